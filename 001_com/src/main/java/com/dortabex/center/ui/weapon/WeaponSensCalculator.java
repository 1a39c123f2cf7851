package com.dortabex.center.ui.weapon;

import android.text.TextUtils;

import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.WeaponsDepot;
import com.dortabex.center.bean.ZFpsTip;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DistinguishChangeEvent;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.InjectKeyboardManager;
import com.dortabex.center.ui.inject.SocketClient;

public class WeaponSensCalculator {

    private WeaponsDepot depot;
    public WeaponsDepot.WeaponInfo currentWeapon;
    public int sensValue;
    private ZFpsTip tip;

    public WeaponSensCalculator(WeaponsDepot depot) {
        this.depot = depot;
    }

    /**
     * An equal tip is skipped unless forceSensUpdate is set. The flag is reset here, so it forces
     * only one recompute.
     */
    public void applySensitivity(final ZFpsTip tip, boolean isOnlyGameSocket)
    {
        if (tip.equals(this.tip) && !AppConfig.forceSensUpdate) {
            return;
        }

        AppConfig.forceSensUpdate = false;
        this.tip = tip;
        int value;
        int continuous = 0; //是否持续发枪
        // With no weapon name the sensitivity becomes 0, but it is still sent and posted below.
        if (TextUtils.isEmpty(tip.name)) {
            sensValue = 0;
            currentWeapon = null;
        } else {

            // The weapon is chosen by the static ZFpsTip.bufIndex, not by a field of this tip.
            currentWeapon = depot.weapons[ZFpsTip.bufIndex];
            // 根据镜的类型换算出对应的倍镜序号
            int sightIndex = tip.sight & 0xff;
            if (sightIndex >= 6 && tip.sightConvert > 0) {//如果该镜可以转换为对应的镜
                sightIndex = tip.sightConvert;
            }
            int sight;
            // Types 0 and 1 map to 0, types 2 to 4 map to 1 to 3, 6 maps to 4 and 8 maps to 5.
            // Anything else falls back to 0. The result indexes sightSensList and depot.sights.
            switch (sightIndex) {
                case 0:
                case 1:
                    sight = 0;
                    break;
                case 2:
                case 3:
                case 4:
                    sight = sightIndex - 1;
                    break;
                case 6:
                    sight = sightIndex - 2;
                    break;
                case 8:
                    sight = sightIndex - 3;
                    break;
                default:
                    sight = 0;
                    break;
            }
            // Bit 30 of sight marks the scope as open.
            boolean isSight = (tip.sight & 0x40000000) == 1 << 30; // 是否为开镜 1-开；0-关


            // 有分组灵敏度时优先使用分组的值，否则走默认配置
            if (InjectKeyboardManager.getInstance().getParentId(currentWeapon.id + "") != null) {
                int groupValue;
                // The key is parent_weapon_sight_body, with 10 in the sight slot when the scope is
                // closed. Parent 3, weapon 17, closed scope and body 1 give "3_17_10_1".
                String sensGroupIds = InjectKeyboardManager.getInstance().getParentId(currentWeapon.id + "") + "_" + currentWeapon.id + "_" + (isSight ? sight : 10) + "_" + tip.body;
                groupValue = InjectKeyboardManager.getInstance().getSensGroupValue(sensGroupIds);
                tip.sensGroupIds = sensGroupIds;
                // A group value of -1 means none is configured, so the default rule below is used.
                if (groupValue != -1) { //如果等于-1 ，走默认计算规则
                    value = groupValue;
                } else {
                    if (isSight) {
                        value = currentWeapon.sightSens;
                        if (depot.sights != null) {
                            // A non-zero per-sight value wins. Otherwise sightSens is multiplied
                            // by the sight factor, and the integer result truncates.
                            if (currentWeapon.sightSensList != null && currentWeapon.sightSensList[sight] != 0)
                                value = currentWeapon.sightSensList[sight];
                            else if (depot.sights[sight] != null)
                                value *= depot.sights[sight].factor;
                        }
                    } else {
                        value = depot.weapons[ZFpsTip.bufIndex].defaultSens; // 使用枪默认配置
                    }

                    // 身体因子
                    if (depot.body != null && tip.body < depot.body.length && depot.body[tip.body] != null)
                        value *= depot.body[tip.body].factor;
                }
            } else { //默认灵敏走这里
                if (isSight) {
                    value = currentWeapon.sightSens;
                    if (depot.sights != null) {
                        if (currentWeapon.sightSensList != null && currentWeapon.sightSensList[sight] != 0)
                            value = currentWeapon.sightSensList[sight];
                        else if (depot.sights[sight] != null)
                            value *= depot.sights[sight].factor;
                    }
                } else {
                    value = depot.weapons[ZFpsTip.bufIndex].defaultSens;
                }

                // 身体因子
                if (depot.body != null && tip.body < depot.body.length && depot.body[tip.body] != null)
                    value *= depot.body[tip.body].factor;
            }


            sensValue = value;
            continuous = currentWeapon.continuous;
        }

        // The result is written back onto the tip before it is sent and posted.
        tip.sens = sensValue;



        // Either sensitivity and fire mode go over GATT, or the value and buffer index go as a
        // JSON string over the socket, never both.
        if (!isOnlyGameSocket) {
            GattManager.getInstance().sendIntelligenceFps(sensValue, continuous);
        } else {
            String extensionData = "{\"action\":\"fpsWeapons\",\"fpsSens\":\"" + sensValue + "\",\"bufIndex\":\"" + ZFpsTip.bufIndex + "\"}";
            SocketClient.getInstance().sendDataToJava(extensionData);
        }
        BusProvider.post(new DistinguishChangeEvent(tip));
    }
}
