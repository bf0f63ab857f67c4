// Stand-in for the zxing-lib scanner library's decode callback.
package zxing.library;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface DecodeCallback {
    void handleBarcode(Result result, Bitmap scaledBitmap, float scaleFactor);
}
