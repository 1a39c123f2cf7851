/*
 * Builds the KeyMappingData objects the mapping editor saves, filling them from the MouseConfig
 * host's current settings. It also removes per-key configs from the host's config map and loads
 * per-package settings. createKeyMappingData starts a package's record with an empty joystick
 * template list. The two template builders give templates with empty key and rocker lists plus the
 * host's scale, alpha, key button flag, mouse settings and delay.
 */
package com.dortabex.center.ui.widget.kmp.controller;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.ui.inject.KeyboardInjectManager;
import com.dortabex.center.ui.widget.KeyBoardDragView;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;

import java.util.ArrayList;
import java.util.Map;

public class KeyTemplateFactory {
    private MouseConfig host;

    public KeyTemplateFactory(MouseConfig host) {
        this.host = host;
    }

    /**
     * Returns whatever the host's template manager builds in collectPositions.
     */
    public KeyMappingData.KeyTemplate currentTemplate() {
        KeyTemplateManager templateManager = host.getMappingManager();
        return templateManager.collectPositions();
    }

    public KeyMappingData createKeyMappingData() {
        PackageIdCache cache = PackageIdCache.getInstance();
        String gameId = cache.getGameIdByPackage(host.getPackageName());
        KeyMappingData data = new KeyMappingData();
        data.setPackName(host.getPackageName());
        data.setGameId(gameId);

        // If the package lookup throws, info stays null and the game name is the empty string.
        ApplicationInfo info = null;
        try {
            PackageManager packageManager = host.getContext().getPackageManager();
            info = packageManager.getApplicationInfo(host.getPackageName(), 0);
        } catch (Exception e) {
        }
        String gameName = info != null ? host.getContext().getPackageManager().getApplicationLabel(info).toString() : "";
        data.setGameName(gameName);
        data.setJoystickTemplateList(new ArrayList<>());
        return data;
    }

    /**
     * Wraps a key template with the same fields as createKeyTemplate. The two builders set those
     * fields separately, so they stay alike only while both are edited together.
     */
    public KeyMappingData.JoystickTemplate createJoystickTemplate() {
        KeyMappingData.JoystickTemplate joystickTemplate = new KeyMappingData.JoystickTemplate();
        KeyMappingData.KeyTemplate keyTemplate = new KeyMappingData.KeyTemplate();
        keyTemplate.setxScale(host.getXScale());
        keyTemplate.setyScale(host.getYScale());
        keyTemplate.setNormalKeyList(new ArrayList<>());
        keyTemplate.setRockerList(new ArrayList<>());
        keyTemplate.setIsShowKeyBtn(host.isShowKeyBtn());
        keyTemplate.setAlph(host.getAlpha());
        // The package name field takes AppState.selectedTag, not the host's package name.
        keyTemplate.setPackageName(AppState.selectedTag);
        keyTemplate.setMouseOpenBean(host.getMouseOpenBean());
        keyTemplate.setDelayed(host.getDelayed());
        joystickTemplate.setKeyTemplate(keyTemplate);
        return joystickTemplate;
    }

    public KeyMappingData.KeyTemplate createKeyTemplate() {
        KeyMappingData.KeyTemplate keyTemplate = new KeyMappingData.KeyTemplate();
        keyTemplate.setxScale(host.getXScale());
        keyTemplate.setyScale(host.getYScale());
        keyTemplate.setNormalKeyList(new ArrayList<>());
        keyTemplate.setRockerList(new ArrayList<>());
        keyTemplate.setIsShowKeyBtn(host.isShowKeyBtn());
        keyTemplate.setAlph(host.getAlpha());
        keyTemplate.setPackageName(AppState.selectedTag);
        keyTemplate.setMouseOpenBean(host.getMouseOpenBean());
        keyTemplate.setDelayed(host.getDelayed());
        return keyTemplate;
    }

    public KeyMappingData.CopyNormalKey createCopyNormalKey(String copyKeyName) {
        KeyMappingData.CopyNormalKey copyNormalKey = new KeyMappingData.CopyNormalKey();
        copyNormalKey.setKeyMode(1);
        copyNormalKey.setKeyName(copyKeyName);
        copyNormalKey.setSeriesClickTimes(0);
        return copyNormalKey;
    }

    /**
     * Removes the config stored in the host's config map under the name of the view registered for
     * this code. Nothing happens when the code has no view or the view's name is empty. The name
     * is read from the stored view, so this must run before that view leaves KeyViewStore.
     */
    public void removeKeyMapping(Integer keyView) {
        Map<String, Object> keyConfigs = host.getConfigMap();
        KeyViewStore store = host.getKeyViewStore();
        KeyBoardDragView dragView = store.getKeyView(keyView);
        if (dragView != null) {
            String key = dragView.getKeyName();
            if (!TextUtils.isEmpty(key)) {
                keyConfigs.remove(key);
            }
        }
    }

    /**
     * Copies the delay from the KeyboardInjectManager entry for the host's package, plus the
     * mouse-open settings when the entry has them. With no entry, the host keeps its current
     * values.
     */
    public void loadInjectedData() {
        if(KeyboardInjectManager.mappingByPackage.get(host.getPackageName()) != null){
            KeyMappingData injectData = KeyboardInjectManager.mappingByPackage.get(host.getPackageName());
            host.setDelayed(injectData.getDelayed());
            if(injectData.getMouseOpeanBean() != null){
                host.setMouseOpenBean(injectData.getMouseOpeanBean());
            }
        }
    }
}
