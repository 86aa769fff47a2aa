// Replacement for the OkGo download library's executor listener type (not served by any registry):
// written from this project's calls.
package com.lzy.okserver.task;

public class XExecutor {
    public interface OnAllTaskEndListener {
        void onAllTaskEnd();
    }
}
