/*
 * Feeds a pager with one fragment per tag: index 0 gets a user-follow fragment, index 1 a
 * recommend fragment, and each later index a classify fragment built from that tag's region URL,
 * name and id. All of them receive the same logo ImageView. updateTags removes the old fragments
 * from the FragmentManager and then rebuilds the list. POSITION_NONE from getItemPosition makes
 * the pager discard its current pages on notifyDataSetChanged and ask getItem for the new ones.
 */
package com.dortabex.center.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.dortabex.center.bean.BbsIndexTagEntity;
import com.dortabex.center.bean.CommunityParamBean;
import com.dortabex.center.ui.fragment.CommunityClassifyFragment;
import com.dortabex.center.ui.fragment.CommunityRecommendFragment;
import com.dortabex.center.ui.fragment.CommunityUserFollowFragment;
import com.dortabex.center.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BbsTabPagerAdapter extends FragmentPagerAdapter {
    private List<BbsIndexTagEntity> tags;
    /**
     * Index i holds the fragment for tags.get(i); createFragments keeps the two lists the same
     * length and order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private ImageView logoView;

    public BbsTabPagerAdapter(FragmentManager fm, List<BbsIndexTagEntity> tags, ImageView logoView) {
        super(fm);
        fragmentManager = fm;
        this.tags = tags;
        this.logoView = logoView;
        // Fragments are built here in advance, so getItem only reads the list and never creates
        // anything.
        createFragments();
    }

    public void updateTags(List<BbsIndexTagEntity> tags) {
        try {
            // The removal is committed and executed at once. Otherwise FragmentPagerAdapter could
            // still find the old fragment under its position tag and reattach it instead of
            // calling getItem.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        transaction.remove(fragment);
                    }

                }
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
            // Tags are swapped only after the old fragments are gone. createFragments below
            // rebuilds from this new list.
            this.tags = tags;
            Gson gson = new Gson();
            LogUtils.log("IPagerAdapter", gson.toJson(this.tags));
            createFragments();
            notifyDataSetChanged();
        } catch (Exception e) {
            // The exception is logged and not rethrown, so steps that already ran, such as the
            // removal, stay in effect.
            Log.e("IPagerAdapter", "updateTags failed", e);
        }
    }

    private void createFragments() {
        if (tags != null) {
            // Cleared first so a rebuild replaces the old fragments instead of appending after
            // them.
            fragments.clear();
            for (int i = 0; i < tags.size(); i++) {
                BbsIndexTagEntity tagEntity = tags.get(i);
                // The first two positions ignore the tag's fields. With four tags, 0 and 1 get the
                // fixed fragments, while 2 and 3 get classify fragments built from tags 2 and 3.
                if (i == 0) {
                    //first
                    fragments.add(createFirstFragment());
                } else if (i == 1) {
                    //second
                    fragments.add(createSecondFragment());
                } else {
                    //other
                    LogUtils.log("IAdapter-sXXXXX-Log", tagEntity.getRegionName() + " " + tagEntity.getRegionId());
                    // Only URL, region name and region id are copied from the tag into the bean
                    // handed to the fragment.
                    CommunityParamBean communityParamBean = new CommunityParamBean();
                    communityParamBean.setUrl(tagEntity.getRegionUrl());
                    communityParamBean.setRegionName(tagEntity.getRegionName());
                    communityParamBean.setRegionId(tagEntity.getRegionId());
                    fragments.add(createCommunityFragment(communityParamBean));
                }
            }

            for (int i = 0; i < fragments.size(); i++) {
                LogUtils.logMessage("IPagerAdapter-fragments" + fragments.size());
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marks every page as gone, so after notifyDataSetChanged the pager destroys and
        // re-requests all pages.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // The count comes from tags, but getItem reads fragments, so the two must stay the same
        // size.
        return tags.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the tag's region name for every tab, including the two fixed ones.
        return tags.get(position).getRegionName();
    }

    /**
     * The same view instance is handed to every fragment the adapter creates.
     */
    public ImageView getLogoView() {
        return logoView;
    }

    private CommunityUserFollowFragment createFirstFragment() {
        return CommunityUserFollowFragment.newInstance().setOverlayView(getLogoView());
    }

    private CommunityRecommendFragment createSecondFragment() {
        return CommunityRecommendFragment.newInstance().setScrollImage(getLogoView());
    }

    private CommunityClassifyFragment createCommunityFragment(CommunityParamBean communityParamBean) {
        return CommunityClassifyFragment.newInstance(communityParamBean).setFloatImage(getLogoView());
    }
}
