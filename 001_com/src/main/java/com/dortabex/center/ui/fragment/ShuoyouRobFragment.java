/*
 * Shows one label's item list inside the tabbed page. It reads the label id from the "id"
 * argument, requests the "contentsubject" endpoint with that id and the base class's pageIndex,
 * and passes the result to applyPageData. Rows of type 2001 are drawn by ShuoYouItemView through
 * the factory installed on the CommonAdapter built in createAdapter10.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.ShuoYouItemView;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ToastUtils;

public class ShuoyouRobFragment extends RecyclerFragment {

    /**
     * The 9999 default is overwritten in initViews; getInt returns 0 when the arguments lack "id".
     */
    private int labelId=9999;
    private CommonAdapter adapter;
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter10();
    }
    protected CommonAdapter createAdapter10() {
        // The adapter shares the base class's items list, so applyPageData's changes to items are
        // what it displays.
        adapter = new CommonAdapter(getContext(), items);
        return adapter;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Calls setItemViewFactory on the adapter assigned in createAdapter10, so it runs only
        // after super.initViews.
        installItemViewFactory();
        Bundle bundle = getArguments();
        // The arguments must be non-null here; labelId has to be set before onLoadData sends it.
        labelId=bundle.getInt("id");
    }

    private void installItemViewFactory() {
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int type, ViewGroup parent) {
                View view=null;
                // Only type 2001 gets a view; any other type returns null from createView.
                switch (type){
                    case 2001:
                        view=new ShuoYouItemView(getContext(),false);
                        break;
                }
                return view;
            }
            @Override
            public void bindView(ItemViewHolder holder, CommonItemType item, int position) {

                ShuoYouItemView itemView= (ShuoYouItemView) holder.itemView;
                // The flag is true only for the row at position 0.
                itemView.bind((ShuoyouDetail) item,position==0);
            }
        });


    }

    @Override
    protected void onLoadData() {
        super.onLoadData();

        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder();
        paramBuilder.addDeviceId()
                .addIntParam(labelId)
                .addIntParam(7)
                .addIntParam(pageIndex)
                .addAppInfo()
                .addParam("")
                .addParam("")
                .addIntParam(DeviceInfo2.getVersionCode(getActivity()));
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "contentsubject", paramBuilder);

         new HttpRequester.RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams("contentsubject","")}))
                .setUseCache(false)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("contentsubject",""))
                .setRequestUrl(url).build().executeWithTag(new ResponseCallback<PageItem<ShuoyouDetail>>() {
            @Override
            public void onSuccess(PageItem<ShuoyouDetail> pageItem, boolean fromCache) {

                // applyPageData in the base class receives the whole page along with the fromCache
                // flag.
                applyPageData(pageItem, fromCache);
            }

            @Override
            public void onFailed(PageItem<ShuoyouDetail> data) {
                showEmptyState();
                // The server's message is shown as a toast alongside the empty state.
                ToastUtils.showReplacingToast(data.getMsg());
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                showEmptyState();

            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                // Error handling for this page is left to the base class's handleLoadError.
                handleLoadError(errorCode);
            }
        },"contentsubject");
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
