/*
 * Shows the replies under one video comment and lets a logged-in user post a new reply. The
 * comment, video and user ids come from the fragment arguments. Both onLoadData and sort events
 * call loadComments, which requests one page of 20 replies from videoCommentReply using the
 * current sortType and sortOrder. It parses the JSON with a custom deserializer and hands the page
 * to applyPageData. Tapping a reply row stores that row in replyTarget and sets replyMode to 1, so
 * the next send addresses that row's user instead of the argument userId. After a successful post,
 * a VideoCommentChangeEvent is posted on the bus, and this list is cleared and reloaded.
 */
package com.dortabex.center.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.CommonDetailItem;
import com.dortabex.center.bean.CommonSortEvent;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.UserInfo;
import com.dortabex.center.bean.VideoCommentDetailDeserializer;
import com.dortabex.center.bean.VideoCommonDetailReplyItem;
import com.dortabex.center.business.network.NetWorkCode;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.JsonResponseCallback;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.InputEvent;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.business.otto.VideoCommentChangeEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.CommonItemTypeAdapter;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.CommonDetailItemView;
import com.dortabex.center.ui.widget.VideoCommonDetailItemView;
import com.dortabex.center.ui.widget.VideoCommonDetailItemView2;
import com.dortabex.center.ui.widget.dialog.InjectDialogFragment;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.utils.KeyboardHeightHelper;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

public class CommentReplyFragment extends RecyclerFragment implements CommonDetailItemView.OnBtnClickListener {
    /**
     * Id of the comment whose replies are shown, read from the "commonid" argument. It is sent
     * both with the reply list request and with every new reply.
     */
    private String commonId;
    private String savedCommonId;
    private String userId;
    private String videoId;
    private EditText inputEditText;
    private TextView sendButton;
    private CommonItemTypeAdapter adapter;
    /**
     * Reply row the user chose to answer; null means the reply goes to the comment itself. It is
     * set together with replyMode by the row reply listener and cleared in onClick after every
     * send attempt.
     */
    private VideoCommonDetailReplyItem replyTarget;
    /**
     * Chooses the last sendComment parameter. With 0, the userId argument is sent; with 1,
     * replyTarget's user id is sent. Only the row reply listener sets 1, and onClick sets it back
     * to 0.
     */
    private int replyMode;
    private String replyAccount = "";
    private String replyNickname = "";
    private String replyHint = "";
    private String accountName;
    private boolean flag = false;
    /**
     * Sort sent to videoCommentReply; only commonSortEvent changes it. The start values, 2 and
     * "desc", equal the time-and-sort branch there, so the first load and that branch request the
     * same order.
     */
    private int sortType = 2;
    private String sortOrder = "desc";

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return buildAdapter();
    }

    public static CommentReplyFragment newInstance() {
        return new CommentReplyFragment();
    }

    /**
     * The adapter wraps the base class's items list, so changes to items, such as the clear after
     * a post, reach the adapter. The field must be set here before initViews calls setupAdapter.
     */
    protected CommonItemTypeAdapter buildAdapter() {
        adapter = new CommonItemTypeAdapter(getActivity(), items);
        return adapter;
    }


    @Override
    public void onPreCreate() {
        // Requires arguments: without a Bundle, getString would be called on null. The three keys
        // are the ones VideoCommentFragment puts when a comment row is tapped.
        Bundle bundle = getArguments();
        commonId = bundle.getString("commonid");
        videoId = bundle.getString("vid");
        userId = bundle.getString("userId");
    }


    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        headerTitleRes(R.string.common_reply);
        savedCommonId = commonId;
        inputEditText = (EditText) findViewById(R.id.common_editText);
        sendButton = (TextView) findViewWithListener(R.id.tv_send_common);

        // This dereferences adapter, so buildAdapter must already have run.
        setupAdapter();
        KeyboardHeightHelper.assistActivity(getActivity());

    }

    /**
     * Installs the row renderer and the two click listeners. The renderer builds the row views by
     * view type and binds data. Reply clicks on type 2002 rows switch the screen into reply-to-row
     * mode.
     */
    private void setupAdapter() {
        adapter.setRenderer(new ItemViewFactory() {
            @Override
            public View createView(int viewType, ViewGroup parent) {
                switch (viewType) {
                    case 2001:
                        return new VideoCommonDetailItemView(getActivity());

                    case 2002:
                        return new VideoCommonDetailItemView2(getActivity());
                }
                // Any view type other than 2001 and 2002 gets an empty placeholder View, so
                // createView never returns null.
                return new View(getActivity());
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType itemType, int position) {
                // The cast holds only for rows created as type 2001 above. A row of another view
                // type reaching this hook would throw ClassCastException.
                VideoCommonDetailItemView detailItemView = (VideoCommonDetailItemView) holder.itemView;
                detailItemView.setData((VideoCommonDetailReplyItem) itemType);
            }

            @Override
            public void onBindType2002(ItemViewHolder holder, CommonItemType itemType, int position) {
                VideoCommonDetailItemView2 detailItemView2 = (VideoCommonDetailItemView2) holder.itemView;
                final VideoCommonDetailReplyItem item = (VideoCommonDetailReplyItem) itemType;

                // The listener is set again on every bind because a recycled view may now show a
                // different item. It uses the data passed to the callback, not the captured item.
                detailItemView2.setOnOnReplyClickLlistener(new VideoCommonDetailItemView2.OnReplyClickListener() {
                    @Override
                    public void onReplyClick(View view, VideoCommonDetailReplyItem data) {
                        CommentReplyFragment.this.replyTarget = data;
                        CommentReplyFragment.this.replyMode = 1;

                        showInput();
                        // The hint becomes the reply string followed by the target's user name, so
                        // the user can see whom the text goes to.
                        inputEditText.setHint(getString(R.string.reply) + CommentReplyFragment.this.replyTarget.getUserName());
                    }
                });

                // The second argument is false only for the last row: with 5 items, position 4
                // gives 5 != 5, which is false. The third argument is true only at position 1.
                detailItemView2.bindData(item, position + 1 != items.size(), position == 1, true);
            }

        });

        adapter.setBtnClickListener((CommonDetailItemView.OnBtnClickListener) this);
        // Tapping the item area returns to a reply to the comment itself by restoring the generic
        // reply hint. It does not touch replyMode or replyTarget.
        adapter.setItemClickListener(new CommonItemTypeAdapter.DetailItemClickListener() {
            @Override
            public void onClick(View v) {
                replyAccount = "";
                replyHint = getString(R.string.reply_message);
                inputEditText.setHint(replyHint);
            }
        });
    }

    /**
     * Makes the input focusable and focused, asks the input method to toggle the soft keyboard,
     * then posts an InputEvent on the bus for any subscriber.
     */
    public void showInput() {
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        BusProvider.post(new InputEvent());

    }

    /**
     * Mapping: time and sort set without hot gives type 2 descending. All three false gives type 2
     * ascending. Hot gives type 1 descending. Any other mix keeps the previous sort but still
     * reloads from the first page.
     */
    @Subscribe
    public void commonSortEvent(CommonSortEvent event) {
        boolean b = event.isCommonHot();
        boolean b2 = event.isCommonTime();
        boolean b3 = event.isCommonSor();

        if (!b && b2 && b3) {
            sortType = 2;
            sortOrder = "desc";
        } else if (!b3 && !b2 && !b) {
            sortType = 2;
            sortOrder = "asc";
        } else if (b) {
            sortType = 1;
            sortOrder = "desc";
        }
        // Whichever branch ran above, paging restarts at page 1 before the reload.
        pageIndex = 1;
        loadComments(sortType);
    }


    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadComments(sortType);

    }

    /**
     * The parameter order is fixed: device id, comment id, sort type, page, page size 20, sort
     * order. ApiUrlBuilder builds the URL from them in that order. The sortType parameter shadows
     * the field; both callers pass the field.
     */
    private void loadComments(int sortType) {
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addParam(commonId)
                .addIntParam(sortType)
                .addIntParam(pageIndex)
                .addIntParam(20)
                .addParam(sortOrder);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "videoCommentReply", builder);
        // The signature built from the method name and full URL serves as both request tag and
        // cache key. The cache is still not used for this request.
        new RequestBuilder()
                .setTag(createRequestKey(ApiUrlBuilder.buildSignature("videoCommentReply", url)))
                .setCacheKey(ApiUrlBuilder.buildSignature("videoCommentReply", url))
                .setUseCache(false)
                .setRequestUrl(url)
                .build()
                .executeWithTag(new JsonResponseCallback() {
                                    @Override
                                    public void onFailed(Object json) {
                                        handleFailed((String) json);
                                    }

                                    @Override
                                    public void onSuccess(Object json, boolean fromCache) {
                                        handleSuccess((String) json, fromCache);
                                    }


                                    @Override
                                    public void onEmptyResult(Object json) {
                                        handleEmptyResult((String) json);
                                    }

                                    // The fromCache flag is not passed on; the page is always
                                    // applied with false.
                                    public void handleSuccess(String json, boolean fromCache) {
                                        PageItem<VideoCommonDetailReplyItem> pageItem = parseComments(json);
                                        CommentReplyFragment.this.applyPageData(pageItem, false);

                                    }

                                    @Override
                                    public void onEmptyData() {
                                        super.onEmptyData();
                                    }

                                    // After the base class handles the empty result, the body is
                                    // still parsed and applied like a normal page.
                                    public void handleEmptyResult(String json) {
                                        super.onEmptyResult(json);
                                        PageItem<VideoCommonDetailReplyItem> pageItem = parseComments(json);
                                        CommentReplyFragment.this.applyPageData(pageItem, false);
                                    }

                                    @Override
                                    public void onErrorCode(int errorCode) {
                                        super.onErrorCode(errorCode);
                                        CommentReplyFragment.this.showError(errorCode);
                                        if (errorCode == -9996) {
                                            ToastUtils.showReplacingToastRes(R.string.net_error_text);
                                        }
                                    }

                                    // The failure body is parsed as a BaseResult and routed to the
                                    // private showError overload at the end of this class.
                                    public void handleFailed(String json) {
                                        CommentReplyFragment.this.showError(new Gson().fromJson(json, BaseResult.class));
                                    }


                                },
                        "videoCommentReply");

    }


    /**
     * Registers VideoCommentDetailDeserializer for exactly PageItem<VideoCommonDetailReplyItem>.
     * Both TypeTokens name the same type, so fromJson uses that deserializer instead of plain
     * reflection. A new Gson is built on every call. Gson returns null for a null or empty string,
     * and that null is what applyPageData then receives.
     */
    private PageItem<VideoCommonDetailReplyItem> parseComments(String json) {
        PageItem<VideoCommonDetailReplyItem> pageItem = null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(new TypeToken<PageItem<VideoCommonDetailReplyItem>>() {
        }.getType(), new VideoCommentDetailDeserializer());
        gsonBuilder.serializeNulls();
        Gson myGson = gsonBuilder.create();

        pageItem = myGson.fromJson(json, new TypeToken<PageItem<VideoCommonDetailReplyItem>>() {
        }.getType());
        return pageItem;
    }

    /**
     * The send button works only when logged in. Otherwise it shows a login toast and opens the
     * main page for result 4102.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tv_send_common) {
            if (isLoggedIn()) {
                String input = inputEditText.getText().toString().trim();
                String content = DefaultPrefs.getInstance().getString("key_account_info", "");
                // The current user's nickname comes from the account JSON stored under
                // "key_account_info". It is compared with the reply row's user name below.
                UserInfo.DataBean dataBean = new Gson().fromJson(content, UserInfo.DataBean.class);
                String currentAccount = dataBean.getNickname();
                // Empty text after trim is rejected. So is a reply whose target has the same user
                // name as the current nickname. Both rejections hide the keyboard and send
                // nothing.
                if (TextUtils.isEmpty(input)) {
                    ToastUtils.showReplacingToast(getString(R.string.common_content_empty_hint));
                    hideInput();
                } else if (replyTarget != null && currentAccount.equals(replyTarget.getUserName())) {
                    ToastUtils.showReplacingToast(getString(R.string.can_not_reyply_urself));
                    hideInput();

                } else {
                    // The progress dialog shown here is dismissed by every callback in sendComment
                    // and by its early return when no account name is stored.
                    ProgressDialogUtil.show(getContext(), "");
                    sendComment("2", input);
                }

                // This reset runs after every branch, including the rejected ones. It is safe for
                // a send in progress because sendComment has already read replyMode and
                // replyTarget into the request parameters.
                this.replyAccount = "";
                this.replyHint = getString(R.string.reply_message);
                inputEditText.setText("");
                inputEditText.setHint(replyHint);
                replyMode = 0;
                replyTarget = null;
            } else {
                ToastUtils.showReplacingToastRes(R.string.common_login_hint);
                FragmentLauncher.openMainPageForResult(getActivity(), 4102);
            }
        }
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getApplicationWindowToken(), 0);
    }

    /**
     * Reads the stored account name again instead of relying on the value isLoggedIn cached. If
     * that name is empty, it dismisses the dialog and opens the main page instead of posting.
     */
    private void sendComment(String type, String content) {
        accountName = StringUtils.normalizeAccount(
                DefaultPrefs.getInstance().getString("key_account_name", ""));

        if (TextUtils.isEmpty(accountName)) {
            ProgressDialogUtil.dismiss();
            FragmentLauncher.openMainPage(getActivity());
            return;
        }

        // Both branches send device id, account name, type, content, videoId and commonId; only
        // the last value differs. replyMode 1 reads replyTarget, which the row reply listener
        // always sets together with the mode.
        ParamBuilder builder = ((replyMode == 0) ? ((new ParamBuilder().addDeviceId().addAccountName()
                .addParam(type)
                .addParam(content)
                .addParam(videoId)
                .addParam(commonId)).addParam(userId)
        ) : (((new ParamBuilder().addDeviceId().addAccountName())
                .addParam(type)
                .addParam(content)
                .addParam(videoId)
                .addParam(commonId))
                .addParam(replyTarget.getUserId())
        ));
        String submitUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "videoComment", builder);
        new RequestBuilder()
                .setForceNetwork(true)
                .setTag(createRequestKey(ApiUrlBuilder.buildSignature("videoComment", submitUrl)))
                .setCacheKey(ApiUrlBuilder.buildSignature("videoComment", submitUrl))
                .setUseCache(false)
                .setRequestUrl(submitUrl)
                .build()
                .executeWithTag(new ResponseCallback<BaseResult>() {
                                    @Override
                                    public void onSuccess(BaseResult json, boolean fromCache) {
                                        ProgressDialogUtil.dismiss();
                                        inputEditText.setText("");
                                        inputEditText.requestFocus();
                                        InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                        ToastUtils.showReplacingToast(getString(R.string.send_common_succeed));
                                        BusProvider.post(new VideoCommentChangeEvent(2, null));
                                        items.clear();
                                        onLoadData();

                                    }

                                    @Override
                                    public void onFailed(BaseResult json) {
                                        ProgressDialogUtil.dismiss();
                                        // The USER_SPEAK code shows the server message in a modal
                                        // dialog. Any other code goes to the toast-based
                                        // showError. The keyboard is hidden in both cases.
                                        if (json.getCode().equals(NetWorkCode.USER_SPEAK.getReturnCode())) {
                                            InjectDialogFragment dialogFragment = InjectDialogFragment.newInstance(false);
                                            dialogFragment.setMessage(json.getMsg());
                                            dialogFragment.setButtonText(StringHelper.getStringRes(R.string.I_know));
                                            dialogFragment.show(getFragmentManager(), "");
                                        } else {
                                            showError(json);
                                        }
                                        hideInput();
                                    }

                                    @Override
                                    public void onUserStatus(String json) {
                                        super.onUserStatus(json);
                                        ProgressDialogUtil.dismiss();
                                        InjectDialogFragment dialogFragment = InjectDialogFragment.newInstance(false);
                                        dialogFragment.setMessage(json);
                                        dialogFragment.setButtonText(StringHelper.getStringRes(R.string.I_know));
                                        dialogFragment.show(getFragmentManager(), "");
                                        SystemUtils.logout();
                                        BusProvider.post(new UserInfoChangeEvent());
                                    }

                                    @Override
                                    public void onEmptyData() {
                                        super.onEmptyData();
                                        ProgressDialogUtil.dismiss();
                                        ToastUtils.showReplacingToast(getString(R.string.send_common_failure));
                                        hideInput();
                                    }

                                    // Only -9996 shows a toast here; other codes only close the
                                    // progress dialog after the base handling.
                                    @Override
                                    public void onErrorCode(int errorCode) {
                                        super.onErrorCode(errorCode);
                                        ProgressDialogUtil.dismiss();
                                        if (errorCode == -9996) {
                                            ToastUtils.showReplacingToastRes(R.string.net_error_text);
                                        }
                                    }
                                },
                        "videoComment");
    }

    /**
     * Reply to a CommonDetailItem row. It stores the account and nickname and sets the hint to
     * reply_blank, then the nickname, then a full-width colon. replyMode and replyTarget are left
     * unchanged, so the next send still uses the current replyMode.
     */
    @Override
    public void onReplyClick(View view, CommonDetailItem data) {
        replyAccount = data.getAccount();
        replyNickname = data.getNickname();
        replyHint = getString(R.string.reply_blank) + replyNickname + "：";
        inputEditText.setHint(replyHint);
        inputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Caches the normalized account name in accountName after the first non-empty read and does
     * not read it again while that value is set. sendComment overwrites it on each send.
     */
    public boolean isLoggedIn() {
        if (TextUtils.isEmpty(accountName)) {
            accountName = StringUtils.normalizeAccount(
                    DefaultPrefs.getInstance().getString("key_account_name", ""));
        }
        return !TextUtils.isEmpty(accountName);
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_common_detail;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A missing network takes precedence over the server code. Code "1009" shows the deleted hint,
     * and any other code shows the server message. Calling equals on the literal means a null code
     * does not throw.
     */
    private void showError(BaseResult json) {
        if (!NetworkUtils2.isNetworkAvailable()) {
            ToastUtils.showReplacingToast(getContext().getString(R.string.net_error_text));
        } else if ("1009".equals(json.getCode())) {
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.common_deleted_hint));
        } else {
            ToastUtils.showReplacingToast(json.getMsg());
        }
    }
}
