/*
 * Shows a dialog holding one image loaded from a URL, sized to the full display, with a close icon
 * that dismisses it and then posts a CommonEvent(8) on the bus. The constructor only stores the
 * URL. Views are bound and the window is resized in onCreate, so the image request starts only
 * when the dialog is first shown.
 */
package com.dortabex.center.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;

public class AdImageDialog extends Dialog {


	private Context context;

	private String imageUrl;

	public AdImageDialog(Context context, String url) {
		super(context, R.style.dialog_window_anim2);
		this.context=context;
		this.imageUrl = url;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ad_layout_dialog);
		// Outside taps are ignored. The close icon dismisses the dialog and also posts the event.
		setCanceledOnTouchOutside(false);
		bindViews();
		adjustWindowSize();
	}

	private void bindViews(){
		ImageView closeImage  = (ImageView)findViewById(R.id.iv_close_icon);
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				BusProvider.post(new CommonEvent(8));
			}
		});

		ImageView image = (ImageView)findViewById(R.id.image);

		// Glide is given the application context, not the dialog's, so the load follows the
		// application lifecycle instead of this dialog's.
		Glide.with(ZApplication.getAppContext()).load(imageUrl).into(image);

	}
	/**
	 * 调整窗口到全屏大小
	 */
	public void adjustWindowSize() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		WindowManager wm = window.getWindowManager();

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		// Both sides take the default display's pixel size, e.g. 1080 by 1920 on such a screen,
		// applied after setContentView.
		lp.width = dm.widthPixels;
		lp.height = dm.heightPixels;

		window.setAttributes(lp);
	}
}
