/*
 * Shows up to four game-area entries in fixed slots, each made of an image and a name. setData
 * fills the slots from the list in order and hides slots that get no entry. Images load through
 * ImageUtils with a default drawable chosen per slot.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.GameAreaBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.ImageUtils;

import java.util.List;

public class AreaItemView1 extends LinearLayout implements View.OnClickListener {
    /**
     * Public so callers can reach the slots directly; the four images have this view as their
     * click listener.
     */
    public ImageView keyImage1, keyImage2, keyImage3, keyImage4;
    public TextView keyName1, keyName2, keyName3, keyName4;

    public AreaItemView1(Context context) {
        this(context, null, 0);
    }

    public AreaItemView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaItemView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.area_item1, this);
        // findViewWithClick attaches this view's onClick to each image; the name views get no
        // listener.
        keyImage1 = (ImageView) ViewFinder.findViewWithClick(AreaItemView1.this, R.id.key_img_1, this);
        keyImage2 = (ImageView) ViewFinder.findViewWithClick(AreaItemView1.this, R.id.key_img_2, this);
        keyImage3 = (ImageView) ViewFinder.findViewWithClick(AreaItemView1.this, R.id.key_img_3, this);
        keyImage4 = (ImageView) ViewFinder.findViewWithClick(AreaItemView1.this, R.id.key_img_4, this);

        keyName1 = (TextView) ViewFinder.findView(AreaItemView1.this, R.id.key_tv_1);
        keyName2 = (TextView) ViewFinder.findView(AreaItemView1.this, R.id.key_tv_2);
        keyName3 = (TextView) ViewFinder.findView(AreaItemView1.this, R.id.key_tv_3);
        keyName4 = (TextView) ViewFinder.findView(AreaItemView1.this, R.id.key_tv_4);
    }

    /**
     * An empty list leaves slot 1 untouched and hides slots 2–4. A list of two hides slots 3 and
     * 4. A slot that receives an entry is made visible again, so slots hidden by a shorter list
     * show on later calls.
     */
    public void setData(List<GameAreaBean> mDatas) {
        // A null list returns before any slot changes, unlike an empty list.
        if (mDatas == null) {
            return;
        }
        if (mDatas != null && mDatas.size() > 0) {
            // Slot 1 is never hidden here, so it keeps its last contents when the list is empty.
            ImageUtils.loadImage(keyImage1, mDatas.get(0).getTypephoto(), 15, R.mipmap.area_de1);
            keyName1.setText(mDatas.get(0).getKeyname());
        }
        if (mDatas != null && mDatas.size() > 1) {
            loadImage(keyImage2, mDatas.get(1).getTypephoto());
            ImageUtils.loadImage(keyImage2, mDatas.get(1).getTypephoto(), 15, R.mipmap.area_de2);
            keyName2.setText(mDatas.get(1).getKeyname());
            keyImage2.setVisibility(VISIBLE);
            keyName2.setVisibility(VISIBLE);
        } else {
            keyImage2.setVisibility(GONE);
            keyImage3.setVisibility(GONE);
            keyImage4.setVisibility(GONE);
            keyName2.setVisibility(GONE);
            keyName3.setVisibility(GONE);
            keyName4.setVisibility(GONE);
        }
        // With three entries slots 1 to 3 show and only the last else hides slot 4; with four or
        // more entries all slots show and entries past the fourth are ignored.
        if (mDatas != null && mDatas.size() > 2) {
            loadImage(keyImage3, mDatas.get(2).getTypephoto());
            ImageUtils.loadImage(keyImage3, mDatas.get(2).getTypephoto(), 15, R.mipmap.area_de3);
            keyName3.setText(mDatas.get(2).getKeyname());
            keyImage3.setVisibility(VISIBLE);
            keyName3.setVisibility(VISIBLE);
        } else {
            keyImage3.setVisibility(GONE);
            keyImage4.setVisibility(GONE);
            keyName3.setVisibility(GONE);
            keyName4.setVisibility(GONE);
        }

        if (mDatas != null && mDatas.size() > 3) {
            loadImage(keyImage4, mDatas.get(3).getTypephoto());
            ImageUtils.loadImage(keyImage4, mDatas.get(3).getTypephoto(), 15, R.mipmap.area_de3);
            keyName4.setText(mDatas.get(3).getKeyname());
            keyImage4.setVisibility(VISIBLE);
            keyName4.setVisibility(VISIBLE);
        } else {
            keyImage4.setVisibility(GONE);
            keyName4.setVisibility(GONE);
        }
    }

    /**
     * Shared loader for slots 2 to 4 that uses the category default drawable.
     */
    private void loadImage(ImageView imageView, String url) {
        ImageUtils.loadImage(imageView, url, 15, R.mipmap.category_default);
    }

    @Override
    public void onClick(View view) {
    }
}
