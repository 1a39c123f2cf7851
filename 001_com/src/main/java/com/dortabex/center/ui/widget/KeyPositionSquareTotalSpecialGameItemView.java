/*
 * Binds one special entry to a card with a cover image, a region icon and a title, and opens that
 * special through FragmentLauncher when the card is tapped.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.BbsKeyIndexBean;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;

public class KeyPositionSquareTotalSpecialGameItemView extends LinearLayout {

    private ExRoundTopImageView coverImage;
    private ImageView regionIcon;
    private TextView titleText;

    private RelativeLayout rootLayout;

    public KeyPositionSquareTotalSpecialGameItemView(Context context) {
        this(context, null);
    }

    public KeyPositionSquareTotalSpecialGameItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyPositionSquareTotalSpecialGameItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.key_position_square_total_special_game_item_view, this);

        coverImage = findViewById(R.id.iv_cover);
        regionIcon = findViewById(R.id.iv_region);
        titleText = findViewById(R.id.tv_title);
        rootLayout = findViewById(R.id.root_layout);
    }

    /**
     * bean must be non-null. Images load only for non-empty URLs, so an empty cover or region URL
     * leaves whatever the view already showed, which may be a previous entry's image if the view
     * is rebound.
     */
    public void setData(BbsKeyIndexBean.SpecialListBean bean) {
        if (!TextUtils.isEmpty(bean.getCoverImage())) {
            GlideUtils.loadImageWithResId(coverImage, bean.getCoverImage(), R.mipmap.category_default);
        }
        if (!TextUtils.isEmpty(bean.getRegionIcon())) {
            GlideUtils.loadImageTransformed(regionIcon, bean.getRegionIcon(), R.mipmap.cat_red);
        }
        titleText.setText(bean.getName());
        // id and name are copied into finals now, so a tap opens the values the bean had at bind
        // time even if the bean changes later.
        final String name = bean.getName();
        final int id = bean.getId();
        // Each setData call replaces this listener, so a tap opens only the latest binding.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentLauncher.openSpecial(getContext(), id, name);
            }
        });
    }
}
