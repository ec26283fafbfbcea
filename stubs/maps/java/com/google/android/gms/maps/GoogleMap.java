/*
 * Stand-in for Google Maps' GoogleMap: keeps the markers, the camera and the listeners the app sets,
 * and shows them as text in SupportMapFragment's placeholder view.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera;
    private boolean myLocationEnabled;
    /**
     * Stored but never called, since the stub has no marker taps.
     */
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private TextView text;
    private Button myLocationButton;

    void attach(TextView text, Button myLocationButton) {
        this.text = text;
        this.myLocationButton = myLocationButton;
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLocationButtonClickListener != null) {
                    // The return value is ignored; in the library, false lets the map centre on
                    // the user's location, which never happens here.
                    myLocationButtonClickListener.onMyLocationButtonClick();
                }
            }
        });
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        show();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        show();
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    private void show() {
        if (text == null) {
            return;
        }
        StringBuilder lines = new StringBuilder();
        if (camera != null) {
            lines.append("camera: ").append(camera.target).append(" zoom ").append(camera.zoom).append('\n');
        }
        for (Marker marker : markers) {
            lines.append("marker: ").append(marker.getTitle()).append(" at ").append(marker.getPosition()).append('\n');
        }
        text.setText(lines.toString().trim());
        myLocationButton.setVisibility(myLocationEnabled ? View.VISIBLE : View.GONE);
    }
}
