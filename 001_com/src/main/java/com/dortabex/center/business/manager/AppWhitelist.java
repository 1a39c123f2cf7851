package com.dortabex.center.business.manager;

import com.dortabex.center.application.AppState;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The games that take the smart FPS features (the weapons depot, bag positions and intelligent
 * FPS keys): the shooter whose weapons the inject server recognises.
 */
public class AppWhitelist {

    private static final AppWhitelist instance = new AppWhitelist();

    private final Set<String> packages = new HashSet<>(Arrays.asList("com.tencent.tmgp.pubgmhd"));

    public static AppWhitelist getInstance() {
        return instance;
    }

    /**
     * True when the game in front (AppState.selectedTag) is one of them.
     */
    public boolean containsCurrentApp() {
        return AppState.selectedTag != null && packages.contains(AppState.selectedTag);
    }

    public boolean shouldFilter() {
        return containsCurrentApp();
    }
}
