/*
 * A header button that opens a screen through FragmentLauncher when its image is tapped, and shows
 * a downloading badge while the DownloadManager has tasks. On attach it refreshes the badge and
 * registers with the Otto bus, and on detach it unregisters. RefreshBtnEvent posts therefore
 * update the badge only while the view is on screen. The static hideTip flag, shared by every
 * instance, forces the badge hidden whenever an update runs.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lzy.okhttpserver.download.DownloadManager;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.RefreshBtnEvent;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;

public class DownBtnView extends RelativeLayout implements View.OnClickListener {
    public DownloadManager downloadManager;

    private ImageView downloadingTip;
    /**
     * This flag is static and public, so changing it affects all instances. A change shows only at
     * the next attach or RefreshBtnEvent.
     */
    public static boolean hideTip = true;

    public DownBtnView(Context context) {
        this(context, null, 0);
    }

    public DownBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.head_down_btn_view, this);

        ViewFinder.setClickListener(this, R.id.iv_head_down, this);

        downloadManager = DownloadManager.getInstance();

        downloadingTip = (ImageView) ViewFinder.findView(this, R.id.iv_downloading_tip);
    }

    /**
     * The event argument is not read, and the attach path passes null. The badge follows
     * hasDownloadTask() unless hideTip forces it off.
     */
    private void updateTip(RefreshBtnEvent event) {
        if (downloadManager == null) {
            return;
        }

        if (hideTip) {
            downloadingTip.setVisibility(View.GONE);
            return;
        }

        if (downloadManager.hasDownloadTask()) {
            downloadingTip.setVisibility(View.VISIBLE);
        } else {
            downloadingTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The refresh runs before registering, so the badge is correct when shown even if no event
        // ever arrives.
        updateTip(null);

        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here pairs with the register in onAttachedToWindow, so each attach and
        // detach cycle adds and removes one subscription.
        BusProvider.unregister(this);

        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_down:
                FragmentLauncher.openFragment4105(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Otto calls this for each RefreshBtnEvent posted while the view is registered.
     */
    @Subscribe
    public void refreshUi(RefreshBtnEvent event) {
        updateTip(event);
    }
}
