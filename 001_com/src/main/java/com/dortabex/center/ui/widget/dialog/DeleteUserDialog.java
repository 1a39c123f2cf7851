/*
 * Confirmation dialog for deleting a user, built on BaseDialogFragment. getLayoutId supplies the
 * layout, and initView2 wires the cancel and delete buttons to this class's onClick. Delete
 * notifies the listener and then dismisses; cancel only dismisses.
 */
package com.dortabex.center.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

/**
 * 删除用户的确认对话框
 *
 */
@SuppressLint("ValidFragment")
public class DeleteUserDialog extends BaseDialogFragment implements View.OnClickListener {

	private DeleteUserListener listener;

	public DeleteUserDialog(DeleteUserListener listener) {
		this.listener = listener;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.dialog_delete_user_check;
	}

	@Override
	protected void initView2(View rootView) {
		ViewFinder.findViewWithClick(rootView, R.id.btn_cancel, this);
		ViewFinder.findViewWithClick(rootView, R.id.btn_delete_user, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_delete_user:
				if (listener != null) {
					// The callback runs before dismiss. A null listener just closes the dialog.
					listener.onDelete();
				}
				dismiss();
				break;

			case R.id.btn_cancel:
				dismiss();
				break;

			default:
				break;
		}
	}

	public interface DeleteUserListener {

		public void onDelete();

	}
}
