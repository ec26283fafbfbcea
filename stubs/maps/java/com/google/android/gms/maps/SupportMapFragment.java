/*
 * Stand-in for Google Maps' SupportMapFragment (Google's map renderer and services can't be had here).
 * No map is drawn: a plain view lists, as text, the camera's target and each marker's title and
 * position, with a "my location" button once the app enables it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    /**
     * Never null here, even before onCreateView; the library's getMap returns null until the map
     * is ready.
     */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(getActivity());
        Button myLocation = new Button(getActivity());
        myLocation.setText("my location");
        layout.addView(myLocation);
        layout.addView(text);
        map.attach(text, myLocation);
        return layout;
    }
}
