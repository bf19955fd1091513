/*
 * Stand-in for the device maker's framework (com.oppo.widget): an EditText; the code uses only EditText's own members.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class OppoEditText extends EditText {

    public OppoEditText(Context context) {
        super(context);
    }

    public OppoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
