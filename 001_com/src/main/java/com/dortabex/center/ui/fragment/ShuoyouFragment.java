/*
 * Shows a paged list of ShuoyouDetail entries from the "contentsubject" endpoint, using the items
 * and pageIndex of the RecyclerFragment base. createAdapter builds a CommonAdapter over items, and
 * initViews then installs a factory that turns type 2001 items into ShuoYouItemView rows.
 * onLoadData requests the current page from the network on every load and hands successful results
 * to applyPageData.
 */
package com.dortabex.center.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.ShuoYouItemView;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ToastUtils;

public class ShuoyouFragment extends RecyclerFragment {
    private CommonAdapter adapter;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter9();
    }

    /**
     * installItemViewFactory dereferences this field, so it has to be assigned before initViews reaches
     * that call.
     */
    protected CommonAdapter createAdapter9() {
        adapter = new CommonAdapter(getContext(), items);
        return adapter;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Runs after super.initViews, on the adapter that createAdapter9 stored in the field.
        installItemViewFactory();

    }


    private void installItemViewFactory() {
        adapter.setItemViewFactory(new ItemViewFactory() {

            @Override
            public View createView(int type, ViewGroup parent) {
                // only the 2001 item type gets a view
                if (type != 2001) {
                    return null;
                }
                return new ShuoYouItemView(getContext(), true);
            }


            // Casts each bound item to ShuoyouDetail and its view to ShuoYouItemView, so every
            // item reaching here must be of type 2001. Only the row at position 0 is bound with
            // true.
            @Override
            public void bindView(ItemViewHolder itemViewHolder, CommonItemType itemType, int position) {
                ((ShuoYouItemView) itemViewHolder.itemView).bind((ShuoyouDetail) itemType, position == 0);
            }
        });
    }



    @Override
    protected void onLoadData() {
        super.onLoadData();

        // Values are appended in call order, so reordering these calls changes the request.
        // pageIndex comes from the base class and selects the page to fetch.
        ParamBuilder params = new ParamBuilder()
                .addDeviceId()
                .addParam("")
                .addIntParam(7)
                .addIntParam(pageIndex)
                .addAppInfo()
                .addIntParam(0)
                .addParam("")
                .addIntParam(DeviceInfo2.getVersionCode(getActivity()));

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "contentsubject", params);


        // setUseCache(false) together with setForceNetwork(true) fetches fresh data on every load.
        new RequestBuilder()
                .setTag(createRequestKey(ApiUrlBuilder.hashParams("contentsubject", "")))
                .setUseCache(false)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("contentsubject", ""))
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<ShuoyouDetail>>() {
                    @Override
                    public void onSuccess(PageItem<ShuoyouDetail> response, boolean fromCache) {
                        applyPageData(response, fromCache);
                    }

                    // Shows the empty state and then the server's message taken from errorModel.
                    @Override
                    public void onFailed(PageItem<ShuoyouDetail> errorModel) {
                        showEmptyState();
                        ToastUtils.showReplacingToast(errorModel.getMsg());
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                        showEmptyState();
                    }

                    // After the callback's default handling, the code is passed to the base
                    // class's handleLoadError.
                    @Override
                    public void onErrorCode(int code) {
                        super.onErrorCode(code);
                        handleLoadError(code);
                    }
                }, "contentsubject");

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shuoyou_rob;
    }

    @Override
    protected boolean useStateView() {
        return true;
    }


}
