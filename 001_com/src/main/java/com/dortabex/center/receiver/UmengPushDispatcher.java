/*
 * Routes push payloads, given as an event code string and a JSON data string from the message's
 * extra map, to matching screens through the application context. Nothing is routed while the
 * first_enter preference is still true. Every listed code starts MainActivity when it is not
 * already in ActivityStack, parses data with Gson into the matching PushUmeng type and opens its
 * target. An unknown code, a null code, or any exception while parsing or launching falls back to
 * starting MainActivity.
 */
package com.dortabex.center.receiver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.umeng.message.entity.UMessage;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.PushUmeng;
import com.dortabex.center.business.manager.ActivityStack;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.MessageCenterActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.TencentGameDetailActivity;
import com.dortabex.center.ui.activity.TencentWebPageActivity;
import com.dortabex.center.ui.activity.WebViewActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.LinkThirdUtils;
import com.dortabex.center.utils.LogUtils2;

/**
 * The single instance is created when SingletonHolder is first loaded, which happens on the first
 * getInstance call.
 */
public class UmengPushDispatcher {
    private UmengPushDispatcher() {
    }

    public static UmengPushDispatcher getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final UmengPushDispatcher instance = new UmengPushDispatcher();
    }

    /**
     * Messages with a null extra map are dropped; missing event or data keys arrive as null and
     * reach the fallback in dispatchEvent.
     */
    public void handleUmengMessage(UMessage message) {
        if (message.extra != null) {
            String event = message.extra.get("event");
            String data = message.extra.get("data");
            dispatchEvent(event, data);
        }
    }

    public void dispatchEvent(String event, String data) {
        if (DefaultPrefs.getInstance().getBoolean("first_enter", true)) {
            //首次进入app前不处理推送
            return;
        }
        // Built before the switch so that both the default case and the catch block can start it;
        // NEW_TASK is needed when starting from the application context.
        Intent i = new Intent(ZApplication.getAppContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            switch (event) {
                case "1":
                    // MainActivity is started only when ActivityStack has none, and then the
                    // target screen is opened in the same call.
                    if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                        ZApplication.getAppContext().startActivity(i);
                    }

                    PushUmeng.PushGameDetail gameDetail = new Gson().fromJson(data, PushUmeng.PushGameDetail.class);
                    // The game id is turned into a string by concatenation, e.g. 1024 becomes
                    // "1024".
                    FragmentLauncher.openGameDetailNewTask(ZApplication.getAppContext(), gameDetail.getGameId() + "", "notification", false);
                    break;
                case "2":
                    if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                        ZApplication.getAppContext().startActivity(i);
                    }
                    PushUmeng.PushShuoyouDetail shuoyouDetail = new Gson().fromJson(data, PushUmeng.PushShuoyouDetail.class);
                    Intent shuoyouIntent = new Intent(ZApplication.getAppContext(), ShuoyouWebActivity.class);
                    shuoyouIntent.putExtra("shuoyou_data", shuoyouDetail.copyToShuoyouDetail());
                    shuoyouIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ZApplication.getAppContext().startActivity(shuoyouIntent);
                    break;
                case "3":
                    if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                        ZApplication.getAppContext().startActivity(i);
                    }
                    PushUmeng.PushSubject subject = new Gson().fromJson(data, PushUmeng.PushSubject.class);
                    // Subject type 1 opens the 4192 fragment with only the id; any other type
                    // opens 4121 with an id and enter_type bundle, like PushReceiver's event 6.
                    if (subject.getSubjectType() == 1)
                        FragmentLauncher.openFragment4192NewTask(ZApplication.getAppContext(), subject.getSubjectId() + "");
                    else {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("id", subject.getSubjectId() + "");
                        mBundle.putString("enter_type", "From Notification");
                        FragmentLauncher.openFragment4121NewTask(ZApplication.getAppContext(), mBundle);
                    }
                    break;
                case "4":
                    if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                        ZApplication.getAppContext().startActivity(i);
                    }
                    PushUmeng.PushWeb web = new Gson().fromJson(data, PushUmeng.PushWeb.class);
                    // Type 0 loads the URL inside WebViewActivity; any other type hands it to
                    // whichever app handles ACTION_VIEW for that URI, and if no app does,
                    // startActivity throws and the catch falls back to MainActivity.
                    if (web.getType() == 0) {
                        Intent walletIntent = new Intent(ZApplication.getAppContext(), WebViewActivity.class);
                        walletIntent.putExtra("url", web.getUrl());
                        walletIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ZApplication.getAppContext().startActivity(walletIntent);
                    } else {
                        Uri uri = Uri.parse(web.getUrl());
                        Intent outIntent = new Intent(Intent.ACTION_VIEW, uri);
                        outIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ZApplication.getAppContext().startActivity(outIntent);
                    }
                    break;
                case "6":
                    if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                        ZApplication.getAppContext().startActivity(i);
                    }
                    PushUmeng.TaoBao taoBao = new Gson().fromJson(data, PushUmeng.TaoBao.class);
                    if (taoBao.getType() == 0) {
                        LinkThirdUtils.openTaobaoUrl(taoBao.getUrl());
                    } else {
                        LinkThirdUtils.openThirdPartyUrl(taoBao.getUrl());
                    }
                    break;
                case "16":
                    if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                        ZApplication.getAppContext().startActivity(i);
                    }
                    // 仅登录后打开消息中心
                    if (!TextUtils.isEmpty(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")))) {
                        // The payload is parsed as PushWeb here only to read its message type.
                        PushUmeng.PushWeb message = new Gson().fromJson(data, PushUmeng.PushWeb.class);
                        MessageCenterActivity.start(ZApplication.getAppContext(), message.getMessageType());
                    }
                    break;
                case "17":
                    if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                        ZApplication.getAppContext().startActivity(i);
                    }
                    // Codes 17 and 18 share the PushTencentGame type: 17 opens game detail by
                    // package name, and 18 opens a web page only when its url is non-empty, so an
                    // empty url opens nothing beyond MainActivity.
                    PushUmeng.PushTencentGame tencentGame = new Gson().fromJson(data, PushUmeng.PushTencentGame.class);
                    TencentGameDetailActivity.start(ZApplication.getAppContext(), tencentGame.getPkgName());
                    break;
                case "18":
                    if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                        ZApplication.getAppContext().startActivity(i);
                    }
                    PushUmeng.PushTencentGame tencentWeb = new Gson().fromJson(data, PushUmeng.PushTencentGame.class);
                    if (!TextUtils.isEmpty(tencentWeb.getUrl())) {
                        TencentWebPageActivity.start(ZApplication.getAppContext(), tencentWeb.getUrl(), tencentWeb.getTitle());
                    }
                    break;
                default:
                    // Unlisted codes, such as "5", only open MainActivity, and here it is started
                    // even when it is already on the stack.
                    ZApplication.getAppContext().startActivity(i);
                    break;
            }
        } catch (Exception e) {
            // Any exception, including a NullPointerException from a null event or from missing
            // data parsed to null, is logged and MainActivity is started, which may start it a
            // second time if the case had already done so.
            LogUtils2.logError(e.toString());
            ZApplication.getAppContext().startActivity(i);
        }
    }
}
