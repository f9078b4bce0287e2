package com.bralanor.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bralanor.home.EyeApplication;

import java.util.List;

/**
 * The device's location from Android's LocationManager: the last known fix, or one new fix on request.
 * A location is {latitude, longitude}.
 */
public class BaiduLocUtil {

	/** What {@link #getLocFormSelf()} gives while no location is known. */
	public static final double NO_LOCATION = 1000;

	/** What {@link BaiduLocCallBack#onfinish(double[])} gets when no location could be had. */
	public static final double LOCATION_FAILED = 10000;

	/** How long a request waits for a fix. */
	private static final long TIMEOUT = 20 * 1000;

	private static BaiduLocUtil instance;

	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private double[] location;

	public interface BaiduLocCallBack {
		/** @param loc {latitude, longitude}, or {LOCATION_FAILED, LOCATION_FAILED} */
		void onfinish(double[] loc);
	}

	private BaiduLocUtil(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized BaiduLocUtil getInstance() {
		// one per application (a new one after the application was made anew)
		if (instance == null || instance.context != EyeApplication.getInstance()) {
			instance = new BaiduLocUtil(EyeApplication.getInstance());
		}
		return instance;
	}

	/** Whether a location is known (taken now from the system's last known fix if none was had yet). */
	public boolean isLocation() {
		if (location == null) {
			Location last = lastKnown();
			if (last != null) {
				store(last);
			}
		}
		return location != null;
	}

	/** @return the known location, or {NO_LOCATION, NO_LOCATION} */
	public double[] getLocFormSelf() {
		if (location == null) {
			return new double[] { NO_LOCATION, NO_LOCATION };
		}
		return new double[] { location[0], location[1] };
	}

	/**
	 * Gets the location for callback, on the main thread: the last known fix at once, else one new fix from an
	 * enabled provider within the time-out.
	 */
	public void start(final BaiduLocCallBack callback) {
		Location last = lastKnown();
		if (last != null) {
			store(last);
			callback.onfinish(getLocFormSelf());
			return;
		}
		String provider = enabledProvider();
		if (provider == null) {
			callback.onfinish(new double[] { LOCATION_FAILED, LOCATION_FAILED });
			return;
		}
		final LocationListener listener = new LocationListener() {
			private boolean done;

			@Override
			public void onLocationChanged(Location fix) {
				if (done) {
					return;
				}
				done = true;
				handler.removeCallbacksAndMessages(this);
				manager.removeUpdates(this);
				store(fix);
				callback.onfinish(getLocFormSelf());
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String p) {
			}

			@Override
			public void onProviderDisabled(String p) {
			}
		};
		try {
			manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
		} catch (SecurityException e) {
			callback.onfinish(new double[] { LOCATION_FAILED, LOCATION_FAILED });
			return;
		}
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				manager.removeUpdates(listener);
				callback.onfinish(new double[] { LOCATION_FAILED, LOCATION_FAILED });
			}
		}, listener, SystemClock.uptimeMillis() + TIMEOUT);
	}

	private void store(Location fix) {
		location = new double[] { fix.getLatitude(), fix.getLongitude() };
		EyeApplication application = EyeApplication.getInstance();
		if (application != null) {
			application.mLatitude = fix.getLatitude();
			application.mLongitude = fix.getLongitude();
		}
	}

	/** The newest last known fix of the enabled providers, null when there is none. */
	private Location lastKnown() {
		if (manager == null) {
			return null;
		}
		Location best = null;
		List<String> providers = manager.getProviders(true);
		for (String provider : providers) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		return best;
	}

	private String enabledProvider() {
		if (manager == null) {
			return null;
		}
		if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return LocationManager.NETWORK_PROVIDER;
		}
		if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		}
		return null;
	}
}
