/*
 * Holds a signed-in user read from JSON or built from a Facebook graph response, and passes it
 * between components as a Parcel. The nested Login class carries a network name and social token,
 * with the token sent under the JSON key "access_token". Three counters decide whether the user
 * counts as a volunteer, and the Parcel writer and constructor handle the fields in one shared
 * order.
 */
package eu.cylemex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class User implements Parcelable
{
    @SerializedName("ID")
    public int id;
    public String name;
    public String accessToken;
    public String email;
    public String image;
    public String network;
    /**
     * These three counters are summed by isVolunteer.
     */
    public int defibrillator;
    public int fire;
    public int police;
    public String type;

    public boolean isFacebook() {
        return "facebook".equals(network);
    }

    public static class Login {
        String network;
        @SerializedName("access_token")
        String socialToken;

        public Login(String network, String socialToken) {
            this.network = network;
            this.socialToken = socialToken;
        }
    }

    public User(){}

    /**
     * Only token, email, name, image and network are set; id stays 0 and the counters stay 0, so
     * isVolunteer is false for such a user. optString gives an empty string for a missing key
     * rather than null.
     */
    public User(JSONObject fbJsonObject, String accessToken) {
        this.accessToken = accessToken;
        this.email = fbJsonObject.optString("email");
        this.name = fbJsonObject.optString("name");
        // The picture address is built from the graph id and asks for the large size.
        this.image = "https://graph.facebook.com/" + fbJsonObject.optString("id") + "/picture?type=large";
        this.network = "facebook";
    }

    /**
     * True when the sum is positive, for example 0 + 1 + 0 = 1; all three at 0 give false.
     */
    public boolean isVolunteer() {
        return defibrillator + police + fire > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the reads in the protected constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.accessToken);
        dest.writeString(this.email);
        dest.writeString(this.image);
        dest.writeString(this.network);
        dest.writeInt(this.defibrillator);
        dest.writeInt(this.fire);
        dest.writeInt(this.police);
        dest.writeString(this.type);
    }

    protected User(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.accessToken = in.readString();
        this.email = in.readString();
        this.image = in.readString();
        this.network = in.readString();
        this.defibrillator = in.readInt();
        this.fire = in.readInt();
        this.police = in.readInt();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
