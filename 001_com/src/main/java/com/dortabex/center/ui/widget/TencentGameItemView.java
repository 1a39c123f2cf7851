/*
 * Shows one recommended game as a list row with a name, up to two feature tags and a cover image,
 * and reports clicks and exposures to GameStatisticsManager. bindItem stores the position and app
 * in fields that the click listener and the single exposure tracker read at event time. The
 * tracker is built on the first bind and checks visibility only when a type-13 event arrives on
 * the bus. The view receives that event only between attach and detach.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.OpenLightApp;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.bean.TencentGameItemEntity;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.ui.activity.TencentGameDetailActivity;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.VisibilityTracker;

import java.util.List;

/**
 * 腾讯游戏列表项
 */
public class TencentGameItemView extends LinearLayout implements View.OnClickListener{

    private TextView gameNameView;
    private TextView tagView1;
    private TextView tagView2;
    private ImageView iconView;
    private OpenLightApp app;
    private VisibilityTracker exposureTracker;
    /**
     * Written by each bindItem and read later by the click and exposure callbacks, so both report
     * the position of the latest bind.
     */
    private int position;

    public TencentGameItemView(Context context) {
        super(context);
        initViews();
    }


    public TencentGameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TencentGameItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.item_tencent_game_item_view, this);


        gameNameView = (TextView) findViewById(R.id.gameName);
        tagView1 = (TextView) findViewById(R.id.tag1);
        tagView2 = (TextView) findViewById(R.id.tag2);
        iconView = (ImageView) findViewById(R.id.image_view);
        //点击事件
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before the first bind sets app. After that a tap opens the
                // detail screen and reports tab, module, the bind position as a string, an empty
                // url, and the package and name.
                if (app != null) {
                    TencentGameDetailActivity.start(getContext(), app.getPkgName());
                    GameStatisticsManager.getInstance().reportClick(
                            new TcEventA13Value()
                                    .addTab("游戏")
                                    .addModule("为你推荐")
                                    .addPos(""+position)
                                    .addUrl("")
                                    .addPkg(""+app.getPkgName())
                                    .addName(""+app.getName()));
                }
            }
        });
    }

    /**
     * gameItem, its app and the app's feature tag list must be non-null, since each is used
     * without a check. An empty or missing cover URL is passed to Glide as "" with
     * icon_empty_12345 as the fallback drawable.
     */
    public void bindItem(int pos, TencentGameItemEntity gameItem) {
        position = pos;
        app = gameItem.getOpenLightApp();
        gameNameView.setText(app.getName());
        //标签
        List<String> tagStr = app.getFeatureTags();
        //标签1
        if (tagStr.size() > 0) {
            String label1 = tagStr.get(0);
            tagView1.setText(""+label1);
            tagView1.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the tag's space, so rows keep the same layout whatever their tag
            // count. For example, one tag shows tag1 and hides tag2, and three tags show only the
            // first two.
            tagView1.setVisibility(View.INVISIBLE);
        }
        //标签2
        if (tagStr.size() > 1) {
            String label2 = tagStr.get(1);
            tagView2.setText(""+label2);
            tagView2.setVisibility(View.VISIBLE);
        } else {
            tagView2.setVisibility(View.INVISIBLE);
        }

        //游戏头图
        GlideUtils.loadImageWithOptions(iconView, (!TextUtils.isEmpty(app.getCoverUrl())) ? app.getCoverUrl() : "", ZApplication.getAppContext().getResources().getDrawable(R.mipmap.icon_empty_12345), false);
        // The tracker and its padding are set up only once per view instance. Later binds only
        // change position and app, which the listener reads when it fires.
        if (exposureTracker == null) {
            exposureTracker = new VisibilityTracker(this, new VisibilityTracker.VisibilityListener() {
                @Override
                public void onVisible(View view) {
                    // The exposure position is the latest bind's position - 1, so bind pos 1 is
                    // reported as "0". The click report sends position unchanged.
                    LogUtils2.logDebugChecked("ExposureTracker viewExposure " +
                            "TencentGameItemView position : "+(position-1)+" gameName : "+app.getName());
                    GameStatisticsManager.getInstance().reportShow(new TcEventA13Value()
                            .addTab("游戏")
                            .addModule("为你推荐")
                            .addPos(String.valueOf(position-1))
                            .addPkg(app.getPkgName())
                            .addName(app.getName()));
                }

                @Override
                public void onInvisible(View view) {

                }
            });
            exposureTracker.setPadding(0, getResources().getDimensionPixelSize(R.dimen.px300),
                    0, getResources().getDimensionPixelSize(R.dimen.px148));
        }
    }

    //接收事件总线事件
    @SuppressWarnings("unused")
    @Subscribe
    public void commonEvent(CommonEvent commonEvent) {
        //检查曝光
        if (commonEvent.getEventType() == 13) {
            // The check runs on the tracker made by the first bindItem; any other event type is
            // ignored.
            exposureTracker.checkVisibility();
        }
    }

    /**
     * Bus registration follows the window: the view gets CommonEvent only while attached, and it
     * must unregister on detach to leave the bus.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //注册事件总线
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        //反注册事件总线
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
