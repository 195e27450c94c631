/*
 * Reacts when the home pager settles on a page. Selecting page 1 clears the shared static
 * reloadVisible flag and invalidates the options menu so it is rebuilt. Then, if the pager has an
 * adapter, the fragment for the current item has its buttons reset when it is a LocationFragment.
 * Finally the keyboard is hidden.
 */
package com.velrivia.s10.user;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.velrivia.s10.advancesearch.LocationFragment;
import com.velrivia.s10.advancesearch.TabPagerAdapter;

class HomePageChangeListener implements ViewPager.OnPageChangeListener {
    private final Home_User_Activity activity;

    HomePageChangeListener(Home_User_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(final int position, final float offset, final int offsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    public void onPageSelected(final int position) {
        if (position == 1) {
            Home_User_Activity.reloadVisible = false;
            this.activity.invalidateOptionsMenu();
        }

        if (this.activity.viewPager == null || this.activity.viewPager.getAdapter() == null) {
            // This early return also skips hiding the keyboard.
            return;
        }
        final TabPagerAdapter adapter = (TabPagerAdapter) this.activity.viewPager.getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            final Fragment f = adapter.getItem(this.activity.viewPager.getCurrentItem());
            if (f instanceof LocationFragment) {
                ((LocationFragment) f).resetButtons();
            }
        }

        Home_User_Activity.hideKeyboard(this.activity);
    }
}
