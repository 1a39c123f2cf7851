/*
 * Confirmation dialog for deleting a number of installation packages. It includes a checkbox image
 * whose state is passed to the confirm callback. The constructor only stores the count and a tip
 * flag. onCreate sets the layout, binds the views and then stretches the window to the display
 * width. Confirm passes the image's selected state to ApkDeleteListener and dismisses, while
 * cancel only dismisses.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * 删除安装包的对话框
 *
 */
public class DeleteApkDialog extends Dialog implements View.OnClickListener{

	public  ApkDeleteListener listener;
	/**
	 * The number of packages, shown in the title.
	 */
	private int count;
	private Window window;
	/**
	 * Only the value 1 makes the tip layout visible. Any other value leaves the layout's default
	 * visibility.
	 */
	private int showTip;
	private View confirmButton;
	private ImageView selectImage;

	public DeleteApkDialog(Context context, int count,int showTip) {
		super(context, R.style.MyDialog);
		this.count = count;
		this.showTip = showTip;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._del_apk_dialog);
		setCanceledOnTouchOutside(true);

		initViews();
		// Runs after setContentView, so the width is applied to the window that holds the inflated
		// content.
		adjustWidth();
	}

	public void adjustWidth() {
		window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		WindowManager windowManager = window.getWindowManager();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// Only the width changes, set to the full display pixel width. The height keeps its
		// existing value.
		layoutParams.width = displayMetrics.widthPixels;
		window.setAttributes(layoutParams);
	}

	private void initViews() {
		confirmButton = findViewById(R.id.btn_ok);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// The image's selected flag is what reaches the callback. Its background is
					// just the visual mirror of that flag.
					listener.onConfirm(selectImage.isSelected());
				}
				DeleteApkDialog.this.dismiss();
			}
		});

		View cancel = findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteApkDialog.this.dismiss();
			}
		});
		selectImage = (ImageView) findViewById(R.id.select_image);
		// The checkbox starts unchecked each time onCreate runs.
		selectImage.setSelected(false);
		selectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the selected flag and swaps the background to match, so the icon and the
				// value reported on confirm stay in step.
				if(selectImage.isSelected()){
					selectImage.setSelected(false);
					selectImage.setBackgroundResource(R.mipmap.gou_unselected);
				}else{
					selectImage.setSelected(true);
					selectImage.setBackgroundResource(R.mipmap.gou);
				}
			}
		});
		TextView title = (TextView) findViewById(R.id.tv_title);
		// The title text includes the count, so a count of 3 puts 3 in the middle of the sentence.
		title.setText("删除选中的" + count + "个安装包？");

		View view = findViewById(R.id.delect_tip_layout);
		if(showTip==1)view.setVisibility(View.VISIBLE);

	}


	public void setListener(ApkDeleteListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

	}

	public interface ApkDeleteListener{
		public void onConfirm(boolean delAll);
	}


}
