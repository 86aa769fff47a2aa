package com.ralbero.ruiqi.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存管理，缓存引用持有
 */
public class CacheHolder {
    private static com.a.a.f cache;

    public synchronized static com.a.a.f getCache(Context context) {
        if (null == cache) {
            // 获取二级目录
            File sdcardFile = context.getExternalFilesDir(null);
            File cacheDir = new File(sdcardFile.getAbsolutePath());

            cache = new com.a.a.f.a_2(context).a(cacheDir).a();
        }
        return cache;
    }

    public synchronized  static com.a.a.f getCache() {
        if (null == cache) {
            throw new RuntimeException("Please call init before this method");
        }
        return cache;
    }

}
