// Stand-in for Google Play services' map fragment, whose renderer can't run here: it shows a plain
// view where the map would be and hands out a GoogleMap stand-in that keeps what it is told.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	/**
	 * The map is always ready here, whereas Play services' getMap gives null until the fragment's
	 * view exists.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xFFE0E0E0);
		return view;
	}
}
