/*
 * Shows a three-tab panel above a vertical RecyclerView of MappingAct items, and keeps the
 * highlighted tab and the list position matched in both directions. Tapping a tab scrolls the list
 * to position 0, 1 or 2 and highlights tab 1, 2 or 3. Scrolling the list highlights the tab that
 * matches the first visible position. Both paths share lastClickTime, so scroll callbacks caused
 * by a tap do not overwrite the tab the tap chose. loadSteps fills the shared mappingActs list
 * that the adapter holds, and setExpansion switches between a collapsed layout and an expanded
 * one.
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
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.MappingAct;
import com.dortabex.center.bean.PhoneCourseBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.adapter.MappingActAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 键鼠模式
 *
 */

public class MappingView extends LinearLayout {

    private InterceptFrameLayout interceptFrameLayout;
    private View closeLayout;
    private View openLayout;
    private RecyclerView    recyclerView;
    /**
     * The same list instance is handed to the adapter in initView. loadSteps appends to it and
     * passes it back through updateActs, so entries pile up across calls.
     */
    private List<MappingAct> mappingActs;
    private MappingActAdapter adapter;
    private View   firstLine;
    private View secondLine;
    private View thirdLine;
    private ImageView atcIcon;
    private ImageView pcIcon;
    private ImageView k1Icon;
    private TextView  atcText;
    private TextView pcText;
    private TextView k1Text;

    /**
     * Time in milliseconds of the last tab tap. It starts at 0, so scroll callbacks that arrive
     * before any tap always pass the 200 ms check in onScrolled.
     */
    private long lastClickTime;

    public MappingView(Context context) {
        this(context, null, 0);
    }

    public MappingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MappingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // Inflates mapping_view with this view as parent, so each findViewById below searches
        // inside that layout; every lookup must come after this call.
        LayoutInflater.from(getContext()).inflate(R.layout.mapping_view, this);

        interceptFrameLayout = ViewFinder.findView(this, R.id.interceptFrameLayout);
        recyclerView = findViewById(R.id.recyclerView);
        closeLayout = findViewById(R.id.close_layout);
        openLayout = findViewById(R.id.open_layout);
        firstLine = findViewById(R.id.line1);
        secondLine = findViewById(R.id.line2);
        thirdLine = findViewById(R.id.line3);
        atcIcon = findViewById(R.id.icon_atc);
        pcIcon = findViewById(R.id.icon_pc);
        k1Icon = findViewById(R.id.icon_k1);
        atcText = findViewById(R.id.text_atc);
        pcText = findViewById(R.id.text_pc);
        k1Text = findViewById(R.id.text_k1);

        findViewById(R.id.atc_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before scrolling so that the onScrolled callbacks fired by
                // scrollToPosition fall inside the 200 ms window and do not replace the tab chosen
                // here.
                lastClickTime = System.currentTimeMillis();

                // The cast depends on the layout manager set further down in initView; switching
                // to a different LayoutManager type would make this throw ClassCastException on a
                // tap.
                WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
                linearLayoutManager.scrollToPosition(0);

                selectTab(1);
            }
        });

        findViewById(R.id.pc1_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastClickTime = System.currentTimeMillis();

                WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
                // Tab numbers are always one more than list positions, here and in onScrolled:
                // position 1 belongs to tab 2.
                linearLayoutManager.scrollToPosition(1);

                selectTab(2);
            }
        });

        findViewById(R.id.k1_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastClickTime = System.currentTimeMillis();

                WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
                linearLayoutManager.scrollToPosition(2);

                selectTab(3);
            }
        });

        // Set after the click listeners are registered, which works because the listeners read the
        // layout manager only when they are invoked.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        mappingActs = new ArrayList<>();
        // The adapter and this view share mappingActs, so the list stays empty until loadSteps
        // adds to it.
        adapter = new MappingActAdapter(getContext(), mappingActs);
        recyclerView.setAdapter(adapter);

        // Highlights tab 1 before any data arrives or any scroll happens, so the first tab appears
        // selected from the start.
        selectTab(1);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 点击切换后的短时间内忽略滚动回调，避免覆盖选中的标签
                if (System.currentTimeMillis() - lastClickTime > 200) {
                    // Example: a tap at t=1000 ms followed by a scroll callback at t=1150 is
                    // ignored (150 is not over 200), while a callback at t=1250 (250 > 200)
                    // reaches this line. The first visible position then picks the tab, and any
                    // position above 2 leaves the current tab as it is.
                    WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    if (position == 0) {
                        selectTab(1);
                    } else if (position == 1) {
                        selectTab(2);
                    } else if (position == 2) {
                        selectTab(3);
                    }
                }
            }
        });
    }

    /**
     * Highlights exactly one tab: it shows that tab's line view, marks its icon selected and sets
     * its text to R.color.color_E6002D, while the other two tabs get R.color.color_000000. An
     * index other than 1, 2 or 3 matches no case and changes nothing.
     */
    private void selectTab(int index) {
        switch (index) {
            case 1:
                firstLine.setVisibility(VISIBLE);
                secondLine.setVisibility(GONE);
                thirdLine.setVisibility(GONE);
                atcIcon.setSelected(true);
                pcIcon.setSelected(false);
                k1Icon.setSelected(false);
                atcText.setTextColor(getContext().getResources().getColor(R.color.color_E6002D));
                pcText.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                k1Text.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                break;
            case 2:
                firstLine.setVisibility(GONE);
                secondLine.setVisibility(VISIBLE);
                thirdLine.setVisibility(GONE);
                atcIcon.setSelected(false);
                pcIcon.setSelected(true);
                k1Icon.setSelected(false);
                atcText.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                pcText.setTextColor(getContext().getResources().getColor(R.color.color_E6002D));
                k1Text.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                break;
            case 3:
                firstLine.setVisibility(GONE);
                secondLine.setVisibility(GONE);
                thirdLine.setVisibility(VISIBLE);
                atcIcon.setSelected(false);
                pcIcon.setSelected(false);
                k1Icon.setSelected(true);
                atcText.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                pcText.setTextColor(getContext().getResources().getColor(R.color.color_000000));
                k1Text.setTextColor(getContext().getResources().getColor(R.color.color_E6002D));
                break;
        }
    }

    /**
     * Builds items from the third tutorial in AppConfig.phoneCourse. Step order does not
     * follow tab order: step 1 becomes type 1 and step 0 becomes type 2. Index 1 adds the step 1
     * item, index 2 the step 0 item and index 3 the step 2 item. Items are appended, so repeated
     * calls add more. If any part of the chain is null or too short, the adapter is not updated.
     * Returns this so calls can be chained.
     */
    public MappingView loadSteps(int index) {
        if (AppConfig.phoneCourse != null) {
            List<PhoneCourseBean.Tutorial> courseBeans = AppConfig.phoneCourse.getTutorial();
            if (courseBeans != null) {
                PhoneCourseBean.Tutorial tutorial = null;
                // size() > 2 keeps get(2) in range. With two or fewer tutorials, tutorial stays
                // null and the method returns without touching the adapter.
                if (courseBeans.size() > 2) {
                    tutorial = courseBeans.get(2);
                }
                if (tutorial != null) {
                    List<PhoneCourseBean.Step> steps = tutorial.getStep();
                    if (steps != null) {
                        if (steps.size() > 1) {
                            // Each item is built whenever its step exists, but only the item whose
                            // type equals index is appended; the other items are dropped.
                            PhoneCourseBean.Step step = steps.get(1);
                            MappingAct mappingAct = new MappingAct();
                            mappingAct.setText(step.getContent());
                            mappingAct.setUrl(step.getImage());
                            mappingAct.setName("北通激活器");
                            mappingAct.setType(1);
                            if (index == 1) {
                                mappingActs.add(mappingAct);
                            }
                        }
                        if (steps.size() > 0) {
                            PhoneCourseBean.Step step = steps.get(0);
                            MappingAct mappingAct = new MappingAct();
                            mappingAct.setText(step.getContent());
                            mappingAct.setUrl(step.getImage());
                            mappingAct.setName("电脑激活");
                            mappingAct.setType(2);
                            if (index == 2) {
                                mappingActs.add(mappingAct);
                            }
                        }
                        if (steps.size() > 2) {
                            PhoneCourseBean.Step step = steps.get(2);
                            MappingAct mappingAct = new MappingAct();
                            mappingAct.setText(step.getContent());
                            mappingAct.setUrl(step.getImage());
                            mappingAct.setName("北通键盘k1");
                            mappingAct.setType(3);
                            if (index == 3) {
                                mappingActs.add(mappingAct);
                            }
                        }

                        // Runs whenever steps is non-null, even when steps is empty or index is
                        // outside 1 to 3. In those cases nothing is appended and the adapter is
                        // refreshed with the list unchanged.
                        adapter.updateActs(mappingActs);
                    }
                }
            }
        }

        return this;
    }

    /**
     * true shows openLayout and hides closeLayout, and false does the reverse, so after any call
     * exactly one of the two is visible.
     */
    public void setExpansion(boolean expansion) {
        if (expansion) {
            closeLayout.setVisibility(GONE);
            openLayout.setVisibility(VISIBLE);
        } else {
            closeLayout.setVisibility(VISIBLE);
            openLayout.setVisibility(GONE);
        }
    }
}
