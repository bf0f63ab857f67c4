// Stand-in for zxing-lib's camera scanner fragment: its "camera" is the picture file named by default pref "zxing.library.picture".
package zxing.library;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZXingFragment extends Fragment implements Runnable {
    public static final String PREF_PICTURE = "zxing.library.picture";

    private final Handler mHandler = new Handler();
    private DecodeCallback mCallback;

    public void setDecodeCallback(DecodeCallback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView preview = new TextView(getActivity());
        preview.setBackgroundColor(Color.BLACK);
        preview.setTextColor(Color.WHITE);
        preview.setGravity(Gravity.CENTER);
        preview.setText("将二维码放入框内，即可自动扫描");
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.post(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(this);
    }

    /** One camera frame, every 500 ms while resumed: decode the picture, report a code once, else look again. */
    @Override
    public void run() {
        String path = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(PREF_PICTURE, null);
        Bitmap bitmap = null;
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null; // no picture: nothing in front of the camera
            }
        }
        Result result = null;
        if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            try {
                result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            } catch (ReaderException e) {
                result = null; // no code in this frame
            }
        }
        if (result != null && mCallback != null) {
            mCallback.handleBarcode(result, bitmap, 1f);
        } else {
            mHandler.postDelayed(this, 500);
        }
    }
}
