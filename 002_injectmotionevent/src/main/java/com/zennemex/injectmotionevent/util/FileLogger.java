/*
 * Writes log lines to logcat and appends them with a timestamp to a single file through a shared
 * static FileWriter. The writer is opened lazily and opened again after a write error.
 * appendToFile deletes the file once it exceeds 2 MB and calls itself again to start a fresh file.
 * A header banner is written each time the writer is opened.
 */
package com.zennemex.injectmotionevent.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger
{

    private static final String LOGTAG = "knife_server_java";
    private static java.io.FileWriter writer;

    public FileLogger()
    {
    }

    /**
     * Creates missing parent directories only when the file itself does not exist.
     */
    public static void ensureParentDir(File file)
    {
        if(!file.exists())
        {
            File parentDir = file.getParentFile();
            if(!parentDir.exists() || !parentDir.isDirectory())
            {
                parentDir.mkdirs();
            }
        }
    }

    public static String getTimestamp()
    {
        Date date = new Date();
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(date);
    }

    /**
     * Logs to logcat only and never touches the file.
     */
    public static void logConsole(String logmsg)
    {
        Log.i(LOGTAG, logmsg);
    }

    public static void logError(String logmsg)
    {
        Log.e(LOGTAG, logmsg);
        appendToFile("/sdcard/examplevendor/Log/mapping_java.txt", logmsg, true);
    }

    public static void logInfo(String logmsg)
    {
        Log.i(LOGTAG, logmsg);
        appendToFile("/sdcard/examplevendor/Log/mapping_java.txt", logmsg, true);
    }

    public static boolean discardLog(String tag, String logmsg)    {
    	return false;
    }
    /**
     * Returns true only when the line was written and flushed; a null or empty message writes
     * nothing and returns false. autoFlush is passed to FileWriter as its append flag, so false
     * would truncate the file when it is opened.
     */
    public static boolean appendToFile(String filename,String logmsg,boolean autoFlush){
        boolean fresult = false;
        if(!TextUtils.isEmpty(logmsg))
        {
            File file = new File(filename);
            //if file exists and file size bigger than 2M,del it to save disk space
            if(file.length() > 1024*1024*2)
            {
                if(writer != null)
                {
                    try{
                        writer.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    writer = null;
                }
                // After deletion the length is 0, so the recursive call takes the else branch and
                // opens a new writer.
                file.delete();
                //重新写入文件
                appendToFile(filename,logmsg,autoFlush);
            }
            else
            {
                if(writer == null)
                {
                    try
                    {
                        ensureParentDir(file);
                        writer = new FileWriter(filename, autoFlush);
                        // The banner separates runs because the writer is opened again after each
                        // restart, rotation or error.
                        writer.write("\n\n    =======  LOG   =======\n");
                    }
                    catch(IOException catch_msg)
                    {
                        Log.i(LOGTAG, catch_msg.toString());
                    }
                }
                if(writer == null)
                {
                    return fresult;
                }
                try
                {
                    writer.write(getTimestamp());
                    writer.write(" ");
                    writer.write(logmsg);
                    writer.write("\n");
                    writer.flush();
                    fresult = true;
                }
                catch(IOException catch_msg)
                {
                    // On a write failure the writer is closed and nulled, so the next call tries
                    // to open it again.
                    Log.i(LOGTAG, catch_msg.toString());
                    try{
                        writer.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    writer = null;
                }
            }
        }
        return fresult;
    }

}
