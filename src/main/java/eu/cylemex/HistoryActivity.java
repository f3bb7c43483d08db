/*
 * Lists saved searches from the default Realm, with checked searches that had results moved to the
 * top and newest first within each group. Before the list is shown, setUpRecyclerView writes a
 * sorting flag into every stored search, re-sorts, and deletes entries beyond the first 50, so
 * opening the screen changes the stored data. The Realm opened in onCreate backs the adapter's
 * collection and stays open until onDestroy.
 */
package eu.cylemex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import eu.cylemex.models.CompanyOffer;
import eu.cylemex.models.SearchObject;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity {

    Toolbar toolbar;
    TextView title;

    private Realm mRealm;

    private HistoryAdapter mAdapter;

    RecyclerView list;

    private ArrayList<CompanyOffer> mCompanyOffer;

    private LinearLayoutManager mLinearLayoutManager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        mRealm = Realm.getDefaultInstance();

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        title=(TextView)findViewById(R.id.toolbar_title);

        list=(RecyclerView)findViewById(R.id.list);

        setUpToolbar();
        setUpRecyclerView();


    }

    private void setUpToolbar(){

        toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.arrow_back_icon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setUpRecyclerView(){

        OrderedRealmCollection<SearchObject> historyItems = mRealm.where(SearchObject.class).findAll().sort("date", Sort.DESCENDING);
        // Checked searches with results are sorted first
        for(SearchObject item : historyItems){
            // Each item gets its own transaction. The flag is 1 only when both conditions hold and
            // 0 otherwise, so flags left from earlier visits are reset.
            if(item.realmGet$hasResult() && item.realmGet$checked()){
                mRealm.beginTransaction();
                item.realmSet$sortingIdentifier(1);
                mRealm.commitTransaction();
            }else{
                mRealm.beginTransaction();
                item.realmSet$sortingIdentifier(0);
                mRealm.commitTransaction();
            }
        }
        // Sorts by flag, then date, both descending: flagged items newest first, then the rest
        // newest first.
        historyItems = historyItems.sort("sortingIdentifier", Sort.DESCENDING, "date", Sort.DESCENDING);

        // Keep at most 50 history entries
        while(historyItems.size() > 50){

            // Deletes from the end of the sorted order, so the oldest unflagged entries go first;
            // each deletion is committed before the size is checked again.
            mRealm.beginTransaction();
            historyItems.deleteLastFromRealm();
            mRealm.commitTransaction();
        }

        mAdapter=new HistoryAdapter(HistoryActivity.this, historyItems);
        mLinearLayoutManager=new LinearLayoutManager(this);
        list.setLayoutManager(mLinearLayoutManager);

        title.setText(R.string.history);
        list.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed only here because the adapter reads the Realm-backed collection for as long as
        // the screen exists.
        mRealm.close();
    }


}
