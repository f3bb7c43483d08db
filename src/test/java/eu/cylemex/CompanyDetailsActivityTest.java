/*
 * Robolectric tests of the details screen, reached by tapping a row of a results screen that
 * CompaniesActivityTest.results builds. Each test reads the window's texts in layout order and
 * compares them with an expected list, where an omitted entry means that row is not shown. The
 * first test covers two plain companies, an offer and the map button's intent. The second covers
 * the municipality and emergency kinds, their side line colour and whether the map button shows.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyDetailsActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    /** Taps the result row and returns the details screen it opens. */
    static Activity open(CompaniesActivity results, int position) {
        CompaniesActivityTest.row(results, position).performClick();
        // Host.follow supplies the activity that the row click started.
        return Host.follow();
    }

    static List<String> texts(Activity details) {
        // Reading from the decor view includes the toolbar, so its title comes first.
        return CompaniesActivityTest.texts(details.getWindow().getDecorView());
    }

    @Test
    public void showsTheCompanyAndOpensItOnTheMap() throws Exception {
        CompaniesActivity results = CompaniesActivityTest.results("open");
        // Toolbar title, name, category, details, address, phone, email; an empty email or phone is hidden.
        Activity details = open(results, 0);
        assertEquals(Arrays.asList("Central Pharmacy", "Central Pharmacy", "Daily needs", "Open late every weekday.",
                "Papanastasiou 40, Larissa", "2410 345678"), texts(details));
        // Row 2 has an email but no phone, so nothing stands between the address and the email.
        details = open(results, 2);
        assertEquals(Arrays.asList("Thessaly Bank", "Thessaly Bank", "Services", "Branch with cash machines open all day.",
                "Kentriki Plateia 3, Larissa", "larissa@thessalybank.example"), texts(details));
        // An offer adds its box: kind, dates (endings "00:00" dropped) and description.
        details = open(results, 1);
        assertEquals(Arrays.asList("Alkazar Cinema", "Alkazar Cinema", "Entertainment", "Offer", "From 2026-06-01   to 2026-09-30",
                "All screenings on Tuesdays.", "Open-air cinema by the river.", "Alkazar Park, Larissa", "2410 567890",
                "tickets@alkazarcinema.example"), texts(details));

        // The map button shows the offer's own point in a maps app.
        details.findViewById(R.id.fab).performClick();
        // The button starts an ACTION_VIEW intent whose data is a maps query with the point and
        // the company name in brackets.
        Intent map = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:39.5612,21.7618 (Alkazar Cinema)", map.getData().toString());
    }

    @Test
    public void municipalityKindsHideTheContactRows() throws Exception {
        CompaniesActivity results = CompaniesActivityTest.results("the");
        // Title "Municipality", name, kind, dates (no end for announcements and problems), title, description.
        Activity details = open(results, 3);
        assertEquals(Arrays.asList("Municipality", "Municipality of Larissa", "Announcement", "From 2026-05-10 08:00",
                "Water supply interruption", "From 08:00 to 14:00 in the city centre."), texts(details));
        // Announcements and problem solving hide the map button; events and emergencies show it.
        check(details, R.color.municipality_offer_color, View.GONE);
        details = open(results, 4);
        assertEquals(Arrays.asList("Municipality", "Municipality of Larissa", "Event", "From 2026-06-20 21:00 to 2026-06-20 23:30",
                "Summer concert in the park", "The municipal orchestra plays film music."), texts(details));
        check(details, R.color.municipality_offer_color, View.VISIBLE);
        details = open(results, 5);
        assertEquals(Arrays.asList("Municipality", "Municipality of Larissa", "Problem solving", "From 2026-04-28",
                "Street lights repaired", "All lights on Iroon Polytechniou work again."), texts(details));
        check(details, R.color.municipality_offer_color, View.GONE);
        details = open(results, 6);
        assertEquals(Arrays.asList("Municipality", "Civil Protection Larissa", "Emergency", "From 2026-05-02 06:00 to 2026-05-03",
                "Flooded underpass", "Closed to traffic until the water is pumped out."), texts(details));
        // The emergency uses red for the side line instead of the municipality colour.
        check(details, R.color.red, View.VISIBLE);
    }

    /** The offer box's side line colour and the map button's visibility. */
    static void check(Activity details, int color, int fab) {
        // Compares resolved colour ints, so the side line's background must be a ColorDrawable;
        // any other drawable fails the cast.
        assertEquals(Host.app().getColor(color), ((ColorDrawable) details.findViewById(R.id.side_line).getBackground()).getColor());
        assertEquals(fab, details.findViewById(R.id.fab).getVisibility());
    }
}
