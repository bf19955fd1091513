/*
 * Shows the cloud service's upload and download tasks in a list and lets the user pause, resume,
 * retry, reopen, delete or bulk-control them. While the activity is resumed, refreshlist(true)
 * asks CloudServiceHelper.getTaskList for the tasks, and mCallbackLoop posts MSG_REFRESH_LIST to
 * mHandler one second later, which forms a polling loop that onPause stops. One-shot refreshes
 * after a user action go through mCallback instead. Each callback reverses the returned list into
 * mTaskLinkedList, which the inner adapter shares, so list positions, button ids and context-menu
 * group ids all index that same reversed list. Bulk actions run on worker threads that read
 * mTaskList and report back through mHandler, which also builds the confirmation dialog on the
 * main thread.
 */
package com.oppo.filemanager.view.networkdisk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nearme.cs.CloudServiceHelper;
import com.nearme.cs.DownloadTask;
import com.nearme.cs.Task;
import com.nearme.cs.TaskListener;
import com.oppo.filemanager.BaseActivity;
import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.ScanFile;
import com.oppo.filemanager.dlna.helper.TypeHelper;
import com.oppo.filemanager.utils.Utils;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Activity that is also the list's item-click listener, and initContentView registers it as the
 * context-menu builder too.
 */
public class NetdiskTransferManager extends BaseActivity implements AdapterView.OnItemClickListener{
    /**
     * Handler message. arg1 0 gives a one-shot refresh through mCallback; arg1 1 gives a refresh
     * through mCallbackLoop, which schedules the next one itself.
     */
    public static final int MSG_REFRESH_LIST = 1;
    /**
     * Handler message sent by clearAllTask when a task is in progress, so the confirmation dialog
     * is built on the handler's thread rather than on the worker.
     */
    public static final int MSG_CLEAR_ALL_TASK_ALERT = 2;
    /**
     * Delay in milliseconds between polling refreshes, and before the retry after a failed
     * getTaskList call.
     */
    public static final int UPDATE_PROGRESS_DURATION = 1000;
    private static String TAG = "NetdiskTransferManager";
    private OppoOptionMenuBar mOppoOptionMenuBar;
    /**
     * Ids 0, 1 and 2 are matched by onOptionsItemSelected. Id 0 is also the item id of the single
     * context-menu entry, which onContextItemSelected handles without reading the id.
     */
    public static final int NETDISK_CLEAR_ALL_TASK = 0;
    public static final int NETDISK_PAUSE_ALL_TASK = 1;
    public static final int NETDISK_CONTINUE_ALL_TASK = 2;
    public Context mContext;
    public ListView mListView;
    public NetworkTransferFileListAdapter mNetworkTransferFileListAdapter;
    private OppoEmptyBottle mOppoEmptyBottle;
    /**
     * Latest list as returned by the service, in service order; the bulk-action worker threads
     * read it.
     */
    private ArrayList<Task> mTaskList = null;
    /**
     * True only between onResume and onPause. It is volatile so the value written there is seen by
     * whichever thread runs the callback or the handler.
     */
    private volatile boolean mLoopActive = false;
    /**
     * Reversed copy of mTaskList, and the adapter holds this same object, so its positions match
     * those used in onItemClick and the context menu. A null response leaves the previous copy in
     * place.
     */
    LinkedList<Task> mTaskLinkedList = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
		Utils.setActionBar(getActionBar());
        initContentView();
        // The adapter must exist before the first refresh, because both callbacks skip the view
        // update while it is null.
        mNetworkTransferFileListAdapter = new NetworkTransferFileListAdapter(this);
        mListView.setAdapter(mNetworkTransferFileListAdapter);
        // mLoopActive is still false here, so this first response schedules no further poll;
        // onResume starts the loop.
        refreshlist(true);
        
        Utils.showOverflowMenuButton(this, true);
    }
    /**
     * Callback for the polling path. It updates the list and, only while the activity is resumed,
     * schedules the next refresh.
     */
    private com.nearme.cs.Callback<ArrayList<Task>> mCallbackLoop = new com.nearme.cs.Callback<ArrayList<Task>>() {
        @Override
        public void onSuccess(ArrayList<Task> rspMsg) {
            mTaskList = rspMsg;
            if (mTaskList != null) {
                mTaskLinkedList = new LinkedList<Task>();
                int count = mTaskList.size();
                for (int i = 0; i < count; ++i) {
                    // addFirst reverses the order, so a service list [A, B, C] becomes [C, B, A]
                    // on screen.
                    mTaskLinkedList.addFirst(mTaskList.get(i));
                }
            }
            if (null != mNetworkTransferFileListAdapter) {
                mNetworkTransferFileListAdapter.setTaskList(mTaskLinkedList);
                mNetworkTransferFileListAdapter.notifyDataSetChanged();
                // Visibility follows mTaskList, not mTaskLinkedList, so a null response shows the
                // empty view and disables the menu bar.
                if((mTaskList!=null)&&(mTaskList.size() > 0)){
                    mListView.setVisibility(View.VISIBLE);
                    // Uses the variant without animation, so the once-a-second polling never
                    // starts the empty-bottle animation.
                    setEmptyViewVisible(View.GONE);
                    mOppoOptionMenuBar.setEnabled(true);
                }
                else{
                    mListView.setVisibility(View.GONE);
                    setEmptyViewVisible(View.VISIBLE);
                    mOppoOptionMenuBar.setEnabled(false);
                }
            }   
            // Checked after the view update, so a response arriving after onPause still updates
            // the list but does not restart the loop.
            if (!mLoopActive) return;
            // Dropping any queued refresh first leaves only this one pending, even when onResume
            // and an earlier callback both scheduled one.
            mHandler.removeMessages(MSG_REFRESH_LIST);
            Message msg = new Message();
            msg.what = MSG_REFRESH_LIST;
            // arg1 = 1 makes the handler call refreshlist(true), which closes the loop.
            msg.arg1 = 1;
            mHandler.sendMessageDelayed(msg, UPDATE_PROGRESS_DURATION);
        }
    };
    /**
     * Callback for one-shot refreshes after a user action. It does the same list update as
     * mCallbackLoop but never schedules another refresh.
     */
    private com.nearme.cs.Callback<ArrayList<Task>> mCallback = new com.nearme.cs.Callback<ArrayList<Task>>() {
        @Override
        public void onSuccess(ArrayList<Task> rspMsg) {
            mTaskList = rspMsg;
            if (mTaskList != null) {
                mTaskLinkedList = new LinkedList<Task>();
                int count = mTaskList.size();
                for (int i = 0; i < count; ++i) {
                    mTaskLinkedList.addFirst(mTaskList.get(i));
                }
            }
            if (null != mNetworkTransferFileListAdapter) {
                mNetworkTransferFileListAdapter.setTaskList(mTaskLinkedList);
                mNetworkTransferFileListAdapter.notifyDataSetChanged();
                if((mTaskList!=null)&&(mTaskList.size() > 0)){
                    mListView.setVisibility(View.VISIBLE);
                    setEmptyViewVisible(View.GONE);
                    mOppoOptionMenuBar.setEnabled(true);
                }
                else{
                    mListView.setVisibility(View.GONE);
                    setEmptyViewVisible(View.VISIBLE, true); //add for animation
                    mOppoOptionMenuBar.setEnabled(false);
                }
            }   
        };
    };
    /**
     * flag true selects the polling callback and false the one-shot callback; the result arrives
     * asynchronously through the chosen callback.
     */
    private void refreshlist(boolean flag){
        com.nearme.cs.Callback<ArrayList<Task>> ft = (flag) ? mCallbackLoop : mCallback;
        try{
            CloudServiceHelper.getTaskList(ft);
        }
        catch(Exception e){
            Log.e(TAG, "getTaskList error: " + e.getMessage());
            // If the request itself throws, the polling callback never runs, so the next poll is
            // scheduled here to keep the loop alive while resumed. One-shot failures are only
            // logged.
            if (flag && mLoopActive) {
                mHandler.removeMessages(MSG_REFRESH_LIST);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REFRESH_LIST, 1, 0), UPDATE_PROGRESS_DURATION);
            }
        }
    }
    private void initContentView() {
        // The option menu bar inflated from the layout is the content root, so the list and the
        // empty bottle are looked up inside it and the bar can be enabled or disabled as a whole.
        mOppoOptionMenuBar = (OppoOptionMenuBar) getLayoutInflater().inflate(R.layout.network_disk_transfer_filelist, null);
        setContentView(mOppoOptionMenuBar);
        initOppoOptionMenuBar();
        mListView = (ListView) findViewById(R.id.list);
        mListView.setVerticalScrollBarEnabled(true);
        mListView.setTextFilterEnabled(true);
        mListView.setOnItemClickListener(this);
        // The activity itself builds the menu in onCreateContextMenu.
        mListView.setOnCreateContextMenuListener(this);

        mOppoEmptyBottle = (OppoEmptyBottle)findViewById(R.id.emptybottle);
        mOppoEmptyBottle.setMessage(R.string.empty_file);
        // Until the first response arrives, the screen shows the empty state with the menu bar
        // disabled.
        mListView.setVisibility(View.GONE);
        mOppoOptionMenuBar.setEnabled(false);
        //first entry, need animation
        setEmptyViewVisible(View.VISIBLE, true);
    }
    /**
     * Changes visibility only, with no animation; the polling callback uses it.
     */
    private void setEmptyViewVisible(int visible){
        mOppoEmptyBottle.setVisibility(visible);
    }
    
    /**
     * @param visible empty bottle's visible status
     * @param isShowAnim show empty bottle animation
     */
    private void setEmptyViewVisible(int visible, boolean isShowAnim) {
        mOppoEmptyBottle.setVisibility(visible);
        // The animation starts only when the bottle is being shown; hiding it with isShowAnim true
        // just hides it.
        if (visible == View.VISIBLE && isShowAnim) {
            mOppoEmptyBottle.startAnim();
        }
    }

    /**
     * Wires the bar's three items to the same bulk actions as onOptionsItemSelected, each wrapped
     * so a failure is only logged. The listener returns true for any item, handled or not.
     */
    private void initOppoOptionMenuBar(){
        if(mOppoOptionMenuBar !=null){
            mOppoOptionMenuBar.setMenuItems(R.menu.netdisk_transfer_list_option);
            mOppoOptionMenuBar.invalidateOptionMenuBar();
            mOppoOptionMenuBar.setOnOptionsItemSelectedListener(new OppoOptionMenuBar.OnOptionsItemSelectedListener() {
                @Override
                public boolean onOptionsItemSelected(OppoMenuItem item){
                    int id = item.getItemId();
                    switch(id){
                    case R.id.action_clear_task:
                        try {
                            clearAllTask();
                        } catch (Exception e) /* catch all exception */{
                            Log.e(TAG, "clearAllTask error: " + e.getMessage());
                        }
                        break;
                    case R.id.action_pause_task:
                        try {
                            pauseAllTask();
                        } catch (Exception e)/* catch all exception*/ {
                            Log.e(TAG, "pauseAllTask error: " + e.getMessage());
                        }
                        break;
                    case R.id.action_continue_task:
                        try {
                            continueAllTask();
                        } catch (Exception e)/* catch all exception*/ {
                            Log.e(TAG, "continueAllTask error: " + e.getMessage());
                        }
                        break;
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the request, so the polling callback reschedules itself when this response
        // arrives.
        mLoopActive = true;
        refreshlist(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLoopActive = false;
        // Removing the queued refresh stops the loop. A response already in flight still updates
        // the list, but it sees the flag false and does not schedule another.
        mHandler.removeMessages(MSG_REFRESH_LIST);
    }

    public void onItemClick(AdapterView<?> parent, View view, final int position,
            long id) {
        // Ignores clicks that arrive while the list is null, empty, or shorter than a stale
        // position.
        if ((mTaskLinkedList == null) || (mTaskLinkedList.size() == 0) || (position >= mTaskLinkedList.size())) {
            return;
        }

        Task task = mTaskLinkedList.get(position);
        int state = task.getCurrentState();
        int action = task.getType();
        final String name = task.getFileName();
        final String localPath = task.getLocalPath();
        final String absluteRemotePath = task.getRemotePath();
        // The remote path is made relative before it is used to build a new DownloadTask.
        final String remotePath = NetdiskBrowserFragment.getRelativePath(absluteRemotePath);
        // Final copy so the dialog's click listener can reach the task.
        final Task task_final = task;
        Log.d(TAG, "onItemClick: localPath = " + localPath + "; remotePath = " + remotePath);

        try {
            // Branches on the states labelled in getView. Failed asks to retry, a completed
            // download is opened or downloaded again, paused is resumed, and waiting or in
            // progress is paused; any other state only reaches the refresh below.
            if (state == 106) {
                // failed: ask to restart the task
                new AlertDialog.Builder(mContext)
                        .setTitle(name)
                        .setMessage(R.string.netdisk_retry_failed_task_query)
                        .setPositiveButton(R.string.netdisk_download_file_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Log.d(TAG, "restartTask: localPath = " + localPath + "; remotePath = " + remotePath);
                                        // The transfer service is started before the task is
                                        // restarted.
                                        startService(new Intent(NetdiskTransferManager.this, NetdiskTransferService.class));
                                        CloudServiceHelper.startTask(task_final.getTaskId());
                                    }
                                }).setNegativeButton(R.string.netdisk_download_file_cancel, null).show();
            } else if (state == 110) {
                // completed download: open the local file
                if (action == 1 || action == 3) {
                    // Only download tasks (type 1 or 3) open a local file; a completed upload does
                    // nothing on click.
                    FileWrapper file = new FileWrapper(localPath);
                    Log.d(TAG, "onItemClick file path = " + localPath);
                    // A path that exists but is a directory falls into the else branch, and
                    // because it exists, nothing happens.
                    if (file.exists() && !file.isDirectory()) {
                        Log.d(TAG, "this file is exist in NETDISK_DOWNLOAD_PATH");
                        int type = TypeHelper.getTypeByPath(localPath);
                        // Files of these two TypeHelper type codes are not opened; a short toast
                        // is shown instead.
                        if ((type == 536870912) || (type == 1073741824)) {
                            String toast_msg = this.getResources().getString(R.string.netdisk_unsupport_file_text);
                            Toast.makeText(this, toast_msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Utils.openFile(mContext, file, null, false);
                    } else {
                        if (!file.exists()) {
                            // file is gone: offer to download it again
                            new AlertDialog.Builder(mContext)
                                    .setTitle(name)
                                    .setMessage(R.string.netdisk_file_moved_query)
                                    .setPositiveButton(R.string.netdisk_download_file_confirm,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Log.d(TAG, "DownloadTask: localPath = " + localPath + "; remotePath = " + remotePath);
                                                    // The old task is removed, and a new DownloadTask
                                                    // with the same local path and the relative remote
                                                    // path is started. It reports through listener, so
                                                    // completion triggers a scan and errors show a
                                                    // toast.
                                                    CloudServiceHelper.removeTask(task_final.getTaskId());
                                                    startService(new Intent(NetdiskTransferManager.this, NetdiskTransferService.class));
                                                    Task task = new DownloadTask(localPath, remotePath, listener);
                                                    CloudServiceHelper.startTask(task);
                                                }
                                            }).setNegativeButton(R.string.netdisk_download_file_cancel, null).show();
                        }
                    }
                }
            } else if (state == 105) {
                // paused: resume
                startService(new Intent(this, NetdiskTransferService.class));
                // Both this refresh and the one after the try run on this path, each through
                // mCallback.
                CloudServiceHelper.startTask(task.getTaskId());
                refreshlist(false);
            } else if ((state == 100) || (state == 104)) {
                // waiting or in progress: pause
                CloudServiceHelper.pauseTask(task.getTaskId());
                refreshlist(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after every branch except the early return for unsupported files, including after
        // an exception, so the row shows the updated state.
        refreshlist(false);
    }
    /*
     * use handle as msg is send from other thread
     */
    Handler mHandler = new Handler() {
        // Created in a field initializer, so it is bound to the looper of the thread constructing
        // the activity. Worker threads and callbacks post here to touch views and show dialogs.
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage runs the default handling first; the switch below does the
            // work for both message types.
            super.dispatchMessage(msg);
            switch (msg.what) {
            case MSG_REFRESH_LIST:
                try {
                    // arg1 picks the callback: 0 for a one-shot refresh after a bulk action, 1 to
                    // continue polling.
                    if (msg.arg1 == 0) {
                        refreshlist(false);
                    } else if(msg.arg1 == 1) {
                        refreshlist(true);
                    }
                } catch (Exception e) /* catch all exception */{
                }
                break;
            case MSG_CLEAR_ALL_TASK_ALERT:
                try {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.netdisk_clear_all_task)
                            .setMessage(R.string.netdisk_clear_all_task_query)
                            .setPositiveButton(R.string.netdisk_download_file_confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            // removeAllTask runs off the main thread, and the
                                            // refresh is posted back through the handler once it
                                            // returns.
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    CloudServiceHelper.removeAllTask(null);
                                                    Message msg = new Message();
                                                    msg.what = MSG_REFRESH_LIST;
                                                    msg.arg1 = 0;
                                                    mHandler.sendMessage(msg);                                            
                                                }
                                            }).start();
                                        }
                                    })
                            .setNegativeButton(R.string.netdisk_download_file_cancel, null)
                            .show();
                } catch (Exception e) /* catch all exception */{
                }
                break;
            }
        }; 
    };
    /**
     * Adapter over the shared reversed list; each row's button pauses or resumes its task.
     */
    private class NetworkTransferFileListAdapter extends BaseAdapter  implements View.OnClickListener {
        private LayoutInflater mInflater;
        /**
         * Same object as the activity's mTaskLinkedList, which setTaskList replaces by reference.
         */
        private LinkedList<Task> mTaskList;

        public NetworkTransferFileListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        public void setTaskList(LinkedList<Task> taskList){
            mTaskList = taskList;
        }

        public int getCount() {
            return (mTaskList == null) ? 0 : mTaskList.size();
        }

        public Object getItem(int position) {
            return (mTaskList == null) ? null : mTaskList.get(position);
        }

        public long getItemId(int position) {
            // The id equals the position, and onCreateContextMenu relies on this when it reads
            // info.id as a list index.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.network_disk_transfer_fileitem, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.detailSize = (TextView) convertView.findViewById(R.id.detail_size);
                holder.detailProgress = (TextView) convertView.findViewById(R.id.detail_progress);
                holder.detailState = (TextView) convertView.findViewById(R.id.detail_state);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.downloadButton = (Button) convertView.findViewById(R.id.download_button); //downloadButton onclick event
                // The adapter is the click listener for every button and tells rows apart by the
                // view id set below.
                holder.downloadButton.setOnClickListener(this);
                Log.d(TAG, "holder.downloadButton.setId: position = " + position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reset on every bind, for new and recycled rows alike, so a reused row's button id
            // points at its current position, which onClick uses as a list index.
            holder.downloadButton.setId(position); //position is item position

            Task task = (Task) getItem(position);
            if (task == null) {
                convertView = null;
            } else {
                // set name
                final String name = task.getFileName();
                long load_size = task.getOffset();  //include download,upload
                long file_size = task.getSize();    //include download,upload
                final int state = task.getCurrentState();
                final int action = task.getType();
                Log.d(TAG, "[" + position + "] taskId = " + task.getTaskId()
                                    + "; action = " + action + "; state = " + state
                                    + "; load_size = " + load_size + "; file_size = " + file_size);
                // Clamps so the shown progress never exceeds 100%: an offset of 3000 with a size
                // of 2000 becomes 3000/3000.
                if (file_size < load_size) {
                    file_size = load_size;
                }
                // A completed task always shows its full size as loaded, whatever offset the
                // service reports.
                if ((state == 110)) {
                    load_size = file_size;
                }
                String detail_load_size = Utils.byteCountToDisplaySize(load_size);
                String detail_file_size = Utils.byteCountToDisplaySize(file_size);
                String detailSize = detail_load_size + "/" + detail_file_size;
                String detailProgress;

                if (file_size != 0) {
                    // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
                    // 51200 / 2048 = 25%.
                    detailProgress = String.valueOf((100 * load_size) / file_size) + "%";
                } else {
                    // A zero size would divide by zero, so 0% is shown.
                    detailProgress = "0%";
                }

                holder.name.setText(name);
                holder.detailSize.setText(detailSize);
                holder.detailProgress.setText(detailProgress);
                if ((action == 1 || action == 3)) {
                    holder.icon.setImageResource(R.drawable.download_icon);
                } else if (action == 0 || action == 2){
                    holder.icon.setImageResource(R.drawable.upload_icon);
                }
                // Hidden by default, so states outside the switch, and recycled rows in those
                // states, show no button.
                holder.downloadButton.setVisibility(View.GONE);
                switch (state) {
                case 105: // paused
                    holder.detailState.setText(R.string.netdisk_task_state_paused);
                    // A paused row's button resumes the task, while waiting and in-progress rows
                    // get the pause icon.
                    holder.downloadButton.setBackgroundResource(R.drawable.online_filemanager_transfer_icon);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.detailProgress.setVisibility(View.VISIBLE);
                    break;
                case 100: // waiting
                    holder.detailState.setText(R.string.netdisk_task_state_waitting);
                    holder.downloadButton.setBackgroundResource(R.drawable.online_filemanager_pause_icon);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.detailProgress.setVisibility(View.VISIBLE);
                    break;
                case 104: // in progress
                    if (action == 1 || action == 3) {
                        holder.detailState.setText(R.string.netdisk_task_state_downloading);
                    } else if (action == 0 || action == 2) {
                        holder.detailState.setText(R.string.netdisk_task_state_uploading);
                    }
                    holder.downloadButton.setBackgroundResource(R.drawable.online_filemanager_pause_icon);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.detailProgress.setVisibility(View.VISIBLE);
                    break;
                case 110: // completed
                    holder.detailState.setText(R.string.netdisk_task_state_completed);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.detailProgress.setVisibility(View.VISIBLE);
                    holder.detailSize.setText(detailSize);
                    // Needed when the size is zero, where the computation above yields 0%;
                    // otherwise the clamp already gives 100%.
                    holder.detailProgress.setText("100%");
                    break;
                case 106: // failed
                    holder.detailState.setText(R.string.netdisk_task_state_failed);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.detailProgress.setVisibility(View.VISIBLE);
                    break;
                }
            }
            return convertView;
        }

        /**
         * Caches a row's child views in the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView name;
            TextView detailSize;
            TextView detailProgress;
            TextView detailState;
            ImageView icon;
            Button downloadButton;
        }
        /**
         * Pauses or resumes the task whose position is stored as the button's id.
         */
        public void onClick(View v) {
            Log.d(TAG, "onClick");
            // The position comes from the id set in getView and indexes this adapter's list.
            int position = v.getId();
            Log.d(TAG, "position = " + position);
            
            Task task = mTaskList.get(position);
            int state = task.getCurrentState();
            long taskId = task.getTaskId();
            Log.d(TAG, "state = " + state + "; taskId = " + taskId);
            // Mirrors the click actions in onItemClick: waiting or in progress pauses, and paused
            // resumes with the service started first. Other states change nothing but still
            // refresh.
            if ((state == 100) || (state == 104)) {
                Log.d(TAG, "onClick: call CloudServiceHelper.pauseTask: " + task.getTaskId());
                CloudServiceHelper.pauseTask(task.getTaskId());
            } else if (state == 105) {
                // start this task
                    Log.d(TAG, "onClick: call CloudServiceHelper.startTask: " + task.getTaskId());
                    startService(new Intent(NetdiskTransferManager.this, NetdiskTransferService.class));
                    CloudServiceHelper.startTask(task.getTaskId());
            }
            
            refreshlist(false);
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued refresh so no poll is issued for a destroyed activity.
        mHandler.removeMessages(MSG_REFRESH_LIST);
    }
    public void finish() {
        super.finish();
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // Only adapter-view menus carry a row; any other menu info makes the cast fail, and no
            // menu is built.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        // info.id equals the position because getItemId returns it.
        int position = (int) info.id;
        if ((position < 0) || (mTaskLinkedList == null) || (position >= mTaskLinkedList.size())) {
            Log.e(TAG, "NetdiskTransferManager: onCreateContextMenu invalid value!!!");
            return;
        }
        Task task = mTaskLinkedList.get(position);
        String fileName = task.getFileName();
        menu.setHeaderTitle(fileName);
        // The position is stored as the group id, which onContextItemSelected reads back to find
        // the task to delete.
        menu.add(position, NETDISK_CLEAR_ALL_TASK, 0,R.string.menu_file_list_delete);
    }
    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        // the group id holds the task position
        int groupId = aItem.getGroupId();
        try {
            // The list may have changed since the menu opened; an out-of-range index or any other
            // failure is logged, and the refresh still runs.
            Task task = mTaskLinkedList.get(groupId);
            CloudServiceHelper.removeTask(task.getTaskId());
        } catch (Exception e) /* catch all exception */{
            Log.e(TAG, "onContextItemSelected: removeTask error: " + e.getMessage());
        }
        refreshlist(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for home; the three bulk ids run their action but still return false.
        int id = item.getItemId();
        Log.d(TAG, "onOptionsItemSelected item = " + id);
        switch(id) {
        case NETDISK_CLEAR_ALL_TASK:
            try {
                clearAllTask();
            } catch (Exception e)/* catch all exception*/ {
                Log.e(TAG, "clearAllTask error: " + e.getMessage());
            }
            break;
        case NETDISK_PAUSE_ALL_TASK:
            try {
                pauseAllTask();
            } catch (Exception e) /* catch all exception */{
                Log.e(TAG, "pauseAllTask error: " + e.getMessage());
            }
            break;
        case NETDISK_CONTINUE_ALL_TASK:
            try {
                continueAllTask();
            } catch (Exception e) /* catch all exception */{
                Log.e(TAG, "continueAllTask error: " + e.getMessage());
            }
            break;
        case android.R.id.home:
            finish();
            return true;
        }
        return false;
    }

    /**
     * The scan and the removal run on a worker thread, which reads mTaskList as it stood when
     * run() began.
     */
    private void clearAllTask(){
        try {
            new Thread(new Runnable() {
                public void run() {
                    // Local reference, so a refresh that swaps mTaskList during the loop does not
                    // affect this pass.
                    final ArrayList<Task> taskList = mTaskList;
                    if((taskList == null) || (taskList.size() == 0)){
                        return;
                    }
                    int count = taskList.size();
                    Log.d(TAG, "--------- pauseAllTask count = " + count);
                    /*
                     * A task in progress needs the user's confirmation before all tasks are removed
                     */
                    boolean isHasUnderwayTask = false;
                    for (Task task : taskList) {
                        // Any task in progress (104) diverts to the confirmation dialog; waiting,
                        // paused, failed or completed tasks alone are removed without asking.
                        if (task.getCurrentState() == 104) {
                            isHasUnderwayTask = true;
                            break;
                        }
                    }
                    if(isHasUnderwayTask) {  //there have PROGRESSING task
                        // The dialog is built on the handler's thread, so the worker only posts a
                        // message.
                        mHandler.sendEmptyMessage(MSG_CLEAR_ALL_TASK_ALERT);
                        return;
                    }
                    
                    CloudServiceHelper.removeAllTask(null);
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_LIST;
                    msg.arg1 = 0;
                    // arg1 0 gives a one-shot refresh and leaves the polling loop as it was.
                    mHandler.sendMessage(msg);
                }
            }).start();
        } catch (Exception e) /* catch all exception */{
            e.printStackTrace();
        }
    }
    /**
     * Pauses tasks with one service call on a worker thread, and does nothing when the last known
     * list is null or empty.
     */
    private void pauseAllTask() { 
        try{
            new Thread(new Runnable() {
                public void run() {
                    final ArrayList<Task> taskList = mTaskList;
                    if ((taskList == null) || (taskList.size() == 0)) {
                        return;
                    }
                    int count = taskList.size();
                    Log.d(TAG, "--------- pauseAllTask count = " + count);
                    // mTaskList is used only to skip this call when no tasks were seen; the call
                    // itself takes no list.
                    CloudServiceHelper.pauseAllTask();
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_LIST;
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                }
            }).start();
        } catch (Exception e) /* catch all exception */{
            e.printStackTrace();
        }
    }
    /**
     * Restarts each paused or failed task one by one on a worker thread, and starts the transfer
     * service only when at least one was restarted.
     */
    private void continueAllTask(){
        try{
            new Thread(new Runnable() {
                public void run() {
                    final ArrayList<Task> taskList = mTaskList;
                    if ((taskList == null) || (taskList.size() == 0)) {
                        return;
                    }
                    int count = taskList.size();
                    Log.d(TAG, "--------- continueAllTask count = " + count);
                    boolean isHasTaskCanContinue = false;
                    for (Task task : taskList) {
                        if (task == null) {
                            continue;
                        }
                        int state = task.getCurrentState();
                        // restart paused and failed tasks
                        if ((state == 105) || (state == 106)) {
                            CloudServiceHelper.startTask(task.getTaskId());
                            isHasTaskCanContinue = true;
                        }
                    }
                    if (isHasTaskCanContinue) {
                        // Started after the tasks, unlike the single-task resume paths, which
                        // start the service first.
                        startService(new Intent(NetdiskTransferManager.this, NetdiskTransferService.class));
                    }
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_LIST;
                    msg.arg1 = 0;
                    // The refresh is posted even when nothing was restarted.
                    mHandler.sendMessage(msg);
                }
            }).start();
        } catch (Exception e) /* catch all exception */{
            e.printStackTrace();
        }
    }
    /**
     * Listener for the DownloadTask created when a completed file is missing; runOnUiThread below
     * puts the toast on the main thread whichever thread calls onStatus.
     */
    private TaskListener listener = new TaskListener() {

        @Override
        protected void onStatus(Task task, int errorCode, String msg) {
            // A completed task's local file is handed to ScanFile for scanning.
            if (task.getCurrentState() == 110){
                Log.v(TAG,"task.localPath = "+ task.getLocalPath());
                new ScanFile(mContext, task.getLocalPath()).beginScanFile();
            }
            final int error_code = errorCode;
            // Types 1 and 3 map to download and 0 and 2 to upload; any other type keeps the
            // invalid action passed to NetdiskUtils.
            int action = NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_INVALIDE;
            if (task.getType() == 3 || task.getType() == 1) {
                // download
                action = NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_DOWNLOAD;
            } else if (task.getType() == 0 || task.getType() == 2) {
                // upload
                action = NetdiskBrowserFragment.NETDISK_API_ACTION_TYPE_UPLOAD;
            }
            Log.d("NetdiskBrowserActivity", "NetdiskBrowserActivity.java: listener onStatus: errorCode = " + error_code);
            final String toast = NetdiskUtils.getNetdiskErrorCode(action, error_code, NetdiskTransferManager.this);
            // A null message means no toast for this error code.
            if (toast != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        protected void onProgress(Task task, long currentSize, long totalSize) {
        }
    };
}
