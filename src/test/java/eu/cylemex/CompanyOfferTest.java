/*
 * Unit tests of CompanyOffer parsed straight from JSON with Gson. They cover flatten, the
 * coordinate getters, and the kind predicates derived from CategoryID and SubcategoryID. The JSON
 * uses unquoted keys and single quotes, which Gson's fromJson accepts because it reads leniently.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;

import eu.cylemex.models.CompanyOffer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyOfferTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    static CompanyOffer company(String json) {
        return new Gson().fromJson(json, CompanyOffer.class);
    }

    @Test
    public void flattenPutsEachOfferOverTheCompany() {
        CompanyOffer company = company("{Name: 'Shop', Image: 'shop.jpg', Latitude: '39.5', Longitude: '21.7', offerings: ["
                + "{Title: 'A', ValidFrom: '2026-05-01 00:00', ValidTo: '2026-05-31 10:30'},"
                + "{Title: 'B', Image: 'b.jpg', Latitude: '40.1', Longitude: '22.2', ValidFrom: '', ValidTo: '2026-06-30 00:00'}]}");
        ArrayList<CompanyOffer> rows = company.flatten();
        assertEquals(2, rows.size());
        // Offer A has no image or point of its own, so it takes the company's. Its 00:00 time is
        // replaced, which leaves trailing spaces, while 10:30 stays.
        assertEquals(Arrays.asList("Shop", "A", "shop.jpg", 39.5, 21.7, "2026-05-01  ", "2026-05-31 10:30"), row(rows.get(0)));
        // Offer B's own image and point win over the company's, and its empty ValidFrom stays
        // empty.
        assertEquals(Arrays.asList("Shop", "B", "b.jpg", 40.1, 22.2, "", "2026-06-30  "), row(rows.get(1)));

        // Without offers the company is its own single row; unparsable or missing coordinates read
        // as null.
        CompanyOffer plain = company("{Name: 'Plain', Latitude: 'abc', Longitude: '', offerings: []}");
        assertEquals(1, plain.flatten().size());
        assertSame(plain, plain.flatten().get(0));
        // 'abc' does not parse and '' is empty; both give null and no exception.
        assertNull(plain.getLatitude());
        assertNull(plain.getLongitude());
        // A missing key also gives null.
        assertNull(company("{Name: 'Nowhere', offerings: []}").getLatitude());
    }

    /**
     * Lists the fields that flatten sets in one fixed order, so a whole row compares as a single
     * list.
     */
    static java.util.List<Object> row(CompanyOffer row) {
        return Arrays.<Object>asList(row.name, row.offerTitle, row.image, row.getLatitude(), row.getLongitude(),
                row.offerValidFrom, row.offerValidTo);
    }

    @Test
    public void kindsFollowCategoryAndSubcategory() {
        // category, subcategory -> announcement, event, problem-solution, emergency, municipality emergency
        String[][] cases = {{"6", "91", "10000"}, {"6", "90", "01000"}, {"6", "92", "00100"}, {"8", "104", "00011"},
                {"6", "104", "00001"}, {"4", "91", "00000"}, {"4", "90", "00000"}, {"4", "92", "00000"}};
        // Each case holds category, subcategory and five flags in the order of the comment above.
        // For example, 8/104 sets both emergency flags, 6/104 sets only the municipality one, and
        // category 4 sets none for any of the three subcategories.
        for (String[] c : cases) {
            CompanyOffer offer = company("{CategoryID: '" + c[0] + "', SubcategoryID: '" + c[1] + "'}");
            String kinds = "" + bit(offer.isAnnouncment()) + bit(offer.isEvent()) + bit(offer.isProblemSolutions())
                    + bit(offer.isEmergency()) + bit(offer.isMunicipalityEmergency());
            // The message names the failing pair, for example 6/91.
            assertEquals(c[0] + "/" + c[1], c[2], kinds);
        }
    }

    static char bit(boolean value) {
        return value ? '1' : '0';
    }
}
