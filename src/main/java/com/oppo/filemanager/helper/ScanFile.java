/*
 * Feeds files to the Android media scanner and reports when the whole batch has finished. Paths
 * come from a constructor or from setScanPath, which expands directories recursively and sets
 * mScanNumber to the number of completions to wait for. beginScanFile hands the paths to the inner
 * client and connects. Once connected, the client announces the start, queues every scanFile call
 * on a background HandlerThread, and counts down in onScanCompleted; at zero it reports the end,
 * disconnects and stops the thread. The listener and paths must be set before beginScanFile is
 * called.
 */
package com.oppo.filemanager.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class ScanFile {
    public static final String TAG = "ScanFile";
    
    private ScannerClient mScannerClient;
    private String mScanPath;
    private String[] mScanPaths;
    
    private MediaScannerConnection mScannerConnection;
    public OnMediaScanListener mOnMediaScanListener;
    
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    
    /**
     * Counted down once per completion; the end is reported only when it reaches exactly zero.
     */
    private int mScanNumber;
    
    public ScanFile(Context context){
        mScannerClient = new ScannerClient(context);
        mScannerConnection = new MediaScannerConnection(context,mScannerClient);
    }
    
    public ScanFile(Context context,String scanPath){
        this(context);
        mScanPath = scanPath;
        mScanNumber = 1;
    }
    
    public ScanFile(Context context,String[] scanPaths){
        this(context);
        mScanPaths = scanPaths;
        mScanNumber = scanPaths.length;
    }
    
    /**
     * Sets the path to scan; a directory is expanded to all files below it.
     * @param scanPath
     */
    public void setScanPath(String scanPath){
        // Only the directory's descendants are added, not the directory itself; an empty directory
        // yields a count of 0.
        if (new File(scanPath).isDirectory()){
            ArrayList<String> list = listFiles(scanPath);
            mScanPaths = list.toArray(new String[list.size()]);
            mScanNumber = mScanPaths.length;
        } else {
            mScanPath = scanPath;
            mScanPaths = null;
            mScanNumber = 1;
        }
    }
    
    public void setScanPath(String[] scanPaths){
        ArrayList<String> listScanPathList = new ArrayList<String>();
        for(String scanPath : scanPaths){
            // Unlike the single-path overload, a directory is scanned itself as well as everything
            // below it.
            if (new File(scanPath).isDirectory()){
                listScanPathList.add(scanPath);
                listScanPathList.addAll(listFiles(scanPath));
            } else {
                listScanPathList.add(scanPath);
            }
        }            
        mScanPaths = listScanPathList.toArray(new String[listScanPathList.size()]);
        mScanNumber = mScanPaths.length;
    }
    
    /**
     * Each subdirectory appears before its contents: /d holding a.txt and sub/b.txt yields
     * /d/a.txt, /d/sub and /d/sub/b.txt, in whatever order listFiles returns entries. An
     * unreadable directory contributes nothing.
     */
    private ArrayList<String> listFiles(String filePath){
        ArrayList<String> list = new ArrayList<String>();
        if (new File(filePath).isDirectory()){
            File[] files = new File(filePath).listFiles();
            if (files == null) {
                return list;
            }
            for(File f : files){
                if (f.isDirectory()){
                    list.add(f.toString());
                    list.addAll(listFiles(f.toString()));
                } else {
                    list.add(f.toString());
                }
            }
        }
        return list;
    }
    
    /**
     * Start scan file from scanPath\scanPaths
     */
    public void beginScanFile(){
        Log.v(TAG,"beginScanFile");
        mScannerClient.setScanPath(mScanPath);
        mScannerClient.setScanPaths(mScanPaths);
        // With nothing to scan, the listener is told at once with a null path and no connection is
        // made.
        if (mScanPath != null || (mScanPaths != null && mScanPaths.length > 0)) {
            Log.v(TAG,"beginScanFile connect before");
            mScannerConnection.connect();
        } else {
            if (mOnMediaScanListener != null){
                mOnMediaScanListener.onScanEnd(null);
            }
        }         
    }

    /** 
     * SetOnMediaScanListener 
     * @param onMediaScanListener 
     */
    public void setOnMediaScanListener(OnMediaScanListener onMediaScanListener){
        mOnMediaScanListener = onMediaScanListener;
    }
    
    private final class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private String mPath;
        private String[] mPaths;
        private Context mContext;
        
        public ScannerClient(Context context){
            mContext = context;
        }
        public void setScanPath(String path){
            mPath = path;
        }
        
        public void setScanPaths(String[] paths){
            mPaths = paths;
        }
        
        @Override
        public void onMediaScannerConnected() {
            Log.d(TAG,"onMediaScannerConnected");            
            if (mOnMediaScanListener != null) {
                // The begin callback gets mPath, which is null when only an array of paths was
                // set.
                mOnMediaScanListener.onScanBegin(mPath);
            }
            // The thread is created once and reused until the last completion quits it and clears
            // mHandler, so the next scan starts a fresh one.
            if (mHandler == null){
                mHandlerThread = new HandlerThread("scan_file");
                mHandlerThread.start();
                mHandler = new Handler(mHandlerThread.getLooper());
            }
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    if (mPath != null){
                        mScannerConnection.scanFile(mPath, null);
                    }
                    if (mPaths != null){
                        for(int i=0,len=mPaths.length;i<len;i++){
                            mScannerConnection.scanFile(mPaths[i], null);
                        }
                    }
                }              
            });        
        }
        
        @Override
        public void onScanCompleted(String path, Uri uri) { 
            Log.d(TAG,"onScanCompleted + uri = " + uri);
            // Three queued paths need three callbacks. The third brings the count to 0, and
            // onScanEnd receives that last completed path.
            mScanNumber--;
            if (mScanNumber == 0) {
                if (mOnMediaScanListener != null) {
                    mOnMediaScanListener.onScanEnd(path);
                }
                mScannerConnection.disconnect();
                mPaths = null;
                if (mHandlerThread != null) {
                    mHandlerThread.quit();
                    mHandlerThread = null;
                    mHandler = null;
                }
            }
            return;
        }        
    }
    
    public interface OnMediaScanListener {
        public void onScanBegin(String path);
        public void onScanEnd(String path);
    }
}
