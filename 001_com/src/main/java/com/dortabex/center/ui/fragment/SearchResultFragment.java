/*
 * Shows results for a search key as five pager tabs: games, topics, posts, forums and users. Each
 * tab is a child fragment that gets the key in its arguments and a reference to the shared search
 * EditText. The starting key and tab come from the "searchKey" and "position" arguments. A new
 * submit from the field logs it, stores it in history, updates the heading, and hands the EditText
 * to each tab again so it can read the new text. SearchPagerAdapter keeps the tabs in insertion
 * order, which the index-based lookups depend on.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.R;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.manager.SearchHistory;
import com.dortabex.center.ui.CursorLabelLayout;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseFragment {
    private EditText searchEdit;
    private TextView searchButton;
    /**
     * Overwritten on each submit, but the tab fragments keep the key from their arguments and read
     * later keys from the EditText.
     */
    private String searchKey;
    private int position;
    private SearchPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView keywordText;
    private CursorLabelLayout countTabLayout;

    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    @Override
    public void onPreCreate() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            searchKey = bundle.getString("searchKey");
            position = bundle.getInt("position");
        }
    }

    @Override
    public void initViews(View container) {

        searchEdit = (EditText) findViewById(R.id.edSearch);
        searchButton = (TextView) findViewById(R.id.tvSearch);
        searchButton.setOnClickListener(this);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The field starts with the key this page was opened for.
        searchEdit.setText(searchKey);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(searchButton);
                }
                return false;
            }
        });
        setupTabs();
        keywordText = (TextView) findViewById(R.id.keyword_text);
        keywordText.setText("搜索“" + searchKey + "”结果：");
    }

    /**
     * Creates the five tabs, sharing one EditText across all of them. The order here fixes the
     * indices that applySearchInput casts by.
     */
    private void setupTabs() {
        tabLayout =  (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.vp_container);
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());
        TencentGameSearchFragment searchFrag = TencentGameSearchFragment.newInstance();
        searchFrag.setSearchInput(searchEdit);
        addTab(searchFrag, "游戏");

        SearchRegionTopicFragment searchRegionTopicFragment = SearchRegionTopicFragment.newInstance();
        searchRegionTopicFragment.setSearchInput(searchEdit);
        addTab(searchRegionTopicFragment, "话题");

        SearchPostFragment suggestionFragment = SearchPostFragment.newInstance();
        suggestionFragment.setSearchInput(searchEdit);
        addTab(suggestionFragment, "帖子");

        SearchForumFragment searchForumFragment = SearchForumFragment.newInstance();
        searchForumFragment.setSearchInput(searchEdit);
        addTab(searchForumFragment, "专区");

        SearchResultUserFragment searchResultUserFragment = SearchResultUserFragment.newInstance();
        searchResultUserFragment.bindSearchInput(searchEdit);
        addTab(searchResultUserFragment, "用户");

        viewPager.setAdapter(pagerAdapter);
        // The starting tab comes from the caller's position argument. An offscreen limit of 5
        // exceeds the four other tabs, so no tab's view is torn down while paging.
        viewPager.setCurrentItem(position);
        viewPager.setOffscreenPageLimit(5);
        countTabLayout = (CursorLabelLayout) findViewById(R.id.countTabLayout);
        countTabLayout.setSelectedTextColor(R.color.color_252525);
        countTabLayout.setNormalTextColor(R.color.color_666666);
        countTabLayout.setViewPager(viewPager);
    }

    /**
     * Each fragment gets a fresh bundle with the current searchKey, which the tab reads in its
     * onPreCreate.
     */
    public void addTab(Fragment fragment, CharSequence title) {
        Bundle bundle = new Bundle();
        bundle.putString("searchKey", searchKey);
        fragment.setArguments(bundle);
        pagerAdapter.addFragment(fragment, title);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvSearch) {
            // The trimmed text replaces searchKey before the empty check, so an empty submit
            // leaves the key blank.
            searchKey = searchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(searchKey)) {
                ToastUtils.showReplacingToastRes(R.string.search_null_tip);
                return;
            }

            //友盟统计
            MobclickAgent.onEvent(getContext(), "search_click", searchKey);
            //log添加搜索
            AnalyticsReporter.getInstance().appendLog("6." + searchKey);
            SearchHistory.getInstance().addHistory(searchKey);
            applySearchInput();
        }
    }

    /**
     * Refreshes the heading and rebinds the EditText on every tab; the user tab reloads from page
     * 1 through bindSearchInput.
     */
    private void applySearchInput() {
        keywordText.setText("搜索“" + searchKey + "”结果：");
        // These index casts rely on the tab order set up in setupTabs: game, topic, post,
        // forum, user for 0 to 4.
        TencentGameSearchFragment fragment = (TencentGameSearchFragment) pagerAdapter.getFragment(0);
        fragment.setSearchInput(searchEdit);
        SearchRegionTopicFragment fragment2 = (SearchRegionTopicFragment) pagerAdapter.getFragment(1);
        fragment2.setSearchInput(searchEdit);
        SearchPostFragment fragment3 = (SearchPostFragment) pagerAdapter.getFragment(2);
        fragment3.setSearchInput(searchEdit);
        SearchForumFragment fragment4 = (SearchForumFragment) pagerAdapter.getFragment(3);
        fragment4.setSearchInput(searchEdit);
        SearchResultUserFragment fragment5 = (SearchResultUserFragment) pagerAdapter.getFragment(4);
        fragment5.bindSearchInput(searchEdit);
    }

    @Override
    public void onDestroy() {

        // pagerAdapter is null if initViews never ran.
        if (null != pagerAdapter) {
            pagerAdapter.clear();
        }
        super.onDestroy();
    }

    @Override
    protected boolean useSearchHeader() {
        return true;
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by tab position, filled only
     * through addFragment.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private List<Fragment> fragments = new ArrayList<>();
        private List<CharSequence> titles = new ArrayList<>();

        public void addFragment(Fragment fragment, CharSequence title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public Fragment getFragment(int pos) {
            Fragment f = null;
            // Out-of-range indexes give null instead of throwing, unlike getItem.
            if (pos < fragments.size() && pos > -1) {
                f = fragments.get(pos);
            }
            return f;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Drops both lists, so the adapter can't be used afterwards; it is called only from
         * onDestroy.
         */
        public void clear() {
            fragments.clear();
            fragments = null;
            titles = null;
        }
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_search_result1;
    }
}
