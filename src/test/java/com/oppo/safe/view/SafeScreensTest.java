package com.oppo.safe.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.filemanager.HostSetup;
import com.oppo.filemanager.Main;
import com.oppo.filemanager.R;
import com.oppo.safe.utils.SafeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SafeScreensTest {
    private final File root = HostSetup.setUp();

    /** Runs what the screens post, on the main thread and on their workers. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(30);
        }
    }

    /** Starts, as the system would, the screen that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        T screen = (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent)
                .setup().get();
        settle();
        return screen;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void back(Activity screen, Activity to) throws Exception {
        assertTrue(screen.isFinishing());
        shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        settle();
    }

    static void press(Activity screen, int id) throws Exception {
        View button = screen.findViewById(id);
        assertTrue(button.isEnabled());
        button.performClick();
        settle();
    }

    /** Draws a pattern through the cells (row * 3 + column) of the lock pattern view. */
    static void draw(Activity screen, int... cells) throws Exception {
        View pattern = screen.findViewById(R.id.lockPattern);
        float w = pattern.getWidth() / 3f, h = pattern.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, w * (cell % 3 + .5f), h * (cell / 3 + .5f), 0));
        }
        settle();
    }

    /** Types digits on the PIN screen's keyboard. */
    static void type(WordLockSetAndCheckActivity screen, String digits) throws Exception {
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(
                screen.findViewById(R.id.keyboard), "getOnKeyboardActionListener");
        for (char digit : digits.toCharArray()) {
            keys.onKey(digit, new int[] {digit});
            keys.onRelease(digit);
            settle();
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String lockFile(String name) {
        return SafeUtils.getSafeFilePath(root.getPath(), name);
    }

    @Test
    public void firstEntryFromTheCategoryPageSetsAPatternAndTheQuestionAndLandsInTheEmptySafe() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        press(main, R.id.action_safe);
        LockModeSelectionActivity modes = next(main);
        ListView list = modes.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        GraphLockSetAndCheckActivity lock = next(modes);

        draw(lock, 0, 1, 2, 5);
        assertEquals(lock.getString(R.string.oppo_pattern_controller_pattern_recorded), text(lock, R.id.headerText));
        press(lock, R.id.footerLeftButton_1);
        draw(lock, 0, 1, 2, 4);
        assertEquals(lock.getString(R.string.oppo_pattern_controller_pattern_confirm_wrong), text(lock, R.id.headerText));
        assertFalse(lock.findViewById(R.id.footerLeftButton_1).isEnabled());
        draw(lock, 0, 1, 2, 5);
        press(lock, R.id.footerLeftButton_1);
        assertEquals(0, SafeUtils.getLockMode(lock, lockFile("abcedomefas")));

        QuestionSetAndCheckActivity question = next(lock);
        ((EditText) question.findViewById(R.id.question_content)).setText("First pet?");
        ((EditText) question.findViewById(R.id.answer_content)).setText("Rex");
        question.findViewById(R.id.buttons).findViewById(1).performClick();
        EncrytionFileBrowser safe = next(question);
        assertEquals(View.VISIBLE, safe.findViewById(R.id.empty_bottle).getVisibility());
        assertEquals(SafeUtils.getMD5("Rex"), SafeUtils.getUnlockParam(lockFile("answer")));
    }

    /** A safe box locked with the PIN 1234, entered from the category page. */
    private Main pinLocked() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        SafeUtils.saveLockMode(main, 1, lockFile("abcedomefas"));
        SafeUtils.savePassword(main, "1234", lockFile("adromcssapb"));
        settle();
        return main;
    }

    @Test
    public void laterEntriesOpenTheSafeWithTheRightPinAndRefuseAWrongOne() throws Exception {
        Main main = pinLocked();
        press(main, R.id.action_safe);
        WordLockSetAndCheckActivity lock = next(main);
        type(lock, "1243");
        assertEquals(lock.getString(R.string.oppo_password_controller_password_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        assertEquals("", text(lock, R.id.passwordinput1));
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        EncrytionFileBrowser safe = next(lock);
        assertEquals(View.VISIBLE, safe.findViewById(R.id.empty_bottle).getVisibility());
    }
}
