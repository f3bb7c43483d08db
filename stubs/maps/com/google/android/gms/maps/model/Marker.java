// Stand-in for Google Maps' Marker: a pin on the map with a tag; the map that added it (the
// Host) shows its info window and removes it.
package com.google.android.gms.maps.model;

public final class Marker {

    /**
     * What the map does for its markers; implemented by the stand-in GoogleMap.
     */
    public interface Host {
        void showInfoWindow(Marker marker);

        void remove(Marker marker);
    }

    private final Host mHost;
    private final LatLng mPosition;
    private final String mTitle;
    private final int mIconResource;
    private Object mTag;

    public Marker(MarkerOptions options, Host host) {
        mHost = host;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mIconResource = options.mIcon == null ? 0 : options.mIcon.mResourceId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The drawable of the icon, 0 for none. Used by the stand-in map to draw the pin.
     */
    public int getIconResource() {
        return mIconResource;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * Builds the info window again and shows it, replacing any open one.
     */
    public void showInfoWindow() {
        mHost.showInfoWindow(this);
    }

    public void remove() {
        mHost.remove(this);
    }
}
