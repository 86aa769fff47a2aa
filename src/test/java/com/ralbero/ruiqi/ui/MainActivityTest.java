/*
 * Tests the home screen MainActivity against AppServer's data. It covers header texts, the banner
 * and exam-plan rotations timed on the main looper, paged messages, links, menus, the menu grid
 * and the login-gated tabs. open can set a signed-in cookie; it builds the activity, waits for the
 * messages and the exam countdown, and lays out the list. It then waits until no request is queued
 * or running, so a late answer cannot rebind the header during an assertion. The fields main and
 * messages are set by open, so every test that reads them calls open first.
 */
package com.ralbero.ruiqi.ui;

import static com.ixsatra.basemodule.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsatra.basemodule.manager.VolleyManager;
import com.ixsatra.basemodule.util.DateUtils;
import com.ixsatra.basemodule.util.PreferenceUtils;
import com.ralbero.ruiqi.AppServer;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.api.ApiUrls;
import com.ralbero.ruiqi.ui.fragment.X5WebViewFragment;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public AppServer server = new AppServer();

    private MainActivity main;
    private RecyclerView messages;

    private void open(boolean loggedIn) {
        if (loggedIn) {
            android.webkit.CookieManager.getInstance().setCookie(ApiUrls.getBaseUrl(), "UserInfo=userid=1001&account=student; path=/");
        }
        main = Robolectric.setupActivity(MainActivity.class);
        messages = main.findViewById(R.id.rv_info);
        // When signed in, the wait needs more than twenty message rows and a countdown text. When
        // signed out, !loggedIn makes the condition true at once; && binds tighter than ||.
        await(() -> messages.getAdapter().getItemCount() > 20 && text(R.id.tv_exam_time).length() > 0 || !loggedIn);
        layout(messages);
        await(MainActivityTest::quiet);
    }

    /** No request is waiting or running, so no answer can bind the header again. */
    private static boolean quiet() {
        // A one-element array lets the lambda below set a flag.
        boolean[] busy = {false};
        // Volley's cancelAll runs the filter on each request in the queue and cancels those for
        // which it returns true. Returning false cancels nothing, so this only finds out whether
        // any request exists.
        VolleyManager.getInstance().getRequestQueue().cancelAll(request -> {
            busy[0] = true;
            return false;
        });
        return !busy[0];
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsTodaysNoticeExamPlanBannerAndPagedMessages() {
        open(true);
        assertEquals("元旦放假通知", text(R.id.tv_message));
        assertEquals("电工作业复审考试", text(R.id.tv_exam_plan));
        assertTrue(text(R.id.tv_exam_time).matches("距离考试还有\\d+天"));
        ViewPager banner = (ViewPager) ((View) main.findViewById(R.id.banner_image)).getParent();
        assertEquals(2, banner.getAdapter().getCount());
        // After 3 seconds of looper time, the banner has moved from item 0 to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, banner.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            // Each 5-second step may change the exam plan shown, and it must always be one of user
            // 1001's two plans.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            assertTrue(Arrays.asList("电工作业复审考试", "安全生产知识考试").contains(text(R.id.tv_exam_plan)));
        }
        assertEquals(22, messages.getAdapter().getItemCount());
        // Scrolling to the last row loads the next page. Paging ends at 25 rows, with the footer
        // at position 24.
        messages.scrollToPosition(21);
        layout(messages);
        await(() -> messages.getAdapter().getItemCount() == 25 && layoutDone());
        TextView footer = (TextView) messages.getLayoutManager().findViewByPosition(24);
        assertEquals("没有更多了", footer.getText().toString());
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        await(() -> messages.getAdapter().getItemCount() == 22);
    }

    /**
     * Scrolls and lays out again on each poll, because the new rows arrive after the earlier
     * layout. It returns true once position 24 has a view.
     */
    private boolean layoutDone() {
        messages.scrollToPosition(24);
        layout(messages);
        return messages.getLayoutManager().findViewByPosition(24) != null;
    }

    @Test
    public void examPlansTakeTurnsAfterTheHeaderIsBoundAgainAndAfterRefresh() {
        open(true);
        // The first 5-second step shows the second plan.
        rotate("安全生产知识考试");
        // Rebinding the header row brings back the first plan, and the rotation carries on from
        // there.
        messages.getAdapter().notifyItemChanged(0);
        layout(messages);
        await(() -> text(R.id.tv_exam_plan).equals("电工作业复审考试"));
        rotate("安全生产知识考试");
        rotate("电工作业复审考试");
        rotate("安全生产知识考试");
        // Another user with a single plan, after the rotation reached the second.
        android.webkit.CookieManager.getInstance().setCookie(ApiUrls.getBaseUrl(), "UserInfo=userid=1002&account=teacher; path=/");
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // This refresh runs with user 1002's cookie. That user's single plan then stays in place
        // across a rotation step.
        layout(messages);
        await(() -> text(R.id.tv_exam_plan).equals("教师资格年审"));
        rotate("教师资格年审");
    }

    /**
     * Advances the main looper by 5 seconds, one rotation step, then checks which plan is shown.
     */
    private void rotate(String expected) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(expected, text(R.id.tv_exam_plan));
    }

    @Test
    public void recreatedHomeHoldsEachTabOnce() {
        // setup creates, starts and resumes the activity. recreate then tears it down and rebuilds
        // it, as on a configuration change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the tab container holds exactly three children, one per tab, with none
        // added twice.
        assertEquals(3, ((ViewGroup) controller.get().findViewById(R.id.frameLayout)).getChildCount());
    }

    @Test
    public void headerLinksRowsAndOptionsMenuOpenTheirScreens() {
        open(true);
        main.findViewById(R.id.tv_more).performClick();
        assertEquals(NoticeActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.tv_message_more).performClick();
        assertEquals(MessageActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.tv_exam_plan_more).performClick();
        assertEquals(ExamPlanActivity.class.getName(), next().getComponent().getClassName());
        // Tapping today's notice opens a dialog.
        main.findViewById(R.id.tv_message).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Position 0 is the header, so position 2 is the second message, which opens its page with
        // key M002.
        messages.getLayoutManager().findViewByPosition(2).performClick();
        assertEquals(ApiUrls.getBaseUrl() + "/Training/Campaign/CampaignReveal.aspx?key=M002", next().getStringExtra("URL"));
        ((View) main.findViewById(R.id.banner_image)).performClick();
        assertEquals(ApiUrls.getBaseUrl() + "/Training/Campaign/CampaignReveal.aspx?key=M001", next().getStringExtra("URL"));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Runs the menu item's action without opening the menu.
        toolbar.getMenu().performIdentifierAction(R.id.menu_message, 0);
        assertEquals(NoticeActivity.class.getName(), next().getComponent().getClassName());
        // By this point LOGIN_LAST holds today's date.
        assertEquals(DateUtils.getCurrentDate(), PreferenceUtils.getValue(main, "LOGIN_LAST", ""));
    }

    @Test
    public void menuGridOpensPagesAndDials() {
        open(true);
        RecyclerView grid = main.findViewById(R.id.rv_menu);
        // Grid cells react to touches on the RecyclerView itself, so tap sends DOWN and UP at the
        // cell's centre. Cell 1 opens the learning list page.
        tap(grid, grid.getChildAt(1));
        assertEquals(ApiUrls.getBaseUrl() + "/Training/Learn/Learn_ListMoblietwo.aspx", next().getStringExtra("URL"));
        tap(grid, grid.getChildAt(2));
        // Cell 2 opens the dialer with the number filled in, without placing a call.
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    private static void tap(RecyclerView list, View child) {
        // The cell's centre in the list's coordinates. For a cell at left 160 and width 160, x is
        // 240.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void otherTabsNeedLoginThenShowCoursesAndMine() {
        // When signed out, the dashboard tab asks the user to log in, and the positive button
        // leads to LoginActivity.
        open(false);
        main.findViewById(R.id.navigation_dashboard).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // Calling open again with the cookie builds a new, signed-in activity that replaces main
        // and messages.
        open(true);
        main.findViewById(R.id.navigation_dashboard).performClick();
        // Fragment 1 is the course tab, a web view page.
        X5WebViewFragment courses = (X5WebViewFragment) main.getSupportFragmentManager().getFragments().get(1);
        await(courses::isVisible);
        assertEquals(ApiUrls.getBaseUrl() + "/Training/Learn/course_center.aspx", courses.getWebView().getUrl());
        Toolbar toolbar = courses.getView().findViewById(R.id.toolbar);
        // The course toolbar's menu is filled in later, so the test waits for its single item.
        await(() -> toolbar.getMenu().size() == 1);
        toolbar.getMenu().performIdentifierAction(R.id.menu_download, 0);
        assertEquals(DownloadActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.navigation_notifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager tabs = main.findViewById(R.id.view_pager);
        // The third tab holds a ViewPager whose second page is titled 消息.
        assertEquals("消息", tabs.getAdapter().getPageTitle(1));
        // The first back press only warns with a toast and does not exit.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }
}
