/*
 * Checks SafeUtils directly in four areas. The first is in-place AES sealing of a file: lengths
 * under 3072 are encrypted whole and longer ones only at the head. The others are keeping the lock
 * secret sealed in the safe folder, finding the storage root of a path, and the one-time flag for
 * restoring records.
 */
package com.oppo.safe.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.oppo.filemanager.HostSetup;
import com.oppo.safe.SafeBox;
import com.oppo.safe.helper.EncryptionFileThumbLoadListener;
import com.oppo.safe.provider.EncryptionColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class SafeUtilsTest {
    /**
     * Base of every cipher key; the file keys here append a PIN to it.
     */
    private static final String KEY = EncryptionFileThumbLoadListener.CIPHER_KEY;

    @Test
    public void encryptsInPlaceHeadOnlyAndDecryptsAllOrNothing() throws Exception {
        File file = Files.createTempFile("safe", null).toFile();
        // Lengths just under, exactly at, and well over the 3072-byte head.
        for (int length : new int[] {3071, 3072, 10000}) {
            // The length doubles as the seed, so each length gets its own content.
            byte[] plain = SafeBox.bytes(length, length);
            Files.write(file.toPath(), plain);
            assertTrue(SafeUtils.encryptFile(file, SafeUtils.initAESCipher(KEY + "1234", Cipher.ENCRYPT_MODE)));
            byte[] sealed = Files.readAllBytes(file.toPath());
            // Under 3072 the whole file is padded to a multiple of 16 with at least one more
            // block: 3071 / 16 = 191, so (191 + 1) * 16 = 3072 bytes. From 3072 on the file grows
            // by exactly 16, so 3072 gives 3088 and 10000 gives 10016.
            assertEquals(length < 3072 ? (length / 16 + 1) * 16 : length + 16, sealed.length);
            // Only files sealed whole report isEncrypAllContent.
            assertEquals(length < 3072, SafeUtils.isEncrypAllContent(file));
            if (length > 3072) {
                // past the head the content is left as it was; a wrong key changes nothing
                assertArrayEquals(Arrays.copyOfRange(plain, 3072, length), Arrays.copyOfRange(sealed, 3072, length));
                // Runs only for the 10000-byte length, since 3072 is not past the head.
                assertFalse(SafeUtils.decryptFile(file, SafeUtils.initAESCipher(KEY + "4321", Cipher.DECRYPT_MODE)));
                assertArrayEquals(sealed, Files.readAllBytes(file.toPath()));
            }
            // The right key restores the exact plain bytes, so the loop can reuse the file for the
            // next length.
            assertTrue(SafeUtils.decryptFile(file, SafeUtils.initAESCipher(KEY + "1234", Cipher.DECRYPT_MODE)));
            assertArrayEquals(plain, Files.readAllBytes(file.toPath()));
        }
        file.delete();
        // decryptFile returns false for a file that no longer exists.
        assertFalse(SafeUtils.decryptFile(file, SafeUtils.initAESCipher(KEY, Cipher.DECRYPT_MODE)));
    }

    @Test
    public void keepsTheLockSecretSealedInTheSafeFolderAndReadsItBackWhenThePreferencesAreCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String root = HostSetup.setUp().getPath();
        String passwordFile = SafeUtils.getSafeFilePath(root, "adromcssapb");
        // Saving the secret also creates the .safebox folder under the root, with a .nomedia
        // marker in it.
        SafeUtils.savePassword(context, "2580", passwordFile);

        assertTrue(new File(root, ".safebox/.nomedia").exists());
        // What getPassword returns is a sealed form that does not contain the digits.
        assertFalse(SafeUtils.getPassword(context, passwordFile).contains("2580"));
        context.getSharedPreferences("safe", Context.MODE_PRIVATE).edit().clear().commit();
        // With the "safe" preferences cleared, the plain secret is read back from the sealed file
        // alone.
        assertEquals("2580", SafeUtils.getPasswordWithoutEncryption(context));
    }

    @Test
    public void findsTheStorageRootOfAPathOnlyAtAFolderBoundary() {
        Context context = RuntimeEnvironment.getApplication();
        String root = HostSetup.setUp().getPath();
        // root + "x" shares the root's text but not a folder boundary, so it gets no root. A path
        // on no known storage gets none either.
        assertEquals(root, SafeUtils.fetchRootPathByFile(context, root + "/DCIM/a.jpg"));
        assertNull(SafeUtils.fetchRootPathByFile(context, root + "x/a.jpg"));
        assertNull(SafeUtils.fetchRootPathByFile(context, "/otg/a.jpg"));
    }

    @Test
    public void restoresTheRecordsOnlyOnceAfterTheAppDataIsCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // The first check after a fresh start says to restore, and the next one says not to.
        assertTrue(SafeUtils.isRecoverDB(context));
        assertFalse(SafeUtils.isRecoverDB(context));

        context.getSharedPreferences("safe", Context.MODE_PRIVATE).edit().clear().commit();
        ContentValues values = new ContentValues();
        values.put("encryption_name", "x");
        // With the flag cleared but one record present, no restore is needed.
        context.getContentResolver().insert(EncryptionColumns.FILE_URI, values);
        assertFalse(SafeUtils.isRecoverDB(context));
    }
}
