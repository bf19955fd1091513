/*
 * Loads thumbnails off the UI thread into ImageViews through an LRU bitmap cache. load answers
 * cache hits on the caller's thread and queues misses. A single worker thread, started by the
 * private constructor, fetches each bitmap through the IThumbLoaderListener, caches it and posts
 * onload to the main looper. start and stop gate the worker: while stopped it waits on lock after
 * finishing an item. When the worker ends, the shared instance is cleared so getInstance builds a
 * new loader.
 */
package com.oppo.filemanager.helper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.oppo.filemanager.utils.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncThumbnailLoader {
    protected static final String TAG = "AsyncThumbnailLoader";
    private static final boolean DEBUG = false;
    private LruCache<String , Bitmap> mLruCache;
    private static AsyncThumbnailLoader instance;
    private BlockingQueue<ImageViewName> imageQueue = new LinkedBlockingQueue<ImageViewName>();
    protected Object lock = new Object();

    private Thread loadThread;
    /**
     * False at creation, so the worker handles at most one visible request before waiting for
     * start.
     */
    private volatile boolean started;
    private Handler mHandler;
    /**
     * Counted in kilobytes because sizeOf returns KB, giving about 3 MB; a 100x100 ARGB_8888
     * bitmap is 40000 bytes and counts as 39.
     */
    private static int DEFAULT_CHCHE_SIZE = 3 * 1024;


    public static synchronized AsyncThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new AsyncThumbnailLoader();
        }
        return instance;
    }

    private AsyncThumbnailLoader() {
		mLruCache = new LruCache<String, Bitmap>(DEFAULT_CHCHE_SIZE){
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
			
			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,Bitmap newValue) {
				// Only logs; evicted bitmaps are left to the garbage collector rather than
				// recycled here.
				if(oldValue != null && !oldValue.isRecycled()){
					Log.v(TAG, "entryRemoved");
				}
			}
		};
		
		mHandler = new Handler(Looper.getMainLooper());
		this.loadThread();
    }
    /**
     * A hit is delivered synchronously only if the view's tag still matches; a miss is queued even
     * when the same path is already waiting.
     */
    public void load(final String path, String oldPath, ImageView imageView, final IThumbLoaderListener loader){
    	Bitmap bitmap = mLruCache.get(path);
        if (bitmap == null) {
            try {
                imageQueue.put(new ImageViewName(path, imageView, loader));
            } catch (InterruptedException e) {
                Log.w(TAG, "put image view be interrupted.");
            }
        }else{
    		if(checkPathIsChanged(path, imageView)){
    			loader.onload( imageView, bitmap, path);
    		}
    	}
    }
    private boolean checkPathIsChanged(String path, ImageView imageView) {
		return path.equals(imageView.getTag());
	}
    private void loadThread() {
		loadThread = new Thread(new Runnable() {
            public void run() {
                try {
                	
                    while (!(Thread.interrupted())) {
                    	ImageViewName im = imageQueue.take();
                        if (im == null) {
                            continue;
                        }
                        String path = im.name;
                        final ImageView imageView = im.view;
                        // Hidden views are skipped, and continue also skips the pause check below.
                        if(imageView.getVisibility() != View.VISIBLE){
                        	continue;
                        }else{
                        	if (path != null && checkPathIsChanged(path, imageView)) {
                        		final IThumbLoaderListener loader = im.loader;
                        		final Bitmap bitmap = loader.fetchImage(path);
                                
                        		// Tag rechecked after the fetch: a match caches and posts the
                        		// bitmap; null is posted so the listener can reset the view; a
                        		// bitmap for a view that moved on is removed from the cache and
                        		// recycled.
                        		if(checkPathIsChanged(path, imageView)
                        				&& bitmap != null){
                        			mLruCache.put(path, bitmap);
                        			final String p = path;
                        			mHandler.post(new Runnable(){
                        				public void run() {
                        					loader.onload(imageView, bitmap, p);
                                    }
                                });
                        		}else if(bitmap == null){
                        			final String p = path;
                        			mHandler.post(new Runnable(){
                        				public void run() {
                        					loader.onload(imageView, null, p);
                                    }
                                });
                        		}else{
                        			mLruCache.remove(path);
                                    bitmap.recycle();
                        		}
                            }
                            im = null;
                        }
                        // Pause while the loader is stopped
                        if (!started) {
                            synchronized (lock) {
                                // The loop guards against spurious wakeups; start sets started
                                // before notifyAll under the same lock.
                                while (!started) {
                                    lock.wait();
                                }
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    Log.w(TAG, "load thumb image failed");
					instance = null;
					clearAllCache();
                } catch (InterruptedException e) {
					clearAllCache();
					instance = null;
                    Log.w(TAG, "asynchronous thumbnail loader thread interrupted");
                }
                // Also reached after either caught exception; clears the shared instance and the
                // cache so a later getInstance creates a new loader and thread.
                instance = null;
                clearAllCache();
            }
        });
		loadThread.start();
	}
	public void clearAllCache() {
		if(mLruCache != null){
			mLruCache.evictAll();
		}

	}
	private class ImageViewName{
        String name;
        ImageView view;
        IThumbLoaderListener loader;
        public ImageViewName(String name, ImageView view, IThumbLoaderListener loader){
        	this.name = name;
        	this.view = view;
        	this.loader = loader;
        }
    }

	
	public void start() {
        started = true;
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    public void stop() {
        started = false;
    }
    
    /**
     * Clears the cache, pauses the worker and empties the queue without interrupting the thread,
     * so the instance stays shared and a later start resumes it.
     */
    public void destroy() {
        this.clearAllCache();
        this.stop();
        if (imageQueue != null) {
            imageQueue.clear();
        }
    }

}
