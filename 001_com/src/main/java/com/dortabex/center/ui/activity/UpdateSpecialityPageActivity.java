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

import ba.AccountNameHelper;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.service.UpdateDownService;
import com.dortabex.center.ui.widget.BannerView;
import com.dortabex.center.ui.widget.RoundImageView;

import da.RequestHelper;

import fb.ImageLoader;
import fb.Toast;

import java.util.List;

import la.ItemViewBinder;

import m9.JumpHelper;

import u9.UpdateDownManager;

import x9.ResultCallback;

public class UpdateSpecialityPageActivity extends BaseImmersiveFragmentActivity implements UpdateDownService.DownloadListener {

    private BannerView bannerView;
    private ProgressBar progressBar;
    private View loadingView;
    private View retryView;
    private TextView progressText;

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

        Spanned noticeSpann = Html.fromHtml("根据应用市场的上架要求，需要下线APP内的<font color=\"#E6002D\">映射功能</font>模块。想要继续游使用<font color=\"#E6002D\">映射功能</font>的用户，可以点击下方按钮升级为星拓游戏厅专业版进行游玩。对于受影响的用户们，星拓对此表示十分抱歉。");
        infoTextView.setText(noticeSpann);

        bannerView = findView(R.id.bannerView);
        int bannerHeight = getResources().getDimensionPixelSize(R.dimen.zy_dimen_268);
        bannerView.setViewHeight(bannerHeight);
        bannerView.setGravity1(Gravity.CENTER);
        int imageRadius = getResources().getDimensionPixelSize(R.dimen.zy_dimen_8);
        bannerView.setImageRadius(imageRadius);

        UpdateDownManager.getInstance().register(this);

        retryView = findView(R.id.retryView);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                UpdateDownManager.getInstance().startDownload();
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
        UpdateDownManager.getInstance().unregister();
        UpdateDownManager.getInstance().release();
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

    private void loadBanners() {
        RequestHelper.getInstance().requestBanners(5, new ResultCallback<PageItem<UnifyBannerBean>>() {
            @Override
            public void onSuccess(PageItem<UnifyBannerBean> pageItem, boolean cache) {
                List<UnifyBannerBean> list = pageItem.getData().getRows();
                bannerView.setData(list, new ItemViewBinder() {
                    @Override
                    public <T> void bind(View view, int i, T t) {
                        final UnifyBannerBean dataBean = (UnifyBannerBean) t;
                        ImageView rimageView = (RoundImageView) view.findViewById(R.id.ivHomeSlide);
                        ImageLoader.loadImage(rimageView, dataBean.getImagePath(), null);
                        rimageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String gameInfoId = dataBean.getId();
                                String gameId = dataBean.getJumpContent();
                                int gameType = dataBean.getJumpType();
                                int jumpContentType = dataBean.getJumpContentType();
                                JumpHelper.jump(UpdateSpecialityPageActivity.this, gameId, gameType, jumpContentType, gameInfoId);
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
                super.onError(errorMsg, errorCode);
                AccountNameHelper.handleError(errorMsg);
            }
        });
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onProgress(final float progress) {
        ZApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress((int) progress);
                progressText.setText((int) progress + "%");
            }
        });
    }

    @Override
    public void onError() {
        Toast.show("下载失败！");
    }

    @Override
    public void onFinish() {
        ZApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText("100%");
                progressBar.setProgress(100);
            }
        });
    }
}
