/*
 * Collects static helpers for a file manager: a process-wide clipboard of FileWrapper items,
 * byte-size and date text, storage state and capacity queries, and intent builders for sharing,
 * opening, installing, uninstalling and desktop shortcuts. The storage helpers feed one another:
 * getStorageByPath picks the volume a path lies on, checkStorageState and checkStorageStateInt
 * read that volume's state, and byteCountToDisplaySize renders the StatFs byte counts. openFile
 * maps a path's type code to an intent, and for video builds a playlist through getSearchFile or
 * getSpecialFile, which also set the shared mPlayIndex. openFile can also set isOverridAnim, which
 * onPause and onResume act on through the Activity stored by setActivity. Sizes and counts are
 * saved in the private SharedPreferences file "record".
 */
package com.oppo.filemanager.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.dlna.helper.TypeHelper;
import com.oppo.filemanager.view.FileSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Utils {
    private static final String TAG = "Utils";
    /**
     * Binary units held as floats: ONE_KB is 1024, ONE_MB 1,048,576 and ONE_GB 1,073,741,824, so
     * byte counts are divided in floating point by byteCountToDisplaySize.
     */
    public static final float ONE_KB = 1024F;
    public static final float ONE_MB = ONE_KB * ONE_KB;
    public static final float ONE_GB = ONE_KB * ONE_KB * ONE_KB;
    public static final String SIZE_FORMAT_STR = "#0.00";
    /**
     * Always prints two decimals, so 1.5 becomes "1.50"; the decimal separator follows the default
     * locale, which format() checks for as well as ".".
     */
    public static final DecimalFormat SIZE_FORMAT = new DecimalFormat(SIZE_FORMAT_STR);
    public static final String DATE_FORMAT_STR = "yyyy-MM-dd";
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STR);
    /**
     * Written by setOperatingFlag and read by isOperating; no method in this class reads it
     * itself.
     */
    private static boolean mOperating = false;
    private static int mFirstPosition = 0;
    private static int mBatteryLeft = 0;
    /**
     * A null clipboard and an empty list both count as empty; clearClipBoard resets the field to
     * null rather than leaving an empty list.
     */
    private static ArrayList<FileWrapper> mClipBoard = null;
    /**
     * Keys of the two-entry map returned by checkStorageState: the int state and the status text.
     */
    public static final String MEDIA_STATE_INT = "media_state_int";
    public static final String MEDIA_STATUS_STR = "media_status_str";
    /**
     * Despite the PROPERTY prefix, both names are passed to PackageManager.hasSystemFeature, not
     * read as system properties.
     */
    private static final String PROPERTY_KEY_OPPO_ROM = "oppo.sw.solution.rom";
    private static final String PROPERTY_KEY_OPPO_DEV = "oppo.sw.solution.device";
    private static int mPasteFlag = 0;
    /**
     * Position of the chosen file in the audio playlist built by getSearchFile or getSpecialFile;
     * each call resets it to 0 before it scans.
     */
    private static int mPlayIndex = 0;
    /**
     * Set by openFile for most file types; onResume clears it after use, while onPause only reads
     * it.
     */
    private static boolean isOverridAnim = false;
    /**
     * Static Activity reference used only to override transitions; it stays set until setActivity
     * is called again.
     */
    private static Activity mActivity;
    
    /**
     * Stored for other classes; nothing in this class reads the battery level.
     */
    public static void setBatteryLeft(int batteryLeft) {
        mBatteryLeft = batteryLeft;
    }
    
    public static int getBatteryLeft() {
        return mBatteryLeft;
    }
    
    public static ArrayList<FileWrapper> getClipBoardData() {
        return mClipBoard;
    }
    
    /**
     * Returns 0 for both a null and an empty clipboard, so callers need no null check.
     */
    public static int getClipBoardDataCount() {
        return (isClipBoardEmpty()) ? 0 : mClipBoard.size();
    }

    public static boolean isClipBoardEmpty() {
        return mClipBoard == null || mClipBoard.isEmpty();
    }

    /**
     * Empties the list before dropping it, so any caller still holding the list from
     * getClipBoardData sees it empty too.
     */
    public static void clearClipBoard() {
        if (mClipBoard != null) {
            mClipBoard.clear();
            mClipBoard = null;
        }
    }

    /**
     * Merges rather than replaces: items equal to ones already held are removed first, so
     * re-copying a file does not duplicate it and moves it to the end. Example: clipboard [a, b]
     * plus data [b, c] gives [a, b, c].
     */
    public static void addDataToClipBoard(ArrayList<FileWrapper> data) {
        if (mClipBoard == null) {
            mClipBoard = (new ArrayList<FileWrapper>());
        }
        
        // On a newly created list removeAll has nothing to remove, so the size check only skips
        // that pass.
        if (mClipBoard.size() > 0) {
            mClipBoard.removeAll(data);
        }
        mClipBoard.addAll(data);
    }

    /**
     * Replaces the clipboard with a shallow copy of data: later adds or removes on the caller's
     * list do not reach it, but the FileWrapper objects are shared.
     */
    public static void cloneDataToClipBoard(ArrayList<FileWrapper> data) {
        mClipBoard = (ArrayList<FileWrapper>)data.clone();
    }
    
    /**
     * Chooses the largest unit whose quotient is strictly above 1. Example: 1536 bytes gives 1.5
     * KB and "1.50KB", but exactly 1024 bytes gives a quotient of 1.0, which fails the test, so it
     * falls through to the byte branch and shows "1024B" (or "1024.00B" after format()).
     */
    public static String byteCountToDisplaySize(long size) {
        String displaySize;
        float tmp = size / ONE_GB;
        if(tmp > 1) {
            displaySize = format(SIZE_FORMAT.format(tmp) + "GB", "GB");
        } else {
            tmp = size / ONE_MB;
            if(tmp > 1) {
                displaySize = format(SIZE_FORMAT.format(tmp) + "MB", "MB");
            } else {
                tmp = size / ONE_KB;
                if(tmp > 1) {
                    displaySize = format(SIZE_FORMAT.format(tmp) + "KB", "KB");
                } else {
                    // Both arms of the inner choice yield the same digits except that zero becomes
                    // "0.00"; with isExpROM() false, 512 becomes "512B" here and then "512.00B" in
                    // format(), while 0 stays "0.00B".
                    displaySize = (isExpROM() ? String.valueOf(size) : ((size == 0) ? "0.00" : String.valueOf(size))) + "B";
                    displaySize = format(displaySize, "B");
                }
            }
        }
        return displaySize;
    }
    
    /**
     * Adds ".00" before the unit only when isExpROM() is false and the text has neither "." nor
     * the locale's decimal separator. This covers the plain byte counts, such as "512B". Text from
     * SIZE_FORMAT, such as "1,50KB" under a comma locale, already has a separator and is left
     * unchanged.
     */
    private static String format(String display, String unit) {
        if (!isExpROM() && !display.contains(".")
                && display.indexOf(SIZE_FORMAT.getDecimalFormatSymbols().getDecimalSeparator()) < 0) {
            display = display.substring(0, display.indexOf(unit)) + ".00" + unit;
        }
        return display;
    }

    /**
     * Joins the localized total and available labels with the two StatFs sizes of the volume at
     * path; a path StatFs rejects shows 0 for both sizes.
     */
    public static String formatStorageDetail(Context context, String path) {
        return context.getResources().getString(R.string.total) + Utils.byteCountToDisplaySize(Utils.getStorageTotalSize(path))
                + " " + context.getResources().getString(R.string.available) + Utils.byteCountToDisplaySize(Utils.getStorageAvailableSize(path));
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating: 7 dp at density 1.5 is 10.5, plus 0.5 is
     * 11.0, so 11 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * Does nothing when editText is null; otherwise the window token of that view tells the input
     * method manager which window's keyboard to hide.
     */
    public static void hideIme(Context context, EditText editText) {
        EditText inputBox = editText;
        InputMethodManager imeMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputBox) {
            imeMgr.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);
        }
    }
    
    /**
     * Returns an empty map when context or path is null. Otherwise the map holds state 0 for
     * mounted or read-only mounted and -1 for anything else, plus a localized message naming the
     * volume for the recognised unmounted states, or null when mounted.
     */
    public static Map<String, Object> checkStorageState(Context context, String path) {
        int media_state = -1;
        HashMap<String, Object> hashMap = new HashMap<String, Object>(2);
        
        if (context != null && path != null) {
            String result;
            String tip;
            String media_status;

            // Only code 1 means external; codes 0 and 2 from getStorageByPath both read the
            // internal volume's state.
            if (1 == Utils.getStorageByPath(context, path)) {
                result = Environment.getExternalSdState(context);
                tip = context.getResources().getString(R.string.storage_external);
            } else {
                result = Environment.getInternalSdState(context);
                tip = context.getResources().getString(R.string.storage_internal);
            }

            Log.d("checkStorage, result = " + result);
            
            if (result.equals("mounted")) {
                media_state = 0;                
                media_status = null;
            } else if (result.equals("mounted_ro")) {
                media_state = 0;
                media_status = null;
            } else if (result.equals("unmounted")) {
                media_status = context.getResources().getString(R.string.storage_unmounted, tip);
                media_state = -1;
            } else if (result.equals("removed")) {
                media_status = context.getResources().getString(R.string.storage_removed, tip);
                media_state = -1;
            } else if (result.equals("nofs")) {
                media_status = context.getResources().getString(R.string.storage_nofs, tip);
                media_state = -1;
            } else if (result.equals("shared")) { 
                media_status = context.getResources().getString(R.string.storage_unmounted, tip);
                media_state = -1;
            } else if (result.equals("bad_removal")) {
                media_status = context.getResources().getString(R.string.storage_removed, tip);
                media_state = -1;
            } else if (result.equals("checking")) {
                media_status = context.getResources().getString(R.string.storage_checking, tip);
                media_state = -1;
            } else if (result.equals("unmountable")) {
                media_status = context.getResources().getString(R.string.storage_unmounted, tip);
                media_state = -1;
            } else {
                // An unrecognised state string still reports -1, from the initial value, with this
                // marker text instead of a localized message.
                media_status = "MEDIA_NONE";
            }
            
            Log.v("checkStorage, result = " + media_status);
            
            hashMap.put(MEDIA_STATE_INT, media_state);
            hashMap.put(MEDIA_STATUS_STR, media_status);
        }
        
        return hashMap;
    }

    /**
     * Applies the same volume choice and mounted test as checkStorageState but returns only the
     * int, and does not build any messages: 0 for "mounted" or "mounted_ro", -1 for every other
     * state and for null input.
     */
    public static int checkStorageStateInt(Context context, String path) {
        int media_state = -1;
        
        if (context != null && path != null) {
            String result;

            if (1 == Utils.getStorageByPath(context, path)) {
                result = Environment.getExternalSdState(context);
            } else {
                result = Environment.getInternalSdState(context);
            }
            
            if (result.equals("mounted")) {
                media_state = 0;
            } else if (result.equals("mounted_ro")) {
                media_state = 0;
            }
        }
        
        return media_state;
    }

    public static String formatDetail(FileWrapper file, Context context) {
        final Date date = new Date(file.lastModified());
        SimpleDateFormat datefm = null;
        // Uses the system date-format setting when one is set; an empty setting, or a pattern
        // SimpleDateFormat rejects with IllegalArgumentException, falls back to yyyy-MM-dd.
        String timeformat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(timeformat)) {
            datefm = new SimpleDateFormat(DATE_FORMAT_STR);
        } else {
            try {
                datefm = new SimpleDateFormat(timeformat);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();

                datefm = new SimpleDateFormat(DATE_FORMAT_STR);
            }
        }
        String datetime = datefm.format(date);
        
        datetime = com.oppo.filemanager.exp.Utils.getDateStr(context, date);
        
        // A missing file yields an empty string whatever date was computed above; directories get
        // the date followed by five spaces and no size.
        if (!file.exists()) {
            return "";
        }

        return datetime + "     " + (file.isDirectory() ? "" : byteCountToDisplaySize(file.length()));
    }

    /**
     * Multiplies in long arithmetic, because blockSize and availableBlocks are longs, so 4096-byte
     * blocks times 1,000,000 blocks gives 4,096,000,000 without int overflow. A path StatFs
     * rejects returns 0.
     */
    public static long getStorageAvailableSize(String path) {
        long blockSize = 0L;
        long availableBlocks = 0L;
        try {
            final StatFs stat = new StatFs(path);
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } catch(IllegalArgumentException ex) {
            Log.e(TAG, "getStorageAvailableSize exception catch");
            ex.printStackTrace();
            blockSize = 0L;
            availableBlocks = 0L;
        }
        return blockSize * availableBlocks; 
    }

    /**
     * Same block-size product as getStorageAvailableSize but over all blocks; a rejected path also
     * returns 0.
     */
    public static long getStorageTotalSize(String path) {
        long blockSize = 0L;
        long totalBlocks = 0L;
        try {
            final StatFs stat = new StatFs(path);
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        } catch(IllegalArgumentException ex) {
            Log.e(TAG, "getStorageTotalSize exception catch");
            ex.printStackTrace();
            blockSize = 0L;
            totalBlocks = 0L;
        }
        return blockSize * totalBlocks; 
    }

    /**
     * Builds the target intent, then wraps it in a broadcast asking the launcher to add a shortcut
     * named after the file's base name, with duplicates refused. Directories get the browse
     * action; a file whose type has no MIME type shows a toast and returns before any broadcast is
     * sent.
     */
    public static void setDesktopShortCut(Context mContext, FileWrapper file) {
        Intent shortcutIntent = null;
        int type = file.getType();
        
        if (file.isDirectory()) {
            shortcutIntent = new Intent("ACTION_FILEMANAGER_BROWSE");
        } else {
            Uri uri = Uri.fromFile(file);
            String mType = TypeHelper.getMimeType(type);
            
            if (mType == null) {
                TOAST.SHORT_SHOW(mContext, R.string.no_support_desktop_shortcut);
                
                return;
            }
            
            shortcutIntent = new Intent(android.content.Intent.ACTION_VIEW);
            shortcutIntent.setDataAndType(uri, mType);
        }
        
        Intent send = new Intent();
        // These extras go on the shortcut's own intent, so whatever activity the shortcut later
        // starts receives the path and the type code.
        shortcutIntent.putExtra("CurrentDir", file.getAbsolutePath());
        shortcutIntent.putExtra("Type", type);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        send.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        send.putExtra(Intent.EXTRA_SHORTCUT_NAME, file.getBaseName());
        send.setAction("com.android.launcher.action.INSTALL_FILE_SHORTCUT");
        send.putExtra("duplicate", false);
        
        Log.d("set broadcast, com.android.launcher.action.INSTALL_FILE_SHORTCUT");
        
        mContext.sendBroadcast(send);
    }

    /**
     * Replaces a volume root at the start of path with the localized internal or external label.
     * When the path lies under both roots, the root nested inside the other is replaced, because
     * it is the longer and more specific match.
     */
    public static String getVirtualPathString(Context context, String path) {
        String internalPath = Environment.getInternalSdPath(context);
        String externalPath = Environment.getExternalSdPath(context);
        
        Log.v(TAG, "internalPath = " + internalPath);
        Log.v(TAG, "externalPath = " + externalPath);

        boolean flagi = path.startsWith(internalPath);
        boolean flage = false;

        if (externalPath == null) {
            flage = false;
        } else {
            flage = path.startsWith(externalPath);
        }
        
        String result;
        
        Log.v(TAG, "flagi = " + flagi);
        Log.v(TAG, "flage = " + flage);
        
        if (flagi && flage) {
            if (internalPath.startsWith(externalPath)) {
                //external is parent of internal
                result = path.replace(internalPath, context.getResources().getString(R.string.storage_internal));
            } else {
                //internal is parent of external
                result = path.replace(externalPath, context.getResources().getString(R.string.storage_external));
            }
        } else if (flagi) {
            result = path.replace(internalPath, context.getResources().getString(R.string.storage_internal));
        } else if (flage) {
            result = path.replace(externalPath, context.getResources().getString(R.string.storage_external));
        } else {
            // Paths under neither root are shown relative to the PathHelper root; the +1 drops the
            // separator, so root "/mnt" and path "/mnt/usb" give "usb". The path must be longer
            // than the root, or substring throws.
            result = path.substring(new PathHelper(context).getRootPath().length() + 1);
        }
        
        return result;
    }

    /**
     * share one file.
     * 
     * @param file
     *            The file to share.
     */
    public static boolean share(Context context, FileWrapper file) {
        // Returns false for a null context or file, a missing file, or when the forbidden-file
        // dialog is shown; true only once the chooser activity has been started.
        boolean result = false;
        if (context != null && file != null && file.exists()) {
            if (com.oppo.filemanager.exp.Utils.showForbiddenDialog(context, file)){
                // file forbidden happened...
                return result;
            }
            
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            int type = file.getType();
            Uri uri = null;
            if(TypeHelper.isMediaType(type)) {
                uri = MediaHelper.getUri(context, file);
            }

            if(uri == null) {
                uri = Uri.fromFile(new File(file.getAbsolutePath()));
            }

            String mStr = TypeHelper.getMimeType(type);
            if (mStr == null) {
                mStr = "*/*";
            }

            intent.setType(mStr);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            try {
                context.startActivity(Intent.createChooser(intent, context.getText(R.string.menu_file_list_share)));
                result = true;
            } catch (ActivityNotFoundException ex) {
                TOAST.SHORT_SHOW(context, R.string.toast_share_failture);
            }
        } else {
            Log.e(TAG, "the file which is shared does not exists");
        }
        return result;
    }

    /**
     * share multiple files
     * 
     * @param uris
     *            the files to share
     */
    public static boolean share(Context context, ArrayList<Uri> uris) {
        // No MIME type is set and no forbidden-file check is made, unlike the three-argument
        // overload; a null or empty list returns false at once.
        boolean result = false;
        if (uris == null || uris.size() == 0) {
            return result;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        
        try {
            context.startActivity(Intent.createChooser(intent, context.getText(R.string.menu_file_list_share)));
            result = true;
        } catch (ActivityNotFoundException ex) {
            TOAST.SHORT_SHOW(context, R.string.toast_share_failture);
        }
        return result;
    }

    /**
     * share multiple files.
     * 
     * @param uris
     *            the files to share
     * @param mimeType
     *            the share mimetype
     */
    public static boolean share(Context context, ArrayList<Uri> uris, String mimeType) {
        boolean result = false;

        if (uris == null || uris.size() == 0) {
            return result;
        }

        // The forbidden-file check runs over the whole list before any intent is built, so one
        // forbidden item stops the whole share.
        if (com.oppo.filemanager.exp.Utils.showForbiddenDialog(context, uris)){
            // file forbidden happened...
            return result;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mimeType);
        intent.putParcelableArrayListExtra (Intent.EXTRA_STREAM, uris);
        
        try {
            context.startActivity(Intent.createChooser(intent, context.getText(R.string.menu_file_list_share)));
            result = true;
        } catch (ActivityNotFoundException ex) {
            TOAST.SHORT_SHOW(context, R.string.toast_share_failture);
        }
        return result;
    }

    /**
     * open a file according to the type
     * 
     * @param file
     *            the file to open
     */
    public static boolean openFile(Context context, FileWrapper file, ArrayList<FileWrapper> fileLists, boolean isSearch) {
        // Delegates with from = 2, which the five-argument overload's doc calls the browser
        // source; it picks the browser sort mode for images.
        return openFile(context, file, fileLists, isSearch, 2);
    }

    /**
     * open a file according to the type
     * 
     * @param file
     *            the file to open
     * @param isSearch
     *            Identify it is from search list
     * @param from
     *            where the file is opened from (1 category, 2 browser)
     */
    public static boolean openFile(Context context, FileWrapper file, ArrayList<FileWrapper> fileLists, boolean isSearch, int from) {
        // Rejects null files and directories silently, shows a toast for missing files, and hands
        // DRM files to the exp helper. Other files get an action and MIME type chosen from the
        // path's type code. Returns true only when startActivity succeeds.
        boolean hasOpened = false;
        
        if (file == null || file.isDirectory()) {
            Log.e(TAG,"file == null or file is a directory");
            return false;
        }
        
        if(!file.exists()) {
            TOAST.SHORT_SHOW(context, R.string.toast_file_not_exist);
            return false;
        }else if (com.oppo.filemanager.exp.Utils.isDrmSupport() && com.oppo.filemanager.exp.Utils.isDrmFile(file.getAbsolutePath())){
            // open drm file
            return com.oppo.filemanager.exp.Utils.openDrmFile(context, file);
        }
        String path = file.getPath();
        Intent intent = new Intent();
        Uri tempUri = Uri.fromFile(file);
        // The type comes from the path via TypeHelper.getTypeByPath, not from file.getType(), so
        // the extension decides how the file is opened.
        int type = TypeHelper.getTypeByPath(path);
        
        /* find a matched fileLists */
        boolean isSearchFileList = isSearch;

        switch(type) {
        // plain text types
        case 3:
        case 5:
        case 512:
        case 1024:
        case 524288:
        {
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(tempUri, "text/plain");
            isOverridAnim = true;
            break;
        }
        // image
        case 4: {
            // The viewer receives the source and the sort mode saved for that source, letting it
            // order neighbouring images as the list did; a source other than 1 or 2 sends order 0.
            intent.putExtra("file-manager-type", from);
            int order = 0;
            if(from == 1){
                order = FileSettings.getSharedSortMode(context, "category");
            }else if(from == 2) {
                order = FileSettings.getSharedSortMode(context, "browser");
            }
            
            intent.putExtra("file-manager-order", order);
            
            Log.v("Utils", "fromType = " + from + "// mode = " + order);
            
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(tempUri, "image/*");
            isOverridAnim = true;
            break;
        }
        // audio
        case 8:
        case 67108864:
        case 134217728:
        {
            Log.v("listen one song");
            // When isCmcc is true, a dedicated play action is used and the new-task flag is added
            // here, because the common flag step below skips audio types.
            if (isCmcc(context)) { 
                intent.setAction("com.oppo.music.action_file_play");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setAction(android.content.Intent.ACTION_VIEW);
            }
            tempUri = Uri.fromFile(file);
            intent.setDataAndType(tempUri, "audio/*");
            break;
        }
        // video
        case 16: {
            intent.setAction(android.content.Intent.ACTION_VIEW);
            tempUri = Uri.fromFile(file);
            intent.setDataAndType(tempUri, "video/*");

            // add m_files to play
            File parentFile = file.getParentFile();
            String[] videoFiles;
            // Search results build the playlist from the list passed in; otherwise it is built
            // from the file's sibling files on disk.
            if (isSearchFileList) {
                videoFiles = getSearchFile(type, file, fileLists);
            } else {
                videoFiles = getSpecialFile(parentFile, file, type);
            }

            // A null playlist (bad inputs or an unreadable folder) makes openFile return false
            // without any toast.
            if (videoFiles == null) {
                return false;
            }
            
            Log.e("audioFiles.length = " + videoFiles.length);
            intent.putExtra("mfiles", videoFiles);

            isOverridAnim = true;
            break;
        }
        // theme
        case 32:{
            // The theme preview gets the path only as an extra, with no data Uri or MIME type.
            intent.setAction("android.intent.action.OPPO_PREVIEW_THEME");
            intent.putExtra("oppo_preview_theme_path", path);
            break;
        }
        // apk
        case 64:{
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(tempUri, "application/vnd.android.package-archive");
            isOverridAnim = true;
            break;
        }
        // html
        case 256:{
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(tempUri, "text/html");
            isOverridAnim = true;
            break;
        }
        // vmsg
        case 7:{
            // These three cases set only a MIME type and put the path string, not a Uri, in
            // EXTRA_STREAM; the receiver must read the path from that extra.
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setType("text/x-vmsg");
            intent.putExtra(Intent.EXTRA_STREAM, path);
            break;
            
        }
        // csv
        case 2048: {
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setType("text/comma-separated-values");
            intent.putExtra(Intent.EXTRA_STREAM, path);
            break;
        }
        // vcard
        case 4096: {
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setType("text/x-vcard");
            intent.putExtra(Intent.EXTRA_STREAM, path);
            break;
        }
        // word
        case 32768:
        case 1048576: {
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(tempUri, "application/vnd.ms-word");
            isOverridAnim = true;
            break;
        }
        // excel
        case 2097152:
        case 4194304: {
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(tempUri, "application/vnd.ms-excel");
            isOverridAnim = true;
            break;
        }
        // powerpoint
        case 8388608:
        case 16777216:{
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(tempUri, "application/vnd.ms-powerpoint");
            isOverridAnim = true;
            break;
        }
        // pdf
        case 33554432:{
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(tempUri, "application/pdf");
            isOverridAnim = true;
            break;
        }
        // opened by the reader app
        case 268435456: {
            intent.setAction("com.oppo.reader.textbrowser");
            intent.setDataAndType(tempUri, "text/txt");
            isOverridAnim = true;
            break;
        }

        default:{
            // Unlisted type codes get one more chance from the exp helper, which may fill in the
            // intent; if it declines, a toast is shown and false returned.
            if (!com.oppo.filemanager.exp.Utils.performExpCases(type, tempUri, intent)){
                TOAST.SHORT_SHOW(context, R.string.no_support_open);
                return false;
            }
        }
        
        }
        
        // Every type except image (4) and the three audio codes gets a new task; the isCmcc audio
        // branch added the flag itself.
        if (type != 8 && type != 67108864 && 
            type != 134217728 && type != 4) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        // Any exception from startActivity, not only a missing handler, becomes the same toast and
        // a false result.
        try {
            context.startActivity(intent);
            hasOpened = true;
        }
        catch (ActivityNotFoundException e) {
            Log.e("activity not found to open image file");
            
            TOAST.SHORT_SHOW(context, R.string.no_support_open);
        } catch (Exception e) {
            Log.e("activity not found to open image file");
            
            TOAST.SHORT_SHOW(context, R.string.no_support_open);
        }

        return hasOpened;
    }
    
    /**
     * Filters the given list by each entry's stored type: code 8 matches only 8, 16 only 16, and
     * 67108864 or 134217728 match each other. For the audio codes, j counts matches, so j - 1 is
     * the chosen file's index; for [a.mp3, v.mp4, b.mp3] opening b gives [a, b] and mPlayIndex 1.
     * Null input or another type returns null.
     */
    private static String[] getSearchFile(int type, FileWrapper file, ArrayList<FileWrapper> fileLists) {
        String[] selected = null;
        
        mPlayIndex = 0;

        if (fileLists == null || file == null) {
            return selected;
        }
        
        ArrayList<String> files = new ArrayList<String>();
        int count = fileLists.size();
        int j =0;
        switch (type) {
        case 8:
            for(int i = 0; i < count; i++){
                FileWrapper f = fileLists.get(i);
                if (8 == f.getType()) {
                    files.add(f.getAbsolutePath());
                    j++;
                    if (f.getAbsolutePath().equals(file.getAbsolutePath())) {
                        mPlayIndex = j - 1;
                    }
                }
            }
            break;
            
        case 16:
            for (int i = 0; i < count; i++) {
                FileWrapper f = fileLists.get(i);
                if (16 == f.getType()) {
                    files.add(f.getAbsolutePath());
                }
            }
            break;
            
        case 67108864:
        case 134217728:
            for (int i = 0; i < count; i++) {
                FileWrapper f = fileLists.get(i);
                if (134217728 == f.getType() || 67108864 == f.getType()) {
                    files.add(f.getAbsolutePath());
                    j++;
                    if (f.getAbsolutePath().equals(file.getAbsolutePath())) {
                        mPlayIndex = j - 1;
                    }
                }
            }
            break;
        default:
            return selected;
        }
        
        // put the current file first in the list
        if (type != 8 && type != 67108864 && type != 134217728) {
            files.remove(file.getPath());
            files.add(0, file.getPath());
        }
        // Passing a zero-length array lets toArray allocate a String[] of the exact size.
        String[] audioArray = new String[0];
        selected = files.toArray(audioArray);
        return selected;
    }
    
    /**
     * Same filtering and ordering as getSearchFile, but it scans the parent directory and takes
     * each sibling's type from its path. A null parent, or a null listing from File.listFiles (not
     * a directory or an I/O error), returns null. Here mPlayIndex is reset only after the
     * null-parent check.
     */
    private static String[] getSpecialFile(File parentFile, File file, int type){
        String[] selected = null;
        
        if (parentFile == null || file == null) {
            return selected;
        }
        
        mPlayIndex = 0;

        ArrayList<String> files = new ArrayList<String>();
        // File.listFiles gives no guaranteed order, so the playlist and mPlayIndex follow whatever
        // order the file system returns.
        File[] temp = parentFile.listFiles();
        String path = file.getAbsolutePath();
        
        if (temp == null || path == null) {
            return selected;
        }
        
        int j = 0;
        switch(type){
        case 8:
            for (int i = 0; i < temp.length; i++) {
                String tempPath = temp[i].getAbsolutePath(); 
                if(8 == TypeHelper.getTypeByPath(tempPath)){
                    files.add(tempPath);
                    j++;
                    if(tempPath.equals(file.getAbsolutePath())){
                        mPlayIndex =  j - 1;
                    }
                }
            }
            break;
        case 16:
            for(int i = 0; i < temp.length; i++){
                String tempPath = temp[i].getAbsolutePath();
                if (16 == TypeHelper.getTypeByPath(tempPath)) {
                    files.add(tempPath);
                }
            }
            break;
        case 67108864:
        case 134217728:
            for(int i = 0; i < temp.length; i++){
                String tempPath = temp[i].getAbsolutePath();
                if(134217728 == TypeHelper.getTypeByPath(tempPath) || 67108864 == TypeHelper.getTypeByPath(tempPath)){
                    files.add(tempPath);
                    j++;
                    if(tempPath.equals(file.getAbsolutePath())){
                        mPlayIndex =  j - 1;
                    }
                }
            }
            break;
        default:
            return selected;
        }

        // put the current file first in the list
        if (type != 8 && type != 67108864 && type != 134217728) {
            files.remove(path);
            files.add(0, path);
        }
        
        String[] audioArray = new String[0];
        selected = files.toArray(audioArray);
        return selected;
    }

    /**
     * set the file as wallpaper or ringtone
     * 
     * @param file
     */
    public static boolean set(Context mContext, FileWrapper file) {
        // Images go to the wallpaper helper and the three audio codes to the ringtone helper; any
        // other type returns false without side effects.
        boolean result = false;
        
        int type = file.getType();
        
        switch (type) {
        case 4:
            result = MediaHelper.getSetImageIntent(file, mContext);
            break;
        case 8:
        case 67108864:
        case 134217728:
            result = MediaHelper.setAudioAsRingtone(mContext, file);
            break;
        default:
            break;
        }

        return result;
    }
    
    /**
     * test whether the media scanner is scanning
     */
    public static boolean isMediaScannerScanning(Context context) {
        // Queries the MediaStore scanner Uri; exactly one row means a scan is in progress. Any
        // query exception is logged and reported as false, and the cursor is closed in every case.
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.getMediaScannerUri(),
                    new String[] { "volume" }, null,
                    null, null);
            if (cursor != null && cursor.getCount() == 1) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in isMediaScannerScanning");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Log.i(TAG, "isMEdiaScannerScanning: result:" + result);
        return result;
    }
    
    /**
     * Reads the fixed key "last_file_system_size" from the private "record" file; 0 is returned
     * when nothing has been written.
     */
    public static long getFileSystemLastAvailableSize(Context context)
    {
        SharedPreferences prefs = null;
        prefs = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        return prefs.getLong("last_file_system_size", 0L);
    }
    
    /**
     * Same "record" file, but the caller chooses the key; an unknown key returns 0.
     */
    public static long getFileSystemLastAvailableSize(Context context, String key)
    {
        SharedPreferences prefs = null;
        prefs = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        return prefs.getLong(key, 0L);
    }

    /**
     * commit writes synchronously and returns a success flag, which is ignored here; the other
     * writers below work the same way.
     */
    public static void writeNowAvailableSizeToFile(Context context, long systemsize)
    {
        SharedPreferences prefs = null;
        prefs = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_file_system_size", systemsize);
        editor.commit();
    }
    
    public static void writeNowAvailableSizeToFile(Context context, String key, long systemsize)
    {
        SharedPreferences prefs = null;
        prefs = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, systemsize);
        editor.commit();
    }

    /**
     * Shares the "record" file with the size records, so category keys must not clash with size
     * keys.
     */
    public static long getCategoryItemLastRecord(Context context, String key)
    {
        SharedPreferences prefs = null;
        prefs = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        return prefs.getLong(key, 0L);
    }

    public static void writeCategoryItemNewRecordToFile(Context context, long record, String key)
    {
        SharedPreferences prefs = null;
        prefs = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, record);
        editor.commit();
    }

    /**
     * Both values go through one editor and one commit, so they are stored together.
     */
    public static void writeCategoryItemNewRecordToFiles(Context context, long countrecord, String countkey, long storagerecord, String storagekey)
    {
        SharedPreferences prefs = null;
        prefs = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(countkey, countrecord);
        editor.putLong(storagekey, storagerecord);
        editor.commit();
    }
    
    /**
     * Adds the available bytes of each mounted volume; with neither mounted the result is 0.
     */
    public static long getFileSystemNowAvailableSize(Context context)
    {
        long size = 0;

        if (Environment.isInternalSDMounted(context))
        {
            size += Utils.getStorageAvailableSize(Environment.getInternalSdPath(context));
        }

        if (Environment.isExternalSDMounted(context))
        {
            size += Utils.getStorageAvailableSize(Environment.getExternalSdPath(context));
        }

        return size;
    }
    
    /** whether hide soft button*/
    private static void setOverflowMenuButton(Context context, boolean value) {
        if (context == null) {
            Log.e(TAG, "context null, can't show Overflow Menu Button!");
        } else {
            final ViewConfiguration config = ViewConfiguration.get(context);
            try {
                Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                field.setAccessible(true);
                if (field != null) {
                    field.set(config, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showOverflowMenuButton(Context context, boolean bShow) {
       // Inverts the flag: showing the overflow button means recording that there is no permanent
       // menu key.
       setOverflowMenuButton(context, !bShow);
    }

    /**
     * Checks only the internal volume; the external card's state does not affect the result.
     */
    public static boolean isStorageMounted(Context context) {
        return Environment.isInternalSDMounted(context);
    }
    
    /**
     * whether the path is a path of sdcard root
     * @param context
     * @param path
     * @return true if path is sdcard root or false
     */
    public static boolean isRootPath(Context context, String path) {
        // A null path counts as a root; otherwise true only when the path equals the internal or
        // the external root, ignoring case.
        boolean result = true;
        
        if (path != null) {
            final String internalPath = Environment.getInternalSdPath(context);
            final String externalPath = Environment.getExternalSdPath(context);

            if (!path.equalsIgnoreCase(internalPath) && !path.equalsIgnoreCase(externalPath)) {
                result = false;
            }
        }
        
        return result;
    }

    public static void setActionBar(ActionBar actionBar) {
        if (actionBar != null) {
            // With the given mask, this turns on home-as-up and the title and turns off show-home;
            // options outside the mask are left as they were.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP |
                    ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP |
                    ActionBar.DISPLAY_SHOW_TITLE);
        } 
    }
    
    /**
     * Returns true when the archive can't be parsed or its package is not installed (the lookup
     * throws NameNotFoundException), and false when the package is installed or the archive's
     * package name is empty.
     */
    public static boolean checkApkInstall(Context context, String path) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                String packageName = packageInfo.packageName;
                Log.v("checkApkInstall", "packageName =" + packageName);
                if (!TextUtils.isEmpty(packageName)) {
                    // throws NameNotFoundException when the package is not installed
                    pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                }
            } else {
                result = true;
            }
        } catch(PackageManager.NameNotFoundException e) {
            result = true;
        }        
        return result;
    }
    
    /**
     * Does nothing when the file is missing; a missing installer handler is printed and ignored.
     */
    public static void installApk(Context context, String apkFile) {
        File file = new File(apkFile);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }    
    
    /**
     * Reads the package name from the archive and asks the system to uninstall that installed
     * package through a "package:" Uri; an unparsable archive shows a toast instead.
     */
    public static void uninstallApk(Context context, String apkFile) {
        String packageName = "";
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkFile,
                PackageManager.GET_ACTIVITIES);
        if (packageInfo == null) {
            TOAST.SHORT_SHOW(context, R.string.Toast_install_error);
        } else {
            packageName = packageInfo.packageName;
            if (!TextUtils.isEmpty(packageName)) {
                Uri uri = Uri.parse("package:" + packageName);
                Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static void setOperatingFlag(boolean flag) {
        mOperating = flag;
    }
    
   public static boolean isOperating() {
       return mOperating;
   }
   
   public static void setFirstComePosition(int position) {
       mFirstPosition = position;
   }
   
   public static int getFirstComePosition() {
       return mFirstPosition;
   }
   
   /**
    * Single-card devices and null paths always give 0. When the path starts with both roots, the
    * nested root wins: internal under external gives 0, otherwise 1. Example: internal
    * "/storage/sdcard0", external "/storage/sdcard1", path "/storage/sdcard1/Music" gives 1, and
    * "/data" gives 2.
    */
   public static int getStorageByPath(Context context, String path) {
       int storage = 0; //1 external, 2 outside both storages, 0 otherwise
       
       if (path != null && !Environment.isSingleSdcard(context)) {
           final String internalPath = Environment.getInternalSdPath(context);
           final String externalPath = Environment.getExternalSdPath(context);
           boolean flagi = path.startsWith(internalPath);
           boolean flage = false;

           if (externalPath == null) {
               flage = false;
           } else {
               flage = path.startsWith(externalPath);
           }
           
           if (flagi && flage) {
               //both
               storage = (internalPath.startsWith(externalPath)) ? 0 : 1;
           } else {
               if (!flagi) {
                   storage = (flage) ? 1 : 2;
               }
           }
       }
       return storage;
   }
   
   public static boolean isCmcc(Context context) {
       return context.getPackageManager().hasSystemFeature("oppo.cmcc.optr");
   }
   
   /**
    * Reads the region system property with "CN" as the default; any other value, ignoring case,
    * makes isExpROM true, which changes how byteCountToDisplaySize pads its output.
    */
   public static boolean isExpROM() {
       return !SystemProperties.get("persist.sys.oppo.region", "CN").equalsIgnoreCase("CN");
   }
   
   public void notifyAllMedia(Context context){
       Intent intent = new Intent();
       // Broadcasts a request to scan all media; with a null context nothing is sent.
       intent.setAction("oppo.intent.action.MEDIA_SCAN_ALL");
       if(context != null){
           context.sendBroadcast(intent);
       }
   }
   
   public static boolean isOperateDatabase(Context context, String path) {
       boolean result = false;
       
       Log.v(TAG, "isOperateDatabase path = " + path);
       
       if (path != null) {
           String sdRootPath = Environment.getExternalSdPath(context);
           String inRootPath = Environment.getInternalSdPath(context);
           
           // && binds tighter than ||, so this reads as (internal root set and path under it) or
           // (external root set and path under it); a null root is simply skipped.
           if (inRootPath != null && path.startsWith(inRootPath)
                   || sdRootPath != null && path.startsWith(sdRootPath)) {
               result = true;
           }
       }
       
       return result;
   }
   
   public static boolean isOppoRomPlatform(Context context){
        boolean isOppoRomPlt = false;
        try{
            // Any exception from the feature query is swallowed and reported as false; isOppoDEV
            // below works the same way.
            isOppoRomPlt = context.getPackageManager().hasSystemFeature(PROPERTY_KEY_OPPO_ROM);
        }catch(Exception e){
            
        }
        return isOppoRomPlt;
   }

   public static boolean isOppoDEV(Context context){
       boolean isOppoDev = false;
       try{
           isOppoDev = context.getPackageManager().hasSystemFeature(PROPERTY_KEY_OPPO_DEV);
       }catch(Exception e){
           
       }
       return isOppoDev;
   }

   /**
    * Strips the extension from the file name, or uses the whole name if it has no dot, and appends
    * it to Constants.UbiFocusHome to form a folder path. MediaStore is then queried for rows whose
    * DATA ends with that folder or lies inside it. Example: "photo.jpg" gives the patterns
    * "%<home>photo" and "%<home>photo/%". A missing or non-regular file gives an empty list.
    */
   public static List<String> getMatchedFile(Context context, String ubifocusFilePath) {
       Log.d("DeleteTask", "xyz getMatchedFile ubifocusFilePath = " + ubifocusFilePath);
       List<String> result = new LinkedList<String>();
       File ubifocusFile = new File(ubifocusFilePath);
       if((ubifocusFile != null) && ubifocusFile.exists() && ubifocusFile.isFile()) {
           int splitDotPosition = ubifocusFile.getName().lastIndexOf(".");
           String ubifocusFilePrefix = (splitDotPosition < 0) ? ubifocusFile.getName() : (ubifocusFile.getName().substring(0, splitDotPosition));

           String ubiFocusDir = Constants.UbiFocusHome + ubifocusFilePrefix;

           Uri uri = MediaStore.Files.getContentUri("external");

           String[] projection = new String[] { MediaStore.Files.FileColumns.DATA };

           String selection = MediaStore.Files.FileColumns.DATA + " LIKE ? OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?";
           String[] selectionArgs = new String[] { "%" + ubiFocusDir, "%" + ubiFocusDir + "/%" };
           String sortOrder = null;

           if((context != null) && (ubiFocusDir != null)) {
               ContentResolver resolver = context.getContentResolver();
               Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);

               if (cursor != null) {
                   try {
                       int fileColIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                       // A negative column index means the projection column is absent, and the
                       // loop is skipped rather than reading a bad column.
                       if(fileColIndex >= 0) {
                           while(cursor.moveToNext()) {
                               String filePath = cursor.getString(fileColIndex);
                               Log.d("DeleteTask", "xyz getMatchedFile filePath = " + filePath);
                               result.add(filePath);
                           }
                       }
                   } finally {
                       cursor.close();
                   }
               }
           }
       }
       return result;
   }
   
   /**
    * Builds the same folder path but reads the file system directly: it lists only the folder's
    * immediate children, then adds the folder itself last. Nothing is added when the folder is
    * missing or cannot be listed.
    */
   public static List<String> getMatchedFileForPath(Context context, String ubifocusFilePath) {
       Log.d("Utils", "xyz getMatchedFileForPath ubifocusFilePath = " + ubifocusFilePath);
       List<String> result = new LinkedList<String>();
       File ubifocusFile = new File(ubifocusFilePath);
       if((ubifocusFile != null) && ubifocusFile.exists() && ubifocusFile.isFile()) {
           int splitDotPosition = ubifocusFile.getName().lastIndexOf(".");
           String ubifocusFilePrefix = (ubifocusFile.getName().substring(0, splitDotPosition));
           Log.d("Utils", "xyz getMatchedFileForPath ubifocusFilePrefix = " + ubifocusFilePrefix);
           String ubiFocusDir = Constants.UbiFocusHome + ubifocusFilePrefix;
           Log.d("Utils", "xyz getMatchedFileForPath ubiFocusDir = " + ubiFocusDir);
           File ubiFocusDirFile = new File(ubiFocusDir);
           if((ubiFocusDirFile != null) && ubiFocusDirFile.exists() && ubiFocusDirFile.isDirectory() && ubiFocusDirFile.listFiles() != null) {
               File[] matchedFiles = ubiFocusDirFile.listFiles();
               int len = matchedFiles.length;
               for(int i = 0; i < len; i++) {
                   String filePath = matchedFiles[i].getAbsolutePath();
                   Log.d("Utils", "xyz getMatchedFileForPath filePath = " + filePath);
                   result.add(filePath);
               }
               result.add(ubiFocusDir);
           }
       }
       return result;
   }

   public static String IS_SUPPORT_DIVIDE_SCREEN_STRING = "oppo.multiscreen.support";
   /**
    * Uses the same system-feature query as isCmcc, with the name held in
    * IS_SUPPORT_DIVIDE_SCREEN_STRING.
    */
   public static boolean isSupportDivideScreen(Context mcontext){
	   
	   PackageManager pm = mcontext.getPackageManager();
	   return pm.hasSystemFeature(IS_SUPPORT_DIVIDE_SCREEN_STRING);
   }
   
   public static void setActivity(Activity activity) {
       mActivity = activity;
   }
   
   /**
    * Applies the enter transition once after an open that set the flag, then clears the flag on
    * every call, so later resumes without a new open keep the default animation.
    */
   public static void onResume() {
       // transition animations from the system resources
       if (isOverridAnim && mActivity != null) {
           mActivity.overridePendingTransition(
                   201981969, 201981970);
       }
       isOverridAnim = false;
   }
   
   /**
    * Applies a separate transition pair but leaves the flag set, so the following onResume still
    * applies its own pair; the expected order is openFile, onPause, then onResume.
    */
   public static void onPause() {
       // transition animations from the system resources
       if (isOverridAnim && mActivity != null) {
           mActivity.overridePendingTransition(
                   201981966, 201981967);
       } 
   }
}
