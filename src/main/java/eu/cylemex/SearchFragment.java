/*
 * Builds the search screen: the user picks a location through a map screen, enters a text query or
 * picks subcategories, and chooses a radius from a fixed list, then a search request opens a
 * results list. onCreateView inflates the view once and caches it in mView, restores saved state,
 * and only then wires the listeners, while onActivityResult takes the picks from the map and
 * categories screens. Searches build a SearchObject, enqueue a Retrofit call, filter and flatten
 * the returned companies, launch CompaniesActivity and store the search through Realm.
 * searchPoint, mSelectedDistancePosition, searchText, selectedSubcategories and the two from*
 * flags are shared by all these paths and decide which request is sent.
 */
package eu.cylemex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.maps.model.LatLng;

import eu.cylemex.models.CompanyOffer;
import eu.cylemex.models.SearchObject;
import eu.cylemex.models.Subcategory;

import io.realm.Realm;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the starting LatLng; onCreateView reads it back
     * into searchPoint.
     */
    private static final String ARG_MY_LOCATION = "ARG_MY_LOCATION";
    /**
     * Used both as the saved-state key for searchPoint and as the extra handed to the map screen,
     * so one key serves both directions.
     */
    static final String EXTRA_PREVIOUS_LATLONG_INPUT = "EXTRA_PREVIOUS_LATLONG_INPUT";
    static final String EXTRA_PREVIOUS_DISTANCE = "EXTRA_PREVIOUS_DISTANCE";
    static final String EXTRA_PREVIOUS_QUERY = "EXTRA_PREVIOUS_QUERY";
    /**
     * Also used both for saved state and as the extra handed to the categories screen with the
     * current selection.
     */
    static final String EXTRA_PREVIOUS_SELECTED_CATEGORIES = "EXTRA_PREVIOUS_SELECTED_CATEGORIES";
    ImageView logo;
    /**
     * Mirrors the what field on every edit (see onTextChanged) and is the query sent by text
     * searches.
     */
    String searchText;
    /**
     * Keys read from results: EXTRA_CATEGORIES from the categories screen, the address keys and
     * EXTRA_LATLONG from the map screen.
     */
    static final String EXTRA_CATEGORIES = "EXTRA_CATEGORIES";
    static final String EXTRA_ADRESS = "EXTRA_ADRESS";
    static final String EXTRA_ADDRESS_SHORT="EXTRA_ADDRESS_SHORT";
    /**
     * Full address built by joining every address line; mAdressShort holds only the first line and
     * is the one stored in each SearchObject and in saved state.
     */
    String mAdress;
    String mAdressShort;
    /**
     * Coordinate searched around. It may come from the stored last location, the fragment
     * argument, saved state or a map pick; when null at search time a fixed fallback point is
     * used.
     */
    LatLng searchPoint;
    private Context mContext;
    TextInputEditText whatInputEditText, whereInputEditText;
    TextInputLayout whatInputEditTextContainer, whereInputEditTextContainer;
    TextView mDistanceButton,mCategoriesButton;
    private Activity mActivity;
    static final String EXTRA_LATLONG = "EXTRA_LATLONG";
    static final String EXTRA_BACK_TO_MAIN = "EXTRA_BACK_TO_MAIN";
    View mView;
    /**
     * Request codes that onActivityResult uses to tell a map result from a categories result.
     */
    private int RC_MAPS = 100, RC_CATEGORIES = 101;
    /**
     * One index into both R.array.distances (labels) and R.array.distance_values (radius values),
     * so the two arrays have to line up entry by entry.
     */
    private int mSelectedDistancePosition=0;
    String[] mDistances;
    /**
     * Null until the what field is edited or categories are picked; edits outside category mode
     * replace it with an empty list.
     */
    ArrayList<Subcategory> selectedSubcategories;
    /**
     * fromMapResult is true between onStart and onResume and makes both focus listeners skip their
     * action; fromCategoryResult is true while the what field shows a category label, which makes
     * the search button send subcategory ids instead of text.
     */
    boolean fromMapResult = false, fromCategoryResult = false;
    /**
     * Latest search built; each callback captures its own copy in a final local.
     */
    SearchObject search;
    Button searchButton;

    /**
     * Only the location is passed in; radius, query and categories start empty and come from the
     * user or saved state.
     */
    public static SearchFragment newInstance(LatLng myLocation) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_MY_LOCATION, myLocation);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework calls this every time a view is returned, so the pulse restarts even when
     * onCreateView hands back the cached mView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //make the logo change in size!
        view.findViewById(R.id.logo).startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.pulse));

    }

    /**
     * Inflation and restoration run only while mView is null; later calls return the same view
     * with its text and listeners kept, and a savedInstanceState passed then is not read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_search, container, false);
            // Application context from FacebookSdk, used for resources and the connectivity check
            // so they don't depend on the fragment being attached.
            mContext = FacebookSdk.getApplicationContext();
            mActivity = getActivity();

            if (searchPoint == null) {
                requestLastPos();
            }

            logo = (ImageView) mView.findViewById(R.id.logo);

            whereInputEditText = (TextInputEditText) mView.findViewById(R.id.where);
            whatInputEditText = (TextInputEditText) mView.findViewById(R.id.what_item);
            // Without a key listener the where field takes no typing; it still takes focus, and
            // focus is what opens the map screen.
            whereInputEditText.setKeyListener(null);

            whatInputEditTextContainer = (TextInputLayout) mView.findViewById(R.id.what_container);

            whereInputEditTextContainer = (TextInputLayout) mView.findViewById(R.id.where_container);

            
            // Needs arguments set as newInstance does; getArguments() would be null for a fragment
            // created any other way.
            searchPoint = getArguments().getParcelable(ARG_MY_LOCATION);
            final LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
            boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Only on a fresh start does GPS state pick the where label; with GPS off the field
            // stays empty, and the search button then refuses with the location-empty message
            // until a map pick fills it.
            if(savedInstanceState == null) {
                if (! statusOfGPS ) {
                    whereInputEditText.setText(null);
                } else {
                    whereInputEditText.setText(R.string.my_location);
                }
            }


            mDistanceButton = (TextView) mView.findViewById(R.id.distance_button);
            mCategoriesButton = (TextView) mView.findViewById(R.id.categories_button);
            searchButton = (Button) mView.findViewById(R.id.search_button);

            // Puts initial focus on the button rather than on either input.
            searchButton.requestFocus();


            // Saved state holds either a query or a category list, matching onSaveInstanceState;
            // the query wins when present.
            if (savedInstanceState != null) {
                searchPoint = savedInstanceState.getParcelable(EXTRA_PREVIOUS_LATLONG_INPUT);
                mSelectedDistancePosition=savedInstanceState.getInt(EXTRA_PREVIOUS_DISTANCE);
                mAdressShort=savedInstanceState.getString(EXTRA_ADDRESS_SHORT);
                if (savedInstanceState.getString(EXTRA_PREVIOUS_QUERY) != null){
                    searchText = savedInstanceState.getString(EXTRA_PREVIOUS_QUERY);
                    fromCategoryResult = false;
                    // Text set here lands before setUpInputEditTexts attaches the TextWatcher, so
                    // it does not reset selectedSubcategories.
                    whatInputEditText.setText(searchText);
                }else{
                    if (savedInstanceState.getParcelableArrayList(EXTRA_PREVIOUS_SELECTED_CATEGORIES) != null &&
                            ! savedInstanceState.getParcelableArrayList(EXTRA_PREVIOUS_SELECTED_CATEGORIES).isEmpty()){
                        String subcategories = new String();
                        selectedSubcategories=savedInstanceState.getParcelableArrayList(EXTRA_PREVIOUS_SELECTED_CATEGORIES);
                        // Label rule: one subcategory shows its name; three show "3 " followed by
                        // the placeholder string. An empty list never gets here because of the
                        // isEmpty check above.
                        if (selectedSubcategories.size() == 1) {
                            subcategories = selectedSubcategories.get(0).getName();
                        } else if (selectedSubcategories.size() > 1) {
                            subcategories = selectedSubcategories.size() + " " + mContext.getResources().getString(R.string.placeholder_categories);
                        }
                        // Set before the text so the field is marked as showing a category label.
                        fromCategoryResult = true;
                        whatInputEditText.setText(subcategories);
                    }
                }

            }

            // Wiring comes after restoration, so the distance label shows the restored index and
            // restored texts trigger no listener.
            setUpDistanceButton();
            setUpCategoriesButton();
            setUpInputEditTexts();
            setUpSearchButton();
            setUpKeyboardButton();
        }
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onResume: focus changes that arrive while the fragment is starting are
        // ignored by the focus listeners.
        fromMapResult = true;
    }


    @Override
    public void onResume() {
        super.onResume();
        fromMapResult = false;
        RefreshHistorySearch.refresh();
    }

    /**
     * Keyboard search action on the what field sends only a text query with searchText; it does
     * not check the where field or use selected subcategories.
     */
    protected void setUpKeyboardButton() {
        whatInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every path returns false, so the action is not marked as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (! isOnline()){
                        Toast.makeText(getContext(), getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
                    } else {

                        // Empty query: nothing is sent and no loading is shown.
                        if (whatInputEditText.getText().length() == 0) {
                            return false;
                        } else {
                            startLoading();
                            Call<ArrayList<CompanyOffer>> call;

                            if (searchPoint != null) {
                                // Radius is distance_values at the chosen index; with index 0 the
                                // first value is sent, the same number stored in the SearchObject.
                                search = new SearchObject(searchPoint.latitude, searchPoint.longitude, mContext.getResources().getIntArray(R.array.distance_values)[mSelectedDistancePosition], searchText,mAdressShort);

                                call = Cylemex.client.getCylemexService().search(searchPoint.latitude, searchPoint.longitude, mContext.getResources().getIntArray(R.array.distance_values)[mSelectedDistancePosition], searchText);

                            } else {
                                // No point known: the fixed fallback coordinates are used and also
                                // written to searchPoint, so later searches reuse them.
                                search = new SearchObject(39.553563, 21.7624583, mContext.getResources().getIntArray(R.array.distance_values)[mSelectedDistancePosition], searchText,mAdressShort);
                                searchPoint=new LatLng(39.553563,21.7624583);

                                call = Cylemex.client.getCylemexService().search(searchPoint.latitude, searchPoint.longitude, mContext.getResources().getIntArray(R.array.distance_values)[mSelectedDistancePosition], searchText);
                            }
                            // The callbacks keep this search's own object, even if a later search
                            // replaces the field.
                            final SearchObject search = SearchFragment.this.search;
                            // Asynchronous; Retrofit delivers both callbacks on the main thread,
                            // where the UI calls below are made.
                            call.enqueue(new Callback<ArrayList<CompanyOffer>>() {
                                @Override
                                public void onResponse(Call<ArrayList<CompanyOffer>> call, Response<ArrayList<CompanyOffer>> response) {

                                    if (response.isSuccessful()) {
                                        // A non-empty body ends loading silently; an empty body or
                                        // an error status goes to showMessage instead.
                                        if (response.body() != null && response.body().size() > 0) {

                                            stopLoading();
                                            search.realmSet$hasResult(true);
                                            ArrayList<CompanyOffer> flattenOffers = new ArrayList<>();

                                            for (CompanyOffer companyWithOffers : response.body()) {
                                                // Municipality and emergency entries are kept only
                                                // within 10,000 m of the search point, measured by
                                                // Location.distanceTo in metres; one 12 km away is
                                                // dropped, while all other categories are kept at
                                                // any distance.
                                                if (companyWithOffers.categoryId.equals(CompanyOffer.CATEGORY_ID_MUNICIPALITY) || companyWithOffers.categoryId.equals(CompanyOffer.CATEGORY_ID_EMERGENCIES)) {

                                                    Location searchLocation = new Location("searchLocation");
                                                    searchLocation.setLatitude(search.realmGet$latitude());
                                                    searchLocation.setLongitude(search.realmGet$longitude());

                                                    Location emergencyLocation = new Location("emergencyLocation");
                                                    emergencyLocation.setLatitude(companyWithOffers.getLatitude());
                                                    emergencyLocation.setLongitude(companyWithOffers.getLongitude());

                                                    if (searchLocation.distanceTo(emergencyLocation) < 10000) {
                                                        flattenOffers.addAll(companyWithOffers.flatten());
                                                    }

                                                } else {
                                                    flattenOffers.addAll(companyWithOffers.flatten());
                                                }

                                            }
                                            // Filtering can remove everything; this returns before
                                            // saveSearch, so that outcome is not stored.
                                            if (flattenOffers.isEmpty()) {
                                                search.realmSet$hasResult(false);
                                                showMessage(R.drawable.ic_dialog_error, mContext.getResources().getString(R.string.error_no_results_found));
                                                return;
                                            }

                                            Bundle extras = new Bundle();

                                            extras.putParcelableArrayList("EXTRA_COMPANIES", flattenOffers);

                                            // The response may arrive after the fragment is
                                            // detached, when getActivity() would be null.
                                            if (isAdded()) {
                                                ActivityHelper.launch(getActivity(), CompaniesActivity.class, extras);
                                            }
                                        } else {
                                            search.realmSet$hasResult(false);
                                            showMessage(R.drawable.ic_dialog_error, mContext.getResources().getString(R.string.error_no_results_found));
                                        }
                                    } else {
                                        search.realmSet$hasResult(false);
                                        showMessage(R.drawable.ic_dialog_error, mContext.getResources().getString(R.string.error_no_results_found));
                                    }
                                    // Reached for a launched result, an empty body and an error
                                    // status, each with its hasResult flag set above.
                                    saveSearch(search);
                                }

                                @Override
                                public void onFailure(Call<ArrayList<CompanyOffer>> call, Throwable t) {
                                    // Network failure: marked without result, stored, and the
                                    // loading ends with the error message.
                                    search.realmSet$hasResult(false);
                                    saveSearch(search);
                                    stopLoading(R.drawable.ic_dialog_error, mContext.getResources().getString(R.string.error_no_results_found));
                                }
                            });


                            return false;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Checks run in order: network, where text, what text, then category state; the first that
     * fails shows its message and stops. fromCategoryResult then picks an id search or a text
     * search.
     */
    protected void setUpSearchButton() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (! isOnline()){
                    Toast.makeText(getContext(), getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
                } else if (whereInputEditText.getText().length() == 0) {
                    Toast.makeText(getContext(), getString(R.string.error_location_empty), Toast.LENGTH_SHORT).show();
                } else if (whatInputEditText.getText().length() == 0) {
                    Toast.makeText(getContext(), getString(R.string.error_categories_empty), Toast.LENGTH_SHORT).show();
                } else if (selectedSubcategories==null || (selectedSubcategories.isEmpty() && fromCategoryResult ) ) {
                    Toast.makeText(getContext(), getString(R.string.error_categories_empty), Toast.LENGTH_SHORT).show();
                } else if (fromCategoryResult) {
                    startLoading();

                    // The request and the stored SearchObject carry the ids converted to Integer,
                    // not the subcategory objects.
                    ArrayList<Integer> ids = new ArrayList<>();
                    for (Subcategory subcategory : selectedSubcategories) {
                        ids.add(Integer.valueOf(subcategory.id));
                    }
                    Call<ArrayList<CompanyOffer>> call;
                    if (searchPoint != null) {
                        search = new SearchObject(searchPoint.latitude, searchPoint.longitude, mContext.getResources().getIntArray(R.array.distance_values)[mSelectedDistancePosition], ids, mAdressShort);
                        call = Cylemex.client.getCylemexService().search(searchPoint.latitude, searchPoint.longitude, mContext.getResources().getIntArray(R.array.distance_values)[mSelectedDistancePosition], ids);
                    } else {
                        // Unlike the text branches, searchPoint stays null here; the request reads
                        // coordinates and radius back from the SearchObject.
                        search = new SearchObject(39.553563, 21.7624583, mContext.getResources().getIntArray(R.array.distance_values)[mSelectedDistancePosition], ids,mAdressShort);
                        call = Cylemex.client.getCylemexService().search(search.realmGet$latitude(), search.realmGet$longitude(), search.realmGet$distance(), ids);
                    }


                    final SearchObject search = SearchFragment.this.search;
                    call.enqueue(new Callback<ArrayList<CompanyOffer>>() {
                        @Override
                        public void onResponse(Call<ArrayList<CompanyOffer>> call, Response<ArrayList<CompanyOffer>> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null && response.body().size() > 0) {
                                    search.realmSet$hasResult(true);
                                    stopLoading();
                                    ArrayList<CompanyOffer> flattenOffers = new ArrayList<>();

                                    for (CompanyOffer companyWithOffers : response.body()) {
                                        // In this branch only emergency entries are filtered by
                                        // the 10,000 m distance; municipality entries are kept at
                                        // any distance.
                                        if(companyWithOffers.categoryId.equals(CompanyOffer.CATEGORY_ID_EMERGENCIES)){
                                            Location searchLocation = new Location("searchLocation");
                                            searchLocation.setLatitude(search.realmGet$latitude());
                                            searchLocation.setLongitude(search.realmGet$longitude());

                                            Location emergencyLocation = new Location("emergencyLocation");
                                            emergencyLocation.setLatitude(companyWithOffers.getLatitude());
                                            emergencyLocation.setLongitude(companyWithOffers.getLongitude());

                                            if(searchLocation.distanceTo(emergencyLocation)<10000){
                                                flattenOffers.addAll(companyWithOffers.flatten());
                                            }

                                        }else{
                                            flattenOffers.addAll(companyWithOffers.flatten());
                                        }
                                    }
                                    if (flattenOffers.isEmpty()) {
                                        search.realmSet$hasResult(false);
                                        showMessage(R.drawable.ic_dialog_error, mContext.getResources().getString(R.string.error_no_results_found));

                                        return;
                                    }

                                    Bundle extras = new Bundle();

                                    extras.putParcelableArrayList("EXTRA_COMPANIES", flattenOffers);

                                    if (isAdded()) {
                                        ActivityHelper.launch(getActivity(), CompaniesActivity.class, extras);
                                    }
                                } else {
                                    search.realmSet$hasResult(false);
                                    showMessage(R.drawable.ic_dialog_error, mContext.getResources().getString(R.string.error_no_results_found));
                                }
                            } else {
                                search.realmSet$hasResult(false);
                                showMessage(R.drawable.ic_dialog_error, mContext.getResources().getString(R.string.error_no_results_found));
                            }
                            saveSearch(search);
                        }

                        @Override
                        public void onFailure(Call<ArrayList<CompanyOffer>> call, Throwable t) {
                            stopLoading(R.drawable.ic_dialog_error, mContext.getResources().getString(R.string.error_no_results_found));
                        }
                    });

                } else {
                    // Text search, identical to the keyboard path; searchText holds whatever the
                    // field last showed.
                    startLoading();
                    Call<ArrayList<CompanyOffer>> call;
                    if (searchPoint != null) {
                        search = new SearchObject(searchPoint.latitude, searchPoint.longitude, mContext.getResources().getIntArray(R.array.distance_values)[mSelectedDistancePosition], searchText,mAdressShort);
                        call = Cylemex.client.getCylemexService().search(searchPoint.latitude, searchPoint.longitude, mContext.getResources().getIntArray(R.array.distance_values)[mSelectedDistancePosition], searchText);
                    } else {
                        search = new SearchObject(39.553563, 21.7624583, mContext.getResources().getIntArray(R.array.distance_values)[mSelectedDistancePosition], searchText,mAdressShort);
                        searchPoint=new LatLng(39.553563,21.7624583);
                        call = Cylemex.client.getCylemexService().search(searchPoint.latitude, searchPoint.longitude, mContext.getResources().getIntArray(R.array.distance_values)[mSelectedDistancePosition], searchText);
                    }

                    final SearchObject search = SearchFragment.this.search;
                    call.enqueue(new Callback<ArrayList<CompanyOffer>>() {
                        @Override
                        public void onResponse(Call<ArrayList<CompanyOffer>> call, Response<ArrayList<CompanyOffer>> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null && response.body().size() > 0) {

                                    stopLoading();
                                    search.realmSet$hasResult(true);
                                    ArrayList<CompanyOffer> flattenOffers = new ArrayList<>();

                                    for (CompanyOffer companyWithOffers : response.body()) {
                                        if(companyWithOffers.categoryId.equals(CompanyOffer.CATEGORY_ID_MUNICIPALITY) || companyWithOffers.categoryId.equals(CompanyOffer.CATEGORY_ID_EMERGENCIES)){
                                            Location searchLocation = new Location("searchLocation");
                                            searchLocation.setLatitude(search.realmGet$latitude());
                                            searchLocation.setLongitude(search.realmGet$longitude());

                                            Location emergencyLocation = new Location("emergencyLocation");
                                            emergencyLocation.setLatitude(companyWithOffers.getLatitude());
                                            emergencyLocation.setLongitude(companyWithOffers.getLongitude());

                                            if(searchLocation.distanceTo(emergencyLocation)<10000){
                                                flattenOffers.addAll(companyWithOffers.flatten());
                                            }

                                        }else{
                                            flattenOffers.addAll(companyWithOffers.flatten());
                                        }
                                    }
                                    if (flattenOffers.isEmpty()) {
                                        search.realmSet$hasResult(false);
                                        showMessage(R.drawable.ic_dialog_error, mContext.getResources().getString(R.string.error_no_results_found));
                                        return;
                                    }

                                    Bundle extras = new Bundle();

                                    extras.putParcelableArrayList("EXTRA_COMPANIES", flattenOffers);

                                    if (isAdded()) {
                                        ActivityHelper.launch(getActivity(), CompaniesActivity.class, extras);
                                    }
                                } else {
                                    search.realmSet$hasResult(false);
                                    showMessage(R.drawable.ic_dialog_error, mContext.getResources().getString(R.string.error_no_results_found));
                                }
                            } else {
                                search.realmSet$hasResult(false);
                                showMessage(R.drawable.ic_dialog_error, mContext.getResources().getString(R.string.error_no_results_found));
                            }
                            saveSearch(search);
                        }

                        @Override
                        public void onFailure(Call<ArrayList<CompanyOffer>> call, Throwable t) {
                            search.realmSet$hasResult(false);
                            saveSearch(search);
                            stopLoading(R.drawable.ic_dialog_error, mContext.getResources().getString(R.string.error_no_results_found));
                        }
                    });

                }
            }
        });
    }
    /**
     * Sends the current selection, if any, to the categories screen; the pick returns through
     * onActivityResult with RC_CATEGORIES.
     */
    protected void setUpCategoriesButton(){
        mCategoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                if (selectedSubcategories != null){
                    extras.putParcelableArrayList(EXTRA_PREVIOUS_SELECTED_CATEGORIES,selectedSubcategories);
                }
                ActivityHelper.launchForResult(SearchFragment.this,  CategoriesActivity.class, extras, RC_CATEGORIES, Activity.RESULT_OK);
            }
        });
    }

    /**
     * Sets the label from the saved index, so a restored distance shows at once. Choosing a radius
     * needs a user from getUser; otherwise the user is offered the login screen.
     */
    protected void setUpDistanceButton(){
        mDistances = mContext.getResources().getStringArray(R.array.distances);
        mDistanceButton.setText(mDistances[mSelectedDistancePosition]);
        mDistanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Cylemex.preferenceHelper.getUser() != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.select_radius);

                    // The index changes on each tap in the list, before OK is pressed; OK only
                    // refreshes the label, so a dismissed dialog can still leave a new radius for
                    // the next search.
                    builder.setSingleChoiceItems(mDistances, mSelectedDistancePosition, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mSelectedDistancePosition=i;
                        }
                    });
                    // Set up the buttons
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int position) {
                            if (mDistances != null){
                                mDistanceButton.setText(mDistances[mSelectedDistancePosition]);
                            }
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {

                    final Bundle extras = new Bundle();
                    // Tells the login screen to return to the main screen afterwards.
                    extras.putBoolean(EXTRA_BACK_TO_MAIN,true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.please_login_first);

                    // Set up the buttons
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityHelper.launch(getActivity(), LoginActivity.class, extras);
                        }
                    });

                    // Cancel only closes the dialog.
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    /**
     * Focus on where opens the map; focus on what clears the field and leaves category mode; the
     * TextWatcher keeps searchText and the subcategory list in step with edits.
     */
    protected void setUpInputEditTexts() {

        whereInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The point is passed only when known, so the map screen gets no extra on a fresh
                // start without a location.
                if (hasFocus && ! fromMapResult) {
                    Bundle extras = new Bundle();
                    if (searchPoint != null){
                        extras.putParcelable(EXTRA_PREVIOUS_LATLONG_INPUT, searchPoint);
                    }

                    ActivityHelper.launchForResult(SearchFragment.this, MapsActivity.class, extras, RC_MAPS,
                            Activity.RESULT_OK);

                }
                // Reset after every focus change, gained or lost, so the skip set in onStart
                // covers just one change.
                fromMapResult = false;

            }
        });

        whatInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Order matters: fromCategoryResult is cleared before setText(null), so
                // beforeTextChanged sees false and replaces the selection with an empty list.
                if (hasFocus && ! fromMapResult) {
                    fromCategoryResult = false;
                    whatInputEditText.setText(null);

                }
            }
        });

        whatInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // In category mode the label set by onActivityResult keeps the chosen list; any
                // other edit starts a fresh empty list, which also makes selectedSubcategories
                // non-null.
                if (! fromCategoryResult) {
                    fromCategoryResult = false;
                    selectedSubcategories = new ArrayList<>();

                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for every change, including labels set in code, so searchText always equals
                // the field's current text.
                searchText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    /**
     * Asks Cylemex to refresh the stored position, then copies preferenceHelper's last location
     * into searchPoint.
     */
    public void requestLastPos(){

        Cylemex.refreshLastPos(FacebookSdk.getApplicationContext());


        searchPoint= Cylemex.preferenceHelper.getLastLocation();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Map result with OK: both extras are needed; with only one, nothing changes except the
        // focus being cleared.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_MAPS) {
            // clearFocus fires the where focus listener with hasFocus false, which only resets
            // fromMapResult.
            whereInputEditText.clearFocus();

            if (data != null) {

                if (data.hasExtra(EXTRA_ADRESS) && data.hasExtra(EXTRA_LATLONG)) {
                    Address address = data.getExtras().getParcelable(EXTRA_ADRESS);
                    mAdress = new String();
                    // Address lines are joined with a leading space each; lines "A" and "B" give "
                    // A B". getMaxAddressLineIndex is inclusive, hence <=.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        mAdress += " " + address.getAddressLine(i);
                    }
                    searchPoint = data.getExtras().getParcelable(EXTRA_LATLONG);
                    mAdressShort=address.getAddressLine(0);
                    whereInputEditText.setText(mAdress);

                }

            } else {
                // OK without data resets the address, falls back to the last stored position and
                // empties the field.
                mAdress = new String();
                requestLastPos();
                whereInputEditText.setText(null);
                whereInputEditText.clearFocus();
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == RC_MAPS) {
            // A cancelled map screen re-reads the last position but keeps the field's text.
            requestLastPos();
            whereInputEditText.clearFocus();
        }

        // Categories result with OK: fromCategoryResult is set before setText, so the TextWatcher
        // keeps the returned list.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CATEGORIES){
            whatInputEditText.clearFocus();

            if (data != null) {

                if (data.hasExtra(EXTRA_CATEGORIES)) {

                    selectedSubcategories=data.getExtras().getParcelableArrayList(EXTRA_CATEGORIES);

                    String subcategories = new String();

                    // Zero subcategories give an empty label with fromCategoryResult true; the
                    // search button then stops at the empty-what check.
                    if (selectedSubcategories.size() == 1) {
                        subcategories = selectedSubcategories.get(0).getName();
                    } else if (selectedSubcategories.size() > 1) {
                        subcategories = selectedSubcategories.size() + " " + mContext.getResources().getString(R.string.placeholder_categories);
                    }
                    fromCategoryResult = true;
                    whatInputEditText.setText(subcategories);

                } else {
                    // OK with data but no categories extra: selection becomes empty while the
                    // field text stays as it was.
                    selectedSubcategories = new ArrayList<>();
                }

            } else {
                whatInputEditText.clearFocus();
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == RC_CATEGORIES) {
            whatInputEditText.clearFocus();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Exactly one of list or query is written: the list whenever it is non-null, so
        // restoration reads the query only when no list had been created.
        outState.putParcelable(EXTRA_PREVIOUS_LATLONG_INPUT,searchPoint);
        outState.putInt(EXTRA_PREVIOUS_DISTANCE,mSelectedDistancePosition);
        if (selectedSubcategories!=null){
            outState.putParcelableArrayList(EXTRA_PREVIOUS_SELECTED_CATEGORIES, selectedSubcategories);
        } else {
            outState.putString(EXTRA_PREVIOUS_QUERY,searchText);
        }
        outState.putString(EXTRA_ADDRESS_SHORT,mAdressShort);

    }
    /**
     * Opens the default Realm, copies the object in one transaction and closes the instance each
     * call; it runs on the main thread from the callbacks.
     */
    public void saveSearch(SearchObject search) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(search);
        realm.commitTransaction();
        realm.close();
    }
    /**
     * True only with an active network that reports connected; no active network gives null and
     * returns false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

}
