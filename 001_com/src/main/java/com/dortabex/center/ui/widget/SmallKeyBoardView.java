/*
 * Draws a landscape-sized overlay that shows the keys of a key template as small icons or text
 * labels at their stored screen positions. It also adds corner badges for special key modes, an
 * optional weapon-info panel, an optional crosshair, a mouse pointer, a cursor and an animated
 * circle that marks mouse clicks. The first constructor measures the screen before init runs. Init
 * then scans the template for mouse-related modes, fills the name-to-image table, reads the icon
 * opacity and builds the child views in a fixed order, so later views draw on top. While attached,
 * the view handles event-bus updates for sensitivity and weapon recognition, and outside callers
 * move the pointer and cursor through the public move methods.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppGlobals;
import com.dortabex.center.bean.Configuration;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.KeyMappingData.CopyNormalKey;
import com.dortabex.center.bean.KeyMappingData.Mouse;
import com.dortabex.center.bean.KeyMappingData.MouseRocker;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.bean.KeyMappingData.NormalKey;
import com.dortabex.center.bean.KeyMappingData.OrientationKey;
import com.dortabex.center.bean.ZFpsTip;
import com.dortabex.center.business.manager.QuasiHeartSightStore;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DistinguishChangeEvent;
import com.dortabex.center.business.otto.GattKeyboardEvent;
import com.dortabex.center.business.otto.IncreaseOrDecreaseChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.floating.FloatWindowManager;
import com.dortabex.center.ui.inject.ConfigManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.utils.CombinationUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.BluetoothDeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds per-instance layout state only; the screen bounds, opacity and mouse flags are all fixed
 * when init runs, before any child view is created.
 */
public class SmallKeyBoardView extends FrameLayout {
    /**
     * Source of every key position drawn here. It can be replaced through setKeyTemplate, and when
     * it is null no key views are built.
     */
    private KeyMappingData.KeyTemplate keyTemplate;
    /**
     * Screen short side in pixels, after the landscape swap; used as the measured height and as
     * the clamp bound for key positions.
     */
    private int screenHeight;
    /**
     * Screen long side in pixels, after the landscape swap and any notch or status-bar correction;
     * used as the measured width and as the clamp bound for key positions.
     */
    private int screenWidth;
    /**
     * Opacity applied to each key icon and badge as it is created, so it must be set before
     * addKeyViews runs.
     */
    private float keyAlpha;
    /**
     * Maps template key names to drawable ids. Any multi-character name drawn through
     * addNamedKeyView or addMouseIconView must be present here, since the looked-up Integer is
     * unboxed to int.
     */
    private Map<String, Integer> keyImageMap = new HashMap<String, Integer>();
    /**
     * Set by checkMobaKeys: true only when some key uses mode 17 and the socket client is not
     * connected.
     */
    private boolean mouseEnabled = false;//标志是否需要显示鼠标
    /**
     * Text view inside the weapon-info panel; stays null unless addCheckLayout ran.
     */
    private TextView descText;
    /**
     * Root of the weapon-info panel; distinguishChange does nothing to the panel while this is
     * null.
     */
    private View descLayout;
    /**
     * Mouse pointer image, created in addMouseCursor at the end of addKeyViews; the move and
     * visibility methods expect it to exist.
     */
    private ImageView mouseIcon;
    /**
     * Cursor image, created by addCursorImage right after the mouse pointer.
     */
    private ImageView cursorView;
    //莫巴类型显示
    private boolean hasLeftMobaKey = false;
    /**
     * Same as the left flag, but for the right mouse key and right clicks.
     */
    private boolean hasRightMobaKey = false;
    /**
     * Larger of the scaled pointer width and height; used as the side of the square click circle
     * and as the offset that centres it on the click point.
     */
    private int mouseIconSize;
    /**
     * Square view that shows the click animation; placed before the pointer so the pointer draws
     * over it.
     */
    private ImageView movingIcon;
    /**
     * Frame animation set as the moving icon's background; restarted on every qualifying click.
     */
    private AnimationDrawable moveAnimation;

    /**
     * The template may first be reduced to supported keys. The screen size is then read before
     * init, because key positions are clamped against it. With a null template the view still
     * measures to the screen size but holds no children.
     */
    public SmallKeyBoardView(Context context, KeyMappingData.KeyTemplate keyTemplate) {
        super(context, null);

        this.keyTemplate = keyTemplate;

        if (BluetoothDeviceUtils.needsTemplateConversion()) {
            this.keyTemplate = StringHelper.stripUnsupportedKeys(this.keyTemplate);
        }

        // Must run before init: addNamedKeyView and the crosshair centring read screenWidth and
        // screenHeight.
        initScreenSize();

        if (this.keyTemplate != null) {
            init();
        }
    }

    /**
     * XML entry point. keyTemplate stays null here, so init adds no key views until setKeyTemplate
     * supplies one.
     */
    public SmallKeyBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Does not call initScreenSize, so the screen fields keep their default of zero unless set
     * elsewhere.
     */
    public SmallKeyBoardView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化拿回真正的宽高
     */
    private void initScreenSize() {
        // Prefers the cached global long and short sides, but only when both are nonzero;
        // otherwise the display is queried.
        if (AppGlobals.screenLongSide != 0 && AppGlobals.screenShortSide != 0) {
            screenWidth = AppGlobals.screenLongSide;
            screenHeight = AppGlobals.screenShortSide;
        } else {
            WindowManager windowManager = (WindowManager) getContext().
                    getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // On API 17 and up getRealMetrics includes the system bars, so the overlay covers the
            // whole panel; older versions fall back to the usable area.
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(displayMetrics);
            } else {
                display.getMetrics(displayMetrics);
            }
            // Swaps the values so width is always the long side whatever the current orientation.
            // Example: a portrait reading of 1080 by 2340 gives screenWidth 2340 and screenHeight
            // 1080.
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
            } else {
                screenWidth = displayMetrics.heightPixels;
                screenHeight = displayMetrics.widthPixels;
            }
        }

        // The per-tag configuration can shrink the width. With display status 2 and a notch size
        // of 80, a width of 2340 becomes 2260.
        Configuration configuration = ConfigManager.getInstance().getConfiguration(AppGlobals.selectedTag);
        if (configuration.getDisplayStatus() == 2) {
            screenWidth = screenWidth - configuration.getNotchSize();
        }

        // For models whose name contains the checked string, when the global setting read below
        // equals 1, the status-bar height is added back to the width. When the dimen resource is
        // not found, the width is left unchanged.
        if (DeviceInfo2.getModel().contains("MI 8")) {
            //MI 8
            int masCaseStatus = Settings.Global.getInt(getContext().getContentResolver(), "force_fsg_nav_bar", 0);
            if (masCaseStatus == 1) {
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    screenWidth = screenWidth + statusBarHeight;
                }
            }
        }
    }

    /**
     * Children are measured by the superclass first; the view's own size is then forced to the
     * screen size, whatever the parent's measure specs ask for.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(screenWidth, screenHeight);
    }
    /**
     * The order matters. checkMobaKeys sets mouseEnabled and the moba flags that addMouseCursor
     * reads, the image table must be filled before lookups, and keyAlpha must be set before any
     * icon is created.
     */
    private void init() {

        //检测莫巴按键
        checkMobaKeys();
        //映射图片
        initKeyImages();

        //透明度
        int alphaProgress = DefaultPrefs.getInstance().getInt("smallKeyAlpha", 100);
        // A stored value under 10 is treated as fully opaque rather than nearly invisible. For
        // example, 50 gives 0.5 and 5 gives 1.0.
        if (alphaProgress < 10) {
            keyAlpha = 1.0f;
        } else {
            keyAlpha = alphaProgress / 100.0f;
        }

        //显示当前配置下所有按键
        addKeyViews();

        // The weapon-info panel is added only for one specific game package, and only when an FPS
        // keyboard is in use.
        boolean isShowCheckLayout = "com.tencent.tmgp.pubgmhd".equals(AppGlobals.selectedTag);
        isShowCheckLayout = isShowCheckLayout && BluetoothDeviceUtils.isFpsKeyboard();
        if (isShowCheckLayout) {
            //武器识别信息
            addCheckLayout();
        }
        // The crosshair is added only when the inject manager reports collimator support;
        // addSightView can still return without adding anything.
        if (KeyboardInjectManager.getInstance().isCollimatorSupported()) {
            //准星
            addSightView();
        }

    }

    /**
     * Names must match template key names exactly. Single-character names are absent on purpose,
     * because those keys are drawn as text labels. A repeated put for the same name simply
     * overwrites the earlier entry.
     */
    private void initKeyImages() {
        putKeyImage(R.mipmap.gun_up_small, "Key_Mouse_Side1");
        putKeyImage(R.mipmap.gun_down_small, "Key_Mouse_Side2");
        putKeyImage(R.mipmap.mouse_left_small, "Key_Mouse_Left");
        putKeyImage(R.mipmap.mouse_right_small, "Key_Mouse_Right");
        putKeyImage(R.mipmap.mouse_rocker_small, "Key_Mouse_Rocker");
        putKeyImage(R.mipmap.mouse_move_small, "Key_Mouse_Move");
        putKeyImage(R.mipmap.keyboard_dir_small, "Key_Keyboard_Dir");
        putKeyImage(R.mipmap.caps_small, "Caps");
        putKeyImage(R.mipmap.enter_small, "Enter");
        putKeyImage(R.mipmap.esc_small, "Esc");
        putKeyImage(R.mipmap.space_small, "Space");
        putKeyImage(R.mipmap.tab_small, "Tab");
        // The left Win key gets a different image on FPS keyboards.
        if (BluetoothDeviceUtils.isFpsKeyboard()) {
            putKeyImage(R.mipmap.win_ldir_small, "L_Win");
        } else {
            putKeyImage(R.mipmap.win_l_small, "L_Win");
        }
        putKeyImage(R.mipmap.alt_l_small, "L_Alt");
        putKeyImage(R.mipmap.ctrl_l_small, "L_Ctrl");
        putKeyImage(R.mipmap.shift_l_small, "L_Shift");
        putKeyImage(R.mipmap.win_r_small, "R_Win");
        putKeyImage(R.mipmap.alt_r_small, "R_Alt");
        putKeyImage(R.mipmap.ctrl_r_small, "R_Ctrl");
        putKeyImage(R.mipmap.shift_r_small, "R_Shift");
        putKeyImage(R.mipmap.backspace_small, "Del");
        putKeyImage(R.mipmap.keyboard_right_small, "Key_Keyboard_Right");
        putKeyImage(R.mipmap.up_small, "Key_Mouse_Pageup");
        putKeyImage(R.mipmap.down_small, "Key_Mouse_Pagedown");

        putKeyImage(R.mipmap.f1_small, "F1");
        putKeyImage(R.mipmap.f2_small, "F2");
        putKeyImage(R.mipmap.f3_small, "F3");
        putKeyImage(R.mipmap.f4_small, "F4");
        putKeyImage(R.mipmap.f5_small, "F5");
        putKeyImage(R.mipmap.f6_small, "F6");
        putKeyImage(R.mipmap.f7_small, "F7");
        putKeyImage(R.mipmap.f8_small, "F8");
        putKeyImage(R.mipmap.f9_small, "F9");
        putKeyImage(R.mipmap.f10_small, "F10");
        putKeyImage(R.mipmap.f11_small, "F11");
        putKeyImage(R.mipmap.f12_small, "F12");
        putKeyImage(R.mipmap.end_small, "End");
        putKeyImage(R.mipmap.home_small, "Home");
        putKeyImage(R.mipmap.ins_small, "Insert");
        putKeyImage(R.mipmap.pgdn_small, "PgDn");
        putKeyImage(R.mipmap.pgup__small, "PgUp");
        putKeyImage(R.mipmap.bo_small, "~");
        putKeyImage(R.mipmap.pgup__small, "PgUp");
        putKeyImage(R.mipmap.del_small, "Forward_Del");
        putKeyImage(R.mipmap.prtsc_small, "Prtsc");
        putKeyImage(R.mipmap.pause_small, "Pause");
        putKeyImage(R.mipmap.scrlk_small, "Scrlk");
        putKeyImage(R.mipmap.num0_small, "Num0");
        putKeyImage(R.mipmap.num1_small, "Num1");
        putKeyImage(R.mipmap.num2_small, "Num2");
        putKeyImage(R.mipmap.num3_small, "Num3");
        putKeyImage(R.mipmap.num4_small, "Num4");
        putKeyImage(R.mipmap.num5_small, "Num5");
        putKeyImage(R.mipmap.num6_small, "Num6");
        putKeyImage(R.mipmap.num7_small, "Num7");
        putKeyImage(R.mipmap.num8_small, "Num8");
        putKeyImage(R.mipmap.num9_small, "Num9");
        putKeyImage(R.mipmap.jia_small, "Num+");
        putKeyImage(R.mipmap.jian_small, "Num-");
        putKeyImage(R.mipmap.numlock_small, "NumLock");
        putKeyImage(R.mipmap.potion_small, "Num.");
        putKeyImage(R.mipmap.chu_small, "Num/");
        putKeyImage(R.mipmap.chen_small, "Num*");
        putKeyImage(R.mipmap.numenter_small, "NumEnter");

    }

    /**
     * removeAllViews also drops the weapon panel and crosshair, which only init adds, and the moba
     * flags and mouseEnabled keep the values computed for the earlier template. addKeyViews then
     * rebuilds the keys and a fresh pointer, cursor and click circle.
     */
    public void setKeyTemplate(KeyMappingData.KeyTemplate keyTemplate) {
        this.keyTemplate = keyTemplate;

        removeAllViews();
        addKeyViews();
    }

    /**
     * Arguments are resource first, name second; the map stores them the other way round.
     */
    private void putKeyImage(int res, String key) {
        keyImageMap.put(key, res);
    }
    /**
     * :显示当前配置下所有按键
     */
    protected void addKeyViews() {
        try {
            if (keyTemplate != null) {
                //方向键
                OrientationKey orientationKey = keyTemplate.getOrientationKey();
                // The orientation key, mouse rocker and multi-function keys are drawn when
                // isShowKeyBtn() is false, but the mouse-move key is drawn when it is true. The
                // orientation icon is centred on its point rather than anchored at its corner.
                if (orientationKey != null && orientationKey.getPosition() != null) {
                    String keyName = orientationKey.getKeyName();
                    float rawX = orientationKey.getPosition().getX();
                    float rawY = orientationKey.getPosition().getY();
                    if (!orientationKey.isShowKeyBtn()){
                        addMouseIconView(keyImageMap.get(keyName), rawX, rawY);
                    }

                }
                //鼠标移动键
                Mouse mouse = keyTemplate.getMouse();
                if (mouse != null && mouse.getPosition() != null) {
                    String keyName = mouse.getKeyName();
                    float rawX = mouse.getPosition().getX();
                    float rawY = mouse.getPosition().getY();
                    if (mouse.isShowKeyBtn()){
                        addNamedKeyView(keyName, keyImageMap.get(keyName), rawX, rawY, null);
                    }

                }
                //鼠标摇杆键
                MouseRocker mouseRocker = keyTemplate.getMouseRocker();
                if (mouseRocker != null && mouseRocker.getPosition() != null) {
                    String keyName = mouseRocker.getKeyName();
                    float rawX = mouseRocker.getPosition().getX();
                    float rawY = mouseRocker.getPosition().getY();
                    if (!mouseRocker.isShowKeyBtn()){
                        addNamedKeyView(keyName, keyImageMap.get(keyName), rawX, rawY, null);
                    }

                }
                //多功能键列表
                List<NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
                // The template's normal keys are not drawn themselves; only the multi-function
                // entries under each one, and their copies, get icons.
                if (normalKeyList != null) {
                    for(NormalKey normalKey : normalKeyList) {
                        if (normalKey != null) {
                            List<MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
                            if (multiFunctionKeyList != null) {
                                for(MultiFunctionKey mfKey : multiFunctionKeyList) {
                                    if (mfKey != null && mfKey.getPosition() != null) {
                                        String keyName = mfKey.getKeyName();
                                        // Entries with key mode 3 get no icon, but their copy
                                        // below is still checked.
                                        if (mfKey.getKeyMode() != 3) {
                                            float rawX = mfKey.getPosition().getX();
                                            float rawY = mfKey.getPosition().getY();
                                            //显示按键图标
                                            if (keyName.length() == 1) {
                                                if (!mfKey.isShowKeyBtn()){
                                                    addKeyLabelView(rawX, rawY, keyName, mfKey);
                                                }

                                            } else {
                                                if (!mfKey.isShowKeyBtn()){
                                                    addNamedKeyView(keyName, keyImageMap.get(keyName), rawX, rawY,mfKey);
                                                }

                                            }
                                        }
                                        // A copy is drawn only when isCopy() equals 1. It reuses
                                        // the parent's key name but has its own position, mode and
                                        // show flag, and its badge comes from its own fields.
                                        if (mfKey.isCopy() == 1 && mfKey.getCopyNormalKey() != null){
                                            CopyNormalKey copyNormalKey = mfKey.getCopyNormalKey();
                                            if (copyNormalKey.getKeyMode() != 3 && copyNormalKey.getPosition() != null){
                                                float rawX = copyNormalKey.getPosition().getX();
                                                float rawY = copyNormalKey.getPosition().getY();
                                                if (keyName.length() == 1) {
                                                    if (!copyNormalKey.isShowKeyBtn()){
                                                        addKeyLabelView(rawX, rawY, keyName, copyNormalKey);
                                                    }

                                                } else {
                                                    if (!copyNormalKey.isShowKeyBtn()){
                                                        addNamedKeyView(keyName, keyImageMap.get(keyName), rawX, rawY, copyNormalKey);
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // Runs even with a null template, so the mouse views exist whenever addKeyViews
            // completes without an exception.
            addMouseCursor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Anchors the icon's top-left corner at the stored point. A coordinate past the screen edge is
     * pulled back by px30 inside it, while negative values are kept. The point is truncated to int
     * before the badge offset is applied, so the icon and badge share the same integer origin. A
     * null obj produces no badge.
     */
    private void addNamedKeyView(String keyName, int id, float rawX, float rawY,Object obj) {
        SmallView smallView = new SmallView(getContext());
        smallView.setImg(id);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (rawX > screenWidth) {
            rawX = screenWidth - getResources().getDimensionPixelOffset(R.dimen.px30);
        }
        if (rawY > screenHeight) {
            rawY = screenHeight - getResources().getDimensionPixelOffset(R.dimen.px30);
        }
        // 角标偏移基于取整后的坐标
        rawX = (int) rawX;
        rawY = (int) rawY;
        params.leftMargin = (int) (rawX);
        params.topMargin = (int) (rawY);
        //设置图标透明度
        smallView.setAlpha(keyAlpha);
        addView(smallView, params);
        // In compact layout, mouse buttons and page keys shift the badge left 12 and up 20; all
        // other names shift right 10 and up 20. For example, Space at (500.7, 300.2) gets margins
        // (500, 300) and the badge point (510, 280).
        if (AppGlobals.isCompactLayout){
            if (!TextUtils.isEmpty(keyName)) {
                if (keyName.length() == 3) {
                    rawX = rawX + 10 ;
                    rawY = rawY - 20;
                }else if (keyName.length() == 4) {
                    rawX = rawX + 10 ;
                    rawY = rawY - 20;
                } else if (keyName.contains("Alt")) {
                    rawX = rawX + 10 ;
                    rawY = rawY - 20;
                } else if (keyName.equals("Space")) {
                    rawX = rawX + 10 ;
                    rawY = rawY - 20;
                } else if (keyName.equals("Key_Mouse_Left")||
                        keyName.equals("Key_Mouse_Right")||
                        keyName.equals("Key_Mouse_Side1")||
                        keyName.equals("Key_Mouse_Side2")) {
                    rawX = rawX - 12;
                    rawY = rawY - 20;
                }else if (keyName.equals("Key_Mouse_Pagedown")||
                        keyName.equals("Key_Mouse_Pageup")) {
                    rawX = rawX - 12;
                    rawY = rawY - 20;
                }else { rawX = rawX + 10 ;
                    rawY = rawY - 20;
                }
                addKeyModeView(obj, (int) rawX, (int) rawY);
            }
        }else {
            //常规状态下的布局
            if (!TextUtils.isEmpty(keyName)) {
                // Branches are tested in order, so a three-letter name such as Esc or Tab takes
                // the +33 shift before any later test. Num/, Num-, Num+, Num. and Num0 to Num9 are
                // four characters long but are matched before the generic four-character branch.
                // Example: Home at (200, 100) gives the point (233, 100), and addTextIcon then
                // adds 30 and 39.
                if (keyName.length() == 3) {
                    rawX = rawX + 33;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                } else if (keyName.equals("Num/") || keyName.equals("Num-") || keyName.equals("Num+") || keyName.equals("Num.")) {
                    rawX = rawX + 68;
                    rawY = rawY - 5;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                } else if (keyName.equals("Num*")) {
                    rawX = rawX + 50;
                    rawY = rawY + 8;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                } else if (keyName.equals("NumEnter")) {
                    rawX = rawX + 72;
                    rawY = rawY - 3;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                }else if (keyName.equals("Num0") || keyName.equals("Num1") || keyName.equals("Num2") || keyName.equals("Num3") || keyName.equals("Num4") ||
                        keyName.equals("Num5") || keyName.equals("Num6") || keyName.equals("Num7") || keyName.equals("Num8") || keyName.equals("Num9")) {
                    rawX = rawX + 45;
                    rawY = rawY - 8;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                } else if (keyName.length() == 4) {
                    rawX = rawX + 33;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                } else if (keyName.contains("Alt")) {
                    rawX = rawX + 35;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                } else if (keyName.equals("Space")) {
                    rawX = rawX + 47;
                    rawY = rawY - 10;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                } else if (keyName.equals("Key_Mouse_Left") ||
                        keyName.equals("Key_Mouse_Right") ||
                        keyName.equals("Key_Mouse_Side1") ||
                        keyName.equals("Key_Mouse_Side2")) {
                    rawX = rawX + 2;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                } else if (keyName.equals("Key_Mouse_Pagedown") ||
                        keyName.equals("Key_Mouse_Pageup")) {
                    rawX = rawX + 45;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                }else if (keyName.equals("PgUp") ||
                        keyName.equals("PgDn")) {
                    rawX = rawX + 53;
                    rawY = rawY - 10;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                }else if (keyName.equals("Prtsc") ||
                        keyName.equals("Scrlk")) {
                    rawX = rawX + 50;
                    rawY = rawY - 10;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                }else if (keyName.length() == 2) {
                    rawY = rawY - 5 ;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                }else { rawX = rawX + 53 ;
                    addKeyModeView(obj, (int) rawX, (int) rawY);
                }
            }
        }
    }

    /**
     * 显示方向键图标
     */
    private void addMouseIconView(int resId, float rawX, float rawY) {
        SmallView smallView = new SmallView(getContext());
        smallView.setImg(resId);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (rawX > screenWidth) {
            rawX = screenWidth;
        }
        if (rawY > screenHeight) {
            rawY = screenHeight;
        }
        params.leftMargin = (int) (rawX) - getResources().getDimensionPixelOffset(R.dimen.px23);
        params.topMargin = (int) (rawY) - getResources().getDimensionPixelOffset(R.dimen.px23);
        smallView.setAlpha(keyAlpha);
        addView(smallView, params);

    }

    /**
     * 显示多功能按键图标
     */
    private void addKeyLabelView(float rawX, float rawY, String keyName, Object mfKey) {
        SmallView smallView = new SmallView(getContext());
        smallView.setKeyName(keyName);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (rawX > screenWidth) {
            rawX = screenWidth - getResources().getDimensionPixelOffset(R.dimen.px30);
        }
        if (rawY > screenHeight) {
            rawY = screenHeight - getResources().getDimensionPixelOffset(R.dimen.px30);
        }
        // 角标偏移基于取整后的坐标
        rawX = (int) rawX;
        rawY = (int) rawY;
        params.leftMargin = (int) (rawX);
        params.topMargin = (int) (rawY);
        smallView.setAlpha(keyAlpha);
        addView(smallView, params);
        if (AppGlobals.isCompactLayout){
            rawX = rawX - 17;
            rawY = rawY - 20;
            addKeyModeView(mfKey, (int)rawX, (int)rawY);
        }else {
            rawY = rawY - 10 ;
            addKeyModeView(mfKey, (int)rawX, (int)rawY);
        }

    }

    /**
     * Resolves a dimension resource to whole pixels, rounded as getDimensionPixelSize does.
     */
    private int getPixelSize(int pixel) {
        return getContext()
                .getResources()
                .getDimensionPixelSize(pixel);
    }

    /**
     * 添加多个键图标的方法
     */
    public void addKeyModeView(Object mfk, int x, int y) {
        if (mfk != null) {
            try {
                int keyMode = 0;
                //点按
                int separate = 0;
                //方向键
                int direction = 1;
                //系列点按次数设置
                int seriesTimes = 0;

                // separate, direction and seriesTimes are read only for the mode that uses them,
                // so their defaults never reach the switch for the other modes.
                if (mfk instanceof CopyNormalKey) {
                    CopyNormalKey copyNormalKey = (CopyNormalKey) mfk;
                    keyMode = copyNormalKey.getKeyMode();
                    if (keyMode == 9) {
                        separate = copyNormalKey.getSeparate();
                    }
                    if (keyMode == 11) {
                        direction = copyNormalKey.getDirectionKey().getDirection();
                    }
                    if (keyMode == 1) {
                        seriesTimes = copyNormalKey.getSeriesClickTimes();
                    }

                }
                if (mfk instanceof MultiFunctionKey) {
                    MultiFunctionKey multiFunctionKey = (MultiFunctionKey) mfk;
                    keyMode = multiFunctionKey.getKeyMode();
                    if (keyMode == 9) {
                        separate = multiFunctionKey.getSeparate();
                    }
                    if (keyMode == 11) {
                        // A null direction key throws here; the catch below swallows it, and the
                        // key is then drawn without a badge.
                        direction = multiFunctionKey.getDirectionKey().getDirection();
                    }
                    if (keyMode == 1) {
                        seriesTimes = multiFunctionKey.getSeriesClickTimes();
                    }
                }


                switch (keyMode) {
                    case 9:
                        // Only the values 0 and 1 produce a label; any other separate value leaves
                        // the key without a badge.
                        if (separate == 0) {
                            addTextIcon(x, y, "按下", 0);
                        }
                        if (separate == 1) {
                            addTextIcon(x, y, "松开", 0);
                        }
                        break;
                    case 8:
                        addTextIcon(x, y, "长按", 0);
                        break;
                    case 1:
                        if (seriesTimes > 0) {
                            addTextIcon(x, y, "Turbo", 0);
                        }
                        break;
                    case 7:
                        addTextIcon(x, y, "鼠标", 0);
                        break;
                    case 11:
                        addDirectionIcon(x, y, direction);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 添加方向键的角标
    private void addDirectionIcon(int x, int y, int direction) {
        switch (direction) {
            case 1:
                addTextIcon(x, y, null, R.mipmap.direct_up);
                break;
            case 2:
                addTextIcon(x, y, null, R.mipmap.direct_up_right);
                break;
            case 3:
                addTextIcon(x, y, null, R.mipmap.direct_right);
                break;
            case 4:
                addTextIcon(x, y, null, R.mipmap.direct_down_right);
                break;
            case 5:
                addTextIcon(x, y, null, R.mipmap.direct_down);
                break;
            case 6:
                addTextIcon(x, y, null, R.mipmap.direct_down_left);
                break;
            case 7:
                addTextIcon(x, y, null, R.mipmap.direct_left);
                break;
            case 8:
                addTextIcon(x, y, null, R.mipmap.direct_up_left);
                break;
        }
    }

    // 添加武器识别信息布局
    private void addCheckLayout() {
        View inflateView = LayoutInflater.from(getContext()).inflate(R.layout.check_layout, null);
        descText = inflateView.findViewById(R.id.desc);
        descLayout =  inflateView.findViewById(R.id.layout);
        addView(inflateView);
    }

    // 显示准星信息
    private void addSightView() {
        QuasiHeartSightStore.QuasiHeartSight quasiHeartSight = QuasiHeartSightStore.getInstance()
                .loadSight(AppGlobals.selectedTag);
        if (quasiHeartSight == null || quasiHeartSight.getSightLevel()==0){
            return;
        }
        ImageView sightView = new ImageView(getContext());
        switch(quasiHeartSight.getSightLevel()){
            case 1:
                if (quasiHeartSight.getSightRange()==0){
                    sightView.setImageResource(R.mipmap.front_sight_red1);
                }else if (quasiHeartSight.getSightRange()==2){
                    sightView.setImageResource(R.mipmap.front_sight_yellow1);
                }else if (quasiHeartSight.getSightRange()==1){
                    sightView.setImageResource(R.mipmap.front_sight_green1);
                }
                break;
            case 2:
                if (quasiHeartSight.getSightRange()==0){
                    sightView.setImageResource(R.mipmap.front_sight_red2);
                }else if (quasiHeartSight.getSightRange()==2){
                    sightView.setImageResource(R.mipmap.front_sight_yellow2);
                }else if (quasiHeartSight.getSightRange()==1){
                    sightView.setImageResource(R.mipmap.front_sight_green2);
                }
                break;
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(sightView, params);
        // The view is hidden until its real size is known, so it never shows at the top-left
        // corner before being centred.
        sightView.setVisibility(View.INVISIBLE);
        // Runs once, after the first layout. It centres the image on the screen and then adds the
        // stored x and y offsets. Example: on 2340 by 1080 with a 60 by 60 image and offsets (20,
        // 0), the margins become (1160, 510).
        sightView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so later layout passes, including the one this method's
                // setLayoutParams triggers, do not re-run it.
                sightView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int w = sightView.getMeasuredWidth();
                int h = sightView.getMeasuredHeight();
                int leftMargin = screenWidth / 2 - w / 2 + DefaultPrefs.getInstance()
                        .getInt("quasi_heart_sight_position_x", 0);
                int topMargin = screenHeight / 2 - h / 2 + DefaultPrefs.getInstance()
                        .getInt("quasi_heart_sight_position_y", 0);
                Log.d("addQuasiHeartLayout-log", "addQuasiHeartLayout: "
                        + "" + "w:" + w + "###"
                        + "h:" + h);
                LayoutParams layoutParams = (LayoutParams) sightView.getLayoutParams();
                layoutParams.leftMargin = leftMargin;
                layoutParams.topMargin = topMargin;
                sightView.setLayoutParams(layoutParams);
                sightView.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * A value of 1 raises the sensitivity and 2 lowers it; any other value is ignored. On FPS
     * keyboards the weapon data is then refreshed when the network is not ready, or sent when it
     * is.
     */
    @Subscribe
    public void increaseOrDecreaseChange(IncreaseOrDecreaseChangeEvent event){
        if (event.getIncreaseOrDecrease()==1){
            //加
            CombinationUtils.adjustSensitivity(true);
            if(BluetoothDeviceUtils.isFpsKeyboard()){
                if (!PackageUtils.isNetworkReady()){
                    KeyboardInjectManager.getInstance().refreshWeapons();
                }else {
                    KeyboardInjectManager.getInstance().sendWeaponsZfps2();
                }
            }
        }else if (event.getIncreaseOrDecrease()==2){
            //减
            CombinationUtils.adjustSensitivity(false);
            if(BluetoothDeviceUtils.isFpsKeyboard()){
                if (!PackageUtils.isNetworkReady()){
                    KeyboardInjectManager.getInstance().refreshWeapons();
                }else {
                    KeyboardInjectManager.getInstance().sendWeaponsZfps2();
                }
            }
        }
    }
    /**
     * The globals are updated before and apart from the panel. A tip with a name is stored
     * together with its event, an empty name clears the global tip, and a null tip changes
     * nothing. The panel text is rebuilt only when the panel exists and the tip is not null.
     */
    @Subscribe
    public void distinguishChange(DistinguishChangeEvent event){
        ZFpsTip zFpsTip = event.getzFpsTip();
        if (zFpsTip!=null){
            if (!TextUtils.isEmpty(zFpsTip.getName())){
                AppGlobals.pendingDistinguishChangeEvent = event;
                AppGlobals.fpsTip = zFpsTip;
            }else {
                AppGlobals.fpsTip = null;
            }
        }
        if (descLayout!=null && zFpsTip!=null){
            StringBuilder sb = new StringBuilder();
            String name = zFpsTip.getName();
            // With a name present, the panel shows the name, a scope value, two posture labels
            // and, when nonzero, the sensitivity value, joined by non-breaking spaces.
            if (!TextUtils.isEmpty(name)){
                descLayout.setVisibility(View.VISIBLE);
                sb.append("<font color=\"#FF9601\">" + name +"</font>&nbsp;");
                int orientKey = zFpsTip.getSight();
                int orientKey2 = 0;
                // Tests the single 0x40000000 bit, since masking leaves either 0 or exactly that
                // value. Both branches clear that bit to get the number shown. Example: 0x40000004
                // takes the blue branch and shows 4.
                if ((orientKey & 0x40000000) == 1073741824){
                    orientKey2 = (orientKey&0xBFFFFFFF);
                    sb.append("<font color=\"#038AFD\">开镜(");
                    // With the bit set, the floating sight window is shown only when the tip asks
                    // for it; with the bit clear it is always hidden.
                    if (zFpsTip.isShowSightSwitchover()){
                        FloatWindowManager.getInstance().showSight(zFpsTip.sightConvert,zFpsTip.isFirstWeapon);
                    }
                }else {
                    orientKey2 = (orientKey&0xBFFFFFFF);
                    sb.append("<font color=\"#FFFFFF\">开镜(");
                    FloatWindowManager.getInstance().hideSight();
                }
                // Shows a range such as 4-6 only when the switch-over display is on and
                // sightConvert is positive and differs from the shown value; otherwise only the
                // single value appears.
                if ( zFpsTip.isShowSightSwitchover() && zFpsTip.sightConvert != orientKey2 && zFpsTip.sightConvert > 0 ){
                    sb.append(orientKey2 + "-" +zFpsTip.sightConvert+")</font>&nbsp;");
                }else {
                    sb.append(orientKey2 + ")</font>&nbsp;");
                }

                // Body 0 leaves both posture labels white, while 1 and 2 turn one of them blue.
                // Other values append no posture labels at all.
                int key = zFpsTip.getBody();
                if (key == 0){
                    sb.append("<font color=\"#FFFFFF\">下蹲</font>&nbsp;<font color=\"#FFFFFF\">伏地</font>&nbsp;");
                }else if (key == 1){
                    sb.append("<font color=\"#038AFD\">下蹲</font>&nbsp;<font color=\"#FFFFFF\">伏地</font>&nbsp;");
                }else if (key == 2){
                    sb.append("<font color=\"#FFFFFF\">下蹲</font>&nbsp;<font color=\"#038AFD\">伏地</font>&nbsp;");
                }
                int orientKeyHang = zFpsTip.getSens();
                if (orientKeyHang != 0){
                    sb.append("<font color=\"#038AFD\">压枪："+orientKeyHang + "</font>");
                }

            }else {
                descLayout.setVisibility(View.GONE);
                FloatWindowManager.getInstance().hideSight();
            }
            // The built string uses font tags and entities, so it is converted to styled text
            // before display.
            Spanned spanned = Html.fromHtml(sb.toString());
            descText.setText(spanned);
        }
    }

    /**
     * A non-empty string makes a text badge that wraps its content, at 6.2 sp, placed 30 right and
     * 39 down from the point. Otherwise a fixed square, 15 px in compact layout or px24, uses res
     * as its background in place of the red circle and sits 30 right and 36 down.
     */
    public void addTextIcon(int x, int y, String str, int res) {
        TextView textView = new TextView(getContext());

        textView.setTextColor(getResources().getColor(R.color.cl_while));
        // This circle background stays only for text badges; the icon branch replaces it with res.
        textView.setBackgroundResource(R.drawable.bg_circle_border_reds);
        LayoutParams params = null;
        if (!TextUtils.isEmpty(str)) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textView.setGravity(Gravity.CENTER);
            if (AppGlobals.isCompactLayout) {
                textView.setPadding(5, 0, 5, 0);
            }else {
                textView.setPadding(getPixelSize(R.dimen.px10), 0, getPixelSize(R.dimen.px10), 0);
            }
            textView.setTextSize((float) 6.2);
            textView.setText(str);
            params.leftMargin = x + 30;
            params.topMargin = y + 39;
        } else {
            if (AppGlobals.isCompactLayout){
                params = new LayoutParams(15, 15);
            }else {
                params = new LayoutParams(getPixelSize(R.dimen.px24), getPixelSize(R.dimen.px24));
            }
            textView.setBackgroundResource(res);
            params.leftMargin = x + 30;
            params.topMargin = y + 36;
        }



        //设置图标透明度
        textView.setAlpha(keyAlpha);
        addView(textView, params);
    }

    /**
     * drawable转换为bitmap
     * @param drawable
     * @return
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        //取drawable的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        //取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        //建立对应bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        //建立对应bitmap的画布
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        //把drawable内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 添加鼠标图标、光标及移动提示圈
     */
    private void addMouseCursor(){
        String cursorPics = DefaultPrefs.getInstance().getString(AppGlobals.selectedTag + "mouse_styleandsize", "0+50");
        String[] split = cursorPics.split("\\+");
        //默认箭头光标
        int resId = R.mipmap.mouse_style_arrows;
        //光标大小
        int size = 50;
        try {
            //样式是否为手指
            if (Integer.parseInt(split[0]) == 3) {
                resId = R.mipmap.mouse_style_finger;
            }
            size = Integer.parseInt(split[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mouseIcon = new ImageView(getContext());
        // The bitmap is used only to read the image size; the view itself shows the resource as
        // its background.
        Bitmap bitmap = drawableToBitmap(getContext().getResources().getDrawable(resId));
        int w = (int) (bitmap.getWidth() * size / 50f);
        int h = (int) (bitmap.getHeight() * size / 50f);

        mouseIconSize = w;
        if (mouseIconSize < h){
            mouseIconSize = h;
        }

        // Added before the pointer so the pointer draws over the click circle.
        addMovingIcon(mouseIconSize);

        mouseIcon.setBackgroundResource(resId);
        LayoutParams params = new LayoutParams(w, h);
        addView(mouseIcon,params);
        mouseIcon.setVisibility(View.VISIBLE);
        // Placed at the screen centre using the global long and short sides, not the corrected
        // screenWidth and screenHeight fields.
        mouseIcon.setX(AppGlobals.screenLongSide/2);
        mouseIcon.setY(AppGlobals.screenShortSide/2);

        addCursorImage();

        // In cursor mode the pointer is hidden, and the cursor is shown only above API 30.
        // Otherwise the cursor is hidden and the pointer is shown only when mouseEnabled is true.
        if (AppGlobals.isCursorMode) {
            cursorView.setVisibility(Build.VERSION.SDK_INT<=30?View.GONE:View.VISIBLE);
            mouseIcon.setVisibility(View.GONE);
        } else {
            if (mouseEnabled){
                cursorView.setVisibility(View.GONE);
                mouseIcon.setVisibility(View.VISIBLE);
            }else {
                cursorView.setVisibility(View.GONE);
                mouseIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 添加光标图标
     */
    private void addCursorImage(){
        cursorView = new ImageView(getContext());
        Bitmap bitmap = drawableToBitmap(getContext().getResources().getDrawable(R.mipmap.ic_mouse));
        cursorView.setImageBitmap(bitmap);
        LayoutParams params = new LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        addView(cursorView,params);
        cursorView.setX(AppGlobals.screenLongSide/2);
        cursorView.setY(AppGlobals.screenShortSide/2);
    }

    /**
     * 创建动画
     * @param w : 宽
     */
    private void addMovingIcon(int w) {
        movingIcon = new ImageView(getContext());
        moveAnimation = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.anim_moba_move);
        if (Build.VERSION.SDK_INT >= 16){
            movingIcon.setBackground(moveAnimation);
        }
        LayoutParams params = new LayoutParams(w, w);
        addView(movingIcon,params);
        movingIcon.setX(AppGlobals.screenLongSide/2 - w/2);
        movingIcon.setY(AppGlobals.screenShortSide/2 - w/2);
    }

    /**
     * moveAnimation exists only after addMouseCursor has run.
     */
    public void startAnimation(){
        moveAnimation.start();
    }

    public void stopAnimation(){
        moveAnimation.stop();
    }

    /**
     * 鼠标重连后显示对应图标
     */
    public void updateMouseVisibility(){
        cursorView.setVisibility(View.GONE);
        if (mouseEnabled){
            mouseIcon.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Does nothing unless mouseEnabled is true. mouseType 1 or 2 also places the click circle, for
     * the left or right button; other values only move the pointer. A hidden pointer is made
     * visible again.
     */
    public void moveMouseTo(int x, int y, int mouseType) {
        if (mouseEnabled) {
            mouseIcon.setX(x);
            mouseIcon.setY(y);
            if (mouseType == 1){
                //左键
                moveMovingIcon(true, x, y);
            }else if (mouseType == 2){
                //右键
                moveMovingIcon(false, x, y);
            }

            if (mouseIcon.getVisibility() == View.GONE) {
                mouseIcon.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 移动光标，光标隐藏时显示光标并隐藏鼠标图标
     * @param x
     * @param y
     */
    public void moveCursor(int x, int y) {
        if (cursorView != null) {
                cursorView.setX(x);
                cursorView.setY(y);
                if (cursorView.getVisibility() == View.GONE) {
                mouseIcon.setVisibility(View.GONE);
                cursorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 移动光标，光标隐藏时显示光标，不改变鼠标图标
     *
     * @param x x轴
     * @param y y轴
     */
    public void moveCursorOnly(int x, int y) {
        if (cursorView != null) {
            cursorView.setX(x);
            cursorView.setY(y);
            if (cursorView.getVisibility() == View.GONE) {
                cursorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 游戏启动后 界面上显示鼠标移动的位置提示圈
     */
    public void moveMovingIcon(boolean isLeftButton,int x, int y){
        if ((isLeftButton && hasLeftMobaKey) || (!isLeftButton && hasRightMobaKey)) {
            movingIcon.setX(x - mouseIconSize/2);
            movingIcon.setY(y - mouseIconSize/2);
            stopAnimation();
            startAnimation();
        }
    }


    /**
     * 方法：检测按键组合中是否包含莫巴鼠标
     */
    private void checkMobaKeys() {
        try {
            List<NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
            for(NormalKey normalKey: normalKeyList){
                if (normalKey.getMultiFunctionKeyList() == null){
                    continue;
                }
                if (normalKey.getKeyName().equals("Key_Mouse_Left")){
                    for(MultiFunctionKey multiFunctionKey: normalKey.getMultiFunctionKeyList()){
                        if (multiFunctionKey.getKeyMode() == 17){
                            if (multiFunctionKey.getMobaModeData().getKeyFunction() == 2){
                                hasLeftMobaKey = true;
                                break;
                            }

                        }
                    }

                }else if (normalKey.getKeyName().equals("Key_Mouse_Right")){
                    for(MultiFunctionKey multiFunctionKey: normalKey.getMultiFunctionKeyList()){
                        if (multiFunctionKey.getKeyMode() == 17){
                            if (multiFunctionKey.getMobaModeData().getKeyFunction() == 2){
                                hasRightMobaKey = true;
                                break;
                            }
                        }
                    }
                }
                for(MultiFunctionKey multiFunctionKey: normalKey.getMultiFunctionKeyList()){
                    if (multiFunctionKey.getKeyMode() == 17){
                        mouseEnabled = true;
                    }
                }
            }

            // Both branches together reduce to: keep mouseEnabled only while the socket client is
            // not connected.
            if (mouseEnabled && !SocketClient.isConnect){
                mouseEnabled = true;
            }else {
                mouseEnabled = false;
            }

        }catch (Exception e){
            LogUtils2.logInfo("-- SmallKeyBoardView -----=" + e.getMessage());
        }

    }


    /**
     * The event-bus subscriber methods receive events only between attach and detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    /**
     * Hides the floating sight that distinguishChange may have shown and stops receiving events. A
     * failure is printed and does not stop the superclass detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            FloatWindowManager.getInstance().hideSight();
            BusProvider.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }



    /**
     * Registered with the bus like the other handlers, but takes no action on the event.
     */
    @Subscribe
    public void gattKeyboardEvent(GattKeyboardEvent event) {
    }



}
