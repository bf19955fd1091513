/*
 * Breadcrumb bar: a fixed root button followed by one button per folder below the root path, laid
 * out in a horizontally scrolling row. setRootPath has to run before setCurrentPath or addView,
 * since addView strips mRootPath from each incoming path. Every change to the buttons re-registers
 * a one-shot layout listener. Once widths are known, that listener scrolls to the deepest folder
 * and reports whether any folder button exists. Taps trim deeper buttons and pass a position to
 * the OnPathClickListener, and pressBack drops the last button.
 */
package com.oppo.filemanager.view.path;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oppo.filemanager.R;
import com.oppo.filemanager.helper.PathHelper;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.view.OnBackPressed;
import com.oppo.filemanager.view.networkdisk.NetdiskBrowserFragment;

public class PathBar extends RelativeLayout implements OnBackPressed {

    private static final String TAG = "PathBar";

    private Button mRootPathButton;
    private String mRootPath;
    private LinearLayout mPathLayout;
    private HorizontalScrollView mScrollView;

    private Context mContext;
    private LayoutInflater mInflater;

    private OnPathClickListener mOnPathClickListener;
    private OnPathVisibilityListener mOnPathVisibilityListener;

    /**
     * Holds the color value returned by getColor, applied to the text of every folder button.
     */
    private int mTextColorId = 0;
    private static int PATH_BAR_TEXT_SIZE = 15;

    /**
     * Unregisters itself after running, so the scroll and visibility report happen once per
     * registration rather than on every later layout pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    public PathBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;

        mTextColorId = mContext.getResources()
                .getColor(R.color.path_bar_btn_textcolor);

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mInflater.inflate(R.layout.path_bar, this);
        mRootPathButton = (Button) findViewById(R.id.root_path);
        mRootPathButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes to the removeAllViews override, so only folder buttons are cleared;
                // position 0 means the root itself was chosen.
                PathBar.this.removeAllViews();
                if(mOnPathClickListener != null) {
                    mOnPathClickListener.onPathClick(0);
                }
            }
        });
        mPathLayout = (LinearLayout) findViewById(R.id.path_layout);
        mScrollView = (HorizontalScrollView) findViewById(R.id.path_scroll_view);

        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                PathBar.this.onPathVisibility();
                mPathLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

        };
        addOnGlobalLayoutListener();
    }

    protected void addOnGlobalLayoutListener() {
        mPathLayout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * Label check order: PathHelper's root path, the netdisk default path, the internal SD path,
     * then the external SD path; any other path is shown verbatim. rootPath must not be null.
     */
    public void setRootPath(String rootPath) {
        Log.d(TAG, "setRootPath: path = " + rootPath);
        mRootPath = rootPath;
        String internalSdPath = Environment.getInternalSdPath(mContext);
        String externalSdPath = Environment.getExternalSdPath(mContext);
        String showText = rootPath;
        if(rootPath.equals(new PathHelper(mContext).getRootPath())) {
            showText = mContext.getString(R.string.storage);
        } else if(rootPath.equals(NetdiskBrowserFragment.NETDISK_DEFAULT_PATH)) {
            showText = mContext.getString(R.string.netdisk);
        } else if (internalSdPath != null && internalSdPath.equals(rootPath)) {
            showText = mContext.getString(R.string.internal);
        } else if (externalSdPath != null && externalSdPath.equals(rootPath)) {
            showText = mContext.getString(R.string.external);
        }
        mRootPathButton.setText(showText);
    }

    /**
     * Null is ignored. The root path only clears the folder buttons; any other path clears them
     * and rebuilds all of them through addView, storage label included.
     */
    public void setCurrentPath(String path) {
        Log.v(TAG, "setCurrentPath path = " + path);

        if(path != null) {
            Log.v(TAG, "setCurrentPath mPathLayout.getChildCount = "
                + mPathLayout.getChildCount());
            if(!path.equals(mRootPath)) {
                removeAllViews();
                addView(path);
            } else {
                if(mPathLayout.getChildCount() > 0) {
                    removeAllViews();
                }
            }
        }
    }

    public void setOnPathClickListener(OnPathClickListener onPathClickListener) {
        mOnPathClickListener = onPathClickListener;
    }

    public void setOnPathVisibilityListener(
            OnPathVisibilityListener onPathVisibilityListener) {
        mOnPathVisibilityListener = onPathVisibilityListener;
    }

    private void onPathVisibility() {
        // Scroll by the overflow so the deepest folder is visible; right-to-left layouts keep the
        // end on the left, hence the negated offset. Example: 500 px of buttons in a 300 px
        // viewport scrolls 200 (LTR) or -200 (RTL).
        if(mPathLayout.getWidth() > mScrollView.getWidth()) {
            if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                mScrollView.scrollBy(mScrollView.getWidth() - mPathLayout.getWidth(), 0);
            } else {
                mScrollView.scrollBy(mPathLayout.getWidth() - mScrollView.getWidth(), 0);
            }
        }

        if(mOnPathVisibilityListener != null) {
            mOnPathVisibilityListener
                    .onPathVisibility(mPathLayout.getChildCount() != 0);
        }
    }

    /**
     * Converts path into folder buttons relative to mRootPath. Paths outside the root, or not
     * longer than it, add nothing. Existing buttons are kept and only deeper names are appended.
     */
    public void addView(String path) {
        String path2 = path;
        Log.v(TAG, "addView path1 = " + path2);
        if(!path2.startsWith(mRootPath) || path2.length() <= mRootPath.length()) {
            return;
        }
        // Internal SD as root: drop the root plus its separator, e.g.
        // /storage/emulated/0/DCIM/Camera becomes DCIM/Camera, giving two buttons and no storage
        // label.
        if(mRootPath.equals(Environment.getInternalSdPath(mContext))) {
            path2 = path2.substring(mRootPath.length() + 1);
        } else {
            String internalSdPath = Environment.getInternalSdPath(mContext);
            String externalSdPath = Environment.getExternalSdPath(mContext);

            boolean isAtInternalSd = path2.startsWith(internalSdPath);
            boolean isAtExternal = externalSdPath == null ? false :
                path2.startsWith(externalSdPath);
            // Both flags hold when one volume path is a prefix of the other; the volume whose path
            // begins with the other's is the deeper match and is used.
            if(isAtInternalSd && isAtExternal) {
                if(internalSdPath.startsWith(externalSdPath)) {
                    // Only the volume path is stripped, so a leading separator remains and split
                    // yields an empty first name that lines up with the label button. Example:
                    // /DCIM splits to [empty, DCIM]; the label sits at 0 and the loop adds DCIM at
                    // 1.
                    path2 = path2.substring(internalSdPath.length());
                    if(mPathLayout.getChildCount()<1) {
                        addChildView(mContext.getResources().getString(
                                R.string.storage_internal));
                    }
                } else {
                    path2 = path2.substring(externalSdPath.length());
                    if(mPathLayout.getChildCount()<1) {
                        addChildView(mContext.getResources().getString(
                                R.string.storage_external));
                    }
                }
            } else if(isAtInternalSd){
                path2 = path2.substring(internalSdPath.length());
                if(mPathLayout.getChildCount()<1) {
                    addChildView(mContext.getResources().getString(
                            R.string.storage_internal));
                }
            } else if(isAtExternal) {
                path2 = path2.substring(externalSdPath.length());
                if(mPathLayout.getChildCount()<1) {
                    addChildView(mContext.getResources().getString(
                            R.string.storage_external));
                }
            } else {
                path2 = path2.substring(mRootPath.length() + 1);
            }
        }

        Log.v(TAG, "addView path2 = " + path2);
        String[] names = path2.split("/");
        Log.v(TAG, "names.length = " + names.length);

        // Starts at the current child count and reads names[getChildCount()], which rises by one
        // per added button; a path with no more names than existing buttons adds nothing.
        for(int i = mPathLayout.getChildCount(); i < names.length; i++) {
            addChildView(names[mPathLayout.getChildCount()]);
        }

        addOnGlobalLayoutListener();
    }

    private void addChildView(String showText) {
        final Button child = new Button(mContext);
        child.setText(showText);
        child.setTextColor(mTextColorId);
        child.setTextSize(PATH_BAR_TEXT_SIZE);
        child.setBackgroundResource(R.drawable.path_button_background);
        child.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index is read at click time. Deeper buttons are removed and index + 1 is
                // reported, since position 0 is the root button: with [Internal, DCIM, Camera],
                // tapping DCIM removes Camera and reports 2.
                int index = mPathLayout.indexOfChild(child);
                if(index != mPathLayout.getChildCount() - 1) {
                    PathBar.this.removeView(index + 1);
                }
                if(mOnPathClickListener != null) {
                    mOnPathClickListener.onPathClick(index + 1);
                }
            }
        });

        mPathLayout.addView(child);
    }

    /**
     * Removes children from the last one down to index i, keeping 0..i-1; counting down keeps the
     * remaining indices valid. An i at or past the count removes nothing, and an i of 0 or less
     * removes all.
     */
    public void removeView(int i) {

        int count = mPathLayout.getChildCount();

        for(int j = count - 1; j > i - 1; j--) {
            mPathLayout.removeViewAt(j);
        }
        addOnGlobalLayoutListener();
    }

    /**
     * Clears only the folder-button row, leaving the root button and scroll view in place; the
     * internal removeAllViews calls all land here.
     */
    @Override
    public void removeAllViews() {
        mPathLayout.removeAllViews();
        addOnGlobalLayoutListener();
    }

    /**
     * Removes the deepest folder button and returns true, or returns false when only the root is
     * shown.
     */
    @Override
    public boolean pressBack() {
        boolean isBacked = false;
        if(mPathLayout.getChildCount() > 0) {
            removeView(mPathLayout.getChildCount() - 1);
            isBacked = true;
        }
        return isBacked;
    }
}
