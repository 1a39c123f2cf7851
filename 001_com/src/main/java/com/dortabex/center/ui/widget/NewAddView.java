/*
 * Builds in code a 280dp white panel with one radio button per option and a Cancel/OK row. Tapping
 * a radio button stores its text in selected; OK passes that text to YesClickListener.onYes and
 * Cancel calls onCancel. The listener is read at click time, so it can be set after construction,
 * and when it is unset both buttons do nothing.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Only subclasses or this package can call the constructor that takes the Context alone.
 */
public class NewAddView extends RelativeLayout {
    /**
     * May stay null; both button handlers check for it.
     */
    private YesClickListener yesClickListener;
    /** The option chosen in the list; empty while none is chosen. */
    private String selected = "";

    public interface YesClickListener
    {
        /** OK was tapped; content is the chosen option, or empty when none was chosen. */
        void onYes(String content);

        void onCancel();
    }
    public void setYesOnclickListener(YesClickListener ylistener)
    {
        yesClickListener=ylistener;
    }
    /**
     * Builds no content, leaving an empty layout.
     */
    protected NewAddView(Context context) {
        super(context);
    }

    /** A list of the options to save the key layout under, with OK and Cancel. */
    public NewAddView(Context context, List<String> options) {
        super(context);
        int padding = dp(16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(padding, padding, padding, padding);

        RadioGroup group = new RadioGroup(context);
        // Null options give an empty group, and OK then reports the empty initial selection.
        if (options != null) {
            for (final String option : options) {
                RadioButton button = new RadioButton(context);
                button.setText(option);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice is recorded from the click on each button, using the captured
                        // option text, rather than from the group's checked state.
                        selected = option;
                    }
                });
                group.addView(button);
            }
        }
        content.addView(group);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesClickListener != null) {
                    yesClickListener.onCancel();
                }
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesClickListener != null) {
                    yesClickListener.onYes(selected);
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        content.addView(buttons);
        // The panel is a fixed 280dp wide and only as tall as its content.
        addView(content, new LayoutParams(dp(280), LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts using the display density; for example at density 2.0, dp(16) gives 32 px, and the
     * cast drops any fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
