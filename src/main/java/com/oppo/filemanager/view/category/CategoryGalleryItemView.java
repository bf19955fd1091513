/*
 * Draws a two-column, three-row grid of six category tiles, each with an icon, a "name(count)"
 * line and a size line, separated by a centred vertical line and two horizontal lines. Tile bounds
 * are computed lazily on the first draw after a size change: onSizeChanged clears isItemsReady,
 * and drawItems calls initAllIems to lay the tiles out again. Touch handling tracks the tile under
 * ACTION_DOWN, highlights it, drops the highlight if the finger moves to another tile, and reports
 * a click through ClickCallBack only when ACTION_UP lands on the same tile. Callers push counts
 * and sizes through updateTextInfo, which only stores them before layout and repaints the single
 * tile afterwards.
 */
package com.oppo.filemanager.view.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Utils;

public class CategoryGalleryItemView extends View {

    private static final String TAG = "CategoryGalleryItemView";

    /**
     * Pixel text sizes read from dimension resources in init.
     */
    private int mTextNameFontSize = 0;
    private int mTextSizeFontSize = 0;
    private int mSizeFontSize = 0;

    private int mBitmapResource = 0;
    private Bitmap mBitmapVerticalLine;
    private Bitmap mBitmapHorizontalLine;

    /**
     * Cached by onSizeChanged and shared by the layout in initAllIems and by drawSeperatorLine.
     */
    private int mViewWidth = 0;
    private int mViewHeight = 0;

    /**
     * Indexed by the RESOURCE_INDEX_* constants; the same index picks the label in mTextNames and
     * the tile slot in mItemInfos.
     */
    private Bitmap[] mBitmapItems;

    /**
     * ItemInfo reads this by resource index, so the string array must hold at least six entries.
     */
    private String[] mTextNames;

    /**
     * Six tiles, where the array index is both the grid slot and the resource index; created by
     * initAllIems or updateTextInfo, whichever runs first.
     */
    private ItemInfo[] mItemInfos;

    /**
     * False until drawItems has set every tile's bounds; touch events are ignored while it is
     * false.
     */
    private boolean isItemsReady = false;

    // used to know if the pressed down is really on the item
    private boolean isPressedOnItem = false;
    /**
     * Tile index recorded on ACTION_DOWN, or -1 when the touch hit no tile or the gesture has
     * ended.
     */
    private int mItemPressedDown;

    private Bitmap mBitmapItemBackgroundPressed;

    /**
     * Stretches the pressed background over a whole tile rect, using the chunk stored in the
     * decoded bitmap.
     */
    private NinePatch mNinePatchItemBackgroundPressed;

    /**
     * Receives the tile index on a completed click; when null, clicks are only logged.
     */
    private ClickCallBack mClickCallBack;

    private Paint mTextNamePaint;
    private Paint mTextSizePaint;

    private Context mContext = null;

    private Drawable mDrawable;

    public CategoryGalleryItemView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Loads every bitmap, paint and label once per view; attrs is not read.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        mTextNameFontSize = context.getResources().getDimensionPixelSize(R.dimen.gallery_item_size);
        mTextSizeFontSize = context.getResources().getDimensionPixelSize(R.dimen.gallery_item_size2);
        mSizeFontSize = context.getResources().getDimensionPixelSize(R.dimen.gallery_item_size2);


        mTextNamePaint = new Paint();
        mTextNamePaint.setTextSize(mTextNameFontSize);
        mTextNamePaint.setColor(getResources().getColor(R.color.gallery_item_text_color1));
        mTextNamePaint.setAntiAlias(true);

        mTextSizePaint = new Paint();
        mTextSizePaint.setTextSize(mTextSizeFontSize);
        mTextSizePaint.setColor(getResources().getColor(R.color.gallery_item_text_color2));
        mTextSizePaint.setAntiAlias(true);

        mBitmapVerticalLine = BitmapFactory.decodeResource(getResources(),
                R.drawable.vertical_line);

        mBitmapHorizontalLine = BitmapFactory.decodeResource(getResources(),
                R.drawable.horizontal_line);

        mBitmapItemBackgroundPressed = BitmapFactory.decodeResource(getResources(),
                R.drawable.category_item_background_press);

        mNinePatchItemBackgroundPressed = new NinePatch(mBitmapItemBackgroundPressed,
                mBitmapItemBackgroundPressed.getNinePatchChunk(), null);

        // Six slots, matching the constants 0 to 5.
        mBitmapItems = new Bitmap[6];
        mBitmapItems[RESOURCE_INDEX_MUCIC] = BitmapFactory.decodeResource(
                getResources(), R.drawable.category_music);
        mBitmapItems[RESOURCE_INDEX_VEDIO] = BitmapFactory.decodeResource(
                getResources(), R.drawable.category_video);
        mBitmapItems[RESOURCE_INDEX_PICTURE] = BitmapFactory.decodeResource(
                getResources(), R.drawable.category_picture);
        mBitmapItems[RESOURCE_INDEX_DOC] = BitmapFactory.decodeResource(
                getResources(), R.drawable.category_doc);
        mBitmapItems[RESOURCE_INDEX_APK] = BitmapFactory.decodeResource(
                getResources(), R.drawable.category_apk);
        mBitmapItems[RESOURCE_INDEX_ZIP] = BitmapFactory.decodeResource(
                getResources(), R.drawable.category_zip);
        mTextNames = getResources().getStringArray(R.array.category_text);
    }

    public CategoryGalleryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Constant order fixes the grid slot: 0 and 1 top row, 2 and 3 middle row, 4 and 5 bottom row,
     * left before right.
     */
    private static final int RESOURCE_INDEX_MUCIC = 0;

    private static final int RESOURCE_INDEX_VEDIO = 1;

    private static final int RESOURCE_INDEX_PICTURE = 2;

    private static final int RESOURCE_INDEX_DOC = 3;

    private static final int RESOURCE_INDEX_APK = 4;

    private static final int RESOURCE_INDEX_ZIP = 5;

    /**
     * One tile: its bounds, precomputed icon and text positions, and current count and size text;
     * as an inner class it uses the outer view's bitmaps, paints and press state.
     */
    private class ItemInfo {
        public ItemInfo(int resourceIndex) {
            mResourceIndex = resourceIndex;
            mIconBitmap = mBitmapItems[resourceIndex];
            mTextName = mTextNames[resourceIndex];


            // These resource values replace the field defaults declared below.
            mIconPadding = getResources().getInteger(R.integer.category_item_icon_text_padding);
            mTextPadding = getResources()
                    .getInteger(R.integer.category_item_text_text_padding);
            mIconTopIndex = getResources().getInteger(R.integer.category_item_icon_top_index);

        }

        int mResourceIndex;

        /**
         * Stays null until setBound runs; draw and touch lookups rely on it being set.
         */
        Rect mItemRect;

        int mIconLeft;

        int mIconTop;

        int mTextNameTop;

        String mTextName;

        String mTextSize = "0Mb";

        Bitmap mIconBitmap;

        /**
         * Added to the centred icon top, so a negative value lifts the icon above centre.
         */
        int mIconTopIndex = -35;

        /**
         * Used twice: the gap from the icon bottom to the name baseline, and from the name
         * baseline to the size baseline.
         */
        int mIconPadding = 40;

        int mTextPadding = 20;

        long mCount = 0;

        /**
         * Centres the icon in the rect and derives the name baseline; e.g. rect (0,0,540,400), a
         * 120x120 icon, top index -35 and padding 40 give left 210, top 140-35=105 and name
         * baseline 105+120+40=265.
         */
        public void setBound(Rect displayRct) {
            mItemRect = displayRct;
            // With no icon the icon and text positions keep their previous values, 0 on first use.
            if (null == mIconBitmap) {
                Log.e("chenxw", "bounds error");
            } else {
                mIconLeft = mItemRect.left
                        + (mItemRect.width() - mIconBitmap.getWidth()) / 2;
                mIconTop = mItemRect.top
                        + (mItemRect.height() - mIconBitmap.getHeight()) / 2 + mIconTopIndex;
                mTextNameTop = mIconTop
                        + mIconBitmap.getHeight() + mIconPadding;
            }
        }

        /**
         * Paints the pressed background first so the icon and text land on top; both text lines
         * are centred horizontally from measured widths, and drawText treats each y as a baseline.
         */
        public void draw(Canvas canvas) {
            if ((true == isPressedOnItem)
                    && (mResourceIndex == mItemPressedDown)) {
                mNinePatchItemBackgroundPressed.draw(canvas, mItemRect);
            }
            canvas.drawBitmap(mIconBitmap, mIconLeft, mIconTop, null);
            // E.g. a label "Doc" with count 3 is shown as "Doc(3)".
            String displayText = mTextName + "(" + mCount + ")";
            int displayTextWidth = (int) mTextNamePaint.measureText(displayText);
            float textNameLeft = mItemRect.left
                    + (mItemRect.width() - displayTextWidth) / 2;
            int textSizeWidth = (int) mTextSizePaint.measureText(mTextSize);
            float textSizeLeft = mItemRect.left
                    + (mItemRect.width() - textSizeWidth) / 2;
            float textSizeTop = mTextNameTop
                    + mIconPadding;
            canvas.drawText(displayText, textNameLeft, mTextNameTop,
                    mTextNamePaint);
            canvas.drawText(mTextSize, textSizeLeft, textSizeTop,
                    mTextSizePaint);
        }

        private void prepareTextLocation() {
         return;
        }

        /**
         * Only this tile's region is redrawn, not the whole view.
         */
        public void updateSizeInfo(String sizeString) {
            mTextSize = sizeString;
            CategoryGalleryItemView.this.invalidate(mItemRect);
        }

        public void updateCountInfo(int count) {
            mCount = count;
            CategoryGalleryItemView.this.invalidate(mItemRect);
        }

        public void updateTextInfo(long count, String sizeString) {
            mTextSize = sizeString;
            mCount = count;
            CategoryGalleryItemView.this.invalidate(mItemRect);
        }

        /**
         * Stores values without invalidating, for use before the tile has bounds.
         */
        public void setTextInfo(long count, String size) {
            mTextSize = size;
            mCount = count;
        }

    }

    /**
     * Recording the new size and clearing isItemsReady makes the next onDraw recompute every tile
     * rect.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        Log.d(TAG, "onSizeChanged w = " + width + " h = " + height);
        mViewWidth = width;
        // split-screen mode uses a fixed layout height
        if (Utils.isSupportDivideScreen(mContext)) {
            mViewHeight = 1239;
        } else {
            mViewHeight = height;
        }
        isItemsReady = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Lines are drawn before the items, so pressed backgrounds cover the separators where they
        // overlap.
        drawSeperatorLine(canvas);
        drawItems(canvas);
    }

    /**
     * The vertical line is stretched over the full height at the centre; for width 1080 and a
     * 2-pixel bitmap it spans x 539 to 541. The horizontal lines sit at one third and two thirds
     * of the height, e.g. tops 399 and 799 for height 1200 and a 2-pixel line, each drawn as a
     * left half from the padding to the centre and a right half from the centre to the width minus
     * the padding.
     */
    private void drawSeperatorLine(Canvas canvas) {
        int verticalLineWidh = mBitmapVerticalLine.getWidth();
        int verticaiLineHeight = mViewHeight;
        int verticalLineLeft = mViewWidth / 2 - verticalLineWidh / 2;
        int verticalLineRight = verticalLineLeft
                + verticalLineWidh;

        getBottom();

        // The source rect is the whole bitmap, so it is scaled to the line's full height.
        canvas.drawBitmap(mBitmapVerticalLine, new Rect(0, 0, verticalLineWidh, mBitmapVerticalLine.getHeight()), new Rect(
                verticalLineLeft, 0, verticalLineRight,
                verticaiLineHeight), null);

        int horizontalLineHeight = mBitmapHorizontalLine.getHeight();
        Rect hRect = new Rect();
        NinePatch hNinePatch = new NinePatch(mBitmapHorizontalLine,
                mBitmapHorizontalLine.getNinePatchChunk(),
                null);
        // Left and right padding read the same dimension, so the lines are inset symmetrically.
        int paddingLeft = (int) getContext().getResources().getDimension(
                R.dimen.memory_volume_all_left);
        int paddingRight = (int) getContext().getResources().getDimension(
                R.dimen.memory_volume_all_left);
        int hTop = mViewHeight / 3 - horizontalLineHeight / 2;
        int hLeft = paddingLeft;
        hRect.set(hLeft, hTop, mViewWidth / 2, hTop + horizontalLineHeight);
        hNinePatch.draw(canvas, hRect);
        hLeft = mViewWidth / 2;
        hRect.set(hLeft, hTop, mViewWidth - paddingRight, hTop + horizontalLineHeight);
        hNinePatch.draw(canvas, hRect);

        hTop = mViewHeight * 2 / 3 - horizontalLineHeight / 2;
        hLeft = paddingLeft;
        hRect.set(hLeft, hTop, mViewWidth / 2, hTop + horizontalLineHeight);
        hNinePatch.draw(canvas, hRect);
        hLeft = mViewWidth / 2;
        hRect.set(hLeft, hTop, mViewWidth - paddingRight, hTop + horizontalLineHeight);
        hNinePatch.draw(canvas, hRect);

    }

    /**
     * Layout runs here rather than in onSizeChanged; after initAllIems every slot is non-null,
     * which the loop relies on.
     */
    private void drawItems(Canvas canvas) {
        if (!isItemsReady) {
            initAllIems();
            isItemsReady = true;
        }
        for (int i = 0; i < mItemInfos.length; i++) {
            mItemInfos[i].draw(canvas);
        }

    }

    // lays the six items out in a grid of two columns and three rows
    private void initAllIems() {

        // The array and any entries may already exist from updateTextInfo; existing entries are
        // reused, so counts and sizes set before layout survive.
        if (null == mItemInfos) {
            mItemInfos = new ItemInfo[6];
        }

        int index = 0;
        if (null == mItemInfos[index]) {
            mItemInfos[index] = new ItemInfo(index);
        }
        // Row edges use integer division: for height 1000 the rows are 0-333, 333-666 and
        // 666-1000, so the bottom row absorbs the remainder; width 1080 splits at 540.
        mItemInfos[index].setBound(new Rect(
                0, 0, mViewWidth / 2, mViewHeight / 3));

        index = 1;
        if (null == mItemInfos[index]) {
            mItemInfos[index] = new ItemInfo(index);
        }
        mItemInfos[index].setBound(new Rect(mViewWidth / 2, 0,
                mViewWidth, mViewHeight / 3));

        index = 2;
        if (null == mItemInfos[index]) {
            mItemInfos[index] = new ItemInfo(index);
        }
        mItemInfos[index].setBound(new Rect(0, mViewHeight / 3,
                mViewWidth / 2, mViewHeight * 2 / 3));

        index = 3;
        if (null == mItemInfos[index]) {
            mItemInfos[index] = new ItemInfo(index);
        }
        mItemInfos[index].setBound(new Rect(mViewWidth / 2, mViewHeight / 3,
                mViewWidth, mViewHeight * 2 / 3));

        index = 4;
        if (null == mItemInfos[index]) {
            mItemInfos[index] = new ItemInfo(index);
        }
        mItemInfos[index].setBound(new Rect(0, mViewHeight * 2 / 3,
                mViewWidth / 2, mViewHeight));

        index = 5;
        if (null == mItemInfos[index]) {
            mItemInfos[index] = new ItemInfo(index);
        }
        mItemInfos[index].setBound(new Rect(mViewWidth / 2, mViewHeight * 2 / 3,
                mViewWidth, mViewHeight));
    }

    /**
     * Creates the entry if needed and stores the text without invalidating; the caller has already
     * created mItemInfos.
     */
    private void setItemInfo(int itemIndex, long cout, String size) {
        if (null == mItemInfos[itemIndex]) {
            mItemInfos[itemIndex] = new ItemInfo(itemIndex);
        }
        mItemInfos[itemIndex].setTextInfo(cout, size);
    }

    /**
     * Returns true in every branch so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if ((false == isItemsReady) || (null == mItemInfos)) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d("chenxw", "get action down");
            // -1 when the point lies in no tile rect.
            int itempressed = getPressedItem(x, y);
            mItemPressedDown = itempressed;
            if (itempressed != -1) {
                isPressedOnItem = true;
                if (mItemInfos.length >= itempressed + 1) {
                    invalidate(mItemInfos[itempressed].mItemRect);
                }

            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.d("chenxw", "get action up");
            // Acts only if the press is still active, i.e. not cleared by a move to another tile.
            if (true == isPressedOnItem) {
                isPressedOnItem = false;
                int itemActionOn = getPressedItem(x, y);
                // A click needs the release to land on the same tile as the initial press.
                if ((mItemPressedDown == itemActionOn)
                        && (mItemPressedDown != -1)) {
                    clickItem(mItemPressedDown);
                }

                if ((mItemPressedDown != -1)
                        && (mItemInfos.length >= mItemPressedDown + 1)) {
                    invalidate(mItemInfos[mItemPressedDown].mItemRect);
                }

                // Resetting to -1 stops later cancel or move events from invalidating the old
                // tile.
                mItemPressedDown = -1;

            }

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            isPressedOnItem = false;
            if ((mItemPressedDown != -1)
                    && (mItemInfos.length >= mItemPressedDown + 1)) {
                invalidate(mItemInfos[mItemPressedDown].mItemRect);
            }
            mItemPressedDown = -1;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Once the finger leaves the pressed tile, the press stays cleared for the rest of the
            // gesture, so returning to the tile does not restore the highlight and the release
            // does not click.
            if (true == isPressedOnItem) {
                int itemActionOn = getPressedItem(x, y);
                if ((itemActionOn != mItemPressedDown)
                        && (mItemPressedDown != -1)) {
                    isPressedOnItem = false;
                    if (mItemInfos.length >= mItemPressedDown + 1) {
                        invalidate(mItemInfos[mItemPressedDown].mItemRect);
                    }
                }
            }

        }

        return true;
    }

    private void clickItem(int position) {
        if (null != mClickCallBack) {
            mClickCallBack.clickItem(position);
        } else {
            Log.d("chenxw", "click call is null ,would do nothing");
        }
    }

    /**
     * Linear scan returning the first rect containing the point; Rect.contains excludes the right
     * and bottom edges, so a shared border belongs to the tile to the right or below. It is only
     * reached after layout, when every rect is set.
     */
    private int getPressedItem(int x, int y) {
        if (null != mItemInfos) {
            final int count = mItemInfos.length;
            for (int i = 0; i < count; i++) {
                boolean isPressedOnOne = mItemInfos[i].mItemRect.contains(x, y);
                if (true == isPressedOnOne) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Out-of-range positions are ignored. E.g. updateTextInfo(2, 15, size) before the first draw
     * creates ItemInfo(2) and stores the values; initAllIems later keeps that entry, sets its
     * bounds and draws it.
     */
    public void updateTextInfo(int itemPosition, long count, String sizeString) {
        if (null == mItemInfos) {
            mItemInfos = new ItemInfo[6];
        }
        if ((itemPosition >= 0)
                && (null != mItemInfos) && (itemPosition < mItemInfos.length)) {
            // before the first draw an item has no bounds to invalidate
            if (null == mItemInfos[itemPosition] || !isItemsReady) {
                setItemInfo(itemPosition, count, sizeString);
            } else {
                // After layout the tile has bounds, so only its rect is invalidated.
                mItemInfos[itemPosition].updateTextInfo(count, sizeString);
            }
        }

    }

    public void setItemClickCallback(ClickCallBack callBack) {
        mClickCallBack = callBack;
    }

    /**
     * position is the tile index 0 to 5, in the same order as the RESOURCE_INDEX_* constants.
     */
    public interface ClickCallBack {
        public void clickItem(int position);
    }

}
