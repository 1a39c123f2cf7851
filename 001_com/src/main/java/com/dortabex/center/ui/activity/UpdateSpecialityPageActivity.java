/*
 * Shows a notice page that asks the user to upgrade, drives an update download through the
 * UpdateManager singleton, and fills a banner carousel from the server. bindViews wires the views,
 * registers downloadListener with UpdateManager and starts the banner request. Download events
 * then flow from UpdateManager through downloadListener into onProgress, onError and onFinish,
 * which post their view changes to the UI thread. The retry view restarts the download after a
 * failure, and onDestroy cancels and stops it when the page goes away.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.BannerJumper;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.business.manager.UpdateManager;
import com.dortabex.center.business.network.http.request.ResultCallback;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.service.UpdateDownService;
import com.dortabex.center.ui.widget.BannerView;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.utils.ImageLoader;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

public class UpdateSpecialityPageActivity extends BaseImmersiveFragmentActivity {

    /**
     * Carousel filled by loadBanners once the banner request succeeds.
     */
    private BannerView bannerView;
    private ProgressBar progressBar;
    private View loadingView;
    private View retryView;
    private TextView progressText;

    /**
     * The intent carries no FLAG_ACTIVITY_NEW_TASK, so an Activity context is expected; the
     * platform requires that flag when an activity is started from a non-Activity context.
     */
    public static void start(final Context context) {
        final Intent intent = new Intent(context, UpdateSpecialityPageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        final View backView = findView(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final TextView infoTextView = findView(R.id.infoTextView);

        // fromHtml turns the inline font tags into colored spans, so the two highlighted phrases
        // of the notice render in red.
        Spanned noticeSpann = Html.fromHtml("根据应用市场的上架要求，需要下线APP内的<font color=\"#E6002D\">映射功能</font>模块。想要继续游使用<font color=\"#E6002D\">映射功能</font>的用户，可以点击下方按钮升级为星拓游戏厅专业版进行游玩。对于受影响的用户们，星拓对此表示十分抱歉。");
        infoTextView.setText(noticeSpann);

        bannerView = findView(R.id.bannerView);
        // Height and corner radius come from dimension resources, so they scale with screen
        // density.
        int bannerHeight = getResources().getDimensionPixelSize(R.dimen.zy_dimen_268);
        bannerView.setViewHeight(bannerHeight);
        bannerView.setIndicatorGravity(Gravity.CENTER);
        int imageRadius = getResources().getDimensionPixelSize(R.dimen.zy_dimen_8);
        bannerView.setImageRadius(imageRadius);

        // downloadListener is a field initializer, so it already exists when bindViews runs;
        // registering it before any download starts lets the first event reach this page.
        UpdateManager.getInstance().setDownloadCallback(downloadListener);

        retryView = findView(R.id.retryView);
        // loadingView is assigned a few lines below, but a click can only happen after bindViews
        // returns, so it is set by then.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses what onError does, swapping the retry view back to the loading view
                // before the download restarts.
                retryView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                UpdateManager.getInstance().startUpdateDownload();
            }
        });

        loadingView = findView(R.id.loadingView);

        progressBar = findView(R.id.progressBar);

        progressText = findView(R.id.progressText);

        loadBanners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the page ends the update download; both UpdateManager calls are made every time,
        // whether or not a download is running.
        UpdateManager.getInstance().cancelDownloadTask();
        UpdateManager.getInstance().stopUpdateDownload();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.ac_update_speciality_page;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hands the update download's progress to this page.
     */
    private final UpdateDownService.DownloadListener2 downloadListener = new UpdateDownService.DownloadListener2() {
        @Override
        public void onStart() {
            onDownloadStart();
        }

        @Override
        public void onProgress(float progress) {
            // Qualified with the outer class because an unqualified call would resolve to this
            // listener's own onProgress and recurse.
            UpdateSpecialityPageActivity.this.onProgress(progress);
        }

        @Override
        public void onSuccess() {
            // Success maps to onFinish, which forces the bar to 100 whatever the last reported
            // progress was.
            onFinish();
        }

        @Override
        public void onFailure() {
            onError();
        }
    };

    /**
     * Requests banners with the argument 5 and, on success, binds each row to a carousel page; a
     * failure only shows the server's error message as a toast.
     */
    private void loadBanners() {
        ApiClient.getInstance().getBannerList(5, new ResultCallback<PageItem<UnifyBannerBean>>() {
            @Override
            public void onSuccess(PageItem<UnifyBannerBean> pageItem, boolean cache) {
                // Expects a non-null data payload with rows; the list goes to the carousel as it
                // is.
                List<UnifyBannerBean> list = pageItem.getData().getRows();
                bannerView.setData(list, new BannerBinder() {
                    @Override
                    public <T> void bind(View view, int i, T t) {
                        final UnifyBannerBean dataBean = (UnifyBannerBean) t;
                        // The view is cast to RoundImageView, so the item layout must use that
                        // widget for ivHomeSlide.
                        ImageView rimageView = (RoundImageView) view.findViewById(R.id.ivHomeSlide);
                        ImageLoader.loadImage(rimageView, dataBean.getImagePath(), null);
                        rimageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String gameInfoId = dataBean.getId();
                                String gameId = dataBean.getJumpContent();
                                int gameType = dataBean.getJumpType();
                                int jumpContentType = dataBean.getJumpContentType();
                                // Navigation is handed to BannerJumper with the whole bean and the
                                // value 1.
                                BannerJumper.jumpPage(UpdateSpecialityPageActivity.this, dataBean, 1);
                            }
                        });
                    }
                });
            }

            @Override
            public void onResult(PageItem<UnifyBannerBean> pageItem) {
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                // Runs the base error handling first, then shows the message to the user.
                super.onError(errorMsg, errorCode);
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * Start events change nothing on the page.
     */
    public void onDownloadStart() {

    }

    /**
     * Progress is a percentage and the cast truncates, so 42.9 shows as 42 and the text "42%". The
     * update is posted through ZApplication.runOnUiThread so it can be called from a download
     * thread.
     */
    public void onProgress(final float progress) {
        ZApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress((int) progress);
                progressText.setText((int) progress + "%");
            }
        });
    }

    public void onError() {
        // Shows the failure toast, then on the UI thread swaps the loading view for the retry view
        // so the user can restart the download.
        ToastUtils.show("下载失败！");
        ZApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                retryView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onFinish() {
        // Sets both text and bar to 100 explicitly, since the last progress event may have been
        // below 100 after truncation.
        ZApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText("100%");
                progressBar.setProgress(100);
            }
        });
    }
}
