/*
 * Stand-in for the device maker's framework (com.oppo.widget): an item of an OppoOptionMenuBar. It is an
 * android.view.MenuItem over the item that the framework's MenuInflater made from the menu resource; a change of its
 * title, icon, enabled or visible state is shown at once by the bar that holds it.
 */
package com.oppo.widget;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class OppoMenuItem implements MenuItem {

    private final MenuItem mItem;
    private final OppoOptionMenuBar mBar;

    OppoMenuItem(MenuItem item, OppoOptionMenuBar bar) {
        mItem = item;
        mBar = bar;
    }

    private MenuItem changed() {
        mBar.invalidateOptionMenuBar();
        return this;
    }

    public int getItemId() { return mItem.getItemId(); }
    public int getGroupId() { return mItem.getGroupId(); }
    public int getOrder() { return mItem.getOrder(); }
    public MenuItem setTitle(CharSequence title) { mItem.setTitle(title); return changed(); }
    public MenuItem setTitle(int title) { mItem.setTitle(title); return changed(); }
    public CharSequence getTitle() { return mItem.getTitle(); }
    public MenuItem setTitleCondensed(CharSequence title) { mItem.setTitleCondensed(title); return this; }
    public CharSequence getTitleCondensed() { return mItem.getTitleCondensed(); }
    public MenuItem setIcon(Drawable icon) { mItem.setIcon(icon); return changed(); }
    public MenuItem setIcon(int iconRes) { mItem.setIcon(iconRes); return changed(); }
    public Drawable getIcon() { return mItem.getIcon(); }
    public MenuItem setIntent(Intent intent) { mItem.setIntent(intent); return this; }
    public Intent getIntent() { return mItem.getIntent(); }
    public MenuItem setShortcut(char numericChar, char alphaChar) { mItem.setShortcut(numericChar, alphaChar); return this; }
    public MenuItem setNumericShortcut(char numericChar) { mItem.setNumericShortcut(numericChar); return this; }
    public char getNumericShortcut() { return mItem.getNumericShortcut(); }
    public MenuItem setAlphabeticShortcut(char alphaChar) { mItem.setAlphabeticShortcut(alphaChar); return this; }
    public char getAlphabeticShortcut() { return mItem.getAlphabeticShortcut(); }
    public MenuItem setCheckable(boolean checkable) { mItem.setCheckable(checkable); return this; }
    public boolean isCheckable() { return mItem.isCheckable(); }
    public MenuItem setChecked(boolean checked) { mItem.setChecked(checked); return this; }
    public boolean isChecked() { return mItem.isChecked(); }
    public MenuItem setVisible(boolean visible) { mItem.setVisible(visible); return changed(); }
    public boolean isVisible() { return mItem.isVisible(); }
    public MenuItem setEnabled(boolean enabled) { mItem.setEnabled(enabled); return changed(); }
    public boolean isEnabled() { return mItem.isEnabled(); }
    public boolean hasSubMenu() { return mItem.hasSubMenu(); }
    public SubMenu getSubMenu() { return mItem.getSubMenu(); }
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener l) { mItem.setOnMenuItemClickListener(l); return this; }
    public ContextMenuInfo getMenuInfo() { return mItem.getMenuInfo(); }
    public void setShowAsAction(int actionEnum) { mItem.setShowAsAction(actionEnum); }
    public MenuItem setShowAsActionFlags(int actionEnum) { mItem.setShowAsActionFlags(actionEnum); return this; }
    public MenuItem setActionView(View view) { mItem.setActionView(view); return this; }
    public MenuItem setActionView(int resId) { mItem.setActionView(resId); return this; }
    public View getActionView() { return mItem.getActionView(); }
    public MenuItem setActionProvider(ActionProvider actionProvider) { mItem.setActionProvider(actionProvider); return this; }
    public ActionProvider getActionProvider() { return mItem.getActionProvider(); }
    public boolean expandActionView() { return mItem.expandActionView(); }
    public boolean collapseActionView() { return mItem.collapseActionView(); }
    public boolean isActionViewExpanded() { return mItem.isActionViewExpanded(); }
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) { mItem.setOnActionExpandListener(listener); return this; }
}
