/*
 * Inflates the activation guide layout, wires the close button to this view's click handler, and
 * sets up a banner carousel. The banner gets a fixed height and corner radius from dimensions and
 * three image URLs, and each page is bound by loading its URL through GlideUtils into the page's
 * RoundImageView.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortabex.center.R;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivateGuideView extends FrameLayout implements View.OnClickListener {

    private ArrayList<View> views;
    public ImageView closeButton;
    private RelativeLayout guideLayout;
    private BannerView bannerView;
    public ActivateGuideView(Context context) {
        this(context, null);
    }

    public ActivateGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivateGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.activate_guide_view, this);
        initViews();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);

    }



    private void initViews() {
        views = new ArrayList<>();

        closeButton = findViewById(R.id.close);
        guideLayout = findViewById(R.id.guide_layout);
        closeButton.setOnClickListener(this);
        bannerView=findViewById(R.id.index_banner_view);

        // The px568 dimension sets the banner height and px32 the corner radius of each page
        // image.
        int radius = getResources().getDimensionPixelSize(R.dimen.px568);
        bannerView.setViewHeight(radius);
        bannerView.setIndicatorGravity(Gravity.CENTER);
        int radius2 = getResources().getDimensionPixelSize(R.dimen.px32);
        bannerView.setImageRadius(radius2);

        // Three identical entries give the banner three pages showing the same image.
        List<String> bannerData = new ArrayList<>();
        bannerData.add("https://lmg.jj20.com/up/allimg/4k/s/01/21092415121B430-0-lp.jpg");
        bannerData.add("https://lmg.jj20.com/up/allimg/4k/s/01/21092415121B430-0-lp.jpg");
        bannerData.add("https://lmg.jj20.com/up/allimg/4k/s/01/21092415121B430-0-lp.jpg");

        bannerView.setData(bannerData, new BannerBinder() {
            @Override
            public <T> void bind(View itemView, int position, T data) {
                // The cast holds because the list passed to setData contains only Strings.
                String url = (String) data;
                RoundImageView roundImageView = itemView.findViewById(R.id.iv_index_banner);
                GlideUtils.loadImageWithDrawable(roundImageView, url, null);
            }
        });

    }



    @Override
    public void onClick(View v) {

        // The close button is the only view registered with this listener, and its case takes no
        // action here.
        switch (v.getId()) {
            case R.id.close:
                break;
        }

    }


}
