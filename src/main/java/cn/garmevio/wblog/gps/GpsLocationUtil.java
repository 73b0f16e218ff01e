package cn.garmevio.wblog.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * GPS定位：把 GpsListener 注册到 LocationManager 的 GPS_PROVIDER。
 * The handler gets Cons.GPS_LOCATION_CHANGE (999, Bundle doubles "gps_lat"/"gps_long", sent by
 * GpsListener) for each fix, at once from the last known GPS fix if there is one; or
 * Cons.FUCK_GPS (222) when GPS is off or not allowed, or gives no fix within 30 s. The caller stops the
 * updates with unRequestListener().
 */
public class GpsLocationUtil {

	private static final long TIMEOUT = 30 * 1000;

	private static GpsLocationUtil instance;

	private LocationManager locationManager;
	private GpsListener gpsListener;
	private Handler currHandler;
	private Handler timeoutHandler = new Handler(Looper.getMainLooper());
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			Handler h = currHandler;
			unRequestListener();
			if (h != null) {
				h.sendEmptyMessage(Cons.FUCK_GPS);
			}
		}
	};

	private GpsLocationUtil(Context ctx) {
		locationManager = (LocationManager) ctx.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized GpsLocationUtil getInstance(Context ctx) {
		if (instance == null) {
			instance = new GpsLocationUtil(ctx);
		}
		return instance;
	}

	/** 开始定位，结果发给 handler（见类注释）；先停掉上一次的 */
	public void getLocation(Handler handler) {
		unRequestListener();
		currHandler = handler;
		try {
			if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				handler.sendEmptyMessage(Cons.FUCK_GPS);
				currHandler = null;
				return;
			}
			gpsListener = new GpsListener(handler) {
				@Override
				public void onLocationChanged(Location location) {
					// 有了位置就不再超时
					if (location != null) {
						timeoutHandler.removeCallbacks(timeoutTask);
					}
					super.onLocationChanged(location);
				}
			};
			Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener, Looper.getMainLooper());
			if (last != null) {
				gpsListener.onLocationChanged(last);
			} else {
				timeoutHandler.postDelayed(timeoutTask, TIMEOUT);
			}
		} catch (SecurityException e) {
			unRequestListener();
			handler.sendEmptyMessage(Cons.FUCK_GPS);
		}
	}

	/** 停止定位 */
	public void unRequestListener() {
		timeoutHandler.removeCallbacks(timeoutTask);
		if (gpsListener != null && locationManager != null) {
			try {
				locationManager.removeUpdates(gpsListener);
			} catch (SecurityException e) {
			}
		}
		gpsListener = null;
		currHandler = null;
	}
}
