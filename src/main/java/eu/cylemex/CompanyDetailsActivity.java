/*
 * Shows one company or municipality item passed in the launching intent. onCreate binds every
 * view, reads the CompanyOffer extra, then fills the toolbar and the body. setUpCompany writes the
 * general details and contact rows and, when the item has an offer, hands over to setUpOffer. For
 * announcements, events, problem reports and emergencies, setUpOffer overwrites the description
 * with the offer text, hides the contact rows and recolors the offer marker. Every setup method
 * reads the shared mCompany field, so it must be set before setUpToolbar or setUpCompany runs.
 */
package eu.cylemex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import eu.cylemex.models.CompanyOffer;

public class CompanyDetailsActivity extends BaseActivity {

    /**
     * Intent extra key under which the launcher must put a parcelable CompanyOffer; onCreate reads
     * it without a null check.
     */
    public static String EXTRA_COMPANY="EXTRA_COMPANY";

    Toolbar myToolbar;
    TextView toolbarTitle;

    ImageView mOfferIndicator;
    TextView addressText;
    TextView phoneText;
    TextView offerIndicatorText;
    TextView emailText;
    TextView companyDetailsText;
    TextView companyNameText;
    TextView companyTypeText;
    ImageView companyMainImage;
    FloatingActionButton fab;
    View offerContainer;
    TextView offerDateText;
    TextView offerDescriptionText;
    View sideLine;

    CompanyOffer mCompany;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_details);

        mOfferIndicator=(ImageView)findViewById(R.id.offer_indicator);
        addressText=(TextView)findViewById(R.id.address_text);
        phoneText=(TextView)findViewById(R.id.phone_text);
        offerIndicatorText=(TextView)findViewById(R.id.offer_details_indicator_text);
        emailText=(TextView)findViewById(R.id.email_text);
        companyDetailsText=(TextView)findViewById(R.id.company_details_text);
        companyNameText=(TextView)findViewById(R.id.companu_name_text);
        companyTypeText=(TextView)findViewById(R.id.company_type_text);
        companyMainImage=(ImageView)findViewById(R.id.main_image);
        fab=(FloatingActionButton)findViewById(R.id.fab);
        offerContainer=findViewById(R.id.offer_container);
        sideLine=findViewById(R.id.side_line);

        offerDateText=(TextView)findViewById(R.id.offer_date_text);
        offerDescriptionText=(TextView)findViewById(R.id.offer_description_text);


        // getExtras() and the parcelable must both be present, since mCompany is used right away
        // by the setup calls below.
        Bundle b=getIntent().getExtras();
        mCompany=b.getParcelable(EXTRA_COMPANY);

        // Views are bound above before any setup runs, because the setup methods write straight
        // into those fields.
        setUpToolbar();

        setUpCompany();



    }

    public void setUpToolbar(){
        myToolbar=(Toolbar)findViewById(R.id.my_toolbar);

        setSupportActionBar(myToolbar);
        // The built-in title is hidden so only the custom toolbar_title view shows text, which
        // setUpToolbarText fills.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle=(TextView)findViewById(R.id.toolbar_title);
        myToolbar.setTitleTextAppearance(getApplicationContext(),R.style.Header);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_icon);
        myToolbar.setContentInsetsAbsolute(0,0);
        setUpToolbarText();
    }

    public void setUpToolbarText(){
        // Municipality items get the fixed municipality label instead of their own name.
        if (mCompany.isMunicipality()||mCompany.isMunicipalityEmergency()){
            toolbarTitle.setText(R.string.municipality);
        }
        else{
            toolbarTitle.setText(mCompany.name);
        }
        // Removes the default gap between the navigation icon and the custom title.
        myToolbar.setContentInsetStartWithNavigation(0);
    }

    public void setUpOffer(){
        offerContainer.setVisibility(View.VISIBLE);
        // Example: valid from "01.05" to "10.05" gives "<from> 01.05 <to> 10.05" with the
        // localized from/to strings. Announcements and problem reports show only the start, and
        // trim() below removes the trailing space left in that case.
        String date= "";

        if (!TextUtils.isEmpty(mCompany.offerValidFrom)){
            date+=getString(R.string.from)+" "+mCompany.offerValidFrom+" ";

            if (!mCompany.isAnnouncment() && !mCompany.isProblemSolutions() && !TextUtils.isEmpty(mCompany.offerValidTo)){
                date+=getString(R.string.to)+" "+mCompany.offerValidTo;
            }
        }

        // Branches are tested in this order, so an item matching several flags takes the first.
        // Plain company offers only get their description and keep the indicator text and colors
        // from the layout.
        if (mCompany.isAnnouncment()) {
            setUpAnnouncement();
            setMunicipalityOffer(R.string.announcment,R.color.municipality_offer_color,mCompany.offerTitle);
        } else if (mCompany.isEvent()) {
            setUpEvent();
            setMunicipalityOffer(R.string.events,R.color.municipality_offer_color,mCompany.offerTitle);
        } else if (mCompany.isProblemSolutions()) {
            setUpProblem();
            setMunicipalityOffer(R.string.problems_solutions,R.color.municipality_offer_color,mCompany.offerTitle);
        }
        else if (mCompany.isEmergency()) {
            setUpMunicipalityEmergency();
            setMunicipalityOffer(R.string.emergency_indicator,R.color.red,mCompany.offerTitle);
        }
        else{
            offerDescriptionText.setText(mCompany.offerDescription);
        }
        // With no start date the date view keeps whatever the layout holds, and an end date alone
        // is never shown.
        if (!TextUtils.isEmpty(date)) {
            offerDateText.setText(date.trim());
        }


    }

    public void setUpAnnouncement(){
        companyDetailsText.setText(mCompany.offerDescription);
        companyTypeText.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        emailText.setVisibility(View.GONE);
        phoneText.setVisibility(View.GONE);
        addressText.setVisibility(View.GONE);
    }

    public void setUpProblem(){
        companyDetailsText.setText(mCompany.offerDescription);
        companyTypeText.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        emailText.setVisibility(View.GONE);
        phoneText.setVisibility(View.GONE);
        addressText.setVisibility(View.GONE);
    }


    /**
     * Unlike announcements and problem reports, events and emergencies keep the map button
     * visible.
     */
    public void setUpEvent(){
        companyDetailsText.setText(mCompany.offerDescription);
        companyTypeText.setVisibility(View.GONE);
        emailText.setVisibility(View.GONE);
        phoneText.setVisibility(View.GONE);
        addressText.setVisibility(View.GONE);
    }

    public void setUpMunicipalityEmergency(){
        companyDetailsText.setText(mCompany.offerDescription);
        companyTypeText.setVisibility(View.GONE);
        emailText.setVisibility(View.GONE);
        phoneText.setVisibility(View.GONE);
        addressText.setVisibility(View.GONE);
    }

    /**
     * indicatorText and color are resource ids. offerDescription here receives the offer title for
     * the offer view, while the full description has already gone into companyDetailsText.
     */
    public void setMunicipalityOffer(int indicatorText,int color,String offerDescription){
        setColors(color);
        offerIndicatorText.setText(getApplicationContext().getString(indicatorText));
        offerDescriptionText.setText(offerDescription);
    }

    /**
     * Resolves the color resource once per view so the indicator tint and the side line match.
     */
    public void setColors(int color){
        mOfferIndicator.setColorFilter(ContextCompat.getColor(getApplicationContext(), color));
        sideLine.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), color));
    }

    public void setUpCompany(){
        // Glide loads the image asynchronously and cross-fades it into the header image.
        Glide.with(getApplicationContext()).load(mCompany.image).crossFade().into(companyMainImage);

        companyDetailsText.setText(mCompany.detailedDescription);
        companyNameText.setText(mCompany.name);
        companyTypeText.setText(mCompany.category);
        addressText.setText(mCompany.address);

        // Empty phone or email rows are hidden rather than left blank.
        if (!TextUtils.isEmpty(mCompany.phone)) {
            phoneText.setText(mCompany.phone);
        }
        else{
            phoneText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mCompany.email)) {
            emailText.setText(mCompany.email);
        }
        else{
            emailText.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a map query for the stored coordinates, with the company name as a label
                // in parentheses, for whichever app handles ACTION_VIEW on it.
                String uri = "http://maps.google.com/maps?q=loc:" + mCompany.getLatitude() + "," + mCompany.getLongitude() + " (" + mCompany.name + ")";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                // Needed because the activity is started from the application context rather than
                // from this Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getApplicationContext().startActivity(intent);
            }
        });
        // Runs last so the offer branches can override the description and visibilities set above.
        if (mCompany.hasOffer()){
            setUpOffer();
        }

    }

}
