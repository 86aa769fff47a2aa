// Replacement for the OkGo download library's listener (not served by any registry): written from
// this project's calls. Told on the main thread how its task goes; a task keeps one listener per tag.
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

public abstract class DownloadListener {

    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(Object file, Progress progress);

    public abstract void onRemove(Progress progress);
}
