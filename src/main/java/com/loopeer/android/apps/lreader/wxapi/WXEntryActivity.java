/*
 * An entry activity that takes all its behavior from WXCallbackActivity, since onCreate only calls
 * the superclass.
 */
package com.loopeer.android.apps.lreader.wxapi;

import android.os.Bundle;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
