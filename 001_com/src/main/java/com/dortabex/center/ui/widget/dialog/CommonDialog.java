/*
 * Two-button confirmation dialog built on AnimatedDialog. The constructor inflates the layout,
 * wires both buttons to one shared listener and then installs the layout as the content.
 * showDialog shows the window and then animates the body in; dismissDialog hands the body to
 * dismissWithAnimation. The left button reports onReject and the right button reports onAccept,
 * each with a null argument and each after the dismissal has started.
 */
package com.dortabex.center.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortabex.center.R;

public class CommonDialog extends AnimatedDialog {
	private View contentRoot;
	private View bodyView;
	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	private TextView contentView;

	/**
	 * Optional. When it is null, the buttons only dismiss the dialog.
	 */
	private DialogCallback listener;
	private Context context;

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_dialog_left:
				dismissDialog();
				if (listener != null) {
					listener.onReject(null);
				}
				break;
			case R.id.btn_dialog_right:
				dismissDialog();
				if (listener != null) {
					listener.onAccept(null);
				}
				break;

			case R.id.dialogBg:
				dismissDialog();
				break;
			default:
				break;
			}

		}
	};

	public CommonDialog(Context context, DialogCallback listener) {
		super(context);

		this.context = context;
		this.listener = listener;
		// init must run before setContentView, because contentRoot stays null until createViews
		// inflates it.
		init();
		setContentView(contentRoot);

	}

	public void setTexts(String header, String content) {
		// Each text view is set only when it was found in the layout.
		if (titleView != null)
			titleView.setText(header);
		if (contentView != null)
			contentView.setText(content);

	}

	private void init() {
		createViews();
	}

	private void createViews() {
		contentRoot = View.inflate(context, R.layout.dialog_common, null);

		bodyView = contentRoot.findViewById(R.id.rl_dialog_content);

		leftButton = (Button) contentRoot.findViewById(R.id.btn_dialog_left);
		rightButton = (Button) contentRoot.findViewById(R.id.btn_dialog_right);
		leftButton.setOnClickListener(buttonListener);
		rightButton.setOnClickListener(buttonListener);
		titleView = (TextView) contentRoot.findViewById(R.id.tv_dialog_title);
		contentView = (TextView) contentRoot.findViewById(R.id.tv_dialog_content);
	}



	public void showDialog() {
		// show() comes first so the window is up before the body's entry animation starts.
		show();
		showWithAnimation(bodyView);

	}

	public void dismissDialog() {
		dismissWithAnimation(bodyView);
	}

}
