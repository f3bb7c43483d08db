/*
 * Shows the companies handed over in the launching intent on two pages of one pager: a list at
 * position 0 and a map at position 1, with a toolbar button that swaps between them. The toolbar
 * hides its default title and shows a fixed results title in its own TextView. Both pages get the
 * same list through CompaniesPagerAdapter. The menu toggle reads the pager's current page both to
 * choose its icon and to pick the page to move to.
 */
package eu.cylemex;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import eu.cylemex.models.CompanyOffer;

import java.util.ArrayList;

public class CompaniesActivity extends BaseActivity {
    private ArrayList<CompanyOffer> mCompanies = new ArrayList<>();
    Toolbar myToolbar;
    TextView toolbarTitle;
    private CompaniesPagerAdapter mPagerAdapter;
    CustomViewPager mViewPager;
    public static final String EXTRA_COMPANIES = "EXTRA_COMPANIES";
    private final static int MENU_TOGGLE_ID = 105;
    private  MenuItem mToggleMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_companies);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_results);
        myToolbar.setTitleTextAppearance(getApplicationContext(), R.style.Header);
        myToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        myToolbar.setNavigationIcon(R.drawable.arrow_back_icon);
        // Replaces the empty initial list, and this extra is what both pages display.
        mCompanies = this.getIntent().getParcelableArrayListExtra(EXTRA_COMPANIES);

        mViewPager =  (CustomViewPager) findViewById(R.id.pager);
        mPagerAdapter = new CompaniesPagerAdapter(getSupportFragmentManager(),mCompanies);
        mViewPager.setAdapter(mPagerAdapter);
        // With paging set off, the menu toggle below is where this screen changes the page.
        mViewPager.setPagingEnabled(false);
        mViewPager.requestTransparentRegion(mViewPager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected recognises the toggle by this fixed id. The icon offers the page
        // not shown, also when the pager comes back on the map after recreation.
        mToggleMenuItem  = menu.add(1, MENU_TOGGLE_ID, 1, "ToggleView");
        mToggleMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mToggleMenuItem.setIcon(mViewPager.getCurrentItem() == 0 ? R.drawable.map_icon : R.drawable.list_icon);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess = true;
        if (item.getItemId() == MENU_TOGGLE_ID) {
            // The icon is chosen from the page before the move. On the list (0) it becomes the
            // list icon while the pager moves to the map (1), and the reverse happens from the
            // map.
            mToggleMenuItem.setIcon(mViewPager.getCurrentItem() == 0 ? R.drawable.list_icon : R.drawable.map_icon);
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() == 0 ? 1 : 0, true);
        }
        else {
            isSuccess = super.onOptionsItemSelected(item);
        }
        return isSuccess;
    }
}
