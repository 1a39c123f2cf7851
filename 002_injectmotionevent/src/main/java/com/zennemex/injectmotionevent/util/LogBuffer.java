package com.zennemex.injectmotionevent.util;

public class LogBuffer {

    private static StringBuilder logBuffer = new StringBuilder();

    public static void flushLog() {
        if (logBuffer.length() > 0) {
            FileLogger.logInfo(logBuffer.toString());
            logBuffer.delete(0, logBuffer.length());
        }
    }

    public static void appendLog(String log) {
    }
}
