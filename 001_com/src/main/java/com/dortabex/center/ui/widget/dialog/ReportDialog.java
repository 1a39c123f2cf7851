/*
 * Confirmation dialog for a report action, built on a shared tips view with OK and cancel buttons
 * and no close icon. onCreate sets the layout, configures the tips view and stretches the window
 * to the screen width. Either button closes the dialog and then reports to the listener, passing
 * the tips view.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.widget.CommonTipsView;

/**
 * 举报确认对话框
 *
 */
public class ReportDialog extends Dialog implements View.OnClickListener {

	private CommonTipsView tipsView;
	private Window window;
	public OnReportClickListener listener;

	public ReportDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_dialog);
		// Tapping outside closes the dialog without notifying the listener.
		setCanceledOnTouchOutside(true);
		initTipsView();
		adjustWidth();

	}

	/**
	 * Reads the default display's width in pixels and sets it as the window width, leaving the
	 * height as it is.
	 */
	public void adjustWidth() {
		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager m = window.getWindowManager();
		Display d = m.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		lp.width = dm.widthPixels;
		window.setAttributes(lp);
	}


	private void initTipsView() {
		tipsView = (CommonTipsView) findViewById(R.id.commonTipsView);
		tipsView.setTipsText("确定要举报？");
		tipsView.setOkText("确定");
		tipsView.setCancelText("取消");
		tipsView.hideCloseIcon();
		tipsView.setCancelVisibility(View.VISIBLE);
		//blur background
		Activity penultimateActivity = ZApplication.getPenultimateActivity();
		if (penultimateActivity == null) {
			tipsView.setBackgroundColor(Color.BLACK);
		} else {
			tipsView.setBlurBg(penultimateActivity.getWindow().getDecorView());
		}

		//click event
		tipsView.setClickCallback(new CommonTipsView.TipsClickCallback() {
			@Override
			public void onOkClick() {
				dismiss();
				if (listener != null) {
					listener.onCancel(tipsView);
				}
			}

			@Override
			public void onCloseClick() {
				// Closing through the close callback does not notify the listener.
				dismiss();
			}

			@Override
			public void onCancelClick() {
				dismiss();
				if (listener != null) {
					listener.onConfirm(tipsView);
				}

			}
		});

	}


	public void setListener(OnReportClickListener listener) {
	    this.listener = listener;
    }

    @Override
	public void onClick(View v) {
	}

	/**
	 * report dialog button callback
	 */
	public static interface OnReportClickListener {
		public void onConfirm(View view);
		public void onCancel(View view);
	}
}
