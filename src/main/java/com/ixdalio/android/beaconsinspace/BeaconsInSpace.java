/*
 * Keeps one process-wide copy of the device's latest location and its device metadata, and turns
 * that location into a GpsEvent for upload. setLocation filters incoming fixes into lastLocation.
 * getGpsEventToSend builds an event only while that location is unsent. notifySent marks it sent
 * and persists it, so callers fetch, deliver, then call notifySent. The advertising id arrives
 * asynchronously, so events built before its callback carry a null user id.
 */
package com.ixdalio.android.beaconsinspace;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixdalio.android.ad.AdvertisementIdService;

import java.util.Locale;
import java.util.TimeZone;

public class BeaconsInSpace {

	private final static String PREFIX = "BEACONS_IN_SPACE_";
	
    private static final boolean LOG = false;
    private static final String TAG = "IDMOBILE";
	
    /**
     * Created by the first getInstance call; later calls return it and ignore their Context.
     */
    private static BeaconsInSpace INSTANCE = null;
    
    private SharedPreferences preferences = null;
    
	private Location lastLocation = null;
	/**
	 * True once lastLocation has been delivered; a location restored from preferences starts as
	 * sent, so it is not uploaded again after a restart.
	 */
	private boolean sent = false;
	
	/**
	 * Written from the advertising id callback, possibly after the constructor returns; null until
	 * then.
	 */
	protected String adId = null;
	private String country = null;
	private String os = null;
	private String device = null;
	private String language = null;
	private String timeZoneId = null;
	
	private BeaconsInSpace(Context context) {
		AdvertisementIdService.checkAsync(context, new AdvertisementIdService.OnAdvertisementIdListener() {
			@Override
			public void onAdvertisementIdSet(String adId, boolean enabled, boolean generated) {
				BeaconsInSpace.this.adId = adId;
			}
		});
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountry = tm.getSimCountryIso();
		String networkCountry = tm.getNetworkCountryIso();		
		Locale current = context.getResources().getConfiguration().locale;
		String androidCountry = current.getCountry();
		// Country is kept only when network and SIM agree: network "fr" with SIM "fr" gives "fr",
		// network "fr" with SIM "be" gives null. A null network country falls back to the SIM
		// value.
		if(networkCountry!=null 
				&& androidCountry!=null
				&& !networkCountry.equals(simCountry)) {
			this.country = null; // Probleme dans ce cas la : on veut doit garder un country = null
		} else {		
			// Si le pays du SIM est le même que le pays du réseau : on prend l'un ou l'autre
			this.country = networkCountry; 
			if(this.country==null) this.country = simCountry;
		}
		
		this.os = Build.VERSION.RELEASE; // String e.g. 2.3.3
		this.device = Build.MODEL;// e.g. SGH-T959
		
		this.language = current.getLanguage(); // e.g. en
		this.timeZoneId = TimeZone.getDefault().getID();
		
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Restores the location last passed to notifySent, or null when none was saved.
		this.lastLocation = this.loadFromPreferences();
		if(this.lastLocation!=null) {
			sent = true;
		}
	}

	public static BeaconsInSpace getInstance(Context context) {
		if(BeaconsInSpace.INSTANCE==null) {
			BeaconsInSpace.INSTANCE = new BeaconsInSpace(context);
		}
		return BeaconsInSpace.INSTANCE;
	}
	
	private Location loadFromPreferences() {
		Location location = null;
		// The TIME key alone marks a saved location, and other missing keys read as 0. Values were
		// stored as floats, so restored coordinates have float precision.
		if(preferences.contains(PREFIX+"TIME")) {
			float latitude = preferences.getFloat(PREFIX+"LATITUDE", 0);
			float longitude = preferences.getFloat(PREFIX+"LONGITUDE", 0);
			float altitude = preferences.getFloat(PREFIX+"ALTITUDE", 0);
			float speed = preferences.getFloat(PREFIX+"SPEED", 0);
			long time = preferences.getLong(PREFIX+"TIME", 0);
			float bearing = preferences.getFloat(PREFIX+"BEARING", 0);
			float accuracy = preferences.getFloat(PREFIX+"ACCURACY", 0);
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setProvider(LocationManager.GPS_PROVIDER);
			location.setTime(time);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setAccuracy(accuracy);
			location.setBearing(bearing);
			location.setAltitude(altitude);
			location.setSpeed(speed);
			location.setProvider(LocationManager.GPS_PROVIDER);
		}
		return location;
	}
	
	private void saveInPreferences(Location location) {
		SharedPreferences.Editor editor = preferences.edit();
		// A null location clears all seven keys, so the next start restores nothing.
		if(location==null) {
			editor.remove(PREFIX+"LATITUDE");
			editor.remove(PREFIX+"LONGITUDE");
			editor.remove(PREFIX+"ALTITUDE");
			editor.remove(PREFIX+"SPEED");
			editor.remove(PREFIX+"TIME");
			editor.remove(PREFIX+"BEARING");
			editor.remove(PREFIX+"ACCURACY");
		} else {		
			editor.putFloat(PREFIX+"LATITUDE", (float) location.getLatitude());
			editor.putFloat(PREFIX+"LONGITUDE", (float) location.getLongitude());
			editor.putFloat(PREFIX+"ALTITUDE", (float) location.getAltitude());
			editor.putFloat(PREFIX+"SPEED", location.getSpeed());
			editor.putLong(PREFIX+"TIME", location.getTime());
			editor.putFloat(PREFIX+"BEARING", location.getBearing());
			editor.putFloat(PREFIX+"ACCURACY", location.getAccuracy());
		}
		editor.commit();		
	}
	
	/**
	 * Latitude and longitude must match within 0.000002 degrees and altitude within 2 m, while
	 * speed and bearing must be exactly equal. Accuracy and time are not compared.
	 */
	private static boolean isSameLocation(Location location1, Location location2) {
		if(Math.abs(location1.getLatitude()-location2.getLatitude())>0.000002) {
			return false;
		}
		if(Math.abs(location1.getLongitude()-location2.getLongitude())>0.000002) {
			return false;
		}
		if(Math.abs(location1.getAltitude()-location2.getAltitude())>2) {
			return false;
		}
		if(location1.getSpeed()!=location2.getSpeed()) {
			return false;
		}
		if(location1.getBearing()!=location2.getBearing()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when lastLocation was replaced. The first fix is taken whatever its provider or
	 * time; later ones must be GPS and strictly newer.
	 */
	public boolean setLocation(Location location) {
		if(location==null) { // On peut arriver ici si pas d'acces GPS
			return false;
		}
		if(this.lastLocation==null) { // Init
			this.lastLocation = location;
			this.sent = false;
			return true;
		}
		
		// What about the provider? gps or network??
		if(!location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			// Once a location is held, non-GPS fixes are ignored, e.g. a network fix arriving
			// after a GPS one.
			return false;
		}
		// Verifier temps +recent?
		if(lastLocation.getTime()>=location.getTime()) {
			// A fix whose timestamp equals or precedes the held one is dropped, e.g. time 1000
			// after 1000.
			return false;
		}
	
		if(isSameLocation(location, lastLocation)) {
			// mais attention une meilleure accuracy?
			if(location.getAccuracy()<lastLocation.getAccuracy()) {
				// A more accurate fix of the same place replaces the held one but keeps the sent
				// flag, so it is not uploaded again.
				this.lastLocation = location;
				return true;
			}
		} else {
			// A moved fix becomes unsent and is returned by the next getGpsEventToSend.
			this.lastLocation = location;
			this.sent = false;
			return true;
		}
		
		return false;
	}

	private GpsEvent getEventForLocation(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		double altitude = location.getAltitude();
		float speed = location.getSpeed();
		long time = location.getTime();
		float bearing = location.getBearing();
		float accuracy = location.getAccuracy();
		
		GpsEvent event = new GpsEvent();
		event.setUserId2(adId);
		event.setCountry(country);
		event.setOs(os);
		event.setDevice(device);
		event.setLanguage(language);
		event.setTimezone(timeZoneId);
		event.setCreatedAt(time);

		event.setGpsLatitude(latitude);
		event.setGpsLongitude(longitude);
		// Accuracy and altitude are truncated to whole meters, e.g. 12.9 becomes 12 and -3.7
		// becomes -3.
		event.setGpsHorizontalAccuracy((int) accuracy);
		event.setGpsAltitude((int)altitude);
		// Bearing is set only alongside a positive speed, so a stationary fix leaves both unset.
		if(speed>0) { // On ne met la vitesse que si elle est positive
			event.setGpsSpeed((double)speed);
			event.setGpsBearing(bearing);
		}
		return event;
	}

	public GpsEvent getGpsEventToSend() {
		// Null when nothing is held or the held location was already delivered.
		if(lastLocation==null || sent) {
			return null;
		}
		return getEventForLocation(lastLocation);
	} 
	
	public void notifySent() {
		this.sent = true;
		// Preferences therefore hold only a location that notifySent was called for.
		saveInPreferences(this.lastLocation);
	}
}
