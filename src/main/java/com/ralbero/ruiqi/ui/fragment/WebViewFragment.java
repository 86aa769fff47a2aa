/*
 * Hosts a full-screen-capable WebView inside a pull-to-refresh layout and loads the URL passed in
 * the "URL" argument once the fragment is first both created and visible. Media requests are
 * rerouted through CacheHolder's proxy URL into the page's player element, and the video chrome
 * client toggles fullscreen window flags and the host's bottom navigation. When "CAN_SCAN" is set,
 * long-pressing an image decodes it as a QR code on a background task and opens matching site
 * links in OtherWebViewActivity. The login check for scanning reads the WebView cookie store for
 * the API base URL.
 */
package com.ralbero.ruiqi.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixsatra.basemodule.util.ToastUtils;
import com.ixsatra.basemodule.ui.fragment.BaseFragment;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.VideoEnabledWebChromeClient;
import com.ralbero.ruiqi.VideoEnabledWebView;
import com.ralbero.ruiqi.api.ApiUrls;
import com.ralbero.ruiqi.util.BitmapUtils;
import com.ralbero.ruiqi.util.CacheHolder;
import com.ralbero.ruiqi.ui.MainActivity;
import com.ralbero.ruiqi.ui.OtherWebViewActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnKeyListener, View.OnLongClickListener {
    private VideoEnabledWebChromeClient videoChromeClient;
    private VideoEnabledWebChromeClient.FullscreenListener fullscreenListener;
    private View rootView;

    private VideoEnabledWebView webView;
    private String url;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True until the URL has been handed to the WebView once; loadPendingUrl clears it only when a
     * WebView exists, so visibility events arriving before onCreateView keep the load queued.
     */
    private boolean pendingLoad = true;
    /**
     * Read once in setupWebView, so it must be set through setArguments before onCreateView for
     * long-press scanning to be registered.
     */
    private boolean canScan;

    /**
     * Decodes a QR code from an image URL off the main thread, then acts on the text in
     * onPostExecute; the context is held weakly so a running task does not keep it reachable.
     */
    private static class QrDecodeTask extends AsyncTask<String, Void, Result> {
        WeakReference<Context> contextRef;

        QrDecodeTask(Context context) {
            if (contextRef == null) {
                contextRef = new WeakReference<>(context);
            }
        }

        @Override
        protected Result doInBackground(String... params) {
            return decodeFromSource(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            handleResult(result);
        }

        /**
         * Handles two source forms: a data URI, where the text after the last comma is treated as
         * base64 image data, and a network URL fetched with GET and a 5-second connect timeout.
         * Only a 200 response whose body decodes to a bitmap is scanned; any other status, an
         * undecodable image or any exception yields null.
         */
        protected Result decodeFromSource(String... url) {
            try {
                if (url[0].startsWith("data:image")) {
                    String[] split = url[0].split(",");
                    return decodeQrCode(BitmapUtils.decodeBase64Bitmap(split[split.length - 1]));
                }
                URL uri = new URL(url[0]);
                HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                conn.connect();

                if (conn.getResponseCode() == 200) {
                    InputStream inStream = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inStream);
                    if (bitmap != null) {
                        return decodeQrCode(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(Result result) {
            Context context = contextRef.get();
            if (result != null && context != null) {
                String url = result.getText();
                if (result.getText() != null && result.getText().startsWith("http://localhost:5763")) {
                    url = result.getText().replace("http://localhost:5763", ApiUrls.getBaseUrl());
                }
                if (!TextUtils.isEmpty(url) && url.startsWith(ApiUrls.getBaseUrl())) {
                    Intent intent = new Intent(context, OtherWebViewActivity.class);
                    intent.putExtra("URL", url);
                    // The opened screen receives scanning disabled.
                    intent.putExtra("CAN_SCAN", false);
                    context.startActivity(intent);
                } else {
                    ToastUtils.show(context, "识别内容为：" + result.getText() + "\r\n无法在本应用内打开");
                }
            }
        }
    }

    /**
     * Copies the bitmap's ARGB pixels into a width*height array, builds a luminance source,
     * binarizes it with HybridBinarizer and runs the QR reader; returns null when no code is found
     * or its checksum or format fails.
     */
    public static Result decodeQrCode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];

        //先得到每个像素的RGB值
        bitmap.getPixels(pixels, 0, width, 0, 0, bitmap.getWidth(), bitmap.getHeight());

        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(binaryBitmap);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView and swipeRefreshLayout must be assigned before setupWebView, which looks up the
        // video layouts in rootView and configures the refresh layout.
        rootView = inflater.inflate(R.layout.activity_example, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        webView = rootView.findViewById(R.id.webView);
        setupWebView(webView);
        // Loads only when the fragment is already shown; otherwise the load waits for
        // setUserVisibleHint or onHiddenChanged.
        if (getUserVisibleHint() && !isHidden()) {
            loadPendingUrl();
        }

        return rootView;
    }


    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            url = args.getString("URL");
            canScan = args.getBoolean("CAN_SCAN");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Matched case-insensitively against the end of the request URL, so ".../clip.mp4" matches
     * while ".../clip.mp4?t=1" does not.
     */
    private String[] videoExtensions = new String[]{"MP4", "M4V", "3GP", "3GPP", "3G2", "3GPP2", "WMV", "RMVB"};
    private String[] audioExtensions = new String[]{"MP3", "M4A", "WAV", "AMR", "AWB", "WMA", "OGG", "MID", "XMF",
            "RTTTL", "SMF", "IMY"};

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(VideoEnabledWebView webView) {

        WebSettings settings = webView.getSettings();


        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if ((isAudioUrl(request.getUrl().toString()) || isVideoUrl(request.getUrl().toString())) && !(request.getUrl().toString().contains("127.0.0.1"))) {
                    String     cacheUrl  = CacheHolder.getCache().getProxyUrl(request.getUrl().toString(), false);
                    playVideo(cacheUrl);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                return super.shouldInterceptRequest(view, url);
            }

            // Every navigation is taken over and loaded into the same view, except the local map
            // asset page, which is swallowed without loading.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.equals("file:///android_asset/map.html")) {

                    loadUrlInView(view, url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Pull-to-refresh is turned off on pages whose URL contains Learn_FenWen.aspx
                // (case-insensitive) and back on for all others; the spinner is shown at each page
                // start and cleared in onPageFinished.
                if (url.toLowerCase().contains("Learn_FenWen.aspx".toLowerCase())) {
                    swipeRefreshLayout.setEnabled(false);
                } else {
                    swipeRefreshLayout.setEnabled(true);
                }
                swipeRefreshLayout.setRefreshing(true);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-enables image loading that setupWebView turns off below KitKat, so images
                // there load only after the page finishes.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Reacts only when the failing URL is the main page, replacing its body text
                // through a javascript: URL; failed sub-resources are ignored.
                if (view.getUrl().equals(failingUrl)) {
                    String data = "Page NO FOUND！\r\n 下拉刷新";
                    view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
                }
            }


            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The runtime check repeats the TargetApi level so the request URL call is only
                // made on Lollipop or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (view.getUrl().equals(request.getUrl().toString())) {
                        String data = "Page NO FOUND！\r\n 下拉刷新";
                        view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
                    }
                }
            }
        });
        View nonVideoLayout = rootView.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) rootView.findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        videoChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView);
        videoChromeClient.setFullscreenListener(fullscreenListener = new VideoEnabledWebChromeClient.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                // Entering fullscreen hides the bottom navigation, sets the fullscreen and
                // keep-screen-on window flags and dims system bars; leaving clears the same flags
                // and restores visibility. The cast requires the host activity to be MainActivity.
                if (isFullscreen) {
                    ((MainActivity) ensureActivity()).getBottomNavigation().setVisibility(View.GONE);
                    WindowManager.LayoutParams attrs = getHostWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;


                    getHostWindow().setAttributes(attrs);

                    getHostWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else {
                    ((MainActivity) ensureActivity()).getBottomNavigation().setVisibility(View.VISIBLE);
                    WindowManager.LayoutParams attrs = getHostWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getHostWindow().setAttributes(attrs);
                    getHostWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });
        webView.setWebChromeClient(videoChromeClient);


        settings.setJavaScriptEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The app cache size limit is only applied below Jelly Bean MR2.
            settings.setAppCacheMaxSize(8 * 1024 * 1024);
        }
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Below KitKat images start disabled and are turned on in onPageFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                //只有WebView滚动到顶部时才允许下拉刷新
                Log.i(className, webView.getScrollY() + "");
                Log.i(className, "rotation" + webView.getRotationY());
                Log.i(className, "pivot" + webView.getPivotY());
                Log.i(className, "scale:" + webView.getScaleY());
                Log.i(className, "translationY" + webView.getTranslationY());
                // Reports the child as scrollable while the page is scrolled down, so the refresh
                // gesture only starts when the WebView is at its top.
                return webView.getScrollY() > 0;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        webView.setOnKeyListener(this);
        // The long-click listener is attached only when scanning was requested; without it
        // onLongClick never runs.
        if (canScan) {
            webView.setOnLongClickListener(this);
        }
    }


    private void loadUrlInView(WebView view, String url) {
        view.loadUrl(url);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible in a show/hide transaction triggers the first load if it is still
        // pending.
        if (!hidden) {
            loadPendingUrl();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming the visible page, as in a pager, triggers the first load if it is still
        // pending.
        if (isVisibleToUser) {
            loadPendingUrl();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the fragment lifecycle so the WebView pauses and resumes with it.
        webView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {


        // Keys are never consumed, so they continue to the default handling.
        return false;
    }

    /**
     * Runs at most once per pendingLoad; calls while webView is null, before onCreateView or after
     * onDestroyView, leave the flag set.
     */
    private void loadPendingUrl() {
        if (pendingLoad) {
            if (webView != null) {
                loadUrlInView(webView, url);
                pendingLoad = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the view hierarchy goes away and the field is nulled so
        // later loadPendingUrl calls skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the current page; onPageStarted and onPageFinished drive the
        // spinner.
        webView.reload();
    }

    @Override
    public boolean onLongClick(View view) {

        // For an image hit the extra is the image's source URL, which may be an http(s) address or
        // a data URI, both handled by QrDecodeTask.
        WebView.HitTestResult result = ((WebView) view).getHitTestResult();
        int type = result.getType();

        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            if (isLoggedIn()) {
                new QrDecodeTask(activity).execute(result.getExtra());
            } else {
                ToastUtils.show(activity, "当前未登录，无法进行签到地址跳转");
            }
        }
        // Returning false lets the WebView's default long-press handling run as well.
        return false;
    }

    /**
     * Counts as logged in only when the cookie string for the API base URL contains "userinfo" in
     * any letter case.
     */
    private boolean isLoggedIn() {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(ApiUrls.getBaseUrl());

        if (TextUtils.isEmpty(cookie) || !cookie.toLowerCase().contains("userinfo")) {
            return false;
        }
        return true;
    }

    /**
     * Points the page element with id ckplayer_a1 at the given URL; it runs on the UI thread
     * because shouldInterceptRequest calls it from a background thread.
     */
    private void playVideo(final String cacheUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrlInView(webView, "javascript:(function(){" +
                        "var objs = document.getElementById(\"ckplayer_a1\"); " +
                        "objs.src = " + toJsStringLiteral(cacheUrl) + ";" +
                        "})()");


            }
        });
    }

    public Window getHostWindow() {
        return ensureActivity().getWindow();
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Case-insensitive suffix test against videoExtensions; stops at the first match and returns
     * false when none matches.
     */
    private boolean isVideoUrl(String url) {
        boolean isVideo = false;

        for (String s : videoExtensions) {
            if (url.toLowerCase().endsWith(s.toLowerCase())) {
                isVideo = true;
                break;
            }
        }
        return isVideo;
    }

    /**
     * Same suffix test as isVideoUrl, against audioExtensions.
     */
    private boolean isAudioUrl(String url) {
        boolean isAudio = false;

        for (String s : audioExtensions) {
            if (url.toLowerCase().endsWith(s.toLowerCase())) {
                isAudio = true;
                break;
            }
        }
        return isAudio;
    }

}
