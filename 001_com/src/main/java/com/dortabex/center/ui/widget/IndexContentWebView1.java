/*
 * A second layout for a "shuoyou" list item, adding a description and author to the cover, avatar,
 * name and title, with a rounded cover and no divider. setShuoYouData keeps the item and fills the
 * views, and tapping the cover logs an analytics event and opens the item's web page with the
 * stored item as an extra.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.utils.GlideUtils;

/**
 * 自定义说游item
 */

public class IndexContentWebView1 extends LinearLayout implements View.OnClickListener {

    private RoundImageView coverImage;
    private ImageView userAvatar;
    private TextView contentName;
    private TextView titleText;
    private TextView descText;
    private TextView authorText;
    private ShuoyouDetail data;

    public IndexContentWebView1(Context context) {
        this(context, null);
    }

    public IndexContentWebView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor context, used to start the web activity on click.
     */
    private Context context;

    public IndexContentWebView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.indexcontent1, this);
        // The cover is the only child wired to this view's onClick.
        coverImage = ViewFinder.findViewWithListener(this, R.id.iv_index_con, this);
        titleText = ViewFinder.findView(this, R.id.tv_title);
        contentName = ViewFinder.findView(this, R.id.tv_content_name);
        userAvatar = ViewFinder.findView(this, R.id.iv_index_user);
        // Description and author are looked up directly rather than through ViewFinder; both must
        // exist in indexcontent1.
        descText = (TextView)findViewById(R.id.tv_desc);
        authorText = (TextView)findViewById(R.id.author);

    }

    public void reset(){

    }

    public void setShuoYouData(ShuoyouDetail data) {
        // A null item keeps whatever the last bind showed.
        if (data == null) return;
        this.data = data;

        // Cover falls back to category_default_s, avatar to photo_user, when their images fail to
        // load.
        GlideUtils.loadImageWithResId(coverImage, data.getBackground(), R.mipmap.category_default_s);
        GlideUtils.loadImageTransformed(userAvatar, data.getPhotopath(), R.mipmap.photo_user);
        contentName.setText(data.getEditname());
        titleText.setText(data.getTitle());
        descText.setText(data.getDesc());
        // Concatenating with "" turns the author into text, so a null author is displayed as the
        // word null.
        authorText.setText(data.getAuthor()+"");

    }

    @Override
    public void onClick(View v) {
        // Logged before checking the id or whether an item is bound.
        AnalyticsReporter.getInstance().appendLog("9.6");
        switch (v.getId()) {
            case R.id.iv_index_con:
                if (data != null) {
                    Intent intent = new Intent(context, ShuoyouWebActivity.class);
                    // Passes the bound item under the "shuoyou_data" key for the web activity to
                    // read.
                    intent.putExtra("shuoyou_data", data);
                    context.startActivity(intent);
                }
                break;
        }
    }
}
