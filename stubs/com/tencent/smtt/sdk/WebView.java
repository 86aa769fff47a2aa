// Stand-in for the X5 web view (X5 is a renderer, not rebuilt here): a frame around a system web
// view, to which every call is handed on. The X5 clients receive the system view's callbacks. There
// is no X5 core, so getX5WebViewExtension() answers null.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

public class WebView extends FrameLayout {

    public static class HitTestResult {
        public static final int IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE;

        private final android.webkit.WebView.HitTestResult result;

        HitTestResult(android.webkit.WebView.HitTestResult result) {
            this.result = result;
        }

        public int getType() {
            return result.getType();
        }

        public String getExtra() {
            return result.getExtra();
        }
    }

    private final android.webkit.WebView view;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = new android.webkit.WebView(context);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return view;
    }

    public int getWebScrollY() {
        return view.getScrollY();
    }

    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    public WebSettings getSettings() {
        return new WebSettings(view.getSettings());
    }

    public HitTestResult getHitTestResult() {
        return new HitTestResult(view.getHitTestResult());
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    public void reload() {
        view.reload();
    }

    public boolean canGoBack() {
        return view.canGoBack();
    }

    public void goBack() {
        view.goBack();
    }

    public String getUrl() {
        return view.getUrl();
    }

    public void destroy() {
        view.destroy();
    }

    public void addJavascriptInterface(Object object, String name) {
        view.addJavascriptInterface(object, name);
    }

    public void requestFocusNodeHref(Message hrefMsg) {
        view.requestFocusNodeHref(hrefMsg);
    }

    /**
     * Only these five callbacks reach the X5 client; every other callback of the system web view
     * keeps the system client's default, where X5 passes all its client callbacks on.
     */
    public void setWebViewClient(final WebViewClient client) {
        view.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView v,
                    final android.webkit.WebResourceRequest request) {
                return client.shouldInterceptRequest(WebView.this,
                        new com.tencent.smtt.export.external.interfaces.WebResourceRequest() {
                            @Override
                            public Uri getUrl() {
                                return request.getUrl();
                            }
                        });
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView v, String url) {
                return client.shouldInterceptRequest(WebView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView v, String url) {
                client.onPageFinished(WebView.this, url);
            }
        });
    }

    /**
     * Only progress and new-window requests reach the X5 chrome client; dialogs, file choosers and
     * the other chrome callbacks keep the system defaults.
     */
    public void setWebChromeClient(final WebChromeClient client) {
        view.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView v, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public boolean onCreateWindow(android.webkit.WebView v, boolean isDialog, boolean isUserGesture,
                    Message resultMsg) {
                return client.onCreateWindow(WebView.this, isDialog, isUserGesture, resultMsg);
            }
        });
    }
}
