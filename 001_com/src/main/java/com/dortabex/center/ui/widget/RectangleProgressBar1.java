/*
 * Stacks two RoundedProgressBarEx bars, a main one and a secondary one, inflated from
 * layout_progress_bar1 into this LinearLayout, and lets callers cross-fade between them. Both
 * constructors inflate and bind the bars, so setProgress and switchBar can rely on the fields
 * being set. setProgress feeds the same clamped value to both bars, so whichever bar is showing
 * displays the current progress. switchBar chooses which bar is visible.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;

/**
 * 线性进度条
 */
public class RectangleProgressBar1 extends LinearLayout implements View.OnClickListener {

    private RoundedProgressBarEx secondaryBar;
    private RoundedProgressBarEx progressBar;

    public RectangleProgressBar1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public RectangleProgressBar1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    /**
     * Inflating with this as the root attaches the layout's children to this view, which bindViews
     * needs for its findViewById lookups.
     */
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_progress_bar1, this);
        bindViews();
    }

    protected void bindViews() {

        secondaryBar = findViewById(R.id.layout_secondary_progress1);
        progressBar = findViewById(R.id.layout_progress1);
        // The main bar gets a red colour string and the secondary bar a grey one. Each then gets a
        // two-entry colour array whose entries are equal: blue for the main bar and light grey for
        // the secondary.
        progressBar.setColorProgress("#B22C2D");
        secondaryBar.setColorProgress("#E9E9E9");

        int[] arrayOfColor = {  getResources().getColor(R.color.color_038AFD),  getResources().getColor(R.color.color_038AFD) };
        progressBar.setColor(arrayOfColor);
        int[] arrayOfColor1 = {  getResources().getColor(R.color.color_e9e9e9),  getResources().getColor(R.color.color_e9e9e9) };
        secondaryBar.setColor(arrayOfColor1);
    }



    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * synchronized covers only handing the Runnable to ZApplication.runOnMainThread; the view
     * changes themselves happen later, inside run().
     */
    public synchronized void switchBar(int sercode) {
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Code 3 brings the main bar in: it is made visible and fades from transparent to
                // opaque over 300 ms while the secondary bar fades out over the same time. Any
                // other code does the mirror image.
                if (sercode == 3) {
                    progressBar.setVisibility(VISIBLE);
                    AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0F, 1.0F);
                    alphaAnimation1.setDuration(300);
                    progressBar.setAnimation(alphaAnimation1);
                    AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0F, 0.0F);
                    alphaAnimation2.setDuration(300);
                    secondaryBar.setAnimation(alphaAnimation2);
                    // The fading-out bar is set to GONE only when its fade ends, so it stays
                    // visible during the animation and frees its layout space afterwards.
                    alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            secondaryBar.setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    secondaryBar.setVisibility(VISIBLE);
                    AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0F, 1.0F);
                    alphaAnimation1.setDuration(300);
                    secondaryBar.setAnimation(alphaAnimation1);
                    AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0F, 0.0F);
                    alphaAnimation2.setDuration(300);
                    progressBar.setAnimation(alphaAnimation2);
                    alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            progressBar.setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Clamps the value to 0..100 before handing it to both bars; for example, 120 becomes 100 and
     * -5 becomes 0.
     */
    public void setProgress(float progress){
        if(progress<0){
            progress=0;
        }else if(progress>100){
            progress=100;
        }
        // The int cast truncates toward zero, so 42.9 shows as 42. NaN fails both comparisons,
        // passes through unchanged and casts to 0.
        progressBar.setProgress((int) progress);
        secondaryBar.setProgress((int)  progress);
    }
}
