/*
 * About screen showing the installed version name, closed by the titlebar's left icon; the right
 * icon does nothing.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.LReaderApplication;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

public class AboutActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below; if the version lookup fails,
        // the label shows only its prefix.
        setContentView(R.layout.activity_about);
        ((LTitlebarView) findViewById(R.id.titlebar)).setOnTitlebarIconClickListener(this);
        ((TextView) findViewById(R.id.text_about_version)).setText("当前版本：" + LReaderApplication.getInstance().getVersion());
    }

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {
    }
}
