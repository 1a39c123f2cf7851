/*
 * Holder for an upload row that finds two children once, at construction: the upload image view
 * and a separate delete icon, so the adapter can set each one on its own.
 */
package com.dortabex.center.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.FeedbackUploadImageView;

public class FeedbackUploadViewHolder extends RecyclerView.ViewHolder {
    public FeedbackUploadImageView uploadImageView;
    public ImageView deleteImage;

    public FeedbackUploadViewHolder(View itemView) {
        super(itemView);

        uploadImageView = (FeedbackUploadImageView) ViewFinder.findView(itemView,R.id.item_feedback_upload_image_view);
        deleteImage = (ImageView) ViewFinder.findView(itemView,R.id.iv_feedback_upload_image_delete);
    }
}
