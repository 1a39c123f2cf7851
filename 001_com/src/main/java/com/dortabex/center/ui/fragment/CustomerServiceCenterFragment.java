/*
 * Loads customer service entries for one category, one page at a time, and shows each entry as a
 * custom item view. onLoadData requests a page for the current categoryId and pageIndex and tags
 * every returned row with type 2001. The adapter callback then uses that type to create and bind a
 * CustomerServiceCenterItem. setCategoryId stores the new id and reloads at once, but only after
 * initViews has installed the callbacks and set viewCreated.
 */
package com.dortabex.center.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.bean.CustomerServiceCenterBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.http.api.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.adapter3.BaseViewHolder;
import com.dortabex.center.ui.adapter3.CommonItemAdapter;
import com.dortabex.center.ui.adapter3.CommonItemCallback;
import com.dortabex.center.ui.fragment.base.BaseListFragment2;
import com.dortabex.center.ui.widget.CustomerServiceCenterItem;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/**
 * 客服中心 内容fragment
 */
public class CustomerServiceCenterFragment extends BaseListFragment2 {

    private int categoryId;
    private CommonItemAdapter adapter;
    /**
     * Stays false until initViews finishes, so setCategoryId does not start a load before the
     * adapter callbacks exist.
     */
    private boolean viewCreated;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createCustomerAdapter();
    }

    protected CommonItemAdapter createCustomerAdapter() {
        // The adapter is kept in a field because setupAdapterCallbacks attaches its callback
        // later; it displays the same dataList that the base class fills.
        adapter = new CommonItemAdapter(getContext(), dataList);
        return adapter;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setMessageTipVisible(false);
        // This dereferences adapter, so createAdapter must already have run, or a
        // NullPointerException follows.
        setupAdapterCallbacks();
        viewCreated = true;
    }

    private void setupAdapterCallbacks() {
        adapter.setCallback(new CommonItemCallback() {
            @Override
            public View createView(int type, ViewGroup parent) {
                // 2001 is the item type given to customer service entries
                switch (type) {
                    case 2001:
                        return new CustomerServiceCenterItem(getContext());
                }
                // Any type other than 2001 gets no view from this callback.
                return null;
            }

            @Override
            public void bindView(BaseViewHolder holder, CommonItemType item, int position) {
                // The cast assumes every holder reaching here was built for type 2001; with a null
                // item the view keeps whatever data it showed before.
                CustomerServiceCenterItem v = (CustomerServiceCenterItem) holder.itemView;
                if (item != null) {
                    CustomerServiceCenterBean itemData = (CustomerServiceCenterBean) item;
                    v.setData(itemData);
                }
            }
        });
    }

    @Override
    public void onPreCreate() {

    }

    public static CustomerServiceCenterFragment newInstance() {
        return new CustomerServiceCenterFragment();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Parameters are the current categoryId, the current pageIndex and a fixed 13, in this order.
        RequestBuilder params = new RequestBuilder()
                .init()
                .intParam(categoryId)
                .intParam(pageIndex)
                .intParam(13);
        String url = UrlBuilder.buildUrl(AppContext.getContext(), "customerCenter", params);
        RequestExecutor executor = new RequestExecutor();
        executor.url(url)
                .cache(false)
                .showLoading(true)
                .prepare()
                .execute(new ResponseCallback<PageItem<CustomerServiceCenterBean>>() {
                    @Override
                    public void onSuccess(PageItem<CustomerServiceCenterBean> result, boolean fromCache) {
                        // result.getData() is used without a null check; a null rows list skips
                        // the tagging but the page is still passed on below.
                        List<CustomerServiceCenterBean> list = result.getData().getRows();
                        if (list != null) {
                            for (CustomerServiceCenterBean item : list) {
                                // Without this tag, createView would not recognise the rows and
                                // would return null for them.
                                item.setRecItemType(2001);
                            }
                        }
                        // Tagging must happen before this call, since the rows go on to the
                        // adapter with the types they carry at this point.
                        applyPageData(result, fromCache);
                    }

                    @Override
                    public void onFailure(PageItem<CustomerServiceCenterBean> result) {
                        // Failure only shows the response message; the list is left unchanged.
                        ToastUtils.showToastReplacing(result.getMsg());
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(int errCode) {
                        super.onError(errCode);
                    }
                }, "customerCenter");
    }


    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
        // Before initViews the id is only stored, and the next onLoadData call uses it.
        if (viewCreated) {
            onLoadData();
        }
    }

    @Override
    protected boolean useStateView() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.customer_service_center_type_fragment;
    }
}
