/*
 * WebView calls onShowCustomView and onHideCustomView in pairs. The client keeps the shown view
 * and its callback between the two calls, so a hide can remove that exact view and tell WebView it
 * is gone. getVideoLoadingProgressView hands WebView the given loading view to display while video
 * is being prepared.
 */
package com.ralbero.ruiqi;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * When the page shows its video full screen, the video view goes into videoLayout, nonVideoLayout
 * is hidden and the listener is told; when it leaves full screen, the reverse.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface FullscreenListener {
        void onFullscreenChanged(boolean isFullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    /**
     * Optional; while it is null, full-screen changes only swap the layouts and notify nobody.
     */
    private FullscreenListener fullscreenListener;
    /**
     * Set only between a show and its hide, and null otherwise; onHideCustomView reads that null
     * as nothing to hide.
     */
    private View videoView;
    private CustomViewCallback videoViewCallback;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
                                       VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        // Fills videoLayout so the video covers the whole area given to it.
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the page's views laid out beneath the video.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Ignores a hide that has no matching show, where the stored callback would also be null.
        if (videoView == null) {
            return;
        }
        videoLayout.removeView(videoView);
        videoLayout.setVisibility(View.INVISIBLE);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // Tells WebView the custom view is gone only after it has left the layout, then drops both
        // references.
        videoViewCallback.onCustomViewHidden();
        videoView = null;
        videoViewCallback = null;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView;
    }
}
