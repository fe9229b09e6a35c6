/*
 * Shows a searchable list with sticky headers for one vertical, chosen by the "verticalType" extra
 * of the launching intent. onCreate picks the layout and wires the toolbar back button, then
 * attaches a SearchAdapter and hands it the vertical, the search field and the activity. The
 * activity is published through a static context field that the back handlers and the adapter use.
 * For "Job", both the system back key and the toolbar button open VerticalsJob in favorites mode
 * and forward the incoming "indexItemExtra". Every other vertical just finishes.
 */
package com.telsavio.gridview.app.module.verticals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lorsavan.activity.BaseActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.adapters.SearchAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class VerticalsSearch extends BaseActivity {

    /**
     * Set to the instance in onCreate and onStart, and cleared when that instance is destroyed.
     * The back handlers and the adapter build intents and views from it.
     */
    public static Context context;
    
    /**
     * Read once in onCreate. It is null when the extra is absent, which onBackPressed guards
     * against.
     */
    private String verticalType;

    @Override
    public String getTag() {
        return "VERTICAL_SEARCH";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        // getExtras() is dereferenced without a check, so the launching intent must carry at least
        // one extra.
        Bundle extras = getIntent().getExtras();

        verticalType = extras.getString("verticalType");

        // Failures while setting the layout or wiring the toolbar are printed and swallowed, so
        // the adapter setup below still runs.
        try {

            // With a null type no layout is set and no back button is wired. findViewById below
            // then yields null, which is why the adapter attachment is guarded.
            if (verticalType != null) {

                switch (verticalType) {

                    // Auto and Job share one layout; Home and any unknown type share the other.
                    case "Auto":

                        setContentView(R.layout.activity_verticals_auto_search);
                        setupBackButton();

                        break;

                    case "Job":

                        setContentView(R.layout.activity_verticals_auto_search);
                        setupBackButton();

                        break;

                    case "Home":

                        setContentView(R.layout.activity_verticals_search);
                        setupBackButton();

                        break;

                    default:

                        setContentView(R.layout.activity_verticals_search);
                        setupBackButton();

                        break;

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        StickyListHeadersListView view = (StickyListHeadersListView) findViewById(R.id.list);

        SearchAdapter searchAdapter = new SearchAdapter(this);
        if (view != null) {
            view.setAdapter(searchAdapter);
        }
        // The vertical, search field and context are set before notifyDataSetChanged so the
        // adapter's first refresh sees them. search is null when the layout has no search_field.
        searchAdapter.setmCurrentVertical(verticalType);
        searchAdapter.search = (EditText) findViewById(R.id.search_field);
        searchAdapter.context = context;

        searchAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onStart() {
        super.onStart();
        context = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here. A newer instance may already
        // have replaced it, and clearing it would leave that instance's handlers with a null
        // context.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Mapping null to "" avoids the NullPointerException that switching on a null String
        // throws.
        switch (verticalType == null ? "" : verticalType) {

            case "Job":

                Intent searchIntent = new Intent(context, VerticalsJob.class);

                searchIntent.putExtra("indexItemExtra", getIntent().getSerializableExtra("indexItemExtra"));

                Bundle bundle = new Bundle();
                bundle.putString("verticalType", "Job");
                bundle.putString("searchMode", "searchModeFavorites");
                searchIntent.putExtras(bundle);

                // This activity is not finished, so it stays on the back stack beneath
                // VerticalsJob.
                startActivity(searchIntent);

                break;

            default:

                finish();

        }

    }

    /**
     * Called only from onCreate with a non-null verticalType, which the switch below relies on. If
     * the toolbar lacks back_button, the resulting exception is caught and the button stays
     * unwired.
     */
    public void setupBackButton(){

        try {

            Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

            if(toolbar != null){

                setSupportActionBar(toolbar);
                ImageButton backButton = (ImageButton)toolbar.findViewById(R.id.back_button);

                switch (verticalType) {

                    case "Job":

                        // Does the same as onBackPressed, so the toolbar button and the system
                        // back key behave alike.
                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent searchIntent = new Intent(context, VerticalsJob.class);

                                searchIntent.putExtra("indexItemExtra", getIntent().getSerializableExtra("indexItemExtra"));

                                Bundle bundle = new Bundle();
                                bundle.putString("verticalType", "Job");
                                bundle.putString("searchMode", "searchModeFavorites");
                                searchIntent.putExtras(bundle);

                                startActivity(searchIntent);
                            }
                        });

                        break;

                    default:

                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
