/*
 * Shows the paged topic list under a header bar, with pull-to-refresh turned off. Each onLoadData
 * requests one page of 20 from the "subjectlist" endpoint for the base class's current pageIndex
 * and passes the response to applyPageData. Empty results and error codes go to the base class's
 * empty-state handling, and a failed response shows the server's message.
 */
package com.dortabex.center.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.TopicBean;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.ui.adapter.TopicAdapter;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.utils.ToastUtils;

public class TopicListFragment extends RecyclerFragment {

	public static TopicListFragment newInstance() {
		return new TopicListFragment();
	}

	@Override
	protected boolean usePullRefresh() {
		return false;
	}

	@Override
	protected boolean useHeaderBar() {
		return true;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		headerTitleRes(R.string.topic);
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return createTopicAdapter();
	}

	protected TopicAdapter createTopicAdapter() {
		return new TopicAdapter(getContext(), items);
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();

		int pageSize = 20;
		// The three int parameters are sent in order: 0, the page size, then the page index.
		HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
				.addDeviceId().addAppInfo().addIntParam(0).addIntParam(pageSize).addIntParam(pageIndex);
		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "subjectlist", builder);
		// Tag and cache key include the page index, so each page caches separately. The cache is
		// used only for page 1; later pages always come from the network.
		HttpRequester newRequest = new HttpRequester.RequestBuilder()
				.setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams("subjectlist", "" + pageIndex)}))
				.setRequestUrl(url)
				.setCacheKey(ApiUrlBuilder.hashParams("subjectlist", "" + pageIndex))
				.setForceNetwork(true)
				.setUseCache(pageIndex == 1)
				.build();
		newRequest.executeWithTag(new ResponseCallback<PageItem<TopicBean>>() {
			@Override
			public void onSuccess(PageItem<TopicBean> response, boolean fromCache) {
				applyPageData(response, fromCache);
			}

			@Override
			public void onFailed(PageItem<TopicBean> response) {
				ToastUtils.showReplacingToast(response.getMsg());
			}

			@Override
			public void onEmptyData() {
				super.onEmptyData();
				// An empty response lets the base class decide whether to show its empty state.
				checkEmptyStateDefault();
			}

			@Override
			public void onErrorCode(int errorCode) {
				super.onErrorCode(errorCode);
				// The error code goes to the base class, which handles a load that produced no
				// rows.
				handleEmptyLoad(errorCode);
			}
		}, "subjectlist");
	}

	@Override
	protected String getPageName() {
		return "page_topic_list";
	}
}
