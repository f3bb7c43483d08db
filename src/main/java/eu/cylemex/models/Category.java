/*
 * Holds one category's numeric id, name and subcategories as read from JSON through the Gson field
 * names, and carries them between Android components as a Parcel. A static lookup turns a category
 * id into a drawable icon and uses a generic icon for ids it does not know. The Parcel writer and
 * the Parcel constructor handle the same fields in the same order, with a flag byte so that a null
 * subcategory list comes back as null.
 */
package eu.cylemex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import eu.cylemex.R;

import java.util.ArrayList;
import java.util.List;

public class Category implements Parcelable {

    /**
     * These ids are the only values getIconResId maps to their own icons; every other id falls
     * through to the default case.
     */
    private static final int CAT_DAILY = 1;
    private static final int CAT_FUN = 2;
    private static final int CAT_SHOPPING = 3;
    private static final int CAT_FOODDRINK = 4;
    private static final int CAT_FREETIME= 5;
    private static final int CAT_PUBLIC = 6;
    private static final int CAT_SERVICES = 7;
    private static final int CAT_EMERGENCY = 8;
    private static final int CAT_TOURISM = 9;
    private static final int CAT_EDUCATION = 10;

    @SerializedName("ID")
    public int id;
    @SerializedName("Name")
    public String name;
    @SerializedName("subcategories")
    public List<Subcategory> subcategory = new ArrayList<>();

    /**
     * Picks the icon by matching the id against the constants above, for example 9 gives the
     * tourism drawable, while 0 or 11 gives new_category_icon.
     */
    public static int getIconResId(int wantedId)
    {
        int iconResId;
        switch (wantedId)
        {
            case CAT_DAILY:
                iconResId = R.drawable.cat_daily_icon;
                break;
            case CAT_EMERGENCY:
                iconResId = R.drawable.cat_emergencies_icon;
                break;
            case CAT_FOODDRINK:
                iconResId = R.drawable.cat_food_drink_icon;
                break;
            case CAT_FREETIME:
                iconResId = R.drawable.cat_free_time_icon;
                break;
            case CAT_PUBLIC:
                iconResId = R.drawable.cat_public_icon;
                break;
            case CAT_SERVICES:
                iconResId = R.drawable.cat_services_icon;
                break;
            case CAT_FUN:
                iconResId = R.drawable.cat_entertainment_icon;
                break;
            case CAT_SHOPPING:
                iconResId = R.drawable.cat_shopping_icon;
                break;
            case CAT_TOURISM:
                iconResId = R.drawable.tourism;
                break;
            case CAT_EDUCATION:
                iconResId = R.drawable.education_icon;
                break;
            default:
                iconResId = R.drawable.new_category_icon;
                break;
        }
        return iconResId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        // The flag byte comes before the list so the reader knows whether a list follows; without
        // it a null list could not be told apart from an empty one on the way back.
        if (subcategory == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.subcategory);
        }
    }

    /**
     * Reads id, name, flag and list in exactly the order writeToParcel wrote them, so a change on
     * one side must be made on the other.
     */
    public Category(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        if (in.readByte() == 1) {
            this.subcategory = new ArrayList<Subcategory>();
            // Subcategory's class loader lets readList rebuild the Parcelable elements that
            // writeList stored as values.
            in.readList(this.subcategory, Subcategory.class.getClassLoader());
        } else {
            this.subcategory = null;
        }
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
