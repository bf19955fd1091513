/*
 * Renames one file or folder on a background AsyncTask while a progress dialog is shown, keeping
 * the media database in step with the disk. execute takes the source and destination wrappers;
 * onPreExecute shows the dialog, doInBackground renames, and onPostExecute dismisses it and either
 * calls the RenameCompleteListener or shows a file or folder error toast. Type 4 sources also have
 * their matched companion files renamed under the same new base name, with the first directory
 * companion renamed last.
 */
package com.oppo.filemanager.helper.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.dialog.AlertDialogFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class RenameTask extends AsyncTask<FileWrapper, Integer, Boolean> implements DialogInterface.OnKeyListener{
    
    private Dialog renameFileProgressDialog;
    
    private Context mContext;
    
    /**
     * Gates cancelling through the dialog keys in onKey.
     */
    private boolean isRenaming;
    
    /**
     * Set in doInBackground and read in onPostExecute to choose the folder or the file error
     * message.
     */
    private boolean isSrcDirectory;
    
    private RenameCompleteListener mRenameCompleteListener;
    
    public RenameTask(Context context){
        super();
        mContext = context;
    }
    
    /**
     * 
     * @param listener invoked after a successful rename.
     */
    public void setRenameCompleteListener(RenameCompleteListener listener){
        mRenameCompleteListener = listener;
    }
    
    /**
     * Runs on the UI thread; the dialog is set because onPreExecute always runs before this.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        renameFileProgressDialog.dismiss();
        if(result){
            if(mRenameCompleteListener!=null){
                mRenameCompleteListener.onRenameComplete();
            }
        }else{
            TOAST.SHORT_SHOW(mContext, isSrcDirectory?R.string.toast_rename_folder_error:R.string.toast_rename_file_error);
        }
        super.onPostExecute(result);
    }
    
    @Override
    protected void onPreExecute() {
        renameFileProgressDialog = AlertDialogFactory.getRenameFileProgressDialog(mContext, this);
        renameFileProgressDialog.show();
    }

    /**
     * Returns the text from the last dot, dot included, e.g. "IMG_1.jpg" gives ".jpg", and "" when
     * there is no dot.
     */
    private String getFileType(String path) {
        int tempPos = path.lastIndexOf('.');
        String temExtension = "";
        if (tempPos != -1 && tempPos != path.length()) {
            temExtension = path.substring(tempPos);
        }
        Log.d("RenameTask", "dzc getFileType temExtension = " + temExtension);
        return temExtension;
    }

    /**
     * Builds a companion's new path from the new base name plus the companion's own suffix and
     * extension, e.g. srcFileName "IMG_1.jpg", desName "Trip.jpg", srcName "IMG_1_0.jpg" and
     * srcPath "/sd/DCIM/IMG_1_0.jpg": the extension length is 4, the base is "Trip", the suffix is
     * srcName.substring(5, 7) = "_0", giving "/sd/DCIM/Trip_0.jpg".
     */
    private String getNewPathName(String srcPath, String srcName,
            String srcFileName, String desName, boolean isDirectory) {
        int tempFileName = getFileType(srcFileName).length();
        String tempDesName = "";
        String filePath = "";
        // desName must be at least as long as srcFileName's extension, or substring throws.
        tempDesName = desName.substring(0, desName.length() - tempFileName);
        if (srcName.length() > srcFileName.length()) {
            String temp = srcName.substring(srcFileName.length() - tempFileName, srcName.length() - tempFileName);
            tempDesName = tempDesName + temp;
        }

        Log.d("RenameTask", "dzc getNewPathName newName = " + tempDesName);

        String temExtension = "";
        // Directories get no extension appended.
        if (!isDirectory) {
            int tempPos = srcPath.lastIndexOf('.');
            if (tempPos != -1 && tempPos != srcPath.length()) {
                temExtension = srcPath.substring(tempPos);
            }
            Log.d("RenameTask", "dzc getNewPathName temExtension = "
                    + temExtension);
        }

        String temSlash = "";
        int tempPos = srcPath.lastIndexOf('/');
        if (tempPos != -1 && tempPos != srcPath.length()) {
            temSlash = srcPath.substring(0, tempPos + 1);
        }
        Log.d("RenameTask", "dzc getNewPathName temSlash = " + temSlash);
        filePath = temSlash + tempDesName + temExtension;
        Log.d("RenameTask", "dzc getNewPathName newPath = " + filePath);
        return filePath;
    }

    // compatible special folder,(such as UbiFocus)
    private List<FileWrapper> renameTempUbifocusFile(int type, List<String> temFolder,
            String srcName, String desName) {

        List<FileWrapper> files = new LinkedList<FileWrapper>();

        // Only type 4 sources have companions; any other type returns an empty list.
        if (type == 4) {
            if (temFolder != null) {
                int tempLength = temFolder.size();
                for (int src = 0; src < tempLength; src++) {
                    String temPath = temFolder.get(src);
                    File temFile = new File(temPath);
                    String temName = temFile.getName();
                    String temSrcPath = temFile.getAbsolutePath();
                    boolean isDirectory = false;
                    isDirectory = temFile.isDirectory();
                    String getNewName = getNewPathName(temSrcPath, temName,
                            srcName, desName, isDirectory);
                    FileWrapper tempSrcFile = new FileWrapper(temFile);
                    FileWrapper tempDesFile = new FileWrapper(getNewName);
                    // Directories are only collected as source and destination pairs for the
                    // caller; files are renamed here, with the media database updated first and
                    // restored with the arguments swapped if the rename fails.
                    if (isDirectory) {
                        files.add(tempSrcFile);
                        files.add(tempDesFile);
                    } else {
                        MediaHelper.updateFolderNameInMediaDB(mContext, tempSrcFile,
                                tempDesFile);
                        if (!FileHelper.rename(tempSrcFile, tempDesFile)) {
                            MediaHelper.updateFolderNameInMediaDB(mContext, tempDesFile,
                                    tempSrcFile);
                        }
                    }
                }
            }
        }
        return files;
    }

    @Override
    protected Boolean doInBackground(FileWrapper... params) {
        // Fewer than two parameters returns false; params[0] is the source and params[1] the
        // destination.
        if(params.length>1){
            FileWrapper src = params[0];
            FileWrapper des = params[1];
            isSrcDirectory = src.isDirectory();
            String srcPath = src.getAbsolutePath();
            String srcName = src.getName();
            String desName = des.getName();
            int type = src.getType();
            // A file whose extension changes is renamed first and its media row updated afterwards
            // with the new extension; that path handles no companions.
            if (!isSrcDirectory) {
                boolean b = extensionChanged(src, des);
                if(b){
                    Log.d("RenameTask", "Rename Task doInBackaground loc1 extensionChanged = true");
                    if (FileHelper.rename(src, des)) {
                        // this is a good place to update the medias db
                        MediaHelper.updateFileNameWithExtentionInMediaDB(mContext,
                                src, des);
                        return true;
                    }
                    return false;
                }
            }
            
            // the companions are found through the source file, so look them up before it is renamed
            List<String> matched = type == 4 ? Utils.getMatchedFileForPath(mContext, srcPath) : null;
            // Otherwise the media database is updated before the rename and reverted with des and
            // src swapped if the rename fails, so the database follows the disk either way; a
            // failed database update returns false without touching the file.
            if (MediaHelper.updateFolderNameInMediaDB(mContext, src, des)) {
                if (FileHelper.rename(src, des)) {
                    List<FileWrapper> files = renameTempUbifocusFile(type, matched, srcName, desName);
                    // Only the first collected directory pair, indexes 0 and 1, is renamed, and
                    // its outcome does not change the true result.
                    if (files != null && files.size() > 0) {
                        if (MediaHelper.updateFolderNameInMediaDB(mContext,
                                files.get(0), files.get(1))) {
                            if (FileHelper.rename(files.get(0), files.get(1))) {
                                Log.d("RenameTask", "dzc renameTempUbifocusFle isDirectory()");
                            }
                        }
                    }
                    return true;
                }
                MediaHelper.updateFolderNameInMediaDB(mContext, des, src);
            }
        }
        return false;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back or Search cancels only while isRenaming is set, and the key event is then consumed.
        if((keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_SEARCH)&&isRenaming){
            cancel(true);
            isRenaming = false;
            return true;
        }
        return false;
    }
    
    /**
     * Compares the text after the last dot case-insensitively, e.g. "a.JPG" to "b.jpg" is
     * unchanged but "a.txt" to "a" is changed, since a name without a dot yields "".
     */
    private boolean extensionChanged(FileWrapper src, FileWrapper des){
        String srcPath = src.getAbsolutePath();
        String desPath = des.getAbsolutePath();
        String se = "";
        String de = "";
        int tempPos = srcPath.lastIndexOf('.');
        if (tempPos != -1 && tempPos != srcPath.length()) {
            se = srcPath.substring(tempPos + 1);
        }
        tempPos = desPath.lastIndexOf('.');
        if (tempPos != -1 && tempPos != srcPath.length()) {
            de = desPath.substring(tempPos + 1);
        }
        Log.d("RenameTask", "se = " + se + "  ;de = " + de);
        return !se.equalsIgnoreCase(de);

    }
    
}
