package com.dortabex.center.ui.inject;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.Configuration;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.GameOffsetHelper;
import com.dortabex.center.bean.GameidBean;
import com.dortabex.center.bean.Gesture;
import com.dortabex.center.bean.GesturePoint;
import com.dortabex.center.bean.GesturePosition;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.MouseOpenBean;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.SendKeyboardData;
import com.dortabex.center.bean.SendKeysData2;
import com.dortabex.center.bean.WeaponsDepot;
import com.dortabex.center.business.manager.FpsModeManager;
import com.dortabex.center.business.network.NetWorkCode;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.http.api.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.MyKeyEvent;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.AppInfoUtils;
import com.dortabex.center.common.util.FileUtil;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.listener.SwitchListener;
import com.dortabex.center.ui.gatt.KeyAlias;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.weapon.WeaponsMgr;
import com.dortabex.center.ui.widget.ImageCompareView;
import com.dortabex.center.utils.BagInfoProvider;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.KeyTemplateUtils;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.SensGroupUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton that keeps three static maps. userMappings holds the user's own mappings per package,
 * localMappings the recommended ones, and keyTemplates the last used templates. It converts
 * templates between the 1920-wide reference layout and this screen, and sends them over the socket
 * or GATT. init must run before any other method, because the maps start as null.
 */
public class InjectKeyboardManager {

    public static Map<String, KeyMappingData> userMappings;
    public static Map<String, KeyMappingData.KeyTemplate> keyTemplates;
    public static Map<String, KeyMappingData> localMappings;
    /**
     * File names are relative to dataDir. The leading slash makes the loaders append them
     * directly.
     */
    public static final String customFilePath = "/" + AppInfoUtils.getAppName(AppContext.get()) + "_" + "inject_keyboard_custom" + ".txt";
    public static final String recommendFilePath = "/" + AppInfoUtils.getAppName(AppContext.get()) + "_" + "inject_keyboard_recommend" + ".txt";
    public static final String lastFilePath = "/" + AppInfoUtils.getAppName(AppContext.get()) + "_" + "inject_keyboard_last" + ".txt";
    public static Gson gson = new Gson();
    public static Map<Integer, String> keyNames = new HashMap<>();
    public static Map<String, Integer> keyCodes = new HashMap<>();
    public static Map<String, String> keyReplaceMap = new HashMap<>();

    /**
     * Created when the class loads, and the file name fields above need the application context to
     * already exist.
     */
    private static final InjectKeyboardManager instance = new InjectKeyboardManager();

    private String dataDir;

    private InjectKeyboardManager() {

    }

    public static InjectKeyboardManager getInstance() {
        return instance;
    }

    /**
     * Set by refreshWeapons or setWeaponsDepot, and read by getSensGroupValue.
     */
    private WeaponsDepot weaponsDepot;

    /**
     * 子项ID到父项ID的映射表。
     */
    public Map<String, String> parentIdMap = new HashMap<>();

    /**
     * 初始化方法。
     */
    public void init(Context context) {
        // The key name tables have to be filled before any loading, because rescaling loaded
        // templates fills empty key names from them.
        initKeyNameTables();
        userMappings = new HashMap<>();
        keyTemplates = new HashMap<>();
        localMappings = new HashMap<>();

        // dataDir must be set before the loaders run. Otherwise their paths would begin with the
        // text "null".
        ensureDataDir(context);

        // Each loader assigns its static map itself on success. On a missing or unreadable file it
        // returns null without touching the map, so the empty maps created above remain.
        loadUserMappings(customFilePath);
        loadRecommendMappings(recommendFilePath);
        // A file holding JSON null parses to null and would null the field, so these checks
        // restore empty maps.
        if (null == localMappings) {
            localMappings = new HashMap<>();
        }
        if (null == userMappings) {
            userMappings = new HashMap<>();
        }

        // loadLastTemplates returns an empty map for an empty or unparseable file, so null only
        // comes from JSON null content.
        keyTemplates = loadLastTemplates();
        if (null == keyTemplates) {
            keyTemplates = new HashMap<>();
        }

        // This runs on every start and always rewrites the custom file, even when nothing was
        // removed.
        cleanJoystickTemplates();
    }

    private void cleanJoystickTemplates() {
        Map<String, KeyMappingData> mappings = userMappings;
        if (null != mappings) {
            Iterator<Map.Entry<String, KeyMappingData>> iterator = mappings.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, KeyMappingData> mappingEntry = iterator.next();
                KeyMappingData data = mappingEntry.getValue();
                if (null != data) {
                    List<KeyMappingData.JoystickTemplate> templates = data.getJoystickTemplateList();
                    if (null != templates) {
                        // Iterates backwards so that removing index i does not skip the next
                        // element.
                        for (int i = templates.size() - 1; i >= 0; --i) {
                            KeyMappingData.JoystickTemplate template = templates.get(i);
                            if (null == template) {
                                continue;
                            }

                            KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                            if (null == keyTemplate) {
                                // A joystick template without a key template is removed. Null
                                // entries are skipped and stay in the list.
                                templates.remove(i);
                                continue;
                            }
                        }
                    }
                }
            }

            // Saves the whole user map, including packages that did not change.
            saveJsonAsync(mappings, customFilePath);
        }
    }

    private void ensureDataDir(Context context) {
        File dataDir = new File(context.getFilesDir(), "dortabex");
        dataDir = new File(dataDir, "data");
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        this.dataDir = dataDir.getPath();
    }

    /**
     * 保存推荐方案的键键鼠配置数据。
     */
    public void saveRecommendMappings(List<KeyMappingData> keyMappingDataList) {
        // Adapts the list in place, merges it into the current recommended map by package name,
        // and saves it.
        Map<String, KeyMappingData> mappings = putMappingsByPackage(prepareMappings(keyMappingDataList));
        localMappings = mappings;
        saveJsonAsync(mappings, recommendFilePath);
    }

    public Map<String, KeyMappingData.KeyTemplate> loadLastTemplates() {
        Map<String, KeyMappingData.KeyTemplate> templates = new HashMap<>();
        try {
            String filePath = lastFilePath;
            filePath = filePath.trim();
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            // A path starting with a slash or backslash is appended to dataDir as it is. Any other
            // path gets a "/" in between. "/a.txt" and "a.txt" both become dataDir + "/a.txt".
            if (!filePath.startsWith("/") && !filePath.startsWith("\\")) {
                filePath = dataDir + "/" + filePath;
            } else {
                filePath = dataDir + filePath;
            }

            String data = null;
            synchronized (this) {
                data = FileUtil.readFile(filePath);
            }
            // An empty file gives an empty map, not null.
            if (TextUtils.isEmpty(data)) {
                return templates;
            }

            Type type = new TypeToken<Map<String, KeyMappingData.KeyTemplate>>() {
            }.getType();
            // If parsing throws, templates still holds the empty map made above, which is what
            // gets returned.
            templates = gson.fromJson(data, type);

            try {
                // Rescaling changes entries in place, so a failure part-way keeps whatever was
                // already rescaled.
                templates = rescaleTemplates(templates);
            } catch (Exception e) {
                //ignored
            }

            return templates;
        } catch (Exception e) {
            //ignored
        }
        return templates;
    }

    /**
     * 将键键鼠映射数据集合按照包名放入推荐方案映射表。
     *
     * @param keyMappingDataList 键键鼠映射数据集合
     */
    public Map<String, KeyMappingData> putMappingsByPackage(List<KeyMappingData> keyMappingDataList) {
        // When localMappings exists, entries are written straight into it, so the returned map is
        // that same object.
        Map<String, KeyMappingData> mappings = localMappings;
        if (null == localMappings) {
            mappings = new HashMap<>();
        }

        String json = new Gson().toJson(keyMappingDataList);

        if (null == keyMappingDataList) {
            return mappings;
        }

        for (KeyMappingData data : keyMappingDataList) {
            if (null == data) {
                continue;
            }

            if (TextUtils.isEmpty(data.getPackName())) {
                continue;
            }

            // Later items with the same package name replace earlier ones.
            mappings.put(data.getPackName(), data);
            if (TextUtils.isEmpty(data.getChildPackName())) {
                continue;
            }

            // A child package shares the same data object as its parent package, so a change made
            // through either key is visible through both.
            mappings.put(data.getChildPackName(), data);
        }

        return mappings;
    }

    /**
     * 直接将键鼠数据集合按照包名格式化到map中。
     *
     * @param dataList 键键鼠映射数据集合
     */
    public Map<String, KeyMappingData> buildPackageMap(List<KeyMappingData> dataList) {
        // Unlike putMappingsByPackage, this always starts from an empty map and leaves
        // localMappings alone.
        Map<String, KeyMappingData> mappings = new HashMap<>();

        if (null == dataList) {
            return mappings;
        }

        for (KeyMappingData data : dataList) {
            if (null == data) {
                continue;
            }

            if (TextUtils.isEmpty(data.getPackName())) {
                continue;
            }

            mappings.put(data.getPackName(), data);
            if (TextUtils.isEmpty(data.getChildPackName())) {
                continue;
            }

            mappings.put(data.getChildPackName(), data);
        }

        return mappings;
    }

    /**
     * 发送按键模板数据。
     *
     * @param keyTemplate 键键鼠模板实体
     */
    public void sendTemplate(KeyMappingData.KeyTemplate keyTemplate) {
        if (null == keyTemplate) {
            return;
        }
        boolean isMouseLessGame = DeviceUtils.isInjectMode() && PackageUtils.isSupported();
        // GATT is used only when the device is in GATT mode and the game does not qualify for the
        // mouse-less inject path.
        boolean isGattGame = DeviceUtils.isGattMode() && !isMouseLessGame;

        if (isGattGame) {
            GattManager.getInstance().sendKeyBoardTemplate(keyTemplate);

            refreshWeapons();
            applyWeaponsSupport(keyTemplate, false);
            // The GATT path returns here, so no set_keyboard message goes over the socket for it.
            return;
        } else {
            WeaponsDepot depot = keyTemplate.getWeaponsDepot();
            LogUtils.debug("FpsValue-log", "" + new Gson().toJson(depot));
            if (null != depot
                    && FpsModeManager.getInstance().isEnabled()
                    && isMouseLessGame) {

                if (LogUtils.isDebug) {
                    LogUtils.error("" + gson.toJson(depot), "sendToJavaInject");
                }

                // Bags missing their mirror data get the default bags. A depot without any bags is
                // sent as it is.
                if (null != depot.bags) {
                    if (null == depot.bags.timesMirror) {
                        WeaponsDepot.BagInfo bags = BagInfoProvider.getDefaultBags();
                        depot.setBags(bags);
                    }
                }

                String key = gson.toJson(depot);
                key = ResourceUtils.encode(key);

                SendKeysData2 sendKeysData2 = new SendKeysData2();
                sendKeysData2.setAction("set_zfps");
                sendKeysData2.setKeys(key);

                key = gson.toJson(sendKeysData2);
                SocketClient.getInstance().sendDataToJava(key);
                // The order is set_zfps, then set_zfps2, then set_keyboard at the end of this
                // method.
                sendFpsWeapons();

                // On Android 12 (S) and later, the inject path also feeds the weapons manager,
                // using the keyboard variant.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    applyWeaponsSupport(keyTemplate, true);
                }
            }
        }

        // Every non-GATT call ends here, whether or not FPS data was sent.
        SendKeyboardData sendKeyboardData = new SendKeyboardData();
        String key = buildTemplateJson(keyTemplate);

        sendKeyboardData.setAction("set_keyboard");
        sendKeyboardData.setKeys(ResourceUtils.encode(key));
        key = gson.toJson(sendKeyboardData);
        SocketClient.getInstance().sendDataToJava(key);
    }

    private void applyWeaponsSupport(KeyMappingData.KeyTemplate template, boolean keyboard) {
        if (LogUtils.isDebug && null != template) {
            LogUtils.error(new Gson().toJson(template), "e1Data2");
        }

        // The depot is filled before the null check, so a null template is passed to
        // fillWeaponsDepot as well.
        KeyTemplateUtils.fillWeaponsDepot(template, AppConfig.selectedTag, 2);

        WeaponsMgr mgr = WeaponsMgr.getInstance();
        // The manager is stopped first, so every early return below leaves it stopped.
        mgr.setRunning(false);

        if (null == template) {
            return;
        }

        String packName = AppConfig.selectedTag;
        // Weapons support runs only for this one package and only when the device enables it.
        if (!"com.tencent.tmgp.pubgmhd".equals(packName)) {
            return;
        }

        if (!DeviceUtils.isWeaponsMgrEnabled()) {
            return;
        }

        WeaponsDepot depot = template.getWeaponsDepot();
        LogUtils.info("WeaponsMgr weaponsDepot " + new Gson().toJson(depot));
        if (null == depot) {
            return;
        }

        boolean multiFuc0 = false;
        List<KeyMappingData.NormalKey> normalKeyList = template.getNormalKeyList();
        if (null == normalKeyList)
            return;
        out:
        for (KeyMappingData.NormalKey normalKey : normalKeyList) {
            if (null == normalKey) {
                continue;
            }

            List<KeyMappingData.MultiFunctionKey> functionKeyList =
                    normalKey.getMultiFunctionKeyList();
            if (null != functionKeyList) {
                for (KeyMappingData.MultiFunctionKey function : functionKeyList) {
                    if (null == function) {
                        continue;
                    }
                    // Only a key in mode 14 enables weapons support. The labelled break leaves
                    // both loops at the first one found.
                    if (function.getKeyMode() == 14) {
                        multiFuc0 = true;
                        break out;
                    }
                }
            }

        }

        if (!multiFuc0) {
            return;
        }

        // Without zfps support, the manager stays stopped even when every check above passed.
        if (AppConfig.supportZfps) {
            LogUtils.info("WeaponsMgr support zfps");
            mgr.loadDepot(depot);
            mgr.startOrStop(true, keyboard);
        }

    }

    /**
     * 将按键模板数据转成json字符串。
     *
     * @param keyTemplate 键键鼠按键模板数据
     * @return 返回生成的json字符串
     */
    private String buildTemplateJson(KeyMappingData.KeyTemplate keyTemplate) {
        // Builds the JSON sent with the "set_keyboard" action. It returns null only for a null
        // template.
        if (null == keyTemplate) {
            return null;
        }

        JsonObject keyTemplateObj = new JsonObject();

        int delayed = keyTemplate.getDelayed();
        keyTemplateObj.addProperty("delayed", Integer.valueOf(delayed));


        Configuration info = ConfigManager.getInstance().getConfiguration(keyTemplate.getPackageName());
        // The notch size is only sent in display modes 2 and 3. Every other mode sends 0.
        if (info.getDisplayStatus() == 3
                || info.getDisplayStatus() == 2) {
            keyTemplateObj.addProperty("notchSize", Integer.valueOf(info.getNotchSize()));
        } else {
            keyTemplateObj.addProperty("notchSize", Integer.valueOf(0));
        }
        List<KeyMappingData.NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
        if (null != normalKeyList && normalKeyList.size() > 0) {
            JsonArray normalKeyArray = new JsonArray();

            // packageName and normalKeyList are only written when there is at least one normal
            // key, so a template without them still sends delayed and notchSize.
            keyTemplateObj.addProperty("packageName", keyTemplate.getPackageName());

            keyTemplateObj.add("normalKeyList", normalKeyArray);

            for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                if (null == normalKey) {
                    continue;
                }

                JsonObject normalKeyObj = new JsonObject();
                normalKeyArray.add(normalKeyObj);

                if (!TextUtils.isEmpty(normalKey.getKeyName())) {
                    normalKeyObj.addProperty("keyName", normalKey.getKeyName());
                }

                List<KeyMappingData.MultiFunctionKey> functionKeyList =
                        normalKey.getMultiFunctionKeyList();
                if (null != functionKeyList && functionKeyList.size() > 0) {
                    JsonArray keyMappings = new JsonArray();

                    normalKeyObj.add("multiFunctionKeyList", keyMappings);
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : functionKeyList) {
                        if (null == multiFunctionKey) {
                            continue;
                        }

                        JsonObject multiFunctionKeyObj = new JsonObject();
                        keyMappings.add(multiFunctionKeyObj);

                        multiFunctionKeyObj.addProperty("keyMode",
                                multiFunctionKey.getKeyMode());

                        KeyMappingData.Position position = multiFunctionKey.getPosition();
                        if (null != position) {
                            JsonObject positionObj = toPositionJson(position.getX(), position.getY());
                            multiFunctionKeyObj.add("position", positionObj);
                        }

                        int keyMode = multiFunctionKey.getKeyMode();
                        switch (keyMode) {
                            case 0:
                            case 1: {
                                // For modes 0 and 1, a positive click count sends the series-click
                                // fields and leaves releaseMouse out. A count of zero or less
                                // sends only releaseMouse.
                                if (multiFunctionKey.getSeriesClickTimes() > 0) {
                                    multiFunctionKeyObj.addProperty("seriesClickTimes",
                                            multiFunctionKey.getSeriesClickTimes());
                                    multiFunctionKeyObj.addProperty("seriesClickMode",
                                            multiFunctionKey.getSeriesClickMode());
                                } else {
                                    multiFunctionKeyObj.addProperty("releaseMouse",
                                            multiFunctionKey.getReleaseMouse());
                                }
                            }
                            break;

                            case 3: {
                                KeyMappingData.GestureProp gestureProp =
                                        multiFunctionKey.getGestureProp();
                                if (null != gestureProp) {
                                    List<Gesture> gestureList = new ArrayList<>();

                                    // Gestures are flattened into one entry per point. Each entry
                                    // carries exactly one position, which is why only index 0 is
                                    // read below.
                                    flattenGestures(gestureProp, gestureList);

                                    JsonArray gestures = new JsonArray();
                                    for (Gesture gesture : gestureList) {
                                        JsonObject point0 = new JsonObject();

                                        List<GesturePosition> positionList =
                                                gesture.getGesturePositionList();
                                        point0.addProperty("x", positionList.get(0).getX());
                                        point0.addProperty("y", positionList.get(0).getY());
                                        point0.addProperty("sid", positionList.get(0).getSid());

                                        JsonArray gesturePositions = new JsonArray();
                                        gesturePositions.add(point0);


                                        JsonObject point = new JsonObject();
                                        point.addProperty("action", gesture.getAction());
                                        point.addProperty("time", gesture.getTime());
                                        point.add("gesturePositionList", gesturePositions);
                                        gestures.add(point);
                                    }
                                    multiFunctionKeyObj.addProperty("gestureMode",
                                            multiFunctionKey.getGestureMode());
                                    multiFunctionKeyObj.addProperty("gestureCount",
                                            multiFunctionKey.getGestureCount());
                                    multiFunctionKeyObj.addProperty("cycleInterval",
                                            multiFunctionKey.getCycleInterval());
                                    multiFunctionKeyObj.addProperty("gestureDelay",
                                            gestureProp.getGestureDelay());
                                    multiFunctionKeyObj.add("gestureList", gestures);
                                }
                            }
                            break;

                            case 7: {
                                KeyMappingData.NomMoveRelateProp moveRelateProp =
                                        multiFunctionKey.getNomMoveRelateProp();
                                if (null != moveRelateProp) {
                                    JsonObject moveRelateProp0 = new JsonObject();
                                    multiFunctionKeyObj.add("nomMoveRelateProp", moveRelateProp0);

                                    int screenRange = moveRelateProp.getScreenRange();
                                    int radiusSize = moveRelateProp.getRadiusSize();
                                    int sensitivity = moveRelateProp.getSensitivity();
                                    int opposite = moveRelateProp.getOpposite();
                                    int continuity = moveRelateProp.getContinuity();
                                    int borderRelease = moveRelateProp.getBorderRelease();
                                    moveRelateProp0.addProperty("screenRange", screenRange);
                                    // Radii are stored in reference units and sent in screen
                                    // pixels. For example, 200 at yScale 1.25 becomes 250.
                                    moveRelateProp0.addProperty("radiusSize", (int) (radiusSize * InjectGameManager.scaleY));
                                    moveRelateProp0.addProperty("sensitivity", sensitivity);
                                    moveRelateProp0.addProperty("opposite", opposite);
                                    // Continuity is only sent for screen range 2, and
                                    // borderRelease only for other ranges. Each is written only
                                    // when its value is 1.
                                    if (screenRange == 2) {
                                        if (continuity == 1) {
                                            moveRelateProp0.addProperty("continuity", continuity);
                                        }
                                    } else {
                                        if (borderRelease == 1) {
                                            moveRelateProp0.addProperty("borderRelease", borderRelease);
                                        }
                                    }

                                }
                            }
                            break;

                            case 8: {
                                multiFunctionKeyObj.addProperty("longClickTime",
                                        multiFunctionKey.getLongClickTime());
                            }
                            break;

                            case 9: {
                                multiFunctionKeyObj.addProperty("separate",
                                        multiFunctionKey.getSeparate());
                            }
                            break;

                            case 10: {
                                KeyMappingData.RangeClickProp rangeClickProp =
                                        multiFunctionKey.getRangeClickProp();
                                if (null != rangeClickProp) {
                                    JsonObject rangeClickProp0 = new JsonObject();
                                    multiFunctionKeyObj.add("rangeClickProp", rangeClickProp0);

                                    rangeClickProp0.addProperty("rangeSize", (int)(rangeClickProp.getRockerSize() * InjectGameManager.scaleY));
                                }
                            }
                            break;
                            case 11: {
                                KeyMappingData.DirectionKey directionKey =
                                        multiFunctionKey.getDirectionKey();
                                if (null != directionKey) {
                                    JsonObject directionKey0 = new JsonObject();
                                    multiFunctionKeyObj.add("directionKey", directionKey0);

                                    directionKey0.addProperty("direction", directionKey.getDirection());
                                    directionKey0.addProperty("radiusSize", (int) (directionKey.getRadiusSize() * InjectGameManager.scaleY));
                                    directionKey0.addProperty("moveSpeed", directionKey.getMoveSpeed());
                                }
                            }
                            break;

                            case 12: {
                                KeyMappingData.FpsShoot fpsShoot =
                                        multiFunctionKey.getFpsShoot();
                                if (null != fpsShoot) {
                                    JsonObject fpsShootObj = new JsonObject();
                                    multiFunctionKeyObj.add("fpsShoot", fpsShootObj);

                                    if (fpsShoot.getSeriesClickTimes() > 0) {
                                        fpsShootObj.addProperty("seriesClickTimes",
                                                fpsShoot.getSeriesClickTimes());
                                        fpsShootObj.addProperty("seriesClickMode",
                                                fpsShoot.getSeriesClickMode());
                                    }

                                    fpsShootObj.addProperty("moveSens", fpsShoot.getMoveSens());

                                    int[] fpsSens = fpsShoot.getFpsSens();

                                    JsonArray fpsSensArray = new JsonArray();
                                    for (int sens : fpsSens) {
                                        fpsSensArray.add(sens);
                                    }
                                    fpsShootObj.add("fpsSens", fpsSensArray);

                                    fpsShootObj.addProperty("interval", fpsShoot.getInterval());

                                    KeyMappingData.FpsSwitchKey[][] switchKeys = fpsShoot.getSwitchKeys();
                                    if (null != switchKeys) {
                                        JsonArray switchKeyArray0 = new JsonArray();

                                        for (int i = 0; i < switchKeys.length; i++) {
                                            KeyMappingData.FpsSwitchKey[] keys =
                                                    switchKeys[i];
                                            JsonArray switchKeyArray = new JsonArray();

                                            // Each row of switchKeys is one group. A group is
                                            // emitted only if its first key exists and has a sign.
                                            // Otherwise the whole row is skipped, because the
                                            // break leaves it unadded.
                                            for (int j = 0; j < keys.length; j++) {
                                                KeyMappingData.FpsSwitchKey key = keys[j];
                                                if (j == 0) {
                                                    if (null == key
                                                            || TextUtils.isEmpty(key.getSign())) {
                                                        break;
                                                    }

                                                    // The row's array is attached once, on its first
                                                    // valid key. Later keys append to the same array
                                                    // through the reference.
                                                    switchKeyArray0.add(switchKeyArray);
                                                }

                                                // Null or unsigned keys after the first are dropped
                                                // one by one, and the rest of the row is still sent.
                                                if (null == key) {
                                                    continue;
                                                }

                                                if (TextUtils.isEmpty(key.getSign())) {
                                                    continue;
                                                }

                                                JsonObject switchKey = new JsonObject();


                                                switchKey.addProperty("sign", key.getSign());
                                                String keyValue = key.getKey();
                                                // A key value with an entry in KeyAlias.nameToHidCode
                                                // is sent in its mapped form. Otherwise it is sent
                                                // unchanged.
                                                if (null != KeyAlias.nameToHidCode.get(keyValue)) {
                                                    keyValue = KeyAlias.nameToHidCode.get(keyValue);
                                                }
                                                switchKey.addProperty("key", keyValue);
                                                switchKey.addProperty("name", key.getName());
                                                // gId and cId are the row and column indexes in the
                                                // original 2D array. Skipped keys leave gaps in cId
                                                // rather than renumbering.
                                                switchKey.addProperty("gId", i);
                                                switchKey.addProperty("cId", j);
                                                int[] switchFpsSens = key.getFpsSens();
                                                JsonArray switchFpsSensArray = new JsonArray();

                                                for (int sens : switchFpsSens) {
                                                    switchFpsSensArray.add(sens);
                                                }
                                                switchKey.add("fpsSens", switchFpsSensArray);
                                                KeyMappingData.Position kPosition = key.getPosition();
                                                if (null != kPosition) {
                                                    JsonObject kPositionObj =
                                                            toPositionJson(kPosition.getX(), kPosition.getY());
                                                    switchKey.add("position", kPositionObj);
                                                }
                                                switchKeyArray.add(switchKey);
                                            }

                                        }

                                        // switchKeys and resetKey are sent together, and only when
                                        // at least one group survived.
                                        if (switchKeyArray0.size() > 0) {
                                            fpsShootObj.add("switchKeys", switchKeyArray0);
                                            fpsShootObj.addProperty("resetKey", fpsShoot.getResetKey());
                                        }
                                    }
                                }
                            }
                            break;

                            case 17: {
                                // Mode 17 goes out as keyMode 1. Adding the same property again
                                // replaces the value written above.
                                multiFunctionKeyObj.addProperty("keyMode", 1);
                                multiFunctionKeyObj.addProperty("releaseMouse",
                                        multiFunctionKey.getReleaseMouse());
                            }
                            break;

                            case 19: {
                                multiFunctionKeyObj.addProperty("increaseOrDecrease",
                                        multiFunctionKey.getIncreaseOrDecrease());
                            }
                            break;
                        }

                        // isCopy is always written, even as 0. The copy block is only added when
                        // it is 1 and a copy key exists.
                        int isCopy = multiFunctionKey.getIsCopy();
                        multiFunctionKeyObj.addProperty("isCopy", isCopy);
                        if (isCopy == 1) {
                            KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                            if (null != copyNormalKey) {
                                JsonObject copyKeyObj = new JsonObject();
                                multiFunctionKeyObj.add("copyNormalKey", copyKeyObj);

                                copyKeyObj.addProperty("keyName", copyNormalKey.getKeyName());
                                copyKeyObj.addProperty("keyMode",
                                        copyNormalKey.getKeyMode());

                                KeyMappingData.Position copyPosition = copyNormalKey.getPosition();
                                if (null != copyPosition) {
                                    // Orientation, mouse, mouse-rocker and copy positions are cut
                                    // to whole numbers before sending, so 12.7 goes out as 12.0.
                                    // Multi-function key positions keep their fractions.
                                    JsonObject copyPositionObj = toPositionJson((int) copyPosition.getX(), (int) copyPosition.getY());
                                    copyKeyObj.add("position", copyPositionObj);
                                }

                                switch (copyNormalKey.getKeyMode()) {
                                    case 0:
                                    case 1: {
                                        copyKeyObj.addProperty("seriesClickTimes",
                                                copyNormalKey.getSeriesClickTimes());
                                        copyKeyObj.addProperty("seriesClickMode",
                                                copyNormalKey.getSeriesClickMode());
                                        copyKeyObj.addProperty("releaseMouse",
                                                copyNormalKey.getReleaseMouse());
                                    }
                                    break;

                                    case 3: {
                                        KeyMappingData.GestureProp copyGestureProp = copyNormalKey.getGestureProp();
                                        if (null != copyGestureProp) {
                                            List<Gesture> gestureList = new ArrayList<>();

                                            flattenGestures(copyGestureProp, gestureList);

                                            JsonArray gestures = new JsonArray();
                                            for (Gesture gesture : gestureList) {
                                                JsonObject point0 = new JsonObject();

                                                List<GesturePosition> positionList =
                                                        gesture.getGesturePositionList();
                                                point0.addProperty("x", positionList.get(0).getX());
                                                point0.addProperty("y", positionList.get(0).getY());
                                                point0.addProperty("sid", positionList.get(0).getSid());

                                                JsonArray gesturePositions = new JsonArray();
                                                gesturePositions.add(point0);


                                                JsonObject point = new JsonObject();
                                                point.addProperty("action", gesture.getAction());
                                                point.addProperty("time", gesture.getTime());
                                                point.add("gesturePositionList", gesturePositions);
                                                gestures.add(point);
                                            }
                                            copyKeyObj.addProperty("gestureMode",
                                                    copyNormalKey.getGestureMode());
                                            copyKeyObj.addProperty("gestureCount",
                                                    copyNormalKey.getGestureCount());
                                            copyKeyObj.addProperty("cycleInterval",
                                                    copyNormalKey.getCycleInterval());
                                            copyKeyObj.addProperty("gestureDelay",
                                                    copyGestureProp.getGestureDelay());
                                            copyKeyObj.add("gestureList", gestures);
                                        }
                                    }
                                    break;

                                    case 8: {
                                        copyKeyObj.addProperty("longClickTime",
                                                copyNormalKey.getLongClickTime());
                                    }
                                    break;

                                    case 9: {
                                        copyKeyObj.addProperty("separate",
                                                copyNormalKey.getSeparate());
                                    }
                                    break;

                                    case 10: {
                                        KeyMappingData.RangeClickProp rangeClickProp =
                                                copyNormalKey.getRangeClickProp();
                                        if (null != rangeClickProp) {
                                            JsonObject rangeClickProp0 = new JsonObject();
                                            rangeClickProp0.addProperty("rangeSize", (int) (rangeClickProp.getRockerSize() * InjectGameManager.scaleY));
                                            copyKeyObj.add("rangeClickProp", rangeClickProp0);
                                        }
                                    }
                                    break;

                                    case 11: {
                                        KeyMappingData.DirectionKey directionKey =
                                                copyNormalKey.getDirectionKey();
                                        if (null != directionKey) {
                                            JsonObject directionKey0 = new JsonObject();
                                            directionKey0.addProperty("direction", directionKey.getDirection());
                                            directionKey0.addProperty("radiusSize", (int) (directionKey.getRadiusSize() * InjectGameManager.scaleY));
                                            directionKey0.addProperty("moveSpeed", directionKey.getMoveSpeed());
                                            copyKeyObj.add("directionKey", directionKey0);
                                        }
                                    }
                                    break;

                                    case 17: {
                                        multiFunctionKeyObj.addProperty("keyMode", 1);
                                        copyKeyObj.addProperty("seriesClickTimes",
                                                copyNormalKey.getSeriesClickTimes());
                                        copyKeyObj.addProperty("seriesClickMode",
                                                copyNormalKey.getSeriesClickMode());
                                        copyKeyObj.addProperty("releaseMouse",
                                                copyNormalKey.getReleaseMouse());

                                    }
                                    break;

                                    case 19: {
                                        copyKeyObj.addProperty("increaseOrDecrease",
                                                copyNormalKey.getIncreaseOrDecrease());
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        KeyMappingData.OrientationKey orientationKey = keyTemplate.getOrientationKey();

        if (null != orientationKey) {
            KeyMappingData.Position position = orientationKey.getPosition();
            if (null != position) {
                JsonObject orientationKey0 = new JsonObject();
                keyTemplateObj.add("orientationKey", orientationKey0);

                orientationKey0.addProperty("keyName", orientationKey.getKeyName());
                JsonObject positionObj = toPositionJson((int) position.getX(), (int) position.getY());
                orientationKey0.add("position", positionObj);
                orientationKey0.addProperty("radiusSize", (int) (orientationKey.getRadiusSize() * InjectGameManager.scaleY));
                orientationKey0.addProperty("moveSpeed", orientationKey.getMoveSpeed());

                orientationKey0.addProperty("topKeyName", orientationKey.getTopKeyName());
                orientationKey0.addProperty("bottomKeyName", orientationKey.getBottomKeyName());
                orientationKey0.addProperty("leftKeyName", orientationKey.getLeftKeyName());
                orientationKey0.addProperty("rightKeyName", orientationKey.getRightKeyName());
            }

        }

        KeyMappingData.Mouse mouse = keyTemplate.getMouse();
        if (null != mouse) {
            KeyMappingData.Position position = mouse.getPosition();
            if (null != position) {
                JsonObject mouseObj = new JsonObject();
                keyTemplateObj.add("mouse", mouseObj);

                String keyName = mouse.getKeyName();
                int mouseMode = mouse.getMouseMode();
                int radiusSize = mouse.getRadiusSize();
                int borderRelease = mouse.getBorderRelease();
                int firstSens = mouse.getFirstSens();
                int secondSens = mouse.getSecondSens();
                String switchKey = mouse.getSwitchKey();

                mouseObj.addProperty("keyName", keyName);

                JsonObject positionObj = toPositionJson((int) position.getX(), (int) position.getY());
                mouseObj.add("position", positionObj);
                mouseObj.addProperty("mouseMode", mouseMode);
                mouseObj.addProperty("radiusSize", radiusSize);
                // borderRelease is never sent in mouse mode 2, and in other modes only when it is
                // 1.
                if (mouseMode == 2) {
                } else {
                    if (borderRelease == 1) {
                        mouseObj.addProperty("borderRelease", borderRelease);
                    }
                }

                mouseObj.addProperty("firstSens", firstSens);

                // The second sensitivity only matters with a switch key, so both are sent together
                // or not at all.
                if (!TextUtils.isEmpty(switchKey)) {
                    mouseObj.addProperty("switchKey", switchKey);
                    mouseObj.addProperty("secondSens", secondSens);
                }

            }

        }


        KeyMappingData.MouseRocker mouseRocker = keyTemplate.getMouseRocker();
        if (null != mouseRocker) {
            KeyMappingData.Position position = mouseRocker.getPosition();
            if (null != position) {
                JsonObject positionObj = toPositionJson((int) position.getX(), (int) position.getY());
                JsonObject mouseRocker0 = new JsonObject();
                keyTemplateObj.add("mouseRocker", mouseRocker0);

                // Unlike the orientation key, the rocker radius goes out unscaled.
                mouseRocker0.addProperty("radiusSize", mouseRocker.getRadiusSize());
                mouseRocker0.addProperty("mouseSpeed", mouseRocker.getMouseSpeed());
                mouseRocker0.add("position", positionObj);
            }
        }

        MouseOpenBean mouseOpenBean = keyTemplate.getMouseOpenBean();
        if (null != mouseOpenBean) {
            JsonObject mouseOpenBean0 = new JsonObject();
            keyTemplateObj.add("mouseOpenBean", mouseOpenBean0);
            List<String> keyOne = mouseOpenBean.getKeyOne();
            List<String> keyTwo = mouseOpenBean.getKeyTwo();

            if (null != keyOne && keyOne.size() > 0) {
                JsonArray keyOneArray = new JsonArray();
                mouseOpenBean0.add("keyOne", keyOneArray);
                for (String key : keyOne) {
                    // Empty key names are dropped, but the keyOne and keyTwo arrays are still
                    // added even if all of their entries were empty.
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    keyOneArray.add(key);
                }
            }

            if (null != keyTwo && keyTwo.size() > 0) {
                JsonArray keyTwoArray = new JsonArray();
                mouseOpenBean0.add("keyTwo", keyTwoArray);
                for (String key : keyTwo) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    keyTwoArray.add(key);
                }
            }
        }

        String template = keyTemplateObj.toString();
        LogUtils.info("InjectKeyboardManager template=" + template);
        return template;
    }

    /**
     * Position keys are upper-case "X" and "Y", unlike the camel-case names used elsewhere in the
     * payload.
     */
    private static JsonObject toPositionJson(float x, float y) {
        JsonObject point = new JsonObject();
        point.addProperty("X", x);//x
        point.addProperty("Y", y);//y
        return point;
    }

    private void flattenGestures(KeyMappingData.GestureProp gestureProp,
                                 List<Gesture> gestureList) {
        List<KeyMappingData.NewGesture> newGestureList = gestureProp.getGestureList();
        // Each point of stroke i becomes its own Gesture, with i as the stroke id. Sorting
        // afterwards interleaves the strokes using Gesture's own ordering.
        for (int i = 0; i < newGestureList.size(); i++) {
            List<GesturePoint> positions = newGestureList.get(i).getPosList();
            for (int j = 0; j < positions.size(); j++) {
                GesturePoint gesturePoint = positions.get(j);
                List<GesturePosition> gesturePositions = new ArrayList<>();
                gesturePositions.add(new GesturePosition(gesturePoint.getX(), gesturePoint.getY(), i));
                Gesture gesture = new Gesture(gesturePoint.getAction(), gesturePoint.getTime(),
                        gesturePositions, i);
                gestureList.add(gesture);
            }

        }
        Collections.sort(gestureList);
    }

    /**
     * 加载用户从服务器下载的键鼠配置。
     */
    public Map<String, KeyMappingData> loadUserMappings(String filePath) {
        try {
            filePath = filePath.trim();
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            if (!filePath.startsWith("/") && !filePath.startsWith("\\")) {
                filePath = dataDir + "/" + filePath;
            } else {
                filePath = dataDir + filePath;
            }

            String data = null;
            synchronized (this) {
                data = FileUtil.readFile(filePath);
            }
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            Type type = new TypeToken<Map<String, KeyMappingData>>() {
            }.getType();
            Map<String, KeyMappingData> mappings = gson.fromJson(data, type);
            // Loading replaces userMappings, and a successful load always assigns it, even to
            // null.
            userMappings = mappings;

            return mappings;
        } catch (Exception e) {
            //ignored
        }
        return null;
    }

    /**
     * 加载推荐方案键鼠配置数据。
     */
    public Map<String, KeyMappingData> loadRecommendMappings(String filePath) {
        try {
            filePath = filePath.trim();
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            if (!filePath.startsWith("/") && !filePath.startsWith("\\")) {
                filePath = dataDir + "/" + filePath;
            } else {
                filePath = dataDir + filePath;
            }

            String data = null;
            synchronized (this) {
                data = FileUtil.readFile(filePath);
            }
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            Type type = new TypeToken<Map<String, KeyMappingData>>() {
            }.getType();
            Map<String, KeyMappingData> mappings = gson.fromJson(data, type);
            // Loading replaces localMappings in the same way.
            localMappings = mappings;
            return mappings;
        } catch (Exception e) {
            //ignored
        }
        return null;
    }

    /**
     * 按包名更新对应的键键鼠配置信息。
     */
    public void putLocalMapping(KeyMappingData data) {
        if (TextUtils.isEmpty(data.getPackName())) {
            return;
        }

        // Only the main package name is stored here, not the child package.
        localMappings.put(data.getPackName(), data);
    }

    /**
     * 在后台线程将数据以json格式保存到文件。
     */
    public void saveJsonAsync(final Object content, final String filePath) {
        ZApplication.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // The path is resolved and the content serialised when the task runs. Changes made
                // to the content after scheduling are therefore included in what gets written.
                String newFilePath = filePath.trim();
                if (TextUtils.isEmpty(newFilePath)) {
                    return;
                }

                if (!newFilePath.startsWith("/") && !newFilePath.startsWith("\\")) {
                    newFilePath = dataDir + "/" + newFilePath;
                } else {
                    newFilePath = dataDir + newFilePath;
                }

                synchronized (InjectKeyboardManager.this) {
                    String data = gson.toJson(content);
                    FileUtil.writeFile(data, true, newFilePath, false);
                }
            }
        });
    }

    /**
     * 准备好传过来的经过预设处理的推荐按键配置数据。
     */
    public List<KeyMappingData> prepareMappings(List<KeyMappingData> mappings) {
        // Prepares downloaded recommended mappings in place. Each game gets its helper before
        // adaptation, because adaptation reads that helper.
        if (null == mappings) {
            return mappings;
        }


        for (KeyMappingData data : mappings) {
            initGameHelper(data);


            adaptJoystickTemplates(data);
        }

        return mappings;
    }

    /**
     * 对按键组合进行适配。
     *
     * @param mappings 按键配置
     * @return 适配后的按键配置。
     */
    public List<KeyMappingData> rescaleMappingList(List<KeyMappingData> mappings) {
        if (null == mappings) {
            return mappings;
        }


        for (KeyMappingData data : mappings) {
            rescaleJoystickTemplates(data);
        }

        return mappings;
    }

    public List<KeyMappingData> normalizeMappingList(List<KeyMappingData> mappings) {
        if (null == mappings) {
            return mappings;
        }


        for (KeyMappingData data : mappings) {
            normalizeJoystickTemplates(data);
        }

        return mappings;
    }

    public Map<String, KeyMappingData.KeyTemplate> rescaleTemplates(Map<String, KeyMappingData.KeyTemplate> templateMap) {
        if (null == templateMap) {
            return templateMap;
        }


        for (Map.Entry<String, KeyMappingData.KeyTemplate> templateEntry : templateMap.entrySet()) {
            rescaleTemplate(templateEntry.getValue());
        }

        return templateMap;
    }

    /**
     * 计算须特殊处理的边缘距离。
     */
    private int computeSafeDistance(String packName,
                                    KeyMappingData.Position position,
                                    Point point,
                                    int orientation,
                                    KeyMappingData.GameHelper gameHelper) {
        // Returns how far the measured point lies from where the reference position should fall at
        // the current scale. Positive means the game draws further from the edge. Returns -10001
        // when no value could be computed, and callers check for that exact number.
        Configuration info = ConfigManager.getInstance()
                .getConfiguration(packName);

        int safeDistance = -10001;
        int x = point.x;
        int y = point.y;
        int px = (int) position.getX();
        int py = (int) position.getY();

        // A point with X at zero or below leaves the sentinel in place, and only the Y correction
        // below can still run.
        if (x > 0) {
            if (info.getDisplayStatus() == 2) {
                if (orientation == 3) {
                    // Reference X above 960 is the right half of the 1920 layout, so it is
                    // measured from the right edge. Otherwise it is measured from the left edge.
                    if (position.getX() > 960.0f) {
                        // In display mode 2 with orientation 3, the right side is measured against
                        // the configured width, and the left side ignores the notch.
                        safeDistance = (int) (info.getWidth() - x - (1920 - px) * InjectGameManager.scaleY);
                    } else {
                        // With X 100, reference X 80 and yScale 1.0, the safe distance is 100 - 80
                        // = 20.
                        safeDistance = (int) (x - px * InjectGameManager.scaleY);
                    }
                } else {
                    if (position.getX() > 960.0f) {
                        // In display mode 2 with other orientations, the right side uses the full
                        // screen width. With screen width 2400, X 2300, reference X 1800 and
                        // yScale 1.0, the result is 2400 - 2300 - 120 = -20.
                        safeDistance = (int) (AppConfig.screenLongSide - x - (1920 - px) * InjectGameManager.scaleY);
                    } else {
                        // In the same mode, the left side also subtracts the notch size, so a
                        // cut-out does not count as offset.
                        safeDistance = (int) (x - info.getNotchSize() - px * InjectGameManager.scaleY);
                    }
                }

            } else {
                if (position.getX() > 960.0f) {
                    safeDistance = (int) (AppConfig.screenLongSide - x - (1920 - px) * InjectGameManager.scaleY);
                } else {
                    safeDistance = (int) (x - px * InjectGameManager.scaleY);
                }
            }
        }

        // A distance of exactly zero returns before the Y correction, so gameHelper's yScale stays
        // as initGameHelper left it.
        if (safeDistance == 0) {
            return safeDistance;
        }

        if (py > 0 && y > 0) {
            float yRatio = (float) y / py;

            float absY = Math.abs(y - py * InjectGameManager.scaleY);

            // The vertical ratio is only replaced when the measured Y misses the scaled reference
            // by more than 10 px. For example, reference Y 500 at yScale 1.25 expects 625, and a
            // measured 640 differs by 15, so it triggers.
            if (absY > 10.0f) {
                // This writes into the shared per-model gameHelper, so every later adaptPosition
                // for this game uses the corrected Y scale.
                gameHelper.setyScale(yRatio);
            }
        }

        return safeDistance;
    }

    /**
     * 初始化gameHelper为空的情况。
     */
    private void initGameHelper(KeyMappingData data) {
        // Gives each game a GameHelper keyed by the device model, so calibration from one model
        // never applies to another model sharing the same data.
        Map<String, KeyMappingData.GameHelper> gameHelperMap = data.getGameHelpers();
        if (null == gameHelperMap) {
            gameHelperMap = new HashMap<>();
            data.setGameHelpers(gameHelperMap);
        }

        KeyMappingData.GameHelper gameHelper = gameHelperMap.get(Build.MODEL);
        if (null == gameHelper) {
            gameHelper = new KeyMappingData.GameHelper();

            gameHelperMap.put(Build.MODEL, gameHelper);
        }

        // The current calibration scale always overwrites the helper's Y scale, which drops any
        // ratio computeSafeDistance stored earlier.
        gameHelper.setyScale(InjectGameManager.scaleY);

        GameOffsetHelper offsetHelper = InjectGameManager.getInstance()
                .getOffsetHelper(data.getPackName());
        if (null != offsetHelper) {
            float oldScale = offsetHelper.getyScale();
            float newScale = InjectGameManager.scaleY;
            // Saved offsets were measured at an older scale, so they are stretched by new over
            // old. With old 1.0, new 1.5 and a saved offset 20, the new safe distance is 30.
            float gamma = newScale / oldScale;
            // The offset helper is moved to the new scale at the same time, so the next call
            // computes gamma against the updated value.
            offsetHelper.setyScale(newScale);
            gameHelper.setSafeDistance((int) (offsetHelper.getValue() * gamma));
            gameHelper.setSafeDistance2((int) (offsetHelper.getValue2() * gamma));
            gameHelper.setSafeDistance3((int) (offsetHelper.getValue3() * gamma));
        }
    }

    /**
     * 校准边缘距离。
     */
    public void calibrateSafeDistance(int regionSize,
                                      List<Point> pointList,
                                      int orientation,
                                      KeyMappingData.KeyTemplate keyTemplate,
                                      String templateId,
                                      String templateName,
                                      ImageCompareView.CompareCallback compareCallback) {
        // Every early failure calls onError(null), so the caller needs no separate null handling.
        if (null == pointList) {
            compareCallback.onError(null);
            return;
        }

        if (null == localMappings) {
            compareCallback.onError(null);
            return;
        }

        KeyMappingData data = localMappings.get(AppConfig.selectedTag);
        if (null == data) {
            compareCallback.onError(null);
            return;
        }

        try {
            initGameHelper(data);

            KeyMappingData.GameHelper gameHelper = data.getGameHelpers().get(Build.MODEL);
            ImageCompareView.CompareResult result = new ImageCompareView.CompareResult();
            result.gameKey = data.getGameId();
            result.imagePath = data.getGameName();
            result.message = data.getPackName();

            // Only the first three points match a reference position. Points after the third still
            // build a region, but it is not stored anywhere.
            for (int i = 0; i < pointList.size(); i++) {
                Point point = pointList.get(i);
                ImageCompareView.Calibration region = new ImageCompareView.Calibration();
                region.keyType = point.x;
                region.x = point.y;
                // keyType and x hold the point, y and width the size, as in KeyboardInjectManager.
                region.y = regionSize;
                region.width = regionSize;

                KeyMappingData.Position position = null;
                String name = null;

                if (i == 0) {
                    position = gameHelper.getPos();
                    name = gameHelper.getName();
                    result.pos1 = region;
                } else if (i == 1) {
                    position = gameHelper.getPos2();
                    name = gameHelper.getName2();
                    result.pos2 = region;
                } else if (i == 2) {
                    position = gameHelper.getPos3();
                    name = gameHelper.getName3();
                    result.pos3 = region;
                }

                // A point is only measured when its reference position has X above 0 and a name.
                // Otherwise that safe distance keeps its earlier value.
                if (null != position
                        && position.getX() > 0.0f
                        && !TextUtils.isEmpty(name)) {
                    int safeDistance =
                            computeSafeDistance(data.getPackName(), position, point, orientation,
                                    gameHelper);
                    // The sentinel from computeSafeDistance leaves both the stored distance and
                    // the region height untouched.
                    if (safeDistance != -10001) {
                        if (i == 0) {
                            gameHelper.setSafeDistance(safeDistance);
                        } else if (i == 1) {
                            gameHelper.setSafeDistance2(safeDistance);
                        } else if (i == 2) {
                            gameHelper.setSafeDistance3(safeDistance);
                        }

                        // The region's height field is used to carry the computed distance back to
                        // the caller.
                        region.height = safeDistance;
                    }
                }
            }

            // The template is saved to the recommended mapping before success is reported, so the
            // caller sees it already stored.
            addTemplateToRecommend(keyTemplate, templateName, templateId);
            result.image = null;
            result.errorCode = 1;
            compareCallback.onSuccess(result);

            // Offsets are saved with the current scale so initGameHelper can stretch them when the
            // scale changes later.
            InjectGameManager.getInstance()
                    .updateOffsetHelper(data.getPackName(), gameHelper.getSafeDistance(),
                            gameHelper.getSafeDistance2(), gameHelper.getSafeDistance3(), InjectGameManager.scaleY);
        } catch (Exception e) {
            compareCallback.onError(null);
            LogUtils.printException(e);
        }
    }

    /**
     * 适配一组摇杆模板中的按键偏移。
     */
    public void adaptJoystickTemplates(KeyMappingData data) {
        // Adapts all joystick templates of one game's mappings to this device. initGameHelper must
        // already have run, because the helper is read without a null check and a missing one
        // throws into the catch below.
        try {
            if (null == data || null == data.getJoystickTemplateList()) {
                return;
            }

            // A value of "1" means the layout already fits, so positions are not shifted.
            boolean isNeedAdapter = !"1".equals(data.getIsDefaultSize());

            KeyMappingData.GameHelper gameHelper = data.getGameHelpers().get(Build.MODEL);
            float screenScale = getScreenScale();

            Log.e("screen adapter",
                            "safeDistance: " + gameHelper.getSafeDistance() + "   safeDistance2: " + gameHelper.getSafeDistance2() + "   safeDistance3: " + gameHelper.getSafeDistance3() + "  isNeedAdapter:" + isNeedAdapter);


            // Fills unbound templates in data with key templates from the current package's
            // recommended mapping before adapting. Templates linked this way are adapted here too.
            linkJoystickTemplates(data);

            List<KeyMappingData.JoystickTemplate> templateList = data.getJoystickTemplateList();
            if (null != templateList) {
                int isShowKeyBtn = data.getIsShowKeyBtn();
                Iterator<KeyMappingData.JoystickTemplate> iterator = templateList.iterator();
                while (iterator.hasNext()) {
                    KeyMappingData.JoystickTemplate template = iterator.next();
                    if (null == template) {
                        continue;
                    }

                    KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                    if (null == keyTemplate) {
                        continue;
                    }

                    // A template already at the current Y scale only has its scales and button
                    // flag refreshed, so its positions are not shifted twice.
                    if (keyTemplate.getyScale() != InjectGameManager.scaleY) {
                        adaptTemplate(template.getKeyTemplate(), isShowKeyBtn, isNeedAdapter,
                                gameHelper, screenScale);
                    } else if (keyTemplate.getyScale() == InjectGameManager.scaleY) {
                        keyTemplate.setIsShowKeyBtn(data.getIsShowKeyBtn());
                        keyTemplate.setxScale(InjectGameManager.scaleX);
                        keyTemplate.setyScale(InjectGameManager.scaleY);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校准模板中的偏移。
     */
    public void adaptTemplate(KeyMappingData.KeyTemplate template, int isShowKeyBtn,
                              boolean isNeedAdapter,
                              KeyMappingData.GameHelper gameHelper, float screenScale) {
        // Moves a key template onto this screen and fills in display names, in place. It is used
        // for first-time adaptation. The rescale methods handle templates that already hold screen
        // positions.
        if (null == template) {
            return;
        }

        // The scales are stamped first. adaptJoystickTemplates treats a template whose Y scale
        // equals the current one as done, and skips it next time.
        template.setxScale(InjectGameManager.scaleX);
        template.setyScale(InjectGameManager.scaleY);

        if (null != template.getMouseOpenBean()) {
            MouseOpenBean mouseOpenBean = template.getMouseOpenBean();
            if (null != mouseOpenBean) {
                if (mouseOpenBean.getKeyOne() != null && mouseOpenBean.getKeyOne().size() > 0) {
                    List<String> keyOne = mouseOpenBean.getKeyOne();
                    for (int i = 0; i < keyOne.size(); i++) {
                        if (i == 0) {
                            // Collections.replaceAll changes every occurrence of the value, not
                            // just this index. ["73", "A", "73"] becomes ["\\", "A", "\\"] on the
                            // first pass. Only the first four indexes are checked, so later
                            // entries change only if they match one of those values.
                            if (keyReplaceMap.containsKey(keyOne.get(0))) {
                                Collections.replaceAll(keyOne, keyOne.get(0), keyReplaceMap.get(keyOne.get(0)));
                            }
                        }

                        if (i == 1) {
                            if (keyReplaceMap.containsKey(keyOne.get(1))) {
                                Collections.replaceAll(keyOne, keyOne.get(1), keyReplaceMap.get(keyOne.get(1)));
                            }
                        }

                        if (i == 2) {
                            if (keyReplaceMap.containsKey(keyOne.get(2))) {
                                Collections.replaceAll(keyOne, keyOne.get(2), keyReplaceMap.get(keyOne.get(2)));
                            }
                        }

                        if (i == 3) {
                            if (keyReplaceMap.containsKey(keyOne.get(3))) {
                                Collections.replaceAll(keyOne, keyOne.get(3), keyReplaceMap.get(keyOne.get(3)));
                            }
                        }
                    }
                }

                if (mouseOpenBean.getKeyTwo() != null && mouseOpenBean.getKeyTwo().size() > 0) {
                    List<String> keyTwo = mouseOpenBean.getKeyTwo();
                    for (int i = 0; i < keyTwo.size(); i++) {
                        if (i == 0) {
                            if (keyReplaceMap.containsKey(keyTwo.get(0))) {
                                Collections.replaceAll(keyTwo, keyTwo.get(0), keyReplaceMap.get(keyTwo.get(0)));
                            }
                        }

                        if (i == 1) {
                            if (keyReplaceMap.containsKey(keyTwo.get(1))) {
                                Collections.replaceAll(keyTwo, keyTwo.get(1), keyReplaceMap.get(keyTwo.get(1)));
                            }
                        }

                        if (i == 2) {
                            if (keyReplaceMap.containsKey(keyTwo.get(2))) {
                                Collections.replaceAll(keyTwo, keyTwo.get(2), keyReplaceMap.get(keyTwo.get(2)));
                            }
                        }

                        if (i == 3) {
                            if (keyReplaceMap.containsKey(keyTwo.get(3))) {
                                Collections.replaceAll(keyTwo, keyTwo.get(3), keyReplaceMap.get(keyTwo.get(3)));
                            }
                        }
                    }
                }
            }
        }

        template.setIsShowKeyBtn(isShowKeyBtn);

        List<KeyMappingData.NormalKey> normalKeyList = template.getNormalKeyList();
        if (null != normalKeyList) {
            Iterator<KeyMappingData.NormalKey> normalKeyIterator = normalKeyList.iterator();
            while (normalKeyIterator.hasNext()) {
                KeyMappingData.NormalKey normalKey = normalKeyIterator.next();
                if (null == normalKey) {
                    continue;
                }

                int keyCode = normalKey.getKeyCode();
                // A code-derived name only fills an empty name, and KEYCODE_UNKNOWN never gets
                // one. Codes missing from keyNames keep the empty name.
                if (!TextUtils.isEmpty(normalKey.getKeyName())
                        || keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                    //ignored
                } else {
                    String keyName = keyNames.get(keyCode);
                    if (!TextUtils.isEmpty(keyName)) {
                        normalKey.setKeyName(keyName);
                    }
                }

                List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList =
                        normalKey.getMultiFunctionKeyList();
                if (null != multiFunctionKeyList && multiFunctionKeyList.size() > 0) {
                    Iterator<KeyMappingData.MultiFunctionKey> multiFunctionKeyIterator =
                            multiFunctionKeyList.iterator();
                    while (multiFunctionKeyIterator.hasNext()) {
                        KeyMappingData.MultiFunctionKey multiFunctionKey =
                                multiFunctionKeyIterator.next();
                        if (null == multiFunctionKey) {
                            continue;
                        }

                        // When the game uses its default size, positions stay as stored, but names
                        // and gestures are still processed.
                        if (isNeedAdapter) {
                            adaptPosition(multiFunctionKey.getPosition(), screenScale, gameHelper);
                        }

                        int key = multiFunctionKey.getKeycode();
                        if (!TextUtils.isEmpty(multiFunctionKey.getKeyName())
                                || key == KeyEvent.KEYCODE_UNKNOWN) {
                            //ignored
                        } else {
                            String keyName = keyNames.get(key);
                            if (!TextUtils.isEmpty(keyName)) {
                                multiFunctionKey.setKeyName(keyName);
                            }
                        }

                        int keyMode = multiFunctionKey.getKeyMode();
                        if (keyMode == 3) {
                            multiFunctionKey.setGestureProp(adaptGestureProp(
                                    multiFunctionKey.getGestureProp(),
                                    multiFunctionKey.getGestureList(), screenScale,
                                    gameHelper));

                            // The flat list is cleared once it has been folded into gestureProp,
                            // so a later adapt takes the other branch.
                            multiFunctionKey.setGestureList(null);
                        }

                        if (multiFunctionKey.isCopy() == 1) {
                            if (null != multiFunctionKey.getCopyNormalKey()) {
                                KeyMappingData.CopyNormalKey copyNormalKey =
                                        multiFunctionKey.getCopyNormalKey();
                                if (null != copyNormalKey) {
                                    if (isNeedAdapter) {
                                        adaptPosition(copyNormalKey.getPosition(), screenScale,
                                                gameHelper);
                                    }

                                    int keyCode1 = copyNormalKey.getKeyCode();
                                    if (!TextUtils.isEmpty(copyNormalKey.getKeyName())
                                            || keyCode1 == KeyEvent.KEYCODE_UNKNOWN) {
                                        //ignored
                                    } else {
                                        String name =
                                                keyNames.get(keyCode1 - 4000);
                                        if (!TextUtils.isEmpty(name)) {
                                            copyNormalKey.setKeyName(name + "copy");
                                        }
                                    }

                                    int mode = copyNormalKey.getKeyMode();
                                    if (mode == 3) {
                                        copyNormalKey.setGestureProp(
                                                adaptGestureProp(copyNormalKey.getGestureProp(),
                                                        copyNormalKey.getGestureList(), screenScale,
                                                        gameHelper));

                                        copyNormalKey.setGestureList(null);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        KeyMappingData.OrientationKey orientationKey = template.getOrientationKey();
        if (null != orientationKey) {
            if (isNeedAdapter) {
                adaptPosition(orientationKey.getPosition(), screenScale, gameHelper);
            }

            if (!TextUtils.isEmpty(orientationKey.getBottomKeyName())) {
                String newKey = orientationKey.getBottomKeyName();
                if (keyReplaceMap.containsKey(newKey)) {
                    newKey = keyReplaceMap.get(newKey);
                    orientationKey.setBottomKeyName(newKey);
                }
            }

            if (!TextUtils.isEmpty(orientationKey.getTopKeyName())) {
                String newKey = orientationKey.getTopKeyName();
                if (keyReplaceMap.containsKey(newKey)) {
                    newKey = keyReplaceMap.get(newKey);
                    orientationKey.setTopKeyName(newKey);
                }
            }


            if (!TextUtils.isEmpty(orientationKey.getLeftKeyName())) {
                String newKey = orientationKey.getLeftKeyName();
                if (keyReplaceMap.containsKey(newKey)) {
                    newKey = keyReplaceMap.get(newKey);
                    orientationKey.setLeftKeyName(newKey);
                }
            }

            if (!TextUtils.isEmpty(orientationKey.getRightKeyName())) {
                String newKey = orientationKey.getRightKeyName();
                if (keyReplaceMap.containsKey(newKey)) {
                    newKey = keyReplaceMap.get(newKey);
                    orientationKey.setRightKeyName(newKey);
                }
            }
        }

        KeyMappingData.Mouse mouse = template.getMouse();
        if (null != mouse && isNeedAdapter) {
            adaptPosition(mouse.getPosition(), screenScale, gameHelper);
        }
    }

    private KeyMappingData.GestureProp adaptGestureProp(KeyMappingData.GestureProp gestureProp,
                                                        List<Gesture> gestureList,
                                                        float screenScale,
                                                        KeyMappingData.GameHelper gameHelper) {
        // A missing gestureProp is rebuilt from the flat gesture list. Action 0 starts a new
        // stroke for its stroke id, and later actions append to that stroke.
        if (null == gestureProp) {
            gestureProp = new KeyMappingData.GestureProp();

            List<KeyMappingData.NewGesture> gestureList0 = new ArrayList<>();
            gestureProp.setGestureList(gestureList0);

            if (null != gestureList && gestureList.size() > 0) {
                SparseArray<Integer> sidToOrderMap = new SparseArray<>();

                int order = 0;
                for (Gesture gesture : gestureList) {
                    GesturePosition position = gesture.getGesturePositionList().get(0);
                    int sid = position.getSid();
                    if (gesture.getAction() == 0) {
                        // The stroke index is remembered per stroke id, so a later point finds its
                        // stroke even when strokes interleave.
                        sidToOrderMap.put(sid, order);

                        KeyMappingData.NewGesture newGesture = new KeyMappingData.NewGesture();
                        List<GesturePoint> gesturePoints = new ArrayList<>();
                        newGesture.setPosList(gesturePoints);

                        // Points rebuilt from the flat list keep their coordinates. Only the
                        // branch below adapts positions.
                        GesturePoint gesturePoint =
                                new GesturePoint(position.getX(), position.getY(), 0,
                                        gesture.getTime());
                        gesturePoints.add(gesturePoint);

                        gestureList0.add(newGesture);
                        order += 1;
                    } else {
                        // Points whose stroke id never had an action 0 before them are dropped.
                        Integer order0 = sidToOrderMap.get(sid);
                        if (null != order0) {
                            KeyMappingData.NewGesture newGesture = gestureList0.get(order0);
                            GesturePoint gesturePoint = new GesturePoint(position.getX(),
                                    position.getY(), gesture.getAction(), gesture.getTime());
                            newGesture.getPosList().add(gesturePoint);
                        }
                    }
                }
            }
        } else {
            // An existing gestureProp has every point adapted in place. This does not depend on
            // isNeedAdapter.
            List<KeyMappingData.NewGesture> newGestureList = gestureProp.getGestureList();
            // One Position object is reused for every point. The key type comes from each stroke,
            // and the result is copied back into the point.
            KeyMappingData.Position gesturePosition = new KeyMappingData.Position();
            for (KeyMappingData.NewGesture gesture : newGestureList) {
                List<GesturePoint> points = gesture.getPosList();
                gesturePosition.setKeyType(gesture.getKeyType());
                for (GesturePoint point : points) {
                    gesturePosition.setX(point.getX());
                    gesturePosition.setY(point.getY());
                    adaptPosition(gesturePosition, screenScale, gameHelper);
                    point.setX(gesturePosition.getX());
                    point.setY(gesturePosition.getY());
                }
            }

        }

        return gestureProp;
    }

    public void rescaleTemplate(KeyMappingData.KeyTemplate template) {
        if (null == template) {
            return;
        }

        try {
            // Moves every stored position from the scale it was saved at to the current
            // calibration scale, in place. Missing scales of 0 count as already current.
            float xScale = template.getxScale();
            float yScale = template.getyScale();
            if (xScale == 0.0f || yScale == 0.0f) {
                xScale = InjectGameManager.scaleX;
                yScale = InjectGameManager.scaleY;
            }
            // The template is stamped with the current scales before any position changes. If a
            // later step throws, it is still treated as rescaled.
            template.setxScale(InjectGameManager.scaleX);
            template.setyScale(InjectGameManager.scaleY);


            // Returning here is what keeps a template that is already at the current scale from
            // being multiplied again.
            if (xScale == InjectGameManager.scaleX && yScale == InjectGameManager.scaleY) {
                return;
            }

            // Ratio of current to stored scale. With stored 1.0 and current 1.25, the factor is
            // 1.25, and X 400 becomes 500.
            float newXScale = InjectGameManager.scaleX / xScale;
            float newYScale = InjectGameManager.scaleY / yScale;

            List<KeyMappingData.NormalKey> normalKeyList = template.getNormalKeyList();
            if (null != normalKeyList) {
                Iterator<KeyMappingData.NormalKey> normalKeyIterator = normalKeyList.iterator();
                while (normalKeyIterator.hasNext()) {
                    KeyMappingData.NormalKey normalKey = normalKeyIterator.next();
                    if (null == normalKey) {
                        continue;
                    }

                    int keyCode = normalKey.getKeyCode();
                    if (!TextUtils.isEmpty(normalKey.getKeyName())
                            || keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                        //ignored
                    } else {
                        String keyName = keyNames.get(keyCode);
                        if (!TextUtils.isEmpty(keyName)) {
                            normalKey.setKeyName(keyName);
                        }
                    }

                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList =
                            normalKey.getMultiFunctionKeyList();
                    if (null != multiFunctionKeyList && multiFunctionKeyList.size() > 0) {
                        Iterator<KeyMappingData.MultiFunctionKey> multiFunctionKeyIterator =
                                multiFunctionKeyList.iterator();

                        while (multiFunctionKeyIterator.hasNext()) {
                            KeyMappingData.MultiFunctionKey multiFunctionKey =
                                    multiFunctionKeyIterator.next();

                            KeyMappingData.Position position = multiFunctionKey.getPosition();

                            position.setX(position.getX() * newXScale);
                            position.setY(position.getY() * newYScale);

                            int key = multiFunctionKey.getKeycode();
                            if (!TextUtils.isEmpty(multiFunctionKey.getKeyName())
                                    || key == KeyEvent.KEYCODE_UNKNOWN) {
                                //ignored
                            } else {
                                String keyName = keyNames.get(key);
                                if (!TextUtils.isEmpty(keyName)) {
                                    multiFunctionKey.setKeyName(keyName);
                                }
                            }

                            // Copy keys carry their own position, which has to move by the same
                            // factor as the key it copies.
                            if (multiFunctionKey.isCopy() == 1) {
                                if (null != multiFunctionKey.getCopyNormalKey()) {
                                    KeyMappingData.CopyNormalKey copyNormalKey =
                                            multiFunctionKey.getCopyNormalKey();
                                    if (null != copyNormalKey) {
                                        if (null != copyNormalKey.getPosition()) {
                                            position = copyNormalKey.getPosition();

                                            position.setX(position.getX() * newXScale);
                                            position.setY(position.getY() * newYScale);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            KeyMappingData.OrientationKey orientationKey = template.getOrientationKey();
            if (null != orientationKey) {
                KeyMappingData.Position position = orientationKey.getPosition();
                if (null != position) {
                    position.setX(position.getX() * newXScale);
                    position.setY(position.getY() * newYScale);
                }
            }

            KeyMappingData.Mouse mouse = template.getMouse();
            if (null != mouse) {
                KeyMappingData.Position position = mouse.getPosition();
                if (null != position) {
                    position.setX(position.getX() * newXScale);
                    position.setY(position.getY() * newYScale);
                }

                int radiusSize = mouse.getRadiusSize();
                // The radius follows the vertical factor and rounds half up. For example, 50 *
                // 1.25 + 0.5 = 63.0 gives 63.
                radiusSize = (int) (radiusSize * newYScale + 0.5f);
                mouse.setRadiusSize(radiusSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rescale as rescaleTemplate, applied to every joystick template of one game. Unlike
     * rescaleTemplate, there is no early return when the scales already match. The factor is then
     * 1, and only names and scales are refreshed.
     */
    public void rescaleJoystickTemplates(KeyMappingData data) {
        try {
            if (null == data || null == data.getJoystickTemplateList()) {
                return;
            }

            List<KeyMappingData.JoystickTemplate> templateList = data.getJoystickTemplateList();
            if (null != templateList) {
                Iterator<KeyMappingData.JoystickTemplate> iterator =
                        templateList.iterator();
                while (iterator.hasNext()) {
                    KeyMappingData.JoystickTemplate template = iterator.next();
                    if (null == template) {
                        continue;
                    }

                    KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                    if (null == keyTemplate) {
                        continue;
                    }

                    float xScale = keyTemplate.getxScale();
                    float yScale = keyTemplate.getyScale();
                    // A template saved without scales is taken as current, which makes both
                    // factors exactly 1.
                    if (xScale == 0.0f || yScale == 0.0f) {
                        xScale = InjectGameManager.scaleX;
                        yScale = InjectGameManager.scaleY;
                    }
                    keyTemplate.setxScale(InjectGameManager.scaleX);
                    keyTemplate.setyScale(InjectGameManager.scaleY);


                    // Computed after the scales are overwritten, but from the old values held in
                    // locals.
                    float newXScale = InjectGameManager.scaleX / xScale;
                    float newYScale = InjectGameManager.scaleY / yScale;

                    if (null != keyTemplate.getMouseOpenBean()) {
                        MouseOpenBean mouseOpenBean = keyTemplate.getMouseOpenBean();
                        if (null != mouseOpenBean) {
                            if (mouseOpenBean.getKeyOne() != null && mouseOpenBean.getKeyOne().size() > 0) {
                                List<String> keyOne = mouseOpenBean.getKeyOne();
                                for (int i = 0; i < keyOne.size(); i++) {
                                    if (i == 0) {
                                        if (keyReplaceMap.containsKey(keyOne.get(0))) {
                                            Collections.replaceAll(keyOne, keyOne.get(0), keyReplaceMap.get(keyOne.get(0)));
                                        }
                                    }

                                    if (i == 1) {
                                        if (keyReplaceMap.containsKey(keyOne.get(1))) {
                                            Collections.replaceAll(keyOne, keyOne.get(1), keyReplaceMap.get(keyOne.get(1)));
                                        }
                                    }

                                    if (i == 2) {
                                        if (keyReplaceMap.containsKey(keyOne.get(2))) {
                                            Collections.replaceAll(keyOne, keyOne.get(2), keyReplaceMap.get(keyOne.get(2)));
                                        }
                                    }

                                    if (i == 3) {
                                        if (keyReplaceMap.containsKey(keyOne.get(3))) {
                                            Collections.replaceAll(keyOne, keyOne.get(3), keyReplaceMap.get(keyOne.get(3)));
                                        }
                                    }
                                }

                            }

                            if (mouseOpenBean.getKeyTwo() != null && mouseOpenBean.getKeyTwo().size() > 0) {
                                List<String> keyTwo = mouseOpenBean.getKeyTwo();
                                for (int i = 0; i < keyTwo.size(); i++) {
                                    if (i == 0) {
                                        if (keyReplaceMap.containsKey(keyTwo.get(0))) {
                                            Collections.replaceAll(keyTwo, keyTwo.get(0), keyReplaceMap.get(keyTwo.get(0)));
                                        }
                                    }

                                    if (i == 1) {
                                        if (keyReplaceMap.containsKey(keyTwo.get(1))) {
                                            Collections.replaceAll(keyTwo, keyTwo.get(1), keyReplaceMap.get(keyTwo.get(1)));
                                        }
                                    }

                                    if (i == 2) {
                                        if (keyReplaceMap.containsKey(keyTwo.get(2))) {
                                            Collections.replaceAll(keyTwo, keyTwo.get(2), keyReplaceMap.get(keyTwo.get(2)));
                                        }
                                    }

                                    if (i == 3) {
                                        if (keyReplaceMap.containsKey(keyTwo.get(3))) {
                                            Collections.replaceAll(keyTwo, keyTwo.get(3), keyReplaceMap.get(keyTwo.get(3)));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    List<KeyMappingData.NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
                    if (null != normalKeyList) {
                        Iterator<KeyMappingData.NormalKey> normalKeyIterator = normalKeyList.iterator();
                        while (normalKeyIterator.hasNext()) {
                            KeyMappingData.NormalKey normalKey = normalKeyIterator.next();
                            if (null == normalKey) {
                                continue;
                            }

                            List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList =
                                    normalKey.getMultiFunctionKeyList();
                            if (null != multiFunctionKeyList && multiFunctionKeyList.size() > 0) {
                                Iterator<KeyMappingData.MultiFunctionKey> multiFunctionKeyIterator =
                                        multiFunctionKeyList.iterator();

                                while (multiFunctionKeyIterator.hasNext()) {
                                    KeyMappingData.MultiFunctionKey multiFunctionKey =
                                            multiFunctionKeyIterator.next();

                                    KeyMappingData.Position position = multiFunctionKey.getPosition();

                                    position.setX(position.getX() * newXScale);
                                    position.setY(position.getY() * newYScale);

                                    int key = multiFunctionKey.getKeycode();
                                    if (!TextUtils.isEmpty(multiFunctionKey.getKeyName())
                                            || key == KeyEvent.KEYCODE_UNKNOWN) {
                                        //ignored
                                    } else {
                                        String keyName = keyNames.get(key);
                                        if (!TextUtils.isEmpty(keyName)) {
                                            multiFunctionKey.setKeyName(keyName);
                                        }
                                    }

                                    if (multiFunctionKey.isCopy() == 1) {
                                        if (null != multiFunctionKey.getCopyNormalKey()) {
                                            KeyMappingData.CopyNormalKey copyNormalKey =
                                                    multiFunctionKey.getCopyNormalKey();
                                            if (null != copyNormalKey.getPosition()) {
                                                position = copyNormalKey.getPosition();

                                                position.setX(position.getX() * newXScale);
                                                position.setY(position.getY() * newYScale);
                                                int keyCode = copyNormalKey.getKeyCode();
                                                if (!TextUtils.isEmpty(copyNormalKey.getKeyName())
                                                        || keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                                                    //ignored
                                                } else {
                                                    // Copy key codes sit 4000 above the code of the key
                                                    // they copy. For example, 4029 looks up the name for
                                                    // 29, which is KEYCODE_A, and stores "Acopy".
                                                    String name =
                                                            keyNames.get(keyCode - 4000);
                                                    if (!TextUtils.isEmpty(name)) {
                                                        copyNormalKey.setKeyName(name + "copy");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    KeyMappingData.OrientationKey orientationKey =
                            keyTemplate.getOrientationKey();
                    if (null != orientationKey) {
                        KeyMappingData.Position position = orientationKey.getPosition();
                        if (null != position) {
                            position.setX(position.getX() * newXScale);
                            position.setY(position.getY() * newYScale);
                        }
                        if (!TextUtils.isEmpty(orientationKey.getBottomKeyName())) {
                            String newKey = orientationKey.getBottomKeyName();
                            if (keyReplaceMap.containsKey(newKey)) {
                                newKey = keyReplaceMap.get(newKey);
                                orientationKey.setBottomKeyName(newKey);
                            }
                        }

                        if (!TextUtils.isEmpty(orientationKey.getTopKeyName())) {
                            String newKey = orientationKey.getTopKeyName();
                            if (keyReplaceMap.containsKey(newKey)) {
                                newKey = keyReplaceMap.get(newKey);
                                orientationKey.setTopKeyName(newKey);
                            }
                        }


                        if (!TextUtils.isEmpty(orientationKey.getLeftKeyName())) {
                            String newKey = orientationKey.getLeftKeyName();
                            if (keyReplaceMap.containsKey(newKey)) {
                                newKey = keyReplaceMap.get(newKey);
                                orientationKey.setLeftKeyName(newKey);
                            }
                        }

                        if (!TextUtils.isEmpty(orientationKey.getRightKeyName())) {
                            String newKey = orientationKey.getRightKeyName();
                            if (keyReplaceMap.containsKey(newKey)) {
                                newKey = keyReplaceMap.get(newKey);
                                orientationKey.setRightKeyName(newKey);
                            }
                        }
                    }

                    KeyMappingData.Mouse mouse = keyTemplate.getMouse();
                    if (null != mouse) {
                        KeyMappingData.Position position = mouse.getPosition();
                        if (null != position) {
                            position.setX(position.getX() * newXScale);
                            position.setY(position.getY() * newYScale);
                        }

                        int radiusSize = mouse.getRadiusSize();
                        radiusSize = (int) (radiusSize * newYScale + 0.5f);
                        mouse.setRadiusSize(radiusSize);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in missing scales and then scales positions by current over stored scale. Stored
     * scales are only written when they were missing, and then the factor is exactly 1.
     */
    public void normalizeJoystickTemplates(KeyMappingData data) {
        try {
            if (null == data || null == data.getJoystickTemplateList()) {
                return;
            }

            List<KeyMappingData.JoystickTemplate> templateList = data.getJoystickTemplateList();
            if (null != templateList) {
                Iterator<KeyMappingData.JoystickTemplate> iterator =
                        templateList.iterator();
                while (iterator.hasNext()) {
                    KeyMappingData.JoystickTemplate template = iterator.next();
                    if (null == template) {
                        continue;
                    }

                    KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                    if (null == keyTemplate) {
                        continue;
                    }

                    float xScale = keyTemplate.getxScale();
                    float yScale = keyTemplate.getyScale();
                    if (xScale == 0.0f || yScale == 0.0f) {
                        keyTemplate.setxScale(InjectGameManager.scaleX);
                        keyTemplate.setyScale(InjectGameManager.scaleY);
                    }

                    if (null != keyTemplate.getMouseOpenBean()) {
                        MouseOpenBean mouseOpenBean = keyTemplate.getMouseOpenBean();
                        if (null != mouseOpenBean) {
                            if (mouseOpenBean.getKeyOne() != null && mouseOpenBean.getKeyOne().size() > 0) {
                                List<String> keyOne = mouseOpenBean.getKeyOne();
                                for (int i = 0; i < keyOne.size(); i++) {
                                    if (i == 0) {
                                        if (keyReplaceMap.containsKey(keyOne.get(0))) {
                                            Collections.replaceAll(keyOne, keyOne.get(0), keyReplaceMap.get(keyOne.get(0)));
                                        }
                                    }

                                    if (i == 1) {
                                        if (keyReplaceMap.containsKey(keyOne.get(1))) {
                                            Collections.replaceAll(keyOne, keyOne.get(1), keyReplaceMap.get(keyOne.get(1)));
                                        }
                                    }

                                    if (i == 2) {
                                        if (keyReplaceMap.containsKey(keyOne.get(2))) {
                                            Collections.replaceAll(keyOne, keyOne.get(2), keyReplaceMap.get(keyOne.get(2)));
                                        }
                                    }

                                    if (i == 3) {
                                        if (keyReplaceMap.containsKey(keyOne.get(3))) {
                                            Collections.replaceAll(keyOne, keyOne.get(3), keyReplaceMap.get(keyOne.get(3)));
                                        }
                                    }
                                }

                            }

                            if (mouseOpenBean.getKeyTwo() != null && mouseOpenBean.getKeyTwo().size() > 0) {
                                List<String> keyTwo = mouseOpenBean.getKeyTwo();
                                for (int i = 0; i < keyTwo.size(); i++) {
                                    if (i == 0) {
                                        if (keyReplaceMap.containsKey(keyTwo.get(0))) {
                                            Collections.replaceAll(keyTwo, keyTwo.get(0), keyReplaceMap.get(keyTwo.get(0)));
                                        }
                                    }

                                    if (i == 1) {
                                        if (keyReplaceMap.containsKey(keyTwo.get(1))) {
                                            Collections.replaceAll(keyTwo, keyTwo.get(1), keyReplaceMap.get(keyTwo.get(1)));
                                        }
                                    }

                                    if (i == 2) {
                                        if (keyReplaceMap.containsKey(keyTwo.get(2))) {
                                            Collections.replaceAll(keyTwo, keyTwo.get(2), keyReplaceMap.get(keyTwo.get(2)));
                                        }
                                    }

                                    if (i == 3) {
                                        if (keyReplaceMap.containsKey(keyTwo.get(3))) {
                                            Collections.replaceAll(keyTwo, keyTwo.get(3), keyReplaceMap.get(keyTwo.get(3)));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Read after the zero check above, so a template that had no scales divides by
                    // the current scale and gets a factor of 1.
                    float newXScale = InjectGameManager.scaleX / keyTemplate.getxScale();
                    float newYScale = InjectGameManager.scaleY / keyTemplate.getyScale();
                    List<KeyMappingData.NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
                    if (null != normalKeyList) {
                        Iterator<KeyMappingData.NormalKey> normalKeyIterator = normalKeyList.iterator();
                        while (normalKeyIterator.hasNext()) {
                            KeyMappingData.NormalKey normalKey = normalKeyIterator.next();
                            if (null == normalKey) {
                                continue;
                            }

                            List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList =
                                    normalKey.getMultiFunctionKeyList();
                            if (null != multiFunctionKeyList && multiFunctionKeyList.size() > 0) {
                                Iterator<KeyMappingData.MultiFunctionKey> multiFunctionKeyIterator =
                                        multiFunctionKeyList.iterator();

                                while (multiFunctionKeyIterator.hasNext()) {
                                    KeyMappingData.MultiFunctionKey multiFunctionKey =
                                            multiFunctionKeyIterator.next();

                                    KeyMappingData.Position position = multiFunctionKey.getPosition();

                                    position.setX(position.getX() * newXScale);
                                    position.setY(position.getY() * newYScale);

                                    int key = multiFunctionKey.getKeycode();
                                    if (!TextUtils.isEmpty(multiFunctionKey.getKeyName())
                                            || key == KeyEvent.KEYCODE_UNKNOWN) {
                                        //ignored
                                    } else {
                                        String keyName = keyNames.get(key);
                                        if (!TextUtils.isEmpty(keyName)) {
                                            multiFunctionKey.setKeyName(keyName);
                                        }
                                    }

                                    if (multiFunctionKey.isCopy() == 1) {
                                        if (null != multiFunctionKey.getCopyNormalKey()) {
                                            KeyMappingData.CopyNormalKey copyNormalKey =
                                                    multiFunctionKey.getCopyNormalKey();
                                            if (null != copyNormalKey.getPosition()) {
                                                position = copyNormalKey.getPosition();

                                                position.setX(position.getX() * newXScale);
                                                position.setY(position.getY() * newYScale);
                                                int keyCode = copyNormalKey.getKeyCode();
                                                if (!TextUtils.isEmpty(copyNormalKey.getKeyName())
                                                        || keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                                                    //ignored
                                                } else {
                                                    String name =
                                                            keyNames.get(keyCode - 4000);
                                                    if (!TextUtils.isEmpty(name)) {
                                                        copyNormalKey.setKeyName(name + "copy");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    KeyMappingData.OrientationKey orientationKey =
                            keyTemplate.getOrientationKey();
                    if (null != orientationKey) {

                        if (!TextUtils.isEmpty(orientationKey.getBottomKeyName())) {
                            String newKey = orientationKey.getBottomKeyName();
                            if (keyReplaceMap.containsKey(newKey)) {
                                newKey = keyReplaceMap.get(newKey);
                                orientationKey.setBottomKeyName(newKey);
                            }
                        }

                        if (!TextUtils.isEmpty(orientationKey.getTopKeyName())) {
                            String newKey = orientationKey.getTopKeyName();
                            if (keyReplaceMap.containsKey(newKey)) {
                                newKey = keyReplaceMap.get(newKey);
                                orientationKey.setTopKeyName(newKey);
                            }
                        }

                        if (!TextUtils.isEmpty(orientationKey.getLeftKeyName())) {
                            String newKey = orientationKey.getLeftKeyName();
                            if (keyReplaceMap.containsKey(newKey)) {
                                newKey = keyReplaceMap.get(newKey);
                                orientationKey.setLeftKeyName(newKey);
                            }
                        }

                        if (!TextUtils.isEmpty(orientationKey.getRightKeyName())) {
                            String newKey = orientationKey.getRightKeyName();
                            if (keyReplaceMap.containsKey(newKey)) {
                                newKey = keyReplaceMap.get(newKey);
                                orientationKey.setRightKeyName(newKey);
                            }
                        }

                        KeyMappingData.Position position =
                                orientationKey.getPosition();

                        position.setX(position.getX() * newXScale);
                        position.setY(position.getY() * newYScale);
                    }

                    KeyMappingData.Mouse mouse = keyTemplate.getMouse();
                    if (null != mouse) {
                        KeyMappingData.Position position = mouse.getPosition();
                        position.setX(position.getX() * newXScale);
                        position.setY(position.getY() * newYScale);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从服务器拉取用户键鼠配置数据。
     */
    public void fetchRemoteMappings() {
        // Uploads stay blocked while this flag is false, so nothing is sent before the server copy
        // has been merged.
        AppConfig.mappingSynced = false;

        RequestBuilder builder = new RequestBuilder().addBaseParams().addUserParams().addDeviceParams();
        String url = UrlBuilder.buildUrl(AppContext.get(), "userKeyMouseKey", builder);

        new RequestExecutor()
                .useCache(false)
                .forceRefresh(true)
                .path(UrlBuilder.getUrl("userKeyMouseKey", "")).url(url)
                .build()
                .enqueue(new ResponseCallback<PageItem<KeyMappingData>>() {
                    @Override
                    public void onSuccess(PageItem<KeyMappingData> data, boolean control) {
                        List<KeyMappingData> mappings = data.getData().getRows();
                        // Downloaded mappings are rescaled to this device before they are merged
                        // with local data.
                        mappings = rescaleMappingList(mappings);

                        applyRemoteMappings(mappings);
                        AppConfig.mappingSynced = true;
                    }

                    @Override
                    public void onFailure(PageItem<KeyMappingData> result) {
                        AppConfig.mappingSynced = false;
                        // A failure with code "1011" still counts as synced, so uploads are
                        // allowed afterwards.
                        if (null != result && "1011".equals(result.getCode())) {
                            AppConfig.mappingSynced = true;
                        }
                    }

                    @Override
                    public void onError(int code) {
                        super.onError(code);
                        AppConfig.mappingSynced = false;
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        AppConfig.mappingSynced = true;
                    }
                }, "userKeyMouseKey");
    }

    private void applyRemoteMappings(List<KeyMappingData> mappings) {
        // With no local map, the server list becomes the user map directly and is saved. Otherwise
        // it is merged.
        if (isNull(userMappings)) {
            userMappings = buildPackageMap(mappings);
            saveJsonAsync(userMappings, customFilePath);
        } else {
            mergeRemoteMappings(mappings);
        }
    }

    private void mergeRemoteMappings(List<KeyMappingData> mappings) {
        // Merges downloaded mappings into userMappings package by package. Packages only present
        // on the server are added whole.
        Map<String, KeyMappingData> newMappings = buildPackageMap(mappings);

        Set<Map.Entry<String, KeyMappingData>> entrySet = newMappings.entrySet();

        for (Map.Entry<String, KeyMappingData> mappingEntry : entrySet) {
            String packName = mappingEntry.getKey();
            if (TextUtils.isEmpty(packName)) {
                continue;
            }

            KeyMappingData newMapping = mappingEntry.getValue();
            if (userMappings.containsKey(packName)) {
                KeyMappingData oldMapping = userMappings.get(packName);

                List<KeyMappingData.JoystickTemplate> oldTemplates = null;
                if (null != oldMapping) {
                    oldTemplates = oldMapping.getJoystickTemplateList();
                }

                // A local entry with no templates is replaced by the server entry as a whole.
                if (null == oldTemplates || oldTemplates.size() == 0) {
                    userMappings.put(packName, newMapping);
                    continue;
                }


                List<KeyMappingData.JoystickTemplate> newTemplates =
                        new ArrayList<>();

                // Local templates come first and are all kept. Server templates are only appended
                // after them.
                newTemplates.addAll(oldTemplates);

                Map<String, Integer> oldTemNames = new HashMap<>();

                for (KeyMappingData.JoystickTemplate template : oldTemplates) {
                    oldTemNames.put(template.getTemplateName(), 1);
                }

                List<KeyMappingData.JoystickTemplate> newTemplates0 =
                        newMapping.getJoystickTemplateList();

                Map<String, KeyMappingData.JoystickTemplate> newTemDict =
                        new HashMap<>();
                if (null != newTemplates0) {
                    for (KeyMappingData.JoystickTemplate newTemplates1 : newTemplates0) {
                        // Server templates are keyed by name, so duplicate names from the server
                        // collapse to the last one listed.
                        newTemDict.put(newTemplates1.getTemplateName(), newTemplates1);
                    }
                }

                Set<Map.Entry<String, KeyMappingData.JoystickTemplate>> newTemplateEntries
                        = newTemDict.entrySet();
                for (Map.Entry<String, KeyMappingData.JoystickTemplate> entry :
                        newTemplateEntries) {
                    String templateName = entry.getKey();
                    // A name clash keeps the local template and drops the server one.
                    if (oldTemNames.containsKey(templateName)) {

                    } else {
                        // Templates added from the server follow HashMap iteration order, not the
                        // server's list order.
                        newTemplates.add(entry.getValue());
                    }
                }

                // Only the template list of the local entry is replaced. Its other fields, such as
                // game id and helpers, stay as they were locally.
                oldMapping.setJoystickTemplateList(newTemplates);
            } else {
                userMappings.put(packName, newMapping);
            }
        }

        // Merged entries can carry joystick templates without key templates, so cleaning runs
        // before the save.
        cleanJoystickTemplates();

        saveJsonAsync(userMappings, customFilePath);
    }

    /**
     * 上传指定包名的用户键鼠配置。
     *
     * @param packName 包名
     */
    public void uploadMapping(String packName) {
        uploadMappingWithCallback(packName, (SwitchListener) null);
    }

    /**
     * 上传指定包名的用户键鼠配置，并回调结果。
     */
    public void uploadMappingWithCallback(final String packName, final SwitchListener listener) {
        try {
            // Each check below returns silently, so the listener is not called for these cases.
            if (!AppConfig.mappingSynced) {
                return;
            }

            if (!isAccountLoggedIn()) {
                return;
            }

            if (isNull(userMappings)) {
                return;
            }

            if (TextUtils.isEmpty(packName)) {
                return;
            }

            final KeyMappingData data = userMappings.get(packName);
            if (null == data) {
                return;
            }

            // Mappings without a game id fetch it first and upload from the callback.
            if (TextUtils.isEmpty(data.getGameId())) {
                fetchGameIdAndUpload(packName, data, listener);
                return;
            }

            uploadMappingData(packName, data.getGameId(), data.getGameName(), gson.toJson(data),
                              listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 本地缺少游戏ID时先向服务器获取游戏信息再上传。
     *
     * @param packName 包名
     * @param data     键键鼠映射配置数据
     * @param listener 上传结果监听器
     */
    private void fetchGameIdAndUpload(final String packName, final KeyMappingData data,
                                      final SwitchListener listener) {
        RequestBuilder builder = new RequestBuilder().addBaseParams().add(packName);
        String url = UrlBuilder.buildUrl(AppContext.get(), "getGameId", builder);

        new RequestExecutor()
                .forceRefresh(true)
                .path(UrlBuilder.getUrl("getGameId")).url(url)
                .build()
                .enqueue(new ResponseCallback<PageItem<GameidBean>>() {
                    @Override
                    public void onSuccess(PageItem<GameidBean> result, boolean control) {
                        // Only the first row is used, and the id and name it returns are stored
                        // into data before uploading.
                        GameidBean gameidBean = result.getData().getRows().get(0);
                        if (gameidBean == null) {
                            return;
                        }

                        String gameId = gameidBean.getGameId();
                        String gameName = gameidBean.getGameName();
                        if (data != null) {
                            data.setGameName(gameName);
                            data.setGameId(gameId);
                            uploadMappingData(packName, data.getGameId(), data.getGameName(),
                                              gson.toJson(data), listener);
                        }
                    }

                    @Override
                    public void onFailure(PageItem<GameidBean> result) {
                        AppConfig.uploadSuccess = false;
                        if (null != listener) {
                            listener.onSwitch(false);
                        }
                    }

                    // A page with no rows comes here instead of onSuccess.
                    @Override
                    public void onEmpty() {
                        onFailure((PageItem<GameidBean>) null);
                    }

                    @Override
                    public void onError(int code) {
                        super.onError(code);
                        AppConfig.uploadSuccess = false;
                        if (null != listener) {
                            listener.onSwitch(false);
                        }
                    }
                }, "getGameId");
    }

    /**
     * 上传用户键键鼠配置数据。
     */
    public void uploadMappingData(final String packName, String id, String name, final String json,
                                  final SwitchListener listener) {
        try {
            // Only null is rejected here, so an empty id or name is still sent. On rejection, the
            // listener is not called.
            if (isNull(id) || isNull(name)) {
                return;
            }

            RequestBuilder builder = new RequestBuilder();
            // Values are added by position: id, name, mapping JSON, then two empty values.
            // sendMappingChange uses the same order plus a sixth value.
            builder.addBaseParams().addUserParams().addDeviceParams().add(id).add(name).add(json).add("").add("");
            final HashMap<String, String> params = UrlBuilder.buildParams("userKeyMouseKey", builder);


            new RequestExecutor()
                    .path(UrlBuilder.getUrl("userKeyMouseKey", "key"))
                    .context(AppContext.get())
                    .method(1)
                    .params(params)
                    .useCache(false)
                    .build()
                    .enqueue(new ResponseCallback<BaseResult>() {
                        @Override
                        public void onSuccess(BaseResult data, boolean control) {
                            // The stored entry is parsed again from the uploaded JSON, so the
                            // local copy matches exactly what the server accepted.
                            KeyMappingData mappingData = gson.fromJson(json,
                                                                       KeyMappingData.class);

                            userMappings.put(packName, mappingData);
                            saveJsonAsync(userMappings, customFilePath);

                            AppConfig.uploadSuccess = true;
                            if (null != listener) {
                                listener.onSwitch(true);
                            }
                        }

                        @Override
                        public void onFailure(BaseResult error) {
                            // DATA_HANDLE_ERROR is reported to the caller as success.
                            if (NetWorkCode.DATA_HANDLE_ERROR.getReturnCode()
                                    .equals(error.getCode())) {
                                AppConfig.uploadSuccess = true;
                                if (null != listener) {
                                    listener.onSwitch(true);
                                }
                            } else {
                                AppConfig.uploadSuccess = false;
                                if (null != listener) {
                                    listener.onSwitch(false);
                                }
                            }
                        }
                    }, "userKeyMouseKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMappingChange(boolean isDelete, final String packageName, String gameId,
                                  String gameName, final String mappingJson, final TemplateCallback callback) {
        try {
            if (isNull(gameId) || isNull(gameName)) {
                if (null != callback) {
                    callback.onFailure();
                }
                return;
            }

            final RequestBuilder builder = new RequestBuilder();
            // The sixth value is "del" for a delete and empty otherwise.
            builder.addBaseParams().addUserParams().addDeviceParams().add(gameId).add(gameName).add(mappingJson).
                    add("").add("").add(isDelete ? "del" : "");
            final HashMap<String, String> params = UrlBuilder.buildParams("userKeyMouseKey", builder);

            new RequestExecutor()
                    .path(UrlBuilder.getUrl("userKeyMouseKey", "key"))
                    .context(AppContext.get())
                    .method(1)
                    .params(params)
                    .useCache(false)
                    .build()
                    .enqueue(new ResponseCallback<BaseResult>() {
                        @Override
                        public void onSuccess(BaseResult data, boolean control) {
                            // The local copy changes only after the server accepts. For a delete,
                            // the JSON is null, Gson returns null for it, and the package key is
                            // then mapped to null.
                            KeyMappingData mappingData = gson.fromJson(mappingJson,
                                    new TypeToken<KeyMappingData>() {
                                    }.getType());


                            userMappings.put(packageName, mappingData);
                            saveJsonAsync(userMappings, customFilePath);

                            if (null != callback) {
                                callback.onSuccess();
                            }
                            BusProvider.post(new MyKeyEvent());
                        }

                        @Override
                        public void onFailure(BaseResult error) {
                            // On DATA_HANDLE_ERROR, the local copy is not updated, but the change
                            // event is still posted.
                            if (NetWorkCode.DATA_HANDLE_ERROR.getReturnCode()
                                    .equals(error.getCode())) {
                                if (null != callback) {
                                    callback.onDataError();
                                }
                                BusProvider.post(new MyKeyEvent());
                            } else {
                                if (null != callback) {
                                    callback.onFailure();
                                }
                            }
                        }
                    }, "userKeyMouseKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新摇杆模式的模板名称。
     */
    public void renameJoystickTemplate(String packName, String newTemName, String oldTemName,
                                       TemplateCallback callback) {
        KeyMappingData data = userMappings.get(packName);
        if (null == data) {
            return;
        }

        List<KeyMappingData.JoystickTemplate> templates = data.getJoystickTemplateList();

        String mappingJson = null;
        do {
            if (null == templates) {
                break;
            }

            for (int i = 0; i < templates.size(); ++i) {
                // Only the first template with the old name is renamed. With no match, nothing is
                // sent and the callback is not called.
                if (!oldTemName.equals(templates.get(i).getTemplateName())) {
                    continue;
                }

                KeyMappingData.JoystickTemplate template = templates.get(i);
                template.setTemplateName(newTemName);
                // The name is changed only long enough to serialise it and is then restored. The
                // local copy picks up the new name when the server accepts.
                mappingJson = gson.toJson(data);
                template.setTemplateName(oldTemName);
                break;
            }
        } while (false);

        if (TextUtils.isEmpty(mappingJson)) {
            return;
        }

        sendMappingChange(false, packName, data.getGameId(), data.getGameName(), mappingJson,
                          callback);
    }

    /**
     * 删除摇杆模式的模板。
     */
    public void deleteJoystickTemplate(String packName, String templateName,
                                       TemplateCallback callback) {
        if (isNull(userMappings)) {
            return;
        }

        String newGameId = null;
        String gameId = null;
        KeyMappingData data = userMappings.get(packName);
        String mappingJson = null;
        boolean isDelete = false;
        do {
            if (isNull(data)) {
                break;
            }

            List<KeyMappingData.JoystickTemplate> templates = data.getJoystickTemplateList();

            if (null == templates) {
                break;
            }

            for (int i = 0; i < templates.size(); ++i) {
                KeyMappingData.JoystickTemplate template = templates.get(i);
                if (!template.getTemplateName().equals(templateName)) {
                    continue;
                }

                newGameId = data.getGameId();
                gameId = data.getGameName();

                // Removing the only template deletes the game's whole mapping instead, so no JSON
                // is built.
                if (templates.size() == 1) {
                    isDelete = true;
                    break;
                }

                // The template is removed only for serialisation and put back at the same index,
                // so local data stays unchanged until the server accepts.
                templates.remove(templates.get(i));

                mappingJson = gson.toJson(data);
                templates.add(i, template);
                break;
            }
        } while (false);

        if (isDelete || !TextUtils.isEmpty(mappingJson)) {
            sendMappingChange(isDelete, packName, newGameId, gameId, mappingJson, callback);
        }
    }

    private boolean isAccountLoggedIn() {
        String pre = PreferenceManager.getInstance()
                .getString("key_account_name", "");
        pre = StringUtils.decode(pre);
        // A non-empty decoded account name counts as logged in.
        return !TextUtils.isEmpty(pre);
    }

    /**
     * Repeated calls only overwrite the same entries, so running init again does not grow the
     * tables.
     */
    private void initKeyNameTables() {
        // 0~9
        keyNames.put(KeyEvent.KEYCODE_0, "0");
        keyNames.put(KeyEvent.KEYCODE_1, "1");
        keyNames.put(KeyEvent.KEYCODE_2, "2");
        keyNames.put(KeyEvent.KEYCODE_3, "3");
        keyNames.put(KeyEvent.KEYCODE_4, "4");
        keyNames.put(KeyEvent.KEYCODE_5, "5");
        keyNames.put(KeyEvent.KEYCODE_6, "6");
        keyNames.put(KeyEvent.KEYCODE_7, "7");
        keyNames.put(KeyEvent.KEYCODE_8, "8");
        keyNames.put(KeyEvent.KEYCODE_9, "9");
        // A-Z
        keyNames.put(KeyEvent.KEYCODE_A, "A");
        keyNames.put(KeyEvent.KEYCODE_B, "B");
        keyNames.put(KeyEvent.KEYCODE_C, "C");
        keyNames.put(KeyEvent.KEYCODE_D, "D");
        keyNames.put(KeyEvent.KEYCODE_E, "E");
        keyNames.put(KeyEvent.KEYCODE_F, "F");
        keyNames.put(KeyEvent.KEYCODE_G, "G");
        keyNames.put(KeyEvent.KEYCODE_H, "H");
        keyNames.put(KeyEvent.KEYCODE_I, "I");
        keyNames.put(KeyEvent.KEYCODE_J, "J");
        keyNames.put(KeyEvent.KEYCODE_K, "K");
        keyNames.put(KeyEvent.KEYCODE_L, "L");
        keyNames.put(KeyEvent.KEYCODE_M, "M");
        keyNames.put(KeyEvent.KEYCODE_N, "N");
        keyNames.put(KeyEvent.KEYCODE_O, "O");
        keyNames.put(KeyEvent.KEYCODE_P, "P");
        keyNames.put(KeyEvent.KEYCODE_Q, "Q");
        keyNames.put(KeyEvent.KEYCODE_R, "R");
        keyNames.put(KeyEvent.KEYCODE_S, "S");
        keyNames.put(KeyEvent.KEYCODE_T, "T");
        keyNames.put(KeyEvent.KEYCODE_U, "U");
        keyNames.put(KeyEvent.KEYCODE_V, "V");
        keyNames.put(KeyEvent.KEYCODE_W, "W");
        keyNames.put(KeyEvent.KEYCODE_X, "X");
        keyNames.put(KeyEvent.KEYCODE_Y, "Y");
        keyNames.put(KeyEvent.KEYCODE_Z, "Z");
        // 回车
        keyNames.put(KeyEvent.KEYCODE_ENTER, "Enter");
        // Esc
        keyNames.put(KeyEvent.KEYCODE_ESCAPE, "Esc");
        // 删除
        keyNames.put(KeyEvent.KEYCODE_DEL, "Del");
        // tab
        keyNames.put(KeyEvent.KEYCODE_TAB, "Tab");
        //CapsLock
        keyNames.put(KeyEvent.KEYCODE_CAPS_LOCK, "Caps");
        // ShiftL
        keyNames.put(KeyEvent.KEYCODE_SHIFT_LEFT, "L_Shift");
        // CtrlL
        keyNames.put(KeyEvent.KEYCODE_CTRL_LEFT, "L_Ctrl");
        //windowsL
        keyNames.put(KeyEvent.KEYCODE_WINDOW, "L_Win");
        //AltL
        keyNames.put(KeyEvent.KEYCODE_ALT_LEFT, "L_Alt");
        //ShiftR
        keyNames.put(KeyEvent.KEYCODE_SHIFT_RIGHT, "R_Shift");
        //CtrlR
        keyNames.put(KeyEvent.KEYCODE_CTRL_RIGHT, "R_Ctrl");
        //windowsR
        keyNames.put(9020, "R_Win");
        //AltR
        keyNames.put(KeyEvent.KEYCODE_ALT_RIGHT, "R_Alt");
        //space
        keyNames.put(KeyEvent.KEYCODE_SPACE, "Space");
        // -
        keyNames.put(KeyEvent.KEYCODE_MINUS, "-");
        // =
        keyNames.put(KeyEvent.KEYCODE_EQUALS, "=");
        // [
        keyNames.put(KeyEvent.KEYCODE_LEFT_BRACKET, "[");
        // ]
        keyNames.put(KeyEvent.KEYCODE_RIGHT_BRACKET, "]");
        // 反斜杠\
        keyNames.put(KeyEvent.KEYCODE_BACKSLASH, "\\");
        // ,(逗号)
        keyNames.put(KeyEvent.KEYCODE_COMMA, ",");
        // /
        keyNames.put(KeyEvent.KEYCODE_SLASH, "/");
        // 鼠标移动
        keyNames.put(9005, "Key_Mouse_Move");
        // 鼠标左
        keyNames.put(9006, "Key_Mouse_Left");
        // 鼠标右
        keyNames.put(9007, "Key_Mouse_Right");
        //轮盘
        keyNames.put(9010, "Key_Keyboard_Dir");
        //右摇杆
        keyNames.put(9008, "Key_Mouse_Rocker");
        keyNames.put(9012, "Key_Keyboard_Right");
        keyNames.put(9012, "Key_Keyboard_Right");
        //滚轮向下
        keyNames.put(9013, "Key_Mouse_Pagedown");
        //滚轮向上
        keyNames.put(9014, "Key_Mouse_Pageup");
        //侧键前进
        keyNames.put(9018, "Key_Mouse_Side1");
        //侧键后退
        keyNames.put(9019, "Key_Mouse_Side2");

        keyNames.put(KeyEvent.KEYCODE_BACKSLASH, "\\");
        // ;
        keyNames.put(KeyEvent.KEYCODE_SEMICOLON, ";");
        // '
        keyNames.put(KeyEvent.KEYCODE_APOSTROPHE, "'");
        // .
        keyNames.put(KeyEvent.KEYCODE_PERIOD, ".");
        // F1~F12
        keyNames.put(KeyEvent.KEYCODE_F1, "F1");
        keyNames.put(KeyEvent.KEYCODE_F2, "F2");
        keyNames.put(KeyEvent.KEYCODE_F3, "F3");
        keyNames.put(KeyEvent.KEYCODE_F4, "F4");
        keyNames.put(KeyEvent.KEYCODE_F5, "F5");
        keyNames.put(KeyEvent.KEYCODE_F6, "F6");
        keyNames.put(KeyEvent.KEYCODE_F7, "F7");
        keyNames.put(KeyEvent.KEYCODE_F8, "F8");
        keyNames.put(KeyEvent.KEYCODE_F9, "F9");
        keyNames.put(KeyEvent.KEYCODE_F10, "F10");
        keyNames.put(KeyEvent.KEYCODE_F11, "F11");
        keyNames.put(KeyEvent.KEYCODE_F12, "F12");
        // Prtsc
        keyNames.put(KeyEvent.KEYCODE_SYSRQ, "Prtsc");
        // Scrlock
        keyNames.put(KeyEvent.KEYCODE_SCROLL_LOCK, "Scrlk");
        // Pause
        keyNames.put(KeyEvent.KEYCODE_BREAK, "Pause");
        // Insert
        keyNames.put(KeyEvent.KEYCODE_INSERT, "Insert");
        // Home
        keyNames.put(KeyEvent.KEYCODE_MOVE_HOME, "Home");
        // PgUp
        keyNames.put(KeyEvent.KEYCODE_PAGE_UP, "PgUp");
        // ForwardDel
        keyNames.put(KeyEvent.KEYCODE_FORWARD_DEL, "Forward_Del");
        // End
        keyNames.put(KeyEvent.KEYCODE_MOVE_END, "End");
        // PgDn
        keyNames.put(KeyEvent.KEYCODE_PAGE_DOWN, "PgDn");
        // 向右键
        keyNames.put(KeyEvent.KEYCODE_DPAD_RIGHT, "→");
        // 向左键
        keyNames.put(KeyEvent.KEYCODE_DPAD_LEFT, "←");
        // 向上键
        keyNames.put(KeyEvent.KEYCODE_DPAD_UP, "↑");
        // 向下键
        keyNames.put(KeyEvent.KEYCODE_DPAD_DOWN, "↓");
        // nf/
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_DIVIDE, "Num/");
        // nf*
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, "Num*");
        // nf-
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, "Num-");
        // nf+
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_ADD, "Num+");
        // nfenter
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_ENTER, "NumEnter");
        // NumLock
        keyNames.put(KeyEvent.KEYCODE_NUM_LOCK, "NumLock");
        // nf1
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_1, "Num1");
        // nf2
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_2, "Num2");
        // nf3
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_3, "Num3");
        // nf4
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_4, "Num4");
        // nf5
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_5, "Num5");
        // nf6
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_6, "Num6");
        // nf7
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_7, "Num7");
        // nf8
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_8, "Num8");
        // nf9
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_9, "Num9");
        // nf0
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_0, "Num0");
        // nf.
        keyNames.put(KeyEvent.KEYCODE_NUMPAD_DOT, "Num.");

        // Reverse lookup exists only for punctuation keys.
        keyCodes.put("\\", KeyEvent.KEYCODE_BACKSLASH);
        keyCodes.put("-", KeyEvent.KEYCODE_MINUS);
        keyCodes.put("[", KeyEvent.KEYCODE_LEFT_BRACKET);
        keyCodes.put("]", KeyEvent.KEYCODE_RIGHT_BRACKET);
        keyCodes.put(";", KeyEvent.KEYCODE_SEMICOLON);
        keyCodes.put("'", KeyEvent.KEYCODE_APOSTROPHE);
        keyCodes.put(".", KeyEvent.KEYCODE_PERIOD);
        keyCodes.put(",", KeyEvent.KEYCODE_COMMA);
        keyCodes.put("/", KeyEvent.KEYCODE_SLASH);
        keyCodes.put("=", KeyEvent.KEYCODE_EQUALS);

        // The keys are the numeric strings of the same Android key codes used in keyCodes, such as
        // 73 for KEYCODE_BACKSLASH. A key name stored as a bare number is turned into its symbol.
        keyReplaceMap.put("73", "\\");
        keyReplaceMap.put("69", "-");
        keyReplaceMap.put("71", "[");
        keyReplaceMap.put("72", "]");
        keyReplaceMap.put("74", ";");
        keyReplaceMap.put("75", "'");
        keyReplaceMap.put("56", ".");
        keyReplaceMap.put("55", ",");
        keyReplaceMap.put("76", "/");
        keyReplaceMap.put("70", "=");
    }

    /**
     * 校准偏移。
     */
    private void adaptPosition(KeyMappingData.Position position, float screenScale,
                               KeyMappingData.GameHelper gameHelper) {
        // Converts a position from the 1920-wide reference layout into screen pixels, in place.
        // The key type picks the anchor. Types 0, 5, 7 and 9 measure from the left edge and add a
        // safe distance. Types 1, 6, 8 and 10 measure from the right edge and subtract one. Type 2
        // is centred. Types 3 and 4 use screenScale with no safe distance. Any other key type
        // leaves X unchanged, but Y is still scaled.
        if (null == position) {
            return;
        }

        Configuration info = ConfigManager.getInstance()
                .getConfiguration(AppConfig.selectedTag);
        // The width comes from the configuration of the current foreground package, not from the
        // package that owns the position.
        int w = info.getWidth();

        switch (position.getKeyType()) {
            case 0:
                // Left anchor. With yScale 1.25, X 100 and safeDistance 20, the result is 100 *
                // 1.25 + 20 = 145.
                position.setX(position.getX() * InjectGameManager.scaleY + gameHelper.getSafeDistance());
                break;
            case 1:
                // Right anchor, measured from the reference right edge at 1920. With w 2400, X
                // 1800, yScale 1.25 and safeDistance 20, the result is 2400 - (120 * 1.25 + 20) =
                // 2230.
                position.setX(w -
                        ((1920.0f - position.getX()) *
                                InjectGameManager.scaleY + gameHelper.getSafeDistance()));
                break;
            case 2:
                // Centre anchor around reference X 960. With X 1060, yScale 1.25 and w 2400, the
                // result is 100 * 1.25 + 1200 = 1325. w / 2 is integer division, so an odd width
                // drops half a pixel.
                position.setX((position.getX() - 960.0f) *
                        InjectGameManager.scaleY + w / 2);
                break;
            case 3:
                // Types 3 to 6 multiply by both yScale and screenScale, so the horizontal stretch
                // also follows the width bucket chosen in getScreenScale.
                position.setX(position.getX() * InjectGameManager.scaleY * screenScale);
                break;
            case 4:
                position.setX(w - (1920.0f - position.getX()) * InjectGameManager.scaleY * screenScale);
                break;
            case 5:
                position.setX(position.getX() * InjectGameManager.scaleY * screenScale +
                        gameHelper.getSafeDistance());
                break;
            case 6:
                position.setX(w -
                        ((1920.0f - position.getX()) * InjectGameManager.scaleY * screenScale +
                                gameHelper.getSafeDistance()));
                break;
            case 7:
                // Types 7 to 10 repeat types 0 and 1, but use the second and third calibrated safe
                // distances. This lets separate screen regions carry separate offsets.
                position.setX(position.getX() * InjectGameManager.scaleY + gameHelper.getSafeDistance2());
                break;
            case 8:
                position.setX(w -
                        ((1920.0f - position.getX()) *
                                InjectGameManager.scaleY + gameHelper.getSafeDistance2()));
                break;
            case 9:
                position.setX(position.getX() * InjectGameManager.scaleY + gameHelper.getSafeDistance3());
                break;
            case 10:
                position.setX(w -
                        ((1920.0f - position.getX()) *
                                InjectGameManager.scaleY + gameHelper.getSafeDistance3()));
                break;
        }

        float y = position.getY();
        // Y ignores the key type. It always uses the per-model yScale in gameHelper, which
        // calibration may have replaced with a measured ratio.
        y = y * gameHelper.getyScale();
        position.setY(y);
    }

    private float getScreenScale() {
        float ratio;

        // The reference width follows the height bucket. With height 1080 and width 2340, the
        // scale is 2340 / 1920 = 1.21875. With height 1440 or more and width 3200, it is 3200 /
        // 2560 = 1.25.
        if (AppConfig.screenShortSide >= 1440) {
            ratio = AppConfig.screenLongSide / 2560.0f;
        } else if (AppConfig.screenShortSide >= 1080) {
            ratio = AppConfig.screenLongSide / 1920.0f;
        } else {
            ratio = AppConfig.screenLongSide / 1280.0f;
        }

        return ratio;
    }


    /**
     * Sends the game's weapon and sensitivity data as "set_zfps2". It only runs with FPS mode on
     * in inject mode, and only when the current package has a recommended mapping with prop info.
     */
    public void sendFpsWeapons() {
        Log.d("FpsValue-log", "#1");
        boolean isMouseLessGame = FpsModeManager.getInstance().isEnabled() && DeviceUtils.isInjectMode();

        if (!isMouseLessGame) {
            return;
        }

        if (localMappings.get(AppConfig.selectedTag) == null) {
            return;
        }
        try {
            KeyMappingData.PropInfoEntity propInfo = localMappings.get(AppConfig.selectedTag).getPropInfo();
            if (propInfo == null) {
                return;
            }

            WeaponsDepot depot = new WeaponsDepot();
            depot.setInfo(propInfo.getInfo());
            depot.setDefaultSensGroup(propInfo.getCombo());

            SensGroupUtil.loadSensGroup(AppConfig.selectedTag);
            depot.setUserSensGroup(SensGroupUtil.getSensGroup(AppConfig.selectedTag));

            // On Android 12 (S) and later, the depot is also cached, which rebuilds the parent id
            // map used for lookups.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                setWeaponsDepot(depot);
            }

            Log.d("FpsValue-log", "#set_zfps2" + gson.toJson(depot));
            String key = gson.toJson(depot);
            key = ResourceUtils.encode(key);

            SendKeysData2 sendKeysData2 = new SendKeysData2();
            sendKeysData2.setAction("set_zfps2");
            sendKeysData2.setKeys(key);

            key = gson.toJson(sendKeysData2);
            SocketClient.getInstance().sendDataToJava(key);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the cached depot for the current package without sending anything.
     */
    public void refreshWeapons() {
        boolean isMouseLessGame = FpsModeManager.getInstance().isEnabled() && DeviceUtils.isInjectMode();

        if (!isMouseLessGame) {
            return;
        }

        if (localMappings.get(AppConfig.selectedTag) == null) {
            // No mapping for the current game clears the cache, so values from another game are
            // not used.
            weaponsDepot = null;
            return;
        }
        try {
            KeyMappingData.PropInfoEntity propInfo = localMappings.get(AppConfig.selectedTag).getPropInfo();
            // Missing prop info returns without clearing, so the previous depot stays cached.
            if (propInfo == null) {
                return;
            }

            WeaponsDepot depot = new WeaponsDepot();
            depot.setInfo(propInfo.getInfo());
            depot.setDefaultSensGroup(propInfo.getCombo());

            SensGroupUtil.loadSensGroup(AppConfig.selectedTag);
            depot.setUserSensGroup(SensGroupUtil.getSensGroup(AppConfig.selectedTag));

            this.weaponsDepot = depot;
            buildEntityParentMap(depot);
        } catch (Exception e) {
            // Any failure while building leaves no depot, and getSensGroupValue then returns -1.
            this.weaponsDepot = null;
        }
    }

    /**
     * Caching a depot always rebuilds the parent id map, including when the depot is null.
     */
    public void setWeaponsDepot(WeaponsDepot depot) {
        weaponsDepot = depot;
        buildEntityParentMap(depot);
    }

    /**
     * 创建ID父子关系映射表。
     */
    public void buildEntityParentMap(WeaponsDepot depot) {
        try {
            // The map is cleared before anything else, so a depot without info, or a failed build,
            // leaves it empty.
            parentIdMap.clear();

            if (null == depot.info) {
                return;
            }

            // Only two levels under the first info entry are mapped: each grandchild id points to
            // its child's id. Deeper levels and other root entries are ignored.
            if (depot.info.size() > 0) {
                KeyMappingData.InfoEntity entity = depot.info.get(0);
                if (null == entity.getChildren() || entity.getChildren().isEmpty()) {
                    return;
                }

                for (KeyMappingData.InfoEntity entity0 : entity.getChildren()) {
                    if (null == entity0
                            || null == entity0.getChildren()
                            || entity0.getChildren().isEmpty()) {
                        continue;
                    }

                    String id = entity0.getId();
                    for (KeyMappingData.InfoEntity entity1 : entity0.getChildren()) {
                        if (null == entity1) {
                            continue;
                        }

                        String id0 = entity1.getId();
                        parentIdMap.put(id0, id);
                    }
                }

                // The ready flag is only set after a full walk, and it is never set back to false
                // here.
                AppConfig.weaponsMapReady = true;
            }
        } catch (Exception e) {
            LogUtils.warn(e.toString());
        }
    }

    public String getParentId(String id) {
        return parentIdMap.get(id);
    }

    public int getSensGroupValue(String paramsId) {
        int result = -1;

        if (null == weaponsDepot) {
            return result;
        }

        // The user's own value wins over the game default. -1 means neither group has the id.
        if (null != weaponsDepot.userSensGroup) {
            String value = weaponsDepot.userSensGroup.get(paramsId);
            if (null != value) {
                // A non-numeric value throws NumberFormatException to the caller.
                return Integer.parseInt(value);
            }
        }

        if (null != weaponsDepot.defaultSensGroup) {
            String value = weaponsDepot.defaultSensGroup.get(paramsId);
            if (null != value) {
                return Integer.parseInt(value);
            }
        }

        return result;
    }

    /**
     * 判断当前游戏的准镜中是否有包含在AppConfig准镜集合里的。
     */
    public boolean hasCollimator() {
        boolean hasC = false;

        KeyMappingData keyMappingData = localMappings.get(AppConfig.selectedTag);

        do {
            if (keyMappingData == null) {
                break;
            }

            String[] collimators = keyMappingData.getCollimator();
            if (collimators == null || collimators.length <= 0) {
                break;
            }

            for (String collimator : collimators) {
                if (collimator == null) {
                    continue;
                }

                // One match among the game's non-null collimators is enough.
                if (AppConfig.collimators.contains(collimator)) {
                    hasC = true;
                    break;
                }
            }
        } while (false);

        return hasC;
    }

    /**
     * 用推荐方案中当前游戏的按键模板补全给定数据里的摇杆模板。
     */
    private void linkJoystickTemplates(KeyMappingData gameData) {
        if (null == gameData) {
            return;
        }

        try {
            LogUtils.info("currPackName : " + AppConfig.selectedTag);
            // The source is always the current package's recommended mapping, whatever package
            // gameData belongs to.
            KeyMappingData newGameData = localMappings.get(AppConfig.selectedTag);
            if (null == newGameData) {
                return;
            }

            List<KeyMappingData.JoystickTemplate> templates = newGameData.getJoystickTemplateList();
            if (null == templates) {
                return;
            }

            Iterator<KeyMappingData.JoystickTemplate> iterator = templates.iterator();
            while (iterator.hasNext()) {
                KeyMappingData.JoystickTemplate template = iterator.next();
                if (null == template) {
                    continue;
                }

                if (null == template.getKeyTemplate()) {
                    continue;
                }

                linkTemplate(template, gameData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将按键模板关联到同ID或同名且尚未绑定的摇杆模板。
     */
    private void linkTemplate(KeyMappingData.JoystickTemplate template, KeyMappingData gameData) {
        if (null == gameData) {
            return;
        }

        List<KeyMappingData.JoystickTemplate> templates = gameData.getJoystickTemplateList();
        if (null == templates) {
            return;
        }

        String keyTemName = null;
        String keyTemplateId = null;

        Iterator<KeyMappingData.JoystickTemplate> iterator = templates.iterator();
        while (iterator.hasNext()) {
            KeyMappingData.JoystickTemplate template0 = iterator.next();

            keyTemName = template0.getTemplateName();
            keyTemplateId = template0.getTemplateId();

            // Only templates that do not yet have a key template are filled. Existing bindings are
            // never replaced.
            if (null != template0.getKeyTemplate()) {
                continue;
            }

            // A template id match is tried first, then a name match. Every unbound template
            // matching either one receives the key template.
            if (!TextUtils.isEmpty(keyTemplateId)
                    && keyTemplateId.equals(template.getTemplateId())) {
                //ignored
            } else if (!TextUtils.isEmpty(keyTemName)
                    && keyTemName.equals(template.getTemplateName())) {
                //ignored
            } else {
                continue;
            }

            template0.setKeyTemplate(template.getKeyTemplate());
        }
    }

    /**
     * 将适配后的按键模板保存到推荐方案中对应的摇杆模板。
     */
    public void addTemplateToRecommend(KeyMappingData.KeyTemplate keyTemplate, String templateName,
                                       String templateId) {
        do {
            LogUtils.info("xxxxxxxxxxxx-log : addTemToRecommendMappingCache");

            KeyMappingData mappingData = localMappings.get(AppConfig.selectedTag);
            if (null == mappingData) {
                break;
            }

            List<KeyMappingData.JoystickTemplate> templates = mappingData.getJoystickTemplateList();
            if (null == templates) {
                break;
            }

            Iterator<KeyMappingData.JoystickTemplate> iterator = templates.iterator();
            while (iterator.hasNext()) {
                KeyMappingData.JoystickTemplate template = iterator.next();
                String name = template.getTemplateName();

                boolean isTarget = false;
                do {
                    // A target is any recommended template matching the id or, failing that, the
                    // name. Each target is adapted and saved.
                    if (!TextUtils.isEmpty(templateId)
                            && templateId.equals(template.getTemplateId())) {
                        isTarget = true;
                        break;
                    }

                    if (!TextUtils.isEmpty(templateName) && templateName.equals(name)) {
                        isTarget = true;
                        break;
                    }
                } while (false);

                if (!isTarget) {
                    continue;
                }

                // A template without an id takes the caller's id, so later lookups can match by
                // id.
                if (TextUtils.isEmpty(template.getTemplateId())) {
                    template.setTemplateId(templateId);
                }

                template.getKeyTemplate();

                boolean isNeedAdapter = !"1".equals(mappingData.getIsDefaultSize());
                KeyMappingData.GameHelper gameHelper =
                        mappingData.getGameHelpers().get(Build.MODEL);
                float screenScale = getScreenScale();
                // The caller's key template is adapted in place before it is stored, so the
                // caller's object changes as well.
                adaptTemplate(keyTemplate, mappingData.getIsShowKeyBtn(), isNeedAdapter,
                        gameHelper, screenScale);

                template.setKeyTemplate(keyTemplate);

                saveLocalMapping(mappingData);
            }
        } while (false);


    }

    /**
     * 保存内存推荐方案。
     */
    public void saveLocalMapping(KeyMappingData mappingData) {
        // The entry is keyed by the current package, not by the mapping's own package name.
        localMappings.put(AppConfig.selectedTag, mappingData);
        saveJsonAsync(localMappings, recommendFilePath);
    }

    /**
     * 检查摇杆模板是否已经绑定。
     */
    public boolean isTemplateUnbound(String templateName) {
        boolean isUnbound = true;

        KeyMappingData gameData = localMappings.get(AppConfig.selectedTag);
        do {
            if (null == gameData) {
                break;
            }

            List<KeyMappingData.JoystickTemplate> templates = gameData.getJoystickTemplateList();
            if (null == templates) {
                break;
            }

            Iterator<KeyMappingData.JoystickTemplate> iterator = templates.iterator();
            while (iterator.hasNext()) {
                KeyMappingData.JoystickTemplate template = iterator.next();
                String name = template.getTemplateName();
                if (TextUtils.isEmpty(templateName)) {
                    continue;
                }

                if (!templateName.equals(name)) {
                    continue;
                }

                // The result turns false only when a template with this name exists but has no key
                // template. It stays true when no name matches or when no data exists.
                if (null == template.getKeyTemplate()) {
                    isUnbound = false;
                }
            }
        } while (false);

        return isUnbound;
    }

    /**
     * 获取游戏的gameHelper数据。
     */
    public KeyMappingData.GameHelper getGameHelper(String packName) {
        do {
            if (null == localMappings) {
                break;
            }

            KeyMappingData gameData = localMappings.get(packName);
            if (null == gameData) {
                break;
            }

            if (null == gameData.getGameHelpers()) {
                break;
            }

            // Helpers are per device model, so this is null for a model that was never
            // initialised.
            return gameData.getGameHelpers().get(Build.MODEL);
        } while (false);

        return null;
    }

    /**
     * 为FPS模式整合参数键键鼠鼠数据。
     */
    public KeyMappingData.KeyTemplate prepareTemplate(KeyMappingData.KeyTemplate keyTemplate,
                                                      String packName, int delayed,
                                                      DragLinearLayoutPositionInfo positionInfo) {
        KeyMappingData gameTemplate = null;
        // The recommended mapping's delay replaces the delayed argument whenever that mapping
        // exists.
        if (null != localMappings.get(packName)) {
            gameTemplate = localMappings.get(packName);
            delayed = gameTemplate.getDelayed();
        }

        keyTemplate.setDelayed(delayed);


        // Conversion may return another object, and the rest of this method works on that returned
        // object.
        if (DeviceUtils.needConvertTemplate()) {
            keyTemplate = ResourceUtils.convertTemplate(keyTemplate);
        }

        // The weapons depot is built only with FPS mode on, position info given, a recommended
        // mapping flagged smart, and inject mode active.
        boolean isMouseLessGame = FpsModeManager.getInstance().isEnabled() && positionInfo != null && gameTemplate != null
                && gameTemplate.getIsSmart() == 1 && DeviceUtils.isInjectMode();

        if (isMouseLessGame) {
            WeaponsDepot depot = new WeaponsDepot();

            List<KeyMappingData.PropInfo> propInfoList = gameTemplate.getWeapons();
            if (null != propInfoList) {
                WeaponsDepot.WeaponInfo[] weaponInfos =
                        new WeaponsDepot.WeaponInfo[propInfoList.size()];
                for (int i = 0; i < propInfoList.size(); i++) {
                    KeyMappingData.PropInfo prop = propInfoList.get(i);

                    WeaponsDepot.WeaponInfo info = new WeaponsDepot.WeaponInfo();
                    info.setId(prop.getPropId());
                    info.setName(prop.getPropName());

                    List<Integer> values = prop.getPropVal();
                    // Values are read by position: continuous fire, default sensitivity, then
                    // sight sensitivity. For [1, 50], the sight sensitivity stays at its default.
                    if (values.size() > 0) {
                        info.setContinuous(values.get(0));
                    }
                    if (values.size() > 1) {
                        info.setDefaultSens(values.get(1));
                    }
                    if (values.size() > 2) {
                        info.setSightSens(values.get(2));
                    }

                    List<Integer> props = prop.getPropArr();
                    if (null != props) {
                        int[] props0 = new int[props.size()];
                        for (int k = 0; k < props.size(); k++) {
                            props0[k] = props.get(k);
                        }

                        info.setSightSensList(props0);
                    }

                    weaponInfos[i] = info;
                }

                depot.setWeapons(weaponInfos);
            }

            List<KeyMappingData.SightsOrBody> sightInfos = gameTemplate.getSights();
            if (null != sightInfos) {
                WeaponsDepot.AccessoryInfo[] accessoryInfos =
                        new WeaponsDepot.AccessoryInfo[sightInfos.size()];

                for (int i = 0; i < sightInfos.size(); i++) {
                    KeyMappingData.SightsOrBody sightsOrBody =
                            sightInfos.get(i);

                    WeaponsDepot.AccessoryInfo info =
                            new WeaponsDepot.AccessoryInfo();
                    info.setId(sightsOrBody.getPropId());
                    info.setName(sightsOrBody.getPropName());
                    List<Float> propVal = sightsOrBody.getPropVal();
                    // Sights and body parts use only their first value, as the factor.
                    if (propVal.size() > 0) {
                        info.setFactor((float) propVal.get(0));
                    }

                    accessoryInfos[i] = info;
                }

                depot.setSights(accessoryInfos);
            }

            List<KeyMappingData.SightsOrBody> bodyInfos = gameTemplate.getBody();
            if (null != bodyInfos) {
                WeaponsDepot.AccessoryInfo[] accessoryInfos =
                        new WeaponsDepot.AccessoryInfo[bodyInfos.size()];

                for (int i = 0; i < bodyInfos.size(); i++) {
                    KeyMappingData.SightsOrBody sightsOrBody =
                            bodyInfos.get(i);

                    WeaponsDepot.AccessoryInfo info =
                            new WeaponsDepot.AccessoryInfo();
                    info.setId(sightsOrBody.getPropId());
                    info.setName(sightsOrBody.getPropName());
                    List<Float> propVal = sightsOrBody.getPropVal();
                    if (propVal.size() > 0) {
                        info.setFactor((float) propVal.get(0));
                    }

                    accessoryInfos[i] = info;
                }

                depot.setBody(accessoryInfos);
            }

            WeaponsDepot.BagInfo bagInfo = new WeaponsDepot.BagInfo();
            if (null != positionInfo) {
                bagInfo.setFirst(positionInfo.getFirst());
                bagInfo.setSecond(positionInfo.getSecond());
                bagInfo.setAmbush(positionInfo.getAmbush());
                bagInfo.setSquat(positionInfo.getSquat());
                bagInfo.setSightStatus(positionInfo.getSightStatus());

                depot.setBags(bagInfo);
            }

            keyTemplate.setWeaponsDepot(depot);
            Log.d("saveKeyDate-log", "saveKeyDate: ." + new Gson().toJson(keyTemplate));
        }

        return keyTemplate;
    }

    /**
     * Checks for null only; empty strings and empty maps pass.
     */
    private boolean isNull(Object object) {
        return object == null;
    }
}
