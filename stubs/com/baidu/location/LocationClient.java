// Stand-in for the Baidu location SDK's client, a device's location service: start() hands on to what Android
// serves, LocationManager's last fix (GPS first when the option asks for it, then network, then passive) and
// Geocoder's address for it (admin area as the province, locality as the city), and tells each listener on the
// main thread. With no fix or no address the listeners get a location with no province and city.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = locate();
				main.post(new Runnable() {
					@Override
					public void run() {
						if (started) {
							for (BDLocationListener listener : listeners) {
								listener.onReceiveLocation(location);
							}
						}
					}
				});
			}
		}).start();
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		String province = null;
		String city = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location fix = null;
			String[] providers = option.openGps
					? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }
					: new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
			for (int i = 0; i < providers.length && fix == null; i++) {
				fix = manager.getLastKnownLocation(providers[i]);
			}
			if (fix != null) {
				List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					province = addresses.get(0).getAdminArea();
					city = addresses.get(0).getLocality();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new BDLocation(province, city);
	}
}
