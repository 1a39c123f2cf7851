/*
 * Version dialog that shows either an update offer or an up-to-date notice, chosen by isUpdate.
 * The constructor stores the flag, the content text and two integer versions. onCreate sets the
 * layout, and bindViews fills in the texts. Both action texts only forward to UpdateActionListener
 * and neither dismisses the dialog, so closing is left to the listener or to a touch outside.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * 更新确认对话框
 *
 */
public class UpdateConfirmDialog extends Dialog implements View.OnClickListener {

	private UpdateActionListener listener;
	private String content;
	private boolean isUpdate;
	private int newVersion;
	private int currentVersion;

	public UpdateConfirmDialog(Context context, boolean isUpdate, String content, int newVersion, int currentVersion) {
		super(context, R.style.MyDialog);
		this.isUpdate = isUpdate;
		this.content = content;
		this.newVersion = newVersion;
		this.currentVersion = currentVersion;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dfu_confirm_dialog);
		// A touch outside the dialog cancels it.
		setCanceledOnTouchOutside(true);
		bindViews();
	}

	private void bindViews() {
		TextView title = (TextView) findViewById(R.id.tvTitle);
		TextView personVersion = (TextView) findViewById(R.id.curr_version);
		// The view called currVersion shows the new version. It is hidden when there is no update.
		// personVersion shows the current version.
		TextView currVersion = (TextView) findViewById(R.id.new_version);


		// Example: when isUpdate is false, the title switches to the up-to-date text, the
		// new-version line is hidden, and the action text below becomes the repair label.
		if (isUpdate) {
			title.setText("发现新版本");
			currVersion.setVisibility(View.VISIBLE);
			currVersion.setText("最新版本：" + newVersion);
		} else {
			title.setText("当前已是新版本");
			currVersion.setVisibility(View.GONE);
		}

		personVersion.setText("当前版本：" + currentVersion);

		TextView contentText = (TextView) findViewById(R.id.content_text);
		// Null or empty content leaves the text that the layout defines.
		if(!TextUtils.isEmpty(content)){
			contentText.setText(content);
		}

		TextView closeText = (TextView) findViewById(R.id.close_text);
		closeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onClose();
				}
			}
		});
		TextView updateText = (TextView) findViewById(R.id.update_text);
		if (isUpdate) {
			updateText.setText("立即更新");
		} else {
			updateText.setText("立即修复");
		}
		updateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onUpdate();
				}
			}
		});
	}

	public void setListener(UpdateActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

	}

	public interface UpdateActionListener {
		public void onUpdate();

		public void onClose();

	}
}
