/*
 * Image view that skips drawing when its bitmap drawable holds a null or recycled bitmap, logging
 * an error instead of passing a recycled bitmap to the canvas; other drawables draw normally.
 */
package com.oppo.filemanager.view.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oppo.filemanager.utils.Log;

public class FileThumb extends ImageView {
    private static final String TAG = "FileThumb";

    public boolean encrypted = false;
    public int type;
    private Context mContext;
    
    public FileThumb(Context context) {
        this(context, null);
    }

    public FileThumb(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileThumb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Non-bitmap drawables, including null, go straight to ImageView's drawing.
        if (!(this.getDrawable() instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }
        BitmapDrawable drawingDrawable = ((BitmapDrawable)this.getDrawable());
        Bitmap drawingBitmap = drawingDrawable.getBitmap();
        if (drawingBitmap != null) {
            if (!drawingBitmap.isRecycled()) {
                super.onDraw(canvas);
            } else {
                Log.e(TAG, "Filehumb drawing bitmap is recycled");
            }
        } else {
            Log.e(TAG, "Filehumb drawing bitmap is null");
        }

    }

}
