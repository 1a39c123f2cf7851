/*
 * Lays out video category tags as TagView chips inside a FluidLayout and shows a more button once
 * there are more than four. setData rebuilds every chip from the given list, and each chip opens
 * its tag page through ActivationNavigator using that tag's id and name. A tap on the more button
 * is forwarded to the OnMoreClickListener set through setOnPopListener, which leaves it to the
 * host to show the full list.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.VideoTagBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.ActivationNavigator;

import java.util.List;

/**
* 视频分类tag容器
*/
public class VideoTagView extends LinearLayout implements View.OnClickListener {
    private FluidLayout tagLayout;
    private ImageView moreBtn;
    private List<VideoTagBean> tags;
    private OnMoreClickListener popListener;
    private View bottomDivider;

    public VideoTagView(Context context) {
        super(context);
        initViews();
    }

    public VideoTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_video_tag, this);
        moreBtn = ViewFinder.findView(this, R.id.video_tag_more, this);
        tagLayout = ViewFinder.findView(this, R.id.video_tag_layout);
        bottomDivider= ViewFinder.findView(this, R.id.views);
    }

    public void setData(List<VideoTagBean> tags) {
        // Null or empty input returns early, so the previous chips and tags stay in place.
        if (tags == null || tags.size() < 1)
            return;
        this.tags = tags;
        // Old chips are removed first, so repeated calls replace the row instead of appending to
        // it.
        tagLayout.removeAllViews();
        for (int i = 0; i < this.tags.size(); i++) {
            TagView tagView = new TagView(ZApplication.getAppContext(), this.tags.get(i).getTagName());
            // The index is copied into a final local so each listener reads the tag at its own
            // position. The tag id must parse as an int, or Integer.parseInt throws
            // NumberFormatException on click.
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivationNavigator.openTag(getContext(),Integer.parseInt(VideoTagView.this.tags.get(position).getTagId()),
                            VideoTagView.this.tags.get(position).getTagName());
                }
            });
            FluidLayout.FluidLayoutParams params = new FluidLayout.FluidLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Each chip gets a px36 left margin and a px36 bottom margin.
            params.setMargins(getResources().getDimensionPixelSize(R.dimen.px36), 0, 0, getResources().getDimensionPixelSize(R.dimen.px36));
            tagLayout.addView(tagView, params);
        }
        // Up to four tags shows the bottom divider and hides more, and five or more does the
        // reverse. For example, 3 tags gives divider VISIBLE and more GONE, while 5 gives divider
        // GONE and more VISIBLE. Both branches give the tag container the same px36 top and right
        // margin.
        if(tags.size()<=4){
            LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            int margin=getResources().getDimensionPixelSize(R.dimen.px36);
            layoutParams.setMargins(0,margin,margin,0);
            tagLayout.setLayoutParams(layoutParams);
            bottomDivider.setVisibility(VISIBLE);
            moreBtn.setVisibility(GONE);
        }else{
            LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            int margin=getResources().getDimensionPixelSize(R.dimen.px36);
            layoutParams.setMargins(0,margin,margin,0);
            tagLayout.setLayoutParams(layoutParams);
            bottomDivider.setVisibility(GONE);
            moreBtn.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_tag_more:
                // The more tap is ignored until setData has accepted a non-empty list, and it is
                // also dropped when no listener is set.
                if (tags == null)
                    break;
                if (popListener != null)
                    popListener.onMoreClick(v);
                break;
        }
    }

    public void setOnPopListener(OnMoreClickListener listener) {
        this.popListener = listener;
    }

    public interface OnMoreClickListener {
        void onMoreClick(View v);
    }
}
