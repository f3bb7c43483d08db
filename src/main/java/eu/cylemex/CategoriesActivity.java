/*
 * Screen for picking subcategories from an expandable list of categories and returning them to the
 * caller. It builds the groups from CategoriesFactory and marks as checked any subcategories
 * passed in EXTRA_PREVIOUS_SELECTED_CATEGORIES. It then expands each group that holds a checked
 * one. The adapter owns the selected list and its saved state. Done returns that list as
 * EXTRA_CATEGORIES, while back and the navigation arrow return RESULT_OK with no data.
 */
package eu.cylemex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import eu.cylemex.models.Subcategory;

import java.util.ArrayList;
import java.util.List;

public class CategoriesActivity extends BaseActivity {

    Toolbar myToolbar;
    TextView toolbarTitle;
    ImageButton doneButton;
    Intent output = new Intent();

    ArrayList<Subcategory> selectedSubcategories;
    private CategoriesAdapter mAdapter;
    private static final int MENU_DONE_ID = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_categories);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        final List<SingleCheckCategory> groups = CategoriesFactory.makeSingleCheckCategories(getApplicationContext());
        // This adapter starts with an empty selection; it is replaced below when earlier choices
        // were passed in.
        mAdapter = new CategoriesAdapter (groups, getApplicationContext());

        if (getIntent().hasExtra("EXTRA_PREVIOUS_SELECTED_CATEGORIES")){
            selectedSubcategories = getIntent().getExtras().getParcelableArrayList("EXTRA_PREVIOUS_SELECTED_CATEGORIES");
            // Matches by id, not object identity. Each subcategory is compared with every selected
            // one, so the cost is groups × children × selections comparisons.
            for ( int i = 0; i < groups.size(); i++){

                for ( int j = 0; j < groups.get(i).getItems().size(); j++){
                    for(int y=0; y<selectedSubcategories.size();y++){
                        if(selectedSubcategories.get(y).id == groups.get(i).getItems().get(j).id){
                            groups.get(i).getItems().get(j).setChecked(true);
                            // Both the Subcategory flag and the group, through checkChild, are
                            // marked, so the row binds as checked.
                            groups.get(i).checkChild(j);
                        }
                    }
                }
            }
            // This adapter is handed the same list object, so later taps change it in place.
            mAdapter = new CategoriesAdapter(groups, getApplicationContext(), selectedSubcategories);
        }



        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        // Expands each group holding a checked subcategory. The break stops at the first match,
        // because a second toggleGroup would collapse the group again.
        for (ExpandableGroup<Subcategory> group : groups) {
            for (Subcategory sub : group.getItems()) {
                if (sub.isChecked()) {
                    mAdapter.toggleGroup(mAdapter.getFlatPos(group));
                    break;
                }
            }
        }
        myToolbar.setTitleTextAppearance(getApplicationContext(), R.style.Header);
        myToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

        myToolbar.setNavigationIcon(R.drawable.arrow_back_icon);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK with no Intent, so onActivityResult gets null data here.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super finishes the activity, so the result goes out like the back arrow's.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter saves the groups with their checked flags and the selection, so a recreated
        // screen keeps them.
        mAdapter.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mAdapter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group 1, id MENU_DONE_ID, order 1; always shown in the toolbar as its icon.
        MenuItem doneItem = menu.add(1, MENU_DONE_ID, 1, "Done");
        doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        doneItem.setIcon(R.drawable.done_icon_copy_3);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean baseFeedback = true;
        switch (item.getItemId()) {
            case MENU_DONE_ID:
                // This is the adapter's own list, not a copy.
                selectedSubcategories = mAdapter.getSelectedSubcategories();
                output = new Intent();
                output.putExtra("EXTRA_CATEGORIES", selectedSubcategories);
                // With nothing selected the screen stays open and no result is set, yet the tap
                // still counts as handled.
                if (!selectedSubcategories.isEmpty()) {
                    setResult(RESULT_OK, output);
                    finish();
                }
                break;
            default:
                baseFeedback = super.onOptionsItemSelected(item);
                break;
        }
        return baseFeedback;
    }
}
