/*
 * A confirm panel with OK and cancel buttons that forwards each click to an optional listener.
 * Unlike InputTimeView, it collects no input, so onConfirm carries no value. With no listener set,
 * clicks do nothing. The listener is read on every click, so it may be set after inflation.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dortabex.center.R;

public class IntelligenceFpsValueConfirmView extends FrameLayout {

	private Button okButton;
	private Button cancelButton;
	private IntelligenceFpsConfirmListener listener;

	/**
	 * 设置确认/取消按钮的回调
	 */
	public void setYesOnclickListener(IntelligenceFpsConfirmListener listener) {
		this.listener = listener;
	}

	public IntelligenceFpsValueConfirmView(Context context) {
		this(context, null);
	}

	public IntelligenceFpsValueConfirmView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// 初始化布局
	public IntelligenceFpsValueConfirmView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * The layout must be inflated before bindListeners looks up the two buttons by id.
	 */
	protected void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.intelligence_fps_value_dialog, this);
		bindListeners();
	}

	private void bindListeners() {
		okButton = (Button) findViewById(R.id.ok);
		cancelButton = (Button) findViewById(R.id.cancle);
		cancelButton.setOnClickListener(new OnClickListener() {@Override
			public void onClick(View view) {
				if(null != listener)
					listener.onCancel();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {@Override
			public void onClick(View view) {
				if (null != listener) {
					listener.onConfirm();
				}
			}
		});
	}

	public interface IntelligenceFpsConfirmListener {
		void onConfirm();

		void onCancel();
	}

}
