// Stand-in for the X5 web view's request type (X5 is a renderer, not rebuilt here): the system web
// view's request, as the X5 callbacks receive it.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();
}
