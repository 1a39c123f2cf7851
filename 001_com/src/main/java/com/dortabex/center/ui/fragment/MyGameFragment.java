/*
 * Hosts a two-page ViewPager with a downloading page and an uninstalled page, plus two text tabs
 * that follow the current page. Swiping and tab clicks both restyle the tabs through updateTabs
 * and reset the manage label to 管理. A swipe posts a PageChangeEvent1 with the new position, and
 * tab and manage clicks post a CommonEvent code. The manage label toggles between 管理 and 退出管理, and
 * the code it posts depends on the current page. onDestroy releases the separately built
 * DownloadPagerAdapter.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.PageChangeEvent1;
import com.dortabex.center.business.otto.RefreshUpdateGameCountEvent;
import com.dortabex.center.ui.adapter.base.DownloadPagerAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyGameFragment extends BaseFragment {

	private DownloadPagerAdapter gameListAdapter;
	private ViewPager viewPager;
	private GamePagerAdapter pagerAdapter;

	private View tipsLayout;

	public static MyGameFragment newInstance() {
		return new MyGameFragment();
	}
	@Override
	public void onStart() {
		super.onStart();

	}
	@Override
	public void setArguments(@Nullable Bundle args) {
		super.setArguments(args);
		if (getArguments() == null) {
			return;
		}
	}

	private TextView noFinishText;
	private TextView noInstallText;
	private TextView managerText;
	@Override
	public void initViews(View view) {
		viewPager = (ViewPager) findViewById(R.id.vp_my_game);

		gameListAdapter = new DownloadPagerAdapter(getChildFragmentManager(), getActivity());
		setupPages();


		//tips 提示
		tipsLayout = (View) findViewById(R.id.tips_layout);
		// This only changes visibility, so the tips appear again whenever the layout is inflated
		// anew.
		View delete = (View) findViewById(R.id.iv_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsLayout.setVisibility(View.GONE);
			}
		});

		// This listener is added only after setupPages has set the adapter. It reads
		// managerText, which is assigned further down in initViews, so keep this order.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The position is posted before the tabs are restyled, and a swipe always resets
				// the manage label to 管理.
				BusProvider.post(new PageChangeEvent1(position));
				managerText.setText("管理");
				updateTabs(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});


		View back = (View) findViewById(R.id.comment_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		noFinishText = (TextView) findViewById(R.id.no_finish);
		noFinishText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If setCurrentItem below moves to a different page, the pager also calls
				// onPageSelected, which repeats this restyle and reset and posts a
				// PageChangeEvent1.
				updateTabs(0);
				managerText.setText("管理");
				viewPager.setCurrentItem(0);
				// The page 0 tab posts 23, while the manage label on page 0 posts 22; the page 1
				// tab mirrors this the other way round.
				BusProvider.post(new CommonEvent(23));
			}
		});
		noInstallText = (TextView) findViewById(R.id.no_install);
		noInstallText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTabs(1);
				managerText.setText("管理");
				viewPager.setCurrentItem(1);
				BusProvider.post(new CommonEvent(22));
			}
		});

		managerText = (TextView)  findViewById(R.id.manager_text);
		managerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text itself holds the toggle state: 管理 switches to 退出管理, and any other
				// text switches back to 管理.
				if("管理".equals(managerText.getText().toString())) { //进入管理页面
					managerText.setText("退出管理");
				}else{
					managerText.setText("管理");
				}
				// The posted code depends only on the page, not on which way the label just
				// flipped: page 0 posts 22 and page 1 posts 23.
				int current = viewPager.getCurrentItem();
				if(current == 0) {
					BusProvider.post(new CommonEvent(22));
				}else if(current == 1){
					BusProvider.post(new CommonEvent(23));
				}
			}
		});
	}

	/**
	 * Gives the selected tab red text on the rounded white background, and gives the other tab
	 * dark text on a transparent background; any position other than 0 or 1 changes nothing.
	 */
	private void updateTabs(int position){
		if(position == 0) {
			noFinishText.setTextColor(getResources().getColor(R.color.color_ff0025));
			noFinishText.setBackground(getResources().getDrawable(R.drawable.bg_soild_ffffff_r64));
			noInstallText.setTextColor(getResources().getColor(R.color.color_252525));
			noInstallText.setBackgroundColor(getResources().getColor(R.color.transparent));
		}else if (position == 1){
			noInstallText.setTextColor(getResources().getColor(R.color.color_ff0025));
			noInstallText.setBackground(getResources().getDrawable(R.drawable.bg_soild_ffffff_r64));
			noFinishText.setTextColor(getResources().getColor(R.color.color_252525));
			noFinishText.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		com.mabeijianxi.smallvideorecord2.Log.i("pageChangeEvent-log","onResume");

	}

	@Override
	protected boolean shouldShowHeaderOnCreate() {
		return true;
	}

	private void setupPages(){
		pagerAdapter = new GamePagerAdapter(getChildFragmentManager());
		// The order added here sets the positions: 0 is DownloadListFragment and 1 is
		// DownloadManageFragment. These match titles and the tab indices used in initViews.
		DownloadListFragment downloadFragment = new DownloadListFragment();
		pagerAdapter.addFragment(downloadFragment);
		DownloadManageFragment installFragment = new DownloadManageFragment();
		pagerAdapter.addFragment(installFragment);
		// With only two pages, a limit of 2 keeps both fragments alive, so switching pages does
		// not recreate them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.fragment_mine_game;
	}

	class GamePagerAdapter extends FragmentPagerAdapter {
		/**
		 * getPageTitle indexes titles directly, so titles needs one entry per added fragment; a
		 * third page would throw ArrayIndexOutOfBoundsException.
		 */
		private String[] titles = new String[]{"下载中","未安装"};
		private List<Fragment> fragments = new ArrayList<>();

		public GamePagerAdapter(FragmentManager fm) {
			super(fm);
		}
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Nulling the field after release stops a second pass from releasing the adapter
			// again.
			if (gameListAdapter != null) {
				gameListAdapter.release();
				gameListAdapter = null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	@Subscribe
	public void refreshUpdateGameCount(RefreshUpdateGameCountEvent e){
	}

}
