/*
 * Forwards each non-null location fix to the Handler given at construction as message 999 carrying
 * "gps_lat" and "gps_long" doubles. It also stores both values as strings in Cons. The provider
 * and GPS status callbacks do nothing.
 */
package cn.garmevio.wblog.gps;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GpsListener implements LocationListener, GpsStatus.Listener {
	/** 当前Handler */
	Handler currHandler;
	
	public GpsListener(Handler currHandler) {
		this.currHandler = currHandler;
	}
	
	/** 定位 */
	@Override
	public void onLocationChanged(Location location) {
		// Null fixes are dropped without a message.
		if (null != location) {
			Message msg = new Message();
			msg.what = 999;
			Bundle bundle = new Bundle();
			// Strings kept in Cons so other code can read the last fix without the Handler.
			Cons.GPS_LAT_DATA = String.valueOf(location.getLatitude());
			Cons.GPS_LON_DATA = String.valueOf(location.getLongitude());
			bundle.putDouble("gps_lat", location.getLatitude());
			bundle.putDouble("gps_long", location.getLongitude());
			msg.setData(bundle);
			currHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	public void onGpsStatusChanged(int event) {
	}
	
}
