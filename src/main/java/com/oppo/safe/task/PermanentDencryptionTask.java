/*
 * Decrypts one stored encrypted file on a worker thread while a progress dialog is shown, then
 * reports success to a listener on the thread that built the task. The task must be created on a
 * thread with a Looper, because new Handler() binds to it. Then addDecryptionTask must succeed
 * before start, since run reads mEncryptionFileInfo without a null check. Before decrypting, run
 * waits while the shared RecoverEncryptionFile worker is sealing the same file, and for partly
 * encrypted content it saves the head and tail bytes so that worker can later write them back.
 * After decryption, compressed types are unpacked and direct types are renamed, so the plain file
 * ends up at the encrypted path plus the original extension.
 */
package com.oppo.safe.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.safe.EncryptionFileInfo;
import com.oppo.safe.dialog.DialogFactory;
import com.oppo.safe.helper.EncryptionFileThumbLoadListener;
import com.oppo.safe.utils.SafeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.Cipher;

public class PermanentDencryptionTask extends Thread {

    private static final String TAG = "PermanentDencryptionTask";
    
    private Context mContext;
    private Dialog mDialog;
    
    
    /**
     * Created in the constructor, so every post below (dialog, toast, listener) runs on the
     * constructing thread.
     */
    private Handler mHandler;
    
    private OnPermanentDencryptionCompleteListener mListener;
    
    /**
     * The single file this task handles, read by run and passed back to the listener.
     */
    private EncryptionFileInfo mEncryptionFileInfo;
    /**
     * Shared re-encryption worker: run polls it so both threads do not work on the same file at
     * once, and hands it the file back when decompression fails.
     */
    private RecoverEncryptionFile mRecoverEncryptionFile;
    
    
    /**
     * Getting the RecoverEncryptionFile instance starts its worker thread the first time it is
     * called.
     */
    public PermanentDencryptionTask(Context context) {
        mContext = context;
        mHandler = new Handler();
        
        mDialog = DialogFactory.getProgressDialog(mContext, mContext
                .getResources().getString(R.string.dencryp_progress_text));
        mRecoverEncryptionFile = RecoverEncryptionFile.getInstance(context);
    }
    
    /**
     * On null, returns false and keeps the earlier value; otherwise it replaces the pending file,
     * so a second call before start overrides the first.
     */
    public boolean addDecryptionTask(EncryptionFileInfo info) {
        if (info == null) {
            return false;
        } else {
            mEncryptionFileInfo = info;
            return true;
        }
    }
    
    @Override
    public void run() {
        //显示对话框
        showDialog();
        
        Cipher cipher = null;
        //取得解密密钥
        String password = SafeUtils.getPasswordWithoutEncryption(mContext);
        if (password != null) {
            cipher = SafeUtils.initAESCipher(EncryptionFileThumbLoadListener.CIPHER_KEY + password, Cipher.DECRYPT_MODE);
        }
        
        boolean isSuccess = false;
        if (cipher != null) {
          //得到需要解密的文件根路径
            String rootPath = mEncryptionFileInfo.getRootPath();
            String encrypName = mEncryptionFileInfo.getEncryptionName();
            String originalPath = mEncryptionFileInfo.getOriginalPath();
            
            // A null root path or encrypted name also skips the work and reports no success.
            if (rootPath != null && encrypName != null) {
                
                //存储空间不足，处理
                if (Utils.getStorageAvailableSize(rootPath) <= 1024*1024*5) {

                    // Free space at or below 1024*1024*5 = 5,242,880 bytes counts as not enough,
                    // so the user gets a toast and the file is not touched.
                    doStorageNotEnough(rootPath);
                    isSuccess = false;
                } else {
                    File encrypFile = new File(SafeUtils.getEncryptionPath(rootPath, encrypName));
                    if (encrypFile.exists()) {
                        // Success is assumed from here and is cleared again by each failure branch
                        // below.
                        isSuccess = true;
                        
                      //等待恢复任务处理完该文件
                        while (mRecoverEncryptionFile.isNeedWait(mEncryptionFileInfo)) {
                            // Polls every 50 ms while the worker holds this same file; an
                            // interrupt is only logged and polling continues.
                            try {
                                sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                      //判断是否需要保存头和尾文件
                        if (!SafeUtils.isEncrypAllContent(encrypFile)) {
                            // Copies the first 3072 and last 16 bytes to side files so
                            // RecoverEncryptionFile.encryption can write them back to re-seal the
                            // file.
                            saveEncryptionFileHeadAndTail(encrypFile);
                        }
                      //解密文件
                        boolean isDecrypted = SafeUtils.decryptFile(encrypFile, cipher);
                        
                      //对解压文件进行重命名
                        if (!isDecrypted) {
                            // still sealed: nothing to open, and nothing for RecoverEncryptionFile to seal
                            isSuccess = false;
                            Log.e(TAG, "decrypt error path = " + encrypFile.getAbsolutePath());
                        } else if (!SafeUtils.isDirectlyEncryp(mEncryptionFileInfo.getOriginalFileType())) {
                            boolean isSuccessDe = true;
                            try {
                                // Unpacks into the encrypted file's own directory; the output is
                                // expected at getEncryptionPath(rootPath, originalName), which the
                                // rename below moves.
                                SafeUtils.doDecompress(encrypFile.getAbsolutePath(), encrypFile.getParent());
                            } catch (IOException e) {
                                e.printStackTrace();
                                isSuccessDe = false;
                                isSuccess = false;
                                // the listener is not told, so the screen will not queue it: seal the decrypted zip again
                                mRecoverEncryptionFile.addTask(mEncryptionFileInfo);
                                Log.e(TAG, "decompress error path = " + encrypFile.getAbsolutePath());
                            }
                            
                            if (isSuccessDe) {
                                String originalName = SafeUtils.getOriginalFileName(originalPath);
                                String decryptionPath = SafeUtils.getEncryptionPath(rootPath, originalName);
                                // The suffix keeps the dot: for an original path ending in
                                // photo.jpg, suffix is ".jpg" and tempPath is the encrypted path
                                // plus ".jpg".
                                int index = originalPath.lastIndexOf(".");
                                String suffix = originalPath.substring(index);
                                String tempPath = encrypFile.getAbsolutePath() + suffix;
    
                                File temFile = new File(decryptionPath);
                                // This suffixed path is where RecoverEncryptionFile looks for the
                                // plain file for types 16 and 4.
                                temFile.renameTo(new File(tempPath));
                            }
                        } else {
                            // Direct types were decrypted in place, so only a rename to the same
                            // encrypted-path-plus-suffix name is needed.
                            int index = originalPath.lastIndexOf(".");
                            String suffix = originalPath.substring(index);
                            if (suffix != null) {
                                String tempPath = encrypFile.getAbsolutePath() + suffix;
                                Log.v(TAG, "tempPath = " + tempPath);
                                encrypFile.renameTo(new File(tempPath));
                            }
                        }
                    }
                }

            }
        }
        
        // isSuccess is reassigned above and cannot be captured by the anonymous Runnable, so succ
        // is its effectively final copy.
        boolean succ = isSuccess;
        // The listener hears only of success; a failure just closes the dialog.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (mListener != null) {
                    if (succ) {
                        mListener.onComplete(mEncryptionFileInfo);
                    }
                }
            }
        });
    }
    
    /**
     * 显示等待对话框
     */
    private void showDialog() {

        // Posted rather than shown directly because run executes off the Handler's thread.
        mHandler.post(new Runnable() {
            public void run() {
                if (mDialog != null) {
                    mDialog.show();
                }
            }

        });
    }

    /**
     * 空间不足，提示用户
     * @param path 解密文件所在存储根路径
     */
    private void doStorageNotEnough(String path) {
        Log.v(TAG, "doStorageNotEnough rootPath = " + path);
        // Only a root matching the internal or external SD path, ignoring case, gets a toast; any
        // other path is only logged.
        if (path != null) {
            String tips = null;
            if (path.equalsIgnoreCase(Environment.getInternalSdPath(mContext))) {
                tips = mContext.getString(R.string.disk_space_not_enough,
                        mContext.getString(R.string.storage_internal));
            } else if (path.equalsIgnoreCase(Environment.getExternalSdPath(mContext))) {
                tips = mContext.getString(R.string.disk_space_not_enough,
                        mContext.getString(R.string.storage_external));
            }

            if (tips != null) {
                final String toastM = tips;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        TOAST.SHORT_SHOW(mContext, toastM);
                    }
                });
            }
        }
    }
    
    /**
     * 保存加密文件头3K和尾部16个字节到本地去
     */
    private boolean saveEncryptionFileHeadAndTail(File file) {

        // These paths are derived from the encrypted file's path, the same way
        // RecoverEncryptionFile.encryption derives them, so both sides find the same side files.
        String headPath = SafeUtils.getEncrypContentHeadFilePath(file
                .getAbsolutePath());
        String tailPath = SafeUtils.getEncrypContentTailFilePath(file
                .getAbsolutePath());

        File headFile = new File(headPath);
        File tailFile = new File(tailPath);

        // Earlier side files are removed so no stale head or tail from a previous run is kept.
        if (headFile.exists()) {
            headFile.delete();
        }
        if (tailFile.exists()) {
            tailFile.delete();
        }

        FileOutputStream fosHead = null;
        FileOutputStream fosTail = null;
        RandomAccessFile raf = null;
        try {

            headFile.createNewFile();
            tailFile.createNewFile();

            raf = new RandomAccessFile(file, "r");

            fosHead = new FileOutputStream(headFile);
            fosTail = new FileOutputStream(tailFile);

            byte[] headBytes = new byte[3072];
            byte[] tailBytes = new byte[16];

            // For a 10,000-byte file, the head is bytes 0 to 3071 and the tail is bytes 9984 to
            // 9999.
            raf.seek(0);
            if (-1 != raf.read(headBytes)) {
                fosHead.write(headBytes);
            }
            raf.seek(file.length() - 16);
            if (-1 != raf.read(tailBytes)) {
                fosTail.write(tailBytes);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {

                if (fosHead != null) {
                    fosHead.close();
                }
                if (fosTail != null) {
                    fosTail.close();
                }

                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }
    
    /**
     * Read only inside the final posted Runnable; a null listener means completion goes
     * unreported.
     */
    public void setOnPermanentDencryptionCompleteListener(OnPermanentDencryptionCompleteListener listener) {
        mListener = listener;
    }
    
    
    /**
     * Called on the Handler's thread, and only after a successful decryption.
     */
    public static interface OnPermanentDencryptionCompleteListener {
       //解密完成后回调，并传递已解密的文件信息
        public void onComplete(EncryptionFileInfo info);
    }
}
