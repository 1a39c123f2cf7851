/*
 * A row in a letter-grouped region picker. bind shows or hides the group title and divider, sets
 * the radio selection, icon, highlighted name and post count, and makes the whole row hand the
 * listener a SelectRegionTopicBean built from the entity. Views are inflated and found once in the
 * constructor. bind can run again whenever the row is reused, replacing the click listener each
 * time.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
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

public class SearchRegionGroupView extends RelativeLayout {

    private ImageView iconView;
    private View cutoffView;
    private View wholeLayout;
    private TextView nameText;
    private TextView titleText;
    private TextView postCountText;
    private ImageView radioView;

    public SearchRegionGroupView(Context context) {
        this(context, null);
    }

    public SearchRegionGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRegionGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_search_region_group, this);
        iconView = (ImageView) findViewById(R.id.iv_game);
        cutoffView = findViewById(R.id.cutoff);
        wholeLayout = findViewById(R.id.whole_layout);
        nameText = (TextView) findViewById(R.id.tv_game_name);
        titleText = (TextView) findViewById(R.id.tv_region_title);
        postCountText = (TextView) findViewById(R.id.tv_post_count);
        radioView = (ImageView) findViewById(R.id.iv_radio);
    }

    public void bind(final CommunityAllRegionEntity entity, String key, final CommunityRegionAdapter.OnRegionClickListener listener) {
        // A null entity returns with nothing changed, so a reused row keeps its earlier content.
        if (entity == null) return;
        // 字母分组标题
        if (entity.isShowGroupLetter()) {
            titleText.setVisibility(VISIBLE);
            cutoffView.setVisibility(VISIBLE);
        } else {
            titleText.setVisibility(GONE);
            cutoffView.setVisibility(GONE);
        }
        // The radio image shows selection through its selected drawable state.
        radioView.setSelected(entity.isRadioSelect());
        GlideUtils.loadRoundedImage(iconView, entity.getRegionIcon(), 32, R.mipmap.logo_dortabex);
        String name = entity.getRegionName();
        // Same highlighting as the community item. Names without the key are shown unhighlighted,
        // and name and key must be non-null.
        if (name.contains(key)) {
            // Example: name "Dota League" with key "League" becomes Dota <font
            // color="#E6002D">League</font>.
            name = name.replace(key, "<font color=\"" + "#E6002D" + "\">" + key + "</font>");
        } else {
            name = entity.getRegionName();
        }
        Spanned spanned = Html.fromHtml(name);
        nameText.setText(spanned);
        postCountText.setText("帖子数：" + entity.getPostNum());
        // The listener captures this bind's entity. The bean carries the plain region name from
        // the entity, not the highlighted HTML.
        wholeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the tap is ignored.
                if (listener != null) {
                    SelectRegionTopicBean bean = new SelectRegionTopicBean();
                    bean.setRegionName(entity.getRegionName());
                    bean.setRegionId(entity.getRegionId());
                    bean.setRegionIcon(entity.getRegionIcon());
                    listener.onTopicClick(bean);
                }
            }
        });
    }
}
