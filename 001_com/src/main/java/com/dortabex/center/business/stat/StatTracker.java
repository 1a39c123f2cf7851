package com.dortabex.center.business.stat;

import com.dortabex.center.business.manager.AnalyticsReporter;

/**
 * AnalyticsReporter's click-position log under the name the video header uses.
 */
public class StatTracker {

    private static final StatTracker instance = new StatTracker();

    public static StatTracker getInstance() {
        return instance;
    }

    public void track(String position) {
        AnalyticsReporter.getInstance().appendLog(position);
    }
}
