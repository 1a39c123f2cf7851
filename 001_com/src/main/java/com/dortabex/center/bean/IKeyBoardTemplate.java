/*
 * Turns one key-mapping template into three wire forms: a compact JSON string, a map of binary
 * function blocks, and a list of MessagePack chunks. The nested static classes mirror the short
 * JSON keys, and Gson annotations let each field also accept a long alternate name. Every
 * converter takes the screen size from AppState and the notch size from the ConfigManager
 * configuration of the template's package, and scales radii by InjectGameManager.scaleY. The text
 * forms shorten key names through simplifyNameMap, while the binary form turns them into one-byte
 * codes through nameMap. The binary converter keeps a running byte count in the static
 * DirFunProtocol.totalSize and resets it at the start of each call, so two binary conversions
 * running at once would share one count.
 */
package com.dortabex.center.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.ui.gatt.KeyAlias;
import com.dortabex.center.ui.inject.ConfigManager;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.msgpack.jackson.dataformat.MessagePackFactory;

/**
 * Readable shape of the JSON built by convert2IKeyTemplateByJson: the top-level keys "d", "s",
 * "no", "ns", "ok", "mo", "o" and "t" match the fields below. Each annotated field takes the short
 * name first and also accepts the long alternate name when Gson reads text into it.
 */
public class IKeyBoardTemplate {
    /**
     * Filled from keyTemplate.getDelayed() by both the JSON and the MessagePack converters, and
     * written under "d".
     */
    @SerializedName(value = "d", alternate = "delayed")
    public int delay;

    /**
     * Holds screenLongSide + "*" + screenShortSide from AppState, for example "1080*2340".
     */
    @SerializedName(value = "s", alternate = "screenSize")
    public String s;

    // notch size, serialized under the field name
    public int no;

    /**
     * One entry per normal key in the template. In the JSON output an entry is written even when
     * its key has no multi-function keys, and such an entry holds no "ks" list.
     */
    @SerializedName(value = "ns", alternate = "normalKeyList")
    public List<INormalKey> ns;

    /**
     * Present in the output only when the template's orientation key and its position are both
     * non-null.
     */
    @SerializedName(value = "ok", alternate = "orientationKey")
    public IOrientationKey ok;

    /**
     * Present in the output only when the template's mouse and its position are both non-null.
     */
    @SerializedName(value = "mo", alternate = "mouse")
    public IMouse mo;

    // mouse-open key groups ("o" and "t")
    private String[] o;
    private String[] t;

    /**
     * Maps long key names to two-character codes for the JSON and MessagePack forms. A name with
     * no entry passes through unchanged, so "A" stays "A", while "Space" becomes "Sp". Copy keys
     * get a trailing "c" from simplifyKeyName after this lookup, so "Spacecopy" becomes "Spc".
     */
    public static final Map<String, String> simplifyNameMap = new HashMap<>();
    static {
        simplifyNameMap.put("Enter", "En");
        simplifyNameMap.put("Esc", "Es");
        simplifyNameMap.put("Del", "De");
        simplifyNameMap.put("Tab", "Ta");
        simplifyNameMap.put("Caps", "Ca");
        simplifyNameMap.put("L_Shift", "LS");
        simplifyNameMap.put("L_Ctrl", "LC");
        simplifyNameMap.put("L_Win", "LW");
        simplifyNameMap.put("L_Alt", "LA");
        simplifyNameMap.put("R_Shift", "RS");
        simplifyNameMap.put("R_Ctrl", "RC");
        simplifyNameMap.put("R_Win", "RW");
        simplifyNameMap.put("R_Alt", "RA");
        simplifyNameMap.put("Space", "Sp");
        simplifyNameMap.put("Key_Mouse_Left", "Le");
        simplifyNameMap.put("Key_Mouse_Right", "Ri");
        simplifyNameMap.put("Key_Keyboard_Dir", "Di");
        simplifyNameMap.put("Key_Mouse_Move", "Mo");
        simplifyNameMap.put("Key_Mouse_Pagedown", "Pd");
        simplifyNameMap.put("Key_Mouse_Pageup", "Pu");
        simplifyNameMap.put("Key_Mouse_Side1", "S1");
        simplifyNameMap.put("Key_Mouse_Side2", "S2");
        simplifyNameMap.put("~", "Te");
        simplifyNameMap.put("Prtsc", "Pr");
        simplifyNameMap.put("Scrlk", "Lo");
        simplifyNameMap.put("Pause", "Pa");
        simplifyNameMap.put("Insert", "In");
        simplifyNameMap.put("Forward_Del", "Dl");
        simplifyNameMap.put("Home", "Ho");
        simplifyNameMap.put("End", "Ed");
        simplifyNameMap.put("PgUp", "eU");
        simplifyNameMap.put("PgDn", "eD");
        simplifyNameMap.put("→", "Rw");
        simplifyNameMap.put("←", "Lw");
        simplifyNameMap.put("↑", "Uw");
        simplifyNameMap.put("↓", "Dw");
        simplifyNameMap.put("Num/", "N/");
        simplifyNameMap.put("Num*", "N*");
        simplifyNameMap.put("Num-", "N-");
        simplifyNameMap.put("NumLock", "NL");
        simplifyNameMap.put("Num+", "N+");
        simplifyNameMap.put("NumEnter", "NE");
        simplifyNameMap.put("Num1", "N1");
        simplifyNameMap.put("Num2", "N2");
        simplifyNameMap.put("Num3", "N3");
        simplifyNameMap.put("Num4", "N4");
        simplifyNameMap.put("Num5", "N5");
        simplifyNameMap.put("Num6", "N6");
        simplifyNameMap.put("Num7", "N7");
        simplifyNameMap.put("Num8", "N8");
        simplifyNameMap.put("Num9", "N9");
        simplifyNameMap.put("Num0", "N0");
        simplifyNameMap.put("Num.", "N.");
    }

    /**
     * Groups every behaviour bound to one physical key; the key name itself is not stored here,
     * because the converters copy the parent key's name into each entry.
     */
    public static class INormalKey {
        @SerializedName(value = "ks", alternate = "multiFunctionKeyList")
        public List<IMultiFunctionKey> ks;
    }

    /**
     * One behaviour of a key. Which optional fields the converters fill depends on "m": modes 0
     * and 1 write click fields, 7 writes "mr", 8 "lt", 9 "sp", 10 "v3", 11 "v4", 3 "v5" with "gm"
     * and "gc", and 12 "v6". The fields with no annotation are read and written under their own
     * field names.
     */
    public static class IMultiFunctionKey {
        @SerializedName(value = "n", alternate = "keyName")
        public String n;

        @SerializedName(value = "m", alternate = "keyMode")
        public int m;

        @SerializedName(value = "c", alternate = "seriesClickTimes")
        public int c;

        /**
         * Gesture count, written by the converters only for key mode 3 and only when gesture data
         * exists.
         */
        public int gc;

        /**
         * Gesture mode, written alongside "gc" under the same condition.
         */
        public int gm;

        /**
         * The converters write "ic" only when it equals 1 and a copy key exists, so on reading a
         * missing value stays 0.
         */
        @SerializedName(value = "ic", alternate = "isCopy")
        public int ic;

        /**
         * The JSON converter writes the raw float, while the MessagePack converter writes it
         * multiplied by 10 as an int, so the unit differs between the two forms.
         */
        @SerializedName(value = "lt", alternate = "longClickTime")
        public float lt;

        @SerializedName(value = "sp", alternate = "separate")
        public int sp;

        @SerializedName(value = "rm", alternate = "releaseMouse")
        public int rm;

        /**
         * Whole screen coordinates, truncated from the template's float position; no scaling is
         * applied to them.
         */
        @SerializedName(value = "p", alternate = "position")
        public IPosition p;

        @SerializedName(value = "v4", alternate = "directionKey")
        public IDirectionKey v4;

        @SerializedName(value = "v3", alternate = "rangeClickProp")
        public IRangeClickProp v3;

        /**
         * Filled only for key mode 7.
         */
        @SerializedName(value = "mr", alternate = "nomMoveRelateProp")
        public INomMoveRelateProp mr;

        public IGestureProp v5;

        @SerializedName(value = "cp", alternate = "copyNormalKey")
        public ICopyNormalKey cp;

        public IFpsShoot v6;
    }

    /**
     * Settings for key mode 7. The converters scale "s" by InjectGameManager.scaleY, write "c"
     * only when "sr" is 2 and continuity is 1, and otherwise write "b" only when border release is
     * 1, so at most one of "c" and "b" appears.
     */
    public static class INomMoveRelateProp {
        @SerializedName(value = "sr", alternate = "screenRange")
        public int sr;

        @SerializedName(value = "s", alternate = "radiusSize")
        public int s;

        @SerializedName(value = "st", alternate = "sensitivity")
        public int st;

        @SerializedName(value = "or", alternate = "opposite")
        public int or;

        @SerializedName(value = "c", alternate = "continuity")
        public int c;

        @SerializedName(value = "b", alternate = "borderRelease")
        public int b;

    }

    /**
     * Settings for key mode 11. The field named or is read and written under the key "m", which
     * the converters fill with the direction value; "s" is the radius scaled by
     * InjectGameManager.scaleY.
     */
    public static class IDirectionKey {
        @SerializedName(value = "m", alternate = "direction")
        public int or;

        @SerializedName(value = "s", alternate = "radiusSize")
        public int s;

        @SerializedName(value = "sp", alternate = "moveSpeed")
        public int sp;


    }

    /**
     * Settings for key mode 10; "s" holds the rocker size multiplied by InjectGameManager.scaleY
     * and truncated to an int.
     */
    public static class IRangeClickProp {
        @SerializedName(value = "s", alternate = "rangeSize")
        public int s;
    }

    /**
     * The field names match the "X" and "Y" keys that convert2Position writes, so no annotation is
     * needed.
     */
    public static class IPosition {
        public int X;

        public int Y;
    }

    /**
     * Second binding attached to a multi-function key when its copy flag is 1. It has fewer fields
     * than IMultiFunctionKey because the copy branches of the converters handle only modes 0, 1,
     * 8, 9, 10, 11 and, in the MessagePack form, 17.
     */
    public static class ICopyNormalKey {
        @SerializedName(value = "n", alternate = "keyName")
        public String n;

        @SerializedName(value = "m", alternate = "keyMode")
        public int m;

        @SerializedName(value = "c", alternate = "seriesClickTimes")
        public int c;

        public int gc;

        public int gm;

        @SerializedName(value = "lt", alternate = "longClickTime")
        public float lt;

        @SerializedName(value = "sp", alternate = "separate")
        public int sp;

        @SerializedName(value = "p", alternate = "position")
        public IPosition p;

        @SerializedName(value = "v4", alternate = "directionKey")
        public IDirectionKey v4;

        @SerializedName(value = "v3", alternate = "rangeClickProp")
        public IRangeClickProp v3;

        public IGestureProp v5;
    }

    /**
     * Settings for key mode 12. The JSON converter fills "s" from the move sensitivity, "f" with
     * every value of the sensitivity array in order, and "t" from the interval.
     */
    public static class IFpsShoot {
        /**
         * 移动灵敏度
         */
        public int s;

        /**
         * Sensitivity values copied in array order from the template's FPS data.
         */
        public int[] f;

        /**
         * 复位时间
         */
        public int t;

    }

    /**
     * Each array in gl holds exactly two points, the start and end of one recorded gesture, as
     * built by convertGesture.
     */
    public static class IGestureProp {
        public List<IGesturePoint[]> gl;
    }

    /**
     * The gesture converters write only "t", "x" and "y", so a stays 0 when their output is read
     * back into this class.
     */
    public static class IGesturePoint {
        /**
         * action
         */
        public int a;
        /**
         * time
         */
        public int t;
        public int x;
        public int y;
    }

    /**
     * Mouse settings. The converters write "br" only when the mode is not 2 and border release is
     * 1, and write "ss" and "sk" only when a switch key is set.
     */
    public static class IMouse {
        @SerializedName(value = "n", alternate = "keyName")
        public String n;

        @SerializedName(value = "p", alternate = "position")
        public IPosition p;

        @SerializedName(value = "md", alternate = "mouseMode")
        public int md;

        @SerializedName(value = "rs", alternate = "radiusSize")
        public int rs;

        @SerializedName(value = "fs", alternate = "firstSens")
        public int fs;

        @SerializedName(value = "sk", alternate = "switchKey")
        private String sk;

        @SerializedName(value = "ss", alternate = "secondSens")
        public int ss;

        @SerializedName(value = "br", alternate = "borderRelease")
        public int br;
    }

    /**
     * Settings of the directional pad: a centre position, a radius scaled by
     * InjectGameManager.scaleY, a move speed and four shortened key names, any of which is "" when
     * the template leaves it empty.
     */
    public static class IOrientationKey {
        @SerializedName(value = "n", alternate = "keyName")
        public String n;

        @SerializedName(value = "p", alternate = "position")
        public IPosition p;

        @SerializedName(value = "tk", alternate = "topKeyName")
        public String tk;

        @SerializedName(value = "bk", alternate = "bottomKeyName")
        public String bk;

        @SerializedName(value = "rk", alternate = "rightKeyName")
        public String rk;

        @SerializedName(value = "lk", alternate = "leftKeyName")
        public String lk;

        @SerializedName(value = "rs", alternate = "radiusSize")
        public int rs;

        @SerializedName(value = "ms", alternate = "moveSpeed")
        public int ms;
    }

    /**
     * Returns "" for a null or empty name. A name holding "copy" anywhere loses its last four
     * characters and gains a trailing "c" after the map lookup. For example "Entercopy" becomes
     * "Enter", then "En", then "Enc", and "Qcopy" becomes "Qc" because "Q" has no map entry.
     */
    private static String simplifyKeyName(String keyName) {
        if (TextUtils.isEmpty(keyName)) {
            return "";
        }
        String p = "";
        if (keyName.contains("copy")) {
            int length = keyName.length();
            // The check looks anywhere in the name, but this cut always removes the final four
            // characters.
            keyName = keyName.substring(0, length - 4);
            p = "c";
        }
        // A miss falls through to the unchanged name rather than failing, so unknown keys still
        // appear in the output.
        String code = simplifyNameMap.get(keyName);
        if (code != null) {
            return code + p;
        }

        return keyName + p;
    }

    /**
     * Returns null for a null template, otherwise one JSON object with "d", "s", "no", then "ns",
     * "ok", "mo", "o" and "t" where data exists. Each child array or object is attached to its
     * parent before it is filled, which works because Gson keeps the element reference, so later
     * additions still appear in the final toString() output.
     */
    public static String convert2IKeyTemplateByJson(KeyMappingData.KeyTemplate keyTemplate) {
        if (keyTemplate != null) {
            JsonObject allJO = new JsonObject();
            allJO.addProperty("d", keyTemplate.getDelayed());
            // The long side comes first, so a 2340 by 1080 screen gives "2340*1080".
            allJO.addProperty("s", AppState.screenLongSide + "*" + AppState.screenShortSide);
            Configuration info = ConfigManager.getInstance().getConfiguration(keyTemplate.getPackageName());
            // The notch size is sent only for display status 2 or 3; every other status sends 0.
            if (info.getDisplayStatus() == 3
                    || info.getDisplayStatus() == 2) {
                allJO.addProperty("no", info.getNotchSize());
            } else {
                allJO.addProperty("no", 0);
            }
            List<KeyMappingData.NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
            if (normalKeyList != null && normalKeyList.size() > 0) {
                JsonArray normalKeyArray = new JsonArray();
                allJO.add("ns", normalKeyArray);
                for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                    if (normalKey == null) {
                        continue;
                    }
                    JsonObject normalKeyJO = new JsonObject();
                    // Added before the null check on the list below, so a normal key with no
                    // multi-function keys still leaves an empty {} in "ns".
                    normalKeyArray.add(normalKeyJO);
                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
                    if (multiFunctionKeyList == null || multiFunctionKeyList.size() <= 0) {
                        continue;
                    }
                    JsonArray multiFunctionKeyArray = new JsonArray();
                    normalKeyJO.add("ks", multiFunctionKeyArray);
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                        if (multiFunctionKey == null) {
                            continue;
                        }
                        JsonObject multiFunctionKeyJO = new JsonObject();
                        multiFunctionKeyArray.add(multiFunctionKeyJO);
                        // The name comes from the parent normal key, so every entry of one key
                        // repeats the same shortened name.
                        String keyName = normalKey.getKeyName();
                        keyName = simplifyKeyName(keyName);
                        multiFunctionKeyJO.addProperty("n", keyName);
                        multiFunctionKeyJO.addProperty("m", multiFunctionKey.getKeyMode());
                        KeyMappingData.Position position = multiFunctionKey.getPosition();
                        if (position != null) {
                            multiFunctionKeyJO.add("p", convert2Position((int) position.getX(), (int) position.getY()));
                        }
                        // Mode-specific fields. Modes with no case here, and cases whose data
                        // object is null, write only "n", "m" and "p".
                        switch (multiFunctionKey.getKeyMode()) {
                            case 0:
                            case 1:
                                int seriesClickTimes = multiFunctionKey.getSeriesClickTimes();
                                // A series click count above 0 wins: "c" and "sm" are written and
                                // "rm" is never checked, so "rm" appears only for a plain click
                                // with release mouse set to 1.
                                if (seriesClickTimes > 0) {
                                    multiFunctionKeyJO.addProperty("c", seriesClickTimes);
                                    multiFunctionKeyJO.addProperty("sm", multiFunctionKey.getSeriesClickMode());
                                } else {
                                    int releaseMouse = multiFunctionKey.getReleaseMouse();
                                    if (releaseMouse == 1) {
                                        multiFunctionKeyJO.addProperty("rm", releaseMouse);
                                    }
                                }
                                break;
                            case 7:
                                KeyMappingData.NomMoveRelateProp nomMoveRelateProp = multiFunctionKey.getNomMoveRelateProp();
                                if (nomMoveRelateProp != null) {
                                    JsonObject mrJO = new JsonObject();
                                    multiFunctionKeyJO.add("mr", mrJO);
                                    int screenRange = nomMoveRelateProp.getScreenRange();
                                    int radiusSize = nomMoveRelateProp.getRadiusSize();
                                    int sensitivity = nomMoveRelateProp.getSensitivity();
                                    int opposite = nomMoveRelateProp.getOpposite();
                                    int continuity = nomMoveRelateProp.getContinuity();
                                    int borderRelease = nomMoveRelateProp.getBorderRelease();
                                    mrJO.addProperty("sr", screenRange);
                                    // The radius is multiplied by InjectGameManager.scaleY and
                                    // truncated, so 120 with a scale of 1.5 becomes 180, and 101
                                    // with 0.75 becomes 75.
                                    mrJO.addProperty("s", (int) (radiusSize * InjectGameManager.scaleY));
                                    mrJO.addProperty("st", sensitivity);
                                    mrJO.addProperty("or", opposite);
                                    // Screen range 2 keeps only the continuity flag and every
                                    // other range keeps only the border-release flag, each written
                                    // only when its value is 1.
                                    if (screenRange == 2) {
                                        if (continuity == 1) {
                                            mrJO.addProperty("c", continuity);
                                        }
                                    } else {
                                        if (borderRelease == 1) {
                                            mrJO.addProperty("b", borderRelease);
                                        }
                                    }
                                }
                                break;
                            case 8:
                                float longClickTime = multiFunctionKey.getLongClickTime();
                                // Written as the raw float here, unlike the MessagePack form,
                                // which sends ten times the value as an int.
                                multiFunctionKeyJO.addProperty("lt", longClickTime);
                                break;
                            case 9:
                                int separate = multiFunctionKey.getSeparate();
                                multiFunctionKeyJO.addProperty("sp", separate);
                                break;
                            case 10:
                                KeyMappingData.RangeClickProp rangeClickProp = multiFunctionKey.getRangeClickProp();
                                if (rangeClickProp != null) {
                                    JsonObject v3JO = new JsonObject();
                                    multiFunctionKeyJO.add("v3", v3JO);
                                    int rockerSize = rangeClickProp.getRockerSize();
                                    v3JO.addProperty("s", (int) (rockerSize * InjectGameManager.scaleY));
                                }
                                break;
                            case 11:
                                KeyMappingData.DirectionKey directionKey = multiFunctionKey.getDirectionKey();
                                if (directionKey != null) {
                                    JsonObject v4JO = new JsonObject();
                                    multiFunctionKeyJO.add("v4", v4JO);
                                    v4JO.addProperty("m", directionKey.getDirection());
                                    v4JO.addProperty("s", (int) (directionKey.getRadiusSize() * InjectGameManager.scaleY));
                                    v4JO.addProperty("sp", directionKey.getMoveSpeed());
                                }
                                break;
                            case 3:
                                KeyMappingData.GestureProp gestureProp = multiFunctionKey.getGestureProp();
                                if (gestureProp != null) {
                                    // Mode and count are written only with gesture data, so a mode
                                    // 3 key without a gesture property carries neither "gm" nor
                                    // "gc".
                                    multiFunctionKeyJO.add("v5", convertGesture(gestureProp));
                                    multiFunctionKeyJO.addProperty("gm", multiFunctionKey.getGestureMode());
                                    multiFunctionKeyJO.addProperty("gc", multiFunctionKey.getGestureCount());
                                }
                                break;
                            case 12:
                                KeyMappingData.FpsShoot fpsShoot = multiFunctionKey.getFpsShoot();
                                if (fpsShoot != null) {
                                    JsonObject v6JO = new JsonObject();
                                    multiFunctionKeyJO.add("v6", v6JO);
                                    v6JO.addProperty("s", fpsShoot.getMoveSens());
                                    int[] fpsSens = fpsShoot.getFpsSens();
                                    JsonArray fpsSensArr = new JsonArray();
                                    // Each sensitivity value is appended in array order, so "f"
                                    // has the same length as the template's array.
                                    for (int fpsSen : fpsSens) {
                                        fpsSensArr.add(fpsSen);
                                    }
                                    v6JO.add("f", fpsSensArr);
                                    v6JO.addProperty("t", fpsShoot.getInterval());
                                }
                                break;
                            default:
                                break;
                        }

                        // "ic" and "cp" are written together, and only when the flag is 1 and a
                        // copy key exists; a flag of 1 with no copy key leaves both out.
                        int isCopy = multiFunctionKey.getIsCopy();
                        if (isCopy == 1) {
                            KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                            if (copyNormalKey != null) {
                                multiFunctionKeyJO.addProperty("ic", isCopy);
                                JsonObject cpJO = new JsonObject();
                                multiFunctionKeyJO.add("cp", cpJO);
                                String copyName = copyNormalKey.getKeyName();
                                copyName = simplifyKeyName(copyName);
                                cpJO.addProperty("n", copyName);
                                cpJO.addProperty("m", copyNormalKey.getKeyMode());

                                KeyMappingData.Position copyPosition = copyNormalKey.getPosition();
                                if (copyPosition != null) {
                                    cpJO.add("p", convert2Position((int) copyPosition.getX(), (int) copyPosition.getY()));
                                }
                                int copyKeyMode = copyNormalKey.getKeyMode();
                                // The copy key handles fewer modes than the original: modes 3, 7
                                // and 12 fall to the default and write only "n", "m" and "p".
                                switch (copyKeyMode) {
                                    case 0:
                                    case 1:
                                        int copyContinuousClickTimes = copyNormalKey.getSeriesClickTimes();
                                        if (copyContinuousClickTimes > 0) {
                                            cpJO.addProperty("c", copyContinuousClickTimes);
                                            cpJO.addProperty("sm", copyNormalKey.getSeriesClickMode());
                                        } else {
                                            int copyKeyReleaseMouse = copyNormalKey.getReleaseMouse();
                                            if (copyKeyReleaseMouse == 1) {
                                                cpJO.addProperty("rm", copyKeyReleaseMouse);
                                            }
                                        }
                                        break;
                                    case 8:
                                        float copylongPressClickValue = copyNormalKey.getLongClickTime();
                                        cpJO.addProperty("lt", copylongPressClickValue);
                                        break;
                                    case 9:
                                        int copySeperateValue = copyNormalKey.getSeparate();
                                        cpJO.addProperty("sp", copySeperateValue);
                                        break;
                                    case 10:
                                        KeyMappingData.RangeClickProp copyRangleClickProp = copyNormalKey.getRangeClickProp();
                                        if (copyRangleClickProp != null) {
                                            JsonObject v3JO = new JsonObject();
                                            v3JO.addProperty("s", (int) (copyRangleClickProp.getRockerSize() * InjectGameManager.scaleY));
                                            cpJO.add("v3", v3JO);
                                        }
                                        break;
                                    case 11:
                                        KeyMappingData.DirectionKey copyDirection = copyNormalKey.getDirectionKey();
                                        if (copyDirection != null) {
                                            JsonObject v4JO = new JsonObject();
                                            v4JO.addProperty("m", copyDirection.getDirection());
                                            v4JO.addProperty("s", (int) (copyDirection.getRadiusSize() * InjectGameManager.scaleY));
                                            v4JO.addProperty("sp", copyDirection.getMoveSpeed());
                                            cpJO.add("v4", v4JO);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }

            // Written only when a position exists; the radius is scaled by
            // InjectGameManager.scaleY while the move speed goes through unscaled.
            KeyMappingData.OrientationKey orientationKey = keyTemplate.getOrientationKey();
            if (orientationKey != null) {
                KeyMappingData.Position position = orientationKey.getPosition();
                if (position != null) {
                    JsonObject orientationJO = new JsonObject();
                    allJO.add("ok", orientationJO);
                    String keyName = orientationKey.getKeyName();
                    keyName = simplifyKeyName(keyName);
                    orientationJO.addProperty("n", keyName);
                    orientationJO.add("p", convert2Position((int) position.getX(), (int) position.getY()));

                    orientationJO.addProperty("rs", (int) (orientationKey.getRadiusSize() * InjectGameManager.scaleY));
                    int moveSpeed = orientationKey.getMoveSpeed();
                    orientationJO.addProperty("ms", moveSpeed);

                    // Each of the four direction names is shortened on its own, and an empty one
                    // becomes "".
                    String bKey = orientationKey.getBottomKeyName();
                    bKey = simplifyKeyName(bKey);
                    String lKey = orientationKey.getLeftKeyName();
                    lKey = simplifyKeyName(lKey);
                    String rKey = orientationKey.getRightKeyName();
                    rKey = simplifyKeyName(rKey);
                    String tKey = orientationKey.getTopKeyName();
                    tKey = simplifyKeyName(tKey);
                    orientationJO.addProperty("bk", bKey);
                    orientationJO.addProperty("lk", lKey);
                    orientationJO.addProperty("rk", rKey);
                    orientationJO.addProperty("tk", tKey);
                }
            }
            KeyMappingData.Mouse mouse = keyTemplate.getMouse();
            if (mouse != null) {
                KeyMappingData.Position position = mouse.getPosition();
                if (position != null) {
                    JsonObject mouseJO = new JsonObject();
                    allJO.add("mo", mouseJO);
                    String keyName = mouse.getKeyName();
                    keyName = simplifyKeyName(keyName);
                    mouseJO.addProperty("n", keyName);
                    mouseJO.add("p", convert2Position((int) position.getX(), (int) position.getY()));
                    int mouseMode = mouse.getMouseMode();
                    mouseJO.addProperty("md", mouseMode);
                    mouseJO.addProperty("rs", (int) (mouse.getRadiusSize() * InjectGameManager.scaleY));
                    // Border release is dropped entirely for mouse mode 2, and for other modes it
                    // is written only when it equals 1.
                    if (mouseMode != 2) {
                        int borderRelease = mouse.getBorderRelease();
                        if (borderRelease == 1) {
                            mouseJO.addProperty("br", borderRelease);
                        }
                    }

                    int firstSens = mouse.getFirstSens();
                    mouseJO.addProperty("fs", firstSens);
                    // The second sensitivity is tied to the switch key: both are written or
                    // neither is.
                    String switchKey = mouse.getSwitchKey();
                    if (!TextUtils.isEmpty(switchKey)) {
                        switchKey = simplifyKeyName(switchKey);
                        int secondSens = mouse.getSecondSens();
                        mouseJO.addProperty("ss", secondSens);
                        mouseJO.addProperty("sk", switchKey);
                    }
                }
            }
            // The two key groups become "o" and "t". Empty names are skipped, but the array is
            // still attached once the source list is non-empty, so a list of only empty names
            // gives [].
            MouseOpenBean mouseOpenBean = keyTemplate.getMouseOpenBean();
            if (mouseOpenBean != null) {
                List<String> keyOne = mouseOpenBean.getKeyOne();
                if (keyOne != null && keyOne.size() > 0) {
                    JsonArray keyOneArray = new JsonArray();
                    allJO.add("o", keyOneArray);
                    for (String s : keyOne) {
                        if (!TextUtils.isEmpty(s)) {
                            s = simplifyKeyName(s);
                            keyOneArray.add(s);
                        }
                    }
                }

                List<String> keyTwo = mouseOpenBean.getKeyTwo();
                if (keyTwo != null && keyTwo.size() > 0) {
                    JsonArray keyTwoArray = new JsonArray();
                    allJO.add("t", keyTwoArray);
                    for (String s : keyTwo) {
                        if (!TextUtils.isEmpty(s)) {
                            s = simplifyKeyName(s);
                            keyTwoArray.add(s);
                        }
                    }
                }
            }

            // Serialises the whole tree at once, so the field order follows the order in which the
            // properties were added above.
            return allJO.toString();
        }
        return null;
    }

    /**
     * Writes the given ints as they are; callers truncate the float positions before calling.
     */
    private static JsonObject convert2Position(int x, int y) {
        JsonObject positionJO = new JsonObject();
        positionJO.addProperty("X", x);
        positionJO.addProperty("Y", y);
        return positionJO;
    }

    /**
     * Reduces each recorded gesture to a start point and an end point, with times taken relative
     * to the start of the first gesture. The base time is set only when index 0 holds a gesture
     * with points, so if the first entry is null or has no list, later times are written
     * unshifted. Each point list is read at index 0, so it must hold at least one point.
     */
    private static JsonObject convertGesture(KeyMappingData.GestureProp gestureProp) {
        JsonObject gestureJO = new JsonObject();
        List<KeyMappingData.NewGesture> gestureList = gestureProp.getGestureList();
        if (gestureList != null) {
            JsonArray gestureArray = new JsonArray();
            gestureJO.add("gl", gestureArray);
            long baseTime = 0;
            for (int i = 0; i < gestureList.size(); i++) {
                KeyMappingData.NewGesture newGesture = gestureList.get(i);
                if (newGesture != null) {
                    List<GesturePoint> posList = newGesture.getPosList();
                    if (posList != null) {
                        JsonArray singleGestureArr = new JsonArray();
                        gestureArray.add(singleGestureArr);
                        GesturePoint startPoint = posList.get(0);
                        JsonObject startPointJO = new JsonObject();
                        singleGestureArr.add(startPointJO);
                        long time;
                        if (i == 0) {
                            baseTime = startPoint.getTime();
                        }
                        time = startPoint.getTime() - baseTime;
                        startPointJO.addProperty("t", time);
                        startPointJO.addProperty("x", (int) startPoint.getX());
                        startPointJO.addProperty("y", (int) startPoint.getY());
                        JsonObject endPointJO = new JsonObject();
                        singleGestureArr.add(endPointJO);
                        // A single-point gesture repeats the start as its end and uses the fixed
                        // value 16 for the end time, which is not shifted by the base time.
                        if (posList.size() == 1) {
                            endPointJO.addProperty("t", 16);
                            endPointJO.addProperty("x", (int) startPoint.getX());
                            endPointJO.addProperty("y", (int) startPoint.getY());
                        } else {
                            GesturePoint endPoint = posList.get(posList.size() - 1);
                            // With more than two points, a final point with action 1 at (0, 0) is
                            // replaced by the one before it. For example, a down at (100, 200), a
                            // move to (150, 260) and an action-1 point at (0, 0) give an end of
                            // (150, 260).
                            if (posList.size() > 2) {
                                if (endPoint.getAction() == 1) {
                                    if (endPoint.getX() == 0 && endPoint.getY() == 0) {
                                        endPoint = posList.get(posList.size() - 2);
                                    }
                                }
                            }
                            time = endPoint.getTime() - baseTime;
                            endPointJO.addProperty("t", time);
                            endPointJO.addProperty("x", (int) endPoint.getX());
                            endPointJO.addProperty("y", (int) endPoint.getY());
                        }
                    }
                }
            }
        }
        return gestureJO;
    }

    /**
     * Builds the binary form as a map from function type to blocks; key 0 holds the head block.
     * Each block's funData starts with type, record size and record count, followed by the
     * records. The head is created first but filled last, because it must carry
     * DirFunProtocol.totalSize, which is only final after every body record has been added.
     * Returns null for a null template.
     */
    public static Map<Integer, List<DirFunProtocol>> convert2IKeyBoardTemplateByCustomProtocol(KeyMappingData.KeyTemplate keyTemplate) {
        if (keyTemplate == null) {
            return null;
        }
        // Static and shared, so this reset is what keeps the sizes of an earlier conversion out of
        // this one.
        DirFunProtocol.totalSize = 0;
        Map<Integer, List<DirFunProtocol>> byteBufferMap = new HashMap<>();
        // Created empty with no type, size or count bytes; addHeadByte fills it at the end.
        DirFunProtocol headProtocol = getHeadProtocol(0, byteBufferMap);
        // Packs both sides into three bytes as 12-bit values. For a 2340 by 1080 screen, 0x924 and
        // 0x438 become 0x92, 0x44, 0x38.
        byte[] ss = int2byte(AppState.screenLongSide, AppState.screenShortSide);
        byte ns = 0;
        Configuration info = ConfigManager.getInstance().getConfiguration(keyTemplate.getPackageName());
        if (info.getDisplayStatus() == 3
                || info.getDisplayStatus() == 2) {
            // The notch size is halved to fit one byte, so 100 becomes 50; other display statuses
            // leave 0.
            ns = (byte) (info.getNotchSize() / 2);
        }
        // These rates map gesture coordinates from 0..screenLongSide and 0..screenShortSide onto
        // 0..255, so each coordinate fits one byte. With a value of 1080, x = 540 becomes (int)
        // (127.5 + 0.5) = 128.
        float rateX = 255f / AppState.screenLongSide;
        float rateY = 255f / AppState.screenShortSide;
        List<KeyMappingData.NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
        if (normalKeyList != null && normalKeyList.size() > 0) {
            for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                if (normalKey == null) {
                    continue;
                }
                List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
                if (multiFunctionKeyList == null || multiFunctionKeyList.size() <= 0) {
                    continue;
                }
                for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                    if (multiFunctionKey == null) {
                        continue;
                    }
                    String keyName = normalKey.getKeyName();
                    // The name belongs to the parent normal key, so a name with no code fails for
                    // every entry alike, and the break drops all of that key's entries while the
                    // outer loop moves on to the next normal key.
                    Integer keyCode = getDirKeyCode(keyName);
                    if (keyCode == null) break;
                    // Both index arguments are always 0 here, so the limits checked in
                    // originalKeyConvert for gestures and FPS keys are always passed from this
                    // call.
                    originalKeyConvert(multiFunctionKey, keyCode, byteBufferMap, rateX, rateY, 0, 0);
                    copyKeyConvert(multiFunctionKey, keyCode, byteBufferMap);
                }
            }
        }

        // Orientation and mouse blocks come after the normal keys; the final order of blocks in
        // the HashMap does not follow this call order.
        orientationKeyConvert(keyTemplate, byteBufferMap);
        mouseKeyConvert(keyTemplate, byteBufferMap);

        // Counts every body byte and every 3-byte block header, but not the head block. One plain
        // click key gives 3 header bytes plus 4 record bytes, that is 7, sent as 0x00 0x07.
        byte[] totalSizeByte = int2byte(DirFunProtocol.totalSize);

        // The head is ten bytes: a leading 2, the three screen-size bytes, the notch byte, three
        // zero bytes and the two total-size bytes.
        addHeadByte("", headProtocol.funData,
                (byte) 2, ss[0], ss[1], ss[2], ns, (byte) 0, (byte) 0, (byte) 0, totalSizeByte[0],
                totalSizeByte[1]);
        // Logs only; the map is returned unchanged.
        printByteBuffer(byteBufferMap);

        return byteBufferMap;
    }


    /**
     * Appends one record for the key's mode. Each record starts with the key code byte and three
     * position bytes. Fixed-size modes share one block per type through getProtocolByKey, whose
     * count grows with each record. Gesture, FPS, moba, orientation and mouse records get a block
     * of their own through creatProtocolByKey, each with a count of 1 and its own size.
     */
    private static void originalKeyConvert(KeyMappingData.MultiFunctionKey key, Integer keyCode, Map<Integer,
            List<DirFunProtocol>> byteBufferMap, float rateX, float rateY, int index, int fpsSwitchIndex) {
        byte[] position;
        KeyMappingData.Position positionObj = key.getPosition();
        if (positionObj != null) {
            position = int2byte((int) positionObj.getX(), (int) positionObj.getY());
        } else {
            // A key without a position sends three zero bytes, which decode as x 0 and y 0.
            position = new byte[3];
        }
        int keyMode = key.getKeyMode();
        switch (keyMode) {
            case 0:
            case 1:
                int seriesClickTimes = key.getSeriesClickTimes();
                if (seriesClickTimes > 0) {
                    int seriesClickMode = key.getSeriesClickMode();
                    // The count keeps only its low 5 bits and bit 0x20 marks series mode 2, so 3
                    // clicks in mode 2 give 0x23, while 35 clicks wrap to 3.
                    byte clickTime = (byte) (seriesClickTimes & 31);
                    if (seriesClickMode == 2) {
                        clickTime = (byte) (clickTime | 32);
                    }
                    // Type 3 records are 5 bytes: the code, three position bytes and the click
                    // byte.
                    addBodyByte(key, getProtocolByKey(3, 5, byteBufferMap).funData,
                            (byte) (keyCode & 0xff), position[0], position[1], position[2], clickTime);
                } else {
                    int releaseMouse = key.getReleaseMouse();
                    if (releaseMouse == 1) {
                        // Without series clicks the release-mouse flag only chooses the block:
                        // type 2 when it is 1, type 1 otherwise, both with 4-byte records and no
                        // flag byte.
                        addBodyByte(key, getProtocolByKey(2, 4, byteBufferMap).funData,
                                (byte) (keyCode & 0xff), position[0], position[1], position[2]);
                    } else {
                        addBodyByte(key, getProtocolByKey(1, 4, byteBufferMap).funData,
                                (byte) (keyCode & 0xff), position[0], position[1], position[2]);
                    }
                }
                break;
            case 7:
                KeyMappingData.NomMoveRelateProp fpsMove = key.getNomMoveRelateProp();
                if (fpsMove != null) {
                    int screenRange = fpsMove.getScreenRange();
                    int radiusSize = (int) (fpsMove.getRadiusSize() * InjectGameManager.scaleY);
                    int sensitivity = fpsMove.getSensitivity();
                    int opposite = fpsMove.getOpposite();
                    int continuity = fpsMove.getContinuity();
                    int borderRelease = fpsMove.getBorderRelease();
                    // Opposite goes in bits 6 and 7, screen range 2 sets 0x20, and 0x10 is set
                    // when the range-specific option is 0: continuity for range 2, border release
                    // for range 1. This is the reverse of the JSON form, which writes those
                    // options only when they are 1. Any other range sets neither flag.
                    byte screenRangeInfo = (byte) ((opposite << 6) & 0xFF);
                    if (screenRange == 2) {
                        screenRangeInfo = (byte) (screenRangeInfo | 0x20);
                    }
                    LogUtils2.logInfo("IKeyBoardTemplate all borderRelease : " + borderRelease);
                    LogUtils2.logInfo("IKeyBoardTemplate all continuity : " + continuity);
                    if (screenRange == 2 && continuity == 0) {
                        screenRangeInfo = (byte) ((screenRangeInfo | 0x10));
                    } else if (screenRange == 1 && borderRelease == 0) {
                        screenRangeInfo = (byte) ((screenRangeInfo | 0x10));
                    }
                    // The radius is sent as 12 bits: its top 4 bits sit under the flags in this
                    // byte and the low 8 bits follow. With radius 300 (0x12C), opposite 1, range 2
                    // and continuity 1, the flags are 0x60, giving 0x61 and then 0x2C.
                    byte radiusSizeInfo = (byte) (((radiusSize >> 8) & 0x0F) | screenRangeInfo);
                    byte radiusSizeTail = (byte) (radiusSize & 0x00FF);
                    // Sensitivity keeps only its low 6 bits, so 70 is sent as 6.
                    byte sensitivityInfo = (byte) (sensitivity & 0x3F);

                    addBodyByte(key, getProtocolByKey(7, 7, byteBufferMap).funData,
                            (byte) (keyCode & 0xff), position[0], position[1], position[2], radiusSizeInfo, radiusSizeTail, sensitivityInfo);
                }
                break;
            case 11:
                KeyMappingData.DirectionKey directionKey = key.getDirectionKey();
                if (directionKey != null) {
                    int radiusSize = (int) (directionKey.getRadiusSize() * InjectGameManager.scaleY);
                    int moveSpeed = directionKey.getMoveSpeed();
                    byte moveSpeedTail = (byte) (moveSpeed & 0xff);
                    // The direction goes in the high nibble and the top 4 radius bits in the low
                    // nibble. With direction 2 and radius 200 (0xC8) the bytes are 0x20 and then
                    // 0xC8. The seven record bytes follow in the order code, position, speed,
                    // info, tail.
                    byte radiusSizeInfo = (byte) (((directionKey.getDirection() << 4) & 0xF0) | (radiusSize >> 8 & 0x0F));
                    byte radiusSizeTail = (byte) (radiusSize & 0x00FF);
                    addBodyByte(directionKey, getProtocolByKey(10, 7, byteBufferMap).funData,
                            (byte) (keyCode & 0xff), position[0], position[1], position[2], moveSpeedTail, radiusSizeInfo, radiusSizeTail);
                }
                break;
            case 3:
                // The limit on index is always met from the current callers, which pass 0.
                if (index < 5) {
                    byte mode = 0;
                    // Gesture mode 2 sets 0x20, mode 3 sets 0x40, and a count of 2 adds 0x10.
                    // These flags share a byte with the top 4 bits of the cycle interval, so mode
                    // 3, count 2 and interval 500 (0x1F4) give 0x51 and then 0xF4.
                    if (key.getGestureMode() == 2) {
                        mode = 0x20;
                    } else if (key.getGestureMode() == 3) {
                        mode = 0x40;
                    }
                    if (key.getGestureCount() == 2) {
                        mode = (byte) (mode | 0x10);
                    }
                    int interval = key.getCycleInterval();
                    List<Byte> gestureData = new ArrayList<>();
                    gestureData.add((byte) (keyCode & 0xff));
                    gestureData.add((byte) ((interval >> 8 & 0x0F) | mode));
                    gestureData.add((byte) (interval & 0xff));
                    // Appends 7 bytes per gesture, up to 15 gestures, so the record is 3 + 7 × n
                    // bytes and the block size is taken from the list afterwards.
                    convertGesture2(key.getGestureProp(), gestureData, rateX, rateY);
                    addBodyByte(key, creatProtocolByKey(11, gestureData.size(), byteBufferMap).funData, gestureData);
                }
                break;
            case 12:
                if (fpsSwitchIndex < 10) {
                    KeyMappingData.FpsShoot fpsShoot = key.getFpsShoot();
                    if (fpsShoot != null) {
                        int seriesClickTimes2 = fpsShoot.getSeriesClickTimes();
                        int[] fpsSens = fpsShoot.getFpsSens();
                        // Only the first element of the copy is read below.
                        int[] sens = new int[fpsSens.length];
                        System.arraycopy(fpsSens, 0, sens, 0, fpsSens.length);
                        fpsShoot.getInterval();
                        int moveSens = fpsShoot.getMoveSens();
                        List<Byte> data = new ArrayList<>();
                        data.add((byte) (keyCode & 0xff));
                        data.add(position[0]);
                        data.add(position[1]);
                        data.add(position[2]);
                        // When series clicks are set, mode 1 flags 0x10 and any other mode flags
                        // 0x20; without series clicks the flag byte is only the count bits. Four
                        // clicks in mode 1 give 0x14.
                        int clickMode = 0x10;
                        if (seriesClickTimes2 > 0) {
                            if (fpsShoot.getSeriesClickMode() != 1) {
                                clickMode = 0x20;
                            }
                        } else {
                            clickMode = 0;
                        }
                        // & binds tighter than |, so this is the 5-bit count combined with the
                        // mode flag.
                        data.add((byte) (seriesClickTimes2 & 0x1F | clickMode));
                        data.add((byte) (moveSens & 0x000000FF));// 准心速度
                        data.add((byte) (sens[0] & 0xff)); // 默认fps灵敏度
                        // getDirKeyCode returns null for an empty or unmapped name, in which case
                        // 0xff marks "no reset key".
                        Integer resetKeyCode = getDirKeyCode(fpsShoot.getResetKey());
                        // Together with the code, the three position bytes, the click byte, the
                        // move sensitivity and the first sensitivity, this makes the eighth byte,
                        // so the switch-key group count added next sits at index 8.
                        data.add(resetKeyCode == null ? (byte) 0xff : (byte) (resetKeyCode & 0xff));
                        // Appends the group count placeholder and the switch-key groups, then
                        // writes the real count into index 8 of this same list.
                        convertFpsSwitchKey2(fpsShoot.getSwitchKeys(), data);
                        addBodyByte(fpsShoot, creatProtocolByKey(13, data.size(), byteBufferMap).funData, data);
                    }
                }
                break;
            case 17:
                KeyMappingData.MobaModeData mobaModeData = key.getMobaModeData();
                if (mobaModeData != null) {
                    if (mobaModeData.getKeyFunction() == 3) {
                        int mouseType = mobaModeData.getMobaMouseType();
                        int mouseRadius = (int) (mobaModeData.getMouseRadius() * InjectGameManager.scaleY);
                        int skillScope = mobaModeData.getSkillScope();
                        // Mouse type 1 leaves the high nibble 0 and any other type sets 0x10; the
                        // top 4 radius bits fill the low nibble.
                        byte mouseTypeInfo = (byte) ((mouseType == 1 ? 0 : 1 << 4) | (mouseRadius >> 8 & 0x0F));
                        byte mouseRadiusTail = (byte) (mouseRadius & 0x00FF);
                        // The cast keeps only the low 8 bits of the skill scope.
                        byte skillScopeTail = (byte) skillScope;
                        addBodyByte(mobaModeData, creatProtocolByKey(24, 7, byteBufferMap).funData,
                                (byte) (keyCode & 0xff), position[0], position[1], position[2], mouseTypeInfo, mouseRadiusTail, skillScopeTail);
                    } else if (mobaModeData.getKeyFunction() == 2) {
                        int moveRadius = (int) (mobaModeData.getMoveRadius() * InjectGameManager.scaleY);
                        int moveSpeed = mobaModeData.getMoveSpeed();
                        int directionKeyShow = mobaModeData.getMoveStop();
                        String moveStopKey = mobaModeData.getMoveStopKey();
                        byte moveRadiusInfo = (byte) ((moveRadius >> 8 & 0x0F));
                        byte moveRadiusTail = (byte) (moveRadius & 0x00FF);
                        byte moveSpeedTail = (byte) (moveSpeed & 0xff);
                        // 0xff means no stop key; it is replaced only when stop is 1, the stop key
                        // is non-empty and the name has a code.
                        byte directionKeyInfo = (byte) 0xff;
                        if (directionKeyShow == 1 && !TextUtils.isEmpty(moveStopKey)) {
                            Integer code = getDirKeyCode(moveStopKey);
                            if (code != null) {
                                directionKeyInfo = (byte) (code & 0xff);
                            }
                        }
                        addBodyByte(mobaModeData, creatProtocolByKey(23, 8, byteBufferMap).funData,
                                (byte) (keyCode & 0xff), position[0], position[1], position[2], moveRadiusInfo, moveRadiusTail, moveSpeedTail, directionKeyInfo);
                    } else {
                        // Any other key function sends only the 4 common bytes, still in a block
                        // of its own.
                        addBodyByte(mobaModeData, creatProtocolByKey(18, 4, byteBufferMap).funData,
                                (byte) (keyCode & 0xff), position[0], position[1], position[2]);
                    }
                }
                break;
            case 14:
                addBodyByte(key, getProtocolByKey(20, 4, byteBufferMap).funData,
                        (byte) (keyCode & 0xff), position[0], position[1], position[2]);
                break;
            case 8:
                // The time is multiplied by 10 and then kept to 5 bits, so 1.5 gives 15 (0x0F),
                // while 3.5 gives 35, which wraps to 3.
                byte longClickTime = (byte) (key.getLongClickTime() * 10);
                longClickTime = (byte) (longClickTime & 0x1F);
                addBodyByte(key, getProtocolByKey(8, 5, byteBufferMap).funData,
                        (byte) (keyCode & 0xff), position[0], position[1], position[2], longClickTime);
                break;
            case 9:
                // Only the lowest bit of the separate value survives: 3 gives 1 and 2 gives 0.
                byte separate = 1;
                int seperateValue = key.getSeparate();
                separate = (byte) (separate & seperateValue);
                addBodyByte(key, getProtocolByKey(9, 5, byteBufferMap).funData,
                        (byte) (keyCode & 0xff), position[0], position[1], position[2], separate);
                break;
            case 10:
                KeyMappingData.RangeClickProp rangle = key.getRangeClickProp();
                if (rangle != null) {
                    // The scaled rocker size is sent big-endian in two bytes, so 300 becomes 0x01,
                    // 0x2C.
                    int rockerSize = (int) (rangle.getRockerSize() * InjectGameManager.scaleY);
                    addBodyByte(key, getProtocolByKey(4, 6, byteBufferMap).funData,
                            (byte) (keyCode & 0xff), position[0], position[1], position[2], (byte) (rockerSize >> 8 & 0xff), (byte) (rockerSize & 0xff));
                }
                break;
            case 19:
                // Only a value of exactly 1 is sent as 1; every other value is sent as 0.
                byte upOrDown = (byte) (key.getIncreaseOrDecrease() == 1 ? 1 : 0);
                addBodyByte(key, getProtocolByKey(25, 5, byteBufferMap).funData,
                        (byte) (keyCode & 0xff), position[0], position[1], position[2], upOrDown);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the copy binding of a key in the same block types and layouts as originalKeyConvert,
     * but with bit 0x80 set in the code byte, so code 0x04 becomes 0x84. Nothing is written unless
     * the copy flag is 1 and a copy key exists. Modes 3, 7 and 12 have no copy record. For modes
     * 14 and 17 the logged object or the moba data comes from the original key rather than the
     * copy.
     */
    private static void copyKeyConvert(KeyMappingData.MultiFunctionKey key, Integer keyCode, Map<Integer, List<DirFunProtocol>> byteBufferMap) {
        int isCopy = key.getIsCopy();
        if (isCopy == 1) {
            KeyMappingData.CopyNormalKey copyNormalKey = key.getCopyNormalKey();
            if (copyNormalKey != null) {
                byte[] positionArray;
                KeyMappingData.Position copyPosition = copyNormalKey.getPosition();
                if (copyPosition != null) {
                    positionArray = int2byte((int) copyPosition.getX(), (int) copyPosition.getY());
                } else {
                    // As with the original key, a missing position sends three zero bytes.
                    positionArray = new byte[3];
                }
                int keyMode = copyNormalKey.getKeyMode();
                switch (keyMode) {
                    case 0:
                    case 1:
                        int seriesClickTimes = copyNormalKey.getSeriesClickTimes();
                        if (seriesClickTimes > 0) {
                            int seriesClickMode = copyNormalKey.getSeriesClickMode();
                            byte clickTime = (byte) (seriesClickTimes & 31);
                            if (seriesClickMode == 2) {
                                clickTime = (byte) (clickTime | 32);
                            }
                            addBodyByte(copyNormalKey, getProtocolByKey(3, 5, byteBufferMap).funData,
                                    (byte) (keyCode | 0x80), positionArray[0], positionArray[1], positionArray[2], clickTime);
                        } else {
                            int releaseMouse = copyNormalKey.getReleaseMouse();
                            if (releaseMouse == 1) {
                                addBodyByte(copyNormalKey, getProtocolByKey(2, 4, byteBufferMap).funData,
                                        (byte) (keyCode | 0x80), positionArray[0], positionArray[1], positionArray[2]);
                            } else {
                                addBodyByte(copyNormalKey, getProtocolByKey(1, 4, byteBufferMap).funData,
                                        (byte) (keyCode | 0x80), positionArray[0], positionArray[1], positionArray[2]);
                            }
                        }
                        break;
                    case 11:
                        KeyMappingData.DirectionKey directionKey = copyNormalKey.getDirectionKey();
                        if (directionKey != null) {
                            int radiusSize = (int) (directionKey.getRadiusSize() * InjectGameManager.scaleY);
                            int moveSpeed = directionKey.getMoveSpeed();
                            byte moveSpeedTail = (byte) (moveSpeed & 0xff);
                            byte radiusSizeInfo = (byte) (((directionKey.getDirection() << 4) & 0xF0) | (radiusSize >> 8 & 0x0F));
                            byte radiusSizeTail = (byte) (radiusSize & 0x00FF);
                            addBodyByte(directionKey, getProtocolByKey(10, 7, byteBufferMap).funData, (byte) (keyCode | 0x80), positionArray[0], positionArray[1], positionArray[2],
                                    moveSpeedTail, radiusSizeInfo, radiusSizeTail);
                        }
                        break;
                    case 8:
                        byte longClickTime = (byte) (copyNormalKey.getLongClickTime() * 10);
                        longClickTime = (byte) (longClickTime & 0x1F);
                        addBodyByte(copyNormalKey, getProtocolByKey(8, 5, byteBufferMap).funData,
                                (byte) (keyCode | 0x80), positionArray[0], positionArray[1], positionArray[2], longClickTime);
                        break;
                    case 9:
                        byte separate = 1;
                        int seperateValue = copyNormalKey.getSeparate();
                        separate = (byte) (separate & seperateValue);
                        addBodyByte(copyNormalKey, getProtocolByKey(9, 5, byteBufferMap).funData, (byte) (keyCode | 0x80),
                                positionArray[0], positionArray[1], positionArray[2], separate);
                        break;
                    case 10:
                        KeyMappingData.RangeClickProp rangle = copyNormalKey.getRangeClickProp();
                        if (rangle != null) {
                            int rockerSize = (int) (rangle.getRockerSize() * InjectGameManager.scaleY);
                            addBodyByte(rangle, getProtocolByKey(4, 6, byteBufferMap).funData,
                                    (byte) (keyCode | 0x80), positionArray[0], positionArray[1], positionArray[2], (byte) (rockerSize >> 8 & 0xff), (byte) (rockerSize & 0xff));
                        }
                        break;
                    case 14:
                        addBodyByte(key, getProtocolByKey(20, 4, byteBufferMap).funData,
                                (byte) (keyCode | 0x80), positionArray[0], positionArray[1], positionArray[2]);
                        break;
                    case 19:
                        byte upOrDown = (byte) (copyNormalKey.getIncreaseOrDecrease() == 1 ? 1 : 0);
                        addBodyByte(copyNormalKey, getProtocolByKey(25, 5, byteBufferMap).funData,
                                (byte) (keyCode | 0x80), positionArray[0], positionArray[1], positionArray[2], upOrDown);
                        break;
                    case 17:
                        // The moba settings are read from the original key, so the copy record
                        // repeats the original's function and sizes under the marked code.
                        KeyMappingData.MobaModeData mobaModeData = key.getMobaModeData();
                        if (mobaModeData != null) {
                            if (mobaModeData.getKeyFunction() == 3) {
                                int mouseType = mobaModeData.getMobaMouseType();
                                int mouseRadius = (int) (mobaModeData.getMouseRadius() * InjectGameManager.scaleY);
                                int skillScope = mobaModeData.getSkillScope();
                                byte mouseTypeInfo = (byte) ((mouseType == 1 ? 0 : (1 << 4)) | (mouseRadius >> 8 & 0x0F));
                                byte mouseRadiusTail = (byte) (mouseRadius & 0x00FF);
                                byte skillScopeTail = (byte) skillScope;
                                addBodyByte(mobaModeData, creatProtocolByKey(24, 7, byteBufferMap).funData,
                                        (byte) (keyCode | 0x80), positionArray[0], positionArray[1], positionArray[2],
                                        mouseTypeInfo, mouseRadiusTail, skillScopeTail);
                            } else if (mobaModeData.getKeyFunction() == 2) {
                                int moveRadius = (int) (mobaModeData.getMoveRadius() * InjectGameManager.scaleY);
                                int moveSpeed = mobaModeData.getMoveSpeed();
                                int directionKeyShow = mobaModeData.getMoveStop();
                                String moveStopKey = mobaModeData.getMoveStopKey();
                                byte moveRadiusInfo = (byte) ((moveRadius >> 8 & 0x0F));
                                byte moveRadiusTail = (byte) (moveRadius & 0x00FF);
                                byte moveSpeedTail = (byte) (moveSpeed & 0xff);
                                byte directionKeyInfo = (byte) 0xff;
                                if (directionKeyShow == 1 && !TextUtils.isEmpty(moveStopKey)) {
                                    Integer code = getDirKeyCode(moveStopKey);
                                    if (code != null) {
                                        directionKeyInfo = (byte) (code & 0xff);
                                    }
                                }
                                addBodyByte(mobaModeData, creatProtocolByKey(23, 8, byteBufferMap).funData,
                                        (byte) (keyCode | 0x80), positionArray[0], positionArray[1], positionArray[2],
                                        moveRadiusInfo, moveRadiusTail, moveSpeedTail, directionKeyInfo);
                            } else {
                                addBodyByte(mobaModeData, creatProtocolByKey(18, 4, byteBufferMap).funData,
                                        (byte) (keyCode | 0x80), positionArray[0], positionArray[1], positionArray[2]);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Writes one 11-byte type 21 record: the top key code, three position bytes, the radius as a
     * 4-bit high part and an 8-bit low part, the speed byte, and then the top, bottom, left and
     * right codes. The orientation key's own name is not sent. Nothing is written unless a
     * position exists and all four direction names have codes.
     */
    private static void orientationKeyConvert(KeyMappingData.KeyTemplate keyTemplate, Map<Integer, List<DirFunProtocol>> map) {
        KeyMappingData.OrientationKey orientationKey = keyTemplate.getOrientationKey();
        if (orientationKey != null) {
            KeyMappingData.Position position = orientationKey.getPosition();
            if (position != null) {
                byte[] positionArray;
                if (position != null) {
                    positionArray = int2byte((int) position.getX(), (int) position.getY());
                } else {
                    positionArray = new byte[3];
                }
                LogUtils2.logDebug("IKeyBoardTemplate OrientationKey keyName top : " + orientationKey.getTopKeyName()
                        + "  bottom : " + orientationKey.getBottomKeyName() + "  left : " + orientationKey.getLeftKeyName()
                        + " right : " + orientationKey.getRightKeyName());
                Integer tKeyCode = getDirKeyCode(orientationKey.getTopKeyName());
                Integer bKeyCode = getDirKeyCode(orientationKey.getBottomKeyName());
                Integer lKeyCode = getDirKeyCode(orientationKey.getLeftKeyName());
                Integer rKeyCode = getDirKeyCode(orientationKey.getRightKeyName());
                // One unresolved direction name is enough to drop the whole orientation record,
                // rather than sending a partial one.
                if (tKeyCode == null || bKeyCode == null || lKeyCode == null || rKeyCode == null)
                    return;
                int radiusSize = (int) (orientationKey.getRadiusSize() * InjectGameManager.scaleY);
                int moveSpeed = orientationKey.getMoveSpeed();
                Integer tKeyCode2 = getDirKeyCode(orientationKey.getTopKeyName());
                Integer bKeyCode2 = getDirKeyCode(orientationKey.getBottomKeyName());
                Integer lKeyCode2 = getDirKeyCode(orientationKey.getLeftKeyName());
                Integer rKeyCode2 = getDirKeyCode(orientationKey.getRightKeyName());
                List<Byte> data = new ArrayList<>();
                // The first byte is the top key's code, which appears again among the four
                // direction bytes.
                data.add((byte) (tKeyCode2 & 0xff));
                data.add(positionArray[0]);
                data.add(positionArray[1]);
                data.add(positionArray[2]);
                byte tKey = (byte) (tKeyCode2 & 0xff);
                byte bKey = (byte) (bKeyCode2 & 0xff);
                byte lKey = (byte) (lKeyCode2 & 0xff);
                byte rKey = (byte) (rKeyCode2 & 0xff);
                byte radiusSizeInfo = (byte) (radiusSize >> 8 & 0x0F);
                byte radiusSizeTail = (byte) (radiusSize & 0xff);
                byte moveSpeedTail = (byte) (moveSpeed & 0xff);
                data.add(radiusSizeInfo);
                data.add(radiusSizeTail);
                data.add(moveSpeedTail);
                data.add(tKey);
                data.add(bKey);
                data.add(lKey);
                data.add(rKey);
                addBodyByte(orientationKey, creatProtocolByKey(21, data.size(), map).funData, data);
            }
        }
    }

    /**
     * Mouse movement is written before the mouse-open groups, each in a block of its own.
     */
    private static void mouseKeyConvert(KeyMappingData.KeyTemplate keyTemplate, Map<Integer, List<DirFunProtocol>> map) {
        mouseMoveConvert(keyTemplate, map);
        mouseOpenConvert(keyTemplate, map);
    }

    /**
     * Writes one 9-byte type 17 record: the mouse key code, three position bytes, a flag byte
     * holding the radius high nibble, the radius low byte, the first sensitivity, the switch key
     * code and the second sensitivity. The mouse key name must map to a code, because the code is
     * unboxed when it is added.
     */
    private static void mouseMoveConvert(KeyMappingData.KeyTemplate keyTemplate, Map<Integer, List<DirFunProtocol>> map) {
        KeyMappingData.Mouse mouse = keyTemplate.getMouse();
        if (mouse != null) {
            KeyMappingData.Position position = mouse.getPosition();
            if (position != null) {
                byte[] positionArray;
                if (position != null) {
                    positionArray = int2byte((int) position.getX(), (int) position.getY());
                } else {
                    positionArray = new byte[3];
                }
                Integer mouseCode = getDirKeyCode(mouse.getKeyName());
                int mouseMode = mouse.getMouseMode();
                int borderRelease = mouse.getBorderRelease();
                int radiusSize = (int) (mouse.getRadiusSize() * InjectGameManager.scaleY);
                int firstSens = mouse.getFirstSens();
                String switchKey = mouse.getSwitchKey();
                Integer switchKeyCode = null;
                if (!TextUtils.isEmpty(switchKey)) {
                    switchKeyCode = getDirKeyCode(switchKey);
                }
                int secondSens = mouse.getSecondSens();
                List<Byte> data = new ArrayList<>();
                data.add((byte) (mouseCode & 0xff));
                data.add(positionArray[0]);
                data.add(positionArray[1]);
                data.add(positionArray[2]);
                // Mode 2 sets 0x20 and border release 0 sets 0x10. Unlike the text forms, the
                // border flag is applied in every mode. Radius 260 (0x104) with mode 2 and border
                // release 0 gives 0x31 and then 0x04.
                byte mouseMode2 = 0x0;
                if (mouseMode == 2) {
                    mouseMode2 = 0x20;
                }
                LogUtils2.logInfo("XXXXXXXXXX", "borderRelease : " + borderRelease);
                if (borderRelease == 0) {
                    mouseMode2 = (byte) (mouseMode2 | 0x10);
                }
                byte mouseModeInfo = (byte) (mouseMode2 | (radiusSize >> 8 & 0x0F));
                byte mouseRadiusTail = (byte) (radiusSize & 0xFF);
                byte mouseFirstSensTail = (byte) (firstSens & 0xFF);
                // 0xff stands for no switch key, both when none is set and when the name has no
                // code; the second sensitivity is sent either way.
                byte switchKeyCodeTail = switchKeyCode == null ? (byte) 0xff : (byte) (switchKeyCode & 0xff);
                byte mouseSecondSensTail = (byte) (secondSens & 0xFF);
                data.add(mouseModeInfo);
                data.add(mouseRadiusTail);
                data.add(mouseFirstSensTail);
                data.add(switchKeyCodeTail);
                data.add(mouseSecondSensTail);
                addBodyByte(mouse, creatProtocolByKey(17, data.size(), map).funData, data);
            }
        }
    }

    /**
     * Writes one type 22 block. The first byte packs the count of non-empty names in group one
     * into its low nibble and the count in group two into its high nibble, followed by the codes
     * of group one and then group two. Groups ["A", "B"] and ["C"] give 0x12, 0x04, 0x05, 0x06.
     * Every non-empty name must map to a code.
     */
    private static void mouseOpenConvert(KeyMappingData.KeyTemplate keyTemplate, Map<Integer, List<DirFunProtocol>> byteBuffer) {
        MouseOpenBean mouseOpenBean = keyTemplate.getMouseOpenBean();
        if (mouseOpenBean != null) {
            List<Byte> mouseByteList = new ArrayList<>();
            List<String> one = mouseOpenBean.getKeyOne();
            if (one != null && one.size() > 0) {
                int len = 0;
                for (String key : one) {
                    if (!TextUtils.isEmpty(key)) {
                        len++;
                    }
                }
                // Counts above 15 wrap within the nibble, so 16 names in one group read as 0.
                mouseByteList.add((byte) (len & 0xF));
                for (String key : one) {
                    if (!TextUtils.isEmpty(key)) {
                        LogUtils2.logInfo("mouseOpenConver-1t###key : " + key);
                        Integer code = getDirKeyCode(key);
                        LogUtils2.logInfo("mouseOpenConvert-1###keycode: " + code);
                        mouseByteList.add((byte) (code & 0xff));
                    }
                }
            }

            List<String> two = mouseOpenBean.getKeyTwo();
            if (two != null && two.size() > 0) {
                int len = 0;
                for (String key : two) {
                    if (!TextUtils.isEmpty(key)) {
                        len++;
                    }
                }
                // the high nibble of the first byte holds the second group's count
                byte cd = 0x00;
                // Group two ORs its count into the byte that group one wrote, or starts from 0
                // when group one left nothing.
                if (mouseByteList.size() > 0) {
                    cd = mouseByteList.get(0);
                }
                cd = (byte) (cd | ((len & 0x0F) << 4));
                if (mouseByteList.size() > 0) {
                    mouseByteList.set(0, cd);
                } else {
                    mouseByteList.add(cd);
                }
                for (String key : two) {
                    if (!TextUtils.isEmpty(key)) {
                        LogUtils2.logInfo("mouseOpenConver-2t###key : " + key);
                        Integer code = getDirKeyCode(key);
                        LogUtils2.logInfo("mouseOpenConvert-2###keycode: " + code);
                        mouseByteList.add((byte) (code & 0xff));
                    }
                }
            }
            int mouseLen = mouseByteList.size();
            // With both groups missing or empty the block still carries one zero count byte, so
            // its size is never 0.
            if (mouseLen == 0) {
                mouseByteList.add((byte) (0 & 0xff));
                mouseLen = 1;
            }
            addBodyByte(mouseOpenBean, creatProtocolByKey(22, mouseLen, byteBuffer).funData, mouseByteList);
        }
    }

    /**
     * Appends 7 bytes per gesture for at most 15 gestures: three bytes that pack two 12-bit times,
     * then the start x, start y, end x and end y, each scaled to one byte. Times are the
     * difference from the first gesture's start divided by 5, so a gap of 1000 becomes 200. Points
     * are rounded by adding 0.5 before truncation, so with a long side of 2340 the edge value 2340
     * maps to 255.
     */
    private static void convertGesture2(KeyMappingData.GestureProp gestureProp, List<Byte> gestureData, float widthRatio, float heightRatio) {
        List<KeyMappingData.NewGesture> gestureList = gestureProp.getGestureList();
        if (gestureList != null) {
            long baseTime = 0;
            int gestureCount = gestureList.size();
            // The cap keeps the record within 3 + 15 × 7 = 108 bytes, and gestures after the
            // fifteenth are dropped.
            if (gestureCount > 15) {
                gestureCount = 15;
            }
            for (int i = 0; i < gestureCount; i++) {
                KeyMappingData.NewGesture newGesture = gestureList.get(i);
                if (newGesture != null) {
                    List<GesturePoint> posList = newGesture.getPosList();
                    if (posList != null) {
                        GesturePoint startPoint = posList.get(0);
                        long time = 0;
                        if (i == 0) {
                            baseTime = startPoint.getTime();
                        }
                        time = (long) ((startPoint.getTime() - baseTime) / 5 + 0.5f);
                        // The start time's top 8 bits form the first byte and its low 4 bits the
                        // high nibble of the second byte.
                        long timeInfoLow = (time >> 4) & 0xFF;
                        long timeInfoHigh = (time << 4) & 0xF0;
                        byte timeInfo1 = (byte) timeInfoLow;
                        byte timeInfo2 = (byte) timeInfoHigh;
                        if (posList.size() == 1) {
                            gestureData.add(timeInfo1);
                            gestureData.add(timeInfo2);
                            // A single-point gesture keeps the end-time nibble at 0 and puts 0x10
                            // in the third byte, so the end time reads as 16 whatever the start
                            // was, and the start point is repeated as the end point.
                            gestureData.add((byte) (0x10));
                            gestureData.add((byte) ((int) (startPoint.getX() * widthRatio + 0.5f)));
                            gestureData.add((byte) ((int) (startPoint.getY() * heightRatio + 0.5f)));
                            gestureData.add((byte) ((int) (startPoint.getX() * widthRatio + 0.5f)));
                            gestureData.add((byte) ((int) (startPoint.getY() * heightRatio + 0.5f)));
                        } else {
                            // The same fallback as in the JSON form: an action-1 final point at
                            // (0, 0) in a list longer than two is replaced by the point before it.
                            GesturePoint endPoint = posList.get(posList.size() - 1);
                            if (posList.size() > 2) {
                                if (endPoint.getAction() == 1) {
                                    if (endPoint.getX() == 0 && endPoint.getY() == 0) {
                                        endPoint = posList.get(posList.size() - 2);
                                    }
                                }
                            }
                            time = (long) ((endPoint.getTime() - baseTime) / 5 + 0.5f);
                            long timeInfoHalfHigh = (time >> 8) & 0xF;
                            long timeInfoHalfLow = time & 0xFF;
                            // The end time's top 4 bits fill the low nibble of the second byte.
                            // Start 300 (0x12C) and end 500 (0x1F4) give 0x12, 0xC1, 0xF4.
                            timeInfo2 = (byte) (timeInfo2 | (timeInfoHalfHigh));
                            byte timeInfo3 = (byte) timeInfoHalfLow;
                            gestureData.add(timeInfo1);
                            gestureData.add(timeInfo2);
                            gestureData.add(timeInfo3);
                            gestureData.add((byte) (int) (startPoint.getX() * widthRatio + 0.5f));
                            gestureData.add((byte) (int) (startPoint.getY() * heightRatio + 0.5f));
                            gestureData.add((byte) (int) (endPoint.getX() * widthRatio + 0.5f));
                            gestureData.add((byte) (int) (endPoint.getY() * heightRatio + 0.5f));
                        }
                    }
                }
            }
        }
    }

    /**
     * Big-endian, 16 bits: 500 becomes 0x01, 0xF4, and values above 65535 lose their higher bits.
     */
    private static byte[] int2byte(int value) {
        byte[] intarray = new byte[2];
        intarray[0] = (byte) ((value >> 8) & 0xFF);
        intarray[1] = (byte) (value & 0xFF);
        return intarray;
    }

    // packs two 12-bit values into three bytes
    private static byte[] int2byte(int valueX, int valueY) {
        // The layout is x's top 8 bits, then x's low nibble above y's top nibble, then y's low 8
        // bits. For (100, 50): 0x06, 0x40, 0x32. Values above 4095 lose their higher bits.
        byte[] intarray = new byte[3];
        intarray[0] = (byte) ((valueX >> 4) & 0xFF);
        // intarray[1] is still 0 here, so the OR adds nothing and the byte is just x's low nibble
        // shifted up.
        intarray[1] = (byte) ((byte) (valueX << 4 & 0xF0) | intarray[1]);
        intarray[1] = (byte) (intarray[1] | (valueY >> 8 & 0x0F));
        intarray[2] = (byte) (valueY & 0xFF);
        return intarray;
    }

    /**
     * Creates and stores an empty list on the first use of a type, so callers never get null.
     */
    private static List<DirFunProtocol> getProtocolList(int headProtocol, Map<Integer, List<DirFunProtocol>> byteBuffer) {
        List<DirFunProtocol> byteList = byteBuffer.get(headProtocol);
        if (byteList == null) {
            byteList = new ArrayList<>();
            byteBuffer.put(headProtocol, byteList);
        }
        return byteList;
    }

    /**
     * The head block is always element 0 of list 0 and is created without the three header bytes
     * that other blocks start with.
     */
    private static DirFunProtocol getHeadProtocol(int headProtocol, Map<Integer, List<DirFunProtocol>> map) {
        List<DirFunProtocol> protocolList = getProtocolList(headProtocol, map);
        if (protocolList.isEmpty()) {
            protocolList.add(new DirFunProtocol());
        }
        return protocolList.get(0);
    }

    /**
     * Gives the single shared block for a fixed-size record type, creating it with the header
     * bytes type, size and count. Each call counts one more record, so the caller must then append
     * exactly dataSize bytes. The header adds 3 to the total size only once per type. Two plain
     * click keys give 01 04 02 followed by 8 record bytes.
     */
    private static DirFunProtocol getProtocolByKey(int funType, int dataSize, Map<Integer, List<DirFunProtocol>> byteBuffer) {
        List<DirFunProtocol> protocolList = getProtocolList(funType, byteBuffer);

        if (protocolList.isEmpty()) {
            DirFunProtocol protocol = new DirFunProtocol();
            protocol.funSize = dataSize;
            protocol.funData.add((byte) funType);
            // 当前 funSize 协议数据长度
            protocol.funData.add((byte) dataSize);
            // 当前 funCount 协议数量
            protocol.funData.add((byte) 0);
            DirFunProtocol.totalSize += 3;
            protocolList.add(protocol);
        }

        DirFunProtocol protocol = protocolList.get(0);
        // The count goes up before the record is written; the byte cast wraps after 255 records.
        protocol.funCount++;
        // 更新 funCount 的值
        protocol.funData.set(2, (byte) protocol.funCount);

        return protocol;
    }

    /**
     * Always creates a new block with a count of 1 and the given size, for record types whose
     * length varies or which must stay separate. The size byte holds only 8 bits, so a record over
     * 255 bytes would be cut in the header.
     */
    private static DirFunProtocol creatProtocolByKey(int funType, int dataSize, Map<Integer, List<DirFunProtocol>> byteBuffer) {
        List<DirFunProtocol> protocolList = getProtocolList(funType, byteBuffer);
        DirFunProtocol protocol = new DirFunProtocol();
        protocol.funSize = dataSize;
        protocol.funData.add((byte) funType);
        // 当前 funSize 协议数据长度
        protocol.funData.add((byte) dataSize);
        // 当前 funCount 协议数量
        protocol.funData.add((byte) 1);
        DirFunProtocol.totalSize += 3;
        protocolList.add(protocol);
        return protocol;
    }

    /**
     * Unlike addBodyByte this leaves totalSize untouched, which is why the head's own ten bytes
     * are not counted in the size it carries.
     */
    private static void addHeadByte(Object obj, List<Byte> buffer, byte... data) {
        for (byte buf : data) {
            buffer.add(buf);
        }
        printProtocol(obj, data);
        printProtocol(obj, buffer, true);
    }

    /**
     * Every appended byte is also counted in totalSize, which the head block reports.
     */
    private static void addBodyByte(Object obj, List<Byte> buffer, byte... data) {
        for (byte buf : data) {
            buffer.add(buf);
        }
        DirFunProtocol.totalSize += data.length;
        printProtocol(obj, data);
        printProtocol(obj, buffer, true);
    }

    /**
     * Same as the varargs form, for records built up in a list.
     */
    private static void addBodyByte(Object obj, List<Byte> buffer, List<Byte> data) {
        buffer.addAll(data);
        DirFunProtocol.totalSize += data.size();
        printProtocol(obj, data);
        printProtocol(obj, buffer, true);
    }

    /**
     * Debug logging only; it serialises obj with Gson on every call, even when the log level would
     * discard the output.
     */
    private static void printProtocol(Object obj, byte... data) {
        StringBuilder sb = new StringBuilder(data.length * 3 + 5);
        for (byte a : data) {
            sb.append(String.format("%02X ", a));
            sb.append(" ");
        }
        LogUtils2.logDebug("IKeyBoardTemplate function json=" + new Gson().toJson(obj));
        LogUtils2.logDebug("IKeyBoardTemplate function bytes=" + sb.toString());
    }

    private static void printProtocol(Object obj, List<Byte> list) {
        printProtocol(obj, list, false);
    }

    /**
     * The total flag only chooses between logging the whole buffer and logging the fragment with
     * its object.
     */
    private static void printProtocol(Object obj, List<Byte> list, boolean total) {
        StringBuilder sb = new StringBuilder(list.size() * 3 + 5);
        for (byte a : list) {
            sb.append(String.format("%02X ", a));
            sb.append(" ");
        }
        if (total) {
            LogUtils2.logDebug("IKeyBoardTemplate all bytes=" + sb.toString());
        } else {
            LogUtils2.logDebug("IKeyBoardTemplate tmp data json=" + new Gson().toJson(obj));
            LogUtils2.logDebug("IKeyBoardTemplate tmp data bytes=" + sb.toString());
        }
    }

    /**
     * Appends a count placeholder, then for each group whose first key is non-empty a key count
     * followed by a code and first sensitivity per non-empty key. Index 8 is filled at the end
     * with the group count. Groups [[Q with 30, E with 40], [empty]] add 00, then 02 14 1E 08 28,
     * and the placeholder becomes 01. Does nothing for a null array.
     */
    private static void convertFpsSwitchKey2(KeyMappingData.FpsSwitchKey[][] fpsSwitchKey, List<Byte> gestureData) {
        if (fpsSwitchKey != null) {
            // placeholder for the group count, filled in at index 8 below
            gestureData.add((byte) 0);
            int groupCount = 0;
            for (KeyMappingData.FpsSwitchKey[] keyArr : fpsSwitchKey) {
                int childCount = 0;
                for (int i = 0; i < keyArr.length; i++) {
                    KeyMappingData.FpsSwitchKey key = keyArr[i];
                    // A group whose first slot is null or empty ends the scan at once, so it adds
                    // neither to the group count nor any bytes.
                    if (i == 0) {
                        if (key == null || TextUtils.isEmpty(key.getKey())) {
                            break;
                        } else {
                            groupCount++;
                        }
                    }
                    if (key != null && !TextUtils.isEmpty(key.getKey())) {
                        childCount++;
                    }
                }
                // Empty keys after the first slot are skipped one by one and do not end the group.
                if (childCount != 0) {
                    gestureData.add((byte) (childCount & 0xFF));
                    for (int i = 0; i < keyArr.length; i++) {
                        KeyMappingData.FpsSwitchKey key = keyArr[i];
                        if (i == 0) {
                            if (key == null || TextUtils.isEmpty(key.getKey())) {
                                break;
                            }
                        }
                        if (key != null && !TextUtils.isEmpty(key.getKey())) {
                            String k = key.getKey();
                            // A key string found in KeyAlias.hidCodeToName is first replaced by
                            // its mapped name, and that name must then have a code in nameMap.
                            String va = KeyAlias.hidCodeToName.get(k);
                            if (va != null) {
                                k = va;
                            }
                            gestureData.add((byte) (getDirKeyCode(k) & 0xff));
                            int[] fpsSens = key.getFpsSens();
                            int[] sens = new int[fpsSens.length];
                            System.arraycopy(fpsSens, 0, sens, 0, fpsSens.length);
                            gestureData.add((byte) (sens[0] & 0xff));
                        }
                    }
                }
            }
            // The group count keeps only 4 bits; the position 8 relies on the caller having added
            // exactly eight bytes before the placeholder.
            gestureData.set(8, (byte) (groupCount & 0xF));
        }
    }

    /**
     * Each byte is written as two hex digits followed by two spaces, so 0x0A gives "0A  ".
     */
    private static String byteArr2Str(List<Byte> list) {
        StringBuilder sb = new StringBuilder();
        for (byte a : list) {
            sb.append(String.format("%02X ", a));
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Debug output only. The blocks appear in HashMap order, which is not the order in which they
     * were built.
     */
    private static void printByteBuffer(Map<Integer, List<DirFunProtocol>> byteBuffer) {
        Iterator<Map.Entry<Integer, List<DirFunProtocol>>> iterator = byteBuffer.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            List<DirFunProtocol> list = iterator.next().getValue();
            if (list == null) continue;
            for (DirFunProtocol data : list) {
                sb.append(byteArr2Str(data.funData));
                sb.append("===完美分割线===").append(" ");
            }
        }
        LogUtils2.logDebug("IKeyBoardTemplate all byteBuffer=" + sb.toString());
    }

    // a trailing "copy" suffix is stripped before the lookup
    private static Integer getDirKeyCode(String keyName) {
        // Null or empty names give null, as do names missing from nameMap. "Wcopy" is cut to "W"
        // and gives 0x1a.
        if (TextUtils.isEmpty(keyName)) return null;
        if (keyName.contains("copy")) {
            int length = keyName.length();
            keyName = keyName.substring(0, length - 4);
        }
        return nameMap.get(keyName);
    }

    /**
     * One-byte code per key name for the binary form. The largest code is 0x6e, which leaves bit
     * 0x80 free to mark copy keys.
     */
    public static final Map<String, Integer> nameMap = new HashMap<>();

    static {
        nameMap.put("L_Ctrl", 0x00);
        nameMap.put("L_Shift", 0x01);
        nameMap.put("L_Alt", 0x02);
        nameMap.put("L_Win", 0x03);
        nameMap.put("A", 0x04);
        nameMap.put("B", 0x05);
        nameMap.put("C", 0x06);
        nameMap.put("D", 0x07);
        nameMap.put("E", 0x08);
        nameMap.put("F", 0x09);
        nameMap.put("G", 0x0a);
        nameMap.put("H", 0x0b);
        nameMap.put("I", 0x0c);
        nameMap.put("J", 0x0d);
        nameMap.put("K", 0x0e);
        nameMap.put("L", 0x0f);
        nameMap.put("M", 0x10);
        nameMap.put("N", 0x11);
        nameMap.put("O", 0x12);
        nameMap.put("P", 0x13);
        nameMap.put("Q", 0x14);
        nameMap.put("R", 0x15);
        nameMap.put("S", 0x16);
        nameMap.put("T", 0x17);
        nameMap.put("U", 0x18);
        nameMap.put("V", 0x19);
        nameMap.put("W", 0x1a);
        nameMap.put("X", 0x1b);
        nameMap.put("Y", 0x1c);
        nameMap.put("Z", 0x1d);
        nameMap.put("1", 0x1e);
        nameMap.put("2", 0x1f);
        nameMap.put("3", 0x20);
        nameMap.put("4", 0x21);
        nameMap.put("5", 0x22);
        nameMap.put("6", 0x23);
        nameMap.put("7", 0x24);
        nameMap.put("8", 0x25);
        nameMap.put("9", 0x26);
        nameMap.put("0", 0x27);
        nameMap.put("Enter", 0x28);
        nameMap.put("Esc", 0x29);
        nameMap.put("Del", 0x2a);
        nameMap.put("Tab", 0x2b);
        nameMap.put("Space", 0x2c);
        nameMap.put("-", 0x2d);
        nameMap.put("=", 0x2e);
        nameMap.put("[", 0x2f);
        nameMap.put("]", 0x30);
        nameMap.put("\\", 0x31);
        nameMap.put(";", 0x33);
        nameMap.put("'", 0x34);
        nameMap.put("~", 0x35);
        nameMap.put(",", 0x36);
        nameMap.put(".", 0x37);
        nameMap.put("/", 0x38);
        nameMap.put("Caps", 0x39);
        nameMap.put("F1", 0x3a);
        nameMap.put("F2", 0x3b);
        nameMap.put("F3", 0x3c);
        nameMap.put("F4", 0x3d);
        nameMap.put("F5", 0x3e);
        nameMap.put("F6", 0x3f);
        nameMap.put("F7", 0x40);
        nameMap.put("F8", 0x41);
        nameMap.put("F9", 0x42);
        nameMap.put("F10", 0x43);
        nameMap.put("F11", 0x44);
        nameMap.put("F12", 0x45);
        nameMap.put("Prtsc", 0x46);
        nameMap.put("Scrlk", 0x47);
        nameMap.put("Pause", 0x48);
        nameMap.put("Insert", 0x49);
        nameMap.put("Home", 0x4a);
        nameMap.put("PgUp", 0x4b);
        nameMap.put("Forward_Del", 0x4c);
        nameMap.put("End", 0x4d);
        nameMap.put("PgDn", 0x4e);
        nameMap.put("→", 0x4f);
        nameMap.put("←", 0x50);
        nameMap.put("↓", 0x51);
        nameMap.put("↑", 0x52);
        nameMap.put("NumLock", 0x53);
        nameMap.put("Num/", 0x54);
        nameMap.put("Num*", 0x55);
        nameMap.put("Num-", 0x56);
        nameMap.put("Num+", 0x57);
        nameMap.put("NumEnter", 0x58);
        nameMap.put("Num1", 0x59);
        nameMap.put("Num2", 0x5a);
        nameMap.put("Num3", 0x5b);
        nameMap.put("Num4", 0x5c);
        nameMap.put("Num5", 0x5d);
        nameMap.put("Num6", 0x5e);
        nameMap.put("Num7", 0x5f);
        nameMap.put("Num8", 0x60);
        nameMap.put("Num9", 0x61);
        nameMap.put("Num0", 0x62);
        nameMap.put("Num.", 0x63);
        nameMap.put("R_Ctrl", 0x64);
        nameMap.put("R_Shift", 0X65);
        nameMap.put("R_Alt", 0X66);
        nameMap.put("R_Win", 0X67);
        nameMap.put("Key_Mouse_Left", 0X68);
        nameMap.put("Key_Mouse_Right", 0X69);
        nameMap.put("Key_Mouse_Pagedown", 0X6a);
        nameMap.put("Key_Mouse_Pageup", 0X6b);
        nameMap.put("Key_Mouse_Side1", 0X6c);
        nameMap.put("Key_Mouse_Side2", 0X6d);
        nameMap.put("Key_Mouse_Move", 0X6e);
    }

    /**
     * Returns a list of separately encoded MessagePack chunks: one common chunk with "d", "s" and
     * "no", one per normal key with multi-function keys, then the chunks "ok", "mo", "o" and "t"
     * when present. With more than 68 chunks it shows a toast and returns null. Returns null for a
     * null template. Encoding errors come out as JsonProcessingException.
     */
    public static List<byte[]> convert2IKeyTemplateByMsgpack(KeyMappingData.KeyTemplate keyTemplate) throws JsonProcessingException {
        if (keyTemplate != null) {
            List<byte[]> allByte = new ArrayList<>();
            // A new mapper with the MessagePack factory is built on every call, so no encoder
            // state is kept between templates.
            ObjectMapper objectMapper = new ObjectMapper(new MessagePackFactory());
            Map<String, Object> commonInfo = new HashMap<>();
            commonInfo.put("d", keyTemplate.getDelayed());
            commonInfo.put("s", AppState.screenLongSide + "*" + AppState.screenShortSide);
            Configuration info = ConfigManager.getInstance().getConfiguration(keyTemplate.getPackageName());
            if (info.getDisplayStatus() == 3
                    || info.getDisplayStatus() == 2) {
                commonInfo.put("no", info.getNotchSize());
            } else {
                commonInfo.put("no", 0);
            }
            // The Gson text is built only in debug mode, so this costs nothing otherwise.
            if (LogUtils2.isDebug) {
                LogUtils2.logInfo("IKeyBoardTemplate convert2IKeyTemplateByMsgpack map=" + new Gson().toJson(commonInfo));
            }
            byte[] map = objectMapper.writeValueAsBytes(commonInfo);
            allByte.add(map);
            List<KeyMappingData.NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
            if (normalKeyList != null && normalKeyList.size() > 0) {
                for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                    if (normalKey == null) {
                        continue;
                    }
                    List<KeyMappingData.MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
                    if (multiFunctionKeyList == null || multiFunctionKeyList.size() <= 0) {
                        continue;
                    }
                    // Unlike the JSON form, a normal key without multi-function keys produces no
                    // chunk; a key whose entries are all null still produces one with an empty
                    // "ks".
                    Map<String, Object> normalKeyMap = new HashMap<>();
                    List<Map<String, Object>> multiFunctionKeyArray = new ArrayList<>();
                    normalKeyMap.put("ks", multiFunctionKeyArray);
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : multiFunctionKeyList) {
                        if (multiFunctionKey == null) {
                            continue;
                        }
                        Map<String, Object> multiFunctionKeyMap = new HashMap<>();
                        multiFunctionKeyArray.add(multiFunctionKeyMap);
                        String keyName = normalKey.getKeyName();
                        keyName = simplifyKeyName(keyName);
                        multiFunctionKeyMap.put("n", keyName);
                        multiFunctionKeyMap.put("m", multiFunctionKey.getKeyMode());
                        KeyMappingData.Position position = multiFunctionKey.getPosition();
                        if (position != null) {
                            multiFunctionKeyMap.put("p", convert2Position2((int) position.getX(), (int) position.getY()));
                        }
                        int keyMode = multiFunctionKey.getKeyMode();
                        switch (keyMode) {
                            case 0:
                            case 1:
                                int seriesClickTimes = multiFunctionKey.getSeriesClickTimes();
                                if (seriesClickTimes > 0) {
                                    multiFunctionKeyMap.put("c", seriesClickTimes);
                                    multiFunctionKeyMap.put("sm", multiFunctionKey.getSeriesClickMode());
                                } else {
                                    int releaseMouse = multiFunctionKey.getReleaseMouse();
                                    if (releaseMouse == 1) {
                                        multiFunctionKeyMap.put("rm", releaseMouse);
                                    }
                                }
                                break;
                            case 7:
                                KeyMappingData.NomMoveRelateProp nomMoveRelateProp = multiFunctionKey.getNomMoveRelateProp();
                                if (nomMoveRelateProp != null) {
                                    Map<String, Object> mrMap = new HashMap<>();
                                    multiFunctionKeyMap.put("mr", mrMap);
                                    int screenRange = nomMoveRelateProp.getScreenRange();
                                    int radiusSize = (int) (nomMoveRelateProp.getRadiusSize() * InjectGameManager.scaleY);
                                    int sensitivity = nomMoveRelateProp.getSensitivity();
                                    int opposite = nomMoveRelateProp.getOpposite();
                                    int continuity = nomMoveRelateProp.getContinuity();
                                    int borderRelease = nomMoveRelateProp.getBorderRelease();
                                    mrMap.put("sr", screenRange);
                                    mrMap.put("s", radiusSize);
                                    mrMap.put("st", sensitivity);
                                    mrMap.put("or", opposite);
                                    if (screenRange == 2) {
                                        if (continuity == 1) {
                                            mrMap.put("c", continuity);
                                        }
                                    } else {
                                        if (borderRelease == 1) {
                                            mrMap.put("b", borderRelease);
                                        }
                                    }
                                }
                                break;
                            case 8:
                                float longClickTime = multiFunctionKey.getLongClickTime();
                                // Sent as tenths in an int and truncated, so 1.5 becomes 15 and
                                // 0.25 becomes 2.
                                multiFunctionKeyMap.put("lt", (int) (longClickTime * 10));
                                break;
                            case 9:
                                int separate = multiFunctionKey.getSeparate();
                                multiFunctionKeyMap.put("sp", separate);
                                break;
                            case 10:
                                KeyMappingData.RangeClickProp rangeClickProp = multiFunctionKey.getRangeClickProp();
                                if (rangeClickProp != null) {
                                    Map<String, Object> v3Map = new HashMap<>();
                                    multiFunctionKeyMap.put("v3", v3Map);
                                    int rockerSize = rangeClickProp.getRockerSize();
                                    v3Map.put("s", (int) (rockerSize * InjectGameManager.scaleY));
                                }
                                break;
                            case 11:
                                KeyMappingData.DirectionKey directionKey = multiFunctionKey.getDirectionKey();
                                if (directionKey != null) {
                                    Map<String, Object> v4Map = new HashMap<>();
                                    multiFunctionKeyMap.put("v4", v4Map);
                                    v4Map.put("m", directionKey.getDirection());
                                    v4Map.put("s", (int) (directionKey.getRadiusSize() * InjectGameManager.scaleY));
                                    v4Map.put("sp", directionKey.getMoveSpeed());
                                }
                                break;
                            case 3:
                                KeyMappingData.GestureProp gestureProp = multiFunctionKey.getGestureProp();
                                if (gestureProp != null) {
                                    // The map-based gesture converter; this form also sends the
                                    // cycle interval as "ci", which the JSON form does not.
                                    multiFunctionKeyMap.put("v5", convertGesture2(gestureProp));
                                    multiFunctionKeyMap.put("gm", multiFunctionKey.getGestureMode());
                                    multiFunctionKeyMap.put("gc", multiFunctionKey.getGestureCount());
                                    multiFunctionKeyMap.put("ci", multiFunctionKey.getCycleInterval());
                                }
                                break;
                            case 12:
                                KeyMappingData.FpsShoot fpsShoot = multiFunctionKey.getFpsShoot();
                                if (fpsShoot != null) {
                                    Map<String, Object> v6Map = new HashMap<>();
                                    multiFunctionKeyMap.put("v6", v6Map);
                                    int seriesClickTimes2 = fpsShoot.getSeriesClickTimes();
                                    if (seriesClickTimes2 > 0) {
                                        v6Map.put("c", seriesClickTimes2);
                                        v6Map.put("sm", fpsShoot.getSeriesClickMode());
                                    }
                                    v6Map.put("s", fpsShoot.getMoveSens());
                                    int[] fpsSens = fpsShoot.getFpsSens();
                                    int[] sens = new int[fpsSens.length];
                                    System.arraycopy(fpsSens, 0, sens, 0, fpsSens.length);
                                    // A copy of the sensitivity array, which Jackson encodes as a
                                    // MessagePack array of ints.
                                    v6Map.put("f", sens);

                                    v6Map.put("t", fpsShoot.getInterval());
                                    // The switch keys and the reset key are sent only when at
                                    // least one group has a non-empty first key; an empty reset
                                    // key is sent as "".
                                    List<List<Map<String, Object>>> fpsSwitchKey = convertFpsSwitchKey(fpsShoot.getSwitchKeys());
                                    if (fpsSwitchKey != null) {
                                        v6Map.put("sk", fpsSwitchKey);
                                        v6Map.put("rk", simplifyKeyName(fpsShoot.getResetKey()));
                                    }
                                }
                                break;

                            case 17:
                                KeyMappingData.MobaModeData mobaModeData = multiFunctionKey.getMobaModeData();
                                if (mobaModeData != null) {
                                    if (mobaModeData.getKeyFunction() == 3) {
                                        // Replaces the "m" put earlier: key function 3 sends 15
                                        // with "mm", function 2 sends 16 with "mp", and any other
                                        // function sends 17 with no extra map.
                                        multiFunctionKeyMap.put("m", 15);
                                        Map<String, Object> mmMap = new HashMap<>();
                                        multiFunctionKeyMap.put("mm", mmMap);
                                        mmMap.put("s", (int) (mobaModeData.getMouseRadius() * InjectGameManager.scaleY));
                                        mmMap.put("d", mobaModeData.getMobaMouseType());
                                        mmMap.put("r", mobaModeData.getSkillScope());
                                    } else if (mobaModeData.getKeyFunction() == 2) {
                                        multiFunctionKeyMap.put("m", 16);
                                        Map<String, Object> mpMap = new HashMap<>();
                                        multiFunctionKeyMap.put("mp", mpMap);
                                        mpMap.put("s", (int) (mobaModeData.getMoveRadius() * InjectGameManager.scaleY));
                                        mpMap.put("sp", mobaModeData.getMoveSpeed());
                                    } else {
                                        multiFunctionKeyMap.put("m", 17);
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        int isCopy = multiFunctionKey.getIsCopy();
                        if (isCopy == 1) {
                            KeyMappingData.CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                            if (copyNormalKey != null) {
                                // As in the JSON form, "ic" and "cp" appear together and only when
                                // the flag is 1 and a copy key exists.
                                multiFunctionKeyMap.put("ic", isCopy);
                                Map<String, Object> cpMap = new HashMap<>();
                                multiFunctionKeyMap.put("cp", cpMap);

                                String copyName = copyNormalKey.getKeyName();
                                copyName = simplifyKeyName(copyName);
                                cpMap.put("n", copyName);
                                cpMap.put("m", copyNormalKey.getKeyMode());

                                KeyMappingData.Position copyPosition = copyNormalKey.getPosition();
                                if (copyPosition != null) {
                                    cpMap.put("p", convert2Position2((int) copyPosition.getX(), (int) copyPosition.getY()));
                                }
                                int copyKeyMode = copyNormalKey.getKeyMode();
                                switch (copyKeyMode) {
                                    case 0:
                                    case 1:
                                        int copyContinuousClickTimes = copyNormalKey.getSeriesClickTimes();
                                        if (copyContinuousClickTimes > 0) {
                                            cpMap.put("c", copyContinuousClickTimes);
                                            cpMap.put("sm", copyNormalKey.getSeriesClickMode());
                                        } else {
                                            int copyKeyReleaseMouse = copyNormalKey.getReleaseMouse();
                                            if (copyKeyReleaseMouse == 1) {
                                                cpMap.put("rm", copyKeyReleaseMouse);
                                            }
                                        }
                                        break;
                                    case 8:
                                        float copylongPressClickValue = copyNormalKey.getLongClickTime();
                                        cpMap.put("lt", (int) (copylongPressClickValue * 10));
                                        break;
                                    case 9:
                                        int copySeperateValue = copyNormalKey.getSeparate();
                                        cpMap.put("sp", copySeperateValue);
                                        break;
                                    case 10:
                                        KeyMappingData.RangeClickProp copyRangleClickProp = copyNormalKey.getRangeClickProp();
                                        if (copyRangleClickProp != null) {
                                            Map<String, Object> v3Map = new HashMap<>();
                                            v3Map.put("s", (int) (copyRangleClickProp.getRockerSize() * InjectGameManager.scaleY));
                                            cpMap.put("v3", v3Map);
                                        }
                                        break;
                                    case 11:
                                        KeyMappingData.DirectionKey copyDirection = copyNormalKey.getDirectionKey();
                                        if (copyDirection != null) {
                                            Map<String, Object> v4Map = new HashMap<>();
                                            v4Map.put("m", copyDirection.getDirection());
                                            v4Map.put("s", (int) (copyDirection.getRadiusSize() * InjectGameManager.scaleY));
                                            v4Map.put("sp", copyDirection.getMoveSpeed());
                                            cpMap.put("v4", v4Map);
                                        }
                                        break;
                                    case 17:
                                        // The copy's moba fields come from the original key's moba
                                        // data, and the copy's "m" is replaced by 15, 16 or 17
                                        // just as the original's is.
                                        KeyMappingData.MobaModeData mobaModeData = multiFunctionKey.getMobaModeData();
                                        if (mobaModeData != null) {
                                            if (mobaModeData.getKeyFunction() == 3) {
                                                cpMap.put("m", 15);
                                                Map<String, Object> mmMap = new HashMap<>();
                                                cpMap.put("mm", mmMap);
                                                mmMap.put("s", (int) (mobaModeData.getMouseRadius() * InjectGameManager.scaleY));
                                                mmMap.put("d", mobaModeData.getMobaMouseType());
                                                mmMap.put("r", mobaModeData.getSkillScope());
                                            } else if (mobaModeData.getKeyFunction() == 2) {
                                                cpMap.put("m", 16);
                                                Map<String, Object> mpMap = new HashMap<>();
                                                cpMap.put("mp", mpMap);
                                                mpMap.put("s", (int) (mobaModeData.getMoveRadius() * InjectGameManager.scaleY));
                                                mpMap.put("sp", mobaModeData.getMoveSpeed());
                                            } else {
                                                cpMap.put("m", 17);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    if (LogUtils2.isDebug) {
                        LogUtils2.logInfo("IKeyBoardTemplate convert2IKeyTemplateByMsgpack map=" + new Gson().toJson(normalKeyMap));
                    }
                    // Each normal key becomes one chunk, so a template with many keys moves toward
                    // the 68-chunk limit one key at a time.
                    map = objectMapper.writeValueAsBytes(normalKeyMap);
                    allByte.add(map);
                }
            }

            KeyMappingData.OrientationKey orientationKey = keyTemplate.getOrientationKey();
            if (orientationKey != null) {
                KeyMappingData.Position position = orientationKey.getPosition();
                if (position != null) {
                    Map<String, Object> orientationMap = new HashMap<>();

                    String keyName = orientationKey.getKeyName();
                    keyName = simplifyKeyName(keyName);
                    orientationMap.put("n", keyName);
                    orientationMap.put("p", convert2Position2((int) position.getX(), (int) position.getY()));

                    orientationMap.put("rs", (int) (orientationKey.getRadiusSize() * InjectGameManager.scaleY));
                    int moveSpeed = orientationKey.getMoveSpeed();
                    orientationMap.put("ms", moveSpeed);

                    String bKey = orientationKey.getBottomKeyName();
                    bKey = simplifyKeyName(bKey);
                    String lKey = orientationKey.getLeftKeyName();
                    lKey = simplifyKeyName(lKey);
                    String rKey = orientationKey.getRightKeyName();
                    rKey = simplifyKeyName(rKey);
                    String tKey = orientationKey.getTopKeyName();
                    tKey = simplifyKeyName(tKey);
                    orientationMap.put("bk", bKey);
                    orientationMap.put("lk", lKey);
                    orientationMap.put("rk", rKey);
                    orientationMap.put("tk", tKey);

                    // Wrapping in a single-key map lets each chunk carry its own top-level name,
                    // since chunks are encoded and sent apart.
                    Map<String, Object> allOrientationMap = new HashMap<>();
                    allOrientationMap.put("ok", orientationMap);
                    if (LogUtils2.isDebug) {
                        LogUtils2.logInfo("IKeyBoardTemplate convert2IKeyTemplateByMsgpack map=" + new Gson().toJson(allOrientationMap));
                    }
                    map = objectMapper.writeValueAsBytes(allOrientationMap);
                    allByte.add(map);
                }
            }
            KeyMappingData.Mouse mouse = keyTemplate.getMouse();
            if (mouse != null) {
                KeyMappingData.Position position = mouse.getPosition();
                if (position != null) {
                    Map<String, Object> mouseMap = new HashMap<>();

                    String keyName = mouse.getKeyName();
                    keyName = simplifyKeyName(keyName);
                    mouseMap.put("n", keyName);
                    mouseMap.put("p", convert2Position2((int) position.getX(), (int) position.getY()));
                    int mouseMode = mouse.getMouseMode();
                    mouseMap.put("md", mouseMode);
                    mouseMap.put("rs", (int) (mouse.getRadiusSize() * InjectGameManager.scaleY));
                    if (mouseMode != 2) {
                        int borderRelease = mouse.getBorderRelease();
                        if (borderRelease == 1) {
                            mouseMap.put("br", borderRelease);
                        }
                    }

                    mouseMap.put("fs", mouse.getFirstSens());
                    String switchKey = mouse.getSwitchKey();
                    if (!TextUtils.isEmpty(switchKey)) {
                        switchKey = simplifyKeyName(switchKey);
                        mouseMap.put("ss", mouse.getSecondSens());
                        mouseMap.put("sk", switchKey);
                    }

                    Map<String, Object> allMouseMap = new HashMap<>();
                    allMouseMap.put("mo", mouseMap);
                    if (LogUtils2.isDebug) {
                        LogUtils2.logInfo("IKeyBoardTemplate convert2IKeyTemplateByMsgpack map=" + new Gson().toJson(allMouseMap));
                    }
                    map = objectMapper.writeValueAsBytes(allMouseMap);
                    allByte.add(map);
                }
            }
            MouseOpenBean mouseOpenBean = keyTemplate.getMouseOpenBean();
            if (mouseOpenBean != null) {
                List<String> keyOne = mouseOpenBean.getKeyOne();
                if (keyOne != null && keyOne.size() > 0) {
                    List<String> keyOneArray = new ArrayList<>();
                    for (String s : keyOne) {
                        if (!TextUtils.isEmpty(s)) {
                            s = simplifyKeyName(s);
                            keyOneArray.add(s);
                        }
                    }
                    // The group is sent even if every name was empty, as an empty list under "o".
                    Map<String, Object> allMouseOpenMap = new HashMap<>();
                    allMouseOpenMap.put("o", keyOneArray);
                    map = objectMapper.writeValueAsBytes(allMouseOpenMap);
                    allByte.add(map);
                }

                List<String> keyTwo = mouseOpenBean.getKeyTwo();
                if (keyTwo != null && keyTwo.size() > 0) {
                    List<String> keyTwoArray = new ArrayList<>();
                    for (String s : keyTwo) {
                        if (!TextUtils.isEmpty(s)) {
                            s = simplifyKeyName(s);
                            keyTwoArray.add(s);
                        }
                    }
                    Map<String, Object> allMouseOpenMap = new HashMap<>();
                    allMouseOpenMap.put("t", keyTwoArray);
                    map = objectMapper.writeValueAsBytes(allMouseOpenMap);
                    allByte.add(map);
                }
            }
            // The limit counts the common chunk too, so 60 keys plus common, "ok", "mo", "o" and
            // "t" make 65 and pass.
            if (allByte.size() <= 68) {
                return allByte;
            } else {
                FloatWindowManager.getInstance().showToast(StringHelper.getStringRes(R.string.key_max_value));
                return null;
            }
        }
        return null;
    }

    /**
     * Same content as convert2Position, built as a map for Jackson.
     */
    private static Map<String, Object> convert2Position2(int x, int y) {
        Map<String, Object> positionMap = new HashMap<>();
        positionMap.put("X", x);
        positionMap.put("Y", y);
        return positionMap;
    }

    /**
     * Mirrors convertGesture with maps and lists in place of Gson objects: the same base time from
     * the first gesture, the same fixed end time of 16 for single points, and the same fallback
     * when the last point is an action-1 point at (0, 0).
     */
    private static Map<String, Object> convertGesture2(KeyMappingData.GestureProp gestureProp) {
        Map<String, Object> gestureMap = new HashMap<>();
        List<KeyMappingData.NewGesture> gestureList = gestureProp.getGestureList();
        if (gestureList != null) {
            List<Object> gestureArrayMap = new ArrayList<>();
            gestureMap.put("gl", gestureArrayMap);
            long baseTime = 0;
            for (int i = 0; i < gestureList.size(); i++) {
                KeyMappingData.NewGesture newGesture = gestureList.get(i);
                if (newGesture != null) {
                    List<GesturePoint> posList = newGesture.getPosList();
                    if (posList != null) {
                        List<Object> singleGestureArr = new ArrayList<>();
                        gestureArrayMap.add(singleGestureArr);
                        GesturePoint startPoint = posList.get(0);
                        Map<String, Object> startPointMap = new HashMap<>();
                        singleGestureArr.add(startPointMap);
                        long time;
                        if (i == 0) {
                            baseTime = startPoint.getTime();
                        }
                        time = startPoint.getTime() - baseTime;
                        startPointMap.put("t", time);
                        startPointMap.put("x", (int) startPoint.getX());
                        startPointMap.put("y", (int) startPoint.getY());
                        Map<String, Object> endPointMap = new HashMap<>();
                        singleGestureArr.add(endPointMap);
                        if (posList.size() == 1) {
                            endPointMap.put("t", 16);
                            endPointMap.put("x", (int) startPoint.getX());
                            endPointMap.put("y", (int) startPoint.getY());
                        } else {
                            GesturePoint endPoint = posList.get(posList.size() - 1);
                            if (posList.size() > 2) {
                                if (endPoint.getAction() == 1) {
                                    if (endPoint.getX() == 0 && endPoint.getY() == 0) {
                                        endPoint = posList.get(posList.size() - 2);
                                    }
                                }
                            }
                            time = endPoint.getTime() - baseTime;
                            endPointMap.put("t", time);
                            endPointMap.put("x", (int) endPoint.getX());
                            endPointMap.put("y", (int) endPoint.getY());
                        }
                    }
                }
            }
        }
        return gestureMap;
    }

    /**
     * Returns one list per group whose first slot has a key, each entry holding the shortened name
     * as "k" and a copy of its sensitivities as "f". Returns null for a null array or when no
     * group qualifies. Names found in KeyAlias.hidCodeToName are replaced before shortening.
     */
    private static List<List<Map<String, Object>>> convertFpsSwitchKey(KeyMappingData.FpsSwitchKey[][] fpsSwitchKey) {
        if (fpsSwitchKey != null) {
            List<List<Map<String, Object>>> fpsSwitchArr = new ArrayList<>();
            for (KeyMappingData.FpsSwitchKey[] keyArr : fpsSwitchKey) {
                List<Map<String, Object>> fpsSwitchChildArr = new ArrayList<>();
                for (int i = 0; i < keyArr.length; i++) {
                    KeyMappingData.FpsSwitchKey key = keyArr[i];
                    if (i == 0) {
                        if (key == null || TextUtils.isEmpty(key.getKey())) {
                            break;
                        } else {
                            // The group list is added while still empty; the entries added to it
                            // below still show up because the same list object is held.
                            fpsSwitchArr.add(fpsSwitchChildArr);
                        }
                    }
                    if (key != null && !TextUtils.isEmpty(key.getKey())) {
                        String k = key.getKey();
                        String va = KeyAlias.hidCodeToName.get(k);
                        if (va != null) {
                            k = va;
                        }
                        Map<String, Object> keyMap = new HashMap<>();
                        keyMap.put("k", simplifyKeyName(k));
                        int[] fpsSens = key.getFpsSens();
                        int[] sens = new int[fpsSens.length];
                        System.arraycopy(fpsSens, 0, sens, 0, fpsSens.length);
                        keyMap.put("f", sens);
                        fpsSwitchChildArr.add(keyMap);
                    }
                }
            }
            if (fpsSwitchArr.size() > 0) {
                return fpsSwitchArr;
            }
        }
        return null;
    }

}
