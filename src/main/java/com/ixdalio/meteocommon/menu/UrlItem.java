/*
 * A menu entry that opens a fixed address through the intent AppUtil.getUrlIntent builds, on the
 * context held by the MenuListItem superclass.
 */
package com.ixdalio.meteocommon.menu;

import android.content.Context;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;

public class UrlItem extends MenuListItem {

    private String url;

    public UrlItem(Context context, int icon, int title, String url) {
        super(context, icon, title);
        this.url = url;
    }

    @Override
    public void onClick() {
        context.startActivity(AppUtil.getUrlIntent(url));
    }
}
