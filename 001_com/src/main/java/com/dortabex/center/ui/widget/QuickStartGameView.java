/*
 * Shows the user's games as a row of icons and reports installed apps and game lists to servers.
 * refresh, or a CommonEvent of type 19, loads games through GameListManager. setData falls back to
 * the "MineAllGame" cache when the result is empty or failed, then stamps launch and add times,
 * sorts, drops duplicate packages, rebuilds the icons and uploads the comma-joined package list.
 * Update badges come from the "pkgname_update" preference, which reportGameUpdates writes after
 * comparing the server's version codes with the installed ones. Bus handlers run only while the
 * view is attached to a window.
 */
package com.dortabex.center.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BTAppUpdateInfoItem;
import com.dortabex.center.bean.BTInstalledApp;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.SendMineGameData;
import com.dortabex.center.bean.TcAppUpdateInfo;
import com.dortabex.center.bean.TcBaseData;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.manager.AppAddTimeManager;
import com.dortabex.center.business.manager.AppInjectModeManager;
import com.dortabex.center.business.manager.AppLaunchTimeManager;
import com.dortabex.center.business.manager.GameInfoListCache;
import com.dortabex.center.business.manager.GameListManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.business.otto.PackageInstallEvent;
import com.dortabex.center.business.otto.PackageUninstallEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.TencentGameDetailActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.dialog.ApkConfirmDialog;
import com.dortabex.center.ui.widget.dialog.SwitchInjectModeDialog;
import com.dortabex.center.utils.GameOpenUtils;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class QuickStartGameView extends RelativeLayout {
    private ChangeKeyListener changeKeyListener;
    private LinearLayout gameIconLayout;
    /**
     * Passed to GameListManager.refreshGameList; the install and uninstall handlers set it to true
     * before reloading.
     */
    private boolean forceRefresh=true;
    /**
     * The list currently rendered, sorted and deduplicated; setData refills it in place and
     * uploadGameList reads its order.
     */
    private List<GameInfoList> gameList= new ArrayList<>();
    private float maxHeight=50;
    private boolean loaded=false;
    /**
     * Set to true when the add-game button or the permission dialog's confirm button is tapped,
     * and through setClickPermissions.
     */
    private boolean clickPermissions;
    /**
     * Built once on the first onNotEnoughApps callback and reused, so repeated callbacks show one
     * dialog instead of stacking new ones.
     */
    private AlertDialog permissionDialog;
    public interface ChangeKeyListener{}

    public void setChangeKeyListener(ChangeKeyListener changeKeyListener){
        this.changeKeyListener=changeKeyListener;
    }

    public QuickStartGameView(Context context) {
        this(context, null);
    }

    public QuickStartGameView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public QuickStartGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    protected void initView(){
        // Inflating with this view as root attaches the layout's children directly to it, so
        // findViewById in bindViews can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.quick_start_game_view, this);
        bindViews();
    }
    private void bindViews(){
        gameIconLayout=(LinearLayout)findViewById(R.id.game_icon_layout);
        ((View)this.findViewById(R.id.top)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide listener below posts the same event type 25, so subscribers see a tap
                // on the top area and a slide alike.
                BusProvider.post(new CommonEvent(25));
            }
        });
        ((View)this.findViewById(R.id.add_game)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPermissions=true;
                 // Opens the fragment with the application context rather than this view's
                 // context.
                 FragmentLauncher.openFragment4216(ZApplication.getAppContext());
            }
        });

        View root=(View)this.findViewById(R.id.layout);

        ((InterceptLayout)this.findViewById(R.id.intercept_layout)).setOnSlideListener(new InterceptLayout.OnSlideListener() {
            @Override
            public void onSlide() {
                BusProvider.post(new CommonEvent(25));
            }
        });
        // setOnClickListener marks the view clickable even with a null listener, so taps on the
        // root area are consumed here instead of passing to views behind it.
        root.setOnClickListener(null);
    }

    public void refresh(){
        loadGameData();
        // A successful report sets AppState.isActivationShown to true, after which later refreshes
        // skip the report.
        if (hasEnoughGames() && !AppState.isActivationShown) {
            reportInstalledApps();
        }
    }

    private boolean hasEnoughGames() {
        String sendString = GameListManager.getInstance().buildMineGameJson();
        List<SendMineGameData> mineList = new Gson().fromJson(sendString, new TypeToken<List<SendMineGameData>>() {}.getType());
        // The same threshold of two entries gates reportInstalledApps and uploadGameList.
        return mineList.size() >= 2;
    }

    private void reportInstalledApps() {
        String sendString = GameListManager.getInstance().buildMineGameJson();
        List<SendMineGameData> mineList = new Gson().fromJson(sendString, new TypeToken<List<SendMineGameData>>() {}.getType());
        // The threshold is checked again so the method holds its rule even when called without
        // hasEnoughGames.
        if (mineList.size() < 2) {
            return;
        }
        List<String> news = new ArrayList<>();
        for (SendMineGameData data : mineList) {
            news.add(data.getPackname());
        }
        // Starts the separate update-check request first; on success it rewrites the badge
        // preference, which renderGameList reads on its next run.
        reportGameUpdates();
        List<BTInstalledApp> installedInfoList= getInstallGameList();

        OpenApiClient.getInstance().reportInstalledApps(new TcDataCallback<TcBaseDataResponse<TcBaseData>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcBaseData> dataBTResponse, boolean needUpgrade) {
                if (dataBTResponse != null && dataBTResponse.getBody() != null) {
                    int ret= dataBTResponse.getBody().getRet();
                    // Only a non-null body with ret 0 sets the flag, so a failed report leaves it
                    // false and the next refresh tries again.
                    if(ret==0){
                        AppState.isActivationShown = true;
                    }
                }
            }
            @Override
            public void onRawResponse(String response) {
                LogUtils2.logDebugChecked("openReportInstalledApp------- "+response);
            }
            @Override
            public void onError(Exception error) {
            }
        }, news, installedInfoList );
    }

    private void renderGameList(){
        HashMap<String, Integer> pkgUpdateMap= getStringStringHashMap();//判断是否已更新
        // The map is null when nothing is stored or the JSON does not parse; the null check below
        // treats null as no updates.
        try {
            LogUtils2.logDebugChecked("pkgUpdateMap------- json "+ pkgUpdateMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Old icons are cleared first, so an empty gameList leaves the row empty, which the empty
        // branch of setData relies on.
        gameIconLayout.removeAllViews();
        if(gameList!=null && gameList.size()>0){
            for(final GameInfoList gameModel:gameList){
                // Inflated without a parent, so the item's own layout_ attributes are not applied
                // and addView below gives it the layout's default parameters.
                View gameItem = LayoutInflater.from(getContext()).inflate(R.layout.tencent_game_item_game_history, null);

                RoundImageView gameIcon= (RoundImageView)gameItem.findViewById(R.id.item_game_history_img);
                LinearLayout updateView =(LinearLayout) gameItem.findViewById(R.id.update);

                boolean hasUpdate=false;
                // The badge depends only on the package name being a key; the stored version code
                // is not compared here.
                if(pkgUpdateMap != null && pkgUpdateMap.containsKey(gameModel.getPackname())){
                    updateView.setVisibility(View.VISIBLE);
                    hasUpdate=true;
                }else {
                    updateView.setVisibility(View.GONE);
                }
                // If the package is not installed, the exception is printed and the icon view
                // keeps what the inflated layout gave it.
                if(gameModel.isLocalGame()){
                    //本地游戏，直接从本地应用列表中获取图标
                    try {
                        PackageManager packageManager = ZApplication.getAppContext().getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(gameModel.getPackname(), 0);
                        if (applicationInfo != null) {
                            GlideUtils.loadRoundedImageWithDrawable(gameIcon,"",40,applicationInfo.loadIcon(packageManager));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }else {
                    GlideUtils.loadRoundedImage( gameIcon,gameModel.getIconpath(),40,R.mipmap.logo_dortabex);
                }
                // hasUpdate is reassigned above, so this effectively final copy is what the
                // anonymous listener is allowed to capture.
                boolean hasUpdateFinal = hasUpdate;
                gameIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A game with an update first asks whether to open it or to go to its
                        // detail page; otherwise it goes straight to the launch-mode dialog.
                        if (hasUpdateFinal) {
                            ApkConfirmDialog confirmDialog=new ApkConfirmDialog(getContext(),gameModel.getPackname());
                            confirmDialog.setListener(new ApkConfirmDialog.ConfirmListener() {
                                @Override
                                public void onOpenGame() {
                                    showInjectModeDialog(gameModel);
                                    confirmDialog.dismiss();
                                }
                                @Override
                                public void onUpdate() {
                                    TencentGameDetailActivity.start(getContext(), gameModel.getPackname());
                                    confirmDialog.dismiss();
                                }
                            });
                            confirmDialog.show();

                        }else {
                            showInjectModeDialog(gameModel);
                        }
                    }
                });
                gameIconLayout.addView(gameItem);
            }
        }
    }


    private void showInjectModeDialog(final GameInfoList gameInfoList) {
        // A mode recorded for the package wins; -1 means nothing is recorded, and the game's own
        // injectmode is used instead.
        int oldInjectMode = AppInjectModeManager.getInstance().getInjectMode(gameInfoList.getPackname());
        if (oldInjectMode == -1) {
            if (gameInfoList != null) {
                oldInjectMode = gameInfoList.getInjectmode();
            }
        }
        SwitchInjectModeDialog switchModeDialog = new SwitchInjectModeDialog(new SwitchInjectModeDialog.ModeSelectListener() {
            @Override
            public void onModeSelected(int injectMode) {
                // The choice is recorded per package before saveInjectMode, so the next dialog for
                // this game starts from it.
                AppInjectModeManager.getInstance().recordInjectMode(gameInfoList.getPackname(), injectMode);
                saveInjectMode(gameInfoList.getPackname(), injectMode,gameInfoList);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt("mode_key", oldInjectMode);
        bundle.putString("game_name_key", gameInfoList.getGameName());
        bundle.putBoolean("from_game_list_key", false);
        switchModeDialog.setArguments(bundle);
        // The context is cast to MainActivity, so this view must be hosted in a MainActivity for
        // the dialog to be shown.
        switchModeDialog.show(((MainActivity)getContext()).getSupportFragmentManager(), "SwitchInjectModeDialog");
    }

    private HashMap<String,Integer> getStringStringHashMap() {
        // The stored JSON maps package name to the newer version code reported by the server, as
        // written in reportGameUpdates.
        String json= DefaultPrefs.getInstance().getString("pkgname_update","");
        HashMap<String,Integer> pkgUpdateMap=null;
        try {
            pkgUpdateMap= new Gson().fromJson(json, new TypeToken<HashMap<String, Integer>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgUpdateMap;
    }

    public void setClickPermissions(boolean clickPermissions) {
        this.clickPermissions = clickPermissions;
    }

    private void saveInjectMode(String packageName, int injectMode,GameInfoList gGameInfoList) {
        // Only the in-memory game object gets the mode. The game is launched only on API 23 and
        // above; on older versions the choice is just recorded.
        gGameInfoList.setInjectmode(injectMode);
        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            GameOpenUtils.openGame(getContext(), gGameInfoList);
        }
    }

    @Subscribe
    public void commonEventChange(CommonEvent commonEvent) {
        // Only event type 19 triggers a refresh; other common events are ignored here.
        if(commonEvent.getEventType() == 19){
            if(gameIconLayout != null){
                refresh();
            }
        }
    }





    private void loadGameData() {
        GameListManager.getInstance().refreshGameList(forceRefresh, new GameListManager.GameListCallback() {
            @Override
            public void onLoaded(List<GameInfoList> mineList) {
                if (mineList != null && mineList.size() > 0) {
                    // A non-empty result replaces the cache, which setData falls back on whenever
                    // a later load yields nothing.
                    GameInfoListCache.getInstance().saveGameInfoList("MineAllGame", mineList);
                } else {
                    GameInfoListCache.getInstance().saveGameInfoList("MineAllGame", new ArrayList<GameInfoList>());
                }
                setData(mineList);
            }
            @Override
            public void onFailed(BaseResult errorResult) {
                // Failure leaves the cache untouched, so setData(null) shows the last saved list.
                setData(null);
            }

            @Override
            public void onEmpty() {
                //本地和云端都没有游戏数据时的回调
                LogUtils2.logDebug("QuickStartGameView-log", "loadData onEmpty");
                // Unlike failure, this case overwrites the cache with an empty list first, so the
                // fallback in setData finds nothing and the row is cleared.
                GameInfoListCache.getInstance().saveGameInfoList("MineAllGame", new ArrayList<GameInfoList>());
                setData(null);
            }

            @Override
            public void onErrorCode(int resultCode) {
                setData(null);
            }

            @Override
            public void onNotEnoughApps() {
                // The last cached list is still shown, and the user is then asked to grant
                // app-list access; confirming opens the system settings for this app.
                setData(null);
                    if (permissionDialog == null) {
                        permissionDialog = new AlertDialog.Builder(getContext())
                                .setTitle(StringHelper.getStringRes(R.string.apply_permission))
                                .setMessage(StringHelper.getStringRes(R.string.get_app_list_permission))
                                .setPositiveButton(StringHelper.getStringRes(R.string.btn_commit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        clickPermissions = true;
                                        SystemUtils.openAppSettings(getContext());
                                    }
                                })
                                .create();
                    }
                    // Showing only when not already visible keeps repeated callbacks from calling
                    // show on an open dialog.
                    if (!permissionDialog.isShowing()) {
                        permissionDialog.show();
                    }
            }
        });
    }

    private void setData(List<GameInfoList> mineList) {
        List<GameInfoList> data;
        // An empty or missing result falls back to the cache. For example, an empty result with a
        // cached [A, B] renders A and B; if the cache is also empty or null, the else branch
        // clears the row.
        if (mineList == null || mineList.size() <= 0) {
            data = GameInfoListCache.getInstance().getGameInfoList("MineAllGame");
        } else {
            data = mineList;
        }
        if(data!=null && gameList !=null&&data.size()>0){
            gameList.clear();
            gameList.addAll(data);
            // Sorting runs before deduplication, so the entry that survives for each package is
            // the one ranked first.
            sortByLaunchTime();
            if (gameList != null && gameList.size() > 1) {
                dedupGameList();
            }
            renderGameList();
            // Each render is followed by an upload, so the server gets the list in its current
            // order.
            uploadGameList();
        }else{
            //空数据，页面也需要重新渲染，否则之前的游戏就不会被清空
            if(gameList != null){
                gameList.clear();
            }
            renderGameList();
            uploadGameList();
        }
    }


    /**
     * Scratch buffer shared by dedupGameList and containsPackage, and cleared at the start of each
     * pass.
     */
    List<GameInfoList> uniqueGameList=new ArrayList<>();
    /**
     * Keeps the first entry for each package name and drops later ones, so [A, B, A, C] becomes
     * [A, B, C]; the order of kept entries does not change.
     */
    private void dedupGameList() {
        uniqueGameList.clear();
        for (int i = 0; i < gameList.size(); i++) {
            GameInfoList gameInfoList = gameList.get(i);
            if (!containsPackage(gameInfoList.getPackname())) {
                uniqueGameList.add(gameInfoList);
            }
        }
        gameList.clear();
        gameList.addAll(uniqueGameList);
    }

    private boolean containsPackage(String packageName) {
        boolean result = false;
        for (int i = 0; i < uniqueGameList.size(); i++) {
            GameInfoList gameInfoList = uniqueGameList.get(i);
            // A null package name never matches, so every entry with a null name is kept.
            if (packageName != null && packageName.equals(gameInfoList.getPackname())) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void sortByLaunchTime() {
        if(gameList!=null){
            List<AppLaunchTimeManager.AppLaunchTimeRecord> launchRecord = AppLaunchTimeManager.getInstance().getRecords();
            // Records are walked from last to first, so when one package has several records, the
            // one nearest the front is written last and wins.
            for (int i = launchRecord.size() - 1; i >= 0; i--) {
                AppLaunchTimeManager.AppLaunchTimeRecord record = launchRecord.get(i);
                for (int j = gameList.size() - 1; j >= 0; j--) {
                    GameInfoList gGameInfoList = gameList.get(j);
                    if (gGameInfoList.getPackname().equals(record.getPackageName())) {
                        gGameInfoList.setLaunchTime(record.getLaunchTime());
                    }
                }
            }
            List<AppAddTimeManager.AppAddTimeRecord> addRecord = AppAddTimeManager.getInstance().getRecords();
            for (int i = addRecord.size() - 1; i >= 0; i--) {
                AppAddTimeManager.AppAddTimeRecord record = addRecord.get(i);
                for (int j = gameList.size() - 1; j >= 0; j--) {
                    GameInfoList gGameInfoList = gameList.get(j);
                    if (gGameInfoList.getPackname().equals(record.getPackageName())) {
                        // Taking the maximum lets a game added after its last launch rank by its
                        // add time; for example, launch 100 and add 150 give 150.
                        gGameInfoList.setLaunchTime(Math.max(record.getAddTime(), gGameInfoList.getLaunchTime()));
                    }
                }
            }
            // Games with larger times come first. A game at time 200 sorts ahead of one at 150,
            // and on equal times the later install sorts first.
            Collections.sort(gameList, new Comparator() {

                @Override
                public int compare(Object o, Object t1) {
                    return compareGames((GameInfoList) o, (GameInfoList) t1);
                }

                private int compareGames(GameInfoList gameInfoList, GameInfoList t1) {
                    if (t1.getLaunchTime() > gameInfoList.getLaunchTime()) {
                        return 1;
                    } else if (t1.getLaunchTime() == gameInfoList.getLaunchTime()) {
                        // A negative difference means the first game was installed later, so it
                        // sorts ahead.
                        if (t1.getInstanllTime() - gameInfoList.getInstanllTime() < 0l) {
                            return -1;
                        } else if (t1.getInstanllTime() > gameInfoList.getInstanllTime()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else {
                        return -1;
                    }
                }
            });
        }
    }

    @Subscribe
    public void login(LoginEvent loginEvent){
        // Sends the current list again after a login, without reloading it.
        uploadGameList();
    }

    @Subscribe
    public void packageInstall(PackageInstallEvent packageInstallEvent){
        // Installs and uninstalls force a fresh load so the row follows changes in the installed
        // packages.
        forceRefresh=true;
        loadGameData();
    }

    @Subscribe
    public void packageUninstall(PackageUninstallEvent packageUninstallEvent){
        forceRefresh=true;
        loadGameData();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps the bus from holding a detached
        // view; events posted while detached are not received.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * 获取手机上安装的所有非系统应用
     */
    private List<BTInstalledApp> getInstallGameList() {

        // Each entry keeps only the package name and version code.
        List<BTInstalledApp> installGameList = new ArrayList<>();
        try {
            PackageManager pm = getContext().getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (PackageInfo info : packageInfos) {
                // FLAG_SYSTEM excludes preinstalled apps, including system apps that have since
                // been updated, because those keep the flag.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    BTInstalledApp item = new BTInstalledApp();
                    item.setPkgName(info.packageName);
                    item.setVersionCode(info.versionCode);
                    installGameList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installGameList;
    }

    private void reportGameUpdates() {
        // The same list goes to the server and, on success, into findUpdatedApps, so the
        // comparison uses the versions that were sent.
        final List<BTAppUpdateInfoItem> installGameList = getInstallGameList1();
        LogUtils2.logMessage("openGameUpdateList installGameList:" + new Gson().toJson(installGameList));
        OpenApiClient.getInstance().reportGameUpdates(new TcDataCallback<TcBaseDataResponse<TcAppUpdateInfo>>() {
            @Override
            public void onSuccess(TcBaseDataResponse<TcAppUpdateInfo> dataBTResponse, boolean needUpgrade) {

                TcAppUpdateInfo body = dataBTResponse.getBody();
                if (body != null) {
                    List<BTAppUpdateInfoItem> data = body.getApps();
                    if (data != null) {
                        String pkgnameUpdate=findUpdatedApps(installGameList,data);
                        // An empty result is stored too, which clears every badge on the next
                        // render.
                        DefaultPrefs.getInstance().putString("pkgname_update",pkgnameUpdate);
                    }
                }


            }

            @Override
            public void onError(Exception error) {

            }

            @Override
            public void onRawResponse(String response) {

            }
        }, installGameList);

    }

    /**
     * Returns JSON of package name to server version code for installed packages whose server
     * version is higher. Installed 10 and server 12 gives {"pkg":12}; installed 10 and server 10
     * adds nothing. Returns "" on null input, no matches, or any exception.
     */
    private String findUpdatedApps(List<BTAppUpdateInfoItem> installGameList, List<BTAppUpdateInfoItem> data) {
        try {
            if (installGameList == null || data == null) {
                return "";
            }

            HashMap<String, Integer> pkgUpdateMap = new HashMap<>();
            for (int i = 0; i < data.size(); i++) {
                for (int j = 0; j < installGameList.size(); j++) {
                    if (data.get(i).getPkgName().equals(installGameList.get(j).getPkgName())) {
                        if (data.get(i).getVersionCode() > installGameList.get(j).getVersionCode()) {
                            // If the server lists a package twice, the later matching entry
                            // overwrites the earlier one.
                            pkgUpdateMap.put(data.get(i).getPkgName(), data.get(i).getVersionCode());
                        }
                    }
                }
            }
            if (!pkgUpdateMap.isEmpty()) {
                return new Gson().toJson(pkgUpdateMap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取手机上安装的所有非系统应用
     */
    private List<BTAppUpdateInfoItem> getInstallGameList1() {

        // Builds the same non-system list as getInstallGameList, but as BTAppUpdateInfoItem, the
        // type used by reportGameUpdates and findUpdatedApps.
        List<BTAppUpdateInfoItem> installGameList = new ArrayList<>();
        try {
            PackageManager pm = getContext().getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (PackageInfo info : packageInfos) {
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    BTAppUpdateInfoItem item = new BTAppUpdateInfoItem();
                    item.setPkgName(info.packageName);
                    item.setVersionCode(info.versionCode);
                    installGameList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installGameList;
    }

    private void uploadGameList(){
        // The gate checks the manager's list, not gameList, so an empty gameList can still be sent
        // as an empty string.
        if (!hasEnoughGames()) {
            return;
        }
        String games="";
        // Joins package names with commas in sorted order, so [a, b, c] gives "a,b,c"; the results
        // of the request are ignored.
        for(int i = 0;gameList!=null && i<gameList.size(); i++){
            GameInfoList gameInfoList=gameList.get(i);
            String packageName =gameInfoList.getPackname();
            if(i==0){
                games=games+packageName;
            }else {
                games = games + "," + packageName;
            }
        }
        ApiClient.getInstance().updateLocalGame(games, new ResponseCallback<BaseDataResult<Object>>() {
            @Override
            public void onSuccess(BaseDataResult<Object> dataResult, boolean fromCache) {

            }

            @Override
            public void onFailed(BaseDataResult<Object> errorResult) {

            }
        });
    }
}
