package com.dortabex.center.ui.widget;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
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
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.FpsModeManager;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemMarker,
        DirectionDragView.DirectionDragListener, DragView.DragListener {
    /**
     * Static, so its value is shared by every instance of this view.
     */
    public static boolean enableFlag = true;
    public TextView nameText;
    public TextView descriptionText;
    public ImageView keyImage;
    public ImageView mMouseLayout;
    private ImageView syncIcon;
    public ImageView centerImage, teamL1B, teamL2A, teamL2B, teamL2X, teamL2Y, teamR1A, teamR1B, teamR1X, teamR1Y, teamR2A, teamR2B, teamR2X, teamR2Y;
    public boolean dragActive;
    public boolean autoRepeat = true;
    /**
     * Key code to icon. It is filled by initViews with the team buttons (unless hidden) and the
     * key-library grid icons.
     */
    public SparseArray<ImageView> imageViews = new SparseArray<>();
    public SparseArray<View> views = new SparseArray<>();
    public SparseArray<VirtualImageView> virtualImageViews = new SparseArray<>();
    private int mode;
    private Drawable buttonBgDefault;
    private Drawable bgSelected;
    private Drawable bgNormal;
    private ImageView arrowImage;
    private TextView descriptionText2;
    private TextView statusText;
    private RelativeLayout layoutSecond;
    private RelativeLayout panelFour;
    private TextView hintText;
    private NoScrollViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private RelativeLayout cancelLayout;
    public InterceptFrameLayout overlayLayout;
    private TextView addText;
    private LinearLayout linearContent;
    private ScrollViewExt scrollView;
    private View routinePage, tabContentB;
    private ImageView arrowLeftIcon, arrowDown;
    private InterceptFrameLayout leftFrame;
    private InterceptFrameLayout rightFrame;
    private InterceptFrameLayout bottomLayer;
    private InterceptFrameLayout dragViewContainer4;
    private InterceptFrameLayout centerFrame;
    private InterceptFrameLayout dragViewContainer6;
    private RelativeLayout centerLayout;
    private LinearLayout listLayout;
    private RelativeLayout bannerLayout;
    private LinearLayout layoutKeyboard;
    private LinearLayout layoutKeyMode;
    private RelativeLayout layoutPanel;
    private RelativeLayout layoutThree;
    private RelativeLayout layoutSwitch;
    private RelativeLayout combinationContainer;
    private RelativeLayout distinguishRegion;
    private RelativeLayout combinationButton;
    private RelativeLayout quasiHeartLayout;
    private ImageView previewIconB;
    private ImageView keyExpImage;
    private InterceptRelativeLayout relativeLayout;
    private View contentView;
    private InterceptLinearLayout interceptLinear;
    private int alpha = 100;
    private RecyclerView recyclerView;
    private TextView countLabelC;
    private RelativeLayout rlLogin;
    private TextView countLabelD;
    private TextView keyOne, keyTwo, keyOne2, keyTwo2;
    private LinearLayout rowContainerA;
    private TextView teamText;
    private TagLayout tagContainer;
    private RelativeLayout rowLayoutC;
    private ImageView teamSportsIcon;
    private LinearLayout rowContainerB;
    private ImageView teamNomlIcon;
    private TextView addTeam;
    private TextView delectTeam;
    private RelativeLayout nativeLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout addTeamLayout;
    private TextView addTeamConfirmText;
    private TextView comboHintText;
    private RelativeLayout cardLayoutA;
    private RelativeLayout cardLayoutB;
    private RelativeLayout cardLayoutC;
    private String accountName;
    private RelativeLayout clickSynch;
    private ImageView backButton;
    private ImageView badgeIconA, badgeIconB, badgeIconC;
    private TextView badgeText;
    private TextView clearText;
    private RelativeLayout bottomLayout2;
    private List<KeyEntry> comboEntries = new ArrayList<>();
    // Identity 4x5 color matrix
    public final float[] identityColorMatrix = {1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    /**
     * Public flag that outside code may read or set.
     */
    public boolean dirty;
    private RelativeLayout webLayout;
    private NoScrollView leftScroll;
    private NoScrollView rightScroll;
    private WebView webView;
    private ProgressBar webProgress;
    private ProgressBar progressBar;
    private String currentAppName = "";
    private String currentTemplateKey;
    private ImageView actionCancel;
    private TextView bannerTextA;
    private TextView bannerTextB;

    @TargetApi(23)
    private void initViews() {
        // 获取用户名
        accountName = StringUtils.decode(PreferenceManager.getInstance().getString("key_account_name", ""));
        currentAppName = AppConfig.appName;
        // Inflating with this as the parent attaches the dialog layout, so the findView and
        // bindView calls that follow look inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_adapter_view, this);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        interceptLinear = findView(R.id.bottom_button_layout);
        bottomLayout2 = findView(R.id.handle_layout);
        bindView(com.dortabex.center.R.id.btn_close, this);
        cancelLayout = findView(R.id.dialog_view);
        actionCancel = (ImageView) bindView(R.id.action_cancle, this);
        nameText = findView(R.id.action_ok);
        descriptionText = findView(R.id.action_no);
        webView = findView(com.dortabex.center.R.id.tip_webView);
        webLayout = findView(com.dortabex.center.R.id.web_layout);
        webProgress = findView(com.dortabex.center.R.id.tip_progress);
        initWebView();
        bindView(R.id.save2, this);
        buttonBgDefault = loadDrawable(R.drawable.btn_selector);
        bindView(R.id.dialog_ok, this);
        bgSelected = loadDrawable(R.drawable.bt_btn_selector_two);
        bgNormal = loadDrawable(R.drawable.bt_btn_selector_three);
        previewIconB = (ImageView) findViewById(R.id.recommend_img);
        cardLayoutB = (RelativeLayout) findViewById(R.id.game_area_layout);
        cardLayoutA = (RelativeLayout) bindView(R.id.recommend_layout, this);
        cardLayoutC = findView(R.id.no_recommend_layout);
        countLabelC = findView(R.id.key_team_tips);
        addTeamConfirmText = findView(R.id.key_one_tips);
        comboHintText = findView(R.id.key_two_tips);
        badgeIconB = findView(R.id.toast_delect_tip);
        bannerTextA = findView(R.id.toast_top);
        bannerTextB = findView(R.id.toast_top2);
        overlayLayout = findView(R.id.frame);
        combinationContainer = (RelativeLayout) bindView(R.id.keys_rootview, this);
        backButton = (ImageView) bindView(R.id.smoothImageView, this);
        // These three pages are inflated with a null parent and are not attached here, so their
        // children must be looked up through the page itself, as with tabContentB below, not
        // through this view.
        routinePage = inflater.inflate(R.layout.keys_single_out, null);
        tabContentB = inflater.inflate(R.layout.keys_zuhe, null);
        contentView = inflater.inflate(R.layout.keys_virtual_layout, null);
        clearText = findView(R.id.clear1);
        badgeText = findView(R.id.describes_tv_key);
        String string = getResources().getString(R.string.key_tip);
        // The tip string resource holds HTML markup, so it is rendered through Html.fromHtml
        // rather than set as plain text.
        badgeText.setText(Html.fromHtml(string));
        clearText.setOnClickListener(this);
        badgeIconA = findView(R.id.key_tips);
        badgeIconC = findView(R.id.login_tips);
        rlLogin = findView(R.id.rl_login);
        syncIcon = findView(R.id.synch_img);
        clickSynch = findView(R.id.click_synch);
        rlLogin.setOnClickListener(this);
        clickSynch.setOnClickListener(this);
        // With no stored account name, only the not-logged-in badge is set. Otherwise the sync
        // button is shown only when the mapping for currentTemplateKey has sync status 0 and a
        // non-empty joystick template list, and the login row is hidden.
        if (TextUtils.isEmpty(accountName)) {
            badgeIconC.setBackgroundResource(R.mipmap.no_login);
        } else {
            if (InjectKeyManager.customMappings != null && InjectKeyManager.customMappings.get(currentTemplateKey) != null) {
                KeyMappingData data = InjectKeyManager.customMappings.get(currentTemplateKey);
                if (data.getSyncTemplateStatus() == 0 && data.getJoystickTemplateList() != null && !data.getJoystickTemplateList().isEmpty()) {
                    clickSynch.setVisibility(VISIBLE);
                }
            }
            badgeIconC.setBackgroundResource(R.mipmap.login);
            rlLogin.setVisibility(GONE);
        }
        // This runs after the account check, so hideLogin hides the login row even when no account
        // name is stored.
        if (AppConfig.hideLogin) {
            rlLogin.setVisibility(GONE);
        }
        badgeIconA.setOnClickListener(this);
        bannerLayout = findView(R.id.describes_layout_key);
        leftFrame = findView(R.id.drag_view_container);
        rightFrame = findView(R.id.drag_view_container2);
        bottomLayer = findView(R.id.drag_view_container3);
        dragViewContainer4 = findView(R.id.drag_view_container4);
        centerFrame = findView(R.id.drag_view_container5);
        dragViewContainer6 = findView(R.id.drag_view_container6);
        progressBar = findView(R.id.progress);
        centerLayout = findView(R.id.rl_keys_factory_container);
        layoutPanel = (RelativeLayout) bindView(R.id.rl_sb_container, this);
        layoutSwitch = (RelativeLayout) bindView(R.id.rl_stay_vision, this);
        updateSwitchLayout(true);
        distinguishRegion = (RelativeLayout) bindView(R.id.distinguish_region, this);
        combinationButton = (RelativeLayout) bindView(R.id.intelligence_fps_click, this);
        hintText = findView(R.id.key_exp);
        keyExpImage = (ImageView) bindView(R.id.key_exp_img, this);
        relativeLayout = findView(R.id.llRoot);
        keyOne = findView(R.id.key_one);
        keyTwo = findView(R.id.key_two);
        keyOne2 = findView(R.id.key_one2);
        keyTwo2 = findView(R.id.key_two2);
        // The team-mode controls live in tabContentB, which is not attached, so they are looked up
        // on it directly.
        countLabelD = (TextView) tabContentB.findViewById(R.id.teammode_tv);
        tagContainer = (TagLayout) tabContentB.findViewById(R.id.tag_layout);
        nativeLayout = (RelativeLayout) tabContentB.findViewById(R.id.native_layout);
        bottomLayout = (LinearLayout) tabContentB.findViewById(R.id.line_layout);
        rowContainerA = (LinearLayout) tabContentB.findViewById(R.id.team_sports);
        teamText = (TextView) tabContentB.findViewById(R.id.team_tv);
        rightScroll = (NoScrollView) tabContentB.findViewById(R.id.scroll);
        rowContainerA.setOnClickListener(this);
        rowContainerB = (LinearLayout) tabContentB.findViewById(R.id.team_noml);
        rowContainerB.setOnClickListener(this);
        addTeam = (TextView) tabContentB.findViewById(R.id.add_team);
        addTeam.setOnClickListener(this);
        delectTeam = (TextView) tabContentB.findViewById(R.id.delect_team);
        delectTeam.setOnClickListener(this);
        teamSportsIcon = (ImageView) tabContentB.findViewById(R.id.team_sports_img);
        rowLayoutC = (RelativeLayout) tabContentB.findViewById(R.id.team_layout);
        teamNomlIcon = (ImageView) tabContentB.findViewById(R.id.team_noml_img);
        addTeamLayout = (RelativeLayout) findViewById(R.id.add_team_layout);
        // Each team button's tag must match the key it is stored under in imageViews further down.
        // If one of the two is changed, the other must change with it.
        centerImage = (ImageView) bindViewWithTag(R.id.team_l1_a, this, Integer.valueOf(2135), tabContentB);
        teamL1B = (ImageView) bindViewWithTag(R.id.team_l1_b, this, Integer.valueOf(2132), tabContentB);
        keyImage = (ImageView) bindViewWithTag(R.id.team_l1_x, this, Integer.valueOf(2133), tabContentB);
        this.mMouseLayout = (ImageView) bindViewWithTag(R.id.team_l1_y, this, Integer.valueOf(2130), tabContentB);
        teamL2A = (ImageView) bindViewWithTag(R.id.team_l2_a, this, Integer.valueOf(3150), tabContentB);
        teamL2B = (ImageView) bindViewWithTag(R.id.team_l2_b, this, Integer.valueOf(3149), tabContentB);
        teamL2X = (ImageView) bindViewWithTag(R.id.team_l2_x, this, Integer.valueOf(3148), tabContentB);
        teamL2Y = (ImageView) bindViewWithTag(R.id.team_l2_y, this, Integer.valueOf(3147), tabContentB);
        teamR1A = (ImageView) bindViewWithTag(R.id.team_r1_a, this, Integer.valueOf(4211), tabContentB);
        teamR1B = (ImageView) bindViewWithTag(R.id.team_r1_b, this, Integer.valueOf(4208), tabContentB);
        teamR1X = (ImageView) bindViewWithTag(R.id.team_r1_x, this, Integer.valueOf(4209), tabContentB);
        teamR1Y = (ImageView) bindViewWithTag(R.id.team_r1_y, this, Integer.valueOf(4214), tabContentB);
        teamR2A = (ImageView) bindViewWithTag(R.id.team_r2_a, this, Integer.valueOf(5264), tabContentB);
        teamR2B = (ImageView) bindViewWithTag(R.id.team_r2_b, this, Integer.valueOf(5267), tabContentB);
        teamR2X = (ImageView) bindViewWithTag(R.id.team_r2_x, this, Integer.valueOf(5266), tabContentB);
        teamR2Y = (ImageView) bindViewWithTag(R.id.team_r2_y, this, Integer.valueOf(5269), tabContentB);
        // In mode 2 on a screen that is not large, the sixteen team buttons are hidden and never
        // put into imageViews, so looking up any of their key codes there returns null. In every
        // other case they are registered under the same codes used as their tags.
        if (mode == 2 && !DeviceUtils.isLargeScreen()) {
            centerImage.setVisibility(GONE);
            teamL1B.setVisibility(GONE);
            keyImage.setVisibility(GONE);
            this.mMouseLayout.setVisibility(GONE);
            teamL2A.setVisibility(GONE);
            teamL2B.setVisibility(GONE);
            teamL2X.setVisibility(GONE);
            teamL2Y.setVisibility(GONE);
            teamR1A.setVisibility(GONE);
            teamR1X.setVisibility(GONE);
            teamR1B.setVisibility(GONE);
            teamR1Y.setVisibility(GONE);
            teamR2A.setVisibility(GONE);
            teamR2B.setVisibility(GONE);
            teamR2X.setVisibility(GONE);
            teamR2Y.setVisibility(GONE);
        } else {
            imageViews.put(2135, centerImage);
            imageViews.put(2132, teamL1B);
            imageViews.put(2133, keyImage);
            imageViews.put(2130, this.mMouseLayout);
            imageViews.put(3150, teamL2A);
            imageViews.put(3149, teamL2B);
            imageViews.put(3148, teamL2X);
            imageViews.put(3147, teamL2Y);
            imageViews.put(4211, teamR1A);
            imageViews.put(4208, teamR1B);
            imageViews.put(4209, teamR1X);
            imageViews.put(4214, teamR1Y);
            imageViews.put(5264, teamR2A);
            imageViews.put(5267, teamR2B);
            imageViews.put(5266, teamR2X);
            imageViews.put(5269, teamR2Y);
        }
        leftScroll = (NoScrollView) routinePage.findViewById(R.id.single_scrollview);
        RelativeLayout layout = (RelativeLayout) routinePage.findViewById(R.id.key_library);
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.px94);
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.px93);
        int offsetY = getContext().getResources().getDimensionPixelSize(R.dimen.px133);
        int offsetX = getContext().getResources().getDimensionPixelSize(R.dimen.px124);
        // Lay the key icons out in a grid of six columns
        for (int index = 0; index < comboEntries.size(); ++index) {
            KeyEntry current = comboEntries.get(index);
            int column = index % 6;
            int row = index / 6;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.topMargin = row * offsetY;
            params.leftMargin = column * offsetX;
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(current.iconRes);
            imageView.setOnTouchListener(this);
            // The key code is both the view's tag and its key in imageViews. SparseArray.put
            // replaces an existing entry, so a code that is already there, including a team
            // button's code, points to this icon afterwards.
            imageView.setTag(current.keyCode);
            layout.addView(imageView, params);
            imageViews.put(current.keyCode, imageView);
        }
        setTeamMode(AppConfig.teamMode);
        updateButtonBackgrounds();
        arrowImage = (ImageView) bindView(R.id.expanded_view_container, this);
        descriptionText2 = findView(R.id.toast_content);
        statusText = findView(R.id.tip);
        layoutThree = findView(R.id.rl_my_keys_container);
        layoutSecond = findView(R.id.rl_recommend_container);
        panelFour = findView(R.id.tab_layout);
        addText = (TextView) bindView(R.id.add_text, this);
        recyclerView = findView(R.id.list_item);
        viewPager = findView(R.id.viewPager);
        tabLayout = findView(R.id.sliding);
        linearContent = findView(R.id.tools);
        scrollView = findView(R.id.tools_scrollview);
        arrowLeftIcon = findView(R.id.arrow_up);
        arrowDown = findView(R.id.arrow_down);
        listLayout = (LinearLayout) bindView(R.id.tab_keys_factory, this);
        layoutKeyboard = (LinearLayout) bindView(R.id.tab_my_keys, this);
        layoutKeyMode = (LinearLayout) bindView(R.id.tab_recommend, this);
        initKeyMaps();
        initPagerTabs();
        initTemplateList();
        initImageCompare();
        // Mode 3 hides the whole team layout, even though its buttons were bound and possibly
        // registered above.
        if (mode == 3) {
            rowLayoutC.setVisibility(GONE);
        }
        layoutVirtualKeys();
        findViewById(R.id.dianji).setVisibility(GONE);
        // Position data and its layouts are loaded only when FPS mode is enabled and the device is
        // supported. Otherwise these layouts are never set up.
        if (FpsModeManager.getInstance().isEnabled() && DeviceUtils.isSupportedDevice()) {
            loadPositionInfo();
            initPositionLayouts();
        }
        // A missing preference reads as true, so the combination guide is shown only after the
        // flag has been stored as false.
        if (!PreferenceManager.getInstance().getBoolean("key_is_first_enter_key_adapter_view", true)) {
            showCombinationGuide();
        }
        quasiHeartLayout = (RelativeLayout) findViewById(R.id.quasi_heart_click);
        quasiHeartLayout.setOnClickListener(this);
    }

    /**
     * Every call adds a new settings view to dragViewContainer6. The container is emptied only
     * when onReset fires, so calling this again before a reset stacks views.
     */
    private void showQuasiHeartSetting() {
        QuasiHeartSettingView quasiHeartSettingView = new QuasiHeartSettingView(getContext());
        quasiHeartSettingView.setQuasiHeartSettingListener(new QuasiHeartSettingView.QuasiHeartSettingListener() {
            @Override
            public void onReset() {
                // Hides the container first, then restores the FPS switches, rocker separation and
                // editor panels, and removes the settings view last.
                dragViewContainer6.setVisibility(GONE);
                showFpsSwitches();
                applyRockerSeparation(true);
                showEditorPanels();
                // Clearing the container here keeps the next showQuasiHeartSetting call from
                // adding on top of the old view.
                dragViewContainer6.removeAllViews();
            }
        });
        dragViewContainer6.addView(quasiHeartSettingView);
        dragViewContainer6.setVisibility(VISIBLE);
    }

    public interface ActionListener {
        void onAction();
    }

    /**
     * Holds an index, a name and a type together.
     */
    private static class KeyInfo {
        public int index;
        public String name;
        public int type;

        public KeyInfo(int i, String n, int t) {
            this.index = i;
            this.name = n;
            this.type = t;
        }
    }

    /**
     * One key-library entry: key code, display name, icon resource and type. initViews uses
     * keyCode as the view tag and imageViews key, and iconRes as the image.
     */
    private static class KeyEntry {
        public int keyCode;
        public String name;
        public int iconRes;
        public int type;

        public KeyEntry(int code, String n, int res, int t) {
            keyCode = code;
            name = n;
            iconRes = res;
            type = t;
        }
    }

    /**
     * Flags plus a column and row position. With the three-argument constructor, textures stays
     * null.
     */
    private static class KeyBinding {
        private int light;
        private int flags;
        private int column;
        private int row;
        private int[] textures;

        public KeyBinding(int f, int c, int r) {
            this.flags = f;
            this.column = c;
            this.row = r;
        }

        public KeyBinding(int f, int c, int r, int[] lt) {
            this.flags = f;
            this.column = c;
            this.row = r;
            this.textures = lt;
        }

        public int getFlags() {
            return this.flags;
        }

        public int getColumn() {
            return this.column;
        }

        public int getRow() {
            return this.row;
        }
    }
}
