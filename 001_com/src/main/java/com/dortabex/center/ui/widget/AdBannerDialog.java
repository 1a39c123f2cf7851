/*
 * Shows one ad banner image in a dialog that fills the display, and reports the view to the server
 * when the views are built. Glide loads the banner's image path into the image view. Tapping the
 * image hands the banner to BannerJumper with code 3. Tapping the close icon dismisses the dialog
 * and posts a CommonEvent with code 8 on the event bus. Touches outside the dialog do not cancel
 * it.
 */
package com.dortabex.center.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.BannerJumper;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;

public class AdBannerDialog extends Dialog {
    private Context context;
    private UnifyBannerBean bannerBean;

    /**
     * bannerBean must not be null, because initViews reads its image path and id without a check.
     */
    public AdBannerDialog(Context context, UnifyBannerBean bannerBean) {
        super(context, R.style.dialog_window_anim2);
        this.context=context;
        this.bannerBean=bannerBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ad_layout_dialog);
        setCanceledOnTouchOutside(false);
        initViews();
        applyFullWidth();
    }

    private void initViews() {
        ImageView closeIcon = (ImageView) findViewById(R.id.iv_close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdBannerDialog.this.dismiss();
                BusProvider.post(new CommonEvent(8));
            }
        });
        android.widget.ImageView adImage = (ImageView) findViewById(R.id.image);
        // Glide is bound to the application context, so the load follows the app's lifetime rather
        // than this dialog's.
        Glide.with(ZApplication.getAppContext()).load(bannerBean.getImagePath()).into(adImage);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerJumper.jumpPage(getContext(), bannerBean, 3);
            }
        });
        // The report is sent during view setup, which runs from onCreate, so it fires once per
        // dialog creation and not on each tap.
        reportBannerView();

    }

    private void reportBannerView(){
        //上报广告显示信息
        String adId = bannerBean.getId();
        // Sends the banner id with code 3. Success only writes a debug log, failures are ignored,
        // and error codes fall through to the callback's default handling.
        ApiClient.getInstance().getBbsBannerView(adId, 3, new ResponseCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult data, boolean fromCache) {
                        Log.d("AdDialog--ad","bbsBannerView");
                    }

                    @Override
                    public void onFailed(BaseResult error) {
                    }

                    @Override
                    public void onErrorCode(int errorType) {
                        super.onErrorCode(errorType);
                    }
                }

        );

    }

    /**
     * Sets both width and height to the display size in pixels, for example 1080 by 1920, so the
     * dialog covers the whole screen.
     */
    public void applyFullWidth() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = window.getWindowManager();
        DisplayMetrics disMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(disMetrics);
        lp.width = disMetrics.widthPixels;
        lp.height = disMetrics.heightPixels;

        window.setAttributes(lp);
    }
}
