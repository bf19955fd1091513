package com.oppo.filemanager.view.pager;

/**
 * Summary: show fragment can slip or not
 *
 */
public interface OnViewPagerSlipListener {
    public void onSlipEnabled(boolean enabled);
}
