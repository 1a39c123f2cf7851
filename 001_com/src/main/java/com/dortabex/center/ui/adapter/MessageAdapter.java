/*
 * Turns a list of MessageBean notifications into rows whose icon, text and tap target depend on
 * the message's event code. Each bind first clears the icon, text and click listener, then at most
 * one event branch restores them, since each if tests event values that no other branch tests.
 * Taps open screens through FragmentLauncher, mostly keyed by the message's gameid and eventid.
 * setMessages swaps the list without notifying, so the caller has to trigger a refresh afterward.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.MessageBean;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.ui.adapter.holder.MessageItemViewHolder;
import com.dortabex.center.ui.fragment.FragmentLauncher;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Null until setMessages is first called; getItemCount and bindMessage both treat null as no
     * rows.
     */
    private List<MessageBean> messages;

    public MessageAdapter(Context context) {
        this.context=context;
    }

    /**
     * Clears the previously held list object before replacing the reference, so any other code
     * still holding that old list sees it emptied.
     */
    public void setMessages(List<MessageBean> messages){
        if (this.messages!=null){
            this.messages.clear();
        }
        this.messages=messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container  , int viewType) {
        return createMessageViewHolder(container,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is cast to MessageItemViewHolder, which holds because onCreateViewHolder
        // only builds that type.
        bindMessage((MessageItemViewHolder) holder, position);
    }


    public MessageItemViewHolder createMessageViewHolder(ViewGroup container, int viewType){
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_messagel_list, null);
        return new MessageItemViewHolder(view);
    }

    /**
     * Handled events are 1, 2, 3, 4, 10, 11, 12 and 13; an event with no matching branch leaves
     * the holder cleared.
     */
    public void bindMessage(final MessageItemViewHolder viewHolder, int position){
        if (messages != null && messages.size() != 0) {
            final MessageBean message = messages.get(position);
            // Resetting first is needed because holders are recycled; without it, a row for an
            // unhandled event would show the previous message's icon, text and click action.
            viewHolder.iconView.setBackgroundResource(0);
            viewHolder.contentText.setText("");
            viewHolder.itemLayout.setOnClickListener(null);
            // Event 1 shows the received icon and the comment text formatted with the memo; a tap
            // calls openFragment4134 with the gameid and with the eventid under the commonid key.
            if (message.getEvent() == 1) {
                viewHolder.iconView.setBackgroundResource(R.mipmap.receive_new);
                viewHolder.contentText.setText(String.format(context.getResources().getString(R.string.list_comment_tips), message.getMemo()));
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing when gameid is null.
                        if (message.getGameid() != null) {
                            Bundle bundle=new Bundle();
                            bundle.putString("gameid", message.getGameid());
                            bundle.putString("commonid", message.getEventid());
                            FragmentLauncher.openFragment4134(context, bundle);
                            Log.i("#########1########", message.getEvent() + "");
                        }
                    }
                });
            }
            // && binds tighter than ||, so event 2 always matches while event 4 matches only with
            // a non-null memo; event 4 with a null memo falls through and the row stays cleared.
            if (message.getEvent() == 2 || message.getEvent() == 4 && message.getMemo() != null) {
                viewHolder.iconView.setBackgroundResource(R.mipmap.message_report);
                viewHolder.contentText.setText(String.format(context.getResources().getString(R.string.list_report_tips), message.getMemo()));
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (message.getGameid() != null) {
                            Bundle bundle=new Bundle();
                            bundle.putString("gameid", message.getGameid());
                            bundle.putString("commonid", message.getEventid());
                            FragmentLauncher.openFragment4134(context, bundle);
                            Log.i("#########1########", message.getEvent() + "");
                        }
                    }
                });
            }
            // Event 3 uses the fixed feed reply text and opens the feed reply screen with only the
            // eventid; the tap is still gated on a non-null gameid.
            if (message.getEvent() == 3) {
                viewHolder.iconView.setBackgroundResource(R.mipmap.message_report);
                viewHolder.contentText.setText(R.string.feed_reply);
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (message.getGameid() != null) {
                            Bundle bundle=new Bundle();
                            bundle.putString("eventid", message.getEventid());
                            FragmentLauncher.openFeedReply(context, bundle);
                            Log.i("#########1########", message.getEvent() + "");
                        }
                    }
                });
            }
            // Events 10 and 11 reuse the report text, but a tap opens the ShuoyouDetail carried on
            // the message itself; the open is skipped when that detail is null, and the log line
            // runs either way.
            if (message.getEvent() == 10||message.getEvent() == 11) {
                viewHolder.iconView.setBackgroundResource(R.mipmap.message_report);
                viewHolder.contentText.setText(String.format(context.getResources().getString(R.string.list_report_tips), message.getMemo()));
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ShuoyouDetail shuoyouDetail=message.getShuoyou();
                        if (shuoyouDetail != null) {
                            FragmentLauncher.openShuoyouWeb(context,shuoyouDetail);
                        }
                        Log.i("#########1########", message.getEvent() + "");
                    }
                });
            }
            // Event 12 builds a new ShuoyouDetail on tap, with a URL ending in the eventid, the
            // action bar shown and a fixed title, and opens it through openShuoyouWeb.
            if (message.getEvent() == 12) {
                viewHolder.iconView.setBackgroundResource(R.mipmap.receive_new);
                viewHolder.contentText.setText(String.format(context.getResources().getString(R.string.list_comment_tips), message.getMemo()));
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (message.getGameid() != null) {
                            ShuoyouDetail shuoyou=new ShuoyouDetail();
                            shuoyou.setUrl("https://www.gamehub.example/saygame/index.html?vid=400#/reply/"+message.getEventid());
                            shuoyou.setId("400");
                            shuoyou.setShowActionbar(true);
                            shuoyou.setBarTitle("评论详情");
                            FragmentLauncher.openShuoyouWeb(context,shuoyou);
                            Log.i("#########1########", message.getEvent() + "");
                        }
                    }
                });
            }
            // Event 13 shows the memo when it is non-empty and the default game comment text
            // otherwise; a tap opens game detail for the gameid, passing the string notification
            // and false.
            if (message.getEvent() == 13) {
                viewHolder.iconView.setBackgroundResource(R.mipmap.receive_new);
                if (TextUtils.isEmpty(message.getMemo())) {
                    viewHolder.contentText.setText(context.getResources().getString(R.string.list_commentgame_tips));
                }else{
                    viewHolder.contentText.setText(message.getMemo());
                }
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (message.getGameid() != null) {
                            FragmentLauncher.openGameDetailNewTask(context,message.getGameid(),"notification",false);
                            Log.i("#########1########", message.getEvent() + "");
                        }
                    }
                });
            }

        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 before any list is set.
        return messages == null ? 0 : messages.size();
    }

}
