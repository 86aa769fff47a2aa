/*
 * Robolectric tests of RecyclerViewActivity and RecyclerViewFragment against a LocalServer. One
 * activity holds a single page and reloads it on a pull. A paging fragment shows its empty view,
 * then loads pages until an empty one ends the list. Other tests cover a fragment marked visible
 * before it is added and the cancelling of tagged requests when screens are destroyed. Each test
 * gets a fresh server and an initialised VolleyManager.
 */
package com.ixsatra.basemodule.ui;

import static com.ixsatra.basemodule.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsatra.basemodule.LocalServer;
import com.ixsatra.basemodule.R;
import com.ixsatra.basemodule.manager.VolleyManager;
import com.ixsatra.basemodule.ui.fragment.RecyclerViewFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Static so the nested screens, which Robolectric builds with no arguments, can reach it;
     * setUp replaces it before each test.
     */
    static LocalServer server;

    /** Rows of a page: "/page?n=1" answers "a1,b1,c1"; the third page is empty. */
    static String answer(String path) {
        // Paths under /slow answer null, which LocalServer turns into a reply three seconds late.
        if (path.startsWith("/slow")) {
            return null;
        }
        // Takes the text after the first '='; for /plans?page=1 that is 1, giving a1,b1,c1, while
        // n=3 gives an empty body.
        String n = path.substring(path.indexOf('=') + 1);
        return n.equals("3") ? "" : "a" + n + ",b" + n + ",c" + n;
    }

    static BaseQuickAdapter<String, BaseViewHolder> rowAdapter(List<String> rows) {
        // Borrows the bottom-tab item layout only for its tv_title text view.
        return new BaseQuickAdapter<String, BaseViewHolder>(R.layout.activity_view_pager_bottom_item, rows) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_title, item);
            }
        };
    }

    public static class PlansActivity extends RecyclerViewActivity {
        /**
         * Shared with the adapter, so the listener edits this list in place and then notifies.
         */
        final List<String> rows = new ArrayList<>();

        @Override
        public BaseQuickAdapter createAdapter() {
            return rowAdapter(rows);
        }

        @Override
        public Request createRequest() {
            return new StringRequest(server.url("/plans?page=1"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Stops the spinner, which lets the tests wait on isRefreshing turning false.
                    refreshLayout.setRefreshing(false);
                    // Clears first, so a reload replaces the three rows instead of adding a second
                    // copy.
                    rows.clear();
                    rows.addAll(Arrays.asList(response.split(",")));
                    adapter.notifyDataSetChanged();
                }
            }, null);
        }
    }

    public static class PagesFragment extends RecyclerViewFragment {
        final List<String> rows = new ArrayList<>();
        /**
         * Pre-incremented in createRequest, so successive requests ask for pages 1, 2 and 3.
         */
        int page;

        @Override
        public BaseQuickAdapter createAdapter() {
            return rowAdapter(rows);
        }

        @Override
        public Request createRequest() {
            return new StringRequest(server.url("/page?n=" + (++page)), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    refreshLayout.setRefreshing(false);
                    // The empty third page ends paging: the adapter shows its end footer and stops
                    // asking for more.
                    if (response.isEmpty()) {
                        adapter.loadMoreEnd();
                        return;
                    }
                    // Appends this page's rows and lets the footer ask for the next page.
                    adapter.addData(Arrays.asList(response.split(",")));
                    adapter.loadMoreComplete();
                }
            }, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so hit counts start at zero.
        server = new LocalServer(ListScreensTest::answer);
        // Initialised with the application before any screen queues a request.
        VolleyManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void activityLoadsThroughCreateRequestAndAgainOnPull() {
        final PlansActivity activity = Robolectric.setupActivity(PlansActivity.class);
        // The screen's first load comes from createRequest on its own, with exactly one hit.
        await(() -> activity.adapter.getItemCount() == 3 && !activity.refreshLayout.isRefreshing());
        assertEquals(1, server.hits.get());
        // A pull runs the same request again; after the second hit the count is still 3, not 6.
        activity.onRefresh();
        await(() -> server.hits.get() == 2 && !activity.refreshLayout.isRefreshing());
        assertEquals(3, activity.adapter.getItemCount());
    }

    @Test
    public void fragmentShowsEmptyViewThenPagesUntilTheEnd() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        final PagesFragment fragment = new PagesFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.recyclerView;
        // Lays the list out at 480 by 1600 pixels so its children exist to inspect.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // Before any data arrives, the list's first child wraps the empty view's text.
        TextView empty = (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertTrue(empty.getText().toString().startsWith("暂无数据"));
        // The first page leaves room on screen, so the footer asks for the next ones by itself.
        await(() -> server.hits.get() == 3 && !fragment.refreshLayout.isRefreshing() && layout(list));
        assertEquals(Arrays.asList("a1", "b1", "c1", "a2", "b2", "c2"), fragment.rows);
        // Six rows put the footer at child index 6, and it must show the end-of-list text.
        TextView footer = (TextView) list.getChildAt(6);
        assertEquals("没有更多了", footer.getText().toString());
    }

    /**
     * Measures and lays the list out again, then returns true, so it can sit inside an await
     * condition.
     */
    private static boolean layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return true;
    }

    @Test
    public void fragmentMarkedVisibleBeforeItsViewLoadsOnceBuilt() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        final PagesFragment fragment = new PagesFragment();
        // Marked visible while no view exists yet; the test expects the first load once the view
        // is built.
        fragment.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        await(() -> fragment.rows.size() >= 3);
        // Only the first three rows are checked, since later pages may already have followed.
        assertEquals(Arrays.asList("a1", "b1", "c1"), fragment.rows.subList(0, 3));
    }

    @Test
    public void destroyedScreensCancelTheirRequests() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        PagesFragment fragment = new PagesFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Queued under the fragment's className tag; the /slow endpoint keeps it open for three
        // seconds.
        StringRequest slow = new StringRequest(server.url("/slow"), null, null);
        VolleyManager.getInstance().addRequest(slow, fragment.className);
        assertFalse(slow.isCanceled());
        // Destroying the host also destroys the fragment, which must cancel every request under
        // its tag.
        controller.pause().stop().destroy();
        assertTrue(slow.isCanceled());

        ActivityController<PlansActivity> screen = Robolectric.buildActivity(PlansActivity.class).setup();
        StringRequest slowToo = new StringRequest(server.url("/slow"), null, null);
        // Queued through the activity's own addRequest, which must also be cancelled when the
        // activity is destroyed.
        screen.get().addRequest(slowToo);
        screen.pause().stop().destroy();
        assertTrue(slowToo.isCanceled());
    }
}
