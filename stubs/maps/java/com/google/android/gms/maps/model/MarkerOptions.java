/* Stand-in for Google Maps' MarkerOptions. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    /**
     * Kept but never drawn, since markers show only as text.
     */
    BitmapDescriptor icon;
    LatLng position;
    String title;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
