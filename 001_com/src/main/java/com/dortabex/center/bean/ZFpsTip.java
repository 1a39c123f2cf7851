/*
 * Describes one weapon tip with id, name, sight, body, sensitivity and sensitivity-group ids;
 * identity depends on only some of these.
 */
package com.dortabex.center.bean;

import java.util.Objects;

public class ZFpsTip {
    public int id;
    public String name;
    public int sight;
    public int body;
    public int sens;
    // 灵敏度分组id
    public String sensGroupIds;
    // 是否是第一把步枪
    public boolean isFirstWeapon;
    /**
     * Static, so every ZFpsTip shares one value, and equals, hashCode and toString ignore it.
     */
    public static int bufIndex;
    // 开镜倍镜转换枪垢后的索引
    public int sightConvert;

    @Override
    public String toString() {
        return "ZFpsTip{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", sight=" + sight +
                ", body=" + body +
                ", sens=" + sens +
                ", sensGroupIds='" + sensGroupIds + '\'' +
                ", isFirstWeapon=" + isFirstWeapon +
                ", sightConvert=" + sightConvert +
                '}';
    }

    /**
     * Compares id, sight, sightConvert, body and name only. Two tips that differ just in sens,
     * sensGroupIds or isFirstWeapon are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ZFpsTip zFpsTip = (ZFpsTip) o;
        return id == zFpsTip.id && sight == zFpsTip.sight && sightConvert == zFpsTip.sightConvert && body == zFpsTip.body && Objects.equals(name, zFpsTip.name);
    }

    /**
     * Hashes the same five fields as equals, so a HashSet treats tips that differ only in
     * sensitivity or group ids as one entry.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, sight, sightConvert, body, name);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSight() {
        return sight;
    }

    public void setSight(int sight) {
        this.sight = sight;
    }

    public int getBody() {
        return body;
    }

    public void setBody(int body) {
        this.body = body;
    }

    public int getSens() {
        return sens;
    }

    public void setSens(int sens) {
        this.sens = sens;
    }

    public String getSensGroupIds() {
        return sensGroupIds;
    }

    public void setSensGroupIds(String sensGroupIds) {
        this.sensGroupIds = sensGroupIds;
    }

    /**
     * 显示开镜切换
     */
    public boolean isShowSightSwitchover() {
        // Only the low byte of sight counts. For example, 0x106 masks to 6 and returns true, while
        // 0x107 masks to 7 and returns false.
        return (sight & 0xFF) == 6 || (sight & 0xFF) == 8;
    }
}
