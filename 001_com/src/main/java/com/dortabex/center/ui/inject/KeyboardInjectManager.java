package com.dortabex.center.ui.inject;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.Configuration;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.GameOffsetHelper;
import com.dortabex.center.bean.Gesture;
import com.dortabex.center.bean.GesturePoint;
import com.dortabex.center.bean.GesturePosition;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.MouseOpenBean;
import com.dortabex.center.bean.SendKeyboardData;
import com.dortabex.center.bean.SendKeysData2;
import com.dortabex.center.bean.WeaponsDepot;
import com.dortabex.center.business.manager.AppWhitelist;
import com.dortabex.center.business.manager.TemplateDbManager;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.FileUtils;
import com.dortabex.center.common.util.HashUtils;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.gatt.KeyAlias;
import com.dortabex.center.ui.weapons.WeaponsMgr;
import com.dortabex.center.ui.widget.ImageCompareView;
import com.dortabex.center.utils.BagDefaults;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.CombinationUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.VirtualTemplateDispatcher;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton; the mapping maps and key tables are static and shared by every caller, while
 * weaponsDepot, childToParentId and dataDir live on the single instance returned by getInstance.
 */
public class KeyboardInjectManager {

    /**
     * Recommended mappings keyed by package name, and also by child package name when one is set,
     * so one KeyMappingData can sit under two keys. Null until init runs; loadMappings replaces
     * the whole map, while indexMappingsByPack merges into the existing one.
     */
    public static Map<String, KeyMappingData> mappingByPackage;
    /**
     * Mappings parsed from the custom file by loadSavedMappings; it stays null when that file is
     * empty, and init then gives it an empty map.
     */
    public static Map<String, KeyMappingData> loadedMappingByPackage;
    /**
     * Each name begins with "/" so the path rule in the loaders yields dataDir followed directly
     * by the name, and the hash prefix gives every AppUrls.getPubUrl() value its own set of files.
     */
    public static final String recommendFilePath = "/" + HashUtils.hash(AppUrls.getPubUrl()) + "_inject_keyboard_recommend.txt";
    public static final String lastTemplateFilePath = "/" + HashUtils.hash(AppUrls.getPubUrl()) + "_inject_keyboard_last.txt";
    public static final String customFilePath = "/" + HashUtils.hash(AppUrls.getPubUrl()) + "_inject_keyboard_custom.txt";
    public static Gson gson = new Gson();
    /**
     * Android KeyEvent codes of keyboard keys mapped to display names, plus codes in the 9000
     * range for mouse and extra keys; used to fill in keys whose name is empty. Filled only by
     * initKeyNameMaps.
     */
    public static Map<Integer, String> keyCodeNames = new HashMap<>();
    /**
     * Reverse lookup from name to key code, limited to the ten punctuation keys.
     */
    public static Map<String, Integer> keyNameCodes = new HashMap<>();
    /**
     * The same ten punctuation codes written as strings, mapped to their symbols; adaptTemplate
     * uses it to replace numeric names in mouse-open lists and orientation keys.
     */
    public static Map<String, String> keyAliases = new HashMap<>();
    /**
     * Weapons data for the selected package, set by refreshWeapons or setWeaponsDepot and read by
     * getSensForKey; null means getSensForKey returns -1 for every key.
     */
    private WeaponsDepot weaponsDepot;
    /**
     * Child item id to parent item id, rebuilt from scratch on every buildChildParentMap call.
     */
    public Map<String, String> childToParentId = new HashMap<>();
    /**
     * Absolute directory that every file path is built from; it is null until init, and string
     * concatenation would then produce paths starting with "null".
     */
    private String dataDir;
    private static final KeyboardInjectManager instance = new KeyboardInjectManager();

    private KeyboardInjectManager() {

    }

    public static KeyboardInjectManager getInstance() {
        return instance;
    }

    /**
     * Order matters: the key tables must exist before loaded templates are adapted, and
     * mappingByPackage gets an empty map first so it is never null when the recommended file is
     * missing or empty.
     */
    public void init(Context ctx) {
        initKeyNameMaps();
        mappingByPackage = new HashMap<>();
        initDataDir(ctx);
        // Custom mappings load first, then the recommended file replaces mappingByPackage whenever
        // it has content.
        loadSavedMappings(customFilePath);
        loadMappings(recommendFilePath);
        // The loaders assign whatever Gson parsed, so a file holding only "null" can leave a map
        // null; these checks make both maps non-null after init.
        if (mappingByPackage == null) {
            mappingByPackage = new HashMap<>();
        }
        if (loadedMappingByPackage == null) {
            loadedMappingByPackage = new HashMap<>();
        }
        // One-time migration guarded by the "lastKeyboardTempSaveDao" preference: each non-null
        // template from the old last-template file is saved to TemplateDbManager, the file is
        // deleted and the flag set so later launches skip this block.
        if (!DefaultPrefs.getInstance().getBoolean("lastKeyboardTempSaveDao", false)) {
            Map<String, KeyMappingData.KeyTemplate> templateMap = loadLastTemplate();
            TemplateDbManager templateDbManager = new TemplateDbManager();
            if (templateMap != null) {
                Iterator<String> iterator = templateMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String packageName = iterator.next();
                    if (templateMap.get(packageName) != null) {
                        templateDbManager.saveLastTemplate(packageName, templateMap.get(packageName), 3000);
                    }
                }
            }
            clearLastTemplateFile();
            DefaultPrefs.getInstance().putBoolean("lastKeyboardTempSaveDao", true);
        }
    }

    private void initDataDir(Context ctx) {
        // Creates files/dortabex/data under the app's private files directory when missing; the
        // path is stored even if mkdirs fails.
        File dataDir = new File(new File(ctx.getFilesDir(), "dortabex"), "data");
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        this.dataDir = dataDir.getPath();
    }

    /**
     * Rescales and links the incoming mappings, merges them into the live mappingByPackage
     * (entries for other packages are kept, same-name entries are replaced), then schedules a
     * write of the whole map to the recommended file.
     */
    public void updateMappings(List<KeyMappingData> mappingList) {
        mappingList = prepareMappings(mappingList);
        mappingByPackage = indexMappingsByPack(mappingList);
        writeJsonFile(mappingByPackage, recommendFilePath);
    }

    /**
     * Reads the per-package last templates and rescales each one to the current screen. Returns an
     * empty map for a missing or empty file or any read or parse error, and null only when the
     * path is empty.
     */
    public Map<String, KeyMappingData.KeyTemplate> loadLastTemplate() {
        Map<String, KeyMappingData.KeyTemplate> tempMap = new HashMap<>();
        try {
            String key = lastTemplateFilePath.trim();
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            // Path rule shared by every file method: a name without a leading slash gets one
            // added, so both "a.txt" and "/a.txt" resolve to dataDir + "/a.txt".
            if (!key.startsWith("/") && !key.startsWith("\\")) {
                key = dataDir + "/" + key;
            } else {
                key = dataDir + key;
            }
            String src;
            // Reading under the instance lock keeps it from running during a write, since
            // writeJsonFile writes under the same lock.
            synchronized (this) {
                src = FileUtils.readFile(key);
            }
            if (TextUtils.isEmpty(src)) {
                return tempMap;
            }
            Type type = new TypeToken<Map<String, KeyMappingData.KeyTemplate>>() {
            }.getType();
            tempMap = gson.fromJson(src, type);
            try {
                // Rescaling failures are ignored, so the parsed map is returned even when it could
                // not be adapted.
                tempMap = prepareTemplates(tempMap);
            } catch (Exception e) {
            }
            return tempMap;
        } catch (Exception e) {
            return tempMap;
        }
    }

    /**
     * Merges into the live mappingByPackage itself rather than a new map when it exists, so
     * callers see the change at once. Null entries and entries without a package name are skipped;
     * a later entry with the same package name replaces an earlier one.
     */
    public Map<String, KeyMappingData> indexMappingsByPack(List<KeyMappingData> list) {
        Map<String, KeyMappingData> map = mappingByPackage;
        if (map == null) {
            map = new HashMap<>();
        }
        new Gson().toJson(list);
        if (list != null) {
            for (KeyMappingData keyMappingData : list) {
                if (keyMappingData == null) {
                    continue;
                }
                if (TextUtils.isEmpty(keyMappingData.getPackName())) {
                    continue;
                }
                map.put(keyMappingData.getPackName(), keyMappingData);
                // A child package name gets the same object as a second key, so lookups by either
                // package return one shared mapping.
                if (!TextUtils.isEmpty(keyMappingData.getChildPackName())) {
                    map.put(keyMappingData.getChildPackName(), keyMappingData);
                }
            }
        }
        return map;
    }

    /**
     * Deletes the last-template file using the same path rule as the loaders; failures are only
     * printed.
     */
    public void clearLastTemplateFile() {
        new HashMap<>();
        try {
            String key = lastTemplateFilePath.trim();
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (!key.startsWith("/") && !key.startsWith("\\")) {
                key = dataDir + "/" + key;
            } else {
                key = dataDir + key;
            }
            FileUtils.deleteFile(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores a null template. isVirtual is true only when a device is connected and the inject
     * service is ready. In GATT mode without it, the template goes to GattManager and the weapons
     * state is refreshed; otherwise weapons data may go out first and the keyboard message is
     * always sent through SocketClient.
     */
    public void sendTemplate(KeyMappingData.KeyTemplate template) {
        if (template != null) {
            boolean isVirtual = BluetoothDeviceUtils.isDeviceConnected()
                    && PackageUtils.isInjectServiceReady()
                    ;

            // GATT path: refreshWeapons must run before applyWeaponsForTemplate so the weapons
            // state matches the selected package.
            if (BluetoothDeviceUtils.isGattMode() && !isVirtual) {
                GattManager.getInstance().sendKeyTemplate(template);
                refreshWeapons();
                applyWeaponsForTemplate(template, false);
            } else {
                WeaponsDepot weaponsDepot = template.getWeaponsDepot();
                LogUtils2.log("FpsValue-log", "" + new Gson().toJson(weaponsDepot));
                if (weaponsDepot != null) {
                    // Weapons messages are sent only for a whitelisted current app with a virtual
                    // connection; with no depot or outside those conditions only the keyboard
                    // message follows.
                    if (AppWhitelist.getInstance().containsCurrentApp() && isVirtual) {
                        if (LogUtils2.isDebug) {
                            LogUtils2.logToFile("" + gson.toJson(weaponsDepot), "sendToJavaInject");
                        }
                        // A depot whose bags lack timesMirror gets the whole bag block replaced by
                        // BagDefaults.createDefault() before sending.
                        if (weaponsDepot.bags != null && weaponsDepot.bags.timesMirror == null) {
                            weaponsDepot.setBags(BagDefaults.createDefault());
                        }
                        // The depot JSON is encoded with StringHelper.encode and wrapped in a
                        // SendKeysData2 with action "set_zfps", and that wrapper is serialized
                        // again, so the inner payload travels as one encoded string.
                        // sendWeaponsZfps2 then sends a second "set_zfps2" message built from the
                        // mapping's prop info.
                        String msgZfps2 = StringHelper.encode(gson.toJson(weaponsDepot));
                        SendKeysData2 e1DataZfps2 = new SendKeysData2();
                        e1DataZfps2.setAction("set_zfps");
                        e1DataZfps2.setKeys(msgZfps2);
                        String e1DataJsonZfps2 = gson.toJson(e1DataZfps2);
                        SocketClient.getInstance().sendDataToJava(e1DataJsonZfps2);
                        sendWeaponsZfps2();
                        // On Android 12 (API level S) and later the weapons manager is also
                        // configured here with the virtual flag set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            applyWeaponsForTemplate(template, true);
                        }
                    }
                }

                // The keyboard message carries templateToJson's output encoded with
                // StringHelper.encode under action "set_keyboard".
                SendKeyboardData e1Data = new SendKeyboardData();
                e1Data.setAction("set_keyboard");
                String msg = templateToJson(template);
                e1Data.setKeys(StringHelper.encode(msg));
                String e1DataJson = gson.toJson(e1Data);
                SocketClient.getInstance().sendDataToJava(e1DataJson);
            }
        }
    }

    /**
     * Always dispatches the template through VirtualTemplateDispatcher and turns WeaponsMgr off
     * first; it is turned back on only for the one package named in the check, a device that
     * supports weapons, a template with a weapons depot, and a multi-function key of mode 14 while
     * AppState.isEffectPlaying is true.
     */
    private void applyWeaponsForTemplate(KeyMappingData.KeyTemplate template, boolean isVirtual) {
        if (template != null && LogUtils2.isDebug) {
            LogUtils2.logToFile("" + new Gson().toJson(template), "e1Data2");
        }
        VirtualTemplateDispatcher.dispatch(template, AppState.selectedTag, 2);
        WeaponsMgr.getInstance().setEnabled(false);
        if (template == null || "com.tencent.tmgp.pubgmhd".equals(AppState.selectedTag) == false) {
            return;
        }
        if (BluetoothDeviceUtils.supportsWeapons()) {
            WeaponsDepot depot = template.getWeaponsDepot();
            LogUtils2.debug("WeaponsMgr weaponsDepot " + new Gson().toJson(depot));
            if (depot == null) {
                return;
            }
            boolean isEnabledZfps = false;
            List<KeyMappingData.NormalKey> normalKeyList = template.getNormalKeyList();
            if (normalKeyList != null) {
                // Stops at the first mode 14 key of a normal key; the flag takes
                // AppState.isEffectPlaying, so in effect it becomes true only when such a key
                // exists and the effect is playing.
                for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                    if (normalKey == null) {
                        continue;
                    }
                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                    if (multiFunctionKeys != null) {
                        for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeys) {
                            if (multiFunctionKey == null) {
                                continue;
                            }
                            if (multiFunctionKey.getKeyMode() == 14) {
                                isEnabledZfps = AppState.isEffectPlaying;
                                break;
                            }
                        }
                        if (isEnabledZfps) {
                            break;
                        }
                    }
                }
            }
            // initDepot runs before setEnabledFlagged so the manager holds the depot when it is
            // switched on.
            if (isEnabledZfps) {
                LogUtils2.debug("WeaponsMgr support zfps");
                WeaponsMgr.getInstance().initDepot(depot);
                WeaponsMgr.getInstance().setEnabledFlagged(true, isVirtual);
            }
        }
    }

    /**
     * Builds the keyboard JSON field by field, writing for each multi-function key only the fields
     * its keyMode uses and scaling sizes by InjectGameManager.scaleY. Returns null for a null
     * template. The locals delay, notchSize and mPackageName are reused below for mouse and rocker
     * values.
     */
    private String templateToJson(KeyMappingData.KeyTemplate template) {
        String mPackageName;
        int delay;
        int notchSize;
        if (template != null) {
            JsonObject json = new JsonObject();
            delay = template.getDelayed();
            json.addProperty("delayed", Integer.valueOf(delay));
            Configuration conf = ConfigManager.getInstance().getConfiguration(template.getPackageName());
            // The notch size is sent only for display status 2 or 3; any other status sends 0. The
            // Configuration returned for the package is used without a null check.
            if (conf.getDisplayStatus() == 3 || conf.getDisplayStatus() == 2) {
                notchSize = conf.getNotchSize();
                json.addProperty("notchSize", Integer.valueOf(notchSize));
            } else {
                json.addProperty("notchSize", Integer.valueOf(0));
            }
            List<KeyMappingData.NormalKey> keyList = template.getNormalKeyList();
            // packageName and normalKeyList are written only when the template has at least one
            // normal key; an empty list leaves both out.
            if (keyList != null && keyList.size() > 0) {
                JsonArray array = new JsonArray();
                mPackageName = template.getPackageName();
                json.addProperty("packageName", mPackageName);
                json.add("normalKeyList", array);
                for (KeyMappingData.NormalKey normalKey : keyList) {
                    if (normalKey == null) {
                        continue;
                    }
                    JsonObject obj = new JsonObject();
                    // Gson JSON trees are mutable, so adding the object to the array before
                    // filling it still yields the filled object in the output; the same holds for
                    // the other child objects below.
                    array.add(obj);
                    String keyName = normalKey.getKeyName();
                    if (!TextUtils.isEmpty(keyName)) {
                        obj.addProperty("keyName", keyName);
                    }
                    List<KeyMappingData.MultiFunctionKey> list = normalKey.getMultiFunctionKeyList();
                    if (list != null && list.size() > 0) {
                        JsonArray arrayList = new JsonArray();
                        obj.add("multiFunctionKeyList", arrayList);
                        for (KeyMappingData.MultiFunctionKey multiFunctionKey : list) {
                            if (multiFunctionKey == null) {
                                continue;
                            }
                            JsonObject jsonChild = new JsonObject();
                            arrayList.add(jsonChild);
                            int keyMode = multiFunctionKey.getKeyMode();
                            jsonChild.addProperty("keyMode", Integer.valueOf(keyMode));
                            KeyMappingData.Position position = multiFunctionKey.getPosition();
                            if (position != null) {
                                // Main-key positions keep their fractional part, while copy,
                                // orientation and mouse positions below are cast to int first, so
                                // 100.7 is sent as 100.7 here but as 100.0 there.
                                JsonObject position2 = positionToJson(position.getX(), position.getY());
                                jsonChild.add("position", position2);
                            }
                            // Modes not listed (for example 2, 4, 5) get only keyMode, position
                            // and the copy fields; mode 14 adds nothing beyond those.
                            switch (keyMode) {
                                case 0:
                                case 1: {
                                    int seriesClickTimes = multiFunctionKey.getSeriesClickTimes();
                                    // Series-click fields and releaseMouse exclude each other: a
                                    // positive click count sends count and mode, otherwise
                                    // releaseMouse alone is sent.
                                    if (seriesClickTimes > 0) {
                                        jsonChild.addProperty("seriesClickTimes", Integer.valueOf(seriesClickTimes));
                                        int seriesClickMode = multiFunctionKey.getSeriesClickMode();
                                        jsonChild.addProperty("seriesClickMode", Integer.valueOf(seriesClickMode));
                                    } else {
                                        int releaseMouse = multiFunctionKey.getReleaseMouse();
                                        jsonChild.addProperty("releaseMouse", Integer.valueOf(releaseMouse));
                                    }
                                    break;
                                }
                                case 3:
                                    KeyMappingData.GestureProp gestureProp = multiFunctionKey.getGestureProp();
                                    if (gestureProp != null) {
                                        List<Gesture> gestureList = new ArrayList<>();
                                        // collectGestures flattens the strokes into single-point
                                        // gestures sorted by Gesture's own order, so get(0) below
                                        // is the only point of each entry and sid is the index of
                                        // the stroke it came from.
                                        collectGestures(gestureProp, gestureList);

                                        JsonArray gesturePositionArr = new JsonArray();
                                        for (Gesture gesture : gestureList) {
                                            JsonObject child = new JsonObject();

                                            List<GesturePosition> gesturePositionList = gesture.getGesturePositionList();
                                            child.addProperty("x", Float.valueOf(gesturePositionList.get(0).getX()));
                                            child.addProperty("y", Float.valueOf(gesturePositionList.get(0).getY()));
                                            child.addProperty("sid", Integer.valueOf(gesturePositionList.get(0).getSid()));

                                            JsonArray gesturePosition = new JsonArray();
                                            gesturePosition.add(child);

                                            JsonObject gestureObj = new JsonObject();
                                            gestureObj.addProperty("action", Integer.valueOf(gesture.getAction()));
                                            gestureObj.addProperty("time", Long.valueOf(gesture.getTime()));
                                            gestureObj.add("gesturePositionList", gesturePosition);
                                            gesturePositionArr.add(gestureObj);
                                        }

                                        int gestureMode = multiFunctionKey.getGestureMode();
                                        jsonChild.addProperty("gestureMode", Integer.valueOf(gestureMode));

                                        int gestureCount = multiFunctionKey.getGestureCount();
                                        jsonChild.addProperty("gestureCount", Integer.valueOf(gestureCount));

                                        int cycleInterval = multiFunctionKey.getCycleInterval();
                                        jsonChild.addProperty("cycleInterval", Integer.valueOf(cycleInterval));

                                        long gestureDelay = gestureProp.getGestureDelay();
                                        jsonChild.addProperty("gestureDelay", Long.valueOf(gestureDelay));

                                        jsonChild.add("gestureList", gesturePositionArr);
                                    }
                                    break;
                                case 7:
                                    KeyMappingData.NomMoveRelateProp props = multiFunctionKey.getNomMoveRelateProp();
                                    if (props != null) {
                                        JsonObject jsonProp = new JsonObject();
                                        jsonChild.add("nomMoveRelateProp", jsonProp);
                                        int screenRange = props.getScreenRange();
                                        int radiusSize = props.getRadiusSize();
                                        int sensitivity = props.getSensitivity();
                                        int opposite = props.getOpposite();
                                        int continuity = props.getContinuity();
                                        int borderRelease = props.getBorderRelease();
                                        jsonProp.addProperty("screenRange", Integer.valueOf(screenRange));
                                        // Radii are scaled by scaleY and truncated: radius 150
                                        // with scaleY 1.25 gives 187.5, sent as 187.
                                        radiusSize = (int) (radiusSize * InjectGameManager.scaleY);
                                        jsonProp.addProperty("radiusSize", Integer.valueOf(radiusSize));
                                        jsonProp.addProperty("sensitivity", Integer.valueOf(sensitivity));
                                        jsonProp.addProperty("opposite", Integer.valueOf(opposite));
                                        // Screen range 2 sends continuity only when it is 1; any
                                        // other range sends borderRelease only when it is 1, so
                                        // zero flags are left out.
                                        if (screenRange == 2) {
                                            if (continuity == 1) {
                                                jsonProp.addProperty("continuity", Integer.valueOf(continuity));
                                            }
                                        } else {
                                            if (borderRelease == 1) {
                                                jsonProp.addProperty("borderRelease", Integer.valueOf(borderRelease));
                                            }
                                        }
                                    }
                                    break;
                                case 8:
                                    float longClickTime = multiFunctionKey.getLongClickTime();
                                    jsonChild.addProperty("longClickTime", Float.valueOf(longClickTime));
                                    break;
                                case 9:
                                    int separate = multiFunctionKey.getSeparate();
                                    jsonChild.addProperty("separate", Integer.valueOf(separate));
                                    break;
                                case 10:
                                    KeyMappingData.RangeClickProp rangeClickProp = multiFunctionKey.getRangeClickProp();
                                    if (rangeClickProp != null) {
                                        JsonObject jsonRangeClickProp = new JsonObject();
                                        jsonChild.add("rangeClickProp", jsonRangeClickProp);
                                        int rockerSize = rangeClickProp.getRockerSize();
                                        rockerSize = (int) (rockerSize * InjectGameManager.scaleY);
                                        jsonRangeClickProp.addProperty("rangeSize", Integer.valueOf(rockerSize));
                                    }
                                    break;
                                case 11:
                                    KeyMappingData.DirectionKey directionKey = multiFunctionKey.getDirectionKey();
                                    if (directionKey != null) {
                                        JsonObject directionJson = new JsonObject();
                                        jsonChild.add("directionKey", directionJson);
                                        int directionV = directionKey.getDirection();
                                        directionJson.addProperty("direction", Integer.valueOf(directionV));
                                        int radiusSize = directionKey.getRadiusSize();
                                        radiusSize = (int) (radiusSize * InjectGameManager.scaleY);
                                        directionJson.addProperty("radiusSize", Integer.valueOf(radiusSize));
                                        int moveSpeed = directionKey.getMoveSpeed();
                                        directionJson.addProperty("moveSpeed", Integer.valueOf(moveSpeed));
                                    }
                                    break;
                                case 12:
                                    KeyMappingData.FpsShoot fpsShoot = multiFunctionKey.getFpsShoot();
                                    if (fpsShoot != null) {
                                        JsonObject jsonFps = new JsonObject();
                                        jsonChild.add("fpsShoot", jsonFps);
                                        int seriesClickTimes = fpsShoot.getSeriesClickTimes();
                                        if (seriesClickTimes > 0) {
                                            jsonFps.addProperty("seriesClickTimes", Integer.valueOf(seriesClickTimes));
                                            int seriesClickMode = fpsShoot.getSeriesClickMode();
                                            jsonFps.addProperty("seriesClickMode", Integer.valueOf(seriesClickMode));
                                        }
                                        int moveSens = fpsShoot.getMoveSens();
                                        jsonFps.addProperty("moveSens", Integer.valueOf(moveSens));
                                        int[] fpsSens = fpsShoot.getFpsSens();
                                        JsonArray fpsSensArr = new JsonArray();
                                        // fpsSens is iterated directly, so the array must be
                                        // non-null here.
                                        for (int value : fpsSens) {
                                            fpsSensArr.add(Integer.valueOf(value));
                                        }
                                        jsonFps.add("fpsSens", fpsSensArr);
                                        int interval = fpsShoot.getInterval();
                                        jsonFps.addProperty("interval", Integer.valueOf(interval));

                                        // Switch keys form groups g of entries c; a group is
                                        // emitted only when its first entry has a sign, later
                                        // entries without a sign are skipped, and gId and cId keep
                                        // the original indices, so a group [A, null, C] yields cId
                                        // 0 and 2.
                                        KeyMappingData.FpsSwitchKey[][] switchKeys = fpsShoot.getSwitchKeys();
                                        if (switchKeys != null) {
                                            JsonArray switchKeyArr = new JsonArray();
                                            for (int g = 0; g < switchKeys.length; g++) {
                                                KeyMappingData.FpsSwitchKey[] switchKey = switchKeys[g];
                                                JsonArray childArr = new JsonArray();
                                                for (int c = 0; c < switchKey.length; c++) {
                                                    KeyMappingData.FpsSwitchKey data = switchKey[c];
                                                    if (c == 0) {
                                                        if (data == null || TextUtils.isEmpty(data.getSign())) {
                                                            // An empty first entry drops the whole group,
                                                            // including any later entries that do have a sign.
                                                            break;
                                                        }
                                                        switchKeyArr.add(childArr);
                                                    }
                                                    if (data == null || TextUtils.isEmpty(data.getSign())) {
                                                        continue;
                                                    }
                                                    JsonObject fpsJson = new JsonObject();
                                                    fpsJson.addProperty("sign", data.getSign());
                                                    String keyName3 = data.getKey();
                                                    // Key names found in KeyAlias.keyNames are sent
                                                    // under their mapped name; others go out unchanged.
                                                    String keyStr = KeyAlias.keyNames.get(keyName3);
                                                    if (keyStr != null) {
                                                        keyName3 = keyStr;
                                                    }
                                                    fpsJson.addProperty("key", keyName3);
                                                    fpsJson.addProperty("name", data.getName());
                                                    fpsJson.addProperty("gId", Integer.valueOf(g));
                                                    fpsJson.addProperty("cId", Integer.valueOf(c));

                                                    JsonArray fpsSensArray2 = new JsonArray();
                                                    int[] fpsSens2 = data.getFpsSens();
                                                    for (int v : fpsSens2) {
                                                        fpsSensArray2.add(Integer.valueOf(v));
                                                    }
                                                    fpsJson.add("fpsSens", fpsSensArray2);

                                                    KeyMappingData.Position switchPosition = data.getPosition();
                                                    if (switchPosition != null) {
                                                        JsonObject positionObj = positionToJson(switchPosition.getX(), switchPosition.getY());
                                                        fpsJson.add("position", positionObj);
                                                    }
                                                    childArr.add(fpsJson);
                                                }
                                            }
                                            // switchKeys and resetKey are written only when at
                                            // least one group survived the filtering.
                                            if (switchKeyArr.size() > 0) {
                                                jsonFps.add("switchKeys", switchKeyArr);
                                                String resetKey = fpsShoot.getResetKey();
                                                jsonFps.addProperty("resetKey", resetKey);
                                            }
                                        }
                                    }
                                    break;
                                case 14:
                                    break;
                                case 17:
                                    // Mode 17 is sent as keyMode 1; addProperty on an existing
                                    // member replaces it, so the earlier keyMode 17 value is
                                    // overwritten.
                                    keyMode = 1;
                                    jsonChild.addProperty("keyMode", Integer.valueOf(keyMode));
                                    int gType2 = multiFunctionKey.getReleaseMouse();
                                    jsonChild.addProperty("releaseMouse", Integer.valueOf(gType2));
                                    break;
                                case 19:
                                    int gType3 = multiFunctionKey.getIncreaseOrDecrease();
                                    jsonChild.addProperty("increaseOrDecrease", Integer.valueOf(gType3));
                                    break;
                            }
                            // isCopy is always written; the copy block follows only for isCopy 1
                            // with a non-null copyNormalKey, and it mirrors the main-key modes
                            // with its own rules.
                            int isCopy = multiFunctionKey.getIsCopy();
                            jsonChild.addProperty("isCopy", Integer.valueOf(isCopy));
                            if (isCopy == 1) {
                                KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                                if (copyNormalKey != null) {
                                    JsonObject copyJson = new JsonObject();
                                    jsonChild.add("copyNormalKey", copyJson);
                                    String copyKeyName = copyNormalKey.getKeyName();
                                    copyJson.addProperty("keyName", copyKeyName);
                                    int copyKeyMode = copyNormalKey.getKeyMode();
                                    copyJson.addProperty("keyMode", Integer.valueOf(copyKeyMode));
                                    KeyMappingData.Position position2 = copyNormalKey.getPosition();
                                    if (position2 != null) {
                                        JsonObject positionO = positionToJson((int) position2.getX(), (int) position2.getY());
                                        copyJson.add("position", positionO);
                                    }
                                    switch (copyKeyMode) {
                                        case 0:
                                        case 1:
                                            // Unlike the main key, a copy key in mode 0 or 1
                                            // always sends series count, series mode and
                                            // releaseMouse together.
                                            int seriesClickTimes3 = copyNormalKey.getSeriesClickTimes();
                                            copyJson.addProperty("seriesClickTimes", Integer.valueOf(seriesClickTimes3));
                                            int seriesClickMode2 = copyNormalKey.getSeriesClickMode();
                                            copyJson.addProperty("seriesClickMode", Integer.valueOf(seriesClickMode2));
                                            int gType4 = copyNormalKey.getReleaseMouse();
                                            copyJson.addProperty("releaseMouse", Integer.valueOf(gType4));
                                            break;
                                        case 3:
                                            KeyMappingData.GestureProp gestureProp2 = copyNormalKey.getGestureProp();
                                            if (gestureProp2 != null) {
                                                List<Gesture> gestureList2 = new ArrayList<>();
                                                collectGestures(gestureProp2, gestureList2);

                                                JsonArray gesturePositionArr2 = new JsonArray();
                                                for (Gesture gesture2 : gestureList2) {
                                                    JsonObject child = new JsonObject();

                                                    List<GesturePosition> gesturePositionList = gesture2.getGesturePositionList();
                                                    child.addProperty("x", Float.valueOf(gesturePositionList.get(0).getX()));
                                                    child.addProperty("y", Float.valueOf(gesturePositionList.get(0).getY()));
                                                    child.addProperty("sid", Integer.valueOf(gesturePositionList.get(0).getSid()));

                                                    JsonArray gesturePosition = new JsonArray();
                                                    gesturePosition.add(child);

                                                    JsonObject gestureObj = new JsonObject();
                                                    gestureObj.addProperty("action", Integer.valueOf(gesture2.getAction()));
                                                    gestureObj.addProperty("time", Long.valueOf(gesture2.getTime()));
                                                    gestureObj.add("gesturePositionList", gesturePosition);
                                                    gesturePositionArr2.add(gestureObj);
                                                }

                                                int gestureMode2 = copyNormalKey.getGestureMode();
                                                copyJson.addProperty("gestureMode", Integer.valueOf(gestureMode2));

                                                int gestureCount2 = copyNormalKey.getGestureCount();
                                                copyJson.addProperty("gestureCount", Integer.valueOf(gestureCount2));

                                                int cycleInterval2 = copyNormalKey.getCycleInterval();
                                                copyJson.addProperty("cycleInterval", Integer.valueOf(cycleInterval2));

                                                long gestureDelay = gestureProp2.getGestureDelay();
                                                copyJson.addProperty("gestureDelay", Long.valueOf(gestureDelay));

                                                copyJson.add("gestureList", gesturePositionArr2);
                                            }
                                            break;
                                        case 8:
                                            float longClickTime2 = copyNormalKey.getLongClickTime();
                                            copyJson.addProperty("longClickTime", Float.valueOf(longClickTime2));
                                            break;
                                        case 9:
                                            int separate2 = copyNormalKey.getSeparate();
                                            copyJson.addProperty("separate", Integer.valueOf(separate2));
                                            break;
                                        case 10:
                                            // Here the child object is attached after it is
                                            // filled, which gives the same output as attaching
                                            // first.
                                            KeyMappingData.RangeClickProp rangeClickProp2 = copyNormalKey.getRangeClickProp();
                                            if (rangeClickProp2 != null) {
                                                JsonObject jsonRangeClickProp = new JsonObject();
                                                int rockerSize = rangeClickProp2.getRockerSize();
                                                rockerSize = (int) (rockerSize * InjectGameManager.scaleY);
                                                jsonRangeClickProp.addProperty("rangeSize", Integer.valueOf(rockerSize));
                                                copyJson.add("rangeClickProp", jsonRangeClickProp);
                                            }
                                            break;
                                        case 11:
                                            KeyMappingData.DirectionKey directionKey2 = copyNormalKey.getDirectionKey();
                                            if (directionKey2 != null) {
                                                JsonObject directionJson = new JsonObject();
                                                int directionV = directionKey2.getDirection();
                                                directionJson.addProperty("direction", Integer.valueOf(directionV));
                                                int radiusSize = directionKey2.getRadiusSize();
                                                radiusSize = (int) (radiusSize * InjectGameManager.scaleY);
                                                directionJson.addProperty("radiusSize", Integer.valueOf(radiusSize));
                                                int moveSpeed = directionKey2.getMoveSpeed();
                                                directionJson.addProperty("moveSpeed", Integer.valueOf(moveSpeed));
                                                copyJson.add("directionKey", directionJson);
                                            }
                                            break;
                                        case 17:
                                            keyMode = 1;
                                            copyJson.addProperty("keyMode", Integer.valueOf(keyMode));
                                            // A copy key in mode 17 is also rewritten to keyMode 1
                                            // but sends series fields together with releaseMouse.
                                            int gType22 = copyNormalKey.getSeriesClickTimes();
                                            copyJson.addProperty("seriesClickTimes", Integer.valueOf(gType22));
                                            int gType32 = copyNormalKey.getSeriesClickMode();
                                            copyJson.addProperty("seriesClickMode", Integer.valueOf(gType32));
                                            int copyReleaseMouse = copyNormalKey.getReleaseMouse();
                                            copyJson.addProperty("releaseMouse", Integer.valueOf(copyReleaseMouse));
                                            break;
                                        case 19:
                                            int gType33 = copyNormalKey.getIncreaseOrDecrease();
                                            copyJson.addProperty("increaseOrDecrease", Integer.valueOf(gType33));
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The orientation block is written only when the key has a position; its radius is
            // scaled like the others and the four direction key names are copied as stored.
            KeyMappingData.OrientationKey orientationKey = template.getOrientationKey();
            if (orientationKey != null) {
                KeyMappingData.Position position = orientationKey.getPosition();
                if (position != null) {
                    JsonObject orientation = new JsonObject();
                    json.add("orientationKey", orientation);

                    mPackageName = orientationKey.getKeyName();
                    orientation.addProperty("keyName", mPackageName);
                    JsonObject jsonPosition = positionToJson((int) position.getX(), (int) position.getY());
                    orientation.add("position", jsonPosition);

                    int radiusSize = orientationKey.getRadiusSize();
                    radiusSize = (int) (radiusSize * InjectGameManager.scaleY);
                    orientation.addProperty("radiusSize", Integer.valueOf(radiusSize));

                    int moveSpeed = orientationKey.getMoveSpeed();
                    orientation.addProperty("moveSpeed", Integer.valueOf(moveSpeed));

                    orientation.addProperty("topKeyName", orientationKey.getTopKeyName());

                    orientation.addProperty("bottomKeyName", orientationKey.getBottomKeyName());

                    orientation.addProperty("leftKeyName", orientationKey.getLeftKeyName());

                    orientation.addProperty("rightKeyName", orientationKey.getRightKeyName());
                }
            }

            // Unlike the other radii, the mouse radius is sent unscaled. borderRelease is sent
            // only when the mouse mode is not 2 and the flag is 1, and secondSens only when a
            // switch key is set.
            KeyMappingData.Mouse mouse = template.getMouse();
            if (mouse != null) {
                KeyMappingData.Position mosePosition = mouse.getPosition();
                if (mosePosition != null) {
                    JsonObject jsonMouse = new JsonObject();
                    json.add("mouse", jsonMouse);
                    mPackageName = mouse.getKeyName();
                    delay = mouse.getMouseMode();
                    notchSize = mouse.getRadiusSize();
                    int moseBorderRelease = mouse.getBorderRelease();
                    int moseFirstSens = mouse.getFirstSens();
                    int moseSecondSens = mouse.getSecondSens();
                    String moseSwitchKey = mouse.getSwitchKey();

                    jsonMouse.addProperty("keyName", mPackageName);
                    JsonObject jsonPosition2 = positionToJson((int) mosePosition.getX(), (int) mosePosition.getY());
                    jsonMouse.add("position", jsonPosition2);

                    jsonMouse.addProperty("mouseMode", Integer.valueOf(delay));
                    jsonMouse.addProperty("radiusSize", Integer.valueOf(notchSize));
                    if (delay != 2) {
                        if (moseBorderRelease == 1) {
                            jsonMouse.addProperty("borderRelease", Integer.valueOf(moseBorderRelease));
                        }
                    }
                    jsonMouse.addProperty("firstSens", Integer.valueOf(moseFirstSens));
                    if (!TextUtils.isEmpty(moseSwitchKey)) {
                        jsonMouse.addProperty("switchKey", String.valueOf(moseSwitchKey));
                        jsonMouse.addProperty("secondSens", Integer.valueOf(moseSecondSens));
                    }
                }
            }

            // The rocker is written only with a position; its radius and speed are sent as stored,
            // without scaling.
            KeyMappingData.MouseRocker mouseRocker = template.getMouseRocker();
            if (mouseRocker != null) {
                KeyMappingData.Position moseRockerPosition = mouseRocker.getPosition();
                if (moseRockerPosition != null) {
                    JsonObject jsonPositionRocker = positionToJson((int) moseRockerPosition.getX(), (int) moseRockerPosition.getY());
                    JsonObject jsonMouseRocker = new JsonObject();
                    json.add("mouseRocker", jsonMouseRocker);
                    delay = mouseRocker.getRadiusSize();
                    notchSize = mouseRocker.getMouseSpeed();
                    jsonMouseRocker.addProperty("radiusSize", Integer.valueOf(delay));
                    jsonMouseRocker.addProperty("mouseSpeed", Integer.valueOf(notchSize));
                    jsonMouseRocker.add("position", jsonPositionRocker);
                }
            }

            // Any non-null bean adds a mouseOpenBean object, which stays {} when both lists are
            // empty; empty strings inside the lists are skipped.
            MouseOpenBean mouseOpenBean = template.getMouseOpenBean();
            if (mouseOpenBean != null) {
                JsonObject mouseOpenBeanObj = new JsonObject();
                json.add("mouseOpenBean", mouseOpenBeanObj);
                List<String> mouseOne = mouseOpenBean.getKeyOne();
                List<String> mouseTwo = mouseOpenBean.getKeyTwo();
                if (mouseOne != null && mouseOne.size() > 0) {
                    JsonArray mouseOneArray = new JsonArray();
                    mouseOpenBeanObj.add("keyOne", mouseOneArray);
                    for (String temp : mouseOne) {
                        if (!TextUtils.isEmpty(temp)) {
                            mouseOneArray.add(temp);
                        }
                    }
                }
                if (mouseTwo != null && mouseTwo.size() > 0) {
                    JsonArray mouseTwoArray = new JsonArray();
                    mouseOpenBeanObj.add("keyTwo", mouseTwoArray);
                    for (String temp : mouseTwo) {
                        if (!TextUtils.isEmpty(temp)) {
                            mouseTwoArray.add(temp);
                        }
                    }
                }
            }
            String mTemplate = json.toString();
            LogUtils2.debug("InjectKeyboardManager template=" + mTemplate);
            return mTemplate;
        }
        return null;
    }

    /**
     * Writes the coordinates under upper-case keys "X" and "Y", as the keyboard message expects
     * them.
     */
    private static JsonObject positionToJson(float x, float y) {
        JsonObject position = new JsonObject();
        position.addProperty("X", Float.valueOf(x));
        position.addProperty("Y", Float.valueOf(y));
        return position;
    }

    /**
     * Gives each mode 3 key and copied key of a template as Gson writes it (the pad's set_key) the
     * flattened gestureList and the gestureDelay that templateToJson sends for the keyboard, which
     * the server plays.
     */
    public void addGestureLists(JsonElement element) {
        // Walks the tree depth first, so nested keys such as copy keys are handled before their
        // parent object.
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                addGestureLists(child);
            }
        } else if (element.isJsonObject()) {
            JsonObject obj = element.getAsJsonObject();
            // Iterates over a snapshot of the member names taken before recursing into them.
            for (String name : new ArrayList<>(obj.keySet())) {
                addGestureLists(obj.get(name));
            }
            // An object needs both gestureProp and keyMode 3; the added gestureList is written by
            // Gson from the Gesture objects, so its field names follow that class rather than the
            // hand-built layout in templateToJson.
            if (obj.has("gestureProp") && obj.get("keyMode").getAsInt() == 3) {
                KeyMappingData.GestureProp gestureProp = gson.fromJson(obj.get("gestureProp"), KeyMappingData.GestureProp.class);
                List<Gesture> gestureList = new ArrayList<>();
                collectGestures(gestureProp, gestureList);
                obj.add("gestureList", gson.toJsonTree(gestureList));
                obj.addProperty("gestureDelay", Long.valueOf(gestureProp.getGestureDelay()));
            }
        }
    }

    /**
     * Turns each point of each stroke into a Gesture holding one GesturePosition whose sid is the
     * stroke index, then sorts the whole list with Gesture's compareTo. Two strokes of 3 and 2
     * points give 5 entries with sids 0, 0, 0, 1, 1 before sorting. Anything already in the list
     * is sorted with them, so callers pass an empty list.
     */
    private void collectGestures(KeyMappingData.GestureProp gestureProp, List<Gesture> gesturesMerge) {
        List<KeyMappingData.NewGesture> gestureList = gestureProp.getGestureList();
        for (int g = 0; g < gestureList.size(); g++) {
            KeyMappingData.NewGesture newGesture = gestureList.get(g);
            List<GesturePoint> posList = newGesture.getPosList();
            for (int c = 0; c < posList.size(); c++) {
                GesturePoint position1 = posList.get(c);

                List<GesturePosition> inner = new ArrayList<>();
                inner.add(new GesturePosition(position1.getX(), position1.getY(), g));

                Gesture gesture = new Gesture(position1.getAction(), position1.getTime(), inner, g);
                gesturesMerge.add(gesture);
            }
        }
        Collections.sort(gesturesMerge);
    }

    /**
     * Parses the custom file into loadedMappingByPackage and returns it. Returns null for an empty
     * path, an empty or missing file, or any error, leaving the field as it was in those cases.
     */
    public Map<String, KeyMappingData> loadSavedMappings(String mPath) {
        try {
            String key = mPath.trim();
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            if (!key.startsWith("/") && !key.startsWith("\\")) {
                key = dataDir + "/" + key;
            } else {
                key = dataDir + key;
            }
            String src;
            synchronized (this) {
                src = FileUtils.readFile(key);
            }
            if (!TextUtils.isEmpty(src)) {
                Type type = new TypeToken<Map<String, KeyMappingData>>() {
                }.getType();
                loadedMappingByPackage = gson.fromJson(src, type);
                return loadedMappingByPackage;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as loadSavedMappings but replaces mappingByPackage wholesale when the file has content,
     * discarding entries added in memory before the call.
     */
    public Map<String, KeyMappingData> loadMappings(String mPath) {
        try {
            String key = mPath.trim();
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            if (!key.startsWith("/") && !key.startsWith("\\")) {
                key = dataDir + "/" + key;
            } else {
                key = dataDir + key;
            }
            String src;
            synchronized (this) {
                src = FileUtils.readFile(key);
            }
            if (!TextUtils.isEmpty(src)) {
                Type type = new TypeToken<Map<String, KeyMappingData>>() {
                }.getType();
                mappingByPackage = gson.fromJson(src, type);
                return mappingByPackage;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Changes only the in-memory map; nothing reaches disk until writeJsonFile or saveMappingFile
     * runs. A mapping without a package name is ignored.
     */
    public void putMapping(KeyMappingData mapping) {
        if (!TextUtils.isEmpty(mapping.getPackName())) {
            mappingByPackage.put(mapping.getPackName(), mapping);
        }
    }

    /**
     * The write runs later on ZApplication's low-priority runner and data is serialized only then,
     * so changes made to the object between this call and the run are part of what is written.
     * Errors are logged, not thrown.
     */
    public void writeJsonFile(final Object data, final String name) {
        ZApplication.runLowPriority(new Runnable() {
            @Override
            public void run() {
                String nstrk = name.trim();
                if (TextUtils.isEmpty(nstrk)) {
                    return;
                }
                if (!nstrk.startsWith("/") && !nstrk.startsWith("\\")) {
                    nstrk = dataDir + "/" + nstrk;
                } else {
                    nstrk = dataDir + nstrk;
                }
                // The lock is the outer instance, the same one the readers hold while reading.
                synchronized (KeyboardInjectManager.this) {
                    try {
                        FileUtils.writeFile(gson.toJson(data), true, nstrk, false);
                    } catch (Exception e) {
                        LogUtils2.error("writeData e:" + e);
                    }
                }
            }
        });
    }

    /**
     * Makes sure the mapping has a GameHelper for Build.MODEL and gives it the current scaleY.
     * When InjectGameManager has offsets for the package, they are rescaled by the ratio of the
     * current scaleY to the scale they were measured at: an offset of 40 stored at 1.0 becomes 50
     * when scaleY is 1.25. The offset helper's own scale is then set to the current one.
     */
    private void applyDeviceScale(KeyMappingData keysTemp) {
        Map<String, KeyMappingData.GameHelper> map = keysTemp.getGameHelpers();
        if (map == null) {
            map = new HashMap<>();
            keysTemp.setGameHelpers(map);
        }
        KeyMappingData.GameHelper helper = map.get(Build.MODEL);
        if (helper == null) {
            helper = new KeyMappingData.GameHelper();
            map.put(Build.MODEL, helper);
        }

        helper.setyScale(InjectGameManager.scaleY);

        GameOffsetHelper gameOffsetHelper = InjectGameManager.getInstance().getOffsetHelper(keysTemp.getPackName());
        if (gameOffsetHelper != null) {
            float scale = InjectGameManager.scaleY / gameOffsetHelper.getyScale();
            gameOffsetHelper.setyScale(InjectGameManager.scaleY);

            helper.setSafeDistance((int) (gameOffsetHelper.getValue() * scale));
            helper.setSafeDistance2((int) (gameOffsetHelper.getValue2() * scale));
            helper.setSafeDistance3((int) (gameOffsetHelper.getValue3() * scale));
        }
    }

    /**
     * applyDeviceScale must run before adaptJoystickTemplates, because the latter reads the
     * GameHelper for Build.MODEL that the former creates. The list is changed in place and
     * returned.
     */
    public List<KeyMappingData> prepareMappings(List<KeyMappingData> mappings) {
        if (mappings != null) {
            for (KeyMappingData mapping : mappings) {
                applyDeviceScale(mapping);
                adaptJoystickTemplates(mapping);
            }
        }
        return mappings;
    }

    /**
     * Rescales each template value in place and returns the same map; null passes through.
     */
    public Map<String, KeyMappingData.KeyTemplate> prepareTemplates(Map<String, KeyMappingData.KeyTemplate> map) {
        if (map != null) {
            for (Map.Entry<String, KeyMappingData.KeyTemplate> entry : map.entrySet()) {
                rescaleTemplate(entry.getValue());
            }
        }
        return map;
    }

    // Returns -10001 when no offset could be measured.
    private int computeSafeOffset(String packName, KeyMappingData.Position position, Point point, int what, KeyMappingData.GameHelper keyTemplateHelper) {
        // Compares a measured screen point with a template position given on a 1920-wide layout
        // whose halves split at 960. Left-side keys measure from the left edge, right-side keys
        // from the right edge (screenLongSide, or the configuration width for display status 2
        // with what 3). As a side effect, a measured y that differs from the scaled template y by
        // more than 10 sets the helper's yScale to y / py.
        int safeDistance = -10001;

        Configuration configuration = ConfigManager.getInstance().getConfiguration(packName);

        int x = point.x;
        int y = point.y;
        int px = (int) position.getX();
        int py = (int) position.getY();
        // A non-positive measured x means nothing was found, so the -10001 marker is returned.
        if (x > 0) {
            if (configuration.getDisplayStatus() == 2) {
                if (what == 3) {
                    if (position.getX() > 960.0f) {
                        safeDistance = (int) (configuration.getWidth() - x - (1920 - px) * InjectGameManager.scaleY);
                    } else {
                        // Left-side example: measured x 150, template x 100 and scaleY 1.25 give
                        // 150 - 125 = 25.
                        safeDistance = (int) (x - px * InjectGameManager.scaleY);
                    }
                } else {
                    if (position.getX() > 960.0f) {
                        // Right-side example: AppState.screenLongSide 2400, measured x 2250,
                        // template x 1820 and scaleY 1.25 give 2400 - 2250 - 100 * 1.25 = 25.
                        safeDistance = (int) (AppState.screenLongSide - x - (1920 - px) * InjectGameManager.scaleY);
                    } else {
                        // Display status 2 outside what 3 also subtracts the configuration's notch
                        // size from left-side distances.
                        safeDistance = (int) (x - configuration.getNotchSize() - px * InjectGameManager.scaleY);
                    }
                }
            } else {
                if (position.getX() > 960.0f) {
                    safeDistance = (int) (AppState.screenLongSide - x - (1920 - px) * InjectGameManager.scaleY);
                } else {
                    safeDistance = (int) (x - px * InjectGameManager.scaleY);
                }
            }
        } else {
            safeDistance = -10001;
        }

        // Only a zero distance skips the y check, so the -10001 marker still lets y adjust the
        // scale. For example y 600, py 500 and scaleY 1.0 differ by 100, so yScale becomes 1.2.
        if (safeDistance != 0 && py > 0 && y > 0) {
            if (Math.abs(y - py * InjectGameManager.scaleY) > 10) {
                keyTemplateHelper.setyScale((float) y / py);
            }
        }
        return safeDistance;
    }

    //校准
    public void calibrateScreenPoints(int segmentCount, List<Point> points, int what, KeyMappingData.KeyTemplate template, String templateId, String templateName, ImageCompareView.CompareCallback screenCompareCallback) {
        // Points 0 to 2 are matched to the helper's pos, pos2 and pos3; a measured distance
        // updates safeDistance, safeDistance2 or safeDistance3, which adjustPosition then uses for
        // key types 0/1/5/6, 7/8 and 9/10. Any missing mapping, missing input or exception ends in
        // onError(null).
        if (points != null && InjectGameManager.currentMappings() != null) {
            KeyMappingData keyMappingData = InjectGameManager.currentMappings().get(AppState.selectedTag);
            try {
                if (keyMappingData != null) {

                    // Ensures the GameHelper for this device exists and carries the current scale
                    // before it is read below.
                    applyDeviceScale(keyMappingData);

                    KeyMappingData.GameHelper keyTemplateHelper = keyMappingData.getGameHelpers().get(Build.MODEL);
                    ImageCompareView.CompareResult keyTemplate = new ImageCompareView.CompareResult();
                    keyTemplate.gameKey = keyMappingData.getGameId();
                    keyTemplate.imagePath = keyMappingData.getGameName();
                    keyTemplate.message = keyMappingData.getPackName();

                    String str = null;

                    // Points past the third get a Calibration object but no position, so they are
                    // never measured.
                    for (int j = 0; j < points.size(); j++) {
                        Point point = points.get(j);

                        ImageCompareView.Calibration safeInfo = new ImageCompareView.Calibration();
                        safeInfo.keyType = point.x;
                        safeInfo.x = point.y;
                        safeInfo.width = segmentCount;
                        safeInfo.y = segmentCount;

                        KeyMappingData.Position position = null;
                        switch (j) {
                            case 0:
                                position = keyTemplateHelper.getPos();
                                str = keyTemplateHelper.getName();
                                keyTemplate.pos1 = safeInfo;
                                break;

                            case 1:
                                position = keyTemplateHelper.getPos2();
                                str = keyTemplateHelper.getName2();
                                keyTemplate.pos2 = safeInfo;
                                break;

                            case 2:
                                position = keyTemplateHelper.getPos3();
                                str = keyTemplateHelper.getName3();
                                keyTemplate.pos3 = safeInfo;
                                break;
                        }

                        // A point is measured only when the template has a position with positive
                        // x and a non-empty name for that slot.
                        if (position != null && position.getX() > 0 && !TextUtils.isEmpty(str)) {

                            int safeDistance = computeSafeOffset(keyMappingData.getPackName(), position, point, what, keyTemplateHelper);

                            // The -10001 marker leaves the stored distance unchanged; a real value
                            // is stored and echoed in the Calibration's height for the callback.
                            if (safeDistance != -10001) {
                                switch (j) {
                                    case 0:
                                        keyTemplateHelper.setSafeDistance(safeDistance);
                                        break;

                                    case 1:
                                        keyTemplateHelper.setSafeDistance2(safeDistance);
                                        break;

                                    case 2:
                                        keyTemplateHelper.setSafeDistance3(safeDistance);
                                        break;
                                }
                                safeInfo.height = safeDistance;
                            }
                        }
                    }

                    // addTemplateToCache runs after the distances are stored, so adaptTemplate
                    // places the template with the new offsets for the selected package.
                    addTemplateToCache(template, templateName, templateId);

                    keyTemplate.image = null;

                    keyTemplate.errorCode = 1;
                    screenCompareCallback.onSuccess(keyTemplate);
                    // The offsets and current scaleY are handed to InjectGameManager, which lets
                    // applyDeviceScale rescale them later when the scale changes.
                    InjectGameManager.getInstance().updateOffsetHelper(keyMappingData.getPackName(), keyTemplateHelper.getSafeDistance(), keyTemplateHelper.getSafeDistance2(), keyTemplateHelper.getSafeDistance3(), InjectGameManager.scaleY);
                } else {
                    screenCompareCallback.onError(null);
                }
            } catch (Exception e) {
                screenCompareCallback.onError(null);
                LogUtils2.printException(e);
            }
        } else {
            screenCompareCallback.onError(null);
        }
    }

    public void adaptJoystickTemplates(KeyMappingData mappingData) {
        // Any exception is printed and the remaining templates are left as they were.
        try {
            if (mappingData != null) {
                if (mappingData.getJoystickTemplateList() != null) {
                    boolean z = true;
                    // isDefaultSize "1" turns off position adaptation; key names and gesture
                    // conversion in adaptTemplate still run.
                    if ("1".equals(mappingData.getIsDefaultSize())) {
                        z = false;
                    }
                    KeyMappingData.GameHelper keyTemplateHelper = mappingData.getGameHelpers().get(Build.MODEL);

                    float screenScale = getScreenScale();

                    Log.e("screen adapter", "safeDistance: " + keyTemplateHelper.getSafeDistance() + "   safeDistance2: " + keyTemplateHelper.getSafeDistance2() + "   safeDistance3: " + keyTemplateHelper.getSafeDistance3() + "  isNeedAdapter:" + z);
                    // Fills templates missing from this mapping with those of the selected
                    // package's entry in mappingByPackage before adapting them.
                    updateJoystickTemplates(mappingData);

                    List<KeyMappingData.JoystickTemplate> joystickTemplateList = mappingData.getJoystickTemplateList();

                    if (joystickTemplateList != null) {
                        int isShowKeyBtn = mappingData.getIsShowKeyBtn();
                        for (KeyMappingData.JoystickTemplate joystickTemplate : joystickTemplateList) {
                            if (joystickTemplate != null) {
                                KeyMappingData.KeyTemplate template = joystickTemplate.getKeyTemplate();
                                if (template != null) {
                                    // A template whose yScale already equals the current scaleY
                                    // counts as adapted and only gets its flags and scales
                                    // refreshed; one saved at 1.0 on a device where scaleY is 1.25
                                    // is fully adapted.
                                    if (template.getyScale() != InjectGameManager.scaleY) {
                                        adaptTemplate(joystickTemplate.getKeyTemplate(), mappingData.getIsShowKeyBtn(), z, keyTemplateHelper, screenScale);
                                    } else {
                                        template.setIsShowKeyBtn(mappingData.getIsShowKeyBtn());
                                        template.setxScale(InjectGameManager.scaleX);
                                        template.setyScale(InjectGameManager.scaleY);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapts one template in place: sets the current scales, replaces numeric key names with
     * symbols, fills empty names from keyCodeNames, converts gestures for mode 3, and when
     * isNeedAdapter is true moves positions with adjustPosition. Positions are mutated, so each
     * template must be adapted only once per scale.
     */
    public void adaptTemplate(KeyMappingData.KeyTemplate keyTemplate, int isShowKeyBtn, boolean isNeedAdapter, KeyMappingData.GameHelper keyTemplateHelper, float screenScale) {
        if (keyTemplate != null) {
            keyTemplate.setxScale(InjectGameManager.scaleX);
            keyTemplate.setyScale(InjectGameManager.scaleY);

            if (keyTemplate.getMouseOpenBean() != null) {
                MouseOpenBean mouseOpenBean = keyTemplate.getMouseOpenBean();
                if (mouseOpenBean != null) {
                    if (mouseOpenBean.getKeyOne() != null && mouseOpenBean.getKeyOne().size() > 0) {
                        List<String> listOne = mouseOpenBean.getKeyOne();
                        // Only indices 0 to 3 are checked, but Collections.replaceAll replaces
                        // every equal element, so ["73", "A", "73"] becomes ["\\", "A", "\\"] at
                        // index 0; later entries change only when they equal one of the first
                        // four.
                        for (int i = 0; i < listOne.size(); i++) {
                            if (i == 0) {
                                if (keyAliases.containsKey(listOne.get(0))) {
                                    Collections.replaceAll(listOne, listOne.get(0), keyAliases.get(listOne.get(0)));
                                }
                            }
                            if (i == 1) {
                                if (keyAliases.containsKey(listOne.get(1))) {
                                    Collections.replaceAll(listOne, listOne.get(1), keyAliases.get(listOne.get(1)));
                                }
                            }
                            if (i == 2) {
                                if (keyAliases.containsKey(listOne.get(2))) {
                                    Collections.replaceAll(listOne, listOne.get(2), keyAliases.get(listOne.get(2)));
                                }
                            }
                            if (i == 3) {
                                if (keyAliases.containsKey(listOne.get(3))) {
                                    Collections.replaceAll(listOne, listOne.get(3), keyAliases.get(listOne.get(3)));
                                }
                            }
                        }
                    }
                    if (mouseOpenBean.getKeyTwo() != null && mouseOpenBean.getKeyTwo().size() > 0) {
                        List<String> listTwo = mouseOpenBean.getKeyTwo();
                        for (int i = 0; i < listTwo.size(); i++) {
                            if (i == 0) {
                                if (keyAliases.containsKey(listTwo.get(0))) {
                                    Collections.replaceAll(listTwo, listTwo.get(0), keyAliases.get(listTwo.get(0)));
                                }
                            }
                            if (i == 1) {
                                if (keyAliases.containsKey(listTwo.get(1))) {
                                    Collections.replaceAll(listTwo, listTwo.get(1), keyAliases.get(listTwo.get(1)));
                                }
                            }
                            if (i == 2) {
                                if (keyAliases.containsKey(listTwo.get(2))) {
                                    Collections.replaceAll(listTwo, listTwo.get(2), keyAliases.get(listTwo.get(2)));
                                }
                            }
                            if (i == 3) {
                                if (keyAliases.containsKey(listTwo.get(3))) {
                                    Collections.replaceAll(listTwo, listTwo.get(3), keyAliases.get(listTwo.get(3)));
                                }
                            }
                        }
                    }
                }
            }

            keyTemplate.setIsShowKeyBtn(isShowKeyBtn);

            List<KeyMappingData.NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
            if (normalKeyList != null) {
                for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                    if (normalKey != null) {
                        int keyCode = normalKey.getKeyCode();
                        String name;
                        // A name is filled in only when it is empty and the code is non-zero;
                        // codes missing from keyCodeNames leave it empty.
                        if (TextUtils.isEmpty(normalKey.getKeyName()) && keyCode != 0) {
                            name = keyCodeNames.get(keyCode);
                            if (!TextUtils.isEmpty(name)) {
                                normalKey.setKeyName(name);
                            }
                        }

                        List<KeyMappingData.MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                        if (multiFunctionKeys != null && multiFunctionKeys.size() > 0) {
                            for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeys) {
                                if (multiFunctionKey != null) {
                                    if (isNeedAdapter) {
                                        adjustPosition(multiFunctionKey.getPosition(), screenScale, keyTemplateHelper);
                                    }

                                    int keycode = multiFunctionKey.getKeycode();

                                    if (TextUtils.isEmpty(multiFunctionKey.getKeyName()) && keycode != 0) {
                                        name = keyCodeNames.get(keycode);
                                        if (!TextUtils.isEmpty(name)) {
                                            multiFunctionKey.setKeyName(name);
                                        }
                                    }

                                    // Mode 3 keys get their gesture data in the stroke-based
                                    // GestureProp form; the old flat list is cleared so a later
                                    // pass takes the branch that adjusts existing points.
                                    if (multiFunctionKey.getKeyMode() == 3) {
                                        KeyMappingData.GestureProp prop = convertGestureProp(multiFunctionKey.getGestureProp(), multiFunctionKey.getGestureList(), screenScale, keyTemplateHelper);
                                        multiFunctionKey.setGestureProp(prop);
                                        multiFunctionKey.setGestureList(null);
                                    }

                                    if (multiFunctionKey.isCopy() == 1) {
                                        KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                                        if (copyNormalKey != null) {
                                            if (isNeedAdapter) {
                                                adjustPosition(copyNormalKey.getPosition(), screenScale, keyTemplateHelper);
                                            }

                                            keyCode = copyNormalKey.getKeyCode();
                                            if (TextUtils.isEmpty(copyNormalKey.getKeyName()) && keyCode != 0) {
                                                // Copy key codes sit 4000 above the base key code,
                                                // so 4029 becomes 29, which maps to "A" and is
                                                // stored as "Acopy".
                                                keyCode = keyCode - 4000;
                                                name = keyCodeNames.get(keyCode);
                                                if (!TextUtils.isEmpty(name)) {
                                                    copyNormalKey.setKeyName(name + "copy");
                                                }
                                            }

                                            if (copyNormalKey.getKeyMode() == 3) {
                                                KeyMappingData.GestureProp prop = convertGestureProp(copyNormalKey.getGestureProp(), copyNormalKey.getGestureList(), screenScale, keyTemplateHelper);
                                                copyNormalKey.setGestureProp(prop);
                                                copyNormalKey.setGestureList(null);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Orientation position is moved only when adaptation is on, but its four direction
            // names are aliased in every case.
            KeyMappingData.OrientationKey orientationKey = keyTemplate.getOrientationKey();
            if (orientationKey != null) {
                if (isNeedAdapter) {
                    adjustPosition(orientationKey.getPosition(), screenScale, keyTemplateHelper);
                }
                if (!TextUtils.isEmpty(orientationKey.getBottomKeyName())) {
                    String bottomKeyName = orientationKey.getBottomKeyName();
                    if (keyAliases.containsKey(bottomKeyName)) {
                        orientationKey.setBottomKeyName(keyAliases.get(bottomKeyName));
                    }
                }
                if (!TextUtils.isEmpty(orientationKey.getTopKeyName())) {
                    String topKeyName = orientationKey.getTopKeyName();
                    if (keyAliases.containsKey(topKeyName)) {
                        orientationKey.setTopKeyName(keyAliases.get(topKeyName));
                    }
                }
                if (!TextUtils.isEmpty(orientationKey.getLeftKeyName())) {
                    String leftKeyName = orientationKey.getLeftKeyName();
                    if (keyAliases.containsKey(leftKeyName)) {
                        orientationKey.setLeftKeyName(keyAliases.get(leftKeyName));
                    }
                }
                if (!TextUtils.isEmpty(orientationKey.getRightKeyName())) {
                    String rightKeyName = orientationKey.getRightKeyName();
                    if (keyAliases.containsKey(rightKeyName)) {
                        orientationKey.setRightKeyName(keyAliases.get(rightKeyName));
                    }
                }
            }
            KeyMappingData.Mouse mouse = keyTemplate.getMouse();
            if (mouse != null) {
                if (isNeedAdapter) {
                    adjustPosition(mouse.getPosition(), screenScale, keyTemplateHelper);
                }
            }
        }
    }

    /**
     * With no GestureProp, strokes are rebuilt from the old flat list: action 0 starts a new
     * stroke registered under its sid, later actions append to the latest stroke started with that
     * sid, and actions before any start for their sid are dropped. Down sid0, down sid1, move sid0
     * and up sid0 give stroke 0 with three points and stroke 1 with one. Rebuilt points are not
     * passed through adjustPosition.
     */
    private KeyMappingData.GestureProp convertGestureProp(KeyMappingData.GestureProp gestureProp, List<Gesture> oldGestures, float screenScale, KeyMappingData.GameHelper keyTemplateHelper) {
        KeyMappingData.GestureProp gestureProp2;
        if (gestureProp == null) {
            gestureProp2 = new KeyMappingData.GestureProp();
            List<KeyMappingData.NewGesture> gestureList2 = new ArrayList<>();
            gestureProp2.setGestureList(gestureList2);
            if (oldGestures != null && oldGestures.size() > 0) {
                int keyType = 0;
                SparseArray<Integer> inx = new SparseArray<>();
                for (Gesture gesture : oldGestures) {
                    GesturePosition position = gesture.getGesturePositionList().get(0);
                    int sid = position.getSid();
                    if (gesture.getAction() == 0) {
                        inx.put(sid, keyType);
                        KeyMappingData.NewGesture newGesture = new KeyMappingData.NewGesture();
                        List<GesturePoint> posList = new ArrayList<>();
                        newGesture.setPosList(posList);
                        GesturePoint gesturePoint = new GesturePoint(position.getX(), position.getY(), 0, gesture.getTime());
                        posList.add(gesturePoint);
                        gestureList2.add(newGesture);
                        keyType++;
                    } else {
                        Integer maybe = inx.get(sid);
                        if (maybe != null) {
                            gestureList2.get(maybe).getPosList().add(new GesturePoint(position.getX(), position.getY(), gesture.getAction(), gesture.getTime()));
                        }
                    }
                }
            }
        } else {
            // Existing strokes have every point moved through adjustPosition with the stroke's key
            // type, regardless of the caller's isNeedAdapter, and the same GestureProp instance is
            // returned.
            List<KeyMappingData.NewGesture> gestureList = gestureProp.getGestureList();
            KeyMappingData.Position tempPosition = new KeyMappingData.Position();
            for (KeyMappingData.NewGesture newGesture : gestureList) {
                List<GesturePoint> posList = newGesture.getPosList();
                tempPosition.setKeyType(newGesture.getKeyType());
                for (GesturePoint gesturePosition : posList) {
                    tempPosition.setX(gesturePosition.getX());
                    tempPosition.setY(gesturePosition.getY());
                    adjustPosition(tempPosition, screenScale, keyTemplateHelper);
                    gesturePosition.setX(tempPosition.getX());
                    gesturePosition.setY(tempPosition.getY());
                }
            }
            gestureProp2 = gestureProp;
        }
        return gestureProp2;
    }

    /**
     * Moves a template from the scales it was saved with to the current ones by multiplying
     * positions by the ratios; saved scales of 1.0 with current 1.25 turn x 200 into 250, and a
     * mouse radius of 30 into (int)(37.5 + 0.5) = 38. A saved zero scale counts as the current
     * one, so nothing moves.
     */
    public void rescaleTemplate(KeyMappingData.KeyTemplate keyTemplate) {
        String name;
        if (keyTemplate != null) {
            try {
                float f = keyTemplate.getxScale();
                float f2 = keyTemplate.getyScale();
                if (f == 0.0f || f2 == 0.0f) {
                    f = InjectGameManager.scaleX;
                    f2 = InjectGameManager.scaleY;
                }
                // The new scales are stored before the positions move, so an exception part way
                // leaves the template marked as current with only some positions scaled.
                keyTemplate.setxScale(InjectGameManager.scaleX);
                keyTemplate.setyScale(InjectGameManager.scaleY);
                if (f != InjectGameManager.scaleX || f2 != InjectGameManager.scaleY) {
                    float xScale = InjectGameManager.scaleX / f;
                    float yScale = InjectGameManager.scaleY / f2;
                    List<KeyMappingData.NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
                    if (normalKeyList != null) {
                        for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                            if (normalKey != null) {

                                int keyCode = normalKey.getKeyCode();
                                if (TextUtils.isEmpty(normalKey.getKeyName()) && keyCode != 0) {
                                    name = keyCodeNames.get(keyCode);
                                    if (!TextUtils.isEmpty(name)) {
                                        normalKey.setKeyName(name);
                                    }
                                }

                                List<KeyMappingData.MultiFunctionKey> multiFunctionKeys = normalKey.getMultiFunctionKeyList();
                                if (multiFunctionKeys != null && multiFunctionKeys.size() > 0) {
                                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeys) {
                                        // Main-key positions are scaled without a null check;
                                        // copy, orientation and mouse positions are checked first.
                                        // Gestures and other radii are not rescaled here.
                                        KeyMappingData.Position position = multiFunctionKey.getPosition();
                                        position.setX(position.getX() * xScale);
                                        position.setY(position.getY() * yScale);
                                        keyCode = multiFunctionKey.getKeycode();

                                        if (TextUtils.isEmpty(multiFunctionKey.getKeyName()) && keyCode != 0) {
                                            name = keyCodeNames.get(keyCode);
                                            if (!TextUtils.isEmpty(name)) {
                                                multiFunctionKey.setKeyName(name);
                                            }
                                        }

                                        if (multiFunctionKey.isCopy() == 1 && multiFunctionKey.getCopyNormalKey() != null) {
                                            KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                                            if (copyNormalKey.getPosition() != null) {
                                                KeyMappingData.Position position2 = copyNormalKey.getPosition();
                                                position2.setX(position2.getX() * xScale);
                                                position2.setY(position2.getY() * yScale);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    KeyMappingData.OrientationKey orientationKey = keyTemplate.getOrientationKey();
                    if (orientationKey != null) {
                        KeyMappingData.Position position = orientationKey.getPosition();
                        if (position != null) {
                            position.setX(position.getX() * xScale);
                            position.setY(position.getY() * yScale);
                        }
                    }
                    KeyMappingData.Mouse mouse = keyTemplate.getMouse();
                    if (mouse != null) {
                        KeyMappingData.Position mousePosition = mouse.getPosition();
                        if (mousePosition != null) {
                            mousePosition.setX(mousePosition.getX() * xScale);
                            mousePosition.setY(mousePosition.getY() * yScale);
                        }

                        int radius = mouse.getRadiusSize();
                        mouse.setRadiusSize((int) (radius * yScale + 0.5f));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the three static tables; codes 7 to 16 are digits and 29 to 54 letters, as in
     * Android's KeyEvent numbering.
     */
    private void initKeyNameMaps() {
        keyCodeNames.put(7, "0");
        keyCodeNames.put(8, "1");
        keyCodeNames.put(9, "2");
        keyCodeNames.put(10, "3");
        keyCodeNames.put(11, "4");
        keyCodeNames.put(12, "5");
        keyCodeNames.put(13, "6");
        keyCodeNames.put(14, "7");
        keyCodeNames.put(15, "8");
        keyCodeNames.put(16, "9");

        keyCodeNames.put(29, "A");
        keyCodeNames.put(30, "B");
        keyCodeNames.put(31, "C");
        keyCodeNames.put(32, "D");
        keyCodeNames.put(33, "E");
        keyCodeNames.put(34, "F");
        keyCodeNames.put(35, "G");
        keyCodeNames.put(36, "H");
        keyCodeNames.put(37, "I");
        keyCodeNames.put(38, "J");
        keyCodeNames.put(39, "K");
        keyCodeNames.put(40, "L");
        keyCodeNames.put(41, "M");
        keyCodeNames.put(42, "N");
        keyCodeNames.put(43, "O");
        keyCodeNames.put(44, "P");
        keyCodeNames.put(45, "Q");
        keyCodeNames.put(46, "R");
        keyCodeNames.put(47, "S");
        keyCodeNames.put(48, "T");
        keyCodeNames.put(49, "U");
        keyCodeNames.put(50, "V");
        keyCodeNames.put(51, "W");
        keyCodeNames.put(52, "X");
        keyCodeNames.put(53, "Y");
        keyCodeNames.put(54, "Z");

        keyCodeNames.put(66, "Enter");
        keyCodeNames.put(111, "Esc");
        keyCodeNames.put(67, "Del");
        keyCodeNames.put(61, "Tab");
        keyCodeNames.put(115, "Caps");

        // Modifier keys; R_Win uses the 9000 range because it has no code in the standard table
        // used here.
        keyCodeNames.put(59, "L_Shift");
        keyCodeNames.put(113, "L_Ctrl");
        keyCodeNames.put(171, "L_Win");
        keyCodeNames.put(57, "L_Alt");
        keyCodeNames.put(60, "R_Shift");
        keyCodeNames.put(114, "R_Ctrl");
        keyCodeNames.put(9020, "R_Win");
        keyCodeNames.put(58, "R_Alt");

        keyCodeNames.put(62, "Space");
        keyCodeNames.put(69, "-");
        keyCodeNames.put(70, "=");
        keyCodeNames.put(71, "[");
        keyCodeNames.put(72, "]");
        keyCodeNames.put(73, "\\");
        keyCodeNames.put(55, ",");
        keyCodeNames.put(76, "/");

        //鼠标
        keyCodeNames.put(9005, "Key_Mouse_Move");
        keyCodeNames.put(9006, "Key_Mouse_Left");
        keyCodeNames.put(9007, "Key_Mouse_Right");
        keyCodeNames.put(9010, "Key_Keyboard_Dir");
        keyCodeNames.put(9008, "Key_Mouse_Rocker");
        keyCodeNames.put(9012, "Key_Keyboard_Right");
        keyCodeNames.put(9012, "Key_Keyboard_Right");
        keyCodeNames.put(9013, "Key_Mouse_Pagedown");
        keyCodeNames.put(9014, "Key_Mouse_Pageup");
        keyCodeNames.put(9018, "Key_Mouse_Side1");
        keyCodeNames.put(9019, "Key_Mouse_Side2");

        keyCodeNames.put(73, "\\");
        keyCodeNames.put(74, ";");
        keyCodeNames.put(75, "'");
        keyCodeNames.put(56, ".");
        keyCodeNames.put(131, "F1");
        keyCodeNames.put(132, "F2");
        keyCodeNames.put(133, "F3");
        keyCodeNames.put(134, "F4");
        keyCodeNames.put(135, "F5");
        keyCodeNames.put(136, "F6");
        keyCodeNames.put(137, "F7");
        keyCodeNames.put(138, "F8");
        keyCodeNames.put(139, "F9");
        keyCodeNames.put(140, "F10");
        keyCodeNames.put(141, "F11");
        keyCodeNames.put(142, "F12");
        keyCodeNames.put(120, "Prtsc");
        keyCodeNames.put(116, "Scrlk");
        keyCodeNames.put(121, "Pause");
        keyCodeNames.put(124, "Insert");
        keyCodeNames.put(122, "Home");
        keyCodeNames.put(92, "PgUp");
        keyCodeNames.put(112, "Forward_Del");
        keyCodeNames.put(123, "End");
        keyCodeNames.put(93, "PgDn");
        keyCodeNames.put(22, "\u2192");
        keyCodeNames.put(21, "\u2190");
        keyCodeNames.put(19, "\u2191");
        keyCodeNames.put(20, "\u2193");
        keyCodeNames.put(154, "Num/");
        keyCodeNames.put(155, "Num*");
        keyCodeNames.put(156, "Num-");
        keyCodeNames.put(157, "Num+");
        keyCodeNames.put(160, "NumEnter");
        keyCodeNames.put(143, "NumLock");
        keyCodeNames.put(145, "Num1");
        keyCodeNames.put(146, "Num2");
        keyCodeNames.put(147, "Num3");
        keyCodeNames.put(148, "Num4");
        keyCodeNames.put(149, "Num5");
        keyCodeNames.put(150, "Num6");
        keyCodeNames.put(151, "Num7");
        keyCodeNames.put(152, "Num8");
        keyCodeNames.put(153, "Num9");
        keyCodeNames.put(144, "Num0");
        keyCodeNames.put(158, "Num.");

        // Reverse lookup only for the punctuation keys, matching the entries in keyAliases below.
        keyNameCodes.put("\\", 73);
        keyNameCodes.put("-", 69);
        keyNameCodes.put("[", 71);
        keyNameCodes.put("]", 72);
        keyNameCodes.put(";", 74);
        keyNameCodes.put("'", 75);
        keyNameCodes.put(".", 56);
        keyNameCodes.put(",", 55);
        keyNameCodes.put("/", 76);
        keyNameCodes.put("=", 70);

        // String forms of the same codes, so a key stored as "73" is shown as "\\".
        keyAliases.put("73", "\\");
        keyAliases.put("69", "-");
        keyAliases.put("71", "[");
        keyAliases.put("72", "]");
        keyAliases.put("74", ";");
        keyAliases.put("75", "'");
        keyAliases.put("56", ".");
        keyAliases.put("55", ",");
        keyAliases.put("76", "/");
        keyAliases.put("70", "=");
    }

    /**
     * Moves a 1920-wide template position onto this screen in place; the key type picks the anchor
     * and which offset applies, and y is always multiplied by the helper's yScale. Unknown key
     * types keep x but still scale y. The screen width comes from the Configuration of
     * AppState.selectedTag.
     */
    private void adjustPosition(KeyMappingData.Position position, float screenScale, KeyMappingData.GameHelper keyTemplateHelper) {
        float x, y;
        if (position != null)
        {
            Configuration conf = ConfigManager.getInstance().getConfiguration(AppState.selectedTag);
            int widthScreen = conf.getWidth();
            switch (position.getKeyType())
            {
                case 0:
                    // Left-anchored: width 2400, scaleY 1.25 and safeDistance 20 turn x 100 into
                    // 125 + 20 = 145.
                    x = position.getX() * InjectGameManager.scaleY + keyTemplateHelper.getSafeDistance();
                    position.setX(x);
                    break;

                case 1:
                    // Right-anchored: the distance from the right edge is scaled and the offset
                    // added, so x 1820 with the same numbers gives 2400 - (125 + 20) = 2255.
                    x = widthScreen - ((1920 - position.getX()) * InjectGameManager.scaleY  + keyTemplateHelper.getSafeDistance());
                    position.setX(x);
                    break;

                case 2:
                    // Centred: half the width uses integer division, so x 1000 gives 1200 + 40 *
                    // 1.25 = 1250.
                    x = widthScreen / 2 + (position.getX() - 960.0f) * InjectGameManager.scaleY;
                    position.setX(x);
                    break;

                case 3:
                    // Types 3 to 6 also multiply by screenScale; 3 and 4 add no offset, 5 and 6
                    // add safeDistance.
                    x = position.getX() * InjectGameManager.scaleY * screenScale;
                    position.setX(x);
                    break;

                case 4:
                    x = widthScreen - (1920 - position.getX()) * InjectGameManager.scaleY * screenScale;
                    position.setX(x);
                    break;

                case 5:
                    x = position.getX() * InjectGameManager.scaleY * screenScale + keyTemplateHelper.getSafeDistance();
                    position.setX(x);
                    break;

                case 6:
                    x = widthScreen - ((1920 - position.getX()) * InjectGameManager.scaleY * screenScale + keyTemplateHelper.getSafeDistance());
                    position.setX(x);
                    break;

                case 7:
                    // Types 7 and 8 use the second measured offset, types 9 and 10 the third, with
                    // the same left and right formulas as 0 and 1.
                    x = position.getX() * InjectGameManager.scaleY + keyTemplateHelper.getSafeDistance2();
                    position.setX(x);
                    break;

                case 8:
                    x = widthScreen - ((1920 - position.getX()) * InjectGameManager.scaleY  + keyTemplateHelper.getSafeDistance2());
                    position.setX(x);
                    break;

                case 9:
                    x = position.getX() * InjectGameManager.scaleY + keyTemplateHelper.getSafeDistance3();
                    position.setX(x);
                    break;

                case 10:
                    x = widthScreen - ((1920 - position.getX()) * InjectGameManager.scaleY + keyTemplateHelper.getSafeDistance3());
                    position.setX(x);
                    break;
            }

            y = position.getY();
            y = y * keyTemplateHelper.getyScale();
            position.setY(y);
        }
    }

    private float getScreenScale() {
        float screenScale;
        // The divisor is picked by AppState.screenShortSide. For example, screenShortSide 1080 and
        // screenLongSide 2400 give 2400 / 1920 = 1.25.
        if (AppState.screenShortSide >= 1440) {
            screenScale = (float) AppState.screenLongSide / 2560.0f;
        } else if (AppState.screenShortSide >= 1080) {
            screenScale = (float) AppState.screenLongSide / 1920.0f;
        } else {
            // Short sides below 1080 use a 1280-wide reference.
            screenScale = (float) AppState.screenLongSide / 1280.0f;
        }
        return screenScale;
    }

    public void reset() {
    }

    /**
     * Builds a depot from the selected package's prop info, with user sensitivity groups loaded
     * from CombinationUtils, and sends it encoded as "set_zfps2". It runs only for a whitelisted
     * app with a connected device and a mapping; any exception is ignored.
     */
    public void sendWeaponsZfps2() {
        Log.d("FpsValue-log","#1");
        if (AppWhitelist.getInstance().containsCurrentApp() && BluetoothDeviceUtils.isDeviceConnected() && mappingByPackage.get(AppState.selectedTag) != null) {
            try {
                KeyMappingData.PropInfoEntity propInfo = mappingByPackage.get(AppState.selectedTag).getPropInfo();
                if (propInfo != null) {
                    WeaponsDepot weaponsDepot = new WeaponsDepot();
                    weaponsDepot.setInfo(propInfo.getInfo());
                    weaponsDepot.setDefaultSensGroup(propInfo.getCombo());
                    CombinationUtils.loadSensGroup(AppState.selectedTag);
                    weaponsDepot.setUserSensGroup(CombinationUtils.getSensGroup(AppState.selectedTag));
                    // On Android 12 and later the depot is also kept locally, so getSensForKey and
                    // getParentId reflect what was sent.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
                    {
                        setWeaponsDepot(weaponsDepot);
                    }
                    Log.d("FpsValue-log","#set_zfps2"+gson.toJson(weaponsDepot));
                    String msg = gson.toJson(weaponsDepot);
                    msg = StringHelper.encode(msg);
                    SendKeysData2 e1Data = new SendKeysData2();
                    e1Data.setAction("set_zfps2");
                    e1Data.setKeys(msg);
                    String e1DataJson = gson.toJson(e1Data);
                    SocketClient.getInstance().sendDataToJava(e1DataJson);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rebuilds the local depot the same way without sending it. A missing mapping or an error sets
     * it to null; a mapping without prop info keeps the previous depot, and outside whitelisted,
     * connected use nothing changes.
     */
    public void refreshWeapons() {
        if (AppWhitelist.getInstance().containsCurrentApp() && BluetoothDeviceUtils.isDeviceConnected()) {
            if (mappingByPackage.get(AppState.selectedTag) != null) {
                try {
                    KeyMappingData.PropInfoEntity propInfo = mappingByPackage.get(AppState.selectedTag).getPropInfo();
                    if (propInfo != null) {
                        WeaponsDepot weaponsDepot = new WeaponsDepot();
                        weaponsDepot.setInfo(propInfo.getInfo());
                        weaponsDepot.setDefaultSensGroup(propInfo.getCombo());
                        CombinationUtils.loadSensGroup(AppState.selectedTag);
                        weaponsDepot.setUserSensGroup(CombinationUtils.getSensGroup(AppState.selectedTag));
                        this.weaponsDepot = weaponsDepot;
                        buildChildParentMap(weaponsDepot);
                    }
                } catch (Exception ignored) {
                    this.weaponsDepot = null;
                }
            } else {
                this.weaponsDepot = null;
            }
        }
    }

    public void setWeaponsDepot(WeaponsDepot weaponsDepot) {
        this.weaponsDepot = weaponsDepot;
        buildChildParentMap(weaponsDepot);
    }

    /**
     * Only the first info entry is read: its children are parents and their children map to them,
     * so info[0] with child P1 holding C1 and C2 gives C1→P1 and C2→P1. AppState.isLocked becomes
     * true whenever that first entry has children, even if no pairs were added. A null depot fails
     * after the clear and is only logged.
     */
    public void buildChildParentMap(WeaponsDepot weaponsDepot) {
        try {
            childToParentId.clear();

            if (weaponsDepot.info == null) {
                return;
            }

            if (weaponsDepot.info.size() > 0) {
                KeyMappingData.InfoEntity first = weaponsDepot.info.get(0);
                if (first.getChildren() == null || first.getChildren().isEmpty()) {
                    return;
                }

                for (KeyMappingData.InfoEntity parent : first.getChildren()) {
                    if (parent == null) continue;
                    if (parent.getChildren() == null || parent.getChildren().isEmpty()) continue;

                    String parentId = parent.getId();

                    for (KeyMappingData.InfoEntity child : parent.getChildren()) {
                        if (child == null) continue;
                        childToParentId.put(child.getId(), parentId);
                    }
                }
                AppState.isLocked = true;
            }
        } catch (Exception e) {
            LogUtils2.error(e.toString());
        }
    }

    /**
     * Returns null for an unknown child or before any map was built.
     */
    public String getParentId(String childId) {
        return childToParentId.get(childId);
    }

    /**
     * The user group wins over the default group. Values are parsed with Integer.parseInt, so a
     * non-numeric value throws NumberFormatException; -1 means no depot or a key found in neither
     * group.
     */
    public int getSensForKey(String key) {
        if (weaponsDepot != null) {
            if (weaponsDepot.userSensGroup != null) {
                String value = weaponsDepot.userSensGroup.get(key);
                if (value != null) {
                    return Integer.parseInt(value);
                }
            }

            if (weaponsDepot.defaultSensGroup != null) {
                String value = weaponsDepot.defaultSensGroup.get(key);
                if (value != null) {
                    return Integer.parseInt(value);
                }
            }
        }
        return -1;
    }

    /**
     * True when any listed string is contained in AppState.userIdText; false without a mapping for
     * the selected package or with an empty list.
     */
    public boolean isCollimatorSupported() {
        KeyMappingData mappingData = mappingByPackage.get(AppState.selectedTag);
        if (mappingData != null) {
            String[] collimatorSupportedVersions = mappingData.getCollimator();
            if (collimatorSupportedVersions != null && collimatorSupportedVersions.length > 0) {
                boolean isLowerVersion = false;
                for (String version : collimatorSupportedVersions) {
                    if (version != null && AppState.userIdText.contains(version)) {
                        isLowerVersion = true;
                        break;
                    }
                }
                return isLowerVersion;
            }
        }
        return false;
    }

    /**
     * The source templates come from mappingByPackage under AppState.selectedTag, not from the
     * passed mapping's own package name; entries without a key template are skipped.
     */
    private void updateJoystickTemplates(KeyMappingData mappingData) {
        try {
            if (mappingData != null) {
                LogUtils2.debug("currPackName : " + AppState.selectedTag);

                KeyMappingData currentGameMapping = null;
                currentGameMapping = mappingByPackage.get(AppState.selectedTag);
                if (currentGameMapping != null) {
                    List<KeyMappingData.JoystickTemplate> list = currentGameMapping.getJoystickTemplateList();
                    if (list == null) {
                        return;
                    }

                    for (KeyMappingData.JoystickTemplate temp : list) {
                        if (temp == null) {
                            continue;
                        }
                        if (temp.getKeyTemplate() == null) {
                            continue;
                        }
                        linkJoystickTemplate(temp, mappingData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills only targets that have no key template yet, matching by equal non-empty template id or
     * equal non-empty template name.
     */
    private void linkJoystickTemplate(KeyMappingData.JoystickTemplate temp, KeyMappingData data) {
        if (data != null) {
            List<KeyMappingData.JoystickTemplate> listTemp = data.getJoystickTemplateList();
            if (listTemp != null) {
                for (KeyMappingData.JoystickTemplate temp2 : listTemp) {
                    if (temp2.getKeyTemplate() == null) {
                        if ((!TextUtils.isEmpty(temp2.getTemplateId())
                                && temp2.getTemplateId().equals(temp.getTemplateId()))
                                || (!TextUtils.isEmpty(temp2.getTemplateName())
                                && temp2.getTemplateName().equals(temp.getTemplateName()))) {

                            temp2.setKeyTemplate(temp.getKeyTemplate());
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the selected package's joystick entries matching the id or name, gives an entry
     * without id the passed one, adapts the incoming template for this device and stores it in
     * that entry, then saves the map. Each match runs adaptTemplate again on the same template
     * object.
     */
    public void addTemplateToCache(KeyMappingData.KeyTemplate template, String templateName, String templateId) {
        LogUtils2.debug("xxxxxxxxxxxx-log : addTemToRecommendMappingCache");
        KeyMappingData keysOld = mappingByPackage.get(AppState.selectedTag);
        if (keysOld != null) {
            List<KeyMappingData.JoystickTemplate> listTemp = keysOld.getJoystickTemplateList();
            if (listTemp != null) {
                for (KeyMappingData.JoystickTemplate temp : listTemp) {
                    String tempName = temp.getTemplateName();
                    if ((!TextUtils.isEmpty(templateId) && templateId.equals(temp.getTemplateId()))
                            || (!TextUtils.isEmpty(templateName) && templateName.equals(tempName))) {

                        if (TextUtils.isEmpty(temp.getTemplateId())) {
                            temp.setTemplateId(templateId);
                        }

                        KeyMappingData.KeyTemplate oldTemp = temp.getKeyTemplate();

                        boolean isNeedAdapter = true;
                        if ("1".equals(keysOld.getIsDefaultSize())) {
                            isNeedAdapter = false;
                        }
                        KeyMappingData.GameHelper keyTemplateHelper = keysOld.getGameHelpers().get(Build.MODEL);

                        float screenScale = getScreenScale();
                        adaptTemplate(template, keysOld.getIsShowKeyBtn(), isNeedAdapter, keyTemplateHelper, screenScale);

                        temp.setKeyTemplate(template);
                        saveMappingFile(keysOld);
                    }
                }
            }
        }
    }

    /**
     * Stores the mapping under AppState.selectedTag whatever its own package name is, then
     * schedules a write of the whole map.
     */
    public void saveMappingFile(KeyMappingData mappingData) {
        mappingByPackage.put(AppState.selectedTag, mappingData);
        writeJsonFile(mappingByPackage, recommendFilePath);
    }

    /**
     * Returns false only when an entry with that name exists but has no key template; no mapping,
     * no list or no matching name all give true.
     */
    public boolean isTemplateLoaded(String templateName) {
        KeyMappingData keysOld = mappingByPackage.get(AppState.selectedTag);
        boolean isLoaded = true;
        if (keysOld != null) {
            List<KeyMappingData.JoystickTemplate> listTemp = keysOld.getJoystickTemplateList();
            if (listTemp != null) {
                for (KeyMappingData.JoystickTemplate temp : listTemp) {
                    String tempName = temp.getTemplateName();
                    if (!TextUtils.isEmpty(templateName) && templateName.equals(tempName)) {

                        KeyMappingData.KeyTemplate oldTemp = temp.getKeyTemplate();
                        if (oldTemp == null) {
                            isLoaded = false;
                        }
                    }
                }
            }
        }
        return isLoaded;
    }

    /**
     * Returns the helper for this device model, or null when the map, the mapping or its helpers
     * are missing.
     */
    public KeyMappingData.GameHelper getGameHelper(String packName) {
        KeyMappingData mappingData;
        if (mappingByPackage != null) {
            mappingData = mappingByPackage.get(packName);
        } else {
            return null;
        }
        if (mappingData != null && mappingData.getGameHelpers() != null) {
            return mappingData.getGameHelpers().get(Build.MODEL);
        } else {
            return null;
        }
    }

    /**
     * Uses the recommended mappings in mappingByPackage.
     */
    public KeyMappingData.KeyTemplate prepareTemplateForSave(KeyMappingData.KeyTemplate template, String packageCurr, int progress, DragLinearLayoutPositionInfo positionInfo) {
        return prepareTemplateForSave(mappingByPackage, template, packageCurr, progress, positionInfo);
    }

    /**
     * The same, with the game's recommended mapping taken from the given map (InjectKeyManager
     * passes the pad's).
     */
    KeyMappingData.KeyTemplate prepareTemplateForSave(Map<String, KeyMappingData> mappings, KeyMappingData.KeyTemplate template, String packageCurr, int progress, DragLinearLayoutPositionInfo positionInfo) {
        // When the package has a mapping, its delay replaces the passed progress value.
        KeyMappingData data = null;
        if (mappings.get(packageCurr) != null) {
            data = mappings.get(packageCurr);
            progress = data.getDelayed();
        }

        template.setDelayed(progress);

        // The conversion may return another object; the weapons depot below is set on the returned
        // template.
        if (BluetoothDeviceUtils.needsTemplateConversion()) {
            template = StringHelper.convertTemplate(template);
        }

        // A weapons depot is attached only for a whitelisted app with layout info, a mapping whose
        // isSmart is 1 and a connected device.
        if (AppWhitelist.getInstance().containsCurrentApp() && positionInfo != null && data != null && data.getIsSmart() == 1 && BluetoothDeviceUtils.isDeviceConnected()) {
            WeaponsDepot weaponsDepot = new WeaponsDepot();
            List<KeyMappingData.PropInfo> list = data.getWeapons();
            if (list != null) {
                WeaponsDepot.WeaponInfo[] weapons = new WeaponsDepot.WeaponInfo[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    KeyMappingData.PropInfo bean = list.get(i);
                    WeaponsDepot.WeaponInfo weapon = new WeaponsDepot.WeaponInfo();
                    weapon.setId(bean.getPropId());
                    weapon.setName(bean.getPropName());
                    List<Integer> integerList = bean.getPropVal();
                    // Prop values are read by position: index 0 continuous, 1 default sensitivity,
                    // 2 sight sensitivity; shorter lists leave the rest unset.
                    if (integerList.size() > 0) {
                        weapon.setContinuous(integerList.get(0));
                    }
                    if (integerList.size() > 1) {
                        weapon.setDefaultSens(integerList.get(1));
                    }
                    if (integerList.size() > 2) {
                        weapon.setSightSens(integerList.get(2));
                    }
                    List<Integer> integerList1 = bean.getPropArr();
                    if (integerList1 != null) {
                        int[] sensList = new int[integerList1.size()];
                        for (int j = 0; j < integerList1.size(); j++) {
                            sensList[j] = integerList1.get(j);
                        }
                        weapon.setSightSensList(sensList);
                    }
                    weapons[i] = weapon;
                }
                weaponsDepot.setWeapons(weapons);
            }


            List<KeyMappingData.SightsOrBody> list2 = data.getSights();
            if (list2 != null) {
                WeaponsDepot.AccessoryInfo[] sights = new WeaponsDepot.AccessoryInfo[list2.size()];
                for (int i = 0; i < list2.size(); i++) {
                    KeyMappingData.SightsOrBody bean = list2.get(i);
                    WeaponsDepot.AccessoryInfo sight = new WeaponsDepot.AccessoryInfo();
                    sight.setId(bean.getPropId());
                    sight.setName(bean.getPropName());
                    List<Float> floatList = bean.getPropVal();
                    // Sights and body parts take only the first value as their factor.
                    if (floatList.size() > 0) {
                        sight.setFactor(floatList.get(0));
                    }
                    sights[i] = sight;
                }
                weaponsDepot.setSights(sights);
            }

            List<KeyMappingData.SightsOrBody> list3 = data.getBody();
            if (list3 != null) {
                WeaponsDepot.AccessoryInfo[] bodies = new WeaponsDepot.AccessoryInfo[list3.size()];
                for (int i = 0; i < list3.size(); i++) {
                    KeyMappingData.SightsOrBody bean = list3.get(i);
                    WeaponsDepot.AccessoryInfo body = new WeaponsDepot.AccessoryInfo();
                    body.setId(bean.getPropId());
                    body.setName(bean.getPropName());
                    List<Float> floatList = bean.getPropVal();
                    if (floatList.size() > 0) {
                        body.setFactor(floatList.get(0));
                    }
                    bodies[i] = body;
                }
                weaponsDepot.setBody(bodies);
            }

            // Bag info takes the slot positions and sight status from the layout info, which the
            // outer condition already requires to be non-null.
            WeaponsDepot.BagInfo bagInfo = new WeaponsDepot.BagInfo();
            if (positionInfo != null) {
                bagInfo.setFirst(positionInfo.getFirst());
                bagInfo.setSecond(positionInfo.getSecond());
                bagInfo.setAmbush(positionInfo.getAmbush());
                bagInfo.setSquat(positionInfo.getSquat());
                bagInfo.setSightStatus(positionInfo.getSightStatus());
                weaponsDepot.setBags(bagInfo);
            }
            template.setWeaponsDepot(weaponsDepot);
            Log.d("saveKeyDate-log", "saveKeyDate: ." + new Gson().toJson(template));
        }
        return template;
    }
}
