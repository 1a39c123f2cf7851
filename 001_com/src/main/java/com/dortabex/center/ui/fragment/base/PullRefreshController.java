/*
 * Configures a pull-to-refresh layout once in the constructor and forwards each refresh start to
 * the RefreshListener. Callers enable pulling with setRefreshEnabled, wait for onRefresh, then
 * call refreshComplete to close the header. release drops the listener, the header and the layout,
 * so no later calls reach them.
 */
package com.dortabex.center.ui.fragment.base;

import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.PullFreshHeader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Wraps the PtrClassicFrameLayout with id flPtrClassic. If the layout has none, setup is skipped
 * and setRefreshEnabled, autoRefresh and refreshComplete do nothing.
 */
public class PullRefreshController {
    private PtrClassicFrameLayout refreshLayout;
    private RefreshListener listener;
    public PullFreshHeader header;

    public PullRefreshController(View contentView) {
        refreshLayout = ViewFinder.find(contentView, R.id.flPtrClassic);
        initRefresh();
    }

    private void initRefresh() {
        if (refreshLayout == null) return;
        // The header is both the layout's header view and a UI handler, so it follows each pull
        // and refresh stage.
        header = new PullFreshHeader(refreshLayout.getContext());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // A resistance of 1.7 makes the header move less than the finger. A ratio of 1.2 means the
        // pull must reach 1.2 times the header height to start a refresh.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(100);
        refreshLayout.setDurationToCloseHeader(500);
        // Off until setRefreshEnabled(true) turns it on.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With no listener set, a refresh that starts here does nothing until
                // refreshComplete is called.
                if (listener != null) {
                    listener.onRefresh(frame);
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a refresh only when the content cannot scroll further up, so pulls in the
                // middle of a list scroll the list.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    public void setRefreshEnabled(boolean isEnabled) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setEnabled(isEnabled);
        // Horizontal-move blocking is turned on whether isEnabled is true or false.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPullToRefresh(isEnabled);
    }

    /**
     * 设置刷新监听
     */
    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * After release, setRefreshEnabled, autoRefresh and refreshComplete return without effect.
     */
    public void release() {
        listener = null;
        header = null;
        refreshLayout = null;
    }

    public PullRefreshController refreshComplete() {
        if (refreshLayout == null) {
            return this;
        }
        refreshLayout.refreshComplete();
        return this;
    }

    public PullRefreshController autoRefresh() {
        if (refreshLayout == null) {
            return this;
        }
        refreshLayout.autoRefresh();
        return this;
    }

    /**
     * 刷新回调接口
     */
    public interface RefreshListener {
        void onRefresh(PtrFrameLayout frame);
    }
}
