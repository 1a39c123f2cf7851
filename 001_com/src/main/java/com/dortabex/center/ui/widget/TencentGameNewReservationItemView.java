/*
 * Shows one upcoming game as a reservation card with category, editor intro, cover thumbnail, icon
 * and name. It sets the card's width from the screen width on the first layout after each bind,
 * and reports exposure through a VisibilityTracker. bindItem stores module, position and app in
 * exposure fields. The tracker created on the first bind reads those fields whenever a type-13 bus
 * event finds the card visible. Bus registration lasts from attach to detach.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.OpenLightApp;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.VisibilityTracker;

/**
 * 新游预约
 */
public class TencentGameNewReservationItemView extends LinearLayout {

    private TextView descView;
    private TextView textView;
    private ImageView thumbImage;
    private ImageView iconView;
    private TextView nameView;
    private RelativeLayout layoutView;
    private VisibilityTracker exposureTracker;
    private String exposureModule;
    private int exposurePosition;
    /**
     * Updated on each bindItem so the single exposure listener reports the latest bound module,
     * position and app, not those of the first bind.
     */
    private OpenLightApp exposureApp;

    public TencentGameNewReservationItemView(Context context) {
        this(context, null);
    }

    public TencentGameNewReservationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TencentGameNewReservationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.include_tencent_game_new_reservation, this);

        descView = (TextView) findViewById(R.id.desc);
        textView = (TextView) findViewById(R.id.text);
        thumbImage = (ImageView) findViewById(R.id.thumbImage);
        iconView = (ImageView) findViewById(R.id.game_icon);
        nameView = (TextView) findViewById(R.id.game_name);
        layoutView = (RelativeLayout) findViewById(R.id.layout);
    }

    /**
     * app must be non-null. Text is set right away, while the width waits for the next global
     * layout of layoutView.
     */
    public void bindItem(String module,int position,OpenLightApp app) {
        layoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取itemLayoutParams
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutView.getLayoutParams();
                //设置新的宽度
                layoutParams.width = (getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.px84))/2;

                //应用新的布局参数
                layoutView.setLayoutParams(layoutParams);

                try {
                    // The listener removes itself after one pass, so each bind adds a listener
                    // that resizes only once.
                    layoutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });//通过监听器来获取宽度值
        //类型
        descView.setText(app.getCategoryName());
        // A null intro is shown as empty text; other values are concatenated with "".
        textView.setText(app.getEditorIntro() == null ? "" : ""+app.getEditorIntro());

        // An empty or null cover URL is passed to Glide as "", with icon_empty_12345 as the
        // fallback drawable for the thumbnail.
        GlideUtils.loadImageFullCache(thumbImage, (!TextUtils.isEmpty(app.getCoverUrl())) ? app.getCoverUrl() : "", ZApplication.getAppContext().getResources().getDrawable(R.mipmap.icon_empty_12345));

        // The icon uses the rounded no-placeholder loader with radius 32 and logo_dortabex as its
        // resource.
        GlideUtils.loadRoundedImageNoPlaceholder(iconView, app.getIconUrl(), 32, R.mipmap.logo_dortabex);
        nameView.setText(app.getName());
        exposureModule = module;
        exposurePosition = position;
        exposureApp = app;
        // The tracker and its padding are built only once per view. Later binds only replace the
        // exposure fields, which the listener reads when it fires.
        if (exposureTracker == null) {
            exposureTracker = new VisibilityTracker(this, new VisibilityTracker.VisibilityListener() {
                @Override
                public void onVisible(View view) {
                    LogUtils2.logDebugChecked("ExposureTracker viewExposure " +
                            "TencentGameNewReservationItemView position : "+exposurePosition+" gameName : "+exposureApp.getName());
                    GameStatisticsManager.getInstance().reportShow(new TcEventA13Value()
                            .addTab("游戏")
                            .addModule(exposureModule)
                            .addPos(String.valueOf(exposurePosition))
                            .addPkg(exposureApp.getPkgName())
                            .addName(exposureApp.getName()));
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
            // Any event type other than 13 is ignored; the check uses the tracker made in the
            // first bindItem.
            exposureTracker.checkVisibility();
        }
    }

    /**
     * The card joins the bus on attach and leaves it on detach, so type-13 events reach it only
     * while it is in a window.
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
     * Gets the default display's full width in pixels from the window service, recomputed on each
     * call. It sets the base for the half-width card size.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
