// A small replacement of lzy imagepicker: the rows of the folder list (cover, name, image count), with the chosen folder marked.
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageFolder;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderAdapter extends BaseAdapter {

    private final Activity activity;
    private final int imageSize;
    private List<ImageFolder> imageFolders;
    private int lastSelected = 0;

    public ImageFolderAdapter(Activity activity, List<ImageFolder> folders) {
        this.activity = activity;
        this.imageFolders = folders != null ? folders : new ArrayList<ImageFolder>();
        this.imageSize = (int) (60 * activity.getResources().getDisplayMetrics().density);
    }

    public void refreshData(List<ImageFolder> folders) {
        imageFolders = folders != null ? folders : new ArrayList<ImageFolder>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageFolders.size();
    }

    @Override
    public ImageFolder getItem(int position) {
        return position >= 0 && position < imageFolders.size() ? imageFolders.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = imageSize / 6;
            row.setPadding(pad, pad, pad, pad);
            ImageView cover = new ImageView(activity);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(imageSize, imageSize));
            TextView text = new TextView(activity);
            text.setPadding(pad, 0, pad, 0);
            text.setTextColor(Color.BLACK);
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        ImageFolder folder = getItem(position);
        ImageView cover = (ImageView) row.getChildAt(0);
        TextView text = (TextView) row.getChildAt(1);
        text.setText(folder.name + " (" + folder.images.size() + ")" + (position == lastSelected ? "  ✓" : ""));
        ImagePicker picker = ImagePicker.getInstance();
        if (picker.getImageLoader() != null && folder.cover != null) {
            picker.getImageLoader().displayImage(activity, folder.cover.path, cover, imageSize, imageSize);
        }
        return row;
    }

    public void setSelectIndex(int i) {
        if (lastSelected != i) {
            lastSelected = i;
            notifyDataSetChanged();
        }
    }

    public int getSelectIndex() {
        return lastSelected;
    }
}
