/*
 * Keeps ongoing upload and download notifications in step with the cloud task list while an
 * account is logged in, and stops itself once there is nothing left to show. Each cycle starts
 * when mHandler receives MSG_UPDATE_NOTIFICATION: updateLoadingNF checks the login and asks
 * CloudServiceHelper.getTaskList for the tasks, then mCallback stores them in mTaskList, runs
 * doUpdateLoadingNF and reposts the message one second later unless the service is destroyed. The
 * loop is therefore kept alive by the callback, not by the handler. doUpdateLoadingNF ends the
 * service when the list is null or empty, or after 30 consecutive cycles with no task in state
 * 104, 100 or 106. Otherwise updateNotification counts tasks by state and type, posts or cancels
 * the two notifications, pauses type 0/2 tasks in state 104 after the network has left Wi-Fi, and
 * refreshes the local list database for finished uploads whose local path starts with an entry in
 * the static mNewUploadFilesSrcPathArrayList.
 */
package com.oppo.filemanager.view.networkdisk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nearme.cs.Callback;
import com.nearme.cs.CloudServiceHelper;
import com.nearme.cs.Task;
import com.nearme.ocloud.account.OcloudAccountAgent;
import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NetdiskTransferService extends Service {

	private static final String TAG = "NetdiskTransferService";
	private static final int MSG_UPDATE_NOTIFICATION = 0;
	/**
	 * Delay in milliseconds between the end of one task-list response and the next request.
	 */
	private static final int UPDATE_NOTIFICATION_DURATION = 1000;
	/**
	 * Upload and download use separate fixed ids, so each notification can be cancelled without
	 * touching the other.
	 */
	private static final int UPLOAD_NOTIFICATION_ID = 8888;
	private static final int DOWNLOAD_NOTIFICATION_ID = 8889;

	/**
	 * Number of consecutive idle cycles before stopSelf; at one cycle per second plus the
	 * getTaskList time, that is a little over 30 seconds.
	 */
	private static final int THREAD_TRY_LOOP_MAX_COUNT = 30;
	/**
	 * 在文件管理中选择上传的文件的源路径，上传完成后据此刷新本地list数据库
	 */
	public static ArrayList<String> mNewUploadFilesSrcPathArrayList = new ArrayList<String>();

	/**
	 * Static flag that is true from onCreate until onDestroy, so other code can tell whether the
	 * service is running.
	 */
	public static boolean mNetdiskTransferServiceExists = false;
	/**
	 * Counts consecutive cycles in which no task is in state 104, 100 or 106; reset by any such
	 * task and by every start request.
	 */
	private int mThreadTryLoopCounts = 0;
	private boolean mIsHasTaskInWaittingOrTransation = false;
	private ContentResolver mContentResolver = null;

	private Context mContext = null;
	private Notification.Builder mUploadNotification = null;
	private Notification.Builder mDownloadNotification = null;
	private int mUploadNotificationId = 0;
	private int mDownloadNotificationId = 0;
	private NotificationManager mNotificationManager = null;

	/**
	 * Replaced wholesale by each getTaskList result and may be null.
	 */
	private ArrayList<Task> mTaskList;
	/**
	 * Finished uploads already used to refresh the database, matched by task id, so a task
	 * reported again in later cycles triggers only one refresh.
	 */
	private ArrayList<Task> mCompleteTaskArrayList = new ArrayList<Task>();

	private boolean mIsUploadNFExists = false;
	private boolean mIsDownloadNFExists = false;
	/**
	 * Read by mCallback before reposting, so a response that arrives after onDestroy does not
	 * restart the loop.
	 */
	private boolean mIsDestroyed = false;

	private IBinder binder = new MyBinder();

	/**
	 * 离开wifi进入蜂窝网络时，需要暂停正在上传的任务
	 */
	private NetworkHelper mNetworkHelper;
	/** 是否处于过wifi网络 */
	private boolean isWifiActive = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate");
		mNetdiskTransferServiceExists = true;
		mContext = this;
		mContentResolver = mContext.getContentResolver();
		mUploadNotificationId = UPLOAD_NOTIFICATION_ID;
		mDownloadNotificationId = DOWNLOAD_NOTIFICATION_ID;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Sends the first message at once; every later message is posted from mCallback.onSuccess.
		startLoadingNFThreadLoop();

		resetCompleteTaskArrayList();

		// Records whether Wi-Fi is already active; this class never sets isWifiActive back to
		// false, so any later non-Wi-Fi network makes updateNotification pause uploads.
		mNetworkHelper = new NetworkHelper(this);

		if (mNetworkHelper.isWifiActive()) {
			isWifiActive = true;
		} else {
			isWifiActive = false;
		}
		Log.d(TAG, "dzc onCreate NetdiskTransferService isWifiActive = " + isWifiActive);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		mNetdiskTransferServiceExists = false;
		// Set before the notifications are removed, so a task-list response still in flight will
		// not post the next cycle.
		mIsDestroyed = true;
		stopNotification();
		// Removes only the pending message; a getTaskList request already sent still reaches
		// mCallback, where mIsDestroyed stops the loop.
		stopLoadingNFThreadLoop();
		resetCompleteTaskArrayList();
		// Clears the static list shared with other code, so paths registered before this point no
		// longer count as new uploads.
		mNewUploadFilesSrcPathArrayList.clear();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, "onStart");
		super.onStart(intent, startId);
		// Every start request resets the idle counter and allows another 30 idle cycles.
		mThreadTryLoopCounts = 0;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "onStartCommand");
		mThreadTryLoopCounts = 0;
		return super.onStartCommand(intent, flags, startId);
	}

	public void startLoadingNFThreadLoop() {
		mHandler.sendEmptyMessage(MSG_UPDATE_NOTIFICATION);
	}

	public void stopLoadingNFThreadLoop() {
		Log.v(TAG, "stopLoadingNFThreadLoop");
		mHandler.removeMessages(MSG_UPDATE_NOTIFICATION);
	}

	public class MyBinder extends Binder {
		/**
		 * Lets clients in the same process reach this instance directly through the binder
		 * returned by onBind.
		 */
		NetdiskTransferService getService() {
			return NetdiskTransferService.this;
		}
	}

	/**
	 * type 0、2 为上传通知，1、3 为下载通知
	 */
	@SuppressWarnings("deprecation")
	private void startNotification(int type) {
		// The current time, formatted as HH:mm, is only the first content text; updateNotification
		// replaces it with the task counts right after this call.
		long time = System.currentTimeMillis();
		String title = getString(R.string.netdisk_notification_title);
		// For a type outside 0–3 the default title and icon are kept and the notification is
		// posted under id 0 without being stored.
		int id = 0;
		int iconId = R.drawable.netdisk_transfer_icon;

		switch (type) {
		case 0:
		case 2:
			iconId = R.drawable.up_down_load_icon;
			title = getResources().getString(R.string.netdisk_uploading_file);
			id = UPLOAD_NOTIFICATION_ID;
			break;

		case 1:
		case 3:
			iconId = R.drawable.up_down_load_icon;
			title = getResources().getString(R.string.netdisk_downloading_file);
			id = DOWNLOAD_NOTIFICATION_ID;
			break;
		default:
			break;
		}
		Log.d(TAG, "startNotification: new NF instance [type = " + type + "]");
		Date date = new Date(time);
		SimpleDateFormat dataFormat = new SimpleDateFormat("HH:mm");
		String formateDate = dataFormat.format(date);

		Notification.Builder builder = new Notification.Builder(this);
		// Ongoing, so the user cannot swipe it away; only a cancel call removes it.
		builder.setOngoing(true);
		builder.setSmallIcon(iconId);
		builder.setContentTitle(title);
		builder.setContentText(formateDate);
		// Tapping opens the activity that handles this action; SINGLE_TOP reuses an instance
		// already at the top instead of stacking a new one.
		Intent intent = new Intent("ACTION_NETWORKDISK_TRANSFER_MANAGER");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));		
		mNotificationManager.notify(id, builder.getNotification());

		// The builder is kept so updateNotification can change its text and repost it under the
		// same id instead of building a new one.
		switch (type) {
		case 0:
		case 2:
			mUploadNotification = builder;
			mUploadNotificationId = id;
			mIsUploadNFExists = true;
			break;

		case 1:
		case 3:
			mDownloadNotification = builder;
			mDownloadNotificationId = id;
			mIsDownloadNFExists = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels both fixed ids and resets the existence flags and builders, so no transfer
	 * notification stays visible after the service is destroyed.
	 */
	private void stopNotification() {
		mNotificationManager.cancel(mUploadNotificationId);
		mNotificationManager.cancel(mDownloadNotificationId);
		mIsUploadNFExists = false;
		mIsDownloadNFExists = false;
		mUploadNotification = null;
		mDownloadNotification = null;
		mNotificationManager = null;
	}

	/**
	 * 每一秒循环一次
	 */
	private void updateLoadingNF() {
		Log.v(TAG, "updateLoadingNF");
		if (OcloudAccountAgent.isLogin(mContext)) {
			// 更新Notification
			updateTaskList();
		} else {
			// When logged out no task list is requested, so mCallback never runs again and the
			// loop ends together with the service.
			stopSelf();
		}
	}

	private void updateTaskList() {
		// The list is handled in mCallback.onSuccess, which also schedules the next cycle.
		CloudServiceHelper.getTaskList(mCallback);
	}

	private void doUpdateLoadingNF() {
		Log.v(TAG, "doUpdateLoadingNF");
		if (mTaskList == null) {
			stopSelf();
			return;
		}
		int size = mTaskList.size();
		if (0 == size) {
			Log.v(TAG, "mTaskList.size() = " + size);
			stopSelf();
			return;
		} else {
			// Recomputed from scratch on every cycle; a single task in state 104, 100 or 106 is
			// enough, so the scan stops at the first match.
			mIsHasTaskInWaittingOrTransation = false;
			Task task;
			int state;
			for (int i = 0; i < size; ++i) {
				task = mTaskList.get(i);
				state = task.getCurrentState();
				if (state == 104 || state == 100
						|| state == 106) {
					mIsHasTaskInWaittingOrTransation = true;
					break;
				}
			}
			if (mIsHasTaskInWaittingOrTransation) {
				mThreadTryLoopCounts = 0;
			} else {
				// For example, 30 lists in a row that hold only tasks in state 110 call stopSelf
				// on the 30th; the notifications are still refreshed in that cycle.
				++mThreadTryLoopCounts;
				if (mThreadTryLoopCounts >= THREAD_TRY_LOOP_MAX_COUNT) {
					stopSelf();
				}
			}
			updateNotification();
		}
	}

	private void updateNotification() {
		Log.d(TAG, "updateNotification");
		if(null == mTaskList) {
			return;
		}
		int size = mTaskList.size();
		// 统计本次获取到的任务列表中各状态的任务个数
		int uploadingCounts = 0;
		int uploadWaittingCounts = 0;
		int uploadFailedCounts = 0;
		int downloadingCounts = 0;
		int downloadWaittingCounts = 0;
		int downloadFailedCounts = 0;
		int state, type;
		Task currentTask = null;
		long taskId = -1;
		
		boolean isWifi = false;
		// A getNetType() value of 1 is treated as Wi-Fi here.
		int currentNetType = mNetworkHelper.getNetType();
		if(currentNetType == 1) {
			isWifi = true;
		}
		
		// Latches isWifiActive once Wi-Fi has been seen, so that leaving Wi-Fi can be detected.
		if(isWifi == true && isWifiActive == false) {
			isWifiActive = true;
		}
		
		for (int i = 0; i < size; ++i) {
			currentTask = mTaskList.get(i);
			state = currentTask.getCurrentState();
			type = currentTask.getType();
			if (state == 104) {
				if (type == 0 || type == 2) {
					++uploadingCounts;
					// Runs on every cycle while Wi-Fi was seen earlier but the current network is
					// not Wi-Fi, pausing each type 0/2 task in state 104.
					if(isWifiActive && (isWifiActive != isWifi)) {
						Log.d(TAG, "dzc updateNotification isWifiActive = " + isWifiActive);
						// 从wifi切换到了蜂窝网络，暂停正在进行的上传任务
						CloudServiceHelper.pauseTask(currentTask.getTaskId());
					}
				} else if (type == 1 || type == 3) {
					++downloadingCounts;
				}
			} else if (state == 100) {
				if (type == 0 || type == 2) {
					++uploadWaittingCounts;
				} else if (type == 1 || type == 3) {
					++downloadWaittingCounts;
				}
			} else if (state == 106) {
				if (type == 0 || type == 2) {
					++uploadFailedCounts;
				} else if (type == 1 || type == 3) {
					++downloadFailedCounts;
				}
			} else if (state == 110) {
				// A finished task refreshes the database only if its local path matches a
				// registered source path and its id is not yet in mCompleteTaskArrayList; the task
				// type is not checked.
				taskId = currentTask.getTaskId();
				if (isNewUploadTask(currentTask)
						&& !isExistsInCompleteTaskArrayList(taskId)) {
					updateLocalListDatabaseAfterUpload(currentTask);
				}
			}
		}
		Log.d(TAG, "[UPLOAD]: " + uploadingCounts + ": " + uploadWaittingCounts
				+ ": " + uploadFailedCounts + "; [DOWNLOAD]: "
				+ downloadingCounts + ": " + downloadWaittingCounts + ": "
				+ downloadFailedCounts);

		// When all three upload counts are zero the notification is cancelled, but
		// mUploadNotification is kept, so the next upload activity reposts the same builder.
		if (uploadingCounts == 0 && uploadWaittingCounts == 0
				&& uploadFailedCounts == 0) {
			if (mIsUploadNFExists) {
				Log.d(TAG, "[UPLOAD] cancel upload notification! ");
				mNotificationManager.cancel(mUploadNotificationId);
				mIsUploadNFExists = false;
			}
		} else {
				// Built lazily through startNotification(0); the text then becomes, for example,
				// "<uploading>: 2  <waiting>: 1  <failed>: 0" with the localized labels.
				if (mUploadNotification == null) {
					startNotification(0);
				}
				mUploadNotification.setSmallIcon(R.drawable.up_down_load_icon);
				String text = getResources().getString(
						R.string.netdisk_task_state_uploading)
						+ ": "
						+ uploadingCounts
						+ "  "
						+ getResources().getString(
								R.string.netdisk_task_state_waitting)
						+ ": "
						+ uploadWaittingCounts
						+ "  "
						+ getResources().getString(
								R.string.netdisk_task_state_failed) + ": "
						+ uploadFailedCounts;
				Log.d(TAG, "[UPLOAD]updateNotification text = " + text);
				mUploadNotification.setContentText(text);

				mNotificationManager.notify(mUploadNotificationId,
						mUploadNotification.getNotification());
				mIsUploadNFExists = true;
		}
		// Same rule as for uploads: all three download counts at zero cancels the notification,
		// and any non-zero count shows it, creating it through startNotification(1) if needed.
		if (downloadingCounts == 0 && downloadWaittingCounts == 0
				&& downloadFailedCounts == 0) {
			if (mIsDownloadNFExists) {
				Log.d(TAG, "[UPLOAD] cancel download notification! ");
				mNotificationManager.cancel(mDownloadNotificationId);
				mIsDownloadNFExists = false;
			}
		} else {
			Log.v(TAG, "show download notification");
				if (mDownloadNotification == null) {
					startNotification(1);
				}
				mDownloadNotification.setSmallIcon(R.drawable.up_down_load_icon);
				String text = getResources().getString(
						R.string.netdisk_task_state_downloading)
						+ ": "
						+ downloadingCounts
						+ "  "
						+ getResources().getString(
								R.string.netdisk_task_state_waitting)
						+ ": "
						+ downloadWaittingCounts
						+ "  "
						+ getResources().getString(
								R.string.netdisk_task_state_failed)
						+ ": " + downloadFailedCounts;
				Log.v(TAG, "[DOWNLOAD]updateNotification text = " + text);
				mDownloadNotification.setContentText(text);
				mNotificationManager.notify(mDownloadNotificationId,
						mDownloadNotification.getNotification());
				mIsDownloadNFExists = true;
		}
	}

	/**
	 * 该任务是否已处理过上传完成
	 * 
	 * @param taskId
	 */
	private boolean isExistsInCompleteTaskArrayList(long taskId) {
		// Linear scan by task id; the list is emptied on create and on destroy.
		for (Task tempTask : mCompleteTaskArrayList) {
			if (tempTask.getTaskId() == taskId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @see #mNewUploadFilesSrcPathArrayList
	 * 
	 * @param task
	 * @return
	 */
	private boolean isNewUploadTask(Task task) {
		String localPath = task.getLocalPath();
		for (String srcPath : mNewUploadFilesSrcPathArrayList) {
			// Prefix match, so a registered directory matches every file under it; a task with a
			// null local path never matches.
			if (localPath != null && localPath.startsWith(srcPath)) {
				// 在目标目录中，匹配成功！
				return true;
			}
		}
		return false;
	}

	/**
	 * 上传完成后，用远端路径所在目录刷新本地list数据库
	 * 
	 * @param task
	 */
	private void updateLocalListDatabaseAfterUpload(Task task) {
		String remotePath = task.getRemotePath();
		// The parent directory of the remote path: for example "/docs/a.txt" gives "/docs", which
		// is then converted by NetdiskBrowserFragment.getRelativePath.
		String changedPath = NetdiskBrowserFragment.getRelativePath(remotePath.substring(0, remotePath.lastIndexOf("/")));
		ArrayList<String> files = new ArrayList<String>();
		files.clear();
		files.add(changedPath);
		// Passes that single directory in remove mode to the local list database.
		DataBaseUtils.updataLocalListViewDateBase(DataBaseUtils.NETDISK_UPDATE_DATEBASE_REMOVE, files, null, mContentResolver, mContext);
		// 数据库更新完成，更新Changed参数
		NetdiskBrowserFragment.mChanged = true;
		// Recording the task here is what keeps isExistsInCompleteTaskArrayList from refreshing
		// the same upload again.
		mCompleteTaskArrayList.add(task);
	}

	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first; the only message handled here then starts one update
			// cycle.
			super.dispatchMessage(msg);

			switch (msg.what) {
			case MSG_UPDATE_NOTIFICATION:
				updateLoadingNF();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 处理获取到的任务列表
	 */
	Callback<ArrayList<Task>> mCallback = new Callback<ArrayList<Task>>() {

		@Override
		public void onSuccess(ArrayList<Task> result) {
			// Stored before doUpdateLoadingNF runs, because both it and updateNotification read
			// mTaskList and not the parameter.
			mTaskList = result;
			Log.v(TAG, "getTaskList onSuccess");
			// 忽略异常，继续执行循环
			try {
				doUpdateLoadingNF();
			} catch (Exception e) {
			}
			if (!mIsDestroyed) {
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_NOTIFICATION, UPDATE_NOTIFICATION_DURATION);
			}
			// Passes the list to the browser fragment on every response, including the one in
			// which the service decided to stop.
			NetdiskBrowserFragment.updateTransferTaskPathList(mTaskList);
		}
	};

	/**
	 * Called from onCreate and onDestroy, so each service lifetime starts with no processed
	 * uploads.
	 */
	public void resetCompleteTaskArrayList() {
		mCompleteTaskArrayList.clear();
	}
}
