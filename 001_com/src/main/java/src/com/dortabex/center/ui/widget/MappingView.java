/*
 * Panel with a three-tab header above a vertical list in which list positions 0, 1 and 2 each
 * belong to one tab, kept in step both ways. Tapping a tab scrolls the list to its item and
 * highlights the tab; scrolling the list highlights the tab of the first visible item. The tap
 * time is shared between the tap handlers and the scroll listener so that scrolling caused by a
 * tap does not move the highlight. A separate open or closed state swaps two layouts.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.MappingAct;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.adapter.MappingActAdapter;

import java.util.ArrayList;
import java.util.List;

public class MappingView extends LinearLayout {
    private InterceptFrameLayout interceptLayout;
    private View line1;
    private View line2;
    private View line3;
    private ImageView atcIcon;
    private ImageView pcIcon;
    private ImageView k1Icon;
    private TextView atcText;
    private TextView pcText;
    private TextView k1Text;

    private View closeLayout;
    private View openLayout;

    private RecyclerView recyclerView;
    private List<MappingAct> actList;
    private MappingActAdapter adapter;

    /**
     * Time of the latest tab tap in milliseconds; the scroll listener skips syncing the highlight
     * for 200 ms after it.
     */
    private long lastClickTime;

    public MappingView(Context context) {
        this(context,null);
    }

    public MappingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MappingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.mapping_view,this);
        interceptLayout = (InterceptFrameLayout) ViewFinder.findView(this, R.id.interceptFrameLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        closeLayout = findViewById(R.id.close_layout);
        openLayout = findViewById(R.id.open_layout);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);

        atcIcon = (ImageView) findViewById(R.id.icon_atc);
        pcIcon = (ImageView) findViewById(R.id.icon_pc);
        k1Icon = (ImageView) findViewById(R.id.icon_k1);

        atcText = (TextView) findViewById(R.id.text_atc);
        pcText = (TextView) findViewById(R.id.text_pc);
        k1Text = (TextView) findViewById(R.id.text_k1);

        findViewById(R.id.atc_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the time before scrolling puts the onScrolled calls this scroll
                // triggers inside the 200 ms quiet window.
                lastClickTime = System.currentTimeMillis();
                ((WrapContentLinearLayoutManager)recyclerView.getLayoutManager()).scrollToPosition(0);
                selectTab(1);
            }
        });
        findViewById(R.id.pc1_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastClickTime = System.currentTimeMillis();
                ((WrapContentLinearLayoutManager)recyclerView.getLayoutManager()).scrollToPosition(1);
                selectTab(2);
            }
        });
        findViewById(R.id.k1_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastClickTime = System.currentTimeMillis();
                ((WrapContentLinearLayoutManager)recyclerView.getLayoutManager()).scrollToPosition(2);
                selectTab(3);
            }
        });

        // The tap handlers and the scroll listener cast the layout manager to this type, so it
        // must stay a WrapContentLinearLayoutManager.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // The list is empty when it is handed to the adapter.
        actList = new ArrayList<>();
        adapter = new MappingActAdapter(getContext(), actList);
        recyclerView.setAdapter(adapter);
        // Sets the starting highlight on the first tab before any tap or scroll.
        selectTab(1);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: a tap on the second tab at 1000 ms scrolls to item 1; onScrolled calls
                // before 1200 ms are ignored, and later ones read the first visible item and, if
                // it is 1, highlight tab 2.
                if(System.currentTimeMillis() - lastClickTime > 200) {
                    // Any position other than 0, 1 or 2 leaves the current highlight unchanged.
                    int position=((WrapContentLinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if(position == 0) {
                        selectTab(1);
                    } else if(position == 1) {
                        selectTab(2);
                    } else if(position == 2) {
                        selectTab(3);
                    }
                }
            }
        });
    }

    /**
     * Tabs are numbered from 1: the chosen tab shows its underline, selected icon state and
     * highlight text color while the other two are reset; any other number changes nothing.
     */
    private void selectTab(int page){
        switch (page){
            case 1:{
                line1.setVisibility(VISIBLE);
                line2.setVisibility(GONE);
                line3.setVisibility(GONE);
                atcIcon.setSelected(true);
                pcIcon.setSelected(false);
                k1Icon.setSelected(false);
                atcText.setTextColor(getContext().getResources().getColor(R.color.color_ff0025));
                pcText.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                k1Text.setTextColor(getContext().getResources().getColor(R.color.color_000000));
            }
            break;
            case 2:{
                line1.setVisibility(GONE);
                line2.setVisibility(VISIBLE);
                line3.setVisibility(GONE);
                atcIcon.setSelected(false);
                pcIcon.setSelected(true);
                k1Icon.setSelected(false);
                atcText.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                pcText.setTextColor(getContext().getResources().getColor(R.color.color_ff0025));
                k1Text.setTextColor(getContext().getResources().getColor(R.color.color_000000));
            }
            break;
            case 3:{
                line1.setVisibility(GONE);
                line2.setVisibility(GONE);
                line3.setVisibility(VISIBLE);
                atcIcon.setSelected(false);
                pcIcon.setSelected(false);
                k1Icon.setSelected(true);
                atcText.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                pcText.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                k1Text.setTextColor(getContext().getResources().getColor(R.color.color_ff0025));
            }
            break;
        }
    }

    /**
     * True shows the open layout and hides the closed one, false does the reverse; only visibility
     * changes, not the list or the tabs.
     */
    public void setExpansion(boolean b){
        if(b) {
            closeLayout.setVisibility(GONE);
            openLayout.setVisibility(VISIBLE);
        } else {
            closeLayout.setVisibility(VISIBLE);
            openLayout.setVisibility(GONE);
        }
    }
}
