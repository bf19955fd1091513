/*
 * Callback pair: fetchImage builds a path's bitmap, onload shows it in a view.
 */
package com.oppo.filemanager.helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface IThumbLoaderListener {
    public void onload(ImageView imageView, Bitmap image, String path);

    public Bitmap fetchImage(String path);
}
