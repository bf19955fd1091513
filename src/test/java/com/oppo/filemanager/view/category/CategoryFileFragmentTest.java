/*
 * Robolectric tests that open a category's file list as a user would. Main is started, its tile
 * grid is drawn and tapped, and the intent Main started for a result is replayed to build
 * CategoryFileBrowser. The shadows only record started activities, so results travel by hand: from
 * a picker to the browser, and from the browser back to Main. The tests cover copying into a
 * chosen folder, searching inside a category, and the apk rows' install and uninstall buttons.
 */
package com.oppo.filemanager.view.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;
import android.widget.SearchView;

import com.oppo.filemanager.Main;
import com.oppo.filemanager.R;
import com.oppo.filemanager.view.Screens;
import com.oppo.widget.OppoSearchViewAnim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** A category's list, opened from Main's category page. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFileFragmentTest extends Screens {
    /** An apk of package org.example.one, built by aapt from a manifest alone. */
    private static final String APK = "UEsDBBQAAgAIAAAAIQBfFGdshAEAAJADAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJVSO07DQBSczSbEkABBouB7AYoYqAKiQNBD"
            + "gURFE/IXibHsgCgpOAAVFRVHoOQcnIOCC8C85zUxRkiw6/GuZ+e9nbdrCw/3FjBYw14BqGHSzjLzFWKfuCbuiAfijXgnigZoEEPi"
            + "lnginokX4pWoMKqDCDEGuESAQ77bZIAFtDgfIeTKkMwJ+QucflMDy39QpTkDNKmU3CVqmzjnfMivMucBFRF1A47ABvoYs4fYhc8e"
            + "c5c+1SMqY9Rz+rrz4JMPubvPlQ51/o+80N1C8i3qmuipmyUy4meMLpURMx3gSutp/1LJf2KOvqr21H9Avqv+xuTmNbrHGjq4UWWo"
            + "51jXWImawhY2+Z0AKGAbO5Cbk2pFPWA14iS9E4tjFyt37tErsFowJioZExMG8tSU5y+AD7ai3gqzk3/M8NJmOF9kn3InWHKjrHn8"
            + "LY3jTIZbT/MRVa0dturWy+o+4SqTGMwmnMYKN52LFW8NlzP1Nue8mYw3q+eaxMloXa35uJS3uVpNjk/P5hNQSwECFwMUAAIACAAA"
            + "ACEAXxRnbIQBAACQAwAAEwAAAAAAAAAAACAAtoEAAAAAQW5kcm9pZE1hbmlmZXN0LnhtbFBLBQYAAAAAAQABAEEAAAC1AQAAAAA=";

    /**
     * Kept so the browser's result can be returned to Main under the same request.
     */
    Intent categoryIntent;
    /**
     * Set by openCategory; every test then works on this browser and its fragment.
     */
    Activity browser;
    CategoryFileFragment fragment;

    /** Main started, the category tile at (column, row) of the 2 x 3 tiles tapped and its list opened. */
    void openCategory(int column, int row) throws Exception {
        main = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        View tiles = main.findViewById(R.id.category_gallery_item_view);
        // Draws the tile view once onto a bitmap of its own size before the tap, so the tap
        // follows a draw pass as it would on a device.
        tiles.draw(new Canvas(Bitmap.createBitmap(tiles.getWidth(), tiles.getHeight(), Bitmap.Config.ARGB_8888)));
        // Taps the centre of a tile in a 2-column, 3-row grid: x = width·(2c+1)/4 and y =
        // height·(2r+1)/6, so column 0, row 1 lands at a quarter of the width and half of the
        // height.
        tap(tiles, tiles.getWidth() * (2 * column + 1) / 4f, tiles.getHeight() * (2 * row + 1) / 6f);
        categoryIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The browser is built from a copy of the intent, so the kept intent is left as Main sent
        // it.
        browser = Robolectric.buildActivity(CategoryFileBrowser.class, new Intent(categoryIntent)).setup().get();
        settle();
        // The category list is the fragment placed in R.id.main_frame.
        fragment = (CategoryFileFragment) browser.getFragmentManager().findFragmentById(R.id.main_frame);
        list = listIn(fragment.getView());
    }

    @Test
    public void copyFromACategoryListIsCarriedOutByMainInTheChosenFolder() throws Exception {
        storage("a.jpg", 10, "b.png", 20, "Dest/", 0);
        openCategory(0, 1); // images
        longPress(list, "a.jpg");
        fragment.getView().findViewById(R.id.action_copy).performClick();
        // Copy asks for a destination through another activity started for a result; pick builds
        // the reply that chooses W/Dest.
        ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
        shadowOf(browser).receiveResult(request.intent, Activity.RESULT_OK, pick(request.intent, "W", "Dest"));
        // After the pick the browser finishes and leaves the copy to Main, which is why its result
        // is forwarded.
        assertTrue(browser.isFinishing());
        // Hands Main the browser's result code and intent as the answer to the category request.
        shadowOf(main).receiveResult(categoryIntent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        settle();
        assertTrue(new File(root, "W/Dest/a.jpg").isFile());
        // The source file stays, so this is a copy and not a move.
        assertTrue(new File(root, "W/a.jpg").isFile());
        // Main switches to navigation index 1, whose storage page shows Dest with only the copied
        // a.jpg.
        assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
        assertEquals(Arrays.asList("a.jpg"), names(storagePage().getListView()));
    }

    @Test
    public void searchInsideACategoryListFiltersItByName() throws Exception {
        storage("holiday.jpg", 10, "Sub/holiday2.png", 20, "work.jpg", 30);
        openCategory(0, 1);
        // All three images count before filtering, including the one inside Sub.
        assertEquals(3, list.getAdapter().getCount());
        fragment.getView().findViewById(R.id.btn_search).performClick();
        settle();
        SearchView search = ((OppoSearchViewAnim) fragment.getView().findViewById(R.id.search)).getSearchView();
        search.setQuery("holiday", false);
        settle();
        // "holiday" matches holiday.jpg and Sub/holiday2.png.
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(names(list).contains("work.jpg"));
    }

    @Test
    public void installAllInstallsTheMissingApksAndARowInstallsOrUninstallsItsApk() throws Exception {
        storage("one.apk", 0);
        // Overwrites the empty one.apk that storage created with the decoded archive bytes.
        Files.write(new File(root, "W/one.apk").toPath(), Base64.decode(APK, Base64.DEFAULT));
        openCategory(0, 2); // apks
        // Row 0 is a heading whose title reports the install state; while the package is absent it
        // shows no_install_text.
        View heading = list.getAdapter().getView(0, null, list);
        assertEquals(browser.getString(R.string.no_install_text), text(heading, R.id.install_title));
        View row = list.getAdapter().getView(position(list, "one.apk"), null, list);
        assertEquals(browser.getString(R.string.install_text), text(row, R.id.install_btn));
        View installAll = fragment.getView().findViewById(R.id.action_install_all);
        assertTrue(installAll.isEnabled());
        installAll.performClick();
        // Confirming install-all starts ApkOperateService; the shadow only records the start, so
        // the service is built and given one start command by hand.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ApkOperateService.class, service).create().startCommand(0, 1);
        settle();
        PackageInstaller installer = browser.getPackageManager().getPackageInstaller();
        // The install goes through one PackageInstaller session, and marking that session as
        // succeeded yields a toast naming the file.
        assertEquals(1, installer.getAllSessions().size());
        shadowOf(installer).setSessionSucceeds(installer.getAllSessions().get(0).getSessionId());
        settle();
        assertEquals("one.apk " + browser.getString(R.string.install_success), ShadowToast.getTextOfLatestToast());

        // The row's own button instead hands the file to the platform installer as a VIEW intent
        // with the apk mime type.
        row.findViewById(R.id.install_btn).performClick();
        Intent install = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        PackageInfo one = new PackageInfo();
        one.packageName = "org.example.one";
        // Registering the package and resuming the fragment makes the list check the install state
        // again.
        shadowOf(browser.getPackageManager()).installPackage(one);
        fragment.onResume();
        settle();
        heading = list.getAdapter().getView(0, null, list);
        assertEquals(browser.getString(R.string.has_install_text), text(heading, R.id.install_title));
        row = list.getAdapter().getView(position(list, "one.apk"), null, list);
        assertEquals(browser.getString(R.string.uninstall_text), text(row, R.id.install_btn));
        // Once the package is installed, the button asks the platform to delete it through a
        // package: URI.
        row.findViewById(R.id.install_btn).performClick();
        Intent uninstall = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.example.one", uninstall.getDataString());
    }
}
