/*
 * Robolectric tests of MapsActivity, where the search's where field gets a place picked on the
 * map, and of GeocoderHelper. Places shadows Geocoder in every test so each point is named by its
 * coordinates, with latitude 0 throwing and longitude 0 finding no address. WebGeocoder shadows
 * the HTTP client's request director in one test, answering as the web geocoding service. The map
 * tests open MapsActivity by focusing where in MainActivity, move the camera and idle the looper
 * so the new centre is looked up, then hand the activity's result back to MainActivity by hand.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.Places.class)
public class MapsActivityTest {

    /**
     * The device's geocoder, naming each point by its coordinates. (Robolectric's ShadowGeocoder
     * answers per Geocoder instance, and GeocoderHelper makes a new one for every lookup.)
     * Latitude 0 finds no service, longitude 0 no address.
     */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // Throwing here acts as a device with no geocoder service, which sends GeocoderHelper
            // to the web service in the fallback test.
            if (latitude == 0) {
                throw new IOException("service not available");
            }
            if (longitude == 0) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.ENGLISH);
            // Four decimals in an English locale, e.g. 39.5559 and 21.7679 give "Street at
            // 39.5559, 21.7679".
            address.setAddressLine(0, String.format(Locale.ENGLISH, "Street at %.4f, %.4f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    /** Google's geocoding web service, answering in Greek. */
    @Implements(className = "org.apache.http.impl.client.DefaultRequestDirector")
    public static class WebGeocoder {
        @Implementation
        protected HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) {
            // Any request sent through the client gets this fixed 200 reply, so the lookup needs
            // no network.
            HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
            response.setEntity(new StringEntity("{status:'OK',results:[{formatted_address:'Τρίκαλα',address_components:[]}]}",
                    ContentType.APPLICATION_JSON));
            return response;
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    static GoogleMap map(MapsActivity maps) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Host.await(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void placePickedOnTheMapFillsTheWhereField() {
        Host.locate(39.5559, 21.7679);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView where = (TextView) main.findViewById(R.id.where);
        where.requestFocus();
        // Focusing where starts MapsActivity, whose intent nextStarted returns.
        Intent open = Host.nextStarted();
        MapsActivity maps = Host.launch(open);
        TextView title = (TextView) maps.findViewById(R.id.toolbar_title);
        // On opening, the title names the device's last location.
        assertEquals("Street at 39.5559, 21.7679", title.getText().toString());

        // The user drags the map; once it rests the toolbar names the new centre.
        map(maps).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.5640, 21.7600), 14));
        // Idling three seconds lets the camera rest and the lookup of the new centre finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Street at 39.5640, 21.7600", title.getText().toString());
        shadowOf(maps).clickMenuItem(1);
        // Item 1 is the Done item; its result is handed to main by hand because the two activities
        // were built separately.
        shadowOf(main).receiveResult(open, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        // where receives the address after a leading space.
        assertEquals(" Street at 39.5640, 21.7600", where.getText().toString());

        // The map opens again at the picked point.
        where.requestFocus();
        // Opening the map again passes the picked point as the previous point.
        assertEquals(new LatLng(39.5640, 21.7600), Host.nextStarted().getParcelableExtra("EXTRA_PREVIOUS_LATLONG_INPUT"));
    }

    @Test
    public void mapOpensAtTheLastLocationElseTheDefault() {
        // Permission is granted but no last location is set, so the map opens at the default point
        // 39.555913, 21.767927 and the intent has no previous-point extra.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.where).requestFocus();
        Intent open = Host.nextStarted();
        assertFalse(open.hasExtra("EXTRA_PREVIOUS_LATLONG_INPUT"));
        MapsActivity maps = Host.launch(open);
        assertEquals(new LatLng(39.555913, 21.767927), map(maps).getCameraPosition().target);
        // Once the camera rests there, Done shows and no wheel spins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once the camera rests, the progress bar is gone and menu item 1 exists.
        assertEquals(View.GONE, maps.findViewById(R.id.toolbar_progress_bar).getVisibility());
        assertNotNull(maps.mMenu.findItem(1));

        // With a last location now set, the same intent opens the map there.
        Host.locate(39.6, 21.8);
        maps = Host.launch(open);
        assertEquals(new LatLng(39.6, 21.8), map(maps).getCameraPosition().target);
        // A point without an address returns none, not the one of the point before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Longitude 0 makes Places return no address, so the result holds the point but no address
        // extra.
        map(maps).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.6, 0), 14));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(maps).clickMenuItem(1);
        assertEquals(new LatLng(39.6, 0), shadowOf(maps).getResultIntent().getParcelableExtra("EXTRA_LATLONG"));
        assertFalse(shadowOf(maps).getResultIntent().hasExtra("EXTRA_ADRESS"));
    }

    @Test
    public void rotatedMapStaysAtThePannedPoint() {
        Host.locate(39.5559, 21.7679);
        Intent open = new Intent(Host.app(), MapsActivity.class)
                .putExtra(MapsActivity.EXTRA_PREVIOUS_LATLONG_INPUT, new LatLng(39.5559, 21.7679));
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, open).setup();
        map(controller.get()).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.5640, 21.7600), 14));
        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does.
        controller.recreate();
        assertEquals(new LatLng(39.5640, 21.7600), map(controller.get()).getCameraPosition().target);
    }

    @Test
    @Config(shadows = WebGeocoder.class)
    public void geocoderFallsBackToTheWebService() throws IOException {
        GeocoderHelper geocoder = new GeocoderHelper(Host.app(), Locale.ENGLISH);
        // Latitude 0 makes the device geocoder throw, so GeocoderHelper falls back to the web
        // reply and returns its address.
        assertEquals("Τρίκαλα", geocoder.getFromLocation(0, 21.7, 1).get(0).getAddressLine(0));
    }

    @Test
    public void geocoderRefusesCoordinatesOffTheGlobe() throws IOException {
        final GeocoderHelper geocoder = new GeocoderHelper(Host.app(), Locale.ENGLISH);
        // The corner -90, 180 is accepted; values 0.01 past ±90 latitude or ±180 longitude throw
        // IllegalArgumentException.
        assertEquals(1, geocoder.getFromLocation(-90, 180, 1).size());
        assertThrows(IllegalArgumentException.class, () -> geocoder.getFromLocation(90.01, 0, 1));
        assertThrows(IllegalArgumentException.class, () -> geocoder.getFromLocation(-90.01, 0, 1));
        assertThrows(IllegalArgumentException.class, () -> geocoder.getFromLocation(0, 180.01, 1));
        assertThrows(IllegalArgumentException.class, () -> geocoder.getFromLocation(0, -180.01, 1));
    }
}
