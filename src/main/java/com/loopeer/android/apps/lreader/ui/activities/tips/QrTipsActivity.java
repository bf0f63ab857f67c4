/*
 * Shows a tips screen with two tap overlays. Tapping the QR overlay stores "qrcode_learned" as
 * true and starts the scanner. Tapping the first overlay just closes the screen. onDestroy writes
 * the same flag, so any way of leaving the screen marks the tip as learned. The scan result
 * returns through onActivityResult, which checks the scanned text and then either hands the result
 * Intent back with RESULT_OK or sets nothing; every path through that method ends in finish().
 */
package com.loopeer.android.apps.lreader.ui.activities.tips;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.activities.BaseActivity;
import com.loopeer.android.apps.lreader.utilities.UiUtilities;

public class QrTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips_qr);

        View qrCode = UiUtilities.getView(this, R.id.qrcode_overlay);
        qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(QrTipsActivity.this);
                // apply() writes to disk in the background, so the scanner starts without waiting
                // for the write.
                sp.edit().putBoolean("qrcode_learned", true).apply();
                NavUtil.startScanActivity(QrTipsActivity.this);
            }
        });

        View first_tips = UiUtilities.getView(this, R.id.view_first_overlay);
        first_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the flag again so that closing the tips from the first overlay or with Back also
        // counts as learned, not only a tap on the QR overlay.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(QrTipsActivity.this);
        sp.edit().putBoolean("qrcode_learned", true).apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed scan closes the tips without setting a result, so the caller gets
        // the Activity default of RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            // scan result request code
            case 49374:
                // Each early return inside this try still runs the finally block, so the screen
                // closes on empty text, on non-links and on unmatched links.
                try {
                    String qrText = data.getStringExtra("qr_text");
                    if (TextUtils.isEmpty(qrText)) {
                        //无扫描结果
                        return;
                    }
                    Uri uri = Uri.parse(qrText);
                    String host = uri.getHost();
                    // doMain is the host up to its first dot, e.g. "abc.example.com" gives "abc";
                    // the main screen computes it again when it opens the pane.
                    String doMain = host.substring(0, host.indexOf("."));
                    // Text whose host is null or has no dot does not reach this check, because the
                    // substring above throws and control passes to the catch and then to finally.
                    String scheme = uri.getScheme();
                    if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
                        //非链接
                        return;
                    }
                    // Text without "duoting" is routed by the "b" query parameter or URL markers:
                    // "2"/"1" or a book/magazine marker is handed back to the main screen (which
                    // started these tips for a result) to open its pane; anything else opens nothing.
                    if (!qrText.contains("duoting")) {
                        String b = uri.getQueryParameter("b");
                        if ("2".equals(b) || qrText.contains("GetBookDownload") || qrText.contains("surl/b.ashx")) {
                            //书籍
                            setResult(RESULT_OK, data);

                        } else if ("1".equals(b) || qrText.contains("GetMagazineDownload") || qrText.contains("surl/m.ashx")) {
                            //杂志
                            setResult(RESULT_OK, data);
                        }
                        // 其他未定义链接
                        return;
                    }
                    // 多听视频地址
                    setResult(RESULT_OK, data);

                } catch (Exception e) {
                    // Exceptions are logged and swallowed, and no result is set.
                    e.printStackTrace();
                    return;
                }finally {
                    finish();
                }
                break;
            default:
                // Results for any other request code also close the screen without setting a
                // result.
                finish();

        }

    }
}
