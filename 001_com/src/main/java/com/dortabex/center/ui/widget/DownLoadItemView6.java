/*
 * Shows one game in a list or detail page and drives its whole download-to-play cycle: a name and
 * icon, plus one button that can read download, progress, update, install, open or book. The
 * caller hands in a game list with bindGameInfo, which picks the pack entry (gameInfo) and finds
 * any matching task in the shared DownloadManager (downloadInfo). A single listener, keyed by
 * taskId, feeds task progress back into updateButtonState. Clicks on the button or the progress
 * area go through onClick or handleProgressClick to startDownload, install, open or a dialog.
 * Attach and detach add and remove the task listener and register this view on the event bus for
 * install, uninstall and refresh events.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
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
import com.dortabex.center.ui.widget.dialog.DownloadDialog;
import com.dortabex.center.ui.widget.dialog.MobileDataWarningDialog;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.GameOpenUtils;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance keeps per-item state in its fields, and most methods read and write the shared
 * pair gameInfo and downloadInfo. Because of that, a view that is re-bound or re-attached must
 * refresh both before it redraws.
 */
public class DownLoadItemView6 extends LinearLayout implements View.OnClickListener {

    private TextView downloadButton;
    private ImageView gameIcon;
    private TextView gameNameText;
    /**
     * The process-wide download manager singleton, fetched in initViews. Every task lookup, add,
     * pause and restart here goes through it.
     */
    public DownloadManager downloadManager;
    private boolean autoDownload;
    private TextView progressText;
    private GameInfoList gameInfoList;
    private RelativeLayout normalLayout;
    private RelativeLayout progressLayout;
    private CustomProgressBar progressBar;
    /**
     * The task currently shown by this row, or null when none matches. refreshDownloadInfo and
     * updateButtonState replace it, and the shared listener is attached to whichever object it
     * holds at the time.
     */
    private DownloadInfo downloadInfo;
    /**
     * Key under which downloadListener is added to and removed from a DownloadInfo. It is also
     * passed to addTask, so one value links this view to its task.
     */
    private int taskId;
    private String pageSource;
    /**
     * Set to true only when a click starts a fresh download for a game that is not installed.
     * startDownload then sends the download statistics once. It is cleared on every bind and at
     * the end of each startDownload.
     */
    private boolean needRefresh;
    /**
     * Read fresh on every startDownload call from the saved setting, which defaults to true. It is
     * not kept in sync between calls.
     */
    private boolean downloadOnlyWifi;
    private boolean isMobileNetwork;
    /**
     * Holds every request tag built by hashParams. The keys are the tags and all values are null.
     */
    private Map<String, String> requestKeys = new HashMap<>();
    private com.lzy.okhttpserver.listener.DownloadListener downloadListener;
    private boolean isPendingCheck;
    /**
     * The selected pack entry that downloads, installs and version checks act on. It always gets
     * the list's game name and icon path copied in.
     */
    private GameInfo gameInfo;
    private boolean showUpdate = false;
    /**
     * When true, the button shows open, and task callbacks and install or uninstall events no
     * longer redraw the button.
     */
    private boolean isInstalled = false;
    /**
     * When false, a click on the whole row does not open the game detail page. The download button
     * still works.
     */
    private boolean itemClickable = true;
    /**
     * Picks the smaller layout. That layout has no name or icon views, so those two fields stay
     * null and every use of them checks this flag first.
     */
    private boolean isCompact;
    private String gameKind;

    public DownLoadItemView6(Context context) {
        this(context, null, 0, false);
    }

    public DownLoadItemView6(Context context, boolean isCompact) {
        this(context, null, 0, isCompact);
    }

    public DownLoadItemView6(Context context, AttributeSet attrs) {
        this(context, attrs, 0, false);
    }

    public DownLoadItemView6(Context context, AttributeSet attrs, boolean isCompact) {
        this(context, attrs, 0, isCompact);
    }

    /**
     * The order matters. isCompact must be set before initViews picks a layout. The listener is
     * created once here and then reused for every later bind.
     */
    public DownLoadItemView6(Context context, AttributeSet attrs, int defStyleAttr, boolean isCompact) {
        super(context, attrs, defStyleAttr);
        this.isCompact = isCompact;
        this.context = context;
        initViews();
        initTaskId();
        initDownloadListener();
    }

    private void initTaskId() {
        // Uses the view's identity hash as a listener key. Distinct live views therefore normally
        // get distinct keys.
        taskId = hashCode();
    }

    private RelativeLayout listViewLayout;
    private View paddingView;
    private Context context;

    private void initViews() {

        // Both layouts must define the ids looked up below, except the name and icon views, which
        // exist only in the full layout.
        if (this.isCompact) {
            LayoutInflater.from(getContext()).inflate(R.layout.item_download_view6_1, this);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.item_download_view6, this);
        }

        listViewLayout = ViewFinder.findView(this, R.id.download_list_view);
        // The whole row is a click target, separate from the download button and the progress
        // area.
        ViewFinder.findViewWithClick(this, R.id.download_list_view, this);
        downloadButton = ViewFinder.findViewWithClick(this, R.id.tv_item_down, this);

        if (!this.isCompact) {
            gameNameText = ViewFinder.findView(this, R.id.tv_item_game);
            gameIcon = ViewFinder.findView(this, R.id.iv_item_game);
        }

        normalLayout = ViewFinder.findView(this, R.id.rl_down);
        progressLayout = ViewFinder.findViewWithClick(this, R.id.rl_cp, this);
        progressBar = (CustomProgressBar) ViewFinder.findView(this, R.id.cp_down);
        progressText = (TextView) ViewFinder.findView(this, R.id.progress_text);
        paddingView = ViewFinder.findView(this, R.id.padding_view);

        downloadManager = DownloadManager.getInstance();
        isPendingCheck = false;

        TypedValue icDown = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.icDown, icDown, true);
        // A language setting of 1 gets the larger px40 button text, and every other value gets
        // px34.
        if (LocaleManager.getLanguageSetting(getContext()) == 1) {
            downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
        } else {
            downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px34));
        }
    }

    /**
     * Does nothing in compact mode, where the layout may have no padding view.
     */
    public void setPaddingView(boolean isPaddingView) {
        if (!this.isCompact) {
            if (isPaddingView)
                this.paddingView.setVisibility(VISIBLE);
            else
                this.paddingView.setVisibility(GONE);
        }
    }

    /**
     * Binds a new game and redraws, in a fixed order. The listener on the old task is removed
     * while downloadInfo still points to it. The pack entry is chosen and the task looked up, then
     * the views are drawn, and finally the listener is attached to the new task. A null list
     * returns early and leaves the previous binding and listener untouched. needUpdate is accepted
     * but not read.
     */
    public void bindGameInfo(GameInfoList gameInfoList, String pageSource, boolean autoDownload, boolean needUpdate) {

        Log.d("DownLoadItemView5", new Gson().toJson(gameInfoList));
        if (gameInfoList == null) {
            return;
        }
        resetPending();
        removeListener();

        this.pageSource = pageSource;

        this.gameInfoList = gameInfoList;

        // A list without pack entries is turned into a one-entry pack built from its own fields,
        // so later code can always index getExtend_pack().
        if (gameInfoList.getExtend_pack() == null) {
            wrapAsExtendPack(gameInfoList);
        }

        // Starts with the first entry. refreshDownloadInfo may switch to another entry if a task
        // for it is already running.
        this.gameInfo = gameInfoList.getExtend_pack().get(0);

        this.gameInfo.setGamename(this.gameInfoList.getGamename());
        this.gameInfo.setIconpath(this.gameInfoList.getIconpath());
        gameId = this.gameInfoList.getGameid();

        this.autoDownload = autoDownload;
        // The task must be found before updateViews, because updateButtonState reads the selected
        // gameInfo to decide which state to draw.
        refreshDownloadInfo();

        updateViews();
        addListener();
    }

    /**
     * Builds one GameInfo from the list's own download, package, version, signature and flag
     * fields, then sets it as the list's only pack entry, changing the argument in place. The icon
     * path is not copied here. bindGameInfo sets it afterwards.
     */
    public static void wrapAsExtendPack(GameInfoList gameInfoList) {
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
        List<GameInfo> extendPack = new ArrayList<>();
        extendPack.add(gameInfo);
        gameInfoList.setExtend_pack(extendPack);
    }

    /**
     * Finds the task that matches this game. If there is no game id or no task, downloadInfo
     * becomes null. With a single pack entry, the loop keeps overwriting, so the last task in the
     * returned list wins. With several entries, only the first task whose state is neither 0 nor 4
     * is examined. If its task key equals an entry's game id, that entry becomes gameInfo. Either
     * way the method then returns.
     */
    private void refreshDownloadInfo() {
        if (TextUtils.isEmpty(gameId)) {
            downloadInfo = null;
            return;
        }

        List<DownloadInfo> downloadInfoList = downloadManager.getDownlodInfoListByGameId(gameId);
        if (downloadInfoList.size() <= 0) {
            downloadInfo = null;
            return;
        }
        for (DownloadInfo info : downloadInfoList) {
            // A single entry needs no matching, so every task for the game id counts as that
            // entry's task.
            if (gameInfoList.getExtend_pack().size() == 1) {
                this.gameInfo.setGamename(this.gameInfoList.getGamename());
                this.gameInfo.setIconpath(this.gameInfoList.getIconpath());
                this.downloadInfo = info;
                continue;
            }
            int state = info.getState();
            // States 0 and 4 are skipped, so a multi-pack row only changes its selected entry for
            // a task in one of the other states.
            if (state == 0 || state == 4)
                continue;
            for (GameInfo gameInfo1 : this.gameInfoList.getExtend_pack()) {
                if (gameInfo1.getGameid().equals(info.getTaskKey())) {
                    this.gameInfo = gameInfo1;
                    this.gameInfo.setGamename(this.gameInfoList.getGamename());
                    this.gameInfo.setIconpath(this.gameInfoList.getIconpath());
                    this.downloadInfo = info;
                    return;
                }
            }
            // Ends the search after the first task that gets past the state filter, even when no
            // entry matched it. In that case gameInfo and downloadInfo keep their earlier values.
            return;
        }
    }

    private void resetPending() {
        needRefresh = false;
    }

    private void removeListener() {
        // Must run before downloadInfo is replaced, or the old task keeps calling this view.
        if (downloadInfo != null) {
            downloadInfo.removeDownloadListener(taskId);
        }
    }

    private void addListener() {
        // Re-adding with the same taskId is how onAttachedToWindow and refreshState reconnect
        // after the task object changes.
        if (downloadInfo != null) {
            downloadInfo.addDownloadListener(taskId, downloadListener);
        }
    }

    public void setItemClick(boolean isClick) {
        this.itemClickable = isClick;
    }

    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    /**
     * Progress, finish, add and error callbacks all end in the same redraw. A non-empty error
     * message is shown first as a toast that replaces any earlier one.
     */
    private void initDownloadListener() {
        downloadListener = new com.lzy.okhttpserver.listener.DownloadListener() {
            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                onDownloadUpdate(downloadInfo);
            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                onDownloadUpdate(downloadInfo);
            }

            @Override
            public void onAdd(DownloadInfo downloadInfo) {
                onDownloadUpdate(downloadInfo);
            }

            @Override
            public void onError(DownloadInfo downloadInfo, String errorMsg, int statusCode, Exception e) {
                if (!TextUtils.isEmpty(errorMsg))
                    ToastUtils.showReplacingToast(errorMsg);
                onDownloadUpdate(downloadInfo);
            }

            @Override
            public void onRemove(DownloadInfo downloadInfo) {
                // Passing null is enough, because updateButtonState looks the task up again in the
                // manager by the selected game id.
                updateButtonState(null);
            }
        };
    }

    private void setAutoDownload(boolean autoDownload) {
    }

    /**
     * Ignores null updates. Once isInstalled is set, task callbacks no longer change the button.
     */
    private void onDownloadUpdate(DownloadInfo downloadInfo) {
        if (downloadInfo == null)
            return;
        if (isInstalled) return;
        updateButtonState(downloadInfo);
    }

    /**
     * Resets the button text, fills the name and icon in full mode, then lets updateButtonState
     * overwrite the button. Any exception is printed and the redraw stops where it failed.
     */
    private void updateViews() {

        try {
            setAutoDownload(autoDownload);
            downloadButton.setText(R.string.btn_down);

            if (!isCompact) {
                gameNameText.setText(gameInfoList.getGamename());
                // Loads the icon with rounded corners of 30, and falls back to the app logo
                // resource.
                GlideUtils.loadRoundedImage(gameIcon, gameInfoList.getIconpath(), 30, R.mipmap.logo_dortabex);
            }

            updateButtonState(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the button look in priority order: repair flag 1 on a single pack, then repair flag 2,
     * then an active task's state, then whether and how the package is installed. The downloadInfo
     * field is always refreshed from the manager first, whatever argument was passed.
     */
    private void updateButtonState(DownloadInfo downloadInfo) {
        // A single-pack game with repair flag 1 shows retry, or the list's repair name if one is
        // set, on a grey background. Clicking it later only shows an error toast.
        if (gameInfoList.getExtend_pack() != null && gameInfoList.getExtend_pack().size() == 1 && gameInfoList.getRepairflag() == 1) {
            progressLayout.setVisibility(INVISIBLE);
            normalLayout.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(gameInfoList.getRepairname()))
                downloadButton.setText(R.string.btn_retry);
            else {
                downloadButton.setText(gameInfoList.getRepairname());

            }
            downloadButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
            downloadButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
            return;
        }

        // Repair flag 2 applies whatever the pack count. It shows online, or the repair name, with
        // no background, and a click books the game.
        if (gameInfoList.getRepairflag() == 2) {
            progressLayout.setVisibility(INVISIBLE);
            normalLayout.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(gameInfoList.getRepairname()))
                downloadButton.setText(R.string.btn_online);
            else {
                downloadButton.setText(gameInfoList.getRepairname());
            }
            downloadButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
            downloadButton.setBackground(null);
            return;
        }

        // An empty game id clears the task, so the install-based branch below is used.
        this.downloadInfo = !TextUtils.isEmpty(gameInfo.getGameid()) ? downloadManager.getDownloadInfo(gameInfo.getGameid()) : null;
        // The parameter is compared with the task just fetched. A null parameter, or a different
        // object, falls back to install-based states even when a task exists. Only a matching task
        // object reaches the state switch.
        if (downloadInfo == null || !downloadInfo.equals(this.downloadInfo)) {

            // For an installed single-pack game, version match and the signature check choose
            // between update, open and download. An installed multi-pack game, or one not
            // installed, shows download.
            if (PackageUtils.isPackageInstalled(getContext(), gameInfo.getPackname())) {

                if (gameInfoList.getExtend_pack().size() == 1) {
                    if (isInstalled) {
                        downloadButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                        downloadButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                        progressLayout.setVisibility(INVISIBLE);
                        normalLayout.setVisibility(VISIBLE);
                        downloadButton.setText(R.string.btn_open);
                    } else if (PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {
                        downloadButton.setBackgroundResource(R.drawable.bg_fff_r10_s_ff9601);
                        downloadButton.setTextColor(getResources().getColor(R.color.color_ffff9601));
                        progressLayout.setVisibility(INVISIBLE);
                        normalLayout.setVisibility(VISIBLE);
                        downloadButton.setText(R.string.btn_update);

                    } else {
                        // The version check failed. The button offers open only if the installed
                        // package's signature status agrees with the entry's signature flag, and
                        // otherwise offers download.
                        if (checkInstallState()) {
                            progressLayout.setVisibility(INVISIBLE);
                            normalLayout.setVisibility(VISIBLE);
                            downloadButton.setText(R.string.btn_open);

                            downloadButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                            downloadButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                        } else {
                            downloadButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                            progressLayout.setVisibility(INVISIBLE);
                            normalLayout.setVisibility(VISIBLE);
                            downloadButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                            downloadButton.setText(R.string.btn_down);
                        }
                    }
                } else {
                    downloadButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                    progressLayout.setVisibility(INVISIBLE);
                    normalLayout.setVisibility(VISIBLE);
                    downloadButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                    downloadButton.setText(R.string.btn_down);
                }
            } else {
                downloadButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                progressLayout.setVisibility(INVISIBLE);
                normalLayout.setVisibility(VISIBLE);
                downloadButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                downloadButton.setText(R.string.btn_down);
            }
        } else {
            downloadButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
            // States 1, 2, 3 and 6 show the progress area, and states 0, 4 and 5 show the button.
            // State 3 overrides the percentage with a fixed label.
            switch (downloadInfo.getState()) {
                case 0:
                    downloadButton.setText(R.string.btn_down);
                    progressLayout.setVisibility(INVISIBLE);
                    normalLayout.setVisibility(VISIBLE);
                    downloadButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                    downloadButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                    break;
                case 1:

                    progressLayout.setVisibility(VISIBLE);
                    TypedValue icBtn = new TypedValue();
                    getContext().getTheme().resolveAttribute(R.attr.icDown, icBtn, true);
                    normalLayout.setVisibility(INVISIBLE);
                    updateProgress();
                    break;
                case 2:
                case 6:
                    TypedValue icBtnC = new TypedValue();
                    getContext().getTheme().resolveAttribute(R.attr.icDown, icBtnC, true);
                    normalLayout.setVisibility(INVISIBLE);
                    progressLayout.setVisibility(VISIBLE);
                    updateProgress();
                    break;
                case 3:

                    progressLayout.setVisibility(VISIBLE);
                    normalLayout.setVisibility(INVISIBLE);
                    updateProgress();
                    // Runs after updateProgress, so this fixed label replaces the percentage text
                    // it just set.
                    progressText.setText("暂停");
                    break;

                case 5:
                    // State 5 shows a fixed retry text in red, and a click restarts the download.
                    downloadButton.setText("重试");
                    downloadButton.setTextColor(getResources().getColor(R.color.color_ff0025));
                    progressLayout.setVisibility(INVISIBLE);
                    normalLayout.setVisibility(VISIBLE);
                    downloadButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                    break;
                case 4:

                    // With several packs the finished task is not shown as install. The button
                    // reads download again, and a click opens the pack dialog.
                    if (gameInfoList.getExtend_pack().size() > 1) {
                        downloadButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                        progressLayout.setVisibility(INVISIBLE);
                        normalLayout.setVisibility(VISIBLE);
                        downloadButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                        downloadButton.setText(R.string.btn_down);
                    } else {
                        downloadButton.setText(R.string.btn_install);
                        normalLayout.setVisibility(VISIBLE);
                        progressLayout.setVisibility(INVISIBLE);
                        downloadButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                        downloadButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                    }


                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Three targets share this handler: the row opens details, the progress area goes to
        // handleProgressClick, and the button runs the state logic below.
        switch (v.getId()) {

            case R.id.download_list_view:

                if (itemClickable) {


                    Log.d("onClick1", "onClick: " + this.gameInfoList.getGameid());
                    // The index page opens details with source "index" and flag true. Every other
                    // page uses "game_detail" and false.
                    if (pageSource.equals("index")) {
                        FragmentLauncher.openGameDetail(getContext(), this.gameInfoList.getGameid(), "index", true);
                    } else {
                        FragmentLauncher.openGameDetail(getContext(), this.gameInfoList.getGameid(), "game_detail", false);
                    }
                }
                break;
            case R.id.rl_cp:
                handleProgressClick();
                break;
            case R.id.tv_item_down:
                // Mirrors the first two repair cases in updateButtonState, so a click does what
                // the drawn label offers.
                if (gameInfoList.getExtend_pack() != null && gameInfoList.getExtend_pack().size() == 1 && gameInfoList.getRepairflag() == 1) {
                    ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.game_error));
                    return;
                }

                if (gameInfoList.getRepairflag() == 2) {
                    bookGame(gameInfoList.getGameid());
                    return;
                }

                if (downloadInfo != null) {
                    // States 0, 3 and 5 start or resume the task, and 1, 2 and 6 pause it through
                    // the manager.
                    switch (downloadInfo.getState()) {
                        case 0:
                        case 3:
                        case 5:
                            startDownload();
                            break;

                        case 2:
                        case 1:
                        case 6:
                            downloadManager.pauseTask(downloadInfo.getTaskKey());
                            break;
                        case 4:
                            // A finished single-pack task is installed from its file. On success
                            // the game list is saved as JSON under "appInfo". On failure the
                            // task's package is removed.
                            if (gameInfoList.getExtend_pack() != null && gameInfoList.getExtend_pack().size() == 1) {
                                boolean result = PackageUtils.installApk(getContext(), downloadInfo.getTargetPath());
                                if (result) {
                                    String appJson = new Gson().toJson(gameInfoList);
                                    DefaultPrefs.getInstance().putString("appInfo", appJson);
                                }
                                if (!result) {
                                    PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                                }
                            } else {
                                showExtendPackDialog();
                            }
                            break;
                    }
                } else {
                    // No task is tracked, so the installed package decides: open, update, resolve
                    // a conflict, or pick a pack.
                    if (PackageUtils.isPackageInstalled(getContext(), this.gameInfo.getPackname())) {
                        if (gameInfoList.getExtend_pack().size() == 1) {
                            if (isInstalled) {
                                GameOpenUtils.openGame(getContext(), gameInfoList);
                                return;
                            }
                            // The two checks are exact negations, so for a given package state
                            // only one of them runs. A version match with agreeing signatures
                            // downloads the update, while disagreeing signatures ask the user and
                            // offer open.
                            if (PackageUtils.isPackageVersionMatch(getContext(), this.gameInfo.getPackname(), this.gameInfo.getSignature(), this.gameInfo.getVersioncode())) {
                                if (checkInstallState()) {
                                    startDownload();
                                } else {
                                    showConflictDialog(true);
                                }
                            }
                            // No version match: agreeing signatures open the game directly, and
                            // otherwise the conflict dialog offers download instead of open.
                            if (!PackageUtils.isPackageVersionMatch(getContext(), this.gameInfo.getPackname(), this.gameInfo.getSignature(), this.gameInfo.getVersioncode())) {
                                if (checkInstallState()) {
                                    GameOpenUtils.openGame(getContext(), gameInfoList);
                                } else {
                                    showConflictDialog(false);
                                }
                            }
                        } else {
                            showExtendPackDialog();
                        }
                    } else {
                        // Marks this as a fresh download, so startDownload reports the statistics.
                        needRefresh = true;
                        if (gameInfoList.getExtend_pack().size() == 1) {
                            checkCloudAndDownload();
                        } else {
                            showExtendPackDialog();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Lets the user choose one pack entry. The chosen entry then goes through the same install,
     * open, conflict or download choices as a single pack. Returns silently when there is nothing
     * to list.
     */
    private void showExtendPackDialog() {
        if (gameInfoList == null || gameInfoList.getExtend_pack() == null)
            return;
        DownloadDialog downloadDialog = new DownloadDialog(getContext(), gameInfoList);
        downloadDialog.setItemListener(new DownloadDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, GameInfo gameInfo) {
                // The choice replaces the shared gameInfo, so startDownload, startTask and
                // checkInstallState act on it from here on.
                DownLoadItemView6.this.gameInfo = gameInfo;
                DownLoadItemView6.this.gameInfo.setGamename(DownLoadItemView6.this.gameInfoList.getGamename());
                DownLoadItemView6.this.gameInfo.setIconpath(DownLoadItemView6.this.gameInfoList.getIconpath());

                // The chosen entry's own repair flag 2 books that entry's id instead of
                // downloading.
                if (DownLoadItemView6.this.gameInfo.getRepairflag() == 2) {
                    bookGame(DownLoadItemView6.this.gameInfo.getGameid());
                    return;
                }

                if (PackageUtils.isPackageInstalled(getContext(), DownLoadItemView6.this.gameInfo.getPackname())) {
                    // For an installed package whose version check passes, a finished task for the
                    // entry is installed, and otherwise the download starts.
                    if (PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {
                        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(gameInfo.getGameid());
                        if (downloadInfo != null && downloadInfo.getState() == 4) {
                            boolean result = PackageUtils.installApk(getContext(), downloadInfo.getTargetPath());
                            if (result) {
                                String appJson = new Gson().toJson(gameInfoList);
                                DefaultPrefs.getInstance().putString("appInfo", appJson);
                            }
                            if (!result) {
                                PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                            }
                        } else {
                            startDownload();
                        }
                    } else if (checkInstallState()) {
                        GameOpenUtils.openGame(getContext(), gameInfoList);
                    } else {
                        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(gameInfo.getGameid());
                        if (downloadInfo != null && downloadInfo.getState() == 4) {
                            boolean result = PackageUtils.installApk(getContext(), downloadInfo.getTargetPath());
                            if (result) {
                                String appJson = new Gson().toJson(gameInfoList);
                                DefaultPrefs.getInstance().putString("appInfo", appJson);
                            }
                            if (!result) {
                                PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                            }
                        } else {
                            showConflictDialog(false);
                        }
                    }
                } else {
                    // The entry is not installed: install a finished task if there is one, and
                    // otherwise go through checkCloudAndDownload.
                    DownloadInfo downloadInfo = downloadManager.getDownloadInfo(gameInfo.getGameid());
                    if (downloadInfo != null && downloadInfo.getState() == 4) {
                        boolean result = PackageUtils.installApk(getContext(), downloadInfo.getTargetPath());
                        if (result) {
                            String appJson = new Gson().toJson(gameInfoList);
                            DefaultPrefs.getInstance().putString("appInfo", appJson);
                        }
                        if (!result) {
                            PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                        }
                    } else {
                        checkCloudAndDownload();
                    }
                }
            }
        });
        downloadDialog.show();

    }

    /**
     * Every path here ends in startDownload. The direction mode check and the cloud flag check
     * only decide whether the injected-package list and the socket state are read on the way.
     */
    private void checkCloudAndDownload() {
        if (BluetoothDeviceUtils.isDirectionMode()) {
            startDownload();
            return;
        }
        if (this.gameInfo.getCloudflag() == 0) {
            // Called for its effect of creating the manager. The package list is then read from a
            // static field.
            InjectGameManager.getInstance();
            List<String> serverPackageNames = InjectGameManager.serverPackageNames;
            if (serverPackageNames != null && serverPackageNames.size() > 0) {
                if (serverPackageNames.contains(this.gameInfo.getPackname())) {
                    if (!SocketClient.getInstance().isConnect()) {
                        startDownload();
                    } else {
                        startDownload();
                    }
                } else {
                    startDownload();
                }

            } else {
                startDownload();
            }
        } else {
            startDownload();
        }
    }

    /**
     * Starts, or asks before starting, a download of the selected entry. AppHelper can veto it
     * first. On mobile data with the Wi-Fi-only setting on, it shows a warning and waits for the
     * answer. needRefresh and the tip flag are reset as soon as this method returns, before any
     * dialog answer.
     */
    public void startDownload() {
        if (!AppHelper.canStartDownload(downloadInfo, gameInfo)) {
            return;
        }
        isMobileNetwork = NetworkUtils2.getInstance().is234G();
        downloadOnlyWifi = DefaultPrefs.getInstance().getBoolean("key_setting_download_only_wifi", true);
        // On mobile data, while download-only-on-Wi-Fi is set, the button is reset first, and the
        // task only starts if the warning is confirmed. Confirming also turns off that setting.
        if (isMobileNetwork && downloadOnlyWifi) {
            updateViews();
            // Copies needRefresh now, because the field is cleared at the end of this method
            // before the user answers the dialog.
            final boolean reportStat = needRefresh;
            MobileDataWarningDialog warningDialog = new MobileDataWarningDialog(context);
            warningDialog.setOnWarningActionListener(new MobileDataWarningDialog.OnWarningActionListener() {
                @Override
                public void onNegative(View view) {
                    // The negative action is the one that continues. It turns the Wi-Fi-only
                    // setting off, and then runs the same id check, statistics and startTask as
                    // the direct path. The positive action does nothing.
                    DefaultPrefs.getInstance().putBoolean("key_setting_download_only_wifi", false);
                    if (TextUtils.isEmpty(gameInfo.getGameid())) {
                        ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                        return;
                    }

                    if (reportStat) {
                        reportDownloadStat();
                    }
                    startTask();
                }

                @Override
                public void onPositive(View view) {

                }
            });
            warningDialog.show();
            warningDialog.showWarning(StringHelper.getStringRes(R.string.download_warn), StringHelper.getStringRes(R.string.if_go_on_down));
        } else {
            // A game id is required. Without one, a toast is shown and neither statistics nor a
            // task is started.
            if (TextUtils.isEmpty(gameInfo.getGameid())) {
                ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                return;
            }
            if (needRefresh) {
                reportDownloadStat();
            }

            startTask();
        }
        needRefresh = false;
        // Clears a static flag shared by every DownBtnView.
        DownBtnView.hideTip = false;
}

    /**
     * An entry with an external link opens that URL and starts no task. Otherwise the progress
     * area is swapped in, and an existing task whose file is gone is restarted, while any other
     * case adds a new task. Either task path records the entry in the downloaded-game cache.
     */
    private void startTask() {
        if (!TextUtils.isEmpty(gameInfo.getExternal_links())) {
            SystemUtils.openUrl(gameInfo.getExternal_links());
        } else {
            // The swap animation only runs when the button is showing, so repeated starts do not
            // replay it.
            if (normalLayout.getVisibility() == VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.invisble);
                normalLayout.startAnimation(animation);
                normalLayout.setVisibility(INVISIBLE);
                progressLayout.setVisibility(VISIBLE);
                Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.visbleani);
                progressLayout.startAnimation(animation1);
            }
            // A tracked task with a target path whose file no longer exists is restarted under its
            // own key, instead of being added again.
            if (downloadInfo != null && (downloadInfo.getTargetPath() != null && !new File(downloadInfo.getTargetPath()).exists())) {
                downloadManager.restartTask(downloadInfo.getTaskKey());
                DownloadedGameCache.getInstance().addGame(gameInfo);
                return;
            }
            // Adds the task under the list's game id with this view's listener already attached,
            // so progress reaches this row without a separate addListener call.
            downloadManager.addTask(gameId, gameInfo, taskId, downloadListener);
            DownloadedGameCache.getInstance().addGame(gameInfo);
        }
    }

    private void reportDownloadStat() {
        if (pageSource.equals("index_recommend_detail")) {
            AnalyticsReporter.getInstance().appendLog(getStatPrefix(pageSource) + gameInfo.getGameid() + ".2");
        } else if (pageSource.equals("index_recommend")) {
            AnalyticsReporter.getInstance().appendLog(getStatPrefix(pageSource) + gameInfo.getGameid() + ".1");
        } else {
            AnalyticsReporter.getInstance().appendLog(getStatPrefix(pageSource) + gameInfo.getGameid());
        }
        // 友盟统计下载数
        Map<String, String> map = new HashMap<>();
        // The event map is keyed by the page source, with the entry's version name as its value.
        map.put(pageSource, gameInfo.getVersionname());
        MobclickAgent.onEvent(getContext(), "down_count", map);

        AnalyticsReporter.reportDownClick(gameInfo.getGameid());
    }

    /**
     * Bus event: redraws the button when the installed package matches the list's package name.
     * Null events, a null package name or no bound list are ignored, and only a
     * NullPointerException is caught.
     */
    @com.squareup.otto.Subscribe
    public void packageInstall(PackageInstallEvent event) {
        try {

            if (event == null || event.getPackageName() == null) {
                return;
            }
            if (gameInfoList == null) {
                return;
            }
            if (event.getPackageName().equals(gameInfoList.getPackname())) {
                if (isInstalled) return;
                updateButtonState(downloadInfo);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @com.squareup.otto.Subscribe
    public void packageUninstall(PackageUninstallEvent event) {

        try {

            if (event == null || event.getPackageName() == null) {
                return;
            }
            if (gameInfoList == null) {
                return;
            }
            if (event.getPackageName().equals(gameInfoList.getPackname())) {
                if (isInstalled) return;
                updateButtonState(downloadInfo);
            }

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        refreshDownloadInfo();
        addListener();
        if (gameInfoList != null) {
            updateButtonState(downloadInfo);
        }

        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeListener();
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Maps a page source to its statistics prefix. For example, "rank_hot" gives "2.2." and
     * "search" gives "6.", and an unknown source gives an empty string. Any source containing
     * "game_kind_" is checked first and builds "3." followed by the gameKind field and a dot.
     */
    private String getStatPrefix(String pageSource) {
        String prefix = "";

        if (pageSource.contains("game_kind_")) {
            return "3." + gameKind + ".";
        }

        switch (pageSource) {
            case "index":
                prefix = "9.1.";
                break;
            case "banner_enter":
                prefix = "10.1.";
                break;
            case "rank_new":
                prefix = "2.1.";
                break;
            case "rank_hot":
                prefix = "2.2.";
                break;
            case "rank_down":
                prefix = "2.3.";
                break;
            case "game_detail":
                prefix = "1.6.";
                break;
            case "index_recommend_detail":
                prefix = "9.1.";
                break;
            case "index_recommend":
                prefix = "9.1.";
                break;
            case "relate_enter":
                prefix = "10.2.";
                break;
            case "search":
                prefix = "6.";
                break;
            default:
                prefix = "";
                break;
        }
        return prefix;
    }

    private void showConflictDialog(final Boolean openable) {
        // Asks what to do about the installed copy. The positive button opens the game when
        // openable, or else goes on to download. The negative button uninstalls the list's
        // package.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.is_exist_uninstall);
        builder.setPositiveButton(openable ? R.string.still_open : R.string.still_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (openable) {
                    GameOpenUtils.openGame(getContext(), gameInfoList);
                } else {
                    checkCloudAndDownload();
                }
            }
        });
        builder.setNegativeButton(R.string.unistall, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageUtils.uninstallPackage(getContext(), gameInfoList.getPackname());

            }
        });
        builder.show();
    }

    /**
     * Returns true when the installed package's official-signature check agrees with the entry's
     * flag. A signature of "1" expects an official signature, and any other value, including null,
     * expects none.
     */
    private Boolean checkInstallState() {
        if (gameInfo.getSignature() != null && gameInfo.getSignature().equals("1")) {
            return PackageUtils.hasOfficialSignature(getContext(), gameInfo.getPackname());
        } else {
            return !PackageUtils.hasOfficialSignature(getContext(), gameInfo.getPackname());
        }
    }

    /**
     * Converts the task's progress to a whole percent. Assuming getProgress returns 0.4567,
     * rounding 4567 and dividing by 100 gives 45, so the bar gets 45 and the text reads "45%". It
     * returns early when either task or entry is missing.
     */
    private void updateProgress() {
        if (downloadInfo == null || gameInfo == null) {
            return;
        }
        progressBar.setProgress(Math.round(downloadInfo.getProgress() * 10000) / 100);
        Formatter.formatShortFileSize(getContext(), downloadInfo.getNetworkSpeed());
        progressText.setText(Math.round(downloadInfo.getProgress() * 10000) / 100 + "%");
    }

    /**
     * Same state actions as the download button, except that state 4 always installs the task
     * file, whatever the pack count.
     */
    private void handleProgressClick() {

        if (downloadInfo != null) {
            switch (downloadInfo.getState()) {
                case 0:
                case 3:
                case 5:
                    startDownload();
                    break;

                case 2:
                case 1:
                case 6:
                    downloadManager.pauseTask(downloadInfo.getTaskKey());
                    break;
                case 4:
                    boolean result = PackageUtils.installApk(getContext(), downloadInfo.getTargetPath());
                    if (result) {
                        String appJson = new Gson().toJson(gameInfoList);
                        DefaultPrefs.getInstance().putString("appInfo", appJson);
                    }
                    if (!result) {
                        PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                    }
                    break;
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void refreshState(RefreshBtnEvent event) {

        if (downloadManager != null) {
            refreshDownloadInfo();
            addListener();
        }
    }

    /**
     * Sends a booking request for the given id, with the device id and account name as parameters.
     * The server message, or a fixed failure text for empty data and error codes, is shown as a
     * toast.
     */
    public void bookGame(String pid) {
        HttpRequester.ParamBuilder params = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addAccountName()
                .addParam(pid);
        String requestUrl = ApiUrlBuilder.buildRequestUrl(ZApplication.getInstance(), "bespeak", params);
        String key = ApiUrlBuilder.bulidAccessApi("bespeak", "");
        // Forces a network request, caches under the endpoint key, and tags it with a key built by
        // hashParams.
        new HttpRequester.RequestBuilder()
                .setTag(hashParams(key))
                .setForceNetwork(true)
                .setCacheKey(key)
                .setRequestUrl(requestUrl)
                .build()
                .execute(new ResponseCallback<ResultItem>() {

                    @Override
                    public void onSuccess(ResultItem resultItem, boolean isCacheResponse) {
                        ToastUtils.showCustomToast(resultItem.getMsg());
                    }

                    @Override
                    public void onFailed(ResultItem errorResult) {
                        ToastUtils.showCustomToast(errorResult.getMsg());
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                        ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.order_fail));
                    }

                    @Override
                    public void onErrorCode(int i) {

                        ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.order_fail));
                    }
                });
    }

    /**
     * Builds a request tag from this view and the given parts and records it.
     */
    protected String hashParams(String... params) {
        // Joins this view's toString and each part with commas. For example, one part "k" gives
        // the view string followed by ",k". The result is stored in requestKeys, where a repeated
        // key just overwrites itself, and then returned.
        StringBuilder builder = new StringBuilder(this.toString());
        if (params != null) {
            for (String param : params) {
                builder.append(",").append(param);
            }
        }
        String key = builder.toString();
        requestKeys.put(key, null);
        return key;
    }

    /**
     * The list's game id, set in bindGameInfo. refreshDownloadInfo uses it to find tasks, and
     * startTask uses it as the key for new tasks.
     */
    private String gameId;

}
