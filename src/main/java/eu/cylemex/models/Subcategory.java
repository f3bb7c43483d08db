/*
 * Server subcategory record that also carries the picker's check state for this item. It travels
 * as a Parcelable, so the check state survives being passed in intents.
 */
package eu.cylemex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Subcategory as delivered by the server inside a category (Gson keys ID, Name). The checked flag
 * is the user's selection in the category picker.
 */
public class Subcategory implements Parcelable {

    @SerializedName("ID")
    public int id;
    @SerializedName("Name")
    public String name;

    /**
     * Without an annotation Gson maps this to a 'checked' key only if the JSON has one; otherwise
     * it starts false.
     */
    private boolean checked;

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        // The flag goes out as one byte, 1 for checked and 0 otherwise; the constructor treats any
        // non-zero byte as true.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, then string, then byte.
     */
    protected Subcategory(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.checked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Subcategory> CREATOR = new Parcelable.Creator<Subcategory>() {
        @Override
        public Subcategory createFromParcel(Parcel source) {
            return new Subcategory(source);
        }

        @Override
        public Subcategory[] newArray(int size) {
            return new Subcategory[size];
        }
    };
}
