package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.business.otto.MessageCenterRedDotEvent;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.CountTabLayout;

/**
 * The message center's pages in MessageCenterActivity: replies (message type 1) and new followers
 * (type 3), each tab with its unread count from the pages' MessageCenterRedDotEvent. "jumpType"
 * opens the tab of that message type.
 */
public class MessageCenterTabFragment extends BaseFragment {

    private static final String[] TITLES = {"回复", "关注"};
    private CountTabLayout tabLayout;

    public static MessageCenterTabFragment newInstance(int jumpType) {
        MessageCenterTabFragment fragment = new MessageCenterTabFragment();
        Bundle args = new Bundle();
        args.putInt("jumpType", jumpType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_msg;
    }

    @Override
    public void initViews(View view) {
        final Fragment[] pages = {MessageReplyFragment.newInstance(), MessageCenterFollowFragment.newInstance()};
        ViewPager viewPager = findViewById(R.id.vp_container);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        viewPager.setOffscreenPageLimit(pages.length);
        viewPager.setCurrentItem(getArguments().getInt("jumpType") == 3 ? 1 : 0);
        findViewWithListener(R.id.comment_back);
        tabLayout = findViewById(R.id.countTabLayout);
        tabLayout.setTabTextColor(R.color.black);
        tabLayout.setHadBold(true);
        tabLayout.setViewPager(viewPager);
    }

    @Subscribe
    public void onRedDot(MessageCenterRedDotEvent event) {
        if (tabLayout != null) {
            tabLayout.setTabCount(0, event.getUnread1());
            tabLayout.setTabCount(1, event.getUnread3());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.comment_back) {
            getActivity().onBackPressed();
        }
    }
}
