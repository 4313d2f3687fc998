/*
 * Runs when the app's own package is the subject of a package broadcast and schedules a one-off
 * notice for after the update. onReceive starts a background task that records the new version,
 * fetches a JSON notice from a server with the old and new versions, and turns its fields into a
 * fire time, title and text. These results sit in instance fields written on the background thread
 * and read in onPostExecute, which schedules an alarm only if all of them are present.
 * restartNotify saves the title and text through UpdateDao so that OnUpdateNotification can show
 * them when the alarm fires.
 */
package com.ixdalio.meteocommon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.stream.JsonReader;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteocommon.dao.UpdateDao;
import com.ixdalio.meteocommon.util.MeteoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OnUpdate extends BroadcastReceiver {

	private static final boolean LOG = false;
	
	private boolean showNotification = false;
	private Calendar cal = null;
	private String title = null;

	private String text = null;

	private Context updateContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only react when the updated package is this application
		String packageName = intent.getData().getSchemeSpecificPart();
		// Broadcasts for other packages are ignored; the data URI's scheme-specific part holds the
		// package name.
		if (!packageName.equals(context.getPackageName())) {
			return;
		}
		
		// Kept in a field so the anonymous task can reach the context after onReceive returns.
		updateContext = context;
		
		new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected Integer doInBackground(final Integer... params) {
				JsonReader reader =  null;
				try {
					String currentLanguage = MeteoUtil.getLanguage(updateContext);
					String packageName = updateContext.getPackageName();
					String version = AppUtil.getVersionName(updateContext);
					
					UpdateDao updateDao = new UpdateDao(updateContext);
					// The old version is read before it is overwritten, so the server gets both
					// versions; when it is null, getNotificationUrl leaves out the prev parameter.
					String oldVersion = updateDao.getCurrentVersion();
					updateDao.setCurrentVersion(version);
					
					InputStream in = NetworkUtil.getInputStreamForUrl(getNotificationUrl(packageName, version, oldVersion,
							currentLanguage, Config.COUNTRY_ISO2));
					reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
					
					// The fire time starts at now and each delay or time field adjusts it in the
					// order the fields appear in the JSON.
					cal = Calendar.getInstance();
					showNotification = true;
					
					reader.beginObject();
					while (reader.hasNext()) {
						String name = reader.nextName();
						if (name.equals("delay")) {
							Integer delay = reader.nextInt();
							// The delay is in seconds, for example 3600 moves the fire time one
							// hour ahead.
							cal.add(Calendar.SECOND, delay);
						} else if (name.equals("time")) {
							String datePart = reader.nextString();
							String[] datePartString = datePart.split(":");
							int hours = Integer.parseInt(datePartString[0]);
							int minutes = Integer.parseInt(datePartString[1]);
							int seconds = Integer.parseInt(datePartString[2]);
							// Both times are turned into seconds since midnight: 22:00:00 is 79200
							// and "08:30:00" is 30600, which is earlier, so the notice moves to
							// 08:30 on the next day; an equal time stays on the same day.
							int currentDateSeconds = (cal.get(Calendar.HOUR_OF_DAY)*3600) + (cal.get(Calendar.MINUTE)*60) +  cal.get(Calendar.SECOND);
							cal.set(Calendar.HOUR_OF_DAY, hours);
							cal.set(Calendar.MINUTE, minutes);
							cal.set(Calendar.SECOND, seconds);
							int newDateSeconds = (hours*3600) + (minutes*60) +  seconds;
							if (currentDateSeconds > newDateSeconds) {
								cal.add(Calendar.DAY_OF_MONTH, 1);
							}
						} else if (name.equals("title")) {
							title = reader.nextString();
						} else if (name.equals("text")) {
							text = reader.nextString();
						} else if (name.equals("expiration")) {
							String dateStr = reader.nextString();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
							Calendar expiration = Calendar.getInstance();
							expiration.setTime(sdf.parse(dateStr));
							// Expiration is compared with the computed fire time rather than now,
							// so a notice that would fire after it expires is dropped; fields
							// placed after expiration in the JSON are not taken into account.
							if (expiration.before(cal)) {
								showNotification = false;
							}
						} else {
							// Unknown keys are skipped so that new server fields do not break
							// parsing.
							reader.skipValue();
						}
					}
					reader.endObject();
				} catch (IOException e) {
					e.printStackTrace();
					// Any read or date failure cancels the notice, even if some fields were
					// already parsed.
					showNotification = false;
				} catch (ParseException e) {
					e.printStackTrace();
					showNotification = false;
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A missing title or text, or an early failure before cal was set, means no alarm
				// is set.
				if (showNotification && (cal != null) && (title != null) && (text != null)) {
					OnUpdate.restartNotify(updateContext, cal, title, text);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	static public void cancelAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, OnUpdateNotification.class);
		// The same target class and request code 0 match the PendingIntent built in restartNotify,
		// so this cancels that alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	static private void restartNotify(Context context, Calendar cal, String title, String text) {
		OnUpdate.cancelAlarm(context);
		Intent intent = new Intent(context, OnUpdateNotification.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		
		UpdateDao updateDao = new UpdateDao(context);
		// Saved before the alarm is set, because OnUpdateNotification reads the title and text
		// from UpdateDao rather than from the intent.
		updateDao.saveUpdateNotification(cal, title, text);
		
		// RTC does not wake the device, so the alarm is delivered when the device next wakes if it
		// sleeps at that time.
		alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
	}
	
	/**
	 * Returns null if building the URI fails.
	 */
	private String getNotificationUrl(String app, String version, String previousVersion, String lang, String countryIso) {
		String ret = null;
		try {
			StringBuilder query = new StringBuilder();
			query.append("cmd=getappnotif");
			query.append("&app=").append(app);
			query.append("&lang=").append(lang);
			query.append("&v=").append(version);
			if (previousVersion != null) {
				query.append("&prev=").append(previousVersion);
			}
			if (countryIso != null) {
				query.append("&country=").append(countryIso);
			}
			URI uri = NetworkUtil.getWebinsertUri(query.toString());
			ret = uri.toASCIIString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
