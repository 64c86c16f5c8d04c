// Stand-in for Google Play services' marker image: a default marker of one hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	/**
	 * Play services' BitmapDescriptor exposes no hue.
	 */
	public final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
