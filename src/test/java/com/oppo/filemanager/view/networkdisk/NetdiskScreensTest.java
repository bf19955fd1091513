/*
 * Drives the network disk's screens in Robolectric, with a temporary folder standing in as the
 * cloud store and a second temporary folder as local storage. Most tests open Main and select its
 * third navigation tab, then work on the NetdiskBrowserFragment cached at index 2 of the pager
 * adapter. Helpers mark rows, answer the cloud folder picker and read list rows, and the transfer
 * tests start tasks directly through CloudServiceHelper. A named pipe gives an upload that keeps
 * running until the test closes the pipe. sPipeOpen and mPipe carry that pipe to tearDown, which
 * also empties the statistics tables, because those tables outlive the test.
 */
package com.oppo.filemanager.view.networkdisk;

import static com.oppo.filemanager.view.Screens.click;
import static com.oppo.filemanager.view.Screens.names;
import static com.oppo.filemanager.view.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.AdapterView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.nearme.cs.DownloadTask;
import com.nearme.cs.Task;
import com.nearme.cs.UploadTask;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.widget.OppoSearchViewAnim;
import com.nearme.cs.CloudServiceHelper;
import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.Main;
import com.oppo.filemanager.R;
import com.oppo.filemanager.view.Screens;
import com.oppo.filemanager.view.browser.FileBrowserFragment;
import com.oppo.filemanager.view.pager.CustomViewPager;
import com.oppo.filemanager.view.pager.ViewPagerAdapter;
import com.oppo.statistics.database.PrefsStore;
import com.oppo.statistics.database.StatisticsDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The network disk's screens over a cloud store folder: Main's third tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class NetdiskScreensTest {
    /**
     * The folder CloudServiceHelper uses as the cloud store, passed through a system property in
     * setUp.
     */
    private File mStore;
    /**
     * The local storage root returned by HostSetup, where uploads are read from and downloads are
     * written.
     */
    private File mStorage;

    @Before
    public void setUp() throws Exception {
        mStore = Files.createTempDirectory("cloud").toFile();
        // The property is set before any screen opens, so the store lookups in each test see this
        // test's folder.
        System.setProperty(CloudServiceHelper.STORE_PROPERTY, mStore.getPath());
        mStorage = HostSetup.setUp(Files.createTempDirectory(Paths.get("/tmp"), "sdcard").toFile());
        // Clears tasks left from earlier tests. The transfer list checks exact rows, so stray
        // tasks would break it.
        CloudServiceHelper.removeAllTask(null);
        // mChanged is static, so it is reset here to keep one test's state out of the next.
        NetdiskBrowserFragment.mChanged = false;
    }

    /**
     * Set by pipe and cleared by close. tearDown reads it to close a pipe that a failed test left
     * open.
     */
    private static boolean sPipeOpen;

    private Main mMain;
    private NetdiskBrowserFragment mTab;

    private NetdiskBrowserFragment openTab() throws InterruptedException {
        mMain = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        // Selecting item 2 switches the pager to the cloud tab. settle runs before and after, so
        // Main and then the tab's fragment exist before the adapter's cache is read.
        mMain.getActionBar().setSelectedNavigationItem(2);
        settle();
        ViewPagerAdapter adapter = (ViewPagerAdapter) ((CustomViewPager) mMain.findViewById(R.id.pager)).getAdapter();
        mTab = (NetdiskBrowserFragment) adapter.getFragmentsCache().get(2);
        return mTab;
    }

    /**
     * Looks up views in the tab's layout, so it needs openTab to have run first.
     */
    private View find(int id) {
        return mTab.getView().findViewById(id);
    }

    /** Marks the named rows: the first by a long press, the others by a tap. */
    private void mark(ListView list, String... names) {
        // The row's index in the list doubles as the position and the id given to the long-click
        // listener, which starts the mark mode. Later names are toggled by taps.
        int first = names(list).indexOf(names[0]);
        list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
        for (int i = 1; i < names.length; i++) {
            click(list, names[i]);
        }
    }

    /**
     * Only clicks. Callers settle afterwards when they need the result.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Chooses a folder in the cloud folder picker the tab started: taps the named folders, then Back as often as asked. */
    private void pick(int backs, String... folders) throws InterruptedException {
        // Picks up the intent the tab started for a result and runs it in a real
        // NetdiskSingleSelectActivity. The picker's result code and intent are then handed back to
        // Main, as the system would.
        ShadowActivity.IntentForResult request = shadowOf(mMain).getNextStartedActivityForResult();
        ActivityController<NetdiskSingleSelectActivity> picker =
                Robolectric.buildActivity(NetdiskSingleSelectActivity.class, request.intent).setup();
        settle();
        ListView list = (ListView) picker.get().findViewById(R.id.list);
        for (String folder : folders) {
            click(list, folder);
            settle();
        }
        // Each Back leaves one folder in the picker. For example, pick(1, "Music", "Docs") opens
        // Music, then Docs, then returns to Music.
        for (int i = 0; i < backs; i++) {
            picker.get().onBackPressed();
            settle();
        }
        // The view with id 2 is pressed to set the picker's result for the folder shown.
        picker.get().findViewById(2).performClick();
        shadowOf(mMain).receiveResult(request.intent, shadowOf(picker.get()).getResultCode(),
                shadowOf(picker.get()).getResultIntent());
        settle();
    }

    @Test
    public void tabListsTheStoreMakesTheDefaultFoldersOpensFoldersAndGoesBack() throws Exception {
        // The store starts with only Trips and notes.txt. Opening the tab adds Documents, Music,
        // Photos and Videos, and the list shows all six, sorted alphabetically regardless of case.
        Screens.fill(mStore, "Trips/Rome/day1.jpg", 10, "notes.txt", 5);
        NetdiskBrowserFragment tab = openTab();
        ListView list = tab.getListView();
        assertEquals(Arrays.asList("Documents", "Music", "notes.txt", "Photos", "Trips", "Videos"), names(list));
        assertTrue(new File(mStore, "Photos").isDirectory() && new File(mStore, "Documents").isDirectory());
        // Opening Main records its class in the statistics' page visit routes.
        assertTrue(PrefsStore.getPageVisitRoutes(mMain).contains(Main.class.getName()));

        click(list, "Trips");
        settle();
        click(list, "Rome");
        settle();
        assertEquals(Arrays.asList("day1.jpg"), names(list));
        ViewGroup path = (ViewGroup) tab.getView().findViewById(R.id.path_layout);
        // In Trips/Rome the path bar holds two buttons, the last one named Rome. Pressing the
        // first one goes back to Trips, whose only entry is Rome.
        assertEquals(2, path.getChildCount());
        assertEquals("Rome", ((Button) path.getChildAt(1)).getText().toString());
        path.getChildAt(0).performClick();
        settle();
        assertEquals(Arrays.asList("Rome"), names(list));
        // pressBack returns true while a subfolder is shown, and it leads back to the root's six
        // entries.
        assertTrue(tab.pressBack());
        settle();
        assertEquals(6, names(list).size());
    }

    @Test
    public void newFolderRefusesTakenAndIllegalNamesDeleteRemovesMarkedItems() throws Exception {
        Screens.fill(mStore, "Photos/", 0, "Music/", 0, "Videos/", 0, "Documents/", 0, "a.txt", 1, "Old/b.txt", 2);
        ListView list = openTab().getListView();
        find(R.id.action_create_folder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.file_name_edit);
        // "music" clashes with Music regardless of case, and ".." is illegal. Both leave the
        // dialog open and create nothing, so the store keeps its six entries.
        for (String taken : new String[] {"music", ".."}) {
            name.setText(taken);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(dialog.isShowing());
        }
        assertEquals(6, mStore.list().length);
        name.setText("Work");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(new File(mStore, "Work").isDirectory());
        assertTrue(names(list).contains("Work"));

        // Marks a file and a non-empty folder. Confirming the delete removes both from the store
        // and from the list.
        mark(list, "a.txt", "Old");
        find(R.id.action_delete).performClick();
        confirm();
        settle();
        assertFalse(new File(mStore, "a.txt").exists() || new File(mStore, "Old").exists());
        assertEquals(Arrays.asList("Documents", "Music", "Photos", "Videos", "Work"), names(list));
    }

    @Test
    public void copyAndMoveMarkedItemsIntoAFolderChosenInThePicker() throws Exception {
        Screens.fill(mStore, "Photos/", 0, "Music/", 0, "Videos/", 0, "Documents/", 0, "a.txt", 1, "b.txt", 2, "Docs/c.txt", 3);
        ListView list = openTab().getListView();
        // Opening the tab cached the root's listing.
        assertTrue(DataBaseUtils.localGetListViewDateFromDateBase(mMain, DataBaseUtils.NETDISK_DEFAULT_PATH));
        // Later is created in the store behind the tab's back, to show that the listing comes from
        // the cache.
        new File(mStore, "Later").mkdir();
        mMain.getActionBar().setSelectedNavigationItem(1);
        settle();
        mMain.getActionBar().setSelectedNavigationItem(2);
        settle();
        assertFalse(names(list).contains("Later")); // the cached listing shown again
        mark(list, "a.txt", "Docs");
        find(R.id.action_copy).performClick();
        // Docs is one of the marked items, so copying into it is refused with a toast that names
        // it, and Docs keeps only c.txt.
        pick(0, "Docs"); // not into itself
        assertEquals(mMain.getString(R.string.paste_error_source_folder, "Docs"), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("c.txt"), Arrays.asList(new File(mStore, "Docs").list()));

        find(R.id.action_copy).performClick();
        pick(0, "Music");
        // Copying into Music copies the folder with its content and keeps the sources. The tab
        // then shows Music, which holds the two copies.
        assertTrue(new File(mStore, "Music/a.txt").isFile() && new File(mStore, "Music/Docs/c.txt").isFile());
        assertTrue(new File(mStore, "a.txt").isFile() && new File(mStore, "Docs/c.txt").isFile());
        assertEquals(Arrays.asList("a.txt", "Docs"), names(list));

        // Returns to the root so that b.txt can be marked.
        mTab.pressBack();
        settle();
        mark(list, "b.txt");
        find(R.id.action_move).performClick();
        pick(1, "Music", "Docs"); // Back from Music/Docs: the destination is the folder shown, Music
        assertTrue(new File(mStore, "Music/b.txt").isFile());
        // Move removes the source from the root.
        assertFalse(new File(mStore, "b.txt").exists());
    }

    @Test
    public void copyReportsTheFailureOfAnItemBeforeTheLast() throws Exception {
        Screens.fill(mStore, "Photos/", 0, "Videos/", 0, "Documents/", 0, "a.txt", 1, "b.txt", 2, "Music/a.txt", 3);
        ListView list = openTab().getListView();
        mark(list, "a.txt", "b.txt");
        find(R.id.action_copy).performClick();
        // Music already holds an a.txt, so copying that item fails while b.txt is still copied.
        // One toast reports the failure as the copy error followed by the unknown-error text.
        pick(0, "Music"); // a.txt is taken there, b.txt is not
        assertEquals(mMain.getString(R.string.netdisk_error_code_copy)
                + mMain.getString(R.string.netdisk_error_code_unknow_error), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(mStore, "Music/b.txt").isFile());
        // The existing a.txt keeps its 3 bytes and is not replaced by the 1-byte source.
        assertEquals(3, new File(mStore, "Music/a.txt").length());
    }

    /**
     * The pipe made by the current test, which tearDown closes if sPipeOpen is still set.
     */
    private File mPipe;

    @After
    public void tearDown() throws Exception {
        // Closing a leftover pipe lets a blocked upload reach the end of its input rather than
        // wait on into later tests.
        if (sPipeOpen) {
            close(mPipe);
        }
        // the usage statistics keep one database for the process: leave it as found
        SQLiteDatabase db = StatisticsDbHelper.getDatabase(RuntimeEnvironment.getApplication());
        for (String table : new String[] {"table_app_start", "table_page_visit"}) {
            db.delete(table, null, null);
        }
    }

    /** A named pipe: an upload from it runs until the pipe is closed. */
    private File pipe(String name) throws Exception {
        File pipe = new File(mStorage, name);
        // Runs the mkfifo tool and requires exit code 0, so these tests need a system that
        // provides it.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        sPipeOpen = true;
        return mPipe = pipe;
    }

    private static void close(final File pipe) throws Exception {
        // A separate thread opens the write end, so that if no reader comes the test is not
        // blocked on the open.
        Thread writer = new Thread() { // opening the pipe waits for its reader
            public void run() {
                try {
                    // Opening and at once closing the write end gives the reader an end of file,
                    // which ends the upload that reads the pipe.
                    new java.io.FileOutputStream(pipe).close();
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // As a daemon, a writer still stuck after the 2000 ms join cannot keep the JVM alive. The
        // flag is cleared either way.
        writer.setDaemon(true);
        writer.start();
        writer.join(2000);
        sPipeOpen = false;
    }

    /** The row of a local file in the upload screen's list. */
    private static int row(ListView files, String name) {
        // Searches the upload screen's adapter by FileWrapper name. A missing name fails the test
        // with that name.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((FileWrapper) files.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Starts the task in CloudServiceHelper directly, without any screen.
     */
    private static void start(Task task) {
        CloudServiceHelper.startTask(task);
    }

    @Test
    public void uploadFromTheTabPutsPickedFilesAndFoldersIntoTheOpenFolderAndTheListShowsThem() throws Exception {
        Screens.fill(mStore, "Photos/", 0, "Music/", 0, "Videos/", 0, "Documents/", 0, "Trips/", 0);
        Screens.fill(mStorage, "doc.txt", 4, "DCIM/a.jpg", 5);
        ListView list = openTab().getListView();
        // The upload is aimed at the open folder, Trips.
        click(list, "Trips");
        settle();
        find(R.id.action_upload).performClick();
        Activity upload = Robolectric.buildActivity(NetdiskUploadMarkActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup().get();
        settle();
        ListView files = (ListView) upload.findViewById(R.id.oppo_list_view);
        files.performItemClick(null, row(files, "doc.txt"), 0); // a file's row marks it
        files.getAdapter().getView(row(files, "DCIM"), null, files)
                .findViewById(R.id.oppo_listview_scrollchoice_checkbox).performClick(); // a folder's check box
        // The backup button uploads the marked items and finishes the screen. After settle the
        // file and the folder's file are in Trips with their sizes, and DCIM keeps its structure.
        upload.findViewById(R.id.action_backup).performClick();
        assertTrue(upload.isFinishing());
        settle();
        assertEquals(4, new File(mStore, "Trips/doc.txt").length());
        assertEquals(5, new File(mStore, "Trips/DCIM/a.jpg").length());

        // The test creates the transfer service and re-selects the tab before reading the list,
        // which then shows both uploads.
        Robolectric.buildService(NetdiskTransferService.class).create();
        settle();
        mMain.getActionBar().setSelectedNavigationItem(1);
        settle();
        mMain.getActionBar().setSelectedNavigationItem(2);
        settle();
        assertEquals(Arrays.asList("DCIM", "doc.txt"), names(list));
    }

    @Test
    public void backUpFromTheStoragePageUploadsTheMarkedFilesIntoTheChosenCloudFolder() throws Exception {
        Screens.fill(mStore, "Photos/", 0, "Music/", 0, "Videos/", 0, "Documents/", 0);
        Screens.fill(mStorage, "doc.txt", 4, "DCIM/a.jpg", 5);
        openTab();
        mMain.getActionBar().setSelectedNavigationItem(1);
        settle();
        // The storage page is the fragment cached at index 1 of the same adapter.
        FileBrowserFragment storagePage = (FileBrowserFragment) ((ViewPagerAdapter) ((CustomViewPager) mMain
                .findViewById(R.id.pager)).getAdapter()).getFragmentsCache().get(1);
        ListView list = storagePage.getListView();
        Screens.longPress(list, "doc.txt");
        Screens.click(list, "DCIM");
        storagePage.getView().findViewById(R.id.action_backup).performClick(); // behind "More"
        // Backup from the storage page asks for the cloud folder through the same picker. The
        // marked file and folder land in Photos.
        pick(0, "Photos");
        assertEquals(4, new File(mStore, "Photos/doc.txt").length());
        assertEquals(5, new File(mStore, "Photos/DCIM/a.jpg").length());
    }

    @Test
    public void downloadATappedFileOrMarkedItemsIntoTheDownloadFolderAndOpenFromThere() throws Exception {
        Screens.fill(mStore, "Photos/", 0, "Music/", 0, "Videos/", 0, "Documents/", 0, "notes.txt", 7, "Docs/c.txt", 3,
                "song.mp3", 9);
        ListView list = openTab().getListView();
        // Downloads go into the download folder named by a string resource under local storage.
        File downloads = new File(mStorage, mMain.getString(R.string.netdisk_default_download_path));
        // The first tap on a file that has not been downloaded asks for confirmation. After settle
        // the local copy has the file's 7 bytes.
        click(list, "notes.txt");
        confirm();
        settle();
        assertEquals(7, new File(downloads, "notes.txt").length());
        // The second tap finds the local copy and opens it with ACTION_VIEW on its path.
        click(list, "notes.txt");
        Intent open = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(new File(downloads, "notes.txt").getPath(), open.getData().getPath());

        // Marked items download without a question, and the folder keeps its structure under the
        // download folder.
        mark(list, "Docs", "song.mp3");
        find(R.id.action_download).performClick();
        settle();
        assertEquals(3, new File(downloads, "Docs/c.txt").length());
        assertEquals(9, new File(downloads, "song.mp3").length());
    }

    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh row view for each adapter position and reads the text of the view
            // with the given id.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void transferListShowsTheTransfersAndSteersThem() throws Exception {
        Screens.fill(mStore, "Photos/", 0, "Music/", 0, "Videos/", 0, "Documents/", 0, "done.txt", 10);
        Screens.fill(mStorage, "big.bin", 6);
        // done.txt exists in the store, so its download finishes. gone.txt does not, so its
        // download fails. settle lets both end before the uploads are started.
        start(new DownloadTask(mStorage + "/done.txt", "done.txt", null));
        start(new DownloadTask(mStorage + "/gone.txt", "gone.txt", null));
        settle();
        File pipe = pipe("pipe.bin");
        // The pipe keeps this upload running, big.bin waits behind it, and big2.bin is paused as
        // soon as it starts.
        start(new UploadTask(pipe.getPath(), "pipe.bin", null));
        start(new UploadTask(mStorage + "/big.bin", "big.bin", null));
        Task paused = new UploadTask(mStorage + "/big.bin", "big2.bin", null);
        start(paused);
        CloudServiceHelper.pauseTask(paused.getTaskId());
        openTab();
        find(R.id.action_manager).performClick();
        NetdiskTransferManager manager = Robolectric.buildActivity(NetdiskTransferManager.class,
                shadowOf(mMain).getNextStartedActivityForResult().intent).setup().get();
        settle();
        ListView list = (ListView) manager.findViewById(R.id.list);
        // Rows come in reverse start order, big2.bin first and done.txt last.
        assertEquals(Arrays.asList("big2.bin", "big.bin", "pipe.bin", "gone.txt", "done.txt"), rows(list, R.id.name));
        assertEquals(Arrays.asList("Paused", "Waiting", "Uploading", "Failed", "Done"), rows(list, R.id.detail_state));
        String ten = com.oppo.filemanager.utils.Utils.byteCountToDisplaySize(10);
        // A finished transfer shows its size as done over total, 10 bytes each, and 100%.
        assertEquals(ten + "/" + ten, rows(list, R.id.detail_size).get(4));
        assertEquals("100%", rows(list, R.id.detail_progress).get(4));

        manager.findViewById(R.id.action_clear_task).performClick(); // a transfer runs: asks first
        settle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(manager.getString(R.string.netdisk_clear_all_task_query), shadowOf(ask).getMessage().toString());
        // The negative answer keeps all five tasks.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(5, list.getAdapter().getCount());
        // Tapping row 0, the paused big2.bin, resumes it, and it waits behind the running upload.
        // Row 1's button pauses big.bin, while pipe.bin is still uploading.
        list.performItemClick(null, 0, 0); // resume
        list.getAdapter().getView(1, null, list).findViewById(1).performClick(); // its button (id: its row) pauses
        settle();
        assertEquals(Arrays.asList("Waiting", "Paused", "Uploading"), rows(list, R.id.detail_state).subList(0, 3));
        // Pause all turns the first three rows, including the running upload, to Paused.
        manager.findViewById(R.id.action_pause_task).performClick();
        settle();
        assertEquals(Arrays.asList("Paused", "Paused", "Paused"), rows(list, R.id.detail_state).subList(0, 3));

        ContextMenuBuilder menu = new ContextMenuBuilder(manager);
        // Builds the context menu for row 2, pipe.bin. Its first item deletes that task, and
        // closing the pipe ends its thread.
        manager.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, 2, 2));
        manager.onContextItemSelected(menu.getItem(0)); // delete pipe.bin
        close(pipe);
        // Continue all resumes the two paused uploads, which finish. The failed and done downloads
        // keep their states.
        manager.findViewById(R.id.action_continue_task).performClick();
        settle();
        assertEquals(Arrays.asList("big2.bin", "big.bin", "gone.txt", "done.txt"), rows(list, R.id.name));
        assertEquals(Arrays.asList("Done", "Done", "Failed", "Done"), rows(list, R.id.detail_state));
        // With nothing running, clear removes every row without asking, and the empty view is
        // shown.
        manager.findViewById(R.id.action_clear_task).performClick();
        settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.emptybottle).getVisibility());
    }

    @Test
    public void transferServiceShowsItsNotificationsWhileTransfersRunAndStopsWhenNoneAreLeft() throws Exception {
        File pipe = pipe("pipe.bin");
        start(new UploadTask(pipe.getPath(), "pipe.bin", null));
        // The download is queued while the pipe's upload runs, so the service reports one upload
        // and one waiting download.
        start(new DownloadTask(mStorage + "/a.txt", "a.txt", null));
        NetdiskTransferService service = Robolectric.buildService(NetdiskTransferService.class).create().get();
        settle();
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Upload and download counts go in two notifications, under ids 8888 and 8889.
        Notification upload = shadowOf(notifications).getNotification(8888);
        assertEquals("Uploading: 1  Waiting: 0  Failed: 0", shadowOf(upload).getContentText().toString());
        assertEquals("Downloading: 0  Waiting: 1  Failed: 0",
                shadowOf(shadowOf(notifications).getNotification(8889)).getContentText().toString());
        // Tapping the notification opens NetdiskTransferManager.
        Intent tap = shadowOf(upload.contentIntent).getSavedIntent();
        assertEquals(NetdiskTransferManager.class.getName(),
                service.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Once no tasks are left and the pipe's upload has ended, the service stops itself.
        CloudServiceHelper.removeAllTask(null);
        close(pipe);
        settle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void searchFindsCloudFilesByNameAndATapDownloadsAHit() throws Exception {
        Screens.fill(mStore, "Photos/", 0, "Music/", 0, "Videos/", 0, "Documents/", 0, "Trips/Rome/Day1.jpg", 1,
                "Trips/day2.jpg", 2, "notes.txt", 3);
        ListView list = openTab().getListView();
        find(R.id.btn_search).performClick();
        settle();
        ((OppoSearchViewAnim) find(R.id.search)).getSearchView().setQuery("day", false);
        settle();
        assertEquals(Arrays.asList("Day1.jpg", "day2.jpg"), names(list));
        // A tapped hit downloads after confirmation, keeping its cloud path Trips/day2.jpg under
        // the download folder.
        click(list, "day2.jpg");
        confirm();
        settle();
        assertEquals(2, new File(mStorage, mMain.getString(R.string.netdisk_default_download_path) + "/Trips/day2.jpg")
                .length());
        ((ViewGroup) find(R.id.search)).getChildAt(0).performClick(); // the search bar's back button closes the search
        settle();
        // After the search closes, the root listing is shown again.
        assertEquals(Arrays.asList("Documents", "Music", "notes.txt", "Photos", "Trips", "Videos"), names(list));
    }

    @Test
    public void withAnSdCardTheUploadAsksForTheStorageAndStillAimsAtTheOpenFolder() throws Exception {
        Screens.fill(mStore, "Photos/", 0, "Music/", 0, "Videos/", 0, "Documents/", 0, "Trips/", 0);
        File sd = Files.createTempDirectory(Paths.get("/tmp"), "sdcard").toFile();
        // Registers a removable, mounted volume with the shadow StorageManager, so the upload
        // offers a choice of storage.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("sdcard1", sd,
                "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ListView list = openTab().getListView();
        click(list, "Trips");
        settle();
        find(R.id.action_upload).performClick();
        // With an SD card present, the upload button opens NetdiskUploadChoiceActivity rather than
        // the mark screen.
        NetdiskUploadChoiceActivity choice = Robolectric.buildActivity(NetdiskUploadChoiceActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup().get();
        PreferenceScreen screen = choice.getPreferenceScreen();
        choice.onPreferenceTreeClick(screen, screen.findPreference("netdisk_upload_sdcard"));
        Intent mark = shadowOf(choice).getNextStartedActivityForResult().intent;
        assertEquals(NetdiskUploadMarkActivity.class.getName(), mark.getComponent().getClassName());
        // Choosing the SD card starts the mark screen with the card as its local root, while the
        // target stays the folder open in the tab, Trips.
        assertEquals(sd.getPath(), mark.getStringExtra("netdisk_get_root_path"));
        assertEquals(DataBaseUtils.NETDISK_DEFAULT_PATH + "/Trips", mark.getStringExtra("netdisk_targer_path"));
    }

    @Test
    public void uploadFromTheRootAsksForTheCloudFolderFirst() throws Exception {
        Screens.fill(mStore, "Photos/", 0, "Music/", 0, "Videos/", 0, "Documents/", 0);
        Screens.fill(mStorage, "doc.txt", 4);
        openTab();
        // No cloud folder is open, only the root.
        find(R.id.action_upload).performClick();
        Activity upload = Robolectric.buildActivity(NetdiskUploadMarkActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup().get();
        settle();
        ListView files = (ListView) upload.findViewById(R.id.oppo_list_view);
        files.performItemClick(null, row(files, "doc.txt"), 0);
        upload.findViewById(R.id.action_backup).performClick();
        // Backup from the root has the mark screen start the cloud picker for its own result, so
        // the result goes back to the upload screen rather than to Main.
        ShadowActivity.IntentForResult request = shadowOf(upload).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(NetdiskSingleSelectActivity.class, request.intent).setup().get();
        settle();
        click((ListView) picker.findViewById(R.id.list), "Documents");
        settle();
        picker.findViewById(2).performClick();
        shadowOf(upload).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        // The file lands in the chosen Documents folder, and the upload screen finishes.
        assertEquals(4, new File(mStore, "Documents/doc.txt").length());
        assertTrue(upload.isFinishing());
    }
}
