// Stand-in for the X5 cookie sync manager (X5 is a renderer, not rebuilt here): handed on to the
// system's CookieSyncManager.
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {

    @SuppressWarnings("deprecation")
    public static void createInstance(Context context) {
        android.webkit.CookieSyncManager.createInstance(context);
    }
}
