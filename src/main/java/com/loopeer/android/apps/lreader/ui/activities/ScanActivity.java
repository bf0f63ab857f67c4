/*
 * Hosts a ZXing scanner fragment and hands a scanned code's text back to the calling activity. The
 * decode callback passes each result to handleBarCode, toResult accepts only URLs under
 * periodicals.example, and every path ends in finish.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.zxing.Result;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

import zxing.library.DecodeCallback;
import zxing.library.ZXingFragment;

public class ScanActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener {
    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;

    @Override
    public void OnLeftIconClick() {
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);

	// The layout must hold a ZXingFragment with id scanner in the framework fragment manager;
	// otherwise this is null and setDecodeCallback throws.
	ZXingFragment scannerFragment = (ZXingFragment) getFragmentManager().findFragmentById(R.id.scanner);
	scannerFragment.setDecodeCallback(new DecodeCallback() {
	    @Override
	    public void handleBarcode(Result result, Bitmap scaledBitmap, float scaleFactor) {
		handleBarCode(result);
	    }
	});
    }

    private void handleBarCode(Result result) {
	if (result != null && !TextUtils.isEmpty(result.getText())) {
	    String contents = result.getText();
	    toResult(contents);
	}
	// Also runs when the text is null or empty, so such a scan closes the screen with the default
	// RESULT_CANCELED.
	finish();
    }

    private void toResult(String contents) {
	// Only codes pointing to the library's hosts (periodicals.example and its subdomains) are passed back
	if (!("." + Uri.parse(contents).getHost()).endsWith(".periodicals.example")) {
	    Toast.makeText(this, "请扫描云借阅资源", Toast.LENGTH_LONG).show();
	} else {
	    Intent intent = new Intent();
	    // String.replace changes every occurrence of https in the text, not only the scheme.
	    intent.putExtra("qr_text", contents.replace("https", "http"));
	    setResult(RESULT_OK, intent);
	}
	finish();
    }
}
