/*
 * Shows a paged list of customer service center entries for one category. createAdapter builds a
 * CommonAdapter over the base class's items list. initViews turns off pull-to-refresh and installs
 * a view factory that builds a CustomerServiceCenterItem for type 2001. onLoadData fetches a page
 * from the network, marks every returned row as type 2001 so that factory handles it, and passes
 * the page to applyPageData. setCategoryId stores the category and, once initViews has run,
 * reloads right away.
 */
package com.dortabex.center.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.CustomerServiceCenterBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.CustomerServiceCenterItem;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

public class CustomerServiceCenterTypeFragment extends RecyclerFragment {
    private CommonAdapter adapter;
    /**
     * Becomes true at the end of initViews. Until then setCategoryId only stores the id and sends
     * no request.
     */
    private boolean dataLoaded;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createListAdapter();
    }

    /**
     * The adapter is kept in a field because installItemViewFactory reaches it there;
     * createAdapter must have run before initViews installs the factory.
     */
    protected CommonAdapter createListAdapter() {
        adapter = new CommonAdapter(getContext(), items);
        return adapter;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setPullRefreshEnabled(false);
        installItemViewFactory();
        dataLoaded = true;
    }

    private void installItemViewFactory() {
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int type, ViewGroup viewGroup) {
                // Only type 2001 yields a view; any other type returns null.
                switch (type) {
                    case 2001:
                        return new CustomerServiceCenterItem(getContext());
                }
                return null;
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType model, int position) {
                // The cast holds for rows fetched by onLoadData, since each of them is tagged 2001
                // before it reaches the adapter.
                CustomerServiceCenterItem centerItem = (CustomerServiceCenterItem) holder.itemView;
                if (model != null) {
                    centerItem.setData((CustomerServiceCenterBean) model);
                }
            }
        });
    }

    /**
     * 传递过来的参数
     */
    private int categoryId;

    public static CustomerServiceCenterTypeFragment newInstance() {
        return new CustomerServiceCenterTypeFragment();
    }

    @Override
    public void onPreCreate() {
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder();
        // Parameters are the device id, the category id (0 until setCategoryId is called), the
        // current page index and a fixed page size of 13.
        builder.addDeviceId().addIntParam(categoryId).addIntParam(pageIndex).addIntParam(13);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "customerCenter", builder);
        // Caching is off and the network is forced, so every load, including a reload from
        // setCategoryId, goes to the server.
        HttpRequester requester = new HttpRequester.RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build();
        requester.executeWithTag(new ResponseCallback<PageItem<CustomerServiceCenterBean>>() {
            @Override
            public void onSuccess(PageItem<CustomerServiceCenterBean> object, boolean fromCache) {
                List<CustomerServiceCenterBean> rows = object.getData().getRows();
                // When rows is null, tagging is skipped but applyPageData still receives the page.
                if (rows != null) {
                    for (CustomerServiceCenterBean bean : rows) {
                        bean.setRecItemType(2001);
                    }
                }
                applyPageData(object, fromCache);
            }

            @Override
            public void onFailed(PageItem<CustomerServiceCenterBean> object) {
                ToastUtils.showReplacingToast(object.getMsg());
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
            }
        }, "customerCenter");
    }

    /**
     * Example: calling setCategoryId(5) after initViews sends a request for category 5 at once;
     * the same call made earlier only stores 5 for the next load.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
        if (dataLoaded) {
            onLoadData();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.customer_service_center_type_fragment;
    }

    @Override
    protected boolean useStateView() {
        return true;
    }
}
