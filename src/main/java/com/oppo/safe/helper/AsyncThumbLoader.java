/*
 * Process-wide singleton that fetches thumbnails on one background thread, caches them in an LRU
 * keyed by path and delivers them on the main thread. load hands back a cached bitmap at once when
 * the view's tag still equals the path, and queues a request otherwise. The worker takes requests,
 * skips hidden views and views whose tag has moved on, calls the listener's fetchImage, caches the
 * result and posts onload. start and stop toggle a pause flag that the worker checks after each
 * request; it begins false, so the worker pauses after its first request until start is called.
 * When the worker exits it clears the singleton and the cache, so the next getInstance builds a
 * fresh loader.
 */
package com.oppo.safe.helper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.oppo.filemanager.helper.IThumbLoaderListener;
import com.oppo.filemanager.utils.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncThumbLoader {
    
    private static final String TAG = "AsyncThumbLoader";
    
    /**
     * Used both as the LRU capacity and as the divisor in sizeOf, so capacity is counted in KiB:
     * 1024 units is 1 MiB of bitmap bytes.
     */
    private static int DEFAULT_CHCHE_SIZE = 1024;
    
    private static volatile AsyncThumbLoader instance;
    
    private LruCache<String, Bitmap> mLruCache;
    
    private BlockingQueue<ImageViewName> imageQueue;
    
    protected Object lock;
    
    private Handler mHandler;
    
    private volatile boolean started;
    
    private Thread loadThread;
    
    private class ImageViewName {
        String name;
        ImageView view;
        IThumbLoaderListener loader;
        public ImageViewName(final String name, final ImageView view, final IThumbLoaderListener loader) {
            this.name = name;
            this.view = view;
            this.loader = loader;
        }
    }
    
    private AsyncThumbLoader() {
        mLruCache = new LruCache<String, Bitmap>(DEFAULT_CHCHE_SIZE) {
            @Override
            protected int sizeOf(final String key, final Bitmap value) {
                // Integer division: a 200x200 ARGB_8888 bitmap has 160000 bytes and costs 156
                // units, while one under 1024 bytes costs 0.
                return value.getByteCount() / DEFAULT_CHCHE_SIZE;
            }
            
            @Override
            protected void entryRemoved(final boolean evicted, final String key, 
                final Bitmap oldValue, final Bitmap newValue) {
                // Eviction only logs; the bitmap itself is left for the garbage collector.
                if (oldValue != null && !oldValue.isRecycled()) {
                    Log.v(TAG, "entryRemoved");
                }
            }
        };
        imageQueue = new LinkedBlockingQueue<ImageViewName>();
        lock = new Object();
        // Bound to the main looper, so onload runs on the UI thread whatever thread calls load.
        mHandler = new Handler(Looper.getMainLooper());
        // The worker starts as soon as the singleton is built.
        loadThread();
    }
    
    /**
     * 
     * asyncThumbLoader is a singleton class.
     * method is thread implemented lazy-load object security
     * @return  singleton object
     */
    public static synchronized AsyncThumbLoader getInstance() {
        // Synchronized so concurrent first calls build one loader; the worker thread may reset the
        // field to null, hence the volatile.
        if (instance == null) {
            instance = new AsyncThumbLoader();
        }
        return instance;
    } 
    
    /**
     * 
     * image asynchronous loading
     * @param path:key of the thumbnail, compared with the view tag
     * @param iconType:not used
     * @param view:ui view
     * @param listener:load listener
     */
    public void load(final String path, 
        final String iconType, final ImageView view, 
        final IThumbLoaderListener listener) {
        Bitmap bitmap = mLruCache.get(path);
        if (bitmap == null) {
            try {
                // The queue is unbounded, so put does not wait for space.
                imageQueue.put(new ImageViewName(path, view, listener));
            } catch (InterruptedException e) {
                Log.w(TAG, "put image view be interrupted.");
                // An interrupted enqueue drops the request with no callback.
                return;
            }
        } else {
            // True when the view's tag still equals the path; a view rebound to another path gets
            // no cached bitmap.
            if (checkPathIsChanged(path, view)) {
                listener.onload(view, bitmap, path);
            }
        }
    }     
    
    private boolean checkPathIsChanged(final String path, final ImageView view) {
        return path.equals(view.getTag());              
    }   
    
    private void loadThread() {
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Clears the interrupt flag while testing it; an interrupt arriving during
                        // take instead throws and ends the loop.
                        if (Thread.interrupted()) {
                            break;
                        }
                        // Blocks until a request arrives.
                        final ImageViewName ivn = imageQueue.take();
                        if (ivn == null) {
                            continue;
                        }
                        final String name = ivn.name;
                        Log.v(TAG, "name = " + name);
                        final ImageView view = ivn.view;
                        // Hidden views are dropped with no callback, leaving their old image.
                        if (view.getVisibility() != View.VISIBLE) {
                            continue;
                        }
                        // Checked before fetching so a view already rebound to another path costs
                        // no decode.
                        if (name != null 
                            && checkPathIsChanged(name, view)) {
                            final IThumbLoaderListener loader = ivn.loader;
                            // fetchImage runs on this background thread, not the main thread.
                            final Bitmap bitmap = loader.fetchImage(name);
                            // Rechecked because the view can be rebound while fetchImage runs.
                            if (checkPathIsChanged(name, view) && bitmap != null) {
                                mLruCache.put(name, bitmap);
                                mHandler.post(new Runnable() {
                                    public void run() { 
                                        loader.onload(view, bitmap, name);
                                    }
                                });
                            } else if (bitmap == null) {
                                // A null bitmap is still reported, letting the listener handle a
                                // failed fetch.
                                mHandler.post(new Runnable() {
                                    public void run() { 
                                        loader.onload(view, null, name);
                                    }
                                });
                            } else {
                                // A stale result is not delivered: any cached entry for the name
                                // is removed and the fetched bitmap is recycled.
                                mLruCache.remove(name);
                                bitmap.recycle();
                            }
                        }
                        // paused by stop(): wait until start() is called again
                        if (!started) {
                            synchronized (lock) {
                                // Loops to absorb spurious wakeups; start sets the flag before
                                // taking the lock, so a notify cannot be missed.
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
                // Also reached after either catch, so every exit of the worker leaves no singleton
                // and an empty cache.
                instance = null;
                clearAllCache();
            }
        });
        loadThread.start();
    }
    
    /**
     * evictAll calls entryRemoved for each entry.
     */
    public void clearAllCache() {
        if (mLruCache != null) {
            mLruCache.evictAll();
        }
    }
    
    /**
     * 
     * resume the loader thread.
     */
    public void start() {
        started = true;
        synchronized (lock) {
            lock.notifyAll();
        }  
    }
    
    /**
     * 
     * pause the loader thread.
     */
    public void stop() {
        // Does not interrupt; the worker finishes its current request and then waits.
        started = false;
    } 
    
    /**
     * 
     * clear the cache and the pending requests and pause the loader thread.
     */
    public void destroy() {
        // Cache and queue are emptied and the worker paused, but the thread and singleton stay
        // alive for later start.
        clearAllCache();
        stop();
        if (imageQueue != null) {
            imageQueue.clear();
        }
    }
}
