/*
 * Shows one game row whose download button follows the game's download task, install state and
 * repair or reservation flags, and acts on clicks by pausing, starting, installing, opening or
 * reserving the game. bindData stores a GameInfoList and takes its first extend pack as
 * selectedGame. It then looks up the matching DownloadInfo in the shared DownloadManager and
 * attaches a listener keyed by taskId, so task callbacks redraw the button through
 * updateButtonState. Attaching to a window rereads the task and subscribes to bus events;
 * detaching removes the listener and the subscription. Downloads pass through startDownload, which
 * may stop for a mobile-data warning before addDownloadTask runs.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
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
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.LocaleManager;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A recyclable row view: each bindData call replaces the shown game, so all per-game state lives
 * in fields that bindData and refreshDownloadInfo overwrite.
 */
public class DownLoadItemView7 extends LinearLayout implements View.OnClickListener {

    private Context context;

    private RelativeLayout downloadListLayout;
    private TextView gameNameText;
    private TextView descText;
    private TextView downloadCountText;
    private TextView sizeText;
    private ImageView iconView;
    private TextView downButton;

    private RelativeLayout downLayout;
    private RelativeLayout progressLayout;
    private CustomProgressBar progressBar;
    private TextView progressText;

    /**
     * Set only by bindData. Click, state and report methods read it without a null check, so
     * bindData must run before the row is clicked or receives a callback.
     */
    private GameInfoList gameList;
    private String pageName;
    /**
     * 游戏类型
     */
    private String categoryId;
    /**
     * Both are read again on every startDownload call, so a change in network or setting takes
     * effect on the next tap.
     */
    private boolean isMobileNetwork, onlyWifi;
    private String keyword;

    /**
     * The shared DownloadManager singleton, fetched once in initViews and used for every task
     * lookup, pause, add and restart.
     */
    public DownloadManager downloadManager;
    /**
     * The task this row shows. refreshDownloadInfo rewrites it, and so does the non-repair branch
     * of updateButtonState, which looks it up by selectedGame's id.
     */
    private DownloadInfo downloadInfo;
    //用于绑定和解绑的taskId，通常设置为view的hashCode，必须保证唯一值
    private int taskId;
    private boolean hasTask;
    /**
     * Set to true only in onClick's not-installed branch. startDownload reports analytics when it
     * is true and then clears it.
     */
    private boolean needStat;

    private boolean showUpdate = false;
    //状态更新是否禁用
    private boolean disableStateUpdate = false;
    //item 点击是否可用
    private boolean itemClickable = true;

    /**
     * The parent game's id from the list entry. It is used to query all tasks of the game and is
     * passed to addTask. selectedGame carries the id of the chosen pack.
     */
    private String gameId;
    private boolean loadingFlag;
    //当前的游戏
    private GameInfo selectedGame;


    public DownLoadItemView7(Context context) {
        this(context, null, 0);
    }

    public DownLoadItemView7(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before initDownloadListener and any bind, because the listener callbacks
     * and updateButtonState use the views it looks up. One listener object is created per view and
     * reused across binds.
     */
    public DownLoadItemView7(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        initTaskId();
        initDownloadListener();
    }

    private void initTaskId() {
        // The key stays the same for the view's lifetime, so unbindDownloadListener removes with
        // the same key that bindDownloadListener added.
        taskId = hashCode();
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_download_view7, this);
        downloadListLayout = (RelativeLayout) ViewFinder.findView(this, R.id.download_list_view);
        // The lookups that pass this as a third argument are for the row, the button and the
        // progress area, which are the three ids that onClick handles.
        ViewFinder.findView(this, R.id.download_list_view, this);
        downButton = (TextView) ViewFinder.findView(this, R.id.tv_item_down, this);
        gameNameText = (TextView) ViewFinder.findView(this, R.id.tv_item_game);
        descText = (TextView) ViewFinder.findView(this, R.id.tv_item_desc);
        iconView = (ImageView) ViewFinder.findView(this, R.id.iv_item_game);
        downLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rl_down);
        progressLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rl_cp, this);
        progressBar = (CustomProgressBar) ViewFinder.findView(this, R.id.cp_down);
        downloadCountText = (TextView) ViewFinder.findView(this, R.id.downnnum_text);
        sizeText = (TextView) ViewFinder.findView(this, R.id.size_text);
        progressText = (TextView) ViewFinder.findView(this, R.id.progress_text);

        downloadManager = DownloadManager.getInstance();
        hasTask = false;
        TypedValue typedValue = new TypedValue();
        Resources.Theme mTheme = getContext().getTheme();
        mTheme.resolveAttribute(R.attr.icDown, typedValue, true);
        // Language setting 1 gets the px40 button text size. Every other setting gets px34.
        if (LocaleManager.getLanguageSetting(getContext()) == 1) {
            downButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
        } else {
            downButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px34));
        }
    }

    /**
     * With an empty gameId the row has no task. With a single pack, every task of the game is
     * assigned in turn, so the last one in the list wins. With several packs, the loop stops at
     * the first task whose state is not 0 or 4. It adopts that task only if its key matches a pack
     * id, and otherwise leaves downloadInfo and selectedGame as they were. Example: packs A and B
     * with tasks [A state 4, B state 2]: A is skipped, B matches, and selectedGame becomes B.
     */
    private void refreshDownloadInfo() {

        if (TextUtils.isEmpty(gameId)) {
            downloadInfo = null;
        } else {
            List<DownloadInfo> downlodInfoListByGameId =
                    downloadManager.getDownlodInfoListByGameId(gameId);
            if (downlodInfoListByGameId.size() > 0) {

                for (DownloadInfo fileItem : downlodInfoListByGameId) {

                    // With one pack, selectedGame stays as bindData set it; only the name and icon
                    // are copied onto it again.
                    if (gameList.getExtend_pack().size() == 1) {
                        selectedGame.setGamename(gameList.getGamename());
                        selectedGame.setIconpath(gameList.getIconpath());
                        downloadInfo = fileItem;
                    } else {
                        int state = fileItem.getState();
                        if (state == 0 || state == 4) {
                            // 未开始或已完成的任务跳过
                        } else {
                            for (GameInfo fileItem1 : gameList.getExtend_pack()) {
                                if (fileItem1.getGameid().equals(fileItem.getTaskKey())) {
                                    // The chosen pack takes the parent's name and icon, because
                                    // packs are shown under the parent game's identity.
                                    selectedGame = fileItem1;
                                    selectedGame.setGamename(gameList.getGamename());
                                    selectedGame.setIconpath(gameList.getIconpath());
                                    downloadInfo = fileItem;
                                    break;
                                }
                            }
                            // This outer break ends the scan after the first active task, whether
                            // or not any pack matched its key.
                            break;
                        }
                    }
                }

            } else {
                downloadInfo = null;
            }

        }
    }

    /**
     * Does nothing while no task is known, so a row bound to a game with no task has no listener
     * to remove.
     */
    private void unbindDownloadListener() {
        if (downloadInfo != null) {
            downloadInfo.removeDownloadListener(taskId);
        }
    }

    /**
     * Uses the downloadInfo that is current at call time, so refreshDownloadInfo must run first
     * for the listener to land on the right task.
     */
    private void bindDownloadListener() {
        if (downloadInfo != null) {
            downloadInfo.addDownloadListener(taskId, downloadListener);
        }
    }

    /**
     * Binds one game row. loadingFlag goes to the network-change hook, and disableStateUpdate
     * stops download callbacks from redrawing the button. A game without extend packs gets its
     * own fields as its single pack.
     */
    public void bindData(GameInfoList gameList, String pageName, boolean loadingFlag, boolean disableStateUpdate) {
        if (gameList == null) {
            return;
        }
        // The listener comes off the task this view showed before it is bound to another game.
        unbindDownloadListener();
        this.gameList = gameList;
        this.pageName = pageName;
        this.loadingFlag = loadingFlag;
        this.disableStateUpdate = disableStateUpdate;
        // Packs are filled in before get(0), so the rest of the class can rely on getExtend_pack()
        // having at least one entry after a bind.
        if (gameList.getExtend_pack() == null || gameList.getExtend_pack().isEmpty()) {
            DownLoadItemView6.wrapAsExtendPack(gameList);
        }
        // Each bind starts from pack 0. refreshDownloadInfo may then switch to a pack that has an
        // active task.
        selectedGame = gameList.getExtend_pack().get(0);
        selectedGame.setGamename(gameList.getGamename());
        selectedGame.setIconpath(gameList.getIconpath());
        gameId = gameList.getGameid();
        // The order matters: the task is looked up before the view is drawn so the button shows
        // its state, and the listener is attached last so callbacks go to the new task.
        refreshDownloadInfo();
        refreshItemView();
        bindDownloadListener();
    }

    /**
     * 设置 item 是否可点击
     */
    public void setItemClick(boolean clickable) {
        this.itemClickable = clickable;
    }

    /**
     * 设置是否显示更新
     */
    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    /**
     * Created once in initDownloadListener and shared by bindDownloadListener and addTask. Every
     * callback except onRemove is ignored while disableStateUpdate is set.
     */
    private com.lzy.okhttpserver.listener.DownloadListener downloadListener;

    private void initDownloadListener() {
        downloadListener = new com.lzy.okhttpserver.listener.DownloadListener() {

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                onDownloadInfoChanged(downloadInfo);
            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                onDownloadInfoChanged(downloadInfo);

            }

            @Override
            public void onAdd(DownloadInfo downloadInfo) {

                onDownloadInfoChanged(downloadInfo);

            }

            @Override
            public void onError(DownloadInfo downloadInfo, String e, int Action, Exception errorCode) {
                // The error text from the download library is shown only when it is non-empty. The
                // button is redrawn either way.
                if (!TextUtils.isEmpty(e)) {
                    ToastUtils.showReplacingToast(e);
                }
                onDownloadInfoChanged(downloadInfo);
            }

            @Override
            public void onRemove(DownloadInfo downloadInfo) {
                // Passing null bypasses disableStateUpdate and skips the task-state switch, so the
                // button falls back to the installed or not-installed labels.
                updateButtonState(null);
            }
        };
    }

    /**
     * Callbacks with a null info are dropped, and so are all callbacks on rows bound with
     * disableStateUpdate set.
     */
    private void onDownloadInfoChanged(DownloadInfo downloadInfo) {
        if (downloadInfo != null && !disableStateUpdate) {
            updateButtonState(downloadInfo);
        }
    }

    /**
     * Any exception while filling the row is printed. The fields after the failing step keep their
     * previous values.
     */
    private void refreshItemView() {
        try {
            onNetworkChanged(loadingFlag);
            downButton.setText(R.string.btn_down);
            // Each occurrence of the keyword is wrapped in a red font tag and the result is parsed
            // as HTML. Example: name "Star War" with keyword "War" becomes "Star <font
            // color=...>War</font>". A name without the keyword is still parsed as HTML.
            if (!TextUtils.isEmpty(keyword)) {
                String gameName = gameList.getGamename();
                Spanned text;
                if (gameList.getGamename() != null && gameList.getGamename().contains(keyword)) {
                    text = Html.fromHtml(gameList.getGamename().replace(keyword, "<font color=\"#E6002D\">" + keyword + "</font>"));
                    gameNameText.setText(text);
                } else {
                    text = Html.fromHtml(gameName);
                    gameNameText.setText(text);
                }
            } else {
                gameNameText.setText(gameList.getGamename());
            }
            // The download count is shown followed by the fixed suffix "人下载".
            downloadCountText.setText(gameList.getDownnum() + "人下载");
            sizeText.setText(gameList.getSize() + "");
            GlideUtils.loadRoundedImage(iconView, gameList.getIconpath(), 30, R.mipmap.logo_dortabex);
            descText.setText(gameList.getSynopsis());
            updateButtonState(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in priority order. A repair flag of 1 on a single-pack game shows the repair
     * label. A flag of 2 shows the reservation label with no background. Otherwise the task is
     * looked up again by selectedGame's id, and its state is used only when the passed info is
     * that same task. Any other info falls through to the installed checks.
     */
    private void updateButtonState(DownloadInfo newDownloadInfo) {

        // A repair flag of 1 on a multi-pack game does not match here and goes on to the task and
        // install checks.
        if (gameList.getExtend_pack() != null && gameList.getExtend_pack().size() == 1 && gameList.getRepairflag() == 1) {//修复中
            progressLayout.setVisibility(View.INVISIBLE);
            downLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(gameList.getRepairname())) {
                downButton.setText(R.string.btn_retry);
            } else {
                downButton.setText(gameList.getRepairname());
            }
            downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
            downButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
        } else if (gameList.getRepairflag() == 2) {//预约
            progressLayout.setVisibility(View.INVISIBLE);
            downLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(gameList.getRepairname())) {
                downButton.setText(R.string.btn_online);
            } else {
                downButton.setText(gameList.getRepairname());
            }
            downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
            downButton.setBackground(null);
        } else {
            if (!TextUtils.isEmpty(selectedGame.getGameid())) {
                // downloadInfo is overwritten here, so a later click acts on the selected pack's
                // task and not on the parent game's.
                downloadInfo = downloadManager.getDownloadInfo(selectedGame.getGameid());
            } else {
                downloadInfo = null;
            }
            // A callback for a different task than the selected pack's fails this check, so it
            // redraws only the install-based label.
            if (newDownloadInfo != null && newDownloadInfo.equals(downloadInfo)) {

                downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                // A state not listed here leaves the button exactly as it was.
                switch (newDownloadInfo.getState()) {
                    case 0:
                        downButton.setText(R.string.btn_down);
                        progressLayout.setVisibility(View.INVISIBLE);
                        downLayout.setVisibility(View.VISIBLE);
                        downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                        downButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                        break;
                    case 1:
                        progressLayout.setVisibility(View.VISIBLE);
                        TypedValue typedValue = new TypedValue();
                        Resources.Theme mTheme = getContext().getTheme();
                        mTheme.resolveAttribute(R.attr.icDown, typedValue, true);
                        downLayout.setVisibility(View.INVISIBLE);
                        updateProgress();
                        break;
                    case 3:
                        progressLayout.setVisibility(View.VISIBLE);
                        downLayout.setVisibility(View.INVISIBLE);
                        updateProgress();
                        // "暂停" is set after updateProgress so it replaces the percentage that
                        // updateProgress writes into the same text view.
                        progressText.setText("暂停");
                        break;
                    case 2:
                    case 6:
                        TypedValue typedValue1 = new TypedValue();
                        Resources.Theme mTheme1 = getContext().getTheme();
                        mTheme1.resolveAttribute(R.attr.icDown, typedValue1, true);
                        downLayout.setVisibility(View.INVISIBLE);
                        progressLayout.setVisibility(View.VISIBLE);
                        updateProgress();
                        break;
                    case 4:
                        // For a multi-pack game a finished task still shows download, because the
                        // install goes through the pack dialog in onClick.
                        if (gameList.getExtend_pack().size() > 1) {
                            downButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                            progressLayout.setVisibility(View.INVISIBLE);
                            downLayout.setVisibility(View.VISIBLE);
                            downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                            downButton.setText(R.string.btn_down);
                        } else {
                            downButton.setText(R.string.btn_install);
                            downLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.INVISIBLE);
                            downButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                            downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                        }
                        break;
                    case 5:
                        // The retry label is hard-coded and coloured red, unlike the other labels,
                        // which come from resources.
                        downButton.setText("重试");
                        downButton.setTextColor(getResources().getColor(R.color.color_ff0025));
                        progressLayout.setVisibility(View.INVISIBLE);
                        downLayout.setVisibility(View.VISIBLE);
                        downButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                        break;
                }
            } else {
                // The install check uses selectedGame's package, so each pack is checked against
                // its own package name.
                if (PackageUtils.isPackageInstalled(getContext(), selectedGame.getPackname())) {
                    if (gameList.getExtend_pack().size() == 1) {
                        // Rows bound with disableStateUpdate always show open for an installed
                        // single-pack game, without the version or signature checks.
                        if (disableStateUpdate) {
                            downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                            downButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                            progressLayout.setVisibility(View.INVISIBLE);
                            downLayout.setVisibility(View.VISIBLE);
                            downButton.setText(R.string.btn_open);
                        } else {
                            // When isPackageVersionMatch returns true the button offers an update
                            // in orange. Otherwise checkInstalledSignature chooses between open
                            // and download.
                            if (PackageUtils.isPackageVersionMatch(getContext(), selectedGame.getPackname(), selectedGame.getSignature(), selectedGame.getVersioncode())) {
                                downButton.setBackgroundResource(R.drawable.bg_fff_r10_s_ff9601);
                                downButton.setTextColor(getResources().getColor(R.color.color_ffff9601));
                                progressLayout.setVisibility(View.INVISIBLE);
                                downLayout.setVisibility(View.VISIBLE);
                                downButton.setText(R.string.btn_update);
                            } else {
                                if (checkInstalledSignature()) {
                                    progressLayout.setVisibility(View.INVISIBLE);
                                    downLayout.setVisibility(View.VISIBLE);
                                    downButton.setText(R.string.btn_open);
                                    downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                                    downButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                                } else {
                                    downButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                                    progressLayout.setVisibility(View.INVISIBLE);
                                    downLayout.setVisibility(View.VISIBLE);
                                    downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                                    downButton.setText(R.string.btn_down);
                                }

                            }
                        }
                    } else {
                        // An installed multi-pack game shows download, because the pack choice is
                        // made in the dialog.
                        downButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                        progressLayout.setVisibility(View.INVISIBLE);
                        downLayout.setVisibility(View.VISIBLE);
                        downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                        downButton.setText(R.string.btn_down);
                    }
                } else {
                    downButton.setBackgroundResource(R.drawable.bg_solid_99f2f2f2_r10);
                    progressLayout.setVisibility(View.INVISIBLE);
                    downLayout.setVisibility(View.VISIBLE);
                    downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                    downButton.setText(R.string.btn_down);
                }

            }
        }


    }


    /**
     * The three cases match the ids that initViews registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_item_down: {//下载
                // A single-pack game under repair only shows a toast; no task is touched.
                if (gameList.getExtend_pack().size() == 1 && gameList.getRepairflag() == 1) {
                    ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.game_error));
                } else if (gameList.getRepairflag() == 2) {
                    bespeakGame(gameList.getGameid());
                } else {
                    if (downloadInfo != null) {
                        // This is the same state-to-action map as onProgressClick, except that a
                        // finished task on a multi-pack game opens the pack dialog.
                        switch (downloadInfo.getState()) {
                            case 1:
                            case 2:
                            case 6:
                                downloadManager.pauseTask(downloadInfo.getTaskKey());

                                break;
                            case 3:
                            case 0:
                            case 5:
                                startDownload();
                                break;

                            case 4:
                                if (gameList.getExtend_pack() != null && gameList.getExtend_pack().size() == 1) {
                                    // On a successful install the whole game list is stored as
                                    // JSON under "appInfo". On failure the task is handed to
                                    // PackageTaskRemover by its key.
                                    boolean result = PackageUtils.installApk(getContext(),
                                            downloadInfo.getTargetPath());

                                    if (result) {
                                        String s = new Gson().toJson(gameList);
                                        DefaultPrefs.getInstance()
                                                .putString("appInfo", s);
                                    }
                                    if (!result) {
                                        PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                                    }
                                } else {
                                    showGameSelectDialog();
                                }
                                break;
                        }
                    } else if (PackageUtils.isPackageInstalled(getContext(), selectedGame.getPackname())) {
                        if (gameList.getExtend_pack().size() == 1) {
                            if (disableStateUpdate) {
                                GameOpenUtils.openGame(getContext(), gameList);
                            } else {
                                // The two version checks are separate ifs. A true result leads to
                                // download or an install dialog offering open; a false result
                                // leads to open or an install dialog offering download.
                                if (PackageUtils.isPackageVersionMatch(getContext(), selectedGame.getPackname(), selectedGame.getSignature(), selectedGame.getVersioncode())) {
                                    if (checkInstalledSignature()) {
                                        startDownload();
                                    } else {
                                        showInstallDialog(true);
                                    }

                                }
                                if (!PackageUtils.isPackageVersionMatch(getContext(), selectedGame.getPackname(), selectedGame.getSignature(), selectedGame.getVersioncode())) {
                                    if (checkInstalledSignature()) {
                                        GameOpenUtils.openGame(getContext(), gameList);
                                    } else {
                                        showInstallDialog(false);
                                    }
                                }
                            }
                        } else {
                            showGameSelectDialog();
                        }

                    } else {
                        // Only a fresh download started from here is counted in analytics. That
                        // includes one started from the pack dialog opened just below.
                        needStat = true;
                        if (gameList.getExtend_pack().size() == 1) {
                            checkCloudAndDownload();

                        } else {
                            showGameSelectDialog();
                        }
                    }
                }
            }
            break;
            case R.id.rl_cp: {

                onProgressClick();
            }
            break;
            case R.id.download_list_view: {
                if (itemClickable) {
                    // The home page opens the detail with "index" and true. Every other page opens
                    // it with "game_detail" and false.
                    if (pageName.equals("index")) {
                        FragmentLauncher.openGameDetail(getContext(), gameList.getGameid(), "index", true);
                    } else {
                        FragmentLauncher.openGameDetail(getContext(), gameList.getGameid(), "game_detail", false);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Picking a pack replaces selectedGame and sends it down one of several paths. A reservation
     * flag of 2 books it. An installed, version-matching pack installs its finished task or starts
     * a download. An installed, non-matching pack opens when the signature fits, and otherwise
     * installs a finished task or asks. A pack that is not installed installs a finished task or
     * goes to checkCloudAndDownload.
     */
    private void showGameSelectDialog() {
        if (gameList != null && gameList.getExtend_pack() != null) {
            DownloadDialog downloadDialog = new DownloadDialog(getContext(), gameList);
            downloadDialog.setItemListener(new DownloadDialog.ItemClickListener() {
                @Override
                public void onItemClick(View v, GameInfo item) {
                    selectedGame = item;
                    selectedGame.setGamename(gameList.getGamename());
                    selectedGame.setIconpath(gameList.getIconpath());
                    if (selectedGame.getRepairflag() == 2) {
                        bespeakGame(selectedGame.getGameid());
                    } else {
                        if (PackageUtils.isPackageInstalled(getContext(), selectedGame.getPackname())) {
                            if (PackageUtils.isPackageVersionMatch(getContext(), item.getPackname(), item.getSignature(), item.getVersioncode())) {
                                // The task is looked up by the picked pack's id, and only a task
                                // in state 4 is installed directly.
                                DownloadInfo info = downloadManager.getDownloadInfo(item.getGameid());
                                if (info != null && info.getState() == 4) {
                                    boolean result = PackageUtils.installApk(getContext(),
                                            info.getTargetPath());

                                    if (result) {
                                        String s = new Gson().toJson(gameList);
                                        DefaultPrefs.getInstance()
                                                .putString("appInfo", s);
                                    }
                                    if (!result) {
                                        PackageTaskRemover.removeInstallPackage(info.getTaskKey());
                                    }
                                } else {
                                    startDownload();
                                }

                            } else {
                                if (checkInstalledSignature()) {
                                    GameOpenUtils.openGame(getContext(), gameList);
                                } else {
                                    DownloadInfo info = downloadManager.getDownloadInfo(item.getGameid());
                                    if (info != null && info.getState() == 4) {
                                        boolean result = PackageUtils.installApk(getContext(),
                                                info.getTargetPath());

                                        if (result) {
                                            String s = new Gson().toJson(gameList);
                                            DefaultPrefs.getInstance()
                                                    .putString("appInfo", s);
                                        }
                                        if (!result) {
                                            PackageTaskRemover.removeInstallPackage(info.getTaskKey());
                                        }
                                    } else {
                                        showInstallDialog(false);
                                    }
                                }
                            }
                        } else {
                            DownloadInfo info = downloadManager.getDownloadInfo(item.getGameid());
                            if (info != null && info.getState() == 4) {
                                boolean result = PackageUtils.installApk(getContext(),
                                        info.getTargetPath());

                                if (result) {
                                    String s = new Gson().toJson(gameList);
                                    DefaultPrefs.getInstance()
                                            .putString("appInfo", s);
                                }
                                if (!result) {
                                    PackageTaskRemover.removeInstallPackage(info.getTaskKey());
                                }
                            } else {
                                checkCloudAndDownload();
                            }
                        }
                    }

                }
            });

            downloadDialog.show();
        }
    }

    /**
     * Each branch, whatever the direction mode, cloud flag or server package list, ends in
     * startDownload.
     */
    private void checkCloudAndDownload() {
        if (BluetoothDeviceUtils.isDirectionMode()) {
            startDownload();
        } else {
            if (selectedGame.getCloudflag() == 0) {
                InjectGameManager.getInstance();
                List<String> list = InjectGameManager.serverPackageNames;
                if (list != null && list.size() > 0) {
                    if (list.contains(selectedGame.getPackname()) && !SocketClient.getInstance().isConnect()) {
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
        }
    }

    /**
     * 下载游戏逻辑
     */
    public void startDownload() {
        // AppHelper can refuse the start for the current task and pack, in which case nothing
        // below runs.
        if (!AppHelper.canStartDownload(downloadInfo, selectedGame))
            return;
        isMobileNetwork = NetworkUtils2.getInstance().is234G();
        // The wifi-only setting defaults to true when it has never been saved.
        onlyWifi = DefaultPrefs.getInstance().getBoolean("key_setting_download_only_wifi", true);
        if (isMobileNetwork && onlyWifi) {
            // The row is redrawn before the warning is shown, so the button keeps its pre-download
            // look while the dialog is open.
            refreshItemView();
            final boolean reportStat = needStat;
            MobileDataWarningDialog mobileDataWarningDialog = new MobileDataWarningDialog(context);
            mobileDataWarningDialog.setOnWarningActionListener(new MobileDataWarningDialog.OnWarningActionListener() {
                @Override
                public void onPositive(View v) {
                }

                @Override
                public void onNegative(View v) {
                    // This action both turns off the wifi-only setting for later downloads and
                    // continues with the same id check, report and task add as the wifi path.
                    DefaultPrefs.getInstance().putBoolean("key_setting_download_only_wifi", false);
                    if (TextUtils.isEmpty(selectedGame.getGameid())) {
                        ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                        return;
                    }
                    if (reportStat) {
                        reportDownloadCount();
                    }
                    addDownloadTask();
                }
            });
            mobileDataWarningDialog.show();
            mobileDataWarningDialog.showWarning(StringHelper.getStringRes(R.string.download_warn),
                    StringHelper.getStringRes(R.string.if_go_on_down));
        } else {
            if (TextUtils.isEmpty(selectedGame.getGameid())) {
                ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                return;
            }
            if (needStat) {
                reportDownloadCount();
            }
            addDownloadTask();
        }
        // This runs right after the warning is shown as well, so a later tap does not report again
        // whatever the user chooses.
        needStat = false;
        DownBtnView.hideTip = false;
    }

    private void addDownloadTask() {
        // A pack with an external link opens that URL in place of any download task.
        if (!TextUtils.isEmpty(selectedGame.getExternal_links())) {
            SystemUtils.openUrl(selectedGame.getExternal_links());
        } else {
            // The swap animation runs only when the button is visible, so a repeated start during
            // a download does not animate again.
            if (downLayout.getVisibility() == View.VISIBLE) {
                Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.invisble);
                downLayout.startAnimation(anim1);
                downLayout.setVisibility(View.INVISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.visbleani);
                progressLayout.startAnimation(anim2);
            }

            // A task for this same pack whose target file no longer exists is restarted. Every
            // other case, including a task whose file exists, goes to addTask with this view's
            // listener.
            if (downloadInfo != null && selectedGame.getGameid().equals(downloadInfo.getTaskKey())
                    && downloadInfo.getTargetPath() != null && !new File(downloadInfo.getTargetPath()).exists()) {
                downloadManager.restartTask(downloadInfo.getTaskKey());
                DownloadedGameCache.getInstance().addGame(selectedGame);
            } else {
                downloadManager.addTask(gameId, selectedGame, taskId, downloadListener);
                DownloadedGameCache.getInstance().addGame(selectedGame);
            }
        }
    }

    private void reportDownloadCount() {
        if (pageName.equals("index_recommend_detail")) {
            AnalyticsReporter.getInstance().appendLog(getReportPrefix(pageName) + selectedGame.getGameid() + ".2");
        } else if (pageName.equals("index_recommend")) {
            AnalyticsReporter.getInstance().appendLog(getReportPrefix(pageName) + selectedGame.getGameid() + ".1");
        } else {
            AnalyticsReporter.getInstance().appendLog(getReportPrefix(pageName) + selectedGame.getGameid());
        }
        Map<String, String> map = new HashMap<>();
        map.put(pageName, selectedGame.getVersionname());
        MobclickAgent.onEvent(getContext(), "down_count", map);

        AnalyticsReporter.reportDownClick(selectedGame.getGameid());

    }

    /**
     * The event is compared with the parent game's package name, not the selected pack's. A
     * NullPointerException inside is printed and the event ignored.
     */
    @com.squareup.otto.Subscribe
    public void packageInstall(PackageInstallEvent event) {
        try {
            if (event != null && event.getPackageName() != null && gameList != null) {
                if (event.getPackageName().equals(gameList.getPackname())) {
                    if (!disableStateUpdate) {
                        updateButtonState(downloadInfo);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @com.squareup.otto.Subscribe
    public void packageUninstall(PackageUninstallEvent event) {
        try {
            if (event != null && event.getPackageName() != null && gameList != null) {
                if (event.getPackageName().equals(gameList.getPackname())) {
                    if (!disableStateUpdate) {
                        updateButtonState(downloadInfo);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The task is read again and the listener reattached because onDetachedFromWindow removed it.
     * The button is redrawn only when a game has been bound.
     */
    @Override
    protected void onAttachedToWindow() {
        refreshDownloadInfo();
        bindDownloadListener();
        if (gameList != null) {
            updateButtonState(downloadInfo);
        }
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener here keeps the task from calling back into a view that is off
        // screen.
        unbindDownloadListener();
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    private void onNetworkChanged(boolean networkChanged) {
    }

    /**
     * Page names that contain "game_kind_" use the categoryId field. Example: categoryId "7" gives
     * "3.7.". Unknown pages get an empty prefix, so the log entry starts with the bare game id.
     */
    private String getReportPrefix(String pageName) {
        if (pageName.contains("game_kind_")) {
            return "3." + categoryId + ".";
        }
        switch (pageName) {
            case "search":
                return "6.";
            case "index":
                return "9.1.";
            case "rank_new"://新游
                return "2.1.";
            case "rank_hot"://热门榜
                return "2.2.";
            case "rank_down"://下载榜
                return "2.3.";
            case "game_detail":
                return "1.6.";
            case "banner_enter":
                return "10.1.";
            case "relate_enter":
                return "10.2.";
            case "index_recommend_detail":
                return "9.1.";
            case "index_recommend":
                return "9.1.";
            default:
                return "";
        }
    }

    /**
     * isInstalled picks the positive label and action: open the game, or go on to
     * checkCloudAndDownload. The negative button uninstalls the parent game's package.
     */
    private void showInstallDialog(final Boolean isInstalled) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.is_exist_uninstall);
        builder.setPositiveButton(isInstalled ? R.string.still_open : R.string.still_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isInstalled) {
                    GameOpenUtils.openGame(getContext(), gameList);
                } else {
                    checkCloudAndDownload();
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

    /**
     * true signature =1 有签名
     */
    private Boolean checkInstalledSignature() {
        if (selectedGame.getSignature() != null && selectedGame.getSignature().equals("1")) {
            return PackageUtils.hasOfficialSignature(getContext(), selectedGame.getPackname());
        } else {
            return !PackageUtils.hasOfficialSignature(getContext(), selectedGame.getPackname());
        }

    }

    /**
     * getProgress() is scaled by 10000, rounded and then integer-divided by 100, giving a whole
     * percent. Example: 0.4567 becomes 4567 and then 45.
     */
    private void updateProgress() {
        if (downloadInfo != null && selectedGame != null) {
            progressBar.setProgress(Math.round(downloadInfo.getProgress() * 10000f) / 100);
            Formatter.formatShortFileSize(getContext(), downloadInfo.getNetworkSpeed());
            progressText.setText(Math.round(downloadInfo.getProgress() * 10000f) / 100 + "%");
        }

    }

    /**
     * Unlike the button path, a finished task here always installs, whatever the pack count.
     */
    private void onProgressClick() {
        if (downloadInfo != null) {
            switch (downloadInfo.getState()) {
                case 1:
                case 2:
                case 6:
                    downloadManager.pauseTask(downloadInfo.getTaskKey());

                    break;
                case 3:
                case 0:
                case 5:
                    startDownload();
                    break;

                case 4:
                    boolean result = PackageUtils.installApk(getContext(),
                            downloadInfo.getTargetPath());

                    if (result) {
                        String s = new Gson().toJson(gameList);
                        DefaultPrefs.getInstance()
                                .putString("appInfo", s);
                    }
                    if (!result) {
                        PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                    }
                    break;
            }
        }
    }

    /**
     * Only the task binding is refreshed here; the button is not redrawn until the next callback
     * or redraw.
     */
    @com.squareup.otto.Subscribe
    public void refreshState(RefreshBtnEvent event) {
        if (downloadManager != null) {
            unbindDownloadListener();
            refreshDownloadInfo();
            bindDownloadListener();
        }
    }


    /**
     * 预约
     */
    public void bespeakGame(String gameId) {
        ParamBuilder params = new ParamBuilder()
                .addDeviceId()
                .addAccountName()
                .addParam(gameId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bespeak", params);
        new RequestBuilder()
                .setTag(buildCacheKey(
                        ApiUrlBuilder.hashParams("bespeak", "")))
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("bespeak", ""))
                .setRequestUrl(url)
                .build()
                .execute(new ResponseCallback<ResultItem>() {

                    @Override
                    public void onSuccess(ResultItem responseItem, boolean isCache) {
                        ToastUtils.showCustomToast(responseItem.getMsg());

                    }

                    @Override
                    public void onFailed(ResultItem resultItem) {
                        ToastUtils.showCustomToast(resultItem.getMsg());
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                        ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.order_fail));
                    }

                    @Override
                    public void onErrorCode(int resultCode) {
                        ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.order_fail));
                    }
                });
    }

    private Map<String, String> requestCache = new HashMap<>();

    /**
     * The key is this view's toString() followed by ",value" for each value. Example: values ["h"]
     * give "<toString>,h". Each key is recorded in requestCache with a null value.
     */
    protected String buildCacheKey(String... values) {
        StringBuilder cacheKeyBuilder = new StringBuilder(this.toString());
        if (values != null) {
            for (String s : values) {
                cacheKeyBuilder.append(",");
                cacheKeyBuilder.append(s);
            }
        }
        String s = cacheKeyBuilder.toString();
        requestCache.put(s, null);
        return s;
    }

}
