/*
 * Keeps a list of up to maxCount images and draws them as a three-column grid of absolutely
 * positioned cells, using margins inside a RelativeLayout. Each change to the list or the layout
 * sizes rebuilds every child through refreshViews. Each cell has a remove button and opens a
 * full-screen preview of all images. A trailing add cell, shown while below the limit, reports
 * taps to the GridListener, and the caller then adds the picked image with addImageUrl.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.dortabex.center.R;
import com.dortabex.center.bean.ImageUrl;
import com.dortabex.center.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageUploadGridView extends RelativeLayout {

    private List<ImageUrl> imageUrls = new ArrayList<>();
    /**
     * Field initializers run after the superclass constructor has stored the context, so the
     * resources are available here and ready before init rebuilds the grid.
     */
    private int horizontalSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.px14);
    private int verticalSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.px14);
    private int itemSize = getContext().getResources().getDimensionPixelSize(R.dimen.px230);
    private int maxCount = 9;
    private int itemPadding = getResources().getDimensionPixelSize(R.dimen.px15);


    public ImageUploadGridView(Context context) {
        super(context);
        init();
    }

    public ImageUploadGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageUploadGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        refreshViews();

    }

    private int measuredWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
    }

    public void addImageUrl(ImageUrl imageUrl) {
        // Images beyond maxCount are dropped silently, with no listener call.
        if (imageUrls.size() >= maxCount) {
            return;
        }
        imageUrls.add(imageUrl);
        refreshViews();
    }

    private void removeImageView(View view) {
        removeView(view);
        // The tag is set by the remove button's handler just before this call; List.remove drops
        // the first element equal to it.
        Object object = view.getTag();
        if (object != null && object instanceof ImageUrl) {
            ImageUrl imageUrl = (ImageUrl) object;
            imageUrls.remove(imageUrl);
        }
        // The full rebuild re-indexes the remaining cells, so later images move up one slot.
        refreshViews();
    }

    // Rebuilds the grid: one cell per image (three per row), then an "add" cell while below the limit.
    private void refreshViews() {
        removeAllViews();
        final List<LocalMedia> list = new ArrayList<>();
        list.clear();


        for (int i = 0; i < imageUrls.size(); i++) {
            // Captured for the preview, which opens at this image's position in list.
            final  int index  = i;
            LocalMedia localMedia  = new LocalMedia();
            final   ImageUrl imageUrl = imageUrls.get(i);
            // A remote URL takes precedence over the local path; the image load below follows the
            // same rule.
            if (TextUtils.isEmpty(imageUrl.getUrl())) {
                localMedia.setPath(imageUrl.getPath());
            } else {
                localMedia.setPath(imageUrl.getUrl());
            }
            list.add(localMedia);
            final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.image_upload_grid_item_view, null);
            View btnRemove = itemView.findViewById(R.id.remove);
            RoundImageView imageView = itemView.findViewById(R.id.image_view);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            imageView.setLayoutParams(layoutParams);
            btnRemove.setVisibility(View.VISIBLE);
            btnRemove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemView.setTag(imageUrl);
                    removeImageView(itemView);
                    if(listener != null) {
                        listener.onImageUrlsChanged(imageUrls);
                    }
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick();
                    }
                    // list is filled completely before any tap can happen, so the preview gets
                    // every image. The context is cast to Activity, so the grid must live inside
                    // one.
                    PictureSelector.create((Activity) ImageUploadGridView.this.getContext()).externalPicturePreview(index,list);
                }
            });
            if (TextUtils.isEmpty(imageUrl.getUrl())) {
                GlideUtils.loadImageWithoutPlaceholder(imageView, imageUrl.getPath());
            } else {
                GlideUtils.loadImageWithoutPlaceholder(imageView, imageUrl.getUrl());
            }

            // Column is index mod 3 and row is index div 3. With itemSize 230, itemPadding 15 and
            // spacing 14, index 4 is column 1, row 1, so both margins are 230 + 15 + 14 = 259.
            int xInt = i % 3;
            int yInt = i / 3;

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(itemSize + itemPadding, itemSize + itemPadding);
            layoutParams1.width = itemSize + itemPadding;
            layoutParams1.height = itemSize + itemPadding;
            layoutParams1.topMargin =yInt  * (itemSize + itemPadding + verticalSpacing);
            layoutParams1.leftMargin = xInt * (itemSize + itemPadding + horizontalSpacing);
            addView(itemView, layoutParams1);

        }




        // The add cell takes the next free slot; for example, after 4 images it sits at column 1,
        // row 1. With the list full, it is left out.
        if (imageUrls.size() < maxCount) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.image_upload_grid_item_add_view, null);
            ImageView imageView = itemView.findViewById(R.id.image_view);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            imageView.setLayoutParams(layoutParams);
            int xInt = imageUrls.size() % 3;
            int yInt = imageUrls.size() / 3;

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(itemSize + itemPadding, itemSize + itemPadding);
            layoutParams1.topMargin = yInt * (itemSize + itemPadding + verticalSpacing);
            layoutParams1.leftMargin = xInt * (itemSize + itemPadding + horizontalSpacing);
            addView(itemView, layoutParams1);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        }
    }

    public ImageUploadGridView setItemSize(int size) {
        // Each setter rebuilds the grid at once and returns this so calls can be chained.
        itemSize = size;
        refreshViews();
        return this;
    }

    public ImageUploadGridView setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
        refreshViews();
        return this;
    }

    public ImageUploadGridView setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
        refreshViews();
        return this;
    }

    public ImageUploadGridView setMaxCount(int count) {
        // Unlike the other setters, this does not rebuild, so the new limit shows on the next
        // change. A limit below the current count hides the add cell but keeps the existing
        // images.
        maxCount = count;
        return this;
    }

    public List<ImageUrl> getImageUrlList() {
        // Returns the backing list itself; changes made through it appear only after the next
        // rebuild.
        return imageUrls;
    }

    private GridListener listener;

    public void setImageUploadGridListener(GridListener listener) {
        this.listener = listener;
    }

    public interface GridListener {

        void onAddClick();

        /**
         * Called after a remove, with the live list.
         */
        void onImageUrlsChanged(List<ImageUrl> imageUrls);

        void onImageClick();
    }
}
