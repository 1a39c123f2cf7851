package com.dortabex.center.ui.widget.kmp.keycode;

import android.text.TextUtils;

import com.dortabex.center.R;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.bean.KeyVirtualData;
import com.dortabex.center.ui.widget.DragView;
import com.dortabex.center.ui.widget.kmp.mapping.GamepadConfig;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.DeviceUtils;

import java.util.List;

/**
 * The gamepad key table of the mapping editor: key codes and their names (single keys, team keys,
 * multi-click keys "KEY_A_MULTI_2".., combos "A+B".., extra keys), and the lookups on it. A copy
 * of a key has the key's code + 2000.
 */
public class KeyMappingUtils {

    /** Codes paired by index with keyNames. */
    public static int[] keyCodes = {
            1001, 1002, 1003, 1004, 1020, 1021, 1022, 1023, 3006, 4007, 1012, 5018, 6009, 1013, 1008, 1007,
            1026, 1005, 1009, 1015, 1014, 2135, 2132, 2133, 2130, 3150, 3149, 3148, 3147, 4211, 4208, 4209,
            4214, 5264, 5267, 5266, 5269, 2000, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010,
            2011, 2012, 2013, 2014, 2015, 2016, 2017, 2018, 2019, 2020, 2021, 2022, 2023, 2024, 2025, 2026,
            2027, 2028, 2029, 2030, 2031, 1080, 1081, 1082, 1083, 1084, 1085, 1086, 1087, 1088, 1090, 1091,
            1092, 1093, 1094, 1095, 1096, 1097, 1104, 1098, 1099, 1100, 1101, 1102, 1103, 1105, 1106, 1107,
            1108, 1109, 1110, 1111, 1112, 1113, 1114, 1115, 1116, 1117, 1118, 1119, 1120, 1121, 1122, 1123,
            1124, 1125, 1126, 1127, 1141, 1142, 1143, 1144, 1130, 1128, 1129, 1131, 1132, 1133, 1134, 1136,
            1135, 1137, 1138, 1139, 1140, 1145, 1146, 1147, 1148, 1149, 1150, 1151, 1152, 1153, 1154, 1155,
            1156, 1157, 1158, 1159, 1160, 1161, 1162, 1163, 1164 };

    public static String[] keyNames = {
            "KEY_A", "KEY_B", "KEY_X", "KEY_Y", "KEY_C", "KEY_D", "KEY_Z", "KEY_ATTACK", "KEY_L1", "KEY_L2",
            "KEY_THUMB_L", "KEY_R1", "KEY_R2", "KEY_THUMB_R", "KEY_RIGHT", "KEY_DOWN", "KEY_LEFT", "KEY_UP",
            "ROCKET_L", "ROCKET_R", "KEY_SELECT", "GROUP_L1_A", "GROUP_L1_B", "GROUP_L1_X", "GROUP_L1_Y",
            "GROUP_L2_A", "GROUP_L2_B", "GROUP_L2_X", "GROUP_L2_Y", "GROUP_R1_A", "GROUP_R1_B", "GROUP_R1_X",
            "GROUP_R1_Y", "GROUP_R2_A", "GROUP_R2_B", "GROUP_R2_X", "GROUP_R2_Y", "KEY_A_MULTI_2",
            "KEY_A_MULTI_3", "KEY_A_MULTI_4", "KEY_A_MULTI_5", "KEY_B_MULTI_2", "KEY_B_MULTI_3",
            "KEY_B_MULTI_4", "KEY_B_MULTI_5", "KEY_X_MULTI_2", "KEY_X_MULTI_3", "KEY_X_MULTI_4",
            "KEY_X_MULTI_5", "KEY_Y_MULTI_2", "KEY_Y_MULTI_3", "KEY_Y_MULTI_4", "KEY_Y_MULTI_5",
            "KEY_L1_MULTI_2", "KEY_L1_MULTI_3", "KEY_L1_MULTI_4", "KEY_L1_MULTI_5", "KEY_L2_MULTI_2",
            "KEY_L2_MULTI_3", "KEY_L2_MULTI_4", "KEY_L2_MULTI_5", "KEY_R1_MULTI_2", "KEY_R1_MULTI_3",
            "KEY_R1_MULTI_4", "KEY_R1_MULTI_5", "KEY_R2_MULTI_2", "KEY_R2_MULTI_3", "KEY_R2_MULTI_4",
            "KEY_R2_MULTI_5", "A+B", "A+X", "A+Y", "A+LS", "A+RS", "A+LEFT", "A+RIGHT", "A+UP", "A+DOWN",
            "B+X", "B+Y", "B+LS", "B+RS", "B+LEFT", "B+RIGHT", "B+UP", "B+DOWN", "X+Y", "X+LS", "X+RS",
            "X+LEFT", "X+RIGHT", "X+UP", "X+DOWN", "Y+LS", "Y+RS", "Y+LEFT", "Y+RIGHT", "Y+UP", "Y+DOWN",
            "LB+LT", "LB+LS", "LB+RB", "LB+RT", "LB+RS", "LB+LEFT", "LB+RIGHT", "LB+UP", "LB+DOWN", "LT+LS",
            "LT+RB", "LT+RT", "LT+RS", "LT+LEFT", "LT+RIGHT", "LT+UP", "LT+DOWN", "LS+LEFT", "LS+RIGHT",
            "LS+UP", "LS+DOWN", "RB+LS", "RB+RT", "RB+RS", "RB+LEFT", "RB+RIGHT", "RB+UP", "RB+DOWN",
            "RT+LS", "RT+RS", "RT+LEFT", "RT+RIGHT", "RT+UP", "RT+DOWN", "RS+LEFT", "RS+RIGHT", "RS+UP",
            "RS+DOWN", "LEFT+RIGHT", "LEFT+UP", "LEFT+DOWN", "RIGHT+UP", "RIGHT+DOWN", "UP+DOWN", "EXKEY1",
            "EXKEY2", "EXKEY3", "EXKEY4", "EXKEY5", "EXKEY6", "EXKEY7", "EXKEY8", "EXKEY9", "EXKEY10" };

    /** keyCodes from the team keys to the last combo, without the single and extra keys. */
    public static int[] comboKeyCodes = {
            2135, 2132, 2133, 2130, 3150, 3149, 3148, 3147, 4211, 4208, 4209, 4214, 5264, 5267, 5266, 5269,
            2000, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011, 2012, 2013, 2014, 2015,
            2016, 2017, 2018, 2019, 2020, 2021, 2022, 2023, 2024, 2025, 2026, 2027, 2028, 2029, 2030, 2031,
            1080, 1081, 1082, 1083, 1084, 1085, 1086, 1087, 1088, 1090, 1091, 1092, 1093, 1094, 1095, 1096,
            1097, 1104, 1098, 1099, 1100, 1101, 1102, 1103, 1105, 1106, 1107, 1108, 1109, 1110, 1111, 1112,
            1113, 1114, 1115, 1116, 1117, 1118, 1119, 1120, 1121, 1122, 1123, 1124, 1125, 1126, 1127, 1141,
            1142, 1143, 1144, 1130, 1128, 1129, 1131, 1132, 1133, 1134, 1136, 1135, 1137, 1138, 1139, 1140,
            1145, 1146, 1147, 1148, 1149, 1150, 1151, 1152, 1153, 1154 };

    /** Team keys and their library icons: {key code, icon}. */
    public static int[][] keyIcons = {
            {2135, R.mipmap.team_lb_a_big},
            {2132, R.mipmap.team_lb_b_big},
            {2133, R.mipmap.team_lb_x_big},
            {2130, R.mipmap.team_lb_y_big},
            {3150, R.mipmap.team_lt_a_big},
            {3149, R.mipmap.team_lt_b_big},
            {3148, R.mipmap.team_lt_x_big},
            {3147, R.mipmap.team_lt_y_big},
            {4211, R.mipmap.team_rb_a_big},
            {4208, R.mipmap.team_rb_b_big},
            {4209, R.mipmap.team_rb_x_big},
            {4214, R.mipmap.team_rb_y_big},
            {5264, R.mipmap.team_rt_a_big},
            {5267, R.mipmap.team_rt_b_big},
            {5266, R.mipmap.team_rt_x_big},
            {5269, R.mipmap.team_rt_y_big}
    };

    /** Single keys, their names and the support-mask bit the device must report for each. */
    private static final int[] SINGLE_KEY_CODES = {1001, 1002, 1003, 1004, 1020, 1021, 1022, 1023, 3006, 4007, 1012,
            5018, 6009, 1013, 1005, 1007, 1026, 1008, 1014, 1009, 1015};
    private static final String[] SINGLE_KEY_NAMES = {"KEY_A", "KEY_B", "KEY_X", "KEY_Y", "KEY_C", "KEY_D", "KEY_Z",
            "KEY_ATTACK", "KEY_L1", "KEY_L2", "KEY_THUMB_L", "KEY_R1", "KEY_R2", "KEY_THUMB_R", "KEY_UP", "KEY_DOWN",
            "KEY_LEFT", "KEY_RIGHT", "KEY_SELECT", "ROCKET_L", "ROCKET_R"};
    private static final int[] SINGLE_KEY_MASKS = {0x0001, 0x0002, 0x0004, 0x0008, 0x80000, 0x200000, 0x100000, 0x400000,
            0x1000, 0x2000, 0x4000, 0x0100, 0x0200, 0x0400, 0x0010, 0x0020, 0x0040, 0x0080, 0x20000, 0x8000, 0x0800};

    /** The virtual keys EXKEY1 to EXKEY10 and their icons. */
    private static final int[] VIRTUAL_KEY_ICONS = {R.mipmap.big_v1, R.mipmap.big_v2, R.mipmap.big_v3, R.mipmap.big_v4,
            R.mipmap.big_v5, R.mipmap.big_v6, R.mipmap.big_v7, R.mipmap.big_v8, R.mipmap.big_v9, R.mipmap.big_v10};

    /** Keys with multi-click copies (_MULTI_2 to _MULTI_5). */
    private static final String[] MULTI_KEYS = {"KEY_A", "KEY_B", "KEY_X", "KEY_Y", "KEY_L1", "KEY_L2", "KEY_R1", "KEY_R2"};

    /**
     * Fills the config's virtual keys, and keeps in the config the single keys whose whole mask bit set the connected device supports
     * (DeviceInfo.supportKeys); none when the device reports no mask.
     */
    public static void initKeys(GamepadConfig config) {
        List<KeyVirtualData> virtualKeys = config.getKeyVirtualList();
        virtualKeys.clear();
        for (int i = 0; i < VIRTUAL_KEY_ICONS.length; i++) {
            virtualKeys.add(new KeyVirtualData(1155 + i, "EXKEY" + (i + 1), VIRTUAL_KEY_ICONS[i]));
        }
        List<Integer> supported = config.getSupportedKeys();
        supported.clear();
        int supportKeys = DeviceInfo.supportKeys;
        if (supportKeys == 0) {
            return;
        }
        for (int i = 0; i < SINGLE_KEY_CODES.length; i++) {
            if ((SINGLE_KEY_MASKS[i] & supportKeys) == SINGLE_KEY_MASKS[i]) {
                supported.add(SINGLE_KEY_CODES[i]);
            }
        }
        if (DeviceUtils.hidesRightRocker()) {
            supported.remove(Integer.valueOf(1015));
        }
    }

    public static int indexOfKeyCode(int keyCode) {
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCodes[i] == keyCode) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isValidKeyCode(int keyCode) {
        return indexOfKeyCode(keyCode) != -1;
    }

    /** The name of a code, or null when the table has none. */
    public static String findKeyName(int keyCode) {
        int index = indexOfKeyCode(keyCode);
        return index == -1 ? null : keyNames[index];
    }

    /** As findKeyName; a copy (code + 2000) gets its key's name + "copy". */
    public static String getKeyName(int keyCode) {
        String name = findKeyName(keyCode);
        if (name == null) {
            String baseName = findKeyName(keyCode - 2000);
            name = baseName == null ? null : baseName + "copy";
        }
        return name;
    }

    /** As getKeyName, with "" for a code that has no name. */
    public static String getKeyNameFallback(int keyCode) {
        String name = getKeyName(keyCode);
        return name == null ? "" : name;
    }

    /** The code of a name, or -1. */
    public static int getKeyCode(String keyName) {
        if (keyName != null) {
            for (int i = 0; i < keyNames.length; i++) {
                if (keyNames[i].equals(keyName)) {
                    return keyCodes[i];
                }
            }
        }
        return -1;
    }

    /** "KEY_A_MULTI_2" gives "KEY_A"; other names are returned unchanged. */
    public static String stripMultiSuffix(String keyName) {
        if (!TextUtils.isEmpty(keyName) && keyName.contains("_MULTI")) {
            return keyName.substring(0, keyName.indexOf("_MULTI"));
        }
        return keyName;
    }

    /** The digit after "_MULTI_", or null for a base key and names without it. */
    public static String getMultiDigit(String keyName) {
        if (!TextUtils.isEmpty(keyName)) {
            for (String key : MULTI_KEYS) {
                if (key.equals(keyName)) {
                    return null;
                }
            }
            if (keyName.contains("_MULTI_")) {
                return "" + keyName.charAt(keyName.indexOf("_MULTI_") + 7);
            }
        }
        return null;
    }

    /**
     * The code of the key a multi-click code belongs to, where its drag view is kept. In
     * direction mode every code keeps its own view.
     */
    public static int toBaseKeyCode(int keyCode) {
        String keyName = findKeyName(keyCode);
        if (BluetoothDeviceUtils.isDirectionMode() || TextUtils.isEmpty(keyName)) {
            return keyCode;
        }
        return getKeyCode(stripMultiSuffix(keyName));
    }

    private static boolean isShown(int keyCode, GamepadConfig config) {
        DragView dragView = config.getDragViews().get(keyCode);
        return dragView != null && dragView.getVisibility() == DragView.VISIBLE;
    }

    /**
     * The code a newly placed key takes: the key itself while it is not on the panel, else its
     * first multi-click copy not on the panel, else -1. In direction mode always the key itself.
     */
    public static int findMultiKeyCode(int keyCode, GamepadConfig config) {
        if (!isShown(keyCode, config) || BluetoothDeviceUtils.isDirectionMode()) {
            return keyCode;
        }
        String keyName = stripMultiSuffix(findKeyName(keyCode));
        if (!TextUtils.isEmpty(keyName)) {
            for (int i = 2; i < 6; i++) {
                int code = getKeyCode(keyName + "_MULTI_" + i);
                if (code != -1 && !isShown(code, config)) {
                    return code;
                }
            }
        }
        return -1;
    }

    /** Whether one of the key's multi-click copies is on the panel, its base key being shown. */
    public static boolean hasVisibleMultiKey(int keyCode, GamepadConfig config) {
        DragView base = config.getDragViews().get(toBaseKeyCode(keyCode));
        if (base != null && base.getVisibility() != DragView.VISIBLE) {
            return false;
        }
        String keyName = stripMultiSuffix(findKeyName(keyCode));
        if (TextUtils.isEmpty(keyName)) {
            return false;
        }
        for (int i = 2; i < 6; i++) {
            int code = getKeyCode(keyName + "_MULTI_" + i);
            if (code == -1) {
                return false;
            }
            if (isShown(code, config)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the key is used up: true for unnamed keys and in direction mode; a multi-click key
     * only when its base key and all four copies are on the panel.
     */
    public static boolean isKeyVisible(int keyCode, GamepadConfig config) {
        String keyName = stripMultiSuffix(findKeyName(keyCode));
        if (TextUtils.isEmpty(keyName)) {
            return true;
        }
        for (String key : MULTI_KEYS) {
            if (key.equals(keyName)) {
                if (BluetoothDeviceUtils.isDirectionMode()) {
                    return true;
                }
                if (!isShown(getKeyCode(keyName), config)) {
                    return false;
                }
                for (int i = 2; i < 6; i++) {
                    if (!isShown(getKeyCode(keyName + "_MULTI_" + i), config)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /** Whether the device supports the key of this code; codes without a name count as supported. */
    public static boolean isKeyInList(int keyCode, GamepadConfig config) {
        if (TextUtils.isEmpty(findKeyName(keyCode))) {
            return true;
        }
        return config.getSupportedKeys().contains(keyCode);
    }

    private static boolean isSupportedName(String keyName, GamepadConfig config) {
        return config.getSupportedKeys().contains(getKeyCode(keyName));
    }

    /**
     * Whether the device supports every key a name is made of: "GROUP_L1_A" and "LB+A" take two
     * keys, other names their base key. An empty name is accepted.
     */
    public static boolean isComboSupported(String keyName, GamepadConfig config) {
        if (TextUtils.isEmpty(keyName)) {
            return true;
        }
        String key1;
        String key2 = null;
        if (keyName.contains("GROUP_")) {
            String[] split = keyName.substring(6).split("_");
            key1 = "KEY_" + split[0];
            key2 = "KEY_" + split[1];
        } else if (keyName.contains("+")) {
            String name = keyName.replace("LB", "L1").replace("LT", "L2").replace("LS", "THUMB_L")
                    .replace("RB", "R1").replace("RT", "R2").replace("RS", "THUMB_R");
            String[] split = name.split("\\+");
            key1 = "KEY_" + split[0];
            key2 = "KEY_" + split[1];
        } else {
            key1 = stripMultiSuffix(keyName);
        }
        if (!isSupportedName(key1, config)) {
            return false;
        }
        return key2 == null || isSupportedName(key2, config);
    }
}
