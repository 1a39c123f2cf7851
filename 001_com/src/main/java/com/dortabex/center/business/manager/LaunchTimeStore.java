package com.dortabex.center.business.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * AppLaunchTimeManager's launch records under the names the all-games page uses.
 */
public class LaunchTimeStore {

    private static final LaunchTimeStore instance = new LaunchTimeStore();

    public static LaunchTimeStore getInstance() {
        return instance;
    }

    public static class LaunchRecord {
        private final String packageName;
        private final long launchTime;

        public LaunchRecord(String packageName, long launchTime) {
            this.packageName = packageName;
            this.launchTime = launchTime;
        }

        public String getPackageName() {
            return packageName;
        }

        public long getLaunchTime() {
            return launchTime;
        }
    }

    public List<LaunchRecord> loadLaunches() {
        List<LaunchRecord> list = new ArrayList<>();
        List<AppLaunchTimeManager.AppLaunchTimeRecord> records = AppLaunchTimeManager.getInstance().getRecords();
        if (records != null) {
            for (AppLaunchTimeManager.AppLaunchTimeRecord record : records) {
                list.add(new LaunchRecord(record.getPackageName(), record.getLaunchTime()));
            }
        }
        return list;
    }
}
