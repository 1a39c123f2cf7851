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

/**
 * 键盘映射配置视图：按键拖拽编辑、模板管理及相关设置面板
 */
public class KeyboardTemptateAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, KeyBoardDragView.DropListener {

    public interface ActionCallback {
        void onAction();
    }

    /** 延迟对按键图标或拖拽视图应用颜色矩阵 */
    private class DragViewRunnable implements Runnable {
        private ImageView imageView;
        private int keyCode;

        public DragViewRunnable(ImageView imageView, int keyCode) {
            this.imageView = imageView;
            this.keyCode = keyCode;
        }

        @Override
        public void run() {
            // If the key icon is not visible, the matrix goes to the drag view registered under
            // keyCode, so one must exist in dragViews by the time this runs.
            KeyboardTemptateAdapterView.this.applyColorMatrix(imageView.getVisibility() == View.VISIBLE ? imageView
                    : KeyboardTemptateAdapterView.this.dragViews.get(keyCode).getDragView(), KeyboardTemptateAdapterView.this.identityMatrix);
        }
    }

    /** 供网页调用的 JS 接口 */
    public class JsBridge {
        @JavascriptInterface
        public void closeWebView() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    KeyboardTemptateAdapterView.this.setWebViewVisible(false, null);
                }
            });
        }
    }

    /**
     * These are static, so every instance shares them. The constructor sets canShowPopup back to
     * true each time a view is built.
     */
    public static boolean canShowPopup = true;
    private static ActionCallback backClickListener;
    public static List<Integer> pendingKeyIds = new ArrayList<Integer>();
    public static Map<Integer, String> keyCodeToName = new HashMap<Integer, String>();
    public static Map<String, Integer> keyIdByName = new HashMap<String, Integer>();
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
    private boolean isEditing;
    private int currentIndex;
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
    private int screenWidth;
    private int screenHeight;
    private float xScale;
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
    private int dragOffsetX;
    private int dragOffsetY;
    private DragViewRunnable dragViewRunnable;
    public boolean editMode;
    public boolean dragMode;
    public TextView okButton;
    public TextView cancelButton;
    public KeyMappingData.KeyTemplate currentKeyTemplate;
    private InterceptFrameLayout dragLayerFront;
    private InterceptFrameLayout dragLayerBack;
    private InterceptFrameLayout dragViewContainer4;
    private InterceptFrameLayout dragViewContainer6;
    private InterceptFrameLayout keyCopyPopContainer;
    private RelativeLayout contentLayout;
    private ProgressBar loadingProgress;
    private InterceptRelativeLayout dragLayout;
    public boolean firstLayout = true;
    private List<Integer> selectedKeyCodes = new ArrayList<>();
    private Map<Integer, KeyMappingData.Position> keyPositions = new HashMap<>();
    /** 鼠标及特殊按键的编码，与 specialKeyNames 一一对应 */
    private int[] specialKeyCodes = {9005, 9006, 9007, 9010, 9008, 9009, 9018, 9019};
    /**
     * This holds the same codes as specialKeyCodes and keeps the same index order, so index i
     * lines up with specialKeyNames[i].
     */
    private int[] defaultSpecialKeyCodes = {9005, 9006, 9007, 9010, 9008, 9009, 9018, 9019};
    private String[] specialKeyNames = {"Key_Mouse_Move", "Key_Mouse_Left", "Key_Mouse_Right", "Key_Keyboard_Dir", "Key_Mouse_Rocker",
            "Key_Keyboard_Temp", "Key_Mouse_Side1", "Key_Mouse_Side2"};
    private Map<String, Object> dataCache = new HashMap<>();
    public SparseArray<ImageView> keyImageViews = new SparseArray<>();
    public SparseArray<TextView> keyTextViews = new SparseArray<>();
    public SparseArray<KeyBoardDragView> dragViews = new SparseArray<>();
    private Map<Integer, Bitmap> dragBitmapCache = new HashMap<>();
    public int tabIndex = 1;
    private int alphaValue = 100;
    private int scaleValue = 100;
    private int lastScaleValue;
    /**
     * Field initializers run in textual order, so scaleValue is already 100 here, and
     * lastScaleValue and savedScaleValue both start at 100.
     */
    private int savedScaleValue = lastScaleValue = scaleValue;
    private Gson gson = new Gson();
    private List<View> cachedViews = new ArrayList<>();
    private List<GameAreaBean> gameAreas = new ArrayList<>();
    private List<Integer> keyCodeList = new ArrayList<>();
    private boolean isLoading = true;
    private String currentPackageName = "";
    private String currentTemplateId = "";
    private boolean isFirstLoad = true;
    /** 1：主布局，2：按键库面板 */
    private int viewState = 1;
    private TemplateDbManager dataManager = new TemplateDbManager();
    /**
     * Read as a 4x5 color matrix, this keeps each RGB channel and adds 200 to it. A channel of 30
     * becomes 230, and anything above 55 clips at 255, which washes the icon out towards white.
     */
    public final float[] matrixValues = {1.0f, 0.0f, 0.0f, 0.0f, 200.0f, 0.0f, 1.0f, 0.0f, 0.0f, 200.0f, 0.0f, 0.0f, 1.0f, 0.0f,
            200.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    /**
     * Read as a 4x5 color matrix, this leaves colors unchanged. It is applied to undo
     * matrixValues.
     */
    public final float[] identityMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private boolean keysVisible = true;
    private String packageName;
    private Context appContext;
    private WindowManager windowManager;
    private KeyboardInjectManager injectManager;

    @TargetApi(Build.VERSION_CODES.M)
    public KeyboardTemptateAdapterView(Context context, AttributeSet attrs, int defStyleAttr, String packageName) {
        super(context, attrs, defStyleAttr);
        // Each new instance resets the shared popup flag and empties the per-view data cache.
        canShowPopup = true;
        dataCache.clear();
        this.packageName = packageName;
        this.appContext = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.injectManager = KeyboardInjectManager.getInstance();
        initKeyNameMaps();
        initScreenSize();
        initViews();
        loadKeyBitmaps();
        initTemplateState();
        initRecommendViews();

        showFirstEnterGuide();
        // isLoading stays true for the whole constructor, including the template load started from
        // showFirstEnterGuide. It only turns false once construction ends.
        isLoading = false;
    }

    public KeyboardTemptateAdapterView(Context context, String packageName) {
        this(context, null, packageName);
    }

    public KeyboardTemptateAdapterView(Context context, AttributeSet attrs, String packageName) {
        this(context, attrs, 0, packageName);
    }

    /**显示第一次进入的引导*/
    private void showFirstEnterGuide() {
        // The default of true means the guide shows when the flag has never been stored.
        boolean isFirstEnter = DefaultPrefs.getInstance().getBoolean("key_is_first_enter_key_adapter_viewg", true);
        if (isFirstEnter) {
            FloatWindowManager.getInstance().dismissSmallKeyBoardAndView();
            interceptLayout.setVisibility(View.VISIBLE);
            setOverlayEnabled(false);
            interceptLayout.removeAllViews();
            List<Integer> imags = new ArrayList<>();
            imags.add(R.mipmap.p_one_one1);
            imags.add(R.mipmap.p_one_two1);
            imags.add(R.mipmap.p_one_three1);
            // The flag is cleared before the guide finishes. If the user leaves mid-guide, the
            // guide is still not shown again.
            DefaultPrefs.getInstance().putBoolean("key_is_first_enter_key_adapter_viewg", false);
            GuideInjectView guideInjectView = new GuideInjectView(getContext(), imags);
            guideInjectView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
                @Override
                public void onItemClick() {
                    // Finishing the guide empties and hides the intercept layer, then restores the
                    // bottom buttons, the main layout and both drag layers that hideMainLayout and
                    // the guide branch hid.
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
            hideMainLayout();
            // INVISIBLE rather than GONE keeps the drag layers laid out while the guide covers
            // them. The guide's item click makes them visible again.
            dragLayerFront.setVisibility(View.INVISIBLE);
            dragLayerBack.setVisibility(View.INVISIBLE);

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
        if (AppState.brightnessValue != 0 && AppState.volumeValue != 0) {
            // 使用已缓存的屏幕尺寸
            screenWidth = AppState.brightnessValue;
            screenHeight = AppState.volumeValue;
        } else {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // getRealMetrics includes the system bar areas, so on API 17 and above the size is
                // the full physical screen rather than the app window.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    display.getRealMetrics(displayMetrics);
                } else {
                    display.getMetrics(displayMetrics);
                }
                // The long side always becomes the width, so a view built while the device is in
                // portrait still gets landscape dimensions. For example, 1080x2340 metrics give
                // 2340x1080.
                if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
                    screenWidth = displayMetrics.heightPixels;
                    screenHeight = displayMetrics.widthPixels;
                } else {
                    screenWidth = displayMetrics.widthPixels;
                    screenHeight = displayMetrics.heightPixels;
                }
            }
        }
        // Positions are authored for a 1920x1080 landscape layout. For example, a 2340x1080 screen
        // gives xScale 2340/1920 = 1.21875 and yScale 1.0.
        xScale = screenWidth / 1920f;
        yScale = screenHeight / 1080f;
        // A zero width, when there is no cached size and no WindowManager, would scale every
        // position to zero, so both factors fall back to 1. Only xScale is tested.
        if (xScale == 0) {
            yScale = 1;
            xScale = 1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This ignores the parent's measure specs and always takes the full landscape screen size.
        // The super call still runs so the children get measured.
        setMeasuredDimension(screenWidth, screenHeight);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initViews() {
        accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        LayoutInflater.from(getContext()).inflate(R.layout.keyboard_temptate_adapter_view, this);
        LayoutInflater.from(getContext());
        webView = (WebView) findViewById(R.id.tip_webView);
        bottomButtonsContainer = findTypedView(R.id.bottom_button_layout);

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
            // A signed-in account sets the logged-in image, but the tip stays hidden. Only a
            // signed-out state leaves it showing.
            loginTipImage.setBackgroundResource(R.mipmap.login);
            loginTipImage.setVisibility(View.GONE);
        }
        // In debug mode the login entry is hidden whatever the account state.
        if (AppState.isDebugMode) {
            loginLayout.setVisibility(View.GONE);
        }
        keyTipsImage.setOnClickListener(this);
        describeLayout = (RelativeLayout) findViewById(R.id.describes_layout_key);
        dragLayerBack = findTypedView(R.id.drag_view_container2);

        dragLayerFront = findTypedView(R.id.drag_view_container);
        dragViewContainer4 = findTypedView(R.id.drag_view_container4);
        dragViewContainer6 = findTypedView(R.id.drag_view_container6);
        keyCopyPopContainer = findTypedView(R.id.key_copy_pop_container);
        keyboardOverlay = findTypedView(R.id.view_container);
        //进度条
        loadingProgress = findTypedView(R.id.progress);

        keyboardPanel = (RelativeLayout) findViewWithClick(R.id.rl_sb_container, this);
        stayVisionButton = (RelativeLayout) findViewWithClick(R.id.rl_stay_vision, this);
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

        findViewWithClick(R.id.save2, this);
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
        findViewById(R.id.creat_key_tem_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is show the panel, mark it as creating a new template, reset the key
                // state, then hide the main layout.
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
        libraryContainer = findTypedView(R.id.mapping_auxiliary_ex_layout);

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
        stayVisionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stay-vision panel is shown first, then the library panel.
                showStayVision();
                showLibrary();
            }
        });
        updateSwitchVisibility(true);
        syncLoadingView = findTypedView(R.id.sync_custom_key_loading_container);

        customFpsContainer = findTypedView(R.id.custom_fps_container);
        initCustomFpsView();
    }

    private void initLibraryView() {
        // The null check means repeated calls never add a second library view to the overlay.
        if (libraryView == null) {
            libraryView = new KeyboardLibraryView(getContext(), new KeyboardLibraryView.Listener() {
                @Override
                public void onSave(boolean isDefaultTemplate) {
                    // Saving from the default template offers "默认模板" as the name. Otherwise the
                    // name of the template selected in My Templates is offered.
                    String defaultName = isDefaultTemplate ? "默认模板" : myTemplateView.getSelectTemplateName();
                    RenameWindowManager.getInstance(getContext()).show(defaultName, new RenameWindowManager.OnRenameListener() {
                        @Override
                        public void onConfirm(String name) {
                            // An empty name shows a tip and returns before the dismiss, so the
                            // rename window stays open for another try.
                            if (TextUtils.isEmpty(name)) {
                                showTipMessage(StringHelper.getStringRes(R.string.empty_title));
                                return;
                            }
                            applyTemplate(name);
                            RenameWindowManager.getInstance(getContext()).dismiss();
                            // Only a save that started from the default template resets the edit
                            // state afterwards.
                            if (isDefaultTemplate) {
                                resetEditState();
                            }
                        }
                    });
                }

                @Override
                public void onClear() {
                    confirmClearAllKeys();
                }

                @Override
                public void onCancel(boolean restoreOriginal) {
                    // When the original is restored, currentKeyTemplate is re-applied and the My
                    // Keys tab is selected before the panel closes.
                    if (restoreOriginal) {
                        useKeyTemplate(currentKeyTemplate, false, true, 0);
                        selectMyKeysTab();
                    }
                    hideLibraryPanel(false);
                    showMainLayout();
                }

                @Override
                public void onSaveTemplate(String name) {
                    applyKeyTemplate(name, true);
                    resetEditState();
                }

                @Override
                public void onKeyBound(int keyCode, ImageView imageView, TextView textView) {
                    // A later binding for the same keyCode replaces the earlier image and text in
                    // both sparse arrays.
                    LogUtils2.logInfo("savePresupposeViews-log", "keycode ： " + keyCode);
                    keyImageViews.put(keyCode, imageView);
                    keyTextViews.put(keyCode, textView);
                }

                @Override
                public boolean onTouchEvent(View firstKey, MotionEvent event) {
                    // Touches on library keys go through this view's own onTouch, so they share
                    // one drag handling path.
                    return onTouch(firstKey, event);
                }

                @Override
                public void onInjectDescClick() {
                    setWebViewVisible(true, "http://guide.example/app/app.html#/guide");
                }
            });
            keyboardOverlay.addView(libraryView);
        }
    }

    private void showLibraryPanel() {
        InterceptFrameLayout keyboardOverlay = this.keyboardOverlay;
        if (keyboardOverlay != null) {
            // viewState changes only when the overlay exists, so a missing overlay leaves the
            // state unchanged.
            viewState = 2;
            keyboardOverlay.setVisibility(View.VISIBLE);
        }
    }

    private void hideLibraryPanel(boolean forceReset) {
        if (keyboardOverlay != null) {
            KeyboardLibraryView libraryView = this.libraryView;
            // A forced hide leaves the library's create-template flag as it is. A normal hide
            // clears it.
            if (libraryView != null && !forceReset) {
                libraryView.setCreatKeyTem(false);
            }
            keyboardOverlay.setVisibility(View.GONE);
        }
    }

    private void openCustomFpsSetting() {
        // The intercept layer is emptied first so that a guide or other panel left in it cannot
        // cover the FPS settings. The main layout and the settings are hidden before the panel is
        // shown.
        interceptLayout.removeAllViews();
        hideMainLayout();
        setSettingVisible(false);
        showCustomFpsPanel();
    }

    private void showMainLayout() {
        // Only the INVISIBLE state set by hideMainLayout counts as hidden. A GONE main layout is
        // left as it is, and viewState keeps its value.
        if (dragLayout.getVisibility() == View.INVISIBLE) {
            viewState = 1;
            dragLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideMainLayout() {
        // The main layout is made INVISIBLE, not GONE, because showMainLayout tests for exactly
        // INVISIBLE when restoring it.
        dragLayout.setVisibility(View.INVISIBLE);
        bottomButtonsContainer.setVisibility(View.GONE);
    }

    private void initCustomFpsView() {
        if (customFpsView == null) {
            KeyboardCustomFpsView.CallbackHolder holder = new KeyboardCustomFpsView.CallbackHolder();
            holder.setCallback(new FpsCallback() {
                @Override
                public void onFinish() {
                    // The new FPS values are applied before the panel closes.
                    onCustomFpsChanged();
                    hideCustomFpsPanel();
                }
            });
            customFpsView = new KeyboardCustomFpsView(getContext(), holder);
            customFpsContainer.addView(customFpsView);
        }
    }

    private void showCustomFpsPanel() {
        InterceptFrameLayout customFpsContainer = this.customFpsContainer;
        // Both the container and the inner view may be absent. Each is checked separately, so a
        // missing view still leaves the container visible.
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

}
