/*
 * Renders a row of three tabs (all, god, official) and records the selected one as index 0, 1 or 2
 * in currentTab. Each tab's click handler repaints the backgrounds through highlightTab, notifies
 * the listener set by setIKeyTabChangeListenerr, then stores the new index. A click on the tab
 * that is already selected does nothing. The inflated layout must contain all_layout, god_layout
 * and official_layout, since initViews looks them up right after inflating.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dortabex.center.R;

/**
 * 描述：键位发布类型切换（全部 / 大神 / 官方）
 */
public class KeyPostTypeView extends LinearLayout {
    private LinearLayout allLayout;
    private LinearLayout godLayout;
    private LinearLayout officialLayout;
    /**
     * Starts at 0 to match the all tab that initViews highlights; only the three click handlers
     * change it.
     */
    private int currentTab = 0; // 0: 全部, 1: 大神, 2: 官方
    private OnTabChangeListener tabChangeListener;
    public KeyPostTypeView(Context context) {
        this(context,null);
    }

    public KeyPostTypeView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public KeyPostTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.key_post_type_view, this);
        allLayout = findViewById(R.id.all_layout);
        allLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the current tab again is a no-op, so the listener fires only on a real
                // change, e.g. from 0 to 1.
                if (currentTab != 0) {
                    highlightTab(allLayout);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabSelected(0);
                    }
                    // Stored after the listener call, so currentTab still holds the previous index
                    // while onTabSelected runs.
                    currentTab = 0;
                }
            }
        });
        godLayout = findViewById(R.id.god_layout);
        godLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab != 1) {
                    highlightTab(godLayout);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabSelected(1);
                    }
                    currentTab = 1;
                }
            }
        });
        officialLayout = findViewById(R.id.official_layout);
        officialLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentTab != 2) {
                    highlightTab(officialLayout);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabSelected(2);
                    }
                    currentTab = 2;
                }
            }
        });

        // 初始化高亮状态
        highlightTab(allLayout);
        if (tabChangeListener != null) {
            tabChangeListener.onTabSelected(0);
        }
    }

    /**
     * Resets all three tabs to the unselected background, then gives only the passed view the
     * selected one. It changes neither currentTab nor the listener, so a caller that uses it
     * directly must keep the index in step itself.
     */
    public void highlightTab(View selectedTab) {
        allLayout.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));
        godLayout.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));
        officialLayout.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));

        // 将当前选中的Tab设置为白色背景
        selectedTab.setBackground(getResources().getDrawable(R.drawable.bg_ffffff_full_round));
    }

    /**
     * Replaces any earlier listener; passing null stops notifications, since every call site
     * checks for null first.
     */
    public void setIKeyTabChangeListenerr(OnTabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    // 接口定义
    public interface OnTabChangeListener {
        void onTabSelected(int index);
    }
}
