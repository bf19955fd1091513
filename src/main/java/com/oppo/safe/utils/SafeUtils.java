package com.oppo.safe.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.oppo.filemanager.compress.CommonZipCompress;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.safe.helper.EncryptionFileThumbLoadListener;
import com.oppo.safe.provider.EncryptionColumns;

import org.apache.commons.compress.archivers.ArchiveException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The safe box's storage: one hidden safe folder per storage root holding the encrypted items,
 * their thumbnails and the lock's files; the cipher and how a file is encrypted in place; the lock's
 * stored secret and mode.
 *
 * An item is encrypted in place: the first HEAD_SIZE bytes (or the whole file when it is smaller)
 * are replaced by their cipher text, and what the padding adds goes to the end of the file. So a
 * file of HEAD_SIZE bytes or more grows by TAIL_SIZE bytes, and putting back its saved head and tail
 * seals a decrypted copy again.
 */
public class SafeUtils {
    private static final String TAG = "SafeUtils";

    private static final String SAFE_FOLDER = ".safebox";
    private static final String NO_MEDIA = ".nomedia";
    private static final String THUMB_SUFFIX = "_thumb";
    private static final String HEAD_SUFFIX = "_head";
    private static final String TAIL_SUFFIX = "_tail";

    private static final int HEAD_SIZE = 3072;
    private static final int TAIL_SIZE = 16;
    /** What must stay free on a storage after an item is put in or taken out. */
    private static final long RESERVE_SIZE = 1024 * 1024 * 5;

    private static final String PREFERENCE = "safe";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LOCK_MODE = "lock_mode";
    private static final String KEY_DB_CHECKED = "db_checked";

    private static ArrayList<FileWrapper> sEncrypFileList;

    /**
     * @return the safe folder of the storage root, made when missing (a file on no known storage
     *         gets a path under none, where nothing can be put)
     */
    public static String getSafeFolder(String rootPath) {
        File folder = new File(rootPath + File.separator + SAFE_FOLDER);
        if (rootPath != null && !folder.exists() && folder.mkdirs()) {
            try {
                new File(folder, NO_MEDIA).createNewFile();
            } catch (IOException e) {
                Log.w(TAG, "create .nomedia fail");
            }
        }
        return folder.getPath();
    }

    public static String getSafeFilePath(String rootPath, String fileName) {
        return getSafeFolder(rootPath) + File.separator + fileName;
    }

    public static String getEncryptionPath(String rootPath, String name) {
        return getSafeFilePath(rootPath, name);
    }

    public static void createSafeFile(Context context) {
        if (Environment.isInternalSDMounted(context)) {
            getSafeFolder(Environment.getInternalSdPath(context));
        }
        if (Environment.isExternalSDMounted(context)) {
            getSafeFolder(Environment.getExternalSdPath(context));
        }
    }

    /**
     * @return the storage root that holds path, or null when it is on none of them
     */
    public static String fetchRootPathByFile(Context context, String path) {
        String found = null;
        String[] roots = {Environment.getInternalSdPath(context), Environment.getExternalSdPath(context)};
        for (String root : roots) {
            if (root != null && path != null
                    && (path.equals(root) || path.startsWith(root + File.separator))
                    && (found == null || root.length() > found.length())) {
                found = root;
            }
        }
        return found;
    }

    public static String getOriginalFileName(String originalPath) {
        if (originalPath == null) {
            return null;
        }
        return originalPath.substring(originalPath.lastIndexOf(File.separator) + 1);
    }

    public static String getThumbPath(String encryptionPath) {
        return encryptionPath + THUMB_SUFFIX;
    }

    public static File getThumbFile(File encryptionFile) {
        return new File(getThumbPath(encryptionFile.getAbsolutePath()));
    }

    public static String getEncrypContentHeadFilePath(String encryptionPath) {
        return encryptionPath + HEAD_SUFFIX;
    }

    public static String getEncrypContentTailFilePath(String encryptionPath) {
        return encryptionPath + TAIL_SUFFIX;
    }

    public static boolean isStorageEnable(Context context, int type, long size, String rootPath) {
        if (rootPath == null) {
            return true;
        }
        long need = isDirectlyEncryp(type) ? 0 : size;
        return Utils.getStorageAvailableSize(rootPath) - need > RESERVE_SIZE;
    }

    /** Images and videos are encrypted as they are; everything else is zipped first. */
    public static boolean isDirectlyEncryp(int type) {
        return type == 4 || type == 16;
    }

    public static boolean isExistThumb(int type) {
        return type == 4 || type == 16;
    }

    /** Unknown files and folders are not opened from the safe box. */
    public static boolean openEncryptionFile(int type) {
        return type != 1 && type != 2;
    }

    /**
     * @return a cipher whose key comes from seed alone, so the same seed always gives the same
     *         cipher text; null when it cannot be made
     */
    public static Cipher initAESCipher(String seed, int mode) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
            return cipher;
        } catch (Exception e) {
            Log.e(TAG, "initAESCipher fail");
            return null;
        }
    }

    public static boolean encryptFile(File file, Cipher cipher) {
        if (file == null || cipher == null || !file.isFile()) {
            return false;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            long length = raf.length();
            byte[] head = new byte[(int) Math.min(length, HEAD_SIZE)];
            raf.readFully(head);
            byte[] encrypted = cipher.doFinal(head);
            raf.seek(0);
            raf.write(encrypted, 0, head.length);
            raf.seek(length);
            raf.write(encrypted, head.length, encrypted.length - head.length);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "encryptFile fail " + file);
            return false;
        } finally {
            close(raf);
        }
    }

    /**
     * Writes nothing unless the whole head decrypts.
     */
    public static boolean decryptFile(File file, Cipher cipher) {
        if (file == null || cipher == null || !file.isFile()) {
            return false;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            long length = raf.length();
            byte[] encrypted;
            if (length <= HEAD_SIZE) {
                encrypted = new byte[(int) length];
                raf.readFully(encrypted);
            } else {
                encrypted = new byte[HEAD_SIZE + TAIL_SIZE];
                raf.readFully(encrypted, 0, HEAD_SIZE);
                raf.seek(length - TAIL_SIZE);
                raf.readFully(encrypted, HEAD_SIZE, TAIL_SIZE);
            }
            byte[] plain = cipher.doFinal(encrypted);
            if (length > HEAD_SIZE && plain.length != HEAD_SIZE) {
                return false;
            }
            raf.seek(0);
            raf.write(plain);
            raf.setLength(length <= HEAD_SIZE ? plain.length : length - TAIL_SIZE);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "decryptFile fail " + file);
            return false;
        } finally {
            close(raf);
        }
    }

    public static boolean isEncrypAllContent(File encryptedFile) {
        return encryptedFile.length() <= HEAD_SIZE;
    }

    public static String encrypString(String plain, Cipher cipher) {
        if (plain == null || cipher == null) {
            return null;
        }
        try {
            byte[] bytes = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String dencrypString(String hex, Cipher cipher) {
        if (hex == null || cipher == null || hex.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Zips srcPath into zipPath with its own name as the top entry. */
    public static void doCompress(String srcPath, String zipPath) throws IOException {
        File source = new File(srcPath);
        try {
            new CommonZipCompress().doCompress(source, zipPath, source.getParent());
        } catch (ArchiveException e) {
            throw new IOException(e);
        }
    }

    /** Unzips zipPath into outDir, so the item comes back as outDir/its name. */
    public static void doDecompress(String zipPath, String outDir) throws IOException {
        new CommonZipCompress().doDecompress(zipPath, outDir);
    }

    /**
     * @return the stored (encrypted) secret in passwordFilePath, or null
     */
    public static String getPassword(Context context, String passwordFilePath) {
        return readString(passwordFilePath);
    }

    /**
     * @return the plain secret, from the cache or else from the internal storage's file
     */
    public static String getPasswordWithoutEncryption(Context context) {
        String password = getPreferences(context).getString(KEY_PASSWORD, null);
        if (password == null) {
            String root = Environment.getInternalSdPath(context);
            if (root != null) {
                password = getPassword(context, getSafeFilePath(root, "adromcssapb"));
            }
        }
        return dencrypString(password, initAESCipher(EncryptionFileThumbLoadListener.CIPHER_KEY,
                Cipher.DECRYPT_MODE));
    }

    public static void savePassword(Context context, String plainPassword, String passwordFilePath) {
        String password = encrypString(plainPassword, initAESCipher(
                EncryptionFileThumbLoadListener.CIPHER_KEY, Cipher.ENCRYPT_MODE));
        writeString(password, passwordFilePath);
        savePassword(context, password);
    }

    /** Caches the already encrypted secret. */
    public static void savePassword(Context context, String encryptedPassword) {
        getPreferences(context).edit().putString(KEY_PASSWORD, encryptedPassword).commit();
    }

    /**
     * @return 0 for a pattern, 1 for a PIN, -1 when no lock is set
     */
    public static int getLockMode(Context context, String lockModeFilePath) {
        String mode = readString(lockModeFilePath);
        try {
            return mode == null ? -1 : Integer.parseInt(mode.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static void saveLockMode(Context context, int mode, String lockModeFilePath) {
        writeString(String.valueOf(mode), lockModeFilePath);
        saveLockMode(context, mode);
    }

    public static void saveLockMode(Context context, int mode) {
        getPreferences(context).edit().putInt(KEY_LOCK_MODE, mode).commit();
    }

    public static void saveUnlockParam(String value, String filePath) {
        writeString(value, filePath);
    }

    public static String getUnlockParam(String filePath) {
        return readString(filePath);
    }

    /** Hands the files chosen for the safe box to the screen that encrypts them. */
    public static void saveEncrypFileList(ArrayList<FileWrapper> list) {
        sEncrypFileList = list;
    }

    public static ArrayList<FileWrapper> getEncrypFileList() {
        return sEncrypFileList;
    }

    /**
     * The records are restored from the backup once, when this app's records are new (its data
     * was cleared): only the first check finds them empty with no earlier check noted.
     */
    public static boolean isRecoverDB(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences.getBoolean(KEY_DB_CHECKED, false)) {
            return false;
        }
        preferences.edit().putBoolean(KEY_DB_CHECKED, true).commit();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(EncryptionColumns.FILE_URI, null, null, null, null);
        try {
            return cursor == null || cursor.getCount() == 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    private static String readString(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void writeString(String value, String filePath) {
        if (value == null) {
            return;
        }
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "write fail " + filePath);
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "close fail");
            }
        }
    }
}
