/*
 * Describes one saved search, either by subcategories or by free text, around a point with a
 * distance, and keeps it both in Realm and in Parcels. The subcategory constructor wraps the ids
 * as RealmInt values and builds the "what" label from names held in the preference helper's
 * categories; the text constructor leaves subcategories null and uses the query as the label.
 * getComputedSubcategories and toRealmInt convert between the Realm list and a plain integer list,
 * which is what the Parcel code writes and reads. The realm accessor pairs at the end read and
 * write the same public fields directly.
 */
package eu.cylemex.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import eu.cylemex.Cylemex;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.SearchObjectRealmProxyInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchObject extends RealmObject implements Parcelable, SearchObjectRealmProxyInterface
{
    @SerializedName("Date")
    public Date date;
    @SerializedName("Query")
    public String query;
    @SerializedName("Distance")
    public int distance;
    @SerializedName("Latitude")
    public double latitude;
    @SerializedName("Longitude")
    public double longitude;
    public String address;
    /**
     * Null for text searches; code that iterates it, such as getComputedSubcategories, must check
     * for that first.
     */
    @SerializedName("Subcategories")
    public RealmList<RealmInt> subcategories;
    public boolean hasResult;
    public boolean checked;
    /**
     * Label for the search: the query text, or the matching subcategory names joined with ", ".
     */
    public String what;
    public int sortingIdentifier;

    public SearchObject()
    {

    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    /**
     * Unwraps each RealmInt in list order; subcategories must be non-null or the loop throws.
     */
    public ArrayList<Integer> getComputedSubcategories()
    {
        ArrayList<Integer> list = new ArrayList<>();
        for (RealmInt realmInt : subcategories)
        {
            list.add(realmInt.getValue());
        }

        return list;
    }

    public SearchObject(double latitude, double longitude, int distance, ArrayList<Integer> subcategories, String address)
    {
        this.sortingIdentifier = 0;

        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.subcategories = toRealmInt(subcategories);
        this.query = null;
        this.date = new Date();
        this.address = address;
        // For each requested id, in order, every category's subcategories are scanned, so ids [5,
        // 7] matching names "A" and "B" give what = "A, B"; a name matched in two categories is
        // appended twice. The categories list and every category's subcategory list must be
        // non-null.
        List<Category> categories = Cylemex.preferenceHelper.getCategories();
        for (Integer id : getComputedSubcategories()) {
            for (Category cat : categories)
                for (Subcategory sub: cat.subcategory)
                    if (id.equals(sub.id)) {
                        if (this.what == null)
                            this.what=sub.getName();
                        else
                            this.what += ", " + sub.getName();
                    }
        }
    }

    /**
     * Text search: no subcategories, and the label is the query itself; sortingIdentifier keeps
     * its default of 0.
     */
    public SearchObject(double latitude, double longitude, int distance, String query, String address)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.subcategories = null;
        this.query = query;
        this.date = new Date();
        this.address = address;
        this.what=query;
    }

    /**
     * Wraps each Integer in a RealmInt, keeping order; a null list throws.
     */
    public RealmList<RealmInt> toRealmInt(ArrayList<Integer> arrayList)
    {
        RealmList<RealmInt> realmList = new RealmList<>();
        for (Integer item : arrayList)
        {
            realmList.add(new RealmInt(item));
        }
        return realmList;
    }

    /**
     * Non-empty addresses come back trimmed; null or empty ones are returned unchanged.
     */
    public String getComputedAddress()
    {
        if (!TextUtils.isEmpty(address))
        {
            return address.trim();
        }
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * what and sortingIdentifier are not written, so a copy read back from a Parcel has what null
     * and sortingIdentifier 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.distance);
        // Flag byte lets the reader restore null subcategories rather than an empty list.
        if (subcategories == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.getComputedSubcategories());
        }
        dest.writeString(this.query);
        // -1 stands for a null date, and the constructor turns -1 back into null.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeByte(this.hasResult ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeString(this.address);
    }

    protected SearchObject(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.distance = in.readInt();
        if (in.readByte() == 1) {
            ArrayList<Integer> tempSubCategories = new ArrayList<>();
            // Integer's class loader is passed so readList can rebuild the boxed values.
            in.readList(tempSubCategories, Integer.class.getClassLoader());
            this.subcategories = toRealmInt(tempSubCategories);
        } else {
            this.subcategories = null;
        }
        this.query = in.readString();
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.hasResult = in.readByte() != 0;
        this.checked = in.readByte() != 0;
        this.address = in.readString();
    }

    public static final Parcelable.Creator<SearchObject> CREATOR = new Parcelable.Creator<SearchObject>() {
        public SearchObject createFromParcel(Parcel source) {
            return new SearchObject(source);
        }

        public SearchObject[] newArray(int size) {
            return new SearchObject[size];
        }
    };

    /**
     * Each realm get/set pair below returns or assigns its field with no other logic.
     */
    @Override
    public String realmGet$query()
    {
        return query;
    }

    @Override
    public void realmSet$query(String value)
    {
        this.query = value;
    }

    @Override
    public String realmGet$what()
    {
        return what;
    }

    @Override
    public void realmSet$what(String value)
    {
        this.what = value;
    }

    @Override
    public double realmGet$latitude()
    {
        return latitude;
    }

    @Override
    public void realmSet$latitude(double value)
    {
        this.latitude = value;
    }

    @Override
    public double realmGet$longitude()
    {
        return longitude;
    }

    @Override
    public void realmSet$longitude(double value)
    {
        this.longitude = value;
    }

    @Override
    public String realmGet$address()
    {
        return address;
    }

    @Override
    public void realmSet$address(String value)
    {
        this.address = value;
    }

    @Override
    public RealmList<RealmInt> realmGet$subcategories()
    {
        return subcategories;
    }

    @Override
    public void realmSet$subcategories(RealmList<RealmInt> value)
    {
        this.subcategories = value;
    }

    @Override
    public boolean realmGet$checked()
    {
        return checked;
    }

    @Override
    public void realmSet$checked(boolean value)
    {
        this.checked = value;
    }

    @Override
    public int realmGet$distance()
    {
        return distance;
    }

    @Override
    public void realmSet$distance(int value)
    {
        this.distance = value;
    }

    @Override
    public boolean realmGet$hasResult()
    {
        return hasResult;
    }

    @Override
    public void realmSet$hasResult(boolean value)
    {
        this.hasResult = value;
    }

    @Override
    public Date realmGet$date()
    {
        return date;
    }

    @Override
    public void realmSet$date(Date value)
    {
        this.date = value;
    }

    @Override
    public int realmGet$sortingIdentifier()
    {
        return sortingIdentifier;
    }

    @Override
    public void realmSet$sortingIdentifier(int value)
    {
        this.sortingIdentifier = value;
    }
}
