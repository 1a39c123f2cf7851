// A small replacement of lzy imagepicker: the grid of a folder's images (a camera cell first when enabled), with selection boxes in multi mode.
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    public interface OnImageItemClickListener {
        void onImageItemClick(View view, ImageItem imageItem, int position);
    }

    /** The request code of the photo taken from the camera cell. */
    public static final int REQUEST_CODE_TAKE = 1001;

    private final Activity activity;
    private final ImagePicker imagePicker;
    private final int imageSize;
    private ArrayList<ImageItem> images;
    private OnImageItemClickListener listener;

    public ImageGridAdapter(Activity activity, ArrayList<ImageItem> images) {
        this.activity = activity;
        this.images = images != null ? images : new ArrayList<ImageItem>();
        this.imagePicker = ImagePicker.getInstance();
        this.imageSize = activity.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public void refreshData(ArrayList<ImageItem> images) {
        this.images = images != null ? images : new ArrayList<ImageItem>();
        notifyDataSetChanged();
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return imagePicker.isShowCamera() ? images.size() + 1 : images.size();
    }

    @Override
    public ImageItem getItem(int position) {
        if (imagePicker.isShowCamera()) {
            return position == 0 ? null : images.get(position - 1);
        }
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return imagePicker.isShowCamera() && position == 0 ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            TextView camera = convertView != null ? (TextView) convertView : new TextView(activity);
            camera.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
            camera.setGravity(Gravity.CENTER);
            camera.setBackgroundColor(Color.DKGRAY);
            camera.setTextColor(Color.WHITE);
            camera.setText("Camera");
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imagePicker.takePicture(activity, REQUEST_CODE_TAKE);
                }
            });
            return camera;
        }
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(activity);
            cell.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(imageSize, imageSize));
            CheckBox check = new CheckBox(activity);
            check.setId(android.R.id.checkbox);
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        final ImageItem item = getItem(position);
        final ImageView image = (ImageView) cell.getChildAt(0);
        final CheckBox check = (CheckBox) cell.getChildAt(1);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageItemClick(v, item, position);
                }
            }
        });
        check.setVisibility(imagePicker.isMultiMode() ? View.VISIBLE : View.GONE);
        check.setOnClickListener(null);
        check.setChecked(imagePicker.isSelect(item));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int limit = imagePicker.getSelectLimit();
                if (check.isChecked() && imagePicker.getSelectImageCount() >= limit) {
                    Toast.makeText(activity, "At most " + limit + " images", Toast.LENGTH_SHORT).show();
                    check.setChecked(false);
                } else {
                    imagePicker.addSelectedImageItem(position, item, check.isChecked());
                }
            }
        });
        if (imagePicker.getImageLoader() != null) {
            imagePicker.getImageLoader().displayImage(activity, item.path, image, imageSize, imageSize);
        }
        return cell;
    }
}
