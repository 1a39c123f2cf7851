/*
 * Decides how a tapped game is launched, using the shared AppConfig fields and the device checks
 * in DeviceUtils. startGame first sends the user to a device-type settings flow when a user id and
 * level are set but no device type is known for that id. Otherwise it records the launch, posts a
 * list refresh and picks a start mode, 1 or 2, from the stored per-package inject mode or the
 * game's default, asking through OpenGameDialog on some devices. startGameWithMode then either
 * starts the package directly and sends two reports, or opens CheckConnectActivity1 with a step
 * code, sometimes only after an InjectManager2 inject of type 2 succeeds. AppConfig.startMode
 * carries the choice between the two methods, so it must be set before startGameWithMode runs.
 */
package com.dortabex.center.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.business.manager.ActivityStack;
import com.dortabex.center.business.manager.AppInjectModeManager;
import com.dortabex.center.business.manager.AppLaunchTimeManager;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.http.api.request.RequestExecutor;
import com.dortabex.center.business.network.util.UrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.RefreshAllGameListEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.CheckConnectActivity1;
import com.dortabex.center.ui.inject.InjectManager2;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.widget.dialog.OpenGameDialog;

public class GameOpenUtils {
    /**特殊游戏包名组*/
    private static final String[] GAME_PACKAGE_NAMES = new String[] {
            "com.bilibili.deadcells.mobile.aligames","com.bilibili.deadcells.mobile.mi","com.bilibili.deadcells.mobile",
            "com.bilibili.deadcells.mobile.huawei","com.bilibili.deadcells.mobile.nearme.gamecenter",
            "com.netease.wotb.huawei","com.netease.wotb",
            "com.netease.wotb.vivo","com.netease.wotb.nearme.gamecenter","com.netease.wotb.mi",
            "com.tencent.tmgp.yongyong.tksjsjz"
    };


    /**
     * gameInfo must be non-null, since its package name is read before any check. The Gson
     * serialisation of the whole record is used only for the debug log.
     */
    public static void startGame(final Context context, final GameInfoList gameInfo) {
        String json = new Gson().toJson(gameInfo);
        Log.d("GameOpenUtils-json",json);
        final String packageName = gameInfo.getPackname();

        Log.d("GameOpenUtils","Config.otherDeviceClass:"+AppConfig.selectedLevel);
        Log.d("GameOpenUtils","DeviceTypeSettingUtils.getDeviceType(Config.handleName):"+ DeviceTypeUtils.getDeviceType(AppConfig.userIdText));

        // All three conditions must hold: userIdText non-empty, selectedLevel non-zero and
        // getDeviceType returning -1 for that id. Then nothing is recorded or launched; gameInfo
        // is handed to the settings flow instead.
        if (!TextUtils.isEmpty(AppConfig.userIdText)
                && AppConfig.selectedLevel != 0
                && DeviceTypeUtils.getDeviceType(AppConfig.userIdText) == -1) {

            // toggleDeviceTypeSettings needs an Activity, so a non-Activity context is replaced by
            // the top of ActivityStack.
            if (context instanceof Activity){
                DeviceTypeUtils.toggleDeviceTypeSettings((Activity) context,gameInfo);
            }else {
                Activity activity=ActivityStack.getInstance().getTopActivity();
                DeviceTypeUtils.toggleDeviceTypeSettings(activity,gameInfo);
            }
        } else {
            // Recording the launch time and posting the refresh happen before any launch decision,
            // so they also happen when the flow ends at the check page rather than starting the
            // game.
            AppLaunchTimeManager.getInstance().recordAppLaunch(packageName);
            BusProvider.post(new RefreshAllGameListEvent());

            // With no user id the 'virtual_toggle' preference (default true) decides. When it is
            // false the game starts directly and is reported with launcher mode 4, without the
            // openGame report used in startGameWithMode. Otherwise the check page opens with step
            // 2 when the socket is not connected and step 4 when it is.
            if (TextUtils.isEmpty(AppConfig.userIdText)) {
                if (!PreferenceManager.getInstance().getBoolean("virtual_toggle", true)) {
                    PackageUtils.launchGame(context, packageName);
                    //上报打开游戏接口
                    reportGameStart(context, 4, packageName);
                } else if (!SocketClient.isConnect) {
                    CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 2, packageName);
                } else {
                    CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 4, packageName);
                }
            } else {
                // A stored per-package mode overrides the game's default, and -1 means nothing is
                // stored. Only the value 2 counts as script mode. Example: stored -1 with
                // injectmode 2 gives true; stored 1 gives false whatever the default is.
                int injectMode = AppInjectModeManager.getInstance().getInjectMode(packageName);
                boolean suggestedScript;
                if (injectMode == -1) {
                    suggestedScript = gameInfo.getInjectmode() == 2;
                } else {
                    suggestedScript = injectMode == 2;
                }
                boolean isCloudRunning = gameInfo.getCloudflag() == 1;
                // The dialog appears only for script-suggested, non-cloud games on mode-dialog or
                // special devices. The positive button sets startMode 1, the negative sets 2, and
                // both set startModeChosen.
                if (suggestedScript && !isCloudRunning && (DeviceUtils.isModeDialogDevice() || DeviceUtils.isSpecialDevice())) {
                    Activity activity = ZApplication.getCurrentActivity();
                    // The dialog is anchored on the current activity's decor view, so
                    // ZApplication.getCurrentActivity() must be non-null on this path.
                    OpenGameDialog openGameDialog = new OpenGameDialog(context, activity.getWindow().getDecorView());
                    openGameDialog.setDialogClickListener(new OpenGameDialog.DialogClickListener() {

                        @Override
                        public void onPositiveClick(View view) {
                            AppConfig.startMode = 1;
                            AppConfig.startModeChosen = true;
                            startGameWithMode(context, gameInfo);
                        }

                        @Override
                        public void onNegativeClick(View view) {
                            AppConfig.startMode = 2;
                            AppConfig.startModeChosen = true;
                            startGameWithMode(context, gameInfo);
                        }
                    });
                    openGameDialog.show();
                } else {
                    // Without a dialog the mode follows the suggestion directly, script giving 2
                    // and otherwise 1, and startModeChosen is left unchanged.
                    AppConfig.startMode = suggestedScript ? 2 : 1;
                    startGameWithMode(context, gameInfo);
                }
            }
        }
    }
    /**
     * Mode 2 aims to start the game itself; any other startMode value goes through the connection
     * checks. The number after the title is the step code given to CheckConnectActivity1. The
     * longer overloads add a switch label, a hint and a target mode number.
     */
    public static void startGameWithMode(final Context context, final GameInfoList gameInfo) {
        final String packageName = gameInfo.getPackname();
        if(AppConfig.startMode == 2){
            // On direct-launch devices mode 2 starts at once and sends both reports. Elsewhere a
            // switchable iOS or mapping mode first leads to the check page asking to switch to
            // native mode (target 1).
            if(DeviceUtils.isDirectLaunchDevice()){
                PackageUtils.launchGame(context,packageName);
                //上报打开游戏
                reportOpenGame();
                //上报打开游戏接口
                reportGameStart(context,4,packageName);
            }else {
                if (DeviceUtils.isIosMode() && DeviceUtils.canSwitchMode()) {
                    CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 3, "切换为原生模式", "当前为iOS模式，需重开蓝牙", 1, packageName);
                }else if(DeviceUtils.isMappingMode() && DeviceUtils.canSwitchMode()){
                    CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 3, "切换为原生模式", "当前为映射模式，需重开蓝牙", 1, packageName);
                } else {
                    PackageUtils.launchGame(context,gameInfo.getPackname());
                    //上报打开游戏
                    reportOpenGame();
                    //上报打开游戏接口
                    reportGameStart(context,4,packageName);
                }
            }
        }else {
            // For mode 1 on direct-launch devices, a MediaTek device without a socket connection
            // gets step 2. When no foreground inject is needed or one is already running, step 4
            // opens at once. Otherwise an inject of type 2 starts, and step 4 opens only after it
            // reports success.
            if (DeviceUtils.isDirectLaunchDevice()) {
                if (PackageUtils.isMediaTekDevice() && !SocketClient.isConnect) {
                    CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 2, packageName);
                } else if (!DeviceUtils.needsForegroundInject() || InjectManager2.getInstance().isRunning()) {
                    CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 4, packageName);
                } else {
                    // The listener is set before startInject is called, so it is in place for any
                    // state change the start produces. Reports with another type or with isInject
                    // false open nothing.
                    InjectManager2.getInstance().setInjectStateListener(new InjectManager2.InjectStateListener() {
                        @Override
                        public void onStateChanged(boolean isInject, int injectType) {
                            if (injectType == 2 && isInject) {
                                CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 4, packageName);
                            }
                        }
                    });
                    InjectManager2.getInstance().startInject(2);
                }
            } else if (SocketClient.isConnect) {
                if(isGameSpecial(packageName)) {
                    if (DeviceUtils.isIosMode() || DeviceUtils.isMappingMode()) {
                        CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 4, packageName);
                    } else {
                        CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 3, "切换为映射模式", "当前为原生模式，需重开蓝牙", 2, packageName);
                    }
                }else {
                    if (DeviceUtils.isIosMode() && DeviceUtils.canSwitchMode()) {
                        CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 3, "切换为高级映射模式", "当前为iOS模式，需重开蓝牙", 1, packageName);
                    }else if(DeviceUtils.isMappingMode() && DeviceUtils.canSwitchMode()) {
                        CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 3, "切换为高级映射模式", "当前为映射模式，需重开蓝牙", 1, packageName);
                    } else {
                        // Android 12 及以上：该游戏先启动注入，完成后再打开检测页
                        if (Build.VERSION.SDK_INT >= 31 && "com.tencent.tmgp.pubgmhd".equals(packageName)) {
                            // When an inject is already running, control falls through to open
                            // step 4 directly. The return stops the page from opening before the
                            // new inject reports success.
                            if (!InjectManager2.getInstance().isRunning()) {
                                InjectManager2.getInstance().setInjectStateListener(new InjectManager2.InjectStateListener() {
                                    @Override
                                    public void onStateChanged(boolean isInject, int injectType) {
                                        if (injectType == 2 && isInject) {
                                            CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 4, packageName);
                                        }
                                    }
                                });
                                InjectManager2.getInstance().startInject(2);
                                return;
                            }
                        }
                        CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 4, packageName);
                    }
                }
            }else if (PackageUtils.isMediaTekDevice()) {
                if(DeviceUtils.isIosMode() || DeviceUtils.isMappingMode()){
                    CheckConnectActivity1.start(context,"启动这个游戏你还需要：",2,"切换为高级映射模式","当前为灵通模式，需重开蓝牙",1,packageName,1);
                }else {
                    CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 2, packageName);
                }
            } else if (DeviceInfo.subClass == 1 || DeviceInfo.subClass == 2 || DeviceInfo.subClass == 3) {
                if(isGameSpecial(packageName)) {
                    if (DeviceUtils.isIosMode() || DeviceUtils.isMappingMode()) {
                        CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 2, packageName);
                    } else {
                        CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 3, "切换为映射模式", "当前为iOS模式，需重开蓝牙", 2, packageName);
                    }
                }else {
                    if (DeviceUtils.isIosMode() || DeviceUtils.isMappingMode()) {
                        CheckConnectActivity1.start(context,"启动这个游戏你还需要：",2,"切换为高级映射模式","当前为灵通模式，需重开蓝牙",1,packageName,1);
                    } else {
                        CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 2, packageName);
                    }
                }
            } else {
                if (DeviceUtils.isIosMode()) {
                    if(DeviceUtils.canSwitchMode()) {
                        CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 3, "切换为映射模式", "当前为iOS模式，需重开蓝牙", 2, packageName);
                    }else {
                        CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 4, packageName);
                    }
                } else if(DeviceUtils.isMappingMode()){
                    CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 4, packageName);
                }else if (DeviceUtils.canSwitchMode()) {
                    CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 3, "切换为映射模式", "当前为原生模式，需重开蓝牙", 2, packageName);
                }else{
                    CheckConnectActivity1.start(context, "启动这个游戏你还需要：", 2, packageName);
                }
            }
        }

    }

    /**
     * Sends an 'openGame' request with the common params, the encoded stored 'key_account_name'
     * value and the constant 3. Both success callbacks are empty, so no caller waits on or reads
     * the result.
     */
    private static void reportOpenGame() {
        String pwd = StringUtils.encode(PreferenceManager.getInstance().getString("key_account_name", ""));
        RequestBuilder builder = new RequestBuilder()
                .addCommonParams()
                .addParam(pwd)
                .addParam(3);
        String url = UrlBuilder.buildUrl(AppContext.getInstance(), "openGame", builder);
        new RequestExecutor()
                .setTag("openGame")
                .setUrl(url)
                .build()
                .execute(new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult response, boolean isFromCache) {
                    }

                    @Override
                    public void onSuccess(BaseResult response) {
                    }
                });
    }

    // 打开游戏 上报接口
    private static void reportGameStart(Context context, int launcherMode, String packageName) {
        // Builder params are positional: version name, device id, launcherMode, the encoded
        // 'key_user_id' value, then the package. Every caller shown passes launcherMode 4.
        String pwd = StringUtils.encode(PreferenceManager.getInstance().getString("key_user_id", ""));
        RequestBuilder builder = new RequestBuilder()
                .addCommonParams()
                .addParam(DeviceInfo2.getVersionName(context))
                .addParam(DeviceInfo2.getDeviceId(ZApplication.getContext()))
                .addParam(launcherMode)
                .addParam(pwd)
                .addParam(packageName);
        String url = UrlBuilder.buildUrl(AppContext.getInstance(), "gameStart", builder);
        new RequestExecutor()
                .setTag("gameStart")
                .setUrl(url)
                .build()
                .execute(new ResponseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult response, boolean isFromCache) {
                    }

                    @Override
                    public void onSuccess(BaseResult response) {
                    }
                });
    }

    /**
     * openGame and the three methods after it only delegate: isSpecialGame and shouldSkipGame
     * return isGameSpecial, and isSpecialGameRunning returns isCurrentGameSpecial.
     */
    public static void openGame(Context context, GameInfoList gameInfo) {
        startGame(context, gameInfo);
    }

    public static boolean isSpecialGame(String gamePkgName) {
        return isGameSpecial(gamePkgName);
    }

    public static boolean isSpecialGameRunning() {
        return isCurrentGameSpecial();
    }

    public static boolean shouldSkipGame(String gamePkgName) {
        return isGameSpecial(gamePkgName);
    }

    //判断当前游戏是否在特殊的包名组里边
    public static boolean isCurrentGameSpecial(){
        // Checks AppConfig.selectedTag rather than a passed name. On a device that isn't special
        // the result is false without looking at the list.
        if(DeviceUtils.isSpecialDevice()){
            for(String s : GAME_PACKAGE_NAMES){
                if(s.equals(AppConfig.selectedTag)){
                    return true;
                }
            }
        }
        return false;
    }

    //判断指定包名的游戏是否在特殊的包名组里边
    public static boolean isGameSpecial(String gamePkgName){
        // The match is exact and case-sensitive. A null name gives false, because equals is called
        // on the list entries.
        if(DeviceUtils.isSpecialDevice()){
            for(String s : GAME_PACKAGE_NAMES){
                if(s.equals(gamePkgName)){
                    return true;
                }
            }
        }
        return false;
    }

}
