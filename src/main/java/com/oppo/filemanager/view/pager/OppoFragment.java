package com.oppo.filemanager.view.pager;

import android.app.Fragment;

public class OppoFragment extends Fragment {
    protected OnViewPagerSlipListener mOnViewPagerSlipListener;

    /**
     * Summary: sign the viewpager can slid or not
     *
     * @param onViewPagerSlipListener
     */
    public void setOnViewPagerSlipListener(
            OnViewPagerSlipListener onViewPagerSlipListener) {
        mOnViewPagerSlipListener = onViewPagerSlipListener;
    }
}
