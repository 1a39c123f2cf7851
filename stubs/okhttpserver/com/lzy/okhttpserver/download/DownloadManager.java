// A small replacement of lzy okhttpserver (as modified for this app): downloads games' files with okhttp 3 into a folder, keeps the task list and reports progress and state to the tasks' listeners.
package com.lzy.okhttpserver.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lzy.okhttpserver.download.db.DownloadDBManager;
import com.lzy.okhttpserver.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A task's key is its game's id (a pack's own id when the game has several packs); its game id is
 * the id the caller adds it under. The game is the app's bean; it is kept as JSON and its gameid,
 * downloadurl, packname, signature and versioncode fields are read from that. Tasks and their
 * progress are kept in the database, so they outlive the process; tasks that were running come
 * back paused.
 */
public class DownloadManager {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private static final int MAX_RUNNING = 3;
    private static final long NOTIFY_INTERVAL = 300;

    private static DownloadManager instance;

    private final List<DownloadInfo> tasks = new ArrayList<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private boolean loaded;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** The application's context, from the running process. */
    public static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context", e);
        }
    }

    /** A task as read back from the database. */
    public static DownloadInfo restore(String taskKey, String url, String targetFolder, String targetPath, String fileName,
                                       float progress, long totalLength, long downloadLength, int state, String gameid,
                                       String packname, String signature, int versioncode, String gameInfo) {
        DownloadInfo info = new DownloadInfo();
        info.taskKey = taskKey;
        info.url = url;
        info.targetFolder = targetFolder;
        info.targetPath = targetPath;
        info.fileName = fileName;
        info.progress = progress;
        info.totalLength = totalLength;
        info.downloadLength = downloadLength;
        info.state = state == WAITING || state == DOWNLOADING ? PAUSE : state;
        info.gameid = gameid;
        info.packname = packname;
        info.signature = signature;
        info.versioncode = versioncode;
        info.gameInfo = gameInfo;
        return info;
    }

    /** Loads the stored tasks, once. */
    public synchronized void init() {
        if (!loaded) {
            loaded = true;
            tasks.addAll(DownloadDBManager.INSTANCE.getAll());
        }
    }

    /** Adds the game's download (or finds it) under the listener's key and starts it unless it runs or is done. */
    public synchronized void addTask(String gameId, Object gameInfo, Object listenerKey, DownloadListener listener) {
        init();
        JsonObject game = new Gson().toJsonTree(gameInfo).getAsJsonObject();
        String packId = string(game, "gameid");
        String key = TextUtils.isEmpty(packId) ? gameId : packId;
        DownloadInfo info = find(key);
        if (info == null) {
            info = new DownloadInfo();
            info.taskKey = key;
            info.gameid = gameId;
            info.url = string(game, "downloadurl");
            info.packname = string(game, "packname");
            info.signature = string(game, "signature");
            JsonElement versioncode = game.get("versioncode");
            info.versioncode = versioncode == null || versioncode.isJsonNull() ? 0 : versioncode.getAsInt();
            info.gameInfo = game.toString();
            info.targetFolder = targetFolder().getAbsolutePath();
            info.fileName = fileName(info);
            info.targetPath = new File(info.targetFolder, info.fileName).getAbsolutePath();
            tasks.add(info);
            info.addDownloadListener(listenerKey, listener);
            notifyAdd(info);
        } else {
            info.addDownloadListener(listenerKey, listener);
        }
        startIfIdle(info);
    }

    /** Registers the listener on an existing task and starts it unless it runs or is done. */
    public synchronized void addTask(String taskKey, Object listenerKey, DownloadListener listener) {
        init();
        DownloadInfo info = find(taskKey);
        if (info != null) {
            info.addDownloadListener(listenerKey, listener);
            startIfIdle(info);
        }
    }

    public synchronized void pauseTask(String taskKey) {
        DownloadInfo info = find(taskKey);
        if (info == null) {
            return;
        }
        stop(info);
        if (info.state == WAITING || info.state == DOWNLOADING) {
            info.state = PAUSE;
            info.networkSpeed = 0;
            DownloadDBManager.INSTANCE.replace(info);
            notifyProgress(info);
        }
    }

    /** Downloads the task again from its first byte. */
    public synchronized void restartTask(String taskKey) {
        DownloadInfo info = find(taskKey);
        if (info == null) {
            return;
        }
        stop(info);
        new File(info.targetPath).delete();
        info.downloadLength = 0;
        info.totalLength = 0;
        info.progress = 0;
        start(info);
    }

    /** Stops the task, forgets it and deletes its file. */
    public synchronized void removeTask(String taskKey) {
        DownloadInfo info = getDownloadInfo(taskKey);
        if (info != null) {
            remove(info, true);
        }
    }

    /** Removes the task of this game (the app's bean, by its gameid field). */
    public synchronized void removeTask(Object gameInfo) {
        removeTask(string(new Gson().toJsonTree(gameInfo).getAsJsonObject(), "gameid"));
    }

    /** Forgets an installed game's task; its file is left to the installer. */
    public synchronized void removeInstallTask(String taskKey) {
        DownloadInfo info = getDownloadInfo(taskKey);
        if (info != null) {
            remove(info, false);
        }
    }

    /** Forgets the task, deletes its file and drops its listeners. */
    public synchronized void removeFileAndDownloadLitener(DownloadInfo info) {
        remove(info, true);
        info.removeAllDownloadListeners();
    }

    /** The task with this key, else the first task added under this game id; null if none. */
    public synchronized DownloadInfo getDownloadInfo(String key) {
        init();
        DownloadInfo info = find(key);
        if (info != null) {
            return info;
        }
        for (DownloadInfo task : tasks) {
            if (key != null && key.equals(task.gameid)) {
                return task;
            }
        }
        return null;
    }

    /** The tasks added under this game id or keyed by it; never null. */
    public synchronized List<DownloadInfo> getDownlodInfoListByGameId(String gameId) {
        init();
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo task : tasks) {
            if (gameId != null && (gameId.equals(task.gameid) || gameId.equals(task.taskKey))) {
                list.add(task);
            }
        }
        return list;
    }

    /** A copy of the task list. */
    public synchronized List<DownloadInfo> getAllTask() {
        init();
        return new ArrayList<>(tasks);
    }

    public synchronized boolean hasDownloadTask() {
        init();
        for (DownloadInfo task : tasks) {
            if (task.state == WAITING || task.state == DOWNLOADING) {
                return true;
            }
        }
        return false;
    }

    // ---- the work ----

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private DownloadInfo find(String taskKey) {
        for (DownloadInfo task : tasks) {
            if (task.taskKey != null && task.taskKey.equals(taskKey)) {
                return task;
            }
        }
        return null;
    }

    private void remove(DownloadInfo info, boolean deleteFile) {
        stop(info);
        tasks.remove(info);
        DownloadDBManager.INSTANCE.delete(info.taskKey);
        if (deleteFile && info.targetPath != null) {
            new File(info.targetPath).delete();
        }
        info.state = NONE;
        final List<DownloadListener> listeners = info.listeners();
        final DownloadInfo removed = info;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners) l.onRemove(removed);
            }
        });
    }

    private void startIfIdle(DownloadInfo info) {
        boolean fileGone = info.state == FINISH && !new File(info.targetPath).exists();
        if (fileGone) {
            restartTask(info.taskKey);
        } else if (info.state != WAITING && info.state != DOWNLOADING && info.state != FINISH) {
            start(info);
        } else {
            notifyProgress(info);
        }
    }

    private void start(final DownloadInfo info) {
        final Object token = new Object();
        info.state = WAITING;
        info.runToken = token;
        DownloadDBManager.INSTANCE.replace(info);
        notifyProgress(info);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(info, token);
            }
        });
    }

    private void stop(DownloadInfo info) {
        info.runToken = null;
        Call call;
        synchronized (calls) {
            call = calls.remove(info.taskKey);
        }
        if (call != null) {
            call.cancel();
        }
    }

    /** Runs on a worker thread; resumes from the bytes already in the file when the server allows it. */
    private void download(DownloadInfo info, Object token) {
        synchronized (this) {
            if (info.runToken != token) {
                return;
            }
            info.state = DOWNLOADING;
        }
        notifyProgress(info);
        File file = new File(info.targetPath);
        file.getParentFile().mkdirs();
        long start = file.exists() && file.length() == info.downloadLength ? info.downloadLength : 0;
        Request.Builder request;
        try {
            request = new Request.Builder().url(info.url);
        } catch (RuntimeException e) {
            // no url, or one okhttp can't take
            fail(info, token, e.getMessage(), 0, e);
            return;
        }
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        Call call = client.newCall(request.build());
        synchronized (calls) {
            calls.put(info.taskKey, call);
        }
        if (info.runToken != token) {
            call.cancel();
        }
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                fail(info, token, "download failed: HTTP " + response.code(), response.code(), null);
                return;
            }
            boolean partial = response.code() == 206;
            if (!partial) {
                start = 0;
            }
            long bodyLength = response.body().contentLength();
            info.totalLength = bodyLength < 0 ? -1 : start + bodyLength;
            info.downloadLength = start;
            byte[] buffer = new byte[8192];
            long lastNotify = System.currentTimeMillis();
            long bytesSinceNotify = 0;
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file, partial)) {
                int len;
                while (info.runToken == token && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    info.downloadLength += len;
                    bytesSinceNotify += len;
                    long now = System.currentTimeMillis();
                    if (now - lastNotify >= NOTIFY_INTERVAL) {
                        info.networkSpeed = bytesSinceNotify * 1000 / (now - lastNotify);
                        info.progress = info.totalLength > 0 ? info.downloadLength * 1f / info.totalLength : 0;
                        lastNotify = now;
                        bytesSinceNotify = 0;
                        notifyProgress(info);
                    }
                }
            }
            if (info.runToken != token) {
                DownloadDBManager.INSTANCE.replace(info);
                return;
            }
            info.totalLength = info.downloadLength;
            info.progress = 1f;
            info.networkSpeed = 0;
            info.state = FINISH;
            info.runToken = null;
            DownloadDBManager.INSTANCE.replace(info);
            notifyFinish(info);
        } catch (IOException e) {
            if (info.runToken == token) {
                fail(info, token, e.getMessage(), 0, e);
            } else {
                DownloadDBManager.INSTANCE.replace(info);
            }
        } finally {
            synchronized (calls) {
                if (calls.get(info.taskKey) == call) {
                    calls.remove(info.taskKey);
                }
            }
        }
    }

    private void fail(final DownloadInfo info, Object token, final String message, final int code, final Exception e) {
        synchronized (this) {
            if (info.runToken != token) {
                return;
            }
            info.runToken = null;
        }
        info.state = ERROR;
        info.networkSpeed = 0;
        DownloadDBManager.INSTANCE.replace(info);
        final List<DownloadListener> listeners = info.listeners();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners) l.onError(info, message, code, e);
            }
        });
    }

    private void notifyProgress(final DownloadInfo info) {
        final List<DownloadListener> listeners = info.listeners();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners) l.onProgress(info);
            }
        });
    }

    private void notifyFinish(final DownloadInfo info) {
        final List<DownloadListener> listeners = info.listeners();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners) l.onFinish(info);
            }
        });
    }

    private void notifyAdd(final DownloadInfo info) {
        final List<DownloadListener> listeners = info.listeners();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners) l.onAdd(info);
            }
        });
    }

    private static File targetFolder() {
        Context context = appContext();
        File folder = context.getExternalFilesDir("download");
        return folder != null ? folder : new File(context.getFilesDir(), "download");
    }

    /** The url's last path segment when it names an apk, else the task key with ".apk". */
    private static String fileName(DownloadInfo info) {
        String url = info.url == null ? "" : info.url;
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.toLowerCase().endsWith(".apk") ? last : info.taskKey + ".apk";
    }
}
