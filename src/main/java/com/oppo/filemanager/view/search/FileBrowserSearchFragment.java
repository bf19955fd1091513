/*
 * Connects the file browser's search box to an AsyncSearch, for which it is also the
 * SearchListener. A non-empty query starts the progress animation and a background search over all
 * storage. An empty query stops the search and asks the browser list, through Messager, to reload
 * the current directory. onSearchStart empties the adapter and hides the content; onSearchStop
 * stops the animation and loads the sorted results. mAsyncSearch is created in onCreateView, so
 * search() and changeButtonStyle() depend on the view already existing.
 */
package com.oppo.filemanager.view.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.view.AdapterDataChangable;

import java.util.ArrayList;

public class FileBrowserSearchFragment extends AbstractSearchFragment implements
        SearchListener {
    private AsyncSearch mAsyncSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The listener is registered right away because AsyncSearch.search calls it without a null
        // check.
        mAsyncSearch = new AsyncSearch(getActivity());
        mAsyncSearch.setListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSearchStart() {
        Log.v(TAG, "onSearchStart");
        // Stays true until onSearchStop or an empty query. clearAdapterInSearching uses it to tell
        // that a background search is in progress.
        mSearching = true;
        ((AdapterDataChangable)mAdapter).setData(null);
        hideContentLayout();
    }

    public void hideContentLayout() {
        if (mViewGroup != null) {
            if (mListView != null)
                mListView.setVisibility(View.GONE);
            setEmptyVisiable(View.GONE);
        }
    }

    @Override
    public void onSearchStop(ArrayList<FileWrapper> list) {
        // Runs on the main thread through AsyncSearch's handler, and only for the latest query
        // that was not stopped. The list arrives already sorted.
        mSearching = false;
        stopSearchingAnimation();
        ((AdapterDataChangable)mAdapter).setData(list);
    }

    @Override
    public void clearAdapterInSearching() {
        // Clears the adapter only while a background search is running and the fragment is in
        // search mode.
        if (mSearching && this.isInSearchMode()) {
            Log.w(TAG, "reset adapter");
            ((AdapterDataChangable)mAdapter).setData(null);
        }
    }

    @Override
    public void search(String query) {
        super.search(query);
        if (!TextUtils.isEmpty(query)) {
            showSearchingAnimation();
            // Category 0 selects every type and includes directories. Appending ALL_STORAGE makes
            // AsyncSearch search every volume whatever the current path is.
            mAsyncSearch.search(0, query, mController
                    .getCurrentPath() + AsyncSearch.ALL_STORAGE);
        } else {
            mSearching = false;
            // The running walk is not interrupted; its result is simply not delivered.
            mAsyncSearch.stop();
            stopSearchingAnimation();
            Messager.send(Messager.MSG_LOAD_DATA, mController.getCurrentPath(),
                    Messager.HANDLER_BROWSER_LIST_VIEW);
        }
    }

    @Override
    protected void changeButtonStyle() {
        super.changeButtonStyle();
        // Leaving the search button style also stops delivery of any pending search and hides the
        // progress animation.
        mAsyncSearch.stop();
        stopSearchingAnimation();
    }

    @Override
    public void endSearchMode() {
        super.endSearchMode();
    }

    private static final String TAG = "FileBrowserSearchFragment";

    @Override
    protected void changeSearchStyle() {
        super.changeSearchStyle();
        mOppoOptionMenuBar.setMenuItems(R.menu.file_browser_search_menu, false);
    }

    protected ProgressBar mSearchingImageView;
    protected Animation mSearchAnimation;

    /**
     * mSearchingImageView and mSearchAnimation are used without null checks, so both must be set
     * before the first non-empty query.
     */
    @SuppressWarnings("static-access")
    private void showSearchingAnimation() {
        Log.d(TAG, "showSearchingAnimation");
        mSearchingImageView.setVisibility(mSearchingImageView.VISIBLE);
        mSearchAnimation.reset();
        mSearchingImageView.startAnimation(mSearchAnimation);
    }

    @SuppressWarnings("static-access")
    protected void stopSearchingAnimation() {
        Log.d(TAG, "stopSearchingAnimation");
        mSearchingImageView.clearAnimation();
        mSearchingImageView.setVisibility(mSearchingImageView.GONE);
    }

    @Override
    public void updateOptionMenuBar() {
        super.updateOptionMenuBar();
        // Returns early while selecting or searching, and when the menu bar or controller is not
        // available yet.
        if (isSelectEnabled() || isInSearchMode() || mOppoOptionMenuBar == null || mController == null) {
            return;
        }
        String rootPath = mController.getPathHelper().getRootPath();
        Log.v(TAG, "updateOptionMenuBar rootPath = " + rootPath);
        Log.v(TAG, "updateOptionMenuBar currentPath = " + mController.getCurrentPath());
        // The major operations are hidden at the root only when that root is not the internal
        // storage path, and shown everywhere else.
        if (rootPath.equals(mController.getCurrentPath())
                && !rootPath.equals(com.oppo.filemanager.utils.Environment.getInternalSdPath(mActivity))) {
            Log.v(TAG, "updateOptionMenuBar View.GONE");
            mOppoOptionMenuBar.setMajorOperationVisibility(View.GONE);
        } else {
            mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
        }
        mOppoOptionMenuBar.invalidateOptionMenuBar();
        Log.v(TAG, "updateOptionMenuBar visible = " + mOppoOptionMenuBar.getMajorOperationsLayout().getVisibility());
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
        // Skipped while mIsSearchData is set. Otherwise an empty adapter is passed as true and a
        // non-empty one as false.
        if (!mIsSearchData && mAdapter != null) {
            if (mAdapter.getCount() > 0)
                updateOppoOptionMenuBar(false);
            else
                updateOppoOptionMenuBar(true);
        }
    }

}
