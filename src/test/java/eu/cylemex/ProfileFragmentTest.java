/*
 * Drives MainActivity's profile tab under Robolectric: the stored user's name and network icon,
 * the terms link chosen by the default locale, logout, sign-in for a guest, and the badge counting
 * saved searches whose refresh found results. profile() builds the activity, taps the profile tab
 * and waits until the logout view exists, since the fragment's views appear only after the switch
 * is processed. The last two tests seed history through HistoryActivityTest.save and then check
 * RefreshHistorySearch, including that a refresh ending in an error clears its wip flag so that a
 * later refresh can run.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import eu.cylemex.models.SearchObject;
import eu.cylemex.models.User;
import eu.cylemex.net.CylemexClient;

import java.util.Locale;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    private static MainActivity profile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_profile).performClick();
        Host.await(() -> main.findViewById(R.id.logout) != null);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserOpensTermsAndLogsOut() {
        // The user is stored before the activity is built so the profile reads it on creation; the
        // network value facebook is what selects the fb_icon drawable.
        Cylemex.preferenceHelper.saveUser(new Gson().fromJson("{\"ID\": 1, \"name\": \"Maria Papadopoulou\","
                + " \"image\": \"http://img.example/maria.jpg\", \"network\": \"facebook\"}", User.class));
        MainActivity main = profile();
        assertEquals("Maria Papadopoulou", text(main, R.id.prof_name));
        assertEquals(R.drawable.fb_icon, shadowOf(((ImageView) main.findViewById(R.id.signIn_option)).getDrawable()).getCreatedFromResId());

        // The default locale is process-wide, so it is saved here and restored in finally to keep
        // it from leaking into other tests.
        Locale locale = Locale.getDefault();
        try {
            // English selects the EN terms document; Greek ("el") below selects the GR one.
            Locale.setDefault(Locale.ENGLISH);
            main.findViewById(R.id.terms_of_use).performClick();
            Intent terms = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, terms.getAction());
            assertEquals("http://app.example/TermsOfUse/TermsofUseEN.pdf", terms.getDataString());
            Locale.setDefault(new Locale("el"));
            main.findViewById(R.id.terms_of_use).performClick();
            assertEquals("http://app.example/TermsOfUse/TermsofUseGR.pdf", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            Locale.setDefault(locale);
        }

        main.findViewById(R.id.logout).performClick();
        assertNull(Cylemex.preferenceHelper.getUser());
        // OneSignal keeps its tags in a static map; logout must remove user_id and set registered
        // to the string "false".
        Map<String, String> tags = ReflectionHelpers.getStaticField(com.onesignal.OneSignal.class, "tags");
        assertFalse(tags.containsKey("user_id"));
        assertEquals("false", tags.get("registered"));
        // A signed-in logout both starts LoginActivity and finishes main, whereas in the guest
        // case below main keeps running.
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutUserTheEntryLogsInAndBackReturnsToSearch() {
        MainActivity main = profile();
        // With no stored user, the same logout view reads "Sign in" and opens LoginActivity
        // instead of logging out.
        assertEquals("Sign in", text(main, R.id.logout));
        main.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertFalse(main.isFinishing());

        // Back from the profile tab returns to the search tab rather than closing the activity.
        main.onBackPressed();
        Host.await(() -> main.findViewById(R.id.search_button) != null);
        assertFalse(main.isFinishing());
    }

    @Test
    public void bookmarkRefreshMarksResultsAndShowsTheBadges() {
        // Three searches are saved; after the refresh only cafe is expected to have hasResult set,
        // so the badge must read 1.
        Host.locate(39.5559, 21.7679);
        SearchObject cafe = HistoryActivityTest.save("cafe", 2, true, false);
        SearchObject none = HistoryActivityTest.save("nothing-here", 1, true, true);
        SearchObject plain = HistoryActivityTest.save("books", 0, false, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badge starts hidden and is waited for, because the refresh completes only after
        // setup returns.
        Host.await(() -> main.findViewById(R.id.checkedItems).getVisibility() == View.VISIBLE);
        assertEquals("1", text(main, R.id.checkedItems));
        // The objects returned by save must show the flags that the refresh set.
        assertTrue(cafe.hasResult);
        assertFalse(none.hasResult);
        assertFalse(plain.hasResult);

        main.findViewById(R.id.my_profile).performClick();
        Host.await(() -> main.findViewById(R.id.checked_items_text) != null);
        // The profile screen's own counter must show the same count as the badge.
        assertEquals("1", text(main, R.id.checked_items_text));
    }

    @Test
    public void aRefreshAnsweredWithAnErrorLetsTheNextOneRun() {
        Host.locate(39.5559, 21.7679);
        HistoryActivityTest.save("cafe", 0, true, false);
        // The client is built while the API URL property points at a missing path, then the
        // property is restored, so only this client instance uses the bad URL.
        String api = System.getProperty("cylemex.api.url");
        System.setProperty("cylemex.api.url", api + "missing/");
        Cylemex.client = new CylemexClient(Host.app());
        System.setProperty("cylemex.api.url", api);
        Cylemex.refreshLastPos(Host.app());
        // refresh sets wip before returning; the await then proves that the error response clears
        // it.
        RefreshHistorySearch.refresh();
        assertTrue(RefreshHistorySearch.wip);
        Host.await(() -> !RefreshHistorySearch.wip);

        // A client with the correct URL replaces the failing one, and the new MainActivity's
        // refresh must still run and count the cafe search.
        Cylemex.client = new CylemexClient(Host.app());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> main.findViewById(R.id.checkedItems).getVisibility() == View.VISIBLE);
        assertEquals("1", text(main, R.id.checkedItems));
    }
}
