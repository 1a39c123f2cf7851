/*
 * Renders one titled collection block: a title text and a two-column GridLayout of game cards that
 * is rebuilt on every bindData call. Each card is one of two item view classes chosen by the type
 * argument, and it is bound with the block title and its index. Each card also gets a click
 * listener that opens the game detail page and reports the click with that title and index.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.OpenLightApp;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.ui.activity.TencentGameDetailActivity;

import java.util.List;

public class TencentGameUpNewModuleItemView extends LinearLayout {
    private TextView titleView;
    private GridLayout gridLayout;
    /**
     * position and moduleType hold the last p and type passed to bindData.
     */
    private int position;
    private int moduleType;

    public TencentGameUpNewModuleItemView(Context context) {
        this(context, null);
    }

    public TencentGameUpNewModuleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TencentGameUpNewModuleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.tc_game_up_new_item_view, this);
        titleView = findViewById(R.id.title);
        gridLayout = findViewById(R.id.grid_layout);
        // Two columns with horizontal orientation fill the grid row by row, so five apps give
        // three rows, the last holding one card.
        gridLayout.setColumnCount(2);
        gridLayout.setOrientation(LinearLayout.HORIZONTAL);
        gridLayout.setUseDefaultMargins(false);
    }

    public void bindData(String title, List<OpenLightApp> apps, int type, int p) {
        moduleType = type;
        position = p;
        titleView.setText("" + title);
        // Clearing first keeps a second bindData from appending to the cards already shown. A null
        // list leaves the grid empty.
        gridLayout.removeAllViews();
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                OpenLightApp openLightApp = apps.get(i);
                LinearLayout itemView;
                // Type 1 builds reservation-style cards; any other value builds the plain new-game
                // card.
                if (type == 1) {
                    TencentGameNewReservationItemView tencentGameNewReservationItemView = new TencentGameNewReservationItemView(getContext());
                    tencentGameNewReservationItemView.bindItem(title, i, openLightApp);
                    itemView = tencentGameNewReservationItemView;
                } else {
                    TencentGameNewItemView tencentGameNewItemView = new TencentGameNewItemView(getContext());
                    tencentGameNewItemView.bindItem(title, i, openLightApp);
                    itemView = tencentGameNewItemView;
                }
                // A per-iteration copy of i for the listener. It becomes the report's position
                // string, for example "0" for the first card.
                int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TencentGameDetailActivity.start(getContext(), openLightApp.getPkgName());
                        GameStatisticsManager.getInstance().reportClick(new TcEventA13Value().addTab("游戏").addModule(title).addPos(index + "").addUrl("").addPkg("" + openLightApp.getPkgName()).addName("" + openLightApp.getName()));

                    }
                });
                gridLayout.addView(itemView);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers with the Otto bus while attached and unregisters on detach.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Returns the default display's width in pixels, read from WindowManager display metrics.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
}
