/*
 * Shows a caller-supplied view inside a full-screen popup anchored at the bottom of an activity's
 * window, and dims the activity while the popup is up. The constructor inflates a root layout
 * whose inner container holds the content view, and setContent can swap that content at any time.
 * showAtBottom lowers the window alpha to 0.5, and the popup's dismiss listener puts it back to
 * 1.0, so every dismissal undims the activity. Clicks on the root and on the content container
 * both reach onClick. It forwards each click to the optional clickListener and closes the popup
 * only for a root tap, which is a tap outside the content.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dortabex.center.R;

public class BottomPopupDialog implements View.OnClickListener {

    public Activity activity;
    protected PopupWindow popupWindow;
    private View contentView;
    protected View.OnClickListener clickListener;
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    /**
     * Time in milliseconds of the last accepted show. It is used to ignore repeated show requests
     * that arrive within 500 ms.
     */
    private long lastShowTime;

    public BottomPopupDialog(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
        initView();
    }

    private void initView() {
        View view = View.inflate(activity, R.layout.popupwindow_bottom, null);
        rootLayout = (RelativeLayout) view.findViewById(R.id.popup_root_relative);
        contentLayout = (RelativeLayout) view.findViewById(R.id.popup_content_view);
        rootLayout.setOnClickListener(this);
        // The content container gets its own listener so that taps on it stop there. Without it,
        // they would fall through to the root and close the popup.
        contentLayout.setOnClickListener(this);
        if (contentView != null) {
            contentLayout.addView(contentView);
        }
        // The popup matches the parent in both directions, so the root covers the whole screen and
        // can catch taps outside the content. The last argument makes the popup focusable.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置动画
        popupWindow.setAnimationStyle(R.style.popupWindowAnim);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on any kind of dismissal and undoes the dimming applied in showAtBottom.
                setWindowAlpha(1.0f);
            }
        });
    }

    public void setContent(View contentView) {
        this.contentView = contentView;
        // Clearing first keeps at most one content view in the container. Passing null just
        // empties it.
        contentLayout.removeAllViews();
        if (contentView != null) {
            contentLayout.addView(contentView);
        }
    }

    public void showAtBottom(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a show accepted at t=1000 and then dismissed. A call at t=1300 is ignored
        // because 300 is not above 500, while a call at t=1600 is shown. Calls are also ignored
        // while the popup is showing.
        if (!popupWindow.isShowing() && currentTimeMillis - lastShowTime > 500) {
            lastShowTime = currentTimeMillis;
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.5f);
        }
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private void setWindowAlpha(float value) {
        // The alpha applies to the whole activity window: 0.5 dims it and 1.0 restores it.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = value;
        activity.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // The external listener runs before the dismiss check, so it also sees root taps that
        // close the popup.
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        if (view.getId() == R.id.popup_root_relative) {
            popupWindow.dismiss();
        }
    }

}
