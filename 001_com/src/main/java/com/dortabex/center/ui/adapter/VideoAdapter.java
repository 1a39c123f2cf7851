/*
 * Shows a list of VideoDetailBean entries, each in a VideoItem view, or a single empty placeholder
 * row when the list is null or empty. getItemCount and getItemViewType switch together between
 * those two layouts, and createOtherViewHolder builds the matching holder. onBindViewHolder fills
 * video rows itself and leaves the placeholder to LoadMoreAdapter.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.VideoDetailBean;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.widget.VideoItem;

import java.util.List;

/**
 * 视频adapter
 */
public class VideoAdapter extends LoadMoreAdapter {

    private Context context;
    public VideoAdapter(Context context, List<VideoDetailBean> data) {
        super(data);
        this.context=context;

    }

    @Override
    public int getItemCount() {

        if (dataList==null||dataList.size()==0) {
            // One row is kept for the placeholder, so 0 items give 1 row while 5 items give 5.
            return 1;
        }else {
            return dataList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, so every row has the same type while
        // there is data.
        if (dataList!=null&&dataList.size()!=0) {
            return 1002;
        }else {
            return 1003;
        }
    }
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Returns the createItemHolder hook's result, which is null unless a subclass overrides
        // it.
        return createItemHolder(parent, viewType);
    }

    protected VideoViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // Video rows build their VideoItem in code from the stored context, while the
            // placeholder inflates item_common_empty2.
            case 1002:
                holder = new VideoViewHolder(new VideoItem(context));
                break;
            case 1003: //为空
                holder = new VideoViewHolder(inflateLayout(R.layout.item_common_empty2, parent));
                break;
            default:
                holder = super.createOtherViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder,Object data,int position, int type) {
        // Unchecked casts hand the row to the bindVideoItem hook, which is empty here.
        bindVideoItem((VideoViewHolder)holder, (VideoDetailBean)data, position, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type=getItemViewType(position);
        switch (type){
            // There is no header row, so the row position indexes dataList directly.
            case 1002:
                ((VideoViewHolder)holder).bindVideo((VideoDetailBean) dataList.get(position));
                break;
            default:
                // The placeholder and any base class types are bound by LoadMoreAdapter.
                super.onBindViewHolder(holder, position);
        }
    }


    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public VideoViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Only valid for holders wrapping a VideoItem, that is, type 1002 rows; the placeholder
         * holder shares this class but holds an inflated layout.
         */
        public void bindVideo(VideoDetailBean data) {
            ((VideoItem)itemView).setData(data);
        }
    }

    protected void bindVideoItem(VideoViewHolder holder, VideoDetailBean data,
                                 int position, int type) {
    }

    public View inflateLayout(int layoutId,ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so that attaching is left to RecyclerView.
        return inflater.inflate(layoutId, parent, false);
    }
}
