/*
 * Hosts two tabs in a ViewPager: a web view of the member info page and the notice list. It also
 * lets a caller step back through the web view's history before leaving the page. The web tab is
 * kept in a field so goBackInWebView can reach its WebView.
 */
package com.ralbero.ruiqi.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatra.basemodule.ui.fragment.BaseFragment;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.api.ApiUrls;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment {

    private View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private X5WebViewFragment webFragment;

    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Titles are matched to fragments by index, so their order must follow the order in which the
     * fragments are added.
     */
    private String[] tabTitles = new String[]{"个人", "消息"};
    /**
     * Start page of the web tab; goBackInWebView stops going back once the web view shows exactly
     * this URL.
     */
    private String homeUrl = ApiUrls.getBaseUrl() + "/Member/stuInfo_mobiletwo.aspx";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        // The web tab is added first so it sits at index 0 under the first title, and
        // NoticeFragment follows at index 1.
        webFragment = X5WebViewFragment.newInstance(homeUrl, false, false, false);
        fragments.add(webFragment);
        fragments.add(new NoticeFragment());
        // Pages come from the fragments list by position; the child fragment manager keeps them
        // nested inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        viewPager.setCurrentItem(0);
        // Called after the adapter is set so the tab layout builds one tab per page, titled by
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns true when it handled a back press by going back one page in the web tab. Returns
     * false when there is no web view, it already shows homeUrl, or it has no history, leaving
     * back to the caller.
     */
    public boolean goBackInWebView() {
        WebView webView = webFragment.getWebView();
        if (null == webView) return false;
        // For example, after following one link from homeUrl, the first call goes back to homeUrl
        // and a second call returns false.
        if (!webView.getUrl().equals(homeUrl) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
