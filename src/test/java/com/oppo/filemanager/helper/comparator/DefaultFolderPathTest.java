/*
 * Checks that, once initPath has set the storage root, createDefaultFolder makes a directory under
 * that root for each name in the default_folder_names string array.
 */
package com.oppo.filemanager.helper.comparator;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DefaultFolderPathTest {
    @Test
    public void createsTheDefaultFoldersUnderTheStorageRoot() {
        File root = HostSetup.setUp();
        Application app = RuntimeEnvironment.getApplication();

        DefaultFolderPath.initPath(app);
        DefaultFolderPath.createDefaultFolder();

        // A missing directory fails the test with its own name as the message.
        for (String name : app.getResources().getStringArray(R.array.default_folder_names)) {
            assertTrue(name, new File(root, name).isDirectory());
        }
    }
}
