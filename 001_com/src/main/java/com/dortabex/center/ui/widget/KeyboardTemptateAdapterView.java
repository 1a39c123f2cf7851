/*
 * Hosts a full-screen editor where the user places and configures on-screen targets for keyboard
 * keys, mouse actions, a direction pad and a mouse rocker for one game package, then sends the
 * resulting key template to KeyboardInjectManager. The constructor fills the static code and name
 * maps, measures the screen, inflates the layout, draws the special-key bitmaps, loads the last
 * saved template and builds the recommend views. useKeyTemplate is the central entry point: it
 * turns a KeyTemplate into saved positions (mapKeyPositions), per-key settings kept by name in
 * dataCache (fillKeyConfigs) and KeyBoardDragView instances (layoutKeyViews and placeDragView).
 * Drag, tap and long-press callbacks edit dataCache, boundKeyNames and copiedKeyIds, and
 * applyKeyTemplate reads the views back into a new template that is sent, stored and, when a name
 * is given, uploaded through ApiClient. A copied key always uses its original code plus 4000, and
 * the static maps and lists are shared by every instance.
 */
package com.dortabex.center.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.GameAreaBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.MouseOpenBean;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.callback.FpsCallback;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.utils.DeviceResetUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.RenameWindowManager;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.content.pm.ApplicationInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.CloudKeyDelBean;
import com.dortabex.center.bean.CloudKeyNewMd5Bean;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.CommonConfig;
import com.dortabex.center.ui.callback.RecommendProvider;
import com.dortabex.center.ui.callback.RecommendSource;
import com.dortabex.center.ui.callback.TemplateActionListener;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.InputModeUtils;
import com.dortabex.center.utils.ToastUtils;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.Log;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.utils.BitmapUtils;
import java.util.Iterator;
import android.graphics.Canvas;
import com.dortabex.center.bean.KeyMappingData.CopyNormalKey;
import com.dortabex.center.bean.KeyMappingData.KeyTemplate;
import com.dortabex.center.bean.KeyMappingData.Mouse;
import com.dortabex.center.bean.KeyMappingData.MouseRocker;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.bean.KeyMappingData.NormalKey;
import com.dortabex.center.bean.KeyMappingData.OrientationKey;
import com.dortabex.center.bean.KeyMappingData.Position;
import com.dortabex.center.business.manager.AppWhitelist;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.ChannelCommandHandler;
import java.util.Set;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.widget.PopupWindow;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import com.squareup.otto.Subscribe;
import com.dortabex.center.bean.Configuration;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GattKeyboardEvent;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.tpgbox.GamepadBean;
import com.dortabex.center.ui.inject.ConfigManager;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyBoardDirSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyBoardSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyboardSettingCopyView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyboardSettingWheelView;
import com.dortabex.center.ui.widget.newkeysetting.NewMouseMoveSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewMouseRockerSettingView;
import android.view.KeyEvent;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.business.manager.GameTimeStatistics;

/**
 * 键盘映射配置视图：按键拖拽编辑、模板管理及相关设置面板
 */
public class KeyboardTemptateAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, KeyBoardDragView.DropListener {

    /**
     * Callback run by dispatchKeyEvent when the back key arrives while interceptLayout is showing
     * a dialog. It is stored in a static field through setOnBackClickListener, so the most
     * recently registered callback serves every instance.
     */
    public interface ActionCallback {
        void onAction();
    }

    /** 延迟对按键图标或拖拽视图应用颜色矩阵 */
    private class DragViewRunnable implements Runnable {
        /**
         * The library icon of the key. When this icon is still visible it is the icon that gets
         * its colors restored; when it is hidden, the key has been dragged onto the screen and the
         * drag view's image is restored instead.
         */
        private ImageView imageView;
        /**
         * Key code used both to look up the on-screen drag view in dragViews and, in setKeyLight,
         * to decide whether this runnable can be reused for a repeated press of the same key.
         */
        private int keyCode;

        public DragViewRunnable(ImageView imageView, int keyCode) {
            this.imageView = imageView;
            this.keyCode = keyCode;
        }

        @Override
        public void run() {
            // Restores normal colors by applying identityMatrix, which undoes the brightening
            // matrixValues set in setKeyLight. Runs 500 ms after the last long-press repeat. When
            // the icon is hidden, dragViews must hold a view for keyCode at that moment, because
            // getDragView is called on the result directly.
            KeyboardTemptateAdapterView.this.applyColorFilter(imageView.getVisibility() == View.VISIBLE ? imageView
                    : KeyboardTemptateAdapterView.this.dragViews.get(keyCode).getDragView(), KeyboardTemptateAdapterView.this.identityMatrix);
        }
    }

    /**
     * Static flag cleared by onLongClick while a copy or delete menu is open. It is set back to
     * true when a menu is dismissed or one of its items is tapped, by onUp, by onQuickTap, by
     * showFirstEnterGuide and in the constructor. Being static, it is shared by every instance.
     */
    public static boolean canShowPopup = true;
    /**
     * Static holder for the back-key callback; see setOnBackClickListener and dispatchKeyEvent.
     */
    private static ActionCallback backClickListener;
    /**
     * Key codes whose key mode is 3, with copies stored as code + 4000. mapKeyPositions fills it
     * from a template, the setting panels in onQuickTap add or remove codes on save, and
     * useKeyTemplate and resetKeyboardState clear it.
     */
    public static List<Integer> pendingKeyIds = new ArrayList<Integer>();
    /**
     * Maps an Android key code, or one of the 90xx special codes, to the key name used inside
     * templates, for example 51 to "W" and 9009 to "Key_Keyboard_Temp". Filled by initKeyNameMaps;
     * mapKeyPositions, createDragView and copyKey all resolve names through it.
     */
    public static Map<Integer, String> keyCodeToName = new HashMap<Integer, String>();
    /**
     * Reverse of keyCodeToName, from template key name to code, for example "W" to 51. It has no
     * entry for Key_Keyboard_Temp, so a name lookup never yields 9009.
     */
    public static Map<String, Integer> keyIdByName = new HashMap<String, Integer>();
    /**
     * Keys placed on screen as ordinary keyboard keys, from code to key name. Entries come from a
     * template's normal keys (mapKeyPositions), from binding a pressed key to the keyboard-key
     * slot (setKeyBoardDragView) and from the direction pad letters (setDirKeyToHasKeyBoardCode).
     * Static, and cleared on every template load and reset.
     */
    public static Map<Integer, String> boundKeyNames = new HashMap<Integer, String>();
    private TextView toastContentView;
    private TextView clearButton;
    private TextView tipTitle;
    private LinearLayout recommendTab;
    private LinearLayout myKeysTab;
    private LinearLayout keysFactoryTab;
    private RelativeLayout keyboardPanel;
    private RelativeLayout stayVisionButton;
    private RelativeLayout keysRootView;
    private RelativeLayout bigKeyLayout;
    public ImageView expandedViewContainer;
    private RelativeLayout clickSyncLayout;
    private InterceptLinearLayout bottomButtonsContainer;
    private ImageView smoothImage;
    private ImageView recommendImage;
    private ImageView deletedImage;
    private RelativeLayout gameAreaContainer;
    /**
     * True while a setting panel opened by onQuickTap is showing. onUp skips restoring the main
     * layout while it is set, and each panel's close or save handler clears it.
     */
    private boolean isEditing;
    private int currentIndex;
    /**
     * Mouse options taken from the package mapping, or from the template when it carries its own,
     * and written back into every template useKeyTemplate applies.
     */
    private MouseOpenBean mouseOpenBean;
    private WebView webView;
    private RelativeLayout webLayout;
    private RelativeLayout cancelLayout;
    private RelativeLayout editorLayout;
    private ProgressBar loadingBar;
    private boolean isWebViewShowing;
    private ImageView cancelActionImage;
    private ImageCompareView imageCompareView;
    private String selectedTemplateName;
    private TextView tipTextView;
    private KeyMappingData.JoystickTemplate joystickTemplate;
    private RecyclerView myListView;
    private Drawable mouseLeft;
    private Drawable mouseRocker;
    private Drawable mouseRight;
    /**
     * Landscape screen width in pixels, always the long side; onMeasure forces the view to this
     * width and layoutKeyViews clamps saved positions against it.
     */
    private int screenWidth;
    /**
     * Landscape screen height in pixels, always the short side.
     */
    private int screenHeight;
    /**
     * Ratio of the screen width to a 1920-pixel reference, for example 2400 / 1920 = 1.25; written
     * into each template built by applyKeyTemplate.
     */
    private float xScale;
    /**
     * Ratio of the screen height to a 1080-pixel reference; also passed to setScale on mappings
     * before a recommended template is used.
     */
    private float yScale;
    private InterceptFrameLayout interceptLayout;
    private RenameView renameView;
    private DelectView deleteView;
    private ImageView keyTipsImage;
    private ImageView hintImage;
    private ImageView loginTipImage;
    private ImageView syncImage;
    private TextView describesTextView;
    private RelativeLayout describeLayout;
    private TextView hintText;
    private TextView toastText;
    private LoginTip loginTip;
    private String accountName;
    private RelativeLayout loginLayout;
    private boolean isSyncing;
    private View syncLoadingView;
    private KeyboardRecommendKeyTemplateView keyboardRecommendKeyTemplateView;
    private KeyboardRecommendKeyTemplateDescView keyboardRecommendKeyTemplateDescView;
    private RelativeLayout recommendDescContainer;
    private MyKeyboardKeyTemplateView myTemplateView;
    private KeyboardLibraryView libraryView;
    private InterceptFrameLayout customFpsContainer;
    private KeyboardCustomFpsView customFpsView;
    private RelativeLayout auxiliaryLayout;
    private View mappingAuxiliaryView;
    private View libraryContainer;
    private RelativeLayout bottomLayout;
    private View stayVisionView;
    private RelativeLayout recommendContainer;
    private View displaySwitchOpenView;
    private View displaySwitchCloseView;
    private InterceptFrameLayout keyboardOverlay;
    private HandleDelectView handleDelectView;
    private KeyMappingData.JoystickTemplate editingJoystickTemplate;
    /**
     * Used as a mode flag read at the end of applyKeyTemplate rather than as an offset: 1 after a
     * recommended template is picked, 2 after a template is applied from My templates (reset to 0
     * there), and 0 otherwise.
     */
    private int dragOffsetX;
    /**
     * Passed as the offsetTop argument when applyKeyTemplate reapplies the saved template; with
     * applyMode true, useKeyTemplate copies that argument into isShowKeyBtn.
     */
    private int dragOffsetY;
    private DragViewRunnable dragViewRunnable;
    /**
     * Set true by every touch, drop and move callback on the drag views.
     */
    public boolean editMode;
    public boolean dragMode;
    public TextView okButton;
    public TextView cancelButton;
    /**
     * The template most recently handed to useKeyTemplate. Cancelling the library panel with
     * restoreOriginal applies it again so the editor and the injected mapping return to their
     * state before editing.
     */
    public KeyMappingData.KeyTemplate currentKeyTemplate;
    /**
     * Container for every drag view except the direction pad. Removal code detaches a view from
     * both layers because it cannot tell which one holds it.
     */
    private InterceptFrameLayout dragLayerFront;
    /**
     * Container that holds only the direction pad drag view (9010), as placed by placeDragView.
     */
    private InterceptFrameLayout dragLayerBack;
    private InterceptFrameLayout dragViewContainer4;
    private InterceptFrameLayout dragViewContainer6;
    /**
     * Overlay used for the copy and delete menu on the device whose model equals
     * AppState.deviceModel; tapping the overlay outside the menu closes it.
     */
    private InterceptFrameLayout keyCopyPopContainer;
    private RelativeLayout contentLayout;
    private ProgressBar loadingProgress;
    /**
     * Main editing layout; hideMainLayout makes it INVISIBLE and showMainLayout restores it only
     * from that state.
     */
    private InterceptRelativeLayout dragLayout;
    /**
     * True until the first layoutKeyViews call. That call shows the library panel so library icons
     * get measured positions for parked drag views, then hides it again 50 ms later.
     */
    public boolean firstLayout = true;
    /**
     * Key codes reserved by the direction pad, for example 51, 47, 29 and 32 for W, S, A and D.
     * setKeyBoardDragView refuses to bind any of them, and a dropped direction pad unbinds keys
     * that use them.
     */
    private List<Integer> selectedKeyCodes = new ArrayList<>();
    /**
     * Centers of keys bound from the keyboard slot or created by copyKey, keyed by code (copies at
     * code + 4000); removeKeyView drops the entry when a special key is parked again.
     */
    private Map<Integer, KeyMappingData.Position> keyPositions = new HashMap<>();
    /** 鼠标及特殊按键的编码，与 specialKeyNames 一一对应 */
    private int[] specialKeyCodes = {9005, 9006, 9007, 9010, 9008, 9009, 9018, 9019};
    private int[] defaultSpecialKeyCodes = {9005, 9006, 9007, 9010, 9008, 9009, 9018, 9019};
    private String[] specialKeyNames = {"Key_Mouse_Move", "Key_Mouse_Left", "Key_Mouse_Right", "Key_Keyboard_Dir", "Key_Mouse_Rocker",
            "Key_Keyboard_Temp", "Key_Mouse_Side1", "Key_Mouse_Side2"};
    /**
     * Per-key settings keyed by template key name: MultiFunctionKey, CopyNormalKey,
     * OrientationKey, Mouse or MouseRocker. fillKeyConfigs replaces it on each template load, the
     * setting panels read and write it, and applyKeyConfig copies its values into the template
     * being saved.
     */
    private Map<String, Object> dataCache = new HashMap<>();
    /**
     * Library icons keyed by key code, registered by KeyboardLibraryView through onKeyBound. A
     * key's icon is hidden while its drag view is on screen and shown again when the key is
     * parked.
     */
    public SparseArray<ImageView> keyImageViews = new SparseArray<>();
    public SparseArray<TextView> keyTextViews = new SparseArray<>();
    /**
     * Drag view for each key code on the editor; copies live at code + 4000. Many paths read an
     * entry and use it directly, so a code is expected to have a view before its handlers run.
     */
    public SparseArray<KeyBoardDragView> dragViews = new SparseArray<>();
    private Map<Integer, Bitmap> dragBitmapCache = new HashMap<>();
    public int tabIndex = 1;
    private int alphaValue = 100;
    private int scaleValue = 100;
    private int lastScaleValue;
    /**
     * The chained assignment sets lastScaleValue and then savedScaleValue to scaleValue, so both
     * start at 100.
     */
    private int savedScaleValue = lastScaleValue = scaleValue;
    private Gson gson = new Gson();
    private List<View> cachedViews = new ArrayList<>();
    private List<GameAreaBean> gameAreas = new ArrayList<>();
    private List<Integer> keyCodeList = new ArrayList<>();
    /**
     * Starts true and is cleared at the end of the constructor. onMove sets it again, and the next
     * onUp then calls showFirstLookGuide before clearing it, so the second guide can appear after
     * the first drag.
     */
    private boolean isLoading = true;
    private String currentPackageName = "";
    private String currentTemplateId = "";
    private boolean isFirstLoad = true;
    /** 1：主布局，2：按键库面板 */
    private int viewState = 1;
    /**
     * Local template store used for the last template of the package, saved and deleted templates,
     * and lookups by md5 and modify time.
     */
    private TemplateDbManager dataManager = new TemplateDbManager();
    /**
     * Color matrix that adds 200 to red, green and blue, brightening an icon while its key is
     * held; a channel of 40 becomes 240 and anything above 55 reaches the 255 limit.
     */
    public final float[] matrixValues = {1.0f, 0.0f, 0.0f, 0.0f, 200.0f, 0.0f, 1.0f, 0.0f, 0.0f, 200.0f, 0.0f, 0.0f, 1.0f, 0.0f,
            200.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    /**
     * Identity color matrix, leaving colors unchanged; applied to undo the brightening of
     * matrixValues.
     */
    public final float[] identityMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private boolean keysVisible = true;
    private String packageName;
    private Context appContext;
    private WindowManager windowManager;
    private KeyboardInjectManager injectManager;

    /**
     * Set true when a template is chosen from My templates or applied by name, and false when a
     * recommended template is previewed or a key is moved.
     */
    public boolean keysEnabled;
    private String currentTemplateName;
    private TextView compareClickView;
    private KeyboardRecommendKeyTemplateView recommendTemplateView;
    private KeyboardRecommendKeyTemplateDescView recommendDescView;
    private LinearLayout keyboardLayout;
    private InterceptFrameLayout quasiHeartContainer;
    private HandleDelectView handleDeleteView;
    private KeyMappingData.JoystickTemplate currentJoystickTemplate;
    /**
     * Holds the same eight codes as mouseKeyCodes in the same order; mapDragKeyCode translates
     * through the pair.
     */
    private int[] dragKeyCodes = new int[]{9005,9006,9007,9010,9008,9009,9018,9019};
    /**
     * The eight special key codes, index-aligned with keyNames; findKeyIndex searches this array,
     * so 9008 gives index 4, which is Key_Mouse_Rocker.
     */
    private int[] mouseKeyCodes = new int[]{9005,9006,9007,9010,9008,9009,9018,9019};
    /**
     * Template names of the eight special keys, index-aligned with mouseKeyCodes;
     * setKeyBoardDragView also refuses to bind any name in this list.
     */
    private String[] keyNames = new String[]{"Key_Mouse_Move","Key_Mouse_Left","Key_Mouse_Right","Key_Keyboard_Dir","Key_Mouse_Rocker","Key_Keyboard_Temp","Key_Mouse_Side1","Key_Mouse_Side2"};
    /**
     * Base radius in pixels: the direction pad view is baseSize * 2 = 200 pixels wide, and radii
     * under 1 fall back to baseSize scaled by InjectGameManager.scaleY.
     */
    private int baseSize = 100;
    /**
     * Id of the recommended template last picked; handed to the compare view and reported by
     * applyKeyTemplate.
     */
    private String lastTemplateId = "";
    private String lastTemplateName = "";

    /**
     * Registered on the guide WebView under the name "JsOperation". Methods annotated with
     * JavascriptInterface run on a WebView background thread, so closeWebView posts
     * setWebViewVisible(false) to the main thread instead of touching views directly.
     */
    public class WebViewBridge {
        @JavascriptInterface
        public void closeWebView() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    setWebViewVisible(false, null);
                }
            });
        }
    }

    private LinearLayout buttonLayout;

    private InterceptRelativeLayout drag_view_layout;

    private InterceptFrameLayout rename_view_layout;

    private RelativeLayout rootLayout;

    private DelectView mDeletView;

    private RenameView mRenameView;

    private TextView clear_button, toast_content_view;

    private ProgressBar progressBar;

    private ImageView tlineImage;

    private KeyboardLibraryView keyboardLibraryView;

    /**
     * delayTime holds the delay value of the package mapping and is copied into every template
     * that useKeyTemplate applies or applyKeyTemplate builds.
     */
    private int width,
            height,
            delayTime;
    /**
     * Saved center of each key found in the applied template, keyed by code with copies at code +
     * 4000. mapKeyPositions fills it and layoutKeyViews reads it; a key missing here is parked
     * over its library icon instead.
     */
    private Map<Integer, KeyMappingData.Position> resourcePosition = new HashMap<>();
    private int[] resourceIds = {9005, 9006, 9007, 9010, 9008, 9009, 9018, 9019}; // 全部资源
    /**
     * Template names in the same order as resourceIds, so getKeyCodeByName and getKeyNameByCode
     * convert by array index.
     */
    private String[] dataNames = {"Key_Mouse_Move", "Key_Mouse_Left", "Key_Mouse_Right", "Key_Keyboard_Dir", "Key_Mouse_Rocker", "Key_Keyboard_Temp", "Key_Mouse_Side1", "Key_Mouse_Side2"};

    /**
     * Fresh settings built from a template by fillKeyConfigs and extended by createDefaultKey;
     * fillKeyConfigs then copies its contents into dataCache.
     */
    private Map<String, Object> selectedDataCache = new HashMap<>();

    // 控制拖拽的集合
    public SparseArray<ImageView> ivMouseSources = new SparseArray<>();

    /**
     * Bitmaps of the eight special keys, drawn by loadAllAssetsFile and keyed by code;
     * placeDragView sizes views from their widths. They are recycled and removed in
     * onDetachedFromWindow.
     */
    private Map<Integer, Bitmap> keyBitmaps = new HashMap<>();

    public boolean isEdit;

    /**
     * Show-button flag written into saved templates. resetKeyboardState sets 1, and the ShowView
     * dialog stores 0 when its switch is on and 1 when it is off.
     */
    public int isShowKeyBtn = 1;

    /**
     * alpha is the key opacity written into saved templates, replaced by 100 when a template gives
     * less than 10. The chained initializer starts both rightRockerRadius and
     * moveVerticalRadiusSize at baseSize, 100.
     */
    private int alpha = 100, rightRockerRadius, moveVerticalRadiusSize = rightRockerRadius = baseSize;

    // 复制键盘按钮id
    private List<Integer> copiedKeyIds = new ArrayList<>();

    /**
     * Set to 1 by the first layoutKeyViews call.
     */
    private int status = 1;

    /**
     * Second template store, used by initTemplateState to find the last or stored template of the
     * package.
     */
    private TemplateDbManager keyboardManager = new TemplateDbManager();

    public interface OnCompleteListener {
        void onComplete();
    }

    private LinearLayout linearLayout;
    /**
     * currentOpacity starts equal to baseSize (100), which is declared above.
     */
    private int currentOpacity = baseSize;
	private TextView toastTextTop;
	private LinearLayout tra_recommend;
	private LinearLayout tra_my_keys;
	private LinearLayout tra_keys_factory;
	private RelativeLayout topLayout;
	private RelativeLayout stay_layout;
	private RelativeLayout centerLayout;
	private RelativeLayout smallKeys;
	private InterceptLinearLayout keys_layout;
	private ImageView smoothImageView;
	private RelativeLayout recommend_layout2;
	private RelativeLayout rightAction;
	private RelativeLayout rightPanel;
	private ImageCompareView imgCompareView;
	private TextView tv_compare_click;
	private Drawable seletecBg;
	/**
	 * Written into each template by useKeyTemplate as its x scale, after the template has been
	 * applied.
	 */
	private float scaleX;
	/**
	 * Written into each template by useKeyTemplate as its y scale.
	 */
	private float scaleY;
	private InterceptFrameLayout show_all_keys;
	private String userName;
	private KeyboardRecommendKeyTemplateView recommendKeyboardView;
	private RelativeLayout recommendDesc;
	private MyKeyboardKeyTemplateView myKeyboardView;
	private RelativeLayout keyboard;
	private View vipView;
	private RelativeLayout bottomAction;
	private RelativeLayout recommend_layout;
	private View displaySwichOpen;
	private View displaySwichClose;
	private InterceptFrameLayout show_layout;
	/**
	 * Reset to 0 by useKeyTemplate unless the call comes from a recommended-template preview (from
	 * = 1).
	 */
	private int offsetLeft;
	/**
	 * Last offsetTop argument passed to useKeyTemplate.
	 */
	private int offsetTop;
	/**
	 * Cleared when the user confirms clearing all keys.
	 */
	public boolean keysChanged;
	/**
	 * When true, the close button asks through ChangeKeyView whether to save before editing ends;
	 * when false, editing ends at once.
	 */
	public boolean isKeyboardMode;
	// 拖动总布局
	private InterceptFrameLayout drag_layer;
	/**
	 * drag_layer and drag_layout are set in initViews to dragLayerFront and dragLayerBack, so
	 * removals through either pair of names act on the same two containers.
	 */
	private InterceptFrameLayout drag_layout;
	private RelativeLayout keyboard_layout;
	private InterceptRelativeLayout drag_container;
	/**
	 * Toggled by switchDisplayLayout; true means the side panel and key list are shown.
	 */
	public boolean isPanelVisible = true;
	private List<Integer> pts = new ArrayList<Integer>();
	private Map<Integer, KeyMappingData.Position> configMap = new HashMap<Integer, KeyMappingData.Position>();
	/**
	 * Settings map read by hasMultiFunctionKey to look for mode-14 keys; resetKeyboardState clears
	 * it.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	public SparseArray<TextView> keyMap = new SparseArray<TextView>();
	private Map<Integer, Bitmap> bitmaps = new HashMap<>();
	private int seekBarProgress = 100;
	private int defaultSeekBarProgress;
	private int cSeekBarProgress = defaultSeekBarProgress = seekBarProgress;
	private List<GameAreaBean> mData = new ArrayList<GameAreaBean>();
	/**
	 * Copy codes removed from the containers and dragViews by resetKeyboardState before the list
	 * is cleared.
	 */
	private List<Integer> copyKeyCodes = new ArrayList<Integer>();
	/**
	 * Package reported by applyKeyTemplate together with lastTemplateId; reset to "" by
	 * resetKeyboardState.
	 */
	private String lastPackageName = "";
	private String lastGameid = "";
	private Context mContext;
	private com.dortabex.center.ui.inject.KeyboardInjectManager injectContillor;

	public interface OnActionListener {
		void onAction();
	}

    private LinearLayout keyListLayout;
    /**
     * Set by onDown for the eight special keys: false when dataCache has no settings for the
     * pressed key yet, true when it has.
     */
    private boolean downKeyValid;



    private RecyclerView itemList;
    /**
     * Same object as bottomButtonsContainer; onQuickTap hides it while a setting panel is open.
     */
    private InterceptLinearLayout bottomButtonLayout;
    private RelativeLayout keyAttr;
    private Drawable backgroundDrawable;
    /**
     * Mouse options read from the package mapping by applyKeyTemplate and written into the
     * template it builds.
     */
    private MouseOpenBean mouseOpenConfig;
    /**
     * The one DragViewRunnable reused while the same key keeps arriving in action 2; setKeyLight
     * replaces it when a different key reaches that action.
     */
    private DragViewRunnable dragRunnable;

    /**
     * Order matters here: the static name maps are filled first because mapKeyPositions matches
     * template names against keyCodeToName, and initViews runs before initTemplateState because
     * layoutKeyViews needs the library view, the drag containers and the progress bar. The
     * special-key bitmaps are drawn before the template is laid out so placeDragView can size
     * views from them.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public KeyboardTemptateAdapterView(Context context, AttributeSet attrs, int defStyleAttr, String packageName) {
        super(context, attrs, defStyleAttr);
        // Resets the shared popup flag, which another instance may have left false.
        canShowPopup = true;
        dataCache.clear();
        this.packageName = packageName;
        this.appContext = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.injectManager = KeyboardInjectManager.getInstance();
        initKeyNameMaps();
        initScreenSize();
        initViews();
        loadAllAssetsFile();
        initTemplateState();
        initRecommendViews();

        // Shows the first guide when due; both branches also call loadTemplate, which selects the
        // tab stored for this package.
        showFirstEnterGuide();
        // Ends the loading phase, so onUp shows the second guide only after a later onMove sets
        // the flag again.
        isLoading = false;
    }

    /**
     * Convenience constructors chain to the four-argument one with no attributes and default style
     * 0.
     */
    public KeyboardTemptateAdapterView(Context context, String packageName) {
        this(context, null, packageName);
    }

    public KeyboardTemptateAdapterView(Context context, AttributeSet attrs, String packageName) {
        this(context, attrs, 0, packageName);
    }

    /**显示第一次进入的引导*/
    private void showFirstEnterGuide() {
        // Shows a three-page guide the first time the editor opens. The preference is written
        // false before the guide is shown, so it will not appear again even if the guide is never
        // closed.
        boolean isFirstEnter = DefaultPrefs.getInstance().getBoolean("key_is_first_enter_key_adapter_viewg", true);
        if (isFirstEnter) {
            // Dismisses the small floating keyboard and its view so they do not cover the guide.
            FloatWindowManager.getInstance().dismissSmallKeyBoardAndView();
            interceptLayout.setVisibility(View.VISIBLE);
            setOverlayEnabled(false);
            interceptLayout.removeAllViews();
            List<Integer> imags = new ArrayList<>();
            imags.add(R.mipmap.p_one_one1);
            imags.add(R.mipmap.p_one_two1);
            imags.add(R.mipmap.p_one_three1);
            DefaultPrefs.getInstance().putBoolean("key_is_first_enter_key_adapter_viewg", false);
            GuideInjectView guideInjectView = new GuideInjectView(getContext(), imags);
            guideInjectView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
                @Override
                public void onItemClick() {
                    // Closing the guide brings back the bottom bar, main layout and both drag
                    // layers hidden when it opened, then loads the template again.
                    interceptLayout.removeAllViews();
                    interceptLayout.setVisibility(View.GONE);

                    bottomButtonsContainer.setVisibility(View.VISIBLE);
                    dragLayout.setVisibility(View.VISIBLE);
                    dragLayerFront.setVisibility(View.VISIBLE);
                    dragLayerBack.setVisibility(View.VISIBLE);
                    DefaultPrefs.getInstance().putBoolean("key_is_first_enter_key_adapter_viewg", false);
                    loadTemplate();
                }
            });
            interceptLayout.addView(guideInjectView);
            // The main layout and both drag layers stay hidden behind the guide until it is
            // closed.
            hideMainLayout();
            dragLayerFront.setVisibility(View.INVISIBLE);
            dragLayerBack.setVisibility(View.INVISIBLE);

            // The template loads behind the guide, so the editor is already filled when the guide
            // closes.
            loadTemplate();
        } else {
            canShowPopup = true;
            loadTemplate();
        }

    }

    /**
     * 初始化屏幕尺寸（按横屏取长边为宽），并计算相对 1920x1080 的缩放比例
     */
    private void initScreenSize() {
        // AppState caches the long and short screen sides; when both are known they are used
        // directly as width and height.
        if (AppState.screenLongSide != 0 && AppState.screenShortSide != 0) {
            // 使用已缓存的屏幕尺寸
            screenWidth = AppState.screenLongSide;
            screenHeight = AppState.screenShortSide;
        } else {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // getRealMetrics includes the system bars; before API 17 only getMetrics is
                // available.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    display.getRealMetrics(displayMetrics);
                } else {
                    display.getMetrics(displayMetrics);
                }
                // Swaps the sides so width is always the long one; a portrait reading of 1080 x
                // 2400 gives 2400 x 1080.
                if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
                    screenWidth = displayMetrics.heightPixels;
                    screenHeight = displayMetrics.widthPixels;
                } else {
                    screenWidth = displayMetrics.widthPixels;
                    screenHeight = displayMetrics.heightPixels;
                }
            }
        }
        // A 2400 x 1080 screen gives xScale 1.25 and yScale 1.0.
        xScale = screenWidth / 1920f;
        yScale = screenHeight / 1080f;
        // Without any known size both scales would be 0, which would collapse every scaled
        // position; both fall back to 1 instead.
        if (xScale == 0) {
            yScale = 1;
            xScale = 1;
        }
    }

    /**
     * The view always measures to the full landscape screen, whatever size the parent offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(screenWidth, screenHeight);
    }

    /**
     * Finds every view of the inflated layout, wires click handlers and creates the child views
     * for My templates, the library, the compare view, the recommend area and the fps panel.
     * Several views are kept under two field names that point to the same object.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initViews() {
        // The account name is stored encoded; an empty decoded value means no login and picks the
        // no_login badge below.
        accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // Inflates the layout straight into this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.keyboard_temptate_adapter_view, this);
        LayoutInflater.from(getContext());
        webView = (WebView) findViewById(R.id.tip_webView);
        bottomButtonsContainer = findTypedView(R.id.bottom_button_layout);
        bottomButtonLayout = bottomButtonsContainer;

        findViewWithClick(R.id.btn_close, this);
        editorLayout = findTypedView(R.id.handle_layout);

        cancelLayout = (RelativeLayout) findViewById(R.id.dialog_view);
        cancelActionImage = (ImageView) findViewWithClick(R.id.action_cancle, this);
        webLayout = (RelativeLayout) findViewById(R.id.web_layout);
        loadingBar = (ProgressBar) findViewById(R.id.tip_progress);
        initWebView();
        recommendImage = (ImageView) findViewById(R.id.recommend_img);
        deletedImage = findTypedView(R.id.iv_deleted);
        gameAreaContainer = (RelativeLayout) findViewById(R.id.game_area_layout);
        okButton = findTypedView(R.id.action_ok);
        cancelButton = findTypedView(R.id.action_no);
        hintImage = (ImageView) findViewById(R.id.toast_delect_tip);
        hintText = (TextView) findViewById(R.id.toast_top);
        toastText = (TextView) findViewById(R.id.toast_top2);
        interceptLayout = (InterceptFrameLayout) findViewById(R.id.frame);
        keysRootView = (RelativeLayout) findViewById(R.id.keys_rootview);
        keysRootView.setOnClickListener(this);
        smoothImage = (ImageView) findViewWithClick(R.id.smoothImageView, this);
        clearButton = (TextView) findViewById(R.id.clear1);

        describesTextView = (TextView) findViewById(R.id.describes_tv_key);
        String keyTip = getResources().getString(R.string.key_tip);
        describesTextView.setText(Html.fromHtml(keyTip));
        clearButton.setOnClickListener(this);
        keyTipsImage = (ImageView) findViewById(R.id.key_tips);
        loginTipImage = (ImageView) findViewById(R.id.login_tips);
        loginLayout = (RelativeLayout) findViewById(R.id.rl_login);
        clickSyncLayout = findTypedView(R.id.click_synch);
        loginLayout.setOnClickListener(this);
        clickSyncLayout.setOnClickListener(this);
        syncImage = findTypedView(R.id.synch_img);
        if (TextUtils.isEmpty(accountName)) {
            loginTipImage.setBackgroundResource(R.mipmap.no_login);
        } else {
            loginTipImage.setBackgroundResource(R.mipmap.login);
            loginTipImage.setVisibility(View.GONE);
        }
        // In debug mode the login entry is hidden.
        if (AppState.isDebugMode) {
            loginLayout.setVisibility(View.GONE);
        }
        keyTipsImage.setOnClickListener(this);
        describeLayout = (RelativeLayout) findViewById(R.id.describes_layout_key);
        dragLayerBack = findTypedView(R.id.drag_view_container2);

        dragLayerFront = findTypedView(R.id.drag_view_container);
        drag_layer = dragLayerFront;
        drag_layout = dragLayerBack;
        dragViewContainer4 = findTypedView(R.id.drag_view_container4);
        dragViewContainer6 = findTypedView(R.id.drag_view_container6);
        keyCopyPopContainer = findTypedView(R.id.key_copy_pop_container);
        keyboardOverlay = findTypedView(R.id.view_container);
        //进度条
        loadingProgress = findTypedView(R.id.progress);
        progressBar = loadingProgress;

        keyboardPanel = (RelativeLayout) findViewWithClick(R.id.rl_sb_container, this);
        stayVisionButton = (RelativeLayout) findViewWithClick(R.id.rl_stay_vision, this);
        stay_layout = stayVisionButton;
        dragLayout = findTypedView(R.id.llRoot);

        expandedViewContainer = (ImageView) findViewWithClick(R.id.expanded_view_container, this);

        toastContentView = findTypedView(R.id.toast_content);
        tipTitle = findTypedView(R.id.tip);
        contentLayout = findTypedView(R.id.rl_my_keys_container);
        myListView = findTypedView(R.id.list_item);

        mouseLeft = loadDrawable(R.drawable.btn_selector);
        mouseRocker = loadDrawable(R.drawable.bt_btn_selector_two);
        mouseRight = loadDrawable(R.drawable.bt_btn_selector_three);
        keysFactoryTab = (LinearLayout) findViewWithClick(R.id.tab_keys_factory, this);
        myKeysTab = (LinearLayout) findViewWithClick(R.id.tab_my_keys, this);
        recommendTab = (LinearLayout) findViewWithClick(R.id.tab_recommend, this);
        tra_recommend = recommendTab;
        tra_my_keys = myKeysTab;
        tra_keys_factory = keysFactoryTab;

        findViewWithClick(R.id.save2, this);
        // Each of these creates a child view once; initLibraryView adds the library to
        // keyboardOverlay, which was found above.
        initMyTemplateView();
        initLibraryView();
        initCompareView();
        bigKeyLayout = (RelativeLayout) findViewById(R.id.quasi_heart_click);
        bigKeyLayout.setOnClickListener(this);
        displaySwitchOpenView = findViewWithClick(R.id.display_swich_open, this);
        displaySwitchCloseView = findViewWithClick(R.id.display_swich_close, this);
        findViewWithClick(R.id.key_show_layout, this);
        recommendContainer = (RelativeLayout) findViewById(R.id.tab_container);
        recommendDescContainer = findTypedView(R.id.recommendKey_template_desc_container);
        recommendDesc = recommendDescContainer;
        // The create-template entry opens the library panel in create mode on an editor that has
        // been reset to the special keys only.
        findViewById(R.id.creat_key_tem_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLibraryPanel();
                libraryView.setCreatKeyTem(true);
                resetKeyboardState();
                hideMainLayout();
            }
        });
        ImageView courseImageView = findTypedView(R.id.course_imageview);
        courseImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceResetUtils.resetAll();
            }
        });

        bottomLayout = findTypedView(R.id.intelligent_fps_setting);
        bottomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomFpsSetting();
            }
        });
        auxiliaryLayout = findTypedView(R.id.auxiliary_layout);
        mappingAuxiliaryView = findTypedView(R.id.mapping_auxiliary_layout);
        vipView = mappingAuxiliaryView;
        libraryContainer = findTypedView(R.id.mapping_auxiliary_ex_layout);

        // mappingAuxiliaryView and libraryContainer replace each other: tapping one hides it and
        // shows the other.
        mappingAuxiliaryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyTemplate();
            }
        });
        libraryContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLibrary();
            }
        });
        updateVipViewVisibility();
        stayVisionView = findTypedView(R.id.stay_vision_layout);
        // The stay-vision entry opens its setting view and switches the pair above back to the
        // mapping view.
        stayVisionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStayVision();
                showLibrary();
            }
        });
        // The stay-vision button is shown only when InjectGameManager reports the feature enabled.
        updateSwitchVisibility(true);
        syncLoadingView = findTypedView(R.id.sync_custom_key_loading_container);

        customFpsContainer = findTypedView(R.id.custom_fps_container);
        initCustomFpsView();
    }

    /**
     * Creates the library panel once and wires its callbacks. Saving goes through the rename
     * dialog to applyKeyTemplate, clearing asks to clear all keys, cancelling can restore
     * currentKeyTemplate, and onKeyBound registers each library icon and label so drag views can
     * be parked over them.
     */
    private void initLibraryView() {
        if (libraryView == null) {
            libraryView = new KeyboardLibraryView(getContext(), new KeyboardLibraryView.Listener() {
                @Override
                public void onSave(boolean isDefaultTemplate) {
                    // A new default template is offered a fixed default name; otherwise the name
                    // of the template selected in My templates is prefilled.
                    String defaultName = isDefaultTemplate ? "默认模板" : myTemplateView.getSelectTemplateName();
                    RenameWindowManager.getInstance(getContext()).show(defaultName, new RenameWindowManager.OnRenameListener() {
                        @Override
                        public void onConfirm(String name) {
                            // An empty name keeps the rename dialog open and shows a tip.
                            if (TextUtils.isEmpty(name)) {
                                showTipMessage(StringHelper.getStringRes(R.string.empty_title));
                                return;
                            }
                            applyKeyTemplate(name);
                            RenameWindowManager.getInstance(getContext()).dismiss();
                            // Editing ends after saving only in the default-template case.
                            if (isDefaultTemplate) {
                                cancleEdit();
                            }
                        }
                    });
                }

                @Override
                public void onClear() {
                    clearTemplate();
                }

                @Override
                public void onCancel(boolean restoreOriginal) {
                    // restoreOriginal applies the template that was active before editing with
                    // inject true, so the injected mapping matches the editor again.
                    if (restoreOriginal) {
                        useKeyTemplate(currentKeyTemplate, false, true, 0);
                        selectMyKeysTab();
                    }
                    hideLibraryPanel(false);
                    showMainLayout();
                }

                @Override
                public void onSaveTemplate(String name) {
                    // Saves under the given name as an edit of the existing template, then ends
                    // editing.
                    applyKeyTemplate(name, true);
                    cancleEdit();
                }

                @Override
                public void onKeyBound(int keyCode, ImageView imageView, TextView textView) {
                    LogUtils2.logInfo("savePresupposeViews-log", "keycode ： " + keyCode);
                    keyImageViews.put(keyCode, imageView);
                    keyTextViews.put(keyCode, textView);
                }

                @Override
                public boolean onTouchEvent(View firstKey, MotionEvent event) {
                    // Touches on library icons go to this view's onTouch, which forwards them to
                    // the drag view for the icon's key.
                    return onTouch(firstKey, event);
                }

                @Override
                public void onInjectDescClick() {
                    setWebViewVisible(true, "http://guide.example/app/app.html#/guide");
                }
            });
            keyboardOverlay.addView(libraryView);
            keyboardLibraryView = libraryView;
        }
    }

    /**
     * Marks the library as the current panel (viewState 2) so onUp reopens it after a drag.
     */
    private void showLibraryPanel() {
        InterceptFrameLayout keyboardOverlay = this.keyboardOverlay;
        if (keyboardOverlay != null) {
            viewState = 2;
            keyboardOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With forceReset false the library leaves create-template mode; with true it keeps it. onMove
     * passes true so a drag started while creating a template stays in that mode.
     */
    private void hideLibraryPanel(boolean forceReset) {
        if (keyboardOverlay != null) {
            KeyboardLibraryView libraryView = this.libraryView;
            if (libraryView != null && !forceReset) {
                libraryView.setCreatKeyTem(false);
            }
            keyboardOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Clears any open dialog, hides the main layout and the visible keys, and opens the fps panel;
     * its close callback shows the keys again.
     */
    private void openCustomFpsSetting() {
        interceptLayout.removeAllViews();
        hideMainLayout();
        // Hides every visible drag view and remembers them in cachedViews so showKeysPanel brings
        // back exactly those.
        setDragViewsVisible(false);
        showCustomFpsPanel();
    }

    /**
     * Restores the main layout only from INVISIBLE, the state hideMainLayout leaves, and marks it
     * as the current panel.
     */
    private void showMainLayout() {
        if (dragLayout.getVisibility() == View.INVISIBLE) {
            viewState = 1;
            dragLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the main layout but keeps its space, and removes the bottom buttons.
     */
    private void hideMainLayout() {
        dragLayout.setVisibility(View.INVISIBLE);
        bottomButtonsContainer.setVisibility(View.GONE);
    }

    /**
     * Creates the fps panel once; closing it shows the keys hidden by openCustomFpsSetting and
     * hides the container.
     */
    private void initCustomFpsView() {
        if (customFpsView == null) {
            KeyboardCustomFpsView.CallbackHolder holder = new KeyboardCustomFpsView.CallbackHolder();
            holder.setCallback(new FpsCallback() {
                @Override
                public void onClose() {
                    // The keys hidden for the panel come back before it closes.
                    showKeysPanel();
                    hideCustomFpsPanel();
                }
            });
            customFpsView = new KeyboardCustomFpsView(getContext(), holder);
            customFpsContainer.addView(customFpsView);
        }
    }

    /**
     * Shows the fps container and switches the panel to its intelligence settings.
     */
    private void showCustomFpsPanel() {
        InterceptFrameLayout customFpsContainer = this.customFpsContainer;
        if (customFpsContainer != null) {
            customFpsContainer.setVisibility(View.VISIBLE);
            KeyboardCustomFpsView customFpsView = this.customFpsView;
            if (customFpsView != null) {
                customFpsView.showIntelligenceSettings();
            }
        }
    }

    private void hideCustomFpsPanel() {
        InterceptFrameLayout customFpsContainer = this.customFpsContainer;
        if (customFpsContainer != null) {
            customFpsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the account from CommonConfig, not from DefaultPrefs as initViews does, and treats any
     * non-empty decoded name as logged in.
     */
    private boolean hasLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.decode(CommonConfig.getInstance().getString("key_account_name", "")));
    }

    /**
     * Opens the quasi-heart setting view; when its setting changes, the container is hidden, the
     * keys hidden before opening come back, and the view is removed.
     */
    private void showQuasiHeartSetting() {
        QuasiHeartSettingView settingView = new QuasiHeartSettingView(getContext());
        settingView.setQuasiHeartSettingListener(new QuasiHeartSettingView.SettingListener() {
            @Override
            public void onSettingChanged() {
                quasiHeartContainer.setVisibility(View.GONE);
                showKeysPanel();
                quasiHeartContainer.removeAllViews();
            }
        });
        quasiHeartContainer.addView(settingView);
        quasiHeartContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only on API 21 and above are the compare link and the image compare view created. Cancelling
     * the comparison removes it and toggles the panels back; hideLoading applies the template
     * named currentTemplateName from the package mapping, or the first template when none matches,
     * with inject true.
     */
    private void initCompareView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            compareClickView = (TextView) findViewById(com.dortabex.center.R.id.tv_compare_click);
            compareClickView.setOnClickListener(this);

            imageCompareView = new ImageCompareView(getContext(), new ImageCompareView.CompareListener() {
                @Override
                public void onCancel() {
                    interceptLayout.removeView(imageCompareView);
                    interceptLayout.setVisibility(View.GONE);
                    switchDisplayLayout();
                }

                @Override
                public void showLoading() {
                    KeyboardTemptateAdapterView.this.setVisibility(View.VISIBLE);
                }

                @Override
                public void hideLoading() {
                    KeyMappingData mappingData = KeyboardInjectManager.mappingByPackage.get(packageName);
                    if (mappingData == null) {
                        return;
                    }
                    List<KeyMappingData.JoystickTemplate> joystickTemplates = mappingData.getJoystickTemplateList();
                    if (joystickTemplates == null || joystickTemplates.size() <= 0) {
                        return;
                    }

                    KeyMappingData.KeyTemplate template = null;
                    for (KeyMappingData.JoystickTemplate joystickTemplate : joystickTemplates) {
                        // Matching is by template name.
                        if (joystickTemplate.getTemplateName().equals(currentTemplateName)) {
                            template = joystickTemplate.getKeyTemplate();
                            break;
                        }
                    }

                    if (template == null) {
                        template = joystickTemplates.get(0).getKeyTemplate();
                    }

                    useKeyTemplate(template, false, true, 0);
                }
            });
        }
    }

    /**
     * Sets up the guide WebView with zoom and JavaScript, the close bridge, and a client that
     * shows the progress bar while a page loads.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        // Page scripts call JsOperation.closeWebView to close the guide.
        webView.addJavascriptInterface(new WebViewBridge(), "JsOperation");

        webView.setWebChromeClient(new WebChromeClient());
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets a secure page load some insecure content instead of
                // blocking it all.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable ignored) {
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return false;
            }
        });
    }

    /**
     * Both inits are guarded by null checks, so the repeated calls from downloadTemplate do
     * nothing after the first.
     */
    private void initRecommendViews() {
        initRecommendDescView();
        initRecommendTemplateView();
    }

    /**
     * Creates the recommended-template list once and puts it in the recommend container. Picking a
     * template previews it in the editor, selects the recommend tab, shows the compare link and
     * fills the description panel.
     */
    private void initRecommendTemplateView() {
        if (recommendTemplateView == null) {
            KeyboardRecommendKeyTemplateBaseView.RecommendConfig config = new KeyboardRecommendKeyTemplateBaseView.RecommendConfig();
            config.setSource(new RecommendSource() {

                @Override
                public void onRefresh() {
                    selectRecommendTab();
                }

                @Override
                public void onTemplateSelected(KeyMappingData mappingData, KeyMappingData.JoystickTemplate joystickTemplate) {
                    // The picked template's id and name are kept for the compare view and for
                    // reporting in applyKeyTemplate.
                    lastTemplateId = joystickTemplate.getTemplateId();
                    lastTemplateName = joystickTemplate.getTemplateName();
                    keysEnabled = false;
                    currentJoystickTemplate = joystickTemplate;
                    // Mode flag 1 makes a later applyKeyTemplate reapply the saved layout and
                    // reselect the recommend tab.
                    dragOffsetX = 1;
                    // Previews without injecting; from = 1 keeps offsetLeft and skips saving it as
                    // the last template. The mapping's show-button value goes into the offsetTop
                    // slot, and applyMode true turns it into isShowKeyBtn.
                    useKeyTemplate(joystickTemplate.getKeyTemplate(), true, false, mappingData.getIsShowKeyBtn(), 1);
                    selectRecommendTab();
                    currentTemplateName = joystickTemplate.getTemplateName();
                    showCompareClick();
                    updateDescView(joystickTemplate);
                }
            });
            config.setKey(packageName);
            recommendTemplateView = new KeyboardRecommendKeyTemplateView(getContext(), config);
            recommendContainer.removeAllViews();
            recommendContainer.addView(recommendTemplateView);
        }
    }

    /**
     * Creates the description panel once. Its compare action closes the panel and opens the image
     * comparison, its use action copies the template to the user's list or applies it locally, and
     * close hides it.
     */
    private void initRecommendDescView() {
        if (recommendDescView == null) {
            LogUtils2.logDebug("KeyAdapterViewXXXX10", "1");
            KeyboardRecommendKeyTemplateBaseView.RecommendConfig config = new KeyboardRecommendKeyTemplateBaseView.RecommendConfig();
            config.setProvider(new RecommendProvider() {

                @Override
                public void onCompare() {
                    hideRecommendDesc();
                    showCompareView();
                }

                @Override
                public void onUseTemplate(String templateName) {
                    // A logged-in user gets the recommended template added to My templates; a name
                    // already in use opens the rename dialog first. A guest only gets the template
                    // applied to the editor.
                    if (hasLoggedIn()) {
                        if (TextUtils.isEmpty(templateName)) {
                            showTipMessage(StringHelper.getStringRes(com.dortabex.center.R.string.empty_title));
                        } else if (myTemplateView != null && myTemplateView.hasTemplateName(templateName)) {
                            // A template with this name already exists: ask for a new name first
                            RenameWindowManager.getInstance(getContext()).show(templateName, true, new RenameWindowManager.OnRenameListener() {
                                @Override
                                public void onConfirm(String s) {
                                    LogUtils2.logDebug("XXXXXXXXXXXXXXX1111", s + "   1");
                                    if (TextUtils.isEmpty(s)) {
                                        showTipMessage(StringHelper.getStringRes(com.dortabex.center.R.string.empty_title));
                                    } else {
                                        LogUtils2.logDebug("XXXXXXXXXXXXXXX1111", s + "  2");
                                        RenameWindowManager.getInstance(getContext()).dismiss();
                                        hideRecommendDesc();
                                        // The new name comes first and the recommended name
                                        // second, so the template is found by its old name and
                                        // saved under the new one.
                                        applyTemplateByName(s, templateName);
                                        selectMyKeysTab();
                                    }
                                }
                            });
                        } else {
                            hideRecommendDesc();
                            selectTemplateByName(templateName);
                            selectMyKeysTab();
                        }
                    } else {
                        hideRecommendDesc();
                        KeyMappingData mappingData = getRecommendMapping();
                        // Sets the mapping's scale to yScale before a template is taken from it.
                        mappingData.setScale(yScale);
                        if (!TextUtils.isEmpty(templateName)) {
                            KeyMappingData.JoystickTemplate template = findJoystickTemplate(mappingData, templateName);
                            // A guest's template is applied without injecting; with from 0 it is
                            // still saved as the last template.
                            useKeyTemplate(template.getKeyTemplate(), false, false, 0);
                            selectMyKeysTab();
                        }
                    }
                }

                @Override
                public void onClose() {
                    hideRecommendDesc();
                }
            });
            recommendDescView = new KeyboardRecommendKeyTemplateDescView(getContext(), config);
            recommendDescContainer.addView(recommendDescView);
        }
    }

    /**
     * Both branches fill the description text and name; when the panel is hidden it is also shown.
     */
    private void updateDescView(KeyMappingData.JoystickTemplate joystickTemplate) {
        LogUtils2.logDebug("KeyAdapterViewXXXX10", "2");
        if (recommendDescContainer == null || recommendDescView == null) {
            return;
        }

        LogUtils2.logDebug("KeyAdapterViewXXXX10", "3");
        if (recommendDescContainer.getVisibility() == View.VISIBLE) {
            LogUtils2.logDebug("KeyAdapterViewXXXX10", "4");
            recommendDescView.setDescText(joystickTemplate.getDescription());
            recommendDescView.setKeyTemplateName(joystickTemplate.getTemplateName());
        } else {
            LogUtils2.logDebug("KeyAdapterViewXXXX10", "5");
            recommendDescView.setDescText(joystickTemplate.getDescription());
            recommendDescView.setKeyTemplateName(joystickTemplate.getTemplateName());
            recommendDescContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideRecommendDesc() {
        recommendDescContainer.setVisibility(View.GONE);
    }

    /**
     * Removing the compare view before adding it avoids adding a view that already has a parent,
     * which addView rejects with an exception.
     */
    private void showCompareView() {
        switchDisplayLayout();
        interceptLayout.removeView(imageCompareView);
        interceptLayout.addView(imageCompareView);
        imageCompareView.setTemplateId(lastTemplateId);
        interceptLayout.setVisibility(View.VISIBLE);
    }

    public void selectTemplateByName(String name) {
        applyTemplateByName(name, null);
    }

    /**
     * When editedName is set, the template is looked up by editedName and renamed to name;
     * otherwise name is used for both. A name with no match yields an empty template whose key
     * template is null, and applyJoystickTemplate then returns without doing anything.
     */
    public void applyTemplateByName(String name, String editedName) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        keysEnabled = true;
        KeyMappingData mappingData = getRecommendMapping();
        mappingData.setScale(yScale);

        KeyMappingData.JoystickTemplate joystickTemplate;
        if (!TextUtils.isEmpty(editedName)) {
            joystickTemplate = findJoystickTemplate(mappingData, editedName);
            joystickTemplate.setTemplateName(name);
        } else {
            joystickTemplate = findJoystickTemplate(mappingData, name);
        }

        if (joystickTemplate != null) {
            applyJoystickTemplate(joystickTemplate, joystickTemplate.getKeyTemplate(), false);
        }
    }

    /**
     * The cached mapping of this package, or null when none has been loaded.
     */
    private KeyMappingData getRecommendMapping() {
        return KeyboardInjectManager.mappingByPackage.get(packageName);
    }

    /**
     * Sends keyTemplate to the device, stores it as the last template, then uploads a one-template
     * mapping: editUserKey when edit is true, addUserKey otherwise. On success the server's md5,
     * id, times and optional model and handle names are copied into joystickTemplate, which is
     * saved locally and added to or refreshed in My templates.
     */
    private void applyJoystickTemplate(final KeyMappingData.JoystickTemplate joystickTemplate, KeyMappingData.KeyTemplate keyTemplate, final boolean edit) {
        if (keyTemplate == null) {
            LogUtils2.logDebug("XXXXXXXXXXXXXXX", "找不到模板");
            return;
        }

        joystickTemplate.setKeyTemplate(keyTemplate);
        // In direction mode unsupported keys are removed before sending; joystickTemplate already
        // holds the unfiltered template, which is the one uploaded below.
        if (BluetoothDeviceUtils.isDirectionMode()) {
            keyTemplate = StringHelper.stripUnsupportedKeys(keyTemplate);
        }

        injectManager.sendTemplate(keyTemplate);
        // The same 3000 is passed when initTemplateState reads the last template back.
        dataManager.saveLastTemplate(packageName, keyTemplate, 3000);

        ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>> callback = new ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>>() {
            @Override
            public void onSuccess(BaseDataResult<CloudKeyNewMd5Bean> result, boolean cache) {
                CloudKeyNewMd5Bean md5Bean = result.getData();
                if (md5Bean != null) {
                    joystickTemplate.setModifyTime(md5Bean.getModifyTime());
                    joystickTemplate.setTemplateMd5(md5Bean.getNewMd5());
                    joystickTemplate.setTemplateId(md5Bean.getTemplateId());
                    joystickTemplate.setCreateTime(md5Bean.getCreateTime());
                    if (!TextUtils.isEmpty(md5Bean.getModelName())) {
                        joystickTemplate.setModelName(md5Bean.getModelName());
                    }

                    if (!TextUtils.isEmpty(md5Bean.getHandleName())) {
                        joystickTemplate.setHandleName(md5Bean.getHandleName());
                    }

                    // The selected-template record is keyed by the package name with the
                    // input-mode suffix and stores the new md5.
                    KeySelectedTemplate.getInstance().saveTemplateName(
                            InputModeUtils.withModeSuffix(packageName), md5Bean.getNewMd5());
                }

                dataManager.saveTemplate(packageName, joystickTemplate);

                if (myTemplateView != null) {
                    // A new template is added to the list by name; an edited one already has its
                    // entry, and both cases reload the list.
                    if (!edit) {
                        myTemplateView.addTemplate(joystickTemplate.getTemplateName());
                    }
                    myTemplateView.setSelectKeyBean(null);
                    myTemplateView.reloadTemplates();
                }
            }

            @Override
            public void onFailed(BaseDataResult<CloudKeyNewMd5Bean> result) {
                ToastUtils.showReplacingToast(result.getMsg());
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                ToastUtils.showReplacingToast("键位同步错误");
            }
        };

        KeyMappingData mappingData = getMappingData();
        List<KeyMappingData.JoystickTemplate> templateList = new ArrayList<>();
        templateList.add(joystickTemplate);
        // Only this one template is uploaded, wrapped in the package's mapping data.
        mappingData.setJoystickTemplateList(templateList);

        if (edit) {
            ApiClient.getInstance().editUserKey(joystickTemplate.getTemplateId(),
                    joystickTemplate.getTemplateMd5(), new Gson().toJson(mappingData), callback);
        } else {
            ApiClient.getInstance().addUserKey("2", DeviceInfo2.getModel(),
                    AppState.userIdText, new Gson().toJson(mappingData), callback);
        }
    }

    /**
     * Builds an empty mapping for this package with its game id and app label; when the package
     * cannot be found the game name is empty.
     */
    private KeyMappingData getMappingData() {
        String gameId = PackageIdCache.getInstance().getGameIdByPackage(packageName);
        KeyMappingData mappingData = new KeyMappingData();
        mappingData.setPackName(packageName);
        mappingData.setGameId(gameId);

        ApplicationInfo appInfo = null;
        try {
            appInfo = getContext().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
        }

        mappingData.setGameName(appInfo != null ? getContext().getPackageManager().getApplicationLabel(appInfo).toString() : "");
        mappingData.setJoystickTemplateList(new ArrayList<>());
        return mappingData;
    }

    /**
     * Copies name, description and key template of the first template named name into a new
     * object, so the caller can rename it without renaming the cached one; the key template itself
     * is shared. With no match the result has only empty fields.
     */
    private KeyMappingData.JoystickTemplate findJoystickTemplate(KeyMappingData mappingData, String name) {
        KeyMappingData.JoystickTemplate joystickTemplate = new KeyMappingData.JoystickTemplate();
        for (KeyMappingData.JoystickTemplate template : mappingData.getJoystickTemplateList()) {
            if (name.equals(template.getTemplateName())) {
                joystickTemplate.setTemplateName(template.getTemplateName());
                joystickTemplate.setDescription(template.getDescription());
                joystickTemplate.setKeyTemplate(template.getKeyTemplate());
                break;
            }
        }
        return joystickTemplate;
    }

    /**
     * Shows the extended library entry and hides the mapping entry.
     */
    private void showMyTemplate() {
        libraryContainer.setVisibility(View.VISIBLE);
        mappingAuxiliaryView.setVisibility(View.GONE);
    }

    /**
     * Shows the mapping entry and hides the extended library entry.
     */
    private void showLibrary() {
        libraryContainer.setVisibility(View.GONE);
        mappingAuxiliaryView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the stay-vision view over the editor with interception on and the panels toggled; its
     * result closes it, turns interception off and toggles the panels back.
     */
    private void showStayVision() {
        setOverlayEnabled(true);
        interceptLayout.setVisibility(View.VISIBLE);
        interceptLayout.removeAllViews();
        switchDisplayLayout();

        StayVisionView stayVisionView = new StayVisionView(getContext());
        stayVisionView.setCallBack(new StayVisionView.StayVisionCallback() {
            @Override
            public void onResult(boolean callback) {
                interceptLayout.removeAllViews();
                interceptLayout.setVisibility(View.GONE);
                setOverlayEnabled(false);
                switchDisplayLayout();
            }
        });
        interceptLayout.addView(stayVisionView);
    }

    private void initMyTemplateView() {
        createMyTemplateView();
    }

    /**
     * Creates the My templates list once and wires its actions: select applies a template with
     * inject true, delete asks for confirmation, edit opens the library panel with the template's
     * name, apply saves the screen under that name, rename changes a name, and a login requirement
     * shows the login tip.
     */
    private void createMyTemplateView() {
        if (myTemplateView == null) {
            MyKeyboardKeyTemplateView.ViewParams viewParams = new MyKeyboardKeyTemplateView.ViewParams();
            viewParams.setLabel(packageName);
            viewParams.setListener(new TemplateActionListener() {

                @Override
                public void onTemplateSelected(KeyMappingData.JoystickTemplate joystickTemplate) {
                    keysEnabled = true;
                    // The stored template is rescaled before it is applied.
                    KeyboardInjectManager.getInstance().rescaleTemplate(joystickTemplate.getKeyTemplate());
                    useKeyTemplate(joystickTemplate.getKeyTemplate(), false, true, 0);
                    selectMyKeysTab();
                }

                @Override
                public void onTemplateDelete(CloudKeyBean bean) {
                    confirmDeleteTemplate(bean);
                }

                @Override
                public void onTemplateEdit(CloudKeyBean bean) {
                    String name = "";
                    if (bean != null) {
                        name = bean.getTemplateName();
                    }
                    if (libraryView != null) {
                        libraryView.setTemplateName(name);
                    }
                    showLibraryPanel();
                    hideMainLayout();
                }

                @Override
                public void onTemplateApply(KeyMappingData.JoystickTemplate joystickTemplate) {
                    // Mode flag 2 makes applyKeyTemplate reapply the saved layout and then reset
                    // the flag to 0.
                    dragOffsetX = 2;
                    KeyboardTemptateAdapterView.this.joystickTemplate = joystickTemplate;
                    // Saves the current screen as an edit of the chosen template; a null template
                    // saves without a name, so nothing is uploaded.
                    applyKeyTemplate(joystickTemplate != null ? joystickTemplate.getTemplateName() : "", true);
                    cancleEdit();
                }

                @Override
                public void onTemplateRename(CloudKeyBean bean) {
                    RenameWindowManager.getInstance(getContext()).show(
                            bean.getTemplateName(), true,
                            new RenameWindowManager.OnRenameListener() {
                                @Override
                                public void onConfirm(String name) {
                                    if (TextUtils.isEmpty(name)) {
                                        showTipMessage(StringHelper.getStringRes(com.dortabex.center.R.string.empty_title));
                                    } else {
                                        // Renaming to the same name only closes the dialog.
                                        if (!name.equals(bean.getTemplateName())) {
                                            myTemplateView.renameTemplate(bean, name);
                                        }
                                        RenameWindowManager.getInstance(getContext()).dismiss();
                                    }
                                }
                            });
                }

                @Override
                public void onLoginRequired() {
                    showLoginTip();
                }
            });
            myTemplateView = new MyKeyboardKeyTemplateView(getContext(), viewParams);
        }
    }

    /**
     * Shows a centered confirmation for deleting a template; a null bean does nothing. On confirm
     * the template is removed on the server by id and md5, and only when the reply code is "1" is
     * it also removed from the local store and the list.
     */
    private void confirmDeleteTemplate(final CloudKeyBean bean) {
        if (bean == null) {
            return;
        }
        setOverlayEnabled(true);
        interceptLayout.setVisibility(View.VISIBLE);

        handleDeleteView = new HandleDelectView(appContext);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        handleDeleteView.setLayoutParams(lp);
        handleDeleteView.setYesOnclickListener(new HandleDelectView.DeleteListener() {
            @Override
            public void onConfirm() {
                setOverlayEnabled(false);
                if (handleDeleteView != null) {
                    interceptLayout.removeView(handleDeleteView);
                }
                interceptLayout.setVisibility(View.GONE);

                List<CloudKeyDelBean> delList = new ArrayList<>();
                CloudKeyDelBean delBean = new CloudKeyDelBean();
                delBean.setTemplateId(bean.getTemplateId());
                delBean.setTemplateMd5(bean.getTemplateMd5());
                delList.add(delBean);

                ApiClient.getInstance().removeUserKey(new Gson().toJson(delList),
                        new ResponseCallback<BaseRowResult>() {
                            @Override
                            public void onSuccess(BaseRowResult result, boolean cache) {
                                if ("1".equals(result.getCode())) {
                                    dataManager.deleteTemplate(bean.getPackName(), bean.getTemplateMd5());
                                    if (myTemplateView != null) {
                                        myTemplateView.removeTemplate(bean);
                                        myTemplateView.refreshAdapter();
                                    }
                                    showTipMessage(StringHelper.getStringRes(com.dortabex.center.R.string.key_name_delete_ok));
                                }
                            }

                            @Override
                            public void onResponse(String response, int code) {
                                super.onResponse(response, code);
                                StringUtils.decode(response);
                            }

                            @Override
                            public void onFailed(BaseRowResult result) {
                            }
                        });
            }

            @Override
            public void onCancel() {
                setOverlayEnabled(false);
                if (handleDeleteView != null) {
                    interceptLayout.removeView(handleDeleteView);
                }
                interceptLayout.setVisibility(View.GONE);
            }
        });
        interceptLayout.addView(handleDeleteView);
    }

    /**
     * Restores the tab stored for this package by selectRecommendTab, selectFactoryTab or
     * selectMyKeysTab, each of which stores its own value again.
     */
    public void loadTemplate() {

        // The saved choice selects which template source is loaded: -1 (never saved), 0, 1 or 2.
        // With -1, the factory tab is used when this package has no mapping, otherwise recommend.
        // Any other value loads nothing.
        int flag = DefaultPrefs.getInstance().getInt(packageName + "tables", -1);
        if (flag == -1) {
            // The mapping table is checked for null before its lookup.
            if (KeyboardInjectManager.mappingByPackage == null || KeyboardInjectManager.mappingByPackage.get(packageName) == null) {
                selectFactoryTab();
            } else {
                selectRecommendTab();
            }
        } else if (flag == 0) {
            selectRecommendTab();
        } else if (flag == 1) {
            selectFactoryTab();
        } else if (flag == 2) {
            selectMyKeysTab();
        }
    }

    /**
     * 移除后添加的布局
     */
    private void removeAddView() {
        // Each of the three overlays is removed only if it has been created.
        if (mRenameView != null)
            rename_view_layout.removeView(mRenameView);
        if (mDeletView != null)
            rename_view_layout.removeView(mDeletView);
        if (loginTip != null)
            rename_view_layout.removeView(loginTip);
    }

    /**
     * 加载所有的资源
     */
    private void loadAllAssetsFile() {
        // Draws each special-key icon into keyBitmaps under its code; these bitmaps give
        // placeDragView the size of each special key view.
        drawableToBitmap(loadDrawable(R.mipmap.mouse_move_big), 9005);
        drawableToBitmap(loadDrawable(R.mipmap.mouse_left_big), 9006);
        drawableToBitmap(loadDrawable(R.mipmap.mouse_right_big), 9007);
        drawableToBitmap(loadDrawable(R.mipmap.keyboard_dir_big), 9010);
        drawableToBitmap(loadDrawable(R.mipmap.mouse_rocker_big), 9008);
        drawableToBitmap(loadDrawable(R.mipmap.key_temp), 9009);
        drawableToBitmap(loadDrawable(R.mipmap.ups_big), 9018);
        drawableToBitmap(loadDrawable(R.mipmap.downs_big), 9019);
    }

    // 加载图片
    private Drawable loadDrawable(@DrawableRes int drawableResId) {
        return getContext().getResources().getDrawable(drawableResId);
    }

    /**
     * 创建默认的键位
     *
     * @param key 键名
     */
    private void createDefaultKey(String key) {
        // Creates default settings only for a key that has none yet, so a second drag keeps an
        // existing configuration. Defaults: the direction pad gets radius 230, move speed 90 and
        // W, S, A, D; mouse move gets radius 200, mode 1 and sensitivity 10; the rocker gets
        // radius 250 and speed 50; any other name gets a key in mode 1 with no repeat count.
        if (selectedDataCache != null && null == selectedDataCache.get(key)) {
            // 说明新建一个默认的操作按键
            if (tlineImage.getVisibility() != View.VISIBLE)
                hintText.setVisibility(View.VISIBLE);// 显示屏幕中的文字提示
            if (key.equals("Key_Keyboard_Dir")) { // 方向键

                KeyMappingData.OrientationKey orientationBean = new KeyMappingData.OrientationKey();

                orientationBean.setRadiusSize(230);// 半径
                orientationBean.setMoveSpeed(90); // 移动系数
                orientationBean.setTopKeyName("W");
                orientationBean.setBottomKeyName("S");
                orientationBean.setLeftKeyName("A");
                orientationBean.setRightKeyName("D");

                // applyKeySize doubles the radius and scales it, so with scaleY 1.5 the pad
                // becomes 230 * 2 * 1.5 = 690 pixels.
                applyKeySize(230, 9010);

                selectedKeyCodes.add(51); // W
                selectedKeyCodes.add(47); // S
                selectedKeyCodes.add(29); // A
                selectedKeyCodes.add(32); // D

                selectedDataCache.put(key, orientationBean);

            } else if (key.equals("Key_Mouse_Move")) // 鼠标移动

            {

                KeyMappingData.Mouse mouseBean = new KeyMappingData.Mouse();

                mouseBean.setKeyName(key);
                mouseBean.setRadiusSize(200);
                mouseBean.setMouseMode(1);
                mouseBean.setFirstSens(10);

                selectedDataCache.put(key, mouseBean);

            } else if (key.equals("Key_Mouse_Rocker")) { // 鼠标摇杆

                KeyMappingData.MouseRocker rockerBean = new KeyMappingData.MouseRocker();
                rockerBean.setKeyName(key);

                applyKeySize(250, 9008);

                rockerBean.setRadiusSize(250);
                // 设置默认的鼠标摇杆移动系数为50
                rockerBean.setMouseSpeed(50);

                selectedDataCache.put(key, rockerBean);

            } else {
                KeyMappingData.MultiFunctionKey multiFunctionKeyBean = new KeyMappingData.MultiFunctionKey();

                multiFunctionKeyBean.setKeyMode(1);
                multiFunctionKeyBean.setKeyName(key);
                // 设置默认值为0
                multiFunctionKeyBean.setSeriesClickTimes(0);
                selectedDataCache.put(key, multiFunctionKeyBean);

            }
        }

    }

    /**
     * 数据填充
     *
     * @param keyTemplate 数据对象
     */
    private void fillKeyConfigs(KeyMappingData.KeyTemplate keyTemplate) {

        // 每次请过缓存，然后以保证每次都是最新的场景数据
        selectedDataCache.clear();
        // 将所有的按键放入缓存中
        List<KeyMappingData.NormalKey> normalKeyData = keyTemplate.getNormalKeyList();
        // Each entry goes into the cache as a Gson round-trip copy, so edits made in the setting
        // panels do not change the template's own objects.
        if (normalKeyData != null) {
            for (KeyMappingData.NormalKey normalKeyBean : normalKeyData) {
                if (normalKeyBean == null)
                    continue;

                List<KeyMappingData.MultiFunctionKey> normalDataList = normalKeyBean.getMultiFunctionKeyList();

                if (normalDataList == null)
                    continue;

                for (KeyMappingData.MultiFunctionKey bean : normalDataList) {
                    if (bean == null)
                        continue;
                    // Mode 0 is treated as unset and becomes 1, the mode new keys get; this also
                    // changes the template's own bean.
                    if (bean.getKeyMode() == 0)
                        bean.setKeyMode(1);
                    selectedDataCache.put(bean.getKeyName(), gson.fromJson(gson.toJson(bean), KeyMappingData.MultiFunctionKey.class));

                    // A key with a copy also stores the copy's settings under the copy's own name.
                    if (bean.isCopy() == 1) {
                        KeyMappingData.CopyNormalKey copyNormalKey = bean.getCopyNormalKey();
                        selectedDataCache.put(copyNormalKey.getKeyName(), gson.fromJson(gson.toJson(copyNormalKey), KeyMappingData.CopyNormalKey.class));
                    }
                }
            }
        }

        KeyMappingData.OrientationKey orientationKeyBean = keyTemplate.getOrientationKey();

        if (orientationKeyBean != null) {

            // Direction pad, mouse move and rocker settings are kept only when the template gives
            // them a position.
            if (orientationKeyBean.getPosition() != null) {
                selectedDataCache.put(orientationKeyBean.getKeyName(), gson.fromJson(gson.toJson(orientationKeyBean), KeyMappingData.OrientationKey.class));

            }
        }

        // 取出鼠标移动
        KeyMappingData.Mouse mHeartBeatBean = keyTemplate.getMouse();

        if (mHeartBeatBean != null) {

            if (mHeartBeatBean.getPosition() != null) {
                selectedDataCache.put(mHeartBeatBean.getKeyName(), gson.fromJson(gson.toJson(mHeartBeatBean), KeyMappingData.Mouse.class));
            }
        }

        // 取出鼠标摇杆
        KeyMappingData.MouseRocker mouseRockerBean = keyTemplate.getMouseRocker();

        if (mouseRockerBean != null) {

            if (mouseRockerBean.getPosition() != null) {
                selectedDataCache.put(mouseRockerBean.getKeyName(), gson.fromJson(gson.toJson(mouseRockerBean), KeyMappingData.MouseRocker.class));
            }

        }

        // dataCache is replaced as a whole, so settings of keys not in this template are dropped.
        dataCache.clear();
        dataCache.putAll(selectedDataCache);

    }

    /**
     * 页面初始化
     */
    private void initTemplateState() {
        // Looks for a template in three places: the last template saved for this package, then the
        // template in the database, then the first template of the cached mapping; when all three
        // are empty it starts a download. useKeyTemplate ignores a null template, and
        // layoutKeyViews then places the special keys over their library icons.
        if (KeyboardInjectManager.mappingByPackage.get(packageName) != null) {
            KeyMappingData keyMappingData = KeyboardInjectManager.mappingByPackage.get(packageName);
            delayTime = keyMappingData.getDelayed();
            if (keyMappingData.getMouseOpeanBean() != null)
                mouseOpenBean = keyMappingData.getMouseOpeanBean();
            setSwitchButtonState(keyMappingData.getIsOpeanSmall());
        } else
            setSwitchButtonState(0);

        // 查库最后的模版
        KeyMappingData.KeyTemplate lastKeyboardTemplate = keyboardManager
                .selectLastTemplate(packageName, 3000);

        if (lastKeyboardTemplate == null) {
            // 再次的走默认的线上模版
            KeyMappingData.JoystickTemplate template = keyboardManager.selectTemplate(packageName);
            if (template != null) {
                lastKeyboardTemplate = template.getKeyTemplate();
            }

            if (lastKeyboardTemplate == null) {
                KeyMappingData keyMappingData_other = KeyboardInjectManager.mappingByPackage.get(packageName);
                if (keyMappingData_other != null && keyMappingData_other.getJoystickTemplateList() != null && keyMappingData_other.getJoystickTemplateList().get(0) != null) {
                    lastKeyboardTemplate = keyMappingData_other.getJoystickTemplateList().get(0).getKeyTemplate();
                }
            }

            if (lastKeyboardTemplate == null)
                downloadTemplate(packageName);
        }

        // 使用
        useKeyTemplate(lastKeyboardTemplate, false, false, 0);

        layoutKeyViews();
    }

    /**
     * Takes the show-button flag from preferences and alpha from the template; an alpha under 10
     * becomes 100, so 5 gives 100 while 10 stays 10.
     */
    private void applyTemplateSettings(@NonNull KeyMappingData.KeyTemplate lastKeyboardTemplate) {
        if (lastKeyboardTemplate != null) {
            isShowKeyBtn = DefaultPrefs.getInstance().getInt("smallKeyShowOrHideState", 0);
            alpha = lastKeyboardTemplate.getAlph();
            if (alpha < 10)
                alpha = 100;
        }
    }
    /**
     * Like applyTemplateSettings, but the show-button flag comes from the caller instead of
     * preferences.
     */
    private void applyTemplateMode(@NonNull KeyMappingData.KeyTemplate lastKeyboardTemplate, int isOpernSmall) {
        if (lastKeyboardTemplate != null) {
            this.isShowKeyBtn = isOpernSmall;
            alpha = lastKeyboardTemplate.getAlph();
            if (alpha < 10)
                alpha = 100;
        }
    }

    /**
     * 网络判断
     */
    private void downloadTemplate(String packageName) {
        // Without a network the spinner is hidden and only the recommend views are set up.
        // Otherwise it requests keyMouseMap with the device id, app info, package, screen size as
        // long*short, model, the value 3 or 4 chosen by isK1Contained, and the decoded user id.
        if (!NetworkUtils2.isNetworkAvailable()) {
            progressBar.setVisibility(View.GONE);
            initRecommendViews();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // 从网络中获取请求
        int deviceId = BluetoothDeviceUtils.isK1Contained() ? 3 : 4;
        String uid = StringUtils.decode(DefaultPrefs.getInstance().getString("key_user_id", ""));
        Log.d("keybo-log", "userId2：" + uid);
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addAppInfo()
                .addParam(packageName)
                .addParam(AppState.screenLongSide + "*" + AppState.screenShortSide)
                .addParam(Build.MODEL)
                .addIntParam(deviceId)
                .addParam(uid);

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "keyMouseMap", builder);

        new RequestBuilder().setCacheKey(ApiUrlBuilder.getNetworkTypeCode("keyMouseMap"))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<KeyMappingData>>() {
            @Override
            public void onSuccess(PageItem<KeyMappingData> data, boolean isFromCache) {
                progressBar.setVisibility(View.GONE);
                // On success the first prepared mapping is cached, its first template is sent to
                // the device and then applied to the editor without sending again; with from 0 it
                // is also saved as the last template.
                List<KeyMappingData> dataList = injectManager.prepareMappings(data.getData().getRows());
                if (dataList != null && dataList.size() > 0) {
                    // 更新本地的数据
                    injectManager.putMapping(dataList.get(0));
                    initRecommendViews();
                    // 加载库中的数据
                    injectManager.sendTemplate(dataList.get(0).getJoystickTemplateList().get(0).getKeyTemplate());
                    // 模版数据
                    KeyMappingData.KeyTemplate lastKeyboardTemplate = dataList.get(0).getJoystickTemplateList().get(0).getKeyTemplate();
                    useKeyTemplate(lastKeyboardTemplate, false, false, 0);
                }
            }

            @Override
            public void onFailed(PageItem<KeyMappingData> errorData) {
                progressBar.setVisibility(View.GONE);
                layoutKeyViews();

                initRecommendViews();
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                progressBar.setVisibility(View.GONE);
                initRecommendViews();
            }
        }, "keyMouseMap");

    }

    /**
     * 设置所有包含的按键
     *
     * @param bean
     */
    private void setDirKeyToHasKeyBoardCode(KeyMappingData.OrientationKey bean) {
        // Rebuilds selectedKeyCodes from the four direction letters and records each known letter
        // in boundKeyNames; names missing from keyIdByName are skipped. W, S, A and D give 51, 47,
        // 29 and 32.
        selectedKeyCodes.clear();
        String keyNameUp = bean.getTopKeyName();
        if (keyIdByName.containsKey(keyNameUp)) {
            boundKeyNames.put(keyIdByName.get(keyNameUp), keyNameUp);
            selectedKeyCodes.add(keyIdByName.get(keyNameUp));
        }
        String keyNameDown = bean.getBottomKeyName();
        if (keyIdByName.containsKey(keyNameDown)) {
            boundKeyNames.put(keyIdByName.get(keyNameDown), keyNameDown);
            selectedKeyCodes.add(keyIdByName.get(keyNameDown));
        }
        String keyNameLeft = bean.getLeftKeyName();
        if (keyIdByName.containsKey(keyNameLeft)) {
            boundKeyNames.put(keyIdByName.get(keyNameLeft), keyNameLeft);
            selectedKeyCodes.add(keyIdByName.get(keyNameLeft));
        }
        String keyNameRight = bean.getRightKeyName();
        if (keyIdByName.containsKey(keyNameRight)) {
            boundKeyNames.put(keyIdByName.get(keyNameRight), keyNameRight);
            selectedKeyCodes.add(keyIdByName.get(keyNameRight));
        }
    }

    /**
     * 映射出所有的键，和他们的位置
     *
     * @param bean
     */
    private void mapKeyPositions(KeyMappingData.KeyTemplate bean) {

        // Records each key's saved center in resourcePosition: 9010 for the direction pad, 9005
        // for mouse move, 9008 for the rocker, and for a normal key the code whose name matches in
        // keyCodeToName. A copy is stored at code + 4000, so a copy of Q (45) lands at 4045 and is
        // listed in copiedKeyIds.
        if (bean == null)
            return;

        // 方向键
        KeyMappingData.OrientationKey directionBtnBean = bean.getOrientationKey();

        if (directionBtnBean != null) {

            // The direction pad counts as placed only with a position and a bottom key name; its
            // radius is then stored scaled.
            if (directionBtnBean.getPosition() != null && !TextUtils.isEmpty(directionBtnBean.getBottomKeyName())) {
                resourcePosition.put(9010, directionBtnBean.getPosition());
                setDirKeyToHasKeyBoardCode(directionBtnBean);
                this.setRightRockerRadius(directionBtnBean.getRadiusSize());
            }

        }

        // 移动键
        KeyMappingData.Mouse mouseCursorBean = bean.getMouse();

        if (mouseCursorBean != null) {
            if (mouseCursorBean.getPosition() != null)
                resourcePosition.put(9005, mouseCursorBean.getPosition());
        }

        // 鼠标摇杆
        KeyMappingData.MouseRocker MouseRockerBean = bean.getMouseRocker();

        if (MouseRockerBean != null) {
            if (MouseRockerBean.getPosition() != null) {
                resourcePosition.put(9008, MouseRockerBean.getPosition());
                this.setMoveRockerRadius(MouseRockerBean.getRadiusSize());
            }
        }

        List<KeyMappingData.NormalKey> normalKeyData = bean.getNormalKeyList();

        if (normalKeyData == null)
            return;

        for (KeyMappingData.NormalKey itemBean : normalKeyData) {

            List<KeyMappingData.MultiFunctionKey> normalDataList = itemBean.getMultiFunctionKeyList();

            if (normalDataList == null) {
                continue;
            }

            for (KeyMappingData.MultiFunctionKey model : normalDataList) {

                KeyMappingData.Position seo = model.getPosition();

                if (seo == null)
                    continue;

                String dataName = model.getKeyName();
                // Searches every name in keyCodeToName; the first code whose name equals the
                // template's name is used.
                for (Map.Entry<Integer, String> entry : keyCodeToName.entrySet()) {
                    Integer key = entry.getKey();
                    String value = entry.getValue();
                    if (value.equals(dataName)) {

                        resourcePosition.put(key, seo);

                        if (model.isCopy() == 1) {
                            KeyMappingData.CopyNormalKey copyNormalKey = model.getCopyNormalKey();

                            if (copyNormalKey != null) {
                                KeyMappingData.Position copySeo = copyNormalKey.getPosition();
                                if (copySeo != null) {
                                    resourcePosition.put(key + 4000, copySeo);
                                    copiedKeyIds.add(key + 4000);
                                }

                                // A copy in key mode 3 is recorded in pendingKeyIds under its copy
                                // code.
                                if (copyNormalKey.getKeyMode() == 3)
                                    pendingKeyIds.add(key + 4000);

                            }

                        }

                        // Normal keys that are not one of the eight special codes are recorded as
                        // bound keys, shown later with the keyboard-key image and their name.
                        if (findKeyIndex(key) == -1)
                            boundKeyNames.put(key, model.getKeyName());
                        if (model.getKeyMode() == 3) {//连点模式id存起来
                            pendingKeyIds.add(key);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置键盘控制 按钮的大小
     *
     * @param sizeIndex
     */
    private void applyKeySize(int sizeIndex, int keyId) {

        // Sets the drag view size to radius * 2 * InjectGameManager.scaleY; nothing happens when
        // that key has no drag view yet.
        if (dragViews.get(keyId) != null)
            dragViews.get(keyId).setSize((int) (sizeIndex * 2 * InjectGameManager.scaleY));
    }

    /**
     * 设置方向键的半径大小
     *
     * @param radiusSize
     */
    private void setRightRockerRadius(int radiusSize) {
        // A radius under 1 falls back to baseSize; both cases are scaled, so 230 with scaleY 1.5
        // gives 345.
        if (radiusSize < 1) {
            rightRockerRadius = (int) (baseSize * InjectGameManager.scaleY);
            return;
        }
        rightRockerRadius = (int) (radiusSize * InjectGameManager.scaleY);
    }

    /**
     * 设置移动杆的半径大小
     *
     * @param radiusSize
     */
    private void setMoveRockerRadius(int radiusSize) {
        // Same rule as setRightRockerRadius, for the mouse rocker radius.
        if (radiusSize < 1) {
            moveVerticalRadiusSize = (int) (baseSize * InjectGameManager.scaleY);
            return;
        }
        moveVerticalRadiusSize = (int) (radiusSize * InjectGameManager.scaleY);
    }

    /**
     * Returns the special code at the index of the name, or -1 for any other name.
     */
    private int getKeyCodeByName(String dataName) {

        for (int i = 0, count = dataNames.length; i < count; i++) {
            if (dataNames[i].equals(dataName)) {
                return resourceIds[i];
            }
        }
        return -1;
    }

    /**
     * Returns the special name at the index of the code, or null for any other code.
     */
    private String getKeyNameByCode(int keyCode) {

        for (int i = 0, count = resourceIds.length; i < count; i++) {
            if (resourceIds[i] == keyCode) {
                return dataNames[i];
            }
        }
        return null;
    }

    // 资源库中视图的垂直中心
    private int getViewCenterY(View view) {
        // Vertical center of a library icon: the library's extra top offset plus the icon's top
        // and half its height. It is only valid after the icon has been laid out.
        return keyboardLibraryView.getOtherOffsetTop() + view.getTop() + view.getHeight() / 2;
    }

    /**
     * 匹配出所有的键位信息 初始化所有的view
     */
    private void layoutKeyViews() {

        // For each of the eight special codes, a saved position places the drag view there and
        // hides its library icon; otherwise the drag view is parked over its icon, after the icon
        // has been laid out, and kept invisible. Bound keys and then copies follow, each placed at
        // its saved position.
        if (resourcePosition == null)
            return;

        // The library panel has to be visible once so its icons get positions for parking the
        // special keys.
        if (firstLayout)
            showLibraryPanel();

        for (int i = 0, count = resourceIds.length; i < count; i++) {
            if (resourcePosition.get(resourceIds[i]) != null) {
                int dragLeft = (int) resourcePosition.get(resourceIds[i]).getX();
                int dragTop = (int) resourcePosition.get(resourceIds[i]).getY();

                // A saved x beyond the screen width is pulled back inside by px60, so 2500 on a
                // 2400-wide screen becomes 2400 - px60; y is clamped the same way.
                dragLeft = dragLeft > screenWidth ? screenWidth - getResources().getDimensionPixelOffset(R.dimen.px60) : dragLeft;
                dragTop = dragTop > screenHeight ? screenHeight - getResources().getDimensionPixelOffset(R.dimen.px60) : dragTop;

                placeDragView(resourceIds[i], keyBitmaps.get(resolveKeyCode(resourceIds[i])), dragLeft, dragTop, null);
                setKeyViewVisible(resourceIds[i], true);
            } else {
                // A copy of i, since the loop variable cannot be used inside the posted runnable.
                int index = i;

                final int keyCode = resolveKeyCode(resourceIds[i]);

                final ImageView keyImage = keyImageViews.get(keyCode);

                if (keyImage != null) {

                    // Posted so the icon's left, top and size are read after it has been laid out.
                    keyImage.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int left = keyboardLibraryView.getOffsetLeft() + keyImage.getLeft() + keyImage.getWidth() / 2;

                                int top = keyboardLibraryView.getOffsetTop() + keyImage.getTop() + keyImage.getHeight() / 2;

                                // Every branch takes x from computeKeyX; the rocker, the keyboard
                                // key and the two side buttons also take y from getViewCenterY,
                                // while the other keys keep the y computed above.
                                if (keyCode == 9008) {
                                    left = computeKeyX(keyCode, keyImage);
                                    top = getViewCenterY(keyImage);
                                } else if (keyCode == 9009) {
                                    left = computeKeyX(keyCode, keyImage);
                                    top = getViewCenterY(keyImage);
                                } else if (keyCode == 9018 || keyCode == 9019) {
                                    left = computeKeyX(keyCode, keyImage);
                                    top = getViewCenterY(keyImage);
                                } else {
                                    left = computeKeyX(keyCode, keyImage);
                                }

                                placeDragView(resourceIds[index], keyBitmaps.get(keyCode), left, top, null);
                                setKeyViewVisible(resourceIds[index], false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            }
        }

        // Bound keys all use the keyboard-key image with the key name as their label.
        Iterator<Integer> it = boundKeyNames.keySet().iterator();

        while (it.hasNext()) {

            int cKeyCode = it.next();// key中存的就是key值

            if (resourcePosition.get(cKeyCode) != null) {
                int dragLeft = (int) resourcePosition.get(cKeyCode).getX();
                int dragTop = (int) resourcePosition.get(cKeyCode).getY();

                placeDragView(cKeyCode, keyBitmaps.get(9009), dragLeft, dragTop, null);

                KeyBoardDragView mainView = dragViews.get(cKeyCode);

                mainView.setDragViewBitmap(BitmapUtils.getBitmap(R.mipmap.key_temp));

                String dataName = boundKeyNames.get(cKeyCode);

                mainView.setKeyLabel(getKeyDisplayName(dataName));

                setKeyViewVisible(cKeyCode, true);

            }

        }

        for (Integer copyKeyCode : copiedKeyIds) {

            if (resourcePosition.get(copyKeyCode) != null) {

                int dragLeft = (int) resourcePosition.get(copyKeyCode).getX();
                int dragTop = (int) resourcePosition.get(copyKeyCode).getY();

                // Copies of the left and right mouse buttons (13006, 13007) and of the side
                // buttons (13018, 13019) reuse the original's icon; every other copy gets the
                // keyboard-key image and the original's label.
                if (copyKeyCode == 13006 || copyKeyCode == 13007 || copyKeyCode == 13018 || copyKeyCode == 13019) {
                    placeDragView(copyKeyCode, keyBitmaps.get(copyKeyCode - 4000), dragLeft, dragTop, null);
                    setKeyViewVisible(copyKeyCode, true);
                    continue;
                }

                placeDragView(copyKeyCode, keyBitmaps.get(9009), dragLeft, dragTop, null);

                KeyBoardDragView copyDragView = dragViews.get(copyKeyCode);

                copyDragView.setDragViewBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.key_temp));

                // The label comes from the original key, found at copy code - 4000.
                String copyDataName = boundKeyNames.get(copyKeyCode - 4000);

                copyDragView.setKeyLabel(getKeyDisplayName(copyDataName));

                setKeyViewVisible(copyKeyCode, true);

            }
        }


        if (firstLayout) {
            status = 1;
            // Hides the library panel 50 ms later; the placements posted above read icon positions
            // while it is still visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLibraryPanel(false);
                }
            }, 50);
        }

        firstLayout = false;

    }

    /**
     * The icon's center in the library plus the left offset of each sub-layout the icon sits in,
     * since getLeft is measured from the direct parent. Mouse buttons add one parent, the rocker
     * adds three, the side buttons two, and other codes none.
     */
    private int computeKeyX(int keyCode, View sourceView) {
        int offset = libraryView.getOffsetLeft() + sourceView.getLeft() + sourceView.getWidth() / 2;
        switch (keyCode) {
            case 9006:
                offset += libraryView.getMouse_left_ll().getLeft();
                break;
            case 9007:
                offset += libraryView.getMouse_right_ll().getLeft();
                break;
            case 9008:
                offset = offset + libraryView.getKeyboard_key_ll().getLeft() + libraryView.getMouse_page_down_rl().getLeft()
                        + libraryView.getMouse_page_up_rl().getLeft();
                break;
            case 9009:
                offset += libraryView.getKeyboard_key_ll().getLeft();
                break;
            case 9010:
                offset += libraryView.getKeyboard_dir_ll().getLeft();
                break;
            case 9018:
                offset = offset + libraryView.getKeyboard_key_ll().getLeft() + libraryView.getMouse_page_up_rl().getLeft();
                break;
            case 9019:
                offset = offset + libraryView.getKeyboard_key_ll().getLeft() + libraryView.getMouse_page_down_rl().getLeft();
                break;
            default:
                break;
        }
        return offset;
    }

    /**
     * Creates a key's drag view on first use and adds it to a container, or moves an existing one
     * by changing its margins. x and y give the center: the rocker is a square of side 2 *
     * currentOpacity, the direction pad 2 * baseSize, and other keys take the bitmap width. A
     * 120-pixel bitmap centered at (500, 300) gets left margin 440 and top margin 240.
     */
    private void placeDragView(int keyCode, Bitmap bitmap, int x, int y, String tag) {

        try {
            KeyBoardDragView dragView = dragViews.get(keyCode);
            if (dragView == null) {
                KeyBoardDragView newDragView = createDragView(bitmap, keyCode, tag);
                dragViews.put(keyCode, newDragView);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

                if (keyCode == 9008) {
                    params.width = 2 * currentOpacity;
                    params.height = params.width;
                    int halfOffset = params.height / 2;
                    params.setMargins(x - halfOffset, y - halfOffset, x + halfOffset, y + halfOffset);
                    newDragView.setZoomEnable(true);
                    newDragView.setOutViewVisibility(true);
                    newDragView.setLimitMode(2);
                } else if (keyCode == 9010) {
                    params.width = baseSize * 2;
                    params.height = params.width;
                    int halfOffset = params.height / 2;
                    params.setMargins(x - halfOffset, y - halfOffset, x + halfOffset, y + halfOffset);
                    newDragView.setZoomEnable(true);
                    newDragView.setOutViewVisibility(true);
                    newDragView.setLimitMode(2);
                    // The direction pad goes into dragLayerBack and returns before the addView
                    // that puts other keys into dragLayerFront.
                    dragLayerBack.addView(newDragView, params);
                    return;
                } else {
                    int bitmapWidth = bitmap.getWidth();
                    // On the device whose model equals AppState.deviceModel each key box is px30
                    // larger than its bitmap.
                    if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                        bitmapWidth += getResources().getDimensionPixelSize(R.dimen.px30);
                        params.width = bitmapWidth;
                        params.height = bitmapWidth;
                        newDragView.setLimitMode(2);
                        params.setMargins(x - bitmapWidth / 2, y - bitmapWidth / 2, x + bitmapWidth / 2, y + bitmapWidth / 2);
                    } else {
                        params.width = bitmapWidth;
                        params.height = bitmapWidth;
                        newDragView.setLimitMode(2);
                        params.setMargins(x - bitmapWidth / 2, y - bitmapWidth / 2, x + bitmapWidth / 2, y + bitmapWidth / 2);
                    }
                }
                dragLayerFront.addView(newDragView, params);
            } else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dragView.getLayoutParams();
                if (keyCode == 9008) {
                    params.width = 2 * currentOpacity;
                    params.height = params.width;
                    int halfOffset = params.height / 2;
                    params.setMargins(x - halfOffset, y - halfOffset, x + halfOffset, y + halfOffset);
                    dragView.setZoomEnable(true);
                    dragView.setOutViewVisibility(true);
                    dragView.setLimitMode(2);
                } else if (keyCode == 9010) {
                    params.width = baseSize * 2;
                    params.height = params.width;
                    int halfOffset = params.height / 2;
                    params.setMargins(x - halfOffset, y - halfOffset, x + halfOffset, y + halfOffset);
                    dragView.setZoomEnable(true);
                    dragView.setOutViewVisibility(true);
                    dragView.setLimitMode(2);
                } else {
                    // Moving a view with no bitmap assumes 140 pixels, so a center x of 500 gives
                    // left margin 430.
                    int width = bitmap == null ? 140 : bitmap.getWidth();
                    if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                        width += getResources().getDimensionPixelSize(R.dimen.px30);
                    }
                    dragView.setLimitMode(2);
                    params.leftMargin = x - (width / 2);
                    params.topMargin = y - (width / 2);
                }
                dragView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names a view after its code, or after the original key plus "copy" for code + 4000, so 4045
     * becomes "Qcopy"; codes in neither case get no name. The tag holds the code, which every
     * touch, click and drop handler reads back.
     */
    private KeyBoardDragView createDragView(Bitmap bitmap, int keyCode, String keyName) {
        String keyName2;
        if (keyCodeToName.containsKey(keyCode)) {
            keyName2 = keyCodeToName.get(keyCode);
        } else if (keyCodeToName.containsKey(keyCode - 4000)) {
            // a copied key uses the original key code plus 4000
            keyName2 = keyCodeToName.get(keyCode - 4000) + "copy";
        } else {
            keyName2 = null;
        }

        KeyBoardDragView dragView = new KeyBoardDragView(getContext(), keyCode);
        dragView.setDragViewBitmap(bitmap);
        dragView.setKeyName(keyName2);
        dragView.setKeyIndex(keyName);
        dragView.setTag(keyCode);
        dragView.setOnLongClickListener(this);
        dragView.setOnDropListener(this);
        return dragView;
    }

    /**
     * Draws the drawable at its intrinsic size and stores the result in keyBitmaps under key.
     * Opacity -1 is PixelFormat.OPAQUE, so only fully opaque drawables use RGB_565 and all others
     * use ARGB_8888.
     */
    public Bitmap drawableToBitmap(Drawable drawable, int key) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        keyBitmaps.put(key, bitmap);
        return bitmap;
    }

    /**
     * Finds the normal-key group for a name without its _MULTI suffix, so "Q_MULTI2" looks for the
     * group "Q"; it returns null for a null template, a missing list or no match.
     */
    private NormalKey findNormalKey(KeyTemplate template, String keyName) {
        if (template == null) {
            return null;
        } else {
            String tempKey = stripMultiSuffix(keyName);
            List<NormalKey> keyList = template.getNormalKeyList();
            if (keyList == null) {
                return null;
            } else {
                Iterator<NormalKey> keyIterator = keyList.iterator();

                NormalKey nmk;
                do {
                    if (!keyIterator.hasNext()) {
                        return null;
                    }

                    nmk = keyIterator.next();
                } while(nmk == null || !nmk.getKeyName().equals(tempKey));

                return nmk;
            }
        }
    }

    /**
     * Adds one key to the template being built at the given position. Direction pad, mouse move
     * and rocker copy their settings from dataCache or take defaults. Any other name joins the
     * normal-key group of its base name, created when missing, as a new MultiFunctionKey built
     * from dataCache; when one of its copies is on screen, the copy's current center is written
     * into its CopyNormalKey.
     */
    private void applyKeyConfig(String name, KeyTemplate keyTemplate, Position position) {
        if ("Key_Keyboard_Dir".equals(name)) {
            OrientationKey orientationKey = new OrientationKey();
            OrientationKey oldConfig = (OrientationKey)dataCache.get(name);
            if (oldConfig != null) {
                orientationKey.setShowKeyBtn(oldConfig.isShowKeyBtn());
                orientationKey.setKeyName(name);
                orientationKey.setTopKeyName(oldConfig.getTopKeyName());
                orientationKey.setBottomKeyName(oldConfig.getBottomKeyName());
                orientationKey.setLeftKeyName(oldConfig.getLeftKeyName());
                orientationKey.setRightKeyName(oldConfig.getRightKeyName());
                orientationKey.setRadiusSize(oldConfig.getRadiusSize());
                orientationKey.setMoveSpeed(oldConfig.getMoveSpeed());
                orientationKey.setPosition(position);
            } else {
                orientationKey.setKeyName(name);
                orientationKey.setTopKeyName("W");
                orientationKey.setBottomKeyName("S");
                orientationKey.setLeftKeyName("A");
                orientationKey.setRightKeyName("D");
                // These defaults, radius 100 and speed 10, are not the ones createDefaultKey uses
                // for the direction pad.
                orientationKey.setRadiusSize(100);
                orientationKey.setMoveSpeed(10);
                orientationKey.setPosition(position);
            }

            keyTemplate.setOrientationKey(orientationKey);
        } else if ("Key_Mouse_Move".equals(name)) {
            Mouse mouse = new Mouse();
            Mouse oldMouse = (Mouse)dataCache.get(name);
            if (oldMouse != null) {
                mouse.setShowKeyBtn(oldMouse.isShowKeyBtn());
                mouse.setKeyName(name);
                mouse.setBorderRelease(oldMouse.getBorderRelease());
                mouse.setSwitchKey(oldMouse.getSwitchKey());
                mouse.setRadiusSize(oldMouse.getRadiusSize());
                mouse.setMouseMode(oldMouse.getMouseMode());
                mouse.setFirstSens(oldMouse.getFirstSens());
                mouse.setSecondSens(oldMouse.getSecondSens());
                mouse.setPosition(position);
            } else {
                mouse.setKeyName(name);
                mouse.setRadiusSize(200);
                mouse.setMouseMode(1);
                mouse.setFirstSens(10);
                mouse.setPosition(position);
            }

            keyTemplate.setMouse(mouse);
        } else if ("Key_Mouse_Rocker".equals(name)) {
            MouseRocker mouseRocker = new MouseRocker();
            MouseRocker oldMouseRocker = (MouseRocker)dataCache.get(name);
            if (oldMouseRocker != null) {
                mouseRocker.setShowKeyBtn(oldMouseRocker.isShowKeyBtn());
                mouseRocker.setKeyName(name);
                mouseRocker.setRadiusSize(oldMouseRocker.getRadiusSize());
                mouseRocker.setMouseSpeed(oldMouseRocker.getMouseSpeed());
                mouseRocker.setPosition(position);
            } else {
                mouseRocker.setKeyName(name);
                mouseRocker.setRadiusSize(250);
                mouseRocker.setMouseSpeed(50);
                mouseRocker.setPosition(position);
            }

            keyTemplate.setMouseRocker(mouseRocker);
        } else {
            NormalKey normalKey = this.findNormalKey(keyTemplate, name);
            if (normalKey == null) {
                normalKey = new NormalKey();
                normalKey.setKeyName(stripMultiSuffix(name));
                // The normal-key list must already exist; applyKeyTemplate starts the template
                // with an empty one.
                keyTemplate.getNormalKeyList().add(normalKey);
            }

            MultiFunctionKey oldMfk = (MultiFunctionKey)dataCache.get(name);
            MultiFunctionKey multiFunctionKey = new MultiFunctionKey();
            int keyMode = 0;
            int seriesClickTimes = 0;
            if (oldMfk != null) {
                keyMode = oldMfk.getKeyMode();
                seriesClickTimes = oldMfk.getSeriesClickTimes();
                multiFunctionKey.setSeriesClickMode(oldMfk.getSeriesClickMode());
                multiFunctionKey.setShowKeyBtn(oldMfk.isShowKeyBtn());
                multiFunctionKey.setDirectionKey(oldMfk.getDirectionKey());
                multiFunctionKey.setNomMoveRelateProp(oldMfk.getNomMoveRelateProp());
                multiFunctionKey.setRelateProp(oldMfk.getRelateProp());
                multiFunctionKey.setSlideScreenProp(oldMfk.getSlideScreenProp());
                multiFunctionKey.setGestureProp(oldMfk.getGestureProp());
                multiFunctionKey.setFpsShoot(oldMfk.getFpsShoot());
                multiFunctionKey.setGestureMode(oldMfk.getGestureMode());
                multiFunctionKey.setGestureCount(oldMfk.getGestureCount());
                multiFunctionKey.setCycleInterval(oldMfk.getCycleInterval());
                multiFunctionKey.setRangeClickProp(oldMfk.getRangeClickProp());
                multiFunctionKey.setMobaModeData(oldMfk.getMobaModeData());
                multiFunctionKey.setIncreaseOrDecrease(oldMfk.getIncreaseOrDecrease());
                if (this.copiedKeyIds != null && this.copiedKeyIds.size() > 0) {
                    Iterator copyIterator = this.copiedKeyIds.iterator();

                    while(copyIterator.hasNext()) {
                        Integer id = (Integer)copyIterator.next();
                        KeyBoardDragView dragView = this.dragViews.get(id);
                        if (dragView != null && !TextUtils.isEmpty(dragView.getKeyName())) {
                            String cpName = dragView.getKeyName();
                            // A copy view is named after its original plus "copy", so the text
                            // before "copy" identifies the original.
                            String normalKeyName = cpName.split("copy")[0];
                            if (normalKeyName.equals(name) && this.dataCache.get(cpName) != null) {
                                multiFunctionKey.setCopy(1);
                                CopyNormalKey copyNormalKey = (CopyNormalKey)this.dataCache.get(cpName);
                                int copyX = dragView.getLeft() + dragView.getWidth() / 2;
                                int copyY = dragView.getTop() + dragView.getHeight() / 2;
                                copyNormalKey.setPosition(new Position((float)copyX, (float)copyY));
                                multiFunctionKey.setCopyNormalKey(copyNormalKey);
                                break;
                            }
                        }
                    }
                }
            }

            // Mode 0, which also covers a key with no settings, is saved as mode 1 with no repeat
            // count; otherwise mode, long-click time, separate flag, repeat count and mouse
            // release come from dataCache.
            if (keyMode == 0) {
                multiFunctionKey.setKeyMode(1);
                multiFunctionKey.setSeriesClickTimes(0);
            } else {
                multiFunctionKey.setKeyMode(keyMode);
                multiFunctionKey.setLongClickTime(oldMfk.getLongClickTime());
                multiFunctionKey.setSeparate(oldMfk.getSeparate());
                multiFunctionKey.setSeriesClickTimes(seriesClickTimes);
                multiFunctionKey.setReleaseMouse(oldMfk.getReleaseMouse());
            }

            multiFunctionKey.setKeyName(name);
            multiFunctionKey.setPosition(position);
            if (normalKey.getMultiFunctionKeyList() == null) {
                normalKey.setMultiFunctionKeyList(new ArrayList());
            }

            normalKey.getMultiFunctionKeyList().add(multiFunctionKey);
        }
    }

    /**
     * Shows a two-page guide while its preference is still true; the preference is cleared only
     * when the guide is closed.
     */
    private void showFirstLookGuide() {
        if (DefaultPrefs.getInstance().getBoolean("key_is_first_look2", true)) {
            interceptLayout.removeAllViews();
            interceptLayout.setVisibility(View.VISIBLE);
            hideMainLayout();
            dragLayerFront.setVisibility(View.INVISIBLE);
            dragLayerBack.setVisibility(View.INVISIBLE);
            List<Integer> images = new ArrayList();
            images.add(R.mipmap.p_two_one);
            images.add(R.mipmap.p_two_two);
            GuideInjectView guideInjectView = new GuideInjectView(getContext(), images);
            guideInjectView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
                @Override
                public void onItemClick() {
                    interceptLayout.removeAllViews();
                    interceptLayout.setVisibility(View.GONE);
                    showMainLayout();
                    dragLayerFront.setVisibility(View.VISIBLE);
                    dragLayerBack.setVisibility(View.VISIBLE);
                    DefaultPrefs.getInstance().putBoolean("key_is_first_look2", false);
                }
            });
            interceptLayout.addView(guideInjectView);
        }
    }

    /**
     * Every touch is consumed. The view's tag must be an Integer key code; any failure is logged
     * instead of passed on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.editMode = true;

        try {
            int dragViewTag = (Integer)v.getTag();
            handleTouchAction(event.getAction(), dragViewTag, event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * ACTION_DOWN first shows the drag view and hides its library icon, then forwards the event,
     * so the drag starts from where the icon was. Move and up events are forwarded unchanged.
     */
    private void handleTouchAction(int action, int dragViewTag, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (dragViewTag == 9010) {
                    KeyBoardDragView dirDragView = dragViews.get(9010);
                    // The letters are reserved only while the pad is still parked, that is, when
                    // it is taken out of the library.
                    if (dirDragView.getVisibility() == View.INVISIBLE) {
                        // W, S, A and D are taken by the direction pad
                        selectedKeyCodes.add(51);
                        selectedKeyCodes.add(47);
                        selectedKeyCodes.add(29);
                        selectedKeyCodes.add(32);
                    }
                }
                if (dragViewTag == 9009) {
                    KeyBoardDragView keyView = dragViews.get(9009);
                    // When the keyboard-key view is already visible a tip is shown, but the drag
                    // still goes ahead.
                    if (keyView.getVisibility() == View.VISIBLE) {
                        showTipMessage(StringHelper.getStringRes(R.string.keyboard_no_set));
                    }
                }
                setKeyViewVisible(dragViewTag, true);
                dragViews.get(dragViewTag).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                dragViews.get(dragViewTag).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragViews.get(dragViewTag).onTouchEvent(event);
                break;
            default:
                break;
        }
    }

    /**
     * Binds a pressed keyboard key to the waiting keyboard-key view (9009). Unknown codes,
     * Key_Keyboard_Right, direction-pad letters, special names and names already bound are refused
     * with a tip. Otherwise the 9009 view is re-tagged and stored under the pressed code with a
     * mode-1 setting, and a fresh 9009 view is parked in the library slot.
     */
    private void setKeyBoardDragView(int dragViewTag) {
        String keyName = keyCodeToName.get(dragViewTag);
        if (TextUtils.isEmpty(keyName)) {
            showTipMessage(StringHelper.getStringRes(R.string.no_use_key));
            return;
        }
        if (keyName.equals("Key_Keyboard_Right")) {
            showTipMessage(StringHelper.getStringRes(R.string.no_set_use_key));
            return;
        }
        if (selectedKeyCodes.contains(dragViewTag)) {
            showTipMessage(StringHelper.getStringRes(R.string.has_use_key));
            return;
        }
        for (String reservedName : keyNames) {
            if (reservedName.equals(keyName)) {
                showTipMessage(StringHelper.getStringRes(R.string.has_use_key));
                return;
            }
        }
        for (Integer boundCode : boundKeyNames.keySet()) {
            if (boundKeyNames.get(boundCode).equals(keyName)) {
                showTipMessage(StringHelper.getStringRes(R.string.has_use_key));
                return;
            }
        }

        boundKeyNames.put(dragViewTag, keyName);
        KeyBoardDragView dragView = dragViews.get(9009);
        dragView.setTag(dragViewTag);
        dragView.setKeyLabel(this.getKeyDisplayName(keyName));
        float centerX = (float)(dragView.getLeft() + dragView.getWidth() / 2);
        float centerY = (float)(dragView.getTop() + dragView.getHeight() / 2);
        // The same view now lives under the pressed code; removing 9009 next makes placeDragView
        // create a new view instead of moving this one.
        dragViews.put(dragViewTag, dragView);
        Position pos = new Position(centerX, centerY);
        keyPositions.put(dragViewTag, pos);
        MultiFunctionKey mk = new MultiFunctionKey();
        mk.setKeyMode(1);
        mk.setKeyName(keyName);
        mk.setSeriesClickTimes(0);
        dataCache.put(keyName, mk);
        dragViews.remove(9009);
        // put a fresh keyboard key back in the library slot
        ImageView imageView = keyImageViews.get(9009);
        int x = this.computeKeyX(9009, imageView);
        int y = this.getViewCenterY(imageView);
        this.placeDragView(9009, keyBitmaps.get(9009), x, y, (String)null);
        // The new slot view stays invisible until it is dragged out.
        dragViews.get(9009).setVisibility(View.INVISIBLE);
    }

    /**
     * Returns a localized label for modifier, page and side keys; L_Win gets its own label only
     * when isE1Family is true. Any other name is shown as it is, and null or empty gives "".
     */
    private String getKeyDisplayName(String defaultValue) {
        if (TextUtils.isEmpty(defaultValue)) {
            return "";
        } else if (defaultValue.equals("L_Win") && BluetoothDeviceUtils.isE1Family()) {
            return "左Win";
        } else if (defaultValue.equals("L_Shift")) {
            return StringHelper.getStringRes(R.string.left_shift);
        } else if (defaultValue.equals("R_Shift")) {
            return StringHelper.getStringRes(R.string.right_shift);
        } else if (defaultValue.equals("L_Ctrl")) {
            return StringHelper.getStringRes(R.string.left_ctrl);
        } else if (defaultValue.equals("R_Ctrl")) {
            return StringHelper.getStringRes(R.string.right_ctrl);
        } else if (defaultValue.equals("L_Alt")) {
            return StringHelper.getStringRes(R.string.left_alt);
        } else if (defaultValue.equals("R_Alt")) {
            return StringHelper.getStringRes(R.string.right_alt);
        } else if (defaultValue.equals("R_Win")) {
            return StringHelper.getStringRes(R.string.right_win);
        } else if (defaultValue.equals("Key_Mouse_Pagedown")) {
            return StringHelper.getStringRes(R.string.key_mouse_pagedown);
        } else if (defaultValue.equals("Key_Mouse_Pageup")) {
            return StringHelper.getStringRes(R.string.key_mouse_pageup);
        } else if (defaultValue.equals("Key_Mouse_Side1")) {
            return StringHelper.getStringRes(R.string.key_mouse_side1);
        } else {
            return defaultValue.equals("Key_Mouse_Side2") ? StringHelper.getStringRes(R.string.key_mouse_side2) : defaultValue;
        }
    }

    /**
     * Cuts a name at its first "_MULTI", so "F_MULTI3" becomes "F"; other names are returned
     * unchanged.
     */
    private String stripMultiSuffix(String keyName) {
        return !TextUtils.isEmpty(keyName) && keyName.contains("_MULTI") ? keyName.substring(0, keyName.indexOf("_MULTI")) : keyName;
    }

    /**
     * A special code is mapped back through its name with _MULTI stripped; any other code is
     * returned unchanged.
     */
    private int resolveKeyCode(int keyCode) {
        String keyName = getKeyNameByCode(keyCode);
        if (!TextUtils.isEmpty(keyName)) {
            return getKeyCodeByName(stripMultiSuffix(keyName));
        }
        return keyCode;
    }

    /**
     * The drag view and the library icon and label are shown opposite each other, except for the
     * keyboard-key slot (9009), whose icon and label are left as they are.
     */
    private void setKeyViewVisible(int index, boolean visible) {
        KeyBoardDragView dragView = dragViews.get(index);
        View imageView = keyImageViews.get(index);
        TextView textView = keyTextViews.get(index);
        if (dragView != null) {
            dragView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (imageView != null && index != 9009) {
            imageView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }

        if (textView != null && index != 9009) {
            textView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }

    }

    /**
     * Hides both drag layers while the guide page is open and shows them again when it closes; url
     * is used only when showing.
     */
    private void setWebViewVisible(boolean show, String url) {
        if (show) {
            dragLayerFront.setVisibility(View.INVISIBLE);
            dragLayerBack.setVisibility(View.INVISIBLE);
            webLayout.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            dragLayerFront.setVisibility(View.VISIBLE);
            dragLayerBack.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
        }

    }

	/**
	 * In keyboard mode, and only while drag_container is visible, asks whether to save. Confirm
	 * saves the screen under the name selected in My templates, or without a name when none is
	 * selected, and then ends editing; cancel ends editing without saving. Outside keyboard mode
	 * editing ends at once.
	 */
	public void showChangeKeyDialog() {
		if (isKeyboardMode) {
		if (drag_container.getVisibility() != View.VISIBLE){
			return;
		}
			show_all_keys.setVisibility(VISIBLE);
			setOverlayEnabled(true);
			ChangeKeyView changeKeyView = new ChangeKeyView(mContext);
			changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {
				@Override
				public void onConfirm() {
					String name = "";
					if (myKeyboardView != null) {
						name = myKeyboardView.getSelectTemplateName();
					}
					// applyKeyTemplate() saves with an empty name, which sends and stores the
					// layout but skips the upload.
					if (TextUtils.isEmpty(name)) {
						applyKeyTemplate();
					} else {
						applyKeyTemplate(name,true);
					}
					cancleEdit();
				}

				@Override
				public void onCancel() {
					cancleEdit();
				}

				@Override
				public void onDismiss() {
					setOverlayEnabled(false);
					show_all_keys.removeAllViews();
					show_all_keys.setVisibility(GONE);
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			changeKeyView.setLayoutParams(params);
			show_all_keys.addView(changeKeyView);
		} else {
			cancleEdit();
		}
	}


	/**
	 * 取消编辑
	 */
	private void cancleEdit() {
			// Ends editing by clearing keyboard mode and closing the keyboard through
			// ChannelCommandHandler.
			isKeyboardMode = false;
			ChannelCommandHandler.closeKeyboard();

	}


	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		
		// Dispatches clicks by view id.
		switch (v.getId()) {

			case R.id.clear1:
				clearTemplate();
				break;
			case R.id.btn_close:
				showChangeKeyDialog();
				break;
			case R.id.key_tips:
				setWebViewVisible(true, "http://guide.example/app/app.html#/guide");
				break;
			// The expanded container falls through to the display switches and also toggles the
			// panels.
			case R.id.expanded_view_container:

			case R.id.display_swich_close:
			case R.id.display_swich_open:
				switchDisplayLayout();
				break;
		case R.id.tv_compare_click:

			switchDisplayLayout();
			show_all_keys.removeView(imgCompareView);
			show_all_keys.addView(imgCompareView);
			show_all_keys.setVisibility(VISIBLE);

			break;

		case R.id.rl_login:
			// The login tip is suppressed in debug mode.
			if (!AppState.isDebugMode) {
				showLoginTip();
			}
			break;

        case R.id.action_cancle:
            rightAction.setVisibility(INVISIBLE);
            break;
        case R.id.recommend_layout:
            showGameAreaView();
            break;
        case R.id.quasi_heart_click:
            removeAddView();
            show_all_keys.removeAllViews();
            hideMainLayout();
			setDragViewsVisible(false);
            showQuasiHeartSetting();
            break;
		case R.id.smoothImageView:
			smoothImageView.setVisibility(GONE);
			break;
		case R.id.rl_stay_vision:
			setOverlayEnabled(true);
			show_all_keys.setVisibility(VISIBLE);
			show_all_keys.removeAllViews();
			switchDisplayLayout();
			StayVisionView stayVisionView = new StayVisionView(getContext());
			stayVisionView.setCallBack(new StayVisionView.StayVisionCallback() {
				@Override
				public void onResult(boolean enable) {
					stay_layout.setBackgroundResource(enable?R.drawable.bg_solid_ff9601_r35:R.drawable.bg_solid_33a7a7a7_r10);
					show_all_keys.removeAllViews();
					show_all_keys.setVisibility(GONE);
					setOverlayEnabled(false);
					switchDisplayLayout();
				}
			});
			show_all_keys.addView(stayVisionView);
			break;
		case R.id.key_show_layout:
			setOverlayEnabled(true);
			show_all_keys.setVisibility(VISIBLE);
			show_all_keys.removeAllViews();
			ShowView showView2 = new ShowView(getContext());
			showView2.updateState(isShowKeyBtn, alpha);
			showView2.setOnItemClickListener(new ShowView.OnConfirmListener() {
				// A true switch stores 0, false stores 1, both in the field and in CommonConfig
				// through setState, together with the chosen alpha.
				@Override
				public void onConfirm(boolean b, int alpha) {
					if (b) {
						isShowKeyBtn = 0;
						setState(0);
					} else {
						isShowKeyBtn = 1;
						setState(1);
					}
					KeyboardTemptateAdapterView.this.alpha = alpha;
					show_all_keys.removeAllViews();
					show_all_keys.setVisibility(GONE);
					setOverlayEnabled(false);
				}
			});
			show_all_keys.addView(showView2);
			break;
		// 编辑 ， 拖动
		case R.id.keys_rootview:
			// A tap on the background first closes the description panel; only a later tap can
			// open the save dialog.
			if (recommendDesc.getVisibility() == VISIBLE) {
				hideRecommendDesc();
				return;
			}
			// The save dialog opens when the side panel is showing, or when the library overlay is
			// showing with its library hidden.
			if ((drag_container.getVisibility() == VISIBLE && rightPanel.getVisibility() == VISIBLE)
					|| (show_layout.getVisibility() == VISIBLE && libraryView.isLibraryHidden())) {
				showChangeKeyDialog();
			}
			break;

		case R.id.tab_recommend:
			selectRecommendTab();

			break;
		case R.id.tab_my_keys:
			selectMyKeysTab();
			hideCompareClick();
			break;
		case R.id.tab_keys_factory:
			selectFactoryTab();
			hideCompareClick();
			break;
		}
	}

	/**
	 * Asks to clear all keys only when at least one drag view is visible; the scan stops at the
	 * first one found, so clickCount is 0 or 1. Confirming resets the editor to the special keys
	 * only.
	 */
	private void clearTemplate() {
		int clickCount = 0;
		if (dragViews != null && dragViews.size() > 0) {
			for (int i = 0; i < dragViews.size(); i++) {
				int key = dragViews.keyAt(i);
				KeyBoardDragView keyBoardDragView = dragViews.get(key);
				if (keyBoardDragView != null) {
					if (keyBoardDragView.getVisibility() == View.VISIBLE) {
						clickCount++;
						break;
					}
				}
			}
		}
		if (clickCount != 0) {
			setOverlayEnabled(true);
			ChangeKeyView	changeKeyView = new ChangeKeyView(mContext);
			changeKeyView.setTvTitle(R.string.clear_all_key_tip);
			changeKeyView.showSaveLayout2();
			changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {
				@Override
				public void onConfirm() {
					resetKeyboardState();
					keysChanged = false;
					show_all_keys.removeAllViews();
					show_all_keys.setVisibility(GONE);
					setOverlayEnabled(false);
				}

				@Override
				public void onCancel() {
					setOverlayEnabled(false);
				}

				@Override
				public void onDismiss() {
					setOverlayEnabled(false);
					show_all_keys.removeAllViews();
					show_all_keys.setVisibility(GONE);
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			changeKeyView.setLayoutParams(params);
			show_all_keys.addView(changeKeyView);
			show_all_keys.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the game-area list built from mData; picking an area applies its template with inject
	 * true, and closing removes the list.
	 */
	private void showGameAreaView() {
		GameKeyView gameKeyView = new GameKeyView(getContext(), mData);
		recommend_layout2.removeAllViews();
		recommend_layout2.setVisibility(VISIBLE);
		recommend_layout2.addView(gameKeyView);
		gameKeyView.setOnAreaOnclickListener(new GameKeyView.OnAreaClickListener() {
			@Override
			public void onClose() {
				recommend_layout2.removeAllViews();
				recommend_layout2.setVisibility(GONE);
			}

			@Override
			public void onAreaSelected(KeyMappingData.KeyTemplate template) {
				useKeyTemplate(template, false, true, 0);
			}
		});
	}

	/**
	 * Shows the login tip over the editor; an empty userName shows only the prompt, otherwise the
	 * account line is added. Tapping the tip, going to login or closing removes it and turns
	 * interception off.
	 */
	public void showLoginTip() {
		setOverlayEnabled(true);
		show_all_keys.setVisibility(VISIBLE);
		loginTip = new LoginTip(mContext);
		if (TextUtils.isEmpty(userName)) {
			loginTip.setLogoTv(StringHelper.getStringRes(R.string.key_login_tip));
		} else {
			loginTip.showAccountTip(StringHelper.getStringRes(R.string.key_login_tip),
					StringHelper.getStringRes(R.string.login_acount) + userName);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		loginTip.setLayoutParams(params);
		loginTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                setOverlayEnabled(false);
                if (loginTip != null) {
                    show_all_keys.removeView(loginTip);
                }
                show_all_keys.setVisibility(GONE);
			}
		});
		loginTip.setOnGoLoginListener(new LoginTip.LoginTipListener() {
			@Override
			public void onGoLogin() {
                setOverlayEnabled(false);
                FragmentLauncher.openAppDetail(mContext, packageName);
                if (loginTip != null) {
                    show_all_keys.removeView(loginTip);
                }
                show_all_keys.setVisibility(GONE);
			}

			@Override
			public void onClose() {
                setOverlayEnabled(false);
                if (loginTip != null) {
					show_all_keys.removeView(loginTip);
				}
                show_all_keys.setVisibility(GONE);
			}
		});
		show_all_keys.addView(loginTip);
	}

        /**
         * 选择推荐布局
         */
        public void selectRecommendTab() {
            // The chosen tab is stored under packageName + "tables" as 0 for recommend, 1 for
            // factory and 2 for My templates, which loadTemplate reads the next time.
            tra_recommend.setSelected(true);
            tra_my_keys.setSelected(false);
            tra_keys_factory.setSelected(false);
            DefaultPrefs.getInstance().putInt(packageName + "tables", 0);
            adjestRecommendKeys();
			if (recommendKeyboardView != null) {
				recommend_layout.removeAllViews();
				recommend_layout.addView(recommendKeyboardView);
			}
        }

        /**
         * 选择工厂布局
         */
        public void selectFactoryTab() {
            // Hides the keyboard layout and stores the factory tab.
            tra_keys_factory.setBackground(seletecBg);
            keyboard_layout.setVisibility(View.INVISIBLE);
            DefaultPrefs.getInstance().putInt(packageName + "tables", 1);
            tra_recommend.setSelected(false);
            tra_my_keys.setSelected(false);
            tra_keys_factory.setSelected(true);

        }

        /**
         * 选择我的布局
         */
        public void selectMyKeysTab() {
            tra_recommend.setSelected(false);
            tra_my_keys.setSelected(true);
            tra_keys_factory.setSelected(false);
            DefaultPrefs.getInstance().putInt(packageName + "tables", 2);
            adjestMyKeys();
			if (myKeyboardView != null) {
				recommend_layout.removeAllViews();
				recommend_layout.addView(myKeyboardView);
			}
			if (recommendKeyboardView != null) {
				// Leaving the recommend tab clears the selection in the recommended list.
				recommendKeyboardView.resetSelection();
			}
        }


	/**
	 * Sets the tab margin to px115; the bottom action sits at px377 when the extra button is shown
	 * (stay vision enabled or InjectKeyManager supported) and at the tab margin otherwise.
	 */
	private void adjestMyKeys() {
		RelativeLayout.LayoutParams myKeysTabParams = (RelativeLayout.LayoutParams) keyboard.getLayoutParams();
		myKeysTabParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px115);
		boolean vip = com.dortabex.center.ui.inject.InjectKeyManager.getInstance().isSupported();
		if(com.dortabex.center.ui.inject.InjectGameManager.getInstance().isStayVisionEnabled()||vip) {
			RelativeLayout.LayoutParams bottomActionParams = (RelativeLayout.LayoutParams) bottomAction.getLayoutParams();
			bottomActionParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px377);
			bottomAction.setLayoutParams(bottomActionParams);
		}else{
			RelativeLayout.LayoutParams bottomActionParam = (RelativeLayout.LayoutParams) bottomAction.getLayoutParams();
			bottomActionParam.rightMargin = myKeysTabParams.rightMargin;
			bottomAction.setLayoutParams(bottomActionParam);
		}
	}

	/**
	 * Same as adjestMyKeys with px46 for the tab and px285 for the bottom action.
	 */
	private void adjestRecommendKeys() {
		RelativeLayout.LayoutParams myKeysTabParams = (RelativeLayout.LayoutParams) keyboard.getLayoutParams();
		myKeysTabParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px46);
		boolean vip = com.dortabex.center.ui.inject.InjectKeyManager.getInstance().isSupported();
		if(com.dortabex.center.ui.inject.InjectGameManager.getInstance().isStayVisionEnabled()||vip) {
			RelativeLayout.LayoutParams bottomActionParams = (RelativeLayout.LayoutParams) bottomAction.getLayoutParams();
			bottomActionParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px285);
			bottomAction.setLayoutParams(bottomActionParams);
		}else{
			RelativeLayout.LayoutParams bottomActionParam = (RelativeLayout.LayoutParams) bottomAction.getLayoutParams();
			bottomActionParam.rightMargin = myKeysTabParams.rightMargin;
			bottomAction.setLayoutParams(bottomActionParam);
		}
	}

	// 隐藏对比文字
	private void hideCompareClick() {
		if (tv_compare_click != null && tv_compare_click.getVisibility() == View.VISIBLE) {
			tv_compare_click.setVisibility(View.GONE);
		}

	}

	private void showCompareClick() {
		if (tv_compare_click != null && tv_compare_click.getVisibility() == View.GONE) {
			tv_compare_click.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Shows the message in toastText, replacing any text already there, and hides it 1.5 s later.
	 */
	private void showTipMessage(String message) {
		toastText.setText("" + message);
		toastText.setVisibility(View.VISIBLE);
		// 1.5秒之后隐藏
		postDelayed(new Runnable() {
			@Override
			public void run() {
				toastText.setVisibility(View.GONE);
			}
		}, 1500L);
	}

	/**
	 * XOR with true flips the flag; when shown, the side panel, key list, top bar and switches
	 * come back, and when hidden they go.
	 */
	private void switchDisplayLayout() {
		isPanelVisible ^= true;
		if (isPanelVisible) {
			rightPanel.setVisibility(View.VISIBLE);
			keys_layout.setVisibility(VISIBLE);
			updateSwitchVisibility(isPanelVisible);
			topLayout.setVisibility(View.VISIBLE);
			updateSmallKeysVisibility();
			switchPanelVisibility(true);
			hasMultiFunctionKey();
		} else {
			rightPanel.setVisibility(View.GONE);
			keys_layout.setVisibility(GONE);
			switchPanelVisibility(false);
			smallKeys.setVisibility(GONE);
			updateSwitchVisibility(isPanelVisible);
		}
	}

	/**
	 * The open and close switches are always shown opposite each other.
	 */
	private void switchPanelVisibility(boolean mode) {
		if (mode) {
			displaySwichClose.setVisibility(VISIBLE);
			displaySwichOpen.setVisibility(GONE);
		} else {
			displaySwichClose.setVisibility(GONE);
			displaySwichOpen.setVisibility(VISIBLE);
		}
	}

	/**
	 * vip显示
	 */
	private void updateVipViewVisibility() {
		// The extra mapping view appears when stay vision is enabled or InjectKeyManager reports
		// support.
		boolean vip = com.dortabex.center.ui.inject.InjectKeyManager.getInstance().isSupported();
		if(com.dortabex.center.ui.inject.InjectGameManager.getInstance().isStayVisionEnabled()||vip) {
			vipView.setVisibility(VISIBLE);
		}else{
			vipView.setVisibility(GONE);
		}
	}


	/**
	 * The stay-vision button needs both the feature enabled and the panel shown.
	 */
	private void updateSwitchVisibility(boolean mode) {
		if (com.dortabex.center.ui.inject.InjectGameManager.getInstance().isStayVisionEnabled() && mode) {
			stay_layout.setVisibility(VISIBLE);
		} else {
			stay_layout.setVisibility(GONE);
		}
		updateVipViewVisibility();
	}

	/**
	 * The bottom action appears only with a mode-14 key, direction mode, and the current app in
	 * AppWhitelist.
	 */
	private void updateBottomVisibility() {
		if (hasMultiFunctionKey() && BluetoothDeviceUtils.isDirectionMode()
				&& AppWhitelist.getInstance().containsCurrentApp()) {
			bottomAction.setVisibility(View.VISIBLE);
		} else {
			bottomAction.setVisibility(GONE);
		}
	}

	/**
	 * 判断是否含有左右模式键
	 */
	private boolean hasMultiFunctionKey() {
		// Looks in map for a MultiFunctionKey in mode 14 under every name from keyCodeToName,
		// skipping mouse move and the side buttons, then for a CopyNormalKey in mode 14 under name
		// + "copy". Any exception counts as no such key.
		boolean hasKey = false;
		try {
			String[] keyNames = getKeysName();
			for (int i = 0; i < keyNames.length; i++) {
				String keyName = keyNames[i];
				if (map.containsKey(keyName) && !"Key_Mouse_Move".equals(keyName) && !"Key_Mouse_Side1".equals(keyName)
						&& !"Key_Mouse_Side2".equals(keyName)) {
					if (map.get(keyName) instanceof KeyMappingData.MultiFunctionKey) {

						int keyMode = ((KeyMappingData.MultiFunctionKey) map.get(keyName)).getKeyMode();
						if (keyMode == 14) {
							hasKey = true;
							break;
						}
					}
				}
			}
			if (!hasKey) {
				for (int i = 0; i < keyNames.length; i++) {
					String keyName = keyNames[i];
					if (map.containsKey(keyName + "copy") && !"Key_Mouse_Move".equals(keyName) && !"Key_Mouse_Side1".equals(keyName)
							&& !"Key_Mouse_Side2".equals(keyName)) {
						if (map.get(keyName + "copy") instanceof KeyMappingData.CopyNormalKey) {

							int keyMode = ((KeyMappingData.CopyNormalKey) map.get(keyName + "copy")).getKeyMode();
							if (keyMode == 14) {
								hasKey = true;
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// 出错时按没有此键处理
		}

		return hasKey;
	}

	/**
	 * 重置键盘相关状态
	 */
	public void resetKeyboardState() {
		// Removes every bound-key and copy drag view from both containers and from dragViews,
		// clears the shared lists and maps, resets the show flag to 1 and alpha to 100, and lays
		// out the special keys again.
		this.lastPackageName = "";
		this.lastGameid = "";
		configMap.clear();
		map.clear();
		pendingKeyIds.clear();
		isShowKeyBtn = 1;
		alpha = 100;
		Set<Integer> keySet = boundKeyNames.keySet();

        for (Integer code : keySet) {
            KeyBoardDragView dragView = this.dragViews.get(code);
            if (dragView != null) {
                drag_layer.removeView(dragView);
                drag_layout.removeView(dragView);
            }

            dragViews.remove(code);
        }

        for (Integer code : copyKeyCodes) {
            KeyBoardDragView dragView = this.dragViews.get(code);
            if (dragView != null) {
                drag_layer.removeView(dragView);
                drag_layout.removeView(dragView);
            }
            dragViews.remove(code);
        }

		copyKeyCodes.clear();
		boundKeyNames.clear();
		pts.clear();
		// Only drag views whose codes were in neither list are still in dragViews here. They
		// stay on screen, get their key-name preference set to true, and have their triangle reset
		// to the down image.
		for (int i = 0; i < dragViews.size(); i++) {
			int key = dragViews.keyAt(i);
			KeyBoardDragView child = this.dragViews.get(key);
			if (child != null) {
				String name1 = child.getKeyName();
				if (!TextUtils.isEmpty(name1)){
					DefaultPrefs.getInstance().putBoolean(name1,true);
				}
				child.setTriangleImage(false, R.mipmap.triangle_down);
			}
		}

		// resourcePosition is not cleared here, so the special keys return to the positions of the
		// last mapped template.
		layoutKeyViews();
	}

	/**
	 * from defaults to 0, so the template is also saved as the last template.
	 */
	public void useKeyTemplate(KeyMappingData.KeyTemplate template, boolean applyMode, boolean inject, int offsetTop) {
		useKeyTemplate(template, applyMode, inject, offsetTop, 0);
	}

	/**
	 * Central path for applying a template: optional conversion, removal of old bound and copy
	 * views, the package delay and mouse options written into the template, display settings
	 * chosen by applyMode, then positions, settings, views and indicators rebuilt. inject sends it
	 * to the device and from 0 saves it. offsetTop is stored even for a null template, which
	 * otherwise does nothing.
	 */
	public void useKeyTemplate(KeyMappingData.KeyTemplate template, boolean applyMode, boolean inject, int offsetTop,
			int from) {
		Log.d("useKeyTemplate-log", "useKeyTemplate: 1");
		Log.d("KeyboardView-0", "111222");
		if (from != 1) {
			offsetLeft = 0;
		}
		this.offsetTop = offsetTop;
		if (template != null) {
			if (BluetoothDeviceUtils.needConvertTemplate()) {
				template = StringHelper.convertTemplate(template);
			}
			this.currentKeyTemplate = template;
			configMap.clear();
			// Drag views for bound keys and copied keys must be detached and dropped from
			// dragViews before their code lists are cleared below. Clearing first would leave
			// those views attached with no way to find them.
			for (Integer code : boundKeyNames.keySet()) {
				KeyBoardDragView dragView = dragViews.get(code);
				if (dragView != null) {
					drag_layer.removeView(dragView);
					drag_layout.removeView(dragView);
				}
				dragViews.remove(code);
			}
			for (Integer code : copiedKeyIds) {
				KeyBoardDragView dragView = dragViews.get(code);
				if (dragView != null) {
					drag_layer.removeView(dragView);
					drag_layout.removeView(dragView);
				}
				dragViews.remove(code);
			}
			copiedKeyIds.clear();
			pts.clear();
			boundKeyNames.clear();
			pendingKeyIds.clear();
			if (com.dortabex.center.ui.inject.KeyboardInjectManager.mappingByPackage.get(packageName) != null) {
				KeyMappingData data = com.dortabex.center.ui.inject.KeyboardInjectManager.mappingByPackage.get(packageName);
				delayTime = data.getDelayed();
				if (data.getMouseOpeanBean() != null) {
					mouseOpenBean = data.getMouseOpeanBean();
				}
			}
			// Mouse options inside the template override those of the package mapping.
			if (template.getMouseOpenBean() != null) {
				mouseOpenBean = template.getMouseOpenBean();
			}
			template.setDelayed(delayTime);
			template.setPackageName(packageName);
			template.setMouseOpenBean(mouseOpenBean);
			// With applyMode true, offsetTop is used as the show-button flag.
			if (applyMode) {
				applyTemplateMode(template, offsetTop);
			} else {
				applyTemplateSettings(template);
			}
			// Positions come first so layoutKeyViews can place the views, and settings are filled
			// before refreshTemplateKeys reads dataCache for the indicators.
			mapKeyPositions(template);
			fillKeyConfigs(template);
			layoutKeyViews();
			refreshTemplateKeys(template);
			if (inject) {
				injectManager.sendTemplate(template);
			}
			template.setxScale(scaleX);
			template.setyScale(scaleY);
			if (from == 0) {
				dataManager.saveLastTemplate(packageName, template, 3000);
			}
			updateBottomVisibility();
			updateSmallKeysVisibility();
		}
	}

	/**
	 * The small-keys view follows whether KeyboardInjectManager supports the collimator.
	 */
	private void updateSmallKeysVisibility() {
		if (com.dortabex.center.ui.inject.KeyboardInjectManager.getInstance().isCollimatorSupported()) {
			smallKeys.setVisibility(VISIBLE);
		} else {
			smallKeys.setVisibility(GONE);
		}
	}

    /**
     * Refreshes the repeat indicator of every placed normal key whose name has a code in
     * keyIdByName.
     */
    private void refreshTemplateKeys(KeyMappingData.KeyTemplate templateData) {
        List<KeyMappingData.NormalKey> normalKeyList = templateData.getNormalKeyList();
        if (normalKeyList != null) {
            for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
                if (multiFunctionKeyList != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                        if (multiFunctionKey.getPosition() != null) {
                            if (keyIdByName.get(multiFunctionKey.getKeyName()) != null) {
                                //设置三角
                                updateMultiKeyIndicator(multiFunctionKey.getKeyName(), keyIdByName.get(multiFunctionKey.getKeyName()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置连点器的三角标记(包括副键)
     *
     * @param keyName 缓存键名
     * @param keyCode 键id
     */
    public void updateMultiKeyIndicator(String keyName, int keyCode) {
        // Clears the triangle, then shows it for mode 9: triangle_down when separate is 0 and
        // triangle otherwise. The copy at code + 4000 gets the same treatment from the key's copy
        // settings.
        if (dragViews.get(keyCode) == null) {
            return;
        }
        dragViews.get(keyCode).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey)
                dataCache.get(keyName);
        if (multiFunctionKey != null) {
            int separate = multiFunctionKey.getSeparate();
            int multiKeyMode = multiFunctionKey.getKeyMode();
            if (multiKeyMode == 9) {//连点器
                if (separate == 0) {
                    dragViews.get(keyCode).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(keyCode).setTriangleImage(true, R.mipmap.triangle);
                }
            }
            if (multiFunctionKey.isCopy() == 1) {//存在副键设置
                KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                if (copyNormalKey != null) {
                    int separate_copy = copyNormalKey.getSeparate();
                    int multiKeyMode_copy = copyNormalKey.getKeyMode();

                    if (multiKeyMode_copy == 9) {//连点器
                        if (separate_copy == 0) {
                            dragViews.get(keyCode + 4000).setTriangleImage(true, R.mipmap.triangle_down);
                        } else {
                            dragViews.get(keyCode + 4000).setTriangleImage(true, R.mipmap.triangle);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same indicator rule as updateMultiKeyIndicator, read from the copy's own settings in
     * dataCache.
     */
    public void updateCopyKeyIndicator(String keyName, int keyCode) {
        if (dragViews.get(keyCode) == null) {
            return;
        }
        dragViews.get(keyCode).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey)
                dataCache.get(keyName);
        if (copyNormalKey != null) {
            int separate = copyNormalKey.getSeparate();
            int multiKeyMode = copyNormalKey.getKeyMode();
            if (multiKeyMode == 9) {//连点器
                if (separate == 0) {
                    dragViews.get(keyCode).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(keyCode).setTriangleImage(true, R.mipmap.triangle);
                }
            }
        }
    }

    /**
     * 查找view并设置点击监听
     */
    public <V> V findViewWithClick(@IdRes int id, View.OnClickListener listener) {
        // The unchecked cast adapts to the caller's variable type; a wrong type fails with a
        // ClassCastException at the assignment.
        View v = findViewById(id);
        v.setOnClickListener(listener);
        return (V) v;
    }

    public <V> V findTypedView(@IdRes int id) { return (V) findViewById(id); }
    /**
     * 弹出删除副键的pop
     */
    private void showCopyTeamPopupWindow(final View view) {
        // Shows a delete-only menu for a key in a PopupWindow: below the key when its top is less
        // than 340 pixels from the top of the screen, above it otherwise. Deleting dismisses the
        // window and removes the key; dismissing sets canShowPopup again.
        try {

            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(this.getContext().LAYOUT_INFLATER_SERVICE);
            //加载pop布局，设置删除的监听事件
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            View customView;
            if (location[1] < 340){
                customView= inflater.inflate(R.layout.copy_team_pop_bottom, null);
            }else{
                customView= inflater.inflate(R.layout.copy_team_pop, null);
            }

            LinearLayout deleteLayout = (LinearLayout) customView.findViewById(R.id.delect);

            int pop_width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int pop_hight = getResources().getDimensionPixelOffset(R.dimen.px122);

            // 创建popupWindow
            final PopupWindow popupWindow = new PopupWindow(customView, pop_width, pop_hight);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            deleteLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // 关闭弹框
                    popupWindow.dismiss();

                    // 删除副键
                    removeKeyView(view);
                }
            });
            // 设置popWindow的显示和消失动画
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    canShowPopup = true;
                }
            });
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            ColorDrawable dw = new ColorDrawable(-1);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置popWindow的焦点，是否可以点击返回键返回弹窗
            popupWindow.setFocusable(false);
            //点击空白处使窗口消失
            popupWindow.setOutsideTouchable(true);
            //刷新状态
            popupWindow.update();
            // 显示popWindow
            if (location[1] < 340){
                // x centers the menu on the key with a 5-pixel shift, so a key at 800 with width
                // 100 and a menu width of 230 gives 800 + 50 + 5 - 115 = 740.
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 + 5 - pop_width / 2, location[1] + pop_hight);
            }else{
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 + 5 - pop_width / 2, location[1] - pop_hight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 删除副键的浮层
    private void showCopyTeamOverlay(final View view) {
        // Same delete-only menu drawn inside keyCopyPopContainer, positioned from the key's x and
        // y within its parent; tapping the container outside the menu closes it.
        try {
            //获取坐标
            float X = view.getX();
            float Y = view.getY();
            LogUtils2.logDebug("XXXXX-log-kk","X:"+X+"  Y:"+Y);
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(this.getContext().LAYOUT_INFLATER_SERVICE);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            View customView;
            if (location[1] < 340){
                customView= inflater.inflate(R.layout.copy_team_pop_bottom1, null);
            }else{
                customView= inflater.inflate(R.layout.copy_team_pop1, null);
            }
            LinearLayout deleteLayout = (LinearLayout) customView.findViewById(R.id.delect);

            int pop_width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int pop_hight = getResources().getDimensionPixelOffset(R.dimen.px122);

            deleteLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    keyCopyPopContainer.setVisibility(GONE);
                    canShowPopup = true;
                    // 删除副键
                    removeKeyView(view);
                }
            });
            float popuX = 0;
            float popuY = 0;
            if (location[1] < 340){//显示在下方
                popuX =X - view.getWidth()/2;
                popuY =Y+ view.getHeight();
            }else{//显示在上方
                popuX = X - pop_width/2 + view.getWidth()/2;
                popuY =Y-pop_hight;
            }
            customView.setX(popuX);
            customView.setY(popuY);
            keyCopyPopContainer.removeAllViews();
            keyCopyPopContainer.addView(customView);
            keyCopyPopContainer.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    canShowPopup = true;
                    keyCopyPopContainer.setVisibility(GONE);
                }
            });
            keyCopyPopContainer.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy and delete menu drawn inside keyCopyPopContainer. Deleting a key that has a copy asks
     * for confirmation first; other keys are removed at once.
     */
    private void showCopyPopupOverlay(final View view) {
        try {
            //获取坐标
            float X = view.getX();
            float Y = view.getY();
            LogUtils2.logDebug("XXXXX-log-kk","X:"+X+"  Y:"+Y);
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(this.getContext().LAYOUT_INFLATER_SERVICE);
            //加载pop布局，设置复制 删除的监听事件
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            View customView;
            if (location[1] < 340){
                customView= inflater.inflate(R.layout.copy_pop_bottom1, null);
            }else{
                customView= inflater.inflate(R.layout.copy_pop1, null);
            }


            LinearLayout copyLayout = (LinearLayout) customView.findViewById(R.id.copy);
            LinearLayout deleteLayout = (LinearLayout) customView.findViewById(R.id.delect);

            int pop_width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int pop_hight = getResources().getDimensionPixelOffset(R.dimen.px266);

            copyLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    copyKey(view);
                    // 关闭弹框
                    keyCopyPopContainer.setVisibility(GONE);
                    canShowPopup = true;
                }
            });
            deleteLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // 关闭弹框
                    keyCopyPopContainer.setVisibility(GONE);
                    canShowPopup = true;
                    // 删除副键
                    if (copiedKeyIds != null && copiedKeyIds.size() > 0) {
                        // If tag + 4000 is in copiedKeyIds, deletion goes through the
                        // DelectCopyKey confirmation, and removeCopyKey runs only from onOk.
                        if (copiedKeyIds.contains((int) (view.getTag()) + 4000)) {
                            //禁止操作
                            setOverlayEnabled(true);
                            DelectCopyKey delectCopyKey = new DelectCopyKey(getContext());
                            delectCopyKey.setOnItemClickListener(new DelectCopyKey.OnItemClickListener() {
                                @Override
                                public void onOk() {
                                    removeKeyView(view);
                                    setOverlayEnabled(false);
                                    interceptLayout.removeAllViews();
                                    interceptLayout.setVisibility(GONE);
                                }

                                @Override
                                public void onClose() {
                                    setOverlayEnabled(false);
                                    interceptLayout.removeAllViews();
                                    interceptLayout.setVisibility(GONE);
                                }
                            });
                            interceptLayout.setVisibility(VISIBLE);
                            interceptLayout.addView(delectCopyKey);
                            return;
                        }
                    }
                    removeKeyView(view);
                }
            });
            float popuX = 0;
            float popuY = 0;
            if (location[1] < 340){//显示在下方
                popuX = X - pop_width/2 + view.getWidth()/2;
                popuY =Y+ view.getHeight();
            }else{//显示在上方
                popuX = X - pop_width/2 + view.getWidth()/2;
                popuY =Y-pop_hight;
            }
            customView.setX(popuX);
            customView.setY(popuY);
            keyCopyPopContainer.removeAllViews();
            keyCopyPopContainer.addView(customView);
            keyCopyPopContainer.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    canShowPopup = true;
                    keyCopyPopContainer.setVisibility(GONE);
                }
            });
            keyCopyPopContainer.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 弹出复制的pop
     */
    private void showCopyPopupWindow(final View view) {
        // Copy and delete menu shown in a PopupWindow, with the same confirmation rule for keys
        // that have a copy.
        try {

            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(this.getContext().LAYOUT_INFLATER_SERVICE);
            //加载pop布局，设置复制 删除的监听事件
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            View customView;
            if (location[1] < 340){
                customView= inflater.inflate(R.layout.copy_pop_bottom, null);
            }else{
                customView= inflater.inflate(R.layout.copy_pop, null);
            }


            LinearLayout copyLayout = (LinearLayout) customView.findViewById(R.id.copy);
            LinearLayout deleteLayout = (LinearLayout) customView.findViewById(R.id.delect);

            int pop_width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int pop_hight = getResources().getDimensionPixelOffset(R.dimen.px266);

            // 创建popupWindow
            final PopupWindow popupWindow = new PopupWindow(customView, pop_width, pop_hight);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            copyLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    copyKey(view);
                    // 关闭弹框
                    popupWindow.dismiss();
                }
            });
            deleteLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // 关闭弹框
                    popupWindow.dismiss();

                    // 删除副键
                    if (copiedKeyIds != null && copiedKeyIds.size() > 0) {
                        if (copiedKeyIds.contains((int) (view.getTag()) + 4000)) {
                            //禁止操作
                            setOverlayEnabled(true);
                            DelectCopyKey delectCopyKey = new DelectCopyKey(getContext());
                            delectCopyKey.setOnItemClickListener(new DelectCopyKey.OnItemClickListener() {
                                @Override
                                public void onOk() {
                                    removeKeyView(view);
                                    setOverlayEnabled(false);
                                    interceptLayout.removeAllViews();
                                    interceptLayout.setVisibility(GONE);
                                }

                                @Override
                                public void onClose() {
                                    setOverlayEnabled(false);
                                    interceptLayout.removeAllViews();
                                    interceptLayout.setVisibility(GONE);
                                }
                            });
                            interceptLayout.setVisibility(VISIBLE);
                            interceptLayout.addView(delectCopyKey);
                            return;
                        }
                    }
                    removeKeyView(view);
                }
            });
            // Lets the window extend past the screen edges.
            popupWindow.setClippingEnabled(false);
            // 设置popWindow的显示和消失动画
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    canShowPopup = true;
                }
            });
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            ColorDrawable dw = new ColorDrawable(-1);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置popWindow的焦点，是否可以点击返回键返回弹窗
            popupWindow.setFocusable(false);
            //点击空白处使窗口消失
            popupWindow.setOutsideTouchable(true);
            //刷新状态
            popupWindow.update();
            // 显示popWindow
            if (location[1] < 340){
                // Below the key the window is shifted down by half its height minus px5.
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - pop_width / 2, location[1] + pop_hight / 2 - getResources().getDimensionPixelOffset(R.dimen.px5));
            }else{
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - pop_width / 2, location[1] - pop_hight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copy a key.
     */
    private void copyKey(View view) {
        // Creates a copy at code + 4000, centered a quarter of the original's height below its
        // top, with a mode-1 setting; a copy of Q (45) becomes 4045 named "Qcopy". Mouse move, the
        // direction pad, the keyboard key, the rocker, copies themselves, keys already copied and
        // _MULTI keys are refused with a tip.
        String keyName = KeyboardTemptateAdapterView.keyCodeToName.get(view.getTag());
        if (TextUtils.isEmpty(keyName)) {
            showTipMessage(StringHelper.getStringRes(R.string.keys_copy_3));
            return;
        }

        if (keyName.equals("Key_Mouse_Move") ||
                keyName.equals("Key_Keyboard_Dir") ||
                keyName.equals("Key_Keyboard_Temp") || keyName.equals("Key_Mouse_Rocker")
        ) {
            showTipMessage(StringHelper.getStringRes(R.string.keys_copy_2));
            return;
        }

        if (keyName.contains("copy")) {
            showTipMessage(StringHelper.getStringRes(R.string.keys_copy_3));
            return;
        }

        int keyCode = (int) view.getTag();
        KeyBoardDragView dragView = dragViews.get(keyCode);
        float X = dragView.getLeft() + dragView.getWidth() / 2;
        float Y = dragView.getTop() + dragView.getHeight() / 4;

        int copyKey = 4000 + keyCode;
        String copyKeyName = keyName + "copy";

        if (copiedKeyIds.contains(copyKey)) {
            showTipMessage(StringHelper.getStringRes(R.string.keys_copy_4));
            return;
        }

        if (keyName.contains("_MULTI")) {
            showTipMessage(StringHelper.getStringRes(R.string.keys_copy_5));
            return;
        }

        KeyMappingData.Position position = new KeyMappingData.Position(X, Y);
        keyPositions.put(copyKey, position);
        KeyMappingData.CopyNormalKey key = new KeyMappingData.CopyNormalKey();
        key.setKeyMode(1);
        key.setKeyName(copyKeyName);
        key.setSeriesClickTimes(0);
        dataCache.put(copyKeyName, key);
        copiedKeyIds.add(copyKey);
        // Copies of the mouse and side buttons keep the original's icon; other copies use the
        // keyboard-key image with the original's label.
        if (keyCode == 9007
                || keyCode == 9006
                || keyCode == 9018
                || keyCode == 9019) {
            placeDragView(copyKey, keyBitmaps.get(keyCode), (int) X, (int) Y, null);
        } else {
            placeDragView(copyKey, BitmapUtils.loadBitmapRes(R.mipmap.key_temp), (int) X, (int) Y, null);
            dragViews.get(copyKey).setKeyLabel(getKeyDisplayName(keyName));
        }
        dragViews.get(copyKey).setCopyVisible(true);
        dragViews.get(copyKey).setVisibility(View.VISIBLE);
    }

    //长摁监听
    @Override
    public boolean onLongClick(View v) {
        // The tip for the key is shown first. Nothing more happens while an overlay is open or for
        // the keyboard-key slot. Otherwise canShowPopup is cleared and a menu opens: delete-only
        // when isK1Dir and isLowVersionK1W1 are both true, copy and delete otherwise, drawn
        // in-view on the AppState.deviceModel device and as a PopupWindow elsewhere.
        showLongPressTip((int) v.getTag());
        if (interceptLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        if ((int) (v.getTag()) == 9009) {
            return true;
        }
        canShowPopup = false;
        if (BluetoothDeviceUtils.isK1Dir() && BluetoothDeviceUtils.isLowVersionK1W1()) {
            if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                showCopyTeamOverlay(v);
            } else {
                showCopyTeamPopupWindow(v);
            }
        } else {
            if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                showCopyPopupOverlay(v);
            } else {
                showCopyPopupWindow(v);
            }
        }
        return true;
    }

    /**
     * Shows a tip for six of the special keys; other codes show nothing.
     */
    private void showLongPressTip(int keyCode) {
        switch (keyCode) {
            case 9005:
                showTipMessage(StringHelper.getStringRes(R.string.mouse_long_tip_1));
                break;
            case 9006:
                showTipMessage(StringHelper.getStringRes(R.string.mouse_long_tip_2));
                break;
            case 9007:
                showTipMessage(StringHelper.getStringRes(R.string.mouse_long_tip_3));
                break;
            case 9008:
                showTipMessage(StringHelper.getStringRes(R.string.mouse_long_tip_5));
                break;
            case 9009:
                showTipMessage(StringHelper.getStringRes(R.string.mouse_long_tip_6));
                break;
            case 9010:
                showTipMessage(StringHelper.getStringRes(R.string.mouse_long_tip_4));
                break;
            default:
                break;
        }
    }

    /**
     * Hides the delete hint image and the on-screen text hint.
     */
    private void hideHints() {
        hintImage.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
    }

    /**
     * For the eight special keys, records whether dataCache already holds settings for the pressed
     * key; other keys leave downKeyValid unchanged.
     */
    @Override
    public void onDown(View v) {
        try {
            int index = findKeyIndex((int) v.getTag());
            if (index != -1) {
                String keyName = keyNames[index];
                if (dataCache != null && dataCache.get(keyName) == null) {
                    downKeyValid = false;
                } else {
                    downKeyValid = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A view without a key name is left alone. Removing a copy deletes its view and record;
     * removing an original also deletes its copy at code + 4000. A bound keyboard key is removed
     * entirely, while a special key is parked back over its library icon with its settings dropped
     * and its icon shown again.
     */
    private void removeKeyView(View view){
        Integer keyCode = (Integer) view.getTag();
        KeyBoardDragView dragView = dragViews.get(keyCode);
        String keyName = dragView.getKeyName();
        if (TextUtils.isEmpty(keyName)) {
            return;
        }

        if (!TextUtils.isEmpty(keyName)) {
            // Sets a preference named after the key to true, as resetKeyboardState also does.
            DefaultPrefs.getInstance().putBoolean(keyName, true);
        }

        if (dragView.getKeyName().contains("copy")) {
            //需要删除数据列表中的映射值
            copiedKeyIds.remove(keyCode);
            dragLayerFront.removeView(dragView);
            dragLayerBack.removeView(dragView);
            dragView = null;
            dataCache.remove(keyCode);
            dragViews.remove(keyCode);
            boundKeyNames.remove(keyCode);
        }


        if (keyCodeToName.containsKey(keyCode) && copiedKeyIds != null && copiedKeyIds.size() > 0) {
            int backupKeyId = keyCode + 4000;
            if (copiedKeyIds.contains(backupKeyId)) {
                copiedKeyIds.remove(Integer.valueOf(backupKeyId));
                KeyBoardDragView backupView = dragViews.get(backupKeyId);
                dragLayerFront.removeView(backupView);
                dragLayerBack.removeView(backupView);
                dataCache.remove(backupKeyId);
                dragViews.remove(backupKeyId);
                boundKeyNames.remove(backupKeyId);
            }
        }

        if (dragViews.get(keyCode) != null) {
            dragViews.get(keyCode).setTriangleImage(false, R.mipmap.triangle_down);
        }

        if (findKeyIndex(keyCode) == -1) {
            dragLayerFront.removeView(dragView);
            dragLayerBack.removeView(dragView);
            dataCache.remove(keyCodeToName.get(keyCode));
            dragViews.remove(keyCode);
            boundKeyNames.remove(keyCode);
        } else {
            View itemView = keyImageViews.get(resolveKeyCode(keyCode));

            libraryView.getOffsetLeft();
            itemView.getLeft();
            int px = itemView.getWidth() / 2;
            int py = libraryView.getOffsetTop() + itemView.getTop() + itemView.getHeight() / 2;
            if (keyCode == 9008) {
                px = computeKeyX(keyCode, itemView);
                py = getViewCenterY(itemView);
            } else if (keyCode == 9010) {
                px = computeKeyX(keyCode, itemView);

                //清除联动
                selectedKeyCodes.clear();
            } else if (keyCode == 9009) {
                px = computeKeyX(keyCode, itemView);
                py = getViewCenterY(itemView);

                // Parking the keyboard key also unbinds every code held in selectedKeyCodes.
                for (Integer key : selectedKeyCodes) {
                    boundKeyNames.remove(key);
                }
            } else if (keyCode == 9018 || keyCode == 9019) {
                px = computeKeyX(keyCode, itemView);
                py = getViewCenterY(itemView);
            } else {
                px = computeKeyX(keyCode, itemView);
            }

            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();

            // Margins put the view's center on the icon center; width is used for both axes
            // because the views are square.
            lp.leftMargin = px  - view.getWidth() / 2;
            lp.topMargin = py - view.getWidth() /2;
            dataCache.remove(keyCodeToName.get(keyCode));
            keyPositions.remove(keyCode);
            view.setLayoutParams(lp);
            setKeyViewVisible(keyCode, false);
        }
        deletedImage.setVisibility(View.GONE);
    }

    /**
     * Ends a drag: reopens the panel that was showing unless a setting panel is open. A dropped
     * direction pad removes any bound key that uses one of its letters, together with its view and
     * settings.
     */
    @Override
    public void onUp(View view) {
        editMode = true;
        if(!isEditing) {
            LogUtils2.logDebug("onUp-log", "lastDisplayView : " + viewState);
            switch (viewState) {
                case 1:
                    showMainLayout();
                    break;
                case 2:
                    showLibraryPanel();
                    break;
            }
        }

        int keyCode = (Integer) view.getTag();
        if (9010 == keyCode) {
            for (Integer code : selectedKeyCodes) {
                if (boundKeyNames.containsKey(code)) {
                    KeyBoardDragView dragView2 = dragViews.get(code);
                    dragLayerFront.removeView(dragView2);
                    dragLayerBack.removeView(dragView2);
                    String keyName2 = keyCodeToName.get(code);
                    dataCache.remove(keyName2);
                    dragViews.remove(code);
                    boundKeyNames.remove(code);
                }
            }
        }

        hideHints();
        canShowPopup = true;
        // A drag after construction shows the second guide while its preference allows.
        if(isLoading){
            showFirstLookGuide();
        }
        isLoading = false;
        DefaultPrefs.getInstance().putBoolean("fisrt_keyboard"+AppState.selectedTag,false);
    }

    /**
     * Index of the code among the eight special keys, or -1.
     */
    private int findKeyIndex(int keyCode) {
        for (int i = 0; i < mouseKeyCodes.length; i++) {
            if (mouseKeyCodes[i] == keyCode) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the direction pad and the rocker store a size: half the zoomed size, at least 100, so
     * 360 gives 180 and 150 gives 100. The view must be one of the eight special keys.
     */
    @Override
    public void onZoom(View view, int size) {
        int keyIndex = findKeyIndex((Integer) view.getTag());
        String keyName = keyNames[keyIndex];
        if (keyName.equals("Key_Keyboard_Dir")) {
            KeyMappingData.OrientationKey key = (KeyMappingData.OrientationKey) dataCache.get(keyName);
            if (key == null) {
                key = new KeyMappingData.OrientationKey();
                dataCache.put(keyName, key);
            }
            int radius = size / 2;
            // keep the radius at 100 or more
            if (radius < 100) {
                radius = 100;
            }
            key.setRadiusSize(radius);
        }
        if (keyName.equals("Key_Mouse_Rocker")) {
            KeyMappingData.MouseRocker rocker = (KeyMappingData.MouseRocker) dataCache.get(keyName);
            if (rocker == null) {
                rocker = new KeyMappingData.MouseRocker();
                dataCache.put(keyName, rocker);
            }
            int radius = size / 2;
            if (radius < 100) {
                radius = 100;
            }
            rocker.setRadiusSize(radius);
        }
    }



    /**
     * Start of a drag: marks editing, hides the main layout and the library panel (keeping create
     * mode), and creates default settings for a special key that has none yet. isLoading lets the
     * next onUp show the second guide.
     */
    @Override
    public void onMove(View view) {
        editMode = true;
        keysEnabled = false;
        hideDragLayerIfVisible();
        hideLibraryPanel(true);

        int keyCode = (Integer) view.getTag();

        if(keyCode != 9009) {
            int keyIndex = findKeyIndex(keyCode);
            String keyName = keyIndex == -1 ? keyCodeToName.get(null) : keyNames[keyIndex];
            if (!TextUtils.isEmpty(keyName)) {
                createDefaultKey(keyName);
            }
        }

        isLoading = true;

    }

    /**
     * Adds every currently visible drag view to cachedViews, then applies the visibility to the
     * whole cache. showKeysPanel clears the cache after showing, so a hide followed by a show acts
     * on the views that were visible before the hide.
     */
    private void setDragViewsVisible(boolean visible) {

        for(int i = 0 ; i < dragViews.size();i ++) {
            KeyBoardDragView keyBoardDragView = dragViews.get(dragViews.keyAt(i));
            View dragView = keyBoardDragView;
            if(dragView.getVisibility()==View.VISIBLE){
                cachedViews.add(dragView);
            }
        }

        for(View view : cachedViews){
            if(visible){
                view.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.INVISIBLE);
            }
        }

        if (visible) {
            showMainLayout();
        } else {
            hideMainLayout();
        }

    }

    /**
     * Brings back the views hidden by setDragViewsVisible(false), clears the cache, and shows the
     * root, main layout and both drag layers while hiding the dialog layer.
     */
    private void showKeysPanel() {
        setDragViewsVisible(true);
        cachedViews.clear();
        keysRootView.setVisibility(View.VISIBLE);
        showMainLayout();

        dragLayerFront.setVisibility(VISIBLE);
        dragLayerBack.setVisibility(VISIBLE);
        interceptLayout.setVisibility(GONE);
    }

    /**
     * On a device whose model string matches this check, x is moved left by the notch size from
     * the configuration of the selected app. The key is then placed with the keyboard-key bitmap
     * and its label.
     */
    private void placeKeyAt(String keyName, int keyCode, int px, int py) {

        if (DeviceInfo2.getModel().contains("MI 8")) {
            Configuration configuration = ConfigManager.getInstance().getConfiguration(AppState.selectedTag);
            if (configuration != null) {
                px -= configuration.getNotchSize();
            }
        }
        placeDragView(keyCode, keyBitmaps.get(Integer.valueOf(9009)), px, py, null);
        dragViews.get(keyCode).setKeyLabel(getKeyDisplayName(keyName));
        dragViews.get(keyCode).setVisibility(VISIBLE);
    }

    /**
     * Opens the setting panel that matches the tapped key: mouse move, direction pad, copy,
     * rocker, or key and wheel settings. Special keys use their own center and icon; bound keys
     * and copies use a snapshot of the drag view and the tap point. The keyboard-key slot and keys
     * without a name open nothing. Each panel writes dataCache on confirm and brings the keys back
     * through showKeysPanel.
     */
    @Override
    public void onQuickTap(View view,float x,float y){
        isEditing = true;
        keysEnabled=false;
        canShowPopup = true;
        bottomButtonLayout.setVisibility(View.GONE);
        final int keyIndex = findKeyIndex((Integer) view.getTag());
        final int keyCode = (Integer) view.getTag();

        final String keyName;
        Bitmap bitmap;

        if (keyCodeToName.containsKey(keyCode)) {
            if (keyIndex == -1) {
                keyName = boundKeyNames.get(keyCode);
                bitmap = BitmapUtils.getViewBitmap(dragViews.get(keyCode));
            } else {
                keyName = keyNames[keyIndex];
                bitmap = keyBitmaps.get(view.getTag());
                x = view.getLeft() + view.getWidth() / 2;
                y = view.getTop() + view.getHeight() / 2;
            }
        } else {
            // A code outside keyCodeToName is taken as a copy, named after code - 4000 plus
            // "copy".
            keyName = keyCodeToName.get(keyCode - 4000) + "copy";
            bitmap = BitmapUtils.getViewBitmap(dragViews.get(keyCode));
        }

        if(TextUtils.isEmpty(keyName) || keyName.equals("Key_Keyboard_Temp")){
            return;
        }
        removeAddView();
        // The keys are hidden while the panel is open, and the panel is the only child of
        // interceptLayout.
        dragLayout.setVisibility(View.INVISIBLE);
        interceptLayout.removeAllViews();
        interceptLayout.setVisibility(View.VISIBLE);
        setDragViewsVisible(false);

        if(keyName.equals("Key_Mouse_Move")){
            KeyMappingData.Mouse mouse = (KeyMappingData.Mouse) dataCache.get(keyName);
            final NewMouseMoveSettingView settingView = new NewMouseMoveSettingView(appContext,keyName,bitmap,mouse,x,y,false);
            settingView.setKeySettingOnclickListener(new NewMouseMoveSettingView.KeySettingListener(){
                @Override
                public void onCancel() {
                    if (settingView != null) {
                        interceptLayout.removeView(settingView);
                    }

                    isEditing = false;
                    showKeysPanel();
                }

                @Override
                public void onConfirm(KeyMappingData.Mouse data) {
                    if (settingView != null) {
                        interceptLayout.removeView(settingView);
                    }

                    if(data != null){
                        dataCache.put(keyName,data);
                    }

                    isEditing = false;
                    showKeysPanel();
                }
            });

            interceptLayout.addView(settingView);
        }else if(keyName.equals("Key_Keyboard_Dir")){
            dragViews.get(keyCode).setVisibility(View.VISIBLE);
            final int keyCode2 = keyCode;
            KeyMappingData.OrientationKey data = (KeyMappingData.OrientationKey) dataCache.get(keyName);
            final NewKeyBoardDirSettingView settingView = new NewKeyBoardDirSettingView(appContext,keyName,data,x,y,false);
            settingView.setKeySettingOnclickListener(new NewKeyBoardDirSettingView.DirSettingListener(){

                @Override
                public void onClose() {
                    if (settingView != null) {
                        interceptLayout.removeView(settingView);
                    }

                    isEditing = false;
                    showKeysPanel();
                }

                @Override
                public void onRingWidthChanged(int progress) {
                    if(progress!=0) {
                        applyKeySize(progress,keyCode2);
                    }
                }

                @Override
                public void onConfirm(KeyMappingData.OrientationKey data) {
                    if (settingView != null) {
                        interceptLayout.removeView(settingView);
                    }

                    if(data != null) {
                        dataCache.put(keyName, data);
                        // Letters the pad held before are unbound before the new letters are
                        // bound.
                        for (Integer selectedKeyCode : selectedKeyCodes) {
                            boundKeyNames.remove(selectedKeyCode);
                        }
                        setDirKeyToHasKeyBoardCode(data);
                    }
                    isEditing = false;
                    showKeysPanel();
                }
            });


            interceptLayout.addView(settingView);
        }else if (keyName.contains("copy")) {
            final int keyCode2 = keyCode;
            final float itemX = x;
            final float itemY = y;
            final Bitmap itemBitmap = bitmap;
            KeyMappingData.CopyNormalKey data = (KeyMappingData.CopyNormalKey) dataCache.get(keyName);
            final NewKeyboardSettingCopyView settingView = new NewKeyboardSettingCopyView(appContext, keyName, bitmap, data, (int) x, (int) y, false);
            settingView.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {
                @Override
                public void onCancel() {
                    interceptLayout.removeView(settingView);
                    showKeysPanel();
                    // Cancel and save both place the copy again at the tap point with its snapshot
                    // bitmap and refresh its indicator.
                    placeDragView(keyCode, itemBitmap, (int) itemX, (int) itemY, null);
                    dragViews.get(keyCode2).setVisibility(VISIBLE);
                    updateCopyKeyIndicator(keyName, keyCode2);
                    updateBottomVisibility();
                    isEditing = false;
                }

                @Override
                public void onSave(Object bean) {
                    KeyMappingData.CopyNormalKey copyData = (KeyMappingData.CopyNormalKey) bean;
                    interceptLayout.removeView(settingView);

                    dataCache.put(keyName, copyData);
                    showKeysPanel();
                    placeDragView(keyCode, itemBitmap, (int) itemX, (int) itemY, null);
                    dragViews.get(keyCode2).setVisibility(VISIBLE);
                    updateCopyKeyIndicator(keyName, keyCode2);

                    // A copy saved in mode 3 is listed in pendingKeyIds once; any other mode
                    // removes it.
                    if (copyData.getKeyMode() == 3) {
                        if (!pendingKeyIds.contains(keyCode2)) {
                            pendingKeyIds.add(keyCode2);
                        }
                    } else {
                        pendingKeyIds.remove(Integer.valueOf(keyCode2));
                    }

                    updateBottomVisibility();
                    isEditing = false;
                }
            });

            interceptLayout.addView(settingView);
        }else if(keyName.equals("Key_Mouse_Rocker")){
            KeyMappingData.MouseRocker data = (KeyMappingData.MouseRocker) dataCache.get(keyName);
            final NewMouseRockerSettingView settingView = new NewMouseRockerSettingView(appContext, keyName, bitmap, data, x, y,false);
            settingView.setKeySettingOnclickListener(new NewMouseRockerSettingView.KeySettingListener(){
                @Override
                public void onCloseClick() {
                    if (settingView != null) {
                        interceptLayout.removeView(settingView);
                    }
                    showKeysPanel();
                    isEditing = false;
                }

                @Override
                public void onRadiusChanged(int progress) {
                    if(progress!=0) {
                        applyKeySize(progress,keyCode);
                    }
                }

                @Override
                public void onConfirm(KeyMappingData.MouseRocker data) {
                    if (settingView != null) {
                        interceptLayout.removeView(settingView);
                    }
                    if(data != null) {
                        dataCache.put(keyName, data);
                    }
                    showKeysPanel();
                    isEditing = false;
                }
            });

            interceptLayout.addView(settingView);
        }else{
            KeyMappingData.MultiFunctionKey data = (KeyMappingData.MultiFunctionKey) dataCache.get(keyName);
            NewKeySettingView settingOV = null;
            // Side buttons get the wheel settings view; all other keys get the keyboard settings
            // view.
            if(keyName.contains("Key_Mouse_Side")) {
                settingOV = new NewKeyboardSettingWheelView(appContext, keyName, bitmap, data, (int) x, (int) y,false);
            }else{
                settingOV = new NewKeyBoardSettingView(appContext, keyName, bitmap, data, (int) x, (int) y,false);
            }
            final NewKeySettingView settingView = settingOV;
            final float itemX = x;
            final float itemY = y;
            settingView.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {
                @Override
                public void onCancel() {

                    interceptLayout.removeView(settingView);

                    showKeysPanel();

                    // Bound keys (index -1) are placed again at the tap point with the
                    // keyboard-key image.
                    if (keyIndex == -1) {
                        placeKeyAt(keyName, keyCode, (int) itemX, (int) itemY);
                    }

                    updateMultiKeyIndicator(keyName, keyCode);
                    updateBottomVisibility();
                    isEditing = false;
                }

                @Override
                public void onSave(Object bean) {
                   KeyMappingData.MultiFunctionKey multiData = (KeyMappingData.MultiFunctionKey) bean;

                   interceptLayout.removeView(settingView);

                   dataCache.put(keyName, multiData);
                   showKeysPanel();

                    if (keyIndex == -1) {
                        placeKeyAt(keyName, keyCode, (int) itemX, (int) itemY);
                    }

                    updateMultiKeyIndicator(keyName, keyCode);
                    if (multiData.getKeyMode() == 3) {
                        if (!pendingKeyIds.contains(keyCode)) {
                            pendingKeyIds.add(keyCode);
                        }
                    } else {
                        pendingKeyIds.remove(Integer.valueOf(keyCode));
                    }
                    updateBottomVisibility();
                    isEditing = false;
                }
            });


            interceptLayout.addView(settingView);
        }
    }

    // Applies the color matrix to the image and to its background
    private void applyColorFilter(ImageView iv, float[] identityMatrix) {
        // Applies the matrix to the image and, when present, its background, and enables the
        // drawing cache; a null view is skipped.
        if (iv != null) {
            iv.setDrawingCacheEnabled(true);
            iv.setColorFilter(new ColorMatrixColorFilter(identityMatrix));
            if(iv.getBackground()!=null)
                iv.getBackground().setColorFilter(new ColorMatrixColorFilter(identityMatrix));
        }
    }

    /**
     * Hides the main layout only when it is visible.
     */
    private void hideDragLayerIfVisible() {
        if (dragLayout.getVisibility() == View.VISIBLE) {
            hideMainLayout();
        }
    }


    /**
     * Saves only the superclass state, wrapped in a Bundle under "instance".
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable("instance", superState);
        return bundle;
    }

    /**
     * Unwraps the Bundle written by onSaveInstanceState; any other state goes to the superclass
     * unchanged.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("instance");
            super.onRestoreInstanceState(superState);
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    /**
     * Both arrays hold the same codes, so a special code maps to itself and any other code to -1.
     */
    private int mapDragKeyCode(int keyCode) {
        for (int i = 0; i < dragKeyCodes.length; i++) {
            if (keyCode == dragKeyCodes[i]) {
                return mouseKeyCodes[i];
            }
        }
        return -1;
    }

    /**
     * Otto delivers this event while the view is attached (see onAttachedToWindow). A key event
     * first binds the key when the keyboard slot is waiting, then lights the matching key, then is
     * passed on as a RockerEvent; errors are logged.
     */
    @Subscribe
    public void dispatchGattKeyboardEvent(GattKeyboardEvent event) {
        try {
            final GamepadBean gb = event.getGamepadBean();
            if (gb != null) {
                setKeyBoard(gb);
                setKeyLight(gb);
                BusProvider.post(new RockerEvent(gb));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Highlights the on-screen key that matches a gamepad key event.
    private void setKeyLight(GamepadBean bean) {
        // Action 0 brightens, action 1 restores, and action 2 brightens and then restores after
        // 500 ms through dragRunnable. A letter held by the direction pad lights the pad; another
        // non-special key lights its drag view; a special key lights its library icon, or its drag
        // view when the icon is hidden.
        int keyCode = bean.getKeyCode();
        int keyAction = bean.getAction();
        if (findKeyIndex(keyCode) == -1) {
            if (this.selectedKeyCodes.contains(Integer.valueOf(keyCode))) {
                ImageView img = keyImageViews.get(9010);
                if (img != null) {
                    if (keyAction == 0) {
                        applyColorFilter(img.getVisibility() == VISIBLE ? img : dragViews.get(9010).getDragView(), matrixValues);
                    }
                    if (keyAction == 1) {
                        applyColorFilter(img.getVisibility() == VISIBLE ? img : dragViews.get(9010).getDragView(), identityMatrix);
                    }
                }
            } else {
                if (!(keyAction != 0 || dragViews.get(keyCode) == null)) {
                    applyColorFilter(dragViews.get(keyCode).getDragView(), matrixValues);
                }
                if (!(keyAction != 1 || dragViews.get(keyCode) == null)) {
                    applyColorFilter(dragViews.get(keyCode).getDragView(), identityMatrix);
                }
            }
        } else {
            ImageView imageView = this.keyImageViews.get(keyCode);
            if (imageView != null) {
                if (keyAction == 0) {
                    applyColorFilter(imageView.getVisibility() == VISIBLE ? imageView : dragViews.get(keyCode).getDragView(), matrixValues);
                }
                if (keyAction == 1) {
                    applyColorFilter(imageView.getVisibility() == VISIBLE ? imageView : dragViews.get(keyCode).getDragView(), identityMatrix);
                }
                if (keyAction == 2) {
                    applyColorFilter(imageView.getVisibility() == VISIBLE ? imageView : dragViews.get(keyCode).getDragView(), matrixValues);
                    // A new dragRunnable is created when a different key reaches action 2, and the
                    // earlier key's pending restore still runs. Later long presses of the same key
                    // post that same instance again.
                    if (this.dragRunnable == null || this.dragRunnable.keyCode != keyCode) {
                        this.dragRunnable = new DragViewRunnable(imageView, keyCode);
                    }
                    // Cancelling before posting restarts the 500 ms delay on every repeat of the
                    // same key.
                    ZApplication.cancelRunnable(this.dragRunnable);
                    ZApplication.runDelayed(this.dragRunnable, 500L);
                }
            }
        }
    }

    /**
     * Replaces the static back callback for all instances.
     */
    public static void setOnBackClickListener(ActionCallback listener) {
        backClickListener = listener;
    }

    /**
     * An already bound code only shows a tip.
     */
    private void setKeyBoard(GamepadBean bean) {
        KeyBoardDragView dragView = this.dragViews.get(9009);
        // Binding happens only while the Key_Keyboard_Temp (9009) drag view exists and is visible,
        // and only on action 0.
        if (dragView != null && !(dragView.getVisibility() != View.VISIBLE || bean.getAction() != 0)) {
            int keyKey = bean.getKeyCode();
            if (boundKeyNames.containsKey(Integer.valueOf(keyKey))) {
                showTipMessage(StringHelper.getStringRes(com.dortabex.center.R.string.keyboard_has_use));
            } else {
                setKeyBoardDragView(keyKey);
            }
        }
    }

    /**
     * Key code 4 is KEYCODE_BACK: with no dialog open it hides the smooth image and goes back in
     * the WebView or closes it; with a dialog open the static back callback runs. In night mode
     * every key is consumed. Otherwise only volume down (25), home (3), volume up (24), delete
     * (67), back (4) and enter (66) are passed on, and every other key is consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == 4 && this.interceptLayout.getVisibility() != VISIBLE && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.smoothImage.setVisibility(GONE);
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                setWebViewVisible(false, null);
            }
        }
        if (event.getKeyCode() == 4 && this.interceptLayout.getVisibility() == VISIBLE) {
            if (backClickListener != null) {
                backClickListener.onAction();
            }
            return super.dispatchKeyEvent(event);
        } else if (AppState.isNightMode) {
            return true;
        } else {
            try {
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

    /**
     * Stores the show-button state in CommonConfig under "smallKeyShowOrHideState".
     */
    private void setState(int state) {
        CommonConfig.getInstance().putInt("smallKeyShowOrHideState", state);
    }

    /**
     * No name, so the layout is sent and stored but not uploaded.
     */
    public void applyKeyTemplate() {
        applyKeyTemplate("", false);
    }

    /**
     * Saves under a name as a new template (edit flag false).
     */
    public void applyKeyTemplate(String templateName) {
        applyKeyTemplate(templateName, false);
    }

    /**
     * Builds a new template from the screen: each visible special key except the keyboard slot and
     * each visible bound key, through applyKeyConfig at its center. It adds the show flag, alpha,
     * delay and mouse options, strips unsupported keys in direction mode, sends and saves the
     * result, and uploads it when templateName is set. dragOffsetX then decides whether the saved
     * layout is reapplied to the editor.
     */
    public void applyKeyTemplate(String templateName, boolean isFullscreen) {
        GameTimeStatistics.getInstance().reportGameTemplate(this.lastPackageName, this.lastTemplateId);
        Log.d("KeyboardView-0", "11111");
        KeyMappingData.KeyTemplate keyTemplate = new KeyMappingData.KeyTemplate();
        keyTemplate.setxScale(this.xScale);
        keyTemplate.setyScale(this.yScale);
        keyTemplate.setNormalKeyList(new ArrayList<>());
        keyTemplate.setRockerList(new ArrayList<>());
        for (int i = 0; i < this.mouseKeyCodes.length; i++) {
            KeyBoardDragView dragView = this.dragViews.get(this.mouseKeyCodes[i]);
            // 0 is View.VISIBLE, so only keys showing on screen are saved.
            if (!(dragView == null || this.mouseKeyCodes[i] == 9009 || dragView.getVisibility() != 0)) {
                KeyMappingData.Position pos = new KeyMappingData.Position(dragView.getLeft() + (dragView.getWidth() / 2), dragView.getTop() + (dragView.getHeight() / 2));
                applyKeyConfig(this.keyNames[i], keyTemplate, pos);
            }
        }
        for (Integer keyCode : boundKeyNames.keySet()) {
            KeyBoardDragView dragView2 = this.dragViews.get(keyCode.intValue());
            if (dragView2 != null && dragView2.getVisibility() == 0) {
                KeyMappingData.Position pos2 = new KeyMappingData.Position(dragView2.getLeft() + (dragView2.getWidth() / 2), dragView2.getTop() + (dragView2.getHeight() / 2));
                applyKeyConfig(boundKeyNames.get(keyCode), keyTemplate, pos2);
            }
        }
        keyTemplate.setIsShowKeyBtn(this.isShowKeyBtn);
        keyTemplate.setAlph(this.alpha);
        keyTemplate.setPackageName(this.packageName);
        KeyMappingData oldMapping = null;
        if (KeyboardInjectManager.mappingByPackage.get(this.packageName) != null) {
            oldMapping = KeyboardInjectManager.mappingByPackage.get(this.packageName);
            this.delayTime = oldMapping.getDelayed();
            if (oldMapping.getMouseOpeanBean() != null) {
                this.mouseOpenConfig = oldMapping.getMouseOpeanBean();
            }
        }
        keyTemplate.setMouseOpenBean(this.mouseOpenConfig);
        keyTemplate.setDelayed(this.delayTime);
        if (BluetoothDeviceUtils.isDirectionMode()) {
            keyTemplate = StringHelper.stripUnsupportedKeys(keyTemplate);
        }
        DragLinearLayoutPositionInfo dragFpspos = null;
        if (this.customFpsView != null) {
            dragFpspos = this.customFpsView.getDragLinearLayoutInfo();
        }
        // One game package given by AppState.selectedTag, with an fps layout, a mapping in smart
        // mode and an isE1Family device, has its template prepared by prepareTemplateForSave
        // before sending.
        if ("com.tencent.tmgp.pubgmhd".equals(AppState.selectedTag) && dragFpspos != null && oldMapping != null && oldMapping.getIsSmart() == 1 && BluetoothDeviceUtils.isE1Family()) {
            keyTemplate = KeyboardInjectManager.getInstance().prepareTemplateForSave(keyTemplate, this.packageName, this.delayTime, dragFpspos);
        }
        updateBottomVisibility();
        this.injectManager.sendTemplate(keyTemplate);
        this.dataManager.saveLastTemplate(this.packageName, keyTemplate, 3000);
        if (!TextUtils.isEmpty(templateName)) {
            KeyMappingData.JoystickTemplate jTemplate = null;
            if (this.myTemplateView != null) {
                // When the name exists in My templates its stored template, found by md5 and
                // modify time, supplies id and md5 for an edit; otherwise a new template with this
                // name is built. isFullscreen is passed on as the edit flag.
                CloudKeyBean bean = this.myTemplateView.findByName(templateName);
                if (bean != null) {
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
        // Mode 1 stays set after this, unlike mode 2, which is reset to 0 below.
        if (this.dragOffsetX == 1) {
            useKeyTemplate(keyTemplate, true, false, this.dragOffsetY, 0);
            showTipMessage(StringHelper.getStringRes(com.dortabex.center.R.string.key_use_ok));
            selectRecommendTab();
            this.currentTemplateName = this.currentJoystickTemplate.getTemplateName();
            Log.d("KeyboardView-0", this.currentTemplateName);
            showCompareClick();
        } else if (this.dragOffsetX == 2) {
            this.dragOffsetX = 0;
            useKeyTemplate(keyTemplate, true, false, this.dragOffsetY, 0);
            showTipMessage(StringHelper.getStringRes(com.dortabex.center.R.string.key_use_ok));
            showCompareClick();
        }
    }

    /**
     * Recycles every special-key bitmap and empties keyBitmaps, then unregisters from the event
     * bus.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (this.keyBitmaps != null) {
            Iterator<Map.Entry<Integer, Bitmap>> it = this.keyBitmaps.entrySet().iterator();
            while (it.hasNext()) {
                it.next().getValue().recycle();
                it.remove();
            }
        }
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    /**
     * Registers for bus events once attached, so key events reach dispatchGattKeyboardEvent.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    /**
     * Switches interception on the bottom bar, the main layout and both drag layers together;
     * dialogs turn it on when they open and off when they close.
     */
    private void setOverlayEnabled(boolean en) {
        this.bottomButtonLayout.setInterceptEnabled(en);
        this.dragLayout.setInterceptEnabled(en);
        this.dragLayerFront.setInterceptEnabled(en);
        this.dragLayerBack.setInterceptEnabled(en);
    }

    /**
     * Copies the names of keyCodeToName in the map's value order; the array length equals the key
     * count because each key has one value.
     */
    private String[] getKeysName() {
        String[] keys = new String[keyCodeToName.keySet().size()];
        Iterator<String> iterator = keyCodeToName.values().iterator();
        for (int i = 0; i < keys.length; i++) {
            keys[i] = iterator.next();
        }
        return keys;
    }

    // Fills the maps between Android key codes and the key names used in templates.
    private void initKeyNameMaps() {
        // Plain keys use Android KeyEvent codes, for example 29 for KEYCODE_A; codes from 9005 up
        // stand for mouse, direction and template keys, and R_Win uses 9020. Each put stores the
        // same pair again, so refilling the static maps for a new instance leaves them unchanged.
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
        // Reverse map of the one above; it has no entry for Key_Keyboard_Temp, so 9009 cannot be
        // reached from a name.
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

    /**
     * Empty DropListener callback; a tap has no effect here.
     */
    @Override
    public void onTap(View view, float X, float Y) {
    }

    /**
     * Empty DropListener callback; a drop has no effect here.
     */
    @Override
    public void onDrop(View view) {
    }

}
