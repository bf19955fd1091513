// Stand-in for the device maker's framework (oppo.drm): draws a lock mark on a DRM file's icon,
// green when the rights for the action are valid, red otherwise.
package oppo.drm;

import android.content.res.Resources;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class OppoDrmUtils {

    public static Bitmap overlayDrmIconSkew(DrmManagerClient client, Resources res, String path, int action, int iconResId) {
        Bitmap icon = BitmapFactory.decodeResource(res, iconResId);
        return icon == null ? null : overlayDrmIconSkew(client, res, path, action, icon);
    }

    public static Bitmap overlayDrmIconSkew(DrmManagerClient client, Resources res, String path, int action, Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        boolean valid = client.checkRightsStatus(path, action) == DrmStore.RightsStatus.RIGHTS_VALID;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(valid ? Color.rgb(0x2e, 0x7d, 0x32) : Color.rgb(0xc6, 0x28, 0x28));
        int w = result.getWidth(), h = result.getHeight();
        new Canvas(result).drawRect(w * 0.6f, h * 0.6f, w, h, paint);
        return result;
    }
}
