// Stand-in for Google Maps' BitmapDescriptor: names the drawable a marker shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
