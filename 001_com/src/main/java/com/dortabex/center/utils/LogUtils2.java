/*
 * Logging helpers with two outputs: Logcat, and text files under /sdcard/dortabex/Log. Every
 * Logcat line goes out under one fixed tag and carries the caller's tag, file, line and method,
 * read from the stack trace. Public static switches control the debug paths, and the checked
 * variant is also silenced when AppUrls reports production. Most file writers open, write and
 * close on each call, either overwriting or appending per task ID. The mapping and rotating
 * writers instead stay open in static fields across calls: they write a device header when opened,
 * and are dropped and reopened once the file grows past 2 MiB or a write fails. The many short
 * methods at the end only forward to these under other names.
 */
package com.dortabex.center.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dortabex.center.application.AppUrls;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtils2 {

    /**
     * Controls logDebug, printException and logLong; logInfo, logWarn and logError ignore it.
     */
    public static boolean logEnabled = true;
    /**
     * Controls only logDebugChecked, which is also silent in production no matter what this flag
     * says.
     */
    public static boolean debugLogEnabled = true;
    /**
     * Controls only logDebugFlagged, and through it writeLogBoth's Logcat half.
     */
    public static boolean verboseLogEnabled = true;
    /**
     * When false, the res-log methods overwrite resLogDir with another directory. The field keeps
     * that value, so setting this back to true does not restore the default path.
     */
    public static boolean useDefaultLogPath = true;

    /**
     * The switches under the names other callers read: logging on (debug, enabled, isDebug) and
     * the directory of the debug files.
     */
    public static boolean debug = true;
    public static boolean enabled = true;
    public static boolean isDebug = true;
    public static String debugDir = "/sdcard/dortabex/Log/ztest/";
    /**
     * Stays open between writeMappingLog calls. Null means the next call reopens the file and
     * writes a new device header.
     */
    public static FileWriter mappingLogWriter;
    /**
     * Unlike the mapping writer, this field and the three below are reassigned and closed within
     * each call; holding them in fields lets the catch block close a half-open writer.
     */
    public static FileWriter dataLogWriter;
    public static FileWriter resLogWriter;
    public static FileWriter discernLogWriter;
    public static FileWriter resAppendWriter;
    /**
     * Each rotating writer stays open like mappingLogWriter, so writeRotatingLogA and
     * writeRotatingLogB can each hold a file open at the same time.
     */
    public static FileWriter rotatingLogWriterA;
    public static FileWriter rotatingLogWriterB;
    public static String resLogDir = "/sdcard/dortabex/Log/ztest/Log_res/";
    /**
     * Used by writeDiscernLog and deleteLogFiles, and not affected by useDefaultLogPath.
     */
    public static String discernLogDir = "/sdcard/dortabex/Log/ztest/Log_discern/";
    public static String discernLogPath = "/sdcard/dortabex/Log/ztest/Log_discern";

    // Every public logger must call this directly: index 4 of the stack trace is the logger's caller.
    private static void printLog(int type, String tag, String msg) {
        if (tag == null) {
            // Replacing null with "" keeps the text "null" out of the prefix.
            tag = "";
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StackTraceElement stack = trace[4];
        StringBuilder sb = new StringBuilder();
        String info = msg;
        if (!TextUtils.isEmpty(info)) {
            // Messages longer than 4000 characters are truncated here; logLong splits long text
            // into several entries instead. A null msg is printed as "null".
            if (info.length() > 4000) {
                info = info.substring(0, 4000);
            }
        }

        sb.append(tag).append("(");
        sb.append(stack.getFileName()).append(":").append(stack.getLineNumber());
        sb.append(") ").append(stack.getMethodName()).append(":[");
        sb.append(info).append("]");

        // Every entry uses the Logcat tag "Zyou", and the caller's tag appears only inside the
        // text. A type other than these five prints nothing.
        switch (type) {
            case Log.VERBOSE:
                Log.v("Zyou", sb.toString());
                break;
            case Log.DEBUG:
                Log.d("Zyou", sb.toString());
                break;
            case Log.INFO:
                Log.i("Zyou", sb.toString());
                break;
            case Log.WARN:
                Log.w("Zyou", sb.toString());
                break;
            case Log.ERROR:
                Log.e("Zyou", sb.toString());
                break;
        }
    }

    public static void logDebug(String tag, String msg) {
        if (logEnabled) {
            printLog(Log.DEBUG, tag, msg);
        }
    }

    public static void logDebugChecked(String tag, String msg) {
        // In production this returns before debugLogEnabled is consulted.
        if (AppUrls.isProduction()) {
            return;
        }
        if (debugLogEnabled) {
            printLog(Log.DEBUG, tag, msg);
        }
    }

    public static void logDebugFlagged(String tag, String msg) {
        if (verboseLogEnabled) {
            printLog(Log.DEBUG, tag, msg);
        }
    }


    public static void logInfo(String tag, String msg) {
        printLog(Log.INFO, tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        printLog(Log.WARN, tag, msg);
    }

    public static void logError(String tag, String msg) {
        printLog(Log.ERROR, tag, msg);
    }

    public static void logDebug(String msg) {
        if (logEnabled) {
            printLog(Log.DEBUG, "", msg);
        }
    }

    public static void logDebugChecked(String msg) {
        if (AppUrls.isProduction()) {
            return;
        }
        if (debugLogEnabled) {
            printLog(Log.DEBUG, "", msg);
        }
    }

    public static void logDebugFlagged(String msg) {
        if (verboseLogEnabled) {
            printLog(Log.DEBUG, "", msg);
        }
    }

    public static void logInfo(String msg) {
        printLog(Log.INFO, "", msg);
    }

    public static void logWarn(String msg) {
        printLog(Log.WARN, "", msg);
    }

    public static void logError(String msg) {
        printLog(Log.ERROR, "", msg);
    }

    public static void printException(Throwable e) {
        if (logEnabled) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the text in pieces of CHARSET characters each. For example, 10,000 characters with
     * CHARSET 4000 give the ranges 0–4000, 4000–8000 and 8000–10,000. Each piece goes through
     * logInfo, so printLog reports this method as the source, not its caller.
     */
    public static void logLong(String TAG, String response, int CHARSET) {
        if (logEnabled) {
            int maxLogSize = CHARSET;
            int length = response.length();
            int start = 0;
            while (length - start > 0) {
                int end = (length - start) > maxLogSize ? start + maxLogSize : length;
                String value = response.substring(start, end);
                start += maxLogSize;
                logInfo(TAG, "" + value);
            }
        }
    }

    public static void writeMappingLog(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        File logFile = new File("/sdcard/dortabex/Log/mapping_app.txt");
        long size = logFile.length();
        // Past 2 MiB (2,097,152 bytes) the writer is closed and the file deleted, and the call
        // repeats. File.length returns 0 for the missing file, so the repeated call opens a new
        // file with a fresh header.
        if (size > 2 * 1024 * 1024) {
            if (mappingLogWriter != null) {
                try {
                    mappingLogWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mappingLogWriter = null;
            }
            logFile.delete();
            writeMappingLog(msg);
            return;
        }
        // The header is written only when a writer is opened, so one file can hold several
        // headers, one for each reopening.
        if (mappingLogWriter == null) {
            try {
                ensureDirectory(logFile.getParentFile());
                mappingLogWriter = new FileWriter("/sdcard/dortabex/Log/mapping_app.txt", true);
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                String androidVersion = DeviceInfo2.getReleaseVersion();
                String uiVersion = RomUtils.getUiVersion();
                mappingLogWriter.write("\n" +
                        "\n" +
                        "    =======  LOG   =======\n" +
                        "Phone device=" + manufacturer + " " + model + "\n" +
                        "Android version=" + androidVersion + "\n" +
                        "UI version=" + uiVersion + "\n");
            } catch (IOException e) {
                logError("create log file err" + e);
                // The message is dropped. The writer stays null if the open failed, so the next
                // call tries again.
                return;
            }
        }
        try {
            if (mappingLogWriter != null) {
                // Each line is the current time in the given pattern, then a space and the
                // message.
                String time = TimeUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS");
                mappingLogWriter.write(time);
                mappingLogWriter.write(" ");
                mappingLogWriter.write(msg);
                mappingLogWriter.write("\n");
                // Flushing after every message keeps the file current on disk even though the
                // writer is never closed between calls.
                mappingLogWriter.flush();
            }
        } catch (IOException e) {
            logError("write msg to log file err" + e);
            closeQuietly(mappingLogWriter);
            // Dropping the writer after a failed write makes the next call reopen the file and
            // write a new header.
            mappingLogWriter = null;
        }
    }

    /**
     * 确保目录存在，如果目录不在则创建
     *
     * @param dir 目录的file对象
     */
    public static void ensureDirectory(File dir) {
        // A path that exists as a regular file also leads here. mkdirs then returns false, which
        // is ignored, and the following FileWriter open throws an IOException.
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    private static void closeQuietly(FileWriter writer) {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes any previous file before writing, so the file only ever holds the latest message.
     */
    public static void writeDataLog(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        File logFile = new File("/sdcard/dortabex/Log/data.txt");

        try {
            if (logFile.exists()) {
                logFile.delete();
            }
            ensureDirectory(logFile.getParentFile());
            dataLogWriter = new FileWriter("/sdcard/dortabex/Log/data.txt", true);
            dataLogWriter.write(msg);
            dataLogWriter.write("\n");
            dataLogWriter.flush();
            dataLogWriter.close();
        } catch (IOException e) {
            logError("write msg to log file err" + e);
            closeQuietly(dataLogWriter);
            dataLogWriter = null;
        }
    }

    /**
     * Like writeDataLog, this replaces the previous file; each task has its own file, resLogDir +
     * task_id + ".txt", such as "42.txt".
     */
    public static void writeResLog(String msg,String task_id) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (!useDefaultLogPath) {
            resLogDir = "/sdcard/a_a19000101/Log_res/";
        }
        File logFile = new File(resLogDir + task_id+".txt");

        try {
            if (logFile.exists()) {
                logFile.delete();
            }
            ensureDirectory(logFile.getParentFile());
            resLogWriter = new FileWriter(resLogDir + task_id+".txt", true);
            resLogWriter.write(msg);
            resLogWriter.write("\n");
            resLogWriter.flush();
            resLogWriter.close();
        } catch (IOException e) {
            logError("write msg to log file err" + e);
            closeQuietly(resLogWriter);
            resLogWriter = null;
        }
    }

    /**
     * Removes both the res and discern files for the task. Missing files are skipped and any
     * exception is ignored.
     */
    public static void deleteLogFiles(String task_id) {
        if (!useDefaultLogPath) {
            resLogDir = "/sdcard/a_a19000101/Log_res/";
        }
        File logFileRes = new File(resLogDir + task_id+".txt");
        File logFileDis = new File(discernLogDir + task_id+".txt");
        try {
            if (logFileRes.exists()) {
                logFileRes.delete();
            }
            if (logFileDis.exists()) {
                logFileDis.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike writeResLog, this keeps existing content and appends the message as a new line.
     */
    public static void appendResLog(String msg,String task_id) {
        try {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            if (!useDefaultLogPath) {
                resLogDir = "/sdcard/a_a19000101/Log_res/";
            }
            File logFile = new File(resLogDir + task_id+".txt");
            if (!logFile.exists()) {
                ensureDirectory(logFile.getParentFile());
            }
            resAppendWriter = new FileWriter(resLogDir + task_id+".txt", true);
            resAppendWriter.write(msg);
            resAppendWriter.write("\n");
            resAppendWriter.flush();
            resAppendWriter.close();
        } catch (IOException e) {
            logError("write msg to log file err" + e);
            closeQuietly(resAppendWriter);
            resAppendWriter = null;
        }
    }

    /**
     * Same overwrite behaviour as writeResLog, but always under discernLogDir.
     */
    public static void writeDiscernLog(String msg,String task_id) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        File logFile = new File(discernLogDir + task_id+".txt");

        try {
            if (logFile.exists()) {
                logFile.delete();
            }
            ensureDirectory(logFile.getParentFile());
            discernLogWriter = new FileWriter(discernLogDir + task_id+".txt", true);
            discernLogWriter.write(msg);
            discernLogWriter.write("\n");
            discernLogWriter.flush();
            discernLogWriter.close();
        } catch (IOException e) {
            logError("write msg to log file err" + e);
            closeQuietly(discernLogWriter);
            discernLogWriter = null;
        }
    }

    /**
     * Each call opens /sdcard/dortabex/Log/<fileName>.txt, appends a device header plus msg, and
     * closes it, so every message gets its own header.
     */
    public static void writeLogFile(String fileName, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String filePath = "/sdcard/dortabex/Log/" + fileName + ".txt";
        File logFile = new File(filePath);
        // This writer is local, so calls do not share a writer and need no reset between them.
        FileWriter logFileWriter = null;
        try {
            ensureDirectory(logFile.getParentFile());
            logFileWriter = new FileWriter(filePath, true);
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String androidVersion = DeviceInfo2.getReleaseVersion();
            String uiVersion = RomUtils.getUiVersion();
            logFileWriter.write("\n" +
                    "\n" +
                    "    =======  LOG   =======\n" +
                    "Phone device=" + manufacturer + " " + model + "\n" +
                    "Android version=" + androidVersion + "\n" +
                    "UI version=" + uiVersion + "\n");
            logFileWriter.write(msg);
            logFileWriter.write("\n");
            logFileWriter.flush();
            logFileWriter.close();
        } catch (IOException e) {
            logError("create log file err" + e);
            // A failed open leaves logFileWriter null, and closeQuietly returns at once in that
            // case.
            closeQuietly(logFileWriter);
        }
    }

    /**
     * Same 2 MiB rotation as writeMappingLog, but under /sdcard/dortabex/Log/<fileName>, and msg is
     * not checked for empty. The open writer stays bound to the file it was first opened on. A
     * later call with another fileName still writes there, while the size check reads the new
     * name.
     */
    public static void writeRotatingLogA(String msg, String fileName) {
        File logFile = new File("/sdcard/dortabex/Log/" + fileName);
        long size = logFile.length();
        if (size > 2 * 1024 * 1024) {
            if (rotatingLogWriterA != null) {
                try {
                    rotatingLogWriterA.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                rotatingLogWriterA = null;
            }
            logFile.delete();
            writeRotatingLogA(msg, fileName);
            return;
        }
        if (rotatingLogWriterA == null) {
            try {
                ensureDirectory(logFile.getParentFile());
                rotatingLogWriterA = new FileWriter("/sdcard/dortabex/Log/" + fileName, true);
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                String androidVersion = DeviceInfo2.getReleaseVersion();
                String uiVersion = RomUtils.getUiVersion();
                rotatingLogWriterA.write("\n" +
                        "\n" +
                        "    =======  LOG   =======\n" +
                        "Phone device=" + manufacturer + " " + model + "\n" +
                        "Android version=" + androidVersion + "\n" +
                        "UI version=" + uiVersion + "\n");
            } catch (IOException e) {
                logError("create log file err" + e);
                return;
            }
        }
        try {
            if (rotatingLogWriterA != null) {
                // The timestamp and line format are the same as in writeMappingLog.
                String time = TimeUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS");
                rotatingLogWriterA.write(time);
                rotatingLogWriterA.write(" ");
                rotatingLogWriterA.write(msg);
                rotatingLogWriterA.write("\n");
                rotatingLogWriterA.flush();
            }
        } catch (IOException e) {
            logError("write msg to log file err" + e);
            closeQuietly(rotatingLogWriterA);
            rotatingLogWriterA = null;
        }
    }

    /**
     * Identical to writeRotatingLogA, but with its own writer field, so two rotating files can be
     * kept independently.
     */
    public static void writeRotatingLogB(String msg, String fileName) {
        File logFile = new File("/sdcard/dortabex/Log/" + fileName);
        long size = logFile.length();
        // Over 2 MiB the file is closed, deleted and started again through the recursive call,
        // which finds the length 0.
        if (size > 2 * 1024 * 1024) {
            if (rotatingLogWriterB != null) {
                try {
                    rotatingLogWriterB.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                rotatingLogWriterB = null;
            }
            logFile.delete();
            writeRotatingLogB(msg, fileName);
            return;
        }
        if (rotatingLogWriterB == null) {
            try {
                ensureDirectory(logFile.getParentFile());
                rotatingLogWriterB = new FileWriter("/sdcard/dortabex/Log/" + fileName, true);
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                String androidVersion = DeviceInfo2.getReleaseVersion();
                String uiVersion = RomUtils.getUiVersion();
                rotatingLogWriterB.write("\n" +
                        "\n" +
                        "    =======  LOG   =======\n" +
                        "Phone device=" + manufacturer + " " + model + "\n" +
                        "Android version=" + androidVersion + "\n" +
                        "UI version=" + uiVersion + "\n");
            } catch (IOException e) {
                logError("create log file err" + e);
                return;
            }
        }
        try {
            if (rotatingLogWriterB != null) {
                String time = TimeUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS");
                rotatingLogWriterB.write(time);
                rotatingLogWriterB.write(" ");
                rotatingLogWriterB.write(msg);
                rotatingLogWriterB.write("\n");
                rotatingLogWriterB.flush();
            }
        } catch (IOException e) {
            logError("write msg to log file err" + e);
            closeQuietly(rotatingLogWriterB);
            rotatingLogWriterB = null;
        }
    }

    public static void writeLogBoth(String msg, String fileName) {
        // The Logcat copy depends on verboseLogEnabled, while the file copy is always written. The
        // Logcat location shown is this method, because the extra call layer shifts printLog's
        // stack index.
        logDebugFlagged(msg);
        writeRotatingLogA(msg, fileName);
    }

    public static void saveLogFile(String msg, String fileName) {
        // Outside production every file name is passed on; in production only "keyDeviceId.txt"
        // is.
        if (!AppUrls.isProduction() || "keyDeviceId.txt".equals(fileName)) {
            LogUtils.appendLog(msg, fileName);
        }
    }

    // The logging calls under the names other callers use.

    public static void log(String tag, String msg) {
        // Each alias adds a stack frame, so printLog reports the alias's line in this class as the
        // source location, not the code that called the alias.
        logDebug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logTagged(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logDebugWithTag(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void i(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    public static void log(String msg) {
        logDebug(msg);
    }

    public static void debug(String msg) {
        logDebug(msg);
    }

    public static void d(String msg) {
        logDebug(msg);
    }

    public static void print(String msg) {
        logDebug(msg);
    }

    public static void logMessage(String msg) {
        logDebug(msg);
    }

    public static void logDebugMessage(String msg) {
        logDebug(msg);
    }

    public static void verbose(String msg) {
        logDebug(msg);
    }

    public static void trace(String msg) {
        logDebug(msg);
    }

    public static void info(String msg) {
        logInfo(msg);
    }

    public static void e(String msg) {
        logError(msg);
    }

    public static void error(String msg) {
        logError(msg);
    }

    public static void warn(String msg) {
        logWarn(msg);
    }

    public static void record(String msg) {
        writeDataLog(msg);
    }

    public static void writeLog(String msg) {
        writeMappingLog(msg);
    }

    public static void log(String tag, String msg, int chunkSize) {
        // chunkSize is the piece length in characters; these overloads differ from log(tag, msg)
        // only by that argument.
        logLong(tag, msg, chunkSize);
    }

    public static void longLog(String tag, String msg, int chunkSize) {
        logLong(tag, msg, chunkSize);
    }

    public static void logException(Throwable e) {
        printException(e);
    }

    /**
     * writeLogFile with the message first.
     */
    public static void writeFile(String msg, String fileName) {
        writeLogFile(fileName, msg);
    }

    /**
     * The message comes first here, and writeLogFile takes it second.
     */
    public static void writeToFile(String msg, String fileName) {
        writeLogFile(fileName, msg);
    }

    public static void logToFile(String msg, String fileName) {
        writeLogFile(fileName, msg);
    }
}
