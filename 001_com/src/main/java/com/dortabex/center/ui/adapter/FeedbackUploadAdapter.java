/*
 * Lists the images picked for feedback upload and lets each one be removed with its delete button.
 * A removal keeps three collections in step: this adapter's uploadImages, the ImagePicker
 * singleton's selected images, and the selectedPaths list the caller passed in. The whole list is
 * then redrawn. When more than four images were shown before the delete, a FeedbackShowUploadEvent
 * is posted on the bus.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.dortabex.center.R;
import com.dortabex.center.bean.FeedbackShowUploadEvent;
import com.dortabex.center.bean.FeedbackUploadImageData;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.ui.adapter.holder.FeedbackUploadViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈图片上传RecyclerView的adapter
 */

public class FeedbackUploadAdapter extends RecyclerView.Adapter<FeedbackUploadViewHolder> {

    private List<FeedbackUploadImageData> uploadImages;
    private Context context;
    private ArrayList<String> selectedPaths;

    public FeedbackUploadAdapter(Context context, List<FeedbackUploadImageData> uploadImages,
                                 ArrayList<String> selectedPaths) {
        this.context = context;
        this.uploadImages = uploadImages;
        this.selectedPaths = selectedPaths;
    }

    @Override
    public FeedbackUploadViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_upload_image, parent, false);
        return new FeedbackUploadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeedbackUploadViewHolder holder, final int position) {
        holder.uploadImageView.setData(uploadImages.get(position));

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is checked before removal, so the event fires only when the count drops
                // from five or more.
                if (uploadImages.size() > 4) {
                    BusProvider.post(new FeedbackShowUploadEvent());
                }

                //取消选中
                if (position < uploadImages.size()) {

                    FeedbackUploadImageData imageData = uploadImages.get(position);
                    // 取消选中
                    java.util.List<ImageItem> selectImages = ImagePicker.getInstance().getSelectedImages();
                    for (ImageItem item : selectImages) {
                        // Matches on the phone path, and the break stops after the first match, so
                        // only one picker entry is dropped.
                        if (imageData.getPhonePath().equals(item.path)) {
                            // Passing false asks the picker to drop this item from its selection
                            // instead of adding it.
                            ImagePicker.getInstance().addSelectedImageItem(0, item, false);
                            selectedPaths.remove(item.path);
                            break;//取消选中该图片
                        }
                    }

                    // Removal by index runs after the picker lookup, which needs the bean at this
                    // index to read its path.
                    uploadImages.remove(position);
                }

                // Later rows shift down after a removal, and their listeners hold old positions,
                // so every row is rebound.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return uploadImages.size();
    }
}
