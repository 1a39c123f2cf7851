/*
 * Shows a list of game-area entries in a grid. setData stores the list and asks the inner adapter
 * to redraw, and the adapter reads the stored list on every call. The grid container is hidden
 * whenever a null or empty list arrives.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.GameAreaBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class AreaItemView2 extends LinearLayout {
    public FullGridView gridView;
    public AreaAdapter adapter;
    /**
     * Starts empty, so the adapter reports zero items before any setData. setData stores the
     * caller's list itself rather than a copy, so the adapter reads that same list object.
     */
    private List<GameAreaBean> areaList = new ArrayList<>();
    private RelativeLayout gridLayout;

    public AreaItemView2(Context context) {
        this(context, null, 0);
    }

    public AreaItemView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaItemView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.area_item2, this);
        gridView = (FullGridView) ViewFinder.findView(AreaItemView2.this, R.id.gridview);
        gridLayout = (RelativeLayout) ViewFinder.findView(AreaItemView2.this, R.id.gridview_layout);
        adapter = new AreaAdapter();
        gridView.setAdapter(adapter);
    }

    public void setData(List<GameAreaBean> mDatas) {
        // A null or empty list hides the grid container and keeps the previous list. A later
        // non-empty list shows the container again.
        if (mDatas == null || mDatas.size() < 1) {
            gridLayout.setVisibility(GONE);
            return;
        }
        // The list must be assigned before notifyDataSetChanged, because the adapter reads
        // areaList when the grid redraws.
        areaList = mDatas;
        gridLayout.setVisibility(VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads a cell image with the app logo as the default drawable.
     */
    private void loadImage(ImageView imageView, String url) {
        ImageUtils.loadImage(imageView, url, 15, R.mipmap.logo_dortabex);
    }

    /**
     * Inner, non-static class, so each call reads the enclosing view's current areaList.
     */
    public class AreaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return areaList.size();
        }

        @Override
        public Object getItem(int position) {
            return areaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell items apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused cell keeps its holder in the view tag, so child views are looked up only
            // when a cell is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.game_area_item, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.game_area_tv);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.game_area_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag(); // 重新获取ViewHolder
            }

            holder.nameText.setText(areaList.get(position).getKeyname()); // 名称
            loadImage(holder.iconImage, areaList.get(position).getTypephoto()); // 图片
            return convertView;
        }

        private class ViewHolder {
            private TextView nameText;
            private ImageView iconImage;
        }
    }
}
