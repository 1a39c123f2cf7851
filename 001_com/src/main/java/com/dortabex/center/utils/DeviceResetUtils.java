/*
 * Restores the floating tool, small keyboard and adapter window through their managers. resetAll
 * shows the tool and drops window focus, while onDeviceClosed removes the tool and reopens the
 * adapter window for AppState.selectedTag.
 */
package com.dortabex.center.utils;

import com.dortabex.center.application.AppState;
import com.dortabex.center.ui.floating.FloatToolManager;
import com.dortabex.center.ui.inject.FloatWindowManager;

/**
 * 设备重置工具类
 */
public class DeviceResetUtils {

    /**
     * 将 UI 与通信状态统一还原到初始态。
     */
    public static void resetAll() {
        FloatToolManager.getInstance().showTool();
        FloatWindowManager.getInstance().setFocusable(false);
        ChannelCommandHandler.dismissAdapterWindow();
        FloatWindowManager.getInstance().resetSmallKeyBoard();
    }

    public static void onDeviceClosed() {
        FloatToolManager.getInstance().removeTool();
        FloatToolManager.getInstance().showSuspendingBall(false);
        ChannelCommandHandler.showAdapterWindow((AppState.selectedTag));
    }
}
