/*
 * Lazily creates one HttpProxyCacheServer per process, with its cache in the app's external files
 * directory. The Context overload creates the server, and the no-argument overload only returns
 * it, throwing if the Context overload has not run yet. Both methods are synchronized on the
 * class, so concurrent first calls build only one server.
 */
package com.ralbero.ruiqi.util;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

/**
 * 缓存管理，缓存引用持有
 */
public class CacheHolder {
    private static HttpProxyCacheServer cache;

    public synchronized static HttpProxyCacheServer getCache(Context context) {
        if (null == cache) {
            // 获取二级目录
            File sdcardFile = context.getExternalFilesDir(null);
            File cacheDir = new File(sdcardFile.getAbsolutePath());

            cache = new HttpProxyCacheServer.Builder(context).cacheDirectory(cacheDir).build();
        }
        return cache;
    }

    public synchronized  static HttpProxyCacheServer getCache() {
        if (null == cache) {
            throw new RuntimeException("Please call init before this method");
        }
        return cache;
    }

}
