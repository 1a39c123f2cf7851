/*
 * Handles push broadcasts whose actions start with cn.jpush.android, but only while a decoded
 * account name is stored in DefaultPrefs. When a notification is tapped, the JSON under the EXTRA
 * key is parsed into a MessageBean and routed by its event code to an activity, a screen or a full
 * local logout. Custom messages are parsed the same way and, depending on the code, show a points
 * or medal dialog, save a birthday gift value, post a forced-logout event, or raise the stored
 * unread count and message history before NotificationEvent is posted. A received notification is
 * parsed, and nothing else is done with it here.
 */
package com.dortabex.center.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.MedalListData;
import com.dortabex.center.bean.MessageBean;
import com.dortabex.center.business.manager.ActivityStack;
import com.dortabex.center.business.manager.CollectManager;
import com.dortabex.center.business.manager.MessageHistory;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BirthdayGiftEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.LoginOutEvent;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.NotificationEvent;
import com.dortabex.center.business.otto.ShopJumpEvent;
import com.dortabex.center.business.otto.YouBIChangeEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.widget.PointsToastDialog;
import com.dortabex.center.ui.widget.dialog.MedalWearDialog;
import com.dortabex.center.utils.BirthdayGiftHelper;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

/**
 * Keeps state in fields across one broadcast: onReceive replaces messageBean and gson on every
 * call, and the delayed points dialog reads messageBean later, when its task runs.
 */
public class PushReceiver extends BroadcastReceiver {
    private MessageBean messageBean;
    private Gson gson;
    /**
     * Bound to the main looper, so the delayed points dialog is posted to the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        Bundle bundle = paramIntent.getExtras();

        // A fresh bean is set before any parsing, so the MESSAGE_RECEIVED branch still has a bean
        // to act on when the extras string is empty.
        messageBean = new MessageBean();
        gson = new Gson();

        // 未登录时不处理推送
        if (TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")))) {
            // Returning here drops every action, including taps on notifications, so tapping a
            // notification does nothing while no account name is stored.
            return;
        }
        // For a plain received notification only the EXTRA JSON is read and parsed; the bean is
        // not used further in this branch.
        if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(paramIntent.getAction())) {
            //收到了通知
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            if (!TextUtils.isEmpty(extras)) {
                messageBean = gson.fromJson(extras, MessageBean.class);
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(paramIntent.getAction())) {
            //点击了通知
            String extras = paramIntent.getExtras().getString("cn.jpush.android.EXTRA");
            LogUtils2.logInfo("ACTION_NOTIFICATION_OPENED" + " 收到推送extras:" + extras);
            LogUtils2.writeMappingLog("ACTION_NOTIFICATION_OPENED" + " 收到推送extras:" + extras);
            if (!TextUtils.isEmpty(extras)) {
                messageBean = gson.fromJson(extras, MessageBean.class);
                if (messageBean != null) {
                    // Routes by event code. Codes 5 and 13 both open game detail but take the id
                    // from eventid and gameid respectively, and any unlisted code falls to the
                    // default, which opens MainActivity just as code 0 does.
                    switch (messageBean.getEvent()) {
                        case 0://打开主页
                            Intent newIntent = new Intent(paramContext,
                                    MainActivity.class);
                            // NEW_TASK is needed because the receiver's context is not an
                            // activity; RESET_TASK_IF_NEEDED lets an existing app task be reset to
                            // its front door when it is brought forward.
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            paramContext.startActivity(newIntent);
                            break;
                        case 5://游戏详情
                            FragmentLauncher.openGameDetailNewTask(paramContext, messageBean.getEventid(), "notification", false);
                            break;
                        case 6://专题详情
                            Bundle mBundle = new Bundle();
                            mBundle.putString("id", messageBean.getEventid());
                            mBundle.putString("enter_type", "From Notification");
                            // The id and enter_type bundle is what the subject screen receives;
                            // enter_type marks the entry as coming from a notification.
                            FragmentLauncher.openFragment4121NewTaskAlt(paramContext, mBundle);
                            break;
                        case 7://内部html页面
                            CommonWebviewActivity.startWithUrl(paramContext, messageBean.getUrl());
                            break;
                        case 8://说游
                            Intent intent2 = new Intent(paramContext,
                                    ShuoyouWebActivity.class);
                            intent2.putExtra("shuoyou_data",
                                    messageBean.getShuoyou());
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            paramContext.startActivity(intent2);
                            break;
                        case 9://外部网页跳转
                            Intent walletIntent = new Intent(paramContext, WebViewActivity.class);
                            // Case 9 takes the page address from eventid, not from url as case 7
                            // does.
                            walletIntent.putExtra("url", messageBean.getEventid());
                            walletIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            paramContext.startActivity(walletIntent);
                            break;
                        case 13:
                            FragmentLauncher.openGameDetailNewTask(paramContext, messageBean.getGameid(), "notification", false);
                            break;
                        case 15://积分商城
                            // Sets the shared sort order and posts ShopJumpEvent(2) before the
                            // launch, so listeners that are already alive can react; the isindex
                            // and index 3 extras ask MainActivity to select index 3.
                            AppState.sortOrder = 2;
                            BusProvider.post(new ShopJumpEvent(2));
                            Intent newIntent11 = new Intent(paramContext,
                                    MainActivity.class);
                            newIntent11.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            newIntent11.putExtra("isindex",
                                    true);
                            newIntent11.putExtra("index", 3);
                            paramContext.startActivity(newIntent11);
                            break;
                        case 16://账号登出
                            // Clears the local session and shows a toast without opening any
                            // screen.
                            logout();
                            break;
                        default:
                            Intent newIntent12 = new Intent(paramContext,
                                    MainActivity.class);
                            newIntent12.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            paramContext.startActivity(newIntent12);
                            break;
                    }
                }
            }
        } else if ("cn.jpush.android.intent.CONNECTION".equals(paramIntent.getAction())) {
            paramIntent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(paramIntent.getAction())) {
            String extras = paramIntent.getExtras().getString("cn.jpush.android.EXTRA");
            LogUtils2.logInfo("ACTION_MESSAGE_RECEIVED" + " 收到推送extras:" + extras);
            LogUtils2.writeMappingLog("ACTION_MESSAGE_RECEIVED" + " 收到推送extras:" + extras);
            LogUtils2.logDebug("jPush-log", "MESSAGE_RECEIVED");

            if (!TextUtils.isEmpty(extras)) {
                messageBean = gson.fromJson(extras, MessageBean.class);
            }
            if (messageBean != null) {
                LogUtils2.logDebug("jPush-log", "extras:" + extras);
                // Event 14 is a points notice. When AppState.isOfflineMode is true, the dialog is
                // shown over the top activity after 2000 ms; otherwise a key of
                // title#score#scoreType is queued in ZApplication.pendingKeys, e.g. title "Bonus",
                // score 50 and type 1 give "Bonus#50#1". Either way YouBIChangeEvent is posted and
                // the method returns, so this message is neither counted nor stored in history.
                if (messageBean.getEvent() == 14) {
                    if (AppState.isOfflineMode) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Any exception while building or showing the dialog is caught and
                                // printed, so the delayed task does not throw on the main thread.
                                try {
                                    Activity topActivity = ActivityStack.getInstance().getTopActivity();
                                    // messageBean is read from this receiver's field when the task
                                    // runs, two seconds after the broadcast.
                                    new PointsToastDialog(topActivity, messageBean.getPushTitle(),
                                            messageBean.getGameScore(), messageBean.getGameScoreType()).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                    } else {
                        ZApplication.pendingKeys.add(messageBean.getPushTitle() + "#" + messageBean.getGameScore() + "#" + messageBean.getGameScoreType());
                    }
                    BusProvider.post(new YouBIChangeEvent());
                    return;
                } else if (messageBean.getEvent() == 18) {
                    // Event 18 stores the score as a string through BirthdayGiftHelper and, when
                    // AppState.isOfflineMode is true, also posts BirthdayGiftEvent; unlike event
                    // 14 it goes on to the unread count below.
                    new BirthdayGiftHelper().saveBirthdayGiftCoin(messageBean.getGameScore() + "");
                    if (AppState.isOfflineMode) {
                        BusProvider.post(new BirthdayGiftEvent());
                    }
                } else if (messageBean.getEvent() == 17) {
                    // Event 17 builds a medal DTO from the bean's fields in constructor order and
                    // shows it only when the top activity is a BaseFragmentActivity; with any
                    // other top activity no dialog appears, but the message is still counted.
                    MedalListData.MedalListDTO medal = new MedalListData.MedalListDTO(messageBean.getId(), messageBean.getTitle(), messageBean.getIcon(), messageBean.getIsObtain(), messageBean.getIsWear(), messageBean.getPoint(), messageBean.getDuration(), messageBean.getEntityReward());
                    Activity topActivity = ActivityStack.getInstance().getTopActivity();
                    if (topActivity instanceof BaseFragmentActivity) {
                        BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) topActivity;
                        final MedalWearDialog dialog = new MedalWearDialog(medal, -1, true);
                        try {
                            dialog.show(fragmentActivity.getSupportFragmentManager(), "MedalWearDialog");
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Event 403 posts LoginOutEvent with the memo text and returns before counting, so
                // it never reaches history or NotificationEvent.
                if (messageBean.getEvent() == 403) {
                    BusProvider.post(new LoginOutEvent(messageBean.getMemo()));
                    return;
                }
                Log.i("##############", "KEY_NEWMESSAGE_COUNT");
                // Every message that gets here sets the new-message flag, adds one to
                // new_message_count (counting from 0 when unset) and stores the bean,
                // re-serialised as JSON, in MessageHistory.
                DefaultPrefs.getInstance().putBoolean("new_message_tips", true);
                DefaultPrefs.getInstance().putInt("new_message_count", DefaultPrefs.getInstance().getInt("new_message_count", 0) + 1);
                MessageHistory.getInstance().addMessage(gson.toJson(messageBean));
            }
            // Posted after any MESSAGE_RECEIVED that did not return early, including when parsing
            // left the bean null.
            BusProvider.post(new NotificationEvent());
        }
    }

    /**
     * Removes the stored account and shop keys, all cookies, message history and collect data, and
     * resets shared UI flags. It then posts NotificationEvent and LogoutEvent so that listeners
     * refresh, and shows a toast.
     */
    private void logout() {
        // Read before the key is removed below, because logoutYouzan needs the decoded id.
        String userId = DefaultPrefs.getInstance().getString("key_user_id", "");
        // 删除用户相关信息
        DefaultPrefs.getInstance().remove("key_user_id");
        DefaultPrefs.getInstance().remove("key_account_name");
        DefaultPrefs.getInstance().remove("key_account_pwd");
        DefaultPrefs.getInstance().remove("key_account_info");
        DefaultPrefs.getInstance().remove("key_account_verify");
        logoutYouzan(StringUtils.decode(userId));
        DefaultPrefs.getInstance().remove("yz_open_id");
        DefaultPrefs.getInstance().remove("youzan_key");
        DefaultPrefs.getInstance().remove("youzan_value");
        // removeAllCookie clears every WebView cookie held by the app, not just this account's.
        CookieManager.getInstance().removeAllCookie();
        MessageHistory.getInstance().clearMessages();
        CollectManager.getInstance().clear();
        CollectManager.ready = false;
        AppState.isSwipeEnabled = false;
        AppState.isDialogShowing = false;
        BusProvider.post(new NotificationEvent());
        BusProvider.post(new LogoutEvent());
        ToastUtils.showReplacingToast("您已在其它设备永久注销了该用户");
    }

    /**
     * Sends a yzLogout request to the pub URL with the device id and the user id, skipping the
     * cache and forcing the network; with an empty id nothing is sent. Both callbacks are empty,
     * so success and failure lead to the same local state.
     */
    public void logoutYouzan(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(userId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "yzLogout", builder);
        new HttpRequester.RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false)
                .setForceNetwork(true)
                .build().execute(new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, boolean isCache) {
            }

            @Override
            public void onFailed(BaseResult error) {
            }
        }, "yzLogout");
    }
}
