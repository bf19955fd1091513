/*
 * Stand-in for the device maker's framework (com.oppo.widget): a row of up to three buttons at the foot of a screen.
 * Each button's view id is its position, which the listener reads: 1 = positive (OK), 2 = negative (cancel/back),
 * 3 = neutral. Texts: the layout may give them as attributes without namespace, positiveText, negativeText and
 * neutralText (text or @string/...); a layout that gives none gets OK (1) and Cancel (2). A button shows when it has text.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class OppoShortCutButton extends LinearLayout {

    public interface OnShortCutButtonListener {
        void onShortCutButtonClick(View v);
    }

    private static final String[] TEXT_ATTRIBUTES = {"positiveText", "negativeText", "neutralText"};

    private final Button[] mButtons = new Button[3];
    private OnShortCutButtonListener mListener;

    public OppoShortCutButton(Context context) {
        this(context, null);
    }

    public OppoShortCutButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OppoShortCutButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        boolean anyText = false;
        for (int i = 0; i < mButtons.length; i++) {
            Button button = new Button(context);
            button.setId(i + 1);
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onShortCutButtonClick(v);
                    }
                }
            });
            mButtons[i] = button;
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            CharSequence text = attributeText(context, attrs, TEXT_ATTRIBUTES[i]);
            anyText |= text != null;
            setText(i, text);
        }
        if (!anyText) {
            setText(0, context.getText(android.R.string.ok));
            setText(1, context.getText(android.R.string.cancel));
        }
    }

    private static CharSequence attributeText(Context context, AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        int resId = attrs.getAttributeResourceValue(null, name, 0);
        return resId != 0 ? context.getText(resId) : attrs.getAttributeValue(null, name);
    }

    private void setText(int index, CharSequence text) {
        mButtons[index].setText(text);
        mButtons[index].setVisibility(text != null ? VISIBLE : GONE);
    }

    public void setShortButtonListener(OnShortCutButtonListener listener) {
        mListener = listener;
    }

    public void setButtonPositiveText(String text) {
        setText(0, text);
    }

    public void setButtonNegativeText(String text) {
        setText(1, text);
    }

    public void setButtonNeutralText(String text) {
        setText(2, text);
    }

    public void setButtonPositiveEnbale(boolean enabled) {
        mButtons[0].setEnabled(enabled);
    }

    /** enabled[i] is for the button with id i + 1. */
    public void setButtonEnable(boolean[] enabled) {
        for (int i = 0; i < enabled.length && i < mButtons.length; i++) {
            mButtons[i].setEnabled(enabled[i]);
        }
    }
}
