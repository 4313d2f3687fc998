/*
 * Configures the AdinCube SDK with an app key and switches MoPub networking to HTTPS, once per
 * process; later calls are ignored after a non-null key has been stored.
 */
package com.ixdalio.android.ad.adincube;

import android.util.Log;

import com.adincube.sdk.AdinCube;
import com.ixdalio.android.ad.AdFactory;
import com.mopub.network.Networking;

public class Adincube {

	private static String APP_KEY;

	public static void initAdincube(String appKey) {
		if (APP_KEY == null) {
			if (AdFactory.LOG) {
				Log.i("IDMOBILE", "Adincube.initAdincube: appKey=" + appKey);
			}
			APP_KEY = appKey;
			AdinCube.setAppKey(appKey);
			Networking.useHttps(true);
		}
	}

}
