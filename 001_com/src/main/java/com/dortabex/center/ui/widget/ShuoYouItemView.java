/*
 * Renders one card with a background image, an author avatar, name, title text and an optional
 * label, with a divider below. Whether the label shows is fixed by the constructor; bind fills the
 * views and keeps the item, and tapping the background logs an analytics entry and opens the
 * item's web page through FragmentLauncher.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;

public class ShuoYouItemView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private RoundImageView background;
    private TextView countText;
    private TextView nameText;
    private TextView labelText;
    private ImageView headImage;
    private View divider;

    /**
     * Set by bind and read on click; null until the first non-null bind.
     */
    private ShuoyouDetail detail;
    private boolean showLabel = false;

    /**
     * There is no (Context, AttributeSet) constructor, so this view cannot be inflated from XML
     * and must be created in code.
     */
    public ShuoYouItemView(Context context,boolean showLabel) {
        this(context, showLabel,null);
    }

    public ShuoYouItemView(Context context,boolean showLabel, AttributeSet attrs) {
        this(context, showLabel,attrs, 0);
    }

    public ShuoYouItemView(Context context , boolean showLabel,AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.showLabel = showLabel;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_shuoyou, this);
        // Only the background is given this as its click listener argument, so onClick is reached
        // through it.
        background = ViewFinder.findClickableView(this, R.id.iv_big, this);
        countText = ViewFinder.findView(this, R.id.shuoyou_count);
        nameText = ViewFinder.findView(this, R.id.shuoyou_name);
        headImage = ViewFinder.findView(this, R.id.iv_head);
        labelText = ViewFinder.findView(this, R.id.shuoyou_lable);
        divider = findViewById(R.id.view);
        if (showLabel) {
            labelText.setVisibility(VISIBLE);
        }else {
            labelText.setVisibility(GONE);
        }
    }

    /**
     * A null item returns early, leaving earlier content and detail in place. Passing true for
     * showDivider hides the divider; false shows it.
     */
    public void bind(ShuoyouDetail item, boolean showDivider) {
        if (null == item)
            return;
        detail = item;
        GlideUtils.loadImageWithResId(background, item.getBackground(),
                R.mipmap.category_default_s);
        GlideUtils.loadImageTransformed(headImage, item.getPhotopath(),
                R.mipmap.photo_user);
        nameText.setText(item.getEditname());
        countText.setText(item.getTitle());
        labelText.setText(item.getLabel());
        if (showDivider) {
            divider.setVisibility(GONE);
        } else {
            divider.setVisibility(VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // The log entry is appended on every click, before the id check.
        AnalyticsReporter.getInstance().appendLog("9.6");
        switch (v.getId()) {
            case R.id.iv_big:
                FragmentLauncher.openShuoyouWeb(context, detail);
                break;
        }
    }

}
