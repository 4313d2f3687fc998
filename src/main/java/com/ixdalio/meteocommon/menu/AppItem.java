/*
 * A menu entry that, when clicked, starts a view intent for one package's page in the app store
 * its store code picks.
 */
package com.ixdalio.meteocommon.menu;

import android.content.Context;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;

/**
 * Opens an app's page in a store: 0 Google, 1 Amazon, 2 Samsung.
 */
public class AppItem extends MenuListItem {

    private String packageName;
    private int store;

    public AppItem(Context context, int icon, int title, String packageName, int store) {
        super(context, icon, title);
        this.packageName = packageName;
        this.store = store;
    }

    @Override
    public void onClick() {
        String url;
        // Codes 1 and 2 pick the Amazon and Samsung schemes; any other value, 0 included, falls
        // through to the Play Store market scheme.
        if (store == 1) {
            url = "amzn://apps/android?p=" + packageName;
        } else if (store == 2) {
            url = "samsungapps://ProductDetail/" + packageName;
        } else {
            url = "market://details?id=" + packageName;
        }
        context.startActivity(AppUtil.getUrlIntent(url));
    }
}
