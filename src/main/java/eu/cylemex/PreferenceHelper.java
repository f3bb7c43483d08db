/*
 * Stores the signed-in user, categories, language, last location and an accepted notification id
 * in one private SharedPreferences file. Most of these values are kept in memory fields after
 * their first read or write. Every save writes through with commit, so the value is on disk when
 * the method returns. User and location changes are mirrored as OneSignal tags: saveUser and
 * saveLastLocation send them, getLastLocation re-sends the location, and cleanUser deletes them.
 * Getters return null, or -1 for the notification id, when nothing is stored.
 */
package eu.cylemex;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;

import eu.cylemex.models.Category;
import eu.cylemex.models.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PreferenceHelper
{
    /**
     * Same value as the location request code in MapsActivity.
     */
    final static int LOCATION_PERMISSION_REQUEST_CODE = 1225;
    private static final String PREFERENCES_NAME = "cylemex_preferences";
    private static final String PREF_KEY_USER = "user_key";
    private static final String TAG = PreferenceHelper.class.getCanonicalName();
    private static final String PREF_KEY_CATEGORIES = "categories";
    private static final String PREF_KEY_SEARCH = "search";
    private static final String PREF_KEY_LANGUAGE = "pref_lang";
    private static final String PREF_ACCEPTED_NOTIFICATION_ID = "PREF_ACCEPTED_NOTIFICATION_ID";
    private final static String PREF_KEY_LAST_LOCATION_LATITUDE = "last_lat";
    private final static String PREF_KEY_LAST_LOCATION_LONGITUDE = "last_lng";
    private SharedPreferences mPrefs;
    private Gson mGson;
    private Context mContext;

    // cached references
    private User mLazyUser;
    private String mLazyDeviceId;
    private LatLng mLazyLastLocation;
    private String mLazyLanguage;
    /**
     * -1 means both "not loaded yet" and the stored default, so a missing value is read from
     * preferences again on every call.
     */
    private int mAcceptedNotification = -1;

    public PreferenceHelper(Context context, Gson gson)
    {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mGson = gson;

        // A null Gson falls back to a default instance, so the JSON methods always have a Gson to
        // use.
        if (mGson == null)
        {
            mGson = new GsonBuilder().create();
        }
    }

    /**
     * Only the user and search entries are removed. The stored last location, language, categories
     * and their caches survive.
     */
    public void cleanUser()
    {
        // Delete the user's tags from OneSignal and mark it as not registered,
        // then remove the stored user and search
        OneSignal.deleteTag("fire");
        OneSignal.deleteTag("defibrillator");
        OneSignal.deleteTag("police");
        OneSignal.deleteTag("user_id");
        OneSignal.deleteTag("latitude");
        OneSignal.deleteTag("longitude");
        OneSignal.deleteTag("volunteer");
        OneSignal.sendTag("registered", "false");
        OneSignal.deleteTag("login_method");

        mPrefs.edit().remove(PREF_KEY_USER).commit();
        // Clearing the cache too keeps getUser from returning the old user.
        mLazyUser = null;
        mPrefs.edit().remove(PREF_KEY_SEARCH).commit();
    }

    public void saveLastLocation(double latitude, double longitude)
    {
        // Store the last latlang to oneSignal tags
        JSONObject tags = new JSONObject();
        try
        {
            tags.put("latitude", latitude);
            tags.put("longitude", longitude);
            OneSignal.sendTags(tags);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        mLazyLastLocation = new LatLng(latitude, longitude);
        SharedPreferences.Editor editor = mPrefs.edit();

        // The coordinates are stored as floats, so a value read back after a restart can differ
        // slightly from the double passed in. The in-memory cache keeps the exact double until
        // then.
        editor.putFloat(PREF_KEY_LAST_LOCATION_LATITUDE, (float) latitude);
        editor.putFloat(PREF_KEY_LAST_LOCATION_LONGITUDE, (float) longitude);
        editor.commit();
    }

    @Nullable
    public LatLng getLastLocation()
    {
        // Load the location from the preferences if it is not cached yet
        if (mLazyLastLocation == null)
        {
            // A missing key yields -1 for that coordinate. A (-1, -1) result stays cached, so
            // later calls do not read preferences again until saveLastLocation replaces it.
            mLazyLastLocation = new LatLng(mPrefs.getFloat(PREF_KEY_LAST_LOCATION_LATITUDE, -1),
                    mPrefs.getFloat(PREF_KEY_LAST_LOCATION_LONGITUDE, -1));

            // Clear the location tags in OneSignal
            OneSignal.deleteTag("latitude");
            // On the first load the tags are deleted before the check below. They therefore stay
            // removed only when no location is stored; otherwise they are sent again right away.
            OneSignal.deleteTag("longitude");
        }

        // -1 means the sharedPref did not have a value and we set it to defaul to -1
        // Otherwise send the last latlang to one signal tags
        // so that we can send notifications for it
        LatLng latLang = null;

        // Only both coordinates at -1 count as missing. A stored (-1, 23.5) is returned as a
        // location and re-sent as tags.
        if (mLazyLastLocation.longitude != -1 || mLazyLastLocation.latitude != -1)
        {
            JSONObject tags = new JSONObject();
            try
            {
                tags.put("latitude", mLazyLastLocation.latitude);
                tags.put("longitude", mLazyLastLocation.longitude);
                OneSignal.sendTags(tags);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            latLang = mLazyLastLocation;
        }

        return latLang;
    }

    public void saveUser(@NonNull final User profile)
    {
        mLazyUser = profile;

        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(PREF_KEY_USER, mGson.toJson(mLazyUser));
        editor.commit();

        // Refresh the location tags and send the user's tags
        JSONObject tags = new JSONObject();
        try
        {
            // Called only to re-send the location tags; its return value is ignored.
            getLastLocation();
            tags.put("user_id", profile.id);
            tags.put("volunteer", profile.isVolunteer());
            // The int flags become booleans where only 1 counts as true, so any other value, such
            // as 2, sends false.
            tags.put("fire", profile.fire == 1);
            tags.put("defibrillator", profile.defibrillator == 1);
            tags.put("police", profile.police == 1);
            tags.put("registered", true);
            tags.put("login_method", profile.network);

            OneSignal.sendTags(tags);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Nullable
    public User getUser()
    {
        try
        {
            if (mLazyUser == null)
            {
                // With no stored user, getString gives null and Gson returns null. The cache stays
                // empty, so the next call reads preferences again.
                mLazyUser = mGson.fromJson(mPrefs.getString(PREF_KEY_USER, null), User.class);
            }
        }
        catch (JsonSyntaxException jse)
        {
            // Malformed JSON is logged and null is returned. The cache stays null, so each call
            // retries the parse.
            Timber.e(jse.toString());
            return null;
        }

        return mLazyUser;
    }

    public void saveCategories(@NonNull final List<Category> categoryList)
    {
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(PREF_KEY_CATEGORIES, mGson.toJson(categoryList));
        editor.commit();
    }

    public int getAcceptedNotification()
    {
        try
        {
            if (mAcceptedNotification == -1)
            {
                mAcceptedNotification = mPrefs.getInt(PREF_ACCEPTED_NOTIFICATION_ID, -1);
            }
        }
        catch (JsonSyntaxException jse)
        {
            Timber.e(jse.toString());
            return -1;
        }

        return mAcceptedNotification;
    }

    public void saveAcceptedNotification(@NonNull final int acceptedNotificationId)
    {
        // Updating the cache lets a later getAcceptedNotification return this id without reading
        // preferences, unless the id is -1.
        this.mAcceptedNotification = acceptedNotificationId;
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(PREF_ACCEPTED_NOTIFICATION_ID, acceptedNotificationId);
        editor.commit();
    }

    public void saveLanguage(@NonNull final String language)
    {
        mLazyLanguage = language;
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(PREF_KEY_LANGUAGE, mLazyLanguage);
        editor.commit();
    }

    @Nullable
    public String getLanguage()
    {
        try
        {
            if (mLazyLanguage == null)
            {
                // A missing language leaves the cache null, so preferences are read again on every
                // call until saveLanguage sets it.
                mLazyLanguage = mPrefs.getString(PREF_KEY_LANGUAGE, null);
            }
        }
        catch (JsonSyntaxException jse)
        {
            Timber.e(jse.toString());
            return null;
        }
        return mLazyLanguage;
    }

    @Nullable
    public List<Category> getCategories()
    {
        // The anonymous TypeToken subclass keeps the generic ArrayList<Category> type that erasure
        // would otherwise lose, so Gson builds Category objects. There is no cache: every call
        // parses the stored JSON again and returns null when nothing was saved.
        final Type listType = new TypeToken<ArrayList<Category>>() {}.getType();
        return mGson.fromJson(mPrefs.getString(PREF_KEY_CATEGORIES, null), listType);
    }

}
