package com.oppo.filemanager.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Log;

public class TopTabBar extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "TopTabBar";

    /**
     * Button that point to phone storage
     */
    public static final int PHONE = 0;

    /**
     * Button that point to sdcard
     */
    public static final int SDCARD = 1;

    /**
     * The user must implement the interface to response the button click
     */
    public interface OnTopTabSelectedListener {
        /**
         * 
         * This method is call when a button is click
         * @param tabIndex,other the value is not valid
         * @return boolean
         */
        public boolean onTopTabItemSeleted(int tabIndex);
    }

    /**
     * PHONE button
     */
    private Button mPhoneBtn;

    /**
     * SDCARD button
     */
    private Button mSdcardBtn;
    private OnTopTabSelectedListener mOnTopTabSelectedListener;

    public TopTabBar(Context context) {
        this(context, null);
    }

    public TopTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.top_tab_button, this);
        mPhoneBtn = (Button)findViewById(R.id.phoneButton);
        mPhoneBtn.setOnClickListener(this);
        mSdcardBtn = (Button)findViewById(R.id.sdcardButton);
        mSdcardBtn.setOnClickListener(this);
    }

    /**
     * 
     * Initialization button state
     * @param selectedTab:selected tab,value is PHONE or SDCARD 
     */
    public void initButton(final int selectedTab) {
        switch (selectedTab) {
            case PHONE: {
                mPhoneBtn.setBackgroundResource(R.drawable.button_background_left_down);
                mPhoneBtn.setEnabled(false);
                mSdcardBtn.setBackgroundResource(R.drawable.button_background_right);
                mSdcardBtn.setEnabled(true);
                break;
            }
            case SDCARD: {
                mSdcardBtn.setBackgroundResource(R.drawable.button_background_right_down);
                mSdcardBtn.setEnabled(false);
                mPhoneBtn.setBackgroundResource(R.drawable.button_background_left);
                mPhoneBtn.setEnabled(true);
                break;
            }
            default:
                Log.e(TAG, "error position");
                break;
        }
    }

    /**
     * 
     * Click the button response
     * @param v:phone or sdcard button
     */
    public void onClick(final View v) {
        int flab = PHONE;
        switch (v.getId()) {
            case R.id.phoneButton:
                mPhoneBtn.setBackgroundResource(R.drawable.button_background_left_down);
                mPhoneBtn.setEnabled(false);
                mSdcardBtn.setBackgroundResource(R.drawable.button_background_right);
                mSdcardBtn.setEnabled(true);
                flab = PHONE;
                break;
            case R.id.sdcardButton:
                mSdcardBtn.setBackgroundResource(R.drawable.button_background_right_down);
                mSdcardBtn.setEnabled(false);
                mPhoneBtn.setBackgroundResource(R.drawable.button_background_left);
                mPhoneBtn.setEnabled(true);
                flab = SDCARD;
                break;
            default:
                break;
        }
        mOnTopTabSelectedListener.onTopTabItemSeleted(flab);
    }

    /**
     * 
     * Click and selected button and response
     * @param selectedTab:PHONE or SDCARD
     */
    public void performClickTabButton(final int selectedTab) {
        if (PHONE == selectedTab) {
            mPhoneBtn.performClick();
        } else if (SDCARD == selectedTab) {
            mSdcardBtn.performClick();
        } else {
            Log.e(TAG, "unknow error!");
        }
    }

    /**
     * 
     * set the listener object
     * @param listener:
     */
    public void setOnTopTabSelectedListener(final OnTopTabSelectedListener listener) {
        mOnTopTabSelectedListener = listener;
    }
}
