package com.dortabex.center.iwifiadbtest;

import android.content.Context;
import android.view.View;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.widget.DengView;

/**
 * 悬浮窗管理器
 */

public class InputViewManager {
    private Context context;
    private InputNumView inputView;
    private DengView dengView;
    /**
     * An eager singleton that holds the application context.
     */
    private static final InputViewManager INSTANCE = new InputViewManager();

    // 单例
    private InputViewManager() {
        this.context = ZApplication.getAppContext();
    }

    public static InputViewManager getInstance() {
        return INSTANCE;
    }

    public void showDengView() {
        // Does nothing unless both views have been set. It then hides the input view and shows the
        // DengView.
        if (inputView != null && dengView != null) {
            inputView.setVisibility(View.GONE);
            dengView.setVisibility(View.VISIBLE);
        }
    }

}
