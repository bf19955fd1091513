/*
 * Implements the thumbnail callbacks. fetchImage returns null for DRM files and otherwise loads a
 * thumbnail through ThumbnailHelper. onload updates the ImageView only if its tag still equals the
 * path. Utils.exchangeDrmThumbnail gets the first chance to set the view. When it returns false, a
 * null bitmap, or one the view rejects with IllegalArgumentException, falls back to a category
 * drawable chosen from the path's type.
 */
package com.oppo.filemanager.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.oppo.filemanager.dlna.helper.TypeHelper;
import com.oppo.filemanager.exp.Utils;
import com.oppo.filemanager.utils.Log;

public class ImageThumbnailLoaderListener implements IThumbLoaderListener {
    private static final String TAG = "ImageThumbnailLoaderListener";
    private Context mContext = null;

    public ImageThumbnailLoaderListener(Context context) {
        mContext = context;
    }

    @Override
    public void onload(ImageView imageView, Bitmap image, String path) {
        String imageTag = (String) imageView.getTag();
        // A view whose tag now names another path, or is null, keeps its current image, so a late
        // result cannot overwrite a newer one.
        if (path.equals(imageTag)) {
            if (!Utils.exchangeDrmThumbnail(mContext, imageTag, imageView, image)) {

                if (image == null) {
                    int type = TypeHelper.getTypeByPath(imageTag);
                    Drawable drawable = ThumbnailHelper.getClassifyDrawable(mContext, type);
                    imageView.setImageDrawable(drawable);
                } else {
                    try {
                        imageView.setImageBitmap(image);
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "onload path = " + path);
                        int type = TypeHelper.getTypeByPath(imageTag);
                        Drawable drawable = ThumbnailHelper.getClassifyDrawable(mContext, type);
                        imageView.setImageDrawable(drawable);
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.e(TAG, "!name.equals(tag)");
        }

    }

    @Override
    public Bitmap fetchImage(String path) {
        Bitmap image = null;
        // DRM files get no bitmap here, so onload receives null for them.
        if (Utils.isDrmFile(path)) {
            image = null;
        } else {
            image = ThumbnailHelper.getThumb(path, ThumbnailHelper.getMimeType(path), mContext);
        }
        return image;
    }

}
