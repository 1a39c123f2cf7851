package com.dortabex.center.ui.inject;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.SendKeysData2;
import com.dortabex.center.bean.WeaponsDepot;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.MyKeyEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.CombinationUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.StringHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pad's key mappings, beside KeyboardInjectManager for keyboard and mouse. Each game package has
 * a recommended mapping (from the server), the user's own mapping and the last used template, in
 * three sets: regular pads, single-handle pads (BluetoothDeviceUtils.isSpecialSubClass) and the
 * virtual pad (no handle, "virtual_toggle" on). Each map is kept in a JSON file under
 * files/dortabex/data; templates go to the injection server as "set_key", or over GATT.
 */
public class InjectKeyManager {

    public static Map<String, KeyMappingData> recommendMappings = new HashMap<>();
    public static Map<String, KeyMappingData> singleRecommendMappings = new HashMap<>();
    public static Map<String, KeyMappingData> virtualRecommendMappings = new HashMap<>();
    public static Map<String, KeyMappingData> customMappings = new HashMap<>();
    public static Map<String, KeyMappingData> singleCustomMappings = new HashMap<>();
    public static Map<String, KeyMappingData> virtualCustomMappings = new HashMap<>();
    public static Map<String, KeyMappingData.KeyTemplate> lastTemplates = new HashMap<>();
    public static Map<String, KeyMappingData.KeyTemplate> singleLastTemplates = new HashMap<>();
    public static Map<String, KeyMappingData.KeyTemplate> virtualLastTemplates = new HashMap<>();

    /**
     * File names under the data directory. The single and virtual sets use the same names with a
     * "single_" or "virtual_" prefix, as their callers write them.
     */
    public static final String recommendFilePath = "/inject_key_recommend.txt";
    public static final String customFilePath = "/inject_key_custom.txt";
    public static final String lastFilePath = "/inject_key_last.txt";
    public static final String CUSTOM_FILE_PATH = customFilePath;
    public static final String LAST_FILE_PATH = lastFilePath;

    private static final InjectKeyManager instance = new InjectKeyManager();
    private final Gson gson = new Gson();
    private String dataDir;

    private InjectKeyManager() {
    }

    public static InjectKeyManager getInstance() {
        return instance;
    }

    /**
     * Loads every map from its file; a missing or unreadable file leaves the map empty.
     */
    public void init(Context context) {
        File dir = new File(new File(context.getFilesDir(), "dortabex"), "data");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dataDir = dir.getPath();
        Type mappingType = new TypeToken<Map<String, KeyMappingData>>() {
        }.getType();
        Type templateType = new TypeToken<Map<String, KeyMappingData.KeyTemplate>>() {
        }.getType();
        recommendMappings = readMap(recommendFilePath, mappingType);
        singleRecommendMappings = readMap("/single_inject_key_recommend.txt", mappingType);
        virtualRecommendMappings = readMap("/virtual_inject_key_recommend.txt", mappingType);
        customMappings = readMap(customFilePath, mappingType);
        singleCustomMappings = readMap("/single_inject_key_custom.txt", mappingType);
        virtualCustomMappings = readMap("/virtual_inject_key_custom.txt", mappingType);
        lastTemplates = readTemplates(lastFilePath, templateType);
        singleLastTemplates = readTemplates("/single_inject_key_last.txt", templateType);
        virtualLastTemplates = readTemplates("/virtual_inject_key_last.txt", templateType);
    }

    private String resolve(String name) {
        String path = name.trim();
        return (path.startsWith("/") || path.startsWith("\\")) ? dataDir + path : dataDir + "/" + path;
    }

    private String readFile(String name) {
        if (dataDir == null || TextUtils.isEmpty(name)) {
            return null;
        }
        synchronized (this) {
            return FileUtils.readFile(resolve(name));
        }
    }

    private <T> Map<String, T> readMap(String name, Type type) {
        try {
            String src = readFile(name);
            if (!TextUtils.isEmpty(src)) {
                Map<String, T> map = gson.fromJson(src, type);
                if (map != null) {
                    return map;
                }
            }
        } catch (Exception e) {
            LogUtils2.logError("InjectKeyManager read " + name + ": " + e);
        }
        return new HashMap<>();
    }

    /**
     * Last templates are kept at the 1920-wide reference size, so they are scaled to this screen
     * when read.
     */
    private Map<String, KeyMappingData.KeyTemplate> readTemplates(String name, Type type) {
        Map<String, KeyMappingData.KeyTemplate> map = readMap(name, type);
        try {
            KeyboardInjectManager.getInstance().prepareTemplates(map);
        } catch (Exception e) {
            LogUtils2.logError("InjectKeyManager scale " + name + ": " + e);
        }
        return map;
    }

    /**
     * Writes data as JSON to the named file under the data directory, in the background.
     */
    public void saveToFile(final Object data, final String name) {
        if (dataDir == null || TextUtils.isEmpty(name)) {
            return;
        }
        ZApplication.runLowPriority(new Runnable() {
            @Override
            public void run() {
                synchronized (InjectKeyManager.this) {
                    try {
                        FileUtils.writeFile(gson.toJson(data), true, resolve(name), false);
                    } catch (Exception e) {
                        LogUtils2.logError("InjectKeyManager write " + name + ": " + e);
                    }
                }
            }
        });
    }

    public void writeMappingFile(Object data, String name) {
        saveToFile(data, name);
    }

    /**
     * Saves the names of the user's combination (team) keys for a game, under the game's package
     * (with "single" appended for single-handle pads).
     */
    public void saveMappings(List<String> names, String key) {
        saveToFile(names, key);
    }

    public List<String> readStringList(String key) {
        try {
            String src = readFile(key);
            if (!TextUtils.isEmpty(src)) {
                return gson.fromJson(src, new TypeToken<List<String>>() {
                }.getType());
            }
        } catch (Exception e) {
            LogUtils2.logError("InjectKeyManager readStringList " + key + ": " + e);
        }
        return null;
    }

    public List<String> getCustomCombos(String key) {
        return readStringList(key);
    }

    private static Map<String, KeyMappingData> currentRecommendMappings() {
        if (BluetoothDeviceUtils.isVirtualToggleOn()) {
            return virtualRecommendMappings;
        }
        return BluetoothDeviceUtils.isSpecialSubClass() ? singleRecommendMappings : recommendMappings;
    }

    private static Map<String, KeyMappingData> customMappingsFor(boolean isVirtual) {
        if (isVirtual) {
            return virtualCustomMappings;
        }
        return BluetoothDeviceUtils.isSpecialSubClass() ? singleCustomMappings : customMappings;
    }

    private static String customFileFor(boolean isVirtual) {
        if (isVirtual) {
            return "/virtual_inject_key_custom.txt";
        }
        return BluetoothDeviceUtils.isSpecialSubClass() ? "/single_inject_key_custom.txt" : customFilePath;
    }

    private static String recommendFileFor(Map<String, KeyMappingData> map) {
        if (map == virtualRecommendMappings) {
            return "/virtual_inject_key_recommend.txt";
        }
        return map == singleRecommendMappings ? "/single_inject_key_recommend.txt" : recommendFilePath;
    }

    /**
     * Scales downloaded mappings to this screen (as KeyboardInjectManager does for its own).
     */
    public List<KeyMappingData> prepareMappings(List<KeyMappingData> mappings) {
        return KeyboardInjectManager.getInstance().prepareMappings(mappings);
    }

    /**
     * Keeps a downloaded recommended mapping for its package (and child package) in the set of
     * the connected pad, and saves that set.
     */
    public void putRecommendMapping(KeyMappingData mapping) {
        if (mapping == null || TextUtils.isEmpty(mapping.getPackName())) {
            return;
        }
        Map<String, KeyMappingData> map = currentRecommendMappings();
        map.put(mapping.getPackName(), mapping);
        if (!TextUtils.isEmpty(mapping.getChildPackName())) {
            map.put(mapping.getChildPackName(), mapping);
        }
        saveToFile(map, recommendFileFor(map));
    }

    /**
     * Scales a template from the 1920-wide reference layout to this screen before it is applied.
     */
    public void adaptKeyTemplate(KeyMappingData.KeyTemplate template) {
        if (template != null) {
            KeyboardInjectManager.getInstance().rescaleTemplate(template);
        }
    }

    /**
     * Fills a template from the editor before it is saved: the game's delay and, for a smart FPS
     * mapping, the weapon data with the editor's bag positions.
     */
    public KeyMappingData.KeyTemplate buildKeyTemplate(KeyMappingData.KeyTemplate template, String packageName, int delay, DragLinearLayoutPositionInfo info) {
        return KeyboardInjectManager.getInstance().prepareTemplateForSave(currentRecommendMappings(), template, packageName, delay, info);
    }

    /**
     * Sends a pad template to the injection server as "set_key", or over GATT when the pad maps by
     * itself. The weapon data for the FPS assist goes along.
     */
    public void sendKeyTemplate(KeyMappingData.KeyTemplate template) {
        if (template == null) {
            return;
        }
        boolean isVirtual = BluetoothDeviceUtils.isDeviceConnected() && PackageUtils.isInjectServiceReady();
        if (BluetoothDeviceUtils.isGattMode() && !isVirtual) {
            GattManager.getInstance().sendKeyTemplate(template);
            return;
        }
        SendKeysData2 data = new SendKeysData2();
        data.setAction("set_key");
        JsonElement json = gson.toJsonTree(template);
        KeyboardInjectManager.getInstance().addGestureLists(json);
        data.setKeys(StringHelper.encode(gson.toJson(json)));
        SocketClient.getInstance().sendDataToJava(gson.toJson(data));
        sendZfpsDepot();
    }

    /**
     * Sends the selected game's weapon data, with the user's sensitivity groups, as "set_zfps2".
     */
    public void sendZfpsDepot() {
        KeyMappingData mapping = currentRecommendMappings().get(AppState.selectedTag);
        if (mapping == null || mapping.getPropInfo() == null) {
            return;
        }
        try {
            WeaponsDepot depot = new WeaponsDepot();
            depot.setInfo(mapping.getPropInfo().getInfo());
            depot.setDefaultSensGroup(mapping.getPropInfo().getCombo());
            CombinationUtils.loadSensGroup(AppState.selectedTag);
            depot.setUserSensGroup(CombinationUtils.getSensGroup(AppState.selectedTag));
            SendKeysData2 data = new SendKeysData2();
            data.setAction("set_zfps2");
            data.setKeys(StringHelper.encode(gson.toJson(depot)));
            SocketClient.getInstance().sendDataToJava(gson.toJson(data));
        } catch (Exception e) {
            LogUtils2.logError("InjectKeyManager sendZfpsDepot: " + e);
        }
    }

    /**
     * Whether the selected game's mapping offers the collimator for the connected handle: the
     * mapping lists the handle names that have it.
     */
    public boolean hasCollimator() {
        KeyMappingData mapping = currentRecommendMappings().get(AppState.selectedTag);
        if (mapping == null || mapping.getCollimator() == null) {
            return false;
        }
        for (String name : mapping.getCollimator()) {
            if (name != null && AppState.userIdText.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupported() {
        return hasCollimator();
    }

    /**
     * False only when the selected game's recommended template of that name has not been
     * downloaded yet (it has no key template).
     */
    public boolean isTemplateReady(String templateName) {
        KeyMappingData mapping = currentRecommendMappings().get(AppState.selectedTag);
        if (mapping == null || mapping.getJoystickTemplateList() == null || TextUtils.isEmpty(templateName)) {
            return true;
        }
        for (KeyMappingData.JoystickTemplate template : mapping.getJoystickTemplateList()) {
            if (templateName.equals(template.getTemplateName()) && template.getKeyTemplate() == null) {
                return false;
            }
        }
        return true;
    }

    public boolean isTemplateDownloaded(String templateName) {
        return isTemplateReady(templateName);
    }

    private static boolean isLoggedIn() {
        return !TextUtils.isEmpty(DefaultPrefs.getInstance().getString("key_account_name", ""));
    }

    /**
     * After a login: fetches the account's own pad templates.
     */
    public void checkAccount() {
        if (isLoggedIn()) {
            syncMappings();
        }
    }

    /**
     * Downloads the user's pad templates ("userkey") and merges them into the user's mappings of
     * the connected pad: local templates stay, templates only on the server are added.
     */
    public void syncMappings() {
        if (!isLoggedIn()) {
            return;
        }
        final boolean isVirtual = BluetoothDeviceUtils.isVirtualToggleOn();
        HttpRequester.ParamBuilder params = new HttpRequester.ParamBuilder().addDeviceId().addAppInfo().addAccountName();
        new HttpRequester.RequestBuilder()
                .setUseCache(false)
                .setForceNetwork(true)
                .setRequestUrl(ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userkey", params))
                .build()
                .executeWithTag(new ResponseCallback<PageItem<KeyMappingData>>() {
                    @Override
                    public void onSuccess(PageItem<KeyMappingData> response, boolean fromCache) {
                        if (response == null || response.getData() == null) {
                            return;
                        }
                        List<KeyMappingData> rows = prepareMappings(response.getData().getRows());
                        if (rows == null) {
                            return;
                        }
                        Map<String, KeyMappingData> map = customMappingsFor(isVirtual);
                        for (KeyMappingData remote : rows) {
                            if (remote != null && !TextUtils.isEmpty(remote.getPackName())) {
                                mergeTemplates(map, remote);
                            }
                        }
                        saveToFile(map, customFileFor(isVirtual));
                        BusProvider.post(new MyKeyEvent());
                    }

                    @Override
                    public void onFailed(PageItem<KeyMappingData> response) {
                        LogUtils2.logError("InjectKeyManager syncMappings failed");
                    }
                }, "userkey");
    }

    private static void mergeTemplates(Map<String, KeyMappingData> map, KeyMappingData remote) {
        KeyMappingData local = map.get(remote.getPackName());
        if (local == null || local.getJoystickTemplateList() == null || local.getJoystickTemplateList().isEmpty()) {
            map.put(remote.getPackName(), remote);
            return;
        }
        if (remote.getJoystickTemplateList() == null) {
            return;
        }
        List<KeyMappingData.JoystickTemplate> merged = new ArrayList<>(local.getJoystickTemplateList());
        for (KeyMappingData.JoystickTemplate template : remote.getJoystickTemplateList()) {
            boolean known = false;
            for (KeyMappingData.JoystickTemplate own : local.getJoystickTemplateList()) {
                if (own.getTemplateName() != null && own.getTemplateName().equals(template.getTemplateName())) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                merged.add(template);
            }
        }
        local.setJoystickTemplateList(merged);
    }

    /**
     * Uploads the user's mapping of a game (after an edit, or with isRemove after a template was
     * removed), and marks the result in AppConfig.syncSuccess.
     */
    public void removeTemplateMapping(final String packageName, boolean isRemove, final boolean isVirtual) {
        final Map<String, KeyMappingData> map = isVirtual ? virtualCustomMappings : customMappings;
        KeyMappingData data = map.get(packageName);
        if (data == null) {
            return;
        }
        ResponseCallback<BaseDataResult<Object>> callback = new ResponseCallback<BaseDataResult<Object>>() {
            @Override
            public void onSuccess(BaseDataResult<Object> result, boolean fromCache) {
                com.dortabex.center.application.AppConfig.syncSuccess = true;
            }

            @Override
            public void onFailed(BaseDataResult<Object> result) {
                com.dortabex.center.application.AppConfig.syncSuccess = false;
            }
        };
        if (isRemove && (data.getJoystickTemplateList() == null || data.getJoystickTemplateList().isEmpty())) {
            ApiClient.getInstance().removeUserKey(packageName, callback);
        } else {
            ApiClient.getInstance().addUserKey(data.getGameId(), data.getGameName(), packageName, gson.toJson(data), callback);
        }
    }

    public void renameJoystickTemplate(String packageName, String newName, String oldName, TemplateCallback callback) {
        renameJoystickTemplate(packageName, newName, oldName, callback, BluetoothDeviceUtils.isVirtualToggleOn());
    }

    /**
     * Renames the user's template on the server; the local copy takes the new name once the server
     * has accepted it.
     */
    public void renameJoystickTemplate(String packageName, final String newName, String oldName,
                                       final TemplateCallback callback, boolean isVirtual) {
        KeyMappingData data = customMappingsFor(isVirtual).get(packageName);
        final KeyMappingData.JoystickTemplate template = findTemplate(data, oldName);
        if (template == null) {
            finish(callback, false);
            return;
        }
        template.setTemplateName(newName);
        String json = gson.toJson(data);
        template.setTemplateName(oldName);
        upload(data, packageName, json, isVirtual, callback, new Runnable() {
            @Override
            public void run() {
                template.setTemplateName(newName);
            }
        });
    }

    public void removeJoystickTemplate(String packageName, String templateName, TemplateCallback callback) {
        removeJoystickTemplate(packageName, templateName, callback, BluetoothDeviceUtils.isVirtualToggleOn());
    }

    /**
     * Removes the user's template on the server (the whole mapping when it is the game's only one);
     * the local copy follows once the server has accepted it.
     */
    public void removeJoystickTemplate(final String packageName, String templateName,
                                       final TemplateCallback callback, final boolean isVirtual) {
        final Map<String, KeyMappingData> map = customMappingsFor(isVirtual);
        final KeyMappingData data = map.get(packageName);
        final KeyMappingData.JoystickTemplate template = findTemplate(data, templateName);
        if (template == null) {
            finish(callback, false);
            return;
        }
        final List<KeyMappingData.JoystickTemplate> templates = data.getJoystickTemplateList();
        if (templates.size() == 1) {
            ApiClient.getInstance().removeUserKey(packageName, resultCallback(callback, isVirtual, new Runnable() {
                @Override
                public void run() {
                    map.remove(packageName);
                }
            }));
            return;
        }
        int index = templates.indexOf(template);
        templates.remove(index);
        String json = gson.toJson(data);
        templates.add(index, template);
        upload(data, packageName, json, isVirtual, callback, new Runnable() {
            @Override
            public void run() {
                templates.remove(template);
            }
        });
    }

    private static KeyMappingData.JoystickTemplate findTemplate(KeyMappingData data, String name) {
        if (data == null || data.getJoystickTemplateList() == null || name == null) {
            return null;
        }
        for (KeyMappingData.JoystickTemplate template : data.getJoystickTemplateList()) {
            if (name.equals(template.getTemplateName())) {
                return template;
            }
        }
        return null;
    }

    private void upload(KeyMappingData data, String packageName, String json, boolean isVirtual,
                        TemplateCallback callback, Runnable onAccepted) {
        ApiClient.getInstance().addUserKey(data.getGameId(), data.getGameName(), packageName, json,
                resultCallback(callback, isVirtual, onAccepted));
    }

    private ResponseCallback<BaseDataResult<Object>> resultCallback(final TemplateCallback callback,
                                                                    final boolean isVirtual, final Runnable onAccepted) {
        return new ResponseCallback<BaseDataResult<Object>>() {
            @Override
            public void onSuccess(BaseDataResult<Object> result, boolean fromCache) {
                onAccepted.run();
                saveToFile(customMappingsFor(isVirtual), customFileFor(isVirtual));
                BusProvider.post(new MyKeyEvent());
                finish(callback, true);
            }

            @Override
            public void onFailed(BaseDataResult<Object> result) {
                finish(callback, false);
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                finish(callback, false);
            }
        };
    }

    private static void finish(TemplateCallback callback, boolean success) {
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
        callback.onComplete();
        callback.onFinish();
    }
}
