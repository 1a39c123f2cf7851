/*
 * Shows a small, non-focusable, toast-like dialog announcing a completed event and the points it
 * earned, then dismisses itself after 2 seconds through a main-looper Handler. onCreate binds the
 * texts, picks one of two layouts by style, sizes the window to its content and only then
 * schedules dismissTask, so the timer starts when the dialog is first shown. Style 0 uses the
 * normal layout. Any other style uses the alternate layout, and styles 1 to 3 each set an image
 * background.
 */
package com.dortabex.center.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;

public class PointsToastDialog extends Dialog {

	private Context context;
	private String eventName;
	private int count;

	private int style;

	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Runs on the main looper 2000 ms after onCreate. Exceptions from dismiss are caught and
	 * printed instead of reaching the looper.
	 */
	private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			try{
				dismiss();
				// Removing this runnable also drops any other queued copy of it, so one run ends
				// the timer.
				handler.removeCallbacks(this);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	private TextView eventText;
	private TextView countText;

	private View layoutNormal;
	private View layoutAlt;
	private ImageView image;

	public PointsToastDialog(Context context, String event, int count, int style) {
		super(context, R.style.dialog_window_anim3);
		this.context=context;
		this.eventName = event;
		this.count = count;
		this.style = style;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.window_toast_view);
		setCanceledOnTouchOutside(false);
		bindViews();
		adjustWindowSize();
		handler.postDelayed(dismissTask,2000);
	}

	private void bindViews(){
		// Setting even a null listener marks the root clickable in Android, so taps on it are
		// consumed instead of passing through.
		findViewById(R.id.layout_all).setOnClickListener(null);
		eventText  = (TextView)findViewById(R.id.event_text);
		countText = (TextView)findViewById(R.id.count_text);

		// For example, eventName "X" and count 5 produce 完成「X」 and +5星辰积分.
		eventText.setText("完成「"+eventName+"」");
		countText.setText("+"+count+"星辰积分");

		layoutNormal = findViewById(R.id.layout);
		layoutAlt = findViewById(R.id.layout1);
		image = (ImageView)findViewById(R.id.image);

		if(style == 0){
			layoutNormal.setVisibility(View.VISIBLE);
			layoutAlt.setVisibility(View.GONE);
		}else{
			layoutNormal.setVisibility(View.GONE);
			layoutAlt.setVisibility(View.VISIBLE);

			// Styles 1, 2 and 3 map to beitongbi3, 2 and 1, in reverse order. Any other nonzero
			// style shows the alternate layout without setting an image here.
			if(style == 1){
				image.setBackgroundResource(R.mipmap.image_beitongbi3);
			}else if(style == 2){
				image.setBackgroundResource(R.mipmap.image_beitongbi2);
			}else if(style == 3){
				image.setBackgroundResource(R.mipmap.image_beitongbi1);
			}
		}

	}

	public void adjustWindowSize() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		WindowManager wm = window.getWindowManager();

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		// The flags are ORed into the existing ones. FLAG_NOT_FOCUSABLE leaves input focus with
		// the window behind, and FLAG_LAYOUT_NO_LIMITS with IN_SCREEN lets the window be placed
		// over the system bars.
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Unlike the other dialogs here, this window wraps its content instead of taking the
        // display size.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);
		setCanceledOnTouchOutside(false);
	}
}
