/*
 * Inflates a tip layout into itself, fills two text views with an event label and a point count,
 * and slides an inner view in or out by animating its top margin. Callers set the texts, then call
 * slideAnimate, and can read getAnimDuration to know how long the slide lasts.
 */
package com.dortabex.center.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;

public class WindowTipView extends LinearLayout{

    private TextView eventText,countText;

    /**
     * Slide length in milliseconds; no setter exists, so every slide lasts 600 ms.
     */
    private int animDuration = 600;

    private View layoutView;

    public WindowTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public WindowTipView(Context context) {
        // Chaining to the three-argument constructor makes initViews run once on every
        // construction path.
        this(context,null,0);
    }

    public WindowTipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children to this view, so the
        // findViewById lookups below must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.window_tip_view, this);
        eventText = (TextView) findViewById(R.id.event_text);
        countText = (TextView) findViewById(R.id.count_text);
        layoutView = findViewById(R.id.layout);
    }

    public void setEventText(String text){
        // For example, "abc" is shown as 完成「abc」.
        eventText.setText("完成「"+text+"」");
    }
    public void setCountText(int count){
        // For example, 5 is shown as +5.
        countText.setText("+"+count);
    }


    public void slideAnimate(boolean enter){
        // Entering animates the margin from minus this distance to 0, so the view slides down into
        // place; leaving runs the reverse.
        int topMargin = ZApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.px220);
        ValueAnimator enterAnimator;
        if(enter) {
             enterAnimator = ValueAnimator.ofInt(-topMargin, 0).setDuration(animDuration);
        }else {
             enterAnimator = ValueAnimator.ofInt(0, -topMargin).setDuration(animDuration);
        }
        enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int)animation.getAnimatedValue();
                // The cast requires layoutView's parent to be a RelativeLayout; setting the params
                // again each frame makes the new margin take effect.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutView.getLayoutParams();
                params.topMargin = value;
                layoutView.setLayoutParams(params);
            }
        });
        enterAnimator.start();
    }

    public int getAnimDuration() {
        return animDuration;
    }
}
