/*
 * Callbacks from AsyncSearch: onSearchStart runs inside search(), and onSearchStop runs on the
 * main thread with the sorted results.
 */
package com.oppo.filemanager.view.search;

import com.oppo.filemanager.helper.FileWrapper;

import java.util.ArrayList;

public interface SearchListener {

    public void onSearchStop(ArrayList<FileWrapper> list);

    public void onSearchStart();
}
