package com.dortabex.center.common.util;

/**
 * Another name for {@link AppVersionUtils}; its static helpers are reached through it.
 */
public final class VersionUtils extends AppVersionUtils {

    private VersionUtils() {
    }
}
