/*
 * A LinearLayout base class that ties one game (a GameInfoList holding one or more extend packs)
 * to a download, install and open button, and keeps the button in step with the DownloadManager's
 * task for that game. bindGame picks the pack and task, calls updateView, and attaches a listener
 * keyed by this view's hash code. Attach, detach and the Otto RefreshBtnEvent look up the task
 * again and move that listener. Listener callbacks and attach go through updateButtonState, which
 * picks one of the abstract show hooks that subclasses implement. performDownloadAction chooses
 * pause, install, open, a pack dialog or downloadGame; downloadGame applies the mobile-data check
 * before startDownloadTask hands the pack to the manager.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.manager.DownloadedGameCache;
import com.dortabex.center.business.manager.PackageTaskRemover;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DownLoadRecommendEvent;
import com.dortabex.center.business.otto.RefreshBtnEvent;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.widget.dialog.DownloadDialog;
import com.dortabex.center.ui.widget.dialog.MobileDataWarningDialog;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.GameOpenUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DownLoadView extends LinearLayout implements View.OnClickListener {
    /**
     * Each key made by buildKey is stored here as a map key with a null value.
     */
    private Map<String, String> keyCache;
    /**
     * When true, the progress, finish, add and error callbacks skip updateButtonState, and
     * performDownloadAction opens an installed single-pack game without version checks; onRemove
     * does not check it.
     */
    protected boolean suppressRefresh = false;
    protected String fromPage;
    public DownloadManager downloadManager;
    protected boolean showUpdate = false;
    /**
     * Set when a download starts for a package that is not installed; downloadGame reports a
     * download count only while it is set, then clears it.
     */
    protected boolean waitingInstall;
    /**
     * The selected pack. It starts as the first extend pack and is replaced by findDownloadInfo
     * when an active task matches another pack, or by the pack picked in the extend dialog.
     */
    protected GameInfo gameInfo;
    protected GameInfoList gameInfoList;
    private com.lzy.okhttpserver.listener.DownloadListener downloadListener;
    /**
     * Game-level id from the bound list, used to look up tasks and as the first argument to
     * addTask.
     */
    private String gameId;
    /**
     * Task the listener is attached to; it must be the same object at add and remove time, or the
     * listener stays on the old task.
     */
    protected DownloadInfo downloadInfo;
    /**
     * One id per view, so adding and removing the listener on any task always uses the same key.
     */
    private int downloadListenerId;
    protected boolean fromRecommend;
    protected boolean itemClickable = true;
    /**
     * Joined into the stat prefix for pages whose name contains game_kind_; a null value is
     * written as the text null.
     */
    protected String gameKind;
    /**
     * Both flags are read fresh at the start of every downloadGame call.
     */
    private boolean onMobileNetwork;
    private boolean onlyWifiDownload;

    public DownLoadView(Context context) {
        this(context, null);
    }

    public DownLoadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keyCache = new HashMap<>();
        // initView calls the abstract getLayoutId and initWidgets from this constructor, so they
        // run before a subclass's own field initializers and constructor body.
        initView();
    }

    /**
     * The layout is inflated before initWidgets so subclasses can find their child views, and the
     * listener exists before any bindGame call can attach it.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        downloadManager = DownloadManager.getInstance();
        initWidgets();
        storeHashCode();
        initDownloadListener();
    }

    private void storeHashCode() {
        downloadListenerId = this.hashCode();
    }

    /**
     * A null list is ignored and the previous binding stays in place.
     */
    public void bindGame(GameInfoList gameInfoList, String from, boolean fromRecommend, boolean fromShare) {
        if (gameInfoList == null)
            return;
        resetInstallFlag();
        // The listener must come off the old task before downloadInfo is cleared; otherwise the
        // previous game's task would keep updating this view.
        removeDownloadListener();
        downloadInfo = null;
        this.fromPage = from;
        this.fromRecommend = fromRecommend;
        this.gameInfoList = gameInfoList;
        // Lists without extend packs get one pack built from their own fields, so the rest of the
        // class can always read extend_pack.get(0); a non-null empty pack list fails at that call.
        if (this.gameInfoList.getExtend_pack() == null)
            buildDefaultExtendPack(this.gameInfoList);
        gameInfo = this.gameInfoList.getExtend_pack().get(0);
        // Name and icon come from the list because pack objects do not carry them; the shared pack
        // objects are changed in place.
        gameInfo.setGamename(this.gameInfoList.getGamename());
        gameInfo.setIconpath(this.gameInfoList.getIconpath());
        gameId = this.gameInfoList.getGameid();
        // findDownloadInfo may replace gameInfo with the pack that matches an active task before
        // the view is drawn.
        findDownloadInfo();
        updateView(this.gameInfoList, downloadInfo);
        addDownloadListener();
    }

    protected void rebindDownload() {
        if (gameInfoList != null) {
            updateView(gameInfoList, downloadInfo);
        }
    }

    /**
     * apksize goes into sizeNum and size into size; the icon path is not copied here, and bindGame
     * sets it afterwards.
     */
    public void buildDefaultExtendPack(GameInfoList gameInfoList) {
        GameInfo gameInfo = new GameInfo();
        gameInfo.setDownloadurl(gameInfoList.getDownloadurl());
        gameInfo.setGameid(gameInfoList.getGameid());
        gameInfo.setPackname(gameInfoList.getPackname());
        gameInfo.setSizeNum(gameInfoList.getApksize());
        gameInfo.setSize(gameInfoList.getSize());
        gameInfo.setVersionname(gameInfoList.getVersionname());
        gameInfo.setVersioncode(gameInfoList.getVersioncode());
        gameInfo.setCompatible(gameInfoList.getCompatible());
        gameInfo.setDownnum(gameInfoList.getDownnum());
        gameInfo.setSignature(gameInfoList.getSignature());
        gameInfo.setCloudflag(gameInfoList.getCloudflag());
        gameInfo.setGamename(gameInfoList.getGamename());
        gameInfo.setRepairflag(gameInfoList.getRepairflag());
        gameInfo.setExternal_links(gameInfoList.getExternal_links());
        List<GameInfo> gameInfos = new ArrayList<>();
        gameInfos.add(gameInfo);
        gameInfoList.setExtend_pack(gameInfos);
    }

    /**
     * One listener instance per view, reused for every task this view binds to.
     */
    private void initDownloadListener() {
        downloadListener = new com.lzy.okhttpserver.listener.DownloadListener() {
            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                if (downloadInfo == null || suppressRefresh)
                    return;
                updateButtonState(downloadInfo);
            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                if (downloadInfo == null || suppressRefresh)
                    return;
                updateButtonState(downloadInfo);
            }

            @Override
            public void onAdd(DownloadInfo downloadInfo) {

                if (downloadInfo == null || suppressRefresh)
                    return;
                updateButtonState(downloadInfo);
            }

            @Override
            public void onError(DownloadInfo downloadInfo, String errorMsg, int status, Exception e) {
                // The error text is shown even when suppressRefresh is set or downloadInfo is
                // null.
                if (!TextUtils.isEmpty(errorMsg))
                    ToastUtils.showReplacingToast(errorMsg);
                if (downloadInfo == null || suppressRefresh) return;

                updateButtonState(downloadInfo);
            }

            // There is no null or suppress check, so a null info reaches updateButtonState, which
            // treats it as no matching task.
            @Override
            public void onRemove(DownloadInfo downloadInfo) {
                updateButtonState(downloadInfo);
            }
        };
    }

    /**
     * Downloads for a non-empty gameId whose list is non-empty do not clear downloadInfo first, so
     * a multi-pack game with no qualifying task keeps its previous value; bindGame clears it
     * beforehand, attach and refresh do not.
     */
    private void findDownloadInfo() {
        if (TextUtils.isEmpty(gameId)) {
            downloadInfo = null;
        } else {
            List<DownloadInfo> downlodInfoListByGameId = downloadManager.getDownlodInfoListByGameId(gameId);
            if (downlodInfoListByGameId.size() > 0)
                for (DownloadInfo downloadInfo : downlodInfoListByGameId) {
                    if (gameInfoList.getExtend_pack().size() == 1) {
                        gameInfo.setGamename(gameInfoList.getGamename());
                        gameInfo.setIconpath(gameInfoList.getIconpath());
                        this.downloadInfo = downloadInfo;
                        continue;
                    }
                    // With several packs, tasks in state 0 or 4 are skipped; the first task in any
                    // other state is the only one compared, because the return below ends the
                    // search whether or not a pack matched.
                    int state = downloadInfo.getState();
                    if (state == 0 || state == 4)
                        continue;
                    for (GameInfo info : gameInfoList.getExtend_pack()) {
                        String gameid = info.getGameid();
                        // Tasks are matched to packs by pack gameid equal to the task key.
                        // Example: tasks [A in state 4, B in state 2] with a pack whose gameid is
                        // B's key select that pack and task B.
                        if (gameid.equals(downloadInfo.getTaskKey())) {
                            this.gameInfo = info;
                            gameInfo.setGamename(gameInfoList.getGamename());
                            gameInfo.setIconpath(gameInfoList.getIconpath());
                            this.downloadInfo = downloadInfo;
                            return;
                        }
                    }
                    return;
                }
            else
                downloadInfo = null;

        }
    }

    private void removeDownloadListener() {
        if (downloadInfo != null)
            downloadInfo.removeDownloadListener(downloadListenerId);
    }

    private void addDownloadListener() {
        if (downloadInfo != null)
            downloadInfo.addDownloadListener(downloadListenerId, downloadListener);
    }

    private void resetInstallFlag() {
        waitingInstall = false;
    }


    /**
     * Otto subscriber, registered only between attach and detach. It only relinks the listener and
     * does not redraw; the view changes on the next callback.
     */
    @com.squareup.otto.Subscribe
    public void refreshState(RefreshBtnEvent event) {
        if (downloadManager != null) {
            removeDownloadListener();
            findDownloadInfo();
            addDownloadListener();
        }
    }


    protected void updateButtonState(DownloadInfo info) {
        // Repair flags win over any task state: flag 1 applies only to a single-pack game, while
        // flag 2 applies whatever the pack count.
        if (gameInfoList.getExtend_pack() != null && gameInfoList.getExtend_pack().size() == 1 && gameInfoList.getRepairflag() == 1) {
            showRepairMessage(gameInfoList.getRepairname());
        } else if (gameInfoList.getRepairflag() == 2) {
            showRepairNotice(gameInfoList.getRepairname());
        } else {
            // The task is fetched again by the selected pack's gameid, not by the game-level
            // gameId used in findDownloadInfo.
            this.downloadInfo = TextUtils.isEmpty(gameInfo.getGameid()) ? null : downloadManager.getDownloadInfo(gameInfo.getGameid());
            // Example: a callback for task X while the selected pack maps to task Y gives unequal
            // objects, so the view shows the installed or uninstalled state instead of X's
            // progress.
            if (info == null || !info.equals(downloadInfo)) {
                if (PackageUtils.isPackageInstalled(getContext(), gameInfo.getPackname())) {
                    showInstallAction(gameInfoList, gameInfo);
                } else {
                    showUninstalledState();
                    return;
                }
            } else {
                // Subclasses reset before every state is drawn; a state outside 0 to 6 leaves only
                // the reset view.
                resetStateView();
                switch (info.getState()) {
                    case 4:
                        onDownloadFinished(gameInfoList);
                        break;
                    case 0:
                        showIdleState();
                        break;
                    case 1:
                        showWaitingState();
                        // Waiting, downloading and paused states also get the progress details
                        // through updateStateView; finished, idle and failed states do not.
                        updateStateView(downloadInfo, gameInfo);
                        break;
                    case 2:
                    case 6:
                        showDownloadingState();
                        updateStateView(downloadInfo, gameInfo);
                        break;
                    case 3:
                        showPausedState();
                        updateStateView(downloadInfo, gameInfo);
                        break;
                    case 5:
                        showFailedState();
                        break;
                }
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        findDownloadInfo();
        addDownloadListener();
        // When the task is non-null it equals itself, so the switch draws its state; with no task
        // the installed or uninstalled branch runs.
        if (gameInfoList != null) {
            updateButtonState(downloadInfo);
        }
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener stops the manager from calling back into a view that is off
        // screen; unregistering pairs with the register in onAttachedToWindow.
        removeDownloadListener();
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    public void setItemClick(boolean itemClick) {
        itemClickable = itemClick;
    }

    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    protected abstract int getLayoutId();

    protected abstract void initWidgets();

    /**
     * Called by bindGame after the task lookup and by rebindDownload.
     */
    protected abstract void updateView(GameInfoList gameInfoList, DownloadInfo downloadInfo);

    protected abstract void onDownloadClick(View view, GameInfoList gameInfoList, GameInfo extendInfo, DownloadInfo downloadInfo);

    /**
     * Shown when no task matches the selected pack and its package is installed.
     */
    protected abstract void showInstallAction(GameInfoList gameInfoList, GameInfo gameInfo);

    protected abstract void showRepairNotice(String message);

    protected abstract void showRepairMessage(String repairname);

    protected abstract void resetStateView();

    protected abstract void showFailedState();

    protected abstract void showWaitingState();

    protected abstract void showPausedState();

    protected abstract void showDownloadingState();

    protected abstract void showUninstalledState();

    protected abstract void updateStateView(DownloadInfo downloadInfo, GameInfo extendInfo);

    /**
     * Called just before startDownload, and only when the pack has no external link.
     */
    protected abstract void onDownloadStarted();

    protected abstract void onDownloadFinished(GameInfoList gameInfoList);

    protected abstract void showIdleState();

    protected void startDownload() {
        // A task whose target path is set but whose file is gone is restarted by its task key. Any
        // other case, including no task, no path or a file still present, goes to addTask.
        if (downloadInfo != null && downloadInfo.getTargetPath() != null && (!new File(downloadInfo.getTargetPath()).exists())) {
            downloadManager.restartTask(downloadInfo.getTaskKey());
            DownloadedGameCache.getInstance().addGame(gameInfo);
        } else {
            // Queued under the game-level gameId with the selected pack, and this view's listener
            // is attached at once.
            downloadManager.addTask(gameId, gameInfo, downloadListenerId, downloadListener);
            DownloadedGameCache.getInstance().addGame(gameInfo);

        }
    }

    /**
     * Hands the current binding to the subclass, which decides whether to start
     * performDownloadAction.
     */
    @Override
    public void onClick(View v) {
        onDownloadClick(v, gameInfoList, gameInfo, downloadInfo);
    }

    public void performDownloadAction() {
        if (downloadInfo != null) {
            // Requires a prior bindGame: gameInfoList and gameInfo are used without null checks
            // below.
            switch (downloadInfo.getState()) {

                // States 0, 3 and 5 start or resume through downloadGame; states 1, 2 and 6 pause
                // by task key.
                case 0:
                case 3:
                case 5:
                    downloadGame();
                    break;
                case 1:
                case 2:
                case 6:
                    downloadManager.pauseTask(downloadInfo.getTaskKey());
                    break;
                case 4:
                    // A finished task on a game with several packs, or with no pack list, opens
                    // the pack picker instead of installing.
                    if (gameInfoList.getExtend_pack() == null || gameInfoList.getExtend_pack().size() != 1) {
                        showExtendDialog();
                    } else {
                        boolean installed = PackageUtils.installApk(getContext(), downloadInfo.getTargetPath());
                        if (installed) {
                            Gson gson = new Gson();
                            String json = gson.toJson(gameInfoList);
                            // After a successful install the whole list is saved as JSON under
                            // appInfo; a failed install removes the package recorded for the task
                            // key instead.
                            DefaultPrefs.getInstance().putString("appInfo", json);
                        }
                        if (!installed) {
                            PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                        }
                    }
                    break;
            }
        } else {
            if (PackageUtils.isPackageInstalled(getContext(), gameInfo.getPackname())) {
                if (gameInfoList.getExtend_pack().size() == 1) {
                    // With suppressRefresh set, an installed single-pack game opens without the
                    // version and signature checks.
                    if (suppressRefresh) {
                        GameOpenUtils.openGame(getContext(), gameInfoList);
                    } else {
                        // The two version checks are complementary as long as
                        // isPackageVersionMatch returns the same result on both calls, so exactly
                        // one branch runs.
                        if (PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {
                            if (isInstallRequired(gameInfo)) {
                                downloadGame();
                            } else {
                                showInstalledDialog(true);
                            }
                        }
                        if (!PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {
                            if (isInstallRequired(gameInfo)) {
                                GameOpenUtils.openGame(getContext(), gameInfoList);
                            } else {
                                showInstalledDialog(false);
                            }
                        }
                    }
                } else {
                    showExtendDialog();
                }
            } else {
                // The count is reported later in downloadGame only because this flag is set on
                // this path.
                waitingInstall = true;
                if (gameInfoList.getExtend_pack().size() == 1) {
                    checkCloudAndDownload();
                } else {
                    showExtendDialog();
                }
            }
        }
    }

    /**
     * An unbound view returns without showing anything.
     */
    private void showExtendDialog() {
        if (gameInfoList == null || gameInfoList.getExtend_pack() == null) {
            return;
        }
        final DownloadDialog downloadDialog = new DownloadDialog(getContext(), this.gameInfoList);
        downloadDialog.setItemListener(new DownloadDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, GameInfo gameInfo) {
                // The picked pack stays selected after the dialog closes, so later downloads,
                // reports and the uninstall button use it.
                DownLoadView.this.gameInfo = gameInfo;
                DownLoadView.this.gameInfo.setGamename(gameInfoList.getGamename());
                DownLoadView.this.gameInfo.setIconpath(gameInfoList.getIconpath());
                // Pack repair flag 2 sends a booking request for that pack instead of a download.
                if (DownLoadView.this.gameInfo.getRepairflag() == 2) {
                    //预约下载
                    bespeakGame(DownLoadView.this.gameInfo.getGameid());
                    return;
                }
                if (!PackageUtils.isPackageInstalled(getContext(), DownLoadView.this.gameInfo.getPackname())) {
                    // This local shadows the field; downloadGame and startDownload still read the
                    // field set by bindGame or findDownloadInfo.
                    DownloadInfo downloadInfo = downloadManager.getDownloadInfo(gameInfo.getGameid());
                    if (downloadInfo != null && downloadInfo.getState() == 4) {
                        boolean installed = PackageUtils.installApk(getContext(), downloadInfo.getTargetPath());
                        if (installed) {
                            Gson gson = new Gson();
                            String json = gson.toJson(gameInfoList);
                            DefaultPrefs.getInstance().putString("appInfo", json);
                        }
                        if (!installed) {
                            PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                        }
                    } else {
                        checkCloudAndDownload();
                    }

                } else {
                    // Installed with a matching version: a finished task for the pack is
                    // installed, otherwise the pack is downloaded again.
                    if (PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {
                        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(gameInfo.getGameid());
                        if (downloadInfo != null && downloadInfo.getState() == 4) {
                            boolean installed = PackageUtils.installApk(getContext(), downloadInfo.getTargetPath());
                            if (installed) {
                                Gson gson = new Gson();
                                String json = gson.toJson(gameInfoList);
                                DefaultPrefs.getInstance().putString("appInfo", json);
                            }
                            if (!installed) {
                                PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                            }
                        } else {
                            downloadGame();
                        }
                    } else if (isInstallRequired(gameInfo)) {
                        GameOpenUtils.openGame(getContext(), gameInfoList);
                    } else {
                        // A version mismatch that needs no install still installs a finished task
                        // for the pack if one exists; otherwise the user chooses in the dialog.
                        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(gameInfo.getGameid());
                        if (downloadInfo != null && downloadInfo.getState() == 4) {
                            boolean installed = PackageUtils.installApk(getContext(), downloadInfo.getTargetPath());
                            if (installed) {
                                Gson gson = new Gson();
                                String json = gson.toJson(gameInfoList);
                                DefaultPrefs.getInstance().putString("appInfo", json);
                            }
                            if (!installed) {
                                PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                            }
                        } else {
                            showInstalledDialog(false);

                        }
                    }
                }
            }
        });
        downloadDialog.show();
    }

    /**
     * With flag true the positive button opens the game; otherwise it downloads. The negative
     * button uninstalls the current pack's package name.
     */
    private void showInstalledDialog(Boolean flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.is_exist_uninstall);
        builder.setPositiveButton(flag ? R.string.still_open : R.string.still_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flag) {
                    GameOpenUtils.openGame(getContext(), gameInfoList);
                } else {
                    checkCloudAndDownload();
                }
            }
        });
        builder.setNegativeButton(R.string.unistall, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads gameInfo when clicked, so it uninstalls whichever pack is selected at that
                // moment.
                PackageUtils.uninstallPackage(getContext(), gameInfo.getPackname());
            }
        });
        builder.show();
    }

    /**
     * Every branch ends in downloadGame; the cloud flag, the server package list and the socket
     * state only decide which branch is taken.
     */
    private void checkCloudAndDownload() {
        if (gameInfo.getCloudflag() == 0) {
            InjectGameManager.getInstance();
            List<String> serverPackageNames = InjectGameManager.serverPackageNames;
            if (serverPackageNames != null && serverPackageNames.size() > 0) {
                if (serverPackageNames.contains(gameInfo.getPackname())) {
                    if (SocketClient.getInstance().isConnect()) {
                        downloadGame();
                    } else {
                        downloadGame();
                    }
                } else {
                    downloadGame();
                }
            } else {
                downloadGame();
            }

        } else {
            downloadGame();
        }
    }

    /**
     * Signature "1" means the installed copy should have the official signature, and any other
     * value, null included, means it should not. Example: signature "1" with an official copy
     * gives true; signature null with an official copy gives false.
     */
    protected Boolean isInstallRequired(GameInfo gameInfo) {
        if (gameInfo.getSignature() != null && gameInfo.getSignature().equals("1")) {
            return PackageUtils.hasOfficialSignature(getContext(), gameInfo.getPackname());
        }
        return !PackageUtils.hasOfficialSignature(getContext(), gameInfo.getPackname());
    }


    public void downloadGame() {

        // The AppHelper check comes first; when it refuses, waitingInstall and hideTip are left
        // unchanged.
        if (!AppHelper.canStartDownload(downloadInfo, gameInfo))
            return;
        onMobileNetwork = NetworkUtils2.getInstance().is234G();
        // The wifi-only setting counts as on when it has never been stored.
        onlyWifiDownload = DefaultPrefs.getInstance().getBoolean("key_setting_download_only_wifi", true);
        if (onMobileNetwork && onlyWifiDownload) {
            rebindDownload();
            // waitingInstall is cleared at the end of this method before the user answers the
            // dialog, so its value is copied here for the callback.
            final boolean reportOnConfirm = waitingInstall;
            final MobileDataWarningDialog mobileDataWarningDialog = new MobileDataWarningDialog(getContext());
            mobileDataWarningDialog.setOnWarningActionListener(new MobileDataWarningDialog.OnWarningActionListener() {
                @Override
                public void onPositive(View view) {
                }

                @Override
                public void onNegative(View view) {
                    // On mobile data with wifi-only on, the task starts only from this button,
                    // which also turns that setting off.
                    DefaultPrefs.getInstance().putBoolean("key_setting_download_only_wifi", false);
                    // On both paths, an empty pack gameid shows a toast and starts nothing.
                    if (TextUtils.isEmpty(gameInfo.getGameid())) {
                        ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                        return;
                    }
                    if (reportOnConfirm)
                        reportDownloadCount();
                    startDownloadTask();
                }
            });
            mobileDataWarningDialog.show();
            mobileDataWarningDialog.showWarning(StringHelper.getStringRes(R.string.download_warn), StringHelper.getStringRes(R.string.if_go_on_down));
        } else {
            if (TextUtils.isEmpty(gameInfo.getGameid())) {
                ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                return;
            }
            if (waitingInstall)
                reportDownloadCount();
            startDownloadTask();
        }
        // Clearing waitingInstall here also applies when only the warning dialog was shown; the
        // dialog path relies on the copy in reportOnConfirm.
        waitingInstall = false;//点击过下载后改为false
        // On the direct path the empty-gameid return skips these two lines.
        DownBtnView.hideTip = false;
    }

    private void startDownloadTask() {
        // A pack with an external link opens that URL instead; no event is posted,
        // onDownloadStarted is not called and no task is added.
        if (!TextUtils.isEmpty(gameInfo.getExternal_links())) {
            SystemUtils.openUrl(gameInfo.getExternal_links());
        } else {
            Gson gson = new Gson();
            String gameInfoListJson = gson.toJson(gameInfoList);
            // Subscribers receive the whole game list serialized with Gson, not only the selected
            // pack.
            BusProvider.post(new DownLoadRecommendEvent(gameInfoListJson));
            onDownloadStarted();
            // onDownloadStarted runs before the task is queued, so subclasses update before any
            // listener callback.
            startDownload();
        }
    }

    private void reportDownloadCount() {
        // fromPage must be non-null here. Example: page rank_hot with gameid 123 logs 2.2.123;
        // index_recommend with gameid 7 logs 9.1.7.1.
        if (fromPage.equals("index_recommend_detail")) {
            AnalyticsReporter.getInstance().appendLog(getStatPrefix(fromPage) + gameInfo.getGameid() + ".2");
        } else if (fromPage.equals("index_recommend")) {
            AnalyticsReporter.getInstance().appendLog(getStatPrefix(fromPage) + gameInfo.getGameid() + ".1");
        } else {
            AnalyticsReporter.getInstance().appendLog(getStatPrefix(fromPage) + gameInfo.getGameid());
        }
        // The analytics event maps the page name to the pack version name under down_count.
        Map<String, String> map = new HashMap<>();
        map.put(fromPage, gameInfo.getVersionname());
        MobclickAgent.onEvent(getContext(), "down_count", map);
        //统计下载数
        AnalyticsReporter.reportDownClick(gameInfo.getGameid());
    }

    private String getStatPrefix(String fromPage) {
        // The game_kind_ check runs before the switch, so any page containing that text uses the 3
        // prefix with gameKind.
        if (fromPage.contains("game_kind_")) {
            return "3." + gameKind + ".";
        }
        switch (fromPage) {
            case "game_detail":
                return "1.6.";
            case "rank_new":
                return "2.1.";
            case "rank_hot":
                return "2.2.";
            case "rank_down":
                return "2.3.";
            case "search":
                return "6.";
            case "banner_enter":
                return "10.1.";
            case "relate_enter":
                return "10.2.";
            case "index":
                return "9.1.";

            case "index_recommend":
                return "9.1.";

            case "index_recommend_detail":
                return "9.1.";

            // Unknown pages give an empty prefix, so the log entry is just the gameid; the three
            // index pages share 9.1. and are told apart by the suffix in reportDownloadCount.
            default:
                return "";
        }
    }


    public void bespeakGame(String gameId) {
        // The request carries the device id, the account name and the given pack gameid.
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addAccountName()
                .addParam(gameId);
        String bespeakUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bespeak", builder);
        // The tag comes from buildKey, so it includes this view's toString; the cache key hashes
        // bespeak with an empty parameter, so it is the same for every game.
        RequestBuilder requestBuilder = new RequestBuilder()
                .setTag(buildKey(ApiUrlBuilder.hashParams("bespeak", "")))
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("bespeak", ""))
                .setRequestUrl(bespeakUrl);
        requestBuilder.build().execute(new ResponseCallback<ResultItem>() {
            @Override
            public void onSuccess(ResultItem result, boolean isCacheResult) {
                ToastUtils.showCustomToast(result.getMsg());
            }

            @Override
            public void onFailed(ResultItem errorResult) {
                ToastUtils.showCustomToast(errorResult.getMsg());
            }

            @Override
            public void onEmptyData() {
                // An empty response and an error code both show the same failure text; success and
                // failure show the server's message.
                super.onEmptyData();
                ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.order_fail));
            }

            @Override
            public void onErrorCode(int code) {
                ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.order_fail));
            }
        });
    }

    protected String buildKey(String... params) {
        // Example: params ["abc"] give this view's toString followed by ",abc"; a null array gives
        // toString alone.
        StringBuilder sb = new StringBuilder(toString());

        if (params != null) {
            for (String param : params) {
                sb.append(",");
                sb.append(param);
            }
        }
        String key = sb.toString();
        keyCache.put(key, null);
        return key;
    }

    /**
     * length is read as megabytes. Example: 512 gives 512M; 1536 / 1024 = 1.5 gives 1.50G; 1024
     * gives 1.00G.
     */
    public String formatSize(long length) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Values below 1024, negatives included, are printed as whole numbers with M and no
        // formatting.
        if (length < 1024) {
            fileSizeString = length + "M";
        } else if (length >= 1024) {
            fileSizeString = df.format((double) length / 1024) + "G";
        }
        return fileSizeString;
    }
}
