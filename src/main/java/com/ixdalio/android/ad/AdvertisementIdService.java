/*
 * Resolves one advertising identifier per process and caches it in static fields. check asks
 * Google Play services' AdvertisingIdClient for the ID; if that yields nothing, it derives a
 * UUID-shaped string from the MD5 of the Android ID instead. checkAsync returns the cached values
 * to the listener at once, or runs check on an AsyncTask background thread and reports through
 * publishProgress so that the listener runs on the UI thread. The getters read the same static
 * state and only hold a result once a check has completed.
 */
package com.ixdalio.android.ad;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.MdUtil;

import java.io.IOException;
import java.util.UUID;

public class AdvertisementIdService {

	private static final boolean LOG = false;

	public static boolean ADVERTISING_ID_CHECKED = false;
	public static boolean ADVERTISING_ID_SUCCEED = false;
	/**
	 * Starts as true and is overwritten only on the Google path, so the fallback ID is always
	 * reported with limit-ad-tracking enabled.
	 */
	private static boolean IS_LIMIT_AD_TRACKING_ENABLED = true;

	private static String ADVERTISING_ID;

	public interface OnAdvertisementIdListener {
		void onAdvertisementIdSet(String advertisementId, boolean isLimitAdTrackingEnabled, boolean successfull);
	}

	public static void check(Context context) {
		if (!ADVERTISING_ID_CHECKED) {
			AdvertisingIdClient.Info adInfo = null;
			try {
				// A blocking call: the library throws IllegalStateException when it is called on
				// the main thread, which is caught below and leads to the fallback.
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			} catch (GooglePlayServicesNotAvailableException e) {
			} catch (SecurityException e) {
			} catch (GooglePlayServicesRepairableException e) {
			} catch (IOException e) {
			} catch (IllegalStateException e) {
			}
			// Every caught exception leaves adInfo null, so any failure reports false here and
			// uses the fallback branch.
			ADVERTISING_ID_SUCCEED = adInfo != null;
			if (adInfo == null) {
				// Fall back to the MD5 of the Android ID, formatted as a UUID
				String androidId = AppUtil.getAndroidId(context);
				String androidIdMd5 = MdUtil.md5(androidId);
				// Splits the 32 hex digits into 8-4-4-4-12 groups (the greedy last group takes the
				// remaining 12) so that UUID.fromString accepts it; a string without enough hex
				// digits stays unchanged and fromString throws IllegalArgumentException.
				androidIdMd5 = androidIdMd5.replaceFirst("([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]+)", "$1-$2-$3-$4-$5");
				ADVERTISING_ID = UUID.fromString(androidIdMd5).toString();
			} else {
				ADVERTISING_ID = adInfo.getId();
				IS_LIMIT_AD_TRACKING_ENABLED = adInfo.isLimitAdTrackingEnabled();
			}
			// Set last, so the flag turns true only after ADVERTISING_ID and the tracking flag are
			// filled in.
			ADVERTISING_ID_CHECKED = true;
		}
	}

	public static void checkAsync(final Context context, final OnAdvertisementIdListener listener) {
		if (ADVERTISING_ID_CHECKED) {
			if (listener != null) {
				listener.onAdvertisementIdSet(ADVERTISING_ID, IS_LIMIT_AD_TRACKING_ENABLED, ADVERTISING_ID_SUCCEED);
			}
		} else {
			new AsyncTask() {

				protected Object doInBackground(Object[] objects) {
					check(context);
					// onProgressUpdate runs on the UI thread, so the listener gets its callback
					// there rather than on the worker thread.
					publishProgress();
					return null;
				}

				protected void onProgressUpdate(Object... values) {
					if (listener != null) {
						listener.onAdvertisementIdSet(ADVERTISING_ID, IS_LIMIT_AD_TRACKING_ENABLED, ADVERTISING_ID_SUCCEED);
					}
				}

			}.execute();
		}
	}

	public static boolean isGoogleAdvertisementId() {
		return ADVERTISING_ID_SUCCEED;
	}

	public static boolean isIdChecked() {
		return ADVERTISING_ID_CHECKED;
	}

	public static String getAdvertisingId() {
		return ADVERTISING_ID;
	}

	public static boolean isLimitAdTrackingEnabled() {
		return IS_LIMIT_AD_TRACKING_ENABLED;
	}

}
