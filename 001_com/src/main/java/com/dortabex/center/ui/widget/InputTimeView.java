/*
 * A dialog-style panel with one text field plus confirm and cancel buttons. Confirm hands the
 * trimmed text to the listener, and cancel just notifies it. Clicks made before a listener is set
 * are ignored. The listener is read at click time, so it can be set or replaced after inflation.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dortabex.center.R;

/**
 * 时间输入
 */
public class InputTimeView extends FrameLayout {

	private Button okButton;
	private Button cancelButton;

	private EditText timeInput;

	private InputTimeListener listener;

	public void setYesOnclickListener(InputTimeListener listener) {
		this.listener = listener;
	}

	public InputTimeView(Context context) {
		this(context, null);
	}

	public InputTimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// 初始化布局
	public InputTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Protected so a subclass can override it. bindListeners needs the layout to be inflated
	 * first, because it looks up the views by id.
	 */
	protected void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.input_time_dialog, this);
		bindListeners();
	}

	private void bindListeners() {
		okButton = (Button) findViewById(R.id.ok);
		cancelButton = (Button) findViewById(R.id.cancle);
		timeInput = (EditText) findViewById(R.id.ed_time);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed before delivery, so "  15 " arrives as "15" and a blank field arrives as
				// an empty string. No other validation happens here.
				String mContent = timeInput.getText().toString().trim();
				if (listener != null) {
					listener.onConfirm(mContent);
				}
			}
		});
	}

	public interface InputTimeListener {
		void onConfirm(String time);

		void onCancel();
	}


}
