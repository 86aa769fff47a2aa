// Replacement for the OkGo download library's task store (not served by any registry): written from
// this project's calls. Keeps every download's Progress in the app's preferences, so the tasks
// outlive the process.
package com.lzy.okgo.db;

import android.content.SharedPreferences;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences store() {
        return OkGo.getInstance().getContext().getSharedPreferences("okgo_download", 0);
    }

    /** Every stored task, oldest first. */
    public synchronized List<Progress> getAll() {
        List<Progress> all = new ArrayList<>();
        for (Map.Entry<String, ?> entry : store().getAll().entrySet()) {
            try {
                all.add(Progress.fromJson(new JSONObject((String) entry.getValue())));
            } catch (JSONException e) {
                store().edit().remove(entry.getKey()).apply();
            }
        }
        Collections.sort(all, (a, b) -> Long.compare(a.date, b.date));
        return all;
    }

    public synchronized void replace(Progress progress) {
        try {
            store().edit().putString(progress.tag, progress.toJson().toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void delete(String tag) {
        store().edit().remove(tag).commit();
    }
}
