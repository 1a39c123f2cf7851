/*
 * Shows one topic in a single RecyclerView: a banner with a synopsis, the topic's games, a
 * divider, related topics and an empty footer. onPreCreate reads the topic id and entry source
 * from the arguments. onLoadData reports analytics, requests the "subjectinfo" endpoint with a
 * cache key derived from the topic id, stores the returned page data and builds a fresh adapter.
 * The adapter works out each row's type and data index from the size of the first row's game list
 * and of the related-topic list.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.DetailTopicBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.bean.TopicBean;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.DownLoadItemView3;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ToastUtils;

public class TopicDetailFragment extends BaseFragment {

	/**
	 * Sets no arguments, so topicId stays unset unless a Bundle with "id" is attached before
	 * onPreCreate runs.
	 */
	public static TopicDetailFragment newInstance() {
		TopicDetailFragment instance = new TopicDetailFragment();

		return instance;
	}

	private String topicId;
	/**
	 * Stays null until the first successful response; getItemCount returns 0 while it is null.
	 */
	private PageItemData<DetailTopicBean> topicData;
	private RecyclerView recyclerView;
	private TopicDetailAdapter adapter;
	private String enterType;

	@Override
	public void onPreCreate() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			topicId = arguments.getString("id", "");
			enterType = arguments.getString("enter_type", "");
		}
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.topic_detail;
	}

	@Override
	public void initViews(View view) {
		headerTitleRes(R.string.topic_detail);
		recyclerView = (RecyclerView) findViewById(R.id.rv_topic_game);
		Log.d("gameSpecial-log","1242sadfs");
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
		// Reports the click with the entry source, then logs "9.2." followed by the topic id; for
		// id 12 that is "9.2.12".
		AnalyticsReporter.reportEvent("topic_click", enterType);
		AnalyticsReporter.getInstance().appendLog("9.2." + topicId);

		// The topic id is the only parameter added after the device and app info.
		HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
				.addDeviceId().addAppInfo().addParam(topicId);
		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "subjectinfo", builder);
		// The same hash of endpoint name and topic id serves as request tag and cache key.
		// onSuccess receives a fromCache flag, and every call rebuilds the adapter.
		HttpRequester newRequest = new HttpRequester.RequestBuilder()
				.setTag(createRequestKey(ApiUrlBuilder.hashParams("subjectinfo", topicId)))
				.setUseCache(true)
				.setForceNetwork(true)
				.setCacheKey(ApiUrlBuilder.hashParams("subjectinfo", topicId))
				.setRequestUrl(url)
				.build();
		newRequest.executeWithTag(new ResponseCallback<PageItem<DetailTopicBean>>() {
			@Override
			public void onSuccess(PageItem<DetailTopicBean> response, boolean fromCache) {
				topicData = response.getData();
				bindTopicList();
			}

			@Override
			public void onFailed(PageItem<DetailTopicBean> response) {
				ToastUtils.showReplacingToast(response.getMsg());
			}

			@Override
			public void onErrorCode(int errorCode) {
				super.onErrorCode(errorCode);
				showError(errorCode);
				// Error code -9996 also shows the network-error toast, after the error state is
				// shown.
				if (errorCode == -9996) {
					ToastUtils.showReplacingToastRes(R.string.net_error_text);
				}
			}
		}, "subjectinfo");
	}

	/**
	 * Creates a new adapter and layout manager on every call, so each successful response renders
	 * the list from scratch.
	 */
	public void bindTopicList(){
		adapter=new TopicDetailAdapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);
		showContentState();
	}

	@Override
	protected boolean useHeaderBar() {
		return true;
	}

	@Override
	protected String getPageName() {
		return "page_topic_detail";
	}

	/**
	 * Reads topicData directly and assumes getRows() holds at least one entry whenever topicData
	 * is set.
	 */
	class TopicDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			// Types 1 to 5 map to the banner, game, divider, related-topic and footer layouts; any
			// other type leaves holder null.
			switch (viewType) {
				case 1:
					View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.detail_topic_item, null,false);
					LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					view1.setLayoutParams(layoutParams1);
					holder = new TopicBannerViewHolder(view1);
					break;
				case 2:
					View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.detail_topic_item2, null,false);
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					view2.setLayoutParams(layoutParams2);
					holder = new GameItemViewHolder(view2);
					break;
				case 3:
					View view3 = LayoutInflater.from(getActivity()).inflate(R.layout.detail_topic_item3, null,false);
					LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					view3.setLayoutParams(layoutParams3);
					holder = new DividerViewHolder(view3);
					break;
				case 4:
					View view4 = LayoutInflater.from(getActivity()).inflate(R.layout.detail_topic_item4, null,false);
					LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					view4.setLayoutParams(layoutParams4);
					holder = new RelatedTopicViewHolder(view4);
					break;
				case 5:
					View view5 = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null,false);
					LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					view5.setLayoutParams(layoutParams5);
					holder = new EmptyViewHolder(view5);
					break;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (getItemViewType(position)){
				case 1:
					TopicBannerViewHolder topicBannerViewHolder = (TopicBannerViewHolder) holder;
					GlideUtils.loadImageWithResId(topicBannerViewHolder.bannerImage,topicData.getRows().get(0).getPhotopath(),R.mipmap.banner_default);
					topicBannerViewHolder.introduceText.setText(topicData.getRows().get(0).getSynopsis());
					break;
				case 2:
					GameItemViewHolder gameItemViewHolder = (GameItemViewHolder) holder;
					// The game index is position - 1 because row 0 is the banner.
					gameItemViewHolder.gameItem.bind(topicData.getRows().get(0).getGamelist().get(position-1),"topic");
					break;
				case 3:
					DividerViewHolder dividerViewHolder = (DividerViewHolder) holder;

					break;
				case 4:
					RelatedTopicViewHolder relatedTopicViewHolder = (RelatedTopicViewHolder) holder;
					// Related-topic index is position minus the game count minus 2 (banner and
					// divider). With 3 games, position 5 gives 5 - 3 - 2 = 0, the first related
					// topic.
					relatedTopicViewHolder.sjnoText.setText(topicData.getRows2().get(position-topicData.getRows().get(0).getGamelist().size()-2).getSjno());
					relatedTopicViewHolder.topicNameText.setText(topicData.getRows2().get(position-topicData.getRows().get(0).getGamelist().size()-2).getSubname());
					relatedTopicViewHolder.relateTopicLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The index is recomputed at click time from the same position. Type 1
							// topics open through openFragment4192 with just the id; every other
							// type opens through openFragment4121 with the id and "From List" as
							// the entry source.
							TopicBean bean = topicData.getRows2().get(position - topicData.getRows().get(0).getGamelist().size() - 2);
							if (bean.getType() == 1) {
								FragmentLauncher.openFragment4192(getContext(), bean.getId());
							} else {
								Bundle bundle = new Bundle();
								bundle.putString("id", bean.getId());
								bundle.putString("enter_type", "From List");
								FragmentLauncher.openFragment4121(getContext(), bundle);
							}
						}
					});
					break;
				case 5:
					EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
					// The footer row hides its rl_topic layout.
					emptyViewHolder.topicLayout.setVisibility(View.GONE);
					break;
			}
		}

		// Rows: banner, the games, a divider, the related topics, then an empty footer
		@Override
		public int getItemViewType(int position) {
			// Example with 3 games and 2 related topics: row 0 banner, rows 1 to 3 games, row 4
			// divider, rows 5 and 6 related topics, and row 7, the only remaining row, is the
			// footer.
			if (position == 0){
				return 1;
			}
			if (position > 0 && position < (topicData.getRows().get(0).getGamelist().size()+1)){
				return 2;
			}
			if (position == (topicData.getRows().get(0).getGamelist().size()+1)){
				return 3;
			}
			if (position > (topicData.getRows().get(0).getGamelist().size()+1)&&
					position < (topicData.getRows().get(0).getGamelist().size()+topicData.getRows2().size()+2)){
				return 4;
			}
			return 5;
		}

		@Override
		public int getItemCount() {
			// Games plus three fixed rows (banner, divider, footer) plus related topics; 3 games
			// and 2 related topics give 3 + 3 + 2 = 8 rows.
			return topicData==null?0:topicData.getRows().get(0).getGamelist().size()+3+topicData.getRows2().size();
		}



		class TopicBannerViewHolder extends RecyclerView.ViewHolder{

			ImageView bannerImage;
			TextView introduceText;

			public TopicBannerViewHolder(View itemView) {
				super(itemView);
				bannerImage = (ImageView) itemView.findViewById(R.id.iv_topic_banner);
				introduceText = itemView.findViewById(R.id.tv_introduce);
			}
		}

		class GameItemViewHolder extends RecyclerView.ViewHolder{

			DownLoadItemView3 gameItem;

			public GameItemViewHolder(View itemView) {
				super(itemView);
				gameItem = (DownLoadItemView3) itemView.findViewById(R.id.down_item);
			}
		}

		class DividerViewHolder extends RecyclerView.ViewHolder{

			public DividerViewHolder(View itemView) {
				super(itemView);
			}
		}

		class RelatedTopicViewHolder extends RecyclerView.ViewHolder{

			TextView sjnoText;
			TextView topicNameText;
			TextView dateText;
			RelativeLayout relateTopicLayout;

			public RelatedTopicViewHolder(View itemView) {
				super(itemView);
				sjnoText = itemView.findViewById(R.id.tv_sjno);
				topicNameText = itemView.findViewById(R.id.tv_topic_name);
				dateText = itemView.findViewById(R.id.tv_date);
				relateTopicLayout = (RelativeLayout) itemView.findViewById(R.id.rl_relate_topic);
			}
		}
		class EmptyViewHolder extends RecyclerView.ViewHolder {
			RelativeLayout topicLayout;
			public EmptyViewHolder(View itemView) {
				super(itemView);
				topicLayout = itemView.findViewById(R.id.rl_topic);
			}
		}
	}
}
