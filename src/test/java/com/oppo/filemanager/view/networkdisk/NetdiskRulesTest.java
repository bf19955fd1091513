/*
 * Checks rules that the network disk's screens depend on, without starting Main. These cover the
 * type code NetdiskUtils gives a cloud file by its name, the folder listings DataBaseUtils caches
 * per cloud path with the anchor that shares the cache, and the name checks of
 * NetdiskNameFileDialog when it creates a folder. All paths are built under the cloud's default
 * root path.
 */
package com.oppo.filemanager.view.networkdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.nearme.cs.CloudServiceResponse;
import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the network disk's screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class NetdiskRulesTest {
    /**
     * The cloud root that every path in these tests starts from.
     */
    private static final String ROOT = DataBaseUtils.NETDISK_DEFAULT_PATH;

    @Test
    public void typeOfCloudFileByName() {
        // The type depends only on the extension and ignores case, as "JPG" shows. A path works as
        // well as a bare name.
        assertEquals(4, NetdiskUtils.getNetdiskFileType(ROOT + "/Photos/a.JPG"));
        assertEquals(8, NetdiskUtils.getNetdiskFileType("song.mp3"));
        assertEquals(0x20000000, NetdiskUtils.getNetdiskFileType("pack.zip"));
        assertEquals(0x40000000, NetdiskUtils.getNetdiskFileType("pack.rar"));
        // A name without an extension gets type 1.
        assertEquals(1, NetdiskUtils.getNetdiskFileType("README"));
        CloudServiceResponse.CSFileInfo info = new CloudServiceResponse.CSFileInfo();
        info.path = ROOT + "/notes.txt";
        // The entry is flagged as a folder although its name ends in .txt. The flag wins, so its
        // type is 2, and its name is the last segment of the path.
        info.isdir = true;
        NetdiskFile folder = new NetdiskFile(info);
        assertEquals("notes.txt", folder.getName());
        assertTrue(folder.isDir());
        assertEquals(2, folder.getType());
    }

    @Test
    public void listingCacheKeepsFoldersUntilRemoved() {
        // HostSetup.setUp runs before the cache is touched, because the cache calls below take the
        // application context.
        HostSetup.setUp();
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<NetdiskFile> docs = new ArrayList<NetdiskFile>(Arrays.asList(
                new NetdiskFile(ROOT + "/Docs/a.txt", false), new NetdiskFile(ROOT + "/Docs/Old", true)));
        // Listings are inserted under names relative to the root. "Docs" stands for ROOT/Docs, and
        // the empty string for ROOT itself, even with an empty list.
        DataBaseUtils.updataLocalListViewDateBase(DataBaseUtils.NETDISK_UPDATE_DATEBASE_INSERT,
                new ArrayList<String>(Arrays.asList("Docs")), docs, null, context);
        DataBaseUtils.updataLocalListViewDateBase(DataBaseUtils.NETDISK_UPDATE_DATEBASE_INSERT,
                new ArrayList<String>(Arrays.asList("")), new ArrayList<NetdiskFile>(), null, context);
        assertTrue(DataBaseUtils.localGetListViewDateFromDateBase(context, ROOT + "/Docs"));
        assertTrue(DataBaseUtils.localGetListViewDateFromDateBase(context, ROOT));
        // A folder that was never inserted has no cached listing.
        assertFalse(DataBaseUtils.localGetListViewDateFromDateBase(context, ROOT + "/Music"));

        // Removing Docs drops only that entry, and the root's listing stays.
        DataBaseUtils.updataLocalListViewDateBase(DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE,
                new ArrayList<String>(Arrays.asList("Docs")), null, null, context);
        assertFalse(DataBaseUtils.localGetListViewDateFromDateBase(context, ROOT + "/Docs"));
        assertTrue(DataBaseUtils.localGetListViewDateFromDateBase(context, ROOT));
        // A null list of names removes the root's listing too.
        DataBaseUtils.updataLocalListViewDateBase(DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE, null, null, null, context);
        assertFalse(DataBaseUtils.localGetListViewDateFromDateBase(context, ROOT));

        // an anchor written over a cached list in row 1 takes the place of that whole list
        DataBaseUtils.updataLocalListViewDateBase(DataBaseUtils.NETDISK_UPDATE_DATEBASE_INSERT,
                new ArrayList<String>(Arrays.asList("Docs")), docs, null, context);
        DataBaseUtils.writeAnchorIntoDataBase("anchor-1", null, context);
        assertEquals("anchor-1", DataBaseUtils.getAnchorFromDataBase(null, context));
        assertFalse(DataBaseUtils.localGetListViewDateFromDateBase(context, ROOT + "/Docs"));
    }

    /**
     * Idles the main looper after the click, so that posted work such as toasts and dismissal has
     * run before the caller asserts.
     */
    private static void clickPositive(NetdiskNameFileDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newFolderNameChecks() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final ArrayList<String> named = new ArrayList<String>();
        NetdiskNameFileDialog dialog = new NetdiskNameFileDialog(activity, NetdiskNameFileDialog.CREATE_NEW_FOLDER);
        // The dialog is told the folder it creates in and that folder's current entries. Music is
        // already there.
        dialog.setCurrentPath(ROOT + "/Docs");
        dialog.setCurrentListData(new ArrayList<NetdiskFile>(Arrays.asList(new NetdiskFile(ROOT + "/Docs/Music", true))));
        dialog.setNameSuccessListener(path -> named.add(path));
        dialog.build().show();
        EditText edit = dialog.findViewById(R.id.file_name_edit);

        edit.append("a");
        // A reserved character is refused as it is typed: the field keeps "a", and a toast names
        // the illegal input.
        edit.append("*");
        assertEquals("a", edit.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.toast_file_name_illegal_input_char)));
        // MAX_LENGTH more characters after "a" would exceed the limit, so the whole append is
        // refused rather than cut, and the text stays "a".
        edit.append("b".repeat(NetdiskNameFileDialog.MAX_LENGTH));
        assertEquals(activity.getString(R.string.toast_input_exceeded), ShadowToast.getTextOfLatestToast());
        assertEquals("a", edit.getText().toString());

        // Each refused name gets its own toast and leaves the dialog open. "MUSIC" clashes with
        // the existing Music folder regardless of case.
        String[][] refused = {{"", activity.getString(R.string.toast_file_name_empty)},
                {"..", activity.getString(R.string.toast_file_name_illegal)},
                {"MUSIC", activity.getString(R.string.toast_create_folder_exist_error)}};
        for (String[] name : refused) {
            edit.setText(name[0]);
            clickPositive(dialog);
            assertEquals(name[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        assertTrue(named.isEmpty());

        // The trailing space is trimmed. The listener receives the full cloud path of the new
        // folder, and the dialog closes.
        edit.setText("Photos ");
        clickPositive(dialog);
        assertEquals(Arrays.asList(ROOT + "/Docs/Photos"), named);
        assertFalse(dialog.isShowing());
    }
}
