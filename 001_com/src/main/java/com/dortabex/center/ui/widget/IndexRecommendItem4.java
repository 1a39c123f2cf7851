/*
 * Builds a horizontal list section: it inflates its layout into itself, looks up a title view and
 * a RecyclerView, and gives the list a horizontal layout manager and an adapter. The adapter is
 * created over a list that starts empty. onClick takes no action.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.util.ViewUtils;
import com.dortabex.center.ui.adapter.RecommendGameAdapter;

import java.util.ArrayList;
import java.util.List;

public class IndexRecommendItem4 extends LinearLayout implements View.OnClickListener {

    private TextView titleView;
    private RecyclerView recyclerView;
    private RecommendGameAdapter adapter;
    private List<GameInfoList> gameInfoList;

    public IndexRecommendItem4(Context context) {
        this(context, null);
    }

    public IndexRecommendItem4(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain to this one, so initViews runs once per instance whichever
     * constructor the system calls.
     */
    public IndexRecommendItem4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the parent attaches the layout's children to this view, which the
        // two lookups below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.indexrecommend4, this);

        titleView = (TextView) ViewUtils.findView(this, R.id.tv_maintitle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        //设置布局管理器
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        //设置水平方向
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A horizontal orientation makes the games scroll sideways instead of stacking.
        recyclerView.setLayoutManager(linearLayoutManager);
        //提高显示效率
        recyclerView.setHasFixedSize(true);

        // The list is created before the adapter so the adapter is never given null.
        gameInfoList = new ArrayList<>();
        adapter = new RecommendGameAdapter(getContext(), gameInfoList);
        recyclerView.setAdapter(adapter);

    }


    @Override
    public void onClick(View v) {

    }


}
