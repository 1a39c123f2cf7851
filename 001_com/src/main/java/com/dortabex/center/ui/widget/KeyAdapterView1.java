package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.GameAreaBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.ui.adapter.KeyViewCallback;
import com.dortabex.center.ui.adapter.TemplateManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.BitmapUtils2;
import com.dortabex.center.utils.KeyTypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles its own clicks, long clicks, touches and drag callbacks, so each child view registers
 * this view as its listener.
 */
public class KeyAdapterView1 extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, KeyViewCallback, DirectionDragView.DirectionDragListener, DragView.OnDragListener {

    private static class Point {
        public int getIndex() {
            return index;
        }

        private int column;
        private int index;
    }

    interface SlotListener { void onCellChanged(Point p, int v); }

    private static class KeyEntry {
        public String label;
        public int keyCode;
    }

    public interface Callback {
        void onComplete();
    }

    public static boolean enabled = true;

    private static Callback backListener;

    /**
     * Static, so it is shared by every instance of this view.
     */
    public static Map<Integer, String> keyNames = new HashMap<>();

    private TextView listTitleText;

    private int maxX;

    private int maxY;

    private int keyLeft;

    private int defaultIndex;

    private LinearLayout headerLayout;

    private LinearLayout tabBarLayout;

    private LinearLayout actionLayout;

    private RelativeLayout titleLayout;

    private RelativeLayout contentPanel;

    private Context context;

    private RecyclerView recyclerView;

    private Drawable normalBackground;

    private Drawable selectedBackground;

    private Drawable pressedBackground;

    private NoScrollViewPager viewPager;

    private SlidingTabLayout tabLayout;

    private InterceptLinearLayout pagerContainer;

    private ImageView switchButton;

    private List<String> templateNames;

    private boolean locked;

    private int viewWidth;

    private int viewHeight;

    private TextView titleText;

    private TextView subtitleText;

    private int currentIndex;

    private int currentPage;

    private List<String> addedNames;

    private List<String> addedNames2;

    private List<TeamView> teamViews;

    private NoScrollView scrollView;

    private TagLayout tagLayout;

    private LinearLayout tagContainer;

    private Map<String, Integer> keyCodeByName;

    private boolean editing;

    private RelativeLayout guideLayout;

    private List<Integer> keyCodes;

    private List<String> extraKeyNames;

    private boolean switchButtonOn;

    private ImageView arrowImage;

    private String templateName;

    private RelativeLayout arrowPanel;

    private List<GameAreaBean> gameAreas;

    private boolean dirty;

    private int applyValue;

    private WebView webView;

    private RelativeLayout webLayout;

    private List<Integer> combination;

    private boolean guideShown;

    private float lastAxisX;

    private float lastAxisY;

    private RelativeLayout keyContainer;

    private InjectKeyManager injectManager;

    private TemplateManager templateManager;

    private Gson gson;

    private RenameView renameView;

    private DelectView deleteView;

    private NewAddView newAddView;

    private List<View> tipViews;

    private ImageView unsavedIcon;

    private RelativeLayout footerLayout;

    private TextView unsavedTip;

    private TextView bottomTipText;

    private LoginTip loginTip;

    private String joystickName;

    private RelativeLayout leftPanel;

    private ImageView leftImage;

    private ImageView leftImage2;

    private ImageView leftImage3;

    private TextView keyOneLabel;

    private TextView keyTwoLabel;

    private TextView keyOneSub;

    private TextView keyTwoSub;

    private RelativeLayout bottomPanel;

    private TextView hintView;

    public boolean bottomVisible;

    private int counter;

    private RelativeLayout rightPanel;

    //方向键拖动控制
    private DirectionDragView dpadDragView;
    private DirectionDragView dpadDragView1;
    private DirectionDragView dpadDragView2;
    private DirectionDragView dpadDragView3;
    private DirectionDragView dpadDragView4;
    private DirectionDragView dpadDragView5;
    private DirectionDragView dpadDragView6;
    private DirectionDragView dpadDragView7;

    private int joystickX;
    private int joystickY;

    //对照图控件
    private ImageCompareView compareView;

    private String compareName;

    private TextView dragTipView;

    //动画
    private RotateAnimation anim;

    private Map<String, List<FpsVirtualSwitchView>> fpsSwitchMap;

    private int deviceType;

    private List<KeyEntry> keyEntries;

    private EventHandler eventHandler;

    private float xScale, yScale;

    private KeyMappingData.KeyTemplate editingTemplate;

    private int dataIndex;

    private int baseIndex;

    private KeyMappingData.JoystickTemplate joystickTemplate;

    private DragAutoTextView.ViewDragListener dragListener;

    public SparseArray<ImageView> imageViews;

    public SparseArray<View> keyViews;

    public SparseArray<VirtualImageView> virtualImageViews;

    public SparseArray<DragView> dragViews;

    public int currentDragKey;

    public boolean dirty2;

    public InterceptFrameLayout popupContainer;

    public boolean dragMoved;

    public KeyMappingData.KeyTemplate currentTemplate;

    private InterceptFrameLayout keyLayer;

    private InterceptFrameLayout bottomContainer;

    private RelativeLayout bottomLayout;

    private RelativeLayout upLayout;

    private RelativeLayout leftLayout;

    private InterceptRelativeLayout interceptLayout;

    //保存按键位置数据的
    private Map<Integer, KeyMappingData.Position> positions;

    private String packageName;

    private int[] keyIds;

    private String[] keyLabels;

    private int[] keyImages;

    private Map<String, Object> keyConfigs;

    private Map<Integer, Bitmap> bitmapCache;

    private TextView emptyText;

    /**
     * Both parts of a group or combination must match a label in keyEntries, while a single key
     * needs one match. Built-in keys pass without the lookup except when deviceType is 3.
     */
    private boolean isKeyAvailable(String value) {
        if (KeyTypeUtils.isBuiltInKey(value)&&deviceType!=3){
            return true;
        }
        String key1 = null;
        String key2 = null;
        if (value.contains("GROUP_")){
            // "GROUP_A_B" 拆成两个按键
            String substring = value.substring(6);
            String[] split = substring.split("_");
            key1 = "KEY_" + split[0];
            key2 = "KEY_" + split[1];
        }else{
            // Abbreviations are rewritten before the split, so "LB+RT" becomes KEY_L1 and KEY_R2.
            // contains and replace match anywhere in the string, not only whole parts.
            if (value.contains("+")){
                if (value.contains("LB")){
                    value =  value.replace("LB","L1");
                }
                if (value.contains("LT")){
                    value =  value.replace("LT","L2");
                }
                if (value.contains("LS")){
                    value =  value.replace("LS","THUMB_L");
                }
                if (value.contains("RB")){
                    value =  value.replace("RB","R1");
                }
                if (value.contains("RT")){
                    value =  value.replace("RT","R2");
                }
                if (value.contains("RS")){
                    value =  value.replace("RS","THUMB_R");
                }
                // A combination needs at least two parts, and anything after the second is
                // ignored.
                String[] split = value.split("\\+");
                key1 = "KEY_" + split[0];
                key2 = "KEY_" + split[1];
            }else {
                // A single key gets no KEY_ prefix here, unlike the group and combination parts.
                key1 = stripMultiSuffix(value);
            }
        }
        boolean b = false;
        for (KeyEntry entry : keyEntries) {
            if (entry.label.equals(key1)) {
                b = true;
                break;
            }
        }
        if (!b){
            return false;
        }

        if (key2 != null) {
            for (KeyEntry entry : keyEntries) {
                if (entry.label.equals(key2)) {
                    return true;
                }
            }
            return false;
        }else {
            return true;
        }
    }

    public boolean hasKeyCode(int id) {

        // Unlike isKeyAvailable, a built-in key passes here whatever the deviceType is.
        if (KeyTypeUtils.isBuiltInKey(keyNameOf(id))){
            return true;
        }
        for (KeyEntry entry : keyEntries) {
            if (entry.keyCode == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only state 1 changes the flag. Other values leave it as it is.
     */
    private void setSwitchButtonState(int state) {
        if (state == 1) {
            switchButtonOn = false;
        }
    }

    private void refreshTeamViews() {
        try {
            // A null or empty list hides the tags and returns. When deviceType is 2, the tag
            // container is never touched here.
            if (addedNames2==null||addedNames2.size()<=0){
                if (deviceType != 2) {
                    tagContainer.setVisibility(GONE);
                }
                tagLayout.setVisibility(GONE);
                return;
            }
            if (deviceType != 2) {
                tagContainer.setVisibility(VISIBLE);
            }
            tagLayout.setVisibility(VISIBLE);
            teamViews.clear();
            for (String name : addedNames2) {
                if (!isKeyAvailable(name)) {
                    continue;
                }
                // Every listed name must be in keyCodeByName. Unboxing a missing entry throws, and
                // the catch at the end abandons the rest of the refresh.
                int keyCode = keyCodeByName.get(name);
                View dragView = dragViews.get(keyCode);
                // Keys whose drag view is already showing get no tag.
                if (dragView != null&&dragView.getVisibility()==VISIBLE) {
                    continue;
                }
                TeamView teamView = new TeamView(context, name);
                // The checks run in order and each later match overwrites the label, so the pair
                // checks at the end decide names with two directions. For example, "LEFT_UP" ends
                // up as "◀_▲".
                if (name.contains("LEFT")){
                    teamView.setTv2(name.replace("LEFT","◀"));
                }
                if (name.contains("RIGHT")){
                    teamView.setTv2(name.replace("RIGHT","▶"));
                }
                if (name.contains("DOWN")) {
                    teamView.setTv2(name.replace("DOWN", "▼"));
                }
                if (name.contains("UP")){
                    teamView.setTv2(name.replace("UP","▲"));
                }
                if (name.contains("LEFT")&&name.contains("RIGHT")){
                    teamView.setTv2(name.replace("LEFT","◀").replace("RIGHT","▶"));
                }
                if (name.contains("LEFT")&&name.contains("DOWN")){
                    teamView.setTv2(name.replace("LEFT","◀").replace("DOWN","▼"));
                }
                if (name.contains("LEFT")&&name.contains("UP")){
                    teamView.setTv2(name.replace("LEFT","◀").replace("UP","▲"));
                }
                if (name.contains("RIGHT")&&name.contains("UP")){
                    teamView.setTv2(name.replace("RIGHT","▶").replace("UP","▲"));
                }
                if (name.contains("RIGHT")&&name.contains("DOWN")){
                    teamView.setTv2(name.replace("RIGHT","▶").replace("DOWN","▼"));
                }
                if (name.contains("UP")&&name.contains("DOWN")){
                    teamView.setTv2(name.replace("UP","▲").replace("DOWN","▼"));
                }
                teamView.setTag(keyCode);
                keyViews.put(keyCode, teamView);
                // Posted so that the lefts, tops and sizes read inside come from a finished
                // layout.
                teamView.post(new Runnable() {
                    @Override
                    public void run() {
                        bitmapCache.put(keyCodeByName.get(name),BitmapUtils2.textToBitmap(getContext(),teamView.getTeamName()));
                        int l7 = tagLayout.getLeft();
                        int l8 =  bottomLayout.getLeft();
                        int l9 =interceptLayout.getLeft();
                        int l10 =teamView.getLeft();
                        // 标签中心点在本视图中的坐标
                        int x = l7+l8+l9+l10+teamView.getWidth()/2;
                        // The vertical sum also includes the view pager's top, which the
                        // horizontal sum leaves out.
                        int y =  tagLayout.getTop()+ interceptLayout.getTop() +  viewPager.getTop()+bottomLayout.getTop()+ teamView.getTop()+teamView.getHeight()/2;

                        KeyMappingData.Position position = positions.get(keyCode);
                        // A saved position takes priority, and the drag view is shown there.
                        // Otherwise the drag view is placed hidden on the tag's center.
                        if (position!=null){
                            addOrUpdateDragView(keyCode, bitmapCache.get(resolveKeyId(keyCode)), (int) positions.get(keyCode).getX(), (int) positions.get(keyCode).getY(), extractMultiIndex(name));
                            setKeyVisible(keyCode,true);
                        }else {
                            View dragView = dragViews.get(keyCode);
                            // A drag view that is already visible for this key is left where it
                            // is.
                            if (dragView != null&&dragView.getVisibility()==VISIBLE) {
                                return;
                            }
                            int[] loc = new int[2];
                            teamView.getLocationOnScreen(loc);
                            addOrUpdateDragView(keyCodeByName.get(name), bitmapCache.get(keyCodeByName.get(name)), x, y, null);
                            setKeyVisible(keyCodeByName.get(name),false);
                        }
                    }
                });
                teamView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bitmapCache.remove(keyCodeByName.get(teamView.getTeamName()));
                        keyViews.remove(keyCodeByName.get(teamView.getTeamName()));
                        dragViews.remove(keyCodeByName.get(teamView.getTeamName()));
                        addedNames.remove(teamView.getTeamName());
                        addedNames2.remove(teamView.getTeamName());
                        teamViews.remove(teamView);
                        tagLayout.removeView(teamView);
                        tagLayout.setData(teamViews);
                        // Device type 2 keeps its tags under packageName + "single", separate from
                        // other device types.
                        if (deviceType==2){
                            InjectKeyManager.getInstance().saveTags(addedNames2,packageName+"single");
                        }else {
                            InjectKeyManager.getInstance().saveTags(addedNames2,packageName);
                        }
                        // Removing the last tag hides the tag area, just as an empty list does on
                        // refresh.
                        if (addedNames2.size()==0){
                            tagLayout.removeAllViews();
                            tagLayout.setVisibility(GONE);
                            if (deviceType != 2) {
                                tagContainer.setVisibility(GONE);
                            }
                        }
                    }
                });
                if (isKeyAvailable(name)){
                   teamView.setOnTouchListener(this);
                }else {
                    teamView.setVisibility(INVISIBLE);
                }
                teamViews.add(teamView);
            }
            // The tag layout receives its data 50 ms later, after the loop has built every tag.
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    tagLayout.setData(teamViews);
                }
            },50);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDirectionClick(View view) {
        onClickView(view);
    }

    @Override
    public void onDragStart(View v) {
        // Both start and end set dragMoved. The hint layout is hidden only while a drag is in
        // progress.
        dragMoved = true;
        hideHintLayout();
    }

    @Override
    public void onDragEnd(View v) {
        dragMoved = true;
        showHintLayout();
    }

    private void updateEmptyState() {
        // templateNames must not be null here.
        if (templateNames.size() > 0) {
            emptyText.setVisibility(GONE);
            listTitleText.setVisibility(VISIBLE);
            recyclerView.setVisibility(VISIBLE);
        } else {
            emptyText.setVisibility(VISIBLE);
            listTitleText.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
        }
    }

    private void removePopups() {
        if (renameView != null) {
            popupContainer.removeView(renameView);
        }
        if (deleteView != null) {
            popupContainer.removeView(deleteView);
        }
        if (newAddView != null) {
            popupContainer.removeView(newAddView);
        }
        if (loginTip != null) {
            popupContainer.removeView(loginTip);
        }
    }

    // 为尚未配置的按键生成默认配置
    private void addDefaultKeyConfig(String keyName) {
        // Only fills in missing keys. An existing entry is never replaced, and nothing happens
        // while keyConfigs is null.
        if (keyConfigs != null && keyConfigs.get(keyName) == null) {
            // The unsaved tip is shown only when the unsaved icon is not already visible.
            if (unsavedIcon.getVisibility() != VISIBLE) {
                unsavedTip.setVisibility(VISIBLE);
            }
            if (!keyName.equals("ROCKET_L") && !keyName.equals("ROCKET_R")) {
                KeyMappingData.MultiFunctionKey key = new KeyMappingData.MultiFunctionKey();
                key.setKeyMode(1);
                key.setKeyName(keyName);
                key.setSeriesClickTimes(0);
                keyConfigs.put(keyName, key);
            } else {
                KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
                // Size 250 is also passed to applyRockerSize, with 1009 for ROCKET_L and 1015 for
                // ROCKET_R.
                rocker.setRockerSize(250);
                rocker.setRockerMode(3);
                rocker.setRockerType(keyName);
                rocker.setOrientation(1);
                if (keyName.equals("ROCKET_L")) {
                    applyRockerSize(250, 1009);
                } else {
                    applyRockerSize(250, 1015);
                }
                keyConfigs.put(keyName, rocker);
            }
        }
    }

    // 将模板中的按键、摇杆、虚拟键复制一份存入 keyConfigs
    private void loadKeyConfigs(KeyMappingData.KeyTemplate template) {
        // Cleared first so that keys dropped from the template do not stay behind.
        keyConfigs.clear();
        List<KeyMappingData.NormalKey> normalKeyList = template.getNormalKeyList();
        if (normalKeyList != null) {
            for (KeyMappingData.NormalKey key : normalKeyList) {
                if (key != null) {
                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = key.getMultiFunctionKeyList();
                    if (multiFunctionKeyList != null) {
                        for (KeyMappingData.MultiFunctionKey functionKey : multiFunctionKeyList) {
                            if (functionKey != null) {
                                if (functionKey.getKeyMode() == 0) {
                                    // Mode 0 is treated as unset and becomes 1, the same mode
                                    // addDefaultKeyConfig gives a new key.
                                    functionKey.setKeyMode(1);
                                }
                                // The Gson round trip gives keyConfigs its own copy, so later
                                // edits there do not reach the template. The mode change just
                                // above is made on the template object itself, so that object also
                                // ends up with mode 1.
                                KeyMappingData.MultiFunctionKey copy = gson.fromJson(gson.toJson(functionKey), KeyMappingData.MultiFunctionKey.class);
                                keyConfigs.put(copy.getKeyName(), copy);
                                addFpsSwitchViews(copy);
                                // The copy key is stored under its own name, so getCopyNormalKey
                                // must not return null when isCopy is 1.
                                if (functionKey.isCopy() == 1) {
                                    KeyMappingData.CopyNormalKey copyNormalKey = functionKey.getCopyNormalKey();
                                    keyConfigs.put(copyNormalKey.getKeyName(), gson.fromJson(gson.toJson(copyNormalKey), KeyMappingData.CopyNormalKey.class));
                                }
                            }
                        }
                    }
                }
            }
        }
        List<KeyMappingData.Rocker> rockerList = template.getRockerList();
        if (rockerList != null) {
            for (KeyMappingData.Rocker rocker : rockerList) {
                // Mode 0 gets the same defaults addDefaultKeyConfig uses for a new rocker: mode 3
                // and orientation 1.
                if (rocker.getRockerMode() == 0) {
                    rocker.setRockerMode(3);
                    rocker.setOrientation(1);
                }
                // getRockerType must not be null here. Id 1009 goes with ROCKET_L and 1015 with
                // ROCKET_R, the same pairing addDefaultKeyConfig uses. Composite 1 selects the c_
                // icon.
                if (rocker.getRockerType().equals("ROCKET_L")) {
                    if (rocker.getComposite() == 1) {
                        setRockerIcon(com.dortabex.center.R.mipmap.key_c_rocker_l_big, 1009);
                    } else {
                        setRockerIcon(com.dortabex.center.R.mipmap.key_rocker_l_big, 1009);
                    }
                }
                if (rocker.getRockerType().equals("ROCKET_R")) {
                    if (rocker.getComposite() == 1) {
                        setRockerIcon(com.dortabex.center.R.mipmap.key_c_rocker_r_big, 1015);
                    } else {
                        setRockerIcon(com.dortabex.center.R.mipmap.key_rocker_r_big, 1015);
                    }
                }
                keyConfigs.put(rocker.getRockerType(), gson.fromJson(gson.toJson(rocker), KeyMappingData.Rocker.class));
            }
        }
        // Virtual keys are stored after normal keys, so a virtual key with the same name replaces
        // the normal one in the map. Virtual keys get no shooting-mode dots.
        List<KeyMappingData.NormalKey> virtualKeyList = template.getVirtualKeyList();
        if (virtualKeyList != null) {
            for (KeyMappingData.NormalKey key : virtualKeyList) {
                if (key != null) {
                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = key.getMultiFunctionKeyList();
                    if (multiFunctionKeyList != null) {
                        for (KeyMappingData.MultiFunctionKey functionKey : multiFunctionKeyList) {
                            if (functionKey != null) {
                                if (functionKey.getKeyMode() == 0) {
                                    functionKey.setKeyMode(1);
                                }
                                KeyMappingData.MultiFunctionKey copy = gson.fromJson(gson.toJson(functionKey), KeyMappingData.MultiFunctionKey.class);
                                keyConfigs.put(copy.getKeyName(), copy);
                                if (functionKey.isCopy() == 1) {
                                    KeyMappingData.CopyNormalKey copyNormalKey = functionKey.getCopyNormalKey();
                                    keyConfigs.put(copyNormalKey.getKeyName(), gson.fromJson(gson.toJson(copyNormalKey), KeyMappingData.CopyNormalKey.class));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 为射击模式(12)的切换键在界面上放置小圆点
    private void addFpsSwitchViews(KeyMappingData.MultiFunctionKey key) {
        // An unavailable key returns before the removal below, so any dots it already has stay in
        // place.
        if (!isKeyAvailable(key.getKeyName())) {
            return;
        }
        // Old dots for this key are removed first, so calling this again for the same key does not
        // add duplicates.
        List<FpsVirtualSwitchView> oldViews = fpsSwitchMap.get(key.getKeyName());
        if (oldViews != null) {
            for (FpsVirtualSwitchView view : oldViews) {
                keyLayer.removeView(view);
            }
            fpsSwitchMap.remove(key.getKeyName());
        }
        if (key.getKeyMode() == 12) {
            KeyMappingData.FpsShoot fpsShoot = key.getFpsShoot();
            if (fpsShoot != null) {
                KeyMappingData.FpsSwitchKey[][] switchKeys = fpsShoot.getSwitchKeys();
                if (switchKeys != null) {
                    for (int i = 0; i < switchKeys.length; i++) {
                        KeyMappingData.FpsSwitchKey[] keys = switchKeys[i];
                        // A row gets a dot only when its first entry has sign "1" and a position.
                        // Other rows are skipped.
                        if (keys != null && keys.length > 0 && "1".equals(keys[0].getSign())
                                && keys[0].getPosition() != null) {
                            List<FpsVirtualSwitchView> views = fpsSwitchMap.get(key.getKeyName());
                            if (views == null) {
                                views = new ArrayList<>();
                                fpsSwitchMap.put(key.getKeyName(), views);
                            }
                            KeyMappingData.Position position = keys[0].getPosition();
                            FpsVirtualSwitchView view = createFpsSwitchView(keys, i, key.getKeyName());
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                            // The bitmap is decoded only to size the dot and is recycled
                            // afterwards. The view draws its own background from the resource, so
                            // recycling does not affect it.
                            Bitmap bitmap = decodeBitmap(com.dortabex.center.R.mipmap.fps_small_center_nor);
                            params.width = bitmap.getWidth();
                            params.height = bitmap.getHeight();
                            // The margins center the dot on the saved point. For example, x = 300
                            // with a 40 px wide bitmap gives leftMargin 280.
                            params.leftMargin = (int) (position.getX() - params.width / 2);
                            params.topMargin = (int) (position.getY() - params.height / 2);
                            view.setBackgroundResource(com.dortabex.center.R.mipmap.fps_small_center_nor);
                            views.add(view);
                            keyLayer.addView(view, params);
                            bitmap.recycle();
                        }
                    }
                }
            }
        }
    }

    private void showFpsSwitches() {
        // Views are only shown, never removed. fpsSwitchMap keeps them so addFpsSwitchViews can
        // remove them later.
        if (fpsSwitchMap.size() > 0) {
            Iterator<Map.Entry<String, List<FpsVirtualSwitchView>>> iterator = fpsSwitchMap.entrySet().iterator();
            while (iterator.hasNext()) {
                for (FpsVirtualSwitchView view : iterator.next().getValue()) {
                    view.setVisibility(VISIBLE);
                }
            }
        }
    }

    private void hideFpsSwitches() {
        // Views are only hidden and stay in fpsSwitchMap, so showFpsSwitches can bring them back.
        if (fpsSwitchMap.size() > 0) {
            Iterator<Map.Entry<String, List<FpsVirtualSwitchView>>> iterator = fpsSwitchMap.entrySet().iterator();
            while (iterator.hasNext()) {
                for (FpsVirtualSwitchView view : iterator.next().getValue()) {
                    view.setVisibility(GONE);
                }
            }
        }
    }

}
