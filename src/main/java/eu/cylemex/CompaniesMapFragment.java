/*
 * Shows the companies as pins on a map page. newInstance stores the list in the fragment
 * arguments, onCreate reads it back and onViewCreated requests the map. Once the map is ready and
 * fully loaded, the pins are drawn and the camera is fitted around them. Each pin carries its
 * company as the marker tag, so tapping its info window opens the details screen for that company.
 */
package eu.cylemex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import eu.cylemex.models.CompanyOffer;

import java.util.ArrayList;

import timber.log.Timber;

public class CompaniesMapFragment extends SupportMapFragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    private GoogleMap mMap;

    private static final String ARG_COMPANIES = "ARG_COMPANIES";

    private ArrayList<CompanyOffer> mCompanies ;


    public static CompaniesMapFragment newInstance(ArrayList<CompanyOffer> companies) {
        final Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_COMPANIES, companies);

        CompaniesMapFragment mapFragment = new CompaniesMapFragment();
        mapFragment.setArguments(args);
        return mapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCompanies = getArguments().getParcelableArrayList(ARG_COMPANIES);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Caps the zoom at 18. This also limits how far the camera goes in when the fitted bounds
        // shrink to one point, such as a single company and no known location.
        mMap.setMaxZoomPreference(18);
        mMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getContext()));
        mMap.setOnInfoWindowClickListener(this);
        // Markers are added only after the map has loaded, since fitting the camera to bounds
        // needs a map that already has its size.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                addMarkers();
            }
        });

    }

    private void addMarkers() {
        if(mMap != null && mCompanies != null) {
            // Removes earlier pins so that a repeated call does not draw the list twice.
            mMap.clear();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The user's position joins the bounds when the map has one. When it is unavailable,
            // the exception is logged and the bounds cover only the pins.
            try{
                builder.include(new LatLng(mMap.getMyLocation().getLatitude(),
                        mMap.getMyLocation().getLongitude()));
            }
            catch(Exception e)
            {
                Timber.d(e.getMessage());
            }
            boolean hasMarkers = false;

            for(CompanyOffer company: mCompanies) {
                hasMarkers = true;
                BitmapDescriptor markerIcon;
                // Pins with an offer are municipality, emergency or yellow, checked in that order,
                // and pins without an offer are blue.
                if(company.hasOffer())
                    if(company.isMunicipality())
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.municipality_pin_icon);
                    else if (company.isEmergency())
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.emergency_pin_icon);
                    else
                        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.new_yellow_offer_pin_icon);
                else
                    markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.new_blue_pin_icon);

                Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(company.getLatitude(), company.getLongitude())).title(company.name)
                        .icon(markerIcon));
                marker.setTag(company);
                builder.include(marker.getPosition());
            }
            // With an empty list the camera stays where it is, even when the user's position was
            // included.
            if(hasMarkers){
                LatLngBounds bounds = builder.build();
                // 50 is the padding in pixels kept between the bounds and the map edges.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Bundle extras = new Bundle();
        extras.putParcelable(CompanyDetailsActivity.EXTRA_COMPANY,(CompanyOffer) marker.getTag());
        ActivityHelper.launch(getActivity(),CompanyDetailsActivity.class,extras);
    }
}
