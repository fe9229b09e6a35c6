/*
 * Lists the searches stored for one layout type and returns the chosen one to the caller. onCreate
 * reads layoutType from the intent and uses it as the toolbar title. displayObjects then loads
 * that type's searches from DBHandler, and the subclass turns them into display text through
 * getFormattedSearches.
 */
package com.telsavio.gridview.app.module.externalservices.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.adapters.SearchesAdapter;
import com.telsavio.gridview.app.module.externalservices.base.utils.DBHandler;

import java.util.List;

public abstract class BaseSearchesActivity extends BaseServiceActivity {

    protected String layoutType;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searches);

        // layoutType serves both as the screen title and as the key under which DBHandler stores
        // searches.
        layoutType = getIntent().getStringExtra("layoutType");

        Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar != null){
            ImageButton btnSearch = toolbar.findViewById(R.id.back_button);
            if(btnSearch != null){
                btnSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            imgLogo = toolbar.findViewById(R.id.toolbar_logo);
            loadLogo(imgLogo);

            TextView txvTitle = findViewById(R.id.txv_title);
            if(txvTitle != null){
                txvTitle.setText(layoutType);
            }
        }

        displayObjects();

    }

    private void displayObjects(){

        ListView lstSearches = findViewById(R.id.lst_searches);

        // Without the list view or a database instance nothing is loaded, and the screen stays
        // open and empty.
        if(lstSearches != null && DBHandler.getInstance() != null){

            final List<String> searches = DBHandler.getInstance().searchesList(layoutType);
            // Both lists go to the adapter and are read by the same position, so
            // getFormattedSearches must return one entry for each stored search, in the same
            // order.
            final List<String> formattedSearches = getFormattedSearches(searches);

            // An empty history closes the screen at once instead of showing an empty list.
            if(searches.size() > 0) {
                lstSearches.setAdapter(new SearchesAdapter(this, formattedSearches, searches, layoutType));

                lstSearches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The result uses the raw stored search at that position, not the
                        // formatted text shown in the row, with its values still URL-encoded as
                        // the filter form gives them.
                        setResultCode(Activity.RESULT_OK, new Intent().putExtra("searchSelected", StringUtils.getParamsNoDecode(searches.get(position))));
                        finish();
                    }
                });
            }else{
                finish();
            }
        }

    }

    /**
     * Turns the raw stored searches into the text shown in each row, keeping their count and
     * order.
     */
    protected abstract List<String> getFormattedSearches(List<String> searches);
}
