/*
 * Wires a pull-to-refresh frame found under a root view to a custom header and forwards each
 * refresh start to a listener. The constructor looks up the frame and configures it; if the lookup
 * returns null, every later method returns early. Callers set a listener, enable refreshing, call
 * stopRefresh when loading ends, and call release to drop references.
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

public class RefreshHelper {
    private PtrClassicFrameLayout ptrLayout;
    public PullFreshHeader header;

    private RefreshListener callback;

    public RefreshHelper(View rootView) {
        ptrLayout = ViewFinder.find(rootView, R.id.flPtrClassic);
        setupPtrLayout();
    }

    private void setupPtrLayout() {
        // With no frame in the layout, the header stays null and nothing is configured.
        if (ptrLayout == null) return;
        header = new PullFreshHeader(ptrLayout.getContext());
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);
        ptrLayout.setResistance(1.7f);
        ptrLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrLayout.setDurationToClose(100);
        ptrLayout.setDurationToCloseHeader(500);
        // Starts false; setRefreshEnabled later sets it to the same value as its argument.
        ptrLayout.setPullToRefresh(false);
        ptrLayout.setKeepHeaderWhenRefresh(true);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Delegates to the library's default check of whether the content can still be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // The listener may be unset or cleared by release, so a refresh can start without
                // one.
                if (null != callback) {
                    callback.onRefresh(ptrFrameLayout);
                }
            }
        });
    }

    public void setRefreshEnabled(boolean enabled) {
        if (ptrLayout == null) return;
        ptrLayout.setEnabled(enabled);
        ptrLayout.disableWhenHorizontalMove(true);
        ptrLayout.setPullToRefresh(enabled);
    }

    public void setRefreshListener(RefreshListener callback) {
        this.callback = callback;
    }

    public RefreshHelper stopRefresh() {
        if (ptrLayout == null) return this;
        // Ends the refresh state, presumably letting the held header close.
        ptrLayout.refreshComplete();
        // Returns this so calls can be chained.
        return this;
    }

    public void release() {
        callback = null;
        header = null;
        // After this, ptrLayout is null, so setRefreshEnabled and stopRefresh do nothing.
        ptrLayout = null;
    }

    public interface RefreshListener {
        void onRefresh(PtrFrameLayout ptrFrameLayout);
    }
}
