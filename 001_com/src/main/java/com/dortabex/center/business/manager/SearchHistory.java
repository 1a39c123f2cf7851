/*
 * Keeps up to 12 recent search terms, newest first, both in memory and in a text file under the
 * search history directory, one line per term. loadHistory must run before addHistory has any
 * effect: it creates the list and reads the file in the background. addHistory loads the file
 * synchronously if that read has not happened yet. Writes run in the background from a copy of the
 * list.
 */
package com.dortabex.center.business.manager;

import android.text.TextUtils;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.storage.StorageDirs;
import com.dortabex.center.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SearchHistory {
    private final int maxSize = 12;
    /**
     * Null until loadHistory runs. getHistory returns this live list, which may still be filling.
     */
    private List<String> history;
    /**
     * True once the file entries have been merged; it stops loadSaved from adding them twice.
     */
    private boolean loaded;
    private String dirPath = StorageDirs.getSearchHistoryDir().getPath();
    private String fileName = "/searchHistory.txt";

    public static SearchHistory instance;

    public SearchHistory() {

    }

    public static SearchHistory getInstance() {
        if (instance == null) {
            synchronized (SearchHistory.class) {
                if (instance == null) {
                    instance = new SearchHistory();
                }
            }
        }
        return instance;
    }

    public void loadHistory() {
        synchronized (this) {
            // Starts a new empty list marked unloaded, under the same lock that loadSaved and
            // addHistory use. A low-priority task then merges in the file.
            history = new LinkedList<>();
            loaded = false;
        }
        ZApplication.runLowPriority(new Runnable() {
            @Override
            public void run() {
                loadSaved();
            }
        });
    }

    private synchronized void loadSaved() {
        if (loaded || history == null) {
            return;
        }
        LinkedList<String> list = readHistory();
        if (list != null) {
            history.addAll(list);
        }
        loaded = true;
    }

    public List<String> getHistory() {
        return history;
    }

    private synchronized LinkedList<String> readHistory() {
        LinkedList<String> list = new LinkedList<String>();
        try {
            // If reading fails, the error is printed and whatever lines were already read are
            // returned.
            FileUtils.readLines(dirPath + fileName, list);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public synchronized void addHistory(String key) {
        if (TextUtils.isEmpty(key) || history == null) {
            return;
        }
        // Merges the file first if the background load has not run. Otherwise the new term would
        // be followed later by a second copy of the file entries.
        loadSaved();
        if (history != null && history.contains(key)) {
            history.remove(key);
        }
        history.add(0, key);
        // With 12 terms, adding a new one makes 13, and the oldest, at the end, is dropped.
        if (history.size() > maxSize) {
            history.remove(history.size() - 1);
        }
        // The writer gets a copy, so later changes to history do not reach a write in progress.
        final LinkedList<String> copy = new LinkedList<String>();
        copy.addAll(history);
        ZApplication.runLowPriority(new Runnable() {
            @Override
            public void run() {
                FileUtils.writeLines(copy, true, dirPath + fileName, false);
                copy.clear();
            }
        });
    }

    /**
     * Clears memory and deletes the file only when the in-memory list has entries. With an empty
     * list, the file is kept.
     */
    public void clearHistory() {
        try {
            if (history != null && history.size() > 0) {
                history.clear();
                File file = new File(dirPath + fileName);
                if (file.exists()) {
                    file.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void addSearch(String key) {
        addHistory(key);
    }
}
