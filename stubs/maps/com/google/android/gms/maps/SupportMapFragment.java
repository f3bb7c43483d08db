// Stand-in for Google Maps' SupportMapFragment on the support-library Fragment: its view is a
// plain map area drawn by the stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Callbacks asked for before the view exists; they get the map made with the view.
     */
    private final List<OnMapReadyCallback> mWaiting = new ArrayList<>();

    /**
     * The map of the current view, null while there is no view.
     */
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout area = new FrameLayout(inflater.getContext());
        mMap = new GoogleMap(area);
        for (OnMapReadyCallback callback : mWaiting) {
            deliver(callback);
        }
        mWaiting.clear();
        return area;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap = null;
    }

    /**
     * Hands the map to the callback on the main looper once the view exists; the map-loaded
     * callback follows.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap == null) {
            mWaiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap map = mMap;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
                map.loaded();
            }
        });
    }
}
