/*
 * Gates DRM handling on a region system property and a file-extension test, then defers to the
 * DrmManager singleton for mime types, rights checks, icon overlays and protection-info
 * broadcasts. Callers use these helpers to block sharing or forwarding of protected files, to
 * enable or disable menu items, to open protected media in a fixed viewer and to draw DRM-marked
 * thumbnails. DrmManager.init must have run before these calls; otherwise its methods return empty
 * strings, nulls or their default answers. The remaining helpers format dates, pick file-type
 * icons, build a calendar view intent, remove the app's task and read the sale-market flag that
 * SaleMarketReceiver sets.
 */
package com.oppo.filemanager.exp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.drm.DrmStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.ImageView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.dlna.helper.TypeHelper;
import com.oppo.util.OppoThailandCalendarUtil;
import com.oppo.widget.OppoOptionMenuBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class Utils {
    public static final String TAG = "exp_utils";
    public static String getDateStr(Context context, Date date) {     
        return OppoThailandCalendarUtil.OppoAndroidDateFormat.getDateFormat(context).format(date);        
    }
    
    public static boolean isDrmSupport() {
        // True only when the region property equals MX, ignoring case. An unset property reads as
        // CN, so DRM handling is off by default.
        return SystemProperties.get("persist.sys.oppo.region", "CN").equalsIgnoreCase("MX");
    }

    public static boolean isDrmFile(String str) {
        if(isDrmSupport()) {
            // Decides by extension alone, matching dcf or dm in any case: song.DCF gives true,
            // while a protected file renamed to .mp3 gives false. With DRM support off, every path
            // gives false.
            String ext = FilenameUtils.getExtension(str);
            if ((ext != null) && (ext.equalsIgnoreCase(DrmManager.EXT_DRM_CONTENT) || ext.equalsIgnoreCase(DrmManager.EXT_DRM_CONTENT_2))) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean isDrmFile(FileWrapper fileWrapper) {
        return isDrmFile(fileWrapper.getAbsolutePath());
    }
    
    public static boolean isNoShareForDrm(Activity activity,ArrayList<String> paths) {        
        // Stops at the first refused path, because the single-path overload has already shown a
        // toast and finished the activity by then. An empty list returns false.
        for (String path : paths) {            
            if (isNoShareForDrm(activity, path)) {
                return true;
            }
        }        
        return false;
    }
    
    public static boolean isNoShareForDrm(Activity activity,String path) {
        if(!isDrmSupport()) {
            return false;
        }
        
        // Refuses a DRM file whose DRM-TYPE metadata is not 3, and also refuses any unreadable
        // file, DRM or not. A null path is never refused.
        if (path != null && (isDrmFile(path) && !DrmManager.getInstance().isRightsValidForwardable(path) || !new FileWrapper(path).canRead())) {

            TOAST.SHORT_SHOW(activity,R.string.no_permission_for_drm);
            // Cancels the result and finishes the calling activity, so the share flow ends here
            // instead of going on with the blocked file.
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return true;
        }

        return false;
    }
    
    /*check right to set ringtones*/
    public static boolean isRightsSetRingtone(FileWrapper file) {
        String path = file.getAbsolutePath();
        // Non-DRM files may always be used as ringtones.
        if(!isDrmFile(file)) {
            return true;
        } else {            
            String origMimeType = DrmManager.getInstance().getOriginalMimeType(path);
            // A DRM file that is not audio returns false. DRM audio returns false when
            // isRightsStatusSetRingtone reports restricted play rights (a count above zero or a
            // nonzero rights status), and true otherwise.
            if(origMimeType.startsWith("audio/")) {
                if(origMimeType.startsWith("audio/") && DrmManager.getInstance().isRightsStatusSetRingtone(path)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        
        return true;
    }
    
    public static boolean openDrmFile(Context context,FileWrapper fileWrapper) {
        String path = fileWrapper.getAbsolutePath();
        // The original mime type of the protected content, not the dcf or dm extension, becomes
        // the intent type and selects the viewer below.
        String mimeType = DrmManager.getInstance().getOriginalMimeType(path);
        /*check rightsvalid to open file.if not,dont open the file.*/
        if(!DrmManager.getInstance().isRightsValidToOpen(context,path)) {
            // isRightsValidToOpen may already have broadcast a license request before this returns
            // false.
            return false;
        }
        Uri uri = Uri.fromFile(fileWrapper);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Log.d(TAG,"openDrmFile,Open file uri: " + uri);
        intent.setDataAndType(uri, mimeType);
        try {
            // Matches with contains. A mime type that matches none of the three leaves the intent
            // without a component, so the system resolves a handler.
            if(mimeType.contains("image/")){
                intent.setClassName("com.oppo.gallery3d","com.oppo.gallery3d.app.Gallery");
            }else if(mimeType.contains("video/")){
                intent.setClassName("com.oppo.video","com.oppo.video.mycenter.MoviePlayerActivity");
            }else if(mimeType.contains("audio/")){
                intent.setClassName("com.oppo.music","com.oppo.music.AuditionActivity");
            }
            context.startActivity(intent);

        } catch(ActivityNotFoundException e) {
            Log.w(TAG,"openDrmFile,Cannot open file: " + fileWrapper.getAbsolutePath());
        }
        // Returns true whenever the rights allowed the attempt, even when no activity was found
        // and only a warning was logged.
        return true;
    }
    
    public static void updateMenuBarStateDrm(int mCheckedItemCount,ArrayList<FileWrapper> mCheckedItems,OppoOptionMenuBar mMenuBar) {
        if (isDrmSupport()) {
            // Several selected items hide the protection-info item and a single DRM item shows it.
            // Zero items, or a single non-DRM item, leave the menu unchanged.
            if (mCheckedItemCount > 1) {
                mMenuBar.findMenuItem(R.id.action_drm_protection_info).setVisible(false);
            } else if (mCheckedItemCount == 1 && isDrmFile(mCheckedItems.get(0))) {
                mMenuBar.findMenuItem(R.id.action_drm_protection_info).setVisible(true);
                String origMimeType = DrmManager.getInstance().getOriginalMimeType(mCheckedItems.get(0).getAbsolutePath());
                // Set-as is disabled for DRM audio with restricted ringtone rights, and for DRM
                // images whose DRM-TYPE is above 1 or that are checked with no DRM client. Nothing
                // here enables it again.
                if (origMimeType.startsWith("audio/")
                        && DrmManager.getInstance().isRightsStatusSetRingtone(mCheckedItems.get(0).getAbsolutePath())) {
                    mMenuBar.findMenuItem(R.id.action_set_as).setEnabled(false);
                } else if (origMimeType.startsWith("image/")) {
                    if (DrmManager.getInstance().isRightsStatusSetWallPaper(mCheckedItems.get(0).getAbsolutePath())) {
                        mMenuBar.findMenuItem(R.id.action_set_as).setEnabled(false);
                    }
                }
            }
        }
    }
    
    public static void performExpCases(int menuId,Activity activity,ArrayList<FileWrapper> mCheckedItems) {        
        switch (menuId) {
            case R.id.action_drm_protection_info:
                // Acts only on a single DRM file that is not a directory, and only with DRM
                // support on. Any other selection or menu id does nothing.
                if (isDrmSupport() && mCheckedItems != null && mCheckedItems.size() == 1
                        && !mCheckedItems.get(0).isDirectory() && isDrmFile(mCheckedItems.get(0))) {
                    DrmManager.getInstance().showProtectionInfoDialog(activity,mCheckedItems.get(0).getAbsolutePath());
                }
                return;
        }
    }
    
    public static boolean performExpCases(int type,Uri uri,Intent intent) {        
        switch (type) {
            // calendar file types
            case 8192:
            case 16384:
                // Fills the caller's intent in place as a text/calendar view. True tells the
                // caller the intent is ready; false means the type was not handled and the intent
                // is untouched.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri,"text/calendar");
                return true;
        }
        
        return false;
    }
    
    public static boolean showForbiddenDialog(Context context,FileWrapper fileWrapper) {
        if(!isDrmSupport()) {
            return false;
        }
        // Evaluated as (DRM and not forwardable) or unreadable, so an unreadable non-DRM file also
        // gets the dialog. Unlike isNoShareForDrm, the activity keeps running.
        if(isDrmFile(fileWrapper.getAbsolutePath()) && !DrmManager.getInstance().isRightsValidForwardable(fileWrapper.getAbsolutePath()) || !fileWrapper.canRead()) {        
            showForbiddenDialog(context);
            return true;
        }
        return false;        
    }
    
    public static boolean showForbiddenDialog(Context context,ArrayList<Uri> uris) {
        if(!isDrmSupport()) {
            return false;
        }
        for(Uri uri : uris) {
            Log.v(TAG,"foreach uri=  " + uri);
            String path = null;
            // For content URIs the file path is read from the _data column of the first row. A
            // failed or empty query leaves the path null.
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(
                            uri, new String[] {"_data"}, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        path = cursor.getString(0);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (null == path) {
                // Falls back to the URI's own path, which is the file path for file URIs.
                path = uri.getPath();
            } 
            // Only the DRM forwardable test applies here, with no readability check. The first
            // refused URI shows the dialog and ends the loop, and an empty list returns false.
            if(isDrmFile(path) && !DrmManager.getInstance().isRightsValidForwardable(path)) {
                showForbiddenDialog(context);
                return true;
            }            
        }
        
        return false;
    }
    
    //status: 0 normal  1 play  2 stop
    public static boolean exchangeDrmThumbnail(Context context,String path,ImageView imageview,boolean hasPlay,boolean isSetRing,int status) {
        // Returns false without touching the view when DRM is off or the path lacks a DRM
        // extension, so the caller draws its normal icon.
        if(!isDrmSupport() || !isDrmFile(path)) {
            return false;
        }
        
        int type = TypeHelper.getTypeByPath(path);
        // Play and pause icons are used only when both flags are set and the type is one that
        // getClassifyDrawableId maps to the audio icon. Every other case overlays the plain type
        // icon.
        if(isSetRing && hasPlay) {
            // audio file types
            if(type == 8 || type == 134217728 || type == 67108864) {
                // While playing (1) the pause icon is drawn, and when stopped (2) the play icon is
                // drawn. Any other status draws nothing but still returns true.
                switch(status) {
                case 0:
                    exchangeDrmThumbnail(context,path,imageview,(Bitmap)null);
                    break;
                case 1:
                    exchangeDrmThumbnail(context,path,imageview,BitmapFactory.decodeResource(context.getResources(), R.drawable.music_pause));
                    break;
                case 2:
                    exchangeDrmThumbnail(context,path,imageview,BitmapFactory.decodeResource(context.getResources(), R.drawable.music_play));
                    break;
                }
            } else {
                exchangeDrmThumbnail(context,path,imageview,(Bitmap)null);
            }
        } else {
            exchangeDrmThumbnail(context,path,imageview,(Bitmap)null);
        }
        
        return true;
    }
    
    public static boolean exchangeDrmThumbnail(Context context,String path,ImageView imageview,Bitmap iconBitmap) {
        if(!isDrmSupport() || !isDrmFile(path)) {
            return false;
        }
        
        Bitmap bMap = null;
        int type = TypeHelper.getTypeByPath(path);
        // The action passed to the overlay follows the original content's mime type through
        // getMediaActionType.
        String origMimeType = DrmManager.getInstance().getOriginalMimeType(path);
        int actionid = getMediaActionType(origMimeType);
        // A null icon overlays the type's classify drawable, and a supplied icon is first scaled
        // to the image-icon size. The result is null when there is no DRM client, and setting a
        // null bitmap clears the view.
        if(iconBitmap == null) {
            bMap =  DrmManager.getInstance().overlayDrmIconSkew(context.getResources(), path, actionid, getClassifyDrawableId(context,type));
        } else {
            bMap =  DrmManager.getInstance().overlayDrmIconSkew(context.getResources(), path, actionid, resizeBitmap(context,iconBitmap));
        }        
        imageview.setImageBitmap(bMap);
        return true;
    }
    
    // the DRM action that opens a file of this mime type
    private static int getMediaActionType(String mimeType) {
        // An empty mime type, which getOriginalMimeType returns on failure, falls through to
        // DEFAULT like any unknown type.
        if (mimeType == null) {
            return DrmStore.Action.DEFAULT;
        }
        if (mimeType.startsWith("audio/") || mimeType.startsWith("video/")) {
            return DrmStore.Action.PLAY;
        }
        return mimeType.startsWith("image/") ? DrmStore.Action.DISPLAY : DrmStore.Action.DEFAULT;
    }

    private static void showForbiddenDialog(Context context) {
        // Offers one dismiss button with no listener, so closing the dialog only hides it.
        new AlertDialog.Builder(context,201523207).setTitle(R.string.drm_beam_forbidden_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.drm_beam_forbidden_message)
                .setNegativeButton(R.string.alert_dialog_yes, null)
                .show();
    }
    
    // maps a TypeHelper file type to its icon
    public static int getClassifyDrawableId(Context context,int type) {             
        // Types not listed, such as 1, fall back to the generic file icon. Several types share an
        // icon: 8, 67108864 and 134217728 all give the audio icon.
        int id = R.drawable.file_other_icon;
        switch(type) {
        case 2:
            id = R.drawable.file_folder_icon;
            break;
        case 3:
        case 5:
        case 524288:
        case 268435456:
            id = R.drawable.file_ebook_icon;
            break;
        case 4:
            id = R.drawable.file_image_icon;
            break;
        case 8:
        case 67108864:
        case 134217728:
            id = R.drawable.file_audio_icon;
            break;
        case 16:
            id = R.drawable.file_video_icon;
            break;
        case 32:
            id = R.drawable.file_theme_icon;
            break;
        case 64:
            id = R.drawable.file_apk_icon;
            break;
        case 128:
        case 536870912:
        case 1073741824:
            id = R.drawable.file_compress_icon;
            break; 
        case 256:
            id = R.drawable.file_html_icon;
            break;
        case 512:
            id = R.drawable.file_txt_icon;
            break;
        case 1024:
            id = R.drawable.file_lrc_icon;
            break;
        case 2048:
        case 4096:
            id = R.drawable.file_vcard_icon;
            break;
        case 8192:
        case 16384:
            id = R.drawable.file_calendar_icon;
            break;
        case 32768:
        case 1048576:
            id = R.drawable.file_doc_icon;
            break;
        case 2097152:
        case 4194304:
            id = R.drawable.file_excel_icon;
            break;
        case 8388608:
        case 16777216:
            id = R.drawable.file_ppt_icon;
            break;
        case 33554432:
            id = R.drawable.file_pdf_icon;
            break;
        }
        
        return id;
    }
    
    private static Bitmap resizeBitmap(Context context,Bitmap bit) {
        Matrix matrix = new Matrix();
        Drawable dr = context.getResources().getDrawable(R.drawable.file_image_icon);
        // Scales each axis separately to the image icon's intrinsic size, so the aspect ratio is
        // not kept. For example, a 120x60 bitmap against a 96x96 icon gets factors of 0.8 and 1.6
        // and comes out 96x96.
        float scaleWidth = (float)dr.getIntrinsicWidth() / bit.getWidth();
        float scaleHeight = (float)dr.getIntrinsicHeight() / bit.getHeight();
       
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on, which smooths the scaled pixels.
        return Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
    }
    
    public static void removeFileManagerTask(Context context) {
        String packageName = "com.oppo.filemanager";
        ActivityManager mgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 30 running tasks and stops at the first whose base activity is in this
        // package. It then finishes and removes the app task that has the same id.
        List<ActivityManager.RunningTaskInfo> taskList = mgr.getRunningTasks(30); 
        for(ActivityManager.RunningTaskInfo taskinfo : taskList) {
            String tmp = taskinfo.baseActivity.getPackageName();  
            if(packageName.equals(tmp)) {
                // getAppTasks lists only this app's own tasks, so matching the running-task id
                // gives a handle that can finish that task.
                for (ActivityManager.AppTask task : mgr.getAppTasks()) {
                    if (task.getTaskInfo().id == taskinfo.id) {
                        task.finishAndRemoveTask();
                    }
                }
                break;
            }
        }
    }
    
     public static boolean isForSaleMarket(Context context){
         boolean isSaleMarketModel = false;
         
         SharedPreferences sharedPreferences = context.getSharedPreferences("salemarket_model",Context.MODE_PRIVATE);
         // Reads the flag that SaleMarketReceiver writes. It stays false until a screensaver-on
         // broadcast has been received.
         isSaleMarketModel = sharedPreferences.getBoolean("is_salemarket_model",false);
         
         return isSaleMarketModel;
     }
}
