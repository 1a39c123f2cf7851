/*
 * Shows a dialog-themed screen with a single banner image, a close icon and an action button. The
 * banner URL comes from the app-wide activation tutorial data in AppState; when that data is null
 * the banner gets no items. The action button posts an OpenFloatEvent on the event bus and closes
 * the screen two seconds later. Finishing uses the same fade animations as the launch in start.
 */
package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.OpenFloatEvent;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.widget.BannerView;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class OpenFloatDialogActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, OpenFloatDialogActivity.class);
        context.startActivity(intent);
        // overridePendingTransition needs an Activity, so when the context is some other Context
        // the screen opens with the default transition.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
        }
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        // Runs before the content view is set, so the dialog theme applies to the layout when it
        // is inflated.
        setTheme(R.style.shareDialogStyle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private TextView titleText;
    private TextView actionButton;
    private BannerView bannerView;

    @Override
    protected void bindViews() {
        super.bindViews();
        // checkIntent only returns early when there is no intent and has no other effect.
        checkIntent();
        ImageView closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title);
        actionButton = (TextView) findViewById(R.id.button_textView);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribers to the event bus receive the event at once, while the screen stays
                // visible for another 2000 ms before finishing.
                BusProvider.post(new OpenFloatEvent());
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);

            }
        });


        bannerView = (BannerView) findViewById(R.id.index_banner_view);
        LinearLayout parent = (LinearLayout) findViewById(R.id.adLayout);
        bannerView.setNestParent(parent);
        // Height, indicator margin and pager padding are read from dimension resources and
        // converted to pixels.
        int viewHeight = getResources().getDimensionPixelSize(R.dimen.px709);
        int indicatorBottomMargin = getResources().getDimensionPixelSize(R.dimen.px70);
        bannerView.setViewHeight(viewHeight);
        // Autoplay is off and the list holds one URL, so the banner shows one still image.
        bannerView.setAutoPlay(false);
        bannerView.setIndicatorGravity(Gravity.CENTER);
        bannerView.setmSelectedBgRes(R.drawable.bg_splash_indicator5);
        bannerView.setmUnSelectedBgRes(R.drawable.bg_splash_indicator4);
        bannerView.setViewPagerBottomMargin(indicatorBottomMargin);
        bannerView.setViewPagerBg(R.drawable.bg_stroke_979797);
        int pxViewPagerPd = getResources().getDimensionPixelSize(R.dimen.px1);
        bannerView.setViewPagerPd(pxViewPagerPd);
        loadBanner();
    }

    private void loadBanner() {
        // When the tutorial data has not been loaded, nothing is set on the banner.
        if (AppState.activationTutorialRows != null) {
            String suspendWin = AppState.activationTutorialRows.getRows().getSuspendWin();
            List<String> urls = new ArrayList<>();
            // The banner list holds exactly one item, the suspendWin URL.
            urls.add(suspendWin);
            bannerView.setData(urls, new BannerBinder() {
                @Override
                public <T> void bind(View convertView, int position, T data) {
                    RoundImageView iconImage = (RoundImageView) convertView.findViewById(R.id.iv_index_banner);
                    // Items arrive as the generic type T and are cast back to the String URL added
                    // above; the image loads with a null third argument.
                    String url = (String) data;
                    GlideUtils.loadImageWithDrawable(iconImage, url, null);
                }
            });
        }
    }

    private void checkIntent() {
        if (getIntent() == null) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_open_float_dialog;
    }


    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so every finish() call, including the close icon and the
        // delayed one from the action button, fades out the same way start fades in.
        overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
    }
}
