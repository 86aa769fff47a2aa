/*
 * Reports whether the caller runs on the main Looper's thread, by comparing thread identity.
 */
package com.ixsatra.basemodule.util;

import android.os.Looper;

public class ThreadUtils {
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
