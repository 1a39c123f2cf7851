/*
 * A non-cancelable walkthrough dialog that pages through images with matching tip texts, both
 * chosen by guideType. onCreate picks the layout from layoutType. setupPages then fills two
 * parallel lists, builds one ImageView per image, and wires the ViewPager, the indicator and the
 * buttons. The page-change listener keeps currentPage, the back and next buttons and the tip text
 * in step with the pager. The button handlers only move the pager and leave the UI updates to that
 * listener. Pressing next on the last page dismisses the dialog and notifies the listener.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.widget.CircleIndicator;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * step-by-step guide dialog
 */
public class GuideDialog extends Dialog implements View.OnClickListener {
    /**
     * Notified with an empty string after the user presses next on the last page.
     */
    private OnGuideFinishListener listener;
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private ArrayList<View> pageViews;
    /**
     * Parallel lists: the image at index i is shown with the tip at index i, and the image count
     * also sets the page count.
     */
    private List<Integer> imageResIds = new ArrayList<>();
    private List<String> tipTexts = new ArrayList<>();
    /**
     * Mirrors the pager position; it is set only in onPageSelected and read by the back and next
     * clicks.
     */
    private int currentPage = 0;
    public  String guideType;
    private TextView backButton;
    private TextView nextButton;
    private TextView descText;
    /**
     * A value of 2 selects the second layout; any other value uses the default one.
     */
    private int layoutType;

    public GuideDialog(Context context, String guideType, int layoutType) {
        super(context, R.style.MyDialog);
        this.guideType = guideType;
        this.layoutType = layoutType;
    }

    /**
     * set the finish callback
     */
    public void setOnGuideFinishListener(OnGuideFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layoutType == 2) {
            setContentView(R.layout.p1_dialog2);
        } else {
            setContentView(R.layout.p1_dialog);
        }
        // Neither the back key nor an outside touch closes the guide; only finishing the last page
        // does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setupPages();
    }

    private void setupPages() {
        // Each recognized group of types adds exactly three tips and three images; an unrecognized
        // type leaves both lists empty.
        if ("p1".equals(guideType) || "newp1".equals(guideType)) {
            tipTexts.add(StringHelper.getStringRes(R.string.p1_success_tip_1));
            tipTexts.add(StringHelper.getStringRes(R.string.p1_success_tip_2));
            tipTexts.add(StringHelper.getStringRes(R.string.p1_success_tip_3));
            imageResIds.add(R.mipmap.step_one);
            imageResIds.add(R.mipmap.step_two);
            imageResIds.add(R.mipmap.step_three);
        } else if ("bdn3".equals(guideType) || "oldtwobdn3".equals(guideType)) {
            tipTexts.add(StringHelper.getStringRes(R.string.p1_success_tip_4));
            tipTexts.add(StringHelper.getStringRes(R.string.p1_success_tip_5));
            tipTexts.add(StringHelper.getStringRes(R.string.p1_success_tip_6));
            imageResIds.add(R.mipmap.step_1);
            imageResIds.add(R.mipmap.step_2);
            imageResIds.add(R.mipmap.step_3);
        } else if ("newbdn3".equals(guideType)) {
            tipTexts.add(StringHelper.getStringRes(R.string.bf3_success_tip_1));
            tipTexts.add(StringHelper.getStringRes(R.string.bf3_success_tip_2));
            tipTexts.add(StringHelper.getStringRes(R.string.bf3_success_tip_3));
            imageResIds.add(R.mipmap.step_1);
            imageResIds.add(R.mipmap.step_2);
            imageResIds.add(R.mipmap.step_3);
        } else if ("w1".equals(guideType) || "lowpowerw1".equals(guideType) ) {
            tipTexts.add(StringHelper.getStringRes(R.string.w1_success_tip_1));
            tipTexts.add(StringHelper.getStringRes(R.string.w1_success_tip_2));
            tipTexts.add(StringHelper.getStringRes(R.string.w1_success_tip_3));
            imageResIds.add(R.mipmap.w1step1);
            imageResIds.add(R.mipmap.w1step2);
            imageResIds.add(R.mipmap.w1step3);

        }

        pageViews = new ArrayList<>();
        // The views can be looked up here because onCreate calls setContentView before this
        // method.
        descText = (TextView) findViewById(R.id.dec_tv);
        nextButton = (TextView) findViewById(R.id.next_tv);
        nextButton.setOnClickListener(this);
        backButton = (TextView) findViewById(R.id.back_tv);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        indicator = (CircleIndicator) findViewById(R.id.guide_indicator);

        // Pages are built from the image list, so pageViews stays aligned by index with tipTexts.
        if (imageResIds != null && imageResIds.size() > 0) {
            for (int index : imageResIds) {
                ImageView view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setImageResource(index);
                pageViews.add(view);
            }
        }

        GuidePagerAdapter adapter = new GuidePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(0);

        indicator.setViewPager(viewPager);

        // onPageSelected does not fire for the starting page, so the first tip is set here; this
        // needs tipTexts to hold at least one entry.
        descText.setText(tipTexts.get(0));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
                // Page 0 hides back and leaves the next label unchanged. Other pages show back and
                // relabel next, using the finish label only on the last page; with 3 images, page
                // 2 shows the finish label.
                if (arg0 == 0) {
                    backButton.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.next_step);
                    if (arg0 == imageResIds.size() - 1) {
                        nextButton.setText(R.string.correct_finished);
                    }
                }
                descText.setText(tipTexts.get(arg0));

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                viewPager.setCurrentItem(currentPage - 1);
                break;
            case R.id.next_tv:
                // The last page is detected by comparing the button label with the finish string,
                // so the label set in onPageSelected decides whether next closes the dialog or
                // advances.
                if (nextButton.getText().toString().trim().equals(StringHelper.getStringRes(R.string.correct_finished))) {
                    dismiss();
                    if (listener != null) {
                        listener.onFinish("");
                    }
                } else {
                    // Advancing goes through the pager, whose listener then updates currentPage,
                    // the labels and the tip.
                    viewPager.setCurrentItem(currentPage + 1);
                }
                break;
            default:
                break;
        }

    }

    /**
     * on finish guide callback
     */
    public static interface OnGuideFinishListener {
        public void onFinish(String values);
    }

    /**
     * pager adapter for the guide images
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Returns 0 until setupPages has created the list.
            if (pageViews != null)
                return pageViews.size();

            return 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages reuse the prebuilt views. instantiateItem adds the view for its position and
            // returns that same view as the key object, which isViewFromObject then matches by
            // identity.
            container.addView(pageViews.get(position), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }


}
