/*
 * Backs a sticky-header list of previous searches for one of three verticals: Auto, Job or Home.
 * The vertical is chosen from MainApplication flags when the adapter is built. The constructor
 * loads the matching list from FavoriteDBHandler once, and getCount, getItem, getView and both
 * header methods switch on mCurrentVertical to pick that list. Each row shows the search term, or
 * a default title, above a summary of its other parameters. Tapping a row stores that search as
 * MainApplication.currentVerticalQuery with a newly resolved base URL, sets result code 2 on the
 * VerticalsSearch activity and finishes it.
 */
package com.telsavio.gridview.app.module.verticals.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.activity.BaseActivity;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.VerticalsResources;
import com.telsavio.gridview.app.module.verticals.VerticalsResults;
import com.telsavio.gridview.app.module.verticals.VerticalsSearch;
import com.telsavio.gridview.app.module.verticals.objects.SearchObject;
import com.telsavio.gridview.app.module.verticals.objects.VerticalQuery;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * This SearchAdapter is to bind info to ListView Item for Previous Searches.
 */
public class SearchAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Built once from the constructor's context and reused for both row and header layouts.
     */
    private LayoutInflater inflater;
    /**
     * Only the list for the vertical chosen in the constructor is filled; the other two stay
     * empty.
     */
    private ArrayList<SearchObject> searchObjects = new ArrayList<>();
    private ArrayList<SearchObject> autoSearches = new ArrayList<>();
    private ArrayList<SearchObject> jobSearches = new ArrayList<>();
    /**
     * Holds the trimmed search-box text after an IME Done action.
     */
    private String argument = "";
    /**
     * Last label bound by getHeaderView; it is read only by the debug logging in the row setup
     * methods.
     */
    private String headerType = "";
    /**
     * One of "Auto", "Job" or "Home", or null when no flag was set; every per-position method
     * switches on it.
     */
    private String mCurrentVertical;
    /**
     * Public; when it is non-null, getView attaches a Done-action listener to it.
     */
    public EditText search;
    /**
     * Public; the row click handlers pass it to VerticalsResources.getResource when resolving the
     * base URL.
     */
    public Context context;
    private HashMap<String, String> extras;

    public SearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // The drawer item's settings, so that a picked search runs against the base a fresh search uses.
        extras = (HashMap<String, String>) ((Activity) context).getIntent().getSerializableExtra("indexItemExtra");
        // The flags are checked in the order Auto, Job, Home, so when more than one is set the
        // last match decides and Home wins.
        if (MainApplication.isAuto) {
            mCurrentVertical = "Auto";
        }
        if (MainApplication.isJob) {
            mCurrentVertical = "Job";
        }
        if (MainApplication.isHome) {
            mCurrentVertical = "Home";
        }

        // Auto and Job lists hold saved searches first with recent ones appended, so rows that
        // share a label stay contiguous under their sticky header; Home gets both kinds from one
        // call. With no flag set, the switch on a null string throws, and the catch leaves every
        // list empty.
        try {
            switch (mCurrentVertical){
                case "Auto":
                    autoSearches = FavoriteDBHandler.getSavedSearches(mCurrentVertical);
                    autoSearches.addAll(FavoriteDBHandler.getRecentSearches(mCurrentVertical));
                    break;
                case "Job":
                    jobSearches = FavoriteDBHandler.getSavedSearches(mCurrentVertical);
                    jobSearches.addAll(FavoriteDBHandler.getRecentSearches(mCurrentVertical));
                    break;
                case "Home":
                    searchObjects = FavoriteDBHandler.getAllSearches(mCurrentVertical);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only changes which list is read; the lists are not reloaded, so switching to a vertical
     * other than the constructor's shows an empty list.
     */
    public void setmCurrentVertical(String currentVertical) {
        mCurrentVertical = currentVertical;
    }

    @Override
    public int getCount() {
        int size = 0;
        // An unrecognised or missing vertical yields a count of 0.
        if (mCurrentVertical == null) {
            return size;
        }
        switch (mCurrentVertical) {
            case "Auto":
                size = autoSearches.size();
                break;
            case "Job":
                size = jobSearches.size();
                break;
            case "Home":
                size = searchObjects.size();
                break;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // An unrecognised vertical returns null, while an out-of-range position throws from the
        // list.
        Object obj = null;
        switch (mCurrentVertical) {
            case "Auto":
                obj = autoSearches.get(position);
                break;
            case "Job":
                obj = jobSearches.get(position);
                break;
            case "Home":
                obj = searchObjects.get(position);
                break;
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow its search if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its views are cached in a ViewHolder; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.search_list_item, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.search_params = (TextView) convertView.findViewById(R.id.search_params);
            holder.search_container = (LinearLayout) convertView.findViewById(R.id.search_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (search != null) {
            // Reattached on every row bind. On Done it stores the trimmed text, invalidates the
            // list and returns true to consume the action; any other action returns false.
            search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Log.log("D", "searchAdapterDebug in onEditorAction, actionId == EditorInfo.IME_ACTION_DONE");
                        argument = search.getText().toString().trim();
                        notifyDataSetInvalidated();

                        return true;
                    }
                    return false;
                }
            });
        }

        // Each vertical has its own binder, because titles, skipped keys and value formatting
        // differ between them.
        switch (mCurrentVertical) {
            case "Auto":
                Log.log("D", "searchAdapterDebug getView mCurrentVertical = Auto");
                setupAutoListings(holder, position);
                break;
            case "Job":
                Log.log("D", "searchAdapterDebug getView mCurrentVertical = Job");
                setupJobListings(holder, position);
                break;
            case "Home":
                Log.log("D", "searchAdapterDebug getView mCurrentVertical = Home");
                setupRealEstateListings(holder, position);
                break;
        }

        notifyDataSetChanged();
        return convertView;
    }

    /**
     * Caches a row's child views on the row's tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView text;
        TextView search_params;
        LinearLayout search_container;

    }

    /**
     * The title is the decoded term, or "All Jobs" when there is none. The summary joins every
     * parameter except sort, start, rows, term and location, in the params map's iteration order.
     * Example: jobType "1" and salary "50000" build "Permanent | 50000 salary | ", which the cut
     * at the last bar turns into "Permanent | 50000 salary ".
     */
    private void setupJobListings(final ViewHolder holder, final int position) {
        // Copied into a final local so the click handler can read the list at tap time.
        final int finalPosition = position;
        String query = "";
        Log.log("D", "searchAdapterDebug inside setupJobListings headerType = " + headerType);
        Log.log("D", "searchAdapterDebug inside setupJobListings position = " + position);
        if (null != jobSearches) {
            try {
                if (jobSearches.get(position).getmParams().containsKey("term")) {
                    holder.text.setText(StringUtils.decode((String) jobSearches.get(position).getmParams().get("term")));
                } else {
                    holder.text.setText("All Jobs");
                }

                query = "";
                for (String key : jobSearches.get(position).getmParams().keySet()) {
                    if (!key.equals("sort") && !key.equals("start") && !key.equals("rows") && !key.equals("term") && !key.equals("location")) {
                        // These five keys show only their value, some of them relabelled, while
                        // any other key is shown as "value key".
                        if (key.equals("jobType") || key.equals("jobStatus") || key.equals("state") || key.equals("area") || key.equals("dateCreated")) {
                            String temp = StringUtils.decode((String) jobSearches.get(position).getmParams().get(key));
                            switch (key) {
                                case "dateCreated":
                                    // stored as yyyyMMdd, shown as MM/dd/yyyy
                                    String dt = (String) jobSearches.get(position).getmParams().get(key);
                                    // Needs a value of at least six characters; a shorter one
                                    // throws, and the catch leaves the row partly bound.
                                    temp = dt.substring(4, 6) + "/" + dt.substring(6) + "/" + dt.substring(0, 4);
                                    break;
                                case "jobType":
                                    // Codes other than "1" to "3" are shown as their decoded
                                    // stored value.
                                    switch (temp) {
                                        case "1":
                                            temp = "Permanent";
                                            break;
                                        case "2":
                                            temp = "Temporary";
                                            break;
                                        case "3":
                                            temp = "Internship";
                                            break;
                                    }
                                    break;
                                case "jobStatus":
                                    // Statuses other than the two listed are shown as stored.
                                    switch (temp) {
                                        case "fulltime":
                                            temp = "Full Time";
                                            break;
                                        case "parttime":
                                            temp = "Part Time";
                                            break;
                                    }
                                    break;
                            }
                            query = query.concat(temp + " | ");
                        } else {
                            query = query.concat(StringUtils.decode((String) jobSearches.get(position).getmParams().get(key)) + " " + key + " | ");
                        }
                    }
                }
                // Cutting at the last bar drops the final separator. When no parameter qualifies,
                // the container's parent is hidden instead.
                if (query.length() > 0) {
                    query = query.substring(0, query.lastIndexOf("|"));
                    ((LinearLayout) holder.search_container.getParent()).setVisibility(View.VISIBLE);
                } else
                    ((LinearLayout) holder.search_container.getParent()).setVisibility(View.GONE);

                Log.log("D", "searchAdapterDebug Params = " + query);

                holder.search_params.setText(query);
                holder.search_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast requires the stored SearchObject to also be a VerticalQuery.
                        // The job base URL comes from the JOBS FILTERED resource and the drawer
                        // extras.
                        MainApplication.currentVerticalQuery = (VerticalQuery) jobSearches.get(finalPosition);
                        MainApplication.currentVerticalQuery.setmBaseUrl(VerticalsResources.getResource(context, VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.FILTERED, extras));
                        Log.log("D", "FINALPOSITION: " + finalPosition);
                        Intent myIntent = new Intent(VerticalsSearch.context, VerticalsResults.class);
                        Bundle b = new Bundle();
                        b.putString("verticalType", "Job");
                        b.putString("searchMode", "searchModeSaved");
                        myIntent.putExtras(b);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // Result code 2 and this intent are set on the VerticalsSearch activity
                        // just before it is finished.
                        Intent intent = new Intent();
                        intent.putExtra("MESSAGE", "searchModeNormal");
                        ((BaseActivity) VerticalsSearch.context).setResultCode(2, intent);
                        ((BaseActivity) VerticalsSearch.context).finish();
                    }
                });
            } catch (Exception e) {
                // Any failure while binding, such as a bad position or a non-string value, is only
                // logged, and the row keeps whatever the recycled view already showed.
                Log.log("D", "searchAdapterDebug issue with searches in getView");
            }
        }
    }

    /**
     * Same shape as the job rows, except that values are neither decoded nor relabelled, location
     * stays in the summary, and the title falls back to "All Vehicles". Example: make "Ford" gives
     * "Ford make ".
     */
    private void setupAutoListings(final ViewHolder holder, final int position) {
        final int finalPosition = position;
        String query = "";
        Log.log("D", "searchAdapterDebug inside setupAutoListings headerType = " + headerType);
        Log.log("D", "searchAdapterDebug inside setupAutoListings position = " + position);
        // When the list is null, the container's parent is hidden and nothing is bound.
        if (null != autoSearches) {
            try {
                if (autoSearches.get(position).getmParams().containsKey("term")) {
                    holder.text.setText(StringUtils.decode((String) autoSearches.get(position).getmParams().get("term")));
                } else {
                    holder.text.setText("All Vehicles");
                }

                query = "";
                for (String key : autoSearches.get(position).getmParams().keySet()) {
                    if (!key.equals("sort") && !key.equals("start") && !key.equals("rows") && !key.equals("term")) {
                        String temp = (String) autoSearches.get(position).getmParams().get(key);
                        query = query.concat(temp + " " + key + " | ");
                    }
                }
                if (query.length() > 0) {
                    // Same trimming as the job rows: the text is cut at the last bar, and an empty
                    // summary hides the container's parent.
                    query = query.substring(0, query.lastIndexOf("|"));
                    ((LinearLayout) holder.search_container.getParent()).setVisibility(View.VISIBLE);
                } else
                    ((LinearLayout) holder.search_container.getParent()).setVisibility(View.GONE);

                Log.log("D", "searchAdapterDebug Params = " + query);

                holder.search_params.setText(query);
                holder.search_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Auto searches resolve their base URL from the AUTO ENDPOINT resource.
                        MainApplication.currentVerticalQuery = (VerticalQuery) autoSearches.get(finalPosition);
                        MainApplication.currentVerticalQuery.setmBaseUrl(VerticalsResources.getResource(context, VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.ENDPOINT, extras));

                        Intent myIntent = new Intent(VerticalsSearch.context, VerticalsResults.class);
                        Bundle b = new Bundle();
                        b.putString("verticalType", "Auto");
                        b.putString("searchMode", "searchModeSaved");
                        myIntent.putExtras(b);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        Intent intent = new Intent();
                        intent.putExtra("MESSAGE", "searchModeNormal");
                        ((BaseActivity) VerticalsSearch.context).setResultCode(2, intent);

                        ((BaseActivity) VerticalsSearch.context).finish();

                    }
                });
            } catch (Exception e) {
                Log.log("D", "searchAdapterDebug issue with searches in getView");
            }
        } else {
            ((LinearLayout) holder.search_container.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * The title falls back to "Latest Properties". Unlike the other two binders, the summary keeps
     * its trailing " | " and the row's visibility is never changed. Values are used raw, not
     * decoded.
     */
    private void setupRealEstateListings(final ViewHolder holder, final int position) {
        String query = "";
        try {
            Log.log("D", "Start Results activity searchObjects size = " + searchObjects.size());
            Log.log("D", "Start Results activity searchObjects.get(position).getmParams() = " + searchObjects.get(position).getmParams());
            if (searchObjects.get(position).getmParams().containsKey("term")) {
                holder.text.setText(StringUtils.decode((String) searchObjects.get(position).getmParams().get("term")));
            } else {
                holder.text.setText("Latest Properties");
            }

            query = "";
            // The second log call runs for every key, including the skipped paging, sorting and
            // term keys.
            for (String key : searchObjects.get(position).getmParams().keySet()) {
                if (!key.equals("sort") && !key.equals("start") && !key.equals("rows") && !key.equals("term")) {
                    Log.log("D", "searchAdapterDebug searchObjects.get(position) 1 = " + (String) searchObjects.get(position).getmParams().get(key));
                    String temp = (String) searchObjects.get(position).getmParams().get(key);
                    query = query.concat(temp + " " + key + " | ");
                }
                Log.log("D", "searchAdapterDebug searchObjects.get(position) 2 = " + (String) searchObjects.get(position).getmParams().get(key));
            }

            holder.search_params.setText(query);
            holder.search_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads position directly, which works because the parameter is final. The
                    // base URL comes from the REAL_ESTATE ENDPOINT resource.
                    Log.log("D", "Start Results activity with the following: " + searchObjects.get(position).getmParams().toString());
                    Intent myIntent = new Intent(VerticalsSearch.context, VerticalsResults.class);
                    Bundle b = new Bundle();
                    b.putString("verticalType", "Home");
                    b.putString("searchMode", "searchModeSaved");
                    myIntent.putExtras(b);
                    MainApplication.currentVerticalQuery = (VerticalQuery) searchObjects.get(position);
                    MainApplication.currentVerticalQuery.setmBaseUrl(VerticalsResources.getResource(context, VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.ENDPOINT, extras));
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Intent intent = new Intent();
                    intent.putExtra("MESSAGE", "searchModeNormal");
                    ((BaseActivity) VerticalsSearch.context).setResultCode(2, intent);
                    ((BaseActivity) VerticalsSearch.context).finish();

                }
            });
        } catch (Exception e) {
            // A failure here, such as an out-of-range position, is only logged, and the recycled
            // row keeps its previous content.
            Log.log("D", "searchAdapterDebug issue in getView");
        }
    }


    /**
     * Caches the header's single TextView in the same way ViewHolder does for rows.
     */
    private class HeaderViewHolder {
        TextView text;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.search_list_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        Log.log("D", "searchAdapterDebug getHeaderView() mCurrentVertical = " + mCurrentVertical);
        Log.log("D", "searchAdapterDebug getHeaderView() position = " + position);
        // The header text is the search's saved or recent label. The default case falls back to
        // the Home list, while a null vertical throws and is caught, so a recycled header keeps
        // its old text.
        try {
            String headerText = "";
            switch (mCurrentVertical) {
                case "Auto":
                    headerText = "" + autoSearches.get(position).getmIsSaved();
                    break;
                case "Job":
                    headerText = "" + jobSearches.get(position).getmIsSaved();
                    break;
                case "Home":
                    headerText = "" + searchObjects.get(position).getmIsSaved();
                    break;
                default:
                    headerText = "" + searchObjects.get(position).getmIsSaved();
            }

            // Kept only so the row binders can log the most recent label.
            headerType = headerText;

            holder.text.setText(headerText);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // the first character of the saved/recent label is the header id,
        // so searches are grouped under that label
        long returnVal = 0;
        // The char is widened to its code, so a label starting with 'S' gives id 83. Labels that
        // share a first character merge under one header. An empty label, a bad position or a null
        // vertical throws, is caught, and yields 0.
        try {
            switch (mCurrentVertical) {
                case "Auto":
                    returnVal = autoSearches.get(position).getmIsSaved().charAt(0);
                    break;
                case "Job":
                    returnVal = jobSearches.get(position).getmIsSaved().charAt(0);
                    break;
                case "Home":
                    returnVal = searchObjects.get(position).getmIsSaved().charAt(0);
                    break;
                default:
                    returnVal = searchObjects.get(position).getmIsSaved().charAt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }


}
