/*
 * Loads folder alternate names off the UI thread for TextViews, with a soft-reference cache keyed
 * by path. load answers from the cache on the caller's thread when it can and otherwise queues the
 * request. One worker thread, started by the constructor, takes requests, calls the listener's
 * fetchAnotherName and posts onload to the main looper. Views are recycled, so the tag is compared
 * with the path before and after the fetch. When the worker ends, it clears the cache and drops
 * the shared instance so getInstance builds a new loader.
 */
package com.oppo.filemanager.helper;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.oppo.filemanager.utils.Log;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncAnotherNameLoader {
    protected static final String TAG = "AsyncAnotherNameLoader";
    /**
     * SoftReference lets the collector drop cached names under memory pressure; a cleared entry is
     * treated as a miss and requeued.
     */
    private Map<String, SoftReference<String>> mAnotherNameCache = new ConcurrentHashMap<String, SoftReference<String>>();
    private static AsyncAnotherNameLoader mInstance;
    private BlockingQueue<TextViewName> mAnotherNameQueue = new LinkedBlockingQueue<TextViewName>();
    
    protected Object mLock = new Object();
    private Thread mLoadThread;
    private volatile boolean mStarted;
    private Handler mHandler;
    
    /**
     * Lazy singleton; the constructor is public, so other instances with their own worker threads
     * can also be created.
     */
    public static synchronized AsyncAnotherNameLoader getInstance() {
        if (mInstance == null) {
            mInstance = new AsyncAnotherNameLoader();
        }
        return mInstance;
    }
   
    public AsyncAnotherNameLoader(){
		// Bound to the main looper, so results reach the UI thread whichever thread built the
		// loader.
		mHandler = new Handler(Looper.getMainLooper());
		this.loadThread();
    }
    public void load(final String path, final TextView textView, final AnotherNameLoaderListener loader){
    	// A name is delivered at once only when cached, still referenced and the tag still
    	// matches; otherwise the request is queued. The queue is unbounded, so put fails only on
    	// interrupt.
    	SoftReference<String> temp = mAnotherNameCache.get(path);
        if (temp == null) {
            try {
                mAnotherNameQueue.put(new TextViewName(path, textView, loader));
            } catch (InterruptedException e) {
                Log.w(TAG, "put text view be interrupted1.");
            }
        }else{
    		String anothername = temp.get();
    		if(anothername == null){
    			try {
    				mAnotherNameQueue.put(new TextViewName(path, textView, loader));
    			} catch (InterruptedException e) {
                    Log.w(TAG, "put text view be interrupted2.");
                }
    		}else{
    			Log.v(TAG, "load path = "+path + "\\"+ "tag = " +textView.getTag() + "anothername = " + anothername);
    			if(checkPathIsChanged(path, textView)){
    			  loader.onload( textView, anothername, path);
    			}
    		}
    	}
    }

    private void loadThread() {
		mLoadThread = new Thread(new Runnable() {
            public void run() {
                try {
                    while (!(Thread.interrupted())) {
                    	// take blocks until a request arrives; an interrupt while waiting leaves
                    	// the loop through InterruptedException.
                    	TextViewName tv = mAnotherNameQueue.take();
                        if (tv == null) {
                            continue;
                        }
                        String path = tv.name;
                        final TextView textView = tv.view;
                        Log.v(TAG, "path = "+path + "\\"+ "tag = " +textView.getTag());
                        // Requests for hidden views are dropped without any lookup.
                        if(textView.getVisibility() != View.VISIBLE){
                        	continue;
                        }else{
                        	if (path != null && checkPathIsChanged(path, textView)) {
                        		final AnotherNameLoaderListener loader = tv.loader;
                        		final String anotherName = loader.fetchAnotherName(path);
                        		Log.v(TAG, "anotherName = "+anotherName);
                        		// Only found names are cached, so a path without a name is queried
                        		// on every request. A found name is not posted if the row moved on
                        		// during the fetch.
                        		if(anotherName != null
                        				&& checkPathIsChanged(path, textView)){
                        			mAnotherNameCache.put(path, new SoftReference<String>(anotherName));
                        			final String p = path;
                        			mHandler.post(new Runnable(){
                        				public void run() {
                        					loader.onload(textView, anotherName, p);
                                    }
                                });
                        		}else if(anotherName == null){
                        			final String p = path;
                        			mHandler.post(new Runnable(){
                        				public void run() {
                        					loader.onload(textView, null, p);
                                    }
                                });
                        		}
                            }
                        }
                    }
                    if (!mStarted) {
                        synchronized (mLock) {
                            while (!mStarted) {
                                mLock.wait();
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    Log.w(TAG, "load anothername failed");
                } catch (InterruptedException e) {
                    Log.w(TAG, "asynchronous anothername loader thread interrupted");
                } finally {
                	// Runs however the thread ends; the identity check keeps a newer instance from
                	// being cleared.
                	clearAllCache();
					synchronized (AsyncAnotherNameLoader.class) {
						if (mInstance == AsyncAnotherNameLoader.this) {
							mInstance = null;
						}
					}
                }
            }
        });
		mLoadThread.start();
	}
    
	private boolean checkPathIsChanged(String path, TextView textView) {
		// Returns true when the view's tag still equals the path, that is, when the row has not
		// moved on.
		return path.equals(textView.getTag());
	}
	public void clearAllCache() {
		mAnotherNameCache.clear();
	}
	
	/**
	 * Sets the flag and wakes any thread waiting on mLock.
	 */
	public void start() {
        mStarted = true;
        synchronized (this.mLock) {
            this.mLock.notifyAll();
        }
    }

    public void stop() {
        mStarted = false;
    }
    
    /**
     * Empties cache and queue, then interrupts the worker, ending it whether it is blocked in take
     * or fetching; the instance is released so getInstance makes a new one.
     */
    public void destroy() {
        this.clearAllCache();
        if (mAnotherNameQueue != null) {
            mAnotherNameQueue.clear();
        }
        if (mLoadThread != null) {
            mLoadThread.interrupt();
        }
        synchronized (AsyncAnotherNameLoader.class) {
            if (mInstance == this) {
                mInstance = null;
            }
        }
    }
    private class TextViewName{
		String name;
    	TextView view;
        AnotherNameLoaderListener loader;
        public TextViewName(String name, TextView view, AnotherNameLoaderListener loader){
        	this.name = name;
        	this.view = view;
        	this.loader = loader;
        }
    }
    
}
