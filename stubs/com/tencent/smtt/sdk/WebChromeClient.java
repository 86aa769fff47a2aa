// Stand-in for the X5 web view's chrome client (X5 is a renderer, not rebuilt here): WebView hands
// the system web view's callbacks on to these methods.
package com.tencent.smtt.sdk;

import android.os.Message;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }
}
