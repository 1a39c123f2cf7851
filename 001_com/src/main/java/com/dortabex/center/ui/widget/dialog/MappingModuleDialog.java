/*
 * Builds a general modal panel on BaseMappingDialog with a title, a text body, an optional custom
 * view inside a scroll area, cancel and OK buttons, and an overlay strip for short toast messages.
 * Each setter stores its value and updates its view at once. refreshViews reapplies every stored
 * value together, including the title colour and body gravity, which have no setter here. While
 * the panel is attached to a window it is registered on the Otto bus, so posted MappingToastEvents
 * appear through showToast. Every connected click dismisses the panel, except OK when
 * needOkBtnClose is false, and then reaches the button listener.
 */
package com.dortabex.center.ui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.MappingToastEvent;
import com.dortabex.center.ui.widget.InterceptFrameLayout;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingDialog;
import com.dortabex.center.ui.widget.kmp.tipview.ToastView;

/**
 * @desction: 提供作为基本对话框的面板，主体部分可以自定义View。
 */
public class MappingModuleDialog extends BaseMappingDialog implements View.OnClickListener {
    private ImageView closeButton;
    private ScrollView scrollView;
    private TextView titleView, contentView, cancelButton, okButton;
    private FrameLayout contentContainer;
    private InterceptFrameLayout tipContainer;
    /**
     * When this is false, tapping OK leaves the panel open. Close, cancel and the root view still
     * dismiss it.
     */
    private boolean needOkBtnClose = true;
    /**
     * A titleColor of 0 means refreshViews uses its fixed fallback colour. contentGravity starts
     * as left-aligned.
     */
    private int titleColor = 0, contentGravity = Gravity.LEFT;
    private String title = "云键位", content = "登录后可将键位保存在云端，并在不同的设备间使用，每款游戏最多支持30套键位。", cancelText = "取消", okText = "确定";
    private OnClickListener clickListener;
    private ToastView toastView;
    /**
     * The custom view is kept so refreshViews can re-add it. When it is null, the scroll area is
     * hidden.
     */
    private View customView;

    public MappingModuleDialog(Context context) {
        this(context, null);
    }

    public MappingModuleDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MappingModuleDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(ZApplication.getAppContext()).inflate(R.layout.mapping_module_dialog, this);

        closeButton = findViewById(R.id.mapping_dialog_close);
        titleView = findViewById(R.id.mapping_dialog_title);
        contentView = findViewById(R.id.mapping_dialog_content);
        cancelButton = findViewById(R.id.mapping_dialog_cancel);
        contentContainer = findViewById(R.id.mapping_dialog_content_view);
        scrollView = findViewById(R.id.mapping_dialog_scrollview);
        okButton = findViewById(R.id.mapping_dialog_ok);
        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        findViewById(R.id.mapping_dialog_root).setOnClickListener(this);
        tipContainer = findViewById(R.id.tip_view_container);

        // refreshViews runs last, so the stored default title, body and button texts are visible
        // as soon as the panel is constructed.
        refreshViews();
    }

    public MappingModuleDialog setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(VISIBLE);
            }
        }
        return MappingModuleDialog.this;
    }

    public MappingModuleDialog setContentText(String content) {
        this.content = content;
        if (contentView != null) {
            if (TextUtils.isEmpty(content)) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setText(content);
                contentView.setVisibility(VISIBLE);
            }
        }
        return MappingModuleDialog.this;
    }

    public MappingModuleDialog setCancelText(String cancel) {
        this.cancelText = cancel;
        if (cancelButton != null) {
            // An empty or null label hides the button, which lets a caller show only one of the
            // two buttons.
            if (TextUtils.isEmpty(cancelText)) {
                cancelButton.setVisibility(GONE);
            } else {
                cancelButton.setText(cancelText);
                cancelButton.setVisibility(VISIBLE);
            }
        }
        return MappingModuleDialog.this;
    }

    public MappingModuleDialog setOkText(String okText) {
        this.okText = okText;
        if (okButton != null) {
            if (TextUtils.isEmpty(this.okText)) {
                okButton.setVisibility(GONE);
            } else {
                okButton.setText(okText);
                okButton.setVisibility(VISIBLE);
            }
        }
        return MappingModuleDialog.this;
    }

    /**
     * @param view 定制的view，也可以设置为null
     */
    public MappingModuleDialog setCustomView(View view) {
        this.customView = view;
        if (contentContainer != null && scrollView != null) {
            if (customView == null) {
                scrollView.setVisibility(GONE);
            } else {
                scrollView.setVisibility(VISIBLE);
                contentContainer.removeAllViews();
                contentContainer.addView(customView);
            }
        }
        return MappingModuleDialog.this;
    }

    public MappingModuleDialog setOnButtonClickListener(OnClickListener listener) {
        clickListener = listener;
        return MappingModuleDialog.this;
    }

    /**
     * This can be called repeatedly because the custom view is removed and added again each time
     * rather than added twice. It is also the only place where titleColor and contentGravity reach
     * the views.
     */
    public void refreshViews() {
        if (titleView != null) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(VISIBLE);
            }
            // Because 0 selects the fallback, fully transparent black can never be applied as the
            // title colour.
            if (titleColor != 0) {
                titleView.setTextColor(titleColor);
            } else {
                titleView.setTextColor(Color.parseColor("#252525"));
            }
        }
        if (contentView != null) {
            contentView.setGravity(contentGravity);
            if (TextUtils.isEmpty(content)) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setText(content);
                contentView.setVisibility(VISIBLE);
            }
        }
        if (contentContainer != null && scrollView != null) {
            if (customView == null) {
                scrollView.setVisibility(GONE);
            } else {
                scrollView.setVisibility(VISIBLE);
                contentContainer.removeAllViews();
                contentContainer.addView(customView);
            }
        }
        if (cancelButton != null) {
            if (TextUtils.isEmpty(cancelText)) {
                cancelButton.setVisibility(GONE);
            } else {
                cancelButton.setText(cancelText);
                cancelButton.setVisibility(VISIBLE);
            }
        }
        if (okButton != null) {
            if (TextUtils.isEmpty(okText)) {
                okButton.setVisibility(GONE);
            } else {
                okButton.setText(okText);
                okButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Setting the weight to 0 makes the scroll area take its own content height instead of sharing
     * leftover space. The cast requires the scroll view's parent to be a LinearLayout; otherwise a
     * ClassCastException is thrown.
     */
    public void resetScrollWeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        params.weight = 0;
        scrollView.setLayoutParams(params);
    }

    public void setIsNeedOkBtnClose(boolean isNeed) {
        needOkBtnClose = isNeed;
    }

    /**
     * One ToastView is reused. It is added to the tip container only the first time, and each call
     * restarts the hide timer.
     */
    public synchronized void showToast(String text) {
        if (toastView == null) {
            toastView = new ToastView(getContext());
        }
        toastView.setText(text);
        if (tipContainer.indexOfChild(toastView) == -1) {
            tipContainer.addView(toastView);
        }
        tipContainer.setVisibility(VISIBLE);
        // Clearing the pending hide first extends the toast. For example, calls at 0 s and 1.5 s
        // hide the strip at 3.5 s, not at 2 s.
        removeCallbacks(hideToastTask);
        postDelayed(hideToastTask, 2 * 1000);
    }

    /**
     * This only hides the container. The ToastView stays attached so the next showToast can reuse
     * it.
     */
    private Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            tipContainer.setVisibility(GONE);
        }
    };

    /**
     * The Otto bus calls this only while the panel is registered. A null event is ignored.
     */
    @Subscribe
    public void toastContent(MappingToastEvent event) {
        if (event != null) {
            showToast(event.getText());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This pairs with the registration in onAttachedToWindow, so the bus holds the panel only
        // while it is attached. Events posted while it is detached are not shown.
        BusProvider.unregister(MappingModuleDialog.this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(MappingModuleDialog.this);
    }

    @Override
    public void onClick(View v) {
        // The panel is dismissed before the listener is called. Unlike KeyMappingDetailDialog, the
        // listener is kept for later clicks.
        if (v.getId() == R.id.mapping_dialog_ok) {
            if (needOkBtnClose) {
                dismiss();
            }
        } else {
            dismiss();
        }
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
