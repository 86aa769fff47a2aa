/*
 * Robolectric tests of the base screens. A ToolbarActivity subclass checks the title bar, back
 * handling and the progress dialog. ViewPagerActivity subclasses check the bottom tabs, including
 * title and icon arrays shorter than the page list. Two library screens check that
 * ActivityManager.finishAll ends every open activity.
 */
package com.ixsatra.basemodule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatra.basemodule.R;
import com.ixsatra.basemodule.manager.ActivityManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Toolbar screen with fixed content and title; the test sets blockBack to choose what
     * interceptBackPress returns.
     */
    public static class TitledActivity extends ToolbarActivity {
        boolean blockBack;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_error_view);
            // Sets only a title, leaving both side icons unset.
            setTitleText("标题");
        }

        @Override
        public boolean interceptBackPress() {
            // True asks the base class to swallow the back press; false lets it finish the screen.
            return blockBack;
        }
    }

    /**
     * Three pages, each with a title, a selected icon and a normal icon at the same index.
     */
    public static class TabsActivity extends ViewPagerActivity {
        @Override
        protected List<Fragment> createFragments() {
            // Plain fragments are enough, since the tests only read the pager, toolbar and bottom
            // bar.
            return Arrays.asList(new Fragment(), new Fragment(), new Fragment());
        }

        @Override
        protected String[] createTabTitles() {
            return new String[]{"首页", "课程", "我的"};
        }

        @Override
        protected int[] createSelectedIcons() {
            // Selected icons differ from the normal ones, so the tests can tell which state a tab
            // is in.
            return new int[]{R.drawable.common_return, R.drawable.common_return, R.drawable.common_return};
        }

        @Override
        protected int[] createNormalIcons() {
            return new int[]{R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher};
        }
    }

    /**
     * Keeps the three pages but gives one title, two selected icons and one normal icon, so the
     * later tabs run past the ends of those arrays.
     */
    public static class ShortTabsActivity extends TabsActivity {
        @Override
        protected String[] createTabTitles() {
            return new String[]{"首页"};
        }

        @Override
        protected int[] createSelectedIcons() {
            return new int[]{R.drawable.common_return, R.drawable.common_return};
        }

        @Override
        protected int[] createNormalIcons() {
            return new int[]{R.drawable.ic_launcher};
        }
    }

    @Test
    public void toolbarScreenShowsTitleBelowBarAndBackFinishes() {
        TitledActivity activity = Robolectric.setupActivity(TitledActivity.class);
        // The title must land in the toolbar's own title view.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("标题", ((TextView) toolbar.findViewById(R.id.tv_title)).getText().toString());
        // Neither side icon was set, so both must stay hidden.
        assertEquals(View.GONE, toolbar.findViewById(R.id.iv_left).getVisibility());
        assertEquals(View.GONE, toolbar.findViewById(R.id.iv_right).getVisibility());
        // The content is the first child of the toolbar's parent and must start below the bar,
        // with a top margin equal to the bar's height.
        View content = ((ViewGroup) toolbar.getParent()).getChildAt(0);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.tool_bar_height),
                ((FrameLayout.LayoutParams) content.getLayoutParams()).topMargin);
        // Clicks every ImageButton directly inside the toolbar; acting as the back button, one of
        // them must finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backIsInterceptedOnlyWhenTheScreenAsks() {
        TitledActivity activity = Robolectric.setupActivity(TitledActivity.class);
        // While the intercept returns true, back must leave the activity open; once it returns
        // false, the same call finishes it.
        activity.blockBack = true;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.blockBack = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressDialogShowsMessageUntilDismissed() {
        TitledActivity activity = Robolectric.setupActivity(TitledActivity.class);
        activity.showProgressDialog("加载中");
        // Runs pending main-looper work so any posted show has happened before the latest dialog
        // is read.
        ShadowLooper.idleMainLooper();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中", shadowOf(dialog).getMessage().toString());
        // Dismissing must hide the very dialog that was shown.
        activity.dismissProgressDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tabsSwitchPageTitleAndIcons() {
        TabsActivity activity = Robolectric.setupActivity(TabsActivity.class);
        LinearLayout bottom = activity.findViewById(R.id.view_pager_bottom);
        TextView title = activity.findViewById(R.id.toolbar).findViewById(R.id.tv_title);
        // One bottom item per page, and the toolbar starts with the first tab's title.
        assertEquals(3, bottom.getChildCount());
        assertEquals("首页", title.getText().toString());
        // Tapping the third item must move the pager to page 2, put its title in the toolbar, give
        // it the selected icon and return tab 0 to its normal icon.
        bottom.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp)).getCurrentItem());
        assertEquals("我的", title.getText().toString());
        assertEquals(R.drawable.common_return, iconOf(bottom, 2));
        assertEquals(R.drawable.ic_launcher, iconOf(bottom, 0));
        // Each bottom item also shows its own tab title.
        assertEquals("课程", ((TextView) bottom.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void tabsBeyondTheirTitlesAndNormalIconsStillSwitch() {
        ShortTabsActivity activity = Robolectric.setupActivity(ShortTabsActivity.class);
        LinearLayout bottom = activity.findViewById(R.id.view_pager_bottom);
        // Tab 2 has no title of its own, so the toolbar title becomes empty rather than failing.
        bottom.getChildAt(2).performClick();
        assertEquals("", ((TextView) activity.findViewById(R.id.toolbar).findViewById(R.id.tv_title)).getText().toString());
        // Once tab 1 is chosen, tab 2, which has no normal icon of its own, must show ic_launcher.
        bottom.getChildAt(1).performClick();
        assertEquals(R.drawable.ic_launcher, iconOf(bottom, 2));
    }

    /**
     * Returns the resource id that the tab's icon drawable was created from, read through
     * Robolectric's shadow.
     */
    private static int iconOf(LinearLayout bottom, int tab) {
        ImageView icon = bottom.getChildAt(tab).findViewById(R.id.iv_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cameraAndLoginScreensOpenAndFinishAllEndsThem() {
        // finishAll must end both screens once they are set up; the login screen must also have
        // its email field and sign-in button.
        CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.email));
        assertNotNull(login.findViewById(R.id.email_sign_in_button));
        ActivityManager.getInstance().finishAll();
        assertTrue(camera.isFinishing());
        assertTrue(login.isFinishing());
    }
}
