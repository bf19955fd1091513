package com.oppo.filemanager.exp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.graphics.Bitmap;
import android.util.Log;

import oppo.drm.OppoDrmUtils;

public final class DrmManager {    
    private static final String TAG = "DrmManager";
    
    public static final String APP_DRM = "application/vnd.oma.drm";
    public static final String EXT_DRM_CONTENT = "dcf";
    public static final String EXT_DRM_CONTENT_2 = "dm";

    public static final int ACTIONID_INVALID_DRM = -2;
    public static final int ACTIONID_NOT_DRM = -1;
        
    private DrmManagerClient mDrmManagerClient = null;
    private static DrmManager sInstance = new DrmManager();
        
    private DrmManager() {

    }

    public void init(Context context){
        if(mDrmManagerClient == null) {
            mDrmManagerClient = new DrmManagerClient(context);            
        }
    }
    
    public static DrmManager getInstance() {
        return sInstance;
    }

    /**
     * Overlays the DRM icon on the icon with the given resource ID and
     * returns the bitmap.
     * @param res resources to load the icon from
     * @param path The absolute file path for the DRM protected content. 
     * @param actionID integer defines the action to be taken for the DRM content
     * @param iconResID resource ID of the icon
     * @return the combined bitmap, or null without a DRM client or path
     */
    public Bitmap overlayDrmIconSkew(Resources res, String path, int actionID, int iconResID) {
        Bitmap bMap = null;
        if(mDrmManagerClient == null || path == null) {
            return bMap;
        }

        // use the legacy mount point for the DRM framework
        path = path.replace("/storage/emulated/0", "/storage/emulated/legacy");
        bMap = OppoDrmUtils.overlayDrmIconSkew(mDrmManagerClient, res, path, actionID, iconResID);
        return bMap;
    }

    /**
     * Overlays the DRM icon on the given bitmap and returns the result.
     * @param res resources to load the icon from
     * @param path The absolute file path for the DRM protected content. 
     * @param actionID integer defines the action to be taken for the DRM content
     * @param bitmap the base bitmap
     * @return the combined bitmap, or null without a DRM client or path
     */
    public Bitmap overlayDrmIconSkew(Resources res, String path, int actionID, Bitmap bitmap) {
        Bitmap bMap = null;
        if(mDrmManagerClient == null || path == null) {
            return bMap;
        }
        // use the legacy mount point for the DRM framework
        path = path.replace("/storage/emulated/0", "/storage/emulated/legacy");
        bMap = OppoDrmUtils.overlayDrmIconSkew(mDrmManagerClient, res, path, actionID, bitmap);
        return bMap;
    }
    
    /**
     * Gets the original mime type of the supplied drm object.
     * @param path the path to the DRM content
     * @return the mime type of the original content, such as "video/mpeg",
     * or an empty string if it is not known
     */
    public String getOriginalMimeType(String path) {
        if(mDrmManagerClient == null || path == null) {
            return "";
        }
        // use the legacy mount point for the DRM framework
        String drmPath = path.replace("/storage/emulated/0", "/storage/emulated/legacy");
        String mimetype = mDrmManagerClient.getOriginalMimeType(drmPath);
        if(mimetype == null){
            Log.w(TAG,
                    "#getOriginalMimeType(),mDrmManagerClient.getOriginalMimeType(path) return null.path:"
                            + drmPath);
            mimetype = "";
        }
        return mimetype;
    }
    
    /**
     * Check whether the file is a DRM file or not
     * @param path
     * @return
     */
    public boolean checkDrmObjectType(String path) {
        boolean isDrmObject = false;
        if(mDrmManagerClient != null && path != null) {
            // use the legacy mount point for the DRM framework
            String drmPath = path.replace("/storage/emulated/0", "/storage/emulated/legacy");
            if (mDrmManagerClient.getDrmObjectType(drmPath, null) != DrmStore.DrmObjectType.UNKNOWN) {
                isDrmObject = true;
            } else {
                isDrmObject = false;
            }
        }
        
        return isDrmObject;
    }
    
    /**
     * Show the Protection Info
     * @param activity
     * @param path
     */
    public void showProtectionInfoDialog(Activity activity, String path) {
        if(mDrmManagerClient == null || path == null) {
            return;
        }
        
        Intent drmintent = new Intent("android.drmservice.intent.action.SHOW_PROPERTIES");
        // use the legacy mount point for the DRM framework
        String drmPath = path.replace("/storage/emulated/0", "/storage/emulated/legacy");
        drmintent.putExtra("DRM_FILE_PATH", drmPath);
        drmintent.putExtra("DRM_TYPE","OMAV1");
        activity.sendBroadcast(drmintent);
    }
    
    /*
     * get File Type By File Path
     * IMAGE = 4;
     * VIDEO = 0x10;
     * AUDIO   = 8;
     * TEXT    = 0x200;
     * OTHERS = 1;
     * ZIP     = 0x20000000;
     * OGG      = 8;
     * APK      = 0x40;
     */
    public int getDrmFileTypeByPath(String path){
        int type = 1;
        String mimeType = getOriginalMimeType(path);
        Log.d(TAG,"getDrmFileTypeByPath()="+mimeType);
        if(mimeType.startsWith("image/")){
            type = 4;
        }else if(mimeType.startsWith("video/")){
            type = 0x10;
        }else if(mimeType.startsWith("audio/")){
            type = 8;
        }else if(mimeType.startsWith("text/")){
            type = 0x200;
        }else if(mimeType.startsWith("application/zip")){
            type = 0x20000000;
        }else if(mimeType.startsWith("application/ogg")){
            type = 8;
        }else if(mimeType.startsWith("application/vnd.android.package-archive")){
            type = 0x40;
        }

        return type;
    }
    
    public boolean isRightsStatusSetWallPaper(String path){
        // true Rights can't set wallpaper
        boolean isRightsAllowed = true;
        if (mDrmManagerClient != null && path != null) {
            // use the legacy mount point for the DRM framework
            String drmPath = path.replace("/storage/emulated/0", "/storage/emulated/legacy");
            ContentValues values = mDrmManagerClient.getMetadata(drmPath);
            int drmtype = values.getAsInteger("DRM-TYPE");
            if (drmtype <= 1) {
                isRightsAllowed = false;
            }
        }
        return isRightsAllowed;
    }
    
    public boolean isRightsStatusSetRingtone(String path) {
        boolean isRightsAllowed = true;
        if (mDrmManagerClient != null && path != null) {
            // use the legacy mount point for the DRM framework
            String drmPath = path.replace("/storage/emulated/0", "/storage/emulated/legacy");
            isRightsAllowed = false;
            // constraints for the play action
            ContentValues cv = mDrmManagerClient.getConstraints(drmPath, 1);
            int count = 0;
            if (cv != null) {
                boolean isValid = (0 != cv.getAsInteger("valid").intValue());
                if (isValid){
                    boolean isUnlimited = (0 != cv.getAsInteger("unlimited").intValue());
                    if (!isUnlimited) {
                        count = cv.getAsInteger("count");
                    }
                }
            }
            // count limited rights or rights that are not valid for playing
            if(count > 0) {
                isRightsAllowed = true;
            } else if (mDrmManagerClient.checkRightsStatus(drmPath, 1) != 0) {
                isRightsAllowed = true;
            }
        }
        return isRightsAllowed;
    }
    
    public boolean isRightsValidToOpen(Context context,String path) {
        boolean isAllowed = false;
        if (mDrmManagerClient != null && path != null) {
            // use the legacy mount point for the DRM framework
            String drmPath = path.replace("/storage/emulated/0", "/storage/emulated/legacy");
            String mimeType = getOriginalMimeType(drmPath);
            if ((mimeType != null) && mimeType.length() != 0) {
                int action = -1;
                if (mimeType.startsWith("video/") || mimeType.startsWith("audio/")) {
                    //whether the supplied file has valid rights or not for the specified action.
                    action = mDrmManagerClient.checkRightsStatus(drmPath, 1);
                } else if(mimeType.startsWith("image/")) { 
                    action = mDrmManagerClient.checkRightsStatus(drmPath, 7);
                }                
                Log.d(TAG,"openCurrentDownload:status from drmClient.checkRightsStatus is " + Integer.toString(action));
                ContentValues contentvalues = mDrmManagerClient.getMetadata(drmPath);
                if (action != 0) {
                    // ask for a license from the rights issuer
                    String rightsUrl = contentvalues.getAsString("Rights-Issuer");
                  
                    Intent i = new Intent("android.drmservice.intent.action.BUY_LICENSE");
                    i.putExtra("DRM_FILE_PATH", rightsUrl);
                    context.sendBroadcast(i);
                } else {
                        isAllowed = true;
                }
            }
        }
        return isAllowed;        
    }
    
    public boolean isRightsValidForwardable(String path){
        boolean isForwardable = false;
        if (mDrmManagerClient != null && path != null) {
            // use the legacy mount point for the DRM framework
            String drmPath = path.replace("/storage/emulated/0", "/storage/emulated/legacy");
            ContentValues values = mDrmManagerClient.getMetadata(drmPath);
            int drmtype = values.getAsInteger("DRM-TYPE").intValue();
            if (drmtype == 3) {
                isForwardable = true;
            }
        }
        return isForwardable;
    }
}
