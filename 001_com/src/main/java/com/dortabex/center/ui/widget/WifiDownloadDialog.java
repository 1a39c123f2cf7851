/*
 * Shows a dialog as wide as the display, with a close button and an OK button, and outside taps
 * ignored. Close only dismisses. OK dismisses and then, if a DownloadActionListener is set, hands
 * it the clicked view. The dialog's own onClick does nothing, so all handling sits in the two
 * button listeners set in onCreate.
 */
package com.dortabex.center.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dortabex.center.R;

public class WifiDownloadDialog extends Dialog implements View.OnClickListener{

	private Window window = null;

	/**
	 * Public and also set through setListener. While null, OK only dismisses.
	 */
	public DownloadActionListener listener;

	public WifiDownloadDialog(Context context) {
		super(context, R.style.MyDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_down_load_dialog);
		setCanceledOnTouchOutside(false);

		bindButtons();
		adjustWindowSize();
	}

	private void bindButtons(){

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal comes first, so the listener runs after the dialog has been asked to
				// close.
				dismiss();
				if(listener != null){
					listener.onAction(v);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	public interface DownloadActionListener{
		void onAction(View view);
	}

	/**
	 * 调整窗口宽度为屏幕宽度
	 */
	public void adjustWindowSize() {
		// Stores the window in the field as well as using it here.
		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		WindowManager wm = window.getWindowManager();

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		// Only the width is forced, e.g. to 1080 px, and the height stays as the theme and layout
		// give it.
		lp.width = dm.widthPixels;

		window.setAttributes(lp);
	}

	public void setListener(DownloadActionListener listener){
		this.listener = listener;
	}
}
