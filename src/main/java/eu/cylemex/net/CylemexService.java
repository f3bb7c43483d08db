/*
 * Declares the REST endpoints as Retrofit calls whose paths resolve against the client's base URL.
 * Each method returns a Call that runs only when it is executed or enqueued. Gson parses the JSON
 * response into the declared type, and parameters are sent as query-string values or path
 * segments.
 */
package eu.cylemex.net;

import com.google.android.gms.maps.model.LatLng;

import eu.cylemex.models.Category;
import eu.cylemex.models.CompanyOffer;
import eu.cylemex.models.User;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CylemexService {

    // User API

    @GET("user/me")
    Call<User> me();

    /**
     * The Login object is serialised by Gson as the JSON request body.
     */
    @POST("user/login")
    Call<User> login(@Body User.Login login);

    // Category API

    @GET("category/getcategories")
    Call<ArrayList<Category>> categories();

    // Company API

    @GET("company/getcompanies")
    Call<ArrayList<CompanyOffer>> search(@Query("lat") double latitude, @Query("lng") double longitude,
                                         @Query("radius") int radius, @Query("q") String query);

    /**
     * This overload shares its endpoint with the free-text search above. It filters by subcategory
     * instead, and Retrofit repeats the parameter once per list element, so [3, 7] becomes
     * subcategories[]=3&subcategories[]=7.
     */
    @GET("company/getcompanies")
    Call<ArrayList<CompanyOffer>> search(@Query("lat") double latitude, @Query("lng") double longitude,
                                         @Query("radius") int radius, @Query("subcategories[]") ArrayList<Integer> subCategoryIds);

    @GET("company/getoffer")
    Call<CompanyOffer> getOffer(@Query("id") int id);

    // Emergency API

    @GET("emergency/{type}")
    Call<Void> emergency(@Path("type") String queryType, @Query("latitude") double latitude, @Query("longitude") double longitude);

    /**
     * The server's reply is read as a JSON boolean.
     */
    @GET("emergency/response")
    Call<Boolean> emergencyResponse(@Query("incident_id") int incidentId, @Query("response") boolean response);

    /**
     * The type string is sent as a query parameter here, whereas emergency() puts it into the
     * path.
     */
    @GET("emergency/pois")
    Call<ArrayList<LatLng>> emergencyPois(@Query("type") String queryType);

}
