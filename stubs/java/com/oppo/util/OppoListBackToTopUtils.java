/*
 * Stand-in for the device maker's framework (com.oppo.util): a "back to top" button floating at the lower right of a
 * list while it scrolls; a click takes the list back to its first row.
 */
package com.oppo.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

public class OppoListBackToTopUtils {

    private final ListView mListView;
    private PopupWindow mPopup;

    public OppoListBackToTopUtils(ListView listView) {
        mListView = listView;
    }

    public void showBackToTop(boolean show) {
        if (!show || !mListView.isAttachedToWindow()) {
            if (mPopup != null) {
                mPopup.dismiss();
            }
            return;
        }
        if (mPopup == null) {
            Button button = new Button(mListView.getContext());
            button.setText("\u2191");
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mListView.setSelection(0);
                    mPopup.dismiss();
                }
            });
            mPopup = new PopupWindow(button, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (!mPopup.isShowing()) {
            mPopup.showAtLocation(mListView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        }
    }
}
