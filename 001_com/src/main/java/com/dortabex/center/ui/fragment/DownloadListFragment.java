/*
 * Shows unfinished download tasks as a list tab and lets the user check and delete them.
 * refreshDownloadList takes every task from the download manager and drops tasks whose game is
 * unknown or installed with a non-matching version. It fills the inherited items list with the
 * rest, leaving out finished tasks and packages pending deletion. Each item carries a select
 * status: 0 hides its checkbox, 1 shows it unchecked, 2 shows it checked; bus events show or hide
 * the selection bar, which moves all items between 0 and 1 or 2. The delete button confirms
 * through a dialog, removes each checked package's tasks, then prunes items and redraws the shared
 * adapter.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.dortabex.center.R;
import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.business.manager.DownloadedGameCache;
import com.dortabex.center.business.manager.PackageTaskRemover;
import com.dortabex.center.business.manager.PendingDeleteStore;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.PackageInstallEvent;
import com.dortabex.center.business.otto.PageChangeEvent1;
import com.dortabex.center.business.otto.RefreshBtnEvent;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.ui.adapter.TcDownLoadGameAdapter;
import com.dortabex.center.ui.fragment.base.BaseListFragment;
import com.dortabex.center.ui.widget.dialog.DeleteApkDialog;
import com.dortabex.center.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: Download list tab.
 */
public class DownloadListFragment extends BaseListFragment<DownLoadGameEntity, RecyclerView.Adapter> {

    /**
     * Built in createGameAdapter over the same items list; initViews calls setClickListener on it,
     * so createAdapter must have run before initViews or that call throws.
     */
    private TcDownLoadGameAdapter gameAdapter;
    private DownloadManager downloadManager;
    private View selectAllLayout;
    private TextView deleteButton;
    private ImageView selectAllImage;
    private boolean firstLoad = true;

    /**
     * Package names of items that were checked when the fragment paused; setAllSelected(true)
     * re-checks matching items, and onResume empties the list once its refresh has used it.
     */
    private List<String> selectedPackNames = new ArrayList<>();

    private Handler handler = new Handler();

    /**
     * Package names removed in the current delete pass.
     */
    private List<String> removedPackNames = new ArrayList<>();
    private TextView selectedCountText;

    public static DownloadListFragment newInstance() {
        return new DownloadListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.post(new RefreshBtnEvent(null));
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        downloadManager = com.lzy.okhttpserver.download.DownloadManager.getInstance();

        selectAllLayout = (View) findViewById(R.id.del_all_layout);
        selectAllImage = (ImageView) findViewById(R.id.selectAllImageView);
        // Select-all switches between every item checked (2) and every item unchecked (1), then
        // brings the count label and delete-button style in line.
        selectAllImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllSelected()) {
                    selectAllImage.setBackgroundResource(R.mipmap.gou_unselected);
                    markAllUnselected();
                    selectedCountText.setText("已选" + countSelected() + "个内容");
                } else {
                    selectAllImage.setBackgroundResource(R.mipmap.gou);
                    markAllSelected();
                    selectedCountText.setText("已选" + countSelected() + "个内容");
                }
                updateDeleteButton();
            }
        });
        selectedCountText = (TextView) findViewById(R.id.selectSize);
        // Tapping an item's image flips its check state; toggleItem also syncs the select-all
        // icon, and the count label and delete button are refreshed afterwards.
        gameAdapter.setClickListener(new TcDownLoadGameAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(View v, int position) {
                toggleItem(position);
                selectedCountText.setText("已选" + countSelected() + "个内容");
                updateDeleteButton();
            }
        });
        deleteButton = (TextView) findViewById(R.id.delBtn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when something is checked; on confirm, deleteSelected acts
                // on whatever is checked at that moment.
                if (countSelected() > 0) {
                    DeleteApkDialog deleteApkDialog = new DeleteApkDialog(getContext(), countSelected(), 0);
                    deleteApkDialog.setListener(new DeleteApkDialog.ApkDeleteListener() {
                        @Override
                        public void onConfirm(boolean isChecked) {
                            deleteSelected(isChecked);
                        }
                    });
                    deleteApkDialog.show();
                }
            }
        });
        // Styles the button from the current selection count so it starts in the matching state.
        updateDeleteButton();
    }

    /**
     * Red background with white text when at least one item is checked, grey otherwise; called
     * after every change to the checked set.
     */
    private void updateDeleteButton() {
        if (countSelected() > 0) {
            deleteButton.setBackgroundResource(R.drawable.bg_solid_e6002d_r50);
            deleteButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            deleteButton.setBackgroundResource(R.drawable.bg_solid_f0f0f0_r50);
            deleteButton.setTextColor(getResources().getColor(R.color.color_BBBBBB));
        }
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        refreshDownloadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // downloadManager is null until initViews runs, so a resume before the views exist skips
        // the refresh.
        if (downloadManager != null) {
            refreshDownloadList();
        }

        // Cleared only after refreshDownloadList, because that refresh calls setAllSelected, which
        // reads these names to re-check items while the selection bar is visible.
        selectedPackNames.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Checked packages are remembered by name because refreshDownloadList rebuilds items from
        // new entity objects, so statuses on the old ones would be lost.
        if (countSelected() > 0 && items != null) {
            for (DownLoadGameEntity downLoadGameEntity : items) {
                if (downLoadGameEntity.getSelectStatus() == 2) {
                    selectedPackNames.add(downLoadGameEntity.getPackName());
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @com.squareup.otto.Subscribe
    public void pageChangeEvent(PageChangeEvent1 pageChangeEvent1) {
        com.mabeijianxi.smallvideorecord2.Log.i("pageChangeEvent-log", "" + pageChangeEvent1.getPage());
    }

    @com.squareup.otto.Subscribe
    public void commonEvent(CommonEvent commonEvent) {
        // Event 0x16 shows or hides the selection bar: hiding sets every status to 0 and resets
        // the icon and count; showing sets statuses to 1, or to 2 for names saved in
        // selectedPackNames.
        if (commonEvent.getEventType() == 0x16) {
            if (selectAllLayout != null) {
                if(selectAllLayout.getVisibility() == View.VISIBLE){
                    selectAllLayout.setVisibility(View.GONE);
                    setAllSelected(false);
                    selectAllImage.setBackgroundResource(R.mipmap.gou_unselected);
                    selectedCountText.setText("已选" + countSelected() + "个内容");
                }else {
                    selectAllLayout.setVisibility(View.VISIBLE);
                    setAllSelected(true);
                }
            }
        } else if(commonEvent.getEventType() == 0x17){
            // Event 0x17 only hides the bar, and only when it is currently visible.
            hideSelectAllBar();
        }
    }

    private void hideSelectAllBar() {
        if(selectAllLayout != null) {
            if (selectAllLayout.getVisibility() == View.VISIBLE) {
                selectAllLayout.setVisibility(View.GONE);
                setAllSelected(false);
                selectAllImage.setBackgroundResource(R.mipmap.gou_unselected);
                selectedCountText.setText("已选" + countSelected() + "个内容");
            }
        }
    }

    /**
     * Fetch all download tasks, drop those without game info or whose game is
     * installed in a non-matching version, and show the unfinished ones that
     * are not pending deletion.
     */
    public void refreshDownloadList() {
        // Returns before initViews has fetched the manager instance.
        if (downloadManager == null) {
            return;
        }
        List<com.lzy.okhttpserver.download.DownloadInfo> downloadInfos = downloadManager.getAllTask();
        if (downloadInfos == null || downloadInfos.size() == 0) {
            showEmptyState();
            return;
        } else {
            // First pass prunes tasks: a task whose game is missing from DownloadedGameCache, or
            // whose package is installed but fails the signature and version match, is paused,
            // dropped from this list and has its file and listener removed.
            Iterator<com.lzy.okhttpserver.download.DownloadInfo> iterator = downloadInfos.iterator();
            while (iterator.hasNext()) {
                com.lzy.okhttpserver.download.DownloadInfo downloadInfo = iterator.next();
                GameInfo gameInfo = DownloadedGameCache.getInstance().findGameById(downloadInfo.getTaskKey());
                if (gameInfo != null) {
                    boolean isInstalled = PackageUtils.isPackageInstalled(getContext(), gameInfo.getPackname());
                    if (isInstalled && !PackageUtils.isPackageVersionMatch(getContext(), gameInfo.getPackname(),gameInfo.getSignature(),gameInfo.getVersioncode())) {
                        downloadManager.pauseTask( downloadInfo.getTaskKey());
                        iterator.remove();
                        downloadManager.removeFileAndDownloadLitener(downloadInfo);
                    }
                } else {
                    downloadManager.pauseTask(downloadInfo.getTaskKey());
                    iterator.remove();
                    downloadManager.removeFileAndDownloadLitener(downloadInfo);
                }
            }
            // If every task was pruned there is nothing to list, so the empty state is shown.
            if (downloadInfos.size() == 0) {
                showEmptyState();
                return;
            }
        }
        if (items == null) {
            showEmptyState();
        } else {
            items.clear();
            // Packages held in the pending-delete store are left out of the rebuilt list.
            List<String> mFilterDownloading = PendingDeleteStore.getInstance().getDownloadingPkgs();
            for (com.lzy.okhttpserver.download.DownloadInfo info : downloadInfos) {
                // state 4: download finished
                if(info.getState() != 4) {
                    String gameInfo = info.getGameInfo();
                    // Each task stores its game as JSON; it is parsed into a GameInfo to build the
                    // row entity, and the task is attached so the row is linked to it.
                    GameInfo game = new Gson().fromJson(gameInfo, GameInfo.class);
                    DownLoadGameEntity model = new DownLoadGameEntity(game);

                    model.setDownloadInfo(info);
                    if (mFilterDownloading.contains(game.getPackname())) {
                        continue;
                    }
                    items.add(model);
                }
            }
            if (items.size() == 0) {
                showEmptyState();
            } else {
                showContentState();
                gameAdapter.notifyDataSetChanged();
                // Reapplies selection mode to the new entities according to the bar's visibility,
                // so a rebuild while the bar is shown keeps the checkboxes and the saved checks.
                if (selectAllLayout != null) {
                    if (selectAllLayout.getVisibility() == View.VISIBLE) {
                        setAllSelected(true);
                    } else {
                        setAllSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Switch the selection mode on or off for all items.
     *
     * @param selectAll true = show selection state (previously selected items stay selected),
     *                  false = hide selection state
     */
    private void setAllSelected(boolean selectAll) {
        // Example: with items A, B, C and selectedPackNames [B], showing selection gives A=1, B=2,
        // C=1; hiding gives all three 0.
        if (selectAll) {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    DownLoadGameEntity item = items.get(i);
                    if (item != null) {
                        if (selectedPackNames.size() > 0 && selectedPackNames.contains(item.getPackName())) {
                            item.setSelectStatus(2);
                        } else {
                            item.setSelectStatus(1);
                        }
                    }
                }
                if (gameAdapter != null) {
                    gameAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    DownLoadGameEntity item = items.get(i);
                    if (item != null) {
                        item.setSelectStatus(0);
                    }
                }
                if (gameAdapter != null) {
                    gameAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Mark all items as unselected and refresh.
     */
    private void markAllUnselected() {
        // Status 1 keeps the checkboxes visible but unchecked, unlike 0, which hides them.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                DownLoadGameEntity item = items.get(i);
                if (item != null) {
                    item.setSelectStatus(1);
                    if (gameAdapter != null) {
                        gameAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Mark all items as selected and refresh.
     */
    private void markAllSelected() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                DownLoadGameEntity item = items.get(i);
                if (item != null) {
                    item.setSelectStatus(2);
                    if (gameAdapter != null) {
                        gameAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * @return the number of selected items
     */
    private int countSelected() {
        // Null entries are skipped; an empty or null list gives 0.
        int count = 0;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                DownLoadGameEntity item = items.get(i);
                if (item != null) {
                    if (item.getSelectStatus() == 2) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private void toggleItem(int position) {
        if (items != null && items.size() > position) {
            DownLoadGameEntity item = items.get(position);
            if (item != null) {
                // Status 1 becomes 2 and any other value, 0 included, becomes 1; the select-all
                // icon is then set from isAllSelected.
                if (item.getSelectStatus() == 1) {
                    item.setSelectStatus(2);
                } else {
                    item.setSelectStatus(1);
                }
                if (isAllSelected()) {
                    selectAllImage.setBackgroundResource(R.mipmap.gou);
                } else {
                    selectAllImage.setBackgroundResource(R.mipmap.gou_unselected);
                }
                if (gameAdapter != null) {
                    gameAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * @return true if every item is selected
     */
    private boolean isAllSelected() {
        // Null entries are ignored while checking; an empty or null list returns false.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                DownLoadGameEntity item = items.get(i);
                if (item != null) {
                    if (item.getSelectStatus() != 2) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Delete the download tasks of the selected items.
     *
     * @param isDeleteApk checkbox state of the delete dialog
     */
    private void deleteSelected(boolean isDeleteApk) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                DownLoadGameEntity item = items.get(i);
                // Items of type 2001 are skipped even when checked; each other checked package has
                // its download tasks removed, goes through a logged package-task removal, and is
                // queued in removedPackNames for the pruning below.
                if (item != null && item.getItemType() != 2001 && item.getSelectStatus() == 2) {
                    removeDownloadTasks(item.getPackName());
                    PackageTaskRemover.removePackageTaskLogged(item.getPackName());
                    removedPackNames.add(item.getPackName());
                }
            }
            // Pruning runs after the loop so the indexes stay valid while iterating.
            removeDeletedEntries();
            if (gameAdapter != null) {
                if (items != null && items.size() < 1) {
                    showEmptyState();
                }
                gameAdapter.notifyDataSetChanged();
            }
        }
    }


    public void removeDownloadTasks(String packageName) {
        // Looks tasks up by the package name through the game-id lookup and removes each by its
        // task key; a null or empty result means nothing to do.
        List<DownloadInfo> downloadInfos = DownloadManager.getInstance().getDownlodInfoListByGameId(packageName);
        if (downloadInfos == null || downloadInfos.size() <= 0) {
            return;
        }

        for (DownloadInfo downloadInfo : downloadInfos) {
            String taskKey = downloadInfo.getTaskKey();
            DownloadManager.getInstance().removeTask(taskKey);
        }
    }

    /**
     * Drop entries that are pending deletion or were just removed.
     */
    private void removeDeletedEntries() {
        if (items != null) {
            List<String> mFilterDownloading = PendingDeleteStore.getInstance().getDownloadingPkgs();
            // Walks backward so that removing index i does not shift the entries still to be
            // checked.
            for (int i = items.size() - 1; i >= 0; i--) {
                DownLoadGameEntity info = items.get(i);
                if (mFilterDownloading.contains(info.getPackName())
                        || removedPackNames.contains(info.getPackName())) {
                    items.remove(i);
                }
            }
            // Cleared so the next delete pass starts with only its own names.
            removedPackNames.clear();
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createGameAdapter();
    }

    /**
     * Create the adapter.
     */
    protected TcDownLoadGameAdapter createGameAdapter() {
        // Hands the inherited items list to the adapter, so in-place changes followed by
        // notifyDataSetChanged are enough to redraw.
        gameAdapter = new TcDownLoadGameAdapter(getActivity(), items);
        gameAdapter.setFragment(this);
        return gameAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @com.squareup.otto.Subscribe
    public void packageinstalled(PackageInstallEvent packageInstallEvent) {
        // Any install event with a non-empty package name reloads the list, but only once the
        // recycler view and its adapter exist.
        if (packageInstallEvent != null && !TextUtils.isEmpty(packageInstallEvent.getPackageName())) {
            if(this.recyclerView == null){
                return;
            }
            if(this.recyclerView.getAdapter() == null){
                return;
            }
            onLoadData();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_manager_download;
    }


}
