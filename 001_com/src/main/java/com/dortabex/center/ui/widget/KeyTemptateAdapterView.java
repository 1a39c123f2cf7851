/*
 * A full-screen editor in which the user lays out virtual gamepad keys over the game screen, tunes
 * each key, and saves or applies the resulting key template. Each key code owns one draggable
 * DragView in dragViews, laid over that key's icon in the key library; placing a key shows its
 * DragView and hides the icon, and a copy of a key uses the key's code plus 2000. positionMap (key
 * code to position) and params (key name to per-key settings) are the shared state:
 * loadKeyTemplate resets the layout, fills positionMap, rebuilds params and then places the views
 * through refreshKeyViews, in that order. Saving runs the other way: getCurrentShowKeyTemplate
 * reads the centres of visible DragViews and merges params through addKeyToTemplate, and the
 * result is sent to injector, stored locally as the last template and uploaded through ApiClient.
 * Library touches, gamepad key events and bus events all end in the same DragViews and setting
 * panels.
 */
package com.dortabex.center.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BetopKey;
import com.dortabex.center.bean.KeyData;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.gatt.BetopKeyCache;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.ExKeyUtils;
import com.dortabex.center.utils.KeyImageUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import com.dortabex.center.application.AppState;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.callback.FpsCallback;
import com.dortabex.center.ui.listener.TemplateActionListener2;
import com.dortabex.center.ui.listener.TemplateSelectListener;
import com.dortabex.center.utils.DeviceResetUtils;
import com.dortabex.center.utils.RenameWindowManager;
import com.dortabex.center.utils.StringHelper;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.ui.callback.TemplateActionListener;
import com.dortabex.center.utils.LogUtil;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.CloudKeyDelBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import android.util.TypedValue;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.KeyBitmapUtils;
import android.graphics.BitmapFactory;
import android.content.pm.ApplicationInfo;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CloudKeyNewMd5Bean;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.ChannelCommandHandler;
import com.dortabex.center.utils.InputModeUtils;
import com.dortabex.center.utils.ToastUtils;
import android.support.annotation.IdRes;
import com.dortabex.center.business.manager.AppWhitelist;
import com.dortabex.center.common.CommonConfig;
import com.dortabex.center.utils.DrawableUtils2;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.PopupWindow;
import java.util.Iterator;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyRockerSettingView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingCopyView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingNomView;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingView;
import com.dortabex.center.utils.BitmapUtils;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import com.squareup.otto.Subscribe;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.KeyMappingData.JoystickTemplate;
import com.dortabex.center.bean.KeyMappingData.KeyTemplate;
import com.dortabex.center.business.manager.GameTimeStatistics;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GattJoystickEvent;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.tpgbox.GamepadBean;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.webkit.JavascriptInterface;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.SystemUtils;

/**
 * The view is itself the click, long-click, touch, direction and drag listener for every key it
 * creates, so most callbacks first map the view's integer tag back to a key code and a name in
 * keyNames.
 */
public class KeyTemptateAdapterView extends KeyAdapterBaseView implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DirectionDragView.OnDirectionListener, DragView.OnDragActionListener {

    /**
     * One-method hook stored by setOnBackClickListener and run by dispatchKeyEvent when Back
     * arrives while the modal overlay (deleteContainer) is showing.
     */
    public interface ActionCallback {
        void onAction();
    }

    /**
     * Static, so one listener is shared by every instance and the last call to
     * setOnBackClickListener wins.
     */
    private static ActionCallback backClickListener;
    /**
     * Static map from Android key codes to short gamepad button names, filled by initKeyMappings;
     * because it is static, every new instance writes the same entries again.
     */
    public static Map<Integer, String> keyNameMap = new HashMap<>();
    /**
     * Cleared by onLongClick while a copy or delete popup is open, and set again when that popup
     * is closed, tapped through or dismissed.
     */
    public static boolean canInteract = true;
    /**
     * Set to false when an FPS switch overlay is dragged to a new place.
     */
    public boolean saved;
    public boolean modified;
    /**
     * Root of the key container; openKeyContainer and closeKeyContainer switch it only between
     * VISIBLE and INVISIBLE, and setInterceptEnabled toggles its touch interception.
     */
    private InterceptRelativeLayout keyContainerLayout;
    /**
     * Holds the DragViews of ordinary keys, the FPS switch overlays and the eight rocker direction
     * arrows.
     */
    private InterceptFrameLayout dragViewContainer;
    /**
     * Holds only the two rocker DragViews, codes 1009 and 1015, so they can be shown or hidden
     * apart from ordinary keys.
     */
    private InterceptFrameLayout dragViewContainer2;
    private InterceptFrameLayout dragViewContainer3;
    /**
     * Hosts the in-view copy and delete popups used on the device model that matches
     * AppState.deviceModel.
     */
    private InterceptFrameLayout popupContainer;
    private InterceptFrameLayout bottomPanelLayout;
    private InterceptFrameLayout customFpsContainer;
    /**
     * Hosts the QuasiHeartSettingView while it is open.
     */
    private InterceptFrameLayout keyLayout;
    /**
     * Hosts the KeyLibraryView; showLibraryLayout and hideLibraryLayout switch it.
     */
    private InterceptFrameLayout keyContainer;
    private RelativeLayout dialogPanel;
    /**
     * Hosts the combo-key creation view; while it is visible, gamepad keys and hat-axis moves are
     * forwarded to it instead of the layout.
     */
    private InterceptFrameLayout createTeamKeyContainer;
    private InterceptFrameLayout floatContainer;
    private InterceptLinearLayout interceptLayout;
    private RelativeLayout descLayout;
    private RelativeLayout rightPanel;
    private RelativeLayout cloudLayout;
    private RelativeLayout tabContainer;
    private RelativeLayout auxiliaryLayout;
    /**
     * Despite the name, these four arrows are tagged 1015 and are the ones laid out and shown for
     * ROCKET_R.
     */
    private DirectionDragView leftUpDirection;
    private DirectionDragView leftDownDirection;
    private DirectionDragView leftLeftDirection;
    private DirectionDragView leftRightDirection;
    private ImageCompareView imageCompareView;
    private KeyLibraryView keyLibraryView;
    private RelativeLayout cloudEntry;
    private RecommendKeyTemplateDescView recommendDescView;
    private RecommendKeyTemplateView recommendTemplateView;
    private MyKeyTemplateView myTemplateView;
    private HandleDelectView deleteView;
    private CreatTeamKeyView creatTeamKeyView;
    private CustomFpsView customFpsView;
    private RelativeLayout actionPanel;
    private View mappingAuxiliaryLayout;
    private View mappingAuxiliaryExLayout;
    private RelativeLayout mainRelativeLayout;
    private View fpsLayout;
    private View stayVisionLayout;
    private View syncLoadingContainer;
    private RelativeLayout compareLayout;
    private RelativeLayout keysRootView;
    private LinearLayout recommendTab;
    private LinearLayout actionLayout;
    private LinearLayout bottomBar;
    private NoScrollView noScrollView;
    private NoScrollView leftScroll;
    private View dividerView;
    private View maskView;
    private ImageView backgroundImage;
    private ImageView hintImageView;
    private ImageView actionCancelIcon;
    private ImageView backImage;
    private TextView describesText;
    private TextView hintText;
    private TextView tipTextView;
    private TextView hintTextView;
    private TextView toastContent;
    private ProgressBar progressBar;
    private ProgressBar tipProgressBar;
    private LoginTip loginTip;
    private WebView webView;
    // The guide page that showGuideUrl loaded; only links on its host stay in the WebView.
    private String guideUrl;
    /**
     * These four arrows are tagged 1009 and are the ones laid out and shown for ROCKET_L.
     */
    private DirectionDragView dpadUp;
    private DirectionDragView dpadDown;
    private DirectionDragView dpadLeft;
    private DirectionDragView dpadRight;
    private String accountName;
    private String currentTemplateName;
    /**
     * Last hat-axis values seen by dispatchGenericMotionEvent, kept so a change can produce an
     * ACTION_UP for the previous direction.
     */
    private float lastAxisX;
    private float lastAxisY;
    private KeyMappingData.JoystickTemplate selectedJoystick;
    /**
     * Recommended template chosen last in the recommended list; applyTemplate reads its name when
     * pendingAction is 1.
     */
    private KeyMappingData.JoystickTemplate joystickTemplate;
    /**
     * Becomes true once the key library reports a non-zero left offset; after that refreshKeyViews
     * computes slot centres at once instead of posting the work until layout has run.
     */
    private boolean offsetResolved;
    /**
     * True while a key setting panel is open, so onUp does not reopen the key container or library
     * underneath it.
     */
    private boolean isModeLocked;
    /**
     * Set by onMove when a key is dragged; onUp shows the first-look guide once and clears it.
     */
    private boolean hasKeyChanged;
    private boolean isKeyMapped;
    /**
     * True while team chips show their delete buttons; TeamView touches are ignored and a second
     * delete press calls refreshTeamViews instead.
     */
    private boolean locked;
    /**
     * The animal value given to the last applyKeyTemplate call, reused as the layout state when
     * applyTemplate re-applies a template.
     */
    private int pendingIndex;
    /**
     * 1 or 2 makes applyTemplate re-apply the built template, show a success toast and exit; it is
     * reset to 0 right after.
     */
    private int pendingAction;
    private int combinedIndex;
    /**
     * Landscape width and height (the base's sizes swapped in the constructor), used to keep
     * direction arrows on screen.
     */
    private int screenWidth;
    private int screenHeight;
    public InterceptFrameLayout deleteContainer;
    public TextView okButton;
    public TextView noButton;
    /**
     * Template most recently applied by applyKeyTemplate; the library's cancel callback reloads
     * it.
     */
    public KeyMappingData.KeyTemplate keyTemplate;
    /**
     * Screen centre of each placed key by key code; copies are stored at code + 2000 and the two
     * rockers at 1009 and 1015. Keys without an entry are parked hidden over their library slot.
     */
    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();
    /**
     * Library icons registered by the key library callbacks, keyed by key code; setKeyVisibility
     * looks here first, then in views, then in virtualImageViews.
     */
    public SparseArray<ImageView> imageViews = new SparseArray<>();
    /**
     * Other library views by key code, including the TeamView chips that initTeamViews registers
     * under their combo codes.
     */
    public SparseArray<View> views = new SparseArray<>();
    /**
     * Library icons for virtual keys, registered through onVirtualKeyBound.
     */
    public SparseArray<VirtualImageView> virtualImageViews = new SparseArray<>();
    /**
     * The one draggable key view per code; addOrUpdateDragView reuses an existing entry instead of
     * creating a second one.
     */
    public SparseArray<DragView> dragViews = new SparseArray<>();
    /**
     * DragViews that were visible when setKeyViewsVisible(false) ran; it keeps growing until
     * showKeyContainer clears it, so every view hidden by an earlier call is shown again together.
     */
    private List<View> hiddenViews = new ArrayList<>();
    /**
     * Combos that already exist; seeded with sixteen shoulder-plus-face combos and LS+RS, then
     * every user combo, and checked by onComboEntered to reject duplicates.
     */
    private List<String> keyComboList = new ArrayList<>();
    /**
     * User-created combo names, read from and written back to InjectKeyManager storage;
     * initTeamViews makes one TeamView chip for each.
     */
    private List<String> addedKeyNames = new ArrayList<>();
    private List<TeamView> teamViews = new ArrayList<>();
    /**
     * Codes of key copies; each is its original key's code plus 2000.
     */
    private List<Integer> copyKeyIds = new ArrayList<>();
    /**
     * Combo names placed on screen from a template by refreshKeyViews, so they can be hidden again
     * when the template changes.
     */
    private List<String> keyNameList = new ArrayList<>();
    /**
     * Sixteen fixed team key codes (the same codes whose team icons initKeyImages loads); touches
     * on their library icons are delivered 5 ms late by onTouch.
     */
    private List<Integer> teamKeyIds = new ArrayList<>();
    /**
     * Key icons by key code, decoded by loadBitmapCached or built from combo names; every entry is
     * recycled in onDetachedFromWindow.
     */
    private Map<Integer, Bitmap> keyBitmaps = new HashMap<>();
    /**
     * Combo name to virtual key code, from 1080 to 1154, filled in initKeyMappings.
     */
    private Map<String, Integer> keyCodeMap = new HashMap<>();
    /**
     * FPS switch overlays created for each keyMode 12 key, keyed by key name, so they can be
     * removed or shown per key.
     */
    private Map<String, List<FpsVirtualSwitchView>> fpsSwitchViews = new HashMap<>();
    /**
     * Used to deep-copy template parts by a JSON round trip, so edits in params never touch the
     * template objects.
     */
    private Gson gson = new Gson();
    /**
     * Whether the key panel is open; flipped by toggleKeyPanel and checked by openKeyContainer
     * before showing the bottom buttons.
     */
    public boolean enabled = true;
    private boolean constructing = true;
    /**
     * Key-button display state; ShowView sets 0 for team and 1 otherwise, and it is written into
     * saved templates as isShowKeyBtn.
     */
    public int layoutMode = 1;
    /**
     * Key transparency written into saved templates; template values under 10 are replaced by 100.
     */
    private int alpha = 100;
    /**
     * Smallest left rocker radius and the default radius of both rockers.
     */
    private int baseScale = 100;
    private int leftRockerRadius;
    /**
     * leftRockerRadius is declared first and then set here together with currentScale, so both
     * start at baseScale, 100.
     */
    private int currentScale = leftRockerRadius = baseScale;
    /**
     * Message id of the previous key press, read by pickKeyImage to tell a repeated press of the
     * same key from a new one.
     */
    private int lastKeyCode = -1;
    /**
     * Where onUp returns after a drag: 1 reopens the key container, 2 reopens the key library.
     */
    private int clickMode = 1;
    /**
     * Copied from AppState.userIdText; initKeyImages loads a different set of shoulder and team
     * icons when it contains "AX1".
     */
    private String keyConfig = "";
    /**
     * Template id of the recommended template last chosen; reported with defaultTemplateId by
     * applyTemplate and cleared by resetKeyLayout.
     */
    private String packName = "";
    /**
     * Holds the chosen recommended template's name (set from getTemplateName) and is the fallback
     * id in showImageCompare.
     */
    private String defaultTemplateId = "";
    /**
     * Local template store: last-used templates per label and saved named templates.
     */
    private TemplateDbManager syncManager = new TemplateDbManager();
    private long previousTime = 0L;
    private long currentTime = 0L;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One listener shared by every FPS switch overlay; a drag hides the key container while it
     * runs and writes the new spot back into the template data.
     */
    private DragAutoTextView.OnDragListener fpsSwitchDragListener = new DragAutoTextView.OnDragListener() {
        @Override
        public void onDragStart(DragAutoTextView view, int x, int y) {
            closeKeyContainer();
        }

        @Override
        public void onDragMove(DragAutoTextView view, int x, int y) {
            // Only the first switch key of a group carries the position, so moving the overlay
            // updates that one Position object in place.
            KeyMappingData.FpsSwitchKey[] fpsSwitchKeys = ((FpsVirtualSwitchView) view).getFpsSwitchKeys();
            if (fpsSwitchKeys != null) {
                KeyMappingData.Position position = fpsSwitchKeys[0].getPosition();
                position.setX(x);
                position.setY(y);
                saved = false;
            }
        }

        @Override
        public void onDragEnd(DragAutoTextView view, int x, int y) {
            openKeyContainer();
        }

        // A tap on an overlay opens the setting panel of the key that owns it, found by the
        // overlay's keycode.
        @Override
        public void onPress(DragAutoTextView view) {
            FpsVirtualSwitchView switchView = (FpsVirtualSwitchView) view;
            DragView dragView = dragViews.get(switchView.getKeycode());
            if (dragView != null) {
                onClickView(dragView);
            }
        }

        @Override
        public void onDragBegin(DragAutoTextView view, int x, int y) {
        }
    };
    /**
     * The DragView that receives the rest of a library touch, chosen on ACTION_DOWN by
     * findMultiKeyId; -2 before the first touch.
     */
    private int pressedKeyId = -2;
    /**
     * Stamped on every library touch down and up; onClickView ignores clicks less than 300 ms
     * later, so ending a drag does not also open a setting panel.
     */
    private long lastClickTime = 0L;
    /**
     * A 4x5 color matrix that adds 200 to red, green and blue and keeps alpha, which brightens a
     * key image while it is pressed.
     */
    public final float[] colorMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 200.0f, 0.0f, 1.0f, 0.0f, 0.0f, 200.0f, 0.0f, 0.0f, 1.0f, 0.0f, 200.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    /**
     * Color matrix that leaves colors as they are; applied on key release to undo the highlight.
     */
    public final float[] identityMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    /**
     * True until the first refreshKeyViews finishes; that first run opens the library so slot
     * positions can be measured and then hides it.
     */
    private boolean isInitVisibility = true;
    /**
     * Cleared whenever the layout is edited or cleared and set when a saved or named template is
     * applied.
     */
    public boolean hasTemplate;
    public boolean stateFlag;
    private InterceptFrameLayout dragViewContainer5;
    private InterceptLinearLayout bottomButtonLayout;
    private RelativeLayout deviceSpecificLayout;
    private View displaySwitchOpen;
    private View displaySwitchClose;
    /**
     * Same values as colorMatrix.
     */
    public final float[] selectMatrix = {1f, 0, 0, 0, 200, 0, 1f, 0, 0, 200, 0, 0, 1f, 0, 200,
            0, 0, 0, 1f, 0};
    public final float[] restoreMatrix = {1f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0,
            0, 1f, 0};
    private RelativeLayout describesLayout;
    public boolean customFpsEnabled;
    private InterceptLinearLayout linearLayout;
    private InterceptLinearLayout keyLinearLayout;
    /**
     * Delay value copied from the recommended mapping for this label and written into each
     * template applied or built here.
     */
    private int delayTime;
    private InterceptFrameLayout overlayContainer;
    private InterceptLinearLayout actionBarLayout;
    /**
     * Size of the r_top arrow image, read once by loadRTopSize and used to centre separated rocker
     * arrows on their stored points.
     */
    private int bitmapWidth;
    private int bitmapHeight;


    public final float[] mColorMatrix = {
            1f, 0, 0, 0, 200,//r
            0, 1f, 0, 0, 200,//g
            0, 0, 1f, 0, 200,//b
            0, 0, 0, 1f, 0 //a
    };
    private InterceptLinearLayout teamLayout;

	public boolean editing;
    private InterceptLinearLayout keyPanel;
    private InterceptFrameLayout frameLayout;
    private InterceptLinearLayout linearContainer;
    private RelativeLayout relativeContainer;

    public interface OnActionListener {
        void onAction();
    }
	private InterceptLinearLayout interceptLinearLayout;
	private boolean keyMoved;


  private InterceptLinearLayout contentPanel;

  /**
   * Methods exposed to the guide page under the name "JsOperation" in initWebView.
   */
  public class JsBridge {

    /**
     * Returns the stored device id, or an empty string if none was stored.
     */
    @JavascriptInterface
    public String getDeviceId() {
      return DefaultPrefs.getInstance().getString(
          "key_device_id",
          "");
    }

    @JavascriptInterface
    public int getVesion() {
      Log.d("JsOperation##3",
          "ApkUtils.getVersionCode(ZApplication.getContext()):" +
          PackageUtils.getCurrentVersionCode(ZApplication.getAppContext()));
      return PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());
    }

    /**
     * Joins the encoded account name, device id and app version code with "&"; with device id d1
     * and version 12 the result is the encoded name, then "&d1&12".
     */
    @JavascriptInterface
    public String getInfo() {

      String str =
          StringUtils.encode(DefaultPrefs.getInstance().getString(
              "key_account_name",
              ""))
              + "&" + DefaultPrefs.getInstance().getString("key_device_id", "")
              + "&"
              + PackageUtils.getCurrentVersionCode(ZApplication.getAppContext());

      Log.d("JsOperation##5", str);
      return str;
    }

    /**
     * JavaScript interface methods are called on a WebView background thread, so hiding the page
     * is posted to the main thread.
     */
    @JavascriptInterface
    public void closeWebView() {
      ZApplication.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          KeyTemptateAdapterView.this.showGuideUrl(false, null);
        }
      });
    }
  }

    /**
     * Construction order matters: initView creates the library and containers, initKeyImages fills
     * keyBitmaps, and only then can loadTemplate place keys; refreshViews must run before
     * checkFirstEnter so the recommended tab view exists when the saved tab is restored.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public KeyTemptateAdapterView(Context context, AttributeSet attrs, int defStyleAttr, String value) {
        super(context, attrs, defStyleAttr, value);
        // The base measures the screen portrait-first, so its height is the landscape width.
        screenWidth = super.screenHeight;
        screenHeight = super.screenWidth;
        //初始化所有view
        previousTime = System.currentTimeMillis();
        initView();
        initKeyImages();
        // Through applyKeyTemplate this reaches resetKeyLayout, which already builds the eight
        // direction arrows.
        loadTemplate();
        refreshViews();
        checkFirstEnter();//检查是否首次进入，如果是首次进入，提示用户
        // Needs keyCodeMap and addedKeyNames, both filled by initKeyMappings during initView.
        initTeamViews();
        // A fallback: the arrows are rebuilt only if any of the eight is still null at this point.
        boolean rebuild = isNullView(dpadUp) || isNullView(dpadDown) || isNullView(dpadLeft) || isNullView(dpadRight) || isNullView(leftUpDirection) || isNullView(leftDownDirection) || isNullView(leftLeftDirection) ||
                isNullView(leftRightDirection);
        if (rebuild) {
            rebuildDirectionViews();
        }
        constructing = false;
    }

    public KeyTemptateAdapterView(Context context, String value) {
        this(context, null, value);
    }

    public KeyTemptateAdapterView(Context context, AttributeSet attrs, String value) {
        this(context, attrs, 0, value);
    }

    /**
     * Logs the milliseconds since the previous call and moves the mark forward, so each call times
     * one step of construction.
     */
    private void logElapsedTime(String tag) {
        currentTime = System.currentTimeMillis();
        LogUtils2.log("#time-log-" + tag + " : ", String.valueOf(currentTime - previousTime));
        previousTime = currentTime;
    }

    /**
     * On the first ever entry, shows a multi-page guide over the editor with keys hidden; the tap
     * that ends it restores the keys. Both paths restore the saved tab.
     */
    private void checkFirstEnter() {
        boolean isFirstEnter = DefaultPrefs.getInstance().getBoolean("key_is_first_enter_key_adapter_view", true);
        if (isFirstEnter) {
            deleteContainer.setVisibility(View.VISIBLE);
            setInterceptEnabled(false);
            FloatWindowManager.getInstance().dismissSmallKeyBoardAndView();
            deleteContainer.removeAllViews();
            List<Integer> drawableRes = new ArrayList<>();
            drawableRes.add(R.mipmap.p_one_one1);
            drawableRes.add(R.mipmap.p_one_two1);
            drawableRes.add(R.mipmap.p_one_three1);
            // Device type 1 gets a fourth guide page.
            if (deviceType == 1) {
                drawableRes.add(R.mipmap.p_one_four);
            }
            // The flag is written before the guide is finished, so the guide shows only once even
            // if the user leaves before tapping through.
            DefaultPrefs.getInstance().putBoolean("key_is_first_enter_key_adapter_view", false);//更改此状态
            GuideInjectView tipView = new GuideInjectView(getContext(), drawableRes);
            tipView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
                @Override
                public void onItemClick() {
                    deleteContainer.removeAllViews();
                    deleteContainer.setVisibility(View.GONE);
                    openKeyContainer();
                    dragViewContainer.setVisibility(View.VISIBLE);
                    dragViewContainer2.setVisibility(View.VISIBLE);
                    restoreTableState();
                }
            });
            deleteContainer.addView(tipView);
            closeKeyContainer();
            dragViewContainer.setVisibility(View.INVISIBLE);
            dragViewContainer2.setVisibility(View.INVISIBLE);
            restoreTableState();
        } else {
            canInteract = true;
            restoreTableState();
        }
    }

    /**
     * Builds one TeamView chip per user combo that is supported and not already placed on screen,
     * and parks each combo's DragView over its chip. With no user combos it hides the library's
     * combo sections and returns.
     */
    private void initTeamViews() {
        try {
            if (addedKeyNames == null || addedKeyNames.size() <= 0) {
                if (deviceType != 2)
                    keyLibraryView.setLineLayoutVisibility(GONE);
                keyLibraryView.setTagLayoutVisibility(GONE);
                return;
            } else {
                if (deviceType != 2)
                    keyLibraryView.setLineLayoutVisibility(VISIBLE);
                keyLibraryView.setTagLayoutVisibility(VISIBLE);
            }
            // The list is rebuilt from scratch on every call, so chips never accumulate.
            teamViews.clear();
            for (final String name : addedKeyNames) {
                // 若是按键还未知或者未定义，则过滤
                if (!checkKeyAvailable(name)) continue;
                // Safe only because checkKeyAvailable passed; keyCodeMap has no entry for an
                // unknown name.
                int keycode = keyCodeMap.get(name);
                View teamKeyView = dragViews.get(keycode);
                // A combo already visible on the layout gets no chip.
                if (teamKeyView != null && teamKeyView.getVisibility() == VISIBLE) {
                    continue;
                }
                final TeamView teamView = new TeamView(context, name);
                // Later checks override earlier ones, so for "LEFT+UP" the label goes from "◀+UP"
                // to "LEFT+▲" and ends as "◀+▲" when the two-direction check runs.
                if (name.contains("LEFT")) {
                    teamView.setTv2(name.replace("LEFT", "◀"));
                }
                if (name.contains("RIGHT")) {
                    teamView.setTv2(name.replace("RIGHT", "▶"));
                }
                if (name.contains("DOWN")) {
                    teamView.setTv2(name.replace("DOWN", "▼"));
                }
                if (name.contains("UP")) {
                    teamView.setTv2(name.replace("UP", "▲"));
                }
                if (name.contains("LEFT") && name.contains("RIGHT")) {
                    teamView.setTv2(name.replace("LEFT", "◀").replace("RIGHT", "▶"));
                }
                if (name.contains("LEFT") && name.contains("DOWN")) {
                    teamView.setTv2(name.replace("LEFT", "◀").replace("DOWN", "▼"));
                }
                if (name.contains("LEFT") && name.contains("UP")) {
                    teamView.setTv2(name.replace("LEFT", "◀").replace("UP", "▲"));
                }
                if (name.contains("RIGHT") && name.contains("UP")) {
                    teamView.setTv2(name.replace("RIGHT", "▶").replace("UP", "▲"));
                }
                if (name.contains("RIGHT") && name.contains("DOWN")) {
                    teamView.setTv2(name.replace("RIGHT", "▶").replace("DOWN", "▼"));
                }
                if (name.contains("UP") && name.contains("DOWN")) {
                    teamView.setTv2(name.replace("UP", "▲").replace("DOWN", "▼"));
                }
                // The combo's code is the chip's tag, which onTouch reads to find the DragView to
                // drag.
                teamView.setTag(keycode);
                views.put(keycode, teamView);
                teamView.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                // Delayed 200 ms so the chip has been laid out and getLeft and getTop are real.
                // With no saved position the DragView is put at the chip's centre and hidden; with
                // one it is put there and shown.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyBitmaps.put(keyCodeMap.get(name), KeyImageUtils.createKeyBitmap(getContext(), teamView.getTeamName()));
                        int positionX = teamView.getLeft() + keyLibraryView.getNewTeamKeyOffsetLeft() + teamView.getWidth() / 2;
                        int positionY = teamView.getTop() + keyLibraryView.getNewTeamKeyOffsetTop() + teamView.getHeight() / 2;
                        if (positionMap.get(keycode) == null) {
                            View mView = dragViews.get(keycode);
                            if (mView != null && mView.getVisibility() == View.VISIBLE) {
                                return;
                            } else {
                                int[] location = new int[2];
                                teamView.getLocationOnScreen(location);
                                addOrUpdateDragView(keyCodeMap.get(name), keyBitmaps.get(keyCodeMap.get(name)), positionX, positionY, null);
                                setKeyVisibility(keyCodeMap.get(name), false);
                            }
                        } else {
                            addOrUpdateDragView(keycode, keyBitmaps.get(resolveKeyId(keycode)), (int) (positionMap.get(keycode).getX()), (int) (positionMap.get(keycode).getY()), getMultiSuffix(name));
                            setKeyVisibility(keycode, true);
                        }
                    }
                }, 200);
                // Tapping a chip (in delete mode) removes the combo from every map and list and
                // writes the shortened list back; device type 2 uses the label plus "single" as
                // the file name.
                teamView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        keyBitmaps.remove(keyCodeMap.get(teamView.getTeamName()));
                        views.remove(keyCodeMap.get(teamView.getTeamName()));
                        dragViews.remove(keyCodeMap.get(teamView.getTeamName()));
                        keyComboList.remove(teamView.getTeamName());
                        addedKeyNames.remove(teamView.getTeamName());
                        teamViews.remove(teamView);
                        keyLibraryView.removeTeamView(teamView);
                        keyLibraryView.setTeamViews(teamViews);
                        // 根据模式来保存
                        if (deviceType == 2) {
                            InjectKeyManager.getInstance().saveToFile(addedKeyNames, label + "single");
                        } else {
                            InjectKeyManager.getInstance().saveToFile(addedKeyNames, label);
                        }
                        // After the last combo is removed, the combo sections of the library are
                        // hidden as well.
                        if (addedKeyNames.size() == 0) {
                            keyLibraryView.clearTags();
                            keyLibraryView.setTagLayoutVisibility(GONE);
                            if (deviceType != 2)
                                keyLibraryView.setLineLayoutVisibility(View.GONE);
                        }
                    }
                });
                if (checkKeyAvailable(name)) {
                    teamView.setOnTouchListener(this);
                } else {
                    teamView.setVisibility(View.INVISIBLE);
                }
                teamViews.add(teamView);
            }
            // The finished list is handed to the library 50 ms later.
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    keyLibraryView.setTeamViews(teamViews);
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether a key name can be shown for the keys the current device reports in keys.
     * Extra keys pass unless device type is 3; for the rest every part of the name must match a
     * KeyData name.
     */
    private boolean checkKeyAvailable(String key) {
        if (ExKeyUtils.containsExKey(key)) {
            if (deviceType != 3) {
                return true;
            }
        }
        String name1, name2;
        // "GROUP_A_B" drops its first six characters to "A_B" and checks KEY_A and KEY_B.
        if (key.contains("GROUP_")) {
            String subKey = key.substring(6);
            String[] split = subKey.split("_");
            name1 = "KEY_" + split[0];
            name2 = "KEY_" + split[1];
        } else if (key.contains("+")) {
            if (key.contains("LB")) {
                key = key.replace("LB", "L1");
            }
            if (key.contains("LT")) {
                key = key.replace("LT", "L2");
            }
            if (key.contains("LS")) {
                key = key.replace("LS", "THUMB_L");
            }
            if (key.contains("RB")) {
                key = key.replace("RB", "R1");
            }
            if (key.contains("RT")) {
                key = key.replace("RT", "R2");
            }
            if (key.contains("RS")) {
                key = key.replace("RS", "THUMB_R");
            }
            String[] split = key.split("\\+");
            name1 = "KEY_" + split[0];
            name2 = "KEY_" + split[1];
        } else {
            // Plain names are checked without their _MULTI suffix, so "KEY_A_MULTI_3" needs KEY_A.
            name1 = stripMultiSuffix(key);
            name2 = null;
        }
        boolean name1Exist = false;
        for (KeyData keyData : keys) {
            if (keyData.keyName.equals(name1)) {
                name1Exist = true;
                break;
            }
        }
        if (!name1Exist) {
            return false;
        }
        // For a two-part name both parts must exist; finding only the first returns false.
        if (name2 != null) {
            for (KeyData keyData : keys) {
                if (keyData.keyName.equals(name2)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * True for extra keys by name and for any code listed in keys; refreshKeyViews uses it to
     * decide which copies to show.
     */
    public boolean isKeyDefined(int keycode){
        String keyName = getKeyNameByCode(keycode);
        if (ExKeyUtils.containsExKey(keyName)) {
            return true;
        }

        for (KeyData keyData : keys) {
            if (keyData.keycode == keycode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Highlights the key a gamepad press maps to. pressed 0 brightens and 1 restores, so 0 is the
     * press and 1 the release.
     */
    @Override
    protected void onKeyEvent(ViewHolder holder, final int pressed) {
        BetopKey mKey = BetopKeyCache.keysByCode.get(holder.getMsgId());
        // Keys with flag bit 2 have several placed views (comboKeys), and pickKeyImage decides
        // which one this press belongs to.
        if (mKey != null && (mKey.getFlag() & 2) == 2) {
            ImageView imageView = pickKeyImage(holder, pressed);
            applyColorFilter(imageView, pressed == 1 ? identityMatrix : colorMatrix);
        } else {
            // Otherwise the library icon is tinted if it is showing, else the placed DragView.
            ImageView iv = imageViews.get(holder.getKeyCode());
            if (iv == null) return;
            if (iv.getVisibility() == View.VISIBLE) {
                applyColorFilter(iv, pressed == 1 ? identityMatrix : colorMatrix);
            } else {
                DragView btn = dragViews.get(holder.getKeyCode());
                if (btn != null) {
                    applyColorFilter(btn.getDragView(), pressed == 1 ? identityMatrix : colorMatrix);
                }
            }
        }
        // 按下时记录 lastKeyCode，键码 106 和 107 不记录
        if (holder.getMsgId() != 106 && (holder.getMsgId() != 107) && pressed == 0) {
            lastKeyCode = holder.getMsgId();
        }
    }

    /**
     * Picks which of a key's several placed views to tint and tracks the position in holder.state.
     * On release it returns the view at state and advances state. With three visible views,
     * presses go to 0, 1, 2; the fourth finds state 3 not below 3 and restarts at 0.
     */
    private ImageView pickKeyImage(ViewHolder holder, final int pressed) {
        if (pressed == 0) {
            // lastKeyCode still holds the previous press here, because onKeyEvent records the
            // new key code only after this call returns. Pressing the same key again continues
            // from the saved index. Any other key, or an index past the end, restarts at 0.
            if (lastKeyCode == holder.getMsgId() && holder.state < holder.comboKeys.length) {
                // 正常切换
            } else {
                holder.state = 0;
            }
            // 找到第一个可见的key，并记录索引
            for (int i = holder.state; i < holder.comboKeys.length; i++) {
                DragView dragView = dragViews.get(holder.comboKeys[i]);
                if (dragView != null && dragView.getVisibility() == VISIBLE) {
                    holder.state = i;
                    return dragView.getDragView();
                }
            }
            // Wraps around so a visible view before the saved index is still found when none after
            // it is visible.
            for (int i = 0; i < holder.state; i++) {
                DragView btn = dragViews.get(holder.comboKeys[i]);
                if (btn != null && btn.getVisibility() == VISIBLE) {
                    holder.state = i;
                    return btn.getDragView();
                }
            }
        } else {
            // On release, state is moved on only when a view exists at the current index.
            DragView btn = dragViews.get(holder.comboKeys[holder.state]);
            if (btn != null) {
                holder.state++;
                return btn.getDragView();
            }
        }
        // 兜底逻辑
        holder.state = 0;
        // With no visible placed view, the library icon is tinted and the cycle restarts.
        return imageViews.get(holder.getKeyCode());
    }

    /**
     * Inflates the layout into this view, binds every container and button, and builds the
     * library, combo-creation, template list and image-compare views. Several helpers called later
     * depend on fields bound here.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initView() {
        // The stored account name, shown in the login tip.
        accountName = StringUtils.getSafeString(DefaultPrefs.getInstance().getString("key_account_name", ""));
        this.keyConfig = AppState.userIdText;
        // Inflated with the application context and attached directly to this view.
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.key_temptate_adapter_view, this);
        logElapsedTime("inflate");
        LayoutInflater.from(getContext());
        // The bottom button layout is also kept as contentPanel, which setInterceptEnabled uses.
        bottomButtonLayout = findView(R.id.bottom_button_layout);
        contentPanel = bottomButtonLayout;
        dialogPanel = findView(R.id.handle_layout);
        findClickView(R.id.btn_close, this);
        actionPanel = findView(R.id.dialog_view);
        actionCancelIcon = findClickView(R.id.action_cancle,this);
        okButton = findView(R.id.action_ok);
        noButton = findView(R.id.action_no);
        webView = findView(R.id.tip_webView);
        mainRelativeLayout = findView(R.id.web_layout);
        tipProgressBar = findView(R.id.tip_progress);
        // The WebView must be found before it is configured.
        initWebView();
        findClickView(R.id.dialog_ok, this);
        hintTextView = findView(R.id.key_team_tips);
        hintImageView = findView(R.id.toast_delect_tip);
        hintText = findView(R.id.toast_top);
        tipTextView = findView(R.id.toast_top2);
        deleteContainer = findView(R.id.frame);
        keysRootView = findClickView(R.id.keys_rootview, this);
        backImage = findClickView(R.id.smoothImageView,this);
        describesText = findView(R.id.describes_tv_key);
        String describes = getResources().getString(R.string.key_tip);
        describesText.setText(Html.fromHtml(describes));
        backgroundImage = findView(R.id.key_tips);
        backgroundImage.setOnClickListener(this);
        compareLayout = findView(R.id.describes_layout_key);
        dragViewContainer = findView(R.id.drag_view_container);
        dragViewContainer2 = findView(R.id.drag_view_container2);
        dragViewContainer3 = findView(R.id.drag_view_container3);
        bottomPanelLayout = findView(R.id.drag_view_container4);
        dragViewContainer5 = findView(R.id.drag_view_container5);
        popupContainer = findView(R.id.key_copy_pop_container);
        keyLayout = findView(R.id.drag_view_container6);
        customFpsContainer = findView(R.id.custom_fps_container);
        keyContainer = findView(R.id.view_container);
        describesLayout = findView(R.id.recommendKey_template_desc_container);
        descLayout = describesLayout;
        createTeamKeyContainer = findView(R.id.creat_team_key_container);
        progressBar = findView(R.id.progress);
        findClickView(R.id.key_show_layout, this);
        rightPanel = findClickView(R.id.distinguish_region, this);
        keyContainerLayout = findView(R.id.llRoot);
        displaySwitchOpen = findClickView(R.id.display_swich_open,this);
        displaySwitchClose = findClickView(R.id.display_swich_close,this);
        toastContent = findView(R.id.toast_content);
        bottomBar = findClickView(R.id.tab_keys_factory,this);
        actionLayout = findClickView(R.id.tab_my_keys,this);
        recommendTab = findClickView(R.id.tab_recommend,this);
        // Must run before deviceSpecificLayout is read below, since it takes that layout from the
        // library view.
        createKeyLibrary();
        createTeamKeyView();
        initKeyMappings();
        ensureMyTemplateView();
        initImageCompare();
        // Device type 3 hides the team layout taken from the library.
        if(deviceType==3){
            deviceSpecificLayout.setVisibility(GONE);
        }
        tabContainer = findViewById(R.id.tab_container);
        // Starts a new template: opens the library in creation mode and clears every placed key
        // without asking.
        findViewById(R.id.creat_key_tem_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLibraryLayout();
                keyLibraryView.setCreatKeyTem(true);
                clearAll(true);
                closeKeyContainer();
            }
        });
        ((ImageView) findView(R.id.course_imageview)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceResetUtils.resetAll();
            }
        });
        // Opens the intelligent FPS settings; updateCloudVisibility decides later whether this
        // entry shows.
        cloudEntry = findView(R.id.intelligent_fps_setting);
        cloudEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntelligentFps();
            }
        });
        auxiliaryLayout = findView(R.id.auxiliary_layout);
        mappingAuxiliaryLayout = findView(R.id.mapping_auxiliary_layout);
        mappingAuxiliaryExLayout = findView(R.id.mapping_auxiliary_ex_layout);
        // The collapsed and expanded auxiliary buttons swap with each other on tap.
        mappingAuxiliaryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuxiliaryEx();
            }
        });
        mappingAuxiliaryExLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuxiliary();
            }
        });
        // Stay-vision and quasi-heart both open their panel and then collapse the auxiliary group.
        stayVisionLayout = findView(R.id.stay_vision_layout);
        stayVisionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStayVision();
                showAuxiliary();
            }
        });
        // Sets the stay-vision entry for an open panel before the first toggle.
        updateStayVision(true);
        fpsLayout = findView(R.id.quasi_heart_layout);
        fpsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuasiHeart();
                showAuxiliary();
            }
        });
        // Shows the auxiliary group only when stay vision or key injection is supported.
        refreshAuxVisibility();
        syncLoadingContainer = findView(R.id.sync_custom_key_loading_container);
        initCustomFps();
        logElapsedTime("XXXXX");
    }

    /**
     * Creates the custom FPS view once and keeps it in its container; later it is only shown or
     * hidden.
     */
    private void initCustomFps() {
        if (customFpsView == null) {
            CustomFpsView.CallbackHolder callbackHolder = new CustomFpsView.CallbackHolder();
            // Closing the FPS panel reverses showIntelligentFps: overlays back, rocker arrows
            // back, keys and container back, panel hidden.
            FpsCallback callback = new FpsCallback() {
                @Override
                public void onClose() {
                    showFpsSwitchViews();
                    applyRockerSeparation(true);
                    showKeyContainer();
                    hideCustomFps();
                }
            };
            callbackHolder.setCallback(callback);
            customFpsView = new CustomFpsView(getContext(), callbackHolder);
            customFpsContainer.addView(customFpsView);

        }
    }

    /**
     * Shows the panel and starts its intelligence setting each time it opens.
     */
    private void showCustomFps() {
        if (customFpsContainer != null) {
            customFpsContainer.setVisibility(View.VISIBLE);
            if (customFpsView != null) {
                customFpsView.intelligenceSetting();
            }
        }
    }

    private void hideCustomFps() {
        if (customFpsContainer != null) {
            customFpsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 打开按键容器
     */
    private void openKeyContainer() {
        // Only acts when the container is INVISIBLE, and resets clickMode to 1 so later drags
        // return here rather than to the library.
        LogUtils2.logDebug("key_tem_log", "openKeyContainer");
        if (keyContainerLayout.getVisibility() == View.INVISIBLE) {
            clickMode = 1;
            keyContainerLayout.setVisibility(View.VISIBLE);
            // The bottom buttons come back only while the key panel is enabled.
            if (enabled) {
                bottomButtonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 关闭按键容器
     */
    private void closeKeyContainer() {
        // Hides the container with INVISIBLE but removes the bottom buttons with GONE.
        keyContainerLayout.setVisibility(View.INVISIBLE);
        bottomButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Expanded and collapsed auxiliary layouts are never shown together.
     */
    private void showAuxiliaryEx() {
        mappingAuxiliaryExLayout.setVisibility(VISIBLE);
        mappingAuxiliaryLayout.setVisibility(GONE);
    }

    private void showAuxiliary() {
        mappingAuxiliaryExLayout.setVisibility(GONE);
        mappingAuxiliaryLayout.setVisibility(VISIBLE);
    }

    /**
     * Right margins used by the my-keys tab. The auxiliary layout's params object is changed in
     * place; the FPS entry gets the larger margin when stay vision or key injection is on, to
     * leave room for the auxiliary buttons.
     */
    private void adjustFpsMarginLarge() {
        RelativeLayout.LayoutParams fpsParams = (RelativeLayout.LayoutParams) auxiliaryLayout.getLayoutParams();
        fpsParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px115);
        boolean keyEnabled = InjectKeyManager.getInstance().isSupported();
        // Same test as refreshAuxVisibility, so the margin matches whether the auxiliary group is
        // shown.
        if (InjectGameManager.getInstance().isStayVisionEnabled() || keyEnabled) {
            RelativeLayout.LayoutParams fpsLay = (RelativeLayout.LayoutParams) cloudEntry.getLayoutParams();
            fpsLay.rightMargin = getResources().getDimensionPixelSize(R.dimen.px377);
            cloudEntry.setLayoutParams(fpsLay);
        } else {
            RelativeLayout.LayoutParams fpsLay = (RelativeLayout.LayoutParams) cloudEntry.getLayoutParams();
            fpsLay.rightMargin = getResources().getDimensionPixelSize(R.dimen.px115);
            cloudEntry.setLayoutParams(fpsLay);
        }
    }

    /**
     * The smaller margins used by the recommended tab.
     */
    private void adjustFpsMargin() {
        RelativeLayout.LayoutParams fpsParams = (RelativeLayout.LayoutParams) auxiliaryLayout.getLayoutParams();
        fpsParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px46);
        boolean keyEnabled = InjectKeyManager.getInstance().isSupported();
        if (InjectGameManager.getInstance().isStayVisionEnabled() || keyEnabled) {
            RelativeLayout.LayoutParams fpsLay = (RelativeLayout.LayoutParams) cloudEntry.getLayoutParams();
            fpsLay.rightMargin = getResources().getDimensionPixelSize(R.dimen.px285);
            cloudEntry.setLayoutParams(fpsLay);
        } else {
            RelativeLayout.LayoutParams fpsLay = (RelativeLayout.LayoutParams) cloudEntry.getLayoutParams();
            fpsLay.rightMargin = getResources().getDimensionPixelSize(R.dimen.px46);
            cloudEntry.setLayoutParams(fpsLay);
        }
    }

    /**
     * Shows the stay-vision panel in the overlay and flips the key panel off; the panel's result
     * flips it back on.
     */
    private void showStayVision() {
        setInterceptEnabled(true);
        deleteContainer.setVisibility(View.VISIBLE);
        deleteContainer.removeAllViews();
        // toggleKeyPanel flips state, so this call and the one in the callback must stay paired.
        toggleKeyPanel();
        StayVisionView stayVisionView = new StayVisionView(getContext());
        stayVisionView.setCallBack(new StayVisionView.StayVisionCallback() {
            @Override
            public void onResult(boolean isStayVisionEnable) {
                deleteContainer.removeAllViews();
                deleteContainer.setVisibility(View.GONE);
                setInterceptEnabled(false);
                toggleKeyPanel();
            }
        });
        deleteContainer.addView(stayVisionView);
    }

    /**
     * Hides the keys, container and FPS overlays and opens the quasi-heart panel in keyLayout.
     */
    private void showQuasiHeart() {
        deleteContainer.removeAllViews();
        closeKeyContainer();
        setKeyViewsVisible(false);
        hideFpsSwitchViews();
        addQuasiHeartView();
    }

    /**
     * The panel removes itself from keyLayout on change and puts back the keys, overlays and
     * rocker arrows.
     */
    private void addQuasiHeartView() {
        final QuasiHeartSettingView quasiHeartSettingView = new QuasiHeartSettingView(getContext());
        quasiHeartSettingView.setQuasiHeartSettingListener(new QuasiHeartSettingView.SettingListener() {
            @Override
            public void onSettingChanged() {
                keyLayout.setVisibility(GONE);
                showFpsSwitchViews();
                applyRockerSeparation(true);
                showKeyContainer();
                keyLayout.removeAllViews();
            }
        });
        keyLayout.addView(quasiHeartSettingView);
        keyLayout.setVisibility(VISIBLE);
    }

    /**
     * Hides the keys and FPS overlays and opens the custom FPS panel; its close callback restores
     * them.
     */
    private void showIntelligentFps() {
        deleteContainer.removeAllViews();
        closeKeyContainer();
        setKeyViewsVisible(false);
        hideFpsSwitchViews();
        showCustomFps();
    }

    /**
     * 创建推荐模板视图
     */
    private void initRecommendTemplate() {
        // Builds the recommended-template list once, with a listener that applies a chosen
        // template and shows its description.
        if (recommendTemplateView == null) {
            RecommendKeyTemplateBaseView.TemplateParams params = new RecommendKeyTemplateBaseView.TemplateParams();
            // onModeChange passes the list's mode to the key library.
            TemplateSelectListener listener = new TemplateSelectListener() {
                @Override
                public void onModeChange(int mode) {
                    if (null != keyLibraryView) {
                        keyLibraryView.setTeamMode(mode);
                    }
                }

                @Override
                public void onReset() {
                    selectRecommendTab();
                }

                @Override
                public void onTemplateSelected(KeyMappingData keyMappingData, final KeyMappingData.JoystickTemplate template) {
                    LogUtils2.logDebug("RecommendKeyTemplateBaseView", "tabItemClick");
                    // Applying a recommended template marks the layout as not a saved template and
                    // remembers its id and name for the image-compare view.
                    hasTemplate = false;
                    joystickTemplate = template;
                    packName = template.getTemplateId();
                    defaultTemplateId = template.getTemplateName();
                    // The mapping's isShowKeyBtn is passed as the layout state, and isNormalConfig
                    // false keeps this preview from being stored as the last template.
                    applyKeyTemplate(template.getKeyTemplate(), true, false, keyMappingData.getIsShowKeyBtn(), false);
                    initTeamViews();
                    selectRecommendTab();
                    currentTemplateName = template.getTemplateName();
                    applyJoystickTemplate(template);
                }
            };
            params.setCallback(listener);
            params.setKey(label);
            recommendTemplateView = new RecommendKeyTemplateView(getContext(), params);
            tabContainer.removeAllViews();
            tabContainer.addView(recommendTemplateView);
        }
    }

    /**
     * 选中推荐按键标签
     */
    public void selectRecommendTab() {
        // The chosen tab index is stored under the label plus "table" (0 recommended, 1 factory, 2
        // mine) and read back by restoreTableState.
        recommendTab.setSelected(true);
        actionLayout.setSelected(false);
        bottomBar.setSelected(false);
        DefaultPrefs.getInstance().putInt(label + "table", 0);
        // Recommended tab uses the smaller FPS margins.
        adjustFpsMargin();
        if (null != recommendTemplateView) {
            tabContainer.removeAllViews();
            tabContainer.addView(recommendTemplateView);
        }
    }

    /**
     * 选中工厂按键标签
     */
    public void selectKeysFactoryTab() {
        // Only marks the tab and stores 1; the content area is not swapped.
        recommendTab.setSelected(false);
        actionLayout.setSelected(false);
        bottomBar.setSelected(true);
        DefaultPrefs.getInstance().putInt(label + "table", 1);
    }

    /**
     * 选中我的按键标签
     */
    public void selectMyKeysTab() {
        // My-keys tab uses the larger FPS margins and shows the user's templates.
        recommendTab.setSelected(false);
        actionLayout.setSelected(true);
        bottomBar.setSelected(false);
        DefaultPrefs.getInstance().putInt(label + "table", 2);
        adjustFpsMarginLarge();
        if (null != myTemplateView) {
            tabContainer.removeAllViews();
            tabContainer.addView(myTemplateView);
        }
        // Rebinds the recommended view's parameters.
        if(recommendTemplateView!=null){
            recommendTemplateView.bindParams();
        }
    }

    /**
     * Builds the recommended template description panel once; its submit action saves a
     * recommended template as one of the user's own.
     */
    private void initRecommendDesc() {
        if (recommendDescView == null) {
            LogUtils2.logDebug("KeyAdapterViewXXXX10", "1");
            RecommendKeyTemplateBaseView.TemplateParams params = new RecommendKeyTemplateBaseView.TemplateParams();
            TemplateActionListener2 listener = new TemplateActionListener2() {
                @Override
                public void onRefresh() {
                    hideDescLayout();
                    showImageCompare();
                }

                @Override
                public void onSubmit(String templateName) {
                    // Logged-in users get a server copy. If the name is already in their list they
                    // must rename: the recommended template is looked up by the old name and saved
                    // under the new one.
                    if (isLoggedIn()) {
                        if (TextUtils.isEmpty(templateName)) {
                            showToast(StringHelper.getStringRes(R.string.empty_title));
                        } else {
                            // Only a name already in the user's template list asks for a rename.
                            if (null != myTemplateView && myTemplateView.containsTemplateName(templateName)) {
                                RenameWindowManager.getInstance(getContext()).show(templateName, true, new RenameWindowManager.OnRenameListener() {
                                    @Override
                                    public void onConfirm(String text) {
                                        LogUtils2.logDebug("XXXXXXXXXXXXXXX1111", text + "   1");
                                        if (!TextUtils.isEmpty(text)) {
                                            LogUtils2.logDebug("XXXXXXXXXXXXXXX1111", text + "  2");
                                            RenameWindowManager.getInstance(getContext()).dismiss();
                                            hideDescLayout();
                                            applyTemplate(text, templateName);
                                            selectMyKeysTab();
                                        } else {
                                            showToast(StringHelper.getStringRes(R.string.empty_title));
                                        }
                                    }
                                });
                            } else {
                                hideDescLayout();
                                applyTemplateByName(templateName);
                                selectMyKeysTab();
                            }
                        }
                    } else {
                        // Without login the recommended template is only loaded locally, through
                        // loadKeyTemplate, which also stores it as the last template.
                        hideDescLayout();
                        KeyMappingData keyMappingData = getRecommendMapping();
                        keyMappingData.setScale(widthScale);
                        if (!TextUtils.isEmpty(templateName)) {
                            KeyMappingData.JoystickTemplate joyTemplate = findTemplate(keyMappingData, templateName);
                            KeyMappingData.KeyTemplate template = joyTemplate.getKeyTemplate();
                            loadKeyTemplate(template, false, false, 0);
                            selectMyKeysTab();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    hideDescLayout();
                }
            };
            params.setListener(listener);
            recommendDescView = new RecommendKeyTemplateDescView(getContext(), params);
            describesLayout.addView(recommendDescView);
        }
    }

    /**
     * Fills the description panel and shows it; it does nothing until both the layout and the
     * panel exist.
     */
    private void applyJoystickTemplate(KeyMappingData.JoystickTemplate template) {
        LogUtil.log("KeyAdapterViewXXXX10", "2");
        if (descLayout == null || recommendDescView == null) {
            return;
        }
        LogUtil.log("KeyAdapterViewXXXX10", "3");
        if (descLayout.getVisibility() == View.VISIBLE) {
            LogUtil.log("KeyAdapterViewXXXX10", "4");
            recommendDescView.setDescText(template.getDescription());
            recommendDescView.setKeyTemplateName(template.getTemplateName());
        } else {
            LogUtil.log("KeyAdapterViewXXXX10", "5");
            recommendDescView.setDescText(template.getDescription());
            recommendDescView.setKeyTemplateName(template.getTemplateName());
            descLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the image-compare view in the overlay for the chosen recommended template and closes
     * the key panel.
     */
    private void showImageCompare() {
        toggleKeyPanel();
        showPanels();
        refreshTeamViews();
        // Removing first keeps addView from failing when the view already has this parent.
        deleteContainer.removeView(imageCompareView);
        deleteContainer.addView(imageCompareView);
        // defaultTemplateId is used only when packName is null.
        String pack = packName;
        if (pack == null) {
            pack = defaultTemplateId;
        }
        imageCompareView.setTemplateId(pack);
        deleteContainer.setVisibility(View.VISIBLE);
    }

    private void hideDescLayout() {
        descLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the key library once with callbacks for save, clear, cancel, apply, team changes and
     * icon registration; any exception is only logged.
     */
    private void createKeyLibrary() {
        try {
            if (keyLibraryView == null) {
                keyLibraryView = new KeyLibraryView(getContext(), keys, new KeyLibraryView.Callback() {
                    @Override
                    public void onSave(final boolean isDefault) {
                        // A default save uses a fixed default name; otherwise the selected
                        // template's name is offered for editing.
                        String templateName = isDefault ? "默认模板" : myTemplateView.getSelectTemplateName();
                        RenameWindowManager.getInstance(getContext()).show(templateName, new RenameWindowManager.OnRenameListener() {
                            @Override
                            public void onConfirm(String title) {
                                if (TextUtils.isEmpty(title)) {
                                    showToast(StringHelper.getStringRes(R.string.empty_title));
                                } else {
                                    // Saves the current layout under the confirmed title as a new
                                    // server template, not an overwrite.
                                    applyTemplate(title, false);

                                    RenameWindowManager.getInstance(getContext()).dismiss();
                                    if (isDefault) {
                                        exitEditMode();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onClear() {
                        requestClearAll();
                    }

                    @Override
                    public void onCancel(boolean hasKey) {
                        // Cancelling after keys were changed reloads the last applied template and
                        // returns to the my-keys tab.
                        if (hasKey) {
                            loadKeyTemplate(keyTemplate, false, true, 0);
                            refreshKeyViews();
                            selectMyKeysTab();
                        }
                        hideLibraryLayout(false);
                        openKeyContainer();
                    }

                    @Override
                    public void onApplyTemplate(String templateName) {
                        LogUtil.log("key-tem-log", "keyLibraryView-saveAndApply templateName : " + templateName);
                        // Applies under the given name with overwrite set, then leaves edit mode.
                        applyTemplate(templateName, true);
                        exitEditMode();
                    }

                    @Override
                    public void onTeamModeChanged(int scene) {
                        // Scene 1 and scene 2 show different tips; other values do nothing.
                        if (scene == 1) {
                            showTip(StringHelper.getStringRes(R.string.team_sports_tip));
                            showPanels();
                            refreshTeamViews();
                        } else if (scene == 2) {
                            showTip(StringHelper.getStringRes(R.string.team_noml_tip));
                            showPanels();
                            refreshTeamViews();
                        }
                    }

                    @Override
                    public void onAddTeam() {
                        hidePanels();
                    }

                    @Override
                    public void onDeleteTeam() {
                        // The first press shows every chip's delete button and locks chip
                        // dragging; the second press hides them again.
                        if (!locked) {
                            for (TeamView view : teamViews) {
                                view.showDeleteButton();
                            }
                            locked = true;
                        } else {
                            refreshTeamViews();
                        }
                        showPanels();
                    }

                    @Override
                    public void onTeamKeyBound(int key, ImageView imageView) {
                        LogUtil.log("KeyAdapterView-putNomTeamKey", "keycode:" + key);
                        // Library icons register themselves here so key codes can later be matched
                        // to their slots.
                        imageViews.put(key, imageView);
                    }

                    @Override
                    public void onVirtualKeyBound(int key, VirtualImageView imageView) {
                        LogUtil.log("KeyAdapterView-putVirtualkey", "keycode:" + key);
                        virtualImageViews.put(key, imageView);
                    }

                    @Override
                    public void onKeyBound(int key, ImageView imageView) {
                        LogUtil.log("KeyAdapterView-putNomkey", "keycode:" + key);
                        imageViews.put(key, imageView);
                    }

                    @Override
                    public boolean onKeyTouch(View view, MotionEvent event) {
                        // The tag is only logged; the touch is handled by onTouch exactly like a
                        // direct touch.
                        Object tag = view.getTag();
                        if (tag != null) {
                            if (tag instanceof Integer) {
                                Log.d("KeyAdapterViewXXXX5", "tag1:" + (Integer) tag);
                            }
                        }
                        return onTouch(view, event);
                    }

                    @Override
                    public void onInjectDesc() {
                        // Shows the guide page over the editor and closes the combo panel.
                        showGuideUrl(true, "https://web.gamepad.example/app/app.html#/guide");
                        showPanels();
                        refreshTeamViews();
                    }
                });

                // The library's scroll views are kept so a drag can stop them scrolling.
                leftScroll = keyLibraryView.getSingleScrollview();
                noScrollView = keyLibraryView.getNoscrollview();
                // The library's team layout is the part that device type 3 hides.
                deviceSpecificLayout = keyLibraryView.getTeamLayout();
                keyContainer.addView(keyLibraryView);
            }
        } catch (Exception e) {
            LogUtil.logError("XXXXXXXX", e.getMessage() + "");
        }
    }

    private void showLibraryLayout() {
        if (keyContainer != null) {
            // clickMode 2 makes onUp return to the library after a drag started there.
            clickMode = 2;
            keyContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideLibraryLayout(boolean flag) {
        if (keyContainer != null) {
            // flag true keeps the library in template-creation mode; onMove uses it to hide the
            // library only for the drag.
            if (keyLibraryView != null && !flag) {
                keyLibraryView.setCreatKeyTem(false);
            }
            keyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the combo-creation view once; its listener checks and stores a new combo.
     */
    private void createTeamKeyView() {
        if (creatTeamKeyView == null) {
            CreatTeamKeyView.ListenerHolder holder = new CreatTeamKeyView.ListenerHolder();
            holder.setListener(new CreatTeamKeyView.KeyComboListener() {
                @Override
                public void onComboEntered(String firstKey, String secondKey) {
                    // Rejects a combo that exists already, in either order, unless the pair is
                    // exactly LS+RS and RS+LS, which the next branch handles.
                    if ((keyComboList.contains(firstKey) || keyComboList.contains(secondKey)) && (!firstKey.equals("LS+RS") || !secondKey.equals("RS+LS"))) {
                        showShortTip(StringHelper.getStringRes(R.string.team_keys_tip_1));
                    } else if ((firstKey.equals("LS+RS") || secondKey.equals("RS+LS"))) {
                        showShortTip(StringHelper.getStringRes(R.string.team_keys_tip_2));
                    } else {
                        showShortTip(StringHelper.getStringRes(R.string.team_keys_tip_3));
                        // Only one of the two orders needs a code in keyCodeMap; the first one is
                        // stored when it has a code, otherwise the second.
                        if (keyCodeMap.get(firstKey) != null) {
                            keyComboList.add(firstKey);
                            addedKeyNames.add(firstKey);
                            // A combo placed from a template loses its position and goes back to
                            // its chip in the library.
                            if (keyNameList.contains(firstKey)) {
                                keyNameList.remove(firstKey);
                                positionMap.remove(keyCodeMap.get(firstKey));
                                setKeyVisibility(keyCodeMap.get(firstKey), false);
                            }
                        } else {
                            keyComboList.add(secondKey);
                            addedKeyNames.add(secondKey);
                            if (keyNameList.contains(secondKey)) {
                                keyNameList.remove(secondKey);
                                positionMap.remove(keyCodeMap.get(secondKey));
                                setKeyVisibility(keyCodeMap.get(secondKey), false);
                            }
                        }
                        // Device type 2 saves under the label plus "single", other types under the
                        // label itself.
                        if (deviceType == 2) {//单机
                            InjectKeyManager.getInstance().saveToFile(addedKeyNames, label + "single");
                        } else {
                            InjectKeyManager.getInstance().saveToFile(addedKeyNames, label);
                        }
                        // The panel is hidden and the keys re-placed so the new combo's DragView
                        // exists.
                        creatTeamKeyView.hide();
                        refreshKeyViews();
                    }
                }

                @Override
                public void onCleared() {
                    refreshTeamViews();
                }
            });
            creatTeamKeyView = new CreatTeamKeyView(getContext(), holder);
            createTeamKeyContainer.addView(creatTeamKeyView);
        }
    }

    /**
     * Shows the combo panel only when it is GONE.
     */
    private void showTeamLayout() {
        if (createTeamKeyContainer != null && createTeamKeyContainer.getVisibility() == View.GONE) {
            createTeamKeyContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideTeamLayout() {
        if (createTeamKeyContainer != null && createTeamKeyContainer.getVisibility() == View.VISIBLE) {
            createTeamKeyContainer.setVisibility(View.GONE);
        }
    }

    private void initImageCompare() {
        // Built only from API 21 up; below that imageCompareView stays null.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            imageCompareView = new ImageCompareView(getContext(), new ImageCompareView.CompareListener() {
                @Override
                public void onCancel() {
                    deleteContainer.removeView(imageCompareView);
                    deleteContainer.setVisibility(View.GONE);
                    toggleKeyPanel();
                    showPanels();
                    refreshTeamViews();
                }

                @Override
                public void showLoading() {
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void hideLoading() {
                    // When loading ends, the mapping list matching the device type is searched for
                    // the template whose id equals packName; without a match its first template is
                    // used.
                    KeyMappingData data;
                    if (deviceType == 4){
                        data = InjectKeyManager.virtualRecommendMappings.get(label);
                    }else if (deviceType == 2) {
                        data = InjectKeyManager.singleRecommendMappings.get(label);
                    } else {
                        data = InjectKeyManager.recommendMappings.get(label);
                    }
                    if (data != null && data.getJoystickTemplateList() != null && data.getJoystickTemplateList().size() > 0) {
                        KeyMappingData.KeyTemplate keyTemplateTmp = null;
                        List<KeyMappingData.JoystickTemplate> joystickTemplateList = data.getJoystickTemplateList();
                        for (KeyMappingData.JoystickTemplate j : joystickTemplateList) {
                            if (j != null && j.getTemplateId() != null) {
                                if (j.getTemplateId().equals(packName)) {
                                    keyTemplateTmp = j.getKeyTemplate();
                                    break;
                                }
                            }
                        }
                        if (keyTemplateTmp == null) {
                            keyTemplateTmp = joystickTemplateList.get(0).getKeyTemplate();
                        }
                        // auto true sends the chosen template to the device as well.
                        loadKeyTemplate(keyTemplateTmp, false, true, 0);
                    }
                }
            });
        }
    }

    /**
     * Sets up the guide WebView: zoom, JavaScript with the JsOperation bridge, progress while
     * loading, and links kept to the guide's host.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        webView.setWebChromeClient(new WebChromeClient());
        try {
            // Mixed content mode exists only from API 21; any failure here is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable ex) {
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar shows while a page loads and hides when it finishes.
                tipProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tipProgressBar.setVisibility(View.GONE);
            }

            /**
             * A link on the guide's own host loads here. Any other opens in the phone's browser, so
             * a foreign page never gets the JsOperation bridge.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (SystemUtils.isSameHost(url, guideUrl)) {
                    return false;
                }
                AccessUtils.openBrowser(url);
                return true;
            }
        });
    }

    @Override
    public void onDirectionClick(View view) {
        // An arrow's tag is its rocker's code, so clicking an arrow opens that rocker's settings.
        onClickView(view);
    }

    /**
     * A long press on a direction arrow acts as a long press on the rocker key it belongs to;
     * with no such key registered it does nothing.
     */
    private void onDirectionLongClick(View view, DragView dragView) {
        if (dragView != null) {
            onLongClick(dragView);
        }
    }

    @Override
    public void onDragStart(View view) {
        // A rocker or key drag hides the key container until the drag ends.
        customFpsEnabled = true;
        closeKeyContainer();
    }

    @Override
    public void onDragEnd(View view) {
        customFpsEnabled = true;
        openKeyContainer();
    }

    /**
     * A user counts as logged in when the stored account name decodes to a non-empty string.
     */
    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
    }

    /**
     * Creates both recommended views; each is built only once.
     */
    private void refreshViews() {
        initRecommendTemplate();
        initRecommendDesc();
    }

    /**
     * Builds the user's template list once, with callbacks to delete, select, edit, apply and
     * rename.
     */
    private void createMyTemplateView() {
        if (myTemplateView == null) {
            MyKeyTemplateView.ViewConfig config = new MyKeyTemplateView.ViewConfig();
            config.setAccountId(label);
            config.setListener(new TemplateActionListener() {
                @Override
                public void onTemplateDelete(CloudKeyBean cloudKeyBean) {
                    showDeleteDialog(cloudKeyBean);
                }

                @Override
                public void onLoginRequired() {
                    showLoginTip();
                }

                @Override
                public void onTemplateSelected(KeyMappingData.JoystickTemplate joystickTemplate) {
                    // Selecting a saved template marks the layout as a saved one.
                    hasTemplate = true;
                    // The template is adapted through InjectKeyManager and applied without sending
                    // it to the device and without storing it as last.
                    InjectKeyManager.getInstance().adaptKeyTemplate(joystickTemplate.getKeyTemplate());
                    applyKeyTemplate(joystickTemplate.getKeyTemplate(), false, false, 0, false);
                    refreshKeyViews();
                    selectMyKeysTab();
                }

                @Override
                public void onTemplateEdit(CloudKeyBean cloudKeyBean) {
                    String name = "";
                    if (cloudKeyBean != null) {
                        name = cloudKeyBean.getTemplateName();
                    }
                    if (keyLibraryView != null) {
                        keyLibraryView.setTemplateName(name);
                    }
                    showLibraryLayout();
                    closeKeyContainer();
                }

                @Override
                public void onTemplateApply(KeyMappingData.JoystickTemplate joystickTemplate) {
                    // pendingAction 2 makes applyTemplate re-apply the built template and send it,
                    // then reset the flag.
                    pendingAction = 2;
                    selectedJoystick = joystickTemplate;
                    applyTemplate(joystickTemplate != null ? joystickTemplate.getTemplateName() : "", true);
                    exitEditMode();
                }

                @Override
                public void onTemplateRename(final CloudKeyBean cloudKeyBean) {
                    // Rename only updates the list when the new title differs from the old one.
                    RenameWindowManager.getInstance(getContext()).show(cloudKeyBean.getTemplateName(),true, new RenameWindowManager.OnRenameListener() {
                        @Override
                        public void onConfirm(String title) {
                            if (TextUtils.isEmpty(title)) {
                                showToast(StringHelper.getStringRes(R.string.empty_title));
                            } else {
                                if (!title.equals(cloudKeyBean.getTemplateName())){
                                    myTemplateView.updateTemplateName(cloudKeyBean, title);
                                }
                                RenameWindowManager.getInstance(getContext()).dismiss();
                            }
                        }
                    });
                }
            });
            myTemplateView = new MyKeyTemplateView(getContext(), config);
        }
    }

    private void ensureMyTemplateView() {
        createMyTemplateView();
    }

    /**
     * Restores the tab stored under the label plus "table". With nothing stored it opens the
     * recommended tab when a recommended mapping exists for this label, else the user's templates.
     */
    public void restoreTableState() {
        int tableType = DefaultPrefs.getInstance().getInt(label + "table", -1);
        if (tableType == -1) {
            if (InjectKeyManager.recommendMappings != null && InjectKeyManager.recommendMappings.get(label) != null) {
                selectRecommendTab();
            } else {
                selectMyKeysTab();
            }
        } else if (tableType == 0) {
            selectRecommendTab();
        } else if (tableType == 1) {
            // Value 1 only marks the factory tab; any other stored value leaves the tabs as they
            // are.
            selectKeysFactoryTab();
        } else if (tableType == 2) {
            selectMyKeysTab();
        }
    }

    /**
     * Asks to confirm deleting a saved template; a null bean shows nothing.
     */
    private void showDeleteDialog(final CloudKeyBean cloudKey) {
        if (cloudKey == null) return;
        // The dialog takes all touches from the layout until it closes.
        setInterceptEnabled(true);
        deleteContainer.setVisibility(View.VISIBLE);
        deleteView = new HandleDelectView(context);
        FrameLayout.LayoutParams deleteParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteParams.gravity = Gravity.CENTER;
        deleteView.setLayoutParams(deleteParams);
        deleteView.setYesOnclickListener(new HandleDelectView.DeleteListener() {
            @Override
            public void onConfirm() {
                setInterceptEnabled(false);
                if (deleteView != null)
                    deleteContainer.removeView(deleteView);
                deleteContainer.setVisibility(View.GONE);
                // The delete request carries a one-element list with the template's id and md5.
                List<CloudKeyDelBean> dels = new ArrayList<>();
                CloudKeyDelBean delBean = new CloudKeyDelBean();
                delBean.setTemplateId(cloudKey.getTemplateId());
                delBean.setTemplateMd5(cloudKey.getTemplateMd5());
                dels.add(delBean);

                ApiClient.getInstance().removeUserKey(new Gson().toJson(dels), new ResponseCallback<BaseRowResult>() {
                    @Override
                    public void onSuccess(BaseRowResult body, boolean isQuickly) {
                        // Local removal happens only when the server answers code "1"; a failed
                        // request leaves everything as it was.
                        if ("1".equals(body.getCode())) {
                            syncManager.deleteTemplate(cloudKey.getPackName(), cloudKey.getTemplateMd5());
                            if (myTemplateView != null) {
                                myTemplateView.removeKey(cloudKey);
                                myTemplateView.refreshAdapter();//刷新适配器
                            }
                            showToast(StringHelper.getStringRes(R.string.key_name_delete_ok));
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                    }

                    @Override
                    public void onFailed(BaseRowResult body) {
                    }
                });
            }

            @Override
            public void onCancel() {
                setInterceptEnabled(false);
                if (deleteView != null)
                    deleteContainer.removeView(deleteView);
                deleteContainer.setVisibility(View.GONE);
            }
        });
        deleteContainer.addView(deleteView);
    }

    /**
     * Gives a key default settings the first time it is dragged; keys that already have settings
     * keep them. Rockers get size 250, mode 3 and orientation 1, other keys mode 1 with no series
     * clicks.
     */
    private void addDefaultKey(String keyName) {
        if (params == null)
            return;
        // An existing entry means the key was set up before.
        if (params.get(keyName) != null)
            return;
        // The text hint shows unless the image hint is already visible.
        if (hintImageView.getVisibility() != View.VISIBLE) {
            hintText.setVisibility(View.VISIBLE);
        }
        if (keyName.equals("ROCKET_L") || keyName.equals("ROCKET_R")) {
            KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
            rocker.setRockerSize(250);
            rocker.setRockerMode(3);
            rocker.setRockerType(keyName);
            rocker.setOrientation(1);
            // The rocker's view is resized to match the new 250 radius.
            if (keyName.equals("ROCKET_L"))
                updateDragRadius(250, 1009);
            else
                updateDragRadius(250, 1015);
            params.put(keyName, rocker);
        } else {
            KeyMappingData.MultiFunctionKey multiFunctionKey = new KeyMappingData.MultiFunctionKey();
            multiFunctionKey.setKeyMode(1);
            multiFunctionKey.setKeyName(keyName);
            multiFunctionKey.setSeriesClickTimes(0);
            params.put(keyName, multiFunctionKey);
        }
    }

    /**
     * Rebuilds params from a template: one deep copy per key, per copy and per rocker, keyed by
     * name. The template itself is only changed where keyMode or rockerMode 0 is normalised.
     */
    private void loadTemplateKeys(KeyMappingData.KeyTemplate template) {
        // Any settings from the previous template are dropped first.
        params.clear();
        List<KeyMappingData.NormalKey> keys = template.getNormalKeyList();
        if (keys != null) {
            for (KeyMappingData.NormalKey normalKey : keys) {
                if (normalKey == null) continue;
                List<KeyMappingData.MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                if (multiFunctionKeys != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeys) {
                        if (multiFunctionKey == null) continue;
                        // Mode 0 is set to 1 on the template's own object before it is copied.
                        if (multiFunctionKey.getKeyMode() == 0) {
                            multiFunctionKey.setKeyMode(1);
                        }
                        KeyMappingData.MultiFunctionKey mfk = gson.fromJson(gson.toJson(multiFunctionKey), KeyMappingData.MultiFunctionKey.class);
                        params.put(mfk.getKeyName(), mfk);
                        // FPS switch overlays are built for normal keys only; virtual keys get
                        // none here.
                        addFpsSwitchViews(mfk);

                        // A copy's settings are stored under the copy key's own name.
                        if (multiFunctionKey.isCopy() == 1) {
                            KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                            params.put(copyNormalKey.getKeyName(), gson.fromJson(gson.toJson(copyNormalKey), KeyMappingData.CopyNormalKey.class));
                        }
                    }
                }

            }
        }

        List<KeyMappingData.Rocker> rockers = template.getRockerList();
        if (rockers != null) {
            for (KeyMappingData.Rocker rocker : rockers) {
                // A rocker with no mode becomes mode 3 with orientation 1.
                if (rocker.getRockerMode() == 0) {
                    rocker.setRockerMode(3);
                    rocker.setOrientation(1);
                }
                // The rocker icon in keyBitmaps follows the composite flag.
                if (rocker.getRockerType().equals("ROCKET_L")) {
                    if (rocker.getComposite() == 1) {
                        loadBitmapCached(R.mipmap.key_c_rocker_l_big, 1009);
                    } else {
                        loadBitmapCached(R.mipmap.key_rocker_l_big, 1009);
                    }
                }

                if (rocker.getRockerType().equals("ROCKET_R")) {
                    if (rocker.getComposite() == 1) {
                        loadBitmapCached(R.mipmap.key_c_rocker_r_big, 1015);
                    } else {
                        loadBitmapCached(R.mipmap.key_rocker_r_big, 1015);
                    }
                }
                params.put(rocker.getRockerType(), gson.fromJson(gson.toJson(rocker), KeyMappingData.Rocker.class));
            }
        }

        List<KeyMappingData.NormalKey> vkeys = template.getVirtualKeyList();
        if (vkeys != null) {
            for (KeyMappingData.NormalKey normalKey : vkeys) {
                if (normalKey == null) continue;
                List<KeyMappingData.MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                if (multiFunctionKeys != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeys) {
                        if (multiFunctionKey == null) continue;
                        if (multiFunctionKey.getKeyMode() == 0) {
                            multiFunctionKey.setKeyMode(1);
                        }
                        KeyMappingData.MultiFunctionKey mfk = gson.fromJson(gson.toJson(multiFunctionKey), KeyMappingData.MultiFunctionKey.class);
                        params.put(mfk.getKeyName(), mfk);
                        if (multiFunctionKey.isCopy() == 1) {
                            KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                            params.put(copyNormalKey.getKeyName(), gson.fromJson(gson.toJson(copyNormalKey), KeyMappingData.CopyNormalKey.class));
                        }
                    }
                }

            }
        }
    }

    /**
     * Creates the on-screen switch overlays of a keyMode 12 key, one per switch group whose first
     * key has sign "1" and a position. Keys that checkKeyAvailable rejects get none.
     */
    private void addFpsSwitchViews(KeyMappingData.MultiFunctionKey multiFunctionKey) {
        if (!checkKeyAvailable(multiFunctionKey.getKeyName())) return;//不支持fps打枪的映射不加
        //先移除
        List<FpsVirtualSwitchView> list = fpsSwitchViews.get(multiFunctionKey.getKeyName());
        // Old overlays of this key are removed first, so saving the same key again does not stack
        // duplicates.
        if (list != null) {
            for (FpsVirtualSwitchView fpsView : list) {
                dragViewContainer.removeView(fpsView);
            }
            fpsSwitchViews.remove(multiFunctionKey.getKeyName());
        }

        if (multiFunctionKey.getKeyMode() == 12) {
            KeyMappingData.FpsShoot fpsShoot = multiFunctionKey.getFpsShoot();
            if (fpsShoot != null) {
                KeyMappingData.FpsSwitchKey[][] fpsSwitchKeys = fpsShoot.getSwitchKeys();
                if (fpsSwitchKeys != null) {
                    for (int i = 0; i < fpsSwitchKeys.length; i++) {
                        KeyMappingData.FpsSwitchKey[] keys = fpsSwitchKeys[i];
                        if (keys == null) continue;
                        // Only the first key of a group decides whether it shows and where.
                        if (keys.length > 0 && "1".equals(keys[0].getSign())) {
                            if (keys[0].getPosition() != null) {
                                List<FpsVirtualSwitchView> list1 = fpsSwitchViews.get(multiFunctionKey.getKeyName());
                                if (list1 == null) {
                                    list1 = new ArrayList<>();
                                    fpsSwitchViews.put(multiFunctionKey.getKeyName(), list1);
                                }
                                KeyMappingData.Position position = keys[0].getPosition();
                                FpsVirtualSwitchView fpsView = createFpsVirtualSwitchView(keys, i, multiFunctionKey.getKeyName());
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // The image is decoded only for its size and recycled right after.
                                Bitmap b = decodeScaledBitmap(R.mipmap.fps_small_center_nor);
                                params.width = b.getWidth();
                                params.height = b.getHeight();
                                // The overlay is centred on the stored point: at (500, 300) with a
                                // 60x60 image the margins are 470 and 270.
                                params.leftMargin = (int) (position.getX() - params.width / 2);
                                params.topMargin = (int) (position.getY() - params.height / 2);
                                fpsView.setBackgroundResource(R.mipmap.fps_small_center_nor);
                                list1.add(fpsView);
                                dragViewContainer.addView(fpsView, params);
                                b.recycle();
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Shows or hides every overlay of every key at once.
     */
    private void showFpsSwitchViews() {
        if (fpsSwitchViews.size() > 0) {
            for (Map.Entry<String, List<FpsVirtualSwitchView>> entry : fpsSwitchViews.entrySet()) {
                for (FpsVirtualSwitchView fpsView : entry.getValue()) {
                    fpsView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void hideFpsSwitchViews() {
        if (fpsSwitchViews.size() > 0) {
            for (Map.Entry<String, List<FpsVirtualSwitchView>> entry : fpsSwitchViews.entrySet()) {
                for (FpsVirtualSwitchView fpsView : entry.getValue()) {
                    fpsView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 加载模版
     */
    private void loadTemplate() {
        // Picks the template to show on entry: the last one used for this label, else the saved
        // template for the label, else the first recommended template for the device type.
        KeyMappingData.JoystickTemplate template = null;

        KeyMappingData.KeyTemplate keyTemplate = null;
        // The value passed to the store per device type: 1000 for type 2, 4000 for types 1 and 3,
        // 2000 for type 4, -1 for any other.
        int maxLastTemplateSize = -1;
        if (deviceType == 2) {
            maxLastTemplateSize = 1000;
            if (InjectKeyManager.singleRecommendMappings.get(label) != null)
                delayTime = InjectKeyManager.singleRecommendMappings.get(label).getDelayed();
        } else if (deviceType == 1 || deviceType == 3) {
            maxLastTemplateSize = 4000;
            if (InjectKeyManager.recommendMappings.get(label) != null)
                delayTime = InjectKeyManager.recommendMappings.get(label).getDelayed();
        } else if (deviceType == 4) {
            maxLastTemplateSize = 2000;
        }
        // First choice is the last template stored for this label.
        keyTemplate = syncManager.selectLastTemplate(label, maxLastTemplateSize);
        if (keyTemplate == null) {
            template = syncManager.selectTemplate(label);
            if (template != null)
                keyTemplate = template.getKeyTemplate();
            // Device type 4 has no recommended fallback.
            if (keyTemplate == null && deviceType != 4) {
                // Special-subclass devices read the single-mode recommended mappings.
                if (BluetoothDeviceUtils.isSpecialSubClass()) {
                    KeyMappingData data = InjectKeyManager.singleRecommendMappings.get(label);
                    if (data != null) {
                        delayTime = data.getDelayed();
                        List<KeyMappingData.JoystickTemplate> list = data.getJoystickTemplateList();
                        if (list.size() > 0) {
                            template = list.get(0);
                            keyTemplate = template.getKeyTemplate();
                        }
                    }
                } else {
                    KeyMappingData data = InjectKeyManager.recommendMappings.get(label);
                    if (data != null) {
                        delayTime = data.getDelayed();
                        List<KeyMappingData.JoystickTemplate> list = data.getJoystickTemplateList();
                        if (list.size() > 0) {
                            template = list.get(0);
                            keyTemplate = template.getKeyTemplate();
                        }
                    }
                }
            }
        }
        // Loads the chosen template, which may be null; a null template only resets the layout.
        loadKeyTemplate(keyTemplate, false, false, 0);
        refreshKeyViews();
        if (this.keyTemplate != null) {
            List<KeyMappingData.Rocker> rockers = this.keyTemplate.getRockerList();
            if (rockers != null && rockers.size() > 0) {
                for (KeyMappingData.Rocker rocker : rockers) {
                    if (rocker == null) continue;
                    // Mode 6 rockers show their direction arrows instead of the rocker view.
                    if (rocker.getRockerMode() == 6) {
                        layoutSeparatedRocker(rocker.rockerType, rocker);
                        if ("ROCKET_L".equals(rocker.rockerType)) {
                            if (dragViews.get(1009) != null) {
                                dragViews.get(1009).setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (dragViews.get(1015) != null) {
                                dragViews.get(1015).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据状态确定适配器的一些参数
     */
    private void applyTemplateSettings(@NonNull KeyMappingData.KeyTemplate keyTemplate) {
        // Layout state comes from the stored preference (default 0); alpha comes from the
        // template.
        if (keyTemplate != null) {
            layoutMode = DefaultPrefs.getInstance().getInt("smallKeyShowOrHideState", 0);
            alpha = keyTemplate.getAlph();

            // 5 becomes 100 while 10 is kept.
            if (alpha < 10) {
                alpha = 100;//透明度
            }
        }
    }

    /**
     * Same as applyTemplateSettings, but the layout state is given by the caller.
     */
    private void applyTemplateSettingsWithState(@NonNull KeyMappingData.KeyTemplate keyTemplate, int state) {
        if (keyTemplate != null) {
            layoutMode = state;
            alpha = keyTemplate.getAlph();
            if (alpha < 10) {
                alpha = 100;//透明度
            }
        }
    }

    /**
     * 将各个按键的坐标缓存起来
     */
    private void cachePositions(KeyMappingData.KeyTemplate keyTemplate) {
        // Fills positionMap from a template, holding the template's own Position objects. Copies
        // go to code + 2000 and are added to copyKeyIds, and rocker sizes set the rocker radii.
        if (keyTemplate != null) {

            List<KeyMappingData.NormalKey> keys = keyTemplate.getNormalKeyList();
            if (keys != null) {
                for (KeyMappingData.NormalKey normalKey : keys) {
                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                    if (multiFunctionKeys != null) {
                        for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeys) {

                            KeyMappingData.Position position = multiFunctionKey.getPosition();
                            if (position != null) {
                                // Names with "+" are stored even when no code matches, so they
                                // land under -1; other names need a code.
                                int keyCode = getKeyCodeByName(multiFunctionKey.getKeyName());
                                if (multiFunctionKey.getKeyName().contains("+")) {
                                    this.positionMap.put(keyCode, position);
                                } else if (keyCode != -1) {
                                    this.positionMap.put(keyCode, position);
                                }
                                if (multiFunctionKey.isCopy() == 1 && multiFunctionKey.getCopyNormalKey() != null) {
                                    KeyMappingData.Position p = multiFunctionKey.getCopyNormalKey().getPosition();
                                    if (p != null) {
                                        // A copy's position uses the original's code plus 2000.
                                        this.positionMap.put(keyCode + 2000, p);
                                        copyKeyIds.add(keyCode + 2000);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            List<KeyMappingData.Rocker> rockers = keyTemplate.getRockerList();
            if (rockers != null) {
                for (KeyMappingData.Rocker rocker : rockers) {
                    KeyMappingData.Position position = rocker.getPosition();
                    // ROCKET_L is stored at 1009; any other rocker type is treated as the right
                    // rocker at 1015.
                    if ("ROCKET_L".equals(rocker.rockerType)) {
                        if (position != null) {
                            this.positionMap.put(1009, position);//模拟一个固定的值作为左摇杆的key值
                            setLeftRockerRadius(rocker.getRockerSize());
                        }
                    } else {
                        if (position != null) {
                            this.positionMap.put(1015, position);//模拟一个固定的值作为右摇杆的key值
                            setRightRockerRadius(rocker.getRockerSize());
                        }
                    }
                }
            }

            // Virtual keys are stored only when their name has a code.
            List<KeyMappingData.NormalKey> vkeys = keyTemplate.getVirtualKeyList();
            if (vkeys != null) {
                for (KeyMappingData.NormalKey normalKey : vkeys) {
                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                    if (multiFunctionKeys != null) {
                        for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeys) {
                            KeyMappingData.Position position = multiFunctionKey.getPosition();
                            if (position != null) {
                                int keyCode = getKeyCodeByName(multiFunctionKey.getKeyName());
                                if (keyCode != -1)
                                    this.positionMap.put(keyCode, position);
                                if (multiFunctionKey.isCopy() == 1 && multiFunctionKey.getCopyNormalKey() != null) {
                                    KeyMappingData.Position p = multiFunctionKey.getCopyNormalKey().getPosition();
                                    if (p != null) {
                                        this.positionMap.put(keyCode + 2000, p);
                                        copyKeyIds.add(keyCode + 2000);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }


    /**
     * 对分离式摇杆的 上下左右 方向键进行布局
     */
    private void layoutSeparatedRocker(String keyName, KeyMappingData.Rocker rocker) {
        // Places a mode 6 rocker's arrows on the points saved in its separation data. Direction 1
        // places all four, 2 only up and down, 3 only left and right. ROCKET_L uses the dpad
        // arrows, any other rocker the left* arrows.
        if (rocker.getRockerMode() == 6) {
            KeyMappingData.RockerSeparationDirection rockerSeparationDirection = rocker.getRockerSeparationDirection();
            if (rockerSeparationDirection == null) {
                return;
            }
            // Other direction values place nothing.
            int direction = rockerSeparationDirection.getDirection();
            if (direction == 1) {
                KeyMappingData.Position topValue = rockerSeparationDirection.getTop();
                if (topValue != null) {
                    FrameLayout.LayoutParams topParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Each arrow is centred on its point using the r_top size: a point at (400,
                    // 300) with an 80x80 arrow gives margins 360 and 260.
                    topParam.leftMargin = (int) topValue.getX() - bitmapWidth / 2;
                    topParam.topMargin = (int) topValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadUp.setLayoutParams(topParam);
                        dpadUp.setVisibility(View.VISIBLE);
                    } else {
                        leftUpDirection.setLayoutParams(topParam);
                        leftUpDirection.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position downValue = rockerSeparationDirection.getBottom();
                if (downValue != null) {
                    FrameLayout.LayoutParams downParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    downParam.leftMargin = (int) downValue.getX() - bitmapWidth / 2;
                    downParam.topMargin = (int) downValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadDown.setLayoutParams(downParam);
                        dpadDown.setVisibility(View.VISIBLE);
                    } else {
                        leftDownDirection.setLayoutParams(downParam);
                        leftDownDirection.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position leftValue = rockerSeparationDirection.getLeft();
                if (leftValue != null) {
                    FrameLayout.LayoutParams leftParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    leftParam.leftMargin = (int) leftValue.getX() - bitmapWidth / 2;
                    leftParam.topMargin = (int) leftValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadLeft.setLayoutParams(leftParam);
                        dpadLeft.setVisibility(View.VISIBLE);
                    } else {
                        leftLeftDirection.setLayoutParams(leftParam);
                        leftLeftDirection.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position rightValue = rockerSeparationDirection.getRight();
                if (rightValue != null) {
                    FrameLayout.LayoutParams rightParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    rightParam.leftMargin = (int) rightValue.getX() - bitmapWidth / 2;
                    rightParam.topMargin = (int) rightValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadRight.setLayoutParams(rightParam);
                        dpadRight.setVisibility(View.VISIBLE);
                    } else {
                        leftRightDirection.setLayoutParams(rightParam);
                        leftRightDirection.setVisibility(View.VISIBLE);
                    }
                }
            }


            if (direction == 2) {
                KeyMappingData.Position topValue = rockerSeparationDirection.getTop();
                if (topValue != null) {
                    FrameLayout.LayoutParams topParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    topParam.leftMargin = (int) topValue.getX() - bitmapWidth / 2;
                    topParam.topMargin = (int) topValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadUp.setLayoutParams(topParam);
                        dpadUp.setVisibility(View.VISIBLE);
                    } else {
                        leftUpDirection.setLayoutParams(topParam);
                        leftUpDirection.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position downValue = rockerSeparationDirection.getBottom();
                if (downValue != null) {
                    FrameLayout.LayoutParams downParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    downParam.leftMargin = (int) downValue.getX() - bitmapWidth / 2;
                    downParam.topMargin = (int) downValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadDown.setLayoutParams(downParam);
                        dpadDown.setVisibility(View.VISIBLE);
                    } else {
                        leftDownDirection.setLayoutParams(downParam);
                        leftDownDirection.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (direction == 3) {
                KeyMappingData.Position leftValue = rockerSeparationDirection.getLeft();
                if (leftValue != null) {
                    FrameLayout.LayoutParams leftParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    leftParam.leftMargin = (int) leftValue.getX() - bitmapWidth / 2;
                    leftParam.topMargin = (int) leftValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadLeft.setLayoutParams(leftParam);
                        dpadLeft.setVisibility(View.VISIBLE);
                    } else {
                        leftLeftDirection.setLayoutParams(leftParam);
                        leftLeftDirection.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position rightValue = rockerSeparationDirection.getRight();
                if (rightValue != null) {
                    FrameLayout.LayoutParams rightParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    rightParam.leftMargin = (int) rightValue.getX() - bitmapWidth / 2;
                    rightParam.topMargin = (int) rightValue.getY() - bitmapHeight / 2;
                    if (keyName.equals("ROCKET_L")) {
                        dpadRight.setLayoutParams(rightParam);
                        dpadRight.setVisibility(View.VISIBLE);
                    } else {
                        leftRightDirection.setLayoutParams(rightParam);
                        leftRightDirection.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 设置左摇杆半径
     */
    private void setLeftRockerRadius(int radius) {
        // Radii up to baseScale are raised to it: 80 becomes 100 while 150 stays 150.
        if (radius <= baseScale) {
            leftRockerRadius = baseScale;
        } else {
            leftRockerRadius = radius;
        }
    }


    /**
     * 按半径更新按键视图的尺寸
     */
    private void updateDragRadius(int radius, int keycode) {
        // Resizes a rocker's DragView to a diameter of radius times 2 times
        // InjectGameManager.scaleY; radius 250 at scale 0.5 gives 250 px.
        if (dragViews.get(keycode) != null) {
            DragView keyView = dragViews.get(keycode);
            int radiusPx = (int) (radius * 2 * InjectGameManager.scaleY);
            keyView.setViewSize(radiusPx);
            Log.i("########11######", "" + radius);
            Log.i("########11######", "" + radiusPx);
        }
    }


    /**
     * 设置右摇杆8方向半径
     */
    private void setRightRockerRadius(int radius) {
        // Only values below 1 fall back to baseScale, so 0 becomes 100 while 50 stays 50, unlike
        // the left rocker.
        if (radius < 1) {
            currentScale = baseScale;
        } else {
            currentScale = radius;
        }
    }


    /**
     * Linear search of the parallel keyNames and keyCodes arrays; the first match wins and -1
     * means unknown.
     */
    private int getKeyCodeByName(String name) {
        for (int i = 0; i < keyNames.length; i++) {
            if (keyNames[i].equals(name)) {
                return keyCodes[i];
            }
        }
        return -1;
    }


    /**
     * Reverse lookup in the same arrays; null when the code is unknown.
     */
    private String getKeyNameByCode(int code) {
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCodes[i] == code) {
                return keyNames[i];
            }
        }
        return null;
    }

    /**
     * 给虚拟按键设置初始位置和显示隐藏
     */
    private void refreshKeyViews() {
        // Places a DragView for every supported key: at its stored position and shown, or over its
        // library slot and hidden, so that dragging out of the library starts at the slot. Copies
        // come last.
        if (positionMap == null) {
            Log.d("KeyAdapterView###10001", "positionHashMap  == null");
            return;
        }
        Log.d("KeyAdapterView", "keys.length:" + keyCodes.length);
        // The first call opens the library and its tabs so slot views are laid out and measurable.
        if (isInitVisibility) {
            LogUtils2.logDebug("Key-tem-log-01", " isInitVisibilityTag ");
            showLibraryLayout();
            if (keyLibraryView != null) {
                keyLibraryView.performTabClicks();
            }
        }
        /******************  直接赋值虚拟按键位置 ******************/
        for (int i = 0; i < keyCodes.length; i++) {
            // Keys that checkKeyAvailable rejects get no DragView at all.
            if (checkKeyAvailable(keyNames[i])) {/*要过滤之后的按键显示*/
                if (positionMap.get(keyCodes[i]) != null) {
                    int x = (int) positionMap.get(keyCodes[i]).getX();
                    int y = (int) positionMap.get(keyCodes[i]).getY();
                    // 超出范围时拉回到可见区域内
                    // The base measures the screen portrait-first, so its height is the landscape width.
                    if (x > super.screenHeight) {
                        x = super.screenHeight - getResources().getDimensionPixelOffset(R.dimen.px60);
                    }
                    if (y > super.screenWidth) {
                        y = super.screenWidth - getResources().getDimensionPixelOffset(R.dimen.px60);
                    }
                    // Plain keys use the icon of their base key, so _MULTI variants share one
                    // bitmap.
                    if (!keyNames[i].contains("+")) {
                        addOrUpdateDragView(keyCodes[i], keyBitmaps.get(resolveKeyId(keyCodes[i])), x, y, getMultiSuffix(keyNames[i]));
                        setKeyVisibility(keyCodes[i], true);
                    }
                    // 组合键按名称生成图片
                    if (keyNames[i].contains("+") && !addedKeyNames.contains(keyNames[i])) {
                        // Combos from a template get an icon drawn from their name and are
                        // recorded in keyNameList; user combos are skipped here because
                        // initTeamViews places them.
                        keyBitmaps.put(keyCodes[i], KeyBitmapUtils.createKeyBitmap(getContext(), keyNames[i]));
                        addOrUpdateDragView(keyCodes[i], keyBitmaps.get(keyCodes[i]), x, y, getMultiSuffix(keyNames[i]));
                        setKeyVisibility(keyCodes[i], true);
                        keyNameList.add(keyNames[i]);
                    }
                } else {
                    // No stored position: the key goes back to its library slot.
                    boolean isLibrary = false;
                    View keyView = null;
                    /*******************  判断按键在哪个布局 **************************/
                    int keyId = resolveKeyId(keyCodes[i]);
                    // The index range decides which collection holds the library view. Indices
                    // above 142 use virtualImageViews, 69 to 142 use views, and 0 to 68 use
                    // imageViews. All three are looked up by the resolved id, not the raw code.
                    if (i > 142) {
                        keyView = virtualImageViews.get(keyId);
                        Log.d("KeyAdapterView###", "i:" + i);
                        isLibrary = true;
                    } else if (i > 68) {
                        keyView = views.get(keyId);
                    } else {
                        keyView = imageViews.get(keyId);
                    }
                    // A key without a library view gets no DragView in this pass.
                    if (keyView != null) {
                        int xAxis = 0;
                        int yAxis = 0;

                        /*******************  如果父布局还没填充进去的获取不到位置信息,要等到加载完成后再获取 **************************/
                        if (offsetResolved) {
                            // Indices 17 to 32 measure from the team-key offset when the library's
                            // line layout shows.
                            if (i > 16 && i < 33) {
                                if (keyLibraryView.isLineLayoutVisible()) {
                                    xAxis = keyLibraryView.getOffsetLeft() + keyView.getLeft() + keyView.getWidth() / 2;
                                    yAxis = keyLibraryView.getNativeTeamKeyOffsetTop() + keyView.getTop() + keyView.getHeight() / 2;
                                } else {
                                    xAxis = keyLibraryView.getOffsetLeft() + keyView.getLeft() + keyView.getWidth() / 2;
                                    yAxis = keyLibraryView.getOffsetTop() + keyView.getTop() + keyView.getHeight() / 2;
                                }
                            } else {
                                xAxis = keyLibraryView.getOffsetLeft() + keyView.getLeft() + keyView.getWidth() / 2;
                                yAxis = keyLibraryView.getOffsetTop() + keyView.getTop() + keyView.getHeight() / 2;
                            }

                            if (i > 138) {
                                Log.d("KeyAdapterView###XX", "index:" + i + "keysName:" + keyNames[i]);
                            }
                            // The DragView is centred on the slot centre: library offset plus the
                            // slot's left edge plus half its width.
                            addOrUpdateDragView(keyCodes[i], keyBitmaps.get(keyId), xAxis, yAxis, getMultiSuffix(keyNames[i]));


                            setKeyVisibility(keyCodes[i], false);

                            if (isLibrary) {
                                Log.d("Key-tem-log-x3", "index:" + i + "keysName:" + keyNames[i]);
                            } else {
                                Log.d("Key-tem-log-x4", "index:" + i + "keysName:" + keyNames[i]);
                            }
                        } else {
                            // Until the library has laid out, the slot position is read in a post
                            // to the slot view, which runs after layout; copies of the loop values
                            // are captured for it.
                            int finalI = i;
                            View finalKeyView = keyView;
                            boolean finalIsLibrary = isLibrary;
                            keyView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        int xAxis = 0;
                                        int yAxis = 0;
                                        if (finalI > 16 && finalI < 33) {
                                            if (keyLibraryView.isLineLayoutVisible()) {
                                                xAxis = keyLibraryView.getOffsetLeft() + finalKeyView.getLeft() + finalKeyView.getWidth() / 2;
                                                yAxis = keyLibraryView.getNativeTeamKeyOffsetTop() + finalKeyView.getTop() + finalKeyView.getHeight() / 2;
                                            } else {
                                                xAxis = keyLibraryView.getOffsetLeft() + finalKeyView.getLeft() + finalKeyView.getWidth() / 2;
                                                yAxis = keyLibraryView.getOffsetTop() + finalKeyView.getTop() + finalKeyView.getHeight() / 2;
                                            }
                                        } else {
                                            xAxis = keyLibraryView.getOffsetLeft() + finalKeyView.getLeft() + finalKeyView.getWidth() / 2;
                                            yAxis = keyLibraryView.getOffsetTop() + finalKeyView.getTop() + finalKeyView.getHeight() / 2;
                                        }

                                        if (finalI > 138) {
                                            Log.d("KeyAdapterView###XX", "index:" + finalI + "keysName:" + keyNames[finalI]);
                                        }
                                        addOrUpdateDragView(keyCodes[finalI], keyBitmaps.get(keyId), xAxis, yAxis, getMultiSuffix(keyNames[finalI]));


                                        setKeyVisibility(keyCodes[finalI], false);

                                        if (finalIsLibrary) {
                                            Log.d("Key-tem-log-x1", "index:" + finalI + "keysName:" + keyNames[finalI]);

                                        } else {
                                            Log.d("Key-tem-log-x2", "index:" + finalI + "keysName:" + keyNames[finalI]);
                                        }

                                    } catch (Exception e) {
                                        LogUtils2.logError("KeyAdapterView initViewVisibility err" + e);
                                    }
                                }
                            });
                        }
                        // The DragView is hidden right away even when its position is still being
                        // posted.
                        setKeyVisibility(keyCodes[i], false);
                    }
                }
            }
        }

        /*******************  复制生成的按键,显示到指定位置 **************************/
        for (Integer keyId : copyKeyIds) {
            // Each copy with a stored position is shown only while its original key is still
            // defined, using the original's icon.
            if (positionMap.get(keyId) != null) {
                if (isKeyDefined(keyId - 2000)) {
                    int x = (int) positionMap.get(keyId).getX();
                    int y = (int) positionMap.get(keyId).getY();
                    addOrUpdateDragView(keyId, keyBitmaps.get(keyId - 2000), x, y, null);
                    setKeyVisibility(keyId, true);
                    // Copies get their own setting indicator from the copy's params entry.
                    updateCopyKeyIndicator(resolveKeyName(keyId), keyId);
                }
            }
        }

        // Once the library reports a left offset, later calls compute positions at once.
        if (keyLibraryView.getOffsetLeft() != 0) {
            offsetResolved = true;
        }

        // The library opened for the first measurement is closed again and clickMode reset.
        if (isInitVisibility) {
            clickMode = 1;
        }
        if (isInitVisibility) {
            hideLibraryLayout(false);

        }
        isInitVisibility = false;
    }


    /**
     * Refreshes the "1" badge of the eight keys whose icons initKeyImages loads as A, B, X, Y and
     * the four shoulder buttons.
     */
    private void showIndexKeys() {
        setKeyIndexVisibility(1001);
        setKeyIndexVisibility(1002);
        setKeyIndexVisibility(1003);
        setKeyIndexVisibility(1004);
        setKeyIndexVisibility(3006);
        setKeyIndexVisibility(4007);
        setKeyIndexVisibility(5018);
        setKeyIndexVisibility(6009);
    }

    /**
     * The badge shows "1" when isKeyShown finds a visible _MULTI variant and is cleared otherwise.
     */
    private void setKeyIndexVisibility(int keyCode) {
        DragView dragView = dragViews.get(resolveKeyId(keyCode));
        if (dragView != null) {
            dragView.setKeyIndex(isKeyShown(keyCode) ? "1" : null);
        }
    }


    /**
     * 添加或更新虚拟按键
     */
    private void addOrUpdateDragView(int keys, Bitmap keyBitmap, int left, int top, String index) {
        // Creates the DragView for a code on first use and adds it to its container; later calls
        // only move it. The left and top passed in are the wanted centre.
        try {
            // One view per code: an existing entry is reused.
            DragView keyView = dragViews.get(keys);
            if (keyView == null) {
                keyView = createDragView(keyBitmap, keys, index);
                dragViews.put(keys, keyView);
                FrameLayout.LayoutParams layoutParams;
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Rockers are square, sized from their radius: radius 100 with widthScale 1.5
                // gives 300 px, placed 150 px up and left of the centre.
                if (keys == 1009) {
                    layoutParams.height = layoutParams.width = (int) ((leftRockerRadius * 2) * widthScale);
                    int r = layoutParams.height / 2;
                    layoutParams.setMargins(left - r, top - r, left + r, top + r);
                    keyView.setOutViewVisibility(true);
                    keyView.setZoomEnable(true);
                    keyView.setLimitMode(2);
                    dragViewContainer2.addView(keyView, layoutParams);
                } else if (keys == 1015) {
                    layoutParams.height = layoutParams.width = (int) ((currentScale * 2) * widthScale);
                    int r = layoutParams.height / 2;
                    layoutParams.setMargins(left - r, top - r, left + r, top + r);
                    keyView.setZoomEnable(true);
                    keyView.setOutViewVisibility(true);
                    keyView.setLimitMode(2);
                    dragViewContainer2.addView(keyView, layoutParams);
                } else {
                    // Other keys take their icon's width as both sides, so a null bitmap on first
                    // creation throws and is only logged.
                    int nativeWidth = keyBitmap.getWidth();
                    // On the device model matching AppState.deviceModel, keys are px30 larger.
                    if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                        nativeWidth += getResources().getDimensionPixelSize(R.dimen.px30);
                        layoutParams.height = nativeWidth;
                        layoutParams.width = nativeWidth;
                        keyView.setLimitMode(2);
                        layoutParams.setMargins(left - nativeWidth / 2, top - nativeWidth / 2, left + nativeWidth / 2, top + nativeWidth / 2);
                        dragViewContainer.addView(keyView, layoutParams);
                    } else {
                        layoutParams.height = nativeWidth;
                        layoutParams.width = nativeWidth;
                        keyView.setLimitMode(2);
                        layoutParams.setMargins(left - nativeWidth / 2, top - nativeWidth / 2, left + nativeWidth / 2, top + nativeWidth / 2);
                        dragViewContainer.addView(keyView, layoutParams);
                    }
                }
            } else {
                // On update the existing layout params are changed; only rockers are resized.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) keyView.getLayoutParams();
                if (keys == 1009) {
                    layoutParams.height = layoutParams.width = (int) ((leftRockerRadius * 2) * widthScale);
                    int r = layoutParams.height / 2;
                    layoutParams.setMargins(left - r, top - r, left + r, top + r);
                    keyView.setZoomEnable(true);
                    keyView.setLimitMode(2);
                } else if (keys == 1015) {
                    layoutParams.height = layoutParams.width = (int) ((currentScale * 2) * widthScale);
                    int r = layoutParams.height / 2;
                    layoutParams.setMargins(left - r, top - r, left + r, top + r);
                    keyView.setZoomEnable(true);
                    keyView.setLimitMode(2);
                } else {
                    int nativeWidth = 0;
                    // A missing bitmap is treated as 140 px wide for centring.
                    if (keyBitmap == null) {
                        nativeWidth = 140;
                    } else {
                        nativeWidth = keyBitmap.getWidth();
                    }
                    if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                        nativeWidth = nativeWidth + getResources().getDimensionPixelSize(R.dimen.px30);
                    }
                    keyView.setLimitMode(2);

                    layoutParams.leftMargin = left - nativeWidth / 2;
                    layoutParams.topMargin = top - nativeWidth / 2;
                }
                keyView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            LogUtils2.logError("KeyAdapterView addDrawView keys=" + keys + ",e=" + e);
            e.printStackTrace();
        }
    }

    //创建 DragView
    private DragView createDragView(Bitmap bitmap, int keys, String index) {
        // Copies are not in keyCodes, so their name is the original's name plus "copy", found from
        // code minus 2000.
        int i = findKeyIndex(keys);
        String keyName;
        if (i == -1) {
            int copyIndex = findKeyIndex(keys - 2000);
            keyName = keyNames[copyIndex] + "copy";
        } else {
            keyName = keyNames[i];
        }
        DragView keyView = new DragView(getContext(), keys);
        keyView.setDragViewBitmap(bitmap);
        keyView.setKeyName(keyName);
        keyView.setKeyIndex(index);
        // The code is kept as the tag, which every callback reads back.
        keyView.setTag(keys);
        keyView.setOnLongClickListener(this);
        keyView.setOnDropListener(this);
        return keyView;
    }


    //创建 FpsVirtualSwitchView
    private FpsVirtualSwitchView createFpsVirtualSwitchView(KeyMappingData.FpsSwitchKey[] fpsKeys, int keys, String keyName) {
        // An overlay for one switch group of a keyMode 12 key, tied to the key through its
        // keycode.
        FpsVirtualSwitchView keyView = new FpsVirtualSwitchView(getContext());
        int keyCode = getKeyCodeByName(keyName);
        keyView.setOnDragListener(fpsSwitchDragListener);
        // The tag is the group's index in the switch key array, not a key code.
        keyView.setTag(keys);
        keyView.setKeycode(keyCode);
        keyView.setFpsSwitchKeys(fpsKeys);
        keyView.setTextAutoLayout(fpsKeys[0].getName());
        keyView.setGravity(Gravity.CENTER);
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px36));
        return keyView;
    }

    /**
     * Decodes a resource at roughly px120, reading only its bounds first to choose a sample size.
     * RGB_565 has no alpha and uses 2 bytes per pixel. The caller owns the bitmap.
     */
    public Bitmap decodeScaledBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId,
                options);
        int targetSize = getResources().getDimensionPixelSize(R.dimen.px120); // 你希望的尺寸
        options.inSampleSize = calculateInSampleSize(options, targetSize, targetSize);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(getResources(), resId,
                options);
    }

    /**
     * Decodes like decodeScaledBitmap and stores the result in keyBitmaps under the given code,
     * replacing any earlier entry.
     */
    public Bitmap loadBitmapCached(int resId, int key) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId,
                options);
        int targetSize = getResources().getDimensionPixelSize(R.dimen.px120); // 你希望的尺寸
        options.inSampleSize = calculateInSampleSize(options, targetSize, targetSize);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId,
                options);
        keyBitmaps.put(key, bitmap);
        return bitmap;
    }

    /**
     * 计算 inSampleSize
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // A zero target means no sampling.
        if(reqWidth == 0 || reqHeight == 0){
            return 1;
        }
        // 原图尺寸
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles the sample size while half the image stays at or above the target. For 480x480
        // and target 120: halves are 240; 240 >= 120 gives 2, 120 >= 120 gives 4, 60 stops, so 4
        // decodes at 120x120.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 计算最大的 inSampleSize 值，保持宽高都大于等于目标尺寸
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 查找NormalKey对象
     */
    private KeyMappingData.NormalKey findNormalKey(KeyMappingData.KeyTemplate template, String keyName) {
        // Finds the NormalKey a key belongs to: extra keys by exact name in the virtual list,
        // others by name without the _MULTI suffix in the normal list, so "KEY_A_MULTI_2" groups
        // under KEY_A.
        if (template == null) {
            return null;
        }



        // Extra keys are never looked up in the normal list.
        if (ExKeyUtils.containsExKey(keyName)) {
            // 虚拟按键在virtualKeys中查找
            List<KeyMappingData.NormalKey> virtualKeys = template.getVirtualKeyList();
            if (virtualKeys != null) {
                for (KeyMappingData.NormalKey normalKey : virtualKeys) {
                    if (normalKey.getKeyName().equals(keyName)) {
                        return normalKey;
                    }
                }
            }
            return null;
        } else {
            //查找组合按键
            String keyName1 = stripMultiSuffix(keyName);

            // 普通按键在normalKeys中查找
            List<KeyMappingData.NormalKey> normalKeys = template.getNormalKeyList();
            // Null entries in the normal list are skipped.
            if (normalKeys != null) {
                for (KeyMappingData.NormalKey normalKey : normalKeys) {
                    if (normalKey != null && normalKey.getKeyName().equals(keyName1)) {
                        return normalKey;
                    }
                }
            }
            return null;

        }

    }

    /**
     * 添加按键到数据结构中
     */
    private void addKeyToTemplate(String keyName, KeyMappingData.KeyTemplate template, KeyMappingData.Position position) {
        // 处理摇杆
        if ("ROCKET_L".equals(keyName) || "ROCKET_R".equals(keyName)) {
            // Rockers go straight into the rocker list as a new Rocker built from the rocker's
            // params entry and the given position.
            KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();

            //获取本地按键数据
            KeyMappingData.Rocker rockerLocal = (KeyMappingData.Rocker) params.get(keyName);

            // These start at 0, so a rocker with no params entry gets the mode 0 defaults below.
            int rockerMode = 0;
            int rockerSize = 0;
            int screenRange = 0;
            int resilience = 0;
            int sensitivity = 0;
            int orientation = 0;
            int composite = 0;
            KeyMappingData.RockerSeparationDirection separationDirection = null;
            if (rockerLocal != null) {
                rockerMode = rockerLocal.getRockerMode();
                rockerSize = rockerLocal.getRockerSize();

                screenRange = rockerLocal.getScreenRange();
                resilience = rockerLocal.getResilience();
                sensitivity = rockerLocal.getSensitivity();
                orientation = rockerLocal.getOrientation();
                composite = rockerLocal.getComposite();
                rocker.setBorderRelease(rockerLocal.getBorderRelease());
                rocker.setShowKeyBtn(rockerLocal.isShowKeyBtn());
                rocker.setComposite(composite);
                rocker.setOrientation(orientation);
                rocker.setSensitivity(sensitivity);
                rocker.setResilience(resilience);
                rocker.setScreenRange(screenRange);
                rocker.setTime(rockerLocal.getTime());
                rocker.setSwitchKey(rockerLocal.getSwitchKey());

                rocker.setSecondSens(rockerLocal.getSecondSens());
                rocker.setSecondTime(rockerLocal.getSecondTime());

                // Mode 6 saves where each visible arrow is now, as its centre, into the separation
                // object taken from params.
                if (rockerMode == 6) {

                    separationDirection = rockerLocal.getRockerSeparationDirection();

                    if ("ROCKET_L".equals(keyName)) {
                        if (dpadUp.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadUpPos = new KeyMappingData.Position();
                            dpadUpPos.setX(dpadUp.getLeft() + dpadUp.getWidth() / 2);
                            dpadUpPos.setY(dpadUp.getTop() + dpadUp.getHeight() / 2);
                            separationDirection.setTop(dpadUpPos);
                        }

                        if (dpadDown.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadDownPos = new KeyMappingData.Position();
                            dpadDownPos.setX(dpadDown.getLeft() + dpadDown.getWidth() / 2);
                            dpadDownPos.setY(dpadDown.getTop() + dpadDown.getHeight() / 2);
                            separationDirection.setBottom(dpadDownPos);
                        }

                        if (dpadLeft.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadLeftPos = new KeyMappingData.Position();
                            dpadLeftPos.setX(dpadLeft.getLeft() + dpadLeft.getWidth() / 2);
                            dpadLeftPos.setY(dpadLeft.getTop() + dpadLeft.getHeight() / 2);
                            separationDirection.setLeft(dpadLeftPos);
                        }

                        if (dpadRight.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadRightPos = new KeyMappingData.Position();
                            dpadRightPos.setX(dpadRight.getLeft() + dpadRight.getWidth() / 2);
                            dpadRightPos.setY(dpadRight.getTop() + dpadRight.getHeight() / 2);
                            separationDirection.setRight(dpadRightPos);
                        }
                    } else {
                        if (leftUpDirection.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadUpPos = new KeyMappingData.Position();
                            dpadUpPos.setX(leftUpDirection.getLeft() + leftUpDirection.getWidth() / 2);
                            dpadUpPos.setY(leftUpDirection.getTop() + leftUpDirection.getHeight() / 2);
                            separationDirection.setTop(dpadUpPos);
                        }

                        if (leftDownDirection.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadDownPos = new KeyMappingData.Position();
                            dpadDownPos.setX(leftDownDirection.getLeft() + leftDownDirection.getWidth() / 2);
                            dpadDownPos.setY(leftDownDirection.getTop() + leftDownDirection.getHeight() / 2);
                            separationDirection.setBottom(dpadDownPos);
                        }

                        if (leftLeftDirection.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadLeftPos = new KeyMappingData.Position();
                            dpadLeftPos.setX(leftLeftDirection.getLeft() + leftLeftDirection.getWidth() / 2);
                            dpadLeftPos.setY(leftLeftDirection.getTop() + leftLeftDirection.getHeight() / 2);
                            separationDirection.setLeft(dpadLeftPos);
                        }

                        if (leftRightDirection.getVisibility() == View.VISIBLE) {
                            KeyMappingData.Position dpadRightPos = new KeyMappingData.Position();
                            dpadRightPos.setX(leftRightDirection.getLeft() + leftRightDirection.getWidth() / 2);
                            dpadRightPos.setY(leftRightDirection.getTop() + leftRightDirection.getHeight() / 2);
                            separationDirection.setRight(dpadRightPos);
                        }
                    }
                    rocker.setRockerSeparationDirection(separationDirection);

                }
            }


            // Mode 0 means never configured: it is saved as mode 3 with orientation 1 and a size
            // of at least 100, so 80 becomes 100.
            if (rockerMode == 0) {
                rocker.setRockerMode(3);
                if (rockerSize >= 100) {
                    rocker.setRockerSize(rockerSize);
                } else {
                    rocker.setRockerSize(100);
                }
                rocker.setOrientation(1);
            } else {
                rocker.setRockerMode(rockerMode);
                rocker.setRockerSize(rockerSize);
            }
            rocker.setRockerType(keyName);
            rocker.setPosition(position);
            template.getRockerList().add(rocker);
            return;
        }

        // 查找或创建NormalKey
        KeyMappingData.NormalKey normalKey = findNormalKey(template, keyName);

        // A key's first entry creates its NormalKey under the base name, in the virtual list for
        // extra keys (when that list exists) and the normal list otherwise.
        if (normalKey == null) {
            normalKey = new KeyMappingData.NormalKey();
            normalKey.setKeyName(stripMultiSuffix(keyName));
            if (ExKeyUtils.containsExKey(keyName)) {
                // 虚拟按键添加到virtualKeys
                if (template.getVirtualKeyList() != null) {
                    template.getVirtualKeyList().add(normalKey);
                }
            } else {
                // 普通按键添加到normalKeys
                template.getNormalKeyList().add(normalKey);
            }
        }

        // 获取本地按键数据
        KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) params.get(keyName);

        // A fresh MultiFunctionKey is filled from params, so the saved template never shares
        // objects with params.
        KeyMappingData.MultiFunctionKey multiFunctionKeyLocal = new KeyMappingData.MultiFunctionKey();

        int keyMode = 0;
        int seriesClickTimes = 0;
        // Settings are copied only when the key has a params entry.
        if (multiFunctionKey != null) {
            keyMode = multiFunctionKey.getKeyMode();

            seriesClickTimes = multiFunctionKey.getSeriesClickTimes();
            multiFunctionKeyLocal.setShowKeyBtn(multiFunctionKey.isShowKeyBtn());
            multiFunctionKeyLocal.setSeriesClickMode(multiFunctionKey.getSeriesClickMode());
            multiFunctionKeyLocal.setRelateProp(multiFunctionKey.getRelateProp());
            multiFunctionKeyLocal.setDirectionKey(multiFunctionKey.getDirectionKey());
            multiFunctionKeyLocal.setSlipMode(multiFunctionKey.isSlipMode());
            multiFunctionKeyLocal.setSlideScreenProp(multiFunctionKey.getSlideScreenProp());
            multiFunctionKeyLocal.setGestureProp(multiFunctionKey.getGestureProp());
            multiFunctionKeyLocal.setGestureMode(multiFunctionKey.getGestureMode());
            multiFunctionKeyLocal.setGestureCount(multiFunctionKey.getGestureCount());
            multiFunctionKeyLocal.setCycleInterval(multiFunctionKey.getCycleInterval());
            multiFunctionKeyLocal.setRangeClickProp(multiFunctionKey.getRangeClickProp());
            multiFunctionKeyLocal.setFpsShoot(multiFunctionKey.getFpsShoot());
            //获取并设置参考按键
            if (copyKeyIds != null && copyKeyIds.size() > 0) {
                // A copy's name is its original's name plus "copy", so dropping the last four
                // characters finds the original; the copy's params entry is saved with its
                // DragView's current centre.
                for (Integer copyKeyId : copyKeyIds) {
                    String copyKeyName = resolveKeyName(copyKeyId);
                    String keyName2 = copyKeyName.substring(0, copyKeyName.length() - 4);
                    if (keyName2.equals(keyName)) {
                        multiFunctionKeyLocal.setCopy(1);
                        KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) params.get(copyKeyName);
                        DragView dragView = dragViews.get(copyKeyId);
                        KeyMappingData.Position position2 = new KeyMappingData.Position(
                                dragView.getLeft() + dragView.getWidth() / 2,
                                dragView.getTop() + dragView.getHeight() / 2);
                        copyNormalKey.setPosition(position2);
                        multiFunctionKeyLocal.setCopyNormalKey(copyNormalKey);
                        break;
                    }
                }
            }

            // Extra keys also keep their mapping position and virtual size.
            if (ExKeyUtils.containsExKey(keyName)) {
                multiFunctionKeyLocal.setMappingPos(multiFunctionKey.getMappingPos());
                multiFunctionKeyLocal.setVirtualSize(multiFunctionKey.getVirtualSize());
            }
        }

        // No mode means mode 1 with no series clicks; otherwise long-click time, separation and
        // click count are kept too.
        if (keyMode == 0) {
            multiFunctionKeyLocal.setKeyMode(1);
            multiFunctionKeyLocal.setSeriesClickTimes(0);
        } else {
            multiFunctionKeyLocal.setKeyMode(keyMode);
            multiFunctionKeyLocal.setLongClickTime(multiFunctionKey.getLongClickTime());
            multiFunctionKeyLocal.setSeparate(multiFunctionKey.getSeparate());
            multiFunctionKeyLocal.setSeriesClickTimes(seriesClickTimes);
        }


        multiFunctionKeyLocal.setKeyName(keyName);
        multiFunctionKeyLocal.setPosition(position);


        // 将MultiFunctionKey添加到NormalKey中
        if (normalKey.getMultiFunctionKeyList() == null) {
            normalKey.setMultiFunctionKeyList(new ArrayList<>());
        }
        // Each placed key adds one entry, so the _MULTI variants of a key collect under its one
        // NormalKey.
        normalKey.getMultiFunctionKeyList().add(multiFunctionKeyLocal);

    }

    /**
     * Name for a DragView code: its own name when the code is in keyCodes, else the name of code
     * minus 2000 plus "copy".
     */
    private String resolveKeyName(int keyId) {

        int keyIndex = findKeyIndex(keyId);
        String keyName;
        if (keyIndex == -1) {
            int keyIndex2 = findKeyIndex(keyId - 2000);
            keyName = keyNames[keyIndex2] + "copy";
        } else {
            keyName = keyNames[keyIndex];
        }
        return keyName;
    }

    /**
     * Shows the second guide once after a key is first moved; unlike checkFirstEnter, the flag
     * clears only when the guide is tapped through.
     */
    private void showFirstLookGuide() {
        boolean firstLookKey = DefaultPrefs.getInstance().getBoolean("key_is_first_look",
                true);
        if (!firstLookKey) {
            return;
        }
        deleteContainer.removeAllViews();
        deleteContainer.setVisibility(VISIBLE);
        closeKeyContainer();
        dragViewContainer.setVisibility(View.INVISIBLE);
        dragViewContainer2.setVisibility(View.INVISIBLE);
        List<Integer> resIds = new ArrayList<>();
        resIds.add(R.mipmap.p_two_one);
        resIds.add(R.mipmap.p_two_two);
        // Direction mode and layout state 4 get two pages instead of three.
        if (BluetoothDeviceUtils.isDirectionMode() || layoutMode == 4) {
        } else {
            resIds.add(R.mipmap.p_two_three);
        }

        GuideInjectView guideInjectView = new GuideInjectView(getContext(), resIds);
        guideInjectView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
            @Override
            public void onItemClick() {
                deleteContainer.removeAllViews();
                deleteContainer.setVisibility(GONE);
                openKeyContainer();
                dragViewContainer.setVisibility(View.VISIBLE);
                dragViewContainer2.setVisibility(View.VISIBLE);
                DefaultPrefs.getInstance().putBoolean("key_is_first_look", false);
            }
        });
        deleteContainer.addView(guideInjectView);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Handles a touch on a library view by dragging the matching DragView out of it, and
        // always consumes the touch.
        customFpsEnabled = true;

        try {
            // Every library view carries its key code as its tag.
            int keyId =  (int) (view).getTag();
            int action = event.getAction();
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            // TeamView touches drag the combo's DragView straight, with no _MULTI variant.
            if (view instanceof TeamView) {
                // Chips are locked while their delete buttons show.
                if (locked) return false;
                // The event is copied because the framework may reuse the original after dispatch,
                // and the copy is recycled after use.
                final MotionEvent eventCopy = MotionEvent.obtain(event);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A hidden DragView is first moved under the finger, so the drag starts
                        // where the touch is.
                        if(dragViews.get(keyId) != null && dragViews.get(keyId).getVisibility() == View.INVISIBLE){
                            moveKeyView(keyId, rawX, rawY);
                        }
                        handleDirectTouch(action, keyId, eventCopy);
                        eventCopy.recycle();
                    }
                }, 5);

            } else if (view instanceof VirtualImageView) {
                // Virtual key icons are delayed and moved the same way but handled by
                // handleKeyTouch.
                final MotionEvent eventCopy = MotionEvent.obtain(event);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(dragViews.get(keyId) != null && dragViews.get(keyId).getVisibility() == View.INVISIBLE){
                            moveKeyView(keyId, rawX, rawY);
                        }
                        handleKeyTouch(action, keyId, eventCopy);
                        eventCopy.recycle();
                    }
                }, 5);
            } else {
                // Team key icons are delayed by 5 ms without being moved first.
                if (teamKeyIds.contains(keyId)) {
                    final MotionEvent eventCopy = MotionEvent.obtain(event);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int visibility = View.VISIBLE;
                            if(dragViews.get(keyId) != null){
                                visibility = dragViews.get(keyId).getVisibility();
                            }
                            handleKeyTouch(action, keyId, eventCopy);
                            eventCopy.recycle();
                        }
                    }, 5);

                } else {
                    // Ordinary icons are handled at once with the original event.
                    handleKeyTouch(action, keyId, event);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("KeyAdapterView###", "---- e:" + e.getMessage());
        }
        return true;
    }

    /**
     * Forwards one library touch to the DragView chosen on ACTION_DOWN. Both library scroll views
     * stop scrolling from down to up or cancel so the drag does not scroll the list.
     */
    private void handleKeyTouch(int action, int keyId, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastClickTime = System.currentTimeMillis();
                leftScroll.setNoScroll(true);
                noScrollView.setNoScroll(true);
                Log.d("KeyAdapterView###", "---- down:" + keyId);
                // On down, the first unplaced variant of the key is picked, so dragging A again
                // places A_MULTI_2 when A is already on screen.
                pressedKeyId = findMultiKeyId(keyId);
                Log.d("KeyAdapterView###", "---- down:" + pressedKeyId);
                setKeyVisibility(pressedKeyId, true);
                setKeyIndexVisibility(keyId);
                Log.d("KeyAdapterView###", "---- keyName:" + dragViews.get(pressedKeyId).getKeyName());
                // The chosen DragView is shown and given the down event, so it starts its own
                // drag.
                dragViews.get(pressedKeyId).onTouchEvent(event);
                break;
            // Up and cancel give scrolling back and end the DragView's drag.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastClickTime = System.currentTimeMillis();

                noScrollView.setNoScroll(false);
                leftScroll.setNoScroll(false);
                dragViews.get(pressedKeyId).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragViews.get(pressedKeyId).onTouchEvent(event);
                break;
        }
    }

    /**
     * Like handleKeyTouch for team chips, but always drags the chip's own DragView.
     */
    private void handleDirectTouch(int action, int keyId, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastClickTime = System.currentTimeMillis();
                leftScroll.setNoScroll(true);
                noScrollView.setNoScroll(true);
                setKeyVisibility(keyId, true);
                dragViews.get(keyId).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastClickTime = System.currentTimeMillis();
                noScrollView.setNoScroll(false);
                leftScroll.setNoScroll(false);
                dragViews.get(keyId).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragViews.get(keyId).onTouchEvent(event);
                break;
        }
    }

    private String stripMultiSuffix(String keyName) {
        // 移除_MULTI_数字后缀，获取真实的按键名
        if (!TextUtils.isEmpty(keyName) && keyName.contains("_MULTI")) {
            // "KEY_A_MULTI_3" becomes "KEY_A".
            return keyName.substring(0, keyName.indexOf("_MULTI"));
        }
        return keyName;
    }

    /**
     * Returns the digit after "_MULTI_" as the key's index badge: "KEY_A_MULTI_3" gives "3". The
     * eight base names return null, and only one character is taken, so "_MULTI_12" gives "1".
     */
    private String getMultiSuffix(String keyName) {
        // 获取_MULTI_后面的序号字符
        if (!TextUtils.isEmpty(keyName)) {
            if (keyName.equals("KEY_A") ||
                    keyName.equals("KEY_B") ||
                    keyName.equals("KEY_X") ||
                    keyName.equals("KEY_Y") ||
                    keyName.equals("KEY_L1") ||
                    keyName.equals("KEY_L2") ||
                    keyName.equals("KEY_R1") ||
                    keyName.equals("KEY_R2")) {
                return null;
            }
            if (keyName.contains("_MULTI_")) {
                return keyName.charAt(keyName.indexOf("_MULTI_") + 7) + "";
            }
        }
        return null;
    }

    /**
     * Maps a _MULTI variant's code to its base key's code, so variants share the base icon and
     * library slot. Direction mode and unknown codes return the code as given.
     */
    private int resolveKeyId(int keyId) {
        String keyName = getKeyNameByCode(keyId);
        if (BluetoothDeviceUtils.isDirectionMode()) {
            return keyId;
        }
        if (TextUtils.isEmpty(keyName)) {
            return keyId;
        } else {
            return getKeyCodeByName(stripMultiSuffix(keyName));
        }
    }

    /**
     * Decides whether a placed key hides its library icon. For the eight base keys the icon hides
     * only once the base and variants 2 to 5 are all visible; other keys hide it when their
     * DragView is visible or absent.
     */
    private boolean isKeyActive(int keyId) {
        String keyName = getKeyNameByCode(keyId);

        if (TextUtils.isEmpty(keyName)) {
            return true;
        } else {
            keyName = stripMultiSuffix(keyName);
            if (TextUtils.isEmpty(keyName)) {
                return true;
            }

            if (keyName.equals("KEY_A") || keyName.equals("KEY_B") || keyName.equals("KEY_X")
                    || keyName.equals("KEY_Y") || keyName.equals("KEY_L1") || keyName.equals("KEY_L2")
                    || keyName.equals("KEY_R1") || keyName.equals("KEY_R2")) {
                DragView dragView = dragViews.get(getKeyCodeByName(keyName));

                // In direction mode the eight base keys always count as active.
                if (BluetoothDeviceUtils.isDirectionMode()) {
                    return true;
                }

                if (dragView == null || dragView.getVisibility() != View.VISIBLE) {
                    return false;
                } else {
                    for (int i = 2; i < 6; i++) {
                        String keyName2 = keyName + "_MULTI_" + i;
                        DragView dragView2 = dragViews.get(getKeyCodeByName(keyName2));
                        if (dragView2 == null || dragView2.getVisibility() != View.VISIBLE) {
                            return false;
                        }
                    }
                }
            } else {
                // A missing DragView counts as active.
                DragView dragView2 = dragViews.get(getKeyCodeByName(keyName));
                return (dragView2 == null || dragView2.getVisibility() == View.VISIBLE);
            }
        }
        return true;
    }

    /**
     * Returns the DragView code a new drag should use: the key itself if not on screen, else its
     * first hidden variant from _MULTI_2 to _MULTI_5, else -1. With A and A_MULTI_2 visible and
     * A_MULTI_3 hidden, A_MULTI_3's code is returned.
     */
    private int findMultiKeyId(int keyId) {
        if (!isKeyVisible(keyId)) {
            Log.d("KeyAdapterView###1", "key:" + keyId);
            return keyId;
        } else {
            // Direction mode has no variants.
            if (BluetoothDeviceUtils.isDirectionMode()) {
                return keyId;
            }
            String keyName = getKeyNameByCode(keyId);
            if (!TextUtils.isEmpty(keyName)) {
                keyName = stripMultiSuffix(keyName);
                if (!TextUtils.isEmpty(keyName)) {
                    for (int i = 2; i < 6; i++) {
                        String keyName2 = keyName + "_MULTI_" + i;
                        int keyId2 = getKeyCodeByName(keyName2);
                        if (keyId2 != -1) {
                            if (!isKeyVisible(keyId2)) {
                                return keyId2;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }


	/**
	 * True when a _MULTI variant of the key is visible, which means the key is in use more than
	 * once. A hidden base DragView gives false.
	 */
	private boolean isKeyShown(int keyCode) {
		int rawKeyCode = resolveKeyId(keyCode);
		if (dragViews.get(rawKeyCode) != null
				&& dragViews.get(rawKeyCode).getVisibility() != View.VISIBLE) {
			return false;
		} else {
			String currentKeyName = stripMultiSuffix(
					getKeyNameByCode(keyCode));
			if (!TextUtils.isEmpty(currentKeyName)) {
				for (int i = 2; i < 6; i++) {
					int multiKeyCode = getKeyCodeByName(
							currentKeyName + "_MULTI_" + i);
					if (multiKeyCode != -1) {
						DragView dragView = dragViews.get(multiKeyCode);
						if (dragView != null
								&& dragView.getVisibility() == View.VISIBLE) {
							return true;
						}

					} else {
						// Stops at the first variant name with no code.
						return false;
					}
				}
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * False both for a hidden DragView and for a code with none.
	 */
	private boolean isKeyVisible(int keyCode) {
		DragView dragView = dragViews.get(keyCode);
		if (dragView != null) {
			return dragView.getVisibility() == View.VISIBLE;
		}
		return false;
	}

	/**
	 * Centres a DragView on the given point, using raw screen coordinates as its margins.
	 */
	private void moveKeyView(int keyCode, int x, int y) {
		View currentView = dragViews.get(keyCode);
		if (currentView != null) {
			ViewGroup.MarginLayoutParams keyLp = (ViewGroup.MarginLayoutParams) currentView.getLayoutParams();
			keyLp.leftMargin = x - currentView.getWidth() / 2;
			keyLp.topMargin = y - currentView.getHeight() / 2;
			currentView.setLayoutParams(keyLp);
		}
	}

	/**
	 * Shows or hides a key's DragView and sets its library icon the other way. Errors are only
	 * printed.
	 */
	private void setKeyVisibility(int keyCode, boolean isVisible) {
		try {
			View settingView = dragViews.get(keyCode);
			// The icon is found by the base key's code, first among icons, then other views, then
			// virtual icons.
			View presupposeView = imageViews.get(resolveKeyId(keyCode));
			if (presupposeView == null) {
				presupposeView = views.get(resolveKeyId(keyCode));
			}
			if (presupposeView == null) {
				LogUtils2.logDebug("Keytem-controlVisibility-1", "VirtualView");
				presupposeView = virtualImageViews.get(resolveKeyId(keyCode));
			}
			if (1155 <= keyCode && keyCode <= 1164) {
				LogUtils2.logDebug("Keytem-controlVisibility-3", "settingView : " + (settingView != null) + " currentDownKey : " + keyCode);
			}
			if (settingView != null) {
				String keyName = ((DragView) settingView).getKeyName();
				LogUtils2.logDebug("Keytem-controlVisibility-2", "settingView:" + keyName);
				// Combo DragViews are set GONE; others INVISIBLE, which still takes part in
				// layout.
				if (keyCodeMap.containsValue(keyCode)) {
					settingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				} else {
					settingView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
					// A rocker being shown also shows its outer view.
					if (isVisible && (keyCode == 1009 || keyCode == 1015)) {
						((DragView) settingView).setOutView(true);
					}
				}
			} else {
				LogUtils2.logDebug("Keytem-controlVisibility", "settingView");
			}
			if (presupposeView != null) {
				LogUtils2.logDebug("Keytem-controlVisibility", "presupposeView");
				// Hiding a key always shows its icon; showing it hides the icon only when
				// isKeyActive says so.
				if (!isVisible) {
					LogUtils2.logDebug("Keytem-controlVisibility", "presupposeView");
					presupposeView.setVisibility(View.VISIBLE);
				} else {
					LogUtils2.logDebug("Keytem-controlVisibility", "presupposeView");
					presupposeView
							.setVisibility(isKeyActive(keyCode) ? View.INVISIBLE : View.VISIBLE);
				}
			} else {
				LogUtils2.logDebug("Keytem-controlVisibility", "presupposeView  null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the guide page over the keys or hides it again; hiding leaves the last page loaded.
	 */
	private void showGuideUrl(boolean isShow, String url) {
		if (isShow) {
			dragViewContainer.setVisibility(View.INVISIBLE);
			dragViewContainer2.setVisibility(View.INVISIBLE);
			mainRelativeLayout.setVisibility(View.VISIBLE);
			// Stored before loading, because shouldOverrideUrlLoading compares every link with it.
			guideUrl = url;
			webView.loadUrl(url);
		} else {
			dragViewContainer.setVisibility(View.VISIBLE);
			dragViewContainer2.setVisibility(View.VISIBLE);
			mainRelativeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// One handler for every button bound through findClickView.
		switch (v.getId()) {
		// The recognition area hides the keys, the container and the FPS overlays and shows
		// dragViewContainer3.
		case R.id.distinguish_region:
			deleteContainer.removeAllViews();
			closeKeyContainer();
			dragViewContainer3.setVisibility(View.VISIBLE);
			setKeyViewsVisible(false);
			hideFpsSwitchViews();
			break;
		case R.id.keys_rootview:
			// A background tap closes the description panel first; otherwise it runs handleBack
			// only when the key container and its dialog panel, or the key library, are showing.
			if (descLayout.getVisibility() == View.VISIBLE) {
				hideDescLayout();
			} else {
				boolean fromKeyLibrary = (keyContainerLayout.getVisibility() == View.VISIBLE
						&& dialogPanel.getVisibility() == View.VISIBLE)
						|| (keyContainer.getVisibility() == View.VISIBLE
						&& keyLibraryView.isKeyLibShown());
				if (fromKeyLibrary) {
					handleBack();
				}
			}
			break;
		// Close runs the same back flow as the hardware Back key.
		case R.id.btn_close:
			handleBack();
			break;
		case R.id.key_tips:

			// Opening the guide also closes the combo panel and chip delete mode.
			showGuideUrl(true, "https://web.gamepad.example/app/app.html#/guide");
			showPanels();
			refreshTeamViews();
			break;
		// Both toggle icons flip the key panel, so their visibility decides which one shows.
		case R.id.display_swich_close:
		case R.id.display_swich_open:
			toggleKeyPanel();
			showPanels();
			refreshTeamViews();
			break;
		// Opens the display settings with the current state and alpha; confirming stores state 0
		// for team and 1 otherwise.
		case R.id.key_show_layout:
			setInterceptEnabled(true);
			deleteContainer.setVisibility(View.VISIBLE);
			deleteContainer.removeAllViews();

			ShowView showView = new ShowView(getContext());

			showView.updateState(layoutMode, alpha);

			showView.setOnItemClickListener(new ShowView.OnConfirmListener() {

				@Override
				public void onConfirm(boolean isTeam, int alpha) {
					if (isTeam) {
						layoutMode = 0;
						setState(0);
					} else {
						layoutMode = 1;
						setState(1);
					}
					// The chosen alpha is written into saved templates later.
					KeyTemptateAdapterView.this.alpha = alpha;
					deleteContainer.removeAllViews();
					deleteContainer.setVisibility(View.GONE);
					setInterceptEnabled(false);
				}
			});

			deleteContainer.addView(showView);
			break;
		// Each tab switch also closes the combo panel and chip delete mode.
		case R.id.tab_recommend:
			selectRecommendTab();
			showPanels();
			refreshTeamViews();
			break;
		case R.id.tab_keys_factory:
			selectKeysFactoryTab();
			showPanels();
			refreshTeamViews();
			break;
		case R.id.tab_my_keys:
			selectMyKeysTab();
			showPanels();
			refreshTeamViews();
			hideDescLayout();
			break;
		// Only hides the dialog panel.
		case R.id.action_cancle:
			actionPanel.setVisibility(View.INVISIBLE);
			break;
		case R.id.smoothImageView:
			backImage.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Despite the name, this shows the combo creation panel and resets it for a new combo.
	 */
	private void hidePanels() {
		showTeamLayout();
		creatTeamKeyView.reset();
	}

	/**
	 * Hides and dismisses the combo creation panel.
	 */
	private void showPanels() {
		hideTeamLayout();
		creatTeamKeyView.dismiss();
	}

	private boolean isViewShown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	/**
	 * Clears with a confirmation dialog.
	 */
	private void requestClearAll() {
		clearAll(false);
	}

	/**
	 * Clears every placed key if anything is on screen. force clears at once; otherwise a dialog
	 * asks first. With nothing placed it does nothing.
	 */
	private void clearAll(boolean force) {
		boolean hasContent = false;
		if (dragViews != null) {
			for (int j = 0; j < dragViews.size(); j++) {
				int key = dragViews.keyAt(j);
				DragView dragView = dragViews.get(key);
				if (dragView != null && dragView.getVisibility() == View.VISIBLE) {
					hasContent = true;
					break;
				}
			}
		}

		// Separated rocker arrows count as content even when both rocker views are hidden.
		if (!hasContent) {
			hasContent = isViewShown(dpadUp)
					|| isViewShown(dpadDown)
					|| isViewShown(dpadLeft)
					|| isViewShown(dpadRight)
					|| isViewShown(leftUpDirection)
					|| isViewShown(leftDownDirection)
					|| isViewShown(leftLeftDirection)
					|| isViewShown(leftRightDirection);
		}

		if (hasContent) {
			if (force) {
				hasTemplate = false;
				resetKeyLayout();
			} else {
				// The dialog takes all touches until it closes.
				setInterceptEnabled(true);
				ChangeKeyView changeKeyView = new ChangeKeyView(context);
				changeKeyView.setTvTitle(R.string.clear_all_key_tip);
				changeKeyView.showSaveLayout2();
				changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {

					@Override
					public void onConfirm() {
						// Confirming resets the layout and closes the dialog and combo panel.
						hasTemplate = false;

						resetKeyLayout();
						showPanels();
						refreshTeamViews();

						deleteContainer.removeAllViews();
						deleteContainer.setVisibility(View.GONE);
						setInterceptEnabled(false);
					}

					@Override
					public void onDismiss() {
						setInterceptEnabled(false);
						deleteContainer.removeAllViews();
						deleteContainer.setVisibility(View.GONE);
					}

					@Override
					public void onCancel() {
						setInterceptEnabled(false);
					}
				});
				FrameLayout.LayoutParams saveGuideLp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				saveGuideLp.gravity = Gravity.CENTER;
				changeKeyView.setLayoutParams(saveGuideLp);
				deleteContainer.addView(changeKeyView);
				deleteContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * While editing with the key container open, Back asks whether to keep changes; otherwise it
	 * leaves at once.
	 */
	public void handleBack() {
		if (editing) {
			// With the container hidden (for example while a panel is open) Back does nothing.
			if (keyContainerLayout.getVisibility() != View.VISIBLE) {
				return;
			}

			// 修改键位重要提示
			deleteContainer.setVisibility(View.VISIBLE);
			setInterceptEnabled(true);
			ChangeKeyView changeKeyView = new ChangeKeyView(context);
			changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {

				@Override
				public void onConfirm() {
					// Keeping changes saves them under the selected template's name, or only as
					// the last template when none is selected.
					String templateName = "";
					if (myTemplateView != null) {
						templateName = myTemplateView.getSelectTemplateName();
					}
					if (TextUtils.isEmpty(templateName)) {
						loadDefaultTemplate();
					} else {
						applyTemplate(templateName, true);
					}
					exitEditMode();
				}

				@Override
				public void onDismiss() {
					setInterceptEnabled(false);
					deleteContainer.removeAllViews();
					deleteContainer.setVisibility(View.GONE);
				}

				@Override
				public void onCancel() {
					// Declining leaves without saving.
					exitEditMode();
				}
			});
			FrameLayout.LayoutParams saveGuideLp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			saveGuideLp.gravity = Gravity.CENTER;
			changeKeyView.setLayoutParams(saveGuideLp);
			deleteContainer.addView(changeKeyView);
			return;
		}
		exitEditMode();
	}

	/**
	 * Leaves edit mode, closes the combo panel and chip delete mode, and closes the adapter
	 * window.
	 */
	private void exitEditMode() {
		editing = false;

		showPanels();
		refreshTeamViews();

		ChannelCommandHandler.dismissAdapterWindow();
	}

	/**
	 * Hides every chip's delete button and unlocks chip dragging.
	 */
	private void refreshTeamViews() {
		if (teamViews != null && teamViews.size() > 0) {
			for (TeamView view : teamViews) {
				view.hideDeleteButton();
			}
		}
		this.locked = false;
	}

	/**
	 * 显示请登录的提示
	 */
	public void showLoginTip() {
		// Shows a full-screen login tip in the overlay; any of its three exits removes it and
		// gives touches back.
		setInterceptEnabled(true);

		deleteContainer.setVisibility(View.VISIBLE);
		loginTip = new LoginTip(context);
		// With a known account name the tip also shows that name.
		if (TextUtils.isEmpty(accountName)) {
			loginTip.setLogoTv(StringHelper
					.getStringRes(R.string.key_login_tip));
		} else {
			loginTip.showAccountTip(
					StringHelper.getStringRes(R.string.key_login_tip),
					StringHelper.getStringRes(R.string.login_acount)
							+ accountName);
		}
		FrameLayout.LayoutParams keyShowLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		keyShowLp.gravity = Gravity.CENTER;
		loginTip.setLayoutParams(keyShowLp);
		loginTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setInterceptEnabled(false);
				if (loginTip != null) {
					deleteContainer.removeView(loginTip);
				}
				deleteContainer.setVisibility(View.GONE);
			}
		});
		loginTip.setOnGoLoginListener(new LoginTip.LoginTipListener() {

			@Override
			public void onGoLogin() {
				// Going to login opens the app detail page for this label.
				setInterceptEnabled(false);
				FragmentLauncher.openAppDetail(context, label);
				if (loginTip != null) {
					deleteContainer.removeView(loginTip);
				}
				deleteContainer.setVisibility(View.GONE);
			}

			@Override
			public void onClose() {
				setInterceptEnabled(false);
				if (loginTip != null) {
					deleteContainer.removeView(loginTip);
				}
				deleteContainer.setVisibility(View.GONE);
			}
		});
		deleteContainer.addView(loginTip);
	}

	/**
	 * Saves a recommended template under its own name.
	 */
	public void applyTemplateByName(String keyName) {
		applyTemplate(keyName, null);
	}

	/**
	 * Saves a recommended template as a new server template. With a share code, the template named
	 * shareCode is looked up and renamed to keyName; otherwise it is looked up by keyName.
	 */
	public void applyTemplate(String keyName, String shareCode) {
		if (TextUtils.isEmpty(keyName)) {
			return;
		}
		hasTemplate = true;
		KeyMappingData mappingData = getRecommendMapping();
		mappingData.setScale(widthScale);
		KeyMappingData.JoystickTemplate joystickTemplate;
		if (!TextUtils.isEmpty(shareCode)) {
			joystickTemplate = findTemplate(mappingData, shareCode);
			joystickTemplate.setTemplateName(keyName);
		} else {
			joystickTemplate = findTemplate(mappingData, keyName);
		}
		// findTemplate never returns null; with no name match its key template is null and
		// saveTemplate returns without saving.
		if (joystickTemplate != null) {
			KeyMappingData.KeyTemplate keyTemplate = joystickTemplate.getKeyTemplate();
			saveTemplate(joystickTemplate, keyTemplate, false);
		}
	}

	/**
	 * Sends a template to the device, stores it locally as last, and uploads it: cloudSave true
	 * edits the server copy with the template's id and md5, false adds a new one.
	 */
	private void saveTemplate(
			final KeyMappingData.JoystickTemplate joystickTemplate,
			KeyMappingData.KeyTemplate keyTemplate, final boolean cloudSave) {
		// A template without key data is not saved or sent.
		if (keyTemplate != null) {
			joystickTemplate.setKeyTemplate(keyTemplate);
		} else {
			LogUtils2.logDebug("XXXXXXXXXXXXXXX", "找不到模板");
			return;
		}

		KeyMappingData.KeyTemplate normalizedTemplate = keyTemplate;
		// Device type 3 sends and stores the template without keys it cannot use.
		if (deviceType == 3) {
			normalizedTemplate = StringHelper.stripUnsupportedKeys(normalizedTemplate);
		}
		injector.sendKeyTemplate(normalizedTemplate);

		// Mode 4 stores with 2000, mode 2 with 1000 and every other mode with 4000. This must stay
		// paired with whatever reads these values back.
		if (deviceType == 4) {
			syncManager.saveLastTemplate(label, normalizedTemplate, 2000);
		} else if (deviceType == 2) {
			syncManager.saveLastTemplate(label, normalizedTemplate, 1000);
		} else {
			syncManager.saveLastTemplate(label, normalizedTemplate, 4000);
		}

		// On success the server's md5, id and times are written back into the template, which is
		// then stored locally and shown in the list.
		ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>> callback = new ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>>() {

			@Override
			public void onResponse(String response, int id) {
				super.onResponse(response, id);
				LogUtils2.logDebug("response : " + StringUtils.toLogString(response));
			}

			@Override
			public void onSuccess(BaseDataResult<CloudKeyNewMd5Bean> t,
					boolean isFull) {
				CloudKeyNewMd5Bean keyNewMd5Bean = t.getData();
				if (keyNewMd5Bean != null) {
					joystickTemplate.setModifyTime(keyNewMd5Bean
							.getModifyTime());
					joystickTemplate.setTemplateMd5(keyNewMd5Bean.getNewMd5());
					joystickTemplate.setTemplateId(keyNewMd5Bean
							.getTemplateId());
					joystickTemplate.setCreateTime(keyNewMd5Bean
							.getCreateTime());
					if (!TextUtils.isEmpty(keyNewMd5Bean.getModelName())) {
						joystickTemplate
								.setModelName(keyNewMd5Bean.getModelName());
					}
					if (!TextUtils.isEmpty(keyNewMd5Bean.getHandleName())) {
						joystickTemplate
								.setHandleName(keyNewMd5Bean.getHandleName());
					}
					// The new md5 is recorded as the selected template for this label, with the
					// input mode suffix.
					String packNameKey = InputModeUtils.withModeSuffix(label);
					KeySelectedTemplate.getInstance().saveTemplateName(packNameKey, keyNewMd5Bean.getNewMd5());
				}
				syncManager.saveTemplate(label, joystickTemplate);

				if (myTemplateView != null) {
					// Only a new upload adds a list item; an edit just reloads the list.
					if (!cloudSave) {
						myTemplateView.addKeyItem(joystickTemplate
								.getTemplateName());
					}
					myTemplateView.setSelectKeyBean(null);
					myTemplateView.reload();
				}
			}

			@Override
			public void onFailed(BaseDataResult<CloudKeyNewMd5Bean> result) {
				ToastUtils.showReplacingToast(result.getMsg());
			}

			@Override
			public void onErrorCode(int code) {
				super.onErrorCode(code);
				ToastUtils
						.showReplacingToast("云键位同步失败！");
			}
		};
		// The upload body is a mapping for this game that holds exactly this one template.
		KeyMappingData recommendMapping = getMappingData();
		ArrayList<KeyMappingData.JoystickTemplate> joystickTemplates = new ArrayList<KeyMappingData.JoystickTemplate>();
		joystickTemplates.add(joystickTemplate);
		recommendMapping.setJoystickTemplateList(joystickTemplates);
		if (cloudSave) {
			ApiClient.getInstance().editUserKey(
					joystickTemplate.getTemplateId(),
					joystickTemplate.getTemplateMd5(),
					new Gson().toJson(recommendMapping), callback);
		} else {
			// Source "1" normally, "3" while the virtual toggle is on.
			String source = "1";
			if (BluetoothDeviceUtils.isVirtualToggleOn()) {
				source = "3";
			}
			ApiClient.getInstance().addUserKey(
					source, DeviceInfo2.getModel(),
					AppState.userIdText, new Gson().toJson(recommendMapping),
					callback);
		}
	}

	/**
	 * Builds an empty mapping for this game: package name, game id from the package cache, and app
	 * label as the game name.
	 */
	private KeyMappingData getMappingData() {
		String gameId = PackageIdCache.getInstance().getGameIdByPackage(label);
		KeyMappingData recommendMapping = new KeyMappingData();
		recommendMapping.setPackName(label);
		recommendMapping.setGameId(gameId);
		ApplicationInfo info = null;
		try {
			// A missing package leaves the game name empty.
			info = getContext().getPackageManager().getApplicationInfo(label, 0);
		} catch (Exception e) {
			// package not found: the game name stays empty
		}
		CharSequence gameName = info != null ? getContext().getPackageManager()
				.getApplicationLabel(info) : "";
		recommendMapping.setGameName(gameName.toString());
		ArrayList<KeyMappingData.JoystickTemplate> joystickTemplates = new ArrayList<KeyMappingData.JoystickTemplate>();
		recommendMapping.setJoystickTemplateList(joystickTemplates);
		return recommendMapping;
	}

	/**
	 * Returns a new template holding the name, description and key template of the first template
	 * whose name matches; the key template object is shared, not copied.
	 */
	private KeyMappingData.JoystickTemplate findTemplate(
			KeyMappingData mappingData, String keyName) {
		KeyMappingData.JoystickTemplate joystickTemplate = new KeyMappingData.JoystickTemplate();
		for (KeyMappingData.JoystickTemplate tempTemplate : mappingData
				.getJoystickTemplateList()) {
			if (keyName.equals(tempTemplate.getTemplateName())) {
				joystickTemplate
						.setTemplateName(tempTemplate.getTemplateName());
				joystickTemplate.setDescription(tempTemplate.getDescription());
				joystickTemplate.setKeyTemplate(tempTemplate.getKeyTemplate());
				break;
			}
		}
		return joystickTemplate;
	}

	/**
	 * Picks the recommended mappings by device type: 4 virtual, 2 single, others normal. Returns
	 * null when that map or this label's entry is missing.
	 */
	private KeyMappingData getRecommendMapping() {
		if (deviceType == 4) {
			if (InjectKeyManager.virtualRecommendMappings != null) {
				return InjectKeyManager.virtualRecommendMappings.get(label);
			}
		} else if (deviceType == 2) {
			if (InjectKeyManager.singleRecommendMappings != null) {
				return InjectKeyManager.singleRecommendMappings.get(label);
			}
		} else {
			if (InjectKeyManager.recommendMappings != null) {
				return InjectKeyManager.recommendMappings.get(label);
			}
		}
		return null;
	}

	/**
	 * Shows a message for 1.5 seconds; showTip uses the same text view for 2 seconds.
	 */
	private void showToast(String tip) {
		tipTextView.setText("" + tip);
		tipTextView.setVisibility(View.VISIBLE);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				tipTextView.setVisibility(View.GONE);
			}
		}, 1500);
	}

    /**
     * Finds a view, sets the listener and casts it to whatever the caller assigns it to; a wrong
     * type fails at that assignment.
     */
    public <V> V findClickView(@IdRes int resId, View.OnClickListener onClickListener) {
        View v = findViewById(resId);
        v.setOnClickListener(onClickListener);
        return (V) v;
    }

    public <V> V findView(@IdRes int resId) {
        View v = findViewById(resId);
        return (V) v;
    }
    /**
     * In-view copy and delete popup used on the device model matching AppState.deviceModel. Keys
     * less than 340 px from the top of the screen get the popup below them, others above.
     */
    private void showCopyPopup(final View view) {
        try {
            float viewX = view.getX();
            float viewY = view.getY();
            LayoutInflater mInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popView;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The layout flavour follows the same above-or-below choice as the position.
            if (location[1] < 340) {
                popView = mInflater.inflate(R.layout.copy_pop_bottom1, null);

            } else {
                popView = mInflater.inflate(R.layout.copy_pop1, null);

            }
            // The popup is 230 by 266 px in dimension units.
            int widthPopup = this.getResources().getDimensionPixelOffset(R.dimen.px230);
            int heightPopup = this.getResources().getDimensionPixelOffset(R.dimen.px266);
            final LinearLayout mCopy = (LinearLayout) popView.findViewById(R.id.copy);
            final LinearLayout mDelete = (LinearLayout) popView.findViewById(R.id.delect);
            mCopy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copying closes the popup and frees interaction again.
                    copyKey(view);
                    popupContainer.setVisibility(GONE);
                    canInteract = true;
                }
            });

            mDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupContainer.setVisibility(GONE);
                    canInteract = true;
                    // When the key has a copy, deleting asks first, because deleting an original
                    // also removes its copy.
                    if (copyKeyIds != null && copyKeyIds.size() > 0) {
                        // copies of a key are stored under the key's tag + 2000
                        if (copyKeyIds.contains((Integer) view.getTag() + 2000)) {
                            // The confirmation takes all touches until it closes.
                            setInterceptEnabled(true);
                            DelectCopyKey delectCopyKey = new DelectCopyKey(getContext());
                            delectCopyKey.setOnItemClickListener(new DelectCopyKey.OnItemClickListener() {
                                @Override
                                public void onOk() {
                                    deleteKey(view);
                                    setInterceptEnabled(false);
                                    deleteContainer.removeAllViews();
                                    deleteContainer.setVisibility(GONE);
                                }

                                @Override
                                public void onClose() {
                                    setInterceptEnabled(false);
                                    deleteContainer.removeAllViews();
                                    deleteContainer.setVisibility(GONE);
                                }
                            });
                            deleteContainer.setVisibility(VISIBLE);
                            deleteContainer.addView(delectCopyKey);
                        } else {
                            deleteKey(view);
                        }
                    } else {
                        deleteKey(view);
                    }

                }
            });
            // Horizontally the popup is centred on the key: a key at x 500 and 80 wide with a 230
            // popup lands at 425.
            if (location[1] < 340) {
                viewX = viewX - widthPopup / 2 + view.getWidth() / 2;

                viewY = viewY + view.getHeight();
            } else {
                viewX = viewX - widthPopup / 2 + view.getWidth() / 2;
                viewY = viewY - heightPopup;
            }
            popView.setX(viewX);
            popView.setY(viewY);
            popupContainer.removeAllViews();
            popupContainer.addView(popView);
            // Tapping outside the popup closes it.
            popupContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    canInteract = true;
                    popupContainer.setVisibility(GONE);
                }
            });

            popupContainer.setVisibility(VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showToast, for 2 seconds.
     */
    private void showTip(String tip) {
        tipTextView.setText("" + tip);
        tipTextView.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                tipTextView.setVisibility(GONE);
            }
        }, 2000);
    }

    /**
     * Short tip on the combo hint text, for 1.5 seconds.
     */
    private void showShortTip(String tip) {
        hintTextView.setText("" + tip);
        hintTextView.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hintTextView.setVisibility(GONE);
            }
        }, 1500);
    }

    /**
     * Opens or closes the key panel and everything shown with it; each call flips the state.
     */
    private void toggleKeyPanel() {
        enabled = !enabled;
        if (enabled) {
            dialogPanel.setVisibility(VISIBLE);
            keyPanel.setVisibility(VISIBLE);
            updateStayVision(enabled);
            updateFloatVisibility();
            updateToggleIcon(true);
            // The cloud layout shows only for a keyMode 14 key, a special-subclass device and a
            // whitelisted current app.
            if (hasMode14Key() && BluetoothDeviceUtils.isSpecialSubClass() && AppWhitelist.getInstance().containsCurrentApp()) {
                cloudLayout.setVisibility(VISIBLE);
            } else {
                cloudLayout.setVisibility(GONE);
            }
        } else {
            // Closing also hides the cloud and FPS entries and the stay-vision button.
            dialogPanel.setVisibility(GONE);
            keyPanel.setVisibility(GONE);
            updateToggleIcon(false);
            cloudLayout.setVisibility(GONE);
            fpsLayout.setVisibility(GONE);
            updateStayVision(enabled);
        }
    }

    /**
     * Shows the icon for the other action: close while open, open while closed.
     */
    private void updateToggleIcon(boolean opened) {
        if (opened) {
            displaySwitchClose.setVisibility(VISIBLE);
            displaySwitchOpen.setVisibility(GONE);
        } else {
            displaySwitchClose.setVisibility(GONE);
            displaySwitchOpen.setVisibility(VISIBLE);
        }
        refreshAuxVisibility();
    }

    /**
     * Stay vision shows only when it is enabled for the game and the panel is open.
     */
    private void updateStayVision(boolean enabled) {
        if (InjectGameManager.getInstance().isStayVisionEnabled() && enabled) {
            stayVisionLayout.setVisibility(VISIBLE);
        } else {
            stayVisionLayout.setVisibility(GONE);
        }
        CommonConfig.getInstance().getBoolean("wzry_stayvision_switch", false);
        refreshAuxVisibility();
    }

    /**
     * The auxiliary group shows when stay vision or key injection is supported.
     */
    private void refreshAuxVisibility() {
        boolean isSupported = InjectKeyManager.getInstance().isSupported();
        boolean isStayVision = InjectGameManager.getInstance().isStayVisionEnabled();
        if (isStayVision || isSupported) {
            mappingAuxiliaryLayout.setVisibility(VISIBLE);
        } else {
            mappingAuxiliaryLayout.setVisibility(GONE);
        }
    }

    /**
     * Returns the editor to an empty layout: rockers back to default icons, positions and settings
     * cleared, display defaults restored, every key parked over its library slot, copies and FPS
     * overlays dropped and the arrows rebuilt.
     */
    public void resetKeyLayout() {
        // Forgets the chosen recommended template.
        packName = "";
        defaultTemplateId = "";
        // Arrows of both rockers are hidden before the rocker views are reset.
        setDirectionVisibility("ROCKET_L", 0);
        setDirectionVisibility("ROCKET_R", 0);
        DragView dragViewl = dragViews.get(1009);
        if (dragViewl != null) {
            loadBitmapCached(R.mipmap.key_rocker_l_big, 1009);
            dragViewl.setVisibility(VISIBLE);
            dragViewl.setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
            dragViewl.setOutView(true);
        }
        DragView dragViewr = dragViews.get(1015);
        if (dragViewr != null) {
            loadBitmapCached(R.mipmap.key_rocker_r_big, 1015);
            dragViewr.setVisibility(VISIBLE);
            dragViewr.setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
            dragViewr.setOutView(true);
        }
        // Positions are cleared before refreshKeyViews, so every key goes back to its library
        // slot.
        positionMap.clear();
        params.clear();
        layoutMode = 1;
        alpha = 100;
        // Both rocker radii return to 100.
        currentScale = leftRockerRadius = baseScale;
        refreshKeyViews();
        // Combos are hidden separately because refreshKeyViews does not handle user combos.
        for (String key : addedKeyNames) {
            setKeyVisibility(keyCodeMap.get(key), false);
        }
        for (String key : keyNameList) {
            setKeyVisibility(keyCodeMap.get(key), false);
        }
        // Copies are hidden and removed from dragViews.
        for (Integer id : copyKeyIds) {
            DragView dragView = dragViews.get(id);
            setKeyVisibility(id, false);
            dragViews.remove(id);
        }
        copyKeyIds.clear();
        for (Map.Entry<String, List<FpsVirtualSwitchView>> mListEntry : fpsSwitchViews.entrySet()) {
            List<FpsVirtualSwitchView> views = mListEntry.getValue();
            for (FpsVirtualSwitchView view : views) {

            }
        }
        fpsSwitchViews.clear();
        // Fresh arrows replace the old ones in dragViewContainer.
        rebuildDirectionViews();
        // Each remaining key's name flag is set in CommonConfig and its setting indicator cleared.
        for (int i = 0; i < dragViews.size(); i++) {
            int key = dragViews.keyAt(i);
            DragView dragView = dragViews.get(key);
            if (dragView != null) {
                String keyName = dragView.getKeyName();
                if (!TextUtils.isEmpty(keyName)) {
                    CommonConfig.getInstance().putBoolean(keyName, true);
                }
                dragView.setTriangleImage(false, R.mipmap.triangle_down);
            }
        }
    }

    /**
     * 适配按键模板
     */
    public void loadKeyTemplate(
            KeyMappingData.KeyTemplate keyTemplate, boolean isGiven, boolean auto, int animal) {
        // Applies a template and also stores it as the last one for this label.
        applyKeyTemplate(keyTemplate, isGiven, auto, animal, true);
    }

    /**
     * 适配按键模板
     */
    public void applyKeyTemplate(
            KeyMappingData.KeyTemplate keyTemplate,
            boolean isGiven,
            boolean auto,
            int animal,
            boolean isNormalConfig) {
        // Applies a template to the editor in a fixed order: reset, positions, settings,
        // placement, rocker state, badges, then separated arrows. A null template only resets the
        // layout.
        pendingIndex = animal;
        LogUtils2.logDebug("MyCloudKeyTemplateView-useKeyTemplate-log", "templateName : " + new Gson().toJson(keyTemplate));
        // Runs even when the template is null, which leaves an empty layout.
        resetKeyLayout();
        if (keyTemplate != null) {
            // Direction mode drops keys it cannot use before anything is cached.
            if (BluetoothDeviceUtils.isDirectionMode()) {
                keyTemplate = StringHelper.stripUnsupportedKeys(keyTemplate);
            }
            this.keyTemplate = keyTemplate;
            positionMap.clear();
            for (String key : addedKeyNames) {
                setKeyVisibility(keyCodeMap.get(key), false);
            }
            if (keyNameList != null && keyNameList.size() > 0) {
                for (String key : keyNameList) {
                    setKeyVisibility(keyCodeMap.get(key), false);
                }
                keyNameList.clear();
            }
            // Device types 1, 2 and 3 take the current delay from their recommended mapping; type
            // 4 keeps the last value.
            if (deviceType == 2) {
                if (InjectKeyManager.singleRecommendMappings.get(label) != null) {
                    delayTime = InjectKeyManager.singleRecommendMappings.get(label).getDelayed();
                }
            } else if (deviceType == 1 || deviceType == 3) {
                if (InjectKeyManager.recommendMappings.get(label) != null) {
                    delayTime = InjectKeyManager.recommendMappings.get(label).getDelayed();
                }
            }
            // Copies of the previous template are removed from the screen and from dragViews.
            for (Integer id : copyKeyIds) {
                DragView dragView = dragViews.get(id);
                if (dragView != null) {
                    dragViewContainer.removeView(dragView);
                }
                dragViews.remove(id);
            }
            copyKeyIds.clear();
            for (Map.Entry<String, List<FpsVirtualSwitchView>> mListEntry : fpsSwitchViews.entrySet()) {
                List<FpsVirtualSwitchView> views = mListEntry.getValue();
                for (FpsVirtualSwitchView view : views) {
                    dragViewContainer.removeView(view);
                }
            }
            fpsSwitchViews.clear();
            // Delay and package name are stamped on the template itself.
            keyTemplate.setDelayed(delayTime);
            keyTemplate.setPackageName(label);
            // isGiven uses animal as the layout state; otherwise the stored preference is used.
            if (isGiven) {
                applyTemplateSettingsWithState(keyTemplate, animal);
            } else {
                applyTemplateSettings(keyTemplate);
            }
            // Positions must exist before refreshKeyViews places the keys.
            cachePositions(keyTemplate);
            loadTemplateKeys(keyTemplate);
            refreshKeyViews();
            // Runs after placement because it changes the rocker DragViews that refreshKeyViews
            // creates.
            setC(keyTemplate);
            // Badges need the placed variants, so they come last.
            showIndexKeys();
            // The template is sent before xScale and yScale are written onto the template below.
            if (auto) {
                injector.sendKeyTemplate(keyTemplate);
            }
            // The screen's heightScale is stored as xScale and widthScale as yScale, the same
            // pairing getCurrentShowKeyTemplate uses.
            keyTemplate.setxScale(heightScale);
            keyTemplate.setyScale(widthScale);
            List<KeyMappingData.Rocker> rockerList = keyTemplate.getRockerList();
            if (rockerList != null) {
                for (KeyMappingData.Rocker rocker : rockerList) {
                    // Mode 6 rockers show their arrows and hide the rocker view.
                    if (rocker != null && rocker.getRockerMode() == 6) {
                        layoutSeparatedRocker(rocker.rockerType, rocker);
                        if ("ROCKET_L".equals(rocker.rockerType)) {
                            if (dragViews.get(1009) != null) {
                                dragViews.get(1009).setVisibility(INVISIBLE);
                            }
                        } else {
                            if (dragViews.get(1015) != null) {
                                dragViews.get(1015).setVisibility(INVISIBLE);
                            }
                        }
                    }
                }
            }
            // Stored as last with the same per-device-type value used in saveTemplate and
            // applyTemplate.
            if (isNormalConfig) {
                int saveDelay;
                if (deviceType == 4) {
                    saveDelay = 2000;
                } else if (deviceType == 2) {
                    saveDelay = 1000;
                } else {
                    saveDelay = 4000;
                }
                syncManager.saveLastTemplate(label, keyTemplate, saveDelay);
            }
            // Entry buttons follow the new settings.
            updateCloudVisibility();
            updateFloatVisibility();
        }

    }

    /**
     * The quasi-heart entry shows only when key injection is supported.
     */
    private void updateFloatVisibility() {
        if (InjectKeyManager.getInstance().isSupported()) {
            fpsLayout.setVisibility(View.VISIBLE);
        } else {
            fpsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The FPS settings entry shows only for a keyMode 14 key, a special-subclass device and a
     * whitelisted current app.
     */
    private void updateCloudVisibility() {
        if (hasMode14Key() && BluetoothDeviceUtils.isSpecialSubClass() && AppWhitelist.getInstance().containsCurrentApp()) {
            cloudEntry.setVisibility(View.VISIBLE);
        } else {
            cloudEntry.setVisibility(View.GONE);
        }
    }

    /**
     * True when any key's settings, or any copy's settings, have keyMode 14. Rockers are skipped.
     */
    private boolean hasMode14Key() {
        for (int i = 0; i < keyCodes.length; i++) {
            String name = keyNames[i];
            if (params.containsKey(name) && !"ROCKET_L".equals(name) && !"ROCKET_R".equals(name)) {
                if (((KeyMappingData.MultiFunctionKey) params.get(name)).getKeyMode() == 14) {
                    return true;
                }
            }
        }
        // Copies are found under the key name plus "copy".
        for (int i = 0; i < keyCodes.length; i++) {
            String name = keyNames[i];
            if (params.containsKey(name + "copy") && !"ROCKET_L".equals(name) && !"ROCKET_R".equals(name)) {
                if (((KeyMappingData.CopyNormalKey) params.get(name + "copy")).getKeyMode() == 14) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets up the rocker DragViews from a template's rockers and stores fresh rocker copies in
     * params, then refreshes the indicator of every placed key.
     */
    private void setC(KeyMappingData.KeyTemplate bean) {
        List<KeyMappingData.Rocker> rockerList = bean.getRockerList();
        if (rockerList != null) {
            for (KeyMappingData.Rocker rokcet : rockerList) {
                // Mode 0 becomes mode 3 with orientation 1 on the template itself.
                if (rokcet.getRockerMode() == 0) {
                    rokcet.setRockerMode(3);
                    rokcet.setOrientation(1);
                }
                if (rokcet.getRockerType().equals("ROCKET_L") && dragViews.get(1009) != null) {

                    // Mode 4 shows the outer view with screen range 2 and hides it with range 1;
                    // mode 3 always shows it.
                    if (rokcet.getScreenRange() == 2 && rokcet.getRockerMode() == 4) {

                        dragViews.get(1009).setOutView(true);
                    } else if (rokcet.getScreenRange() == 1 && rokcet.getRockerMode() == 4) {

                        dragViews.get(1009).setOutView(false);
                    }
                    if (rokcet.getRockerMode() == 3) {

                        dragViews.get(1009).setOutView(true);
                    }
                    // Composite rockers get the composite icon and background, others the plain
                    // icon and default background.
                    if (rokcet.getComposite() == 1) {

                        dragViews.get(1009).setDragViewBitmap(
                                DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                        dragViews.get(1009).setOutViewImg(R.mipmap.key_l_bg);
                    } else {

                        dragViews.get(1009).setDragViewBitmap(
                                DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                        dragViews.get(1009).setOutViewDefaultBackground();
                    }

                }
                // Device type 2 leaves the right rocker's view untouched.
                if (rokcet.getRockerType().equals("ROCKET_R") && dragViews.get(1015) != null
                        && deviceType != 2) {
                    if (rokcet.getScreenRange() == 2 && rokcet.getRockerMode() == 4) {

                        dragViews.get(1015).setOutView(true);
                    } else if (rokcet.getScreenRange() == 1&&rokcet.getRockerMode() == 4) {

                        dragViews.get(1015).setOutView(false);
                    }
                    if (rokcet.getRockerMode() == 3) {

                        dragViews.get(1015).setOutView(true);
                    }
                    if (rokcet.getComposite() == 1) {

                        dragViews.get(1015).setDragViewBitmap(
                                DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                        dragViews.get(1015).setOutViewImg(R.mipmap.key_r_bg);
                    } else {

                        dragViews.get(1015).setDragViewBitmap(
                                DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                        dragViews.get(1015).setOutViewDefaultBackground();
                    }

                }
                // The rocker copy stored here replaces the one from loadTemplateKeys.
                params.put(rokcet.getRockerType(), gson.fromJson(gson.toJson(rokcet), KeyMappingData.Rocker.class));
            }

        }
        // Only keys with a position get an indicator.
        List<KeyMappingData.NormalKey> normalKeyList = bean.getNormalKeyList();
        if (normalKeyList != null) {
            for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = normalKey
                        .getMultiFunctionKeyList();
                if (multiFunctionKeyList != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                        if (multiFunctionKey.getPosition() != null) {
                            updateMultiFunctionIndicator(multiFunctionKey.getKeyName(), getKeyCodeByName(multiFunctionKey.getKeyName()));
                        }
                    }
                }
            }
        }
        List<KeyMappingData.NormalKey> virtualKeyList = bean.getVirtualKeyList();
        if (virtualKeyList != null) {
            for (KeyMappingData.NormalKey virtualKey : virtualKeyList) {
                List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = virtualKey
                        .getMultiFunctionKeyList();
                if (multiFunctionKeyList != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                        if (multiFunctionKey.getPosition() != null) {
                            updateMultiFunctionIndicator(multiFunctionKey.getKeyName(), getKeyCodeByName(multiFunctionKey.getKeyName()));
                        }
                    }
                }
            }
        }
    }

    /**
     * In-view delete-only popup for fixed keys; near the top it sits below the key, else above it.
     */
    private void showTeamDeletePopup(final View v) {
        try {
            final float x = v.getX();
            final float y = v.getY();
            LogUtils2.logDebug("XXXXX-log-kk", "X:" + x + "  Y:" + y);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if (location[1] < 340) {
                layout = inflater.inflate(R.layout.copy_team_pop_bottom1, null);
            } else {
                layout = inflater.inflate(R.layout.copy_team_pop1, null);
            }
            LinearLayout delect = (LinearLayout) layout.findViewById(R.id.delect);
            int windowWidth = ((Integer) getResources().getDimensionPixelOffset(R.dimen.px230)).intValue();
            int windowHeight = ((Integer) getResources().getDimensionPixelOffset(R.dimen.px122)).intValue();
            float x1 = 0;
            float y1 = 0;
            delect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupContainer.setVisibility(View.GONE);
                    canInteract = true;
                    deleteKey(v);
                }
            });


            // The below position starts half the key's width left of the key, while the above
            // position centres the popup.
            if (location[1] < 340) {
                x1 = x - v.getWidth() / 2;
                y1 = y + v.getHeight();
            } else {
                x1 = x - windowWidth / 2 + v.getWidth() / 2;
                y1 = y - windowHeight;
            }
            layout.setX(x1);
            layout.setY(y1);
            popupContainer.removeAllViews();
            popupContainer.addView(layout);
            popupContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    canInteract = true;
                    popupContainer.setVisibility(View.GONE);
                }
            });

            popupContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PopupWindow version of the copy and delete popup, used when the device model does not match.
     * Interaction is freed when it is dismissed.
     */
    private void showCopyDeletePopup(final View v) {
        try {
            final float x = v.getX();
            final float y = v.getY();
            LogUtils2.logDebug("XXXXX-log-kk", "X:" + x + "  Y:" + y);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if (location[1] < 340) {
                layout = inflater.inflate(R.layout.copy_pop_bottom, null);
            } else {
                layout = inflater.inflate(R.layout.copy_pop, null);
            }
            LinearLayout copy = (LinearLayout) layout.findViewById(R.id.copy);
            LinearLayout delect = (LinearLayout) layout.findViewById(R.id.delect);
            int windowWidth = ((Integer) getResources().getDimensionPixelOffset(R.dimen.px230)).intValue();
            int windowHeight = ((Integer) getResources().getDimensionPixelOffset(R.dimen.px266)).intValue();

            // The window is 230 by 266 px in dimension units.
            final PopupWindow popup = new PopupWindow(layout, windowWidth, windowHeight);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            copy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    copyKey(v);
                    popup.dismiss();
                }
            });
            delect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    // As in the in-view popup, a key with a copy asks before deleting.
                    if (copyKeyIds != null && copyKeyIds.size() > 0) {
                        if (copyKeyIds.contains((int) v.getTag() + 2000)) {
                            setInterceptEnabled(true);
                            DelectCopyKey delectCopyKey = new DelectCopyKey(getContext());
                            delectCopyKey.setOnItemClickListener(new DelectCopyKey.OnItemClickListener() {
                                @Override
                                public void onOk() {
                                    deleteKey(v);
                                    setInterceptEnabled(false);
                                    deleteContainer.removeAllViews();
                                    deleteContainer.setVisibility(View.GONE);
                                }

                                @Override
                                public void onClose() {
                                    setInterceptEnabled(false);
                                    deleteContainer.removeAllViews();
                                    deleteContainer.setVisibility(View.GONE);
                                }
                            });
                            deleteContainer.setVisibility(View.VISIBLE);
                            deleteContainer.addView(delectCopyKey);
                        } else {
                            deleteKey(v);
                        }
                    } else {
                        deleteKey(v);
                    }
                }
            });
            //popupWindow关闭时间监听
            popup.setClippingEnabled(false);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    canInteract = true;
                }
            });
            popup.setAnimationStyle(R.style.popup_window_anim);

            ColorDrawable dw = new ColorDrawable(-1);

            // A background drawable is set so that outside taps can dismiss the popup on older
            // platform versions.
            BitmapDrawable bitmapDrawable = new BitmapDrawable();
            popup.setBackgroundDrawable(bitmapDrawable);
            // Not focusable, so the editor keeps receiving key events while the popup shows.
            popup.setFocusable(false);
            popup.setOutsideTouchable(true);
            popup.update();
            // Near the top it opens below the key, otherwise directly above it, centred
            // horizontally.
            if (location[1] < 340) {
                popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - windowWidth / 2, location[1] + windowHeight / 2 - getResources().getDimensionPixelOffset(R.dimen.px5));
            } else {
                popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - windowWidth / 2, location[1] - windowHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete-only PopupWindow for fixed keys, nudged 5 px right of centre.
     */
    private void showDeletePopup(final View v) {
        try {
            float x = v.getX();
            float y = v.getY();
            LogUtils2.logDebug("XXXXX-log-kk", "X:" + x + "  Y:" + y);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if (location[1] < 340) {
                layout = inflater.inflate(R.layout.copy_team_pop_bottom, null);
            } else {
                layout = inflater.inflate(R.layout.copy_team_pop, null);
            }
            LinearLayout delect = (LinearLayout) layout.findViewById(R.id.delect);
            int windowWidth = getResources().getDimensionPixelOffset(R.dimen.px230);
            int windowHeight = getResources().getDimensionPixelOffset(R.dimen.px122);

            final PopupWindow popup = new PopupWindow(layout, windowWidth, windowHeight);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            delect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    deleteKey(v);
                }
            });
            //popupWindow关闭时间监听
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    canInteract = true;
                }
            });
            popup.setAnimationStyle(R.style.popup_window_anim);

            ColorDrawable dw = new ColorDrawable(-1);

            BitmapDrawable bitmapDrawable = new BitmapDrawable();
            popup.setBackgroundDrawable(bitmapDrawable);
            popup.setFocusable(false);
            popup.setOutsideTouchable(true);
            popup.update();
            if (location[1] < 340) {
                popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 + 5 - windowWidth / 2, location[1] + windowHeight);
            } else {
                popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 + 5 - windowWidth / 2, location[1] - windowHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showDeletePopup but positioned at v while deleting anchorView.
     */
    private void showDeletePopupAt(View v, final View anchorView) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            if (location[1] < 340) {
                layout = inflater.inflate(R.layout.copy_team_pop_bottom, null);
            } else {
                layout = inflater.inflate(R.layout.copy_team_pop, null);
            }

            LinearLayout delect = (LinearLayout) layout.findViewById(R.id.delect);
            int windowWidth = getResources().getDimensionPixelOffset(R.dimen.px230);
            int windowHeight = getResources().getDimensionPixelOffset(R.dimen.px122);

            final PopupWindow popup = new PopupWindow(layout, windowWidth, windowHeight);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            delect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    deleteKey(anchorView);
                }
            });
            //popupWindow关闭时间监听
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    canInteract = true;
                }
            });
            popup.setAnimationStyle(R.style.popup_window_anim);

            ColorDrawable dw = new ColorDrawable(-1);

            BitmapDrawable bitmapDrawable = new BitmapDrawable();
            popup.setBackgroundDrawable(bitmapDrawable);
            popup.setFocusable(false);
            popup.setOutsideTouchable(true);
            popup.update();
            if (location[1] < 340) {
                popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 + 5 - windowWidth / 2, location[1] + windowHeight);
            } else {
                popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 + 5 - windowWidth / 2, location[1] - windowHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a second, independent DragView for a key at code + 2000 with default settings. Combos,
     * rockers, copies, _MULTI variants and keys that already have a copy are refused with a
     * message.
     */
    private void copyKey(View v) {
        int index = findKeyIndex((int) v.getTag());
        String keyName = resolveKeyName((Integer) v.getTag());
        // Combo names cannot be copied.
        if (keyCodeMap.containsKey(keyName)) {
            showToast(StringHelper.getStringRes(R.string.keys_copy_1));
            return;
        }
        if (keyName.equals("ROCKET_L") || keyName.equals("ROCKET_R")) {
            showToast(StringHelper.getStringRes(R.string.keys_copy_2));
        } else {
            if (keyName.contains("copy")) {
                showToast(StringHelper.getStringRes(R.string.keys_copy_3));
                return;
            }
            int keyId = keyCodes[index];
            DragView dragView = dragViews.get(keyId);
            // The copy appears at the original's centre horizontally and a quarter down its
            // height: a key at left 100, top 200, size 80 gives (140, 220).
            float x = dragView.getLeft() + dragView.getWidth() / 2;
            float y = dragView.getTop() + dragView.getHeight() / 4;
            int copyKeyCode = keyId + 2000;
            String name = keyName + "copy";
            if (copyKeyIds.contains(copyKeyCode)) {
                showToast(StringHelper.getStringRes(R.string.keys_copy_4));
            } else {
                if (keyName.contains("_MULTI")) {
                    showToast(StringHelper.getStringRes(R.string.keys_copy_5));
                    return;
                }
                KeyMappingData.Position position = new KeyMappingData.Position(x, y);
                // The copy gets its own position, settings and id entry, so later saves write it
                // as the original's copy key.
                positionMap.put(copyKeyCode, position);

                KeyMappingData.CopyNormalKey copyKey = new KeyMappingData.CopyNormalKey();
                copyKey.setKeyMode(1);
                copyKey.setKeyName(name);
                copyKey.setSeriesClickTimes(0);
                params.put(name, copyKey);

                copyKeyIds.add(copyKeyCode);
                addOrUpdateDragView(copyKeyCode, keyBitmaps.get(keyId), (int) x, (int) y, null);
                setKeyVisibility(copyKeyCode, true);
                // The copy is marked as a copy.
                dragViews.get(copyKeyCode).setCopyViewVisible(true);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Chooses the popup for a long-pressed key; nothing opens while the overlay is showing.
        hideHints();
        // Blocks other interaction until the popup closes.
        canInteract = false;
        if (deleteContainer.getVisibility() != View.VISIBLE) {
            // Fixed keys, and all keys on low-version direction-mode devices, get delete-only
            // popups; others can also be copied.
            if (isFixedKey((int) v.getTag())) {
                if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                    showTeamDeletePopup(v);
                } else {
                    showDeletePopup(v);
                }
            } else if (BluetoothDeviceUtils.isDirectionMode() && BluetoothDeviceUtils.isLowVersionK1W1()) {
                if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                    showTeamDeletePopup(v);
                } else {
                    showDeletePopup(v);
                }
            } else {
                // In-view popups on the device model matching AppState.deviceModel, window popups
                // on others.
                if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                    showCopyPopup(v);
                } else {
                    showCopyDeletePopup(v);
                }


            }
        }
        // Records that the delete hint has been seen.
        DefaultPrefs.getInstance().putBoolean("is_first_show_delect", false);
        return true;
    }

    private void hideHints() {
        hintImageView.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
    }

    @Override
    public void onDown(View v) {
        // Records whether the pressed key already has settings; copies are looked up by name plus
        // "copy".
        int index = findKeyIndex((int) v.getTag());
        String keyName;
        if (index == -1) {
            int id = findKeyIndex((int) v.getTag() - 2000);
            keyName = keyNames[id] + "copy";
        } else {
            keyName = keyNames[index];
        }
        if (params != null && params.get(keyName) == null) {
            isKeyMapped = false;
        } else {
            isKeyMapped = true;
        }
    }

    @Override
    public void onUp(View v) {
        // Ends a drag: reopens what clickMode says unless a setting panel is open, shows the
        // first-look guide after the first move, and re-centres arrows on a moved rocker.
        customFpsEnabled = true;
        canInteract = true;
        hideHints();
        if (!isModeLocked) {
            if (clickMode == 1) {
                openKeyContainer();
            } else if (clickMode == 2) {
                showLibraryLayout();
            }
        }
        // hasKeyChanged comes from onMove, so the guide shows only when the key really moved.
        Boolean fistLookOldHandle = hasKeyChanged;
        if (fistLookOldHandle) {
            showFirstLookGuide();
        }
        hasKeyChanged = false;
        // Marks the first-use flag of the selected tag as done.
        DefaultPrefs.getInstance().putBoolean("fisrt_handle" + AppState.selectedTag, false);
        int index = findKeyIndex((int) v.getTag());
        if (index != -1 && keyNames.length > index) {
            String keyName = keyNames[index];

            // The arrows follow the rocker's new centre.
            if (keyName.equals("ROCKET_L")) {
                layoutRocketDirections(v.getLeft() + (v.getWidth() / 2), v.getTop() + (v.getHeight() / 2));
            }
            if (keyName.equals("ROCKET_R")) {
                layoutLeftDirections(v.getLeft() + (v.getWidth() / 2), v.getTop() + (v.getHeight() / 2));
            }
        }
    }

    /**
     * Removes a placed key. A copy is removed for good; an original loses its copy, settings and
     * FPS overlays and is parked hidden over its library slot.
     */
    private void deleteKey(View v) {
        Integer id = (Integer) v.getTag();
        DragView dragView = dragViews.get(id);
        if (dragView != null) {
            String keyName = dragView.getKeyName();
            if (!TextUtils.isEmpty(keyName)) {
                // The settings go and the key's name flag is set.
                params.remove(keyName);
                DefaultPrefs.getInstance().putBoolean(keyName, true);
            }
        }
        // A copy's view is taken out of the container and forgotten.
        if (resolveKeyName(id).contains("copy")) {
            DragView dragViewCopy = dragViews.get(id);
            if (dragViewCopy != null) {
                dragViewContainer.removeView(dragViewCopy);
            }
            dragViews.remove(id);
            copyKeyIds.remove(id);
        } else {//隐藏按键
            // Deleting an original also deletes its copy at code + 2000.
            DragView copyDragView = dragViews.get((int) id + 2000);
            if (copyDragView != null) {
                dragViewContainer.removeView(copyDragView);
                dragViews.remove((int) id + 2000);
                copyKeyIds.remove((Integer) ((int) id + 2000));
            }
            DragView cdragView = dragViews.get((int) id);
            if (cdragView != null) {
                cdragView.setTriangleImage(false, R.mipmap.triangle_down);
            }
            // FPS overlays are keyed by the original's name.
            int index = findKeyIndex((int) id);
            if (index >= 0 && index < keyNames.length) {
                String key = keyNames[index];
                List<FpsVirtualSwitchView> listv = fpsSwitchViews.get(key);
                if (listv != null) {
                    for (FpsVirtualSwitchView fpsVirtualSwitchViewHashMap : listv) {
                        dragViewContainer.removeView(fpsVirtualSwitchViewHashMap);
                    }
                    fpsSwitchViews.remove(key);
                }
            }
            View currentView = imageViews.get(resolveKeyId((int) id));
            if (currentView == null) {
                currentView = views.get(resolveKeyId((int) id));
            }

            if (currentView == null) {
                // Virtual icons are looked up by the raw code, not the base key's code.
                currentView = virtualImageViews.get((int) id);
            }
            // Without any library view the key is only hidden.
            if (currentView == null) {
                setKeyVisibility(id, false);
                return;
            }

            // Template combos with this code are dropped from keyNameList.
            if (keyNameList != null && keyNameList.size() > 0) {
                Iterator<String> iterator = keyNameList.iterator();
                while (iterator.hasNext()) {
                    if (id.equals(keyCodeMap.get(iterator.next()))) {
                        iterator.remove();
                    }
                }
            }
            // The DragView is moved back over its library slot centre, using its width for both
            // offsets.
            int centerX = keyLibraryView.getOffsetLeft() + currentView.getLeft() + currentView.getWidth() / 2;
            int centerY = keyLibraryView.getOffsetTop() + currentView.getTop() + currentView.getHeight() / 2;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            layoutParams.leftMargin = centerX - v.getWidth() / 2;
            layoutParams.topMargin = centerY - v.getWidth() / 2;
            positionMap.remove(id);
            v.setLayoutParams(layoutParams);
            setKeyVisibility(id, false);
            setKeyIndexVisibility(id);
            // Deleting a rocker hides its arrows and shows its outer view again.
            if (id == 1009) {
                setDirectionVisibility("ROCKET_L", 0);
                dragViews.get(1009).setOutView(true);
            }
            if (id == 1015) {
                setDirectionVisibility("ROCKET_R", 0);
                dragViews.get(1015).setOutView(true);
            }
        }
    }

    /**
     * Index of a code in keyCodes, or -1; copies are found by subtracting 2000 first.
     */
    private int findKeyIndex(int keyId) {
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCodes[i] == keyId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fixed keys are the codes listed in keyMasks.
     */
    private boolean isFixedKey(int keyId) {
        boolean isFixed = false;
        for (int i = 0; i < keyMasks.length; i++) {
            if (keyMasks[i] == keyId) {
                isFixed = true;
                break;
            }
        }
        return isFixed;
    }

    @Override
    public void onZoom(View view, int delta) {
        // Pinch zoom on a rocker sets its size from the new diameter: size = delta / 2 /
        // widthScale, so 300 at 1.5 gives 100. Sizes under 100 are raised to 100; other keys
        // ignore zoom.
        int index = findKeyIndex(((Integer) view.getTag()).intValue());
        String key = keyNames[index];

        if (key.equals("ROCKET_L") || key.equals("ROCKET_R")) {
            KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) params.get(key);
            if (rocker == null) {
                rocker = new KeyMappingData.Rocker();
                params.put(key, rocker);
            }

            // 计算新的摇杆半径
            int size = (int) (delta / 2 / this.widthScale);

            // The view itself is resized by DragView; only the stored size is set here.
            if (size < 100) {
                rocker.setRockerSize(100);
            } else {
                rocker.setRockerSize(size);
            }
        }
    }

    /**
     * Hides or shows the keys that were visible when hiding started, then closes or opens the key
     * container.
     */
    private void setKeyViewsVisible(boolean visible) {

        // Views visible now are added to the list, which keeps earlier entries until
        // showKeyContainer clears it.
        for (int i = 0; i < dragViews.size(); i++) {
            DragView dragView = dragViews.get(dragViews.keyAt(i));
            if (dragView.getVisibility() == View.VISIBLE) {
                hiddenViews.add(dragView);
            }
        }
        for (View hiddenView : hiddenViews) {
            if (visible) {
                hiddenView.setVisibility(View.VISIBLE);
            } else {
                hiddenView.setVisibility(View.INVISIBLE);
            }

        }
        if (visible) {
            LogUtils2.logDebug("key_tem_log","hideView-openKeyContainer");
            openKeyContainer();
        } else {
            closeKeyContainer();
        }
    }

    /**
     * Closes any setting panel state: shows the remembered keys, clears the list, hides the
     * overlay and shows both key containers.
     */
    private void showKeyContainer() {
        isModeLocked = false;
        setKeyViewsVisible(true);
        hiddenViews.clear();
        keysRootView.setVisibility(View.VISIBLE);
        LogUtils2.logDebug("key_tem_log","swichView-openKeyContainer");
        deleteContainer.setVisibility(View.GONE);
        openKeyContainer();
        dragViewContainer.setVisibility(View.VISIBLE);
        dragViewContainer2.setVisibility(View.VISIBLE);
    }

    /**
     * Places a DragView and makes sure it is visible.
     */
    private void addKeyView(Bitmap bitmap, int tag, int centerX, int centerY) {
        addOrUpdateDragView(tag, bitmap, centerX, centerY, null);
        dragViews.get(tag).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the arrow indicator for keyMode 9 keys: separate 0 uses triangle_down, anything else
     * triangle. All other modes keep it hidden.
     */
    public void updateMultiFunctionIndicator(String key, int tag) {
        if (dragViews.get(tag) == null) return;
        dragViews.get(tag).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) params.get(key);
        if (multiFunctionKey != null) {
            int separate = multiFunctionKey.getSeparate();
            int keyMode = multiFunctionKey.getKeyMode();
            if (keyMode == 9) {
                if (separate == 0) {
                    dragViews.get(tag).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(tag).setTriangleImage(true, R.mipmap.triangle);
                }
            }
        }
    }

    /**
     * Same indicator for copy keys, read from the copy's settings.
     */
    public void updateCopyKeyIndicator(String key, int tag) {
        if (dragViews.get(tag) == null) return;
        dragViews.get(tag).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) params.get(key);
        if (copyNormalKey != null) {
            int separate = copyNormalKey.getSeparate();
            int keyMode = copyNormalKey.getKeyMode();
            if (keyMode == 9) {
                if (separate == 0) {
                    dragViews.get(tag).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(tag).setTriangleImage(true, R.mipmap.triangle);
                }
            }
        }
    }

    /**
     * false hides all arrows of both rockers; true shows the arrows of each mode 6 rocker for its
     * stored direction.
     */
    private void applyRockerSeparation(boolean enabled) {
        if (!enabled) {
            setDirectionVisibility("ROCKET_R", 0);
            setDirectionVisibility("ROCKET_L", 0);
        } else {
            if (params.containsKey("ROCKET_R")) {
                KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) params.get("ROCKET_R");
                if (rocker != null && rocker.getRockerMode() == 6) {
                    KeyMappingData.RockerSeparationDirection direction = rocker.getRockerSeparationDirection();
                    if (direction != null) {
                        setDirectionVisibility("ROCKET_R", direction.getDirection());
                    }
                }
            }
            if (params.containsKey("ROCKET_L")) {
                KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) params.get("ROCKET_L");
                if (rocker != null && rocker.getRockerMode() == 6) {
                    KeyMappingData.RockerSeparationDirection direction = rocker.getRockerSeparationDirection();
                    if (direction != null) {
                        setDirectionVisibility("ROCKET_L", direction.getDirection());
                    }
                }
            }
        }
    }


    @Override
    public void onClickView(View view) {
        // Opens the setting panel for a tapped key: the copy panel, the rocker panel or the normal
        // panel. A click within 300 ms of a library touch is ignored.
        if (System.currentTimeMillis() - lastClickTime < 300) return;
        // While the description shows, a tap only closes it.
        if (descLayout.getVisibility() == View.VISIBLE) {
            hideDescLayout();
            return;
        }
        // Keeps onUp from reopening containers under the panel.
        isModeLocked = true;
        hasTemplate = false;
        deleteContainer.removeAllViews();
        deleteContainer.setVisibility(View.VISIBLE);
        // A tag not in keyCodes is a copy; its name is the original's plus "copy".
        int index = findKeyIndex(((Integer)view.getTag()).intValue());
        String key;
        if (index == -1) {
            // copied keys carry the original key's tag offset by 2000
            int i = findKeyIndex((Integer)view.getTag() - 2000);
            key = keyNames[i] + "copy";
        } else {
            key = keyNames[index];
        }
        int dragViewTag = ((Integer) view.getTag()).intValue();
        // The panel opens at the key's current centre.
        float x = view.getLeft() + view.getWidth() / 2;
        float y = view.getTop() + view.getHeight() / 2;
        // Icons are looked up by the tapped view's own tag.
        Bitmap bitmap = keyBitmaps.get(view.getTag());
        // Every key, FPS overlay and the container are hidden while the panel is open.
        setKeyViewsVisible(false);
        hideFpsSwitchViews();
        closeKeyContainer();
        LogUtils2.logInfo("onClickView-log", key + "   " + dragViewTag);
        if (index == -1) {
            // Copies have no cached icon under their own code, so the panel uses a snapshot of the
            // copy's view.
            Bitmap bp = BitmapUtils.viewToBitmap(this.dragViews.get(dragViewTag));
            KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) this.params.get(key);
            NewKeySettingCopyView newKeySettingCopyView = new NewKeySettingCopyView(this.context, key, bp, copyNormalKey, (int) x, (int) y, false);
            // Arrows are hidden while a key panel is open and shown again when it closes.
            applyRockerSeparation(false);
            String k = key;
            newKeySettingCopyView.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {

                @Override
                public void onCancel() {
                    // Cancel and save both restore the layout and re-place the copy where it was.
                    deleteContainer.removeView(newKeySettingCopyView);
                    showKeyContainer();
                    showFpsSwitchViews();
                    updateCopyKeyIndicator(k, dragViewTag);
                    addKeyView(bp, dragViewTag, (int) x, (int) y);
                    applyRockerSeparation(true);
                    updateCloudVisibility();
                }

                @Override
                public void onSave(Object o) {
                    // Save stores the copy's new settings under its name.
                    KeyMappingData.CopyNormalKey copyNkey = (KeyMappingData.CopyNormalKey) o;
                    KeyTemptateAdapterView.this.deleteContainer.removeView((View) newKeySettingCopyView);
                    KeyTemptateAdapterView.this.params.put(k, copyNkey);
                    KeyTemptateAdapterView.this.showKeyContainer();
                    showFpsSwitchViews();
                    updateCopyKeyIndicator(k, dragViewTag);
                    addKeyView(bp, dragViewTag, (int) x, (int) y);
                    applyRockerSeparation(true);
                    updateCloudVisibility();
                }
            });
            this.deleteContainer.addView((View) newKeySettingCopyView);
        } else if (key.equals("ROCKET_L") || key.equals("ROCKET_R")) {
            dragViews.get(dragViewTag).setVisibility(View.VISIBLE);
            // Without settings the panel starts from a new Rocker.
            KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) params.get(key);
            if (rocker == null) {
                rocker = new KeyMappingData.Rocker();
            }
            NewKeyRockerSettingView et;
            et = new NewKeyRockerSettingView(context, key, bitmap, rocker, false, null, x, y);
            et.setKeySettingOnclickListener(new NewKeyRockerSettingView.KeySettingListener() {
                @Override
                public void onClosed(int size) {
                    // On close the rocker's settings are read again from params to refresh its
                    // icon and size.
                    if (et != null) {
                        deleteContainer.removeView(et);
                    }

                    try {
                        KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) params.get(key);
                        if (rocker == null) {
                            rocker = new KeyMappingData.Rocker();
                        }
                        if (key.equals("ROCKET_L")) {
                            if (rocker.getComposite() == 1) {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                                dragViews.get(dragViewTag).setOutViewImg(R.mipmap.key_l_bg);
                            } else {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                                dragViews.get(dragViewTag).setOutViewDefaultBackground();
                            }
                            int size2 = rocker.getRockerSize();
                            if (size2 != 0) {
                                updateDragRadius(size2, 1009);
                            }
                        }
                        if (key.equals("ROCKET_R")) {
                            if (rocker.getComposite() == 1) {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                                dragViews.get(dragViewTag).setOutViewImg(R.mipmap.key_r_bg);
                            } else {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                                dragViews.get(dragViewTag).setOutViewDefaultBackground();
                            }
                            int size2 = rocker.getRockerSize();
                            if (size2 != 0) {
                                updateDragRadius(size2, 1015);
                            }
                        }
                        showKeyContainer();
                        showFpsSwitchViews();
                        // Opened from the rocker itself, its arrows are hidden first.
                        if (view instanceof DragView) {
                            setDirectionVisibility(key, 0);
                        }
                        // Mode 6 hides the rocker and shows the arrows for the panel's direction.
                        if (rocker != null && rocker.getRockerMode() == 6) {
                            dragViews.get(dragViewTag).setVisibility(View.INVISIBLE);
                            setDirectionVisibility(key, et.direction);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }


                @Override
                public void onRockerSaved(KeyMappingData.Rocker rock) {
                    if (et != null) {
                        deleteContainer.removeView(et);
                    }

                    try {
                        if (rock != null) {
                            // Save stores the rocker and applies its size to the radius field and
                            // the view.
                            params.put(key, rock);
                            int size = rock.getRockerSize();
                            if (size != 0 && "ROCKET_L".equals(rock.getRockerType())) {
                                setLeftRockerRadius(size);
                                updateDragRadius(size, 1009);
                            }
                            if (size != 0 && "ROCKET_R".equals(rock.getRockerType())) {
                                setRightRockerRadius(size);
                                updateDragRadius(size, 1015);
                            }
                        }
                        if (key.equals("ROCKET_L")) {
                            if (rock.getComposite() == 1) {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                                dragViews.get(dragViewTag).setOutViewImg(R.mipmap.key_l_bg);
                                // The cached icon follows the composite flag.
                                loadBitmapCached(R.mipmap.key_c_rocker_l_big, 1009);
                            } else {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                                loadBitmapCached(R.mipmap.key_rocker_l_big, 1009);
                                dragViews.get(dragViewTag).setOutViewDefaultBackground();
                            }
                        }
                        if (key.equals("ROCKET_R")) {
                            if (rock.getComposite() == 1) {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                                dragViews.get(dragViewTag).setOutViewImg(R.mipmap.key_r_bg);
                                loadBitmapCached(R.mipmap.key_c_rocker_r_big, 1015);
                            } else {
                                dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                                loadBitmapCached(R.mipmap.key_rocker_r_big, 1015);
                                dragViews.get(dragViewTag).setOutViewDefaultBackground();
                            }
                        }
                        showKeyContainer();
                        showFpsSwitchViews();
                        if (rock.getRockerMode() == 6) {
                            dragViews.get(dragViewTag).setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSizeChanged(int size) {
                    // Live resize while the size control moves.
                    if (size != 0 && "ROCKET_L".equals(key)) {
                        updateDragRadius(size, 1009);
                    }
                    if (size != 0 && "ROCKET_R".equals(key)) {
                        updateDragRadius(size, 1015);
                    }

                }

                @Override
                public void onCompositeToggled(boolean isChecked) {
                    // Live icon change while composite is toggled.
                    if (key.equals("ROCKET_L")) {
                        if (isChecked) {
                            dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                            dragViews.get(dragViewTag).setOutViewImg(R.mipmap.key_l_bg);
                        } else {
                            dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                            dragViews.get(dragViewTag).setOutViewDefaultBackground();
                        }
                    }
                    if (key.equals("ROCKET_R")) {
                        if (isChecked) {
                            dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                            dragViews.get(dragViewTag).setOutViewImg(R.mipmap.key_r_bg);
                        } else {
                            dragViews.get(dragViewTag).setDragViewBitmap(DrawableUtils2.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                            dragViews.get(dragViewTag).setOutViewDefaultBackground();
                        }
                    }
                }


                @Override
                public void onPanelToggled(boolean isActionUp, boolean isShowPanel) {
                    // Hiding the panel shows the arrows for the chosen direction and hides the
                    // rocker; showing it does the reverse.
                    if (key.equals("ROCKET_L")) {
                        dragViews.get(dragViewTag).setOutView(isActionUp);
                    }
                    if (key.equals("ROCKET_R")) {
                        dragViews.get(dragViewTag).setOutView(isActionUp);
                    }
                    if (!isShowPanel) {
                        dragViews.get(dragViewTag).setVisibility(View.INVISIBLE);
                        setDirectionVisibility(key, et.direction);
                    } else {
                        dragViews.get(dragViewTag).setVisibility(View.VISIBLE);
                        setDirectionVisibility(key, 0);
                    }
                }

                @Override
                public void onDirectionChanged(int direction) {
                    // When the panel was opened from an arrow, the arrows are re-laid around the
                    // rocker's centre before they show.
                    if (view instanceof DirectionDragView) {
                        DragView dragView2 = dragViews.get(dragViewTag);
                        int centerX = dragView2.getLeft() + dragView2.getWidth() / 2;
                        int centerY = dragView2.getTop() + dragView2.getHeight() / 2;
                        if (key.equals("ROCKET_L")) {
                            layoutRocketDirections(centerX, centerY);
                        } else {
                            layoutLeftDirections(centerX, centerY);
                        }
                    }
                    setDirectionVisibility(key, direction);
                }
            });

            this.deleteContainer.addView((View) et);
        } else {
            Log.d("KeyAdapterView###","1");
            // Normal keys: arrows hidden while the panel is open.
            applyRockerSeparation(false);
            KeyMappingData.MultiFunctionKey multiFunctionKey = (KeyMappingData.MultiFunctionKey) params.get(key);
            // A key without settings passes null to the panel.
            NewKeySettingNomView et = new NewKeySettingNomView(context, key, bitmap, multiFunctionKey, (int) x, (int) y, false);
            String k = key;
            et.setKeySettingCallbackListener(new NewKeySettingView.KeySettingCallback() {

                @Override
                public void onCancel() {
                    deleteContainer.removeView(et);
                    showKeyContainer();
                    showFpsSwitchViews();
                    updateMultiFunctionIndicator(k, dragViewTag);
                    applyRockerSeparation(true);
                    updateCloudVisibility();
                }

                @Override
                public void onSave(Object o) {
                    // Save stores the new settings and rebuilds the key's FPS overlays.
                    KeyMappingData.MultiFunctionKey multiNkey = (KeyMappingData.MultiFunctionKey) o;
                    KeyTemptateAdapterView.this.deleteContainer.removeView((View) et);
                    KeyTemptateAdapterView.this.params.put(k, multiNkey);
                    KeyTemptateAdapterView.this.showKeyContainer();
                    showFpsSwitchViews();
                    updateMultiFunctionIndicator(k, dragViewTag);
                    applyRockerSeparation(true);
                    addFpsSwitchViews(multiNkey);
                    multiNkey.getKeyMode();
                    updateCloudVisibility();
                }
            });
            this.deleteContainer.addView((View)et);
        }
    }

	/**
	 * Shows a rocker's arrows: 0 none, 1 all four, 2 up and down, 3 left and right; other types
	 * leave them as they are. ROCKET_L uses the dpad arrows, any other name the left* arrows.
	 * Errors are only printed.
	 */
	private void setDirectionVisibility(String keyName, int type) {
		try {
			if (keyName.equals("ROCKET_L")) {
				if (type == 0) {
					dpadUp.setVisibility(View.GONE);
					dpadDown.setVisibility(View.GONE);
					dpadLeft.setVisibility(View.GONE);
					dpadRight.setVisibility(View.GONE);
				}
				if (type == 1) {
					dpadUp.setVisibility(View.VISIBLE);
					dpadDown.setVisibility(View.VISIBLE);
					dpadLeft.setVisibility(View.VISIBLE);
					dpadRight.setVisibility(View.VISIBLE);
				}
				if (type == 2) {
					dpadUp.setVisibility(View.VISIBLE);
					dpadDown.setVisibility(View.VISIBLE);
					dpadLeft.setVisibility(View.GONE);
					dpadRight.setVisibility(View.GONE);
				}
				if (type == 3) {
					dpadUp.setVisibility(View.GONE);
					dpadDown.setVisibility(View.GONE);
					dpadLeft.setVisibility(View.VISIBLE);
					dpadRight.setVisibility(View.VISIBLE);
				}
			} else {
				if (type == 0) {
					leftUpDirection.setVisibility(View.GONE);
					leftDownDirection.setVisibility(View.GONE);
					leftLeftDirection.setVisibility(View.GONE);
					leftRightDirection.setVisibility(View.GONE);
				}
				if (type == 1) {
					leftUpDirection.setVisibility(View.VISIBLE);
					leftDownDirection.setVisibility(View.VISIBLE);
					leftLeftDirection.setVisibility(View.VISIBLE);
					leftRightDirection.setVisibility(View.VISIBLE);
				}
				if (type == 2) {
					leftUpDirection.setVisibility(View.VISIBLE);
					leftDownDirection.setVisibility(View.VISIBLE);
					leftLeftDirection.setVisibility(View.GONE);
					leftRightDirection.setVisibility(View.GONE);
				}
				if (type == 3) {
					leftUpDirection.setVisibility(View.GONE);
					leftDownDirection.setVisibility(View.GONE);
					leftLeftDirection.setVisibility(View.VISIBLE);
					leftRightDirection.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Lays the four ROCKET_L arrows 100 px around a point 40 px up and left of the centre, keeping
	 * the point at least 100 px inside the screen edges.
	 */
	private void layoutRocketDirections(int centerX,int centerY){
		int offset=100;
		int adjustedX = centerX - 40;
		int adjustedY = centerY - 40;
		// Near the left edge the point moves in: centre x 60 gives 20, then 100, so the left arrow
		// sits at 0 and the right one at 200.
		if (adjustedX - offset < 0) {
			adjustedX = 0 + offset;
		}
		// Near the right edge it moves back once: with width 2340, centre x 2400 gives 2360, then
		// 2260.
		if (adjustedX + offset > screenWidth) {
			adjustedX = adjustedX - offset;
		}
		if (adjustedY - offset < 0) {
			adjustedY = 0 + offset;
		}
		if (adjustedY + offset > screenHeight) {
			adjustedY = adjustedY - offset;
		}
		// 上
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.leftMargin = adjustedX;
		params1.topMargin = adjustedY - offset;
		dpadUp.setLayoutParams(params1);
		// 下
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.leftMargin = adjustedX;
		params2.topMargin = adjustedY + offset;
		dpadDown.setLayoutParams(params2);
		// 左
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.leftMargin = adjustedX - offset;
		params3.topMargin = adjustedY;
		dpadLeft.setLayoutParams(params3);
		// 右
		FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params4.leftMargin = adjustedX + offset;
		params4.topMargin = adjustedY;
		dpadRight.setLayoutParams(params4);
	}
	/**
	 * Same layout for the four arrows used by ROCKET_R.
	 */
	private void layoutLeftDirections(int centerX,int centerY){

		int offset=100;
		int adjustedX = centerX - 40;
		int adjustedY = centerY - 40;
		if (adjustedX - offset < 0) {
			adjustedX = 0 + offset;
		}
		if (adjustedX + offset > screenWidth) {
			adjustedX = adjustedX - offset;
		}
		if (adjustedY - offset < 0) {
			adjustedY = 0 + offset;
		}
		if (adjustedY + offset > screenHeight) {
			adjustedY = adjustedY - offset;
		}
		// 上
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.leftMargin = adjustedX;
		params1.topMargin = adjustedY - offset;
		leftUpDirection.setLayoutParams(params1);
		// 下
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.leftMargin = adjustedX;
		params2.topMargin = adjustedY + offset;
		leftDownDirection.setLayoutParams(params2);
		// 左
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.leftMargin = adjustedX - offset;
		params3.topMargin = adjustedY;
		leftLeftDirection.setLayoutParams(params3);
		// 右
		FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params4.leftMargin = adjustedX + offset;
		params4.topMargin = adjustedY;
		leftRightDirection.setLayoutParams(params4);
	}
	/**
	 * Removes an arrow from the container if it exists.
	 */
	private void removeDirectionView(View view){
		if(view!=null){
			dragViewContainer.removeView(view);
		}
	}
	/**
	 * Replaces all eight arrows with new ones, hidden and added to dragViewContainer.
	 */
	private void rebuildDirectionViews(){
		removeDirectionView(dpadUp);
		removeDirectionView(dpadDown);
		removeDirectionView(dpadLeft);
		removeDirectionView(dpadRight);
		removeDirectionView(leftUpDirection);
		removeDirectionView(leftDownDirection);
		removeDirectionView(leftLeftDirection);
		removeDirectionView(leftRightDirection);

		// The dpad arrows are tagged 1009, so clicks and long presses on them act on the left
		// rocker.
		dpadUp = new DirectionDragView(getContext());
		dpadDown = new DirectionDragView(getContext());
		dpadLeft = new DirectionDragView(getContext());
		dpadRight = new DirectionDragView(getContext());
		dpadUp.setTag(1009);
		dpadDown.setTag(1009);
		dpadLeft.setTag(1009);
		dpadRight.setTag(1009);
		// A long press on an arrow acts as a long press on its rocker.
		dpadUp.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1009));
				return true;
			}
		});
		dpadDown.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1009));
				return true;
			}
		});
		dpadLeft.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1009));
				return true;
			}
		});
		dpadRight.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1009));
				return true;
			}
		});
		dpadUp.setOnDirectionListener(this);
		dpadDown.setOnDirectionListener(this);
		dpadLeft.setOnDirectionListener(this);
		dpadRight.setOnDirectionListener(this);


		// Each arrow shows its own direction image.
		dpadUp.showImage(R.mipmap.r_top,true);
		dpadDown.showImage(R.mipmap.r_bottom,true);
		dpadLeft.showImage(R.mipmap.r_left,true);
		dpadRight.showImage(R.mipmap.r_right,true);


		//动作指示
		dpadDown.setVisibility(View.GONE);
		dpadUp.setVisibility(View.GONE);
		dpadLeft.setVisibility(View.GONE);
		dpadRight.setVisibility(View.GONE);

		// The left* arrows are tagged 1015, so they act on the right rocker.
		leftUpDirection = new DirectionDragView(getContext());
		leftDownDirection = new DirectionDragView(getContext());
		leftLeftDirection = new DirectionDragView(getContext());
		leftRightDirection = new DirectionDragView(getContext());
		leftUpDirection.setTag(1015);
		leftDownDirection.setTag(1015);
		leftLeftDirection.setTag(1015);
		leftRightDirection.setTag(1015);
		leftUpDirection.setOnDirectionListener(this);
		leftDownDirection.setOnDirectionListener(this);
		leftLeftDirection.setOnDirectionListener(this);
		leftRightDirection.setOnDirectionListener(this);
		leftUpDirection.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1015));
				return true;
			}
		});
		leftDownDirection.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1015));
				return true;
			}
		});
		leftLeftDirection.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1015));
				return true;
			}
		});
		leftRightDirection.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onDirectionLongClick(view, dragViews.get(1015));
				return true;
			}
		});
		leftUpDirection.showImage(R.mipmap.l_top,true);
		leftDownDirection.showImage(R.mipmap.l_bottom,true);
		leftLeftDirection.showImage(R.mipmap.l_left,true);
		leftRightDirection.showImage(R.mipmap.l_right,true);
		leftUpDirection.setVisibility(View.GONE);
		leftDownDirection.setVisibility(View.GONE);
		leftLeftDirection.setVisibility(View.GONE);
		leftRightDirection.setVisibility(View.GONE);
		// All eight start hidden and are shown by setDirectionVisibility or layoutSeparatedRocker.
		dragViewContainer.addView(dpadUp);
		dragViewContainer.addView(dpadDown);
		dragViewContainer.addView(dpadRight);
		dragViewContainer.addView(dpadLeft);
		dragViewContainer.addView(leftUpDirection);
		dragViewContainer.addView(leftDownDirection);
		dragViewContainer.addView(leftLeftDirection);
		dragViewContainer.addView(leftRightDirection);

	}

	@Override
	public void onMove(View view) {
		// The first movement of a key marks the layout as changed and hides the panels and
		// containers for the drag.
		KeyTemptateAdapterView.this.hasKeyChanged = true;
		KeyTemptateAdapterView.this.hasTemplate = false;
		KeyTemptateAdapterView.this.showPanels();
		KeyTemptateAdapterView.this.closeKeyContainer();
		// flag true keeps the library in creation mode while it is hidden.
		KeyTemptateAdapterView.this.hideLibraryLayout(true);
		int tag = (Integer) view.getTag();
		int index = findKeyIndex(tag);
		String keyName = null;
		if (index == -1) {
			// copied keys carry their original tag plus 2000
			int copyIndex = findKeyIndex(tag - 2000);
			keyName = keyNames[copyIndex] + "copy";
		} else {
			keyName = keyNames[index];
		}
		LogUtils2.logDebug("###keyName###", keyName
				+ "##" + index);

		// A key dragged for the first time gets default settings.
		KeyTemptateAdapterView.this.addDefaultKey(keyName);
		keyMoved = true;
	}

	/**
	 * Saves only the parent's state, wrapped in a Bundle under "instance".
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("instance", super.onSaveInstanceState());
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// A Bundle is unwrapped; any other state goes straight to the parent.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			super.onRestoreInstanceState(bundle.getParcelable("instance"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	/**
	 * Applies a color matrix to the image and to its background.
	 */
	private void applyColorFilter(ImageView image, float[] matrix) {
		if (image != null) {
			image.setDrawingCacheEnabled(true);
			image.setColorFilter(new ColorMatrixColorFilter(matrix));
			if (image.getBackground() != null)
				image.getBackground().setColorFilter(
						new ColorMatrixColorFilter(matrix));
		}
	}

	/**
	 * Sends a key to the combo creation view only while it is visible.
	 */
	private void forwardKeyToTeamView(int keyCode, int action) {
		if (creatTeamKeyView != null && createTeamKeyContainer != null && createTeamKeyContainer.getVisibility() == View.VISIBLE) {
			creatTeamKeyView.onKeyInput(keyCode, action);
		}
	}

	/**
	 * Sets the static Back hook shared by all instances.
	 */
	public static void setOnBackClickListener(ActionCallback callback) {
		backClickListener = callback;
	}

	/**
	 * Routes every key event: it is posted to the bus first, then Back may close the guide or
	 * overlay, combo creation takes keys while open, and most others are consumed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		BusProvider.post(new RockerEvent(new GamepadBean().action(event.getAction()).keyCode(event.getKeyCode())));
		// Back with no overlay steps back in the guide page or hides it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && deleteContainer.getVisibility() != View.VISIBLE && event.getAction() == KeyEvent.ACTION_DOWN) {
			backImage.setVisibility(View.GONE);
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				showGuideUrl(false, null);
			}
		}

		// Back with the overlay open is swallowed while the input method is active; otherwise the
		// Back hook runs and the event passes on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && deleteContainer.getVisibility() == View.VISIBLE) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			Log.d("KeyAdapterView", "imm.isActive():" + imm.isActive());
			if (imm.isActive()) {
				return true;
			}
			if (backClickListener != null) {
				backClickListener.onAction();
			}
			return super.dispatchKeyEvent(event);
		}
		// While combo creation is open it receives every key and nothing else does.
		if (createTeamKeyContainer.getVisibility() == View.VISIBLE) {
			forwardKeyToTeamView(event.getKeyCode(), event.getAction());
			return true;
		}
		// Night mode consumes all keys.
		if (AppState.isNightMode){
			return true;
		}
		try {
			// Only volume, home, delete, back and enter pass to the children; all other keys are
			// consumed here.
			if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) || (event.getKeyCode() == KeyEvent.KEYCODE_HOME) || (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) || (event.getKeyCode() == KeyEvent.KEYCODE_DEL) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
				return super.dispatchKeyEvent(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Turns hat-axis changes into DPAD key presses for combo creation. Each axis holds -1, 0
		// or 1; a change first releases the old direction, then presses the new one.
		if (AppState.isNightMode){
			return true;
		}
		// joystick source
		if (event.getSource() == 16777232) {
			float xValue = event.getAxisValue(MotionEvent.AXIS_X);
			float xValue2 = event.getAxisValue(MotionEvent.AXIS_Y);
			// X from -1 to 1 sends LEFT up then RIGHT down; from -1 to 0 only LEFT up.
			if (lastAxisX != xValue) {
				if (lastAxisX != 0 && createTeamKeyContainer.getVisibility() == View.VISIBLE) {
					forwardKeyToTeamView(lastAxisX == -1 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP);
				}
				if (xValue == -1) {
					if (createTeamKeyContainer.getVisibility() == View.VISIBLE) {
						forwardKeyToTeamView(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);
					}
				} else if (xValue == 1) {
					if (createTeamKeyContainer.getVisibility() == View.VISIBLE) {
						forwardKeyToTeamView(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
					}
				}
				lastAxisX = xValue;
			}
			// The Y axis works the same way with UP for -1 and DOWN for 1.
			if (lastAxisY != xValue2) {
				if (lastAxisY != 0 && createTeamKeyContainer.getVisibility() == View.VISIBLE) {
					forwardKeyToTeamView(lastAxisY == -1 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
				}
				if (xValue2 == -1) {
					if (createTeamKeyContainer.getVisibility() == View.VISIBLE) {
						forwardKeyToTeamView(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN);
					}
				} else if (xValue2 == 1) {
					if (createTeamKeyContainer.getVisibility() == View.VISIBLE) {
						forwardKeyToTeamView(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN);
					}
				}
				lastAxisY = xValue2;
			}
		}
		return super.dispatchGenericMotionEvent(event);
	}

	/**
	 * Bus subscriber for gamepad events; it only receives them while attached, between register
	 * and unregister.
	 */
	@Subscribe
	public void dispatchGattKeyEvent(GattJoystickEvent event) {
		if (AppState.isNightMode){
			return;
		}
		try{
			GamepadBean bean=event.getGamepadBean();
			if(bean!=null){
				// The event is posted again as a RockerEvent, given to combo creation when open,
				// and passed to the dispatcher.
				BusProvider.post(new RockerEvent(bean));
				if (createTeamKeyContainer.getVisibility() == View.VISIBLE) {
					forwardKeyToTeamView(bean.getKeyCode(), bean.getAction());
				}
				dispatcher.dispatch(bean.getKeyCode(), bean.getAction());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Stores the layout state that applyTemplateSettings reads.
	 */
	private void setState(int stateCode) {
		DefaultPrefs.getInstance().putInt(
				"smallKeyShowOrHideState", stateCode);
	}

	/**
	 * An empty name skips the upload: the layout is only sent and stored as last.
	 */
	public void loadDefaultTemplate() {
		applyTemplate("", false);
	}

	public void loadTemplate(String templateName) {
		applyTemplate(templateName, false);
	}

	/**
	 * Saves the current on-screen layout: builds a template, sends it, stores it as last and, when
	 * named, uploads it. pendingAction then decides whether it is re-applied.
	 */
	public void applyTemplate(String templateName, boolean overwrite) {
		// Reports the chosen recommended template's id and name.
		GameTimeStatistics.getInstance().reportGameTemplate(packName, defaultTemplateId);
		JoystickTemplate joystickTemplate = null;
		KeyTemplate keyTemplate = getCurrentShowKeyTemplate();
		Log.d("key-tem-log", "" + new Gson().toJson(keyTemplate));
		DragLinearLayoutPositionInfo info = null;
		// The custom FPS panel's drag layout is included in the built template.
		if(customFpsView!=null){
			info = customFpsView.getDragLinearLayoutInfo();
		}
		// InjectKeyManager turns the screen layout into the template that is sent and stored.
		KeyTemplate temp = InjectKeyManager.getInstance().buildKeyTemplate(keyTemplate, label, delayTime,info);
		updateCloudVisibility();
		injector.sendKeyTemplate(temp);
		// template type stored with the last used template, by screen orientation
		int type;
		if (deviceType == 4) {
			type = 2000;
		} else if (deviceType == 2) {
			type = 1000;
		} else {
			type = 4000;
		}
		syncManager.saveLastTemplate(label, temp, type);
		// With a name, the stored template matching the selected list item's md5 and time is
		// reused; otherwise a new template gets the name.
		if (!TextUtils.isEmpty(templateName)) {
			if (myTemplateView != null) {
				CloudKeyBean bean = myTemplateView.findKeyByName(templateName);
				if (bean != null) {
					joystickTemplate = syncManager.selectTemplateByTime(bean.getPackName(), bean.getTemplateMd5(), bean.getModifyTime());
				}
			}

			if(joystickTemplate==null){
				joystickTemplate=new JoystickTemplate();
				joystickTemplate.setTemplateName(templateName);
			}
			// overwrite decides between editing the server copy and adding a new one.
			saveTemplate(joystickTemplate, temp, overwrite);
		}
		// Both pending actions re-apply the built template with auto set, which also sends it.
		if (pendingAction ==1) {
			applyKeyTemplate(temp, true, true, pendingIndex, false);
			pendingAction = 0;
			showToast(StringHelper.getStringRes(R.string.key_use_ok));
			exitEditMode();
			this.currentTemplateName = this.joystickTemplate.getTemplateName();
		} else  if (pendingAction ==2) {
			applyKeyTemplate(temp, true, true, pendingIndex, false);
			pendingAction = 0;
			showToast(StringHelper.getStringRes(R.string.key_use_ok));
			exitEditMode();
		}
	}

  /**
   * Builds a template from what is on screen: every visible key in keyCodes order at its DragView
   * centre, with settings from params, plus layout state, alpha and package.
   */
  private KeyMappingData.KeyTemplate getCurrentShowKeyTemplate() {
    KeyMappingData.KeyTemplate
        keyTemplate =
        new KeyMappingData.KeyTemplate();
    // heightScale goes to xScale and widthScale to yScale.
    keyTemplate.setxScale(
        heightScale);
    keyTemplate.setyScale(
        widthScale);
    LogUtils2.logInfo(
        "saveKeyDate xScale=", heightScale
            + "");
    LogUtils2.logInfo(
        "saveKeyDate yScale=", widthScale
            + "");
    keyTemplate.setNormalKeyList(
        new ArrayList<>());
    keyTemplate.setVirtualKeyList(
        new ArrayList<>());
    keyTemplate.setRockerList(
        new ArrayList<>());
    for (int i = 0; i < keyCodes.length; i++) {
      View view = dragViews.get(keyCodes[i]);
      if (view != null) {
        // Copies are not in keyCodes; addKeyToTemplate adds them through their original.
        if (view.getVisibility()
                == View.VISIBLE) {
          KeyMappingData.Position
              position =
              new KeyMappingData.Position(
                  view.getLeft()
                      + view.getWidth() / 2,
                  view.getTop()
                      + view.getHeight() / 2);
          LogUtils2.logInfo(
              "saveKeyDate1 x=",
              position.getX() + "");
          LogUtils2.logInfo(
              "saveKeyDate1 y=",
              position.getY() + "");
          addKeyToTemplate(
              keyNames[i], keyTemplate,
              position);
        }
        // 左右摇杆在模式 6 下也记录位置
        if (keyCodes[i] == 1009
                || keyCodes[i] == 1015) {
          KeyMappingData.Rocker
              rocker =
              (KeyMappingData.Rocker) params
                  .get(keyNames[i]);
          // A mode 6 rocker is hidden but still recorded at its view's centre.
          if (rocker != null && rocker.getRockerMode() == 6) {
            KeyMappingData.Position
                position =
                new KeyMappingData.Position(
                    view.getLeft()
                        + view.getWidth()
                        / 2,
                    view.getTop()
                        + view.getHeight()
                        / 2);
            LogUtils2.logInfo(
                "saveKeyDate2 x=",
                position.getX() + "");
            LogUtils2.logInfo(
                "saveKeyDate2 y=",
                position.getY() + "");
            addKeyToTemplate(
                keyNames[i], keyTemplate,
                position);
          }
        }
      }
    }
    keyTemplate
        .setIsShowKeyBtn(layoutMode);
    keyTemplate.setAlph(alpha);
    keyTemplate.setPackageName(label);
    return keyTemplate;
  }

  @Override
  protected void onDetachedFromWindow() {
    // Every cached icon is recycled before detaching; the view stops receiving bus events.
    recycleBitmaps();
    super.onDetachedFromWindow();
    BusProvider.unregister(this);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registers for bus events once attached.
    BusProvider.register(this);
  }

  /**
   * Recycles each cached bitmap and empties the map.
   */
  private void recycleBitmaps() {
    if (this.keyBitmaps != null) {
      Iterator<Map.Entry<Integer, Bitmap>> iterator = this.keyBitmaps.entrySet().iterator();
      while (iterator.hasNext()) {
        Bitmap bitmap = iterator.next().getValue();
        bitmap.recycle();
        iterator.remove();
      }
    }
  }

  /**
   * Switches touch interception on the bottom buttons, key container and both key containers
   * together, so a dialog in the overlay gets touches alone.
   */
  private void setInterceptEnabled(boolean paramBoolean) {
    this.contentPanel.setIntercepting(paramBoolean);
    this.keyContainerLayout.setIntercepting(paramBoolean);
    this.dragViewContainer.setIntercepting(paramBoolean);
    this.dragViewContainer2.setIntercepting(paramBoolean);
  }

  @Override
  protected void onMeasure(int paramInt1, int paramInt2) {
    super.onMeasure(
        paramInt1, paramInt2);
    // The parent's measured size is discarded: width is always AppState.screenLongSide and height
    // AppState.screenShortSide, so both must hold pixel sizes before layout.
    setMeasuredDimension(
        AppState.screenLongSide,
        AppState.screenShortSide);
  }

  /**
   * Fills the static key name map, the existing-combo list, the stored user combos, combo codes
   * and team key codes.
   */
  private void initKeyMappings() {

    // 按键码到按键名称的映射
    keyNameMap.put(96,"A");
    keyNameMap.put(97,"B");
    keyNameMap.put(99,"X");
    keyNameMap.put(100,"Y");
    keyNameMap.put(21,"LEFT");
    keyNameMap.put(22,"RIGHT");
    keyNameMap.put(19,"UP");
    keyNameMap.put(20,"DOWN");
    keyNameMap.put(102,"LB");
    keyNameMap.put(104,"LT");
    keyNameMap.put(103,"RB");
    keyNameMap.put(105,"RT");

    // The two sticks use negative codes.
    keyNameMap.put(-10002,"RS");
    keyNameMap.put(-10001,"LS");

    // The sixteen shoulder-plus-face combos and LS+RS count as existing, so they cannot be created
    // again.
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

    // User combos are read from the file named after the label.
    addedKeyNames =
            InjectKeyManager.getInstance()
            .readStringList(this.label);

    if (addedKeyNames == null) {
      addedKeyNames = new ArrayList<>();
    }

    // User combos also count as existing.
    keyComboList.addAll(addedKeyNames);

    // 组合键名称到组合键码的映射
    keyCodeMap.put("A+B", Integer.valueOf(1080));
    // Combo codes run from 1080 to 1154, but not in a simple order across names.
    keyCodeMap.put("A+X", Integer.valueOf(1081));
    keyCodeMap.put("A+Y", Integer.valueOf(1082));

    keyCodeMap.put("A+LEFT", Integer.valueOf(1085));
    keyCodeMap.put("A+RIGHT", Integer.valueOf(1086));
    keyCodeMap.put("A+UP", Integer.valueOf(1087));
    keyCodeMap.put("A+DOWN", Integer.valueOf(1088));

    keyCodeMap.put("A+LS", Integer.valueOf(1083));
    keyCodeMap.put("A+RS", Integer.valueOf(1084));

    keyCodeMap.put("B+X", Integer.valueOf(1090));
    keyCodeMap.put("B+Y", Integer.valueOf(1091));

    keyCodeMap.put("B+LEFT", Integer.valueOf(1094));
    keyCodeMap.put("B+RIGHT", Integer.valueOf(1095));
    keyCodeMap.put("B+UP", Integer.valueOf(1096));
    keyCodeMap.put("B+DOWN", Integer.valueOf(1097));

    keyCodeMap.put("B+LS", Integer.valueOf(1092));
    keyCodeMap.put("B+RS", Integer.valueOf(1093));

    keyCodeMap.put("X+Y", Integer.valueOf(1104));

    keyCodeMap.put("X+LEFT", Integer.valueOf(1100));
    keyCodeMap.put("X+RIGHT", Integer.valueOf(1101));
    keyCodeMap.put("X+UP", Integer.valueOf(1102));
    keyCodeMap.put("X+DOWN", Integer.valueOf(1103));

    keyCodeMap.put("X+LS", Integer.valueOf(1098));
    keyCodeMap.put("X+RS", Integer.valueOf(1099));

    keyCodeMap.put("Y+LEFT", Integer.valueOf(1107));
    keyCodeMap.put("Y+RIGHT", Integer.valueOf(1108));
    keyCodeMap.put("Y+UP", Integer.valueOf(1109));
    keyCodeMap.put("Y+DOWN", Integer.valueOf(1110));

    keyCodeMap.put("Y+LS", Integer.valueOf(1105));
    keyCodeMap.put("Y+RS", Integer.valueOf(1106));

    keyCodeMap.put("LB+LT", Integer.valueOf(1111));
    keyCodeMap.put("LB+LS", Integer.valueOf(1112));
    keyCodeMap.put("LB+RB", Integer.valueOf(1113));
    keyCodeMap.put("LB+RT", Integer.valueOf(1114));
    keyCodeMap.put("LB+RS", Integer.valueOf(1115));
    keyCodeMap.put("LB+LEFT", Integer.valueOf(1116));
    keyCodeMap.put("LB+RIGHT", Integer.valueOf(1117));
    keyCodeMap.put("LB+UP", Integer.valueOf(1118));
    keyCodeMap.put("LB+DOWN", Integer.valueOf(1119));

    keyCodeMap.put("LT+LS", Integer.valueOf(1120));
    keyCodeMap.put("LT+RB", Integer.valueOf(1121));
    keyCodeMap.put("LT+RT", Integer.valueOf(1122));
    keyCodeMap.put("LT+RS", Integer.valueOf(1123));
    keyCodeMap.put("LT+LEFT", Integer.valueOf(1124));
    keyCodeMap.put("LT+RIGHT", Integer.valueOf(1125));
    keyCodeMap.put("LT+UP", Integer.valueOf(1126));
    keyCodeMap.put("LT+DOWN", Integer.valueOf(1127));

    keyCodeMap.put("RB+LS", Integer.valueOf(1130));
    keyCodeMap.put("RB+RT", Integer.valueOf(1128));
    keyCodeMap.put("RB+RS", Integer.valueOf(1129));
    keyCodeMap.put("RB+LEFT", Integer.valueOf(1131));
    keyCodeMap.put("RB+RIGHT", Integer.valueOf(1132));
    keyCodeMap.put("RB+UP", Integer.valueOf(1133));
    keyCodeMap.put("RB+DOWN", Integer.valueOf(1134));

    keyCodeMap.put("RT+LS", Integer.valueOf(1136));
    keyCodeMap.put("RT+RS", Integer.valueOf(1135));
    keyCodeMap.put("RT+LEFT", Integer.valueOf(1137));
    keyCodeMap.put("RT+RIGHT", Integer.valueOf(1138));
    keyCodeMap.put("RT+UP", Integer.valueOf(1139));
    keyCodeMap.put("RT+DOWN", Integer.valueOf(1140));

    keyCodeMap.put("RS+LEFT", Integer.valueOf(1145));
    keyCodeMap.put("RS+RIGHT", Integer.valueOf(1146));
    keyCodeMap.put("RS+UP", Integer.valueOf(1147));
    keyCodeMap.put("RS+DOWN", Integer.valueOf(1148));

    keyCodeMap.put("LS+LEFT", Integer.valueOf(1141));
    keyCodeMap.put("LS+RIGHT", Integer.valueOf(1142));
    keyCodeMap.put("LS+UP", Integer.valueOf(1143));
    keyCodeMap.put("LS+DOWN", Integer.valueOf(1144));

    keyCodeMap.put("LEFT+RIGHT", Integer.valueOf(1149));
    keyCodeMap.put("LEFT+UP", Integer.valueOf(1150));
    keyCodeMap.put("LEFT+DOWN", Integer.valueOf(1151));
    keyCodeMap.put("RIGHT+UP", Integer.valueOf(1152));
    keyCodeMap.put("RIGHT+DOWN", Integer.valueOf(1153));

    keyCodeMap.put("UP+DOWN", Integer.valueOf(1154));

    // Sixteen team key codes, the same ones whose team icons initKeyImages loads.
    teamKeyIds.add(2135);
    teamKeyIds.add(2132);
    teamKeyIds.add(2133);
    teamKeyIds.add(2130);
    teamKeyIds.add(3150);
    teamKeyIds.add(3149);
    teamKeyIds.add(3148);
    teamKeyIds.add(3147);
    teamKeyIds.add(4211);
    teamKeyIds.add(4208);
    teamKeyIds.add(4209);
    teamKeyIds.add(4214);
    teamKeyIds.add(5264);
    teamKeyIds.add(5267);
    teamKeyIds.add(5266);
    teamKeyIds.add(5269);
  }

  /**
   * Loads every key icon into keyBitmaps by code; the shoulder, stick, select and team icons
   * depend on keyConfig and device type.
   */
  private void initKeyImages() {
    loadBitmapCached(R.mipmap.key_a_big, 1001);
    loadBitmapCached(R.mipmap.key_b_big, 1002);
    loadBitmapCached(R.mipmap.key_x_big, 1003);
    loadBitmapCached(R.mipmap.key_y_big, 1004);
    loadBitmapCached(R.mipmap.key_c_big, 1020);
    loadBitmapCached(R.mipmap.key_d_big, 1021);
    loadBitmapCached(R.mipmap.key_z_big, 1022);
    loadBitmapCached(R.mipmap.key_attack_big, 1023); // 射击键

    // The left rocker icon is stored under 1009.
    loadBitmapCached(R.mipmap.key_rocker_l_big, 1009);
    loadBitmapCached(R.mipmap.key_drap_up_big, 1005);
    loadBitmapCached(R.mipmap.key_drap_down_big, 1007);
    loadBitmapCached(R.mipmap.key_drap_left_big, 1026);
    loadBitmapCached(R.mipmap.key_drap_right_big, 1008);

    // A keyConfig containing "AX1" gets the numbered shoulder icons and numbered team icons.
    if (this.keyConfig != null
            && this.keyConfig.contains("AX1")) {
      loadBitmapCached(R.mipmap.key_r1_big, 5018);
      loadBitmapCached(R.mipmap.key_r2_big, 6009);
      loadBitmapCached(R.mipmap.key_r3_big, 1013);

      loadBitmapCached(R.mipmap.key_l1_big, 3006);
      loadBitmapCached(R.mipmap.key_l2_big, 4007);
      loadBitmapCached(R.mipmap.key_l3_big, 1012);

      loadBitmapCached(R.mipmap.key_select_big, 1014);
      loadBitmapCached(R.mipmap.key_rocker_r_big, 1015);

      loadBitmapCached(R.mipmap.team_l1_a_big, 2135);
      loadBitmapCached(R.mipmap.team_l1_b_big, 2132);
      loadBitmapCached(R.mipmap.team_l1_x_big, 2133);
      loadBitmapCached(R.mipmap.team_l1_y_big, 2130);

      loadBitmapCached(R.mipmap.team_l2_a_big, 3150);
      loadBitmapCached(R.mipmap.team_l2_b_big, 3149);
      loadBitmapCached(R.mipmap.team_l2_x_big, 3148);
      loadBitmapCached(R.mipmap.team_l2_y_big, 3147);

      loadBitmapCached(R.mipmap.team_r1_a_big, 4211);
      loadBitmapCached(R.mipmap.team_r1_b_big, 4208);
      loadBitmapCached(R.mipmap.team_r1_x_big, 4209);
      loadBitmapCached(R.mipmap.team_r1_y_big, 4214);

      loadBitmapCached(R.mipmap.team_r2_a_big, 5264);
      loadBitmapCached(R.mipmap.team_r2_b_big, 5267);
      loadBitmapCached(R.mipmap.team_r2_x_big, 5266);
      loadBitmapCached(R.mipmap.team_r2_y_big, 5269);
    } else {
      // Otherwise team icons load for every device type except 2, unless isBtpG3 is true.
      if (this.deviceType != 2 || BluetoothDeviceUtils.isBtpG3()) {
        loadBitmapCached(R.mipmap.team_lb_a_big, 2135);
        loadBitmapCached(R.mipmap.team_lb_b_big, 2132);
        loadBitmapCached(R.mipmap.team_lb_x_big, 2133);
        loadBitmapCached(R.mipmap.team_lb_y_big, 2130);
        loadBitmapCached(R.mipmap.team_lt_a_big, 3150);
        loadBitmapCached(R.mipmap.team_lt_b_big, 3149);
        loadBitmapCached(R.mipmap.team_lt_x_big, 3148);
        loadBitmapCached(R.mipmap.team_lt_y_big, 3147);
        loadBitmapCached(R.mipmap.team_rb_a_big, 4211);
        loadBitmapCached(R.mipmap.team_rb_b_big, 4208);
        loadBitmapCached(R.mipmap.team_rb_x_big, 4209);
        loadBitmapCached(R.mipmap.team_rb_y_big, 4214);
        loadBitmapCached(R.mipmap.team_rt_a_big, 5264);
        loadBitmapCached(R.mipmap.team_rt_b_big, 5267);
        loadBitmapCached(R.mipmap.team_rt_x_big, 5266);
        loadBitmapCached(R.mipmap.team_rt_y_big, 5269);
      }
      loadBitmapCached(R.mipmap.key_rb_big, 5018);
      loadBitmapCached(R.mipmap.key_rt_big, 6009);
      loadBitmapCached(R.mipmap.key_rs_big, 1013);
      loadBitmapCached(R.mipmap.key_lb_big, 3006);
      loadBitmapCached(R.mipmap.key_lt_big, 4007);
      loadBitmapCached(R.mipmap.key_ls_big, 1012);
      loadBitmapCached(R.mipmap.key_back_big, 1014);
      loadBitmapCached(R.mipmap.key_rocker_r_big, 1015);
    }

    // Codes 1155 to 1164 get ten numbered virtual key icons.
    loadBitmapCached(R.mipmap.big_v1, 1155);
    loadBitmapCached(R.mipmap.big_v2, 1156);
    loadBitmapCached(R.mipmap.big_v3, 1157);
    loadBitmapCached(R.mipmap.big_v4, 1158);
    loadBitmapCached(R.mipmap.big_v5, 1159);
    loadBitmapCached(R.mipmap.big_v6, 1160);
    loadBitmapCached(R.mipmap.big_v7, 1161);
    loadBitmapCached(R.mipmap.big_v8, 1162);
    loadBitmapCached(R.mipmap.big_v9, 1163);
    loadBitmapCached(R.mipmap.big_v10, 1164);
    // Reads the arrow size used to place separated rocker arrows.
    loadRTopSize();
  }

  // 读取 r_top 图片的尺寸
  private void loadRTopSize() {
    // Fully decoded only to read its size, then recycled.
    Bitmap localBitmap = BitmapFactory.decodeResource(getResources(),
        R.mipmap.r_top);
    this.bitmapWidth = localBitmap.getWidth();
    this.bitmapHeight = localBitmap.getHeight();
    if (!localBitmap.isRecycled()) {
      localBitmap.recycle();
    }
  }

  /**
   * Loads a drawable through the context's resources.
   */
  private Drawable loadDrawable(@DrawableRes int paramInt) {
    return getContext().getResources()
        .getDrawable(paramInt);
  }

  /**
   * True when the view has not been created yet.
   */
  private boolean isNullView(View paramView) {
    return paramView == null;
  }



  @Override
  public void onDrop(View paramView) {
  }

  @Override
  public void onOneClick(View paramView) {
  }

}
