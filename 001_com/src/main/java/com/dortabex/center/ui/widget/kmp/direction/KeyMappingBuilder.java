package com.dortabex.center.ui.widget.kmp.direction;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;

import java.util.ArrayList;
import java.util.Map;

/**
 * 按键映射构建器
 * 负责构建按键映射模板数据
 */
public class KeyMappingBuilder {
    
    private GamepadConfig controller;
    
    public KeyMappingBuilder(GamepadConfig controller) {
        this.controller = controller;
    }
    
    /**
     * 构建按键映射模板
     */
    public KeyMappingData.KeyTemplate buildTemplate() {
        // The direction controller's positions are pushed into the template loader before the template is
        // read, so the returned template reflects the current on-screen positions.
        KeyMappingData.Position[] position = controller.getDirectionController().getDirectionPositions();
        controller.getTemplateManager().applyPositions(position);
        return controller.getTemplateManager().buildTemplate();
    }
    
    /**
     * 创建游戏数据
     */
    public KeyMappingData createGameData() {
        // The package comes from the currently selected tag, and the game id is looked up from
        // that package.
        String packageName = AppState.selectedTag;
        String gameId = PackageIdCache.getInstance().getGameIdByPackage(packageName);
        
        KeyMappingData data = new KeyMappingData();
        data.setPackName(packageName);
        data.setGameId(gameId );
        //获取游戏名称
        ApplicationInfo packageInfo = null;
        // If the package is not installed or the lookup fails, the exception is swallowed and the
        // game name becomes an empty string.
        try {
            PackageManager manager = controller.getContext().getPackageManager();
            packageInfo = manager.getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            // 忽略异常
        }
        String name = packageInfo != null ? controller.getContext().getPackageManager().getApplicationLabel(packageInfo).toString() : "";
        data.setGameName(name);
        // The new data always starts with an empty joystick template list.
        data.setJoystickTemplateList(new ArrayList<>());
        return data;
    }
    
    /**
     * 添加按键
     */
    public void addKey(String keyName) {
        Map<String, Object> localAddedKeys = controller.getAddedKeys();
        // A key is added only once. A name already in the map, or a null map, leaves everything
        // unchanged.
        if (localAddedKeys != null && localAddedKeys.get(keyName) == null) {
            if (keyName.equals("ROCKET_L") || keyName.equals("ROCKET_R")) {
                KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
                // A stick defaults to size 250, and its drag view is resized to match.
                rocker.setRockerSize(250);
                rocker.setRockerMode(3);
                rocker.setRockerType(keyName);
                rocker.setOrientation(1);
                if (keyName.equals("ROCKET_L")) {
                    scaleDragView(250, 1009);
                } else {
                    scaleDragView(250, 1015);
                }
                localAddedKeys.put(keyName, rocker);
            } else {
                KeyMappingData.MultiFunctionKey multiFunctionKey = new KeyMappingData.MultiFunctionKey();
                multiFunctionKey.setKeyMode(1);
                multiFunctionKey.setKeyName(keyName);
                multiFunctionKey.setSeriesClickTimes(0);
                localAddedKeys.put(keyName, multiFunctionKey);
            }
        }
    }
    
    /**
     * 缩放DragView
     */
    private void scaleDragView(int size, int keyCode) {
        SparseArray<DragView> dragViews = controller.getDragViews();
        if (dragViews.get(keyCode) != null) {
            // The view size is twice the stick size, scaled by the vertical factor. For example,
            // 250 * 2 * 1.5 gives 750. Nothing happens if no drag view is registered under that
            // code.
            dragViews.get(keyCode).setViewSize((int) (size * 2 * InjectGameManager.scaleY));
        }
    }

    /**
     * 删除按键
     */
    public void removeKey(Integer keyCode) {
        DragView dragView = controller.getDragViews().get(keyCode);
        if (dragView != null) {
            String keyName = dragView.getKeyName();
            // A drag view with an empty name has no entry in the added-keys map, so there is
            // nothing to remove.
            if (!TextUtils.isEmpty(keyName)) {
                controller.getAddedKeys().remove(keyName);
            }
        }
    }
}
