/*
 * Shows the signed-in user's collection list, which mixes two item kinds that
 * CollectNetDeserializer builds from the JSON. onLoadData reads the stored account name. With no
 * account, the first call opens the main page for result 8201 and later calls show a login hint.
 * With an account, it fetches the collect_list endpoint from the network without cache. Rows are
 * tagged 2001 for GameInfoList and 2002 for ShuoyouDetail, copied into CollectManager and handed
 * to applyPageData, while the adapter's factory maps those types to a download item layout or an
 * IndexContentWebView. A CollectionChangeEvent or any activity result runs the load again.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.CollectNetDeserializer;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.manager.CollectManager;
import com.dortabex.center.business.network.request.callback.JsonResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.CollectionChangeEvent;
import com.dortabex.center.common.bean.CollectItemType;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.DownLoadItemView;
import com.dortabex.center.ui.widget.IndexContentWebView;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

public class CollectFragment extends RecyclerFragment {

	private CommonAdapter adapter;
	/**
	 * Static, so all instances share it; initViews sets it back to true and the first logged-out
	 * load sets it to false, so the redirect happens at most once per view creation.
	 */
	public static Boolean firstLoad = true;

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return createCollectAdapter();
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		headerTitleRes(R.string.collection_title);
		firstLoad = true;
		// adapter is used here without a null check, so createCollectAdapter must already have
		// run.
		adapter.setItemViewFactory(new ItemViewFactory() {
			@Override
			public View createView(int viewType, ViewGroup parent) {
				switch (viewType) {
				case 2001:
					return LayoutInflater.from(getContext()).inflate(R.layout.item_collect_download, parent, false);
				case 2002:
					return new IndexContentWebView(getContext());
				}

				return null;
			}

			// The cast means items bound here must be the GameInfoList rows that markItemTypes
			// tags 2001.
			@Override
			public void bindView(ItemViewHolder holder, CommonItemType item, int position) {
				((DownLoadItemView) holder.getView(R.id.down_view)).setData((GameInfoList) item, "default", false, false);
			}

			// Type 2002 rows are ShuoyouDetail items, and the holder's root view is the
			// IndexContentWebView made in createView.
			@Override
			public void onBindType2002(ItemViewHolder holder, CommonItemType item, int position) {
				((IndexContentWebView) ((ItemViewHolder) holder).itemView).setShuoYouData((ShuoyouDetail) item);

			}
		});
	}

	protected CommonAdapter createCollectAdapter() {
		adapter = new CommonAdapter(getContext(), items);
		return adapter;
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
		// The account is read from prefs on every load, so a login made elsewhere takes effect the
		// next time onLoadData runs.
		String accountName = StringUtils.formatAccountName(DefaultPrefs.getInstance().getString("key_account_name", ""));
		if (TextUtils.isEmpty(accountName)) {
			CollectManager.ready = true;
			if (firstLoad) {
				ToastUtils.showReplacingToastRes(R.string.collection_hint);
				firstLoad = false;
				// Opens the main page for result with request code 8201; onActivityResult then
				// calls onLoadData again, which shows the login hint if the user is still logged
				// out.
				FragmentLauncher.openMainPageForResult(getActivity(), 8201);
			} else {
				showLoginHint(getContext().getResources().getString(R.string.collection_hint));
			}
		} else {
			showLoadingState();
			requestCollectList(accountName);
		}
	}

	private void requestCollectList(String accountName) {
		// Parameters in order: device id, app info, two empty strings, the account name and the
		// app version code.
		ParamBuilder builder = new ParamBuilder().addDeviceId().addAppInfo().addParam("").addParam("").addParam(accountName)
				.addIntParam(DeviceInfo2.getVersionCode(getActivity()));
		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "collect_list", builder);
		// With the cache disabled and the network forced, each load reflects the server's current
		// list; the request tag comes from the endpoint's network type code.
		new RequestBuilder().setTag(createRequestKey(ApiUrlBuilder.getNetworkTypeCode("collect_list"))).setRequestUrl(url).setUseCache(false).setForceNetwork(true).build()
				.executeWithTag(new JsonResponseCallback<String>() {
					@Override
					public void onSuccess(String result, boolean fromCache) {
						PageItem<CollectItemType> pageItem = parseCollectPage(result);
						// A null page, null data, null rows or an empty rows list all lead to the
						// empty state.
						if (pageItem == null || pageItem.getData() == null || pageItem.getData().getRows() == null || pageItem.getData().getRows().size() <= 0) {
							CollectFragment.this.showEmptyState();
						} else {

							// Types are set before applyPageData so the adapter can pick a view
							// for each row, and CollectManager receives the same tagged list.
							markItemTypes(pageItem.getData().getRows());
							CollectManager.getInstance().replaceItems(pageItem.getData().getRows());

							CollectFragment.this.applyPageData(pageItem, fromCache);
						}
					}

					@Override
					public void onFailed(String result) {
						// A failed request is reported through handleLoadedCount with 0 and 1
						// rather than through the empty state.
						CollectFragment.this.handleLoadedCount(0, 1);
					}

					@Override
					public void onEmptyData() {
						super.onEmptyData();
						CollectFragment.this.showEmptyState();
					}
				}, "collect_list");
	}

	/**
	 * A null list is ignored, and items that are neither GameInfoList nor ShuoyouDetail keep
	 * whatever item type they already had.
	 */
	public void markItemTypes(List<CollectItemType> items) {
		if (items == null) {
			return;
		}

		for (CollectItemType item : items) {
			if (item instanceof GameInfoList) {
				((GameInfoList) item).setRecItemType(2001);
			} else if (item instanceof ShuoyouDetail) {
				((ShuoyouDetail) item).setRecItemType(2002);
			}
		}
	}

	/**
	 * Registers CollectNetDeserializer for exactly the PageItem<CollectItemType> type later passed
	 * to fromJson, so the custom deserializer decides the concrete class of each row.
	 */
	@Nullable
	private PageItem<CollectItemType> parseCollectPage(String originJson) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(new TypeToken<PageItem<CollectItemType>>() {
		}.getType(), new CollectNetDeserializer());
		gsonBuilder.serializeNulls();
		Gson gson = gsonBuilder.create();
		return gson.fromJson(originJson, new TypeToken<PageItem<CollectItemType>>() {
		}.getType());
	}

	public static CollectFragment newInstance() {
		return new CollectFragment();
	}

	/**
	 * Any collection change restarts at page 1 and runs the full load again, including the login
	 * check.
	 */
	@Subscribe
	public void refreshCollection(CollectionChangeEvent event) {
		pageIndex = 1;
		onLoadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request or result code, triggers a reload.
		onLoadData();
	}

	@Override
	protected boolean useHeaderBar() {
		return true;
	}
}
