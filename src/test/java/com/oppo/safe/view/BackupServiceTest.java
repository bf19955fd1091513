/*
 * Backs the safe's records up into encryption.db in the safe folder through BackupService, then
 * wipes the records and the "safe" preferences. It restores them through the same service. The
 * service works on a private thread, so run joins that thread before anything is checked. The
 * restored list is compared with the one taken before and then decrypted, showing that the records
 * still lead to their sealed files.
 */
package com.oppo.safe.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.oppo.safe.EncryptionFileInfo;
import com.oppo.safe.SafeBox;
import com.oppo.safe.provider.EncryptionColumns;
import com.oppo.safe.task.DencryptionTask;
import com.oppo.safe.utils.SafeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupServiceTest {

    private static void run(SafeBox safe, int operation) throws Exception {
        Intent intent = new Intent(safe.activity, BackupService.class).putExtra(BackupService.OPERATE_TYPE, operation);
        BackupService service = Robolectric.buildService(BackupService.class, intent).create().startCommand(0, 1).get();
        // The service's work runs on this private thread after startCommand returns. It is reached
        // by reflection and joined for up to 20 s.
        Field thread = BackupService.class.getDeclaredField("mBackupThread");
        thread.setAccessible(true);
        ((Thread) thread.get(service)).join(20000);
    }

    @Test
    public void backsUpAndRestoresTheRecords() throws Exception {
        SafeBox safe = new SafeBox();
        // An apostrophe in the path must survive the round trip through the backup database.
        File quoted = new File(safe.root, "Documents/it's.txt");
        Files.write(quoted.toPath(), "quoted".getBytes());
        safe.encrypt(safe.image, quoted);
        ArrayList<EncryptionFileInfo> before = safe.fetch();

        run(safe, BackupService.BACKUP);
        assertTrue(new File(SafeUtils.getSafeFolder(safe.root.getPath()), "encryption.db").exists());

        // the app's data is cleared: records and cached secret are gone, the safe folder stays
        safe.activity.getContentResolver().delete(EncryptionColumns.FILE_URI, null, null);
        safe.activity.getSharedPreferences("safe", Context.MODE_PRIVATE).edit().clear().commit();
        // With no records and no flag, the app now reports that records need restoring.
        assertTrue(SafeUtils.isRecoverDB(safe.activity));
        final boolean[] result = {false};
        // The listener is static on the service and must be set before the restore runs.
        BackupService.setOnBackupCompleteListener(new BackupService.OnRecoverCompleteListener() {
            @Override
            public void onRecoverStart() {
            }

            @Override
            public void onRecoverComplete(boolean success) {
                result[0] = success;
            }
        });
        run(safe, BackupService.REVOCER);

        assertTrue(result[0]);
        ArrayList<EncryptionFileInfo> after = safe.fetch();
        // The restored list equals the earlier one, in the same order.
        assertEquals(before, after);
        assertEquals(quoted.getPath(), safe.item(after, quoted).getOriginalPath());
        DencryptionTask decrypt = new DencryptionTask(safe.activity, null);
        // Decrypting to the storage root puts it's.txt back there with its content.
        decrypt.addDecryptionTask(after, safe.root.getPath());
        SafeBox.finish(decrypt);
        assertArrayEquals("quoted".getBytes(), Files.readAllBytes(new File(safe.root, "it's.txt").toPath()));
    }
}
