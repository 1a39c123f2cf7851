package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A strip across the top of the game screen that shows a short gamepad tip.
 */
public class HandleTipsView extends FrameLayout {

    private final TextView tipsText;

    public HandleTipsView(Context context) {
        super(context);
        tipsText = new TextView(context);
        tipsText.setTextColor(Color.WHITE);
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipsText.setGravity(Gravity.CENTER);
        tipsText.setBackgroundColor(Color.parseColor("#B3000000"));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        tipsText.setPadding(padding, padding, padding, padding);
        addView(tipsText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTips(String tips) {
        tipsText.setText(tips);
    }
}
