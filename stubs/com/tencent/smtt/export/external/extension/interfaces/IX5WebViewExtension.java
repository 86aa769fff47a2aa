// Stand-in for the X5 core's extension (X5 is a renderer, not rebuilt here). There is no X5 core, so
// WebView.getX5WebViewExtension() answers null and nothing implements this.
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebViewExtension {
    void active();

    void deactive();
}
