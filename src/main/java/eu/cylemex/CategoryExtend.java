package eu.cylemex;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import eu.cylemex.models.Subcategory;

import java.util.List;

public class CategoryExtend extends ExpandableGroup<Subcategory> {

    private int iconResId;

    public CategoryExtend(String title, List<Subcategory> items) {
        super(title, items);
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * Equality and hash use only the icon resource id. Two groups with the same icon compare equal
     * whatever their titles or items.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CategoryExtend)) return false;

        CategoryExtend category = (CategoryExtend) o;

        if (getIconResId() != category.getIconResId()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return getIconResId();
    }
}
