/*
 * Shows a page of listings for the current vertical (Home, Auto or Job) in a swipeable list and
 * fetches further pages as the user scrolls to the end. onCreateView copies
 * VerticalsResults.currentVerticalListings and wraps the copy in the static resultAdapter. It then
 * attaches a two-item swipe menu (share, favorite) whose handlers differ per vertical, opens
 * VerticalsDetail on a tap, and calls addMoreItems when the last row comes into view. addMoreItems
 * picks a loader from the MainApplication vertical flags or the intent's verticalType. Each loader
 * sends an HTTP GET for VerticalsResults.buildQueryNextPage and hands the JSON to its
 * addVerticalsToList method, which turns every item into a VerticalListing and appends it to the
 * adapter. The shared MainApplication.isLoadingMoreItems flag is set before a request and cleared
 * on a parsed page, an error or a JSON failure, so the scroll listener starts no second page load
 * while it is set.
 */
package com.telsavio.gridview.app.module.verticals.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.activity.BaseActivity;
import com.library.task.HttpJsonGet;
import com.library.task.HttpJsonGetErrorListener;
import com.library.task.HttpJsonGetFinishListener;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.VerticalsDetail;
import com.telsavio.gridview.app.module.verticals.VerticalsResources;
import com.telsavio.gridview.app.module.verticals.VerticalsResults;
import com.telsavio.gridview.app.module.verticals.adapters.ResultListAdapter;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be hosted by a BaseActivity whose intent may carry searchMode, verticalType and
 * indexItemExtra; those extras, together with the static state in VerticalsResults and
 * MainApplication, decide how the fragment behaves.
 */
public class ResultList extends Fragment {

    /**
     * Static, so it is shared by every instance and reachable from other classes. It is replaced
     * in onCreateView and on each favorite toggle in Auto and Job, and
     * VerticalsResults.setResultsInfo is fed its count after every page.
     */
    public static ResultListAdapter resultAdapter;
    /**
     * The swipe-enabled list; the menu, click and scroll listeners are all installed on it in
     * onCreateView.
     */
    public SwipeMenuListView result_list_view;
    /**
     * Read from the intent's searchMode extra; onResume compares it with searchModeFavorites to
     * decide whether to redraw the list.
     */
    String mMode;
    /**
     * Created over mContext in onCreateView and hidden by each addVerticalsToList method once a
     * page has been appended.
     */
    ProgressDialog progress;
    Context mContext;
    /**
     * The map stored under indexItemExtra in the host intent, passed to
     * VerticalsResources.getResource when the Authorization key is looked up; it stays null when
     * the intent has no extras.
     */
    HashMap<String, String> extras;
    /**
     * Taken from the host activity and used both for thousands separators in prices and for
     * parsing the dateentered strings.
     */
    private Locale locale;
    /**
     * The list the adapter and every position-based handler work from; positions from the list
     * view index into it directly.
     */
    ArrayList<VerticalListing> mCurrentVerticalListings;

    /**
     * Builds a new ArrayList holding the same listing references as the donor. Adding to or
     * removing from the copy leaves the donor untouched, but the listing objects themselves are
     * shared between the two lists. An empty donor gives an empty list; a null donor makes the
     * for-each throw NullPointerException.
     */
    private ArrayList<VerticalListing> cloneList(ArrayList<VerticalListing> donor) {

        ArrayList<VerticalListing> clone = new ArrayList<VerticalListing>();

        for (VerticalListing copy : donor) {
            clone.add(copy);
        }

        return clone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_result_list, container, false);

        // Kept for later use by the favorites database calls, the star colors and the Job key
        // lookup, which run after this method has returned.
        mContext = getContext();

        // Only built here; it is hidden after each page is added and not shown anywhere in this
        // class.
        progress = new ProgressDialog(mContext);

        if (getActivity().getIntent().getExtras() != null) {
            // Unchecked cast: the extra must really be a HashMap<String, String>, or a
            // ClassCastException follows when it is used.
            extras = (HashMap<String, String>) getActivity().getIntent().getSerializableExtra("indexItemExtra");
        }

        // The host must be a BaseActivity, or this cast throws ClassCastException.
        locale = ((BaseActivity) getActivity()).getLocale();

        // The fragment works on its own copy of the list. The menu, click and paging code below
        // all index into that copy by position.
        mCurrentVerticalListings = cloneList(VerticalsResults.currentVerticalListings);

        Log.log("D", "resultListDebug mCurrentVerticalListings size = " + mCurrentVerticalListings.size());

        result_list_view = (SwipeMenuListView) root.findViewById(R.id.result_list_view);

        // The adapter is built over the copied list, so rows, menu positions and paging counts all
        // refer to the same ArrayList.
        resultAdapter = new ResultListAdapter(getActivity(), R.id.result_list_view, mCurrentVerticalListings);

        result_list_view.setAdapter(resultAdapter);

        if (getActivity().getIntent().getExtras() != null) {
            // Left null when the intent carries no extras, which matters for the string comparison
            // in onResume.
            mMode = getActivity().getIntent().getExtras().getString("searchMode");
        }

        // A String switch, so mCurrentVertical must be non-null here. Verticals other than the
        // three cases get no swipe menu at all, but still get item clicks and paging below.
        switch (VerticalsResults.mCurrentVertical) {
            case "Home": // real estate
                // The menu creator supplies two items per row, share first and favorite second,
                // which is what the index values 0 and 1 below rely on.
                result_list_view.setMenuCreator(getMenuCreator());
                result_list_view.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                        // index is the menu item's position in the row's menu: 0 for share and 1
                        // for favorite, following the order getMenuCreator adds them.
                        switch (index) {
                            case 0: // share
                                Toast.makeText(getActivity(), "Sharing " + mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                // ACTION_SEND with a text/plain type lets any app that accepts
                                // shared text receive the listing; startActivity is called
                                // directly, with no chooser built here.
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                // The shared text is the listing title, a space, then a Home
                                // detail address ending in the listing id.
                                String shareBody = mCurrentVerticalListings.get(position).getmTitle() + " http://www.property-finder.example/detail/" + mCurrentVerticalListings.get(position).getmId();
                                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(intent);
                                break;
                            case 1: // favorites
                                Toast.makeText(getActivity(), "Added to Favorites " + mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                Log.log("D", "resultListDebug FavoritesDebug add favorite mCurrentVerticalListings.get(index).getTitle() = " + mCurrentVerticalListings.get(position).getmTitle() + " position = " + position);

                                // Toggles the favorite: an id already present as a key in
                                // MainApplication.favoriteProperties is deleted, and any other id
                                // is stored.
                                if (MainApplication.favoriteProperties.containsKey(mCurrentVerticalListings.get(position).getmId())) {
                                    FavoriteDBHandler.deleteFavorite(mCurrentVerticalListings.get(position), VerticalsResults.mCurrentVertical);

                                    try {
                                        // Home updates only the star on the row view instead of
                                        // rebuilding the adapter. getViewByPosition can return
                                        // null, and the resulting exception is caught and logged,
                                        // so the star is then left as it was.
                                        ImageView imgStar = (ImageView) getViewByPosition(position, result_list_view).findViewById(R.id.list_item_favorite_star);
                                        imgStar.setVisibility(View.INVISIBLE);
                                    } catch (Exception e) {
                                        Log.log("D", "resultListDebug FavoritesDebug remove favorite e = " + e);
                                    }
                                } else {
                                    FavoriteDBHandler.putFavorite(mCurrentVerticalListings.get(position), mContext, VerticalsResults.mCurrentVertical);

                                    try {
                                        ImageView imgStar = (ImageView) getViewByPosition(position, result_list_view).findViewById(R.id.list_item_favorite_star);
                                        // An added favorite shows the star drawable tinted yellow
                                        // and made visible.
                                        imgStar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                                        imgStar.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                                        imgStar.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        Log.log("D", "resultListDebug FavoritesDebug add favorite e = " + e);
                                    }
                                }
                                break;
                        }

                        // false : close the menu; true : not close the menu
                        return false;
                    }
                });
                break;
            // Same share and favorite flow as Home, but with an Auto detail address, and a toggle
            // redraws the whole list instead of one star.
            case "Auto": // auto

                result_list_view.setMenuCreator(getMenuCreator());
                result_list_view.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                        switch (index) {
                            case 0: // share
                                Toast.makeText(getActivity(), "Sharing " + mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                // Shared text is the title, a space, then an Auto detail address
                                // ending in the listing id.
                                String shareBody = mCurrentVerticalListings.get(position).getmTitle() + " http://www.vehicle-finder.example/detail/" + mCurrentVerticalListings.get(position).getmId();
                                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(intent);
                                break;
                            case 1: // favorites
                                Toast.makeText(getActivity(), "Added to Favorites " + mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                Log.log("D", "resultListDebug FavoritesDebug add favorite mCurrentVerticalListings.get(index).getTitle() = " + mCurrentVerticalListings.get(position).getmTitle() + " position = " + position);

                                // Toggle on the id key, as in the Home case.
                                if (MainApplication.favoriteProperties.containsKey(mCurrentVerticalListings.get(position).getmId())) {
                                    Toast.makeText(getActivity(), "Removed Favorites " + mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                    FavoriteDBHandler.deleteFavorite(mCurrentVerticalListings.get(position), VerticalsResults.mCurrentVertical);

                                    try {
                                        // A new adapter over the same list is attached so every
                                        // row is rebuilt and picks up the changed favorite state.
                                        resultAdapter = new ResultListAdapter(getActivity(), R.id.result_list_view, mCurrentVerticalListings);
                                        result_list_view.setAdapter(resultAdapter);
                                    } catch (Exception e) {
                                        Log.log("D", "resultListDebug FavoritesDebug remove favorite e = " + e);
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Added to Favorites " + mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                    FavoriteDBHandler.putFavorite(mCurrentVerticalListings.get(position), mContext, VerticalsResults.mCurrentVertical);

                                    try {
                                        // Same rebuild after adding, so the new star appears
                                        // without finding the row view.
                                        resultAdapter = new ResultListAdapter(getActivity(), R.id.result_list_view, mCurrentVerticalListings);
                                        result_list_view.setAdapter(resultAdapter);
                                    } catch (Exception e) {
                                        Log.log("D", "resultListDebug FavoritesDebug add favorite e = " + e);
                                    }
                                }
                                break;
                        }

                        // false : close the menu; true : not close the menu
                        return false;
                    }
                });
                break;
            // Job follows the Auto flow; the only toast here comes from whichever branch of the
            // toggle runs.
            case "Job": // job
                result_list_view.setMenuCreator(getMenuCreator());
                result_list_view.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                        switch (index) {
                            case 0: // share
                                Toast.makeText(getActivity(), "Sharing " + mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                // Shared text is the title, a space, then a job address that puts
                                // the listing id between a fixed prefix and an .aspx suffix.
                                String shareBody = mCurrentVerticalListings.get(position).getmTitle() + " http://jobview.local-jobs.monster.com/Job-US-" + mCurrentVerticalListings.get(position).getmId() + ".aspx";
                                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(intent);
                                break;
                            case 1: // favorites
                                Log.log("D", "resultListDebug FavoritesDebug add favorite mCurrentVerticalListings.get(index).getTitle() = " + mCurrentVerticalListings.get(position).getmTitle() + " position = " + position);

                                // Toggle on the id key, as in the other verticals.
                                if (MainApplication.favoriteProperties.containsKey(mCurrentVerticalListings.get(position).getmId())) {
                                    Toast.makeText(getActivity(), "Removed Favorites " + mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                    FavoriteDBHandler.deleteFavorite(mCurrentVerticalListings.get(position), VerticalsResults.mCurrentVertical);

                                    try {
                                        // Rebuilds the adapter over the same list so all rows
                                        // redraw their favorite state.
                                        resultAdapter = new ResultListAdapter(getActivity(), R.id.result_list_view, mCurrentVerticalListings);
                                        result_list_view.setAdapter(resultAdapter);
                                    } catch (Exception e) {
                                        Log.log("D", "resultListDebug FavoritesDebug remove favorite e = " + e);
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Added to Favorites " + mCurrentVerticalListings.get(position).getmTitle(), Toast.LENGTH_SHORT).show();
                                    FavoriteDBHandler.putFavorite(mCurrentVerticalListings.get(position), mContext, VerticalsResults.mCurrentVertical);

                                    try {
                                        // Same rebuild after adding the favorite.
                                        resultAdapter = new ResultListAdapter(getActivity(), R.id.result_list_view, mCurrentVerticalListings);
                                        result_list_view.setAdapter(resultAdapter);
                                    } catch (Exception e) {
                                        Log.log("D", "resultListDebug FavoritesDebug add favorite e = " + e);
                                    }
                                }
                                break;
                        }

                        // false : close the menu; true : not close the menu
                        return false;
                    }
                });
                break;
        }

        // Installed for every vertical, including ones that fell through the switch above.
        result_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VerticalsDetail.class);
                // The detail screen gets the listing's raw JSON and its type, not the listing
                // object. The position indexes this fragment's list, which the adapter was built over.
                intent.putExtra("objectJSON", mCurrentVerticalListings.get(position).getmObjectJSON());
                intent.putExtra("objectType", mCurrentVerticalListings.get(position).getmType());
                startActivity(intent);
            }
        });

        result_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Check to see if we are at the end of our list
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    // A full page is taken to be 25 listings, so another page is requested only
                    // while the count is a whole multiple of 25. With 50 listings more are
                    // fetched; with 37 the last page came back short and paging stops. The flag is
                    // cleared by the addVerticalsToList methods after a page with status "ok", or
                    // when the request or its parsing fails, so no further page is requested until then.
                    if (!MainApplication.isLoadingMoreItems && mCurrentVerticalListings.size() % 25 == 0) {

                        // Stop additional calls while retrieving data
                        MainApplication.isLoadingMoreItems = true;

                        // The flag is already set here, so the repeated onScroll callbacks during
                        // the request do not reach this call again.
                        addMoreItems();
                    }
                }
            }
        });

        return root;
    }

    /**
     * Packs msg into the fragment arguments under the key msg; onCreateView reads its inputs from
     * the host intent and static state instead.
     */
    public static ResultList newInstance(String msg) {
        ResultList resultList = new ResultList();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        resultList.setArguments(bundle);
        return resultList;
    }

    /**
     * The swipe list calls create for each row's menu, so mCurrentVertical is read again each time
     * a menu is built, not once here.
     */
    public SwipeMenuCreator getMenuCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem shareItem = new SwipeMenuItem(getActivity());

                // The share button's color follows the vertical; any other vertical gets a fixed
                // green built from RGB values.
                switch (VerticalsResults.mCurrentVertical) {
                    case "Home":
                        shareItem.setBackground(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.md_green_400)));
                        break;
                    case "Auto":
                        shareItem.setBackground(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.md_blue_400)));
                        break;
                    case "Job":
                        shareItem.setBackground(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.md_purple_400)));
                        break;
                    default:
                        shareItem.setBackground(new ColorDrawable(Color.rgb(76, 175, 80)));
                        break;
                }

                // Both buttons use the same width of 200 and an icon with no title.
                shareItem.setWidth(200);
                shareItem.setIcon(R.drawable.ic_social_share);
                menu.addMenuItem(shareItem);

                SwipeMenuItem favoriteItem = new SwipeMenuItem(getActivity());
                // The favorite button has a fixed yellow background whatever the vertical.
                favoriteItem.setBackground(new ColorDrawable(Color.rgb(255, 235, 59)));
                favoriteItem.setWidth(200);
                favoriteItem.setIcon(R.drawable.ic_toggle_star);
                menu.addMenuItem(favoriteItem);
            }
        };

        return creator;
    }

    /**
     * Chooses the loader for the next page and is reached only from the scroll listener once
     * isLoadingMoreItems has been set.
     */
    public void addMoreItems() {
        Log.log("D", "resultListDebug addMoreItems current vertical query debug add More Items");

        // getString returns null when verticalType is missing, which is why the checks below test
        // for null before calling equals.
        String currentVertical = "";

        if (getActivity().getIntent().getExtras() != null) {
            currentVertical = getActivity().getIntent().getExtras().getString("verticalType");
            Log.log("D", "resultListDebug addMoreItems current vertical = " + currentVertical);
        }

        // The three checks are separate ifs rather than else-if, so each condition is tested on
        // its own and every one that holds starts its own request.
        if (MainApplication.isHome || ((currentVertical != null) && currentVertical.equals("Home"))) {
            addMoreItemsHome();
        }

        if (MainApplication.isJob || ((currentVertical != null) && currentVertical.equals("Job"))) {
            addMoreItemsJob();
        }

        if (MainApplication.isAuto || ((currentVertical != null) && currentVertical.equals("Auto"))) {
            addMoreItemsAuto();
        }
    }

    private void addMoreItemsHome() {
        // When the fragment is detached getActivity is null and no request is sent.
        if (getActivity() != null) {
            // Sends the vertical's key as an Authorization header and fetches the next page of the
            // current query. A failed request adds nothing and clears isLoadingMoreItems, so a
            // later scroll can ask for the page again.
            new HttpJsonGet(getActivity()).addHeaderParam("Authorization", "key=" + VerticalsResources.getResource(getActivity(), VerticalsResources.ActionsAvailable.REAL_ESTATE, VerticalsResources.ViewsAvailable.KEY, extras)).addHeaderParam("Content-Type", getActivity().getString(R.string.json_content_type)).addErrorListener(new HttpJsonGetErrorListener() {
                @Override
                public void onError(int code, String description) {
                    MainApplication.isLoadingMoreItems = false;
                }
            }).addFinishListener(new HttpJsonGetFinishListener() {
                @Override
                public void onFinish(JSONObject object, String call) {
                    try {
                        // Appends the page to the adapter, then passes the adapter's new total
                        // count to VerticalsResults.setResultsInfo. Only JSONException is caught
                        // here, and that path also clears the paging flag.
                        addVerticalsToListHome(object);
                        VerticalsResults.setResultsInfo(resultAdapter.getCount());
                    } catch (JSONException e) {
                        Log.log("D", "VerticalsResults debug JSON Exception when calling createPropertyListings e = " + e);
                        MainApplication.isLoadingMoreItems = false;
                        e.printStackTrace();
                    }
                }
            }).showProgress(true).load(VerticalsResults.buildQueryNextPage());
        }
    }

    private void addMoreItemsAuto() {
        if (getActivity() != null) {
            // Same request shape as the Home loader, with the AUTO key from VerticalsResources in
            // the Authorization header and the same next-page query.
            new HttpJsonGet(getActivity()).addHeaderParam("Authorization", "key=" + VerticalsResources.getResource(getActivity(), VerticalsResources.ActionsAvailable.AUTO, VerticalsResources.ViewsAvailable.KEY, extras)).addHeaderParam("Content-Type", getActivity().getString(R.string.json_content_type)).addErrorListener(new HttpJsonGetErrorListener() {
                @Override
                public void onError(int code, String description) {
                    // On failure nothing is added and the flag is cleared, so a later scroll can
                    // ask for the page again.
                    MainApplication.isLoadingMoreItems = false;
                }
            }).addFinishListener(new HttpJsonGetFinishListener() {
                @Override
                public void onFinish(JSONObject object, String call) {
                    try {
                        // Parses and appends the Auto page, then reports the adapter's count.
                        addVerticalsToListAuto(object);
                        VerticalsResults.setResultsInfo(resultAdapter.getCount());
                    } catch (JSONException e) {
                        Log.log("D", "VerticalsResults debug JSON Exception when calling createPropertyListings e = " + e);
                        MainApplication.isLoadingMoreItems = false;
                        e.printStackTrace();
                    }
                }
            }).showProgress(true).load(VerticalsResults.buildQueryNextPage());
        }
    }

    private void addMoreItemsJob() {
        // Same request shape with the JOBS key, which is resolved against mContext rather than the
        // activity.
        new HttpJsonGet(getActivity()).addHeaderParam("Authorization", "key=" + VerticalsResources.getResource(mContext, VerticalsResources.ActionsAvailable.JOBS, VerticalsResources.ViewsAvailable.KEY, extras)).addHeaderParam("Content-Type", getActivity().getString(R.string.json_content_type)).addErrorListener(new HttpJsonGetErrorListener() {
            @Override
            public void onError(int code, String description) {
                // Clearing the flag on error lets the next scroll to the end retry.
                MainApplication.isLoadingMoreItems = false;
            }
        }).addFinishListener(new HttpJsonGetFinishListener() {
            @Override
            public void onFinish(JSONObject object, String call) {
                try {
                    // Parses and appends the Job page; a JSONException from it, including one from
                    // the single-entry fallback, clears the flag.
                    addVerticalsToListJob(object);
                    VerticalsResults.setResultsInfo(resultAdapter.getCount());
                } catch (JSONException e) {
                    Log.log("D", "VerticalsResults debug JSON Exception when calling createPropertyListings e = " + e);
                    MainApplication.isLoadingMoreItems = false;
                    e.printStackTrace();
                }
            }
        }).showProgress(true).load(VerticalsResults.buildQueryNextPage());
    }


    /**
     * Turns the items of an Auto response into listings and appends them to the adapter. It
     * expects a status field, plus result.items when the status is ok; a missing field throws
     * JSONException to the caller.
     */
    private void addVerticalsToListAuto(JSONObject object) throws JSONException {
        Log.log("D", "addVerticalsToListAuto = " + object.toString());

        // With any status other than ok nothing is added, the dialog is not hidden and the loading
        // flag is left as it was.
        if (object.getString("status").equals("ok")) {
            Log.log("D", "VerticalsResults debug OK create object");

            JSONObject result = object.getJSONObject("result");
            JSONArray items = result.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                JSONObject verticalJSON = items.getJSONObject(i);

                VerticalListing verticalListing = new VerticalListing();

                if (verticalJSON.has("heading")) {
                    verticalListing.setmTitle(verticalJSON.getString("heading"));
                }

                if (verticalJSON.has("description")) {
                    verticalListing.setmDescription(verticalJSON.getString("description"));
                }

                if (verticalJSON.has("latitude")) {
                    // Coordinates are read as doubles and stored as their string form, so a
                    // non-numeric value throws JSONException.
                    verticalListing.setmLatitude(String.valueOf(verticalJSON.getDouble("latitude")));
                }

                if (verticalJSON.has("longitude")) {
                    verticalListing.setmLongitude(String.valueOf(verticalJSON.getDouble("longitude")));
                }

                if (verticalJSON.has("dateentered")) {
                    verticalListing.setmDate(verticalJSON.getString("dateentered"));
                }

                if (verticalJSON.has("id")) {
                    // The id must be numeric here, since it is read with getInt before being
                    // turned into a string.
                    verticalListing.setmId(String.valueOf(verticalJSON.getInt("id")));
                }

                if (verticalJSON.has("url")) {
                    verticalListing.setmUrl(verticalJSON.getString("url"));
                }

                if (verticalJSON.has("images")) {
                    JSONArray imageArray = (JSONArray) verticalJSON.get("images");
                    ArrayList<String> imgArrayList = new ArrayList<String>();

                    for (int x = 0; x < imageArray.length(); x++) {
                        String imgUrl = imageArray.getString(x);
                        if (imgUrl.contains("&w=200")) {
                            imgUrl = imgUrl.replace("&w=200", "&w=400");
                        }
                        if (!imgUrl.startsWith("http")) {
                            imgArrayList.add("http://" + imgUrl);
                        } else {
                            imgArrayList.add(imgUrl);
                        }
                    }

                    verticalListing.setmImage(imgArrayList);
                }

                // Top-left text is city, otherwise heading; the heading check further down runs
                // afterwards, so a present heading ends up in top-left either way.
                if (verticalJSON.has("city")) {
                    verticalListing.setmTextTopLeft(verticalJSON.getString("city"));
                } else if (verticalJSON.has("heading")) {
                    verticalListing.setmTextTopLeft(verticalJSON.getString("heading"));
                }

                // Bottom-left shows the make when the item has one.
                if (verticalJSON.has("make")) {
                    verticalListing.setmTextBottomLeft(verticalJSON.getString("make"));
                }

                if (verticalJSON.has("heading")) {
                    verticalListing.setmTextTopLeft(verticalJSON.getString("heading"));
                }

                // optString gives null when dateentered is absent, so that listing simply gets no
                // date text and the rest of the page is still added.
                String dateString = verticalJSON.optString("dateentered", null);

                if (dateString != null) {

                    // Auto dates are parsed as full timestamps in GMT, using the fragment's
                    // locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale);
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                    try {
                        long dateLong = sdf.parse(dateString).getTime();

                        // Elapsed time is cut down stepwise by integer division. Example: 90000
                        // seconds gives 1500 minutes, 25 hours and 1 day, so the row reads 1 days
                        // ago. Only the largest unit that is at least 1 is shown.
                        long i_elapsed = (System.currentTimeMillis() - dateLong) / 1000;
                        long i_elapsed_minutes = i_elapsed / 60;
                        long i_elapsed_hours = i_elapsed_minutes / 60;
                        long i_elapsed_days = i_elapsed_hours / 24;

                        // The price text is only used by the last branch, which is reached when
                        // less than one second has passed, including a negative elapsed time.
                        String price = "Unknown price";

                        if (verticalJSON.has("price")) {
                            // Formats the integer price with grouping for the locale, e.g. 25000
                            // becomes $25,000 in an English locale.
                            price = "$" + String.format(locale, "%,d", verticalJSON.getInt("price"));
                        }

                        // Show days
                        if (i_elapsed_days >= 1) {
                            verticalListing.setmTextBottomRight(String.valueOf(i_elapsed_days) + " days ago");
                        }

                        // Show hours
                        else if (i_elapsed_hours >= 1) {
                            verticalListing.setmTextBottomRight(String.valueOf(i_elapsed_hours) + " hours ago");
                        }

                        // Show minutes
                        else if (i_elapsed_minutes >= 1) {
                            verticalListing.setmTextBottomRight(String.valueOf(i_elapsed_minutes) + " minutes ago");
                        }

                        // Show seconds
                        else if (i_elapsed >= 1) {
                            verticalListing.setmTextBottomRight(String.valueOf(i_elapsed) + " seconds ago");
                        }

                        // Show price
                        else {
                            // The bullet character separates the price from the fixed 0 seconds
                            // ago text.
                            verticalListing.setmTextBottomRight(price + " \u2219 0 seconds ago");
                        }

                    } catch (Exception e) {
                        // An unparseable date is only printed; bottom-right text then stays as it
                        // was and the item is still added.
                        e.printStackTrace();
                    }
                }

                // Only items with a categoryname get a price in the top-right and a type; without
                // it the detail screen later receives no objectType value from setmType.
                if (verticalJSON.has("categoryname")) {
                    String price = "Unknown price";
                    if (verticalJSON.has("price")) {
                        price = "$" + String.format(locale, "%,d", verticalJSON.getInt("price"));
                    }
                    verticalListing.setmTextTopRight(price);
                    verticalListing.setmType(verticalJSON.getString("categoryname"));
                }

                // The raw item JSON is stored so the detail screen can rebuild everything from it
                // on a tap.
                verticalListing.setmObjectJSON(verticalJSON.toString());

                resultAdapter.add(verticalListing);
            }

            // One notify after the whole loop redraws the list once per page rather than once per
            // item.
            resultAdapter.notifyDataSetChanged();
            progress.hide();

            // Done loading next set of items
            MainApplication.isLoadingMoreItems = false;
        }
    }

    /**
     * Turns the items of a Home response into listings and appends them. Like the Auto parser it
     * requires status, and result.items when the status is ok, or a JSONException goes to the
     * caller.
     */
    private void addVerticalsToListHome(JSONObject object) throws JSONException {
        Log.log("D", "addVerticalsToListHome = " + object.toString());

        if (object.getString("status").equals("ok")) {

            JSONObject result = object.getJSONObject("result");
            JSONArray items = result.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                JSONObject verticalJSON = items.getJSONObject(i);

                VerticalListing verticalListing = new VerticalListing();

                if (verticalJSON.has("heading")) {
                    verticalListing.setmTitle(verticalJSON.getString("heading"));
                }

                if (verticalJSON.has("latitude")) {
                    verticalListing.setmLatitude(String.valueOf(verticalJSON.getDouble("latitude")));
                }

                if (verticalJSON.has("longitude")) {
                    verticalListing.setmLongitude(String.valueOf(verticalJSON.getDouble("longitude")));
                }

                if (verticalJSON.has("dateentered")) {
                    verticalListing.setmDate(verticalJSON.getString("dateentered"));
                }

                if (verticalJSON.has("description")) {
                    verticalListing.setmDescription(verticalJSON.getString("description"));
                }

                if (verticalJSON.has("id")) {
                    verticalListing.setmId(String.valueOf(verticalJSON.getInt("id")));
                }

                // Same image URL adjustment as the other verticals: &w=200 becomes &w=400 and a
                // missing http prefix is added.
                if (verticalJSON.has("images")) {
                    JSONArray imageArray = (JSONArray) verticalJSON.get("images");
                    ArrayList<String> imgArrayList = new ArrayList<String>();

                    for (int x = 0; x < imageArray.length(); x++) {
                        String imgUrl = imageArray.getString(x);
                        if (imgUrl.contains("&w=200")) {
                            imgUrl = imgUrl.replace("&w=200", "&w=400");
                        }
                        if (!imgUrl.startsWith("http")) {
                            imgArrayList.add("http://" + imgUrl);
                        } else {
                            imgArrayList.add(imgUrl);
                        }
                    }

                    verticalListing.setmImage(imgArrayList);
                }

                // Home shows city alone in the top-left, with no heading fallback.
                if (verticalJSON.has("city")) {
                    verticalListing.setmTextTopLeft(verticalJSON.getString("city"));
                }

                // Bottom-left prefers address1 and falls back to make.
                if (verticalJSON.has("address1")) {
                    verticalListing.setmTextBottomLeft(verticalJSON.getString("address1"));
                } else if (verticalJSON.has("make")) {
                    verticalListing.setmTextBottomLeft(verticalJSON.getString("make"));
                }

                // A top-level mileage field is used directly.
                if (verticalJSON.has("mileage")) {
                    verticalListing.setMileage((verticalJSON.getString("mileage")));
                }

                // Scans the Attributes array for an entry whose displayas is Mileage; if several
                // match, the last value wins. Errors while reading the array are printed and leave
                // localMileage empty.
                if (verticalJSON.has("Attributes")) {
                    String localMileage = "";

                    try {
                        Log.log("D", "resultListDebug ObjectFactory Debug Attributes JSONArray = " + verticalJSON.getJSONArray("Attributes"));

                        JSONArray attributesJSONArray = verticalJSON.getJSONArray("Attributes");

                        for (int x = 0; x < attributesJSONArray.length(); x++) {
                            JSONObject itemJSON = attributesJSONArray.getJSONObject(x);

                            if (itemJSON.has("displayas") && itemJSON.has("value") && itemJSON.getString("displayas").equals("Mileage")) {
                                localMileage = itemJSON.getString("value");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The attribute value is used only when no mileage was set from the top-level
                    // field, i.e. while it still reads as empty.
                    if (verticalListing.getMileage().equals("")) {
                        verticalListing.setMileage(localMileage);
                    }
                }

                // Home puts the formatted price in the bottom-right, e.g. 350000 becomes $350,000
                // in an English locale.
                if (verticalJSON.has("price")) {
                    verticalListing.setmTextBottomRight("$" + String.format(locale, "%,d", verticalJSON.getInt("price")));
                }

                // categoryname serves both as the top-right text and as the type passed to the
                // detail screen.
                if (verticalJSON.has("categoryname")) {
                    verticalListing.setmTextTopRight(verticalJSON.getString("categoryname"));
                    verticalListing.setmType(verticalJSON.getString("categoryname"));
                }

                verticalListing.setmObjectJSON(verticalJSON.toString());

                resultAdapter.add(verticalListing);
            }

            resultAdapter.notifyDataSetChanged();
            // Hides the fragment's dialog once the page is in the adapter.
            progress.hide();

            // Done loading next set of items
            MainApplication.isLoadingMoreItems = false;
        }
    }

    /**
     * Turns a Job response into listings. When result has a readable items array each item becomes
     * a listing; otherwise the result object itself becomes one listing.
     */
    private void addVerticalsToListJob(JSONObject object) throws JSONException {
        Log.log("D", "addVerticalsToListJob = " + object.toString());

        if (object.getString("status").equals("ok")) {
            // Read before the try, so a missing result still throws JSONException to the caller
            // rather than reaching the fallback.
            JSONObject result = object.getJSONObject("result");

            // Any exception inside this block, including a missing items array, switches to the
            // single-entry path in the catch. Items appended before the failure stay in the
            // adapter.
            try {
                JSONArray items = result.getJSONArray("items");

                for (int i = 0; i < items.length(); i++) {
                    JSONObject verticalJSON = items.getJSONObject(i);

                    VerticalListing verticalListing = new VerticalListing();

                    if (verticalJSON.has("heading")) {
                        verticalListing.setmTitle(verticalJSON.getString("heading"));
                    }

                    // Every job starts with Unknown Salary as description, replaced further down
                    // only by a non-empty description field.
                    verticalListing.setmDescription("Unknown Salary");

                    try {
                        // A latitude that cannot be read as a double becomes the string 0 instead
                        // of stopping the item.
                        if (verticalJSON.has("latitude")) {
                            verticalListing.setmLatitude(String.valueOf(verticalJSON.getDouble("latitude")));
                        }
                    } catch (Exception e) {
                        verticalListing.setmLatitude("0"); // set to 0 if the latitude value can't be read
                    }

                    try {
                        // Same fallback to 0 for an unreadable longitude.
                        if (verticalJSON.has("longitude")) {
                            verticalListing.setmLongitude(String.valueOf(verticalJSON.getDouble("longitude")));
                        }
                    } catch (Exception e) {
                        verticalListing.setmLongitude("0"); // set to 0 if the longitude value can't be read
                    }

                    if (verticalJSON.has("dateentered")) {
                        verticalListing.setmDate(verticalJSON.getString("dateentered"));
                    }

                    if (verticalJSON.has("id")) {
                        // Job ids are read as strings, so non-numeric ids are accepted here.
                        verticalListing.setmId(String.valueOf(verticalJSON.getString("id")));
                    }

                    if (verticalJSON.has("url")) {
                        verticalListing.setmUrl(String.valueOf(verticalJSON.getString("url")));
                    }

                    // Same image URL adjustment as the other verticals.
                    if (verticalJSON.has("images")) {
                        JSONArray imageArray = (JSONArray) verticalJSON.get("images");
                        ArrayList<String> imgArrayList = new ArrayList<String>();

                        for (int x = 0; x < imageArray.length(); x++) {
                            String imgUrl = imageArray.getString(x);
                            if (imgUrl.contains("&w=200")) {
                                imgUrl = imgUrl.replace("&w=200", "&w=400");
                            }
                            if (!imgUrl.startsWith("http")) {
                                imgArrayList.add("http://" + imgUrl);
                            } else {
                                imgArrayList.add(imgUrl);
                            }
                        }

                        verticalListing.setmImage(imgArrayList);
                    }

                    // As in Auto, a present heading ends up in top-left because it is written
                    // again below.
                    if (verticalJSON.has("city")) {
                        verticalListing.setmTextTopLeft(verticalJSON.getString("city"));
                    } else if (verticalJSON.has("heading")) {
                        verticalListing.setmTextTopLeft(verticalJSON.getString("heading"));
                    }

                    if (verticalJSON.has("make")) {
                        verticalListing.setmTextBottomLeft(verticalJSON.getString("make"));
                    }

                    if (verticalJSON.has("heading")) {
                        verticalListing.setmTextTopLeft(verticalJSON.getString("heading"));
                    }

                    // optString with a null fallback gives null when dateentered is absent, so
                    // such an item simply gets no relative-date text.
                    String dateString = verticalJSON.optString("dateentered", null);

                    if (dateString != null) {

                        // Job dates carry only a day, parsed as month/day/year in GMT, so the
                        // elapsed time counts from midnight GMT of that day.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", locale);
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                        try {
                            long dateLong = sdf.parse(dateString).getTime();

                            // Same stepwise division as in Auto: 7200 seconds gives 120 minutes
                            // and 2 hours, which shows as 2 hours ago.
                            long i_elapsed = (System.currentTimeMillis() - dateLong) / 1000;
                            long i_elapsed_minutes = i_elapsed / 60;
                            long i_elapsed_hours = i_elapsed_minutes / 60;
                            long i_elapsed_days = i_elapsed_hours / 24;

                            String price = "Unknown price";

                            if (verticalJSON.has("price")) {
                                price = "$" + String.format(locale, "%,d", verticalJSON.getInt("price"));
                            }

                            // Show days
                            if (i_elapsed_days >= 1) {
                                verticalListing.setmTextBottomRight(String.valueOf(i_elapsed_days) + " days ago");
                            }

                            // Show hours
                            else if (i_elapsed_hours >= 1) {
                                verticalListing.setmTextBottomRight(String.valueOf(i_elapsed_hours) + " hours ago");
                            }

                            // Show minutes
                            else if (i_elapsed_minutes >= 1) {
                                verticalListing.setmTextBottomRight(String.valueOf(i_elapsed_minutes) + " minutes ago");
                            }

                            // Show seconds
                            else if (i_elapsed >= 1) {
                                verticalListing.setmTextBottomRight(String.valueOf(i_elapsed) + " seconds ago");
                            }

                            // Show price
                            else {
                                verticalListing.setmTextBottomRight(price + " \u2219 0 seconds ago");
                            }

                        } catch (Exception e) {
                            // An unparseable job date clears the bottom-right text instead of
                            // leaving it unset.
                            verticalListing.setmTextBottomRight("");
                        }
                    }

                    if (verticalJSON.has("categoryname")) {
                        String price = "Unknown price";
                        // optDouble returns NaN when price is not a number, so such a value keeps
                        // Unknown price instead of making getInt throw.
                        if (verticalJSON.has("price") && !Double.isNaN(verticalJSON.optDouble("price"))) {
                            price = "$" + String.format(locale, "%,d", verticalJSON.getInt("price"));
                        }
                        verticalListing.setmTextTopRight(price);
                        verticalListing.setmType(verticalJSON.getString("categoryname"));
                    }

                    // Only a non-empty description replaces the Unknown Salary default.
                    if (verticalJSON.has("description")) {
                        String description = verticalJSON.getString("description");
                        if (!description.equals("")) {
                            verticalListing.setmDescription(description);
                        }
                    }

                    // Raw item JSON kept for the detail screen, as in the other verticals.
                    verticalListing.setmObjectJSON(verticalJSON.toString());

                    resultAdapter.add(verticalListing);
                }
            } catch (Exception itemsError) {
                // the items could not be read: treat the result itself as a single entry

                JSONObject verticalJSON = object.getJSONObject("result");

                // Builds a single listing from the result object with the same field rules as the
                // item loop; exceptions thrown here are not caught in this method.
                VerticalListing verticalListing = new VerticalListing();

                if (verticalJSON.has("heading")) {
                    verticalListing.setmTitle(verticalJSON.getString("heading"));
                }

                verticalListing.setmDescription("Unknown Salary");

                try {
                    if (verticalJSON.has("latitude")) {
                        verticalListing.setmLatitude(String.valueOf(verticalJSON.getDouble("latitude")));
                    }
                } catch (Exception e) {
                    verticalListing.setmLatitude("0"); // set to 0 if the latitude value can't be read
                }

                try {
                    if (verticalJSON.has("longitude")) {
                        verticalListing.setmLongitude(String.valueOf(verticalJSON.getDouble("longitude")));
                    }
                } catch (Exception e) {
                    verticalListing.setmLongitude("0"); // set to 0 if the longitude value can't be read
                }

                if (verticalJSON.has("dateentered")) {
                    verticalListing.setmDate(verticalJSON.getString("dateentered"));
                }

                if (verticalJSON.has("id")) {
                    // Unlike the item loop, the fallback reads the id with getInt, so a
                    // non-numeric id throws JSONException.
                    verticalListing.setmId(String.valueOf(verticalJSON.getInt("id")));
                }

                if (verticalJSON.has("url")) {
                    verticalListing.setmUrl(verticalJSON.getString("url"));
                }

                // Same image URL adjustment for the single entry.
                if (verticalJSON.has("images")) {
                    JSONArray imageArray = (JSONArray) verticalJSON.get("images");
                    ArrayList<String> imgArrayList = new ArrayList<String>();

                    for (int x = 0; x < imageArray.length(); x++) {
                        String imgUrl = imageArray.getString(x);
                        if (imgUrl.contains("&w=200")) {
                            imgUrl = imgUrl.replace("&w=200", "&w=400");
                        }
                        if (!imgUrl.startsWith("http")) {
                            imgArrayList.add("http://" + imgUrl);
                        } else {
                            imgArrayList.add(imgUrl);
                        }
                    }

                    verticalListing.setmImage(imgArrayList);
                }

                if (verticalJSON.has("city")) {
                    verticalListing.setmTextTopLeft(verticalJSON.getString("city"));
                } else if (verticalJSON.has("heading")) {
                    verticalListing.setmTextTopLeft(verticalJSON.getString("heading"));
                }

                if (verticalJSON.has("make")) {
                    verticalListing.setmTextBottomLeft(verticalJSON.getString("make"));
                }

                if (verticalJSON.has("heading")) {
                    verticalListing.setmTextTopLeft(verticalJSON.getString("heading"));
                }

                // getString throws JSONException when dateentered is missing, which ends this
                // method and reaches the loader's catch, where the loading flag is cleared.
                String dateString = verticalJSON.getString("dateentered");

                if (dateString != null) {

                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", locale);
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                    try {
                        long dateLong = sdf.parse(dateString).getTime();

                        long i_elapsed = (System.currentTimeMillis() - dateLong) / 1000;
                        long i_elapsed_minutes = i_elapsed / 60;
                        long i_elapsed_hours = i_elapsed_minutes / 60;
                        long i_elapsed_days = i_elapsed_hours / 24;

                        String price = "Unknown price";

                        if (verticalJSON.has("price")) {
                            price = "$" + String.format(locale, "%,d", verticalJSON.getInt("price"));
                        }

                        // Show days
                        if (i_elapsed_days >= 1) {
                            verticalListing.setmTextBottomRight(String.valueOf(i_elapsed_days) + " days ago");
                        }

                        // Show hours
                        else if (i_elapsed_hours >= 1) {
                            verticalListing.setmTextBottomRight(String.valueOf(i_elapsed_hours) + " hours ago");
                        }

                        // Show minutes
                        else if (i_elapsed_minutes >= 1) {
                            verticalListing.setmTextBottomRight(String.valueOf(i_elapsed_minutes) + " minutes ago");
                        }

                        // Show seconds
                        else if (i_elapsed >= 1) {
                            verticalListing.setmTextBottomRight(String.valueOf(i_elapsed) + " seconds ago");
                        }

                        // Show price
                        else {
                            verticalListing.setmTextBottomRight(price + " \u2219 0 seconds ago");
                        }

                    } catch (Exception e) {
                        // As in the item loop, an unparseable date leaves an empty bottom-right
                        // text.
                        verticalListing.setmTextBottomRight("");
                    }
                }

                if (verticalJSON.has("categoryname")) {
                    String price = "Unknown price";
                    // This path has no NaN check, so a non-numeric price makes getInt throw
                    // JSONException out of the method.
                    if (verticalJSON.has("price")) {
                        price = "$" + String.format(locale, "%,d", verticalJSON.getInt("price"));
                    }
                    verticalListing.setmTextTopRight(price);
                    verticalListing.setmType(verticalJSON.getString("categoryname"));
                }

                if (verticalJSON.has("description")) {
                    String description = verticalJSON.getString("description");
                    if (!description.equals("")) {
                        verticalListing.setmDescription(description);
                    }
                }

                verticalListing.setmObjectJSON(verticalJSON.toString());

                resultAdapter.add(verticalListing);
            }

            // Runs after either the item loop or the fallback, so the list is redrawn and the flag
            // cleared in both cases.
            resultAdapter.notifyDataSetChanged();
            progress.hide();

            // Done adding more items
            MainApplication.isLoadingMoreItems = false;
        }
    }

    /**
     * Returns the row view for an adapter position, which the Home favorite toggle uses to reach
     * the star icon.
     */
    public View getViewByPosition(int pos, ListView listView) {
        try {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            // The last visible position is derived from the first one and the number of child
            // views. Example: first 10 with 6 children gives 15.
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition) {
                // For a position outside the visible range the adapter builds a new view with no
                // recycled view; that view is not attached to the list.
                return listView.getAdapter().getView(pos, null, listView);
            } else {
                // Visible rows map to child indexes by offset, e.g. position 12 with first visible
                // 10 gives child 2.
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        } catch (Exception e) {
            // Any failure is printed and null is returned, so callers must handle a null view.
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Only logs; the fragment keeps its views and data across the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.log("D", "resultListDebug onConfigurationChanged");

    }

    /**
     * On return from another screen, the favorites mode redraws the list so favorite changes made
     * elsewhere show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.log("D", "resultListDebug onResume");

        // refresh the list when showing favorites
        if (mMode.equals("searchModeFavorites")) {
            // mMode must be non-null here, i.e. the host intent must have carried extras with a
            // searchMode value.
            resultAdapter.notifyDataSetChanged();
        }
    }
}
