/*
 * Loads the signed-in user's saved gifts page by page into a gift list that has a state view.
 * onLoadData reads the account name from DefaultPrefs. With no account, the first call shows a
 * toast and opens the main page for a result, and later calls show an inline login hint instead;
 * the showLoginPrompt flag chooses between them. With an account it requests the "giftrec" list
 * and passes each page to applyPageData. A returning activity result and each GiftBoxChangeEvent
 * run onLoadData again.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.GiftDetail;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.GiftBoxChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.GiftAdapter;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.utils.ToastUtils;

public class GiftBoxFragment extends RecyclerFragment {

	private GiftAdapter adapter;
	/**
	 * Set to true in initViews and cleared after the first prompt, so the toast and page launch
	 * happen once per view creation.
	 */
	private Boolean showLoginPrompt;

	@Override
	protected boolean useStateView() {
		return true;
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return createGiftBoxAdapter();
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		showLoginPrompt = true;
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
		DefaultPrefs p = DefaultPrefs.getInstance();
		String userId = StringUtils.normalize(p.getString("key_account_name", ""));
		if (TextUtils.isEmpty(userId) && showLoginPrompt) {
			ToastUtils.showReplacingToastRes(R.string.login_first);
			// 0x1005 is the request code. onActivityResult reloads whatever the result is, and if
			// there is still no account that reload takes the hint branch below.
			FragmentLauncher.openMainPageForResult(getActivity(), 0x1005);
			showLoginPrompt = false;
			return;
		}
		if (TextUtils.isEmpty(userId) && !showLoginPrompt) {
			showLoginHint(getContext().getResources().getString(
					R.string.login_first_tosavebox));
			return;
		}
		// Query parameters, in order: device id, app info, account name, page size 20, current
		// pageIndex and an empty trailing value.
		ParamBuilder builder = new ParamBuilder().addDeviceId().addAppInfo()
				.addParam(userId).addIntParam(20).addIntParam(pageIndex)
				.addParam("");
		String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "giftrec",
				builder);

		// The tag hashes the endpoint name, a fixed string and the full URL, so each page and
		// account gets its own tag.
		RequestBuilder paramsBuilder = new RequestBuilder()
				.setTag(createRequestKey(ApiUrlBuilder.hashParams("giftrec",
						"16843169", url)))
				.setRequestUrl(url).setUseCache(false);

		paramsBuilder.build().executeWithTag(new ResponseCallback<PageItem<GiftDetail>>() {
			@Override
			public void onSuccess(PageItem<GiftDetail> item, boolean fromCache) {
				applyPageData(item, fromCache);
			}

			@Override
			public void onFailed(PageItem<GiftDetail> item) {
				ToastUtils.showReplacingToast(item.getMsg());
			}

			@Override
			public void onEmptyData() {
				super.onEmptyData();
				checkEmptyStateDefault();
			}

			@Override
			public void onErrorCode(int errorCode) {
				super.onErrorCode(errorCode);
				handleLoadError(errorCode);
			}
		}, "giftrec");
	}

	protected GiftAdapter createGiftBoxAdapter() {
		adapter = new GiftAdapter(getContext(), items);
		return adapter;
	}

	@Subscribe
	public void refreshList(GiftBoxChangeEvent event) {
		// adapter is set only once createAdapter has run, so events that arrive before the list
		// exists are ignored.
		if (event != null && adapter != null) {
			onLoadData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onLoadData();
	}
}
