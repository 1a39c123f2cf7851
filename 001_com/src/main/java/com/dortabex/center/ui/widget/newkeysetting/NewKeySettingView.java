/*
 * Builds the editing panel for one key mapping. It is a full-screen overlay that draws the key at
 * its screen position inside a ring. It adds a row of top-level mode tabs with second-level
 * sub-tabs, and one lazily created KeyMappingView per mode, stacked inside tabViewLayout.
 * Construction inflates the layout, draws the key, then reads the stored mode from a CopyNormalKey
 * or a MultiFunctionKey, depending on which constructor ran, to open the matching sub-view and
 * tab; most modes fall back to basic mode when their tab is hidden. The field keyMode tracks the
 * sub-view that is showing, tab clicks swap sub-views through the show methods and
 * hideCurrentView, and OK reads the data back from that sub-view and passes it to
 * KeySettingCallback.onSave. A shared ItemStateView lets sub-views drive the ring overlay and the
 * toast, and a WebView with a JavaScript bridge can replace the panel with a help page.
 */
package com.dortabex.center.ui.widget.newkeysetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.GestureHelper;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.BuryingPointReporter;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.widget.GestureSettingView;
import com.dortabex.center.ui.widget.ItemStateView;
import com.dortabex.center.ui.widget.KeyMappingView;
import com.dortabex.center.ui.widget.KeyTemptateAdapterView;
import com.dortabex.center.ui.widget.KeyboardTemptateAdapterView;
import com.dortabex.center.ui.widget.MobaMouseSettingView;
import com.dortabex.center.ui.widget.RingView;
import com.dortabex.center.ui.widget.ScrollViewExt;
import com.dortabex.center.ui.widget.SwitchButton;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.ExKeyUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;

import java.util.List;

/**
 * Subclasses supply showTip, which initialize calls with the key name. The view is its own click
 * listener for every tab, sub-tab and button that initViews finds with findClickableView, and
 * onClick dispatches on the clicked view's id.
 */
public abstract class NewKeySettingView extends FrameLayout implements View.OnClickListener {
    private ImageView keyImage;
    private TextView keyIndexText;
    /**
     * Public so callers can reach the show-key toggle. Its checked state is loaded from the key's
     * isShowKeyBtn by the apply methods and written back into the result by both getters. Its
     * changes swap the hideText/showText label pair.
     */
    public SwitchButton switchButton;
    private TextView mouseSettingText;
    private FrameLayout mouseSettingFrame;
    private FrameLayout addLayout;
    private RingView ringView;
    private ImageView dialogCloseImage;
    private RelativeLayout switchContainerLayout;
    private RelativeLayout mainLayout;
    private TextView showText;
    private TextView hideText;
    /**
     * Delayed fade-in tasks posted by the toggle listener. They are kept so the next toggle can
     * cancel a show that has not run yet; without that, a quick on-off could leave both labels
     * visible once both delayed shows fire.
     */
    private Runnable pendingHideTextShow;
    private Runnable pendingShowTextShow;
    private ScrollViewExt handleScrollView;
    private RelativeLayout allLayout;
    /**
     * Starts false and is flipped by togglePanel on each dialog_close tap to choose between
     * collapsing and expanding.
     */
    private boolean panelCollapsed;
    private RelativeLayout webLayout;
    private WebView webView;
    private KeyTemptateAdapterView.ActionCallback backCallback;
    private ProgressBar progressBar;
    private TextView toastText;
    private TextView basicModeText;
    private TextView fpsAllText;
    private TextView mobaAllText;
    private TextView longClickText;
    private TextView relationRockerText;
    private TextView advancedFeaturesText;
    private RelativeLayout tabViewLayout;
    private ScrollViewExt tabScrollView;
    private View secondTab;
    private View fpsSecondTab;
    private View mobaSecondTab;
    private View advancedSecondTab;
    private View openView;
    private View closeView;
    private View buttonLayout;
    private TextView fpsFpsText;
    private TextView fpsIntelligenceText;
    private TextView fpsAdjustText;
    private TextView mobaSlideDiscText;
    private TextView mobaWatchFightText;
    private TextView mobaCancelText;
    private TextView mobaCharacterMoveText;
    private TextView mobaRelationMouseText;
    private TextView advancedGesturesText;
    private TextView advancedMovesText;
    private TextView advancedSeparateText;
    private TextView advancedHuapingText;
    private TextView advancedRangesText;
    private TextView advancedTouchMoveText;
    private TextView advancedDirectionText;
    /**
     * Mode number of the sub-view currently shown. It is 0 until a show method runs, and
     * afterwards one of 1 to 3, 6 to 17 or 19, the only values the show methods assign.
     * hideCurrentView and both getters switch on it, so it must only name a sub-view that has
     * already been created.
     */
    int keyMode;
    /**
     * One field per mode. Each is null until its show method first builds it and adds it to
     * tabViewLayout; after that the same instance is shown and hidden again rather than rebuilt.
     */
    KeyMappingView clickView;
    KeyMappingView touchMoveView;
    KeyMappingView rangeView;
    KeyMappingView moveView;
    KeyMappingView rockerView;
    KeyMappingView huapingView;
    KeyMappingView longClickView;
    KeyMappingView separateView;
    KeyMappingView directionView;
    KeyMappingView gestureView;
    KeyMappingView fpsView;
    KeyMappingView intelligenceFpsView;
    KeyMappingView watchFightView;
    KeyMappingView slideDiscView;
    KeyMappingView adjustFpsValueView;
    NewKeySettingMobaModeView mobaModeView;
    /**
     * Receives onSave and onCancel from the OK and close buttons. onClick uses it without a null
     * check, so setKeySettingCallbackListener must be called before those buttons can be tapped.
     */
    KeySettingCallback callback;
    View mobaHandleLayout;
    View mobaKeyboardLayout;
    RelativeLayout basicModeLayout;
    RelativeLayout fpsAllLayout;
    RelativeLayout fpsFpsLayout;
    RelativeLayout fpsIntelligenceLayout;
    RelativeLayout fpsAdjustLayout;
    RelativeLayout mobaAllLayout;
    RelativeLayout longClickLayout;
    RelativeLayout relationRockerLayout;
    RelativeLayout advancedFeaturesLayout;
    RelativeLayout advancedGesturesLayout;
    RelativeLayout advancedMovesLayout;
    RelativeLayout advancedSeparateLayout;
    RelativeLayout advancedHuapingLayout;
    RelativeLayout advancedRangesLayout;
    RelativeLayout advancedTouchMoveLayout;
    RelativeLayout advancedDirectionLayout;
    RelativeLayout mobaKeyboardCancelLayout;
    RelativeLayout mobaCharacterMoveLayout;
    RelativeLayout mobaRelationMouseLayout;
    RelativeLayout mobaSlideDiscLayout;
    RelativeLayout mobaWatchFightLayout;
    /**
     * Screen position of the key's centre. It places the ring, the key image and the index badge
     * in addLayout, and is passed to the position editors.
     */
    private int centerX;
    private int centerY;
    /**
     * Only one of copyNormalKey and multiFunctionKey is assigned, by the matching constructor.
     * isNormalKey records which one, and decides the apply method, the getter used on save, the
     * fps tab default and the branch of the gesture-limit check.
     */
    private KeyMappingData.CopyNormalKey copyNormalKey;
    private String keyName;
    private Bitmap keyBitmap;
    /**
     * Assigned in both constructors before initViews runs, which is what lets initViews disable
     * the tab rows; it is also passed on to most sub-views.
     */
    protected boolean readOnly;
    private boolean isTemplate;
    private boolean isNormalKey;
    private KeyMappingData.MultiFunctionKey multiFunctionKey;
    /**
     * Shared with the sub-views that take an ItemStateView. It lets them show or hide the ring
     * overlay around the key, change the ring width, and raise the in-panel toast.
     */
    private ItemStateView clickCallback = new ItemStateView() {
        // Last positive radius passed to updateState. getStatus returns 50 until a sub-view
        // reports one, independent of the width 20 that loadKeyImage first gives the ring.
        private int ringSize = 50;

        @Override
        public void updateState(boolean visible, int radius) {
            // Showing only touches addLayout's visibility when it is not already visible. A radius
            // of 0 or less, such as the -1 passed around the gesture editor, keeps the current
            // ring width and the stored size.
            if (visible) {
                if (NewKeySettingView.this.addLayout.getVisibility() != View.VISIBLE) {
                    NewKeySettingView.this.addLayout.setVisibility(View.VISIBLE);
                }

                if (radius > 0) {
                    NewKeySettingView.this.ringView.setRingWidth(radius);
                    this.ringSize = radius;
                }

                Log.d("KeySettingClickView#", "8:" + this.ringSize);
                Log.d("KeySettingView12", "virtualSize:" + this.ringSize);
            } else {
                // Hiding uses GONE and leaves the ring width and ringSize as they were, so the
                // next show restores the same ring.
                NewKeySettingView.this.addLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void setHint(String hint) {
            // Sub-view hints go through the same timed toast that this panel uses for its own
            // messages.
            NewKeySettingView.this.showToast(hint);
        }

        @Override
        public int getStatus() {
            return this.ringSize;
        }
    };

    /**
     * Constructor for a normal key: it stores the copy data and sets isNormalKey, so initialize
     * takes the applyCopyKey path. Every field that initViews and initialize read, including
     * readOnly, the centre point and the key name, must be assigned before those two calls, which
     * is why they come last.
     */
    public NewKeySettingView(Context context, String keyName, Bitmap keyBitmap, KeyMappingData.CopyNormalKey data, int centerXInScreen, int centerYInScreen, boolean isTemplate, boolean isReadOnly) {
        super(context);
        this.centerX = centerXInScreen;
        this.centerY = centerYInScreen;
        this.copyNormalKey = data;
        this.keyName = keyName;
        this.keyBitmap = keyBitmap;
        this.readOnly = isReadOnly;
        this.isTemplate = isTemplate;
        this.isNormalKey = true;
        this.initViews();
        this.initialize();
    }

    /**
     * Constructor for a multi-function key. It matches the other one except that it stores the
     * MultiFunctionKey and clears isNormalKey, so initialize takes the applyRawKey path.
     */
    public NewKeySettingView(Context context, String keyName, Bitmap keyBitmap, KeyMappingData.MultiFunctionKey key, int centerXInScreen, int centerYInScreen, boolean isTemplate, boolean isReadOnly) {
        super(context);
        this.centerX = centerXInScreen;
        this.centerY = centerYInScreen;
        this.multiFunctionKey = key;
        this.keyName = keyName;
        this.keyBitmap = keyBitmap;
        this.readOnly = isReadOnly;
        this.isTemplate = isTemplate;
        this.isNormalKey = false;
        this.initViews();
        this.initialize();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children directly to this FrameLayout,
        // so every lookup below searches the new hierarchy.
        LayoutInflater.from(this.getContext()).inflate(R.layout.new_keysetting_key_nom_dialog, this);
        this.addLayout = this.findViewById(R.id.add_layout);
        this.keyImage = ViewFinder.findView(this, R.id.key_img);
        this.keyIndexText = ViewFinder.findView(this, R.id.key_index);
        this.tabViewLayout = ViewFinder.findView(this, R.id.tab_view_layout);
        // findClickableView is given this view as the listener, so taps on such ids arrive in
        // onClick. Views found with findView alone are not routed there.
        ViewFinder.findClickableView(this, R.id.tip, this);
        this.switchButton = ViewFinder.findView(this, R.id.switch_button);
        this.hideText = ViewFinder.findView(this, R.id.tv_hide);
        this.showText = ViewFinder.findView(this, R.id.tv_show);
        this.handleScrollView = ViewFinder.findView(this, R.id.handle_scrollview);
        this.allLayout = ViewFinder.findView(this, R.id.all_layout);
        this.dialogCloseImage = ViewFinder.findClickableView(this, R.id.dialog_close, this);
        this.mainLayout = ViewFinder.findView(this, R.id.main_layout);
        this.switchContainerLayout = ViewFinder.findView(this, R.id.rl_sb_container);
        this.mouseSettingText = ViewFinder.findClickableView(this, R.id.key_nom_mouse_setting, this);
        this.mouseSettingFrame = ViewFinder.findClickableView(this, R.id.key_nom_frame, this);
        ViewFinder.findClickableView(this, R.id.btn_close, this);
        ViewFinder.findClickableView(this, R.id.dialog_ok, this);
        this.webLayout = ViewFinder.findView(this, R.id.web_layouts);
        this.webView = ViewFinder.findView(this, R.id.tip_webViews);
        this.progressBar = ViewFinder.findView(this, R.id.tip_progresss);
        this.toastText = ViewFinder.findView(this, R.id.toast_content);
        this.tabScrollView = ViewFinder.findView(this, R.id.tab_scrollview);
        // Top-level tab rows. Their visibility is later checked by the apply methods to decide
        // whether a stored mode can be shown or must fall back to basic mode.
        this.basicModeLayout = ViewFinder.findClickableView(this, R.id.basic_mode_layout, this);
        this.fpsAllLayout = ViewFinder.findClickableView(this, R.id.fps_all_layout, this);
        this.mobaAllLayout = ViewFinder.findClickableView(this, R.id.moba_all_layout, this);
        this.longClickLayout = ViewFinder.findClickableView(this, R.id.long_click_layout, this);
        this.relationRockerLayout = ViewFinder.findClickableView(this, R.id.relation_rocker_layout, this);
        this.advancedFeaturesLayout = ViewFinder.findClickableView(this, R.id.advanced_features_layout, this);
        this.basicModeText = ViewFinder.findView(this, R.id.basic_mode_text);
        this.fpsAllText = ViewFinder.findView(this, R.id.fps_all_text);
        this.mobaAllText = ViewFinder.findView(this, R.id.moba_all_text);
        this.longClickText = ViewFinder.findView(this, R.id.long_click_text);
        this.relationRockerText = ViewFinder.findView(this, R.id.relation_rocker_text);
        this.advancedFeaturesText = ViewFinder.findView(this, R.id.dvanced_features_text);
        this.secondTab = ViewFinder.findView(this, R.id.second_tab);
        this.fpsSecondTab = ViewFinder.findView(this, R.id.fps_second_tab);
        this.mobaSecondTab = ViewFinder.findView(this, R.id.moba_second_tab);
        this.mobaHandleLayout = ViewFinder.findView(this, R.id.moba_handle_relevant_layout);
        this.mobaKeyboardLayout = ViewFinder.findView(this, R.id.moba_keyboard_relevant_layout);
        this.advancedSecondTab = ViewFinder.findView(this, R.id.dvanced_features_second_tab);
        // Second-level rows for the fps, advanced and moba groups. selectSecondTab treats all of
        // them as one group where only one can be selected.
        this.fpsFpsLayout = ViewFinder.findClickableView(this, R.id.fps_second_tab_fps_layout, this);
        this.fpsIntelligenceLayout = ViewFinder.findClickableView(this, R.id.fps_second_tab_intelligence_fps_layout, this);
        this.fpsAdjustLayout = ViewFinder.findClickableView(this, R.id.fps_second_tab_adjust_fps_value_layout, this);
        this.advancedGesturesLayout = ViewFinder.findClickableView(this, R.id.dvanced_features_second_tab_gestures_layout, this);
        this.advancedMovesLayout = ViewFinder.findClickableView(this, R.id.dvanced_features_second_tab_moves_layout, this);
        this.advancedSeparateLayout = ViewFinder.findClickableView(this, R.id.dvanced_features_second_tab_separate_layout, this);
        this.advancedHuapingLayout = ViewFinder.findClickableView(this, R.id.dvanced_features_second_tab_huaping_layout, this);
        this.advancedRangesLayout = ViewFinder.findClickableView(this, R.id.dvanced_features_second_tab_ranges_layout, this);
        this.advancedTouchMoveLayout = ViewFinder.findClickableView(this, R.id.dvanced_features_second_tab_touch_move_layout, this);
        this.advancedDirectionLayout = ViewFinder.findClickableView(this, R.id.dvanced_features_second_tab_direction_stroke_layout, this);
        this.mobaKeyboardCancelLayout = ViewFinder.findClickableView(this, R.id.moba_second_tab_keyboard_relevant_cacle_layout, this);
        this.mobaCharacterMoveLayout = ViewFinder.findClickableView(this, R.id.moba_second_tab_keyboard_relevant_character_move_layout, this);
        this.mobaRelationMouseLayout = ViewFinder.findClickableView(this, R.id.moba_second_tab_keyboard_relevant_relation_mouse_layout, this);
        this.mobaSlideDiscLayout = ViewFinder.findClickableView(this, R.id.moba_second_tab_slide_disc_relative_layout, this);
        this.mobaWatchFightLayout = ViewFinder.findClickableView(this, R.id.moba_second_tab_watch_fight_layout, this);
        this.fpsFpsText = ViewFinder.findView(this, R.id.fps_second_tab_fps_text);
        this.fpsIntelligenceText = ViewFinder.findView(this, R.id.fps_second_tab_intelligence_fps_text);
        this.fpsAdjustText = ViewFinder.findView(this, R.id.fps_second_tab_adjust_fps_value_text);
        this.mobaSlideDiscText = ViewFinder.findView(this, R.id.moba_second_tab_slide_disc_relative_text);
        this.mobaWatchFightText = ViewFinder.findView(this, R.id.moba_second_tab_watch_fight_text);
        this.mobaCancelText = ViewFinder.findView(this, R.id.moba_second_tab_keyboard_relevant_cacle_text);
        this.mobaCharacterMoveText = ViewFinder.findView(this, R.id.moba_second_tab_keyboard_relevant_character_move_text);
        this.mobaRelationMouseText = ViewFinder.findView(this, R.id.moba_second_tab_keyboard_relevant_relation_mouse_text);
        this.advancedGesturesText = ViewFinder.findView(this, R.id.dvanced_features_second_tab_key_gesture_text);
        this.advancedMovesText = ViewFinder.findView(this, R.id.dvanced_features_second_tab_key_moves_text);
        this.advancedSeparateText = ViewFinder.findView(this, R.id.dvanced_features_second_tab_separate_text);
        this.advancedHuapingText = ViewFinder.findView(this, R.id.dvanced_features_second_tab_huaping_text);
        this.advancedRangesText = ViewFinder.findView(this, R.id.dvanced_features_second_tab_key_ranges_tv_text);
        this.advancedTouchMoveText = ViewFinder.findView(this, R.id.dvanced_features_second_tab_touch_move_tv_text);
        this.advancedDirectionText = ViewFinder.findView(this, R.id.dvanced_features_second_tab_direction_stroke_text);
        // close_view and open_view drive setPanelVisible, which is separate from the rotate-based
        // collapse that dialog_close triggers.
        this.closeView = ViewFinder.findClickableView(this, R.id.close_view, this);
        this.openView = ViewFinder.findClickableView(this, R.id.open_view, this);
        this.buttonLayout = ViewFinder.findView(this, R.id.button_layout);
        // Read-only mode disables only the tab and sub-tab rows, so the user cannot switch modes.
        // OK, close, tip, mouse setting and the panel buttons stay active.
        if (this.readOnly) {
            this.basicModeLayout.setEnabled(false);
            this.mobaAllLayout.setEnabled(false);
            this.fpsAllLayout.setEnabled(false);
            this.longClickLayout.setEnabled(false);
            this.relationRockerLayout.setEnabled(false);
            this.advancedFeaturesLayout.setEnabled(false);
            this.fpsFpsLayout.setEnabled(false);
            this.fpsIntelligenceLayout.setEnabled(false);
            this.fpsAdjustLayout.setEnabled(false);
            this.advancedGesturesLayout.setEnabled(false);
            this.advancedMovesLayout.setEnabled(false);
            this.advancedSeparateLayout.setEnabled(false);
            this.advancedHuapingLayout.setEnabled(false);
            this.advancedRangesLayout.setEnabled(false);
            this.advancedTouchMoveLayout.setEnabled(false);
            this.advancedDirectionLayout.setEnabled(false);
            this.mobaKeyboardCancelLayout.setEnabled(false);
            this.mobaCharacterMoveLayout.setEnabled(false);
            this.mobaRelationMouseLayout.setEnabled(false);
            this.mobaSlideDiscLayout.setEnabled(false);
            this.mobaWatchFightLayout.setEnabled(false);
        }

    }

    private void initialize() {
        // loadKeyImage runs first because it creates ringView, which clickCallback uses as soon as
        // a sub-view reports state, and sub-views are created by the apply methods. The switch
        // listener is bound before those methods set the switch from the stored key. The web view
        // is configured last.
        this.loadKeyImage();
        this.bindToggleListener();
        this.showTip(this.keyName);
        if (this.isNormalKey) {
            this.applyCopyKey();
        } else {
            this.applyRawKey();
        }

        this.initWebView();
    }

    private void loadKeyImage() {
        // current_model later decides which image set the shoulder keys use; a null value selects
        // the second set.
        String current_model = AppState.userIdText;
        ImageView keyImageInCircle = new ImageView(this.getContext());
        // The ring is added to addLayout first, so the key image and the badge added afterwards
        // draw above it. -2 is WRAP_CONTENT.
        this.ringView = new RingView(this.getContext(), this.centerX, this.centerY);
        this.ringView.setRingWidth(20);
        FrameLayout.LayoutParams ringParams = new FrameLayout.LayoutParams(-2, -2);
        this.addLayout.addView(this.ringView, ringParams);
        FrameLayout.LayoutParams ringLayoutParams;
        // With a bitmap, the image is sized to the bitmap's width and placed by margins around the
        // centre. For width 100 and centre (500, 300), the left and top margins are 450 and 250.
        // The same bitmap is shown in the header image keyImage.
        if (this.keyBitmap != null) {
            keyImageInCircle.setImageBitmap(this.keyBitmap);
            int size = this.keyBitmap.getWidth();
            ringLayoutParams = new FrameLayout.LayoutParams(size, size);
            ringLayoutParams.setMargins(this.centerX - size / 2, this.centerY - size / 2, this.centerX + size / 2, this.centerY + size / 2);
            this.addLayout.addView(keyImageInCircle, ringLayoutParams);
            this.keyImage.setImageBitmap(this.keyBitmap);
        } else if (this.keyName.contains("MULTI")) {
            int descTextSize = (int) this.getContext().getResources().getDimension(R.dimen.px40);
            // getColor returns the resolved colour int, which is the value setTextColor expects
            // below.
            int descTextColorResId = this.getContext().getResources().getColor(R.color.main_primary_red);
            String key = this.keyName.substring(4, 7);
            // These are independent ifs, not else-ifs. If the three characters match more than one
            // letter or pair, the last matching check sets the final image on both views.
            if (key.contains("A")) {
                keyImageInCircle.setImageResource(R.mipmap.key_a_big);
                this.keyImage.setImageResource(R.mipmap.key_a_big);
            }

            if (key.contains("B")) {
                keyImageInCircle.setImageResource(R.mipmap.key_b_big);
                this.keyImage.setImageResource(R.mipmap.key_b_big);
            }

            if (key.contains("X")) {
                keyImageInCircle.setImageResource(R.mipmap.key_x_big);
                this.keyImage.setImageResource(R.mipmap.key_x_big);
            }

            if (key.contains("Y")) {
                keyImageInCircle.setImageResource(R.mipmap.key_y_big);
                this.keyImage.setImageResource(R.mipmap.key_y_big);
            }

            // When current_model is non-null and lacks AX1, the shoulder keys use the lb, lt, rb
            // and rt images. Otherwise, including when it is null, they use the l1, l2, r1 and r2
            // images.
            if (current_model != null && !current_model.contains("AX1")) {
                if (key.contains("L1")) {
                    keyImageInCircle.setImageResource(R.mipmap.key_lb_big);
                    this.keyImage.setImageResource(R.mipmap.key_lb_big);
                }

                if (key.contains("L2")) {
                    keyImageInCircle.setImageResource(R.mipmap.key_lt_big);
                    this.keyImage.setImageResource(R.mipmap.key_lt_big);
                }

                if (key.contains("R1")) {
                    keyImageInCircle.setImageResource(R.mipmap.key_rb_big);
                    this.keyImage.setImageResource(R.mipmap.key_rb_big);
                }

                if (key.contains("R2")) {
                    keyImageInCircle.setImageResource(R.mipmap.key_rt_big);
                    this.keyImage.setImageResource(R.mipmap.key_rt_big);
                }
            } else {
                if (key.contains("L1")) {
                    keyImageInCircle.setImageResource(R.mipmap.key_l1_big);
                    this.keyImage.setImageResource(R.mipmap.key_l1_big);
                }

                if (key.contains("L2")) {
                    keyImageInCircle.setImageResource(R.mipmap.key_l2_big);
                    this.keyImage.setImageResource(R.mipmap.key_l2_big);
                }

                if (key.contains("R1")) {
                    keyImageInCircle.setImageResource(R.mipmap.key_r1_big);
                    this.keyImage.setImageResource(R.mipmap.key_r1_big);
                }

                if (key.contains("R2")) {
                    keyImageInCircle.setImageResource(R.mipmap.key_r2_big);
                    this.keyImage.setImageResource(R.mipmap.key_r2_big);
                }
            }

            // Fixed 119-pixel image placed with a 59-pixel offset, which is 119 / 2 rounded down.
            // For centre (500, 300) its top-left corner is at (441, 241).
            ringLayoutParams = new FrameLayout.LayoutParams(119, 119);
            ringLayoutParams.setMargins(this.centerX - 59, this.centerY - 59, this.centerX + 59, this.centerY + 59);
            this.addLayout.addView(keyImageInCircle, ringLayoutParams);
            TextView keyDescText = new TextView(this.getContext());
            keyDescText.setBackgroundResource(R.drawable.bg_circle_with_30);
            keyDescText.setTextColor(descTextColorResId);
            keyDescText.setTextSize(10.0F);
            // The final character of keyName is shown both in the badge over the ring and in
            // keyIndexText. keyIndexText only becomes visible on this path.
            String data = this.keyName.substring(this.keyName.length() - 1);
            keyDescText.setText(data + "");
            keyDescText.getPaint().setFakeBoldText(true);
            keyDescText.setGravity(Gravity.CENTER);
            // The badge is a square whose side is the px40 dimension. Its top-left corner sits 20
            // right and 10 below the centre, so it overlaps the lower right of the key image.
            FrameLayout.LayoutParams descLayoutParams = new FrameLayout.LayoutParams((int) descTextSize, (int) descTextSize);
            descLayoutParams.setMargins(this.centerX + 20, this.centerY + 10, this.centerX + 20, this.centerY + 10);
            this.addLayout.addView(keyDescText, descLayoutParams);
            this.keyIndexText.setVisibility(View.VISIBLE);
            this.keyIndexText.setText(data + "");
        }

    }

    private void bindToggleListener() {
        this.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Both pending fade-ins are cancelled first, so only the delayed show posted by
                // the latest toggle can still run.
                NewKeySettingView.this.hideText.removeCallbacks(NewKeySettingView.this.pendingHideTextShow);
                NewKeySettingView.this.showText.removeCallbacks(NewKeySettingView.this.pendingShowTextShow);
                // Checked brings hideText in and takes showText out, and unchecked does the
                // reverse. The incoming label appears after a 100 ms delay with a 200 ms fade. The
                // outgoing label is set GONE right after its 100 ms fade-out starts.
                if (checked) {
                    if (NewKeySettingView.this.hideText.getVisibility() == View.GONE) {
                        // The delay is posted on hideText itself, so the removeCallbacks call on
                        // hideText above can cancel it.
                        NewKeySettingView.this.hideText.postDelayed(NewKeySettingView.this.pendingHideTextShow = new Runnable() {
                            public void run() {
                                NewKeySettingView.this.hideText.setVisibility(View.VISIBLE);
                                ViewCompat.animate(NewKeySettingView.this.hideText).alpha(1.0F).withLayer().setListener((ViewPropertyAnimatorListener) null).setDuration(200L).start();
                            }
                        }, 100L);
                    }

                    if (NewKeySettingView.this.showText.getVisibility() == View.VISIBLE) {
                        ViewCompat.animate(NewKeySettingView.this.showText).alpha(0.0F).withLayer().setListener((ViewPropertyAnimatorListener) null).setDuration(100L).start();
                        NewKeySettingView.this.showText.setVisibility(View.GONE);
                    }
                } else {
                    if (NewKeySettingView.this.hideText.getVisibility() == View.VISIBLE) {
                        ViewCompat.animate(NewKeySettingView.this.hideText).alpha(0.0F).withLayer().setListener((ViewPropertyAnimatorListener) null).setDuration(100L).start();
                        NewKeySettingView.this.hideText.setVisibility(View.GONE);
                    }

                    if (NewKeySettingView.this.showText.getVisibility() == View.GONE) {
                        NewKeySettingView.this.showText.postDelayed(NewKeySettingView.this.pendingShowTextShow = new Runnable() {
                            public void run() {
                                ViewCompat.animate(NewKeySettingView.this.showText).alpha(1.0F).withLayer().setListener((ViewPropertyAnimatorListener) null).setDuration(200L).start();
                                NewKeySettingView.this.showText.setVisibility(View.VISIBLE);
                            }
                        }, 100L);
                    }
                }

            }
        });
    }

    private void applyRawKey() {
        try {
            if (this.multiFunctionKey != null) {
                // The show-key switch is restored before the mode view is picked, so the label
                // pair already matches the saved flag.
                this.switchButton.setChecked(this.multiFunctionKey.isShowKeyBtn());
                int modeData = this.multiFunctionKey.getKeyMode();
                // For this game in cache mode 2, gesture keys are shown in the basic mode
                if ("com.tencent.tmgp.sgame".equals(AppState.selectedTag) && AppState.cacheMode == 2) {
                    // The remap changes only this local mode number. The key object is left as it
                    // was, unlike in switchToBasicMode, which rewrites the key's own mode.
                    switch (modeData) {
                        case 3:
                            modeData = 1;
                            break;
                        default:
                            break;
                    }
                }

                // Each case follows the same order. The show method comes first, because it
                // creates the sub-view field on first use and setData would otherwise run on null.
                // Then come setData, a deferred scroll to the tab, and tab selection. Where the
                // mode's tab row is hidden, switchToBasicMode opens the key in basic mode instead.
                switch (modeData) {
                    case 1:
                        // Basic mode has no visibility check, so mode 1 always opens the click
                        // view and the basic tab.
                        this.showClickView();

                        this.clickView.setData(this.multiFunctionKey);
                        this.scrollIntoViewOnDraw(this.basicModeLayout);
                        this.selectTab(this.basicModeLayout);
                        break;
                    case 2:

                        // Relation rocker needs only its top-level tab to be visible; it has no
                        // sub-tab row.
                        if (this.relationRockerLayout.getVisibility() == View.VISIBLE) {
                            this.showRockerView();

                            this.rockerView.setData(this.multiFunctionKey);
                            this.scrollIntoViewOnDraw(this.relationRockerLayout);
                            this.selectTab(this.relationRockerLayout);
                        } else {
                            this.switchToBasicMode();
                        }
                        break;
                    case 3:

                        // Advanced modes need both the advanced tab and their own sub-tab visible.
                        // If either is hidden, the key falls back to basic mode and its stored
                        // mode becomes 1.
                        if (this.advancedFeaturesLayout.getVisibility() == View.VISIBLE && this.advancedGesturesLayout.getVisibility() == View.VISIBLE) {
                            this.showGestureView();
                            this.gestureView.setData(this.multiFunctionKey);
                            this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                            this.selectAdvancedGesturesTab();
                        } else {
                            this.switchToBasicMode();
                        }
                        break;
                    // Modes 4, 5, 18 and unknown values show nothing. keyMode stays at its
                    // previous value, which is 0 on first load, and no tab is selected. A later
                    // save then goes through the getters' default branch and returns a new key in
                    // mode 1.
                    case 4:
                    case 5:
                    case 18:
                    default:
                        break;
                    case 6:

                        if (this.advancedFeaturesLayout.getVisibility() == View.VISIBLE && this.advancedHuapingLayout.getVisibility() == View.VISIBLE) {
                            this.showHuapingView();
                            this.huapingView.setData(this.multiFunctionKey);
                            this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                            this.selectAdvancedHuapingTab();
                        } else {
                            this.switchToBasicMode();
                        }
                        break;
                    case 7:
                        if (this.advancedFeaturesLayout.getVisibility() == View.VISIBLE && this.advancedMovesLayout.getVisibility() == View.VISIBLE) {
                            this.showMoveView();

                            this.moveView.setData(this.multiFunctionKey);
                            this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                            this.selectAdvancedMovesTab();
                        } else {
                            this.switchToBasicMode();
                        }
                        break;
                    case 8:
                        if (this.longClickLayout.getVisibility() == View.VISIBLE) {
                            this.showLongClickView();

                            this.longClickView.setData(this.multiFunctionKey);
                            this.scrollIntoViewOnDraw(this.longClickLayout);
                            this.selectTab(this.longClickLayout);
                        } else {
                            this.switchToBasicMode();
                        }
                        break;
                    case 9:
                        if (this.advancedFeaturesLayout.getVisibility() == View.VISIBLE && this.advancedSeparateLayout.getVisibility() == View.VISIBLE) {
                            this.showSeparateView();

                            this.separateView.setData(this.multiFunctionKey);
                            this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                            this.selectAdvancedSeparateTab();
                        } else {
                            this.switchToBasicMode();
                        }
                        break;
                    case 10:

                        // Ranges (10) and direction (11) skip the visibility check, so they open
                        // their sub-tab even if its row is hidden.
                        this.showRangeView();

                        this.rangeView.setData(this.multiFunctionKey);
                        this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                        this.selectAdvancedRangesTab();
                        break;
                    case 11:

                        this.showDirectionView();

                        this.directionView.setData(this.multiFunctionKey);
                        this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                        this.selectAdvancedDirectionTab();
                        break;
                    case 12:

                        if (this.fpsAllLayout.getVisibility() == View.VISIBLE && this.fpsFpsLayout.getVisibility() == View.VISIBLE) {
                            // The fps sub-view is chosen only when both the fps tab and the fps
                            // sub-tab are visible. The intelligence (14) and adjust (19) cases
                            // apply the same rule to their own sub-tabs.
                            this.showFpsView();

                            this.fpsView.setData(this.multiFunctionKey);
                            this.scrollIntoViewOnDraw(this.fpsAllLayout);
                            this.selectFpsTab();
                        } else {
                            this.switchToBasicMode();
                        }
                        break;
                    case 13:
                        if (this.advancedFeaturesLayout.getVisibility() == View.VISIBLE && this.advancedTouchMoveLayout.getVisibility() == View.VISIBLE) {
                            this.showTouchMoveView();
                            this.touchMoveView.setData(this.multiFunctionKey);
                            this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                            this.selectAdvancedTouchMoveTab();
                        } else {
                            this.switchToBasicMode();
                        }
                        break;
                    case 14:

                        if (this.fpsAllLayout.getVisibility() == View.VISIBLE && this.fpsIntelligenceLayout.getVisibility() == View.VISIBLE) {
                            this.showIntelligenceFpsView();

                            this.intelligenceFpsView.setData(this.multiFunctionKey);
                            this.scrollIntoViewOnDraw(this.fpsAllLayout);
                            this.selectFpsIntelligenceTab();
                        } else {
                            this.switchToBasicMode();
                        }
                        break;
                    case 15:

                        if (this.mobaAllLayout.getVisibility() == View.VISIBLE && this.mobaWatchFightLayout.getVisibility() == View.VISIBLE) {
                            // Watch fight and slide disc (16) need the moba tab and their own
                            // sub-tab visible; otherwise the key opens in basic mode.
                            this.showWatchFightView();

                            this.watchFightView.setData(this.multiFunctionKey);
                            this.scrollIntoViewOnDraw(this.mobaAllLayout);
                            this.selectMobaWatchFightTab();
                        } else {
                            this.switchToBasicMode();
                        }
                        break;
                    case 16:

                        if (this.mobaAllLayout.getVisibility() == View.VISIBLE && this.mobaSlideDiscLayout.getVisibility() == View.VISIBLE) {
                            this.showSlideDiscView();

                            this.slideDiscView.setData(this.multiFunctionKey);
                            this.scrollIntoViewOnDraw(this.mobaAllLayout);
                            this.selectMobaSlideDiscTab();
                        } else {
                            this.switchToBasicMode();
                        }
                        break;
                    case 17:

                        // Moba mode accepts the key when the moba tab and at least one of the
                        // three keyboard sub-tabs are visible. -1 tells showMobaMode not to push a
                        // key function, because the sub-tab is chosen below from the stored
                        // MobaModeData.
                        if (this.mobaAllLayout.getVisibility() == View.VISIBLE && (this.mobaKeyboardCancelLayout.getVisibility() == View.VISIBLE || this.mobaCharacterMoveLayout.getVisibility() == View.VISIBLE || this.mobaRelationMouseLayout.getVisibility() == View.VISIBLE)) {
                            this.showMobaMode(-1);

                            this.mobaModeView.setData(this.multiFunctionKey);
                            this.scrollIntoViewOnDraw(this.mobaAllLayout);
                            // Only key functions 1, 2 and 3 select tabs. Any other value, or
                            // missing MobaModeData, leaves the moba view showing with no top-level
                            // or second-level tab selected, because selectTab is only reached
                            // through the selectMoba methods.
                            if (this.multiFunctionKey != null) {
                                KeyMappingData.MobaModeData mobaModeData = this.multiFunctionKey.getMobaModeData();
                                if (mobaModeData != null) {
                                    int mobaModeDataKeyFunction = mobaModeData.getKeyFunction();
                                    if (mobaModeDataKeyFunction == 1) {
                                        this.selectMobaCancelTab();
                                    } else if (mobaModeDataKeyFunction == 2) {
                                        this.selectMobaCharacterMoveTab();
                                    } else if (mobaModeDataKeyFunction == 3) {
                                        this.selectMobaRelationMouseTab();
                                    }
                                }
                            }
                        } else {
                            this.switchToBasicMode();
                        }
                        break;
                    case 19:

                        if (this.fpsAllLayout.getVisibility() == View.VISIBLE && this.fpsAdjustLayout.getVisibility() == View.VISIBLE) {
                            this.showAdjustFpsView();

                            this.adjustFpsValueView.setData(this.multiFunctionKey);
                            this.scrollIntoViewOnDraw(this.fpsAllLayout);
                            this.selectFpsAdjustTab();
                        } else {
                            this.switchToBasicMode();
                        }
                }
            } else {

                // With no key data, the panel opens in basic mode without calling setData, so
                // nothing is loaded into the click view.
                this.showClickView();
                this.scrollIntoViewOnDraw(this.basicModeLayout);
                this.selectTab(this.basicModeLayout);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirror of applyRawKey for normal keys. It uses the same mode numbers, visibility checks and
     * tabs, but data goes in through setDataByCopy, and fallbacks go through
     * switchCopyToBasicMode, which rewrites copyNormalKey's own mode to 1.
     */
    private void applyCopyKey() {
        try {
            if (this.copyNormalKey != null) {
                this.switchButton.setChecked(this.copyNormalKey.isShowKeyBtn());
                int modeDataKeyModel = this.copyNormalKey.getKeyMode();
                // For this game in cache mode 2, gesture keys are shown in the basic mode
                if ("com.tencent.tmgp.sgame".equals(AppState.selectedTag) && AppState.cacheMode == 2) {
                    // As in applyRawKey, the remap touches only the local number and not
                    // copyNormalKey.
                    switch (modeDataKeyModel) {
                        case 3:
                            modeDataKeyModel = 1;
                            break;
                        default:
                            break;
                    }
                }

                // The copy path shares the mode numbering with the multi-function path, so each
                // case opens the same sub-view and tab as the case with the same number there.
                switch (modeDataKeyModel) {
                    case 1:
                        this.showClickView();

                        this.clickView.setDataByCopy(this.copyNormalKey);
                        this.scrollIntoViewOnDraw(this.basicModeLayout);
                        this.selectTab(this.basicModeLayout);
                        break;
                    case 2:

                        if (this.relationRockerLayout.getVisibility() == View.VISIBLE) {
                            this.showRockerView();

                            this.rockerView.setDataByCopy(this.copyNormalKey);
                            this.scrollIntoViewOnDraw(this.relationRockerLayout);
                            this.selectTab(this.relationRockerLayout);
                        } else {
                            this.switchCopyToBasicMode();
                        }
                        break;
                    case 3:

                        if (this.advancedFeaturesLayout.getVisibility() == View.VISIBLE && this.advancedGesturesLayout.getVisibility() == View.VISIBLE) {
                            this.showGestureView();

                            this.gestureView.setDataByCopy(this.copyNormalKey);
                            this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                            this.selectAdvancedGesturesTab();
                        } else {
                            this.switchCopyToBasicMode();
                        }
                        break;
                    case 4:
                    case 5:
                    case 18:
                    default:
                        break;
                    case 6:
                        if (this.advancedFeaturesLayout.getVisibility() == View.VISIBLE && this.advancedHuapingLayout.getVisibility() == View.VISIBLE) {
                            this.showHuapingView();
                            this.huapingView.setDataByCopy(this.copyNormalKey);
                            this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                            this.selectAdvancedHuapingTab();
                        } else {
                            this.switchCopyToBasicMode();
                        }
                        break;
                    case 7:

                        if (this.advancedFeaturesLayout.getVisibility() == View.VISIBLE && this.advancedMovesLayout.getVisibility() == View.VISIBLE) {
                            this.showMoveView();

                            this.moveView.setDataByCopy(this.copyNormalKey);
                            this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                            this.selectAdvancedMovesTab();
                        } else {
                            this.switchCopyToBasicMode();
                        }
                        break;
                    case 8:

                        if (this.longClickLayout.getVisibility() == View.VISIBLE) {
                            this.showLongClickView();

                            this.longClickView.setDataByCopy(this.copyNormalKey);
                            this.scrollIntoViewOnDraw(this.longClickLayout);
                            this.selectTab(this.longClickLayout);
                        } else {
                            this.switchCopyToBasicMode();
                        }
                        break;
                    case 9:

                        if (this.advancedFeaturesLayout.getVisibility() == View.VISIBLE && this.advancedSeparateLayout.getVisibility() == View.VISIBLE) {
                            this.showSeparateView();

                            this.separateView.setDataByCopy(this.copyNormalKey);
                            this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                            this.selectAdvancedSeparateTab();
                        } else {
                            this.switchCopyToBasicMode();
                        }
                        break;
                    case 10:

                        this.showRangeView();

                        this.rangeView.setDataByCopy(this.copyNormalKey);
                        this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                        this.selectAdvancedRangesTab();
                        break;
                    case 11:

                        this.showDirectionView();

                        this.directionView.setDataByCopy(this.copyNormalKey);
                        this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                        this.selectAdvancedDirectionTab();
                        break;
                    case 12:

                        if (this.fpsAllLayout.getVisibility() == View.VISIBLE && this.fpsFpsLayout.getVisibility() == View.VISIBLE) {
                            this.showFpsView();

                            this.fpsView.setDataByCopy(this.copyNormalKey);
                            this.scrollIntoViewOnDraw(this.fpsAllLayout);
                            this.selectFpsTab();
                        } else {
                            this.switchCopyToBasicMode();
                        }
                        break;
                    case 13:

                        if (this.advancedFeaturesLayout.getVisibility() == View.VISIBLE && this.advancedTouchMoveLayout.getVisibility() == View.VISIBLE) {
                            this.showTouchMoveView();
                            this.touchMoveView.setDataByCopy(this.copyNormalKey);
                            this.scrollIntoViewOnDraw(this.advancedFeaturesLayout);
                            this.selectAdvancedTouchMoveTab();
                        } else {
                            this.switchCopyToBasicMode();
                        }
                        break;
                    case 14:

                        if (this.fpsAllLayout.getVisibility() == View.VISIBLE && this.fpsIntelligenceLayout.getVisibility() == View.VISIBLE) {
                            this.showIntelligenceFpsView();

                            this.intelligenceFpsView.setDataByCopy(this.copyNormalKey);
                            this.scrollIntoViewOnDraw(this.fpsAllLayout);
                            this.selectFpsIntelligenceTab();
                        } else {
                            this.switchCopyToBasicMode();
                        }
                        break;
                    case 15:

                        if (this.mobaAllLayout.getVisibility() == View.VISIBLE && this.mobaWatchFightLayout.getVisibility() == View.VISIBLE) {
                            this.showWatchFightView();

                            this.watchFightView.setDataByCopy(this.copyNormalKey);
                            this.scrollIntoViewOnDraw(this.mobaAllLayout);
                            this.selectMobaWatchFightTab();
                        } else {
                            this.switchCopyToBasicMode();
                        }
                        break;
                    case 16:

                        if (this.mobaAllLayout.getVisibility() == View.VISIBLE && this.mobaSlideDiscLayout.getVisibility() == View.VISIBLE) {
                            this.showSlideDiscView();

                            this.slideDiscView.setDataByCopy(this.copyNormalKey);
                            this.scrollIntoViewOnDraw(this.mobaAllLayout);
                            this.selectMobaSlideDiscTab();
                        } else {
                            this.switchCopyToBasicMode();
                        }
                        break;
                    case 17:

                        if (this.mobaAllLayout.getVisibility() == View.VISIBLE && (this.mobaKeyboardCancelLayout.getVisibility() == View.VISIBLE || this.mobaCharacterMoveLayout.getVisibility() == View.VISIBLE || this.mobaRelationMouseLayout.getVisibility() == View.VISIBLE)) {
                            this.showMobaMode(-1);

                            this.mobaModeView.setDataByCopy(this.copyNormalKey);
                            this.scrollIntoViewOnDraw(this.mobaAllLayout);
                            // The null check repeats the outer one; here too only key functions 1
                            // to 3 select a moba sub-tab, and any other value leaves the tabs
                            // unselected.
                            if (this.copyNormalKey != null) {
                                KeyMappingData.MobaModeData mobaModeData = this.copyNormalKey.getMobaModeData();
                                if (mobaModeData != null) {
                                    int dataKeyFunction = mobaModeData.getKeyFunction();
                                    if (dataKeyFunction == 1) {
                                        this.selectMobaCancelTab();
                                    } else if (dataKeyFunction == 2) {
                                        this.selectMobaCharacterMoveTab();
                                    } else if (dataKeyFunction == 3) {
                                        this.selectMobaRelationMouseTab();
                                    }
                                }
                            }
                        } else {
                            this.switchCopyToBasicMode();
                        }
                        break;
                    case 19:

                        if (this.fpsAllLayout.getVisibility() == View.VISIBLE && this.fpsAdjustLayout.getVisibility() == View.VISIBLE) {
                            this.showAdjustFpsView();

                            this.adjustFpsValueView.setDataByCopy(this.copyNormalKey);
                            this.scrollIntoViewOnDraw(this.fpsAllLayout);
                            this.selectFpsAdjustTab();
                        } else {
                            this.switchCopyToBasicMode();
                        }
                }
            } else {

                this.showClickView();
                this.scrollIntoViewOnDraw(this.basicModeLayout);
                this.selectTab(this.basicModeLayout);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the edited key back from the sub-view that keyMode names, and records analytics event
     * 10000 plus the mode; for example, mode 12 records 10012. Modes without a sub-view, including
     * 0 when nothing was shown, yield a fresh key in mode 1 and record no event. The name and the
     * switch state are then set on the result, overriding whatever the sub-view returned.
     */
    private KeyMappingData.MultiFunctionKey getMultiFunctionKey() {

        KeyMappingData.MultiFunctionKey data;
        switch (this.keyMode) {
            case 1:
                data = this.clickView.getData();
                BuryingPointReporter.recordEvent(10001);
                break;
            case 2:
                data = this.rockerView.getData();
                BuryingPointReporter.recordEvent(10002);
                break;
            case 3:
                data = this.gestureView.getData();
                BuryingPointReporter.recordEvent(10003);
                break;
            case 4:
            case 5:
            case 18:
            default:
                data = new KeyMappingData.MultiFunctionKey();
                // This default also covers keyMode 0, so a panel that never showed a sub-view
                // still returns a usable key in basic mode.
                data.setKeyMode(1);
                break;
            case 6:
                data = this.huapingView.getData();
                BuryingPointReporter.recordEvent(10006);
                break;
            case 7:
                data = this.moveView.getData();
                BuryingPointReporter.recordEvent(10007);
                break;
            case 8:
                data = this.longClickView.getData();
                BuryingPointReporter.recordEvent(10008);
                break;
            case 9:
                data = this.separateView.getData();
                BuryingPointReporter.recordEvent(10009);
                break;
            case 10:
                data = this.rangeView.getData();
                BuryingPointReporter.recordEvent(10010);
                break;
            case 11:
                data = this.directionView.getData();
                BuryingPointReporter.recordEvent(10011);
                break;
            case 12:
                data = this.fpsView.getData();
                BuryingPointReporter.recordEvent(10012);
                break;
            case 13:
                data = this.touchMoveView.getData();
                BuryingPointReporter.recordEvent(10013);
                break;
            case 14:
                data = this.intelligenceFpsView.getData();
                BuryingPointReporter.recordEvent(10014);
                break;
            case 15:
                data = this.watchFightView.getData();
                BuryingPointReporter.recordEvent(10015);
                break;
            case 16:
                data = this.slideDiscView.getData();
                BuryingPointReporter.recordEvent(10016);
                break;
            case 17:
                data = this.mobaModeView.getData();
                BuryingPointReporter.recordEvent(10017);
                break;
            case 19:
                data = this.adjustFpsValueView.getData();
                BuryingPointReporter.recordEvent(10019);
        }

        // The key name and show flag always come from this panel, never from the sub-view.
        data.setKeyName(this.keyName);
        boolean showKeyBtn = this.switchButton.isChecked();
        data.setShowKeyBtn(showKeyBtn);
        return data;
    }

    /**
     * Same dispatch and event numbers as getMultiFunctionKey, for the copy type. In addition, a
     * null from the sub-view is replaced by a new key in mode 1 before the name and switch state
     * are set.
     */
    private KeyMappingData.CopyNormalKey getCopyNormalKey() {
        LogUtils2.logInfo("XXXXXXXXXXXXX keyMode : " + this.keyMode);
        KeyMappingData.CopyNormalKey dataByCopy;
        switch (this.keyMode) {
            case 1:
                dataByCopy = this.clickView.getDataByCopy();
                BuryingPointReporter.recordEvent(10001);
                break;
            case 2:
                dataByCopy = this.rockerView.getDataByCopy();
                BuryingPointReporter.recordEvent(10002);
                break;
            case 3:
                dataByCopy = this.gestureView.getDataByCopy();
                BuryingPointReporter.recordEvent(10003);
                break;
            case 4:
            case 5:
            case 18:
            default:
                dataByCopy = new KeyMappingData.CopyNormalKey();
                dataByCopy.setKeyMode(1);
                break;
            case 6:
                dataByCopy = this.huapingView.getDataByCopy();
                BuryingPointReporter.recordEvent(10006);
                break;
            case 7:
                dataByCopy = this.moveView.getDataByCopy();
                BuryingPointReporter.recordEvent(10007);
                break;
            case 8:
                dataByCopy = this.longClickView.getDataByCopy();
                BuryingPointReporter.recordEvent(10008);
                break;
            case 9:
                dataByCopy = this.separateView.getDataByCopy();
                BuryingPointReporter.recordEvent(10009);
                break;
            case 10:
                dataByCopy = this.rangeView.getDataByCopy();
                BuryingPointReporter.recordEvent(10010);
                break;
            case 11:
                dataByCopy = this.directionView.getDataByCopy();
                BuryingPointReporter.recordEvent(10011);
                break;
            case 12:
                dataByCopy = this.fpsView.getDataByCopy();
                BuryingPointReporter.recordEvent(10012);
                break;
            case 13:
                dataByCopy = this.touchMoveView.getDataByCopy();
                BuryingPointReporter.recordEvent(10013);
                break;
            case 14:
                dataByCopy = this.intelligenceFpsView.getDataByCopy();
                BuryingPointReporter.recordEvent(10014);
                break;
            case 15:
                dataByCopy = this.watchFightView.getDataByCopy();
                BuryingPointReporter.recordEvent(10015);
                break;
            case 16:
                dataByCopy = this.slideDiscView.getDataByCopy();
                BuryingPointReporter.recordEvent(10016);
                break;
            case 17:
                dataByCopy = this.mobaModeView.getDataByCopy();
                BuryingPointReporter.recordEvent(10017);
                break;
            case 19:
                dataByCopy = this.adjustFpsValueView.getDataByCopy();
                BuryingPointReporter.recordEvent(10019);
        }

        // Covers a sub-view that returns null, so onSave always receives a non-null CopyNormalKey
        // on the normal-key path.
        if (dataByCopy == null) {
            dataByCopy = new KeyMappingData.CopyNormalKey();
            dataByCopy.setKeyMode(1);
        }

        dataByCopy.setKeyName(this.keyName);
        boolean showKeyBtn = this.switchButton.isChecked();
        dataByCopy.setShowKeyBtn(showKeyBtn);
        return dataByCopy;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebView() {
        // Zoom and JavaScript are enabled for the help page. The JsBridge is exposed to page
        // scripts as JsOperation, so a page can call closeWebView to return to the panel.
        WebSettings webSetting = this.webView.getSettings();
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface(new NewKeySettingView.JsBridge(), "JsOperation");
        this.webView.setWebChromeClient(new WebChromeClient());

        try {
            // setMixedContentMode exists from API 21, and compatibility mode lets a secure page
            // load some insecure content. An error from the call is ignored and leaves the default
            // setting.
            if (Build.VERSION.SDK_INT >= 21) {
                webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable ignored) {
        }

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Returning false makes the WebView load every link itself instead of handing it
                // to another app.
                return false;
            }
        });
        // The back handler is installed only when AppState.isLoadingMore is false. Otherwise
        // backCallback stays null, and the attach and detach hooks leave the shared listener
        // alone.
        if (!AppState.isLoadingMore) {
            this.backCallback = new KeyTemptateAdapterView.ActionCallback() {
                @Override
                public void onAction() {
                    // Back first steps through the web history. Once there is no history left, it
                    // hides the web page and shows the panel again.
                    if (NewKeySettingView.this.webView.canGoBack()) {
                        NewKeySettingView.this.webView.goBack();
                    } else {
                        NewKeySettingView.this.showMainPanel();
                    }

                }
            };
            // KeyTemptateAdapterView holds one shared listener through a static setter, so
            // registering here replaces whatever was set before.
            KeyTemptateAdapterView.setOnBackClickListener(this.backCallback);
        }

    }

    /**
     * Shows the message in toastText and hides it 2000 ms later. The empty-string concatenation
     * turns a null message into the text null instead of failing. Each call posts its own hide and
     * does not cancel earlier ones.
     */
    private void showToast(String message) {
        this.toastText.setText("" + message);
        this.toastText.setVisibility(View.VISIBLE);
        this.postDelayed(new Runnable() {
            public void run() {
                NewKeySettingView.this.toastText.setVisibility(View.GONE);
            }
        }, 2000L);
    }

    /**
     * Fallback used by applyRawKey when the stored mode's tab is hidden. It rewrites the key
     * object's own mode to 1 before loading it into the click view, so a later save reports basic
     * mode. It depends on multiFunctionKey being non-null, which applyRawKey checks before any
     * caller reaches it.
     */
    void switchToBasicMode() {
        this.multiFunctionKey.setKeyMode(1);
        this.showClickView();
        this.clickView.setData(this.multiFunctionKey);
        this.scrollIntoViewOnDraw(this.basicModeLayout);
        this.selectTab(this.basicModeLayout);
    }

    /**
     * Copy-type counterpart used by applyCopyKey. It sets copyNormalKey's own mode to 1 and loads
     * it through setDataByCopy, with the same tab and scroll steps.
     */
    void switchCopyToBasicMode() {
        this.copyNormalKey.setKeyMode(1);
        this.showClickView();
        this.clickView.setDataByCopy(this.copyNormalKey);
        this.scrollIntoViewOnDraw(this.basicModeLayout);
        this.selectTab(this.basicModeLayout);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.advanced_features_layout:
                // Opening the advanced tab shows its sub-tab row and then simulates a tap on
                // gestures, so the gestures sub-view opens by default. If the gesture limit is
                // reached, that tap only shows the limit toast, and the previously shown sub-view
                // stays.
                this.selectTab(this.advancedFeaturesLayout);
                this.showSecondTabPanel(this.advancedSecondTab);
                this.setSecondTabVisibility(View.VISIBLE);
                this.scrollTabTo(this.advancedFeaturesLayout);
                this.advancedGesturesLayout.performClick();
                break;
            case R.id.basic_mode_layout:
                // Basic, long click and relation rocker have no sub-tabs, so they hide the
                // second-row container after switching the sub-view.
                this.showClickView();
                this.selectTab(this.basicModeLayout);
                this.setSecondTabVisibility(View.GONE);
                this.scrollTabTo(this.basicModeLayout);
                break;
            case R.id.btn_close:
                // Calls clear on the created sub-views that hideAllViews covers, then reports
                // cancel; nothing is saved.
                this.hideAllViews();
                this.callback.onCancel();
                break;
            case R.id.close_view:
                this.setPanelVisible(false);
                break;
            case R.id.dialog_close:
                this.togglePanel();
                break;
            case R.id.dialog_ok: {
                // The same clear step as the close button runs first. On the normal-key path, the
                // copy getter's result goes straight to onSave.
                this.hideAllViews();
                if (this.isNormalKey) {
                    this.callback.onSave(this.getCopyNormalKey());
                    break;
                }
                KeyMappingData.MultiFunctionKey key = this.getMultiFunctionKey();
                // Slide-disc keys (mode 16) need a RockerRelateProp whose rocker size is at least
                // its unintended size. A rocker size of 80 against an unintended size of 100 is
                // rejected with a toast, and the panel stays open without calling onSave; equal
                // sizes pass.
                if (key.getKeyMode() == 16) {
                    KeyMappingData.RockerRelateProp relateProp = key.getRelateProp();
                    if (relateProp == null || relateProp.getRockerSize() < relateProp.getUnintendedSize()) {
                        this.showToast(StringHelper.getString(R.string.connect_slide_disc_hint));
                        return;
                    }
                }
                this.callback.onSave(key);
                break;
            }
            case R.id.dvanced_features_second_tab_direction_stroke_layout:
                this.showDirectionView();
                this.selectSecondTab(this.advancedDirectionLayout);
                break;
            case R.id.dvanced_features_second_tab_gestures_layout:
                // The gesture sub-tab can be refused by isGestureLimitReached. In that case only a
                // toast appears, and neither the sub-view nor the sub-tab selection changes.
                if (this.isGestureLimitReached()) {
                    this.showToast(StringHelper.getString(R.string.gesture_max_value));
                    break;
                }
                this.showGestureView();
                this.selectSecondTab(this.advancedGesturesLayout);
                break;
            case R.id.dvanced_features_second_tab_huaping_layout:
                this.showHuapingView();
                this.selectSecondTab(this.advancedHuapingLayout);
                break;
            case R.id.dvanced_features_second_tab_moves_layout:
                this.showMoveView();
                this.selectSecondTab(this.advancedMovesLayout);
                break;
            case R.id.dvanced_features_second_tab_ranges_layout:
                this.showRangeView();
                this.selectSecondTab(this.advancedRangesLayout);
                break;
            case R.id.dvanced_features_second_tab_separate_layout:
                this.showSeparateView();
                this.selectSecondTab(this.advancedSeparateLayout);
                break;
            case R.id.dvanced_features_second_tab_touch_move_layout:
                this.showTouchMoveView();
                this.selectSecondTab(this.advancedTouchMoveLayout);
                break;
            case R.id.fps_all_layout:
                // Normal keys always land on the intelligence sub-tab. Multi-function keys prefer
                // the fps sub-tab and use intelligence only when fps is hidden. If neither is
                // visible, no sub-view is switched and the previous one stays.
                this.selectTab(this.fpsAllLayout);
                this.showSecondTabPanel(this.fpsSecondTab);
                this.setSecondTabVisibility(View.VISIBLE);
                this.scrollTabTo(this.fpsAllLayout);
                if (this.isNormalKey) {
                    this.fpsIntelligenceLayout.performClick();
                    break;
                }
                if (this.fpsFpsLayout.getVisibility() == View.VISIBLE) {
                    this.fpsFpsLayout.performClick();
                    break;
                }
                if (this.fpsIntelligenceLayout.getVisibility() == View.VISIBLE) {
                    this.fpsIntelligenceLayout.performClick();
                }
                break;
            case R.id.fps_second_tab_adjust_fps_value_layout:
                this.showAdjustFpsView();
                this.selectSecondTab(this.fpsAdjustLayout);
                break;
            case R.id.fps_second_tab_fps_layout:
                this.showFpsView();
                this.selectSecondTab(this.fpsFpsLayout);
                break;
            case R.id.fps_second_tab_intelligence_fps_layout:
                this.showIntelligenceFpsView();
                this.selectSecondTab(this.fpsIntelligenceLayout);
                break;
            case R.id.key_nom_mouse_setting: {
                // Each tap adds a new MobaMouseSettingView to mouseSettingFrame. Confirming only
                // hides the frame, and the added views remain its children.
                this.mouseSettingFrame.setVisibility(View.VISIBLE);
                MobaMouseSettingView mouseSettingView = new MobaMouseSettingView(this.getContext());
                mouseSettingView.setCallback(new MobaMouseSettingView.OnConfirmListener() {
                    @Override
                    public void onConfirm(View closedView) {
                        NewKeySettingView.this.mouseSettingFrame.setVisibility(View.GONE);
                    }
                });
                this.mouseSettingFrame.addView(mouseSettingView);
                break;
            }
            case R.id.long_click_layout:
                this.showLongClickView();
                this.selectTab(this.longClickLayout);
                this.setSecondTabVisibility(View.GONE);
                this.scrollTabTo(this.longClickLayout);
                break;
            case R.id.moba_all_layout:
                this.selectTab(this.mobaAllLayout);
                this.showSecondTabPanel(this.mobaSecondTab);
                this.setSecondTabVisibility(View.VISIBLE);
                this.scrollTabTo(this.mobaAllLayout);
                // Outside keyboard mode, the watch-fight sub-tab opens. In keyboard mode, the
                // cancel sub-tab opens only while SocketClient is not connected; when it is
                // connected, the row is shown with no sub-tab tapped and the previous sub-view
                // remains.
                if (!BluetoothDeviceUtils.isKeyboardMode()) {
                    this.mobaWatchFightLayout.performClick();
                    break;
                }
                if (!SocketClient.getInstance().isConnect()) {
                    this.mobaKeyboardCancelLayout.performClick();
                }
                break;
            case R.id.moba_second_tab_keyboard_relevant_cacle_layout:
                this.showMobaMode(1);
                this.selectSecondTab(this.mobaKeyboardCancelLayout);
                break;
            case R.id.moba_second_tab_keyboard_relevant_character_move_layout:
                this.showMobaMode(2);
                this.selectSecondTab(this.mobaCharacterMoveLayout);
                break;
            case R.id.moba_second_tab_keyboard_relevant_relation_mouse_layout:
                this.showMobaMode(3);
                this.selectSecondTab(this.mobaRelationMouseLayout);
                break;
            case R.id.moba_second_tab_slide_disc_relative_layout:
                this.showSlideDiscView();
                this.selectSecondTab(this.mobaSlideDiscLayout);
                break;
            case R.id.moba_second_tab_watch_fight_layout:
                this.showWatchFightView();
                this.selectSecondTab(this.mobaWatchFightLayout);
                break;
            case R.id.open_view:
                this.setPanelVisible(true);
                break;
            case R.id.relation_rocker_layout:
                this.showRockerView();
                this.selectTab(this.relationRockerLayout);
                this.setSecondTabVisibility(View.GONE);
                this.scrollTabTo(this.relationRockerLayout);
                break;
            case R.id.tip:
                // Replaces the panel with the guide page in the embedded WebView; back or the
                // page's closeWebView call returns to the panel.
                this.showWebPage("http://web.example/app/app.html#/guide");
                break;
            default:
                break;
        }
    }

    /**
     * secondTab is the container for the three sub-tab rows; showSecondTabPanel chooses which row
     * inside it is visible.
     */
    private void setSecondTabVisibility(int visibility) {
        this.secondTab.setVisibility(visibility);
    }

    /**
     * Hides all three rows before showing the requested one, so at most one row is visible at a
     * time.
     */
    private void showSecondTabPanel(View panel) {
        this.fpsSecondTab.setVisibility(View.GONE);
        this.mobaSecondTab.setVisibility(View.GONE);
        this.advancedSecondTab.setVisibility(View.GONE);
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Selection is cleared across all fifteen sub-tabs in the three groups, so only the given one
     * stays selected, and its label is highlighted through the if chain. A view that is not one of
     * these layouts is still marked selected, but no label changes colour.
     */
    private void selectSecondTab(View second) {
        this.fpsFpsLayout.setSelected(false);
        this.fpsIntelligenceLayout.setSelected(false);
        this.fpsAdjustLayout.setSelected(false);
        this.advancedGesturesLayout.setSelected(false);
        this.advancedMovesLayout.setSelected(false);
        this.advancedSeparateLayout.setSelected(false);
        this.advancedHuapingLayout.setSelected(false);
        this.advancedRangesLayout.setSelected(false);
        this.advancedTouchMoveLayout.setSelected(false);
        this.advancedDirectionLayout.setSelected(false);
        this.mobaSlideDiscLayout.setSelected(false);
        this.mobaKeyboardCancelLayout.setSelected(false);
        this.mobaCharacterMoveLayout.setSelected(false);
        this.mobaRelationMouseLayout.setSelected(false);
        this.mobaWatchFightLayout.setSelected(false);
        second.setSelected(true);
        if (second == this.fpsFpsLayout) {
            this.highlightSecondTab(this.fpsFpsText);
        } else if (second == this.fpsIntelligenceLayout) {
            this.highlightSecondTab(this.fpsIntelligenceText);
        } else if (second == this.fpsAdjustLayout) {
            this.highlightSecondTab(this.fpsAdjustText);
        } else if (second == this.advancedGesturesLayout) {
            this.highlightSecondTab(this.advancedGesturesText);
        } else if (second == this.advancedMovesLayout) {
            this.highlightSecondTab(this.advancedMovesText);
        } else if (second == this.advancedSeparateLayout) {
            this.highlightSecondTab(this.advancedSeparateText);
        } else if (second == this.advancedHuapingLayout) {
            this.highlightSecondTab(this.advancedHuapingText);
        } else if (second == this.advancedRangesLayout) {
            this.highlightSecondTab(this.advancedRangesText);
        } else if (second == this.advancedTouchMoveLayout) {
            this.highlightSecondTab(this.advancedTouchMoveText);
        } else if (second == this.advancedDirectionLayout) {
            this.highlightSecondTab(this.advancedDirectionText);
        } else if (second == this.mobaSlideDiscLayout) {
            this.highlightSecondTab(this.mobaSlideDiscText);
        } else if (second == this.mobaKeyboardCancelLayout) {
            this.highlightSecondTab(this.mobaCancelText);
        } else if (second == this.mobaCharacterMoveLayout) {
            this.highlightSecondTab(this.mobaCharacterMoveText);
        } else if (second == this.mobaRelationMouseLayout) {
            this.highlightSecondTab(this.mobaRelationMouseText);
        } else if (second == this.mobaWatchFightLayout) {
            this.highlightSecondTab(this.mobaWatchFightText);
        }

    }

    /**
     * Used by close_view and open_view. Hiding uses INVISIBLE, so the main and button areas keep
     * their space, and openView appears as the way back.
     */
    private void setPanelVisible(boolean visible) {
        if (visible) {
            this.openView.setVisibility(View.GONE);
            this.mainLayout.setVisibility(View.VISIBLE);
            this.buttonLayout.setVisibility(View.VISIBLE);
        } else {
            this.openView.setVisibility(View.VISIBLE);
            this.mainLayout.setVisibility(View.INVISIBLE);
            this.buttonLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Each dialog_close tap flips panelCollapsed, hides or shows the main and switch areas, and
     * turns the close icon 180 degrees around its own centre over 300 ms. Pivot type 1 is
     * RELATIVE_TO_SELF at 0.5. fillAfter keeps the icon at its end angle between taps, so the next
     * animation starts from the matching angle.
     */
    private void togglePanel() {
        this.panelCollapsed = !this.panelCollapsed;
        RotateAnimation rotateAnimation;
        if (this.panelCollapsed) {
            this.mainLayout.setVisibility(View.INVISIBLE);
            this.switchContainerLayout.setVisibility(View.INVISIBLE);
            rotateAnimation = new RotateAnimation(0.0F, 180.0F, 1, 0.5F, 1, 0.5F);
            rotateAnimation.setDuration(300L);
            rotateAnimation.setFillAfter(true);
            this.dialogCloseImage.startAnimation(rotateAnimation);
        } else {
            this.mainLayout.setVisibility(View.VISIBLE);
            this.switchContainerLayout.setVisibility(View.VISIBLE);
            rotateAnimation = new RotateAnimation(180.0F, 0.0F, 1, 0.5F, 1, 0.5F);
            rotateAnimation.setDuration(300L);
            rotateAnimation.setFillAfter(true);
            this.dialogCloseImage.startAnimation(rotateAnimation);
        }

    }

    /**
     * Pattern shared by the show methods. On first use, hide the current sub-view, build this one,
     * add it to tabViewLayout and set keyMode. Later calls act only when this view is not visible,
     * so tapping the active tab again changes nothing. hideCurrentView must run before keyMode
     * changes, because it hides the view named by the old value.
     */
    private void showClickView() {
        if (this.clickView == null) {
            this.hideCurrentView();
            this.clickView = new NewKeySettingClickView(this.getContext(), this.clickCallback, this.isTemplate, this.readOnly, this.keyName);
            ((NewKeySettingClickView) this.clickView).setOnEditPositionListener(new NewKeySettingClickView.EditPositionListener() {
                @Override
                public void onEditPosition(KeyMappingData.Position positionData) {
                    final NewEditPositionSettingView editView = new NewEditPositionSettingView(NewKeySettingView.this.getContext(), positionData, (NewKeySettingClickView) NewKeySettingView.this.clickView, NewKeySettingView.this.centerX, NewKeySettingView.this.centerY);
                    editView.setGoBackListener(new NewEditPositionSettingView.GoBackListener() {
                        @Override
                        public void onGoBack() {
                            NewKeySettingView.this.removeView(editView);
                            NewKeySettingView.this.allLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    NewKeySettingView.this.allLayout.setVisibility(View.GONE);
                    NewKeySettingView.this.addView(editView);
                }
            });
            this.tabViewLayout.addView((View) this.clickView);
            this.keyMode = 1;
        } else if (((View) this.clickView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.clickView.setViewVisible(true);
            this.keyMode = 1;
        }

    }

    private void showTouchMoveView() {
        if (this.touchMoveView == null) {
            this.hideCurrentView();
            // The touch-move view gets the same position editor flow as the click view, with the
            // editor bound to the touch-move view instead.
            this.touchMoveView = new NewKeySettingTouchMoveView(this.getContext(), this.clickCallback, this.isTemplate, this.readOnly, this.keyName);
            ((NewKeySettingTouchMoveView) this.touchMoveView).setOnEditPositionListener(new NewKeySettingTouchMoveView.OnEditPositionListener() {
                @Override
                public void onEditPosition(KeyMappingData.Position position) {
                    final NewEditPositionSettingView editView = new NewEditPositionSettingView(NewKeySettingView.this.getContext(), position, (NewKeySettingTouchMoveView) NewKeySettingView.this.touchMoveView, NewKeySettingView.this.centerX, NewKeySettingView.this.centerY);
                    editView.setGoBackListener(new NewEditPositionSettingView.GoBackListener() {
                        @Override
                        public void onGoBack() {
                            NewKeySettingView.this.removeView(editView);
                            NewKeySettingView.this.allLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    NewKeySettingView.this.allLayout.setVisibility(View.GONE);
                    NewKeySettingView.this.addView(editView);
                }
            });
            this.tabViewLayout.addView((View) this.touchMoveView);
            this.keyMode = 13;
        } else if (((View) this.touchMoveView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.touchMoveView.setViewVisible(true);
            this.keyMode = 13;
        }

    }

    private void showIntelligenceFpsView() {
        if (this.intelligenceFpsView == null) {
            this.hideCurrentView();
            // Built with only a context, so it does not use the shared ring callback or the
            // read-only and template flags. The watch-fight view below is built the same way.
            this.intelligenceFpsView = new NewKeySettingIntelligenceFpsView(this.getContext());
            this.tabViewLayout.addView((View) this.intelligenceFpsView);
            this.keyMode = 14;
        } else if (((View) this.intelligenceFpsView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.intelligenceFpsView.setViewVisible(true);
            this.keyMode = 14;
        }

    }

    private void showWatchFightView() {
        if (this.watchFightView == null) {
            this.hideCurrentView();
            this.watchFightView = new NewKeySettingWatchFightView(this.getContext());
            this.tabViewLayout.addView((View) this.watchFightView);
            this.keyMode = 15;
        } else if (((View) this.watchFightView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.keyMode = 15;
            this.watchFightView.setViewVisible(true);
        }

    }

    private void showSlideDiscView() {
        if (this.slideDiscView == null) {
            this.hideCurrentView();
            // The slide-disc view gets the ring callback and readOnly, but not the template flag
            // or the key name.
            this.slideDiscView = new NewKeySettingSlideDiscView(this.getContext(), this.clickCallback, this.readOnly);
            this.tabViewLayout.addView((View) this.slideDiscView);
            this.keyMode = 16;
        } else if (((View) this.slideDiscView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.keyMode = 16;
            this.slideDiscView.setViewVisible(true);
        }

    }

    private void showAdjustFpsView() {
        if (this.adjustFpsValueView == null) {
            this.hideCurrentView();
            // The adjust view receives only the key name, with no ring callback or read-only flag.
            this.adjustFpsValueView = new NewKeySettingAdjustFpsValueView(this.getContext(), this.keyName);
            this.tabViewLayout.addView((View) this.adjustFpsValueView);
            this.keyMode = 19;
        } else if (((View) this.adjustFpsValueView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.keyMode = 19;
            this.adjustFpsValueView.setViewVisible(true);
        }

    }

    /**
     * keyFun values 1 to 3 select the function the moba view edits, and -1 means keep what the
     * view has; the first two branches skip setViewData for -1. When the view is already visible,
     * the third branch forwards keyFun without that check. This lets switching between the
     * keyboard sub-tabs update the view without hiding it.
     */
    private void showMobaMode(int keyFun) {
        if (this.mobaModeView == null) {
            this.hideCurrentView();
            this.mobaModeView = new NewKeySettingMobaModeView(this.getContext(), this.clickCallback, this.keyName);
            this.tabViewLayout.addView(this.mobaModeView);
            this.keyMode = 17;
            if (keyFun != -1) {
                this.mobaModeView.setViewData(keyFun);
            }
        } else if (this.mobaModeView.getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.keyMode = 17;
            this.mobaModeView.setViewVisible(true);
            if (keyFun != -1) {
                this.mobaModeView.setViewData(keyFun);
            }
        } else {
            this.mobaModeView.setViewData(keyFun);
        }

    }

    private void showRangeView() {
        if (this.rangeView == null) {
            this.hideCurrentView();
            // Range, move, rocker, huaping, long-click, separate and direction views follow the
            // same lazy pattern, and differ only in their constructor flags and the keyMode they
            // set.
            this.rangeView = new NewKeySettingRangeView(this.getContext(), this.clickCallback, this.isTemplate, this.readOnly);
            this.tabViewLayout.addView((View) this.rangeView);
            this.keyMode = 10;
        } else if (((View) this.rangeView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.rangeView.setViewVisible(true);
            this.keyMode = 10;
        }

    }

    private void showMoveView() {
        if (this.moveView == null) {
            this.hideCurrentView();
            this.moveView = new NewKeySettingMoveView(this.getContext(), this.clickCallback, this.readOnly);
            this.tabViewLayout.addView((View) this.moveView);
            this.keyMode = 7;
        } else if (((View) this.moveView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.moveView.setViewVisible(true);
            this.keyMode = 7;
        }

    }

    private void showRockerView() {
        if (this.rockerView == null) {
            this.hideCurrentView();
            this.rockerView = new NewKeySettingRockerView(this.getContext(), this.clickCallback, this.readOnly);
            this.tabViewLayout.addView((View) this.rockerView);
            this.keyMode = 2;
        } else if (((View) this.rockerView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.rockerView.setViewVisible(true);
            this.keyMode = 2;
        }

    }

    private void showHuapingView() {
        if (this.huapingView == null) {
            this.hideCurrentView();
            this.huapingView = new NewKeySettingHuapingView(this.getContext(), this.clickCallback, this.readOnly);
            this.tabViewLayout.addView((View) this.huapingView);
            this.keyMode = 6;
        } else if (((View) this.huapingView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.huapingView.setViewVisible(true);
            this.keyMode = 6;
        }

    }

    private void showLongClickView() {
        if (this.longClickView == null) {
            this.hideCurrentView();
            this.longClickView = new NewKeySettingLongClickView(this.getContext(), this.clickCallback, this.isTemplate, this.readOnly);
            this.tabViewLayout.addView((View) this.longClickView);
            this.keyMode = 8;
        } else if (((View) this.longClickView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.longClickView.setViewVisible(true);
            this.keyMode = 8;
        }

    }

    private void showSeparateView() {
        if (this.separateView == null) {
            this.hideCurrentView();
            this.separateView = new NewKeySettingSeparateView(this.getContext(), this.clickCallback, this.isTemplate, this.readOnly);
            this.tabViewLayout.addView((View) this.separateView);
            this.keyMode = 9;
        } else if (((View) this.separateView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.separateView.setViewVisible(true);
            this.keyMode = 9;
        }

    }

    private void showDirectionView() {
        if (this.directionView == null) {
            this.hideCurrentView();
            this.directionView = new NewKeySettingDirectionView(this.getContext(), this.clickCallback, this.isTemplate, this.readOnly);
            this.tabViewLayout.addView((View) this.directionView);
            this.keyMode = 11;
        } else if (((View) this.directionView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.directionView.setViewVisible(true);
            this.keyMode = 11;
        }

    }

    private void showGestureView() {
        if (this.gestureView == null) {
            this.hideCurrentView();
            this.gestureView = new NewKeySettingGestureView(this.getContext(), this.clickCallback, this.readOnly, this.keyName);
            ((NewKeySettingGestureView) this.gestureView).setOnGestureListener(new NewKeySettingGestureView.OnGestureListener() {
                @Override
                public void onRecord(KeyMappingData.GestureProp gestureProp, List<GestureHelper> gestureInfoList) {
                    if (ExKeyUtils.containsExKey(NewKeySettingView.this.keyName)) {
                        NewKeySettingView.this.clickCallback.updateState(false, -1);
                    }

                    final GestureSettingView gestureSettingView = new GestureSettingView(NewKeySettingView.this.getContext(), gestureProp, gestureInfoList, ExKeyUtils.containsExKey(NewKeySettingView.this.keyName));
                    gestureSettingView.setGoBackListener(new GestureSettingView.GoBackListener() {
                        @Override
                        public void onGoBack(KeyMappingData.GestureProp gestureProp, List<GestureHelper> gestureInfoList) {
                            NewKeySettingView.this.removeView(gestureSettingView);
                            NewKeySettingView.this.allLayout.setVisibility(View.VISIBLE);
                            if (ExKeyUtils.containsExKey(NewKeySettingView.this.keyName)) {
                                NewKeySettingView.this.clickCallback.updateState(true, -1);
                            }

                        }
                    });
                    NewKeySettingView.this.allLayout.setVisibility(View.GONE);
                    NewKeySettingView.this.addView(gestureSettingView);
                }
            });
            this.tabViewLayout.addView((View) this.gestureView);
            // keyMode 3 is also what isGestureLimitReached compares against when deciding whether
            // a key is already a gesture key.
            this.keyMode = 3;
        } else if (((View) this.gestureView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.gestureView.setViewVisible(true);
            this.keyMode = 3;
        }

    }

    private void showFpsView() {
        if (this.fpsView == null) {
            this.hideCurrentView();
            this.fpsView = new NewKeySettingFpsView(this.getContext(), this.clickCallback, this.isTemplate, this.readOnly, this.keyName);
            this.tabViewLayout.addView((View) this.fpsView);
            this.keyMode = 12;
        } else if (((View) this.fpsView).getVisibility() != View.VISIBLE) {
            this.hideCurrentView();
            this.fpsView.setViewVisible(true);
            this.keyMode = 12;
        }

    }

    /**
     * Hides the sub-view named by keyMode. Each case uses its field without a null check, which
     * holds because keyMode is only set by the show method that created that field. With keyMode
     * 0, 4, 5 or 18, nothing is hidden.
     */
    private void hideCurrentView() {
        switch (this.keyMode) {
            case 1:
                this.clickView.setViewVisible(false);
                break;
            case 2:
                this.rockerView.setViewVisible(false);
                break;
            case 3:
                this.gestureView.setViewVisible(false);
                break;
            case 4:
            case 5:
            case 18:
            default:
                break;
            case 6:
                this.huapingView.setViewVisible(false);
                break;
            case 7:
                this.moveView.setViewVisible(false);
                break;
            case 8:
                this.longClickView.setViewVisible(false);
                break;
            case 9:
                this.separateView.setViewVisible(false);
                break;
            case 10:
                this.rangeView.setViewVisible(false);
                break;
            case 11:
                this.directionView.setViewVisible(false);
                break;
            case 12:
                this.fpsView.setViewVisible(false);
                break;
            case 13:
                this.touchMoveView.setViewVisible(false);
                break;
            case 14:
                this.intelligenceFpsView.setViewVisible(false);
                break;
            case 15:
                this.watchFightView.setViewVisible(false);
                break;
            case 16:
                this.slideDiscView.setViewVisible(false);
                break;
            case 17:
                this.mobaModeView.setViewVisible(false);
                break;
            case 19:
                this.adjustFpsValueView.setViewVisible(false);
        }

    }

    /**
     * Calls clear on each created sub-view among the click, range, move, rocker, huaping,
     * long-click, separate, direction, gesture and fps views. Visibility is not changed here. Both
     * the OK and close buttons run it first.
     */
    private void hideAllViews() {
        if (this.clickView != null) {
            this.clickView.clear();
        }

        if (this.rangeView != null) {
            this.rangeView.clear();
        }

        if (this.moveView != null) {
            this.moveView.clear();
        }

        if (this.rockerView != null) {
            this.rockerView.clear();
        }

        if (this.huapingView != null) {
            this.huapingView.clear();
        }

        if (this.longClickView != null) {
            this.longClickView.clear();
        }

        if (this.separateView != null) {
            this.separateView.clear();
        }

        if (this.directionView != null) {
            this.directionView.clear();
        }

        if (this.gestureView != null) {
            this.gestureView.clear();
        }

        if (this.fpsView != null) {
            this.fpsView.clear();
        }

    }


    /**
     * Applies only in direction mode while editing a template. A key whose stored mode is already
     * 3 is never limited. Any other key is refused once KeyboardTemptateAdapterView.pendingKeyIds
     * holds 5 or more entries: 5 pending ids with a key in mode 1 gives true, and 4 gives false. A
     * null key data object also gives false.
     */
    private boolean isGestureLimitReached() {
        boolean directionMode = BluetoothDeviceUtils.isDirectionMode();
        if (directionMode && this.isTemplate) {
            if (this.isNormalKey) {
                if (this.copyNormalKey != null && this.copyNormalKey.getKeyMode() != 3 && KeyboardTemptateAdapterView.pendingKeyIds.size() >= 5) {
                    return true;
                }
            } else if (this.multiFunctionKey != null && this.multiFunctionKey.getKeyMode() != 3 && KeyboardTemptateAdapterView.pendingKeyIds.size() >= 5) {
                return true;
            }
        }

        return false;
    }

    /**
     * allLayout becomes INVISIBLE rather than GONE and webLayout appears over it; showMainPanel
     * reverses this.
     */
    private void showWebPage(String url) {
        this.allLayout.setVisibility(View.INVISIBLE);
        this.webLayout.setVisibility(View.VISIBLE);
        this.webView.loadUrl(url);
    }

    /**
     * Acts only while the panel is not visible, so later calls from back or the JS bridge change
     * nothing after the first.
     */
    private void showMainPanel() {
        if (this.allLayout.getVisibility() != View.VISIBLE) {
            this.allLayout.setVisibility(View.VISIBLE);
            this.webLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Must be called before the user can tap OK or close, since onClick calls the callback without
     * a null check.
     */
    public void setKeySettingCallbackListener(NewKeySettingView.KeySettingCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers with the event bus while attached, and puts this panel's back handler back in
        // the shared slot, which a detach or another view may have changed.
        super.onAttachedToWindow();
        BusProvider.register(this);
        if (this.backCallback != null) {
            KeyTemptateAdapterView.setOnBackClickListener(this.backCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters from the bus and sets the shared back listener to null rather than to any
        // earlier listener, so no back handler remains after this view detaches.
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
        if (this.backCallback != null) {
            KeyTemptateAdapterView.setOnBackClickListener(null);
        }
    }

    /**
     * Clears selection on all six top-level tabs, selects the given one and highlights its label.
     * A view that is not one of the six is selected without any label change.
     */
    private void selectTab(final View tab) {
        this.basicModeLayout.setSelected(false);
        this.fpsAllLayout.setSelected(false);
        this.mobaAllLayout.setSelected(false);
        this.longClickLayout.setSelected(false);
        this.relationRockerLayout.setSelected(false);
        this.advancedFeaturesLayout.setSelected(false);

        tab.setSelected(true);

        if(tab==this.basicModeLayout){
            highlightTab(basicModeText);
        }else if(tab==this.fpsAllLayout){

            highlightTab(fpsAllText);
        }else if(tab==this.mobaAllLayout){

            highlightTab(mobaAllText);
        }else if(tab==this.longClickLayout){

            highlightTab(longClickText);
        }else if(tab==this.relationRockerLayout){
            highlightTab(relationRockerText);
        }else if(tab==this.advancedFeaturesLayout){

            highlightTab(advancedFeaturesText);
        }
    }

    /**
     * Compound selectors used while restoring a saved key. Each selects the top-level tab, shows
     * its sub-tab row, makes the row container visible and selects the sub-tab. None of them opens
     * a sub-view, because the caller has already shown it.
     */
    private void selectFpsTab() {
        this.selectTab(this.fpsAllLayout);
        this.showSecondTabPanel(this.fpsSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.fpsFpsLayout);
    }

    private void selectFpsIntelligenceTab() {
        this.selectTab(this.fpsAllLayout);
        this.showSecondTabPanel(this.fpsSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.fpsIntelligenceLayout);
    }

    private void selectFpsAdjustTab() {
        this.selectTab(this.fpsAllLayout);
        this.showSecondTabPanel(this.fpsSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.fpsAdjustLayout);
    }

    /**
     * The moba selectors repeat the same four steps with the moba row and their own sub-tab.
     */
    private void selectMobaSlideDiscTab() {
        this.selectTab(this.mobaAllLayout);
        this.showSecondTabPanel(this.mobaSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.mobaSlideDiscLayout);
    }

    private void selectMobaCancelTab() {
        this.selectTab(this.mobaAllLayout);
        this.showSecondTabPanel(this.mobaSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.mobaKeyboardCancelLayout);
    }

    private void selectMobaCharacterMoveTab() {
        this.selectTab(this.mobaAllLayout);
        this.showSecondTabPanel(this.mobaSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.mobaCharacterMoveLayout);
    }

    private void selectMobaRelationMouseTab() {
        this.selectTab(this.mobaAllLayout);
        this.showSecondTabPanel(this.mobaSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.mobaRelationMouseLayout);
    }

    private void selectMobaWatchFightTab() {
        this.selectTab(this.mobaAllLayout);
        this.showSecondTabPanel(this.mobaSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.mobaWatchFightLayout);
    }

    /**
     * The advanced selectors repeat the same four steps with the advanced row; only the selected
     * sub-tab differs between them.
     */
    private void selectAdvancedGesturesTab() {
        this.selectTab(this.advancedFeaturesLayout);
        this.showSecondTabPanel(this.advancedSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.advancedGesturesLayout);
    }

    private void selectAdvancedMovesTab() {
        this.selectTab(this.advancedFeaturesLayout);
        this.showSecondTabPanel(this.advancedSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.advancedMovesLayout);
    }

    private void selectAdvancedSeparateTab() {
        this.selectTab(this.advancedFeaturesLayout);
        this.showSecondTabPanel(this.advancedSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.advancedSeparateLayout);
    }

    private void selectAdvancedHuapingTab() {
        this.selectTab(this.advancedFeaturesLayout);
        this.showSecondTabPanel(this.advancedSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.advancedHuapingLayout);
    }

    private void selectAdvancedRangesTab() {
        this.selectTab(this.advancedFeaturesLayout);
        this.showSecondTabPanel(this.advancedSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.advancedRangesLayout);
    }

    private void selectAdvancedTouchMoveTab() {
        this.selectTab(this.advancedFeaturesLayout);
        this.showSecondTabPanel(this.advancedSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.advancedTouchMoveLayout);
    }

    private void selectAdvancedDirectionTab() {
        this.selectTab(this.advancedFeaturesLayout);
        this.showSecondTabPanel(this.advancedSecondTab);
        this.setSecondTabVisibility(View.VISIBLE);
        this.selectSecondTab(this.advancedDirectionLayout);
    }

    /**
     * Resets all six top-level labels to the dimmed colour in normal weight, then makes the given
     * label white and bold. A label outside the six is styled without affecting the others.
     */
    private void highlightTab(TextView textView) {
        basicModeText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        basicModeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        fpsAllText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        fpsAllText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mobaAllText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        mobaAllText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        longClickText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        longClickText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        relationRockerText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        relationRockerText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        advancedFeaturesText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        advancedFeaturesText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        textView.setTextColor(getResources().getColor(R.color.ffffff));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * Resets the fifteen sub-tab labels to the dimmed colour and colours the given one with the
     * d33b3b resource. Font weight is left unchanged here, unlike in highlightTab.
     */
    private void highlightSecondTab(TextView textView) {
        this.fpsFpsText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.fpsIntelligenceText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.fpsAdjustText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.mobaSlideDiscText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.mobaWatchFightText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.mobaCancelText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.mobaCharacterMoveText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.mobaRelationMouseText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.advancedGesturesText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.advancedMovesText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.advancedSeparateText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.advancedHuapingText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.advancedRangesText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.advancedTouchMoveText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        this.advancedDirectionText.setTextColor(getResources().getColor(R.color.color_99ffffff));
        textView.setTextColor(getResources().getColor(R.color.d33b3b));
    }

    /**
     * Called while a key is being restored, before the tab has been laid out. It waits for the
     * next pre-draw pass, removes itself so it runs once, and returns false, which cancels that
     * one frame. The scroll is posted so that it reads the tab's size and position after layout.
     */
    private void scrollIntoViewOnDraw(final View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                view.post(new Runnable() {
                    public void run() {
                        int height = view.getHeight();
                        int itemTop = view.getTop();
                        // Nothing scrolls unless the tab's top is at least three tab heights down.
                        // With height 60 and top 240, the bar scrolls to 240 - 120 = 120, leaving
                        // two tab heights above the tab. 130 is View.FOCUS_DOWN, used when the
                        // bottom is within one tab height.
                        if (itemTop >= 3 * height) {
                            int itemBottom = view.getBottom();
                            if (itemBottom <= height) {
                                NewKeySettingView.this.tabScrollView.fullScroll(130);
                            } else {
                                NewKeySettingView.this.tabScrollView.smoothScrollTo(0, itemTop - height * 2);
                            }
                        }

                    }
                });
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * Nudges the tab bar by one tab height after a tap. It moves up when the tab sits within two
     * tab heights of the visible top and down otherwise, or scrolls fully to an end when the tab
     * is near it: 33 is FOCUS_UP and 130 is FOCUS_DOWN. A width of 0 means the tab is not laid out
     * yet, so nothing happens.
     */
    private void scrollTabTo(final View itemMoreTop) {
        if (itemMoreTop.getWidth() != 0) {
            int itemTop = itemMoreTop.getTop();
            int itemBottom = itemMoreTop.getBottom();
            // Position relative to the visible top, taken modulo the bar height. With top 200,
            // scroll 100, bar height 400 and tab height 60, the result is 100, which is under 120.
            // Since 200 > 60, the bar scrolls to 100 - 60 = 40.
            int currentTop = (itemTop - this.tabScrollView.getScrollY()) % this.tabScrollView.getHeight();
            int itemHeight = itemMoreTop.getHeight();
            if (currentTop < 2 * itemHeight) {
                if (itemTop <= itemHeight) {
                    this.tabScrollView.fullScroll(33);
                } else {
                    this.tabScrollView.smoothScrollTo(0, this.tabScrollView.getScrollY() - itemHeight);
                }
            } else if (itemBottom <= itemHeight) {
                this.tabScrollView.fullScroll(130);
            } else {
                this.tabScrollView.smoothScrollTo(0, this.tabScrollView.getScrollY() + itemHeight);
            }

        }
    }

    /**
     * Supplied by subclasses. initialize calls it once with the key name, after the key images are
     * drawn and before the stored mode is applied.
     */
    abstract void showTip(String keyName);

    /**
     * onSave receives a CopyNormalKey for normal keys and a MultiFunctionKey otherwise, hence the
     * Object parameter. onCancel is called from the close button after the sub-views are cleared.
     */
    public interface KeySettingCallback {
        void onSave(Object data);

        void onCancel();
    }

    /**
     * Exposed to page scripts as JsOperation. WebView calls annotated methods on a background
     * thread, so closeWebView posts showMainPanel to the main thread before any view is touched.
     */
    public class JsBridge {
        @JavascriptInterface
        public void closeWebView() {
            ZApplication.runOnMainThread(new Runnable() {
                public void run() {
                    NewKeySettingView.this.showMainPanel();
                }
            });
        }
    }
}
