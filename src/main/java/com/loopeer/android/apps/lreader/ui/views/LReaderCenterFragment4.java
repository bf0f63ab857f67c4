package com.loopeer.android.apps.lreader.ui.views;

import com.loopeer.android.apps.lreader.ui.views.LReaderCenterFragment3.Font;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Settings page for turning pages automatically: off, or every so many seconds. Each row's mValue
 * is the interval in seconds.
 */
public class LReaderCenterFragment4 extends LReaderCenterFragment2 {

    @Override
    protected void initFonts() {
        mFonts.add(new Font("不自动翻页", 0));
        mFonts.add(new Font("每5秒翻页", 5));
        mFonts.add(new Font("每10秒翻页", 10));
        mFonts.add(new Font("每20秒翻页", 20));
        mFonts.add(new Font("每30秒翻页", 30));
    }

    @Override
    protected int getCheckedValue(FBReaderApp fbReaderApp) {
        return fbReaderApp.PageTurningOptions.AutoTurnInterval.getValue();
    }

    @Override
    protected void applyFont(FBReaderApp fbReaderApp, Font font) {
        fbReaderApp.PageTurningOptions.AutoTurnInterval.setValue(font.mValue);
    }
}
