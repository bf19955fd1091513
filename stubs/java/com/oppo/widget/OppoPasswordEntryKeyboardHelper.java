/*
 * Stand-in for the device maker's framework (com.oppo.widget): puts a numeric keyboard (the digits, clear -7, delete
 * Keyboard.KEYCODE_DELETE, done 10) on a KeyboardView and types its digits into the field that has the focus in the
 * target view's window (the target itself when none has), deleting there on the delete key. Clear and done are left
 * to the caller, which hears every key in onRelease. The keys come from the maker's resource package (xml 0x0c0b0000).
 */
package com.oppo.widget;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.Selection;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

public class OppoPasswordEntryKeyboardHelper implements KeyboardView.OnKeyboardActionListener {

    public static final int KEYBOARD_MODE_NUMERIC = 1;

    /** xml/password_kbd_numeric in stubs/res */
    private static final int NUMERIC_KEYBOARD = 0x0c0b0000;

    private final Context mContext;
    private final KeyboardView mKeyboardView;
    private final View mTargetView;
    private boolean mEnableHaptics;

    public OppoPasswordEntryKeyboardHelper(Context context, KeyboardView keyboardView, View targetView) {
        mContext = context;
        mKeyboardView = keyboardView;
        mTargetView = targetView;
        mKeyboardView.setOnKeyboardActionListener(this);
        setKeyboardMode(KEYBOARD_MODE_NUMERIC);
    }

    /** The numeric keyboard is the only one. */
    public void setKeyboardMode(int mode) {
        mKeyboardView.setKeyboard(new Keyboard(mContext, NUMERIC_KEYBOARD));
        mKeyboardView.setPreviewEnabled(false);
    }

    public void setEnableHaptics(boolean enabled) {
        mEnableHaptics = enabled;
    }

    private Editable focusedText() {
        View focused = mTargetView.getRootView().findFocus();
        View view = focused instanceof TextView ? focused : mTargetView;
        if (view instanceof TextView && ((TextView) view).getText() instanceof Editable) {
            return (Editable) ((TextView) view).getText();
        }
        return null;
    }

    public void onPress(int primaryCode) {
        if (mEnableHaptics) {
            mKeyboardView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    public void onRelease(int primaryCode) {
    }

    public void onKey(int primaryCode, int[] keyCodes) {
        if (primaryCode >= '0' && primaryCode <= '9') {
            onText(String.valueOf((char) primaryCode));
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            Editable text = focusedText();
            if (text != null) {
                int start = Selection.getSelectionStart(text), end = Selection.getSelectionEnd(text);
                if (start < 0) {
                    start = end = text.length();
                }
                if (start != end) {
                    text.delete(Math.min(start, end), Math.max(start, end));
                } else if (start > 0) {
                    text.delete(start - 1, start);
                }
            }
        }
    }

    public void onText(CharSequence typed) {
        Editable text = focusedText();
        if (text != null) {
            int start = Selection.getSelectionStart(text), end = Selection.getSelectionEnd(text);
            if (start < 0) {
                start = end = text.length();
            }
            text.replace(Math.min(start, end), Math.max(start, end), typed);
        }
    }

    public void swipeLeft() {
    }

    public void swipeRight() {
    }

    public void swipeDown() {
    }

    public void swipeUp() {
    }
}
