/*
 * Shows one numbered point of a gesture's timeline together with its time in milliseconds. Index 0
 * is treated as the first point: its leading line is hidden and its time uses a different
 * background. Taps on the time are always forwarded to the optional EditListener; taps on the
 * number are forwarded only when the view was built as clickable.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.R;

public class GestureSinglePotionView extends FrameLayout implements View.OnClickListener {

    private int index;
    private long time;
    private boolean isFirst;
    private boolean clickable;

    private TextView indexText;
    private TextView timeText;
    private View firstLine;
    private View secondLine;

    private EditListener editListener;

    public GestureSinglePotionView(Context context, int index, long time, boolean clickable) {
        super(context, null);

        // The layout must be inflated first, because the lines below write to the views it
        // creates.
        inflateLayout();

        this.index = index;
        this.isFirst = index == 0;
        this.time = time;
        this.clickable = clickable;

        // The integer sum is evaluated first, so index 0 shows "1".
        indexText.setText(index + 1 + "");
        timeText.setText(time + "ms");

        if (isFirst) {
            firstLine.setVisibility(View.GONE);
            timeText.setBackground(getResources().getDrawable(R.drawable.action_dialog10));
        }

        if (clickable) {
            indexText.setOnClickListener(this);
        }
    }

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.gesture_single_potion_view, this);
        initViews();
    }

    private void initViews() {
        indexText = (TextView) findViewById(R.id.index);
        timeText = (TextView) findViewById(R.id.point_time);
        firstLine = findViewById(R.id.line1);
        secondLine = findViewById(R.id.line2);

        // The time label is always clickable, whatever the clickable flag says.
        timeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.index:
                // The listener is optional; with none set, the taps do nothing.
                if (editListener != null) {
                    editListener.onIndexClick(index);
                }
                break;
            case R.id.point_time:
                if (editListener != null) {
                    editListener.onTimeClick(time, index);
                }
                break;
        }
    }

    public void setOnGestureSingleEditLister(EditListener editListener) {
        this.editListener = editListener;
    }

    public interface EditListener {
        void onTimeClick(long time, int index);

        void onIndexClick(int index);

    }
}
