/*
 * Keeps per-game key-combination settings: each is a four-part key such as "1_2_3_4" mapped to an
 * integer held as a string, and all of them sit in one JSON map in DefaultPrefs under the tag plus
 * "#keyBoardcombinationInfo". Server data comes from KeyboardInjectManager.mappingByPackage for
 * AppState.selectedTag and is read only while BluetoothDeviceUtils.isE1Family() is true. Its level
 * lists give tab entries and the parts of combination keys, and its combo map is the fallback when
 * a key has no stored value. The two save methods load the stored map into the shared static
 * combinationCache, change it, and write the whole map back. syncCombinationFromServer fills
 * storage from the server's Base64 user copy only when nothing usable is stored, and
 * pushCombinationToServer uploads the stored map.
 */
package com.dortabex.center.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.PressureGunValueSettingTabEntity;
import com.dortabex.center.bean.ZFpsTip;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.callback.ResultCallback;
import com.dortabex.center.ui.inject.KeyboardInjectManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CombinationUtils {
    //用于保存配置好的组合键的信息,如果一次性进行多个配置信息的话,最后使用loadCombinationMap去加载一组配置好的信息，
    //如果当前界面的配置信息没有被保存，而如果没有通过remove来删除这个组合键的配置信息就会一直被保存在combinationCache中，
    //而如果没一次都先加载一组组合键的信息，就会影响到其他界面的数据。下次再次进入到这个面板的时候就会显示之前没有保存的数据。
    private static Map<String, String> combinationCache = new HashMap<>();

    /**
     * Upper limit used by adjustSensitivity and computeCappedValue. adjustSensitivity also stops
     * at 0, while computeCappedValue has no lower clamp and leaves non-positive results to its
     * caller.
     */
    private static final int  MAX_DRAPERY=75;

    /**
     * Sets slot index-1 of a four-slot key to newValue, so index counts from 1; an index outside 1
     * to 4 changes nothing. A non-null array is changed in place and returned. Null yields a fresh
     * array of four "-1" strings, e.g. withValueAt(null, "5", 2) gives ["-1", "5", "-1", "-1"].
     */
    public static String[] withValueAt(String[] values, String newValue, int index) {
        String[] result = values == null ? new String[]{"-1", "-1", "-1", "-1"} : values;
        switch (index) {
            case 1:
                result[0] = newValue;
                break;
            case 2:
                result[1] = newValue;
                break;
            case 3:
                result[2] = newValue;
                break;
            case 4:
                result[3] = newValue;
                break;
        }
        return result;
    }
    /**
     * Puts "_" after each of the first three parts, so ["1","2","3","4"] becomes "1_2_3_4". A
     * shorter array keeps a trailing "_" (["1","2"] gives "1_2_"), and parts past the fourth are
     * appended with no separator.
     */
    public static String joinKey(String[] values) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i < 3) {
                result.append(values[i] + "_");
            } else {
                result.append(values[i]);
            }
        }
        return result.toString();
    }
    /**
     * Splits a four-part key back into strings. A null or empty string, or one with fewer than
     * four parts, gives all "-1", and parts past the fourth are dropped. String.split drops
     * trailing empty parts, so "1_2_3_" counts as three parts and also gives all "-1".
     */
    public static String[] splitKey(String keyValue) {
        String[] result = new String[]{"-1", "-1", "-1", "-1"};
        if (!TextUtils.isEmpty(keyValue)) {
            String[] splitValue = keyValue.split("_");
            if (splitValue.length > 3) {
                result[0] = splitValue[0];
                result[1] = splitValue[1];
                result[2] = splitValue[2];
                result[3] = splitValue[3];
            }
        }
        return result;
    }
    /**
     * Parses the first four parts in order. When one fails, the values already parsed stay and the
     * rest remain -1, e.g. "3_x_5_6" gives [3, -1, -1, -1].
     */
    public static Integer[] parseIntKey(String numberKey) {
        Integer[] result = new Integer[]{-1, -1, -1, -1};
        if (!TextUtils.isEmpty(numberKey)) {
            String[] split = numberKey.split("_");
            if (split.length > 3) {
                try {
                    result[0] = Integer.parseInt(split[0]);
                    result[1] = Integer.parseInt(split[1]);
                    result[2] = Integer.parseInt(split[2]);
                    result[3] = Integer.parseInt(split[3]);
                } catch (Exception ignore) {
                }
            }
        }
        return result;
    }

    /**
     * Turns the children of the first element of the server info list into tab entries. The list
     * is empty when there is no mapping for AppState.selectedTag, when isE1Family() is false, or
     * when any level on the way is null or empty.
     */
    public static List<PressureGunValueSettingTabEntity> getLevelOneEntries() {
        List<PressureGunValueSettingTabEntity> levelOneEntries = new ArrayList<>();
        if (KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isE1Family()) {
            KeyMappingData.PropInfoEntity propInfo = KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag).getPropInfo();
            if (propInfo != null) {
                List<KeyMappingData.InfoEntity> info = propInfo.getInfo();
                if (info != null && info.size() > 0) {
                    KeyMappingData.InfoEntity levelOneInfo = info.get(0);
                    if (levelOneInfo != null) {
                        List<KeyMappingData.InfoEntity> levelOneEntities = levelOneInfo.getChildren();
                        if (levelOneEntities != null) {
                            for (int i = 0; i < levelOneEntities.size(); i++) {
                                KeyMappingData.InfoEntity myInfoEntity = levelOneEntities.get(i);
                                PressureGunValueSettingTabEntity valueSettingTabEntity = new PressureGunValueSettingTabEntity(myInfoEntity.getName(), myInfoEntity.getId());
                                levelOneEntries.add(valueSettingTabEntity);
                            }
                        }
                    }
                }
            }
        }
        return levelOneEntries;
    }
    /**
     * Walks the same children that getLevelOneEntries lists and returns the children of the one
     * whose id equals levelTwoID. A null or empty levelTwoID gives an empty list. If several
     * children share the id, the children of each are appended in order.
     */
    public static List<PressureGunValueSettingTabEntity> getLevelTwoEntriesFor(String levelTwoID) {
        List<PressureGunValueSettingTabEntity> levelTwoEntries = new ArrayList<>();
        if (KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isE1Family()) {
            KeyMappingData.PropInfoEntity propInfo = KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag).getPropInfo();
            if (propInfo != null) {
                List<KeyMappingData.InfoEntity> info = propInfo.getInfo();
                if (info != null && info.size() > 0) {
                    KeyMappingData.InfoEntity levelOneInfo = info.get(0);
                    if (levelOneInfo != null) {
                        List<KeyMappingData.InfoEntity> levelOneEntities = levelOneInfo.getChildren();
                        if (levelOneEntities != null) {
                            for (int i = 0; i < levelOneEntities.size(); i++) {
                                KeyMappingData.InfoEntity myInfoEntity = levelOneEntities.get(i);
                                if (!TextUtils.isEmpty(levelTwoID)) {
                                    if (levelTwoID.equals(myInfoEntity.getId())) {
                                        List<KeyMappingData.InfoEntity> children = myInfoEntity.getChildren();
                                        if (children != null) {
                                            for (int j = 0; j < children.size(); j++) {
                                                KeyMappingData.InfoEntity levelTwoInfo = children.get(j);
                                                PressureGunValueSettingTabEntity valueSettingTabEntity = new PressureGunValueSettingTabEntity(levelTwoInfo.getName(), levelTwoInfo.getId());
                                                levelTwoEntries.add(valueSettingTabEntity);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return levelTwoEntries;
    }

    /**
     * Lists the children of the second element of the server info list; these supply the third
     * part of every key built by buildCombinationMap and removeCombinations. Fewer than two
     * elements gives an empty list.
     */
    public static List<PressureGunValueSettingTabEntity> getLevelTwoEntries() {
        List<PressureGunValueSettingTabEntity> levelTwoEntries = new ArrayList<>();
        if (KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isE1Family()) {
            KeyMappingData.PropInfoEntity propInfo = KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag).getPropInfo();
            if (propInfo != null) {
                List<KeyMappingData.InfoEntity> info = propInfo.getInfo();
                if (info != null && info.size() > 1) {
                    KeyMappingData.InfoEntity levelTwoInfo = info.get(1);
                    List<KeyMappingData.InfoEntity> children = levelTwoInfo.getChildren();
                    if (children != null) {
                        for (int j = 0; j < children.size(); j++) {
                            KeyMappingData.InfoEntity levelThreeInfo = children.get(j);
                            PressureGunValueSettingTabEntity valueSettingTabEntity = new PressureGunValueSettingTabEntity(levelThreeInfo.getName(), levelThreeInfo.getId());
                            levelTwoEntries.add(valueSettingTabEntity);
                        }
                    }
                }
            }
        }
        return levelTwoEntries;
    }

    /**
     * Works like getLevelTwoEntries but on the third element, whose children supply the fourth key
     * part. Fewer than three elements gives an empty list.
     */
    public static List<PressureGunValueSettingTabEntity> getLevelThreeEntries() {
        List<PressureGunValueSettingTabEntity> levelThreeEntries = new ArrayList<>();
        if (KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isE1Family()) {
            KeyMappingData.PropInfoEntity propInfo = KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag).getPropInfo();
            if (propInfo != null) {
                List<KeyMappingData.InfoEntity> info = propInfo.getInfo();
                if (info != null && info.size() > 2) {
                    KeyMappingData.InfoEntity levelThreeInfo = info.get(2);
                    List<KeyMappingData.InfoEntity> children = levelThreeInfo.getChildren();
                    if (children != null) {
                        for (int j = 0; j < children.size(); j++) {
                            KeyMappingData.InfoEntity fourLevelInfo = children.get(j);
                            PressureGunValueSettingTabEntity valueSettingTabEntity = new PressureGunValueSettingTabEntity(fourLevelInfo.getName(), fourLevelInfo.getId());
                            levelThreeEntries.add(valueSettingTabEntity);
                        }
                    }
                }
            }
        }
        return levelThreeEntries;
    }

    //读取服务器配置中该组合键的值，没有时返回null
    public static String getComboValue(String pubg_combo) {
        if (KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isE1Family()) {
            KeyMappingData.PropInfoEntity propInfo = KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag).getPropInfo();
            if (propInfo != null) {
                Map<String, String> comboMap = propInfo.getCombo();
                if (comboMap != null && !TextUtils.isEmpty(pubg_combo) && comboMap.containsKey(pubg_combo)) {
                    return comboMap.get(pubg_combo);
                }
            }
        }
        return null;
    }

    //读取服务器配置中该组合键的整数值，没有或无法解析时返回-1
    public static int getComboIntValue(String pubg_combo) {
        // A missing key, an unparsable value and a server value of "-1" all come out as -1, so
        // callers cannot tell them apart.
        int value = -1;
        if (KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isE1Family()) {
            KeyMappingData.PropInfoEntity propInfo = KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag).getPropInfo();
            if (propInfo != null) {
                Map<String, String> comboMap = propInfo.getCombo();
                String number = null;
                if (comboMap != null && !TextUtils.isEmpty(pubg_combo) && comboMap.containsKey(pubg_combo)) {
                    number = comboMap.get(pubg_combo);
                }
                if (number != null) {
                    try {
                        value = Integer.parseInt(number);
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        return value;
    }
    //保存单个组合键的配置信息
    public static void saveKeyCombination(String gunKey,String pubg_combinationKey,int value_value){
        //判断是否需要保存,配置的值和之前的值一样的话,不需要操作。
        try {
            // readCombinationValue returns -1 when nothing is stored, so saving -1 for a key with
            // no stored value returns here without writing.
            int oldValue = readCombinationValue(AppState.selectedTag, pubg_combinationKey);
            if(value_value==oldValue){
                return;
            }
        }catch (Exception ignore){
        }
        // Reloading from preferences makes the write below keep entries already stored for gunKey.
        // If nothing is stored, combinationCache starts empty so only this entry is written.
        Map<String, String> saveCombinationMap = CombinationUtils.loadCombinationMap(gunKey);
        // combinationCache is replaced by the stored map, not merged with it, so anything left in
        // it by earlier calls is dropped before the write.
        if(saveCombinationMap!=null){
            combinationCache=saveCombinationMap;
        }else {
            combinationCache=new HashMap<>();
        }
        if (combinationCache.containsKey(pubg_combinationKey)) {
            //替代值
            combinationCache.remove(pubg_combinationKey);
        }
        combinationCache.put(pubg_combinationKey, String.valueOf(value_value));
        // The whole map is serialized and overwrites the stored string, so after this call the
        // stored JSON matches combinationCache.
        String jsonString = new Gson().toJson(combinationCache);
        //保存到本地
        DefaultPrefs.getInstance().putString(gunKey + "#keyBoardcombinationInfo", jsonString);
    }
    //调整当前灵敏度，范围为0到MAX_DRAPERY
    public static void adjustSensitivity(boolean isAdd){
        // Moves the value of the current sensitivity group by one in the chosen direction, within
        // 0 to MAX_DRAPERY. Nothing happens when AppState.fpsTip is null, when no value exists
        // locally or on the server, or when the value is already at the bound.
        ZFpsTip fps=AppState.fpsTip;
        if(fps==null){
            return;
        }
        // sensGroupIds is used as the combination key for both the read and the save.
        String pubg_combinationKey=fps.sensGroupIds;
        int readOldValue = readSensitivity(pubg_combinationKey);
        // -1 means neither the stored map nor the server combo map has a usable value for this
        // key.
        if(readOldValue==-1){
            return;
        }
        String gunKey=AppState.selectedTag;
        //如果是返回true 增加灵敏度
        if(isAdd){
            //判断是否越界
            if(readOldValue<MAX_DRAPERY){
                // e.g. a server value of 40 with nothing stored reads as 40 and is saved locally
                // as 41. From then on the stored value is read first.
                readOldValue++;
                saveKeyCombination(gunKey, pubg_combinationKey, readOldValue);
            }
        }else {
            //减小灵敏度
            if(readOldValue>0){
                readOldValue--;
                saveKeyCombination(gunKey, pubg_combinationKey, readOldValue);
            }
        }
    }
    /**
     * Uses the stored value and falls back to the server combo value only when the stored read
     * gives -1, so a stored value hides the server one.
     */
    private static int readSensitivity(String combinationKey) {
        int value=-1;
        try {
            value = readCombinationValue(AppState.selectedTag, combinationKey);
        }catch (Exception ignore){
        }
        if (value==-1){
            value =getComboIntValue(combinationKey);
        }
        return value;
    }
    //保存爽枪中的组合键的配置信息
    public static void saveCombinations(String gunKey, String firstKey, String lastKey, int levelTwoKey, int reboundValue) {
        // Adds the values built for every level-two and level-three pairing under firstKey and
        // lastKey to the stored map for gunKey, then writes the whole map back.
        Map<String, String> saveCombinationMap = CombinationUtils.loadCombinationMap(gunKey);
        //如果本地有配置的组合数据 就加载读取本地数据。
        if(saveCombinationMap!=null){
            combinationCache=saveCombinationMap;
        }else {
            combinationCache=new HashMap<>();
        }

        // combinationCache has to be loaded before this call. buildCombinationMap removes
        // non-positive keys from both storage and combinationCache, and without the cache removal
        // the write below would bring back keys just deleted from storage.
        Map<String, String> combinationInfoMap = buildCombinationMap(firstKey, lastKey, levelTwoKey, reboundValue);
        combinationCache.putAll(combinationInfoMap);
        String jsonString = new Gson().toJson(combinationCache);
        //保存到本地
        DefaultPrefs.getInstance().putString(gunKey + "#keyBoardcombinationInfo", jsonString);
    }
    //生成组合键方案的配置值，值不大于0的项从本地和缓存中删除
    public static Map<String, String> buildCombinationMap(String firstKey, String lastKey, int levelTwoKey, int reboundValue) {
        // Builds one entry per pairing of getLevelTwoEntries with getLevelThreeEntries, so two
        // level-two and three level-three entries give up to six keys. If either list is empty the
        // map is empty.
        Map<String, String> combinationInfoMap = new HashMap<>();
        //获取组合键的第二级的数据
        List<PressureGunValueSettingTabEntity> levelTwoEntries = getLevelTwoEntries();
        List<PressureGunValueSettingTabEntity> levelThreeEntries = getLevelThreeEntries();
        for (PressureGunValueSettingTabEntity levelTwoEntry : levelTwoEntries) {
            for (PressureGunValueSettingTabEntity levelThreeEntry : levelThreeEntries) {
                // Key layout is firstKey_lastKey_levelTwoId_levelThreeId, the same four-part form
                // that splitKey and parseIntKey read.
                String pubg_combinationKey = firstKey + "_" + lastKey + "_" + levelTwoEntry.getId() + "_" + levelThreeEntry.getId();
                int saveValue=computeCappedValue(levelTwoKey,reboundValue,pubg_combinationKey);
                if(saveValue>0){
                    combinationInfoMap.put(pubg_combinationKey, String.valueOf(saveValue));
                }else {
                    //删除无效的配置
                    removeCombinationEntry(AppState.selectedTag, pubg_combinationKey);
                    if (combinationCache != null) {
                        combinationCache.remove(pubg_combinationKey);
                    }
                }
            }
        }
        return combinationInfoMap;
    }

    /**
     * Computes levelTwoKey minus reboundValue (skipped when reboundValue is -1) plus the key's
     * current value (skipped when that is -1), capped at MAX_DRAPERY. e.g. levelTwoKey 10,
     * reboundValue 4 and current 3 give 9, and with current 70 the sum 76 is capped to 75.
     * levelTwoKey 3 and reboundValue 5 with no current value give -2, which the caller treats as a
     * deletion.
     */
    private static int computeCappedValue( int levelTwoKey, int reboundValue, String pubg_combinationKey) {
        int saveValue=levelTwoKey;
        //减去回跳的值。
        if(reboundValue!=-1){
            saveValue-=reboundValue;
        }
        //获取已经保存过的组合键的值
        int value= CombinationUtils.getCombinationValue(AppState.selectedTag,pubg_combinationKey);
        if(value!=-1){
            //获取到前面已经配置过的值进行累加。
            saveValue+=value;
        }
        if(saveValue>MAX_DRAPERY){
            saveValue=MAX_DRAPERY;
        }
        return saveValue;
    }

    /**
     * Reads the stored value under AppState.selectedTag, then the server combo value when that
     * gives -1. The result is -1 when neither has one.
     */
    public static int getCombinationValue(String gunKey, String pubg_combinationKey) {
        int value=readCombinationValue(AppState.selectedTag, pubg_combinationKey);
        if(value==-1){
            value=getComboIntValue(pubg_combinationKey);
        }
        return value;
    }

    //删除配置信息
    public static void removeCombinations(String firstKey, String lastKey) {
        //获取组合键的第二级的数据
        List<PressureGunValueSettingTabEntity> levelTwoEntries = getLevelTwoEntries();
        //获取组合键的第三级的数据
        List<PressureGunValueSettingTabEntity> levelThreeEntries = getLevelThreeEntries();
        // Deletes each pairing's key from storage only and leaves combinationCache as it is; the
        // save methods reload the cache from storage before using it. Each removeCombinationEntry
        // call parses and rewrites the stored JSON on its own.
        for (PressureGunValueSettingTabEntity levelTwoEntry : levelTwoEntries) {
            for (PressureGunValueSettingTabEntity levelThreeEntry : levelThreeEntries) {
                String pubg_combinationKey = firstKey + "_" + lastKey + "_" + levelTwoEntry.getId() + "_" + levelThreeEntry.getId();
                if (pubg_combinationKey != null) {
                    removeCombinationEntry(AppState.selectedTag, pubg_combinationKey);
                }
            }
        }
    }
    //读取配置项的值
    public static int readCombinationValue(String gunKey,String pubg_combinationKey) {
        // Returns -1 when nothing is stored, the key is absent, the JSON cannot be parsed or the
        // value is not an integer. The stored JSON is parsed afresh on each call.
        int retValue=-1;
        String storeInfo = DefaultPrefs.getInstance().getString(gunKey + "#keyBoardcombinationInfo", "");
        if (!TextUtils.isEmpty(storeInfo)) {
            try {
                Map<String, String> map = new Gson().fromJson(storeInfo, new TypeToken<Map<String, String>>() {
                }.getType());
                if (map.containsKey(pubg_combinationKey)) {
                    String s=map.get(pubg_combinationKey);
                    retValue = Integer.parseInt(s);
                }
            }catch (Exception e){
            }
        }
        return retValue;
    }

    //移除这个键在本地配置的数据。
    public static void removeCombinationEntry(String gunKey,String pubg_combinationKey) {
        // Writes back only when the key was present, so removing an absent key, or working on
        // unparsable JSON, leaves storage untouched.
        String storeInfo = DefaultPrefs.getInstance().getString(gunKey + "#keyBoardcombinationInfo", "");
        if (!TextUtils.isEmpty(storeInfo)) {
            try {
                Map<String, String> map = new Gson().fromJson(storeInfo, new TypeToken<Map<String, String>>() {
                }.getType());
                if (map.containsKey(pubg_combinationKey)) {
                    map.remove(pubg_combinationKey);
                    String toString = new Gson().toJson(map);
                    DefaultPrefs.getInstance().putString(gunKey + "#keyBoardcombinationInfo", toString);
                }
            }catch (Exception e){
            }
        }
    }
    /**
     * Returns a newly parsed map, or null when nothing is stored or parsing fails. Callers treat
     * null as having no local settings.
     */
    public static Map<String, String> loadCombinationMap(String gunKey) {
        Map<String, String> map=null;
        String storeInfo = DefaultPrefs.getInstance().getString(gunKey + "#keyBoardcombinationInfo", "");
        if (!TextUtils.isEmpty(storeInfo)) {
            try {
                map = new Gson().fromJson(storeInfo, new TypeToken<Map<String, String>>() {
                }.getType());
            }catch (Exception e){
            }
        }
        return map;
    }

    //同步组合键数据
    public static void syncCombinationFromServer(String gunKey) {
        //如果本地已经保存过组合键的配置信息了,就默认使用当前的配置信息,而替换服务器的配置信息
        boolean isSaveCombinationInfo = (loadCombinationMap(gunKey)!=null);
        // A stored string that fails to parse counts as absent here, so the server copy, if there
        // is one, overwrites it.
        if (isSaveCombinationInfo) {
            return;
        }
        //如果没有本地没有保存数据,从服务器同步过来。
        if (KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isE1Family()) {
            KeyMappingData keyMappingData = KeyboardInjectManager.mappingByPackage.get(AppState.selectedTag);
            if (keyMappingData != null) {
                KeyMappingData.PropInfoEntity propInfo = keyMappingData.getPropInfo();
                if (propInfo != null) {
                    String userCombo = propInfo.getUserCombo();
                    if (userCombo != null) {
                        try {
                            LogUtils2.logDebug("synCombinationInfoValue1", "" + userCombo);
                            // The server sends the user map Base64-encoded. An invalid encoding
                            // throws, is caught, and leaves storage unchanged.
                            byte[] decode = Base64.decode(userCombo, Base64.DEFAULT);
                            String s = new String(decode);
                            if (userCombo != null) {
                                LogUtils2.logDebug("synCombinationInfoValue", "" + s);
                                // The decoded text is stored as is, without checking that it is
                                // JSON. If it does not parse, readers treat it as nothing stored.
                                DefaultPrefs.getInstance().putString(gunKey + "#keyBoardcombinationInfo", s);
                            }
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        }
    }

    //上传本地保存的组合键配置到服务器。
    public static void pushCombinationToServer(ResultCallback callback) {
        // When no stored map can be loaded, nothing is uploaded and the callback is not called.
        Map<String, String> saveCombinationMap = loadCombinationMap(AppState.selectedTag);
        if(saveCombinationMap==null){
            return;
        }
        String jsonString = new Gson().toJson(saveCombinationMap);
        // Base64.DEFAULT inserts line breaks into long output, and the upload carries the text in
        // that form.
        String textBase64 = Base64.encodeToString(jsonString.getBytes(), Base64.DEFAULT);
        String userId = DefaultPrefs.getInstance().getString("key_user_id", "");
        userId= StringUtils.convert(userId);
        Log.d("pushCombinationFps-log","userId："+userId);
        // Parameters go in this order: device id, converted user id, AppState.selectedTag, the
        // encoded map and the integer 2, built by ApiUrlBuilder for "gameUserProp". The result is
        // sent as the request headers.
        HashMap<String, String> urlParams = ApiUrlBuilder.buildParams("gameUserProp", new ParamBuilder()
                .addDeviceId().addParam(userId)
                .addParam(AppState.selectedTag).addParam(textBase64).addIntParam(2));
        new RequestBuilder()
                .setRequestUrl(AppUrls.getPubUrl())
                .setMethod(1)
                .setHeaders(urlParams).build()
                .executeWithTag(new ResponseCallback<BaseDataResult<String>>() {
            // Each outcome goes to the matching ResultCallback method when callback is non-null;
            // with a null callback only the log lines remain.
            @Override
            public void onSuccess(BaseDataResult<String> map, boolean cache) {
                Log.d("pushCombinationFps-log","onSuccess");
                if(callback!=null){
                    callback.onSuccess();
                }
            }
            @Override
            public void onFailed(BaseDataResult<String> map) {
                Log.d("pushCombinationFps-log","onFailed");
                if(callback!=null){
                    callback.onFailed();
                }
            }
            @Override
            public void onEmptyData() {
                super.onEmptyData();
                Log.d("pushCombinationFps-log","onEmpty");
                if(callback!=null){
                    callback.onEmpty();
                }
            }
            @Override
            public void onResponse(String result, int id) {
                Log.d("pushCombinationFps-log","onResponse"+result);
                super.onResponse(result, id);
            }
        },"gameUserProp");
    }

    /**
     * Makes the game's sensitivity groups available: the stored ones, else the server's.
     */
    public static void loadSensGroup(String gunKey) {
        syncCombinationFromServer(gunKey);
    }

    /**
     * The user's sensitivity groups for the game, or null when none are stored.
     */
    public static Map<String, String> getSensGroup(String gunKey) {
        return loadCombinationMap(gunKey);
    }
}
