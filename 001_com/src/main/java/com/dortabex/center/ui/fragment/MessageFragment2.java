/*
 * Shows the stored message history as a list. onLoadData parses each saved JSON string into a
 * MessageBean and drops entries whose event is 0. It passes the rest to the adapter and to the
 * base class's items list. A NotificationEvent from the bus reloads the list and refreshes the
 * adapter.
 */
package com.dortabex.center.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.dortabex.center.bean.MessageBean;
import com.dortabex.center.business.manager.MessageHistory;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.NotificationEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.adapter.MessageAdapter;
import com.dortabex.center.ui.fragment.base.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment2 extends BaseListFragment {
	private List<MessageBean> messages;
	private MessageAdapter adapter;

	@Override
	protected RecyclerView.Adapter createAdapter() {
		// createAdapter8 also keeps the adapter in a field, because onLoadData and
		// getNotificationMessage use it later.
		return createAdapter8();
	}

	public static MessageFragment2 newInstance() {
		return new MessageFragment2();
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		// Clears the new-message flag when the list is opened, then posts a NotificationEvent so
		// bus subscribers can react.
		DefaultPrefs.getInstance().putBoolean("new_message_tips", false);
		BusProvider.post(new NotificationEvent());
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
		messages = new ArrayList<>();
		messages.clear();
		List<String> temp = MessageHistory.getInstance().getMessages();
		Gson gson = new Gson();
		// With no stored history this returns before the adapter or the view state is touched, so
		// neither the content nor the empty state is shown.
		if(temp==null)
			return;
		for (String message : temp) {
			MessageBean bean = gson.fromJson(message, MessageBean.class);
			// For example, three stored strings with events 0, 2 and 5 produce a list of two.
			if(bean.getEvent()==0)continue;
			messages.add(bean);
		}
		adapter.setMessages(messages);
		if (messages != null && messages.size() != 0 && items != null) {
			items.addAll(messages);
			showContentState();
		} else {
			showEmptyState();
		}
	}

	protected MessageAdapter createAdapter8() {
		adapter = new MessageAdapter(getContext());
		return adapter;
	}

	@Subscribe
	public void getNotificationMessage(NotificationEvent event) {
		if (event != null) {
			if (adapter != null) {
				onLoadData();
				adapter.notifyDataSetChanged();
			}
		}
	}
}
