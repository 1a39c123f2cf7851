/*
 * A dismissible tip panel inflated from gatt_dialog. Construction inflates the views and starts a
 * cached "handlelist" request, and its success handler stores the row at index 3 of the result in
 * handleInfo. The confirm button builds a bundle from one child of handleInfo and opens a fragment
 * through FragmentLauncher: the child at index 2 when the tip text contains the axl2_ string,
 * otherwise the child at index 1. The cancel image hides the panel. A confirm tap before the
 * request succeeds does nothing, since both branches need handleInfo.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.api.ApiClient;
import com.dortabex.center.business.network.http.core.ResponseCallback;
import com.dortabex.center.business.network.http.core.request.HttpRequest;
import com.dortabex.center.business.network.http.core.request.RequestBuilder;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.ResourceUtils;

public class GattTip extends FrameLayout implements View.OnClickListener {
	private TextView tipText;
	private Button confirmButton;
	private String handleId;
	private String handleName;
	private ImageView cancelButton;
	
	private HandleInfo handleInfo;

	public GattTip(Context context) {
		this(context, null);
	}

	public GattTip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GattTip(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
		getHandleInfo();
	}

	/**
	 * Inflation has to come before findViews, which looks up the inflated children by id.
	 */
	protected void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.gatt_dialog, this);
		findViews();
	}

	public void setGattTv(String text){
		tipText.setText(text);
	}
	private void findViews() {
		// The confirm and cancel lookups also pass this view, whose onClick distinguishes them by
		// id.
		tipText = (TextView) ViewFinder.find(this,R.id.gatt_tv);
		confirmButton = (Button) ViewFinder.find(this,R.id.gatt_go, GattTip.this);
		cancelButton = (ImageView) ViewFinder.find(this,R.id.gatt_cancle, GattTip.this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.gatt_go: {
				Bundle bundle = new Bundle();
				// Only this branch adds the "tip" flag; both branches pass isFinish false and take
				// typeName from the same child as the id.
				if (tipText.getText().toString().trim().contains(ResourceUtils.getString(R.string.axl2_)) && handleInfo != null) {
					handleId = handleInfo.getChildrenList().get(2).getId();
					handleName = handleInfo.getHandleTypeName();
					bundle.putString("id", handleId);
					bundle.putString("name", handleName);
					bundle.putBoolean("isFinish", false);
					bundle.putBoolean("tip", true);
					bundle.putString("typeName", handleInfo.getChildrenList().get(2).getHandleName());
					FragmentLauncher.startFragment(ZApplication.getAppContext(), 4128, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					if(handleInfo != null){
						handleId = handleInfo.getChildrenList().get(1).getId();
						handleName = handleInfo.getHandleTypeName();
						bundle.putString("id", handleId);
						bundle.putString("name", handleName);
						bundle.putBoolean("isFinish", false);
						bundle.putString("typeName", handleInfo.getChildrenList().get(1).getHandleName());
						FragmentLauncher.startFragment(ZApplication.getAppContext(), 4128, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
					}
				}
				break;
			}
			case R.id.gatt_cancle:
				setVisibility(View.GONE);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cache time is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, seven days, which still fits in an
	 * int.
	 */
	private void getHandleInfo() {
		RequestBuilder builder = new RequestBuilder().withDefaults().prepare();
		String url = ApiClient.buildUrl(AppContext.get(),
				"handlelist",
				builder);
		new HttpRequest().setRequestName("handlelist").setCacheEnabled(true)
				.setCacheKey(ApiClient.buildCacheKey("handlelist",""))
				.setCacheTime(7 * 24 * 60 * 60 * 1000).setUrl(url).build()
				.execute(new ResponseCallback<PageItem<HandleInfo>>() {

			@Override
			public void onSuccess(PageItem<HandleInfo> result,
						  boolean isCache) {
				// Stores the row at index 3 whether the result came from cache or network;
				// onFailure leaves handleInfo unchanged.
				handleInfo = result.getData().getRows().get(3);
			}

			@Override
			public void onFailure(PageItem<HandleInfo> result) {

			}

		},"handlelist");
	}

}
