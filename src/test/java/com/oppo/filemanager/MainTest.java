/*
 * Drives the main activity end to end under Robolectric. Each test first makes a temporary folder
 * the device's storage through HostSetup, then builds Main and calls settle() so background
 * loading finishes before any view is read. page() reaches pager fragments through the adapter's
 * cache, and drawnTexts() recovers the labels of a custom-drawn view by drawing it onto an
 * intercepting Canvas. Input goes in through the Screens helpers, action bar selection, broadcasts
 * and content resolver calls. Results are read back from tabs, list adapters, path bar buttons,
 * the storage text view and the intents the shadows record.
 */
package com.oppo.filemanager;

import static com.oppo.filemanager.view.Screens.click;
import static com.oppo.filemanager.view.Screens.fill;
import static com.oppo.filemanager.view.Screens.listIn;
import static com.oppo.filemanager.view.Screens.names;
import static com.oppo.filemanager.view.Screens.settle;
import static com.oppo.filemanager.view.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.view.browser.FileBrowserFragment;
import com.oppo.filemanager.view.category.CategoryFileBrowser;
import com.oppo.filemanager.view.category.CategoryGalleryFragment;
import com.oppo.filemanager.view.pager.CustomViewPager;
import com.oppo.filemanager.view.pager.ViewPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

    /** A storage folder two levels below "/" holding the given files (name, size), set up as the device's. */
    private static File storage(Object... files) throws Exception {
        // The folder is created under /tmp so that its path lies two levels below "/". fill writes
        // the name and size pairs into it before HostSetup registers it as the device storage.
        return HostSetup.setUp(fill(Files.createTempDirectory(Paths.get("/tmp"), "sdcard").toFile(), files));
    }

    private static Main start() throws InterruptedException {
        // setup() takes the activity through create, start and resume. The settle() after it lets
        // the asynchronous loads finish, so tests see filled lists and counted tiles.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        return main;
    }

    private static <T> T page(Main main, int position, Class<T> type) {
        // Fragments are taken from the adapter's cache by position. Position 0 holds the category
        // gallery and position 1 the storage browser, as the first test asserts.
        ViewPagerAdapter adapter = (ViewPagerAdapter) ((CustomViewPager) main.findViewById(R.id.pager)).getAdapter();
        return type.cast(adapter.getFragmentsCache().get(position));
    }

    /** The texts a view draws. */
    private static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<String>();
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void startShowsTheTabsWithTheCategoryAndStoragePages() throws Exception {
        storage();
        Main main = start();

        ActionBar bar = main.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Category", bar.getTabAt(0).getText());
        assertEquals("Storage", bar.getTabAt(1).getText());
        assertEquals(0, bar.getSelectedNavigationIndex());
        assertTrue(page(main, 0, CategoryGalleryFragment.class).isAdded());
        assertTrue(page(main, 1, FileBrowserFragment.class).isAdded());
    }

    @Test
    public void categoryTilesShowCountAndSizeAndTheStorageBarTheSpace() throws Exception {
        File root = storage("DCIM/a.jpg", 1000, "DCIM/b.png", 2000, "Music/c.mp3", 3000, "Movies/d.mp4", 4000,
                "Documents/e.doc", 5000, "Download/f.apk", 6000, "Download/g.zip", 7000);
        Main main = start();

        View tiles = main.findViewById(R.id.category_gallery_item_view);
        // The texts from the first draw are thrown away; the assertions use only the second draw,
        // taken after settle() has let pending work finish.
        drawnTexts(tiles);
        settle();
        List<String> texts = drawnTexts(tiles);
        String[] expected = {"Audio(1)", "Video(1)", "Images(2)", "Documents(1)", "Apks(1)", "Archives(1)"};
        // Drawn texts alternate between label and size, so tile i's label is at index 2*i and its
        // size at 2*i+1. Audio's size at index 1 comes from c.mp3 alone, 3000 bytes. Images' size
        // at index 5 is a.jpg 1000 plus b.png 2000, which is also 3000.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], texts.get(2 * i));
        }
        assertEquals(com.oppo.filemanager.utils.Utils.byteCountToDisplaySize(3000), texts.get(1));
        assertEquals(com.oppo.filemanager.utils.Utils.byteCountToDisplaySize(3000), texts.get(5));

        // The expected line is built from the same string resources and Formatter, using StatFs on
        // the storage root, so the assertion holds whatever sizes the host reports.
        StatFs fs = new StatFs(root.getPath());
        assertEquals(main.getString(R.string.total) + Formatter.formatFileSize(main, fs.getTotalBytes()) + "  "
                + main.getString(R.string.available) + Formatter.formatFileSize(main, fs.getAvailableBytes()),
                ((TextView) main.findViewById(R.id.phoneVolume)).getText().toString());
    }

    @Test
    public void aTileOpensItsCategoryListAndAFileItsViewer() throws Exception {
        File root = storage("DCIM/a.jpg", 1000, "DCIM/b.png", 2000, "Music/c.mp3", 3000);
        Main main = start();

        View tiles = main.findViewById(R.id.category_gallery_item_view);
        drawnTexts(tiles);
        tap(tiles, tiles.getWidth() / 4f, tiles.getHeight() / 2f); // images: left column, middle row
        // The launch is read from Robolectric's for-result queue, so the tile is expected to start
        // the browser with startActivityForResult.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CategoryFileBrowser.class.getName(), intent.getComponent().getClassName());
        assertEquals("Images", intent.getStringExtra("TITLE"));

        // The captured intent is replayed to build the category browser, as the system would, so
        // its TITLE extra and other data reach it unchanged.
        Activity browser = Robolectric.buildActivity(CategoryFileBrowser.class, intent).setup().get();
        settle();
        ListView list = listIn(browser.findViewById(R.id.file_list_view_container));
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(names(list).containsAll(java.util.Arrays.asList("a.jpg", "b.png")));

        click(list, "b.png");
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer intent must carry the real file path under the storage root, with an image
        // MIME type.
        assertEquals(new File(root, "DCIM/b.png").getPath(), view.getData().getPath());
        assertTrue(view.getType().startsWith("image/"));
    }

    @Test
    public void storagePageOpensFoldersThePathBarGoesBackUpAndSoDoesBack() throws Exception {
        File root = storage("Alpha/Beta/c.txt", 200);
        Main main = start();
        // Selecting navigation item 1 makes the storage page the current one before its list is
        // read.
        main.getActionBar().setSelectedNavigationItem(1);
        settle();
        FileBrowserFragment page = page(main, 1, FileBrowserFragment.class);
        ListView list = page.getListView();
        assertTrue(names(list).contains("Alpha"));

        // Each click refills the same ListView in place, so the list reference taken once stays
        // valid through every folder change.
        click(list, "Alpha");
        settle();
        assertEquals(java.util.Arrays.asList("Beta"), names(list));
        click(list, "Beta");
        settle();
        assertEquals(java.util.Arrays.asList("c.txt"), names(list));
        LinearLayout path = (LinearLayout) main.findViewById(R.id.path_layout);
        // The path bar holds one button per folder below the storage root and none for the root
        // itself: Alpha/Beta gives two buttons.
        assertEquals(2, path.getChildCount());
        assertEquals("Alpha", ((Button) path.getChildAt(0)).getText().toString());
        assertEquals("Beta", ((Button) path.getChildAt(1)).getText().toString());

        // Clicking the first button goes up to Alpha: the list then shows Beta, and the later
        // button is dropped, leaving one.
        path.getChildAt(0).performClick();
        settle();
        assertEquals(java.util.Arrays.asList("Beta"), names(list));
        assertEquals(1, path.getChildCount());

        // Back from Alpha returns to the storage root, which empties the path bar. The first
        // item's parent then equals the root path.
        main.onBackPressed();
        settle();
        assertTrue(names(list).contains("Alpha"));
        assertEquals(0, path.getChildCount());
        assertEquals(root.getPath(), ((FileWrapper) list.getAdapter().getItem(0)).getParent());
    }

    @Test
    public void theShortcutsFolderOpensOnTheStoragePage() throws Exception {
        File root = storage("Alpha/Beta/c.txt", 200);
        // Launching with the browse action and a CurrentDir extra should select tab 1 and open
        // that folder directly, without a tap.
        Main main = Robolectric.buildActivity(Main.class, new Intent("ACTION_FILEMANAGER_BROWSE")
                .putExtra("CurrentDir", new File(root, "Alpha").getPath())).setup().get();
        settle();
        assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
        ListView list = page(main, 1, FileBrowserFragment.class).getListView();
        assertEquals(java.util.Arrays.asList("Beta"), names(list));

        // after a copy on the storage page, the page already shown opens the copy's folder
        main.init(1, new File(root, "Alpha/Beta").getPath(), false);
        settle();
        assertEquals(java.util.Arrays.asList("c.txt"), names(list));
    }

    @Test
    public void theBatteryLevelIsRecordedAndAMediaChangeRecountsTheTiles() throws Exception {
        File root = storage("DCIM/a.jpg", 1000);
        Main main = start();
        // The broadcast carries level 40 on a scale of 50, so the recorded battery is 40 * 100 /
        // 50 = 80 percent, read back through Utils' static getter.
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 50));
        settle();
        assertEquals(80, com.oppo.filemanager.utils.Utils.getBatteryLeft());

        View tiles = main.findViewById(R.id.category_gallery_item_view);
        // Index 4 is the Images label, following the label and size alternation shown above.
        assertEquals("Images(1)", drawnTexts(tiles).get(4));
        File added = new File(root, "DCIM/b.jpg");
        // An empty file is created, then announced to the media provider with a scan_file call;
        // after settle() the Images tile is expected to count 2.
        new RandomAccessFile(added, "rw").close();
        main.getContentResolver().call(android.net.Uri.parse("content://media"), "scan_file", added.getPath(), null);
        settle();
        assertEquals("Images(2)", drawnTexts(tiles).get(4));
    }
}
