/*
 * Supplies thumbnails of encrypted files to the thumbnail loader. fetchImage runs on the loader's
 * background thread: it copies the file's encrypted thumbnail into the app cache directory,
 * decrypts the copy, decodes it and deletes it. The decryption key joins a fixed constant with the
 * stored password, which is itself decrypted with the constant alone. onload runs on the main
 * thread and shows the bitmap only when the view's tag still equals the path.
 */
package com.oppo.safe.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.oppo.filemanager.helper.IThumbLoaderListener;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.safe.utils.SafeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;

public class EncryptionFileThumbLoadListener implements IThumbLoaderListener {
    private static final String TAG = "EncryptionFileThumbLoadListener";

    /**
     * Used alone to decrypt the stored password, and prefixed to that password to form the
     * thumbnail key.
     */
    public static final String CIPHER_KEY = "OPPO@com.oppo.safe welcome you, welcome force to crack";

    private Context mContext;
    
    public EncryptionFileThumbLoadListener(final Context context) {
        mContext = context;
    }
    
    /**
     * 
     * when load thumbnail complete, this method be call back.
     * @param view:UI image view
     * @param bitmap:thumbnail image bitmap
     * @param path:the path of encryption file
     */
    public void onload(final ImageView view, final Bitmap bitmap, final String path) {
        // The tag must be a String or null; a null tag never equals the path and only logs.
        String name = (String)view.getTag();
        if (!path.equals(name)) { 
            Log.e(TAG, "!name.equals(tag)");
        } else {
            // A null bitmap leaves the view's current image in place.
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }            
        }
    }    
    
    /**
     * 
     * get thumbnail bitmap
     * @param path:the path of encryption file
     * @return thumbnail bitmap, maybe null
     */
    public Bitmap fetchImage(final String path) {
        File encryptionFile = new File(path);
        File encryptionThumbFile = SafeUtils.getThumbFile(encryptionFile);
        Bitmap bitmap = null;
        Log.v(TAG, "encryptionThumbFile.length = " + encryptionThumbFile.getAbsolutePath());
        // With no thumbnail file, fetchImage returns null without touching the password.
        if (encryptionThumbFile.exists()) {
            String password = getPassword();
            String contentPassword = CIPHER_KEY + password;
            Cipher dencryptCipher = SafeUtils.initAESCipher(contentPassword, Cipher.DECRYPT_MODE);
            File tempThumbFile = null;
            try {
            // Decrypting a temporary copy keeps the stored encrypted thumbnail unchanged.
            tempThumbFile = File.createTempFile("thumb", null, mContext.getCacheDir());
            copyFile(encryptionThumbFile, tempThumbFile);
            boolean success = SafeUtils.decryptFile(tempThumbFile, dencryptCipher);
            Log.v(TAG, "success = " + success);
            if (success) {
                bitmap = BitmapFactory.decodeFile(tempThumbFile.getAbsolutePath());
                Log.v(TAG, "bitmap.size = " + (bitmap == null ? 0 : bitmap.getByteCount() / 1024));
                // The copy is encrypted again before the finally block deletes it.
                Cipher encryptCipher = SafeUtils.initAESCipher(
                    contentPassword, Cipher.ENCRYPT_MODE);  
                SafeUtils.encryptFile(tempThumbFile, encryptCipher);
            }
            } catch (IOException e) {
                Log.e(TAG, "fetchImage failed: " + e);
            } finally {
                // Deletes the copy whether decryption failed, decoding failed or an IOException
                // was thrown.
                if (tempThumbFile != null) {
                    tempThumbFile.delete();
                }
            }
        }   
        return bitmap;     
    }    
    
    /**
     * 
     * @return the password that user input
     */
    private String getPassword() {
        // The password file lives at a fixed name under internal storage.
        String passwordFile = SafeUtils.getSafeFilePath(
            Environment.getInternalSdPath(mContext), "adromcssapb");
        String password = SafeUtils.getPassword(mContext, passwordFile);
        Cipher decryptCipher = SafeUtils.initAESCipher(CIPHER_KEY, Cipher.DECRYPT_MODE);
        // Returns the plain password that fetchImage appends to the constant.
        return SafeUtils.dencrypString(password, decryptCipher);
    }

    private static void copyFile(final File src, final File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at end of file and may fill less than the buffer, so only count
                // bytes are written.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Nested finally blocks close the output before the input, even when copying
                // throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
