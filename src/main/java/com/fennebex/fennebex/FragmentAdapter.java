/*
 * Supplies MainActivity's two pager pages, creating each fragment on demand.
 */
package com.fennebex.fennebex;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * MainActivity's pager pages: the home screen, then the featured gallery.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the gallery. getCount's 2 limits the pager to positions
        // 0 and 1.
        return position == 0 ? new FragmentHome() : new FragmentFeaturedGallery();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
