/*
 * Shows the files kept in the safe and opens them on tap, using the adapter, list view, menu bar
 * and multi-select helper fields inherited from MarkEncryptionFileFragment. The list is fetched in
 * the background from EncryptionColumns.FILE_URI on resume (outside select mode) and again after a
 * delete. Tapping a supported file either reopens an existing decrypted copy next to the encrypted
 * file or decrypts it first, then opens it. The opened file's info is kept until the next
 * onResume, when it is handed to RecoverEncryptionFile.addTask. Long press or the Edit menu item
 * switches the list into select mode.
 */
package com.oppo.safe.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.utils.Utils;
import com.oppo.safe.EncryptionFileInfo;
import com.oppo.safe.helper.AsyncFetchData;
import com.oppo.safe.provider.EncryptionColumns;
import com.oppo.safe.task.PermanentDencryptionTask;
import com.oppo.safe.task.RecoverEncryptionFile;
import com.oppo.safe.utils.SafeUtils;
import com.oppo.util.OppoMultiSelectHelper;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.io.File;
import java.util.ArrayList;

public class EncryptionFileBrowserFragment extends MarkEncryptionFileFragment
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
    OppoListView.ScrollMultiChoiceListener
{
    private static final String TAG = "EncryptionFileBrowserFragment";

    /**
     * Taken from RecoverEncryptionFile.getInstance on every resume, so it stays null until the
     * first onResume; onItemClick checks for that.
     */
    private RecoverEncryptionFile mRecoverEncryptionFile;

    /**
     * Info of the file last opened in a viewer. It is queued with mRecoverEncryptionFile on the
     * next onResume and then cleared. A result that arrives in onActivityResult, which runs before
     * onResume, clears it, so nothing is queued on that return.
     */
    private EncryptionFileInfo mCurrentTempDencryptionInfo;

    /**
     * Replaced by a new task on every tap that needs the file decrypted first.
     */
    private PermanentDencryptionTask mPermanentDencryptionTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter is created here, before onCreateView, so onCreateView can hand it the
        // multi-select helper and attach it to the list view.
        mAdapter = new EncryptionFileAdapter(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mOppoOptionMenuBar = (OppoOptionMenuBar) inflater.inflate(R.layout.safe_file_list, null);
        mOppoListView = (OppoListView) mOppoOptionMenuBar.findViewById(R.id.safe_list);
        mOppoEmptyBottle = (OppoEmptyBottle) mOppoOptionMenuBar.findViewById(R.id.empty_bottle);
        mOppoEmptyBottle.setMessage(R.string.empty_file);
        mOppoMultiSelectHelper = new OppoMultiSelectHelper(mActivity, mOppoOptionMenuBar);
        // Send MultiSelectHelper to adapter.
        if (mAdapter != null) {
            mAdapter.setOppoMultiSelectHelper(mOppoMultiSelectHelper);
        }
        initOppoListView();
        super.onCreateView(inflater, container, savedInstanceState);
        return mOppoOptionMenuBar;
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG,"onResume");
        mRecoverEncryptionFile = RecoverEncryptionFile.getInstance(mActivity);
        // In select mode the data is not reloaded, so the rows the user is selecting are not
        // replaced under the selection.
        if (!isSelectEnabled())
        {
            loadData();
        }
        // Queued once and cleared at once, so the same opened file is not added again on a later
        // resume.
        if(mCurrentTempDencryptionInfo != null)
        {
            mRecoverEncryptionFile.addTask(mCurrentTempDencryptionInfo);
            mCurrentTempDencryptionInfo = null;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCurrentTempDencryptionInfo = null;
    }

    private void initOppoOptionMenuBar() {
        mOppoOptionMenuBar.setMenuItems(R.menu.safe_file_list_option, 1);
        mOppoOptionMenuBar.setOnOptionsItemSelectedListener(mOnOptionsItemSelectedListener);
    }

    private void initOppoListView() {
        mOppoListView.setDivider(null);
        mOppoListView.setHeaderDividersEnabled(false);
        mOppoListView.setVerticalFadingEdgeEnabled(true);
        mOppoListView.setOnItemClickListener(this);
        mOppoListView.setOnItemLongClickListener(this);
        mOppoListView.setScrollMultiChoiceListener(this);
        mOppoListView.setAdapter(mAdapter);
    }

    /**
     * Outside select mode, this rebuilds the normal menu and enables Edit only when the list has
     * rows. In select mode only the superclass handles the bar.
     */
    @Override
    protected void updateOppoOptionMenuBar(boolean isEmpty) {
        if (!isSelectEnabled() && null != mOppoOptionMenuBar) {
            mOppoOptionMenuBar.setMajorOperationVisibility(View.VISIBLE);
            initOppoOptionMenuBar();
            if (isEmpty) {
                mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_edit, false);
            } else {
                mOppoOptionMenuBar.setMenuItemEnabled(R.id.action_edit, true);
            }
            mOppoOptionMenuBar.invalidateOptionMenuBar();
        }
        super.updateOppoOptionMenuBar(isEmpty);
    }

    /**
     * Each call starts a new fetch. When it completes, the returned list replaces the adapter's
     * data. If the adapter is gone by then, the result is dropped.
     */
    private void loadData() {
        AsyncFetchData asyncFetchData = new AsyncFetchData(mActivity);
        asyncFetchData.setFetchRequest(new AsyncFetchData.RequestTask(EncryptionColumns.FILE_URI));
        asyncFetchData.setOnFetchDataCompleteListener(new AsyncFetchData.OnFetchDataCompleteListener() {
            @Override
            public void onFetchDataComplete(ArrayList<EncryptionFileInfo> list) {
                if (mAdapter != null) {
                    ((EncryptionFileAdapter) mAdapter).setData(list);
                }
            }
        });
        asyncFetchData.start();
    }

    /**
     * Called by the list during a scroll-driven multi-choice gesture. It only toggles the row's
     * selection.
     */
    public void onItemTouch(int position, View view) {
        switchItemSelection(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In select mode a tap only toggles that row. Otherwise it tries to open the file.
        if (isSelectEnabled()) {
            switchItemSelection(position);
        } else {
            EncryptionFileInfo info = (EncryptionFileInfo)mAdapter.getItem(position);
            // Only original file types accepted by SafeUtils.openEncryptionFile are opened. Other
            // types get a short toast instead.
            if(SafeUtils.openEncryptionFile(info.getOriginalFileType()))
            {
                String path;
                String ext;
                // A decrypted copy is reused only when RecoverEncryptionFile reports the info as
                // usable and the copy exists on disk. Otherwise the code falls through to
                // decrypting the file again.
                if(mRecoverEncryptionFile != null &&mRecoverEncryptionFile.isCanUsed(info))
                {
                     path = SafeUtils.getEncryptionPath(info.getRootPath(), info.getEncryptionName());
                     // The extension is taken from the last dot of the original path, dot
                     // included. For example, "/sdcard/a/report.pdf" gives ".pdf", so the copy is
                     // the encryption path plus ".pdf".
                     ext =info.getOriginalPath().substring(info.getOriginalPath().lastIndexOf("."));
                    Log.v(TAG,"onItemClick path = " + path + ext);
                    File file = new File( path + ext);
                    if(file.exists())
                    {
                        mCurrentTempDencryptionInfo = info;
                        Utils.openFile(mActivity, 
                                new FileWrapper(path + ext),
                                null, false);
                        return;
                       }
                 }
                // The completion listener builds the same path-plus-extension name, opens it, and
                // records the info so it is queued on the next resume.
                mPermanentDencryptionTask = new PermanentDencryptionTask(mActivity);
                mPermanentDencryptionTask
                        .setOnPermanentDencryptionCompleteListener(new PermanentDencryptionTask.OnPermanentDencryptionCompleteListener() {

                            @Override
                            public void onComplete(EncryptionFileInfo info) {
                                if(info != null)
                                {
                                    Log.v(TAG,"onDencryptionConplete");
                                    String path = SafeUtils.getEncryptionPath(info.getRootPath(), info.getEncryptionName());
                                    String ext =info.getOriginalPath().substring(info.getOriginalPath().lastIndexOf("."));
                                    Utils.openFile(mActivity,new FileWrapper(path + ext),null, false);
                                    mCurrentTempDencryptionInfo = info;

                                }
                                
                            }
                        });
                // The task is started only if it accepted the file.
                if (mPermanentDencryptionTask.addDecryptionTask(info)) {
                    mPermanentDencryptionTask.start();
                }

            } else {
                Toast.makeText(mActivity, R.string.encryption_no_support_open, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A long press enters select mode with the pressed row. Returning true consumes the gesture,
     * so no item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isSelectEnabled()) {
            setSelectEnabled(true, position);
        }
        return true;
    }

    /**
     * Passes -1 as the position, so no row is named when the mode changes this way.
     */
    @Override
    public void setSelectEnabled(boolean mode) {
        setSelectEnabled(mode, -1);
    }

    @Override
    public void setSelectEnabled(boolean mode, int position) {
        super.setSelectEnabled(mode, position);
        // Leaving select mode restores the normal option menu items.
        if (!mode) {
            initOppoOptionMenuBar();
        }
    }

    @Override
    protected void onDeleteComplete() {
        super.onDeleteComplete();
        // Reloads the list so deleted entries disappear.
        loadData();
    }

    /*
     * Handles the option menu bar items.
     */
    private OppoOptionMenuBar.OnOptionsItemSelectedListener mOnOptionsItemSelectedListener =
    new OppoOptionMenuBar.OnOptionsItemSelectedListener()
    {
        @Override
        public boolean onOptionsItemSelected(OppoMenuItem item) {
            // Edit enters select mode. Add file starts FileSelectionActivity with request code 2;
            // its result only reaches onActivityResult, which clears the pending info. Modify
            // password opens SafeSettings. The listener always returns false.
            final int menuId = item.getItemId();
            switch (menuId) {
                case R.id.action_edit:
                    setSelectEnabled(true);
                    break;
                case R.id.action_add_file:
                    Intent intent = new Intent();
                    intent.setClass(mActivity, FileSelectionActivity.class);
                    startActivityForResult(intent, 2);
                    break;
                case R.id.action_modify_password:
                    intent = new Intent();
                    intent.setClass(mActivity, SafeSettings.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            return false;

        }
        };
}
