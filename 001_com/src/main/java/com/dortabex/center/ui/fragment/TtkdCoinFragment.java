/*
 * Runs a points-exchange page: a header with the balance and level progress, a row of tabs, and a
 * two-column grid of goods for the selected tab. On page 1, onLoadData fetches the tab data with
 * getPointAllType, fills the header, rebuilds the tabs and calls loadGoods for selectedTab. Later
 * pages call loadGoods directly, so tabRows must already be loaded. pageIndex is shared with the
 * base class and is reset to 1 by tab clicks, pull-to-refresh, exchanges and finished countdowns.
 * point holds the latest balance for the detail screen and the exchange dialog. Resumes after the
 * first refresh only the balance, and Otto events reload goods or close the activity.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.TTKDGoodsListBean;
import com.dortabex.center.bean.TTKDTabBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.FinishTTKDPageEvent;
import com.dortabex.center.business.otto.TTKDExchangeEvent;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.BaseLabelLayout;
import com.dortabex.center.ui.CursorLabelLayout;
import com.dortabex.center.ui.activity.CreativeOfficerWebActivity;
import com.dortabex.center.ui.activity.TTKDGoodsDetailActivity;
import com.dortabex.center.ui.fragment.base.PullRefreshController;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.AdImageDialog;
import com.dortabex.center.ui.widget.dialog.RuleDialog;
import com.dortabex.center.ui.widget.TTKDItemView;
import com.dortabex.center.ui.widget.dialog.TtkdGoExchangeDialog;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的游戏币
 */
public class TtkdCoinFragment extends RecyclerFragment {
    /**
     * Assigned in buildAdapter; initViews installs the item factory on it, and the span lookup
     * reads its view types.
     */
    private CommonAdapter adapter;
    private TextView coinsView;
    /**
     * Latest balance from getPointAllType, shown in coinsView and read at click time by the detail
     * screen and the exchange dialog.
     */
    private int point;
    /**
     * Null until the first successful page-1 load; later-page loads, exchange events and tab
     * clicks all index into it.
     */
    private List<TTKDTabBean.TTKDTabDataRows> tabRows;
    /**
     * Index into tabRows; it starts at 0 and survives reloads, so a page-1 reload reopens the same
     * tab.
     */
    private int selectedTab;
    private CursorLabelLayout labelLayout;
    private ProgressBar progressBar;//等级经验进度条
    private TextView levelExpView;
    private TextView nextLevelExpView;
    private View gradeView;
    private View spaceView;
    private TextView maxHintView;
    /**
     * Null until the first successful tab fetch; the coin-detail click does nothing while it is
     * null.
     */
    private TTKDTabBean.TTKDTabDataBean dataBean;
    private ImageView gradeIcon;
    /**
     * Image for the level help dialog; tapping the help icon does nothing while this is null or
     * empty.
     */
    private String levelImage;
    /**
     * Lets onResume skip loadPoints on the first resume and refresh the balance on each later one.
     */
    private boolean firstResume = true;


    @Override
    protected RecyclerView.Adapter createAdapter() {
        return buildAdapter();
    }

    public static TtkdCoinFragment newInstance() {
        return new TtkdCoinFragment();
    }

    protected CommonAdapter buildAdapter() {
        adapter = new CommonAdapter(getContext(), items);
        return adapter;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        findViewWithListener(R.id.iv_back);
        findViewWithListener(R.id.tv_rule);
        findViewWithListener(R.id.coin_detail_layout);
        findViewWithListener(R.id.get_coin_layout);
        coinsView = findViewById(R.id.tv_coins);
        spaceView = findViewById(R.id.space_view);
        gradeView = findViewById(R.id.ll_grade);
        maxHintView = findViewById(R.id.max_hint_textview);
        gradeIcon = findViewById(R.id.iv_grade);
        progressBar = findViewById(R.id.progress_bar);
        levelExpView = findViewById(R.id.level_exp_num);
        nextLevelExpView = findViewById(R.id.next_level_exp_num);
        findView(R.id.iv_q).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(levelImage))
                    new AdImageDialog(getActivity(), levelImage).show();
            }
        });

        labelLayout = findViewById(R.id.cursorLabelLayout);
        labelLayout.setSelectedTextColor(R.color.color_252525);
        labelLayout.setNormalTextColor(R.color.color_666666);
        labelLayout.setViewPagerMode(false);

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        // Type 101 spans both columns and every other type spans one, so type-2001 goods sit two
        // to a row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 101) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        // The factory is installed only if buildAdapter has already run; without it no goods views
        // can be created.
        if (adapter != null) {
            adapter.setItemViewFactory(new ItemViewFactory() {
                @Override
                public View createView(int type, ViewGroup parent) {
                    switch (type) {
                        case 2001: {
                            return new TTKDItemView(getActivity());
                        }
                    }
                    return null;
                }

                @Override
                public void bindView(ItemViewHolder holder, CommonItemType data, int position) {
                    ((TTKDItemView) holder.itemView).bindGoods((TTKDGoodsListBean) data, new TTKDItemView.ItemActionListener() {
                        // Opens the detail screen with the goods id and the balance as
                        // currentIntegral, read from point when the item is tapped.
                        @Override
                        public void onItemClick(TTKDGoodsListBean goods) {
                            Intent intent = new Intent(getActivity(), TTKDGoodsDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("goodsId", goods.getId());
                            bundle.putInt("currentIntegral", point);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }

                        @Override
                        public void onExchangeClick(TTKDGoodsListBean goods) {
                            // The dialog gets the balance held at click time, and its success
                            // listener is attached right after show.
                            TtkdGoExchangeDialog dialog = new TtkdGoExchangeDialog(goods, point);
                            dialog.show(getActivity().getSupportFragmentManager(), "TTKDGoExchangeDialog");
                            dialog.setListener(new TtkdGoExchangeDialog.ExchangeListener() {
                                @Override
                                public void onExchangeSuccess() {
                                    // Reset to page 1 so onLoadData refetches the balance along
                                    // with the goods.
                                    pageIndex = 1;
                                    onLoadData();
                                }
                            });
                        }

                        @Override
                        public void onCountdownFinished() {
                            // A finished countdown triggers the same reload from page 1 as a
                            // successful exchange, refetching the balance, tabs and goods.
                            pageIndex = 1;
                            onLoadData();
                        }
                    });
                }
            });
        }

        refreshHelper.setRefreshListener(new PullRefreshController.RefreshListener() {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                // Pull-to-refresh restarts from page 1 and reloads only the selected tab's goods
                // when that tab is known; otherwise it refetches the tab data first.
                pageIndex = 1;
                if (tabRows != null && tabRows.size() > selectedTab) {
                    loadGoods(tabRows.get(selectedTab).getId());
                } else {
                    onLoadData();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume) {
            loadPoints();
        }
        firstResume = false;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Page 1 refetches the header and tabs before any goods. A later page only loads the next
        // goods page, which needs tabRows from an earlier page-1 load.
        if (pageIndex == 1) {
            ApiClient.getInstance().getPointAllType(new ResponseCallback<TTKDTabBean>() {
                @Override
                public void onSuccess(TTKDTabBean data, boolean fromCache) {
                    // A null response leaves the header, tabs and goods unchanged, and no state is
                    // shown.
                    if (data != null) {
                        dataBean = data.getData();
                        point = data.getData().getPoint();
                        coinsView.setText(String.valueOf(point));
                        int levelExpNum = data.getData().getLevelExpNum();
                        int nextLevelExpNum = data.getData().getNextLevelExpNum();
                        levelImage = data.getData().getLevelImage();
                        levelExpView.setText(String.valueOf(levelExpNum));
                        nextLevelExpView.setText("/" + nextLevelExpNum + "积分");
                        GlideUtils.loadImageWithDrawable(gradeIcon, data.getData().getLevelIcon(),
                                null);
                        // Float division keeps the fraction: 30 of 120 gives 0.25 * 100 = 25,
                        // whereas int division would give 0.
                        progressBar.setProgress((int) ((float) levelExpNum / (float) nextLevelExpNum * 100));
                        tabRows = data.getData().getRows();
                        List<String> tabTitle = new ArrayList<>();
                        for (int i = 0; i < tabRows.size(); i++) {
                            tabTitle.add(tabRows.get(i).getTitle());
                        }
                        // Below the next threshold the bar and the grade row show. At or above it,
                        // for example 120 of 120, only the max-level hint shows and the spacer is
                        // removed.
                        if (levelExpNum < nextLevelExpNum) {
                            progressBar.setVisibility(View.VISIBLE);
                            gradeView.setVisibility(View.VISIBLE);
                            maxHintView.setVisibility(View.GONE);
                            spaceView.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            gradeView.setVisibility(View.GONE);
                            maxHintView.setVisibility(View.VISIBLE);
                            spaceView.setVisibility(View.GONE);
                        }

                        // Tabs are rebuilt from tabRows on every page-1 load, and the click
                        // listener is set again each time.
                        labelLayout.clearTabs();
                        labelLayout.setTabTitles(tabTitle);
                        labelLayout.setOnITabClickListener(new BaseLabelLayout.TabClickListener() {
                            @Override
                            public void onTabClick(int position) {
                                // A tab click selects that tab, restarts paging and loads its
                                // first goods page; the header is not refetched.
                                selectedTab = position;
                                pageIndex = 1;
                                loadGoods(tabRows.get(selectedTab).getId());
                            }
                        });
                        // selectedTab carries over from before, so if the new tab list is too
                        // short no goods load and no tab is marked current.
                        if (tabRows != null && tabRows.size() > selectedTab) {
                            loadGoods(tabRows.get(selectedTab).getId());
                            labelLayout.setCurrPositionView(selectedTab);
                        }
                    }
                }

                @Override
                public void onFailed(TTKDTabBean data) {
                    showEmptyState2();
                }
            });
        } else {
            loadGoods(tabRows.get(selectedTab).getId());
        }
    }


    private void loadGoods(int typeId) {
        // Asks for pages of 10 at the shared pageIndex; for example, pageIndex 3 requests the
        // third page of typeId's goods.
        ApiClient.getInstance().getGoodsListByType(typeId, 10, pageIndex, new ResponseCallback<PageItem<TTKDGoodsListBean>>() {
            @Override
            public void onSuccess(PageItem<TTKDGoodsListBean> data, boolean fromCache) {
                // A null response returns without changing the list or the state view.
                if (data == null) {
                    return;
                }
                List<TTKDGoodsListBean> rows = data.getData().getRows();
                // An empty row list on any page shows the empty state instead of adding rows.
                if (rows.isEmpty()) {
                    showEmptyState2();
                } else {
                    for (int i = 0; i < rows.size(); i++) {
                        // 2001 is the only type the item factory turns into a TTKDItemView.
                        rows.get(i).setRecItemType(2001);
                    }
                    applyPageData(data, false);
                }
            }

            @Override
            public void onFailed(PageItem<TTKDGoodsListBean> data) {
                showEmptyState2();
            }

            @Override
            public void onErrorCode(int code) {
                // A server error code goes to the base class's showError instead of the empty
                // state.
                showError(code);
            }

            @Override
            public void onEmptyData() {
                showEmptyState2();
            }
        });
    }

    private void loadPoints() {
        // Fetches the same data as a page-1 load but updates only the balance; tabs, level
        // progress and goods stay as they are, and a failure changes nothing.
        ApiClient.getInstance().getPointAllType(new ResponseCallback<TTKDTabBean>() {
            @Override
            public void onSuccess(TTKDTabBean data, boolean fromCache) {
                if (data != null) {
                    point = data.getData().getPoint();
                    coinsView.setText(String.valueOf(point));
                }
            }

            @Override
            public void onFailed(TTKDTabBean data) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click, including the retry and empty views wired up in showEmptyState2, goes to
        // super.onClick before the switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.tv_rule:
                RuleDialog dialog = new RuleDialog();
                dialog.show(getActivity().getSupportFragmentManager(), "TTKDRuleDialog");
                break;
            case R.id.coin_detail_layout:
                if (dataBean != null)
                    FragmentLauncher.openPointTotal(getContext(), String.valueOf(dataBean.getPointTotal()));
                break;
            case R.id.get_coin_layout:
                CreativeOfficerWebActivity.open(getActivity(), 2);
                break;
        }
    }

    /**
     * Shows state 3 with a custom message and sends clicks on its retry button and empty area to
     * this fragment's onClick. It returns early when there is no stateView or no view for state 3.
     */
    private void showEmptyState2() {
        if (stateView == null) {
            return;
        }
        loadFailed = false;
        stateView.setViewState(3);
        View v;
        v = stateView.getStateView(3);
        if (v == null) {
            return;
        }

        if (v != null) {
            View btnRetry = ViewFinder.findView(v, R.id.float_btn);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }
        }
        if (v != null) {
            View rlEmpty = ViewFinder.findView(v, R.id.rlEmpty);
            // The message view is looked up inside rlEmpty before rlEmpty itself is checked for
            // null.
            TextView textView = ViewFinder.findView(rlEmpty, R.id.video_emty_tv);
            textView.setText("当前页面，暂无内容");
            if (rlEmpty != null) {
                rlEmpty.setOnClickListener(this);
            }
        }
    }

    /**
     * An exchange event reloads the current pageIndex of the selected tab without refetching the
     * balance; tabRows must already be loaded.
     */
    @com.squareup.otto.Subscribe
    public void exchangeRefresh(TTKDExchangeEvent event) {
        loadGoods(tabRows.get(selectedTab).getId());
    }

    /**
     * Closes the hosting activity when a FinishTTKDPageEvent is posted.
     */
    @com.squareup.otto.Subscribe
    public void finishTTKDPageEvent(FinishTTKDPageEvent event) {
        getActivity().finish();
    }

    /**
     * No shared header bar; the layout's own iv_back closes the activity through onClick.
     */
    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_ttkd;
    }

    @Override
    protected boolean useStateView() {
        return false;
    }
}
