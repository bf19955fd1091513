/*
 * Produces file-type icons and thumbnails. getThumb sizes every thumbnail to the intrinsic size of
 * file_image_icon, so thumbnails line up with the type icons. It picks the method by MIME type:
 * images are decoded twice, first for bounds and then subsampled; videos take a frame from
 * ThumbnailUtils; apks have their own icon drawn into a bitmap. Any other type, or a failure at
 * any step, gives null. The other two methods only delegate to Utils and TypeHelper.
 */
package com.oppo.filemanager.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.oppo.filemanager.R;
import com.oppo.filemanager.dlna.helper.TypeHelper;
import com.oppo.filemanager.exp.Utils;

/**
 * Icons of the file types and thumbnails of images, videos and apks, at the size of the type icons.
 */
public class ThumbnailHelper {

    public static Drawable getClassifyDrawable(Context context, int type) {
        return context.getResources().getDrawable(Utils.getClassifyDrawableId(context, type));
    }

    public static String getMimeType(String path) {
        return TypeHelper.getMimeType(path);
    }

    /**
     * @return a thumbnail of the image, video or apk at path, or null when it has none
     */
    public static Bitmap getThumb(String path, String mimeType, Context context) {
        if (mimeType == null) {
            return null;
        }
        // Only the icon's dimensions are used; they set the target width and height for all three
        // kinds of file.
        Drawable icon = context.getResources().getDrawable(R.drawable.file_image_icon);
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        if (mimeType.startsWith("image/")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode reads the header without allocating pixels; outWidth or
            // outHeight stays at or below 0 when the file cannot be decoded.
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // The smaller of the two ratios keeps both sides at least as large as the target. For
            // example, 4000x3000 against 96x96 gives min(41, 31) = 31, which the decoder rounds
            // down to the power of two 16, for about 250x187. max(1, ...) covers images smaller
            // than the icon, where a ratio is 0.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // extractThumbnail scales and center-crops to exactly width by height;
            // OPTIONS_RECYCLE_INPUT frees the larger decoded bitmap afterwards.
            return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else if (mimeType.startsWith("video/")) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else if (mimeType.equals("application/vnd.android.package-archive")) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            // loadIcon reads resources from these paths; pointing them at the archive makes it
            // load the apk's own icon.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            Drawable apkIcon = appInfo.loadIcon(pm);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The bounds stretch the icon over the whole bitmap, whatever its own size.
            apkIcon.setBounds(0, 0, width, height);
            apkIcon.draw(new Canvas(bitmap));
            return bitmap;
        }
        return null;
    }
}
