/*
 * Supplies the two pages of the results pager: the list at position 0 and the map at any other
 * position, both built from the same company list.
 */
package eu.cylemex;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import eu.cylemex.models.CompanyOffer;

import java.util.ArrayList;

public class CompaniesPagerAdapter extends FragmentPagerAdapter {

    ArrayList<CompanyOffer> mItems;

    public CompaniesPagerAdapter(FragmentManager fm, ArrayList<CompanyOffer> items) {
        super(fm);
        mItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? CompaniesFragment.newInstance(mItems) : CompaniesMapFragment.newInstance(mItems);
    }

    @Override
    public int getCount() {
        // Fixed at two pages, the list and the map.
        return 2;
    }
}
