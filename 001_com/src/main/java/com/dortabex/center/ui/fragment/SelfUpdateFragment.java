package com.dortabex.center.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.UpdateInfo;
import com.dortabex.center.business.manager.UpdateManager;
import com.dortabex.center.common.util.AppVersionUtils;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.service.UpdateDownService;

/**
 * The app's own update as a page (0x1028): the update dialog's content in a sub-page. It shows the
 * new version and its notes from UpdateManager, downloads through UpdateManager and shows the
 * progress; the close icon stops the download and leaves.
 */
public class SelfUpdateFragment extends BaseFragment {

    private TextView updateText;
    private View updateButton;

    public static SelfUpdateFragment newInstance() {
        return new SelfUpdateFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.updatedialog;
    }

    @Override
    public void initViews(View view) {
        TextView msgText = findViewById(R.id.update_con);
        TextView versionText = findViewById(R.id.tv_version);
        updateButton = findViewWithListener(R.id.tv_update);
        updateText = findViewWithListener(R.id.tv_update_text);
        findViewWithListener(R.id.iv_mapping_cancle);
        UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo();
        // Without update info, or when the installed version is not older, there is nothing to download.
        if (updateInfo == null || updateInfo.getAppver() <= AppVersionUtils.getVersionCode(getContext())) {
            msgText.setText(R.string.last_version);
            versionText.setText(AppVersionUtils.getVersionName(getContext()));
            updateButton.setVisibility(View.GONE);
            updateText.setVisibility(View.GONE);
            return;
        }
        msgText.setText(updateInfo.getMsg());
        versionText.setText("是否更新到" + updateInfo.getUpdateappver() + "版本");
        UpdateManager.getInstance().setDownloadCallback(downloadListener);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_update:
            case R.id.tv_update_text:
                UpdateManager.getInstance().startUpdateDownload();
                break;
            case R.id.iv_mapping_cancle:
                UpdateManager.getInstance().stopUpdateDownload();
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        UpdateManager.getInstance().cancelDownloadTask();
        super.onDestroy();
    }

    private void showProgressText(final String text) {
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (updateText != null) {
                    updateText.setVisibility(View.VISIBLE);
                    updateText.setText(text);
                }
            }
        });
    }

    // The fragment's own onStart has the listener's signature, so the listener is a separate object.
    private final UpdateDownService.DownloadListener2 downloadListener = new UpdateDownService.DownloadListener2() {
        @Override
        public void onStart() {
            showProgressText("0%");
        }

        @Override
        public void onProgress(float progress) {
            showProgressText((int) progress + "%");
        }

        @Override
        public void onSuccess() {
            showProgressText(ZApplication.getAppContext().getString(R.string.tv_down_finish));
        }

        @Override
        public void onFailure() {
            showProgressText(ZApplication.getAppContext().getString(R.string.btn_error));
        }
    };
}
