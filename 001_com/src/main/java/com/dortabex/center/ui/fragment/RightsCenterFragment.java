/*
 * Shows a rights-center screen with a user panel, up to three task rows, an invite image and a
 * two-column product grid, all filled from two server requests. initViews wires the views and a
 * shared items list to the grid adapter, then calls refreshData, which starts loadUserData and
 * loadGoods independently. The user callbacks keep the last good RightsCenterUserBean in userBean
 * and always rebind it through bindUserBean, while the goods callback replaces items through
 * bindGoods. Login state is read from the "key_account_name" preference by isLoggedIn. onResume
 * compares it with the wasLoggedIn snapshot to choose between a full reload and a user-only
 * reload.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.RightsCenterUserBean;
import com.dortabex.center.bean.RightsShopItemBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.ToMyGameEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.CommunityPushActivity;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.RightCenterUserView;
import com.dortabex.center.ui.widget.RightsShopItemView;
import com.dortabex.center.utils.ImageLoadUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RightsCenterFragment extends BaseFragment {
    private RelativeLayout rootLayout;
    private RightCenterUserView userView; // 用户信息相关
    private ScrollView scrollView;
    private TextView storeText; // 优选商城
    private ImageView inviteImage; // 邀请好友
    private TextView finishButton1, finishButton2, finishButton3; // 完成任务
    private TextView taskTitle1, taskTitle2, taskTitle3; // 做任务相关
    private TextView taskNum1, taskNum2, taskNum3; // 做任务积分相关
    /**
     * Action codes copied from the first three tasks by bindUserBean and read by handleTaskAction;
     * the default 0 matches no case there, so a button with no bound task does nothing for a
     * logged-in user.
     */
    private int action1, action2, action3; // 点击跳转对应任务的事件

    private RecyclerView recyclerView;
    private CommonAdapter adapter;
    /**
     * Owned by the adapter as well as this fragment; bindGoods clears and refills it in place, so
     * the reference must never be replaced or the grid stops seeing updates.
     */
    private List<CommonItemType> items = new ArrayList<>();
    /**
     * Set from the user response's config; when it is empty, the invite click falls back to
     * AppUrls.creationTubeUrl.
     */
    private String equityUrl; // 权益配置中的跳转地址
    /**
     * Last non-null user data received; failed, empty or error responses rebind this value instead
     * of clearing the panel.
     */
    private RightsCenterUserBean userBean;
    //记录登录状态
    private boolean wasLoggedIn;

    public static RightsCenterFragment  newInstance() {
        return new RightsCenterFragment();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // wasLoggedIn is captured only in initViews, so a differing value means the account
        // changed since the views were built; that reloads goods as well as user data, otherwise
        // only the user panel is refreshed.
        if(wasLoggedIn != isLoggedIn()){
            refreshData();
        }else{
            loadUserData();
        }
    }

    @Override
    public void initViews(View rootView) {
        // Snapshot taken before the first load so onResume can detect a later login or logout.
        wasLoggedIn = isLoggedIn();
        rootLayout = ViewFinder.findView(rootView, R.id.rights_center_relative);
        userView = ViewFinder.findView(rootView, R.id.rights_center_user_view);
        scrollView = ViewFinder.findView(rootView, R.id.rights_root_scrollview);
        storeText = ViewFinder.findView(rootView, R.id.rights_center_store);

        ViewFinder.findView(rootView, R.id.rights_all_welfare, this);
        ViewFinder.findView(rootView, R.id.rights_center_check_prizes, this);
        inviteImage = ViewFinder.findView(rootView, R.id.rights_center_invite, this);
        ViewFinder.findView(rootView, R.id.rights_center_all_task, this);

        finishButton1 = ViewFinder.findView(rootView, R.id.rights_task_go_finish1, this);
        finishButton2 = ViewFinder.findView(rootView, R.id.rights_task_go_finish2, this);
        finishButton3 = ViewFinder.findView(rootView, R.id.rights_task_go_finish3, this);
        taskTitle1 = ViewFinder.findView(rootView, R.id.rights_center_task1);
        taskNum1 = ViewFinder.findView(rootView, R.id.rights_task_num1);
        taskTitle2 = ViewFinder.findView(rootView, R.id.rights_center_task2);
        taskNum2 = ViewFinder.findView(rootView, R.id.rights_task_num2);
        taskTitle3 = ViewFinder.findView(rootView, R.id.rights_center_task3);
        taskNum3 = ViewFinder.findView(rootView, R.id.rights_task_num3);

        recyclerView = ViewFinder.findView(rootView, R.id.rights_center_recycler);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CommonAdapter(getContext(), items);
        // Every row becomes a RightsShopItemView whatever the view type, and bindView casts each
        // item to RightsShopItemBean, so items must hold only that type.
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int type, ViewGroup parent) {
                return new RightsShopItemView(getContext());
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType data, int position) {
                RightsShopItemBean itemBean = (RightsShopItemBean) data;
                ((RightsShopItemView) holder.getItemView()).setData(itemBean);
            }
        });
        recyclerView.setAdapter(adapter);

        refreshData();
    }
    /**
     * The two requests don't depend on each other and may complete in either order.
     */
    private void refreshData(){
        loadUserData();
        loadGoods();
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rights_all_welfare: // 积分商城
                YouzanWebActivity.start(getContext(), AppUrls.pointStoreUrl);
                break;
            case R.id.rights_center_all_task: // 全部任务
                FragmentLauncher.openFragment4212(getContext(), AppUrls.questUrl);
                break;
            case R.id.rights_center_check_prizes: // 查看奖品
                FragmentLauncher.openFragment4216(getContext());
                break;
            case R.id.rights_center_invite: // 邀请好友
                if (isLoggedIn()) {
                    // Logged-in users go to the configured equity page or, when equityUrl is still
                    // empty, to the default creation URL.
                    FragmentLauncher.openFragment4212(getContext(), TextUtils.isEmpty(equityUrl) ? AppUrls.creationTubeUrl : equityUrl);
                } else {
                    ToastUtils.showToastRes(R.string.please_login);
                    // Logged-out users get the please_login toast and the same
                    // main-page-for-result call with request code 8209 that handleTaskAction uses.
                    FragmentLauncher.openMainPageForResult(getActivity(), 8209);
                }
                break;
            case R.id.rights_task_go_finish1: // 做任务
                handleTaskAction(action1);
                break;
            case R.id.rights_task_go_finish2: // 做任务
                handleTaskAction(action2);
                break;
            case R.id.rights_task_go_finish3: // 做任务
                handleTaskAction(action3);
                break;
        }
    }

    private void loadUserData() {
        // The account name is folded into the cache key below, so each account, or the empty name
        // when logged out, gets its own cached response.
        String accountName = StringUtils.orEmpty(DefaultPrefs.getInstance().getString("key_account_name", ""));
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId().addAccountName();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "yzEquityCenter", builder);
        new RequestBuilder().setRequestUrl(url)
                .setUseCache(true)
                .setCacheKey(ApiUrlBuilder.getNetworkTypeCode("yzEquityCenter" + accountName))
                .setForceNetwork(true).build()
                .executeWithTag(new ResponseCallback<BaseDataResult<RightsCenterUserBean>>() {
            @Override
            public void onSuccess(BaseDataResult<RightsCenterUserBean> result, boolean isCache) {
                // userBean is only overwritten by non-null data; before any success it stays null
                // and bindUserBean shows the empty background.
                if (null != result && null != result.getData()) {
                    userBean = result.getData();
                }
                bindUserBean(userBean);
            }

            @Override
            public void onFailed(BaseDataResult<RightsCenterUserBean> result) {
                // Failure, empty-data and error paths all rebind the retained userBean so the
                // panel keeps showing the last known state.
                bindUserBean(userBean);
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                bindUserBean(userBean);
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                bindUserBean(userBean);
            }
        }, "EquityCenter");
    }

    private void loadGoods() {
        ParamBuilder builder = new ParamBuilder()
                .addIntParam(1).addIntParam(100);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "yzGoodsList", builder);
        new RequestBuilder().setRequestUrl(url)
                .setUseCache(true)
                .setCacheKey(ApiUrlBuilder.getNetworkTypeCode("yzGoodsList"))
                .setForceNetwork(true).build()
                .executeWithTag(new ResponseCallback<PageItem<RightsShopItemBean>>() {
                    @Override
                    public void onSuccess(PageItem<RightsShopItemBean> response, boolean isCache) {
                        if (response != null && response.getData() != null) {
                            // Only the rows list is passed on; a null response or null data leaves
                            // the grid untouched.
                            RightsCenterFragment.this.bindGoods(response.getData().getRows());
                        }
                    }

                    // Failure, empty and error callbacks leave the grid showing whatever it last
                    // held.
                    @Override
                    public void onFailed(PageItem<RightsShopItemBean> response) {
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    @Override
                    public void onErrorCode(int code) {
                        super.onErrorCode(code);
                    }
                }, "GoodsList");
    }

    /**
     * The user view always receives the data, even null. For null data only the empty background
     * is set and the method returns, so the invite image, equityUrl and task rows keep their
     * previous values.
     */
    private void bindUserBean(RightsCenterUserBean data) {
        userView.setData(data);
        if (data == null) {
            rootLayout.setBackgroundResource(R.mipmap.rights_user_null_background);
            return;
        } else {
            // The level background applies only while logged in: level index 3 gives
            // rights_vip_background3, while 0, 6 or a logged-out user give
            // rights_user_null_background.
            if (data != null && isLoggedIn()) {
                if (data.getYzLevelIndex() == 1) {
                    rootLayout.setBackgroundResource(R.mipmap.rights_vip_background1);
                } else if (data.getYzLevelIndex() == 2) {
                    rootLayout.setBackgroundResource(R.mipmap.rights_vip_background2);
                } else if (data.getYzLevelIndex() == 3) {
                    rootLayout.setBackgroundResource(R.mipmap.rights_vip_background3);
                } else if (data.getYzLevelIndex() == 4) {
                    rootLayout.setBackgroundResource(R.mipmap.rights_vip_background4);
                } else if (data.getYzLevelIndex() == 5) {
                    rootLayout.setBackgroundResource(R.mipmap.rights_vip_background5);
                } else {
                    rootLayout.setBackgroundResource(R.mipmap.rights_user_null_background);
                }
            } else {
                rootLayout.setBackgroundResource(R.mipmap.rights_user_null_background);
            }
        }
        // 设置邀请好友图标和跳转地址
        if (data.getConfig() != null) {
            // The third argument is the bundled invite image passed to the loader as the default.
            // equityUrl is overwritten even with an empty value, which makes the invite click use
            // the fallback URL.
            ImageLoadUtils.load(inviteImage, data.getConfig().equityImage, R.mipmap.rights_center_invite);
            equityUrl = data.getConfig().equityUrl;
        }

        // 设置任务
        List<RightsCenterUserBean.TaskDetails> taskList = data.getTaskList();
        if (taskList != null) {
            if (taskList.size() > 0) {
                // Only indexes 0 to 2 are bound and later tasks are ignored. With two tasks, row
                // three keeps its earlier title, score, button state and action3.
                for (int i = 0; i < taskList.size(); i++) {
                    RightsCenterUserBean.TaskDetails taskDetails = taskList.get(i);
                    switch (i) {
                        case 0:
                            taskTitle1.setText(taskDetails.title);
                            // The score gets a leading plus sign; for example, a score of 10 is
                            // shown as "+10".
                            taskNum1.setText("+" + taskDetails.score);
                            // Only isFinish == 2 enables the button with the
                            // rights_task_text_finish label; any other value disables it and shows
                            // rights_task_text_finished.
                            finishButton1.setEnabled(taskDetails.isFinish == 2);
                            finishButton1.setText(taskDetails.isFinish == 2 ? R.string.rights_task_text_finish : R.string.rights_task_text_finished);
                            action1 = taskDetails.action;
                            break;
                        case 1:
                            taskTitle2.setText(taskDetails.title);
                            taskNum2.setText("+" + taskDetails.score);
                            finishButton2.setEnabled(taskDetails.isFinish == 2);
                            finishButton2.setText(taskDetails.isFinish == 2 ? R.string.rights_task_text_finish : R.string.rights_task_text_finished);
                            action2 = taskDetails.action;
                            break;
                        case 2:
                            taskTitle3.setText(taskDetails.title);
                            taskNum3.setText("+" + taskDetails.score);
                            finishButton3.setEnabled(taskDetails.isFinish == 2);
                            finishButton3.setText(taskDetails.isFinish == 2 ? R.string.rights_task_text_finish : R.string.rights_task_text_finished);
                            action3 = taskDetails.action;
                            break;
                    }
                }
            }
        }
    }

    private void bindGoods(List<RightsShopItemBean> list) {
        // A null or empty list leaves the previous goods on screen instead of clearing them.
        if (list != null) {
            if (list.size() > 0) {
                items.clear();
                for (RightsShopItemBean bean : list) {
                    items.add(bean);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * When logged out, the stored action is replaced with 1 after a please_login toast, so every
     * task button then opens the main page for result with code 8209. Codes 2 to 4 post bus
     * events, 5 and 6 open screens, and any other code does nothing.
     */
    private void handleTaskAction(final int action) {
        int tempAction = action;
        if (!isLoggedIn()) {
            tempAction = 1;
            ToastUtils.showToastRes(R.string.please_login);
        }
        switch (tempAction) {
            case 1:
                FragmentLauncher.openMainPageForResult(getActivity(), 8209);
                break;
            case 2:
                BusProvider.post(new ToMyGameEvent());
                break;
            case 3:
                BusProvider.post(new CommonEvent(4));
                break;
            case 4:
                BusProvider.post(new CommonEvent(7));
                break;
            case 5:
                CommunityPushActivity.start(getActivity());
                break;
            case 6:
                FragmentLauncher.openFragment4148(getContext(), (Bundle) null);
                break;
        }
    }

    /**
     * A non-empty account name in DefaultPrefs is the only login test in this fragment.
     */
    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(StringUtils.orEmpty(DefaultPrefs.getInstance().getString("key_account_name", "")));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.rights_conter_fragment;
    }
}
