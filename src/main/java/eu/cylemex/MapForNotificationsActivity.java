/*
 * Shows an emergency received as a notification on a map and lets the user accept or decline it.
 * onCreate reads the incident from a Bundle nested under EXTRA_EMERGENCY and styles the screen by
 * its kind; onMapReady centres the map, hides the answer buttons if this notification was already
 * accepted, and adds markers for the incident and for points fetched for its kind. Accept, decline
 * and back all set mResponse and call respond, which sends the answer; a true reply saves the
 * notification id and offers directions two seconds later.
 */
package eu.cylemex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.onesignal.OneSignal;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class MapForNotificationsActivity extends BaseActivity implements OnMapReadyCallback {

    static final String EXTRA_EMERGENCY = "EXTRA_EMERGENCY";
    static final String EXTRA_LATLANG = "EXTRA_LATLANG";
    static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
    static final String EXTRA_INCIDENT = "EXTRA_INCIDENT";
    static final String EXTRA_INCIDENT_KIND = "EXTRA_INCIDENT_KIND";
    static final String EXTRA_INCIDENT_ID = "EXTRA_INCIDENT_ID";
    static final String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Shows whatever builder holds when it runs; respond assigns builder before posting this.
     */
    private Runnable delayedAlertDialog = new Runnable() {
        @Override
        public void run() {
            builder.show();
            }
        };
    LatLng incidentLocation;
    String address;
    String incident;
    String kind;
    int incident_id;
    /**
     * Compared with the id saved on acceptance to tell whether this notification was already
     * accepted.
     */
    int notificationID;
    TextView toolbarTitle;
    TextView incidentAddress;
    TextView incidentType;
    TextView acceptButton;
    TextView declineButton;
    LinearLayout buttonContainer;
    BitmapDescriptor markerIcon;
    BitmapDescriptor poiMapIcon;
    ImageView emergencyMessageIcon;
    /**
     * Answer being sent, true for accept and false for decline; respond's callback reads it again
     * when the reply arrives.
     */
    boolean mResponse;
    AlertDialog.Builder builder;
    private GoogleMap mMap;

    Toolbar myToolbar;


    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_for_notifications);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady uses incidentLocation, kind and notificationID, which are set from the extras
        // below.
        mapFragment.getMapAsync(this);


        // The incident data is a Bundle stored as a Parcelable extra; the other EXTRA_ constants
        // are the keys inside it.
        Bundle emergencyData = getIntent().getExtras().getParcelable(EXTRA_EMERGENCY);
        incidentLocation = emergencyData.getParcelable(EXTRA_LATLANG);
        address = emergencyData.getString(EXTRA_ADDRESS);
        incident = emergencyData.getString(EXTRA_INCIDENT);
        incident_id = emergencyData.getInt(EXTRA_INCIDENT_ID);
        kind = emergencyData.getString(EXTRA_INCIDENT_KIND);
        notificationID = emergencyData.getInt(EXTRA_NOTIFICATION_ID);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        incidentAddress = (TextView) findViewById(R.id.emergency_address);
        incidentAddress.setText(address);
        incidentType = (TextView) findViewById(R.id.emergency_type);
        incidentType.setText(incident);
        acceptButton = (TextView) findViewById(R.id.accept_button);
        emergencyMessageIcon = (ImageView) findViewById(R.id.emergency_message_icon);
        declineButton = (TextView) findViewById(R.id.decline_button);
        buttonContainer = (LinearLayout) findViewById(R.id.button_container);
        // Called after the views are looked up, since it attaches listeners to them.
        this.setUpButtons();

        // Toolbar colour and message icon follow kind through getToolbarColor and
        // getMessageImageResource.
        myToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), getToolbarColor()));
        emergencyMessageIcon.setImageResource(getMessageImageResource());

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {


        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(true);
        // Bottom padding shifts the map's controls and camera centre up; it shrinks once the
        // answer buttons are hidden.
        mMap.setPadding(0,0,0,(int)getResources().getDimension(R.dimen.emergency_map_padding));

        // A notification accepted earlier, as saved by respond, opens with no answer buttons and
        // the smaller padding.
        if (notificationID == Cylemex.preferenceHelper.getAcceptedNotification()){
            buttonContainer.setVisibility(View.GONE);
            mMap.setPadding(0,0,0,(int)getResources().getDimension(R.dimen.emergency_map_padding_small));
        }

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(incidentLocation, 17));

        addMarkers();

    }

    private void setUpButtons(){

        // Declining asks for confirmation first; only yes sends the answer.
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapForNotificationsActivity.this);
                builder.setMessage(getString(R.string.emergency_decline));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mResponse = false;
                        // Removes the notification with this id before answering.
                        OneSignal.cancelNotification(notificationID);
                        respond();



                    }
                });

                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
                builder.show();

                }
        });

        // Accepting sends the answer at once, with no dialog.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                mResponse = true;
                respond();

                }
            });
    }

    @Override
    public void onBackPressed() {
        // Visible buttons mean no answer has been given here, so going back counts as declining;
        // respond also finishes the activity.
        if (buttonContainer.getVisibility() == View.VISIBLE){
            OneSignal.cancelNotification(notificationID);
            mResponse = false;
            respond();
        }
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Drops a pending directions dialog so it is not shown after the activity is destroyed.
        handler.removeCallbacks(delayedAlertDialog);
        super.onDestroy();
    }

    /**
     * Sends mResponse for incident_id and handles the boolean reply. A true body hides the
     * buttons, saves the notification id so onMapReady hides them next time, shows a message, and
     * posts a directions dialog. A false body shows a message after an accept and finishes after a
     * decline. A failed request stops loading with a retry message.
     */
    private void respond(){
        startLoading();
        Call<Boolean> call = Cylemex.client.getCylemexService().emergencyResponse(incident_id, mResponse);
        call.enqueue(new retrofit2.Callback<Boolean>() {
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                stopLoading();
                // An error code or an empty body only stops the loader.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body()) {

                        buttonContainer.setVisibility(View.GONE);
                        Cylemex.preferenceHelper.saveAcceptedNotification(notificationID);
                        mMap.setPadding(0,0,0,(int)getResources().getDimension(R.dimen.emergency_map_padding_small));
                        showMessage(R.drawable.ic_dialog_ok, getString(R.string.emergency_accept));
                        // builder is a field so that delayedAlertDialog can show it; it has to be
                        // assigned before the post below.
                        builder = new AlertDialog.Builder(MapForNotificationsActivity.this);
                        builder.setMessage(getString(R.string.directions));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // Builds a maps query for the incident coordinates, labelled with
                                // the incident text.
                                String uri = "http://maps.google.com/maps?q=loc:" + incidentLocation.latitude + "," + incidentLocation.longitude + " (" + incident + ")";
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                                // Needed because the activity is started from the application
                                // context rather than from an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);

                            }

                        });

                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });
                        // Offers directions 2 s after the acceptance message, unless the
                        // activity is destroyed before.
                        handler.postDelayed(delayedAlertDialog, 2000);


                    }
                    else {
                        // mResponse tells which answer got the false reply.
                        if (mResponse) {
                            showMessage(R.drawable.ic_dialog_error, getString(R.string.some_else_responded));
                        } else {
                            finish();
                        }

                    }
                }

            }
            @Override
            public void onFailure(Call<Boolean> call, Throwable t)
            {
                stopLoading(R.drawable.ic_dialog_error, getString(R.string.please_try_again));
            }
        });

        // A decline finishes at once without waiting for the reply; an accept stays open for the
        // result.
        if (!mResponse){
            finish();
        }
    }


    /**
     * Places the incident marker, then requests points for kind and adds one marker for each
     * returned position; an empty list, an error code or a failure leaves only the incident
     * marker.
     */
    public void addMarkers() {
        markerIcon = BitmapDescriptorFactory.fromResource(getPointerResource());
        poiMapIcon = BitmapDescriptorFactory.fromResource(R.drawable.poi_map_icon);

        mMap.addMarker(new MarkerOptions()
                .position(incidentLocation)
                .icon(markerIcon)
        );// marker for the incident location
        Call<ArrayList<LatLng>> call = Cylemex.client.getCylemexService().emergencyPois(kind);
        startLoading();
        call.enqueue(new retrofit2.Callback<ArrayList<LatLng>>() {
            @Override
            public void onResponse(Call<ArrayList<LatLng>> call, Response<ArrayList<LatLng>> response) {
                stopLoading();
                if (response.isSuccessful() && response.body() != null){
                    if (response.body().size() > 0){
                        ArrayList<LatLng> pois = response.body();
                        for (LatLng poi : pois){
                            mMap.addMarker(new MarkerOptions()
                                    .position(poi)
                                    .icon(poiMapIcon));
                        }

                    }

                }
            }

            @Override
            public void onFailure(Call<ArrayList<LatLng>> call, Throwable t) {
                stopLoading();
            }
        });


    }

    /**
     * Maps kind to the incident marker drawable for "defibrillator", "fire" or "police", and to 0
     * for any other kind; for example, "fire" yields emergency_fire_map_icon.
     */
    public int getPointerResource(){
        return kind.equals("defibrillator") ? R.drawable.emergency_defibrilator_map_icon :
                kind.equals("fire") ? R.drawable.emergency_fire_map_icon:
                        kind.equals("police") ? R.drawable.emergency_police_map_icon:0;
    }

    /**
     * Same kind chain as getPointerResource, giving the icon shown beside the incident text; an
     * unknown kind gives 0.
     */
    public int getMessageImageResource(){
        return kind.equals("defibrillator") ? R.drawable.emergency_defibrillator_icon :
                kind.equals("fire") ? R.drawable.emergency_fire_icon:
                        kind.equals("police") ? R.drawable.emergency_police_icon:0;
    }

    /**
     * Same kind chain, returning a colour resource id for the toolbar; an unknown kind gives 0.
     */
    public int getToolbarColor(){
        return kind.equals("defibrillator") ? R.color.emergency_defibrillator :
                kind.equals("fire") ? R.color.emergency_fire:
                        kind.equals("police") ? R.color.emergency_police:0;
    }
}
