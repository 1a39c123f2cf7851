/*
 * Converts between key names and ids through the owner's two parallel arrays, getKeyNames and
 * getKeyCodes, where index i of one matches index i of the other. It also turns internal key names
 * into display labels. isSpecialKey combines these arrays with the KeyCodeTable, the pressed-id
 * set and the label store.
 */
package com.dortabex.center.ui.widget.kmp.controller;

import android.text.TextUtils;

import com.dortabex.center.R;
import com.dortabex.center.ui.widget.kmp.mapping.MouseConfig;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.StringHelper;

/**
 * KeyName resolution: name<->id conversion and character display naming.
 */
public class KeyLabelResolver {

    private MouseConfig owner;

    public KeyLabelResolver(MouseConfig owner) {
        this.owner = owner;
    }

    /**
     * contains name
     */
    public boolean containsName(String name) {
        String[] keyNames = owner.getKeyNames();
        for (String keyName : keyNames) {
            if (keyName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * judge special keys
     */
    public boolean isSpecialKey(int id) {
        // keyName is null for an unknown id. containsName and hasName then both return false,
        // since equals(null) is false, which leaves only the pressed-id test.
        String keyName = owner.getKeyCodeTable().keyName(id);

        // A key is special if the KeyIdSet holds its id, or if its name is in the
        // key-name array or in the KeyNameStore.
        if (owner.getKeyIdSet().hasId(id)) {
            return true;
        } else if (owner.getKeyLabelResolver().containsName(keyName)) {
            return true;
        } else if (owner.getKeyNameStore().hasName(keyName)) {
            return true;
        } else return false;
    }

    /**
     * Linear scan that returns the code at the first index whose name matches, or -1. codeOf,
     * nameOf and indexOfCode all stop at the first match, so duplicate entries resolve to the
     * earliest one.
     */
    public int codeOf(String name) {
        for (int i = 0; i < owner.getKeyNames().length; i++) {
            if (owner.getKeyNames()[i].equals(name)) {
                return owner.getKeyCodes()[i];
            }
        }
        return -1;
    }

    /**
     * Returns code itself when the code array holds it and -1 otherwise, so it works as a
     * membership test.
     */
    public int findCode(int code) {
        for (int i = 0; i < owner.getKeyCodes().length; i++){
            if (code == owner.getKeyCodes()[i]){
                return owner.getKeyCodes()[i];
            }
        }
        return -1;
    }

    public String nameOf(int code){
        for (int i = 0; i < owner.getKeyCodes().length; i++){
            if (owner.getKeyCodes()[i] == code){
                return owner.getKeyNames()[i];
            }
        }
        return null;
    }

    /**
     * Cuts at the first "_MULTI", so "Q_MULTI2" becomes "Q". Null, empty and suffix-free names
     * come back unchanged.
     */
    public String stripMulti(String keyName) {
        String k = keyName;
        if (!TextUtils.isEmpty(k) && k.contains("_MULTI")) {
            return k.substring(0, k.indexOf("_MULTI"));
        }
        return k;
    }

    /**
     * Maps a tag to the code of its base key: tag to name, strip _MULTI, then name back to code. A
     * tag with no name is returned as is, and a stripped name missing from the arrays gives -1.
     */
    public int resolveCode(int tag) {
        int resolvedCode = tag;
        String keyName = nameOf(tag);
        if (!TextUtils.isEmpty(keyName)) {
            resolvedCode = codeOf(stripMulti(keyName));
        }
        return resolvedCode;
    }

    public int indexOfCode(int code){
        for (int i = 0; i < owner.getKeyCodes().length; i++) {
            if (owner.getKeyCodes()[i] == code) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Empty or null names give an empty string. The L_Win branch applies only when
     * BluetoothDeviceUtils.isE1Family() is true; otherwise L_Win falls through and is shown
     * unchanged. Modifier, wheel and side-button names map to string resources, and every other
     * name, including "Acopy", is returned as given.
     */
    public String displayName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        } else if (name.equals("L_Win") && BluetoothDeviceUtils.isE1Family()) {
            return "左Win";
        } else if (name.equals("L_Shift")) {
            return StringHelper.getStringRes(R.string.left_shift);
        } else if (name.equals("R_Shift")) {
            return StringHelper.getStringRes(R.string.right_shift);
        } else if (name.equals("L_Ctrl")) {
            return StringHelper.getStringRes(R.string.left_ctrl);
        } else if (name.equals("R_Ctrl")) {
            return StringHelper.getStringRes(R.string.right_ctrl);
        } else if (name.equals("L_Alt")) {
            return StringHelper.getStringRes(R.string.left_alt);
        } else if (name.equals("R_Alt")) {
            return StringHelper.getStringRes(R.string.right_alt);
        } else if (name.equals("R_Win")) {
            return StringHelper.getStringRes(R.string.right_win);
        } else if (name.equals("Key_Mouse_Pagedown")) {
            return StringHelper.getStringRes(R.string.key_mouse_pagedown);
        } else if (name.equals("Key_Mouse_Pageup")) {
            return StringHelper.getStringRes(R.string.key_mouse_pageup);
        } else if (name.equals("Key_Mouse_Side1")) {
            return StringHelper.getStringRes(R.string.key_mouse_side1);
        } else if (name.equals("Key_Mouse_Side2")) {
            return StringHelper.getStringRes(R.string.key_mouse_side2);
        } else {
            return name;
        }
    }
}
