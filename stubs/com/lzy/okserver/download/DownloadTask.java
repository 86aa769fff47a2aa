// Replacement for the OkGo download library's task (not served by any registry): written from this
// project's calls. Downloads its URL over HTTP into its file on a worker thread, resuming from what
// is already written, and tells its listeners on the main thread. pause() stops it, start() goes on.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Downloads its URL with HttpURLConnection on OkDownload's three-thread pool, resuming with a
 * Range header, saving its Progress to the store and posting each listener call to the main
 * thread; OkGo's own task uses its OkHttp client instead.
 */
public class DownloadTask implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final Progress progress;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask register(DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    public void unRegister(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    /**
     * Here start saves the task itself, whereas OkGo's DownloadTask.start throws
     * IllegalStateException unless save was called first.
     */
    public void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        if (progress.status == Progress.FINISH) {
            progress.currentSize = 0;
        }
        progress.status = Progress.WAITING;
        save();
        OkDownload.getInstance().execute(this);
    }

    public void pause() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            progress.status = Progress.PAUSE;
            save();
        }
    }

    /** Stops the task and forgets it; deleteFile also deletes what it downloaded. */
    public DownloadTask remove(boolean deleteFile) {
        progress.status = Progress.NONE;
        OkDownload.getInstance().removeTask(progress.tag);
        DownloadManager.getInstance().delete(progress.tag);
        if (deleteFile) {
            new File(progress.filePath).delete();
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners()) {
                    listener.onRemove(progress);
                }
            }
        });
        return this;
    }

    @Override
    public void run() {
        if (progress.status != Progress.WAITING) {
            return;
        }
        progress.status = Progress.LOADING;
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners()) {
                    listener.onStart(progress);
                }
            }
        });
        File file = new File(progress.filePath);
        if (!file.exists()) {
            progress.currentSize = 0;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(progress.url).openConnection();
            if (progress.currentSize > 0) {
                conn.setRequestProperty("Range", "bytes=" + progress.currentSize + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + progress.url);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                progress.currentSize = 0;
            }
            long length = conn.getContentLength();
            progress.totalSize = length < 0 ? -1 : progress.currentSize + length;
            file.getParentFile().mkdirs();
            long mark = SystemClock.elapsedRealtime();
            long markSize = progress.currentSize;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while (progress.status == Progress.LOADING && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    progress.currentSize += read;
                    long now = SystemClock.elapsedRealtime();
                    if (now - mark >= 300) {
                        progress.speed = (progress.currentSize - markSize) * 1000 / (now - mark);
                        mark = now;
                        markSize = progress.currentSize;
                        updateFraction();
                        postProgress();
                    }
                }
            }
            if (progress.status != Progress.LOADING) {
                if (progress.status == Progress.PAUSE) {
                    postProgress();
                }
                return;
            }
            progress.totalSize = progress.currentSize;
            progress.status = Progress.FINISH;
            updateFraction();
            save();
            final File done = file;
            post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener listener : listeners()) {
                        listener.onProgress(progress);
                        listener.onFinish(done, progress);
                    }
                }
            });
        } catch (final IOException e) {
            progress.status = Progress.ERROR;
            progress.exception = e;
            save();
            post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener listener : listeners()) {
                        listener.onError(progress);
                    }
                }
            });
        } finally {
            OkDownload.getInstance().taskEnded();
        }
    }

    private void updateFraction() {
        progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
    }

    private void postProgress() {
        save();
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners()) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private ArrayList<DownloadListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners.values());
        }
    }

    private static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
