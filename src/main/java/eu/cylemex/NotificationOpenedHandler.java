/*
 * Turns a tapped push notification into a screen. An offer payload is fetched from the server and
 * opened in CompanyDetailsActivity, and an emergency payload is packed into a Bundle and opened in
 * MapForNotificationsActivity. notificationOpened drives both paths from the notification's
 * additionalData. The offer path finishes later in a Retrofit callback, while the emergency path
 * starts its activity at once. The fields hold the values of the latest notification handled, and
 * each call overwrites them. Payloads that fit neither shape open nothing.
 */
package eu.cylemex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import eu.cylemex.models.CompanyOffer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler
{
    /**
     * Set only inside the Retrofit callback, so it keeps its previous value until the server
     * answers.
     */
    CompanyOffer offer;

    int offerId;

    Context applicationContext;

    // latlang for emergency
    LatLng latLang;

    String address;

    String incident;

    String kind;

    int incident_id;

    /**
     * The stored context is used to start activities, which is why both paths add
     * FLAG_ACTIVITY_NEW_TASK: a context that is not an activity cannot start one without it.
     */
    public NotificationOpenedHandler(Context appCont)
    {
        applicationContext = appCont;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result)
    {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;

        try
        {
            // A push without additional data opens nothing. A payload lacking "type" makes
            // getString throw, and the catch below only logs it, so that payload opens nothing
            // either.
            if (data != null)
            {
                // Check if this is an offer
                if (data.getString("type").equals("offer") && data.has("offer_id"))
                {
                    offerId = data.getInt("offer_id");


                    // enqueue runs the request asynchronously, so notificationOpened returns
                    // before the offer arrives.
                    Call<CompanyOffer> call = Cylemex.client.getCylemexService().getOffer(offerId);

                    call.enqueue(new Callback<CompanyOffer>()
                    {
                        @Override
                        public void onResponse(Call<CompanyOffer> call, Response<CompanyOffer>
                                response)
                        {
                            // Flatten the categories
                            if (response.body() != null)
                            {
                                // Retrofit leaves the body null for non-success responses, so
                                // those responses open no screen.
                                offer = response.body().flattenSingle();
                                Intent intent = new Intent(applicationContext, CompanyDetailsActivity
                                        .class);
                                intent.putExtra(CompanyDetailsActivity.EXTRA_COMPANY, offer);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                applicationContext.startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(Call<CompanyOffer> call, Throwable t)
                        {
                            // Nothing opens; the failure is logged like a bad payload below.
                            t.printStackTrace();
                        }
                    });
                }
                // If not offer then emergecy
                else if (data.getString("type").equals("emergency") && data.has("latitude") && data.has
                        ("longitude") && data.has("kind") && data.has("incident_id"))
                {
                    // Create a global variable to keep latlan,address and incident
                    // later on in mapforNotification get those values
                    latLang = new LatLng(data.getDouble("latitude"), data.getDouble("longitude"));

                    // set incident_id
                    incident_id = data.getInt("incident_id");

                    // set incident_kind
                    kind = data.getString("kind");

                    // Search form the data payraod the name of the device language if it is not found
                    // use a default language
                    if (data.has(Locale.getDefault().getLanguage()))
                    {
                        // The device language code picks the object that holds the localized
                        // texts. A missing "address" or "emergency_title" key in that object
                        // throws, which cancels the whole emergency path.
                        address = data.getJSONObject(Locale.getDefault().getLanguage()).getString
                                ("address");
                        incident = data.getJSONObject(Locale.getDefault().getLanguage()).getString
                                ("emergency_title");
                    }
                    else
                    {
                        // Without an object for the device language, the "en" object is required.
                        // If it is also absent, the JSONException is only logged and nothing
                        // opens.
                        address = data.getJSONObject("en").getString("address");
                        incident = data.getJSONObject("en").getString("emergency_title");
                    }

                    // Create a bundle to save values
                    Bundle emergencyData = new Bundle();
                    emergencyData.putParcelable("EXTRA_LATLANG", latLang);
                    emergencyData.putString("EXTRA_ADDRESS", address);
                    emergencyData.putString("EXTRA_INCIDENT", incident);
                    emergencyData.putInt("EXTRA_INCIDENT_ID", incident_id);
                    emergencyData.putString("EXTRA_INCIDENT_KIND", kind);
                    emergencyData.putInt("EXTRA_NOTIFICATION_ID", result.notification.androidNotificationId);

                    Intent intent = new Intent(applicationContext, MapForNotificationsActivity.class);

                    // pass bundle to the intent
                    intent.putExtra("EXTRA_EMERGENCY", emergencyData);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    applicationContext.startActivity(intent);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }
}
