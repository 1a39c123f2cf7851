/*
 * Shows the key pages behind a sign-in check: with no stored account name, loginLayout is shown in
 * place of the tabbed content. initViews builds the pager adapter and adds a joystick page and a
 * HandleKeyFragment keyboard page. It adds a KeyTemplateFragment page only outside select mode,
 * then binds the tab strip to the pager. onLoadData and every MyKeyEvent recheck the sign-in
 * state, and onLoadData also launches a page for result when no account is found. The result
 * handler posts MyKeyEvent once an account exists, so the subscribed pages reload.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.MyKeyEvent;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.CountTabLayout;

import java.util.ArrayList;
import java.util.List;

public class KeyFragment extends BaseFragment{
    private CountTabLayout countTabLayout;
    private ViewPager viewPager;
    private TextView handleTab;
    private TextView keyboardTab;
    private RelativeLayout loginLayout;
    private LinearLayout contentLayout;
    private TextView myKeyLoginView;
    private KeyPagerAdapter pagerAdapter;
    private JoystickFragment joystickFragment;
    private HandleKeyFragment keyboardFragment;
    private KeyTemplateFragment virtualKeyFragment;
    /**
     * Read from "isSelect" in onInitData and handed to the child pages in addPages. It only
     * reaches them if onInitData ran before initView.
     */
    public boolean selected;

    public static KeyFragment newInstance() {
        KeyFragment keyFragment = new KeyFragment();

        return keyFragment;
    }

    public Boolean enabled=true;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void initViews(View rootView) {
        headerTitle(getString(R.string.my_key));
        myKeyLoginView = findClickableView(R.id.my_key_to_login);
        loginLayout = (RelativeLayout) findView(R.id.rl_my_key_login);
        contentLayout = (LinearLayout) findView(R.id.content_ll);
        viewPager = (ViewPager) findView(R.id.viewpager);
        handleTab = findClickableView(R.id.handle_tvs);
        keyboardTab = findClickableView(R.id.keyboard_tvs);
        // Must come before addPages, which adds pages to the adapter created here.
        setupViewPager(viewPager);
        addPages();
        countTabLayout = (CountTabLayout) findView(R.id.countTabLayout);
        countTabLayout.setTabTextColor(R.color.black);
        countTabLayout.setHadBold(true);
        countTabLayout.setViewPager(viewPager);

    }


    @Override
    public void onPreCreate() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing argument bundle leaves selected false, so all three pages are added.
            this.selected = arguments.getBoolean("isSelect");
        }
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Passing true lets this check launch the page for result when no account is stored.
        updateLoginState(true);
    }

    private void updateLoginState(boolean promptLogin) {
        // Only a non-empty value after normalizing counts as signed in.
        String accountName = PreferenceManager.getInstance().getString("key_account_name", "");
        String userId = StringUtils.normalize(accountName);
        if (TextUtils.isEmpty(userId)) {
            if (promptLogin) {
                // Request code 8208. The caller decides whether to launch, so the result handler
                // can recheck without launching again.
                SubPageLauncher.openPageForResult(KeyFragment.this.getActivity(), 8208);
            }
            loginLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.keyfragment;
    }

    private void addPages() {
        // Skipped when the fragment isn't added, because getString needs an attached fragment; the
        // pager then stays empty.
        if (KeyFragment.this.isAdded()) {
            this.joystickFragment = new JoystickFragment();
            // selected puts both the joystick page and the keyboard page into select or pick mode.
            joystickFragment.setSelectMode(selected);
            pagerAdapter.addFragment(joystickFragment, getString(R.string.joystick));

            keyboardFragment = new HandleKeyFragment();
            keyboardFragment.setEditable(selected);
            pagerAdapter.addFragment(keyboardFragment, getString(R.string.keyboard));

            // The pager therefore holds two pages in select mode and three otherwise.
            if (!selected) {
                virtualKeyFragment = new KeyTemplateFragment();
                pagerAdapter.addFragment(virtualKeyFragment, "虚拟按键");
            }
            // Tells the pager its page count changed once all pages are in.
            pagerAdapter.notifyDataSetChanged();


        }

    }




    public void setupViewPager(ViewPager viewPager) {
        // Pages are managed by the child fragment manager.
        this.pagerAdapter = new KeyPagerAdapter(this.getChildFragmentManager());
        addPageListener(viewPager);
        viewPager.setAdapter(pagerAdapter);
    }

    private void addPageListener(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    private void selectPage(int pageIndex) {
        // Does nothing when the requested page is already showing.
        if (viewPager.getCurrentItem() != pageIndex) {
            viewPager.setCurrentItem(pageIndex);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.handle_tvs:
                // Indexes 0 and 1 follow the order in which addPages adds the joystick and
                // keyboard pages.
                selectPage(0);
                break;
            case R.id.keyboard_tvs:
                selectPage(1);
                break;
            case R.id.my_key_to_login :
                SubPageLauncher.openPageForResult(KeyFragment.this.getActivity(), 8208);
                break;
            default:

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Uses false so a result never launches the page again; the login and content layouts are
        // still updated.
        updateLoginState(false);
        String accountName = PreferenceManager.getInstance().getString("key_account_name", "");
        String userId = StringUtils.normalize(accountName);

        // HandleKeyFragment.refreshKey and this fragment's refreshKey both reload on this event.
        if (!TextUtils.isEmpty(userId)) {
            BusProvider.post(new MyKeyEvent());
        }

    }

    @com.squareup.otto.Subscribe
    public void refreshKey(MyKeyEvent event)    {
        // When the event comes from onActivityResult an account exists, so this recheck shows
        // content without launching another page.
        onLoadData();
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i
     * gives page i and its title.
     */
    public class KeyPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList();
        private final List<CharSequence> titles = new ArrayList();

        public KeyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, CharSequence title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance that addPages added rather than building a new one.
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
