/*
 * Runs a calibration popup on top of PcHandlePopup. It switches by step number between an inflated
 * three-line layout and the parent's title, details and OK-text fields. The step starts at 0,
 * which shows only the first text line. Pressing OK moves to step 3, which shows all three lines;
 * from step 3 it moves to step 2, which shows title and details with no custom view; from step 2
 * it moves back to step 3. The close button sets step 1, which dismisses the popup and shows a
 * toast.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.utils.ImageLoaderUtils;
import com.dortabex.center.utils.ToastUtils;

public class CalibrationDialog extends PcHandlePopup {
    private TextView textLine1, textLine2, textLine3;
    private ImageView calibrationImage;
    private View layoutView;
    private String imageUrl;
    /**
     * Current step: 1 dismisses, 2 and 3 pick their own screens, and any other value, including
     * this initial 0, shows the first-line-only screen.
     */
    private int step = 0;

    public CalibrationDialog(Activity activity, View contentView) {
        super(activity, contentView);

        initView();
    }

    public CalibrationDialog(Activity activity) {
        this(activity, null);
    }

    private void initView() {
        layoutView = activity.getLayoutInflater().inflate(R.layout.handle_calibration_layout, null);
        calibrationImage = (ImageView) layoutView.findViewById(R.id.calibration_image);
        textLine1 = (TextView) layoutView.findViewById(R.id.calibration_text1);
        textLine2 = (TextView) layoutView.findViewById(R.id.calibration_text2);
        textLine3 = (TextView) layoutView.findViewById(R.id.calibration_text3);
        setStep(step);
        setContentView(layoutView);
    }

    public void loadImage(String url) {
        imageUrl = url;
        // A null or empty url shows the bundled default banner; otherwise the image loader fetches
        // the url with that same resource as its placeholder.
        if (TextUtils.isEmpty(imageUrl)) {
            calibrationImage.setImageResource(R.mipmap.index_banner_default);
        } else {
            ImageLoaderUtils.loadImageResWithAnimation(calibrationImage, imageUrl, R.mipmap.index_banner_default, false);
        }
    }

    public void setStep(int step) {
        this.step = step;
        if (1 == step) {
            // Returns right after dismissing, so no view or text is changed for this step.
            popupWindow.dismiss();
            ToastUtils.showToastReplacing("摇杆校准完成");
            return;
        } else if (2 == step) {
            // Clearing the content view leaves only the parent's title, details and OK text on
            // screen.
            setContentView((View) null);
            setTitle(activity.getString(R.string.pc_calibration_text6));
            setDetails(activity.getString(R.string.pc_calibration_text5));
            setOkText(activity.getString(R.string.pc_calibration_text7));
        } else if (3 == step) {
            setContentView(layoutView);
            textLine1.setText(activity.getString(R.string.pc_calibration_text2));
            textLine2.setVisibility(View.VISIBLE);
            textLine3.setVisibility(View.VISIBLE);
            setTitle((String) null);
            setDetails(null);
            setOkText(activity.getString(R.string.next_step));
        } else {
            setContentView(layoutView);
            textLine1.setText(activity.getString(R.string.pc_calibration_text1));
            textLine2.setVisibility(View.GONE);
            textLine3.setVisibility(View.GONE);
            setTitle((String) null);
            setDetails(null);
            setOkText(activity.getString(R.string.next_step));
        }
    }

    @Override
    public void onClick(View v) {
        // The external listener runs before the step change below, so it sees the step that was
        // showing when the button was pressed.
        if (null != clickListener) {
            clickListener.onClick(v);
        }
        switch (v.getId()) {
            case R.id.popup_ok_text:
                if (3 == step) {
                    setStep(2);
                } else {
                    setStep(3);
                }
                break;
            case R.id.popup_close_img:
                setStep(1);
                break;
        }
    }
}
