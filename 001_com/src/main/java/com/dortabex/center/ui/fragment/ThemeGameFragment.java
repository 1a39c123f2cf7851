/*
 * Shows the games of one theme page by page from the "themeGameList" endpoint, with the theme
 * banner as the top row. newInstance stores the theme id and title as arguments. setupTitleBar
 * shows the title, and onLoadData sends the id along with the account name and page index. Rows
 * from a successful page are tagged as type 2001 game rows, and one type 2002 banner row is
 * inserted at the front. The item view factory maps these two type codes to their row views and
 * binds each row.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.ImageBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.DownLoadItemView5;
import com.dortabex.center.ui.widget.ImageItemView;

import java.util.List;

public class ThemeGameFragment extends RecyclerFragment {

	private CommonAdapter adapter;

	/**
	 * Read from the arguments on every load, so it stays null when the fragment was created
	 * without arguments.
	 */
	private String themeId;
	private TextView titleView;

	@Override
	protected int getLayoutRes() {
		return R.layout.zt_game_fragment;
	}

	@Override
	public void onPreCreate() {

	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return createThemeAdapter();
	}

	protected CommonAdapter createThemeAdapter() {
		adapter = new CommonAdapter(getContext(), items);
		return adapter;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		Log.d("bindViews-log", "lllllxxxx");
		setPullRefreshEnabled(false);
		setupTitleBar();
		setupItemListener();
	}

	/**
	 * The back button closes the hosting activity. The title comes from the "title" argument and
	 * stays unset when there are no arguments.
	 */
	private void setupTitleBar() {
		titleView = (TextView) findViewById(R.id.bar_title);
		View comment_back = findViewById(R.id.comment_back);
		comment_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		Bundle bundle = getArguments();
		if (bundle != null) {
			String title = bundle.getString("title");
			titleView.setText(title);
		}

	}

	private void setupItemListener() {
		adapter.setItemViewFactory(new ItemViewFactory() {
			@Override
			public View createView(int type, ViewGroup parent) {

				// The type codes match those set in onLoadData: 2001 for game rows and 2002 for
				// the banner. Any other code gets no view from this factory.
				switch (type) {
				case 2001:
					return new DownLoadItemView5(getContext());
				case 2002:
					return new ImageItemView(getContext());
				default:
					return null;
				}
			}

			@Override
			public void bindView(ItemViewHolder holder, CommonItemType type,
					int position) {
				// The casts expect a type 2001 game row.
				DownLoadItemView5 view = (DownLoadItemView5) holder.itemView;
				GameInfoList datas = (GameInfoList) type;
				// Flags the row at items.size() - 2 as last; with four rows [banner, g1, g2, g3]
				// that is position 2, g2, and every other row is cleared.
				if (position == items.size() - 2) {
					datas.setLastItem(true);
				} else {
					datas.setLastItem(false);
				}
				view.bindData(datas, "default",
						datas.isShowBottomLine(), false);
			}

			@Override
			public void onBindType2002(ItemViewHolder holder, CommonItemType type,
					int position) {
				super.onBindType2002(holder, type, position);
				ImageItemView itemView = (ImageItemView) holder.itemView;
				itemView.setData((ImageBean) type);
			}
		});

	}

	/**
	 * "id" is read in onLoadData and "title" in setupTitleBar.
	 */
	public static ThemeGameFragment newInstance(String id, String title) {
		ThemeGameFragment fragment = new ThemeGameFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("title", title);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
		Bundle bundle = getArguments();
		if (bundle != null) {
			themeId = bundle.getString("id");
		}
		Log.d("keykeykeykeykey", "loadData: " + themeId);
		DefaultPrefs p = DefaultPrefs.getInstance();
		String userId = StringUtils.normalize(p.getString(
				"key_account_name", ""));
		// Parameter order: device id, account name, current pageIndex, page size 20, then theme
		// id.
		ParamBuilder builder = new ParamBuilder().addDeviceId().addParam(userId)
				.addIntParam(pageIndex).addIntParam(20).addParam(themeId);

		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "themeGameList",
				builder);

		// The tag is hashed from fixed strings, so every page and theme shares one tag; caching is
		// off and the network is always used.
		RequestBuilder paramsBuilder = new RequestBuilder().
				setTag(createRequestKey(ApiUrlBuilder.hashParams("themeGameList","THEMEGAMELIST","THEMEGAMELIST")))
				.setRequestUrl(url).setUseCache(false) .setForceNetwork(true);

		paramsBuilder.build().executeWithTag(new ResponseCallback<PageItem<GameInfoList>>() {
			@Override
			public void onSuccess(PageItem<GameInfoList> item, boolean fromCache) {
				Log.d("SearchResult-onSuccess", "onSuccess");
				Log.d("SearchResult-onSuccess", "" + new Gson().toJson(item));

				List<GameInfoList> dataList = item.getData().getRows();
				for (int i = 0; i < dataList.size(); i++) {
					GameInfoList listItem = dataList.get(i);
					// Type 2001 makes the factory build a DownLoadItemView5 for each game row.
					listItem.setRecItemType(2001);
					listItem.setGameid(listItem.getGameid());
					listItem.setIconpath(listItem.getIconpath());
					listItem.setGamename(listItem.getGamename());
				}
				applyPageData(item, fromCache);

				// The theme banner is shown as the first row above the game list.
				PageItemData<GameInfoList> tdata = item.getData();
				// The banner is built from the page's title, id and theme image.
				ImageBean imgBean = new ImageBean();
				imgBean.setRecItemType(2002);
				imgBean.setTitle(tdata.getTitle());
				imgBean.setId(tdata.getId());
				imgBean.setThemeImage(tdata.getThemeImage());
				// Checking the first row stops later pages or reloads from adding a second banner.
				if (items.isEmpty() || !(items.get(0) instanceof ImageBean)) {
					items.add(0, imgBean);
				}
				// Refreshes the list so the banner inserted at index 0 is drawn.
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onFailed(PageItem<GameInfoList> item) {
				Log.d("SearchResult-onFailed", "onFailed");
				Toast.makeText(getContext(), "" + item.getMsg(),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEmptyData() {
				super.onEmptyData();
				Log.d("SearchResult-onEmpty", "onEmpty");

				showEmptyStateWithImage();

			}

			@Override
			public void onErrorCode(int errorCode) {
				super.onErrorCode(errorCode);
				Log.d("SearchResult-onError", "onError" + errorCode);
				showError(errorCode);
			}

			@Override
			public void onResponse(String jsonData, int errorCode) {
				// Logs the raw JSON after super.onResponse has run.
				super.onResponse(jsonData, errorCode);
				Log.d("SearchResult-response", "response");
				Log.d("SearchResult-response", "" + jsonData);
			}
		}, "gameSearch");
	}

}
