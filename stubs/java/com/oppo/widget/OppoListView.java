/*
 * Stand-in for the device maker's framework (com.oppo.widget): the maker's ListView. Its over-scroll bounce, full-width
 * dividers, the sideways shift of the list while the pager is dragged and the finger sweep over the check boxes are
 * touch effects of the maker's; here the list is the framework's ListView and those calls change nothing it shows.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class OppoListView extends ListView {

    public interface ScrollMultiChoiceListener {
        void onItemTouch(int position, View view);
    }

    private ScrollMultiChoiceListener mScrollMultiChoiceListener;

    public OppoListView(Context context) {
        super(context);
    }

    public OppoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OppoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollMultiChoiceListener(ScrollMultiChoiceListener listener) {
        mScrollMultiChoiceListener = listener;
    }

    public void setSpringEnabled(boolean enabled) {
    }

    public void setFillDivider(boolean fill) {
    }

    /** direction: 0 none, 1 and 2 the two ways the pager that holds the list is dragged. */
    public void setScrollDirection(int direction, View pager) {
    }

    public void updateHorizontalPosition(float diffX, float width, boolean to) {
    }
}
