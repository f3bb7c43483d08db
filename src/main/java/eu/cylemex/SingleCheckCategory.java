/*
 * Groups checkable subcategories under a title and an icon resource id. The per-child checked
 * flags live in the inherited selectedChildren array, which hasSelectedChilden scans. Equality and
 * hashing look only at the icon id. Parcelling writes the base group's state and then the icon id,
 * and CREATOR rebuilds the group through the Parcel constructor, which reads them back in that
 * same order.
 */
package eu.cylemex;

import android.os.Parcel;
import android.os.Parcelable;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

import eu.cylemex.models.Subcategory;

import java.util.List;

/**
 * Category group of the category picker: its subcategories, its icon and which subcategories
 * are checked. Parcelable with all three, so the picker keeps them across rotation.
 */
public class SingleCheckCategory extends CheckedExpandableGroup<Subcategory> {

    private int iconResId;

    public SingleCheckCategory(String title, List<Subcategory> items, int iconResId) {
        super(title, items);
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * True when the group's check state has at least one checked child.
     */
    public boolean hasSelectedChilden() {
        // An empty group has no flags, so it falls through and returns false.
        for (boolean checked : selectedChildren) {
            if (checked) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SingleCheckCategory)) return false;

        SingleCheckCategory category = (SingleCheckCategory) o;

        // Two groups with the same icon are equal even when their titles, items or checks differ;
        // ExpandableList.indexOf compares by identity for this reason.
        if (getIconResId() != category.getIconResId()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Follows equals, so equal groups share a hash.
        return getIconResId();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base state; the Parcel constructor must read it after super(in) to
        // stay aligned.
        dest.writeInt(this.iconResId);
    }

    protected SingleCheckCategory(Parcel in) {
        super(in);
        this.iconResId = in.readInt();
    }

    public static final Parcelable.Creator<SingleCheckCategory> CREATOR = new Parcelable.Creator<SingleCheckCategory>() {
        @Override
        public SingleCheckCategory createFromParcel(Parcel source) {
            return new SingleCheckCategory(source);
        }

        @Override
        public SingleCheckCategory[] newArray(int size) {
            return new SingleCheckCategory[size];
        }
    };
}
