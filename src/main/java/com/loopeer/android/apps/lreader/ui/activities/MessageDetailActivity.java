/*
 * Reads a Message from the intent extra NavUtil.Key.MESSAGE, fills the content and formatted time
 * views, and writes the read flag back by the message's id. The titlebar's left icon closes the
 * screen.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.model.Message;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;
import com.loopeer.android.apps.lreader.utilities.TimeDateUtils;

/**
 * Shows one push message and marks it read.
 */
public class MessageDetailActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        ((LTitlebarView) findViewById(R.id.titlebar)).setOnTitlebarIconClickListener(this);
        // The extra is required: without it message is null and the next line throws.
        Message message = (Message) getIntent().getSerializableExtra(NavUtil.Key.MESSAGE);
        ((TextView) findViewById(R.id.text_message_detail_content)).setText(message.message);
        ((TextView) findViewById(R.id.text_message_detail_time)).setText(TimeDateUtils.getFormatTime(message.createdAt));
        // Messages already read skip the database write.
        if (!message.isRead) {
            // markRead finds the row by id, so the extra must carry the id the message was loaded
            // with.
            message.markRead(this);
        }
    }

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {
    }
}
