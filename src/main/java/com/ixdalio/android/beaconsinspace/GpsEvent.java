package com.ixdalio.android.beaconsinspace;

import java.net.URLEncoder;
import java.util.Locale;

public class GpsEvent {

    /** Encodage des donnees */
    
    // ---------------------------- -------------------------------------------
    // Metadonnees (d["meta"])          
    // ---------------------------- -------------------------------------------
    private String userId2 = null; //d["buserid"][]: Same as bUserId (previous).
    private Long createdAt = null; // d["bcreated"][]: Creation date in milliseconds.
    private String country = null; // d["bcountry"][]: Country of the user as an ISO 3166-1 alpha-2 2 digits letter code (upper case).
    private String os = null; // d["bos"][]: Operating system of the user (Android, iOS, Windows Phone ...).
    private String device = null; // d["bdevice"][]: Device (iPhone 3G, iPhone 4S ...).
    private String language = null; // d["blanguage"][]: Language of the user as an ISO 639-1 2 digits letter code (lower case).
    private String timezone = null; // d["btimezone"][]: Timezone of the user (Europe/London, Europe/Paris, Europe/Dublin, GMT-5 ...).
    
    // ---------------------------- -------------------------------------------
    // Donnees GPS (d["gps"])
    // ---------------------------- -------------------------------------------
    // d["blatitude"][]: float "The latitude, in degrees. This value is in the range [-90, 90]."
    // d["blongitude"][]: float "The longitude, in degrees. This value is in the range [-180, 180)"
    // d["baccuracy"][]: The radius of uncertainty for the location, measured in meters.
    // d["baltitude"][]: The altitude if available, in meters above the WGS 84 reference ellipsoid.
    // d["bspeed"][]: The speed if it is available, in meters/second over ground.
    // d["bbearing"][]: The bearing, in degrees.
    private Double gpsLatitude = null;
    private Double gpsLongitude = null;
    private Integer gpsHorizontalAccuracy = null;
    private Integer gpsAltitude = null;
    private Double gpsSpeed = null;
    private Float gpsBearing = null;
    
	/**
	 * Identifier the user in a consistent way. For instance, you can pass the MD5 hash of the IFA or the Android ID on Android.
	 * @param userId2
	 */
	public void setUserId2(String userId2) {
		this.userId2 = userId2;
	}

	/**
	 * Creation timestamp.
	 * @param createdAt
	 */
	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * d["bcountry"][]: Country of the user as an ISO 3166-1 alpha-2 2 digits letter code (upper case).
	 * @param country
	 */
	public void setCountry(String country) {
		if(country==null) {
			this.country = null;
		} else {
			this.country = country.toUpperCase(Locale.US);
		}
   }

	/**
	 * setOS (Android, iOS, Windows Phone, etc.).
	 * @param os
	 */
	public void setOs(String os) {
	  this.os = os;
	}

	/**
	 * SetDevice (iPhone 3G, iPhone 4S ...).
	 * @param device
	 */
	public void setDevice(String device) {
	  this.device = device;
	}

	/**
	 * setLanguage for the user as an ISO 639-1 2 digits letter code (lower case).
	 * @param language
	 */
	public void setLanguage(String language) {
		this.language = language;
	}


	/**
	 * setTimeZone for the user (Europe/London, Europe/Paris...)
	 * @param timezone
	 */
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/**
	 * The latitude, in degrees. This value is in the range [-90, 90].
	 * @param latitude
	 */
	public void setGpsLatitude(Double latitude) {
		this.gpsLatitude = latitude;
	}

	/**
	 * The longitude, in degrees. This value is in the range [-180, 180).
	 * @param longitude
	 */
	public void setGpsLongitude(Double longitude) {
		this.gpsLongitude = longitude;
	}

	/**
	 * The radius of uncertainty for the location, measured in meters.
	 * @param accuracy
	 */
	public void setGpsHorizontalAccuracy(Integer accuracy) {
		this.gpsHorizontalAccuracy = accuracy;
	}

	/**
	 * The altitude if available, in meters above the WGS 84 reference ellipsoid.
	 * @param altitude
	 */
	public void setGpsAltitude(Integer altitude) {
		this.gpsAltitude = altitude;
	}

	/**
	 * The speed if it is available, in meters/second over ground.
	 * @param speed
	 */
	public void setGpsSpeed(Double speed) {
		this.gpsSpeed = speed;
	}

	/**
	 * The bearing, in degrees.
	 * @param bearing
	 */
	public void setGpsBearing(Float bearing) {
		this.gpsBearing = bearing;
	}

	public String getEncodedData() {
      StringBuilder sb = new StringBuilder();

      //  On n'encode que les valeurs qui ont ete initialise par l'application
      
      // ---------------------------- ----------------------------------------
      // Metadonnees (d["meta"])          
      // ---------------------------- ----------------------------------------
      //d["buserid"][]: Same as bUserId (previous).
      sb.append("buserid="+this.userId2);
      
      //d["btype"][]: Identifier type. Cannnot be null!
      sb.append("&btype="+"ADID");
      
      // d["bcreated"][]: Creation date in milliseconds.
      sb.append("&bcreated="+this.createdAt); // En milisecondes
      
      if(this.country!=null) {
      	 //d["bcountry"][]: Country of the user as an ISO 3166-1 alpha-2 2 digits letter code (upper case).
         sb.append("&bcountry="+this.country);
      	}
      
      if(this.os!=null) {
         //d["bos"][]: Operating system of the user (Android, iOS, Windows Phone ...).
         sb.append("&bos="+this.os);
      }
          
      if(this.device!=null) {
         //d["bdevice"][]: Device (iPhone 3G, iPhone 4S ...)
         sb.append("&bdevice="+URLEncoder.encode(this.device));
      }

      if(this.language!=null) {
         //d["blanguage"][]: Language of the user as an ISO 639-1 2 digits letter code (lower case).
         sb.append("&blanguage="+this.language);
      }

      if(this.timezone!=null) {
         //d["btimezone"][]: Timezone of the user (Europe/London, Europe/Paris, Europe/Dublin, GMT-5 ...).
         sb.append("&btimezone="+URLEncoder.encode(this.timezone));
      }

      if(this.gpsLatitude!=null) {
         //d["blatitude"][]: float "The latitude, in degrees. This value is in the range [-90, 90]."
          sb.append("&blatitude="+this.gpsLatitude);
      }
      
      if(this.gpsLongitude!=null) {
         //d["blongitude"][]: float "The longitude, in degrees. This value is in the range [-180, 180)"
          sb.append("&blongitude="+this.gpsLongitude);
      }
          
      if(this.gpsHorizontalAccuracy!=null) {
         // d["baccuracy"][]: The radius of uncertainty for the location, measured in meters.
          sb.append("&baccuracy="+this.gpsHorizontalAccuracy);
      }
      
      if(this.gpsAltitude!=null) {
          // d["baltitude"][]: The altitude if available, in meters above the WGS 84 reference ellipsoid.
           sb.append("&baltitude="+this.gpsAltitude);
      }
           
      
      if(this.gpsSpeed!=null && this.gpsSpeed>0) {// Sinon pas pertinent ?
          //d["bspeed"][]: The speed if it is available, in meters/second over ground.
           sb.append("&bspeed="+this.gpsSpeed);
           if(this.gpsBearing!=null) {
           // d["bbearing"][]: The bearing, in degrees.
              sb.append("&bbearing="+this.gpsBearing);
           }
      }
      return sb.toString();
	}	
}
