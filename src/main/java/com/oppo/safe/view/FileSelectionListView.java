/*
 * Shows one folder at a time through a FileSelectionAdapter. Each listing is loaded on a fresh
 * GetFileListThread, whose completion callback hands the files to the adapter's setData. loadData
 * opens the first folder and registers the view on the controller's back stack. Clicking a folder
 * delegates navigation to BrowserController.open, and clicking a file toggles its selection.
 * pressBack pops the PathHelper, reloads the parent and restores its saved scroll position.
 * setAdapter must be called before any load, because every callback uses the stored adapter.
 */
package com.oppo.safe.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.oppo.filemanager.controller.BackStack;
import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.GetFileListListener;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.helper.task.GetFileListThread;
import com.oppo.filemanager.view.AdapterDataChangable;
import com.oppo.filemanager.view.OnBackPressed;
import com.oppo.filemanager.view.picker.FolderListAdapter;
import com.oppo.widget.OppoListView;

import java.util.ArrayList;

public class FileSelectionListView extends OppoListView implements
		AdapterView.OnItemClickListener, OnBackPressed {

	private static final String TAG = "FileSelectionListView";
	private GetFileListThread mGetFileListThread;
	private Context mContext;
	private BrowserController mController;
	private BackStack mBackStack;
	private FileSelectionAdapter mListAdapter;
	private FolderListAdapter mFolderListAdapter;
	/**
	 * Shared by all instances and passed to every request as the type filter. The constructor
	 * resets it to null, so a filter must be assigned after the view is built.
	 */
	public static ArrayList<Integer> mTypeList = new ArrayList<Integer>();
	private boolean mIsFromOtherApp = false;

	public FileSelectionListView(Context context, BrowserController cotroller) {
		super(context);
		mContext = context;
		mController = cotroller;
		mTypeList = null;
		init();
	}

	private void init() {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		setSpringEnabled(true);
		setFillDivider(true);
		setVerticalFadingEdgeEnabled(true);
		setOnItemClickListener(this);
	}

	public void setAdapter(FileSelectionAdapter adapter) {
		super.setAdapter(adapter);
		// Keeps a typed reference so the load callbacks can call setData and setItemCheck without
		// casting.
		mListAdapter = adapter;
	}

	public void setFromOtherApp(boolean isFromOtherApp) {
		mIsFromOtherApp = isFromOtherApp;
	}

	public String getSelectFilePath() {
		ArrayList<FileWrapper> selection = mListAdapter.getSelectionArray();
		FileWrapper file = selection.isEmpty() ? null : selection.get(0);
		return file == null ? null : file.getPath();
	}

	public void loadData(String path) {
		Log.v(TAG, "loadData currentPath = " + path);
		String currentPath = path;
		// A null path falls back to the root for the listing request.
		if (currentPath == null) {
			currentPath = mController.getPathHelper().getRootPath();
		}
		mController.getPathHelper().pushTo(path);
		mBackStack = mController.getBackStack();
		// Registering on the back stack lets pressBack receive the next back press.
		mBackStack.push(this);
		// A new thread is created for each request; the field keeps only the latest one, which is
		// the one onDestroy stops.
		mGetFileListThread = new GetFileListThread(mContext);
		mGetFileListThread.setOnGetFileListListener(new GetFileListListener() {

			@Override
			public void onExploreCompleted(ArrayList<FileWrapper> fileList,
					GetFileListThread.RequestTask task) {
				mListAdapter.setData(fileList);
			}
		});
		mGetFileListThread.addRequestTask(new GetFileListThread.RequestTask(currentPath,
				mTypeList, mIsFromOtherApp));
		mGetFileListThread.start();
	}

	@Override
	public boolean pressBack() {
		boolean consumed = false;
		PathHelper pathHelper = mController.getPathHelper();
		// With no parent folder the press is not consumed, and false is returned so the caller
		// handles back itself.
		if (pathHelper.hasUp()) {
			pathHelper.pop();
			final PathHelper.PathInfo pathInfo = pathHelper.getTopPathInfo();
			String currentPath = pathInfo.getPath();
			if (currentPath == null) {
				Log.e(TAG, "currentPath is null");
			} else {
				mGetFileListThread = new GetFileListThread(mContext);
				mGetFileListThread
						.setOnGetFileListListener(new GetFileListListener() {

							@Override
							public void onExploreCompleted(
									ArrayList<FileWrapper> fileList,
									GetFileListThread.RequestTask task) {
								mListAdapter.setData(fileList);
								// Restores the scroll position that was stored with this path.
								setSelection(pathInfo.getPosition());
							}
						});
				mGetFileListThread.addRequestTask(new GetFileListThread.RequestTask(currentPath,
						mTypeList, mIsFromOtherApp));
				mGetFileListThread.start();
				// Pushed again so the following back press also reaches this view.
				mBackStack.push(this);
				consumed = true;
			}
		}
		return consumed;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListAdapter adapter = getAdapter();
		FileWrapper wrapper = (FileWrapper) adapter.getItem(position);
		// Files are only ticked or unticked; folders are opened.
		if (wrapper.isFile()) {
			mListAdapter.setItemCheck(wrapper);
		} else {
			mGetFileListThread = new GetFileListThread(mContext);
			mGetFileListThread
					.setOnGetFileListListener(new GetFileListListener() {
						
						@Override
						public void onExploreCompleted(
								ArrayList<FileWrapper> fileList, GetFileListThread.RequestTask task) {
							mListAdapter.setData(fileList);
						}
					});
			// Opening is left to the controller, which is given the prepared thread, the type
			// filter and the current first visible position. A true result means the folder
			// opened, so the list jumps to its top.
			boolean isSuc = mController.open((AdapterDataChangable) adapter,
					wrapper, getFirstVisiblePosition(), mTypeList, mGetFileListThread);
			if (isSuc) {
				setSelection(0);
			}
		}
	}
	
	public void onDestroy() {
		// Stops only the most recent listing thread.
		if (mGetFileListThread != null) {
			mGetFileListThread.stopThread();
		}
	}

}
