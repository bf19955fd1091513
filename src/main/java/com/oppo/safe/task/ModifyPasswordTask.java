/*
 * Re-encrypts the safe box on its own thread. It reads the plain old password, then lists every
 * record's encrypted file and thumbnail. For each one it strips the old encryption and applies the
 * new, both in place through SafeUtils. Ciphers are made from the shared CIPHER_KEY plus a
 * password, so the same password always yields the same key. The start and the end are reported,
 * and the dialog is shown and dismissed, through the creating thread's Handler, in that order.
 */
package com.oppo.safe.task;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Log;
import com.oppo.safe.EncryptionFileInfo;
import com.oppo.safe.dialog.DialogFactory;
import com.oppo.safe.helper.EncryptionFileThumbLoadListener;
import com.oppo.safe.provider.EncryptionColumns;
import com.oppo.safe.utils.SafeUtils;

import java.io.File;
import java.util.ArrayList;

import javax.crypto.Cipher;

/**
 * Encrypts every item of the safe box, and its thumbnail, again under a new password. The stored
 * password is still the old one while this runs; the caller stores the new one when this reports
 * success. If one file cannot be converted, the ones done are turned back, so all stay under the
 * old password.
 */
public class ModifyPasswordTask extends Thread {
    private static final String TAG = "ModifyPasswordTask";

    private Context mContext;
    private Handler mHandler;
    private Dialog mDialog;
    private RecoverEncryptionFile mRecoverEncryptionFile;
    private String mNewPassword;
    private OnModifyPasswordListener mListener;

    public interface OnModifyPasswordListener {
        public void onModifyStart();

        public void onModifyComplete(boolean result);
    }

    public ModifyPasswordTask(Context context) {
        mContext = context;
        mHandler = new Handler();
        mDialog = DialogFactory.getProgressDialog(context,
                context.getString(R.string.modify_password_progress_message));
        mRecoverEncryptionFile = RecoverEncryptionFile.getInstance(context);
    }

    public void setNewPassword(String password) {
        mNewPassword = password;
    }

    public void setOnModifyPasswordListener(OnModifyPasswordListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDialog.show();
                if (mListener != null) {
                    mListener.onModifyStart();
                }
            }
        });

        boolean result = false;
        // This is null when no secret is cached or stored, or when it cannot be decrypted; then,
        // or when no new password was set, nothing is converted and the listener gets false.
        String oldPassword = SafeUtils.getPasswordWithoutEncryption(mContext);
        if (oldPassword != null && mNewPassword != null) {
            String key = EncryptionFileThumbLoadListener.CIPHER_KEY;
            // Each cipher is reused for every file; doFinal resets it to its initialized state
            // after each call.
            Cipher oldDecrypt = SafeUtils.initAESCipher(key + oldPassword, Cipher.DECRYPT_MODE);
            Cipher newEncrypt = SafeUtils.initAESCipher(key + mNewPassword, Cipher.ENCRYPT_MODE);
            ArrayList<File> done = new ArrayList<File>();
            // With no records, or none whose file exists, the loop does nothing and the result
            // stays true.
            result = true;
            for (File file : getEncryptedFiles()) {
                // A null cipher also fails here, ending the loop with result false and an empty
                // list to turn back.
                if (!SafeUtils.decryptFile(file, oldDecrypt)) {
                    result = false;
                    break;
                }
                // The file is added before the new encryption, so the rollback loop also reaches a
                // file whose new encryption failed, not only the fully converted ones.
                done.add(file);
                if (!SafeUtils.encryptFile(file, newEncrypt)) {
                    result = false;
                    break;
                }
            }
            if (!result) {
                Cipher newDecrypt = SafeUtils.initAESCipher(key + mNewPassword, Cipher.DECRYPT_MODE);
                Cipher oldEncrypt = SafeUtils.initAESCipher(key + oldPassword, Cipher.ENCRYPT_MODE);
                // Each done file is decrypted with the new key and sealed with the old one. The
                // return values are ignored, and the listener is told false either way.
                for (File file : done) {
                    SafeUtils.decryptFile(file, newDecrypt);
                    SafeUtils.encryptFile(file, oldEncrypt);
                }
            }
        }
        Log.v(TAG, "modify password result = " + result);

        // The result is copied into a final local so the posted Runnable can read it.
        final boolean success = result;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (mListener != null) {
                    mListener.onModifyComplete(success);
                }
            }
        });
    }

    /**
     * @return the items' encrypted files and thumbnails, once none of them is being sealed again
     */
    private ArrayList<File> getEncryptedFiles() {
        ArrayList<File> files = new ArrayList<File>();
        Cursor cursor = mContext.getContentResolver().query(EncryptionColumns.FILE_URI, null, null,
                null, null);
        if (cursor == null) {
            return files;
        }
        try {
            while (cursor.moveToNext()) {
                EncryptionFileInfo info = new EncryptionFileInfo(
                        cursor.getString(cursor.getColumnIndex("orignal_path")),
                        cursor.getString(cursor.getColumnIndex("encryption_name")),
                        cursor.getString(cursor.getColumnIndex("root_path")),
                        cursor.getLong(cursor.getColumnIndex("orignal_size")),
                        cursor.getInt(cursor.getColumnIndex("original_type")));
                // Waits on each record as it is read, until RecoverEncryptionFile no longer needs
                // it; an interrupt stops the wait, and the file is still listed.
                while (mRecoverEncryptionFile.isNeedWait(info)) {
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                File file = new File(SafeUtils.getEncryptionPath(info.getRootPath(),
                        info.getEncryptionName()));
                // A record whose file is missing adds nothing for that file. The thumbnail is
                // checked on its own, so it is still converted when the main file is gone.
                if (file.exists()) {
                    files.add(file);
                }
                if (SafeUtils.getThumbFile(file).exists()) {
                    files.add(SafeUtils.getThumbFile(file));
                }
            }
        } finally {
            cursor.close();
        }
        return files;
    }
}
