/*
 * Holds GPS state shared across the app through static fields: the last latitude and longitude as
 * strings, int codes for GPS events, key names for coordinates, and two tip flags.
 */
package cn.garmevio.wblog.gps;

public class Cons {

	/**
	 * Mutable and null until assigned elsewhere; readers see whichever value was stored last.
	 */
	public static String GPS_LAT_DATA = null;
	public static String GPS_LON_DATA = null;

	public static final int GPS_UPDATE = 888;
	public static final int NO_GPS = 777;
	public static final int GPS_LOCATION_CHANGE = 999;
	public static final int GET_DATA = 10086;
	public static final int FUCK_GPS = 222;
	public static final int STOP_GPS = 543;

	public static final String GPS_DATA = "gps_data";
	public static final String GPS_LAT = "gps_lat";
	public static final String GPS_LONG = "gps_long";
	
	public static boolean GPSTip = true;
	public static boolean isGPSTiped = false;
	
}
