/*
 * Detects the device's ROM family once and caches it in romName, with romVersion holding the
 * property value or Build.DISPLAY that identified it. isRom queries system properties through
 * getprop in a fixed order, and the first non-empty one wins. If none matches, it falls back on
 * Build brand, manufacturer, model and fingerprint. isSpecialModel is independent of the cache and
 * matches a few model strings per manufacturer.
 */
package com.zennemex.injectmotionevent.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtil {

    /**
     * Null until the first isRom call; after that, detection never runs again.
     */
    private static String romName;

    private static String romVersion;

    public static boolean isEmui() {
        return isRom("EMUI");
    }

    /**
     * check is ROM by brand
     *
     * @param romName the brand of rom
     * @return true means is this rom
     */
    public static boolean isRom(String romName) {
        // The comparison is case-sensitive against the cached name.
        if (RomUtil.romName != null) {
            return RomUtil.romName.equals(romName);
        }
        // Each getProp starts a process, so the first call may run seven getprop commands, plus up
        // to two more in the fourth branch.
        if (!TextUtils.isEmpty(romVersion = getProp("ro.miui.ui.version.name"))) {
            RomUtil.romName = "MIUI";
        } else if (!TextUtils.isEmpty(romVersion = getProp("ro.build.version.emui"))) {
            RomUtil.romName = "EMUI";
        } else if (!TextUtils.isEmpty(romVersion = getProp("ro.build.version.opporom"))) {
            RomUtil.romName = "OPPO";
        } else if (!TextUtils.isEmpty(romVersion = getProp("ro.vivo.os.version"))) {
            if ("IQOO".equals(getProp("ro.vivo.product.series")) || "vivo iQOO".equals(getProp("ro.vivo.market.name"))) {
                RomUtil.romName = "IQOO";
            } else {
                RomUtil.romName = "VIVO";
            }
        } else if (!TextUtils.isEmpty(romVersion = getProp("ro.smartisan.version"))) {
            RomUtil.romName = "SMARTISAN";
        } else if (!TextUtils.isEmpty(romVersion = getProp("ro.lenovo.lvp.version"))) {
            RomUtil.romName = "LENOVO";
        } else if (!TextUtils.isEmpty(romVersion = getProp("ro.letv.eui"))) {
            RomUtil.romName = "LETV";
        } else {
            // In the fallback, romVersion becomes Build.DISPLAY and most checks use uppercased
            // values, while BRAND is compared case-sensitively. The last else stores the
            // uppercased manufacturer, so a manufacturer "Acme" gives "ACME", and isRom("Acme") is
            // false.
            String model = Build.MODEL.toUpperCase();
            String manufacturer = Build.MANUFACTURER.toUpperCase();
            String fingerPrint = Build.FINGERPRINT.toUpperCase();
            romVersion = Build.DISPLAY;
            if ("OnePlus".equals(Build.BRAND)) {
                RomUtil.romName = "OnePlus";
            } else if ("ZUK".equals(manufacturer)) {
                RomUtil.romName = "ZUK";
            } else if ("QIKU".equals(manufacturer) || "360".equals(manufacturer)) {
                RomUtil.romName = "QIKU";
            } else if (manufacturer.contains("NUBIA") ||
                    manufacturer.contains("ZTE") ||
                    (!TextUtils.isEmpty(fingerPrint) && (fingerPrint.contains("NUBIA") || fingerPrint.contains("ZTE")))) {
                RomUtil.romName = "ZTE";
            } else if ((!TextUtils.isEmpty(model) && model.contains("COOLPAD"))
                    || (!TextUtils.isEmpty(fingerPrint) && fingerPrint.contains("COOLPAD"))) {
                RomUtil.romName = "COOLPAD";
            } else {
                RomUtil.romName = manufacturer;
            }
        }

        return RomUtil.romName.equals(romName);
    }

    /**
     * Reads a system property through the getprop command; null if it can't be read.
     */
    public static String getProp(String key) {
        String prop = null;
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            // An unset key prints an empty line, which callers test with TextUtils.isEmpty. No
            // output at all gives null from readLine.
            process = Runtime.getRuntime().exec("getprop " + key);
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process
                            .getInputStream()), 1024);
            prop = bufferedReader.readLine();
            bufferedReader.close();
        } catch (IOException e) {
            Log.e("RomUtil", "Unable to read prop " + key, e);
            // The finally block still closes the reader and destroys the process before this
            // return completes.
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        Log.i("RomUtil", "getProp: " + prop);
        return prop;
    }

    /**
     * The second check tests whether MANUFACTURER is a substring of the literal "HUAWEI", so it is
     * case-sensitive, unlike the equalsIgnoreCase test in the first. Model tests use contains
     * except for "WGR-W09", which must match exactly, ignoring case.
     */
    public static boolean isSpecialModel() {
        return ("lenovo".equalsIgnoreCase(Build.MANUFACTURER) ? (Build.MODEL.contains("TB-J706F") || Build.MODEL.contains("TB-J716F") || Build.MODEL.contains("YT-K606F")) : false)
                || ("HUAWEI".contains(Build.MANUFACTURER) ?
                (Build.MODEL.equalsIgnoreCase("WGR-W09") || Build.MODEL.contains("WGR-W19") ||
                        Build.MODEL.contains("WGR-AN19") || Build.MODEL.contains("WGR-AN09")) : false);
    }
}
