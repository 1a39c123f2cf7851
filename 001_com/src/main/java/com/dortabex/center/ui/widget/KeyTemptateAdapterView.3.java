package com.dortabex.center.ui.widget;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.dortabex.center.R;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.callback.TemplateActionListener;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.LogUtil;
import com.dortabex.center.utils.RenameWindowManager;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyTemptateAdapterView extends KeyAdapterBaseView implements View.OnClickListener, DragView.OnDragActionListener, View.OnTouchListener, DirectionDragView.OnDirectionListener, View.OnLongClickListener {

    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();

    // keycode -> key image view
    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public SparseArray<VirtualImageView> virtualImageViews = new SparseArray<>();
    private List<String> keyComboList = new ArrayList<>();
    private List<String> addedKeyNames = new ArrayList<>();
    private List<TeamView> teamViews = new ArrayList<>();
    private List<String> keyNameList = new ArrayList<>();
    private Map<String, Integer> keyCodeMap = new HashMap<>();
    public boolean enabled = true;
    private boolean locked;
    private int pendingAction;
    public boolean customFpsEnabled;
    private NoScrollView leftScroll;
    private NoScrollView noScrollView;
    public InterceptFrameLayout deleteContainer;
    public int layoutMode = 1;
    private int clickMode = 1;
    private String packName = "";
    private String defaultTemplateId = "";
    private KeyMappingData.JoystickTemplate selectedJoystick;
    public final float[] colorMatrix = new float[]{
            1, 0, 0, 0, 200,
            0, 1, 0, 0, 200,
            0, 0, 1, 0, 200,
            0, 0, 0, 1, 0
    };
    public final float[] identityMatrix = new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0
    };
    public boolean hasTemplate;
    private RelativeLayout cloudLayout;
    private InterceptFrameLayout dragViewContainer;
    private InterceptFrameLayout dragViewContainer2;
    private InterceptFrameLayout dragViewContainer3;
    private InterceptFrameLayout dragViewContainer5;
    private InterceptFrameLayout keyLayout;
    private InterceptFrameLayout keyContainer;
    private InterceptFrameLayout bottomPanelLayout;
    private InterceptLinearLayout linearLayout;
    public KeyMappingData.KeyTemplate keyTemplate;
    private RelativeLayout rightPanel;
    private RelativeLayout descLayout;
    private KeyLibraryView keyLibraryView;
    private MyKeyTemplateView myTemplateView;
    private InterceptRelativeLayout keyContainerLayout;
    private RecommendKeyTemplateDescView recommendDescView;
    private WebView webView;
    private ImageCompareView imageCompareView;
    private RelativeLayout compareLayout;
    private InterceptFrameLayout customFpsContainer;
    private InterceptFrameLayout createTeamKeyContainer;
    private RelativeLayout keysRootView;
    private ProgressBar tipProgressBar;
    private CreatTeamKeyView creatTeamKeyView;

    public interface ActionCallback {
        void onAction();
    }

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

    private void showImageCompare() {
        toggleKeyPanel();
        showPanels();
        refreshTeamViews();
        deleteContainer.removeView(imageCompareView);
        deleteContainer.addView(imageCompareView);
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

    private void createKeyLibrary() {
        try {
            if (keyLibraryView == null) {
                keyLibraryView = new KeyLibraryView(getContext(), deviceType, new KeyLibraryView.Callback() {
                    @Override
                    public void onSave(final boolean isDefault) {
                        String templateName = isDefault ? "默认模板" : myTemplateView.getSelectTemplateName();
                        RenameWindowManager.getInstance(getContext()).show(templateName, new RenameWindowManager.OnRenameListener() {
                            @Override
                            public void onConfirm(String title) {
                                if (TextUtils.isEmpty(title)) {
                                    showToast(StringHelper.getStringRes(R.string.empty_title));
                                } else {
                                    saveTemplate(title);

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
                        applyTemplate(templateName, true);
                        exitEditMode();
                    }

                    @Override
                    public void onTeamModeChanged(int scene) {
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
                        showGuideUrl(true, "http://web.gamepad.example/app/app.html#/guide");
                        showPanels();
                        refreshTeamViews();
                    }
                });

                leftScroll = keyLibraryView.getSingleScrollview();
                noScrollView = keyLibraryView.getNoscrollview();
                rightPanel = keyLibraryView.getTeamLayout();
                keyContainer.addView(keyLibraryView);
            }
        } catch (Exception e) {
            LogUtil.logError("XXXXXXXX", e.getMessage() + "");
        }
    }

    private void showLibraryLayout() {
        if (keyContainer != null) {
            clickMode = 2;
            keyContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideLibraryLayout(boolean flag) {
        if (keyContainer != null) {
            if (keyLibraryView != null && !flag) {
                keyLibraryView.setCreatKeyTem(false);
            }
            keyContainer.setVisibility(View.GONE);
        }
    }

    private void createTeamKeyView() {
        if (creatTeamKeyView == null) {
            CreatTeamKeyView.ListenerHolder holder = new CreatTeamKeyView.ListenerHolder();
            holder.setListener(new CreatTeamKeyView.KeyComboListener() {
                @Override
                public void onComboEntered(String firstKey, String secondKey) {
                    if ((keyComboList.contains(firstKey) || keyComboList.contains(secondKey)) && (!firstKey.equals("LS+RS") || !secondKey.equals("RS+LS"))) {
                        showShortTip(StringHelper.getStringRes(R.string.team_keys_tip_1));
                    } else if ((firstKey.equals("LS+RS") || secondKey.equals("RS+LS"))) {
                        showShortTip(StringHelper.getStringRes(R.string.team_keys_tip_2));
                    } else {
                        showShortTip(StringHelper.getStringRes(R.string.team_keys_tip_3));
                        if (keyCodeMap.get(firstKey) != null) {
                            keyComboList.add(firstKey);
                            addedKeyNames.add(firstKey);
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
                        if (viewMode == 2) {//单机
                            InjectKeyManager.getInstance().saveToFile(addedKeyNames, gameKey + "single");
                        } else {
                            InjectKeyManager.getInstance().saveToFile(addedKeyNames, gameKey);
                        }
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
                    KeyMappingData data;
                    if (viewMode == 4){
                        data = InjectKeyManager.virtualRecommendMappings.get(gameKey);
                    }else if (viewMode == 2) {
                        data = InjectKeyManager.singleRecommendMappings.get(gameKey);
                    } else {
                        data = InjectKeyManager.recommendMappings.get(gameKey);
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
                        loadKeyTemplate(keyTemplateTmp, false, true, 0);
                    }
                }
            });
        }
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        webView.setWebChromeClient(new WebChromeClient());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Throwable ex) {
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                tipProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tipProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }

    @Override
    public void onDirectionClick(View view) {
        onClickView(view);
    }

    @Override
    public void onDragStart(View view) {
        customFpsEnabled = true;
        closeKeyContainer();
    }

    @Override
    public void onDragEnd(View view) {
        customFpsEnabled = true;
        openKeyContainer();
    }

    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
    }

    private void refreshViews() {
        initRecommendTemplate();
        initRecommendDesc();
    }

    private void createMyTemplateView() {
        if (myTemplateView == null) {
            MyKeyTemplateView.ViewConfig config = new MyKeyTemplateView.ViewConfig();
            config.setAccountId(gameKey);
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
                    hasTemplate = true;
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
                    pendingAction = 2;
                    selectedJoystick = joystickTemplate;
                    applyTemplate(joystickTemplate != null ? joystickTemplate.getTemplateName() : "", true);
                    exitEditMode();
                }

                @Override
                public void onTemplateRename(final CloudKeyBean cloudKeyBean) {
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

    public void restoreTableState() {
        int tableType = DefaultPrefs.getInstance().getInt(gameKey + "table", -1);
        if (tableType == -1) {
            if (InjectKeyManager.recommendMappings != null && InjectKeyManager.recommendMappings.get(gameKey) != null) {
                selectRecommendTab();
            } else {
                selectMyKeysTab();
            }
        } else if (tableType == 0) {
            selectRecommendTab();
        } else if (tableType == 1) {
            selectKeysFactoryTab();
        } else if (tableType == 2) {
            selectMyKeysTab();
        }
    }

}
