package com.dortabex.center.ui.widget.dialog;

/**
 * The app's single progress dialog under the name its callers use: show and dismiss are
 * ProgressDialogUtil's.
 */
public class LoadingDialog extends ProgressDialogUtil {
}
