package com.oppo.filemanager.helper;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Toast;

import com.oppo.filemanager.R;
import com.oppo.filemanager.provider.FileColumns;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class FileHelper {

    private static final String TAG = "FileHelper";

    public static final boolean HIDE_SYSTEM_FILE = true;

    private Context mContext;

    private PathHelper mPathHelper;

    private static Handler mUiHandler;

    public FileHelper(Context context) {
        mContext = context;
        mPathHelper = new PathHelper(mContext);
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Get the list of external root directory.
     * 
     * @param sort
     *            int. The sorted condition.
     * @return List<FileWrapper>. The sorted files list of external root directory.
     * @see SortHelper
     */
    public ArrayList<FileWrapper> listExternalRoot(int sort) {
        if (!Environment.isExternalSDMounted(mContext)) {
            throw new RuntimeException("External sdcard is not mounted.");
        }
        return listDir(Environment.getExternalSdPath(mContext), sort);
    }

    /**
     * Get the list of internal root directory.
     * 
     * @param sort
     *            int. The sorted condition.
     * @return List<FileWrapper>. The sorted files list of internal root directory.
     * @see SortHelper
     */
    public ArrayList<FileWrapper> listInternalRoot(int sort) {
        if (!Environment.isInternalSDMounted(mContext)) {
            throw new RuntimeException("Internal sdcard is not mounted.");
        }
        return listDir(Environment.getInternalSdPath(mContext), sort);
    }

    /**
     * Get the files list in the given directory. The result has been filtered.
     * 
     * @param dirPath
     *            String. The given directory path.
     * @return List<FileWrapper>. Return the files list in local directory.
     */
    public ArrayList<FileWrapper> listDir(String dirPath) throws NullPointerException,
            IllegalArgumentException {

        validateAndCheckPath(dirPath);

        FileWrapper dir = new FileWrapper(dirPath);
        ArrayList<FileWrapper> files = dir.listArrayFiles(true);

        if (Environment.isSingleSdcard(mContext)) {
            return files;
        } else if (files != null && mPathHelper.isRootInternalPath(dirPath)) {
            String externalPath = mPathHelper.getExternalPath();
            if (externalPath != null) {
                files.remove(new FileWrapper(externalPath));
            }
        } else if (files != null && mPathHelper.isRootExternalPath(dirPath)) {
            String internalPath = mPathHelper.getInternalPath();
            if (internalPath != null) {
                files.remove(new FileWrapper(internalPath));
            }
        }
        return files;
    }

    /**
     * Get the files list in the given directory with given condition. The result has been filtered.
     * 
     * @param dirPath
     *            String. The given directory path.
     * @param sort
     *            int. The sorted condition.
     * @return List<FileWrapper>. Return the files list in local directory.
     * @see SortHelper
     */
    public ArrayList<FileWrapper> listDir(String dirPath, int sort) {
        ArrayList<FileWrapper> files = listDir(dirPath);
        if (files != null) {
            SortHelper.sortFiles(files, sort);
        }
        return files;
    }

    /**
     * Get the files list of certain types in the given directory with given condition. The result
     * has been filtered.
     * 
     * @param dirPath
     *            String. The given directory path.
     * @param sort
     *            int. The sorted condition.
     * @param typeList
     *            List<Integer>. The types list.
     * @return List<FileWrapper>. Return the files list in local directory.
     * @see SortHelper
     */
    public ArrayList<FileWrapper> listDir(String dirPath, int sort, ArrayList<Integer> typeList) {
        ArrayList<FileWrapper> files = listDir(dirPath);
        ArrayList<FileWrapper> types = null;
        if (files != null) {
            types = listDir(files, typeList);
        }

        if (types != null) {
            SortHelper.sortFiles(types, sort);
        }

        return types;
    }

    /**
     * Filter the files of certain types in the given files with given condition.
     * 
     * @param files
     *            List<FileWrapper>. The given files list.
     * @param typeList
     *            List<Integer>. The types list.
     * @return List<FileWrapper>. Return the target files of given types list.
     */
    private static ArrayList<FileWrapper> listDir(ArrayList<FileWrapper> files,
            ArrayList<Integer> typeList) {
        ArrayList<FileWrapper> types = null;
        if (typeList == null || typeList.size() == 0) {
            types = files;
        } else {
            types = new ArrayList<FileWrapper>();
            for (FileWrapper file : files) {
                if (typeList.contains(file.getType())) {
                    types.add(file);
                }
            }
        }
        return types;
    }

    /**
     * Validate the given directory path. If it will return a FileWrapper if exists.
     * 
     * @param dirPath
     *            String. The given directory path.
     * @return FileWrapper. The target file object.
     * @throws NullPointerException
     *             <ul>
     *             <li>dirPath is null.</li>
     *             </ul>
     * @throws IllegalArgumentException
     *             <ul>
     *             <li>dirPath is a File.</li>
     *             <li>dirPath does not exist.</li>
     *             </ul>
     */
    public static FileWrapper validateAndCheckPath(String dirPath) throws NullPointerException,
            IllegalArgumentException {
        FileWrapper dir = null;
        if (dirPath == null) {
            throw new NullPointerException("Directory path can't be null.");
        }
        dir = new FileWrapper(dirPath);
        validateAndCheckDir(dir);
        return dir;
    }

    /**
     * Validate the given directory.
     * 
     * @param dir
     *            File. The given directory.
     * @throws NullPointerException
     *             <ul>
     *             <li>dir is null.</li>
     *             </ul>
     * @throws IllegalArgumentException
     *             <ul>
     *             <li>dir is a File.</li>
     *             <li>dir does not exist.</li>
     *             </ul>
     */
    private static void validateAndCheckDir(File dir) throws IllegalArgumentException {
        if (!dir.isDirectory() || !dir.exists()) {
            throw new IllegalArgumentException("The file path is must be a directory or "
                    + "the path is not exist.");
        }
    }

    /**
     * Return the absolute path of the directory combined by the <code>parentPath</code> and
     * <code>childName</code>.
     * 
     * @param parentPath
     *            String. The parent path.
     * @param childName
     *            String. The child directory name.
     * @return String. The child directory path.
     */
    public static String getAbsolutePath(String parentPath, String childName) {
        String absolutePath = null;
        if (parentPath != null && childName != null) {
            absolutePath = parentPath + File.separator + childName;
        }
        return absolutePath;
    }

    public static boolean delete(final File file, final Context context) {
        boolean operator = true;
        if (file.exists()) {
            if (file.isDirectory()) {
                try {
                    FileUtils.deleteDirectory(file);
                } catch (IOException e) {
                    Log.w(TAG, "Delete file error.");
                    e.printStackTrace();
                    operator = false;
                } catch (StackOverflowError e) {
                    Log.d(TAG, "dzc delete StackOverflowError");
                    operator = false;
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.toast_file_name_deep_path,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                operator = file.delete();
            }
        }
        return operator;
    }

    /**
     * Recursively delete everything in <code>dir</code>.
     * 
     * @param dir
     *            File. The File of the Directory.
     * @return boolean. {@code true} if the delete succeed. Otherwise, {@code false}.
     */
    public static boolean cleanDirectory(File dir) {
        boolean operator;
        try {
            FileUtils.cleanDirectory(dir);
            operator = true;
        } catch (IOException e) {
            e.printStackTrace();
            operator = false;
        }
        return operator;
    }

    /**
     * Rename <code>src</code> to <code>dest</code>.<br/>
     * 
     * @param src
     * @param dest
     * @return true if the file was successfully renamed.
     */
    public static boolean rename(File src, File dest) {
        boolean operator;

        if (src != null && src.exists() && dest != null) {
            operator = src.renameTo(dest);
        } else {
            operator = false;
        }

        return operator;
    }

    public void traversalFile(FileWrapper file, ArrayList<ContentProviderOperation> listOperation) {
        ContentValues values = null;

        FileWrapper[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                FileWrapper tempFile = files[i];
                if (!tempFile.getName().startsWith(".") && tempFile.exists()) {
                    if (tempFile.isDirectory()) {
                        traversalFile(tempFile, listOperation);
                    } else {
                        if (values == null) {
                            values = new ContentValues();
                        } else {
                            values.clear();
                        }
                        values.put("path", tempFile.getPath());
                        ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newInsert(FileColumns.MARKFILES_CONTENT_URI);
                        builder.withValues(values);
                        listOperation.add(builder.build());
                        if (listOperation.size() >= 300) {
                            applyBatch(listOperation);
                            listOperation.clear();
                        }
                    }
                }
            }
        }
    }

    public boolean applyBatch(ArrayList<ContentProviderOperation> listOperation) {
        boolean result = true;
        try {
            mContext.getContentResolver().applyBatch(FileColumns.MARKFILES_CONTENT_URI.getAuthority(),
                    listOperation);
        } catch (RemoteException e) {
            result = false;
            e.printStackTrace();
        } catch (OperationApplicationException e) {

            result = false;
            e.printStackTrace();
        } finally {
            return result;
        }
    }

    /**
     * Recursively count the file or directory size. Not catch exception.
     * 
     * @param file
     *            File. The File or Directory.
     * @return long. The size of the file or directory.
     */
    public static long getSize(File file) {
        long length = 0;
        if (file != null && file.exists()) {
            length = FileUtils.sizeOf(file);
        }
        return length;
    }

    /**
     * Get the count of file and dir in the directory.
     * 
     * @param dir
     *            File. The File of the Directory.
     * @return int[]. The array include the count of file at index 0 and the count of dir at index
     *         1.
     * @throws IllegalArgumentException
     *             If the file path is must be a directory or the path is not exist.
     */
    public int[] getFileAndDirCount(File dir) {
        validateAndCheckDir(dir);
        int count[] = { 0, 0 };
        getFileAndDirCount(dir, count);
        return count;
    }

    private void getFileAndDirCount(File dir, int[] count) {
        if (!dir.isDirectory()) { // if is a file
            count[0] = count[0] + 1;
        } else { // if is a directory
            File[] files = dir.listFiles();
            if (files != null) {
                for (File temp : files) {
                    if (!temp.isHidden()) { // if is not a hidden file
                        if (temp.isDirectory()) {
                            count[1] = count[1] + 1;
                            getFileAndDirCount(temp, count);
                        } else {
                            count[0] = count[0] + 1;
                        }
                    }
                }
            }
        }
    }
}
