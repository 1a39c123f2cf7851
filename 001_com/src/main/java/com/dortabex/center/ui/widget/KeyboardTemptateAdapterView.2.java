package com.dortabex.center.ui.widget;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.CloudKeyDelBean;
import com.dortabex.center.bean.CloudKeyNewMd5Bean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.CommonConfig;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.callback.RecommendProvider;
import com.dortabex.center.ui.callback.RecommendSource;
import com.dortabex.center.ui.callback.TemplateActionListener;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.InputModeUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.RenameWindowManager;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyboard key-mapping panel that lists recommended and saved templates, applies a chosen template
 * to the device, and syncs saved templates with the server.
 */
public class KeyboardTemptateAdapterView extends FrameLayout implements
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, KeyBoardDragView.DropListener {
    public boolean keysEnabled;
    private ImageCompareView imageCompareView;
    private String currentTemplateName;
    private KeyMappingData.JoystickTemplate joystickTemplate;
    private float yScale;
    private WebView webView;
    private ProgressBar loadingBar;
    private TextView compareClickView;
    /**
     * Static, so its value is shared by every instance of this view.
     */
    public static boolean canShowPopup = true;
    private KeyboardRecommendKeyTemplateView recommendTemplateView;
    private KeyboardRecommendKeyTemplateDescView recommendDescView;
    private RelativeLayout recommendContainer;
    private MyKeyboardKeyTemplateView myTemplateView;
    private View libraryContainer;
    private View mappingAuxiliaryView;
    private KeyboardLibraryView libraryView;
    private RelativeLayout recommendDescContainer;
    private InterceptRelativeLayout dragLayout;
    private InterceptFrameLayout dragLayerFront;
    private InterceptFrameLayout dragLayerBack;
    private InterceptFrameLayout interceptLayout;
    private LinearLayout keyboardLayout;
    private RelativeLayout keyboardPanel;
    private RelativeLayout contentLayout;
    private RelativeLayout stayVisionButton;
    private InterceptFrameLayout quasiHeartContainer;
    private HandleDelectView handleDeleteView;
    private KeyMappingData.JoystickTemplate currentJoystickTemplate;
    public KeyMappingData.KeyTemplate currentKeyTemplate;
    private List<Integer> selectedKeyCodes = new ArrayList<>();
    private Map<Integer, KeyMappingData.Position> keyPositions = new HashMap<>();
    private int[] dragKeyCodes = new int[]{9005,9006,9007,9010,9008,9009,9018,9019};
    private int[] mouseKeyCodes = new int[]{9005,9006,9007,9010,9008,9009,9018,9019};
    private int dragOffsetX;
    private String[] keyNames = new String[]{"Key_Mouse_Move","Key_Mouse_Left","Key_Mouse_Right","Key_Keyboard_Dir","Key_Mouse_Rocker","Key_Keyboard_Temp","Key_Mouse_Side1","Key_Mouse_Side2"};
    private Map<String, Object> dataCache = new HashMap<>();
    public SparseArray<TextView> keyTextViews = new SparseArray<>();
    private int baseSize = 100;
    private String lastTemplateId = "";
    private String lastTemplateName = "";
    private TemplateDbManager dataManager = new TemplateDbManager();
    public final float[] matrixValues = new float[]{1, 0, 0, 0, 200, 0, 1, 0, 0, 200, 0, 0, 1, 0, 200, 0, 0, 0, 1, 0};
    public boolean editMode;
    private String packageName;

    public TextView cancelButton;
    private Context appContext;
    private KeyboardInjectManager injectManager;

    public interface ActionCallback {
        void onAction();
    }

    /**
     * Clears the color filter on the key's image when it is visible; otherwise clears it on the
     * drag view stored for the same key code.
     */
    private class DragViewRunnable implements Runnable {
        private ImageView imageView;
        private int keyCode;

        public DragViewRunnable(ImageView view, int keyCode) {
            this.imageView = view;
            this.keyCode = keyCode;
        }

        @Override
        public void run() {
            int visibility = imageView.getVisibility();
            View target = visibility == View.VISIBLE ? imageView : dragViews.get(keyCode).getDragView();
            applyColorMatrix(target, identityMatrix);
        }
    }

    /**
     * Exposed to page scripts as "JsOperation" by initWebView.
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

    /**
     * A user counts as logged in only when the stored account name decodes to a non-empty string.
     */
    private boolean hasLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.decode(CommonConfig.getInstance().getString("key_account_name", "")));
    }

    private void showQuasiHeartSetting() {
        QuasiHeartSettingView settingView = new QuasiHeartSettingView(getContext());
        settingView.setQuasiHeartSettingListener(new QuasiHeartSettingView.SettingListener() {
            @Override
            public void onClose() {
                quasiHeartContainer.setVisibility(View.GONE);
                refreshAfterSetting();
                quasiHeartContainer.removeAllViews();
            }
        });
        quasiHeartContainer.addView(settingView);
        quasiHeartContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Below Lollipop nothing is created here, and compareClickView and imageCompareView stay null.
     */
    private void initCompareView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            compareClickView = (TextView) findView(com.dortabex.center.R.id.tv_compare_click);
            compareClickView.setOnClickListener(this);

            imageCompareView = new ImageCompareView(getContext(), new ImageCompareView.CompareListener() {
                @Override
                public void onCancel() {
                    interceptLayout.removeView(imageCompareView);
                    interceptLayout.setVisibility(View.GONE);
                    toggleKeyboardVisibility();
                }

                @Override
                public void onShow() {
                    KeyboardTemptateAdapterView.this.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRestore() {
                    // Returns without change when the package has no mapping or the mapping has no
                    // templates.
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
                        if (joystickTemplate.getTemplateName().equals(currentTemplateName)) {
                            template = joystickTemplate.getKeyTemplate();
                            break;
                        }
                    }

                    // Falls back to the first template when none matches the current name.
                    if (template == null) {
                        template = joystickTemplates.get(0).getKeyTemplate();
                    }

                    useKeyTemplate(template, false, true, 0);
                }
            });
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new WebViewBridge(), "JsOperation");

        webView.setWebChromeClient(new WebChromeClient());
        try {
            // setMixedContentMode exists only from Lollipop; any failure is swallowed so the rest
            // of the WebView setup still runs.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(0);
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
     * The description view is created first because selecting a recommended template updates it,
     * and updateDescView does nothing while it is null.
     */
    private void initRecommendViews() {
        initRecommendDescView();
        initRecommendTemplateView();
    }

    private void initRecommendTemplateView() {
        if (recommendTemplateView == null) {
            KeyboardRecommendKeyTemplateBaseView.RecommendConfig config = new KeyboardRecommendKeyTemplateBaseView.RecommendConfig();
            config.setSourceListener(new RecommendSource() {

                @Override
                public void onRefresh() {
                    selectRecommendTab();
                }

                @Override
                public void onTemplateSelected(KeyMappingData mappingData, KeyMappingData.JoystickTemplate joystickTemplate) {
                    // The id is kept for showCompareView, which passes it to the compare view.
                    lastTemplateId = joystickTemplate.getTemplateId();
                    lastTemplateName = joystickTemplate.getTemplateName();
                    keysEnabled = false;
                    currentJoystickTemplate = joystickTemplate;
                    dragOffsetX = 1;
                    useKeyTemplate(joystickTemplate.getKeyTemplate(), true, false, mappingData.getIsShowKeyBtn(), 1);
                    selectRecommendTab();
                    currentTemplateName = joystickTemplate.getTemplateName();
                    showTipLabel();
                    updateDescView(joystickTemplate);
                }
            });
            config.setKey(packageName);
            recommendTemplateView = new KeyboardRecommendKeyTemplateView(getContext(), config);
            // Clearing the container first keeps it to one child.
            recommendContainer.removeAllViews();
            recommendContainer.addView(recommendTemplateView);
        }
    }

    private void initRecommendDescView() {
        if (recommendDescView == null) {
            LogUtils2.logDebug("KeyAdapterViewXXXX10", "1");
            KeyboardRecommendKeyTemplateBaseView.RecommendConfig config = new KeyboardRecommendKeyTemplateBaseView.RecommendConfig();
            config.setDescListener(new RecommendProvider() {

                @Override
                public void onCompare() {
                    hideRecommendDesc();
                    showCompareView();
                }

                @Override
                public void onUseTemplate(String templateName) {
                    // Logged in, an empty name only shows a tip, and a name already among my
                    // templates opens the rename dialog first.
                    if (hasLoggedIn()) {
                        if (TextUtils.isEmpty(templateName)) {
                            showTipMessage(StringHelper.getStringRes(com.dortabex.center.R.string.empty_title));
                        } else if (myTemplateView != null && myTemplateView.hasTemplateName(templateName)) {
                            // A template with this name already exists: ask for a new name first
                            RenameWindowManager.getInstance(getContext()).show(templateName, true, new RenameWindowManager.OnRenameListener() {
                                @Override
                                public void onConfirm(String s) {
                                    LogUtils2.logDebug("XXXXXXXXXXXXXXX1111", s + "   1");
                                    // An empty name keeps the dialog open and only shows a tip.
                                    if (TextUtils.isEmpty(s)) {
                                        showTipMessage(StringHelper.getStringRes(com.dortabex.center.R.string.empty_title));
                                    } else {
                                        LogUtils2.logDebug("XXXXXXXXXXXXXXX1111", s + "  2");
                                        RenameWindowManager.getInstance(getContext()).dismiss();
                                        hideRecommendDesc();
                                        // Looks the template up by its recommended name and saves
                                        // it under the name just entered.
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
                        // Not logged in: the template is applied to the device only, with nothing
                        // uploaded.
                        hideRecommendDesc();
                        KeyMappingData mappingData = getRecommendMapping();
                        mappingData.setScale(yScale);
                        if (!TextUtils.isEmpty(templateName)) {
                            KeyMappingData.JoystickTemplate template = findJoystickTemplate(mappingData, templateName);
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

    private void updateDescView(KeyMappingData.JoystickTemplate joystickTemplate) {
        LogUtils2.logDebug("KeyAdapterViewXXXX10", "2");
        // Does nothing until both views exist.
        if (recommendDescContainer == null || recommendDescView == null) {
            return;
        }

        LogUtils2.logDebug("KeyAdapterViewXXXX10", "3");
        // Both branches set the same text; only a hidden container is also made visible.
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

    private void showCompareView() {
        toggleKeyboardVisibility();
        // Removing first avoids adding a view that already has a parent when the compare view is
        // opened again.
        interceptLayout.removeView(imageCompareView);
        interceptLayout.addView(imageCompareView);
        imageCompareView.setTemplateId(lastTemplateId);
        interceptLayout.setVisibility(View.VISIBLE);
    }

    public void selectTemplateByName(String name) {
        applyTemplateByName(name, null);
    }

    /**
     * name is the name to save under; editedName, when given, is the existing template name to
     * look up, and the copy found is renamed to name.
     */
    public void applyTemplateByName(String name, String editedName) {
        // An empty name returns before keysEnabled is changed.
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

        // findJoystickTemplate never returns null; an unmatched name gives a blank template, and
        // applyJoystickTemplate then returns early because its key template is null.
        if (joystickTemplate != null) {
            applyJoystickTemplate(joystickTemplate, joystickTemplate.getKeyTemplate(), false);
        }
    }

    private KeyMappingData getRecommendMapping() {
        return KeyboardInjectManager.mappingByPackage.get(packageName);
    }

    /**
     * Sends the template to the device, stores it locally, then uploads it; edit selects an update
     * of the existing server copy instead of adding a new one.
     */
    private void applyJoystickTemplate(final KeyMappingData.JoystickTemplate joystickTemplate, KeyMappingData.KeyTemplate keyTemplate, final boolean edit) {
        if (keyTemplate == null) {
            LogUtils2.logDebug("XXXXXXXXXXXXXXX", "找不到模板");
            return;
        }

        // The full key template is stored on the joystick template before any keys are stripped,
        // so the uploaded and saved copies keep every key while only the device gets the stripped
        // one.
        joystickTemplate.setKeyTemplate(keyTemplate);
        if (BluetoothDeviceUtils.isDirectionMode()) {
            keyTemplate = StringHelper.stripUnsupportedKeys(keyTemplate);
        }

        // The device and the local store are updated before the request, so the template is in use
        // even if the upload fails.
        injectManager.sendTemplate(keyTemplate);
        dataManager.saveLastTemplate(packageName, keyTemplate, 3000);

        ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>> callback = new ResponseCallback<BaseDataResult<CloudKeyNewMd5Bean>>() {
            @Override
            public void onSuccess(BaseDataResult<CloudKeyNewMd5Bean> result, boolean cache) {
                CloudKeyNewMd5Bean md5Bean = result.getData();
                // Server id, md5 and times replace the local values; model and handle names are
                // replaced only when the server sends non-empty ones.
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

                    KeySelectedTemplate.getInstance().saveTemplateName(
                            InputModeUtils.withModeSuffix(packageName), md5Bean.getNewMd5());
                }

                // Saved locally even when the response has no data.
                dataManager.saveTemplate(packageName, joystickTemplate);

                if (myTemplateView != null) {
                    // An edit keeps its existing entry in the list; only a new template adds its
                    // name.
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
        // The upload body carries exactly this one template.
        List<KeyMappingData.JoystickTemplate> templateList = new ArrayList<>();
        templateList.add(joystickTemplate);
        mappingData.setJoystickTemplateList(templateList);

        if (edit) {
            // An update is addressed by the template's current id and md5.
            ApiClient.getInstance().editUserKey(joystickTemplate.getTemplateId(),
                    joystickTemplate.getTemplateMd5(), new Gson().toJson(mappingData), callback);
        } else {
            ApiClient.getInstance().addUserKey("2", DeviceInfo2.getModel(),
                    AppState.userIdText, new Gson().toJson(mappingData), callback);
        }
    }

    /**
     * Builds a fresh mapping for the current package with an empty template list.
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

        // The game name is empty when the package lookup fails, for example when the package is
        // not installed.
        mappingData.setGameName((String) (appInfo != null ? getContext().getPackageManager().getApplicationLabel(appInfo) : ""));
        mappingData.setJoystickTemplateList(new ArrayList<>());
        return mappingData;
    }

    /**
     * Returns a new object holding only the name, description and key template of the first
     * template whose name matches, so renaming it leaves the cached entry unchanged. name must not
     * be null.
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
     * These two views are always shown one at a time.
     */
    private void showMyTemplate() {
        libraryContainer.setVisibility(View.VISIBLE);
        mappingAuxiliaryView.setVisibility(View.GONE);
    }

    private void showLibrary() {
        libraryContainer.setVisibility(View.GONE);
        mappingAuxiliaryView.setVisibility(View.VISIBLE);
    }

    /**
     * Each step here is reversed in onResult, including a second toggleKeyboardVisibility call
     * that pairs with this one.
     */
    private void showStayVision() {
        setOverlayEnabled(true);
        interceptLayout.setVisibility(View.VISIBLE);
        interceptLayout.removeAllViews();
        toggleKeyboardVisibility();

        StayVisionView stayVisionView = new StayVisionView(getContext());
        stayVisionView.setCallBack(new StayVisionView.StayVisionCallback() {
            @Override
            public void onResult(boolean callback) {
                interceptLayout.removeAllViews();
                interceptLayout.setVisibility(View.GONE);
                setOverlayEnabled(false);
                toggleKeyboardVisibility();
            }
        });
        interceptLayout.addView(stayVisionView);
    }

    private void initMyTemplateView() {
        createMyTemplateView();
    }

    private void createMyTemplateView() {
        if (myTemplateView == null) {
            MyKeyboardKeyTemplateView.ViewParams viewParams = new MyKeyboardKeyTemplateView.ViewParams();
            viewParams.setLabel(packageName);
            viewParams.setListener(new TemplateActionListener() {

                @Override
                public void onTemplateSelected(KeyMappingData.JoystickTemplate joystickTemplate) {
                    keysEnabled = true;
                    // The key template is rescaled before it is applied.
                    KeyboardInjectManager.getInstance().rescaleTemplate(joystickTemplate.getKeyTemplate());
                    useKeyTemplate(joystickTemplate.getKeyTemplate(), false, true, 0);
                    selectMyKeysTab();
                }

                @Override
                public void onDelete(CloudKeyBean bean) {
                    confirmDeleteTemplate(bean);
                }

                @Override
                public void onCopyToLibrary(CloudKeyBean bean) {
                    // A null bean copies with an empty name.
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
                public void onEdit(KeyMappingData.JoystickTemplate joystickTemplate) {
                    dragOffsetX = 2;
                    KeyboardTemptateAdapterView.this.joystickTemplate = joystickTemplate;
                    // A null template edits with an empty name.
                    applyKeyTemplate(joystickTemplate != null ? joystickTemplate.getTemplateName() : "", true);
                    resetEditState();
                }

                @Override
                public void onRename(CloudKeyBean bean) {
                    RenameWindowManager.getInstance(getContext()).show(
                            bean.getTemplateName(), true,
                            new RenameWindowManager.OnRenameListener() {
                                @Override
                                public void onConfirm(String name) {
                                    // An empty name keeps the dialog open and only shows a tip.
                                    if (TextUtils.isEmpty(name)) {
                                        showTipMessage(StringHelper.getStringRes(com.dortabex.center.R.string.empty_title));
                                    } else {
                                        // An unchanged name just closes the dialog without
                                        // renaming.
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
     * A null bean is ignored. Both buttons close the dialog and release the overlay; confirming
     * then asks the server to delete the template.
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
                    // The dialog is closed before the request is sent, so nothing on screen waits
                    // for the reply.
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
                                // The local copy and list entry are removed only when the server
                                // returns code "1"; other replies and failures leave both in place
                                // with no message.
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

}
