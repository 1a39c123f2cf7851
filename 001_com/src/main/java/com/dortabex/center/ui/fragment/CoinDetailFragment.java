/*
 * Shows a point history list with a balance header and three filter tabs, loading pages from
 * ApiClient.getUserPointList. initViews wires the tabs, the row view factory and pull-to-refresh.
 * Tab clicks and refreshes both reset pageIndex to 1 and call loadCoinDetail, using the selected
 * tab position as the request type. Each successful response updates the balance text and
 * exchangeUrl, tags every row with view type 2001 so the factory builds a CoinDetailItemView, and
 * hands the page to applyListData. The fields tabIndex and exchangeUrl are shared between the
 * network callbacks and the row binder.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CoinDetailListBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.BaseLabelLayout;
import com.dortabex.center.ui.CursorLabelLayout;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.PullRefreshController;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.CoinDetailItemView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CoinDetailFragment extends RecyclerFragment {

    private CommonAdapter adapter;
    private CursorLabelLayout labelLayout;
    private TextView pointTotalText;
    private TextView coinsText;
    /**
     * Read from the fragment arguments under "pointTotal" and shown unchanged by initViews; it
     * stays null when no arguments were set.
     */
    private String pointTotal;
    /**
     * Position of the last clicked tab, reused as the request type on pull-to-refresh; its default
     * of 0 matches the first load.
     */
    private int tabIndex;
    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Goes through createCoinAdapter so the adapter is also kept in the field that initViews
        // needs in order to install the item view factory.
        return createCoinAdapter();
    }

    public static CoinDetailFragment newInstance() {
        return new CoinDetailFragment();
    }

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        Bundle args = getArguments();
        if (args != null) {
            pointTotal = args.getString("pointTotal");
        }
    }

    protected CommonAdapter createCoinAdapter() {
        adapter = new CommonAdapter(getContext(), items);
        return adapter;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        findViewWithListener(R.id.iv_back);
        pointTotalText = (TextView) findViewById(R.id.point_total);
        coinsText = (TextView) findViewById(R.id.tv_coins);
        labelLayout = (CursorLabelLayout) findViewById(R.id.cursorLabelLayout);
        // Fixed text that stays on screen until a successful load overwrites it with the balance
        // from bean.getPoint().
        coinsText.setText("60649");
        List<String> mTabTitles = new ArrayList<>();
        mTabTitles.add("全部");
        mTabTitles.add("已获得");
        mTabTitles.add("已消耗");
        labelLayout.setSelectedTextColor(R.color.color_252525);
        labelLayout.setNormalTextColor(R.color.color_666666);
        // The tabs work on their own, without a ViewPager, so a tab change only has an effect
        // through the click listener below.
        labelLayout.setViewPagerMode(false);
        labelLayout.setTabTitles(mTabTitles);
        labelLayout.setOnITabClickListener(new BaseLabelLayout.TabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Switching tabs restarts at page 1 and passes the tab position directly to the
                // API as the list type.
                tabIndex = position;
                pageIndex = 1;
                loadCoinDetail(tabIndex);
            }
        });
        // The factory is installed only if createCoinAdapter has already run; it maps view type
        // 2001, which loadCoinDetail sets on every row, to a CoinDetailItemView and returns null
        // for any other type.
        if (adapter != null) {
            adapter.setItemViewFactory(new ItemViewFactory() {
                @Override
                public View createView(int viewType, ViewGroup parent) {
                    switch (viewType) {
                        case 2001:
                            return new CoinDetailItemView(getActivity());
                    }

                    return null;
                }

                // Every item is cast to CoinDetailRows and bound with the exchangeUrl from the
                // most recent response, so a row is bound with the link that was current when the
                // last page arrived.
                @Override
                public void bindView(ItemViewHolder holder, CommonItemType item, int position) {
                    ((CoinDetailItemView)holder.itemView).bindData((CoinDetailListBean.CoinDetailRows)item,exchangeUrl);
                }
            });
        }

        // Pull-to-refresh reloads page 1 of whichever tab is currently selected.
        refreshHelper.setRefreshListener(new PullRefreshController.RefreshListener() {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                pageIndex = 1;
                loadCoinDetail(tabIndex);
            }
        });
        pointTotalText.setText(pointTotal);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // The first load requests type 0, the same value as the default tabIndex.
        loadCoinDetail(0);
    }

    /**
     * Exchange link from the last successful response; bindView reads it for each row.
     */
    private String exchangeUrl;

    private void loadCoinDetail(int type) {
        // Requests 10 rows of the given type at the current pageIndex.
        ApiClient.getInstance().getUserPointList(type, 10, pageIndex, new ResponseCallback<BaseDataResult<CoinDetailListBean>>() {
            @Override
            public void onSuccess(BaseDataResult<CoinDetailListBean> response, boolean fromCache) {
                CoinDetailListBean bean = response.getData();
                exchangeUrl = bean.getYzExchangeUrl();
                List<CoinDetailListBean.CoinDetailRows> coinDetailLists = bean.getRows();
                coinsText.setText(String.valueOf(bean.getPoint()));
                // An empty rows list shows the empty state whatever page was requested; otherwise
                // each row is tagged 2001 before being passed to applyListData with the server's
                // totalpage and page values.
                if (coinDetailLists.isEmpty()) {
                    showEmptyState();
                } else {
                    for(int i = 0; i < coinDetailLists.size(); i++){
                        coinDetailLists.get(i).setRecItemType(2001);
                    }
                    applyListData(bean.getTotalpage(), bean.getPage(), coinDetailLists, false);
                }
            }

            // Failure and empty-data callbacks both fall back to the empty state, and only error
            // codes go to showError.
            @Override
            public void onFailed(BaseDataResult<CoinDetailListBean> response) {
                showEmptyState();
            }

            @Override
            public void onErrorCode(int errorCode) {
                showError(errorCode);
            }

            @Override
            public void onEmptyData() {
                showEmptyState();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back button was registered through findViewWithListener in initViews; it closes the
        // host activity.
        if(v.getId() == R.id.iv_back){
            getActivity().finish();
        }
    }

    /**
     * No shared header bar or state view is used, because the layout supplies its own back button
     * and the list handles its own empty state.
     */
    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_coin_detail;
    }

    @Override
    protected boolean useStateView() {
        return false;
    }
}
