/*
 * Shows gifts from the "giftlist" endpoint, limited to those whose package name matches an app
 * installed on the device. onLoadData sends the request with empty filter values. On success the
 * rows are matched against the installed packages, the matches become the adapter's data, and the
 * page goes to applyPageData. Package install and uninstall events reload the list, so the filter
 * follows the current set of apps. The adapter's scroll callback switches pull-to-refresh on and
 * off.
 */
package com.dortabex.center.ui.fragment;

import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.GiftItemData;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.PackageInstallEvent;
import com.dortabex.center.business.otto.PackageUninstallEvent;
import com.dortabex.center.ui.adapter.GiftBagAdapter;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftRobFragment extends RecyclerFragment {

	private List<GiftItemData> gifts;
	private GiftBagAdapter adapter;
	/**
	 * Holds the filtered rows the adapter shows and is refilled on each successful load.
	 */
	private List<GiftItemData> installedGifts = new ArrayList<GiftItemData>();

	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_gift_rob;
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return createGiftAdapter();
	}

	protected GiftBagAdapter createGiftAdapter() {
		adapter = new GiftBagAdapter(getContext(), items);
		return adapter;
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		adapter.setListener(listener);
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
			// 刷新本界面的数据
			String gname = "";
			String gid = "";
			String sgid = "";
			String sid = "";
			ParamBuilder builder = new ParamBuilder()
					.addDeviceId()
					.addAppInfo()
					.addParam(gname)
					.addParam(gid)
					.addParam(sgid)
					.addParam(sid);
			String url = ApiUrlBuilder
					.buildUrl(AppUrls.getPubUrl(), "giftlist", builder);

			// The tag and cache key are hashed from fixed values, so every load shares one tag and
			// one cache key.
			RequestBuilder paramsBuilder = new RequestBuilder()
					.setTag(createRequestKey(ApiUrlBuilder.hashParams("giftlist",
							"")))
					.setUseCache(false)
					.setForceNetwork(false)
					.setCacheKey(ApiUrlBuilder.hashParams("giftlist", ""))
					.setRequestUrl(url);

			paramsBuilder.build().executeWithTag(new ResponseCallback<PageItem<GiftItemData>>() {
				@Override
				public void onSuccess(PageItem<GiftItemData> item,
						boolean fromCache) {
					try {
						if (adapter != null) {
							// Emptying the list before refilling keeps matches from an earlier
							// load from staying beside the new ones.
							installedGifts.clear();
							adapter.notifyDataSetChanged();
						}
						gifts = item.getData().getRows();
						if (gifts != null) {
							filterInstalledGifts(gifts);
							adapter.setData(installedGifts);
						}
						applyPageData(item, fromCache);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(PageItem<GiftItemData> item) {
					showEmptyState();
					ToastUtils.showReplacingToast(item.getMsg());
				}

				@Override
				public void onEmptyData() {
					super.onEmptyData();
					showEmptyState();
				}

				@Override
				public void onErrorCode(int errorCode) {
					super.onErrorCode(errorCode);
					handleLoadError(errorCode);
				}
			}, "giftlist");
	}

	// Keeps only the gifts whose game package is installed on the device.
	private void filterInstalledGifts(List<GiftItemData> gifts2) {
		// Without an attached activity there is no package manager, so nothing is added to
		// installedGifts.
		if (getActivity() == null) {
			return;
		}
		List<PackageInfo> infos = getActivity().getPackageManager()
				.getInstalledPackages(0);
		// Each gift is compared against every installed package, so the cost grows with gifts
		// times packages.
		for (GiftItemData giftItemData : gifts2) {
			for (PackageInfo info : infos) {
				if (giftItemData.getPackname().equals(info.packageName)) {
					installedGifts.add(giftItemData);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (listener != null) {
			listener = null;
		}
	}

	/**
	 * The adapter reports through this callback whether scrolling is allowed, and the value goes
	 * straight to setPullRefreshEnabled.
	 */
	GiftBagAdapter.ScrollListener listener = new GiftBagAdapter.ScrollListener() {

		@Override
		public void setScrollEnabled(boolean isScrollEnable) {
			setPullRefreshEnabled(isScrollEnable);
		}
	};

	@Subscribe
	public void packageUninstall(PackageUninstallEvent event) {
		onLoadData();
	}

	@Subscribe
	public void packageInstall(PackageInstallEvent event) {
		onLoadData();
	}
}
