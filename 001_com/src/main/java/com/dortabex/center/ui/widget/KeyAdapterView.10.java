package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.flyco.tablayout.SlidingTabLayout;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.GameAreaBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.fragment.SubPageLauncher;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.inject.InjectManager;
import com.dortabex.center.utils.DialogUtils;
import com.dortabex.center.utils.ImageLoaderUtils;
import com.dortabex.center.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener {

    /**
     * Static, so the value is shared by every instance.
     */
    public static boolean defaultEnabled = true;

    private Context context;
    private TextView keyOne,keyOne2;
    private TextView keyTwo,keyTwo2;
    private TextView addTeamConfirmText;


    private RelativeLayout addTeamLayout;
    private LoginTip loginTip;
    private ImageView syncIcon;

    private RotateAnimation spinAnimation;



    /**
     * True while the team views are in delete mode. The delete-team tap uses it to toggle delete
     * mode.
     */
    private boolean blockTouch;
    private List<TeamView> teamViews=new ArrayList<>();

    private RelativeLayout layoutSwitch;
    private RelativeLayout cardLayoutB;
    private RelativeLayout webLayout;
    private WebView webView;
    private ImageView backButton;
    private String keyExampleUrl;
    private InterceptFrameLayout bottomLayer;
    private NewAddView newAddView;
    public ImageView keyImage;
    private List<String> templateNames = new ArrayList<>();

    public boolean dragActive;


    private InterceptLinearLayout interceptLinear;
    private ImageView teamSportsIcon,teamNomlIcon;
    private RelativeLayout bannerLayout;
    private RelativeLayout tabOverlayLayout;
    private String accountName;
    private DirectionDragView leftRockerUp, leftRockerDown, leftRockerLeft, leftRockerRight;
    private DirectionDragView rightRockerUp;
    private DirectionDragView rockerRBTN;

    private Drawable buttonBgDefault;
    private TextView compareClickView;
    private String currentTemplateKey;
    private KeyMappingData.JoystickTemplate currentJoystickTemplate;
    private int mode;
    private ImageCompareView compareView;
    private InjectKeyManager injectManager;

    private InterceptRelativeLayout relativeLayout;
    private RelativeLayout centerLayout;

    private RelativeLayout layoutSecond;
    private RelativeLayout layoutThird;

    private ProgressBar progressBar;
    private RelativeLayout panelFour;
    private LinearLayout layoutKeyMode;

    private LinearLayout layoutKeyboard;
    private LinearLayout listLayout;

    private NoScrollViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private DirectionDragView rockerLeft, rockerRight;
    private RelativeLayout cancelLayout;
    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public SparseArray<View> views = new SparseArray<>();
    public SparseArray<VirtualImageView> virtualImageViews = new SparseArray<>();
    public SparseArray<DragView> dragViews = new SparseArray<>();

    /**
     * 模板是否被修改
     */
    public boolean dirty;
    DragLinearLayoutPositionInfo positionInfo;
    /**
     * 1 by default. The settings view switch sets it to 0 or 1.
     */
    public int currentLayer=1;

    public InterceptFrameLayout overlayLayout;
    private int firstKeyCode;
    private int lastIndex;

    private InterceptFrameLayout leftFrame;
    private InterceptFrameLayout rightFrame;
    private InterceptFrameLayout extraFrame;
    private View extraView;
    public ImageView previewImage;
    public ImageView hintImage;
    public ImageView markerImage;
    public ImageView cursorImage;
    public ImageView shadowImage;
    public ImageView badgeImage;
    private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();
    /**
     * The settings view starts from this value and replaces it on confirm.
     */
    private int alpha = 100;
    private Map<String, Integer> comboCodeMap = new HashMap<>();
    private List<GameAreaBean> gameAreas = new ArrayList<>();
    /** Color matrix that adds 200 to each of the red, green and blue channels. */
    public final float[] colorMatrix = {1.0F, 0.0F, 0.0F, 0.0F, 200.0F, 0.0F, 1.0F, 0.0F, 0.0F, 200.0F, 0.0F, 0.0F, 1.0F, 0.0F,
            200.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};

    /**
     * Showing the guide hides the editing layers and loads the url. Hiding it restores them and
     * only sets the web layout to GONE, without loading anything else.
     */
    private void showGuidePage(boolean show, String url) {
        if (show){
            relativeLayout.setVisibility(INVISIBLE);
            leftFrame.setVisibility(INVISIBLE);
            rightFrame.setVisibility(INVISIBLE);
            webLayout.setVisibility(VISIBLE);
            webView.loadUrl(url);
        }else {
            relativeLayout.setVisibility(VISIBLE);
            leftFrame.setVisibility(VISIBLE);
            rightFrame.setVisibility(VISIBLE);
            webLayout.setVisibility(GONE);
        }
    }

    /**
     * Touch interception is enabled while the tip is shown. Every way of leaving it (tapping the
     * tip, going to login, tapping the root) must turn interception off and hide the overlay, or
     * touches would stay blocked. A new tip is created on each call.
     */
    public void showLoginTip() {
        setInterceptEnabled(true);
        overlayLayout.setVisibility( VISIBLE);
        loginTip = new LoginTip(context);
        if (TextUtils.isEmpty(accountName)){
            loginTip.setLogoTv(ResourceUtils.getString(R.string.key_login_tip));
        }else {
            loginTip.showAccount(ResourceUtils.getString(R.string.key_login_tip),ResourceUtils.getString(R.string.login_acount)+accountName);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity=Gravity.CENTER;
        loginTip.setLayoutParams(params);
        loginTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setInterceptEnabled(false);
                if (null!=loginTip){
                    overlayLayout.removeView(loginTip);
                }
                overlayLayout.setVisibility( GONE);
            }
        });
        loginTip.setOnGoLoginListener(new LoginTip.GoLoginListener() {
            @Override
            public void onGoLoginClick() {
                setInterceptEnabled(false);
                // The package page opens for the current template before the tip is removed.
                SubPageLauncher.openPackagePage(context, currentTemplateKey);
                if (null!=loginTip){
                    overlayLayout.removeView(loginTip);
                }
                overlayLayout.setVisibility( GONE);
            }

            @Override
            public void onRootClick() {
                setInterceptEnabled(false);
                if (null!=loginTip){
                    overlayLayout.removeView(loginTip);
                }
                overlayLayout.setVisibility( GONE);
            }

        });
        overlayLayout.addView(loginTip);
    }

    /**
     * Empty input keeps the dialog open and only shows a hint.
     */
    public void showNewAddDialog() {
        setInterceptEnabled(true);
        overlayLayout.setVisibility( VISIBLE);
        newAddView = new NewAddView(context, templateNames);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        newAddView.setLayoutParams(params);
        newAddView.setYesOnclickListener(new NewAddView.ConfirmListener() {
            @Override
            public void onConfirm(String content) {
                if (TextUtils.isEmpty(content)) {
                    showTipShort(getResources().getString(R.string.plz_choose));
                } else {
                    // A choice containing the "add" text saves under an empty name. Any other
                    // choice saves under the chosen name.
                    if (content.contains(ResourceUtils.getString(R.string.key_add))) {
                        saveKeyMapping("");
                    } else {
                        saveKeyMapping(content);
                    }
                    updateEmptyState();
                    if (null!=newAddView){
                        overlayLayout.removeView(newAddView);
                    }
                    overlayLayout.setVisibility( GONE);
                    // The template was just saved, so the changed flag is cleared and closing will
                    // not ask to save.
                    dirty=false;
                    setInterceptEnabled(false);
                }
            }

            @Override
            public void onCancel() {
                setInterceptEnabled(false);
                if (null!=newAddView){
                    overlayLayout.removeView(newAddView);
                }
                overlayLayout.setVisibility( GONE);
            }
        });
        overlayLayout.addView(newAddView);
    }



    public void showRecommendTab() {
        layoutThird.setVisibility(VISIBLE);
        layoutKeyMode.setBackground(buttonBgDefault);
        layoutKeyboard.setBackground(null);
        listLayout.setBackground(null);
        layoutSecond.setVisibility(View.INVISIBLE);
        centerLayout.setVisibility(INVISIBLE);
        // The selected tab index is stored per template under the template key plus "table". For
        // example, key "abc" is stored as "abctable" with value 0.
        PreferenceManager.getInstance().putInt(currentTemplateKey+"table",0);
    }

    @Override
    public void onClick(View v) {
        // Most cases clear the key selection and team delete mode, so state from one panel does
        // not carry over to the next.
        switch (v.getId()){
            case R.id.save2:
                showNewAddDialog();
                resetKeySelection();
                clearTeamSelection();
                break;
            case R.id.tab_my_keys:
                showLayoutKeyboard();
                resetKeySelection();
                clearTeamSelection();
                hideHintText();
                break;
            case R.id.tab_keys_factory:
                showLayoutMouse();
                resetKeySelection();
                clearTeamSelection();
                hideHintText();
                break;
            case R.id.tab_recommend:
                showRecommendTab();
                resetKeySelection();
                clearTeamSelection();
                break;
            case R.id.clear1:
                showClearAllDialog();
                break;
            case R.id.add_team:
                showAddTeam();
                break;
            case R.id.team_sports:
                showTipLong(ResourceUtils.getString(R.string.team_sports_tip));
                setTeamMode(1);
                resetKeySelection();
                clearTeamSelection();
                break;
            case R.id.team_noml:
                showTipLong(ResourceUtils.getString(R.string.team_noml_tip));
                setTeamMode(2);
                resetKeySelection();
                clearTeamSelection();
                break;
            case R.id.click_synch:
                syncTemplate(true);
                break;
            case R.id.action_cancle:
                cancelLayout.setVisibility(INVISIBLE);

                break;
            // The first tap puts every team view into delete mode and sets blockTouch. A second
            // tap leaves delete mode through clearTeamSelection, which also clears blockTouch.
            case R.id.delect_team:
                if (!blockTouch) {
                    for (TeamView teamView : teamViews) {
                        teamView.showDeleteMode();
                    }
                    blockTouch = true;
                }else {
                    clearTeamSelection();
                }
                resetKeySelection();
                break;
            case R.id.keys_rootview:
                toggleTabOverlay(false);
                resetKeySelection();
                clearTeamSelection();
                break;
            case R.id.btn_close:
                closeCurrentPopup();
                break;
            case R.id.key_tips:
                showGuidePage(true, "http://guide.example/app/app.html#/guide");
                resetKeySelection();
                clearTeamSelection();
                break;
            // The back image shows the key example from keyExampleUrl, with a placeholder while it
            // loads. Tapping smoothImageView hides it again.
            case R.id.key_exp_img:
                backButton.setVisibility(VISIBLE);
                ImageLoaderUtils.loadImageWithResPlaceholder(backButton,keyExampleUrl,R.mipmap.category_default);
                break;
            case R.id.rl_sb_container:
                setInterceptEnabled(true);
                overlayLayout.setVisibility( VISIBLE);
                // The overlay is emptied first so it holds only this settings view.
                overlayLayout.removeAllViews();
                ShowView showView = new ShowView(getContext());
                showView.setState(currentLayer, alpha);
                showView.setOnItemClickListener(new ShowView.OnConfirmListener() {
                    @Override
                    public void onConfirm(boolean isSelected, int alpha) {
                        // A selected switch maps to layer 0, otherwise to layer 1. The chosen
                        // alpha is kept and passed back through setState the next time the view
                        // opens.
                        if (isSelected) {
                            currentLayer = 0;
                            setState(0);
                        } else {
                            currentLayer = 1;
                            setState(1);
                        }
                        KeyAdapterView.this.alpha = alpha;
                        overlayLayout.removeAllViews();
                        overlayLayout.setVisibility( GONE);
                        setInterceptEnabled(false);
                    }
                });
                overlayLayout.addView(showView);
                break;
            case R.id.rl_stay_vision:
                setInterceptEnabled(true);
                overlayLayout.setVisibility( VISIBLE);
                overlayLayout.removeAllViews();
                // The panel is toggled once when the view opens and once in the callback, so it
                // returns to its previous expand state.
                toggleExpand();
                StayVisionView stayVisionView = new StayVisionView(getContext());
                stayVisionView.setCallBack(new StayVisionView.StayVisionCallback() {
                    @Override
                    public void onResult(boolean isSelected) {
                        layoutSwitch.setBackgroundResource(isSelected ? R.drawable.bg_solid_ff9601_r35 : R.drawable.bg_solid_33a7a7a7_r10);
                        overlayLayout.removeAllViews();
                        overlayLayout.setVisibility( GONE);
                        setInterceptEnabled(false);
                        toggleExpand();
                    }
                });
                overlayLayout.addView(stayVisionView);
                break;
            // The quasi-heart, smart FPS and region cases hide the same editing layers before
            // showing their own page. The region case also shows bottomLayer.
            case R.id.quasi_heart_click:
                removeAllDialogs();
                overlayLayout.removeAllViews();
                relativeLayout.setVisibility(View.INVISIBLE);
                interceptLinear.setVisibility(View.GONE);
                setKeysVisible(false);
                hideFpsSwitches();
                showQuasiHeartSetting();
                break;

            case R.id.intelligence_fps_click:
                removeAllDialogs();
                overlayLayout.removeAllViews();
                relativeLayout.setVisibility(View.INVISIBLE);
                interceptLinear.setVisibility(View.GONE);
                setKeysVisible(false);
                hideFpsSwitches();
                showFpsSetting();
                break;
            case R.id.recommend_layout:
                showGameKeyList();
                break;
            case R.id.expanded_view_container:
                toggleExpand();
                resetKeySelection();
                clearTeamSelection();
                break;
            // The compare view is removed before it is added again. Adding a view that still has a
            // parent throws IllegalStateException, so repeated taps would crash without the
            // removal.
            case R.id.tv_compare_click:

                toggleExpand();
                resetKeySelection();
                clearTeamSelection();
                overlayLayout.removeView(compareView);
                overlayLayout.addView(compareView);
                // The template id is only passed on when a joystick template is current. Otherwise
                // the compare view keeps whatever id it had before.
                if (null!=currentJoystickTemplate) compareView.setTemplateId(currentJoystickTemplate.getTemplateId());
                overlayLayout.setVisibility( View.VISIBLE);
                break;
            case R.id.smoothImageView:
                backButton.setVisibility(View.GONE);
                break;
            case R.id.distinguish_region:
                removeAllDialogs();
                overlayLayout.removeAllViews();
                relativeLayout.setVisibility(View.INVISIBLE);
                interceptLinear.setVisibility(View.GONE);
                bottomLayer.setVisibility(View.VISIBLE);
                setKeysVisible(false);
                hideFpsSwitches();
                break;
            case R.id.rl_login:

                showLoginTip();
                resetKeySelection();
                clearTeamSelection();
                break;
            default:
                break;
        }
    }

    private void syncTemplate(final boolean isRemove) {
        if (!checkLogin()){
            return;
        }
        // The flag is cleared before the sync starts. Without this, an earlier success would be
        // reported for this attempt when the delayed check reads it after 5000 ms.
        AppConfig.syncSuccess=false;
        // The banner stays disabled until the delayed check re-enables it, so a second sync cannot
        // start while one is pending.
        bannerLayout.setEnabled(false);
        if (bannerLayout.getVisibility()!= View.VISIBLE){
            bannerLayout.setVisibility(View.VISIBLE);
        }
        startSyncAnimation();
        Log.d("vvvvv", "deviceType:" + mode);
        // Mode 4 sends true and, in the delayed check, reads virtualCustomMappings. Other modes
        // send false and read customMappings. Both branches must agree on the mode.
        if (mode == 4) {
            injectManager.removeTemplateMapping(currentTemplateKey, isRemove, true);
            Log.d("vvvvv", "isVirtual5:true");
        } else {
            injectManager.removeTemplateMapping(currentTemplateKey, isRemove, false);
            Log.d("vvvvv", "isVirtual4:false");
        }

        /* 延迟检测是否同步成功 */
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.syncSuccess) {
                    showTipShort("同步成功");
                    bannerLayout.setVisibility(View.GONE);
                } else {
                    showTipShort("同步失败");
                }
                // This stops the endlessly repeating rotation started by startSyncAnimation.
                // Without it, the icon would keep spinning after the result is shown.
                if (spinAnimation!=null) syncIcon.clearAnimation();
                bannerLayout.setEnabled(true);
                KeyMappingData keyData;
                if (mode == 4) {
                    keyData = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey);
                } else {
                    keyData = InjectKeyManager.customMappings.get(currentTemplateKey);
                }
                // No status is recorded when no mapping is stored under currentTemplateKey.
                // Otherwise 1 marks a successful sync and 0 a failed one.
                if (keyData != null) {
                    keyData.setSyncTemplateStatus(AppConfig.syncSuccess ? 1 : 0);
                }
            }
        }, 5000L);
    }

    /** 开始同步动画 */
    private void startSyncAnimation() {
        // One full turn around the icon's centre (pivot 0.5, 0.5) every 1000 ms, with linear
        // speed. It repeats until clearAnimation is called.
        spinAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(1000);
        spinAnimation.setFillAfter(true);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        syncIcon.startAnimation(spinAnimation);
    }

    /**
     * -1 resets both the first key code and the last index before a new team is picked. Only the
     * first pair of key fields is shown, and auto sync is turned on.
     */
    private void showAddTeam() {
        addTeamLayout.setVisibility(VISIBLE);
        firstKeyCode = -1;
        lastIndex = -1;
        keyOne.setText("");
        keyTwo.setText("");
        keyOne2.setText("");
        keyTwo2.setText("");
        keyOne.setVisibility(VISIBLE);
        keyTwo.setVisibility(VISIBLE);
        keyOne2.setVisibility(GONE);
        keyTwo2.setVisibility(GONE);
        addTeamConfirmText.setVisibility(VISIBLE);
        clearTeamSelection();
        setAutoSyncEnabled(true);
    }

    private void setAutoSyncEnabled(boolean enabled) {
        InjectManager.getInstance().setAutoSync(enabled);
    }

    /**
     * The confirmation appears only if at least one drag view or rocker view is visible. With
     * nothing mapped, the tap does nothing. Null rocker views count as not visible.
     */
    private void showClearAllDialog() {
        boolean hasMappedKeys = false;

        if (dragViews != null && dragViews.size() > 0) {
            for (int i = 0; i < dragViews.size(); i++) {
                int code = dragViews.keyAt(i);
                DragView view = dragViews.get(code);
                if (view != null && view.getVisibility() == VISIBLE) {
                    hasMappedKeys = true;
                    break;
                }
            }
        }

        if (!hasMappedKeys) {
            if (isVisible(leftRockerUp) || isVisible(leftRockerDown) || isVisible(leftRockerLeft)
                    || isVisible(leftRockerRight) || isVisible(rightRockerUp) || isVisible(rockerRBTN)
                    ||isVisible(rockerLeft) ||isVisible(rockerRight)) {
                hasMappedKeys = true;
            }
        }


        if (hasMappedKeys) {
            setInterceptEnabled(true);
            ChangeKeyView changeKeyView = new ChangeKeyView(context);
            changeKeyView.setTvTitle(R.string.clear_all_key_tip);
            changeKeyView.applyClearStyle();

            changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {
                @Override
                public void onConfirm() {
                    // Clearing every key also ends any drag in progress before the views are
                    // reset.
                    dragActive = false;
                    resetKeys();
                    resetKeySelection();
                    clearTeamSelection();
                    overlayLayout.removeAllViews();
                    overlayLayout.setVisibility(GONE);
                    setInterceptEnabled(false);

                }

                @Override
                public void onCancel() {
                    setInterceptEnabled(false);
                }
                @Override
                public void onClose() {
                    setInterceptEnabled(false);
                    overlayLayout.removeAllViews();
                    overlayLayout.setVisibility( GONE);
                }
            });

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            changeKeyView.setLayoutParams(params);
            overlayLayout.addView(changeKeyView);
            overlayLayout.setVisibility(VISIBLE);
        }
    }

    private boolean isVisible(View view) {
        return view != null && view.getVisibility() == VISIBLE;
    }

    /**
     * With unsaved changes, a confirmation is shown only while the main layout is visible. If it
     * is hidden, nothing happens: no prompt and no reset. Without changes, the popup state is
     * reset directly.
     */
    public void closeCurrentPopup() {
        if (dirty) {
            if (relativeLayout.getVisibility() != View.VISIBLE) return;

            overlayLayout.setVisibility(VISIBLE);
            setInterceptEnabled(true);
            ChangeKeyView changeKeyView = new ChangeKeyView(context);
            changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {
                @Override
                public void onConfirm() {
                    // The template is saved before the state is reset, because the reset clears
                    // dirty.
                    saveTemplate();
                    resetPopupState();
                }

                @Override
                public void onCancel() {
                    resetPopupState();
                }

                @Override
                public void onClose() {
                    setInterceptEnabled(false);
                    overlayLayout.removeAllViews();
                    overlayLayout.setVisibility( GONE);
                }
            });

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            changeKeyView.setLayoutParams(params);
            overlayLayout.addView(changeKeyView);
        } else {
            resetPopupState();
        }
    }
    /**
     * Clearing dirty means the next close does not prompt again.
     */
    private void resetPopupState() {
        dirty = false;
        resetKeySelection();
        clearTeamSelection();
        DialogUtils.dismiss();
    }

    /**
     * Each call builds a new key list view and replaces whatever the card layout held.
     */
    private void showGameKeyList() {
        GameKeyView gameKeyView = new GameKeyView(getContext(), gameAreas);
        cardLayoutB.removeAllViews();
        cardLayoutB.setVisibility(View.VISIBLE);
        cardLayoutB.addView(gameKeyView);
        gameKeyView.setOnAreaOnclickListener(new GameKeyView.AreaClickListener() {
            @Override
            public void onAreaClose() {
                cardLayoutB.removeAllViews();
                cardLayoutB.setVisibility(View.GONE);
            }

            @Override
            public void onTemplateSelected(KeyMappingData.KeyTemplate template) {
                applyTemplate(template, false, true, 0);
            }
        });

    }


    /**
     * A null or empty team list is accepted. blockTouch is always cleared, even if no view was in
     * delete mode.
     */
    private void clearTeamSelection(){
        if (teamViews != null && teamViews.size() > 0) {
            for (TeamView teamView : teamViews) {
                teamView.hideDeleteMode();
            }
        }
        blockTouch = false;
    }

    private void hideHintText() {
        if (compareClickView!=null&&compareClickView.getVisibility()==View.VISIBLE)
            compareClickView.setVisibility(View.GONE);
    }

    private void showHintText() {
        if (compareClickView!=null&&compareClickView.getVisibility()==View.GONE)
            compareClickView.setVisibility(View.VISIBLE);
    }

    /**
     * Any value other than 1 selects team mode 2.
     */
    private void setTeamMode(int i) {
        if (i == 1) {
            teamSportsIcon.setImageResource(R.mipmap.chosen);
            teamNomlIcon.setImageResource(R.mipmap.choose);
            AppConfig.teamMode=1;
        } else {
            AppConfig.teamMode=2;
            teamSportsIcon.setImageResource(R.mipmap.choose);
            teamNomlIcon.setImageResource(R.mipmap.chosen);
        }
    }

    /**
     * Shows or hides the floating drag view for a key code and sets its fixed key icon to the
     * opposite state. Drag views are keyed by the raw key code, while the icon maps are keyed by
     * resolveKeyId(keyCode). Any exception is printed and swallowed, so one view may already be
     * changed when the other is not.
     */
    private void updateViewVisibility(int keyCode, boolean visible) {
        try {
            View dragView = dragViews.get(keyCode);
            // The icon is looked up in imageViews first, then views, then virtualImageViews. The
            // first non-null match wins, so a key present in two maps only ever uses the earlier
            // one.
            View keyView = imageViews.get(resolveKeyId(keyCode));
            if (keyView == null) keyView = views.get(resolveKeyId(keyCode));
            if (keyView == null) keyView = virtualImageViews.get(resolveKeyId(keyCode));

            if (dragView != null) {
                // Key codes stored as values in comboCodeMap are hidden with GONE, so they take no
                // layout space. All other keys use INVISIBLE, which keeps their layout slot.
                if (comboCodeMap.containsValue(keyCode)) {
                    dragView.setVisibility(visible ? View.VISIBLE : View.GONE);
                } else {
                    dragView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    if (visible && (keyCode == 1009 || keyCode == 1015)) {
                        ((DragView) dragView).setOutView(true);
                    }
                }
            }
            if (keyView != null) {
                // When the drag view is hidden, the fixed icon always shows again. When the drag
                // view is shown, the icon is hidden only while isKeyActive reports the key as
                // active.
                if (!visible) {
                    keyView.setVisibility(View.VISIBLE);
                } else {
                    keyView.setVisibility(isKeyActive(keyCode) ? View.INVISIBLE : View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static class KeyEntry {
        public int keyCode;
        public String name;
        public int iconRes;
        public int action;
        public KeyEntry(int keyCode, String name, int iconRes, int action) {
            this.keyCode = keyCode;
            this.name = name;
            this.iconRes = iconRes;
            this.action = action;
        }
    }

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

    /**
     * The three-argument constructor leaves extras null, and flags is never set by either
     * constructor.
     */
    private static class KeyBinding {
        private int flags;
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

    interface SlotCallback {
        void onSlotChanged(KeyBinding binding, int index);
    }

    public interface ActionListener {
        void onAction();
    }

    /**
     * A d-pad call toggles the overlay. Any other call can only close it. The tab overlay and the
     * pager with its tabs always end in opposite states, and INVISIBLE keeps the pager's layout.
     */
    private void toggleTabOverlay(boolean fromDpad) {
        if (fromDpad) {
            if (tabOverlayLayout.getVisibility() == View.VISIBLE) {
                tabOverlayLayout.setVisibility(View.GONE);
                viewPager.setVisibility(VISIBLE);
                tabLayout.setVisibility(VISIBLE);
            } else {
                tabOverlayLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(INVISIBLE);
                tabLayout.setVisibility(INVISIBLE);
            }
        } else if (tabOverlayLayout.getVisibility() == VISIBLE) {
            tabOverlayLayout.setVisibility(View.GONE);
            viewPager.setVisibility(VISIBLE);
            tabLayout.setVisibility(VISIBLE);
        }
    }

}
