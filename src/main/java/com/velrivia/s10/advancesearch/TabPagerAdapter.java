/*
 * Backs a tabbed view pager with two parallel lists, where a fragment and the title added with it
 * share one index. The page count is the size of the fragment list.
 */
package com.velrivia.s10.advancesearch;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {


    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();


    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Appends to both lists in one step so their indexes stay aligned; e.g. the third call
     * supplies page 2 and its tab title.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Hands back the prebuilt instance. FragmentPagerAdapter calls this only when it holds no
        // fragment for that position yet.
        return fragments.get(position);
    }


}
