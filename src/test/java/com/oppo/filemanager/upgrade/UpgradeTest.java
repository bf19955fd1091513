/*
 * Builds small OTA zips in the temp storage root and checks how UpgradeVersionCheck reads them
 * against the device version set in setUp. It then checks that UpgradeTask writes the recovery
 * command for an accepted package. otaPackage writes a metadata entry holding the given text or,
 * when the text is null, only an empty build.prop, so that package has no metadata at all.
 */
package com.oppo.filemanager.upgrade;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.oppo.filemanager.HostSetup;
import com.oppo.ota.OppoRecoverySystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A local OTA package: recognised against the device's version, then handed to recovery. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private File root;

    @Before
    public void setUp() {
        root = HostSetup.setUp();
        // The device version that every package below is compared with.
        ShadowSystemProperties.override("ro.build.version.ota", "R7_11.A.01_0001_140101");
    }

    private String otaPackage(String name, String metadata) throws Exception {
        File file = new File(root, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(metadata == null ? "system/build.prop" : "META-INF/com/android/metadata"));
            out.write((metadata == null ? "" : metadata).getBytes(UTF_8));
        }
        return file.getPath();
    }

    @Test
    public void packagesAreCheckedAgainstTheDeviceVersion() throws Exception {
        UpgradeVersionCheck check = new UpgradeVersionCheck();
        UpgradeVersionCheck.PackageInfo newer =
                check.scanningPackage(otaPackage("newer.zip", "ota-id=R7_11.A.02_0002_140201\nwipe-data=1\n"));
        assertTrue(newer.wipe);
        // A different leading field is rejected with null, and so is a zip without metadata.
        assertNull(check.scanningPackage(otaPackage("other.zip", "ota-id=N1_11.A.02_0002_140201\n")));
        assertNull(check.scanningPackage(otaPackage("plain.zip", null)));
    }

    @Test
    public void malformedVersionsAreNotPackages() throws Exception {
        UpgradeVersionCheck check = new UpgradeVersionCheck();
        // Version strings that don't split the way the device's does give null rather than an
        // error. One has no dots in its second field; the other has letters in its last field.
        assertNull(check.scanningPackage(otaPackage("nodots.zip", "ota-id=R7_11A_0002_140201\n")));
        assertNull(check.scanningPackage(otaPackage("nodate.zip", "ota-id=R7_11.A.02_0002_14XY01\n")));
    }

    @Test
    public void installIsHandedToRecovery() throws Exception {
        String path = otaPackage("update.zip", "ota-id=R7_11.A.02_0002_140201\nwipe-data=1\n");
        UpgradeVersionCheck.PackageInfo info = new UpgradeVersionCheck().scanningPackage(path);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // get() waits for the background work. Idling then runs whatever the task posts back to
        // the main thread.
        new UpgradeTask(activity).execute(info).get();
        shadowOf(Looper.getMainLooper()).idle();

        // The command file holds the canonical package path and, because the metadata asks for a
        // wipe, a wipe_data line, each ending in a newline.
        assertEquals("--update_package=" + new File(path).getCanonicalPath() + "\n--wipe_data\n",
                new String(Files.readAllBytes(OppoRecoverySystem.getCommandFile(activity).toPath()), UTF_8));
    }
}
