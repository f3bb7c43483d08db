/*
 * Shows stored search records from a Realm collection as RecyclerView rows, each with the date,
 * time, distance and query text of one search plus a bookmark toggle. Binding a row wires its
 * three interactions. The toggle first asks a conditional listener whether another bookmark may be
 * added, then writes the checked flag and clears hasResult in a Realm transaction. Tapping the row
 * re-runs the search on the remote service from the last saved location, filters emergency offers
 * by distance, and either opens CompaniesActivity with the offers or marks the search as having no
 * result. Every Realm use opens the default instance and closes it before leaving.
 */
package eu.cylemex;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.FacebookSdk;

import eu.cylemex.models.CompanyOffer;
import eu.cylemex.models.SearchObject;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter for displaing the history of searches or the saved searches
 */
public class HistoryAdapter extends RealmRecyclerViewAdapter<SearchObject, HistoryAdapter.ViewHolder> {
    BaseActivity mActivity;

    /**
     * Constructor for the adapter
     *
     * @param activity the activity calling the adapter
     * @param data the data to be loaded
     */
    HistoryAdapter(BaseActivity activity, OrderedRealmCollection<SearchObject> data){
        // Passing true enables auto-update, so the adapter follows changes in the Realm
        // collection, such as bookmark writes, and refreshes rows without manual notify calls.
        super(data, true);
        mActivity = activity;
        setHasStableIds(true);
    }

    /**
     * Method to create the generic {@link RecyclerView} ViewHolder
     *
     * @param parent android.view.ViewGroup {@link ViewGroup} the parent View Group to be used for displaying the UI elements
     * @param viewType the view Type used to display the View;
     * @return return {@link RecyclerView.ViewHolder}
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_history_2,parent,false);
        return new ViewHolder(inflatedView);
    }

    /**
     * Method for Binding the cursor to the adapter and populating the ViewHolder
     *
     * @param holder {@link HistoryAdapter.ViewHolder}
     * @param position the position to display the view
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SearchObject search = getItem(position);
        holder.data = search;
        final Context context = holder.itemView.getContext();
        // Both formats use the device locale, so the month abbreviation follows the device
        // language.
        final SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        final SimpleDateFormat hf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        holder.mDate.setText(df.format(search.realmGet$date().getTime()));
        holder.mHour.setText(hf.format(search.realmGet$date().getTime()));
        // The stored distance is divided by 1000 and shown in parentheses with the km unit string.
        String distance =  "(" + search.realmGet$distance() / 1000 + context.getString(R.string.km) +")";
        holder.mDistance.setText(distance);
        holder.mQuery.setText(search.realmGet$what());
        // setChecked does not fire the click listener, so restoring the state here writes nothing
        // to Realm. The listeners below are replaced on every bind, so a recycled holder acts on
        // its current search.
        holder.mBookmark.setChecked(search.realmGet$checked());

        // The toggle runs this check before it handles a click, and a false return cancels the
        // click.
        holder.mBookmark.setConditionalClickListener(new ConditionallToggleButton.ConditionalButtonInterface() {
            @Override
            public boolean shouldPerfomClick() {
                Realm realm = Realm.getDefaultInstance();
                // Only turning a bookmark on is limited; unchecking is always allowed.
                if(!search.realmGet$checked()){
                    RealmResults results = realm.where(SearchObject.class).equalTo("checked",true).findAll();
                    // The count includes every checked search, so the click is refused once five
                    // or more are bookmarked. For example, with 5 checked, 5 > 4 shows the error
                    // and the toggle stays off.
                    if(results.size() > 4){
                        // The instance is closed before the early return as well as on the allowed
                        // path below.
                        realm.close();
                        mActivity.showMessage(R.drawable.ic_dialog_error,FacebookSdk.getApplicationContext().getString(R.string.you_can_not_add_other_favorites));
                        return false;
                    }
                }

                realm.close();
                return true;
            }
        });

        holder.mBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Realm realm = Realm.getDefaultInstance();
                // Writes to a managed Realm object must happen inside a transaction.
                realm.beginTransaction();
                search.setChecked(((ToggleButton)v).isChecked());
                // Any bookmark change clears hasResult, so the row loses its highlight.
                search.realmSet$hasResult(false);
                realm.commitTransaction();
                realm.close();
            }
        });

        // Rows are highlighted only when the search is both bookmarked and marked as having a
        // result; every other combination resets to white, which recycled rows need.
        if(search.realmGet$hasResult() && search.realmGet$checked()){
            holder.setBackground(ContextCompat.getColor(FacebookSdk.getApplicationContext(),R.color.background_for_history_items));
        }
        else{
            holder.setBackground(ContextCompat.getColor(FacebookSdk.getApplicationContext(),R.color.white));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading indicator is stopped only on a non-empty successful body or in
                // onFailure.
                mActivity.startLoading();
                Call<ArrayList<CompanyOffer>> caller;
                // When the search has computed subcategories they replace the query text. Either
                // way the search is centred on the last saved device location, not on the
                // coordinates stored in the search.
                if(search.getComputedSubcategories().isEmpty()){
                    caller = Cylemex.client.getCylemexService().search(Cylemex.preferenceHelper.getLastLocation().latitude,
                            Cylemex.preferenceHelper.getLastLocation().longitude,
                            search.realmGet$distance(),
                            search.realmGet$what());
                }
                else{
                    caller = Cylemex.client.getCylemexService().search(Cylemex.preferenceHelper.getLastLocation().latitude,
                            Cylemex.preferenceHelper.getLastLocation().longitude,
                            search.realmGet$distance(),
                            search.getComputedSubcategories());
                }

                // The call runs asynchronously, and Retrofit on Android delivers these callbacks
                // on the main thread, so they may update the UI directly.
                caller.enqueue(new Callback<ArrayList<CompanyOffer>>() {
                    @Override
                    public void onResponse(Call<ArrayList<CompanyOffer>> call, Response<ArrayList<CompanyOffer>> response) {
                        Realm realm = Realm.getDefaultInstance();
                        if(response.isSuccessful()){
                            // A null body and an empty list are both handled as no results in the
                            // else branch.
                            if(response.body() != null && response.body().size() > 0){
                                mActivity.stopLoading();
                                ArrayList<CompanyOffer> results = new ArrayList<>();
                                for(CompanyOffer offer : response.body()){
                                    // Only offers in the emergencies category are filtered by
                                    // distance; all other offers are added unconditionally.
                                    if(offer.categoryId.equals(CompanyOffer.CATEGORY_ID_EMERGENCIES)){
                                        // The reference point is the coordinates stored with the
                                        // search, unlike the device location sent in the request.
                                        Location searchLocation = new Location("searchLocation");
                                        searchLocation.setLatitude(search.realmGet$latitude());
                                        searchLocation.setLongitude(search.realmGet$longitude());

                                        Location emergencyLocation = new Location("emergencyLocation");
                                        emergencyLocation.setLatitude(offer.getLatitude());
                                        emergencyLocation.setLongitude(offer.getLongitude());

                                        // emergency companies are only kept within 10 km of the search location
                                        if(searchLocation.distanceTo(emergencyLocation) < 10000.0F){
                                            results.addAll(offer.flatten());
                                        }
                                        continue;
                                    }
                                    results.addAll(offer.flatten());
                                }

                                // This happens when every offer was an emergency offer outside the
                                // radius.
                                if(results.isEmpty()){
                                    realm.beginTransaction();
                                    search.realmSet$hasResult(false);
                                    realm.commitTransaction();
                                    realm.close();
                                    mActivity.showMessage(R.drawable.ic_dialog_error,mActivity.getResources().getString(R.string.error_no_results_found));
                                    // Returning here skips saveSearch below, so a search whose
                                    // offers were all filtered out is not saved again.
                                    return;
                                }
                                else{
                                    // The flattened offers are passed under the EXTRA_COMPANIES
                                    // key.
                                    Bundle args = new Bundle();
                                    args.putParcelableArrayList("EXTRA_COMPANIES", results);
                                    ActivityHelper.launch(mActivity, CompaniesActivity.class, args);
                                }
                            }
                            else{
                                realm.beginTransaction();
                                search.realmSet$hasResult(false);
                                realm.commitTransaction();
                                mActivity.showMessage(R.drawable.ic_dialog_error,context.getResources().getString(R.string.error_no_results_found));
                            }
                        }
                        else{
                            realm.beginTransaction();
                            search.realmSet$hasResult(false);
                            realm.commitTransaction();
                            mActivity.showMessage(R.drawable.ic_dialog_error,context.getResources().getString(R.string.error_no_results_found));
                        }
                        // Reached after opening the results and after both no-result branches, but
                        // not after the filtered-empty return.
                        saveSearch(search);
                        realm.close();
                    }

                    @Override
                    public void onFailure(Call<ArrayList<CompanyOffer>> call, Throwable t) {
                        // A network failure changes nothing in Realm and saves nothing. It only
                        // stops the loading indicator and shows the error.
                        mActivity.stopLoading(R.drawable.ic_dialog_error,context.getResources().getString(R.string.error_no_results_found));
                    }
                });
            }
        });
    }

    /**
     * Method used to save the search in {@link Realm}
     *
     * @param save the search to save
     */
    public void saveSearch(SearchObject save){
        // Uses its own Realm instance, separate from the caller's, and opens and closes it within
        // this call.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealm stores a copy of the object and runs inside the transaction begun above.
        realm.copyToRealm(save);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Class for the {@link RecyclerView}
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * Views are looked up once in the constructor so binding does not repeat findViewById.
         */
        private TextView mDate;
        private TextView mHour;
        private TextView mQuery;
        private TextView mDistance;
        private ConditionallToggleButton mBookmark;
        public RelativeLayout mBackground;
        /**
         * Set on every bind to the search shown in this row.
         */
        public SearchObject data;

        /**
         * Constructor of the ViewHolder
         * @param v the view
         */
        public ViewHolder(View v){
            super(v);
            mDate = (TextView)v.findViewById(R.id.date);
            mHour = (TextView)v.findViewById(R.id.hour);
            mQuery = (TextView)v.findViewById(R.id.query);
            mDistance = (TextView)v.findViewById(R.id.distance);
            // The colour indicator view whose background setBackground changes.
            mBackground = (RelativeLayout)v.findViewById(R.id.background_indicator);
            mBookmark = (ConditionallToggleButton) v.findViewById(R.id.bookmark);
        }

        /**
         * Method used to set the background of the view item
         * @param color compatible with android.support.v4.content.ContextCompat.getColor(FacebookSdk.getApplicationContext()
         */
        public void setBackground(int color){
            // Expects a resolved colour value, not a resource id, which is why callers pass it
            // through ContextCompat.getColor.
            mBackground.setBackgroundColor(color);
        }

    }
}
