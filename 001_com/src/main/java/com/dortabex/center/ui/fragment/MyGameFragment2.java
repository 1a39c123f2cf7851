/*
 * Hosts a GameListView and keeps it up to date from lifecycle callbacks and Otto bus events.
 * onPause sets needsRefresh so that the next onResume refreshes the list once and then clears the
 * flag. The tip view is updated on every resume. Install, uninstall, mapping activation, Bluetooth
 * info and device change events each call their own refresh method on the list.
 */
package com.dortabex.center.ui.fragment;

import android.view.View;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.InjectStatusEvent;
import com.dortabex.center.business.otto.MainTabChangeEvent;
import com.dortabex.center.business.otto.PackageInstallEvent;
import com.dortabex.center.business.otto.PackageUninstallEvent;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.GameListView;

/**
 * 我的游戏
 */
public class MyGameFragment2 extends BaseFragment {

    private GameListView gameListView;
    /**
     * Starts true so the first resume after creation refreshes the list.
     */
    private boolean needsRefresh = true;

    @Override
    public void initViews(View rootView) {
        gameListView = (GameListView) findViewById(R.id.game_list_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any click permission still granted is withdrawn each time the screen comes back.
        if (gameListView.getClickPermissions()) {
            gameListView.setClickPermissions(false);
        }
        if (needsRefresh && gameListView != null) {
            gameListView.refresh();
        }
        if (gameListView != null) {
            gameListView.updateTipView();
        }
        // Cleared so a further resume without an intervening pause does not refresh again.
        needsRefresh = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on every pause, since games or state may change while the screen is hidden.
        needsRefresh = true;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
    }

    /*****************************************************************************
     * 触发otto
     ******************************************************************************/

    @Subscribe
    public void mainTabChangeEvent(MainTabChangeEvent event) {

    }

    /**
     * 应用安装成功
     */
    @Subscribe
    public void packageInstall(PackageInstallEvent event) {
        if (gameListView != null) {
            // An install reloads the games, while an uninstall below calls refreshGames instead.
            gameListView.reloadGames();
        }
    }

    @Subscribe
    public void packageUninstall(PackageUninstallEvent event) {
        if (gameListView != null) {
            gameListView.refreshGames();
        }
    }

    /**
     * 映射激活状态变化的通知事件
     */
    @Subscribe
    public void injectStatusChangeByOtto(InjectStatusEvent event) {
        if (gameListView != null) {
            // The list redraws its activation state when mapping turns on or off.
            gameListView.refreshActivateState();
        }
    }

    /**
     * 蓝牙信息的变化
     */
    @Subscribe
    public void refreshTip(BleINFChangeEvent event) {
        // Both handlers share the name refreshTip; Otto dispatches by the parameter's event type,
        // so each event reaches only its own overload.
        if (gameListView != null) {
            gameListView.updateTipView();
        }
    }

    /**
     * 手柄设备变化的通知
     */
    @Subscribe
    public void refreshTip(DeviceChangeEvent event) {
        if (gameListView != null) {
            gameListView.updateTipView();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_my_game_main;
    }
}
