/*
 * Shows a device connection timeout panel whose four clickable controls all go through one onClick
 * to a ConnTimeoutCallback. The panel plays two GIFs from the app's assets through Glide.
 * setBlurBg can blur a target view behind it once, just before the panel is first drawn.
 * setManualUpgradeVisible shows or removes the manual upgrade section.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.PopupPositioner;

public class DeviceConnTimeoutView extends FrameLayout implements View.OnClickListener {

    private RelativeLayout manualUpgradeLayout;
    private ConnTimeoutCallback callback;
    public DeviceConnTimeoutView(@NonNull Context context) {
        this(context, null);
    }

    public DeviceConnTimeoutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceConnTimeoutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.dev_conn_timeout, this);
        // The view itself is the click listener for each bound id, and onClick tells them apart by
        // id.
        ViewFinder.bindClick(this,R.id.btn_reconn,this);
        ViewFinder.bindClick(this,R.id.btn_help,this);
        ViewFinder.bindClick(this,R.id.iv_close_icon,this);
        ViewFinder.bindClick(this,R.id.btn_manual_upgrade,this);
        ImageView oneImg= (ImageView) findViewById(R.id.image1);
        ImageView twoImg= (ImageView) findViewById(R.id.image2);
        ImageView threeImg= (ImageView) findViewById(R.id.image3);
        manualUpgradeLayout= (RelativeLayout) findViewById(R.id.manual_upgrade_layout);
        // DiskCacheStrategy.SOURCE makes Glide keep the source GIF data in its disk cache.
        Glide.with(getContext()).load("file:///android_asset/gif/g2_1.gif").asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(oneImg);
        Glide.with(getContext()).load("file:///android_asset/gif/g2_2.gif").asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(twoImg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reconn:
                // A callback must be set through setConnTimeoutCallback before any of these
                // controls can be clicked.
                callback.onReconnect();
                break;
            case R.id.btn_help:
                callback.onHelp();
                break;
            case R.id.iv_close_icon:
                callback.onClose();
                break;
            case R.id.btn_manual_upgrade:
                callback.onManualUpgrade();
                break;
        }
    }

    public void setBlurBg(final View blurTarget) {
        try {
            // The one-shot pre-draw listener removes itself on its first call, so the blur is
            // applied once, after layout has given the panel its size. Returning false cancels the
            // drawing of that frame.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    PopupPositioner.applyBlur(getContext(), blurTarget, DeviceConnTimeoutView.this);
                    return false;
                }
            });
        }catch (Exception e){
        	e.printStackTrace();
        }

    }

    public void setConnTimeoutCallback(ConnTimeoutCallback callback) {
        this.callback = callback;
    }

    public void setManualUpgradeVisible(boolean visible) {
        // GONE also takes the section out of layout, unlike INVISIBLE.
        manualUpgradeLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface ConnTimeoutCallback {

        void onReconnect();

        void onHelp();

        void onClose();

        void onManualUpgrade();
    }

}
