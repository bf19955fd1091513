/*
 * Callback with one method that passes a button's new enabled state.
 */
package com.oppo.safe.view;

public interface OnUpdateButtonStateListener {
    public void onUpdateState(boolean enabled);
}
