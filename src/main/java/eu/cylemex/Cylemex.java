package eu.cylemex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnSuccessListener;
import com.onesignal.OneSignal;

import eu.cylemex.net.CylemexClient;

import io.realm.Realm;

/**
 * The application. Holds the preferences and the API client, sets up the sign-in, storage and push
 * libraries, and keeps the device's last known position in the preferences.
 */
public class Cylemex extends Application {

    public static PreferenceHelper preferenceHelper;
    public static CylemexClient client;

    @Override
    public void onCreate() {
        super.onCreate();
        preferenceHelper = new PreferenceHelper(getApplicationContext(), null);
        client = new CylemexClient(getApplicationContext());

        FacebookSdk.sdkInitialize(getApplicationContext());
        Realm.init(this);
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenedHandler(getApplicationContext()))
                .init();
    }

    /**
     * Returns false when neither location permission is granted. Otherwise stores the newest last
     * known position of the device's providers, when there is one, and returns true.
     */
    @SuppressLint("MissingPermission")
    public static boolean refreshLastPos(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            preferenceHelper.saveLastLocation(best.getLatitude(), best.getLongitude());
        }
        return true;
    }

    /**
     * Refreshes the stored position, then calls the listener, which reads it from the preferences.
     */
    public static void requestPos(Context context, OnSuccessListener listener) {
        refreshLastPos(context);
        listener.onSuccess(null);
    }
}
