/*
 * Stand-in for the device maker's framework (com.oppo.widget): a layout that holds its layout children above a bottom
 * bar built from a menu resource. The children stack vertically in a content area that takes the room the bar leaves.
 * The bar shows the first visible items as buttons (as many as setMenuItems names; by default all of them when there
 * are at most five, else four) and the rest behind a "More" button that opens them as a panel above the bar. Each
 * item's button has the item's id; a click calls the OnOptionsItemSelectedListener with the item.
 */
package com.oppo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class OppoOptionMenuBar extends LinearLayout {

    public interface OnOptionsItemSelectedListener {
        boolean onOptionsItemSelected(OppoMenuItem item);
    }

    public interface OnMenuVisibilityListener {
        void onMenuVisibilityChanged(boolean visible);
    }

    private static final int DEFAULT_MAX_ITEMS = 5;

    private final LinearLayout mContent;
    private final LinearLayout mMorePanel;
    private final LinearLayout mMajorOperationsLayout;
    private final List<OppoMenuItem> mItems = new ArrayList<OppoMenuItem>();
    private final List<OnMenuVisibilityListener> mMenuVisibilityListeners = new ArrayList<OnMenuVisibilityListener>();
    private OnOptionsItemSelectedListener mListener;
    private int mMajorCount = -1;
    private boolean mItemsVisible = true;
    private boolean mMoreShown;

    public OppoOptionMenuBar(Context context) {
        this(context, null);
    }

    public OppoOptionMenuBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OppoOptionMenuBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mContent = new LinearLayout(context);
        mContent.setOrientation(VERTICAL);
        super.addView(mContent, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mMorePanel = new LinearLayout(context);
        mMorePanel.setOrientation(VERTICAL);
        mMorePanel.setBackgroundColor(0xFFEEEEEE);
        mMorePanel.setVisibility(GONE);
        super.addView(mMorePanel, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMajorOperationsLayout = new LinearLayout(context);
        mMajorOperationsLayout.setOrientation(HORIZONTAL);
        mMajorOperationsLayout.setBackgroundColor(0xFFDDDDDD);
        super.addView(mMajorOperationsLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mMajorOperationsLayout == null) {
            super.addView(child, index, params);
        } else {
            mContent.addView(child, index, params);
        }
    }

    public void setMenuItems(int menuRes) {
        setMenuItems(menuRes, -1, true);
    }

    public void setMenuItems(int menuRes, boolean anim) {
        setMenuItems(menuRes, -1, anim);
    }

    public void setMenuItems(int menuRes, int majorCount) {
        setMenuItems(menuRes, majorCount, true);
    }

    public void setMenuItems(int menuRes, int majorCount, boolean anim) {
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuRes, menu);
        mItems.clear();
        for (int i = 0; i < menu.size(); i++) {
            mItems.add(new OppoMenuItem(menu.getItem(i), this));
        }
        mMajorCount = majorCount;
        setMoreShown(false);
        invalidateOptionMenuBar();
    }

    public void setOnOptionsItemSelectedListener(OnOptionsItemSelectedListener listener) {
        mListener = listener;
    }

    public OppoMenuItem findMenuItem(int id) {
        for (OppoMenuItem item : mItems) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    public void setMenuItemEnabled(int id, boolean enabled) {
        OppoMenuItem item = findMenuItem(id);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    public void setMenuItemVisible(int id, boolean visible) {
        OppoMenuItem item = findMenuItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    public void setMenuItemTitle(int id, CharSequence title) {
        OppoMenuItem item = findMenuItem(id);
        if (item != null) {
            item.setTitle(title);
        }
    }

    public void setMenuItemsVisible(boolean visible) {
        mItemsVisible = visible;
        invalidateOptionMenuBar();
    }

    public void setMajorOperationVisibility(int visibility) {
        mMajorOperationsLayout.setVisibility(visibility);
        if (visibility != VISIBLE) {
            setMoreShown(false);
        }
    }

    public View getMajorOperationsLayout() {
        return mMajorOperationsLayout;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidateOptionMenuBar();
    }

    public void setEnabled(boolean enabled, boolean anim) {
        setEnabled(enabled);
    }

    public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        if (!mMenuVisibilityListeners.contains(listener)) {
            mMenuVisibilityListeners.add(listener);
        }
    }

    public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        mMenuVisibilityListeners.remove(listener);
    }

    /** The bar has no animations here. */
    public void enableItemMoreAnimation() {
    }

    public void disableItemMoreAnimation() {
    }

    /** Nothing to register here: the bar gets its clicks from its own buttons. */
    public void register() {
    }

    public void unRegister() {
    }

    /** Builds the buttons again from the items' titles, icons and states. */
    public void invalidateOptionMenuBar() {
        if (mMajorOperationsLayout == null) {
            return;
        }
        mMajorOperationsLayout.removeAllViews();
        mMorePanel.removeAllViews();
        List<OppoMenuItem> visible = new ArrayList<OppoMenuItem>();
        for (OppoMenuItem item : mItems) {
            if (mItemsVisible && item.isVisible()) {
                visible.add(item);
            }
        }
        int major = mMajorCount >= 0 ? Math.min(mMajorCount, visible.size())
                : visible.size() <= DEFAULT_MAX_ITEMS ? visible.size() : DEFAULT_MAX_ITEMS - 1;
        for (int i = 0; i < visible.size(); i++) {
            Button button = makeButton(visible.get(i));
            if (i < major) {
                mMajorOperationsLayout.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            } else {
                mMorePanel.addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        if (visible.size() > major) {
            Button more = new Button(getContext());
            more.setText("More");
            more.setEnabled(isEnabled());
            more.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    setMoreShown(!mMoreShown);
                }
            });
            mMajorOperationsLayout.addView(more, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        } else {
            setMoreShown(false);
        }
    }

    private Button makeButton(final OppoMenuItem item) {
        Button button = new Button(getContext());
        button.setId(item.getItemId());
        button.setText(item.getTitle());
        button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
        button.setEnabled(isEnabled() && item.isEnabled());
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setMoreShown(false);
                if (mListener != null) {
                    mListener.onOptionsItemSelected(item);
                }
            }
        });
        return button;
    }

    private void setMoreShown(boolean shown) {
        mMorePanel.setVisibility(shown ? VISIBLE : GONE);
        if (mMoreShown != shown) {
            mMoreShown = shown;
            for (OnMenuVisibilityListener listener : new ArrayList<OnMenuVisibilityListener>(mMenuVisibilityListeners)) {
                listener.onMenuVisibilityChanged(shown);
            }
        }
    }
}
