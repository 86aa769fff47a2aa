// Stand-in for the XG push service's local message (a server's service, not rebuilt here): what
// XGPushManager.addLocalNotification posts.
package com.tencent.android.tpush;

import java.util.HashMap;

public class XGLocalMessage {
    long msgId;
    String title;
    String content;
    String activity;
    HashMap<String, Object> customContent;

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setCustomContent(HashMap<String, Object> customContent) {
        this.customContent = customContent;
    }
}
