/*
 * Shows one game as a list row with its name, icon, rank, gift flag and synopsis. A tap on the
 * row's button area starts, pauses or installs that game's download. When the row is attached to a
 * window, it looks up the game's tasks in the shared DownloadManager, picks a DownloadInfo and
 * possibly an extension-pack GameInfo, and registers its listener under a per-view taskId; the
 * listener is removed again on detach. onButtonClick chooses an action from the task state.
 * Starting goes through startDownload, which may warn about mobile data first, and then
 * doDownload, which either opens an external link, restarts a task whose file is gone, or adds a
 * new task. A start can also be logged to analytics, using a key built from the source page.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.R;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.manager.DownloadedGameCache;
import com.dortabex.center.business.manager.PackageTaskRemover;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.dialog.MobileDataWarningDialog;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadItemView2 extends LinearLayout implements View.OnClickListener {

    private TextView nameText;
    private ImageView iconImage;
    /**
     * When true, the next start that gets past the empty-id check reports a download event. It is
     * reset to false at the end of startDownload unless that method returned early.
     */
    private boolean needsConfirm;
    /**
     * Both this flag and isMobileNetwork are read again on every startDownload call and are not
     * kept up to date in between.
     */
    private boolean onlyWifi;
    private boolean isMobileNetwork;
    private boolean selected;
    /**
     * The game that gets downloaded. loadDownloadInfo may replace it with a matching extension
     * pack and copies the name and icon from gameList onto it.
     */
    private GameInfo gameInfo;
    private GameInfoList gameList;
    private RelativeLayout itemLayout;
    private RelativeLayout lineLayout;

    public DownLoadItemView2(Context context) {
        this(context, null);
    }

    public DownLoadItemView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadItemView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Kept so that startDownload can build the mobile-data warning dialog.
        this.context = context;
        initViews();
        // Field initializers such as extraParams and itemClickable have already run before this
        // constructor body, even though they appear later in the class.
        assignTaskId();
    }

    private Map<String, String> extraParams = new HashMap<>();

    /**
     * Uses the identity hash, so each view instance normally gets its own key, and the add and
     * remove calls in registerListener and unregisterListener pair up under it.
     */
    private void assignTaskId() {
        taskId = this.hashCode();
    }

    private int taskId;

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_download_view2, this);
        itemLayout = ViewFinder.findView(this, R.id.download_list_view);
        lineLayout = ViewFinder.findView(this, R.id.view_line2);
        // Both the whole row and the rl_cp area send their clicks to onClick, which tells them
        // apart by id.
        ViewFinder.setOnClickListener(this, R.id.download_list_view, this);
        ViewFinder.setOnClickListener(this, R.id.rl_cp, this);
        nameText = ViewFinder.findView(this, R.id.tv_item_game);
        rankText = ViewFinder.findView(this, R.id.tv_game_rank);
        descText = ViewFinder.findView(this, R.id.tv_item_desc);
        iconImage = ViewFinder.findView(this, R.id.iv_item_game);
        giftFlagImage = ViewFinder.findView(this, R.id.iv_gift_flag);
        // All rows share the DownloadManager singleton, so tasks started here are visible to every
        // other row.
        downloadManager = DownloadManager.getInstance();
        hasLoaded = false;
    }

    /**
     * Despite the name, true makes the divider visible and false removes it from layout with GONE.
     */
    public void setLineGone(boolean isShow) {
        if (isShow) {
            lineLayout.setVisibility(View.VISIBLE);
        } else {
            lineLayout.setVisibility(View.GONE);
        }
    }

    private void loadDownloadInfo() {
        // With a null or empty gameId, no task is looked up and downloadInfo is cleared.
        if (TextUtils.isEmpty(gameId)) {
            downloadInfo = null;
            return;
        }
        // The returned list must be non-null, because its size is read straight away.
        List<DownloadInfo> games = downloadManager.getDownlodInfoListByGameId(gameId);
        if(games.size()>0) {
            for (DownloadInfo downInfo : games) {
                // With a single extension pack, every task is accepted without checking its state.
                // Each iteration overwrites downloadInfo, so the last task in the list wins, and
                // gameInfo keeps its identity while taking the name and icon from gameList.
                if (gameList.getExtend_pack().size() == 1) {
                    gameInfo.setGamename(gameList.getGamename());
                    gameInfo.setIconpath(gameList.getIconpath());
                    downloadInfo = downInfo;
                    continue;
                }
                // tasks in state 0 or 4 are skipped
                switch (downInfo.getState()) {
                    case 0:
                    case 4:
                        continue;
                    default:
                        break;
                }
                // only the first remaining task is looked up in the extension packs
                for (GameInfo tempGame : gameList.getExtend_pack()) {
                    // Each pack's gameid must be non-null, because equals is called on it.
                    if (tempGame.getGameid().equals(downInfo.getTaskKey())) {
                        gameInfo = tempGame;
                        gameInfo.setGamename(gameList.getGamename());
                        gameInfo.setIconpath(gameList.getIconpath());
                        downloadInfo = downInfo;
                        return;
                    }
                }
                // If no pack's gameid matches the task key, downloadInfo is left unchanged. The
                // same happens when every task is in state 0 or 4 and the loop ends without an
                // assignment.
                return;
            }
        }else{
            // With no tasks at all, any earlier DownloadInfo is dropped.
            downloadInfo = null;
        }
    }

    public DownloadManager downloadManager;
    private DownloadInfo downloadInfo;
    private com.lzy.okhttpserver.listener.DownloadListener downloadListener;

    /**
     * Removes only the listener registered under this view's taskId, so listeners added by other
     * rows for the same task stay attached.
     */
    private void unregisterListener() {
        if (downloadInfo != null) {
            downloadInfo.removeDownloadListener(taskId);
        }
    }

    /**
     * A listener is attached only if loadDownloadInfo found a task; a row with no task receives no
     * callbacks.
     */
    private void registerListener() {
        if (downloadInfo != null) {
            downloadInfo.addDownloadListener(taskId, downloadListener);
        }
    }

    private boolean showUpdate = false;

    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    private boolean enabledFlag = false;
    private boolean itemClickable = true;

    /**
     * When false, tapping the row does not open the detail page, but the button area still works.
     */
    public void setItemClick(boolean itemClick) {
        this.itemClickable = itemClick;
    }

    private void bindData() {
        try {
            onSelected(selected);
            nameText.setText(gameList.getGamename());
            if (showRank) {
                rankText.setVisibility(View.VISIBLE);
                // rank is zero-based, so rank 0 is shown as "1". Every branch of the switch sets
                // the same color.
                rankText.setText((rank + 1) + "");
                switch (rank + 1) {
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
            } else {
                rankText.setVisibility(View.INVISIBLE);
            }
            GlideUtils.loadRoundedImage(iconImage, gameList.getIconpath(), 40, R.mipmap.logo_dortabex);
            // A flag of "1" shows the gift icon and "0" hides it. A null or any other value leaves
            // its visibility as it already was.
            if (gameList.getGiftflag() != null && gameList.getGiftflag().equals("1")) {
                giftFlagImage.setVisibility(View.VISIBLE);
            }
            if (gameList.getGiftflag() != null && gameList.getGiftflag().equals("0")) {
                giftFlagImage.setVisibility(View.INVISIBLE);
            }
            descText.setText(gameList.getSynopsis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_list_view:
                if (itemClickable) {
                    // fromPage must be non-null. "index" opens the detail page with that page name
                    // and true; every other page opens it as "game_detail" with false.
                    if (fromPage.equals("index")) {
                        FragmentLauncher.openGameDetail(getContext(), gameList.getGameid(), "index", true);
                    } else {
                        FragmentLauncher.openGameDetail(getContext(), gameList.getGameid(), "game_detail", false);
                    }
                }
                break;
            case R.id.rl_cp:
                onButtonClick();
                break;
        }
    }

    public void startDownload() {
        // If AppHelper refuses the start, this returns before any settings are read or any flag is
        // changed.
        if (!AppHelper.canStartDownload(downloadInfo, gameInfo)) return;
        isMobileNetwork = NetworkUtils2.getInstance().is234G();
        // The preference defaults to true, so Wi-Fi-only stays on until the user turns it off.
        onlyWifi = DefaultPrefs.getInstance().getBoolean("key_setting_download_only_wifi", true);
        // On mobile data with the Wi-Fi-only setting on, the download happens only from
        // onNegative, which also turns that setting off. onPositive does nothing.
        if (isMobileNetwork && onlyWifi) {
            bindData();
            MobileDataWarningDialog dialog = new MobileDataWarningDialog(context);
            dialog.setOnWarningActionListener(new MobileDataWarningDialog.OnWarningActionListener() {
                @Override
                public void onNegative(View view) {
                    // Turning the preference off here means later starts on mobile data skip the
                    // dialog altogether.
                    DefaultPrefs.getInstance().putBoolean("key_setting_download_only_wifi", false);
                    if (TextUtils.isEmpty(gameInfo.getGameid())) {
                        ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                    } else {
                        if (needsConfirm) {
                            reportDownloadEvent();
                        }
                        doDownload();
                    }
                }

                @Override
                public void onPositive(View view) {
                }
            });
            dialog.show();
            dialog.showWarning(StringHelper.getStringRes(R.string.download_warn), StringHelper.getStringRes(R.string.if_go_on_down));
        } else {
            // An empty game id shows a toast and returns before the resets at the end, so
            // needsConfirm stays set.
            if (TextUtils.isEmpty(gameInfo.getGameid())) {
                ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                return;
            } else {
                if (needsConfirm) {
                    reportDownloadEvent();
                }
                doDownload();
            }
        }
        // On the dialog path these resets run right after show() returns, before the user has
        // answered.
        needsConfirm = false;
        DownBtnView.hideTip = false;
    }

    private void doDownload() {
        // An external link takes precedence: the URL is opened, and neither DownloadManager nor
        // DownloadedGameCache is used.
        if (!TextUtils.isEmpty(gameInfo.getExternal_links())) {
            SystemUtils.openUrl(gameInfo.getExternal_links());
        } else {
            // A known task whose target file has been deleted is restarted under its own key. A
            // null target path, or a file that still exists, falls through to addTask.
            if (downloadInfo != null && downloadInfo.getTargetPath() != null && !new File(downloadInfo.getTargetPath()).exists()) {
                downloadManager.restartTask(downloadInfo.getTaskKey());
                // Both branches record gameInfo in DownloadedGameCache.
                DownloadedGameCache.getInstance().addGame(gameInfo);
            } else {
                downloadManager.addTask(gameId, gameInfo, taskId, downloadListener);// 这个接口是开始下载的接口
                DownloadedGameCache.getInstance().addGame(gameInfo);
            }
        }
    }

    private void reportDownloadEvent() {
        if (fromPage.equals("index_recommend_detail")) {
            AnalyticsReporter.getInstance().appendLog(getPagePrefix(fromPage) + gameInfo.getGameid() + ".2");
        } else if (fromPage.equals("index_recommend")) {
            AnalyticsReporter.getInstance().appendLog(getPagePrefix(fromPage) + gameInfo.getGameid() + ".1");
        } else {
            AnalyticsReporter.getInstance().appendLog(getPagePrefix(fromPage) + gameInfo.getGameid());
        }
        Map<String, String> map = new HashMap<>();
        // The analytics event map holds a single entry: the source page name as key and the game's
        // version name as value.
        map.put(fromPage, gameInfo.getVersionname());
        MobclickAgent.onEvent(getContext(), "down_count", map);
        AnalyticsReporter.reportDownClick(gameInfo.getGameid());
    }

    @Override
    protected void onAttachedToWindow() {
        // The task is loaded before the listener is registered, so the listener attaches to the
        // DownloadInfo just found.
        this.loadDownloadInfo();
        this.registerListener();
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Uses the same taskId as at attach time, and also unregisters from the event bus,
        // matching the registration in onAttachedToWindow.
        this.unregisterListener();
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    private Context context;
    private String gameId;
    private int rank;
    private String category;
    private TextView descText;
    private String fromPage;
    private ImageView giftFlagImage;
    private boolean hasLoaded;
    private boolean showRank;
    private TextView rankText;

    private String getPagePrefix(String fragName) {
        // The "game_kind_" check runs before the switch, so any page name containing it gets the
        // category prefix. For example, "search" maps to "6.", and an unknown page maps to an
        // empty prefix.
        if (fragName.contains("game_kind_")) {
            return "3." + category + ".";
        }
        switch (fragName) {
            case "index":
                return "9.1.";
            case "rank_down":
                return "2.3.";
            case "rank_hot":
                return "2.2.";
            case "rank_new":
                return "2.1.";
            case "search":
                return "6.";
            case "game_detail":
                return "1.6.";
            case "relate_enter":
                return "10.2.";
            case "banner_enter":
                return "10.1.";
            // The index page and both recommend pages share the "9.1." prefix; reportDownloadEvent
            // tells the recommend pages apart by their suffix.
            case "index_recommend_detail":
                return "9.1.";
            case "index_recommend":
                return "9.1.";
            default:
                return "";
        }
    }

    private void onButtonClick() {
        // Without a DownloadInfo a tap on the button does nothing.
        if (downloadInfo != null) {
            switch (downloadInfo.getState()) {
                // States 0, 3 and 5 go through startDownload, with its gate, network check and
                // dialog.
                case 0:
                case 3:
                case 5:
                    this.startDownload();
                    break;
                // States 1, 2 and 6 all pause the task under its own key.
                case 2:
                    downloadManager.pauseTask(downloadInfo.getTaskKey());
                    break;
                case 1:
                case 6:
                    downloadManager.pauseTask(downloadInfo.getTaskKey());
                    break;
                case 4:
                    // If the package fails to install, its task is removed through
                    // PackageTaskRemover.
                    if (!PackageUtils.installApk(getContext(), downloadInfo.getTargetPath())) {
                        PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                    }
                    break;
            }
        }
    }

    private void onSelected(boolean selected) {
    }


}
