/*
 * Shows the community region screen as at most three typed rows: followed regions (type 1),
 * recommended regions (type 2) and the full region list (type 3). Each load asks for the stored
 * account's region lists, rebuilds the row list from scratch and passes it to the adapter. A load
 * runs on every resume and whenever the adapter reports a region change, so the list is replaced
 * rather than patched. markGroupLetters sets the letter flags on the rows before the adapter
 * receives them.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.CommunityAllRegionDataEntity;
import com.dortabex.center.bean.CommunityAllRegionEntity;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.CommunityRegionAdapter2;
import com.dortabex.center.ui.fragment.base.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部圈子(全部圈子(已关注 + 推荐 + 全部))
 */

public class AllRegionFragment extends BaseListFragment {

    /**
     * Both fields are created in createRegionAdapter, but onSuccess later points regions at a
     * fresh list and hands that list to the adapter through setRegions.
     */
    private CommunityRegionAdapter2 adapter;
    private List<CommunityAllRegionEntity> regions;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createRegionAdapter();
    }

    public static AllRegionFragment newInstance() {
        AllRegionFragment f = new AllRegionFragment();
        Bundle arguments = new Bundle();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onPreCreate() {
        getArguments();

    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
    }

    /**
     * The adapter starts over an empty list, so nothing shows until the first load. Any region
     * change the adapter reports triggers a full reload.
     */
    protected CommunityRegionAdapter2 createRegionAdapter() {
        regions = new ArrayList<>();
        adapter = new CommunityRegionAdapter2(getActivity(), regions);
        adapter.setListener(new CommunityRegionAdapter2.RegionListener() {
            @Override
            public void onRegionChanged() {
                onLoadData();
            }
        });
        return adapter;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // The stored account name defaults to "" when absent and is decoded before it is sent as
        // the first request argument.
        String account_name = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        ApiClient.getInstance().getBbsRegionFollowList(account_name, "", new ResponseCallback<BaseDataResult<CommunityAllRegionDataEntity>>() {

            @Override
            public void onSuccess(BaseDataResult<CommunityAllRegionDataEntity> baseDataResult, boolean isCache) {

                CommunityAllRegionDataEntity data = baseDataResult.getData();
                List<CommunityAllRegionDataEntity.FollowRegionListBean> followRegionListBeans = data.getFollowRegionList();
                List<CommunityAllRegionDataEntity.RecommendRegionListBean> recommendRegionListBeans = data.getRecommendRegionList();
                List<CommunityAllRegionDataEntity.RegionListBean> regionListBeans = data.getRegionList();
                // A new list is built on each success, so rows from the previous load never mix
                // with the new ones.
                regions = new ArrayList<>();
                // Followed and recommended rows are added only when their lists are non-empty. The
                // type 3 row below is added whenever its list is non-null, even if the list is
                // empty.
                if (followRegionListBeans != null && followRegionListBeans.size() > 0) {
                    CommunityAllRegionEntity itemTypeEntity1 = new CommunityAllRegionEntity();
                    itemTypeEntity1.setFollowRegionList(followRegionListBeans);
                    itemTypeEntity1.setType(1);
                    regions.add(itemTypeEntity1);
                }

                if (recommendRegionListBeans != null && recommendRegionListBeans.size() > 0) {
                    CommunityAllRegionEntity itemTypeEntity2 = new CommunityAllRegionEntity();
                    itemTypeEntity2.setRecommendRegionList(recommendRegionListBeans);
                    itemTypeEntity2.setType(2);
                    regions.add(itemTypeEntity2);
                }

                if (regionListBeans != null) {
                    CommunityAllRegionEntity itemTypeEntity3 = new CommunityAllRegionEntity();
                    itemTypeEntity3.setRegionList(regionListBeans);
                    itemTypeEntity3.setType(3);
                    regions.add(itemTypeEntity3);
                }
                // The flags must be set before setRegions, because the adapter reads them from
                // these same row objects.
                markGroupLetters();
                adapter.setRegions(regions);
                // The content state is shown however many rows were built, including zero.
                showContentState();
            }

            @Override
            public void onFailed(BaseDataResult<CommunityAllRegionDataEntity> baseDataResult) {
                // On failure the adapter keeps whatever rows it last received. Only the loading
                // state is cleared.
                showContentState();
            }

            @Override
            public void onResponse(String result, int statusCode) {
                super.onResponse(result, statusCode);
                StringUtils.decode(result);
            }

        });
    }

    // 同一首字母分组中只有第一项显示字母
    private void markGroupLetters() {
        // Only type 3 rows are examined. tail holds the previous type 3 row's letter, and first
        // records whether a type 3 row has been seen yet. The first type 3 row always shows its
        // letter, and each later one shows it only when its letter differs from tail. For example,
        // letters A, A, B give true, false, true. Since onSuccess adds at most one type 3 row, in
        // practice that single row always gets true.
        String tail = "";
        boolean first = false;
        for (int i = 0; i < regions.size(); i++) {
            CommunityAllRegionEntity item = regions.get(i);
            if (item != null && item.getType() == 3) {
                String group_letter = item.getLetter();
                if (!first) {
                    item.setShowGroupLetter(true);
                } else if (!group_letter.equals(tail)) {
                    item.setShowGroupLetter(true);
                } else {
                    item.setShowGroupLetter(false);
                }
                if (!first) {
                    first = true;
                }
                tail = group_letter;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the whole list is requested again from the server.
        onLoadData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void handleIntent(Intent data) {
        super.handleIntent(data);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.all_region_fragment;
    }


}
