/*
 * Stand-in for the device maker's framework (com.oppo.widget): a check box with three states, 0 none, 1 some (drawn
 * checked and faded), 2 all (checked). A click moves it from 2 to 0 and from 0 or 1 to 2 and tells the listener;
 * setState tells no one.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class OppoCheckBox extends CheckBox {

    public interface OnStateChangeListener {
        void onStateChanged(OppoCheckBox w, int state);
    }

    public static final int STATE_NONE = 0;
    public static final int STATE_PART = 1;
    public static final int STATE_ALL = 2;

    private int mState;
    private OnStateChangeListener mListener;

    public OppoCheckBox(Context context) {
        super(context);
    }

    public OppoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(int state) {
        mState = state;
        super.setChecked(state != STATE_NONE);
        setAlpha(state == STATE_PART ? 0.5f : 1f);
    }

    public int getState() {
        return mState;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void toggle() {
        setState(mState == STATE_ALL ? STATE_NONE : STATE_ALL);
        if (mListener != null) {
            mListener.onStateChanged(this, mState);
        }
    }
}
