/*
 * Pairs two trigger keycodes with the name and keycode of the group key they map to. Equality and
 * hashing use only the two trigger keycodes, so hashed collections treat entries with the same
 * trigger pair as duplicates whatever their group data. Order counts: (a,b) and (b,a) are
 * different keys.
 */
package com.zennemex.injectmotionevent.bean;

/**
 * Key模板 2击键触发key
 */
public class GroupKeyData {
    private String groupKeyName;
    /**
     * Boxed so the setter can store null; the constructor autoboxes its int argument.
     */
    private Integer groupKeycode;
    private int keycode;
    private int keycode2;

    public GroupKeyData(int triggerKeycode, int triggerKeycode2, String groupKeyName, int groupKeycode) {
        this.keycode = triggerKeycode;
        this.keycode2 = triggerKeycode2;
        this.groupKeyName = groupKeyName;
        this.groupKeycode = groupKeycode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || !(obj instanceof GroupKeyData)) return false;
        GroupKeyData groupKeyData = (GroupKeyData) obj;
        return this.keycode == groupKeyData.keycode && this.keycode2 == groupKeyData.keycode2;
    }

    @Override
    public int hashCode() {
        // Matches equals by using only the trigger pair, e.g. keycodes 29 and 30 give 31*29+30 =
        // 929.
        return 31 * keycode + keycode2;
    }

    public String getGroupKeyName() {
        return groupKeyName;
    }

    public Integer getGroupKeycode() {
        return groupKeycode;
    }

    public int getKeycode() {
        return keycode;
    }

    public int getKeycode2() {
        return keycode2;
    }

    public void setGroupKeyName(String groupKeyName) {
        this.groupKeyName = groupKeyName;
    }

    public void setGroupKeycode(Integer groupKeycode) {
        this.groupKeycode = groupKeycode;
    }

    public void setKeycode(int triggerKeycode) {
        this.keycode = triggerKeycode;
    }

    public void setKeycode2(int triggerKeycode2) {
        this.keycode2 = triggerKeycode2;
    }
}
