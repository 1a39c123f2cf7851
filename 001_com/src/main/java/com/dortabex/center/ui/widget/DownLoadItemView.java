/*
 * A list row that shows one game's details and a single button whose label, colours and progress
 * ring follow that game's download task and its install state on the device. setData binds a
 * GameInfoList, wraps a game with no variants into a one-element extend_pack, selects a variant
 * and that variant's DownloadInfo from the shared DownloadManager, then renders through
 * updateViews and updateButton. A listener registered under this view's key re-renders the row on
 * task callbacks. Attaching to and detaching from the window adds and removes that listener and
 * the Otto bus registration. Clicks lead to the detail page, pause or resume, install, open, a
 * reservation request or a variant-choice dialog.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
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

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.squareup.otto.Subscribe;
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
import com.dortabex.center.ui.widget.dialog.ActivationDialog;
import com.dortabex.center.ui.widget.dialog.DownloadDialog;
import com.dortabex.center.ui.widget.dialog.MobileDataWarningDialog;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.GlideUtils;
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

/**
 * The row, the text button and the progress ring all use this view as their click listener, and
 * onClick tells them apart by view id.
 */
public class DownLoadItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Id of the outer game. It is used to list tasks by game and is passed as the first argument
     * to addTask. Single-task lookups use the selected variant's own id instead.
     */
    private String gameId;
    /**
     * Zero-based position. The rank text shows rankIndex + 1.
     */
    private int rankIndex;
    private TextView rankView;
    private boolean showRank;
    /**
     * Bound item, null until setData runs. updateButton and onClick dereference it without a
     * check, so they need setData to have run first; onAttachedToWindow checks it before
     * rendering.
     */
    private GameInfoList gameInfoList;
    private RelativeLayout downloadListView;
    private TextView gameNameView;
    private TextView descView;
    private TextView category1View;
    private TextView category2View;
    private TextView languageView;
    private TextView sizeView;
    private TextView downCountView;
    private ImageView iconView;
    private TextView downloadButton;
    /**
     * Shared DownloadManager singleton. It is fetched in initView and is the only source of
     * DownloadInfo objects here.
     */
    public DownloadManager downloadManager;
    private boolean isInitialized;
    /**
     * Key under which this row's listener is stored on a DownloadInfo, so removeListener can
     * detach exactly this row's listener.
     */
    private int listenerKey;
    /**
     * Task for the selected variant, or null. refreshDownloadInfo reassigns it, and so does every
     * updateButton call that gets past the repair-flag checks.
     */
    private DownloadInfo downloadInfo;
    private ImageView giftFlagView;
    /**
     * Created once in the constructor. The same instance is registered by addListener and handed
     * to addTask, so new tasks report to this row too.
     */
    private com.lzy.okhttpserver.listener.DownloadListener downloadListener;
    private Context context;
    //记录下载点击的来源
    private String source;
    /**
     * Inserted into the analytics prefix when source contains "game_kind_".
     */
    private String gameKind;

    private RelativeLayout downLayout;
    private RelativeLayout progressLayout;
    private CircleProgressBar progressBar;
    /**
     * Both flags are read fresh on every startDownload call. They are stored only for that call's
     * check.
     */
    private boolean isMobileNetwork;
    private boolean onlyWifi;

    private ImageView statusIcon;
    private TextView speedView;
    private View splitLine;
    private boolean showSplitLine;
    /**
     * Variant whose id, package, version and signature drive the button and the download. Each
     * time a variant is chosen, its name and icon are overwritten from the outer item.
     */
    private GameInfo selectedGameInfo;
    /**
     * Every key built by buildKey is added here with a null value.
     */
    private Map<String, String> seenKeys = new HashMap<>();
    /**
     * Set to true only when the button starts a fresh download of a game that is not installed.
     * When true, startDownload sends the analytics report once. setData and the end of
     * startDownload clear it.
     */
    private boolean pendingDownload;
    private boolean showUpdate = false;

    /**
     * When true, an installed single-variant game shows and performs "open". Task callbacks and
     * install or uninstall events then leave the button alone.
     */
    private boolean openWhenInstalled = false;

    /**
     * Controls only the row click that opens the detail page. Button and progress-ring clicks
     * ignore it.
     */
    private boolean itemClickable = true;


    /**
     * Both shorter constructors chain into the three-argument one, so every instance runs the same
     * setup.
     */
    public DownLoadItemView(Context context) {
        this(context, null);
    }

    public DownLoadItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView comes first because it creates the views and the manager reference that later steps
     * use. The listener key and the listener object are created once and kept for the life of the
     * view.
     */
    public DownLoadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initListenerKey();
        initDownloadListener();
    }

    /**
     * View does not override hashCode, so this key comes from the identity hash of this particular
     * row object.
     */
    private void initListenerKey() {
        listenerKey = this.hashCode();
    }


    /**
     * Inflates the item layout into this view and binds the child views. The row, the button and
     * the progress ring all get this view as their click listener. The status icon starts with the
     * theme's icDown drawable, resolved through a theme attribute so each theme can supply its own
     * drawable.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_download_view, this);
        downloadListView = ViewFinder.findView(this, R.id.download_list_view);
        ViewFinder.findViewAndSetClick(this, R.id.download_list_view, this);
        downloadButton = (TextView) ViewFinder.findViewAndSetClick(this, R.id.tv_item_down, this);
        gameNameView = ViewFinder.findView(this, R.id.tv_item_game);
        rankView = ViewFinder.findView(this, R.id.tv_game_rank);
        splitLine = ViewFinder.findView(this, R.id.split_line);
        descView = ViewFinder.findView(this, R.id.tv_item_desc);
        category1View = ViewFinder.findView(this, R.id.tv_item_category1);
        category2View = ViewFinder.findView(this, R.id.tv_item_category2);
        languageView = ViewFinder.findView(this, R.id.tv_item_language);
        sizeView = ViewFinder.findView(this, R.id.tv_item_size);
        downCountView = ViewFinder.findView(this, R.id.tv_item_down_count);
        iconView = ViewFinder.findView(this, R.id.iv_item_game);
        giftFlagView = ViewFinder.findView(this, R.id.iv_gift_flag);
        downLayout = ViewFinder.findView(this, R.id.rl_down);
        speedView = ViewFinder.findView(this, R.id.tv_down_speed);
        progressLayout = ViewFinder.findViewAndSetClick(this, R.id.rl_cp, this);
        progressBar = ViewFinder.findView(this, R.id.cp_down);
        statusIcon = ViewFinder.findView(this, R.id.iv_down_statu);
        downloadManager = DownloadManager.getInstance();
        isInitialized = false;
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.icDown, typedValue, true);
        statusIcon.setBackgroundResource(typedValue.resourceId);
        // When LocaleManager reports language type 1, the button text uses the px40 dimension;
        // otherwise it uses px34. Both sizes are applied as raw pixels.
        if (LocaleManager.getLanguageType(getContext()) == 1) {
            downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px40));
        } else {
            downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px34));
        }
    }

    /**
     * A null list is ignored, and the previous binding stays. The old listener is removed before
     * any field changes, because removeListener only knows the current downloadInfo. Skipping that
     * step would let the previously bound game's task keep repainting this reused row. The new
     * listener is added only after refreshDownloadInfo has picked the new task.
     */
    public void setData(GameInfoList gameInfoList, String source, boolean showSplitLine, boolean b) {
        if (gameInfoList == null) {
            return;
        }
        resetPendingDownload();
        removeListener();
        this.source = source;
        this.gameInfoList = gameInfoList;
        if (this.gameInfoList.getExtend_pack() == null) {
            wrapAsExtendPack(this.gameInfoList);
        }
        // The first variant is the default. refreshDownloadInfo may then replace it with a variant
        // that has a matching task.
        selectedGameInfo = this.gameInfoList.getExtend_pack().get(0);
        selectedGameInfo.setGamename(this.gameInfoList.getGamename());
        selectedGameInfo.setIconpath(this.gameInfoList.getIconpath());
        this.gameId = this.gameInfoList.getGameid();
        this.showSplitLine = showSplitLine;
        refreshDownloadInfo();
        updateViews();
        addListener();
    }

    /**
     * 因为不管哪种类型我们都要以extend_pack来取出需要的信息，所以普通类型的item我们也需要包装一下
     */
    public void wrapAsExtendPack(GameInfoList gameInfoList) {
        GameInfo game = new GameInfo();
        game.setDownloadurl(gameInfoList.getDownloadurl());
        game.setGameid(gameInfoList.getGameid());
        game.setPackname(gameInfoList.getPackname());
        game.setSizeNum(gameInfoList.getApksize());
        game.setSize(gameInfoList.getSize());
        game.setVersionname(gameInfoList.getVersionname());
        game.setVersioncode(gameInfoList.getVersioncode());
        game.setCompatible(gameInfoList.getCompatible());
        game.setDownnum(gameInfoList.getDownnum());
        game.setSignature(gameInfoList.getSignature());
        game.setCloudflag(gameInfoList.getCloudflag());
        game.setGamename(gameInfoList.getGamename());
        game.setRepairflag(gameInfoList.getRepairflag());
        game.setExternal_links(gameInfoList.getExternal_links());
        List<GameInfo> extend_pack = new ArrayList<>();
        extend_pack.add(game);
        gameInfoList.setExtend_pack(extend_pack);
    }

    /**
     * With an empty gameId the task is cleared. With no tasks for the game it is also cleared. For
     * a single variant, each listed task is assigned in turn, so the last one in the list wins.
     * For several variants, tasks in state 4 or 0 are skipped. The first remaining task picks the
     * variant whose gameid equals its task key, and the method returns whether or not a match was
     * found. Example: tasks [state 4 key A, state 2 key B] with variants A and B skip A and select
     * B.
     */
    private void refreshDownloadInfo() {
        if (TextUtils.isEmpty(gameId)) {
            downloadInfo = null;
            return;
        }
        List<DownloadInfo> downlodInfoListByGameId = downloadManager.getDownlodInfoListByGameId(gameId);
        if (downlodInfoListByGameId.size() > 0) {
            for (DownloadInfo info : downlodInfoListByGameId) {
                if (gameInfoList.getExtend_pack().size() == 1) {
                    selectedGameInfo.setGamename(gameInfoList.getGamename());
                    selectedGameInfo.setIconpath(gameInfoList.getIconpath());
                    downloadInfo = info;
                } else {
                    int state = info.getState();
                    if (state == 4 || state == 0) {
                        continue;
                    }
                    for (GameInfo game : gameInfoList.getExtend_pack()) {
                        if (game.getGameid().equals(info.getTaskKey())) {
                            selectedGameInfo = game;
                            selectedGameInfo.setGamename(gameInfoList.getGamename());
                            selectedGameInfo.setIconpath(gameInfoList.getIconpath());
                            downloadInfo = info;
                            return;
                        }
                    }
                    return;
                }
            }
        } else {
            downloadInfo = null;
        }
    }

    private void resetPendingDownload() {
        pendingDownload = false;
    }

    /**
     * Must run while downloadInfo still points at the task the listener was added to.
     */
    private void removeListener() {
        if (downloadInfo != null) {
            downloadInfo.removeDownloadListener(listenerKey);
        }
    }

    /**
     * A null task leaves the row without a listener. A later addTask call passes the listener in
     * directly.
     */
    private void addListener() {
        if (downloadInfo != null) {
            downloadInfo.addDownloadListener(listenerKey, downloadListener);
        }
    }

    private void setSplitLineVisible(boolean visible) {
        if (visible) {
            splitLine.setVisibility(VISIBLE);
        } else {
            splitLine.setVisibility(GONE);
        }
    }

    public void setItemClick(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    /**
     * Progress, finish, add and error callbacks all go through updateState. onRemove calls
     * updateButton(null), which makes the row skip the task display and render from install state
     * alone.
     */
    private void initDownloadListener() {
        downloadListener = new com.lzy.okhttpserver.listener.DownloadListener() {
            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                updateState(downloadInfo);
            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                updateState(downloadInfo);
            }

            @Override
            public void onAdd(DownloadInfo downloadInfo) {
                updateState(downloadInfo);
            }

            @Override
            public void onError(DownloadInfo downloadInfo, String errorMsg, int errorCode, Exception e) {
                // Empty error messages show no toast, but the button is still refreshed.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showReplacingToast(errorMsg);
                }
                updateState(downloadInfo);
            }

            @Override
            public void onRemove(DownloadInfo downloadInfo) {
                updateButton(null);
            }
        };
    }

    /**
     * Null callbacks are ignored. With openWhenInstalled set, the row keeps its "open" label
     * instead of showing task progress.
     */
    private void updateState(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            if (openWhenInstalled) {
                return;
            }
            updateButton(downloadInfo);
        }
    }

    /**
     * Fills every text and image from gameInfoList and ends with updateButton. The whole body sits
     * in one try, so an exception on any line skips everything after it, including the button
     * update, and only logs the stack trace.
     */
    private void updateViews() {
        try {
            setSplitLineVisible(showSplitLine);
            downloadButton.setText(R.string.btn_down);
            gameNameView.setText(gameInfoList.getGamename());
            if (showRank) {
                rankView.setVisibility(VISIBLE);
                // rankIndex 0 shows "1", rankIndex 9 shows "10".
                rankView.setText("" + (rankIndex + 1));
                switch (rankIndex + 1) {
                    case 1:
                        rankView.setTextColor(getResources().getColor(R.color.cl_while));
                        break;
                    case 2:
                        rankView.setTextColor(getResources().getColor(R.color.cl_while));
                        break;
                    case 3:
                        rankView.setTextColor(getResources().getColor(R.color.cl_while));
                        break;
                    default:
                        rankView.setTextColor(getResources().getColor(R.color.cl_while));
                        break;
                }
            } else {
                rankView.setVisibility(INVISIBLE);
            }
            // Takes the text before the first "M" and parses it as a whole number of megabytes.
            // Example: "35M" gives 35 and shows "35M"; "2048M" gives 2048 and shows "2.00G". Text
            // that is not an integer makes Long.valueOf throw, which the catch below handles.
            sizeView.setText(formatSize(Long.valueOf((gameInfoList.getSize().split("M")[0])).longValue()));
            downCountView.setText(gameInfoList.getDownnum());
            GlideUtils.loadRoundedImage(iconView, gameInfoList.getIconpath(), 30, R.mipmap.logo_dortabex);
            // Gift flag "1" shows the badge and "0" hides it. Any other value, including null,
            // leaves whatever visibility the reused row already had.
            if (gameInfoList.getGiftflag() != null && gameInfoList.getGiftflag().equals("1")) {
                giftFlagView.setVisibility(VISIBLE);
            }
            if (gameInfoList.getGiftflag() != null && gameInfoList.getGiftflag().equals("0")) {
                giftFlagView.setVisibility(INVISIBLE);
            }
            descView.setText(gameInfoList.getSynopsis());
            category1View.setText(gameInfoList.getGflagname());
            category2View.setText(gameInfoList.getTypename());
            languageView.setText(gameInfoList.getLang());
            updateButton(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks cases in a fixed order. Repair flag 1 on a single-variant game shows the retry or
     * repair label. Repair flag 2 shows the online or repair label with no background. Both return
     * before the task lookup. Only after that do task state and then install state decide the
     * button.
     */
    private void updateButton(DownloadInfo downloadInfo) {

        if (gameInfoList.getExtend_pack() != null && gameInfoList.getExtend_pack().size() == 1 && gameInfoList.getRepairflag() == 1) {
            progressLayout.setVisibility(View.INVISIBLE);
            downLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(gameInfoList.getRepairname())) {
                downloadButton.setText(R.string.btn_retry);
            } else {
                downloadButton.setText(gameInfoList.getRepairname());
            }
            downloadButton.setTextColor(getResources().getColor(R.color.cl_decs_9));
            downloadButton.setBackgroundResource(R.drawable.bg_retry_down);
            return;
        }
        if (gameInfoList.getRepairflag() == 2) {
            progressLayout.setVisibility(View.INVISIBLE);
            downLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(gameInfoList.getRepairname())) {
                downloadButton.setText(R.string.btn_online);
            } else {
                downloadButton.setText(gameInfoList.getRepairname());
            }
            downloadButton.setTextColor(getResources().getColor(R.color.cl_decs_9));
            downloadButton.setBackground(null);
            return;
        }

        // Looks the task up again by the selected variant's id, so the field always matches the
        // manager's current record. The parameter shadows this field.
        this.downloadInfo = !TextUtils.isEmpty(selectedGameInfo.getGameid()) ? downloadManager.getDownloadInfo(selectedGameInfo.getGameid()) : null;

        // The task display is used only when the caller's DownloadInfo equals the freshly
        // looked-up one. A stale or null argument, as from onRemove, falls through to the
        // install-state branch.
        if (downloadInfo != null && downloadInfo.equals(this.downloadInfo)) {
            //当前正在下载这个游戏
            downloadButton.setTextColor(getResources().getColor(R.color.cl_while));
            // States 1, 2, 3 and 6 hide the button and show the progress ring. Each of those cases
            // builds new layout params, so the left margin set for state 3 does not carry over to
            // the centred icon of the other states. States 0, 4 and 5 show the button. Other
            // values change only the text colour.
            switch (downloadInfo.getState()) {
                case 0:
                    downloadButton.setText(R.string.btn_down);
                    progressLayout.setVisibility(View.INVISIBLE);
                    downLayout.setVisibility(View.VISIBLE);
                    downloadButton.setBackgroundResource(R.drawable.bg_colorprimary_down);
                    break;
                // The centred icDown icon. updateProgress labels this state with the waiting text
                // instead of a speed.
                case 1:
                    progressLayout.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(VISIBLE);
                    TypedValue typedValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(R.attr.icDown, typedValue, true);
                    statusIcon.setBackgroundResource(typedValue.resourceId);
                    downLayout.setVisibility(View.INVISIBLE);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    statusIcon.setLayoutParams(layoutParams);

                    updateProgress();
                    break;
                case 2:
                case 6:
                    statusIcon.setVisibility(VISIBLE);
                    TypedValue typedValue5 = new TypedValue();
                    getContext().getTheme().resolveAttribute(R.attr.icDown, typedValue5, true);
                    statusIcon.setBackgroundResource(typedValue5.resourceId);
                    downLayout.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
                    statusIcon.setLayoutParams(layoutParams3);
                    updateProgress();
                    break;
                // The icPause icon is placed px40 from the left and centred vertically.
                // updateProgress labels this state with the pause text.
                case 3:
                    statusIcon.setVisibility(VISIBLE);
                    TypedValue typedValue2 = new TypedValue();
                    getContext().getTheme().resolveAttribute(R.attr.icPause, typedValue2, true);
                    statusIcon.setBackgroundResource(typedValue2.resourceId);

                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams1.setMargins(getResources().getDimensionPixelSize(R.dimen.px40), 0, 0, 0);
                    layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                    statusIcon.setLayoutParams(layoutParams1);
                    progressLayout.setVisibility(View.VISIBLE);
                    downLayout.setVisibility(View.INVISIBLE);
                    updateProgress();
                    break;
                // With several variants the button stays a plain download button, and its click
                // opens the variant dialog. A single variant shows the install label.
                case 4:
                    if (gameInfoList.getExtend_pack().size() > 1) {
                        downloadButton.setBackgroundResource(R.drawable.bg_colorprimary_down);
                        progressLayout.setVisibility(View.INVISIBLE);
                        downLayout.setVisibility(View.VISIBLE);
                        downloadButton.setTextColor(getResources().getColor(R.color.cl_while));
                        downloadButton.setText(R.string.btn_down);
                    } else {
                        downloadButton.setText(R.string.btn_install);
                        downLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.INVISIBLE);
                        downloadButton.setBackgroundResource(R.drawable.sl_down_download);
                    }
                    break;
                case 5:
                    downloadButton.setText(R.string.btn_error);
                    progressLayout.setVisibility(View.INVISIBLE);
                    downLayout.setVisibility(View.VISIBLE);
                    downloadButton.setBackgroundResource(R.drawable.sl_down_download);
                    break;

            }
        } else {
            //没有正在下载这个游戏的任务
            if (PackageUtils.isAppInstalled(getContext(), selectedGameInfo.getPackname())) {
                //设备上安装了这个应用
                if (gameInfoList.getExtend_pack().size() == 1) {
                    if (openWhenInstalled) {
                        downloadButton.setTextColor(getResources().getColor(R.color.cl_theme_blue));
                        downloadButton.setBackgroundResource(R.drawable.sl_down_open);
                        progressLayout.setVisibility(View.INVISIBLE);
                        downLayout.setVisibility(View.VISIBLE);
                        downloadButton.setText(R.string.btn_open);
                    } else {
                        if (PackageUtils.needUpdate(getContext(), selectedGameInfo.getPackname(), selectedGameInfo.getSignature(), selectedGameInfo.getVersioncode())) {
                            downloadButton.setBackgroundResource(R.drawable.sl_down_update);
                            downloadButton.setTextColor(getResources().getColor(R.color.cl_while));
                            progressLayout.setVisibility(View.INVISIBLE);
                            downLayout.setVisibility(View.VISIBLE);
                            downloadButton.setText(R.string.btn_update);
                        } else {
                            // checkInstalled true gives the open label in the theme colour. False
                            // gives the download label, and a click then shows the uninstall
                            // prompt.
                            if (checkInstalled()) {
                                TypedValue typedValue1 = new TypedValue();
                                getContext().getTheme().resolveAttribute(R.attr.themeColor, typedValue1, true);
                                downloadButton.setTextColor(getResources().getColor(typedValue1.resourceId));
                                downloadButton.setBackgroundResource(R.drawable.sl_down_open);
                                progressLayout.setVisibility(View.INVISIBLE);
                                downLayout.setVisibility(View.VISIBLE);
                                downloadButton.setText(R.string.btn_open);
                            } else {
                                downloadButton.setBackgroundResource(R.drawable.bg_colorprimary_down);
                                progressLayout.setVisibility(View.INVISIBLE);
                                downLayout.setVisibility(View.VISIBLE);
                                downloadButton.setTextColor(getResources().getColor(R.color.cl_while));
                                downloadButton.setText(R.string.btn_down);
                            }
                        }
                    }
                } else {
                    downloadButton.setBackgroundResource(R.drawable.bg_colorprimary_down);
                    progressLayout.setVisibility(View.INVISIBLE);
                    downLayout.setVisibility(View.VISIBLE);
                    downloadButton.setTextColor(getResources().getColor(R.color.cl_while));
                    downloadButton.setText(R.string.btn_down);
                }
            } else {
                downloadButton.setBackgroundResource(R.drawable.bg_colorprimary_down);
                progressLayout.setVisibility(View.INVISIBLE);
                downLayout.setVisibility(View.VISIBLE);
                downloadButton.setTextColor(getResources().getColor(R.color.cl_while));
                downloadButton.setText(R.string.btn_down);
            }
        }

    }


    /**
     * The row opens the detail page. The button runs the repair, task-state or install-state
     * logic. The progress ring toggles the task.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.download_list_view) {//item_click
            if (!itemClickable) {
                return;
            }
            // source "index" opens the detail page with "index" and true; every other source uses
            // "game_detail" and false.
            if (source.equals("index")) {
                FragmentLauncher.openGameDetail(getContext(), gameInfoList.getGameid(), "index", true);
            } else {
                FragmentLauncher.openGameDetail(getContext(), gameInfoList.getGameid(), "game_detail", false);
            }
        } else if (id == R.id.tv_item_down) {//download_click
            // Repair flag 1 on a single-variant game only shows a toast. Repair flag 2 sends the
            // reservation request for the outer game id.
            if (gameInfoList.getExtend_pack().size() == 1 && gameInfoList.getRepairflag() == 1) {
                ToastUtils.showCustomToast(StringHelper.getStringRes(R.string.game_error));
                return;
            }

            if (gameInfoList.getRepairflag() == 2) {
                bespeakGame(gameInfoList.getGameid());
                return;
            }

            // With an existing task, states 3, 5 and 0 start or resume it and states 1, 2 and 6
            // pause it. State 4 installs the file for a single variant, or opens the variant
            // dialog when there are several. If installApk returns false, the task's package entry
            // is removed. Any other state does nothing.
            if (downloadInfo != null) {
                //在任务列表中
                switch (downloadInfo.getState()) {
                    case 3:
                    case 5:
                    case 0:
                        startDownload();
                        break;
                    case 1:
                    case 2:
                    case 6:
                        downloadManager.pauseTask(downloadInfo.getTaskKey());
                        break;
                    case 4:
                        if (gameInfoList.getExtend_pack() != null && gameInfoList.getExtend_pack().size() == 1) {
                            if (!PackageUtils.installApk(getContext(), downloadInfo.getTargetPath())) {
                                PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                                break;
                            }
                        } else {
                            showSelectDialog();
                        }
                        break;
                }
            } else {
                if (PackageUtils.isAppInstalled(getContext(), selectedGameInfo.getPackname())) {
                    if (gameInfoList.getExtend_pack().size() == 1) {
                        if (openWhenInstalled) {
                            PackageUtils.openApp(getContext(), selectedGameInfo.getPackname());
                            return;
                        } else {
                            if (PackageUtils.needUpdate(getContext(), selectedGameInfo.getPackname(), selectedGameInfo.getSignature(), selectedGameInfo.getVersioncode())) {
                                if (checkInstalled()) {
                                    startDownload();
                                } else {
                                    showUninstallDialog(true);
                                }
                            }
                            if (!PackageUtils.needUpdate(getContext(), selectedGameInfo.getPackname(), selectedGameInfo.getSignature(), selectedGameInfo.getVersioncode())) {
                                if (checkInstalled()) {
                                    PackageUtils.openApp(getContext(), selectedGameInfo.getPackname());
                                } else {
                                    showUninstallDialog(false);
                                }
                            }
                        }


                    } else {
                        showSelectDialog();
                    }
                } else {//未安装此应用
                    // Marks this as a fresh download so startDownload sends the analytics report.
                    // The multi-variant dialog path reaches startDownload through
                    // startDownloadWithCheck and reports too.
                    pendingDownload = true;
                    if (gameInfoList.getExtend_pack().size() == 1) {
                        startDownloadWithCheck();
                    } else {
                        showSelectDialog();
                    }
                }
            }
        } else if (id == R.id.rl_cp) {
            // The progress ring has its own handler that toggles by task state.
            toggleDownload();
        }
    }

    /**
     * Does nothing without a list or variants. The dialog callback replaces selectedGameInfo for
     * good, so later button rendering and downloads use the chosen variant.
     */
    private void showSelectDialog() {
        if (gameInfoList == null || gameInfoList.getExtend_pack() == null)
            return;
        DownloadDialog downloadDialog = new DownloadDialog(getContext(), gameInfoList);
        downloadDialog.setItemListener(new DownloadDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, GameInfo extendPack) {
                selectedGameInfo = extendPack;
                selectedGameInfo.setGamename(gameInfoList.getGamename());
                selectedGameInfo.setIconpath(gameInfoList.getIconpath());
                // A variant with repair flag 2 sends the reservation request for that variant's
                // id.
                if (selectedGameInfo.getRepairflag() == 2) {
                    bespeakGame(selectedGameInfo.getGameid());
                    return;
                }
                // Installed and needing an update: a state-4 task for the variant is installed;
                // otherwise startDownload runs directly. Installed with no update: checkInstalled
                // leads to opening the app; otherwise a state-4 task is installed or the uninstall
                // prompt appears. Not installed: a state-4 task is installed; otherwise the
                // download goes through startDownloadWithCheck.
                if (PackageUtils.isAppInstalled(getContext(), selectedGameInfo.getPackname())) {
                    if (PackageUtils.needUpdate(getContext(), extendPack.getPackname(), extendPack.getSignature(), extendPack.getVersioncode())) {
                        DownloadInfo downloadItemInfo = downloadManager.getDownloadInfo(extendPack.getGameid());
                        if (downloadItemInfo != null && downloadItemInfo.getState() == 4) {
                            if (!PackageUtils.installApk(getContext(), downloadItemInfo.getTargetPath())) {
                                PackageTaskRemover.removeInstallPackage(downloadItemInfo.getTaskKey());
                            }
                        } else {
                            startDownload();
                        }
                    } else {
                        if (checkInstalled()) {
                            PackageUtils.openApp(getContext(), extendPack.getPackname());
                        } else {
                            DownloadInfo downloadItemInfo = downloadManager.getDownloadInfo(extendPack.getGameid());
                            if (downloadItemInfo != null && downloadItemInfo.getState() == 4) {
                                if (!PackageUtils.installApk(getContext(), downloadItemInfo.getTargetPath())) {
                                    PackageTaskRemover.removeInstallPackage(downloadItemInfo.getTaskKey());
                                }
                            } else {
                                showUninstallDialog(false);
                            }
                        }
                    }
                } else {
                    DownloadInfo downloadItemInfo = downloadManager.getDownloadInfo(extendPack.getGameid());
                    if (downloadItemInfo != null && downloadItemInfo.getState() == 4) {
                        if (!PackageUtils.installApk(getContext(), downloadItemInfo.getTargetPath())) {
                            PackageTaskRemover.removeInstallPackage(downloadItemInfo.getTaskKey());
                        }
                    } else {
                        startDownloadWithCheck();
                    }
                }
            }
        });
        downloadDialog.show();

    }

    /**
     * Devices that BluetoothDeviceUtils reports as supporting direct download start at once. With
     * cloudflag 0, an ActivationDialog in mode 1 appears only when the package is in
     * InjectGameManager's server list and SocketClient is not connected; every other cloudflag-0
     * case starts at once. Any other cloudflag always shows the dialog in mode 2. In both dialogs,
     * the action starts the download and then dismisses the dialog.
     */
    private void startDownloadWithCheck() {
        if (BluetoothDeviceUtils.isDirectDownloadSupported()) {
            startDownload();
            return;
        }
        if (selectedGameInfo.getCloudflag() == 0) {
            List<String> listPkg = InjectGameManager.getInstance().serverPackageNames;
            if (listPkg != null && listPkg.size() > 0) {
                if (listPkg.contains(selectedGameInfo.getPackname())) {
                    if (!SocketClient.getInstance().isConnect()) {
                        final ActivationDialog dialog = new ActivationDialog(context, 1);
                        dialog.setListener(new ActivationDialog.DownloadActionListener() {
                            @Override
                            public void onAction() {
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
                startDownload();
            }
        } else {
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

    /**
     * AppHelper.canStartDownload can refuse the current task and variant outright. After that,
     * this method handles the analytics report and the Wi-Fi-only setting before doDownload does
     * the actual work.
     */
    public void startDownload() {
        if (!AppHelper.canStartDownload(downloadInfo, selectedGameInfo)) {
            return;
        }

        // On mobile data with "download only on Wi-Fi" on, nothing starts until the dialog's
        // negative action, which also stores that setting as false. The positive action leaves the
        // download unstarted.
        isMobileNetwork = NetworkUtils2.getInstance().is234G();
        onlyWifi = DefaultPrefs.getInstance().getBoolean("key_setting_download_only_wifi", true);
        if (isMobileNetwork && onlyWifi) {
            updateViews();
            // pendingDownload is cleared below right after the dialog is shown, before the user
            // answers. The dialog callback therefore reads this copy to decide whether to report.
            final boolean reportOnConfirm = pendingDownload;
            final MobileDataWarningDialog dialog = new MobileDataWarningDialog(context);
            dialog.setOnWarningActionListener(new MobileDataWarningDialog.OnWarningActionListener() {
                @Override
                public void onPositive(View view) {
                }

                @Override
                public void onNegative(View view) {
                    DefaultPrefs.getInstance().putBoolean("key_setting_download_only_wifi", false);
                    if (TextUtils.isEmpty(selectedGameInfo.getGameid())) {
                        ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                        return;
                    }
                    if (reportOnConfirm) {
                        reportDownload();
                    }
                    doDownload();
                }
            });
            dialog.show();
            dialog.showWarning(
                    StringHelper.getStringRes(R.string.download_warn),
                    StringHelper.getStringRes(R.string.if_go_on_down));
        } else {
            // An empty variant id shows a toast and returns before the reset below, so
            // pendingDownload keeps its value.
            if (TextUtils.isEmpty(selectedGameInfo.getGameid())) {
                ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                return;
            } else {
                if (pendingDownload) {
                    reportDownload();
                }
                doDownload();
            }
        }
        pendingDownload = false;
        DownBtnView.hideTip = false;
    }

    /**
     * A variant with external links only opens the link and creates no task. Otherwise the button
     * fades out and the ring fades in, but only when the button is visible, so repeated starts do
     * not replay the animation.
     */
    private void doDownload() {
        if (!TextUtils.isEmpty(selectedGameInfo.getExternal_links())) {
            SystemUtils.openExternalLink(selectedGameInfo.getExternal_links());
            return;
        }
        if (downLayout.getVisibility() == VISIBLE) {
            Animation invisbleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.invisble);
            downLayout.startAnimation(invisbleAnimation);
            downLayout.setVisibility(INVISIBLE);
            progressLayout.setVisibility(VISIBLE);
            //进度条动画
            Animation visbleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.visbleani);
            progressLayout.startAnimation(visbleAnimation);
        }
        // An existing task whose target file no longer exists is restarted by key. In every other
        // case, including no task at all, addTask runs with this row's key and listener. Both
        // paths record the variant in DownloadedGameCache.
        if (downloadInfo != null && downloadInfo.getTargetPath() != null && !new File(downloadInfo.getTargetPath()).exists()) {
            downloadManager.restartTask(downloadInfo.getTaskKey());
            DownloadedGameCache.getInstance().addGame(selectedGameInfo);
        } else {
            downloadManager.addTask(gameId, selectedGameInfo, listenerKey, downloadListener);
            DownloadedGameCache.getInstance().addGame(selectedGameInfo);
        }
    }


    private void reportDownload() {
        if (source.equals("index_recommend_detail")) {
            AnalyticsReporter.getInstance().appendLog(getReportPrefix(source) + selectedGameInfo.getGameid() + ".2");
        } else if (source.equals("index_recommend")) {
            AnalyticsReporter.getInstance().appendLog(getReportPrefix(source) + selectedGameInfo.getGameid() + ".1");
        } else {
            AnalyticsReporter.getInstance().appendLog(getReportPrefix(source) + selectedGameInfo.getGameid());
        }
        Map<String, String> map = new HashMap<>();
        map.put(source, selectedGameInfo.getVersionname());
        MobclickAgent.onEvent(getContext(), "down_count", map);
        AnalyticsReporter.reportDownClick(selectedGameInfo.getGameid());
    }

    /**
     * Only an install of the package named on the outer item re-renders the row, and not while
     * openWhenInstalled is set. A NullPointerException raised during the refresh is logged instead
     * of reaching the bus.
     */
    @Subscribe
    public void packageInstall(final PackageInstallEvent event) {
        try {
            if (event != null && event.getPackageName() != null && gameInfoList != null) {
                if (event.getPackageName().equals(gameInfoList.getPackname()) && !openWhenInstalled) {
                    updateButton(downloadInfo);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors packageInstall for uninstalls, with the same package match and the same
     * openWhenInstalled check.
     */
    @Subscribe
    public void packageUninstall(final PackageUninstallEvent event) {
        try {
            if (event != null && event.getPackageName() != null && gameInfoList != null) {
                if (event.getPackageName().equals(gameInfoList.getPackname()) && !openWhenInstalled) {
                    updateButton(downloadInfo);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * While the row was detached its task could have changed, so the task is looked up again
     * before the listener is added to it. The row re-renders only if setData has already bound an
     * item. The view also joins the bus to receive install, uninstall and refresh events.
     */
    @Override
    protected void onAttachedToWindow() {
        refreshDownloadInfo();
        addListener();
        if (gameInfoList != null) {
            updateButton(downloadInfo);
        }
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    /**
     * Removes the task listener and leaves the bus, so a detached row is no longer called back by
     * either.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeListener();
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * A source containing "game_kind_" gives "3." + gameKind + ".". The listed sources map to
     * fixed prefixes, and "index", "index_recommend" and "index_recommend_detail" share "9.1.".
     * Any unlisted source gives an empty prefix, so the log entry starts directly with the id.
     */
    private String getReportPrefix(String currentPage) {
        String prefix = "";
        if (currentPage.contains("game_kind_")) {
            prefix = "3." + gameKind + ".";
        } else {
            switch (currentPage) {
                case "index":
                    prefix = "9.1.";
                    break;
                case "rank_down":
                    prefix = "2.3.";
                    break;
                case "rank_hot":
                    prefix = "2.2.";
                    break;
                case "rank_new":
                    prefix = "2.1.";
                    break;
                case "search":
                    prefix = "6.";
                    break;
                case "game_detail":
                    prefix = "1.6.";
                    break;
                case "relate_enter":
                    prefix = "10.2.";
                    break;
                case "banner_enter":
                    prefix = "10.1.";
                    break;
                case "index_recommend_detail":
                    prefix = "9.1.";
                    break;
                case "index_recommend":
                    prefix = "9.1.";
                    break;
            }
        }
        return prefix;
    }

    /**
     * Uses the outer item's package name for both open and uninstall. The positive button either
     * opens the app or starts a checked download, depending on isInstalled. The negative button
     * asks the system to uninstall the package.
     */
    private void showUninstallDialog(final Boolean isInstalled) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.is_exist_uninstall)
                .setPositiveButton(isInstalled ? R.string.still_open : R.string.still_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isInstalled) {
                            PackageUtils.openApp(getContext(), gameInfoList.getPackname());
                        } else {
                            startDownloadWithCheck();
                        }
                    }
                })
                .setNegativeButton(R.string.unistall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PackageUtils.uninstallApp(getContext(), gameInfoList.getPackname());
                    }
                });
        builder.show();
    }

    /**
     * When the variant's signature field is "1", the result is whether PackageUtils reports the
     * signature as matched. For any other value, including null, the result is the opposite.
     * Example: signature "1" and matched gives true; signature "0" and matched gives false.
     */
    private Boolean checkInstalled() {
        if (selectedGameInfo.getSignature() != null && selectedGameInfo.getSignature().equals("1")) {
            return PackageUtils.isSignatureMatched(getContext(), selectedGameInfo.getPackname());
        } else {
            return !PackageUtils.isSignatureMatched(getContext(), selectedGameInfo.getPackname());
        }
    }

    /**
     * Scales the progress fraction to hundredths and then divides as integers, which truncates to
     * whole percent. Example: 0.4567 becomes 4567 and then 45; 0.12345 rounds to 1235 and then 12.
     * The speed label shows the pause text in state 3, the waiting text in state 1, and otherwise
     * the formatted speed, such as "1.2 MB/s".
     */
    private void updateProgress() {
        if (downloadInfo == null || selectedGameInfo == null) return;
        progressBar.setProgress(Math.round(downloadInfo.getProgress() * 10000) / 100);
        String speed = Formatter.formatShortFileSize(getContext(), downloadInfo.getNetworkSpeed());
        speedView.setVisibility(View.VISIBLE);
        if (downloadInfo.getState() == 3) {
            speedView.setText(R.string.btn_pause);
        } else if (downloadInfo.getState() == 1) {
            speedView.setText(R.string.btn_waiting);
        } else {
            speedView.setText(speed + "/s");
        }
    }


    /**
     * With no task, the click does nothing. The status icon is shown or hidden before the action
     * so the ring reacts at once; the task callbacks repaint it afterwards. States 1, 2 and 6
     * pause, states 3, 0 and 5 start, and state 4 installs, removing the package entry if
     * installApk returns false.
     */
    private void toggleDownload() {
        if (downloadInfo == null) return;
        switch (downloadInfo.getState()) {
            case 1:
            case 2:
            case 6:
                statusIcon.setVisibility(VISIBLE);
                downloadManager.pauseTask(downloadInfo.getTaskKey());
                break;
            case 3:
            case 0:
            case 5:
                statusIcon.setVisibility(GONE);
                startDownload();
                break;
            case 4:
                statusIcon.setVisibility(GONE);
                if (!PackageUtils.installApk(getContext(), downloadInfo.getTargetPath())) {
                    PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                }
                break;
        }
    }

    /**
     * Looks the task up again and re-adds the listener without repainting. The button changes on
     * the next task callback or bind.
     */
    @Subscribe
    public void refreshState(RefreshBtnEvent event) {
        if (downloadManager != null) {
            refreshDownloadInfo();
            addListener();
        }
    }

    /**
     * The size is in megabytes. Below 1024 it prints as the whole number with "M"; otherwise it is
     * divided by 1024 and printed with two decimals and "G". Example: 500 gives "500M" and 1536
     * gives "1.50G". Values of 1024 and up are at least 1.00, so the "#.00" pattern never prints a
     * bare leading dot.
     */
    public String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = size + "M";
        } else if (size >= 1024) {
            fileSizeString = df.format((double) size / 1024) + "G";
        }
        return fileSizeString;
    }

    /**
     * Sends a "bespeak" request to the public URL with the device id, account name and game id,
     * always over the network. The request is tagged with a key from buildKey. A success or
     * failure toasts the server's message; empty data or an error code toasts the order_fail text.
     */
    public void bespeakGame(String gameId) {
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addAccountName()
                .addParam(gameId);

        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(),
                "bespeak", paramBuilder);
        new RequestBuilder().setTag(buildKey(ApiUrlBuilder.buildUrlKey("bespeak", "")))
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.buildUrlKey("bespeak", ""))
                .setRequestUrl(url)
                .build().execute(new ResponseCallback<ResultItem>() {
            @Override
            public void onSuccess(ResultItem data, boolean refresh) {
                ToastUtils.showCustomToast(data.getMsg());
            }

            @Override
            public void onFailed(ResultItem data) {
                ToastUtils.showCustomToast(data.getMsg());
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
     * Joins this view's toString with each parameter, each preceded by a comma. Example: toString
     * "V" and parameter "k" give "V,k"; a null varargs array gives just "V". Each key is also
     * stored in seenKeys.
     */
    protected String buildKey(String... params) {
        StringBuilder key = new StringBuilder(toString());
        if (params != null) {
            for (String param : params) {
                key.append(",");
                key.append(param);
            }
        }
        String cacheKey = key.toString();
        seenKeys.put(cacheKey, null);
        return cacheKey;
    }
}
