/*
 * Hosts the storage summary, a text line plus a RectView bar, both found once inflation finishes.
 * It passes the item count, drawables, total size and per-item sizes straight to the bar, and
 * writes a total/available text line. A query/show state decides whether the text and bar are
 * hidden or shown, and the animation calls go on to the bar. The bar's animation is computed from
 * the values set earlier, so the sizes are set before startChildAnimation.
 */
package com.oppo.filemanager.view.memory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Log;

public class MemoryStateLayout extends RelativeLayout{

    private static final String TAG = "MemoryStateLayout";
    public static final int DEFAULT_ITEM_COUNT = 7;
    private TextView mPhoneVolumeView;
    private RectView mPhoneRectView;
    private String mPhoneTotalVolume;
    private String mAvailableVolume;
    private RelativeLayout mPhoneProgressBarLayout;
    private MemoryPictureFlagLayout mPhonePictureFlagLayout;
    public final static int STATE_IN_QUERY = 0;
    public final static int STATE_IN_SHOW = 1;
    /**
     * setChildVisiblity hides the text and bar while this is STATE_IN_QUERY and shows them for any
     * other value.
     */
    private int mState = STATE_IN_QUERY;

    public MemoryStateLayout(Context cxt) {
        super(cxt);
    }
    
    public MemoryStateLayout(Context cxt, AttributeSet atts) {
        super(cxt, atts);        
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation is done, so every lookup happens here; the setters
        // below dereference these fields and would throw if called earlier.
        mPhoneProgressBarLayout = (RelativeLayout) findViewById(R.id.phnoe_memory_progress_bar_layout);
        mPhoneStorageInfoView = mPhoneProgressBarLayout.findViewById(R.id.phoneStorageInfo);
        mPhoneVolumeView = (TextView) mPhoneProgressBarLayout.findViewById(R.id.phoneVolume);
        mPhoneRectView = (RectView) mPhoneProgressBarLayout.findViewById(R.id.phoneRectview);
        
        // Label strings, read once, that go before the total and available sizes in the text line.
        mPhoneTotalVolume = getContext().getString(R.string.total);
        mAvailableVolume = getContext().getString(R.string.available);
    }         
    
    /**
     * Used to set the item count of the progress bar
     * 
     * @param cxt
     * @param itemCount
     */
    public void setItemCount(Context cxt, int itemCount) {
        mPhoneRectView.setItemCount(itemCount);
    }
    
    /**
     * Used to set the show drawable
     * 
     * @param cxt
     * @param itemDrawable
     */
    public void setItemDrawable(Context cxt, Drawable[] itemDrawable) {
        mPhoneRectView.setItemDrawable(itemDrawable);
    }
    
    /**
     * Used to show volume
     * 
     * @param cxt
     * @param phoneTotalVolume
     * @param phoneAvailableVolume
     * @param SdTotalVolume
     * @param SdAvailableVolume
     */
    public void setVolumeAll(Context cxt,
            long phoneTotalVolume, long phoneAvailableVolume,
            long SdTotalVolume, long SdAvailableVolume) {
        // Phone and SD sizes are summed, so the bar and text describe both storages as one; for
        // example, a phone total of 1000 bytes plus an SD total of 500 gives a bar full value of
        // 1500.
        long allVolume = phoneTotalVolume + SdTotalVolume;
        long availableVolume = phoneAvailableVolume + SdAvailableVolume;
        mPhoneRectView.setVolumeAll(allVolume);
        // Formatter.formatFileSize turns each byte count into a localized size string, and two
        // spaces separate the total part from the available part.
        mPhoneVolumeView.setText(mPhoneTotalVolume + Formatter.formatFileSize(getContext(), allVolume) + "  " +
                mAvailableVolume + Formatter.formatFileSize(getContext(), availableVolume));
    }
    
    /**
     * Used to set the volume of each item; only the combined volume is shown
     * 
     * @param cxt
     * @param phoneItemVolume
     * @param sdItemVolume
     * @param itemVolume
     */
    public void setVolumeItem(Context cxt, long[] phoneItemVolume, long[] sdItemVolume, long[] itemVolume) {
        mPhoneRectView.setVolumeItem(itemVolume);
    }

    private View mPhoneStorageInfoView;
    
    /**
     * Goes by mState rather than the visibility argument: in the query state the text and bar are
     * GONE, otherwise the storage info container, text and bar are all made VISIBLE.
     */
    public void setChildVisiblity(Context cxt, int visibility) {
        if (mState == STATE_IN_QUERY) {
            mPhoneVolumeView.setVisibility(View.GONE);
            mPhoneRectView.setVisibility(View.GONE);
        } else {
            mPhoneStorageInfoView.setVisibility(View.VISIBLE);
            mPhoneVolumeView.setVisibility(View.VISIBLE);
            mPhoneRectView.setVisibility(View.VISIBLE);
        }
    }
    
    public void startChildAnimation(Context cxt) {
        // The bar is null until onFinishInflate runs, so both animation calls do nothing before
        // then.
        if (null != mPhoneRectView) {
            mPhoneRectView.startAnimation();
        }
    }
    
    public void stopChildAnimation() {
        if (null != mPhoneRectView) {
            mPhoneRectView.stopAnimation();
        }
    }
    
    /**
     * Set the query or show state and update the child visibility.
     * 
     * @param cxt
     * @param state
     *            STATE_IN_QUERY or STATE_IN_SHOW
     */
    public void setState(Context cxt, int state) {
        // Any new value is stored and applied whenever the current state is one of the two
        // constants; only when the current state is something else is it reset to STATE_IN_QUERY
        // and the request logged, with no visibility update.
        if (mState == STATE_IN_QUERY) {
            mState = state;
            setChildVisiblity(cxt, mState);
        } else if (mState == STATE_IN_SHOW){
            mState = state;
            setChildVisiblity(cxt, mState);
        } else {
            mState = STATE_IN_QUERY;
            Log.e(TAG, "setState error state:" + state);
        }
    }
}
