/*
 * Lazily created singleton that reads the integer offsets QuasiHeartLeftOffset and
 * QuasiHeartTopOffset from PreferenceManager, each falling back to 0 when unset; nothing in this
 * class writes them.
 */
package com.dortabex.center.business.manager;

import com.dortabex.center.common.prefs.PreferenceManager;

public class QuasiHeartOffsets {

    private static QuasiHeartOffsets instance;

    private QuasiHeartOffsets() {
    }

    public static QuasiHeartOffsets getInstance() {
        if (instance == null) {
            instance = new QuasiHeartOffsets();
        }
        return instance;
    }

    public int getLeftOffset() {
        return PreferenceManager.getInstance().getInt("QuasiHeartLeftOffset", 0);
    }

    public int getTopOffset() {
        return PreferenceManager.getInstance().getInt("QuasiHeartTopOffset", 0);
    }
}
