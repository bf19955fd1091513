/*
 * Installs apk files found on storage, one at a time, in the background. A scan thread
 * (LoadPathsThread), started by onStartCommand, reads apk paths from the media store and adds
 * those that pass Utils.checkApkInstall to a static queue. A single install thread, started in
 * onCreate, takes paths from that queue and hands each one to installApplication. That method
 * blocks on mLock until PackageInstallObserver reports a result and calls notifyAll. Because the
 * queue and the thread reference are static, isInstalling can be asked without a service instance.
 */
package com.oppo.filemanager.view.category;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.CategoryHelper;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.MediaHelper;
import com.oppo.filemanager.helper.TOAST;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Log;
import com.oppo.filemanager.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

// Background service that queues apk files from the media store and installs them one by one.
public class ApkOperateService extends Service {
    private final static String TAG = "ApkOperateService";
    private final static String ACTION_INSTALL_RESULT = "com.oppo.filemanager.action.APK_INSTALL_RESULT";
    
    private Handler    mHandler;
    private Context    mContext;
    private LoadPathsThread mLoadPathsThread;
    /**
     * Static so that isInstalling can read it; it is replaced each time onCreate runs.
     */
    private static Thread mInstallThread;
    private ArrayList<FileWrapper> mUninstallList;
    /**
     * Monitor shared by installApplication, which waits on it, and by the install observer, which
     * notifies it, so only one install is in flight at a time.
     */
    private Object  mLock = new Object();
    /**
     * Path of the apk being installed, read by the observer to name the file in its toast.
     */
    private String mCurrentInstallPackage;
    /**
     * Unbounded queue shared by every instance, so put and add never block or fail for lack of
     * capacity; duplicate paths are not filtered.
     */
    private static BlockingQueue<String> mInstallQueue = new LinkedBlockingQueue<String>();
    
    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * Installs the apk at the given path and waits until the install observer reports back.
     * @param filePath
     */
    private void installApplication(String filePath) { 
    	Log.v(TAG, "installApplication");
        PackageManager pm = mContext.getPackageManager();
        FileWrapper file = new FileWrapper(filePath);
        if(file.exists()){ 
            try {
            	// installPackage and wait run inside one synchronized block, so the observer
            	// cannot reach notifyAll until wait has released the lock; a result that arrives
            	// quickly is therefore not lost.
            	synchronized(mLock) {
            		Log.v(TAG, "installApplication synchronized (mLock)");
            		if (Utils.checkApkInstall(mContext, filePath)){
            			Log.v(TAG, "uninstall path = " + filePath);
                        PackageInstaller installer = pm.getPackageInstaller();
                        int sessionId = installer.createSession(new PackageInstaller.SessionParams(
                                PackageInstaller.SessionParams.MODE_FULL_INSTALL));
                        PackageInstaller.Session session = installer.openSession(sessionId);
                        boolean committed = false;
                        try {
                            try (OutputStream out = session.openWrite(file.getName(), 0, file.length());
                                    FileInputStream in = new FileInputStream(file)) {
                                byte[] buffer = new byte[64 * 1024];
                                for (int n; (n = in.read(buffer)) > 0;) {
                                    out.write(buffer, 0, n);
                                }
                                session.fsync(out);
                            }
                            mCurrentInstallPackage = filePath;
                            session.commit(PendingIntent.getBroadcast(mContext, sessionId,
                                    new Intent(ACTION_INSTALL_RESULT).setPackage(mContext.getPackageName()),
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
                            committed = true;
                        } finally {
                            if (!committed) {
                                session.abandon();
                            }
                            session.close();
                        }
                        // Blocks the install thread until packageInstalled runs, whatever its
                        // return code; when checkApkInstall is false nothing is installed and the
                        // method returns at once.
                        mLock.wait(); 
            		}
            	}
            }catch(InterruptedException e){
            	Thread.currentThread().interrupt();
            }catch(Exception e){
            	Log.v(TAG, e.toString());
                e.printStackTrace();
            } 
        }else{
            Log.d(TAG, "file do not exist!");
        } 
    }
    
    /**
     * Keeps only paths that start with the internal or external storage root and pass
     * checkApkInstall; a null root simply skips that test. Example: with an internal root of
     * /sdcard, /sdcard/a.apk is queued but /data/b.apk is not.
     */
    private void addPathToQueue(ArrayList<String> list) throws Exception {
    	if (list==null || list.size()==0) {
    		return;
    	}
    	String localPath = Environment.getInternalSdPath(mContext);
    	String externalPath = Environment.getExternalSdPath(mContext);
    	int count = list.size();
    	for (int i = 0; i<count; ++i) {
    		String icurrentPath = list.get(i);
    		if (((localPath!=null && icurrentPath.startsWith(localPath)) ||
    				 (externalPath!=null && icurrentPath.startsWith(externalPath))) && 
    				 Utils.checkApkInstall(mContext, icurrentPath)){
    			mInstallQueue.put(list.get(i));
    		}
    	}
    } 
    
    /**
     * Looks at the queue size, not at the path being installed: once the last path has been taken,
     * the queue is empty and this returns false even while that install is still running.
     */
    public static boolean isInstalling() {
    	return mInstallThread!=null && mInstallThread.isAlive()
    		&& mInstallQueue!=null && mInstallQueue.size()>0;
    } 
    
    @Override  
    public void onCreate() {
    	super.onCreate();
    	Log.v(TAG, "onCteate");
    	mUninstallList = new ArrayList<FileWrapper>();
        mContext = getApplicationContext();
        mHandler = new Handler(mContext.getMainLooper());
        mCurrentInstallPackage = null;
        registerReceiver(mInstallObserver, new IntentFilter(ACTION_INSTALL_RESULT), Context.RECEIVER_NOT_EXPORTED);
        installThread();
    } 
    
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) { 
    	Log.v(TAG, "onStart");
    	// A null intent arrives when START_STICKY restarts the service, and then no scan starts; a
    	// new scan is also skipped while an earlier one still reports running.
    	if (intent!=null && (mLoadPathsThread==null || !mLoadPathsThread.isRunning())){
        	mLoadPathsThread = new LoadPathsThread(mContext);
        	try {
        	    mLoadPathsThread.start();
        	}
        	catch (IllegalThreadStateException e) {
        		Log.w(TAG, "onStartCommand");
        	}
        }
    	return START_STICKY;  
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.v(TAG, "onDestroy");
    	unregisterReceiver(mInstallObserver);
    	if (mInstallThread != null) {
    		mInstallThread.interrupt();
    	}
    	mUninstallList.clear();
    	mUninstallList = null;
    }
    
    /**
     * Starts the thread that takes queued paths and installs them.
     */
    private void installThread() {
    	mInstallThread = new Thread(new Runnable(){
            @Override
            public void run() {
            	try { 
            	    // take blocks until a path is queued; an interrupt during take or sleep ends
            	    // the loop through the empty catch.
            	    while (!Thread.interrupted()) {
            	    	String listpath = mInstallQueue.take();
            	    	if (listpath!=null) {
            	    		installApplication(listpath);
            	    	}
            	    	Thread.sleep(100);
            	    }
            	}catch(InterruptedException e) {
            		
            	} 
            }
    	});
    	mInstallThread.start();
    }
    
    public class ApkIBinder extends Binder {
        /**
         * Lets a client bound in the same process reach the service object directly.
         */
        ApkOperateService getService(){
        	return ApkOperateService.this;
        }
    }
    
    public IBinder binder = new ApkIBinder();
    
    public class LoadPathsThread extends Thread {
        private Context mContext;
        private boolean mRunning = false;

        public LoadPathsThread(Context context) {
            mContext = context;
            // Set true here, before start, so onStartCommand sees this thread as running at once
            // and does not start a second scan.
            mRunning = true;
        }

        public void run() { 
        	addPathToQueue();
        }

        public void stopRunning() {
            mRunning = false;
        }

        public void startRunning() {
            mRunning = true;
        }

        public boolean isRunning() {
            return mRunning;
        }

        private void addPathToQueue() { 
        	startRunning();
        	Cursor fileCursor = null;
        	try {
        		String sql = "_data LIKE '%.apk'"; 
        		fileCursor = mContext.getContentResolver().query(MediaHelper.FILE_URI,  
        			    new String[]{
        			        "_data"
        			    },
        	            sql, null, null);

        		if (fileCursor != null && fileCursor.getCount() > 0) {
        			fileCursor.moveToFirst();
        			int count = fileCursor.getCount();
        			// Besides the row count, the loop ends early once stopRunning has been called.
        			for (int i=0; i<count && this.isRunning(); ++i) {
        				String data= fileCursor.getString(0);
        				if (data != null) {
        					File file = new File(data);
        					if (file.exists() && Utils.checkApkInstall(mContext, data)){
        						// Repeated scans can add the same path again, since nothing checks
        						// what is already queued.
        						mInstallQueue.add(data);
        					}
        				}
        				fileCursor.moveToNext();
        			}
        		}
        	} finally {
        		// Closed in finally so the cursor is released even if reading a row throws.
        		if (fileCursor != null) {
        			fileCursor.close();
        		}
        	}
        	// Cleared only after the whole scan, so the next onStartCommand may start a fresh one.
        	stopRunning();
        }
    }
    private PackageInstallObserver mInstallObserver = new PackageInstallObserver();

    /**
     * Receives the install session's result; the toast is posted to the main looper through mHandler.
     */
    private class PackageInstallObserver extends BroadcastReceiver {
        private static final int SUCCEEDED = 1;

        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                // an app that may not install silently asks the user; the result comes after
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirm);
                return;
            }
            packageInstalled(intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
                    status == PackageInstaller.STATUS_SUCCESS ? SUCCEEDED : status);
        }

        public void packageInstalled(String packageName, int returnCode) {
            Log.d(TAG, "Install application observer::" + "[PACKAGE]" + packageName + " [CODE]" + returnCode);
            if (returnCode == SUCCEEDED) {
                Messager.send(Messager.MSG_UPDATE_LIST, 
                        Integer.valueOf(CategoryHelper.CATEGORY_APK), 
                        Messager.HANDLER_FILE_BROWSER_LIST);
                final String name = packageName;
                // Falls back to the package name in the toast when no path was recorded.
                final String path = mCurrentInstallPackage;
                mHandler.post(new Runnable() {
                 
                    @Override
                    public void run() {
                        if(path != null) { 
                            TOAST.SHORT_SHOW(mContext, 
                                new File(path).getName() + " " + mContext.getString(R.string.install_success)); 
                        }else {
                            TOAST.SHORT_SHOW(mContext, name + " " + mContext.getString(R.string.install_success)); 
                        }
                    }
                });
            }
            
            // Notifies on success and on failure alike, so the install thread is released after
            // every result.
            try {
                synchronized(mLock){
                    mLock.notifyAll(); 
                }
            }catch(Exception e) {
                e.printStackTrace();
            } 
        } 
    } 
}
