// Stand-in for the XG push service's pass-through message (a server's service, not rebuilt here).
package com.tencent.android.tpush;

public class XGPushTextMessage {
    final String title;
    final String content;
    private final String customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}
