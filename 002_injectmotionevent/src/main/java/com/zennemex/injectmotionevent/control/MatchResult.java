package com.zennemex.injectmotionevent.control;

/**
 * A sight template that matched; level is the sight it stands for (its magnification).
 */
public class MatchResult {
    public int level;
}
