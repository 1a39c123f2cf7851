/*
 * Presents a first-run connection screen: a title and "1/3" page label animate into place, then a
 * two-column grid of device entries and a skip button appear. onLoadData fetches the handle list
 * (cache first), and applyHandleList flattens the first and fourth rows' children into itemList,
 * ending with a full-width placeholder. Once the intro animation has finished,
 * openDeviceIfConnected runs, and it runs again on device or BLE change events while the gating
 * flags hold. When the current device name or firmware qualifies, it opens the handle page for a
 * result. The skip button opens MainActivity instead.
 */
package com.dortabex.center.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.SecrowsBean;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.http.api.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.adapter.GridSpacingItemDecoration;
import com.dortabex.center.ui.adapter.SecrowsAdapter;
import com.dortabex.center.ui.fragment.base.BaseListFragment;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.utils.InputDeviceUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FirstConnectFragment extends BaseListFragment {
    private SecrowsAdapter mAdapter;
    private TextView tv_skip_connect;
    /**
     * Backing list shared with the base class's items field and the adapter; initViews seeds it
     * with one empty SecrowsBean, and applyHandleList rebuilds it in place.
     */
    private List<SecrowsBean> itemList = new ArrayList<>();
    /**
     * Set only when the title animation ends; both event handlers ignore events until then, so no
     * page opens while the intro is playing.
     */
    private boolean animationDone;
    /**
     * First and fourth rows of the fetched list; each refresh replaces both, and their children
     * fill the grid.
     */
    private HandleInfo handleInfo;
    private HandleInfo secondHandleInfo;
    private boolean firstHome = true;
    /**
     * Set to the last first-row child whose name contains axl2_blue; such children are never added
     * to the grid.
     */
    private SecrowsBean connectItem;
    private SecrowsBean axl2aBean;
    private SecrowsBean bf3Bean;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Goes through newAdapter so that mAdapter is stored, which applyHandleList needs for
        // notifyDataSetChanged.
        return newAdapter();
    }

    @Override
    public void initViews(View view) {
        SubActivity subActivity = (SubActivity) getActivity();
        subActivity.setFragmentTag("FirstConnectDeviceFragment");
        // The empty bean acts as a placeholder, so the grid has one full-width cell before data
        // arrives.
        itemList.add(0, new SecrowsBean());
        // items is assigned before super.initViews, so base setup sees this list rather than an
        // empty one.
        items = itemList;
        super.initViews(view);
        tv_skip_connect = (TextView) findClickableView(R.id.tv_skip_connect);
        final GridLayoutManager gridLayoutManager = new
                GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The last position spans both columns and every other cell spans one. With 5 items,
        // positions 0-3 form two rows of two and position 4 fills a row alone.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items == null || items.size() < 1) {
                    return 2;
                } else {
                    return position == items.size() - 1 ? 2 : 1;
                }
            }
        });
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 0, 0, 0, getResources().getDimensionPixelSize(R.dimen.px23)));
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.px18), 0, getResources().getDimensionPixelSize(R.dimen.px18), 0);
        setupTitleAnimation();
    }

    private void setupTitleAnimation() {
        final View layoutTitle = (View) findView(R.id.layout_title);
        final View tvTitle = (View) findView(R.id.tv_title);
        final TextView tvPage = (TextView) findView(R.id.tv_page);
        // Only the "1" is coloured, marking the first of three pages.
        tvPage.setText(Html.fromHtml("<font color=\"#E6002D\">1</font>" + "/3"));
        final View otherDevTip = (View) findView(R.id.other_dev_tip);
        // Sizes and positions are only known once layout has run, so the offsets are computed in
        // the first pre-draw pass.
        layoutTitle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the animation is set up only once, not on every frame.
                layoutTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                View parentView = (View) layoutTitle.getParent();
                int marginPx = getResources().getDimensionPixelSize(R.dimen.px20);
                // The offset moves the title to the horizontal centre of its parent. With parent
                // width 1080, title width 400 and left 40, it is (1080-400)/2-40 = 300.
                final float translationX = (parentView.getWidth() - tvTitle.getWidth()) / 2 -
                        tvTitle.getLeft();
                final float translationY = parentView.getHeight() / 2;
                tvTitle.setTranslationX(translationX);
                tvTitle.setTranslationY(translationY);
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(tvTitle, "alpha", 0f, 1f);
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(tvTitle, "translationX", translationX, 0f);
                ObjectAnimator anim3 = ObjectAnimator.ofFloat(tvTitle, "translationY", translationY, 0f);
                anim1.setDuration(1000);
                anim2.setDuration(500);
                anim3.setDuration(500);
                AnimatorSet animatorSet = new AnimatorSet();
                // The 1000 ms fade runs first, then the X and Y slides run together for 500 ms, so
                // the title settles after 1.5 s.
                animatorSet.play(anim1).before(anim2);
                animatorSet.play(anim1).before(anim3);
                animatorSet.start();
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animationDone = true;
                        openDeviceIfConnected();
                        tv_skip_connect.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        otherDevTip.setVisibility(View.VISIBLE);
                    }
                });

                final float translationX2 = (parentView.getWidth() - tvPage.getWidth()) / 2 - tvPage.getLeft();
                // Starts the page label just below the title, offset by the title height plus the
                // px20 margin, so both slide up together as a stack.
                final float translationY2 = translationY + tvTitle.getHeight() + marginPx;
                tvPage.setTranslationX(translationX2);
                tvPage.setTranslationY(translationY2);
                ObjectAnimator a1 = ObjectAnimator.ofFloat(tvPage, "alpha", 0f, 1f);
                ObjectAnimator a2 = ObjectAnimator.ofFloat(tvPage, "translationX", translationX2, 0f);
                ObjectAnimator a3 = ObjectAnimator.ofFloat(tvPage, "translationY", translationY2, 0f);
                a1.setDuration(1000);
                a2.setDuration(500);
                a3.setDuration(500);
                AnimatorSet s = new AnimatorSet();
                s.play(a1).before(a2);
                s.play(a1).before(a3);
                s.start();

                // Returning false cancels this frame, so the first frame drawn already has the
                // starting translations.
                return false;
            }
        });
    }

    @Subscribe
    public void refreshDeviceChange(DeviceChangeEvent event) {
        // Acts only after the intro and only while BluetoothStickFragment is not visible,
        // DfuAllFragment.sActive is set and the "first_300" preference is true (its default).
        if (animationDone && !BluetoothStickFragment.isVisible && DfuAllFragment.sActive && PreferenceManager.getInstance().getBoolean("first_300", true)) {
            openDeviceIfConnected();
        }
    }

    @Subscribe
    public void refreshDeviceInfoChange(BleINFChangeEvent event) {
        // Same gate as refreshDeviceChange, applied to BLE info changes.
        if (animationDone && !BluetoothStickFragment.isVisible && DfuAllFragment.sActive && PreferenceManager.getInstance().getBoolean("first_300", true)) {
            openDeviceIfConnected();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void openDeviceIfConnected() {
        String lastName = AppConfig.userIdText;
        // Opens when the stored name contains either of two substrings, or when any GATT firmware
        // version is known. An empty name never opens, whatever the firmware.
        if (!TextUtils.isEmpty(lastName) && (lastName.contains("AX1") || lastName.contains("BETOP 2585N2 ") ||
                !TextUtils.isEmpty(GattManager.firmwareVersion))) {
            openDevice(lastName);
            // The toast replaces any one already showing, so repeated events do not stack
            // messages.
            ToastUtils.showToastReplacing("设备连接成功！");
        }
    }


    private void openDevice(String lastName) {
        boolean update = true;
        // Launched for a result; onActivityResult closes the host when the expected codes come
        // back.
        SubPageLauncher.openHandlePageForResult(getActivity(), lastName, update);
    }

    public static FirstConnectFragment newInstance() {
        return new FirstConnectFragment();
    }


    @Override
    protected void onLoadData() {
        super.onLoadData();
        boolean localFirst = true;
        RequestBuilder requestBuilder = new RequestBuilder().addCommon().addList();
        String url = UrlBuilder.buildUrl(AppContext.getContext(), "handlelist", requestBuilder);
        // Serves cached data first. The cache is keyed on "handlelist" and kept for 604800000 ms,
        // which is seven days.
        new RequestExecutor().setCacheFirst(localFirst)
                .setCacheKey(UrlBuilder.buildKey("handlelist", "")).setCacheTime(604800000)
                .setUrl(url).build()
                .execute(new ResponseCallback<PageItem<HandleInfo>>() {

                    @Override
                    public void onSuccess(PageItem<HandleInfo> bean, boolean isCache) {
                        // May run for a cached response and again for a network one;
                        // applyHandleList clears the list each time, so entries do not pile up.
                        applyHandleList(bean);
                    }

                    @Override
                    public void onFailure(PageItem<HandleInfo> bean) {
                        showEmptyState();
                    }
                }, "handlelist");
    }

    private void applyHandleList(PageItem<HandleInfo> bean) {
        try {
            // Cleared first because the list is rebuilt from scratch on every response.
            itemList.clear();
            List<HandleInfo> parents = bean.getData().getRows();
            AppConfig.handleInfoList = parents;
            if (!TextUtils.isEmpty(AppConfig.userIdText)) {
                // Device state is refreshed against the new list only when a device name is
                // stored.
                InputDeviceUtils.refreshDevice(AppConfig.userIdText);
            }
            handleInfo = parents.get(0);
            // Needs at least four rows. With fewer, or with a null body, the exception falls
            // through to the catch below, which leaves an empty state.
            secondHandleInfo = parents.get(3);
            if (handleInfo != null && secondHandleInfo != null) {
                List<SecrowsBean> handlesFirst = handleInfo.getChildrenList();
                for (SecrowsBean handlesSon : handlesFirst) {
                    // A first-row child whose name lacks axl2_blue is tagged "blue". If it also
                    // lacks axlx1 it joins the grid, retagged "gatt" when it is BF3 and BF3 also
                    // appears in the second group. An axlx1 child is kept only in axl2aBean.
                    if (!handlesSon.getHandleName().contains(getString(R.string.axl2_blue))) {
                        handlesSon.setTypeNameTip("blue");
                        //去AX1手柄
                        if (!handlesSon.getHandleName().contains(getString(R.string.axlx1))) {
                            //BF3同时出现在第二组时标记为gatt
                            if (handlesSon.getHandleName().contains(getString(R.string.bf3))) {
                                List<SecrowsBean> axlx1Beans = secondHandleInfo.getChildrenList();
                                for (SecrowsBean axlx1Bean : axlx1Beans) {
                                    if (axlx1Bean.getHandleName().contains(getString(R.string.bf3))) {
                                        handlesSon.setTypeNameTip("gatt");
                                    }
                                }
                            }
                            itemList.add(handlesSon);
                        }
                        if (handlesSon.getHandleName().contains(getString(R.string.axlx1))) {
                            axl2aBean = handlesSon;
                        }
                        continue;
                    }
                    connectItem = handlesSon;
                }

                List<SecrowsBean> handlesSecond = secondHandleInfo.getChildrenList();
                for (SecrowsBean handle : handlesSecond) {
                    // Every second-group child is tagged "gatt". Only non-BF3 children join the
                    // grid; a BF3 child is held in bf3Bean instead.
                    handle.setTypeNameTip("gatt");
                    if (!handle.getHandleName().contains(getString(R.string.bf3))) {
                        itemList.add(handle);
                    }
                    if (handle.getHandleName().contains(getString(R.string.bf3))) {
                        bf3Bean = handle;
                    }
                }
            }

            // The trailing empty bean takes the full-width last slot given by the span lookup.
            itemList.add(itemList.size(), new SecrowsBean());
            items = itemList;
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure resets the grid to the single placeholder and shows the empty state, so
            // no half-built list remains on screen.
            e.printStackTrace();
            itemList.clear();
            itemList.add(new SecrowsBean());
            items = itemList;
            mAdapter.notifyDataSetChanged();
            showEmptyState();
        }
    }

    protected SecrowsAdapter newAdapter() {
        // The adapter holds the items reference passed in here; later changes to itemList are
        // shown through notifyDataSetChanged.
        mAdapter = new SecrowsAdapter(getActivity(), items, true);
        return mAdapter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_skip_connect:
                // Finishes the host after starting MainActivity, so Back does not return to this
                // screen.
                openMainActivity();
                break;
        }
    }

    private void openMainActivity() {
        startActivity(new Intent(getContext(), MainActivity.class));
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host closes only when both the request code and the result code match; any other
        // result leaves this screen open.
        if (requestCode == 4100 && resultCode == 8196) {
            getActivity().finish();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_first_connect;
    }
}
