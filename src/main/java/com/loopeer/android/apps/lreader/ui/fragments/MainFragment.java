/*
 * Hosts the main shelf screen: a ViewPager of four shelf pages (All, Magazine, Book and Video by
 * adapter position) linked to a bottom bar, a search bar, and a sort panel that slides in over the
 * pages. The selected page index lives in mCurrentPosition, which is read from default
 * SharedPreferences in onCreate, updated by onPageSelected and written back in onPause. That index
 * decides which page receives sort and search requests and which preference slot holds that page's
 * sort choice. Pressing sort on the search bar toggles the panel; picking a row checks it, sorts
 * the current page, saves the choice and closes the panel.
 */
package com.loopeer.android.apps.lreader.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LBottomBarView;
import com.loopeer.android.apps.lreader.ui.views.SearchBar;
import com.loopeer.android.apps.lreader.utilities.FragmentPagerAdapter;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;

public class MainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, SearchBar.OnSortPressedListener, SearchBar.OnSearchListener
{
    //key for sorting fragment's type
    public static final int SORT_POSITION_DOWNLOAD = 0;//0代表下载日期排序是选中的，1代表阅读时间排序，2代表剩余时间排序

    public static final int SORT_POSITION_RECENTLY = 1;

    public static final int SORT_POSITION_REMAINING = 2;

    /**
     * Preference key under which the last selected pager index is kept across pauses.
     */
    public static String PREF_POSITION = "viewpager_position";

    //when viewpager changed, preference sort position array
    public static String[] PREF_SORT_ARRAY = new String[]{
            "sort_position_magazine",
            "sort_position_book",
            "sort_position_video",
            "sort_position_all",
            "sort_position_recently"
    };

    @InjectView(R.id.search_bar)
    SearchBar mSearchBar;

    @InjectView(R.id.wrapper_sort)
    View mSortWrapper;

    @InjectView(R.id.view_bottombar)
    LBottomBarView mBottomBarView;

    @InjectView(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * True while the sort panel is shown or sliding in; show and hide check it so a repeated call
     * starts no second animation, and onSortPressed uses it to toggle.
     */
    private boolean mIsSort;

    /**
     * Adapter index of the page on screen; it picks the fragment that gets sort and search calls
     * and the sort preference slot.
     */
    private int mCurrentPosition;

    @InjectView(R.id.image_sort_download)
    ImageView mDownloadSortCheck;

    @InjectView(R.id.image_sort_recently)
    ImageView mRecentlySortCheck;

    @InjectView(R.id.image_sort_remaining)
    ImageView mRemainingSortCheck;

    /**
     * Created in onViewCreated, so sort and search calls assume the view already exists.
     */
    protected MainPagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the page shown when the fragment last paused; 0, the All page, on first run.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mCurrentPosition = sp.getInt(PREF_POSITION, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // apply writes asynchronously, so pausing does not block on disk.
        sp.edit().putInt(PREF_POSITION, mCurrentPosition).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l_fragment_main,container,false);
        // Fields must be bound here because onViewCreated uses them right after.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Page changes reach onPageSelected through the listener handed to the bottom bar; this
        // class registers nothing on the pager itself.
        mBottomBarView.setOnPageChangeListener(this);
        mAdapter = new MainPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // 4 dp converted to pixels for the current density, e.g. 8 px at a density of 2.0.
        int pagerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pagerMargin);
        mBottomBarView.setViewPager(mViewPager);
        // The saved page is selected only after the adapter is set, so the pager can jump straight
        // to it.
        mViewPager.setCurrentItem(mCurrentPosition);
        mSearchBar.setOnSortPressedListener(this);
        mSearchBar.setOnSearchListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Kept so sort, search and onPause act on the page the user now sees.
        mCurrentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @OnClick(R.id.wrapper_sort_download_date)
    public void onDownloadClick(){
        // false marks a real choice: sort the current page, save it and close the panel, not just
        // move the check mark.
        showSelectedCheck(false,SORT_POSITION_DOWNLOAD);
    }

    @OnClick(R.id.wrapper_sort_recently_date)
    public void onRecentlyClick(){
        showSelectedCheck(false,SORT_POSITION_RECENTLY);
    }

    @OnClick(R.id.wrapper_sort_remaining_date)
    public void onRemainingClick(){
        showSelectedCheck(false,SORT_POSITION_REMAINING);
    }

    /**
     * The switch shows exactly one of the three check marks; an unknown sortPosition leaves them
     * as they were. With onlyShow true, as from showSortView, that is all. With false, the current
     * page's shelf fragment is told to sort, the choice is saved under that page's slot and the
     * panel is hidden.
     */
    private void showSelectedCheck(boolean onlyShow, int sortPosition) {
        switch (sortPosition){
            case SORT_POSITION_DOWNLOAD:
                UiUtilities.setVisibilitySafe(mDownloadSortCheck, View.VISIBLE);
                UiUtilities.setVisibilitySafe(mRecentlySortCheck, View.INVISIBLE);
                UiUtilities.setVisibilitySafe(mRemainingSortCheck, View.INVISIBLE);
                break;
            case SORT_POSITION_RECENTLY:
                UiUtilities.setVisibilitySafe(mDownloadSortCheck, View.INVISIBLE);
                UiUtilities.setVisibilitySafe(mRecentlySortCheck, View.VISIBLE);
                UiUtilities.setVisibilitySafe(mRemainingSortCheck, View.INVISIBLE);
                break;
            case SORT_POSITION_REMAINING:
                UiUtilities.setVisibilitySafe(mDownloadSortCheck, View.INVISIBLE);
                UiUtilities.setVisibilitySafe(mRecentlySortCheck, View.INVISIBLE);
                UiUtilities.setVisibilitySafe(mRemainingSortCheck, View.VISIBLE);
                break;
        }
        if(!onlyShow){
            ((ShelfFragment) mAdapter.getItem(mCurrentPosition)).onSort(sortPosition);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if(mCurrentPosition == 0) {}
            // Page 0 (All) keeps its choice in slot 3 and pages 1-3 in slots 0-2, the slots the
            // shelf fragments restore.
            preferences.edit().putInt(PREF_SORT_ARRAY[(mCurrentPosition + 3) % 4],sortPosition).apply();
            // Closes the panel once a choice is made, so one tap both sorts and dismisses.
            hideSortView();
        }
    }

    @Override
    public void onSortPressed() {
        // Toggles the panel on each sort press from the search bar.
        if(mIsSort) hideSortView();
        else showSortView();
    }

    /**
     * Reads the current page's saved choice with the same slot mapping as showSelectedCheck: page
     * 2 gives (2 + 3) % 4 = 1, the book slot, and page 0 gives 3, the all slot. With nothing
     * stored it returns SORT_POSITION_DOWNLOAD.
     */
    private int getSortPosition(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return preferences.getInt(PREF_SORT_ARRAY[(mCurrentPosition + 3) % 4],SORT_POSITION_DOWNLOAD);
    }

    @Override
    public void onSearch(String key) {
        // An empty or null key is sent to every page, so clearing the search reaches all shelves
        // and not just the visible one; a non-empty key goes only to the page on screen.
        if(TextUtils.isEmpty(key)){
            for (int i = 0, size = mAdapter.getCount(); i < size; i++) {
                ((ShelfFragment) mAdapter.getItem(i)).onSearch(key);
            }
        }else {
            ((ShelfFragment) mAdapter.getItem(mCurrentPosition)).onSearch(key);
        }
    }

    private void showSortView() {
        if(!mIsSort){
            // Check marks are set from the stored choice before the panel appears, without sorting
            // again.
            showSelectedCheck(true,getSortPosition());
            // Slides up from one panel height below its place (Y from 1.0 to 0.0 of its own
            // height) while fading in, both over 500 ms; the decelerate factor 2 makes the motion
            // slow sharply near the end.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setInterpolator(new DecelerateInterpolator(2f));
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(500);
            mSortWrapper.startAnimation(animationSet);
            // Made visible right away so the animated view is drawn during the slide.
            mSortWrapper.setVisibility(View.VISIBLE);
            mIsSort = true;
        }
    }

    private void hideSortView() {
        if(mIsSort){
            // Mirror of showSortView: slides down by its own height while fading out.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            translateAnimation.setInterpolator(new DecelerateInterpolator(2f));
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Set to GONE only once the animation ends, so the panel stays drawn while it
                    // slides away.
                    mSortWrapper.setVisibility(View.GONE);
                }
            });
            animationSet.setDuration(500);
            mSortWrapper.startAnimation(animationSet);
            // Cleared at once rather than at animation end, so a sort press during the slide-out
            // calls showSortView again.
            mIsSort = false;
        }
    }

    /**
     * Supplies the pager's pages; the count comes from the titles array, and positions 0 to 3 map
     * to cached shelf fragments.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter{
        /**
         * Read when the adapter is built, which needs the fragment attached to a context; its
         * length sets getCount.
         */
        private String[] TITLES = MainFragment.this.getResources().getStringArray(R.array.download);

        private MagazineFragment magazineFragment;

        private BookFragment bookFragment;

        private VideoFragment videoFragment;

        private AllFragment allFragment;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each shelf fragment is created once and reused, so later getItem calls from sort and
            // search reach the same instance; any position past 3 gets a fresh DummyFragment on
            // each call.
            BaseFragment fragment = null;
            switch (position){
                case 0:
                    if(allFragment == null) allFragment = AllFragment.newInstance(false);
                    fragment = allFragment;
                    break;
                case 1:
                    if(magazineFragment ==null) magazineFragment = MagazineFragment.newInstance(false);
                    fragment = magazineFragment;
                    break;
                case 2:
                    if(bookFragment ==null) bookFragment = BookFragment.newInstance(false);
                    fragment = bookFragment;
                    break;
                case 3:
                    if(videoFragment ==null) videoFragment = VideoFragment.newInstance(false);
                    fragment = videoFragment;
                    break;
                default:
                    fragment = new DummyFragment();
            }
            return fragment;
        }

        /**
         * A re-created pager takes the pages the fragment manager restored without calling getItem,
         * so the fields keep the page the pager shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either the restored fragment or one from getItem; the switch
            // then records it.
            Object page = super.instantiateItem(container, position);
            switch (position){
                case 0:
                    allFragment = (AllFragment) page;
                    break;
                case 1:
                    magazineFragment = (MagazineFragment) page;
                    break;
                case 2:
                    bookFragment = (BookFragment) page;
                    break;
                case 3:
                    videoFragment = (VideoFragment) page;
                    break;
            }
            return page;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position must be inside TITLES, or this throws ArrayIndexOutOfBoundsException.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }
    }
}
