/*
 * Bottom-tab screen over a ViewPager of fragments. onCreate sets the layout, and initData gathers
 * fragments, icons and titles from the abstract create methods. initViews then adds one tab per
 * fragment, attaches the adapter and selects tab 0. A swipe reaches selectTab through
 * onPageSelected and a tab click through onClick; selectTab swaps icons, copies the tab title into
 * the toolbar and notifies the listener, using currentIndex to skip repeats. Icon and title arrays
 * shorter than the fragment list fall back to the launcher icon and an empty title.
 */
package com.ixsatra.basemodule.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatra.basemodule.R;
import com.ixsatra.basemodule.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewPagerActivity extends ToolbarActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private List<Fragment> fragments;
    // 底部 tab 文字
    private List<TextView> tabTextViews;
    // 底部 tab 图片
    private List<ImageView> tabImageViews;
    // tab 选中时图标
    private int[] selectedIcons;
    // tab 默认图标
    private int[] normalIcons;
    // tab 标题
    private String[] tabTitles;
    // 当前选中的 index
    private int currentIndex = -1;
    // 底部 layout
    private LinearLayout bottomLayout;
    // listener
    private TabSelectionListener tabSelectionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // initData must come first, because addTabs loops over fragments and reads the icon and
        // title arrays.
        initData();
        initViews();
    }

    private void initData() {
        fragments = createFragments();
        selectedIcons = createSelectedIcons();
        normalIcons = createNormalIcons();
        tabTitles = createTabTitles();
        tabImageViews = new ArrayList<>();
        tabTextViews = new ArrayList<>();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        bottomLayout = (LinearLayout) findViewById(R.id.view_pager_bottom);
        // Tabs are added before selectTab(0) runs, since that call indexes tabImageViews.
        addTabs(bottomLayout);
        viewPager.setAdapter(new ViewPagerAdapter(viewPager, getSupportFragmentManager(), fragments, bottomLayout));
        // 监听选中位置
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // After a tab click, setCurrentItem may also land here. Whichever selectTab call
                // comes second finds currentIndex already equal and does nothing.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 默认选中第一项
        selectTab(0);
    }

    private void addTabs(LinearLayout bottomLayout) {
        for (int i = 0; i < fragments.size(); i++) {
            View tabView = getLayoutInflater().inflate(R.layout.activity_view_pager_bottom_item, bottomLayout, false);
            // The view was inflated without a parent, so getRootView returns the view itself; this
            // means the item layout's root must be a LinearLayout.
            LinearLayout tabItem = (LinearLayout) tabView.getRootView();
            // A generated id gives each tab a distinct id, which indexOfTab matches to find the
            // clicked tab's position.
            tabItem.setId(View.generateViewId());
            tabItem.setOrientation(getTabOrientation() > 0 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            ImageView iconView = (ImageView) tabView.findViewById(R.id.iv_icon);
            TextView textView = (TextView) tabView.findViewById(R.id.tv_title);
            // Example: with 3 fragments and 2 normal icons, tab 2 gets the launcher icon.
            iconView.setImageResource(normalIcons.length > i ? normalIcons[i] : R.drawable.ic_launcher);
            textView.setText(tabTitles.length > i ? tabTitles[i] : "");
            tabTextViews.add(textView);
            tabImageViews.add(iconView);
            tabView.setOnClickListener(this);
            bottomLayout.addView(tabView);
        }
    }

    @Override
    public void onClick(View v) {
        int index = indexOfTab(v.getId());
        viewPager.setCurrentItem(index);
        selectTab(index);
    }
    
    /**
     * Does nothing for the current index. index must be valid for tabImageViews; a tab beyond
     * tabTitles gets an empty title, and one beyond the icons the launcher icon.
     */
    private void selectTab(int index) {
        if (index != currentIndex) {
            tabImageViews.get(index).setImageResource(selectedIcons.length > index ? selectedIcons[index] : R.drawable.ic_launcher);
            // Skips the deselect on the first call, when currentIndex is still -1.
            if (currentIndex >= 0 && currentIndex < fragments.size()) {
                deselectTab(currentIndex);
            }
            currentIndex = index;
            setTitleText(tabTitles.length > currentIndex ? tabTitles[currentIndex] : "");
            if (tabSelectionListener != null) {
                // On a switch, the listener hears false for the old tab before true for the new
                // one.
                tabSelectionListener.onTabStateChanged(true, index);
            }
        }
    }

    private void deselectTab(int index) {
        tabImageViews.get(index).setImageResource(normalIcons.length > index ? normalIcons[index] : R.drawable.ic_launcher);
        if (tabSelectionListener != null) {
            tabSelectionListener.onTabStateChanged(false, index);
        }
    }

    /**
     * Position is the child index. It matches the fragment index only while bottomLayout's
     * children are exactly the tabs added by addTabs, in the order they were added.
     */
    private int indexOfTab(int id) {
        for (int i = 0; i < bottomLayout.getChildCount(); i++) {
            if (bottomLayout.getChildAt(i).getId() == id) {
                return i;
            }
        }
        // An id that matches no child selects the first tab.
        return 0;
    }

    // 大于 0 时 tab 内容竖直排列
    public int getTabOrientation() {
        return 0;
    }

    protected abstract List<Fragment> createFragments();

    protected abstract String[] createTabTitles();

    protected abstract int[] createSelectedIcons();

    protected abstract int[] createNormalIcons();

    interface TabSelectionListener {
        void onTabStateChanged(boolean selected, int index);
    }
}
