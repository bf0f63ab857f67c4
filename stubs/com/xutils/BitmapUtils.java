// Stand-in for the image loader library's BitmapUtils: hands the address on to Picasso.
package com.xutils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class BitmapUtils {
    public void display(ImageView imageView, String url) {
        Picasso.with(imageView.getContext()).load(TextUtils.isEmpty(url) ? null : url).into(imageView);
    }
}
