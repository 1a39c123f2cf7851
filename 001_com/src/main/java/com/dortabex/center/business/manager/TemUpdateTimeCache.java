package com.dortabex.center.business.manager;

/**
 * The templates' update times, kept by UpdateTimeCache, under the name the recommended template
 * view uses.
 */
public class TemUpdateTimeCache {

    public static UpdateTimeCache getInstance() {
        return UpdateTimeCache.getInstance();
    }
}
