/*
 * Platform and tab picker built from an inflated layout: three platform buttons each reveal their
 * own row of tab labels, and clicking a button or a tab restyles the views and reports a
 * (platform, tab) pair to an optional listener. Platform codes are 1 to 3. Tab codes are global
 * numbers: phone tabs use 1 to 3, while the pc and ns rows share 4 and 5, so both values are
 * needed to identify a tab. Each click handler restyles through switchPlatform or a select method,
 * notifies the listener, and only then updates the two state fields, which also make repeated
 * clicks on the current choice do nothing. getTabText maps a reported pair back to its label text.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;

public class PlatformSelectView extends LinearLayout {

    /**
     * Platform buttons and the tab rows they reveal; after switchPlatform only the current
     * platform's tab row is visible.
     */
    private LinearLayout phoneLayout, pcLayout, nsLayout, phoneTabLayout, pcTabLayout, nsTabLayout;
    private TextView phoneTab1, phoneTab2, phoneTab3, pcTab1, pcTab2, pcTab3, nsTab1, nsTab2;
    private IPlatformTabChangeListener tabChangeListener;
    /**
     * Code of the selected platform (1 phone, 2 pc, 3 ns); starts at 1 to match the styling
     * applied at the end of initView.
     */
    private int currentPlatform = 1;
    /**
     * Code of the selected tab, shared by all three rows; because the pc and ns rows both use 4
     * and 5, this value alone does not say which row it belongs to.
     */
    private int currentTab = 1;

    public PlatformSelectView(Context context) {
        this(context, null);
    }

    public PlatformSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlatformSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates with this view as root, so the findViewById calls below search the inflated
        // children. The listeners refer to tab fields assigned later in this method, which works
        // because they only run on click, after initView has finished.
        LayoutInflater.from(getContext()).inflate(R.layout.platform_select_view, this);
        phoneLayout = findViewById(R.id.phone_layout);
        phoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching platform always selects that row's first tab and reports it. The state
                // fields are written after the callback, so during onTabChanged they still hold
                // the previous choice.
                if (currentPlatform != 1) {
                    switchPlatform(phoneTabLayout, phoneLayout);
                    selectPhoneTab(phoneTab1);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabChanged(1, 1);
                    }
                    currentPlatform = 1;
                    currentTab = 1;
                }
            }
        });

        pcLayout = findViewById(R.id.pc_layout);
        pcLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pc row's first tab has code 4, not 1, so this reports (2, 4).
                if (currentPlatform != 2) {
                    switchPlatform(pcTabLayout, pcLayout);
                    selectPcTab(pcTab1);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabChanged(2, 4);
                    }
                    currentPlatform = 2;
                    currentTab = 4;
                }
            }
        });

        nsLayout = findViewById(R.id.ns_layout);
        nsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports (3, 4), the same tab code as the pc row's first tab.
                if (currentPlatform != 3) {
                    switchPlatform(nsTabLayout, nsLayout);
                    selectNsTab(nsTab1);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabChanged(3, 4);
                    }
                    currentPlatform = 3;
                    currentTab = 4;
                }
            }
        });

        phoneTabLayout = findViewById(R.id.phone_tab_layout);

        pcTabLayout = findViewById(R.id.pc_tab_layout);

        nsTabLayout = findViewById(R.id.ns_tab_layout);

        phoneTab1 = findViewById(R.id.phone_tab1);
        phoneTab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != 1) {
                    selectPhoneTab(phoneTab1);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabChanged(1, 1);
                    }
                    currentTab = 1;
                }
            }
        });
        phoneTab2 = findViewById(R.id.phone_tab2);
        phoneTab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second phone tab reports code 3 and the third reports 2, so codes do not
                // follow the on-screen order; getTabText uses the same mapping.
                if (currentTab != 3) {
                    selectPhoneTab(phoneTab2);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabChanged(1, 3);
                    }
                    currentTab = 3;
                }
            }
        });
        phoneTab3 = findViewById(R.id.phone_tab3);
        phoneTab3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != 2) {
                    selectPhoneTab(phoneTab3);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabChanged(1, 2);
                    }
                    currentTab = 2;
                }
            }
        });

        pcTab1 = findViewById(R.id.pc_tab1);
        pcTab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard compares only the tab code. While the pc row is shown, currentTab can
                // only hold a pc code, so 4 here means this tab is already selected.
                if (currentTab != 4) {
                    selectPcTab(pcTab1);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabChanged(2, 4);
                    }
                    currentTab = 4;
                }
            }
        });
        pcTab2 = findViewById(R.id.pc_tab2);
        pcTab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != 5) {
                    selectPcTab(pcTab2);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabChanged(2, 5);
                    }
                    currentTab = 5;
                }
            }
        });
        pcTab3 = findViewById(R.id.pc_tab3);
        pcTab3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != 6) {
                    selectPcTab(pcTab3);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabChanged(2, 6);
                    }
                    currentTab = 6;
                }
            }
        });

        nsTab1 = findViewById(R.id.ns_tab1);
        nsTab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != 4) {
                    selectNsTab(nsTab1);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabChanged(3, 4);
                    }
                    currentTab = 4;
                }
            }
        });
        nsTab2 = findViewById(R.id.ns_tab2);
        nsTab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != 5) {
                    selectNsTab(nsTab2);
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabChanged(3, 5);
                    }
                    currentTab = 5;
                }
            }
        });

        // Applies the default phone styling. tabChangeListener is still null at this point because
        // the setter cannot be called until the constructor returns, so no initial callback is
        // delivered and callers start from (1, 1) implicitly.
        switchPlatform(phoneTabLayout, phoneLayout);
        selectPhoneTab(phoneTab1);
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(1, 1);
        }
    }

    /**
     * Sets every tab row to GONE and every platform button to the unselected drawable before
     * marking the chosen pair, so one row is shown and one button is highlighted.
     */
    public void switchPlatform(View tabLayout, View layoutView) {
        phoneTabLayout.setVisibility(GONE);
        pcTabLayout.setVisibility(GONE);
        nsTabLayout.setVisibility(GONE);
        phoneLayout.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));
        pcLayout.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));
        nsLayout.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));
        tabLayout.setVisibility(VISIBLE);
        layoutView.setBackground(getResources().getDrawable(R.drawable.bg_ffffff_full_round));
    }

    /**
     * Resets all three phone tabs to the color_666666 text and the unselected background, then
     * gives the passed tab the color_e6002d text and the selected drawable. Passing a view that is
     * not a phone tab leaves no phone tab highlighted.
     */
    public void selectPhoneTab(TextView view) {
        phoneTab1.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));
        phoneTab2.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));
        phoneTab3.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));
        phoneTab1.setTextColor(getResources().getColor(R.color.color_666666));
        phoneTab2.setTextColor(getResources().getColor(R.color.color_666666));
        phoneTab3.setTextColor(getResources().getColor(R.color.color_666666));
        view.setVisibility(VISIBLE);
        view.setTextColor(getResources().getColor(R.color.color_e6002d));
        view.setBackground(getResources().getDrawable(R.drawable.bg_fde5ea_full_round));
    }

    /**
     * Same reset-then-highlight sequence as selectPhoneTab, over the three pc tabs.
     */
    public void selectPcTab(TextView view) {
        pcTab1.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));
        pcTab2.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));
        pcTab3.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));
        pcTab1.setTextColor(getResources().getColor(R.color.color_666666));
        pcTab2.setTextColor(getResources().getColor(R.color.color_666666));
        pcTab3.setTextColor(getResources().getColor(R.color.color_666666));
        view.setVisibility(VISIBLE);
        view.setTextColor(getResources().getColor(R.color.color_e6002d));
        view.setBackground(getResources().getDrawable(R.drawable.bg_fde5ea_full_round));
    }

    /**
     * Same sequence over the two ns tabs.
     */
    public void selectNsTab(TextView view) {
        nsTab1.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));
        nsTab2.setBackground(getResources().getDrawable(R.drawable.bg_f0f0f0_r60));
        nsTab1.setTextColor(getResources().getColor(R.color.color_666666));
        nsTab2.setTextColor(getResources().getColor(R.color.color_666666));
        view.setVisibility(VISIBLE);
        view.setTextColor(getResources().getColor(R.color.color_e6002d));
        view.setBackground(getResources().getDrawable(R.drawable.bg_fde5ea_full_round));
    }

    /**
     * Replaces any earlier listener; passing null stops notifications because every callback site
     * checks for null.
     */
    public void setIPlatformTabChangeListener(IPlatformTabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    /**
     * Called after the views are restyled, with a platform code from 1 to 3 and a tab code from 1
     * to 6.
     */
    public interface IPlatformTabChangeListener {
        void onTabChanged(int platform, int tab);
    }

    /**
     * Maps a pair reported by onTabChanged back to its label text, with fallbacks: any platform
     * other than 1 or 2 reads the ns row, and an unmatched tab reads that row's last label. For
     * example, getTabText(1, 2) returns the third phone tab's text, and getTabText(7, 9) returns
     * the second ns tab's text. Any exception is printed and the empty string is returned.
     */
    public String getTabText(int platform, int tab) {
        String tabString = "";
        try {
            if (platform == 1) {
                if (tab == 1) {
                    tabString = phoneTab1.getText().toString();
                } else if (tab == 3) {
                    tabString = phoneTab2.getText().toString();
                } else {
                    tabString = phoneTab3.getText().toString();
                }
            } else if (platform == 2) {
                if (tab == 4) {
                    tabString = pcTab1.getText().toString();
                } else if (tab == 5) {
                    tabString = pcTab2.getText().toString();
                } else {
                    tabString = pcTab3.getText().toString();
                }
            } else {
                if (tab == 4) {
                    tabString = nsTab1.getText().toString();
                } else {
                    tabString = nsTab2.getText().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tabString;
    }
}
