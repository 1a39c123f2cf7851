/*
 * Wraps the owner's label map from key id to name. Lookups by id are direct map operations.
 * hasName scans every entry's value, so its cost grows with the map, and it returns true for any
 * id carrying that name.
 */
package com.dortabex.center.ui.widget.kmp.controller;

import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;

import java.util.Map;

public class KeyNameStore {
    private MouseConfig owner;

    public KeyNameStore(MouseConfig owner) {
        this.owner = owner;
    }

    public boolean hasKey(int id) {
        return owner.getLabelMap().containsKey(id);
    }

    public boolean hasName(String name) {
        Map<Integer, String> map = owner.getLabelMap();
        for (Integer key : map.keySet()) {
            if (map.get(key).equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void putName(int id, String name) {
        owner.getLabelMap().put(id, name);
    }

    public String getName(int id) {
        return owner.getLabelMap().get(id);
    }

    public void removeKey(int id) {
        owner.getLabelMap().remove(id);
    }

    public Map<Integer, String> getMap() {
        return owner.getLabelMap();
    }
}
