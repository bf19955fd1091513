/*
 * Robolectric tests for the storage page's action-bar items, search and archive handling, built on
 * helpers inherited from Screens. Each test calls start with name and size pairs, then taps an
 * action or a row. After settle lets the pending work run, it checks the files under root's W
 * folder, the names shown in list, or what the page handed to the platform. The sort test also
 * checks the mode saved through FileSettings, and the archive test checks the command file read
 * through OppoRecoverySystem.
 */
package com.oppo.filemanager.view.browser;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.EditText;
import android.widget.SearchView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.view.FileSettings;
import com.oppo.filemanager.view.Screens;
import com.oppo.ota.OppoRecoverySystem;
import com.oppo.widget.OppoSearchViewAnim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The storage page's own menu, search and archive taps. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserFragmentTest extends Screens {

    @Test
    public void newFolderIsMadeAndListed() throws Exception {
        start("a.txt", 10);
        // The new-folder action opens a name dialog once pending work has run.
        action(R.id.action_new_folder).performClick();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.file_name_edit)).setText("Fresh");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        settle();
        // The folder is created inside W, the folder the page shows, and is listed together with
        // the existing a.txt.
        assertTrue(new File(root, "W/Fresh").isDirectory());
        assertEquals(Arrays.asList("Fresh", "a.txt"), names(list));
    }

    @Test
    public void sortByNameSizeTypeAndTimeIsKeptAndReorders() throws Exception {
        start("b.txt", 30, "a.mp3", 20, "c.jpg", 10);
        // These timestamps give the time order a.mp3 (newest), c.jpg, b.txt, which differs from
        // the name and size orders.
        new File(root, "W/b.txt").setLastModified(1000000000000L);
        new File(root, "W/a.mp3").setLastModified(1300000000000L);
        new File(root, "W/c.jpg").setLastModified(1200000000000L);
        // by name; by size, largest first; by type; by time, newest first
        String[][] orders = {
            {"a.mp3", "b.txt", "c.jpg"}, {"b.txt", "a.mp3", "c.jpg"}, {"c.jpg", "a.mp3", "b.txt"},
            {"a.mp3", "c.jpg", "b.txt"}};
        // modes[which] is the value saved as the shared sort mode for dialog item which; for
        // example, item 1 (size) saves 7 and item 3 (time) saves 9.
        int[] modes = {0, 7, 2, 9};
        // Visiting items 1, 2, 3 and then 0 changes the order on every pick, including the final
        // return to name order.
        for (int which : new int[] {1, 2, 3, 0}) {
            action(R.id.action_sort).performClick();
            settle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only the position is needed to pick a sort option, so no item view is passed.
            dialog.getListView().performItemClick(null, which, which);
            settle();
            // The choice is saved under the "browser" key, so it outlives the dialog.
            assertEquals(modes[which], FileSettings.getSharedSortMode(main, "browser"));
            // For example, sort 1 by size gives b.txt (30), a.mp3 (20), c.jpg (10).
            assertEquals("sort " + which, Arrays.asList(orders[which]), names(list));
        }
    }

    @Test
    public void searchFindsFilesByNameInAllFolders() throws Exception {
        // One match lies two folders down, so the search has to descend below the shown folder.
        start("report.txt", 10, "Deep/er/old_report.doc", 20, "other.txt", 30);
        page.getView().findViewById(R.id.btn_search).performClick();
        settle();
        SearchView search = ((OppoSearchViewAnim) page.getView().findViewById(R.id.search)).getSearchView();
        search.setQuery("report", false);
        settle();
        // Results are listed by bare file name, without their folders.
        assertEquals(Arrays.asList("old_report.doc", "report.txt"), names(list));
        // The wildcard pattern keeps only names ending in .txt, so old_report.doc drops out.
        search.setQuery("*.txt", false);
        settle();
        assertEquals(Arrays.asList("other.txt", "report.txt"), names(list));
    }

    @Test
    public void anOtaPackageOffersTheUpgradeAndHandsItToRecovery() throws Exception {
        start("update.zip", 0);
        // Sets the build property that the package's metadata entry is checked against; the
        // metadata's ota-id differs from it.
        ShadowSystemProperties.override("ro.build.version.ota", "R7_11.A.01_0001_140101");
        // Rewrites the file that start created as a zip whose only entry is the metadata file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(root, "W/update.zip")))) {
            out.putNextEntry(new ZipEntry("META-INF/com/android/metadata"));
            out.write("ota-id=R7_11.A.02_0002_140201\n".getBytes(UTF_8));
        }
        // With a sticky battery broadcast at level 10, confirming the upgrade is refused with the
        // low-battery toast.
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10));
        settle();
        click(list, "update.zip");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.lower_battery), ShadowToast.getTextOfLatestToast());

        // At level 60 the same tap and confirmation go through, and the recovery command file
        // holds one --update_package line with the package's canonical path.
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 60));
        settle();
        click(list, "update.zip");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("--update_package=" + new File(root, "W/update.zip").getCanonicalPath() + "\n",
                new String(Files.readAllBytes(OppoRecoverySystem.getCommandFile(main).toPath()), UTF_8));
    }

    @Test
    public void storageSettingsOpensThePlatformsMemoryCardSettings() throws Exception {
        start();
        action(R.id.action_storage).performClick();
        // The literal string equals the platform's Settings.ACTION_MEMORY_CARD_SETTINGS.
        assertEquals("android.settings.MEMORY_CARD_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }
}
