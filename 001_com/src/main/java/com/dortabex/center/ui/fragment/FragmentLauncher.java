/*
 * Static helpers that start the app's screens. Most of them go to SubActivity with an int extra
 * "fragment_type" that selects the page and an optional Bundle extra "args". They all end in
 * startFragment or startFragmentForResult, or build the same two extras by hand. A few start other
 * activities directly, each with its own extra key. The for-result forms need an Activity, and the
 * reply comes back to that Activity with the given request code. The last helper checks for two
 * installed packages and opens a chat through a VIEW Intent, or shows a toast if neither is
 * installed.
 */
package com.dortabex.center.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.ui.activity.LiveVideoWebViewActivity;
import com.dortabex.center.ui.activity.LookHandlerActivity;
import com.dortabex.center.ui.activity.LookKeyboardActivity;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.activity.VideoPlayActivity;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/**
 * Fragment 启动工具类。
 *
 * 统一入口 {@link #startFragment(Context, int, Bundle, int)} 会跳转到
 * {@link SubActivity} 并通过 fragment_type 指定目标 Fragment。
 */
public class FragmentLauncher {

    // ─── 统一启动入口 ───

    public static void startFragment(Context mContext, int type, Bundle args, int flag) {
        // All the shorter startFragment overloads end here. A flag of 0 leaves the new Intent's
        // flags as they are. Any other value replaces them whole through setFlags, so callers pass
        // one combined mask.
        Intent intent = new Intent(mContext, SubActivity.class);
        if (flag != 0) {
            intent.setFlags(flag);
        }
        // SubActivity gets the page from the int extra "fragment_type" and its arguments from the
        // Bundle extra "args". A null args leaves that extra out instead of storing null.
        intent.putExtra("fragment_type", type);
        if (args != null) {
            intent.putExtra("args", args);
        }
        // Starting from a Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK in flag.
        // The helpers below that pass it can be called that way.
        mContext.startActivity(intent);
    }

    /**
     * The overloads fill what they do not take with null args and a zero flag, so the launch has
     * no "args" extra and default flags.
     */
    public static void startFragment(Context mContext, int type) {
        startFragment(mContext, type, null, 0);
    }

    public static void startFragmentWithFlags(Context mContext, int type, int flag) {
        startFragment(mContext, type, null, flag);
    }

    public static void startFragment(Context mContext, int type, Bundle args) {
        startFragment(mContext, type, args, 0);
    }

    /**
     * The result forms take an Activity because startActivityForResult belongs to it. The reply
     * arrives in that Activity's onActivityResult under requestCode.
     */
    public static void startFragmentForResult(Activity mContext, int type, int requestCode) {
        startFragmentForResult(mContext, type, requestCode, null, 0);
    }

    public static void startFragmentForResult(Activity mContext, int type, int requestCode, Bundle args) {
        startFragmentForResult(mContext, type, requestCode, args, 0);
    }

    public static void startFragmentForResult(Activity mContext, int type, int requestCode,
                                              Bundle args, int flag) {
        // Builds the same two extras as startFragment, so SubActivity sees the same data whichever
        // way the page was opened.
        Intent intent = new Intent(mContext, SubActivity.class);
        if (flag != 0) {
            intent.setFlags(flag);
        }
        intent.putExtra("fragment_type", type);
        if (args != null) {
            intent.putExtra("args", args);
        }
        mContext.startActivityForResult(intent, requestCode);
    }

    // ─── 具体跳转方法 ───

    public static void openLookHandler(Context context, String keydata, String imgurl, String keyname) {
        // The three strings travel inside one nested Bundle under "lookkey", not as separate
        // extras, so the receiving activity must unpack that Bundle first. openLookKeyboard builds
        // the same Bundle for a different activity.
        Intent intent = new Intent(context, LookHandlerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keydata", keydata);
        bundle.putString("imgurl", imgurl);
        bundle.putString("keyname", keyname);
        intent.putExtra("lookkey", bundle);
        context.startActivity(intent);
    }

    public static void openLookKeyboard(Context context, String keydata, String imgurl, String keyname) {
        Intent intent = new Intent(context, LookKeyboardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keydata", keydata);
        bundle.putString("imgurl", imgurl);
        bundle.putString("keyname", keyname);
        intent.putExtra("lookkey", bundle);
        context.startActivity(intent);
    }

    /**
     * Both openMainPage overloads launch page type 4098 with no args and no flags.
     */
    public static void openMainPage(Activity ctx) {
        startFragment((Context) ctx, 4098);
    }

    public static void openMainPageForResult(Activity ctx, int requestCode) {
        startFragmentForResult(ctx, 4098, requestCode);
    }

    /**
     * Same page type as openMainPage, but with a "pkgName" argument and NEW_TASK, so it can be
     * called with a non-Activity Context.
     */
    public static void openAppDetail(Context context, String pkgName) {
        Bundle bundle = new Bundle();
        bundle.putString("pkgName", pkgName);
        startFragment(context, 4098, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void openMainPage(Context mContext) {
        startFragment(mContext, 4098);
    }

    /**
     * Only forwards to openMainPageForResult with the same request code.
     */
    public static void startPageForResult(Activity ctx, int requestCode) {
        openMainPageForResult(ctx, requestCode);
    }

    public static void openFragment4099ForResult(Activity ctx, int requestCode) {
        startFragmentForResult(ctx, 4099, requestCode);
    }

    public static void openFragment4100ForResult(Activity ctx, int requestCode) {
        startFragmentForResult(ctx, 4100, requestCode);
    }

    public static void openFragment4103ForResult(Activity ctx, int requestCode) {
        startFragmentForResult(ctx, 4103, requestCode);
    }

    public static void openFragment4105(Context context) {
        startFragment(context, 4105);
    }

    public static void openFragment4113(Context context, Bundle args) {
        startFragment(context, 4113, args);
    }

    /**
     * The keys "searchKey" and "position" must match the ones the target page reads. position is
     * passed on unchanged.
     */
    public static void openSearchResult(Context context, String searchKey, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("searchKey", searchKey);
        bundle.putInt("position", position);
        startFragment(context, 4114, bundle);
    }

    /**
     * isFromIndex is stored as a boolean, so the target must read it with getBoolean.
     * openGameDetailNewTask builds the same three arguments and adds NEW_TASK.
     */
    public static void openGameDetail(Context context, String gameId, String enter_path, boolean isFromIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("enter_path", enter_path);
        bundle.putBoolean("isFromIndex", isFromIndex);
        startFragment(context, 4116, bundle);
    }

    public static void openFragment4243(Context context, String gameId) {
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        startFragment(context, 4243, bundle);
    }

    public static void openTutorial(Context context, String typeName, String identification, String tutorialUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("typeName", typeName);
        bundle.putString("identification", identification);
        bundle.putString("tutorialUrl", tutorialUrl);
        startFragment(context, 4192, bundle);
    }

    public static void openSpecial(Context context, int specialId, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("specialId", specialId);
        bundle.putString("title", title);
        startFragment(context, 4245, bundle);
    }

    /**
     * Passes an empty Bundle, so the "args" extra is present but holds no keys. The no-args
     * overloads leave the extra out instead.
     */
    public static void openFragment4246(Context context) {
        Bundle bundle = new Bundle();
        startFragment(context, 4246, bundle);
    }

    public static void openPointTotal(Context mContext, String point) {
        Bundle bundle = new Bundle();
        bundle.putString("pointTotal", point);
        startFragment(mContext, 4247, bundle);
    }

    public static void openFragment4117(Context mContext, Bundle bundle) {
        startFragment(mContext, 4117, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void openFragment4118ForResult(Activity mContext, int requestCode, Bundle bundle) {
        startFragmentForResult(mContext, 4118, requestCode, bundle);
    }

    public static void openFragment4169(Context mContext) {
        startFragmentWithFlags(mContext, 4169, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void openFragment4176(Context mContext) {
        startFragmentWithFlags(mContext, 4242, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void openFragment4119(Context mContext) {
        startFragment(mContext, 4119);
    }

    public static void openFragment4121(Context mContext, Bundle bundle) {
        startFragment(mContext, 4121, bundle);
    }

    /**
     * 以 NEW_TASK 标志打开 4121
     */
    public static void openFragment4121NewTask(Context context, Bundle bundle) {
        // Builds the Intent by hand instead of calling startFragment. The Bundle is put even when
        // null, and NEW_TASK replaces any other flags. openFragment4121NewTaskAlt builds the same
        // Intent.
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra("fragment_type", 4121);
        intent.putExtra("args", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openFragment4121NewTaskAlt(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra("fragment_type", 4121);
        intent.putExtra("args", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openFragment4128(Activity ctx, Bundle bundle) {
        startFragment((Context) ctx, 4128, bundle);
    }

    public static void openFragment4129(Context mContext, Bundle bundle) {
        startFragment(mContext, 4129, bundle);
    }

    public static void openFragment4130(Context mContext, Bundle bundle) {
        startFragment(mContext, 4130, bundle);
    }

    public static void openFragment4148(Context mContext, Bundle bundle) {
        startFragment(mContext, 4148, bundle);
    }

    /**
     * Forwards to openFragment4148, so both open the same page with the caller's Bundle.
     */
    public static void openShuoyouList(Context mContext, Bundle bundle) {
        openFragment4148(mContext, bundle);
    }

    public static void openFragment4131(Context mContext, Bundle bundle) {
        startFragment(mContext, 4131, bundle);
    }

    public static void openFragment4133ForResult(Activity activity, Bundle bundle, int requestCode) {
        startFragmentForResult(activity, 4133, requestCode, bundle);
    }

    public static void openFragment4134(Context mContext, Bundle bundle) {
        startFragment(mContext, 4134, bundle);
    }

    public static void openFragment4167(Context mContext, Bundle bundle) {
        startFragment(mContext, 4167, bundle);
    }

    public static void openFragment4168(Context mContext) {
        startFragmentWithFlags(mContext, 4168, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void openFragment4136(Context mContext, Bundle bundle) {
        startFragment(mContext, 4136, bundle);
    }

    public static void openFragment4137ForResult(Activity context, int i) {
        startFragmentForResult(context, 4137, i);
    }

    /**
     * 带初始路径打开 4137（ForResult）
     */
    public static void openFilePathForResult(Activity activity, int requestCode, String currPath) {
        // Same page type as openFragment4137ForResult, now with currPath under "path". The reply
        // still goes to activity under requestCode.
        Bundle bundle = new Bundle();
        bundle.putString("path", currPath);
        startFragmentForResult(activity, 4137, requestCode, bundle);
    }

    public static void openGameDetailNewTask(Context context, String gameId, String enter_path, boolean isFromIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("enter_path", enter_path);
        bundle.putBoolean("isFromIndex", isFromIndex);
        // Built by hand with the same extras and flag that startFragment(context, 4116, bundle,
        // NEW_TASK) would set, so SubActivity receives the same Intent either way.
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra("fragment_type", 4116);
        intent.putExtra("args", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * ShuoyouWebActivity
     */
    public static void openShuoyouWeb(Context context, ShuoyouDetail data) {
        // putExtra takes ShuoyouDetail only as a Serializable or Parcelable. The activity reads it
        // back under "shuoyou_data".
        Intent intent = new Intent(context, ShuoyouWebActivity.class);
        intent.putExtra("shuoyou_data", data);
        context.startActivity(intent);
    }

    /**
     * 视频播放  VideoPlayActivity
     */
    public static void openVideoPlay(Context context, Bundle bundle) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        // addFlags on a new Intent has the same effect as setFlags here. The Bundle goes under
        // "videoData", the key openLiveVideoWebView also uses for its own activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("videoData", bundle);
        context.startActivity(intent);
    }

    /**
     * LiveVideoWebViewActivity
     */
    public static void openLiveVideoWebView(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LiveVideoWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("videoData", bundle);
        context.startActivity(intent);
    }

    public static void openFragment4185(Context context) {
        startFragment(context, 4185);
    }

    public static void openDeviceConnect(Context context, int deviceType) {
        Bundle bundle = new Bundle();
        // This helper and openHandleConnect both put connectType 0; here only deviceType changes
        // from call to call.
        bundle.putInt("connectType", 0);
        bundle.putInt("deviceType", deviceType);
        startFragment(context, 4198, bundle);
    }

    public static void openHandleConnect(Context context, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("handleName", name);
        bundle.putInt("connectType", 0);
        startFragment(context, 4183, bundle);
    }

    public static void openFaq(Context context, Bundle bundle) {
        startFragment(context, 4182, bundle);
    }

    /**
     * A reply to the user's feedback, and one of the user's feedbacks: both open the feedback page.
     */
    public static void openFeedReply(Context context, Bundle bundle) {
        startFragment(context, 4152, bundle);
    }

    /**
     * Opens the same page type as openFeedReply; the caller's bundle is the only difference
     * between the two calls.
     */
    public static void openFeedbackDetail(Context context, Bundle bundle) {
        startFragment(context, 4152, bundle);
    }

    /**
     * A game's gift bags are on its detail page.
     */
    public static void openGameGiftBag(Context context, Bundle bundle) {
        // bundle must not be null, or getString fails. The value read under "gameid" is passed on
        // as gameId, with an empty enter path and isFromIndex false.
        openGameDetail(context, bundle.getString("gameid"), "", false);
    }

    /**
     * Back to the main screen's home tab after the account was deleted.
     */
    public static void openAfterAccountDeleted(Activity activity) {
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity and
        // delivers this Intent to it through onNewIntent instead of creating a new one. The int 2
        // under "is_delete_use_key" travels with it.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("is_delete_use_key", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void openFragment4184(Context context) {
        startFragment(context, 4184);
    }

    public static void openFragment4192(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        startFragment(context, 4121, bundle);
    }

    public static void openFragment4192NewTask(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra("fragment_type", 4121);
        intent.putExtra("args", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openFragment4193ForResult(Activity context, int requestCode) {
        startFragmentForResult(context, 4193, requestCode);
    }

    /**
     * forResult is passed as a boolean argument, and the reply comes back to context under
     * requestCode.
     */
    public static void openFragment4162ForResult(Activity context, boolean forResult, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("forResult", forResult);
        startFragmentForResult(context, 4185, requestCode, bundle);
    }

    /**
     * requestType and userId use the same keys here and in openFragment4369; only the page type
     * differs.
     */
    public static void openFragment4233(Context context, int requestType, String userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("requestType", requestType);
        bundle.putString("userId", userId);
        startFragment(context, 4233, bundle);
    }

    public static void openFragment4369(Context context, int requestType, String userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("requestType", requestType);
        bundle.putString("userId", userId);
        startFragment(context, 4369, bundle);
    }

    public static void openFragment4240(Context context, String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        startFragment(context, 4240, bundle);
    }

    public static void openFragment4228(Context context, String deviceName) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", deviceName);
        startFragment(context, 4198, bundle);
    }

    public static void openFragment4208(Context context, String dev) {
        Bundle bundle = new Bundle();
        bundle.putString("dev", dev);
        startFragment(context, 4208, bundle);
    }

    public static void openFragment4209(Context context) {
        startFragment(context, 4209);
    }

    public static void openFragment4210(Context context, String pageType, String typeId, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("pageType", pageType);
        bundle.putString("typeId", typeId);
        bundle.putString("tag", tag);
        startFragment(context, 4210, bundle);
    }

    public static void openFragment4211(Context context, int tag) {
        Bundle bundle = new Bundle();
        bundle.putInt("tag", tag);
        startFragment(context, 4211, bundle);
    }

    public static void openFragment4244(Context context, int tag, boolean hasFinish) {
        Bundle bundle = new Bundle();
        bundle.putInt("tag", tag);
        bundle.putBoolean("hasFinish", hasFinish);
        startFragment(context, 4180, bundle);
    }

    public static void openFragment4212(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        startFragment(context, 4214, bundle);
    }

    public static void openFragment4215(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        startFragment(context, 4214, bundle);
    }

    public static void openFragment4216(Context context) {
        // Combines an empty args Bundle with NEW_TASK, so this one works with a non-Activity
        // Context.
        startFragment(context, 4216, new Bundle(), Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void openFragment4229(Context context) {
        startFragment(context, 4229, new Bundle());
    }

    public static void openFragment4230(Context context) {
        startFragment(context, 4230, new Bundle());
    }

    public static void openFragment4231(Context context) {
        startFragment(context, 4231, new Bundle());
    }

    /**
     * QQ 联系客服：已安装 QQ 或 TIM 时打开会话，否则提示安装
     */
    public static void openQqChat(Context context) {
        // Checks every installed package and does not stop at the first match. A match on either
        // of the two package names sets the flag.
        boolean isQQInstalled = false;
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> infoList = manager.getInstalledPackages(0);
        // A null list counts as no match and leads to the toast.
        if (infoList != null) {
            for (PackageInfo packageInfo : infoList) {
                if (packageInfo.packageName.equals("com.tencent.mobileqq")
                        || packageInfo.packageName.equals("com.tencent.tim")) {
                    isQQInstalled = true;
                }
            }
        }
        if (isQQInstalled) {
            // The chat opens through a VIEW Intent on a custom URI scheme, so it resolves only if
            // an installed app handles that scheme.
            Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=100000000&version=1&src_type=web&web_src=http:://wpa.b.qq.com");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setFlags(67108864);
            intent.setAction("android.intent.action.VIEW");
            context.startActivity(intent);
        } else {
            // Otherwise nothing is launched and only the install prompt is shown.
            ToastUtils.showReplacingToast("请先安装QQ再试!");
        }
    }
}
