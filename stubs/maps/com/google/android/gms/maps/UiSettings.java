// Stand-in for Google Maps' UiSettings: keeps which map controls are switched on (none is drawn).
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mMapToolbarEnabled = true;
    private boolean mMyLocationButtonEnabled = true;
    private boolean mZoomControlsEnabled;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
