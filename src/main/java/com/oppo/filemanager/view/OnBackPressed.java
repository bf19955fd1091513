/*
 * Declares one boolean method, pressBack, for implementers to handle back presses.
 */
package com.oppo.filemanager.view;

public interface OnBackPressed {
    boolean pressBack();
}
