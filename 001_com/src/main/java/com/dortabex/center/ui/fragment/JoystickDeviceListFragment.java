/*
 * Shows the handles from AppConfig.handleInfoList in a two-column grid, grouped under full-width
 * type titles. A left list of type tabs is kept in step with the grid. onPreCreate flattens each
 * HandleInfo into a title followed by its children, builds one tab per HandleInfo, and records
 * where each title sits in the list. Tapping a tab scrolls the grid to that title; scrolling the
 * grid otherwise moves the tab selection to the section that holds the first visible item. The
 * tabScrolling flag keeps these two paths apart while a tab-driven scroll runs. A
 * DeviceChangeEvent or a matching activity result can finish the host activity.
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

import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.DeviveType;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.adapter.DeviceTypeAdapter;
import com.dortabex.center.ui.adapter.GridSpacingItemDecoration;
import com.dortabex.center.ui.adapter.SecrowsAdapter;
import com.dortabex.center.ui.fragment.base.BaseListFragment2;
import com.dortabex.center.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoystickDeviceListFragment extends BaseListFragment2 {
    private SecrowsAdapter adapter;
    /**
     * Holds one tab per HandleInfo, in the same order as the titles, so tab index k and title
     * ordinal k name the same type.
     */
    private List<DeviveType> deviceTypes;

    /**
     * Set from a tab click until 200 ms after its scroll. While it is true, onScrolled leaves the
     * tab selection alone.
     */
    private boolean tabScrolling;
    private DeviceTypeAdapter leftTabAdapter;
    private GridLayoutManager layoutManager;

    /**
     * Maps a title's ordinal (0 for the first title, 1 for the second, and so on) to its position
     * in dataList.
     */
    private Map<Integer, Integer> titlePositions = new HashMap<>();
    /**
     * Flat list filled by loadHandleData; buildItemList filters it into dataList.
     */
    private List<SecrowsBean> items = new ArrayList<>();
    /**
     * Main-thread handler, used only to clear tabScrolling after a delay.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createItemAdapter();
    }

    @Override
    public void onPreCreate() {
        ((SubActivity) getActivity()).setFragmentTag("JoysticksConnectFragment");
        // The host must be a SubActivity or the cast above throws. The steps run in a fixed order:
        // loadHandleData fills items and deviceTypes, buildItemList derives dataList from items,
        // and buildTitleIndex reads dataList. Any exception is printed and swallowed.
        try {

            deviceTypes = new ArrayList<>();

            loadHandleData();

            dataList = buildItemList();
            buildTitleIndex();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildTitleIndex() {
        if (dataList != null) {

            // Cleared first so a rebuild keeps no entries from an earlier list.
            titlePositions.clear();
            for (int i = 0; i < dataList.size(); i++) {
                SecrowsBean item = (SecrowsBean) dataList.get(i);
                if (item.isTitle()) {
                    // The ordinal is the number of titles found so far. Titles at positions 0, 5
                    // and 9 give the map {0→0, 1→5, 2→9}.
                    int second = titlePositions.size();
                    titlePositions.put(second, i);
                }
            }
        }
    }

    private List<SecrowsBean> buildItemList() {
        if (items == null) {
            return null;
        }
        List<SecrowsBean> list = new ArrayList<>();
        // Titles are always kept, and a child is dropped only when its handle name is null.
        // Dropping a child shifts later positions but never removes a title, so title ordinals
        // still match deviceTypes.
        for (SecrowsBean item : items) {
            String typeName = item.getHandleName();
            if (item.isTitle()) {
                list.add(item);

            } else {
                if (typeName != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    private void loadHandleData() {
        // Nothing is loaded when handleInfoList is null, which leaves items and deviceTypes as
        // they were.
        if (AppConfig.handleInfoList != null) {
            items.clear();
            deviceTypes.clear();
            for (int i = 0; i < AppConfig.handleInfoList.size(); i++) {
                HandleInfo handleInfo = AppConfig.handleInfoList.get(i);
                List<SecrowsBean> childrenList = handleInfo.getChildrenList();
                SecrowsBean item = new SecrowsBean();

                // The title bean carries only the type name; the HandleInfo's children follow it
                // directly in items.
                item.setTitle(true);
                String typeName = handleInfo.getHandleTypeName();

                item.setHandleTypeName(typeName);
                items.add(item);

                DeviveType deviveType = new DeviveType();
                deviveType.setTypeName(typeName);
                deviceTypes.add(deviveType);

                items.addAll(childrenList);

            }


        }


    }
    /**
     * Finds the section that holds position. Title k covers positions from its own index up to,
     * but not including, the index of title k+1; the last title covers everything from its index
     * on. Example: with titles at 0, 5 and 9, position 7 selects tab 1 and position 12 selects tab
     * 2. A position before the first title selects nothing.
     */
    private void updateLeftTabSelection(int position) {
        for (Map.Entry<Integer, Integer> integerIntegerEntry : titlePositions.entrySet()) {
            int value = (Integer) integerIntegerEntry.getValue();
            int key = (Integer) integerIntegerEntry.getKey();
            int size = titlePositions.size();
            int currentPosition;
            if (key + 1 < size) {
                currentPosition = (Integer) titlePositions.get(key + 1);

                if (position >= value && position < currentPosition) {
                    selectTab(key);
                }
            } else if (position >= value) {
                selectTab(key);
            }
        }

    }

    /**
     * itemClickMessage is the adapter position of a title. A target at or above the first visible
     * item is jumped to with scrollToPosition. A target already on screen is moved to the top by
     * scrolling by its child view's top offset; its child index is its position minus the first
     * visible position. A target below the screen is also jumped to with scrollToPosition.
     */
    private void scrollToItem(int itemClickMessage, boolean addExtraSpacing) {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();


        int toScroll = itemClickMessage;
        View view;
        int topPadding;
        if (itemClickMessage <= firstVisibleItemPosition) {
            recyclerView.scrollToPosition(toScroll);
        } else if (itemClickMessage <= lastVisibleItemPosition) {

            view = recyclerView.getChildAt(itemClickMessage - firstVisibleItemPosition);
            topPadding = view.getTop();
            recyclerView.scrollBy(0, topPadding);
        } else {

            recyclerView.scrollToPosition(toScroll);
        }
        scrollPastTitle(itemClickMessage, addExtraSpacing);
        // Clears tabScrolling 200 ms later, so the onScrolled calls caused by this scroll don't
        // override the tab chosen by the click.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JoystickDeviceListFragment.this.tabScrolling = false;
            }
        }, 200L);
    }

    /**
     * Used only for the last tab: it also asks for the item after the title to be shown, and any
     * exception from that request is ignored.
     */
    private void scrollPastTitle(int itemPosition, boolean addExtraSpacing) {
        if (addExtraSpacing) {
            try {
                recyclerView.scrollToPosition(itemPosition + 1);
            } catch (Exception ignore) {
            }
        }

    }

    /**
     * Clears every tab, then marks one. position must be below deviceTypes.size(); that holds for
     * ordinals from titlePositions, since both are built from the same HandleInfo list.
     */
    private void selectTab(int position) {
        for (int i = 0; i < deviceTypes.size(); i++) {
            deviceTypes.get(i).setSelected(false);
        }
        deviceTypes.get(position).setSelected(true);
        leftTabAdapter.notifyDataSetChanged();

    }
    @Override
    public void bindViews(View parent) {
        super.bindViews(parent);


        headerTitleRes(R.string.connect_handle);
        getHelpItem();
        setTitleBarVisible(false);
        // Vertical grid of two spans, not reversed.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2, 1, false);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {

                // A title takes both spans, so it starts its own row; a child takes one span,
                // giving two children per row. With no data, every position reports two spans.
                if (dataList != null && dataList.size() >= 1) {
                    if (((SecrowsBean) dataList.get(i)).isTitle()) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
                return 2;
            }
        });

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 0, 0, 0, getResources().getDimensionPixelSize(R.dimen.px23)));
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.px18), 0, getResources().getDimensionPixelSize(R.dimen.px18), 0);

        RecyclerView leftRecyclerView = (RecyclerView) findView(R.id.left_recycleview);
        // createLeftAdapter assigns leftTabAdapter, so it must run before the listener is set on
        // that field.
        RecyclerView.Adapter leftAdapter = createLeftAdapter();
        leftTabAdapter.setOnItemClickListener(new DeviceTypeAdapter.TabClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                JoystickDeviceListFragment.this.tabScrolling = true;
                selectTab(position);
                boolean isLastItem;
                // The tab position doubles as the title ordinal. With no entry for it, the tab is
                // selected but no scroll happens.
                Integer second = titlePositions.get(position);
                LogUtils.debug("leftTabAdapter", "integer : " + second + "  position : " + position);
                if (second != null) {
                    // Only the last tab gets the extra scroll in scrollPastTitle.
                    isLastItem = position == deviceTypes.size() - 1;
                    scrollToItem(second, isLastItem);
                }

            }
        });
        leftRecyclerView.setAdapter(leftAdapter);
        // This is the same object as manager, kept in a field for scrollToItem and onScrolled.
        layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only scrolls not started by a tab click move the tab selection.
                if (!tabScrolling) {

                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    updateLeftTabSelection(firstVisibleItemPosition);
                }
            }
        });


    }


    private RecyclerView.Adapter createLeftAdapter() {
        leftTabAdapter = new DeviceTypeAdapter(getContext(), deviceTypes);
        return leftTabAdapter;
    }
    public static JoystickDeviceListFragment newInstance() {
        return new JoystickDeviceListFragment();
    }



    @Override
    protected boolean useStateView() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.joystick_dev_list;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Shows content whenever dataList exists, even when it is empty.
        if (dataList==null){
            return;
        }


        showContentState();

    }

    protected SecrowsAdapter createItemAdapter() {

            adapter = new SecrowsAdapter(getActivity(), dataList, false);
            return adapter;

    }

    @com.squareup.otto.Subscribe
    public void refreshDeviceChange(DeviceChangeEvent event)    {
        FragmentActivity activity = this.getActivity();
        // Finishes the host only while attached and only when AppConfig.userIdText is non-empty;
        // otherwise the event is ignored.
        if (activity!=null&&!isDetached()) {
            if ((!TextUtils.isEmpty(AppConfig.userIdText))) {
                activity.finish();
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only request code 0x1004 together with result 0x2004 finishes the host; every other
            // result is ignored.
            if (requestCode == 0x1004) {
                if(resultCode == 0x2004) {
                    getActivity().finish();
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
