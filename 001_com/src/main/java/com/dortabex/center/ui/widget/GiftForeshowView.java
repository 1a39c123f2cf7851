/*
 * Shows an upcoming gift: its game name, a description clipped to two lines with an animated
 * show-more arrow, and a publish date built from the gift's start time. setData fills the views
 * and keeps the item in a public field. Taps on the arrow reach onClick because this view is
 * passed as its listener. formatDate is static and turns a timestamp string in seconds into a
 * month-day string.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.GiftDetailItemData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 礼包预告
 *
 */
public class GiftForeshowView extends RelativeLayout implements View.OnClickListener {

    private TextView showMoreView;
    private TextView gameName, descView, publishView;
    /**
     * Expansion state of the description, flipped on every toggle.
     */
    private boolean expanded;


    /**
     * Set by setData and readable by other classes.
     */
    public GiftDetailItemData itemData;

    public GiftForeshowView(Context context) {
        this(context, null);
    }

    public GiftForeshowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GiftForeshowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_giftbag_detail_foreshow, this);
        showMoreView = (TextView) ViewFinder.findView(this, R.id.tv_showmore, this);
        gameName = (TextView) ViewFinder.findView(this, R.id.tv_gamename);
        descView = (TextView) ViewFinder.findView(this, R.id.tv_gift_desc);
        publishView = (TextView) ViewFinder.findView(this, R.id.tv_publish);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_showmore:
                toggleExpand();
                break;
        }
    }

    public void setData(GiftDetailItemData giftDetailItemData) {
        // Null input is ignored and the previous item's content stays.
        if (giftDetailItemData == null) return;
        this.itemData = giftDetailItemData;
        gameName.setText(itemData.getBatchname());
        // The trimmed description starts clipped to two lines.
        setDescText(2, giftDetailItemData.getContent().trim());
        // The start time is formatted as MM-dd, then the publish suffix is added. A start time
        // that is null or not numeric makes Long.parseLong throw NumberFormatException out of
        // setData.
        publishView.setText(formatDate(itemData.getStarttime()) + StringHelper.getStringRes(R.string.publish));
    }

    protected void setDescText(final int lines, final String content) {
        descView.setText(content);
        // Before layout getLineCount returns 0, so this clamp only applies if the view has already
        // been laid out.
        if (descView.getLineCount() > lines) {
            descView.setHeight(descView.getLineHeight() * lines);
        }
        // After layout, this only decides whether the arrow is shown: visible when the text has
        // more lines than the limit.
        showMoreView.post(new Runnable() {
            @Override
            public void run() {
                showMoreView.setVisibility(descView.getLineCount() > lines
                        ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void toggleExpand() {
        expanded = !expanded;
        // Stops any running height animation, so getHeight is the current height.
        descView.clearAnimation();
        final int startHeight = descView.getHeight();
        final int delta;
        if (expanded) {
            // Expanding targets every line. With line height 40, 5 lines and a current height of
            // 80, delta is 120.
            delta = descView.getLineHeight() * descView.getLineCount() - startHeight;
            RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF
                    , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(250);
            animation.setFillAfter(true);
            showMoreView.startAnimation(animation);
        } else {
            // Collapsing returns to two lines. From 200 with line height 40, delta is -120.
            delta = descView.getLineHeight() * 2 - startHeight;
            RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF
                    , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(250);
            animation.setFillAfter(true);
            showMoreView.startAnimation(animation);
        }

        // Each frame sets the real height from the captured start and delta, over 250 ms.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                descView.setHeight((int) (startHeight + delta * interpolatedTime));
            }
        };
        animation.setDuration(250);
        descView.startAnimation(animation);
    }

    /*把秒级时间戳转换成 MM-dd 格式的日期 */
    public static String formatDate(String times) {
        SimpleDateFormat simpleDateFormat;
        // A new formatter is made on each call and uses the device's default time zone and locale.
        simpleDateFormat = new SimpleDateFormat("MM-dd");
        // Seconds become milliseconds for Date, so "600" becomes 600000 ms.
        return simpleDateFormat.format(new Date(Long.parseLong(times) * 1000L));
    }

}
