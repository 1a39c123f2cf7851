package com.zennemex.injectmotionevent.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    protected static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 读取文本文件的所有行
     */
    public static String readFileText(String filePath) {
        StringBuffer buffer = new StringBuffer();
        File file = new File(filePath);
        if (file.isFile() && file.canRead() && file.exists()) {
            FileInputStream fs = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                fs = new FileInputStream(file);
                isr = new InputStreamReader(fs);
                br = new BufferedReader(isr);
                String data = "";
                while ((data = br.readLine()) != null) {
                    buffer.append(data);
                }
            } catch (Exception e) {
                buffer.setLength(0);
                e.printStackTrace();
            } finally {
                closeQuietly(br);
                closeQuietly(isr);
                closeQuietly(fs);
            }
        }
        return buffer.toString();
    }

    /**
     * 无异常的close
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null && closeable instanceof Closeable) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }
}
