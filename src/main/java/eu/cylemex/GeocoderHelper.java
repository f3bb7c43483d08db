/*
 * Reverse geocodes coordinates into Address objects. getFromLocation checks the coordinate ranges
 * and asks the platform Geocoder first. Only when that throws IOException while a network is up
 * does it query the geocoding web service over HTTP and build Addresses from the JSON reply
 * itself. Without a network the IOException is logged and rethrown. The constructor's locale sets
 * both the platform geocoder's language and the language parameter of the HTTP request.
 */
package eu.cylemex;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A drop-in replacement for {@link android.location.Geocoder} that falls back on an HTTP API to the
 * Google Geocoding services if an IOException is thrown during reverse geocoding.
 */
class GeocoderHelper {
    /**
     * Status values of the web service reply, compared case-insensitively; any status not listed
     * yields an empty list with no log line.
     */
    private static final String STATUS_OK = "OK";
    private static final String STATUS_ZERO_RESULTS = "ZERO_RESULTS";
    private static final String STATUS_INVALID_REQUEST = "INVALID_REQUEST";
    private static final String STATUS_OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";
    private static final String STATUS_REQUEST_DENIED = "REQUEST_DENIED";
    private static final String STATUS_UNKNOWN_ERROR = "UNKNOWN_ERROR";

    /**
     * Log texts paired with the statuses above: OK is logged at debug level and the others as
     * warnings.
     */
    private static final String LOG_STATUS_OK = "No errors occurred; the address was successfully parsed and at least one geocode was returned.";
    private static final String LOG_STATUS_ZERO_RESULTS = "The geocode was successful but returned no results. This may occur if the geocode was passed a non-existent address or a latlng in a remote location.";
    private static final String LOG_STATUS_INVALID_REQUEST = "The query (address or latlng) is missing";
    private static final String LOG_STATUS_OVER_QUERY_LIMIT = "You are over your quota";
    private static final String LOG_STATUS_REQUEST_DENIED = "Your request was denied, generally because of lack of a sensor parameter.";
    private static final String LOG_STATUS_UNKNOWN_ERROR = "The request could not be processed due to a server error. The request may succeed if you try again.";

    private static final String TAG = GeocoderHelper.class.getName();
    private Locale mLocale;
    private Geocoder mGeocoder;
    private Context mContext;

    /**
     * Creates a new geocoder for default locale. See also
     * {@link android.location.Geocoder#Geocoder(Context)}
     * @param context
     *            the context
     */
    public GeocoderHelper(Context context) {
        this(context, Locale.getDefault());
    }

    /**
     * Creates a new geocoder for provided locale. See also
     * {@link android.location.Geocoder#Geocoder(Context, Locale)}
     * @param context
     *            the context
     * @param locale
     *            the locale
     * @throws NullPointerException
     *             if locale is {@code null}
     */
    public GeocoderHelper(Context context, Locale locale) throws NullPointerException {
        if (locale == null) {
            throw new NullPointerException("locale cannot be null");
        }
        mLocale = locale;
        mGeocoder = new Geocoder(context, locale);
        mContext = context;
    }

    /**
     * Ranges are checked before any lookup, so bad input throws IllegalArgumentException even
     * offline. An empty list from the platform geocoder is returned as is, because only an
     * IOException triggers the fallback, and the fallback itself may return null.
     */
    public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> addresses = null;

        if ((latitude < -90) || (latitude > 90)) {
            throw new IllegalArgumentException("latitude == " + latitude);
        }

        if ((longitude < -180) || (longitude > 180)) {
            throw new IllegalArgumentException("longitude == " + longitude);
        }

        try {
            addresses = mGeocoder.getFromLocation(latitude, longitude, maxResults);
        } catch (IOException ioe) {
            // Try API if network is connected
            if (isConnected()) {
                addresses = getFromLocationHttpApi(latitude, longitude, maxResults);
            } else {
                Log.e(TAG, ioe.getMessage());
                throw ioe;
            }
        }

        return addresses;
    }

    /**
     * Returns null if the request fails or the body isn't JSON. Returns an empty list for any
     * non-OK status or a missing "status". Returns one Address per result otherwise, at most
     * maxResults, or a partial list if a result lacks a required field partway.
     */
    private List<Address> getFromLocationHttpApi(double latitude, double longitude, int maxResults) {
        final String URL_PATTERN = "http://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&sensor=true&language=%s";

        // Locale.ENGLISH keeps a dot as the decimal separator for %f, which prints six decimals,
        // so 48.2 and 16.37 become 48.200000,16.370000; the language part comes from mLocale, e.g.
        // "de".
        String address = String.format(Locale.ENGLISH, URL_PATTERN, latitude, longitude, mLocale.getLanguage());
        HttpGet httpGet = new HttpGet(address);
        HttpClient client = new DefaultHttpClient();
        StringBuilder stringBuilder = new StringBuilder();
        List<Address> retList = null;

        try {
            HttpResponse response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            // The service answers in UTF-8, also for the names in the requested language.
            Reader stream = new InputStreamReader(entity.getContent(), "UTF-8");

            // The body is read one character at a time into the builder.
            int b;
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }

            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            // The list is created only after the body parses as JSON, which is why a parse failure
            // returns null while a bad status returns an empty list.
            retList = new ArrayList<>();

            String status = jsonObject.getString("status");
            if (STATUS_OK.equalsIgnoreCase(status)) {
                Log.d(TAG, LOG_STATUS_OK);
                JSONArray results = jsonObject.getJSONArray("results");
                // Stops at maxResults even if more results come back, and maxResults of 0 or less
                // gives an empty list.
                for (int i = 0; i < results.length() && i < maxResults; i++) {
                    JSONObject result = results.getJSONObject(i);

                    // Parts missing from the reply stay empty strings, so the setters below
                    // receive "" rather than null.
                    String locality = "";
                    String streetNumber = "";
                    String route = "";
                    String adminArea1 = "";
                    String adminArea2 = "";
                    String postalCode = "";
                    String country = "";
                    String countryName = "";

                    String formattedAddress = result.getString("formatted_address");

                    JSONArray addressComponents = result.getJSONArray("address_components");
                    for (int j = 0; j < addressComponents.length(); j++) {
                        JSONObject addressComponent = addressComponents.getJSONObject(j);
                        JSONArray types = addressComponent.getJSONArray("types");
                        // A component may list several types, and each is matched, so one
                        // component fills every field whose type it carries.
                        for (int k = 0; k < types.length(); k++) {
                            String compType = types.getString(k);
                            if ("street_number".equals(compType)) {
                                streetNumber = addressComponent.getString("long_name");
                            } else if ("route".equals(compType)) {
                                route = addressComponent.getString("long_name");
                            } else if ("locality".equals(compType)) {
                                locality = addressComponent.getString("long_name");
                            } else if ("administrative_area_level_1".equals(compType)) {
                                adminArea1 = addressComponent.getString("long_name");
                            } else if ("administrative_area_level_2".equals(compType)) {
                                adminArea2 = addressComponent.getString("long_name");
                            } else if ("administrative_area_level_3".equals(compType)) {
                                addressComponent.getString("long_name");
                            } else if ("postal_code".equals(compType)) {
                                postalCode = addressComponent.getString("long_name");
                            } else if ("country".equals(compType)) {
                                // The country code comes from the short name and the country name
                                // from the long name.
                                country = addressComponent.getString("short_name");
                                countryName = addressComponent.getString("long_name");
                            }
                        }
                    }

                    Address addr = new Address(Locale.getDefault());
                    String addressLine = formattedAddress;
                    if (!TextUtils.isEmpty(route)) {
                        if (TextUtils.isEmpty(streetNumber)) {
                            addressLine = route;
                        } else {
                            addressLine = route + " " + streetNumber;
                        }
                        addr.setThoroughfare(route);
                    }
                    addr.setAddressLine(0, addressLine);
                    if (!TextUtils.isEmpty(locality)) {
                        if (TextUtils.isEmpty(postalCode)) {
                            addressLine = locality;
                        } else {
                            addressLine = locality + " " + postalCode;
                        }
                        addr.setAddressLine(1, addressLine);
                    }
                    if (!TextUtils.isEmpty(countryName)) {
                        addr.setAddressLine(2, countryName);
                    }

                    addr.setAdminArea(adminArea1);
                    addr.setCountryCode(country);
                    addr.setCountryName(countryName);
                    addr.setLocality(locality);
                    addr.setPostalCode(postalCode);
                    addr.setSubAdminArea(adminArea2);

                    retList.add(addr);
                }
            } else if (STATUS_ZERO_RESULTS.equalsIgnoreCase(status)) {
                Log.w(TAG, LOG_STATUS_ZERO_RESULTS);
            } else if (STATUS_INVALID_REQUEST.equalsIgnoreCase(status)) {
                Log.w(TAG, LOG_STATUS_INVALID_REQUEST);
            } else if (STATUS_OVER_QUERY_LIMIT.equalsIgnoreCase(status)) {
                Log.w(TAG, LOG_STATUS_OVER_QUERY_LIMIT);
            } else if (STATUS_REQUEST_DENIED.equalsIgnoreCase(status)) {
                Log.w(TAG, LOG_STATUS_REQUEST_DENIED);
            } else if (STATUS_UNKNOWN_ERROR.equalsIgnoreCase(status)) {
                Log.w(TAG, LOG_STATUS_UNKNOWN_ERROR);
            }
        } catch (ClientProtocolException e) {
            Log.e(TAG, "Error calling Google geocode webservice.", e);
        } catch (IOException e) {
            Log.e(TAG, "Error calling Google geocode webservice.", e);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing Google geocode webservice response.", e);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally {
            // Closes the response's connection too.
            client.getConnectionManager().shutdown();
        }

        return retList;
    }

    /**
     * A network that is still connecting counts as connected.
     */
    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null) && netInfo.isConnectedOrConnecting();
    }

}
