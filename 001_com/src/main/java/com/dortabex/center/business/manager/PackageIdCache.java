/*
 * Keeps a package-name to game-id mapping persisted as one JSON string in DefaultPrefs under
 * "packageNameIdMappingTable". cacheMappings merges the stored map with new entries and writes the
 * whole map back. Lookups always read and parse the stored JSON again, so the in-memory map only
 * stages data for writes.
 */
package com.dortabex.center.business.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.bean.PackageNameIdMappingTable;
import com.dortabex.center.common.prefs.DefaultPrefs;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageIdCache {
    /**
     * Never cleared, so each write contains every entry cached since the object was created, plus
     * what was stored.
     */
    private Map<String, String> packageIdMap = new HashMap<>();

    private static PackageIdCache instance = null;

    /**
     * Creates the single instance on the first call, checking again inside the class lock.
     */
    public static PackageIdCache getInstance() {
        if (instance == null) {
            synchronized (PackageIdCache.class) {
                if (instance == null) {
                    instance = new PackageIdCache();
                }
            }
        }
        return instance;
    }

    private PackageIdCache() {

    }

    /**
     * 通过包名获取对应的id
     */
    public String getGameIdByPackage(String packageName) {
        // Returns "" only when nothing is stored; an unknown package on a stored map returns null
        // from map.get.
        String gameId = "";
        Map<String, String> map = loadMappings();
        if (map != null) {
            gameId = map.get(packageName);
        }
        return gameId;
    }


    /**
     * An empty stored string makes Gson return null; with the raw Map type, JSON string values
     * come back as strings.
     */
    public Map<String, String> loadMappings() {
        final String pkgIdMapping = DefaultPrefs.getInstance().getString("packageNameIdMappingTable", "");
        Gson gson = new Gson();
        Type type = new TypeToken<Map>() {
        }.getType();
        return gson.fromJson(pkgIdMapping, type);
    }

    /**
     * A null list leaves the stored mapping unchanged.
     */
    public void cacheMappings(List<PackageNameIdMappingTable.NameIdMappingTable> nameIdMappingTables) {
        if (nameIdMappingTables != null) {
            Map<String, String> saved = loadMappings();
            if (saved != null) {
                packageIdMap.putAll(saved);
            }
            for (int i = 0; i < nameIdMappingTables.size(); i++) {
                PackageNameIdMappingTable.NameIdMappingTable table = nameIdMappingTables.get(i);
                // If a package name repeats, the later entry's game id overwrites the earlier one.
                packageIdMap.put(table.getPackName(), table.getGameId());
            }
            // Saved mappings are merged in first, so this write keeps earlier entries and
            // adds or updates those just cached.
            DefaultPrefs.getInstance().putString("packageNameIdMappingTable", new Gson().toJson(packageIdMap));
        }
    }
}
