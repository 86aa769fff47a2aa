// Replacement for the OkGo download library's entry (not served by any registry): written from this
// project's calls. Holds the application context the download store keeps its tasks in.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();
    private Context context;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application application) {
        context = application;
        return this;
    }

    public Context getContext() {
        return context;
    }
}
