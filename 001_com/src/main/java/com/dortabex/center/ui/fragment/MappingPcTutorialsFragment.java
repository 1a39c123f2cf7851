/*
 * Drives a paged tutorial that walks the user through turning on USB debugging, granting the
 * overlay (float window) permission and checking an injection status, where each page shows
 * numbered tip text plus an image, GIF or video. initViews finds the header views, builds the
 * pages through initPages, registers a USB-state receiver and creates a Handler that polls once
 * per second after the user is sent to a settings screen, offering a follow-up dialog once the
 * setting turns on. onLoadData requests the page content: on success the response fills the tip
 * lists and media, and on any failure showDefaultTips fills bundled strings and images instead.
 * The pendingNextPage flag is set from the index argument or from a confirmed dialog, and it makes
 * the next onResume move forward one page. onDestroy stops the polling, releases playing videos
 * and unregisters the receiver.
 */
package com.dortabex.center.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.shuyu.gsyvideoplayer.model.GSYVideoModel;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.ui.activity.ActivateMappingGuideActivity;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.ActionBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.api.ApiClient;
import com.dortabex.center.business.network.http.core.ResponseCallback;
import com.dortabex.center.business.network.http.core.request.HttpRequest;
import com.dortabex.center.business.network.http.core.request.RequestBuilder;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.common.prefs.SettingsStore;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.tools.FloatWindowTools;
import com.dortabex.center.ui.video.SingleVideoPlayer;
import com.dortabex.center.ui.video.VideoPlayerManager;
import com.dortabex.center.ui.widget.CircleIndicator;
import com.dortabex.center.ui.widget.ScrollViewExt;
import com.dortabex.center.ui.widget.TipsView;
import com.dortabex.center.ui.widget.dialog.TipDialog;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.ActivityUtils;
import com.dortabex.center.utils.AppInfoUtils;
import com.dortabex.center.utils.DeviceInfoUtils;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.ImageLoader;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.UsbDebugUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The four pages are pre-inflated views held in pageViews. The ViewPager, the two
 * CircleIndicators, the tab texts and the arrow layouts all follow the pager's current item. Every
 * field that holds a page view stays null until initPages runs from initViews.
 */
public class MappingPcTutorialsFragment extends BaseFragment {

    private LinearLayout lastLayout, nextLayout;
    private ViewPager viewPager;
    private LinearLayout usbContentLayout, floatContentLayout, threeContentLayout, fourContentLayout;
    private ScrollViewExt page1Scroll, page4Scroll, usbScroll, floatScroll;
    private ActionBean actionBean;
    /**
     * Copied from the response's isPrompt value. When it equals 2, neither follow-up dialog in
     * messageHandler is shown. It stays 0 until onLoadData succeeds.
     */
    private int promptState;
    private FrameLayout threeLayout, fourLayout, usbVideoLayout, floatVideoLayout;
    private CircleIndicator pageCircle;
    private TextView connectText, usbStatusText, injectText, usbTitle, floatTitle, floatActionText;
    private ImageView connectImg, usbStatusImg, injectImg, usbTipImg, tutorialImg, usbVideoBg,
            floatVideoBg, floatTipImg, page1Bg, page2Bg, page3Bg, page4Bg, fourImg, fingerImg, qqWinImg, faqImg;
    private View bgView;
    private SingleVideoPlayer usbVideoPlayer, threeVideoPlayer, fourVideoPlayer, floatVideoPlayer;
    private CircleIndicator dortabexIndicator;
    private ArrayList<View> pageViews;
    private USBReceiver usbReceiver;
    /**
     * Tip lines for each page, either split from server HTML in onLoadData or filled from string
     * resources. Each entry becomes one numbered TipsView.
     */
    private String[] usbTips, floatTips, threeTips, fourTips;
    private RelativeLayout pcGuideLayout;
    /**
     * Polling handler. Message 1 is checked each second after USB-debug settings are opened, and
     * message 2 each second after the overlay permission screen is opened. Each message re-posts
     * itself until its condition is met.
     */
    private Handler messageHandler;
    /**
     * Passed to FloatWindowTools when the USB-debug settings are opened. It stays null until a
     * successful response supplies getSpic.
     */
    private String[] usbDebugPics;
    /**
     * When true, the next onResume moves the pager forward one page and then clears the flag. It
     * is set from a nonzero index argument or from a confirmed follow-up dialog.
     */
    private boolean pendingNextPage;
    private TextView tab1Text, tab2Text, tab3Text, tab4Text;
    /**
     * Passed to FloatWindowTools when the overlay permission screen is opened. It stays null until
     * a response supplies getMspic.
     */
    private String[] floatPics;

    /**
     * Stores index in the arguments. onPreCreate reads it back, and any nonzero value makes the
     * first onResume step from page 0 to page 1; the value is not used as a page number.
     */
    public static MappingPcTutorialsFragment newInstance(int index) {
        MappingPcTutorialsFragment fragment = new MappingPcTutorialsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected boolean isPcChannel() {
        return DeviceUtils.isPcChannel();
    }

    @Override
    protected void onPreCreate() {
        // Only whether index is present and nonzero matters here. Without arguments,
        // pendingNextPage keeps its default of false.
        super.onPreCreate();
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("index")) {
            pendingNextPage = bundle.getInt("index", 0) != 0;
        }
    }

    @Override
    public void initViews(View view) {
        // On the PC channel the header shows a fixed title, and initPages puts only the
        // float-window page into the pager.
        if (DeviceUtils.isPcChannel()) {
            headerTitle("开启悬浮窗");
        }
        lastLayout = (LinearLayout) findClickView(R.id.ll_last);
        nextLayout = (LinearLayout) findClickView(R.id.ll_next);
        fingerImg = (ImageView) findView(R.id.finger_img);
        pcGuideLayout = (RelativeLayout) findView(R.id.pc_guide);
        viewPager = (ViewPager) findView(R.id.viewpager);
        pageCircle = (CircleIndicator) findView(R.id.indicator);
        bgView = findView(R.id.view_bg);
        qqWinImg = (ImageView) findClickView(R.id.qqwin);
        faqImg = (ImageView) findView(R.id.faq);
        tab1Text = (TextView) findClickView(R.id.tv1);
        tab2Text = (TextView) findClickView(R.id.tv2);
        tab3Text = (TextView) findClickView(R.id.tv3);
        tab4Text = (TextView) findClickView(R.id.tv4);
        dortabexIndicator = (CircleIndicator) findView(R.id.dortabex_indicator);
        // initPages inflates the views that refreshInjectStatus and the USB receiver write to, so
        // it must run before them. It also uses dortabexIndicator, which is found just above.
        initPages();
        refreshInjectStatus();
        // The receiver writes connectText and connectImg, which live on page one, so it is
        // registered only after initPages has inflated them. onDestroy unregisters it.
        usbReceiver = new USBReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.hardware.usb.action.USB_STATE");
        getActivity().registerReceiver(usbReceiver, mIntentFilter);
        pcGuideLayout.setOnClickListener(this);
        // pcguide defaults to true, so outside the PC channel the guide overlay with the looping
        // finger hint shows on first use. Tapping the overlay stores false and hides it.
        boolean isFirst = SettingsStore.getInstance().getBoolean("pcguide", true);
        if (isFirst && !DeviceUtils.isPcChannel()) {
            pcGuideLayout.setVisibility(View.VISIBLE);
            startFingerAnimation();
            fadeOutFaq();
        }
        // openUsbDebug and openFloatPermission both post to this handler. It is assigned before
        // initViews returns, so clicks, which run later on the same main thread, find it set.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // Message 1 stops once AppInfoUtils reports the permission. Otherwise, when
                    // USB debugging is on and accessibility is off, it shows the dialog unless
                    // promptState is 2 or overlays are not allowed. Any other combination re-posts
                    // message 1 in 1000 ms, so polling goes on until one of these exits.
                    if (msg.what == 1) {
                        boolean hasPermmistion = AppInfoUtils.hasPermission();
                        if (hasPermmistion) { //如果已经有权限了，不需要弹出该提示框
                            return;
                        }

                        if (UsbDebugUtils.isEnabled() && !AccessUtils.isEnabled()) {
                            if (promptState == 2) {
                                return;
                            }
                            if (!FloatWindowTools.canDrawOverlays(ZApplication.getAppContext())) {
                                return;
                            } else {
                                TipDialog tipDialog = new TipDialog(getActivity());
                                // TYPE_SYSTEM_ALERT lets the dialog appear over whatever screen
                                // the user is on, which is why the overlay permission is checked
                                // before it is built.
                                tipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                tipDialog.setListener(new TipDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Set before the launch so that when the user comes back
                                        // to this fragment, onResume advances one page.
                                        pendingNextPage = true;
                                        FragmentLauncher.startFragment(ZApplication.getAppContext(), 4229,
                                                buildActivationArgs(1, 1), Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                });
                                tipDialog.show();
                            }
                        } else {
                            messageHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                    // Message 2 waits for overlays to be allowed and then shows the dialog unless
                    // promptState is 2. Until then it re-posts message 2 every 1000 ms.
                    if (msg.what == 2) {
                        boolean canDrawOverlays = FloatWindowTools.canDrawOverlays(ZApplication.getAppContext());
                        if (canDrawOverlays) {
                            if (promptState == 2) {
                                return;
                            }

                            // This is the same confirm dialog as for message 1, but it is offered
                            // as soon as overlays are allowed, without the USB or accessibility
                            // checks.
                            TipDialog tipDialog = new TipDialog(getActivity());
                            tipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            tipDialog.setListener(new TipDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    pendingNextPage = true;
                                    try {
                                        // Backs out of the current screen first. It then opens the
                                        // activation guide activity with mode 3 on the PC channel,
                                        // or fragment 4229 with buildActivationArgs(1, 1)
                                        // otherwise. Any exception, such as one from a detached
                                        // fragment with a null activity, is only logged.
                                        getActivity().onBackPressed();
                                        if (DeviceUtils.isPcChannel()) {
                                            ActivateMappingGuideActivity.start(getContext(), 3);
                                        } else {
                                            FragmentLauncher.startFragment(ZApplication.getAppContext(), 4229, buildActivationArgs(1, 1), Intent.FLAG_ACTIVITY_NEW_TASK);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            tipDialog.show();
                        } else {
                            messageHandler.sendEmptyMessageDelayed(2, 1000);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs last so that the arrows match the pager's item 0. With a single page, both arrows
        // are hidden.
        updateArrows();
    }

    /**
     * Returns a new Bundle with both modes plus index fixed at 1. That is the key onPreCreate
     * reads, so a fragment of this class that receives the bundle sets pendingNextPage.
     */
    private Bundle buildActivationArgs(int enterMode, int activationMode) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACTIVATION_MODE", activationMode);
        bundle.putInt("ACTIVATION_ENTER_MODE", enterMode);
        bundle.putInt("index", 1);
        return bundle;
    }

    /**
     * No duration is set, so the animation ends as soon as it is applied at the next draw.
     * setFillAfter then keeps faqImg fully transparent while its visibility stays unchanged.
     */
    private void fadeOutFaq() {
        AlphaAnimation faqAnima = new AlphaAnimation(1.0F, 0.0F);
        faqAnima.setFillAfter(true);
        faqImg.setAnimation(faqAnima);
    }

    /**
     * Clears the held fade-out and shows the chat and FAQ images. faqImg fades in over 500 ms,
     * then fades out again over 500 ms and stays hidden. qqWinImg stays visible until
     * onPageSelected hides both images on the next page change.
     */
    private void fadeInFaq() {
        faqImg.clearAnimation();
        qqWinImg.setVisibility(View.VISIBLE);
        faqImg.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Timed from the end of the fade-in, so the FAQ image is fully shown for about 2
                // s: 500 ms in, 2000 ms held, 500 ms out.
                ZApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faqImg.clearAnimation();
                        AlphaAnimation alphaAnima = new AlphaAnimation(1.0F, 0.0F);
                        alphaAnima.setDuration(500L);
                        alphaAnima.setFillAfter(true);
                        faqImg.setAnimation(alphaAnima);
                    }
                }, 2000L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimation.setDuration(500L);
        alphaAnimation.setFillAfter(true);
        faqImg.setAnimation(alphaAnimation);
    }

    /**
     * Loops a hint. A 1000 ms slide moves the image 300 px to the left, then the image is hidden
     * and two chained 200 ms delays pass. A 50 px translate then runs, and its end makes the image
     * visible again and calls this method.
     */
    private void startFingerAnimation() {
        fingerImg.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(0.0f, -300.0f,
                0.0f, 0.0f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This check is what ends the loop: the restart path runs only if fingerImg is
                // still visible when a slide finishes.
                if (fingerImg.getVisibility() == View.VISIBLE) {
                    fingerImg.clearAnimation();
                    fingerImg.setVisibility(View.GONE);
                    ZApplication.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ZApplication.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TranslateAnimation animation = new TranslateAnimation(0, 50,
                                            0, 0);
                                    animation.setFillAfter(true);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            fingerImg.clearAnimation();
                                            fingerImg.setVisibility(View.VISIBLE);
                                            startFingerAnimation();
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    fingerImg.startAnimation(animation);
                                }
                            }, 200L);
                        }
                    }, 200L);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fingerImg.startAnimation(animation);
    }

    /**
     * 初始化页面内容
     */
    private void initPages() {
        // Inflates all four layouts on every channel, so every field used elsewhere (scrolls,
        // players, status views) is non-null. Only pageViews decides which pages the pager shows.
        pageViews = new ArrayList<>();

        View page1, page2, page3, page4;

        page1 = View.inflate(getContext(), R.layout.tutorials_page1, null);

        page1Scroll = (ScrollViewExt) page1.findViewById(R.id.scr1);
        page1Bg = (ImageView) page1.findViewById(R.id.bgsg23);
        connectText = (TextView) page1.findViewById(R.id.connect_tv);
        connectImg = (ImageView) page1.findViewById(R.id.connect_img);
        tutorialImg = (ImageView) page1.findViewById(R.id.iv_tutorial);
        threeLayout = (FrameLayout) page1.findViewById(R.id.three_layout);
        threeContentLayout = (LinearLayout) page1.findViewById(R.id.three_content_layout);
        threeVideoPlayer = (SingleVideoPlayer) page1.findViewById(R.id.pc_three_videoPlayer);

        // For one specific device model on Android O or later, the page-one picture is replaced
        // with a different bundled image.
        if ("ALP-AL00".equals(Build.MODEL) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tutorialImg.setImageResource(R.mipmap.icon_mate10);
        }

        page2 = View.inflate(getContext(), R.layout.tutorials_page2, null);

        usbTitle = (TextView) page2.findViewById(R.id.textView3);
        usbScroll = (ScrollViewExt) page2.findViewById(R.id.scroll_views3);
        page2Bg = (ImageView) page2.findViewById(R.id.bgs3);
        usbVideoBg = (ImageView) page2.findViewById(R.id.usb_video_bg);
        usbVideoLayout = (FrameLayout) page2.findViewById(R.id.usb_video_layout);
        usbVideoPlayer = (SingleVideoPlayer) page2.findViewById(R.id.usb_videoPlayer);
        usbTipImg = (ImageView) page2.findViewById(R.id.usb_tip_img);
        usbContentLayout = (LinearLayout) page2.findViewById(R.id.content_layout);
        usbStatusText = (TextView) page2.findViewById(R.id.usb_tv);
        usbStatusImg = (ImageView) page2.findViewById(R.id.usb_img);
        // The usb_debug and opean_float buttons are bound to this fragment's onClick, which
        // handles them by id.
        ViewFinder.bindClick(page2, R.id.usb_debug, this);

        page3 = View.inflate(getContext(), R.layout.tutorials_page3, null);

        floatScroll = (ScrollViewExt) page3.findViewById(R.id.scroll_viewss2);
        page3Bg = (ImageView) page3.findViewById(R.id.bgdss2);
        floatTitle = (TextView) page3.findViewById(R.id.textView4);
        floatActionText = (TextView) page3.findViewById(R.id.textView44);
        floatVideoBg = (ImageView) page3.findViewById(R.id.float_video_bg);
        floatVideoLayout = (FrameLayout) page3.findViewById(R.id.float_video_layout);
        floatVideoPlayer = (SingleVideoPlayer) page3.findViewById(R.id.float_videoPlayer);
        floatTipImg = (ImageView) page3.findViewById(R.id.float_tip_img);
        floatContentLayout = (LinearLayout) page3.findViewById(R.id.float_layout);
        ViewFinder.bindClick(page3, R.id.opean_float, this);

        page4 = View.inflate(getContext(), R.layout.tutorials_page4, null);

        page4Scroll = (ScrollViewExt) page4.findViewById(R.id.sc5);
        page4Bg = (ImageView) page4.findViewById(R.id.bgs5);
        fourLayout = (FrameLayout) page4.findViewById(R.id.four_layout);
        fourContentLayout = (LinearLayout) page4.findViewById(R.id.four_content_layout);
        fourVideoPlayer = (SingleVideoPlayer) page4.findViewById(R.id.four_videoPlayer);
        fourImg = (ImageView) page4.findViewById(R.id.four_img);
        injectText = (TextView) page4.findViewById(R.id.pc_inject_tv);
        injectImg = (ImageView) page4.findViewById(R.id.pc_inject_img);

        // Outside the PC channel the pager order is the float page (page3), the USB page (page2),
        // page one, then page four. Positions 0 to 3 in onPageSelected and in the tab clicks refer
        // to this order. The PC channel shows only the float page and hides dortabexIndicator.
        if (DeviceUtils.isPcChannel()) {
            dortabexIndicator.setVisibility(View.GONE);
            pageViews.add(page3);
        } else {
            pageViews.add(page3);
            pageViews.add(page2);
            pageViews.add(page1);
            pageViews.add(page4);
        }
        TutorialPagerAdapter adapter = new TutorialPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(0);
        // Both indicators are attached after the adapter is set, so they read the final page
        // count.
        dortabexIndicator.setViewPager(viewPager);
        pageCircle.setViewPager(viewPager);

        // Each page's ScrollViewExt hides that page's background image when scrolled to the bottom
        // and restores it when scrolling back up. The ifs skip setting a visibility the view
        // already has.
        page4Scroll.setScrollViewListener(new ScrollViewExt.ScrollListener() {
            @Override
            public void onScrollToBottom() {
                if (page4Bg.getVisibility() == View.VISIBLE) {
                    page4Bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollFromBottom() {
                if (page4Bg.getVisibility() == View.GONE) {
                    page4Bg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollToTop() {

            }
        });
        page1Scroll.setScrollViewListener(new ScrollViewExt.ScrollListener() {
            @Override
            public void onScrollToBottom() {
                if (page1Bg.getVisibility() == View.VISIBLE) {
                    page1Bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollFromBottom() {
                if (page1Bg.getVisibility() == View.GONE) {
                    page1Bg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollToTop() {

            }
        });
        usbScroll.setScrollViewListener(new ScrollViewExt.ScrollListener() {
            @Override
            public void onScrollToBottom() {
                if (page2Bg.getVisibility() == View.VISIBLE) {
                    page2Bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollFromBottom() {
                if (page2Bg.getVisibility() == View.GONE) {
                    page2Bg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollToTop() {

            }
        });
        floatScroll.setScrollViewListener(new ScrollViewExt.ScrollListener() {
            @Override
            public void onScrollToBottom() {
                if (page3Bg.getVisibility() == View.VISIBLE) {
                    page3Bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollFromBottom() {
                if (page3Bg.getVisibility() == View.GONE) {
                    page3Bg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollToTop() {

            }
        });
        // On each page change the tabs and arrows are refreshed, the FAQ and chat images are
        // hidden, and the highlight bar under the tabs is resized. The player on the newly shown
        // page is then started by simulating a tap on its start button.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                updateTabColors(index);
                updateArrows();
                ViewGroup.LayoutParams params = bgView.getLayoutParams();
                faqImg.setVisibility(View.GONE);
                qqWinImg.setVisibility(View.GONE);
                // Width of bgView: page 3 uses px321 with the over-style background and starts the
                // FAQ fade, and page 0 uses px65. Any other page uses px75 × (index + 1), so page
                // 1 gives 2 × px75 and page 2 gives 3 × px75.
                if (index == 3) {
                    params.width = getResources().getDimensionPixelOffset(R.dimen.px321);
                    bgView.setBackgroundResource(R.drawable.action_ds_over);
                    fadeInFaq();
                } else if (index == 0) {
                    bgView.setBackgroundResource(R.drawable.action_ds);
                    params.width = getResources().getDimensionPixelOffset(R.dimen.px65);
                } else {
                    bgView.setBackgroundResource(R.drawable.action_ds);
                    params.width = getResources().getDimensionPixelOffset(R.dimen.px75) * (index + 1);
                }
                bgView.setLayoutParams(params);
                // The index-to-player mapping follows the pageViews order: 0 is the float video, 1
                // the USB video, 2 page one's video and 3 page four's video.
                if (index == 0) {
                    floatVideoPlayer.onClick(floatVideoPlayer.getStartButton());
                } else if (index == 1) {
                    usbVideoPlayer.onClick(usbVideoPlayer.getStartButton());
                } else if (index == 2) {
                    threeVideoPlayer.onClick(threeVideoPlayer.getStartButton());
                } else if (index == 3) {
                    fourVideoPlayer.onClick(fourVideoPlayer.getStartButton());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Highlights every tab up to and including position. For example, position 2 colours tabs 1 to
     * 3 with cl_fe and tab 4 with cl_d2. Positions outside 0 to 3 leave all four tabs in cl_d2.
     */
    private void updateTabColors(int position) {
        tab1Text.setTextColor(getResources().getColor(R.color.cl_d2));
        tab2Text.setTextColor(getResources().getColor(R.color.cl_d2));
        tab3Text.setTextColor(getResources().getColor(R.color.cl_d2));
        tab4Text.setTextColor(getResources().getColor(R.color.cl_d2));
        switch (position) {
            case 0:
                tab1Text.setTextColor(getResources().getColor(R.color.cl_fe));
                break;
            case 1:
                tab1Text.setTextColor(getResources().getColor(R.color.cl_fe));
                tab2Text.setTextColor(getResources().getColor(R.color.cl_fe));
                break;
            case 2:
                tab1Text.setTextColor(getResources().getColor(R.color.cl_fe));
                tab2Text.setTextColor(getResources().getColor(R.color.cl_fe));
                tab3Text.setTextColor(getResources().getColor(R.color.cl_fe));
                break;
            case 3:
                tab1Text.setTextColor(getResources().getColor(R.color.cl_fe));
                tab2Text.setTextColor(getResources().getColor(R.color.cl_fe));
                tab3Text.setTextColor(getResources().getColor(R.color.cl_fe));
                tab4Text.setTextColor(getResources().getColor(R.color.cl_fe));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases whichever player VideoPlayerManager holds as current when the fragment stops.
        VideoPlayerManager.getInstance().releaseCurrentPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending polling messages, so neither follow-up dialog can be shown after
        // destruction.
        messageHandler.removeCallbacksAndMessages(null);
        // Each player whose getCurrentState returns 2 has its current player released. All four
        // players exist because initPages inflates every page.
        if (usbVideoPlayer.getCurrentState() == 2) {
            usbVideoPlayer.getCurrentPlayer().release();
        }
        if (floatVideoPlayer.getCurrentState() == 2) {
            floatVideoPlayer.getCurrentPlayer().release();
        }
        if (threeVideoPlayer.getCurrentState() == 2) {
            threeVideoPlayer.getCurrentPlayer().release();
        }
        if (fourVideoPlayer.getCurrentState() == 2) {
            fourVideoPlayer.getCurrentPlayer().release();
        }
        // Non-null whenever initViews has run, since the receiver is created and registered there.
        if (usbReceiver != null) {
            getActivity().unregisterReceiver(usbReceiver);
        }
    }

    /**
     * 手机服务注入状态更新
     */
    private void refreshInjectStatus() {
        try {
            // Reads the static SocketClient.isConnect flag. This runs at startup and again on each
            // InjectStatusEvent.
            if (SocketClient.isConnect) {
                injectText.setText(ResourceUtils.getString(R.string.actived));
                injectImg.setImageResource(R.mipmap.tips_ok);
            } else {
                injectText.setText(ResourceUtils.getString(R.string.not_active));
                injectImg.setImageResource(R.mipmap.tips_error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.usb_debug:
                openUsbDebug(usbDebugPics);
                break;
            case R.id.opean_float:
                // The float window is shown 10000 ms after the tap, whether or not permission has
                // been granted by then. openFloatWindow checks only that the activity still
                // exists.
                ZApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openFloatWindow();
                    }
                }, 10000L);
                openFloatPermission(floatPics);
                break;
            case R.id.ll_next:
                // Next and previous clamp to 0 and pageViews.size() - 1, so a tap at either end
                // re-selects the current page. Because re-selecting does not fire onPageSelected,
                // updateArrows is also called here directly.
                int index = viewPager.getCurrentItem();
                if (index < pageViews.size() - 1) {
                    index++;
                }
                viewPager.setCurrentItem(index);
                updateArrows();
                break;
            case R.id.ll_last:
                index = viewPager.getCurrentItem();
                if (index > 0) {
                    index--;
                }
                viewPager.setCurrentItem(index);
                updateArrows();
                break;
            case R.id.pc_guide:
                // Storing false makes initViews skip the guide overlay on later visits.
                pcGuideLayout.setVisibility(View.GONE);
                SettingsStore.getInstance().putBoolean("pcguide", false);
                break;
            case R.id.qqwin:
                AccessUtils.openQqChat();
                break;
            // Tab taps only set the page; onPageSelected then updates the colours, arrows and
            // playback.
            case R.id.tv1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tv4:
                viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * With four pages, index 0 hides the previous arrow, index 3 hides the next arrow, and indexes
     * 1 and 2 show both. INVISIBLE keeps each arrow's space in the layout.
     */
    private void updateArrows() {
        int index = viewPager.getCurrentItem();
        if (index == 0) {
            lastLayout.setVisibility(View.INVISIBLE);
        } else {
            lastLayout.setVisibility(View.VISIBLE);
        }
        if (index == pageViews.size() - 1) {
            nextLayout.setVisibility(View.INVISIBLE);
        } else {
            nextLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 启动悬浮窗权限
     */
    private void openFloatPermission(String[] tips) {
        // tips is floatPics, which stays null until a response provides it. If overlays are still
        // not allowed right after the screen opens, message 2 polling starts. An exception while
        // opening the screen shows a failure toast instead.
        try {
            FloatWindowTools.openFloatPermission(getContext(), tips);
            if (!FloatWindowTools.canDrawOverlays(ZApplication.getAppContext())) {
                messageHandler.sendEmptyMessageDelayed(2, 1000);
            }
        } catch (Exception e) {
            ToastUtils.show(ResourceUtils.getString(R.string.float_window_open_failure));
        }
    }

    /**
     * 打开USB调试
     */
    private void openUsbDebug(String[] tips) {
        // Unlike openFloatPermission, exceptions here are not caught. When USB debugging is off,
        // message 1 polling starts and later decides whether to show the follow-up dialog.
        FloatWindowTools.openUsbDebugSettings(getContext(), tips);
        if (!UsbDebugUtils.isEnabled()) {
            messageHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setup(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so the status updates when the user returns from the settings
        // screen.
        if (UsbDebugUtils.isEnabled()) {
            usbStatusText.setText(ResourceUtils.getString(R.string.enabled));
            usbStatusImg.setImageResource(R.mipmap.tips_ok);
        } else {
            usbStatusText.setText(ResourceUtils.getString(R.string.not_enable));
            usbStatusImg.setImageResource(R.mipmap.tips_error);
        }
        if (pendingNextPage) {
            // Advances at most one page per resume, and the flag is cleared on every resume
            // whether or not it was set.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
        pendingNextPage = false;
    }

    private void openFloatWindow() {
        // Guards the delayed call from onClick, which can fire 10 s later, after the fragment has
        // left its activity.
        if (getActivity() == null) {
            return;
        }
        FloatWindowTools.showFloatWindow(getActivity());
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        String loadPageName = "phoneCourse";
        // The model string keeps only the part between the first and second underscores. For
        // example, a model "AB_X1" becomes "X1", and with manufacturer "Maker" the string sent is
        // "Maker-X1".
        String model = DeviceInfoUtils.getModel();
        if (model.contains("_")) {
            model = model.split("_")[1];
        }
        model = DeviceInfoUtils.getManufacturer() + "-" + model;
        Log.i("hhhhh", "loadData: " + model);
        // Parameters go in this order: the common params, the device params, the ints 3 and 1,
        // then the model string. The cache is off, so each load goes to the network.
        RequestBuilder requestBuilder = new RequestBuilder().addCommonParams().addDeviceParams()
                .addIntParam(3).addIntParam(1).addStringParam(model);
        String table = loadPageName;
        String url = ApiClient.buildUrl(AppContext.get(), table, requestBuilder);

        new HttpRequest().setTag(createRequestKey(new String[]{ApiClient.getRequestKey(loadPageName)})).setUseCache(false)
                .setShowError(true).setCacheKey(ApiClient.buildCacheKey(loadPageName, "")).setUrl(url).build()
                .execute(new ResponseCallback<PageItem<ActionBean>>() {
            @Override
            public void onSuccess(PageItem<ActionBean> result, boolean isFromCache) {
                try {
                    // Only the first row is used. An empty row list throws from get(0) into the
                    // catch, which logs it, and showContentState is then not reached.
                    actionBean = result.getData().getRows().get(0);
                    if (actionBean != null) {
                        promptState = actionBean.getIsPrompt();
                        String usbTipImgStr = actionBean.getUSBContent();
                        String usbTipVideoStr = actionBean.getUSBVideo();
                        String floatAndActionStr = actionBean.getFloatVideo();
                        String threeTipImgStr = actionBean.getPcActivateContent3();
                        String threeTipVideoStr = actionBean.getPcActivateVideos3();
                        String fourTipImgStr = actionBean.getPcActivateContent4();
                        String fourTipVideoStr = actionBean.getPcActivateVideos4();

                        usbDebugPics = actionBean.getSpic();
                        floatPics = actionBean.getMspic();

                        // Server HTML is turned into lines. "<p>a<br/></p><p>b</p>" loses "<br/>"
                        // and "<p>" to become "a</p>b</p>", and splitting on "</p>" gives ["a",
                        // "b"] because String.split drops trailing empty strings. Text without
                        // "<p>" leaves the array unchanged.
                        if (!TextUtils.isEmpty(usbTipImgStr) && usbTipImgStr.contains("<p>")) {
                            if (usbTipImgStr.contains("<br/>")) {
                                usbTipImgStr = usbTipImgStr.replaceAll("<br/>", "");
                            }
                            usbTipImgStr = usbTipImgStr.replaceAll("<p>", "");
                            usbTips = usbTipImgStr.split("</p>");
                        }
                        if (!TextUtils.isEmpty(usbTipVideoStr)) {
                            floatActionText.setText(ResourceUtils.getString(R.string.open_float_window));
                            // The URL suffix picks the renderer: .gif goes to Glide as an animated
                            // GIF with the source cached, .png, .jpeg and .jpg go to ImageLoader,
                            // and anything else is treated as a video for the page's player. The
                            // float, page-one and page-four media follow the same rule.
                            if (usbTipVideoStr.endsWith(".gif")) {
                                usbTipImg.setVisibility(View.VISIBLE);
                                Glide.with(getActivity())
                                        .load(usbTipVideoStr)
                                        .asGif()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(usbTipImg);
                            } else if (usbTipVideoStr.endsWith(".png") || usbTipVideoStr.endsWith(".jpeg") ||
                                    usbTipVideoStr.endsWith(".jpg")) {
                                usbTipImg.setVisibility(View.VISIBLE);
                                ImageLoader.load(usbTipImg, usbTipVideoStr);
                            } else {
                                // The USB player is only prepared here, not started; it starts
                                // when page 1 is selected. The float, page-one and page-four
                                // players below are started at once.
                                if (usbVideoLayout != null && usbVideoPlayer != null) {
                                    usbTipImg.setVisibility(View.GONE);
                                    usbVideoLayout.setVisibility(View.VISIBLE);
                                    List<GSYVideoModel> src = new ArrayList<>();
                                    src.add(new GSYVideoModel(usbTipVideoStr, ""));
                                    usbVideoPlayer.setUp(src, true, 0);
                                    usbVideoPlayer.setRotateViewAuto(false);
                                    usbVideoPlayer.setLockLand(false);
                                    usbVideoPlayer.setShowFullAnimation(false);
                                    usbVideoPlayer.setNeedLockFull(true);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(floatAndActionStr)) {
                            if (floatAndActionStr.endsWith(".gif")) {
                                floatTipImg.setVisibility(View.VISIBLE);
                                Glide.with(getActivity())
                                        .load(floatAndActionStr)
                                        .asGif()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(floatTipImg);
                            } else if (floatAndActionStr.endsWith(".png") || floatAndActionStr.endsWith(".jpeg") ||
                                    floatAndActionStr.endsWith(".jpg")) {
                                floatTipImg.setVisibility(View.VISIBLE);
                                ImageLoader.load(floatTipImg, floatAndActionStr);
                            } else {
                                if (floatVideoLayout != null && floatVideoPlayer != null) {
                                    floatTipImg.setVisibility(View.GONE);
                                    floatVideoLayout.setVisibility(View.VISIBLE);
                                    List<GSYVideoModel> src = new ArrayList<>();
                                    src.add(new GSYVideoModel(floatAndActionStr, ""));
                                    floatVideoPlayer.setUp(src, true, 0);
                                    floatVideoPlayer.setRotateViewAuto(false);
                                    floatVideoPlayer.setLockLand(false);
                                    floatVideoPlayer.setShowFullAnimation(false);
                                    floatVideoPlayer.setNeedLockFull(true);
                                    // Simulating a tap on the start button begins playback right
                                    // away, the same way onPageSelected starts a page's video.
                                    floatVideoPlayer.onClick(floatVideoPlayer.getStartButton());
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(threeTipImgStr) && threeTipImgStr.contains("<p>")) {
                            if (threeTipImgStr.contains("<br/>")) {
                                threeTipImgStr = threeTipImgStr.replaceAll("<br/>", "");
                            }
                            threeTipImgStr = threeTipImgStr.replaceAll("<p>", "");
                            threeTips = threeTipImgStr.split("</p>");
                        }
                        if (!TextUtils.isEmpty(threeTipVideoStr)) {
                            if (threeTipVideoStr.endsWith(".gif")) {
                                tutorialImg.setVisibility(View.VISIBLE);
                                Glide.with(getActivity())
                                        .load(threeTipVideoStr)
                                        .asGif()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(tutorialImg);
                            } else if (threeTipVideoStr.endsWith(".png") || threeTipVideoStr.endsWith(".jpeg") ||
                                    threeTipVideoStr.endsWith(".jpg")) {
                                tutorialImg.setVisibility(View.VISIBLE);
                                ImageLoader.load(tutorialImg, threeTipVideoStr);
                            } else {
                                if (threeLayout != null && threeVideoPlayer != null) {
                                    tutorialImg.setVisibility(View.GONE);
                                    threeLayout.setVisibility(View.VISIBLE);
                                    List<GSYVideoModel> src = new ArrayList<>();
                                    src.add(new GSYVideoModel(threeTipVideoStr, ""));
                                    threeVideoPlayer.setUp(src, true, 0);
                                    threeVideoPlayer.setRotateViewAuto(false);
                                    threeVideoPlayer.setLockLand(false);
                                    threeVideoPlayer.setShowFullAnimation(false);
                                    threeVideoPlayer.setNeedLockFull(true);
                                    threeVideoPlayer.onClick(threeVideoPlayer.getStartButton());
                                }
                            }
                        } else {
                            // With no page-one media URL, the bundled image and tips are used.
                            // fillThreeTips adds views and sets threeTips, and the block below
                            // then clears and rebuilds them, so the layout ends with one copy.
                            fillThreeTips();
                        }
                        // Rebuilds the list. The first TipsView has no margin and each later one
                        // gets a px36 top margin. Each TipsView is given a 1-based number, so
                        // three tips are numbered 1, 2 and 3.
                        if (threeTips != null) {
                            threeContentLayout.removeAllViews();
                            threeContentLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < threeTips.length; i++) {
                                TipsView tipsView = new TipsView(ZApplication.getAppContext(), i + 1, threeTips[i]);
                                if (i == 0) {
                                    threeContentLayout.addView(tipsView);
                                } else {
                                    ViewGroup.LayoutParams params =
                                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                                    ((LinearLayout.LayoutParams) params).setMargins(0,
                                            getResources().getDimensionPixelSize(R.dimen.px36), 0, 0);
                                    threeContentLayout.addView(tipsView, params);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(fourTipImgStr) && fourTipImgStr.contains("<p>")) {
                            if (fourTipImgStr.contains("<br/>")) {
                                fourTipImgStr = fourTipImgStr.replaceAll("<br/>", "");
                            }
                            fourTipImgStr = fourTipImgStr.replaceAll("<p>", "");
                            fourTips = fourTipImgStr.split("</p>");
                        }
                        if (!TextUtils.isEmpty(fourTipVideoStr)) {
                            if (fourTipVideoStr.endsWith(".gif")) {
                                fourImg.setVisibility(View.VISIBLE);
                                Glide.with(getActivity())
                                        .load(fourTipVideoStr)
                                        .asGif()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(fourImg);
                            } else if (fourTipVideoStr.endsWith(".png") || fourTipVideoStr.endsWith(".jpeg") ||
                                    fourTipVideoStr.endsWith(".jpg")) {
                                fourImg.setVisibility(View.VISIBLE);
                                ImageLoader.load(fourImg, fourTipVideoStr);
                            } else {
                                if (fourLayout != null && fourVideoPlayer != null) {
                                    fourImg.setVisibility(View.GONE);
                                    fourLayout.setVisibility(View.VISIBLE);
                                    List<GSYVideoModel> src = new ArrayList<>();
                                    src.add(new GSYVideoModel(fourTipVideoStr, ""));
                                    fourVideoPlayer.setUp(src, true, 0);
                                    fourVideoPlayer.setRotateViewAuto(false);
                                    fourVideoPlayer.setLockLand(false);
                                    fourVideoPlayer.setShowFullAnimation(false);
                                    fourVideoPlayer.setNeedLockFull(true);
                                    fourVideoPlayer.onClick(fourVideoPlayer.getStartButton());
                                }
                            }
                        } else {
                            fillFourTips();
                        }
                        if (fourTips != null) {
                            fourContentLayout.removeAllViews();
                            fourContentLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < fourTips.length; i++) {
                                TipsView tipsView = new TipsView(ZApplication.getAppContext(), i + 1, fourTips[i]);
                                if (i == 0) {
                                    fourContentLayout.addView(tipsView);
                                } else {
                                    ViewGroup.LayoutParams params =
                                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                                    ((LinearLayout.LayoutParams) params).setMargins(0,
                                            getResources().getDimensionPixelSize(R.dimen.px36), 0, 0);
                                    fourContentLayout.addView(tipsView, params);
                                }
                            }
                        }
                        // USB tips use the larger px42 gap, while the other pages use px36. If
                        // usbTips stays null, the page keeps whatever its layout already shows.
                        if (usbTips != null) {
                            usbContentLayout.removeAllViews();
                            usbContentLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < usbTips.length; i++) {
                                TipsView tipsView = new TipsView(ZApplication.getAppContext(), i + 1, usbTips[i]);
                                if (i == 0) {
                                    usbContentLayout.addView(tipsView);
                                } else {
                                    ViewGroup.LayoutParams params =
                                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                                    ((LinearLayout.LayoutParams) params).setMargins(0,
                                            getResources().getDimensionPixelSize(R.dimen.px42), 0, 0);
                                    usbContentLayout.addView(tipsView, params);
                                }
                            }
                        }
                        // The float-page text is parsed the same way. If it has no "<p>",
                        // floatTips keeps any value it held before.
                        String floatContent = actionBean.getFloatContent();
                        if (!TextUtils.isEmpty(floatContent) && floatContent.contains("<p>")) {
                            if (floatContent.contains("<br/>")) {
                                floatContent = floatContent.replaceAll("<br/>", "");
                            }
                            floatContent = floatContent.replaceAll("<p>", "");
                            floatTips = floatContent.split("</p>");
                        }
                        if (floatTips != null) {
                            floatContentLayout.removeAllViews();
                            floatContentLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < floatTips.length; i++) {
                                TipsView tipsView = new TipsView(ZApplication.getAppContext(), i + 1, floatTips[i]);
                                if (i == 0) {
                                    floatContentLayout.addView(tipsView);
                                } else {
                                    ViewGroup.LayoutParams params =
                                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                                    ((LinearLayout.LayoutParams) params).setMargins(0,
                                            getResources().getDimensionPixelSize(R.dimen.px36), 0, 0);
                                    floatContentLayout.addView(tipsView, params);
                                }
                            }
                        }
                    }
                    showContentState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // All four non-success callbacks end in showDefaultTips. onFailure does not call super
            // first; the other three do.
            @Override
            public void onEmptyData() {
                super.onEmptyData();
                showDefaultTips();
            }

            @Override
            public void onNetworkError() {
                super.onNetworkError();
                showDefaultTips();
            }

            @Override
            public void onError(int status) {
                super.onError(status);
                showDefaultTips();
            }

            @Override
            public void onFailure(PageItem<ActionBean> result) {
                showDefaultTips();
            }
        });
    }

    /**
     * Fallback after a network error, a server error, a failure or an answer with no rows. It hides the video layouts and
     * fills every page from bundled strings: 2 USB tips, 2 float tips, 3 page-one tips and 2
     * page-four tips. Exceptions are only logged, so nothing propagates out of the callback.
     */
    private void showDefaultTips() {
        // The video layouts are hidden and the lists cleared first, so media or tips from an
        // earlier successful load do not stay beside the defaults.
        try {
            usbVideoLayout.setVisibility(View.GONE);
            floatVideoLayout.setVisibility(View.GONE);
            threeLayout.setVisibility(View.GONE);
            fourLayout.setVisibility(View.GONE);
            usbContentLayout.removeAllViews();
            floatContentLayout.removeAllViews();
            threeContentLayout.removeAllViews();
            fourContentLayout.removeAllViews();

            usbTipImg.setVisibility(View.VISIBLE);
            usbTipImg.setImageResource(R.mipmap.active2);
            usbTips = new String[2];
            usbTips[0] = ResourceUtils.getString(R.string.usb_tips_1);
            usbTips[1] = ResourceUtils.getString(R.string.usb_tips_2);
            usbContentLayout.setVisibility(View.VISIBLE);
            // The float page's action text switches to the start wording here, whereas a response
            // with USB media sets the open wording.
            floatActionText.setText(ResourceUtils.getString(R.string.start_float_window));
            usbTitle.setVisibility(View.VISIBLE);

            for (int i = 0; i < usbTips.length; i++) {
                TipsView tipsView = new TipsView(ZApplication.getAppContext(), i + 1, usbTips[i]);
                if (i == 0) {
                    usbContentLayout.addView(tipsView);
                } else {
                    ViewGroup.LayoutParams params =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((LinearLayout.LayoutParams) params).setMargins(0,
                            ZApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.px42), 0, 0);
                    usbContentLayout.addView(tipsView, params);
                }
            }

            // Float defaults: the bundled image and two tips with px36 spacing, mirroring the USB
            // block above.
            floatTipImg.setVisibility(View.VISIBLE);
            floatTipImg.setImageResource(R.mipmap.active_float);
            floatTips = new String[2];
            floatTips[0] = ResourceUtils.getString(R.string.windown_tips_0);
            floatTips[1] = ResourceUtils.getString(R.string.windown_tips_1);
            floatContentLayout.setVisibility(View.VISIBLE);
            floatTitle.setVisibility(View.VISIBLE);
            for (int i = 0; i < floatTips.length; i++) {
                TipsView tipsView = new TipsView(ZApplication.getAppContext(), i + 1, floatTips[i]);
                if (i == 0) {
                    floatContentLayout.addView(tipsView);
                } else {
                    ViewGroup.LayoutParams params =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((LinearLayout.LayoutParams) params).setMargins(0,
                            ZApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.px36), 0, 0);
                    floatContentLayout.addView(tipsView, params);
                }
            }
            // Both helpers append without clearing; their layouts were emptied at the top of this
            // method.
            fillThreeTips();
            fillFourTips();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the bundled page-one image and three tips numbered 1 to 3. It does not clear
     * threeContentLayout itself; each caller makes sure the layout ends with a single list.
     */
    private void fillThreeTips() {
        tutorialImg.setVisibility(View.VISIBLE);
        tutorialImg.setImageResource(R.mipmap.dortabex_action3);
        threeTips = new String[3];
        threeTips[0] = ResourceUtils.getString(R.string.joystick_activate_tips9);
        threeTips[1] = ResourceUtils.getString(R.string.threetips_1_1);
        threeTips[2] = ResourceUtils.getString(R.string.treetips_2_2);
        threeContentLayout.setVisibility(View.VISIBLE);

        for (int i = 0; i < threeTips.length; i++) {
            TipsView tipsView = new TipsView(ZApplication.getAppContext(), i + 1, threeTips[i]);
            if (i == 0) {
                threeContentLayout.addView(tipsView);
            } else {
                ViewGroup.LayoutParams params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) params).setMargins(0,
                        ZApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.px36), 0, 0);
                threeContentLayout.addView(tipsView, params);
            }
        }
    }

    /**
     * Works like fillThreeTips for page four, with two tips and the active4 image. Callers handle
     * the clearing.
     */
    private void fillFourTips() {
        fourImg.setVisibility(View.VISIBLE);
        fourImg.setImageResource(R.mipmap.active4);
        fourTips = new String[2];
        fourTips[0] = ResourceUtils.getString(R.string.fourTips_0);
        fourTips[1] = ResourceUtils.getString(R.string.fourtips_1);
        fourContentLayout.setVisibility(View.VISIBLE);

        for (int i = 0; i < fourTips.length; i++) {
            TipsView tipsView = new TipsView(ZApplication.getAppContext(), i + 1, fourTips[i]);
            if (i == 0) {
                fourContentLayout.addView(tipsView);
            } else {
                ViewGroup.LayoutParams params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) params).setMargins(0,
                        ZApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.px36), 0, 0);
                fourContentLayout.addView(tipsView, params);
            }
        }
    }

    /**
     * Otto calls this for each posted InjectStatusEvent while this object is registered on the
     * bus. The event's contents are not read; it only triggers a refresh.
     */
    @Subscribe
    public void setInjectStatesss(InjectStatusEvent event) {
        if (event != null) {
            refreshInjectStatus();
        }
    }

    /**
     * Serves the pre-inflated views in pageViews. instantiateItem adds the stored view and returns
     * it as the key, isViewFromObject compares by identity, and destroyItem only detaches the
     * view, so a page keeps its state when the pager shows it again. getCount returns 0 until
     * initPages assigns the list.
     */
    class TutorialPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            return pageViews.get(position);
        }
    }


    /**
     * On each USB_STATE broadcast, updates page one's connection line from the boolean "connected"
     * extra, which reads as false when absent. It is registered in initViews and unregistered in
     * onDestroy.
     */
    public class USBReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.hardware.usb.action.USB_STATE")) {
                boolean connected = intent.getExtras().getBoolean("connected");
                if (connected) {
                    connectText.setText(ResourceUtils.getString(R.string.connceted));
                    connectImg.setImageResource(R.mipmap.tips_ok);
                } else {
                    connectText.setText(ResourceUtils.getString(R.string.no_conn));
                    connectImg.setImageResource(R.mipmap.tips_error);
                }
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        // The layout that holds the header, tabs, arrows, pager and indicators looked up in
        // initViews.
        return R.layout.fragment_pc_tutorial;
    }
}
