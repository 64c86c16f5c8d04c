/*
 * Reads the device's last known position once, in the constructor, asking the GPS provider first
 * and then the network provider; if neither has a fix, latitude and longitude stay 0.0 and
 * canGetLocation() gives false.
 */
package it.sellalio.eat24;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

//LAST KNOWN PLACE OF THE DEVICE (GPS FIRST, THEN NETWORK)
public class GPSTracker {

	double latitude, longitude;
	private boolean canGetLocation;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				canGetLocation = true;
				// Returning here keeps a GPS fix from being overwritten by the network one.
				return;
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}
}
