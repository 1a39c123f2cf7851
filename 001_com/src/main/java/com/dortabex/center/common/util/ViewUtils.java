package com.dortabex.center.common.util;

/**
 * Another name for {@link ViewFinder}; its static lookups are reached through it.
 */
public final class ViewUtils extends ViewFinder {

    private ViewUtils() {
    }
}
