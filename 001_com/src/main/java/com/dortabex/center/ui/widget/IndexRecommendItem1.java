/*
 * Lays out a titled row of game tiles in one of two containers, chosen by list size. Four or fewer
 * tiles go into a centred container with fixed gaps, and more go into the other container with
 * gaps derived from the screen width. The constructor inflates the layout and computes that gap
 * once. Each call to setRecommendList rebuilds the row, reusing the tile views kept per position.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.util.ViewFinder;

import java.util.List;

public class IndexRecommendItem1 extends LinearLayout implements View.OnClickListener{
    private LinearLayoutContainer recommendContainer;
    private LinearLayoutContainer secondRecommendContainer;
    private TextView titleView;
    /**
     * Horizontal gap in pixels for rows of five or more tiles, fixed at construction. It is used
     * as a margin, not as a tile's width.
     */
    private int itemWidth;
    /**
     * Tile views keyed by list position and reused across calls. A row of three after a row of six
     * reuses tiles 0 to 2 and keeps tiles 3 to 5 unattached.
     */
    private SparseArray<DownLoadItemView6> viewCache = new SparseArray<DownLoadItemView6>();

    public IndexRecommendItem1(Context context) {
        this(context, null);
    }

    public IndexRecommendItem1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexRecommendItem1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initItemWidth();
    }
    private void initItemWidth(){
        WindowManager wm = (WindowManager) getContext() .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int itemMargin  = getContext().getResources().getDimensionPixelSize(R.dimen.px210);
        // Integer division truncates. For example, a 1080-pixel-wide screen with px210 at 200
        // pixels gives (1080 - 800) / 5 = 56.
        itemWidth = (dm.widthPixels - itemMargin * 4) / 5;
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.indexrecommend1, this);
        titleView = ViewFinder.findView(this, R.id.tv_maintitle);
        recommendContainer = ViewFinder.findView(this, R.id.ll_recommend);
        secondRecommendContainer = ViewFinder.findView(this, R.id.ll_recommend1);
    }

    /**
     * Binds a home-page recommend row (type "3"). Four or fewer games are centred in ll_recommend1;
     * more go into ll_recommend, spaced by itemWidth. Item views are cached by position.
     */
    public void setRecommendList(List<GameInfoList> gameList, String title) {
        // An empty title keeps the previous text; a null list keeps the previous items.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (gameList == null) {
            return;
        }
        // Both containers are cleared first because cached tiles may still be attached from the
        // previous call, and adding a view that already has a parent throws.
        recommendContainer.removeAllViews();
        secondRecommendContainer.removeAllViews();
        // An empty list also counts as centred, which leaves the centred container visible and
        // empty.
        boolean centred = gameList.size() <= 4;
        for (int i = 0; i < gameList.size(); i++) {
            DownLoadItemView6 itemView = viewCache.get(i);
            if (itemView == null) {
                itemView = new DownLoadItemView6(getContext());
                viewCache.put(i, itemView);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            boolean last = i == gameList.size() - 1;
            if (centred) {
                // In centred mode each tile except the last gets a px75 gap after it.
                params.setMargins(0, 0, last ? 0 : getResources().getDimensionPixelSize(R.dimen.px75), 0);
            } else {
                // In the wider mode each tile gets itemWidth before it, and the last also gets
                // itemWidth after it, so the row ends with the same gap.
                params.setMargins(itemWidth, 0, last ? itemWidth : 0, 0);
            }
            itemView.setLayoutParams(params);
            GameInfoList game = gameList.get(i);
            itemView.bindGameInfo(game, "default", game.isShowBottomLine(), false);
            if (centred) {
                secondRecommendContainer.addView(itemView);
            } else {
                recommendContainer.appendView(itemView);
            }
        }
        secondRecommendContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        // Exactly one of the two containers is visible after each call.
        secondRecommendContainer.setVisibility(centred ? VISIBLE : GONE);
        recommendContainer.setVisibility(centred ? GONE : VISIBLE);
        recommendContainer.requestLayout();
    }

    @Override
    public void onClick(View v) {

    }
}
