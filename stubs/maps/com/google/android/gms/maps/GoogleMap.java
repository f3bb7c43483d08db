// Stand-in for Google Maps' GoogleMap: keeps camera, padding, UI settings, markers and listeners,
// and shows the markers as small views (icon and title) in the fragment's map area, placed by a
// Web Mercator projection of the camera. Tapping a marker view shows its info window; camera
// changes report to the camera listeners on the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private static final float MIN_ZOOM = 2;

    private static final float MAX_ZOOM = 21;

    /**
     * Width of the whole world in dp at zoom 0.
     */
    private static final int WORLD_DP = 256;

    private final FrameLayout mArea;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final UiSettings mUiSettings = new UiSettings();

    /**
     * Each marker with its view in the map area, in the order added.
     */
    private final Map<Marker, View> mMarkers = new LinkedHashMap<>();

    private CameraPosition mCamera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();

    private float mMaxZoom = MAX_ZOOM;

    private int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;

    private boolean mMyLocationEnabled;

    private boolean mLoaded;

    private Marker mInfoMarker;

    private View mInfoWindow;

    /**
     * Counts showInfoWindow calls, so a window built while the adapter re-entered is dropped.
     */
    private int mInfoWindowCount;

    /**
     * Reports the latest camera change; a newer change replaces it.
     */
    private Runnable mCameraSettled;

    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapLoadedCallback mOnMapLoadedCallback;
    private OnCameraMoveListener mOnCameraMoveListener;
    private OnCameraIdleListener mOnCameraIdleListener;

    private final Marker.Host mHost = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            showWindow(marker);
        }

        @Override
        public void remove(Marker marker) {
            if (marker == mInfoMarker) {
                hideWindow();
            }
            View view = mMarkers.remove(marker);
            if (view != null) {
                mArea.removeView(view);
            }
        }
    };

    GoogleMap(FrameLayout area) {
        mArea = area;
        // Marker views know their size only after layout, and the pins stand on their points.
        mArea.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeViews();
            }
        });
    }

    /**
     * Calls the map-loaded callback once, after the ready callbacks.
     */
    void loaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mLoaded) {
                    mLoaded = true;
                    if (mOnMapLoadedCallback != null) {
                        mOnMapLoadedCallback.onMapLoaded();
                    }
                }
            }
        });
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setMaxZoomPreference(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
        placeViews();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * The newest last known location of the enabled providers, or null when my-location is off,
     * none is known or location permission is missing.
     */
    public Location getMyLocation() {
        if (!mMyLocationEnabled) {
            return null;
        }
        LocationManager locationManager = (LocationManager) mArea.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mOnCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, durationMs, callback);
    }

    /**
     * Adds a marker, shown as a view with its icon above its title; tapping the view shows the
     * marker's info window.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options, mHost);
        TextView view = new TextView(mArea.getContext());
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setCompoundDrawablesWithIntrinsicBounds(0, marker.getIconResource(), 0, 0);
        view.setText(marker.getTitle());
        view.setTag(marker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.showInfoWindow();
            }
        });
        mArea.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMarkers.put(marker, view);
        placeViews();
        return marker;
    }

    /**
     * Removes every marker and the info window.
     */
    public void clear() {
        for (Marker marker : new ArrayList<>(mMarkers.keySet())) {
            marker.remove();
        }
    }

    /**
     * Sets the camera at once, then on the main looper, after the duration, reports the move and
     * the rest to the listeners.
     */
    private void changeCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        mCamera = update.mBounds != null ? fit(update.mBounds, update.mPadding) : update.mPosition;
        float zoom = Math.max(MIN_ZOOM, Math.min(mMaxZoom, mCamera.zoom));
        mCamera = new CameraPosition.Builder().target(mCamera.target).zoom(zoom).tilt(mCamera.tilt).bearing(mCamera.bearing).build();
        placeViews();
        mHandler.removeCallbacks(mCameraSettled);
        mCameraSettled = new Runnable() {
            @Override
            public void run() {
                if (mOnCameraMoveListener != null) {
                    mOnCameraMoveListener.onCameraMove();
                }
                if (mOnCameraIdleListener != null) {
                    mOnCameraIdleListener.onCameraIdle();
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        mHandler.postDelayed(mCameraSettled, durationMs);
    }

    /**
     * The camera that shows the whole bounds inside the map's padding plus the given padding.
     */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        double[] southwest = project(bounds.southwest, 0);
        double[] northeast = project(bounds.northeast, 0);
        double scaleX = (width() - mPaddingLeft - mPaddingRight - 2 * padding) / (northeast[0] - southwest[0]);
        double scaleY = (height() - mPaddingTop - mPaddingBottom - 2 * padding) / (southwest[1] - northeast[1]);
        double zoom = Math.log(Math.min(scaleX, scaleY)) / Math.log(2);
        double centreY = (southwest[1] + northeast[1]) / 2 / worldSize(0);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centreY))));
        double longitude = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
        return new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom((float) zoom).build();
    }

    private void showWindow(final Marker marker) {
        int count = ++mInfoWindowCount;
        hideWindow();
        if (!mMarkers.containsKey(marker)) {
            return;
        }
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        // The adapter may have shown the window again meanwhile; that newer window stays.
        if (count != mInfoWindowCount) {
            return;
        }
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(mArea.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        if (window == null) {
            return;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mArea.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mInfoMarker = marker;
        mInfoWindow = window;
        placeViews();
    }

    private void hideWindow() {
        if (mInfoWindow != null) {
            mArea.removeView(mInfoWindow);
        }
        mInfoMarker = null;
        mInfoWindow = null;
    }

    /**
     * Stands each marker view on its point, and the info window on its marker view.
     */
    private void placeViews() {
        for (Map.Entry<Marker, View> entry : mMarkers.entrySet()) {
            View view = entry.getValue();
            double[] point = toScreen(entry.getKey().getPosition());
            view.setX((float) point[0] - view.getWidth() / 2f);
            view.setY((float) point[1] - view.getHeight());
        }
        if (mInfoWindow != null) {
            View pin = mMarkers.get(mInfoMarker);
            mInfoWindow.setX(pin.getX() + pin.getWidth() / 2f - mInfoWindow.getWidth() / 2f);
            mInfoWindow.setY(pin.getY() - mInfoWindow.getHeight());
        }
    }

    private double[] toScreen(LatLng position) {
        double[] point = project(position, mCamera.zoom);
        double[] centre = project(mCamera.target, mCamera.zoom);
        double x = mPaddingLeft + (width() - mPaddingLeft - mPaddingRight) / 2.0 + point[0] - centre[0];
        double y = mPaddingTop + (height() - mPaddingTop - mPaddingBottom) / 2.0 + point[1] - centre[1];
        return new double[] {x, y};
    }

    /**
     * Web Mercator pixel of the point in the world at the zoom, from the north-west corner.
     */
    private double[] project(LatLng position, double zoom) {
        double sin = Math.sin(Math.toRadians(position.latitude));
        double size = worldSize(zoom);
        return new double[] {(position.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private double worldSize(double zoom) {
        return WORLD_DP * mArea.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /**
     * The map area's size, or the screen's before the area is laid out.
     */
    private int width() {
        return mArea.getWidth() > 0 ? mArea.getWidth() : mArea.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return mArea.getHeight() > 0 ? mArea.getHeight() : mArea.getResources().getDisplayMetrics().heightPixels;
    }
}
