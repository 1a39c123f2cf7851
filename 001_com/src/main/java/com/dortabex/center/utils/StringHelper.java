package com.dortabex.center.utils;

/**
 * ResourceUtils under the name most callers use; the static members are ResourceUtils'.
 */
public class StringHelper extends ResourceUtils {

    public static String getStringRes(int resId) {
        return getString(resId);
    }

    public static com.dortabex.center.bean.KeyMappingData.KeyTemplate stripUnsupportedKeys(
            com.dortabex.center.bean.KeyMappingData.KeyTemplate template) {
        return convertTemplate(template);
    }

    public static String mapKeyLabel(String keyName) {
        return getKeyDisplayName(keyName);
    }
}
