/*
 * Runs an activity under Robolectric as a command-line launch and reports what it shows. The
 * launch test prepares the device through HostSetup, builds the intent from system properties and
 * starts the activity. It then advances the main looper while real time passes, so that background
 * workers can finish. Finally it prints the visible texts of the window and of any showing dialog,
 * and the latest toast. It draws the window, with the dialog centered on a dimmed layer, into
 * target/launch.png.
 */
package com.oppo.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start: {@code mvn -q test -Dtest=Launch [-Dactivity=class] [-Daction=a] [-Ddata=uri] [-Dstorage=dir]}.
 * Starts the activity on the host, lets its work run, prints the screen's texts and saves target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * An unset property and an empty one both yield the fallback, so -Ddata= with no value behaves
     * as if data were absent.
     */
    private static String property(String name, String fallback) {
        String value = System.getProperty(name, "");
        return value.isEmpty() ? fallback : value;
    }

    @Test
    public void launch() throws Exception {
        // Without -Dstorage a new temporary folder is made; a given path is made absolute before
        // it is mounted.
        String storage = property("storage", null);
        File root = storage == null ? HostSetup.setUp() : HostSetup.setUp(new File(storage).getAbsoluteFile());
        Intent intent = new Intent(property("action", Intent.ACTION_MAIN));
        String data = property("data", null);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        // asSubclass makes a class that is not an Activity fail here with ClassCastException,
        // before anything is launched.
        Class<? extends Activity> type = Class.forName(property("activity", "com.oppo.filemanager.Main"))
                .asSubclass(Activity.class);
        intent.setClassName(RuntimeEnvironment.getApplication(), type.getName());
        // setup() drives the activity through creation and resume until it is visible and laid
        // out.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // a few seconds of the work the screen posts, from the main thread and from its workers
        for (int i = 0; i < 30; i++) {
            // Idling the shadow looper runs the main-thread tasks due within 100 ms, and the sleep
            // gives real worker threads time to post results; 30 rounds give about 3 seconds of
            // each.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        System.out.println("Storage: " + root);
        System.out.println("Activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        if (activity.getActionBar() != null) {
            System.out.println("Title: " + activity.getActionBar().getTitle());
        }
        View decor = activity.getWindow().getDecorView();
        print(decor, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed and drawn; a dismissed latest dialog is
        // ignored.
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("Dialog:");
            print(dialogView, "  ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }

        // The bitmap takes the decor's laid-out size, and the class's native graphics mode lets
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialogView != null && dialogView.getWidth() > 0) {
            // Black at alpha 0x80 dims the screen under the dialog, and the translate centers it:
            // a 400 px wide dialog on a 1080 px screen starts at x = 340.
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch.png");
    }

    /** The texts of the shown views, and the descriptions of views that show none (buttons with icons). */
    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        // A view with no text or empty text falls back to its content description, so icon buttons
        // still appear in the output.
        if (text == null || text.length() == 0) {
            text = view.getContentDescription();
        }
        if (text != null && text.length() > 0) {
            System.out.println(indent + text);
        }
        // Children keep the same indent, so the output is a flat list in child order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
