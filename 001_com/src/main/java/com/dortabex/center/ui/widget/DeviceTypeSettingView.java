/*
 * Shows a modal panel where the user picks a controller type. Picking a type stores it as 3 or 1
 * for AppState.userIdText, sets the input device mode, updates the supported keys and notifies
 * SocketClient. It then either opens the pending game or posts a RefreshDeviceViewUIEvent, and
 * finally closes the panel. The close icon fades the panel out over 200 ms before closing it.
 * While attached, the panel listens on the bus and closes on any DeviceChangeEvent.
 */
package com.dortabex.center.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DeviceChangeEvent;
import com.dortabex.center.business.otto.RefreshDeviceViewUIEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.utils.DeviceTypeUtils;
import com.dortabex.center.utils.GameOpenUtils;
import com.dortabex.center.utils.InputDeviceUtils;
import com.dortabex.center.utils.PopupPositioner;

public class DeviceTypeSettingView extends RelativeLayout implements View.OnClickListener {

    private View unilateralHandleLayout;
    private View routineHandleLayout;
    private View blurTarget;
    private CloseListener closeListener;
    /**
     * A null value means there is no game waiting to launch, so a pick posts a refresh event
     * instead of opening a game.
     */
    private GameInfoList gameInfoList;

    public DeviceTypeSettingView(@NonNull Context context, View blurTarget, GameInfoList gameInfoList) {
        this(context, null, blurTarget, gameInfoList);
    }

    public DeviceTypeSettingView(@NonNull Context context, @Nullable AttributeSet attrs, View blurTarget, GameInfoList gameInfoList) {
        this(context, attrs, 0, blurTarget, gameInfoList);
    }

    public DeviceTypeSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, View blurTarget, GameInfoList gameInfoList) {
        super(context, attrs, defStyleAttr);
        this.blurTarget = blurTarget;
        this.gameInfoList = gameInfoList;
        initViews();
        // The fade-in starts during construction, taking alpha from 0 to 1 over 200 ms.
        fadeIn();
    }

    private void fadeIn() {
        ObjectAnimator animatorFadeIn = ObjectAnimator.ofFloat(this,"alpha",0f, 1f);
        animatorFadeIn.setDuration(200);
        animatorFadeIn.start();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.device_type_setting_layout, this);
        ViewFinder.bindClick(this, R.id.iv_close_icon, this);
        unilateralHandleLayout = findViewById(R.id.unilateral_handle_layout);
        routineHandleLayout = findViewById(R.id.routine_handle_layout);
        unilateralHandleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is saved before setDeviceMode(3) and updateSupportKeys run, and the
                // socket client is notified last.
                DeviceTypeUtils.saveDeviceType(AppState.userIdText,3);
                InputDeviceUtils.setDeviceMode(3);
                InputDeviceUtils.updateSupportKeys();
                SocketClient.getInstance().notifyJavaDeviceConnected();
                if (gameInfoList != null) {
                    GameOpenUtils.openGame(getContext(), gameInfoList);
                } else {
                    BusProvider.post(new RefreshDeviceViewUIEvent());
                }
                // Choosing a type closes the panel right away, with no fade-out.
                notifyCloseListener();
            }
        });
        routineHandleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same sequence as the other choice, but with the value 1.
                DeviceTypeUtils.saveDeviceType(AppState.userIdText,1);
                InputDeviceUtils.setDeviceMode(1);
                InputDeviceUtils.updateSupportKeys();
                SocketClient.getInstance().notifyJavaDeviceConnected();
                if (gameInfoList != null) {
                    GameOpenUtils.openGame(getContext(), gameInfoList);
                } else {
                    BusProvider.post(new RefreshDeviceViewUIEvent());
                }
                notifyCloseListener();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The blur is recomputed on every size change, including the first layout from zero size.
        PopupPositioner.applyBlur(getContext(), blurTarget, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close_icon) {
            ObjectAnimator objectAnimatorFadeOut = ObjectAnimator.ofFloat(this,"alpha",1f, 0f);
            objectAnimatorFadeOut.setDuration(200);
            objectAnimatorFadeOut.start();
            // The close is deferred to the end of the fade, so the listener fires only after alpha
            // reaches 0.
            objectAnimatorFadeOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    notifyCloseListener();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    private void notifyCloseListener() {
        if (closeListener != null) {
            // Every close path passes null as the view.
            closeListener.onClose(null);
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface CloseListener {
        void onClose(View view);
    }

    /**
     * The Otto subscriber only receives events between attach and detach. Any device change closes
     * the panel without a fade.
     */
    @com.squareup.otto.Subscribe
    public void refreshDeviceChange(DeviceChangeEvent event) {
        notifyCloseListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps the bus registration paired with
        // the view's time in the window.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

}
