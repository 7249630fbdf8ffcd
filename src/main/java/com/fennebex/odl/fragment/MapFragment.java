/*
 * Shows the lab from the intent's "odl" extra as a single marker on a Google map. The map is held
 * in a nested SupportMapFragment, and the camera is centred on the lab at zoom level 12. The map
 * type comes from the "map_list" entry in the default shared preferences.
 */
package com.fennebex.odl.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fennebex.odl.R;
import com.fennebex.odl.model.FeedItem;

public class MapFragment extends Fragment {
	
	/**
	 * Kept across calls to onCreateView so the inflated map layout can be reused.
	 */
	View v;
	private GoogleMap googleMap;
	private FeedItem odl;
	Context context;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		
				// A view kept from an earlier call still sits in its old parent and must be
				// detached before it can be returned again.
				if (v != null) {
					ViewGroup parent = (ViewGroup) v.getParent();
					if (parent != null)
						parent.removeView(v);
				}
				try {
					// If inflation throws InflateException, the exception is swallowed and v keeps
					// the earlier view detached above; on a first call v would stay null.
					v = inflater.inflate(R.layout.fragment_map, container, false);
				} catch (InflateException e) {
				}
				
				
				odl = (FeedItem) getActivity().getIntent().getSerializableExtra("odl");
				
				// getMap returns the map object of the child fragment declared in the layout with
				// id map1.
				googleMap = ((SupportMapFragment) getChildFragmentManager()
						.findFragmentById(R.id.map1)).getMap();
				
				double latitude = odl.getLoc_latlng_lat();
				double longitude = odl.getLoc_latlng_lng();
				
				CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(latitude, longitude)).zoom(12).build();
				
				SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(getActivity());
				
				// Matching is case-insensitive and by substring; the default "-1" matches none of
				// the four names, so the map keeps its default type.
				if (prefs2.getString("map_list", "-1").toLowerCase().contains("normal"))
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				else if (prefs2.getString("map_list", "-1").toLowerCase().contains("satellite"))
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				else if (prefs2.getString("map_list", "-1").toLowerCase().contains("terrain"))
				googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				else if (prefs2.getString("map_list", "-1").toLowerCase().contains("hybrid"))
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			
				googleMap.getUiSettings().setCompassEnabled(true);
				googleMap.getUiSettings().setZoomControlsEnabled(true);
				googleMap.getUiSettings().setMyLocationButtonEnabled(false);
				
				// Null pointer errors while moving the camera or adding the marker are caught, so
				// the view is still returned.
				try {
				// Moving the camera to the lab's position
				googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				} catch (NullPointerException g) {
				}
				
				// Creating a marker
				try {
				 MarkerOptions markerOptions = new MarkerOptions();

			     // Setting title, snippet, icon and position for the marker
			     markerOptions.title(odl.getName()).snippet(odl.getDescription())
			     .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher))
			     .position(new LatLng(latitude, longitude));
			     
			     // Placing a marker on the lab's position
			     googleMap.addMarker(markerOptions);
				}
				catch (NullPointerException g) {
				}
				
				return v;
				}
}
