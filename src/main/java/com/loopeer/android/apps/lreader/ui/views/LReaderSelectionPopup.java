/*
 * A popup window of text-selection actions (copy, share, search, highlight) shown over a reader's
 * root layout. The constructor inflates the button layout and makes this popup the click listener
 * of all four buttons. show() places the window near the selection. onClick() passes the tapped
 * action, by its string id, to the application, then closes both the application's active popup
 * and this window.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import org.geometerplus.android.fbreader.R;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

public class LReaderSelectionPopup extends PopupWindow implements View.OnClickListener {
    /**
     * The anchor for showAtLocation; it must already be attached to a window when show() is
     * called, because the popup needs its window token.
     */
    private volatile RelativeLayout myRoot;

    private View mLayout;

    private Context mcontext;
    private ZLApplication mApplication;
    

                
    /**
     * Sizes the popup to wrap its content and only reorders the arguments for the full
     * constructor.
     */
    public LReaderSelectionPopup(Context context, RelativeLayout myRootView ,FBReaderApp myFBReaderApp) {
        this(myFBReaderApp,context , myRootView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public LReaderSelectionPopup(FBReaderApp myFBReaderApp,Context context, RelativeLayout myRootView, int width, int height) {
        myRoot = myRootView;
        mcontext = context;
        // Focusable plus outside-touchable lets a tap outside the window dismiss it; the non-null
        // background set below is what makes outside touches dismiss on older platform versions.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new BitmapDrawable());

        setAnimationStyle(R.style.PopupAnimation);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout root's own layout params are ignored and the
        // size comes from the width and height set above.
        mLayout = inflater.inflate(R.layout.l_selection_popup, null);
        setContentView(mLayout);

        mLayout.findViewById(R.id.text_selection_popup_copy).setOnClickListener(this);
        mLayout.findViewById(R.id.text_selection_popup_share).setOnClickListener(this);
        mLayout.findViewById(R.id.text_selection_popup_search).setOnClickListener(this);
        mLayout.findViewById(R.id.text_selection_popup_highlight).setOnClickListener(this);
        mApplication = myFBReaderApp;
    }

    /**
     * Only top decides the position: TOP combined with CENTER resolves to top edge and horizontal
     * centre, so the window sits centred across the root, top pixels below its top edge.
     */
    public void show(int top, int bottom,int leftPadding , int rightPadding) {

        int popLayoutHeight = myRoot.getHeight();
        int spaceHeight = popLayoutHeight - bottom;
        int x = (rightPadding - leftPadding)/2 + leftPadding - mLayout.getWidth()/2;

        showAtLocation(myRoot, Gravity.TOP|Gravity.CENTER, 0,top); //需要指定Gravity，默认情况是center.

    }

    /**
     * Converts dp to pixels and rounds to the nearest whole pixel: at density 1.5, 10dp gives
     * 15.5, truncated to 15; 11dp gives 17.0, which becomes 17.
     */
    public static int dip2px(Context context, float dpValue) {

        float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);

    }
    @Override
    public void onClick(View v) {
        // Each button maps to one action id run by the application; a click from any other view
        // runs nothing but still closes the popup.
        if (v.getId() == R.id.text_selection_popup_copy) {
            mApplication.runAction("selectionCopyToClipboard");
        } else if (v.getId() == R.id.text_selection_popup_search) {
            mApplication.runAction("search");
        } else if (v.getId() == R.id.text_selection_popup_share) {
            mApplication.runAction("selectionShare");
        }else if (v.getId() == R.id.text_selection_popup_highlight) {
            mApplication.runAction("highLight");
        }

        // Both popups are closed after every click, so the menu does not stay open once a button
        // is pressed.
        mApplication.hideActivePopup();
        dismiss();
    }
}
