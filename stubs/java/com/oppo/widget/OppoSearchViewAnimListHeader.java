/*
 * Stand-in for the device maker's framework (com.oppo.widget): the search box shown as a list's header, which the
 * screens hide, show, enable and disable; it holds the views its layout gives it.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class OppoSearchViewAnimListHeader extends LinearLayout {

    public OppoSearchViewAnimListHeader(Context context) {
        super(context);
    }

    public OppoSearchViewAnimListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoSearchViewAnimListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
