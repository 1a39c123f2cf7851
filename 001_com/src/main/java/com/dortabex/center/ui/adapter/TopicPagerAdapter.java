/*
 * Drives a ViewPager of topic cards that loops: getCount reports Integer.MAX_VALUE whenever there
 * are topics, and instantiateItem maps each page position back onto the list with a modulo. Each
 * page is inflated fresh and shows a blurred cover image, the topic name and up to three game
 * items, and opens a topic screen on tap. Because getItemPosition returns POSITION_NONE, each
 * notifyDataSetChanged from setTopics makes the pager drop its current pages and build them again.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortabex.center.R;
import com.dortabex.center.bean.TopicItem;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.CommentGameItem;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class TopicPagerAdapter extends PagerAdapter{

	
	private Context context;
	/**
	 * The adapter owns this list and never replaces it; setTopics copies into it, so later changes
	 * to a caller's list do not show here.
	 */
	private List<TopicItem> topics=new ArrayList<>();
	private int itemMargin;
	
	public TopicPagerAdapter(Context context) {
		this.context=context;
		// Read once: this px22 dimension is the left gap given to every game item after the first.
		this.itemMargin=this.context.getResources().getDimensionPixelSize(R.dimen.px22);
	}
	
	
	
	/**
	 * Replaces the topics and rebuilds the pages. A null list empties the pager.
	 */
	public void setTopics(List<TopicItem> topics) {
		this.topics.clear();
		if (topics != null) {
			this.topics.addAll(topics);
		}
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		View itemView=LayoutInflater.from(context).inflate(R.layout.topic_item_layout, null);
		// Example: with 4 topics, page 10 shows topic 10 % 4 = 2. An empty list makes getCount 0,
		// so no page is requested and the modulo never divides by zero.
		final TopicItem topic=topics.get(position%topics.size());
		RoundImageView src=(RoundImageView)itemView.findViewById(R.id.iv_src);
		TextView subName=(TextView)itemView.findViewById(R.id.tv_subject_title);
		LinearLayout layout4Game=(LinearLayout) itemView.findViewById(R.id.layout_topicGame);
		// Empties the game row before it is filled for this page.
		layout4Game.removeAllViews();
		// The cover is drawn through a BlurTransformation, and index_banner_default is shown if
		// loading fails.
		Glide.with(context)
		.load(topic.getPhotopath())
		.error(R.mipmap.index_banner_default)
		.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(context,1,3)})
		.into(src);
		subName.setText(topic.getSubname());
		List<TopicItem.TopicGame> games=topic.getSubjectGame();
		if(games!=null&&games.size()>0){
			// show at most three games per topic
			int curCount=games.size()>3?3:games.size();
			// Example: 5 games give curCount 3 and 2 games give 2.
			for(int i=0;i<curCount;i++){
				TopicItem.TopicGame game=games.get(i);
				CommentGameItem item=new CommentGameItem(context);
				// The first item is added without params and so has no margin; each later one gets
				// wrap_content params with itemMargin on its left, so gaps fall only between
				// items.
				if(i==0){
					layout4Game.addView(item);
				}else{
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.leftMargin=itemMargin;
					layout4Game.addView(item,params);
				}
				item.setData(game);
			}
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Type 1 opens a screen by id alone; any other type passes a Bundle with the id
				// and enter_type "From_index_topic".
				if(topic.getType()==1){
					LogUtils2.logDebug("GameSpecial-log", "@@@@111");
					FragmentLauncher.openFragment4192(context,topic.getId());
				}else{
					LogUtils2.logDebug("GameSpecial-log", "@@@@222");
					Bundle bundle=new Bundle();
					bundle.putString("id", topic.getId());
					bundle.putString("enter_type","From_index_topic");
					FragmentLauncher.openFragment4121(context,bundle);
				}
			}
		});
		// The page view itself is added and returned as the page key, which isViewFromObject
		// compares by identity and destroyItem removes.
		container.addView(itemView);
		return itemView;
	}
	
	@Override
	public int getCount() {
		return topics==null||topics.size()==0?0:Integer.MAX_VALUE;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View)object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view==object;
	}

}
