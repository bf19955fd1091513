/*
 * Robolectric tests for garbage cleanup: the scan-and-clean screen, the automatic-cleanup
 * settings, alarm, service and boot receiver, EmptyDirCleaner and AsyncGarbageCleanupHelper. Each
 * test writes zero-filled files of given sizes under the storage folder that HostSetup.setUp
 * returns, then drives a component. Work that finishes in the background is awaited with waitFor,
 * which idles the main looper between polls. setUp registers FolderAnotherNameProvider first, as
 * the device would start it with the process, so the garbage database is copied before any
 * component reads it.
 */
package com.oppo.filemanager.view.garbage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.R;
import com.oppo.filemanager.provider.FolderAnotherNameColumns;
import com.oppo.filemanager.provider.FolderAnotherNameProvider;
import com.oppo.filemanager.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GarbageCleanupTest {
    private Application mApp;
    /**
     * The storage folder that every test writes into and the code under test scans.
     */
    private File mStorage;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mStorage = HostSetup.setUp();
        // a device starts the app's providers with its process: this one copies the garbage database
        Robolectric.setupContentProvider(FolderAnotherNameProvider.class, FolderAnotherNameColumns.AUTHORITY);
    }

    @Test
    public void screenScansGroupsThenCleansTheMarkedOnes() throws Exception {
        // Sizes chosen so the group totals can be told apart: 300-byte thumbnail, 10-byte photo,
        // 700-byte app data, a 12 MiB file and two 500-byte apks.
        File thumb = write("DCIM/.thumbnails/1.jpg", 300);
        write("DCIM/Camera/photo.jpg", 10);
        File appDir = write("tencent/MicroMsg/chat.dat", 700).getParentFile(); // WeChat is not installed
        File emptyInner = new File(mStorage, "empty/inner");
        emptyInner.mkdirs();
        File large = new File(mStorage, "Movies/big.mp4");
        large.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(large, "rw")) {
            // 12 << 20 is 12,582,912 bytes, the figure group 5 is expected to show.
            raf.setLength(12 << 20);
        }
        File apk = write("a.apk", 500);
        File apkCopy = write("Download/a.apk", 500);

        GarbageCleanupActivity activity = Robolectric.buildActivity(GarbageCleanupActivity.class).setup().get();
        // Polls until the clean button shows the garbage_btn_scan_stop_text label, the state in
        // which the groups are checked.
        waitFor(() -> activity.getString(R.string.garbage_btn_scan_stop_text).equals(cleanButton(activity).getText().toString()));
        ExpandableListView list = activity.findViewById(R.id.expande_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Seven groups: group 0 holds the 300-byte thumbnail, group 3 counts folders, group 4 the
        // 700-byte app data, group 5 the large file and group 6 the two apk copies.
        assertEquals(7, adapter.getGroupCount());
        assertEquals(Utils.byteCountToDisplaySize(300), groupSize(adapter, list, 0));
        // The empty chain empty/inner is reported as one folder, not as a byte size.
        assertEquals(activity.getString(R.string.garbage_folder_count, 1), groupSize(adapter, list, 3));
        assertEquals(Utils.byteCountToDisplaySize(700), groupSize(adapter, list, 4));
        assertEquals(Utils.byteCountToDisplaySize(12 << 20), groupSize(adapter, list, 5));
        assertEquals(1, adapter.getChildrenCount(4));
        assertEquals(1, adapter.getChildrenCount(5));
        assertEquals(2, adapter.getChildrenCount(6));

        // groups 0-4 stay marked; the emptied thumbnail folder goes with the empty folders
        long folderBytes = emptyInner.length() + emptyInner.getParentFile().length() + thumb.getParentFile().length();
        // Directory sizes come from File.length() and vary by platform, so they are measured
        // before cleaning and added to the expected total.
        cleanButton(activity).performClick();
        // Cleaning runs in the background; the finishing toast marks its end.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(thumb.getParentFile().exists() || appDir.exists() || emptyInner.getParentFile().exists());
        // large files and duplicate apks are left unmarked by the scan
        assertTrue(large.exists() && apk.exists() && apkCopy.exists());
        // 1000 is the 300-byte thumbnail plus the 700-byte app data; the three folders are empty,
        // empty/inner and the emptied .thumbnails.
        assertEquals(activity.getString(R.string.clean_finish_toast, Utils.byteCountToDisplaySize(1000 + folderBytes)
                + ", " + activity.getString(R.string.garbage_folder_count, 3)), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.garbage_btn_clean_finish_text), cleanButton(activity).getText().toString());
    }

    @Test
    public void settingsSwitchSetsTheAlarmForThePeriod() {
        AutoCleanupActivity activity = Robolectric.buildActivity(AutoCleanupActivity.class).setup().get();
        ListView list = activity.getListView();
        ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        // Turning the switch on schedules an alarm at once.
        list.performItemClick(null, 0, 0); // the switch
        assertNotNull(alarms.peekNextScheduledAlarm());
        list.performItemClick(null, 1, 0); // the period: every month
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the period dialog is the monthly choice.
        dialog.getListView().performItemClick(null, 2, 0);
        dialog.dismiss(); // the dialog posts this to its window, which is not attached here
        shadowOf(Looper.getMainLooper()).idle();

        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        // Choosing the period replaces the earlier alarm instead of adding a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(1, next.get(Calendar.DAY_OF_MONTH));
        // The monthly run falls on day 1 at 12 o'clock and always lies in the future.
        assertEquals(12, next.get(Calendar.HOUR_OF_DAY));
        assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
    }

    @Test
    public void alarmStartsTheServiceWhichCleansAndNotifies() throws Exception {
        File thumb = write("DCIM/.thumbnails/2.jpg", 200);
        File log = write("log/app.log", 100);
        File empty = new File(mStorage, "empty");
        empty.mkdirs();
        File appDir = write("sina/weibo/cache.dat", 100).getParentFile();
        // The switch and a daily alarm are set directly, without going through the settings
        // screen.
        AutoCleanupUtils.getSharedPreferences(mApp).edit().putBoolean(AutoCleanupActivity.SWITCH_KEY, true).commit();
        AutoCleanupUtils.scheduleNextCleanupAlarm(mApp, AutoCleanupUtils.EVERY_DAY);
        ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        // Firing delivers the alarm's pending intent, and idling lets the receiver run and start
        // the service.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(AutoCleanupService.class.getName(), started.getComponent().getClassName());
        // The shadow records the start but does not run it, so the service is built and given one
        // start command.
        Robolectric.buildService(AutoCleanupService.class, started).create().startCommand(0, 1);
        NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        // The posted notification marks the end of the unattended clean.
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertFalse(thumb.exists());
        assertFalse(empty.exists() || appDir.exists());
        assertTrue(log.exists()); // group 2 is not cleaned unattended
        Notification notification = shadowOf(nm).getNotification(R.drawable.auto_cleanup_notification_icon);
        // Tapping the notification resolves to AutoCleanupActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AutoCleanupActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // the receiver set the next run
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void bootCreatesTheDefaultFoldersAndSetsTheAlarmAgain() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(mApp, GarbageCleanupActivity.class);
        // The activity manager reports a task whose base is GarbageCleanupActivity while the boot
        // broadcast is handled.
        shadowOf(mApp.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // A stored time one hour ahead; the receiver must reuse exactly this value instead of
        // computing a new one.
        long next = System.currentTimeMillis() + 3600 * 1000;
        AutoCleanupUtils.getSharedPreferences(mApp).edit().putBoolean(AutoCleanupActivity.SWITCH_KEY, true)
                .putLong(AutoCleanupReceiver.NEXT_CLEANUP_TIME, next).commit();

        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Every name in default_folder_names must now exist as a directory in storage.
        for (String name : mApp.getResources().getStringArray(R.array.default_folder_names)) {
            assertTrue(name, new File(mStorage, name).isDirectory());
        }
        ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        assertEquals(next, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void emptyFoldersAreFoundTwoLevelsBelowTheStorage() {
        new File(mStorage, "a/b").mkdirs();
        File deep = new File(mStorage, "c/d/e");
        deep.mkdirs();
        // Without deletion only the a/b chain counts; c/d/e sits three levels down and is not
        // found.
        assertEquals(1, new EmptyDirCleaner(mStorage, false, false).emptyDirCount());

        EmptyDirCleaner cleaner = new EmptyDirCleaner(mStorage, true, false);
        // With deletion, b and then its emptied parent a are removed (count 2), while c/d/e and
        // the storage root stay.
        assertEquals(2, cleaner.emptyDeleteCount());
        assertFalse(new File(mStorage, "a").exists());
        assertTrue(deep.exists() && mStorage.exists());
    }

    @Test
    public void scanSparesKeptFoldersAndInstalledAppsAndNumbersDuplicateSets() throws Exception {
        write("mtklog/main.log", 40);
        write("mtklog/aee_exp/db.dat", 60); // the row's folder not to delete
        write("tencent/MicroMsg/chat.dat", 10);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // With the package installed its data folder is treated as in use, so the app-garbage list
        // comes back empty.
        shadowOf(mApp.getPackageManager()).installPackage(wechat);
        // Two sets of equal-size copies, b (20 bytes) and c (30 bytes), plus a single d.apk (25
        // bytes) that belongs to no set.
        write("b.apk", 20);
        write("x/b.apk", 20);
        write("c.apk", 30);
        write("y/c.apk", 30);
        write("d.apk", 25);
        final long[] logs = new long[2];
        final List<AsyncGarbageCleanupHelper.GarbageItem> apps = new ArrayList<>();
        final List<AsyncGarbageCleanupHelper.GarbageItem> apks = new ArrayList<>();
        AsyncGarbageCleanupHelper helper = new AsyncGarbageCleanupHelper(mApp);
        helper.setGarbageCleanupStatesListener(new AsyncGarbageCleanupHelper.GarbageCleanupStatesListener() {
            public void onFinish(int action, long length, int count, int state) {
                // Only the finish of action 2, the log group, is recorded: its byte total and file
                // count.
                if (action == 2) {
                    logs[0] = length;
                    logs[1] = count;
                }
            }
            public void onUpdateUI(int state) {
            }
            public void onAppGarbageFinish(List<AsyncGarbageCleanupHelper.GarbageItem> list) {
                apps.addAll(list);
            }
            public void onLargeFileFinish(List<AsyncGarbageCleanupHelper.GarbageItem> list, boolean isStop) {
            }
            public void onDuplicateApkFinish(List<AsyncGarbageCleanupHelper.GarbageItem> list, boolean isStop) {
                apks.addAll(list);
            }
        });
        // Runs only actions 2, 4 and 6; 4 and 6 match the app-data and apk groups of the screen
        // test.
        helper.setActionOperate(new ArrayList<>(Arrays.asList(2, 4, 6)));
        helper.cleanUp();
        // Done once the helper reports state 2 and is no longer running.
        waitFor(() -> helper.getState() == 2 && !helper.isRunning());

        // Only main.log's 40 bytes count; the 60 bytes under aee_exp are spared.
        assertEquals(40, logs[0]);
        assertEquals(1, logs[1]);
        assertTrue(apps.isEmpty());
        // Four items: both copies of b and both copies of c; d.apk has no duplicate and is left
        // out.
        assertEquals(4, apks.size());
        int[] sets = new int[4];
        for (int i = 0; i < 4; i++) {
            sets[i] = ((AsyncGarbageCleanupHelper.GarbageItemDuplicateApk) apks.get(i)).apkGroup;
        }
        assertEquals(apks.get(0).size, apks.get(1).size);
        // Members of a set are adjacent and share a set number, counted from 0.
        assertTrue(Arrays.equals(new int[] {0, 0, 1, 1}, sets));
    }

    /** The bar's button for the clean item (the bar builds its buttons again on each change). */
    private static TextView cleanButton(GarbageCleanupActivity activity) {
        return activity.findViewById(R.id.action_cleanup);
    }

    private String groupSize(ExpandableListAdapter adapter, ExpandableListView list, int group) {
        // Builds a fresh collapsed group view and reads its size label.
        View row = adapter.getGroupView(group, false, null, list);
        return ((TextView) row.findViewById(R.id.group_size)).getText().toString();
    }

    private File write(String path, int bytes) throws IOException {
        // Creates the missing parent folders, writes the given number of zero bytes and returns
        // the file for later existence checks.
        File file = new File(mStorage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds; each pass sleeps 10 ms and then idles the main looper so
        // results posted from background threads get delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
