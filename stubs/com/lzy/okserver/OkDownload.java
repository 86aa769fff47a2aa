// Replacement for the OkGo download manager (not served by any registry): written from this
// project's calls. Keeps one live task per tag, runs them three at a time, rebuilds tasks from the
// store, and tells its listeners when no task is left waiting or loading.
package com.lzy.okserver;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> tasks = new HashMap<>();
    private final List<XExecutor.OnAllTaskEndListener> endListeners = new ArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private String folder;

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    /** The live task of this tag, or a new one that downloads the URL into the folder. */
    public static DownloadTask request(String tag, String url) {
        synchronized (INSTANCE.tasks) {
            DownloadTask task = INSTANCE.tasks.get(tag);
            if (task == null) {
                Progress progress = new Progress();
                progress.tag = tag;
                progress.url = url;
                progress.fileName = url.substring(url.lastIndexOf('/') + 1);
                progress.filePath = new File(INSTANCE.folder, progress.fileName).getPath();
                progress.date = System.currentTimeMillis();
                task = new DownloadTask(progress);
                INSTANCE.tasks.put(tag, task);
            }
            return task;
        }
    }

    /** The tasks for stored progresses; a task that was running when the app ended is paused. */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> restored = new ArrayList<>();
        synchronized (INSTANCE.tasks) {
            for (Progress progress : progressList) {
                DownloadTask task = INSTANCE.tasks.get(progress.tag);
                if (task == null) {
                    if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                        progress.status = Progress.PAUSE;
                    }
                    task = new DownloadTask(progress);
                    INSTANCE.tasks.put(progress.tag, task);
                }
                restored.add(task);
            }
        }
        return restored;
    }

    public void execute(DownloadTask task) {
        executor.execute(task);
    }

    public void removeTask(String tag) {
        synchronized (tasks) {
            tasks.remove(tag);
        }
    }

    public void addOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        synchronized (endListeners) {
            endListeners.add(listener);
        }
    }

    public void removeOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        synchronized (endListeners) {
            endListeners.remove(listener);
        }
    }

    /** Called by a task as it stops; tells the listeners once nothing waits or loads. */
    public void taskEnded() {
        synchronized (tasks) {
            for (DownloadTask task : tasks.values()) {
                int status = task.progress.status;
                if (status == Progress.WAITING || status == Progress.LOADING) {
                    return;
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<XExecutor.OnAllTaskEndListener> copy;
                synchronized (endListeners) {
                    copy = new ArrayList<>(endListeners);
                }
                for (XExecutor.OnAllTaskEndListener listener : copy) {
                    listener.onAllTaskEnd();
                }
            }
        });
    }
}
