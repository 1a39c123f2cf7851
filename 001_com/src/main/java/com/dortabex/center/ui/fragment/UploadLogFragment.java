/*
 * Lets the user upload the app's log folder along with the text typed in qqEdit, and offers a
 * button that opens an external chat app. The upload button stays disabled until at least five
 * characters are typed, and it is also disabled while an upload runs; uploading and the button's
 * enabled state are always changed together. uploadLogs zips the log directory on a worker thread,
 * then goes back to the main thread to show a progress dialog and post the zip as a file. Each
 * result callback dismisses the dialog, shows a toast, clears the flag and re-enables the button.
 */
package com.dortabex.center.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.JsonResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadLogFragment extends BaseFragment {
    private EditText qqEdit;
    private LinearLayout uploadLayout;
    /**
     * True from the start of zipping until a result arrives; it is only written on the main
     * thread, so the text watcher always reads the current value.
     */
    private boolean uploading;

    public static UploadLogFragment newInstance() {
        return new UploadLogFragment();
    }


    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.upload_log_fragment;
    }

    @Override
    public void initViews(View view) {
        headerTitleRes(R.string.upload_log);
        qqEdit = (EditText) findViewById(R.id.edit_qq);
        uploadLayout = (LinearLayout) findViewWithListener(R.id.layout_upload);
        // Disabled at start because the field is empty; the watcher below enables it.
        uploadLayout.setEnabled(false);
        findViewWithListener(R.id.layout_call);
        qqEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing a fifth character enables the button and deleting back to
                // four disables it; while an upload is running it stays off whatever the length.
                uploadLayout.setEnabled(!uploading && s.length() >= 5);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_call:
                openQqChat();
                break;
            case R.id.layout_upload:
                uploadLogs();
                break;
        }
    }

    private void uploadLogs() {
        // Hides the soft keyboard opened by qqEdit before any upload work starts.
        setupContent(qqEdit);
        File file = new File("/sdcard/dortabex/Log");
        // list() returns null when the path is not a readable directory, so the null check guards
        // the length read; a missing or empty folder goes to the toast in the else branch.
        if (file.exists() && file.list() != null && file.list().length > 0) {
            uploading = true;
            uploadLayout.setEnabled(false);
            // Zipping does file I/O, so it runs on a new thread; every UI change after it is
            // posted back with runOnMainThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileUtils.zipDirectory("/sdcard/dortabex/Log", "/sdcard/dortabex/Log.zip");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ZApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showReplacingToastRes(R.string.upload_log_tips5);
                                uploading = false;
                                uploadLayout.setEnabled(true);
                                LogUtils2.logInfo("UploadLogFragment upload false");
                            }
                        });
                        // Stops here so that a missing or partial zip is never posted; the
                        // runnable above has already reset the flag and the button.
                        return;
                    }
                    ZApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtil.show(getContext(), StringHelper.getStringRes(R.string.upload_log_tips3));
                            // The header values are positional: device id, release version,
                            // injectVersion, model, then the text of qqEdit as read at this
                            // moment, so edits made during zipping are included.
                            HashMap<String, String> headers = ApiUrlBuilder.buildParams("logUpload",
                                    new HttpRequester.ParamBuilder().addDeviceId()
                                            .addParam(DeviceInfo2.getReleaseVersion()).addIntParam(SocketClient.injectVersion)
                                            .addParam(DeviceInfo2.getModel()).addParam(qqEdit.getText().toString()));
                            Map<String, File> file = new HashMap<>();
                            // The zip written above is sent under the form field name "file".
                            file.put("file", new File("/sdcard/dortabex/Log.zip"));
                            // The tag hashes the API name with an empty extra, so it is the same
                            // for every upload from this screen.
                            new HttpRequester.RequestBuilder().setTag(createRequestKey(ApiUrlBuilder.hashParams("logUpload", "")))
                                    .setRequestUrl(AppUrls.getPubUrl()).setMethod(1)
                                    .setHeaders(headers).setUseCache(false).build()
                                    .postFiles(new JsonResponseCallback<String>() {

                                        @Override
                                        public void onSuccess(String data, boolean isCache) {
                                            ProgressDialogUtil.dismiss();
                                            ToastUtils.showReplacingToastRes(R.string.upload_log_tips4);
                                            uploading = false;
                                            uploadLayout.setEnabled(true);
                                            LogUtils2.logInfo("UploadLogFragment upload true");
                                        }

                                        @Override
                                        public void onFailed(String data) {
                                            ProgressDialogUtil.dismiss();
                                            ToastUtils.showReplacingToastRes(R.string.upload_log_tips5);
                                            uploading = false;
                                            uploadLayout.setEnabled(true);
                                            LogUtils2.logInfo("UploadLogFragment upload false 2");
                                        }

                                        @Override
                                        public void onEmptyData() {
                                            super.onEmptyData();
                                            ProgressDialogUtil.dismiss();
                                            ToastUtils.showReplacingToastRes(R.string.upload_log_tips5);
                                            uploading = false;
                                            uploadLayout.setEnabled(true);
                                            LogUtils2.logInfo("UploadLogFragment upload false 3");
                                        }

                                        @Override
                                        public void onErrorCode(int i) {
                                            ProgressDialogUtil.dismiss();
                                            ToastUtils.showReplacingToastRes(R.string.upload_log_tips5);
                                            uploading = false;
                                            uploadLayout.setEnabled(true);
                                            LogUtils2.logInfo("UploadLogFragment upload false 4");
                                        }


                                        @Override
                                        public void onProgress(float progress, long total, int id) {
                                            // Only logs the progress values before passing them on
                                            // to the base callback.
                                            Log.d("UploadLogFragment12", "progress:" + progress + " # total:" + total);
                                            super.onProgress(progress, total, id);
                                        }
                                    }, file, "logUpload");
                        }
                    });
                }
            }).start();
        } else {
            // There are no log files, so nothing is zipped and uploading stays false.
            ToastUtils.showReplacingToastRes(R.string.upload_log_tips6);
        }

    }

    private void setupContent(View mSearchTextView) {
        InputMethodManager imm = (InputMethodManager) mSearchTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called with no view, isActive() reports whether any view currently has the input method,
        // so the hide call is skipped when no keyboard is in use.
        if (imm.isActive()) {
            //关闭软键盘
            imm.hideSoftInputFromWindow(mSearchTextView.getApplicationWindowToken(), 0);
        }
    }

    private void openQqChat() {
        Context context = ZApplication.getAppContext();
        // Checks for the app through the application context, but starts the chat through the
        // fragment's startActivity.
        if (isQqInstalled(context)) {
            // The custom-scheme URI can only be opened by an app that handles that scheme;
            // CLEAR_TOP closes activities above a matching one already running in the task.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type" +
                    "=crm&uin=100000000&version=1&src_type=web&web_src=http:://wpa.b.qq.com"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        } else {
            ToastUtils.showReplacingToast("请先安装QQ再试!");
        }
    }

    private boolean isQqInstalled(Context context) {
        // Scans the whole installed package list and returns true on the first match with either
        // of the two package names; a null list counts as not installed.
        List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
        if (infos != null) {
            for (PackageInfo packageInfo : infos) {
                if (packageInfo.packageName.equals("com.tencent.mobileqq") || packageInfo.packageName.equals("com.tencent.tim")) {
                    return true;
                }
            }

        }
        return false;
    }
}
