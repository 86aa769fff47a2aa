// Stand-in for the X5 web view's response type (X5 is a renderer, not rebuilt here): a system web
// view response, handed on to the system web view as it is.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {
    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
