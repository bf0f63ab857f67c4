/*
 * Bottom bar bound to a ViewPager. A text label shows the current page's title from a string
 * array, and tapping it opens a popup listing every title; picking one moves the pager. The left
 * and right views start the scan and shelf manager screens. An inner listener on the pager keeps
 * currentPosition and the label in step and forwards each callback to an optional delegate.
 * setViewPager must be called before page changes or popup choices, because both read mViewPager.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.push.Utils;
import com.loopeer.android.apps.lreader.ui.fragments.SwitchLayout;
import com.loopeer.android.apps.lreader.utilities.FragmentPagerAdapter;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;
import com.loopeer.android.apps.lreader.utilities.Utilities;

public class LBottomBarView extends LinearLayout implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {

    public interface OnBottomBarClickListener {

        void OnLeftIconClick();

        void OnRightIconClick();
    }

    /**
     * Stored by the overloaded setOnClickListener at the end of the class.
     */
    private OnBottomBarClickListener mClickListener;
    private ViewPager mViewPager;
    private LayoutInflater mInflater;
    private final PageListener pageListener = new PageListener();
    /**
     * Receives every pager callback after this view has handled it; set it through
     * setOnPageChangeListener, because setViewPager replaces the pager's own listener.
     */
    public ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Index of the page shown; it indexes textdatas, so the title array needs at least as many
     * entries as the pager has pages.
     */
    private int currentPosition = 0;
    private TextView mtextview;
    private ImageView  mSwitchIcon;
    private String[] textdatas;
    private LinearLayout vPopWindow;
    private PopupWindow mPw;

    public LBottomBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public LBottomBarView(Context context) {
        this(context, null);
    }

    public LBottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the bar layout into this view before setupViews looks up its children.
     */
    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.l_bottom_bar, this);
        mInflater = LayoutInflater.from(context);
        setupViews();
    }

    private void setupViews() {
        mSwitchIcon = (ImageView) UiUtilities.getView(this, R.id.image_bottom_left);
        mtextview = (TextView) findViewById(R.id.segmented);
        mtextview.setOnClickListener(this);
        // Builds the popup up front, which also loads textdatas before the first label update.
        initPopu();
        UiUtilities.getView(this, R.id.view_bottom_right).setOnClickListener(this);
        UiUtilities.getView(this, R.id.view_bottom_left).setOnClickListener(this);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.delegatePageListener = pageChangeListener;
    }

    /**
     * Throws IllegalStateException when the pager has no adapter, because the label and
     * switch-layout lookups read from it.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        if (mViewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Replaces any listener already on the pager; other listeners must be registered through
        // setOnPageChangeListener.
        mViewPager.setOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Deferred to the next layout pass so the pager's current item is settled. The listener
        // removes itself first, so it runs once per call. Below API 16 only the older removal
        // method exists.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                currentPosition = mViewPager.getCurrentItem();
                // An event code is sent for pages 0, 1 and 2 only; any other index sends nothing.
                if (currentPosition==0) {
                    Utils.pushEvent(getContext(), 4);
                }else if (currentPosition==1) {
                    Utils.pushEvent(getContext(), 5);
                }else if (currentPosition==2) {
                    Utils.pushEvent(getContext(), 6);
                }
                updateViews();

            }
        });
    }

    /**
     * Tags the button and sets its id to the page position, matching onCheckedChanged, which
     * treats the checked id as a page index.
     */
    private void addButton(int position, String title) {
        final RadioButton button = (RadioButton) mInflater.inflate(R.layout.radio_button_item, null);
        button.setText(title);
        button.setTag(position);
        button.setId(position);
    }

    private void updateChecked() {
        // Throws ArrayIndexOutOfBoundsException when currentPosition is past the end of the title
        // array.
        mtextview.setText(textdatas[currentPosition]);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mViewPager.setCurrentItem(checkedId);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_bottom_left:
            // Casts the context, so the bar must sit in an Activity.
            NavUtil.startScanActivity((Activity)getContext());
            Utils.pushEvent(getContext(), 1);
            break;
        case R.id.segmented:
            // Recreates the popup if it is missing; setupViews normally builds it already.
            if(mPw == null){
                initPopu();
            }
            // Anchors the popup just below the bar.
            mPw.showAsDropDown(this);
            break;
        case R.id.view_bottom_right:
            NavUtil.startShelfManagerActivity(getContext());
       }
    }

    private void updateSwitchLayout() {
        final SwitchLayout switchLayout = getCurrentSwitchLayout();
        if (switchLayout != null) {
            // The icon shows the layout the user would switch to: a grid page gets the list icon
            // and a list page gets the grid icon. Both are resolved from theme attributes, so each
            // theme supplies its own drawable.
            if (switchLayout.isGridLayout()) {
                mSwitchIcon.setImageResource(Utilities.resolveAttributeToResourceId(
                        getContext().getTheme(), R.attr.drawableBottomList));
            } else {
                mSwitchIcon.setImageResource(Utilities.resolveAttributeToResourceId(
                        getContext().getTheme(), R.attr.drawableBottomGrid));
            }
        }
    }
    private void  initPopu(){
        // Also refreshes textdatas, which updateChecked reads.
        textdatas = getResources().getStringArray(R.array.download);
        vPopWindow = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.new_down_top_popu, null, false);
        mPw = new PopupWindow(vPopWindow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < textdatas.length; i++) {
            final TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(
                    R.layout.l_top_down_spinner_item, null);
            vPopWindow.addView(textView);
            textView.setText(textdatas[i]);
            // The tag carries the item index, which the click handler unboxes as the page to show.
            // Tapping the third item calls setCurrentItem(2), and the resulting onPageSelected
            // callback updates the label.
            textView.setTag(i);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem((Integer)v.getTag());
                    mPw.dismiss();
                }
            });
        }
        mPw.setFocusable(true);
        mPw.setTouchable(true);
        mPw.setOutsideTouchable(true);
        // A non-null background drawable lets touches outside dismiss the popup; the bitmap itself
        // is null, so nothing visible is drawn.
        mPw.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
    }
    private void updateViews() {
        updateChecked();
    }

    private SwitchLayout getCurrentSwitchLayout() {
        // Casts to the app's FragmentPagerAdapter; a pager with any other adapter type throws
        // ClassCastException here.
        FragmentPagerAdapter pagerAdapter = (FragmentPagerAdapter) mViewPager.getAdapter();
        Fragment fragment = pagerAdapter.getItem(currentPosition);
        // Null when the page's fragment does not implement SwitchLayout; updateSwitchLayout then
        // leaves the icon alone.
        return fragment instanceof SwitchLayout ? (SwitchLayout) fragment : null;
    }
    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Stored before updateViews so the label reads the new index.
            currentPosition = position;
            updateViews();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
            
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Overloads View's setOnClickListener by parameter type; it only stores the bar listener.
     */
    public void setOnClickListener(OnBottomBarClickListener l) {
        mClickListener = l;
    }
}
