/*
 * Supplies the community tab pages, one fragment per tag. The first tag always gets the follow
 * page, the second the recommend page, and every later tag a post list for its region id.
 * Fragments are built eagerly into a list that getItem returns from, and page titles come from the
 * tag region names. updateTags swaps in a new tag list: it removes the old fragments from the
 * manager, rebuilds the list, and relies on POSITION_NONE so the pager drops its old pages.
 */
package com.dortabex.center.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.Gson;
import com.dortabex.center.bean.BbsIndexTagEntity;
import com.dortabex.center.ui.fragment.CommunityFollowFragment;
import com.dortabex.center.ui.fragment.CommunityRecommendFragment;
import com.dortabex.center.ui.fragment.PostListFragment;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<BbsIndexTagEntity> tags;
    /**
     * Runs parallel to tags: entry i is the page for tags.get(i), and the list is rebuilt whenever
     * tags is replaced.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;

    public TabPagerAdapter(FragmentManager fragmentManager, List<BbsIndexTagEntity> tags) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.tags = tags;
        buildFragments();
    }

    public void updateTags(List<BbsIndexTagEntity> entities) {
        try {
            // The old fragments are removed and the transaction executed at once because
            // FragmentPagerAdapter reattaches a fragment it still finds in the manager for a page
            // instead of calling getItem, which would keep the old pages showing.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        ft.remove(fragment);
                    }
                }
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }

            // Any exception thrown in this block is caught and ignored, so the adapter keeps
            // whatever tags and fragments it had reached when the failure happened.
            tags = entities;
            LogUtils2.logDebug("IPagerAdapter", new Gson().toJson(tags));
            buildFragments();
            notifyDataSetChanged();
        } catch (Exception e) {

        }

    }

    private void buildFragments() {
        // A null tag list leaves the current fragments in place.
        if (tags != null) {
            fragments.clear();
            for (int i = 0; i < tags.size(); i++) {
                // The page type depends only on position, not on tag content; tags 0 and 1 are
                // read only for their titles.
                if (i == 0) {
                    CommunityFollowFragment fragment = createFirstFragment();
                    fragments.add(fragment);
                } else if (i == 1) {
                    fragments.add(createSecondFragment());
                } else {
                    BbsIndexTagEntity tag = tags.get(i);
                    fragments.add(createRegionFragment(tag.getRegionId()));
                }
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return tags.get(position).getRegionName();
    }

    private CommunityFollowFragment createFirstFragment() {
        return CommunityFollowFragment.newInstance();
    }

    private CommunityRecommendFragment createSecondFragment() {
        return CommunityRecommendFragment.newInstance();
    }

    private PostListFragment createRegionFragment(String regionId) {
        return PostListFragment.newInstance(regionId);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes notifyDataSetChanged in updateTags rebuild all pages
        // from the new fragment list.
        return POSITION_NONE;
    }
}
