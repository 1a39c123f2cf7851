/*
 * A confirm/cancel dialog, sized to the display width, that closes on an outside touch. OK calls
 * onConfirm when a listener is set and then dismisses; cancel only dismisses. The class's own
 * onClick is empty because both buttons use their own listeners.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dortabex.center.R;

/**
 * 默认提示对话框
 */
public class TipDialog extends Dialog implements View.OnClickListener {


	private Window window = null;
	private View okButton;
	/**
	 * Public and optional. When it is null, OK simply closes the dialog.
	 */
	public ConfirmListener listener;

	public TipDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._tip_dialog1);
		setCanceledOnTouchOutside(true);
		initViews();
		adjustWindow();
	}

	public void adjustWindow() {
		window = this.getWindow();
		WindowManager.LayoutParams attr = window.getAttributes();
		WindowManager windowManager = window.getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		// Only the width is changed; the height stays as the layout and style set it.
		attr.width = metrics.widthPixels;
		window.setAttributes(attr);
	}

	private void initViews() {
		okButton = findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					// The confirm callback runs before dismiss, while the dialog is still showing.
					listener.onConfirm();
				}
				dismiss();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
	}

	public interface ConfirmListener{
		void onConfirm();
	}
}
