/*
 * Full-screen dialog whose title and content texts start as a preset bind-failure message.
 * Chainable setters store the title, color, margin, gravity, content, button texts, a custom view
 * and the listener, and each returns this. refreshViews copies the stored values into the views.
 * onCreate binds the views and calls refreshViews, so setters called before the first show take
 * effect. Setters called later take effect only after another refreshViews call. Both buttons
 * dismiss the dialog and then call the single confirm listener.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortabex.center.R;

public class WxBindFailDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private TextView titleView, contentTextView, cancelView, okView;
	private View topMarginView;
	private FrameLayout contentContainer;
	private ScrollView scrollView;
	/**
	 * Zero keeps the layout's height, a negative value hides the margin view, and a positive value
	 * sets its height in pixels.
	 */
	private int topMarginHeight = 0;
	private int contentGravity = Gravity.CENTER;
	/**
	 * Zero means the fixed default color, so a color whose int value is 0 cannot be chosen through
	 * setTitleColor.
	 */
	private int titleColor = 0;
	private String titleText = "绑定失败！";
	private String contentText = "该微信已绑定了其它账号";
	private String cancelText = "取消";
	private String okText = "确定";
	private View customView;
	private View.OnClickListener clickListener;

	public WxBindFailDialog(Context context) {
		super(context, R.style.dialog_window_anim3);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wx_bind_fail_dialog);
		// Touches outside never cancel this dialog; adjustWindow sets the same flag again.
		setCanceledOnTouchOutside(false);
		bindViews();
		adjustWindow();
	}

	private void bindViews() {
		topMarginView = this.findViewById(R.id.common_dialog_top_margin_view);
		titleView = (TextView) this.findViewById(R.id.common_dialog_title);
		contentTextView = (TextView) this.findViewById(R.id.common_dialog_content);
		cancelView = (TextView) this.findViewById(R.id.cancel);
		contentContainer = (FrameLayout) this.findViewById(R.id.common_dialog_content_view);
		scrollView = (ScrollView) this.findViewById(R.id.common_dialog_scrollview);
		okView = (TextView) this.findViewById(R.id.ok);
		cancelView.setOnClickListener(this);
		okView.setOnClickListener(this);
		refreshViews();
	}

	public void adjustWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		WindowManager windowManager = window.getWindowManager();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// Fullscreen, no-limits and in-screen layout flags, combined with match-parent width and
		// height, let the window cover the whole display.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);
		setCanceledOnTouchOutside(false);
	}

	public WxBindFailDialog setTitleColor(int color) {
		titleColor = color;
		return this;
	}

	public WxBindFailDialog setTitle(String title) {
		this.titleText = title;
		return this;
	}

	public WxBindFailDialog setTopMarginHeight(int height) {
		this.topMarginHeight = height;
		return this;
	}

	public WxBindFailDialog setContentGravity(int contentGravity) {
		this.contentGravity = contentGravity;
		return this;
	}

	public WxBindFailDialog setContent(String content) {
		this.contentText = content;
		return this;
	}

	public WxBindFailDialog setCancelText(String text) {
		this.cancelText = text;
		return this;
	}

	public WxBindFailDialog setOkText(String text) {
		this.okText = text;
		return this;
	}

	public WxBindFailDialog setCustomView(View customView) {
		this.customView = customView;
		return this;
	}

	public WxBindFailDialog setOnConfirmListener(View.OnClickListener l) {
		this.clickListener = l;
		return this;
	}

	public void refreshViews() {
		// Each block checks its view for null, so a call before onCreate has bound the views
		// changes nothing.
		if (this.topMarginView != null) {
			// Example: setTopMarginHeight(-1) hides the margin view, while setTopMarginHeight(40)
			// shows it at 40 pixels high.
			if (this.topMarginHeight == 0) {
				this.topMarginView.setVisibility(View.VISIBLE);
			} else if (this.topMarginHeight < 0) {
				this.topMarginView.setVisibility(View.GONE);
			} else {
				this.topMarginView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = this.topMarginView.getLayoutParams();
				params.height = this.topMarginHeight;
				this.topMarginView.setLayoutParams(params);
			}
		}
		if (this.titleView != null) {
			// A null or empty title hides the title view instead of showing a blank line.
			if (TextUtils.isEmpty(this.titleText)) {
				this.titleView.setVisibility(View.GONE);
			} else {
				this.titleView.setText(this.titleText);
				this.titleView.setVisibility(View.VISIBLE);
			}
			if (this.titleColor != 0) {
				this.titleView.setTextColor(this.titleColor);
			} else {
				this.titleView.setTextColor(Color.parseColor("#252525"));
			}
		}
		if (this.contentTextView != null) {
			this.contentTextView.setGravity(this.contentGravity);
			if (TextUtils.isEmpty(this.contentText)) {
				this.contentTextView.setVisibility(View.GONE);
			} else {
				this.contentTextView.setText(this.contentText);
				this.contentTextView.setVisibility(View.VISIBLE);
			}
		}
		if (this.contentContainer != null && this.scrollView != null) {
			// Without a custom view, the scroll area is hidden. With one, the container is cleared
			// first so it holds only that view.
			if (this.customView == null) {
				this.scrollView.setVisibility(View.GONE);
			} else {
				this.scrollView.setVisibility(View.VISIBLE);
				this.contentContainer.removeAllViews();
				this.contentContainer.addView(this.customView);
			}
		}
		if (this.cancelView != null) {
			// An empty text hides that button, so for example setCancelText("") gives a
			// single-button dialog.
			if (TextUtils.isEmpty(this.cancelText)) {
				this.cancelView.setVisibility(View.GONE);
			} else {
				this.cancelView.setText(this.cancelText);
				this.cancelView.setVisibility(View.VISIBLE);
			}
		}
		if (this.okView != null) {
			if (TextUtils.isEmpty(this.okText)) {
				this.okView.setVisibility(View.GONE);
			} else {
				this.okView.setText(this.okText);
				this.okView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dismisses first and then passes the clicked view, so the listener can tell cancel from
		// ok by its id. The listener is then cleared, so it fires at most once per
		// setOnConfirmListener call.
		this.dismiss();
		if (this.clickListener != null) {
			this.clickListener.onClick(v);
			this.clickListener = null;
		}
	}
}
