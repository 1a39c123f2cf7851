/*
 * Shows one comment with its paged replies and an input box for replying, driven by the arguments
 * gameid, commonid and gametype. loadComments calls the commentreply endpoint with the current
 * pageIndex and sort order, puts the parent comment into the adapter header and passes the rows to
 * applyPageData. A 1009 failure code switches the screen into a read-only deleted mode. Sending
 * goes through onClick, the login check and sendComment to the commentop endpoint, then clears the
 * list and reloads. replyToAccount and the input hint change when a row's reply button or the
 * header is clicked, and onDestroy posts a CommentChangeEvent describing the outcome.
 */
package com.dortabex.center.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.CommonDetailItem;
import com.dortabex.center.bean.CommonItem;
import com.dortabex.center.bean.CommonSortEvent;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.NetWorkCode;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommentChangeEvent;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.CommonDetailAdapter;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.CommonDetailItemView;
import com.dortabex.center.ui.widget.dialog.InjectDialogFragment;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

public class CommentReplyFragment2 extends RecyclerFragment implements CommonDetailItemView.OnBtnClickListener {

    private EditText inputEditText;
    private String gameId;
    private String commonId;
    private int gameType;
    private TextView sendButton;
    private String accountName;
    private LinearLayout editContainer;
    private CommonDetailAdapter adapter;
    /**
     * Account of the user being addressed; empty means the reply goes to the parent comment
     * itself. It is sent as a commentop parameter.
     */
    private String replyToAccount = "";
    private String replyToNickname = "";
    private String hintText = "";
    /**
     * Set equal to commonId in initViews and sent as the target id of every reply.
     */
    private String replyTargetId;
    /**
     * Set when the server answers 1009 for this comment; it decides which CommentChangeEvent
     * onDestroy posts.
     */
    private boolean deletedFlag = false;

    //普通详情 sort 排序方式 (1评论时间 2评论顺序 3热门)
    private int sortType = 1;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Goes through createAdapter16 so the adapter is also kept in the field used by
        // bindAdapterListeners and the network callbacks.
        return createAdapter16();
    }

    public static CommentReplyFragment2 newInstance() {
        return new CommentReplyFragment2();
    }

    protected CommonDetailAdapter createAdapter16() {
        adapter = new CommonDetailAdapter(getActivity(), items);
        return adapter;
    }

    @Override
    public void onPreCreate() {
        // The fragment must have arguments; a null bundle would throw a NullPointerException on
        // the next line.
        final Bundle bundle = getArguments();
        gameId = bundle.getString("gameid");
        commonId = bundle.getString("commonid");
        gameType = bundle.getInt("gametype");

    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        headerTitleRes(R.string.common_reply);
        // Replies always target the parent comment's id, and the addressed user travels separately
        // in replyToAccount.
        replyTargetId = commonId;
        inputEditText = (EditText) findViewById(R.id.common_editText);
        editContainer = (LinearLayout) findViewById(R.id.ll_edit_container);
        sendButton = (TextView) findViewWithListener(R.id.tv_send_common);
        bindAdapterListeners();
    }

    /**
     * Header clicks clear the addressee and restore the default hint, so the next reply goes to
     * the parent comment; row reply buttons come back through onReplyClick.
     */
    private void bindAdapterListeners() {
        adapter.setBtnClickListener(this);
        adapter.setClickListener(new CommonDetailAdapter.CommonClickListener() {
            @Override
            public void onClick(View view) {
                replyToAccount = "";
                hintText = getString(R.string.reply_message);
                inputEditText.setHint(hintText);
            }
        });
    }

    /**
     * @param commonSortEvent 评论排序方式
     */
    @Subscribe
    public void commonSortEvent(CommonSortEvent commonSortEvent) {
        final boolean commonHot = commonSortEvent.isCommonHot();
        final boolean commonTime = commonSortEvent.isCommonTime();
        final boolean commonSor = commonSortEvent.isCommonSor();
        // Hot takes priority over the other flags. Otherwise, sort and time both true give 1 and
        // all three false give 2; any other mix, for example sort true with time false, leaves
        // sortType unchanged and reloads with the previous order.
        if (commonHot) {
            //热门
            sortType = 3;
        } else if (commonSor & commonTime & !commonHot) {
            //评论时间
            sortType = 1;
        } else if (!commonSor & !commonTime & !commonHot) {
            //评论顺序
            sortType = 2;
        }
        loadComments(sortType);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadComments(sortType);
    }

    private void loadComments(int sort) {
        // The account is read from prefs on each load, and the formatted name is sent even when it
        // is empty.
        final String ut = DefaultPrefs.getInstance().getString("key_account_name", "");
        String accountName = StringUtils.formatAccountName(ut);
        ParamBuilder builder = new ParamBuilder();
        // Page size is fixed at 20, and the sort order is the last parameter.
        builder.addDeviceId()
                .addAppInfo()
                .addParam(gameId)
                .addParam("20")
                .addIntParam(pageIndex)
                .addParam(accountName)
                .addParam(commonId)
                .addParam("")
                .addIntParam(sort);

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "commentreply", builder);
        // The key combines the endpoint with the full URL, so each page and sort order gets its
        // own request tag and cache key.
        String cacheKey = ApiUrlBuilder.buildKey("commentreply", url);
        new RequestBuilder().setTag(createRequestKey(cacheKey)).setCacheKey(cacheKey).setUseCache(false).setRequestUrl(url).build()
                .executeWithTag(new ResponseCallback<PageItem<CommonDetailItem>>() {

                    @Override
                    public void onFailed(PageItem<CommonDetailItem> response) {
                        handleDeleted(response);
                    }

                    @Override
                    public void onSuccess(PageItem<CommonDetailItem> response, boolean fromCache) {
                        handleSuccess(response, fromCache);
                    }

                    @Override
                    public void onEmptyResult(PageItem<CommonDetailItem> response) {
                        super.onEmptyResult(response);
                        handleEmptyResult(response);
                    }

                    // Stamps this fragment's gameId on the header comment and on every row before
                    // they are displayed.
                    void handleSuccess(PageItem<CommonDetailItem> response, boolean fromCache) {
                        final CommonItem comment = response.getData().getComment();
                        comment.setGameid(gameId);
                        adapter.setHeaderItem(comment);
                        for (CommonDetailItem item : response.getData().getRows()) {
                            item.setGameid(gameId);
                        }
                        applyPageData(response, fromCache);
                    }

                    // Only code 1009 is handled here: it marks the adapter deleted, hides the
                    // input bar and shows the content. Any other failure code leaves the view
                    // state as it was.
                    void handleDeleted(PageItem<CommonDetailItem> response) {
                        if ("1009".equals(response.getCode())) {
                            deletedFlag = true;
                            adapter.deleted = true;
                            editContainer.setVisibility(View.GONE);
                            showContentState();
                        }

                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    // An empty reply list still shows the parent comment as the header, with the
                    // content state rather than an empty state.
                    void handleEmptyResult(PageItem<CommonDetailItem> response) {
                        final CommonItem commonItem = response.getData().getComment();
                        commonItem.setGameid(gameId);
                        adapter.setHeaderItem(commonItem);
                        showContentState();
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                        showError(errorCode);
                        // For -9996 the network error toast is shown in addition to showError.
                        if (errorCode == -9996) {
                            ToastUtils.showReplacingToastRes(R.string.net_error_text);
                        }
                    }
                }, "commentreply");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_send_common) {
            if (isLoggedIn()) {
                String content = inputEditText.getText().toString().trim();
                // Input made only of whitespace trims to empty and is rejected before any progress
                // dialog or request.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showReplacingToast(getString(R.string.common_content_empty_hint));
                } else {
                    // Each callback overridden in sendComment, and the no-account path there,
                    // dismisses this progress dialog.
                    ProgressDialogUtil.show(getContext(), "");
                    sendComment(content);
                }
            } else {
                // When not logged in, the user sees a prompt and the main page opens for result
                // with request code 4102.
                ToastUtils.showReplacingToastRes(R.string.common_login_hint);
                FragmentLauncher.openMainPageForResult(getActivity(), 4102);
            }
        }
    }

    private void sendComment(String content) {
        // The account is read again after isLoggedIn, so a logout between the two checks sends the
        // user to the main page instead of posting.
        accountName = StringUtils.formatAccountName(DefaultPrefs.getInstance().getString("key_account_name", ""));
        if (TextUtils.isEmpty(accountName)) {
            ProgressDialogUtil.dismiss();
            FragmentLauncher.openMainPage(getActivity());
        } else {
            ParamBuilder builder = new ParamBuilder();
            // replyTargetId is the parent comment and replyToAccount the addressed user, empty for
            // a direct reply; gameType is sent last as an int.
            builder.addDeviceId()
                    .addAppInfo()
                    .addParam(gameId)
                    .addParam(accountName)
                    .addParam(content)
                    .addParam(replyTargetId)
                    .addParam("")
                    .addParam(replyToAccount)
                    .addIntParam(gameType);
            String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "commentop", builder);
            // The key has an empty URL part, so every send shares one request tag.
            String cacheKey = ApiUrlBuilder.buildKey("commentop", "");
            new RequestBuilder().setTag(createRequestKey(cacheKey)).setCacheKey(cacheKey).setUseCache(false).setRequestUrl(url).build()
                    .executeWithTag(new ResponseCallback<BaseResult>() {

                        @Override
                        public void onSuccess(BaseResult response, boolean fromCache) {
                            ProgressDialogUtil.dismiss();
                            // Only the text is cleared, not replyToAccount or the hint, so the
                            // next send stays addressed to the same user until the header is
                            // clicked.
                            inputEditText.setText("");
                            inputEditText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                            // Hides the keyboard after sending.
                            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            ToastUtils.showReplacingToast(getString(R.string.send_common_succeed));
                            String commentTime = Long.toString(System.currentTimeMillis());
                            // Clearing items before onLoadData makes the reload rebuild the list
                            // from the current pageIndex.
                            items.clear();
                            onLoadData();
                        }

                        @Override
                        public void onFailed(BaseResult response) {
                            ProgressDialogUtil.dismiss();
                            // The USER_SPEAK code shows the server's message in a dialog; other
                            // codes go to handleErrorCode.
                            if (response.getCode().equals(NetWorkCode.USER_SPEAK.getReturnCode())) {
                                InjectDialogFragment dialog = InjectDialogFragment.newInstance(false);
                                dialog.setMessage(response.getMsg());
                                dialog.setButtonText(StringHelper.getStringRes(R.string.I_know));
                                dialog.show(getFragmentManager(), "");
                            } else {
                                handleErrorCode(response.getCode());
                            }
                        }

                        // Shows the server's status message in a dialog, then logs the user out
                        // and posts a UserInfoChangeEvent so subscribers refresh.
                        @Override
                        public void onUserStatus(String response) {
                            super.onUserStatus(response);
                            ProgressDialogUtil.dismiss();
                            InjectDialogFragment dialog = InjectDialogFragment.newInstance(false);
                            dialog.setMessage(response);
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
                        public void onErrorCode(int errorCode) {
                            super.onErrorCode(errorCode);
                            ProgressDialogUtil.dismiss();
                            if (errorCode == -9996) {
                                ToastUtils.showReplacingToastRes(R.string.net_error_text);
                            }
                        }
                    }, "commentop");
        }
    }

    /**
     * The next reply is addressed to the clicked row's author, whose nickname goes into the hint.
     * toggleSoftInput flips the keyboard state, so clicking again while the keyboard is open can
     * hide it.
     */
    @Override
    public void onReplyClick(View v, CommonDetailItem item) {
        replyToAccount = item.getAccount();
        replyToNickname = item.getNickname();
        hintText = getString(R.string.reply_blank) + replyToNickname + "：";
        inputEditText.setHint(hintText);
        inputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * accountName is cached after the first non-empty read and prefs are not read again after
     * that; sendComment re-reads them before posting.
     */
    public boolean isLoggedIn() {
        if (TextUtils.isEmpty(accountName)) {
            accountName = StringUtils.formatAccountName(DefaultPrefs.getInstance().getString("key_account_name", ""));
        }
        return !TextUtils.isEmpty(accountName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // deletedFlag is reset first. Then type 2 with no item is posted if the comment was found
        // deleted, otherwise type 1 with the adapter's header comment.
        if (deletedFlag) {
            deletedFlag = false;
            BusProvider.post(new CommentChangeEvent(2, null));
        } else {
            BusProvider.post(new CommentChangeEvent(1, adapter.headerItem));
        }
    }

    /**
     * Without a network the network error toast is shown whatever the code; with a network only
     * 1009 gets a message and other codes stay silent.
     */
    private void handleErrorCode(String errorCode) {
        if (!NetworkUtils2.isNetworkAvailable()) {
            ToastUtils.showReplacingToast(getContext().getString(R.string.net_error_text));
        } else {
            if ("1009".equals(errorCode)) {
                ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.common_deleted_hint));
            }
        }
    }


    @Override
    protected boolean useHeaderBar() {
        return true;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_common_detail;
    }

}
