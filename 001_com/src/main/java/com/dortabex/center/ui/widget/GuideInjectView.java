/*
 * Builds a swipeable guide from a list of drawable resource ids, one ImageView page per id, with
 * back and next arrows, a dot indicator and a dismiss button. The constructor stores the ids,
 * inflates guide_inject_view and then builds everything in initViews, so the ids must be set
 * before inflation. After each page change, the listener shows the dismiss button only on the last
 * page and hides the back arrow only on the first. Tapping the dismiss button or the last page's
 * image reports through the ItemClickListener given to setOnItemClickListener.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;

import java.util.ArrayList;
import java.util.List;

public class GuideInjectView extends FrameLayout {

    private ViewPager viewPager;
    private TextView knowButton;
    private ImageView backImage;
    private ImageView nextImage;
    /**
     * Public, and also settable through setOnItemClickListener; while it is null, taps on the
     * dismiss button and on the last page do nothing.
     */
    public ItemClickListener clickListener;
    private ArrayList<View> pageViews;
    private GuideInjectPageAdapter pageAdapter;
    /**
     * The initializer is overwritten by the constructor before initViews reads the list.
     */
    private List<Integer> imageResIds = new ArrayList<>();
    private CircleIndicator indicator;

    public GuideInjectView(Context context, List<Integer> resIds) {
        this(context, null, resIds);
    }

    public GuideInjectView(Context context, AttributeSet attrs, List<Integer> resIds) {
        this(context, attrs, 0, resIds);
    }

    public GuideInjectView(Context context, AttributeSet attrs, int defStyleAttr, List<Integer> resIds) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before inflation and initViews, which builds one page per id.
        this.imageResIds = resIds;
        LayoutInflater.from(getContext()).inflate(R.layout.guide_inject_view, this);
        initViews();

    }

    private void initViews() {
        knowButton = (TextView) findViewById(R.id.inject_knwo);
        pageViews = new ArrayList<>();
        knowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick();
                }
            }
        });

        backImage = (ImageView) findViewById(R.id.back_imgs);
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index into range, so tapping back on page 0 stays on page
                // 0.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        nextImage = (ImageView) findViewById(R.id.next_imgs);
        nextImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.guide_viewpager2);
        indicator = (CircleIndicator) findViewById(R.id.guide_indicator2);

        for (int i = 0; i < imageResIds.size(); i++) {
            ImageView img = new ImageView(getContext());
            img.setImageResource(imageResIds.get(i));
            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The last image acts like the dismiss button; every other image advances one
                    // page.
                    if (position == imageResIds.size() - 1) {
                        if (clickListener != null) {
                            clickListener.onItemClick();
                        }
                    } else {
                        // For example, with 3 pages a tap on page 1 checks 2 > 3, which is false,
                        // so the pager moves to page 2.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1 > imageResIds.size() ? viewPager.getCurrentItem() : viewPager.getCurrentItem() + 1);
                    }

                }
            });

            pageViews.add(img);

        }

        pageAdapter = new GuideInjectPageAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(0);
        indicator.setViewPager(viewPager);
        // A single page is both first and last, so the dismiss button shows and the next arrow and
        // indicator hide. The back arrow is made visible here, but the check after the listener
        // hides it again because the current item is 0.
        if (pageViews.size() == 1) {
            knowButton.setVisibility(VISIBLE);
            nextImage.setVisibility(GONE);
            indicator.setVisibility(GONE);
            backImage.setVisibility(VISIBLE);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Visibility is recomputed on each selection. The last page shows dismiss and
                // hides next, and any other page does the reverse. The back arrow is then hidden
                // only for page 0.
                if (position == (pageViews.size() - 1)) {
                    knowButton.setVisibility(VISIBLE);
                    nextImage.setVisibility(GONE);
                    backImage.setVisibility(VISIBLE);
                } else {
                    knowButton.setVisibility(GONE);
                    nextImage.setVisibility(VISIBLE);
                    backImage.setVisibility(VISIBLE);
                }
                if (position == 0) {
                    backImage.setVisibility(GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener was added after setCurrentItem(0), so the back arrow for the initial page
        // is handled here.
        if (viewPager.getCurrentItem() == 0) {
            backImage.setVisibility(GONE);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Serves the prebuilt pageViews. Each page object is the View itself, which is why
     * isViewFromObject compares by identity.
     */
    class GuideInjectPageAdapter extends PagerAdapter {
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
            // Detached pages are only removed from the container; pageViews keeps them so
            // instantiateItem can add the same instance again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            return pageViews.get(position);

        }

    }

    /**
     * One callback serves both the dismiss button and a tap on the last page.
     */
    public interface ItemClickListener {
        void onItemClick();
    }

}
