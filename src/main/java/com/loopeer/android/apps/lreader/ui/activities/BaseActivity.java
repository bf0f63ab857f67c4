package com.loopeer.android.apps.lreader.ui.activities;

import android.support.v4.app.FragmentActivity;

import com.loopeer.android.apps.lreader.utilities.SkinUtils;
import com.root.StatisticalBean;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        SkinUtils.updateThemes(this);
    }

    /**
     * A new statistics bean for one reading session; the caller fills it before opening the reader.
     */
    public StatisticalBean getBean() {
        return new StatisticalBean();
    }
}
