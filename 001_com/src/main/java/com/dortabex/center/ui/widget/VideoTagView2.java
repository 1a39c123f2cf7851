/*
 * Popup panel that lists every video category tag and reports how the user leaves it. setData
 * fills the FluidLayout with one TagView per tag. Tapping a tag first calls onShrink on the
 * OnPopListener and then opens that tag's page through ActivationNavigator. The collapse button
 * reports onShrink and the background view reports onBgClick, so the host decides how to close the
 * panel.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.bean.VideoTagBean;
import com.dortabex.center.ui.fragment.ActivationNavigator;

import java.util.ArrayList;
import java.util.List;

/**
* 弹出分类view
*/
public class VideoTagView2 extends LinearLayout implements View.OnClickListener {
    private ImageView shrinkBtn;
    private FluidLayout tagGrid;
    private View bgView;
    /**
     * Starts as an empty list, and setData only replaces it with a non-empty one.
     */
    private List<VideoTagBean> tags = new ArrayList<>();
    /**
     * This is public and can also be set through setOnPopListeners, and every callback checks it
     * for null before use.
     */
    public OnPopListener popListener;

    public VideoTagView2(Context context) {
        super(context);
        initViews();
    }

    public VideoTagView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoTagView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_tag_pop, this);
        tagGrid = (FluidLayout) findViewById(R.id.tag_grid);
        bgView = findViewById(R.id.view_bg);
        shrinkBtn = (ImageView) findViewById(R.id.video_tag_shouqi);
        shrinkBtn.setOnClickListener(this);
        bgView.setOnClickListener(this);
    }

    public void setData(List<VideoTagBean> videoPlayBeanList) {
        if (videoPlayBeanList == null || videoPlayBeanList.size() < 1)
            return;
        this.tags = videoPlayBeanList;
        // Earlier chips are cleared, so each call shows exactly the new list.
        tagGrid.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            TagView view = new TagView(getContext(), tags.get(i).getTagName());
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onShrink is reported before navigating, so the host can collapse the popup
                    // first. getTagId must hold an int, or parseInt throws.
                    if (popListener != null)
                        popListener.onShrink();
                    ActivationNavigator.openTag(getContext(),Integer.parseInt(tags.get(position).getTagId()),
                            tags.get(position).getTagName());
                }
            });
            FluidLayout.FluidLayoutParams params = new FluidLayout.FluidLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Chips here get a px36 left margin and a px30 top margin, whereas the inline tag row
            // uses left and bottom margins.
            params.setMargins(getResources().getDimensionPixelSize(R.dimen.px36), getResources().getDimensionPixelSize(R.dimen.px30), 0, 0);
            tagGrid.addView(view, params);
        }
    }

    @Override
    public void onClick(View v) {
        if(tags==null)
            return;
        switch (v.getId()) {
            case R.id.video_tag_shouqi:
                if (popListener != null)
                    popListener.onShrink();
                break;
            case R.id.view_bg:
                if (popListener != null)
                    popListener.onBgClick();
                break;
        }

    }

    public void setOnPopListeners(OnPopListener listener) {
        this.popListener = listener;
    }

    public interface OnPopListener {
        void onShrink();
        void onBgClick();
    }
}
