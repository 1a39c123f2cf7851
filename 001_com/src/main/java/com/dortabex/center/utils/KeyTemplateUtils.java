package com.dortabex.center.utils;

import com.dortabex.center.bean.KeyMappingData;

/**
 * VirtualTemplateDispatcher's dispatch under the name InjectKeyboardManager uses.
 */
public class KeyTemplateUtils {

    public static void fillWeaponsDepot(KeyMappingData.KeyTemplate template, String game, int type) {
        VirtualTemplateDispatcher.dispatch(template, game, type);
    }
}
