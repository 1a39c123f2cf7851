package com.dortabex.center.ui.inject;

import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.AppInfos;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.Configuration;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.bean.GameOffsetHelper;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.PackageNameIdMappingTable;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.manager.GameListManager;
import com.dortabex.center.business.manager.PackageIdCache;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.callback.ActionCallback;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.widget.ImageCompareView;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.NotchUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.ScreenUtils;
import com.dortabex.center.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game side of the mapping: the screen scale against the 1920x1080 reference layout, the
 * games that the mapping supports and the ones the user added, the per-game settings sent to the
 * injection server (configuration, stay vision, sight switch, game list) and the loading of a
 * game's key mapping when it starts.
 */
public class InjectGameManager {
    /** Reference layout size that templates are drawn for. */
    private static final float BASE_WIDTH = 1920f;
    private static final float BASE_HEIGHT = 1080f;
    private static final String STAY_VISION_GAME = "com.tencent.tmgp.sgame";

    public static float scaleX = 1f;
    public static float scaleY = 1f;
    /** Packages of the games that the mapping supports (from the server's game list). */
    public static List<String> serverPackageNames = new ArrayList<>();
    public static boolean mappingLoaded;

    private static final InjectGameManager instance = new InjectGameManager();
    private final Gson gson = new Gson();
    private final MineGame mineGame = new MineGame();

    private InjectGameManager() {
    }

    public static InjectGameManager getInstance() {
        return instance;
    }

    /**
     * The games the user added by hand from the installed apps, kept by package name in the
     * pref "mine_game_packages".
     */
    public static class MineGame {
        private final Map<String, ApplicationInfo> infos = new HashMap<>();

        public Map<String, ApplicationInfo> getInfos() {
            return infos;
        }
    }

    public void init() {
        initScale(false);
        List<String> packages = gson.fromJson(DefaultPrefs.getInstance().getString("mine_game_packages", "[]"),
                new TypeToken<List<String>>() {
                }.getType());
        Map<String, ApplicationInfo> installed = PackageUtils.getInstalledAppMap(ZApplication.getAppContext());
        mineGame.infos.clear();
        if (packages != null) {
            for (String pkg : packages) {
                if (installed.get(pkg) != null) {
                    mineGame.infos.put(pkg, installed.get(pkg));
                }
            }
        }
    }

    /**
     * Reads the screen size (long side, short side) and sets scaleX and scaleY against the
     * reference layout.
     */
    public void initScale(boolean force) {
        int[] size = SystemUtils.getScreenSize(force);
        if (size == null || size[0] <= 0 || size[1] <= 0) {
            return;
        }
        AppState.screenLongSide = size[0];
        AppState.screenShortSide = size[1];
        scaleX = size[0] / BASE_WIDTH;
        scaleY = size[1] / BASE_HEIGHT;
        CalibrationManager.scale = scaleY;
    }

    /**
     * The default key size in pixels: 100 at the reference size.
     */
    public int getScalePercent() {
        return (int) (100 * scaleY);
    }

    public MineGame getMineGame() {
        return mineGame;
    }

    private void saveMineGames() {
        DefaultPrefs.getInstance().putString("mine_game_packages", gson.toJson(new ArrayList<>(mineGame.infos.keySet())));
    }

    public void addInstalledApp(ApplicationInfo info) {
        if (info != null) {
            mineGame.infos.put(info.packageName, info);
            saveMineGames();
        }
    }

    public void removeInstalledApp(ApplicationInfo info) {
        if (info != null) {
            mineGame.infos.remove(info.packageName);
            saveMineGames();
        }
    }

    /**
     * The installed apps (system apps left out) that the user has not added yet. An empty list
     * means the app list could not be read.
     */
    public List<AppInfos> getAppInfos() {
        List<AppInfos> list = new ArrayList<>();
        for (Map.Entry<String, ApplicationInfo> entry : PackageUtils.getInstalledAppMap(ZApplication.getAppContext()).entrySet()) {
            if (mineGame.infos.containsKey(entry.getKey())
                    || entry.getKey().equals(ZApplication.getAppContext().getPackageName())) {
                continue;
            }
            AppInfos appInfos = new AppInfos();
            appInfos.setAdd(false);
            appInfos.setApplicationInfo(entry.getValue());
            list.add(appInfos);
        }
        return list;
    }

    /**
     * Fetches the games that the mapping supports.
     */
    public void fetchPackageList() {
        ApiClient.getInstance().getGameList(new ResponseCallback<BaseRowResult<PackageNameIdMappingTable>>() {
            @Override
            public void onSuccess(BaseRowResult<PackageNameIdMappingTable> result, boolean fromCache) {
                if (result == null || result.getData() == null || result.getData().getRows() == null) {
                    return;
                }
                List<String> names = new ArrayList<>();
                for (PackageNameIdMappingTable.NameIdMappingTable row : result.getData().getRows()) {
                    if (row != null && !TextUtils.isEmpty(row.getPackName())) {
                        names.add(row.getPackName());
                    }
                }
                PackageIdCache.getInstance().cacheMappings(result.getData().getRows());
                serverPackageNames = names;
                mappingLoaded = true;
            }

            @Override
            public void onFailed(BaseRowResult<PackageNameIdMappingTable> result) {
                LogUtils2.logError("InjectGameManager fetchPackageList failed");
            }
        });
    }

    /**
     * Tells the injection server which packages are games, so that it starts mapping when one
     * turns to landscape.
     */
    public void sendGameList(List<GameInfoList> games) {
        List<String> names = new ArrayList<>();
        for (GameInfoList game : games) {
            if (game != null && !TextUtils.isEmpty(game.getPackname())) {
                names.add(game.getPackname());
            }
        }
        names.addAll(mineGame.infos.keySet());
        // the server matches the foreground app by uid: each game goes as {packageName, uid}
        List<com.zennemex.injectmotionevent.bean.AppInfo> packages = new ArrayList<>();
        for (String name : names) {
            int uid = -1;
            try {
                uid = ZApplication.getAppContext().getPackageManager().getApplicationInfo(name, 0).uid;
            } catch (Exception e) {
                // not installed: the server looks the uid up when the game starts
            }
            packages.add(new com.zennemex.injectmotionevent.bean.AppInfo(name, uid));
        }
        JsonObject json = new JsonObject();
        json.addProperty("action", "set_game");
        json.addProperty("games", gson.toJson(packages));
        SocketClient.getInstance().sendDataToJava(json.toString());
    }

    /**
     * Stay vision (keeping the view while the skill key is held) exists for one game only.
     */
    public boolean isStayVisionEnabled() {
        return STAY_VISION_GAME.equals(AppState.selectedTag);
    }

    public void sendStayVision() {
        if (!isStayVisionEnabled()) {
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("action", "stayVision");
        json.addProperty("visionSwitch", DefaultPrefs.getInstance().getBoolean("wzry_stayvision_switch", false));
        SocketClient.getInstance().sendDataToJava(json.toString());
    }

    /**
     * Switches the sight of the first or the second weapon on the server.
     */
    public void sendSightConvert(boolean isFirstWeapon) {
        JsonObject json = new JsonObject();
        json.addProperty("action", "sightConvert");
        json.addProperty("isFirstWeapon", isFirstWeapon);
        SocketClient.getInstance().sendDataToJava(json.toString());
    }

    /**
     * Fills the game's display settings (screen, notch) and sends them to the server.
     */
    public void fillConfiguration(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        initScale(false);
        Configuration config = ConfigManager.getInstance().getConfiguration(packageName);
        config.setPkgName(packageName);
        config.setWidth(AppState.screenLongSide);
        config.setHeight(AppState.screenShortSide);
        config.setNotchSize(ScreenUtils.checkPackageNotchSupport(packageName)
                ? NotchUtils.getStatusBarHeight(ZApplication.getAppContext()) : 0);
        FloatWindowManager.getInstance().sendAction("configuration#" + gson.toJson(config));
        FloatWindowManager.getInstance().sendAction("currRotation#" + AppState.refreshCount + "#" + packageName);
        ConfigManager.getInstance().notifyListeners();
    }

    static Map<String, KeyMappingData> currentMappings() {
        if (BluetoothDeviceUtils.isSpecialDeviceConnected()) {
            return KeyboardInjectManager.mappingByPackage;
        }
        if (BluetoothDeviceUtils.isVirtualToggleOn()) {
            return InjectKeyManager.virtualRecommendMappings;
        }
        return BluetoothDeviceUtils.isSpecialSubClass() ? InjectKeyManager.singleRecommendMappings : InjectKeyManager.recommendMappings;
    }

    private static Map<String, KeyMappingData.KeyTemplate> currentLastTemplates() {
        if (BluetoothDeviceUtils.isVirtualToggleOn()) {
            return InjectKeyManager.virtualLastTemplates;
        }
        return BluetoothDeviceUtils.isSpecialSubClass() ? InjectKeyManager.singleLastTemplates : InjectKeyManager.lastTemplates;
    }

    /**
     * Sends the selected game's template to the server: the last one used, else the first
     * recommended one. Without a recommended mapping it is fetched first ("keymapping2", or
     * "keyMouseMap" for keyboards). With send false the mapping is only fetched.
     */
    public void loadKeyMapping(final boolean send) {
        final String packageName = AppState.selectedTag;
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        final boolean keyboard = BluetoothDeviceUtils.isSpecialDeviceConnected();
        KeyMappingData mapping = currentMappings() == null ? null : currentMappings().get(packageName);
        if (mapping != null) {
            if (send) {
                sendTemplate(packageName, mapping, keyboard);
            }
            return;
        }
        HttpRequester.ParamBuilder params = new HttpRequester.ParamBuilder().addDeviceId().addAppInfo()
                .addParam(packageName)
                .addParam(AppState.screenLongSide + "*" + AppState.screenShortSide)
                .addParam(Build.MODEL)
                .addIntParam(keyboard ? 3 : BluetoothDeviceUtils.isSpecialSubClass() ? 1 : 2)
                .addIntParam(DeviceInfo.subClass);
        String act = keyboard ? "keyMouseMap" : "keymapping2";
        new HttpRequester.RequestBuilder()
                .setUseCache(true)
                .setCacheKey(ApiUrlBuilder.hashParams(packageName, act))
                .setRequestUrl(ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), act, params))
                .build()
                .executeWithTag(new ResponseCallback<PageItem<KeyMappingData>>() {
                    @Override
                    public void onSuccess(PageItem<KeyMappingData> result, boolean fromCache) {
                        if (result == null || result.getData() == null) {
                            return;
                        }
                        List<KeyMappingData> rows = KeyboardInjectManager.getInstance().prepareMappings(result.getData().getRows());
                        if (rows == null || rows.isEmpty() || rows.get(0) == null) {
                            return;
                        }
                        if (keyboard) {
                            KeyboardInjectManager.getInstance().updateMappings(rows);
                        } else {
                            InjectKeyManager.getInstance().putRecommendMapping(rows.get(0));
                        }
                        if (send && packageName.equals(AppState.selectedTag)) {
                            sendTemplate(packageName, rows.get(0), keyboard);
                        }
                    }

                    @Override
                    public void onFailed(PageItem<KeyMappingData> result) {
                        LogUtils2.logError("InjectGameManager loadKeyMapping failed for " + packageName);
                    }
                }, act);
    }

    private void sendTemplate(String packageName, KeyMappingData mapping, boolean keyboard) {
        KeyMappingData.KeyTemplate template = keyboard
                ? KeyboardInjectManager.getInstance().loadLastTemplate().get(packageName)
                : currentLastTemplates().get(packageName);
        if (template == null && mapping.getJoystickTemplateList() != null && !mapping.getJoystickTemplateList().isEmpty()) {
            template = mapping.getJoystickTemplateList().get(0).getKeyTemplate();
        }
        if (template == null) {
            return;
        }
        if (keyboard) {
            KeyboardInjectManager.getInstance().sendTemplate(template);
        } else {
            InjectKeyManager.getInstance().sendKeyTemplate(template);
        }
    }

    /**
     * Downloads one recommended template by id and stores it in the game's recommended mapping.
     */
    public void fetchTemplate(String templateId, ActionCallback callback) {
        loadKeyMapDetail(templateId, callback);
    }

    public void loadKeyMapDetail(String templateId, ActionCallback callback) {
        loadTemplateDetail("keymapping2", templateId, false, callback);
    }

    public void loadKeyMouseMapDetail(String templateId, ActionCallback callback) {
        loadTemplateDetail("keyMouseMap", templateId, true, callback);
    }

    private void loadTemplateDetail(String act, final String templateId, final boolean keyboard, final ActionCallback callback) {
        final String packageName = AppState.selectedTag;
        HttpRequester.ParamBuilder params = new HttpRequester.ParamBuilder().addDeviceId().addAppInfo()
                .addParam(packageName)
                .addParam(AppState.screenLongSide + "*" + AppState.screenShortSide)
                .addParam(Build.MODEL)
                .addParam(templateId);
        new HttpRequester.RequestBuilder()
                .setUseCache(false)
                .setForceNetwork(true)
                .setRequestUrl(ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), act, params))
                .build()
                .executeWithTag(new ResponseCallback<PageItem<KeyMappingData>>() {
                    @Override
                    public void onSuccess(PageItem<KeyMappingData> result, boolean fromCache) {
                        List<KeyMappingData> rows = result == null || result.getData() == null ? null
                                : KeyboardInjectManager.getInstance().prepareMappings(result.getData().getRows());
                        KeyMappingData.JoystickTemplate found = null;
                        if (rows != null && !rows.isEmpty() && rows.get(0) != null && rows.get(0).getJoystickTemplateList() != null) {
                            for (KeyMappingData.JoystickTemplate template : rows.get(0).getJoystickTemplateList()) {
                                if (template.getKeyTemplate() != null && (templateId.equals(template.getTemplateId()) || found == null)) {
                                    found = template;
                                }
                            }
                        }
                        if (found == null) {
                            callback.onComplete();
                            return;
                        }
                        storeTemplate(packageName, found, keyboard);
                        callback.onResult(found.getTemplateName(), found.getTemplateId());
                    }

                    @Override
                    public void onFailed(PageItem<KeyMappingData> result) {
                        callback.onComplete();
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                        callback.onComplete();
                    }
                }, act);
    }

    /**
     * Puts a downloaded template into the same-named entry of the game's recommended mapping and
     * saves the mapping.
     */
    private void storeTemplate(String packageName, KeyMappingData.JoystickTemplate downloaded, boolean keyboard) {
        Map<String, KeyMappingData> map = keyboard ? KeyboardInjectManager.mappingByPackage : currentMappings();
        KeyMappingData mapping = map == null ? null : map.get(packageName);
        if (mapping == null || mapping.getJoystickTemplateList() == null) {
            return;
        }
        for (KeyMappingData.JoystickTemplate template : mapping.getJoystickTemplateList()) {
            if (downloaded.getTemplateName() != null && downloaded.getTemplateName().equals(template.getTemplateName())) {
                template.setKeyTemplate(downloaded.getKeyTemplate());
            }
        }
        if (keyboard) {
            KeyboardInjectManager.getInstance().saveMappingFile(mapping);
        } else {
            InjectKeyManager.getInstance().putRecommendMapping(mapping);
        }
    }

    /**
     * The selected game's helper for this phone model (safe distances and scale of its
     * calibration points), or null.
     */
    public KeyMappingData.GameHelper getGameHelper() {
        Map<String, KeyMappingData> map = currentMappings();
        KeyMappingData mapping = map == null ? null : map.get(AppState.selectedTag);
        if (mapping == null || mapping.getGameHelpers() == null) {
            return null;
        }
        return mapping.getGameHelpers().get(Build.MODEL);
    }

    /**
     * Calibrates the selected recommended template against the points the user placed on the
     * game's screen, then loads the template again, placed by the offsets measured, before the
     * result is reported.
     */
    public void loadSelectTemplateAndCompare(final String templateId, int positionSize, List<Point> points, int rotation,
                                             final ImageCompareView.CompareCallback callback) {
        Map<String, KeyMappingData> map = currentMappings();
        KeyMappingData mapping = map == null ? null : map.get(AppState.selectedTag);
        final boolean keyboard = BluetoothDeviceUtils.isSpecialDeviceConnected();
        if (mapping != null && mapping.getJoystickTemplateList() != null) {
            for (KeyMappingData.JoystickTemplate template : mapping.getJoystickTemplateList()) {
                if (templateId != null && templateId.equals(template.getTemplateId())) {
                    KeyboardInjectManager.getInstance().calibrateScreenPoints(positionSize, points, rotation,
                            template.getKeyTemplate(), templateId, template.getTemplateName(), new ImageCompareView.CompareCallback() {
                                @Override
                                public void onStart() {
                                    callback.onStart();
                                }

                                @Override
                                public void onSuccess(final ImageCompareView.CompareResult result) {
                                    // the offsets are kept (updateOffsetHelper) before the answer comes
                                    loadTemplateDetail(keyboard ? "keyMouseMap" : "keymapping2", templateId, keyboard, new ActionCallback() {
                                        @Override
                                        public void onComplete() {
                                            callback.onSuccess(result);
                                        }

                                        @Override
                                        public void onResult(String name, String id) {
                                            callback.onSuccess(result);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                }

                                @Override
                                public void onError(ImageCompareView.CompareResult result) {
                                    callback.onError(result);
                                }
                            });
                    return;
                }
            }
        }
        callback.onError(null);
    }

    /**
     * The safe distances measured for a game's calibration points, at the scale they were
     * measured at; kept in the pref "game_offset_" + package.
     */
    public GameOffsetHelper getOffsetHelper(String packageName) {
        String json = DefaultPrefs.getInstance().getString("game_offset_" + packageName, "");
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, GameOffsetHelper.class);
    }

    public void updateOffsetHelper(String packageName, int value, int value2, int value3, float yScale) {
        GameOffsetHelper helper = new GameOffsetHelper();
        helper.setValue(value);
        helper.setValue2(value2);
        helper.setValue3(value3);
        helper.setyScale(yScale);
        DefaultPrefs.getInstance().putString("game_offset_" + packageName, gson.toJson(helper));
    }

    /**
     * Shows the game's notes (its "gameTips" in the game list, one per line) over the game.
     */
    public void loadGameDesc(String packageName, String handleName, boolean showAgain) {
        List<GameInfoList> games = GameListManager.getInstance().gameList;
        if (games == null) {
            return;
        }
        for (GameInfoList game : games) {
            if (game != null && packageName.equals(game.getPackname()) && !TextUtils.isEmpty(game.getGameTips())) {
                List<String> tips = new ArrayList<>(Arrays.asList(game.getGameTips().split("\n")));
                FloatWindowManager.getInstance().showGameGuide(tips, showAgain);
                return;
            }
        }
    }
}
