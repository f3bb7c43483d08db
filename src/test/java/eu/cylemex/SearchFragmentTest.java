/*
 * Drives the search tab of MainActivity: text and category searches against the test server,
 * saving searches into Realm, the offline, where and what checks, the radius picker that needs a
 * signed-in user, and state kept across recreation. results() takes the next started intent,
 * asserts that it targets CompaniesActivity and returns the rows passed under EXTRA_COMPANIES.
 * chooseRadius opens the distance dialog, picks a list position and confirms it. signIn stores a
 * user holding only an access token, which is enough for the radius picker to open instead of the
 * sign-in prompt.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import eu.cylemex.models.CompanyOffer;
import eu.cylemex.models.SearchObject;
import eu.cylemex.models.Subcategory;
import eu.cylemex.models.User;

import io.realm.Realm;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    static TextView view(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /** The rows handed to the results screen that the app starts next. */
    static ArrayList<CompanyOffer> results() {
        Intent next = Host.nextStarted();
        assertEquals(CompaniesActivity.class.getName(), next.getComponent().getClassName());
        return next.getParcelableArrayListExtra("EXTRA_COMPANIES");
    }

    static void chooseRadius(Activity main, int position) {
        view(main, R.id.distance_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // performItemClick with a null view selects the row by its position, as a tap on it would.
        list.performItemClick(null, position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the confirmed choice reaches the distance button's text before callers read it.
        ShadowLooper.idleMainLooper();
    }

    static void signIn() {
        User user = new User();
        user.accessToken = "acc-maria-7f3a";
        Cylemex.preferenceHelper.saveUser(user);
    }

    @Test
    public void textSearchListsOneRowPerOfferAndSavesTheSearch() {
        // A location is set before the activity is built so the search has a position to send.
        Host.locate(39.5559, 21.7679);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        view(main, R.id.what_item).setText("sports");
        // The keyboard's search action alone runs the search, without tapping the search button.
        view(main, R.id.what_item).onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        ArrayList<CompanyOffer> rows = results();
        // "sports" yields two offers and therefore two rows, in this order.
        assertEquals(2, rows.size());
        assertEquals("20% off running shoes", rows.get(0).offerTitle);
        assertEquals("Free racket stringing", rows.get(1).offerTitle);
        // The search is stored in Realm with its text as the summary and hasResult set, since rows
        // came back.
        SearchObject saved = Realm.getDefaultInstance().where(SearchObject.class).findAll().get(0);
        assertEquals("sports", saved.what);
        assertTrue(saved.hasResult);
    }

    @Test
    public void leavingTheSearchTabWhileASearchRunsStillSavesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        view(main, R.id.what_item).setText("submarine");
        view(main, R.id.what_item).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Switching to the profile tab removes the search fragment while its request is still
        // running; the await proves the search is still written to Realm.
        main.findViewById(R.id.my_profile).performClick();
        main.getSupportFragmentManager().executePendingTransactions();

        Host.await(() -> Realm.getDefaultInstance().where(SearchObject.class).findAll().size() == 1);
    }

    @Test
    public void searchChecksOfflineThenWhereThenWhatAndReportsNoResult() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        TextView search = view(main, R.id.search_button);
        // Clearing where makes the second check fail once the network is back.
        view(main, R.id.where).setText(null);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        search.performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        search.performClick();
        assertEquals("Please choose where to search", ShadowToast.getTextOfLatestToast());
        view(main, R.id.where).setText("Larissa");
        search.performClick();
        assertEquals("Please enter what to search for", ShadowToast.getTextOfLatestToast());

        view(main, R.id.what_item).setText("submarine");
        search.performClick();
        // A query with no match ends in the "No results found" message instead of opening the
        // results screen.
        Host.await(() -> "No results found".equals(Host.message(main)));
    }

    @Test
    public void radiusNeedsSignInThenOffersTheDistances() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a stored user the distance button shows a sign-in prompt, whose positive button
        // opens LoginActivity with EXTRA_BACK_TO_MAIN set.
        view(main, R.id.distance_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please sign in first", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("EXTRA_BACK_TO_MAIN", false));

        signIn();
        // Position 3 of the five distances is 20 km; the last one, position 4, is 50 km.
        chooseRadius(main, 3);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("50 km", list.getAdapter().getItem(4));
        assertEquals("20 km", view(main, R.id.distance_button).getText().toString());
    }

    @Test
    public void emergenciesFartherThan10KmAreDropped() {
        Host.locate(39.5559, 21.7679);
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        chooseRadius(main, 3);
        // The server finds both civil protection notices within 20 km; one is 13 km away.
        view(main, R.id.what_item).setText("civil");
        view(main, R.id.search_button).performClick();

        // The app filters the server's rows itself, so even with a 20 km radius only the nearer
        // notice is handed to the results screen.
        ArrayList<CompanyOffer> rows = results();
        assertEquals(1, rows.size());
        assertEquals("Flooded underpass", rows.get(0).offerTitle);
    }

    @Test
    public void recreateKeepsQueryDistanceAndCategories() {
        Host.locate(39.5559, 21.7679);
        signIn();
        Cylemex.preferenceHelper.saveCategories(CategoriesActivityTest.categories());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        chooseRadius(controller.get(), 3);
        view(controller.get(), R.id.what_item).setText("cafe");
        // recreate destroys and rebuilds the activity; the chosen distance and the typed query
        // must be restored from saved state.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals("20 km", view(controller.get(), R.id.distance_button).getText().toString());
        assertEquals("cafe", view(controller.get(), R.id.what_item).getText().toString());

        view(controller.get(), R.id.categories_button).performClick();
        Intent picker = Host.nextStarted();
        ArrayList<Subcategory> daily = new ArrayList<>(Cylemex.preferenceHelper.getCategories().get(0).subcategory);
        // The picker's result returns all subcategories of the first stored category, which gives
        // a two-item selection.
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CATEGORIES", daily));
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // After another recreate the query field shows the number of chosen subcategories in place
        // of the typed text.
        assertEquals("2 categories", view(controller.get(), R.id.what_item).getText().toString());
        view(controller.get(), R.id.search_button).performClick();
        // Searching with the restored selection must return the expected company first.
        assertEquals("Central Pharmacy", results().get(0).name);
    }
}
