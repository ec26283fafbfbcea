/* Stand-in for Google Maps' BitmapDescriptor: the marker icon's drawable resource. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
