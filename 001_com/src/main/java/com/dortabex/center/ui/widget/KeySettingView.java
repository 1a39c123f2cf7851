/*
 * A settings panel for one mapped key. It inflates a layout that holds a preview of the key, a
 * scrolling column of mode tabs and an area where the panel for the chosen mode is shown. It
 * restores the key's saved mode from either a MultiFunctionKey or a CopyNormalKey. Each mode panel
 * is built the first time its tab opens. The integer currentMode ties together which tab label is
 * highlighted, which panel is visible and which panel is read when OK is tapped. Saving hands the
 * collected data to a KeySettingCallback, and a shared StatusCallback lets panels show messages
 * and resize or hide the key preview.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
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
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.GestureHelper;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.manager.BuryingPointReporter;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.KeyNameUtils;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.ui.widget.newkeysetting.NewKeySettingMobaModeView;

import java.util.List;

/**
 * Subclasses supply onKeyNameChanged, which the constructors call through initAll. It runs before
 * any subclass field initializers or constructor body, so an override must not rely on its own
 * fields being set.
 */
public abstract class KeySettingView extends FrameLayout implements View.OnClickListener {
    /**
     * Drawn centered on (centerX, centerY) in the preview. Its width is used as both sides of the
     * square it is drawn in. When it is null, the icon is chosen from keyName instead.
     */
    private Bitmap keyIcon;//原图标
    /**
     * Its checked state is restored from the key's isShowKeyBtn flag and written back into the
     * returned data when the key is saved.
     */
    public SwitchButton switchButton;//按键操作按钮隐藏开关
    /**
     * When true, initViews disables every mode tab row, and the flag is also passed into most
     * panels.
     */
    protected boolean readOnly;
    /**
     * Passed to several panels, and also required for the gesture limit check in
     * isGestureLimitReached.
     */
    private boolean allowEdit;
    /**
     * Written into every saved key, passed to the subclass hook and to several panels, and parsed
     * for the preview icon when no bitmap is given.
     */
    private String keyName;
    /**
     * centerX and centerY are the key's coordinates inside addLayout. The ring, icon and index
     * badge are placed around them, and they are passed on to EditPositionSettingView.
     */
    private int centerX;
    private int centerY;
    /**
     * Set only by the constructors. It decides which of copyKey or multiKey is loaded and which
     * save path onClick takes.
     */
    private boolean isCopyMode;
    /**
     * Only one of copyKey and multiKey is set, depending on the constructor used. Either may be
     * null, in which case the click tab opens with no data.
     */
    private KeyMappingData.CopyNormalKey copyKey;
    private KeyMappingData.MultiFunctionKey multiKey;
    /**
     * Holds the ring, the icon and the index badge. StatusCallback.updateState hides or shows it
     * as a whole.
     */
    private FrameLayout addLayout;
    private ImageView keyImage;
    /**
     * Made visible only for keys whose name contains "MULTI", showing the last character of the
     * name.
     */
    private TextView keyIndexTv;
    /**
     * Each mode panel is added here once, when it is first created. After that, switching tabs
     * only toggles setViewVisible on the panels.
     */
    private RelativeLayout tabViewLayout;
    /**
     * Inline message area used by showToast, hidden again two seconds after each message.
     */
    private TextView toastTv;
    private TextView hideTv;
    private TextView showTv;
    /**
     * Kept so that the next toggle of the switch can cancel a delayed reveal that has not run yet.
     * Without this, fast toggling could leave both labels visible.
     */
    private Runnable pendingHideTvShow, pendingShowTvShow;
    /**
     * The scrolling column of mode tabs. upArrow and downArrow are shown or hidden to hint whether
     * more tabs lie above or below.
     */
    private ScrollViewExt scrollView;
    private View upArrow;
    private View downArrow;
    /**
     * Flipped on every tap of closeButton. When true, the main content and switch row are hidden.
     */
    private boolean isCollapsed;
    private ImageView closeButton;
    /**
     * The whole settings content. It is hidden while the help page or a full-screen edit overlay
     * is on top.
     */
    private RelativeLayout allLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout switchContainer;
    /**
     * Tapping the label opens a MobaMouseSettingView inside mouseSettingFrame.
     */
    private TextView mouseSettingTv;
    private FrameLayout mouseSettingFrame;
    //web
    private RelativeLayout webLayout;
    /**
     * Shows the help page that the tip view opens.
     */
    private WebView webView;
    /**
     * Only one of backClickListener and backCallback is ever set, chosen by
     * AppConfig.useKeyAdapterView in initWebView. The same one is registered again on attach and
     * cleared on detach.
     */
    private KeyAdapterView.OnBackClickListener backClickListener;
    private KeyTemptateAdapterView.ActionCallback backCallback;
    private ProgressBar progressBar;
    /**
     * Circle drawn around the key center. Its stroke width starts at 20 and is changed through
     * StatusCallback.updateState.
     */
    private RingView ring;
    //主界面
    RelativeLayout clicksLayout, mobaLayout,touchMoveLayout,rangesLayout, movesLayout, rockersLayout, huapingLayout, longClickLayout, separateLayout,
            directionLayout, gesturesLayout, fpsLayout,intelligenceFpsLayout,watchFightLayout,slideDiscLayout;
    /**
     * A tab label is drawn red and bold while its mode is current. resetTabStyle returns it to the
     * normal color and style.
     */
    TextView clickTv,mobaTv,touchMoveTv, rangesTv, moveTv,rockerTv, huapingTv,longClickTv, separateTv, directionTv,
            gestureTv,  fpsTv, intelligenceFpsTv,watchFightTv,slideDiscTv;
    //设置界面
    KeyMappingView clickView, mobaModeView,touchMoveView,rangeView, moveView, rockerView, huapingView,longClickView,separateView, directionView,
             gestureView, fpsView, intelligenceFpsView, watchFightView,slideDiscView;
    /**
     * Dereferenced without a null check in onClick. setKeySettingCallbackListener must be called
     * before the OK or close buttons can be tapped.
     */
    KeySettingCallback callback;
    /**
     * Starts at 0, meaning no panel is open. Each showXxx method sets it to its own mode number,
     * and resetTabStyle and the two getters switch on it.
     */
    int currentMode;

    /**
     * Constructor for a multi-function key. Passing a null key opens the click tab with empty
     * data.
     */
    public KeySettingView(Context context, String keyName, Bitmap keyIcon, KeyMappingData.MultiFunctionKey multiFunctionKey, int centerX, int centerY,
                          boolean allowEdit, boolean readOnly) {
        super(context);
        this.centerX = centerX;
        this.centerY = centerY;
        this.multiKey = multiFunctionKey;
        this.keyName = keyName;
        this.keyIcon = keyIcon;
        // readOnly and allowEdit must be assigned before initViews and initAll run, because both
        // read them.
        this.readOnly = readOnly;
        this.allowEdit = allowEdit;
        isCopyMode = false;
        // initViews fills the view fields that every step of initAll uses, so it must come first.
        initViews();
        initAll();
    }




    /**
     * Constructor for a copy key. Apart from the data type, it follows the same steps as the other
     * constructor.
     */
    public KeySettingView(Context context, String keyName, Bitmap keyIcon, KeyMappingData.CopyNormalKey copyNormalKey, int centerX, int centerY,
                          boolean allowEdit, boolean readOnly) {
        super(context);
        this.centerX = centerX;
        this.centerY = centerY;
        this.copyKey = copyNormalKey;
        this.keyName = keyName;
        this.keyIcon = keyIcon;
        this.readOnly = readOnly;
        this.allowEdit = allowEdit;
        // Selects loadCopyKey in initAll and the copy save path in onClick.
        isCopyMode = true;
        initViews();
        initAll();
    }






    /**
     * Inflates key_nom_dialog into this view and caches its children. Tab rows and buttons are
     * bound with this view as their click listener, so onClick routes each tap by view id.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.key_nom_dialog, this);
        addLayout = (FrameLayout) this.findViewById(R.id.add_layout);
        keyImage = ViewFinder.findView(this, R.id.key_img);
        keyIndexTv = ViewFinder.findView(this, R.id.key_index);
        tabViewLayout = ViewFinder.findView(this, R.id.tab_view_layout);
        // The tip view is bound but not stored. Tapping it opens the help page in webView.
        ViewFinder.findViewAndBind(this, R.id.tip, this);
        switchButton = ViewFinder.findView(this, R.id.switch_button);
        hideTv = ViewFinder.findView(this, R.id.tv_hide);
        showTv = ViewFinder.findView(this, R.id.tv_show);
        scrollView = ViewFinder.findView(this, R.id.handle_scrollview);
        upArrow = ViewFinder.findView(this, R.id.view_up);
        downArrow = ViewFinder.findView(this, R.id.view_down);
        allLayout = ViewFinder.findView(this, R.id.all_layout);
        closeButton = ViewFinder.findViewAndBind(this, R.id.dialog_close, this);
        mainLayout = ViewFinder.findView(this, R.id.main_layout);
        switchContainer = ViewFinder.findView(this, R.id.rl_sb_container);
        mouseSettingTv = ViewFinder.findViewAndBind(this, R.id.key_nom_mouse_setting, this);
        mouseSettingFrame = ViewFinder.findViewAndBind(this, R.id.key_nom_frame, this);
        clicksLayout = ViewFinder.findViewAndBind(this, R.id.clicks, this);
        mobaLayout = ViewFinder.findViewAndBind(this, R.id.key_setting_moba, this);
        touchMoveLayout = ViewFinder.findViewAndBind(this,R.id.touchMove, this);
        rangesLayout = ViewFinder.findViewAndBind(this, R.id.ranges, this);
        movesLayout = ViewFinder.findViewAndBind(this, R.id.moves, this);
        rockersLayout = ViewFinder.findViewAndBind(this, R.id.rockers, this);
        huapingLayout = ViewFinder.findViewAndBind(this, R.id.huaping, this);
        longClickLayout = ViewFinder.findViewAndBind(this, R.id.long_click, this);
        separateLayout = ViewFinder.findViewAndBind(this, R.id.separate, this);
        directionLayout = ViewFinder.findViewAndBind(this, R.id.direction, this);
        gesturesLayout = ViewFinder.findViewAndBind(this, R.id.gestures, this);
        fpsLayout = ViewFinder.findViewAndBind(this, R.id.fps, this);
        intelligenceFpsLayout = ViewFinder.findViewAndBind(this,R.id.intelligence_fps,this);
        watchFightLayout = ViewFinder.findViewAndBind(this,R.id.watch_fight,this);
        slideDiscLayout = ViewFinder.findViewAndBind(this,R.id.slide_disc_relative,this);

        // Android does not deliver click callbacks to a disabled view. In read-only mode, onClick
        // therefore never sees a tab id, and the tab can only be opened by the restore code.
        if (readOnly) {
            clicksLayout.setEnabled(false);
            mobaLayout.setEnabled(false);
            touchMoveLayout.setEnabled(false);
            rangesLayout.setEnabled(false);
            movesLayout.setEnabled(false);
            rockersLayout.setEnabled(false);
            huapingLayout.setEnabled(false);
            longClickLayout.setEnabled(false);
            separateLayout.setEnabled(false);
            directionLayout.setEnabled(false);
            gesturesLayout.setEnabled(false);
            fpsLayout.setEnabled(false);
            intelligenceFpsLayout.setEnabled(false);
            watchFightLayout.setEnabled(false);
            slideDiscLayout.setEnabled(false);
        }
        // Both buttons are handled in onClick: btn_close stops panels and calls onClose, and
        // dialog_ok saves.
        ViewFinder.findViewAndBind(this, R.id.btn_close, this);
        ViewFinder.findViewAndBind(this, R.id.dialog_ok, this);

        clickTv = ViewFinder.findView(this, R.id.key_click_tv);
        mobaTv = ViewFinder.findView(this,R.id.key_moba_tv);
        touchMoveTv = ViewFinder.findView(this,R.id.key_touch_tv);
        rangesTv = ViewFinder.findView(this, R.id.key_ranges_tv);
        moveTv = ViewFinder.findView(this, R.id.key_move_tv);
        rockerTv = ViewFinder.findView(this, R.id.key_rocker_tv);
        huapingTv = ViewFinder.findView(this, R.id.huaping_tv);
        longClickTv = ViewFinder.findView(this, R.id.long_click_tv);
        separateTv = ViewFinder.findView(this, R.id.separate_tv);
        directionTv = ViewFinder.findView(this, R.id.direction_tv);
        gestureTv = ViewFinder.findView(this, R.id.key_gesture_tv);
        fpsTv = ViewFinder.findView(this, R.id.key_fps_tv);
        intelligenceFpsTv = ViewFinder.findView(this, R.id.intelligence_key_fps_tv);
        watchFightTv = ViewFinder.findView(this, R.id.watch_fight_text);
        slideDiscTv = ViewFinder.findView(this, R.id.slide_disc_tv);



        // The web layer is hidden until openWebUrl shows it.
        webLayout = ViewFinder.findView(this, R.id.web_layouts);
        webView = ViewFinder.findView(this, R.id.tip_webViews);
        progressBar = ViewFinder.findView(this, R.id.tip_progresss);

        toastTv = ViewFinder.findView(this, R.id.toast_content);

    }

    /**
     * Builds the preview first, then binds the listeners and runs the subclass hook, then restores
     * the saved mode. The restore step creates panels and may scroll the tab list, so it needs the
     * listeners and views already in place. The help WebView is set up last.
     */
    private void initAll() {
        addKeyImage();
        bindSwitchListener();
        bindScrollListener();
        // The hook is called while the superclass constructor is still running.
        onKeyNameChanged(keyName);
        // Only the loader matching the constructor runs. It opens exactly one tab, or none if the
        // saved mode is not one of the listed cases.
        if (isCopyMode) {
            loadCopyKey();
        } else {
            loadMultiKey();
        }
        //初始化webView(使用WebView加载Html页面)
        initWebView();
    }

    /**
     * Builds the key preview in addLayout. The ring is always added. An icon is added when a
     * bitmap is given, or when the name contains "MULTI". Only the "MULTI" case adds a text badge
     * with the key index.
     */
    private void addKeyImage() {
        String deviceModel = AppConfig.deviceModel;
        ImageView imageView = new ImageView(getContext());
        ring = new RingView(getContext(), centerX, centerY);
        // Starting ring width. A positive size passed to StatusCallback.updateState replaces it.
        ring.setRingWidth(20);
        FrameLayout.LayoutParams ringLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The ring is added before the icon, so FrameLayout draws the icon on top of it.
        addLayout.addView(ring, ringLayoutParam);
        if (keyIcon != null) {
            imageView.setImageBitmap(keyIcon);
            // The square takes the bitmap's width for both sides. The left and top margins put its
            // center on the key center: with centerX 500 and width 120, the left margin is 500 -
            // 60 = 440.
            int size = keyIcon.getWidth();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.setMargins(centerX - size / 2, centerY - size / 2, centerX + size / 2, centerY + size / 2);
            addLayout.addView(imageView, layoutParams);
            keyImage.setImageBitmap(keyIcon);

        } else {
            // Names without "MULTI" and no bitmap get only the ring and no icon.
            if (keyName.contains("MULTI")) {
                int circleWidth = (int) getContext().getResources().getDimension(R.dimen.px40);
                int color = getContext().getResources().getColor(R.color.main_primary_red);
                // Takes the three characters at indexes 4 to 6. The checks below are separate ifs,
                // so when several match, the last matching one sets the icon.
                String nameStr = keyName.substring(4, 7);
                if (nameStr.contains("A")) {
                    imageView.setImageResource(R.mipmap.key_a_big);
                    keyImage.setImageResource(R.mipmap.key_a_big);
                }
                if (nameStr.contains("B")) {
                    imageView.setImageResource(R.mipmap.key_b_big);
                    keyImage.setImageResource(R.mipmap.key_b_big);
                }
                if (nameStr.contains("X")) {
                    imageView.setImageResource(R.mipmap.key_x_big);
                    keyImage.setImageResource(R.mipmap.key_x_big);
                }
                if (nameStr.contains("Y")) {
                    imageView.setImageResource(R.mipmap.key_y_big);
                    keyImage.setImageResource(R.mipmap.key_y_big);
                }
                // A null device model fails this test and falls through to the second icon set,
                // the same as a model that contains the checked string.
                if (deviceModel != null && !deviceModel.contains("AX1")) {
                    if (nameStr.contains("L1")) {
                        imageView.setImageResource(R.mipmap.key_lb_big);
                        keyImage.setImageResource(R.mipmap.key_lb_big);
                    }
                    if (nameStr.contains("L2")) {
                        imageView.setImageResource(R.mipmap.key_lt_big);
                        keyImage.setImageResource(R.mipmap.key_lt_big);
                    }
                    if (nameStr.contains("R1")) {
                        imageView.setImageResource(R.mipmap.key_rb_big);
                        keyImage.setImageResource(R.mipmap.key_rb_big);
                    }
                    if (nameStr.contains("R2")) {
                        imageView.setImageResource(R.mipmap.key_rt_big);
                        keyImage.setImageResource(R.mipmap.key_rt_big);
                    }
                } else {
                    if (nameStr.contains("L1")) {
                        imageView.setImageResource(R.mipmap.key_l1_big);
                        keyImage.setImageResource(R.mipmap.key_l1_big);
                    }
                    if (nameStr.contains("L2")) {
                        imageView.setImageResource(R.mipmap.key_l2_big);
                        keyImage.setImageResource(R.mipmap.key_l2_big);
                    }
                    if (nameStr.contains("R1")) {
                        imageView.setImageResource(R.mipmap.key_r1_big);
                        keyImage.setImageResource(R.mipmap.key_r1_big);
                    }
                    if (nameStr.contains("R2")) {
                        imageView.setImageResource(R.mipmap.key_r2_big);
                        keyImage.setImageResource(R.mipmap.key_r2_big);
                    }
                }
                // A fixed 119-pixel square is used for these icons. With centerX 500, the left
                // margin is 500 - 59 = 441, because integer division gives 119 / 2 = 59.
                int size = 119;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
                layoutParams.setMargins(centerX - size / 2, centerY - size / 2, centerX + size / 2, centerY + size / 2);
                addLayout.addView(imageView, layoutParams);
                // Small round badge placed just below and to the right of the key center, showing
                // the key index.
                TextView tvCircle = new TextView(getContext());
                tvCircle.setBackgroundResource(R.drawable.bg_circle_with_30);
                tvCircle.setTextColor(color);
                tvCircle.setTextSize(10f);
                // The last character of the name is used as the index. A name ending in "2" shows
                // "2" both on the badge and in keyIndexTv.
                String key = keyName.substring(keyName.length() - 1);
                tvCircle.setText(String.valueOf(""+ key));
                tvCircle.getPaint().setFakeBoldText(true);
                tvCircle.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams layoutParams_cricle = new FrameLayout.LayoutParams(circleWidth, circleWidth);
                // Offsets the badge 20 pixels right of and 10 pixels below the key center.
                layoutParams_cricle.setMargins(centerX + 20, centerY + 10, centerX + 20, centerY + 10);
                addLayout.addView(tvCircle, layoutParams_cricle);
                keyIndexTv.setVisibility(View.VISIBLE);
                keyIndexTv.setText(String.valueOf(""+ key));
            }
        }
    }

    /**
     * Keeps the two labels in step with the switch. Checked reveals hideTv and removes showTv;
     * unchecked does the reverse. The reveal waits 100 ms and then fades in over 200 ms.
     */
    private void bindSwitchListener() {
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Cancels any reveal still waiting from the previous toggle before deciding what
                // to show now.
                hideTv.removeCallbacks(pendingHideTvShow);
                showTv.removeCallbacks(pendingShowTvShow);
                if (isChecked) {
                    if (hideTv.getVisibility() == GONE) {
                        // The runnable is stored in the field as it is posted, so the next toggle
                        // can cancel it.
                        hideTv.postDelayed(pendingHideTvShow = new Runnable() {
                            @Override
                            public void run() {
                                hideTv.setVisibility(VISIBLE);
                                ViewCompat.animate(hideTv).alpha(1).withLayer().setListener(null).setDuration(200).start();
                            }
                        }, 100);
                    }
                    if (showTv.getVisibility() == VISIBLE) {
                        ViewCompat.animate(showTv).alpha(0).withLayer().setListener(null).setDuration(100).start();
                        // Set to GONE right after the fade-out starts, so the other label's
                        // delayed reveal finds this one already removed.
                        showTv.setVisibility(GONE);
                    }
                } else {
                    if (hideTv.getVisibility() == VISIBLE) {
                        ViewCompat.animate(hideTv).alpha(0).withLayer().setListener(null).setDuration(100).start();
                        hideTv.setVisibility(GONE);
                    }
                    if (showTv.getVisibility() == GONE) {
                        showTv.postDelayed(pendingShowTvShow = new Runnable() {
                            @Override
                            public void run() {
                                ViewCompat.animate(showTv).alpha(1).withLayer().setListener(null).setDuration(200).start();
                                showTv.setVisibility(VISIBLE);
                            }
                        }, 100);
                    }
                }
            }
        });
    }

    /**
     * Drives the arrow hints from the scroll position reported by ScrollViewExt.
     */
    private void bindScrollListener() {
        scrollView.setScrollViewListener(new ScrollViewExt.ScrollListener() {
            @Override
            public void onScrollToBottom() {
                downArrow.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromBottom() {
                downArrow.setVisibility(View.VISIBLE);
                upArrow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollToTop() {
                upArrow.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Restores the saved mode of a multi-function key. It opens the matching panel, feeds it the
     * key and scrolls the tab list to it. For most modes, a tab row or label that the layout has
     * hidden sends the key to resetToClick instead. Modes 1, 10 and 11 are opened without that
     * check.
     */
    private void loadMultiKey() {
        try {
            if (multiKey != null) {
                // Setting the switch here triggers its listener, so the labels match the restored
                // flag.
                switchButton.setChecked(multiKey.isShowKeyBtn());
                // A mode with no case below opens no panel and leaves currentMode at 0. Saving
                // would then produce a new key with mode 1.
                int mode = multiKey.getKeyMode();
                // For one specific selected tag and game mode 2, a saved mode 3 opens the click
                // panel instead. Only the local copy of the mode changes; the key object passed to
                // the panel still carries mode 3.
                if ("com.tencent.tmgp.sgame".equals(AppConfig.selectedTag) && AppConfig.gameMode == 2 && mode == 3) {
                        mode = 1;
                }

                switch (mode) {
                    case 1:
                        // The panel must be shown first, because showClickView creates clickView
                        // on first use and it is still null before that.
                        showClickView();
                        clickView.setMultiFunctionData(multiKey);
                        // scrollToView, not pageToView, is used here because the tab list has no
                        // layout yet during construction.
                        scrollToView(clicksLayout);
                        break;
                    case 17:
                        if(mobaLayout.getVisibility() == View.VISIBLE) {
                            showMobaModeView();
                            mobaModeView.setMultiFunctionData(multiKey);
                            scrollToView(mobaLayout);

                        } else {
                            resetToClick();
                        }
                        break;
                    case 13:
                        if(touchMoveLayout.getVisibility() == View.VISIBLE) {
                            showTouchMoveView();
                            touchMoveView.setMultiFunctionData(multiKey);
                            scrollToView(touchMoveLayout);
                        } else {
                            resetToClick();
                        }
                        break;
                    case 10:
                        showRangeView();
                        rangeView.setMultiFunctionData(multiKey);
                        scrollToView(rangesLayout);
                        break;
                    case 7:
                        if(moveTv.getVisibility() == View.VISIBLE) {
                            showMoveView();
                            moveView.setMultiFunctionData(multiKey);
                            scrollToView(movesLayout);
                        } else {
                            resetToClick();
                        }
                        break;
                    case 2:
                        if(rockerTv.getVisibility() == View.VISIBLE) {
                            showRockerView();
                            rockerView.setMultiFunctionData(multiKey);
                            scrollToView(rockersLayout);
                        } else {
                            resetToClick();
                        }
                        break;
                    case 6:
                        if(huapingTv.getVisibility() == View.VISIBLE) {
                            showHuapingView();
                            huapingView.setMultiFunctionData(multiKey);
                            scrollToView(huapingLayout);
                        } else {
                            resetToClick();
                        }
                        break;
                    case 8:
                        if(longClickTv.getVisibility() == View.VISIBLE) {
                            showLongClickView();
                            longClickView.setMultiFunctionData(multiKey);
                            scrollToView(longClickLayout);
                        } else {
                            resetToClick();
                        }
                        break;
                    case 9:
                        if(separateTv.getVisibility() == View.VISIBLE) {
                            showSeparateView();
                            separateView.setMultiFunctionData(multiKey);
                            scrollToView(separateLayout);
                        } else {
                            resetToClick();
                        }
                        break;
                    case 11:
                        showDirectionView();
                        directionView.setMultiFunctionData(multiKey);
                        scrollToView(directionLayout);
                        break;
                    case 3:
                        if(gestureTv.getVisibility() == View.VISIBLE) {
                            showGestureView();
                            gestureView.setMultiFunctionData(multiKey);
                            scrollToView(gesturesLayout);
                        } else {
                            resetToClick();
                        }
                        break;
                    case 12:
                        if(fpsTv.getVisibility() == View.VISIBLE) {
                            showFpsView();
                            fpsView.setMultiFunctionData(multiKey);
                            scrollToView(fpsLayout);
                        } else {
                            resetToClick();
                        }
                        break;
                    case 14:
                        if(intelligenceFpsLayout.getVisibility() == View.VISIBLE) {
                            showIntelligenceFpsView();
                            intelligenceFpsView.setMultiFunctionData(multiKey);
                            scrollToView(intelligenceFpsLayout);
                        } else {
                            resetToClick();
                        }
                        break;
                    case 15:
                        if(watchFightLayout.getVisibility() == View.VISIBLE){
                        showWatchFightView();
                        watchFightView.setMultiFunctionData(multiKey);
                        scrollToView(watchFightLayout);
                        }  else {
                            resetToClick();
                        }
                        break;
                    case 16:
                        if(slideDiscLayout.getVisibility() == View.VISIBLE) {
                            showSlideDiscView();
                            slideDiscView.setMultiFunctionData(multiKey);
                            scrollToView(slideDiscLayout);
                        } else {
                            resetToClick();
                        }
                        break;
                }
            } else {
                showClickView();
                scrollToView(clicksLayout);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Same restore flow as loadMultiKey, but for a copy key. It feeds panels through setCopyData
     * and falls back with resetCopyToClick.
     */
    private void loadCopyKey() {
        try {
            if (copyKey != null) {
                switchButton.setChecked(copyKey.isShowKeyBtn());
                int mode = copyKey.getKeyMode();
                // Same remapping as in loadMultiKey: for this tag and game mode 2, a saved mode 3
                // opens the click panel.
                if ("com.tencent.tmgp.sgame".equals(AppConfig.selectedTag) && AppConfig.gameMode == 2 && mode == 3) {
                    mode = 1;
                }
                switch (mode) {
                    case 1:
                        showClickView();
                        clickView.setCopyData(copyKey);
                        scrollToView(clicksLayout);
                        break;
                    case 17:
                        if(mobaLayout.getVisibility() == View.VISIBLE) {
                            showMobaModeView();
                            mobaModeView.setCopyData(copyKey);
                            scrollToView(mobaLayout);
                        } else {
                            resetCopyToClick();
                        }
                        break;
                    case 13:
                        if(touchMoveLayout.getVisibility() == View.VISIBLE) {
                            showTouchMoveView();
                            touchMoveView.setCopyData(copyKey);
                            scrollToView(touchMoveLayout);
                        } else {
                            resetCopyToClick();
                        }
                        break;
                    case 10:
                        showRangeView();
                        rangeView.setCopyData(copyKey);
                        scrollToView(rangesLayout);
                        break;
                    case 7:
                        if(moveTv.getVisibility() == View.VISIBLE) {
                            showMoveView();
                            moveView.setCopyData(copyKey);
                            scrollToView(movesLayout);
                        } else {
                            resetCopyToClick();
                        }
                        break;
                    case 2:
                        if(rockerTv.getVisibility() == View.VISIBLE) {
                            showRockerView();
                            rockerView.setCopyData(copyKey);
                            scrollToView(rockersLayout);
                        } else {
                            resetCopyToClick();
                        }
                        break;

                    case 6:
                        if(huapingTv.getVisibility() == View.VISIBLE) {
                            showHuapingView();
                            huapingView.setCopyData(copyKey);
                            scrollToView(huapingLayout);
                        } else {
                            resetCopyToClick();
                        }
                        break;
                    case 8:
                        if(longClickTv.getVisibility() == View.VISIBLE) {
                            showLongClickView();
                            longClickView.setCopyData(copyKey);
                            scrollToView(longClickLayout);
                        } else {
                            resetCopyToClick();
                        }
                        break;
                    case 9:
                        if(separateTv.getVisibility() == View.VISIBLE) {
                            showSeparateView();
                            separateView.setCopyData(copyKey);
                            scrollToView(separateLayout);
                        } else {
                            resetCopyToClick();
                        }
                        break;
                    case 11:
                        showDirectionView();
                        directionView.setCopyData(copyKey);
                        scrollToView(directionLayout);
                        break;
                    case 3:
                        if(gestureTv.getVisibility() == View.VISIBLE) {
                            showGestureView();
                            gestureView.setCopyData(copyKey);
                            scrollToView(gesturesLayout);
                        } else {
                            resetCopyToClick();
                        }
                        break;
                    case 12:
                        if(fpsTv.getVisibility() == View.VISIBLE) {
                            showFpsView();
                            fpsView.setCopyData(copyKey);
                            scrollToView(fpsLayout);
                        } else {
                            resetCopyToClick();
                        }
                        break;
                    case 14:
                        if(intelligenceFpsLayout.getVisibility() == View.VISIBLE) {
                            showIntelligenceFpsView();
                            intelligenceFpsView.setCopyData(copyKey);
                            scrollToView(intelligenceFpsLayout);
                        } else {
                            resetCopyToClick();
                        }
                        break;
                    case 15:
                        if(watchFightLayout.getVisibility() == View.VISIBLE) {
                            showWatchFightView();
                            watchFightView.setCopyData(copyKey);
                            scrollToView(watchFightLayout);
                        } else {
                            resetCopyToClick();
                        }
                        break;
                    case 16:
                        if(slideDiscLayout.getVisibility() == View.VISIBLE) {
                            showSlideDiscView();
                            slideDiscView.setCopyData(copyKey);
                            scrollToView(slideDiscLayout);
                        } else {
                            resetCopyToClick();
                        }
                        break;

                }
            } else {
                // No saved copy key, so the click tab opens with empty settings.
                showClickView();
                scrollToView(clicksLayout);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Scrolls the tab list so that a restored tab is in view. It waits for the next pre-draw pass,
     * when layout positions are known, and then posts the work so it runs after that pass.
     */
    private void scrollToView(View view) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example with row height 80: a top of 400 is at least 240, the bottom of
                        // 480 is above 80, so the list scrolls to 400 - 160 = 240 and both arrows
                        // show. A top of 160 is below 240, so no scroll happens and only the down
                        // arrow shows.
                        int viewHeight = view.getHeight();
                        int top = view.getTop();
                        if (top >= viewHeight * 3) {
                            int bottom = view.getBottom();
                            if (bottom <= viewHeight) {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                                upArrow.setVisibility(View.VISIBLE);
                            } else {
                                scrollView.smoothScrollTo(0, top - viewHeight * 2);
                                downArrow.setVisibility(View.VISIBLE);
                                upArrow.setVisibility(View.VISIBLE);
                            }
                        } else {
                            downArrow.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // The listener removes itself so it runs only once per call.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false cancels this one draw pass, so a frame is not drawn before the
                // scroll position is applied.
                return false;
            }
        });
    }

    /**
     * Moves the tab list by one row height toward a tab opened by tap. It scrolls up when the
     * tab's offset within the visible page is less than two rows, and down otherwise. It returns
     * early when the row has no width yet, which is the case during construction.
     */
    private void pageToView(View view) {
        if (view.getWidth() == 0) {
            return;
        }
        int top = view.getTop();
        int bottom = view.getBottom();

        // Offset of the tab's top from the current scroll position. Example: with scrollY 0, a
        // list height of 600, row height 80 and top 400, the remainder is 400. Since 400 is not
        // below 160 and the bottom of 480 is above 80, the list scrolls to 0 + 80.
        int nScrollableDistance = top - scrollView.getScrollY();
        int nRemainderDistance = nScrollableDistance % scrollView.getHeight();//当前页剩余距离距离
        int viewHeight = view.getHeight();
        if (nRemainderDistance < viewHeight * 2) {
            if (top <= viewHeight) {
                // A tab within the first row height of the list jumps straight to the top.
                scrollView.fullScroll(View.FOCUS_UP);
            } else {
                scrollView.smoothScrollTo(0, scrollView.getScrollY() - viewHeight);
            }
        } else {
            //下翻动
            if (bottom <= viewHeight) {
                // Jumps to the bottom only when the tab's bottom is within one row height of the
                // list's start.
                scrollView.fullScroll(View.FOCUS_DOWN);
            } else {
                scrollView.smoothScrollTo(0, scrollView.getScrollY() + viewHeight);
            }
        }
    }

    /**
     * Reads the data of the current panel and records an analytics event whose id is 10000 plus
     * the mode, so mode 12 records 10012. It then stamps the key name and the switch state onto
     * the result. Every listed mode was set by a showXxx method that also created its panel, so
     * the panel is never null here.
     */
    private KeyMappingData.MultiFunctionKey getMultiFunctionKey() {
        KeyMappingData.MultiFunctionKey multiFunctionKey;
        switch (currentMode) {
            case 1:
                multiFunctionKey = clickView.getData();
                BuryingPointReporter.recordEvent(10001);
                break;
            case 10:
                multiFunctionKey = rangeView.getData();
                BuryingPointReporter.recordEvent(10010);
                break;
            case 7:
                multiFunctionKey = moveView.getData();
                BuryingPointReporter.recordEvent(10007);
                break;
            case 2:
                multiFunctionKey = rockerView.getData();
                BuryingPointReporter.recordEvent(10002);

                break;
            case 6:
                multiFunctionKey = huapingView.getData();
                BuryingPointReporter.recordEvent(10006);
                break;

            case 8:
                multiFunctionKey = longClickView.getData();
                BuryingPointReporter.recordEvent(10008);

                break;
            case 9:
                multiFunctionKey = separateView.getData();
                BuryingPointReporter.recordEvent(10009);

                break;
            case 11:
                multiFunctionKey = directionView.getData();
                BuryingPointReporter.recordEvent(10011);

                break;
            case 3:
                multiFunctionKey = gestureView.getData();
                BuryingPointReporter.recordEvent(10003);

                break;
            case 12:
                multiFunctionKey = fpsView.getData();
                BuryingPointReporter.recordEvent(10012);
                break;
            case 13:
                multiFunctionKey = touchMoveView.getData();
                BuryingPointReporter.recordEvent(10013);
                break;
            case 14:
                multiFunctionKey = intelligenceFpsView.getData();
                BuryingPointReporter.recordEvent(10014);
                break;
            case 15:
                multiFunctionKey = watchFightView.getData();
                BuryingPointReporter.recordEvent(10015);
                break;
            case 16:
                multiFunctionKey = slideDiscView.getData();
                BuryingPointReporter.recordEvent(10016);
                break;
            case 17:
                multiFunctionKey = mobaModeView.getData();
                BuryingPointReporter.recordEvent(10017);
                break;
            // Reached when currentMode is still 0 because no panel was opened. It returns a bare
            // key in click mode.
            default:
                multiFunctionKey = new KeyMappingData.MultiFunctionKey();
                multiFunctionKey.setKeyMode(1);
        }
        // The name and show flag are applied last, so they override whatever the panel's data
        // held.
        multiFunctionKey.setKeyName(keyName);
        multiFunctionKey.setShowKeyBtn(switchButton.isChecked());

        return multiFunctionKey;
    }

    /**
     * Copy-key version of getMultiFunctionKey. It uses the same mode cases and event ids, but
     * reads getDataByCopy.
     */
    private KeyMappingData.CopyNormalKey getCopyNormalKey() {
        KeyMappingData.CopyNormalKey copyNormalKey;
        switch (currentMode) {
            case 1:
                copyNormalKey = clickView.getDataByCopy();
                BuryingPointReporter.recordEvent(10001);
                break;
            case 10:
                copyNormalKey = rangeView.getDataByCopy();
                BuryingPointReporter.recordEvent(10010);
                break;
            case 7:
                copyNormalKey = moveView.getDataByCopy();
                BuryingPointReporter.recordEvent(10007);
                break;
            case 2:
                copyNormalKey = rockerView.getDataByCopy();
                BuryingPointReporter.recordEvent(10002);
                break;
            case 6:
                copyNormalKey = huapingView.getDataByCopy();
                BuryingPointReporter.recordEvent(10006);
                break;

            case 8:
                copyNormalKey = longClickView.getDataByCopy();
                BuryingPointReporter.recordEvent(10008);
                break;
            case 9:
                copyNormalKey = separateView.getDataByCopy();
                BuryingPointReporter.recordEvent(10009);
                break;
            case 11:
                copyNormalKey = directionView.getDataByCopy();
                BuryingPointReporter.recordEvent(10011);
                break;
            case 3:
                copyNormalKey = gestureView.getDataByCopy();
                BuryingPointReporter.recordEvent(10003);
                break;
            case 12:
                copyNormalKey = fpsView.getDataByCopy();
                BuryingPointReporter.recordEvent(10012);
                break;
            case 13:
                copyNormalKey = touchMoveView.getDataByCopy();
                BuryingPointReporter.recordEvent(10013);
                break;
            case 14:
                copyNormalKey = intelligenceFpsView.getDataByCopy();
                BuryingPointReporter.recordEvent(10014);
                break;
            case 15:
                copyNormalKey = watchFightView.getDataByCopy();
                BuryingPointReporter.recordEvent(10015);
                break;
            case 16:
                copyNormalKey = slideDiscView.getDataByCopy();
                BuryingPointReporter.recordEvent(10016);
                break;
            case 17:
                copyNormalKey = mobaModeView.getDataByCopy();
                BuryingPointReporter.recordEvent(10017);
                break;
            // With no panel open, it returns an empty copy key in click mode.
            default:
                copyNormalKey = new KeyMappingData.CopyNormalKey();
                copyNormalKey.setKeyMode(1);
        }
        copyNormalKey.setKeyName(keyName);
        copyNormalKey.setShowKeyBtn(switchButton.isChecked());

        return copyNormalKey;
    }

    /**
     * Configures the help WebView. Zoom and JavaScript are enabled, and the JsBridge is exposed as
     * "JsOperation" so the page can ask to close itself. It also installs a back handler that
     * walks back through page history before hiding the web layer.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        webView.setWebChromeClient(new WebChromeClient());
        try {
            // Mixed content mode exists from API 21 on. Any error from the call is swallowed, so
            // the rest of the setup still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //设置混合内容加载
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable throwable) {
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar is visible from the start of each page load until
                // onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        // The flag picks which of the two static back-handler slots is used. The handler is stored
        // in a field so attach and detach can re-register or clear it.
        if (AppConfig.useKeyAdapterView) {
            backClickListener = new KeyAdapterView.OnBackClickListener() {
                @Override
                public void onBackClick() {
                    // Back moves through the page history first, and closes the web layer only
                    // when there is nothing to go back to.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        hideWebView();
                    }
                }
            };
            KeyAdapterView.setOnBackClickListener(backClickListener);
        } else {
            backCallback = new KeyTemptateAdapterView.ActionCallback() {
                @Override
                public void onAction() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        hideWebView();
                    }
                }
            };
            KeyTemptateAdapterView.setOnBackClickListener(backCallback);
        }
    }

    /**
     * Shows a message inline for two seconds. A null message is shown as the text "null" because
     * of the string concatenation. Each call posts its own hide, so an earlier call's timer can
     * hide a newer message early.
     */
    private void showToast(String msg) {
        toastTv.setText("" + msg);
        toastTv.setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                toastTv.setVisibility(GONE);
            }
        }, 2 * 1000);
    }

    /**
     * Rewrites the caller's key to mode 1, then opens the click panel with it. It is only called
     * from the non-null branch of loadMultiKey, so multiKey is set.
     */
    void resetToClick() {
        multiKey.setKeyMode(1);
        showClickView();
        clickView.setMultiFunctionData(multiKey);
        scrollToView(clicksLayout);
    }
    /**
     * Copy-key counterpart of resetToClick. It is called only when copyKey is non-null.
     */
    void resetCopyToClick(){
        copyKey.setKeyMode(1);
        showClickView();
        clickView.setCopyData(copyKey);
        scrollToView(clicksLayout);
    }

    /**
     * Routes every bound view's tap by id. Tab rows open their panel, OK saves, btn_close closes,
     * dialog_close collapses, and the tip and mouse-setting views open their layers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ok:
                // Panel selections are cleared before data is read and before either save path
                // runs.
                stopAllItems();
                if (isCopyMode) {
                    callback.onSave(getCopyNormalKey());
                } else {
                    KeyMappingData.MultiFunctionKey multiFunctionKey = getMultiFunctionKey();
                    // A multi-function key in mode 16 is only saved when its relate prop exists
                    // and its rocker size is at least the unintended size. For example, a rocker
                    // size of 100 with an unintended size of 120 shows a hint and keeps the panel
                    // open. The copy path has no such check.
                    if (multiFunctionKey.getKeyMode() == 16) {
                        KeyMappingData.RockerRelateProp rockerRelateProp = multiFunctionKey.getRelateProp();
                        if (rockerRelateProp == null || rockerRelateProp.getRockerSize() < rockerRelateProp.getUnintendedSize()) {
                            showToast(ResourceUtils.getString(R.string.connect_slide_disc_hint));
                            return;
                        }
                    }
                    callback.onSave(multiFunctionKey);
                }
                break;
            case R.id.tip:
                // Opens the help guide in the embedded WebView layer.
                openWebUrl("http://web.vendor.example/app/app.html#/guide");
                break;
            case R.id.clicks:
                showClickView();
                break;
            case R.id.ranges:
                showRangeView();
                break;
            case R.id.moves:
                showMoveView();
                break;
            case R.id.rockers:
                showRockerView();

                break;
            case R.id.huaping:
                showHuapingView();

                break;
            case R.id.long_click:
                showLongClickView();

                break;
            case R.id.separate:
                showSeparateView();

                break;
            case R.id.direction:
                showDirectionView();
                break;
            case R.id.gestures:
                // The gesture tab can be refused before it opens, with a message instead.
                if (isGestureLimitReached()) {
                    showToast(ResourceUtils.getString(R.string.gesture_max_value));
                    return;
                }
                showGestureView();
                break;
            case R.id.fps:
                showFpsView();
                break;
            case R.id.intelligence_fps:
                showIntelligenceFpsView();
                break;
            case R.id.watch_fight:
                showWatchFightView();
                break;
            // Stops panel selections before telling the owner to close. Nothing is saved on this
            // path.
            case R.id.btn_close:
                stopAllItems();
                callback.onClose();
                break;
            // This button only collapses or expands the panel; it does not close it.
            case R.id.dialog_close:
                toggleCollapse();
                break;
            case R.id.key_nom_mouse_setting:
                // A fresh MobaMouseSettingView replaces any earlier one on each tap. Its confirm
                // hides the frame again.
                mouseSettingFrame.setVisibility(VISIBLE);
                MobaMouseSettingView view = new MobaMouseSettingView(getContext());
                view.setCallback(new MobaMouseSettingView.OnConfirmListener() {
                    @Override
                    public void onConfirm(View view) {
                        mouseSettingFrame.setVisibility(GONE);
                    }
                });
                mouseSettingFrame.removeAllViews();
                mouseSettingFrame.addView(view);
                break;
            case R.id.key_setting_moba:
                showMobaModeView();
                break;
            case R.id.touchMove:
                showTouchMoveView();
                break;
            case R.id.slide_disc_relative:
                showSlideDiscView();
                break;
        }
    }

    /**
     * Collapsing hides the main content and the switch row with INVISIBLE, so the panel keeps its
     * size. The close button turns 180 degrees about its center, and fillAfter keeps that angle
     * until the next toggle turns it back.
     */
    private void toggleCollapse() {
        isCollapsed = !isCollapsed;
        if (isCollapsed) {
            mainLayout.setVisibility(INVISIBLE);
            switchContainer.setVisibility(INVISIBLE);
            RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            closeButton.startAnimation(animation);
        } else {
            mainLayout.setVisibility(VISIBLE);
            switchContainer.setVisibility(VISIBLE);
            RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            closeButton.startAnimation(animation);
        }
    }

    /**
     * Opens the click tab (mode 1). The first call creates the panel, adds it to tabViewLayout and
     * installs the position-edit overlay. Later calls act only when the panel is hidden, so
     * tapping the active tab does nothing. resetTabStyle runs while currentMode still names the
     * previous tab, which is what hides the old panel.
     */
    private void showClickView() {
        if (clickView == null) {
            resetTabStyle();
            clickView = new KeySettingClickView(getContext(), viewListener, allowEdit, readOnly, keyName);
            ((KeySettingClickView) clickView).setOnEditPositionListener(new KeySettingClickView.OnEditPositionListener() {
                @Override
                public void onPositionEdit(final KeyMappingData.Position position) {
                    final EditPositionSettingView editView =
                            new EditPositionSettingView(getContext(), position, ((KeySettingClickView)clickView),
                                    centerX, centerY);
                    editView.setGoBackListener(new EditPositionSettingView.GoBackListener() {
                        @Override
                        public void onGoBack() {
                            removeView(editView);
                            allLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    allLayout.setVisibility(View.GONE);
                    addView(editView);
                }
            });
            tabViewLayout.addView((View) clickView);
            clickTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            clickTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            currentMode = 1;
            // Scrolls the tab list by one row, or does nothing if the list has not been laid out
            // yet.
            pageToView(clicksLayout);
        } else {
            if (((View) clickView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                clickTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                clickTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                clickView.setViewVisible(true);
                currentMode = 1;
                pageToView(clicksLayout);
            }
        }
    }

    /**
     * Opens the touch-move tab (mode 13). It uses the same create-once, then toggle-visibility
     * pattern as showClickView, including the position-edit overlay.
     */
    private void showTouchMoveView(){
        if(touchMoveView == null){
            resetTabStyle();
            touchMoveView = new KeySettingTouchMoveView(getContext(),viewListener,allowEdit,readOnly,keyName);
            ((KeySettingTouchMoveView)touchMoveView).setOnEditPositionListener(new KeySettingTouchMoveView.OnEditPositionListener() {
                @Override
                public void onPositionChanged(final KeyMappingData.Position position) {
                    final EditPositionSettingView editView =
                            new EditPositionSettingView(getContext(), position, ((KeySettingTouchMoveView)touchMoveView),
                                    centerX, centerY);
                    editView.setGoBackListener(new EditPositionSettingView.GoBackListener() {
                        @Override
                        public void onGoBack() {
                            removeView(editView);
                            allLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    allLayout.setVisibility(View.GONE);
                    addView(editView);
                }
            });
            tabViewLayout.addView((View) touchMoveView);
            touchMoveTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            touchMoveTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            currentMode = 13;
            pageToView(touchMoveLayout);
        } else {
            if (((View) touchMoveView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                touchMoveTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                touchMoveTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                touchMoveView.setViewVisible(true);
                currentMode = 13;
                pageToView(touchMoveLayout);
            }
        }
    }

    /**
     * Opens the mode 14 tab. Its panel is built from the context alone, without the status
     * callback or the edit flags.
     */
    private void showIntelligenceFpsView() {
        if (intelligenceFpsView == null) {
            resetTabStyle();
            intelligenceFpsView = new KeySettingIntelligenceFpsView(getContext());
            tabViewLayout.addView((View) intelligenceFpsView);
            intelligenceFpsTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            intelligenceFpsTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            currentMode = 14;
            pageToView(intelligenceFpsLayout);
        } else {
            if (((View) intelligenceFpsView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                intelligenceFpsTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                intelligenceFpsTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                intelligenceFpsView.setViewVisible(true);
                currentMode = 14;
                pageToView(intelligenceFpsLayout);
            }
        }
    }

    /**
     * Opens the mode 15 tab, built from the context alone. Setting currentMode before highlighting
     * the label is safe here, because resetTabStyle has already hidden the previous panel.
     */
    private void showWatchFightView() {
        if (watchFightView == null) {
            resetTabStyle();
            watchFightView = new KeySettingWatchFightView(getContext());
            tabViewLayout.addView((View) watchFightView);
            currentMode = 15;
            pageToView(watchFightLayout);
            watchFightTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            watchFightTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            if (((View) watchFightView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                currentMode = 15;
                pageToView(watchFightLayout);
                watchFightTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                watchFightTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                watchFightView.setViewVisible(true);
            }
        }
    }

    /**
     * Opens the slide-disc tab (mode 16). This is the mode whose saved data onClick validates
     * before saving.
     */
    private void showSlideDiscView() {
        if (slideDiscView == null) {
            resetTabStyle();
            slideDiscView = new KeySettingSlideDiscView(getContext(), viewListener, readOnly);
            tabViewLayout.addView((View) slideDiscView);
            currentMode = 16;
            pageToView(slideDiscLayout);
            slideDiscTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            slideDiscTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            if (((View) slideDiscView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                currentMode = 16;
                pageToView(slideDiscLayout);
                slideDiscTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                slideDiscTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                slideDiscView.setViewVisible(true);
            }
        }
    }

    /**
     * Opens the mode 17 tab. The shared status callback is passed through
     * StatusCallback.asItemState before being given to this panel.
     */
    private void showMobaModeView(){
        if (mobaModeView == null) {
            resetTabStyle();
            mobaModeView = new NewKeySettingMobaModeView(getContext(), StatusCallback.asItemState(viewListener), keyName);
            tabViewLayout.addView((View) mobaModeView);
            currentMode = 17;
            pageToView(mobaLayout);
            mobaTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            mobaTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            if (((View) mobaModeView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                currentMode = 17;
                pageToView(mobaLayout);
                mobaTv.setTextColor(getResources().getColor
                        (R.color.main_primary_red));
                mobaTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mobaModeView.setViewVisible(true);
            }
        }
    }

    /**
     * Opens the range tab (mode 10). This is one of the modes the restore code opens without
     * checking whether its tab row is visible.
     */
    private void showRangeView() {
        if (rangeView == null) {
            resetTabStyle();
            rangeView = new KeySettingRangeView(getContext(), viewListener, allowEdit, readOnly);
            tabViewLayout.addView((View) rangeView);
            rangesTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            rangesTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            currentMode = 10;
            pageToView(rangesLayout);
        } else {
            if (((View) rangeView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                rangesTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                rangesTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                rangeView.setViewVisible(true);
                currentMode = 10;
                pageToView(rangesLayout);
            }
        }
    }

    /**
     * Opens the move tab (mode 7), following the same create-once pattern.
     */
    private void showMoveView() {
        if (moveView == null) {
            resetTabStyle();
            moveView = new KeySettingMoveView(getContext(), viewListener, readOnly);
            tabViewLayout.addView((View) moveView);
            moveTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            moveTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            currentMode = 7;
            pageToView(movesLayout);
        } else {
            if (((View) moveView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                moveTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                moveTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                moveView.setViewVisible(true);
                currentMode = 7;
                pageToView(movesLayout);
            }
        }
    }

    /**
     * Opens the rocker tab (mode 2), following the same create-once pattern.
     */
    private void showRockerView() {
        if (rockerView == null) {
            resetTabStyle();
            rockerView = new KeySettingRockerView(getContext(), viewListener, readOnly);
            tabViewLayout.addView((View) rockerView);
            rockerTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            rockerTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            currentMode = 2;
            pageToView(rockersLayout);
        } else {
            if (((View) rockerView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                rockerTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                rockerTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                rockerView.setViewVisible(true);
                currentMode = 2;
                pageToView(rockersLayout);
            }
        }
    }

    /**
     * Opens the mode 6 tab, following the same create-once pattern.
     */
    private void showHuapingView() {
        if (huapingView == null) {
            resetTabStyle();
            huapingView = new KeySettingHuapingView(getContext(), viewListener, readOnly);
            tabViewLayout.addView((View) huapingView);
            huapingTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            huapingTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            currentMode = 6;
            pageToView(huapingLayout);
        } else {
            if (((View) huapingView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                huapingTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                huapingTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                huapingView.setViewVisible(true);
                currentMode = 6;
                pageToView(huapingLayout);
            }
        }
    }

    /**
     * Opens the long-click tab (mode 8), following the same create-once pattern.
     */
    private void showLongClickView() {
        if (longClickView == null) {
            resetTabStyle();
            longClickView = new KeySettingLongClickView(getContext(), viewListener, allowEdit, readOnly);
            tabViewLayout.addView((View) longClickView);
            longClickTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            longClickTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            currentMode = 8;
            pageToView(longClickLayout);
        } else {
            if (((View) longClickView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                longClickTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                longClickTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                longClickView.setViewVisible(true);
                currentMode = 8;
                pageToView(longClickLayout);
            }
        }
    }

    /**
     * Opens the separate tab (mode 9), following the same create-once pattern.
     */
    private void showSeparateView() {
        if (separateView == null) {
            resetTabStyle();
            separateView = new KeySettingSeparateView(getContext(), viewListener, allowEdit, readOnly);
            tabViewLayout.addView((View) separateView);
            separateTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            separateTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            currentMode = 9;
            pageToView(separateLayout);
        } else {
            if (((View) separateView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                separateTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                separateTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                separateView.setViewVisible(true);
                currentMode = 9;
                pageToView(separateLayout);
            }
        }
    }

    /**
     * Opens the direction tab (mode 11), which the restore code opens without a visibility check.
     */
    private void showDirectionView() {
        if (directionView == null) {
            resetTabStyle();
            directionView = new KeySettingDirectionView(getContext(), viewListener, allowEdit, readOnly);
            tabViewLayout.addView((View) directionView);
            directionTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            directionTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            currentMode = 11;
            pageToView(directionLayout);
        } else {
            if (((View) directionView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                directionTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                directionTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                directionView.setViewVisible(true);
                currentMode = 11;
                pageToView(directionLayout);
            }
        }
    }

    /**
     * Opens the gesture tab (mode 3). Its panel can open a full-screen GestureSettingView overlay,
     * which hides allLayout until the user goes back.
     */
    private void showGestureView() {
        if (gestureView == null) {
            resetTabStyle();
            gestureView = new KeySettingGestureView(getContext(), viewListener, readOnly, keyName);
            ((KeySettingGestureView) gestureView).setOnGestureListener(new KeySettingGestureView.OnGestureListener() {
                @Override
                public void onGestureChanged(KeyMappingData.GestureProp gestureProp, List<GestureHelper> gestures) {
                    // For special keys, the key preview is hidden while the gesture editor is
                    // open. The later call with -1 shows it again without changing the ring width,
                    // because only positive sizes are applied.
                    if (KeyNameUtils.isSpecialKey(keyName)) {
                        viewListener.updateState(false, -1);
                    }
                    final GestureSettingView editView =
                            new GestureSettingView(getContext(), gestureProp, gestures, KeyNameUtils.isSpecialKey(keyName));
                    editView.setGoBackListener(new GestureSettingView.GoBackListener() {
                        @Override
                        public void onGoBack(KeyMappingData.GestureProp gestureProp, List<GestureHelper> gestures) {
                            removeView(editView);
                            allLayout.setVisibility(View.VISIBLE);
                            if (KeyNameUtils.isSpecialKey(keyName)) {
                                viewListener.updateState(true, -1);
                            }
                        }
                    });
                    allLayout.setVisibility(View.GONE);
                    addView(editView);
                }
            });
            tabViewLayout.addView((View) gestureView);
            gestureTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            gestureTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            currentMode = 3;
            pageToView(gesturesLayout);
        } else {
            if (((View) gestureView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                gestureTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                gestureTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                gestureView.setViewVisible(true);
                currentMode = 3;
                pageToView(gesturesLayout);
            }
        }
    }

    /**
     * Opens the fps tab (mode 12), following the same create-once pattern.
     */
    private void showFpsView() {
        if (fpsView == null) {
            resetTabStyle();
            fpsView = new KeySettingFpsView(getContext(), viewListener, allowEdit, readOnly, keyName);
            tabViewLayout.addView((View) fpsView);
            fpsTv.setTextColor(getResources().getColor(R.color.main_primary_red));
            fpsTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            currentMode = 12;
            pageToView(fpsLayout);
        } else {
            if (((View) fpsView).getVisibility() != View.VISIBLE) {
                resetTabStyle();
                fpsTv.setTextColor(getResources().getColor(R.color.main_primary_red));
                fpsTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                fpsView.setViewVisible(true);
                currentMode = 12;
                pageToView(fpsLayout);
            }
        }
    }

    /**
     * Un-highlights the label of the current tab and hides its panel. With currentMode 0 it does
     * nothing. Each case's panel is non-null, because currentMode only takes a value after that
     * panel was created.
     */
    private void resetTabStyle() {
        switch (currentMode) {
            case 1:
                clickTv.setTextColor(getResources().getColor(R.color.cl_while));
                clickTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                clickView.setViewVisible(false);
                break;
            case 10:
                rangesTv.setTextColor(getResources().getColor(R.color.cl_while));
                rangesTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rangeView.setViewVisible(false);

                break;
            case 7:
                moveTv.setTextColor(getResources().getColor(R.color.cl_while));
                moveTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                moveView.setViewVisible(false);

                break;
            case 2:
                rockerTv.setTextColor(getResources().getColor(R.color.cl_while));
                rockerTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rockerView.setViewVisible(false);
                break;
            case 6:
                huapingTv.setTextColor(getResources().getColor(R.color.cl_while));
                huapingTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                huapingView.setViewVisible(false);
                break;
            case 8:
                longClickTv.setTextColor(getResources().getColor(R.color.cl_while));
                longClickTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                longClickView.setViewVisible(false);
                break;
            case 9:
                separateTv.setTextColor(getResources().getColor(R.color.cl_while));
                separateTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                separateView.setViewVisible(false);
                break;
            case 11:
                directionTv.setTextColor(getResources().getColor(R.color.cl_while));
                directionTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                directionView.setViewVisible(false);
                break;
            case 3:
                gestureTv.setTextColor(getResources().getColor(R.color.cl_while));
                gestureTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                gestureView.setViewVisible(false);
                break;
            case 12:
                fpsTv.setTextColor(getResources().getColor(R.color.cl_while));
                fpsTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                fpsView.setViewVisible(false);
                break;
            case 13:
                touchMoveTv.setTextColor(getResources().getColor(R.color.cl_while));
                touchMoveTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                touchMoveView.setViewVisible(false);
                break;
            case 14:
                intelligenceFpsTv.setTextColor(getResources().getColor(R.color.cl_while));
                intelligenceFpsTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                intelligenceFpsView.setViewVisible(false);
                break;
            case 15:
                watchFightTv.setTextColor(getResources().getColor(R.color.cl_while));
                watchFightTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                watchFightView.setViewVisible(false);
                break;
            case 16:
                slideDiscTv.setTextColor(getResources().getColor(R.color.cl_while));
                slideDiscTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                slideDiscView.setViewVisible(false);
                break;
            case 17:
                mobaTv.setTextColor(getResources().getColor(R.color.cl_while));
                mobaTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mobaModeView.setViewVisible(false);
                break;
        }
    }

    /**
     * Calls clearSelection on each of the listed panels that has been created so far. The null
     * checks are needed because panels are built lazily.
     */
    private void stopAllItems() {
        if (clickView != null) {
            clickView.clearSelection();
        }
        if (rangeView != null) {
            rangeView.clearSelection();
        }
        if (moveView != null) {
            moveView.clearSelection();
        }
        if (rockerView != null) {
            rockerView.clearSelection();
        }
        if (huapingView != null) {
            huapingView.clearSelection();
        }
        if (longClickView != null) {
            longClickView.clearSelection();
        }
        if (separateView != null) {
            separateView.clearSelection();
        }
        if (directionView != null) {
            directionView.clearSelection();
        }
        if (gestureView != null) {
            gestureView.clearSelection();
        }
        if (fpsView != null) {
            fpsView.clearSelection();
        }

    }

    /**
     * Only applies when the device reports root and editing is allowed. A key not already in
     * gesture mode is refused once five or more ids are pending; for example, five ids return
     * true. A key already in mode 3, a null key or any other case returns false.
     */
    private boolean isGestureLimitReached() {
        if (DeviceUtils.isRooted() && allowEdit) {
            if (isCopyMode) {
                if (copyKey != null && copyKey.getKeyMode() != 3) {
                    return KeyboardTemptateAdapterView.pendingKeyIds.size() >= 5;
                }
            } else {
                if (multiKey != null && multiKey.getKeyMode() != 3) {
                    return KeyboardTemptateAdapterView.pendingKeyIds.size() >= 5;
                }
            }

        }
        return false;
    }

    /**
     * INVISIBLE keeps the settings content's space while the web layer is shown on top.
     */
    private void openWebUrl(String url) {
        allLayout.setVisibility(View.INVISIBLE);
        webLayout.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Acts only while the settings content is hidden, so repeated calls from the back handler and
     * the page bridge are harmless.
     */
    private void hideWebView() {
        if (allLayout.getVisibility() != View.VISIBLE) {
            allLayout.setVisibility(View.VISIBLE);
            webLayout.setVisibility(View.GONE);
        }
    }

    public void setKeySettingCallbackListener(KeySettingCallback l) {
        this.callback = l;
    }

    /**
     * Each back-handler slot is static and holds one handler. Registering again on attach makes
     * this view's handler the active one, and the bus registration lets this view receive events
     * while attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
        if (backClickListener != null) {
            KeyAdapterView.setOnBackClickListener(backClickListener);
        }
        if (backCallback != null) {
            KeyTemptateAdapterView.setOnBackClickListener(backCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching clears the whole slot with null and unregisters from the bus.
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
        if (backClickListener != null) {
            KeyAdapterView.setOnBackClickListener(null);
        }
        if (backCallback != null) {
            KeyTemptateAdapterView.setOnBackClickListener(null);
        }
    }

    /**
     * Called once from the constructors with the key name, before subclass construction finishes.
     */
    abstract void onKeyNameChanged(String keyName);

    /**
     * As an instance field initializer, this runs right after the superclass constructor and
     * before the constructor body. It is therefore already set when initAll creates panels that
     * receive it.
     */
    private StatusCallback viewListener = new StatusCallback() {
        // Returned by getLevel. It stays at 50 until a positive size arrives through updateState.
        private int currentLevel = 50;

        @Override
        public void setLabel(String label) {
            showToast(label);
        }

        @Override
        public void updateState(boolean showVirtualKey, int virtualSize) {
            if (showVirtualKey) {
                if (addLayout.getVisibility() != View.VISIBLE) {
                    addLayout.setVisibility(VISIBLE);
                }
                if (virtualSize > 0) {
                    ring.setRingWidth(virtualSize);
                    currentLevel = virtualSize;
                }
                Log.d("KeySettingClickView#", "8:" + currentLevel);

                Log.d("KeySettingView12", "virtualSize:" + currentLevel);
            } else {
                addLayout.setVisibility(GONE);
            }
        }

        @Override
        public int getLevel() {
            return currentLevel;
        }
    };

    /**
     * onSave receives a MultiFunctionKey or a CopyNormalKey, matching the constructor used.
     * onClose is called after panel selections are cleared.
     */
    public interface KeySettingCallback {
        void onSave(Object object);

        void onClose();
    }

    /**
     * Its methods are callable from page scripts under the name "JsOperation". WebView runs these
     * calls off the UI thread, so closeWebView passes the view change to
     * ZApplication.runOnMainThread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void closeWebView() {
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    hideWebView();
                }
            });
        }
    }
}
