/*
 * Full-screen popup shown at the bottom of the activity, with a title, a details text, an OK
 * button, a close icon and a slot for caller content. The constructor inflates the layout and
 * builds the PopupWindow. The setters fill in the texts, and show displays the popup and dims the
 * activity window; the dismiss listener undoes the dimming. Clicks on the backdrop, the close icon
 * or the OK button go first to the optional click listener and then close the popup.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;

/**
 * PC handle popup window
 */
public class PcHandlePopup implements View.OnClickListener {
    protected PopupWindow popupWindow;
    protected View.OnClickListener clickListener;
    public Activity activity;
    /**
     * Time of the last accepted show call; later calls within 500 ms of it are ignored.
     */
    private  long lastShowTime;
    //UI
    private RelativeLayout rootLayout;
    private TextView titleText;
    private TextView detailsText;
    private TextView okText;
    private ImageView closeImg;
    private FrameLayout contentLayout;
    private View contentView;

    public PcHandlePopup(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
        initPopup();
    }

    /**
     * init popup
     */
    private void initPopup() {
        View rootView = View.inflate(activity, R.layout.popupwindow_pc_handle, null);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.popup_root_relative);
        titleText = (TextView) rootView.findViewById(R.id.popup_title_text);
        detailsText = (TextView) rootView.findViewById(R.id.popup_details_text);
        okText = (TextView) rootView.findViewById(R.id.popup_ok_text);
        closeImg = (ImageView) rootView.findViewById(R.id.popup_close_img);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.popup_content);
        rootLayout.setOnClickListener(this);
        okText.setOnClickListener(this);
        closeImg.setOnClickListener(this);
        // Content passed to the constructor is added here; setContentView can replace it later.
        if (contentView != null) {
            contentLayout.addView(contentView);
        }

        // -1 is MATCH_PARENT for both width and height, and focusable true lets the window receive
        // key events such as back.
        popupWindow = new PopupWindow(rootView, -1, -1, true);
        popupWindow.setAnimationStyle(R.style.popupWindowAnim);
        // Setting a background drawable lets the popup close on outside touches and on the back
        // key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of dismissing, including the back key, ends here and restores the full
                // opacity that show lowered to 0.5.
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * popup contentView
     * @param contentView
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
        // Removes whatever was shown before, so the slot holds at most one caller view; passing
        // null just empties it.
        contentLayout.removeAllViews();
        if (contentView != null) {
            contentLayout.addView(contentView);
        }
    }

    /**
     * popup title
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            // INVISIBLE keeps the title's space in the layout, while the details text uses GONE
            // and collapses.
            titleText.setVisibility(View.INVISIBLE);
        } else {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ok text
     */
    public void setOkText(String okStr) {
        if (TextUtils.isEmpty(okStr)) {
            // A null or empty value falls back to the default OK label.
            okText.setText(activity.getString(R.string.pc_handle_text_ok));
        } else {
            okText.setText(okStr);
        }
    }

    /**
     * set details
     */
    public void setDetails(String details) {
        if (TextUtils.isEmpty(details)) {
            detailsText.setVisibility(View.GONE);
        } else {
            detailsText.setText(details);
            detailsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * click listener
     */
    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * show popup
     */
    public void show(View parentView) {
        long now = System.currentTimeMillis();
        // Skips the call while the popup is showing or within 500 ms of the last accepted show.
        // For example, a call 300 ms after the last one does nothing even if the popup was closed
        // in between.
        if (!popupWindow.isShowing() && now - lastShowTime > 500) {
            lastShowTime = now;
            popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.5f);
        }
    }

    /**
     * change window alpha
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * click handle
     */
    @Override
    public void onClick(View v) {
        //notify click listener
        if (clickListener != null) {
            // The caller sees the click before the popup closes, for every view wired to this
            // handler.
            clickListener.onClick(v);
        }

        int vId = v.getId();
        if (vId == R.id.popup_root_relative || vId == R.id.popup_close_img
                || vId == R.id.popup_ok_text) {
            popupWindow.dismiss();
        }
    }
}
