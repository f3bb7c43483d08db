/*
 * Robolectric tests of the HTTP client and the stored preferences. One service instance is called
 * anonymously, then after a logged-in user is saved, then after cleanUser, and the status codes
 * show whether a token went with the request. The same test then removes the active network and
 * expects the connectivity check to throw before any request is made. A second test checks that
 * stored values that are absent or malformed read back as null.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import eu.cylemex.models.User;
import eu.cylemex.net.CylemexService;
import eu.cylemex.net.NoConnectivityException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ClientAndPreferencesTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @Test
    public void requestsCarryLangAndTheStoredUsersTokenUntilLogoutAndFailOffline() throws Exception {
        CylemexService service = Cylemex.client.getCylemexService();
        Response<Void> anonymous = service.emergency("police", 39.5559, 21.7679).execute();
        assertEquals(401, anonymous.code());
        // raw().request() is the request as finally sent after the client's interceptors, so this
        // shows the client added the lang parameter.
        assertEquals("en", anonymous.raw().request().url().queryParameter("lang"));
        Cylemex.preferenceHelper.saveUser(service.login(new User.Login("facebook", "fb-token-maria")).execute().body());
        assertTrue(service.emergency("police", 39.5559, 21.7679).execute().isSuccessful());
        Cylemex.preferenceHelper.cleanUser();
        assertEquals(401, service.emergency("police", 39.5559, 21.7679).execute().code());

        // A null active network is the case ConnectivityInterceptor rejects.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            service.categories().execute();
            fail();
        } catch (NoConnectivityException expected) {
        }
    }

    @Test
    public void nothingOrMalformedStoredReadsAsNull() {
        assertNull(Cylemex.preferenceHelper.getLastLocation());
        // commit() writes synchronously, so the new PreferenceHelper built below reads the broken
        // value.
        Host.app().getSharedPreferences("cylemex_preferences", Context.MODE_PRIVATE).edit()
                .putString("user_key", "{broken").commit();
        assertNull(new PreferenceHelper(Host.app(), null).getUser());
    }
}
