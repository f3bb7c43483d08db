/*
 * Builds the profile screen: it reads the stored user once, fills the picture, sign-in icon and
 * name, and wires three rows to history, terms of use and logout. onResume checks the stored user
 * again and, when none is stored, turns the logout row into a login row. Both onCreateView and
 * onResume call setUpIndicator, which shows a badge with the count that RefreshHistorySearch keeps
 * of checked searches whose last refresh returned results.
 */
package eu.cylemex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;

import eu.cylemex.models.User;

import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ProfileFragment extends BaseFragment{
    private ImageView mProfilePic;
    private ImageView mSignInOption;
    private TextView mProfileName;
    private TextView mTerms;
    private TextView mHistory;
    private TextView mLogout;
    Toolbar myToolbar;
    TextView toolbarTitle;
    private FrameLayout mCheckedItemsContainer;
    private ImageView mCheckedItemsBackground;
    private TextView mCheckedItemsText;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user is read before inflation; when it is null the picture, sign-in icon and name
        // keep what the layout defines, and the logout row keeps acting as logout until onResume
        // replaces its listener.
        User user = Cylemex.preferenceHelper.getUser();
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        mProfilePic = (ImageView) view.findViewById(R.id.prof_picture);
        mSignInOption = (ImageView) view.findViewById(R.id.signIn_option);
        mProfileName = (TextView) view.findViewById(R.id.prof_name);
        mTerms = (TextView) view.findViewById(R.id.terms_of_use);
        mHistory = (TextView) view.findViewById(R.id.history);
        mLogout = (TextView) view.findViewById(R.id.logout);
        myToolbar = (Toolbar) view.findViewById(R.id.my_toolbar);
        toolbarTitle = (TextView)view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_my_profile);
        myToolbar.setBackgroundColor(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.colorPrimary));
        mCheckedItemsContainer = (FrameLayout)view.findViewById(R.id.checked_items_container);
        mCheckedItemsBackground = (ImageView)view.findViewById(R.id.checked_items_background);
        mCheckedItemsText = (TextView)view.findViewById(R.id.checked_items_text);

        // Must run after the three badge views are bound, since setUpIndicator dereferences them.
        setUpIndicator();

        if (user != null) {
            // Glide crops the image to a circle using its bitmap pool and shows the placeholder
            // drawable while loading.
            Glide.with(FacebookSdk.getApplicationContext())
                    .load(user.image)
                    .bitmapTransform(new CropCircleTransformation(Glide.get(getContext()).getBitmapPool()))
                    .crossFade()
                    .placeholder(R.drawable.prifile_image)
                    .into(mProfilePic);
            // Picks the Facebook icon when the user signed in with Facebook, otherwise the Google
            // icon.
            mSignInOption.setImageResource(user.isFacebook() ? R.drawable.fb_icon : R.drawable.google_icon);
            mProfileName.setText(user.name);
        }

        mHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityHelper.launch(getActivity(), HistoryActivity.class);

            }
        });

        mTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Greek and English device languages open a terms PDF in a viewer; with any
                // other language the tap does nothing.
                boolean isEl = Locale.getDefault().getLanguage().equals("el");
                boolean isEn = Locale.getDefault().getLanguage().equals("en");
                if(isEl){
                    Intent myWebLinkEl = new Intent(android.content.Intent.ACTION_VIEW);
                    myWebLinkEl.setData(Uri.parse("http://app.example/TermsOfUse/TermsofUseGR.pdf"));
                    startActivity(myWebLinkEl); }else if (isEn){
                    Intent myWebLinkEN = new Intent(android.content.Intent.ACTION_VIEW);
                    myWebLinkEN.setData(Uri.parse("http://app.example/TermsOfUse/TermsofUseEN.pdf"));
                    startActivity(myWebLinkEN);
                }
            }
        });

        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored user is cleared before the login screen is launched, so that screen
                // and later onResume calls see no user; this activity is then finished with no
                // transition animation.
                Cylemex.preferenceHelper.cleanUser();
                ActivityHelper.zapOnTop(getActivity(), LoginActivity.class);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            }
        });
        return view;
    }



    @Override
    public void onResume() {
        // Replaces the logout listener set in onCreateView, so with no stored user a tap opens
        // login instead of clearing a user.
        if (Cylemex.preferenceHelper.getUser() == null) {
            mLogout.setText(R.string.login);
            mLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityHelper.launch(getActivity(), LoginActivity.class);

                }
            });
        }

        // Refreshed on each resume because the count can change while the screen is away.
        setUpIndicator();

        super.onResume();
    }

    public void setUpIndicator(){

        // Example: if two checked searches returned results in the last refresh, the badge shows
        // 2; with 0 the whole container is hidden.
        int checkedItems = RefreshHistorySearch.getCheckedItemsWithResults();
        mCheckedItemsBackground.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.red));

        if (checkedItems > 0){
            mCheckedItemsContainer.setVisibility(View.VISIBLE);
            mCheckedItemsText.setText(String.valueOf(checkedItems));

        }else {
            mCheckedItemsContainer.setVisibility(View.GONE);}
    }


}
