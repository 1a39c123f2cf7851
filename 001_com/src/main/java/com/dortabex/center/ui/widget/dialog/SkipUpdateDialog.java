/*
 * A two-button dialog in which each button dismisses the dialog and then calls the matching method
 * of SkipUpdateListener. During setup it applies a gray filter when GrayscaleManager reports gray
 * marking. After the first layout pass it positions the background layout with PopupPositioner,
 * against the top activity's decor view or, if there is none, against the given anchor view. The
 * window is sized to the display width and full height.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.manager.GrayscaleManager;
import com.dortabex.center.utils.PopupPositioner;

public class SkipUpdateDialog extends Dialog implements View.OnClickListener {

    private Button skipButton, onlyButton;
    /**
     * Public, so it can be set directly or through setListener. When it is null the buttons only
     * dismiss.
     */
    public SkipUpdateListener listener;
    private View bgLayout;
    /**
     * Used for positioning only when no top activity was found at setup.
     */
    private View anchorView;

    public SkipUpdateDialog(Context context, View anchorView) {
        super(context, R.style.MyDialog);
        this.anchorView = anchorView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skip_update_dialog);
        setCanceledOnTouchOutside(false);
        initViews();
        adjustWindow();
    }

    private void initViews() {
        if (GrayscaleManager.getInstance().isGrayMarking()) {
            GrayscaleManager.getInstance().applyGrayFilter(getWindow().getDecorView());
        }
        skipButton = (Button) findViewById(R.id.skip_btn);
        skipButton.setOnClickListener(this);
        onlyButton = (Button) findViewById(R.id.only_btn);
        onlyButton.setOnClickListener(this);

        bgLayout = findViewById(R.id.bg_layout);
        // Read once at setup, not at layout time, so positioning uses whichever activity was on
        // top when the views were created.
        final Activity topActivity = ZApplication.getTopActivity();
        // Only exceptions thrown while registering the listener are caught here. The callback runs
        // later, outside this block.
        try {
            bgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so positioning runs only once. Otherwise
                    // every later layout pass would run PopupPositioner again.
                    bgLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (topActivity != null) {
                        PopupPositioner.position(getContext(), topActivity.getWindow().getDecorView(), bgLayout);
                    } else {
                        PopupPositioner.position(getContext(), anchorView, bgLayout);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void adjustWindow() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams attr = dialogWindow.getAttributes();
        WindowManager windowManager = dialogWindow.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The width comes from the current display metrics in pixels, while the height fills the
        // parent.
        attr.width = metrics.widthPixels;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(attr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_btn:
                // Dismisses before notifying, so the listener runs with the dialog already
                // closing.
                dismiss();
                if (listener != null) {
                    listener.onSkip(v);
                }
                break;
            case R.id.only_btn:
                dismiss();
                if (listener != null) {
                    listener.onOnly(v);
                }
                break;
        }
    }

    public void setListener(SkipUpdateListener listener) {
        this.listener = listener;
    }

    public interface SkipUpdateListener {
        void onSkip(View v);

        void onOnly(View v);
    }
}
