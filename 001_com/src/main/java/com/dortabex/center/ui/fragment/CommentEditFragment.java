/*
 * Lets the user write a comment on the game whose id arrives as the "gameid" argument and post it
 * to the "commentop" endpoint. A click on submit trims the text and rejects empty input with a
 * toast. Otherwise it shows a progress dialog and calls sendComment, which builds the request URL
 * and handles every outcome. Every callback path dismisses the dialog. On success the fragment
 * sets result 8198 and finishes the activity, and CommentListFragment reacts to that code by
 * resetting its pages and reloading.
 */
package com.dortabex.center.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.business.network.NetWorkCode;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.dialog.InjectDialogFragment;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

/**
 * 发布评论
 */

public class CommentEditFragment extends BaseFragment {

    private EditText commentInput;
    private String gameId;

    @Override
    public void onPreCreate() {
        // gameId is read once here and later sent as the first custom request parameter.
        gameId = getArguments().getString("gameid");
    }

    @Override
    public void initViews(View v) {
        headerTitleRes(R.string.write_common);
        commentInput = (EditText) findViewById(R.id.edit_common_content);
        findViewWithListener(R.id.tv_submit_common);
    }

    public static CommentEditFragment newInstance() {
        return new CommentEditFragment();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit_common:
                // Trimming means input that is only whitespace counts as empty and is never sent.
                String content = commentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showReplacingToast(getString(R.string.common_content_empty_hint));
                } else {
                    // The dialog is shown before sendComment runs. sendComment dismisses it on
                    // each exit path, including the early return when no account is stored.
                    ProgressDialogUtil.show(getContext(), "");
                    sendComment(content);
                }
                break;
        }
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
    }

    private void sendComment(String content) {
        String accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // With no stored account, no request is sent; the dialog is closed and the main page is
        // opened instead.
        if (TextUtils.isEmpty(accountName)) {
            ProgressDialogUtil.dismiss();
            FragmentLauncher.openMainPage(getActivity());
            return;
        }
        // Values are appended in this order: device id, app info, game id, account name, trimmed
        // content, an empty value, and the stored "handle_name" (default "").
        ParamBuilder paramBuilder = new ParamBuilder().addDeviceId()
                .addAppInfo()
                .addParam(gameId)
                .addParam(accountName)
                .addParam(content)
                .addParam("")
                .addParam(DefaultPrefs.getInstance().getString("handle_name", ""));
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "commentop", paramBuilder);
        // The tag and cache key are both hashed from "commentop" and "", so they are the same for
        // every comment. Because caching is off, each submit goes to the network.
        new RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams("commentop", "")}))
                .setCacheKey(ApiUrlBuilder.hashParams("commentop", ""))
                .setUseCache(false)
                .setRequestUrl(url).build()
                .executeWithTag(new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult item, boolean isCache) {
                ProgressDialogUtil.dismiss();
                commentInput.setText("");
                // The result code is set before finish so the caller's onActivityResult receives
                // 8198 and reloads its comment list.
                getActivity().setResult(8198);
                getActivity().finish();
                ToastUtils.showReplacingToast(getString(R.string.send_common_succeed));
            }

            @Override
            public void onFailed(BaseResult item) {
                ProgressDialogUtil.dismiss();
                // The USER_SPEAK return code (user muted) shows the server's message in a dialog
                // that needs acknowledging. Any other failure shows a generic failure toast.
                if (item.getCode().equals(NetWorkCode.USER_SPEAK.getReturnCode())) { //用户被禁言
                    InjectDialogFragment dialog = InjectDialogFragment.newInstance(true);
                    dialog.setMessage(item.getMsg());
                    dialog.setButtonText(StringHelper.getStringRes(R.string.I_know));
                    dialog.show(getFragmentManager(), "");
                } else {
                    ToastUtils.showReplacingToast(getString(R.string.send_common_failure));
                }
            }

            @Override
            public void onUserStatus(String item) {
                super.onUserStatus(item);
                ProgressDialogUtil.dismiss();
                //弹窗
                InjectDialogFragment dialog = InjectDialogFragment.newInstance(false);
                dialog.setMessage(item);
                dialog.setButtonText(StringHelper.getStringRes(R.string.I_know));
                dialog.show(getFragmentManager(), "");
                SystemUtils.logout();
                BusProvider.post(new UserInfoChangeEvent());
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                ProgressDialogUtil.dismiss();
                ToastUtils.showReplacingToast(getString(R.string.send_common_failure));
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                ProgressDialogUtil.dismiss();
                // Only code -9996 shows the network error toast. Any other code just closes the
                // dialog, apart from whatever the superclass does.
                if (code == -9996){
                    ToastUtils.showReplacingToastRes(R.string.net_error_text);
                }
            }
        }, "commentop");
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_common_edit;
    }

}
