package com.dortabex.center.business.stats;

import com.dortabex.center.business.manager.AnalyticsReporter;

/**
 * AnalyticsReporter under the names the index page uses: trackEvent reports a named event,
 * trackPosition logs a click position.
 */
public class StatsTracker {

    private static final StatsTracker instance = new StatsTracker();

    public static StatsTracker instance() {
        return instance;
    }

    public static void trackEvent(String name, String value) {
        AnalyticsReporter.reportEvent(name, value);
    }

    public void trackPosition(String position) {
        AnalyticsReporter.getInstance().appendLog(position);
    }
}
