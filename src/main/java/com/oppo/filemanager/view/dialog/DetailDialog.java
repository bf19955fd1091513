package com.oppo.filemanager.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.FileWrapper;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.utils.Utils;
import com.oppo.util.OppoThailandCalendarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public abstract class DetailDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private static final String TAG = "StorageStatusDialog";
    protected File file;
    protected ArrayList<FileWrapper> mFiles; //multiple select files
    protected Resources mResources;
    private volatile boolean mIsRuning = true; // is the thread running

    // dialog presentation during the examination files
    protected String textFolder;
    protected String textFile;
    protected String textContains;

    private static final int WHAT_DIRECTORY_DIALOG = 1;
    private static final int WHAT_STORAGE_EXTERNAL_DIALOG = 2;
    private static final int WHAT_STORAGE_INTERNAL_DIALOG = 3;

    private static final int STATUS_UNMOUNTE = -1;
    protected Context mContext = null;

    public DetailDialog(Context context, int theme, File file) {
        super(context, theme);
        this.file = file;
        mContext = context;
        init();
    }

    public DetailDialog(Context context, int theme,ArrayList<FileWrapper> files){
        super(context, theme);
        mFiles = new ArrayList<FileWrapper>(files);
        mContext = context;
        init();
    }

    public DetailDialog(Context context, File file) {
        this(context, 201523207, file);
    }

    public DetailDialog(Context context, ArrayList<FileWrapper> files) {
        this(context, 201523207, files);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater factory = LayoutInflater.from(mContext);
        createView(factory);
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets up the OK button, the title and the string resources.
     */
    private void init(){
        setButton(DialogInterface.BUTTON_POSITIVE,mContext.getResources().getString(R.string.dialog_ok), this);
        if (file != null) {
            setTitle(file.getName());
        } else {
            setTitle(R.string.menu_file_list_detail);
        }
        initResources();
    }

    /**
     * Initialize the external string resources
     */
    private void initResources(){
        mResources = mContext.getResources();
        textContains = mResources.getString(R.string.dialog_status_contains);
        textFolder = mResources.getString(R.string.dialog_status_folders);
        textFile = mResources.getString(R.string.dialog_status_files);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsRuning =  false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mIsRuning =  false;
    }

    protected abstract void createView(LayoutInflater inflater);
    protected abstract void updateStatusView(int what,int dirCount,int fileCount,long size,long date);

    /**
     * Recursive traversal of the specified path, ascertain the number of folders and files within
     *  Update if the file location to show in dialog
     */
    public  class GetDirAndFileCountThread extends Thread {
        private static final long TIME_INTERVAL = 500;
        private int what = 0; //which dialog
        private int dirCount; // Folder number
        private int fileCount; // files
        private long size; // file size
        private long start;
        private long lastModified;
        private File file;
        private PathHelper mPathHelper;
        private ArrayList<FileWrapper> mFiles;

        public GetDirAndFileCountThread(Context context, File file, int what) {
            mPathHelper = new PathHelper(context);
            this.file = file;
            this.what = what;
        }

        public GetDirAndFileCountThread(Context context, ArrayList<FileWrapper> files, int what) {
            mFiles = files;
            this.what = what;
        }
        @Override
        public void run() {
            start = System.currentTimeMillis();
            if (file != null && file.exists()) {
                lastModified = file.lastModified();
            }
            if (file != null) {
                getDirectoryAndFileInfo(file);
            } else {
                getDirectoryAndFileInfo(mFiles);
            }
        }
        /**
         * According to the specified path, determine the number and file size folder.
         * @param path : The specified path
         */
        public void getDirectoryAndFileInfo(File path) {
            if (path == null) {
                Log.e(TAG, "-- path is null error return --");
                return;
            }

            if (path.exists()) {
                final File[] listFiles = path.listFiles();
                if (listFiles != null) {
                    for (File entry : listFiles) {
                        if (!mIsRuning)
                            break;
                        if (!entry.isHidden()) {
                            if (entry.isDirectory()) {
                                dirCount++;
                                getDirectoryAndFileInfo(entry);
                            } else {
                                fileCount++;
                                if (what == WHAT_DIRECTORY_DIALOG){
                                    this.size += entry.length();
                                }
                            }
                        }
                        long timeNow = System.currentTimeMillis();
                        if (timeNow - start > TIME_INTERVAL) { //update pre 500ms
                            updateView();
                            start = System.currentTimeMillis();
                        }
                    }
                    updateView();
                }else{
                    updateView();
                }
               
            }
        }

        /**
         * Determine the number of folders and files and their size for the selected files.
         * @param files : The selected files
         */
        public void getDirectoryAndFileInfo(ArrayList<FileWrapper> files) {
            if (files == null || files.size() == 0){
                Log.e(TAG, "-- files is null error return --");
                return;
            }
            int count = files.size();
            for( int i=0; i<count ; i++){
                if (!mIsRuning)
                    break;
                FileWrapper file = files.get(i);
                if ( file.isFile() ){
                    fileCount++;
                    size += file.length();
                }else{
                    dirCount++;
                    getDirectoryAndFileInfo(file);
                }
                final long timeNow = System.currentTimeMillis();
                if (timeNow - start > TIME_INTERVAL) { //update pre 500ms
                    updateView();
                    start = System.currentTimeMillis();
                }
            }
            updateView();
        }

        private void updateView() {
            Message msg = new Message();
            msg.obj = new long[] { (long) dirCount, (long) fileCount, size ,lastModified};
            msg.what = what;
            mViewUpdateHandler.sendMessage(msg);
        }
    }

    /**
     * Folder information dialog, a class that implements DetailInformation dialog
     * The type of information show the dialog box is a folder
     *
     */
    public static class DirectoryStatusDialog extends DetailDialog {
        private TextView mDisplayDataView = null;
        private TextView mDisplaySizeView = null;
        private TextView mDisplayContentView = null;
        private Context mContext ;

        public DirectoryStatusDialog(Context context, FileWrapper file) {
            super(context, file);
            mContext = context;
        }

        @Override
        public void createView(LayoutInflater factory) {
            View view = factory.inflate(R.layout.dialog_status_directory,null);
            mDisplayDataView = (TextView) view.findViewById(R.id.data_info);
            mDisplaySizeView = (TextView) view.findViewById(R.id.file_size_info);
            mDisplayContentView = (TextView) view.findViewById(R.id.content_info);
            new GetDirAndFileCountThread(mContext, file, WHAT_DIRECTORY_DIALOG).start();
            setView(view);
        }

        /**
         * Update the folder information statistics.
         * @param what : The view of which layers
         * @param files : The number of folder
         * @param fileCount : Files number
         * @param size : file size
         * @param date : file date
         */
        @Override
        protected void updateStatusView(int what, int files, int fileCount, final long size, long date) {
            if (what != WHAT_DIRECTORY_DIALOG)
                return;
            Date d = new Date(date);
            String system_date_format = Settings.System.getString(mContext.getContentResolver(), Settings.System.DATE_FORMAT);
            String pattern = TextUtils.isEmpty(system_date_format) ? "yyyy-MM-dd" : system_date_format;
            OppoThailandCalendarUtil.OppoJavaSimpleDateFormat formater =
                    new OppoThailandCalendarUtil.OppoJavaSimpleDateFormat(pattern);
            String datetemp = formater.format(d);
            String date_info = datetemp + "\t\t\t"; //Add part spaces
            mDisplayDataView.setText(date_info);
            String StrSize = Utils.byteCountToDisplaySize(size);
            mDisplaySizeView.setText(StrSize);
            mDisplayContentView.setText(files + textFolder + fileCount + textFile);
        }
    }

    /**
     * Storage information dialog box, which implements a class DetailInformation dialog
     * It shows the internal and the external storage.
     *
     */
    public static class StorageDetailDialog extends DetailDialog {
        private static final int DEFAULT_COUNT = 0; //The initial number
        private Context mContext ;
        private String textTotalSpace;
        private String textAvaiSpace;

        private TextView mExternalSize = null; //External card capacity
        private TextView mExternalAvailSize = null; //External card space available
        private TextView mExternalFileCountView = null; //External card file number
        private TextView mInternalSize = null; // Capacity internal card
        private TextView mInternalAvailSize = null; // Internal card space available
        private TextView mInternalFileCountView = null; // Internal card file number

        private PathHelper mPathHelper;

        public StorageDetailDialog(Context context, File path) {
            super(context, path);
            mContext = context;
            mPathHelper = new PathHelper(context);
            initResources();
        }

        @Override
        public void createView(LayoutInflater factory) {
            //Initializing dialog box information display box
            initDialogView(factory);
            initStatusView(mExternalSize, mExternalAvailSize,
                                   mExternalFileCountView,PathHelper.ROOT_EXTERNAL_PATH);
            initStatusView(mInternalSize, mInternalAvailSize,
                                   mInternalFileCountView,PathHelper.ROOT_INTERNAL_PATH);
            GetDirAndFileCountThread internalCountThread = new GetDirAndFileCountThread(
                                      mContext, new File(PathHelper.ROOT_INTERNAL_PATH), WHAT_STORAGE_INTERNAL_DIALOG);
            internalCountThread.start();
            GetDirAndFileCountThread externalCountThread = new GetDirAndFileCountThread(
                                      mContext,
                                      new File(PathHelper.ROOT_EXTERNAL_PATH), WHAT_STORAGE_EXTERNAL_DIALOG);
            externalCountThread.start();
        }

        /**
         * Initialize status information display storage device.
         * @param mSDcardSize : The total size of the SDcard information display
         * @param mSDCardAvailable : SDcard for the remaining space display
         * @param mSDcardFileCountView : SDcard within the number of files display
         * @param path : Under a specific path, such as internal or external.
         */
        private void initStatusView(TextView mSDcardSize, TextView mSDCardAvailable,
                                    TextView mSDcardFileCountView, String path) {
            Map<String, Object> map = Utils.checkStorageState(mContext, path);
            int media_state_int = (Integer) map.get("media_state_int");
            String media_status_str = (String) map.get("media_status_str");
            if (STATUS_UNMOUNTE == media_state_int) {
                setUnmountedStatusView(mSDcardSize, mSDCardAvailable, mSDcardFileCountView, media_status_str);
            } else {
                setMountedStatusView(mSDcardSize, mSDCardAvailable, mSDcardFileCountView, path);
            }
        }

        /**
         * When the path of the storage device mounted display status information storage device.
         * @param mSDcardSize : The total size of the SDcard information display
         * @param mSDCardAvailable : SDcard for the remaining space display
         * @param mSDcardFileCountView : SDcard within the number of files display
         * @param path : Under a specific path, such as internal or external.
         */
        private void setMountedStatusView(TextView mSDcardSize, TextView mSDCardAvailable,
                                          TextView mSDcardFileCountView, String path) {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            String sdCardSize = textTotalSpace + Formatter.formatFileSize(mContext, totalBlocks * blockSize);
            String sdCardavailSize = textAvaiSpace +   Formatter.formatFileSize(mContext, availableBlocks * blockSize);
            mSDcardSize.setText(sdCardSize);
            mSDCardAvailable.setText(sdCardavailSize);
            mSDcardFileCountView.setText(textContains + DEFAULT_COUNT + textFolder
                                         + DEFAULT_COUNT + textFile);
        }

        /**
         * When the path of the storage device is umount display status information storage device.
         * @param mSDcardSize : The total size of the SDcard information display
         * @param mSDCardAvailable : SDcard for the remaining space display
         * @param mSDcardFileCountView : SDcard within the number of files display
         * @param mediaStatus : At this point, the state of the storage device strings.
         */
        private void setUnmountedStatusView(TextView mSDcardSize, TextView mSDCardAvailable,
                                            TextView mSDcardFileCountView, String mediaStatus) {
            mSDcardSize.setText(textTotalSpace + mediaStatus);
            mSDCardAvailable.setText(textAvaiSpace + mediaStatus);
            mSDcardFileCountView.setText(textContains + DEFAULT_COUNT + textFolder
                                         + DEFAULT_COUNT + textFile);
        }

        private void initDialogView(LayoutInflater factory) {
            View view = factory.inflate(R.layout.dialog_status_storage, null);
            mExternalSize = (TextView) view.findViewById(R.id.sdcard_size);
            mExternalAvailSize = (TextView) view.findViewById(R.id.sdcard_avil);
            mExternalFileCountView = (TextView) view.findViewById(R.id.sdcard_file_count);
            mInternalSize = (TextView) view.findViewById(R.id.internal_size);
            mInternalAvailSize = (TextView) view.findViewById(R.id.internal_avil);
            mInternalFileCountView = (TextView) view.findViewById(R.id.internal_file_count);
            setView(view);
        }

        private void initResources(){
            textTotalSpace = mResources.getString(R.string.dialog_status_totalspace);
            textAvaiSpace = mResources.getString(R.string.dialog_status_availablespace);
        }

        /**
         * Update the storage device information.
         * @param what : The view of which layers
         * @param files : The number of folder
         * @param fileCount : Files number
         * @param size : file size
         * @param date : file date
         */
        @Override
        protected void updateStatusView(int what,int files,int fileCount,long size , long date) {
            if (what == WHAT_STORAGE_EXTERNAL_DIALOG) {
                mExternalFileCountView.setText(textContains + files + textFolder + fileCount + textFile);
            } else if (what == WHAT_STORAGE_INTERNAL_DIALOG) {
                mInternalFileCountView.setText(textContains + files + textFolder + fileCount + textFile );
            }
        }
    }

    /**
     * A collection of information dialog, which implements a class DetailInformation dialog
     * The type of information displayed in the dialog box is a collection of
     *
     */
    public static class MultipleFileDetailDialog extends DetailDialog {
        private TextView mDisplaySizeView = null; //Capacity display area
        private TextView mDisplayContentView = null; //Folder and file display area
        private Context mContext ;

        public MultipleFileDetailDialog(Context context, ArrayList<FileWrapper> files) {
            super(context, files);
            mContext = context;
        }

        @Override
        protected void updateStatusView(int what, int dirCount, int fileCount, long size,long lastModified) {
            if ( what != WHAT_DIRECTORY_DIALOG )
            return;

            String StrSize = Utils.byteCountToDisplaySize(size);
            mDisplaySizeView.setText(StrSize);
            mDisplayContentView.setText(dirCount + textFolder + fileCount + textFile);
        }

        @Override
        protected void createView(LayoutInflater factory) {
            View view =  factory.inflate(R.layout.dialog_status_multiple_file,null);
            mDisplaySizeView = (TextView) view.findViewById(R.id.file_size_info);
            mDisplayContentView = (TextView) view.findViewById(R.id.content_info);
            new GetDirAndFileCountThread(mContext, mFiles, WHAT_DIRECTORY_DIALOG).start();
            setView(view);
        }
    }

    protected Handler  mViewUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long[] values = (long[]) msg.obj;
            updateStatusView(msg.what, (int) values[0], (int) values[1],values[2],values[3]);
        }
    };
}
