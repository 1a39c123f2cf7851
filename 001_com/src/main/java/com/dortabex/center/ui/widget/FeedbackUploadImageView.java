/*
 * Displays one picked feedback image. Each constructor inflates the layout once, and setData loads
 * the image found at the data's phone path into the inner ImageView through GlideUtils.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.bean.FeedbackUploadImageData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.GlideUtils;

public class FeedbackUploadImageView extends LinearLayout {

    private Context context;
    private ImageView imageView;
    /**
     * The last non-null data passed to setData.
     */
    private FeedbackUploadImageData data;


    public FeedbackUploadImageView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FeedbackUploadImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FeedbackUploadImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Every constructor calls this after super, so imageView is set before setData can run.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_feedback_upload_image_view, this);
        imageView = (ImageView) ViewFinder.findView(this, R.id.iv_feedback_upload_image);
    }

    /**
     * Null data is ignored and the image loaded before stays on screen. Each non-null call starts
     * a new load for the data's path.
     */
    public void setData(FeedbackUploadImageData data) {
        if (data == null) {
            return;
        }
        this.data = data;
        String path = this.data.getPhonePath();
        GlideUtils.loadImage(imageView, path);
    }
}
