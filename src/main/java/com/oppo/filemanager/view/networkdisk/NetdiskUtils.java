/*
 * Static helpers for the network-disk screens: they turn a timestamp and size into a detail line,
 * map action types and server error codes to localized messages, map a file path's extension to an
 * integer type code, check connectivity, and compute a path relative to a root. The methods keep
 * no state between calls; each reads resources or system services from the Context it is given.
 * getNetdiskErrorCode builds its file-operation messages by calling getOperateStringByType for the
 * prefix and appending a shared error suffix.
 */
package com.oppo.filemanager.view.networkdisk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Network disk the time and size of the formatting method class
 */
public class NetdiskUtils{

    private static final String TAG = "NetdiskUtils";
    /**
     * INDICATED task for transferring data to Cloud disk
     */
    public static final int TYPE_TASK_DIRECTORY_UPLOAD = 2;
    /**
     * INDICATED task for transferring data to local disk
     */
    public static final int TYPE_TASK_DIRECTORY_DOWNLOAD = 3;

    /**
     * Fallback pattern for formatDetail when the system date-format setting is empty or is not a
     * valid SimpleDateFormat pattern.
     */
    public static final String DATE_FORMAT_STR = "yyyy-MM-dd";

    /**
     * Format details
     * @param time
     * @param taskType
     * @param fileSize
     * @param act
     * @return Formatted string
     */
    public static String formatDetail(long time, int taskType, long fileSize, Context act) {
        Date date = new Date(time);
        
        // Reads the user's date-format setting from system settings; it can be null or empty, and
        // both cases are handled below.
        String localeData = Settings.System
                .getString(act.getContentResolver(), Settings.System.DATE_FORMAT);
        Log.v(TAG, "formatDate =" + localeData);
        SimpleDateFormat dformat;
        // A null or empty setting falls back to DATE_FORMAT_STR.
        if (TextUtils.isEmpty(localeData)) {
            dformat = new SimpleDateFormat(DATE_FORMAT_STR);
        } else {
            // A stored pattern that SimpleDateFormat rejects throws IllegalArgumentException;
            // catching it lets the detail line still render with the default pattern.
            try {
                dformat = new SimpleDateFormat(localeData);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                dformat = new SimpleDateFormat(DATE_FORMAT_STR);
            }
        }
        
        String datetime = dformat.format(date);
        // Five spaces separate the date from the size, e.g. "<date>     <size>" for a download,
        // while an upload directory task ends with the trailing spaces only.
        datetime += "     ";
        // Only TYPE_TASK_DIRECTORY_UPLOAD omits the size; every other task type, including
        // TYPE_TASK_DIRECTORY_DOWNLOAD, gets the display size of fileSize.
        if (taskType == TYPE_TASK_DIRECTORY_UPLOAD) {
            datetime += "";
        } else {
	        datetime += Utils.byteCountToDisplaySize(fileSize);
        }
        return datetime;
    }
    
    /**
     * Get operation string
     * @param type
     * @param c
     * @return string
     */
    public static String getOperateStringByType(int type, Context c) {
    	// Starts empty, so an unmatched type returns an empty string rather than null.
    	String msgText = "";
        // Each file-operation action maps to its own operation-name string; upload and download
        // have no case here and return the empty string.
        switch (type) {
            case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_DELETE:
            	msgText =  c.getResources().getString(R.string.netdisk_error_code_delete);
                break;
            case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_COPY:

            	msgText = c.getResources().getString(R.string.netdisk_error_code_copy);
                break;
            case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_MKDIR:
            	msgText = c.getResources().getString(R.string.netdisk_error_code_mkdir);
                break;
            case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_RENAME:
            	msgText = c.getResources().getString(R.string.netdisk_error_code_rename);
                break;
            case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_MOVE:
            	msgText = c.getResources().getString(R.string.netdisk_error_code_move);
                break;
            case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_GETMETE:
            	msgText = c.getResources().getString(R.string.netdisk_error_code_get_info);
                break;
            case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_SEARCH:
            	msgText = c.getResources().getString(R.string.netdisk_error_code_search);
                break;
            default:
                break;
        }
        return msgText;
    }
    
    /**
     * Get network disk operation error code
     * @param NetDiskAcitonType
     * @param networkErrorCode
     * @param c
     * @return Error code string
     */
	public static String getNetdiskErrorCode(int NetDiskAcitonType,
			int networkErrorCode, Context c) {
		// Stays null when the action type or the error code matches no branch, and the caller
		// receives null in that case.
		String msgText = null;
		switch (NetDiskAcitonType) {
		// transfer actions
		case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_UPLOAD:
		case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_DOWNLOAD:
            // Codes 31021, 31022, 31211, 39006 and -1 give the same message for upload and
            // download.
            if (networkErrorCode == 31021) {
                msgText = c.getResources().getString(R.string.netdisk_error_code_error_network);
            } else if (networkErrorCode == 31022) {
                msgText = c.getResources().getString(
                        R.string.netdisk_error_code_access_server_temporary);
            } else if (networkErrorCode == 31211) {
                msgText = c.getResources().getString(R.string.netdisk_error_code_access_denied);
            } else if (networkErrorCode == 39006) {
                msgText = c.getResources().getString(R.string.netdisk_transfer_task_no_response);
            } else if (networkErrorCode == -1) {
                msgText = c.getResources().getString(R.string.netdisk_error_code_unknow_error);
            } else if ((NetDiskAcitonType == NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_UPLOAD)
                    && (networkErrorCode == 31061)) {
                msgText = c.getResources().getString(
                        R.string.netdisk_error_code_file_already_exist);
            } else if ((NetDiskAcitonType == NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_DOWNLOAD)
                    && (networkErrorCode == 31066)) {
                msgText = c.getResources().getString(R.string.netdisk_error_code_file_not_exist);
            }
			break;
		// file operations, see getOperateStringByType
		case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_DELETE:
		case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_COPY:
		case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_MKDIR:
		case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_RENAME:
		case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_MOVE:
		case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_SEARCH:
		case NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_GETMETE:
            // Codes 1 to 3 join the operation name from getOperateStringByType with a shared
            // suffix; any other code leaves msgText null.
            if (networkErrorCode == 1) {
                msgText = getOperateStringByType(NetDiskAcitonType, c) + 
                		c.getResources().getString(R.string.netdisk_error_code_invalid_param);
            } else if (networkErrorCode == 2) {
                msgText = getOperateStringByType(NetDiskAcitonType, c) + 
                		c.getResources().getString(R.string.netdisk_error_code_unknow_error);
            } else if (networkErrorCode == 3) {
                msgText = getOperateStringByType(NetDiskAcitonType, c) + c.getResources()
                        .getString(R.string.netdisk_error_code_parse_error);
            }
			break;
		default:
			break;
		}

        // Logged even when msgText is null, so unmapped codes still show up in the log together
        // with their number.
        Log.d(TAG, "NetdiskGetErrorCode: msgText = " + msgText + "; ErrorCode = " + networkErrorCode);
        return msgText;
	}
    
    /**
     * Get file type
     * @param filePath
     * @return File Type
     */
	public static int getNetdiskFileType(String filePath) {
		// -1 is returned only for a null path; every non-null path yields at least 1.
		int typeInt = -1;
		if (filePath == null) {
			return typeInt;
		}
		
		String fileType = null;
		// The extension starts at the last dot anywhere in the path and is lowercased, so
		// "Photo.JPG" gives ".jpg" and type 4, while "/dir.v2/readme" gives ".v2/readme", matches
		// nothing and yields 1; with no dot fileType stays null.
		int extentionParam = filePath.lastIndexOf(".");
		if (-1 < extentionParam) {
			fileType = filePath.substring(extentionParam).toLowerCase();
		}

		// no or unrecognised extension
		typeInt = 1;
        if (null != fileType) {
            // Branches are tested in order and the first match wins, so moving an extension
            // between lists changes the code it returns.
            if (fileType.equals(".jpg") || fileType.equals(".jpeg")
                    || fileType.equals(".gif") || fileType.equals(".png")
                    || fileType.equals(".bmp") || fileType.equals(".wbmp")
                    || fileType.equals(".mpo")) {
            	typeInt = 4;
            } else if (fileType.equals(".mp3") || fileType.equals(".wma")
                    || fileType.equals(".oga") || fileType.equals(".mac")
                    || fileType.equals(".aac") || fileType.equals(".midi")
                    || fileType.equals(".flac") || fileType.equals(".ape")
                    || fileType.equals(".ra") || fileType.equals(".mid")
                    || fileType.equals(".awb") || fileType.equals(".ogg")
                    || fileType.equals(".smf") || fileType.equals(".imy")
                    || fileType.equals(".snd") || fileType.equals(".aiff")
                    || fileType.equals(".vmd") || fileType.equals(".wav")
                    || fileType.equals(".adp") || fileType.equals(".m4a")
                    || fileType.equals(".ra") || fileType.equals(".mp2")
                    || fileType.equals(".ac3")) {
            	typeInt = 8;
            } else if (fileType.equals(".doc")) {
            	typeInt = 32768;
            } else if ( fileType.equals(".mp4") || fileType.equals(".rmvb")
                    || fileType.equals(".mkv") || fileType.equals(".avi")
                    || fileType.equals(".wmv") || fileType.equals(".rm")
                    || fileType.equals(".flv") || fileType.equals(".mov")
                    || fileType.equals(".asf") || fileType.equals(".3gp")
                    || fileType.equals(".f4v")) {
            	typeInt = 16;
            } else if (fileType.equals(".html") || fileType.equals(".htm")) {
            	typeInt = 256;
            } else if (fileType.equals(".txt")) {
            	typeInt = 512;
            } else if (fileType.equals(".epub")) {
            	typeInt = 524288;
            } else if (fileType.equals(".lrc")) {
            	typeInt = 1024;
            } else if (fileType.equals(".csv")) {
            	typeInt = 2048;
            } else if (fileType.equals(".vcf")) {
            	typeInt = 4096;
            } else if (fileType.equals(".ics")) {
            	typeInt = 8192;
            } else if (fileType.equals(".vcs")) {
            	typeInt = 16384;
            } else if (fileType.equals(".apk")) {
            	typeInt = 64;
            } else if (fileType.equals(".theme")) {
            	typeInt = 32;
            } else if (fileType.equals(".db")) {
            	typeInt = 131072;
            } else if (fileType.equals(".dat")) {
            	typeInt = 262144;
            } else if (fileType.equals(".vmsg")) {
            	typeInt = 7;
            } else if (fileType.equals(".epub")) {
            	typeInt = 524288;
            } else if (fileType.equals(".opub")) {
            	typeInt = 268435456;
            } else if (fileType.equals(".docx")) {
            	typeInt = 1048576;
            } else if (fileType.equals(".xls")) {
            	typeInt = 2097152;
            } else if (fileType.equals(".xlsx")) {
            	typeInt = 4194304;
            } else if (fileType.equals(".ppt")) {
            	typeInt = 8388608;
            } else if (fileType.equals(".pptx")) {
            	typeInt = 16777216;
            } else if (fileType.equals(".pdf")) {
            	typeInt = 33554432;
            } else if (fileType.equals(".wav")) {
            	typeInt = 67108864;
            } else if (fileType.equals(".amr")) {
            	typeInt = 134217728;
            } else if (fileType.equals(".zip")) {
            	typeInt = 536870912;
            } else if (fileType.equals(".rar")) {
            	typeInt = 1073741824;
            }
        }
        return typeInt;
    }
	
	public static String getActionCompleteText(int action, Context c) {
		// Only copy and move have completion texts; any other action returns null.
		String msgText = null;
		switch (action) {
		case NetdiskBrowserFragment.ACTION_COPY:
			msgText = c.getResources().getString(R.string.copy_complete);
			break;
		case NetdiskBrowserFragment.ACTION_MOVE:
			msgText = c.getResources().getString(R.string.cut_complete);
			break;
		default:
			break;
		}
		return msgText;
	}

    public static boolean isNetworkConnect(Context context) {
        // Any exception from the service lookup or the network query is logged and turns into
        // false.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // Requires an active network that reports isConnected and whose state is
                // CONNECTED; a missing manager or no active network returns false.
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        return false;
    }
	
	public static String getRelativePath(String rootPath, String path) {
		Log.v(TAG, "getRelativePath path = " + path);
		String fileDir = null;
        // Returns null when either argument is null or empty; a path that does not start with
        // rootPath comes back unchanged.
        if (!TextUtils.isEmpty(rootPath) && !TextUtils.isEmpty(path)) {
            fileDir = path;
            if (fileDir.startsWith(rootPath)) {
                if (fileDir.length() > rootPath.length()) {
                    // Skips the root plus one separator character, e.g. root "/sdcard" and path
                    // "/sdcard/a/b.txt" give "a/b.txt"; a path equal to the root gives "".
                    fileDir = fileDir.substring(rootPath.length() + 1);
                } else {
                    fileDir = "";
                }
            }
        }
		return fileDir;
	}

}
