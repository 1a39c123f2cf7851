/*
 * Keeps, per package name, the time it was last recorded as added, stored as one JSON list in
 * DefaultPrefs. recordAppAddTime changes the in-memory list and rewrites the stored value with all
 * of it. getRecords parses the stored value afresh on each call and never reads the in-memory
 * list, so the two meet only through the preferences store.
 */
package com.dortabex.center.business.manager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.common.prefs.DefaultPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用添加时间管理类
 */
public class AppAddTimeManager {
    private static AppAddTimeManager instance;

    /**
     * Starts empty in each process and is not filled from the stored JSON.
     */
    private List<AppAddTimeRecord> records=new ArrayList<>();


    private AppAddTimeManager() {
    }

    public static AppAddTimeManager getInstance() {
        if (instance == null) {
            synchronized (AppAddTimeManager.class) {
                if (instance == null) {
                    instance = new AppAddTimeManager();
                }
            }
        }
        return instance;
    }



    public void recordAppAddTime(String packageName){
        if (records!=null){
            boolean isExit=false;
            for (int i=0;i<records.size();i++){
                AppAddTimeRecord record=records.get(i);
                // packageName must be non-null, since equals is called on it. A package already
                // listed has its first matching record restamped in place rather than getting a
                // second one.
                if (packageName.equals(record.getPackageName())){
                    record.setAddTime(System.currentTimeMillis());
                    isExit=true;
                    break;
                }
            }
            if (!isExit){
                AppAddTimeRecord record=new AppAddTimeRecord();
                record.setPackageName(packageName);
                record.setAddTime(System.currentTimeMillis());
                records.add(record);
            }
            // The whole list is serialised, so the stored value holds exactly the packages
            // recorded through this instance.
            String json=new Gson().toJson(records);
            DefaultPrefs.getInstance().putString("appAddTime",json);

        }

    }

    public  List<AppAddTimeRecord> getRecords() {
        String json=DefaultPrefs.getInstance().getString("appAddTime","");
        // With nothing stored, the default empty string makes Gson return null, which becomes an
        // empty list below.
        List<AppAddTimeRecord> records=new Gson().fromJson(json, new TypeToken<List<AppAddTimeRecord>>(){}.getType());
        return records==null?new ArrayList<>():records;

    }

    public class AppAddTimeRecord{
        @SerializedName("b")
        private String packageName;
        @SerializedName("c")
        private long addTime;

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public long getAddTime() {
            return addTime;
        }

        public void setAddTime(long addTime) {
            this.addTime = addTime;
        }
    }
}
