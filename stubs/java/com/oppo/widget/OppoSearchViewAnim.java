/*
 * Stand-in for the device maker's framework (com.oppo.widget): a search bar holding a back button and a real
 * android.widget.SearchView. changeSearchStyle enters search: the action bar hides, the foreground view shows and the
 * search field takes the focus; changeButtonStyle leaves it again. There is no animation here: each change reports the
 * end of its animation (show end, hide end) through the main looper once it is made. The back button reports
 * onClickHomeback.
 */
package com.oppo.widget;

import android.app.ActionBar;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;

public class OppoSearchViewAnim extends LinearLayout {

    public interface OnAnimationListener {
        void onShowAnimationEnd();

        void onHideAnimationEnd();
    }

    public interface OnClickHomebackListener {
        void onClickHomeback();
    }

    public interface OnClickBtnSearchListener {
        void onClickBtnSearch();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SearchView mSearchView;
    private ActionBar mActionBar;
    private View mForeground;
    private OnAnimationListener mOnAnimationListener;
    private OnClickHomebackListener mOnClickHomebackListener;
    private boolean mSearchStyle;

    public OppoSearchViewAnim(Context context) {
        this(context, null);
    }

    public OppoSearchViewAnim(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OppoSearchViewAnim(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageButton back = new ImageButton(context);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mOnClickHomebackListener != null) {
                    mOnClickHomebackListener.onClickHomeback();
                }
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSearchView = new SearchView(context);
        mSearchView.setIconifiedByDefault(false);
        addView(mSearchView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public SearchView getSearchView() {
        return mSearchView;
    }

    public void setActionBar(ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void setForeground(View foreground) {
        mForeground = foreground;
    }

    public void setOnAnimationListener(OnAnimationListener listener) {
        mOnAnimationListener = listener;
    }

    public void setOnClickHomebackListener(OnClickHomebackListener listener) {
        mOnClickHomebackListener = listener;
    }

    /** There is no animation here: the changes are made at once. */
    public void setShowAnimationEnabled(boolean enabled) {
    }

    public void setPaddingLeft(int left) {
        setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int right) {
        setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
    }

    /** Enters search; reports onShowAnimationEnd. */
    public void changeSearchStyle() {
        if (mSearchStyle) {
            return;
        }
        mSearchStyle = true;
        if (mActionBar != null) {
            mActionBar.hide();
        }
        if (mForeground != null) {
            mForeground.setVisibility(VISIBLE);
        }
        mSearchView.requestFocus();
        mHandler.post(new Runnable() {
            public void run() {
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onShowAnimationEnd();
                }
            }
        });
    }

    /** Leaves search; reports onHideAnimationEnd. */
    public void changeButtonStyle() {
        if (!mSearchStyle) {
            return;
        }
        mSearchStyle = false;
        if (mActionBar != null) {
            mActionBar.show();
        }
        if (mForeground != null) {
            mForeground.setVisibility(GONE);
        }
        mSearchView.clearFocus();
        mHandler.post(new Runnable() {
            public void run() {
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onHideAnimationEnd();
                }
            }
        });
    }
}
