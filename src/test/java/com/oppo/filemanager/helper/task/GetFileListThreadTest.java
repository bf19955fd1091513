/*
 * Lists a temp storage folder through GetFileListThread the way the browser does: once after
 * choosing each order in the real sort dialog, and once with type filters. setUp makes three files
 * of different sizes and ages, plus folder z. pickSort shows the dialog in browser mode and clicks
 * one item. list runs a single request on the thread, waits for it, then idles the main looper so
 * the listener's names are collected.
 */
package com.oppo.filemanager.helper.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.view.dialog.SortDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** A folder listed as the browser lists it, in the order picked in the sort dialog, and filtered by type. */
@RunWith(RobolectricTestRunner.class)
public class GetFileListThreadTest {
    private File root;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        root = HostSetup.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        long now = System.currentTimeMillis();
        // Each row is name, size in bytes and age in minutes: b.txt is 30 bytes and 3 minutes old,
        // a.jpg is 10 and 1, c.doc is 20 and 2.
        String[][] files = {{"b.txt", "30", "3"}, {"a.jpg", "10", "1"}, {"c.doc", "20", "2"}};
        for (String[] f : files) {
            File file = new File(root, f[0]);
            Files.write(file.toPath(), new byte[Integer.parseInt(f[1])]);
            file.setLastModified(now - Integer.parseInt(f[2]) * 60000L);
        }
        new File(root, "z").mkdir();
    }

    /** Picks the dialog's item as the user does (the browser's sort dialog). */
    private void pickSort(int item) {
        SortDialogFragment dialog = new SortDialogFragment();
        Bundle args = new Bundle();
        args.putString("record_mode", "browser");
        dialog.setArguments(args);
        dialog.show(activity.getFragmentManager(), "sort");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // Position and id are both the item's index. The chosen order is then used by the next
        // listing.
        alert.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String list(ArrayList<Integer> types) throws InterruptedException {
        final ArrayList<String> names = new ArrayList<String>();
        GetFileListThread thread = new GetFileListThread(activity);
        thread.setOnGetFileListListener((files, task) -> {
            for (FileWrapper file : files) {
                names.add(file.getName());
            }
        });
        thread.addRequestTask(new GetFileListThread.RequestTask(root.getPath(), types));
        thread.start();
        // join waits for the background listing. Idling afterwards lets any result posted to the
        // main thread reach the listener.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        return names.toString();
    }

    @Test
    public void listsSortedByNameSizeTypeAndTime() throws Exception {
        pickSort(0);
        // Folder z comes first in every order. Item 0 sorts by name (a, b, c). Item 1 sorts by
        // size, largest first (30, 20, 10). Item 2 sorts by extension (doc, jpg, txt). Item 3
        // sorts newest first (1, 2, 3 minutes old).
        assertEquals("[z, a.jpg, b.txt, c.doc]", list(null));
        pickSort(1);
        assertEquals("[z, b.txt, c.doc, a.jpg]", list(null));
        pickSort(2);
        assertEquals("[z, c.doc, a.jpg, b.txt]", list(null));
        pickSort(3);
        assertEquals("[z, a.jpg, c.doc, b.txt]", list(null));
    }

    @Test
    public void listsOnlyTheTypesAsked() throws Exception {
        // The type codes are passed as they are. One code lists only a.jpg, two codes together
        // list b.txt and c.doc, and folder z is left out in both cases.
        assertEquals("[a.jpg]", list(new ArrayList<Integer>(Arrays.asList(4))));
        assertEquals("[b.txt, c.doc]", list(new ArrayList<Integer>(Arrays.asList(512, 32768))));
    }
}
