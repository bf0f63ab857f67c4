/*
 * Shows the reader's center settings as a dialog: a brightness seek bar above a five-way radio
 * group that swaps one of five child fragments into a square content frame. Creation captures the
 * host FBReader's current brightness. onStart then sizes the frame, builds the page adapter once,
 * styles the seek bar, reapplies that brightness and checks the first radio button. Radio changes
 * show the matching page through the adapter, and seek bar moves push brightness to the reader and
 * keep it in myStartBrightness, which onDestroyView writes to preferences. The host context is
 * cast to FBReader throughout, so it must be one.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.loopeer.android.apps.lreader.utilities.ReaderPrefUtils;

import org.geometerplus.ReaderApp;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.R;
import org.geometerplus.android.fbreader.util.FBReaderUtil;

public class LReadeCtenterPopu extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {


    private RadioButton zitirb, bookrb, fontrb, birb, autorb;
    private FrameLayout frameLayout;
    private RadioGroup radiaoGroup;
    /**
     * Created lazily in initFragment and kept for the dialog's life, so each later onStart reuses
     * the same adapter and the child fragments it has already added.
     */
    private FragmentStatePagerAdapter fragments;
    private int screenHigh, screenWidth;
    private SeekBar mBrightnessSeekbar;
    private volatile RelativeLayout myRoot;
    /**
     * Starts as the reader's brightness when the dialog is built, then follows every seek bar
     * change, so it holds the last chosen level when onDestroyView saves it.
     */
    private int myStartBrightness;
    private Context context;
    private View layout;

    /**
     * Reads the starting brightness from the reader up front; when the system uses the no-argument
     * constructor instead, context stays null and onCreateView fills both values from the host
     * activity.
     */
    @SuppressLint("ValidFragment")
    public LReadeCtenterPopu(FBReader context) {
        this.myStartBrightness = context.getScreenBrightness();
        this.context = context;
        Log.e("ww","myStartBrightness:"+myStartBrightness);
    }
    public LReadeCtenterPopu() {

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Recreated by the system through the no-argument constructor: the reader is the host.
        if (context == null) {
            context = getActivity();
            myStartBrightness = ((FBReader) context).getScreenBrightness();
        }
        screenHigh = FBReaderUtil.getScreenPixel(context).heightPixels;
        screenWidth = FBReaderUtil.getScreenPixel(context).widthPixels;

        layout = inflater.inflate(R.layout.l_center_popu, null);

        // When ReaderApp.isDing is set, the brightness row is only hidden; the seek bar is still
        // looked up and wired below, so it has to stay in the layout.
        if(ReaderApp.isDing){
            layout.findViewById(R.id.seekbar_bright_li).setVisibility(View.GONE);
        }
        zitirb = (RadioButton) layout.findViewById(R.id.blue_select_ziti);
        bookrb = (RadioButton) layout.findViewById(R.id.blue_select_book);
        fontrb = (RadioButton) layout.findViewById(R.id.blue_select_font);
        birb = (RadioButton) layout.findViewById(R.id.blue_select_bi);
        autorb = (RadioButton) layout.findViewById(R.id.blue_select_auto);
        frameLayout = (FrameLayout) layout.findViewById(R.id.mHomeContent);
        radiaoGroup = (RadioGroup) layout.findViewById(R.id.mrg);
        mBrightnessSeekbar = (SeekBar) layout.findViewById(R.id.seekbar_brightness);

        // Set before the listener is attached, so this initial progress does not call back into
        // onProgressChanged.
        mBrightnessSeekbar.setProgress(myStartBrightness);
        mBrightnessSeekbar.setOnSeekBarChangeListener(this);
        return layout;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Both sides use the screen width, which makes the frame square; the integer division runs
        // first, so a 1000-pixel-wide screen gives 1000 / 3 * 2 = 666.
        frameLayout.getLayoutParams().height = screenWidth / 3 * 2;
        frameLayout.getLayoutParams().width = screenWidth / 3 * 2;
        initFragment();
        setupSeekbar();

    }


    private void initFragment() {
        if (fragments == null) {
            fragments = new FragmentStatePagerAdapter(getChildFragmentManager()) {


                @Override
                public int getCount() {
                    return 5;
                }

                @Override
                public Fragment getItem(int i) {
                    Fragment fragment = null;
                    switch (i) {
                        case 0:
                            fragment = new LReaderCenterFragment0();
                            break;
                        case 1:
                            fragment = new LReaderCenterFragment1();
                            break;
                        case 2:
                            fragment = new LReaderCenterFragment2();
                            break;
                        case 3:
                            fragment = new LReaderCenterFragment3();
                            break;
                        case 4:
                            fragment = new LReaderCenterFragment4();
                            break;
                        default:
                            new LReaderCenterFragment0();
                            break;
                    }
                    return fragment;
                }
            };


        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_submit) {

        }
    }

    /**
     * Runs on every onStart: it styles the seek bar, pushes myStartBrightness back to the reader,
     * switches the reader's button light off and selects the first tab.
     */
    private void setupSeekbar() {

        mBrightnessSeekbar.setEnabled(true);
        mBrightnessSeekbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_progress_drawable));
        mBrightnessSeekbar.setThumb(context.getResources().getDrawable(R.drawable.ic_l_reader_seekbar_thumb_day));
       ((FBReader)context).setScreenBrightness(myStartBrightness);
        ((FBReader)context).setButtonLight(false);
        // The listener is attached before check(), so when checking the first button changes the
        // selection, onCheckedChanged runs and puts page 0 in the frame.
        radiaoGroup.setOnCheckedChangeListener(this);
        radiaoGroup.check(R.id.blue_select_ziti);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each move, whether from the user or from code, is applied to the reader at once and
        // remembered for saving on destroy.
        this.myStartBrightness = progress;
       ((FBReader)context).setScreenBrightness(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        int pos = 0;
        if (checkedId == R.id.blue_select_ziti) {
            pos = 0;
        } else if (checkedId == R.id.blue_select_book) {
            pos = 1;
        } else if (checkedId == R.id.blue_select_font) {
            pos = 2;
        } else if (checkedId == R.id.blue_select_bi) {
            pos = 3;
        } else if (checkedId == R.id.blue_select_auto) {
            pos = 4;
        }
        // instantiateItem returns the page the adapter already holds, or adds a new one to the
        // frame in a pending transaction. setPrimaryItem makes it the primary page and calls
        // setMenuVisibility(false) on the previous one, which LReaderCenterFragment0 turns into
        // hiding its view. finishUpdate then commits the transaction.
        Fragment fragment = (Fragment) fragments.instantiateItem(frameLayout, pos);
        fragments.setPrimaryItem(frameLayout, 0, fragment);
        fragments.finishUpdate(frameLayout);

    }
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("ww","onDestroyView :"+myStartBrightness);
        // Persists the last seek bar level, or the starting level if the bar was never moved, so
        // the brightness outlives the dialog.
        ReaderPrefUtils.markScreenBrightnessLevel(context,myStartBrightness);
    }
}
