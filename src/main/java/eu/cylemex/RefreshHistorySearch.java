/*
 * Re-runs every search the user has checked, stored in Realm, against the last known location, and
 * gathers the answers into one CompanyOffersRefreshEvent posted on the EventBus. refresh stamps
 * each checked search with the location, then queues one asynchronous search call per search; each
 * callback records whether that search returned results and counts itself off through the shared
 * indicator. The static wip flag blocks a new refresh while calls are pending, and
 * checkedItemsWithResults is the count the profile badge reads.
 */
package eu.cylemex;

import eu.cylemex.models.CompanyOffer;
import eu.cylemex.models.SearchObject;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RefreshHistorySearch {
    /**
     * Set true once a call is queued and cleared only when the last answer posts the event; while
     * true, refresh returns without doing anything.
     */
    static boolean wip = false;
    /**
     * Number of answers received so far; each callback compares it with size-1 before
     * incrementing, so the answer that finds them equal is treated as the last.
     */
    static int indicator;
    static RealmResults<SearchObject> searchObjects;
    static CompanyOffersRefreshEvent event;
    private static int checkedItemsWithResults = 0;

    public static void refresh() {
        // Example with three checked searches: the answers see indicator 0, 1 and 2 in turn, and
        // the third, seeing 2 == 3-1, clears wip and posts the event.
        if (!wip) {
            checkedItemsWithResults = 0;
            event = (new CompanyOffersRefreshEvent());

            indicator = 0;
            // Without a last location nothing is queried and no event is posted, while the count
            // reset above stays at zero.
            if (Cylemex.preferenceHelper.getLastLocation() != null) {
                final Realm realm = Realm.getDefaultInstance();
                searchObjects = realm.where(SearchObject.class).equalTo("checked", true).findAll();
                if (searchObjects.size() > 0) {
                    for (final SearchObject searchObject : searchObjects) {
                        if (searchObject != null) {
                            // Realm objects can only be changed inside a transaction, and the
                            // write must come before the call is built because the call reads the
                            // coordinates back from the object.
                            realm.beginTransaction();
                            searchObject.realmSet$longitude(Cylemex.preferenceHelper.getLastLocation().longitude);
                            searchObject.realmSet$latitude(Cylemex.preferenceHelper.getLastLocation().latitude);
                            realm.commitTransaction();

                            final Call<ArrayList<CompanyOffer>> call;
                            // A search without computed subcategories is sent with its free-text
                            // field; otherwise the subcategory list is sent instead.
                            if (searchObject.getComputedSubcategories().isEmpty()) {
                                call = Cylemex.client.getCylemexService().search(
                                        searchObject.realmGet$latitude(),
                                        searchObject.realmGet$longitude(),
                                        searchObject.realmGet$distance(),
                                        searchObject.realmGet$what());
                            } else {
                                call = Cylemex.client.getCylemexService().search(
                                        searchObject.realmGet$latitude(),
                                        searchObject.realmGet$longitude(),
                                        searchObject.realmGet$distance(),
                                        searchObject.getComputedSubcategories());
                            }

                            wip = true;

                            call.enqueue(new Callback<ArrayList<CompanyOffer>>() {
                                @Override
                                public void onResponse(Call<ArrayList<CompanyOffer>> call, Response<ArrayList<CompanyOffer>> response) {
                                    if (response.isSuccessful()) {
                                        if (response.body() != null && response.body().size() > 0) {
                                            // Only answers with a non-empty body count toward the
                                            // badge.
                                            checkedItemsWithResults += 1;
                                            final ArrayList<CompanyOffer> offers = new ArrayList<>();

                                            for (CompanyOffer companyWithOffers : response.body()) {
                                                offers.addAll(companyWithOffers.flatten());
                                            }


                                            final Realm realm = Realm.getDefaultInstance();
                                            realm.beginTransaction();
                                            // The search is marked as having results and written
                                            // back with copyToRealm before its companies are added
                                            // to the shared event.
                                            searchObject.realmSet$hasResult(true);
                                            realm.copyToRealm(searchObject);
                                            realm.commitTransaction();
                                            realm.close();
                                            event.addList(response.body());
                                            // post the collected event once the last search has answered
                                            if (indicator == searchObjects.size()-1) {
                                                wip = false;
                                                EventBus.getDefault().post(event);
                                            }

                                        } else {
                                            final Realm realm = Realm.getDefaultInstance();
                                            realm.beginTransaction();
                                            // Successful answers with an empty or missing body
                                            // mark the search as having no result and add nothing
                                            // to the event.
                                            searchObject.realmSet$hasResult(false);
                                            realm.copyToRealm(searchObject);
                                            realm.commitTransaction();
                                            realm.close();
                                                if (indicator == searchObjects.size()-1) {
                                                    wip = false;
                                                    EventBus.getDefault().post(event);
                                                }

                                        }
                                    } else if (indicator == searchObjects.size()-1) {
                                        // An error answer still counts, so the last one posts.
                                        wip = false;
                                        EventBus.getDefault().post(event);
                                    }
                                    indicator++;
                                }

                                @Override
                                public void onFailure(Call<ArrayList<CompanyOffer>> call, Throwable t) {
                                    // A failed call counts as answered too, so the event is
                                    // posted and wip cleared once the last search has answered.
                                    if (indicator == searchObjects.size()-1) {
                                        wip = false;
                                        EventBus.getDefault().post(event);
                                    }
                                    indicator++;
                                }
                            });
                        }
                    }
                } else {
                    // With no checked searches an empty event is posted at once, so listeners
                    // still get an answer.
                    EventBus.getDefault().post(new CompanyOffersRefreshEvent());
                    checkedItemsWithResults = 0;
                    realm.close();
                }
            }
        }

    }

    /**
     * Read by ProfileFragment; the value grows as answers arrive, so a read during a refresh can
     * give a partial count.
     */
    public static int getCheckedItemsWithResults (){
        return checkedItemsWithResults;
    }
}
