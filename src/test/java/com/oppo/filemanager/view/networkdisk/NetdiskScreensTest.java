package com.oppo.filemanager.view.networkdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

    private NetdiskBrowserFragment openTab() throws InterruptedException {
        mMain = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        mMain.getActionBar().setSelectedNavigationItem(2);
        settle();
        ViewPagerAdapter adapter = (ViewPagerAdapter) ((CustomViewPager) mMain.findViewById(R.id.pager)).getAdapter();
        return (NetdiskBrowserFragment) adapter.getFragmentsCache().get(2);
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
}
