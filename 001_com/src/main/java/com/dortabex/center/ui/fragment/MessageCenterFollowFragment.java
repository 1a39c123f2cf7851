/*
 * Shows a paged list of message-center entries fetched ten per page, with each row drawn by
 * MessageCenterFollowItemView. createAdapter delegates to createAdapter5, which stores the adapter
 * in a field. setupAdapter, called from initViews, then installs the item factory on it, so the
 * base class must create the adapter before initViews runs. Each successful non-empty page also
 * posts the four unread counts on the event bus.
 */
package com.dortabex.center.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.MessageCenterEntity;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.MessageCenterRedDotEvent;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.MessageCenterFollowItemView;

/**
 * 消息中心关注
 */
public class MessageCenterFollowFragment extends RecyclerFragment {
    private CommonAdapter adapter;
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter5();
    }

    public static MessageCenterFollowFragment newInstance() {
        return new MessageCenterFollowFragment();
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        // Pull-to-refresh is disabled, so data comes only from onLoadData.
        setPullRefreshEnabled(false);
        setupAdapter();
    }

    private void setupAdapter() {
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int itemViewType, ViewGroup parent) {
                // Every view type gets the same row view, and bindView casts each item to
                // MessageCenterRows.
                return new MessageCenterFollowItemView(getContext());
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType item, int position) {
                final MessageCenterEntity.MessageCenterRows items =(MessageCenterEntity.MessageCenterRows) item;
                ((MessageCenterFollowItemView)holder.itemView).setData(items);
            }
        });
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // pageIndex is maintained by the base class, and 10 is the page size.
        ApiClient.getInstance().getUserMessageList(pageIndex, 10, 3, new ResponseCallback<BaseDataResult<MessageCenterEntity>>() {
            @Override
            public void onSuccess(BaseDataResult<MessageCenterEntity> bean, boolean isEmptyData) {
                MessageCenterEntity data =  bean.getData();
                // An empty page shows the empty state whatever page it is, and in that case no
                // unread-count event is posted.
                if(data.getRows().isEmpty()){
                    showEmptyState();
                } else {
                    applyListData(data.getTotalpage(), data.getPage(),  data.getRows(), isEmptyData);
                    // 消息未读数量
                    BusProvider.post(new MessageCenterRedDotEvent(bean.getData().getUnread0(),bean.getData().getUnread1(),
                            bean.getData().getUnread2(),bean.getData().getUnread3()));
                }
            }
            @Override
            public void onFailed(BaseDataResult<MessageCenterEntity> errorBean) {
                showEmptyState();
            }
            @Override
            public void onErrorCode(int errorCode) {
                showError(errorCode);
            }
            @Override
            public void onEmptyData() {
                showEmptyState();
            }
        });
    }
    protected CommonAdapter createAdapter5() {
        adapter = new CommonAdapter(getContext(), items);
        // The footer shown when no more pages remain carries no text.
        adapter.setNoMoreText("");
        return adapter;
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_message_center_follow;
    }

    @Override
    protected boolean useStateView() {
        return true;
    }
}
