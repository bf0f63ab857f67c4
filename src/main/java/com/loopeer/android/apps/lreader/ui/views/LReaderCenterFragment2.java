/*
 * Builds a list of option rows from mFonts and marks the row whose mValue equals getCheckedValue.
 * A tap on an unchecked row runs selectFont, which writes the option, moves the check mark and
 * makes the reader re-lay out and repaint its text. Subclasses such as LReaderCenterFragment4 keep
 * this flow and only override initFonts, getCheckedValue and applyFont to drive a different reader
 * option.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.ui.views.LReaderCenterFragment3.Font;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;

import java.util.ArrayList;
import java.util.Arrays;

import org.geometerplus.android.fbreader.R;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Settings page for the typeface of the text. Rows use the background page's layouts; the row of
 * the current setting carries the check mark, and a tap on another row applies it.
 */
public class LReaderCenterFragment2 extends Fragment {

    /**
     * Each entry's position is a Font.mValue here. For example, mValue 1 selects "serif".
     * getCheckedValue maps back by searching this array.
     */
    private static final String[] FAMILIES = {"sans-serif", "serif", "monospace"};

    /**
     * This list is filled by initFonts in onCreate, before onCreateView reads it. It is shared by
     * the adapter and selectFont, and subclasses fill it with their own rows.
     */
    protected final ArrayList<Font> mFonts = new ArrayList<Font>();
    private BaseAdapter mFontAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFonts();
    }

    protected void initFonts() {
        mFonts.add(new Font("默认字体", 0));
        mFonts.add(new Font("衬线字体", 1));
        mFonts.add(new Font("等宽字体", 2));
    }

    /**
     * The mValue of the row that matches the reader's setting.
     */
    protected int getCheckedValue(FBReaderApp fbReaderApp) {
        // indexOf gives -1 when the stored family is not one of the three. Because the rows hold
        // only 0, 1 and 2, no row is then checked.
        return Arrays.asList(FAMILIES).indexOf(fbReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontFamilyOption.getValue());
    }

    protected void applyFont(FBReaderApp fbReaderApp, Font font) {
        // font.mValue is used as an index, so it must lie between 0 and 2.
        fbReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontFamilyOption.setValue(FAMILIES[font.mValue]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.l_center_fragment_2, null);
        ListView listView = UiUtilities.getView(view, R.id.set_bg_list);
        FBReaderApp fbReaderApp = (FBReaderApp) FBReaderApp.Instance();
        // Without a running reader instance, the check flags are left as they were and nothing is
        // marked from the settings.
        if (fbReaderApp != null) {
            int checked = getCheckedValue(fbReaderApp);
            for (Font font : mFonts) {
                font.mIsChecked = font.mValue == checked;
            }
        }
        mFontAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mFonts.size();
            }

            @Override
            public Font getItem(int position) {
                return mFonts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Row views are reused. Every bound field, the icon and the click listener are
                // therefore set again below, so a recycled row never shows or applies the previous
                // row's font.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.l_font_item_popu_bg, parent, false);
                }
                final Font font = getItem(position);
                UiUtilities.<TextView>getView(convertView, R.id.text_font_title).setText(font.mTitle);
                ImageButton checkbox = UiUtilities.getView(convertView, R.id.checkbox_font);
                if (font.mIsChecked) {
                    checkbox.setImageResource(R.drawable.read_model);
                } else {
                    // Clears the check icon that a reused row may still carry.
                    checkbox.setImageBitmap(null);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is already checked does nothing.
                        if (!font.mIsChecked) {
                            selectFont(font);
                        }
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(mFontAdapter);
        return view;
    }

    private void selectFont(Font font) {
        FBReaderApp fbReaderApp = (FBReaderApp) FBReaderApp.Instance();
        if (fbReaderApp != null) {
            // The order matters. The option is written first, then only the tapped row stays
            // checked (compared by identity), and the list redraws. The reader's text caches are
            // cleared so the text is laid out again with the new value before the repaint.
            applyFont(fbReaderApp, font);
            for (Font mFont : mFonts) {
                mFont.mIsChecked = mFont == font;
            }
            mFontAdapter.notifyDataSetChanged();
            fbReaderApp.clearTextCaches();
            fbReaderApp.getViewWidget().repaint();
        }
    }

    /**
     * All pages share one frame, so a page that is not the selected one hides its view.
     */
    @Override
    public void setMenuVisibility(boolean menuVisibile) {
        super.setMenuVisibility(menuVisibile);
        // getView is null before onCreateView and after the view is destroyed, so a visibility
        // change at those times is skipped.
        if (getView() != null) {
            getView().setVisibility(menuVisibile ? View.VISIBLE : View.GONE);
        }
    }
}
