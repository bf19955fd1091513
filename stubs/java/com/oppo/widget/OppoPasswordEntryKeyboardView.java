/*
 * Stand-in for the device maker's framework (com.oppo.widget): the view of the on-screen password keyboard, the
 * framework's KeyboardView; OppoPasswordEntryKeyboardHelper gives it its keys.
 */
package com.oppo.widget;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class OppoPasswordEntryKeyboardView extends KeyboardView {

    public OppoPasswordEntryKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoPasswordEntryKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
