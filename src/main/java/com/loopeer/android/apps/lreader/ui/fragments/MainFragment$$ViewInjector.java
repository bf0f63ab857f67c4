/*
 * Binds MainFragment's view fields from a root view by resource id and wires its three sort rows
 * to the fragment's click handlers; reset clears the references again. Each lookup goes through
 * findRequiredView, so a layout missing any of these ids makes inject throw, with the quoted field
 * or method text naming what was absent. inject must run on the inflated layout before the
 * fragment touches the fields, and reset must run after its view is gone.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LBottomBarView;
import com.loopeer.android.apps.lreader.ui.views.SearchBar;

public class MainFragment$$ViewInjector {
    /**
     * Each view is fetched and cast to the field's declared type in turn; the target is final so
     * the anonymous listeners below can call back into the same fragment instance.
     */
    public static void inject(ButterKnife.Finder finder, final com.loopeer.android.apps.lreader.ui.fragments.MainFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
        target.mSearchBar = (SearchBar) view;
        view = finder.findRequiredView(source, R.id.wrapper_sort, "field 'mSortWrapper'");
        target.mSortWrapper = view;
        view = finder.findRequiredView(source, R.id.view_bottombar, "field 'mBottomBarView'");
        target.mBottomBarView = (LBottomBarView) view;
        view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
        target.mViewPager = (ViewPager) view;
        view = finder.findRequiredView(source, R.id.image_sort_download, "field 'mDownloadSortCheck'");
        target.mDownloadSortCheck = (ImageView) view;
        view = finder.findRequiredView(source, R.id.image_sort_recently, "field 'mRecentlySortCheck'");
        target.mRecentlySortCheck = (ImageView) view;
        view = finder.findRequiredView(source, R.id.image_sort_remaining, "field 'mRemainingSortCheck'");
        target.mRemainingSortCheck = (ImageView) view;
        view = finder.findRequiredView(source, R.id.wrapper_sort_download_date, "method 'onDownloadClick'");
        // The clicked view is ignored: each listener just calls the matching no-argument handler
        // on the fragment.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.onDownloadClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.wrapper_sort_recently_date, "method 'onRecentlyClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.onRecentlyClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.wrapper_sort_remaining_date, "method 'onRemainingClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.onRemainingClick();
                    }
                });
    }
    /**
     * Only the seven field references are nulled; the click listeners set in inject stay attached
     * to their views.
     */
    public static void reset(com.loopeer.android.apps.lreader.ui.fragments.MainFragment target) {
        target.mSearchBar = null;
        target.mSortWrapper = null;
        target.mBottomBarView = null;
        target.mViewPager = null;
        target.mDownloadSortCheck = null;
        target.mRecentlySortCheck = null;
        target.mRemainingSortCheck = null;
    }
}
