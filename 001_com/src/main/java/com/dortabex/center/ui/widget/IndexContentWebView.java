/*
 * One "shuoyou" list item: a cover image, the editor's avatar and name, a title, and a divider
 * line. setShuoYouData stores the item and fills the views; tapping the cover logs an analytics
 * event and opens the item's web page, passing the stored item.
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

public class IndexContentWebView extends LinearLayout implements View.OnClickListener {

    private ImageView coverImage;
    private ImageView userAvatar;
    private TextView contentName;
    private TextView titleText;
    private View splitLine;
    private ShuoyouDetail data;

    public IndexContentWebView(Context context) {
        this(context, null);
    }

    public IndexContentWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Kept from the constructor and used to start the web activity on click.
     */
    private Context context;

    public IndexContentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.indexcontent, this);
        // Only the cover is given this view as its click listener, so onClick handles taps on the
        // cover alone.
        coverImage = ViewFinder.findViewWithListener(this, R.id.iv_index_con, this);
        titleText = ViewFinder.findView(this, R.id.tv_title);
        splitLine = ViewFinder.findView(this, R.id.split_line);
        contentName = ViewFinder.findView(this, R.id.tv_content_name);
        userAvatar = ViewFinder.findView(this, R.id.iv_index_user);
    }

    public void setShuoYouData(ShuoyouDetail data) {
        // A null item leaves the views and the stored item from the last bind untouched.
        if (data == null) return;
        this.data = data;
        // The last item in a list drops its divider; any other item shows it again, which matters
        // when a view is reused.
        if (this.data.isLastItem())
            splitLine.setVisibility(GONE);
        else
            splitLine.setVisibility(VISIBLE);

        GlideUtils.loadImageWithResId(coverImage, data.getBackground(), R.mipmap.category_default_s);
        // The avatar goes through the transformed loader, with photo_user shown when it fails.
        GlideUtils.loadImageTransformed(userAvatar, data.getPhotopath(), R.mipmap.photo_user);
        contentName.setText(data.getEditname());
        titleText.setText(data.getTitle());
    }

    @Override
    public void onClick(View v) {
        // The log entry is appended before the id check, so it is written even when no item has
        // been bound yet.
        AnalyticsReporter.getInstance().appendLog("9.6");
        switch (v.getId()) {
            case R.id.iv_index_con:
                if (data != null) {
                    Intent intent = new Intent(context, ShuoyouWebActivity.class);
                    // The whole item travels under the "shuoyou_data" key, the same key the card
                    // view uses to open this screen.
                    intent.putExtra("shuoyou_data", data);
                    context.startActivity(intent);
                }
                break;
        }
    }
}
