/*
 * Gives a two-page hint for a kp50b device in a bottom popup, with one button that dismisses it.
 * showStep rewrites the title, two texts and background image only when the requested page differs
 * from the current one.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * @desc kp50b提示
 */

public class Kp50bHintPopup extends BottomPopupDialog {
    private TextView titleText, text1, text2;
    private View contentView2;
    private ImageView imageView;
    /**
     * Starts at 1, so the inflated layout is taken as page 1 and showStep(1) before any other call
     * changes nothing.
     */
    private int step = 1;

    public Kp50bHintPopup(Activity context, View view) {
        super(context, view);
        initView();
    }

    private void initView() {
        contentView2 = View.inflate(activity, R.layout.device_manager_kp50b_hint, null);
        titleText = (TextView) contentView2.findViewById(R.id.kp50b_popup_title);
        text1 = (TextView) contentView2.findViewById(R.id.kp50b_popup_text1);
        text2 = (TextView) contentView2.findViewById(R.id.kp50b_popup_text2);
        imageView = (ImageView) contentView2.findViewById(R.id.kp50b_popup_img1);
        contentView2.findViewById(R.id.device_kp50B_popup_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });
        setContent(contentView2);
    }

    public void showStep(int step) {
        if(this.step != step){
            // Any value other than 1 shows the second page; for example, showStep(2) from page 1
            // swaps the texts and image, a second showStep(2) is ignored, and showStep(1) restores
            // page 1.
            if (step == 1) {
                titleText.setText(R.string.kp50b_hint_title);
                text1.setText(R.string.kp50b_hint_text4);
                text2.setText(R.string.kp50b_hint_text6);
                imageView.setBackgroundResource(R.mipmap.kp50b_hint_img2);
            } else {
                titleText.setText(R.string.kp50b_hint_title1);
                text1.setText(R.string.kp50b_hint_text7);
                text2.setText(R.string.kp50b_hint_text8);
                imageView.setBackgroundResource(R.mipmap.kp50b_hint_img1);
            }
            this.step = step;
        }
    }
}
