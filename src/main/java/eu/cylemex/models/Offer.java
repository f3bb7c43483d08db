/*
 * Plain data holder that Gson fills from the server's capitalised keys and that is passed between
 * components as a Parcelable. All seven fields are strings, including coordinates and validity
 * times, so nothing is parsed here.
 */
package eu.cylemex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One offer of a company as delivered by the server. Image and coordinates are null when the
 * offer uses the company's.
 */
public class Offer implements Parcelable {

    @SerializedName("Title")
    public String title;
    @SerializedName("Description")
    public String description;
    @SerializedName("Image")
    public String image;
    @SerializedName("Latitude")
    public String latitude;
    @SerializedName("Longitude")
    public String longitude;
    @SerializedName("ValidFrom")
    public String validFrom;
    @SerializedName("ValidTo")
    public String valideTo;

    /**
     * None of the fields is a file descriptor, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel keeps no field names, so the write order must match the read order in the
        // Parcel constructor exactly; a new field has to go at the same position in both places.
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.image);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.validFrom);
        dest.writeString(this.valideTo);
    }

    /**
     * Reads the seven strings back in the order writeToParcel wrote them, and a null string comes
     * back as null.
     */
    protected Offer(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.image = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.validFrom = in.readString();
        this.valideTo = in.readString();
    }

    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel source) {
            return new Offer(source);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
}
