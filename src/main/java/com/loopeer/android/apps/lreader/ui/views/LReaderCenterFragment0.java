/*
 * Supplies the typography page of the reader's settings dialog: buttons for font size, line
 * spacing, paragraph spacing, page margins and first-line indent, plus a reset. Each click lands
 * in onClick, which calls a change method that edits the shared FBReaderApp view options. onClick
 * then clears the text caches and repaints so the page is laid out again with the new values.
 * Paragraph spacing is tracked as an integer step in sectionInt, which is loaded from
 * ReaderPrefUtils in onCreate and saved after each change, while the indent lives in the static
 * ReaderPrefUtils.FIRST_LINE_VALUE. Reset goes through a confirmation dialog to setGoBack, which
 * writes fixed values and does its own refresh.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.loopeer.android.apps.lreader.utilities.ReaderPrefUtils;

import org.geometerplus.android.fbreader.R;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextNGStyleDescription;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class LReaderCenterFragment0 extends Fragment implements View.OnClickListener {




    ImageButton fontAdd, fontDelete, ziAdd, ziDelete, hangAdd, hangDelete, duanAdd, duanDelete, yeAdd, yeDelete, suoAdd, suoDelete;
    ToggleButton switchBtn;
    FrameLayout huanyuanLi;

    /**
     * Step for each line spacing click, added to or taken from the base style's LineSpaceOption.
     */
    private final int myDelta = 1;
    /**
     * Line spacing written by a reset, and by changeLineSpacing for any type other than 0 or 1.
     */
    private final int LINE_SPACING_VALUE_0 = 12;
    /**
     * Amount added to or taken from each of the four page margins per click; for example, 36
     * becomes 56 or 16.
     */
    private final int myMarginDelta = 20;
    /**
     * Multiplier that turns the paragraph spacing step into a bottom margin string: step 3 gives
     * "30px".
     */
    private final int mySectionValue = 10;
    /**
     * Paragraph spacing step: it starts at 1, is replaced in onCreate by the saved index, and is
     * set back to 1 by a reset to match its "10px".
     */
    private int sectionInt = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionInt = ReaderPrefUtils.getSectionSpacingIndex(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.l_center_fragment_0, null);
        fontAdd = (ImageButton) view.findViewById(R.id.font_add);//加字号
        fontDelete = (ImageButton) view.findViewById(R.id.font_delete);//减字号


        ziAdd = (ImageButton) view.findViewById(R.id.zi_add);//加字间距
        ziDelete = (ImageButton) view.findViewById(R.id.zi_delete);//减字间距

        hangAdd = (ImageButton) view.findViewById(R.id.hang_add);//加行间距
        hangDelete = (ImageButton) view.findViewById(R.id.hang_delete);//减行间距

        duanAdd = (ImageButton) view.findViewById(R.id.duan_add);//加段间距
        duanDelete = (ImageButton) view.findViewById(R.id.duan_delete);//减段间距
        yeAdd = (ImageButton) view.findViewById(R.id.ye_add);//加页边距
        yeDelete = (ImageButton) view.findViewById(R.id.ye_delete);//减页边距

        suoAdd = (ImageButton) view.findViewById(R.id.suo_add);//加缩进
        suoDelete = (ImageButton) view.findViewById(R.id.suo_delete);//减缩进

        switchBtn = (ToggleButton) view.findViewById(R.id.switch_btn);
        huanyuanLi = (FrameLayout) view.findViewById(R.id.huanyuan_li);

        fontAdd.setOnClickListener(this);
        fontDelete.setOnClickListener(this);

        ziAdd.setOnClickListener(this);
        ziDelete.setOnClickListener(this);

        hangAdd.setOnClickListener(this);
        hangDelete.setOnClickListener(this);

        duanAdd.setOnClickListener(this);
        duanDelete.setOnClickListener(this);
        yeAdd.setOnClickListener(this);
        yeDelete.setOnClickListener(this);
        suoAdd.setOnClickListener(this);
        suoDelete.setOnClickListener(this);

        huanyuanLi.setOnClickListener(this);
        return view;
    }


    /**
     * Moves the base style's font size by exactly one; onClick refreshes the view afterwards.
     */
    public void onFontPressed(boolean isadd) {


        FBReaderApp fbReaderApp = (FBReaderApp) FBReaderApp.Instance();
        if (fbReaderApp != null) {

            ZLIntegerRangeOption mySizeOption = fbReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption;

            if (isadd) {//加字体
                mySizeOption.setValue(mySizeOption.getValue() + 1);

            } else {//减字体
                mySizeOption.setValue(mySizeOption.getValue() - 1);

            }

        }
    }


    /**
     * Called by the dialog's FragmentStatePagerAdapter when this page becomes or stops being the
     * primary item; hiding the whole view is what leaves only the selected page showing in the
     * shared frame. Before onCreateView, getView() is null, so only the flag is stored.
     */
    @Override
    public void setMenuVisibility(boolean menuVisibile) {
        super.setMenuVisibility(menuVisibile);
        if (getView() != null) {
            getView().setVisibility(menuVisibile ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.font_add) {
            onFontPressed(true);
        } else if (id == R.id.font_delete) {
            onFontPressed(false);
        } else if (id == R.id.hang_add) {

            changeLineSpacing(0);

        } else if (id == R.id.hang_delete) {

            changeLineSpacing(1);

        } else if (id == R.id.duan_add) {

            changeSectionSpacing(true);

        } else if (id == R.id.duan_delete) {

            changeSectionSpacing(false);

        } else if (id == R.id.ye_add) {

            changeMarginSpacing(true);

        } else if (id == R.id.ye_delete) {

            changeMarginSpacing(false);

        } else if (id == R.id.suo_add) {
            changeFirstLineSpacing(true);
        } else if (id == R.id.suo_delete) {
            changeFirstLineSpacing(false);
        } else if (id == R.id.huanyuan_li) {

            //还原设置
            showDownDialog();
            // Returns early because the dialog is asynchronous: setGoBack refreshes the view
            // itself, and only if the user confirms, so the shared refresh below must not run now.
            return;

        }

        // Shared refresh for every other button: the caches are cleared before the repaint so that
        // the page is laid out again from the changed options.
        FBReaderApp fbReaderApp = (FBReaderApp) FBReaderApp.Instance();

        if (fbReaderApp != null) {
            fbReaderApp.clearTextCaches();
            fbReaderApp.getViewWidget().repaint();
        }


    }

    /**
     * @param type 0 加1，1 减1，其他还原为12
     */
    private void changeLineSpacing(int type) {


        FBReaderApp fbReaderApp = (FBReaderApp) FBReaderApp.Instance();
        if (fbReaderApp != null) {
            // Types 0 and 1 step the value by myDelta, and onClick passes only those two.
            ZLIntegerRangeOption lineSpaceOption = fbReaderApp.ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption;
            if (type == 0) {
                lineSpaceOption.setValue(lineSpaceOption.getValue() + myDelta);
            } else if (type == 1) {
                lineSpaceOption.setValue(lineSpaceOption.getValue() - myDelta);
            } else {
                lineSpaceOption.setValue(LINE_SPACING_VALUE_0);

            }
        }
    }

    /**
     * 调整段间距
     */
    private void changeSectionSpacing(boolean isadd) {

        FBReaderApp fbReaderApp = (FBReaderApp) FBReaderApp.Instance();

        if (fbReaderApp != null) {
            ZLTextStyleCollection collection = fbReaderApp.ViewOptions.getTextStyleCollection();
            // sectionInt changes before the write and is not clamped, so repeated decreases can
            // take it below zero. For example, a decrease from 0 gives -1 and a 0px margin, and
            // the next increase returns it to 0, still 0px.
            if (isadd) {
                sectionInt++;
            } else {
                sectionInt--;
            }
            // Every style description gets the same bottom margin, so the spacing after each kind
            // of block moves together; the value written is sectionInt * mySectionValue with "px"
            // appended, floored at 0.
            for (ZLTextNGStyleDescription description : collection.getDescriptionList()) {//描述
                ZLStringOption myPrevSectionIndent = description.MarginBottomOption;

                String _value = myPrevSectionIndent.getValue();
                int temp = sectionInt * mySectionValue;
                if (temp < 0) {
                    temp = 0;
                }
                myPrevSectionIndent.setValue(temp + "px");
                myPrevSectionIndent.setSpecialName("spaceAfter");
            }

            // The unclamped step is saved, so onCreate restores exactly the net count of increases
            // and decreases.
            ReaderPrefUtils.markSectionSpacingIndex(getActivity(), sectionInt);//保存下来


        }


    }


    /**
     * 调整页边距
     */
    private void changeMarginSpacing(boolean isadd) {
        FBReaderApp fbReaderApp = (FBReaderApp) FBReaderApp.Instance();
        if (fbReaderApp != null) {

            // One click moves all four margins by myMarginDelta in the same direction; no bound is
            // applied here.
            ZLIntegerRangeOption RightMarginRangeOption = fbReaderApp.ViewOptions.RightMargin;
            ZLIntegerRangeOption LeftMarginRangeOption = fbReaderApp.ViewOptions.LeftMargin;

            ZLIntegerRangeOption TopMarginRangeOption = fbReaderApp.ViewOptions.TopMargin;
            ZLIntegerRangeOption BottomMarginRangeOption = fbReaderApp.ViewOptions.BottomMargin;

            RightMarginRangeOption.setValue(isadd ? RightMarginRangeOption.getValue() + myMarginDelta : RightMarginRangeOption.getValue() - myMarginDelta);
            LeftMarginRangeOption.setValue(isadd ? LeftMarginRangeOption.getValue() + myMarginDelta : LeftMarginRangeOption.getValue() - myMarginDelta);

            TopMarginRangeOption.setValue(isadd ? TopMarginRangeOption.getValue() + myMarginDelta : TopMarginRangeOption.getValue() - myMarginDelta);
            BottomMarginRangeOption.setValue(isadd ? BottomMarginRangeOption.getValue() + myMarginDelta : BottomMarginRangeOption.getValue() - myMarginDelta);

        }
    }

    /**
     * Computes a minimum margin as the smaller of a fifth of the display DPI and a thirtieth of
     * the shorter screen side: 480 dpi on a 1080 by 1920 screen gives min(96, 36) = 36.
     */
    private void initMargins() {
        ZLibrary zlibrary = ZLibrary.Instance();
        final int dpi = zlibrary.getDisplayDPI();
        final int screenWidth = zlibrary.getWidthInPixels();
        final int screenHeight = zlibrary.getHeightInPixels();
        final int minMargin = Math.min(dpi / 5, Math.min(screenWidth, screenHeight) / 30);

    }

    /**
     * 缩进
     */
    private void changeFirstLineSpacing(boolean isadd) {

        // Steps the shared static indent value by one and floors it at 0 before saving, so a
        // decrease from 0 stays at 0. Only the shared field and the saved preference change here,
        // not any FBReaderApp option, and onClick's refresh follows.
        ReaderPrefUtils.FIRST_LINE_VALUE = isadd ? ReaderPrefUtils.FIRST_LINE_VALUE + 1 : ReaderPrefUtils.FIRST_LINE_VALUE - 1;
        if (ReaderPrefUtils.FIRST_LINE_VALUE < 0) {
            ReaderPrefUtils.FIRST_LINE_VALUE = 0;

        }

        ReaderPrefUtils.markFirstLineSpacingIndex(getActivity(), ReaderPrefUtils.FIRST_LINE_VALUE);


    }

    private void showDownDialog() {
        // Back and outside touches cannot dismiss the dialog; only the confirm button calls
        // setGoBack, and cancel does nothing.
        Dialog dlg = new AlertDialog.Builder(getActivity()).setTitle("提示:").setMessage("确认要还原设置吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        setGoBack();//更新还原
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    }
                }).setCancelable(false).create();
        dlg.show();
    }

    //还原
    private void setGoBack() {

        FBReaderApp fbReaderApp = (FBReaderApp) FBReaderApp.Instance();
        if (fbReaderApp != null) {
            ZLTextStyleCollection collection = fbReaderApp.ViewOptions.getTextStyleCollection();

            ZLIntegerRangeOption _mySizeOption = collection.getBaseStyle().FontSizeOption;

            ZLIntegerRangeOption hangOption = collection.getBaseStyle().LineSpaceOption; //行距

            // Font size resets to 24 * 2.25 = 54, cast to int after the multiplication.
            _mySizeOption.setValue((int) (24 * 2.25));        //字号
            hangOption.setValue(LINE_SPACING_VALUE_0);

            for (ZLTextNGStyleDescription description : collection.getDescriptionList()) {//描述
                ZLStringOption myPrevSectionIndent = description.MarginBottomOption;
                String value = myPrevSectionIndent.getValue();

                // Paragraph spacing resets to "10px", which equals step 1 times mySectionValue, so
                // sectionInt and its saved index are set to 1 to match.
                value = "10px";
                myPrevSectionIndent.setValue(value);
                myPrevSectionIndent.setSpecialName("spaceAfter");
            }
            sectionInt = 1;
            ReaderPrefUtils.markSectionSpacingIndex(getActivity(), sectionInt);
            ZLIntegerRangeOption RightMarginRangeOption = fbReaderApp.ViewOptions.RightMargin;
            ZLIntegerRangeOption LeftMarginRangeOption = fbReaderApp.ViewOptions.LeftMargin;

            ZLIntegerRangeOption TopMarginRangeOption = fbReaderApp.ViewOptions.TopMargin;
            ZLIntegerRangeOption BottomMarginRangeOption = fbReaderApp.ViewOptions.BottomMargin;

            // Margins are set outright rather than stepped, so later clicks move them from 36, 15
            // and 20 by myMarginDelta.
            RightMarginRangeOption.setValue(36);
            LeftMarginRangeOption.setValue(36);

            TopMarginRangeOption.setValue(15);
            BottomMarginRangeOption.setValue(20);

            // The indent goes back to 0 in both the static field and the preference.
            ReaderPrefUtils.FIRST_LINE_VALUE = 0;
            ReaderPrefUtils.markFirstLineSpacingIndex(getActivity(), ReaderPrefUtils.FIRST_LINE_VALUE);//还原保存一下

            // This path returns before onClick's refresh, so it clears the caches and repaints on
            // its own.
            fbReaderApp.clearTextCaches();

            fbReaderApp.getViewWidget().repaint();

        }
    }


}
