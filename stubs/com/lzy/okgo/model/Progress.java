// Replacement for the OkGo download library's Progress (not served by any registry): written from
// this project's calls. The state of one download, as the list shows it and the store keeps it.
package com.lzy.okgo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One download's state in public fields; this stub saves it as JSON and recomputes fraction from
 * the sizes on reading, while OkGo keeps Progress rows in a SQLite database.
 */
public class Progress {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize = -1;
    public long currentSize;
    public long speed;
    public int status = NONE;
    public long date;
    public Throwable exception;

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("tag", tag).put("url", url).put("filePath", filePath)
                .put("fileName", fileName).put("totalSize", totalSize).put("currentSize", currentSize)
                .put("status", status).put("date", date);
    }

    public static Progress fromJson(JSONObject json) throws JSONException {
        Progress progress = new Progress();
        progress.tag = json.getString("tag");
        progress.url = json.getString("url");
        progress.filePath = json.getString("filePath");
        progress.fileName = json.getString("fileName");
        progress.totalSize = json.getLong("totalSize");
        progress.currentSize = json.getLong("currentSize");
        progress.status = json.getInt("status");
        progress.date = json.getLong("date");
        progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
        return progress;
    }
}
