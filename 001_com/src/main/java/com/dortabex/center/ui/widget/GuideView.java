/*
 * Shows a pager of guide images loaded from URL strings, with a dot indicator and a close button.
 * The constructor stores the URLs, inflates guide_view and, in initViews, builds one FIT_XY
 * ImageView per URL. URLs ending in .gif go through Glide's GIF path with source caching, and all
 * others go through GlideUtils. Closing plays a 300 ms shrink toward the bottom-right corner and,
 * when it ends, calls FloatWindowManager.showDengButton; show runs the opposite grow animation.
 * The back and menu keys call FloatWindowManager.hideGuide.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.utils.GlideUtils;

import java.util.ArrayList;

public class GuideView extends FrameLayout implements View.OnClickListener {

    private ViewPager viewPager;
    private CircleIndicator indicator;
    private ArrayList<View> pageViews;
    /**
     * Only closeImage gets a click handler in this class; secondCloseImage is looked up but gets
     * none here.
     */
    public ImageView closeImage;
    public ImageView secondCloseImage;
    private String[] imageUrls;
    private RelativeLayout rootLayout;

    public GuideView(Context context, String[] urls) {
        this(context, null, urls);
    }

    public GuideView(Context context, AttributeSet attrs, String[] urls) {
        this(context, attrs, 0, urls);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr, String[] urls) {
        super(context, attrs, defStyleAttr);
        this.imageUrls = urls;
        LayoutInflater.from(getContext()).inflate(R.layout.guide_view, this);
        initViews();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The action is not checked, so back and menu call hideGuide on both key down and key up,
        // and the event still goes on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            FloatWindowManager.getInstance().hideGuide();
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            FloatWindowManager.getInstance().hideGuide();
        }
        return super.dispatchKeyEvent(event);
    }

    private void initViews() {
        pageViews = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        indicator = (CircleIndicator) findViewById(R.id.guide_indicator);
        closeImage = (ImageView) findViewById(R.id.close_img);
        rootLayout = (RelativeLayout) findViewById(R.id.guide_layout);
        closeImage.setOnClickListener(this);
        secondCloseImage = (ImageView) findViewById(R.id.close_img2);
        // Null or empty URLs leave pageViews empty, so the adapter reports zero pages.
        if (imageUrls != null && imageUrls.length > 0) {
            for (String url : imageUrls) {
                ImageView img = new ImageView(getContext());
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                // Only the suffix decides. A URL ending exactly in .gif loads as an animated GIF
                // with its source data cached on disk; anything else, such as a .gif URL followed
                // by a query string, goes through GlideUtils.
                if (url.endsWith(".gif")) {
                    Glide.with(ZApplication.getAppContext()).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
                } else {
                    GlideUtils.loadImage(img, url);
                }
                pageViews.add(img);
            }
            // With one image the indicator is hidden; with zero images it keeps its layout
            // visibility.
            if (imageUrls.length == 1) {
                indicator.setVisibility(GONE);
            }
        }
        GuideViewPageAdapter pageAdapter = new GuideViewPageAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(0);
        indicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_img) {
            hide();
        }
    }

    private void hide() {
        // Scales from full size to zero on both axes, pivoting on the layout's own bottom-right
        // corner (1.0 relative to self).
        ScaleAnimation animation = new ScaleAnimation(1.0f,0.0f,1.0f,0.0f, Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,1.0f);
        animation.setDuration(300);
        // fillAfter keeps the layout at zero size after the animation instead of snapping back.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The floating button appears only once the shrink finishes, 300 ms after hide
                // starts.
                FloatWindowManager.getInstance().showDengButton();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rootLayout.startAnimation(animation);
    }

    public void show(){
        // Mirror of hide: grows from zero to full size around the same bottom-right pivot.
        // fillAfter holds full size, which also replaces the zero scale a previous hide left
        // behind.
        ScaleAnimation animation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f, Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,1.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);

        rootLayout.startAnimation(animation);
    }

    /**
     * Serves the prebuilt pageViews list, comparing pages by identity.
     */
    class GuideViewPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed from the container but stay in pageViews, so instantiateItem can
            // add them again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            return pageViews.get(position);
        }
    }
}
