/*
 * Drives a joystick calibration popup through numbered steps: an initial page, a calibration page
 * that shows two extra texts, and a transition page that passes null to setContentView and fills
 * the inherited title, details and OK text instead. OK taps alternate between the calibration and
 * transition steps, and the close icon jumps to step 1, which dismisses the popup and shows a
 * completion toast. The step field is the only state the click handler reads.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ToastUtils;

public class CalibrationPopup extends PcHandlePopup {
    private TextView titleText4, text1, text2;
    private ImageView imageView;
    private int step = 0;
    private String imageUrl;
    private View contentView;

    public CalibrationPopup(Activity activity, View parentView) {
        super(activity, parentView);
        initPopup();
    }

    public CalibrationPopup(Activity activity) {
        this(activity,null);
    }

    /**
     * The views are bound before setStep runs, because step 3 and the initial branch write to
     * them.
     */
    private void initPopup() {
        contentView = activity.getLayoutInflater().inflate(R.layout.handle_calibration_layout, null);
        imageView = (ImageView) contentView.findViewById(R.id.calibration_image);
        titleText4 = (TextView) contentView.findViewById(R.id.calibration_text1);
        text1 = (TextView) contentView.findViewById(R.id.calibration_text2);
        text2 = (TextView) contentView.findViewById(R.id.calibration_text3);
        setStep(step);
        setContentView(contentView);
    }

    public void loadImage(String url) {
        imageUrl = url;
        // A null or empty URL shows the default banner; otherwise the URL is handed to GlideUtils
        // together with the default banner id.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(R.mipmap.index_banner_default);
        } else {
            GlideUtils.loadImageWithResIdOptions(imageView, imageUrl,R.mipmap.index_banner_default,false);
        }
    }

    public void setStep(int step) {
        this.step = step;
        if (1 == step) {//结束
            popupWindow.dismiss();
            ToastUtils.showReplacingToast("摇杆校准完成");
        } else if (2 == step) {//过渡
            setContentView(null);
            setTitle(activity.getString(R.string.pc_calibration_text6));
            setDetails(activity.getString(R.string.pc_calibration_text5));
            setOkText(activity.getString(R.string.pc_calibration_text7));
        } else if (3 == step) {//校准
            setContentView(contentView);
            titleText4.setText(activity.getString(R.string.pc_calibration_text2));
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            setTitle(null);
            setDetails(null);
            setOkText(activity.getString(R.string.next_step));
        } else {//初始
            setContentView(contentView);
            titleText4.setText(activity.getString(R.string.pc_calibration_text1));
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            setTitle(null);
            setDetails(null);
            setOkText(activity.getString(R.string.next_step));
        }
    }

    @Override
    public void onClick(View v) {
        // The outer listener sees every click first, before the step changes.
        if(clickListener!= null){
            clickListener.onClick(v);
        }
        int id = v.getId();
        if(id == R.id.popup_close_img){
           setStep(1);
        }else if(id == R.id.popup_ok_text){
            // Example: from the starting step 0, OK goes to 3, then 2, then 3 again; only the
            // close icon leaves this cycle.
            if(step == 3){
                setStep(2);
            }else{
                setStep(3);
            }
        }
    }
}
