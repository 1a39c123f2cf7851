/*
 * Event carrying an OpenGameCategoryInfo for a chosen game type. It is set in the constructor and
 * can be replaced through the setter, with no null check.
 */
package com.dortabex.center.business.otto;

import com.dortabex.center.bean.OpenGameCategoryInfo;

public class TcGameTypeEvent extends BaseEvent {
    private OpenGameCategoryInfo gameCategoryInfo;

    public TcGameTypeEvent(OpenGameCategoryInfo gameCategoryInfo) {
        this.gameCategoryInfo = gameCategoryInfo;
    }


    public OpenGameCategoryInfo getGameCategoryInfo() {
        return gameCategoryInfo;
    }

    public void setGameCategoryInfo(OpenGameCategoryInfo gameCategoryInfo) {
        this.gameCategoryInfo = gameCategoryInfo;
    }

}
