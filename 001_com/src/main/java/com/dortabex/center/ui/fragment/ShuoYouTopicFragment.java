/*
 * A list fragment that loads pages of items for one topic by POST request and shows them in a
 * recycler view whose rows are built through an adapter callback. The adapter must exist before
 * `initViews` binds the callback to it. The topic id read from the fragment arguments and the base
 * class's `pageIndex` feed each request. Successful pages go to `applyPageData`, and failures
 * switch to the empty state.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import com.dortabex.center.application.AppUrls;
import java.util.HashMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.network.http.core.ResponseCallback;
import com.dortabex.center.business.network.http.core.request.RequestBuilder;
import com.dortabex.center.business.network.http.core.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.adapter3.BaseViewHolder;
import com.dortabex.center.ui.adapter3.CommonItemAdapter;
import com.dortabex.center.ui.adapter3.CommonItemCallback;
import com.dortabex.center.ui.fragment.base.BaseListFragment2;
import com.dortabex.center.ui.widget.ShuoYouItemView;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ToastUtils;

public class ShuoYouTopicFragment extends BaseListFragment2 {

    private CommonItemAdapter adapter;
    /**
     * Holds 9999 only until `initViews` replaces it with the "id" argument.
     */
    private int topicId = 9999;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shuoyou_rob;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createItemAdapter();
    }

    /**
     * Stores the adapter in the field so that `bindAdapterListener` can attach the callback to
     * this same instance.
     */
    protected CommonItemAdapter createItemAdapter() {
        adapter = new CommonItemAdapter(getContext(), dataList);
        return adapter;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Runs after `super.initViews`; if `createItemAdapter` has not run by then, `adapter` is
        // null here.
        bindAdapterListener();
        Bundle bundle = getArguments();
        // Needs arguments to be set; if the bundle lacks "id", `getInt` returns 0.
        topicId = bundle.getInt("id");
    }

    private void bindAdapterListener() {
        adapter.setCallback(new CommonItemCallback() {
            @Override
            public View createView(int type, ViewGroup parent) {
                // Only type 2001 gets a view; any other type returns null.
                if (type != 2001) {
                    return null;
                }
                return new ShuoYouItemView(getContext(), false);
            }

            // The casts assume every row model is a `ShuoyouDetail` in a `ShuoYouItemView`; the
            // flag is true only for position 0, the first row.
            @Override
            public void bindView(final BaseViewHolder holder, CommonItemType model, final int position) {
                ((ShuoYouItemView) holder.itemView).bind((ShuoyouDetail) model,
                        (position == 0));
            }
        });
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();

        // Values are positional, so their order here is the request's field order; `pageIndex`
        // selects which page is fetched.
        RequestBuilder builder = new RequestBuilder()
                .appendCommon()
                .append(topicId)
                .append(7)
                .append(pageIndex)
                .appendDefaults()
                .append("")
                .append("")
                .append(DeviceInfo2.getVersionCode(getActivity()));
        HashMap<String, String> params = UrlBuilder.buildParams(AppContext.getInstance(), "contentsubject", builder);
        // The key hashes the "contentsubject" name with an empty suffix, so it does not vary with
        // topic or page.
        String requestKey = createRequestKey(new String[]{UrlBuilder.hashParams("contentsubject", "")});
        new RequestExecutor()
                .setCacheKey(requestKey)
                .setUseCache(false)
                .setUsePost(true)
                .setUrl(AppUrls.getPubUrl())
                .setParams(params)
                .build()
                .execute(new ResponseCallback<PageItem<ShuoyouDetail>>() {
                    @Override
                    public void onSuccess(PageItem<ShuoyouDetail> item, boolean fromCache) {
                        applyPageData(item, fromCache);
                    }

                    @Override
                    public void onFailure(PageItem<ShuoyouDetail> item) {
                        // A server-side failure clears to the empty state and shows the returned
                        // message.
                        showEmptyState();
                        ToastUtils.showToastReplacing(item.getMsg());
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        showEmptyState();
                    }

                    @Override
                    public void onErrorCode(int code) {
                        super.onErrorCode(code);
                        // The code-specific handling is left to the base class.
                        handleLoadError(code);
                    }
                }, "contentsubject");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean useStateView() {
        // Enables the state view that `showEmptyState` relies on.
        return true;
    }

}
