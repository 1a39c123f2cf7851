/*
 * Lists controller entries grouped by controller type, with a left column of type tabs and a
 * single-column grid showing the selected group's rows. onPreCreate builds the groups from
 * AppState.handleInfoList, filters them, selects the first tab and indexes the title rows. Each
 * tab tap swaps items for another group's list. The fragment closes its activity in two cases:
 * when a DeviceChangeEvent arrives while AppState.userIdText is set, or when request 0x1004
 * returns result 0x2004.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.DeviveType;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.adapter.DeviceTypeAdapter;
import com.dortabex.center.ui.adapter.GridSpacingItemDecoration;
import com.dortabex.center.ui.adapter.SecrowsAdapter;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JoystickDevListFragment extends RecyclerFragment{
	private SecrowsAdapter joystickAdapter;
	private DeviceTypeAdapter deviceTypeAdapter;
	/**
	 * Maps the ordinal of each title row to its position in items; for items [title, a, b, title,
	 * c] it holds {0=0, 1=3}.
	 */
	private Map<Integer, Integer> titlePositions = new HashMap<Integer, Integer>();
	/**
	 * 存放选择手柄手机模式的
	 */
	private List<DeviveType> deviceTypes;
	private GridLayoutManager layoutManager2;
	/**
	 * Flat list of every group in order, each group led by its title row.
	 */
	private List<SecrowsBean> allSecrows = new ArrayList<>();
	/**
	 * Keyed by controller type name; each list starts with that type's title row, followed by its
	 * entries.
	 */
	private HashMap<String, List<SecrowsBean>> groupedSecrows = new HashMap<String, List<SecrowsBean>>();
	private Handler handler = new Handler(Looper.getMainLooper());
	
	

	@Override
	protected boolean useHeaderBar() {
		return true;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.joystick_dev_list;
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return createJoystickAdapter();
	}

	@Override
	public void onPreCreate() {
		((SubActivity)getActivity()).setTitle("JoysticksConnectFragment");
		// If handleInfoList is null or empty, no tabs are built and selectDeviceType(0) throws on
		// get(0). The catch only prints the exception, so indexTitlePositions is skipped.
		try {

			deviceTypes = new ArrayList<DeviveType>();
			// Order matters: the groups must exist before filtering, and selectDeviceType reads
			// the filtered groups and sets items, which indexTitlePositions then scans.
			buildDeviceGroups();
			filterSecrows();
			selectDeviceType(0);
			indexTitlePositions();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void indexTitlePositions() {
		if (items == null)
			return;

		titlePositions.clear();
		for (int i = 0; i < items.size(); ++i) {
			SecrowsBean profile = (SecrowsBean) items.get(i);
			if (profile.isTitle()) {
				// The next key is the map's current size, so titles get consecutive ordinals 0, 1,
				// 2 in list order.
				titlePositions.put(titlePositions.size(), i);
			}
		}
	}

	/**
	 * Keeps title rows and entries with a non-null handle name, both in a flat copy of allSecrows
	 * and within each group; a group keeps no bottom row.
	 */
	private List<SecrowsBean> filterSecrows() {
		if (allSecrows == null)
			return null;
		List<SecrowsBean> filteredProfiles = new ArrayList<SecrowsBean>();

		for (SecrowsBean secrowsBean : allSecrows) {
			// 过滤 手柄的secrows
			String secrows = secrowsBean.getHandleName();
			if (secrowsBean.isTitle()) {
				filteredProfiles.add(secrowsBean);
				continue;
			}

			if (!(secrows == null))
				filteredProfiles.add(secrowsBean);
		}

		// The groups are replaced inside groupedSecrows, which is what selectDeviceType reads; the
		// flat result is returned separately.
		Iterator<String> iterator = groupedSecrows.keySet().iterator();
		while (iterator.hasNext()) {
			String type = iterator.next();
			List<SecrowsBean> secrowsBeans = groupedSecrows.get(type);
			if (secrowsBeans != null) {
				List<SecrowsBean> filteredSecrows = new ArrayList<SecrowsBean>();

				for (SecrowsBean secrowsBean : secrowsBeans) {
					// 过滤 手柄的secrows
					String secrows =secrowsBean.getHandleName();
					if (secrowsBean.isTitle()) {
						filteredSecrows.add(secrowsBean);
						continue;
					}
					// the picker's bottom row (viewType 1: Other controller, Virtual keys) has no action here
					if (!(secrows==null) && secrowsBean.getViewType() != 1)
						filteredSecrows.add(secrowsBean);
				}
				// Replacing the value of an existing key does not change the HashMap's structure,
				// so the key iterator stays valid.
				groupedSecrows.put(type, filteredSecrows);
			}
		}

		return filteredProfiles;
	}
	private void buildDeviceGroups() {
		if (AppState.handleInfoList != null) {
			// Both lists are cleared first so a rebuild does not append a second copy of every
			// group.
			allSecrows.clear();
			deviceTypes.clear();
			for (int i = 0; i < AppState.handleInfoList.size(); i++) {
				HandleInfo info = AppState.handleInfoList.get(i);
				//取得每组secrows
				List<SecrowsBean> list = info .getChildrenList();
				// A synthetic header row that holds only the type name; it leads the group in both
				// the flat list and the group list.
				SecrowsBean item = new SecrowsBean();
				item.setTitle(true);
				String key = info.getHandleTypeName();
				item.setHandleTypeName(key);
				allSecrows.add(item);
				DeviveType deviveType = new DeviveType();
				deviveType.setTypeName(key);
				deviceTypes.add(deviveType);
				allSecrows .addAll(list);
				List<SecrowsBean> secrowsList = new ArrayList<>();
				secrowsList.add(item);
				secrowsList .addAll(list);
				// Groups are keyed by type name, so two HandleInfo entries with the same name give
				// two tabs but leave only the later group's rows in the map.
				groupedSecrows.put(key, secrowsList);
			}
		}
	}

	private void selectDeviceType(int index) {
		// Exactly one tab ends up selected; an index outside deviceTypes throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < deviceTypes.size(); ++i) {
			deviceTypes.get(i).setSelected(false);
		}

		DeviveType deviveType = deviceTypes.get(index);
		deviveType.setSelected(true);
		String s = deviveType.getTypeName();
		// items now refers to the group's own list, and the adapter is pointed at it, so the grid
		// shows only that group.
		items = groupedSecrows.get(s);
		 if (items == null) {
	            items = new ArrayList<>();
	        }
		joystickAdapter .setItems(items);
		joystickAdapter .notifyDataSetChanged();
		deviceTypeAdapter .notifyDataSetChanged();
	}

	private boolean selectedByUser;

	@Override
	public void initViews(View view) {
		super.initViews(view);
		headerTitleRes(R.string.connect_handle);
		setPullRefreshEnabled(false);
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(
		getActivity(), 1, GridLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(gridLayoutManager);
		// With a span count of 1, every row, title or entry, fills the full width.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						if (items == null || items.size() < 1)
							return 1;

						boolean isTitle = ((SecrowsBean) items.get(position)).isTitle();
						if (isTitle) {
							return 1;
						} else {
							return 1;
						}
					}
				});
		recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, 0, 0, 0, getResources().getDimensionPixelSize(R.dimen.px23)));
		recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.px18), 0, getResources().getDimensionPixelSize(R.dimen.px18), 0);

		RecyclerView leftView = (RecyclerView) findViewById(R.id.left_recycleview);
		RecyclerView.Adapter dAdapter = createDeviceTypeAdapter();
		// A tap marks the selection as made by the user and switches the grid to the tapped group.
		deviceTypeAdapter.setListener(new DeviceTypeAdapter.OnTabClickListener() {
			@Override
			public void onTabClick(View view, int position) {
				selectedByUser = true;
				selectDeviceType(position);
			}
		});
		leftView.setAdapter(dAdapter);
		layoutManager2 = (GridLayoutManager) recyclerView.getLayoutManager();
		recyclerView .addOnScrollListener(new RecyclerView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

			}
		});
	}

	private RecyclerView.Adapter createDeviceTypeAdapter() {
		deviceTypeAdapter = new DeviceTypeAdapter(getContext(), deviceTypes);
		return deviceTypeAdapter;
	}

	public static JoystickDevListFragment newInstance() {
		return new JoystickDevListFragment();
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
		// With no items list, the content state is not shown.
		if (items == null) {
			return;
		}
		showContentState();
	}

	protected SecrowsAdapter createJoystickAdapter() {
		joystickAdapter = new SecrowsAdapter(getActivity(), items,false);
		return joystickAdapter;
	}
	
	@Subscribe
	public void refreshDeviceChange(DeviceChangeEvent event) {
		FragmentActivity activity = this.getActivity();
		// Events can arrive after the fragment has left its activity; in that case there is
		// nothing to close.
		if (activity == null || this.isDetached()) {
			return;
		}
		if (!TextUtils.isEmpty(AppState.userIdText)) {
			getActivity().finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result pair closes the hosting activity; other results are ignored
        // here.
        if (resultCode == 0x2004 && requestCode ==0x1004){
            getActivity().finish();
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
