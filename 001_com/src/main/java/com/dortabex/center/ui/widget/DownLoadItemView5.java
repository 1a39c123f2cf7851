/*
 * Renders one list row for a game, with a single action button whose label and look follow the
 * game's repair flag, its record in the shared DownloadManager, and whether its package is
 * installed. bindData fills the row and picks the pack and download record. A listener keyed by
 * this view's hash code routes that record's callbacks into updateButton; it moves with the
 * record, is removed on detach and is re-added on attach, along with event-bus registration.
 * onClick chooses, by state, whether to start, pause, install, open or book the game, or to ask
 * for a pack. startDownload applies the Wi-Fi setting and reports the download before queueing the
 * task.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadItemView5 extends LinearLayout implements View.OnClickListener {

    private TextView gameNameText;
    private TextView downloadCountText;
    private TextView sizeText;
    private TextView descText;
    private ImageView gameIcon;
    private LinearLayout infoLayout;
    private TextView downButton;
    private boolean hasInitFlag;
    /**
     * The list item last passed to bindData. Its extend_pack is non-null from then on, because
     * bindData wraps the item when the list is missing.
     */
    private GameInfoList gameInfoList;
    /**
     * The shared DownloadManager singleton, fetched once in initViews. Every lookup, add, pause
     * and restart in this row goes through it.
     */
    public DownloadManager downloadManager;
    private RelativeLayout downloadListView;

    /**
     * The pack this row currently acts on. bindData sets it to the first pack, refreshDownloadInfo
     * may swap it for the pack of an active record, and the pack dialog sets it to the user's
     * choice. Each time, it is given the list's name and icon.
     */
    private GameInfo gameInfo;
    /**
     * Game id of the whole list item, used for the record lookup and for addTask. It can differ
     * from gameInfo.getGameid(), which is the key updateButton and the dialog use.
     */
    private String gameId;
    /**
     * Origin label supplied by bindData. onClick, reportDownloadCount and getRefererPrefix call
     * methods on it without a null check, so they expect it to be set.
     */
    private String source;
    /**
     * When set, the matching text in the game name is drawn in red by updateViews.
     */
    private String keyWord;
    /**
     * The download record bound to this row, or null. The listener is attached only while this
     * field is non-null, so any code that replaces it must remove the listener from the old record
     * first and add it to the new one.
     */
    private DownloadInfo downloadInfo;
    private com.lzy.okhttpserver.listener.DownloadListener downloadListener;

    private int position;
    private boolean isFromList;
    private boolean isFirstItem;
    private RelativeLayout downLayout, progressLayout;
    private CustomProgressBar progressBar;
    private TextView progressText;

    /**
     * Key under which downloadListener is attached to a record. The same key is used for removal,
     * so only this view's own listener is detached.
     */
    private int listenerId;
    /**
     * Set only when the user taps download on a game that is not installed. startDownload reports
     * the download count only while this flag is true.
     */
    private boolean pendingDownload;
    private boolean is234G, onlyWifi;
    private View lineView;
    /**
     * Kept from the last non-null tag passed to setPosition. getRefererPrefix inserts it for
     * sources containing "game_kind_".
     */
    private String sourceTag;

    private View allLayout;

    private Context context;

    /**
     * Records each request tag built by buildKey as a key, with a null value.
     */
    private Map<String, String> requestKeys = new HashMap<>();

    public DownLoadItemView5(Context context) {
        this(context, null);
    }

    public DownLoadItemView5(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stored because the Wi-Fi warning dialog in startDownload is built with this context.
        this.context = context;
        // The order matters: views first, then the listener key, then the listener object.
        // addDownloadListener and updateButton need all three once bindData runs.
        initViews();
        initSelfId();
        initDownloadListener();
    }

    public DownLoadItemView5(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initSelfId() {
        // Identity hash of this view, so rows that share a record still register under separate
        // keys.
        listenerId = this.hashCode();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_download_view5,
                this);
        downloadListView = ViewFinder.findView(this, R.id.download_list_view);
        // The three-argument lookups are used for exactly the ids that onClick handles: the row,
        // the button and the progress area.
        ViewFinder.findView(this, R.id.download_list_view, this);
        downButton = ViewFinder.findView(this, R.id.tv_item_down, this);
        gameNameText = ViewFinder.findView(this, R.id.tv_item_game);
        infoLayout = ViewFinder.findView(this, R.id.tv_info);
        descText = ViewFinder.findView(this, R.id.tv_item_desc);
        gameIcon = ViewFinder.findView(this, R.id.iv_item_game);
        downLayout = ViewFinder.findView(this, R.id.rl_down);
        progressLayout = ViewFinder.findView(this, R.id.rl_cp, this);
        progressBar = ViewFinder.findView(this, R.id.cp_down);
        downloadCountText = ViewFinder.findView(this, R.id.downnnum_text);
        sizeText = ViewFinder.findView(this, R.id.size_text);
        progressText = ViewFinder.findView(this, R.id.progress_text);
        downloadManager = DownloadManager.getInstance();
        hasInitFlag = false;
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.icDown, typedValue, true);
        // Language setting 1 gets the larger px40 button text; every other value gets px34.
        if (LocaleManager.getLanguageSetting(getContext()) == 1) {
            downButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
        } else {
            downButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px34));
        }
        lineView = ViewFinder.findView(this, R.id.line_view);
        allLayout = ViewFinder.findView(this, R.id.all_layout);
        cpView = ViewFinder.findView(this, R.id.cp_view);
    }

    /**
     * Can be called again when the row is reused. A null item returns before any state changes, so
     * the previous binding stays in place.
     */
    public void bindData(GameInfoList taskInfo, String source, boolean isFirstItem, boolean flag) {
        Log.d("DownLoadItemView5", new Gson().toJson(taskInfo));
        if (taskInfo == null)
            return;
        // Clears the previous game's pending flag and detaches the listener from the previous
        // record before the fields are overwritten. Without this, the old record's callbacks would
        // keep redrawing this row.
        resetPending();
        removeDownloadListener();
        this.source = source;
        gameInfoList = taskInfo;
        // A list item without packs is turned into a one-pack list, so get(0) below and the size
        // checks elsewhere can rely on extend_pack. A non-null but empty list is not wrapped, and
        // get(0) expects at least one pack.
        if (gameInfoList.getExtend_pack() == null) {
            wrapAsExtendPack(gameInfoList);
        }
        gameInfo = gameInfoList.getExtend_pack().get(0);
        gameInfo.setGamename(gameInfoList.getGamename());
        gameInfo.setIconpath(gameInfoList.getIconpath());
        gameId = gameInfoList.getGameid();
        this.isFirstItem = isFirstItem;
        // The record must be chosen before updateViews draws the button, and before
        // addDownloadListener attaches to that record.
        refreshDownloadInfo();
        updateViews();
        addDownloadListener();
        // The item's own last-row flag decides the divider. setLineView can override it
        // afterwards.
        if (taskInfo.isLastItem()) {
            lineView.setVisibility(GONE);
        } else {
            lineView.setVisibility(VISIBLE);
        }
    }

    public void setLineView(boolean show) {
        if (show) {
            lineView.setVisibility(VISIBLE);
        } else {
            lineView.setVisibility(GONE);
        }

    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * Copies the download, package, size, version, signature, cloud, repair and link fields of a
     * flat list item into a single GameInfo. That pack then becomes the item's only extend pack.
     * The icon is not copied here; bindData sets it afterwards.
     */
    public void wrapAsExtendPack(GameInfoList gameInfoList) {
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
        List<GameInfo> extends_packs = new ArrayList<>();
        extends_packs.add(gameInfo);

        gameInfoList.setExtend_pack(extends_packs);
    }

    /**
     * Picks the record that drives the row from all records stored under the list's game id. With
     * one pack, each record is accepted in turn, so the last one in the list wins. With several
     * packs, records in state 0 or 4 are skipped. The first record in any other state stops the
     * loop: the pack whose game id equals its task key becomes gameInfo, and if no pack matches,
     * nothing changes. If every record is skipped, the field keeps its previous value.
     */
    private void refreshDownloadInfo() {
        if (TextUtils.isEmpty(gameId)) {
            downloadInfo = null;
        } else {
            List<DownloadInfo> downloads = downloadManager.getDownlodInfoListByGameId(gameId);
            // Example with three packs and records in states 0 then 2: the first is skipped, and
            // the second selects the pack whose id equals its task key.
            if (downloads.size() > 0) {
                for (DownloadInfo info : downloads) {
                    if (gameInfoList.getExtend_pack().size() == 1) {
                        gameInfo.setGamename(gameInfoList.getGamename());
                        gameInfo.setIconpath(gameInfoList.getIconpath());
                        downloadInfo = info;
                        continue;
                    }
                    int state = info.getState();
                    if (state != 0
                            && state != 4) {
                        for (GameInfo g : gameInfoList.getExtend_pack()) {
                            if (g.getGameid().equals(info.getTaskKey())) {
                                gameInfo = g;
                                gameInfo.setGamename(gameInfoList.getGamename());
                                gameInfo.setIconpath(gameInfoList.getIconpath());
                                downloadInfo = info;
                                return;
                            }
                        }
                        return;
                    } else {
                        continue;
                    }
                }
            } else {
                downloadInfo = null;
            }
        }
    }

    private void resetPending() {
        pendingDownload = false;
    }

    private void removeDownloadListener() {
        if (downloadInfo != null) {
            downloadInfo.removeDownloadListener(listenerId);
        }
    }

    private void addDownloadListener() {
        if (downloadInfo != null) {
            downloadInfo.addDownloadListener(listenerId, downloadListener);
        }
    }

    /**
     * Position and list origin are stored even when the tag is null. Only sourceTag is left
     * unchanged in that case.
     */
    public void setPosition(String tag, int position, boolean isfromList) {
        this.position = position;
        this.isFromList = isfromList;
        if (tag == null) {
            return;
        }
        this.sourceTag = tag;
    }

    /**
     * When false, tapping the row does not open the detail page. The action button still works.
     */
    private boolean itemClickable = true;

    public void setItemClick(boolean b) {
        itemClickable = b;
    }

    private boolean showUpdate = false;

    public void setShowUpdate(boolean bb) {
        showUpdate = bb;
    }

    /**
     * While true, download callbacks are ignored, and the button and the click action follow the
     * open-game path.
     */
    private boolean isInstalled = false;

    /**
     * Every callback funnels into updateButton. Removal passes null, so the row falls back to the
     * installed-package checks instead of showing a stale progress state.
     */
    private void initDownloadListener() {
        downloadListener = new com.lzy.okhttpserver.listener.DownloadListener() {

            @Override
            public void onRemove(DownloadInfo downloadInfo) {
                updateButton(null);
            }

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
            public void onError(DownloadInfo downloadInfo, String errorMsg,
                          int errorCode, Exception e) {
                // The library's error message is shown as a toast when it is non-empty, and the
                // button is then redrawn from the record's state.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showReplacingToast(errorMsg);
                }
                onDownloadUpdate(downloadInfo);
            }
        };
    }

    private void onDownloadUpdate(DownloadInfo info) {
        // A null record, or an installed flag, leaves the button unchanged.
        if (info != null && !isInstalled) {
            updateButton(info);
        }
    }

    /**
     * Background resource for most button states. applyCompactStyle swaps it, and the new value
     * shows up the next time updateButton runs.
     */
    private int buttonBackground = R.drawable.bg_solid_99f2f2f2_r10;

    /**
     * Fills the name, download count, size, icon and synopsis, then draws the button. Any
     * exception in here is printed, and the rest of the fill is skipped.
     */
    private void updateViews() {
        try {
            updateVisibleFlag(isFirstItem);
            downButton.setText(R.string.btn_down);
            // String.replace wraps every case-sensitive occurrence. With the name "Star War" and
            // the keyword "War", the result is "Star <font color=\"#E6002D\">War</font>". The
            // whole name is then parsed by Html.fromHtml, so any markup in the name is interpreted
            // too.
            if (!TextUtils.isEmpty(keyWord)) {
                String gameNameHtml = gameInfoList.getGamename();
                if (gameInfoList.getGamename() != null && gameInfoList.getGamename().contains(keyWord)) {
                    String replace = "<font color=\"#E6002D\">" + keyWord + "</font>";
                    gameNameHtml = gameInfoList.getGamename().replace(keyWord, replace);
                }
                Spanned sp = Html.fromHtml(gameNameHtml);
                gameNameText.setText(sp);
            } else {
                gameNameText.setText(gameInfoList.getGamename());
            }

            downloadCountText.setText(gameInfoList.getDownnum() + "人下载");

            sizeText.setText(gameInfoList.getSize() + "");
            GlideUtils.loadRoundedImage(gameIcon, gameInfoList.getIconpath(), 30, R.mipmap.logo_dortabex);

            descText.setText(gameInfoList.getSynopsis());

            updateButton(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses, in priority order, what the button shows: the repair label, then the coming-soon
     * label, then the state of the matching download record, then the installed-package checks.
     * Each branch sets both layouts' visibility, because the same row is redrawn from any earlier
     * state.
     */
    private void updateButton(DownloadInfo info) {

        // 修复标记为1时,显示重试状态
        if (gameInfoList.getExtend_pack() != null && gameInfoList.getExtend_pack().size() == 1 && gameInfoList.getRepairflag() == 1) {
            // Only one-pack items take this retry branch. A multi-pack item with flag 1 goes on to
            // the later checks.
            progressLayout.setVisibility(View.INVISIBLE);
            downLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(gameInfoList.getRepairname())) {
                downButton.setText(R.string.btn_retry);
            } else {
                downButton.setText(gameInfoList.getRepairname());
            }
            downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
            downButton.setBackgroundResource(buttonBackground);
            return;
        }

        // 若游戏即将上架,显示即将上架
        if (gameInfoList.getRepairflag() == 2) {
            progressLayout.setVisibility(View.INVISIBLE);
            downLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(gameInfoList.getRepairname())) {
                downButton.setText(R.string.btn_online);
            } else {
                downButton.setText(gameInfoList.getRepairname());
            }
            downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
            downButton.setBackground(null);
            return;
        }

        // The field is re-read from the manager using the current pack's id, and the info argument
        // only drives the state switch when it equals that record. Callbacks for any other task,
        // and every call with null, fall through to the installed-package checks below. The
        // listener moves with the record.
        DownloadInfo record = TextUtils.isEmpty(gameInfo.getGameid()) ? null
                : downloadManager.getDownloadInfo(gameInfo.getGameid());
        if (record != downloadInfo) {
            removeDownloadListener();
            downloadInfo = record;
            addDownloadListener();
        }

        // Example: a progress callback for a different pack's task fails equals, so the row is
        // drawn from the installed-package checks instead of from that task's progress.
        if (info != null && info.equals(downloadInfo)) {
            downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
            switch (info.getState()) {
                case 0:
                    downButton.setText(R.string.btn_down);
                    progressLayout.setVisibility(View.INVISIBLE);
                    downLayout.setVisibility(View.VISIBLE);
                    downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                    downButton.setBackgroundResource(buttonBackground);
                    break;
                // States 1, 2, 3 and 6 swap the button for the progress bar. State 3 then
                // overwrites the percentage with the pause label.
                case 1:
                    progressLayout.setVisibility(View.VISIBLE);
                    TypedValue typedValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(R.attr.icDown, typedValue, true);

                    downLayout.setVisibility(View.INVISIBLE);
                    updateProgress();
                    break;
                // State 5 shows the retry text in red. A tap then restarts the download through
                // onClick or pauseOrResume.
                case 5:
                    downButton.setText("重试");
                    downButton.setTextColor(getResources().getColor(R.color.color_ff0025));
                    progressLayout.setVisibility(View.INVISIBLE);
                    downLayout.setVisibility(View.VISIBLE);
                    downButton.setBackgroundResource(buttonBackground);
                    break;
                case 3:
                    progressLayout.setVisibility(View.VISIBLE);
                    downLayout.setVisibility(View.INVISIBLE);
                    updateProgress();
                    progressText.setText("暂停");
                    break;
                // With several packs, state 4 shows the download label, and a tap opens the pack
                // dialog. A one-pack item shows the install label, and a tap installs the file at
                // the record's target path.
                case 4:
                    if (gameInfoList.getExtend_pack().size() > 1) {
                        downButton.setBackgroundResource(buttonBackground);
                        progressLayout.setVisibility(View.INVISIBLE);
                        downLayout.setVisibility(View.VISIBLE);
                        downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                        downButton.setText(R.string.btn_down);
                    } else {
                        downButton.setText(R.string.btn_install);
                        downLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.INVISIBLE);
                        downButton.setBackgroundResource(buttonBackground);
                        downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                    }
                    break;
                case 2:
                case 6:
                    TypedValue typedValue2 = new TypedValue();
                    getContext().getTheme().resolveAttribute(R.attr.icDown, typedValue2, true);
                    downLayout.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    updateProgress();
                    break;
                default:
                    break;
            }
        } else {
            // Without a matching record, a package that is not installed always shows the download
            // label.
            if (!PackageUtils.isPackageInstalled(getContext(),
                    gameInfo.getPackname())) {
                downButton.setBackgroundResource(buttonBackground);
                progressLayout.setVisibility(View.INVISIBLE);
                downLayout.setVisibility(View.VISIBLE);

                downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                downButton.setText(R.string.btn_down);
                return;
            }

            // Only a one-pack item looks further at the installed copy. With several packs, the
            // row offers download, and the dialog decides per pack.
            if (gameInfoList.getExtend_pack().size() == 1) {

                if (isInstalled) {
                    downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                    downButton.setBackgroundResource(buttonBackground);
                    progressLayout.setVisibility(View.INVISIBLE);
                    downLayout.setVisibility(View.VISIBLE);

                    downButton.setText(R.string.btn_open);
                } else {
                    // When isPackageVersionMatch returns true, the button gets the orange update
                    // style. Otherwise it shows open if isAppInstalled agrees, and download if
                    // not.
                    if (PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {

                        downButton.setBackgroundResource(R.drawable.bg_fff_r10_s_ff9601);
                        downButton.setTextColor(getResources().getColor(R.color.color_ffff9601));
                        progressLayout.setVisibility(View.INVISIBLE);
                        downLayout.setVisibility(View.VISIBLE);

                        downButton.setText(R.string.btn_update);
                    } else {
                        if (isAppInstalled()) {
                            progressLayout.setVisibility(View.INVISIBLE);
                            downLayout.setVisibility(View.VISIBLE);
                            downButton.setText(R.string.btn_open);
                            downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                            downButton.setBackgroundResource(buttonBackground);
                        } else {
                            downButton.setBackgroundResource(buttonBackground);
                            progressLayout.setVisibility(View.INVISIBLE);
                            downLayout.setVisibility(View.VISIBLE);

                            downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                            downButton.setText(R.string.btn_down);
                        }
                    }
                }
            } else {
                downButton.setBackgroundResource(buttonBackground);
                progressLayout.setVisibility(View.INVISIBLE);
                downLayout.setVisibility(View.VISIBLE);

                downButton.setTextColor(getResources().getColor(R.color.color_99038AFD));
                downButton.setText(R.string.btn_down);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_list_view:
                if (itemClickable) {
                    // The source "index" opens the detail page with its own label and a true flag.
                    // Every other source uses "game_detail" and false.
                    if (source.equals("index")) {
                        FragmentLauncher.openGameDetail(getContext(), gameInfoList.getGameid(), "index", true);
                    } else {
                        FragmentLauncher.openGameDetail(getContext(), gameInfoList.getGameid(), "game_detail", false);
                    }
                }
                break;
            case R.id.tv_item_down:
                // The click priority matches updateButton. The repair flag shows an error toast,
                // coming-soon books the game, and only then do the record and package checks run.
                if (gameInfoList.getExtend_pack().size() == 1 && gameInfoList.getRepairflag() == 1) {
                    // 修复标记为1时,提示游戏错误
                    ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.game_error));
                } else if (gameInfoList.getRepairflag() == 2) {
                    // 即将上架,预约游戏
                    bookGame(gameInfoList.getGameid());
                } else {
                    if (downloadInfo != null) {
                        // States 0, 3 and 5 start the download again, and states 1, 2 and 6 pause
                        // it. pauseOrResume uses the same grouping for the progress area.
                        switch (downloadInfo.getState()) {
                            case 0:
                            case 3:
                            case 5:
                                startDownload();
                                break;
                            case 1:
                            case 2:
                            case 6:
                                downloadManager.pauseTask(downloadInfo
                                        .getTaskKey());
                                break;
                            case 4: {
                                if (gameInfoList.getExtend_pack() != null && gameInfoList.getExtend_pack().size() == 1) {
                                    // On a successful install hand-off, the whole list item is
                                    // saved as JSON under "appInfo". On failure, the task's
                                    // package is removed by task key.
                                    boolean success = PackageUtils.installApk(getContext(), downloadInfo.getTargetPath());
                                    if (success) {
                                        Gson gson = new Gson();
                                        String json = gson.toJson(gameInfoList);
                                        DefaultPrefs.getInstance().putString("appInfo", json);
                                    }
                                    if (!success) {
                                        PackageTaskRemover
                                                .removeInstallPackage(downloadInfo
                                                        .getTaskKey());
                                    }
                                } else {
                                    showSelectDialog();
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else {
                        // There is no record. Whether the package is installed decides between
                        // opening, updating, offering uninstall, or starting a fresh download.
                        if (PackageUtils.isPackageInstalled(getContext(),
                                gameInfo.getPackname())) {
                            if (gameInfoList.getExtend_pack().size() == 1) {
                                if (isInstalled) {
                                    GameOpenUtils.openGame(getContext(), gameInfoList);
                                } else {
                                    // The two version checks are complementary, so exactly one of
                                    // them acts. Each then uses isAppInstalled to choose between
                                    // acting directly and showing the exist dialog.
                                    if (PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {
                                        if (isAppInstalled()) {
                                            startDownload();
                                        } else {
                                            showExistDialog(true);
                                        }
                                    }
                                    if (!PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode())) {
                                        if (isAppInstalled()) {
                                            GameOpenUtils.openGame(getContext(), gameInfoList);
                                        } else {
                                            showExistDialog(false);
                                        }
                                    }
                                }
                            } else {
                                showSelectDialog();
                            }
                        } else {
                            // Marks this as a user-started download, so startDownload reports it.
                            // The flag stays set while the pack dialog is open, so a download
                            // started from that dialog is reported too.
                            pendingDownload = true;
                            if (gameInfoList.getExtend_pack().size() == 1) {
                                downloadGame();
                            } else {
                                showSelectDialog();
                            }
                        }
                    }
                }
                break;
            case R.id.rl_cp:
                pauseOrResume();
                break;
        }
    }

    /**
     * Lets the user pick a pack of a multi-pack game, then runs the same decisions as onClick for
     * that pack, using records looked up by the pack's id. The chosen pack replaces gameInfo
     * first, so startDownload, downloadGame and isAppInstalled all act on it.
     */
    private void showSelectDialog() {
        if (gameInfoList == null || gameInfoList.getExtend_pack() == null) {
            return;
        }
        final DownloadDialog dialog = new DownloadDialog(getContext(), gameInfoList);
        dialog.setItemListener(new DownloadDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, GameInfo gameInfo) {
                DownLoadItemView5.this.gameInfo = gameInfo;
                DownLoadItemView5.this.gameInfo.setGamename(gameInfoList.getGamename());
                DownLoadItemView5.this.gameInfo.setIconpath(gameInfoList.getIconpath());

                // 如果是即将上架的
                if (DownLoadItemView5.this.gameInfo.getRepairflag() == 2) {
                    bookGame(DownLoadItemView5.this.gameInfo.getGameid());
                    return;
                }

                boolean isInstalled = PackageUtils.isPackageInstalled(getContext(),
                        DownLoadItemView5.this.gameInfo.getPackname());

                if (isInstalled) {
                    boolean versionmatch = PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(), gameInfo.getSignature(), gameInfo.getVersioncode());
                    if (versionmatch) {
                        // A record in state 4 is installed from its file. Any other state, or no
                        // record, starts or restarts the download.
                        DownloadInfo downloadInfo = DownLoadItemView5.this.downloadManager.getDownloadInfo(gameInfo.getGameid());
                        if (downloadInfo != null
                                && downloadInfo.getState() == 4) {
                            boolean success = PackageUtils
                                    .installApk(getContext(), downloadInfo.getTargetPath());
                            if (success) {
                                Gson gson = new Gson();
                                String json = gson.toJson(DownLoadItemView5.this.gameInfoList);
                                DefaultPrefs.getInstance().putString("appInfo", json);
                            }
                            if (!success) {
                                PackageTaskRemover
                                        .removeInstallPackage(downloadInfo
                                                .getTaskKey());
                            }
                        } else {
                            startDownload();
                        }
                    } else {
                        if (isAppInstalled()) {
                            GameOpenUtils.openGame(getContext(), gameInfoList);
                        } else {
                            DownloadInfo downloadInfo = DownLoadItemView5.this.downloadManager.getDownloadInfo(gameInfo.getGameid());
                            if (downloadInfo != null
                                    && downloadInfo.getState() == 4) {
                                boolean success = PackageUtils
                                        .installApk(getContext(), downloadInfo.getTargetPath());
                                if (success) {
                                    Gson gson = new Gson();
                                    String json = gson.toJson(DownLoadItemView5.this.gameInfoList);
                                    DefaultPrefs.getInstance().putString("appInfo", json);
                                }
                                if (!success) {
                                    PackageTaskRemover
                                            .removeInstallPackage(downloadInfo
                                                    .getTaskKey());
                                }
                            } else {
                                showExistDialog(false);
                            }
                        }
                    }
                } else {
                    DownloadInfo downloadInfo = DownLoadItemView5.this.downloadManager.getDownloadInfo(gameInfo.getGameid());
                    if (downloadInfo != null
                            && downloadInfo.getState() == 4) {
                        boolean success = PackageUtils.installApk(getContext(),
                                downloadInfo.getTargetPath());
                        if (success) {
                            Gson gson = new Gson();
                            String json = gson.toJson(gameInfoList);
                            DefaultPrefs.getInstance().putString("appInfo", json);
                        }
                        if (!success) {
                            PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                        }
                    } else {
                        downloadGame();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * In the Bluetooth direction mode, startDownload is called at once. Otherwise the cloud flag
     * and the server package list are read first, and each branch then calls startDownload.
     */
    private void downloadGame() {
        if (BluetoothDeviceUtils.isDirectionMode()) {
            startDownload();
            return;
        }
        if (gameInfo.getCloudflag() == 0) {
            List<String> localPackageNames = ((InjectGameManager.getInstance()).serverPackageNames);
            if (localPackageNames != null && localPackageNames.size() > 0) {
                if (localPackageNames.contains(gameInfo.getPackname()) && !(SocketClient.getInstance().isConnect())) {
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

    /**
     * Returns without doing anything when AppHelper.canStartDownload rejects the current record
     * and pack. The Wi-Fi-only preference defaults to true when it has never been saved.
     */
    public void startDownload() {
        if(!AppHelper.canStartDownload(downloadInfo,gameInfo)) {
            return;
        }
        is234G = NetworkUtils2.getInstance().is234G();
        onlyWifi = DefaultPrefs.getInstance().getBoolean("key_setting_download_only_wifi", true);
        // On mobile data, while the Wi-Fi-only setting is on, nothing starts until the user chooses
        // the negative action. That action also switches off the setting for later downloads.
        if (is234G && onlyWifi) {
            updateViews();
            final boolean reportOnConfirm = pendingDownload;
            MobileDataWarningDialog dialog = new MobileDataWarningDialog(context);
            dialog.setOnWarningActionListener(new MobileDataWarningDialog.OnWarningActionListener() {
                @Override
                public void onPositive(View v) {
                }

                @Override
                public void onNegative(View v) {
                    DefaultPrefs.getInstance().putBoolean("key_setting_download_only_wifi", false);
                    if (TextUtils.isEmpty(gameInfo.getGameid())) {
                        ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                    } else {
                        if (reportOnConfirm) {
                            reportDownloadCount();
                        }
                        startDownloadTask();
                    }
                }
            });
            dialog.show();
            dialog.showWarning(StringHelper.getStringRes(R.string.download_warn), StringHelper.getStringRes(R.string.if_go_on_down));
        } else {
            // An empty pack id shows a toast and returns early. pendingDownload and
            // DownBtnView.hideTip are then left as they were.
            if (TextUtils.isEmpty(gameInfo.getGameid())) {
                ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                return;
            } else {
                if (pendingDownload) {
                    reportDownloadCount();
                }
                startDownloadTask();
            }
        }
        // Cleared after the download starts, or after the dialog opens, so a later start of the
        // same row is not reported a second time.
        pendingDownload = false;
        DownBtnView.hideTip = false;
    }

    /**
     * A pack with an external link opens that URL in place of any download. The record, the
     * animation and the game cache are all left untouched.
     */
    private void startDownloadTask() {
        if (!TextUtils.isEmpty(gameInfo.getExternal_links())) {
            SystemUtils.openUrl(gameInfo.getExternal_links());
            return;
        }
        // The button fades out and the progress area fades in only when the button is visible, so
        // a redraw that already shows progress is not animated again.
        if (downLayout.getVisibility() == VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.invisble);
            downLayout.startAnimation(anim);
            downLayout.setVisibility(INVISIBLE);
            progressLayout.setVisibility(VISIBLE);
            Animation playAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.visbleani);
            progressLayout.startAnimation(playAnimation);
        }
        // An existing record whose target file is gone is restarted under its task key. Otherwise
        // a new task is added with the list's game id, the pack and this view's listener. Both
        // paths add the pack to DownloadedGameCache.
        if (downloadInfo != null && downloadInfo.getTargetPath() != null
                && !new File(downloadInfo.getTargetPath()).exists()) {
            downloadManager.restartTask(downloadInfo.getTaskKey());
            DownloadedGameCache.getInstance().addGame(gameInfo);
        } else {
            downloadManager.addTask(gameId, gameInfo, listenerId, downloadListener);
            DownloadedGameCache.getInstance().addGame(gameInfo);
        }
    }

    private void reportDownloadCount() {
        if (source.equals("index_recommend_detail")) {
            AnalyticsReporter.getInstance().report(getRefererPrefix(source) + gameInfo.getGameid() + ".2");
        } else if (source.equals("index_recommend")) {
            AnalyticsReporter.getInstance().report(getRefererPrefix(source) + gameInfo.getGameid() + ".1");
        } else {
            AnalyticsReporter.getInstance().report(getRefererPrefix(source) + gameInfo.getGameid());
        }
        Map<String, String> map = new HashMap<>();
        map.put(source, gameInfo.getVersionname());
        MobclickAgent.onEvent(getContext(), "down_count", map);
        AnalyticsReporter.reportDownload(gameInfo.getGameid());
    }

    /**
     * Maps the source to a referer prefix, and unknown sources get an empty prefix. Example:
     * source "rank_hot" gives "2.2.". A source containing "game_kind_", with sourceTag "5", gives
     * "3.5.". This check runs before the switch, so those sources never reach it.
     */
    private String getRefererPrefix(String source) {
        if (source.contains("game_kind_")) {
            return "3." + sourceTag + ".";
        }
        switch (source) {
            case "index":
                return "9.1.";
            case "rank_new":
                return "2.1.";
            case "rank_hot":
                return "2.2.";
            case "rank_down":
                return "2.3.";
            case "index_recommend":
                return "9.1.";
            case "search":
                return "6.";
            case "game_detail":
                return "1.6.";
            case "relate_enter":
                return "10.2.";
            case "banner_enter":
                return "10.1.";
            case "index_recommend_detail":
                return "9.1.";
            default:
                return "";
        }
    }

    private void updateVisibleFlag(boolean isFirstItem) {
    }

    /**
     * The positive button opens the game when exist is true and downloads when it is false. The
     * negative button uninstalls the list's package name, not the chosen pack's package name.
     */
    private void showExistDialog(final Boolean exist) {
        AlertDialog.Builder pickAppAlert = new AlertDialog.Builder(getContext());
        pickAppAlert.setMessage(R.string.is_exist_uninstall);
        pickAppAlert.setPositiveButton(exist ? R.string.still_open : R.string.still_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (exist) {
                    GameOpenUtils.openGame(getContext(), gameInfoList);
                } else {
                    downloadGame();
                }
            }
        });
        pickAppAlert.setNegativeButton(R.string.unistall, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageUtils.uninstallPackage(getContext(), gameInfoList.getPackname());
            }
        });
        pickAppAlert.show();
    }

    /**
     * True when the installed package's official-signature check agrees with the pack's flag. A
     * flag of "1" needs the official signature, and any other value, including null, needs its
     * absence.
     */
    private Boolean isAppInstalled() {
        if (gameInfo.getSignature() != null && gameInfo.getSignature().equals("1")) {
            return PackageUtils.hasOfficialSignature(getContext(), gameInfo.getPackname());
        } else {
            return !PackageUtils.hasOfficialSignature(getContext(), gameInfo.getPackname());
        }
    }

    private View cpView;

    /**
     * Example: a progress of 0.4567 rounds to 4567, and integer division by 100 gives 45. So both
     * the bar and the text show whole percent, and the remainder is dropped.
     */
    private void updateProgress() {
        if (downloadInfo != null && gameInfo != null) {
            progressBar.setProgress(Math.round(downloadInfo.getProgress() * 10000.0F) / 100);
            Formatter.formatShortFileSize(getContext(),
                    downloadInfo.getNetworkSpeed());
            progressText.setText(Math.round(downloadInfo.getProgress() * 10000.0F) / 100 + "%");
        }
    }

    /**
     * Tap handler for the progress area. Unlike onClick, state 4 installs here without checking
     * the pack count, and nothing happens while there is no record.
     */
    private void pauseOrResume() {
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
                case 4: {
                    boolean success = PackageUtils.installApk(getContext(),
                            downloadInfo.getTargetPath());
                    if (success) {
                        Gson gson = new Gson();
                        String json = gson.toJson(gameInfoList);
                        DefaultPrefs.getInstance().putString("appInfo", json);
                    }
                    if (!success) {
                        PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void refreshState(RefreshBtnEvent event) {
        if (downloadManager != null) {
            removeDownloadListener();
            refreshDownloadInfo();
            addDownloadListener();
        }
    }

    @com.squareup.otto.Subscribe
    public void packageInstall(PackageInstallEvent event) {
        try {
            if (event != null && event.getPackageName() != null && gameInfoList != null) {
                if (event.getPackageName().equals(gameInfoList.getPackname()) && !isInstalled) {
                    updateButton(downloadInfo);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @com.squareup.otto.Subscribe
    public void packageUninstall(PackageUninstallEvent event) {
        try {
            if (event != null && event.getPackageName() != null && gameInfoList != null) {
                if (event.getPackageName().equals(gameInfoList.getPackname()) && !isInstalled) {
                    updateButton(downloadInfo);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        refreshDownloadInfo();
        addDownloadListener();
        if (gameInfoList != null) {
            updateButton(downloadInfo);
        }
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching drops this view's listener from its record, so a record that outlives the row
        // no longer calls into it.
        removeDownloadListener();
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Sends a force-network booking request carrying the device id, the account name and the given
     * game id. Every outcome is shown as a toast: the server's message on success or failure, and
     * a generic failure text for empty data or an error code.
     */
    public void bookGame(String gameId) {

        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addAccountName()
                .addParam(gameId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "bespeak", paramBuilder);
        new RequestBuilder()
                .setTag(buildKey(ApiUrlBuilder.hashParams("bespeak", "")))
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("bespeak", ""))
                .setRequestUrl(url)
                .build()
                .execute(new ResponseCallback<ResultItem>() {
                    @Override
                    public void onSuccess(ResultItem result, boolean fromNetwork) {
                        ToastUtils.showCustomToast(result.getMsg());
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
                    public void onErrorCode(int errorCode) {
                        ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.order_fail));
                    }
                });
    }

    /**
     * Builds a request tag from this view's toString plus each param after a comma, for example
     * "<view>,<hash>". It records the tag in requestKeys before returning it. A null varargs array
     * leaves only the view's string.
     */
    protected String buildKey(String... params) {
        StringBuilder sb = new StringBuilder(this.toString());
        if (params != null) {
            for (String param : params) {
                sb.append(",").append(param);
            }
        }
        String tag = sb.toString();
        requestKeys.put(tag, null);
        return tag;
    }

    /**
     * Switches the row to the larger, lighter style: white title, hidden info line, bigger icon
     * and row height, new button and progress background, and hidden cp view and divider. The
     * divider can be shown again by bindData or setLineView.
     */
    public void applyCompactStyle() {
        gameNameText.setTextColor(0xFFFFFFFF);
        gameNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px50));// px50
        infoLayout.setVisibility(GONE);
        descText.setTextColor(getResources().getColor(R.color.color_b8b8bb));
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));// px40
        buttonBackground = R.drawable.bg_solid_f2f2f2_r20;// 图片样式修改
        RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) gameIcon.getLayoutParams();
        lparams.height = getResources().getDimensionPixelSize(R.dimen.px140);
        lparams.width = getResources().getDimensionPixelSize(R.dimen.px140);
        gameIcon.setLayoutParams(lparams);
        // item的高度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) downloadListView.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.px240);
        downloadListView.setLayoutParams(params);

        progressBar.setBackgroundResource(buttonBackground);
        progressBar.setRadius(getResources().getDimensionPixelSize(R.dimen.px20));// 进度条圆角加大
        cpView.setVisibility(GONE);
        lineView.setVisibility(GONE);

    }


}
