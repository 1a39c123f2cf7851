package com.zennemex.injectmotionevent.core;

import android.graphics.Rect;
import android.util.Base64;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennemex.injectmotionevent.bean.GroupKeyData;
import com.zennemex.injectmotionevent.bean.KeyTemplate;
import com.zennemex.injectmotionevent.bean.Mouse;
import com.zennemex.injectmotionevent.bean.MouseOpenBean;
import com.zennemex.injectmotionevent.bean.MouseRocker;
import com.zennemex.injectmotionevent.bean.NormalKey;
import com.zennemex.injectmotionevent.bean.OrientationKey;
import com.zennemex.injectmotionevent.bean.Rocker;
import com.zennemex.injectmotionevent.bean.WeaponsDepot;
import com.zennemex.injectmotionevent.control.WeaponsMgr;
import com.zennemex.injectmotionevent.listener.KeyActionListener;
import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.FileLogger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the key template of the open game, as the app sends it: set_key for a gamepad,
 * set_keyboard for keyboard and mouse. The "keys" of these actions are the template's JSON in
 * Base64 (UTF-8). Keys are looked up by key code.
 */
public class KeyMapManager {
    private static final KeyMapManager instance = new KeyMapManager();
    // group (combination) keys get codes from here on
    private static final int FIRST_GROUP_CODE = 12000;

    public static SparseArray<NormalKey> normalKeys = new SparseArray<>();
    public static SparseArray<Rocker> rockerKeys = new SparseArray<>();
    public static SparseArray<List<GroupKeyData>> groupKeys = new SparseArray<>();
    public static SparseArray<List<KeyActionListener>> keyListeners = new SparseArray<>();
    public static Map<String, Integer> keyNameToCode = new HashMap<>();
    public static OrientationKey orientationKey;
    public static Mouse mouse;
    public static MouseRocker mouseRocker;
    public static MouseOpenBean mouseOpenBean;
    public static WeaponsDepot weaponsDepot;
    public static final MaotouPoint maotou = new MaotouPoint();

    private final Gson gson = new Gson();

    /**
     * Where the app's floating ball is on the screen.
     */
    public static class MaotouPoint {
        public final Rect rect = new Rect();

        public void setPoint(String json) {
            JsonObject point = new Gson().fromJson(json, JsonObject.class);
            int x = point.get("x").getAsInt();
            int y = point.get("y").getAsInt();
            rect.set(x, y, x + point.get("w").getAsInt(), y + point.get("h").getAsInt());
        }
    }

    public static KeyMapManager getInstance() {
        return instance;
    }

    private static final String[] PAD_KEY_NAMES = {"KEY_A", "KEY_B", "KEY_C", "KEY_X", "KEY_Y", "KEY_Z",
            "KEY_L1", "KEY_R1", "KEY_L2", "KEY_R2", "KEY_SELECT", "KEY_START", "KEY_D", "KEY_ATTACK",
            "KEY_UP", "KEY_DOWN", "KEY_LEFT", "KEY_RIGHT", "KEY_THUMB_L", "KEY_THUMB_R", "ROCKET_L", "ROCKET_R"};
    private static final int[] PAD_KEY_CODES = {KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B,
            KeyEvent.KEYCODE_BUTTON_C, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_Z,
            KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2,
            KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_START, 188, 189,
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT,
            -10001, -10002, 106, 107};

    /**
     * The key code of a template key name: the pad's names in gamepad mode, Android's key names
     * (KEY_W is KEYCODE_W) in keyboard mode; a name that is a number is that code. -1 if unknown.
     */
    public static int codeOf(String keyName) {
        if (keyName == null) {
            return -1;
        }
        if (keyName.matches("-?\\d+")) {
            return Integer.parseInt(keyName);
        }
        if (Config.deviceMode == 0 || keyName.startsWith("ROCKET_")) {
            for (int i = 0; i < PAD_KEY_NAMES.length; i++) {
                if (PAD_KEY_NAMES[i].equals(keyName)) {
                    return PAD_KEY_CODES[i];
                }
            }
        }
        String name = keyName.startsWith("KEY_") ? keyName.substring(4) : keyName;
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        return code > 0 ? code : -1;
    }

    private static String decode(String keys) {
        return new String(Base64.decode(keys, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public void setKeys(String keys) {
        load(gson.fromJson(decode(keys), KeyTemplate.class));
    }

    public void setKeyboard(String keys) {
        load(gson.fromJson(decode(keys), KeyTemplate.class));
    }

    private synchronized void load(KeyTemplate template) {
        SparseArray<NormalKey> keys = new SparseArray<>();
        SparseArray<Rocker> rockers = new SparseArray<>();
        SparseArray<List<GroupKeyData>> groups = new SparseArray<>();
        Map<String, Integer> names = new HashMap<>();
        boolean watchFight = false;
        int groupCode = FIRST_GROUP_CODE;
        List<NormalKey> all = new ArrayList<>();
        if (template.normalKeyList != null) {
            all.addAll(template.normalKeyList);
        }
        if (template.virtualKeyList != null) {
            all.addAll(template.virtualKeyList);
        }
        for (NormalKey key : all) {
            if (key == null || key.keyName == null || key.multiFunctionKeyList == null || key.multiFunctionKeyList.isEmpty()) {
                continue;
            }
            int code;
            if (key.keyName.startsWith("GROUP_")) {
                // GROUP_L1_A: L1 and A pressed together
                String[] parts = key.keyName.substring(6).split("_", 2);
                int first = parts.length == 2 ? codeOf("KEY_" + parts[0]) : -1;
                int second = parts.length == 2 ? codeOf("KEY_" + parts[1]) : -1;
                if (first == -1 || second == -1) {
                    continue;
                }
                code = groupCode++;
                addGroup(groups, new GroupKeyData(first, second, key.keyName, code));
                addGroup(groups, new GroupKeyData(second, first, key.keyName, code));
            } else {
                code = codeOf(key.keyName);
                if (code == -1) {
                    FileLogger.logInfo("KeyMapManager unknown key " + key.keyName);
                    continue;
                }
            }
            key.currentSelect = 0;
            keys.put(code, key);
            names.put(key.keyName, code);
            for (NormalKey.MultiFunctionKey function : key.multiFunctionKeyList) {
                watchFight |= function != null && function.keyMode == 15;
            }
        }
        if (template.rockerList != null) {
            for (Rocker rocker : template.rockerList) {
                int code = codeOf(rocker.rockerType);
                if (code != -1) {
                    rockers.put(code, rocker);
                }
            }
        }
        for (int i = 0; i < PAD_KEY_NAMES.length && Config.deviceMode == 0; i++) {
            names.put(PAD_KEY_NAMES[i], PAD_KEY_CODES[i]);
        }
        OrientationKey orientation = template.orientationKey;
        if (orientation != null) {
            for (String name : new String[]{orientation.leftKeyName, orientation.topKeyName,
                    orientation.rightKeyName, orientation.bottomKeyName}) {
                names.put(name, codeOf(name));
            }
        }
        keyNameToCode = names;
        if (orientation != null && orientation.position != null) {
            orientation.invalidateOrientationCode();
        } else {
            orientation = null;
        }
        normalKeys = keys;
        rockerKeys = rockers;
        groupKeys = groups;
        orientationKey = orientation;
        mouse = template.mouse;
        mouseRocker = template.mouseRocker;
        mouseOpenBean = template.mouseOpenBean;
        Config.watchFightSwitch = watchFight;
        FileLogger.logInfo("KeyMapManager " + template.packageName + ": " + keys.size() + " keys, "
                + rockers.size() + " rockers");
    }

    private static void addGroup(SparseArray<List<GroupKeyData>> groups, GroupKeyData data) {
        List<GroupKeyData> list = groups.get(data.getKeycode());
        if (list == null) {
            list = new ArrayList<>();
            groups.put(data.getKeycode(), list);
        }
        list.add(data);
    }

    /**
     * configuration#{json}: the app's screen configuration for the game (width, height,
     * notchSize, displayStatus). With the notch hidden (display status 2 or 3) touches move right
     * by the notch.
     */
    public void configuration(String action) {
        JsonObject conf = gson.fromJson(action.substring(action.indexOf('#') + 1), JsonObject.class);
        int width = conf.has("width") ? conf.get("width").getAsInt() : 0;
        int height = conf.has("height") ? conf.get("height").getAsInt() : 0;
        if (width > 0 && height > 0) {
            Config.screenWidth = Math.max(width, height);
            Config.screenHeight = Math.min(width, height);
            Config.screenSize.initMatrix(Config.screenWidth, Config.screenHeight);
        }
        int status = conf.has("displayStatus") ? conf.get("displayStatus").getAsInt() : 1;
        Config.offsetX = conf.has("notchSize") ? conf.get("notchSize").getAsInt() : 0;
        Config.offsetMode = status == 2 || status == 3 ? 1 : 0;
    }

    /**
     * set_zfps: the weapons depot of the game, for the weapon recognition.
     */
    public void setZfps(String keys) {
        weaponsDepot = gson.fromJson(decode(keys), WeaponsDepot.class);
        WeaponsMgr.getInstance().loadDepot();
    }

    /**
     * set_zfps2: the sensitivity groups (info, defaultSensGroup, userSensGroup) of the depot.
     */
    public void setZfps2(String keys) {
        WeaponsDepot groups = gson.fromJson(decode(keys), WeaponsDepot.class);
        WeaponsDepot depot = weaponsDepot != null ? weaponsDepot : new WeaponsDepot();
        depot.info = groups.info;
        depot.defaultSensGroup = groups.defaultSensGroup;
        depot.userSensGroup = groups.userSensGroup;
        weaponsDepot = depot;
    }
}
