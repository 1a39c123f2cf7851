package com.dortabex.center.ui.tools;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.CommunityHomeFragment;
import com.dortabex.center.ui.fragment.DeviceFragment;
import com.dortabex.center.ui.fragment.HomeFragment;
import com.dortabex.center.ui.fragment.PersonalCenterFragment;

/**
 * The main screen's tabs, in BottomTabView's index order: 0 home, 1 device, 2 me, 3 community.
 * MainActivity adds one FragmentTabHost tab per value, titled and tagged with getResName().
 */
public enum MainTab {
    HOME(R.string.main_tab_home, R.layout.main_tab_indicator, HomeFragment.class),
    DEVICE(R.string.main_tab_device, R.layout.main_tab_indicator, DeviceFragment.class),
    ME(R.string.main_tab_me, R.layout.main_tab_indicator, PersonalCenterFragment.class),
    COMMUNITY(R.string.main_tab_community, R.layout.main_tab_indicator, CommunityHomeFragment.class);

    private final int resName;
    private final int layoutId;
    private final Class<?> clz;

    MainTab(int resName, int layoutId, Class<?> clz) {
        this.resName = resName;
        this.layoutId = layoutId;
        this.clz = clz;
    }

    public int getResName() {
        return resName;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public Class<?> getClz() {
        return clz;
    }
}
