/*
 * Hosts the message centre's two pages in a ViewPager under a CountTabLayout, with a back button
 * that hands control to the activity. initViews creates the comment page and MessageFragment2 and
 * adds them in that order, which must match the titles array. It then binds the pager to the tab
 * layout and gives the same tab layout to the comment page, so that page can set the unread count
 * on tab 0. onLoadData adds nothing to the base behaviour.
 */
package com.dortabex.center.ui.fragment;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.CountTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager viewPager;
    private MessagePagerAdapter pagerAdapter;
    private CountTabLayout tabLayout;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_msg;
    }

    @Override
    public void initViews(View view) {
        viewPager = (ViewPager) findViewById(R.id.vp_container);
        pagerAdapter = new MessagePagerAdapter(getChildFragmentManager());
        MessageCommentFragment commentFragment = MessageCommentFragment.newInstance();
        // Order of addFragment calls is the page order, so the comment page sits at position 0 and
        // is titled by titles[0].
        pagerAdapter.addFragment(commentFragment);
        pagerAdapter.addFragment(MessageFragment2.newInstance());

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both page fragments alive while either is shown.
        viewPager.setOffscreenPageLimit(2);

        findView(R.id.comment_back).setOnClickListener(this);
        tabLayout = (CountTabLayout) findViewById(R.id.countTabLayout);
        tabLayout.setTabTextColor(R.color.black);
        tabLayout.setHadBold(true);
        tabLayout.setViewPager(viewPager);
        // Must follow findViewById for the tab layout. Until this call, the comment page's
        // responses skip the unread-count update.
        commentFragment.setTabLayout(tabLayout);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.comment_back:
                // Back clicks are delegated to the activity's own back handling.
                getActivity().onBackPressed();
                break;
        }
    }

    class MessagePagerAdapter extends FragmentPagerAdapter {
        /**
         * Has exactly two entries indexed by page position, so the number of fragments added must
         * not exceed two or getPageTitle will go out of range.
         */
        private String[] titles = new String[]{"评论", "通知"};
        private List<Fragment> fragments = new ArrayList<>();

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Appends without checking for duplicates, and the list position becomes the pager
         * position.
         */
        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
