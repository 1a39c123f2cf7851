/*
 * Inflates a small toast card holding a title line and a count line, and formats the event name
 * and count passed to its setters.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;

public class WindowToastView extends LinearLayout {
    private TextView titleView;
    private TextView countView;

    public WindowToastView(Context context) {
        this(context, null);
    }

    public WindowToastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_global_toast_view, this);
        titleView = (TextView) findViewById(R.id.tv_global_toast_view_title);
        // Both lookups depend on the ids in the inflated layout. If an id is missing the field is
        // null and the setters below would fail.
        countView = (TextView) findViewById(R.id.tv_global_toast_view_iteger_count);
    }

    public void setEventText(String event) {
        // Wraps the event name in corner brackets after 完成 ("completed"). A null event is shown as
        // the text null by string concatenation.
        titleView.setText("完成「" + event + "」");
    }

    public void setCountText(int count) {
        // Always adds a plus sign in front, so a count of 5 reads +5 and a count of zero reads +0.
        countView.setText("+" + count);
    }
}
