// Stand-in for Google Maps' CameraUpdate: a camera position, or bounds the map fits with padding
// once it knows its size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final CameraPosition mPosition;
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        mPosition = position;
        mBounds = bounds;
        mPadding = padding;
    }
}
