/*
 * Subclass of the Umeng WBShareCallBackActivity that adds nothing; its onCreate only calls the
 * superclass.
 */
package com.loopeer.android.apps.lreader;

import android.os.Bundle;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
