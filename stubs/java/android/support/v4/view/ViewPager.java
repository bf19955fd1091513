/*
 * Stand-in for the device maker's build of the support library (android.support.v4.view): a row of pages, one shown
 * at a time, from a PagerAdapter. It keeps the current page and one on each side made, switches page on
 * setCurrentItem and by a horizontal drag (a third of the width or more moves to the next page, less springs back),
 * and tells its OnPageChangeListener (scrolled, selected, scroll state) and the maker's OnPageDraggedListener
 * (drag started, the current page dragged from, the next page dragged to, sprung back).
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out pages side by side and moves between them with scrollTo. The support library's
 * ViewPager settles with an animated scroll and reports SCROLL_STATE_SETTLING after a release.
 * This stub jumps straight to the target page and goes from dragging directly to idle.
 */
public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface OnPageDraggedListener {
        /** A drag has begun on the page; towardNext is true when the finger moves left. */
        void onPageDraggedStateChange(int position, boolean towardNext);

        void onPageScrollBack(int position);

        /** The page coming in as the current one is dragged by diffX. */
        void onPageDragged(int position, float diffX, float width);

        /** The current page is dragged by diffX. */
        void onPageDraggedFrom(int position, float diffX, float width);
    }

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    private static class ItemInfo {
        final Object object;
        final int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    private final List<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private final int mTouchSlop;
    private PagerAdapter mAdapter;
    private int mCurItem;
    private OnPageChangeListener mOnPageChangeListener;
    private OnPageDraggedListener mOnPageDraggedListener;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.startUpdate(this);
            for (ItemInfo item : mItems) {
                mAdapter.destroyItem(this, item.position, item.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
        }
        mAdapter = adapter;
        mCurItem = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setOnPageDraggedListener(OnPageDraggedListener listener) {
        mOnPageDraggedListener = listener;
    }

    /**
     * Always jumps without animation. The library's one-argument setCurrentItem scrolls smoothly
     * once the pager has been laid out.
     */
    public void setCurrentItem(int item) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        scrollTo(item * pageWidth(), 0);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(item, 0f, 0);
            if (changed) {
                mOnPageChangeListener.onPageSelected(item);
            }
        }
    }

    /** Makes the pages next to the current one and ends the others. */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int start = Math.max(0, mCurItem - 1);
        int end = Math.min(count - 1, mCurItem + 1);
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo item = mItems.get(i);
            if (item.position < start || item.position > end) {
                mItems.remove(i);
                mAdapter.destroyItem(this, item.position, item.object);
            }
        }
        Object current = null;
        for (int position = start; position <= end; position++) {
            ItemInfo item = infoForPosition(position);
            if (item == null) {
                item = new ItemInfo(mAdapter.instantiateItem(this, position), position);
                mItems.add(item);
            }
            if (position == mCurItem) {
                current = item.object;
            }
        }
        if (current != null) {
            mAdapter.setPrimaryItem(this, mCurItem, current);
        }
        mAdapter.finishUpdate(this);
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo item : mItems) {
            if (item.position == position) {
                return item;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo item : mItems) {
            if (mAdapter.isViewFromObject(child, item.object)) {
                return item;
            }
        }
        return null;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo item = infoForChild(child);
            int position = item != null ? item.position : mCurItem;
            int left = getPaddingLeft() + position * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
        if (!mDragging) {
            scrollTo(mCurItem * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfSideways(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfSideways(ev);
                if (mDragging) {
                    drag(ev.getX() - mDownX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    endDrag(ev.getActionMasked() == MotionEvent.ACTION_UP ? ev.getX() - mDownX : 0);
                }
                return true;
        }
        return false;
    }

    private void startDragIfSideways(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (!mDragging && mAdapter != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
            }
            if (mOnPageDraggedListener != null) {
                mOnPageDraggedListener.onPageDraggedStateChange(mCurItem, dx < 0);
            }
        }
    }

    private void drag(float diffX) {
        int width = pageWidth();
        int maxScroll = Math.max(0, (mAdapter.getCount() - 1) * width);
        int scrollX = (int) Math.max(0, Math.min(maxScroll, mCurItem * width - diffX));
        scrollTo(scrollX, 0);
        if (mOnPageChangeListener != null && width > 0) {
            mOnPageChangeListener.onPageScrolled(scrollX / width, (scrollX % width) / (float) width, scrollX % width);
        }
        if (mOnPageDraggedListener != null) {
            mOnPageDraggedListener.onPageDraggedFrom(mCurItem, diffX, width);
            int next = diffX < 0 ? mCurItem + 1 : mCurItem - 1;
            if (next >= 0 && next < mAdapter.getCount()) {
                mOnPageDraggedListener.onPageDragged(next, diffX, width);
            }
        }
    }

    /**
     * Picks the page only from the distance moved, using a third of the page width: on a 900-pixel
     * page, a move of 300 pixels or more to the left goes to the next page. The library also takes
     * fling speed into account when it chooses the target.
     */
    private void endDrag(float diffX) {
        mDragging = false;
        int target = mCurItem;
        if (diffX <= -pageWidth() / 3f) {
            target = mCurItem + 1;
        } else if (diffX >= pageWidth() / 3f) {
            target = mCurItem - 1;
        }
        target = Math.max(0, Math.min(target, mAdapter.getCount() - 1));
        if (target == mCurItem && mOnPageDraggedListener != null) {
            mOnPageDraggedListener.onPageScrollBack(mCurItem);
        }
        setCurrentItem(target);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }
}
