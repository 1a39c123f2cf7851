package com.zennemex.injectmotionevent.bean;

import android.graphics.Rect;

import com.zennemex.injectmotionevent.control.Template;

import java.util.List;
import java.util.Map;

/**
 * The weapons, sights, body stances and screen areas of an FPS game, as the app sends them with
 * set_zfps, and the sensitivity groups it sends with set_zfps2.
 */
public class WeaponsDepot {
    public WeaponInfo[] weapons;
    public AccessoryInfo[] sights;
    public AccessoryInfo[] body;
    public BagInfo bags;
    public BagInfo[] bagsConvert;
    public Map<String, String> defaultSensGroup;
    public Map<String, String> userSensGroup;
    public List<InfoEntity> info;

    public static class WeaponInfo {
        public int id;
        public String name;
        public int continuous;
        public int defaultSens;
        public int sightSens;
        public String hash;
        public long enable;
        /**
         * Built on the phone from the weapon's picture; never sent.
         */
        public transient Template diffWeaponX;
        public int bufIndex;
        public int[] sightSensList;

        public WeaponInfo() {
        }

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

        @Override
        public String toString() {
            return "WeaponInfo{id=" + id + ", name='" + name + "', continuous=" + continuous
                    + ", defaultSens=" + defaultSens + ", sightSens=" + sightSens + ", bufIndex=" + bufIndex + '}';
        }
    }

    public static class AccessoryInfo {
        public int id;
        public String name;
        public float factor;

        public AccessoryInfo() {
        }

        public AccessoryInfo(AccessoryInfo info) {
            this.id = info.id;
            this.name = info.name;
            this.factor = info.factor;
        }
    }

    public static class BagInfo {
        public Rect first;
        public Rect second;
        public Rect sightFirst;
        public Rect sightSecond;
        public Rect squat;
        public Rect ambush;
        public Rect sightStatus;
        public Rect timesMirror;
        public int[] sightSensList;
    }

    /**
     * A node of the sensitivity group tree: weapon ids hang under their group's id.
     */
    public static class InfoEntity {
        public String id;
        public String pid;
        public String name;
        public List<InfoEntity> children;
    }
}
