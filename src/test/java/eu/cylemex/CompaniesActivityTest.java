/*
 * Robolectric test of the results screen. It runs a text search against the service, flattens each
 * company into rows, starts CompaniesActivity with those rows, and checks the list page, the map
 * page and the path from a pin to the details screen. The list is walked down and back up, so
 * recycled rows must rebind to the right result. On the map, each pin's Marker tag gives its title
 * and icon, and the pin positions show that the camera fits every result.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;

import eu.cylemex.models.CompanyOffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CompaniesActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    /** The results screen for a text search within 10 km of the default point, flattened as SearchFragment does. */
    static CompaniesActivity results(String what) throws Exception {
        ArrayList<CompanyOffer> rows = new ArrayList<>();
        // 10000 is the radius for the 10 km in the comment above, around the same fixed point.
        // flatten gives the rows in list order.
        for (CompanyOffer company : Cylemex.client.getCylemexService().search(39.5559, 21.7679, 10000, what).execute().body()) {
            rows.addAll(company.flatten());
        }
        Intent intent = new Intent(Host.app(), CompaniesActivity.class).putParcelableArrayListExtra(CompaniesActivity.EXTRA_COMPANIES, rows);
        return Robolectric.buildActivity(CompaniesActivity.class, intent).setup().get();
    }

    static View row(CompaniesActivity activity, int position) {
        return Host.row((RecyclerView) activity.findViewById(R.id.companyList), position);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        Host.texts(view, texts);
        return texts;
    }

    /**
     * 0 stands for no tint, which matches an ImageView with no colour filter. Otherwise the filter
     * is built as SRC_ATOP over the resource colour, and PorterDuffColorFilter equality compares
     * colour and mode.
     */
    static PorterDuffColorFilter tint(int color) {
        return color == 0 ? null : new PorterDuffColorFilter(Host.app().getColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void listAndMapShowTheResults() throws Exception {
        CompaniesActivity activity = results("the");
        // List page: name, category or "Municipality", address, then the offer frame (kind, title).
        List<List<String>> rows = Arrays.asList(
                Arrays.asList("Pineios Cafe", "Food & drink", "Ermou 12, Larissa", "Offer", "Two coffees for one"),
                Arrays.asList("Alkazar Cinema", "Entertainment", "Alkazar Park, Larissa", "Offer", "Tuesday tickets at half price"),
                Arrays.asList("Thessaly Bank", "Services", "Kentriki Plateia 3, Larissa"),
                Arrays.asList("Municipality of Larissa", "Municipality", "Ipsilantou 1, Larissa", "Announcement", "Water supply interruption"),
                Arrays.asList("Municipality of Larissa", "Municipality", "Alkazar Park, Larissa", "Event", "Summer concert in the park"),
                Arrays.asList("Municipality of Larissa", "Municipality", "Iroon Polytechniou 30, Larissa", "Problem solving", "Street lights repaired"),
                Arrays.asList("Civil Protection Larissa", "Emergencies", "Farsalon 50, Larissa", "Emergency", "Flooded underpass"),
                Arrays.asList("Hotel Platanos", "Tourism", "Giannouli village"));
        // One entry per row above: the municipality kinds get the municipality colour, the
        // emergency row gets red and the rest get none.
        int[] tints = {0, 0, 0, R.color.municipality_offer_color, R.color.municipality_offer_color,
                R.color.municipality_offer_color, R.color.red, 0};
        // Down to the end and back, each recycled row shows its own company and kind.
        for (int j = 0; j < 2 * rows.size(); j++) {
            // For 8 rows j runs from 0 to 15. Up to j = 7, i equals j; j = 8 gives i = 7 and j =
            // 15 gives i = 0. Each row is therefore checked once going down and once coming back.
            int i = j < rows.size() ? j : 2 * rows.size() - 1 - j;
            assertEquals(rows.get(i), texts(row(activity, i)));
            assertEquals(tint(tints[i]), ((ImageView) row(activity, i).findViewById(R.id.offer_indicator)).getColorFilter());
        }

        // The toolbar toggle turns to the map page, whose pins show every result by kind.
        activity.findViewById(105).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((CustomViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and the
        // position, so this finds the map page at position 1.
        ViewGroup map = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
        // Pin icons by row: yellow for offers, blue for plain companies, a municipality icon for
        // the municipality kinds and an emergency icon for the emergency.
        int[] pins = {R.drawable.new_yellow_offer_pin_icon, R.drawable.new_yellow_offer_pin_icon, R.drawable.new_blue_pin_icon,
                R.drawable.municipality_pin_icon, R.drawable.municipality_pin_icon, R.drawable.municipality_pin_icon,
                R.drawable.emergency_pin_icon, R.drawable.new_blue_pin_icon};
        // One child view per marker, in result order, so child i belongs to rows.get(i).
        assertEquals(pins.length, map.getChildCount());
        float top = map.getHeight(), bottom = 0;
        for (int i = 0; i < pins.length; i++) {
            View pin = map.getChildAt(i);
            assertEquals(rows.get(i).get(0), ((Marker) pin.getTag()).getTitle());
            assertEquals(pins[i], ((Marker) pin.getTag()).getIconResource());
            // The camera is fitted: every pin stands on a point inside the map, spread over it.
            float x = pin.getX() + pin.getWidth() / 2f, y = pin.getY() + pin.getHeight();
            assertTrue(x > 0 && x < map.getWidth());
            top = Math.min(top, y);
            bottom = Math.max(bottom, y);
        }
        // A spread over more than half the height shows the camera zoomed to the results and did
        // not leave them bunched together.
        assertTrue(top > 0 && bottom < map.getHeight() && bottom - top > map.getHeight() / 2);

        // Tapping a pin shows its info window; tapping that opens the details of that result.
        map.getChildAt(3).performClick();
        // The info window is taken as the map's last child after the tap.
        View window = map.getChildAt(map.getChildCount() - 1);
        assertEquals(Arrays.asList("Municipality of Larissa", "Municipality"), texts(window));
        window.performClick();
        Intent details = Host.nextStarted();
        assertEquals(CompanyDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Row 3 is the first municipality row, so the details carry that row's offer title.
        assertEquals("Water supply interruption", ((CompanyOffer) details.getParcelableExtra(CompanyDetailsActivity.EXTRA_COMPANY)).offerTitle);
    }
}
