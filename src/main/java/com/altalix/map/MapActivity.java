/*
 * Displays a single position on a Google Map in a title-less pop-up screen. onCreate inflates the
 * layout, gets the map from its fragment, wires listeners and turns on the my-location layer, and
 * onResume reads lat/lon extras from the launching Intent, drops a marker there and moves the
 * camera to it. The close button and the back key both finish without a transition animation.
 */
package com.altalix.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.altalix.R;
import com.altalix.util.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapActivity extends BaseActivity implements DialogInterface.OnClickListener, 
														 GoogleMap.OnMarkerClickListener,
														 View.OnTouchListener,
														 GoogleMap.OnCameraChangeListener{
	
	private final String TAG = this.getClass().getSimpleName().trim();
	
	private Button btnCancel;
	
	/**
	 * Boxed Doubles stay null until onResume reads the Intent extras, so onCameraChange may print
	 * null if it fires first.
	 */
	private Double lo_lat;
	private Double lo_lon;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(setScreenContentView(R.layout.pop_position));
		// setContents must run before setListener and the gmap calls below, because it is what
		// assigns gmap and btnCancel.
		setContents();
		setListener();
		 
		 gmap.setMyLocationEnabled(true);
		 gmap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener(){
			@Override
			public boolean onMyLocationButtonClick() {
				// Only warns when the GPS provider is off; network-based location is not checked
				// here.
				boolean isGPS =((LocationManager)getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
				
				if(!isGPS)
					Toast.makeText(getApplicationContext(), "gps를 켜시고 위치서비스를 동의하시면 내위치를 확인할수 있습니다.", Toast.LENGTH_LONG).show();
				
				// Returning false keeps the map's default behaviour of moving the camera to the
				// current location after the toast.
				return false;
			}
		});
		  
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false lets the map do its default marker handling, centering on the marker and
		// showing its info window.
		return false;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		Log.i(TAG, "onCameraChange");
		
		System.out.println("123 : " + lo_lat);
		System.out.println("123 : " + lo_lon);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		context = this;
		
		try{
			intent = getIntent();
			
			// When the Intent has no "lat" or "lon" extra, these fixed fallback coordinates are
			// used instead.
			lo_lat = intent.getDoubleExtra("lat", 37.5061517);
			lo_lon = intent.getDoubleExtra("lon", 126.8911467);
			
			gmap.addMarker(new MarkerOptions()
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_position))
			.position(new LatLng(lo_lat, lo_lon))
			.title(lo_lat + "//" + lo_lon));
			// Zoom level 14 is applied together with the move, so the camera jumps straight to the
			// marker without animating.
			gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lo_lat, lo_lon), 14));
			
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Log.i(TAG, "onClick");
		switch (v.getId()) {
			//닫기
			case R.id.btnCancel:
				finish();
				overridePendingTransition(0, 0);
				break;
	
		default:
			break;
		}
	}

	private void setContents() {
		Log.i(TAG, "setContents");
		gmap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap)).getMap();
		btnCancel = (Button) findViewById(R.id.btnCancel);
	}
	
	private void setListener() {
		Log.i(TAG, "setListener");
		gmap.setOnMarkerClickListener(this);
		gmap.setOnCameraChangeListener(this);
		
		btnCancel.setOnClickListener(this);
	}

}
