/*
 * Stand-in for the device maker's framework (com.oppo.util): starts and finishes the selection action mode through the
 * activity and slides the rows' check boxes in and out. When it finishes the mode, the maker's helper runs two
 * animations (the action bar's and the menu bar's) and reports the end of each; here there are no such animations,
 * and the two ends are reported through the main looper right after the mode is finished.
 */
package com.oppo.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;

public class OppoMultiSelectHelper {

    public interface OnAnimationsEndListener {
        void onAnimationsEnd();
    }

    private static final int ANIMATIONS_AT_FINISH = 2;

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ActionMode mActionMode;
    private OnAnimationsEndListener mOnAnimationsEndListener;

    public OppoMultiSelectHelper(Activity activity, View optionMenuBar) {
        mActivity = activity;
    }

    public void setOnAnimationsEndListener(OnAnimationsEndListener listener) {
        mOnAnimationsEndListener = listener;
    }

    public ActionMode startActionMode(ActionMode.Callback callback) {
        mActionMode = mActivity.startActionMode(callback);
        return mActionMode;
    }

    public ActionMode getActionMode() {
        return mActionMode;
    }

    public void finishActionMode() {
        ActionMode mode = mActionMode;
        mActionMode = null;
        if (mode != null) {
            mode.finish();
        }
        for (int i = 0; i < ANIMATIONS_AT_FINISH; i++) {
            mHandler.post(new Runnable() {
                public void run() {
                    if (mOnAnimationsEndListener != null) {
                        mOnAnimationsEndListener.onAnimationsEnd();
                    }
                }
            });
        }
    }

    /** The view slides in from the right. */
    public static Animator makeRightIn(Context context, View view) {
        float distance = 48 * context.getResources().getDisplayMetrics().density;
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, distance, 0f).setDuration(200);
    }

    /** The view slides out to the right, and is back in its place at the end. */
    public static Animator makeRightOut(Context context, final View view) {
        float distance = 48 * context.getResources().getDisplayMetrics().density;
        Animator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, distance).setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTranslationX(0f);
            }
        });
        return animator;
    }

    public void startRightAnimation(Animator animator) {
        animator.start();
    }
}
