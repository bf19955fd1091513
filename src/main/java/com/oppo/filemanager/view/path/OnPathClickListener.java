/*
 * Callback for a tapped path position; PathBar sends 0 for its root button.
 */
package com.oppo.filemanager.view.path;

public interface OnPathClickListener {
    void onPathClick(int index);
}
