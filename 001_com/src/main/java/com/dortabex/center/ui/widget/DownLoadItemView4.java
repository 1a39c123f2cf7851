/*
 * Shows one game row in a download list and runs that game's download, pause, install, launch,
 * update and reservation actions from the row's button and progress circle. bind stores the
 * GameInfoList, takes its first extend pack as the current GameInfo, looks up the matching
 * DownloadInfo through the shared DownloadManager and draws the row. updateButtonState turns the
 * task state, or the installed package's status when there is no matching task, into the button
 * text, the visibility of the button and progress areas, and the progress. One download listener,
 * registered under a key taken from hashCode, is moved onto the current task on bind and attach
 * and taken off on rebind and detach, so its callbacks feed back into updateButtonState. Bus
 * events for install, uninstall and refresh redraw the row or look up its task again while the
 * view is attached.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.LocaleManager;
import com.dortabex.center.bean.ResultItem;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.manager.DownloadedGameCache;
import com.dortabex.center.business.manager.PackageTaskRemover;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PackageInstallEvent;
import com.dortabex.center.business.otto.PackageUninstallEvent;
import com.dortabex.center.business.otto.RefreshBtnEvent;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.widget.dialog.ActivationDialog;
import com.dortabex.center.ui.widget.dialog.MobileDataWarningDialog;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*==================================
 * 描    述:下载列表项
 *===================================
 */
public class DownLoadItemView4 extends LinearLayout implements View.OnClickListener {

    private TextView nameText;
    private TextView rankText;
    private TextView descText;
    private ImageView gameIcon;
    private ImageView giftFlagIcon;
    private RelativeLayout listView;
    private TextView actionButton;
    private TextView speedText;
    /**
     * Shared DownloadManager singleton, fetched in initViews; every task lookup, pause, restart
     * and add call in this view goes through it.
     */
    public DownloadManager downloadManager;
    private boolean downloading;
    private RelativeLayout progressLayout;
    private CircleProgressBar circleProgress;
    private RelativeLayout actionLayout;
    private ImageView statusIcon;
    private TextView progressText;
    private TextView downSizeText;
    /**
     * The bound list entry; null until bind runs. onAttachedToWindow, selectInstalledPack and the
     * bus handlers check for null, while onClick and updateButtonState assume bind has already
     * run.
     */
    private GameInfoList gameList;
    /**
     * Stored by bind and handed to updateFlag on each updateItemView.
     */
    private boolean flagValue;
    /**
     * Page tag from bind; it picks the detail-page source on a row tap and the analytics code in
     * getPageCode. onClick and reportDownload call equals on it, so a bound row needs a non-null
     * tag.
     */
    private String pageTag;
    /**
     * Read only by getPageCode, for tags that contain "game_kind_".
     */
    private String gameKind;
    /**
     * Game id of the whole list entry, not of a pack. refreshDownloadInfo uses it to fetch every
     * task of the game, and doDownload passes it as the id when it adds a new task.
     */
    private String gameId;
    /**
     * Task currently shown, or null when none exists. updateButtonState overwrites it with the
     * current pack's task on every redraw, and downloadExtendPacks sets it before each
     * startDownload.
     */
    private DownloadInfo downloadInfo;
    /**
     * Key under which downloadListener is added to and removed from a DownloadInfo, taken from
     * this view's hashCode once in the constructor.
     */
    private int viewId;
    /**
     * Only the not-installed branch of onClick sets it; startDownload reports analytics when it is
     * set and then clears it.
     */
    private boolean pendingDownload;//是否当前点击了下载
    private View lineView;
    private boolean showRank;
    /**
     * Zero-based position; updateItemView shows rankIndex + 1.
     */
    private int rankIndex;
    /**
     * When true, an installed single-pack game is treated as openable with no version or signature
     * check, and task callbacks and install or uninstall events no longer redraw the button.
     */
    private boolean skipUpdates = false;
    private boolean showUpdate = false;
    /**
     * When false, a tap on the row body does nothing; the action button and progress circle still
     * respond.
     */
    private boolean itemClickable = true;

    /**
     * Built once in the constructor and reused for every task this view is bound to.
     */
    private com.lzy.okhttpserver.listener.DownloadListener downloadListener;

    /**
     * The extend pack currently acted on. bind starts it at the first pack; refreshDownloadInfo,
     * selectInstalledPack and downloadExtendPacks switch it to another pack. Each time, its
     * gamename and iconpath are overwritten with the list entry's.
     */
    private GameInfo gameInfo;
    /**
     * Both flags are read again on each startDownload call and only decide whether the mobile-data
     * dialog is shown.
     */
    private boolean onlyWifi;
    private boolean mobileNetwork;
    /**
     * Constructor context, used to build the activation and mobile-data dialogs.
     */
    private Context context;

    public DownLoadItemView4(Context context) {
        this(context, null);
    }

    public DownLoadItemView4(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadItemView4(Context context, AttributeSet attrs, int defStyle) {
        // initViews must run before initDownloadListener and before any bind, because it fetches
        // the DownloadManager and the child views that the listener and the drawing code use. No
        // game is bound here, so nothing is drawn yet.
        super(context, attrs, defStyle);
        this.context=context;
        initViews();
        initIdentity();
        initDownloadListener();
    }

    private void initIdentity() {
        viewId = hashCode();
    }

    private void initViews() {
        // Inflates the row layout into this LinearLayout, then wires the row body, the action
        // button and the progress circle to onClick.
        LayoutInflater.from(getContext()).inflate(R.layout.item_download_view4, this);
        listView= ViewFinder.find(this,R.id.download_list_view);
        // The row body is looked up a second time only so this view becomes its click listener.
        ViewFinder.findWithClick(this,R.id.download_list_view,this);
        actionButton= ViewFinder.findWithClick(this,R.id.tv_item_down,this);
        nameText= ViewFinder.find(this,R.id.tv_item_game);
        rankText= ViewFinder.find(this,R.id.tv_game_rank);
        descText= ViewFinder.find(this,R.id.tv_item_desc);
        gameIcon= ViewFinder.find(this,R.id.iv_item_game);
        giftFlagIcon= ViewFinder.find(this,R.id.iv_gift_flag);
        actionLayout= ViewFinder.find(this,R.id.rl_down);
        speedText= ViewFinder.find(this,R.id.tv_down_speed);
        progressLayout= ViewFinder.findWithClick(this,R.id.rl_cp,this);
        circleProgress= ViewFinder.find(this,R.id.cp_down);
        statusIcon= ViewFinder.find(this,R.id.iv_down_statu);
        progressText= ViewFinder.find(this,R.id.tv_progress);
        downSizeText= ViewFinder.find(this,R.id.tv_down_size);
        // The manager is fetched here, not lazily, so refreshState and doDownload can use it as
        // soon as the view exists.
        downloadManager =  DownloadManager.getInstance();
        downloading = false;
        TypedValue normalText = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.icDown, normalText, true);
        statusIcon.setImageResource(R.mipmap.ic_down_stop);
        lineView=(View) ViewFinder.find(this, R.id.view_line2);
        // Language setting 1 gets the larger px40 button text; every other value gets px34.
        if (LocaleManager.getLanguageSetting(getContext()) == 1) {
            actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
        } else {
            actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px34));
        }
    }

    private Map<String, String> tagMap = new HashMap<>();

    /**
     * Picks the task to show for the bound game among all tasks that share its game id. A blank
     * gameId gives no task, and an empty task list clears the field.
     */
    private void refreshDownloadInfo() {
        if (TextUtils.isEmpty(gameId)) {
            downloadInfo = null;
        } else {
            List<DownloadInfo> downlodInfoList = downloadManager.getDownlodInfoListByGameId(gameId);
            if (downlodInfoList.size() > 0) {
                for (DownloadInfo downInfo : downlodInfoList) {
                    // With a single extend pack every task in turn is assigned, so the last task
                    // in the list is kept; gameInfo here is the field that bind set to that pack.
                    if (gameList.getExtend_pack().size() == 1) {
                        gameInfo.setGamename(gameList.getGamename());
                        gameInfo.setIconpath(gameList.getIconpath());
                        downloadInfo =downInfo;
                    } else {
                        // With several packs, tasks in state 0 or 4 are skipped and the first
                        // other task is matched by its task key against the packs' game ids.
                        // Example: tasks [A in state 4, B in state 2] skip A and select pack B
                        // with task B.
                        if (downInfo.getState() == 0 || downInfo.getState() == 4) {
                            continue;
                        } else {
                            // The loop variable shadows the field, which is why the assignments
                            // below write through this.
                            for(GameInfo gameInfo:gameList.getExtend_pack()){
                                if(gameInfo.getGameid().equals(downInfo.getTaskKey())){
                                    this.gameInfo=gameInfo;
                                    this.gameInfo.setGamename(gameList.getGamename());
                                    this.gameInfo.setIconpath(gameList.getIconpath());
                                    downloadInfo = downInfo;
                                    break;
                                }
                            }
                            // Returns after the first task that is not skipped, whether or not a
                            // pack matched its key.
                            return;
                        }
                    }
                }
            } else {
                downloadInfo = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Three clickable areas: the row body opens the detail page, the progress circle goes to
        // handleStopAction, and the action button chooses from repair flag, task state and
        // installed package, in that order.
        switch (v.getId()) {
            case R.id.download_list_view:
                if (!itemClickable) return;
                // Only the "index" tag opens the detail page with source "index" and true; every
                // other tag uses "game_detail" and false.
                if (pageTag.equals("index")) {
                    FragmentLauncher.openGameDetail(getContext(), gameList.getGameid(), "index", true);
                } else {
                    FragmentLauncher.openGameDetail(getContext(), gameList.getGameid(), "game_detail", false);
                }
                break;
            case R.id.rl_cp:
                handleStopAction();
                break;
            case R.id.tv_item_down:
                // Repair flag 1 blocks only single-pack games; a multi-pack game with flag 1 falls
                // through to the task and install checks below.
                if (gameList.getExtend_pack().size() == 1 && gameList.getRepairflag() == 1) {//游戏报错
                    ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.game_error));
                } else if (gameList.getRepairflag() == 2) { //如果游戏无安卓版
                    placeOrder(gameList.getGameid());
                } else {
                    // Same state mapping as handleStopAction: 0, 3 and 5 start or resume, 1, 2 and
                    // 6 pause, and 4 installs the downloaded file.
                    if (downloadInfo != null) {
                        switch (downloadInfo.getState()) {
                            case 0:
                            case 3:
                            case 5:
                                startDownload();
                                break;
                            case 1:
                            case 2:
                            case 6:
                                downloadManager.pauseTask(downloadInfo.getTaskKey());
                                break;
                            case 4:
                                    if (gameList.getExtend_pack()!= null && gameList.getExtend_pack().size() == 1) {
                                        // When installApk returns false, the finished task is
                                        // handed to PackageTaskRemover instead of being left in
                                        // place.
                                        if (!PackageUtils.installApk(getContext(), downloadInfo.getTargetPath())) {
                                            PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                                        }
                                    } else {
                                        // Multi-pack games with a finished task go through
                                        // selectInstalledPack, which picks the pack to install.
                                        selectInstalledPack();
                                    }
                                break;
                        }
                    } else if (PackageUtils.isPackageInstalled(getContext(), gameInfo.getPackname())) {
                        //√游戏已经安装(支持多版本包)
                        if (gameList.getExtend_pack().size() == 1) {
                            // skipUpdates launches the installed game at once, with no version or
                            // signature check.
                            if (skipUpdates) {
                                PackageUtils.launchGame(getContext(), gameInfo.getPackname());
                                return;
                            }
                            // A true result here is treated as an update being available, the same
                            // meaning updateButtonState gives it when it shows the update label. A
                            // signature mismatch then asks before downloading, with the still-open
                            // button on the dialog.
                            if (PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {
                                if (checkInstalledSignature()) {
                                    startDownload();
                                }else{
                                    showUninstallDialog(true);
                                }
                            }
                            // Evaluated again rather than an else; while the installed package
                            // does not change between the two calls, only one of these two blocks
                            // runs.
                            if (!PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {
                                if (checkInstalledSignature()) {//如果本地安装包签名与要下载的签名一致，进入游戏,否则提示卸载并下载
                                    PackageUtils.launchGame(getContext(), gameInfo.getPackname());
                                }else{
                                    showUninstallDialog(false);
                                }
                            }
                        }else{
                            // With several packs the installed case is handed to
                            // selectInstalledPack, which finds the pack to act on.
                            selectInstalledPack();
                        }
                    } else {//未安装（没有下载过）
                        pendingDownload = true;//点下载按钮，准备下载
                        if (gameList.getExtend_pack().size() == 1) {
                            // A single pack goes through the activation checks in
                            // showDownloadDialog; several packs first need a pack chosen.
                            showDownloadDialog();
                        } else {
                            selectInstalledPack();
                        }
                    }
                }
                break;
        }
    }

    private void selectInstalledPack() {
        // Walks the packs in list order and acts only on the first one whose version check passes:
        // a reservation if that pack has repair flag 2, an install if its task is in state 4,
        // otherwise startDownload. If no pack passes, nothing happens and gameInfo keeps its
        // value.
        if (gameList != null) {
            if (gameList.getExtend_pack() != null) {
                for(GameInfo info:gameList.getExtend_pack()){
                    if(PackageUtils.isPackageVersionMatch(getContext(), info.getPackname(), info.getSignature(), info.getVersioncode())){
                        this.gameInfo = info;
                        this.gameInfo.setGamename(gameList.getGamename());
                        this.gameInfo.setIconpath(gameList.getIconpath());
                        if (gameInfo.getRepairflag() == 2) {
                            placeOrder(gameInfo.getGameid());
                            return;
                        }
                        // The version check repeats the one above, so only the installed check can
                        // fail here; a passing pack that is not installed reaches the return below
                        // with no action.
                        if (PackageUtils.isPackageInstalled(getContext(), gameInfo.getPackname()) && PackageUtils.isPackageVersionMatch(getContext(), info.getPackname(), info.getSignature(), info.getVersioncode())) {
                            // This local lookup shadows the field, so startDownload below still
                            // reads the field's task, not this one.
                            DownloadInfo downloadInfo = downloadManager.getDownloadInfo(info.getGameid());
                            if (downloadInfo != null) {
                                if (downloadInfo.getState() == 4) {
                                    if (!PackageUtils.installApk(getContext(), downloadInfo.getTargetPath())) {
                                        PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                                    }
                                    return;
                                }
                            }
                            startDownload();
                            return;
                        }
                        // only the first matching pack is handled
                        return;
                    }
                }
            }
        }
    }

    /**
     * 游戏下载初始化
     */
    private void showDownloadDialog() {
        // Direction-key mode skips every dialog and downloads at once.
        if (BluetoothDeviceUtils.isDirectionMode()) {//如果是方向键操作模式,直接下载
            startDownload();
            return;
        }
        // For cloudflag 0 an activation dialog of type 1 is shown only when the package is in
        // InjectGameManager.serverPackageNames and the SocketClient is not connected. Any other
        // cloudflag always shows the type 2 dialog. In both dialog cases the download starts only
        // from the dialog's action.
        if (gameInfo.getCloudflag() == 0) {
            InjectGameManager.getInstance();
            List<String> serverPackageNames = InjectGameManager.serverPackageNames;
            // A null or empty package list means no package needs activation, so the download
            // starts directly.
            if (serverPackageNames != null && serverPackageNames.size() > 0) {
                if (serverPackageNames.contains(gameInfo.getPackname()) && !SocketClient.getInstance().isConnect()) {
                    final ActivationDialog dialog = new ActivationDialog(context, 1);
                    dialog.setListener(new ActivationDialog.DownloadActionListener() {
                        @Override
                        public void onAction() {
                            // The dialog is dismissed only after startDownload returns.
                            startDownload();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    startDownload();
                }
            } else {

                startDownload();
            }

        } else {
            //云端
            final ActivationDialog dialog = new ActivationDialog(context, 2);
            dialog.setListener(new ActivationDialog.DownloadActionListener() {
                @Override
                public void onAction() {
                    startDownload();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    public void startDownload() {
        // Entry point for every start path. It returns early when AppHelper.canStartDownload
        // rejects the current task and pack, and reads gameInfo, downloadInfo and pendingDownload
        // from fields, so callers set those first.
        if (!AppHelper.canStartDownload(downloadInfo, gameInfo)) {
            return;
        }
        mobileNetwork = NetworkUtils2.getInstance().is234G();
        onlyWifi = DefaultPrefs.getInstance().getBoolean("key_setting_download_only_wifi", true);
        // On 2G/3G/4G with the Wi-Fi-only preference on, the button is redrawn first, then the user
        // must confirm. Confirming also turns off that preference and downloads. The other button
        // does nothing, which cancels.
        if (mobileNetwork && onlyWifi) {// Network warning
            updateItemView();
            // Captured now because the fields can change before the user answers: pendingDownload
            // is cleared at the end of this method, and downloadExtendPacks moves gameInfo and
            // downloadInfo on to the next pack. Example: two packs updating over mobile data open
            // two dialogs, and each dialog downloads its own pack.
            final boolean reportPending = pendingDownload;
            final GameInfo dialogGame = gameInfo;
            final DownloadInfo dialogTask = downloadInfo;
            final MobileDataWarningDialog dialog = new MobileDataWarningDialog(context);
            dialog.setOnWarningActionListener(new MobileDataWarningDialog.OnWarningActionListener() {

                @Override
                public void onNegative(View view) {
                    // The Wi-Fi-only preference is turned off before the id check, so it stays off
                    // even when the download below is refused.
                    DefaultPrefs.getInstance().putBoolean("key_setting_download_only_wifi", false);
                    gameInfo = dialogGame;
                    downloadInfo = dialogTask;
                    // A pack without a game id shows the download_url_empty toast and neither
                    // reports nor downloads; the same rule holds in the other branch.
                    if (TextUtils.isEmpty(gameInfo.getGameid())) {
                        ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                        return;
                    }
                    if (reportPending) {
                        reportDownload();
                    }
                    doDownload();
                }

                @Override
                public void onPositive(View view) {

                }
            });
            dialog.show();
            dialog.showWarning(StringHelper.getStringRes(R.string.download_warn), StringHelper.getStringRes(R.string.if_go_on_down));
        } else {
            if (TextUtils.isEmpty(gameInfo.getGameid())) {
                ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                return;
            }
            // Analytics are sent only when pendingDownload is set, which only the not-installed
            // branch of onClick does.
            if (pendingDownload) {
                reportDownload();
            }
            doDownload();
        }
        // This runs right after the mobile-data dialog is shown, before the user answers it. Its
        // listener uses the value captured before the dialog was shown.
        pendingDownload = false;
        DownBtnView.hideTip = false;
    }

    private void doDownload() {
        // A pack with external links opens that URL and creates no task and no cache entry.
        if (!TextUtils.isEmpty(gameInfo.getExternal_links())) {//外连链接
            SystemUtils.openUrl(gameInfo.getExternal_links());
            return;
        }
        // The fade from button area to progress circle runs only while the button area is visible,
        // so a resume from the progress circle does not animate again.
        if (actionLayout.getVisibility() == View.VISIBLE) {
            Animation invisble = AnimationUtils.loadAnimation(getContext(), R.anim.invisble);
            actionLayout.startAnimation(invisble);
            actionLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            Animation visble = AnimationUtils.loadAnimation(getContext(), R.anim.visbleani);
            progressLayout.startAnimation(visble);
        }
        // A task whose target file is missing on disk is restarted; in every other case, including
        // no task, a null target path or a file still on disk, addTask is called with the list
        // entry's game id, the pack and this view's listener key. Example: a paused task whose
        // file still exists goes to addTask, not restartTask.
        if (downloadInfo != null && downloadInfo.getTargetPath() != null && !new File(downloadInfo.getTargetPath()).exists()) {
            downloadManager.restartTask(downloadInfo.getTaskKey());
            // Both branches add the pack to DownloadedGameCache.
            DownloadedGameCache.getInstance().addGame(gameInfo);
        }else{
            downloadManager.addTask(gameId, gameInfo, viewId, downloadListener);
            DownloadedGameCache.getInstance().addGame(gameInfo);
        }
    }

    private void reportDownload() {
        // Sends one click report to three places: an AnalyticsReporter log line, a MobclickAgent
        // "down_count" event keyed by page tag with the pack's version name, and reportDownClick.
        // The log line is the page code plus the game id, with ".2" added for
        // index_recommend_detail and ".1" for index_recommend. Example: tag "rank_hot" and id "g1"
        // log "2.2.g1"; tag "index_recommend" logs "9.1.g1.1".
        if (pageTag.equals("index_recommend_detail")) {
            AnalyticsReporter.getInstance().appendLog(getPageCode(pageTag) + gameInfo.getGameid() + ".2");
        } else if (pageTag.equals("index_recommend")) {
            AnalyticsReporter.getInstance().appendLog(getPageCode(pageTag) + gameInfo.getGameid() + ".1");
        } else {
            AnalyticsReporter.getInstance().appendLog(getPageCode(pageTag) + gameInfo.getGameid());
        }
        Map<String, String> map = new HashMap<>();
        map.put(pageTag, gameInfo.getVersionname());
        MobclickAgent.onEvent(getContext(), "down_count", map);
        AnalyticsReporter.reportDownClick(gameInfo.getGameid());
    }

    /**
     * 下载状态改变
     */
    private void initDownloadListener() {
        // Progress, finish, add and error all go to onDownloadChanged, which ignores a null task
        // and does nothing while skipUpdates is set. Error callbacks also show a non-empty message
        // as a toast.
        downloadListener = new com.lzy.okhttpserver.listener.DownloadListener() {

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                onDownloadChanged(downloadInfo);
            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                onDownloadChanged(downloadInfo);
            }

            @Override
            public void onAdd(DownloadInfo downloadInfo) {
                onDownloadChanged(downloadInfo);
            }

            @Override
            public void onError(DownloadInfo downloadInfo, String errorMsg, int errorMode, Exception e) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showReplacingToast(errorMsg);
                }
                onDownloadChanged(downloadInfo);
            }

            @Override
            public void onRemove(DownloadInfo downloadInfo) {
                // A null task can never equal the looked-up task in updateButtonState, so the row
                // shows the repair, installed or not-installed label instead of a progress state.
                // This path does not check skipUpdates.
                updateButtonState(null);
            }
        };
    }

    private void removeDownloadListener() {
        // Acts on whatever task the field holds now, so it has to run before the field is
        // replaced, as bind does; a null task means there is nothing to remove.
        DownloadInfo downloadInfo = this.downloadInfo;
        if (downloadInfo != null) {
            downloadInfo.removeDownloadListener(viewId);
        }
    }

    private void addDownloadListener() {
        DownloadInfo downloadInfo = this.downloadInfo;
        // Called after the task is chosen in bind, onAttachedToWindow and refreshState, so the
        // listener follows the task the row shows.
        if (downloadInfo != null) {
            downloadInfo.addDownloadListener(viewId, downloadListener);
        }
    }

    private void onDownloadChanged(DownloadInfo downloadInfo) {
        if (downloadInfo != null && !skipUpdates) {
            updateButtonState(downloadInfo);
        }
    }

    /**
     * 初始化按钮状态
     */
    private void updateItemView() {
        // Fills the fixed row content from gameList, then draws the button through
        // updateButtonState. Any exception, for example from a row that was never bound, is
        // printed and the remaining steps are skipped.
        try {
            updateFlag(flagValue);
            actionButton.setText(R.string.btn_down);
            nameText.setText(gameList.getGamename());
            if(showRank){
                rankText.setVisibility(VISIBLE);
                // rankIndex 0 shows "1".
                rankText.setText(""+(rankIndex+1));
                switch(rankIndex+1){
                    case 1:
                        rankText.setTextColor(getResources().getColor(R.color.cl_while));
                        break;
                    case 2:
                        rankText.setTextColor(getResources().getColor(R.color.cl_while));
                        break;
                    case 3:
                        rankText.setTextColor(getResources().getColor(R.color.cl_while));
                        break;
                    default:
                        rankText.setTextColor(getResources().getColor(R.color.cl_while));
                        break;
                }
            }else{
                rankText.setVisibility(INVISIBLE);
            }
            GlideUtils.loadRoundedImage(gameIcon, gameList.getIconpath(),40, R.mipmap.logo_dortabex);
            // Gift flag "1" shows the icon and "0" hides it; any other value, null included,
            // leaves its visibility unchanged, which matters on a recycled row.
            if (gameList.getGiftflag()!=null&&gameList.getGiftflag().equals("1")) {
                  giftFlagIcon.setVisibility(View.VISIBLE);
            }
            if (gameList.getGiftflag()!=null&&gameList.getGiftflag().equals("0")) {
                 giftFlagIcon.setVisibility(View.INVISIBLE);
            }
            descText.setText(gameList.getSynopsis());
            updateButtonState(downloadInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新按钮状态
     */
    private void updateButtonState(DownloadInfo info) {
        // Picks the button look in priority order: repair flag 1 on a single-pack game, then
        // repair flag 2, then the task state when the given task is the current pack's task, and
        // otherwise the installed package's status.
        if (gameList.getExtend_pack() != null && gameList.getExtend_pack().size() == 1 && gameList.getRepairflag() == 1) {//如果游戏错误
            progressLayout.setVisibility(View.INVISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(gameList.getRepairname())) {
                actionButton.setText(R.string.btn_retry);
            } else {
                actionButton.setText(gameList.getRepairname());
            }
            actionButton.setTextColor(getResources().getColor(R.color.cl_while));
            actionButton.setBackgroundResource(R.drawable.bg_000000_stroke3_r10);
        } else {
            if (gameList.getRepairflag() == 2) {
                progressLayout.setVisibility(View.INVISIBLE);
                actionLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(gameList.getRepairname())) {
                    actionButton.setText(R.string.btn_online);
                } else {
                    actionButton.setText(gameList.getRepairname());
                }
                actionButton.setTextColor(getResources().getColor(R.color.cl_while));
                actionButton.setBackgroundResource(R.drawable.bg_000000_stroke3_r10);
            } else {
                // The field is fetched again by the current pack's game id, so every redraw also
                // resyncs downloadInfo, and a blank pack id clears it.
                downloadInfo = TextUtils.isEmpty(gameInfo.getGameid()) ? null :  downloadManager.getDownloadInfo(gameInfo.getGameid());

                // The state switch runs only for the current pack's own task. Example: a callback
                // for pack B's task while gameInfo is pack A does not match, so the row shows A's
                // install status, not B's progress.
                if (info!=null&&info.equals(downloadInfo)) {

                    actionButton.setTextColor(getResources().getColor(R.color.cl_while));
                    switch (info.getState()) {

                        case 0:
                            actionButton.setText(R.string.btn_down);
                            progressLayout.setVisibility(View.INVISIBLE);
                            actionLayout.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.bg_000000_stroke3_r10);
                            break;
                        case 5:
                            actionButton.setText(R.string.btn_error);
                            progressLayout.setVisibility(View.INVISIBLE);
                            actionLayout.setVisibility(View.VISIBLE);
                            actionButton.setBackgroundResource(R.drawable.bg_000000_stroke3_r10);
                            break;
                        case 4:
                            // With several packs a finished task shows the download label instead
                            // of install; a click then goes through selectInstalledPack.
                            if(gameList.getExtend_pack().size()>1){
                                actionButton.setBackgroundResource(R.drawable.bg_000000_stroke3_r10);
                                progressLayout.setVisibility(View.INVISIBLE);
                                actionLayout.setVisibility(View.VISIBLE);
                                actionButton.setTextColor(getResources().getColor(R.color.cl_while));
                                actionButton.setText(R.string.btn_down);
                            }else{
                                actionButton.setText(R.string.btn_install);
                                actionLayout.setVisibility(View.VISIBLE);
                                progressLayout.setVisibility(View.INVISIBLE);
                                actionButton.setBackgroundResource(R.drawable.bg_000000_stroke3_r10);
                            }
                            // Set for both branches, although the progress area is hidden here.
                            progressText.setText("100%");
                            break;
                        case 1:
                            // States 1, 2 and 6 show the progress circle with the stop icon
                            // centred; state 3 shows the pause icon without moving it. The
                            // resolved theme values are not applied, since the icons are set from
                            // fixed resources.
                            progressLayout.setVisibility(View.VISIBLE);
                            statusIcon.setVisibility(View.VISIBLE);
                            TypedValue icDown = new TypedValue();
                            getContext().getTheme().resolveAttribute(R.attr.icDown, icDown, true);
                            statusIcon.setImageResource(R.mipmap.ic_down_stop);
                            actionLayout.setVisibility(View.INVISIBLE);
                            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            statusIcon.setLayoutParams(lParams);
                            updateProgress();
                            break;
                        case 2:
                        case 6:
                            statusIcon.setVisibility(View.VISIBLE);
                            TypedValue icDownload = new TypedValue();
                            getContext().getTheme().resolveAttribute(R.attr.icDown, icDownload, true);
                            statusIcon.setImageResource(R.mipmap.ic_down_stop);
                            actionLayout.setVisibility(View.INVISIBLE);
                            progressLayout.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams lParaams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lParaams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            statusIcon.setLayoutParams(lParaams);
                            updateProgress();
                            break;
                        case 3:
                            statusIcon.setVisibility(View.VISIBLE);
                            TypedValue icPause = new TypedValue();
                            getContext().getTheme().resolveAttribute(R.attr.icPause, icPause, true);
                            statusIcon.setImageResource(R.mipmap.down_pause_white);
                            progressLayout.setVisibility(View.VISIBLE);
                            actionLayout.setVisibility(View.INVISIBLE);
                            updateProgress();
                            break;
                    }
                } else {
                    // No matching task: the label follows the installed package. With one pack,
                    // skipUpdates gives open in theme blue, a passing version check gives update,
                    // a matching signature gives open, and anything else gives download. With
                    // several packs an installed current pack always shows update.
                    if (PackageUtils.isPackageInstalled(getContext(), gameInfo.getPackname())) {
                        if(gameList.getExtend_pack().size()==1){
                            if (skipUpdates) {
                                actionButton.setTextColor(getResources().getColor(R.color.cl_theme_blue));
                                actionButton.setBackgroundResource(R.drawable.bg_000000_stroke3_r10);
                                progressLayout.setVisibility(View.INVISIBLE);
                                actionLayout.setVisibility(View.VISIBLE);
                                actionButton.setText(R.string.btn_open);
                                Log.d("DownLoadItemView4","1");
                            } else if (PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {
                                actionButton.setBackgroundResource(R.drawable.bg_000000_stroke3_r10);
                                actionButton.setTextColor(getResources().getColor(R.color.cl_while));
                                progressLayout.setVisibility(View.INVISIBLE);
                                actionLayout.setVisibility(View.VISIBLE);
                                actionButton.setText(R.string.btn_update);
                                Log.d("DownLoadItemView4","2");
                            } else if (checkInstalledSignature()) {
                                TypedValue enableValue = new TypedValue();
                                getContext().getTheme().resolveAttribute(R.attr.themeColor, enableValue, true);
                                actionButton.setTextColor(getResources().getColor(R.color.cl_while));
                                actionButton.setBackgroundResource(R.drawable.bg_000000_stroke3_r10);
                                progressLayout.setVisibility(View.INVISIBLE);
                                actionLayout.setVisibility(View.VISIBLE);
                                actionButton.setText(R.string.btn_open);
                                Log.d("DownLoadItemView4","3");
                            } else {
                                actionButton.setBackgroundResource(R.drawable.bg_000000_stroke3_r10);
                                progressLayout.setVisibility(View.INVISIBLE);
                                actionLayout.setVisibility(View.VISIBLE);
                                actionButton.setTextColor(getResources().getColor(R.color.cl_while));
                                actionButton.setText(R.string.btn_down);
                                Log.d("DownLoadItemView4","4");
                            }
                        }else{
                            actionButton.setBackgroundResource(R.drawable.bg_000000_stroke3_r10);
                            progressLayout.setVisibility(View.INVISIBLE);
                            actionLayout.setVisibility(View.VISIBLE);
                            actionButton.setTextColor(getResources().getColor(R.color.cl_while));
                            actionButton.setText(R.string.btn_update);
                            Log.d("DownLoadItemView4","5");
                        }
                    } else {
                        actionButton.setBackgroundResource(R.drawable.bg_000000_stroke3_r10);
                        progressLayout.setVisibility(View.INVISIBLE);
                        actionLayout.setVisibility(View.VISIBLE);
                        actionButton.setTextColor(getResources().getColor(R.color.cl_while));
                        actionButton.setText(R.string.btn_down);
                        Log.d("DownLoadItemView4","6");
                    }
                }
            }
        }
    }

    private void updateFlag(boolean isShowUpdateFlag) {
    }

    private void updateProgress() {
        if (downloadInfo != null) {
            if (gameInfo != null) {
                // Math.round of progress times 10000, then integer division by 100, gives a whole
                // percent. Example: 0.4567 becomes 4567, then 45, shown as "45%"; 0.99996 rounds
                // to 10000 and shows "100%".
                progressText.setText(Math.round(downloadInfo.getProgress() * 10000) / 100 + "%");
                downSizeText.setText(Formatter.formatShortFileSize(getContext(), downloadInfo.getDownloadLength()) + "/" + Formatter.formatShortFileSize(getContext(), downloadInfo.getTotalLength()));
                circleProgress.setProgress(Math.round(downloadInfo.getProgress() * 10000) / 100);
                String speed = Formatter.formatShortFileSize(getContext(), downloadInfo.getNetworkSpeed());
                speedText.setVisibility(View.VISIBLE);
                // States 3 and 1 replace the speed with a pause or waiting label and colour both
                // ends of the circle with color_ff0025; state 4 shows the install label and forces
                // "100%"; any other state shows the speed per second in color_038AFD.
                if (downloadInfo.getState() == 3) {
                    speedText.setText(R.string.btn_pause);
                    int start = getResources().getColor(R.color.color_ff0025);
                    int end = getResources().getColor(R.color.color_ff0025);
                    circleProgress.setProgressStartColor(start);
                    circleProgress.setProgressEndColor(end);
                } else if (downloadInfo.getState() == 4) {
                    speedText.setText(R.string.btn_install);
                    progressText.setText("100%");
                } else if (downloadInfo.getState() == 1) {
                    speedText.setText(R.string.btn_waiting);
                    int start = getResources().getColor(R.color.color_ff0025);
                    int end = getResources().getColor(R.color.color_ff0025);
                    circleProgress.setProgressStartColor(start);
                    circleProgress.setProgressEndColor(end);
                } else {
                    speedText.setText(speed + "/s");
                    int start = getResources().getColor(R.color.color_038AFD);
                    int end = getResources().getColor(R.color.color_038AFD);
                    circleProgress.setProgressStartColor(start);
                    circleProgress.setProgressEndColor(end);
                }
            }
        }
    }

    private void handleStopAction() {
        // Same state mapping as the action button, but it also toggles the status icon: hidden
        // when starting or installing, shown when pausing. Without a task, and for any other
        // state, it does nothing.
        DownloadInfo downloadInfo = this.downloadInfo;
        if (downloadInfo != null) {
            switch (downloadInfo.getState()) {
                case 0:
                case 3:
                case 5:
                    statusIcon.setVisibility(View.GONE);
                    startDownload();
                    break;
                case 1:
                case 2:
                case 6:
                    statusIcon.setVisibility(View.VISIBLE);
                    downloadManager.pauseTask(downloadInfo.getTaskKey());
                    break;
                case 4:
                    statusIcon.setVisibility(View.GONE);
                    if (!PackageUtils.installApk(getContext(), downloadInfo.getTargetPath())) {
                        PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private Boolean checkInstalledSignature() {//判断本地安装包与服务器签名是否一致
        // A pack signature of "1" needs the installed package to have the official signature; any
        // other value, null included, needs it not to. The result is true when the installed
        // package matches what the pack expects.
        if        (gameInfo.getSignature() != null && gameInfo.getSignature().equals("1")) {
            return PackageUtils.hasOfficialSignature(getContext(), gameInfo.getPackname());
        } else {
            return !PackageUtils.hasOfficialSignature(getContext(), gameInfo.getPackname());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The listener is removed on detach, so callbacks that came while detached were missed;
        // the task is looked up again and the listener re-added before the redraw.
        refreshDownloadInfo();
        addDownloadListener();
        // A view attached before bind has no gameList, so only the redraw is skipped.
        if (gameList != null) {
            updateButtonState(downloadInfo);
        }
        // Bus registration is undone in onDetachedFromWindow; the pair keeps a detached row from
        // receiving install, uninstall and refresh events.
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener comes off the field's current task, which is the one addDownloadListener
        // last registered on when the field has not changed since.
        removeDownloadListener();
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    private String getPageCode(String tag) {
        // Any tag containing "game_kind_" yields "3." plus gameKind plus "."; an unknown tag
        // yields an empty string, so the log line is the game id alone. The three index tags all
        // share "9.1.". Example: tag "game_kind_x" with gameKind "5" gives "3.5.".
        String code = "";
        if (tag.contains("game_kind_")) {
            code = "3." + gameKind + ".";
        } else {
            switch (tag) {
                case "rank_new":
                    code = "2.1.";
                    break;
                case "rank_down":
                    code = "2.3.";
                    break;
                case "rank_hot":
                    code = "2.2.";
                    break;
                case "index":
                    code = "9.1.";
                    break;
                case "game_detail":
                    code = "1.6.";
                    break;
                case "search":
                    code = "6.";
                    break;
                case "relate_enter":
                    code = "10.2.";
                    break;
                case "banner_enter":
                    code = "10.1.";
                    break;
                case "index_recommend_detail":
                    code = "9.1.";
                    break;
                case "index_recommend":
                    code = "9.1.";
                    break;
            }
        }
        return code;
    }

    @com.squareup.otto.Subscribe
    public void packageInstall(PackageInstallEvent event) {//安装完成
        // Redraws only when the event's package equals the list entry's package name, not the
        // current pack's, and only while skipUpdates is off. A NullPointerException inside is
        // printed and not rethrown.
        try {
            if (event != null) {
                if (event.getPackageName() != null && gameList != null) {
                    if (event.getPackageName().equals(gameList.getPackname())) {
                        if (!skipUpdates) {
                            updateButtonState(downloadInfo);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @com.squareup.otto.Subscribe
    public void packageUninstall(PackageUninstallEvent event) {//卸载完成，需刷新单项UI显示
        // Same filter as packageInstall; the redraw then shows the not-installed label when no
        // task matches.
        try {
            if (event != null) {
                if (event.getPackageName() != null && gameList != null) {
                    if (event.getPackageName().equals(gameList.getPackname())) {
                        if (!skipUpdates) {
                            updateButtonState(downloadInfo);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one game row. flagValue is handed to the update flag, itemClickable lets a tap on the
     * row open the game's detail page, and the last row of a list hides its divider. A game
     * without extend packs gets its own fields as its single pack.
     */
    public void bind(GameInfoList gameList, String pageTag, boolean flagValue, boolean itemClickable, boolean isLastItem) {
        // A null list returns before anything changes, so the previous binding and its listener
        // stay in place.
        if (gameList == null) {
            return;
        }
        // The listener comes off the task this view showed before it is bound to another game.
        removeDownloadListener();
        this.gameList = gameList;
        this.pageTag = pageTag;
        this.flagValue = flagValue;
        this.itemClickable = itemClickable;
        if (gameList.getExtend_pack() == null || gameList.getExtend_pack().isEmpty()) {
            DownLoadItemView6.wrapAsExtendPack(gameList);
        }
        // Starts from the first pack; refreshDownloadInfo may move to another pack when several
        // exist.
        gameInfo = gameList.getExtend_pack().get(0);
        gameInfo.setGamename(gameList.getGamename());
        gameInfo.setIconpath(gameList.getIconpath());
        gameId = gameList.getGameid();
        lineView.setVisibility(isLastItem ? GONE : VISIBLE);
        // Order matters: choose the task, draw, then register. Drawing refetches downloadInfo for
        // the current pack, and the listener is added to that refetched task.
        refreshDownloadInfo();
        updateItemView();
        addDownloadListener();
    }

    /**
     * "Update all": starts the download of each of this game's installed packs that has an update
     * and the expected signature, unless its task is already waiting, running or downloaded.
     */
    public void downloadExtendPacks() {
        // Example: packs A (installed, version check passes, no task), B (not installed) and C
        // (installed, passes, task in state 2) start only A.
        if (gameList == null || gameList.getExtend_pack() == null) {
            return;
        }
        for (GameInfo info : gameList.getExtend_pack()) {
            if (!PackageUtils.isPackageInstalled(getContext(), info.getPackname())
                    || !PackageUtils.isPackageVersionMatch(getContext(), info.getPackname(), info.getSignature(), info.getVersioncode())) {
                continue;
            }
            DownloadInfo task = TextUtils.isEmpty(info.getGameid()) ? null : downloadManager.getDownloadInfo(info.getGameid());
            // Only a missing, stopped (0), paused (3) or failed (5) task is started.
            if (task != null && task.getState() != 0 && task.getState() != 3 && task.getState() != 5) {
                continue;
            }
            // gameInfo is moved before the signature check because checkInstalledSignature reads
            // the field, so a pack that fails the check still leaves gameInfo pointing at it.
            gameInfo = info;
            gameInfo.setGamename(gameList.getGamename());
            gameInfo.setIconpath(gameList.getIconpath());
            if (!checkInstalledSignature()) {
                continue;
            }
            // Set to this pack's task, or null for a new one, so canStartDownload and doDownload
            // see the right task.
            downloadInfo = task;
            startDownload();
        }
    }

    public void setItemClick(boolean click) {
        // Same flag that bind sets; it takes effect on the next row tap.
        itemClickable = click;
    }

    public void setShowUpdate(boolean show) {
        showUpdate = show;
    }

    @com.squareup.otto.Subscribe
    public void refreshState(RefreshBtnEvent event) {
        // Chooses the task again and registers the listener on it; the button is not redrawn here.
        if (downloadManager != null) {
            refreshDownloadInfo();
            addDownloadListener();
        }
    }

    // joins this view's identity with the given parts and records it as a request tag
    protected String buildRequestTag(String... params) {
        // Starts from this view's toString() and appends each part after a comma; a null array
        // adds nothing. Example: parts "a" and "b" give toString() plus ",a,b". Every tag built is
        // kept as a key in tagMap.
        StringBuilder sb = new StringBuilder(toString());
        if (params != null) {
            for (String param : params) {
                sb.append(",").append(param);
            }
        }
        String tag = sb.toString();
        tagMap.put(tag, null);
        return tag;
    }

    private void showUninstallDialog(Boolean isOpen) {
        // isOpen chooses the positive button: launch the installed game, or go on to
        // showDownloadDialog. The negative button uninstalls the list entry's package. Both
        // actions use gameList's package name.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.is_exist_uninstall);
        builder.setPositiveButton(isOpen?R.string.still_open:R.string.still_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(isOpen){
                    PackageUtils.launchGame(getContext(), gameList.getPackname());
                }else{
                    showDownloadDialog();
                }
            }
        });
        builder.setNegativeButton(R.string.unistall, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageUtils.uninstallPackage(getContext(), gameList.getPackname());
            }
        });
        builder.show();
    }

   //预定无安卓版游戏
   public void placeOrder(String gameid) {
        // Sends the "bespeak" request with device id, account name and the game id, always from
        // the network. Every outcome ends in a toast: the server message on success and failure,
        // order_fail on empty data or an error code.
        HttpRequester.ParamBuilder pramas = new HttpRequester.ParamBuilder().addDeviceId().addAccountName().addParam(gameid);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bespeak", pramas);
        // Tag and cache key both hash "bespeak" with an empty parameter, so they are the same for
        // every game id.
        new HttpRequester.RequestBuilder().setTag(buildRequestTag(ApiUrlBuilder.hashParams("bespeak", ""))).setForceNetwork(true).setCacheKey(ApiUrlBuilder.hashParams("bespeak", "")).setRequestUrl(url).build()
                .execute(new ResponseCallback<ResultItem>() {
                    @Override
                    public void onSuccess(ResultItem result, boolean isFirstPage) {
                        ToastUtils.showCustomToast(result.getMsg());
                    }

                    @Override
                    public void onFailed(ResultItem result) {
                        ToastUtils.showCustomToast(result.getMsg());
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                        ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.order_fail));
                    }

                    @Override
                    public void onErrorCode(int errorAction) {
                        ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.order_fail));
                    }
                });
    }
}
