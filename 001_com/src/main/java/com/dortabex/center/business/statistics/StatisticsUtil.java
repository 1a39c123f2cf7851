package com.dortabex.center.business.statistics;

import com.dortabex.center.business.manager.AnalyticsReporter;

/**
 * AnalyticsReporter's named events under the name KeyAdapterView1 uses.
 */
public class StatisticsUtil {

    public static void onEvent(String name, String value) {
        AnalyticsReporter.reportEvent(name, value);
    }
}
