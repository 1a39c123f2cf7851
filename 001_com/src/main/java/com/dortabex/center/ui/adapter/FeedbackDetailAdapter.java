/*
 * Shows one feedback thread. Row 0 is a header filled from the current FeedBackBean, and the rows
 * below are FeedbackDetailBean replies from the LoadMoreAdapter base. The header shows content,
 * user message, a month-day date and up to five image thumbnails. Tapping a thumbnail posts its
 * image path on the event bus. Call setFeedBack to supply or replace the header data. Until then
 * the header row binds nothing.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.bean.FeedBackBean;
import com.dortabex.center.bean.FeedBackDetailEventBean;
import com.dortabex.center.bean.FeedbackDetailBean;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.adapter.holder.FeedbackDetailViewHolder;
import com.dortabex.center.ui.adapter.holder.FeedbackTitleViewHolder;
import com.dortabex.center.ui.widget.FeedbackDetailView;
import com.dortabex.center.utils.GlideUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FeedbackDetailAdapter extends LoadMoreAdapter<FeedbackDetailBean,FeedbackDetailViewHolder> implements View.OnClickListener {

    private Context context;

    /**
     * Source for the header row and for the image paths used in onClick. It stays null until
     * setFeedBack is called.
     */
    private FeedBackBean currentFeedback;

    public FeedbackDetailAdapter(Context context,List<FeedbackDetailBean> dataList) {
        super(dataList);
        this.context=context;
        // Called once at construction, before any binding, to reserve the header slot that
        // getItemViewType reports at position 0.
        addNullHeader();
    }

    /**
     * Refreshes every row so that the header is rebound with the new bean.
     */
    public void setFeedBack(FeedBackBean feedBackBean){
        currentFeedback=feedBackBean;
        notifyDataSetChanged();
    }

    @Override
    protected FeedbackDetailViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        FeedbackDetailView detailView=new FeedbackDetailView(context);
        return new FeedbackDetailViewHolder(detailView);
    }

    @Override
    protected void bindItemViewHolder(FeedbackDetailViewHolder holder, FeedbackDetailBean item, int position, int realPosition) {
        // Compares position with the last index of dataList. With three items, position 2 passes
        // false and positions 0 and 1 pass true.
        if(position==dataList.size()-1){
            holder.detailView.setData(item,false);
        }else {
            holder.detailView.setData(item,true);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds the item rows first. The header is handled below only when the
        // holder is a FeedbackTitleViewHolder.
        super.onBindViewHolder(holder, position);
        try {

            if(holder instanceof FeedbackTitleViewHolder){
                // With no feedback set, the header views keep whatever they already show.
                if(currentFeedback==null){
                    return;
                }

                ((FeedbackTitleViewHolder)holder).contentView.setText(currentFeedback.getContent());
                ((FeedbackTitleViewHolder)holder).userMsgView.setText(currentFeedback.getUsermsg());
                ((FeedbackTitleViewHolder)holder).dateView.setText(formatDate(currentFeedback.getRecordtime()));
                // The bean is turned into JSON with Gson and parsed back only to test for the
                // images_path key. The strip is shown only when that key exists and the getter
                // returns a non-null list. An empty list hides the strip.
                String jsonStr=new Gson().toJson(currentFeedback);
                JSONObject jsonObject=new JSONObject(jsonStr);
                if(jsonObject.has("images_path")&&currentFeedback.getImages_path()!=null){
                    if(currentFeedback.getImages_path().size()>0){
                        ((FeedbackTitleViewHolder)holder).imagesLayout.setVisibility(View.VISIBLE);
                        // Indexes 0 to 4 are read in order. With fewer than five paths, indexes
                        // past the end of the list are skipped.
                        if(!TextUtils.isEmpty(currentFeedback.getImages_path().get(0))){
                            ((FeedbackTitleViewHolder)holder).image1Container.setVisibility(View.VISIBLE);
                            GlideUtils.loadImage(((FeedbackTitleViewHolder)holder).image1,currentFeedback.getImages_path().get(0));
                            ((FeedbackTitleViewHolder)holder).image1.setOnClickListener(this);
                        }
                        // Each later index is guarded by a size check before get. With three
                        // paths, indexes 0, 1 and 2 are loaded and the checks for 3 and 4 fail.
                        if(currentFeedback.getImages_path().size()>1&&!TextUtils.isEmpty(currentFeedback.getImages_path().get(1))){
                            ((FeedbackTitleViewHolder)holder).image2Container.setVisibility(View.VISIBLE);
                            GlideUtils.loadImage(((FeedbackTitleViewHolder)holder).image2,currentFeedback.getImages_path().get(1));
                            ((FeedbackTitleViewHolder)holder).image2.setOnClickListener(this);
                        }
                        if(currentFeedback.getImages_path().size()>2&&!TextUtils.isEmpty(currentFeedback.getImages_path().get(2))){
                            ((FeedbackTitleViewHolder)holder).image3Container.setVisibility(View.VISIBLE);
                            GlideUtils.loadImage(((FeedbackTitleViewHolder)holder).image3,currentFeedback.getImages_path().get(2));
                            ((FeedbackTitleViewHolder)holder).image3.setOnClickListener(this);
                        }
                        if(currentFeedback.getImages_path().size()>3&&!TextUtils.isEmpty(currentFeedback.getImages_path().get(3))){
                            ((FeedbackTitleViewHolder)holder).image4Container.setVisibility(View.VISIBLE);
                            GlideUtils.loadImage(((FeedbackTitleViewHolder)holder).image4,currentFeedback.getImages_path().get(3));
                            ((FeedbackTitleViewHolder)holder).image4.setOnClickListener(this);
                        }
                        if(currentFeedback.getImages_path().size()>4&&!TextUtils.isEmpty(currentFeedback.getImages_path().get(4))){
                            ((FeedbackTitleViewHolder)holder).image5Container.setVisibility(View.VISIBLE);
                            GlideUtils.loadImage(((FeedbackTitleViewHolder)holder).image5,currentFeedback.getImages_path().get(4));
                            ((FeedbackTitleViewHolder)holder).image5.setOnClickListener(this);
                        }
                    }else {
                        ((FeedbackTitleViewHolder)holder).imagesLayout.setVisibility(View.GONE);
                    }
                }else {
                    ((FeedbackTitleViewHolder)holder).imagesLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any failure while binding the header is only logged, including a non-numeric time.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the first row is the feedback title header
        if(position==0){
            // View type 1001 marks the header. createOtherViewHolder checks for the same value.
            return 1001;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        // Only the header type is built here. Any other type that reaches this method gets null.
        if(viewType==1001){
            View itemView=LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_detail_title, null);
            return new FeedbackTitleViewHolder(itemView);
        }
        return null;
    }

    public String formatDate(String time){
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("MM-dd");
        // The value is read as whole seconds and multiplied to milliseconds. For example, "86400"
        // becomes 86400000 ms, one day after the epoch, printed as month-day in the default time
        // zone.
        long millisTime = Long.parseLong(time) * 1000;
        return simpleDateFormat.format(new Date(millisTime));
    }

    @Override
    public void onClick(View view) {
        // Each thumbnail id maps to the path at the same index. A listener exists only on
        // thumbnails whose path was loaded, so the index is in range at bind time.
        switch (view.getId()){
            case R.id.iv_feed_detail1:
                BusProvider.post(new FeedBackDetailEventBean(currentFeedback.getImages_path().get(0)));
                break;
            case R.id.iv_feed_detail2:
                BusProvider.post(new FeedBackDetailEventBean(currentFeedback.getImages_path().get(1)));
                break;
            case R.id.iv_feed_detail3:
                BusProvider.post(new FeedBackDetailEventBean(currentFeedback.getImages_path().get(2)));
                break;
            case R.id.iv_feed_detail4:
                BusProvider.post(new FeedBackDetailEventBean(currentFeedback.getImages_path().get(3)));
                break;
            case R.id.iv_feed_detail5:
                BusProvider.post(new FeedBackDetailEventBean(currentFeedback.getImages_path().get(4)));
                break;
        }
    }
}
