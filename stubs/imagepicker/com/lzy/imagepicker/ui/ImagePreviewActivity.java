// A small replacement of lzy imagepicker: pages through images, lets the user select them, and hands back the selection.
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * Back returns result 1005 with "isOrigin"; Done returns result 1004 with the selection, taking the
 * current image when nothing is selected.
 */
public class ImagePreviewActivity extends ImageBaseActivity {

    private ImagePicker imagePicker;
    private ArrayList<ImageItem> images;
    private int current;
    private boolean isOrigin;
    private CheckBox selectBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePicker = ImagePicker.getInstance();
        images = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
        if (images == null) {
            images = new ArrayList<>();
        }
        current = getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
        isOrigin = getIntent().getBooleanExtra("isOrigin", false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        selectBox = new CheckBox(this);
        selectBox.setTextColor(Color.WHITE);
        selectBox.setText("Select");
        bar.addView(selectBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button done = new Button(this);
        done.setText("Done");
        bar.addView(done);
        root.addView(bar);
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePreviewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (imagePicker.getImageLoader() != null) {
                    imagePicker.getImageLoader().displayImage(ImagePreviewActivity.this, images.get(position).path, image,
                            container.getWidth(), container.getHeight());
                }
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                updateSelectBox();
            }
        });
        pager.setCurrentItem(current, false);
        updateSelectBox();
        selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (images.isEmpty()) {
                    return;
                }
                ImageItem item = images.get(current);
                if (selectBox.isChecked() && imagePicker.getSelectImageCount() >= imagePicker.getSelectLimit()) {
                    selectBox.setChecked(false);
                } else {
                    imagePicker.addSelectedImageItem(current, item, selectBox.isChecked());
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagePicker.getSelectImageCount() == 0 && !images.isEmpty()) {
                    imagePicker.addSelectedImageItem(current, images.get(current), true);
                }
                Intent result = new Intent();
                result.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, imagePicker.getSelectedImages());
                setResult(ImagePicker.RESULT_CODE_ITEMS, result);
                finish();
            }
        });
    }

    private void updateSelectBox() {
        selectBox.setChecked(!images.isEmpty() && imagePicker.isSelect(images.get(current)));
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("isOrigin", isOrigin);
        setResult(ImagePicker.RESULT_CODE_BACK, result);
        finish();
    }
}
