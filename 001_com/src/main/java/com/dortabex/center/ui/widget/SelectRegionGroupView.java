/*
 * Renders one region row in a letter-grouped region picker. bind fills the optional group letter
 * header, the selection radio, icon, name and a labelled post count from a
 * CommunityAllRegionEntity, then makes the row report that region through the listener when
 * tapped. Children are inflated and looked up once in the constructor and reused by every bind.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityAllRegionEntity;
import com.dortabex.center.bean.SelectRegionTopicBean;
import com.dortabex.center.ui.adapter.CommunityRegionAdapter;
import com.dortabex.center.utils.GlideUtils;

public class SelectRegionGroupView extends RelativeLayout {

    private TextView groupLetter;
    private ImageView icon;
    private TextView name;
    private TextView postCount;
    private ImageView radio;
    private View itemLayout;

    public SelectRegionGroupView(Context context) {
        this(context, null);
    }

    public SelectRegionGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectRegionGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_select_region_group, this);
        groupLetter = (TextView) findViewById(R.id.group);
        icon = (ImageView) findViewById(R.id.iv_game);
        name = (TextView) findViewById(R.id.tv_game_name);
        postCount = (TextView) findViewById(R.id.tv_post_count);
        radio = (ImageView) findViewById(R.id.iv_radio);
        itemLayout = findViewById(R.id.item_layout);
    }

    /**
     * region must not be null, as its getters are called at once; listener may be null.
     */
    public void bind(final CommunityAllRegionEntity region, final CommunityRegionAdapter.OnRegionClickListener listener) {
        // The letter appears only on rows whose bean sets the flag, so it can head a group; other
        // rows use GONE and take no space.
        if (region.isShowGroupLetter()) {
            groupLetter.setVisibility(VISIBLE);
            groupLetter.setText(region.getLetter());
        } else {
            groupLetter.setVisibility(GONE);
        }
        radio.setSelected(region.isRadioSelect());
        GlideUtils.loadRoundedImage(icon, region.getRegionIcon(), 32, R.mipmap.logo_dortabex);
        name.setText(region.getRegionName());
        // The post number is appended after a fixed label string.
        postCount.setText("帖子数：" + region.getPostNum());

        itemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same bean shape as the followed-region grid: region name, id and icon, no topic
                // fields.
                if (listener != null) {
                    SelectRegionTopicBean bean = new SelectRegionTopicBean();
                    bean.setRegionName(region.getRegionName());
                    bean.setRegionId(region.getRegionId());
                    bean.setRegionIcon(region.getRegionIcon());

                    listener.onTopicClick(bean);
                }
            }
        });
    }

}
