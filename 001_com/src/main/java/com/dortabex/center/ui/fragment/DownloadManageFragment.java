/*
 * Lists the download tasks that are in state 4 and lets the user select some of them and delete
 * them, either removing their tasks and files or only hiding them through PendingDeleteStore.
 * refreshDownloads rebuilds the shared items list from DownloadManager. It first discards tasks
 * with no cached game info, or whose installed package fails the version check, then sets
 * selection from whether the delete bar is shown. Each entity's select status drives the UI: 0
 * while the delete bar is hidden, 1 unselected, 2 selected. selectedPackNames carries selections
 * across a pause or a reload, so they survive items being rebuilt.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.dortabex.center.R;
import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.business.manager.PackageTaskRemover;
import com.dortabex.center.business.manager.PendingDeleteStore;
import com.dortabex.center.business.manager.DownloadedGameCache;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.PackageInstallEvent;
import com.dortabex.center.business.otto.PageChangeEvent1;
import com.dortabex.center.business.otto.RefreshBtnEvent;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.ui.adapter.TcDownLoadGameAdapter;
import com.dortabex.center.ui.adapter.TcDownLoadGameSelectAdapter;
import com.dortabex.center.ui.fragment.base.BaseListFragment;
import com.dortabex.center.ui.widget.dialog.DeleteApkDialog;
import com.dortabex.center.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManageFragment extends BaseListFragment<DownLoadGameEntity, RecyclerView.Adapter> {
    private View delAllLayout;
    private TextView selectSizeText;
    private ImageView selectAllImage;
    private TextView delBtn;

    /** 下载管理对象 */
    private DownloadManager downloadManager;

    /** 下载管理列表适配器 */
    private TcDownLoadGameSelectAdapter downloadAdapter;

    private boolean initialSelect = true;
    /**
     * Package names of items at status 2, saved in onPause and in packageinstalled.
     * applySelectAll(true) gives status 2 to items whose name is here, and onResume clears it
     * after its refresh; it is only read with contains, so repeated names change nothing.
     */
    private List<String> selectedPackNames = new ArrayList<>();

    private Handler handler = new Handler();
    /**
     * Package names deleted with their files during one deleteSelected call; removeDeletedEntries
     * drops the matching rows and then empties this list.
     */
    private List<String> deletedPackNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.post(new RefreshBtnEvent(null));
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // Set only here, so onResume can use a null check on it to skip refreshing before the
        // views exist.
        downloadManager = DownloadManager.getInstance();

        delAllLayout = (View) findViewById(R.id.del_all_layout);
        selectAllImage = (ImageView) findViewById(R.id.selectAllImageView);
        selectAllImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts as a toggle: when every item already has status 2, all go to 1; otherwise
                // all go to 2, e.g. statuses [2,1] become [2,2].
                if (isAllSelected()) {
                    selectAllImage.setBackgroundResource(R.mipmap.gou_unselected);
                    deselectAll();
                    selectSizeText.setText("已选" + getSelectedCount() + "个内容");
                } else {
                    selectAllImage.setBackgroundResource(R.mipmap.gou);
                    selectAll();
                    selectSizeText.setText("已选" + getSelectedCount() + "个内容");
                }

                updateDeleteButton();
            }
        });

        selectSizeText = (TextView) findViewById(R.id.selectSize);

        // downloadAdapter is assigned only in createAdapter2, so that must have run before this
        // line. Tapping an item's image flips its selection, then refreshes the count text and the
        // delete button.
        downloadAdapter.setClickListener(new TcDownLoadGameAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(View view, int position) {
                toggleItem(position);
                selectSizeText.setText("已选" + getSelectedCount() + "个内容");
                updateDeleteButton();
            }
        });


        delBtn = (TextView) findViewById(R.id.delBtn);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Does nothing with no selection, so the dialog never opens with a count of zero.
                // The dialog's confirm choice decides whether files are removed or the items only
                // hidden.
                if (getSelectedCount() > 0) {
                    delBtn.setBackgroundResource(R.drawable.bg_solid_e6002d_r50);
                    final DeleteApkDialog dialog = new DeleteApkDialog(getContext(), getSelectedCount(), 1);
                    dialog.setListener(new DeleteApkDialog.ApkDeleteListener() {
                        @Override
                        public void onConfirm(boolean isRemoveFile) {
                            deleteSelected(isRemoveFile);
                        }
                    });
                    dialog.show();
                }
            }
        });

        updateDeleteButton();
    }

    /**
     * Red background with white text when at least one item has status 2, grey otherwise; each
     * path that changes selection calls this after updating the count text.
     */
    private void updateDeleteButton() {
        if (getSelectedCount() > 0) {
            delBtn.setBackgroundResource(R.drawable.bg_solid_e6002d_r50);
            delBtn.setTextColor(getResources().getColor(R.color.white));
        } else {
            delBtn.setBackgroundResource(R.drawable.bg_solid_f0f0f0_r50);
            delBtn.setTextColor(getResources().getColor(R.color.color_BBBBBB));
        }

    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        refreshDownloads();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh restores selections from selectedPackNames; clearing them afterwards means a
        // later refresh does not bring back stale choices.
        if (downloadManager != null) {
            refreshDownloads();
        }

        selectedPackNames.clear();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the package names of selected items so that refreshDownloads in onResume can
        // restore them after items are rebuilt.
        if (getSelectedCount() > 0) {
            if (items != null) {
                for (DownLoadGameEntity gameEntity : items) {
                    if (gameEntity.getSelectStatus() == 2) {
                        selectedPackNames.add(gameEntity.getPackName());
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Subscribe
    public void pageChangeEvent(PageChangeEvent1 event) {
        com.mabeijianxi.smallvideorecord2.Log.i("pageChangeEvent-log", event.getPage() + "");
    }

    @Subscribe
    public void commonEvent(CommonEvent event) {
        // Type 22 only hides the delete bar; type 23 toggles it. Hiding sets every status to 0 and
        // resets the select-all icon and count, while showing gives each item status 1, or 2 if
        // its name is in selectedPackNames.
        if (event.getEventType() == 22) {
            hideDeleteAllBar();
        } else if (event.getEventType() == 23) {
            if (delAllLayout != null) {
                if (delAllLayout.getVisibility() == View.VISIBLE) {
                    delAllLayout.setVisibility(View.GONE);
                    applySelectAll(false);
                    selectAllImage.setBackgroundResource(R.mipmap.gou_unselected);
                    selectSizeText.setText("已选" + getSelectedCount() + "个内容");
                } else {
                    delAllLayout.setVisibility(View.VISIBLE);
                    applySelectAll(true);
                }
            }

        }
    }

    private void hideDeleteAllBar() {
        // No effect when the bar is already hidden or not yet found, so repeated type 22 events
        // change nothing.
        if (delAllLayout != null && delAllLayout.getVisibility() == View.VISIBLE) {
            delAllLayout.setVisibility(View.GONE);
            applySelectAll(false);
            selectAllImage.setBackgroundResource(R.mipmap.gou_unselected);
            selectSizeText.setText("已选" + getSelectedCount() + "个内容");
        }
    }

    /** 显示下载列表数据 */
    public void refreshDownloads() {
        if (downloadManager == null) {
            return;
        }
        // 获取全部下载任务
        List<DownloadInfo> allTasks = downloadManager.getAllTask();
        if (allTasks == null || allTasks.size() == 0) {
            showEmptyState();
            return;
        }
        // 移除没有游戏信息或已安装且校验不通过的任务
        GameInfo downloadedGameInfo;
        Iterator<DownloadInfo> iterator = allTasks.iterator();
        while (iterator.hasNext()) {
            DownloadInfo downloadInfo = iterator.next();
            downloadedGameInfo = DownloadedGameCache.getInstance().findGameById(downloadInfo.getTaskKey());
            // A task is dropped when no cached GameInfo matches its task key. It is also dropped
            // when the package is installed but isPackageVersionMatch fails against the cached
            // signature and version code. Such a task is paused, taken out through the iterator so
            // the loop can continue, and passed to removeFileAndDownloadLitener.
            if ((downloadedGameInfo != null &&
                    PackageUtils.isPackageInstalled(getContext(), downloadedGameInfo.getPackname()) &&
                    !PackageUtils.isPackageVersionMatch(getContext(), downloadedGameInfo.getPackname(),
                            downloadedGameInfo.getSignature(), downloadedGameInfo.getVersioncode())) ||
                    downloadedGameInfo == null) {
                downloadManager.pauseTask(downloadInfo.getTaskKey());
                iterator.remove();
                downloadManager.removeFileAndDownloadLitener(downloadInfo);
            }
        }
        if (allTasks.size() == 0) {

            showEmptyState();
            return;
        }

        // items is never reassigned in this class; it is cleared and refilled in place, so the
        // reference passed to the adapter in createAdapter2 stays the same.
        if(items == null) {

            showEmptyState();
            return;
        }

        items.clear();

        // Packages the user chose to hide without removing files; their tasks stay in
        // DownloadManager but get no row.
        List<String> noInstallPkgs = PendingDeleteStore.getInstance().getNoInstallPkgs();

        for (DownloadInfo info : allTasks) {
            // Only tasks whose state is 4 get a row, and the row's GameInfo is parsed from the
            // JSON stored on the task, not taken from DownloadedGameCache.
            if (info.getState() == 4) {

                String gameInfoJson = info.getGameInfo();
                GameInfo gameInfo = new Gson().fromJson(gameInfoJson, GameInfo.class);
                DownLoadGameEntity entity = new DownLoadGameEntity(gameInfo);
                entity.setDownloadInfo(info);


                if(!noInstallPkgs.contains(gameInfo.getPackname())) {

                    items.add(entity);
                }
            }
        }


        // Tasks may all be filtered out by state or by the hidden list, and that also counts as
        // empty.
        if(items.size() ==0) {

            showEmptyState();
            return;
        }
        showContentState();

        //刷新
        downloadAdapter.notifyDataSetChanged();
        // The entities were just created, so status is set here from the bar's visibility: with
        // the bar shown, saved names get 2 and the rest 1; with it hidden, all get 0.
        if (delAllLayout != null) {
            if (delAllLayout.getVisibility() == View.VISIBLE) {
                applySelectAll(true);
            } else {
                applySelectAll(false);
            }
        }

    }

    /**
     * Notifies the adapter only when items is non-empty. Example: selectedPackNames [a] with items
     * named a and b gives statuses 2 and 1 when true, and 0 and 0 when false.
     */
    private void applySelectAll(boolean selectAll) {
        if (selectAll) {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    DownLoadGameEntity gameEntity = items.get(i);
                    if (gameEntity != null) {
                        if (selectedPackNames.size() > 0 && selectedPackNames.contains(gameEntity.getPackName())) {
                            gameEntity.setSelectStatus(2);
                        } else {
                            gameEntity.setSelectStatus(1);
                        }
                    }
                }
                if (downloadAdapter != null) {
                    downloadAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    DownLoadGameEntity gameEntity = items.get(i);
                    if (gameEntity != null) {
                        gameEntity.setSelectStatus(0);
                    }
                }
                if (downloadAdapter != null) {
                    downloadAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sets status 1, unlike applySelectAll(false), which sets 0; the select-all click calls this
     * only when every item is at 2.
     */
    private void deselectAll() {

        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                DownLoadGameEntity gameEntity = items.get(i);
                if (gameEntity != null) {
                    gameEntity.setSelectStatus(1);
                    //刷新
                    if (downloadAdapter != null) {
                        downloadAdapter.notifyDataSetChanged();
                    }

                }
            }
        }
    }

    private void selectAll() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                DownLoadGameEntity gameEntity = items.get(i);
                if (gameEntity != null) {
                    gameEntity.setSelectStatus(2);
                    //刷新
                    if (downloadAdapter != null) {
                        downloadAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Counts items at status 2; null entries are skipped, and a null or empty list gives 0.
     */
    private int getSelectedCount() {
        int count = 0;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                DownLoadGameEntity gameEntity = items.get(i);
                if (gameEntity != null && gameEntity.getSelectStatus() == 2) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Status 1 becomes 2, and anything else (0 or 2) becomes 1; the select-all icon is then
     * synced. For example, toggling the last unselected item of [2,1] gives [2,2] and the checked
     * icon.
     */
    private void toggleItem(int position) {
        if (items != null && items.size() > position) {
            DownLoadGameEntity gameEntity = items.get(position);
            if (gameEntity != null) {
                if (gameEntity.getSelectStatus() == 1) {
                    gameEntity.setSelectStatus(2);
                } else {
                    gameEntity.setSelectStatus(1);
                }
                if (isAllSelected()) {
                    selectAllImage.setBackgroundResource(R.mipmap.gou);
                } else {
                    selectAllImage.setBackgroundResource(R.mipmap.gou_unselected);
                }

                //刷新
                if (downloadAdapter != null) {
                    downloadAdapter.notifyDataSetChanged();
                }

            }

        }
    }

    /**
     * Null entries are ignored, so [2, null] counts as all selected. A null or empty list is never
     * all selected, so the select-all icon stays unchecked when there is nothing to select.
     */
    private boolean isAllSelected() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                DownLoadGameEntity gameEntity = items.get(i);
                if (gameEntity != null) {
                    if (gameEntity.getSelectStatus() != 2) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The loop only records what to remove, and removeDeletedEntries drops the rows afterwards, so
     * indexes do not shift mid-loop; items of type 2001 are never deleted. With isRemoveFile, the
     * package's download tasks are removed and its name goes into deletedPackNames. Otherwise the
     * name is stored in PendingDeleteStore, which also keeps refreshDownloads from listing it
     * again.
     */
    private void deleteSelected(final boolean isRemoveFile) {

        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                DownLoadGameEntity gameEntity = items.get(i);
                if (gameEntity != null) {
                    if(gameEntity.getItemType() == 2001) {
                        continue;
                    }

                    if (gameEntity.getSelectStatus() == 2) {
                        if(isRemoveFile) {
                            removeDownloadTasks(gameEntity.getPackName());
                            PackageTaskRemover.removePackageTaskLogged(gameEntity.getPackName());

                            deletedPackNames.add(gameEntity.getPackName());
                        } else {
                            PendingDeleteStore.getInstance().addNoInstallPkg(gameEntity.getPackName());
                        }
                    }
                }
            }

            removeDeletedEntries();
            selectSizeText.setText("已选" + getSelectedCount() + "个内容");
            updateDeleteButton();

            if (downloadAdapter != null) {
                // Switches to the empty state when every row was deleted; the adapter is still
                // notified so the removed rows disappear.
                if(items != null && items.size() < 1) {
                    showEmptyState();
                }
                downloadAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * DownloadManager may return several tasks for one package name, and each is removed by its
     * key; a null or empty result does nothing.
     */
    public void removeDownloadTasks(String packName) {
        List<DownloadInfo> downloadInfoList = DownloadManager.getInstance().getDownlodInfoListByGameId(packName);
        if (downloadInfoList != null && downloadInfoList.size() > 0) {
            for (DownloadInfo downloadInfo : downloadInfoList) {
                String key = downloadInfo.getTaskKey();
                DownloadManager.getInstance().removeTask(key);
            }
        }
    }

    /**
     * Walks backwards so that removing an index never skips the next item. Drops rows hidden
     * through PendingDeleteStore as well as rows deleted with their files, then empties
     * deletedPackNames for the next deletion.
     */
    private void removeDeletedEntries() {
        if (items != null) {

            List<String> noInstallPkgs = PendingDeleteStore.getInstance().getNoInstallPkgs();
            for(int i=items.size()-1; i>=0; i--) {

                DownLoadGameEntity gameInfo = items.get(i);
                if(noInstallPkgs.contains(gameInfo.getPackName()) || deletedPackNames.contains(gameInfo.getPackName())) {
                    items.remove(i);
                }
            }
        }

        deletedPackNames.clear();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter2();
    }

    /**
     * Keeps the adapter in downloadAdapter so the selection methods can notify it, and builds it
     * over the inherited items list.
     */
    protected TcDownLoadGameSelectAdapter createAdapter2() {
        downloadAdapter = new TcDownLoadGameSelectAdapter(getActivity(), items);
        return downloadAdapter;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_manager_download;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void packageinstalled(PackageInstallEvent event) {
        // Runs only when a package name is given and the list already has an adapter. Current
        // selections are saved first because onLoadData rebuilds items and applies
        // selectedPackNames again.
        if(event != null && !TextUtils.isEmpty(event.getPackageName()) && recyclerView != null && recyclerView.getAdapter() != null) {
            if (items != null) {
                for (DownLoadGameEntity gameEntity : items) {
                    if (gameEntity != null && gameEntity.getSelectStatus() == 2) {
                        selectedPackNames.add(gameEntity.getPackName());
                    }
                }
            }
            onLoadData();
            // While paused, the names saved in onPause stay for onResume's refresh, which clears them.
            if (isResumed()) {
                selectedPackNames.clear();
            }
            // The count text and button are refreshed only when both views have been found.
            if (selectSizeText != null && delBtn != null) {
                selectSizeText.setText("已选" + getSelectedCount() + "个内容");
                updateDeleteButton();
            }
        }
    }
}
