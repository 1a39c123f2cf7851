package com.dortabex.center.ui.widget;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.WeaponsDepot;
import com.dortabex.center.business.manager.FpsModeManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener {

    public static Map<Integer, String> keyNames = new HashMap<>();

    private float xScale;

    private float yScale;

    private String currentAppName = "";

    private InjectKeyManager injectManager;

    private Map<String, Object> keyDataMap = new HashMap<>();

    public SparseArray<DragView> dragViews = new SparseArray<>();

    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();

    public int showKeyBtn = 1;

    private int alpha = 100;

    private List<String> keyComboList = new ArrayList<>();

    private List<String> addedKeyNames = new ArrayList<>();

    private Map<String, Integer> comboCodeMap = new HashMap<>();

    private List<Integer> comboKeys = new ArrayList<>();

    public ImageView centerImage;
    public ImageView lbBImage;
    public ImageView keyImage;
    public ImageView lbYImage;
    public ImageView ltAImage;
    public ImageView ltBImage;
    public ImageView ltXImage;
    public ImageView ltYImage;
    public ImageView rbAImage;
    public ImageView rbBImage;
    public ImageView rbXImage;
    public ImageView rbYImage;
    public ImageView rtAImage;
    public ImageView rtBImage;
    public ImageView rtXImage;
    public ImageView rtYImage;

    private TextView hintText;
    private LinearLayout listLayout;
    private int screenWidth;
    private int screenHeight;
    private InterceptLinearLayout interceptLinear;
    private InterceptRelativeLayout relativeLayout;
    private InterceptFrameLayout leftFrame;
    private InterceptFrameLayout rightFrame;

    private TextView descriptionText2;
    DragLinearLayoutPositionInfo positionInfo;
    private String templateName;
    private KeyMappingData.JoystickTemplate currentJoystickTemplate;
    private int mode;
    private int loadMode;
    private int pressedIndex;
    private int delayTime;

    private static class KeyInfo {
        public int index;
        public String label;
        public int count;

        public KeyInfo(int index, String label, int count) {
            this.index = index;
            this.label = label;
            this.count = count;
        }
    }

    private String currentTemplateKey;

    /**
     * Both constructors leave id at 0. The three-argument form also leaves extras null.
     */
    private static class KeyBinding {
        private int id;
        private int row;
        private int column;
        private int span;
        private int[] extras;

        public KeyBinding(int row, int column, int span) {
            this.row = row;
            this.column = column;
            this.span = span;
        }

        public KeyBinding(int row, int column, int span, int[] extras) {
            this.row = row;
            this.column = column;
            this.span = span;
            this.extras = extras;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getSpan() {
            return span;
        }
    }

    public interface ActionListener {
        void onAction();
    }

    public void saveTemplate() {
        Log.d("KeyAdapterView", "useKeyTemplate##");
        KeyMappingData.KeyTemplate template = new KeyMappingData.KeyTemplate();
        template.setxScale(xScale);
        template.setyScale(yScale);
        LogUtils.debug("saveKeyDate xScale=",xScale+"");
        LogUtils.debug("saveKeyDate yScale=",yScale+"");
        template.setNormalKeyList(new ArrayList<>());
        template.setVirtualKeyList(new ArrayList<>());
        template.setRockerList(new ArrayList<>());
        // keyArray and keyNameArray are read at the same index, so they must stay the same length
        // and in the same order. Codes without a drag view are skipped.
        for (int index = 0; index < keyArray.length; index++) {
            DragView dragView = dragViews.get(keyArray[index]);
            if (dragView == null) continue;
            if (dragView.getVisibility() == View.VISIBLE) {
                // A key is stored by the center of its view, not its top-left corner. For example,
                // left 100 with width 80 gives x = 140.
                KeyMappingData.Position position = new KeyMappingData.Position(
                        dragView.getLeft() + dragView.getWidth() / 2,
                        dragView.getTop() + dragView.getHeight() / 2
                );
                LogUtils.debug("saveKeyDate1 x=",position.getX()+"");
                LogUtils.debug("saveKeyDate1 y=",position.getY()+"");
                addKeyToTemplate(keyNameArray[index], template, position);
            }
            // Keys 1009 and 1015 holding a rocker in mode 6 are added from their current center
            // even when the view is hidden, so the template keeps that rocker whatever its
            // visibility.
            if (keyArray[index] == 1009 || keyArray[index] == 1015) {
                KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyDataMap.get(keyNameArray[index]);
                if (rocker != null && rocker.getRockerMode() == 6) {
                    KeyMappingData.Position position = new KeyMappingData.Position(
                            dragView.getLeft() + dragView.getWidth() / 2,
                            dragView.getTop() + dragView.getHeight() / 2
                    );
                    LogUtils.debug("saveKeyDate2 x=",position.getX()+"");
                    LogUtils.debug("saveKeyDate2 y=",position.getY()+"");
                    addKeyToTemplate(keyNameArray[index], template, position);
                }
            }
        }
        template.setIsShowKeyBtn(showKeyBtn);
        template.setAlph(alpha);
        template.setPackageName(currentTemplateKey);
        KeyMappingData data = null;
        // The same mode value picks both the recommendation source here and the last-template map
        // and file below: 4 for virtual, 2 for single, anything else for the default set. With no
        // recommendation, delayTime keeps whatever value it already had.
        if (mode == 4) {
            if (InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey) != null) {
                data = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
                delayTime = data.getDelayed();
            }
        } else if (mode == 2) {
            if (InjectKeyManager.singleRecommendMappings.get(currentTemplateKey) != null) {
                data = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                delayTime = data.getDelayed();
            }
        } else {
            if (InjectKeyManager.recommendMappings.get(currentTemplateKey) != null) {
                data = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                delayTime = data.getDelayed();
            }
        }
        template.setDelayed(delayTime);
        // The conversion runs before the weapons depot is attached, so the depot is never passed
        // through it.
        if (DeviceUtils.needsTemplateConversion()) {
            template = ResourceUtils.convertTemplate(template);
        }
        // The weapons depot is built only when FPS mode is on, position info exists, the
        // recommendation is marked smart (1) and the device supports smart mode. Otherwise the
        // template carries no depot.
        if (FpsModeManager.getInstance().isEnabled() && positionInfo != null) {
            if (data != null && data.getIsSmart() == 1 && DeviceUtils.supportsSmartMode()) {
                WeaponsDepot weaponsDepot = new WeaponsDepot();
                List<KeyMappingData.PropInfo> weapons = data.getWeapons();
                if (weapons != null) {
                    WeaponsDepot.WeaponInfo[] weaponReqList = new WeaponsDepot.WeaponInfo[weapons.size()];
                    for (int i = 0; i < weapons.size(); i++) {
                        KeyMappingData.PropInfo info = weapons.get(i);
                        WeaponsDepot.WeaponInfo req = new WeaponsDepot.WeaponInfo();
                        req.setId(info.getPropId());
                        req.setName(info.getPropName());
                        // propVal is read by position: 0 is continuous, 1 is default sensitivity,
                        // 2 is sight sensitivity. A shorter list leaves the missing fields unset.
                        List<Integer> propVal = info.getPropVal();
                        if (propVal.size() > 0) {
                            req.setContinuous(propVal.get(0));
                        }
                        if (propVal.size() > 1) {
                            req.setDefaultSens(propVal.get(1));
                        }
                        if (propVal.size() > 2) {
                            req.setSightSens(propVal.get(2));
                        }
                        List<Integer> propArr = info.getPropArr();
                        if (propArr != null) {
                            int[] swLists = new int[propArr.size()];
                            for (int j = 0; j < propArr.size(); j++) {
                                swLists[j] = propArr.get(j);
                            }
                            req.setSightSensList(swLists);
                        }
                        weaponReqList[i] = req;
                    }
                    weaponsDepot.setWeapons(weaponReqList);
                }
                List<KeyMappingData.SightsOrBody> sights = data.getSights();
                if (sights != null) {
                    WeaponsDepot.AccessoryInfo[] sng = new WeaponsDepot.AccessoryInfo[sights.size()];
                    for (int x = 0; x < sights.size(); x++) {
                        KeyMappingData.SightsOrBody bd = sights.get(x);
                        WeaponsDepot.AccessoryInfo info = new WeaponsDepot.AccessoryInfo();
                        info.setId(bd.getPropId());
                        info.setName(bd.getPropName());
                        // Only the first value is used as the factor. An empty list leaves the
                        // factor unset.
                        List<Float> propVal = bd.getPropVal();
                        if (propVal.size() > 0) {
                            info.setFactor(propVal.get(0));
                        }
                        sng[x] = info;
                    }
                    weaponsDepot.setSights(sng);
                }
                List<KeyMappingData.SightsOrBody> b = data.getBody();
                if (b != null) {
                    WeaponsDepot.AccessoryInfo[] bodyNew = new WeaponsDepot.AccessoryInfo[b.size()];
                    for (int m = 0; m < b.size(); m++) {
                        KeyMappingData.SightsOrBody body = b.get(m);
                        WeaponsDepot.AccessoryInfo bi = new WeaponsDepot.AccessoryInfo();
                        bi.setId(body.getPropId());
                        bi.setName(body.getPropName());
                        List<Float> propVal = body.getPropVal();
                        if (propVal.size() > 0) {
                            bi.setFactor(propVal.get(0));
                        }
                        bodyNew[m] = bi;
                    }
                    weaponsDepot.setBody(bodyNew);
                }
                WeaponsDepot.BagInfo bag = new WeaponsDepot.BagInfo();
                if (positionInfo != null) {
                    bag.setFirst(positionInfo.getFirst());
                    bag.setSecond(positionInfo.getSecond());
                    bag.setAmbush(positionInfo.getAmbush());
                    bag.setSquat(positionInfo.getSquat());
                    bag.setSightStatus(positionInfo.getSightStatus());
                    bag.setTimesMirror(positionInfo.getTimesMirror());
                    weaponsDepot.setBags(bag);
                }
                template.setWeaponsDepot(weaponsDepot);
                Log.d("saveKeyDate-log", "saveKeyDate: ." + new Gson().toJson(template));
            }
        }
        // The layout is refreshed before the template is sent. The template is then cached and
        // written to its file, so a failed send can still leave it saved as the last template.
        refreshFirstLayout();
        injectManager.sendKeyTemplate(template);
        if (mode == 4) {
            InjectKeyManager.virtualLastTemplates.put(currentTemplateKey, template);
            injectManager.writeMappingFile(InjectKeyManager.virtualLastTemplates, "/virtual_inject_key_last.txt");
        } else if (mode == 2) {
            InjectKeyManager.singleLastTemplates.put(currentTemplateKey, template);
            injectManager.writeMappingFile(InjectKeyManager.singleLastTemplates, "/single_inject_key_last.txt");
        } else {
            InjectKeyManager.lastTemplates.put(currentTemplateKey, template);
            injectManager.writeMappingFile(InjectKeyManager.lastTemplates, InjectKeyManager.lastFilePath);
        }
        // In load mode 1 the saved template is applied again at once and the team views, recommend
        // tab and hint are refreshed. This step reads currentJoystickTemplate, which must be set
        // by then.
        if (loadMode == 1) {
            applyTemplate(template, true, true, pressedIndex, 0);
            showTipShort(ResourceUtils.getString(R.string.key_use_ok));
            loadTeamViews();
            showRecommendTab();
            templateName = currentJoystickTemplate.getTemplateName();
            PreferenceManager.getInstance().putString("lastTemplate", templateName);
            Log.d("KeyAdapterView-0", "1");
            showHintText();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Bitmaps are recycled before detaching, and the bus registration made in
        // onAttachedToWindow is undone here so each attach/detach pair stays balanced.
        releaseBitmaps();
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    private void releaseBitmaps() {
        Map<Integer, Bitmap> cache = bitmapCache;
        if (cache != null) {
            // Every entry is removed as soon as its bitmap is recycled. This leaves the cache
            // empty and stops a recycled bitmap from being handed out again.
            Iterator<Map.Entry<Integer, Bitmap>> iterator = cache.entrySet().iterator();
            while (iterator.hasNext()) {
                iterator.next().getValue().recycle();
                iterator.remove();
            }
        }
    }

    /**
     * All four container layouts are switched together so that none of them keeps intercepting
     * touches while the others stop.
     */
    private void setLayoutsIntercept(boolean intercept) {
        interceptLinear.setIntercept(intercept);
        relativeLayout.setIntercept(intercept);
        leftFrame.setIntercept(intercept);
        rightFrame.setIntercept(intercept);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size is always replaced with the full screen size from AppConfig, whatever
        // the parent asks for. If AppConfig is still 0, the view measures 0x0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(AppConfig.brightnessValue, AppConfig.volumeValue);
    }

    /**
     * Resolves the landscape screen size and its scale against a 1920x1080 reference.
     */
    private void initScreenSize() {
        if (AppConfig.brightnessValue != 0 && AppConfig.volumeValue != 0) {
            screenWidth = AppConfig.brightnessValue;
            screenHeight = AppConfig.volumeValue;
        } else {
            WindowManager windowManager = (WindowManager) getContext().getSystemService("window");
            if (windowManager != null) {
                Display defaultDisplay = windowManager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                // On API 17 and above, real metrics include the system bars, so the size is the
                // whole panel rather than just the app area.
                if (Build.VERSION.SDK_INT >= 17) {
                    defaultDisplay.getRealMetrics(metrics);
                } else {
                    defaultDisplay.getMetrics(metrics);
                }
                // the longer side is always taken as the width
                if (metrics.heightPixels > metrics.widthPixels) {
                    screenWidth = metrics.heightPixels;
                    screenHeight = metrics.widthPixels;
                } else {
                    screenWidth = metrics.widthPixels;
                    screenHeight = metrics.heightPixels;
                }
            }
        }
        // The scale is taken against 1920x1080. For example, 2340x1080 gives xScale 1.21875 and
        // yScale 1.0.
        xScale = screenWidth / 1920.0F;
        yScale = screenHeight / 1080.0F;
        // A width of 0 means no size could be resolved, so both scales fall back to 1 rather than
        // collapsing every position to 0.
        if (xScale == 0.0F) {
            yScale = 1.0F;
            xScale = 1.0F;
        }
    }

    /**
     * 初始化键图
     */

    private void initKeyMaps() {
        // keyNames is static and shared by all instances. Calling put again with the same code
        // replaces the name instead of adding a duplicate.
        keyNames.put(96, "A");
        keyNames.put(97, "B");
        keyNames.put(99, "X");
        keyNames.put(100, "Y");
        keyNames.put(21, "LEFT");
        keyNames.put(22, "RIGHT");
        keyNames.put(19, "UP");
        keyNames.put(20, "DOWN");
        keyNames.put(102, "LB");
        keyNames.put(104, "LT");
        keyNames.put(103, "RB");
        keyNames.put(105, "RT");
        keyNames.put(-10002, "RS");
        keyNames.put(-10001, "LS");
        // The 17 built-in combos come first, so their indexes stay fixed at 0 to 16 whatever
        // custom combos follow.
        keyComboList.add("RB+A");
        keyComboList.add("RB+B");
        keyComboList.add("RB+X");
        keyComboList.add("RB+Y");
        keyComboList.add("RT+A");
        keyComboList.add("RT+B");
        keyComboList.add("RT+X");
        keyComboList.add("RT+Y");
        keyComboList.add("LB+A");
        keyComboList.add("LB+B");
        keyComboList.add("LB+X");
        keyComboList.add("LB+Y");
        keyComboList.add("LT+A");
        keyComboList.add("LT+B");
        keyComboList.add("LT+X");
        keyComboList.add("LT+Y");
        keyComboList.add("LS+RS");
        // Custom combos are read for currentTemplateKey, which must be set before this runs. A
        // null result counts as no custom combos.
        addedKeyNames = InjectKeyManager.getInstance().getCustomCombos(currentTemplateKey);
        if (addedKeyNames == null) {
            addedKeyNames = new ArrayList<>();
        }
        keyComboList.addAll(addedKeyNames);
        // Combo names must match exactly, in this button order. For example "A+B" maps to 1080,
        // but "B+A" finds nothing.
        comboCodeMap.put("A+B", 1080);
        comboCodeMap.put("A+X", 1081);
        comboCodeMap.put("A+Y", 1082);
        comboCodeMap.put("A+LEFT", 1085);
        comboCodeMap.put("A+RIGHT", 1086);
        comboCodeMap.put("A+UP", 1087);
        comboCodeMap.put("A+DOWN", 1088);
        comboCodeMap.put("A+LS", 1083);
        comboCodeMap.put("A+RS", 1084);
        comboCodeMap.put("B+X", 1090);
        comboCodeMap.put("B+Y", 1091);
        comboCodeMap.put("B+LEFT", 1094);
        comboCodeMap.put("B+RIGHT", 1095);
        comboCodeMap.put("B+UP", 1096);
        comboCodeMap.put("B+DOWN", 1097);
        comboCodeMap.put("B+LS", 1092);
        comboCodeMap.put("B+RS", 1093);
        comboCodeMap.put("X+Y", 1104);
        comboCodeMap.put("X+LEFT", 1100);
        comboCodeMap.put("X+RIGHT", 1101);
        comboCodeMap.put("X+UP", 1102);
        comboCodeMap.put("X+DOWN", 1103);
        comboCodeMap.put("X+LS", 1098);
        comboCodeMap.put("X+RS", 1099);
        comboCodeMap.put("Y+LEFT", 1107);
        comboCodeMap.put("Y+RIGHT", 1108);
        comboCodeMap.put("Y+UP", 1109);
        comboCodeMap.put("Y+DOWN", 1110);
        comboCodeMap.put("Y+LS", 1105);
        comboCodeMap.put("Y+RS", 1106);
        comboCodeMap.put("LB+LT", 1111);
        comboCodeMap.put("LB+LS", 1112);
        comboCodeMap.put("LB+RB", 1113);
        comboCodeMap.put("LB+RT", 1114);
        comboCodeMap.put("LB+RS", 1115);
        comboCodeMap.put("LB+LEFT", 1116);
        comboCodeMap.put("LB+RIGHT", 1117);
        comboCodeMap.put("LB+UP", 1118);
        comboCodeMap.put("LB+DOWN", 1119);
        comboCodeMap.put("LT+LS", 1120);
        comboCodeMap.put("LT+RB", 1121);
        comboCodeMap.put("LT+RT", 1122);
        comboCodeMap.put("LT+RS", 1123);
        comboCodeMap.put("LT+LEFT", 1124);
        comboCodeMap.put("LT+RIGHT", 1125);
        comboCodeMap.put("LT+UP", 1126);
        comboCodeMap.put("LT+DOWN", 1127);
        comboCodeMap.put("RB+LS", 1130);
        comboCodeMap.put("RB+RT", 1128);
        comboCodeMap.put("RB+RS", 1129);
        comboCodeMap.put("RB+LEFT", 1131);
        comboCodeMap.put("RB+RIGHT", 1132);
        comboCodeMap.put("RB+UP", 1133);
        comboCodeMap.put("RB+DOWN", 1134);
        comboCodeMap.put("RT+LS", 1136);
        comboCodeMap.put("RT+RS", 1135);
        comboCodeMap.put("RT+LEFT", 1137);
        comboCodeMap.put("RT+RIGHT", 1138);
        comboCodeMap.put("RT+UP", 1139);
        comboCodeMap.put("RT+DOWN", 1140);
        comboCodeMap.put("RS+LEFT", 1145);
        comboCodeMap.put("RS+RIGHT", 1146);
        comboCodeMap.put("RS+UP", 1147);
        comboCodeMap.put("RS+DOWN", 1148);
        comboCodeMap.put("LS+LEFT", 1141);
        comboCodeMap.put("LS+RIGHT", 1142);
        comboCodeMap.put("LS+UP", 1143);
        comboCodeMap.put("LS+DOWN", 1144);
        comboCodeMap.put("LEFT+RIGHT", 1149);
        comboCodeMap.put("LEFT+UP", 1150);
        comboCodeMap.put("LEFT+DOWN", 1151);
        comboCodeMap.put("RIGHT+UP", 1152);
        comboCodeMap.put("RIGHT+DOWN", 1153);
        comboCodeMap.put("UP+DOWN", 1154);
        // These sixteen codes are kept in the order given. Code that reads comboKeys by index
        // depends on that order.
        comboKeys.add(2135);
        comboKeys.add(2132);
        comboKeys.add(2133);
        comboKeys.add(2130);
        comboKeys.add(3150);
        comboKeys.add(3149);
        comboKeys.add(3148);
        comboKeys.add(3147);
        comboKeys.add(4211);
        comboKeys.add(4208);
        comboKeys.add(4209);
        comboKeys.add(4214);
        comboKeys.add(5264);
        comboKeys.add(5267);
        comboKeys.add(5266);
        comboKeys.add(5269);
    }

    private void updateButtonBackgrounds() {
        // The sixteen team images get their LB, LT, RB and RT backgrounds only when the app name
        // is not null and does not contain "AX1". Otherwise the existing backgrounds are left
        // unchanged.
        if (currentAppName != null && !currentAppName.contains("AX1")) {
            centerImage.setBackgroundResource(R.mipmap.team_lb_a);
            lbBImage.setBackgroundResource(R.mipmap.team_lb_b);
            keyImage.setBackgroundResource(R.mipmap.team_lb_x);
            lbYImage.setBackgroundResource(R.mipmap.team_lb_y);
            ltAImage.setBackgroundResource(R.mipmap.team_lt_a);
            ltBImage.setBackgroundResource(R.mipmap.team_lt_b);
            ltXImage.setBackgroundResource(R.mipmap.team_lt_x);
            ltYImage.setBackgroundResource(R.mipmap.team_lt_y);
            rbAImage.setBackgroundResource(R.mipmap.team_rb_a);
            rbBImage.setBackgroundResource(R.mipmap.team_rb_b);
            rbXImage.setBackgroundResource(R.mipmap.team_rb_x);
            rbYImage.setBackgroundResource(R.mipmap.team_rb_y);
            rtAImage.setBackgroundResource(R.mipmap.team_rt_a);
            rtBImage.setBackgroundResource(R.mipmap.team_rt_b);
            rtXImage.setBackgroundResource(R.mipmap.team_rt_x);
            rtYImage.setBackgroundResource(R.mipmap.team_rt_y);
        }
    }
}
