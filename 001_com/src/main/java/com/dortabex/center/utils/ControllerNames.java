/*
 * Translates the raw names that controllers and other peripherals report into Chinese display
 * names, and converts between internal key identifiers and their on-screen labels. The static
 * initializer fills two lookup tables once, when the class loads. After that, the methods below
 * only read them. toDisplayName does an exact, case-sensitive lookup on the trimmed name and falls
 * back to a generic label for names that BluetoothDeviceUtils.isBetopName accepts. keyToLabel and
 * labelToKey are mirror-image chains of string comparisons over the same fourteen pairs, so each
 * listed key survives a round trip unchanged.
 */
package com.dortabex.center.utils;

import android.text.TextUtils;

import com.dortabex.center.R;

import java.util.HashMap;

/**
 * 手柄名称映射
 */
public class ControllerNames {

    // 名称映射
    private static HashMap<String, String> displayNames = new HashMap<>();
    // 图标资源映射
    private static HashMap<String, Integer> iconResources;

    static {
        // 阿修罗系列映射
        displayNames.put("[ BETOP CONTROLLER ]", "阿修罗TE手柄");
        // Keys are matched exactly, so the bracketed and unbracketed forms of the same reported
        // name each need their own entry; both resolve to the same label.
        displayNames.put("BETOP CONTROLLER", "阿修罗TE手柄");
        displayNames.put("BETOP 2175 BFM", "阿修罗SE有线");
        displayNames.put("BETOP 2585 BFM", "阿修罗NE蓝牙");

        // X1系列映射
        displayNames.put("BETOP AX1 BFM", "阿修罗X1蓝牙");
        // Several suffix variants, and the bare name with no suffix, map to one model name. Each
        // variant string must be distinct, because HashMap.put replaces the value of a key that is
        // already present.
        displayNames.put("BETOP AX1", "阿修罗X1蓝牙");
        displayNames.put("BETOP AX1 GTT", "阿修罗X1蓝牙");
        displayNames.put("BETOP AX1 DIN", "阿修罗X1蓝牙");

        // D2IN系列映射
        displayNames.put("BETOP BD2IN BFM", "蝙蝠D2IN蓝牙");
        displayNames.put("BETOP 2171S BFM", "智游者卡洛无线");
        displayNames.put("BETOP 3189K BFM", "北通瞬风189游戏方向盘 无线版");

        // A2系列映射
        displayNames.put("BETOP A1 DIN", "阿修罗2蓝牙版");
        displayNames.put("BTP 2585N2", "阿修罗2蓝牙版");
        displayNames.put("BETOP 2585N2P", "阿修罗2蓝牙版");
        displayNames.put("BETOP 2585N2 BFM", "阿修罗2蓝牙版");
        displayNames.put("BETOP 2585N2 GTT", "阿修罗2蓝牙版");
        displayNames.put("BTP 2175S2", "阿修罗2有线版");
        displayNames.put("BTP 2185T2", "阿修罗2无线版");

        // P1系列映射
        displayNames.put("BETOP BD3NH BFM", "北通手游P1");
        displayNames.put("BETOP BD3NH", "北通手游P1");
        displayNames.put("BETOP BD3NH TET", "北通手游P1");
        displayNames.put("BETOP BD3NH GTT", "北通手游P1");
        displayNames.put("BETOP BD3NH XIN", "北通手游P1");
        displayNames.put("BETOP BD3NH DIR", "北通手游P1");
        displayNames.put("BETOP BD3NH DII", "北通手游P1");

        // W1系列映射
        displayNames.put("BETOP W1 BFM", "北通手游W1");
        displayNames.put("BETOP W1", "北通手游W1");
        displayNames.put("BETOP W1 TET", "北通手游W1");
        displayNames.put("BETOP W1 DIR", "北通手游W1");
        displayNames.put("BETOP W1 DII", "北通手游W1");
        displayNames.put("BETOP W1 GTT", "北通手游W1");

        // D3IN系列映射
        displayNames.put("BETOP BD3IN BFM", "蝙蝠3蓝牙");
        displayNames.put("BETOP BD3IN", "蝙蝠3蓝牙");
        displayNames.put("BETOP BD3IN TET", "蝙蝠3蓝牙");
        displayNames.put("BETOP BD3IN GTT", "蝙蝠3蓝牙");

        // D3S系列映射
        displayNames.put("BETOP BD3S BFM", "蝙蝠3S(BD3S)");
        displayNames.put("BETOP BD3S GTT", "蝙蝠3S(BD3S)");
        displayNames.put("BETOP BD3S DIN", "蝙蝠3S(BD3S)");
        displayNames.put("BETOP BD3S DIR", "蝙蝠3S(BD3S)");
        displayNames.put("BETOP BD3S XIN", "蝙蝠3S(BD3S)");
        displayNames.put("BETOP BD3S DII", "蝙蝠3S(BD3S)");
        displayNames.put("BETOP BD3S OTA", "蝙蝠3S(BD3S)");

        // The BEITONG BD3SN keys are separate from the BETOP BD3S keys above and yield a different
        // display name, so the brand prefix takes part in the match.
        displayNames.put("BEITONG BD3SN BFM", "蝙蝠3S蓝牙升级版");
        displayNames.put("BEITONG BD3SN GTT", "蝙蝠3S蓝牙升级版");
        displayNames.put("BEITONG BD3SN DIN", "蝙蝠3S蓝牙升级版");
        displayNames.put("BEITONG BD3SN DIR", "蝙蝠3S蓝牙升级版");
        displayNames.put("BEITONG BD3SN XIN", "蝙蝠3S蓝牙升级版");
        displayNames.put("BEITONG BD3SN DII", "蝙蝠3S蓝牙升级版");
        displayNames.put("BEITONG BD3SN OTA", "蝙蝠3S蓝牙升级版");

        // BAT3S系列映射
        displayNames.put("BETOP BAT3S BFM", "蝙蝠3S(BAT3S)");
        displayNames.put("BETOP BAT3S DIR", "蝙蝠3S(BAT3S)");
        displayNames.put("BETOP BAT3S GTT", "蝙蝠3S(BAT3S)");
        displayNames.put("BETOP BAT3S DII", "蝙蝠3S(BAT3S)");
        displayNames.put("BETOP BAT3S TET", "蝙蝠3S(BAT3S)");
        displayNames.put("BETOP BAT3S OTA", "蝙蝠3S(BAT3S)");

        // The BTP and BETOP prefixes for 2585N2S resolve to different labels: 'BTP 2585N2S GTT'
        // gives the pixel edition and 'BETOP 2585N2S GTT' gives the multi-mode edition.
        displayNames.put("BTP 2585N2S GTT", "阿修罗2像素版");
        displayNames.put("BTP 2585N2S BFM", "阿修罗2像素版");

        displayNames.put("BETOP 2585N2S GTT", "阿修罗2多模版");
        displayNames.put("BETOP 2585N2S BFM", "阿修罗2多模版");
        displayNames.put("BETOP 2585N2S TET", "阿修罗2多模版");
        displayNames.put("BETOP 2585N2S DIR", "阿修罗2多模版");
        displayNames.put("BETOP 2585N2S DII", "阿修罗2多模版");
        displayNames.put("BETOP 2585N2S", "阿修罗2多模版");

        // K1键盘
        displayNames.put("BETOP K1", "北通键盘K1");
        displayNames.put("BETOP K1 DIR", "北通键盘K1");
        displayNames.put("BETOP K1 DII", "北通键盘K1");
        displayNames.put("BETOP K1 GTT", "北通键盘K1");
        displayNames.put("BETOP K1 TET", "北通键盘K1");

        // 北通手游G1/H1
        displayNames.put("BETOP-G1", "北通手游G1");
        displayNames.put("BTP-G1", "北通手游G1");

        displayNames.put("BETOP-H1", "北通手游H1");
        displayNames.put("BTP-H1", "北通手游H1");

        // 北通键鼠转换器E1
        displayNames.put("BETOP E1 DIR", "北通键鼠转换器");
        displayNames.put("BETOP E1 DII", "北通键鼠转换器");
        displayNames.put("BETOP E1", "北通键鼠转换器");

        // 北通混天绫键鼠转换器
        displayNames.put("BETOP EA DIR", "北通混天绫键鼠转换器");
        displayNames.put("BETOP EA DII", "北通混天绫键鼠转换器");
        displayNames.put("BETOP EA", "北通混天绫键鼠转换器");

        // 北通千机匣
        displayNames.put("BETOP E2 DIR", "北通千机匣");
        displayNames.put("BETOP E2 DII", "北通千机匣");
        displayNames.put("BETOP E2", "北通千机匣");

        // 北通手机散热器
        displayNames.put("C2", "北通手机散热器");

        // 其他北通型号
        displayNames.put("BTP-T1", "北通手游T1");
        // 'BTP-H2 L' needs its own entry, because lookup is exact and never trims a trailing token
        // to fall back to 'BTP-H2'.
        displayNames.put("BTP-H2 L", "北通手游H2");
        displayNames.put("BTP-H2", "北通手游H2");
        displayNames.put("BTP-G2", "北通手游G2");
        displayNames.put("BTP-G3", "北通手游G3");
        displayNames.put("BTP-G3 DIR", "北通手游G3");
        displayNames.put("BTP-G3 DII", "北通手游G3");
        displayNames.put("BETOP T6", "北通宙斯精英手柄");

        //北通阿修罗2PRO多模版
        displayNames.put("BEITONG A1N2 BFM", "北通阿修罗2PRO多模版");

        //阿修罗2Pro+游戏手柄
        displayNames.put("BEITONG A1N3 BFM", "阿修罗2Pro+游戏手柄");

        //北通阿修罗3S多模版
        displayNames.put("BEITONG 2650NS BFM", "北通阿修罗3S多模版");

        //北通星闪游戏手柄
        displayNames.put("BTP-A2P3A BFM", "北通星闪游戏手柄");

        //北通宙斯2
        displayNames.put("BEITONG T9 BFM", "宙斯2");

        //北通宙斯Pro
        displayNames.put("BTP-T6P2A BFM", "宙斯Pro");

        //北通灵感静音超降噪耳机
        displayNames.put("BEITONG Q1", "北通灵感静音超降噪耳机");

        //北通鲲鹏20智控游戏手柄
        displayNames.put("BTP-KP20 BFM", "北通鲲鹏20智控游戏手柄");

        //北通鲲鹏40智控游戏手柄
        displayNames.put("BTP-KP40A BFM", "北通鲲鹏40智控游戏手柄");

        //北通鲲鹏40 明末联动款
        displayNames.put("BTP-MKP40A BFM", "北通鲲鹏40 明末联动款");

        //北通鲲鹏40乙巳款
        displayNames.put("BTP-KP40B BFM", "北通鲲鹏40乙巳款");

        //北通鲲鹏40 风驰白
        displayNames.put("BTP-KP40B1 BFM", "北通鲲鹏40 风驰白");

        //北通鲲鹏50 云翼白/解限机
        displayNames.put("BTP-KP50B BFM", "北通鲲鹏50 云翼白/解限机");

        //北通鲲鹏50 星穹紫
        displayNames.put("BTP-KP50C BFM", "北通鲲鹏50 星穹紫");

        //北通鲲鹏70 AI旗舰
        displayNames.put("BTP-KP70A BFM", "北通鲲鹏70 AI旗舰");

        

        // 初始化图标资源映射
        iconResources = new HashMap<>();
        // Icon entries use the same raw reported names as keys as displayNames does, not the
        // translated labels. The three G3 spellings share one mipmap, and G2 gets its own.
        iconResources.put("BTP-G3", R.mipmap.g3_handle_icon);
        iconResources.put("BTP-G3 DIR", R.mipmap.g3_handle_icon);
        iconResources.put("BTP-G3 DII", R.mipmap.g3_handle_icon);

        iconResources.put("BTP-G2", R.mipmap.fps_physics);
    }

    /**
     * 获取设备的显示名称，优先使用映射表中的中文名称
     * @param originalName 原始设备名称
     * @return 处理后的显示名称
     */
    public static String toDisplayName(String originalName) {
        // 去除名称前后空格
        originalName = originalName.trim();

        // 检查是否有中文对应名称
        if (displayNames.containsKey(originalName)) {
            // The name was trimmed first, so surrounding spaces do not block a match; a null
            // argument has already thrown NullPointerException at trim. Example: ' BETOP W1 TET '
            // becomes 'BETOP W1 TET', which is found and returns 北通手游W1. A name absent from the
            // table goes to isBetopName, which yields the generic 北通手柄 when it accepts the name;
            // otherwise the trimmed name is returned, not the caller's original spacing.
            return displayNames.get(originalName);
        } else if (BluetoothDeviceUtils.isBetopName(originalName)) {
            // 如果是北通的设备但没有对应中文名，使用通用名称
            return "北通手柄";
        }

        // 如果找不到映射，返回原始名称
        return originalName;
    }

    /**
     * 将键名转换为用户友好的标签显示
     * @param keyName 内部键名（如L_Win, Key_Mouse_Left等）
     * @return 用户友好的标签（如左Win, 左键等）
     */
    public static String keyToLabel(String keyName) {
        // TextUtils.isEmpty is true for both null and zero-length input, so either one returns
        // null rather than a label.
        if (TextUtils.isEmpty(keyName)) return null;

        // 处理特殊键
        if (keyName.equals("L_Win")) return "左Win";
        // Each label returned here must match, character for character, the string that labelToKey
        // tests. For example, R_Win becomes 右Win, and labelToKey turns 右Win back into R_Win.
        if (keyName.equals("R_Win")) return "右Win";
        if (keyName.equals("Key_Mouse_Left")) return "左键";
        if (keyName.equals("Key_Mouse_Right")) return "右键";
        if (keyName.equals("L_Shift")) return "左Shift";
        if (keyName.equals("R_Shift")) return "右Shift";
        if (keyName.equals("L_Ctrl")) return "左Ctrl";
        if (keyName.equals("R_Ctrl")) return "右Ctrl";
        if (keyName.equals("L_Alt")) return "左Alt";
        if (keyName.equals("R_Alt")) return "右Alt";

        // 鼠标特殊功能键映射
        if (keyName.equals("Key_Mouse_Pagedown")) return "侧键2";
        // The mouse entries pair Pageup and Pagedown with side-button labels, and Side1 and Side2
        // with wheel-direction labels. labelToKey holds exactly the inverse pairs, so changing one
        // chain without the other breaks the round trip.
        if (keyName.equals("Key_Mouse_Pageup")) return "侧键1";
        if (keyName.equals("Key_Mouse_Side1")) return "滚轮↑";  // 鼠标滚轮向上
        if (keyName.equals("Key_Mouse_Side2")) return "滚轮↓";  // 鼠标滚轮向下

        // 其他按键保持原名
        return keyName;
    }

    /**
     * 将用户友好的标签转换为键名
     * @param label 用户友好的标签（如左Win, 左键等）
     * @return 内部键名（如L_Win, Key_Mouse_Left等）
     */
    public static String labelToKey(String label) {
        // Same null-or-empty rule as keyToLabel, which keeps the two conversions symmetric for
        // missing input.
        if (TextUtils.isEmpty(label)) return null;

        // 处理特殊键
        if (label.equals("左Win")) return "L_Win";
        // Labels not listed below fall through unchanged, so an ordinary key such as 'A' maps to
        // itself in both directions.
        if (label.equals("右Win")) return "R_Win";
        if (label.equals("左键")) return "Key_Mouse_Left";
        if (label.equals("右键")) return "Key_Mouse_Right";
        if (label.equals("左Shift")) return "L_Shift";
        if (label.equals("右Shift")) return "R_Shift";
        if (label.equals("左Ctrl")) return "L_Ctrl";
        if (label.equals("右Ctrl")) return "R_Ctrl";
        if (label.equals("左Alt")) return "L_Alt";
        if (label.equals("右Alt")) return "R_Alt";

        // 鼠标特殊功能键映射
        if (label.equals("侧键2")) return "Key_Mouse_Pagedown";
        // The order of tests does not matter, because every label is distinct and each test
        // returns immediately on a match.
        if (label.equals("侧键1")) return "Key_Mouse_Pageup";
        if (label.equals("滚轮↑")) return "Key_Mouse_Side1";  // 鼠标滚轮向上
        if (label.equals("滚轮↓")) return "Key_Mouse_Side2";  // 鼠标滚轮向下

        // 其他按键保持原名
        return label;
    }
}
