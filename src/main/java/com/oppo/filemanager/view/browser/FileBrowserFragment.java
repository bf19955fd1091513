/*
 * Shows a browsable list of storage folders. It starts at the folder in the "CurrentPath"
 * argument, or at PathHelper's root path when there is none. One BrowserController is shared by
 * the list view, the adapter and the path bar. Loads are not done here: loadData posts
 * MSG_LOAD_DATA with the current path to the list view's handler through Messager, while mHandler
 * (registered in onCreateView) handles messages sent to this fragment. Media broadcasts rebuild
 * the controller and reload. Leaving selection mode waits for two end-of-animation callbacks from
 * the multi-select helper before it navigates or reloads.
 */
package com.oppo.filemanager.view.browser;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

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
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.AdapterDataChangable;
import com.oppo.filemanager.view.OnBackPressed;
import com.oppo.filemanager.view.OnFragmentPageStateChanged;
import com.oppo.filemanager.view.dialog.CreateNewFolderDialogFragment;
import com.oppo.filemanager.view.dialog.SortDialogFragment;
import com.oppo.filemanager.view.pager.ViewPagerAdapter;
import com.oppo.filemanager.view.path.OnPathClickListener;
import com.oppo.filemanager.view.path.OnPathVisibilityListener;
import com.oppo.filemanager.view.path.PathBar;
import com.oppo.filemanager.view.search.FileBrowserSearchFragment;
import com.oppo.util.OppoMultiSelectHelper;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;
import com.oppo.widget.OppoSearchViewAnim;
import com.oppo.widget.OppoSearchViewAnimListHeader;

import java.util.ArrayList;

/**
 * Adds path-bar navigation, media-mount handling and the option menu to the inherited search
 * fragment; mCurrentPath, mController, mAdapter and mListView are inherited fields set up here.
 */
public class FileBrowserFragment extends FileBrowserSearchFragment
				implements OnBackPressed, OnFragmentPageStateChanged {

	private static final String TAG = "FileBrowserFragment";

	public static final String STORAGE = "storage";
	
	/**
	 * The same key is read from this fragment's arguments and written into the new-folder dialog's
	 * arguments.
	 */
	public static final String CURRENTPATH = "CurrentPath";

	/**
	 * Dialog tags let showDialog find and remove an earlier dialog with the same tag before
	 * showing a new one.
	 */
	private static final String NEW_FOLDER_DIALOG = "new_folder_dialog";

	private PathBar mPathBar;
	
	/**
	 * Kept so onPause can hide the keyboard the dialog opened.
	 */
	private CreateNewFolderDialogFragment mNewFragment;

	private static final String SORT_DIALOG = "sort_dialog";

	private boolean mFirstLoadData = false;

	/**
	 * The most recent path-bar load thread; loadDataByPathBar stops it before replacing it.
	 */
	private GetFileListThread mLoadFileListThread;

	public FileBrowserFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	/**
	 * The path, controller and adapter are all set before super.onCreate is called.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			mCurrentPath = bundle.getString(CURRENTPATH);
		}
		// Covers both no arguments and arguments without a "CurrentPath" entry.
		if (mCurrentPath == null) {
			PathHelper pathHelper = new PathHelper(mActivity);
			mCurrentPath = pathHelper.getRootPath();
		}

		if (mCurrentPath != null) {
			Log.d("FileBrowserFragment", "mCurrentPath = " + mCurrentPath);
		}
		mController = new BrowserController(mActivity, this);
		// The adapter gets the controller through getBrowserController, so adapter and fragment
		// share that controller.
		mAdapter = new FileListAdapter(mActivity, getBrowserController());
		
        super.onCreate(savedInstanceState);
	}
    

    /**
     * Returns to a fresh root listing. In selection mode, the reload waits until
     * destroyActionMode's animations have ended. Otherwise it resets and loads at once.
     */
    private void refreshUI(){
        this.setEmptyVisiable(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        if(isSelectEnabled()){
            if(mOppoMultiSelectHelper!=null)
                    mOppoMultiSelectHelper.setOnAnimationsEndListener(new OppoMultiSelectHelper.OnAnimationsEndListener() {
						
						@Override
						public void onAnimationsEnd() {
							Log.v(TAG, "onAnimationsEnd");
							// Counts animation callbacks: the first takes the count to 1 and does
							// nothing, and the second reaches 2. At that point the listener is
							// removed so later animations cannot trigger a reload, and the count
							// is reset.
							mAnimEndCount += 1;
				            if (mAnimEndCount >= 2) {
				                mOppoMultiSelectHelper.setOnAnimationsEndListener(null);
				                mAnimEndCount = 0;
				                resetParam();
				                loadData();
				            }
						}
					});
            // The count is cleared before destroyActionMode so that a leftover value cannot make
            // the first callback fire the reload.
            mAnimEndCount = 0;

            destroyActionMode();
        }else{
             resetParam();
             loadData();
        }
    }

    /**
     * Clears the path and builds a new controller. The path bar, list view and adapter are then
     * pointed at it, because otherwise they would keep using the old controller's path state.
     */
    private void resetParam(){
        mCurrentPath = null;
        mController = new BrowserController(mActivity, this);
        if(mPathBar != null){
            mPathBar.setRootPath(mController.getPathHelper().getRootPath());
            mController.setPathBar(mPathBar);
        }
        if(mListView != null){
            ((FileBrowserListView) mListView).setBrowserController(mController);
            ((FileListAdapter)mAdapter).setBrowserController(mController);
        }
    }
    
    private ViewPagerAdapter.CallBackAction mCallBackAction;
	
	private BroadcastReceiver mBrodcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v(TAG, "onReceive Action =" + action);
			// Broadcasts without a data URI leave path null, and that null is passed on to
			// Utils.isOperateDatabase.
			Uri data = intent.getData();
			String path = null;
	    	if (data != null) {
	    		path = data.getPath();
			}
			Log.v(TAG, "onReceive path = " + path);
            // A mount refreshes only if internal storage reports mounted.
            if(Intent.ACTION_MEDIA_MOUNTED.equals(action)){
                if (isStorageMounted()) {
                    refreshUI();
                }
            } else if(Intent.ACTION_MEDIA_UNMOUNTED.equals(action) ||
                      Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) ||
                      Intent.ACTION_MEDIA_REMOVED.equals(action)){
                    // Removal-type broadcasts refresh only when Utils.isOperateDatabase returns
                    // false for the path and internal storage is still mounted.
                    if(!Utils.isOperateDatabase(context, path)){
                        if (isStorageMounted()) {
                            Log.v(TAG, "Intent.ACTION_MEDIA_BAD_REMOVAL");
                            refreshUI();
                        }
                    }
            }
        }
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Messages that Messager addresses to HANDLER_BROWSER_FRAGMENT are delivered to mHandler.
		MessageDispatcher.register(Messager.HANDLER_BROWSER_FRAGMENT,
				mHandler);
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry a file URI, and a filter with no data scheme does not match
		// intents that have data, so without this line none of the actions would arrive.
		iFilter.addDataScheme("file");
		mActivity.registerReceiver(mBrodcastReceiver, iFilter);
		OppoOptionMenuBar layout;
		// When the view is recreated, the layout built the first time is returned unchanged, so
		// the list, path bar and listeners are set up once per instance.
		if (mOppoOptionMenuBar != null) {
			layout = mOppoOptionMenuBar;
		} else {
			layout = (OppoOptionMenuBar) inflater.inflate(R.layout.file_browser_fragment, null);
			mOppoMultiSelectHelper = new OppoMultiSelectHelper(mActivity, layout);
			if (mAdapter != null) {
				mAdapter.setOppoMultiSelectHelper(mOppoMultiSelectHelper);
			}
			mOppoOptionMenuBar = layout;
			initOppoOptionMenuBar();
			mViewGroup = (ViewGroup) layout.findViewById(R.id.file_list_view_container);
			initEmptyView(layout);
			initListView();
			initSearchingAnimation(layout);
			// Index 0 makes the list the container's first child, so it draws beneath the other
			// children.
			mViewGroup.addView(mListView, 0);
			// Starts the first load, or shows the unmounted message if storage is missing.
			refrushListView(true);
			mForeground = (ImageView) layout.findViewById(R.id.foreground);
			mOppoSearchView = (OppoSearchViewAnim) layout.findViewById(R.id.search);
			mOppoSearchViewHeader = (OppoSearchViewAnimListHeader) layout.findViewById(R.id.search_header);
			mSearchButton = (Button) layout.findViewById(R.id.btn_search);
			mPathBar = (PathBar) layout.findViewById(R.id.path_bar);
			// The path bar is optional in the layout; without it, no path listeners are set and
			// the controller gets no path bar.
			if (mPathBar != null) {
				mPathBar.setRootPath(new PathHelper(mActivity).getRootPath());
				mPathBar.setOnPathClickListener(new OnPathClickListener() {

							@Override
							public void onPathClick(int index) {
								disableItemMoreAnimation();
								// In selection mode, clicking any crumb but the last (the current
								// folder) leaves selection first. For example, with 3 crumbs,
								// index 2 skips this branch and loads directly.
								if(isSelectEnabled()
										&& index < mController.getPathHelper().getCount() - 1){
									// Crumb 0 whose root differs from the internal SD path waits
									// for the two exit animations and then loads crumb 0. Other
									// crumbs cancel selection with cancelAll and load at once.
									if(index == 0 && !new PathHelper(mActivity).getRootPath().equals(Environment.getInternalSdPath(mActivity))){
										mOppoMultiSelectHelper.setOnAnimationsEndListener(new OppoMultiSelectHelper.OnAnimationsEndListener() {
											
											@Override
											public void onAnimationsEnd() {
												mAnimEndCount += 1;
									            if (mAnimEndCount >= 2) {
									                mAnimEndCount = 0;
                                                    mOppoMultiSelectHelper.setOnAnimationsEndListener(null);
									                loadDataByPathBar(0);
									                
									            }
											}
										});
										mAnimEndCount = 0;
		                                destroyActionMode();
									}else{
										cancelAll();
										loadDataByPathBar(index);
									}
		                        }else{
		                        	loadDataByPathBar(index);
		                        }
							}
									
						});

				mPathBar.setOnPathVisibilityListener(new OnPathVisibilityListener() {
					@Override
					public void onPathVisibility(boolean visible) {
					    Log.d(TAG, "onPathVisibility visible = " + visible);
						// While the path bar is hidden and no search is active, the search header
						// and button take its place; otherwise both are hidden.
						mOppoSearchViewHeader.setVisibility(!visible && !isInSearchMode() ? View.VISIBLE: View.GONE);
						mSearchButton.setVisibility(!visible && !isInSearchMode() ? View.VISIBLE: View.GONE);
				        mPathBar.setVisibility(!visible ? View.GONE : View.VISIBLE);
					}
				});

                mController.setPathBar(mPathBar);
			}
			// Runs only on the first build; its result is ignored and this layout is returned.
			super.onCreateView(inflater, container, savedInstanceState);
		}
		return layout;
	}

	/**
	 * The argument is the clicked crumb index, passed to pathItemSelected along with the thread
	 * whose listener puts the finished file list into the adapter.
	 */
	private void loadDataByPathBar(int count) {
		if (mLoadFileListThread != null) {
			mLoadFileListThread.stopThread();
		}
		mLoadFileListThread = new GetFileListThread(mActivity);
		mLoadFileListThread
				.setOnGetFileListListener(new GetFileListListener() {

					public void onExploreCompleted(
							ArrayList<FileWrapper> explores,
							GetFileListThread.RequestTask task) {
						((FileListAdapter)mAdapter).setData(explores);
					}
				});
		mController.pathItemSelected((AdapterDataChangable) mAdapter, count, mLoadFileListThread);
	}

	private void initEmptyView(View layout) {
		mOppoEmptyBottle = (OppoEmptyBottle) layout.findViewById(R.id.emptybottle);
	}

	private void initSearchingAnimation(View layout) {
		mSearchingImageView = (ProgressBar) layout.findViewById(R.id.searching_image);
		mSearchAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.searching_anim);
		mSearchingImageView.setAnimation(mSearchAnimation);
	}

	/**
	 * Only internal SD state is checked; other volumes do not affect this result.
	 */
	private boolean isStorageMounted() {
		return Environment.isInternalSDMounted(mActivity);
	}

	/**
	 * When storage is mounted, the list is shown and loaded if the argument is true or
	 * Utils.getFirstComePosition() returns 2. When it is not mounted, the empty view's unmounted
	 * message replaces the list and the major operations are hidden.
	 */
	private void refrushListView(boolean refrush) {
	    enableItemMoreAnimation();
		if (isStorageMounted()) {
			this.setEmptyVisiable(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			if (refrush || (Utils.getFirstComePosition() == 2)) {
				loadData();
			}
			mFirstLoadData = false;
        } else {
            // The empty message needs the empty view, but the menu bar is hidden whether or not it
            // exists.
            if (mOppoEmptyBottle != null) {
                mListView.setVisibility(View.GONE);
                setEmptyVisiable(View.VISIBLE);
                setEmptyText(R.string.storage_unmounted);
            }
            mOppoOptionMenuBar.setMajorOperationVisibility(View.GONE);
            mOppoOptionMenuBar.invalidateOptionMenuBar();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "FileBrowserFragment:onResume");
		// The list view may not exist yet if no view has been created.
		if (mListView != null) {
		    ((FileBrowserListView)mListView).setListBackToTopVisible(true);
		}
		mFirstLoadData = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Only sends a request; the list view's handler reads the folder for mCurrentPath, which may
	 * be null after resetParam.
	 */
	private void loadData() {
		Messager.send(Messager.MSG_LOAD_DATA, mCurrentPath, Messager.HANDLER_BROWSER_LIST_VIEW);
	}

	@Override
	public void onDestroyView() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, which is caught here and in onDetach because both unregister the same
		// receiver.
		try {
			mActivity.unregisterReceiver(mBrodcastReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Destroys the controller and stops the adapter's thread before the superclass teardown.
		if (mController != null) {
			mController.destroy();
		}
		if (mAdapter != null) {
			mAdapter.destoryThread();
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// If onDestroyView already unregistered the receiver, this call ends in the catch.
		if (mBrodcastReceiver != null) {
			try {
				mActivity.unregisterReceiver(mBrodcastReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
		}
		if (mListView != null) {
			try {
				mListView.unRegisterHandler();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		super.onDetach();
	}

	private void initOppoOptionMenuBar() {
	}
	
	private void setOppoOptionMenuBarEnable(boolean enable) {
		mOppoOptionMenuBar.setEnabled(enable);
	}

	/**
	 * The old dialog is removed and the new one shown in the same transaction. Adding it to the
	 * back stack means popping the stack removes the dialog.
	 */
	private void showDialog(DialogFragment dialogFragment, String tag) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		dialogFragment.show(ft, tag);
	}

	private void initListView() {
		mListView = new FileBrowserListView(this, mHeader);
		mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // No long press while a search is running.
                if(isSearching()){
                    TOAST.SHORT_SHOW(mActivity, R.string.toast_searching);
                    return false;
                }else{
                    String currentPath = mController.getCurrentPath();
                    String rootPath = mController.getPathHelper().getRootPath();
                    // Selection is allowed while searching, below the root, or when the current
                    // folder is the internal SD path. At any other root it returns false.
                    if(isInSearchMode() || !rootPath.equals(currentPath) || currentPath.equals(Environment.getInternalSdPath(mActivity))){
                        if (!isSelectEnabled()) {
                            // Subtracts header rows to get an adapter index; for example, with one
                            // header, list position 3 becomes item 2.
                            setSelectEnabled(true, position - mListView.getHeaderViewsCount());
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

	@Override
	public void setSelectEnabled(boolean enabled) {
		// -1 is passed instead of a list item index, as actionEdit also does.
		setSelectEnabled(enabled, -1);
	}
				
	@Override
	public void setSelectEnabled(boolean enabled, int itemPos) {
	    enableItemMoreAnimation();
		super.setSelectEnabled(enabled, itemPos);
		// On leaving selection, the menu matching the mode is restored and the shared item
		// listener is reattached.
		if (!enabled) {
			if (isInSearchMode()) {
				mOppoOptionMenuBar.setMenuItems(R.menu.file_browser_search_menu);
			} else {
				mOppoOptionMenuBar.setMenuItems(R.menu.file_list_option_menu,
						1);
			}
			mOppoOptionMenuBar.setOnOptionsItemSelectedListener(mOptionsItemSelectedListener);
		}
	}

	@Override
	public void updateOppoOptionMenuBar(boolean isEmpty) {
		boolean enable = true;
		// Menu changes apply only outside selection and search; super is called in every case.
		if (!isSelectEnabled() && !isInSearchMode() && mOppoOptionMenuBar != null) {
		    if (mController != null) {
		        String rootPath = mController.getPathHelper().getRootPath();
	            Log.v(TAG, "updateOptionMenuBar rootPath = " + rootPath);
	            Log.v(TAG, "updateOptionMenuBar currentPath = " + mController.getCurrentPath());
		        // At a root that is not the internal SD path, the major operations are hidden.
		        // Otherwise edit is enabled only for a non-empty list.
		        if (rootPath.equals(mController.getCurrentPath()) && !rootPath.equals(Environment.getInternalSdPath(mActivity))) {
		            mOppoOptionMenuBar.setMajorOperationVisibility(View.GONE);
		        } else {
		            mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
    			    mOppoOptionMenuBar.setMenuItems(R.menu.file_list_option_menu, 1, false);
    			    mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_edit, !isEmpty);
    			    // enable is always true, so this equals !isEmpty; for example, an empty list
    			    // gives false and sort is disabled.
    			    mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_sort, isEmpty ? !enable : enable);
		        }
		    } else {
		        mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
	            mOppoOptionMenuBar.setMenuItems(R.menu.file_list_option_menu, 1, false);
	            mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_edit, !isEmpty);
	            mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_sort, isEmpty ? !enable : enable);
		    }
			mOppoOptionMenuBar.setOnOptionsItemSelectedListener(mOptionsItemSelectedListener);
			mOppoOptionMenuBar.invalidateOptionMenuBar();
		}
		super.updateOppoOptionMenuBar(isEmpty);
	}

	@Override
	public boolean pressBack() {
		// The inherited onBackPressed gets the first chance, for example to leave selection or
		// search.
		if (onBackPressed()) {
			return true;
		}

		if (null == mController) {
			Log.e(TAG, "null == mController");
			return false;
		}

		BackStack backStack = mController.getBackStack();
		if (null == backStack) {
			Log.e(TAG, "pressBack : null == backStack");
			return false;
		}

		// Pops one level and moves the path bar back a step. A popped entry handles the press
		// itself; an empty pop clears the stack and returns false so the caller can handle Back.
		OnBackPressed back = backStack.pop();
		if(mPathBar != null){
			mPathBar.pressBack();
		}
		if (null != back) {
			return back.pressBack();
		} else {
			mController.getBackStack().clear();
		}
		return false;
	}

	private OppoOptionMenuBar.OnOptionsItemSelectedListener mOptionsItemSelectedListener = new OppoOptionMenuBar.OnOptionsItemSelectedListener() {

		@Override
		public boolean onOptionsItemSelected(OppoMenuItem item) {
			// Returns true only for handled items; edit while searching shows a toast and stays
			// unconsumed.
			boolean consumed = false;
			if (item != null) {
				switch (item.getItemId()) {
				case R.id.action_edit:
					if (isSearching()) {
						TOAST.SHORT_SHOW(mActivity, R.string.toast_searching);
						break;
					}
					actionEdit();
					consumed = true;
					break;
				case R.id.action_sort:
					actionSort();
					consumed = true;
					break;
				case R.id.action_new_folder:
					actionNewCreateFolder();
					consumed = true;
					break;
				case R.id.action_storage:
					actionStorage();
					consumed = true;
					break;
				default:
					break;
				}
			}
			return consumed;
		}
	};

	private void actionNewCreateFolder() {
		Bundle bundle = new Bundle();
		// The controller's current path is used, since it follows navigation while mCurrentPath is
		// only the start folder.
		bundle.putString(CURRENTPATH, mController.getCurrentPath());
		mNewFragment = new CreateNewFolderDialogFragment();
		mNewFragment.setArguments(bundle);
		showDialog(mNewFragment, NEW_FOLDER_DIALOG);
		// Forces the soft keyboard open for the focused view so the folder name can be typed.
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mActivity.getCurrentFocus(),InputMethodManager.SHOW_FORCED);
	}
	
    @Override
    public void onPause() {
        super.onPause();
        // Only the last new-folder dialog is tracked, so it alone has its keyboard hidden.
        if(mNewFragment!=null){
			mNewFragment.hideSoftInput();
		}
    }

	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG, "onStart");
		enableItemMoreAnimation();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A load request rebuilds the list and reloads it.
			case Messager.MSG_LOAD_DATA:
				refrushListView(true);
				break;
			case Messager.MSG_UPDATE_LIST:
                // In search mode the current query is rerun; otherwise the update goes to the list
                // view only while storage is mounted.
                if (isInSearchMode()) {
                    mListView.search(mQuery);
                } else {
                    if (isStorageMounted()) {
                        Messager.send(Messager.MSG_UPDATE_LIST, Messager.HANDLER_BROWSER_LIST_VIEW);
                    }
                }
			default:
				break;
			}
		}
	};

	private void actionEdit() {
	    // Enters selection with no item chosen, then redraws the rows for selection mode.
	    setSelectEnabled(true, -1);
		mAdapter.notifyDataSetChanged();
	}

	private void actionSort() {
		SortDialogFragment newFragment = new SortDialogFragment();
		Bundle bundle = new Bundle();
		// Tells the sort dialog it is working for the browser list.
		bundle.putString("record_mode", "browser");
		newFragment.setArguments(bundle);
		showDialog(newFragment, SORT_DIALOG);
		newFragment.setSortCompleteListener(new SortDialogFragment.SortCompleteListener() {
			
			@Override
			public void onSortComplete(int sortBy) {
				// The new sort type is stored on the controller first. Then the search is rerun,
				// or MSG_SORT is sent with sortBy as its first argument.
				mController.setCurrentSortType(sortBy);
				if(isInSearchMode()){
					mListView.search(mQuery);
				}else{
					Messager.send(Messager.MSG_SORT,
							sortBy, 0,
	                        Messager.HANDLER_BROWSER_LIST_VIEW);
				}
			}
		});
	}

	private void actionStorage() {
		Intent intent = new Intent();
		// Opens the activity for this settings action, with "anim_flag" set to true.
		intent.setAction("android.settings.MEMORY_CARD_SETTINGS");
		intent.putExtra("anim_flag", true);
		mActivity.startActivity(intent);
	}

    public OppoListView getListView() {
        // Returns null before the view has been built.
        return mListView != null ? ((OppoListView) mListView) : null;
    }
    
    @Override
	public void onFragmentSelected() {
		// Attaching the menu bar and its visibility listener here and detaching them in
		// onFragmentUnselected keeps the two calls in pairs as pages switch.
		if (mOppoOptionMenuBar != null) {
            mOppoOptionMenuBar.requestFocus();
			mOppoOptionMenuBar.register();
			mOppoOptionMenuBar.addOnMenuVisibilityListener(mOnMenuVisibilityListener);
		}
		Log.v(TAG, "onFragmentSelected");
		displayPopupWindow();
		if (mListView != null) {
		    ((FileBrowserListView)mListView).setListBackToTopVisible(true);
		}
	}

	@Override
	public void onFragmentUnselected() {
		// Reverses onFragmentSelected: unregisters the menu bar, dismisses the popup and hides
		// back-to-top.
		if (mOppoOptionMenuBar != null) {
			mOppoOptionMenuBar.unRegister();
			mOppoOptionMenuBar.removeOnMenuVisibilityListener(mOnMenuVisibilityListener);
		}
		dismissPopupWindow();
		if (mListView != null) {
		    ((FileBrowserListView)mListView).setListBackToTopVisible(false);
		}
	}

    public void setCallBackAction(ViewPagerAdapter.CallBackAction callBackAction) {
        mCallBackAction = callBackAction;
    }
}
