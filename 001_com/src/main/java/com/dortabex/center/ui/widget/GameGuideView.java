package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Full-screen guide over a game listing its tips. The "know" button is wired by the caller;
 * unless the guide is shown again on request, a box lets the user decline further showings.
 */
public class GameGuideView extends LinearLayout {

    public TextView knowTv;
    private CheckBox selectBox;

    public GameGuideView(Context context, List<String> gameTips, boolean showAgain) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#CC000000"));
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);

        for (String tip : gameTips) {
            TextView tipView = new TextView(context);
            tipView.setText(tip);
            tipView.setTextColor(Color.WHITE);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tipView.setPadding(0, dp(4), 0, dp(4));
            addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        selectBox = new CheckBox(context);
        selectBox.setTextColor(Color.WHITE);
        selectBox.setText("不再提示");
        selectBox.setVisibility(showAgain ? View.GONE : View.VISIBLE);
        addView(selectBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        knowTv = new TextView(context);
        knowTv.setText("知道了");
        knowTv.setTextColor(Color.WHITE);
        knowTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        knowTv.setGravity(Gravity.CENTER);
        knowTv.setBackgroundColor(Color.parseColor("#FF2E2E"));
        knowTv.setPadding(dp(24), dp(8), dp(24), dp(8));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(16);
        addView(knowTv, params);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Whether the box is ticked. */
    public boolean getSelectState() {
        return selectBox.isChecked();
    }
}
