/*
 * Gathers app-wide constants: preference keys grouped under "record" that store the last count and
 * size per file category and free space, storage-type and file-operation codes, bundle and intent
 * keys, logging settings and root-relative paths. Nearly every member is a compile-time or
 * load-time constant. The exception is isSingleSdcard, the one mutable static field, which
 * Environment.setSingleVolumeFlag overwrites at run time.
 */
package com.oppo.filemanager.utils;

public class Constants {

    public static final String CATEGORY_TYPE = "CATEGORY_TYPE";

    /* info prefs section */
    public static final String FILEMANAGER_RECORD      = "record";
    /**
     * The keys come in count/size pairs per category (apk, image, video, audio, doc, compress).
     * The string values, not the constant names, identify data already saved, so changing a string
     * orphans stored values.
     */
    public static final String RECORD_LAST_APK_COUNT   = "last_apk_count";
    public static final String RECORD_LAST_APK_SIZE    = "last_apk_size";
    public static final String RECORD_LAST_IMAGE_COUNT = "last_image_count";
    public static final String RECORD_LAST_IMAGE_SIZE  = "last_image_size";
    public static final String RECORD_LAST_VIDEO_COUNT = "last_video_count";
    public static final String RECORD_LAST_VIDEO_SIZE  = "last_video_size";
    public static final String RECORD_LAST_AUDIO_COUNT = "last_audio_count";
    public static final String RECORD_LAST_AUDIO_SIZE  = "last_audio_size";
    public static final String RECORD_LAST_DOC_COUNT   = "last_doc_count";
    public static final String RECORD_LAST_DOC_SIZE = "last_doc_size";
    public static final String RECORD_LAST_COMPRESS_COUNT = "last_compress_count";
    public static final String RECORD_LAST_COMPRESS_SIZE = "last_compress_size";
    /**
     * The key strings drop the word "available" that the constant names carry; renaming a constant
     * is harmless, but its string must stay as is.
     */
    public static final String RECORD_LAST_FILE_SYSTEM_AVAILABLE_SIZE = "last_file_system_size";
    public static final String RECORD_LAST_FILE_SYSTEM_AVAILABLE_SIZE_IN_PICTURE = "last_file_system_size_in_picture";
    public static final String RECORD_LAST_FILE_SYSTEM_AVAILABLE_SIZE_IN_MUSIC = "last_file_system_size_in_music";

    /* sd card state*/
    public static final int EXTERNAL_SDCARD = 1;
    public static final int INTERNAL_SDCARD = 2;

    /**
     * The operation codes are distinct integers 2 to 7 (FILE_SAVE 2, COMPRESS 3, DECOMPRESS 4,
     * COPY 5, MOVE 6, EDITOR 7). A new code must not reuse one of these values, or comparisons
     * against them would match the wrong operation.
     */
    public static final int MOVE_FILE_ACTION = 6;
    public static final int COPY_FILE_ACTION = 5;
    public static final int COMPRESS_ACTION = 3;
    public static final int DECOMPRESS_ACTION = 4;
    public static final int FILE_SAVE= 2;

    public static final int EDITOR_FILE_ACTION = 7;

    //SDCARD related
    public static final String  UbiFocusHome= android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.
            DIRECTORY_DCIM).getAbsolutePath() + "/.ubifocus/";
    // Log for operation history records
    public static final String SQL = "SQL";
    /**
     * Single-letter tags; they must stay different from each other to tell install records from
     * uninstall records.
     */
    public static final String UNINSTALL_TAG = "u";
    public static final String INSTALL_TAG = "i";
    public static final String FROM_SAFE = "isFromSafe";

    public static final String FROM_OTHER_APP = "isFromOtherApp";

    // bundle key for pass top level activity search path.
    public final static String CURRENT_STORAGE = "current_storage";
    public final static String CURRENT_PATH = "current_path";

    // sim picker dialog shown flag
    public static final String SIM_PICKER_DIALOG_SHOW = "sim_picker_dialog_show";
    public static final String SIM_PICKER = "sim_picker";
    //This flag is for SimPickerActivityShow
    public static final int SIM_PICKER_ACTIVITY_RESULT = 3;

    /**
     * Differs from SIM_PICKER_ACTIVITY_RESULT (3), so the two request codes can be told apart when
     * a result arrives.
     */
    public static final int REQUEST_CODE_FILE_BROWSER = 4;

    /* record position item */
    public static final String RECORD_ITEM          = "record_position";
    public static final String TITLE                = "TITLE";
    public static final String URI                  = "URI";
    public static final String SELECTED_ITEM        = "selected_item";
    public static final String SELECTED_ITEM_POSITION   = "selected_item_position";
    public static final String REQUEST_CODE             = "requestCode";

    // Log define
    public static final String LOG_DEFAULT_TAG = "FileManager";
    /**
     * The value 2 equals android.util.Log.VERBOSE. The Log wrapper keeps its own private level of
     * the same value and never reads this constant, so editing it alone changes no filtering.
     */
    public static final int LOG_LEVEL = 2;

    /**
     * Relative counterpart of UbiFocusHome, which is built from the public DCIM directory when
     * Constants is first initialised.
     */
    public final static String CAMERA_UBIFOCUS_PATH = "/DCIM/.ubifocus";

    // LOST.DIR
    public static final String LOST_PATH = "/LOST.DIR";

    /**
     * Like LOST_PATH, these begin with "/" and name folders relative to a storage root.
     */
    public static final String G_LOG_PATH = "/admin";

    public static final String M_LOG_PATH = "/mtklog";

    /**
     * 1024 * 1024 = 1,048,576; the product is computed as an int and then widened to long, and it
     * is far below int overflow.
     */
    public static final long THRESHOLD_VALUE = 1024 * 1024;

    // global flag set by Environment.setSingleVolumeFlag
    public static boolean isSingleSdcard = false;

    //dcim files
    public static final String THUMBNAIL_PATH = "/DCIM/.thumbnails";

}
