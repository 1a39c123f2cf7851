package com.dortabex.center.utils;

import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.WeaponsDepot;

/**
 * BagDefaults under the names the key views use.
 */
public class BagInfoProvider {

    public static WeaponsDepot.BagInfo getDefaultBags() {
        return BagDefaults.getBagInfo();
    }

    public static DragLinearLayoutPositionInfo getPositionInfo() {
        return BagDefaults.loadBagPosition();
    }
}
