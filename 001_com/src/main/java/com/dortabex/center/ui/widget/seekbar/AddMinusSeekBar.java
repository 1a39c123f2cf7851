/*
 * Builds a compound control from a minus button, an add button, a value label and a BubbleSeekBar,
 * all inflated into this LinearLayout. The constructor sets up the child views first, then applies
 * the max and min from XML attributes to the bar. Progress changes reported by the bar update the
 * label and go to the listener as onValueChanged, and drag starts go to it as onDragStart. The
 * buttons move the bar by one step, kept within its min and max, and report the new value through
 * onValueSet.
 */
package com.dortabex.center.ui.widget.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.util.ViewFinder;

public class AddMinusSeekBar extends LinearLayout implements View.OnClickListener {

    private TextView valueText;
    private BubbleSeekBar seekBar;
    private AddMinusSeekBar.OnChangeListener listener;

    public AddMinusSeekBar(Context context) {
        this(context, null);
    }

    public AddMinusSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddMinusSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before the attribute block, because it assigns seekBar, which setMax and setMin
        // use just below.
        initView();

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.AddMinusSeekBar, defStyleAttr, 0);
        // Reads by index within the AddMinusSeekBar styleable, so index 0 is the max (default 100)
        // and index 1 is the min (default 1).
        int maxValue = array.getInteger(0, 100);
        int minValue = array.getInteger(1, 1);

        seekBar.setMax(maxValue);
        seekBar.setMin(minValue);
        // The TypedArray is recycled only after both values have been read from it.
        array.recycle();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's children here, so the ViewFinder
        // lookups that follow search those children.
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.add_minus_seekbar, this);
        ViewFinder.setClickListener(this, R.id.iv_minus, this);
        ViewFinder.setClickListener(this, R.id.iv_add, this);
        valueText = ViewFinder.findView(this, R.id.tv_value);
        seekBar = ViewFinder.findView(this, R.id.seekbar);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // The label shows the integer progress the bar reports, so it follows both drags
                // and programmatic changes that the bar reports.
                valueText.setText(String.valueOf(progress));
                if (listener != null) {
                    listener.onValueChanged(progress, progressFloat);
                }
            }

            @Override
            public void onDragStart(int progress, float progressFloat) {
                if (listener != null) {
                    listener.onDragStart(progress, progressFloat);
                }
            }

            // Drag stop is not passed on, which is why OnChangeListener has no matching method.
            @Override
            public void onDragStop(int progress, float progressFloat) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //减少
            case R.id.iv_minus:
                setValueOffset(-1);
                break;
            //添加
            case R.id.iv_add:
                setValueOffset(1);
                break;
        }
    }

    /**
     * Adds the offset and clamps the result to the bar's bounds, truncating them to int. For
     * example, at max 100 an add gives 101, which clamps back to 100; that equals the current
     * value, so nothing is set and onValueSet does not fire.
     */
    private void setValueOffset(int offset) {
        int currentProgress = seekBar.getProgress();
        int progress = currentProgress + offset;
        if (progress < seekBar.getMin()) {
            progress = (int) seekBar.getMin();
        } else if (progress > seekBar.getMax()) {
            progress = (int) seekBar.getMax();
        }
        if (progress != currentProgress) {
            seekBar.setProgress(progress);
            if (listener != null) {
                listener.onValueSet(progress);
            }
        }
    }

    /**
     * Unlike the buttons, this does no clamping and does not call onValueSet, and it writes the
     * label directly.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        valueText.setText(String.valueOf(progress));
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /**
     * onValueSet fires only from the add and minus buttons, while onValueChanged and onDragStart
     * come from the bar's own callbacks.
     */
    public interface OnChangeListener {

        /**
         * 设置value时会调用
         *
         * @param progress
         */
        void onValueSet(int progress);

        /**
         * @param progress      当前刻度数
         * @param progressFloat 当前刻度数(float)
         */
        void onValueChanged(int progress, float progressFloat);

        /**
         * @param progress      当前刻度数
         * @param progressFloat 当前刻度数(float)
         */
        void onDragStart(int progress, float progressFloat);
    }
}
