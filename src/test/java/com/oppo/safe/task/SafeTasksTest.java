/*
 * Runs the safe's worker threads directly on a SafeBox: encryption into the safe, decryption to a
 * chosen folder, opening an item for viewing and sealing it again, deletion, and a password
 * change. Each test reads the plain bytes first. It then checks the storage, the record count and
 * the safe folder after the task's thread and its main-thread callbacks are done. Native graphics
 * mode makes bitmap work real, which the image thumbnail checks depend on.
 */
package com.oppo.safe.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oppo.safe.EncryptionFileInfo;
import com.oppo.safe.SafeBox;
import com.oppo.safe.helper.EncryptionFileThumbLoadListener;
import com.oppo.safe.utils.SafeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SafeTasksTest {

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void encryptsImageDocumentAndFolderIntoTheSafeBox() throws Exception {
        SafeBox safe = new SafeBox();
        // Plain bytes are read before encryption, because encryption moves the originals away.
        byte[] picture = read(safe.image);
        byte[] pdf = read(safe.document);

        safe.encrypt(safe.image, safe.document, safe.folder);

        assertFalse(safe.image.exists());
        assertFalse(safe.document.exists());
        assertFalse(safe.folder.exists());
        ArrayList<EncryptionFileInfo> items = safe.fetch();
        // Three records, one per item encrypted: the folder with its two files counts as one.
        assertEquals(3, safe.records());
        EncryptionFileInfo image = safe.item(items, safe.image);
        // The encryption name is the MD5 of the original path, e.g. of root + "/DCIM/photo.png".
        assertEquals(SafeUtils.getMD5(safe.image.getPath()), image.getEncryptionName());
        // The random PNG is well over 3072 bytes, so only its head is encrypted and the sealed
        // file grows by exactly 16 bytes, as SafeUtilsTest shows for such sizes.
        assertEquals(picture.length + 16, safe.encrypted(image).length());
        // The PNG signature text must be gone from the first 8 bytes.
        assertFalse(new String(read(safe.encrypted(image)), 0, 8).contains("PNG"));
        // The image gets a thumbnail file beside its sealed file.
        assertTrue(SafeUtils.getThumbFile(safe.encrypted(image)).exists());
        assertEquals(pdf.length, safe.item(items, safe.document).getOriginalFileSize());
        // The folder's record has type 2 and a size equal to the sum of its files, 10 + 5000, and
        // its sealed form is a single file.
        assertEquals(2, safe.item(items, safe.folder).getOriginalFileType());
        assertEquals(10 + 5000, safe.item(items, safe.folder).getOriginalFileSize());
        assertTrue(safe.encrypted(safe.item(items, safe.folder)).isFile());
    }

    @Test
    public void decryptsItemsBackToAChosenFolder() throws Exception {
        SafeBox safe = new SafeBox();
        byte[] picture = read(safe.image);
        byte[] pdf = read(safe.document);
        byte[] note = read(new File(safe.folder, "sub/b.txt"));
        safe.encrypt(safe.image, safe.document, safe.folder);
        File target = new File(safe.root, "Restored");
        target.mkdirs();

        // addDecryptionTask returns true for a non-empty list. Restored items keep their names,
        // and the folder keeps its inner layout.
        DencryptionTask task = new DencryptionTask(safe.activity, null);
        final boolean[] done = {false};
        task.setOnDencryptionCompleteListener(info -> done[0] = true);
        assertTrue(task.addDecryptionTask(safe.fetch(), target.getPath()));
        SafeBox.finish(task);

        assertTrue(done[0]);
        assertArrayEquals(picture, read(new File(target, "photo.png")));
        assertArrayEquals(pdf, read(new File(target, "report.pdf")));
        assertArrayEquals(note, read(new File(target, "Notes/sub/b.txt")));
        assertEquals("first note", new String(read(new File(target, "Notes/a.txt"))));
        // Decrypting removes the records and the sealed files, leaving only the lock's files in
        // the safe folder.
        assertEquals(0, safe.records());
        assertEquals(new ArrayList<String>(), safe.safeFolder());
    }

    @Test
    public void decryptsAFileWithoutExtensionBesideASameNamedOneInADottedFolder() throws Exception {
        SafeBox safe = new SafeBox();
        File memo = new File(safe.root, "Documents/memo");
        byte[] data = SafeBox.bytes(3000, 4);
        Files.write(memo.toPath(), data);
        safe.encrypt(memo);
        // The target's name contains a dot, and the target already holds a file named memo.
        File target = new File(safe.root, "Restored.v2");
        target.mkdirs();
        Files.write(new File(target, "memo").toPath(), "old".getBytes());

        DencryptionTask task = new DencryptionTask(safe.activity, null);
        assertTrue(task.addDecryptionTask(safe.fetch(), target.getPath()));
        SafeBox.finish(task);

        // The name clash is settled by naming the restored file memo-1. The suffix goes on the
        // extensionless file name, not after the folder's dot, and the old memo is kept as it was.
        assertArrayEquals(data, read(new File(target, "memo-1")));
        assertEquals("old", new String(read(new File(target, "memo"))));
    }

    @Test
    public void opensAnItemForViewingAndSealsItAgain() throws Exception {
        SafeBox safe = new SafeBox();
        byte[] picture = read(safe.image);
        byte[] pdf = read(safe.document);
        safe.encrypt(safe.image, safe.document);
        ArrayList<EncryptionFileInfo> items = safe.fetch();

        for (File original : new File[] {safe.image, safe.document}) {
            EncryptionFileInfo info = safe.item(items, original);
            File encrypted = safe.encrypted(info);
            byte[] sealed = read(encrypted);
            // Opening decrypts into a view copy at the sealed path plus the original's extension.
            // The listener gets the same info object back.
            PermanentDencryptionTask open = new PermanentDencryptionTask(safe.activity);
            final EncryptionFileInfo[] opened = {null};
            open.setOnPermanentDencryptionCompleteListener(done -> opened[0] = done);
            open.addDecryptionTask(info);
            SafeBox.finish(open);

            assertEquals(info, opened[0]);
            String name = original.getName();
            // lastIndexOf(".") takes the last extension: photo.png gives ".png" and report.pdf
            // gives ".pdf".
            File view = new File(encrypted.getPath() + name.substring(name.lastIndexOf(".")));
            assertArrayEquals(original == safe.image ? picture : pdf, read(view));

            // Resealing runs in the background on a shared instance. The loop polls every 50 ms
            // for up to 200 rounds (10 s) until the view copy is gone and the sealed file is back.
            // It then waits while isNeedWait reports work pending for this item.
            RecoverEncryptionFile.getInstance(safe.activity).addTask(info);
            for (int i = 0; i < 200 && (view.exists() || !encrypted.exists()); i++) {
                Thread.sleep(50);
            }
            while (RecoverEncryptionFile.getInstance(safe.activity).isNeedWait(info)) {
                Thread.sleep(50);
            }
            assertFalse(view.exists());
            // Resealing with the same key gives, byte for byte, the file that was sealed before
            // opening.
            assertArrayEquals(sealed, read(encrypted));
        }
        // After both items were opened and resealed, the safe folder holds three entries besides
        // the lock's files.
        assertEquals(3, safe.safeFolder().size());
    }

    @Test
    public void deletesItemsFromTheSafeBox() throws Exception {
        SafeBox safe = new SafeBox();
        safe.encrypt(safe.image, safe.document);

        DeleteTask task = new DeleteTask(safe.activity);
        final boolean[] done = {false};
        task.setOnDeleteCompleteListener(() -> done[0] = true);
        // An empty list is refused with false and starts no work.
        assertFalse(task.addDeleteTask(new ArrayList<EncryptionFileInfo>()));
        assertTrue(task.addDeleteTask(safe.fetch()));
        SafeBox.finish(task);

        assertTrue(done[0]);
        assertEquals(0, safe.records());
        assertEquals(new ArrayList<String>(), safe.safeFolder());
        // Deleting from the safe does not put the original back.
        assertFalse(safe.image.exists());
    }

    @Test
    public void changesThePasswordSoItemsDecryptWithTheNewOneOnly() throws Exception {
        SafeBox safe = new SafeBox();
        byte[] picture = read(safe.image);
        byte[] pdf = read(safe.document);
        File memo = new File(safe.root, "memo.txt");
        // Five bytes is under 3072, so this item's whole content is encrypted, unlike the image
        // and the document.
        Files.write(memo.toPath(), "short".getBytes());
        safe.encrypt(safe.image, safe.document, memo);
        final String passwordFile = SafeUtils.getSafeFilePath(safe.root.getPath(), "adromcssapb");

        ModifyPasswordTask task = new ModifyPasswordTask(safe.activity);
        task.setNewPassword("5678");
        final boolean[] result = {false};
        task.setOnModifyPasswordListener(new ModifyPasswordTask.OnModifyPasswordListener() {
            @Override
            public void onModifyStart() {
            }

            @Override
            public void onModifyComplete(boolean success) {
                // as the lock screens do
                result[0] = success;
                SafeUtils.savePassword(safe.activity, "5678", passwordFile);
            }
        });
        // finish returns after the re-sealing thread and its main-thread callback, so result holds
        // the task's outcome.
        SafeBox.finish(task);
        assertTrue(result[0]);

        ArrayList<EncryptionFileInfo> items = safe.fetch();
        File image = safe.encrypted(safe.item(items, safe.image));
        // The thumbnail loader still decrypts the image with the current secret and returns a
        // bitmap.
        assertTrue(new EncryptionFileThumbLoadListener(safe.activity).fetchImage(image.getPath()) != null);
        File copy = new File(safe.root, "copy");
        // Working on a copy leaves the sealed image as it is for the decryption further down.
        Files.copy(image.toPath(), copy.toPath());
        String key = EncryptionFileThumbLoadListener.CIPHER_KEY;
        // The cipher key is CIPHER_KEY followed by the PIN. The old key + "1234" no longer opens
        // the item, so the change re-sealed it.
        assertFalse(SafeUtils.decryptFile(copy, SafeUtils.initAESCipher(key + "1234", Cipher.DECRYPT_MODE)));

        // a small item opened and sealed again after the change is sealed with the new password
        EncryptionFileInfo small = safe.item(items, memo);
        PermanentDencryptionTask open = new PermanentDencryptionTask(safe.activity);
        open.addDecryptionTask(small);
        SafeBox.finish(open);
        File view = new File(safe.encrypted(small).getPath() + ".txt");
        RecoverEncryptionFile.getInstance(safe.activity).addTask(small);
        // Waits up to 10 s for the view copy to be resealed and removed. The decryption below then
        // shows that the copy was sealed with 5678.
        for (int i = 0; i < 200 && view.exists(); i++) {
            Thread.sleep(50);
        }

        File target = new File(safe.root, "Restored");
        target.mkdirs();
        DencryptionTask decrypt = new DencryptionTask(safe.activity, null);
        // Every item, including the small one resealed after the change, decrypts to its original
        // content with the new secret.
        decrypt.addDecryptionTask(items, target.getPath());
        SafeBox.finish(decrypt);
        assertArrayEquals(picture, read(new File(target, "photo.png")));
        assertArrayEquals(pdf, read(new File(target, "report.pdf")));
        assertEquals("short", new String(read(new File(target, "memo.txt"))));
    }
}
