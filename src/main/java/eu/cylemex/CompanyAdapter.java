/*
 * Binds each company offer to a list_item_details row. The row shows the name, the address, and a
 * description that is either the municipality label or the company category. It also shows an
 * image loaded with Glide and an offer block with a title and a coloured kind indicator. Tapping a
 * row opens the details screen for its company, launched from the activity given to the
 * constructor. The list is held as passed and read by position in onBindViewHolder and
 * getItemCount.
 */
package eu.cylemex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;

import eu.cylemex.models.CompanyOffer;

import java.util.ArrayList;

public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.ViewHolder> {

    private ArrayList<CompanyOffer> mCompany = new ArrayList<>();
    private Context mContext;
    private Activity mActivity;


    /**
     * Looks up the row's views once per inflated row, so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mCompanyIcon,mOfferIndicator;
        private TextView mName,mOffer,mDescription,mAddress,mOfferIndicatorText;
        private View mFrameLayout;


        public ViewHolder(View v) {
            super(v);

            mCompanyIcon = (ImageView) v.findViewById(R.id.details_icon);
            mDescription = (TextView) v.findViewById(R.id.description);
            mName = (TextView) v.findViewById(R.id.name);
            mAddress = (TextView) v.findViewById(R.id.address);
            mOffer = (TextView) v.findViewById(R.id.offer);
            mOfferIndicator = (ImageView) v.findViewById(R.id.offer_indicator);
            mOfferIndicatorText = (TextView) v.findViewById(R.id.offer_indicator_text);
            mFrameLayout = v.findViewById(R.id.frame_layout);

        }
    }

    public CompanyAdapter(ArrayList<CompanyOffer> companies, Activity activity) {
        // Keeps the caller's list itself, so later changes to it show only after the adapter is
        // notified.
        mCompany = companies;
        mActivity = activity;
    }

    @Override
    public CompanyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached here, because the RecyclerView adds it itself.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_details, parent, false);
        return new ViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(CompanyAdapter.ViewHolder holder, int position) {

        final CompanyOffer company = mCompany.get(position);
        // Both branches set the text and the visibility because rows are recycled. Otherwise a row
        // that showed an offer would keep its title and frame for a company without one.
        if (company.hasOffer()) {
            holder.mOffer.setText(company.offerTitle);
            holder.mFrameLayout.setVisibility(View.VISIBLE);
        }
        else {
            holder.mOffer.setText("");
            holder.mFrameLayout.setVisibility(View.GONE);
        }

        holder.mName.setText(company.name);
        // Municipalities show a fixed label in place of a category.
        if(company.isMunicipality())
            holder.mDescription.setText(R.string.municipality);
        else
            holder.mDescription.setText(company.category);

        holder.mAddress.setText(company.address);
        // Loads the company image into the icon view through Glide, with a cross-fade as it
        // appears.
        Glide.with(FacebookSdk.getApplicationContext()).load(mCompany.get(position).image).crossFade().into(holder.mCompanyIcon);
        // The first match wins. Announcement, event and problem-solution rows share the
        // municipality colour, and emergency rows are red. A plain offer gets the layout's untinted
        // "Offer" back, so a recycled row never keeps another kind's label.
        if(company.isAnnouncment()) {
            holder.mOfferIndicator.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(),R.color.municipality_offer_color));
            holder.mOfferIndicatorText.setText(R.string.announcment);
        }
        else if(company.isEvent()) {
            holder.mOfferIndicator.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(),R.color.municipality_offer_color));
            holder.mOfferIndicatorText.setText(R.string.events);
        }
        else if(company.isProblemSolutions()) {
            holder.mOfferIndicator.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(),R.color.municipality_offer_color));
            holder.mOfferIndicatorText.setText(R.string.problems_solutions);
        }
        else if(company.isEmergency()) {
            holder.mOfferIndicator.setColorFilter(ContextCompat.getColor(FacebookSdk.getApplicationContext(),R.color.red));
            holder.mOfferIndicatorText.setText(R.string.emergency_indicator);
        }
        else {
            holder.mOfferIndicator.clearColorFilter();
            holder.mOfferIndicatorText.setText(R.string.offer);
        }

        // A new listener is set on each bind, and it captures the company bound here. A recycled
        // row therefore opens its current company, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putParcelable(CompanyDetailsActivity.EXTRA_COMPANY,company);
                ActivityHelper.launch(mActivity, CompanyDetailsActivity.class,extras);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the held list, so the item count matches the positions onBindViewHolder reads.
        return mCompany.size();
    }

}
