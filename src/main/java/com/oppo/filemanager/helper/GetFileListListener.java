package com.oppo.filemanager.helper;

import com.oppo.filemanager.helper.task.GetFileListThread;

import java.util.ArrayList;

/**
 * This interface Defines the listener that is informed when filling file list has been done.
 */
public interface GetFileListListener {
    /**
     * This method will be called when exploring file lists has completed.
     * @param fileLists file lists for activity to fill into list view
     * @param requestTask the request task which relates to the task that calls this method
     */
    void onExploreCompleted(ArrayList<FileWrapper> fileLists, GetFileListThread.RequestTask requestTask);
}
