/*
 * Holds one key's sensitivity value, which can be switched among a two-dimensional table of preset
 * items and falls back to a default. setFpsItems must supply the table before either switch method
 * runs, and groupId and childId record the current pick, with -1 meaning the default.
 * switchPhysicsFpsSens accepts a change only within the current group or on a group's item 0, and
 * sends a toast message naming the choice. switchVirtualFpsSens applies any indices without a
 * message, and resetFpsSens restores the default and sends a toast.
 */
package com.zennemex.injectmotionevent.bean;

import com.zennemex.injectmotionevent.server.InjectServer;

public class FpsSwitchHelper {

    private String keyName;
    public int defaultFpsSens;

    public int curFpsSens;
    public int groupId = -1;
    public int childId;
    /**
     * Rows are groups and columns are children; column 0 of each row is the group's head item,
     * whose des prefixes child names in messages.
     */
    public FpsItem[][] fpsItems;

    public FpsSwitchHelper(String keyName, int defaultFpsSens) {
        // Every "KEY_" occurrence is removed, so "KEY_F" becomes "F"; a null keyName throws
        // NullPointerException.
        this.keyName = keyName.replace("KEY_", "");
        this.defaultFpsSens = defaultFpsSens;
        this.curFpsSens = defaultFpsSens;
        this.groupId = -1;
        this.childId = -1;
    }

    public static class FpsItem {
        public int fpsSens;
        public String des;
        public int gIdCache;
        public int cIdCache;

        public int getcIdCache() {
            return cIdCache;
        }

        public void setcIdCache(int cIdCache) {
            this.cIdCache = cIdCache;
        }

        public int getgIdCache() {
            return gIdCache;
        }

        public void setgIdCache(int gIdCache) {
            this.gIdCache = gIdCache;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public int getFpsSens() {
            return fpsSens;
        }

        public void setFpsSens(int fpsSens) {
            this.fpsSens = fpsSens;
        }
    }

    public void resetFpsSens() {
        groupId = -1;
        childId = -1;
        curFpsSens = defaultFpsSens;
        InjectServer.sendMsg("toast#" + keyName + "键的辅助强度改为：默认");
    }

    public FpsItem[][] getFpsItems() {
        return fpsItems;
    }

    public void setFpsItems(FpsItem[][] fpsItems) {
        this.fpsItems = fpsItems;
    }

    // Switching only happens within the current group, or when selecting a group's first item
    public void switchPhysicsFpsSens(int groupId, int childId) {
        // Example: with group 2 current, (3,1) returns unchanged, (3,0) selects group 3 and (2,4)
        // is accepted; from the -1 start only a childId of 0 can pass.
        if (this.groupId != groupId && childId != 0) return;
        this.groupId = groupId;
        this.childId = childId;
        // Indices are not checked, so out-of-range values throw ArrayIndexOutOfBoundsException.
        FpsItem fpsItem = fpsItems[groupId][childId];
        curFpsSens = fpsItem.fpsSens;
        if (childId == 0) {
            InjectServer.sendMsg("toast#" + keyName + "的辅助强度改为：" + fpsItem.des);
        } else {
            InjectServer.sendMsg("toast#" + keyName + "的辅助强度改为：" + fpsItems[groupId][0].des + "-" + fpsItem.des);
        }
    }


    public void switchVirtualFpsSens(int groupId, int childId) {
        this.groupId = groupId;
        this.childId = childId;
        curFpsSens = fpsItems[groupId][childId].fpsSens;
    }

}
