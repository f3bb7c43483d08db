/*
 * Builds the single-check groups for an expandable category list from the categories kept in
 * Cylemex.preferenceHelper, skipping any category whose subcategory list is empty.
 */
package eu.cylemex;

import android.content.Context;

import eu.cylemex.models.Category;
import eu.cylemex.models.Subcategory;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFactory {

    public static List<SingleCheckCategory> makeSingleCheckCategories(Context context) {

        ArrayList<SingleCheckCategory> categories = new ArrayList<>();
        // A null stored list gives an empty result rather than an error.
        List<Category> allCategories = Cylemex.preferenceHelper.getCategories();
            if (allCategories != null) {
                for (Category cat : allCategories) {
                    if (!cat.subcategory.isEmpty()) {
                        categories.add(makeSingleCheck(cat, cat.subcategory));
                    }
                }
            }

        return categories;
    }


    /**
     * Copies the category name, pairs it with the given subcategories and looks up the icon by
     * category id.
     */
    public static SingleCheckCategory makeSingleCheck(Category category, List<Subcategory> subcategories) {
        return new SingleCheckCategory(category.name, subcategories, Category.getIconResId(category.id));
    }


}
