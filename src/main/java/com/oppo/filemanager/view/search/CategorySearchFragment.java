/*
 * Search fragment for category views. It hands each query to the list view's own search and
 * adjusts the option menu bar as search starts and ends.
 */
package com.oppo.filemanager.view.search;

import android.view.View;

import com.oppo.filemanager.R;

public class CategorySearchFragment extends AbstractSearchFragment {

    @Override
    public void search(String query) {
        super.search(query);
        mListView.search(query);
    }

    @Override
    protected void changeButtonStyle() {
        super.changeButtonStyle();

    }

    @Override
    protected void changeSearchStyle() {
        super.changeSearchStyle();
        mOppoOptionMenuBar.setMenuItems(R.menu.file_browser_search_menu, false);
    }

    @Override
    public void endSearchMode() {
        super.endSearchMode();
        // Called with true when the adapter has no items and false when it has some.
        if (mAdapter != null) {
            if (mAdapter.getCount() > 0)
                updateOppoOptionMenuBar(false);
            else
                updateOppoOptionMenuBar(true);
        }
        // The popup window is shown after the menu bar update, whether or not an adapter is
        // present.
        displayPopupWindow();
    }

    @Override
    public void searchStart() {
        super.searchStart();
        if (mOppoOptionMenuBar != null) {
            mOppoOptionMenuBar.setMajorOperationVisibility(View.GONE);
            mOppoOptionMenuBar.invalidateOptionMenuBar();
        }

    }

    @Override
    public void searchEnd() {
        super.searchEnd();
        setSearchHeaderVisible(true);
        // Skipped while mIsSearchData is set, so the menu bar is updated only when the adapter is
        // not holding search data.
        if (!mIsSearchData && mAdapter != null) {
            if (mAdapter.getCount() > 0)
                updateOppoOptionMenuBar(false);
            else
                updateOppoOptionMenuBar(true);
        }
    }

}
