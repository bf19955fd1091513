package com.oppo.filemanager.view.networkdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nearme.cs.CloudServiceHelper;
import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.Main;
import com.oppo.filemanager.R;
import com.oppo.filemanager.view.pager.CustomViewPager;
import com.oppo.filemanager.view.pager.ViewPagerAdapter;
import com.oppo.statistics.database.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The network disk's screens over a cloud store folder: Main's third tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class NetdiskScreensTest {
    private File mStore;
    private File mStorage;

    /** Files (name, size; a name ending in "/" is a folder) made under a folder. */
    private static File fill(File dir, Object... files) throws Exception {
        for (int i = 0; i < files.length; i += 2) {
            File file = new File(dir, (String) files[i]);
            if (((String) files[i]).endsWith("/")) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength((Integer) files[i + 1]);
            }
        }
        return dir;
    }

    @Before
    public void setUp() throws Exception {
        mStore = Files.createTempDirectory("cloud").toFile();
        System.setProperty(CloudServiceHelper.STORE_PROPERTY, mStore.getPath());
        mStorage = HostSetup.setUp(Files.createTempDirectory(Paths.get("/tmp"), "sdcard").toFile());
        CloudServiceHelper.removeAllTask(null);
        NetdiskBrowserFragment.mChanged = false;
    }

    /** Runs what the screens post: the main thread, the cloud store's threads and the screens' own threads. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                String name = looper.getThread().getName();
                if (name.startsWith("cloud-")) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(30);
        }
    }

    private Main mMain;
    private NetdiskBrowserFragment mTab;

    private NetdiskBrowserFragment openTab() throws InterruptedException {
        mMain = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        mMain.getActionBar().setSelectedNavigationItem(2);
        settle();
        ViewPagerAdapter adapter = (ViewPagerAdapter) ((CustomViewPager) mMain.findViewById(R.id.pager)).getAdapter();
        mTab = (NetdiskBrowserFragment) adapter.getFragmentsCache().get(2);
        return mTab;
    }


    private View find(int id) {
        return mTab.getView().findViewById(id);
    }

    /** Marks the named rows: the first by a long press, the others by a tap. */
    private void mark(ListView list, String... names) {
        int first = names(list).indexOf(names[0]);
        list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
        for (int i = 1; i < names.length; i++) {
            click(list, names[i]);
        }
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Chooses a folder in the cloud folder picker the tab started: taps the named folders, then Back as often as asked. */
    private void pick(int backs, String... folders) throws InterruptedException {
        ShadowActivity.IntentForResult request = shadowOf(mMain).getNextStartedActivityForResult();
        ActivityController<NetdiskSingleSelectActivity> picker =
                Robolectric.buildActivity(NetdiskSingleSelectActivity.class, request.intent).setup();
        settle();
        ListView list = (ListView) picker.get().findViewById(R.id.list);
        for (String folder : folders) {
            click(list, folder);
            settle();
        }
        for (int i = 0; i < backs; i++) {
            picker.get().onBackPressed();
            settle();
        }
        picker.get().findViewById(2).performClick();
        shadowOf(mMain).receiveResult(request.intent, shadowOf(picker.get()).getResultCode(),
                shadowOf(picker.get()).getResultIntent());
        settle();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((NetdiskFile) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void click(ListView list, String name) {
        int position = names(list).indexOf(name);
        assertTrue(name + " in " + names(list), position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void tabListsTheStoreMakesTheDefaultFoldersOpensFoldersAndGoesBack() throws Exception {
        fill(mStore, "Trips/Rome/day1.jpg", 10, "notes.txt", 5);
        NetdiskBrowserFragment tab = openTab();
        ListView list = tab.getListView();
        assertEquals(Arrays.asList("Documents", "Music", "notes.txt", "Photos", "Trips", "Videos"), names(list));
        assertTrue(new File(mStore, "Photos").isDirectory() && new File(mStore, "Documents").isDirectory());
        assertTrue(PrefsStore.getPageVisitRoutes(mMain).contains(Main.class.getName()));

        click(list, "Trips");
        settle();
        click(list, "Rome");
        settle();
        assertEquals(Arrays.asList("day1.jpg"), names(list));
        ViewGroup path = (ViewGroup) tab.getView().findViewById(R.id.path_layout);
        assertEquals(2, path.getChildCount());
        assertEquals("Rome", ((Button) path.getChildAt(1)).getText().toString());
        path.getChildAt(0).performClick();
        settle();
        assertEquals(Arrays.asList("Rome"), names(list));
        assertTrue(tab.pressBack());
        settle();
        assertEquals(6, names(list).size());
    }

    @Test
    public void newFolderRefusesTakenAndIllegalNamesDeleteRemovesMarkedItems() throws Exception {
        fill(mStore, "Photos/", 0, "Music/", 0, "Videos/", 0, "Documents/", 0, "a.txt", 1, "Old/b.txt", 2);
        ListView list = openTab().getListView();
        find(R.id.action_create_folder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.file_name_edit);
        for (String taken : new String[] {"music", ".."}) {
            name.setText(taken);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(dialog.isShowing());
        }
        name.setText("Work");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(new File(mStore, "Work").isDirectory());
        assertTrue(names(list).contains("Work"));

        mark(list, "a.txt", "Old");
        find(R.id.action_delete).performClick();
        confirm();
        settle();
        assertFalse(new File(mStore, "a.txt").exists() || new File(mStore, "Old").exists());
        assertEquals(Arrays.asList("Documents", "Music", "Photos", "Videos", "Work"), names(list));
    }

    @Test
    public void copyAndMoveMarkedItemsIntoAFolderChosenInThePicker() throws Exception {
        fill(mStore, "Photos/", 0, "Music/", 0, "Videos/", 0, "Documents/", 0, "a.txt", 1, "b.txt", 2, "Docs/c.txt", 3);
        ListView list = openTab().getListView();
        mark(list, "a.txt", "Docs");
        find(R.id.action_copy).performClick();
        pick(0, "Docs"); // not into itself
        assertEquals(Arrays.asList("c.txt"), Arrays.asList(new File(mStore, "Docs").list()));

        find(R.id.action_copy).performClick();
        pick(0, "Music");
        assertTrue(new File(mStore, "Music/a.txt").isFile() && new File(mStore, "Music/Docs/c.txt").isFile());
        assertTrue(new File(mStore, "a.txt").isFile() && new File(mStore, "Docs/c.txt").isFile());
        assertEquals(Arrays.asList("a.txt", "Docs"), names(list));

        mTab.pressBack();
        settle();
        mark(list, "b.txt");
        find(R.id.action_move).performClick();
        pick(1, "Music", "Docs"); // Back from Music/Docs: the destination is the folder shown, Music
        assertTrue(new File(mStore, "Music/b.txt").isFile());
        assertFalse(new File(mStore, "b.txt").exists());
    }
}
