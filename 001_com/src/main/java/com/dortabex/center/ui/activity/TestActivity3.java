/*
 * Demo screen for the image upload grid. It reads spacing and item size from dimension resources,
 * configures the grid through its chained setters, and adds one image entry each time the grid
 * reports a tap on its add cell.
 */
package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dortabex.center.R;
import com.dortabex.center.bean.ImageUrl;
import com.dortabex.center.ui.widget.ImageUploadGridView;

import java.util.List;

public class TestActivity3 extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);

        final ImageUploadGridView imageUploadGridView = findViewById(R.id.image_upload_grid_view);
        int hspace = getResources().getDimensionPixelSize(R.dimen.px60);
        int vspace = getResources().getDimensionPixelSize(R.dimen.px60);
        // Both spacings come from the px60 dimension and each cell's size from px280, so rows and
        // columns get the same gap.
        int itemSize = getResources().getDimensionPixelSize(R.dimen.px280);
        imageUploadGridView.setHorizontalSpacing(hspace)
                .setVerticalSpacing(vspace)
                .setItemSize(itemSize)
                .setMaxCount(9);

        imageUploadGridView.setImageUploadGridListener(new ImageUploadGridView.GridListener() {
            @Override
            public void onImageClick() {
            }

            @Override
            public void onAddClick() {
                ImageUrl imageUrl = new ImageUrl();
                // Every added entry uses this same fixed remote path, so repeated taps add entries
                // that differ only in identity.
                imageUrl.setPath("https://img1.baidu.com/it/u=787132584,3819075437&fm=253&fmt=auto&app=120&f=JPEG?w=500&h=750");
                imageUploadGridView.addImageUrl(imageUrl);
            }

            @Override
            public void onImageUrlsChanged(List<ImageUrl> imageUrls) {
            }
        });
    }
}
