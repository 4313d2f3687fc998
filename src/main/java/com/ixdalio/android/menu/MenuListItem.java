package com.ixdalio.android.menu;

import android.content.Context;

/**
 * An entry of a menu: an icon, a title and what a tap does.
 */
public abstract class MenuListItem {

    protected Context context;
    private int icon;
    private int title;

    public MenuListItem(Context context, int icon, int title) {
        this.context = context;
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public abstract void onClick();
}
