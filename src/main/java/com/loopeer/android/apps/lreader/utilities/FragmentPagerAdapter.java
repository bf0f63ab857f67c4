/*
 * Gives the app its own named FragmentPagerAdapter type; it adds nothing to the support library
 * class it extends.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.support.v4.app.FragmentManager;

public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
