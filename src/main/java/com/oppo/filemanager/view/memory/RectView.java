/*
 * Draws a horizontal storage bar: a background drawable spanning the width, then one foreground
 * segment per category laid left to right, each sized by its share of the full value. init creates
 * the categories from seven drawables. startAnimation copies per-item volumes into them, picks a
 * step size from how full storage is, and posts a Runnable that grows one category's shown value
 * per frame. onDraw draws the shown values while animating and the final values otherwise, and
 * hiding the view or calling stopAnimation clears the flag so the loop ends.
 */
package com.oppo.filemanager.view.memory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Log;

import java.util.ArrayList;

public class RectView extends View{

    private static final String TAG = "RectView";
    /**
     * Smallest segment width in pixels for a category whose computed width is above zero, so tiny
     * categories stay visible.
     */
    private static final int MIN_LENGTH_ITEM = 5;
    private static final int DEFAULT_ITEM_COUNT = 7;
    private static final int MAX_DRAW_COUNT = 25;
    private static final int MIN_DRAW_COUNT = 1;
    private static final int SECOND_DRAW_COUNT = 20;
    private static final int THIRD_DRAW_COUNT = 10;
    private static final int FORTH_DRAW_COUNT = 5;
    /**
     * Number of steps the used total is split into; startAnimation picks it from the used share of
     * the full value.
     */
    private static long mDrawCount = MAX_DRAW_COUNT;
    private int mItemCount = 0;
    private Drawable[] mItemDrawable = null;
    private long mFullValue = 0;
    /**
     * Amount added to a category's shown value per frame; zero means there is nothing to animate.
     */
    private long mStepLength = 0;
    private long mVolumeItem[] = null;
    
    private Drawable getDrawable(int id) {
        return getContext().getResources().getDrawable(id);
    }
    
    public RectView(Context context) {
        super(context);
        init(context);
    }
    
    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public RectView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }   

    /**
     * value is the target size and tempValue the size shown during animation.
     */
    class Category {
        public long value;
        public long tempValue;
        public int resImage;
        public long step;
    }

    private boolean mInAnimation = false;
    /**
     * Filled once in init; list index i is the category that index i of the volume array fills.
     */
    private ArrayList<Category> mCategories = new ArrayList<Category>();

    private int[] mDrawableR = {
            R.drawable.music,
            R.drawable.video,
            R.drawable.pic,
            R.drawable.doc,
            R.drawable.apk,
            R.drawable.compress,
            R.drawable.other
    };

    private int[] mDrawableColor = {
            R.color.rectView_music_color,
            R.color.rectView_video_color,
            R.color.rectView_picture_color,
            R.color.rectView_document_color,
            R.color.rectView_apk_color,
            R.color.rectView_compress_color,
            R.color.rectView_other_color
    };
    
    private void init(Context cxt) {
        mItemCount = DEFAULT_ITEM_COUNT;
        mItemDrawable = new Drawable[mItemCount];
        
        for (int i = 0; i < mItemCount; i++) {
            // Categories follow mDrawableR order, so index 0 is music and index 6 is other.
            addCategoryResImage(mDrawableR[i]);
        }
    };
    
    @Override
    protected synchronized void onDraw(Canvas canvas) {
    	Log.v(TAG, "onDraw");

        
        int width = this.getWidth();
        Drawable progressbarBackground = getDrawable(R.drawable.progressbar_background);
        // The background's intrinsic height sets the bar height; the same Rect is reused for the
        // segments, keeping top at 0.
        Rect bounds = new Rect(0, 0, width, progressbarBackground.getIntrinsicHeight());
        progressbarBackground.setBounds(bounds);
        progressbarBackground.draw(canvas);
        // With no full value set, only the empty background is drawn, which also avoids dividing
        // by zero below.
        if (mFullValue == 0) {
            return;
        }

        int startPos = 0;
        long value = 0;
        for (Category data : mCategories) {
            if (!mInAnimation) {
                value = data.value;
            } else {
                value = data.tempValue;
            }
            // Computed in long before the cast; for example, width 400, value 250 and full value
            // 1000 give a segment 100 pixels wide.
            int len = (int) (width * value / mFullValue);
            
            // a non-empty item is drawn with at least the minimum length
            if (len < MIN_LENGTH_ITEM && len > 0) {
                len = MIN_LENGTH_ITEM;
            }
            if (len != 0) {
            	bounds.left = startPos;
            	// The right edge is clamped so a segment widened to the minimum or pushed past the
            	// end does not draw beyond the view.
            	bounds.right = startPos + len > width ? width : startPos + len;
            	Drawable progressbarForeground = getDrawable(data.resImage);
            	bounds.bottom = bounds.top + progressbarForeground.getIntrinsicHeight();
            	progressbarForeground.setBounds(bounds);
            	
            	progressbarForeground.draw(canvas);
            }
            startPos += len;
        }
    }
    
    public void setItemCount(int itemCount) {
        mItemCount = itemCount;
    }
    
    public void setItemDrawable(Drawable[] itemDrawable) {
        mItemDrawable = itemDrawable;
    }
    
    public void setVolumeAll(long volumeAll) {
        Log.v(TAG, "volumeAll:" + volumeAll);
        mFullValue = volumeAll;
    }
    
    public void setVolumeItem(long[] volumeItem) {
        mVolumeItem = volumeItem;
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the view ends an animation: the posted Runnable sees the cleared flag and stops
        // rescheduling.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopAnimation();
        }
    }
    
    public void stopAnimation() {
        mInAnimation = false;
    }
    
    public void startAnimation() {
        // Returns at once while the view is hidden or an animation is already running, so a
        // running loop is not restarted.
        if ((getVisibility() != View.VISIBLE) || (mInAnimation)) return ;

        if (mVolumeItem != null) {
            long volumeItem = 0;
            // Indexes past the category count are summed but not stored, since setCategoryValue
            // rejects them; each stored segment restarts from zero.
            for (int i = 0; i < mVolumeItem.length; i++) {
                volumeItem += mVolumeItem[i];
                setCategoryValue(i, mVolumeItem[i]);
                setCategoryTempValue(i, 0);
            }
            // the fuller the storage, the more steps the animation takes
            if (mFullValue > 0) {
                if (volumeItem == 0) {
                    mDrawCount = MIN_DRAW_COUNT;
                } else if (volumeItem > mFullValue * 0.75) {
                    mDrawCount = MAX_DRAW_COUNT;
                } else if (volumeItem > mFullValue * 0.5) {
                    mDrawCount = SECOND_DRAW_COUNT;
                } else if (volumeItem > mFullValue * 0.25) {
                    mDrawCount = THIRD_DRAW_COUNT;
                } else {
                    mDrawCount = FORTH_DRAW_COUNT;
                }
                Log.v(TAG, "startAnimation mDrawCount = " + mDrawCount);
            } else {
                mDrawCount = MIN_DRAW_COUNT;
            }     
            // Integer division: 4 used bytes over 5 steps gives 0, which the next check treats as
            // nothing to animate. When mVolumeItem is null, the step length from the previous run
            // is kept.
            mStepLength = volumeItem / mDrawCount;
        }
        if (0 == mStepLength) return ;
        mInAnimation = true;
        stepAnimation();
    }

    private void stepAnimation() {
        // Local to this run, it holds the resImage ids of finished categories; the loop ends once
        // it has as many entries as there are categories.
        final ArrayList<Integer> doneList = new ArrayList<Integer>();
        Runnable run = new Runnable() {
            public void run() {
                // grow the first unfinished category by one step per frame
                for (Category data : mCategories) {
                    if (!mInAnimation) break;
                      long stepLen = mStepLength;
                        data.tempValue += stepLen;
                        Log.v(TAG, "localCategory.tempValue = " + data.tempValue + " | localCategory.value = " + data.value
                        		+ " | stepValue = " + stepLen + " | localCategory.resImage = " + data.resImage);
                      // Finished categories are clamped again and the loop moves on, while the
                      // first category to reach its value is recorded and ends the frame. For
                      // example, a value of 10 with step 3 shows 3, 6, 9 and then 10 on the fourth
                      // frame.
                      if (data.tempValue >= data.value) {
                          data.tempValue = data.value;
                          if (!doneList.contains(data.resImage)) {
                              doneList.add(data.resImage);
                              break;
                          }
                      } else {
                          break;
                      }
    
                }
                // Requests a redraw, in which onDraw uses the shown values.
                if (mInAnimation) postInvalidate();
                if (doneList.size() >= mCategories.size() || !mInAnimation) {
                    Log.v(TAG, "Animation stopped");
                    mInAnimation = false;
                } else {
                    // Reschedules itself every ANIMATION_DELAY milliseconds until all categories
                    // are done or the animation is stopped.
                    postDelayed(this, ANIMATION_DELAY);
                }
            }
        };
        post(run);
    }
    
    /**
     * Returns false and changes nothing for an index outside the category list.
     */
    public boolean setCategoryValue(int idx, long value) {
        if (idx >= 0 && idx < mCategories.size()) {
            Category data = mCategories.get(idx);
            data.value = value;
            return true;
        }
        
        return false;
    }
    
    private boolean setCategoryTempValue(int idx, long value) {
        if (idx >= 0 && idx < mCategories.size()) {
            Category data = mCategories.get(idx);
            data.tempValue = value;
            return true;
        }
        
        return false;
    }
    
    /**
     * Appends a category with zero values; its place in the list sets its position in the bar and
     * which volume index fills it.
     */
    public void addCategoryResImage(int resImage) {
        Category data = new Category();
        data.resImage = resImage;
        mCategories.add(data);
    }
    
    public boolean isAnimating() {
        return mInAnimation;
    }
    private static final int ANIMATION_DELAY = 50;
}
