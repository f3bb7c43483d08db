/*
 * Checks that the SearchObject and Category models build their summary text, pick icons by id and
 * come back intact after a round trip through an Android Parcel. Before each test the category
 * list from CategoriesActivityTest is saved into preferences, because the summary assertions rely
 * on subcategory names resolved from it. The copy helper writes a value to a parcel and reads it
 * back through the type's CREATOR, so each parcel test compares a freshly built object against its
 * source.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import eu.cylemex.models.Category;
import eu.cylemex.models.SearchObject;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @Before
    public void storeCategories() {
        // Saved before every test because SearchObject turns subcategory ids into names from the
        // stored categories; an id not among them, such as 999 below, leaves the summary null.
        Cylemex.preferenceHelper.saveCategories(CategoriesActivityTest.categories());
    }

    static <T extends Parcelable> T copy(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, createFromParcel would begin reading
        // after the data just written.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    static ArrayList<Integer> ids(Integer... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    @Test
    public void searchSummaryNamesTheSubcategoriesInIdOrder() {
        // The ids are passed as 90 then 11, and both the name summary and getComputedSubcategories
        // must keep exactly that sequence.
        SearchObject search = new SearchObject(39.5, 21.7, 1000, ids(90, 11), "Ermou 12");
        assertEquals("Events, Pharmacies", search.what);
        assertEquals(ids(90, 11), search.getComputedSubcategories());
        assertNull(new SearchObject(39.5, 21.7, 1000, ids(999), null).what);
        // With the String constructor the text is the query, and the summary is that text
        // unchanged.
        assertEquals("cafe", new SearchObject(39.5, 21.7, 1000, "cafe", null).what);
    }

    @Test
    public void searchParcelKeepsNullAndEmptySubcategoriesApart() {
        SearchObject search = new SearchObject(39.5, 21.7, 5000, ids(90, 11), "Ermou 12");
        search.hasResult = true;
        SearchObject copy = copy(search, SearchObject.CREATOR);
        assertEquals(ids(90, 11), copy.getComputedSubcategories());
        assertEquals(5000, copy.distance);
        assertEquals(search.date, copy.date);
        assertEquals("Ermou 12", copy.address);
        assertTrue(copy.hasResult);

        // An empty id list must read back as an empty list while a text search reads back as null,
        // so the parcel format has to keep the two cases distinct.
        assertTrue(copy(new SearchObject(39.5, 21.7, 1000, ids(), null), SearchObject.CREATOR).subcategories.isEmpty());
        SearchObject text = copy(new SearchObject(39.5, 21.7, 1000, "cafe", null), SearchObject.CREATOR);
        assertNull(text.subcategories);
        assertEquals("cafe", text.query);
    }

    @Test
    public void categoryIconsFollowTheIdWithAFallback() {
        // Ids 8 and 10 have their own drawables; 11 has none and gets the generic new-category
        // icon.
        assertEquals(R.drawable.cat_emergencies_icon, Category.getIconResId(8));
        assertEquals(R.drawable.education_icon, Category.getIconResId(10));
        assertEquals(R.drawable.new_category_icon, Category.getIconResId(11));
    }

    @Test
    public void categoryParcelKeepsSubcategoriesOrNull() {
        // The first stored category is expected to have Supermarkets as its second subcategory
        // after copying.
        Category daily = Cylemex.preferenceHelper.getCategories().get(0);
        assertEquals("Supermarkets", copy(daily, Category.CREATOR).subcategory.get(1).getName());
        // Clearing the field checks that a null subcategory list is written so that it reads back
        // as null rather than as an empty list.
        daily.subcategory = null;
        assertNull(copy(daily, Category.CREATOR).subcategory);
    }
}
