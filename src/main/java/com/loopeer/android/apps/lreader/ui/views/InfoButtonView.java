/*
 * Button that shows one of several exclusive states (borrow, downloading, failed, read, renewal)
 * both as its label and as custom drawable states. Each setter sets the label from a string
 * resource, clears the other state flags and calls refreshDrawableState. That makes the framework
 * call onCreateDrawableState, so selector drawables can match the custom attributes. A separate
 * decryption flag is carried along without changing how the button looks.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.loopeer.android.apps.lreader.R;

public class InfoButtonView extends Button {

    private boolean mIsDecryption;
    /**
     * Starts true, so a freshly inflated button reports the borrow state until a setter runs.
     */
    private boolean mIsBorrow = true;
    private boolean mIsDownloading = false;
    private boolean mIsFailed = false;
    private boolean mIsRead = false;
    private boolean mIsRenewal = false;

    /**
     * Single-attribute arrays merged into the drawable state; a selector keyed on these attributes
     * picks the look for each state.
     */
    private static final int[] STATE_BORROW = { R.attr.state_borrow };
    private static final int[] STATE_DOWNLOADING = { R.attr.state_downloading };
    private static final int[] STATE_FAILED = { R.attr.state_failed };
    private static final int[] STATE_READ = { R.attr.state_read };
    private static final int[] STATE_RENEWAL = { R.attr.state_renewal };

    /**
     * The one- and two-argument constructors chain here with a null attribute set and a zero
     * default style.
     */
    public InfoButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public InfoButtonView(Context context) {
        this(context, null);
    }

    public InfoButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initialize(Context context) {

    }

    /**
     * The renewal label is set whatever the argument; passing false leaves every state flag false.
     */
    public void setIsRenewal(boolean isRenewal) {
        this.setText(getContext().getString(R.string.btn_renewal));
        mIsDownloading = mIsBorrow = mIsFailed = mIsRead = false;
        mIsRenewal = isRenewal;
        refreshDrawableState();
    }

    public boolean isRead() {
        return mIsRead;
    }

    public boolean isRenewal() {
        return mIsRenewal;
    }

    public boolean isFailed() {
        return mIsFailed;
    }

    public void setIsRead(boolean isRead) {
        this.setText(getContext().getString(R.string.btn_read));
        mIsDownloading = mIsBorrow = mIsFailed = false;
        mIsRead = isRead;
        mIsRenewal = false;
        refreshDrawableState();
    }
    /**
     * Sets the same flags as setIsRead, so callers checking isRead treat a watch button like a
     * read one; only the label differs.
     */
    public void setIsWatch(boolean isRead) {
        this.setText(getContext().getString(R.string.btn_watch));
        mIsDownloading = mIsBorrow = mIsFailed = false;
        mIsRead = isRead;
        mIsRenewal = false;
        refreshDrawableState();
    }

    public boolean isBorrow() {
        return mIsBorrow;
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    public void setIsFailed(boolean isFailed) {
        this.setText(getContext().getString(R.string.btn_fail));
        mIsBorrow = false;
        mIsFailed = isFailed;
        mIsRead = false;
        mIsRenewal = false;
        mIsDownloading = false;
        refreshDrawableState();
    }

    public void setIsBorrow(boolean isBorrow) {
        this.setText(getContext().getString(R.string.btn_borrow));
        mIsBorrow = isBorrow;
        mIsFailed = false;
        mIsRead = false;
        mIsRenewal = false;
        mIsDownloading = false;
        refreshDrawableState();
    }

    /**
     * The progress is formatted into the downloading string and a percent sign is appended, so 25
     * shows that string formatted with 25, followed by "%".
     */
    public void setDownloading(int progress) {
        mIsDownloading = true;
        mIsBorrow = mIsFailed = mIsRead = mIsRenewal = false;
        this.setText(getContext().getString(R.string.btn_downloading, progress)+"%");
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Extra slots are reserved so mergeDrawableStates has room to append the custom attributes
        // after the inherited states.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
        if (mIsBorrow) {
            mergeDrawableStates(drawableState, STATE_BORROW);
        }
        if (mIsDownloading) {
            mergeDrawableStates(drawableState, STATE_DOWNLOADING);
        }
        if (mIsFailed) {
            mergeDrawableStates(drawableState, STATE_FAILED);
        }
        if (mIsRead) {
            mergeDrawableStates(drawableState, STATE_READ);
        }
        if (mIsRenewal) {
            mergeDrawableStates(drawableState, STATE_RENEWAL);
        }
        return drawableState;
    }

    /**
     * Not part of the drawable state; it is only stored for callers that launch the reader.
     */
    public void setIsDecryption(boolean isDecryption) {
        this.mIsDecryption = isDecryption;
    }

    public boolean isDecryption() {
        return mIsDecryption;
    }
}
