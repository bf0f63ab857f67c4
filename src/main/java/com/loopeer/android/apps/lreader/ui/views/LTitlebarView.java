/*
 * A compound title bar with a centred title and, on each side, an icon area and a text area
 * inflated from one layout. Construction inflates the layout, looks up the children, then applies
 * the LTitlebar XML attributes, hiding any part whose attribute is absent. Taps on either left
 * area reach the listener's left callback, and taps on either right area reach its right callback.
 * Visibility is shared state: the colour setters and the int right-icon setter check it first, so
 * the order of calls matters.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.utilities.DeviceScreenUtils;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;

public class LTitlebarView extends LinearLayout implements View.OnClickListener {
    public interface OnTitlebarIconClickListener {
        void OnLeftIconClick();
        void OnRightIconClick();
    }

    private TextView mTitle;
    private TextView mLeftText;
    private TextView mRightText;
    private ImageView mLeftIcon;
    private ImageView mLeftIndicator;
    private ImageView mRightIcon;
    private RelativeLayout mLeftView;
    private RelativeLayout mLeftViewText;
    private LinearLayout mRightView;
    private RelativeLayout mRightViewText;
    private View mUnderline;

    /**
     * Taps are ignored while this is null.
     */
    private OnTitlebarIconClickListener mClickListener;

    private Context mcontext;

    public LTitlebarView(Context context) {
        this(context, null);
    }

    public LTitlebarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * With null attributes only the layout is inflated, and each part keeps the visibility the
     * layout gives it.
     */
    public LTitlebarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    /**
     * Must run after inflation; the four outer areas, not the inner icons or texts, receive the
     * clicks.
     */
    private void setupViews() {
        mLeftView = (RelativeLayout) UiUtilities.getView(this, R.id.view_titlebar_left);
        mLeftIcon = (ImageView) UiUtilities.getView(this, R.id.image_titlebar_left);
        mLeftIndicator = (ImageView) UiUtilities.getView(this, R.id.image_titlebar_indicator);
        mLeftViewText = (RelativeLayout) UiUtilities.getView(this, R.id.view_titlebar_left_text);
        mLeftText = (TextView) UiUtilities.getView(this, R.id.text_titlebar_left_text);
        mRightViewText = (RelativeLayout) UiUtilities.getView(this, R.id.view_titlebar_right_text);
        mRightText = (TextView) UiUtilities.getView(this, R.id.text_titlebar_right_text);
        mTitle = (TextView) UiUtilities.getView(this, R.id.text_titlebar_title);
        mRightView  = (LinearLayout) UiUtilities.getView(this, R.id.view_titlebar_right);
        mRightIcon = (ImageView) UiUtilities.getView(this, R.id.image_titlebar_right);
        mUnderline = UiUtilities.getView(this, R.id.view_underline);

        mLeftView.setOnClickListener(this);
        mRightView.setOnClickListener(this);
        mLeftViewText.setOnClickListener(this);
        mRightViewText.setOnClickListener(this);
    }

    @SuppressLint("ResourceAsColor")
    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        mcontext = context;
        LayoutInflater.from(context).inflate(R.layout.l_titlebar, this);
        setupViews();

        if (attrs != null) {
            // The raw indices read below are 0 title, 1 title colour, 2 left text, 3 left text
            // colour, 4 left icon, 5 right icon, 6 right text.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LTitlebar,
                    defStyle, 0);
            if(a != null){
                // Each text is set before its colour because the colour setters skip a hidden
                // view, so an absent title or left text also leaves its colour unset.
                setTitle(a.getString(0));
                setLeftText(a.getString(2));
                // The defaults are the app's gray text colour for the title and the platform holo
                // light blue for the left text.
                setTitleColor(a.getColor(1, context.getResources().getColor(R.color.gray_text_my)));
                setLeftIcon(a.getDrawable(4));
                setRightIcon(a.getDrawable(5));
                setRightText(a.getString(6));
                setLeftTextColor(a.getColor(3, context.getResources().getColor(android.R.color.holo_blue_light)));
                a.recycle();
            }
        }

    }

    /**
     * A null drawable hides the whole right icon area; otherwise the icon is forced to 25dp square
     * and the drawable becomes its background, not its image.
     */
    private void setRightIcon(Drawable drawable) {
        if (drawable == null) {
            mRightIcon.setVisibility(View.GONE);
            mRightView.setVisibility(View.GONE);
        } else {
            mRightIcon.getLayoutParams().height = DeviceScreenUtils.dp2px(25,mcontext);
            mRightIcon.getLayoutParams().width = DeviceScreenUtils.dp2px(25,mcontext);
            UiUtilities.setBackgroundCompat(mRightIcon, drawable);
            mRightIcon.setVisibility(View.VISIBLE);
            mRightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only acts while the right icon area is not visible, so an icon already shown, for example
     * from XML, is not replaced; a resId of zero or less hides the area instead.
     */
    public void setRightIcon(int resId) {
        if(mRightView.getVisibility() != View.VISIBLE){
            if (resId <= 0) {
                mRightIcon.setVisibility(View.GONE);
                mRightView.setVisibility(View.GONE);
            } else {
                mRightIcon.setImageResource(resId);
                mRightIcon.setVisibility(View.VISIBLE);
                mRightView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Empty or null text hides both the text and its container, which removes that tap target too.
     */
    public void setRightText(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            mRightViewText.setVisibility(View.GONE);
            mRightText.setVisibility(View.GONE);
        } else {
            mRightText.setText(title);
            mRightText.setVisibility(View.VISIBLE);
            mRightViewText.setVisibility(View.VISIBLE);
        }
    }

    private void setLeftText(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            mLeftText.setVisibility(View.GONE);
            mLeftViewText.setVisibility(View.GONE);
        } else {
            mLeftText.setText(title);
            mLeftText.setVisibility(View.VISIBLE);
            mLeftViewText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped while the left text is hidden, so it must be called after setLeftText.
     */
    private void setLeftTextColor(int leftTextColor){
        if(mLeftText.getVisibility()==View.VISIBLE){
            mLeftText.setTextColor(leftTextColor);
        }
    }

    private void setTitleColor(int titleColor){
        if(mTitle.getVisibility()==View.VISIBLE){
            mTitle.setTextColor(titleColor);
        }
    }

    /**
     * A null drawable also hides the indicator; a non-null one does not show it, which is left to
     * showIndicator().
     */
    private void setLeftIcon(Drawable drawable) {
        if (drawable == null) {
            mLeftIcon.setVisibility(View.GONE);
            mLeftView.setVisibility(View.GONE);
            mLeftIndicator.setVisibility(View.GONE);
        } else {
            UiUtilities.setBackgroundCompat(mLeftIcon, drawable);
            mLeftIcon.setVisibility(View.VISIBLE);
            mLeftView.setVisibility(View.VISIBLE);
        }
    }

    private void setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
    }

    public void showIndicator(){
        mLeftIndicator.setVisibility(VISIBLE);
    }

    public void hideIndicator(){
        mLeftIndicator.setVisibility(GONE);
    }

    public void setOnTitlebarIconClickListener(OnTitlebarIconClickListener l) {
        mClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Other ids and a missing listener do nothing.
        if(mClickListener!=null) {
            switch (v.getId()) {
                case R.id.view_titlebar_left_text:
                case R.id.view_titlebar_left:
                    mClickListener.OnLeftIconClick();
                    break;
                case R.id.view_titlebar_right_text:
                case R.id.view_titlebar_right:
                    mClickListener.OnRightIconClick();
                    break;
            }
        }
    }
}
