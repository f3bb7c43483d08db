/*
 * Robolectric tests of the category picker. They store the downloaded categories in the
 * preferences, open CategoriesActivity, tap rows through the view tree, confirm with a menu item
 * and read the parcelled subcategories from the result intent. One test carries the result back
 * into MainActivity and runs the search. The others check that an earlier selection passed in the
 * intent is restored, and that checks survive recreation.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import eu.cylemex.models.Category;
import eu.cylemex.models.CompanyOffer;
import eu.cylemex.models.Subcategory;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {

    /**
     * Every test here calls the service through Cylemex.client, so this runs once before any of
     * them.
     */
    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    /** The categories as the start screen downloads them. */
    static ArrayList<Category> categories() {
        // Calls the service synchronously. An IOException is rethrown unchecked, so callers need
        // no throws clause.
        try {
            return Cylemex.client.getCylemexService().categories().execute().body();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Depth-first search that tests the view itself before each child in order, so the first
     * matching TextView in layout order wins; it returns null when nothing matches. The loop
     * condition stops at once for a view that is not a ViewGroup, so a leaf is never cast.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row showing the text, as a finger would. */
    static void tap(Activity activity, String text) {
        // If the text is absent, find returns null and the loop below fails the test with a
        // NullPointerException.
        View view = find(activity.findViewById(R.id.recycler_view), text);
        // Climbs to the nearest ancestor that has a click listener, since the listener may sit on
        // a row container rather than on the label.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs work posted to the main thread, so the expand or check takes effect before the next
        // lookup.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickedSubcategoriesBecomeTheSearch() {
        // Fixes the position before MainActivity starts, so the search at the end of the test runs
        // around this point.
        Host.locate(39.5559, 21.7679);
        Cylemex.preferenceHelper.saveCategories(categories());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.categories_button).performClick();
        // The captured intent both builds the picker and is handed back to receiveResult below as
        // the request.
        Intent open = Host.nextStarted();
        CategoriesActivity picker = Robolectric.buildActivity(CategoriesActivity.class, open).setup().get();
        // One group per stored category.
        assertEquals(11, ((RecyclerView) picker.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        tap(picker, "Daily needs");
        tap(picker, "Pharmacies");
        tap(picker, "Supermarkets");
        // Item 1 confirms. The picker finishes here because two subcategories are checked, unlike
        // the empty selection in the next test.
        shadowOf(picker).clickMenuItem(1);
        assertTrue(picker.isFinishing());

        shadowOf(main).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("2 categories", ((TextView) main.findViewById(R.id.what_item)).getText().toString());
        main.findViewById(R.id.search_button).performClick();
        ArrayList<CompanyOffer> rows = SearchFragmentTest.results();
        assertEquals(1, rows.size());
        assertEquals("Central Pharmacy", rows.get(0).name);
    }

    @Test
    public void earlierSelectionIsRestoredAndTapsToggleIt() {
        Cylemex.preferenceHelper.saveCategories(categories());
        // The first subcategory of the first category stands for the earlier pick. The subList is
        // copied into an ArrayList because the view a subList returns is not Serializable and the
        // ArrayList is.
        ArrayList<Subcategory> earlier = new ArrayList<>(categories().get(0).subcategory.subList(0, 1));
        Intent open = new Intent(Host.app(), CategoriesActivity.class).putExtra("EXTRA_PREVIOUS_SELECTED_CATEGORIES", earlier);
        CategoriesActivity picker = Robolectric.buildActivity(CategoriesActivity.class, open).setup().get();
        // The group of the earlier pick opens by itself with the pick checked.
        assertTrue(((CheckedTextView) find(picker.findViewById(R.id.recycler_view), "Pharmacies")).isChecked());

        // Tapping the restored pick unchecks it and leaves nothing selected.
        tap(picker, "Pharmacies");
        shadowOf(picker).clickMenuItem(1);
        // With nothing selected, confirming must keep the picker open.
        assertFalse(picker.isFinishing());
        tap(picker, "Supermarkets");
        shadowOf(picker).clickMenuItem(1);
        // The result holds only the final check and not the pick that was cleared.
        ArrayList<Subcategory> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("EXTRA_CATEGORIES");
        assertEquals(1, picked.size());
        assertEquals("Supermarkets", picked.get(0).getName());
    }

    @Test
    public void selectionSurvivesRecreation() {
        Cylemex.preferenceHelper.saveCategories(categories());
        // Kept as a controller so that recreate() can destroy the activity and rebuild it from its
        // saved state.
        ActivityController<CategoriesActivity> picker = Robolectric.buildActivity(CategoriesActivity.class).setup();
        tap(picker.get(), "Daily needs");
        tap(picker.get(), "Pharmacies");
        tap(picker.get(), "Supermarkets");
        picker.recreate();
        ShadowLooper.idleMainLooper();
        // The first pick is still checked after recreation, so this tap unchecks it and leaves
        // only the second.
        tap(picker.get(), "Pharmacies");
        shadowOf(picker.get()).clickMenuItem(1);
        ArrayList<Subcategory> picked = shadowOf(picker.get()).getResultIntent().getParcelableArrayListExtra("EXTRA_CATEGORIES");
        assertEquals(1, picked.size());
        assertEquals("Supermarkets", picked.get(0).getName());
    }
}
