/*
 * Declares two no-argument callbacks for a fragment page being selected or unselected.
 */
package com.oppo.filemanager.view;

public interface OnFragmentPageStateChanged {
    public void onFragmentSelected();

    public void onFragmentUnselected();
}
