package com.dortabex.center.ui.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Keeps one shared spinner dialog for the whole app: show creates it only when none is held, and
 * dismiss closes it and clears the reference.
 */
public class ProgressDialogUtil  {


	private static ProgressDialog mProgressDialog;

	public static void show(Context context, String msg) {
		show(context, false, msg);
	}

	/**
	 * show progress dialog
	 */
	public static void show(Context context, boolean isCancel, String msg) {
		// When a dialog is already held, only its cancelable flag changes; the new message and
		// context are ignored.
		if (mProgressDialog != null) {
			mProgressDialog.setCancelable(isCancel);
			return;
		}
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(isCancel);
		mProgressDialog.show();
	}

	/**
	 * dismiss progress dialog
	 */
	public static void dismiss() {
		try {
			// dismissDialog always returns null, so the reference is cleared even if the dialog
			// was not showing, and any error clears it too.
			mProgressDialog = dismissDialog(mProgressDialog);
		} catch (Throwable e) {
			mProgressDialog = null;
			e.printStackTrace();
		}
	}

	/**
	 * dismiss dialog
	 */
	private static ProgressDialog dismissDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		return null;
	}
}
