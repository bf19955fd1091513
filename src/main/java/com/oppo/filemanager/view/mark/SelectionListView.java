/*
 * A list view that turns item clicks and touches into selection toggles and shows or hides a
 * back-to-top control. Clicks go to the owning SelectionFragment while its selection mode is on,
 * and otherwise to the adapter while the adapter's mode is on. Any adapter set on this view must
 * be a SelectionAdapter, which the view keeps for these checks. The back-to-top helper is created
 * on attach and hidden on detach, and showBackToTop offers it only outside adapter selection mode.
 */
package com.oppo.filemanager.view.mark;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.helper.task.DeleteTask;
import com.oppo.util.OppoListBackToTopUtils;
import com.oppo.widget.OppoListView;

public class SelectionListView extends OppoListView implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, OppoListView.ScrollMultiChoiceListener {

    private static final String TAG = "SelectionListView";

    protected int mAction = -1;

    public int mScrollState;

    private boolean mIsExpanded = false;

    private DeleteTask mDeleteTask;

    protected SelectionAdapter mAdapter;

    protected SelectionFragment mSelectionFragment;

    private BrowserController mController;

    protected OppoListBackToTopUtils mOppoListBackToTopUtils;

    protected Context mContext;

    public SelectionListView(Context context) {
        this(context, null);
    }

    public SelectionListView(Context context, View mHeaderView) {
        this(context, null, mHeaderView);
    }

    /**
     * This is the only constructor that sets mSelectionFragment, so views built through the others
     * send clicks only to the adapter.
     */
    public SelectionListView(SelectionFragment mFragment, View mHeaderView) {
        this(mFragment.getActivity(), mFragment.mController, mHeaderView);
        mSelectionFragment = mFragment;
    }

    public SelectionListView(Context context, BrowserController mController, View mHeaderView) {
        super(context);
        this.mController = mController;
        this.mContext = context;
        setVerticalFadingEdgeEnabled(true);
        setOnItemClickListener(this);
        setOnScrollListener(this);
        setHeaderDividersEnabled(false);
        setScrollMultiChoiceListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Created anew on each attach, which is why showBackToTop checks it for null before the
        // first attach.
        mOppoListBackToTopUtils = new OppoListBackToTopUtils(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mOppoListBackToTopUtils != null) {
            mOppoListBackToTopUtils.showBackToTop(false);
        }
        // Detach also stops this view from receiving its own scroll callbacks.
        setOnScrollListener(null);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException for any adapter that is not a SelectionAdapter.
        mAdapter = (SelectionAdapter) adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fragment selection takes precedence, and when neither mode is on a click does nothing
        // here.
        if (mSelectionFragment != null && mSelectionFragment.isSelectEnabled()) {
            mSelectionFragment.switchItemSelection(position);
        } else if (mAdapter != null && mAdapter.isSelectEnabled()) {
            mAdapter.switchItemSelection(position);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void unRegisterHandler() {

    }

    public void search(String searchTerm) {
    }

    public void onItemTouch(int position, View v) {
        Log.v(TAG, "onItemTouch position = " + position);
        // Unlike onItemClick, a touch never falls back to the adapter's selection.
        if (mSelectionFragment != null && mSelectionFragment.isSelectEnabled()) {
            mSelectionFragment.switchItemSelection(position);
        }
    }

    public void setOppoOptionMenuBarExpand(boolean isExpand) {
        mIsExpanded = isExpand;
    }

    public boolean getOppoOptionMenuBarExpandState() {
        return mIsExpanded;
    }

    public void showBackToTop(boolean isShow) {
        if (mOppoListBackToTopUtils != null && (mAdapter == null || !mAdapter.isSelectEnabled())) {
            // 0 is AbsListView.SCROLL_STATE_IDLE, so, judged by the public mScrollState field, the
            // control appears only while the list is moving and is hidden when it rests.
            if (isShow && mScrollState != 0) {
                mOppoListBackToTopUtils.showBackToTop(true);
            } else {
                mOppoListBackToTopUtils.showBackToTop(false);
            }
        }
    }

}
