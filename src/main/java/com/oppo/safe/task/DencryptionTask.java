/*
 * Runs on a worker thread and restores a batch of files from the encrypted safe into a chosen
 * target folder. For each item it decrypts the stored file with one shared cipher, then moves,
 * copies or decompresses it into the target, and deletes its thumbnail and database record when
 * that step succeeds. When there is not enough space, the worker blocks on a shared lock until the
 * user answers a continue prompt. When the target name is already taken, it merges directories or
 * picks a free numbered name. All dialog work is posted to a Handler; at the end the collected
 * paths go to the media scanner and the listener is told.
 */
package com.oppo.safe.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.FileHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.ScanFile;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.dialog.FileAlertDialog;
import com.oppo.safe.EncryptionFileInfo;
import com.oppo.safe.dialog.DialogFactory;
import com.oppo.safe.provider.EncryptionColumns;
import com.oppo.safe.helper.EncryptionFileThumbLoadListener;
import com.oppo.safe.utils.SafeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Cipher;

public class DencryptionTask extends Thread {
    /**
     * Temporary folder created under the target folder for decompressing archives whose names
     * clash with existing files; fetchFileName makes it unique, for example "de_temp-1" when
     * "de_temp" already exists.
     */
    private static final String DECOMPRESS_TEMP_FOLDER = "de_temp";
    private static final String TAG = "DencryptionTask";
    private ArrayList<EncryptionFileInfo> mTaskList;
    /**
     * Number of items in the cloned task list; the run loop uses it as its upper bound.
     */
    private int mTaskCount = 0;
    private Dialog mDialog;
    private Handler mHandler;
    /**
     * Set by stopThread or by a missing password; the run loop and copyFile read it across
     * threads, hence volatile.
     */
    private volatile boolean mStop = false;
    private Context mContext;
    private OnDencryptionCompleteListener mListener;
    private String mTargetPath;
    // paths handed to the media scanner once the task finishes
    private ArrayList<String> mScanList = new ArrayList<String>();
    private ScanFile mScanFile;
    private FileAlertDialog mContinueDialog = null;
    /**
     * Set from the continue prompt's buttons; once true, run skips the storage check for the
     * remaining items.
     */
    private boolean mIsContinue = false;
    /**
     * Monitor that the worker waits on inside doStorageNotEnough and that the prompt's click
     * handler notifies.
     */
    private Object mLock = new Object();
    
    /**
     * Callback made on the Handler's thread after the whole batch has finished; this class always
     * passes null as the info.
     */
    public interface OnDencryptionCompleteListener {
        public void onDencryptionComplete(EncryptionFileInfo info);
    };

    /**
     * new Handler() binds to the Looper of the constructing thread, so this must be built on a
     * thread with a Looper, normally the UI thread, where all dialogs are then shown.
     */
    public DencryptionTask(Context context, Dialog dialog) {
        mContext = context;
        mHandler = new Handler();
        mDialog = dialog;
        mContinueDialog = DialogFactory.getAlertDialog(mContext, context.getString(R.string.dencryp_disk_space_not_enough_title), null, context.getString(R.string.dialog_ok), context.getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    // Records the user's choice before waking the worker, so the worker sees the
                    // answer when it returns from wait().
                    public void onClick(DialogInterface dialog, int id) {
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            mIsContinue = true;
                        } else if (id == DialogInterface.BUTTON_NEGATIVE) {
                            mIsContinue = false;
                        }
                        synchronized (mLock) {
                            mLock.notifyAll();
                        }
                        dialog.cancel();
                    }
        });
    }

    /**
     * Must be called before start(). It rejects a null or empty list, a null target and a target
     * that does not exist. The list is cloned so later changes by the caller do not alter the
     * batch. mIsContinue is reset so the storage check applies again.
     */
    public boolean addDecryptionTask(ArrayList<EncryptionFileInfo> arrayList, String targetPath) {
        if (arrayList == null || arrayList.size() == 0 || targetPath == null || (!new File(targetPath).exists())) {
            return false;
        }
        mTaskList = (ArrayList<EncryptionFileInfo>) arrayList.clone();
        mTaskCount = arrayList.size();
        mTargetPath = targetPath;
        mIsContinue = false;
        initScan();
        return true;
    }

    /**
     * Each batch gets a fresh scanner. When a scan ends, the category list is asked to refresh.
     */
    private void initScan() {
        mScanFile = new ScanFile(mContext);
        mScanFile.setOnMediaScanListener(new ScanFile.OnMediaScanListener() {
            @Override
            public void onScanBegin(String path) {
            }

            @Override
            public void onScanEnd(String path) {
                Messager.send(Messager.MSG_UPDATE_LIST, Messager.HANDLER_CATEGORY_LIST_UPDATE);
            }
        });
    }

    /**
     * Only raises the flag. Work stops between items in run or between 32 KB chunks in copyFile,
     * not at once.
     */
    public void stopThread() {
        if (this.isAlive()) {
            mStop = true;
        }
    }

    @Override
    public void run() {
        showDialog();
        Cipher cipher = null;
        // Root of the storage holding the target; used for the free-space check and the low-space
        // message.
        String targetRootPath = SafeUtils.fetchRootPathByFile(mContext, mTargetPath);
        String password = SafeUtils.getPasswordWithoutEncryption(mContext);
        // Without a password no cipher can be built, so the loop is skipped. Completion is still
        // posted, which closes the dialog.
        if (password == null) {
            mStop = true;
            Log.e(TAG, "password do not exist");
        }

        // Ends early on thread interrupt, on stopThread, or when the user declines to continue
        // after a low-space prompt.
        for (int i = 0; !interrupted() && !mStop && i < mTaskCount; i++) {
            EncryptionFileInfo info = mTaskList.get(i);
            String rootPath = info.getRootPath();
            String encrypName = info.getEncryptionName();
            String originalPath = info.getOriginalPath();
            long originalSize = info.getOriginalFileSize();
            // Items lacking a root path or stored name cannot be located, so they are skipped and
            // their records kept.
            if (rootPath == null || encrypName == null) {
                continue;
            }
            // doStorageNotEnough blocks until the user answers. If the storage is not one of the
            // two known roots, it returns at once, mIsContinue stays false and the batch stops
            // here.
            if (!mIsContinue && !SafeUtils.isStorageEnable(mContext, info.getOriginalFileType(), originalSize, targetRootPath)) {
                doStorageNotEnough(targetRootPath);
                if (!mIsContinue) {
                    break;
                }
            }
            
            // The cipher is built lazily once, from the fixed key prefix plus the password, and
            // reused for every item.
            if (cipher == null) {
                cipher = SafeUtils.initAESCipher(EncryptionFileThumbLoadListener.CIPHER_KEY + password,
                       Cipher.DECRYPT_MODE);
            }
            
            File encrypFile = new File(SafeUtils.getEncryptionPath(rootPath, encrypName));
            if (encrypFile.exists()) {
                // The later rename, copy or decompress steps all use this same path as their
                // source.
                SafeUtils.decryptFile(encrypFile, cipher);

                String originalName = SafeUtils.getOriginalFileName(originalPath);
                if (originalName == null) {
                    continue;
                }
                FileWrapper targetFile = new FileWrapper(mTargetPath + File.separator + originalName);
               
                boolean decompressSuccess = false;
                // A clash is resolved by merging or renaming, which normally leaves targetFile in
                // place. The next check then skips the plain restore below.
                if (targetFile.exists()) {
                    doTargetFileExist(targetFile, encrypFile, info);
                }
                if (!targetFile.exists()) {
                    // Despite its name, decompressSuccess is set true when a step fails. That
                    // keeps the thumbnail and database record so the item can be tried again.
                    if (SafeUtils.isDirectlyEncryp(info.getOriginalFileType())) {
                        // for others, rename and copy file
                        if (mTargetPath.startsWith(rootPath)) {
                            if (!encrypFile.renameTo(targetFile)) {
                                decompressSuccess = true;
                            }
                        } else {
                            if (copyFile(encrypFile, targetFile)) {
                                encrypFile.delete();
                            } else {
                                decompressSuccess = true;
                            }
                        }
                    } else {
                        //for compress file
                        try {
                            SafeUtils.doDecompress(encrypFile.getPath(), mTargetPath);
                            encrypFile.delete();
                        } catch (IOException e) {
                            decompressSuccess = true;
                            e.printStackTrace();
                            Log.e(TAG, "IOException decompress error path = " + encrypFile.getAbsolutePath());
                        } catch (Exception e) {
                            decompressSuccess = true;
                            e.printStackTrace();
                            Log.e(TAG, "Exception decompress error path = " + encrypFile.getAbsolutePath());
                        }
                    }
                    
                    // The path is queued for the media scanner even when the step failed.
                    mScanList.add(targetFile.getAbsolutePath());
                    
                    if (!decompressSuccess) {
                        File thumbnail = SafeUtils.getThumbFile(encrypFile);
                        if (thumbnail.exists()) {
                            thumbnail.delete();
                        }
                        //delete record
                        deleteDatabase(encrypName);
                    }
                }
            } else {
            	Log.v(TAG, "file not exist delete record");
            	// The stored file is gone, so only the orphaned record is removed.
            	deleteDatabase(encrypName);
}
        }

        // Completion runs on the Handler's thread. Scanning and list refresh happen only when a
        // listener is set, and scanning only when Utils allows database work for the target.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (mListener != null) {
                    mListener.onDencryptionComplete(null);
                    if (Utils.isOperateDatabase(mContext, mTargetPath)){
                        Log.v(TAG, "ScanFile scan paths");
                        mScanFile.setScanPath(mScanList.toArray(new String[mScanList.size()]));
                        mScanFile.beginScanFile();
                    }
                    Messager.send(Messager.MSG_UPDATE_LIST, Messager.HANDLER_BROWSER_LIST_VIEW);
                }
            }
        });
    }

    /**
     * Removes rows whose encryption_name matches. Returns true only if at least one row was
     * deleted; a null name deletes nothing.
     */
    private boolean deleteDatabase(String encryptionName) {
    	Log.v(TAG, "deleteDatabase encryptionName = " + encryptionName);
        if (encryptionName != null) {
            final String where = "encryption_name=?";
            if (mContext.getContentResolver().delete(EncryptionColumns.FILE_URI, where,
                    new String[] {
                        encryptionName
                    }) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posted rather than called directly because run executes off the Handler's thread.
     */
    private void showDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && (!mDialog.isShowing())) {
                    mDialog.show();
                }
            }
        });
    }

    /**
     * Builds the message only for the internal or external SD root, comparing case-insensitively.
     * It swaps the progress dialog for the prompt, then blocks the worker on mLock until a button
     * is pressed. Afterwards it hides the prompt and shows progress again only if the user chose
     * to continue.
     */
    private void doStorageNotEnough(String rootPath) {
    	Log.v(TAG, "doStorageNotEnough rootPath = " + rootPath);
        if (mContinueDialog == null || rootPath == null) {
            return;
        }
        String message = null;

        if (rootPath.equalsIgnoreCase(Environment.getInternalSdPath(mContext))) {
            message = mContext.getString(R.string.disk_space_not_enough,
                    mContext.getString(R.string.storage_internal));
        } else if (rootPath.equalsIgnoreCase(Environment.getExternalSdPath(mContext))) {
            message = mContext.getString(R.string.disk_space_not_enough,
                    mContext.getString(R.string.storage_external));
        }
        if (message == null) {
            return;
        }
        message += mContext.getString(R.string.encryp_disk_space_not_enough);
        Log.v(TAG, "doStorageNotEnough message = " + message);
        mContinueDialog.setMessage(message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mContinueDialog.show();
            }
        });

        synchronized (mLock) {
            try {
                // Woken by notifyAll in the prompt's click handler. If interrupted, mIsContinue
                // keeps its previous value.
                mLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.v(TAG, "doStorageNotEnough mIsContinue = " + mIsContinue);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContinueDialog != null && mContinueDialog.isShowing()) {
                    mContinueDialog.dismiss();
                }
                if (mIsContinue) {
                    mDialog.show();
                }
            }
        });
    }

    /**
     * Handles a restore whose name already exists in the target. Type 2 is decompressed into a
     * temporary folder and merged into the existing directory. Directly encrypted types get a
     * numbered name. Other archives are decompressed to a temporary folder and the extracted entry
     * is moved under a numbered name. The record and thumbnail are dropped unless decompression
     * threw.
     */
    private void doTargetFileExist(File targetFile, File encrypFile, EncryptionFileInfo info) {
        File targetFileTemp = null;
        boolean decompressSuccess = false;

        // file type 2: compressed directory
        if (info.getOriginalFileType() == 2) {
            // For example, a target "/sdcard/Download" gives "/sdcard/Download/de_temp", or
            // "de_temp-1" if that exists.
            String tempPath = fetchFileName(mTargetPath + File.separator + DECOMPRESS_TEMP_FOLDER, "");
            try {
                SafeUtils.doDecompress(encrypFile.getPath(), tempPath);

                targetFileTemp = new File(tempPath + File.separator + targetFile.getName());
                // The stored file is deleted only when the expected top-level entry appeared, so a
                // partial extraction keeps the source.
                if (targetFileTemp.exists()) {
                    encrypFile.delete();
                }
            } catch (IOException e) {
                decompressSuccess = true;
                e.printStackTrace();
                Log.e(TAG, "decompress error path = " + encrypFile.getAbsolutePath());
            } catch (Exception e) {
                decompressSuccess = true;
                e.printStackTrace();
                Log.e(TAG, "Exception decompress error path = " + encrypFile.getAbsolutePath());
            }
            
            if (targetFileTemp != null) {
                mergeDirectories(targetFile, targetFileTemp, info.getRootPath());
            }

            // The temporary folder is always removed, whether or not merging succeeded.
            if (new File(tempPath).exists()) {
                FileHelper.delete(new File(tempPath), mContext);
            }
        } else if (SafeUtils.isDirectlyEncryp(info.getOriginalFileType())) {
            reNameAndCopy(targetFile, encrypFile, info.getRootPath());
        } else {
            String tempPath = fetchFileName(mTargetPath + File.separator + DECOMPRESS_TEMP_FOLDER, "");
            Log.d(TAG, "tempPath = " + tempPath);
            try {
                SafeUtils.doDecompress(encrypFile.getPath(), tempPath);
            } catch (IOException e) {
                decompressSuccess = true;
                e.printStackTrace();
                Log.e(TAG, "decompress error path = " + encrypFile.getAbsolutePath());
            } catch (Exception e) {
                decompressSuccess = true;
                e.printStackTrace();
                Log.e(TAG, "Exception decompress error path = " + encrypFile.getAbsolutePath());
            }
            // The archive is expected to hold an entry named like the target. If it does not, the
            // stored file is kept.
            File targetFileInTemp = new File(tempPath + File.separator + targetFile.getName());
            if (targetFileInTemp.exists()) {
                encrypFile.delete();
            }

            reNameAndCopy(targetFile, targetFileInTemp, info.getRootPath());

            if (new File(tempPath).exists()) {
                FileHelper.delete(new File(tempPath), mContext);
            }
        }

        // The clashing name is queued too, so the scanner refreshes it alongside the renamed copy.
        mScanList.add(targetFile.getAbsolutePath());

        if (!decompressSuccess) {
            File thumbnail = SafeUtils.getThumbFile(encrypFile);
            if (thumbnail.exists()) {
                thumbnail.delete();
            }
            // delete record
            deleteDatabase(info.getEncryptionName());
        }
    }

    /**
     * Merges an extracted tree into an existing one recursively, comparing names
     * case-insensitively. If both are directories, children with the same name recurse and the
     * others are moved or copied in, then the extracted directory is deleted. A file and file pair
     * gets a numbered copy. An existing file facing a directory gets a numbered directory.
     * Differing names are placed in the target's parent.
     */
    private void mergeDirectories(File targetFile, File encrypFile, String rootPath) {
        if (targetFile.getName().equalsIgnoreCase(encrypFile.getName())) {
            if (targetFile.isDirectory() && encrypFile.isDirectory()) {
                String[] targetFilesName = targetFile.list();
                String[] encrypFilesName = encrypFile.list();
                String targetDirPath = targetFile.getAbsolutePath();
                int lengthTarget = targetFilesName.length;
                String encrypDirPath = encrypFile.getAbsolutePath();
                int lengthEncrypt = encrypFilesName.length;
                
                if (lengthTarget > 0) {
                    // A map of the existing children's names gives constant-time lookup of clashes
                    // while walking the extracted children.
                    HashMap<String, File> targetFiles = new HashMap<String, File>(
                            lengthTarget);

                    for (int i = 0; i < lengthTarget; i++) {
                        File file = new File(targetDirPath, targetFilesName[i]);
                        targetFiles.put(targetFilesName[i], file);
                    }

                    for (int i = 0; i < lengthEncrypt; i++) {
                        if (targetFiles.containsKey(encrypFilesName[i])) {
                            // merge directories
                            mergeDirectories(targetFiles.get(encrypFilesName[i]),
                                    new File(encrypDirPath, encrypFilesName[i]), rootPath);
                        } else {
                            copyFileToDirectory(targetFile,
                                    new File(encrypDirPath, encrypFilesName[i]), rootPath);
                        }
                    }
                } else {
                    for (int i = 0; i < lengthEncrypt; i++) {
                        copyFileToDirectory(targetFile,
                                new File(encrypDirPath, encrypFilesName[i]), rootPath);
                    }
                }
                // delete decompress directory
                FileHelper.delete(encrypFile, mContext);
            } else if (targetFile.isFile() && encrypFile.isFile()) {
                // rename and copy file
                reNameAndCopy(targetFile, encrypFile, rootPath);
            } else if (targetFile.isFile() && encrypFile.isDirectory()) {
                // With an empty extension, "/sdcard/Docs" becomes "/sdcard/Docs-1" or the next
                // free number.
                File targetFileNew = new File(fetchFileName(targetFile.getAbsolutePath(), ""));
                // Same storage allows a single rename of the whole directory; otherwise the tree
                // is copied entry by entry and the source is deleted.
                if (targetFileNew.getAbsolutePath().startsWith(rootPath)) {
                    Log.d(TAG, "targetFile.isFile() && encrypFile.isDirectory() rename");
                    encrypFile.renameTo(targetFileNew);
                    mScanList.add(targetFileNew.getAbsolutePath());
                } else {
                    targetFileNew.mkdirs();
                    mScanList.add(targetFileNew.getAbsolutePath());
                    String[] encrypFilesName = encrypFile.list();
                    String encrypDirPath = encrypFile.getAbsolutePath();
                    int lengthEncrypt = encrypFilesName.length;
                    for (int i = 0; i < lengthEncrypt; i++) {
                        copyFileToDirectory(targetFileNew, new File(encrypDirPath,
                        		encrypFilesName[i]), rootPath);
                    }
                    // delete decompress directory
                    FileHelper.delete(encrypFile, mContext);
                }
            } else {
            	 reNameAndCopy(targetFile, encrypFile, rootPath);
            }
        } else {
            if (targetFile.getParentFile() != null && targetFile.getParentFile().exists()) {
                copyFileToDirectory(targetFile.getParentFile(), encrypFile, rootPath);
            } else {
                Log.e(TAG, "targetFile.getParentFile() not exists()");
            }
        }
    }

    /**
     * Places the source beside the target under a free numbered name. The extension is split off
     * only when the dot follows the last separator and the target is a file: "/sdcard/a/photo.jpg"
     * becomes "/sdcard/a/photo" plus ".jpg", giving "/sdcard/a/photo-1.jpg". It renames on the
     * same storage, else copies and deletes the source after a full copy. It always returns true.
     */
    private boolean reNameAndCopy(File targetFile, File encrypFile, String rootPath) {
        String path = targetFile.getAbsolutePath();
        Log.d(TAG, "path = " + path);
        if (path != null) {
            int index = path.lastIndexOf(".");
            String pathWithoutExtention;
            String extention;
            if (index > 0 && index > path.lastIndexOf(File.separator) && targetFile.isFile()) {
                pathWithoutExtention = path.substring(0, index);
                extention = path.substring(index);
            } else {
                pathWithoutExtention = path;
                extention = "";
            }
            File targetFileNew = new File(fetchFileName(pathWithoutExtention, extention));
            if (path.startsWith(rootPath)) {
                encrypFile.renameTo(targetFileNew);
            } else {
                if (copyFile(encrypFile, targetFileNew)) {
                    encrypFile.delete();
                }
            }
            mScanList.add(targetFileNew.getAbsolutePath());
        }
        return true;
    }

    /**
     * Returns the path unchanged if it is free. Otherwise it strips a trailing positive "-N" and
     * tries suffixes 1 to 9999. For "/a/b-3.txt" taken, the base becomes "/a/b" and the first free
     * "/a/b-1.txt", "/a/b-2.txt" and so on is returned. If all are taken, the unsuffixed stripped
     * path is returned.
     */
    private String fetchFileName(String pathWithoutExtention, String extention) {
        if (new File(pathWithoutExtention + extention).exists()) {
            int index = pathWithoutExtention.lastIndexOf("-");
            int count = 0;
            // A dash as the first or last character is not treated as a counter separator, and a
            // non-numeric suffix leaves count at 0 so the base is kept whole.
            if (index > 0 && index < pathWithoutExtention.length() - 1) {
                try {
                    count = Integer.parseInt(pathWithoutExtention.substring(index + 1));
                } catch (Exception e) {
                    count = 0;
                        }
                    }
            if (count > 0) {
                pathWithoutExtention = pathWithoutExtention.substring(0, index);
            }
            for (int i = 1; i < 10000; i++) {
                if (!new File(pathWithoutExtention + "-" + i + extention).exists()) {
                    return (pathWithoutExtention + "-" + i + extention);
                }
            }
            return pathWithoutExtention + extention;
        }
        return pathWithoutExtention + extention;
    }

    /**
     * Moves sourceFile into parent under its own name. A parent on the same storage allows a
     * single rename. Otherwise directories are rebuilt recursively and files copied, with each
     * source deleted afterwards. Returns false if parent is not a directory, or if a file already
     * occupies the directory's name.
     */
    private boolean copyFileToDirectory(File parent, File sourceFile, String rootPath) {
        if (parent.isDirectory()) {
            String sourceDirPath = sourceFile.getAbsolutePath();
            String sourceName = sourceFile.getName();
            if (parent.getAbsolutePath().startsWith(rootPath)) {
                File targetFile = new File(parent, sourceName);
                sourceFile.renameTo(targetFile);
                mScanList.add(targetFile.getAbsolutePath());
            } else {
                if (sourceFile.isDirectory()) {
                    File targetDir = new File(parent, sourceName);
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                        mScanList.add(targetDir.getAbsolutePath());
                    } else if (targetDir.isFile()) {
                        return false;
                    }
                    String[] sourceFilesName = sourceFile.list();
                    int length = sourceFilesName.length;
                    Log.v(TAG, "copyDirectory:targetDir:" + targetDir);
                    for (int i = 0; i < length; i++) {
                        copyFileToDirectory(targetDir, new File(sourceDirPath, sourceFilesName[i]), rootPath);
                    }
                    FileHelper.delete(sourceFile, mContext);
                } else {
                    File targetFile = new File(parent, sourceName);
                    // Always false here, since the outer branch already handled a parent under
                    // rootPath, so this path copies.
                    if (parent.getAbsolutePath().startsWith(rootPath)) {
                        sourceFile.renameTo(targetFile);
                    } else {
                        if (copyFile(sourceFile, targetFile)) {
                            sourceFile.delete();
                        }
                    }
                    mScanList.add(targetFile.getAbsolutePath());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Streams in 32 KB chunks and stops between chunks when mStop is set. It returns false on an
     * I/O error or a stop, so callers keep the source in both cases. Both streams are closed in
     * finally even if opening the output failed.
     */
    private boolean copyFile(File sourceFile, File targetFile) {
        if ((sourceFile == null) || (targetFile == null)) {
            return false;
        }

        FileInputStream sourceStream = null;
        FileOutputStream targetStream = null;

        try {
            sourceStream = new FileInputStream(sourceFile);
            targetStream = new FileOutputStream(targetFile);
            byte[] bufftemp = new byte[32 * 1024];
            long currentLen;
            while (!mStop && (currentLen = sourceStream.read(bufftemp)) != -1) {
                targetStream.write(bufftemp, 0, (int) currentLen);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "copyFile ioException");
            return false;
        } finally {
            try {
                if (sourceStream != null) {
                    sourceStream.close();
                }
                if (targetStream != null) {
                    targetStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "copyFile close ioException");
            }
        }
        return !mStop;
    }

    /**
     * Set before start() so the completion runnable finds it, since scanning and list refresh
     * depend on it being non-null.
     */
    public void setOnDencryptionCompleteListener(OnDencryptionCompleteListener l) {
        mListener = l;
    }
}
