/*
 * Shows the company list page as a vertical RecyclerView backed by CompanyAdapter. The list
 * travels through the fragment arguments set in newInstance and is read back in onCreate. The
 * fragment must therefore be created through newInstance for getArguments to hold the list.
 */
package eu.cylemex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.cylemex.models.CompanyOffer;

import java.util.ArrayList;

public class CompaniesFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private LinearLayoutManager mLinearLayoutManager;
    public static final String ARG_COMPANIES = "ARG_COMPANIES";
    private ArrayList<CompanyOffer> mCompanies = new ArrayList<>();

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework keeps the arguments when the fragment is recreated, so the list is read
        // from there each time.
        mCompanies = getArguments().getParcelableArrayList(ARG_COMPANIES);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container,savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_companies, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.companyList);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The activity is passed so that a tapped row can start the company details screen from
        // it.
        mAdapter = new CompanyAdapter(mCompanies, getActivity());
        mRecyclerView.setAdapter(mAdapter);

        return view;

    }

    public static CompaniesFragment newInstance(ArrayList<CompanyOffer> searchedCompanies) {
        final Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_COMPANIES,searchedCompanies);

        CompaniesFragment myFragment = new CompaniesFragment();
        myFragment.setArguments(args);
        return myFragment;
    }

}
