/*
 * Shows the message centre's comment list as a paged recycler screen, and reloads it from the
 * network each time the fragment resumes. onLoadData builds a "messageList" URL and requests it
 * with the cache turned off. It stamps each returned row with view type 2001 and passes the page
 * to applyPageData. installItemViewFactory maps that same number to MessageCommentItemView, so the
 * two values must stay equal. Once setTabLayout has been called, the unread total from each
 * successful response is written to tab 0 of the shared CountTabLayout.
 */
package com.dortabex.center.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.MessageCommentEntity;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.CountTabLayout;
import com.dortabex.center.ui.widget.MessageCommentItemView;

import java.util.List;

/**
 * 消息中心，评论
 */
public class MessageCommentFragment extends RecyclerFragment {
    /**
     * Stays null until setTabLayout is called, and onSuccess checks for that before it updates the
     * unread count.
     */
    private CountTabLayout tabLayout;
    /**
     * Assigned only in initAdapter, which is reached through createAdapter. installItemViewFactory
     * dereferences it, so the adapter must exist before initViews reaches that call.
     */
    private CommonAdapter adapter;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return initAdapter();
    }

    public static MessageCommentFragment newInstance() {
        return new MessageCommentFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_msg_comment;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setPullRefreshEnabled(false);
        installItemViewFactory();
    }

    @Override
    protected boolean useStateView() {
        return true;
    }

    public void setTabLayout(CountTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on every resume rather than once, so coming back to this page always fetches the
        // current pageIndex again.
        onLoadData();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // With no stored account the user id is an empty string, and it still goes through
        // StringUtils.convert before it is added as a parameter.
        String userId = DefaultPrefs.getInstance().getString("key_account_name", "");
        String userId2 = StringUtils.convert(userId);
        // The parameters are device id, converted user id, a fixed page size of 20 and the current
        // page index, in that order.
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId().addParam(userId2).addIntParam(20).addParam(pageIndex);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "messageList", paramBuilder);

        RequestBuilder builder = new RequestBuilder();
        // setUseCache(false) together with setForceNetwork(true) makes every load hit the network.
        // The request carries the tag "messageList".
        builder.setRequestUrl(url).setUseCache(false).setForceNetwork(true).build().executeWithTag(new ResponseCallback<PageItem<MessageCommentEntity>>() {
            @Override
            public void onSuccess(PageItem<MessageCommentEntity> data, boolean isCache) {
                Log.d("MsgComment-onSuccess", "onSuccess");
                Log.d("MsgComment-onSuccess", "" + new Gson().toJson(data));
                PageItemData<MessageCommentEntity> pageData = data.getData();
                // The rows are read again from data.getData(), which is the same object as
                // pageData. Each row is stamped 2001 before applyPageData, so the adapter's
                // factory builds a MessageCommentItemView for it.
                List<MessageCommentEntity> list = data.getData().getRows();
                for (MessageCommentEntity item : list) {
                    item.setRecItemType(2001);
                }
                if (tabLayout != null) {
                    // Index 0 is the comment tab because MessageFragment adds this fragment to its
                    // pager first.
                    tabLayout.setTabCount(0, pageData.getUnreadTotal());
                }
                applyPageData(data, isCache);
            }

            @Override
            public void onFailed(PageItem<MessageCommentEntity> data) {
                Log.d("MsgComment-onFailed", "onFailed");
                // A failed response restores the content state and shows no error view, unlike
                // onErrorCode.
                showContentState();
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                Log.d("MsgComment-onEmpty", "onEmpty");
                showEmptyStateWithImage();
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                Log.d("MsgComment-onError", "onError" + errorCode);
                showError(errorCode);
            }

            @Override
            public void onResponse(String responseString, int errorCode) {
                super.onResponse(responseString, errorCode);
                Log.d("MsgComment-response", "response");
                Log.d("MsgComment-response", responseString+ "");
            }
        }, "messageList");

    }

    private void installItemViewFactory() {
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int viewType, ViewGroup parent) {
                switch (viewType) {
                    case 2001:
                        return new MessageCommentItemView(getContext());
                }
                // Any view type other than 2001 yields null.
                return null;
            }

            // The casts assume every bound item is a MessageCommentEntity shown in a
            // MessageCommentItemView, which holds because every row is stamped 2001 in onSuccess.
            @Override
            public void bindView(ItemViewHolder viewHolder, CommonItemType item, int position) {
                ((MessageCommentItemView) viewHolder.itemView).setData((MessageCommentEntity) item);
            }
        });
    }

    /**
     * The adapter is built over the same items list that the base class fills, so page data
     * applied there appears in this adapter.
     */
    protected CommonAdapter initAdapter() {
        adapter = new CommonAdapter(getContext(), items);
        return adapter;
    }
}
