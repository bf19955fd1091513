/*
 * Drives an animated search header for a file list, leaving the actual search to subclasses that
 * override search(). Tapping the search button calls startAnim, which posts ANIM_START. The
 * handler then shows the search view, hides the header, disables view pager swiping and sets
 * search mode. Trimmed query text goes to search() on every change and is kept in mQuery, so
 * delete, rename and compress completions can rerun it. Losing focus with no text, home-back,
 * touching the overlay or pressing back with text all call changeButtonStyle, which clears the
 * query and leaves search mode. After the hide animation, ANIM_END hides the view and calls
 * searchEnd.
 */
package com.oppo.filemanager.view.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.view.mark.SelectionFragment;
import com.oppo.widget.OppoSearchViewAnim;
import com.oppo.widget.OppoSearchViewAnimListHeader;

public abstract class AbstractSearchFragment extends SelectionFragment {

    private static final String TAG = "AbstractSearchFragment";
    /**
     * True while the trimmed query is non-empty; it gates onBackPressed and endSearchMode, which
     * only tear down when text is present.
     */
    private boolean isHasQueryText = false;
    private boolean mInSearchMode = false;
    /**
     * Set when the show animation ends and cleared on hide, attach, back and endSearchMode; the
     * overlay touch listener only acts while it is true.
     */
    private boolean mAnimShowEnd = false;;
    private static final int ANIM_END = 1000;
    private static final int ANIM_START = 1001;
    private static final int ANIM_DELAYED = 50;

    protected boolean mSearching = false;

    /**
     * Set by startAnim and cleared when the show animation ends or the search is reset; isAniming
     * also counts a visible overlay.
     */
    private boolean mAniming = false;

    protected OppoSearchViewAnimListHeader mOppoSearchViewHeader;
    protected OppoSearchViewAnim mOppoSearchView;
    // add view to list head
    protected View mHeader;

    private SearchView mSearchView;

    protected String mQuery;

    protected Button mSearchButton;
    protected ImageView mForeground;

    protected boolean mIsSearchData = false;

    /** Restores the button style when the SearchView loses focus without query text */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.w(TAG, "onFocusChange");
            // Only a SearchView losing focus with an empty query leaves search mode, so tapping
            // elsewhere while text is present keeps the results.
            if (v instanceof SearchView && !hasFocus && !isHasQueryText) {
                isHasQueryText = false;
                changeButtonStyle();
            }
        }
    };

    private SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {

            Log.w(TAG, "onQueryTextSubmit");

            // Returning false lets the SearchView perform its default submit handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            Log.w(TAG, "onQueryTextChange");

            // Whitespace-only text counts as empty: the overlay stays visible over the list, and
            // the flag stays false. Any non-blank text hides the overlay so results can be
            // touched.
            if (TextUtils.isEmpty(newText.trim())) {
                isHasQueryText = false;
                mForeground.setVisibility(View.VISIBLE);
            } else {
                isHasQueryText = true;
                mForeground.setVisibility(View.GONE);
            }
            // The search runs on every change, including the empty string after trimming.
            search(newText.trim());
            mIsSearchData = true;
            return false;
        }

    };

    /**
     * Listened OnClickBtnSearch event. When TextView is clicked, the SearchView
     * displays with an aniamtion.
     */
    protected OppoSearchViewAnim.OnClickBtnSearchListener mOnClickBtnSearchListener = new OppoSearchViewAnim.OnClickBtnSearchListener() {
        @Override
        public void onClickBtnSearch() {

            Log.w(TAG, "onClickBtnSearch");

            mOppoSearchView.setVisibility(View.VISIBLE);
            setSearchHeaderVisible(false);
            mHandler.sendEmptyMessage(ANIM_START);
        }
    };

    /**
     * Listened ShowAninimation and HideAnimation.
     * OnShowAnimationEnd : When the searchview'enter animation end, call this
     * method; OnHideAniamtionEnd : When the searchview'exit animation end, call
     * this method;
     */
    private OppoSearchViewAnim.OnAnimationListener mOnAnimationListener = new OppoSearchViewAnim.OnAnimationListener() {
        @Override
        public void onShowAnimationEnd() {
            Log.w(TAG, "mOnAnimationListener");
            mAnimShowEnd = true;
            mAniming = false;
        }

        @Override
        public void onHideAnimationEnd() {
            Log.w(TAG, "onHideAnimationEnd");
            isHasQueryText = false;
            mAnimShowEnd = false;
            // The 50 ms delay posts ANIM_END after the hide animation callback returns, and
            // ANIM_END then hides the view and runs searchEnd.
            mHandler.sendEmptyMessageDelayed(ANIM_END, ANIM_DELAYED);
        }
    };

    /**
     * Listened CloseButton click event. If the clicked event happend, the
     * SearchView close.
     */
    private OppoSearchViewAnim.OnClickHomebackListener mOnClickHomebackListener = new OppoSearchViewAnim.OnClickHomebackListener() {
        @Override
        public void onClickHomeback() {
            changeButtonStyle();
        }
    };

    /**
     * When the mForeground layout is clicked, the SearchView exit.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            // Only ACTION_DOWN after the show animation has finished is consumed; earlier touches
            // return false and pass through to the views below.
            if (event.getAction() == MotionEvent.ACTION_DOWN && mAnimShowEnd) {
                changeButtonStyle();
                ret = true;
            }
            return ret;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startAnim();
        }
    };

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the fragment. Posted ANIM_START and ANIM_END run after the current callback returns.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ANIM_END:

                Log.w(TAG, "mHandler ANIM_END");

                mOppoSearchView.setVisibility(View.GONE);
                displayPopupWindow();
                searchEnd();
                break;
            case ANIM_START:

                Log.w(TAG, "mHandler ANIM_START");

                // Repeats what onClickBtnSearch already did, because startAnim posts this message
                // without making the view visible itself.
                mOppoSearchView.setVisibility(View.VISIBLE);
                setSearchHeaderVisible(false);
                changeSearchStyle();
                searchStart();
                break;

            default:
                break;
            }
        };
    };

    /**
     * Returns the header to its idle button form. It re-enables pager swiping, clears the query
     * without submitting it, and resets the search-mode and animating flags.
     */
    protected void changeButtonStyle() {

        Log.w(TAG, "changeButtonStyle");

        mIsSearchData = false;
        setViewPagerSlipEnabled(true);
        mOppoSearchView.getSearchView().setQuery(null, false);
        mOppoSearchView.changeButtonStyle();
        mInSearchMode = false;
        mAniming = false;
    }

    protected void changeSearchStyle() {

        Log.w(TAG, "changeSearchStyle");

        // Swiping between pages is disabled while searching, so a page change cannot happen under
        // an open search view.
        setViewPagerSlipEnabled(false);
        mOppoSearchView.changeSearchStyle();
        mInSearchMode = true;
        mSearching = false;
    }

    public boolean isInSearchMode() {
        return mInSearchMode;
    }

    public boolean isSearching() {
        return mSearching;
    }

    public boolean isAniming() {
        // A visible overlay also counts, so callers treat the screen as busy until the user has
        // typed a query.
        return mAniming || mForeground.isShown();
    }

    @Override
    public void onAttach(Activity activity) {

        Log.w(TAG, "onAttach");

        super.onAttach(activity);
        mAnimShowEnd = false;
        mIsSearchData = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.w(TAG, "onCreateView");

        // mForeground, mSearchButton and mOppoSearchView are used before super.onCreateView, so a
        // subclass must assign them before this runs or a NullPointerException follows.
        mForeground.setOnTouchListener(mOnTouchListener);
        mSearchButton.setOnClickListener(mOnClickListener);
        mOppoSearchView.setActionBar(getActivity().getActionBar());
        mOppoSearchView.setForeground(mForeground);
        mOppoSearchView.setOnAnimationListener(mOnAnimationListener);
        mOppoSearchView.setOnClickHomebackListener(mOnClickHomebackListener);
        mOppoSearchView.setShowAnimationEnabled(true);
        mOppoSearchView.setPaddingLeft(this.getResources().getDimensionPixelSize(
                R.dimen.searchview_margin_left));
        mOppoSearchView.setPaddingRight(this.getResources().getDimensionPixelSize(
                R.dimen.serachview_margin_right));

        // Starts every new view in the idle button form with search mode off.
        changeButtonStyle();

        mSearchView = mOppoSearchView.getSearchView();
        mSearchView.setOnQueryTextFocusChangeListener(mOnFocusChangeListener);
        mSearchView.setOnQueryTextListener(mOnQueryTextListener);
        mSearchView.setQueryHint(this.getResources().getString(R.string.search_hide_text));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The function contains some initialization work about new searchview.
     */
    protected void initHeader() {

        Log.w(TAG, "initHeader");

        mHeader = getActivity().getLayoutInflater().inflate(R.layout.new_header_view, null);
        mOppoSearchViewHeader = (OppoSearchViewAnimListHeader) mHeader
                .findViewById(R.id.search_header);
    }

    /**
     * The method is controller new searchview'visible or gone
     * 
     * @param visible The searchview's state
     */
    protected void setSearchHeaderVisible(boolean visible) {

        // Null checks let this run before initHeader or before the search button is assigned.
        if (visible) {
            if (mOppoSearchViewHeader != null)
                mOppoSearchViewHeader.setVisibility(View.VISIBLE);
            if (mSearchButton != null)
                mSearchButton.setVisibility(View.VISIBLE);
        } else {
            if (mOppoSearchViewHeader != null)
                mOppoSearchViewHeader.setVisibility(View.GONE);
            if (mSearchButton != null)
                mSearchButton.setVisibility(View.GONE);
        }

    }

    public void startAnim() {

        // Before initHeader the header is null, so a tap does nothing rather than starting the
        // animation.
        if (mHandler == null || mOppoSearchViewHeader == null || mOppoSearchView == null) {
            return;
        }
        mAniming = true;
        mIsSearchData = false;
        mOppoSearchView.setShowAnimationEnabled(true);
        mHandler.sendEmptyMessage(ANIM_START);
        // Runs before the posted ANIM_START is handled, so the popup is gone when the search view
        // appears.
        dismissPopupWindow();
    }

    @Override
    public void setSelectEnabled(boolean selectEnabled) {
        // A type of -1 is passed when the caller gives none.
        setSelectEnabled(selectEnabled, -1);
    }

    @Override
    public void setSelectEnabled(boolean selectEnabled, int type) {

        Log.w(TAG, "setSelectEnabled");

        super.setSelectEnabled(selectEnabled, type);
        // When selection ends, controls are re-enabled and the search view reappears only if
        // search mode was on. When selection starts, the search view is hidden, and the header and
        // button are disabled only outside search mode.
        if (!selectEnabled) {

            mOppoSearchViewHeader.setEnabled(true);
            mSearchButton.setEnabled(true);
            if (mInSearchMode) {
                mOppoSearchView.setVisibility(View.VISIBLE);
            } else {
                mOppoSearchView.setVisibility(View.GONE);
            }
        } else {
            mOppoSearchView.setVisibility(View.GONE);
            if (!mInSearchMode) {
                mOppoSearchViewHeader.setEnabled(false);
                mSearchButton.setEnabled(false);
            }
        }
        // In search mode swiping stays off and the popup stays dismissed whichever way selection
        // changed.
        if (isInSearchMode()) {
            setViewPagerSlipEnabled(false);
            dismissPopupWindow();
        }
    }

    @Override
    public void search(String name) {

        // The base version only records the query, so later completions can replay it; subclasses
        // extend this to run the search.
        mQuery = name;
    }

    public void searchStart() {

        Log.w(TAG, "searchStart");
    }

    public void searchEnd() {

        Log.w(TAG, "searchEnd");
    }

    public boolean onBackPressed() {

        Log.w(TAG, "onBackPressed");

        boolean result = false;
        // Consumes the back press only when there is query text; otherwise it returns false so the
        // caller handles back.
        if (isHasQueryText) {
            mAniming = false;
            mSearching = false;
            mAnimShowEnd = false;
            isHasQueryText = false;
            changeButtonStyle();
            result = true;
        }
        return result;
    }

    @Override
    public void endSearchMode() {

        super.endSearchMode();
        if (isHasQueryText) {
            isHasQueryText = false;
            mSearching = false;
            mAniming = false;
            setViewPagerSlipEnabled(true);
            mOppoSearchView.getSearchView().setQuery(null, false);
            // Teardown here turns the show animation off and hides the view at once, with no hide
            // animation or ANIM_END message.
            mOppoSearchView.setShowAnimationEnabled(false);
            mOppoSearchView.changeButtonStyle();
            if (mForeground != null) {
                mForeground.setVisibility(View.GONE);
            }
            mAnimShowEnd = false;
            mInSearchMode = false;
            mOppoSearchView.setVisibility(View.GONE);
            if (mController != null) {
                mCurrentPath = mController.getCurrentPath();
                // The header returns only at the root path or when no path is known; in subfolders
                // it stays hidden.
                if (mCurrentPath == null
                        || mCurrentPath.equals(new PathHelper(mActivity).getRootPath())) {
                    setSearchHeaderVisible(true);
                }
            } else {
                setSearchHeaderVisible(true);
            }

        }
    }

    @Override
    protected void onDeleteFinish() {

        Log.w(TAG, "onDeleteFinish");

        // In search mode the list is refreshed by rerunning the stored query instead of the base
        // refresh.
        if (isInSearchMode()) {
            search(mQuery);
        } else {
            super.onDeleteFinish();
        }
    }

    @Override
    protected void onRenameFinish() {
        Log.w(TAG, "onRenameFinish");
        if (isInSearchMode()) {
            search(mQuery);
        } else {
            super.onRenameFinish();
        }
    }

    /**
     * set ViewPagerSlip enabled
     * 
     * @param enable the ViewPagerSlip state
     */
    private void setViewPagerSlipEnabled(boolean enable) {
        if (mOnViewPagerSlipListener != null) {
            mOnViewPagerSlipListener.onSlipEnabled(enable);
        }
    }

    @Override
    protected void onCopyFinish() {
        // Leaves search through onBackPressed, which acts only when there is query text; outside
        // search mode nothing happens here.
        if (isInSearchMode()) {
            onBackPressed();
        }
    }
    @Override
    protected void onCompressComplete(boolean success) {
        if (isInSearchMode()) {
            // Passes true to the base in search mode and then reruns the query so the new archive
            // can show up in the results.
            super.onCompressComplete(true);
            search(mQuery);
        } else {
            super.onCompressComplete(false);
        }
    }

    @Override
    protected void updateOptionMenuBar() {
        super.updateOptionMenuBar();
        // With search results on screen, the major operation stays visible only while the overlay
        // is not shown over the list.
        if (isInSearchMode() && mAdapter.getCount() > 0) {
            if (mOppoOptionMenuBar != null) {
                if (!mForeground.isShown()) {
                    mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
                } else {
                    mOppoOptionMenuBar.setMajorOperationVisibility(View.GONE);
                }
            }
            mOppoOptionMenuBar.invalidateOptionMenuBar();
            Log.v(TAG, "updateOptionMenuBar visible = " + mOppoOptionMenuBar.getVisibility());
        }
    }

    @Override
    protected void updateOppoOptionMenuBar(boolean emptyPath) {
        // Applies only in search mode outside selection. An empty path or a visible overlay hides
        // the major operation, and the base update always runs afterwards.
        if (mOppoOptionMenuBar != null && isInSearchMode() && !isSelectEnabled()) {
            if (!mForeground.isShown()) {

                if (emptyPath) {

                    mOppoOptionMenuBar.setMajorOperationVisibility(View.GONE);
                    mOppoOptionMenuBar.invalidateOptionMenuBar();

                } else {
                    mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
                    mOppoOptionMenuBar.setEnabled(!emptyPath);
                }
            } else {
                mOppoOptionMenuBar.setMajorOperationVisibility(View.GONE);
                mOppoOptionMenuBar.invalidateOptionMenuBar();
            }
        }
        super.updateOppoOptionMenuBar(emptyPath);
    }
}
