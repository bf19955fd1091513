/*
 * Shows one directory's contents in a selectable list and moves through the folder tree: item
 * clicks open files or enter folders, and back presses climb to the parent. Each move stops the
 * previous GetFileListThread and starts a new one for the target path. When that thread reports
 * the listing, its listener hands the files to the adapter's setData and cancels any selection.
 * The controller's PathHelper holds the path stack that pressBack pops and loadData pushes. Other
 * components drive sorting, reloads and first loads by sending messages to the handler registered
 * in init.
 */
package com.oppo.filemanager.view.browser;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.BackStack;
import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.controller.MessageDispatcher;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.GetFileListListener;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.helper.task.GetFileListThread;
import com.oppo.filemanager.upgrade.UpgradeTask;
import com.oppo.filemanager.upgrade.UpgradeVersionCheck;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.AdapterDataChangable;
import com.oppo.filemanager.view.OnBackPressed;
import com.oppo.filemanager.view.dialog.AlertDialogFactory;
import com.oppo.filemanager.view.mark.SelectionFragment;
import com.oppo.filemanager.view.mark.SelectionListView;
import com.oppo.filemanager.view.pager.DisplayFragment;
import com.oppo.filemanager.view.search.AbstractSearchFragment;

import java.util.ArrayList;

/**
 * Every load path casts mAdapter to AdapterDataChangable, so the attached adapter must implement
 * it.
 */
public class FileBrowserListView extends SelectionListView implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        OnBackPressed {
    private static final String TAG = "FileBrowserListView";
    /**
     * Listing worker for the current navigation; the previous one is stopped before each
     * replacement is created.
     */
    private GetFileListThread mGetFileListThread = null;
    private Context mContext = null;
    private BrowserController mBrowserController = null;
    private View mHeader = null;
    /**
     * Set only by loadData, from the controller; pressBack pushes this view onto it again after
     * each climb.
     */
    private BackStack mBackStack = null;
    /**
     * True while this list's page is shown; the back-to-top button is offered only when it is set.
     */
    private boolean mIsCurrentPage = false;
    private AsyncTask<UpgradeVersionCheck.PackageInfo, Void, Boolean> mUpgradeTask;
    /**
     * Minimum value from Utils.getBatteryLeft needed to start an upgrade; below it a toast is
     * shown instead.
     */
    private static final int BATERY_LOWEST_NECESSARY = 15;
    /**
     * Receives messages routed by MessageDispatcher under HANDLER_BROWSER_LIST_VIEW; it runs on
     * the Looper of the thread that built this view.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // change the sort type and reload
                case Messager.MSG_SORT:
                    // arg1 carries the sort type; it is stored before update() so the fresh
                    // listing is sorted with it.
                    FileBrowserListView.this.mBrowserController
                            .setCurrentSortType(msg.arg1);
                    ((AdapterDataChangable) FileBrowserListView.this.mAdapter)
                            .update();
                    break;
                // reload the current list
                case Messager.MSG_CREATE_NEW_FOLDER:
                    ((AdapterDataChangable) FileBrowserListView.this.mAdapter)
                            .update();
                    break;
                // load the given path
                case Messager.MSG_LOAD_DATA:
                    // obj may be null, in which case loadData falls back to the root path.
                    String currentPath = (String) msg.obj;
                    loadData(currentPath);
                    break;
                // reload, falling back to the root if the path is gone
                case Messager.MSG_UPDATE_LIST:
                    // Ignored until an adapter is attached.
                    if(mAdapter != null){
                        Log.v(TAG, "update list");
                        String path = mBrowserController.getCurrentPath();
                        FileWrapper file = new FileWrapper(path);
                        // If the current folder no longer exists, the path stack and path bar are
                        // moved to the root first, because update() lists whatever path the
                        // controller reports as current.
                        if (!file.exists()) {
                            path = new PathHelper(mContext).getRootPath();
                            mBrowserController.getPathHelper().pushTo(path);
                            mBrowserController.refreshPathBar(path);
                        }
                        ((AdapterDataChangable) FileBrowserListView.this.mAdapter)
                        .update();
                    }
                	break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Takes the activity and controller from the fragment, and keeps the fragment for the
     * selection, animation and search-mode calls below.
     */
    public FileBrowserListView(SelectionFragment fm, View view) {
        this(fm.getActivity(), fm.getBrowserController(), view);
        mSelectionFragment = fm;
    }

    /**
     * The given view is kept as the header; init registers the message handler, so messages reach
     * this view from construction until unRegisterHandler.
     */
    public FileBrowserListView(Context context, BrowserController controller,
            View view) {
        super(context, controller, view);
        this.mBrowserController = controller;
        mContext = context;
        mHeader = view;
        mGetFileListThread = new GetFileListThread(mContext);
        init();
        setDivider(null);

    }

    /**
     * Wires the dispatcher handler, layout options and this view as its own scroll and click
     * listener.
     */
    private void init() {
        MessageDispatcher.register(Messager.HANDLER_BROWSER_LIST_VIEW, mHandler);
        setOptions();
        setOnScrollListener(this);
        setOnItemClickListener(this);
    }

    public void setBrowserController(BrowserController controller) {
        this.mBrowserController = controller;
    }

    /**
     * Removes the dispatcher registration made in init, after the superclass's own cleanup.
     */
    @Override
    public void unRegisterHandler() {
        super.unRegisterHandler();
        MessageDispatcher.unregister(Messager.HANDLER_BROWSER_LIST_VIEW);
    }

    /**
     * Fills the parent both ways and turns on spring overscroll and divider filling.
     */
    private void setOptions() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        this.setSpringEnabled(true);
        this.setFillDivider(true);
    }

    // OnScrollListener interface
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The state is remembered for onScroll's back-to-top decision; alias loading is restarted
        // on every state change.
        mScrollState = scrollState;
        if (mBrowserController != null) {
            mBrowserController.startLoaderAnotherName();
            // Thumbnails load only while the list is idle and are stopped during touch scrolls and
            // flings.
            if ((SCROLL_STATE_IDLE == scrollState)) {
                mBrowserController.startLoaderThumbnail();
            } else {
                mBrowserController.stopLoaderThumbnail();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Every scroll callback stops alias loading, and onScrollStateChanged restarts it.
        if(mBrowserController != null)
            mBrowserController.stopLoaderAnotherName();
        if (mOppoListBackToTopUtils != null) {
            // The button shows only when eight or more items are scrolled past, this page is
            // current, selection is off, the list is moving and the pager is at position 1. If the
            // pager is elsewhere while moving, it is left as is; all other cases hide it. Example:
            // first visible 10 while flinging shows it; the same while idle hides it.
            if (firstVisibleItem >= 8
                    && mIsCurrentPage) {
                if (mAdapter.isSelectEnabled()) {
                    mOppoListBackToTopUtils.showBackToTop(false);
                } else {
                    if (mScrollState == SCROLL_STATE_IDLE ) {
                        mOppoListBackToTopUtils.showBackToTop(false);
                    } else {
                        if (DisplayFragment.mCurrentPosition == 1) {
                            mOppoListBackToTopUtils.showBackToTop(true);
                        }
                    }
                }
            } else {
                mOppoListBackToTopUtils.showBackToTop(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Clicks are dropped while the search fragment is animating.
        if (mSelectionFragment != null
                && (mSelectionFragment instanceof AbstractSearchFragment)) {
            Log.v(TAG, "onItemClick animing1");
            if (((AbstractSearchFragment) mSelectionFragment).isAniming()) {
                Log.v(TAG, "onItemClick animing");
                return;
            }
        }
        // In selection mode the click toggles selection; the position is passed minus the header
        // count, so the superclass gets an index without header rows.
        if (mAdapter.isSelectEnabled() == true) {
            super.onItemClick(parent, view,
                    position - this.getHeaderViewsCount(), id);
        } else {
            ListAdapter adapter = this.getAdapter();
            // When headers exist, ListView.getAdapter returns a wrapper that counts them, so the
            // raw position is used here.
            final FileWrapper file = (FileWrapper) adapter.getItem(position);
            if (file.isFile()) {
                // compressed file
                if (file.getType() == 128) {
                    CompressFileClickAction(file);
                }else{
                    Utils.openFile(mContext, file, null, false);
                }
            } else {
                Log.v(TAG, "onItemClick path = " + file.getAbsolutePath());
                // A folder that is a storage volume root enables the item-more animation and other
                // folders disable it; if no volume list is available, it is enabled.
                boolean isContains = false;
                ArrayList<FileWrapper> volumes = Environment.getVolumeList(mContext);
                if (volumes != null && volumes.size() > 0) {
                    for (FileWrapper f : volumes) {
                        if (f.getAbsolutePath().equals(file.getAbsolutePath())) {
                            isContains = true;
                            break;
                        }
                    }
                    Log.v(TAG, "onItemClick isContains = " + isContains);
                    if (isContains) {
                        if (mSelectionFragment != null) {
                            mSelectionFragment.enableItemMoreAnimation();
                        }
                    } else {
                        if (mSelectionFragment != null) {
                            mSelectionFragment.disableItemMoreAnimation();
                        }
                    }
                } else {
                    if (mSelectionFragment != null) {
                        mSelectionFragment.enableItemMoreAnimation();
                    }
                }
                       
                if (mGetFileListThread != null) {
                    mGetFileListThread.stopThread();
                }
                mGetFileListThread = new GetFileListThread(mContext);
                mGetFileListThread
                        .setOnGetFileListListener(new GetFileListListener() {
                            @Override
                            public void onExploreCompleted(
                                    ArrayList<FileWrapper> files,
                                    GetFileListThread.RequestTask requestTask) {

                            	// The jump to the top is deferred to the next layout pass, so it
                            	// lands after setData has refreshed the rows; the listener removes
                            	// itself to run once.
                            	getViewTreeObserver()
								.addOnGlobalLayoutListener(
										new ViewTreeObserver.OnGlobalLayoutListener() {
											@Override
											public void onGlobalLayout() {
									            setSelection(0);
												getViewTreeObserver()
														.removeOnGlobalLayoutListener(
																this);
											}
										});
                            	((AdapterDataChangable) mAdapter)
                                        .setData(files);
                                if (mSelectionFragment != null) {
                                    mSelectionFragment.cancelAll();
                                }
                            }
                        });
                // open gets the new thread and the current first visible position and reports
                // success. On success the list jumps to the top at once, and an active search mode
                // ends.
                boolean isSuc = mBrowserController.open(
                        (AdapterDataChangable) mAdapter, file,
                        getFirstVisiblePosition(), mGetFileListThread);
                if (isSuc) {
                    setSelection(0);
                    if ((mSelectionFragment instanceof AbstractSearchFragment)
                            && ((AbstractSearchFragment) mSelectionFragment)
                                    .isInSearchMode()) {
                        mSelectionFragment.endSearchMode();
                    }

                }
            }
        }
    }

    @Override
    public void onItemTouch(int position, View view) {
        // Touches matter only in selection mode; the position is shifted by the header count as in
        // onItemClick.
        if (mAdapter.isSelectEnabled() == true) {
            super.onItemTouch(position - this.getHeaderViewsCount(), view);
        }
    }

    // OnBackPressed interface
    @Override
    public boolean pressBack() {
        // Returns false at the top of the path stack so the caller handles the back press;
        // otherwise it pops one level and lists the new top path.
        PathHelper pathHelper = mBrowserController.getPathHelper();
        if (pathHelper.hasUp()) {
            if (mSelectionFragment != null) {
                mSelectionFragment.disableItemMoreAnimation();
            }
            pathHelper.pop();
            // The new top entry's stored position restores the scroll offset once the parent
            // listing has been laid out.
            final PathHelper.PathInfo info = pathHelper.getTopPathInfo();
            String currentPath = info.getPath();
            Log.v(TAG, "pressBack currentPath = " + currentPath);
            if (mGetFileListThread != null) {
                mGetFileListThread.stopThread();
            }
            mGetFileListThread = new GetFileListThread(mContext);
            mGetFileListThread
                    .setOnGetFileListListener(new GetFileListListener() {
                        @Override
                        public void onExploreCompleted(
                                ArrayList<FileWrapper> files,
                                GetFileListThread.RequestTask requestTask) {
                            ((AdapterDataChangable) mAdapter).setData(files);
                            if (mSelectionFragment != null) {
                                mSelectionFragment.cancelAll();
                            }
                            Log.v(TAG,
                                    "position = " + info.getPosition());
                        	getViewTreeObserver()
            				.addOnGlobalLayoutListener(
            						new ViewTreeObserver.OnGlobalLayoutListener() {
            							@Override
            							public void onGlobalLayout() {
            							setSelection(info
			                                    .getPosition());
            								getViewTreeObserver()
            										.removeOnGlobalLayoutListener(
            												this);
            							}
            						});
                            
                        }
                    });
            mGetFileListThread.addRequestTask(new GetFileListThread.RequestTask(currentPath, null));
            mGetFileListThread.start();
            // The view is pushed again so that the next back press also reaches it.
            mBackStack.push(this);
            return true;
        }
        return false;
    }

    /**
     * Null means the root path. The path is pushed onto the path stack, listed on a new thread,
     * and shown in the path bar, and this view is pushed onto the controller's back stack.
     */
    private void loadData(String currentPath) {
        PathHelper pathHelper = mBrowserController.getPathHelper();
        if (currentPath == null) {
            currentPath = pathHelper.getRootPath();
        }
        Log.d(TAG, "loadData: currentPath = " + currentPath);
        mBrowserController.getPathHelper().pushTo(currentPath);

        if (mGetFileListThread != null) {
            mGetFileListThread.stopThread();
        }
        mGetFileListThread = new GetFileListThread(mContext);
        GetFileListThread mFileListThread = mGetFileListThread;
        mFileListThread.setOnGetFileListListener(new GetFileListListener() {
            @Override
            public void onExploreCompleted(ArrayList<FileWrapper> files,
                    GetFileListThread.RequestTask requestTask) {
                // files may be null; the log counts it as 0, while setData receives it unchanged.
                Log.d(TAG, "loadData: files.size() = "
                        + (files == null ? 0 : files.size()));
                ((AdapterDataChangable) mAdapter).setData(files);
                // This layout listener only logs and removes itself, so it fires once.
                getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								Log.v(TAG,
										"loadData onGlobalLayout");
								getViewTreeObserver()
										.removeOnGlobalLayoutListener(
												this);
							}
						});
                if (mSelectionFragment != null) {
                    mSelectionFragment.cancelAll();
                }
            }
        });
        mFileListThread.addRequestTask(new GetFileListThread.RequestTask(currentPath, null));
        mFileListThread.start();
        // The path bar updates at once, before the listing arrives.
        mBrowserController.refreshPathBar(currentPath);
        mBackStack = mBrowserController.getBackStack();
        mBackStack.push(this);

    }

    /**
     * If scanningPackage returns package info, an upgrade dialog is shown for the archive; with
     * null, the fragment's decompress action runs.
     */
    private void CompressFileClickAction(final FileWrapper file) {
        final UpgradeVersionCheck.PackageInfo info = (new UpgradeVersionCheck())
                .scanningPackage(file.getAbsolutePath());
        if (null != info) {
            AlertDialogFactory.showSystemUpgradeDialog(mContext,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Battery is checked when the user confirms, not when the dialog
                            // opens; below the minimum only a toast appears and no task starts.
                            int batery = Utils.getBatteryLeft();
                            if (batery < BATERY_LOWEST_NECESSARY) {
                                TOAST.SHORT_SHOW(mContext, R.string.lower_battery);
                            } else {
                                mUpgradeTask = new UpgradeTask(mContext).execute(info);
                            }
                        }
                    }, file.getName(), info.wipe);
        } else {
            if (mSelectionFragment != null) {
                mSelectionFragment.onActionDeCompress(file);
            }
        }

    }

    /**
     * Is current page.
     * 
     * @param isShow
     *            true: current page
     */
    public void setListBackToTopVisible(boolean isShow) {
        mIsCurrentPage = isShow;
        if (mOppoListBackToTopUtils != null) {
            // Headers are subtracted and one is added. Example: with one header and first visible
            // position 8, the value is 8, so the button may show. Showing also needs the pager at
            // position 1, while leaving the page or staying below eight hides it.
            int firstVisibleItem = getFirstVisiblePosition()
                    - getHeaderViewsCount() + 1;
            if (firstVisibleItem >= 8) {
                if (isShow) {
                    if (DisplayFragment.mCurrentPosition == 1) {
                        mOppoListBackToTopUtils.showBackToTop(true);
                    }
                } else {
                    mOppoListBackToTopUtils.showBackToTop(false);
                }
            } else {
                mOppoListBackToTopUtils.showBackToTop(false);
            }
        }
    }

}
