/*
 * Shows a title above a gallery held in an elastic scroll container and listens to that
 * container's pulls. A right pull opens another screen, and a left pull does nothing. When the
 * view leaves the window, it writes the container's scroll offsets onto the first topic item if a
 * topic list is present.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.TopicItem;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;

import java.util.List;

public class IndexTopicItem extends LinearLayout implements ElasticScrollView.ElasticListener {
	private TextView titleView;
	private LinearLayoutContainer galleryContainer;
	private ElasticScrollView scrollContainer;

	private List<TopicItem> topicItems;

	private SparseArray<View> viewCache = new SparseArray<View>();

	public IndexTopicItem(Context context) {
		this(context, null);
	}

	public IndexTopicItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndexTopicItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	//初始化ui
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.indextopicitem, this);
		galleryContainer = ViewFinder.findView(this, R.id.id_gallery);
		scrollContainer = ViewFinder.findView(this, R.id.scrollview_container);
		titleView = ViewFinder.findView(this, R.id.tv_title);
		// Registers this view for the pull callbacks handled below.
		scrollContainer.setElasticListener(this);
	}

	@Override
	public void onPullLeft() {
	}

	@Override
	public void onPullRight() {

		FragmentLauncher.openFragment4119(getContext());

	}

	// 当滑动视图脱离的Window时，保存当前滑动的位置
	@Override
	protected void onDetachedFromWindow() {
		// The scroll offsets are still readable after the super call, so they are taken here.
		super.onDetachedFromWindow();
		if (topicItems != null) {
			// Only the first element receives the offsets, so a non-null list must also be
			// non-empty: get(0) on an empty list throws.
			topicItems.get(0).setScrollPosition(scrollContainer.getScrollX(),
					scrollContainer.getScrollY());
		}
	}
}
