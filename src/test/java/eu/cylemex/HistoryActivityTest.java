/*
 * Robolectric tests of HistoryActivity, which lists past searches stored in Realm. save() writes
 * SearchObject rows directly with a chosen age, bookmark flag and result flag. The tests then open
 * the history, either from the profile tab of MainActivity or by launching it, and read rows
 * through Host.row, which scrolls the RecyclerView and returns the bound view. They check row
 * order, that a tapped row repeats its search, the five-bookmark limit, and trimming of the
 * history to fifty entries.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import eu.cylemex.models.CompanyOffer;
import eu.cylemex.models.SearchObject;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    /** Stores a text search made in Thessaloniki, as SearchFragment.saveSearch does. */
    static SearchObject save(String what, int minutesAgo, boolean checked, boolean hasResult) {
        SearchObject search = new SearchObject(40.64, 22.94, 5000, what, "Thessaloniki");
        // The long constant keeps the product in long arithmetic; e.g. 120 minutes gives a date
        // 7,200,000 ms before now.
        search.date = new Date(System.currentTimeMillis() - minutesAgo * 60000L);
        search.setChecked(checked);
        search.realmSet$hasResult(hasResult);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealm returns the managed copy, which is what a later contains() check compares
        // against.
        SearchObject stored = realm.copyToRealm(search);
        realm.commitTransaction();
        return stored;
    }

    private static View row(HistoryActivity history, int position) {
        return Host.row((RecyclerView) history.findViewById(R.id.list), position);
    }

    private static String query(HistoryActivity history, int position) {
        return ((TextView) row(history, position).findViewById(R.id.query)).getText().toString();
    }

    @Test
    public void historyListsAndRepeatsSearchesAroundTheLastLocation() {
        // The saved point is in Thessaloniki, yet a repeated search must find a place near this
        // device location.
        Host.locate(39.5559, 21.7679);
        save("nothing-here", 60, false, false);
        save("books", 120, true, true);
        save("cafe", 0, false, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the bookmark refresh of the search tab ends before the profile opens
        Host.await(() -> main.findViewById(R.id.checkedItems).getVisibility() == View.VISIBLE);
        // The history button exists only once the profile opens, hence the wait before clicking
        // it.
        main.findViewById(R.id.my_profile).performClick();
        Host.await(() -> main.findViewById(R.id.history) != null);
        main.findViewById(R.id.history).performClick();
        final HistoryActivity history = Host.follow();

        // books, saved with a result, leads although it is the oldest; the rest follow newest
        // first, so cafe at 0 minutes comes before nothing-here at 60.
        assertEquals("books", query(history, 0));
        assertEquals("cafe", query(history, 1));
        assertEquals("nothing-here", query(history, 2));

        // Repeating a search that finds places opens CompaniesActivity with the offers as a
        // parcelable list.
        row(history, 1).performClick();
        Intent next = Host.nextStarted();
        assertEquals(CompaniesActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<CompanyOffer> companies = next.getParcelableArrayListExtra("EXTRA_COMPANIES");
        assertEquals("Pineios Cafe", companies.get(0).name);

        // A search with no results shows a message instead of starting a screen.
        row(history, 2).performClick();
        Host.await(() -> "No results found".equals(Host.message(history)));
    }

    @Test
    public void atMostFiveBookmarks() {
        // Four bookmarks are stored, so one more reaches the limit of five.
        for (int i = 0; i < 4; i++) {
            save("kept" + i, 10 + i, true, false);
        }
        save("fifth", 1, false, false);
        save("sixth", 0, false, false);
        final HistoryActivity history = Host.launch(new Intent(Host.app(), HistoryActivity.class));
        // No search here holds a result, so rows run newest first: sixth (0 minutes) is row 0 and
        // fifth (1 minute) is row 1.
        assertEquals("sixth", query(history, 0));

        row(history, 1).findViewById(R.id.bookmark).performClick();
        assertEquals(5, Realm.getDefaultInstance().where(SearchObject.class).equalTo("checked", true).findAll().size());

        // Row 0 must have a view holder again before Host.row reads it.
        Host.await(() -> ((RecyclerView) history.findViewById(R.id.list)).findViewHolderForAdapterPosition(0) != null);
        TextView sixth = row(history, 0).findViewById(R.id.bookmark);
        sixth.performClick();
        Host.await(() -> "You can bookmark at most five searches".equals(Host.message(history)));
        // The refused sixth bookmark sets its toggle back unchecked, and the count stays at five.
        assertFalse(((android.widget.ToggleButton) sixth).isChecked());
        assertEquals(5, Realm.getDefaultInstance().where(SearchObject.class).equalTo("checked", true).findAll().size());
    }

    @Test
    public void historyKeepsFiftyCuttingTheOldestUnflagged() {
        // At 1000 minutes old, the flagged search is the oldest of 53 stored searches.
        SearchObject flagged = save("flagged", 1000, true, true);
        for (int i = 0; i < 52; i++) {
            save("search" + i, i, false, false);
        }
        HistoryActivity history = Host.launch(new Intent(Host.app(), HistoryActivity.class));
        List<SearchObject> left = Realm.getDefaultInstance().where(SearchObject.class).findAll();
        // Opening the history trimmed 53 rows to 50.
        assertEquals(50, left.size());
        assertTrue(left.contains(flagged));
        for (SearchObject search : left) {
            // The three dropped are search49 to search51, the oldest unflagged ones, while the
            // even older flagged search stays.
            assertFalse(search.what, search.what.matches("search(49|50|51)"));
        }
        // Scrolled to the end and back, every row shows its own search.
        for (int i = 0; i < 100; i++) {
            // i from 0 to 99 visits positions 0 to 49 and then 49 back to 0; row 0 is flagged and
            // position p shows search(p-1), so rebinding recycled rows is checked both ways.
            int position = i < 50 ? i : 99 - i;
            assertEquals(position == 0 ? "flagged" : "search" + (position - 1), query(history, position));
        }
    }
}
