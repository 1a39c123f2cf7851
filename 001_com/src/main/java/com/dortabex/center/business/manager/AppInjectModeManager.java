/*
 * Keeps an int mode per package name as one JSON list in DefaultPrefs. recordInjectMode changes or
 * appends the entry in an in-memory list and rewrites the stored value with that whole list.
 * getRecords and getInjectMode each parse the stored JSON anew rather than reading the in-memory
 * list.
 */
package com.dortabex.center.business.manager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.common.prefs.DefaultPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用注入模式管理类
 */
public class AppInjectModeManager {
    private static AppInjectModeManager instance;

    /**
     * Empty at the start of each process and not loaded from storage.
     */
    private List<AppInjectModeRecord> records=new ArrayList<>();


    private AppInjectModeManager() {
    }

    public static AppInjectModeManager getInstance() {
        if (instance == null) {
            synchronized (AppInjectModeManager.class) {
                if (instance == null) {
                    instance = new AppInjectModeManager();
                }
            }
        }
        return instance;
    }



    public void recordInjectMode(String packageName, int mode){
        if (records!=null){
            boolean isExit=false;
            for (int i=0;i<records.size();i++){
                AppInjectModeRecord record=records.get(i);
                // A null packageName never matches an entry, so each such call appends a new
                // record with a null name.
                if (packageName!=null && packageName.equals(record.getPackageName())){
                    record.setMode(mode);
                    isExit=true;
                    break;
                }
            }
            if (!isExit){
                AppInjectModeRecord record=new AppInjectModeRecord();
                record.setPackageName(packageName);
                record.setMode(mode);
                records.add(record);
            }
            String json=new Gson().toJson(records);
            // The stored value is the whole in-memory list and replaces whatever was under the key
            // before.
            DefaultPrefs.getInstance().putString("app_inject_mode",json);

        }

    }

    public List<AppInjectModeRecord> getRecords() {
        String json=DefaultPrefs.getInstance().getString("app_inject_mode","");
        List<AppInjectModeRecord> records=new Gson().fromJson(json, new TypeToken<List<AppInjectModeRecord>>(){}.getType());
        return records==null?new ArrayList<>():records;

    }

    /**
     * Returns the mode of the first stored entry whose name equals packageName, or -1 when nothing
     * is stored or nothing matches. For example, stored [{"b":"x","c":2}] gives 2 for "x" and -1
     * for "y". packageName must be non-null here.
     */
    public int getInjectMode(String packageName) {
        String json=DefaultPrefs.getInstance().getString("app_inject_mode","");
        List<AppInjectModeRecord> records=new Gson().fromJson(json, new TypeToken<List<AppInjectModeRecord>>(){}.getType());
        if (records!=null){
            for (AppInjectModeRecord record : records) {
                if (packageName.equals(record.getPackageName())){
                    return record.getMode();
                }
            }
        }
        return -1;

    }

    public class AppInjectModeRecord{
        @SerializedName("b")
        private String packageName;
        /**
         * The JSON keys are "b" for packageName and "c" for mode, so stored data depends on these
         * annotations.
         */
        @SerializedName("c")
        private int mode;

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }
}
