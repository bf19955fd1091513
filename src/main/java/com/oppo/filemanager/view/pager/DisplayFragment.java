/*
 * Ties the ActionBar tabs to the ViewPager pages. initCurrentFragment builds the tabs and, on
 * first use, the ViewPagerAdapter, whose attachment to the pager is posted to a handler. From then
 * on, selecting a tab moves the pager and selecting a page selects its tab, so each side drives
 * the other. Each tab callback records the position in the "record" preferences, stores it in the
 * static mCurrentPosition that getCurrentFragment reads, and notifies pages that implement
 * OnFragmentPageStateChanged. The drag listener forwards pager gestures to the OppoListView of the
 * dragged page.
 */
package com.oppo.filemanager.view.pager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.oppo.filemanager.R;
import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.helper.comparator.DefaultFolderPath;
import com.oppo.filemanager.utils.Utils;
import com.oppo.filemanager.view.OnFragmentPageStateChanged;
import com.oppo.filemanager.view.browser.FileBrowserFragment;
import com.oppo.filemanager.view.networkdisk.NetdiskBrowserFragment;
import com.oppo.widget.OppoListView;

import java.util.HashMap;

public class DisplayFragment implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

    public static final String TAG = "DisplayFragment";

    /**
     * Page indices, matched by ViewPagerAdapter.getItem when it chooses which fragment to build.
     */
    public static final int CATEGORY_VIEW = 0;

    public static final int MEMORY_VIEW = 1;

    public static final int NETDISK_VIEW = 2;

    /**
     * Static, so all instances share it; it stays -1 until a tab callback sets it, and with -1
     * getCurrentFragment finds no cached page.
     */
    public static int mCurrentPosition = -1;

    public static int mActionNetdisk = -1;

    private ActionBar mActionBar;

    private Context mContext;

    private ViewPager mViewPager;

    private ViewPagerAdapter mViewPagerAdapter;

    private OnViewPagerSlipListener mOnViewPagerSlipListener;

    /**
     * Handed to the adapter as the browser page's start path, and sent as a load request once when
     * the memory tab is selected; it is cleared after either use.
     */
    private String mPickerPath;

    /**
     * Created on the constructing thread, so posted work runs on that thread's looper.
     */
    private Handler mHandler = new Handler();

    private SharedPreferences mSharedPreferences;

    /**
     * Leaves every field except the handler unset; only the two-argument constructor prepares an
     * instance for initCurrentFragment.
     */
    public DisplayFragment() {

    }

    /**
     * The pager passed in must be a CustomViewPager, because the slip listener casts it when a
     * page asks to turn swiping on or off.
     */
    public DisplayFragment(Context context, ViewPager viewPager) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences("record", Context.MODE_PRIVATE);
        mViewPager = viewPager;
        initializeConstant();

        // create listening object
        this.mOnViewPagerSlipListener = new OnViewPagerSlipListener() {
            public void onSlipEnabled(boolean enabled) {
                ((CustomViewPager) mViewPager).setPagingEnabled(enabled);
            }
        };
    }

    public void setPickerPath(String path) {
        mPickerPath = path;
    }

    public void setStartNetdiskAction(int start) {
        mActionNetdisk = start;
    }

    /**
     * Runs from the runnable posted in initViewPagerAdapter, after setAdapter. Each callback looks
     * up the list of the dragged page and does nothing if that page has no list.
     */
    public void initViewPageListener() {
        if (mViewPager != null) {
            mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mViewPager.setOnPageDraggedListener(new ViewPager.OnPageDraggedListener() {

                @Override
                public void onPageDraggedStateChange(int position, boolean updStateDir) {
                    OppoListView oppoListView = getCurrentListView(position);
                    if (oppoListView != null) {
                        // updStateDir true passes direction code 1, and false passes 2;
                        // onPageScrollBack below passes 0.
                        if (updStateDir) {
                            oppoListView.setScrollDirection(1, mViewPager);
                        } else {
                            oppoListView.setScrollDirection(2, mViewPager);
                        }
                    }
                }

                @Override
                public void onPageScrollBack(int position) {
                    OppoListView oppoListView = getCurrentListView(position);
                    if (oppoListView != null) {
                        oppoListView.setScrollDirection(0, mViewPager);
                    }
                }

                @Override
                public void onPageDragged(int position, float diffX, float viewPagerWidth) {
                    OppoListView oppoListView = getCurrentListView(position);
                    if (oppoListView != null) {
                        // onPageDragged passes true as the last argument, and onPageDraggedFrom
                        // passes false; both pass the same offset and pager width.
                        oppoListView.updateHorizontalPosition(diffX, viewPagerWidth, true);
                    }
                }

                @Override
                public void onPageDraggedFrom(int position, float diffX, float viewPagerWidth) {
                    OppoListView oppoListView = getCurrentListView(position);
                    if (oppoListView != null) {
                        oppoListView.updateHorizontalPosition(diffX, viewPagerWidth, false);
                    }
                }

            });
        }
    }

    /**
     * Only FileBrowserFragment and NetdiskBrowserFragment pages yield a list. The category page,
     * or a position not yet cached, returns null. This assumes the adapter already exists.
     */
    private OppoListView getCurrentListView(int position) {
        OppoListView oppoListView = null;
        HashMap<Integer, Fragment> fragmentCaches = mViewPagerAdapter.getFragmentsCache();
        Fragment fragment = null;
        if (fragmentCaches != null) {
            fragment = fragmentCaches.get(position);
        }
        if (fragment != null) {
            if (fragment instanceof FileBrowserFragment) {
                oppoListView = ((FileBrowserFragment) fragment).getListView();
            }
            if (fragment instanceof NetdiskBrowserFragment) {
                oppoListView = ((NetdiskBrowserFragment) fragment).getListView();
            }
        }
        return oppoListView;
    }

    private void initViewPagerAdapter(final int pagerCount, final int currentPosition,
            boolean isFirstLoad) {
        // The adapter is built at once, so getCurrentFragment and the tab callbacks can use it
        // before the posted runnable attaches it to the pager.
        mViewPagerAdapter = new ViewPagerAdapter(
                ((Activity) mContext).getFragmentManager(), pagerCount, isFirstLoad);
        mViewPagerAdapter.setPickerPath(mPickerPath);
        // With a zero delay the runnable still waits for a later turn of the handler's message
        // queue, after initCurrentFragment has returned.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mViewPager.setAdapter(mViewPagerAdapter);
                mViewPager.setCurrentItem(currentPosition);
                // Selecting the tab runs onTabSelected, which moves the pager again, records the
                // position and hands the slip listener to the page.
                mActionBar.setSelectedNavigationItem(currentPosition);
                initViewPageListener();
            }
        }, 0);
        // Registered at once, before the adapter is attached, so later page selections update the
        // selected tab.
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * The number of tab titles fixes the page count. For example, a three-entry array gives three
     * tabs and an adapter with mPagerCount 3.
     */
    public void initCurrentFragment(int currentPosition, boolean isFirstload) {
        Activity actityContext = (Activity) mContext;
        final String[] tabBarStrings;
        // judge is cmcc product or express version
        if (Utils.isCmcc(mContext) || Utils.isExpROM()) {
            tabBarStrings = mContext.getResources().getStringArray(R.array.tab_text_cmcc);
        } else {
            tabBarStrings = mContext.getResources().getStringArray(R.array.tab_text);
        }
        mActionBar = actityContext.getActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);

        // Tabs are added only when none exist, so later calls reuse them. Adding with false fires
        // no selection callback yet.
        if (mActionBar.getTabCount() <= 0) {
            for (String tabBarString : tabBarStrings) {
                ActionBar.Tab tab = mActionBar.newTab().setText(tabBarString).setTabListener(this);
                mActionBar.addTab(tab, false);
            }
        }

        // The first call builds the adapter. Later calls only move the pager and the tab to
        // currentPosition.
        if (mViewPagerAdapter == null) {
            initViewPagerAdapter(tabBarStrings.length, currentPosition, isFirstload);
        } else {
            mViewPager.setCurrentItem(currentPosition);
            mActionBar.setSelectedNavigationItem(currentPosition);
        }

    }

    /**
     * Runs in the constructor, so the default folders are set up before any page is created.
     */
    private void initializeConstant() {
        DefaultFolderPath.initPath(mContext);
        DefaultFolderPath.createDefaultFolder();
    }

    /**
     * Summary: get current page
     * 
     * @return current page
     */
    public Fragment getCurrentFragment() {
        // Depends on initCurrentFragment having created the adapter. Gives null while
        // mCurrentPosition is -1 or the page is not yet cached.
        Fragment retFragment = null;
        if (mViewPager != null) {
            HashMap<Integer, Fragment> fragmentCaches = mViewPagerAdapter.getFragmentsCache();
            if (fragmentCaches != null) {
                retFragment = fragmentCaches.get(mCurrentPosition);
            }
        }

        return retFragment;
    }

    private void recordPosition(int postion) {
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // commit writes synchronously under the key "record_position".
            editor.putInt("record_position", postion);
            editor.commit();
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
        // Order matters: move the pager, persist the position, then fetch the page. getItem builds
        // and caches the page if it is absent, so the cache lookups below can find it.
        int position = tab.getPosition();
        Log.v(TAG, "onTabSelected position =" + position);
        mViewPager.setCurrentItem(position);
        recordPosition(position);
        Fragment fm = mViewPagerAdapter.getItem(position);
        if (fm instanceof OppoFragment) {
            ((OppoFragment) fm).setOnViewPagerSlipListener(mOnViewPagerSlipListener);
        }
        switch (position) {
            case CATEGORY_VIEW:
                mCurrentPosition = position;
                // For the category page, mPickerPath is cleared and the selection notice sent only
                // when Utils.isCmcc or Utils.isExpROM holds.
                if (Utils.isCmcc(mContext) || Utils.isExpROM()) {
                    if (mViewPagerAdapter != null) {
                        HashMap<Integer, Fragment> fragmentCaches = mViewPagerAdapter
                                .getFragmentsCache();
                        if (fragmentCaches != null) {
                            Fragment fragment = fragmentCaches.get(0);
                            mPickerPath = null;
                            if (fragment != null && fragment instanceof OnFragmentPageStateChanged) {
                                ((OnFragmentPageStateChanged) fragment).onFragmentSelected();
                            }
                        }
                    }
                }
                break;
            case MEMORY_VIEW:
                mCurrentPosition = position;
                if (mViewPagerAdapter != null) {
                    HashMap<Integer, Fragment> fragmentCaches = mViewPagerAdapter
                            .getFragmentsCache();
                    if (fragmentCaches != null) {
                        Fragment fragment = fragmentCaches.get(1);
                        // The picker path is sent once as MSG_LOAD_DATA to the browser list
                        // handler and then cleared, so later visits to this tab do not reload it.
                        if (fragment != null && mPickerPath != null) {
                            Log.v(TAG, "mPickerPath = " + mPickerPath);
                            Messager.send(Messager.MSG_LOAD_DATA, mPickerPath, Messager.HANDLER_BROWSER_LIST_VIEW);
                            mPickerPath = null;
                        }
                        if (fragment != null && fragment instanceof OnFragmentPageStateChanged) {
                            ((OnFragmentPageStateChanged) fragment).onFragmentSelected();
                        }
                    }
                }
                break;

            case NETDISK_VIEW:
                mCurrentPosition = position;
                if (mViewPagerAdapter != null) {
                    HashMap<Integer, Fragment> fragmentCaches = mViewPagerAdapter
                            .getFragmentsCache();
                    if (fragmentCaches != null) {
                        Fragment fragment = fragmentCaches.get(2);
                        if (fragment != null && fragment instanceof OnFragmentPageStateChanged) {
                            ((OnFragmentPageStateChanged) fragment).onFragmentSelected();
                        }
                    }
                }
                break;
            // Any other position only moves the pager, records the position and hands over the
            // slip listener.
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction arg1) {

        int position = tab.getPosition();
        Log.v(TAG, "onTabUnselected position =" + position);

        // Mirrors onTabSelected by skipping the category page unless Utils.isCmcc or
        // Utils.isExpROM holds. Note that this also writes the position being left into
        // mCurrentPosition.
        if (position != CATEGORY_VIEW || Utils.isCmcc(mContext) || Utils.isExpROM()) {
            mCurrentPosition = position;
            if (mViewPagerAdapter != null) {
                HashMap<Integer, Fragment> fragmentCaches = mViewPagerAdapter.getFragmentsCache();
                if (fragmentCaches != null) {
                    Fragment fragment = fragmentCaches.get(position);
                    if (fragment != null && fragment instanceof OnFragmentPageStateChanged) {
                        ((OnFragmentPageStateChanged) fragment).onFragmentUnselected();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // the tab indicator follows the drag only on the device maker's ActionBar
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.v(TAG, "onPageSelected position =" + position);
        // A swipe therefore runs the tab path, which records the position and notifies the newly
        // selected page.
        mActionBar.setSelectedNavigationItem(position);
    }
}
