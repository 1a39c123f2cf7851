/*
 * Shows one new game as a card with icon, name, category and editor intro. It sizes the card's
 * inner layout to half the screen width less a margin, and reports the card's exposure to
 * GameStatisticsManager. bindItem fills the views and stores module, position and app in fields. A
 * tracker made on the first bind reads those fields when a type-13 bus event finds the card
 * visible. The view is on the bus only while attached to a window.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.bean.OpenLightApp;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.VisibilityTracker;

/**
 * 新游
 */
public class TencentGameNewItemView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;
    private TextView categoryView;
    private TextView introView;
    private LinearLayout itemLayout;
    private VisibilityTracker exposureTracker;
    private String boundModule;
    private int boundPosition;
    /**
     * Written on every bindItem and read by the exposure listener, so a reused card reports the
     * module, position and app of its latest bind.
     */
    private OpenLightApp boundApp;

    public TencentGameNewItemView(Context context) {
        this(context, null);
    }

    public TencentGameNewItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TencentGameNewItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.include_game_view, this);

        iconView = (ImageView) findViewById(R.id.image);
        nameView = (TextView) findViewById(R.id.game_name);
        categoryView = (TextView) findViewById(R.id.tag);
        introView = (TextView) findViewById(R.id.tag2);
        itemLayout = (LinearLayout) findViewById(R.id.item1);
    }

    /**
     * app must be non-null. Each call adds a new layout listener, and each listener removes itself
     * after its first pass.
     */
    public void bindItem(String module,int position,OpenLightApp app) {
        itemLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取itemLayoutParams
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
                //设置新的宽度
                layoutParams.width = (getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.px84))/2;

                //应用新的布局参数
                itemLayout.setLayoutParams(layoutParams);

                try {
                    // Removing the listener after the first pass keeps the width from being set
                    // again on every later layout.
                    itemLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });//通过监听器来获取宽度值
        GlideUtils.loadRoundedImageNoPlaceholder(iconView, app.getIconUrl(), 32, R.mipmap.logo_dortabex);
        nameView.setText(app.getName());
        categoryView.setText(app.getCategoryName());
        // A null intro shows as empty text instead of the string "null".
        introView.setText(app.getEditorIntro() == null ? "" : ""+app.getEditorIntro());

        boundModule = module;
        boundPosition = position;
        boundApp = app;
        // The tracker and its padding are created only once. Later binds change only the bound
        // fields, which the listener reads when it fires.
        if (exposureTracker == null) {
            exposureTracker = new VisibilityTracker(this, new VisibilityTracker.VisibilityListener() {
                @Override
                public void onVisible(View view) {
                    LogUtils2.logDebugChecked("ExposureTracker viewExposure " +
                            "TencentGameNewItemView position : "+boundPosition+" gameName : "+boundApp.getName());
                    GameStatisticsManager.getInstance().reportShow(new TcEventA13Value()
                            .addTab("游戏")
                            .addModule(boundModule)
                            .addPos(String.valueOf(boundPosition))
                            .addPkg(boundApp.getPkgName())
                            .addName(boundApp.getName()));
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
            // Only event type 13 starts a check, using the tracker from the first bindItem.
            exposureTracker.checkVisibility();
        }
    }

    /**
     * Otto delivers commonEvent only after register, so the card checks exposure only while
     * attached.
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
     * Reads the default display's metrics through the window service and returns their full width
     * in pixels. bindItem's layout listener uses it to size the card.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
