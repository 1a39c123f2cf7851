package com.dortabex.center.ui.weapon;

/**
 * Holds the tolerance shared by its subclasses. FpsRegion does not extend it and declares its own.
 */
public abstract class MatchBase {

    public int tolerance;
}
