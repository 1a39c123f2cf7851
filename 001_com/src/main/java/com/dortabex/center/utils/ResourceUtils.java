package com.dortabex.center.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.KeyMappingData;

public class ResourceUtils {

    /**
     * Looks the name up among this package's mipmap resources. getIdentifier returns 0 when
     * nothing matches.
     */
    public static int getMipmapId(String name) {
        Context context = ZApplication.getAppContext();
        Resources resources = context.getResources();
        return resources.getIdentifier(name, "mipmap", context.getPackageName());
    }

    public static String getString(int resId) {
        return ZApplication.getAppContext().getString(resId);
    }

    /**
     * Encodes the key data that goes to the inject server in the "keys" field: Base64 of the
     * UTF-8 text, which the server's KeyMapManager decodes.
     */
    public static String encode(String text) {
        return android.util.Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    /**
     * Modifier and mouse key names are shown as localized strings; any other name comes back
     * unchanged, and an empty or null name as "".
     */
    public static String getKeyDisplayName(String keyName) {
        if (TextUtils.isEmpty(keyName)) {
            return "";
        }
        switch (keyName) {
            case "L_Shift":
                return getString(R.string.left_shift);
            case "R_Shift":
                return getString(R.string.right_shift);
            case "L_Ctrl":
                return getString(R.string.left_ctrl);
            case "R_Ctrl":
                return getString(R.string.right_ctrl);
            case "L_Alt":
                return getString(R.string.left_alt);
            case "R_Alt":
                return getString(R.string.right_alt);
            case "L_Win":
                return getString(R.string.left_win);
            case "R_Win":
                return getString(R.string.right_win);
            case "Key_Mouse_Pagedown":
                return getString(R.string.key_mouse_pagedown);
            case "Key_Mouse_Pageup":
                return getString(R.string.key_mouse_pageup);
            case "Key_Mouse_Side1":
                return getString(R.string.key_mouse_side1);
            case "Key_Mouse_Side2":
                return getString(R.string.key_mouse_side2);
            default:
                return keyName;
        }
    }

    /**
     * A copy of the template for a controller that maps keys in its firmware (direction mode):
     * the virtual keys, which only the inject server can press, are left out. The template given
     * is not changed.
     */
    public static KeyMappingData.KeyTemplate convertTemplate(KeyMappingData.KeyTemplate template) {
        if (template == null) {
            return null;
        }
        Gson gson = new Gson();
        KeyMappingData.KeyTemplate copy = gson.fromJson(gson.toJson(template), KeyMappingData.KeyTemplate.class);
        List<KeyMappingData.NormalKey> keys = copy.getNormalKeyList();
        if (keys != null) {
            List<KeyMappingData.NormalKey> kept = new ArrayList<>();
            for (KeyMappingData.NormalKey key : keys) {
                if (!ExKeyUtils.containsExKey(key.getKeyName())) {
                    kept.add(key);
                }
            }
            copy.setNormalKeyList(kept);
        }
        copy.setVirtualKeyList(new ArrayList<KeyMappingData.NormalKey>());
        return copy;
    }
}
