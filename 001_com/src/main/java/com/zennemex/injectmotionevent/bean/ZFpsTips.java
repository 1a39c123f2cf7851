package com.zennemex.injectmotionevent.bean;

import java.util.Objects;

/**
 * What the weapon recognition saw: the weapon, the sight (bit 30 set when the scope is open) and
 * the stance (body 0 standing, 1 squatting, 2 lying). Same fields as the app's ZFpsTip.
 */
public class ZFpsTips {
    public int id;
    public String name;
    public int sight;
    public int body;
    public int sens;
    public String sensGroupIds;
    public boolean isFirstWeapon;
    public static int bufIndex;
    public int sightConvert;

    @Override
    public String toString() {
        return "ZFpsTips{id=" + id + ", name='" + name + "', sight=" + sight + ", body=" + body
                + ", isFirstWeapon=" + isFirstWeapon + ", sightConvert=" + sightConvert + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ZFpsTips)) return false;
        ZFpsTips tips = (ZFpsTips) o;
        return id == tips.id && sight == tips.sight && sightConvert == tips.sightConvert && body == tips.body
                && Objects.equals(name, tips.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, sight, body, sightConvert, name);
    }
}
