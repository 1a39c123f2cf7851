/*
 * Manages gamepad combo keys: two button names joined by "+", each tied to a fixed integer code,
 * plus a user-created list that is persisted per selected tag. The constructor loads the saved
 * custom names and builds the name list and the code table. createTeamKey and removeTeam change
 * the custom list and write it back to storage. The other methods read the controller's shared
 * view, drag-view, position and bitmap tables (all keyed by combo code), build TeamView widgets,
 * and report placements through the controller's drag listener.
 */
package com.dortabex.center.ui.widget.kmp.direction;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.TeamView;
import com.dortabex.center.ui.widget.kmp.keycode.KeyMappingUtils;
import com.dortabex.center.ui.widget.kmp.mapping.DragViewParameter;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;
import com.dortabex.center.utils.InputModeUtils;
import com.dortabex.center.utils.KeyImageUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamKeyManager {
    /**
     * Supplies context, the account check, the shared view tables and the listeners; every method
     * except the init steps reads through it.
     */
    private GamepadConfig controller;
    /**
     * Built-in pair names first, then the custom names; createTeamKey checks new names against
     * this whole list.
     */
    private List<String> keyNames = new ArrayList<>();
    private List<TeamView> teamViews = new ArrayList<>();
    /**
     * Only the user-created combos; this is the list that is persisted and the one getKeyNames
     * returns.
     */
    private List<String> customNames = new ArrayList<>();
    /**
     * Fixed after construction: maps a combo name to its code, and the code is the key into the
     * controller's view, drag-view and bitmap tables.
     */
    private Map<String, Integer> keyCodes = new HashMap<>();
    private List<Integer> iconIds = new ArrayList<>();

    /**
     * loadCustomNames must run before initKeyNames, because initKeyNames appends the custom names
     * to the end of keyNames.
     */
    public TeamKeyManager(GamepadConfig controller) {
        this.controller = controller;
        loadCustomNames();
        initKeyNames();
        initKeyCodes();
        initIconIds();
    }

    /**
     * The storage key is AppState.selectedTag, with "single" appended when checkAccount() returns
     * 2, so each tag and mode keeps its own list. A null read becomes an empty list, so later add,
     * remove and contains calls always have a list to work on.
     */
    private void loadCustomNames() {
        // 读取已保存的自定义组合键名称
        if (controller.checkAccount() == 2) {
            customNames = InjectKeyManager.getInstance().readStringList(AppState.selectedTag + "single");
        } else {
            customNames = InjectKeyManager.getInstance().readStringList(AppState.selectedTag);
        }
        if (customNames == null) {
            customNames = new ArrayList<>();
        }
        LogUtils2.logDebug("customTeamNameList", new Gson().toJson(customNames));
    }

    /**
     * 重新加载自定义组合键
     */
    public void reloadCustomNames() {
        // customNames is replaced here, and keyNames is rebuilt from the built-in and custom names.
        loadCustomNames();
        // Without this clear, initKeyNames would append the seventeen built-in names again,
        // duplicating them on every reload.
        keyNames.clear();
        initKeyNames();
    }

    /**
     * Adds seventeen built-in names, then the custom ones. None of these seventeen names is a key
     * in keyCodes. Because createTeamKey rejects any name already in keyNames, these names can
     * never become custom combos.
     */
    private void initKeyNames() {
        keyNames.add("RB+A");
        keyNames.add("RB+B");
        keyNames.add("RB+X");
        keyNames.add("RB+Y");

        keyNames.add("RT+A");
        keyNames.add("RT+B");
        keyNames.add("RT+X");
        keyNames.add("RT+Y");

        keyNames.add("LB+A");
        keyNames.add("LB+B");
        keyNames.add("LB+X");
        keyNames.add("LB+Y");

        keyNames.add("LT+A");
        keyNames.add("LT+B");
        keyNames.add("LT+X");
        keyNames.add("LT+Y");

        keyNames.add("LS+RS");
        keyNames.addAll(customNames);
    }

    /**
     * Each name lists two buttons in one fixed order, so the reversed form (for example "B+A") has
     * no entry and get returns null. The values lie between 1080 and 1154, and no two names share
     * a value.
     */
    private void initKeyCodes() {
        keyCodes.put("A+B", 1080);
        keyCodes.put("A+X", 1081);
        keyCodes.put("A+Y", 1082);
        keyCodes.put("A+LEFT", 1085);
        keyCodes.put("A+RIGHT", 1086);
        keyCodes.put("A+UP", 1087);
        keyCodes.put("A+DOWN", 1088);
        keyCodes.put("A+LS", 1083);
        keyCodes.put("A+RS", 1084);

        keyCodes.put("B+X", 1090);
        keyCodes.put("B+Y", 1091);
        keyCodes.put("B+LEFT", 1094);
        keyCodes.put("B+RIGHT", 1095);
        keyCodes.put("B+UP", 1096);
        keyCodes.put("B+DOWN", 1097);
        keyCodes.put("B+LS", 1092);
        keyCodes.put("B+RS", 1093);

        keyCodes.put("X+Y", 1104);
        keyCodes.put("X+LEFT", 1100);
        keyCodes.put("X+RIGHT", 1101);
        keyCodes.put("X+UP", 1102);
        keyCodes.put("X+DOWN", 1103);
        keyCodes.put("X+LS", 1098);
        keyCodes.put("X+RS", 1099);

        keyCodes.put("Y+LEFT", 1107);
        keyCodes.put("Y+RIGHT", 1108);
        keyCodes.put("Y+UP", 1109);
        keyCodes.put("Y+DOWN", 1110);
        keyCodes.put("Y+LS", 1105);
        keyCodes.put("Y+RS", 1106);

        keyCodes.put("LB+LT", 1111);
        keyCodes.put("LB+LS", 1112);
        keyCodes.put("LB+RB", 1113);
        keyCodes.put("LB+RT", 1114);
        keyCodes.put("LB+RS", 1115);
        keyCodes.put("LB+LEFT", 1116);
        keyCodes.put("LB+RIGHT", 1117);
        keyCodes.put("LB+UP", 1118);
        keyCodes.put("LB+DOWN", 1119);

        keyCodes.put("LT+LS", 1120);
        keyCodes.put("LT+RB", 1121);
        keyCodes.put("LT+RT", 1122);
        keyCodes.put("LT+RS", 1123);
        keyCodes.put("LT+LEFT", 1124);
        keyCodes.put("LT+RIGHT", 1125);
        keyCodes.put("LT+UP", 1126);
        keyCodes.put("LT+DOWN", 1127);


        keyCodes.put("RB+LS", 1130);
        keyCodes.put("RB+RT", 1128);
        keyCodes.put("RB+RS", 1129);
        keyCodes.put("RB+LEFT", 1131);
        keyCodes.put("RB+RIGHT", 1132);
        keyCodes.put("RB+UP", 1133);
        keyCodes.put("RB+DOWN", 1134);

        keyCodes.put("RT+LS", 1136);
        keyCodes.put("RT+RS", 1135);
        keyCodes.put("RT+LEFT", 1137);
        keyCodes.put("RT+RIGHT", 1138);
        keyCodes.put("RT+UP", 1139);
        keyCodes.put("RT+DOWN", 1140);
        keyCodes.put("RS+LEFT", 1145);
        keyCodes.put("RS+RIGHT", 1146);
        keyCodes.put("RS+UP", 1147);
        keyCodes.put("RS+DOWN", 1148);
        keyCodes.put("LS+LEFT", 1141);
        keyCodes.put("LS+RIGHT", 1142);
        keyCodes.put("LS+UP", 1143);
        keyCodes.put("LS+DOWN", 1144);
        keyCodes.put("LEFT+RIGHT", 1149);
        keyCodes.put("LEFT+UP", 1150);
        keyCodes.put("LEFT+DOWN", 1151);
        keyCodes.put("RIGHT+UP", 1152);
        keyCodes.put("RIGHT+DOWN", 1153);
        keyCodes.put("UP+DOWN", 1154);
    }

    private void initIconIds() {
        iconIds.add(2135);
        iconIds.add(2132);
        iconIds.add(2133);
        iconIds.add(2130);

        iconIds.add(3150);
        iconIds.add(3149);
        iconIds.add(3148);
        iconIds.add(3147);

        iconIds.add(4211);
        iconIds.add(4208);
        iconIds.add(4209);
        iconIds.add(4214);

        iconIds.add(5264);
        iconIds.add(5267);
        iconIds.add(5266);
        iconIds.add(5269);
    }

    /**
     * Walks getKeyNames() of the controller's manager, which holds only custom names, skipping any
     * that KeyMappingUtils says this controller does not support. A combo whose drag view is
     * missing or not VISIBLE gets a new TeamView, registered in views under its code. Its label is
     * rendered into the shared bitmap cache. If a saved position exists for the code, a
     * DragViewParameter is sent to onMappingAdded. Any exception ends the loop, so names after the
     * failing one are not processed.
     */
    public void refreshTeamViews() {
        try {
            TeamKeyManager keyManager = controller.getTeamKeyManager();
            List<String> names = keyManager.getKeyNames();
            Map<String, Integer> keys = keyManager.getKeyCodes();
            SparseArray<DragView> dragViews = controller.getDragViews();
            SparseArray<View> views = controller.getViews();
            final Map<Integer, KeyMappingData.Position> positions = controller.getKeyPositions();
            Map<Integer, Bitmap> bitmaps = KeyBitmapCache.getInstance(controller.getContext()).getBitmaps();

            if (names != null && names.size() > 0) {
                for (final String keyName : names) {
                    if (!KeyMappingUtils.isComboSupported(keyName, controller)) {
                        continue;
                    }
                    
                    // Unboxing means a name with no entry in keys throws here, which ends the loop
                    // through the outer catch.
                    final int keyCode = keys.get(keyName);
                    DragView dragView = dragViews.get(keyCode);

                    if (dragView == null || dragView.getVisibility() != View.VISIBLE) {
                        TeamView view = keyManager.createTeamView(keyName);
                        views.put(keyCode, view);
                        bitmaps.put(keys.get(keyName), KeyImageUtils.createKeyBitmap(controller.getContext(), view.getTeamName()));
                        KeyMappingData.Position position = positions.get(keyCode);
                        if (position != null) {
                            // The bitmap is looked up under toBaseKeyCode(keyCode), not under
                            // keyCode itself, which is the key just written on the line above.
                            DragViewParameter parameter = new DragViewParameter(keyCode,
                                    bitmaps.get(KeyMappingUtils.toBaseKeyCode(keyCode)),
                                    (int) position.getX(),
                                    (int) position.getY(),
                                    KeyMappingUtils.getMultiDigit(keyName));

                            controller.getDragListener().onMappingAdded(parameter, true, true);
                        }

                        // A tap on the combo's widget deletes the combo and rewrites the saved
                        // list.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                keyManager.removeTeam(keyName);
                            }
                        });
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 创建组合键视图
     */
    public TeamView createTeamView(String teamName) {
        // The ifs run in order, and a later match overwrites the text set by an earlier one. The
        // pair checks come last so that both direction words get arrows. For "LEFT+UP": the LEFT
        // branch gives "◀+UP", the UP branch then gives "LEFT+▲", and the LEFT-and-UP branch
        // finally gives "◀+▲".
        TeamView teamView = new TeamView(controller.getContext(), teamName);
        if (teamName.contains("LEFT")) {
            teamView.setTv2(teamName.replace("LEFT", "◀"));
        }
        if (teamName.contains("RIGHT")) {
            teamView.setTv2(teamName.replace("RIGHT", "▶"));
        }
        if (teamName.contains("DOWN")) {
            teamView.setTv2(teamName.replace("DOWN", "▼"));
        }
        if (teamName.contains("UP")) {
            teamView.setTv2(teamName.replace("UP", "▲"));
        }
        if (teamName.contains("LEFT") && teamName.contains("RIGHT")) {
            teamView.setTv2(teamName.replace("LEFT", "◀").replace("RIGHT", "▶"));
        }
        if (teamName.contains("LEFT") && teamName.contains("DOWN")) {
            teamView.setTv2(teamName.replace("LEFT", "◀").replace("DOWN", "▼"));
        }
        if (teamName.contains("LEFT") && teamName.contains("UP")) {
            teamView.setTv2(teamName.replace("LEFT", "◀").replace("UP", "▲"));
        }
        if (teamName.contains("RIGHT") && teamName.contains("UP")) {
            teamView.setTv2(teamName.replace("RIGHT", "▶").replace("UP", "▲"));
        }
        if (teamName.contains("RIGHT") && teamName.contains("DOWN")) {
            teamView.setTv2(teamName.replace("RIGHT", "▶").replace("DOWN", "▼"));
        }
        if (teamName.contains("UP") && teamName.contains("DOWN")) {
            teamView.setTv2(teamName.replace("UP", "▲").replace("DOWN", "▼"));
        }
        // teamName must be a key in keyCodes; for other names, such as "LS+RS", intValue throws.
        teamView.setTag(keyCodes.get(teamName).intValue());
        return teamView;
    }

    /**
     * 创建组合键
     */
    public String createTeamKey(String key1, String key2) {
        // A name already present (built-in or custom) is refused with tip_1, or with tip_2 when
        // the pair is exactly "LS+RS"/"RS+LS", and null is returned so that nothing is stored.
        if (keyNames.contains(key1) || keyNames.contains(key2)) {
            if (key1.equals("LS+RS") && key2.equals("RS+LS")) {
                controller.getDragListener().onTitle(StringHelper.getStringRes(R.string.team_keys_tip_2));
                return null;
            }

            controller.getDragListener().onTitle(StringHelper.getStringRes(R.string.team_keys_tip_1));
            return null;
        }

        // The "LS+RS" pair is refused here too when neither name was found in keyNames.
        if (key1.equals("LS+RS") || key2.equals("RS+LS")) {
            controller.getDragListener().onTitle(StringHelper.getStringRes(R.string.team_keys_tip_2));
            return null;
        }

        controller.getDragListener().onTitle(StringHelper.getStringRes(R.string.team_keys_tip_3));
        String key;
        // key1 is chosen if it has a code; otherwise key2 is stored without a check. For key1
        // "A+X" and key2 "X+A", "A+X" maps to 1081, so "A+X" is appended to both lists and
        // returned.
        if(keyCodes.get(key1) != null){
            keyNames.add(key1);
            customNames.add(key1);
            key = key1;
            if (controller.getDragHandler() != null) {
                controller.getDragHandler().onTeamAdded(key);
            }
        }else{
            keyNames.add(key2);
            customNames.add(key2);
            key = key2;
            if (controller.getDragHandler() != null) {
                controller.getDragHandler().onTeamAdded(key);
            }
        }
        LogUtils2.logDebug("customTeamNameList createTeamKey", new Gson().toJson(customNames));
        // 保存用于创建新组合键
        if(controller.checkAccount()==2){
            InjectKeyManager.getInstance().saveToFile(customNames,AppState.selectedTag+"single");
        }else{
            InjectKeyManager.getInstance().saveToFile(customNames,AppState.selectedTag);
        }
        return key;
    }

    /**
     * 获取组合键视图在窗口中的按键参数
     */
    public DragViewParameter getTeamParameter(String teamName) {
        // Returns null when no TeamView is registered under the combo's code, or when an exception
        // is caught, such as a name with no code. X and Y are window coordinates from
        // getLocationInWindow, and both key code and index are set to the combo code.
        DragViewParameter parameter = null;
        try {
            SparseArray<View> views = controller.getViews();
            int keyCode = controller.getTeamKeyManager().getKeyCodes().get(teamName);
            View view = views.get(keyCode);
            if (view != null && view instanceof TeamView) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                String keysName = KeyMappingUtils.getKeyName(keyCode);
                parameter = new DragViewParameter();
                parameter.setKeyCode(keyCode);
                parameter.setIndex(keyCode);
                parameter.setKeysName(keysName);
                parameter.setX(location[0]);
                parameter.setY(location[1]);
                parameter.setTeamKey(true);
            }
        } catch (Exception exception) {
            LogUtils2.logError("Exception-log", exception.getMessage());
        }
        return parameter;
    }

    /**
     * 刷新单个按键
     * @param parameter 按键参数
     */
    public void refreshCell(DragViewParameter parameter) {
        // 获取位图缓存
        Map<Integer, Bitmap> bitmaps = KeyBitmapCache.getInstance(controller.getContext()).getBitmaps();
        // A bitmap is rendered from the keys name only when the cache has none under that code, so
        // an existing image is reused. The index set by the caller is then replaced by
        // getMultiDigit of the name before the listener is told.
        Map<String, Integer> keyCodes = controller.getTeamKeyManager().getKeyCodes();
        // 如果缓存中不存在该键码对应的位图，则重新生成
        if (!bitmaps.containsKey(keyCodes.get(parameter.getKeysName()))) {
            bitmaps.put(keyCodes.get(parameter.getKeysName()), KeyImageUtils.createKeyBitmap(controller.getContext(), parameter.getKeysName()));
        }
        // 设置参数的位图（使用缓存的或新生成的）
        parameter.setBitmap(bitmaps.get(keyCodes.get(parameter.getKeysName())));
        parameter.setIndex(KeyMappingUtils.getMultiDigit(parameter.getKeysName()));
        controller.getDragListener().onMappingAdded(parameter, true, false);
    }

    /**
     * 移除组合键
     */
    public void removeTeam(String teamName) {
        // Drops the combo's code from the shared bitmap cache, views and drag views, then its name
        // from both name lists. List.remove(Object) takes only the first match.
        Map<String, Integer> keys = controller.getTeamKeyManager().getKeyCodes();
        SparseArray<DragView> dragViews = controller.getDragViews();
        SparseArray<View> views = controller.getViews();
        Map<Integer, Bitmap> bitmaps = KeyBitmapCache.getInstance(controller.getContext()).getBitmaps();
        bitmaps.remove(keys.get(teamName));
        views.remove(keys.get(teamName));
        dragViews.remove(keys.get(teamName));

        keyNames.remove(teamName);
        customNames.remove(teamName);
        teamViews.remove(teamName);
        LogUtils2.logDebug("customTeamNameList-teamName", "teamName : " + teamName);
        LogUtils2.logDebug("customTeamNameList removeTeamViewByTeamName", new Gson().toJson(customNames));

        // 保存用于删除组合键
        if(InputModeUtils.getInputMode() == 2){
            InjectKeyManager.getInstance().saveToFile(customNames,AppState.selectedTag+"single");
        }else{
            InjectKeyManager.getInstance().saveToFile(customNames,AppState.selectedTag);
        }
    }

    /**
     * Hides, through the drag handler, the drag view of each custom combo that has one, using the
     * code held in the drag view's tag. Any exception is swallowed, so the loop stops without a
     * log.
     */
    public void releaseTeamKeys() {
        try {
            SparseArray<DragView> dragViews = controller.getDragViews();
            DragViewHelper dragHandler = controller.getDragHandler();
            List<String> keyNames = getKeyNames();
            Map<String, Integer> keyCodes = getKeyCodes();
            for (int i = 0; i < keyNames.size(); i++) {
                int keyCode = keyCodes.get(keyNames.get(i));

                DragView dragView = dragViews.get(keyCode);
                if (dragView != null) {
                    int keycode = (int) dragView.getTag();
                    dragHandler.setKeyVisibility(keycode, false);
                }
            }
        } catch (Exception exception) {

        }
    }

    /**
     * 获取组合键名称列表
     */
    public List<String> getKeyNames() {
        return customNames;
    }

    /**
     * 获取组合键代码映射
     */
    public Map<String, Integer> getKeyCodes() {
        return keyCodes;
    }
}
