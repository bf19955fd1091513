/*
 * Base list adapter that records which items are selected under a choice mode of none, single or
 * multiple. Its data methods return 0 or null, so subclasses supply the data by overriding them,
 * and position-based toggling depends on their getItem. Selection is kept as a list of items
 * compared with equals, and each toggle refreshes the views. Listener notification is separate:
 * callers invoke updateSeletion after changing the selection.
 */
package com.oppo.safe.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oppo.filemanager.view.mark.UpdateSelectionListener;

import java.util.ArrayList;

public class SelectionAdapter<T> extends BaseAdapter {
        public static final int CHOICE_MODE_MULTIPLE = 2;
        public static final int CHOICE_MODE_NONE = 0;
        public static final int CHOICE_MODE_SINGLE = 1;
        /**
         * Holds 0 (none), 1 (single) or 2 (multiple); isChoiceMode treats any value above 0 as a
         * choice mode.
         */
        protected int mChoiceMode;
        private UpdateSelectionListener mUpdateSelectionListener;
        /**
         * Stores items, not positions, so contains and remove match by equals.
         */
        protected ArrayList<T> mSelectionArray;

        public SelectionAdapter() {
            this.mSelectionArray = new ArrayList<>();
            this.mChoiceMode = CHOICE_MODE_NONE;
        }

        /**
         * Returns the live list itself, so a caller's changes alter the selection without a
         * refresh.
         */
        public ArrayList<T> getSelectionArray() {
            return this.mSelectionArray;
        }

        public boolean isChoiceMode() {
            return this.mChoiceMode > CHOICE_MODE_NONE;
        }

        public void setChoiceMode(int choiceMode) {
            this.mChoiceMode = choiceMode;
        }

        public int getCount() {
            return 0;
        }

        public T getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        public int getSelectCount() {
            return this.mSelectionArray.size();
        }

        /**
         * In single mode with A selected, toggling B clears the list and leaves [B], and toggling
         * B again empties it. In mode none nothing changes and no refresh happens.
         */
        public void switchItemSelection(int position) {
            if (this.mChoiceMode != CHOICE_MODE_NONE) {
                if (this.mSelectionArray.contains(getItem(position))) {
                    this.mSelectionArray.remove(getItem(position));
                } else {
                    // Single choice mode keeps at most one selected item
                    if (this.mChoiceMode == 1) {
                        this.mSelectionArray.clear();
                    }
                    this.mSelectionArray.add(getItem(position));
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Same toggling as the position version, but uses the given item without calling getItem.
         */
        public void switchItemSelection(T item) {
            if (this.mChoiceMode != 0) {
                if (this.mSelectionArray.contains(item)) {
                    this.mSelectionArray.remove(item);
                } else {
                    if (this.mChoiceMode == 1) {
                        this.mSelectionArray.clear();
                    }
                    this.mSelectionArray.add(item);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Never called by the toggle methods, so the listener hears of a change only when a caller
         * invokes this.
         */
        public void updateSeletion() {
            if (this.mUpdateSelectionListener != null) {
                this.mUpdateSelectionListener.update();
            }
        }

        /**
         * Keeps one listener; a new call replaces it and null turns notification off.
         */
        public void setUpdateSelectionListener(UpdateSelectionListener listener) {
            this.mUpdateSelectionListener = listener;
        }
    }
