/*
 * Gathers static helpers that build Intents and start screens. Most target SubActivity with an int
 * extra "fragment_type" naming the page and an optional Bundle under "args", going through
 * startSubFragment, which calls Context.startActivity, or startSubFragmentForResultFull, which
 * calls Activity.startActivityForResult so the caller's onActivityResult later gets the request
 * code back. Some helpers build their own Intents instead, either for standalone activities or to
 * set flags directly, and many first put fixed keys into a new Bundle. The class holds no state,
 * so the helpers can be called in any order.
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
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.SubActivity;
import com.dortabex.center.ui.activity.VideoPlayActivity;
import com.dortabex.center.utils.ToastUtils;

import java.util.List;

/**
 * 子页面启动工具类
 * 统一管理 SubActivity 和独立 Activity 的跳转逻辑
 */
public class SubPageLauncher {

    /**
     * 通用 SubFragment 启动方法
     */
    public static void startSubFragment(Context context, int fragmentType, Bundle args, int flags) {
        Intent intent = new Intent(context, SubActivity.class);
        // A flags value of 0 skips setFlags; a nonzero value replaces whatever flags the Intent
        // had rather than adding to them.
        if (flags != 0) {
            intent.setFlags(flags);
        }
        intent.putExtra("fragment_type", fragmentType);
        // A null args leaves out the "args" extra entirely, so the receiving page sees no Bundle.
        if (args != null) {
            intent.putExtra("args", args);
        }
        // Starting an Activity from a non-Activity Context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK, which is why some helpers below pass it.
        context.startActivity(intent);
    }

    /**
     * 启动 SubFragment（无参数）
     */
    public static void openSubFragment(Context context, int fragmentType) {
        // Shortcut for the common case: no Bundle and no extra flags.
        startSubFragment(context, fragmentType, null, 0);
    }

    /**
     * 启动 SubFragment（带 Flags）
     */
    public static void openSubFragmentWithFlags(Context context, int fragmentType, int flags) {
        startSubFragment(context, fragmentType, null, flags);
    }

    /**
     * 启动 SubFragment（带 Bundle）
     */
    public static void openSubFragmentWithArgs(Context context, int fragmentType, Bundle args) {
        startSubFragment(context, fragmentType, args, 0);
    }

    /**
     * 启动 SubFragment 并等待结果
     */
    public static void startSubFragmentForResult(android.app.Activity activity, int fragmentType, int requestCode) {
        // Forwards with null args and flags 0; the request code is handed back unchanged to the
        // caller's onActivityResult.
        startSubFragmentForResultFull(activity, fragmentType, requestCode, null, 0);
    }

    /**
     * 启动 SubFragment 并等待结果（带 Bundle）
     */
    public static void startSubFragmentForResultWithArgs(android.app.Activity activity, int fragmentType, int requestCode, Bundle args) {
        startSubFragmentForResultFull(activity, fragmentType, requestCode, args, 0);
    }

    /**
     * 启动 SubFragment 并等待结果（通用方法）
     */
    public static void startSubFragmentForResultFull(android.app.Activity activity, int fragmentType, int requestCode, Bundle args, int flags) {
        // Same extras as startSubFragment, but needs an Activity, because only an Activity can
        // receive the result.
        Intent intent = new Intent(activity, SubActivity.class);
        if (flags != 0) {
            intent.setFlags(flags);
        }
        intent.putExtra("fragment_type", fragmentType);
        if (args != null) {
            intent.putExtra("args", args);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开查看手柄按键页面（独立 Activity）
     */
    public static void openLookHandler(Context context, String keydata, String imgurl, String keyname) {
        // The three strings go into a nested Bundle under "lookkey" rather than as direct Intent
        // extras, so the target must read them out of that Bundle.
        Intent intent = new Intent(context, LookHandlerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keydata", keydata);
        bundle.putString("imgurl", imgurl);
        bundle.putString("keyname", keyname);
        intent.putExtra("lookkey", bundle);
        context.startActivity(intent);
    }

    /**
     * 打开查看键盘按键页面（独立 Activity）
     */
    public static void openLookKeyboard(Context context, String keydata, String imgurl, String keyname) {
        // Same keys and nesting as openLookHandler; only the target Activity differs.
        Intent intent = new Intent(context, LookKeyboardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keydata", keydata);
        bundle.putString("imgurl", imgurl);
        bundle.putString("keyname", keyname);
        intent.putExtra("lookkey", bundle);
        context.startActivity(intent);
    }

    // ========== 快捷方法：针对特定页面 ==========

    /**
     * 打开 4098 页面
     */
    public static void openDefaultPage(Activity activity) {
        openSubFragment(activity, 4098);
    }

    /**
     * 打开 4098 页面并等待结果
     */
    public static void openPageForResult(Activity activity, int requestCode) {
        startSubFragmentForResult(activity, 4098, requestCode);
    }

    /**
     * 打开包名页面（NEW_TASK启动模式）
     */
    public static void openPackagePage(Context context, String packageName) {
        // Same page type as openDefaultPage, but with the package name under "pkgName" and
        // NEW_TASK, so it can be called from a non-Activity Context.
        Bundle bundle = new Bundle();
        bundle.putString("pkgName", packageName);
        startSubFragment(context, 4098, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 打开页面4099并等待结果
     */
    public static void openPage4099(Activity activity, int requestCode) {
        // Result-returning page without arguments; the caller chooses the request code and matches
        // it in onActivityResult.
        startSubFragmentForResult(activity, 4099, requestCode);
    }

    /**
     * 打开页面4100并等待结果
     */
    public static void openPage4100(Activity activity, int requestCode) {
        startSubFragmentForResult(activity, 4100, requestCode);
    }

    /**
     * 打开页面4103并等待结果
     */
    public static void openPage4103(Activity activity, int requestCode) {
        startSubFragmentForResult(activity, 4103, requestCode);
    }

    /**
     * 打开页面4104并等待结果（带参数）
     */
    public static void openPage4104(Activity activity, int requestCode, Bundle args) {
        // args may be null, in which case no "args" extra is sent.
        startSubFragmentForResultWithArgs(activity, 4104, requestCode, args);
    }

    /**
     * 打开 4105 页面
     */
    public static void openPage4105(Context context) {
        openSubFragment(context, 4105);
    }

    /**
     * 打开 4113 页面
     */
    public static void openPage4113(Context context, Bundle args) {
        openSubFragmentWithArgs(context, 4113, args);
    }

    /**
     * 打开4114页面（搜索页面）
     */
    public static void openSearchPage(Context context, String searchKey, int position) {
        // searchKey is stored as a String and position as an int.
        Bundle bundle = new Bundle();
        bundle.putString("searchKey", searchKey);
        bundle.putInt("position", position);
        openSubFragmentWithArgs(context, 4114, bundle);
    }

    /**
     * 打开游戏页面
     */
    public static void openGamePage(Context context, String gameId, String enterPath, boolean isFromIndex) {
        // Keys are gameId, enter_path and isFromIndex; openGamePageNewTask sends the same keys to
        // the same type with NEW_TASK.
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("enter_path", enterPath);
        bundle.putBoolean("isFromIndex", isFromIndex);
        openSubFragmentWithArgs(context, 4116, bundle);
    }

    /**
     * 打开 4117 页面（NEW_TASK模式）
     */
    public static void openPage4117(Context context, Bundle args) {
        // args is passed straight through and may be null; NEW_TASK lets this start from any
        // Context.
        startSubFragment(context, 4117, args, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 打开 4118 页面并等待结果
     */
    public static void openPage4118(Activity activity, int requestCode, Bundle args) {
        startSubFragmentForResultWithArgs(activity, 4118, requestCode, args);
    }

    /**
     * 打开 4169 页面（NEW_TASK模式）
     */
    public static void openPage4169(Context context) {
        openSubFragmentWithFlags(context, 4169, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 打开 4242 页面（键盘检测，NEW_TASK模式）
     */
    public static void openPage4176(Context context) {
        openSubFragmentWithFlags(context, 4242, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 打开 4119 页面
     */
    public static void openPage4119(Context context) {
        openSubFragment(context, 4119);
    }

    /**
     * 打开 4121 页面
     */
    public static void openPage4121(Context context, Bundle args) {
        openSubFragmentWithArgs(context, 4121, args);
    }

    /**
     * 打开 4121 页面 - 使用 FLAG_ACTIVITY_NEW_TASK
     */
    public static void openPage4121NewTask(Context context, Bundle args) {
        // Builds the Intent directly instead of calling startSubFragment; setFlags leaves
        // FLAG_ACTIVITY_NEW_TASK as the only flag.
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra("fragment_type", 4121);
        intent.putExtra("args", args);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开 4121 页面 - 使用 FLAG_ACTIVITY_NEW_TASK
     */
    public static void openPage4121Clear(Context context, Bundle args) {
        // Builds the same Intent as openPage4121NewTask: type 4121, args under "args" and only
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra("fragment_type", 4121);
        intent.putExtra("args", args);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开 4128 页面
     */
    public static void openPage4128(Activity activity, Bundle args) {
        // Takes an Activity but calls the Context-based launcher, so no result comes back.
        openSubFragmentWithArgs(activity, 4128, args);
    }

    /**
     * 打开 4129 页面
     */
    public static void openPage4129(Context context, Bundle args) {
        openSubFragmentWithArgs(context, 4129, args);
    }

    /**
     * 打开 4130 页面
     */
    public static void openPage4130(Context context, Bundle args) {
        openSubFragmentWithArgs(context, 4130, args);
    }

    /**
     * 打开 4148 页面
     */
    public static void openPage4148(Context context, Bundle args) {
        openSubFragmentWithArgs(context, 4148, args);
    }

    /**
     * 打开 4131 页面
     */
    public static void openPage4131(Context context, Bundle args) {
        openSubFragmentWithArgs(context, 4131, args);
    }

    /**
     * 打开 4133 页面并等待结果
     */
    public static void openPage4133(Activity activity, Bundle args, int requestCode) {
        // Argument order differs from openPage4118: the Bundle comes before the request code.
        startSubFragmentForResultWithArgs(activity, 4133, requestCode, args);
    }

    /**
     * 打开4134页面
     */
    public static void openPage4134(Context context, Bundle args) {
        openSubFragmentWithArgs(context, 4134, args);
    }

    /**
     * 打开4167页面
     */
    public static void openPage4167(Context context, Bundle args) {
        openSubFragmentWithArgs(context, 4167, args);
    }

    /**
     * 打开4216页面（添加本地游戏，NEW_TASK模式）
     */
    public static void openPage4168(Context context) {
        // Sends type 4216 with NEW_TASK; openPage4216 targets the same type with an empty Bundle
        // and no flags.
        openSubFragmentWithFlags(context, 4216, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 打开4136页面
     */
    public static void openPage4136(Context context, Bundle args) {
        openSubFragmentWithArgs(context, 4136, args);
    }

    /**
     * 打开4137页面并等待结果
     */
    public static void openPage4137(Activity activity, int requestCode) {
        // Same page type as openFilePage, but without the "path" argument.
        startSubFragmentForResult(activity, 4137, requestCode);
    }

    /**
     * 打开4137页面并传入路径
     */
    public static void openFilePage(Activity activity, int requestCode, String path) {
        // The path goes under "path"; the result arrives with the caller's request code.
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        startSubFragmentForResultWithArgs(activity, 4137, requestCode, bundle);
    }

    /**
     * 打开游戏页面（NEW_TASK模式）
     */
    public static void openGamePageNewTask(Context context, String gameId, String enterPath, boolean isFromIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("enter_path", enterPath);
        bundle.putBoolean("isFromIndex", isFromIndex);
        // Built directly rather than through openGamePage so that FLAG_ACTIVITY_NEW_TASK can be
        // set on the Intent.
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra("fragment_type", 4116);
        intent.putExtra("args", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开 ShuoyouWebActivity 页面（独立Activity）
     */
    public static void openShuoyouWeb(Context context, ShuoyouDetail data) {
        // The ShuoyouDetail travels as one extra under "shuoyou_data"; the putExtra overload
        // chosen requires its type to be Parcelable or Serializable.
        Intent intent = new Intent(context, ShuoyouWebActivity.class);
        intent.putExtra("shuoyou_data", data);
        context.startActivity(intent);
    }

    /**
     * 打开页面4180
     */
    public static void openPage4180(Context context) {
        openSubFragment(context, 4180);
    }

    /**
     * 打开视频播放页面（独立Activity）
     */
    public static void openVideoPlay(Context context, Bundle args) {
        // addFlags keeps any existing flags and adds NEW_TASK, so the player can be opened from a
        // non-Activity Context; the Bundle travels under "videoData", not "args".
        android.content.Intent intent = new android.content.Intent(context, VideoPlayActivity.class);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("videoData", args);
        context.startActivity(intent);
    }

    /**
     * 打开直播视频页面（独立Activity - LiveVideoWebViewActivity）
     */
    public static void openLiveVideoWeb(Context context, Bundle args) {
        // Same Intent shape as openVideoPlay: NEW_TASK added and the Bundle under "videoData".
        android.content.Intent intent = new android.content.Intent(context, LiveVideoWebViewActivity.class);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("videoData", args);
        context.startActivity(intent);
    }

    /**
     * 打开页面4185
     */
    public static void openPage4185(Context context) {
        openSubFragment(context, 4185);
    }

    /**
     * 打开设备页面（connectType=0）
     */
    public static void openDevicePage(Context context, int deviceType) {
        // connectType is fixed at 0 here, with deviceType sent alongside it as an int.
        Bundle args = new Bundle();
        args.putInt("connectType", 0);
        args.putInt("deviceType", deviceType);
        openSubFragmentWithArgs(context, 4198, args);
    }

    /**
     * 打开手柄页面（connectType=0）
     */
    public static void openHandlePage(Context context, String handleName) {
        // Page 4183 receives handleName plus connectType 0.
        Bundle args = new Bundle();
        args.putString("handleName", handleName);
        args.putInt("connectType", 0);
        openSubFragmentWithArgs(context, 4183, args);
    }

    /**
     * 打开手柄页面并等待结果（isSelected 为 true 时 connectType=1，否则为 0）
     */
    public static void openHandlePageForResult(android.app.Activity context, String handleName, boolean isSelected) {
        Bundle args = new Bundle();
        args.putString("handleName", handleName);
        // Example: isSelected true sends connectType 1, false sends 0.
        args.putInt("connectType", isSelected ? 1 : 0);
        // The request code is fixed at 4100 instead of being chosen by the caller, so the caller's
        // onActivityResult must match 4100.
        startSubFragmentForResultWithArgs(context, 4183, 4100, args);
    }

    /**
     * 打开页面4184
     */
    public static void openPage4184(Context context) {
        openSubFragment(context, 4184);
    }

    /**
     * 打开 4121 页面（专题）
     */
    public static void openPostPage(Context context, String postId) {
        // Page 4121 receives the post id under the "id" key.
        Bundle bundle = new Bundle();
        bundle.putString("id", postId);
        openSubFragmentWithArgs(context, 4121, bundle);
    }

    /**
     * 打开 4121 页面（专题，NEW_TASK模式）
     */
    public static void openPostPageNewTask(Context context, String postId) {
        Bundle bundle = new Bundle();
        // Uses the same "id" key on page 4121 as openPostPage.
        bundle.putString("id", postId);
        Intent intent = new Intent(context, SubActivity.class);
        intent.putExtra("fragment_type", 4121);
        intent.putExtra("args", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开页面4193并等待结果
     */
    public static void openPage4193(Activity activity, int requestCode) {
        startSubFragmentForResult(activity, 4193, requestCode);
    }

    /**
     * 打开页面4185（我的云端键位）并等待结果
     */
    public static void openSelectPage(Activity activity, boolean isSelect, int requestCode) {
        // isSelect is stored as a boolean; openPage4185 opens the same page type with no arguments
        // and no result.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSelect", isSelect);
        startSubFragmentForResultWithArgs(activity, 4185, requestCode, bundle);
    }

    /**
     * 打开标签页面
     */
    public static void openTagPage(Context context, String regionType, String tagName) {
        Bundle bundle = new Bundle();
        bundle.putString("regionType", regionType);
        bundle.putString("tagName", tagName);
        openSubFragmentWithArgs(context, 4195, bundle);
    }

    /**
     * 打开请求页面
     */
    public static void openRequestPage(Context context, int requestType, String userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("requestType", requestType);
        bundle.putString("userId", userId);
        openSubFragmentWithArgs(context, 4233, bundle);
    }

    /**
     * 打开用户相关页面
     */
    public static void openUserPage(Context context, String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        openSubFragmentWithArgs(context, 4240, bundle);
    }

    /**
     * 打开设备名称页面
     */
    public static void openDeviceNamePage(Context context, String deviceName) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", deviceName);
        // Same page type as openDevicePage, but only deviceName is set; connectType and deviceType
        // are not sent.
        openSubFragmentWithArgs(context, 4198, bundle);
    }

    /**
     * 打开页面4208
     */
    public static void openDevPage(Context context, String dev) {
        Bundle bundle = new Bundle();
        bundle.putString("dev", dev);
        openSubFragmentWithArgs(context, 4208, bundle);
    }

    /**
     * 打开页面4209
     */
    public static void openPage4209(Context context) {
        openSubFragment(context, 4209);
    }

    /**
     * 打开带类型参数的页面
     */
    public static void openTypedPage(Context context, String pageType, String id, String tag) {
        Bundle bundle = new Bundle();
        // The id parameter is stored under "typeId", not "id", and tag is a String here.
        bundle.putString("pageType", pageType);
        bundle.putString("typeId", id);
        bundle.putString("tag", tag);
        openSubFragmentWithArgs(context, 4210, bundle);
    }

    /**
     * 打开带标签参数的页面
     */
    public static void openTagPageById(Context context, int tag) {
        Bundle bundle = new Bundle();
        // tag is stored as an int here, unlike openTypedPage where the same key holds a String.
        bundle.putInt("tag", tag);
        openSubFragmentWithArgs(context, 4211, bundle);
    }

    /**
     * 打开URL页面（4214）
     */
    public static void openUrlPage4212(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // openUrlPage4212 and openUrlPage4215 both put the url under "url" and send page type
        // 4214.
        openSubFragmentWithArgs(context, 4214, bundle);
    }

    /**
     * 打开URL页面（4214）
     */
    public static void openUrlPage4215(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        openSubFragmentWithArgs(context, 4214, bundle);
    }

    /**
     * 打开页面4216（带空Bundle）
     */
    public static void openPage4216(Context context) {
        // An empty Bundle still produces an "args" extra, so the page receives a non-null, empty
        // Bundle instead of none.
        Bundle bundle = new Bundle();
        openSubFragmentWithArgs(context, 4216, bundle);
    }

    /**
     * 打开页面4229（带空Bundle）
     */
    public static void openPage4229(Context context) {
        Bundle bundle = new Bundle();
        openSubFragmentWithArgs(context, 4229, bundle);
    }

    /**
     * 打开页面4230（带空Bundle）
     */
    public static void openPage4230(Context context) {
        Bundle bundle = new Bundle();
        openSubFragmentWithArgs(context, 4230, bundle);
    }

    /**
     * 打开页面4231（带空Bundle）
     */
    public static void openPage4231(Context context) {
        Bundle args = new Bundle();
        openSubFragmentWithArgs(context, 4231, args);
    }

    /**
     * 打开QQ聊天（客服）
     */
    public static void openQqChat(Context context) {
        // Lists installed packages and compares each name against two fixed package names; finding
        // either one is enough, and the loop runs to the end even after a match.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        boolean installed = false;
        if (pinfo != null) {
            for (int j = 0; j < pinfo.size(); j++) {
                String pn = pinfo.get(j).packageName;
                if(pn.equals("com.tencent.mobileqq")||pn.equals("com.tencent.tim")){
                    installed = true;
                }
            }
        }
        if(installed){
            // When one is present, a VIEW Intent for a fixed custom-scheme URI is started for that
            // app to handle; otherwise a toast asks the user to install it first.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=123456789&version=1&src_type=web&web_src=http:://wpa.b.qq.com"));
            // setFlags leaves FLAG_ACTIVITY_CLEAR_TOP as the only flag on this Intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(intent);
        }else{
            ToastUtils.showToastReplacing("请先安装QQ再试!");
        }
    }
}
