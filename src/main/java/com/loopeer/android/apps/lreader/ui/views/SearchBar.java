/*
 * Builds its two children in code: a white single-line EditText that takes all free width, and a
 * "排序" text button. The bar itself listens to both. Text edits reach OnSearchListener and taps
 * reach OnSortPressedListener, and each listener is optional.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search field plus a sort button. Every change of the text is reported; an empty key clears the filter.
 */
public class SearchBar extends LinearLayout implements TextWatcher, View.OnClickListener {
    public interface OnSortPressedListener {
        void onSortPressed();
    }

    public interface OnSearchListener {
        void onSearch(String key);
    }

    private OnSortPressedListener mSortListener;
    private OnSearchListener mSearchListener;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // This converts 8dp to pixels. It is the base unit for all spacing below: half of it above
        // and below the bar, and twice it beside the sort text.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, pad / 2, 0, pad / 2);
        EditText edit = new EditText(context);
        edit.setHint("搜索书名");
        edit.setSingleLine(true);
        edit.setBackgroundColor(Color.WHITE);
        edit.setPadding(pad, 0, pad, 0);
        edit.addTextChangedListener(this);
        // A width of 0 with weight 1 lets the field take whatever width the sort button leaves.
        addView(edit, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        TextView sort = new TextView(context);
        sort.setText("排序");
        sort.setTextColor(Color.WHITE);
        sort.setGravity(Gravity.CENTER);
        sort.setPadding(pad * 2, 0, pad * 2, 0);
        sort.setOnClickListener(this);
        addView(sort, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSortPressedListener(OnSortPressedListener l) {
        mSortListener = l;
    }

    public void setOnSearchListener(OnSearchListener l) {
        mSearchListener = l;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no sort listener is set.
        if (mSortListener != null) mSortListener.onSortPressed();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This fires after every edit, including each typed character. The key is trimmed, so a
        // field holding only spaces reports an empty key, which clears the filter.
        if (mSearchListener != null) mSearchListener.onSearch(s.toString().trim());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
