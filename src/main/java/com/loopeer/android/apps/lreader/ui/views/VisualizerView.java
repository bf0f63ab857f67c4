/*
 * Only displays the shared static bitmap; the drawing into it happens elsewhere. updateVisualizer
 * stores the latest capture and invalidates the view. onDraw then copies bmp to the top-left
 * corner, but only once both a capture and the bitmap exist.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the bitmap that MainActivity.updatePoints paints the player's spectrum dots into (through
 * MainActivity.cacheCanvas); each new capture redraws it.
 */
public class VisualizerView extends View {

    public static final float TAU = (float) (2 * Math.PI);
    public static final float LOG_MAX = (float) Math.log(512);
    public static final float BASE = 0.1f;
    public static final float MAX_DOT_SIZE = 6f;
    /**
     * These static fields belong to the class, not to one view, so every VisualizerView and the
     * painting code share the same paint, bitmap, size and volume.
     */
    public static Paint mForePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static int w, h;
    public static Bitmap.Config conf = Bitmap.Config.ARGB_8888;
    public static Bitmap bmp;
    public static float volume;

    public float outerRadius, normalizedPosition, angle, color, lnDataDistance, distance, size, power, alpha;
    public float width, height;
    private byte[] mBytes;

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        // The view's own size is kept in width and height. The parameters named w and h here hide
        // the static fields w and h, which this method never assigns.
        height = h;
    }

    public void updateVisualizer(byte[] bytes) {
        // The bytes only gate drawing; this view never reads their contents.
        mBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the first capture has arrived and the bitmap has been created.
        if (mBytes != null && bmp != null) {
            canvas.drawBitmap(bmp, 0, 0, null);
        }
    }
}
