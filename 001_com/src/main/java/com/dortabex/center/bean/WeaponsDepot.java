/*
 * Holds weapon and accessory settings as public-field beans: arrays of weapons, sight and body
 * accessories, one bag region set, two string-keyed sensitivity-group maps and key-mapping info
 * entries. WeaponInfo and AccessoryInfo have copy constructors, so callers can take detached
 * copies of an entry's values. BagInfo groups Android Rect screen regions with an int sensitivity
 * array. All three nested classes implement Serializable, and only BagInfo customises it: the int
 * array is its one declared stream field, and its eight Rects follow in a fixed order that reading
 * must match.
 */
package com.dortabex.center.bean;

import android.graphics.Rect;

import com.dortabex.center.ui.weapon.TemplateMatcher;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Every getter here returns the stored array, map or list itself, so a caller that changes the
 * result changes this depot.
 */
public class WeaponsDepot implements Serializable {

    public WeaponInfo[] weapons;
    public AccessoryInfo[] sights;
    public AccessoryInfo[] body;
    /**
     * A single region set; the array field bagsConvert below has no accessor in this class.
     */
    public BagInfo bags;

    /**
     * The default and user group maps are kept as separate references; no code here merges or
     * copies one into the other.
     */
    public Map<String,String> defaultSensGroup;
    public Map<String,String> userSensGroup;
    public List<KeyMappingData.InfoEntity> info;
    // 背包数据
    public BagInfo[] bagsConvert;

    public WeaponInfo[] getWeapons() {
        return weapons;
    }

    public void setWeapons(WeaponInfo[] weapons) {
        this.weapons = weapons;
    }

    public AccessoryInfo[] getSights() {
        return sights;
    }

    public void setSights(AccessoryInfo[] sights) {
        this.sights = sights;
    }

    public AccessoryInfo[] getBody() {
        return body;
    }

    public void setBody(AccessoryInfo[] body) {
        this.body = body;
    }

    public BagInfo getBags() {
        return bags;
    }

    public void setBags(BagInfo bags) {
        this.bags = bags;
    }

    public Map<String, String> getDefaultSensGroup() {
        return defaultSensGroup;
    }

    public void setDefaultSensGroup(Map<String, String> defaultSensGroup) {
        this.defaultSensGroup = defaultSensGroup;
    }

    public Map<String, String> getUserSensGroup() {
        return userSensGroup;
    }

    public void setUserSensGroup(Map<String, String> userSensGroup) {
        this.userSensGroup = userSensGroup;
    }

    public List<KeyMappingData.InfoEntity> getInfo() {
        return info;
    }

    public void setInfo(List<KeyMappingData.InfoEntity> info) {
        this.info = info;
    }

    public static class WeaponInfo implements Serializable {
        public WeaponInfo() {}
        /**
         * Copies only id, name, continuous, defaultSens and sightSens, plus the sight list. hash,
         * enable, diffWeaponX and bufIndex stay at their defaults (null or 0). The sight list is
         * always rebuilt as a new six-element array: a four-value source fills slots 0 to 3 and
         * leaves 4 and 5 at zero, while an eight-value source keeps only its first six. A null
         * source list leaves the copy's list null.
         */
        public WeaponInfo(WeaponInfo info) {
            this.id = info.id;
            this.name = info.name;
            this.continuous = info.continuous;
            this.defaultSens = info.defaultSens;
            this.sightSens = info.sightSens;
            if (info.sightSensList != null) {
                this.sightSensList = new int[6];
                System.arraycopy(info.sightSensList, 0, sightSensList, 0, Math.min(info.sightSensList.length, sightSensList.length));
            }
        }
        public int id;
        public String name;
        // 是否可连续
        public int continuous;
        // 默认灵敏度
        public int defaultSens;
        // 开镜灵敏度
        public int sightSens;
        // hash码
        public String hash;
        // 是否启用
        public long enable;
        // 开专镜显示的武器名字
        public TemplateMatcher diffWeaponX;
        // 步枪匹配专镜匹配成功索引
        public int bufIndex;
        // 开镜灵敏度数组
        public int[] sightSensList;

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

        public int getContinuous() {
            return continuous;
        }

        public void setContinuous(int continuous) {
            this.continuous = continuous;
        }

        public int getDefaultSens() {
            return defaultSens;
        }

        public void setDefaultSens(int defaultSens) {
            this.defaultSens = defaultSens;
        }

        public int getSightSens() {
            return sightSens;
        }

        public void setSightSens(int sightSens) {
            this.sightSens = sightSens;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public long getEnable() {
            return enable;
        }

        public void setEnable(long enable) {
            this.enable = enable;
        }

        /**
         * Returns the array itself, unlike the copy constructor, which allocates a new one; writes
         * through the result reach this entry.
         */
        public int[] getSightSensList() {
            return sightSensList;
        }

        public void setSightSensList(int[] sightSensList) {
            this.sightSensList = sightSensList;
        }

        @Override
        public String toString() {
            // Leaves out diffWeaponX, bufIndex and sightSensList, so two entries that print alike
            // can still differ in those fields.
            return "WeaponInfo{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", continuous=" + continuous +
                    ", defaultSens=" + defaultSens +
                    ", sightSens=" + sightSens +
                    ", hash='" + hash + '\'' +
                    ", enable=" + enable +
                    '}';
        }
    }

    public static class AccessoryInfo implements Serializable {
        public AccessoryInfo() {}
        /**
         * Copies all three fields. The name String is immutable, so the copy shares no mutable
         * state with the source.
         */
        public AccessoryInfo(AccessoryInfo info) {
            this.id = info.id;
            this.name = info.name;
            this.factor = info.factor;
        }
        public int id;
        public String name;
        public float factor;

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

        public float getFactor() {
            return factor;
        }

        public void setFactor(float factor) {
            this.factor = factor;
        }
    }

    /**
     * Screen regions as Rects, plus the sensitivity array. The nested class's custom stream
     * methods decide how these regions are stored.
     */
    public static class BagInfo implements Serializable {
        public Rect first;
        public Rect second;
        public Rect sightFirst;
        public Rect sightSecond;

        // 蹲
        public Rect squat;
        // 卧倒
        public Rect ambush;
        // 开镜状态
        public Rect sightStatus;

        // 开镜灵敏度数组
        public int[] sightSensList;

        // 开镜倍镜状态
        public Rect timesMirror;

        public Rect getFirst() {
            return first;
        }

        public void setFirst(Rect first) {
            this.first = first;
        }

        public Rect getSecond() {
            return second;
        }

        public void setSecond(Rect second) {
            this.second = second;
        }

        public Rect getSightFirst() {
            return sightFirst;
        }

        public void setSightFirst(Rect sightFirst) {
            this.sightFirst = sightFirst;
        }

        public Rect getSightSecond() {
            return sightSecond;
        }

        public void setSightSecond(Rect sightSecond) {
            this.sightSecond = sightSecond;
        }

        public Rect getSquat() {
            return squat;
        }

        public void setSquat(Rect squat) {
            this.squat = squat;
        }

        public Rect getAmbush() {
            return ambush;
        }

        public void setAmbush(Rect ambush) {
            this.ambush = ambush;
        }

        public Rect getSightStatus() {
            return sightStatus;
        }

        public void setSightStatus(Rect sightStatus) {
            this.sightStatus = sightStatus;
        }

        public int[] getSightSensList() {
            return sightSensList;
        }

        public void setSightSensList(int[] sightSensList) {
            this.sightSensList = sightSensList;
        }

        public Rect getTimesMirror() {
            return timesMirror;
        }

        public void setTimesMirror(Rect timesMirror) {
            this.timesMirror = timesMirror;
        }

        @Override
        public String toString() {
            // Prints only first, second and timesMirror. The other five regions and the
            // sensitivity list do not show in logs.
            return "BagInfo{" +
                    "first=" + first +
                    ", second=" + second +
                    ", timesMirror=" + timesMirror +
                    '}';
        }

        // Rect is not Serializable: only the list is written as a field, and each region follows as
        // its four edges (null stays null). The Rects stay plain fields, so Gson still sends them.
        private static final ObjectStreamField[] serialPersistentFields = {
                new ObjectStreamField("sightSensList", int[].class)};

        /**
         * Because of serialPersistentFields, defaultWriteObject writes only sightSensList. The
         * eight regions then follow in the array's fixed order, each as {left, top, right, bottom}
         * or null. A new Rect field must be added at the same position here and in readObject;
         * otherwise older streams would be read into the wrong fields.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            for (Rect r : new Rect[]{first, second, sightFirst, sightSecond, squat, ambush, sightStatus, timesMirror}) {
                out.writeObject(r == null ? null : new int[]{r.left, r.top, r.right, r.bottom});
            }
        }

        /**
         * Reads exactly eight entries after the declared field. For example, a stored {10, 20,
         * 110, 70} becomes Rect(10, 20, 110, 70), which is 100 wide and 50 high. A stored null
         * stays null instead of becoming an empty Rect.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            Rect[] r = new Rect[8];
            for (int i = 0; i < r.length; i++) {
                int[] e = (int[]) in.readObject();
                r[i] = e == null ? null : new Rect(e[0], e[1], e[2], e[3]);
            }
            // Index i here must match the i-th element of the array written in writeObject: first,
            // second, sightFirst and sightSecond take 0 to 3.
            first = r[0]; second = r[1]; sightFirst = r[2]; sightSecond = r[3];
            squat = r[4]; ambush = r[5]; sightStatus = r[6]; timesMirror = r[7];
        }
    }
}
