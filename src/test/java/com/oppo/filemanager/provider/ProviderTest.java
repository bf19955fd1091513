/*
 * Exercises the app's two providers through the helpers that read them: the folder-alias lookup
 * and the records of encrypted files. Each case runs against a fresh storage root from HostSetup.
 */
package com.oppo.filemanager.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.helper.AnotherNameLoaderListener;
import com.oppo.filemanager.helper.FileEncryptHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The app's two providers, through the helpers that use them. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private File root;
    private Application app;

    @Before
    public void setUp() {
        root = HostSetup.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void folderAliasComesFromTheAppDatabase() {
        AnotherNameLoaderListener aliases = new AnotherNameLoaderListener(app);
        // A known folder path gets its alias from the app database. A folder with no entry gives
        // null.
        assertEquals("WeChat", aliases.fetchAnotherName(new File(root, "tencent/MicroMsg").getPath()));
        assertNull(aliases.fetchAnotherName(new File(root, "Music").getPath()));
    }

    @Test
    public void encryptedFilesAreKeptInsertedAndDeleted() {
        String path = new File(root, "secret.txt").getPath();
        assertFalse(FileEncryptHelper.checkFileEncryptState(app, path));

        // After operation 1 the path reports as encrypted, and after operation 0 it no longer
        // does.
        FileEncryptHelper.syncFileEncryptWithOperations(app, path, 1);
        assertTrue(FileEncryptHelper.checkFileEncryptState(app, path));

        FileEncryptHelper.syncFileEncryptWithOperations(app, path, 0);
        assertFalse(FileEncryptHelper.checkFileEncryptState(app, path));
    }
}
