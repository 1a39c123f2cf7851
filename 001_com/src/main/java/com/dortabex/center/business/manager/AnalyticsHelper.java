package com.dortabex.center.business.manager;

/**
 * AnalyticsReporter under the names the joystick page uses: onEvent reports a named event, record
 * logs a click position.
 */
public class AnalyticsHelper {

    private static final AnalyticsHelper instance = new AnalyticsHelper();

    public static AnalyticsHelper getInstance() {
        return instance;
    }

    public static void onEvent(String name, String value) {
        AnalyticsReporter.reportEvent(name, value);
    }

    public void record(String position) {
        AnalyticsReporter.getInstance().appendLog(position);
    }
}
