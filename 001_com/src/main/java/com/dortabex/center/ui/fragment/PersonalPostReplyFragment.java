/*
 * Shows the forum post replies of one user as a list that is loaded as a single page. newInstance
 * puts the user id into the arguments, and onPreCreate reads it back. createAdapter builds the
 * adapter that initViews then gives its view callbacks. onLoadData sends a request for the reply
 * list. It tags every returned row with item type 2001, so the adapter callback draws each row
 * with a PersonalReplyPostItemView, then passes the page to the base class.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PersonalPostReplyEntity;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.http.api.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter3.BaseViewHolder;
import com.dortabex.center.ui.adapter3.CommonItemAdapter;
import com.dortabex.center.ui.adapter3.CommonItemCallback;
import com.dortabex.center.ui.fragment.base.BaseListFragment2;
import com.dortabex.center.ui.widget.PersonalReplyPostItemView;
import com.dortabex.center.utils.LogUtils;

/**
 * 查看个人中心的 - 帖子回复 - fragment
 */
public class PersonalPostReplyFragment extends BaseListFragment2 {

    /**
     * Set only in newAdapter and used by initAdapterCallbacks, so the base class must call
     * createAdapter before initViews reaches that method.
     */
    private CommonItemAdapter adapter;
    private String userId;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    protected CommonItemAdapter newAdapter() {
        adapter = new CommonItemAdapter(getContext(), dataList);
        return adapter;
    }

    @Override
    public void onPreCreate() {
        // Needs arguments holding "uid", as newInstance supplies; a fragment built some other way
        // has no arguments here.
        userId = getArguments().getString("uid");
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        // Only one page of up to 20 rows is ever requested, because further pages are never
        // loaded.
        setLoadMoreEnabled(false);
        initAdapterCallbacks();
    }

    private void initAdapterCallbacks() {
        adapter.setCallback(new CommonItemCallback() {
            @Override
            public View createView(int viewType, ViewGroup parent) {
                View view;
                switch (viewType) {
                    // 2001 is the same type that loadPosts stamps on each row; any other view type
                    // gets a null view.
                    case 2001:
                        view = new PersonalReplyPostItemView(getContext());
                        break;
                    default:
                        view = null;
                        break;
                }
                return view;
            }

            // The cast is valid because every row comes from loadPosts, where each one is a
            // PersonalPostReplyEntity tagged 2001.
            @Override
            public void bindView(BaseViewHolder viewHolder, CommonItemType model, int position) {
                // 内容数据
                PersonalPostReplyEntity replyEntity = (PersonalPostReplyEntity) model;
                ((PersonalReplyPostItemView) viewHolder.itemView).setData(replyEntity);
            }
        });
    }

    /**
     * Use this factory instead of the constructor so that onPreCreate finds the user id under
     * "uid".
     */
    public static PersonalPostReplyFragment newInstance(String userId) {
        PersonalPostReplyFragment fragment = new PersonalPostReplyFragment();
        Bundle args = new Bundle();
        args.putString("uid", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadPosts();
    }

    private void loadPosts() {
        // The account name is stored encoded in preferences and is decoded before sending; if it
        // is absent, an empty string is decoded.
        String phoneNumber = StringUtils.decode(PreferenceManager.getInstance().getString("key_account_name", ""));
        // 请求时需要用到的参数
        RequestBuilder builder = new RequestBuilder().init().add(phoneNumber).add(userId).add(pageIndex).add(20);
        // The parameters are positional and their order matters: account, viewed user id, current
        // pageIndex, page size 20; for example, page 1 asks for rows 1 to 20 of that user's
        // replies.
        String url = UrlBuilder.build(AppContext.getApiHost(), "bbsUserPostReplyList", builder);
        // Always fetches from the network but writes the response to the cache under the tag
        // passed as the second execute argument.
        new RequestExecutor()
                .setUrl(url).setReadCache(false).setWriteCache(true).build()
                .execute(new ResponseCallback<PageItem<PersonalPostReplyEntity>>() {
                    @Override
                    public void onSuccess(PageItem<PersonalPostReplyEntity> result, boolean cache) {
                        // 赋值添加新类型
                        for (PersonalPostReplyEntity replyData : result.getData().getRows()) {
                            // Without this type, createView would match no case and return null
                            // for the row.
                            replyData.setRecItemType(2001);
                        }
                        PersonalPostReplyFragment.this.applyPageData(result, cache);
                        LogUtils.log("getPost-log", new Gson().toJson(result));
                        showContentState();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        showEmptyState();
                    }

                    @Override
                    public void onError(int exception) {
                        super.onError(exception);
                    }

                    @Override
                    public void onRawResponse(String msg, int status) {
                        super.onRawResponse(msg, status);
                        // The raw response is logged only after it is decoded with
                        // StringUtils.decode.
                        LogUtils.log("getPostxxx-log", "" + StringUtils.decode(msg));
                    }

                    @Override
                    public void onFailure(PageItem<PersonalPostReplyEntity> result) {
                    }

                }, "BBSUSERPOSTREPLYLIST");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.personal_post_fragment;
    }

}
