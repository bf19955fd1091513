/*
 * Shared helpers for the screen tests. start makes a temp storage folder, fills its folder W,
 * brings up Main, switches to the storage page and opens W; after that, root, main, page and list
 * point at that state. The instance methods longPress, back and action read those fields, so start
 * must run first. The static helpers work on any list, dialog or view. settle follows each step
 * that posts work, so background listings and posted UI work finish before the next assertion.
 */
package com.oppo.filemanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.Main;
import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.view.browser.FileBrowserFragment;
import com.oppo.filemanager.view.networkdisk.NetdiskFile;
import com.oppo.filemanager.view.pager.CustomViewPager;
import com.oppo.filemanager.view.pager.ViewPagerAdapter;
import com.oppo.filemanager.view.picker.FolderPickerActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the screens' tests share: Main on a storage folder the test fills, and the taps a user makes. */
public abstract class Screens {
    public File root;
    public Main main;
    public FileBrowserFragment page;
    public ListView list;

    /** A storage folder whose folder W holds the given files (name, size; a name ending in / is a folder). */
    public File storage(Object... files) throws Exception {
        // Each call makes a new folder under /tmp, so tests don't see each other's files. The
        // folder is then handed to HostSetup.
        root = Files.createTempDirectory(Paths.get("/tmp"), "sdcard").toFile();
        new File(root, "W").mkdirs();
        fill(new File(root, "W"), files);
        return HostSetup.setUp(root);
    }

    /** Files (name, size; a name ending in "/" is a folder) made under a folder. */
    public static File fill(File dir, Object... files) throws Exception {
        // Entries come in pairs, so a folder name still needs a second value, which is ignored.
        // For example, ("a/", 0, "a/b.txt", 5) makes folder a and a 5-byte b.txt inside it.
        for (int i = 0; i < files.length; i += 2) {
            File file = new File(dir, (String) files[i]);
            if (((String) files[i]).endsWith("/")) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // setLength gives the file its size without writing each byte.
                out.setLength((Integer) files[i + 1]);
            }
        }
        return dir;
    }

    /** Main on its storage page, opened on folder W of a storage folder holding the given files. */
    public void start(Object... files) throws Exception {
        storage(files);
        main = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        // Navigation item 1 is the storage page. storagePage reads the same index from the pager's
        // fragment cache.
        main.getActionBar().setSelectedNavigationItem(1);
        settle();
        page = storagePage();
        list = page.getListView();
        click(list, "W");
        settle();
    }

    /** Main's storage page. */
    public FileBrowserFragment storagePage() {
        ViewPagerAdapter adapter = (ViewPagerAdapter) ((CustomViewPager) main.findViewById(R.id.pager)).getAdapter();
        return (FileBrowserFragment) adapter.getFragmentsCache().get(1);
    }

    public static void settle() throws InterruptedException {
        // Runs 15 rounds, each of 100 ms looper time plus a 40 ms real sleep. That gives 1.5 s of
        // posted work and 0.6 s of wall time for background threads to post their results.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
    }

    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof NetdiskFile ? ((NetdiskFile) item).getName() : ((FileWrapper) item).getName());
        }
        return names;
    }

    public static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Searches depth-first and returns the first ListView found in child order, or null when
        // there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    public static int position(ListView list, String name) {
        int position = names(list).indexOf(name);
        assertTrue(name + " in " + names(list), position >= 0);
        // The index among the names is shifted by the list's header count to give the position
        // that the click calls take.
        return position + list.getHeaderViewsCount();
    }

    public static void click(ListView list, String name) {
        // Fails with the listed names when the name is not there.
        int position = position(list, name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A finger's tap at (x, y) of the view. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart and with no meta state, give a tap rather
        // than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public void longPress(String name) {
        longPress(list, name);
    }

    public static void longPress(ListView list, String name) {
        int position = position(list, name);
        // The long-click listener is called directly, with a null row view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** The Back key, as the window gets it. */
    public void back() throws InterruptedException {
        View decor = main.getWindow().getDecorView();
        // Down then up reaches the activity's key handling as a hardware key would. settle then
        // lets the resulting navigation finish.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The mark menu bar's button for an item. */
    public View action(int id) {
        return page.getView().findViewById(id);
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }


    /** Opens the folder picker with the intent, opens the folders and taps OK; returns the picker's result. */
    public static Intent pick(Intent intent, String... path) throws Exception {
        // The intent is copied before the picker gets it, so the caller's object stays as it was
        // passed.
        FolderPickerActivity picker = Robolectric.buildActivity(FolderPickerActivity.class, new Intent(intent)).setup().get();
        settle();
        ListView folders = (ListView) ((android.view.ViewGroup) picker.findViewById(R.id.folder_list_view_container))
                .getChildAt(0);
        for (String folder : path) {
            click(folders, folder);
            settle();
        }
        // The view with id 1 in the buttons bar is the button tapped as OK. The asserts then
        // require the picker to be finishing with RESULT_OK.
        picker.findViewById(R.id.folder_list_buttons).findViewById(1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }}
