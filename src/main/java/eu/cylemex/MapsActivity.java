package eu.cylemex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * An activity that lets the user pick a location on a Google map.
 */
public class MapsActivity extends BaseActivity implements OnMapReadyCallback
{
    /**
     * Must match the code checked in onRequestPermissionsResult.
     */
    final int LOCATION_PERMISSION_REQUEST_CODE = 1225;

    /**
     * The same key reads the starting point from the launching intent and stores the camera target
     * on save; onCreate puts the saved target back into the intent after recreation.
     */
    static final String EXTRA_PREVIOUS_LATLONG_INPUT = "EXTRA_PREVIOUS_LATLONG_INPUT";

    private static final int MENU_DONE_ID = 1;

    /**
     * Result returned only through Done. searchReverse fills it with EXTRA_LATLONG and, when
     * geocoding finds an address, EXTRA_ADRESS.
     */
    Intent output = new Intent();

    String myAddress;

    Toolbar myToolbar;

    ImageView overlay;

    LatLng searchPoint;

    Menu mMenu;

    MenuItem mMenuItem;

    TextView toolbarTitle;

    ProgressWheel myProgressBar;

    private GoogleMap mMap;

    // Whether the camera should animate to the searched point
    boolean shouldMove = true;

    // We need to know if the latlng came from gps so decide what to write on the toolbar
    boolean pointFromGps = false;

    /**
     * Stays false until the camera first moves. Until then idle events do not start a search.
     */
    boolean initialized = false;

    /**
     * Used when the intent has no point and no last location is stored.
     */
    LatLng defaultLatLang = new LatLng(39.555913, 21.767927);

    /**
     * Posts the delayed searchPos, so a search runs only after the camera has rested for 2000 ms.
     */
    Handler handler = new Handler();

    Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // After recreation the map starts again at the saved camera target.
        if (savedInstanceState != null)
        {
            getIntent().putExtra(EXTRA_PREVIOUS_LATLONG_INPUT, (LatLng) savedInstanceState.getParcelable(EXTRA_PREVIOUS_LATLONG_INPUT));
        }

        overlay = (ImageView) findViewById(R.id.overlay);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myProgressBar = (ProgressWheel) findViewById(R.id.toolbar_progress_bar);

        setSupportActionBar(myToolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Hide the default title, the toolbar has its own title view
        ab.setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_maps);

        myToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        myToolbar.setNavigationIcon(R.drawable.arrow_back_icon);
    }

    /**
     * Create options Menu with the done button
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        mMenu = menu;
        // Add the done item to the action bar.
        mMenuItem = mMenu.add(1, MENU_DONE_ID, 1, "Done");
        // Always show it as an action
        mMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mMenuItem.setIcon(R.drawable.done_icon_copy_3); // Done icon copy_3
        return true;
    }

    /**
     * Handle click on menu items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        // Get the id and check what to do
        int id = item.getItemId();
        switch (id)
        {
            case MENU_DONE_ID:
                // Done does nothing until a point exists, and returns false to report the item as
                // unhandled.
                if (searchPoint == null)
                {
                    result = false;
                }
                else
                {
                    setResult(Activity.RESULT_OK, output);
                    MapsActivity.this.finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // When detroying activity or moving to background save the latest camera position
        outState.putParcelable(EXTRA_PREVIOUS_LATLONG_INPUT, mMap.getCameraPosition().target);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        // requestLocation clears and animates mMap, so it must run after mMap is assigned.
        requestLocation();
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove()
            {
                // If the user has moved the camera initialized is true
                initialized = true;
                // Cancels a pending search, so a search starts only after the camera stops again.
                handler.removeCallbacks(searchPos);
            }
        });

        // When the camera stops searching the location
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle()
            {
                // Idle after a GPS or stored point only resets the flag. Otherwise, once the
                // camera has moved, the new centre is searched 2000 ms later, and until then the
                // done button is removed and the wheel shown.
                if (!pointFromGps)
                {
                    if (initialized)
                    {
                        // Remove the done button from the toolbar
                        mMenu.removeItem(MENU_DONE_ID);
                        myProgressBar.setVisibility(View.VISIBLE);
                        toolbarTitle.setText("");
                        // With shouldMove false, searchReverse does not animate the camera, which
                        // would cause another idle event and another search.
                        shouldMove = false;
                        pointFromGps = false;
                        handler.postDelayed(searchPos, 2000);
                    }
                }
                else
                {
                    pointFromGps = false;
                }
            }
        });

    }

    /**
     * Request location permission, so that we can get the location of the
     * device. The result of the permission request is handled by a callback,
     * onRequestPermissionsResult.
     */
    private void requestLocation()
    {
        // Only fine location is requested, but either fine or coarse counts as granted here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }
        else
        {
            boolean statusOfGPS = ((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!statusOfGPS)
            {
                showMessage(R.drawable.ic_dialog_error, getApplicationContext().getString(R.string
                        .open_gps_for_better_results));
            }

            // The activity must be started with extras. A point passed under
            // EXTRA_PREVIOUS_LATLONG_INPUT takes priority over the stored last location.
            if (getIntent().getExtras().getParcelable(EXTRA_PREVIOUS_LATLONG_INPUT) != null)
            {
                searchPoint = getIntent().getExtras().getParcelable(EXTRA_PREVIOUS_LATLONG_INPUT);
                shouldMove = true;
                searchReverse(searchPoint);
            }
            else
            {
                // searchPoint is null after this when no location is stored, hence the default
                // below.
                requestLastPos();
                if (searchPoint == null)
                {
                    searchPoint = new LatLng(defaultLatLang.latitude, defaultLatLang.longitude);
                }
                shouldMove = true;
                // Makes the toolbar show the activity title instead of the address, and makes the
                // next idle event skip searching.
                pointFromGps = true;
                searchReverse(searchPoint);
            }
            // Reached only when a location permission is held.
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Get the last saved position of the user
     */
    public void requestLastPos()
    {
        Cylemex.refreshLastPos(getApplicationContext());
        searchPoint = Cylemex.preferenceHelper.getLastLocation();
    }

    /**
     * Reverse-geocodes the point into the toolbar and output. EXTRA_LATLONG is set even when no
     * address is found. With shouldMove set, the camera animates to zoom 14 over 2000 ms.
     */
    public void searchReverse(LatLng searchLatLang)
    {
        // remove the pin from the map UI to not cause any confusion
        mMap.clear();

        GeocoderHelper geocoder = new GeocoderHelper(getApplicationContext(), Locale.getDefault());

        String errorMessage = "";

        // Create a new Location Object to call the getFromLocation
        location = new Location("");
        location.setLatitude(searchLatLang.latitude);
        location.setLongitude(searchLatLang.longitude);
        List<Address> addresses = null;

        try
        {
            // At most one result is requested; only the first is used.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1);
        }
        catch (IOException ioException)
        {
            // Catch network or other I/O problems.
            errorMessage = "service_not_available";
        }
        catch (IllegalArgumentException illegalArgumentException)
        {
            // Catch invalid latitude or longitude values.
            errorMessage = "invalid_lat_long_used";
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0)
        {
            // The address of an earlier point must not go out with this one.
            output.removeExtra("EXTRA_ADRESS");
            if (errorMessage.isEmpty())
            {

            }
        }
        else
        {
            // Get only the first result from the google geoCoder
            Address address = addresses.get(0);

            if (pointFromGps)
            {
                toolbarTitle.setText(getApplicationContext().getResources().getString(R.string.title_activity_maps));
            }
            else
            {
                toolbarTitle.setText(address.getAddressLine(0));
            }

            myAddress = address.getAddressLine(0);

            // Readers of the result must use this exact key string.
            output.putExtra("EXTRA_ADRESS", address);
        }

        if (shouldMove)
        {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(searchLatLang).zoom(14).bearing(0).tilt(0).build()), 2000, null);
        }

        output.putExtra("EXTRA_LATLONG", searchLatLang);
    }

    // Searches the camera's target and shows the done button again
    private Runnable searchPos = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                searchPoint = mMap.getCameraPosition().target;
                searchReverse(searchPoint);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (mMenu != null)
            {
                mMenuItem = mMenu.add(MENU_DONE_ID, MENU_DONE_ID, MENU_DONE_ID, "Done");

                mMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                mMenuItem.setIcon(R.drawable.done_icon_copy_3); // Done icon copy_3
            }

            myProgressBar.setVisibility(View.GONE);
        }
    };



    /**
     * Handle permission requests
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case (LOCATION_PERMISSION_REQUEST_CODE):
            {
                // An empty grantResults array is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Runs again now that permission is held, taking the granted branch.
                    requestLocation(); // Permission granted
                }
                else
                {
                    showMessage(R.drawable.ic_dialog_error, getApplicationContext().getString(R.string
                            .allow_gps_for_better_results));
                }
                return;
            }
        }
    }

}
