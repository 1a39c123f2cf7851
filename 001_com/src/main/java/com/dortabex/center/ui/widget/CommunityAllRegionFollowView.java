/*
 * Lays out the regions the user follows as a four-column grid of cells, each showing the region's
 * icon and name. bindFollowRegions rebuilds the grid on each call that passes its null checks.
 * Tapping a cell opens that region's special-area page. Tapping its cancel control sends a follow
 * request; on a success code it shows the server message and tells the RegionListener.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.CommunityAllRegionDataEntity;
import com.dortabex.center.bean.CommunityAllRegionEntity;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.adapter.CommunityRegionAdapter2.RegionListener;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

public class CommunityAllRegionFollowView extends RelativeLayout implements View.OnClickListener  {

    private GridLayout regionGrid;

    public CommunityAllRegionFollowView(Context context) {
        this(context, null);
    }

    public CommunityAllRegionFollowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityAllRegionFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Grid settings are fixed once here: four columns filled left to right with no default
     * margins. Six followed regions, for example, give one full row of four and a second row of
     * two.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.all_region_follow_item_view, this);

        regionGrid = (GridLayout) findViewById(R.id.grid_layout);
        regionGrid.setColumnCount(4);
        regionGrid.setOrientation(GridLayout.HORIZONTAL);
        regionGrid.setUseDefaultMargins(false);

    }

    /**
     * Returns without touching the grid when the entity or its follow list is null, so the earlier
     * cells stay. An empty list clears the grid and leaves it empty.
     */
    public void bindFollowRegions(CommunityAllRegionEntity regionEntity, RegionListener listener) {
        if (null == regionEntity || null == regionEntity.getFollowRegionList()) {
            return;
        }

        final List<CommunityAllRegionDataEntity.FollowRegionListBean> followList =
                regionEntity.getFollowRegionList();

        // Clearing first keeps a repeated bind from appending duplicate cells.
        regionGrid.removeAllViews();

        for (int i = 0; i < followList.size(); i++) {
            final CommunityAllRegionDataEntity.FollowRegionListBean entity = followList.get(i);
            // Inflated with a null root, so the cell's own layout_ attributes are not applied and
            // the GridLayout supplies default layout params when the cell is added.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.all_region_follow, null);
            ImageView gameIcon = (ImageView) view.findViewById(R.id.image);
            GlideUtils.loadRoundedImage(gameIcon, entity.getRegionIcon(), 32, R.mipmap.logo_dortabex);
            TextView gameName = (TextView) view.findViewById(R.id.gameName);
            gameName.setText(entity.getRegionName());
            view.findViewById(R.id.item_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunitySpecialAreaActivity.start(getContext(), entity.getRegionId());
                }
            });
            view.findViewById(R.id.cancelFollow).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A successful request does not change the cell here; any visible update
                    // depends on what the listener does. A code other than "1", or a failure,
                    // leaves everything as it was and shows nothing.
                    ApiClient.getInstance().followBbsRegion(entity.getRegionId(), new ResponseCallback<BaseRowResult<FollowType>>() {
                        @Override
                        public void onSuccess(BaseRowResult<FollowType> result, boolean success) {
                            if ("1".equals(result.getCode())) {
                                // 操作成功
                                ToastUtils.showReplacingToast(result.getMsg());
                                if (null != listener) {
                                    listener.onRegionChanged();
                                }
                            }
                        }

                        @Override
                        public void onFailed(BaseRowResult<FollowType> result) {

                        }
                    });
                }
            });

            regionGrid.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
