/*
 * Shows a welcome guide in a ViewPager, with one GuideFragment page for each drawable in ICONS.
 * The adapter builds each page from the page count, the page's icon, its position and the
 * from_start flag read from the intent. Only the last page's image responds to taps: it finishes
 * the activity, and when from_start was set it also records the app version as the first entry and
 * starts the login activity. The Umeng analytics session is reported in onResume and onPause.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.InjectView;

import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.fragments.BaseFragment;
import com.loopeer.android.apps.lreader.utilities.CommonPreferences;
import com.loopeer.android.apps.lreader.utilities.FragmentPagerAdapter;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {

    @InjectView(R.id.viewpager)
    ViewPager mPager;
    WelcomeFragmentAdapter mAdapter;

    /**
     * The number of pages comes from the length of this array. With four entries, the last page is
     * position 3.
     */
    private static final int[] ICONS = {R.drawable.welcome_1,R.drawable.welcome_2,R.drawable.welcome_3,R.drawable.welcome_4};

    /**
     * Stays false unless the intent carries a "from_start" extra.
     */
    private boolean mFromStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        Intent intent = getIntent();
        if(intent.hasExtra("from_start")){
            mFromStart = intent.getBooleanExtra("from_start", false);
        }
        mAdapter = new WelcomeFragmentAdapter(getSupportFragmentManager());
        // The pager is looked up here directly, so it is set before the adapter is attached.
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(mAdapter);
    }

    class WelcomeFragmentAdapter extends FragmentPagerAdapter {
        WelcomeFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // ViewPager asks only for positions 0 to getCount() - 1, so position always indexes
            // ICONS within its bounds.
            return GuideFragment.newInstance(ICONS.length,ICONS[position],position,mFromStart);
        }

        @Override
        public int getCount() {
            return ICONS.length;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Calls to MobclickAgent.onResume and onPause are paired so the analytics library can
        // track the time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The page values are kept in the arguments newInstance sets, which the system keeps when it
     * recreates the page, and read into plain fields in onCreate.
     */
    public static class GuideFragment extends BaseFragment {
        private ImageView mIconView;
        private int iconId;
        private int count;
        private int postion;
        private boolean fromStart;

        /**
         * The keys written here must match the ones onCreate reads, including "postion" spelled as
         * it is.
         */
        public static GuideFragment newInstance(int count,int iconId,int postion,boolean fromStart) {
            GuideFragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt("iconId",iconId);
            args.putInt("count",count);
            args.putInt("postion",postion);
            args.putBoolean("fromStart",fromStart);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            iconId=getArguments().getInt("iconId");
            count=getArguments().getInt("count");
            postion=getArguments().getInt("postion");
            fromStart=getArguments().getBoolean("fromStart");
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            // The view is not attached here (false), because the pager adds the page itself.
            return inflater.inflate(R.layout.l_fragment_welcome,
                    container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mIconView = (ImageView) UiUtilities.getView(view, R.id.image_icon);
            // Only the last page gets the click listener. Example: with count 4, that is the page
            // at position 3.
            if(postion==count-1){
                mIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getActivity() returns null once the fragment is detached, so nothing is
                        // done then.
                        if(getActivity()!=null){
                            getActivity().finish();
                            if(fromStart){
                                // The current app version is saved through setFirstEnterAPP before
                                // the login activity is started.
                                CommonPreferences.getInstance(getActivity()).setFirstEnterAPP(LReaderApplication.getInstance().getVersion());
                                NavUtil.startLoginActivity(getActivity());
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The image is set here, after onViewCreated has assigned mIconView.
            mIconView.setImageResource(iconId);
        }
    }
}
