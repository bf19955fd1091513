/*
 * Background worker that re-encrypts decrypted files, taking them one at a time from a blocking
 * queue. One instance is shared through getInstance, and the constructor starts the thread, so the
 * first getInstance call launches the worker. Callers enqueue files with addTask, and isCanUsed
 * takes a still-queued file back out. isNeedWait lets PermanentDencryptionTask wait while the
 * worker holds that file in mCurrentEncryptionFileInfo. Sealing first writes back saved head and
 * tail bytes, and falls back to full encryption with the current password when those files are
 * missing or the write-back fails.
 */
package com.oppo.safe.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.oppo.filemanager.utils.Environment;
import com.oppo.safe.EncryptionFileInfo;
import com.oppo.safe.helper.EncryptionFileThumbLoadListener;
import com.oppo.safe.utils.SafeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;

public class RecoverEncryptionFile extends Thread {
    
    private static final String TAG = "RecoverEncryptionFile";
    private Context mContext;
    private Handler mHandler;
    private String mPassword;
    
    /**
     * Unbounded, so put does not wait for space; contains and remove match elements by their
     * equals method.
     */
    private BlockingQueue<EncryptionFileInfo> mQueue = new LinkedBlockingQueue<EncryptionFileInfo>();
    
    /**
     * Created lazily in getInstance under the class lock.
     */
    private static RecoverEncryptionFile mRecoverEncryptionFile;
   
    /**
     * File being sealed right now, or null between tasks; written by the worker and read from
     * other threads through isNeedWait.
     */
    private EncryptionFileInfo mCurrentEncryptionFileInfo;
    
    /**
     * Loads the stored password and decrypts it with the base key; run reloads it for each task.
     */
    public RecoverEncryptionFile (Context context) {
        mContext = context;
        mHandler = new Handler();
        
        //得到解密密钥
        mPassword = SafeUtils.getPassword(mContext, SafeUtils.getSafeFilePath(Environment.getInternalSdPath(mContext), "adromcssapb"));
        if (mPassword != null) {
            mPassword = SafeUtils.dencrypString(mPassword, SafeUtils.initAESCipher(EncryptionFileThumbLoadListener.CIPHER_KEY, Cipher.DECRYPT_MODE));
        }
        
        start();
    }
    
    /**
     * Synchronized on the class so concurrent first calls build only one instance; the context
     * from the first call is the one kept.
     */
    public synchronized static RecoverEncryptionFile getInstance(Context context) {
        if (mRecoverEncryptionFile == null) {
            mRecoverEncryptionFile = new RecoverEncryptionFile(context);
        }
        return mRecoverEncryptionFile;
    }
    
    /**
     * 增加恢复任务
     */
    public boolean addTask(EncryptionFileInfo info) {
        // Returns false for null, or if interrupted while putting.
        if (info != null) {
            try {
                mQueue.put(info);
                return true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        return false;
    }
    
    /**
     * 判断该恢复文件是否可用，如果可用，从队列中删除
     */
    public boolean isCanUsed(EncryptionFileInfo info) {
        // A matching file is removed so the worker will not seal it; returns false once the worker
        // has already taken the file.
        if (info != null && mQueue != null) {
            Log.v(TAG,"isCanUsed");
            if (mQueue.contains(info)) {
                mQueue.remove(info);
                return true;
            }
        }
        return false;
    }
    
    /**
     * 判断该恢复文件是否正在使用
     */
    public boolean isNeedWait(EncryptionFileInfo info) {
        // True only from when the worker takes this file until its pass ends.
        if (info != null && mCurrentEncryptionFileInfo != null) {
            if (info.equals(mCurrentEncryptionFileInfo)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void run() {
        while (interrupted() != true) {
            try {
                // take blocks until a task arrives, and the current file is set right after, so
                // isNeedWait reports it for the whole sealing step.
                EncryptionFileInfo info = mQueue.take();
                mCurrentEncryptionFileInfo = info;
                if (info != null) {
                    // the password may have been changed since this thread started
                    mPassword = SafeUtils.getPasswordWithoutEncryption(mContext);
                  //用于保存恢复文件路径
                    String encryptionFilePathWithoutExt = SafeUtils.getEncryptionPath(info.getRootPath(),
                            info.getEncryptionName());
                    // suffix includes the dot, for example ".mp4" for an original path ending in
                    // video.mp4.
                    int index = info.getOriginalPath().lastIndexOf(".");
                    String suffix = info.getOriginalPath().substring(index);
                    //类型为16或4时，恢复文件位于带扩展名的临时路径下
                    if (info.getOriginalFileType() == 16
                            || info.getOriginalFileType() == 4) {
                        
                        // For these types the plain content sits at the encrypted path plus
                        // suffix, and after sealing it is moved back to the extensionless
                        // encrypted path.
                        File tempDencryptionFile = new File(encryptionFilePathWithoutExt + suffix);
                        if (tempDencryptionFile.exists()) {
                            if (!encryption(tempDencryptionFile.getAbsolutePath(), encryptionFilePathWithoutExt)) {
                                // Fallback: the whole file is encrypted with the base key plus the
                                // current password, then renamed.
                                Cipher cipher = SafeUtils.initAESCipher(EncryptionFileThumbLoadListener.CIPHER_KEY + mPassword, Cipher.ENCRYPT_MODE);
                                SafeUtils.encryptFile(tempDencryptionFile, cipher);
                                tempDencryptionFile.renameTo(new File(encryptionFilePathWithoutExt));
                            }
                        }
                        
                    } else {
                        // Other types are sealed in place at the encrypted path, and any suffixed
                        // copy is deleted afterwards.
                        if (!encryption(encryptionFilePathWithoutExt, encryptionFilePathWithoutExt)) {
                            Cipher cipher = SafeUtils.initAESCipher(EncryptionFileThumbLoadListener.CIPHER_KEY + mPassword, Cipher.ENCRYPT_MODE);
                            SafeUtils.encryptFile(new File(encryptionFilePathWithoutExt), cipher);
                        }
                        File tempFile = new File(encryptionFilePathWithoutExt + suffix);
                        tempFile.delete();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Cleared after every pass, including an interrupted take, so a waiting decryption
            // task can continue.
            mCurrentEncryptionFileInfo = null;
        }
        
    }
    
    /**
     * 将保存的加密头尾写回文件以恢复加密状态，头尾文件不存在或写回失败时返回false
     */
    private boolean encryption(String tempDencryptionPath, String encryptionPath) {

        Log.v(TAG, "encryption tempDencryptionPath = " + tempDencryptionPath + "|| encryptionPath = " + encryptionPath);
        // Also returns true when the temp file does not exist, which makes the caller skip the
        // full-encryption fallback.
        if (tempDencryptionPath != null && encryptionPath != null) {

            File tempDencryptionFile = new File(tempDencryptionPath);

            if (tempDencryptionFile.exists()) {

                File observerFileHead = new File(SafeUtils.getEncrypContentHeadFilePath(encryptionPath));
                File observerFileTail = new File(SafeUtils.getEncrypContentTailFilePath(encryptionPath));

                if (!observerFileHead.exists() || !observerFileTail.exists()) {
                    return false;
                }

                RandomAccessFile raf = null;
                FileInputStream fisHead = null;
                FileInputStream fisTail = null;
                try {
                    raf = new RandomAccessFile(tempDencryptionFile, "rw");

                    fisHead = new FileInputStream(observerFileHead);
                    
                    fisTail = new FileInputStream(observerFileTail);
                    byte[] buffer = new byte[32*1024];
                    int len = -1;
                    
                    // The saved head overwrites the first bytes in place.
                    raf.seek(0);
                    
                    while (-1 != (len = fisHead.read(buffer))) {
                        raf.write(buffer, 0, len);
                    }
                    
                    // The tail is appended at the current end: a 10,000-byte file with a 16-byte
                    // tail grows to 10,016 bytes.
                    raf.seek(tempDencryptionFile.length());
                    while (-1 != (len = fisTail.read(buffer))) {
                        raf.write(buffer, 0, len);
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                    Log.v(TAG, "encryption tempDencryptionPath IOException");
                    return false;
                } finally {
                    try {

                        if (fisHead != null) {
                            fisHead.close();
                        }
                        if (fisTail != null) {
                            fisTail.close();
                        }

                        if (raf != null) {
                            raf.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.v(TAG, "encryption tempDencryptionPath close");
                    }	
                }
        
                // Reached only after a successful write-back, so a failed attempt keeps the side
                // files.
                observerFileHead.delete();
                observerFileTail.delete();

                // Renames only when the content sits at a different path, as in the type 16 and 4
                // case.
                if (!tempDencryptionPath.equals(encryptionPath)) {
                    File encryptionFile = new File(encryptionPath);
                    tempDencryptionFile.renameTo(encryptionFile);
                }
            }

        }

        return true;
    }
}
