/*
 * Shows every region as a four-column grid of cells, each with an icon, a name and a follow
 * control whose image reflects whether the region is already followed. bindRegions rebuilds the
 * grid on each call with a non-null entity. Tapping a cell opens the region's special-area page.
 * Tapping the follow control sends a follow request; on a success code it toasts the server
 * message and notifies the RegionListener.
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

public class CommunityAllRegionItemView extends RelativeLayout implements View.OnClickListener  {

    private GridLayout regionGrid;


    public CommunityAllRegionItemView(Context context) {
        this(context, null);
    }

    public CommunityAllRegionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityAllRegionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Four columns are filled row by row without default margins. Nine regions, for example, make
     * two full rows of four and a third row holding one cell.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.all_region_item_view, this);

        regionGrid = (GridLayout) findViewById(R.id.grid_layout);
        regionGrid.setColumnCount(4);
        regionGrid.setOrientation(GridLayout.HORIZONTAL);
        regionGrid.setUseDefaultMargins(false);

    }

    /**
     * Only the entity is checked for null; its region list must be non-null because it is iterated
     * directly.
     */
    public void bindRegions(CommunityAllRegionEntity regionEntity, RegionListener listener) {
        if (null == regionEntity) {
            return;
        }

        final List<CommunityAllRegionDataEntity.RegionListBean> regionList = regionEntity.getRegionList();

        // Removing the old cells first makes a second bind replace the grid rather than extend it.
        regionGrid.removeAllViews();

        for (int i = 0; i < regionList.size(); i++) {
            final CommunityAllRegionDataEntity.RegionListBean entity = regionList.get(i);
            // A null root means the cell's own layout_ attributes are dropped and the grid gives
            // it default layout params.
            View view = LayoutInflater.from(getContext()).inflate( R.layout.all_region_follow1, null);
            ImageView gameIcon = (ImageView) view.findViewById(R.id.image);
            GlideUtils.loadRoundedImage(gameIcon, entity.getRegionIcon(), 32, R.mipmap.logo_dortabex);
            TextView gameName = (TextView) view.findViewById(R.id.gameName);
            gameName.setText(entity.getRegionName());
            View itemLayout = view.findViewById(R.id.item_layout);
            View followAdd = view.findViewById(R.id.follow_add);
            // An isFollow value of exactly 1 selects the cancel_follow image. Any other value,
            // including 0 or an unexpected number, shows icon_follow_add.
            if (entity.getIsFollow() == 1) {
                followAdd.setBackgroundResource(R.mipmap.cancel_follow);
            } else {
                followAdd.setBackgroundResource(R.mipmap.icon_follow_add);
            }
            followAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow image is set only at bind time and is not swapped here; showing a
                    // new image takes another bindRegions call, for example from the listener. A
                    // failed request or a code other than "1" shows nothing.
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
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunitySpecialAreaActivity.start(getContext(), entity.getRegionId());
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
