/*
 * Shows a chat transcript in a RecyclerView, drawing each RobotInfo as either a robot bubble or a
 * user bubble. getItemViewType picks type 3 when the entry's robot bean reports a user message and
 * type 2 otherwise. onCreateViewHolder passes that type to createChatHolder, which wraps a new
 * ChatRobotView or ChatUserView. onBindViewHolder then casts the holder's itemView back to the
 * matching view and hands it the entry before the LoadMoreAdapter binding runs. The list itself,
 * dataList, is held by the base class and filled through the constructor.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dortabex.center.bean.RobotInfo;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.chat.ChatRobotView;
import com.dortabex.center.ui.widget.chat.ChatUserView;

import java.util.List;

public class ChatAdapter extends LoadMoreAdapter {
    /**
     * Used as the Context for every bubble view created in createChatHolder.
     */
    private Activity activity;

    public ChatAdapter(Activity activity, List<RobotInfo> dataSet) {
        super(dataSet);
        this.activity = activity;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent, viewType);
    }

    @Override
    protected void bindItemViewHolder(final RecyclerView.ViewHolder holder, Object obj, final int position, final int itemType) {
        bindChat((ItemViewHolder) holder, (RobotInfo) obj, position, itemType);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 收到/发送消息的类型
     */
    @Override
    public int getItemViewType(int position) {
        // An empty list yields type 0, which createChatHolder does not handle, so it returns null
        // for that type.
        if (dataList.size() == 0) {
            return 0;
        }
        return ((RobotInfo) dataList.get(position)).getRobotBean().isUser() ? 3 : 2;
    }

    /**
     * 创建消息的Item
     */
    public ItemViewHolder createChatHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2:
                return new ItemViewHolder(new ChatRobotView(activity));
            case 3:
                return new ItemViewHolder(new ChatUserView(activity));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 2:
                ((ChatRobotView) holder.itemView).setData((RobotInfo) dataList.get(position));
                break;
            case 3:
                ((ChatUserView) holder.itemView).setData((RobotInfo) dataList.get(position));
                break;
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatHolder(parent, viewType);
    }

    protected ItemViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected void bindChat(ItemViewHolder holder, RobotInfo robotInfo, int position, int itemType) {
    }
}
