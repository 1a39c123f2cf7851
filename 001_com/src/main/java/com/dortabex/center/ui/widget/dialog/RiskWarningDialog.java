/*
 * A full-screen warning dialog with a title, a message, optional cancel and OK buttons, and a
 * check box the user can toggle. Default texts live in fields. onCreate binds the views, pushes
 * the field values into them through refreshViews, and then stretches the window over the screen.
 * Either button dismisses the dialog and forwards the click to a listener that is used only once.
 * Callers read isChecked to learn the check box state.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * 风险提示的对话框
 */
public class RiskWarningDialog extends Dialog implements
		View.OnClickListener {

	/**
	 * 0 means no custom colour, which gives a red, centred title. Any other value is applied with
	 * left gravity.
	 */
	private int titleColor = 0;
	private int contentGravity = Gravity.CENTER;
	private String titleText = "谨防诈骗";
	private String contentText = "谨慎透露个人信息";
	/**
	 * Empty text hides the cancel button, so by default only the OK button shows.
	 */
	private String cancelText = "";
	private String okText = "我知道了";
	private TextView titleView, contentView, cancelView, okView;
	private Context context;
	private View.OnClickListener clickListener;
	private RelativeLayout checkLayout;
	private ImageView checkImage;
	private TextView checkText;
	/**
	 * Flipped by the check row. refreshViews redraws the image from this flag, so the state
	 * survives a refresh.
	 */
	private boolean checked = false;

    public RiskWarningDialog(Context context) {
        super(context, R.style.dialog_window_anim3);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.risk_warning_dialog);
        setCanceledOnTouchOutside(false);
        initViews();
        // Runs after setContentView so the attributes apply to the window that now holds the
        // layout.
        adjustWindow();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.common_dialog_title);
        contentView = (TextView) findViewById(R.id.common_dialog_content);
        cancelView = (TextView) findViewById(R.id.cancel);
        okView = (TextView) findViewById(R.id.ok);
        checkLayout = (RelativeLayout) findViewById(R.id.dialog_check_layout);
        checkImage = (ImageView) findViewById(R.id.dialog_check_img);
        checkText = (TextView) findViewById(R.id.dialog_check_text);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the image change together, so isChecked always matches what is
                // shown.
                checked = !checked;
                checkImage.setImageResource(checked ? R.mipmap.check_img_s : R.mipmap.check_img_n);
            }
        });
        refreshViews();
    }

    public void adjustWindow() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams attr = dialogWindow.getAttributes();
        WindowManager windowManager = dialogWindow.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // OR-ing keeps the existing flags. FLAG_NOT_FOCUSABLE stops the window taking key input
        // focus, and the layout and fullscreen flags let it extend over the whole screen.
        attr.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(attr);
        setCanceledOnTouchOutside(false);
    }

    public boolean isChecked() {
        return checked;
    }

    public RiskWarningDialog setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Each view is null-checked, so a call before onCreate does nothing. The field values are
     * applied later, when initViews calls this method.
     */
    public void refreshViews() {
        if (titleView != null) {
            if (TextUtils.isEmpty(titleText)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(titleText);
                titleView.setVisibility(View.VISIBLE);
            }
            if (titleColor != 0) {
                titleView.setTextColor(titleColor);
                titleView.setGravity(Gravity.LEFT);
            } else {
                titleView.setTextColor(Color.parseColor("#FFE6002D"));
                titleView.setGravity(Gravity.CENTER);
            }
        }
        if (contentView != null) {
            // Gravity is applied even when the content view is then hidden.
            contentView.setGravity(contentGravity);
            if (TextUtils.isEmpty(contentText)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText(contentText);
                contentView.setVisibility(View.VISIBLE);
            }
        }
        if (cancelView != null) {
            if (TextUtils.isEmpty(cancelText)) {
                cancelView.setVisibility(View.GONE);
            } else {
                cancelView.setText(cancelText);
                cancelView.setVisibility(View.VISIBLE);
            }
        }
        if (okView != null) {
            if (TextUtils.isEmpty(okText)) {
                okView.setVisibility(View.GONE);
            } else {
                okView.setText(okText);
                okView.setVisibility(View.VISIBLE);
            }
        }
        if (checkImage != null) {
            checkImage.setImageResource(checked ? R.mipmap.check_img_s : R.mipmap.check_img_n);
        }
    }

	@Override
	public void onClick(View v) {
        // Dismisses first, then notifies. The listener is cleared after one call, so a second
        // click before the window closes is not forwarded.
        dismiss();
        if (clickListener != null) {
            clickListener.onClick(v);
            clickListener = null;
        }
    }
}
