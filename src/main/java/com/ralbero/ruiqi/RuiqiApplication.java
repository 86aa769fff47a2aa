/*
 * Sets up the app's shared services once, when the process starts. It initialises the request
 * queue, then loads the saved server address, the cache and the file root, then the HTTP client
 * and the download folder.
 */
package com.ralbero.ruiqi;

import android.app.Application;
import android.os.Environment;

import com.ixsatra.basemodule.manager.VolleyManager;
import com.ixsatra.basemodule.util.FileUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;
import com.ralbero.ruiqi.api.ApiUrls;
import com.ralbero.ruiqi.util.CacheHolder;

public class RuiqiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VolleyManager.getInstance().init(this);
        // Runs after VolleyManager is ready and before any screen builds a URL from ApiUrls.
        ApiUrls.loadBaseUrl(this);
        CacheHolder.getCache(this);
        FileUtil.initPath(getExternalFilesDir(null).getPath());
        OkGo.getInstance().init(this);
        OkDownload.getInstance().setFolder(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath());
    }
}
