package com.baidu.location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Baidu location SDK's LocationClient, as a device: the position it finds is the
 * one the system properties {@link #PROP_LAT selnetra.location.lat} and
 * {@link #PROP_LNG selnetra.location.lng} (bd09ll degrees) give, with the address from
 * selnetra.location.city, .street and .district. start() reports one fix to the registered
 * listeners on the main thread; with no latitude/longitude set it reports nothing, as a phone
 * without a fix. stop() drops a fix not yet delivered.
 */
public class LocationClient {

	public static final String PROP_LAT = "selnetra.location.lat";
	public static final String PROP_LNG = "selnetra.location.lng";
	public static final String PROP_CITY = "selnetra.location.city";
	public static final String PROP_STREET = "selnetra.location.street";
	public static final String PROP_DISTRICT = "selnetra.location.district";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	/**
	 * Reports at most one fix per call. The SDK keeps locating every scan span until stop() and
	 * reports a failed fix as a BDLocation with an error location type. Here, a missing or
	 * unparsable latitude or longitude gives no callback at all.
	 */
	public void start() {
		started = true;
		final BDLocation fix = locate();
		if (fix == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener l : listeners) {
					l.onReceiveLocation(fix);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	/** The device's current fix, or null when it has none. */
	private BDLocation locate() {
		double lat, lng;
		try {
			lat = Double.parseDouble(System.getProperty(PROP_LAT, "").trim());
			lng = Double.parseDouble(System.getProperty(PROP_LNG, "").trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (!option.needAddress) {
			return new BDLocation(lat, lng, null, null, null);
		}
		return new BDLocation(lat, lng, System.getProperty(PROP_CITY),
				System.getProperty(PROP_STREET), System.getProperty(PROP_DISTRICT));
	}
}
