/*
 * Callback told whether the path bar currently shows any folder segment buttons.
 */
package com.oppo.filemanager.view.path;

public interface OnPathVisibilityListener {
    void onPathVisibility(boolean isVisibility);
}
