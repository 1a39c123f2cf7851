package com.dortabex.center.utils;

import java.util.Map;

/**
 * CombinationUtils' sensitivity groups under the name InjectKeyboardManager uses.
 */
public class SensGroupUtil {

    public static void loadSensGroup(String game) {
        CombinationUtils.loadSensGroup(game);
    }

    public static Map<String, String> getSensGroup(String game) {
        return CombinationUtils.getSensGroup(game);
    }
}
