/*
 * Shows a list of files from one category, filled on a background GetFileListThread from a content
 * URI plus an SQL selection. A handler registered with MessageDispatcher receives load, sort,
 * refresh and save-path messages. The load message stores the URI, selection and category type,
 * and sort, refresh and search reuse them. Each load stops the previous thread before starting a
 * new one, and results come back through GetFileListener, which hands them to the adapter and
 * makes the list visible. Clicks go to the selection logic in select mode and otherwise open the
 * file, sending type code 128 to upgrade or decompress handling. Scroll callbacks switch thumbnail
 * loading on and off and show or hide the back-to-top control.
 */
package com.oppo.filemanager.view.category;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.oppo.filemanager.R;
import com.oppo.filemanager.compress.CompressHelper;
import com.oppo.filemanager.compress.DeCompressHelper;
import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.controller.MessageDispatcher;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.CategoryHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.GetFileListListener;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.helper.task.GetFileListThread;
import com.oppo.filemanager.upgrade.UpgradeTask;
import com.oppo.filemanager.upgrade.UpgradeVersionCheck;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.dialog.AlertDialogFactory;
import com.oppo.filemanager.view.mark.SelectionFragment;
import com.oppo.filemanager.view.mark.SelectionListView;

import java.io.File;
import java.util.ArrayList;

public class CategoryFileListView extends SelectionListView implements AdapterView.OnItemClickListener{
    private static final String TAG = "CategoryFileListView";
    private Uri mUri = null;
    private String mSql = null;
    /**
     * Latest result from the list thread; it is also passed to Utils.openFile so the opened file
     * comes with the rest of the list.
     */
    private ArrayList<FileWrapper> mFiles;
    private AsyncTask<UpgradeVersionCheck.PackageInfo, Void, Boolean> mUpgradeTask;

    /**
     * Used for the request only when the view is not the APK category; stays -1 until the first
     * load message arrives.
     */
    private int mCategoryType = -1;
    private boolean mIsApkCategory = false;
    private GetFileListThread mGetFileListThread;
    /**
     * A confirmed upgrade is refused with a toast when Utils.getBatteryLeft() returns less than
     * this.
     */
    private final static int BATERY_LOWEST_NECESSARY = 15;
    private CompressHelper mCompressHelper;
    private DeCompressHelper mDeCompressHelper;
    /**
     * Compared with mAction when a chosen save directory comes back, to decide which helper gets
     * it.
     */
    private static final int ACTION_COMPRESS = 0;
    private static final int ACTION_DECOMPRESS = 1;

    /**
     * Registered in init under HANDLER_FILE_BROWSER_LIST, so messages sent to that key drive
     * loading for this view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Messager.MSG_LOAD_DATA:
                    // The values must include CATEGORY_TYPE, because getAsInteger's Integer is
                    // unboxed into an int field.
                    ContentValues values = (ContentValues) msg.obj;
                    mUri = Uri.parse(values.getAsString("URI"));
                    mSql = values.getAsString("SQL");
                    mCategoryType = values.getAsInteger("CATEGORY_TYPE");
                    loadData(mUri, mSql);
                    break;
                case Messager.MSG_SORT:
                    loadData(mUri,mSql);
                    break;
                // update CategoryFile list
                case Messager.MSG_UPDATE_LIST:
                    Log.v(TAG,"update list category filelist");
                    // An Integer payload limits the refresh: only CATEGORY_APK reloads, and only
                    // in an APK-category view. A null or non-Integer payload always reloads.
                    if (msg.obj!=null && ((msg.obj instanceof Integer))) {
                        if ((((Integer)msg.obj).intValue() == CategoryHelper.CATEGORY_APK) && mIsApkCategory) {
                            loadData(mUri, mSql);
                        }
                    } else {
                        loadData(mUri, mSql);
                    }
                    break;
                case Messager.MSG_ACTIVITY_RESULT:
                    Intent intent = (Intent) msg.obj;
                    if (null != intent) {
                        String pathResult = intent.getStringExtra("SAVE_PATH");
                        if (null != pathResult) {
                            // The returned path is kept in a local, so the stored query URI stays
                            // as it was.
                            Uri mUri = Uri.parse(pathResult);
                            String filePath = mUri.getPath();
                            File f = new File(filePath);
                            // Only a directory is accepted as a save location; a file path is just
                            // logged.
                            if (f.isDirectory()) {
                                if (mAction == ACTION_COMPRESS) {
                                    mCompressHelper.setCompressSavePath(filePath);
                                } else if (mAction == ACTION_DECOMPRESS) {
                                    mDeCompressHelper.setDeCompressSavePath(filePath);
                                }
                            } else {
                                Log.e(TAG, "the is not a directory, can not save file");
                            }
                        } else {
                            Log.e(TAG, "the save path can not be null");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes a null header, which then passes a null controller to the three-argument constructor.
     */
    public CategoryFileListView(Context context) {
        this(context, null);
    }
    public CategoryFileListView(Context context,View headerView) {
        this(context, null, headerView);
    }


    public  CategoryFileListView(Context context, BrowserController controller, View headerView){
        super(context,controller,headerView);
        mContext = context;
        init(headerView);
    }


    public CategoryFileListView(SelectionFragment selectionFragment,View headerView) {
        super(selectionFragment.getActivity(), selectionFragment.getBrowserController(), headerView);
        mSelectionFragment = selectionFragment;
        init(headerView);
    }

    public CategoryFileListView(SelectionFragment selectionFragment, View headerView, boolean isApkCategory) {
        super(selectionFragment, headerView);
        mIsApkCategory = isApkCategory;
        init(headerView);
    }

    private void init(View headerView){
        MessageDispatcher.register(Messager.HANDLER_FILE_BROWSER_LIST, mHandler);
        setOptions();
        setOnItemClickListener(this);
        // The list stays hidden until the first result arrives, unless the entry animation has
        // already ended.
        if(!isListAnim){
            setVisibility(View.GONE);
        }
    }


    private void setOptions(){
        LayoutParams param = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(param);
        this.setSpringEnabled(true);
        this.setDivider(null);
    }


    /**
     * Stopping the old thread first makes sure a slow earlier query cannot hand in results after a
     * newer one.
     */
    private void loadData(Uri uri, String sql) {
        if (mGetFileListThread != null) {
            mGetFileListThread.stopThread();
        }
        mGetFileListThread = new GetFileListThread(mContext);
        mGetFileListThread.setOnGetFileListListener(new GetFileListener());
        // APK-category requests carry the APK flag; all other requests carry mCategoryType
        // instead.
        if(true == mIsApkCategory) {
            mGetFileListThread.addRequestTask(new GetFileListThread.RequestTask(mUri, sql, mIsApkCategory));
        }else {
            mGetFileListThread.addRequestTask(new GetFileListThread.RequestTask(mUri, sql, mCategoryType));
        }
        mGetFileListThread.start();
    }

    private class GetFileListener implements GetFileListListener {

        @Override
        public void onExploreCompleted(ArrayList<FileWrapper> files, GetFileListThread.RequestTask task) {
            mFiles = files;
            ((CategoryFileListAdapter)mAdapter).setData(files);
            // Reveals the list hidden in init, unless the entry animation already ended.
            if (!isListAnim) {
                setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void search(String filter) {
        // Search does nothing before the first load message has set the URI and selection.
        if (mUri != null && mSql != null) {
            if (!TextUtils.isEmpty(filter)) {
                // Doubling single quotes keeps the filter inside the SQL string literal. For
                // example, it's becomes it''s, and with mSql "_size>0" the result is " ( _size>0)
                // AND title LIKE '%it''s%'".
                String newFilter = filter.replaceAll("'", "''");
                String newSql;
                // An empty or blank stored selection is not wrapped in parentheses; the name match
                // on DISPLAY_NAME is appended directly.
                if (!TextUtils.isEmpty(mSql.trim())) {
                    newSql = " ( " + mSql + ") " + "AND " + MediaStore.Files.FileColumns.TITLE
                            + " LIKE '%" + newFilter + "%'";
                } else {
                    newSql = mSql + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE '%" + newFilter
                            + "%'";
                }
                loadData(mUri, newSql);
            } else {
                // An empty filter restores the unfiltered list.
                loadData(mUri, mSql);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter.isSelectEnabled()) {
            // The selection logic indexes the data without header rows, so the header count is
            // subtracted first.
            super.onItemClick(parent, view, position - getHeaderViewsCount(), id);
        } else {
            // Here the item is fetched through the list's own adapter, using the raw position.
            ListAdapter adapter = getAdapter();
            FileWrapper file = (FileWrapper) adapter.getItem(position);
            // Items that are not files are ignored in this branch.
            if (file.isFile()) {
                if(file.getType() == 128){//compress file
                    CompressFileClickAction(file);
                } else {
                    Utils.openFile(mContext, file, mFiles, true, 1);
                }
            }
        }

    }

    @Override
    public void onItemTouch(int position, View view) {
        if (mAdapter.isSelectEnabled()) {
            // Touches only matter in select mode, and use the same header offset as clicks.
            super.onItemTouch(position - getHeaderViewsCount(), view);
        }
    }

    /**
     * Unregisters the handler, stops any running list thread, releases the adapter and empties the
     * cached list.
     */
    public void onDestroy() {
        MessageDispatcher.unregister(Messager.HANDLER_FILE_BROWSER_LIST);
        if (mGetFileListThread != null) {
            mGetFileListThread.stopThread();
            mGetFileListThread = null;
        }

        if (mAdapter != null) {
            ((CategoryFileListAdapter) mAdapter).onDestroy();
        }

        if (mFiles != null) {
            mFiles.clear();
            mFiles = null;
        }
    }

    /**
     * Only unregisters the handler; the thread, adapter and file list are left as they are.
     */
    public void onFinish() {
        MessageDispatcher.unregister(Messager.HANDLER_FILE_BROWSER_LIST);
    }

    /**
     * handle compress file action
     * @param file compress file
     */
    private void CompressFileClickAction(final FileWrapper file){
        final UpgradeVersionCheck upgradeVersionCheck = new UpgradeVersionCheck();
        final UpgradeVersionCheck.PackageInfo info =
                upgradeVersionCheck.scanningPackage(file.getAbsolutePath());
        // A non-null scan result leads to the upgrade dialog. Otherwise the file is passed to the
        // fragment for decompression, and nothing happens when there is no fragment.
        if(info!=null){//this is systeam upgrade package
            AlertDialogFactory.showSystemUpgradeDialog(mContext, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checked when the dialog button is pressed, not when the dialog opens.
                    if (Utils.getBatteryLeft() < BATERY_LOWEST_NECESSARY) {
                        TOAST.SHORT_SHOW(mContext, R.string.lower_battery);
                    } else {
                        mUpgradeTask = new UpgradeTask(mContext).execute(info);
                    }
                }
            }, file.getName(), info.wipe);
        }else if(mSelectionFragment != null){//just decompress file
            mSelectionFragment.onActionDeCompress(file);
        }
    }
    /**
     * Becomes true when the entry animation ends, so later loads no longer toggle visibility.
     */
    private boolean isListAnim = false;
    Animation.AnimationListener animationListener =new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isListAnim=true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.v(TAG,"scrollState = "+scrollState);
        mScrollState = scrollState;
        if (mAdapter != null) {
            // Thumbnails load only while the list is idle and pause during scrolling or flinging.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                ((CategoryFileListAdapter)mAdapter).startLoadThumb();
            } else {
                ((CategoryFileListAdapter)mAdapter).stopLoadThumb();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOppoListBackToTopUtils != null) {
            // The button appears only while scrolling with the first visible row at index 8 or
            // beyond, outside select mode, and not during an APK install in the APK category. For
            // example, flinging past row 10 shows it, and any callback after scrolling stops hides
            // it.
            if (firstVisibleItem >= 8&&!mAdapter.isSelectEnabled()
                    && (!mIsApkCategory || !ApkOperateService.isInstalling())
                    && mScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                mOppoListBackToTopUtils.showBackToTop(true);
            }else {
                mOppoListBackToTopUtils.showBackToTop(false);
            }
        }
    }
}
