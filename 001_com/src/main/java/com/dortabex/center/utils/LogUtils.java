/*
 * Each appendLog call checks that external storage is mounted, resolves the file in the log
 * directory, empties the file once it reaches 2 GiB, and then appends one line. The private
 * helpers run only from appendLog, in that order.
 */
package com.dortabex.center.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to text files under a fixed sdcard directory. Failures are dropped or
 * only printed. The logging calls are LogUtils2's.
 */
public class LogUtils extends LogUtils2 {

    /**
     * SimpleDateFormat is not thread-safe. It is used only inside the synchronized appendLog,
     * which serializes access to it.
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * Null content is logged as the text "null". The call returns without writing when storage is
     * not mounted or the directory cannot be created.
     */
    public static synchronized void appendLog(String logContent, String fileName) {
        if (logContent == null) {
            logContent = "null";
        }

        if (!isExternalStorageMounted()) {
            return;
        }

        File logFile = getLogFile(fileName);
        if (logFile == null) {
            return;
        }

        trimLogFile(logFile);

        FileWriter logWriter = null;
        try {
            // Each line is the formatted time, " - ", the content and a newline. The writer opens
            // in append mode and is closed in finally even when the write fails.
            String log = dateFormat.format(new Date()) + " - " + logContent + "\n";
            logWriter = new FileWriter(logFile, true);
            logWriter.write(log);
            logWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (logWriter != null) {
                try {
                    logWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED passes, so read-only media returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static File getLogFile(String fileName) {
        // The .txt check ignores case, so "net" becomes "net.txt" while "Net.TXT" is kept.
        if (!fileName.toLowerCase().endsWith(".txt")) {
            fileName = fileName + ".txt";
        }

        File logDir = new File("/sdcard/gamehub/Log/", "HubLog");
        if (!logDir.exists()) {
            boolean success = logDir.mkdirs();
            // mkdirs also creates missing parent directories. On failure, null tells appendLog to
            // skip writing.
            if (!success) {
                return null;
            }
        }

        return new File(logDir, fileName);
    }

    private static void trimLogFile(File logFile) {
        if (!logFile.exists()) {
            return;
        }

        long fileSize = logFile.length();
        // 判断文件大小是否超过 2GB
        if (fileSize >= 2L * 1024 * 1024 * 1024) {
            FileWriter writer = null;
            try {
                // Reopening without append and writing nothing truncates the file to zero length,
                // so logging starts over in the same file.
                writer = new FileWriter(logFile, false);
                writer.write("");
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
