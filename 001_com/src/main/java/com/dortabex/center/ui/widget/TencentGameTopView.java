/*
 * Builds the top section of a game home screen from an inflated layout. It holds four shortcut
 * entries, a header banner carousel, a video card pager and three collection grids. The
 * constructor inflates and wires the children once, and setData then fills the banners, titles and
 * grids from one TencentGameTopItemEntity. Clicks and exposures are reported through
 * GameStatisticsManager, while page moves and scrolls are signalled as CommonEvent values on the
 * Otto bus. The view subscribes to that bus only while attached to a window, so commonEvent can
 * move the video pager or recheck banner visibility from elsewhere.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.OpenBanner;
import com.dortabex.center.bean.OpenCollectionCard;
import com.dortabex.center.bean.OpenFeaturedCard;
import com.dortabex.center.bean.OpenLightApp;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.bean.TcGameRecommendData;
import com.dortabex.center.bean.TencentGameItemEntity;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.ToDeviceEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.KeyHomeActivity;
import com.dortabex.center.ui.activity.TencentGameDetailActivity;
import com.dortabex.center.ui.activity.TencentGameTypeActivity;
import com.dortabex.center.ui.activity.TencentWebPageActivity;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.dialog.ConfirmDialog;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ScreenUtils;
import com.dortabex.center.utils.VisibilityTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentGameTopView extends LinearLayout implements View.OnClickListener {

    private BannerView topBanner;
    private BannerView videoBanner;
    private LinearLayout videoLayout;
    /**
     * Last recommend data from setData. The store shortcut reads it, so for a logged-in user that
     * click does nothing before setData, or when the entity held no recommend data.
     */
    private TcGameRecommendData recommendData;
    /**
     * Created on the first setData that has recommend data and then kept. It is null until then,
     * which commonEvent checks before rechecking visibility.
     */
    private VisibilityTracker exposureTracker;
    private TextView featuredTitle;
    private TextView collectionTitle;
    private TextView recommendTitle;
    private Map<String, TcGameHomeVideoView> videoViewMap = new HashMap<>();
    private TencentGameUpNewModuleItemView newGame1View, newGame2View, newGame3View;
    /**
     * The hosting Activity, handed to each video page view in bindVideoBanner; this is why the
     * constructors take an Activity rather than a plain Context.
     */
    private Activity activity;

    public TencentGameTopView(Activity context) {
        this(context, null);
    }

    public TencentGameTopView(Activity context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TencentGameTopView(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = context;
        // initView runs only on API 23 (M) and above, matching its @RequiresApi annotation. Below
        // that level no layout is inflated and every view field stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initView();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initView() {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.item_tencent_game_top_view, this);
        findViewById(R.id.ll_icon1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only posts a ToDeviceEvent; whatever subscribes on the bus handles it.
                BusProvider.post(new ToDeviceEvent());
            }
        });
        findViewById(R.id.ll_icon2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is read from stored preferences at click time rather than cached, so a
                // login made after inflation is seen here.
                if (isLoggedIn()) {
                    if (recommendData != null) {
                        TencentWebPageActivity.start(getContext(), recommendData.getStoreUrl());
                        GameStatisticsManager.getInstance().reportClick(new TcEventA13Value().addTab("游戏").addModule("商城").addPos("商城"));
                    }

                } else {
                    // When not logged in, a confirmation dialog is shown, and confirming opens the
                    // main page through FragmentLauncher.
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                    confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            FragmentLauncher.openMainPage(getContext());
                        }
                    });
                    confirmDialog.show();
                }
            }
        });
        findViewById(R.id.ll_icon3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyHomeActivity.start(getContext());
            }
        });
        findViewById(R.id.ll_icon4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TencentGameTypeActivity.start(getContext());
                GameStatisticsManager.getInstance().reportClick(new TcEventA13Value().addTab("游戏").addModule("分类").addPos("分类"));
            }
        });
        findViewById(R.id.more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TencentGameTypeActivity.start(getContext());
                // The report's module label is the collection section title currently shown, so it
                // reflects the last setData.
                String collectionTitleText = collectionTitle.getText().toString();
                GameStatisticsManager.getInstance().reportClick(new TcEventA13Value().addTab("游戏").addModule("" + collectionTitleText).addPos("更多"));
            }
        });
        featuredTitle = findViewById(R.id.title1);
        collectionTitle = findViewById(R.id.title2);
        recommendTitle = findViewById(R.id.title3);
        videoLayout = findViewById(R.id.video_layout);
        topBanner = findViewById(R.id.index_banner_view);
        // Banner height is the value ScreenUtils.getDisplaySize returns for argument 0, less px64,
        // divided by 2.7608695. For example, a 1016 px width gives (int)(1016 / 2.7608695) = 368
        // px. bindBannerItem repeats the same formula so each item matches this height.
        int screenW = ScreenUtils.getDisplaySize(getContext(), 0) - getResources().getDimensionPixelSize(R.dimen.px64);
        int i = (int) (screenW / 2.7608695f);
        LogUtils2.logDebug("screenWscreenWscreenW", screenW + " i " + i);
        topBanner.setViewHeight(i);
        LinearLayout linearLayout = findViewById(R.id.banner_top);
        topBanner.setNestParent(linearLayout);
        int pxh32 = getResources().getDimensionPixelSize(R.dimen.px32);
        topBanner.setImageRadius(pxh32);
        topBanner.setIndicatorGravity(Gravity.RIGHT);
        int pxh72 = getResources().getDimensionPixelSize(R.dimen.px72);
        // Video pager height is a 16:9 frame over the display size less two px32 margins, plus
        // px160. For example, a 1080 px size with px32 at 32 px gives (1080 - 64) / 1.7777778 =
        // 571.5, truncated to 571, before px160 is added.
        int videoh = (int) ((ScreenUtils.getDisplaySize(getContext(), 0) - pxh32 * 2) / 1.7777778f) + getResources().getDimensionPixelSize(R.dimen.px160);

        TransformerIndicator transformerIndicator = findViewById(R.id.indicatorXX);
        videoBanner = findViewById(R.id.video_banner_view);
        videoBanner.setTransformerIndicator(transformerIndicator);
        videoBanner.setViewHeight(videoh);
        videoBanner.setNestParent(linearLayout);
        // The cast requires banner_top to sit directly inside a RelativeLayout in the inflated
        // layout. Its height is set to the same banner height i so the container matches the
        // carousel.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.height = i;
        linearLayout.setLayoutParams(layoutParams);

        newGame1View = findViewById(R.id.new_game_1);
        newGame2View = findViewById(R.id.new_game_2);
        newGame3View = findViewById(R.id.new_game_3);
        HorizontalScrollView horizontalScrollView = findViewById(R.id.horizontalscrollview);
        // View.setOnScrollChangeListener exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            horizontalScrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    LogUtils2.logDebugChecked("horizontalScrollView-onScrollChange");
                    // Every horizontal scroll of the collections posts CommonEvent type 14, the
                    // same type the video pager posts one second after a page change.
                    BusProvider.post(new CommonEvent(14));
                }
            });
        }
        findViewById(R.id.page_arrow_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoBanner != null) {
                    try {
                        int currentItem = videoBanner.getmViewPager().getCurrentItem();
                        // Steps back one page but never below 0, so from page 0 it stays at 0.
                        // Exceptions from the pager are caught and dropped, so the click never
                        // throws.
                        videoBanner.getmViewPager().setCurrentItem(currentItem - 1 < 0 ? 0 : currentItem - 1);
                    } catch (Exception e) {
                    }
                }
            }
        });
        findViewById(R.id.page_arrow_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int currentItem = videoBanner.getmViewPager().getCurrentItem();
                    // Steps forward one page, passing current + 1 to the pager (for example 2
                    // becomes 3). Exceptions are caught and dropped as with the left arrow.
                    videoBanner.getmViewPager().setCurrentItem(currentItem + 1);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Reads all content from the entity's top recommend data. When that is null nothing is rebound
     * and the earlier content stays; otherwise each section below is bound only when its own part
     * is non-null.
     */
    public void setData(TencentGameItemEntity.TencentGameTopItemEntity tencentGameTopItemEntity) {
        recommendData = tencentGameTopItemEntity.getTopRecommendData();
        if (recommendData != null) {
            recommendTitle.setText("" + recommendData.getRecommendTitle());
            List<OpenBanner> banners = recommendData.getBanners();
            // The header carousel is rebound only for a non-empty banner list. An empty or null
            // list keeps whatever was bound before.
            if (banners != null && banners.size() > 0) {
                topBanner.setDataAt(banners, R.layout.tc_game_home_item_banner, new BannerBinder() {
                    @Override
                    public <T> void bind(View view, int position, T data) {
                        // The binder defers the real item binding by 200 ms, so an item's height,
                        // image and click listener appear only after that delay.
                        ZApplication.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bindBannerItem(view, (OpenBanner) data);
                            }
                        }, 200);
                    }
                });
                int pxh20 = getResources().getDimensionPixelSize(R.dimen.px20);
                topBanner.setIndicatorMargin(pxh20);
            }
            OpenFeaturedCard featuredCards = recommendData.getFeaturedCards();
            if (featuredCards != null) {
                featuredTitle.setText("" + featuredCards.getTitle());
                bindVideoBanner(featuredCards, featuredCards.getApps());
            }
            OpenCollectionCard collectionCards = recommendData.getCollectionCards();
            if (collectionCards != null) {
                collectionTitle.setText("" + collectionCards.getTitle());
                String subTitle1 = collectionCards.getSubTitle1();
                String subTitle2 = collectionCards.getSubTitle2();
                String subTitle3 = collectionCards.getSubTitle3();
                List<OpenLightApp> appList1 = collectionCards.getAppList1();
                List<OpenLightApp> appList2 = collectionCards.getAppList2();
                List<OpenLightApp> appList3 = collectionCards.getAppList3();
                // Grid slot 1 passes type 1, which builds reservation-style cards. Slots 2 and 3
                // pass type 2, which TencentGameUpNewModuleItemView binds with its plain item
                // view.
                newGame1View.bindData(subTitle1, appList1, 1, 1);
                newGame2View.bindData(subTitle2, appList2, 2, 2);
                newGame3View.bindData(subTitle3, appList3, 2, 3);
            }
            // The tracker is created once and later setData calls keep it. It watches topBanner
            // and reports a banner show each time onVisible fires.
            if (exposureTracker == null) {
                exposureTracker = new VisibilityTracker(topBanner, new VisibilityTracker.VisibilityListener() {
                    @Override
                    public void onVisible(View view) {
                        LogUtils2.logDebugChecked("ExposureTracker viewExposure banner");
                        GameStatisticsManager.getInstance().reportShow(new TcEventA13Value().addTab("游戏").addModule("banner").addPos("banner"));
                    }

                    @Override
                    public void onInvisible(View view) {

                    }
                });
                // Insets of px300 at the top and px148 at the bottom are handed to the tracker.
                exposureTracker.setPadding(0, getResources().getDimensionPixelSize(R.dimen.px300), 0, getResources().getDimensionPixelSize(R.dimen.px148));
            }
        }
    }

    /**
     * Sizes one banner item's container and image to the height computed in initView, loads its
     * image, and sets a click listener by banner type. Type 1 opens the game detail page and type
     * 0 opens the jump URL in the web page activity; any other type does nothing on click.
     */
    private <T> void bindBannerItem(View view, OpenBanner banner) {
        int screenW = ScreenUtils.getDisplaySize(getContext(), 0) - getResources().getDimensionPixelSize(R.dimen.px64);
        int i = (int) (screenW / 2.7608695f);
        FrameLayout frameLayout = view.findViewById(R.id.banner_container);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.height = i;
        frameLayout.setLayoutParams(layoutParams);
        ImageView iv_ = view.findViewById(R.id.iv_index_banner);
        FrameLayout.LayoutParams layoutParams_ = (FrameLayout.LayoutParams) iv_.getLayoutParams();
        layoutParams_.height = i;
        iv_.setLayoutParams(layoutParams_);
        GlideUtils.loadImageWithDrawable(iv_, banner.getImageUrl(), null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int type = banner.getType();
                // For type 1 the activity starts before the click is reported, while for type 0
                // the report is sent first. In both cases the report's position field carries the
                // package name.
                if (type == 1) {
                    TencentGameDetailActivity.start(getContext(), banner.getPkgName());
                    GameStatisticsManager.getInstance().reportClick(new TcEventA13Value().addTab("游戏").addModule("banner").addPos(banner.getPkgName()).addUrl("").addPkg("" + banner.getPkgName()).addName("" + banner.getName()));

                } else if (type == 0) {
                    GameStatisticsManager.getInstance().reportClick(new TcEventA13Value().addTab("游戏").addModule("banner").addPos(banner.getPkgName()).addUrl("" + banner.getJumpUrl()).addPkg("" + banner.getPkgName()).addName("" + banner.getName()));
                    TencentWebPageActivity.start(getContext(), banner.getJumpUrl(), banner.getName());
                }
            }
        });

    }

    /**
     * Binds one page per featured app, each hosting a TcGameHomeVideoView that receives the
     * hosting activity, the pager, its position, the app count and the card title. Auto play,
     * setContinue and touch scrolling are switched off at the end. Pages are moved here by the
     * arrow buttons and by CommonEvent type 20.
     */
    private void bindVideoBanner(OpenFeaturedCard opencard, List<OpenLightApp> apps) {
        videoBanner.setOffscreenPageLimitValue(1);
        videoBanner.setNeedCacheView(true);
        videoBanner.setDataAt(apps, R.layout.tc_game_video_banner, new BannerBinder() {
            @Override
            public <T> void bind(View view, int position, T data) {
                OpenLightApp openLightApp = (OpenLightApp) data;
                TcGameHomeVideoView tcGameHomeVideoView = view.findViewById(R.id.tc_game_home_video_view);
                tcGameHomeVideoView.setmActivity(activity);
                // apps.size() is read at bind time from the same list passed to setDataAt.
                tcGameHomeVideoView.bindData(openLightApp, videoBanner, position, apps.size(), "" + opencard.getTitle());
            }
        });
        videoBanner.setOnPageListener(new BannerView.PageSelectListener() {
            @Override
            public void onPageSelected2(int position) {
                if (videoBanner != null) {
                    try {
                        if (apps != null && apps.size() > 0) {

                            // Logs the position modulo the app count, so position 7 with 3 apps
                            // logs 1. The size check keeps an empty list from dividing by zero.
                            LogUtils2.logDebug("mPositionmPositionXX position " + position % apps.size());
                        }
                        // Each page change posts type 21 at once and type 14 one second later
                        // through ZApplication.runDelayed.
                        BusProvider.post(new CommonEvent(21));
                        ZApplication.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.post(new CommonEvent(14));
                            }
                        }, 1000);
                    } catch (Exception e) {
                    }
                }
            }
        });
        videoBanner.setAutoPlay(false);
        videoBanner.setContinue(false);
        videoBanner.setTouchScrollAble(false);
    }

    /**
     * Otto delivers CommonEvent here while the view is attached. Type 13 rechecks banner exposure
     * once the tracker exists, and type 20 advances the video pager one page and then posts type
     * 21, as a page selection does. Other types are ignored.
     */
    @Subscribe
    public void commonEvent(CommonEvent event) {
        if (event.getEventType() == 13) {
            if (exposureTracker != null) {
                exposureTracker.checkVisibility();
            }
        } else if (event.getEventType() == 20) {
            if (videoBanner != null) {
                try {
                    int currentItem = videoBanner.getmViewPager().getCurrentItem();
                    videoBanner.getmViewPager().setCurrentItem(currentItem + 1);
                    BusProvider.post(new CommonEvent(21));
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach tie bus delivery to window attachment,
        // so a detached view receives no events.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detach, mirroring the register-after-super order used
        // on attach.
        BusProvider.unregister(this);
        super.onDetachedFromWindow();

    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Reads the stored account entry, decodes it with StringUtils.decode, and counts the user as
     * logged in when the decoded name is non-empty.
     */
    private boolean isLoggedIn() {
        String token = DefaultPrefs.getInstance().getString("key_account_name", "");
        String username = StringUtils.decode(token);
        return !TextUtils.isEmpty(username);
    }

}
