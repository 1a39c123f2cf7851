/*
 * Shows the user's followed regions as a four-column grid of tappable cells. bindRegions rebuilds
 * the grid from a list: each entry gets its own inflated cell showing selection state, icon and
 * name, and tapping a cell sends a SelectRegionTopicBean with the region's name, id and icon to
 * the listener. The grid is configured once when the view is built, so only its children change
 * between binds.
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
import com.dortabex.center.bean.CommunityAllRegionDataEntity;
import com.dortabex.center.bean.SelectRegionTopicBean;
import com.dortabex.center.ui.adapter.CommunityRegionAdapter;
import com.dortabex.center.utils.GlideUtils;

import java.util.List;

public class SelectRegionFollowView extends RelativeLayout {

    private GridLayout gridLayout;

    public SelectRegionFollowView(Context context) {
        this(context, null);
    }

    public SelectRegionFollowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectRegionFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_select_region_follow, this);
        gridLayout = (GridLayout) findViewById(R.id.grid_layout);
        // With four columns and HORIZONTAL orientation, cells fill rows left to right: six regions
        // give one row of four and a second row of two. Default margins are off, so spacing comes
        // only from the cell layout.
        gridLayout.setColumnCount(4);
        gridLayout.setOrientation(GridLayout.HORIZONTAL);
        gridLayout.setUseDefaultMargins(false);
    }

    /**
     * A null list leaves the current cells in place; an empty list clears the grid and adds
     * nothing.
     */
    public void bindRegions(List<CommunityAllRegionDataEntity.FollowRegionListBean> regions, CommunityRegionAdapter.OnRegionClickListener listener) {
        if (regions != null) {
            gridLayout.removeAllViews();
            if (!regions.isEmpty()) {
                for (int i = 0; i < regions.size(); i++) {
                    CommunityAllRegionDataEntity.FollowRegionListBean region = regions.get(i);
                    // Inflated with a null parent, so the cell root's layout_ attributes are not
                    // applied and addView gives it the GridLayout's default parameters.
                    View regionLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_select_region_grid_follow, null);

                    ImageView iv_radio = (ImageView) regionLayout.findViewById(R.id.iv_radio);
                    iv_radio.setSelected(region.isRadioSelect());

                    ImageView iv_game = (ImageView) regionLayout.findViewById(R.id.iv_game);
                    // The icon is loaded through GlideUtils with 32 and the logo mipmap passed
                    // along.
                    GlideUtils.loadRoundedImage(iv_game, region.getRegionIcon(), 32, R.mipmap.logo_dortabex);
                    TextView tv_game_name = (TextView) regionLayout.findViewById(R.id.tv_game_name);
                    tv_game_name.setText(region.getRegionName());
                    regionLayout.findViewById(R.id.item_layout).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null listener makes the cell inert; the bean carries only region
                            // fields, no topic.
                            if (listener != null) {
                                SelectRegionTopicBean bean = new SelectRegionTopicBean();
                                bean.setRegionName(region.getRegionName());
                                bean.setRegionId(region.getRegionId());
                                bean.setRegionIcon(region.getRegionIcon());

                                listener.onTopicClick(bean);
                            }
                        }
                    });
                    gridLayout.addView(regionLayout);
                }
            }
        }
    }
}
