/*
 * Shows one medal as an icon and a name inflated from medal_item_view. setMedal fills both, and
 * grays the icon when the medal has not been earned.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.business.manager.GrayscaleManager;
import com.dortabex.center.utils.GlideUtils;

public class MedalItemView extends LinearLayout {
    private ImageView iconView;
    private TextView nameText;

    public MedalItemView(Context context) {
        this(context, null);
    }

    public MedalItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedalItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.medal_item_view, this);
        iconView = (ImageView) findViewById(R.id.iv_medal);
        nameText = (TextView) findViewById(R.id.tv_medal);
    }

    /**
     * A null or empty title leaves the current text in place. The icon loads through GlideUtils
     * with R.drawable.bg_medal_item_view. The gray filter is applied only when hasGet is false;
     * passing true leaves the icon's filter alone.
     */
    public void setMedal(String title, String iconUrl, boolean hasGet) {
        if (!TextUtils.isEmpty(title)) {
            nameText.setText(title);
        }
        GlideUtils.loadImageWithResId(iconView, iconUrl, R.drawable.bg_medal_item_view);
        if (!hasGet) {
            GrayscaleManager.getInstance().applyGrayFilter(iconView);
        }
    }
}
