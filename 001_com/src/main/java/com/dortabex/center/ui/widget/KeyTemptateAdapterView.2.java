package com.dortabex.center.ui.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.listener.FpsCallback;
import com.dortabex.center.ui.listener.TemplateActionListener2;
import com.dortabex.center.ui.listener.TemplateSelectListener;
import com.dortabex.center.utils.DeviceResetUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.RenameWindowManager;
import com.dortabex.center.utils.StringHelper;

public class KeyTemptateAdapterView extends KeyAdapterBaseView implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, DirectionDragView.OnDirectionListener, DragView.OnDragActionListener {
    public boolean enabled = true;
    private InterceptRelativeLayout keyContainerLayout;
    private InterceptFrameLayout bottomPanelLayout;
    public boolean hasTemplate;
    public boolean stateFlag;
    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public SparseArray<View> views = new SparseArray<>();
    public SparseArray<DragView> dragViews = new SparseArray<>();
    public int layoutMode = 1;
    private InterceptFrameLayout dragViewContainer;
    private InterceptFrameLayout dragViewContainer2;
    private InterceptFrameLayout dragViewContainer3;
    private InterceptFrameLayout dragViewContainer5;
    private InterceptFrameLayout keyLayout;
    private InterceptFrameLayout keyContainer;
    private InterceptFrameLayout createTeamKeyContainer;
    private InterceptFrameLayout popupContainer;
    private InterceptLinearLayout bottomButtonLayout;
    private RelativeLayout dialogPanel;
    private RelativeLayout keysRootView;
    private RelativeLayout rightPanel;
    private RelativeLayout deviceSpecificLayout;
    private KeyLibraryView keyLibraryView;
    private RelativeLayout tabContainer;
    private RecommendKeyTemplateDescView recommendDescView;
    private CustomFpsView customFpsView;
    private RelativeLayout auxiliaryLayout;
    private View mappingAuxiliaryLayout;
    private View mappingAuxiliaryExLayout;
    private RelativeLayout cloudEntry;
    private View fpsLayout;
    private View stayVisionLayout;
    private RelativeLayout actionPanel;
    private LinearLayout recommendTab;
    private LinearLayout actionLayout;
    private LinearLayout bottomBar;
    private View displaySwitchOpen;
    private View displaySwitchClose;
    private ImageView backgroundImage;
    private ImageView hintImageView;
    private ImageView actionCancelIcon;
    private ImageView backImage;
    private TextView toastContent;
    private TextView describesText;
    private TextView hintText;
    private TextView tipTextView;
    private TextView hintTextView;
    private ProgressBar progressBar;
    private InterceptFrameLayout customFpsContainer;
    public TextView okButton;
    public TextView noButton;
    public KeyMappingData.KeyTemplate keyTemplate;
    private KeyMappingData.JoystickTemplate joystickTemplate;
    private int clickMode = 1;
    private String keyConfig = "";
    public InterceptFrameLayout deleteContainer;
    private String packName = "";
    private String defaultTemplateId = "";
    private String currentTemplateName;
    private RecommendKeyTemplateView recommendTemplateView;
    /**
     * Read as an Android 4x5 color matrix (rows R, G, B, A; the fifth column is an added offset),
     * this keeps every channel and adds 200 to R, G and B. A channel of 40 becomes 240, and
     * anything above 55 is capped at 255, so the image comes out strongly lightened.
     */
    public final float[] selectMatrix = {1f, 0, 0, 0, 200, 0, 1f, 0, 0, 200, 0, 0, 1f, 0, 200,
            0, 0, 0, 1f, 0};
    /**
     * Identity color matrix: every channel is kept and every offset is 0, which undoes
     * selectMatrix.
     */
    public final float[] restoreMatrix = {1f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0,
            0, 1f, 0};
    private RelativeLayout describesLayout;
    // web
    private WebView webView;
    private RelativeLayout mainRelativeLayout;
    private ProgressBar tipProgressBar;
    private View syncLoadingContainer;
    private RelativeLayout compareLayout;
    private String accountName;
    private MyKeyTemplateView myTemplateView;

    public interface ActionCallback {
        void onAction();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initView() {
        accountName = StringUtils.getSafeString(DefaultPrefs.getInstance().getString("key_account_name", ""));
        this.keyConfig = AppState.userIdText;
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.key_temptate_adapter_view, this);
        logStep("inflate");
        LayoutInflater.from(getContext());
        bottomButtonLayout = findView(R.id.bottom_button_layout);
        dialogPanel = findView(R.id.handle_layout);
        findClickView(R.id.btn_close, this);
        actionPanel = findView(R.id.dialog_view);
        actionCancelIcon = findClickView(R.id.action_cancle,this);
        okButton = findView(R.id.action_ok);
        noButton = findView(R.id.action_no);
        webView = findView(R.id.tip_webView);
        mainRelativeLayout = findView(R.id.web_layout);
        tipProgressBar = findView(R.id.tip_progress);
        // This is called only after webView, mainRelativeLayout and tipProgressBar are looked up.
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
        createKeyLibrary();
        createTeamKeyView();
        initKeyMappings();
        ensureMyTemplateView();
        initImageCompare();
        if(deviceType==3){
            deviceSpecificLayout.setVisibility(GONE);
        }
        tabContainer = findViewById(R.id.tab_container);
        findViewById(R.id.creat_key_tem_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key library is shown and put into create mode before everything is cleared.
                // The key container is closed last.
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
        stayVisionLayout = findView(R.id.stay_vision_layout);
        stayVisionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the stay-vision overlay opens, the expanded auxiliary panel collapses back
                // to its short form.
                showStayVision();
                showAuxiliary();
            }
        });
        updateStayVision(true);
        fpsLayout = findView(R.id.quasi_heart_layout);
        fpsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel collapses here as well, so the quasi-heart page opens with the short
                // auxiliary layout.
                showQuasiHeart();
                showAuxiliary();
            }
        });
        refreshAuxVisibility();
        syncLoadingContainer = findView(R.id.sync_custom_key_loading_container);
        initCustomFps();
        logStep("XXXXX");
    }

    /**
     * The view is built once and kept. Its callback undoes showIntelligentFps in the same order
     * used after the quasi-heart settings.
     */
    private void initCustomFps() {
        if (customFpsView == null) {
            CustomFpsView.CallbackHolder callbackHolder = new CustomFpsView.CallbackHolder();
            FpsCallback callback = new FpsCallback() {
                @Override
                public void onFpsAction() {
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
     * Both checks guard against calls made before initCustomFps. The container can become visible
     * even when no view is inside it yet.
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
        LogUtils2.logDebug("key_tem_log", "openKeyContainer");
        // This acts only when the container is INVISIBLE, which is the state closeKeyContainer
        // leaves. A GONE container is not reopened here. Reopening also resets clickMode to 1.
        if (keyContainerLayout.getVisibility() == View.INVISIBLE) {
            clickMode = 1;
            keyContainerLayout.setVisibility(View.VISIBLE);
            // The bottom buttons return only when the view is enabled. Closing always hides them,
            // whatever enabled is.
            if (enabled) {
                bottomButtonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 关闭按键容器
     */
    private void closeKeyContainer() {
        keyContainerLayout.setVisibility(View.INVISIBLE);
        bottomButtonLayout.setVisibility(View.GONE);
    }

    /**
     * The two auxiliary layouts are mutually exclusive: exactly one is VISIBLE after either call.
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
     * Wider variant, used for the my-keys tab. If stay vision or key injection is available, the
     * cloud entry moves further from the right edge (px377). Otherwise it uses the same margin as
     * the auxiliary layout (px115).
     */
    private void adjustFpsMarginLarge() {
        RelativeLayout.LayoutParams fpsParams = (RelativeLayout.LayoutParams) auxiliaryLayout.getLayoutParams();
        fpsParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.px115);
        boolean keyEnabled = InjectKeyManager.getInstance().isSupported();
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
     * Narrow variant, used for the recommend tab. The pairing is px285 when stay vision or key
     * injection is available and px46 otherwise.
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
     * Interception stays on for as long as the stay-vision overlay is in deleteContainer.
     * toggleKeyPanel runs once here and once in onResult, so the two calls pair up.
     */
    private void showStayVision() {
        setInterceptEnabled(true);
        deleteContainer.setVisibility(View.VISIBLE);
        deleteContainer.removeAllViews();
        toggleKeyPanel();
        StayVisionView stayVisionView = new StayVisionView(getContext());
        stayVisionView.setCallBack(new StayVisionView.StayVisionCallback() {
            @Override
            public void onResult(boolean isStayVisionEnable) {
                // The overlay is removed the same way whatever isStayVisionEnable is. The flag is
                // not read here.
                deleteContainer.removeAllViews();
                deleteContainer.setVisibility(View.GONE);
                setInterceptEnabled(false);
                toggleKeyPanel();
            }
        });
        deleteContainer.addView(stayVisionView);
    }

    /**
     * deleteContainer is cleared first so a leftover overlay, such as the stay-vision view, does
     * not stay above the settings page.
     */
    private void showQuasiHeart() {
        deleteContainer.removeAllViews();
        closeKeyContainer();
        setKeyViewsVisible(false);
        hideFpsSwitchViews();
        addQuasiHeartView();
    }

    private void addQuasiHeartView() {
        final QuasiHeartSettingView quasiHeartSettingView = new QuasiHeartSettingView(getContext());
        quasiHeartSettingView.setQuasiHeartSettingListener(new QuasiHeartSettingView.SettingListener() {
            @Override
            public void onSettingChanged() {
                // The order undoes showQuasiHeart: hide the page, restore the switch and key
                // views, then drop the settings view. That view is removed from inside its own
                // callback, so nothing after this line should use it.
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
     * Same teardown as showQuasiHeart, but the custom FPS page is shown instead of adding a new
     * view.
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
        // The view is created once. Later calls do nothing, and selectRecommendTab reattaches the
        // existing view.
        if (recommendTemplateView == null) {
            RecommendKeyTemplateBaseView.TemplateParams params = new RecommendKeyTemplateBaseView.TemplateParams();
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
                    // packName takes the template id and defaultTemplateId takes the template
                    // name. hasTemplate is cleared before the new key layout is applied.
                    hasTemplate = false;
                    joystickTemplate = template;
                    packName = template.getTemplateId();
                    defaultTemplateId = template.getTemplateName();
                    applyKeyTemplate(template.getKeyTemplate(), true, false, keyMappingData.getIsShowKeyBtn(), false);
                    resetTemplateState();
                    selectRecommendTab();
                    currentTemplateName = template.getTemplateName();
                    // The joystick template is applied last, after the key template and the tab
                    // state.
                    applyJoystickTemplate(template);
                }
            };
            params.setCallback(listener);
            params.setKey(keyPrefix);
            recommendTemplateView = new RecommendKeyTemplateView(getContext(), params);
            // A view can have only one parent, so the container is emptied before the add.
            // Otherwise re-adding a child that is already attached would throw.
            tabContainer.removeAllViews();
            tabContainer.addView(recommendTemplateView);
        }
    }

    /**
     * 选中推荐按键标签
     */
    public void selectRecommendTab() {
        recommendTab.setSelected(true);
        actionLayout.setSelected(false);
        bottomBar.setSelected(false);
        // The last chosen tab is saved under keyPrefix + "table": 0 is recommend, 1 is keys
        // factory and 2 is my keys.
        DefaultPrefs.getInstance().putInt(keyPrefix + "table", 0);
        adjustFpsMargin();
        if (null != recommendTemplateView) {
            // Same single-child rule as in initRecommendTemplate. The already created view is
            // swapped back in rather than rebuilt.
            tabContainer.removeAllViews();
            tabContainer.addView(recommendTemplateView);
        }
    }

    /**
     * 选中工厂按键标签
     */
    public void selectKeysFactoryTab() {
        recommendTab.setSelected(false);
        actionLayout.setSelected(false);
        bottomBar.setSelected(true);
        DefaultPrefs.getInstance().putInt(keyPrefix + "table", 1);
    }

    /**
     * 选中我的按键标签
     */
    public void selectMyKeysTab() {
        recommendTab.setSelected(false);
        actionLayout.setSelected(true);
        bottomBar.setSelected(false);
        DefaultPrefs.getInstance().putInt(keyPrefix + "table", 2);
        adjustFpsMarginLarge();
        if (null != myTemplateView) {
            // The container keeps exactly one tab page, so clearing it first stops pages from
            // stacking.
            tabContainer.removeAllViews();
            tabContainer.addView(myTemplateView);
        }
        // The recommend view refreshes its parameters even while the my-keys page is the one
        // shown.
        if(recommendTemplateView!=null){
            recommendTemplateView.bindParams();
        }
    }

    /**
     * The description view is created once and added to describesLayout only on that first call.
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
                    // When logged in, an empty name only shows a toast. A name already in my
                    // templates opens the rename dialog. Any other name is applied directly and
                    // the my-keys tab is selected.
                    if (isLoggedIn()) {
                        if (TextUtils.isEmpty(templateName)) {
                            showToast(StringHelper.getStringRes(R.string.empty_title));
                        } else {
                            if (null != myTemplateView && myTemplateView.containsTemplateName(templateName)) {
                                RenameWindowManager.getInstance(getContext()).show(templateName, true, new RenameWindowManager.OnRenameListener() {
                                    @Override
                                    public void onConfirm(String text) {
                                        LogUtils2.logDebug("XXXXXXXXXXXXXXX1111", text + "   1");
                                        // An empty new name shows the toast and leaves the rename
                                        // dialog open. A non-empty one closes the dialog, then
                                        // applies the template under the new name with the
                                        // original name passed alongside.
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
                        // When logged out, the description always closes. A template is loaded
                        // from the recommend mapping only when a name was given, and scale is
                        // copied onto the mapping first.
                        hideDescLayout();
                        KeyMappingData keyMappingData = getRecommendMapping();
                        keyMappingData.setScale(scale);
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
}
