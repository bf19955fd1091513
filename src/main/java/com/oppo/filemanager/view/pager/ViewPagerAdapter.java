/*
 * Supplies the pager's pages as fragments. getItem builds each page at most once and keeps it in
 * mFragmentsCache by position. instantiateItem reuses a fragment that the FragmentManager holds
 * under a tag made from the container id and page id, or adds the new one. Adds, attaches and
 * detaches gather in one pending transaction that finishUpdate commits and executes. On a first
 * load, pages after the first are attached 400 ms later by a posted runnable that commits on its
 * own. Only the primary page keeps its menu and user-visible hint on.
 */
package com.oppo.filemanager.view.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v13.app.FragmentCompat;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.filemanager.controller.Messager;
import com.oppo.filemanager.view.browser.FileBrowserFragment;
import com.oppo.filemanager.view.category.CategoryGalleryFragment;
import com.oppo.filemanager.view.networkdisk.NetdiskBrowserFragment;

import java.util.HashMap;

public class ViewPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;

    /**
     * Static, so every constructor overwrites the one value that getCount reports. A count of 1
     * makes position 0 the file browser instead of the category gallery.
     */
    private static int mPagerCount = 2;

    private FileBrowserFragment mPhoneBrowserFragment;

    private NetdiskBrowserFragment mNetdiskBrowserFragment;

    private CategoryGalleryFragment mCategoryGalleryFragment;

    private HashMap<Integer, Fragment> mFragmentsCache;

    private String mPickerPath;

    /**
     * Set from the constructor and cleared once the last position has been instantiated.
     */
    private boolean mIsfirstLoad = false;

    /**
     * Started lazily by instantiateItem and destroyItem, and reset to null by finishUpdate so the
     * next change begins a new transaction.
     */
    private FragmentTransaction mCurTransaction = null;

    private Fragment mCurrentPrimaryItem = null;

    /**
     * Set as soon as the load is posted, so another resume within the 300 ms delay does not post a
     * second one.
     */
    private boolean loadFileBrowserFragmentAlready = false;

    Handler mHanlder = new Handler();

    /**
     * Passed to the file browser and category gallery pages. On CATEGORY_FRAGMENT_ONRESUME it
     * posts MSG_LOAD_DATA to the browser fragment handler after 300 ms, only once per adapter.
     */
    private CallBackAction mCallBackAction = new CallBackAction() {

        @Override
        public void callBackAction(int id) {
            switch (id) {
                case CATEGORY_FRAGMENT_ONRESUME:
                    if (!loadFileBrowserFragmentAlready) {
                        mHanlder.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("ViewPagerAdapter",
                                        "view page adapter callback install file browser frament view");
                                Messager.send(Messager.MSG_LOAD_DATA, Messager.HANDLER_BROWSER_FRAGMENT);
                            }
                        }, 300);
                        loadFileBrowserFragmentAlready = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public interface CallBackAction {
        public static final int CATEGORY_FRAGMENT_ONRESUME = 1;

        public void callBackAction(int id);

    };

    public ViewPagerAdapter(FragmentManager fm, int pageCount, boolean isFirstload) {
        mFragmentManager = fm;
        if (mFragmentsCache == null) {
            mFragmentsCache = new HashMap<Integer, Fragment>();
        } else {
            mFragmentsCache.clear();
        }
        // pageCount must match the tab count, because getItem throws for positions beyond
        // NETDISK_VIEW.
        mPagerCount = pageCount;
        mIsfirstLoad = isFirstload;
    }

    public void setPickerPath(String path) {
        mPickerPath = path;
    }

    /**
     * Returns the adapter's own map, so callers see pages as soon as getItem caches them.
     */
    public HashMap<Integer, Fragment> getFragmentsCache() {
        if (mFragmentsCache != null) {
            return mFragmentsCache;
        }

        return null;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        // Do we already have this fragment?
        final int containerId = container.getId();
        final String fragmentName = makeFragmentName(containerId, itemId);
        // The tag joins the container id and the page id. For example, container 7 and position 1
        // give "android:switcher:7:1", so a fragment added earlier is found and reattached, not
        // built again.
        final Fragment fragmentTemp = mFragmentManager.findFragmentByTag(fragmentName);

        final Fragment fragment;
        if (fragmentTemp == null) {
            fragment = getItem(position);
        } else {
            fragment = fragmentTemp;
        }

        // on the first load, pages other than the first are attached with a delay
        if (mIsfirstLoad && position != 0 && mPagerCount > 1) {
            mHanlder.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (mCurTransaction == null) {
                        mCurTransaction = mFragmentManager.beginTransaction();
                    }

                    if (fragmentTemp != null) {
                        mCurTransaction.attach(fragmentTemp);
                    } else {
                        mCurTransaction.add(containerId, fragment, fragmentName);
                    }
                    // Checked when the runnable runs, so a page that became primary during the 400
                    // ms keeps its menu and visible hint.
                    if (fragment != mCurrentPrimaryItem) {
                        FragmentCompat.setMenuVisibility(fragment, false);
                        FragmentCompat.setUserVisibleHint(fragment, false);
                    }
                    // The pager's own finishUpdate has already run by now, so the runnable commits
                    // its transaction itself. An IllegalStateException is printed and ignored.
                    try {
                        finishUpdate(container);
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }

                }
            }, 400);
            // The flag stays set until the last position is instantiated. With 3 pages, positions
            // 1 and 2 are both delayed, and position 2 clears it.
            if (position == mPagerCount - 1) {
                mIsfirstLoad = false;
            }
        } else {
            if (fragmentTemp != null) {
                mCurTransaction.attach(fragmentTemp);
            } else {
                mCurTransaction.add(containerId, fragment, fragmentName);
            }
            if (fragment != mCurrentPrimaryItem) {
                FragmentCompat.setMenuVisibility(fragment, false);
                FragmentCompat.setUserVisibleHint(fragment, false);
            }
        }

        // Returned at once, even when attaching is delayed.
        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // Detaching keeps the fragment in the FragmentManager, so the tag lookup in
        // instantiateItem can attach it again.
        mCurTransaction.detach(((Fragment) object));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        final Fragment fragment = (Fragment) object;
        // Moves the menu and visible hint from the old primary page to the new one. Nothing
        // changes if the same fragment is passed again.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                FragmentCompat.setMenuVisibility(mCurrentPrimaryItem, false);
                FragmentCompat.setUserVisibleHint(mCurrentPrimaryItem, false);
            }
            if (fragment != null) {
                FragmentCompat.setMenuVisibility(fragment, true);
                FragmentCompat.setUserVisibleHint(fragment, true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        Log.d("ViewPagerAdapter", "in finishUpdate");
        if (mCurTransaction != null) {
            // executePendingTransactions runs the commit at once, so the fragment views exist when
            // the pager next checks them.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Each page object is its fragment, so a view belongs to a page when it is that fragment's
        // root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {

        // No page state is saved, and restoreState ignores what it is given.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public long getItemId(final int position) {
        // The id equals the position, which ties each fragment tag to its page index.
        return position;
    }

    private static String makeFragmentName(final int viewId, final long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    public Fragment getItem(final int position) {
        Fragment fragment = null;
        // A cached position returns its stored fragment. Otherwise the switch builds the page once
        // per adapter and caches it.
        if (mFragmentsCache.containsKey(position)) {
            fragment = mFragmentsCache.get(position);
        } else {
            switch (position) {
                case DisplayFragment.CATEGORY_VIEW:
                    if (mPagerCount == 1) {
                        if (mPhoneBrowserFragment == null) {
                            mPhoneBrowserFragment = new FileBrowserFragment();
                            Bundle bundle = new Bundle();
                            // The path is set as the CurrentPath argument only when the browser
                            // page is first built. mPickerPath is cleared after each request for
                            // this page.
                            bundle.putString("CurrentPath", mPickerPath);
                            mPhoneBrowserFragment.setArguments(bundle);
                            mFragmentsCache.put(position, mPhoneBrowserFragment);
                            mPhoneBrowserFragment.setCallBackAction(mCallBackAction);
                        }
                        mPickerPath = null;
                        fragment = mPhoneBrowserFragment;
                    } else {
                        if (mCategoryGalleryFragment == null) {
                            mCategoryGalleryFragment = new CategoryGalleryFragment();
                            mFragmentsCache.put(position, mCategoryGalleryFragment);
                            mCategoryGalleryFragment.setCallBackAction(mCallBackAction);
                        }
                        fragment = mCategoryGalleryFragment;
                    }
                    break;
                case DisplayFragment.MEMORY_VIEW:
                    // This is the same browser instance that a one-page adapter puts at position
                    // 0. It is cached under whichever position built it first.
                    if (mPhoneBrowserFragment == null) {
                        mPhoneBrowserFragment = new FileBrowserFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("CurrentPath", mPickerPath);
                        mPhoneBrowserFragment.setArguments(bundle);
                        mFragmentsCache.put(position, mPhoneBrowserFragment);
                        mPhoneBrowserFragment.setCallBackAction(mCallBackAction);
                    }
                    mPickerPath = null;
                    fragment = mPhoneBrowserFragment;
                    break;
                case DisplayFragment.NETDISK_VIEW:
                    // Unlike the other pages, the netdisk page gets no CallBackAction.
                    if (mNetdiskBrowserFragment == null) {
                        mNetdiskBrowserFragment = new NetdiskBrowserFragment();
                        mFragmentsCache.put(position, mNetdiskBrowserFragment);
                    }
                    fragment = mNetdiskBrowserFragment;
                    break;
                default:
                    // Positions beyond NETDISK_VIEW throw.
                    throw new IllegalStateException("No fragment at position " + position);
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return mPagerCount;
    }

    @Override
    public void destroyItem(final View container, final int position, final Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        mCurTransaction.detach(((Fragment) object));
        // Unlike the ViewGroup overload, this one also caches the detached fragment under its
        // position.
        mFragmentsCache.put(position, (Fragment) object);
    }

}
