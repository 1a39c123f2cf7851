/*
 * Runs a scripted help chat for one chosen peripheral. It restores or asks for the device, may
 * fetch up to three server help entries, replays stored chat history page by page, and answers
 * taps on reply options. Replies come from replyProviders, a map from chat id to a provider; a
 * provider may pick a canned message by device id substring, by bonded Bluetooth devices, or from
 * the server entries held in netInfo, secondInfo and thirdInfo. initViews must run first, because
 * it fills replyProviders and creates the views and controllers the other methods use. The first
 * load goes through requestHelpData; after showContentState sets dataReady, further pulls only
 * page older history through loadHistory.
 */
package com.dortabex.center.ui.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.RobotBean;
import com.dortabex.center.bean.RobotInfo;
import com.dortabex.center.bean.RobotNetBean;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.business.BluetoothDeviceManager;
import com.dortabex.center.business.concurrent.TaskScheduler;
import com.dortabex.center.business.db.DbManager;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.ChatEvent;
import com.dortabex.center.common.CommonConfig;
import com.dortabex.center.common.widget.MultiStateView;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.adapter.ChatAdapter;
import com.dortabex.center.ui.fragment.base.BaseListFragment;
import com.dortabex.center.ui.fragment.base.OnRecyclerViewScrollImpl;
import com.dortabex.center.ui.fragment.base.PullRefreshController;
import com.dortabex.center.ui.widget.PullFreshHeader;
import com.dortabex.center.ui.widget.WrapContentLinearLayoutManager;
import com.dortabex.center.ui.widget.chat.ChatRobotView;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each item is a RobotInfo chat row. The adapter is the ChatAdapter built over the shared items
 * list, which keeps the oldest row at index 0 and the newest at the end.
 */
public class RobotChatFragment extends BaseListFragment<RobotInfo, RecyclerView.Adapter> implements OnRecyclerViewScrollImpl.ScrollCallback, PullRefreshController.RefreshListener {
    private ChatAdapter adapter;
    private TextView devDescView;
    private String devIdentification;
    private String devName;
    protected PullRefreshController pullRefresher;
    protected boolean dataReady;
    private OnRecyclerViewScrollImpl scrollListener;

    /**
     * Chat id passed in through the arguments. When it is non-zero, the first successful or empty
     * server response answers it once through sendPendingReply and then resets it to 0, so later
     * reloads fall back to sendAutoReply.
     */
    private int pendingChatId;

    /**
     * startValue and stepValue only build keys: 0 is the general entry, 0+1 the per-device menu,
     * and 0+1+1 the first server entry.
     */
    private final int startValue = 0;
    private final int stepValue = 1;
    /**
     * Selects the opening reply that sendAutoReply appends. The value 0 gives the device menu at
     * key 1; any other value gives the provider at key 2.
     */
    private int startIndex;

    /**
     * Chat id of the assisted shooting option inside deviceInfo. The key 1 provider rewrites that
     * option's type and link for each model, and replyProviders key 39 holds its reply.
     */
    private final int targetChatId = 39;

    /**
     * 仅使用触屏
     */
    private RobotInfo virtualInfo;
    /**
     * 其他外设
     */
    private RobotInfo otherDevInfo;
    /**
     * Device menu with chat id 104, shown for a real peripheral. The key 1 provider changes one of
     * its options in place before each return.
     */
    private RobotInfo deviceInfo;
    /**
     * 来自服务端的第三条
     */
    private RobotInfo thirdInfo;
    /**
     * 来自服务端的第二条
     */
    private RobotInfo secondInfo;
    /**
     * 来自服务端的第一条
     */
    private RobotInfo netInfo;
    /**
     * 常见问题
     */
    private RobotInfo generalInfo;
    /**
     * Maps a tapped option's chat id to the provider of the reply. initRobotInfos fills it, so it
     * is empty until initViews has run. Several keys share one provider: 2 and 35, 3 and 4, 8 and
     * 10, and 9, 11 and 12.
     */
    private Map<Integer, ChatRobotView.RobotInfoProvider> replyProviders = new HashMap<>();
    /**
     * Lets the device picker open by itself only once per fragment instance when no device is
     * known. initIdentification clears it before launching the picker.
     */
    public boolean showDevicePrompt = true;

    /**
     * Delegates to createChatAdapter, so the adapter field holds the same instance that the base
     * list uses.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createChatAdapter();
    }


    public RobotChatFragment() {
    }

    public static RobotChatFragment newInstance() {
        return new RobotChatFragment();
    }

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        ((SubActivity) getActivity()).setTitle("RobotChatFragment");
        // Arguments are optional. Without them, initIdentification later restores the device from
        // the saved config.
        Bundle arguments = getArguments();
        if (arguments != null) {
            startIndex = arguments.getInt("index", 0);
            this.devIdentification = arguments.getString("identification");
            this.devName = arguments.getString("devName", "飞羽设备");
            this.pendingChatId = arguments.getInt("chatId", 0);
            // A device passed in is saved right away, so later openings without arguments restore
            // it.
            if (!TextUtils.isEmpty(this.devIdentification)) {
                saveLastDev();
            }
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        headerTitleRes(R.string.help_and_feedback_title);
        devDescView = (TextView) findViewById(R.id.tv_devDes);
        findViewWithListener(R.id.btn_switchDev);
        findViewWithListener(R.id.btn_common);
        findViewWithListener(R.id.btn_conn_err);
        findViewWithListener(R.id.btn_feedback);
        findViewWithListener(R.id.btn_upload_log);
        findViewWithListener(R.id.qq);
        findViewWithListener(R.id.back);
        pullRefresher = new PullRefreshController(view);
        pullRefresher.setRefreshListener(this);
        try {
            // When the pull header reports it is prepared and hasMore is already false,
            // pull-to-refresh is switched off instead of starting another history read.
            if (pullRefresher.header != null) {
                pullRefresher.header.setOnPullFreshListener(new PullFreshHeader.OnPullFreshListener() {

                    @Override
                    public void onRefreshPrepared() {
                        if (!hasMore) {
                            setPullRefreshEnabled(false);
                        }
                    }

                    @Override
                    public void onRefreshBegin() {
                    }

                    @Override
                    public void onRefreshFinished() {

                    }
                });
            }
        } catch (Exception e) {
            // Failures while hooking the header are only printed, so view setup goes on.
            e.printStackTrace();
        }
        stateView = (MultiStateView) findViewById(R.id.stateView);
        if (stateView != null) {
            stateView.setLoadingViewOverlay(true);
        }
        // The null check keeps the scroll listener from being added a second time if initViews
        // runs again on the same instance.
        if (scrollListener == null) {
            scrollListener = new OnRecyclerViewScrollImpl();
            scrollListener.setCallback(this);
            recyclerView.addOnScrollListener(scrollListener);
        }
        // Order matters here. initIdentification needs devDescView and may open the picker, and
        // initRobotInfos must fill replyProviders before any load calls sendAutoReply.
        setPullRefreshEnabled(true);
        initIdentification();
        initRobotInfos();
    }

    /**
     * Resets the load flags, resolves devIdentification and updates the device label. Without an
     * id from the arguments or the picker, the saved string is split on '|'. For example, a saved
     * 'AB12|Pad' gives id AB12 and name Pad, while a saved 'AB12' keeps the current devName. An
     * empty saved value becomes the 'dev_unselect' marker.
     */
    private void initIdentification() {
        // A false dataReady sends the next onLoadData through requestHelpData rather than history
        // paging.
        this.dataReady = false;
        this.hasMore = true;
        if (TextUtils.isEmpty(devIdentification)) {
            String dev = CommonConfig.getInstance().getString("chat_robot_last_dev", "");
            if (TextUtils.isEmpty(dev)) {
                devIdentification = "dev_unselect";
            } else {
                String[] values = dev.split("\\|");
                devIdentification = values[0];
                if (values.length >= 2) {
                    devName = values[1];
                }
            }
        }
        LogUtils2.logInfo("RobotChatFragment initIdentification=" + devIdentification);
        // The three marker ids are checked before the generic branch. Any other id shows devName,
        // or the default name when devName is empty.
        if ("dev_unselect".equals(devIdentification)) {
            devDescView.setText("当前使用外设：未选择");
            if (showDevicePrompt) {
                showDevicePrompt = false;
                // 8211 is the request code that onActivityResult checks when the picker returns.
                FragmentLauncher.openFragment4193ForResult(getActivity(), 8211);
            }
        } else if ("dev_virtual".equals(devIdentification)) {
            devDescView.setText("当前使用外设：未使用外设，仅使用触屏");
        } else if ("dev_other".equals(devIdentification)) {
            devDescView.setText("当前使用外设：其他外设");
        } else {
            devDescView.setText("当前使用外设：" + (TextUtils.isEmpty(devName) ? "飞羽设备" : devName));
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // btn_common and btn_conn_err set startIndex to 0 and 1 and append the matching opening
        // reply at once. btn_switchDev reopens the picker with the same request code 8211.
        switch (view.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.qq:
                openQQChat();
                break;
            case R.id.btn_common:
                setStartIndex(startValue);
                break;
            case R.id.btn_conn_err:
                setStartIndex(startValue + stepValue);
                break;
            case R.id.btn_switchDev:
                FragmentLauncher.openFragment4193ForResult(getActivity(), 8211);
                break;
            case R.id.btn_feedback:
                FragmentLauncher.startFragment(getContext(), 4152);
                break;
            case R.id.btn_upload_log:
                FragmentLauncher.startFragment(getContext(), 4196);
                break;
            default:
                break;
        }
    }

    protected ChatAdapter createChatAdapter() {
        // Keeps a typed reference to the adapter. The adapter shares the items list, so each
        // change to items in this class is followed by a notify call on it.
        adapter = new ChatAdapter(getActivity(), items);
        return adapter;
    }

    @Override
    public void onRefresh(PtrFrameLayout ptrFrameLayout) {
        // A pull takes the same path as the first load: the server request while data is not
        // ready, history paging after that.
        onLoadData();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        if (!dataReady) {
            requestHelpData();
        } else {
            loadHistory();
        }
    }

    /**
     * Builds the first screen for the current device. Marker devices skip the network. A real
     * device requests help entries keyed by its id, then rebuilds the list from history plus an
     * opening or pending reply, whether the response is a success, empty or failed.
     */
    private void requestHelpData() {
        // With no device chosen nothing is loaded. showContentState still sets dataReady, so a
        // later pull goes to loadHistory.
        if (devIdentification.equals("dev_unselect")) { //未选择外设不请求
            showContentState();
            return;
        }
        // The touch-only and other-peripheral markers skip the request. items is cleared and
        // lastLoadTime set to now, so the history read starts at the current time. Then the
        // opening reply is appended and the list scrolled down. pendingChatId is not used on these
        // paths.
        if (devIdentification.equals("dev_virtual")) { //触屏不请求
            items.clear();
            lastLoadTime = System.currentTimeMillis();
            loadHistory();
            sendAutoReply();
            adapter.notifyDataSetChanged();
            scrollToBottom();
            showContentState();
            return;
        }
        if (devIdentification.equals("dev_other")) { //其他外设不请求
            items.clear();
            lastLoadTime = System.currentTimeMillis();
            loadHistory();
            sendAutoReply();
            adapter.notifyDataSetChanged();
            scrollToBottom();
            showContentState();
            return;
        }

        // Server entries from the previous device are dropped before the request. Until a response
        // arrives, provider2 falls back to replySoon, and the providers for keys 7, 9 to 12 and 40
        // may return null, which appendMessage ignores.
        netInfo = null;
        thirdInfo = null;
        secondInfo = null;

        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(devIdentification);
        // The device id is both a request parameter and, hashed together with the action name, the
        // tag and the cache key, so cached responses are kept per device.
        String fullUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleHelp", paramBuilder);
        new HttpRequester.RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams("handleHelp", devIdentification)}))
                .setRequestUrl(fullUrl)
                .setCacheKey(ApiUrlBuilder.hashParams("handleHelp", devIdentification))
                .setUseCache(true)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<RobotNetBean>>() {
                    @Override
                    public void onFailed(PageItem<RobotNetBean> result) {
                        onEmptyData();
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                        hasMore = false;
                        items.clear();
                        adapter.notifyDataSetChanged();
                        stopRefreshIndicator();
                        showError(errorCode);
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                        items.clear();
                        lastLoadTime = System.currentTimeMillis();
                        loadHistory();
                        if (pendingChatId != 0) {
                            sendPendingReply();
                            pendingChatId = 0;
                        } else {
                            sendAutoReply();
                        }
                        adapter.notifyDataSetChanged();
                        scrollToBottom();
                        stopRefreshIndicator();
                        showContentState();
                    }

                    @Override
                    public void onSuccess(PageItem<RobotNetBean> dataT, boolean isCache) {
                        List<RobotNetBean> rows = dataT.getData().getRows();
                        if (rows != null && rows.size() > 0 && !TextUtils.isEmpty(rows.get(0).getIdentification())) {
                            devIdentification = rows.get(0).getIdentification();
                            buildNetInfos(rows);
                        }
                        items.clear();
                        // hasMore is set again so this rebuild pages history from the start for
                        // the possibly new id.
                        hasMore = true;
                        lastLoadTime = System.currentTimeMillis();
                        loadHistory();
                        // A pending chat id takes the place of the opening reply and is used only
                        // once.
                        if (pendingChatId != 0) {
                            sendPendingReply();
                            pendingChatId = 0;
                        } else {
                            sendAutoReply();
                        }
                        adapter.notifyDataSetChanged();
                        scrollToBottom();
                        stopRefreshIndicator();
                        showContentState();
                    }
                }, "handleHelp");
    }

    /**
     * Appends the opening reply chosen by startIndex, with a guard against a duplicate at the end
     * of the list. It reads virtualInfo, otherDevInfo and deviceInfo, so initRobotInfos must have
     * run.
     */
    private void sendAutoReply() {
        // Without a device no reply is added. The picker is opened instead, even when
        // showDevicePrompt has already been used.
        if ("dev_unselect".equals(devIdentification)) {
            FragmentLauncher.openFragment4193ForResult(getActivity(), 8211);
            return;
        }
        RobotInfo lastMessage = getLastMessage();
        // With startIndex 0, && binds tighter than ||. So the menu is appended when there is no
        // last row, or when the last row's chat id differs from all of 102, 103 and 104. Repeated
        // taps on btn_common therefore do not stack menus.
        if (startIndex == startValue) {
            if (lastMessage == null || lastMessage.getChatId() != virtualInfo.getChatId() && lastMessage.getChatId() != otherDevInfo.getChatId() && lastMessage.getChatId() != deviceInfo.getChatId()) {
                // Key 1 resolves at call time to the menu that matches devIdentification.
                appendMessage(replyProviders.get(startValue + stepValue).getRobotInfo(), null, null, false);
            }
        } else {
            // Any startIndex other than 0 sends the entry at key 2, unless it is already the last
            // message.
            RobotInfo reply = replyProviders.get(startValue + stepValue + stepValue).getRobotInfo();
            if (lastMessage == null || lastMessage.getChatId() != reply.getChatId())
                appendMessage(reply, null, null, false);
        }
    }

    private void sendPendingReply() {
        // Looks up the provider by pendingChatId and appends its reply as a bot row with no user
        // message.
        appendMessage(replyProviders.get(pendingChatId).getRobotInfo(), null, null, false);
    }

    private void scrollToBottom() {
        // Deferred by 50 ms instead of run inside the current call. It then scrolls so that the
        // last adapter position, itemCount - 1, is shown.
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((WrapContentLinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getItemCount() - 1, Integer.MIN_VALUE);
            }
        }, 50);
    }

    /**
     * Only enables or disables pull-to-refresh. It is a no-op before
     * initViews has created the controller.
     */
    public void setPullRefreshEnabled(boolean isEnabled) {
        if (pullRefresher == null) {
            return;
        }
        pullRefresher.setRefreshEnabled(isEnabled);
    }

    protected int page = 1;
    /**
     * Cleared when a history read returns fewer than 10 rows or none, or when a request fails with
     * an error code. requestHelpData and initIdentification set it again.
     */
    private boolean hasMore = true;
    /**
     * Time cutoff passed to the history query. The value 0 means unset, and loadHistory replaces
     * it with the current time.
     */
    private long lastLoadTime;

    /**
     * Reads up to 10 stored rows for the current device with lastLoadTime as the cutoff and puts
     * them at the top. Each row is inserted at index 0, so the last row returned ends up first;
     * lastLoadTime then takes that first row's time for the next page. Example: a read of 7 rows
     * clears hasMore and notifies 7 inserts from position 0. A read of exactly 10 leaves hasMore
     * true, so a later empty read is what ends paging.
     */
    private void loadHistory() {
        // With no more history there is nothing to read. stopRefreshIndicator is still called so the pull
        // header is driven the same way as after a load.
        if (!hasMore) {
            // stopRefreshIndicator is still called, so a pull that finds nothing ends the same way
            // as one that loaded rows.
            stopRefreshIndicator();
            return;
        }
        if (lastLoadTime == 0) {
            lastLoadTime = System.currentTimeMillis();
        }
        List<RobotInfo> robotInfos = DbManager.INSTANCE.getRobotInfos(devIdentification, lastLoadTime, 10);
        LogUtils2.logInfo("RobotChatFragment " + devIdentification + "=" + new Gson().toJson(robotInfos));
        if (robotInfos != null && !robotInfos.isEmpty()) {
            if (robotInfos.size() < 10) {
                hasMore = false;
            }
            for (RobotInfo robotInfo : robotInfos) {
                items.add(0, robotInfo);
            }
            lastLoadTime = items.get(0).getTime();
            adapter.notifyItemRangeInserted(0, robotInfos.size());
        } else {
            hasMore = false;
        }
        stopRefreshIndicator();
    }

    /**
     * Builds every canned reply once and registers the providers in replyProviders. Plain
     * providers return a fixed RobotInfo. The others decide when they are called, from
     * devIdentification substrings, from bonded Bluetooth devices or from the server entries, so
     * their answer follows the device chosen at tap time. TextDes types steer onChatClick: 1 leads
     * to another reply by chat id, 2 to Bluetooth settings, 4 to the chat app, 32 to a web page
     * and 64 to a firmware screen; 0 is plain text.
     */
    private void initRobotInfos() {
        generalInfo = new RobotInfo.Builder().create().setChatId(101)
                .addTextDes1(new RobotBean.TextDes("请问出现了什么问题呢？\n常见问题：", 0))
                .addTextDes2(new RobotBean.TextDes("无法连接外设", 1, 2))
                .addTextDes2(new RobotBean.TextDes("无法激活映射", 1, 3))
                .addTextDes2(new RobotBean.TextDes("激活映射后无法使用", 1, 4))
                .toJson().build();
        // Key 0 is the general entry. Its three options lead to keys 2, 3 and 4.
        replyProviders.put(startValue, new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                return generalInfo;
            }
        });


        // Menu for touch-only use. Its first option leads to key 30, and its second opens a web
        // page.
        virtualInfo = new RobotInfo.Builder().create().setChatId(102)
                .addTextDes1(new RobotBean.TextDes("请问出现了什么问题？", 0))
                .addTextDes2(new RobotBean.TextDes("进游戏找不到悬浮图标（猫头）", 1, 30))
                .addTextDes2(new RobotBean.TextDes("虚拟按键如何使用", 32, "https://www.feiyu.example/saygame/index.html?vid=594"))
                .toJson().build();

        // Menu for an unlisted peripheral. Its reply options lead to keys 30, 32, 33 and 34.
        otherDevInfo = new RobotInfo.Builder().create().setChatId(103)
                .addTextDes1(new RobotBean.TextDes("请问出现了什么问题？", 0))
                .addTextDes2(new RobotBean.TextDes("进游戏找不到悬浮图标（猫头）", 1, 30))
                .addTextDes2(new RobotBean.TextDes("如何设置键位（部分按键对不准、无反应等）", 1, 32))
                .addTextDes2(new RobotBean.TextDes("LS（L3）和RS（R3）是什么按键", 1, 33))
                .addTextDes2(new RobotBean.TextDes("手势录制（一键连招）如何使用", 32, "https://www.feiyu.example/saygame/index.html?vid=354"))
                .addTextDes2(new RobotBean.TextDes("辅助射击（压枪）如何使用", 1, 34))
                .addTextDes2(new RobotBean.TextDes("虚拟按键如何使用", 32, "https://www.feiyu.example/saygame/index.html?vid=594"))
                .toJson().build();

        deviceInfo = new RobotInfo.Builder().create().setChatId(104)
                .addTextDes1(new RobotBean.TextDes("请问出现了什么问题？", 0))
                .addTextDes2(new RobotBean.TextDes("无法连接外设（连接异常）", 1, 35))
                .addTextDes2(new RobotBean.TextDes("如何设置键位（部分按键对不准、无反应等）", 1, 36))
                .addTextDes2(new RobotBean.TextDes("进游戏找不到悬浮图标（猫头）", 1, 37))
                .addTextDes2(new RobotBean.TextDes("LS（L3）和RS（R3）是什么按键", 1, 38))
                .addTextDes2(new RobotBean.TextDes("手势录制（一键连招）如何使用", 32, "https://www.feiyu.example/saygame/index.html?vid=354"))
                .addTextDes2(new RobotBean.TextDes("辅助射击（压枪）如何使用", 1, targetChatId))
                .addTextDes2(new RobotBean.TextDes("虚拟按键如何使用", 32, "https://www.feiyu.example/saygame/index.html?vid=594"))
                .toJson().build();
        // Returns one of three menus by the device marker. For a real device, it finds the option
        // whose chat id is targetChatId and sets it by the first matching model substring: type 1,
        // which keeps it a reply link, for 'H2', or a type 32 web link to a video page for each
        // model group. 'H2' is tested first, so an id with both 'H2' and 'G1' gets type 1. The
        // change is made on deviceInfo itself and lasts until the next call.
        replyProviders.put(startValue + stepValue, new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                if ("dev_virtual".equals(devIdentification)) {//虚拟外设
                    return virtualInfo;
                }
                if ("dev_other".equals(devIdentification)) {//其他外设
                    return otherDevInfo;
                }
                // 按设备型号调整辅助射击按钮
                for (RobotBean.TextDes des : deviceInfo.getRobotBean().getDes2()) {
                    if (des.getChatId() == targetChatId) {
                        if (devIdentification.contains("H2")) {
                            des.setType(1);
                        } else if (devIdentification.contains("G1") || devIdentification.contains("G2") || devIdentification.contains("H1") || devIdentification.contains("T1")) {
                            des.setType(32);
                            des.setOtherStr("https://www.feiyu.example/saygame/index.html?vid=472");
                        } else if (devIdentification.contains("K1") || devIdentification.contains("E1") || devIdentification.contains("EA") || devIdentification.contains("E2")) {
                            des.setType(32);
                            des.setOtherStr("https://www.feiyu.example/saygame/index.html?vid=473");
                        } else {
                            des.setType(32);
                            des.setOtherStr("https://www.feiyu.example/saygame/index.html?vid=421");
                        }
                        break;
                    }
                }
                return deviceInfo;
            }
        });

        // Fixed replies that provider2 uses for the two marker devices, and replySoon for a real
        // device with no first server entry yet.
        RobotInfo virtualDes = new RobotInfo.Builder().create().setChatId(105)
                .addTextDes1(new RobotBean.TextDes("当前未使用外设，此问题暂无相关资料", 0))
                .toJson().build();

        RobotInfo otherDes = new RobotInfo.Builder().create().setChatId(105)
                .addTextDes1(new RobotBean.TextDes("当前使用的是其他外设，此问题暂无相关资料", 0))
                .toJson().build();

        RobotInfo replySoon = new RobotInfo.Builder().create().setChatId(106)
                .addTextDes1(new RobotBean.TextDes("当前使用的外设，此问题的内容暂未补充，请稍后再询问", 0))
                .toJson().build();

        // Builds a new 'no material' reply on each call. Keys 3 and 4 share it.
        ChatRobotView.RobotInfoProvider robotInfoProvider3 = new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                return new RobotInfo.Builder().create().setChatId(107)
                        .addTextDes1(new RobotBean.TextDes("此问题暂无相关资料", 0))
                        .toJson().build();
            }
        };

        RobotInfo typePrompt = new RobotInfo.Builder().create().setChatId(108)
                .addTextDes1(new RobotBean.TextDes("首先请查看玩的游戏类型：\n1、类型是“原生”，则进入游戏不会显示悬浮窗图标（键位设置是在游戏里的设置）\n2、类型是“映射”，请确保是从飞羽启动游戏，并完成启动游戏时所需的设置", 0))
                .toJson().build();


        RobotInfo settings = new RobotInfo.Builder().create().setChatId(109)
                .addTextDes1(new RobotBean.TextDes("想要自定义键位，调整按键的位置（可解决部分按键按下，在游戏中无反应的问题），请根据外设类型，查看对应教程", 0))
                .addTextDes2(new RobotBean.TextDes("手柄键位设置", 32, "https://www.feiyu.example/saygame/index.html?vid=422"))
                .addTextDes2(new RobotBean.TextDes("键鼠键位设置", 32, "https://www.feiyu.example/saygame/index.html?vid=423"))
                .toJson().build();

        RobotInfo lsrs = new RobotInfo.Builder().create().setChatId(110)
                .addTextDes1(new RobotBean.TextDes("LS（L3）键是左摇杆按下；\nRS（R3）键是右摇杆按下。\n注意：不是所有外设的摇杆都可以按下，即部分外设没有这两个按键", 0))
                .toJson().build();


        RobotInfo assisted = new RobotInfo.Builder().create().setChatId(111)
                .addTextDes1(new RobotBean.TextDes("当前使用的是其他外设，请根据外设类型，查看对应教程", 0))
                .addTextDes2(new RobotBean.TextDes("常规手柄辅助射击（压枪）教程", 32, "https://www.feiyu.example/saygame/index.html?vid=421"))
                .addTextDes2(new RobotBean.TextDes("单边手柄辅助射击（压枪）教程", 32, "https://www.feiyu.example/saygame/index.html?vid=472"))
                .addTextDes2(new RobotBean.TextDes("键鼠键位射击（压枪）教程", 32, "https://www.feiyu.example/saygame/index.html?vid=473"))
                .toJson().build();

        RobotInfo set = new RobotInfo.Builder().create().setChatId(112)
                .addTextDes1(new RobotBean.TextDes("想要自定义键位，调整按键的位置（可解决部分按键按下，在游戏中无反应的问题），可以查看如下教程", 0))
                .addTextDes2(new RobotBean.TextDes("手柄键位设置", 32, "https://www.feiyu.example/saygame/index.html?vid=422"))
                .toJson().build();

        RobotInfo set2 = new RobotInfo.Builder().create().setChatId(113)
                .addTextDes1(new RobotBean.TextDes("当前使用的是其他外设，请根据外设类型，查看对应教程", 0))
                .addTextDes2(new RobotBean.TextDes("键鼠键位设置", 32, "https://www.feiyu.example/saygame/index.html?vid=423"))
                .toJson().build();

        RobotInfo assisted2 = new RobotInfo.Builder().create().setChatId(114)
                .addTextDes1(new RobotBean.TextDes("如同时使用两边手柄，请查看常规手柄教程；\n如单独使用左边手柄，请查看单边手柄教程", 0))
                .addTextDes2(new RobotBean.TextDes("常规手柄辅助射击（压枪）教程", 32, "https://www.feiyu.example/saygame/index.html?vid=421"))
                .addTextDes2(new RobotBean.TextDes("单边手柄辅助射击（压枪）教程", 32, "https://www.feiyu.example/saygame/index.html?vid=472"))
                .toJson().build();

        // Keys 30 to 39 answer options in the three device menus. 30 and 37 share typePrompt, and
        // 33 and 38 share lsrs.
        replyProviders.put(30, new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                return typePrompt;
            }
        });
        replyProviders.put(32, new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                return settings;
            }
        });
        replyProviders.put(33, new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                return lsrs;
            }
        });
        replyProviders.put(34, new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                return assisted;
            }
        });

        // The four listed model substrings get set2, the keyboard-and-mouse tutorial; every other
        // id gets the gamepad one.
        replyProviders.put(36, new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                if (devIdentification.contains("K1") || devIdentification.contains("E1") || devIdentification.contains("EA") || devIdentification.contains("E2")) {
                    return set2;
                }
                return set;
            }
        });
        replyProviders.put(37, new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                return typePrompt;
            }
        });
        replyProviders.put(38, new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                return lsrs;
            }
        });
        replyProviders.put(39, new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                return assisted2;
            }
        });

        replyProviders.put(3, robotInfoProvider3);
        replyProviders.put(4, robotInfoProvider3);
        // Answers key 2, the btn_conn_err opening, and key 35. Marker devices get a fixed 'no
        // material' reply. A real device gets the first server entry, or replySoon while netInfo
        // is null.
        ChatRobotView.RobotInfoProvider robotInfoProvider2 = new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                if ("dev_virtual".equals(devIdentification)) {//虚拟外设
                    return virtualDes;
                }
                if ("dev_other".equals(devIdentification)) {//其他外设
                    return otherDes;
                }
                if (netInfo == null) {
                    return replySoon;
                }
                return netInfo;
            }
        };
        replyProviders.put(startValue + stepValue + stepValue, robotInfoProvider2);
        replyProviders.put(35, robotInfoProvider2);
        // Replies of the key 5 provider below. reConnectTip follows the removal of every matching
        // bond, cancelConnectTip a failed removal, and connectTip the case where no bonded name
        // matched.
        RobotInfo reConnectTip = new RobotInfo.Builder().create().setChatId(108)
                .addTextDes1(new RobotBean.TextDes("已为你取消手机蓝牙配对，请返回连接外设页面，外设关机重开，重新连接。", 0))
                .addTextDes2(new RobotBean.TextDes("如仍有问题，请查看：", 0))
                .addTextDes2(new RobotBean.TextDes("在飞羽无法连接，需要手动连接", 1, 8))
                .addTextDes2(new RobotBean.TextDes("手机提示\"PIN码错误\"", 1, 9))
                .addTextDes2(new RobotBean.TextDes("其他问题，需要联系客服", 4))
                .toJson().build();
        RobotInfo cancelConnectTip = new RobotInfo.Builder().create().setChatId(109).setImgRes(R.drawable.cancel_pair)
                .addTextDes1(new RobotBean.TextDes("请取消手机蓝牙配对：", 0))
                .addTextDes1(new RobotBean.TextDes("1、在手机蓝牙页面中“已配对的设备”，找到\"FYU - XX\" 或\"FEIYU - XX\"；\n" +
                        "2、点击右边的箭头/齿轮图标，取消配对；\n" +
                        "3、关闭蓝牙再打开；\n" +
                        "4、返回飞羽，外设重新开机、连接。", 10, new RobotBean.Highlight(5, 9)))

                .addTextDes2(new RobotBean.TextDes("如仍有问题，请查看：", 0, 3))
                .addTextDes2(new RobotBean.TextDes("在飞羽无法连接，需要手动连接", 1, 10))
                .addTextDes2(new RobotBean.TextDes("手机提示\"PIN码错误\"", 1, 11))
                .addTextDes2(new RobotBean.TextDes("其他问题，需要联系客服", 4))
                .toJson().build();
        RobotInfo connectTip = new RobotInfo.Builder().create().setImgRes(R.drawable.ble_connect).setChatId(110)
                .addTextDes1(new RobotBean.TextDes("请手动连接外设：", 0))
                .addTextDes1(new RobotBean.TextDes("1、在手机蓝牙页面，关闭蓝牙再打开；\n" +
                        "2、外设重新开机，点击手机上的\"FYU - XX\" 或\"FEIYU - XX\"进行连接；\n" +
                        "3、如手机出现配对提示弹窗，点击\"配对\"。", 10, new RobotBean.Highlight(5, 9)))
                .addTextDes2(new RobotBean.TextDes("如仍有问题，请查看：", 0))
                .addTextDes2(new RobotBean.TextDes("手机提示\"PIN码错误\"", 1, 12))
                .addTextDes2(new RobotBean.TextDes("找不到\"FYU - XX\" 或\"FEIYU - XX\"", 1, 13))
                .addTextDes2(new RobotBean.TextDes("其他问题，需要联系客服", 4))
                .toJson().build();

        // Outcomes for keys 9, 11, 12 and 14, chosen by whether a bonded device name contains
        // devIdentification.
        RobotInfo cancelConnect2 = new RobotInfo.Builder().create().setChatId(111)
                .addTextDes1(new RobotBean.TextDes("请取消手机蓝牙配对，将外设关机重开，重新连接", 0))
                .addTextDes2(new RobotBean.TextDes("取消手机蓝牙配对", 2))
                .toJson().build();
        RobotInfo cancelConnect3 = new RobotInfo.Builder().create().setChatId(112)
                .addTextDes1(new RobotBean.TextDes("请将外设关机重开，重新连接", 0))
                .toJson().build();
        RobotInfo cancelConnect4 = new RobotInfo.Builder().create().setChatId(113)
                .addTextDes1(new RobotBean.TextDes("已清除外设信息，请取消手机蓝牙配对，将外设关机重开，重新连接", 0))
                .addTextDes2(new RobotBean.TextDes("取消手机蓝牙配对", 2))
                .toJson().build();
        RobotInfo cancelConnect5 = new RobotInfo.Builder().create().setChatId(114)
                .addTextDes1(new RobotBean.TextDes("已清除外设信息，请将外设关机重开，返回飞羽重新连接", 0))
                .toJson().build();

        // Fixed replies for keys 6 and 15, and for key 16 when the model is not in the firmware
        // list.
        RobotInfo noChargeRed = new RobotInfo.Builder().create().setChatId(115)
                .addTextDes1(new RobotBean.TextDes("指示灯常亮表示外设已被其他手机/平板/电脑连接，请关闭其他设备的蓝牙后，再重新连接。", 0))
                .toJson().build();
        RobotInfo noChargeOrange = new RobotInfo.Builder().create().setChatId(116)
                .addTextDes1(new RobotBean.TextDes("外设正在充电，请充电后，再将外设开机、重新连接。", 0))
                .toJson().build();
        RobotInfo noChargeNoLight = new RobotInfo.Builder().create().setChatId(117)
                .addTextDes1(new RobotBean.TextDes("指示灯没亮表示外设无法充电，请检查充电器、充电线是否正常\n如仍有问题，请尝试：", 0))
                .addTextDes2(new RobotBean.TextDes("联系客服", 4))
                .toJson().build();

        // Key 13 picks noSignalOther for the four model substrings. noSignal adds an option that
        // leads to key 40, which returns thirdInfo.
        RobotInfo noSignal = new RobotInfo.Builder().create().setChatId(122)
                .addTextDes1(new RobotBean.TextDes("搜不到蓝牙信号，请尝试：\n" +
                        "1、外设关机重开，外设和手机尽量靠近，手机上关闭、重开蓝牙，刷新蓝牙列表（可多刷新几次）。\n" +
                        "2、换另一个地方再连接，以避免其他信号的干扰。", 0))
                .addTextDes2(new RobotBean.TextDes("如仍有问题，请查看：", 0))
                .addTextDes2(new RobotBean.TextDes("清除外设连接信息", 1, 40))
                .toJson().build();
        RobotInfo noSignalOther = new RobotInfo.Builder().create().setChatId(123)
                .addTextDes1(new RobotBean.TextDes("搜不到蓝牙信号，请尝试：\n" +
                        "1、外设关机重开，外设和手机尽量靠近，手机上关闭、重开蓝牙，刷新蓝牙列表（可多刷新几次）。\n" +
                        "2、换另一个地方再连接，以避免其他信号的干扰。", 0))
                .toJson().build();

        // Key 16 reply for the listed models. Its type 64 option opens a firmware screen chosen in
        // onChatClick.
        RobotInfo firmware = new RobotInfo.Builder().create().setChatId(125)
                .addTextDes1(new RobotBean.TextDes("指示灯没亮表示外设无法充电，请检查充电器、充电线是否正常\n如仍有问题，请尝试：", 0))
                .addTextDes2(new RobotBean.TextDes("升级固件", 64))
                .toJson()
                .toJson().build();

        // Has side effects each time it is asked. Every bonded device whose name contains
        // devIdentification has its bond removed, and the loop stops at the first failure.
        // Example: with two matches, a first removal that succeeds and a second that fails give
        // cancelConnectTip; two successful removals give reConnectTip; no matching name, or a null
        // bonded set, gives connectTip.
        ChatRobotView.RobotInfoProvider infoProvider5 = new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                BluetoothDeviceManager.BluetoothScanner scan = BluetoothDeviceManager.BluetoothScanner.getInstance();
                boolean cantConnect = false;
                boolean cancelSuccess = true;
                Set<BluetoothDevice> devices = scan.getBondedDevices2();
                if (devices != null) {
                    // 取消与当前外设匹配的已配对设备，失败时立即停止
                    Iterator<BluetoothDevice> it = devices.iterator();
                    while (it.hasNext()) {
                        BluetoothDevice tmp = it.next();
                        if (tmp.getName() != null && tmp.getName().contains(devIdentification)) {
                            if (scan.removeBond(tmp)) {
                                cantConnect = true;
                            } else {
                                cancelSuccess = false;
                                cantConnect = true;
                                break;
                            }
                        }
                    }
                }
                if (cantConnect) {
                    if (cancelSuccess) {
                        return reConnectTip;
                    } else {
                        return cancelConnectTip;
                    }
                } else {
                    return connectTip;
                }
            }
        };
        // Key 5 is reached from the first button of netInfo.
        replyProviders.put(5, infoProvider5);

        ChatRobotView.RobotInfoProvider infoProvider6 = new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                return noChargeRed;
            }
        };
        replyProviders.put(6, infoProvider6);
        ChatRobotView.RobotInfoProvider infoProvider7 = new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                return secondInfo;
            }
        };
        // Key 7, from netInfo's third button, returns secondInfo. That is null without a second
        // server row, and appendMessage then adds nothing.
        replyProviders.put(7, infoProvider7);

        ChatRobotView.RobotInfoProvider infoProvider10 = new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {

                return connectTip;
            }
        };
        // Keys 8 and 10 both give the manual connect steps.
        replyProviders.put(8, infoProvider10);
        replyProviders.put(10, infoProvider10);

        // For the four listed model substrings, the reply depends on whether a bonded device name
        // contains devIdentification; nothing is unbonded here. Every other id gets thirdInfo,
        // which may be null.
        ChatRobotView.RobotInfoProvider infoProvider11 = new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                if (devIdentification.contains("K1") || devIdentification.contains("E1") || devIdentification.contains("EA") || devIdentification.contains("E2")) {
                    boolean has = false;
                    Set<BluetoothDevice> devices = BluetoothDeviceManager.BluetoothScanner.getInstance().getBondedDevices2();
                    if (devices != null) {
                        for (BluetoothDevice tmp : devices) {
                            String name = tmp.getName();
                            if (name != null && name.contains(devIdentification)) {
                                has = true;
                                break;
                            }
                        }
                    }
                    if (has) {
                        return cancelConnect2;
                    } else {
                        return cancelConnect3;
                    }
                } else {
                    return thirdInfo;
                }
            }
        };
        replyProviders.put(9, infoProvider11);
        replyProviders.put(11, infoProvider11);
        replyProviders.put(12, infoProvider11);


        // Keys 13's reply varies by the same four model substrings used for keys 9, 11, 12 and 36.
        ChatRobotView.RobotInfoProvider infoProvider13 = new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                if (devIdentification.contains("K1") || devIdentification.contains("E1") || devIdentification.contains("EA") || devIdentification.contains("E2")) {
                    return noSignalOther;
                }
                return noSignal;
            }
        };
        replyProviders.put(13, infoProvider13);


        // Checks only for a matching bonded name and does not remove it, unlike the key 5
        // provider.
        ChatRobotView.RobotInfoProvider infoProvider14 = new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                boolean has = false;
                Set<BluetoothDevice> devices = BluetoothDeviceManager.BluetoothScanner.getInstance().getBondedDevices2();
                if (devices != null) {
                    for (BluetoothDevice tmp : devices) {
                        String name = tmp.getName();
                        if (name != null && name.contains(devIdentification)) {
                            has = true;
                            break;
                        }
                    }
                }
                if (has) {
                    return cancelConnect4;
                } else {
                    return cancelConnect5;
                }
            }
        };
        replyProviders.put(14, infoProvider14);
        ChatRobotView.RobotInfoProvider infoProvider15 = new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                return noChargeOrange;
            }
        };
        replyProviders.put(15, infoProvider15);
        // Any of the listed model substrings gives the firmware reply; any other id gives the
        // charging tip with a customer-service option.
        ChatRobotView.RobotInfoProvider infoProvider16 = new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                if (devIdentification.contains("W1") || devIdentification.contains("2585N2S") || devIdentification.contains("BD3S") ||
                        devIdentification.contains("BAT3S") || devIdentification.contains("G1") || devIdentification.contains("G2") || devIdentification.contains("H1")
                        || devIdentification.contains("H2") || devIdentification.contains("T1") || devIdentification.contains("K1") || devIdentification.contains("E1") ||
                        devIdentification.contains("EA") || devIdentification.contains("E2") || devIdentification.contains("C2") || devIdentification.contains("G3")) {
                    return firmware;
                } else {
                    return noChargeNoLight;
                }
            }
        };
        replyProviders.put(16, infoProvider16);
        // Key 40 is reached from the noSignal option and returns the third server entry, or null.
        ChatRobotView.RobotInfoProvider infoProvider40 = new ChatRobotView.RobotInfoProvider() {
            @Override
            public RobotInfo getRobotInfo() {
                return thirdInfo;
            }
        };
        replyProviders.put(40, infoProvider40);

    }

    /**
     * Turns up to three server rows into replies. Row 0 becomes netInfo (chat id 130) with buttons
     * to keys 5, 6 and 7; row 1 becomes secondInfo (132) with buttons to 15 and 16; row 2 becomes
     * thirdInfo (131) with one button to 14. A type 1 row shows its image and no video; any other
     * type shows the video cover and sets the video URL. Rows past the third are ignored, and each
     * row's button list must hold at least as many entries as are read (3, 2, 1).
     */
    private void buildNetInfos(List<RobotNetBean> list) {
        if (list.size() > 0) {
            RobotNetBean item = list.get(0);
            List<String> button = item.getButton();
            netInfo = new RobotInfo.Builder().create().setChatId(130).
                    setImgUrl(item.getType() == 1 ? item.getImage() : item.getVideoCover())
                    .setVideoUrl(item.getType() == 1 ? null : item.getVideoUrl())
                    .addTextDes1(new RobotBean.TextDes(item.getProblem(), 0))
                    .addTextDes2(new RobotBean.TextDes(button.get(0) + "", 1, 5))
                    .addTextDes2(new RobotBean.TextDes(button.get(1) + "", 1, 6))
                    .addTextDes2(new RobotBean.TextDes(button.get(2) + "", 1, 7))
                    .toJson().build();
            LogUtils2.logInfo("AAAAA", "type=" + item.getType() + ", img=" + (item.getType() == 1 ? item.getImage() : item.getVideoCover()) + ", video=" + item.getVideoUrl());
        }

        if (list.size() > 1) {
            RobotNetBean item = list.get(1);
            secondInfo = new RobotInfo.Builder().create().setChatId(132)
                    .setImgUrl(item.getType() == 1 ? item.getImage() : item.getVideoCover())
                    .setVideoUrl(item.getType() == 1 ? null : item.getVideoUrl())
                    .addTextDes1(new RobotBean.TextDes(item.getProblem(), 0))
                    .addTextDes2(new RobotBean.TextDes(item.getButton().get(0) + "", 1, 15))
                    .addTextDes2(new RobotBean.TextDes(item.getButton().get(1) + "", 1, 16))
                    .toJson().build();
            LogUtils2.logInfo("AAAAA", "type=" + item.getType() + ", img=" + (item.getType() == 1 ? item.getImage() : item.getVideoCover()) + ", video=" + item.getVideoUrl());
        }
        if (list.size() > 2) {
            RobotNetBean item = list.get(2);
            thirdInfo = new RobotInfo.Builder().create().setChatId(131).
                    setImgUrl(item.getType() == 1 ? item.getImage() : item.getVideoCover())
                    .setVideoUrl(item.getType() == 1 ? null : item.getVideoUrl())
                    .addTextDes1(new RobotBean.TextDes(item.getProblem(), 0))
                    .addTextDes2(new RobotBean.TextDes(item.getButton().get(0) + "", 1, 14))
                    .toJson().build();
            LogUtils2.logInfo("AAAAA", "type=" + item.getType() + ", img=" + (item.getType() == 1 ? item.getImage() : item.getVideoCover()) + ", video=" + item.getVideoUrl());
        }
    }


    /**
     * Public way to switch the opening reply. It appends at once, so it needs initViews to have
     * built the replies first.
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
        sendAutoReply();
    }

    /**
     * Receives option taps from the Otto bus. Type bits are tested in a fixed order and only the
     * first match acts; for example, type 5 (1|4) is answered as a reply and does not open the
     * chat app. Bit 1 looks up the reply by chatId and appends it with the tapped option's text as
     * the user's message. Bit 16 does nothing.
     */
    @com.squareup.otto.Subscribe
    public void onChatClick(ChatEvent event) {
        int chatId = event.getChatId();
        int type = event.getDes().getType();
        LogUtils2.logInfo("RobotChatFragment onChatClick chatId=" + chatId + ", des=" + event.getDes());
        if ((type & 1) == 1) {
            ChatRobotView.RobotInfoProvider infoProvider = replyProviders.get(chatId);
            if (infoProvider == null) {
                LogUtils2.logError("RobotChatFragment onChatClick err, chatId=" + chatId);
                return;
            }
            RobotInfo reply = infoProvider.getRobotInfo();
            String desc = event.getDes() != null ? event.getDes().getDes() : "";
            // The tapped message is passed as joint, so appendMessage can store it before the new
            // pair if it was never saved.
            appendMessage(reply, event.getRobotInfo(), desc, true);
        } else if ((type & 2) == 2) {//蓝牙设置
            openBluetoothSettings();
        } else if ((type & 4) == 4) {
            openQQChat();
        } else if ((type & 16) == 16) {

        } else if ((type & 32) == 32) {
            // The link must contain '?vid='. The part before it becomes the page URL and the part
            // after it the id.
            String[] s = event.getDes().getOtherStr().split("\\?vid=");
            ShuoyouDetail item = new ShuoyouDetail();
            item.setUrl(s[0]);
            item.setId(s[1]);
            FragmentLauncher.openShuoyouWeb(getContext(), item);
        } else if ((type & 64) == 64) {
            // Bit 64 sends ids containing 'C2' to one firmware screen and every other id to
            // another, passing the device id to both.
            if (devIdentification.contains("C2")) {
                FragmentLauncher.openFragment4228(getContext(), devIdentification);
            } else {
                FragmentLauncher.openFragment4208(getContext(), devIdentification);
            }
        }
    }

    /**
     * Returns the newest row, because items keeps the oldest first, or null when the list is
     * empty.
     */
    private RobotInfo getLastMessage() {
        return items.size() > 0 ? items.get(items.size() - 1) : null;
    }

    /**
     * Adds a reply to the list, and for taps also the user's message, tagged with the current
     * device. showTime marks a row that starts a new time group: the first row, or one more than
     * 120000 ms (two minutes) after the last. Example: last at 1000000 and now 1150000 give a gap
     * of 150000, so the time is shown. A null reply returns before anything is added.
     */
    public void appendMessage(RobotInfo robotInfo, RobotInfo joint, String content, boolean isSend) {
        if (robotInfo == null) {
            return;
        }
        // Device key, time and flags are set on the object returned by RobotInfo.copyInfo, not on
        // the provider's instance.
        robotInfo = RobotInfo.copyInfo(robotInfo);
        robotInfo.setDevKey(devIdentification);
        long now = System.currentTimeMillis();
        int showTime = 0;
        RobotInfo last = getLastMessage();
        if (last == null || now - last.getTime() > 120000L) {
            showTime = 1;
        }
        // For taps, joint is the bot message that was tapped and must not be null.
        if (isSend) {
            RobotInfo reqInfo = new RobotInfo.Builder().create().setUser(true).addTextDes1(new RobotBean.TextDes(content, 0)).toJson().build();
            reqInfo.setDevKey(devIdentification);
            if (showTime != 0) {
                reqInfo.setShowTime(1);
            }
            // If the tapped message was never stored, for example an opening reply added with
            // isSend false, it is saved first at its own time. The user row then gets now+1 and
            // the reply now+2. Otherwise the user row gets now and the reply now+1. Either way,
            // the stored times rise in display order for history reads.
            if (!joint.isInsertDb()) {
                joint.setInsertDb(true);
                DbManager.INSTANCE.addRobotInfo(joint);
                reqInfo.setTime(now + 1);
                DbManager.INSTANCE.addRobotInfo(reqInfo);
                robotInfo.setTime(now + 2);
                DbManager.INSTANCE.addRobotInfo(robotInfo);
            } else {
                reqInfo.setTime(now);
                DbManager.INSTANCE.addRobotInfo(reqInfo);
                robotInfo.setTime(now + 1);
                DbManager.INSTANCE.addRobotInfo(robotInfo);
            }
            items.add(reqInfo);
            items.add(robotInfo);
            // Two rows were added at the end, so the inserted range starts at size - 2.
            adapter.notifyItemRangeInserted(items.size() - 2, 2);
            scrollToBottom();
        } else {
            // Replies that are not taps are only shown, not written to DbManager. They are stored
            // later if the user taps one of their options, through the joint branch.
            robotInfo.setTime(now);
            if (showTime != 0) {
                robotInfo.setShowTime(1);
            }
            items.add(robotInfo);
            adapter.notifyItemInserted(items.size() - 1);
            scrollToBottom();
        }
    }

    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    /**
     * The null check covers calls made before initViews has created the controller.
     */
    protected void stopRefreshIndicator() {
        if (pullRefresher != null) {
            pullRefresher.refreshComplete();
        }
    }

    /**
     * Marks the first load as done. From then on onLoadData pages history instead of requesting
     * again, until initIdentification clears the flag.
     */
    @Override
    protected void showContentState() {
        super.showContentState();
        dataReady = true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.chat_robot_fragment;
    }

    @Override
    public void onScrolled2(RecyclerView recyclerView, int i, int i1) {

    }

    @Override
    public void onScrollStateChanged2(RecyclerView recyclerView, int i) {

    }

    @Override
    public void onLoadMore(RecyclerView recyclerView, int i) {
    }

    /**
     * Opens the chat app through a custom URI only when isQQInstalled finds one of its two package
     * names. Otherwise it shows a toast.
     */
    private void openQQChat() {
        if (isQQInstalled(ZApplication.getAppContext())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=100000000&version=1&src_type=web&web_src=http:://wpa.b.qq.com"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else {
            ToastUtils.showReplacingToast("请先安装QQ再试!");
        }
    }

    /**
     * Scans every installed package in turn and returns true at the first of the two package
     * names. A null list gives false.
     */
    private boolean isQQInstalled(Context context) {
        List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).packageName.equals("com.tencent.mobileqq") || list.get(i).packageName.equals("com.tencent.tim")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 打开系统蓝牙设置
     */
    private void openBluetoothSettings() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        getContext().startActivity(intent);
    }


    /**
     * Handles the device picker result, request code 8211. An empty identification keeps the
     * current device. devName is taken even when the id is unchanged, but data is rebuilt only for
     * a new id: the id is saved, pull-to-refresh is re-enabled, initIdentification resets
     * dataReady and hasMore, and onLoadData then goes through requestHelpData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8211 && data != null) {
            String identification = data.getStringExtra("identification");
            if (TextUtils.isEmpty(identification)) {
                ToastUtils.showReplacingToast("无效的设备！");
                return;
            }
            devName = data.getStringExtra("devName");
            if (!identification.equals(devIdentification)) { //重新加载数据
                devIdentification = identification;
                setPullRefreshEnabled(true);
                saveLastDev();
                initIdentification();
                onLoadData();
            }
        }
    }

    /**
     * Saves 'id' or 'id|name' under chat_robot_last_dev, the format that initIdentification
     * splits. For example, id AB12 with name Pad is saved as 'AB12|Pad'.
     */
    private void saveLastDev() {
        String dev;
        if (TextUtils.isEmpty(devName)) {
            dev = devIdentification;
        } else {
            dev = devIdentification + "|" + devName;
        }
        CommonConfig.getInstance().putString("chat_robot_last_dev", dev);
    }
}
