/*
 * Shows one destination on a Google map, using coordinate strings that Home stores in Utils.MAPLAT
 * and Utils.MAPLON before it launches this activity. onCreate parses them, moves the camera to the
 * point at zoom 10 or a restored zoom, and adds an azure marker. It also sets up a back button
 * that finishes the activity and a button that hands the same coordinates to a navigation app.
 * Marker clicks keep the map's default behaviour.
 */
package it.sellalio.eat24;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class Maps extends FragmentActivity implements
	GoogleMap.OnMarkerClickListener {

	ImageButton btn_back, btn_1;
	
	/** Key for reading the map type from the saved activity state. */
	private static final String KEY_MAP_TYPE = "map_type";
	
	private GoogleMap googleMap;
	
	LatLng destinationLatLng;
	private int mapType = GoogleMap.MAP_TYPE_NORMAL;
	private static final float DEFAULT_ZOOM = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		
		//ON-SCREEN BUTTONS
		btn_back = findViewById(R.id.btn_back);
		btn_1 = findViewById(R.id.btn_1);
        // parseDouble throws on non-numeric text and on null, so bad coordinates make onCreate
        // fail before the map is set up.
        final Double lat = Double.parseDouble(Utils.MAPLAT);
        final Double lon = Double.parseDouble(Utils.MAPLON);
					
		btn_1.setOnClickListener(new View.OnClickListener() {
			
             @Override
             public void onClick(View view) {
            	 // Uses the raw strings rather than the parsed doubles, e.g. "45.1" and "9.2" give
            	 // "google.navigation:q=45.1,9.2".
            	 Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Utils.MAPLAT + "," + Utils.MAPLON));
            	 	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	 	startActivity(intent);
             }

		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	finish();
	            }
	    });
		

		
		// Get a handle to the Map Fragment
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		
		googleMap = mapFragment.getMap();
		
		destinationLatLng = new LatLng(lat, lon);
		
		googleMap.getUiSettings().setCompassEnabled(true);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		

		LatLng cameraLatLng = destinationLatLng ;
		float cameraZoom = DEFAULT_ZOOM;
		
		// On restore, only the map type and zoom are taken from the bundle, defaulting to normal
		// and DEFAULT_ZOOM; the camera still targets the destination.
		if (savedInstanceState != null) {
			mapType = savedInstanceState.getInt(KEY_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
			savedInstanceState.getDouble("lat");
			savedInstanceState.getDouble("lng");
			cameraZoom = savedInstanceState.getFloat("zoom", DEFAULT_ZOOM);
			
		}
		googleMap.setMapType(mapType);
		// Animates the camera to the destination rather than jumping there.
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLatLng, cameraZoom));
		// Set listeners for marker events. See the bottom of this class for their behavior.
		googleMap.setOnMarkerClickListener(this);

		LatLng destinationLatLng = new LatLng(lat, lon);
		//MAP DEFAULT....
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	 		//Add the destination marker
				googleMap.addMarker(new MarkerOptions()
			              .position(destinationLatLng)
			              .title("Destinazione")
			              .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		//return false if you still want the camera to move to the marker and display it’s title when you click on a marker
		return false;
	}

}
