package com.zennemex.injectmotionevent.bean;

import com.google.gson.Gson;
import com.zennemex.injectmotionevent.server.InjectServer;

/**
 * Follows the weapon in hand for the FPS assist keys. Each change the recognition sees goes to the
 * app (zfpsTips#), which works out the sensitivity for it and sends it back with fpsWeapons.
 */
public class ZFpsSwitchHelper {
    private final WeaponsDepot depot;
    private final Gson gson = new Gson();
    private ZFpsTips lastTips;
    public int curFpsSens;
    public int bufIndex = -1;

    public ZFpsSwitchHelper(WeaponsDepot depot) {
        this.depot = depot;
    }

    public void switchWeaponsFps(ZFpsTips tips) {
        if (tips.equals(lastTips)) {
            return;
        }
        lastTips = tips;
        InjectServer.sendMsg("zfpsTips#" + gson.toJson(tips));
    }

    /**
     * The app's answer: the sensitivity for the weapon at bufIndex of the depot.
     */
    public void switchWeaponsFps(int fpsSens, int bufIndex) {
        this.curFpsSens = fpsSens;
        this.bufIndex = bufIndex;
    }

}
