package it.sellalio.eat24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	/**
	 * Maps reads the destination from Utils when it is created, so the fields have to be set
	 * before setupActivity.
	 */
	private static Maps open(String lat, String lon) {
		Utils.MAPLAT = lat;
		Utils.MAPLON = lon;
		return Robolectric.setupActivity(Maps.class);
	}

	@Test
	public void mapShowsDestination() {
		// The second place has a negative latitude and a longitude above 100, so the text is not
		// just copied for one simple shape of number.
		for (String[] place : new String[][] {{"45.46", "9.19"}, {"-33.86", "151.2"}}) {
			Maps maps = open(place[0], place[1]);
			GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			// A delta of 0 demands that Maps parsed the text exactly as Double.parseDouble does.
			assertEquals(Double.parseDouble(place[0]), map.camera.target.latitude, 0);
			assertEquals(Double.parseDouble(place[1]), map.camera.target.longitude, 0);
			assertEquals(10, map.camera.zoom, 0);
			assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);
			assertTrue(map.getUiSettings().compass && map.getUiSettings().zoomControls && map.getUiSettings().myLocationButton);
			assertEquals(1, map.markers.size());
			MarkerOptions marker = map.markers.get(0);
			assertEquals("Destinazione", marker.title);
			assertEquals(Double.parseDouble(place[0]), marker.position.latitude, 0);
			assertEquals(Double.parseDouble(place[1]), marker.position.longitude, 0);
			assertEquals(BitmapDescriptorFactory.HUE_AZURE, marker.icon.hue, 0);
			// Returning false keeps the map's default marker-click behaviour instead of consuming
			// the click.
			assertFalse(map.onMarkerClickListener.onMarkerClick(new Marker(marker)));
		}
	}

	@Test
	public void navigateButtonStartsNavigation() {
		Maps maps = open("45.46", "9.19");
		maps.findViewById(R.id.btn_1).performClick();
		Intent intent = shadowOf(maps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The navigation URI is "google.navigation:q=" followed by the latitude and longitude,
		// separated by a comma.
		assertEquals("google.navigation:q=45.46,9.19", intent.getDataString());
		// Only the NEW_TASK bit is checked, so other flags may also be set.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void backButtonClosesMap() {
		Maps maps = open("45.46", "9.19");
		maps.findViewById(R.id.btn_back).performClick();
		assertTrue(maps.isFinishing());
	}
}
