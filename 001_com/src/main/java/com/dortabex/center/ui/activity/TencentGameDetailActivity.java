/*
 * Shows one game's details for a package name taken from the launching Intent. bindViews looks up
 * the views and wires their clicks, then calls loadDetail; on a successful response with data, the
 * callback stores gameDetail and the follow and booking flags, then binds the header, the media
 * banner, the extra info block and the store button. The follow and booking toggles share one
 * pattern: the click calls an OpenApiClient action, and only a body ret of 0 flips followState or
 * bookState, refreshes the label and reports the new state through ApiClient. A user counts as
 * logged in when a stored account name decodes to a non-empty string; otherwise the click handlers
 * send the user to the main page. The info block's video player is set up muted and is released in
 * onDestroy.
 */
package com.dortabex.center.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushTagCallback;
import com.umeng.message.common.inter.ITagManager;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.bean.ImageAndVideoData;
import com.dortabex.center.bean.OpenGameDetail;
import com.dortabex.center.bean.SnapshotsPic;
import com.dortabex.center.bean.SouthVideo;
import com.dortabex.center.bean.TcBaseData;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.bean.TcGameDetailBtInfo;
import com.dortabex.center.bean.TcGameDetailData;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.video.GameDetailVideoPlayer;
import com.dortabex.center.ui.video.TcVideoView;
import com.dortabex.center.ui.widget.BannerView;
import com.dortabex.center.ui.widget.DownLoadGameButtonView;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.ui.widget.TcGameDetailImageHorizontalView;
import com.dortabex.center.ui.widget.TcGameDetailVideoView;
import com.dortabex.center.ui.widget.dialog.ConfirmDialog;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.wxapi.WXApiManager;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * bindViews and getLayoutRes override hooks of BaseImmersiveFragmentActivity, and the base class
 * decides when they run.
 */
public class TencentGameDetailActivity extends BaseImmersiveFragmentActivity{
    /**
     * Holds the "pkgName" extra, which is null when the Intent lacks it; loadDetail passes it to
     * getGameDetail unchanged and uses it in the detail-show report.
     */
    private String pkgName;

    private TcGameDetailImageHorizontalView imageHorizontalView;
    private ImageView gameIcon;
    private TextView gameNameText;
    private TextView categoryText;
    private TextView tagText;
    private TextView tag1Text;
    private TextView tag2Text;
    private TextView versionText;
    private TextView descText;

    private TextView permissionsText;
    private TextView privacyText;

    private ImageView followIcon;
    private TextView followText;

    private ImageView btInfoImage;
    private TextView btInfoDescText;
    private LinearLayout btTagLayout;

    private View storeView;
    private View buyLayout;
    private TextView buyText;

    private TextView developerText;

    /**
     * Stays null until loadDetail gets a response with data, so the follow, booking and store
     * click handlers check it before reading the package name.
     */
    private OpenGameDetail gameDetail;
    /**
     * Starts from getIsFollow. refreshFollowView treats 0 as not followed and any other value as
     * followed, and the follow callbacks only ever write 0 or 1.
     */
    private int followState;
    /**
     * Starts from getIsBooking and works like followState: 0 shows the book label, and any other
     * value shows the booked label.
     */
    private int bookState; // 预约状态
    private BannerView bannerView;
    /**
     * Rebuilt by bindGameDetail with the video entries first and the snapshots after them. The
     * thumbnail strip and the banner both get this same list, so a position in one is the same
     * item in the other.
     */
    private List<ImageAndVideoData> mediaList;
    private ImageView allowImage;
    private View gameInfoLayout;

    private DownLoadGameButtonView downloadButton;//下载按钮
    private View betaStatusLayout;//测试状态
    private TextView betaStatusText;//测试状态
    private View btInfoLayout;
    private TcVideoView videoView;
    /**
     * Created once in bindViews and filled with options and built onto detailPlayer in
     * setupVideoPlayer.
     */
    private GSYVideoOptionBuilder videoOptionBuilder;

    private LinearLayout normalVideoLayout;//视频布局
    private GameDetailVideoPlayer detailPlayer;//视频播放器
    private View loadingLayout;//加载状态动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersive(this); //侵入状态栏
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context, start
     * this screen. The "pkgName" key must match the one read in readPkgNameFromIntent.
     */
    public static void start(Context context, String pkgName) {
        Intent intent = new Intent(context, TencentGameDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pkgName", pkgName);
        context.startActivity(intent);
    }

    /**
     * pkgName is read before anything else because loadDetail, the last call here, sends it in the
     * request. Every view that the load callback writes to is looked up before that call.
     */
    @Override
    protected void bindViews() {
        super.bindViews();

        // 读取Intent中的pkgName
        readPkgNameFromIntent();

        // 返回
        findView(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageHorizontalView = (TcGameDetailImageHorizontalView) findView(R.id.tc_game_detail_image_horizontal_view);
        gameIcon = (ImageView) findView(R.id.game_icon);
        gameNameText = (TextView) findView(R.id.game_name);
        categoryText = (TextView) findView(R.id.categoryName);
        tagText = (TextView) findView(R.id.tag);
        tag1Text = (TextView) findView(R.id.tag1);
        tag2Text = (TextView) findView(R.id.tag2);

        versionText = (TextView) findView(R.id.version_name);
        descText = (TextView) findView(R.id.text_desc);

        privacyText = (TextView) findView(R.id.privacy_agreement);
        permissionsText = (TextView) findView(R.id.permissions_text);

        followIcon = (ImageView) findView(R.id.follow_image);
        followText = (TextView) findView(R.id.follow_text);
        btInfoLayout = (View) findView(R.id.bt_info_layout);
        btInfoImage = (ImageView) findView(R.id.bt_info_image);
        btInfoDescText = (TextView) findView(R.id.bt_info_desc);

        developerText = (TextView) findView(R.id.developer);

        // Does nothing until the detail has loaded. A logged-out user gets the main page opened
        // for a result with request code 8209. The statistics event is sent right after the remote
        // call starts, so it is recorded whether or not that call later returns ret 0.
        findView(R.id.ll_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameDetail != null) {
                    if (isLoggedIn()) {
                        if (followState == 0) {// 没关注
                            followGame();
                            // 关注游戏
                            GameStatisticsManager.getInstance().reportFollowGame(new TcEventA13Value().addPkg(gameDetail.getPkgName()));
                        } else {
                            cancelFollowGame();
                            // 取消关注
                            GameStatisticsManager.getInstance().reportCancelFollowGame(new TcEventA13Value().addPkg(gameDetail.getPkgName()));
                        }
                    } else {
                        FragmentLauncher.openMainPageForResult(TencentGameDetailActivity.this, 8209);
                    }
                }
            }
        });

        storeView = (View) findView(R.id.shop);

        bannerView = (BannerView) findViewById(R.id.banner_view);
        // The banner height comes from the px608 dimension resource and is set before any data is
        // bound.
        int height = getResources().getDimensionPixelSize(R.dimen.px608);
        bannerView.setViewHeight(height);
        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.banner_top);
        bannerView.setNestParent(bannerLayout);
        bannerView.setImageRadius(0);
        bannerView.setIndicatorGravity(5);
        // A tap on a strip thumbnail moves the banner to the same index. This works because both
        // views are bound to the same mediaList.
        imageHorizontalView.setViewClickListener(new TcGameDetailImageHorizontalView.OnImageClickListener() {
            @Override
            public void onImageClick(int position) {
                bannerView.setCurrentItem(position);
            }
        });
        // The banner's page choice is mirrored in the strip. The modulo keeps the index inside
        // mediaList; for example, p = 5 with 3 items selects item 2.
        bannerView.setOnPageListener(new BannerView.PageSelectListener() {
            @Override
            public void onPageSelected2(int p) {
                LogUtils2.logDebugChecked("onPageSelected - p : " + p);
                imageHorizontalView.selectItem(p % mediaList.size());
            }
        });
        bannerView.setInfinite(false);

        gameInfoLayout = (View) findView(R.id.game_info_layout);
        allowImage = (ImageView) findView(R.id.allow_image);
        // Toggles between a collapsed state (description capped at 4 lines, info layout gone) and
        // an expanded state (all lines, info layout visible). The arrow turns on every click,
        // whichever way the state goes.
        allowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameInfoLayout.getVisibility() == View.VISIBLE) {
                    descText.setMaxLines(4);
                    gameInfoLayout.setVisibility(View.GONE);
                } else {
                    gameInfoLayout.setVisibility(View.VISIBLE);
                    descText.setMaxLines(Integer.MAX_VALUE);
                }
                rotateAllowArrow();
            }
        });
        downloadButton = (DownLoadGameButtonView) findView(R.id.downLoadGameButtonView);
        betaStatusLayout = (View) findView(R.id.beta_sub_status_layout);//轮测预约控件
        betaStatusText = (TextView) findView(R.id.beta_sub_status_text_view);
        // Uses the same gate as the follow button: nothing happens before the detail loads, and a
        // logged-out user goes to the main page with request code 8209. Otherwise bookState
        // chooses between booking and cancelling.
        betaStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameDetail != null) {
                    if (isLoggedIn()) {
                        if (bookState == 0) {// 没预约
                            bookGame();
                            // 预约游戏
                            GameStatisticsManager.getInstance().reportBookGame(new TcEventA13Value().addPkg(gameDetail.getPkgName()));
                        } else {
                            cancelBookGame();
                            // 取消预约
                            GameStatisticsManager.getInstance().reportCancelBookGame(new TcEventA13Value().addPkg(gameDetail.getPkgName()));
                        }
                    } else {
                        FragmentLauncher.openMainPageForResult(TencentGameDetailActivity.this, 8209);
                    }
                }
            }
        });
        btTagLayout = (LinearLayout) findView(R.id.bt_tag_layout);
        normalVideoLayout = (LinearLayout) findView(R.id.normal_video_layout);
        loadingLayout = (View) findView(R.id.loading_layout);
        videoView = new TcVideoView(this);

        videoOptionBuilder = new GSYVideoOptionBuilder();
        detailPlayer = (GameDetailVideoPlayer) findViewById(R.id.detail_player);
        buyLayout = (View) findView(R.id.buy_layout);
        buyText = (TextView) findView(R.id.buy_textview);
        // Runs last, so the request starts only after every view reference and listener above is
        // set.
        loadDetail();
    }

    /**
     * The caller must have checked that gameDetail is not null. Only ret 0 sets bookState to 1,
     * shows the booked label and reports "1". Any other ret, and any error, is only logged and
     * leaves the state and label as they were.
     */
    private void bookGame() {
        OpenApiClient.getInstance().bookGame(gameDetail.getPkgName(), new TcDataCallback<TcBaseDataResponse<TcBaseData>>() {

            @Override
            public void onSuccess(TcBaseDataResponse<TcBaseData> data, boolean cache) {
                int ret = data.getBody().getRet();
                LogUtils2.logDebugChecked("TencentGameDetailActivity-openBookGame-onSuccess-log", data.toString());
                if (ret == 0) {
                    bookState = 1;
                    betaStatusText.setText("已预约");
                    reportBookState("1");
                }
            }

            @Override
            public void onRawResponse(String rawResponse) {
                LogUtils2.logDebugChecked("TencentGameDetailActivity-openBookGame-onResponse-log", "" + rawResponse);
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.logDebugChecked("TencentGameDetailActivity-openBookGame-onFailure-log", "" + e.getMessage());
            }
        });
    }

    /**
     * Mirrors bookGame: on ret 0 it resets bookState to 0, restores the book label and reports
     * "2". Any other outcome is only logged.
     */
    private void cancelBookGame() {
        OpenApiClient.getInstance().cancelBookGame(gameDetail.getPkgName(), new TcDataCallback<TcBaseDataResponse<TcBaseData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcBaseData> data, boolean cache) {
                int ret = data.getBody().getRet();
                LogUtils2.logDebugChecked("TencentGameDetailActivity-openCancelBookGame-onSuccess-log", data.toString());
                if (ret == 0) {
                    bookState = 0;
                    betaStatusText.setText("预约游戏");
                    reportBookState("2");
                }
            }

            @Override
            public void onRawResponse(String rawResponse) {
                LogUtils2.logDebugChecked("TencentGameDetailActivity-openCancelBookGame-onResponse-log", "" + rawResponse);

            }

            @Override
            public void onError(Exception e) {
                LogUtils2.logDebugChecked("TencentGameDetailActivity-openCancelBookGame-onFailure-log", "" + e.getMessage());
            }
        });
    }

    /**
     * Sends the new booking state for this package to ApiClient ("1" after booking, "2" after
     * cancelling). Both callbacks are empty, so a failed report neither rolls back the local state
     * nor shows anything.
     */
    private void reportBookState(String type) {
        ApiClient.getInstance().subscribeTxGame(gameDetail.getPkgName(), type, new ResponseCallback<BaseDataResult<Object>>() {
            @Override
            public void onSuccess(BaseDataResult<Object> data, boolean cache) {

            }

            @Override
            public void onFailed(BaseDataResult<Object> data) {

            }
        });
    }

    /**
     * On ret 0 it marks the game followed, updates the icon and text, reports "1" and adds a push
     * tag of the package name plus "#1", for example "com.example.game#1". A successful tag add is
     * only logged.
     */
    private void followGame() {
        OpenApiClient.getInstance().followGame(gameDetail.getPkgName(), new TcDataCallback<TcBaseDataResponse<TcBaseData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcBaseData> data, boolean cache) {
                int ret = data.getBody().getRet();
                LogUtils2.logDebugChecked("TencentGameDetailActivity-follow-onSuccess-log", data.toString());
                if (ret == 0) {
                    followState = 1;
                    refreshFollowView();
                    reportFollowState("1");
                    PushAgent.getInstance(TencentGameDetailActivity.this).getTagManager().addTags(new UPushTagCallback<ITagManager.Result>() {
                                @Override
                                public void onMessage(boolean isSuccess, ITagManager.Result result) {
                                    if (isSuccess) {
                                        LogUtils2.logDebugChecked("TencentGameDetailActivity-follow-onSuccess-log", "标签添加成功");
                                    }
                                }
                            },
                            gameDetail.getPkgName()+"#1");

                }
            }

            @Override
            public void onRawResponse(String rawResponse) {
                LogUtils2.logDebugChecked("TencentGameDetailActivity-follow-onResponse-log", "" + rawResponse);
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.logDebugChecked("TencentGameDetailActivity-follow-onFailure-log", "" + e.getMessage());
            }
        });
    }

    /**
     * Reports the follow state for this package ("1" followed, "2" unfollowed) and ignores the
     * result, like reportBookState.
     */
    private void reportFollowState(String type) {
        ApiClient.getInstance().followTxGame(gameDetail.getPkgName(), type, new ResponseCallback<BaseDataResult<Object>>() {
            @Override
            public void onSuccess(BaseDataResult<Object> data, boolean cache) {

            }

            @Override
            public void onFailed(BaseDataResult<Object> data) {

            }
        });
    }

    /**
     * On ret 0 it clears followState, refreshes the view, reports "2" and deletes the push tag.
     * The tag string is built the same way as in followGame, so it matches the tag that followGame
     * added.
     */
    private void cancelFollowGame() {
        OpenApiClient.getInstance().cancelFollowGame(gameDetail.getPkgName(), new TcDataCallback<TcBaseDataResponse<TcBaseData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcBaseData> data, boolean cache) {
                int ret = data.getBody().getRet();
                LogUtils2.logDebugChecked("TencentGameDetailActivity-cancelFollow-onSuccess-log", data.toString());
                if (ret == 0) {
                    followState = 0;
                    refreshFollowView();
                    reportFollowState("2");

                    PushAgent.getInstance(TencentGameDetailActivity.this).getTagManager().deleteTags(new UPushTagCallback<ITagManager.Result>() {
                                @Override
                                public void onMessage(boolean isSuccess, ITagManager.Result result) {
                                    if (isSuccess) {
                                        LogUtils2.logDebugChecked("TencentGameDetailActivity-follow-onSuccess-log", "标签添加失败");
                                    }
                                }
                            },
                             gameDetail.getPkgName()+"#1");
                }
            }

            @Override
            public void onRawResponse(String rawResponse) {
                LogUtils2.logDebugChecked("TencentGameDetailActivity-cancelFollow-onResponse-log", "" + rawResponse);
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.logDebugChecked("TencentGameDetailActivity-cancelFollow-onFailure-log", "" + e.getMessage());
            }
        });
    }

    /**
     * Each state sets both the icon background and the text, so the two always change together.
     */
    private void refreshFollowView() {
        if (followState == 0) {
            followIcon.setBackgroundResource(R.mipmap.icon_tencent_game_follow);
            followText.setText("未关注");
        } else {
            followIcon.setBackgroundResource(R.mipmap.icon_tencent_game_love);
            followText.setText("已关注");
        }
    }

    /**
     * Sets the text only; whether the booking layout is shown is decided in loadDetail.
     */
    private void refreshBookView() {
        if (bookState == 0) {
            betaStatusText.setText("预约游戏");
        } else {
            betaStatusText.setText("已预约");
        }
    }

    /**
     * The whole page is bound from this one response. When the body's data is null nothing is
     * bound and the loading layout stays visible, and errors are only logged.
     */
    private void loadDetail() {
        // 获取腾讯接口数据
        OpenApiClient.getInstance().getGameDetail(pkgName, new TcDataCallback<TcBaseDataResponse<TcGameDetailData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcGameDetailData> response, boolean cache) {
                TcBaseDataResponse.Head head = response.getHead();
                TcGameDetailData tcGameDetailData = response.getBody();
                gameDetail = tcGameDetailData.getData();
                if (gameDetail != null) {
                    // The flags are copied before the refresh calls, because both refresh methods
                    // read them.
                    followState = gameDetail.getIsFollow();
                    bookState = gameDetail.getIsBooking();
                    refreshFollowView();
                    refreshBookView();
                    TcGameDetailBtInfo btInfo = tcGameDetailData.getBtInfo();
                    bindGameDetail(gameDetail);
                    bindBtInfo(btInfo);
                    GameStatisticsManager.getInstance().reportDetailShow(new TcEventA13Value()
                            .addTab("游戏")
                            .addModule("游戏详情")
                            .addPos(pkgName + "")
                            .addPkg(pkgName)
                            .addName(gameDetail.getAppName())
                    );
                    // A betaSubStatus of 2 shows the booking layout and leaves the download button
                    // as laid out. Any other value builds a DownLoadGameEntity from the detail and
                    // shows the download button instead.
                    if (gameDetail.getBetaSubStatus() == 2) {
                        betaStatusLayout.setVisibility(View.VISIBLE);
                    } else {
                        DownLoadGameEntity gameEntity = new DownLoadGameEntity(gameDetail);
                        downloadButton.setData(gameEntity);
                        downloadButton.setVisibility(View.VISIBLE);
                    }

                    LogUtils2.logDebug("TencentGameDetailActivity-onSuccess-log", head.getErrorMsg());
                    // The loading layout is hidden only on this path, after the views have been
                    // bound.
                    loadingLayout.setVisibility(View.GONE);
                    // 绑定商城按钮
                    bindStoreButton(tcGameDetailData);
                }
            }

            @Override
            public void onRawResponse(String rawResponse) {
                LogUtils2.logDebug("TencentGameDetailActivity-onResponse-log", "" + rawResponse);
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.logDebug("TencentGameDetailActivity-onFailure-log", "" + e.getMessage());
            }
        });
    }

    /**
     * The store listener is set only here, after the detail has loaded. A logged-in user gets the
     * response's store URL opened in TencentWebPageActivity and a store click report. A logged-out
     * user gets a ConfirmDialog whose confirm opens the main page, without asking for a result.
     */
    private void bindStoreButton(final TcGameDetailData tcGameDetailData) {
        storeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    if (gameDetail != null) {
                        TencentWebPageActivity.start(TencentGameDetailActivity.this, tcGameDetailData.getStoreUrl());
                        GameStatisticsManager.getInstance().reportStoreClick(new TcEventA13Value()
                                .addTab("游戏")
                                .addModule("商城")
                                .addPos("商城").addUrl("")
                                .addPkg(gameDetail.getPkgName() + "")
                                .addName(gameDetail.getAppName() + ""));
                    }
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(TencentGameDetailActivity.this);
                    dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            FragmentLauncher.openMainPage(TencentGameDetailActivity.this);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Fills the header, tags, links and media from one detail object. Its listeners capture
     * detail, so they use the values from this load.
     */
    private void bindGameDetail(final OpenGameDetail detail) {
        // 游戏图标、游戏名字、游戏类型、游戏标签
        GlideUtils.loadRoundedImage(gameIcon, detail.getIconUrl(), 30, R.mipmap.logo_dortabex);
        gameNameText.setText(detail.getAppName());

        // An empty category hides the view. Nothing here sets it back to VISIBLE.
        if (!TextUtils.isEmpty(detail.getCategoryName())) {
            categoryText.setText(detail.getCategoryName());
        } else {
            categoryText.setVisibility(View.GONE);
        }

        // The first three feature tags fill the three tag views in order, and any further tags are
        // ignored. For example, with 2 tags, tagText and tag1Text show them and tag2Text is
        // hidden.
        List<String> tags = detail.getFeatureTags();
        if (tags != null && tags.size() > 0) {
            String tag = tags.get(0);
            tagText.setText(tag);
            tagText.setVisibility(View.VISIBLE);
        } else {
            tagText.setVisibility(View.GONE);
        }

        if (tags != null && tags.size() > 1) {
            String tag1 = tags.get(1);
            tag1Text.setText(tag1);
            tag1Text.setVisibility(View.VISIBLE);
        } else {
            tag1Text.setVisibility(View.GONE);
        }

        if (tags != null && tags.size() > 2) {
            String tag2 = tags.get(2);
            tag2Text.setText(tag2);
            tag2Text.setVisibility(View.VISIBLE);
        } else {
            tag2Text.setVisibility(View.GONE);
        }

        versionText.setText("版本号：" + detail.getVersionName());
        descText.setText(detail.getDescription());

        // Opens WebViewActivity with the privacy URL, the title "隐私政策" and the title bar shown.
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TencentGameDetailActivity.this, WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", detail.getPrivacyAgreement());
                intent.putExtra("barTitle", "隐私政策");
                intent.putExtra("showTitleBar", true);
                startActivity(intent);
            }
        });

        // The permissions are passed as a JSON array string. With a null or empty list the click
        // does nothing.
        permissionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> permissions = detail.getPermissions();
                if (permissions != null && permissions.size() > 0) {
                    TencentGamePermissionsActivity1.start(TencentGameDetailActivity.this, new Gson().toJson(permissions));
                }
            }
        });

        List<SnapshotsPic> snapShots = detail.getSnapshotsUrl();
        List<SouthVideo> videoList = detail.getVideoList();
        // Videos without a cover picture are skipped. An entry counts as a playable video only
        // when its play URL contains "http"; otherwise it is shown as a still image of its cover.
        mediaList = new ArrayList<>();
        if (videoList != null) {
            for (int i = 0; i < videoList.size(); i++) {
                SouthVideo video = videoList.get(i);
                if (!TextUtils.isEmpty(video.getPicUrl())) {
                    ImageAndVideoData videoData = new ImageAndVideoData();
                    if (!TextUtils.isEmpty(video.getPlayUrl()) && (video.getPlayUrl().contains("http") || video.getPlayUrl().contains("https"))) {
                        videoData.setVideo(true);
                    } else {
                        videoData.setVideo(false);
                    }
                    videoData.setPic(video.getPicUrl());
                    videoData.setVideoPath(video.getPlayUrl());
                    mediaList.add(videoData);
                }
            }
        }
        // Each snapshot becomes an image entry that uses its original-size URL.
        if (snapShots != null) {
            for (int i = 0; i < snapShots.size(); i++) {
                SnapshotsPic snapshotsPic = snapShots.get(i);
                ImageAndVideoData mediaData = new ImageAndVideoData();
                mediaData.setVideo(false);
                mediaData.setPic(snapshotsPic.getOriginalUrl());
                mediaList.add(mediaData);
            }
        }
        // This list runs parallel to mediaList, so banner position i opens preview index i. Video
        // entries add their cover picture path.
        final List<LocalMedia> list = new ArrayList<>();
        for (ImageAndVideoData item : mediaList) {
            LocalMedia media = new LocalMedia();
            media.setPath(item.getPic());
            list.add(media);
        }
        imageHorizontalView.setData(mediaList);
        // Each page shows either an embedded video view or a sharp image over a blurred copy of
        // the same picture, depending on the entry's video flag.
        bannerView.setDataAt(mediaList, R.layout.tc_game_detail_item_banner, new BannerBinder() {
            @Override
            public <T> void bind(View view, final int i, T data) {
                ImageAndVideoData videoData = (ImageAndVideoData) data;
                RoundImageView imageView = (RoundImageView) view.findViewById(R.id.iv_index_banner);
                ImageView bgImageView = (ImageView) view.findViewById(R.id.iv_index_banner_fg);
                LinearLayout ll_video = (LinearLayout) view.findViewById(R.id.video_layout);

                if (videoData.isVideo()) {
                    imageView.setVisibility(View.GONE);
                    ll_video.setVisibility(View.VISIBLE);
                    bgImageView.setVisibility(View.GONE);
                    // Each bind creates a new TcGameDetailVideoView, which plays from the entry's
                    // cover and play URL, and adds it to the page's video layout.
                    TcGameDetailVideoView videoView = new TcGameDetailVideoView(TencentGameDetailActivity.this);
                    videoView.playVideo(videoData.getPic(), videoData.getVideoPath());
                    ll_video.addView(videoView);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    ll_video.setVisibility(View.GONE);
                    bgImageView.setVisibility(View.VISIBLE);
                    GlideUtils.loadImageWithResId(imageView, videoData.getPic(), R.mipmap.icon_empty_12345);
                    // BlurTransformation takes radius 30 and sampling 2, so the background is a
                    // blurred, downsampled copy of the same image.
                    BlurTransformation transformations = new BlurTransformation(TencentGameDetailActivity.this, 30, 2);
                    Glide.with(TencentGameDetailActivity.this) .load(videoData.getPic()) .bitmapTransform(new Transformation[]{transformations}) .into(bgImageView);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the picture preview at this page's index over the full LocalMedia
                        // list.
                        PictureSelector.create(TencentGameDetailActivity.this).externalPicturePreview(i, list);
                    }
                });
            }
        });
        // Auto-play, continuous paging and touch scrolling are switched off after binding. Pages
        // change through the strip taps or setCurrentItem.
        bannerView.setAutoPlay(false);
        bannerView.setContinue(false);
        bannerView.setTouchScrollAble(false);
        bannerView.setIndicatorVisibility(0);
        developerText.setText("开发者：" + detail.getAuthorName());
        refreshFollowView();
    }

    /**
     * A null btInfo hides the whole block. A resType of 1 sets up the video player, using imageUrl
     * as the cover and videoUrl to play. Any other type shows the image only when imageUrl is
     * non-empty; otherwise neither view's visibility is changed here.
     */
    private void bindBtInfo(final TcGameDetailBtInfo btInfo) {
        if (btInfo != null) {
            if (btInfo.getResType() == 1) {//资源类型 1:视频
                btInfoImage.setVisibility(View.GONE);
                normalVideoLayout.setVisibility(View.VISIBLE);
                // setupVideoPlayer builds the options onto detailPlayer first, and setUp then
                // gives the player the video URL.
                setupVideoPlayer(btInfo.getImageUrl());
                detailPlayer.setUp(btInfo.getVideoUrl(), true, "");

            } else if (!TextUtils.isEmpty(btInfo.getImageUrl())) {
                btInfoImage.setVisibility(View.VISIBLE);
                normalVideoLayout.setVisibility(View.GONE);
                GlideUtils.loadImageWithResId(btInfoImage, "" + btInfo.getImageUrl(), R.mipmap.icon_empty_12345);
            }
            btInfoDescText.setText("" + btInfo.getDesc());
            btInfoLayout.setVisibility(View.VISIBLE);
            List<String> tags = btInfo.getTags();
            if (tags != null) {
                // Clearing the layout first keeps tags from piling up if this block is bound
                // again.
                btTagLayout.removeAllViews();
                for (int i = 0; i < tags.size(); i++) {
                    String tag = tags.get(i);
                    TextView tagView = new TextView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tagView.setBackgroundResource(R.drawable.bg_f5f5f5_r60);
                    tagView.setText(tag);
                    tagView.setPadding(getResources().getDimensionPixelSize(R.dimen.px24), getResources().getDimensionPixelSize(R.dimen.px15),
                            getResources().getDimensionPixelSize(R.dimen.px24), getResources().getDimensionPixelSize(R.dimen.px15));
                    tagView.setTextColor(getResources().getColor(R.color.color_666666));
                    // The size is set in raw pixels because getDimensionPixelSize already returns
                    // pixels.
                    tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px30));
                    // Only the second and later tags get a left margin, so the first tag sits
                    // flush with the layout edge.
                    if (i > 0) {
                        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.px20);
                    }
                    tagView.setLayoutParams(layoutParams);
                    btTagLayout.addView(tagView);
                }
            }
            // Launches the mini program at btInfo's jump URL through WXApiManager. The listener is
            // set only when btInfo is not null.
            buyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WXApiManager.getInstance().launchMiniProgram(btInfo.getJumpUrl());
                }
            });

        } else {
            btInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Animates from the current angle to that angle plus 180 over 500 ms at a constant speed.
     * Starting from the current angle makes clicks add up (0 to 180, then 180 to 360), so the
     * arrow flips each time.
     */
    private void rotateAllowArrow() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(allowImage, "rotation", allowImage.getRotation(), allowImage.getRotation()+180);
        objectAnimator.setDuration(500);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
    }

    /**
     * A null Intent leaves pkgName null.
     */
    private void readPkgNameFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            pkgName = intent.getStringExtra("pkgName");
            LogUtils2.logDebugChecked("TencentGameDetailActivity pkgName : " + pkgName);
        }
    }

    /**
     * Reads "key_account_name" with a default of "" and decodes it with StringUtils.decode. Any
     * non-empty result counts as logged in, and login is checked again on every click.
     */
    private boolean isLoggedIn() {
        String userName = DefaultPrefs.getInstance().getString("key_account_name", "");
        userName = StringUtils.decode(userName);
        return !TextUtils.isEmpty(userName);
    }
    /**
     * Builds the player options: a centre-cropped cover that loads from url, thumb play, no touch
     * gestures, caching while playing and auto-rotating, locked landscape fullscreen. Any
     * exception is printed and caught, so the page keeps loading even if the player is left
     * without these options.
     */
    private void setupVideoPlayer(String url) {
        try {
            detailPlayer.setVisibility(View.VISIBLE);

            //增加封面
            final ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtils.loadImageWithResId(imageView, url, R.mipmap.icon_empty_12345);

            videoOptionBuilder
                    .setThumbPlay(true)
                    .setUrl("1")
                    .setThumbImageView(imageView)
                    .setIsTouchWiget(false)// 不响应点击
                    .setCacheWithPlay(true)// 缓存
                    .setRotateViewAuto(true)
                    .setLockLand(true)
                    .setShowFullAnimation(true)
                    .setNeedLockFull(true)
                    .setVideoAllCallBack(new com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                        // Each prepared video starts muted, and the voice icon is refreshed to
                        // match.
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                            GSYVideoManager.instance().setNeedMute(true);
                            detailPlayer.updateVoiceIcon();
                        }

                        // When playback ends, the player leaves window fullscreen and is muted
                        // again. Failures here are printed and ignored.
                        @Override
                        public void onAutoComplete(String url, Object... objects) {
                            super.onAutoComplete(url, objects);
                            try {
                                GSYVideoManager.backFromWindowFull(TencentGameDetailActivity.this);
                                GSYVideoManager.instance().setNeedMute(true);
                                detailPlayer.updateVoiceIcon();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Entering fullscreen re-applies the current mute flag and syncs the voice
                        // icon, so the icon matches the sound in the new window.
                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            if (!GSYVideoManager.instance().isNeedMute()) {
                                GSYVideoManager.instance().setNeedMute(false);
                            } else {
                                GSYVideoManager.instance().setNeedMute(true);
                            }
                            detailPlayer.updateVoiceIcon();
                        }

                        // Leaving fullscreen does the same as entering it: the mute flag is
                        // re-applied and the icon synced.
                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                            if (!GSYVideoManager.instance().isNeedMute()) {
                                GSYVideoManager.instance().setNeedMute(false);
                            } else {
                                GSYVideoManager.instance().setNeedMute(true);
                            }
                            detailPlayer.updateVoiceIcon();
                        }
                    }).build(detailPlayer);

            // The title and back button are hidden because the embedded player needs neither.
            detailPlayer.getTitleTextView().setVisibility(View.GONE);
            detailPlayer.getBackButton().setVisibility(View.GONE);

            //设置全屏按键功能
            detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFullscreen(detailPlayer);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the given player in window fullscreen. The fullscreen button's listener calls this
     * method.
     */
    private void startFullscreen(GameDetailVideoPlayer detailPlayer) {
        detailPlayer.startWindowFullscreen(this, false, true);
    }

    /**
     * detailPlayer is looked up in bindViews, so it can be null if that never ran. Release runs
     * only when it is not null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailPlayer != null) {
            detailPlayer.release();
        }
    }

    /**
     * Supplies the layout that the base class inflates; every view id used in bindViews must exist
     * in it.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_tencent_game_detail;
    }
}
