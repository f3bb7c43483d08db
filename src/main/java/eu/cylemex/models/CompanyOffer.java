/*
 * Models one company listing from JSON, with an optional list of offers, and can expand it into
 * one CompanyOffer per offer. flatten copies the company fields into a new object for each offer,
 * lets the offer's image and coordinates override the company's, and moves the offer's title,
 * description and validity text into the offer* fields. The predicates classify a listing by
 * comparing its category and subcategory id strings with the constants. The Parcel writer and the
 * protected constructor move every field, including the flattened offer fields, in one shared
 * order.
 */
package eu.cylemex.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CompanyOffer implements Parcelable {

    /**
     * Ids are kept as strings because categoryId and subcategoryId are strings, and the predicates
     * compare them with equals.
     */
    public static final String CATEGORY_ID_MUNICIPALITY = "6";
    public static final String CATEGORY_ID_EMERGENCIES = "8";

    public static final String SUBCATEGORY_ID_EVENTS = "90";
    public static final String SUBCATEGORY_ID_ANNOUNCMENTS = "91";
    public static final String SUBCATEGORY_ID_PROBLEMS_SOLUTIONS = "92";
    public static final String SUBCATEGORY_ID_MUNICIPALITY_EMERGENCIES = "104";

    @SerializedName("ID")
    public String id;
    @SerializedName("Name")
    public String name;
    @SerializedName("Address")
    public String address;
    @SerializedName("DetailedDescription")
    public String detailedDescription;
    @SerializedName("Phone")
    public String phone;
    @SerializedName("Email")
    public String email;
    @SerializedName("Website")
    public String website;
    @SerializedName("Image")
    public String image;
    /**
     * Coordinates stay as raw text and are parsed on each call to getLatitude or getLongitude.
     */
    @SerializedName("Latitude")
    private String latitude;
    @SerializedName("Longitude")
    private String longitude;
    @SerializedName("offerings")
    public ArrayList<Offer> offers;
    @SerializedName("CategoryID")
    public String categoryId;
    @SerializedName("SubcategoryID")
    public String subcategoryId;
    @SerializedName("Category")
    public String category;

    /**
     * Returns null when the stored text is missing or not a number, for example "abc". The text
     * "45.5" gives 45.5.
     */
    public Double getLatitude() {
        Double value = null;
        try {
            value = Double.parseDouble(latitude);
        } catch (NumberFormatException | NullPointerException e) {
        }
        return value;
    }

    /**
     * Parses the same way as getLatitude and returns null when the text is missing or is not a
     * number.
     */
    public Double getLongitude() {
        Double value = null;
        try {
            value = Double.parseDouble(longitude);
        } catch (NumberFormatException | NullPointerException e) {
        }
        return value;
    }

    /**
     * With offers present, the result has one new object per offer, so 3 offers give 3 entries;
     * with null or empty offers, it holds just this object itself, not a copy.
     */
    public ArrayList<CompanyOffer> flatten() {
        ArrayList<CompanyOffer> items = new ArrayList<>();
        if (offers != null && offers.size() > 0) {
            for (Offer offer : offers) {
                items.add(flatWith(offer));
            }
        } else
            items.add(this);
        return items;
    }

    /**
     * Gives the first flattened entry, which is the copy built from the first offer, or this
     * object when it has no offers.
     */
    public CompanyOffer flattenSingle() {
        ArrayList<CompanyOffer> flattenOffers = flatten();
        return flattenOffers.isEmpty() ? null : flattenOffers.get(0);
    }

    /**
     * The new object's offers list is not copied and stays null, so only the offer* fields carry
     * the single offer.
     */
    private CompanyOffer flatWith(Offer offer) {
        CompanyOffer companyOffer = new CompanyOffer();
        companyOffer.id = this.id;
        companyOffer.name = this.name;
        companyOffer.address = this.address;
        companyOffer.detailedDescription = this.detailedDescription;
        companyOffer.phone = this.phone;
        companyOffer.email = this.email;
        companyOffer.website = this.website;
        // Each of image, latitude and longitude is taken from the offer only when the offer's
        // value is non-null; otherwise the company's value is kept.
        companyOffer.image = offer.image != null ? offer.image : this.image;
        companyOffer.latitude = offer.latitude != null ? offer.latitude : this.latitude;
        companyOffer.longitude = offer.longitude != null ? offer.longitude : this.longitude;
        companyOffer.category = this.category;
        companyOffer.categoryId = this.categoryId;
        companyOffer.subcategoryId = this.subcategoryId;
        companyOffer.offerDescription = offer.description;
        companyOffer.offerTitle = offer.title;
        // validFrom and valideTo must be non-null here, since endsWith is called on them directly;
        // replace swaps every "00:00" in the text for one space, not only the one at the end.
        if (offer.validFrom.endsWith("00:00"))
            companyOffer.offerValidFrom = offer.validFrom.replace("00:00", " ");
        else
            companyOffer.offerValidFrom = offer.validFrom;
        if (offer.valideTo.endsWith("00:00"))
            companyOffer.offerValidTo = offer.valideTo.replace("00:00", " ");
        else
            companyOffer.offerValidTo = offer.valideTo;
        return companyOffer;
    }

    public String offerTitle;
    public String offerDescription;
    public String offerValidFrom;
    public String offerValidTo;

    /**
     * True when offerTitle is neither null nor empty, which is the case for copies made from an
     * offer that had a title.
     */
    public boolean hasOffer() {
        return !TextUtils.isEmpty(offerTitle);
    }

    public CompanyOffer() {

    }

    /**
     * Needs both the municipality category and the announcements subcategory; isEvent and
     * isProblemSolutions follow the same two-part rule.
     */
    public boolean isAnnouncment() {
        return CATEGORY_ID_MUNICIPALITY.equals(categoryId) && SUBCATEGORY_ID_ANNOUNCMENTS.equals(subcategoryId);
    }

    public boolean isMunicipality() {
        return CATEGORY_ID_MUNICIPALITY.equals(categoryId);
    }

    public boolean isEvent() {
        return SUBCATEGORY_ID_EVENTS.equals(subcategoryId) && CATEGORY_ID_MUNICIPALITY.equals(categoryId);
    }

    public boolean isProblemSolutions() {
        return SUBCATEGORY_ID_PROBLEMS_SOLUTIONS.equals(subcategoryId) && CATEGORY_ID_MUNICIPALITY.equals(categoryId);
    }

    public boolean isEmergency() {
        return CATEGORY_ID_EMERGENCIES.equals(categoryId);
    }

    /**
     * Checks only the subcategory id and ignores categoryId, unlike the other subcategory
     * predicates.
     */
    public boolean isMunicipalityEmergency() {
        return SUBCATEGORY_ID_MUNICIPALITY_EMERGENCIES.equals(subcategoryId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the reads in the protected constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.detailedDescription);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.website);
        dest.writeString(this.image);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.category);
        dest.writeString(this.categoryId);
        dest.writeString(this.subcategoryId);
        // writeTypedList also accepts a null list, and createTypedArrayList then returns null, so
        // a flattened copy comes back with offers still null.
        dest.writeTypedList(offers);
        dest.writeString(this.offerTitle);
        dest.writeString(this.offerDescription);
        dest.writeString(this.offerValidFrom);
        dest.writeString(this.offerValidTo);
    }

    protected CompanyOffer(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.detailedDescription = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.website = in.readString();
        this.image = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.category = in.readString();
        this.categoryId = in.readString();
        this.subcategoryId = in.readString();
        // Offer.CREATOR rebuilds each element that writeTypedList wrote.
        this.offers = in.createTypedArrayList(Offer.CREATOR);
        this.offerTitle = in.readString();
        this.offerDescription = in.readString();
        this.offerValidFrom = in.readString();
        this.offerValidTo = in.readString();
    }

    public static final Parcelable.Creator<CompanyOffer> CREATOR = new Parcelable.Creator<CompanyOffer>() {
        @Override
        public CompanyOffer createFromParcel(Parcel source) {
            return new CompanyOffer(source);
        }

        @Override
        public CompanyOffer[] newArray(int size) {
            return new CompanyOffer[size];
        }
    };
}
