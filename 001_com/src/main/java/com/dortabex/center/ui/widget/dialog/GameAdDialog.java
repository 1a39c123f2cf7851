/*
 * Presents an ad dialog with a grid of games, lets the user pick games, and starts a download for
 * each one picked. Selection lives in each GameInfoList item's select flag. The toggle,
 * select-all, size label, button visibility and download pass all read that same list. A download
 * first makes sure the item has a pack list and looks up existing download tasks for the game id.
 * It then asks for confirmation when on a mobile network with the wifi-only preference on, or
 * starts the task directly. Starting a task posts a refresh event, adds or restarts the task, and
 * records the game.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.GameAdBean;
import com.dortabex.center.business.manager.DownloadRecorder;
import com.dortabex.center.business.manager.GrayscaleManager;
import com.dortabex.center.business.network.NetworkHelper;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.RefreshBtnEvent;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.widget.DownBtnView;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ImageLoaderUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GameAdDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView titleView;
    private TextView descView;
    private TextView downloadButton;
    private TextView skipButton;
    private GridView gridView;
    /**
     * Shared download manager, fetched in onCreate after the listener is built; every task added
     * here registers downloadListener.
     */
    private com.lzy.okhttpserver.download.DownloadManager downloadManager;
    private com.lzy.okhttpserver.listener.DownloadListener downloadListener;
    private GameAdBean adBean;
    private List<GameInfoList> gameList;
    private GameAdapter gameAdapter;
    private View parentView;
    /**
     * Sum of the selected games' sizes, in the whole numbers parsed before "M".
     * updateDownloadButton recomputes it, and each download also uses it as the free-space
     * requirement.
     */
    private long totalSize = 0;
    private TextView selectAllButton;
    /**
     * Tracks whether every game is selected and decides what the select-all button does on its
     * next click.
     */
    private boolean allSelected = false;
    private boolean mobileNetwork;
    private boolean onlyWifiDownload;
    private View rootView;

    public GameAdDialog(Context context, GameAdBean adBean, View parentView) {
        super(context, R.style.dialog_window_anim2);
        this.context = context;
        this.adBean = adBean;
        this.parentView = parentView;
        // adBean must be non-null, since it is read here; each game name is logged.
        if (adBean.getGameInfoLists() != null) {
            for (GameInfoList gameInfoList : adBean.getGameInfoLists()) {
                Log.d("GameAdDialog-gameName", gameInfoList.getGamename());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // gameList is the bean's own list, so selection changes are written into the bean's items.
        // A null list becomes an empty one so the loops never see null. It must be set before
        // initViews, which reads it for the select-all label.
        gameList = adBean.getGameInfoLists();
        if (gameList == null) {
            gameList = new ArrayList<>();
        }
        setContentView(R.layout.game_ad_dialog);
        setCanceledOnTouchOutside(false);
        initViews();
        initDownloadListener();
        downloadManager = com.lzy.okhttpserver.download.DownloadManager.getInstance();
        gameAdapter = new GameAdapter();
        gridView.setAdapter(gameAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleGameSelection(position, view);
            }
        });
        // The label and button visibility are computed from whatever selection the items arrived
        // with, before the window is sized.
        updateDownloadButton();
        setupWindow();
        updateDownloadVisibility();
    }

    /**
     * Exactly one of the two buttons is visible: download when any game is selected, skip when
     * none are, which includes an empty list.
     */
    private void updateDownloadVisibility() {
        boolean show = false;
        for (GameInfoList game : gameList) {
            if (game.isSelect()) {
                show = true;
            }
        }
        if (show) {
            skipButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        }
    }

    private void updateDownloadButton() {
        totalSize = 0;

        for (GameInfoList gameInfoList : gameList) {
            if (gameInfoList.isSelect()) {
                // Only the text before the first "M" is parsed as a whole number, so "120M" adds
                // 120. A size such as "1.5M" or one in another unit is left out of the total.
                try {
                    totalSize += Long.valueOf(gameInfoList.getSize().split("M")[0]);
                } catch (NumberFormatException e) {
                }
            }
        }

        // With nothing selected, or only sizes that failed to parse, the plain button text is
        // shown. For example, 120M and 900M selected give 1020, shown as 1020M with a count of 2;
        // adding a 100M game gives 1120, shown as 1.09G.
        if (totalSize > 0) {
            downloadButton.setText("一键下载(" + countSelected() + "个，" + "共" + formatSize(totalSize) + ")");
        } else {
            downloadButton.setText(R.string.btn_down);
        }
    }

    private void toggleGameSelection(int position, View view) {
        boolean select = gameList.get(position).isSelect();
        gameList.get(position).setSelect(!select);
        // The tag was set by GameAdapter.getView, so the clicked cell's check mark is updated
        // directly without redrawing the grid.
        GameAdapter.ViewHolder viewHolder = (GameAdapter.ViewHolder) view.getTag();
        if (gameList.get(position).isSelect()) {
            viewHolder.stateSelect.setSelected(true);
        } else {
            viewHolder.stateSelect.setSelected(false);
        }
        updateDownloadButton();

        // allSelected and the label are synced again after every single toggle, so the select-all
        // button acts on the current state.
        if (isAllSelected()) {
            selectAllButton.setText("取消全选");
            allSelected = true;
        } else {
            selectAllButton.setText("全选");
            allSelected = false;
        }
        updateDownloadVisibility();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.game_ad_title);
        descView = (TextView) findViewById(R.id.game_ad_dec);
        downloadButton = (TextView) findViewById(R.id.game_download);
        downloadButton.setOnClickListener(this);
        skipButton = (TextView) findViewById(R.id.game_skip);
        skipButton.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.game_grid);
        titleView.setText(adBean.getTitle());
        descView.setText(adBean.getDesc());
        rootView = findViewById(R.id.root);
        if (GrayscaleManager.getInstance().isGrayMarked()) {
            GrayscaleManager.getInstance().setGrayscale(rootView);
        }
        findViewById(R.id.iv_close_icon).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        selectAllButton = (TextView) findViewById(R.id.all);
        // For an empty list isAllSelected returns true, so the label starts as the cancel text;
        // the click handler ignores empty lists.
        allSelected = isAllSelected();
        selectAllButton.setText(allSelected ? "取消全选" : "全选");
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameList != null && gameList.size() > 0) {
                    // The toggle follows the allSelected flag, not the label text. The flag starts
                    // from the initial selection, matching the label.
                    if (allSelected) {
                        for (GameInfoList gameInfoList : gameList) {
                            gameInfoList.setSelect(false);
                        }
                        selectAllButton.setText("全选");
                        allSelected = false;
                    } else {
                        for (GameInfoList gameInfoList : gameList) {
                            gameInfoList.setSelect(true);
                        }
                        selectAllButton.setText("取消全选");
                        allSelected = true;
                    }
                    // Every cell changes, so the whole grid is redrawn here, unlike the
                    // single-cell update in toggleGameSelection.
                    gameAdapter.notifyDataSetChanged();
                    updateDownloadButton();
                    updateDownloadVisibility();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_download:
                // The dialog closes only when at least one game was selected, and only after each
                // selected game's download has been attempted.
                boolean selectFlag = downloadSelectedGames();
                if (selectFlag) {
                    dismiss();
                } else {
                    ToastUtils.showToastReplacing(context.getString(R.string.no_choose_games));
                }
                break;
            case R.id.iv_close_icon:
                dismiss();
                break;
            case R.id.game_skip:
                dismiss();
                break;
            default:
                break;
        }
    }

    private boolean downloadSelectedGames() {
        // Reports whether anything was selected, and hands every selected game to downloadGame in
        // list order; a game that returns early does not stop the rest.
        boolean select = false;
        for (GameInfoList gameInfoList : gameList) {
            if (gameInfoList.isSelect()) {
                select = true;
            }
        }
        for (GameInfoList gameInfoList : gameList) {
            if (gameInfoList.isSelect()) {
                downloadGame(gameInfoList);
            }
        }
        return select;
    }

    private boolean isAllSelected() {
        boolean allSelected = true;
        for (GameInfoList gameInfoList : gameList) {
            if (!gameInfoList.isSelect()) {
                allSelected = false;
            }
        }
        return allSelected;
    }

    private int countSelected() {
        int totalSelected = 0;
        for (GameInfoList gameInfoList : gameList) {
            if (gameInfoList.isSelect()) {
                totalSelected++;
            }
        }
        return totalSelected;

    }

    private void downloadGame(GameInfoList gameInfoList) {
        // The check uses totalSize, the summed size of the whole selection, not this game's size.
        // If it fails, this game returns early with a toast and the loop moves on to the next one.
        if (!DeviceInfo2.hasEnoughSpace(totalSize)) {
            ToastUtils.showToastResource(R.string.no_memory);
            return;
        }
        // Items with no pack list get a one-entry list built from their own fields, so get(0)
        // below has an entry in that case.
        if (gameInfoList.getExtend_pack() == null) {
            fillExtendPack(gameInfoList);
        }
        // Only the first pack entry is used as the starting point; it is stamped with the item's
        // name, icon and game id before the task lookup.
        GameInfo gameInfo = gameInfoList.getExtend_pack().get(0);
        gameInfo.setGamename(gameInfoList.getGamename());
        gameInfo.setIconpath(gameInfoList.getIconpath());
        gameInfo.setGameid(gameInfoList.getGameid());
        resolveDownloadTask(gameInfo, gameInfoList);
    }

    public void fillExtendPack(GameInfoList gameInfo) {
        // Copies the item's download fields into a new GameInfo and stores it as the item's single
        // pack entry. The item is changed in place, so later calls find the list present.
        GameInfo item = new GameInfo();
        item.setDownloadurl(gameInfo.getDownloadurl());
        item.setGameid(gameInfo.getGameid());
        item.setPackname(gameInfo.getPackname());
        item.setSizeNum(gameInfo.getApksize());
        item.setSize(gameInfo.getSize());
        item.setVersionname(gameInfo.getVersionname());
        item.setVersioncode(gameInfo.getVersioncode());
        item.setCompatible(gameInfo.getCompatible());
        item.setDownnum(gameInfo.getDownnum());
        item.setSignature(gameInfo.getSignature());
        item.setCloudflag(gameInfo.getCloudflag());
        item.setGamename(gameInfo.getGamename());
        item.setRepairflag(gameInfo.getRepairflag());
        item.setExternal_links(gameInfo.getExternal_links());

        List<GameInfo> list = new ArrayList<>();
        list.add(item);
        gameInfo.setExtend_pack(list);

    }

    private void startDownloadTask(GameInfo gameInfo, com.lzy.okhttpserver.download.DownloadInfo task) {
        // The dialog's hash code keys the listener registration, so addTask and
        // addDownloadListener use the same id for this dialog.
        int flag = hashCode();
        // A non-empty external link is opened and the method returns, so no task is created or
        // recorded.
        if (!TextUtils.isEmpty(gameInfo.getExternal_links())) {
            AppHelper.openLink(gameInfo.getExternal_links());
            return;
        }
        // The static flag is reset, and a refresh event carrying the resolved task is posted
        // before any task is added or restarted. That task may be null.
        DownBtnView.hideTip = false;
        BusProvider.post(new RefreshBtnEvent(task));

        // A new download call is made when there is no existing task, when getTargetPath() is null, or when
        // getTargetPath() names a file that still exists. Otherwise restartTask() is called with the task's key. Both
        // paths record the game.
        if (task == null || task.getTargetPath() == null || new File(task.getTargetPath()).exists()) {
            downloadManager.addTask(gameInfo.getGameid(), gameInfo, flag, downloadListener);
            DownloadRecorder.getInstance().record(gameInfo);
            // An existing task also gets the listener under the same flag.
            if (task != null) {
                task.addDownloadListener(flag, downloadListener);
            }
        } else {
            downloadManager.restartTask(task.getTaskKey());
            DownloadRecorder.getInstance().record(gameInfo);
            return;
        }
    }

    /**
     * A single-pack game keeps the last entry returned, because the loop continues. A multi-pack
     * game passes over entries whose getState() is 0. Entries whose getState() is 4 are skipped. The first other
     * entry ends the loop; it replaces gameInfo only if a pack entry's id matches, otherwise task
     * stays null.
     */
    private void resolveDownloadTask(GameInfo gameInfo, GameInfoList gameInfoList) {

        // Stays null when no task matches, which makes startDownloadTask add a new one.
        com.lzy.okhttpserver.download.DownloadInfo task = null;

        // An empty game id skips the lookup; the id is checked again below before starting, with a
        // toast if it is empty.
        if (!TextUtils.isEmpty(gameInfo.getGameid())) {
            List<com.lzy.okhttpserver.download.DownloadInfo> list = downloadManager.getDownlodInfoListByGameId(gameInfo.getGameid());
            if (list.size() > 0) {
                for (com.lzy.okhttpserver.download.DownloadInfo item : list) {
                    // The pack count decides the branch. With one pack, every listed task is taken
                    // in turn, so the last one in the list wins.
                    if (gameInfoList.getExtend_pack().size() == 1) {
                        task = item;
                        gameInfo.setGamename(gameInfoList.getGamename());
                        gameInfo.setIconpath(gameInfoList.getIconpath());
                        continue;
                    } else {
                        int state = item.getState();
                        if (state != 0) {
                            if (state == 4)
                                continue;
                            for (GameInfo info : gameInfoList.getExtend_pack()) {
                                if (info.getGameid().equals(item.getTaskKey())) {
                                    task = item;
                                    gameInfo = info;
                                    gameInfo.setGamename(gameInfoList.getGamename());
                                    gameInfo.setIconpath(gameInfoList.getIconpath());
                                    break;
                                } else {
                                    continue;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // The network type and the wifi-only preference are read on each call; the preference
        // defaults to true when unset.
        mobileNetwork = NetworkHelper.getCurrentState().is234G();
        onlyWifiDownload = PreferenceManager.getInstance().getBoolean("key_setting_download_only_wifi", true);
        // On 2G, 3G or 4G with wifi-only on, the download waits for confirmation. Choosing to
        // proceed turns the preference off for all later downloads, and cancel does nothing.
        if (mobileNetwork && onlyWifiDownload) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setMessage(R.string.download_only_wifi_message);
            // gameInfo and task may be reassigned above, and the anonymous listener can only
            // capture effectively final locals, so the listener gets these copies.
            GameInfo finalGameInfo = gameInfo;
            com.lzy.okhttpserver.download.DownloadInfo finalTask = task;
            dialog.setPositiveButton(R.string.startDownload_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferenceManager.getInstance().putBoolean("key_setting_download_only_wifi", false);
                    if (TextUtils.isEmpty(finalGameInfo.getGameid()))
                        ToastUtils.showToastResourceReplacing(R.string.download_url_empty);
                    else {
                        startDownloadTask(finalGameInfo, finalTask);
                    }
                }
            });
            dialog.setNegativeButton(R.string.cancle, null);
            dialog.show();
        } else {
            if (TextUtils.isEmpty(gameInfo.getGameid())) {
                ToastUtils.showToastResourceReplacing(R.string.download_url_empty);
            } else {
                startDownloadTask(gameInfo, task);
            }
        }

    }

    private void initDownloadListener() {
        // Only onError acts, showing a non-empty error text as a toast; the other callbacks do
        // nothing.
        downloadListener = new com.lzy.okhttpserver.listener.DownloadListener() {
            @Override
            public void onAdd(com.lzy.okhttpserver.download.DownloadInfo task) {

            }

            @Override
            public void onRemove(com.lzy.okhttpserver.download.DownloadInfo task) {

            }

            @Override
            public void onProgress(com.lzy.okhttpserver.download.DownloadInfo task) {

            }

            @Override
            public void onError(com.lzy.okhttpserver.download.DownloadInfo task, String error, int objTag, Exception e) {
                if (!TextUtils.isEmpty(error))
                    ToastUtils.showToastReplacing(error);
            }

            @Override
            public void onFinish(com.lzy.okhttpserver.download.DownloadInfo task) {

            }
        };
    }

    /**
     * Backs the grid directly with gameList, using positions as item ids.
     */
    public class GameAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gameList.size();
        }

        @Override
        public Object getItem(int position) {
            return gameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are recycled through a ViewHolder stored as the view tag, which
            // toggleGameSelection also reads.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.game_ad_item, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.game_ad_icon);
                viewHolder.stateSelect = (ImageView) convertView.findViewById(R.id.game_ad_state_select);
                viewHolder.stateBg = (ImageView) convertView.findViewById(R.id.game_ad_state_bg);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.game_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ImageLoaderUtils.loadRoundedImage(viewHolder.icon, gameList.get(position).getIconpath(), 30, R.mipmap.logo_dortabex);
            // The check mark is set from the item's flag on every bind, so a recycled cell does
            // not keep the previous game's state.
            if (gameList.get(position).isSelect()) {
                viewHolder.stateSelect.setSelected(true);
            } else {
                viewHolder.stateSelect.setSelected(false);
            }
            if (TextUtils.isEmpty(gameList.get(position).getGamename())) {
                viewHolder.nameView.setText("12345");
            } else {
                viewHolder.nameView.setText(gameList.get(position).getGamename() + "");
            }

            return convertView;
        }

        class ViewHolder {
            public ImageView icon;
            public ImageView stateSelect;
            public ImageView stateBg;
            public TextView nameView;
        }
    }

    public String formatSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00"); //构造方法的字符格式这里如果小数不足2位,会以0补足.
        String fileSizeString = "";
        // Values below 1024 are shown as they are with M. From 1024 up they are divided by 1024
        // and shown with two decimals and G, so 2048 becomes 2.00G.
        if (size < 1024) {
            fileSizeString = "" + size + "M";
        } else if (size >= 1024) {
            fileSizeString = decimalFormat.format((double) size / 1024) + "G";
        }
        return fileSizeString;
    }


    /**
     * 设置窗口属性
     */
    public void setupWindow() {
        // The window takes the full display width and height, for example 1080 by 1920 pixels on
        // such a display.
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager manager = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;

        window.setAttributes(params);
    }
}
