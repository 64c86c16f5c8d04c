// Stand-in for Google Play services' map controls: it keeps which controls are on.
package com.google.android.gms.maps;

public class UiSettings {
	public boolean compass, zoomControls, myLocationButton;

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}
}
