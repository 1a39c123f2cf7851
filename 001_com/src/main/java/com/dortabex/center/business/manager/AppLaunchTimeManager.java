/*
 * Keeps, per package, the time of its last recorded launch as one JSON list in DefaultPrefs.
 * recordAppLaunch stamps System.currentTimeMillis() on the matching record, or appends a new one,
 * then writes the whole in-memory list. getRecords parses the stored JSON on each call and returns
 * an empty list when none is stored.
 */
package com.dortabex.center.business.manager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.common.prefs.DefaultPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用启动管理类
 */
public class AppLaunchTimeManager {
    private static AppLaunchTimeManager instance;

    /**
     * Empty at the start of each process and not loaded from storage, so the first recordAppLaunch
     * writes a list holding only that package.
     */
    private List<AppLaunchTimeRecord> records=new ArrayList<>();


    private AppLaunchTimeManager() {
    }

    public static AppLaunchTimeManager getInstance() {
        if (instance == null) {
            synchronized (AppLaunchTimeManager.class) {
                if (instance == null) {
                    instance = new AppLaunchTimeManager();
                }
            }
        }
        return instance;
    }



    public void recordAppLaunch(String packageName){
        if (records!=null){
            boolean isExit=false;
            for (int i=0;i<records.size();i++){
                AppLaunchTimeRecord record=records.get(i);
                // packageName must be non-null. A repeated launch of the same package overwrites
                // its time instead of adding an entry.
                if (packageName.equals(record.getPackageName())){
                    record.setLaunchTime(System.currentTimeMillis());
                    isExit=true;
                    break;
                }
            }
            if (!isExit){
                AppLaunchTimeRecord record=new AppLaunchTimeRecord();
                record.setPackageName(packageName);
                record.setLaunchTime(System.currentTimeMillis());
                records.add(record);
            }
            String json=new Gson().toJson(records);
            DefaultPrefs.getInstance().putString("appLaunchTime",json);

        }

    }

    public  List<AppLaunchTimeRecord> getRecords() {
        String json=DefaultPrefs.getInstance().getString("appLaunchTime","");
        List<AppLaunchTimeRecord> records=new Gson().fromJson(json, new TypeToken<List<AppLaunchTimeRecord>>(){}.getType());
        return records==null?new ArrayList<>():records;

    }

    public class AppLaunchTimeRecord{
        @SerializedName("b")
        private String packageName;
        /**
         * Milliseconds since the epoch, as returned by System.currentTimeMillis(), stored under
         * the JSON key "c".
         */
        @SerializedName("c")
        private long launchTime;

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public long getLaunchTime() {
            return launchTime;
        }

        public void setLaunchTime(long launchTime) {
            this.launchTime = launchTime;
        }
    }
}
