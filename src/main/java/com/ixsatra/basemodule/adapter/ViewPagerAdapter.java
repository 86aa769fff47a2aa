/*
 * Pages a fixed list of fragments through a FragmentPagerAdapter. The page count is the list size,
 * and each position returns the fragment at the same index. Of the constructor's arguments, only
 * the fragment manager and the list are kept.
 */
package com.ixsatra.basemodule.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;


    public ViewPagerAdapter(ViewPager viewpager, FragmentManager fm, List<Fragment> fragments, LinearLayout mainRadioGroup) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
