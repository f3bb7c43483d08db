/*
 * Hosts the main screen: a bottom bar that switches between a search fragment and a profile
 * fragment, and an emergency button that opens an arc menu of category buttons. showTab swaps the
 * content fragment under one tag and keeps the replaced search fragment in mInactiveTab, so
 * returning to search reuses it. showMenu and hideMenu fly the arc items out from and back to the
 * bottom bar's centre, and keep the tab icons disabled while the menu is open. A category button
 * runs emergencyCategory, which needs a logged-in user and a stored location, then reports the
 * emergency after a confirmation dialog.
 */
package eu.cylemex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ogaclejapan.arclayout.ArcLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    /**
     * Tab ids; neither is 0, the initial value of mActiveTab.
     */
    private static final int TAB_SEARCH = 1;
    private static final int TAB_PROFILE = 2;

    /**
     * Bundle keys; CONTENT_FRAGMENT_TAG is also the tag of the fragment in the container, so one
     * string both finds it with findFragmentByTag and stores it in the saved state.
     */
    private static final String STATE_ACTIVE_TAB = "STATE_ACTIVE_TAB";
    private static final String CONTENT_FRAGMENT_TAG = "CONTENT_FRAGMENT_TAG";

    private ImageView mHome;
    private ImageView mMyProfile;
    private ImageButton mApinidotis;
    private ImageButton mFire;
    private ImageButton mPolice;
    private TextView mCheckedItems;
    private ArcLayout mArcLayout;
    private View mMenuLayout;
    private View mEmergencyButton;
    private View mBottomBarContainer;

    /**
     * Currently shown tab; showTab compares against it to skip replacing the fragment with the
     * same tab.
     */
    private int mActiveTab;
    /**
     * Search fragment kept while the profile tab is shown and put back instead of a new one on
     * return; it is not part of the saved instance state, so it is null after recreation.
     */
    private Fragment mInactiveTab;
    /**
     * Last known location, read from preferences both when building a search fragment and when
     * reporting an emergency.
     */
    private LatLng latLng;

    /**
     * Request code sent with the fine-location permission request in emergencyCategory.
     */
    final int LOCATION_PERMISSION_REQUEST_CODE = 1225;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mArcLayout = (ArcLayout) findViewById(R.id.arc_layout);
        mBottomBarContainer = findViewById(R.id.bottom_bar_container);
        mCheckedItems = (TextView) findViewById(R.id.checkedItems);
        mMenuLayout = findViewById(R.id.menu_layout);
        // Tapping the area around the arc closes the menu.
        mMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu();
            }
        });

        mEmergencyButton = findViewById(R.id.emergency_button);
        mEmergencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's selected state doubles as the open/closed flag; hideMenu's end
                // listener also clears it, so it ends false when the menu closes by another route.
                if (view.isSelected()) {
                    hideMenu();
                } else {
                    showMenu();
                }
                view.setSelected(!view.isSelected());
            }
        });

        // Any arc item closes the menu when tapped.
        for (int i = 0, len = mArcLayout.getChildCount(); i < len; i++) {
            mArcLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMenu();
                }
            });
        }

        // A view holds one click listener, so if this button is one of the arc's children this
        // replaces the listener set in the loop; emergencyCategory calls hideMenu itself, so the
        // menu still closes.
        mPolice = (ImageButton) findViewById(R.id.police);
        mPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three category strings sent from here are the same three values
                // MapForNotificationsActivity compares kind against to pick icons and colours.
                emergencyCategory("police");
            }
        });

        mFire = (ImageButton) findViewById(R.id.fire);
        mFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emergencyCategory("fire");
            }
        });

        mApinidotis = (ImageButton) findViewById(R.id.apinidotis);
        mApinidotis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emergencyCategory("defibrillator");
            }
        });


        mMyProfile = (ImageView) findViewById(R.id.my_profile);
        mMyProfile.setImageResource(R.drawable.bottom_profile_color);
        mMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both icons are updated before switching so that exactly one tab appears
                // selected.
                mMyProfile.setSelected(true);
                mHome.setSelected(false);
                showTab(TAB_PROFILE);
            }
        });
        mHome = (ImageView) findViewById(R.id.home);
        mHome.setSelected(true);
        mHome.setImageResource(R.drawable.bottom_home_color);
        mHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                mHome.setSelected(true);
                mMyProfile.setSelected(false);
                showTab(TAB_SEARCH);

            }
        });

        // On recreation the fragment manager restores the content fragment itself; restoring
        // mActiveTab makes a repeated showTab for the same tab a no-op, and the bottom bar
        // highlights that tab.
        if (savedInstanceState != null) {
            mActiveTab = savedInstanceState.getInt(STATE_ACTIVE_TAB);
            // Any restored value other than TAB_PROFILE highlights home.
            mHome.setSelected(mActiveTab != TAB_PROFILE);
            mMyProfile.setSelected(mActiveTab == TAB_PROFILE);
            getSupportFragmentManager().getFragment(savedInstanceState, CONTENT_FRAGMENT_TAG);
        } else {
            // mActiveTab is still 0 here, so showTab(TAB_SEARCH) passes its check and creates the
            // first search fragment.
            showTab(TAB_SEARCH);
        }



    }

    /**
     * Replaces the content of fragment_container with the fragment for tab, doing nothing if that
     * tab is already active. Leaving search stores the fragment found by tag in mInactiveTab;
     * returning to search reuses it and builds a new SearchFragment from the last stored location
     * only when none was kept, as on first launch or after recreation.
     */
    public void showTab(int tab) {
        if (tab != mActiveTab) {
            Fragment fragment;
            if (tab == TAB_PROFILE) {
                mActiveTab = TAB_PROFILE;
                // Looked up by tag before the replace, so it still finds the search fragment
                // currently shown.
                mInactiveTab = getSupportFragmentManager().findFragmentByTag(CONTENT_FRAGMENT_TAG);
                fragment = new ProfileFragment();
            } else {
                mActiveTab = TAB_SEARCH;
                if (mInactiveTab == null) {
                    Cylemex.refreshLastPos(getApplicationContext());
                    latLng = Cylemex.preferenceHelper.getLastLocation();
                    fragment = SearchFragment.newInstance(latLng);
                } else {
                    fragment = mInactiveTab;
                }
            }
            // commit schedules the transaction, so the new fragment is attached after this method
            // returns, not during it.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, CONTENT_FRAGMENT_TAG).commit();
        }
    }



    /**
     * Runs only while the menu is not visible, so repeated calls don't restart the animation.
     */
    private void showMenu() {
        if (mMenuLayout.getVisibility() != View.VISIBLE) {
            // The tab icons stay disabled until hideMenu's animation ends, so tabs can't be
            // switched under the open menu.
            mHome.setEnabled(false);
            mMyProfile.setEnabled(false);
            mMenuLayout.setVisibility(View.VISIBLE);

            List<Animator> animList = new ArrayList<>();

            for (int i = 0, len = mArcLayout.getChildCount(); i < len; i++) {
                animList.add(createShowItemAnimator(mArcLayout.getChildAt(i)));
            }

            // All items animate at once over 400 ms; the overshoot carries them slightly past
            // their arc positions before they settle.
            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(400);
            animSet.setInterpolator(new OvershootInterpolator());
            animSet.playTogether(animList);
            animSet.start();
        }


    }

    /**
     * Skips when the menu is already invisible. The layout is hidden only in the end listener,
     * after the items have flown back, so it stays visible while they move.
     */
    private void hideMenu() {
        if (mMenuLayout.getVisibility() != View.INVISIBLE) {
            List<Animator> animList = new ArrayList<>();

            // Items are listed last to first, but playTogether starts them all at the same moment.
            for (int i = mArcLayout.getChildCount() - 1; i >= 0; i--) {
                animList.add(createHideItemAnimator(mArcLayout.getChildAt(i)));
            }

            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(400);
            animSet.setInterpolator(new AnticipateInterpolator());
            animSet.playTogether(animList);
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Resets the menu, the emergency button and the tab icons together once the
                    // items are back.
                    mMenuLayout.setVisibility(View.INVISIBLE);
                    mEmergencyButton.setSelected(false);
                    mHome.setEnabled(true);
                    mMyProfile.setEnabled(true);

                }
            });
            animSet.start();
        }
    }

    /**
     * Builds an animator that moves item from the bottom bar's horizontal centre at the bar's top
     * to its place in the arc, turning it two full rotations. Example: a bar width of 1080 gives a
     * centre of 540 (integer division); an item at x 300 gets dx 240, so it starts 240 px right of
     * its place.
     */
    private Animator createShowItemAnimator(View item) {

        // getX includes translationX, which the hide animator resets to 0, so dx is measured from
        // the item's laid-out position.
        float dx = (mBottomBarContainer.getWidth() / 2) - item.getX();
        float dy = mBottomBarContainer.getY() - item.getY();
        item.setRotation(0f);

        // Set before the animation starts so the item already sits at the bar when the menu layout
        // turns visible.
        item.setTranslationX(dx);
        item.setTranslationY(dy);

        Animator anim = ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimatorUtils.rotation(0f, 720f),
                AnimatorUtils.translationX(dx, 0f),
                AnimatorUtils.translationY(dy, 0f)
        );

        return anim;
    }

    /**
     * Mirror of createShowItemAnimator: from the arc position back to the bar centre, unwinding
     * the two rotations.
     */
    private Animator createHideItemAnimator(final View item) {

        float dx = (mBottomBarContainer.getWidth() / 2) - item.getX();
        float dy = mBottomBarContainer.getY() - item.getY();

        Animator anim = ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimatorUtils.rotation(720f, 0f),
                AnimatorUtils.translationX(0f, dx),
                AnimatorUtils.translationY(0f, dy)
        );


        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Clears the offset once the item has reached the bar, so the next show measures
                // dx from the laid-out position again.
                item.setTranslationX(0f);
                item.setTranslationY(0f);
            }
        });

        return anim;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the active tab and a reference to the current content fragment under the same tag
        // the container uses.
        outState.putInt(STATE_ACTIVE_TAB, mActiveTab);
        getSupportFragmentManager().putFragment(outState, CONTENT_FRAGMENT_TAG,
                getSupportFragmentManager().findFragmentByTag(CONTENT_FRAGMENT_TAG));
    }

    @Override
    public void onBackPressed() {

        // From the profile tab, back goes to search through the home icon's click handler, which
        // also updates the icon selection; only on the search tab does back leave the activity.
        if(mActiveTab != TAB_SEARCH) {
            mHome.callOnClick();
        } else {
            super.onBackPressed();
        }


    }

    /**
     * Delivered on the main thread, so the badge view can be changed here. A non-empty offer list
     * shows the count from RefreshHistorySearch; a null or empty list hides the badge but keeps
     * its space.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompanyOfferRefreshEvent(CompanyOffersRefreshEvent event) {
        if(event.companyOffers != null && event.companyOffers.size() > 0) {
            mCheckedItems.setVisibility(View.VISIBLE);
            mCheckedItems.setText(String.valueOf(RefreshHistorySearch.getCheckedItemsWithResults()));
        } else {
            mCheckedItems.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the last known position
        Cylemex.refreshLastPos(getApplicationContext());

    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only between onStart and onStop, so events posted while the activity is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Closes the menu, then, depending on login and location state, asks the user to log in,
     * requests the fine-location permission, or confirms and reports an emergency of this type at
     * the last stored location.
     */
    private void emergencyCategory(final String type) {
        hideMenu();
        // With no user from getUser, the user is offered the login screen, told to come back
        // here; cancel just closes the dialog.
        if (Cylemex.preferenceHelper.getUser() == null){

            final Bundle extras = new Bundle();
            extras.putBoolean("EXTRA_BACK_TO_MAIN", true);

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(R.string.you_must_login_to_use_emergency_button);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    ActivityHelper.launch(MainActivity.this, LoginActivity.class, extras);
                }

            });


            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                }

            });

            AlertDialog dialog = builder.create();
            dialog.show();


        }else {
            // A false result leads to a permission request with LOCATION_PERMISSION_REQUEST_CODE
            // instead of a report.
            if (!Cylemex.refreshLastPos(getApplicationContext())) {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                        LOCATION_PERMISSION_REQUEST_CODE);
            } else {
                Cylemex.requestPos(getApplicationContext(), new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // The callback's argument is ignored; the position is read back from
                        // preferences, and a null value ends with a prompt to turn on GPS.
                        latLng = Cylemex.preferenceHelper.getLastLocation();
                        if (latLng != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage(getString(R.string.volunteer_notified));
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startLoading();
                                    // Sends the category string with latitude and longitude; the
                                    // reply has no body to read.
                                    Call<Void> call = Cylemex.client.getCylemexService().emergency(type, latLng.latitude, latLng.longitude);
                                    call.enqueue(new retrofit2.Callback<Void>() {
                                        // Retrofit calls onResponse for any HTTP reply, including
                                        // error codes, which are reported like failed requests.
                                        public void onResponse(Call<Void> call, Response<Void> response) {
                                            if (response.isSuccessful()) {
                                                // Success shows the OK icon with an empty message.
                                                showMessage(R.drawable.ic_dialog_ok, "");
                                            } else {
                                                showMessage(R.drawable.ic_dialog_error, getString(R.string.error_volunteer_notified));
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Void> call, Throwable t) {
                                            showMessage(R.drawable.ic_dialog_error, getString(R.string.error_volunteer_notified));

                                        }
                                    });
                                }
                            });
                            builder.show();
                        } else {
                            showMessage(R.drawable.ic_dialog_error, getString(R.string.open_gps_for_better_results));
                        }

                    }
                });
            }
        }



    }
}
