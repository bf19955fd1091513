/*
 * Lets the user browse storage and pick files to add to the safe. A BrowserController holds the
 * current path and a back stack, and FileSelectionListView shows that path through a
 * FileSelectionAdapter. Adapter callbacks refresh the title, the empty view and the OK button. OK
 * saves a copy of the selection through SafeUtils.saveEncrypFileList and returns RESULT_OK. Back
 * returns RESULT_CANCELED, and both close the screen.
 */
package com.oppo.safe.view;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.BrowserController;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.OnBackPressed;
import com.oppo.filemanager.view.mark.UpdateSelectionListener;
import com.oppo.safe.utils.SafeUtils;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoShortCutButton;

import java.util.ArrayList;

/**
 * Activity for selecting files to be added to the safe.
 */
public class FileSelectionActivity extends Activity implements OppoShortCutButton.OnShortCutButtonListener {
    private static final String TAG = "FileSelectionActivity";

    /**
     * Starts at the controller's root path and is re-read from the controller on every resume.
     */
    private String mCurrentPath;
    private ActionBar mActionBar;
    private String mOriginalActionBarTitle;
    private BrowserController mController;
    private ViewGroup mViewGroup;
    private OppoEmptyBottle mOppoEmptyBottle;
    private OppoShortCutButton mOppoShortCutButton;
    private FileSelectionListView mListView;
    private FileSelectionAdapter mListAdapter;
    
    /**
     * Compared against the clicked shortcut button's view id in onShortCutButtonClick.
     */
    private static final int OKBUTTON=1;
    private static final int BACKBUTTON=2;
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mOriginalActionBarTitle=getString(R.string.encryption_file_select_title);   
        mActionBar = getActionBar();
        initActionBar(mOriginalActionBarTitle);       
        setContentView(R.layout.file_selection_layout);
        mViewGroup = (ViewGroup) findViewById(R.id.file_list_view_container);
        mOppoEmptyBottle = (OppoEmptyBottle) findViewById(R.id.emptybottle);
        mOppoShortCutButton = (OppoShortCutButton) findViewById(R.id.file_list_buttons);
        mOppoShortCutButton.setShortButtonListener(this);
        mController = new BrowserController(this,null);
        if (mCurrentPath == null) {
            mCurrentPath =  mController.getPathHelper().getRootPath();
        }
        // The adapter must exist before initListView, which attaches it to the new list view.
        initAdapter();
        initListView(mViewGroup);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The path comes from the controller, so a resume reloads whatever folder the controller
        // last moved to.
        mCurrentPath = mController.getCurrentPath();
        loadData();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            mListView.onDestroy();
        }
        if(mOppoShortCutButton != null)
        {
            mOppoShortCutButton.setShortButtonListener(null);
        }
    }

    /**
     * Rewrite put part of the press back into file list to handle.
     */
    public void onBackPressed() {
        Log.v(TAG,"onBackPressed");
        // Back first goes up through the browse history. The activity closes only when pressBack
        // reports nothing was handled.
        if (mListView != null && pressBack()) {
            return;
        }
        super.onBackPressed();
    }
    
    /**
     * Pops one back-stack entry, and that entry's pressBack result decides the outcome. An empty
     * pop clears the stack and returns false, so the caller falls through to closing.
     */
    private boolean pressBack() {
        boolean pressStatus = false;
        OnBackPressed onBackPressed = mController.getBackStack().pop();
        if (onBackPressed != null) {
            // If the status is not true, mean the stack data is empty,It need
            // clear all data and
            // execute to onBackPressed.
            pressStatus = onBackPressed.pressBack();
        } else {
            mController.getBackStack().clear();
        }
        return pressStatus;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        final int menuId = item.getItemId();
        switch (menuId) {
            case android.R.id.home:
                // The home button behaves like back: it climbs folders first and finishes only
                // when there is nowhere to go.
                if (mListView != null && pressBack()) {
                    break;
                }
                // back to parent activity
                finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private void loadData() {
        // With storage unmounted, the list container is hidden and the empty view shows the
        // storage-disabled message.
        if (Utils.isStorageMounted(this)) {
            if (mListView != null) {
                mListView.loadData(mCurrentPath);    
            }
        } else {
            mViewGroup.setVisibility(View.GONE);
            setEmptyBottleVisible(true);
        }
    }

    private void initActionBar(final String title) {
        Utils.setActionBar(mActionBar);
        mActionBar.setTitle(title);
    }

    private void initListView(final ViewGroup layout) {
        mListView = new FileSelectionListView(this, mController);
        mListView.setFromOtherApp(true);
        mListView.setAdapter(mListAdapter);
        layout.addView(mListView);
    }

    private void initAdapter() {
        mListAdapter = new FileSelectionAdapter(this, mController);
        mListAdapter.setChoiceMode(SelectionAdapter.CHOICE_MODE_MULTIPLE);
        mListAdapter.setUpdateSelectionListener(new UpdateSelectionListener() {
            
            @Override
            public void update() {
                updateActivityTitle();
                if (mListAdapter.getCount() > 0) {
                    setEmptyBottleVisible(false);
                    mViewGroup.setVisibility(View.VISIBLE);
                } else {
                    setEmptyBottleVisible(true);
                    mViewGroup.setVisibility(View.GONE);
                }
                // Every list refresh disables OK until the adapter reports a new state through
                // onUpdateState.
                setOppoShortCutButtonEnable(false);
            }
        });

        mListAdapter.setOnUpdateButtonStateListener(new OnUpdateButtonStateListener() {
            @Override
            public void onUpdateState(boolean state) {
                setOppoShortCutButtonEnable(state);
            }
        });
    }
    
    private void setEmptyBottleVisible(boolean isShow) {
        // The message depends on mount state. The animation starts only when the view was not
        // already shown, so repeated calls do not restart it.
        if (isShow) {
            if (Utils.isStorageMounted(this)) {
                mOppoEmptyBottle.setMessage(R.string.empty_file);
            } else {
                mOppoEmptyBottle.setMessage(R.string.storage_disable);
            }
            if (!mOppoEmptyBottle.isShown()) {
                mOppoEmptyBottle.setVisibility(View.VISIBLE);
                mOppoEmptyBottle.startAnim();    
            }
        } else {
            mOppoEmptyBottle.setVisibility(View.GONE);
        }
    }
    
    private void setOppoShortCutButtonEnable(boolean enable) {
        if (mOppoShortCutButton != null) {
            mOppoShortCutButton.setButtonPositiveEnbale(enable);
        }
    }
    
    /** Update the activity title as the location changes */
    private void updateActivityTitle() {
        final PathHelper pathHelper = mController.getPathHelper();
        String currentPath = mController.getCurrentPath();
        Log.v(TAG, "handleMessage currentPath = " + currentPath);
        if (null == currentPath) {
            Log.e(TAG, "get a empty path, when to uptate FolderPickerActivity's title .");
        } else {
            if (Environment.isSingleSdcard(FileSelectionActivity.this)) {
                if (pathHelper.isRootInternalPath(currentPath)) {
                    mActionBar.setTitle(mOriginalActionBarTitle);
                } else {
                    mActionBar.setTitle(new FileWrapper(currentPath).getName());
                }
            } else {
                if (currentPath.equals(pathHelper.getRootPath())) {
                    mActionBar.setTitle(mOriginalActionBarTitle);
                } else if (pathHelper.isRootInternalPath(currentPath)) {
                    // local storage
                    mActionBar.setTitle(R.string.storage_internal);
                } else if (pathHelper.isRootExternalPath(currentPath)) {
                    // sd
                    mActionBar.setTitle(R.string.storage_external);
                } else {
                    mActionBar.setTitle(new FileWrapper(currentPath).getName());
                }
            }
        }
    }
    @Override
    public void onShortCutButtonClick(View shortcutButton) {
        int buttonID = shortcutButton.getId();
        switch (buttonID) {
        
        case OKBUTTON:
            if(mListAdapter!=null)
            {
                // A clone of the selection list is saved, so later changes to the adapter's
                // selection do not alter what was stored.
                SafeUtils.saveEncrypFileList((ArrayList) mListAdapter.getSelectionArray().clone());
                setResult(Activity.RESULT_OK);
            }
         break;
        case BACKBUTTON:
            setResult(Activity.RESULT_CANCELED);
            break;
        default:
            break;
        }
        // Every button finishes the activity. An unknown id leaves the result unset, which Android
        // reports as RESULT_CANCELED.
        finish();
    }
    
}
