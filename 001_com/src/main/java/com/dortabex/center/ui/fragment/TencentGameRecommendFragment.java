package com.dortabex.center.ui.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.dortabex.center.R;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.bean.OpenLightApp;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.bean.TcGameListData;
import com.dortabex.center.bean.TcGameRecommendData;
import com.dortabex.center.bean.TencentGameItemEntity;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.MainTabChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.TencentGameAdapter;
import com.dortabex.center.ui.giftbag.decoration.PaddingDecoration;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.TencentGameItemView;
import com.dortabex.center.ui.widget.TencentGameTopView;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 腾讯模块推荐页
 */
public class TencentGameRecommendFragment extends RecyclerFragment<TencentGameItemEntity, RecyclerView.Adapter> {

    private TencentGameAdapter recommendAdapter;
    private List<TencentGameItemEntity> gameItems = new ArrayList<>();
    private TcGameRecommendData recommendData;
    private String nextContext = "";
    private boolean hasNext;
    private float scrollThreshold = 50;
    private boolean headAdded;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return getRecommendAdapter();
    }

    @Override
    protected boolean useStateView() {
        return true;
    }

    protected TencentGameAdapter getRecommendAdapter() {
        return recommendAdapter;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_tencent_game_main;
    }

    @Override
    public void initViews(View parentView) {
        super.initViews(parentView);
        setPullRefreshEnabled(false);//默认没有下拉
        setUseHasNext(true);

        recommendAdapter = new TencentGameAdapter(getActivity(), items);
        recommendAdapter.setListener(new TencentGameAdapter.TencentGameListener() {
            @Override
            public void onBindTop(ItemViewHolder holder, TencentGameItemEntity.TencentGameTopItemEntity topItem, int position) {
                final TencentGameTopView topView = (TencentGameTopView) holder.itemView;
                topView.setData(topItem);
            }

            @Override
            public void onBindItem(ItemViewHolder holder, TencentGameItemEntity item, int position) {
                final TencentGameItemView innerView = (TencentGameItemView) holder.itemView;
                innerView.bindItem(position, item);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recommendAdapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemCount = recommendAdapter.getItemCount();
                //第一个和最后一个需要占用两列
                if (position == 0 || position == itemCount - 1) {
                    return 2;
                }
                return 1;
            }
        });

        recyclerView.addItemDecoration(new PaddingDecoration(
                2,
                getResources().getDimensionPixelSize(R.dimen.px32),
                getResources().getDimensionPixelSize(R.dimen.px32),
                getResources().getDimensionPixelSize(R.dimen.px10),
                getResources().getDimensionPixelSize(R.dimen.px32)));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > scrollThreshold) {
                    BusProvider.post(new CommonEvent(13));
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {
            GSYVideoManager.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        BusProvider.post(new CommonEvent(21));
        GSYVideoManager.onResume();
    }

    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();

        if (pageIndex == 1) {
            loadRecommendPage();
        }
    }

    private void loadRecommendPage() {
        LogUtils2.saveLogFile(" 请求 openGetRecommendPage", "testLog");
        OpenApiClient.getInstance().getRecommendPage(new TcDataCallback<TcBaseDataResponse<TcGameRecommendData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcGameRecommendData> response, boolean isCache) {
                recommendData = response.getBody();
                LogUtils2.saveLogFile(" 请求成功 openGetRecommendPage onSuccess : " + (recommendData == null ? "" : recommendData.toString()), "testLog");
                if (pageIndex == 1) {
                    loadRecommendList();
                }
            }

            @Override
            public void onRawResponse(String result) {
                LogUtils2.logDebugChecked("TcDataCallback-onResponse-log", "" + result);
                LogUtils2.saveLogFile(" 请求成功 openGetRecommendPage onResponse : " + result, "testLog");
            }

            @Override
            public void onError(Exception error) {
                LogUtils2.logDebugChecked("TcDataCallback-onFailure-log-e", error.getMessage());
                LogUtils2.saveLogFile(" 请求失败 openGetRecommendPage onFailure : " + error.getMessage(), "testLog");
            }
        }, false);
    }

    @Override
    protected void flagLoadingStart() {
        super.flagLoadingStart();
    }

    @Override
    protected void flagLoadingStartForMore() {
        super.flagLoadingStartForMore();
        if (!TextUtils.isEmpty(nextContext) && hasNext) {
            loadRecommendList();
        }
    }

    private void loadRecommendList() {
        LogUtils2.saveLogFile(" 请求 openGetRecommendList", "testLog");
        String recShowStatus = DefaultPrefs.getInstance().getString("recShowStatus", "0");
        boolean recommend = isLoggedIn() && "1".equals(recShowStatus);

        OpenApiClient.getInstance().getRecommendList(4, nextContext, recommend, new TcDataCallback<TcBaseDataResponse<TcGameListData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcGameListData> response, boolean isCache) {
                TcGameListData body = response.getBody();
                LogUtils2.saveLogFile(" 请求成功 openGetRecommendList onSuccess : " + (body == null ? "" : body.toString()), "testLog");
                if (body != null && body.getRet() == 0) {
                    nextContext = body.getContext();
                    hasNext = body.isHasNext();
                    PageItem<TencentGameItemEntity> pageItem = buildPage(body, hasNext);
                    applyPageData(pageItem, false);

                }
                showContentState();
            }

            @Override
            public void onRawResponse(String result) {
                LogUtils2.logDebugChecked("getList onResponse ", result);
                LogUtils2.saveLogFile(" 请求成功 openGetRecommendList onResponse : " + result, "testLog");
            }

            @Override
            public void onError(Exception error) {
                LogUtils2.logDebugChecked("onFailure onResponse " + error.getMessage());
                LogUtils2.saveLogFile(" 请求失败 openGetRecommendList onFailure : " + error.getMessage(), "testLog");
            }
        }, false);
    }

    private PageItem<TencentGameItemEntity> buildPage(TcGameListData gameList, boolean hasMore) {
        PageItem<TencentGameItemEntity> pageItem = new PageItem<>();
        PageItemData<TencentGameItemEntity> data = new PageItemData<>();
        List<TencentGameItemEntity> rows = new ArrayList<>();
        boolean isNeedAddHead = isNeedAddHead();
        LogUtils2.logDebugChecked("isNeedAddHead()  " + isNeedAddHead);
        if (isNeedAddHead && recommendData != null) {
            TencentGameItemEntity topItem = new TencentGameItemEntity();
            topItem.setTencentGameTopItemEntity(new TencentGameItemEntity.TencentGameTopItemEntity(recommendData));
            topItem.setRecItemType(2001);
            rows.add(0, topItem);
        }
        List<OpenLightApp> apps = gameList.getApps();
        if (apps != null && apps.size() > 0) {
            for (int index = 0; index < apps.size(); index++) {
                OpenLightApp app = apps.get(index);
                TencentGameItemEntity item = new TencentGameItemEntity();
                item.setOpenLightApp(app);
                item.setRecItemType(2002);
                rows.add(item);
            }
        }
        data.setRows(rows);
        data.setHasNext(hasMore);
        pageItem.setData(data);
        return pageItem;
    }

    private boolean isNeedAddHead() {
        if (items != null) {
            for (TencentGameItemEntity item : items) {
                if (item == null) {
                    continue;
                }
                if (item.getItemType() == 2001) {
                    return false;
                }
            }
        }
        return true;
    }

    @com.squareup.otto.Subscribe
    public void logout(LogoutEvent event) {
        resetList();
        loadRecommendList();
    }

    @com.squareup.otto.Subscribe
    public void login(LoginEvent event) {
        resetList();
        loadRecommendList();
    }

    @com.squareup.otto.Subscribe
    public void commonEvent(CommonEvent event) {
        if (event.getEventType() == 24) {
            resetList();
            loadRecommendList();
        }
    }

    private void resetList() {
        nextContext = "";
        pageIndex = 1;
        if (items != null) {
            items.clear();
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void mainTabChangeEvent(MainTabChangeEvent event) {
    }
}
