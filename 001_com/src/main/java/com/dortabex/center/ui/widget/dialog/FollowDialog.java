/*
 * Shows a bottom-anchored dialog listing the user's followed regions and recommended regions in
 * one RecyclerView that supports drag reordering. The rows come from a server request. onCreate
 * builds empty lists, gives the adapter that same followList instance, sizes the window and then
 * starts the request; each successful response clears and refills the list in place. After each
 * refill or drag, the followed regions (view type 2) are copied into regionIds and tagEntities.
 * Two flags record whether the current order came from a drag and whether the adapter asked for a
 * reload, and the dialog's owner can read both through getters.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.BbsIndexTagEntity;
import com.dortabex.center.bean.FollowBean;
import com.dortabex.center.bean.RegionFollowList;
import com.dortabex.center.business.network.http.base.ResponseCallback;
import com.dortabex.center.business.network.http.base.builder.RequestBuilder;
import com.dortabex.center.business.network.http.base.builder.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.business.manager.GrayscaleManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.adapter.FollowAdapter;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.adapter.TemplateTouchCallback;
import com.dortabex.center.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowDialog extends Dialog implements View.OnClickListener, ItemMarker {
    private FollowAdapter adapter;
    private Context context;
    private ItemTouchHelper itemTouchHelper;

    /**
     * True only when the latest rebuild of regionIds and tagEntities came from a drag; a server
     * refill resets it to false.
     */
    private boolean sorted = false;
    /**
     * Set when the adapter's refresh callback fires and never cleared in this class.
     */
    private boolean reloadRequested = false;

    private List<FollowBean> followList;
    private List<String> regionIds;
    private List<BbsIndexTagEntity> tagEntities;
    /**
     * Number of rows before the recommendation section: the followed header plus one row per
     * followed region. For example, three followed regions give 4, and none give 0.
     */
    private int followCount;

    public FollowDialog(Context context) {
        super(context, R.style.dialog_window_anim2);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.flollow_dialog);
        if (GrayscaleManager.getInstance().isGrayMarked()){
            GrayscaleManager.getInstance().setGrayscale(getWindow().getDecorView());
        }
        setCanceledOnTouchOutside(true);
        // The lists must exist before initViews, because the adapter keeps the followList
        // reference and later refills change that list instead of replacing it.
        initLists();
        initViews();
        setupWindow();
        loadFollowData();
    }

    private void initLists() {
        followList = new ArrayList<>();
        regionIds = new ArrayList<>();
        tagEntities = new ArrayList<>();
    }

    private void loadFollowData() {
        // The stored account name, defaulting to an empty string, goes through StringUtils.convert
        // before it is added to the request.
        String accountName = StringUtils.convert(PreferenceManager.getInstance().getString("key_account_name", ""));
        RequestBuilder builder = new RequestBuilder()
                .withDefaults().withAccount(accountName);
        String url = UrlBuilder.build(AppContext.getInstance(), "bbsRegionFollowList", builder);
        // Cache is written but not read, so each call goes to the network; the same key string
        // names the URL method and tags the request.
        new RequestExecutor()
                .setUrl(url)
                .readCache(false)
                .writeCache(true)
                .build().execute(new ResponseCallback<BaseRowResult<RegionFollowList>>() {


            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int what) {
                super.onFailure(what);
            }

            @Override
            public void onError(String error, int objTag) {
                super.onError(error, objTag);
                StringUtils.convert(error);
            }

            @Override
            public void onResult(BaseRowResult<RegionFollowList> response) {

            }

            @Override
            public void onSuccess(BaseRowResult<RegionFollowList> response, boolean isCache) {
                // The list is cleared in place so the adapter, which holds this same instance,
                // sees the new rows after the refill.
                if (followList != null) {
                    followList.clear();
                }
                followCount = 0;
                RegionFollowList data = response.getData();
                applyFollowData(data);
            }

        }, "bbsRegionFollowList");
    }

    private void applyFollowData(RegionFollowList data) {
        // With no data the cleared list stays empty, and the sort lists and adapter are left as
        // they were.
        if (data == null) {
            return;
        }

        List<RegionFollowList.FollowRegion> followRegionList = data.getFollowRegionList();
        if (followRegionList != null) {
            // A header row (view type 1) is added only when at least one followed region exists,
            // so an empty follow list adds no header.
            if (followRegionList.size() > 0) {
                FollowBean title = new FollowBean();
                title.setTitle("我的关注");
                title.setViewType(1);
                followList.add(title);
            }

            for (int i = 0; i < followRegionList.size(); i++) {
                RegionFollowList.FollowRegion region = followRegionList.get(i);
                FollowBean follow = new FollowBean();
                follow.setViewType(2);
                follow.setRegionId(region.getRegionId());
                follow.setPostNum(region.getPostNum());
                follow.setRegionName(region.getRegionName());
                follow.setRegionIcon(region.getRegionIcon());
                followList.add(follow);
            }
        }
        // Taken before recommendations are appended, so it counts only the header and the followed
        // rows.
        followCount = followList.size();
        List<RegionFollowList.RecommendRegion> recommendRegionList = data.getRecommendRegionList();
        if (recommendRegionList != null) {
            if (recommendRegionList.size() > 0) {
                FollowBean recommendTitle = new FollowBean();
                recommendTitle.setTitle("社区推荐");
                recommendTitle.setViewType(1);
                followList.add(recommendTitle);
            }

            for (int i = 0; i < recommendRegionList.size(); i++) {
                RegionFollowList.RecommendRegion region = recommendRegionList.get(i);
                FollowBean follow = new FollowBean();
                follow.setViewType(3);
                follow.setRegionId(region.getRegionId());
                follow.setPostNum(region.getPostNum());
                follow.setRegionName(region.getRegionName());
                follow.setRegionIcon(region.getRegionIcon());
                followList.add(follow);
            }
        }

        // Rebuilds the sort lists from the fresh rows and marks the order as not drag-sorted.
        updateSortData(followList,false);


        if (adapter != null) {
            // The adapter is created in initViews, which onCreate runs before the first request;
            // here it gets the followed-section size and redraws the refilled list.
            adapter.setFixedPosition(followCount);
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new FollowAdapter(getContext(), this, followList);
        adapter.setRefreshCallback(new FollowAdapter.RefreshCallback() {
            @Override
            public void onRefresh() {
                // Marks that the follow set may have changed, then refetches; the refill replaces
                // the rows and recomputes followCount.
                FollowDialog.this.reloadRequested = true;
                loadFollowData();
            }
        });
        // After a drag, the sort lists are rebuilt from the list the adapter passes in, so
        // regionIds follows the new order of the followed rows and other row types are ignored.
        adapter.setMoveListener(new FollowAdapter.OnItemMovedListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition, List<FollowBean> followList) {
                //拖动排序手动设置
                updateSortData(followList, true);
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // ItemTouchHelper drives drag gestures on the RecyclerView through a callback built around
        // the adapter.
        TemplateTouchCallback callback = new TemplateTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);//用于Item的拖拽
        itemTouchHelper.attachToRecyclerView(recyclerView);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    //拖动后更新数据
    private void updateSortData(List<FollowBean> followList,boolean sorted) {
        // Both lists are cleared and refilled in place, so references already returned by
        // getRegionIds and getTagEntities see the new contents. Only view type 2 rows count:
        // [header, A, B, header, R] gives regionIds [A, B].
        regionIds.clear();
        tagEntities.clear();
        for (FollowBean bean : followList) {
            if (bean.getViewType() == 2) {
                regionIds.add(bean.getRegionId());
                BbsIndexTagEntity indexTagEntity = new BbsIndexTagEntity();
                indexTagEntity.setRegionId(bean.getRegionId());
                indexTagEntity.setRegionName(bean.getRegionName());
                tagEntities.add(indexTagEntity);
            }
        }
        this.sorted = sorted;
        LogUtils.log("getDataSort-log", new Gson().toJson(tagEntities));
    }
    //dialog的拖动排序顺序是否改变
    public boolean isSorted() {
        return sorted;
    }

    public boolean isReloadRequested() {
        return reloadRequested;
    }

    /**
     * Returns the live list, not a copy; its contents change whenever a refill or drag rebuilds
     * it.
     */
    public List<String> getRegionIds() {
        return regionIds;
    }

    public List<BbsIndexTagEntity> getTagEntities() {
        return tagEntities;
    }

    public void setupWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager manager = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        params.width = dm.widthPixels;
        // The dialog spans the full screen width and is shorter than the screen by the px500
        // dimension. On a 1920 px tall display with that dimension at 500 px, it is 1420 px tall,
        // pinned to the bottom.
        params.height = dm.heightPixels - getContext().getResources().getDimensionPixelSize(R.dimen.px500);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {

    }
}
