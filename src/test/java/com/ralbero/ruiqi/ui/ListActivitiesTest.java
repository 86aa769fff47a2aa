/*
 * Exercises the exam plan, message, notice and home list screens against a local test server. It
 * checks rows, paging, taps and the session cookie. AppServer gives each test a fresh server and
 * points the app at it, while one test switches to its own LocalServer. The list helper waits for
 * the adapter to reach a row count, then measures and lays out the RecyclerView by hand so that
 * row views exist to be read and clicked.
 */
package com.ralbero.ruiqi.ui;

import static com.ixsatra.basemodule.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixsatra.basemodule.LocalServer;
import com.ixsatra.basemodule.util.PreferenceUtils;
import com.ralbero.ruiqi.AppServer;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.api.ApiUrls;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListActivitiesTest {

    @Rule
    public AppServer server = new AppServer();

    private static RecyclerView list(android.app.Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Rows arrive from network answers, so this polls until the count matches. The count
        // includes a footer row where a screen adds one, as the notice test shows.
        await(() -> list.getAdapter().getItemCount() == rows);
        // A fixed, tall size lets the top rows be laid out, so getChildAt(i) returns the row at
        // position i counted from the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    private static String rowText(RecyclerView list, int row) {
        // Each row layout shows its text in tv_content.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_content)).getText().toString();
    }

    private static String dialogAfterClicking(View row) {
        // The click opens an AlertDialog, and the text it shows is in its standard message view.
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void examPlansOfTheSignedInUserWithTheirPaper() {
        // The UserInfo cookie for the base URL marks user 1001 as signed in, and the plans listed
        // depend on it.
        android.webkit.CookieManager.getInstance().setCookie(ApiUrls.getBaseUrl(), "UserInfo=userid=1001&account=student; path=/");
        ExamPlanActivity activity = Robolectric.setupActivity(ExamPlanActivity.class);
        assertEquals("考试计划", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = list(activity, 3);
        assertEquals("消防知识测验\r\n考试时间:2026/06/01 09:00:00", rowText(list, 2));
        // Tapping a plan shows its paper name and its time.
        assertEquals("试卷：消防测验\r\n2026/06/01 09:00:00", dialogAfterClicking(list.getChildAt(2)));
    }

    @Test
    public void messagesPageByTwentyAndOpenTheirPage() {
        MessageActivity activity = Robolectric.setupActivity(MessageActivity.class);
        // The first page of twenty messages gives twenty-one adapter rows in all.
        RecyclerView list = list(activity, 21);
        assertEquals("安全生产月活动", rowText(list, 0));
        list.getChildAt(1).performClick();
        // Row 1's message key is put into the CampaignReveal page URL and passed as the URL extra.
        assertEquals(ApiUrls.getBaseUrl() + "/Training/Campaign/CampaignReveal.aspx?key=M002",
                shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
        // Scrolling to the last row loads the next page, which brings the count to 24.
        list.scrollToPosition(20);
        list(activity, 24);
        // Position 22 is read through the layout manager, because after the scroll the children no
        // longer start at position 0.
        assertEquals("假期安排通知", ((TextView) list.getLayoutManager().findViewByPosition(22)
                .findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void listsSendTheSessionCookieAndAnEmptyPageEndsTheHomeList() throws Exception {
        // Builds one full page of twenty rows, m0 to m19, in the string-wrapped JSON form the
        // lists expect.
        StringBuilder rows = new StringBuilder("<string>[{\"Tname\":\"m0\"}");
        for (int i = 1; i < 20; i++) {
            rows.append(",{\"Tname\":\"m").append(i).append("\"}");
        }
        String fullPage = rows.append("]</string>").toString();
        // Only requests for page 1 get the full page, and every other page gets an empty array,
        // which must end paging. The trailing & keeps PageIndex=10 and similar from matching.
        try (LocalServer lists = new LocalServer(path -> path.contains("PageIndex=1&") ? fullPage : "<string>[]</string>")) {
            // Points the app at this server instead of AppServer's, and reloads the base URL so
            // that new requests go here.
            PreferenceUtils.putValue(RuntimeEnvironment.getApplication(), "SERVER_ADDRESS", lists.url(""));
            ApiUrls.loadBaseUrl(RuntimeEnvironment.getApplication());
            android.webkit.CookieManager.getInstance().setCookie(ApiUrls.getBaseUrl(), "UserInfo=userid=1001; path=/");
            android.app.Activity screen = null;
            for (Class<? extends android.app.Activity> type : Arrays.asList(MessageActivity.class, NoticeActivity.class, MainActivity.class)) {
                // Clearing the recorded cookie before each screen makes the wait prove that this
                // screen's own request carried the session cookie.
                lists.cookie = null;
                screen = Robolectric.setupActivity(type);
                await(() -> "UserInfo=userid=1001".equals(lists.cookie));
            }
            // screen is the last one built, which is MainActivity.
            RecyclerView home = screen.findViewById(R.id.rv_info);
            // The twenty messages from page 1 plus two more rows.
            await(() -> home.getAdapter().getItemCount() == 22);
            // Scrolling and layout run inside the poll because the footer changes only after the
            // empty second page comes back.
            await(() -> {
                home.scrollToPosition(21);
                home.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
                home.layout(0, 0, 480, 1600);
                View footer = home.getLayoutManager().findViewByPosition(21);
                return footer != null && ((TextView) footer).getText().toString().equals("没有更多了");
            });
        }
    }

    @Test
    public void noticesShowTheirContentWhenTapped() {
        NoticeActivity activity = Robolectric.setupActivity(NoticeActivity.class);
        // Four rows: three notices and a footer, which is read below as row 3.
        RecyclerView list = list(activity, 4);
        assertEquals("实操考试调整", rowText(list, 1));
        assertEquals("12月20日实操考试改至12月22日。", dialogAfterClicking(list.getChildAt(1)));
        // Drains the main looper before the footer row's text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有更多了", ((TextView) list.getChildAt(3)).getText().toString());
    }
}
