/*
 * Holds a panel for mouse rocker settings: a radius size bar limited to 100 to 1000, a move speed
 * bar limited to 1 to 100, a switch that shows or hides a key button, and a guide panel that loads
 * a web page. Clicking OK calls buildRocker, which copies the switch and both bar values into a
 * KeyMappingData.MouseRocker and passes it to KeySettingListener.onConfirm; clicking close calls
 * onCancel. Switch changes swap two tip labels with short fades. The view is registered with
 * BusProvider only while it is attached to a window.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.ui.widget.seekbar.BubbleSeekBar;

/**
 *
 * @Description:对外的设置鼠标摇杆的控件，包含鼠标跟摇杆
 */
public class MouseRockerSettingView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Its checked state becomes the rocker's showKeyBtn value in buildRocker.
	 */
	public SwitchButton keyBtnSwitch;
	private BubbleSeekBar sizeSeekBar, moveSpeedSeekBar;
	private TextView showKeyTip, hideKeyTip;
	private TextView moveSpeedText;
	private TextView sizeText;
	private RelativeLayout dialogLayout;
	private RelativeLayout settingLayout;
	private RelativeLayout guideLayout;
	private WebView guideWebView;
	private ImageView guideImage;
	/**
	 * Hold the values from the most recent buildRocker call.
	 */
	private int radiusSize, mouseSpeed;
	private KeySettingListener keySettingListener;
	/**
	 * Kept so onCheckedChanged can cancel a pending delayed fade-in before it schedules another
	 * one.
	 */
	private Runnable showTipTask, hideTipTask;

	/**
	 * Only calls super; it neither inflates a layout nor looks up any child views.
	 */
	protected MouseRockerSettingView(Context context){
		super(context);
	}
	public void setKeySettingOnclickListener(KeySettingListener keySettingListener) {
		this.keySettingListener = keySettingListener;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Showing the guide makes the settings INVISIBLE, so they keep their space, and loads the
	 * given page into the WebView. Hiding it restores the settings and the guide image.
	 */
	private void showGuide(boolean show, String html) {
		if (show) {
			settingLayout.setVisibility(View.INVISIBLE);
			guideLayout.setVisibility(View.VISIBLE);
			guideWebView.loadUrl(html);
		} else {

			settingLayout.setVisibility(View.VISIBLE);
			guideLayout.setVisibility(View.GONE);
			guideImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tip:
				showGuide(true, "http://web.gamepad.example/app/app.html#/guide");
				break;
			case R.id.size_min:
				setSeekBarSize(false);
				break;
			case R.id.size_add:
				setSeekBarSize(true);
				break;
			case R.id.move_speed_min:
				setMoveSpeedSeekbar(false);
				break;
			case R.id.move_speed_add:
				setMoveSpeedSeekbar(true);
				break;
			case R.id.dialog_ok:
				// Both listener calls are skipped when no listener is set, so the OK and close
				// buttons do nothing in that case.
				if (keySettingListener != null) {
					keySettingListener.onConfirm(buildRocker());
				}
				break;
			case R.id.dialog_close:
				if (keySettingListener != null) {
					keySettingListener.onCancel();
				}
				break;
			// Only hides the dialog layout; the listener is not notified.
			case R.id.all:
				hideDialog();
				break;
		}
	}

	private void setSeekBarSize(boolean add) {
		if (add) {
			// Steps by one and clamps at 1000 going up and 100 going down. For example, 1000 plus
			// 1 gives 1001, which is set as 1000. The label is then read back from the bar.
			float progress = sizeSeekBar.getProgress() + 1;
			sizeSeekBar.setProgress(progress > 1000 ? 1000 : progress);
		} else {
			float progress = sizeSeekBar.getProgress() - 1;
			sizeSeekBar.setProgress(progress < 100 ? 100 : progress);
		}
		sizeText.setText(sizeSeekBar.getProgress() + "");
	}

	private void setMoveSpeedSeekbar(boolean add) {
		if (add) {
			// Same stepping as the size bar, but the range is 1 to 100.
			float progress = moveSpeedSeekBar.getProgress() + 1;
			moveSpeedSeekBar.setProgress(progress > 100 ? 100 : progress);
		} else {
			float progress = moveSpeedSeekBar.getProgress() - 1;
			moveSpeedSeekBar.setProgress(progress < 1 ? 1 : progress);
		}
		moveSpeedText.setText(moveSpeedSeekBar.getProgress() + "");
	}

	private void hideDialog() {
		dialogLayout.setVisibility(GONE);

	}

	/**
	 * @Description: 构建鼠标摇杆设置
	 */
	private KeyMappingData.MouseRocker buildRocker() {
		KeyMappingData.MouseRocker rocker = new KeyMappingData.MouseRocker();
		rocker.setShowKeyBtn(keyBtnSwitch.isChecked());
		// Both values are read from the bars at the moment OK is clicked, not from the label text.
		radiusSize = sizeSeekBar.getProgress();
		mouseSpeed = moveSpeedSeekBar.getProgress();
		rocker.setRadiusSize(radiusSize);
		rocker.setMouseSpeed(mouseSpeed);
		return rocker;
	}

	public interface KeySettingListener {

		public void onConfirm(KeyMappingData.MouseRocker rocker);

		public void onCancel();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregisters here, paired with the registration on attach, so the bus only refers to this
		// view while it is in a window.
		BusProvider.unregister(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		BusProvider.register(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Stops running fades and pending delayed tasks first, so a quick run of toggles cannot
		// leave an old fade-in to run after the opposite state.
		showKeyTip.clearAnimation();
		hideKeyTip.clearAnimation();
		showKeyTip.removeCallbacks(showTipTask);
		hideKeyTip.removeCallbacks(hideTipTask);
		if (isChecked) {
			if (showKeyTip.getVisibility() == View.GONE) {
				// Waits 100 ms, then makes the label visible and fades it in over 200 ms.
				showKeyTip.postDelayed(showTipTask = new Runnable() {
					@Override
					public void run() {
						showKeyTip.setVisibility(View.VISIBLE);
						ViewPropertyAnimatorCompat animator1 = ViewCompat.animate(showKeyTip).alpha(1f).withLayer().setListener(null).setDuration(200);
						animator1.start();
					}
				}, 100);
			}
			if (hideKeyTip.getVisibility() == View.VISIBLE) {
				// The outgoing label's fade lasts 100 ms, the same as the delay before the other
				// label appears.
				ViewPropertyAnimatorCompat animator = ViewCompat.animate(hideKeyTip).alpha(0f).withLayer().setListener(null).setDuration(100);
				animator.start();
				hideKeyTip.setVisibility(View.GONE);
			}
		} else {
			if (showKeyTip.getVisibility() == View.VISIBLE) {
				ViewPropertyAnimatorCompat animator1 = ViewCompat.animate(showKeyTip).alpha(0f).withLayer().setListener(null).setDuration(100);
				animator1.start();
				showKeyTip.setVisibility(View.GONE);
			}
			if (hideKeyTip.getVisibility() == View.GONE) {
				// Mirrors the checked branch with the roles swapped: this label fades in over 200
				// ms after a 100 ms delay.
				hideKeyTip.postDelayed(hideTipTask = new Runnable() {
					@Override
					public void run() {
						ViewPropertyAnimatorCompat animator2 = ViewCompat.animate(hideKeyTip).alpha(1f).withLayer().setListener(null).setDuration(200);
						animator2.start();
						hideKeyTip.setVisibility(View.VISIBLE);
					}
				}, 100);
			}
		}
	}
}
