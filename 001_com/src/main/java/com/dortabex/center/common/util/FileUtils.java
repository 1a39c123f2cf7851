package com.dortabex.center.common.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers: text and bytes in and out (UTF-8), existence, copy, delete and zip. Reads give ""
 * (or null bytes) and writes false when the file can't be used. A "store" directory keeps its text
 * in one file, {@link #STORE_FILE}, that saveText/appendText write and readFileText/readDirText read.
 */
public class FileUtils {

    public static final String STORE_FILE = "data.txt";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    protected FileUtils() {
    }

    // Existence

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean isFileExists(File file) {
        return exists(file);
    }

    public static boolean isFileExist(File file) {
        return exists(file);
    }

    public static boolean fileExists(File file) {
        return exists(file);
    }

    // Reading

    public static byte[] readBytes(File file) {
        if (!exists(file) || file.isDirectory()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static byte[] readBytes(Context context, File file) {
        return readBytes(file);
    }

    public static String readFile(File file) {
        byte[] data = readBytes(file);
        return data == null ? "" : new String(data, UTF_8);
    }

    public static String readFile(String path) {
        return path == null ? "" : readFile(new File(path));
    }

    public static String readString(File file) {
        return readFile(file);
    }

    public static String readString(String path) {
        return readFile(path);
    }

    public static String readTextFile(String path) {
        return readFile(path);
    }

    public static String readPathText(String path) {
        return readFile(path);
    }

    /** The text of a file, or of a store directory's {@link #STORE_FILE}. */
    public static String readFileText(File file) {
        if (file != null && file.isDirectory()) {
            return readFile(new File(file, STORE_FILE));
        }
        return readFile(file);
    }

    public static String readDirText(File dir) {
        return readFileText(dir);
    }

    /** Adds the file's lines to the list. */
    public static void readLines(String path, List<String> lines) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            close(reader);
        }
    }

    // Writing

    /**
     * Writes text to path, appending or replacing. With create, missing parent directories are
     * made; without it, a file whose directory is missing is not written.
     */
    public static boolean writeText(String content, boolean create, String path, boolean append) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !(create && parent.mkdirs())) {
            return false;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), UTF_8);
            writer.write(content == null ? "" : content);
            writer.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(writer);
        }
    }

    public static boolean writeFile(String content, boolean create, String path, boolean append) {
        return writeText(content, create, path, append);
    }

    /** Replaces the file's text. */
    public static boolean writeFile(String path, String content) {
        return writeText(content, true, path, false);
    }

    public static boolean writeString(String path, String content) {
        return writeFile(path, content);
    }

    /** Writes one line per entry. */
    public static boolean writeLines(List<String> lines, boolean create, String path, boolean append) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        return writeText(sb.toString(), create, path, append);
    }

    /** Replaces the text of a store directory (made when create is set). */
    public static boolean saveText(String dirPath, String text, boolean create) {
        return writeText(text, create, new File(dirPath, STORE_FILE).getAbsolutePath(), false);
    }

    public static boolean appendText(String dirPath, String text, boolean create) {
        return saveText(dirPath, text, create);
    }

    // Copy and delete

    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return copyStream(in, out);
    }

    public static boolean copyFile(File src, File dest) {
        if (!exists(src)) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static boolean copy(File src, File dest) {
        return copyFile(src, dest);
    }

    /** Deletes a file, or a directory with all it holds. */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean deletePath(String path) {
        return deleteFile(path);
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    // Zip

    /** Zips a directory's files (paths relative to it) into zipPath. */
    public static void zipDirectory(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            addToZip(zip, src, "");
        } finally {
            close(zip);
        }
    }

    public static void zipFolder(String srcPath, String zipPath) throws IOException {
        zipDirectory(srcPath, zipPath);
    }

    private static void addToZip(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(zip, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
                }
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(name.isEmpty() ? file.getName() : name));
        InputStream in = new FileInputStream(file);
        try {
            copyStream(in, zip);
        } finally {
            close(in);
        }
        zip.closeEntry();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
