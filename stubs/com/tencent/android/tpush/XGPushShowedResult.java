// Stand-in for the XG push service's shown-notification result (a server's service, not rebuilt
// here).
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final String title;
    private final String content;

    XGPushShowedResult(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [title=" + title + ", content=" + content + "]";
    }
}
