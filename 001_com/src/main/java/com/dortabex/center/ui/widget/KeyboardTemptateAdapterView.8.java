package com.dortabex.center.ui.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.MouseOpenBean;
import com.dortabex.center.business.manager.GameTimeStatistics;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.CommonConfig;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyboardTemptateAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, KeyBoardDragView.DropListener {
    private RelativeLayout bigKeyLayout;
    private InterceptLinearLayout bottomButtonLayout;
    private InterceptRelativeLayout dragLayout;
    private InterceptFrameLayout interceptLayout;
    private InterceptFrameLayout dragLayerFront;
    private InterceptFrameLayout dragLayerBack;
    private WebView webView;
    private RelativeLayout keyboardPanel;
    private MyKeyboardKeyTemplateView myTemplateView;
    private KeyboardCustomFpsView customFpsView;
    private List<Integer> selectedKeyCodes = new ArrayList<>();
    /**
     * These codes line up by index with keyNames, and mouseKeyCodes[i] is saved under keyNames[i],
     * so both arrays must keep the same length and order. For example, 9005 pairs with
     * "Key_Mouse_Move".
     */
    private int[] mouseKeyCodes = new int[]{9005, 9006, 9007, 9010, 9008, 9009, 9018, 9019};
    private String[] keyNames = new String[]{"Key_Mouse_Move", "Key_Mouse_Left", "Key_Mouse_Right", "Key_Keyboard_Dir",
            "Key_Mouse_Rocker", "Key_Keyboard_Temp", "Key_Mouse_Side1", "Key_Mouse_Side2"};
    public SparseArray<ImageView> keyImageViews = new SparseArray<>();
    public SparseArray<TextView> keyTextViews = new SparseArray<>();
    /**
     * These three maps are static and shared by all instances. applyKeyTemplate saves every
     * visible drag view whose code is in boundKeyNames.
     */
    public static Map<Integer, String> keyCodeToName = new HashMap<>();
    public static Map<String, Integer> keyIdByName = new HashMap<>();
    public static Map<Integer, String> boundKeyNames = new HashMap<>();
    public SparseArray<KeyBoardDragView> dragViews = new SparseArray<>();
    private KeyboardInjectManager injectManager;
    private String packageName;
    private Map<Integer, Bitmap> keyBitmaps = new HashMap<>();
    private ImageView smoothImage;
    public int isShowKeyBtn = 1;
    private int alpha = 100;
    private int delayTime;
    private Drawable backgroundDrawable;
    private String currentTemplateName;
    private MouseOpenBean mouseOpenConfig;
    private float xScale;
    private float yScale;
    private TemplateDbManager dataManager = new TemplateDbManager();
    private String lastPackageName = "";
    private String lastTemplateId = "";
    private static ActionCallback backClickListener;
    private KeyMappingData.JoystickTemplate currentJoystickTemplate;
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * This is a row-major 4x5 table that differs from identityMatrix only in the fifth entry of
     * the first three rows (200 each). setKeyLight applies it on action 0 and swaps identityMatrix
     * back on action 1.
     */
    public final float[] matrixValues = {1.0f, 0.0f, 0.0f, 0.0f, 200.0f, 0.0f, 1.0f, 0.0f, 0.0f, 200.0f, 0.0f, 0.0f, 1.0f, 0.0f, 200.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    public final float[] identityMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private DragViewRunnable dragRunnable;

    public interface ActionCallback {
        void onAction();
    }

    // Clears the highlight of a key some time after a long press.
    private class DragViewRunnable implements Runnable {
        private ImageView imageView;
        private int keyCode;

        public DragViewRunnable(ImageView siv, int k) {
            this.imageView = siv;
            this.keyCode = k;
        }

        @Override
        public void run() {
            // When the image view is hidden the highlight moves to the drag view, so a drag view
            // must exist under keyCode or this throws.
            setDragViewMatrix(
                    this.imageView.getVisibility() == VISIBLE ? this.imageView : KeyboardTemptateAdapterView.this.dragViews.get(this.keyCode).getDragView(),
                    identityMatrix);
        }
    }

    public class WebJsBridge {
        @JavascriptInterface
        public void closeWebView() {
            // @JavascriptInterface methods are called on a WebView background thread, so hiding
            // the web view is posted to the UI thread.
            ZApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KeyboardTemptateAdapterView.this.setWebViewVisible(false, null);
                }
            });
        }
    }

    // Highlights the on-screen key that matches a gamepad key event.
    private void setKeyLight(GamepadBean bean) {
        int keyCode = bean.getKeyCode();
        int keyAction = bean.getAction();
        // Codes that indexOfKeyCode does not find but that are in selectedKeyCodes all light the
        // shared 9010 (Key_Keyboard_Dir) view. Other codes it does not find light their own drag
        // view, if one exists.
        if (indexOfKeyCode(keyCode) == -1) {
            if (this.selectedKeyCodes.contains(Integer.valueOf(keyCode))) {
                ImageView img = keyImageViews.get(9010);
                if (img != null) {
                    if (keyAction == 0) {
                        setDragViewMatrix(img.getVisibility() == VISIBLE ? img : dragViews.get(9010).getDragView(), matrixValues);
                    }
                    if (keyAction == 1) {
                        setDragViewMatrix(img.getVisibility() == VISIBLE ? img : dragViews.get(9010).getDragView(), identityMatrix);
                    }
                }
            } else {
                // Only actions 0 and 1 are handled for these codes. Any other action leaves the
                // view as it is.
                if (!(keyAction != 0 || dragViews.get(keyCode) == null)) {
                    setDragViewMatrix(dragViews.get(keyCode).getDragView(), matrixValues);
                }
                if (!(keyAction != 1 || dragViews.get(keyCode) == null)) {
                    setDragViewMatrix(dragViews.get(keyCode).getDragView(), identityMatrix);
                }
            }
        } else {
            ImageView imageView = this.keyImageViews.get(keyCode);
            if (imageView != null) {
                if (keyAction == 0) {
                    setDragViewMatrix(imageView.getVisibility() == VISIBLE ? imageView : dragViews.get(keyCode).getDragView(), matrixValues);
                }
                if (keyAction == 1) {
                    setDragViewMatrix(imageView.getVisibility() == VISIBLE ? imageView : dragViews.get(keyCode).getDragView(), identityMatrix);
                }
                // Action 2 lights the key, and dragRunnable restores it after 500 ms rather than
                // an action 1 event doing so.
                if (keyAction == 2) {
                    setDragViewMatrix(imageView.getVisibility() == VISIBLE ? imageView : dragViews.get(keyCode).getDragView(), matrixValues);
                    // dragRunnable is created only once, so its image view and key code stay those
                    // of the first key that reached action 2. Later long presses post that same
                    // instance again.
                    if (this.dragRunnable == null) {
                        this.dragRunnable = new DragViewRunnable(imageView, keyCode);
                    }
                    // Cancelling before posting keeps a single pending reset. Repeated action 2
                    // events push the restore to 500 ms after the latest one instead of queueing
                    // several.
                    ZApplication.cancelRunnable(this.dragRunnable);
                    ZApplication.runDelayed(this.dragRunnable, 500L);
                }
            }
        }
    }

    /**
     * The listener is static, so one listener serves every instance and the last one set replaces
     * any earlier one.
     */
    public static void setOnBackClickListener(ActionCallback listener) {
        backClickListener = listener;
    }

    private void setKeyBoard(GamepadBean bean) {
        KeyBoardDragView dragView = this.dragViews.get(9009);
        // Binding happens only while the Key_Keyboard_Temp (9009) drag view exists and is visible
        // (0 is VISIBLE), and only on action 0.
        if (dragView != null && !(dragView.getVisibility() != 0 || bean.getAction() != 0)) {
            int keyKey = bean.getKeyCode();
            // A key code already in boundKeyNames is refused with a tip, so each code is bound at
            // most once.
            if (boundKeyNames.containsKey(Integer.valueOf(keyKey))) {
                showTipMessage(StringHelper.getStringRes(com.dortabex.center.R.string.keyboard_has_use));
            } else {
                setKeyBoardDragView(keyKey);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back (4) with the intercept layer hidden steps back in the web view history, or hides
        // the web view when there is no history left. The event then still falls through to the
        // checks below.
        if (event.getKeyCode() == 4 && this.interceptLayout.getVisibility() != VISIBLE) {
            this.smoothImage.setVisibility(GONE);
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                setWebViewVisible(false, null);
            }
        }
        // With the intercept layer visible, Back goes to the shared listener and then still
        // reaches the children.
        if (event.getKeyCode() == 4 && this.interceptLayout.getVisibility() == VISIBLE) {
            if (backClickListener != null) {
                backClickListener.onAction();
            }
            return super.dispatchKeyEvent(event);
        } else if (AppState.isNightMode) {
            return true;
        } else {
            try {
                // Only volume down and up (25, 24), Home (3), Del (67), Back (4) and Enter (66)
                // reach the children. Every other key is consumed by returning true.
                if (event.getKeyCode() == 25 || event.getKeyCode() == 3 || event.getKeyCode() == 24 || event.getKeyCode() == 67 || event.getKeyCode() == 4 || event.getKeyCode() == 66) {
                    return super.dispatchKeyEvent(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    private void setSwitchButtonState(int state) {
    }

    private void setState(int state) {
        CommonConfig.getInstance().putInt("smallKeyShowOrHideState", state);
    }

    public void applyKeyTemplate() {
        applyKeyTemplate("", false);
    }

    public void applyKeyTemplate(String templateName) {
        applyKeyTemplate(templateName, false);
    }

    public void applyKeyTemplate(String templateName, boolean isFullscreen) {
        // This reports the package and template recorded for the previous apply before the new
        // template is built. Both start as "".
        GameTimeStatistics.getInstance().reportGameTemplate(this.lastPackageName, this.lastTemplateId);
        Log.d("KeyboardView-0", "11111");
        KeyMappingData.KeyTemplate keyTemplate = new KeyMappingData.KeyTemplate();
        keyTemplate.setxScale(this.xScale);
        keyTemplate.setyScale(this.yScale);
        keyTemplate.setNormalKeyList(new ArrayList<>());
        keyTemplate.setRockerList(new ArrayList<>());
        // Key_Keyboard_Temp (9009) is never saved from this loop. Only drag views that exist and
        // are VISIBLE (0) are stored.
        for (int i = 0; i < this.mouseKeyCodes.length; i++) {
            KeyBoardDragView dragView = this.dragViews.get(this.mouseKeyCodes[i]);
            if (!(dragView == null || this.mouseKeyCodes[i] == 9009 || dragView.getVisibility() != 0)) {
                // This stores the view centre in parent coordinates; for example, left 100 and
                // width 60 give x = 130.
                KeyMappingData.Position pos = new KeyMappingData.Position(dragView.getLeft() + (dragView.getWidth() / 2), dragView.getTop() + (dragView.getHeight() / 2));
                addKeyToTemplate(this.keyNames[i], keyTemplate, pos);
            }
        }
        // boundKeyNames is static, so keys bound through any instance of this view are written
        // into this template.
        for (Integer keyCode : boundKeyNames.keySet()) {
            KeyBoardDragView dragView2 = this.dragViews.get(keyCode.intValue());
            if (dragView2 != null && dragView2.getVisibility() == 0) {
                KeyMappingData.Position pos2 = new KeyMappingData.Position(dragView2.getLeft() + (dragView2.getWidth() / 2), dragView2.getTop() + (dragView2.getHeight() / 2));
                addKeyToTemplate(boundKeyNames.get(keyCode), keyTemplate, pos2);
            }
        }
        keyTemplate.setIsShowKeyBtn(this.isShowKeyBtn);
        keyTemplate.setAlph(this.alpha);
        keyTemplate.setPackageName(this.packageName);
        KeyMappingData oldMapping = null;
        // An existing mapping for the package overrides delayTime. Its mouse config replaces the
        // field only when non-null; otherwise the earlier config carries over.
        if (KeyboardInjectManager.mappingByPackage.get(this.packageName) != null) {
            oldMapping = KeyboardInjectManager.mappingByPackage.get(this.packageName);
            this.delayTime = oldMapping.getDelayed();
            if (oldMapping.getMouseOpeanBean() != null) {
                this.mouseOpenConfig = oldMapping.getMouseOpeanBean();
            }
        }
        keyTemplate.setMouseOpenBean(this.mouseOpenConfig);
        keyTemplate.setDelayed(this.delayTime);
        // Stripping happens before the fps rewrite, the send and the save, so all three work on
        // the reduced template.
        if (BluetoothDeviceUtils.isDirectionMode()) {
            keyTemplate = StringHelper.stripUnsupportedKeys(keyTemplate);
        }
        DragLinearLayoutPositionInfo dragFpspos = null;
        if (this.customFpsView != null) {
            dragFpspos = this.customFpsView.getDragLinearLayoutInfo();
        }
        // The fps position rewrite runs only when all of these hold: the selected tag equals this
        // one value, a custom fps view exists, the package has a mapping with getIsSmart 1, and
        // the device is in the E1 family.
        if ("com.tencent.tmgp.pubgmhd".equals(AppState.selectedTag) && dragFpspos != null && oldMapping != null && oldMapping.getIsSmart() == 1 && BluetoothDeviceUtils.isE1Family()) {
            keyTemplate = KeyboardInjectManager.getInstance().prepareTemplateForSave(keyTemplate, this.packageName, this.delayTime, dragFpspos);
        }
        updateBottomVisibility();
        // The template is sent before it is saved as the package's last template.
        this.injectManager.sendTemplate(keyTemplate);
        this.dataManager.saveLastTemplate(this.packageName, keyTemplate, 3000);
        // An empty or null name skips the joystick template step. The no-argument overload relies
        // on this by passing "".
        if (!TextUtils.isEmpty(templateName)) {
            KeyMappingData.JoystickTemplate jTemplate = null;
            if (this.myTemplateView != null) {
                CloudKeyBean bean = this.myTemplateView.findByName(templateName);
                if (bean != null) {
                    // This looks up the stored template by package, md5 and modify time. When none
                    // matches, a fresh template carrying only the name is used.
                    jTemplate = this.dataManager.selectTemplateByTime(bean.getPackName(), bean.getTemplateMd5(), bean.getModifyTime());
                }
            }
            if (jTemplate == null) {
                jTemplate = new KeyMappingData.JoystickTemplate();
                jTemplate.setTemplateName(templateName);
            }
            applyJoystickTemplate(jTemplate, keyTemplate, isFullscreen);
        }
        Log.d("KeyboardView-0", "" + this.dragOffsetX);
        // Mode 1 is kept across calls, while mode 2 is reset to 0 below, so mode 2 takes effect
        // once. Mode 1 also needs currentJoystickTemplate already set, or getTemplateName throws.
        if (this.dragOffsetX == 1) {
            useKeyTemplate(keyTemplate, true, false, this.dragOffsetY, 0);
            showTipMessage(StringHelper.getStringRes(com.dortabex.center.R.string.key_use_ok));
            selectRecommendTab();
            this.currentTemplateName = this.currentJoystickTemplate.getTemplateName();
            Log.d("KeyboardView-0", this.currentTemplateName);
            showTipLabel();
        } else if (this.dragOffsetX == 2) {
            this.dragOffsetX = 0;
            useKeyTemplate(keyTemplate, true, false, this.dragOffsetY, 0);
            showTipMessage(StringHelper.getStringRes(com.dortabex.center.R.string.key_use_ok));
            showTipLabel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.keyBitmaps != null) {
            // Each bitmap is recycled and its entry removed, so the map ends empty and none of
            // these bitmaps can be drawn again. A null value in the map would throw here.
            Iterator<Map.Entry<Integer, Bitmap>> it = this.keyBitmaps.entrySet().iterator();
            while (it.hasNext()) {
                it.next().getValue().recycle();
                it.remove();
            }
        }
        super.onDetachedFromWindow();
        // Unregistering here pairs with registering in onAttachedToWindow, so the view gets bus
        // events only while attached.
        BusProvider.unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    private void setOverlayEnabled(boolean en) {
        // Interception is switched on all four layers together, and interceptLayout is left
        // unchanged.
        this.bottomButtonLayout.setInterceptEnabled(en);
        this.dragLayout.setInterceptEnabled(en);
        this.dragLayerFront.setInterceptEnabled(en);
        this.dragLayerBack.setInterceptEnabled(en);
    }

    private String[] getKeysName() {
        // Names come out in HashMap iteration order, not the order in which initKeyNameMaps adds
        // them.
        String[] keys = new String[keyCodeToName.keySet().size()];
        Iterator<String> iterator = keyCodeToName.values().iterator();
        for (int i = 0; i < keys.length; i++) {
            keys[i] = iterator.next();
        }
        return keys;
    }

    // Fills the maps between Android key codes and the key names used in templates.
    private void initKeyNameMaps() {
        // Every pair in keyIdByName mirrors one in keyCodeToName, except that "Key_Keyboard_Temp"
        // has no reverse entry, so that name does not map back to 9009. Codes from 9005 upward lie
        // outside Android's KeyEvent range. Calling this again overwrites the same entries.
        keyCodeToName.put(Integer.valueOf(7), "0");
        keyCodeToName.put(Integer.valueOf(8), "1");
        keyCodeToName.put(Integer.valueOf(9), "2");
        keyCodeToName.put(Integer.valueOf(10), "3");
        keyCodeToName.put(Integer.valueOf(11), "4");
        keyCodeToName.put(Integer.valueOf(12), "5");
        keyCodeToName.put(Integer.valueOf(13), "6");
        keyCodeToName.put(Integer.valueOf(14), "7");
        keyCodeToName.put(Integer.valueOf(15), "8");
        keyCodeToName.put(Integer.valueOf(16), "9");
        keyCodeToName.put(Integer.valueOf(29), "A");
        keyCodeToName.put(Integer.valueOf(30), "B");
        keyCodeToName.put(Integer.valueOf(31), "C");
        keyCodeToName.put(Integer.valueOf(32), "D");
        keyCodeToName.put(Integer.valueOf(33), "E");
        keyCodeToName.put(Integer.valueOf(34), "F");
        keyCodeToName.put(Integer.valueOf(35), "G");
        keyCodeToName.put(Integer.valueOf(36), "H");
        keyCodeToName.put(Integer.valueOf(37), "I");
        keyCodeToName.put(Integer.valueOf(38), "J");
        keyCodeToName.put(Integer.valueOf(39), "K");
        keyCodeToName.put(Integer.valueOf(40), "L");
        keyCodeToName.put(Integer.valueOf(41), "M");
        keyCodeToName.put(Integer.valueOf(42), "N");
        keyCodeToName.put(Integer.valueOf(43), "O");
        keyCodeToName.put(Integer.valueOf(44), "P");
        keyCodeToName.put(Integer.valueOf(45), "Q");
        keyCodeToName.put(Integer.valueOf(46), "R");
        keyCodeToName.put(Integer.valueOf(47), "S");
        keyCodeToName.put(Integer.valueOf(48), "T");
        keyCodeToName.put(Integer.valueOf(49), "U");
        keyCodeToName.put(Integer.valueOf(50), "V");
        keyCodeToName.put(Integer.valueOf(51), "W");
        keyCodeToName.put(Integer.valueOf(52), "X");
        keyCodeToName.put(Integer.valueOf(53), "Y");
        keyCodeToName.put(Integer.valueOf(54), "Z");
        keyCodeToName.put(Integer.valueOf(66), "Enter");
        keyCodeToName.put(Integer.valueOf(111), "Esc");
        keyCodeToName.put(Integer.valueOf(67), "Del");
        keyCodeToName.put(Integer.valueOf(61), "Tab");
        keyCodeToName.put(Integer.valueOf(115), "Caps");
        keyCodeToName.put(Integer.valueOf(59), "L_Shift");
        keyCodeToName.put(Integer.valueOf(113), "L_Ctrl");
        keyCodeToName.put(Integer.valueOf(171), "L_Win");
        keyCodeToName.put(Integer.valueOf(57), "L_Alt");
        keyCodeToName.put(Integer.valueOf(60), "R_Shift");
        keyCodeToName.put(Integer.valueOf(114), "R_Ctrl");
        keyCodeToName.put(Integer.valueOf(9020), "R_Win");
        keyCodeToName.put(Integer.valueOf(58), "R_Alt");
        keyCodeToName.put(Integer.valueOf(62), "Space");
        keyCodeToName.put(Integer.valueOf(69), "-");
        keyCodeToName.put(Integer.valueOf(70), "=");
        keyCodeToName.put(Integer.valueOf(71), "[");
        keyCodeToName.put(Integer.valueOf(72), "]");
        keyCodeToName.put(Integer.valueOf(73), "\\");
        keyCodeToName.put(Integer.valueOf(74), ";");
        keyCodeToName.put(Integer.valueOf(75), "'");
        keyCodeToName.put(Integer.valueOf(55), ",");
        keyCodeToName.put(Integer.valueOf(56), ".");
        keyCodeToName.put(Integer.valueOf(76), "/");
        keyCodeToName.put(Integer.valueOf(68), "~");
        keyCodeToName.put(Integer.valueOf(9005), "Key_Mouse_Move");
        keyCodeToName.put(Integer.valueOf(9006), "Key_Mouse_Left");
        keyCodeToName.put(Integer.valueOf(9007), "Key_Mouse_Right");
        keyCodeToName.put(Integer.valueOf(9010), "Key_Keyboard_Dir");
        keyCodeToName.put(Integer.valueOf(9008), "Key_Mouse_Rocker");
        keyCodeToName.put(Integer.valueOf(9012), "Key_Keyboard_Right");
        keyCodeToName.put(Integer.valueOf(9009), "Key_Keyboard_Temp");
        keyCodeToName.put(Integer.valueOf(9013), "Key_Mouse_Pagedown");
        keyCodeToName.put(Integer.valueOf(9014), "Key_Mouse_Pageup");
        keyCodeToName.put(Integer.valueOf(9018), "Key_Mouse_Side1");
        keyCodeToName.put(Integer.valueOf(9019), "Key_Mouse_Side2");
        keyCodeToName.put(Integer.valueOf(131), "F1");
        keyCodeToName.put(Integer.valueOf(132), "F2");
        keyCodeToName.put(Integer.valueOf(133), "F3");
        keyCodeToName.put(Integer.valueOf(134), "F4");
        keyCodeToName.put(Integer.valueOf(135), "F5");
        keyCodeToName.put(Integer.valueOf(136), "F6");
        keyCodeToName.put(Integer.valueOf(137), "F7");
        keyCodeToName.put(Integer.valueOf(138), "F8");
        keyCodeToName.put(Integer.valueOf(KeyEvent.KEYCODE_F9), "F9");
        keyCodeToName.put(Integer.valueOf(140), "F10");
        keyCodeToName.put(Integer.valueOf(141), "F11");
        keyCodeToName.put(Integer.valueOf(142), "F12");
        keyCodeToName.put(Integer.valueOf(120), "Prtsc");
        keyCodeToName.put(Integer.valueOf(116), "Scrlk");
        keyCodeToName.put(Integer.valueOf(121), "Pause");
        keyCodeToName.put(Integer.valueOf(124), "Insert");
        keyCodeToName.put(Integer.valueOf(122), "Home");
        keyCodeToName.put(Integer.valueOf(92), "PgUp");
        keyCodeToName.put(Integer.valueOf(112), "Forward_Del");
        keyCodeToName.put(Integer.valueOf(123), "End");
        keyCodeToName.put(Integer.valueOf(93), "PgDn");
        keyCodeToName.put(Integer.valueOf(22), "→");
        keyCodeToName.put(Integer.valueOf(21), "←");
        keyCodeToName.put(Integer.valueOf(19), "↑");
        keyCodeToName.put(Integer.valueOf(20), "↓");
        keyCodeToName.put(Integer.valueOf(154), "Num/");
        keyCodeToName.put(Integer.valueOf(155), "Num*");
        keyCodeToName.put(Integer.valueOf(156), "Num-");
        keyCodeToName.put(Integer.valueOf(157), "Num+");
        keyCodeToName.put(Integer.valueOf(160), "NumEnter");
        keyCodeToName.put(Integer.valueOf(143), "NumLock");
        keyCodeToName.put(Integer.valueOf(145), "Num1");
        keyCodeToName.put(Integer.valueOf(146), "Num2");
        keyCodeToName.put(Integer.valueOf(147), "Num3");
        keyCodeToName.put(Integer.valueOf(148), "Num4");
        keyCodeToName.put(Integer.valueOf(149), "Num5");
        keyCodeToName.put(Integer.valueOf(150), "Num6");
        keyCodeToName.put(Integer.valueOf(151), "Num7");
        keyCodeToName.put(Integer.valueOf(152), "Num8");
        keyCodeToName.put(Integer.valueOf(153), "Num9");
        keyCodeToName.put(Integer.valueOf(144), "Num0");
        keyCodeToName.put(Integer.valueOf(158), "Num.");
        keyIdByName.put("0", Integer.valueOf(7));
        keyIdByName.put("1", Integer.valueOf(8));
        keyIdByName.put("2", Integer.valueOf(9));
        keyIdByName.put("3", Integer.valueOf(10));
        keyIdByName.put("4", Integer.valueOf(11));
        keyIdByName.put("5", Integer.valueOf(12));
        keyIdByName.put("6", Integer.valueOf(13));
        keyIdByName.put("7", Integer.valueOf(14));
        keyIdByName.put("8", Integer.valueOf(15));
        keyIdByName.put("9", Integer.valueOf(16));
        keyIdByName.put("A", Integer.valueOf(29));
        keyIdByName.put("B", Integer.valueOf(30));
        keyIdByName.put("C", Integer.valueOf(31));
        keyIdByName.put("D", Integer.valueOf(32));
        keyIdByName.put("E", Integer.valueOf(33));
        keyIdByName.put("F", Integer.valueOf(34));
        keyIdByName.put("G", Integer.valueOf(35));
        keyIdByName.put("H", Integer.valueOf(36));
        keyIdByName.put("I", Integer.valueOf(37));
        keyIdByName.put("J", Integer.valueOf(38));
        keyIdByName.put("K", Integer.valueOf(39));
        keyIdByName.put("L", Integer.valueOf(40));
        keyIdByName.put("M", Integer.valueOf(41));
        keyIdByName.put("N", Integer.valueOf(42));
        keyIdByName.put("O", Integer.valueOf(43));
        keyIdByName.put("P", Integer.valueOf(44));
        keyIdByName.put("Q", Integer.valueOf(45));
        keyIdByName.put("R", Integer.valueOf(46));
        keyIdByName.put("S", Integer.valueOf(47));
        keyIdByName.put("T", Integer.valueOf(48));
        keyIdByName.put("U", Integer.valueOf(49));
        keyIdByName.put("V", Integer.valueOf(50));
        keyIdByName.put("W", Integer.valueOf(51));
        keyIdByName.put("X", Integer.valueOf(52));
        keyIdByName.put("Y", Integer.valueOf(53));
        keyIdByName.put("Z", Integer.valueOf(54));
        keyIdByName.put("Enter", Integer.valueOf(66));
        keyIdByName.put("Esc", Integer.valueOf(111));
        keyIdByName.put("Del", Integer.valueOf(67));
        keyIdByName.put("Tab", Integer.valueOf(61));
        keyIdByName.put("Caps", Integer.valueOf(115));
        keyIdByName.put("L_Shift", Integer.valueOf(59));
        keyIdByName.put("L_Ctrl", Integer.valueOf(113));
        keyIdByName.put("L_Win", Integer.valueOf(171));
        keyIdByName.put("L_Alt", Integer.valueOf(57));
        keyIdByName.put("R_Shift", Integer.valueOf(60));
        keyIdByName.put("R_Ctrl", Integer.valueOf(114));
        keyIdByName.put("R_Win", Integer.valueOf(9020));
        keyIdByName.put("R_Alt", Integer.valueOf(58));
        keyIdByName.put("Space", Integer.valueOf(62));
        keyIdByName.put("-", Integer.valueOf(69));
        keyIdByName.put("=", Integer.valueOf(70));
        keyIdByName.put("[", Integer.valueOf(71));
        keyIdByName.put("]", Integer.valueOf(72));
        keyIdByName.put("\\", Integer.valueOf(73));
        keyIdByName.put(";", Integer.valueOf(74));
        keyIdByName.put("'", Integer.valueOf(75));
        keyIdByName.put(",", Integer.valueOf(55));
        keyIdByName.put(".", Integer.valueOf(56));
        keyIdByName.put("/", Integer.valueOf(76));
        keyIdByName.put("~", Integer.valueOf(68));
        keyIdByName.put("Key_Mouse_Move", Integer.valueOf(9005));
        keyIdByName.put("Key_Mouse_Left", Integer.valueOf(9006));
        keyIdByName.put("Key_Mouse_Right", Integer.valueOf(9007));
        keyIdByName.put("Key_Keyboard_Dir", Integer.valueOf(9010));
        keyIdByName.put("Key_Mouse_Rocker", Integer.valueOf(9008));
        keyIdByName.put("Key_Keyboard_Right", Integer.valueOf(9012));
        keyIdByName.put("Key_Mouse_Pagedown", Integer.valueOf(9013));
        keyIdByName.put("Key_Mouse_Pageup", Integer.valueOf(9014));
        keyIdByName.put("Key_Mouse_Side1", Integer.valueOf(9018));
        keyIdByName.put("Key_Mouse_Side2", Integer.valueOf(9019));
        keyIdByName.put("F1", Integer.valueOf(131));
        keyIdByName.put("F2", Integer.valueOf(132));
        keyIdByName.put("F3", Integer.valueOf(133));
        keyIdByName.put("F4", Integer.valueOf(134));
        keyIdByName.put("F5", Integer.valueOf(135));
        keyIdByName.put("F6", Integer.valueOf(136));
        keyIdByName.put("F7", Integer.valueOf(137));
        keyIdByName.put("F8", Integer.valueOf(138));
        keyIdByName.put("F9", Integer.valueOf(KeyEvent.KEYCODE_F9));
        keyIdByName.put("F10", Integer.valueOf(140));
        keyIdByName.put("F11", Integer.valueOf(141));
        keyIdByName.put("F12", Integer.valueOf(142));
        keyIdByName.put("Prtsc", Integer.valueOf(120));
        keyIdByName.put("Scrlk", Integer.valueOf(116));
        keyIdByName.put("Pause", Integer.valueOf(121));
        keyIdByName.put("Insert", Integer.valueOf(124));
        keyIdByName.put("Home", Integer.valueOf(122));
        keyIdByName.put("PgUp", Integer.valueOf(92));
        keyIdByName.put("Forward_Del", Integer.valueOf(112));
        keyIdByName.put("End", Integer.valueOf(123));
        keyIdByName.put("PgDn", Integer.valueOf(93));
        keyIdByName.put("→", Integer.valueOf(22));
        keyIdByName.put("←", Integer.valueOf(21));
        keyIdByName.put("↑", Integer.valueOf(19));
        keyIdByName.put("↓", Integer.valueOf(20));
        keyIdByName.put("Num/", Integer.valueOf(154));
        keyIdByName.put("Num*", Integer.valueOf(155));
        keyIdByName.put("Num-", Integer.valueOf(156));
        keyIdByName.put("Num+", Integer.valueOf(157));
        keyIdByName.put("NumEnter", Integer.valueOf(160));
        keyIdByName.put("NumLock", Integer.valueOf(143));
        keyIdByName.put("Num1", Integer.valueOf(145));
        keyIdByName.put("Num2", Integer.valueOf(146));
        keyIdByName.put("Num3", Integer.valueOf(147));
        keyIdByName.put("Num4", Integer.valueOf(148));
        keyIdByName.put("Num5", Integer.valueOf(149));
        keyIdByName.put("Num6", Integer.valueOf(150));
        keyIdByName.put("Num7", Integer.valueOf(151));
        keyIdByName.put("Num8", Integer.valueOf(152));
        keyIdByName.put("Num9", Integer.valueOf(153));
        keyIdByName.put("Num0", Integer.valueOf(144));
        keyIdByName.put("Num.", Integer.valueOf(158));
    }

    @Override
    public void onAction(View view, float X, float Y) {
    }

    @Override
    public void onDrop(View view) {
    }
}
