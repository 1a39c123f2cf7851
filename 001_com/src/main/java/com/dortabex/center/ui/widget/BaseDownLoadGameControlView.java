/*
 * Abstract LinearLayout that ties one game's download task to a button-like view. setData resolves
 * the task key, the GameInfo and the current DownloadInfo, and handleClick then routes a tap by
 * download state to start, pause, install or launch. Download progress reaches the view in two
 * ways: a listener added to the DownloadInfo under listenerTag, and a bus subscription that
 * reloads state whenever a control posts a RefreshBtnEvent. updateByDownloadInfo turns the current
 * state into calls on abstract hooks that subclasses draw. With autoManaged true, registration
 * follows attach and detach; otherwise the owner pairs attachForRefresh with detachForRefresh.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.dortabex.center.R;
import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.business.manager.DownloadedGameCache;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.manager.PackageTaskRemover;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.RefreshBtnEvent;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * 基础游戏下载控件
 * 下载游戏控件抽取的基本逻辑
 *
 */
public abstract class BaseDownLoadGameControlView extends LinearLayout implements View.OnClickListener {

    /**
     * Key under which this view's listener is added to and removed from a DownloadInfo; set once
     * from hashCode(), so each view instance removes only its own listener.
     */
    private int listenerTag;
    protected DownLoadGameEntity gameEntity;
    /**
     * Shared manager instance fetched in init; every lookup, add, pause and restart below goes
     * through it.
     */
    public DownloadManager downloadManager;
    /**
     * Current download record for this game, or null when none is known; replaced by
     * loadDownloadInfo, updateByDownloadInfo and the refresh methods.
     */
    protected DownloadInfo downloadInfo;
    protected GameInfo gameInfo;
    /**
     * When true, the refresh methods re-read the record from the manager by game id and redraw;
     * false until setNeedRefreshDownloadInfo changes it.
     */
    protected boolean needRefreshDownloadInfo;

    private com.lzy.okhttpserver.listener.DownloadListener downloadListener;
    /**
     * Id handed to the manager: the entity's task key when it carries a DownloadInfo, otherwise
     * its game id.
     */
    private String taskKey;
    private boolean listenerEnabled = true;

    /**
     * True ties listener and bus registration to window attach and detach; subclasses set it false
     * to drive them with attachForRefresh and detachForRefresh.
     */
    protected boolean autoManaged = true;

    public BaseDownLoadGameControlView(Context context) {
        this(context, null);
    }

    public BaseDownLoadGameControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseDownLoadGameControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     * 初始化布局，子类实现具体布局id
     * 初始化下载监听
     * 初始化 view
     *
     */
    private void init() {
        // The subclass layout is inflated before initViews so the subclass can find its children.
        // initViews runs inside this constructor, before the subclass's own field initializers
        // have run.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        downloadManager = DownloadManager.getInstance();
        initViews();
        initListenerTag();
        // The listener is created here, so it is non-null for every later call.
        initDownloadListener();
    }
    private void initListenerTag() {
        listenerTag = hashCode();
    }

    /**
     * 子类实现
     *
     * @return 布局 id
     */
    protected abstract int getLayoutId();

    /**
     * 子类实现 initView()
     */
    protected abstract void initViews();

    /**
     * 子类实现 更新 view
     */
    protected abstract void updateViews();
    /**
     * 设置下载数据并刷新显示
     *
     * @param gameEntity 游戏实体类
     */
    public void setData(DownLoadGameEntity gameEntity) {
        // A null entity is ignored and the previous binding is kept.
        if (gameEntity == null) {
            return;
        }
        // Detaches the listener from the old record before downloadInfo is replaced; after the
        // swap the old record can no longer be reached to remove it.
        removeDownloadListener();
        this.gameEntity = gameEntity;
        DownloadInfo entityDownloadInfo = this.gameEntity.getDownloadInfo();
        // With a carried record, the GameInfo comes from the downloaded-game cache by task key;
        // otherwise a fresh one is built from the entity.
        if (entityDownloadInfo != null) {
            this.taskKey = entityDownloadInfo.getTaskKey();
            gameInfo= DownloadedGameCache.getInstance().findGameById(entityDownloadInfo.getTaskKey());
        } else {
            this.taskKey = this.gameEntity.getGameId();
            gameInfo = this.gameEntity.newGameInfo();
        }
        // taskKey and gameInfo must be set before loadDownloadInfo, which reads both. The record
        // must then be loaded before the views are drawn and the listener is re-added.
        loadDownloadInfo();
        if (gameEntity != null){
            updateByDownloadInfo(downloadInfo);
        }
        updateViews();
        if (downloadListener != null) {
            addDownloadListener();
        }
    }

    /**
     * 根据 gameId 找到游戏下载信息
     * 首先判断 gameEntity 是否携带了游戏下载信息
     * 其次 gameId 是否为空
     * 根据游戏 id 来查找 游戏下载信息
     */
    private void loadDownloadInfo() {
        // Lookup order: the record carried by the entity wins, an empty taskKey yields null, and
        // otherwise the manager is queried by game id.
        DownloadInfo gameDownloadInfo = gameEntity.getDownloadInfo();
        if (gameDownloadInfo != null) {
            downloadInfo = gameDownloadInfo;
            return;
        }

        if (TextUtils.isEmpty(taskKey)) {
            downloadInfo = null;
            return;
        }
        List<DownloadInfo> downloadInfos =downloadManager.getDownlodInfoListByGameId(taskKey);
        if (downloadInfos.size()>0){
            // Each match copies the entity's name and icon into gameInfo and overwrites
            // downloadInfo, so with several records the last one in the list is kept.
            for (DownloadInfo info:downloadInfos){
                gameInfo.setGamename(gameEntity.getGameName());
                gameInfo.setIconpath(gameEntity.getIcon());
                downloadInfo=info;
            }
            return;
        } else {
            downloadInfo = null;
        }

    }

    /**
     * 处理点击
     * 安装
     * 启动
     * 下载状态点击
     */
    public void handleClick() {
        if (downloadInfo != null) {// 此处分为两种情况,获取的info不为空,表示下载过
            // Posts the record on the bus before acting, so every registered control reloads
            // through refreshState.
            BusProvider.post(new RefreshBtnEvent(downloadInfo));
            switch (downloadInfo.getState()) {
                // States 0, 3 and 5 start or resume the download; 1, 2 and 6 pause it; 4 installs
                // the file at its target path. Any other state does nothing.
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
                    // When installApk returns false, the package task is removed through
                    // PackageTaskRemover.
                    if (!PackageUtils.installApk(getContext(), downloadInfo.getTargetPath())) {
                        PackageTaskRemover.removeInstallPackage(downloadInfo.getTaskKey());
                    }
                    break;
            }
        } else {//此处是未曾下载
            // With no record, an installed package goes to handleInstalledGame and anything else
            // starts a download.
            if (PackageUtils.isPackageInstalled(getContext(), gameInfo.getPackname())) {
                handleInstalledGame();
            } else {
                startDownload();
            }
        }
    }

    /**
     * 安装游戏
     * 已安装游戏情况
     * 如果不匹配,直接启动
     * 如果匹配,则重复下载
     */
    private void handleInstalledGame() {
        // needsUpdate compares the installed package with gameInfo's version code. An update is
        // reported to statistics and then downloaded; otherwise the installed game is launched.
        if (PackageUtils.needsUpdate(getContext(), gameInfo.getPackname(), gameInfo.getVersioncode())) {
            GameStatisticsManager.getInstance().reportUpdate(new TcEventA13Value().addPkg(gameEntity.getPackName()));
            startDownload();
        } else {
            PackageUtils.launchGame(getContext(), gameInfo.getPackname());
        }
    }

    /**
     * 开始下载
     * 首先判断是否已经安装过游戏了,已经安装且版本不一致则直接启动,不进行下载
     * 移动网络下先弹出提示,确认后再下载
     */
    public void startDownload() {
        //先判断是不是已经安装过了
        if (PackageUtils.isPackageInstalled(getContext(), gameEntity.getPackName())) {
            // An installed package that needs no update is launched, and this method returns
            // without downloading it again.
            if (!PackageUtils.needsUpdate(getContext(), gameInfo.getPackname(), gameInfo.getVersioncode())) {
                PackageUtils.launchGame(getContext(), gameEntity.getPackName());
                return;
            }
        }
        // AppHelper.canStartDownload can veto the download for the current record and GameInfo;
        // nothing is shown here when it does.
        if (!AppHelper.canStartDownload(downloadInfo, gameInfo)) {
            return;
        }

        // On a mobile network the subclass hook runs first, then a confirmation dialog defers the
        // download until its action fires. The empty-game-id check is repeated inside the callback
        // because that code runs later.
        if (NetworkUtils2.getInstance().is234G()) {
            onNetworkWarning(downloadInfo);
            WifiDownloadDialog wifiDownloadDialog = new WifiDownloadDialog(getContext());
            wifiDownloadDialog.setListener(new WifiDownloadDialog.DownloadActionListener() {
                @Override
                public void onAction(View v) {
                    // show a toast
                    if (TextUtils.isEmpty(gameInfo.getGameid())) {
                        ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                        return;
                    }
                    openLinkOrDownload();

                }
            });
            wifiDownloadDialog.show();
        } else {
            // An empty game id shows the download_url_empty toast and stops, since the later
            // manager lookups key on that id.
            if (TextUtils.isEmpty(gameInfo.getGameid())) {
                ToastUtils.showReplacingToastRes(R.string.download_url_empty);
                return;
            }
            openLinkOrDownload();
        }
    }

    /**
     * 是否是外链,如果是外链跳转,不是将添加任务下载
     */
    private void openLinkOrDownload() {
        // A non-empty external link is opened instead, so no task is added and no cache entry is
        // written.
        if (!TextUtils.isEmpty(gameInfo.getExternal_links())) {
            SystemUtils.openUrl(gameInfo.getExternal_links());
        } else {
            addDownloadTask();
        }
    }

    /**
     * 准备下载内容,设置下载内容
     * 如果下载文件已不存在,则重新开始该任务
     * 否则将下载任务加入下载队列
     */
    protected void addDownloadTask() {
        // prepareDownload runs first so the subclass can set things up before the task is added.
        prepareDownload();

        // A record whose target file is gone is restarted under its own task key. Otherwise
        // addTask registers taskKey with this view's tag and listener. Both paths add gameInfo to
        // the downloaded-game cache.
        if (downloadInfo != null && downloadInfo.getTargetPath() != null && !new File(downloadInfo.getTargetPath()).exists()) {
            downloadManager.restartTask(downloadInfo.getTaskKey());
            DownloadedGameCache.getInstance().addGame(gameInfo);
        } else {
            downloadManager.addTask(taskKey, gameInfo, listenerTag, downloadListener);
            DownloadedGameCache.getInstance().addGame(gameInfo);
        }
    }

    /**
     * 子类实现文件下载前准备动作
     */
    protected abstract void prepareDownload();

    /**
     * 子类实现 移动网络下开始下载前的处理
     *
     * @param downloadInfo 游戏下载信息
     */
    protected abstract void onNetworkWarning(DownloadInfo downloadInfo);



    /**
     * 子类实现 游戏下载中
     */
    protected abstract void onDownloading();

    /**
     * 子类实现 游戏等待下载
     */
    protected abstract void onDownloadWaiting();

    /**
     * 子类实现 游戏下载暂停
     */
    protected abstract void onDownloadPaused();

    /**
     * 子类实现 游戏还未开始下载
     */
    protected abstract void onDownloadNone();

    /**
     * 子类实现 游戏已下载完成
     */
    protected abstract void onDownloadComplete();

    /**
     * 子类实现 下载状态为 5 时的显示
     *
     * @param gameInfo 游戏信息
     */
    protected abstract void onDownloadFinished(GameInfo gameInfo);

    /**
     * 子类实现 游戏未下载
     */
    protected abstract void onNotDownloaded();

    /**
     * 子类实现 游戏已安装(已安装游戏启动)
     *
     * @param gameInfo 游戏信息
     */
    protected abstract void onGameInstalled(GameInfo gameInfo);

    /**
     * 子类实现 游戏下载状态改变
     *
     * @param downloadInfo 游戏下载信息
     * @param gameInfo 游戏信息
     */
    protected abstract void onDownloadStatusChanged(DownloadInfo downloadInfo, GameInfo gameInfo);

    /**
     * 初始化下载监听
     * 下载文件回调
     * 根据回调更新状态
     */
    private void initDownloadListener() {

        // All five callbacks do the same thing: they skip a null record and otherwise redraw
        // through updateByDownloadInfo. Progress, add, finish, error and removal therefore share
        // one state switch.
        downloadListener = new com.lzy.okhttpserver.listener.DownloadListener() {
            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                if (downloadInfo != null && listenerEnabled) {
                    updateByDownloadInfo(downloadInfo);
                }
            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                if (downloadInfo != null && listenerEnabled) {
                    updateByDownloadInfo(downloadInfo);
                }
            }

            @Override
            public void onAdd(DownloadInfo downloadInfo) {
                if (downloadInfo != null && listenerEnabled) {
                    updateByDownloadInfo(downloadInfo);
                }
            }

            @Override
            public void onError(DownloadInfo downloadInfo, String errorMsg, int what, Exception e) {
                if (downloadInfo != null && listenerEnabled) {
                    updateByDownloadInfo(downloadInfo);
                }
            }

            @Override
            public void onRemove(DownloadInfo downloadInfo) {
                if (downloadInfo != null && listenerEnabled) {
                    updateByDownloadInfo(downloadInfo);
                }
            }
        };
    }

    /**
     * 根据 下载信息 更新状态
     * 对照下载信息，更新 view 显示
     * @param downloadInfo 游戏下载信息
     */
    protected void updateByDownloadInfo(DownloadInfo downloadInfo) {
        // The argument is not used for the lookup: the current record is re-read from the manager
        // by game id, or set to null when the id is empty.
        this.downloadInfo = TextUtils.isEmpty(gameInfo.getGameid()) ? null : downloadManager.getDownloadInfo(gameInfo.getGameid());
        // Only a record equal to the fresh one drives the switch; a record for another task, or
        // null, falls to the installed or not-installed display. States 1, 2, 3 and 6 also call
        // onDownloadStatusChanged, while 0, 4 and 5 call only their own hook.
        if (downloadInfo != null && downloadInfo.equals(this.downloadInfo)) {
            switch (downloadInfo.getState()) {
                case 0:
                    onDownloadNone();
                    break;
                case 1:
                    onDownloadWaiting();
                    onDownloadStatusChanged(this.downloadInfo, gameInfo);
                    break;
                case 2:
                case 6:
                    onDownloading();
                    onDownloadStatusChanged(this.downloadInfo, gameInfo);
                    break;
                case 3:
                    onDownloadPaused();
                    onDownloadStatusChanged(this.downloadInfo, gameInfo);
                    break;
                case 4:
                    onDownloadComplete();
                    break;
                case 5:
                    onDownloadFinished(gameInfo);
                    break;
            }
        } else {
            // With no matching record, an installed package shows the installed display and
            // anything else shows the not-downloaded display.
            if (PackageUtils.isPackageInstalled(getContext(), gameInfo.getPackname())) {
                //已安装情况
                onGameInstalled(gameInfo);
            } else {
                onNotDownloaded();
            }
        }
    }

    /**
     * 移除下载监听
     */
    private void removeDownloadListener() {
        // Does nothing while downloadInfo is null, so a listener stays on a record unless it is
        // removed before the field changes.
        if (downloadInfo != null) {
            downloadInfo.removeDownloadListener(listenerTag);
        }
    }

    /**
     * 增加下载监听
     */
    private void addDownloadListener() {
        if (downloadInfo != null) {
            downloadInfo.addDownloadListener(listenerTag, downloadListener);
        }
    }

    /**
     * 刷新下载状态
     */
    public void refreshDownloadState() {
        // Reloads the record and re-adds the listener. With needRefreshDownloadInfo set, it
        // re-reads by game id and stores the result even when null, but redraws only when a record
        // exists.
        if (downloadManager == null) {
            return;
        }
        loadDownloadInfo();
        addDownloadListener();
        if (needRefreshDownloadInfo) {
            DownloadInfo info = TextUtils.isEmpty(gameInfo.getGameid())?null:downloadManager.getDownloadInfo(gameInfo.getGameid());
            downloadInfo = info;
            if (info != null) {
                updateByDownloadInfo(info);
            }
        }
    }
    /**
     * Bus subscriber for RefreshBtnEvent, such as the ones handleClick posts. It runs the same
     * steps as refreshDownloadState, ignores the event's contents, and receives events only while
     * this view is registered.
     */
    @com.squareup.otto.Subscribe
    public void refreshState(RefreshBtnEvent event) {
        if (downloadManager == null) {
            return;
        }
        loadDownloadInfo();
        addDownloadListener();
        if (needRefreshDownloadInfo) {
            DownloadInfo info = TextUtils.isEmpty(gameInfo.getGameid())?null:downloadManager.getDownloadInfo(gameInfo.getGameid());
            downloadInfo = info;
            if (info != null) {
                updateByDownloadInfo(info);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // With autoManaged false, only the framework call runs; registration is left to
        // attachForRefresh.
        if (!autoManaged) {
            super.onAttachedToWindow();
            return;
        }

        // State can only be loaded once an entity is set; without one, only the listener and bus
        // registration happen.
        if (gameEntity != null) {
            loadDownloadInfo();
            updateByDownloadInfo(downloadInfo);
        }
        addDownloadListener();
        // Listen for events.
        BusProvider.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!autoManaged) {
            super.onDetachedFromWindow();
            return;
        }

        // Removes the listener and unregisters from the bus, so a detached view stops receiving
        // download and refresh callbacks.
        removeDownloadListener();
        // Stop listening for events.
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Manual counterpart of onAttachedToWindow for views with autoManaged false. It returns at
     * once for auto-managed views so they are not registered a second time, and each call is meant
     * to be matched by detachForRefresh.
     */
    public void attachForRefresh() {
        if (autoManaged) {
            return;
        }

        if (gameEntity != null) {
            loadDownloadInfo();
            updateByDownloadInfo(downloadInfo);
        }
        addDownloadListener();
        // Listen for events.
        BusProvider.register(this);
    }

    /**
     * Manual counterpart of onDetachedFromWindow; also does nothing when autoManaged is true.
     */
    public void detachForRefresh() {
        if (autoManaged) {
            return;
        }
        removeDownloadListener();
        // Stop listening for events.
        BusProvider.unregister(this);
    }

    /**
     * With signature "1", the game is downloadable only if the installed package has the official
     * signature; for any other value, null included, only if it does not.
     */
    protected Boolean isDownloadable(GameInfo gameInfo) {
        String signature = gameInfo.getSignature();
        if (signature != null && signature.equals("1")) {
            return PackageUtils.hasOfficialSignature(getContext(), gameInfo.getPackname());
        } else {
            return !PackageUtils.hasOfficialSignature(getContext(), gameInfo.getPackname());
        }
    }

    /**
     * Picks the largest unit not above the value and prints one decimal in the default locale: 512
     * gives "512 B", 1536 gives "1.5 KB", and 5000000 gives "4.8 MB" (5000000 / 1048576 ≈ 4.77).
     * The 1024 * 1024 * 1024 bound is 1073741824, which still fits in an int.
     */
    protected String formatSize(long sizeInByte) {
        if (sizeInByte < 1024) {
            return sizeInByte + " B";
        } else if (sizeInByte < 1024 * 1024) {
            return String.format("%.1f KB", sizeInByte / 1024d);
        } else if (sizeInByte < 1024 * 1024 * 1024) {
            return String.format("%.1f MB", sizeInByte / (1024d * 1024d));
        } else {
            return String.format("%.1f GB", sizeInByte / (1024d * 1024d * 1024d));
        }
    }

    public void setNeedRefreshDownloadInfo(boolean need) {
        needRefreshDownloadInfo = need;
    }

    /**
     * Left empty, so using this view as a click listener does nothing unless a subclass overrides
     * it.
     */
    @Override
    public void onClick(View v) {
    }

}
