/*
 * Robolectric tests that drive the app's web screens and download list from end to end.
 * OtherWebViewActivity opens a page and hands a PDF link to a confirmed download, which
 * DownloadActivity then lists, shares through a FileProvider chooser and deletes. Other tests
 * check that download rows stay bound to their own task, that a destroyed download screen gets no
 * more toasts, that WebViewFragment waits until it is visible before loading, and that the page's
 * JavaScript logout clears cookies and goes to LoginActivity. Dialogs are accepted through
 * confirm(), toasts are read from ShadowToast, and await is given each condition to wait for.
 */
package com.ralbero.ruiqi.ui;

import static com.ixsatra.basemodule.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.ralbero.ruiqi.AppServer;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.api.ApiUrls;
import com.ralbero.ruiqi.ui.fragment.WebViewFragment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebAndDownloadTest {

    @Rule
    public AppServer server = new AppServer();

    /**
     * Accepts the most recent dialog, which must be a support AlertDialog, then runs the main
     * looper's queued tasks so that whatever the click posts has already happened before the next
     * assertion.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageOpensWithToolbarAndItsPdfIsDownloadedSharedAndDeleted() {
        String page = ApiUrls.getBaseUrl() + "/Training/Learn/Learn_ListMoblietwo.aspx";
        // SHOW_TOOL_BAR and VERTICAL are the extras that the assertions below tie to a shown
        // action bar and a portrait orientation request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherWebViewActivity.class)
                .putExtra("URL", page).putExtra("SHOW_TOOL_BAR", true).putExtra("VERTICAL", true);
        OtherWebViewActivity web = Robolectric.buildActivity(OtherWebViewActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, web.getRequestedOrientation());
        assertTrue(web.getSupportActionBar().isShowing());
        // The WebView is the first child of the R.id.webView container, not the view with that id
        // itself.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.webView)).getChildAt(0);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // Both storage permissions are granted before the download starts, because Robolectric
        // denies any permission that has not been granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A download screen is open before the download starts and must show no rows yet. It is
        // torn down after the end toast, so the list checked below belongs to a fresh
        // DownloadActivity.
        ActivityController<DownloadActivity> watching = Robolectric.buildActivity(DownloadActivity.class).setup();
        assertEquals(0, ((RecyclerView) watching.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        String pdf = ApiUrls.getBaseUrl() + "/Resources/SharesFiles/safety_handbook.pdf";
        // The page's WebViewClient claims the PDF link (true means the WebView does not load it
        // itself) and asks for confirmation through a dialog.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, pdf));
        confirm();
        assertTrue(ShadowToast.showedToast("开始下载文件，可点击右上角查看进度"));
        await(() -> ShadowToast.showedToast("所有下载任务已结束"));
        watching.pause().stop().destroy();

        DownloadActivity downloads = Robolectric.setupActivity(DownloadActivity.class);
        RecyclerView list = downloads.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring the list and laying it out at 480x800 makes it create its row views; before
        // that, getChildAt(0) has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("safety_handbook.pdf", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("下载完成", ((TextView) row.findViewById(R.id.tv_net_speed)).getText().toString());
        File file = new File(downloads.getExternalFilesDir("Download"), "safety_handbook.pdf");
        // The file saved under the app's external Download folder must be 589 bytes long, the size
        // the test expects for the complete PDF.
        assertEquals(589, file.length());

        // Clicking a row starts a chooser. The ACTION_SEND intent it wraps carries the file as a
        // FileProvider content URI, where the external_files segment stands for the folder
        // returned by getExternalFilesDir.
        row.performClick();
        Intent chooser = shadowOf(downloads).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.ralbero.ruiqi.FileProvider/external_files/Download/safety_handbook.pdf",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // The delete icon needs its own confirmation; afterwards both the row and the file on disk
        // are gone.
        row.findViewById(R.id.iv_delete).performClick();
        confirm();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(file.exists());
    }

    @Test
    public void rowsFollowTheirOwnTaskAndAClosedScreenIsNoLongerTold() {
        // Two tasks are saved: the first points at the PDF, and the second is never started, so it
        // keeps its initial state.
        DownloadTask pdf = OkDownload.request("pdf", ApiUrls.getBaseUrl() + "/Resources/SharesFiles/safety_handbook.pdf").save();
        DownloadTask other = OkDownload.request("other", ApiUrls.getBaseUrl() + "/Resources/SharesFiles/none.pdf");
        // Bumping the second task's date before saving keeps the two tasks' dates apart.
        other.progress.date++;
        other.save();
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // Creating and binding the holder directly, without any layout pass, lets the test control
        // exactly which rows the holder has been bound to.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        // The same holder is reused for the other task while the first one downloads.
        list.getAdapter().bindViewHolder(holder, 1);
        pdf.start();
        await(() -> ShadowToast.showedToast("所有下载任务已结束"));
        // After the first task finishes, the holder must still show the status text of the task it
        // was last bound to. Text from the finished task would mean its old binding still receives
        // progress.
        assertEquals("停止", ((TextView) holder.itemView.findViewById(R.id.tv_net_speed)).getText().toString());

        // With the screen destroyed and old toasts cleared, the same task runs again. Waiting for
        // FINISH and then draining the main looper lets any posted callbacks run, and none of them
        // may toast the completion message with the file path.
        controller.pause().stop().destroy();
        ShadowToast.reset();
        pdf.start();
        await(() -> pdf.progress.status == Progress.FINISH);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("下载完成:" + pdf.progress.filePath));
    }

    @Test
    public void pageInAPagerLoadsOnceShown() {
        String url = ApiUrls.getBaseUrl() + "/Training/Learn/course_center.aspx";
        Bundle arguments = new Bundle();
        arguments.putString("URL", url);
        WebViewFragment page = new WebViewFragment();
        page.setArguments(arguments);
        page.setUserVisibleHint(false);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        WebView view = page.getView().findViewById(R.id.webView);
        assertNull(shadowOf(view).getLastLoadedUrl());
        page.setUserVisibleHint(true);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void pageLogoutClearsTheCookiesAndGoesToLogin() throws Exception {
        android.webkit.CookieManager cookies = android.webkit.CookieManager.getInstance();
        cookies.setCookie(ApiUrls.getBaseUrl(), "UserInfo=userid=1001; path=/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherWebViewActivity.class)
                .putExtra("URL", ApiUrls.getBaseUrl() + "/Member/stuInfo_mobile.aspx");
        OtherWebViewActivity web = Robolectric.buildActivity(OtherWebViewActivity.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.webView)).getChildAt(0);
        // The JavaScript bridge registered under the name Androidjs is fetched from the shadow,
        // and its logout method is called by reflection, as page script would call it.
        // setAccessible lets the call through even when the bridge's class is not public.
        Object page = shadowOf(view).getJavascriptInterface("Androidjs");
        java.lang.reflect.Method logout = page.getClass().getMethod("logout");
        logout.setAccessible(true);
        logout.invoke(page);
        confirm();
        // Once the logout dialog is accepted, the base URL has no cookies left, LoginActivity is
        // started, and the page activity is finishing.
        assertEquals(null, cookies.getCookie(ApiUrls.getBaseUrl()));
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }
}
