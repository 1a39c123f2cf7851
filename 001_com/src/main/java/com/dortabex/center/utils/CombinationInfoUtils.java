/*
 * Keeps per-device combination values: four-part ids joined with underscores, such as "2_6_22_17",
 * each mapped to an integer count held as a string in a JSON map in preferences under the key mac
 * + "#combinationInfo". The group getters read the recommend mapping for AppState.selectedTag from
 * InjectKeyManager, only when BluetoothDeviceUtils.isSpecialSubClass() holds, and list the
 * children of the first, second and third info nodes. buildCombinationMap and
 * removeCombinationEntries use those lists to build ids. Reads prefer the stored map and fall back
 * to the mapping's combo table, with -1 meaning no value. restoreCombinationFromUserCombo fills
 * prefs from the mapping's Base64 userCombo when nothing usable is stored, and
 * uploadCombinationInfo sends the stored map back Base64-encoded in a "gameUserProp" request.
 */
package com.dortabex.center.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.PressureGunValueSettingTabEntity;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.callback.ResultCallback;
import com.dortabex.center.ui.inject.InjectKeyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组合键设置
 */
public class CombinationInfoUtils {
    /**
     * Shared by all callers. Every save replaces it with the map read from prefs, or an empty map
     * when none can be read, so prefs rather than this map is the source of truth.
     */
    private static Map<String, String> combinationCache = new HashMap<>();


    //示例：string连接成"2_6_22_17"
    public static String[] setPartAt(String[] arr, String value, int index) {
        // A null array is replaced by a new four-slot array of "-1", so callers must keep the
        // returned array. A non-null array is edited in place and returned.
        if(arr == null){
            arr = new String[]{"-1","-1","-1","-1"};
        }
        // index is one-based: 1 to 4 fill slots 0 to 3, and any other index leaves the array
        // unchanged. Example: setPartAt(null, "6", 2) returns ["-1","6","-1","-1"], which
        // joinParts turns into "-1_6_-1_-1".
        switch (index) {
            case 1:
                arr[0] = value;
                break;
            case 2:
                arr[1] = value;
                break;
            case 3:
                arr[2] = value;
                break;
            case 4:
                arr[3] = value;
                break;
        }

        return arr;
    }

    /**
     * Puts "_" after the first three elements only, so ["2","6","22","17"] becomes "2_6_22_17".
     * Elements past the fourth are appended with no separator, and an empty array yields "".
     */
    public static String joinParts(String[] arr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if(i < 3){
                sb.append(arr[i]+"_");
            }else{
                sb.append(arr[i]);
            }
        }
        return sb.toString();
    }

    //示例：string分解成"2_6_22_17"
    public static String[] splitParts(String value) {
        // Slots default to "-1", so an empty value or one with fewer than four parts yields the
        // all-"-1" array, and parts past the fourth are dropped. Example: "2_6" gives four "-1",
        // and "2_6_22_17_9" gives ["2","6","22","17"].
        String[] arr = new String[]{"-1","-1","-1","-1"};
        if (!TextUtils.isEmpty(value)) {
            String[] temArr = value.split("_");
            if (temArr.length > 3) {
                arr[0] = temArr[0];
                arr[1] = temArr[1];
                arr[2] = temArr[2];
                arr[3] = temArr[3];
            }
        }
        return arr;
    }

    //示例：int分解成"2_6_22_17"
    public static Integer[] parseIntParts(String value) {
        Integer[] arr = new Integer[]{-1,-1,-1,-1};
        if (!TextUtils.isEmpty(value)) {
            String[] temArr = value.split("_");
            if (temArr.length > 3) {
                // Parsing stops at the first part that is not an integer, and slots already parsed
                // keep their values. Example: "2_x_22_17" gives [2,-1,-1,-1].
                try{
                    arr[0] = Integer.parseInt(temArr[0]);
                    arr[1] = Integer.parseInt(temArr[1]);
                    arr[2] = Integer.parseInt(temArr[2]);
                    arr[3] = Integer.parseInt(temArr[3]);
                }catch (Exception e){
                }
            }
        }
        return arr;
    }


    /**
     * Returns an empty list unless a mapping exists for AppState.selectedTag and
     * isSpecialSubClass() is true. Otherwise it adds one tab per child of the first info node, in
     * list order, each built from the child's name and id.
     */
    public static List<PressureGunValueSettingTabEntity> getFirstGroupEntries() {
        List<PressureGunValueSettingTabEntity> tabEntities = new ArrayList<>();
        if (InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isSpecialSubClass()) {
            KeyMappingData bean = InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag);
            KeyMappingData.PropInfoEntity portInfo = bean.getPropInfo();
            if (portInfo != null) {
                List<KeyMappingData.InfoEntity > infoEntityList = portInfo.getInfo();
                if (infoEntityList != null && infoEntityList.size() > 0) {
                    KeyMappingData.InfoEntity parent = infoEntityList.get(0);
                    if (parent != null) {
                        List<KeyMappingData.InfoEntity > infoEntities = parent.getChildren();
                        if (infoEntities != null) {
                            for (int i = 0; i < infoEntities.size(); i++) {
                                KeyMappingData.InfoEntity children = infoEntities.get(i);
                                tabEntities.add(new PressureGunValueSettingTabEntity(children.getName(),children.getId()));
                            }
                        }
                    }
                }
            }
        }
        return tabEntities;
    }

    /**
     * Uses the same guard and first info node as getFirstGroupEntries, but lists grandchildren:
     * the children of each first-level child whose id equals pid. An empty or unmatched pid gives
     * an empty list. If several children share that id, all their children are appended in order.
     */
    public static List<PressureGunValueSettingTabEntity> getChildEntriesById(String pid) {
        List<PressureGunValueSettingTabEntity> tabEntities = new ArrayList<>();
        if (InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isSpecialSubClass()) {
            KeyMappingData bean = InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag);
            KeyMappingData.PropInfoEntity portInfo = bean.getPropInfo();
            if (portInfo != null) {
                List<KeyMappingData.InfoEntity > infoEntityList = portInfo.getInfo();
                if (infoEntityList != null && infoEntityList.size() > 0) {
                    KeyMappingData.InfoEntity parent = infoEntityList.get(0);
                    if (parent != null) {
                        List<KeyMappingData.InfoEntity > infoEntities = parent.getChildren();
                        if (infoEntities != null) {
                            for (int i = 0; i < infoEntities.size(); i++) {
                                KeyMappingData.InfoEntity children = infoEntities.get(i);
                                // pid is checked inside the loop, so an empty pid still walks the
                                // list but never matches.
                                if(!TextUtils.isEmpty(pid) && pid.equals(children.getId())){
                                    List<KeyMappingData.InfoEntity > twoChildrenList = children.getChildren();
                                    if (twoChildrenList != null) {
                                        for (int j = 0; j < twoChildrenList.size(); j++) {
                                            KeyMappingData.InfoEntity twoChildren = twoChildrenList.get(j);
                                            tabEntities.add(new PressureGunValueSettingTabEntity(twoChildren.getName(),twoChildren.getId()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return tabEntities;
    }

    /**
     * info节点的第二个列表
     */
    public static List<PressureGunValueSettingTabEntity> getSecondGroupEntries() {
        // Needs at least two info nodes. The children of the second node become the tabs, in
        // order.
        List<PressureGunValueSettingTabEntity> tabEntities = new ArrayList<>();
        if (InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isSpecialSubClass()) {
            KeyMappingData bean = InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag);
            KeyMappingData.PropInfoEntity portInfo = bean.getPropInfo();
            if (portInfo != null) {
                List<KeyMappingData.InfoEntity > infoEntityList = portInfo.getInfo();
                if (infoEntityList != null && infoEntityList.size() > 1) {
                    KeyMappingData.InfoEntity parent = infoEntityList.get(1);
                    List<KeyMappingData.InfoEntity > infoEntities = parent.getChildren();
                    if (infoEntities != null) {
                        for (int i = 0; i < infoEntities.size(); i++) {
                            KeyMappingData.InfoEntity children = infoEntities.get(i);
                            tabEntities.add(new PressureGunValueSettingTabEntity(children.getName(),children.getId()));
                        }
                    }
                }
            }
        }
        return tabEntities;
    }

    /**
     * Same as getSecondGroupEntries, but uses the third info node and needs at least three.
     */
    public static List<PressureGunValueSettingTabEntity> getThirdGroupEntries() {
        List<PressureGunValueSettingTabEntity> tabEntities = new ArrayList<>();
        if (InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isSpecialSubClass()) {
            KeyMappingData bean = InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag);
            KeyMappingData.PropInfoEntity portInfo = bean.getPropInfo();
            if (portInfo != null) {
                List<KeyMappingData.InfoEntity > infoEntityList = portInfo.getInfo();
                if (infoEntityList != null && infoEntityList.size() > 2) {
                    KeyMappingData.InfoEntity parent = infoEntityList.get(2);
                    List<KeyMappingData.InfoEntity > infoEntities = parent.getChildren();
                    if (infoEntities != null) {
                        for (int i = 0; i < infoEntities.size(); i++) {
                            KeyMappingData.InfoEntity children = infoEntities.get(i);
                            tabEntities.add(new PressureGunValueSettingTabEntity(children.getName(),children.getId()));
                        }
                    }
                }
            }
        }
        return tabEntities;
    }


    /**
     * Returns null when the guard fails, the combo table is null, key is empty, or key is absent
     * from the table.
     */
    public static String getComboValue(String key) {
        if (InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isSpecialSubClass()) {
            KeyMappingData bean = InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag);
            KeyMappingData.PropInfoEntity portInfo = bean.getPropInfo();
            if (portInfo != null) {
                Map<String, String> combo = portInfo.getCombo();
                if (combo != null && !TextUtils.isEmpty(key)) {
                    if (combo.containsKey(key)) {
                        return combo.get(key);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取组合累加值
     */
    public static int getComboIntValue(String content) {
        // Reads only the mapping's combo table, never prefs. Returns -1 when there is no value or
        // the value is not an integer.
        String value = null;
        if (InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isSpecialSubClass()) {
            KeyMappingData bean = InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag);
            KeyMappingData.PropInfoEntity portInfo = bean.getPropInfo();
            if (portInfo != null) {
                Map<String, String> combo = portInfo.getCombo();
                if (combo != null && !TextUtils.isEmpty(content)) {
                    if (combo.containsKey(content)) {
                        value = combo.get(content);
                    }
                }
            }
        }
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
        return -1;
    }

    public static void saveComboValue(String mac, String idStr, int count) {
        try {
            //去掉不必要的存储
            int cacheCount = readStoredCombinationValue(AppState.selectedTag, idStr);
            if (count == cacheCount) {
                return;
            }
        } catch (Exception e) {
        }
        // Reload from prefs before editing so the cache reflects removals made directly in prefs
        // by removeStoredCombination. If nothing is stored or the JSON cannot be parsed, the
        // cache starts empty for this mac.
        Map<String, String> map = loadCombinationMap(mac);
        if (map != null) {
            combinationCache = map;
        } else {
            combinationCache = new HashMap<>();
        }
        if (combinationCache.containsKey(idStr)) {
            combinationCache.remove(idStr);
        }
        // count is stored as its decimal string because the map is Map<String, String>. The whole
        // map is then serialized again and replaces the JSON under mac + "#combinationInfo".
        combinationCache.put(idStr, String.valueOf(count));
        Gson gson = new Gson();
        String json = gson.toJson(combinationCache);
        DefaultPrefs.getInstance().putString(mac + "#combinationInfo", json);
    }

    /**
     * Reloads the cache from prefs, then merges in the values from buildCombinationMap,
     * overwriting entries with the same id. buildCombinationMap also deletes ids with non-positive
     * values from prefs and from combinationCache. Because the cache was loaded before that,
     * removing them from the cache keeps them out of the JSON written below.
     */
    public static void saveComboValues(String mac, String pidStr, String idStr, int count, int minusValue) {
        Map<String, String> map = loadCombinationMap(mac);
        if (map != null) {
            combinationCache = map;
        } else {
            combinationCache = new HashMap<>();
        }
        Map<String, String> temMap = buildCombinationMap(pidStr, idStr, count, minusValue);
        combinationCache.putAll(temMap);
        Gson gson = new Gson();
        String json = gson.toJson(combinationCache);
        DefaultPrefs.getInstance().putString(mac + "#combinationInfo", json);
    }


    /**
     * For every pair of second- and third-group tabs, builds the id pidStr_idStr_tab2Id_tab3Id and
     * computes its new value. Positive values go into the returned map; the rest are deleted from
     * the prefs map for AppState.selectedTag and from combinationCache. Example: second ids
     * ["a","b"] and third ids ["x"] give "p_i_a_x" and "p_i_b_x". If either list is empty, the
     * result is empty and nothing is deleted.
     */
    public static Map<String, String> buildCombinationMap(String pidStr, String idStr, int count, int minusValue) {
        Map<String, String> tab2Tab3Maps = new HashMap<>();
        List<PressureGunValueSettingTabEntity> grpValueTab2Entries = CombinationInfoUtils.getSecondGroupEntries();
        List<PressureGunValueSettingTabEntity> grpValueTab3Entries = CombinationInfoUtils.getThirdGroupEntries();
        //把第2,3组合并一下
        for (PressureGunValueSettingTabEntity tab2Entity : grpValueTab2Entries) {
            for (PressureGunValueSettingTabEntity tab3Entity : grpValueTab3Entries) {
                String buildCombinationId = pidStr + "_" + idStr + "_" + tab2Entity.getId() + "_" + tab3Entity.getId();
                int curVal = computeCombinationValue(count, minusValue, buildCombinationId);
                if (curVal > 0) {
                    tab2Tab3Maps.put(buildCombinationId, String.valueOf(curVal));
                } else {
                    CombinationInfoUtils.removeStoredCombination(AppState.selectedTag, buildCombinationId);
                    if (CombinationInfoUtils.combinationCache != null) {
                        CombinationInfoUtils.combinationCache.remove(buildCombinationId);
                    }
                }
            }
        }
        return tab2Tab3Maps;
    }

    /**
     * Subtracts minusValue unless it is -1, adds the current value unless that is -1, then caps
     * the result at 75 with no lower bound. Example: count 10, minusValue 3 and current 70 give
     * 77, capped to 75. Count 2, minusValue 5 and no current value give -3, which
     * buildCombinationMap treats as a removal.
     */
    private static int computeCombinationValue(int count, int minusValue, String buildCombinationId) {
        if (minusValue != -1) {
            count -= minusValue;
        }
        int countTemp = CombinationInfoUtils.getCombinationValue(AppState.selectedTag, buildCombinationId);
        if (countTemp != -1) {
            count += countTemp;
        }
        if (count > 75) {
            count = 75;
        }
        return count;
    }

    /**
     * 获取设置的累加值
     */
    public static int getCombinationValue(String mac, String content) {
        // The mac argument is not read; the lookup uses AppState.selectedTag. A value in prefs
        // wins, then the combo table, then -1. A stored value of -1 also falls through to the
        // combo table.
        int result = readStoredCombinationValue(AppState.selectedTag, content);
        if(result == -1){
            result = getComboIntValue(content);
        }
        return result;
    }

    /**
     * 删除某一个pid下的组合数据
     *
     * @param id 组合对象
     */
    public static void removeCombinationEntries(String pid, String id) {
        // Builds the same pid_id_tab2Id_tab3Id ids as buildCombinationMap and deletes each from
        // the prefs map for AppState.selectedTag, reading and writing prefs once per id.
        // combinationCache is left as it is, but both save methods reload it from prefs before
        // writing.
        List<PressureGunValueSettingTabEntity> grpValueTab2Entries = getSecondGroupEntries();
        List<PressureGunValueSettingTabEntity> grpValueTab3Entries = getThirdGroupEntries();
        //把第2,3组合并一下
        for (PressureGunValueSettingTabEntity tab2Entity : grpValueTab2Entries) {
            for (PressureGunValueSettingTabEntity tab3Entity : grpValueTab3Entries) {
                String buildCombinationId = pid + "_" + id + "_" + tab2Entity.getId() + "_" + tab3Entity.getId();
                if (buildCombinationId != null) {
                    removeStoredCombination(AppState.selectedTag, buildCombinationId);
                }
            }
        }
    }


    /**
     * Parses the whole stored JSON on each call. Returns -1 when nothing is stored, the key is
     * absent, the JSON cannot be parsed, or the value is not an integer.
     */
    public static int readStoredCombinationValue(String mac, String content) {
        String value = DefaultPrefs.getInstance().getString(mac + "#combinationInfo", "");
        if (!TextUtils.isEmpty(value)) {
            String json = value;
            Gson gson = new Gson();
            try {
                Map<String, String> map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
                }.getType());
                if (map.containsKey(content)) {
                    return Integer.parseInt(map.get(content));
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }


    /**
     * Prefs are rewritten only when the key is present. Empty or unparseable JSON leaves prefs
     * unchanged.
     */
    public static void removeStoredCombination(String mac, String idStr) {
        String value = DefaultPrefs.getInstance().getString(mac + "#combinationInfo", "");
        if (!TextUtils.isEmpty(value)) {
            String json = value;
            Gson gson = new Gson();
            Map<String, String> map = null;
            try {
                map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
                }.getType());
                if (map.containsKey(idStr)) {
                    map.remove(idStr);
                    Gson gsson = new Gson();
                    String jsonValue = gsson.toJson(map);
                    DefaultPrefs.getInstance().putString(mac + "#combinationInfo", jsonValue);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null, not an empty map, when nothing is stored or the JSON cannot be parsed.
     * restoreCombinationFromUserCombo and uploadCombinationInfo rely on that null to mean nothing
     * is stored.
     */
    public static Map<String, String> loadCombinationMap(String mac) {
        String genMapValue = DefaultPrefs.getInstance().getString(mac + "#combinationInfo", "");
        if (!TextUtils.isEmpty(genMapValue)) {
            Gson gson = new Gson();
            try {
                Map<String, String> combinationMap = gson.fromJson(genMapValue, new TypeToken<Map<String, String>>() {
                }.getType());
                return combinationMap;
            } catch (Exception e) {
            }
        }
        return null;
    }
    /**
     * Acts only when loadCombinationMap returns null, which means nothing is stored or the stored
     * JSON cannot be parsed. In either case prefs are overwritten with the decoded userCombo text,
     * written as is without checking that it parses.
     */
    public static void restoreCombinationFromUserCombo(String mac){
        Map<String, String> combinationMap = loadCombinationMap(mac);
        if (combinationMap != null) {
            return;
        }
        if (InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag) != null && BluetoothDeviceUtils.isSpecialSubClass()) {
            KeyMappingData bean = InjectKeyManager.singleRecommendMappings.get(AppState.selectedTag);
            if(bean == null){
                return;
            }
            KeyMappingData.PropInfoEntity portInfo = bean.getPropInfo();
            String userCombo = null;
            if (portInfo != null) {
                userCombo = portInfo.getUserCombo();
            }
            try {
                if (userCombo != null) {
                    LogUtils2.logDebug("synCombinationInfoValue1",""+userCombo);
                    // Bytes are turned into text with the platform default charset. Invalid Base64
                    // makes decode throw IllegalArgumentException, which the catch below swallows,
                    // so prefs stay unchanged.
                    String plainStr = new String(Base64.decode(userCombo, Base64.DEFAULT));
                    if(userCombo != null){
                        LogUtils2.logDebug("synCombinationInfoValue",""+plainStr);
                        DefaultPrefs.getInstance().putString(mac+"#combinationInfo",plainStr);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing and never calls the callback when no map can be loaded for
     * AppState.selectedTag. Otherwise it posts the encoded user id, the tag, the Base64 payload
     * and the integer 1 as "gameUserProp" parameters.
     */
    public static void uploadCombinationInfo(ResultCallback callback){

        Map<String, String> combinationMap = loadCombinationMap(AppState.selectedTag);
        if(combinationMap == null){
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(combinationMap);
        // json.getBytes() uses the platform default charset, and Base64.DEFAULT wraps the encoded
        // text with line breaks.
        String canshu = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
        Map<String, String> params = ApiUrlBuilder.buildParams("gameUserProp", new ParamBuilder()
                .begin()
                .addString(StringUtils.encode(DefaultPrefs.getInstance().getString("key_user_id","")))
                .addString(AppState.selectedTag)
                .addString(canshu)
                .addInt(1));
        new RequestBuilder()
                .setUrl(AppUrls.getPubUrl())
                .setRequestType(1)
                .setParams(params)
                .build()
                .execute(new ResponseCallback<BaseDataResult<String>>() {
                    // Each outcome is passed to the matching ResultCallback method: success,
                    // failure or empty. A null callback just drops the result.
                    @Override
                    public void onSuccess(BaseDataResult<String> data, boolean showToast) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(BaseDataResult<String> downloadBaseData) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onEmptyData() {
                        // super runs before the caller is told, so any handling in the base
                        // callback comes first.
                        super.onEmptyData();
                        if (callback != null) {
                            callback.onEmpty();
                        }
                    }

                    @Override
                    public void onResponse(String response, int errorNo) {
                        // Only passes to the base callback, so the outcome reaches the caller
                        // through the three methods above.
                        super.onResponse(response, errorNo);
                    }
                }, "gameUserProp");
    }

}
