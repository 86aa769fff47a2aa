/*
 * Hosts three tab fragments under a bottom navigation bar and switches between them by hiding and
 * showing, so each keeps its state. The instance initializer builds page URLs from
 * ApiUrls.getBaseUrl(); the web-view tab loads the first one, and backUrls lists pages where Back
 * stops walking web history. Tabs 1 and 2 open only when the web cookie store holds a user-info
 * cookie for the base URL; otherwise a dialog sends the user to LoginActivity. Back presses are
 * routed per tab and end in a press-twice-to-exit check.
 */
package com.ralbero.ruiqi.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.ixsatra.basemodule.ui.BaseActivity;
import com.ixsatra.basemodule.util.ToastUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.api.ApiUrls;
import com.ralbero.ruiqi.ui.fragment.MainFragment;
import com.ralbero.ruiqi.ui.fragment.MineFragment;
import com.ralbero.ruiqi.ui.fragment.X5WebViewFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Tab fragments in bottom-navigation order; the list index is what currentIndex, the
     * navigation listener and interceptBackPress all use.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private BottomNavigationView bottomNavigation;
    /**
     * Stays -1 until setupFragments shows the first tab, so showFragment must not run before then.
     */
    private int currentIndex = -1;
    /**
     * Time in milliseconds of the last Back press that showed the exit hint; because it starts at
     * 0, the first press always shows the hint.
     */
    private long lastBackTime = 0;

    private String[] fragmentUrls = {"", "", ""};
    private String[] backUrls = {"", "", "", ""};
    { // init fragmentUrls
        // Runs at construction, before onCreate, so the base URL is read once for each activity
        // instance.
        fragmentUrls[0] = ApiUrls.getBaseUrl() + "/Training/Learn/course_center.aspx";
        fragmentUrls[1] = "";
        fragmentUrls[2] = ApiUrls.getBaseUrl() + "/Training/Campaign/CampaignList.aspx";

        // Top-level pages of the web tab: on any of them Back goes to the exit check instead of
        // web history. Matching uses exact string equality, so an extra query string or trailing
        // slash prevents a match.
        backUrls[0] = ApiUrls.getBaseUrl() + "/Training/Learn/Learn_ListMoblie.aspx";
        backUrls[1] = ApiUrls.getBaseUrl() + "/Training/Learn/course_center.aspx";
        backUrls[2] = ApiUrls.getBaseUrl() + "/Training/tiku/frame.aspx?retURL=/Training/tiku/index.aspx";
        backUrls[3] = ApiUrls.getBaseUrl() + "/Member/stuInfo_mobile.aspx";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_main);

        bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);
        // Runs after the view is found and before the listener is attached; see disableShiftMode.
        disableShiftMode(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navListener);

        setupFragments();
    }

    /**
     * Creates the three tabs, adds each one hidden to the same container, then shows tab 0. The
     * web tab's menu callback ignores the item id and always opens DownloadActivity.
     */
    private void setupFragments() {
        MainFragment mainFragment = new MainFragment();
        X5WebViewFragment webViewFragment = X5WebViewFragment.
                newInstance(fragmentUrls[0], false, true, false);
        webViewFragment.setOnMenuItemSelectedListener(new X5WebViewFragment.OnMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(int itemId) {
                // show downloads
                navigateTo(DownloadActivity.class);
            }
        }, R.menu.menu_fragment_x5_webview);

        MineFragment mineFragment = new MineFragment();

        fragments.add(mainFragment);
        fragments.add(webViewFragment);
        fragments.add(mineFragment);

        // Tabs restored after a recreation are dropped, so the new ones are not added on top.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            // Only fragments placed in frameLayout are removed; any other fragments the manager
            // holds stay.
            if (restored.getId() == R.id.frameLayout) {
                getSupportFragmentManager().beginTransaction().remove(restored).commit();
            }
        }
        // Each tab is added and hidden in one transaction, so none appears before tab 0 is shown.
        for (int i = 0; i < fragments.size(); i++) {
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragments.get(i)).hide(fragments.get(i)).commit();
        }
        getSupportFragmentManager().beginTransaction().show(fragments.get(0)).commit();
        this.currentIndex = 0;
    }

    /**
     * Hides the current tab and shows the new one in one transaction; choosing the current tab
     * again hides and then shows the same fragment, which leaves it visible.
     */
    private void showFragment(int newIndex) {

        Fragment oldFragment = fragments.get(currentIndex);
        Fragment newFragment = fragments.get(newIndex);
        getSupportFragmentManager().beginTransaction().hide(oldFragment).show(newFragment).commit();
        currentIndex = newIndex;
        bottomNavigation.invalidate();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    boolean result = true;
                    switch (item.getItemId()) {
                        case R.id.navigation_home:
                            showFragment(0);
                            break;
                        case R.id.navigation_dashboard:
                            // Returning false keeps the bar on the previously selected item while
                            // the login dialog is shown.
                            if (isLoggedIn(1))
                                showFragment(1);
                            else {
                                result = false;
                                showLoginDialog();
                            }
                            break;
                        case R.id.navigation_notifications:
                            if (isLoggedIn(2))
                                showFragment(2);
                            else {
                                result = false;
                                showLoginDialog();
                            }
                            break;
                        default:
                            result = false;
                            break;
                    }
                    return result;
                }
            };


    @Override
    public boolean interceptBackPress() {
        if (currentIndex == 1) {
            // fragment is webviewfragment
            X5WebViewFragment fragment = (X5WebViewFragment) fragments.get(1);
            WebView webView = fragment.getWebView();
            for (String backUrl : backUrls) {
                if (webView.getUrl().equals(backUrl)) {
                    handleBackExit();
                    return true;
                }
            }
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        } else if (currentIndex == 2) {
            // The profile tab first tries to go back inside its own web view; if it cannot, the
            // exit check runs, and the press is consumed either way.
            MineFragment mineFragment = (MineFragment) fragments.get(2);
            if (!mineFragment.goBackInWebView()) {
                handleBackExit();
            }
            return true;
        } else if (currentIndex == 0 || currentIndex == 3) {
            handleBackExit();
            return true;
        }
        return false;
    }

    /**
     * Two presses within 2000 ms exit. Example: a press at 10000 ms shows the hint and records
     * 10000; a press at 11500 ms gives 1500, which is not above 2000, so the activity finishes and
     * the process ends; a press at 12500 ms would instead show the hint again.
     */
    public void handleBackExit() {
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            ToastUtils.show(getApplicationContext(), "再按一次退出程序");
            lastBackTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @SuppressLint("RestrictedApi")
    public void disableShiftMode(BottomNavigationView navigation) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShifting(false);
                // set once again checked value, so view will be updated

                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e);
        }
    }

    public BottomNavigationView getBottomNavigation() {
        return bottomNavigation;
    }

    /**
     * Index 0 always counts as logged in. For indexes 1 and 2 it looks for "userinfo", in any
     * letter case, inside the cookies that the web cookie store returns for the base URL.
     */
    private boolean isLoggedIn(int index) {
        boolean isLoggedIn = true;
        if (index == 1 || index == 2) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookie = cookieManager.getCookie(ApiUrls.getBaseUrl());
            if (TextUtils.isEmpty(cookie) || !cookie.toLowerCase().contains("userinfo")) {
                isLoggedIn = false;
            }
        }
        return isLoggedIn;
    }

    /**
     * Confirming opens LoginActivity and closes this activity; cancelling only dismisses the
     * dialog and leaves the tab unchanged.
     */
    private void showLoginDialog() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("当前未登录，无法查看信息")
                .setMessage("点击确定进行登录")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navigateTo(LoginActivity.class);
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create()
                .show();
    }
}
