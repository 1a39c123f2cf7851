/*
 * Converts an in-app KeyTemplate, which holds keys with multi-function modes, copy keys, gestures
 * and rockers, into three outgoing forms: a compact Gson JSON string, a list of MessagePack
 * chunks, and a binary block map keyed by function type. The nested I* classes mirror the
 * short-key JSON layout, and their alternate names let Gson also read the long names. Each
 * converter reads the screen size from AppState and the notch settings from ConfigManager for the
 * template's package, and scales sizes by InjectGameManager.scaleY. The binary path keeps a
 * running byte count in the static DirFunProtocol.totalSize. That count is reset at the start and
 * written into the head block last, so two binary conversions running at once would share it.
 */
package com.dortabex.center.bean;

import android.text.TextUtils;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData.CopyNormalKey;
import com.dortabex.center.bean.KeyMappingData.DirectionKey;
import com.dortabex.center.bean.KeyMappingData.FpsShoot;
import com.dortabex.center.bean.KeyMappingData.GestureProp;
import com.dortabex.center.bean.KeyMappingData.KeyTemplate;
import com.dortabex.center.bean.KeyMappingData.MultiFunctionKey;
import com.dortabex.center.bean.KeyMappingData.NewGesture;
import com.dortabex.center.bean.KeyMappingData.NormalKey;
import com.dortabex.center.bean.KeyMappingData.Position;
import com.dortabex.center.bean.KeyMappingData.RangeClickProp;
import com.dortabex.center.bean.KeyMappingData.Rocker;
import com.dortabex.center.bean.KeyMappingData.RockerRelateProp;
import com.dortabex.center.bean.KeyMappingData.RockerSeparationDirection;
import com.dortabex.center.bean.KeyMappingData.SlideScreenProp;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.ConfigManager;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.msgpack.jackson.dataformat.MessagePackFactory;

/**
 * 新的映射模板数据
 */
public class IKeyTemplate {

    /**
     * Gson writes the short name "ns" and accepts either "ns" or "normalKeyList" on read; the same
     * value/alternate pattern holds for every annotated field below.
     */
    @SerializedName(value = "ns", alternate = "normalKeyList")
    public List<INormalKey> ns;

    @SerializedName(value = "rs", alternate = "rockerList")
    public List<IRocker> rs;

    /**
     * The JSON converter writes "d" only when the delay is positive, so a missing key reads back
     * as 0. The MessagePack converter always writes it.
     */
    @SerializedName(value = "d", alternate = "delayed")
    public int delayed;

    /**
     * The converters fill this as the screen's long side, "*", then the short side, for example
     * "2340*1080".
     */
    @SerializedName(value = "s", alternate = "screenSize")
    public String s;

    //刘海偏移量
    public int no;

    /**
     * Maps a key name, after the THUMB_/GROUP_/KEY_ prefix handling in the converters, to the
     * one-byte code used by the binary protocol. The map is filled once when the class loads. A
     * name that is not found makes the binary encoder skip the key. Both the normal-key code and
     * the switch-key code come from here.
     */
    public static Map<String, Integer> customProtocolCodeMap = new HashMap<>();

    static{
        // Copy keys are encoded as this code with bit 0x80 set, so every code here stays below
        // 0x80 to keep the two apart.
        customProtocolCodeMap.put("X", 0x00);
        customProtocolCodeMap.put("Y", 0x01);
        customProtocolCodeMap.put("A", 0x02);
        customProtocolCodeMap.put("B", 0x03);
        customProtocolCodeMap.put("L1", 0x04);
        customProtocolCodeMap.put("L2", 0x05);
        customProtocolCodeMap.put("R1", 0x06);
        customProtocolCodeMap.put("R2", 0x07);
        customProtocolCodeMap.put("UP", 0x08);
        customProtocolCodeMap.put("DOWN", 0x09);
        customProtocolCodeMap.put("LEFT", 0x0A);
        customProtocolCodeMap.put("RIGHT", 0x0B);
        customProtocolCodeMap.put("L3", 0x0C);
        customProtocolCodeMap.put("R3", 0x0D);
        customProtocolCodeMap.put("BACK", 0x0E);
        // SELECT shares 0x0E with BACK, so the binary protocol cannot tell the two names apart.
        customProtocolCodeMap.put("SELECT", 0x0E);
        customProtocolCodeMap.put("L1_X", 0x0F);
        customProtocolCodeMap.put("L2_X", 0x10);
        customProtocolCodeMap.put("R1_X", 0x11);
        customProtocolCodeMap.put("R2_X", 0x12);
        customProtocolCodeMap.put("L1_Y", 0x13);
        customProtocolCodeMap.put("L2_Y", 0x14);
        customProtocolCodeMap.put("R1_Y", 0x15);
        customProtocolCodeMap.put("R2_Y", 0x16);
        customProtocolCodeMap.put("L1_A", 0x17);
        customProtocolCodeMap.put("L2_A", 0x18);
        customProtocolCodeMap.put("R1_A", 0x19);
        customProtocolCodeMap.put("R2_A", 0x1A);
        customProtocolCodeMap.put("L1_B", 0x1B);
        customProtocolCodeMap.put("L2_B", 0x1C);
        customProtocolCodeMap.put("R1_B", 0x1D);
        customProtocolCodeMap.put("R2_B", 0x1E);
        // These hold the same values that the rocker section of
        // convert2IKeyTemplateByCustomProtocol writes as the literals 0x20 and 0x21.
        customProtocolCodeMap.put("ROCKET_L", 0x20);
        customProtocolCodeMap.put("ROCKET_R", 0x21);
        customProtocolCodeMap.put("C", 0x22);
        customProtocolCodeMap.put("Z", 0x23);
        customProtocolCodeMap.put("D", 0x24);
        customProtocolCodeMap.put("ATTACK", 0x25);
    }


    /**
     * Matches one item of the "ns" array: a key name plus the functions bound to it. The
     * converters write the name into each "ks" entry rather than onto this object.
     */
    public static class INormalKey {

        @SerializedName(value = "n", alternate = "keyName")
        public String n;

        @SerializedName(value = "ks", alternate = "multiFunctionKeyList")
        public List<IMultiFunctionKey> ks;
    }


    /**
     * Matches one "ks" entry. The mode m decides which optional block the converters attach: 2
     * adds v, 3 adds v5, 6 adds v2, 10 adds v3, and 11 adds v4. The copy fields ic and cp can
     * appear alongside any mode.
     */
    public static class IMultiFunctionKey{

        @SerializedName(value = "m", alternate = "keyMode")
        public int m;

        @SerializedName(value = "n", alternate = "keyName")
        public String n;

        @SerializedName(value = "p", alternate = "position")
        public IPosition p;

        @SerializedName(value = "v", alternate = "relateProp")
        public IRockerRelateProp v;

        /**
         * Holds the raw float. The MessagePack and binary converters multiply it by ten and
         * truncate, so 1.5 is sent as 15 and 0.25 as 2.
         */
        @SerializedName(value = "lt", alternate = "longClickTime")
        public float lt;

        @SerializedName(value = "sp", alternate = "separate")
        public int sp;

        @SerializedName(value = "v2", alternate = "slideScreenProp")
        public ISlideScreenProp v2;

        @SerializedName(value = "v3", alternate = "rangeClickProp")
        public IRangeClickProp v3;

        @SerializedName(value = "v4", alternate = "directionKey")
        public IDirectionKey v4;

        /**
         * A value of 1 marks that cp holds a copy of this key. The converters emit cp only when
         * this is 1 and cp is non-null.
         */
        @SerializedName(value = "ic", alternate = "isCopy")
        public int ic;

        @SerializedName(value = "cp", alternate = "copyNormalKey")
        public ICopyNormalKey cp;

        /**
         * The binary encoder keeps only the low five bits of this value, so 31 is the largest
         * click count it can send, and 40 would arrive as 8.
         */
        @SerializedName(value = "c", alternate = "seriesClickTimes")
        public int c;

        /**
         * This field has no annotation, so Gson uses the field name "v5", which is also the key
         * the converters write for gestures.
         */
        public IGestureProp v5;
    }


    /**
     * Uses upper-case X and Y, the same keys that convert2Position writes.
     */
    public static class IPosition{
        public int X;
        public int Y;
    }


    /**
     * The binary encoder reads re == 2 as the extended joystick (0x20) and or == 1 as reversed
     * (0x10). The size s is multiplied by scaleY before it is sent.
     */
    public static class IRockerRelateProp{
        //关联摇杆
        @SerializedName(value = "re", alternate = "relateJostick")
        public int re;

        //是否同步
        @SerializedName(value = "sy", alternate = "synchro")
        public int sy;

        //距离
        @SerializedName(value = "s", alternate = "rockerSize")
        public int s;

        //是否映射对面
        @SerializedName(value = "or", alternate = "opposite")
        public int or;
    }


    /**
     * In the binary form, br == 0 sets flag 0x10, re == 2 sets 0x40, and r == 2 sets 0x20. The
     * sensitivity se is sent as a single byte.
     */
    public static class ISlideScreenProp{
        //边缘释放
        @SerializedName(value = "br", alternate = "borderRelease")
        public int br;

        //关联摇杆
        @SerializedName(value = "re", alternate = "relateJostick")
        public int re;


        /**
         * This size is scaled by scaleY and then packed into 12 bits in the binary form, so scaled
         * sizes of 4096 or more lose their high bits.
         */
        @SerializedName(value = "s", alternate = "rockerSize")
        public int s;

        //屏幕范围
        @SerializedName(value = "r", alternate = "screenRange")
        public int r;

        //灵敏度
        @SerializedName(value = "se", alternate = "sensitivity")
        public int se;
    }


    /**
     * The size is scaled by scaleY. The binary form sends it as two bytes, high byte first.
     */
    public static class IRangeClickProp{
        //距离大小
        @SerializedName(value = "s", alternate = "rangeSize")
        public int s;
    }


    /**
     * The Java names differ from the wire names here: the direction is held in a field called or
     * but travels under the key "m".
     */
    public static class IDirectionKey{

        /**
         * In the binary form the direction goes into the high nibble of one byte, and the low
         * nibble of that byte carries the top four bits of the radius.
         */
        @SerializedName(value = "m", alternate = "direction")
        public int or;

        /**
         * The radius is scaled by scaleY before it is encoded, and the binary form keeps 12 bits
         * of it.
         */
        @SerializedName(value = "s", alternate = "radiusSize")
        public int s;

        /**
         * The binary form sends only the low byte of the move speed.
         */
        @SerializedName(value = "sp", alternate = "moveSpeed")
        public int sp;
    }



    /**
     * Holds a second placement for a key. The converters handle modes 0, 1, 8, 9, 10 and 11 for
     * copies and ignore any other mode.
     */
    public static class ICopyNormalKey{

        @SerializedName(value = "n", alternate = "keyName")
        public String n;

        @SerializedName(value = "m", alternate = "keyMode")
        public int m;

        @SerializedName(value = "p", alternate = "position")
        public IPosition p;

        @SerializedName(value = "lt", alternate = "longClickTime")
        public float lt;

        @SerializedName(value = "sp", alternate = "separate")
        public int sp;

        @SerializedName(value = "v3", alternate = "rangeClickProp")
        public IRangeClickProp v3;

        @SerializedName(value = "v4", alternate = "directionKey")
        public IDirectionKey v4;
        /**
         * Copies in modes 0 and 1 use this value. The JSON converter writes it even when it is
         * zero, while the other converters need it to be positive.
         */
        @SerializedName(value = "c", alternate = "seriesClickTimes")
        public int c;
        /**
         * No converter in this class writes a gesture block for a copy key, so this field is only
         * ever read.
         */
        public IGestureProp v5;
    }

    /**
     * Each inner array is one stroke. The converters write just two points per stroke, its start
     * and its end, and keep at most 15 strokes.
     */
    public static class IGestureProp{
        public List<IGesturePoint[]> gl;//二维数组
    }

    /**
     * The converters write only t, x and y for each point. Here t is the time in milliseconds,
     * measured from the first point of the first stroke.
     */
    public static class IGesturePoint{
        public int x;
        public int y;
        public int t;
        public int a;
    }


    /**
     * Matches one "rs" item. Both text converters attach extra fields for modes 6 and 4, and the
     * binary encoder handles only modes 3, 4 and 6.
     */
    public static class IRocker{

        @SerializedName(value = "m", alternate = "rockerMode")
        public int m;

        @SerializedName(value = "p", alternate = "position")
        public IPosition p;

        @SerializedName(value = "s", alternate = "rockerSize")
        public int s;

        /**
         * The converters strip "ROCKET_" from the rocker type, so "ROCKET_L" is sent as "L".
         */
        @SerializedName(value = "t", alternate = "rockerType")
        public String t;

        /**
         * In the binary encoding of mode 3, an orientation of 2 sets bit 4 in the byte that
         * carries the size.
         */
        @SerializedName(value = "or", alternate = "orientation")
        public int or;

        @SerializedName(value = "r", alternate = "screenRange")
        public int r;

        @SerializedName(value = "se", alternate = "sensitivity")
        public int se;

        /**
         * Gson reads and writes private fields through reflection, so this field takes part in
         * serialisation like the public ones.
         */
        @SerializedName(value = "br", alternate = "borderRelease")
        private int br;

        /**
         * The converters use this only when the rocker mode is 6.
         */
        @SerializedName(value = "dir", alternate = "rockerSeparationDirection")
        public IRockerSeparationDirection dir;//摇杆分离：分离的方向
        //带压感
        @SerializedName(value = "c", alternate = "composite")
        public int c;
    }


    /**
     * Which positions are needed depends on m. The binary encoder needs all four for 1, top and
     * bottom for 2, and left and right for 3, and it encodes nothing when a needed position is
     * missing.
     */
    public static class IRockerSeparationDirection {

        @SerializedName(value = "m", alternate = "direction")
        public int m;//1=T 2=Y 3=H

        @SerializedName(value = "t", alternate = "top")
        public IPosition t;

        @SerializedName(value = "b", alternate = "bottom")
        public IPosition b;

        @SerializedName(value = "l", alternate = "left")
        public IPosition l;

        @SerializedName(value = "r", alternate = "right")
        public IPosition r;

    }


    //===============================================================
    private static JsonObject convert2Position(int x, int y){
        // Builds the {"X":x,"Y":y} object. Callers pass float positions cast to int, which
        // truncates them, so 100.7 becomes 100.
        JsonObject jsonPosition = new JsonObject();
        jsonPosition.addProperty("X", x);
        jsonPosition.addProperty("Y", y);
        return jsonPosition;
    }
    /**
     * Map twin of convert2Position, used for the MessagePack form. Jackson writes the boxed
     * Integers as a MessagePack map.
     */
    private static Map<String, Object> convert2Position2(int x, int y){
        Map<String, Object> jsonPosition = new HashMap<>();
        jsonPosition.put("X", x);
        jsonPosition.put("Y", y);
        return jsonPosition;
    }

    /**
     * 转json
     */
    public static String convert2IKeyTemplateByJson(KeyTemplate keyTemplate){
        // A null template gives a null result rather than an empty JSON object.
        if(keyTemplate == null) return null;
        JsonObject template = new JsonObject();

        if(keyTemplate.getDelayed() > 0){
            template.addProperty("d", keyTemplate.getDelayed());
        }
        //屏幕大小
        template.addProperty("s", AppState.screenLongSide + "*" + AppState.screenShortSide);

        //刘海偏移量
        Configuration configuration = ConfigManager.getInstance().getConfiguration(keyTemplate.getPackageName());
        // The notch offset is the notch size when the display status is 2 or 3, and 0 otherwise.
        // The configuration is used without a null check, so one must exist for the template's
        // package name.
        template.addProperty("no", configuration.getDisplayStatus()==3?
                configuration.getNotchSize()
                :
                configuration.getDisplayStatus() == 2?
                        configuration.getNotchSize()
                        :
                        0);

        // The "ns" array is created only when the list is non-empty, so a template without keys
        // produces no "ns" key at all.
        List<NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
        if(normalKeyList !=null && normalKeyList.size() > 0){
            JsonArray ns = new JsonArray();
            template.add("ns", ns);
            for(NormalKey normalKey : normalKeyList){
                if(normalKey != null){
                    JsonObject JsonNormalKey = new JsonObject();
                    // The object is added before its contents are known, so a non-null key with no
                    // multi-function entries still appears as an empty {}.
                    ns.add(JsonNormalKey);

                    List<MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
                    if(multiFunctionKeyList != null && multiFunctionKeyList.size() > 0){
                        JsonArray ks = new JsonArray();
                        JsonNormalKey.add("ks", ks);
                        // Each function becomes its own "ks" item and repeats the parent key's
                        // name, so two functions on key A give two items named "A".
                        for(MultiFunctionKey multiFunctionKey : multiFunctionKeyList){
                            if(multiFunctionKey != null){
                                JsonObject JsonKs = new JsonObject();
                                ks.add(JsonKs);
                                String keyName = normalKey.getKeyName();

                                String keyTemp ="";
                                // Normalises the key name, which must be non-null. For example,
                                // "KEY_THUMB_L" becomes "L3", "GROUP_X" becomes "X", and "KEY_A"
                                // becomes "A". The msgpack and binary converters repeat this exact
                                // rule, so any change must be made in all of them.
                                if(keyName.contains("THUMB_")){
                                    keyTemp = keyName.replace("KEY_THUMB_", "");
                                    keyName = keyTemp + "3";
                                }else if(keyName.contains("GROUP_")){
                                    keyName = keyName.replace("GROUP_", "");
                                }else {
                                    keyName = keyName.replace("KEY_", "");
                                }

                                JsonKs.addProperty("n", keyName);
                                JsonKs.addProperty("m", multiFunctionKey.getKeyMode());

                                Position position = multiFunctionKey.getPosition();
                                if(position !=null){
                                    JsonKs.add("p", convert2Position((int)position.getX(), (int)position.getY()));
                                }
                                // Modes without a case here, such as 4, 5 or 7, produce only n, m
                                // and p.
                                switch (multiFunctionKey.getKeyMode()){
                                    case 0:
                                    case 1://连点
                                        // Modes 0 and 1 share this branch. The click count is
                                        // written only when it is positive, so a plain click
                                        // carries no "c".
                                        if(multiFunctionKey.getSeriesClickTimes() > 0){
                                            JsonKs.addProperty("c", multiFunctionKey.getSeriesClickTimes());
                                        }
                                        break;
                                    case 2:
                                        RockerRelateProp relateProp = multiFunctionKey.getRelateProp();
                                        if(relateProp != null){
                                            JsonObject v = new JsonObject();
                                            JsonKs.add("v", v);
                                            v.addProperty("re", relateProp.getRelateJostick());

                                            // The size is multiplied by the vertical scale and
                                            // truncated, so a size of 200 at scaleY 1.5 is written
                                            // as 300.
                                            int rockerSize = (int) (relateProp.getRockerSize() * InjectGameManager.scaleY);
                                            v.addProperty("s", rockerSize);

                                            v.addProperty("or", relateProp.getOpposite());
                                        }
                                        break;
                                    case 3:
                                        // Gestures are written only when isLowVersionK1W1() is
                                        // false. Otherwise the entry falls back to mode 1 (series
                                        // click).
                                        if (!BluetoothDeviceUtils.isLowVersionK1W1()){
                                            GestureProp gestureProp = multiFunctionKey.getGestureProp();
                                            if(gestureProp !=null){
                                                // convertGesture keeps at most 15 strokes and
                                                // reduces each stroke to its first and last point.
                                                JsonKs.add("v5",convertGesture(gestureProp));
                                                JsonKs.addProperty("gm",multiFunctionKey.getGestureMode());
                                                JsonKs.addProperty("gc",multiFunctionKey.getGestureCount());
                                                JsonKs.addProperty("ci",multiFunctionKey.getCycleInterval());
                                            }
                                        }else {
                                            //不支持的设备,转换为连点
                                            multiFunctionKey.setKeyMode(1);
                                            // setKeyMode also changes the caller's KeyTemplate, so
                                            // later conversions of the same template see mode 1.
                                            // addProperty replaces the "m" value written earlier.
                                            JsonKs.addProperty("m", multiFunctionKey.getKeyMode());
                                        }
                                        break;
                                    case 6:
                                        SlideScreenProp slideScreenProp = multiFunctionKey.getSlideScreenProp();
                                        if(slideScreenProp != null){
                                            JsonObject v2 = new JsonObject();
                                            JsonKs.add("v2", v2);
                                            v2.addProperty("re", slideScreenProp.getRelateJostick());
                                            v2.addProperty("r", slideScreenProp.getScreenRange());

                                            int rockerSize = (int) (slideScreenProp.getRockerSize() * InjectGameManager.scaleY);
                                            v2.addProperty("s", rockerSize);

                                            v2.addProperty("se", slideScreenProp.getSensitivity());
                                            v2.addProperty("br", slideScreenProp.getBorderRelease());
                                        }
                                        break;
                                    case 8:
                                        // The JSON form keeps the raw float, unlike the
                                        // scaled-by-ten integer in the other two forms.
                                        JsonKs.addProperty("lt", multiFunctionKey.getLongClickTime());
                                        break;
                                    case 9:
                                        JsonKs.addProperty("sp", multiFunctionKey.getSeparate());
                                        break;
                                    case 10:
                                        RangeClickProp rangeClickProp = multiFunctionKey.getRangeClickProp();
                                        if(rangeClickProp != null){
                                            JsonObject v3 = new JsonObject();
                                            JsonKs.add("v3", v3);

                                            int rockerSize = (int) (rangeClickProp.getRockerSize() * InjectGameManager.scaleY);
                                            v3.addProperty("s", rockerSize);
                                        }
                                        break;
                                    case 11:
                                        DirectionKey directionKey = multiFunctionKey.getDirectionKey();
                                        if(directionKey != null){
                                            JsonObject v4 = new JsonObject();
                                            JsonKs.add("v4", v4);

                                            v4.addProperty("m", directionKey.getDirection());

                                            int radiusSize = (int) (directionKey.getRadiusSize() * InjectGameManager.scaleY);
                                            v4.addProperty("s", radiusSize);

                                            v4.addProperty("sp", directionKey.getMoveSpeed());
                                        }
                                        break;
                                    case 12:
                                        KeyMappingData.FpsShoot fpsShoot = multiFunctionKey.getFpsShoot();
                                        if(fpsShoot != null){
                                            JsonObject v6 = new JsonObject();
                                            JsonKs.add("v6", v6);

                                            v6.addProperty("s", fpsShoot.getMoveSens());

                                            int[] fpsSens = fpsShoot.getFpsSens();
                                            JsonArray f = new JsonArray();
                                            // getFpsSens() must be non-null. Every value is
                                            // copied, while the binary form sends only the first
                                            // value.
                                            for(int sc : fpsSens){
                                                f.add(sc);
                                            }
                                            v6.add("f", f);

                                            v6.addProperty("t", fpsShoot.getInterval());

                                            v6.addProperty("re",fpsShoot.getRelateJostick());
                                        }
                                        break;

                                }

                                int isCopy = multiFunctionKey.getIsCopy();
                                // Copies are sent only when ic is exactly 1, the device is not
                                // low-version, and cp is non-null. Only then are "ic" and "cp"
                                // written.
                                if(isCopy==1 && !BluetoothDeviceUtils.isLowVersionK1W1()){
                                    CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                                    if(copyNormalKey != null){
                                        JsonKs.addProperty("ic", isCopy);
                                        JsonObject cp = new JsonObject();
                                        JsonKs.add("cp", cp);
                                        keyName = copyNormalKey.getKeyName();
                                        // The copy's name drops "KEY_" and shortens "copy" to "c",
                                        // so "KEY_Acopy" becomes "Ac". The THUMB and GROUP rules
                                        // do not apply to copies.
                                        keyName = keyName.replace("KEY_", "").replace("copy","c");
                                        cp.addProperty("n", keyName);
                                        cp.addProperty("m", copyNormalKey.getKeyMode());
                                        position = copyNormalKey.getPosition();
                                        if(position != null){
                                            cp.add("p", convert2Position((int)position.getX(), (int)position.getY()));
                                        }
                                        // The copy's own mode chooses its extra fields. Unlike the
                                        // main key, modes 0 and 1 write "c" even when it is zero.
                                        switch (copyNormalKey.getKeyMode()){
                                            case 0:
                                            case 1://连点
                                                cp.addProperty("c", copyNormalKey.getSeriesClickTimes());
                                                break;
                                            case 8://长按
                                                cp.addProperty("lt", copyNormalKey.getLongClickTime());
                                                break;
                                            case 9://分离键
                                                cp.addProperty("sp", copyNormalKey.getSeparate());
                                                break;
                                            case 10:
                                                RangeClickProp rangeClickProp = copyNormalKey.getRangeClickProp();
                                                if(rangeClickProp != null){
                                                    JsonObject v3 = new JsonObject();
                                                    int rockerSize = (int) (rangeClickProp.getRockerSize() * InjectGameManager.scaleY);

                                                    v3.addProperty("s", rockerSize);
                                                    cp.add("v3", v3);
                                                }
                                                break;
                                            case 11:
                                                DirectionKey directionKey = copyNormalKey.getDirectionKey();
                                                if(directionKey != null){
                                                    JsonObject v4 = new JsonObject();
                                                    v4.addProperty("m", directionKey.getDirection());
                                                    int radiusSize = (int) (directionKey.getRadiusSize() * InjectGameManager.scaleY);
                                                    v4.addProperty("s", radiusSize);
                                                    v4.addProperty("sp", directionKey.getMoveSpeed());

                                                    cp.add("v4", v4);
                                                }
                                                break;

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // All rockers go into the single "rs" array, which is present only when the list is
        // non-empty.
        List<Rocker> rockerList = keyTemplate.getRockerList();
        if(rockerList != null && rockerList.size() > 0){
            JsonArray rs = new JsonArray();
            template.add("rs", rs);
            for(Rocker rocker : rockerList){
                if(rocker != null){
                    JsonObject JsonRs = new JsonObject();
                    rs.add(JsonRs);

                    Position position = rocker.getPosition();
                    if(position != null){
                        JsonRs.add("p", convert2Position((int)position.getX(), (int)position.getY()));
                    }
                    JsonRs.addProperty("m", rocker.getRockerMode());
                    // The rocker type must be non-null. "s" is written for every rocker whatever
                    // its mode.
                    JsonRs.addProperty("t", rocker.getRockerType().replace("ROCKET_",""));
                    JsonRs.addProperty("or", rocker.getOrientation());

                    int rockerSize = (int) (rocker.getRockerSize() * InjectGameManager.scaleY);
                    JsonRs.addProperty("s", rockerSize);

                    // Only the separation mode (6) and mode 4 add extra fields here.
                    switch (rocker.getRockerMode()){
                        //摇杆分离
                        case 6:
                            RockerSeparationDirection rockerSeparationDirection = rocker.getRockerSeparationDirection();
                            if (rockerSeparationDirection!=null){
                                JsonObject dir = new JsonObject();
                                JsonRs.add("dir", dir);
                                // Each side position is written only when it is set, so a mode-2
                                // rocker might carry just "t" and "b".
                                dir.addProperty("m",rockerSeparationDirection.getDirection());
                                Position top = rockerSeparationDirection.getTop();
                                Position bottom = rockerSeparationDirection.getBottom();
                                Position left = rockerSeparationDirection.getLeft();
                                Position right = rockerSeparationDirection.getRight();
                                if (top!=null){
                                    dir.add("t",convert2Position((int)top.getX(), (int)top.getY()));
                                }
                                if (bottom!=null){
                                    dir.add("b",convert2Position((int)bottom.getX(), (int)bottom.getY()));
                                }
                                if (left!=null){
                                    dir.add("l",convert2Position((int)left.getX(), (int)left.getY()));
                                }
                                if (right!=null){
                                    dir.add("r",convert2Position((int)right.getX(), (int)right.getY()));
                                }
                            }

                            break;
                        case 4:
                            // For mode 4 the screen range, border release and sensitivity are
                            // written unscaled.
                            JsonRs.addProperty("r", rocker.getScreenRange());
                            JsonRs.addProperty("br", rocker.getBorderRelease());
                            JsonRs.addProperty("se", rocker.getSensitivity());

                            String switchKey = rocker.getSwitchKey();
                            // The second sensitivity and the switch key are sent only when a
                            // switch key is set and the device is not low-version. The name uses
                            // the same THUMB/GROUP/KEY rule as the key names.
                            if(!TextUtils.isEmpty(switchKey) && !BluetoothDeviceUtils.isLowVersionK1W1()){
                                JsonRs.addProperty("sse", rocker.getSecondSens());
                                if(switchKey.contains("THUMB_")){
                                    switchKey = switchKey.replace("KEY_THUMB_", "");
                                    switchKey = switchKey + "3";
                                }else if(switchKey.contains("GROUP_")){
                                    switchKey = switchKey.replace("GROUP_", "");
                                }else {
                                    switchKey = switchKey.replace("KEY_", "");
                                }
                                JsonRs.addProperty("sk", switchKey);
                            }
                            break;
                    }

                }
            }
        }

        // toString gives compact JSON with no spaces.
        return template.toString();
    }


    /**
     * Returns the template split into MessagePack chunks. The first chunk is the header (d, s,
     * no), then one chunk for each normal key that has functions, then one chunk for all the
     * rockers. It returns null for a null template, and also when there are more than 68 chunks.
     * Jackson serialisation errors are passed to the caller.
     */
    public static List<byte[]> convert2IKeyTemplateByMsgpack(KeyTemplate keyTemplate) throws JsonProcessingException {
        if(keyTemplate == null) return null;

        List<byte[]> templateList = new ArrayList<>();
        // Jackson with the MessagePack factory writes the Maps and arrays as MessagePack maps and
        // arrays rather than as text.
        ObjectMapper objectMapper = new ObjectMapper(new MessagePackFactory());

        Map<String, Object> template = null;

        template = new HashMap<>();
        // "d" is always written here, even when it is zero.
        template.put("d", keyTemplate.getDelayed());

        //屏幕大小
        template.put("s", AppState.screenLongSide + "*" + AppState.screenShortSide);

        //刘海偏移量
        Configuration configuration = ConfigManager.getInstance().getConfiguration(keyTemplate.getPackageName());
        // Same notch rule as the JSON converter: status 2 or 3 sends the notch size, and any other
        // status sends 0.
        template.put("no", configuration.getDisplayStatus()==3?
                configuration.getNotchSize()
                :
                configuration.getDisplayStatus() == 2?
                        configuration.getNotchSize()
                        :
                        0);

        // The header is serialised at once. That lets the template variable be reused for each
        // later chunk without changing these bytes.
        templateList.add(objectMapper.writeValueAsBytes(template));

        List<NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
        if(normalKeyList !=null && normalKeyList.size() > 0){
            // The gesture count runs across all keys, so the limit of five applies to the whole
            // template and not to each key.
            int gestureCount=0;
            for(NormalKey normalKey : normalKeyList){
                if(normalKey != null){
                    List<MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
                    if(multiFunctionKeyList != null && multiFunctionKeyList.size() > 0){
                        // Each normal key gets a new map holding only "ks", and each map becomes
                        // its own chunk.
                        template = new HashMap<>();
                        List<Map<String, Object>> ks = new ArrayList<>();
                        template.put("ks", ks);
                        for(MultiFunctionKey multiFunctionKey : multiFunctionKeyList){
                            if(multiFunctionKey != null){
                                Map<String, Object> JsonKs = new HashMap<>();
                                ks.add(JsonKs);
                                String keyName = normalKey.getKeyName();

                                String keyTemp ="";
                                if(keyName.contains("THUMB_")){
                                    keyTemp = keyName.replace("KEY_THUMB_", "");
                                    keyName = keyTemp + "3";
                                }else if(keyName.contains("GROUP_")){
                                    keyName = keyName.replace("GROUP_", "");
                                }else {
                                    keyName = keyName.replace("KEY_", "");
                                }
                                JsonKs.put("n", keyName);
                                JsonKs.put("m", multiFunctionKey.getKeyMode());

                                Position position = multiFunctionKey.getPosition();
                                if(position !=null){
                                    // Positions are truncated to int, the same as in the JSON
                                    // form.
                                    JsonKs.put("p", convert2Position2((int)position.getX(), (int)position.getY()));
                                }
                                switch (multiFunctionKey.getKeyMode()){
                                    case 0:
                                    case 1://连点
                                        int seriesClickTimes = multiFunctionKey.getSeriesClickTimes();
                                        // The series click mode "sm" goes out only together with a
                                        // positive count "c". The JSON form never writes "sm".
                                        if(seriesClickTimes > 0){
                                            JsonKs.put("c", seriesClickTimes);
                                            JsonKs.put("sm", multiFunctionKey.getSeriesClickMode());
                                        }
                                        break;
                                    case 2:
                                        RockerRelateProp relateProp = multiFunctionKey.getRelateProp();
                                        if(relateProp != null){
                                            Map<String, Object> v = new HashMap<>();
                                            JsonKs.put("v", v);
                                            v.put("re", relateProp.getRelateJostick());

                                            int rockerSize = (int) (relateProp.getRockerSize() * InjectGameManager.scaleY);
                                            v.put("s", rockerSize);

                                            v.put("or", relateProp.getOpposite());

                                        }
                                        break;
                                    case 3:
                                        // Only the first five gesture entries, counted across the
                                        // template, get gesture data. A sixth still goes out with
                                        // m = 3 and its position but no "v5". The count goes up
                                        // whether or not the device is low-version.
                                        if (gestureCount<5){
                                            if (!BluetoothDeviceUtils.isLowVersionK1W1()){
                                                GestureProp gestureProp = multiFunctionKey.getGestureProp();
                                                if(gestureProp !=null){
                                                    JsonKs.put("v5",convertGesture2(gestureProp));
                                                    JsonKs.put("gm",multiFunctionKey.getGestureMode());
                                                    JsonKs.put("gc",multiFunctionKey.getGestureCount());
                                                    JsonKs.put("ci",multiFunctionKey.getCycleInterval());
                                                }
                                            }else {
                                                //不支持的设备,转换为连点
                                                multiFunctionKey.setKeyMode(1);
                                                JsonKs.put("m", multiFunctionKey.getKeyMode());
                                            }
                                        }
                                        gestureCount++;
                                        break;
                                    case 6:
                                        SlideScreenProp slideScreenProp = multiFunctionKey.getSlideScreenProp();
                                        if(slideScreenProp != null){
                                            Map<String, Object> v2 = new HashMap<>();
                                            JsonKs.put("v2", v2);
                                            v2.put("re", slideScreenProp.getRelateJostick());
                                            v2.put("r", slideScreenProp.getScreenRange());

                                            int rockerSize = (int) (slideScreenProp.getRockerSize() * InjectGameManager.scaleY);
                                            v2.put("s", rockerSize);

                                            v2.put("se", slideScreenProp.getSensitivity());
                                            v2.put("br", slideScreenProp.getBorderRelease());
                                        }
                                        break;
                                    case 8:
                                        // Tenths as an integer: a time of 2.35 gives 23.5, which
                                        // is truncated to 23.
                                        JsonKs.put("lt", (int)(multiFunctionKey.getLongClickTime()*10));
                                        break;
                                    case 9:
                                        JsonKs.put("sp", multiFunctionKey.getSeparate());
                                        break;
                                    case 10:
                                        RangeClickProp rangeClickProp = multiFunctionKey.getRangeClickProp();
                                        if(rangeClickProp != null){
                                            Map<String, Object> v3 = new HashMap<>();
                                            JsonKs.put("v3", v3);

                                            int rockerSize = (int) (rangeClickProp.getRockerSize() * InjectGameManager.scaleY);
                                            v3.put("s", rockerSize);
                                        }
                                        break;
                                    case 11:
                                        DirectionKey directionKey = multiFunctionKey.getDirectionKey();
                                        if(directionKey != null){
                                            Map<String, Object> v4 = new HashMap<>();
                                            JsonKs.put("v4", v4);

                                            v4.put("m", directionKey.getDirection());

                                            int radiusSize = (int) (directionKey.getRadiusSize() * InjectGameManager.scaleY);
                                            v4.put("s", radiusSize);

                                            v4.put("sp", directionKey.getMoveSpeed());
                                        }
                                        break;
                                    case 12:
                                        KeyMappingData.FpsShoot fpsShoot = multiFunctionKey.getFpsShoot();
                                        if(fpsShoot != null){
                                            Map<String, Object> v6 = new HashMap<>();
                                            JsonKs.put("v6", v6);

                                            v6.put("s", fpsShoot.getMoveSens());

                                            int[] fpsSens = fpsShoot.getFpsSens();
                                            int[] f = new int[fpsSens.length];
                                            // The values are copied into a new array, and Jackson
                                            // writes an int[] as a MessagePack array.
                                            System.arraycopy(fpsSens, 0, f, 0, fpsSens.length);
                                            v6.put("f", f);
                                            v6.put("t", fpsShoot.getInterval());

                                            v6.put("re",fpsShoot.getRelateJostick());
                                        }
                                        break;

                                }

                                int isCopy = multiFunctionKey.getIsCopy();
                                // Only ic == 1 is handled. Unlike the JSON form, there is no
                                // device-version check, and the copy's name is sent exactly as
                                // stored.
                                switch (isCopy){
                                    case 1:
                                        CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                                        if(copyNormalKey != null){
                                            JsonKs.put("ic", isCopy);
                                            Map<String, Object> cp = new HashMap<>();
                                            JsonKs.put("cp", cp);
                                            cp.put("n", copyNormalKey.getKeyName());
                                            cp.put("m", copyNormalKey.getKeyMode());
                                            position = copyNormalKey.getPosition();
                                            if(position != null){
                                                cp.put("p", convert2Position2((int) position.getX(), (int) position.getY()));
                                            }
                                            switch (copyNormalKey.getKeyMode()){
                                                case 0:
                                                case 1://连点
                                                    // A copy's click count and mode are sent under the
                                                    // same rule as the main key: only when the count is
                                                    // positive.
                                                    int seriesClickTimes = copyNormalKey.getSeriesClickTimes();
                                                    if(seriesClickTimes > 0){
                                                        cp.put("c", seriesClickTimes);
                                                        cp.put("sm", copyNormalKey.getSeriesClickMode());
                                                    }
                                                    break;
                                                case 8://长按
                                                    cp.put("lt", (int)(copyNormalKey.getLongClickTime()*10));
                                                    break;
                                                case 9://分离键
                                                    cp.put("sp", copyNormalKey.getSeparate());
                                                    break;
                                                case 10:
                                                    RangeClickProp rangeClickProp = copyNormalKey.getRangeClickProp();
                                                    if(rangeClickProp != null){
                                                        Map<String, Object> v3 = new HashMap<>();
                                                        int rockerSize = (int) (rangeClickProp.getRockerSize() * InjectGameManager.scaleY);

                                                        v3.put("s", rockerSize);
                                                        cp.put("v3", v3);
                                                    }
                                                    break;
                                                case 11:
                                                    DirectionKey directionKey = copyNormalKey.getDirectionKey();
                                                    if(directionKey != null){
                                                        Map<String, Object> v4 = new HashMap<>();
                                                        v4.put("m", directionKey.getDirection());

                                                        int radiusSize = (int) (directionKey.getRadiusSize() * InjectGameManager.scaleY);
                                                        v4.put("s", radiusSize);
                                                        v4.put("sp", directionKey.getMoveSpeed());

                                                        cp.put("v4", v4);
                                                    }
                                                    break;
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                        // The Gson rendering is built only when logging is enabled, so the logs
                        // show each chunk as readable JSON.
                        if (LogUtils2.logEnabled){
                            String gson = new Gson().toJson(template);
                            LogUtils2.logInfo("IKeyTemplate convert2IKeyTemplateByMsgpack map="+gson);
                            LogUtils2.writeMappingLog("IKeyTemplate map="+gson);
                        }

                        // A non-null key with a null or empty function list produces no chunk, so
                        // chunks line up only with keys that have functions.
                        templateList.add(objectMapper.writeValueAsBytes(template));
                    }
                }
            }
            // The toast appears when six or more gesture entries were found, which is when some
            // were dropped. It is posted to the main thread because a Toast needs a Looper thread.
            if (gestureCount>5){
                ZApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ZApplication.getAppContext(), "手势录制不能超过5个!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        List<Rocker> rockerList = keyTemplate.getRockerList();
        if(rockerList != null && rockerList.size() > 0){
            // All rockers share one chunk, unlike keys, which get one chunk each.
            template = new HashMap<>();
            List<Map<String, Object>> rs = new ArrayList<>();
            template.put("rs", rs);
            for(Rocker rocker : rockerList){
                if(rocker != null){
                    Map<String, Object> JsonRs = new HashMap<>();
                    rs.add(JsonRs);

                    Position position = rocker.getPosition();
                    if(position != null){
                        JsonRs.put("p", convert2Position2((int)position.getX(), (int)position.getY()));
                    }
                    JsonRs.put("m", rocker.getRockerMode());
                    // Same prefix stripping and size scaling as the JSON form, so "ROCKET_R" is
                    // sent as "R".
                    JsonRs.put("t", rocker.getRockerType().replace("ROCKET_", ""));
                    JsonRs.put("or", rocker.getOrientation());

                    int rockerSize = (int) (rocker.getRockerSize() * InjectGameManager.scaleY);
                    JsonRs.put("s", rockerSize);

                    switch (rocker.getRockerMode()){
                        case 6:
                            RockerSeparationDirection rockerSeparationDirection = rocker.getRockerSeparationDirection();
                            if (rockerSeparationDirection!=null){
                                Map<String, Object> dir = new HashMap<>();
                                JsonRs.put("dir", dir);
                                dir.put("m",rockerSeparationDirection.getDirection());
                                Position top = rockerSeparationDirection.getTop();
                                Position bottom = rockerSeparationDirection.getBottom();
                                Position left = rockerSeparationDirection.getLeft();
                                Position right = rockerSeparationDirection.getRight();
                                if (top!=null){
                                    dir.put("t",convert2Position2((int)top.getX(), (int)top.getY()));
                                }
                                if (bottom!=null){
                                    dir.put("b",convert2Position2((int)bottom.getX(), (int)bottom.getY()));
                                }
                                if (left!=null){
                                    dir.put("l",convert2Position2((int)left.getX(), (int)left.getY()));
                                }
                                if (right!=null){
                                    dir.put("r",convert2Position2((int)right.getX(), (int)right.getY()));
                                }
                            }
                            break;
                        case 4:
                            JsonRs.put("r", rocker.getScreenRange());
                            JsonRs.put("br", rocker.getBorderRelease());
                            JsonRs.put("se", rocker.getSensitivity());

                            String switchKey = rocker.getSwitchKey();
                            // The switch key is sent only when it is non-empty and the device is
                            // not low-version, and "sse" goes with it. The THUMB/GROUP/KEY rule
                            // matches the one used for key names.
                            if(!TextUtils.isEmpty(switchKey) && !BluetoothDeviceUtils.isLowVersionK1W1()){
                                JsonRs.put("sse", rocker.getSecondSens());
                                if(switchKey.contains("THUMB_")){
                                    switchKey = switchKey.replace("KEY_THUMB_", "");
                                    switchKey = switchKey + "3";
                                }else if(switchKey.contains("GROUP_")){
                                    switchKey = switchKey.replace("GROUP_", "");
                                }else {
                                    switchKey = switchKey.replace("KEY_", "");
                                }
                                JsonRs.put("sk", switchKey);
                            }
                            break;
                    }

                }
            }
            // If every rocker entry was null, the list stays empty and no rocker chunk is added.
            if (rs.size()>0){
                if (LogUtils2.logEnabled){
                    String gson = new Gson().toJson(template);
                    LogUtils2.logInfo("IKeyTemplate convert2IKeyTemplateByMsgpack map="+gson);
                    LogUtils2.writeMappingLog("IKeyTemplate map="+gson);
                }
                templateList.add(objectMapper.writeValueAsBytes(template));
            }
        }
        int totalSize = templateList.size();
        // The header counts toward the limit, so a header plus 67 key chunks (68) passes, while a
        // header, 67 keys and a rocker chunk (69) is refused. In that case the user sees the
        // key_max_value tip and gets null.
        if (totalSize>68){
            FloatWindowManager.getInstance().showHandleTips(StringHelper.getStringRes(R.string.key_max_value));
            return null;
        }

        return templateList;
    }

    /**
     * Builds the MessagePack gesture map {"gl": [[start, end], ...]} from at most 15 strokes.
     * Times are measured from the first point of stroke 0. If stroke 0 or its point list is null,
     * startTime stays 0, and later strokes carry their raw timestamps.
     */
    private static Map<String, Object> convertGesture2(GestureProp gestureProp){
        Map<String, Object> JsonGestureProp = new HashMap<>();
        List<NewGesture> gestureList = gestureProp.getGestureList();
        if(gestureList != null){
            List<Object> gl = new ArrayList<>();
            JsonGestureProp.put("gl", gl);
            long startTime = 0;//实际起始时间
            int size = gestureList.size();
            // Strokes beyond the fifteenth are dropped, so a 20-stroke gesture sends strokes 0 to
            // 14.
            if (size > 15) {
                size = 15;
            }
            for (int i=0; i<size;i++){
                NewGesture newGesture = gestureList.get(i);
                if (newGesture!=null){
                    //开始的时间点
                    List<GesturePoint> list = newGesture.getPosList();
                    if (list!=null){
                        List<Object> temp = new ArrayList<>();
                        gl.add(temp);

                        // Each non-null point list must hold at least one point; an empty list
                        // throws IndexOutOfBoundsException here.
                        GesturePoint gesturePoint = list.get(0);
                        Map<String, Object> tempGesturePoint = new HashMap<>();
                        temp.add(tempGesturePoint);
                        // The time origin comes only from stroke 0, so every later stroke is timed
                        // against that same origin.
                        if (i==0){
                            startTime = gesturePoint.getTime();
                        }

                        // If stroke 0 starts at 1000 ms and this stroke starts at 1250 ms, the
                        // start point gets t = 250.
                        tempGesturePoint.put("t",gesturePoint.getTime()-startTime);
                        tempGesturePoint.put("x",(int)gesturePoint.getX());
                        tempGesturePoint.put("y",(int)gesturePoint.getY());

                        //结束的时间点
                        tempGesturePoint = new HashMap<>();
                        temp.add(tempGesturePoint);

                        // For a single tap, the end point is given t = 16 as a literal value, with
                        // the same x and y as the start point.
                        if(list.size() == 1){
                            //单点时模拟一个16毫秒的手势
                            tempGesturePoint.put("t", 16);
                            tempGesturePoint.put("x",(int)gesturePoint.getX());
                            tempGesturePoint.put("y",(int)gesturePoint.getY());
                        }else{
                            gesturePoint = list.get(list.size() - 1);
                            // A trailing point with action 1 at (0, 0) is replaced by the one
                            // before it, but only when the stroke has more than two points. For
                            // points [A, B, (0,0,action 1)], the end is B. In a two-point stroke
                            // such a trailing point is kept.
                            if(list.size() > 2 && gesturePoint.getAction() == 1 && gesturePoint.getX() == 0 && gesturePoint.getY() == 0){
                                //最后一个点action==1,x==0,y==0的点不处理
                                gesturePoint = list.get(list.size()-2);
                            }

                            // The end time uses the same origin as the start, so an end at 1600 ms
                            // with origin 1000 gives t = 600.
                            long time = gesturePoint.getTime() - startTime;

                            tempGesturePoint.put("t",time);
                            tempGesturePoint.put("x",(int)gesturePoint.getX());
                            tempGesturePoint.put("y",(int)gesturePoint.getY());
                        }
                    }
                }
            }
        }
        return JsonGestureProp;
    }


    /**
     * JSON twin of convertGesture2, with the same 15-stroke limit, time origin, single-tap rule
     * and trailing-point rule. The two must be changed together.
     */
    private static JsonObject convertGesture(GestureProp gesturePro){
        JsonObject jsonGestureProp = new JsonObject();
        List<NewGesture> gestureList = gesturePro.getGestureList();
        if(gestureList != null){
            JsonArray gl = new JsonArray();
            jsonGestureProp.add("gl",gl);
            long startTime = 0;//实际起始时间
            int size = gestureList.size();
            if (size > 15) {
                size = 15;
            }
            for (int i=0; i<size;i++){
                NewGesture newGesture = gestureList.get(i);
                if (newGesture!=null){
                    //开始的时间点
                    List<GesturePoint> list = newGesture.getPosList();
                    if (list!=null){
                        JsonArray temp = new JsonArray();
                        gl.add(temp);

                        // The same non-empty-list rule applies here: an empty point list throws
                        // IndexOutOfBoundsException.
                        GesturePoint gesturePoint = list.get(0);
                        JsonObject jsonObject = new JsonObject();
                        temp.add(jsonObject);
                        if (i==0){
                            startTime = gesturePoint.getTime();
                        }
                        jsonObject.addProperty("t",gesturePoint.getTime()-startTime);
                        jsonObject.addProperty("x",(int)gesturePoint.getX());
                        jsonObject.addProperty("y",(int)gesturePoint.getY());

                        //结束的时间点
                        jsonObject = new JsonObject();
                        temp.add(jsonObject);

                        if(list.size() == 1){
                            //单点时模拟一个16毫秒的手势
                            jsonObject.addProperty("t", 16);
                            jsonObject.addProperty("x",(int)gesturePoint.getX());
                            jsonObject.addProperty("y",(int)gesturePoint.getY());
                        }else{
                            gesturePoint = list.get(list.size() - 1);
                            // The same trailing (0, 0) action-1 point is dropped as in
                            // convertGesture2, and again only when the stroke has more than two
                            // points.
                            if(list.size() > 2 && gesturePoint.getAction() == 1 && gesturePoint.getX() == 0 && gesturePoint.getY() == 0){
                                //最后一个点action==1,x==0,y==0的点不处理<触摸结束>
                                gesturePoint = list.get(list.size()-2);
                            }

                            long time = gesturePoint.getTime() - startTime;

                            jsonObject.addProperty("t",time);
                            jsonObject.addProperty("x",(int)gesturePoint.getX());
                            jsonObject.addProperty("y",(int)gesturePoint.getY());
                        }
                    }
                }
            }
        }
        return jsonGestureProp;
    }

    //==========================================================
    public static Map<Integer, List<DirFunProtocol>> convert2IKeyTemplateByCustomProtocol(KeyTemplate keyTemplate){
        // Builds the binary form. The result maps a function type to its blocks. Key 0x00 holds
        // the head block, which is filled last. Every other block starts with the bytes [type,
        // entry size, entry count], followed by its entries.
        if(keyTemplate == null) return null;

        List<Byte> funProtocolList;

        // Resets the static byte counter. getFunProtocol, getNewFunProtocol and addBodyByte add to
        // it during this call, and the head block sends the total at the end.
        DirFunProtocol.totalSize = 0;
        //方向协议内容, key=协议号,value=方向内容
        Map<Integer, List<DirFunProtocol>> dirProtocolMap = new HashMap<>();
        //获得头协议(这里默认只会有一个)
        DirFunProtocol headDirFunProtocol = getHeadProtocol(0x00, dirProtocolMap);

        //屏幕大小
        byte[] screen = int2byte(AppState.screenLongSide, AppState.screenShortSide);

        //刘海偏移量/2
        Configuration configuration = ConfigManager.getInstance().getConfiguration(keyTemplate.getPackageName());
        // The notch size is halved to fit in one byte, so 90 becomes 45. The byte cast keeps only
        // the low 8 bits, so halves above 255 wrap.
        byte no = (byte)(configuration.getDisplayStatus()==3?
                configuration.getNotchSize()/2
                :
                configuration.getDisplayStatus() == 2?
                        configuration.getNotchSize()/2
                        :
                        0);

        // These factors map screen pixels onto 0 to 255 for gesture points. On a long side of
        // 2400, x = 1200 scales to 127.5.
        float scaleHorizontal = 255 / (float)AppState.screenLongSide;
        float scaleVertical = 255 / (float)AppState.screenShortSide;

        //普通按键的内容
        List<NormalKey> normalKeyList = keyTemplate.getNormalKeyList();
        if(normalKeyList !=null && normalKeyList.size() > 0){
            // Five gestures is the limit across the template, the same as in the MessagePack path.
            int gestureCount=0;
            byte propertyByte;
            for(NormalKey normalKey : normalKeyList){
                if(normalKey != null){
                    List<MultiFunctionKey> multiFunctionKeyList = normalKey.getMultiFunctionKeyList();
                    if(multiFunctionKeyList != null && multiFunctionKeyList.size() > 0){

                        for(MultiFunctionKey multiFunctionKey : multiFunctionKeyList){
                            if(multiFunctionKey != null){

                                // Same name normalisation as the other converters, so that the
                                // result can be looked up in customProtocolCodeMap.
                                String keyName = normalKey.getKeyName();
                                String keyTemp = "";
                                if(keyName.contains("THUMB_")){
                                    keyTemp = keyName.replace("KEY_THUMB_", "");
                                    keyName = keyTemp + "3";
                                }else if(keyName.contains("GROUP_")){
                                    keyName = keyName.replace("GROUP_", "");
                                }else {
                                    keyName = keyName.replace("KEY_", "");
                                }
                                //自定义协议的按键map
                                Integer normalKeyCode = customProtocolCodeMap.get(keyName);
                                // This break leaves the loop over the current key's functions, so
                                // none of an unknown key's functions are encoded, and processing
                                // moves on to the next normal key.
                                if(normalKeyCode == null) break;

                                //按键的坐标(方向协议中的PvalueData)
                                byte[] normalKeypValueData;
                                Position position = multiFunctionKey.getPosition();
                                if(position !=null){
                                    // The two coordinates are truncated and then packed into three
                                    // bytes by int2byte, 12 bits each.
                                    normalKeypValueData = int2byte((int)position.getX(), (int)position.getY());
                                }else {
                                    // A missing position is sent as three zero bytes, so the entry
                                    // keeps its fixed length.
                                    normalKeypValueData = new byte[3];
                                }

                                //当前按键,属于什么类型的按键功能
                                FpsShoot fpsShoot;
                                // Each case gets its block from getFunProtocol and then appends
                                // exactly funSize bytes. Modes without a case here add nothing.
                                switch (multiFunctionKey.getKeyMode()){
                                    case 0:
                                    case 1://连点
                                        int seriesClickTimes = multiFunctionKey.getSeriesClickTimes();
                                        //滑屏模式按点按处理
                                        if (multiFunctionKey.isSlipMode()){
                                            // In slip mode, modes 0 and 1 are sent as block 0x12
                                            // entries of four bytes: the key code and three
                                            // position bytes.
                                            funProtocolList = getFunProtocol(0x12, 0x04, dirProtocolMap).funData;
                                            propertyByte = (byte) (normalKeyCode & 0xFF);

                                            addBodyByte(multiFunctionKey, funProtocolList,
                                                    propertyByte, normalKeypValueData[0], normalKeypValueData[1], normalKeypValueData[2]);
                                        }else{
                                            if (seriesClickTimes > 0) {//连点
                                                int seriesClickMode = multiFunctionKey.getSeriesClickMode();
                                                // Series clicks use block 0x03 with five-byte
                                                // entries: the key code, three position bytes and a
                                                // click byte.
                                                funProtocolList = getFunProtocol(0x03, 0x05, dirProtocolMap).funData;
                                                int lianDian = seriesClickTimes & 0x1F;//连点的次数最高就是31
                                                if(seriesClickMode == 2){
                                                    // Series click mode 2 sets bit 5, so 3 clicks in
                                                    // mode 2 give 0x23, while mode 1 gives 0x03.
                                                    lianDian = lianDian | (1 << 5);
                                                }
                                                propertyByte = (byte) (normalKeyCode & 0xFF);

                                                addBodyByte(multiFunctionKey, funProtocolList,
                                                        propertyByte, normalKeypValueData[0], normalKeypValueData[1], normalKeypValueData[2], (byte) lianDian);
                                            }else{//0
                                                // A plain click without a positive count is a
                                                // four-byte 0x01 entry.
                                                funProtocolList = getFunProtocol(0x01, 0x04, dirProtocolMap).funData;
                                                propertyByte = (byte) (normalKeyCode & 0xFF);

                                                addBodyByte(multiFunctionKey, funProtocolList,
                                                        propertyByte, normalKeypValueData[0], normalKeypValueData[1], normalKeypValueData[2]);
                                            }
                                        }
                                        break;
                                    case 2://绑定摇杆
                                        RockerRelateProp relateProp = multiFunctionKey.getRelateProp();
                                        if(relateProp != null){
                                            byte relateJoystick = 0;//关联摇杆: 摇杆(0x00) or 拓展摇杆(0x20)
                                            byte reverse = 0;//是否反向: 是(0x10)
                                            if(relateProp.getRelateJostick() == 2){
                                                relateJoystick = (byte) 0x20;
                                            }
                                            if(relateProp.getOpposite() == 1){
                                                reverse = (byte) 0x10;
                                            }

                                            int rockerSize = (int)(relateProp.getRockerSize() * InjectGameManager.scaleY);//距离

                                            // The flags share a byte with the top 4 bits of the
                                            // 12-bit size. For example, a size of 300 (0x12C),
                                            // reversed, on the extended joystick gives 0x30 | 0x01
                                            // = 0x31, and 0x2C follows.
                                            propertyByte = (byte) (reverse | relateJoystick);//5位拓展摇杆, 4位水平翻转
                                            byte valueByte0 = (byte)(rockerSize >> 8 & 0x0F);//value0低4位: 摇杆范围 12位 高4位
                                            byte valueByte1 = (byte)(rockerSize & 0xFF);//value1: 摇杆范围 12位 低8位
                                            // This six-byte 0x05 entry holds the key code, three
                                            // position bytes, the flags with the size's high
                                            // nibble, and the size's low byte.
                                            funProtocolList = getFunProtocol(0x05, 0x06, dirProtocolMap).funData;

                                            addBodyByte(relateProp, funProtocolList,
                                                    (byte) (normalKeyCode & 0xFF), normalKeypValueData[0], normalKeypValueData[1], normalKeypValueData[2],
                                                    (byte) (propertyByte | valueByte0), valueByte1);
                                        }
                                        break;
                                    case 16:
                                        RockerRelateProp relateProp16 = multiFunctionKey.getRelateProp();
                                        if(relateProp16 != null){
                                            byte reverse = 0;//是否反向: 是(0x10)
                                            if(relateProp16.getOpposite() == 1){
                                                reverse = (byte) 0x10;
                                            }
                                            int rockerSize = (int)(relateProp16.getRockerSize() * InjectGameManager.scaleY);
                                            int unintendedSize = (int)(relateProp16.getUnintendedSize() * InjectGameManager.scaleY);
                                            // Mode 16 is an eight-byte 0x13 entry. It is shaped
                                            // like mode 2, but has no joystick flag and adds the
                                            // second size as two bytes, high byte first.
                                            funProtocolList = getFunProtocol(0x13, 0x08, dirProtocolMap).funData;

                                            addBodyByte(relateProp16, funProtocolList,
                                                    (byte) (normalKeyCode & 0xFF), normalKeypValueData[0], normalKeypValueData[1], normalKeypValueData[2],
                                                    (byte) (reverse | (rockerSize >> 8 & 0x0F)), (byte) (rockerSize & 0xFF),
                                                    (byte) (unintendedSize >> 8 & 0xFF), (byte) (unintendedSize & 0xFF));
                                        }
                                        break;
                                    case 3://手势

                                        // Only the first five gestures are encoded. Later ones
                                        // send nothing at all, but are still counted for the
                                        // warning.
                                        if (gestureCount<5){

                                            // Gesture mode 2 sets bit 5 and mode 3 sets bit 6.
                                            // Gesture count 2 adds bit 4. All of these share a
                                            // byte with the top nibble of the cycle interval.
                                            if(multiFunctionKey.getGestureMode()==2){
                                                propertyByte = 1 << 5;
                                            }else if(multiFunctionKey.getGestureMode()==3){
                                                propertyByte = 1 << 6;
                                            }else {
                                                propertyByte=0;
                                            }

                                            if(multiFunctionKey.getGestureCount()==2){
                                                propertyByte = (byte) (propertyByte | (1 << 4));
                                            }

                                            int cycleInterval = multiFunctionKey.getCycleInterval();
                                            List<Byte> bodyData = new ArrayList<>();
                                            bodyData.add((byte)(normalKeyCode & 0xFF));
                                            //周期时间
                                            bodyData.add((byte) (propertyByte | (cycleInterval >> 8 & 0xF)));
                                            bodyData.add((byte) (cycleInterval & 0xff));

                                            // getGestureProp() must be non-null. Each stroke kept
                                            // adds seven bytes after the three header bytes built
                                            // above.
                                            convertGesture3(multiFunctionKey.getGestureProp(), bodyData, scaleHorizontal, scaleVertical);
                                            // Each gesture gets its own 0x0B block, sized to its
                                            // body with a count of 1. One stroke gives a size of 3
                                            // + 7 = 10.
                                            funProtocolList = getNewFunProtocol(0x0B, bodyData.size(), dirProtocolMap).funData;

                                            addBodyByte(multiFunctionKey, funProtocolList,
                                                    bodyData);
                                        }
                                        gestureCount++;
                                        break;
                                    case 6://划屏键
                                        SlideScreenProp slideScreenProp = multiFunctionKey.getSlideScreenProp();
                                        if(slideScreenProp != null){
                                            byte relateJoystick = 0;//关联摇杆: 摇杆(0x00) or 拓展摇杆(0x40)
                                            byte screenRange = 0;//区域类型: 本键(0x00) or 全屏(0x20)
                                            byte reverse = 0;//边缘释放关闭时为0x10
                                            if(slideScreenProp.getRelateJostick() == 2){
                                                relateJoystick = (byte) 0x40;
                                            }
                                            if(slideScreenProp.getScreenRange() == 2){
                                                screenRange =  (byte) 0x20;
                                            }
                                            if(slideScreenProp.getBorderRelease() == 0){
                                                reverse =  (byte) 0x10;
                                            }
                                            // The size is scaled and then split into 12 bits, the
                                            // same way as in mode 2.
                                            int rockerSize = (int)(slideScreenProp.getRockerSize() * InjectGameManager.scaleY);//距离

                                            // The flags 0x20 (full screen), 0x10 (border release
                                            // off) and 0x40 (extended joystick) are combined with
                                            // the size's high nibble.
                                            propertyByte = (byte) (screenRange | reverse | relateJoystick);
                                            byte valueByte0 = (byte)(rockerSize >> 8 & 0x0F);//value0低4位: 摇杆范围 12位 高4位
                                            byte valueByte1 = (byte)(rockerSize & 0xFF);//value1: 摇杆范围 12位 低8位
                                            byte valueByte2 = (byte)(slideScreenProp.getSensitivity() & 0xFF);//(灵敏度)

                                            // This seven-byte 0x06 entry holds the key code, three
                                            // position bytes, the flags with the high size nibble,
                                            // the low size byte and the sensitivity byte.
                                            funProtocolList = getFunProtocol(0x06, 0x07, dirProtocolMap).funData;

                                            addBodyByte(slideScreenProp, funProtocolList,
                                                    (byte)(normalKeyCode & 0xFF), normalKeypValueData[0], normalKeypValueData[1], normalKeypValueData[2],
                                                    (byte)(propertyByte | valueByte0), valueByte1, valueByte2);
                                        }
                                        break;
                                    case 8://长按
                                        // A long-press time of 1.5 is sent as 15. Because the
                                        // value is narrowed to a byte, 30.0 gives 300, which wraps
                                        // to 44.
                                        propertyByte = (byte)(multiFunctionKey.getLongClickTime() * 10);
                                        funProtocolList = getFunProtocol(0x08, 0x05, dirProtocolMap).funData;
                                        addBodyByte(multiFunctionKey, funProtocolList,
                                                (byte) (normalKeyCode & 0xFF), normalKeypValueData[0], normalKeypValueData[1], normalKeypValueData[2], propertyByte);
                                        break;
                                    case 9://分离键
                                        // A separate value of 1 is sent as 1, and any other value
                                        // is sent as 0.
                                        propertyByte = (byte)(multiFunctionKey.getSeparate() == 1? 1: 0);//1为分离键, 0为正常键
                                        funProtocolList = getFunProtocol(0x09, 0x05, dirProtocolMap).funData;
                                        addBodyByte(multiFunctionKey, funProtocolList,
                                                (byte) (normalKeyCode & 0xFF), normalKeypValueData[0], normalKeypValueData[1], normalKeypValueData[2], propertyByte);
                                        break;
                                    case 10://点按键
                                        RangeClickProp rangeClickProp = multiFunctionKey.getRangeClickProp();
                                        if(rangeClickProp != null){
                                            int rockerSize = (int)(rangeClickProp.getRockerSize() * InjectGameManager.scaleY);//距离
                                            funProtocolList = getFunProtocol(0x04, 0x06, dirProtocolMap).funData;

                                            // This six-byte 0x04 entry holds the key code, three
                                            // position bytes and the range size as two bytes, high
                                            // byte first.
                                            addBodyByte(rangeClickProp, funProtocolList,
                                                    (byte)(normalKeyCode & 0xFF), normalKeypValueData[0], normalKeypValueData[1], normalKeypValueData[2],
                                                    (byte)(rockerSize >> 8 & 0xFF), (byte)(rockerSize & 0xFF));
                                        }
                                        break;
                                    case 11:
                                        DirectionKey directionKey = multiFunctionKey.getDirectionKey();
                                        if(directionKey != null){
                                            int rockerSize = (int)(directionKey.getRadiusSize() * InjectGameManager.scaleY);
                                            propertyByte = (byte)(directionKey.getMoveSpeed() & 0xFF);

                                            //方向提示<方向>: T(1) Y(2) H(3), 低4位为半径的高4位
                                            byte propertyByte2 = (byte) ((directionKey.getDirection() << 4 & 0xF0)|(rockerSize >> 8 & 0x0F));
                                            byte valueByte = (byte)(rockerSize & 0xFF);

                                            funProtocolList = getFunProtocol(0x0A, 0x07, dirProtocolMap).funData;
                                            addBodyByte(directionKey, funProtocolList,
                                                    (byte) (normalKeyCode & 0xFF), normalKeypValueData[0], normalKeypValueData[1], normalKeypValueData[2],
                                                    propertyByte, propertyByte2, valueByte);
                                        }

                                        break;
                                    case 12:// 镜头
                                        fpsShoot = multiFunctionKey.getFpsShoot();
                                        if(fpsShoot != null){
                                            //镜头协议值
                                            byte propertyByte1 = (byte) (fpsShoot.getMoveSens() & 0x3F);//移动灵敏度, 6位有效
                                            if(fpsShoot.getRelateJostick() == 2){
                                                propertyByte1 = (byte) (propertyByte1 | (0x80));//最高位: 关联拓展摇杆
                                            }
                                            // The sensitivity array must have at least one
                                            // element, and only the first element is sent.
                                            byte valueByte = (byte) (fpsShoot.getFpsSens()[0] & 0xFF);

                                            funProtocolList = getFunProtocol(0x0C, 0x06, dirProtocolMap).funData;
                                            addBodyByte(fpsShoot, funProtocolList,
                                                    (byte) (normalKeyCode & 0xFF), normalKeypValueData[0], normalKeypValueData[1], normalKeypValueData[2],
                                                    propertyByte1, valueByte);
                                        }
                                        break;

                                }

                                int isCopy = multiFunctionKey.getIsCopy();
                                // In this form, copies have no device-version check. Each one uses
                                // the parent key's code with bit 7 set, and its own position.
                                if(isCopy == 1){
                                    CopyNormalKey copyNormalKey = multiFunctionKey.getCopyNormalKey();
                                    if(copyNormalKey != null){

                                        byte[] copyNormalKeyPValueData;
                                        position = copyNormalKey.getPosition();
                                        if(position != null){
                                            copyNormalKeyPValueData = int2byte((int) position.getX(), (int) position.getY());
                                        }else {
                                            copyNormalKeyPValueData = new byte[3];
                                        }
                                        switch (copyNormalKey.getKeyMode()){
                                            case 0:
                                            case 1://连点
                                                int seriesClickTimes = copyNormalKey.getSeriesClickTimes();
                                                //滑屏模式按点按处理
                                                if (multiFunctionKey.isSlipMode()){
                                                    funProtocolList = getFunProtocol(0x12, 0x04, dirProtocolMap).funData;
                                                    // Key code 0x02 becomes 0x82, which marks the entry
                                                    // as a copy within the same block type.
                                                    propertyByte = (byte) ((normalKeyCode & 0xFF) | 0x80);//复制按键: 按键编码 | 0x80

                                                    addBodyByte(multiFunctionKey, funProtocolList,
                                                            propertyByte, copyNormalKeyPValueData[0], copyNormalKeyPValueData[1], copyNormalKeyPValueData[2]);
                                                }else {
                                                    if (seriesClickTimes > 0) {//连点
                                                        int seriesClickMode = copyNormalKey.getSeriesClickMode();
                                                        funProtocolList = getFunProtocol(0x03, 0x05, dirProtocolMap).funData;
                                                        int lianDian = seriesClickTimes & 0x1F;//连点的次数最高就是31
                                                        if(seriesClickMode == 2){
                                                            lianDian = lianDian | (1 << 5);
                                                        }
                                                        propertyByte = (byte) ((normalKeyCode & 0xFF) | 0x80);//复制按键: 按键编码 | 0x80

                                                        addBodyByte(copyNormalKey, funProtocolList,
                                                                propertyByte, copyNormalKeyPValueData[0], copyNormalKeyPValueData[1], copyNormalKeyPValueData[2], (byte) lianDian);
                                                    }else{//0
                                                        funProtocolList = getFunProtocol(0x01, 0x04, dirProtocolMap).funData;
                                                        propertyByte = (byte) ((normalKeyCode & 0xFF) | 0x80);//复制按键: 按键编码 | 0x80

                                                        addBodyByte(copyNormalKey, funProtocolList,
                                                                propertyByte, copyNormalKeyPValueData[0], copyNormalKeyPValueData[1], copyNormalKeyPValueData[2]);
                                                    }
                                                }


                                                break;
                                            case 8://长按
                                                propertyByte = (byte)(copyNormalKey.getLongClickTime() * 10);
                                                funProtocolList = getFunProtocol(0x08, 0x05, dirProtocolMap).funData;
                                                addBodyByte(copyNormalKey, funProtocolList,
                                                        (byte) ((normalKeyCode & 0xFF) | 0x80), copyNormalKeyPValueData[0], copyNormalKeyPValueData[1], copyNormalKeyPValueData[2], propertyByte);
                                                break;
                                            case 9://分离键
                                                propertyByte = (byte)(copyNormalKey.getSeparate() == 1? 1: 0);//1为分离键, 0为正常键
                                                funProtocolList = getFunProtocol(0x09, 0x05, dirProtocolMap).funData;
                                                addBodyByte(copyNormalKey, funProtocolList,
                                                        (byte) ((normalKeyCode & 0xFF) | 0x80), copyNormalKeyPValueData[0], copyNormalKeyPValueData[1], copyNormalKeyPValueData[2], propertyByte);
                                                break;
                                            case 10://点按键
                                                RangeClickProp rangeClickProp2 = copyNormalKey.getRangeClickProp();
                                                if(rangeClickProp2 != null){
                                                    int rockerSize = (int)(rangeClickProp2.getRockerSize() * InjectGameManager.scaleY);

                                                    funProtocolList = getFunProtocol(0x04, 0x06, dirProtocolMap).funData;

                                                    addBodyByte(rangeClickProp2, funProtocolList,
                                                            (byte)((normalKeyCode & 0xFF) | 0x80), copyNormalKeyPValueData[0], copyNormalKeyPValueData[1], copyNormalKeyPValueData[2],
                                                            (byte)(rockerSize >> 8 & 0xFF), (byte)(rockerSize & 0xFF));
                                                }
                                                break;
                                            case 11:
                                                DirectionKey directionKey2 = copyNormalKey.getDirectionKey();
                                                if(directionKey2 != null){
                                                    int rockerSize = (int)(directionKey2.getRadiusSize() * InjectGameManager.scaleY);
                                                    propertyByte = (byte)(directionKey2.getMoveSpeed() & 0xFF);

                                                    //方向提示<方向>: T(1) Y(2) H(3), 低4位为半径的高4位
                                                    byte propertyByte2 = (byte) ((directionKey2.getDirection() << 4 & 0xF0)|(rockerSize >> 8 & 0x0F));
                                                    byte valueByte = (byte)(rockerSize & 0xFF);

                                                    funProtocolList = getFunProtocol(0x0A, 0x07, dirProtocolMap).funData;
                                                    addBodyByte(directionKey2, funProtocolList,
                                                            (byte) ((normalKeyCode & 0xFF) | 0x80), copyNormalKeyPValueData[0], copyNormalKeyPValueData[1], copyNormalKeyPValueData[2],
                                                            propertyByte, propertyByte2, valueByte);
                                                }
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
            // The toast appears once when six or more gesture entries were found, which is when
            // some gestures went unsent.
            if (gestureCount>5){
                ZApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ZApplication.getAppContext(), "手势录制不能超过5个!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        List<Rocker> rockerList = keyTemplate.getRockerList();
        if(rockerList != null && rockerList.size() > 0){

            for(Rocker rocker : rockerList){
                if(rocker != null){

                    byte[] rockerPValueData;
                    Position position = rocker.getPosition();
                    if (position == null){
                        rockerPValueData = new byte[3];
                    }else {
                        rockerPValueData = int2byte((int) position.getX(), (int) position.getY());
                    }

                    //摇杆编码: 左摇杆0x20, 右摇杆0x21
                    byte[] propertyByte = {(byte) 0x20};
                    if(rocker.getRockerType().equals("ROCKET_R")){
                        propertyByte[0] = 0x21;
                    }else{
                        propertyByte[0] = 0x20;
                    }

                    // Only modes 6, 4 and 3 are encoded; any other rocker mode adds nothing.
                    switch (rocker.getRockerMode()){
                        case 6://摇杆分离
                            RockerSeparationDirection rockerSeparationDirection = rocker.getRockerSeparationDirection();
                            if (rockerSeparationDirection!=null){

                                Position topPosition = rockerSeparationDirection.getTop();
                                Position bottomPosition = rockerSeparationDirection.getBottom();
                                Position leftPosition = rockerSeparationDirection.getLeft();
                                Position rightPosition = rockerSeparationDirection.getRight();

                                int direction = rockerSeparationDirection.getDirection();
                                // Each direction mode checks its positions before it asks for a
                                // block, so a rocker with a missing side creates no block and
                                // leaves the count unchanged.
                                switch (direction){
                                    case 1://T:上下左右

                                        if(topPosition == null || bottomPosition == null || leftPosition == null || rightPosition == null){
                                            break;
                                        }

                                        byte[] topPValueData = int2byte((int)topPosition.getX(), (int)topPosition.getY());
                                        byte[] bottomPValueData = int2byte((int)bottomPosition.getX(), (int)bottomPosition.getY());
                                        byte[] leftPValueData = int2byte((int)leftPosition.getX(), (int)leftPosition.getY());
                                        byte[] rightPValueData = int2byte((int)rightPosition.getX(), (int)rightPosition.getY());

                                        // A T separation is a fourteen-byte 0x10 entry: the rocker
                                        // code, the mode byte, and then top, bottom, left and
                                        // right at three bytes each.
                                        funProtocolList = getFunProtocol(0x10, 0x0E, dirProtocolMap).funData;

                                        //赋值数据到协议
                                        addBodyByte(rockerSeparationDirection, funProtocolList,
                                                (byte)(propertyByte[0] & 0xFF), (byte)0x01,
                                                topPValueData[0], topPValueData[1], topPValueData[2],
                                                bottomPValueData[0], bottomPValueData[1], bottomPValueData[2],
                                                leftPValueData[0], leftPValueData[1], leftPValueData[2],
                                                rightPValueData[0], rightPValueData[1], rightPValueData[2]);
                                        break;
                                    case 2://Y:上下
                                        if(topPosition == null || bottomPosition == null){
                                            break;
                                        }
                                        // Y and H entries are eight bytes long. They share block
                                        // 0x10 with T entries, and the block keeps whichever size
                                        // was set by the direction mode that created it first.
                                        byte[] topPValueData1 = int2byte((int)topPosition.getX(), (int)topPosition.getY());
                                        byte[] bottomPValueData1 = int2byte((int)bottomPosition.getX(), (int)bottomPosition.getY());
                                        //赋值数据到协议
                                        funProtocolList = getFunProtocol(0x10, 0x08, dirProtocolMap).funData;
                                        addBodyByte(rockerSeparationDirection, funProtocolList,
                                                (byte)(propertyByte[0] & 0xFF), (byte)0x02,
                                                topPValueData1[0], topPValueData1[1], topPValueData1[2],
                                                bottomPValueData1[0], bottomPValueData1[1], bottomPValueData1[2]);
                                        break;
                                    case 3://H:左右

                                        if(leftPosition == null || rightPosition == null){
                                            break;
                                        }

                                        byte[] leftPValueData2 = int2byte((int)leftPosition.getX(), (int)leftPosition.getY());
                                        byte[] rightPValueData2 = int2byte((int)rightPosition.getX(), (int)rightPosition.getY());

                                        funProtocolList = getFunProtocol(0x10, 0x08, dirProtocolMap).funData;

                                        //赋值数据到协议
                                        addBodyByte(rockerSeparationDirection, funProtocolList,
                                                (byte)(propertyByte[0] & 0xFF), (byte)0x03,
                                                leftPValueData2[0], leftPValueData2[1], leftPValueData2[2],
                                                rightPValueData2[0], rightPValueData2[1], rightPValueData2[2]);
                                        break;
                                }
                            }
                            break;
                        case 4: {
                            // The full-screen flag 0x20 and the border-release-off flag 0x10 share
                            // a byte with the top nibble of the 12-bit size.
                            byte rangeByte = 0;//区域类型: 全屏(0x20)
                            if(rocker.getScreenRange() == 2){
                                rangeByte = (byte) 0x20;
                            }
                            if(rocker.getBorderRelease() == 0){
                                rangeByte = (byte) (rangeByte | 0x10);//边缘释放关闭
                            }
                            int rockerSize = (int) (rocker.getRockerSize() * InjectGameManager.scaleY);
                            byte valueByte0 = (byte) (rangeByte | (rockerSize >> 8 & 0x0F));
                            byte valueByte1 = (byte) (rockerSize & 0xFF);
                            byte sensitivityByte = (byte) (rocker.getSensitivity() & 0xFF);

                            //切换灵敏度的按键, 没有时为0xFF
                            String switchKey = rocker.getSwitchKey();
                            byte switchKeyCode;
                            byte secondSens;
                            // When there is no switch key, or its name is not in the map, the code
                            // byte is 0xFF (-1) and the second sensitivity is 0.
                            if(TextUtils.isEmpty(switchKey)){
                                switchKeyCode = -1;
                                secondSens = 0;
                            }else {
                                if(switchKey.contains("THUMB_")){
                                    switchKey = switchKey.replace("KEY_THUMB_", "");
                                    switchKey = switchKey + "3";
                                }else if(switchKey.contains("GROUP_")){
                                    switchKey = switchKey.replace("GROUP_", "");
                                }else {
                                    switchKey = switchKey.replace("KEY_", "");
                                }
                                Integer switchCode = customProtocolCodeMap.get(switchKey);
                                if(switchCode == null){
                                    switchKeyCode = -1;
                                    secondSens = 0;
                                }else {
                                    switchKeyCode = (byte) (switchCode & 0xFF);
                                    secondSens = (byte) rocker.getSecondSens();
                                }
                            }
                            // This nine-byte 0x0F entry holds the code, three position bytes, two
                            // size bytes, the sensitivity, the switch-key code and the second
                            // sensitivity.
                            funProtocolList = getFunProtocol(0x0F, 0x09, dirProtocolMap).funData;
                            addBodyByte(rocker, funProtocolList,
                                    (byte)(propertyByte[0] & 0xFF),
                                    rockerPValueData[0], rockerPValueData[1], rockerPValueData[2],
                                    valueByte0, valueByte1, sensitivityByte, switchKeyCode, secondSens);
                            break;
                        }
                        case 3://带压感
                            int composite;
                            // Composite sets bit 5 and orientation 2 sets bit 4, and both share a
                            // byte with the size's high nibble.
                            if (rocker.getComposite()==1){
                                composite=1<<5;
                            }else {
                                composite=0;
                            }
                            if(rocker.getOrientation() == 2){
                                composite = composite | 1<<4;
                            }
                            //rockerSize: 实际距离
                            int rockerSize = (int) (rocker.getRockerSize() * InjectGameManager.scaleY);
                            // This six-byte 0x0E entry holds the rocker code, three position
                            // bytes, the flag byte with the high size nibble, and the low size
                            // byte.
                            funProtocolList = getFunProtocol(0x0E, 0x06, dirProtocolMap).funData;
                            addBodyByte(rocker, funProtocolList,
                                    (byte)(propertyByte[0] & 0xFF),
                                    rockerPValueData[0], rockerPValueData[1], rockerPValueData[2],
                                    (byte)(composite | (rockerSize >> 8 & 0x0F)), (byte) (rockerSize & 0xFF));
                            break;
                    }
                }
            }
        }

        //头协议末尾是所有功能数据的总字节数
        byte[] byte1=GattManager.intToBytes(DirFunProtocol.totalSize);
        // The head entry is 0x02, three screen bytes, the notch byte, three zero bytes, then the
        // first two bytes of GattManager.intToBytes(totalSize). addHeadByte does not add to the
        // total, so the head bytes are left out of the count.
        addHeadByte("", headDirFunProtocol.funData,
                (byte)0x02, screen[0], screen[1], screen[2], no, (byte) 0, (byte) 0, (byte) 0, byte1[0], byte1[1]);

        // A HashMap keeps no key order, so the map itself gives no order between the head and the
        // other blocks.
        return dirProtocolMap;
    }


    //将x,y两个坐标按位压缩为3个字节
    private static byte[] int2byte(int sx, int sy){
        // Packs two 12-bit values into three bytes. For x = 1080 (0x438) and y = 2340 (0x924), the
        // bytes are 0x43, 0x89 and 0x24. Coordinates of 4096 or more lose their high bits.
        byte[] byteValue = new byte[3];

        byteValue[0] = (byte)(sx >> 4 & 0xFF);//value0: 横坐标的前8位
        // byteValue[1] starts as zero, so ORing in the low nibble of x and then the high nibble of
        // y builds that byte.
        byteValue[1] = (byte)(byteValue[1] | (sx << 4 & 0xF0));//value1: 横坐标后4位
        byteValue[1] = (byte)(byteValue[1] | (sy >> 8 & 0x0F));//value1: 纵坐标前4位
        byteValue[2] = (byte) (sy & 0xFF);//value2: 纵坐标后8位

        return byteValue;
    }


    /**
     * 获取协议号对应的列表,没有则新建
     */
    private static List<DirFunProtocol> getFunProtocolList(int funType, Map<Integer, List<DirFunProtocol>> dirProtocolMap) {
        // Creates the list for a function type the first time that type is used, so every caller
        // gets a list that is already stored in the map.
        List<DirFunProtocol> funProtocolList = dirProtocolMap.get(funType);

        if (funProtocolList == null) {
            funProtocolList = new ArrayList<>();
            dirProtocolMap.put(funType, funProtocolList);
        }
        return funProtocolList;
    }

    /**
     * The head block has no [type, size, count] prefix and its count is never raised. Later calls
     * return the same first element.
     */
    private static DirFunProtocol getHeadProtocol(int funType, Map<Integer, List<DirFunProtocol>> dirProtocolMap) {
        List<DirFunProtocol> funProtocolList = getFunProtocolList(funType, dirProtocolMap);

        if (funProtocolList.isEmpty()) {
            DirFunProtocol headDirFunProtocol = new DirFunProtocol();
            funProtocolList.add(headDirFunProtocol);
        }

        return funProtocolList.get(0);
    }
    /**
     * The first call for a type creates the block with the prefix [type, size, 0] and adds those 3
     * bytes to the total. Each call then raises the count and rewrites prefix byte 2, so three
     * plain clicks give 01 04 03. The caller must append one entry right after.
     */
    private static DirFunProtocol getFunProtocol(int funType, int funSize, Map<Integer, List<DirFunProtocol>> dirProtocolMap) {
        List<DirFunProtocol> funProtocolList = getFunProtocolList(funType, dirProtocolMap);

        if (funProtocolList.isEmpty()) {
            DirFunProtocol dirFunProtocol = new DirFunProtocol();
            dirFunProtocol.funSize = funSize;
            dirFunProtocol.funData.add((byte) funType);
            dirFunProtocol.funData.add((byte) funSize);
            dirFunProtocol.funData.add((byte) 0);

            DirFunProtocol.totalSize = DirFunProtocol.totalSize + 3;

            funProtocolList.add(dirFunProtocol);
        }

        DirFunProtocol dirFunProtocol = funProtocolList.get(0);
        // Counting happens on each call, which is why every caller calls this only once it is sure
        // it will append an entry. The count is stored as a byte, so more than 255 entries wrap.
        dirFunProtocol.funCount += 1;

        dirFunProtocol.funData.set(2, (byte) dirFunProtocol.funCount);

        return dirFunProtocol;
    }
    /**
     * Unlike getFunProtocol, this always adds a new block with a count of 1, so each gesture
     * becomes a separate list element under 0x0B. The size is stored as a byte.
     */
    private static DirFunProtocol getNewFunProtocol(int funType, int funSize, Map<Integer, List<DirFunProtocol>> dirProtocolMap) {
        List<DirFunProtocol> funProtocolList = getFunProtocolList(funType, dirProtocolMap);

            DirFunProtocol dirFunProtocol = new DirFunProtocol();
            dirFunProtocol.funSize = funSize;
            dirFunProtocol.funData.add((byte) funType);
            dirFunProtocol.funData.add((byte) funSize);
            dirFunProtocol.funData.add((byte) 1);

            DirFunProtocol.totalSize = DirFunProtocol.totalSize + 3;

            funProtocolList.add(dirFunProtocol);
        return dirFunProtocol;
    }

    /**
     * Appends bytes without touching totalSize, so the head bytes are not included in the total
     * they report.
     */
    private static void addHeadByte(Object mappingValue, List<Byte> funData, byte... bytes) {
        for (byte b : bytes) {
            funData.add(b);
        }

        printProtocol(mappingValue, bytes);
    }

    /**
     * Appends an entry and adds its length to the running total that the head block sends.
     */
    private static void addBodyByte(Object mappingValue, List<Byte> funData, byte... bytes) {
        for (byte b : bytes) {
            funData.add(b);
        }

        DirFunProtocol.totalSize = DirFunProtocol.totalSize + bytes.length;

        printProtocol(mappingValue, bytes);
    }

    /**
     * List form of addBodyByte, used for gesture bodies whose length depends on the number of
     * strokes.
     */
    private static void addBodyByte(Object mappingValue, List<Byte> funData, List<Byte> bytes) {
        funData.addAll(bytes);

        DirFunProtocol.totalSize = DirFunProtocol.totalSize + bytes.size();

        printProtocol(mappingValue, bytes);
    }

    /**
     * Appends seven bytes for each stroke, up to 15 strokes. Times are in 5 ms units and split
     * into 12 bits each, and points are scaled to single bytes. It uses the same time origin and
     * the same trailing-point rule as convertGesture2.
     */
    private static void convertGesture3(GestureProp gestureProp, List<Byte> gestureProtocol, float scaleHorizontal, float scaleVertical){
        List<NewGesture> gestureList = gestureProp.getGestureList();
        if(gestureList != null){
            long startTime = 0;//实际起始时间
            int size = gestureList.size();
            if (size > 15) {
                size = 15;
            }
            for (int i=0; i<size;i++){
                NewGesture newGesture = gestureList.get(i);
                if (newGesture!=null){
                    //开始的时间点
                    List<GesturePoint> list = newGesture.getPosList();
                    if (list!=null){
                        // An empty point list throws IndexOutOfBoundsException here.
                        GesturePoint gesturePoint = list.get(0);
                        if (i==0){
                            startTime = gesturePoint.getTime();
                        }

                        //开始的时间, 单位5毫秒
                        long firstGestureTime = gesturePoint.getTime()-startTime;
                        // The division is integer division before 0.5 is added, so 1249 ms becomes
                        // 249 and not 250.
                        firstGestureTime = (long) ((firstGestureTime / 5) + 0.5f);
                        // A start time of 250 units (0x0FA) splits into t0 = 0x0F and t1 = 0xA0.
                        long t0 = (firstGestureTime >> 4 & 0xFF);//开始时间高8位
                        long t1 = (firstGestureTime << 4 & 0xF0);//开始时间低4位

                        //单点
                        if(list.size() == 1){
                            // A single tap writes the start time, a fixed third byte, and the same
                            // point twice, for seven bytes, the same length as a full stroke.
                            gestureProtocol.add((byte) t0);
                            gestureProtocol.add((byte) t1);

                            gestureProtocol.add((byte) 0x10);//落点+点线状态

                            //落点x
                            int fingerNo = (int) (gesturePoint.getX() * scaleHorizontal + 0.5f);
                            gestureProtocol.add((byte) fingerNo);

                            //落点y
                            fingerNo = (int) (gesturePoint.getY() * scaleVertical + 0.5f);
                            gestureProtocol.add((byte) fingerNo);

                            //抬起点x
                            fingerNo = (int) (gesturePoint.getX() * scaleHorizontal + 0.5f);
                            gestureProtocol.add((byte) fingerNo);

                            //抬起点y
                            fingerNo = (int) (gesturePoint.getY() * scaleVertical + 0.5f);
                            gestureProtocol.add((byte) fingerNo);
                        }else{
                            //手指抬起的点
                            GesturePoint gesturePoint2 = list.get(list.size()-1);
                            if(list.size() > 2 && gesturePoint2.getAction() == 1 && gesturePoint2.getX() == 0 && gesturePoint2.getY() == 0){
                                //最后一个点action==1,x==0,y==0的点不处理
                                gesturePoint2 = list.get(list.size()-2);
                            }


                            //结束的时间, 单位5毫秒
                            long lastGestureTime =gesturePoint2.getTime()-startTime;
                            // The end time uses the same 5 ms units and origin as the start. An
                            // end of 300 units (0x12C) gives t1 | 0x01, then 0x2C.
                            lastGestureTime = (long) ((lastGestureTime / 5) + 0.5f);

                            gestureProtocol.add((byte) t0);

                            //开始时间低4位 + 结束时间高4位
                            gestureProtocol.add((byte) (t1 | lastGestureTime >> 8 & 0x0F));
                            //结束时间低8位
                            gestureProtocol.add((byte) (lastGestureTime & 0xFF));

                            //落点x
                            int fingerNo = (int) (gesturePoint.getX() * scaleHorizontal + 0.5f);
                            // Coordinates are scaled to one byte and rounded. With screenLongSide
                            // 1080, x=540 gives 540*255/1080 = 127.5, plus 0.5 gives 128.
                            gestureProtocol.add((byte) fingerNo);

                            //落点y
                            fingerNo = (int) (gesturePoint.getY() * scaleVertical + 0.5f);
                            // A y value equal to the short side scales to 255.5 and is truncated
                            // to 255. Larger values would not fit in one byte.
                            gestureProtocol.add((byte) fingerNo);

                            //抬起点x
                            fingerNo = (int) (gesturePoint2.getX() * scaleHorizontal + 0.5f);
                            gestureProtocol.add((byte) fingerNo);

                            //抬起点y
                            fingerNo = (int) (gesturePoint2.getY() * scaleVertical + 0.5f);
                            gestureProtocol.add((byte) fingerNo);
                        }
                    }
                }
            }
        }
    }


    /**
     * Logs the Gson JSON of the mapping object and a hex dump of the bytes. Each byte is followed
     * by two spaces, so 0x01 and 0xAB print as "01  AB  ".
     */
    private static void printProtocol(Object mappingValue, byte... bytes) {
        StringBuilder sb = new StringBuilder((bytes.length + 1) * 8);
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
            sb.append(" ");
        }

        LogUtils2.logDebug("IKeyTemplate function json=" + new Gson().toJson(mappingValue));
        LogUtils2.logDebug("IKeyTemplate function bytes=" + sb.toString());
    }

    /**
     * List form of the hex dump. String.format prints each boxed Byte in the same two-digit
     * upper-case form.
     */
    private static void printProtocol(Object mappingValue, List<Byte> bytes) {
        StringBuilder sb = new StringBuilder((bytes.size() + 1) * 8);
        for (Byte b : bytes) {
            sb.append(String.format("%02X ", b));
            sb.append(" ");
        }

        LogUtils2.logDebug("IKeyTemplate function json=" + new Gson().toJson(mappingValue));
        LogUtils2.logDebug("IKeyTemplate function bytes=" + sb.toString());
    }

    /**
     * Matches the "v6" block the converters write for mode 12: s is the move sensitivity, f the
     * sensitivity array, t the interval and re the joystick choice.
     */
    public static class IFpsShoot{
        public int s;

        public int[] f;

        public int t;
        //镜头选择摇杆
        public int re;
    }

}
