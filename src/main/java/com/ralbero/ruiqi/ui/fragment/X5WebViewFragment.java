/*
 * Shows a web page in an X5 WebView inside a fragment, with an optional toolbar, pull-to-refresh,
 * a load progress bar and long-press QR scanning of images. newInstance packs the start URL and
 * flags into arguments, setArguments copies them into fields, and onCreateView builds the views
 * and configures the WebView before any page loads. The start URL loads once, through
 * loadPendingUrl, the first time the fragment is both created and visible; needLoad guards it. The
 * WebViewClient routes navigation: share-file PDFs go to a download dialog behind a storage
 * permission request, and media requests are pushed through a cache proxy into an in-page player.
 * After each page, injected scripts strip a header and patch certain pages, while long-pressed
 * images are decoded off the UI thread by QrDecodeTask.
 */
package com.ralbero.ruiqi.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixsatra.basemodule.manager.ActivityManager;
import com.ixsatra.basemodule.ui.fragment.BaseFragment;
import com.ixsatra.basemodule.util.ToastUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.api.ApiUrls;
import com.ralbero.ruiqi.util.BitmapUtils;
import com.ralbero.ruiqi.util.CacheHolder;
import com.ralbero.ruiqi.util.FileDownloader;
import com.ralbero.ruiqi.ui.LoginActivity;
import com.ralbero.ruiqi.ui.OtherWebViewActivity;
import android.util.TypedValue;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.SettingService;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 使用X5dewWebView的Fragment
 */
public class X5WebViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnLongClickListener {
    /**
     * Set together with menuRes; receives the ids of toolbar items other than the home/up item.
     */
    private OnMenuItemSelectedListener listener;
    private int menuRes;

    /**
     * menuRes only takes effect when showToolBar is true, because setHasOptionsMenu is called only
     * then, and it must be set before the options menu is created.
     */
    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener, int menuRes) {
        this.listener = listener;
        this.menuRes = menuRes;
    }

    /**
     * Called from onOptionsItemSelected for every non-home item, before the superclass handles the
     * item.
     */
    public interface OnMenuItemSelectedListener{
        void onMenuItemSelected(int id);
    }

    /**
     * Start URL from the arguments; also written into a button's href by the student form patch in
     * onPageFinished.
     */
    private String url;

    /**
     * When true, long presses on images in the WebView trigger QR decoding.
     */
    private boolean canScan;
    private boolean showToolBar;
    private boolean floatToolBar;
    /**
     * True until the start URL has been loaded once; loadPendingUrl clears it, so later visibility
     * changes don't reload the page.
     */
    private boolean needLoad = true;

    /**
     * Compared case-insensitively against the end of the whole request URL, so a path ending in
     * "clip.mp4" matches "MP4".
     */
    private String[] videoExtensions = {"MP4", "M4V", "3GP", "3GPP", "3G2", "3GPP2", "WMV", "RMVB"};
    private String[] audioExtensions = {"MP3", "M4A", "WAV", "AMR", "AWB", "WMA", "OGG", "MID", "XMF", "RTTTL", "SMF", "IMY"};

    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private View rootView;

    /**
     * 根据传入的URL构建实例
     *
     * @param url 加载Url
     * @return 返回WebViewFragment实例
     */
    public static X5WebViewFragment newInstance(String url, boolean canScan, boolean showToolBar, boolean floatToolBar) {
        // Keys here must match those read back in setArguments; missing booleans read as false.
        X5WebViewFragment fragment = new X5WebViewFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("CAN_SCAN", canScan);
        args.putBoolean("SHOW_TOOL_BAR", showToolBar);
        args.putBoolean("FLOAT_TOOL_BAR", floatToolBar);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 必须存在的空构造函数
     */
    public X5WebViewFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These settings change the host activity's window, not just this fragment: ADJUST_RESIZE
        // shrinks the window when the keyboard opens, and STATE_HIDDEN keeps the keyboard closed
        // on entry.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_webview_x5, container, false);
        webView = (WebView) rootView.findViewById(R.id.webView);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The toolbar becomes the activity's support action bar with an up arrow and a blank
        // title, which requires an AppCompatActivity host; setHasOptionsMenu makes the menu
        // callbacks below run.
        if (showToolBar) {
            toolbar.setTitle("");
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setHasOptionsMenu(true);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // Clients and settings are installed before any URL is loaded, so the first page already
        // gets the interception and injected scripts.
        configureWebView(webView);
        // Loads now only if the fragment is visible and not hidden; otherwise setUserVisibleHint
        // or onHiddenChanged triggers the load later.
        if (getUserVisibleHint() && !isHidden()) {
            loadPendingUrl();
        }

        return rootView;
    }

    /**
     * Converts dp to pixels with the display density and truncates, for example 56 dp at density
     * 3.0 gives 168 px; the cast assumes the WebView's parent is a FrameLayout.
     */
    private void setWebViewTopMargin(float topMargin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMargin, getResources().getDisplayMetrics()), 0, 0);
        webView.setLayoutParams(layoutParams);
    }

    /**
     * Overridden so the fields are filled as soon as newInstance calls it, before onCreateView
     * reads showToolBar and canScan; a null bundle leaves the fields at their defaults.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            url = args.getString("URL");
            canScan = args.getBoolean("CAN_SCAN");
            showToolBar = args.getBoolean("SHOW_TOOL_BAR");
            floatToolBar = args.getBoolean("FLOAT_TOOL_BAR");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 配置WebView
     *
     * @param webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(final WebView webView) {
        // 配置WebView
        webView.setWebViewClient(new WebViewClient() {
            // Runs for every resource, off the UI thread. Because && binds tighter than ||, the
            // request passes through untouched when it has neither an audio nor a video extension,
            // or when it already targets the loopback address of the local proxy. Otherwise the
            // proxy URL is handed to the page's player, and the original request still continues
            // through super.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                if (!isAudioUrl(request.getUrl().toString()) && !isVideoUrl(request.getUrl().toString())
                        || request.getUrl().toString().contains("127.0.0.1"))
                    return super.shouldInterceptRequest(webView, request);
                // Asks the shared cache for a proxy URL for this media file; the loopback check
                // above stops proxied URLs from being proxied again.
                final String path = CacheHolder.getCache().getProxyUrl(request.getUrl().toString(), false);
                // Goes through playVideoInPage, which posts to the UI thread, since this callback
                // runs on a background thread.
                playVideoInPage(path);
                return super.shouldInterceptRequest(webView, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                return super.shouldInterceptRequest(webView, url);

            }

            // Always returns true, so the WebView never navigates by itself: the map asset URL is
            // dropped, PDFs under the share-files path go to confirmDownload, and every other URL
            // is loaded explicitly in the same WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (!url.equals("file:///android_asset/map.html")) {
                    if (url.startsWith(ApiUrls.getBaseUrl()+"/Resources/SharesFiles/") && url.endsWith(".pdf")) {
                        // The file name is the last path segment, for example
                        // ".../SharesFiles/a/report.pdf" gives "report.pdf".
                        String[] strings = url.split("/");
                        String filename = strings[strings.length - 1];
                        confirmDownload(url, filename);
                    } else {
                        loadUrl(webView, url);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                // Pull-to-refresh is turned off on the learning and exam report pages, matched
                // case-insensitively anywhere in the URL. It is turned back on for every other
                // page so the setting doesn't carry over from a previous page.
                if (url.toLowerCase().contains("Learn_FenWen.aspx".toLowerCase()) ||
                        url.toLowerCase().contains("Learn_FenWentwo.aspx".toLowerCase()) ||
                        url.toLowerCase().contains("Training/Exam/Report_mobile.aspx?exam".toLowerCase())) {
                    swipeRefreshLayout.setEnabled(false);
                } else {
                    swipeRefreshLayout.setEnabled(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends any refresh spinner started by onRefresh, since the reload has now
                // finished.
                swipeRefreshLayout.setRefreshing(false);
                // Runs after every page and removes the first element with class "header", if the
                // page has one.
                loadUrl(webView, "javascript:(function(){var objs = document.getElementsByClassName('header'); if (objs.length == 0) {} else {var a = document.getElementsByClassName('header')[0];a.parentNode.removeChild(a);}})()");
                // For the learning page, the text after the last "key=" in the lowercased URL
                // names a cookie: "...LearnMoblie.aspx?key=ABC" reads "time_abc". When the video
                // starts playing, the script polls every 500 ms until readyState is 4, then seeks
                // to the saved time 400 ms later. It relies on the page supplying $ and getCookie.
                if (url.toLowerCase().startsWith((ApiUrls.getBaseUrl() + "/Training/Learn/LearnMoblie.aspx?key=").toLowerCase())) {
                    String[] strings = url.toLowerCase().split("key=");
                    loadUrl(webView, "javascript:(function() {var xi = -1;var myVideo = $('video')[0];var targetTime = getCookie('time_" + strings[strings.length - 1] + "');if (!targetTime) {return;}myVideo.addEventListener('play', function() {xi = setInterval(function() {if(myVideo.readyState == 4) {setTimeout(function(){myVideo.currentTime = targetTime;window.clearInterval(xi);myVideo.removeEventListener('play',function(){});}, 400);}}, 500); }); })()");
                }
                // On the student form page, the second ".l-btn" element loses its click handler
                // and instead links back to this fragment's start URL.
                if (url.toLowerCase().equals(ApiUrls.getBaseUrl()+"/Member/User/StudetnUser_Form.aspx".toLowerCase())) {
                    loadUrl(webView,"javascript:(function() {var s = $('.l-btn')[1];if (s) {s.onclick='';s.href='"+X5WebViewFragment.this.url+"';}})()");
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and shown again as soon as a later load reports a lower
                // value.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            // Reached because multiple windows and script-opened windows are enabled in the
            // settings below. No new window is created: the focused link's href is read and either
            // refused with a toast for files under Resources, or opened in OtherWebViewActivity
            // with a toolbar and scanning off. Returns true in every branch.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
                if (activity == null)
                    return true;

                // requestFocusNodeHref fills this message's data bundle with the focused link
                // under the key "url"; the message has to come from the view's handler.
                Message href = view.getHandler().obtainMessage();
                view.requestFocusNodeHref(href);
                String url = href.getData().getString("url");
                href.getData().getString("title");
                if (url != null && !url.isEmpty()) {
                    if (url.startsWith(ApiUrls.getBaseUrl()+"/Resources/")) {
                        ToastUtils.show(activity, "暂时不提供此类文件的下载");
                    } else {
                        Intent intent = new Intent(activity, OtherWebViewActivity.class);
                        intent.putExtra("URL", url);
                        intent.putExtra("CAN_SCAN", false);
                        intent.putExtra("SHOW_TOOL_BAR", true);
                        intent.putExtra("FLOAT_TOOL_BAR", true);
                        startActivity(intent);
                    }
                }
                return true;
            }
        });
        // Page scripts reach WebAppInterface's annotated methods under the name "Androidjs".
        webView.addJavascriptInterface(new WebAppInterface(), "Androidjs");
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the javascript: URLs this class injects after page loads.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // LOAD_NO_CACHE makes every load go to the network, even though the app cache is enabled
        // above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                Log.i(className, "scrollY" + webView.getView().getScrollY());
                // Reporting true while the page is scrolled down makes a downward swipe scroll the
                // page; the refresh gesture only starts at the top.
                return webView.getWebScrollY() > 0;
            }
        });
        // onRefresh reloads the page, and onPageFinished stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(this);

        if (canScan) {
            // The listener goes on the X5 WebView's inner view from getView(), which is the view
            // that actually receives touches; the fragment's own onLongClick holds the same logic.
            webView.getView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    WebView.HitTestResult result = webView.getHitTestResult();
                    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                        if (isLoggedIn()) {
                            // getExtra() gives the image source, either a network URL or a data
                            // URI, which decodeUrl handles.
                            new QrDecodeTask(activity).execute(new String[]{result.getExtra()});
                        } else {
                            new AlertDialog.Builder(activity).setTitle("登录提示").setMessage("当前未登录，无法进行签到扫描")
                                    .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Every activity tracked by ActivityManager is
                                            // finished before the login screen opens, so Back
                                            // can't return to this page.
                                            ActivityManager.getInstance().finishAll();
                                            navigateTo(LoginActivity.class);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                        }
                    }
                    // The press is consumed even when the target isn't an image, so no default
                    // long-press handling follows.
                    return true;
                }
            });
        }
    }

    /**
     * Shows the file name, or the full URL when the name is empty. On confirmation it requests the
     * storage permission group. A granted write permission starts the download, a permanent denial
     * offers the settings screen, and the rationale dialog lets the user continue or cancel the
     * request.
     */
    private void confirmDownload(final String url, final String filename) {
        new AlertDialog.Builder(activity).setTitle("提示")
                .setMessage("是否确定下载文件\r\n" + (TextUtils.isEmpty(filename) ? url : filename))
                .setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        com.yanzhenjie.permission.AndPermission.with(activity).permission(Permission.Group.STORAGE)
                                .onGranted(new com.yanzhenjie.permission.Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        // 权限申请成功回调。
                                        for (int i = 0; i < permissions.size(); i++) {
                                            // Only the write permission starts the download; a
                                            // grant that contains just read access does nothing.
                                            if (permissions.get(i).equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                FileDownloader.download(url);
                                                ToastUtils.show(activity, "开始下载文件，可点击右上角查看进度");
                                            }
                                        }
                                    }
                                })
                                .onDenied(new com.yanzhenjie.permission.Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        // 权限申请失败回调。
                                        if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                                            final SettingService settingService = com.yanzhenjie.permission.AndPermission.permissionSetting(activity);
                                            new AlertDialog.Builder(activity).setTitle("权限请求")
                                                    .setMessage("权限无法获取，这将导致无法正常使用存储功能。是否前往设置界面授予权限？")
                                                    .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // execute opens the app's permission settings, and
                                                            // cancel reports that the user declined.
                                                            settingService.execute();
                                                        }
                                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    settingService.cancel();
                                                }
                                            }).create().show();
                                        }
                                    }
                                }).rationale(new com.yanzhenjie.permission.Rationale() {
                            @Override
                            public void showRationale(Context context, List<String> data, final com.yanzhenjie.permission.RequestExecutor executor) {
                                // 这里使用一个Dialog询问用户是否继续授权。
                                new AlertDialog.Builder(context).setTitle("请求权限提示")
                                        .setMessage("为了可以存储文件，请点击确定提供所需的全新")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // execute resumes the paused permission request, and
                                                // cancel ends it so the denial callback runs.
                                                executor.execute();
                                            }
                                        }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        executor.cancel();
                                    }
                                }).create().show();
                            }
                        }).start();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * 加载Url
     *
     * @param url
     */
    private void loadUrl(WebView webView, String url) {
        // Single path for both real page loads and the javascript: snippets injected by this
        // class.
        webView.loadUrl(url);
    }

    /**
     * Handles show/hide transactions. On show, the toolbar is set as the activity's single support
     * action bar again, the start URL loads if still pending, and the X5 extension is reactivated;
     * on hide, the extension is deactivated. The null checks cover calls after onDestroyView and a
     * missing extension.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (showToolBar) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            loadPendingUrl();
            if (webView != null && webView.getX5WebViewExtension() != null)
                webView.getX5WebViewExtension().active();
        } else if (webView != null && webView.getX5WebViewExtension() != null)
            webView.getX5WebViewExtension().deactive();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onCreateView; loadPendingUrl then sees a null webView and
        // leaves needLoad set, so onCreateView loads the URL later.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadPendingUrl();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the X5 extension is only active while the fragment is resumed.
        if (webView != null && webView.getX5WebViewExtension() != null)
            webView.getX5WebViewExtension().deactive();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null && webView.getX5WebViewExtension() != null)
            webView.getX5WebViewExtension().active();
    }

    /**
     * 待加载url
     */
    private void loadPendingUrl() {
        // needLoad is cleared only after a load is actually issued, so a call made before the
        // WebView exists is retried by a later one.
        if (needLoad && webView != null) {
            loadUrl(webView, url);
            needLoad = false;
        }
    }

    /**
     * 返回WebView实例
     *
     * @return WebView实例
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * 销毁WebView并置空引用
     */
    @Override
    public void onDestroyView() {
        // The WebView is destroyed and nulled before super, so later callbacks such as onPause or
        // onHiddenChanged skip it through their null checks.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }

    @Override
    public boolean onLongClick(View view) {
        // Same flow as the canScan listener for a view with the WebView's id; any other view
        // returns false, leaving the press unconsumed.
        switch (view.getId()) {
            case R.id.webView:
                WebView.HitTestResult result = ((WebView) view).getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    if (isLoggedIn()) {
                        new QrDecodeTask(activity).execute(new String[]{result.getExtra()});
                    } else {
                        new AlertDialog.Builder(activity).setTitle("登录提示").setMessage("当前未登录，无法进行签到扫描")
                                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityManager.getInstance().finishAll();
                                        navigateTo(LoginActivity.class);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
                    }
                }
                return true;
        }
        return false;
    }

    private boolean isLoggedIn() {
        // Counts as logged in only when the cookie string for the base URL contains "userinfo" in
        // any case; a null or empty cookie means not logged in.
        String cookie = CookieManager.getInstance().getCookie(ApiUrls.getBaseUrl());
        return !TextUtils.isEmpty(cookie) && cookie.toLowerCase().contains("userinfo");
    }

    /**
     * Static, and holds the context only through a weak reference, so an activity closed during
     * decoding can be collected and showResult then does nothing. Raw AsyncTask types mean the
     * parameters and the result are cast by hand.
     */
    private static class QrDecodeTask extends AsyncTask {
        WeakReference<Context> contextRef;

        @Override
        protected Object doInBackground(Object[] objects) {
            return decodeUrl((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((Result) o);
        }

        QrDecodeTask(Context context) {
            if (contextRef == null) {
                contextRef = new WeakReference<Context>(context);
            }
        }

        /**
         * A data URI is split on commas and the last piece is decoded from Base64, so
         * "data:image/png;base64,<payload>" decodes "<payload>". Any other source is fetched by
         * GET with a 5-second connect timeout, and only a 200 response is decoded. Any exception,
         * an unreadable image or a missing QR code yields null.
         */
        protected Result decodeUrl(String... strings) {
            Result result = null;
            try {
                if (strings[0].startsWith("data:image")) {
                    String[] parts = strings[0].split(",");
                    return decodeQrCode(BitmapUtils.decodeBase64Bitmap(parts[parts.length - 1]));
                }
                HttpURLConnection conn = null;
                URL url = new URL(strings[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.connect();
                if (conn.getResponseCode() == 200) {
                    Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                    if (bitmap != null)
                        result = decodeQrCode(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the UI thread and does nothing if decoding failed or the context is gone. Text
         * beginning with the local-host prefix has that prefix replaced by the base URL, so a code
         * printed for a local server still opens. Only links under the base URL open in
         * OtherWebViewActivity; anything else is shown in a toast as unopenable.
         */
        protected void showResult(Result result) {
            Context context = contextRef.get();
            if (result != null && context != null) {
                String url = result.getText();
                if (result.getText() != null && result.getText().startsWith("http://localhost:5763"))
                    url = result.getText().replace("http://localhost:5763", ApiUrls.getBaseUrl());

                if (!TextUtils.isEmpty(url) && url.startsWith(ApiUrls.getBaseUrl())) {
                    Intent intent = new Intent(context, OtherWebViewActivity.class);
                    intent.putExtra("URL", url);
                    intent.putExtra("CAN_SCAN", false);
                    context.startActivity(intent);
                } else {
                    ToastUtils.show(context, "识别内容为：" + result.getText() + "\r\n无法在本应用内打开");
                }
            }
        }
    }

    /**
     * An inner class, so its methods can reach the fragment's dialogs and views; pages call logout
     * as Androidjs.logout().
     */
    private class WebAppInterface {
        @JavascriptInterface
        public void logout() {
            confirmLogout();
        }

        /**
         * Shows the requested margin in a toast, then applies it in dp as the WebView's top
         * margin.
         */
        public void adjustToolbarMargin(float margin) {
            ToastUtils.show(activity, "" + margin);
            setWebViewTopMargin(margin);
        }
    }

    /**
     * The proxy URL becomes the src of the page element with id "ckplayer_a1". The script runs on
     * the UI thread because the caller is the background interception callback.
     */
    private void playVideoInPage(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(webView, "javascript:(function(){var objs = document.getElementById(\"ckplayer_a1\"); objs.src = \"" + url + "\";})()");
            }
        });

    }

    /**
     * The empty body means neither this fragment nor its superclass writes anything to the saved
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // A value of 0, the default before setOnMenuItemSelectedListener is called, means no menu
        // is inflated.
        if (menuRes > 0) {
            inflater.inflate(menuRes, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up first walks back through the WebView's history and falls back to the activity's
            // back handling only when no history is left.
            case android.R.id.home: {
                if (webView.canGoBack())
                    webView.goBack();
                else
                    getActivity().onBackPressed();
                return true;
            }
            default:
                if (listener != null)
                    listener.onMenuItemSelected(item.getItemId());
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the bitmap's pixels row by row into an int array (stride = width), binarizes them and
     * runs the QR reader. A 1000×1000 image needs 1,000,000 ints, about 4 MB. If no code is found,
     * or its checksum or format is invalid, the stack trace is printed and null is returned; it is
     * static so QrDecodeTask can call it.
     */
    public static Result decodeQrCode(Bitmap bitmap) {
        Result result = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] data = new int[width * height];
        bitmap.getPixels(data, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), data);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            result = reader.decode(binaryBitmap);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Window getWindow() {
        // The window comes from the activity returned by BaseFragment's ensureActivity.
        return ensureActivity().getWindow();
    }

    /**
     * Stops at the first matching extension. The whole URL, query included, is tested, so
     * "clip.mp4?t=1" does not count as video.
     */
    private boolean isVideoUrl(String url) {
        boolean isVideo = false;

        for (String ext : videoExtensions) {
            if (url.toLowerCase().endsWith(ext.toLowerCase())) {
                isVideo = true;
                break;
            }
        }

        return isVideo;
    }

    /**
     * Same matching as isVideoUrl, using the audio list.
     */
    private boolean isAudioUrl(String url) {
        boolean isAudio = false;

        for (String ext : audioExtensions) {
            if (url.toLowerCase().endsWith(ext.toLowerCase())) {
                isAudio = true;
                break;
            }
        }

        return isAudio;
    }

    /**
     * Confirming clears every cookie, which makes isLoggedIn false afterwards, then opens the
     * login screen and finishes the host activity.
     */
    private void confirmLogout() {
        new AlertDialog.Builder(activity).setTitle("退出提示").setMessage("是否确认退出")
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CookieManager.getInstance().removeAllCookie();
                        navigateTo(LoginActivity.class);
                        getActivity().finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }
}
