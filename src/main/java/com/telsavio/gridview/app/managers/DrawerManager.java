/*
 * Builds and drives the dynamic navigation drawer. The constructor copies the given item tree,
 * strips entries whose names contain a tilde, fills an ExpandableDrawerAdapter in the RecyclerView
 * and restores each group's saved expanded or collapsed state from preferences. Item taps go
 * through performClick, which sends tracking, forwards the item to the DrawerCallback and then
 * dispatches on the item's action, while group toggles save their state at once. The other methods
 * search the cleaned tree by name or action, and query the local feed.db SQLite file for category,
 * playlist and article ids of "live" categories, using IN lists built from quoted item names. Each
 * database helper opens and closes its own connection.
 */
package com.telsavio.gridview.app.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lorsavan.SharedFunctions;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.adapters.ExpandableDrawerAdapter;
import com.telsavio.gridview.app.callbacks.DrawerCallback;
import com.telsavio.gridview.app.callbacks.OnExpandableItemClickClistener;
import com.telsavio.gridview.app.model.DrawerItem;
import com.telsavio.gridview.app.model.MyHomeItem;
import com.telsavio.gridview.app.utils.MyHomeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles all logics of dynamic drawer navigation
 */
public class DrawerManager implements Serializable {

    /**
     * Separators for the saved group state string, which takes the form "News:1;Sports:0".
     */
    private static final String CATEGORY_SEPARATOR = ";";
    private static final String CATEGORY_STATE_SEPARATOR = ":";
    private static final String GROUPS_KEY = "groups_key";
    private static final String TAG = "DRAWER_MANAGER";

    public static final String CATEGORY_ACTION_BLOCK = "Action Block";
    public static final String CATEGORY_FAVORITES = "Favorites";
    public static final String CATEGORY_ADVERTISEMENT = "Advertisement";
    public static final String CATEGORY_ELECTRONIC_PAPER = "ePaper";

    public static final String PLACEHOLDER_MACHINE_ID = "##MACHINEID#";
    public static final String PLACEHOLDER_WORDPRESS_TOKEN = "##WORDPRESS_TOKEN#";
    public static final String PLACEHOLDER_SUBSCRIPTION_TYPE = "##PAYWALL_SUBSCRIPTION_TYPE#";

    private RecyclerView rcvDrawer;

    /**
     * Working copy of the menu tree after tilde cleaning; every lookup and query in this class
     * reads from it.
     */
    private List<DrawerItem> items;
    /**
     * Collects the tilde-named items pulled out of the tree, each together with its whole subtree.
     */
    private List<DrawerItem> removedItems;

    private ExpandableDrawerAdapter adapter;
    private Context context;

    private DrawerCallback callback;
    /**
     * Held as the adapter's highlighted entry; only the showArticles and favorites clicks set it.
     */
    private DrawerItem lastShowArticlesClickedItem;

    public DrawerManager(Context context, View drawerContainer, List<DrawerItem> items, DrawerCallback callback) {
        this.context = context;

        rcvDrawer = (RecyclerView) drawerContainer.findViewById(R.id.rcv_drawer);
        this.callback = callback;
        // Copying the top-level list keeps removals there off the caller's list; child lists still
        // belong to the caller's items and the cleaning below edits them in place.
        this.items = new ArrayList<>(items);
        removedItems = new ArrayList<>();

        // Must run before initNavigationMenu, because the adapter is filled from this list.
        cleanMenuListFromTildeElement(this.items);

        initNavigationMenu();

        setDrawerBackground();
    }

    /**
     * Parses the saved state string into a title-to-expanded map, e.g. "News:1;Sports:0" gives
     * {News=true, Sports=false}. Only "1" counts as true, pieces that don't split into exactly two
     * parts are skipped, and null input yields an empty map.
     */
    private HashMap<String, Boolean> getGroupLatestState(String savedGroups) {
        HashMap<String, Boolean> map = new HashMap<>();
        if (savedGroups != null) {
            String[] groupStates = savedGroups.split(CATEGORY_SEPARATOR);
            for (String state : groupStates) {
                String[] groupStatePair = state.split(CATEGORY_STATE_SEPARATOR);
                if (groupStatePair.length == 2) {
                    String groupTitle = groupStatePair[0];
                    boolean groupState = "1".equals(groupStatePair[1]);
                    map.put(groupTitle, groupState);
                }
            }
        }
        return map;
    }

    /**
     * Saves the adapter's serialized group state under the same preference key that
     * getGroupSavedState reads back at startup.
     */
    private void saveGroupState(String groups) {
        SPEnter2.setString(context, "categoryStartupCollapsed", groups);
    }

    private String getGroupSavedState() {
        return SPEnter2.getString(context, "categoryStartupCollapsed");
    }

    /**
     * An item counts as favorites by its feed URL, its name or its params, so such items open
     * favorites whatever their own action says.
     */
    private boolean isFavorites(DrawerItem item) {
        return "openFavorites".equals(item.getFeedUrl())
                || CATEGORY_FAVORITES.equals(item.getName())
                || CATEGORY_FAVORITES.equals(item.getParams());
    }

    // click event for cat item
    public void performClick(DrawerItem item) {
        // send REMP message for the clicked category
        try {
            // Everything in this try is tracking only: any exception, including one from a null
            // item, is logged and swallowed so that control still reaches the callback below.
            String rempAddress = SPEnter2.getString(context, "rempAccount");
            if (!rempAddress.equals("")) {
                // Adds the encoded category name as the r query parameter, e.g. account?r=Sports,
                // before the message is sent.
                rempAddress = rempAddress.concat("?r=").concat(StringUtils.encode(item.getName()));
                SharedFunctions.sendRempAccountAddressMessage(rempAddress, context);
            }

            //category screen
            SharedFunctions.sendAnalyticsScreen(StringUtils.decode("/rssapp/" + MainApplication.gaBreakout + "/" + item.getName()), (new GoogleAnalyticsModel())
                    .setValue("devicetype", MainApplication.gaBreakout)
                    .setValue("type", "read")
                    .setValue("apptype", "rss")
                    .setValue("category", item.getName()));
        } catch (Exception e) {
            Log.log(TAG, "analytics exception -> " + e.getMessage());
        }

        // The callback first gets the generic click for every non-null item, then at most one
        // action-specific call.
        if (callback != null && item != null) {
            callback.onDrawerItemClickListener(item);
            String action;
            if (isFavorites(item)) {
                action = "openFavorites";
            } else {
                action = item.getAction();
            }

            if (action != null) {
                switch (action) {
                    // Only this case and openFavorites move the selection highlight; the other
                    // actions leave it on the last article list shown.
                    case "showArticles":
                        callback.onOpenShowArticlesClickListener(item);
                        setLastShowArticlesClickedItem(item);
                        break;
                    case "openFavorites":
                        callback.onOpenFavoritesClickListener(item);
                        setLastShowArticlesClickedItem(item);
                        break;
                    case "uploadImage":
                        callback.onOpenUploadImageClickListener(item);
                        break;
                    case "openArchiveSearch":
                        callback.onOpenArchiveSearchClickListener(item);
                        break;
                    case "openEpaper":
                        callback.onOpenEpaperClickListener(item);
                        break;
                    case "openPaywallAccount":
                        callback.onOpenPaywallAccountClickListener(item);
                        break;
                    case "openInAppPurchasePage":
                        callback.onOpenInAppPurchasePageClickListener(item);
                        break;
                    case "openSettings":
                        callback.onOpenSettingsClickListener(item);
                        break;
                    case "openURL":
                        // Only URL actions check connectivity; when offline a toast is shown and
                        // no callback fires.
                        if (!Utils.isNetworkAvailable(context)) {
                            Toast.makeText(context, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
                            break;
                        }

                        // Known params values route to their own callbacks; any other value is
                        // treated as a plain link, sent as an open_link analytics event and then
                        // passed to onOpenURLClickListener.
                        if (item.getParams().equals("openLeVedetteStub")
                                || item.getParams().equals("openLeVedette")) {
                            callback.onOpenLeVedetteClickListener(item);
                        }
                        else if (item.getParams().equals("openRealEstate")) {
                            callback.onOpenRealEstateClickListener(item);
                        }
                        else if (item.getParams().equals("openAutoSearch")) {
                            callback.onOpenAutoSearchClickListener(item);
                        }
                        else if (item.getParams().equals("openMonster")) {
                            callback.onOpenMonsterClickListener(item);
                        }
                        else if (item.getParams().equals("openFair")) {
                            callback.onOpenFairClickListener(item);
                        } else if (item.getParams().equals("openWeather")) {
                            callback.onOpenWeatherClickListener(item);
                        } else {
                            SharedFunctions.sendAnalyticsEvent(new GoogleAnalyticsModel()
                                    .setValue("category", "rssapp")
                                    .setValue("action", "open_link")
                                    .setValue("label", item.getName()));

                            callback.onOpenURLClickListener(item);
                        }
                        break;
                    default:
                        Log.log(TAG, "Default nothing");
                        break;
                }
            }
        }

    }

    /**
     * Creates the adapter with a listener that sends item taps to performClick and, on group taps,
     * toggles the group and saves the full group state straight away.
     */
    private void initNavigationMenu() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        rcvDrawer.setHasFixedSize(true);
        rcvDrawer.setLayoutManager(layoutManager);
        adapter = new ExpandableDrawerAdapter(context, new OnExpandableItemClickClistener<DrawerItem>() {
            @Override
            public void onItemClick(DrawerItem item) {
                performClick(item);
            }

            @Override
            public void onExpandItemClick(int position) {
                adapter.toggleGroup(position);
                saveGroupState(adapter.saveGroups());
            }
        });

        rcvDrawer.setAdapter(adapter);
        adapter.addAll(items);
        // Restoring runs after addAll so that the saved states can be applied to groups already
        // present in the adapter.
        adapter.restoreGroups(getGroupSavedState());
    }

    private void setDrawerBackground() {
        if (rcvDrawer != null) {
            rcvDrawer.setBackgroundColor(SharedFunctions.getMenuBackgroundColor(context));
            // The alpha range is 0 to 255, so 230 makes the menu colour slightly see-through.
            rcvDrawer.getBackground().setAlpha(230);
        }
    }

    /**
     * Removes items whose names contain "~" at every depth. The index does not move after a
     * removal, because the next item shifts into that slot: [A, B~, C] removes B~ at i=1, then
     * checks C at i=1. Removed subtrees are not searched further.
     */
    private void cleanMenuListFromTildeElement(List<DrawerItem> items) {
        if (items != null) {
            int i = 0;
            while (i < items.size()) {
                if (items.get(i).getName().contains("~")) {
                    removedItems.add(items.remove(i));
                } else {
                    cleanMenuListFromTildeElement(items.get(i).getChildren());
                    ++i;
                }
            }
        }
    }

    public List<DrawerItem> getOriginalItems() {
        return items;
    }

    public void goToHomeCategory() {
        // If no item matches the home category, null is passed on: tracking fails inside its try
        // and the callback branch is skipped, so nothing opens.
        performClick(getItemFromStringTitle(MainApplication.homeCategory));
    }

    public DrawerItem getItemFromStringTitle(String title) {
        return searchItemByStringTitle(items, title);
    }

    /**
     * Depth-first search in list order with a case-insensitive name match. A section whose name
     * matches is not returned, but its children are still searched, and the first match found
     * wins. Null is returned when nothing matches.
     */
    private DrawerItem searchItemByStringTitle(List<DrawerItem> subItems, String title) {
        for (int i = 0; i < subItems.size(); ++i) {
            if (subItems.get(i).getName().equalsIgnoreCase(title) && !"section".equals(subItems.get(i).getType())) {
                return subItems.get(i);
            } else if (subItems.get(i).getChildren() != null && subItems.get(i).getChildren().size() > 0) {
                DrawerItem resultSearchItem = searchItemByStringTitle(subItems.get(i).getChildren(), title);
                if (resultSearchItem != null) {
                    return resultSearchItem;
                }
            }
        }
        return null;
    }

    public void updateDrawer() {
        if (rcvDrawer != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects "live" items: every non-button, non-section item with the showArticles action and
     * populateFeed unset. A group's matching children are added before the group itself.
     */
    private List<DrawerItem> getAllLiveItems(List<DrawerItem> items) {
        List<DrawerItem> liveItems = new ArrayList<>();
        for (DrawerItem item : items) {
            if (item.getChildren() != null && item.getChildren().size() > 0) {
                liveItems.addAll(getAllLiveItems(item.getChildren()));
            }
            if (!"button".equals(item.getType()) && !"section".equals(item.getType()) && "showArticles".equals(item.getAction()) && !item.isPopulateFeed()) {
                liveItems.add(item);
            }
        }
        return liveItems;
    }

    /**
     * Builds the body of an SQL IN list, e.g. names News and Rock 'n' Roll give 'News','Rock ''n''
     * Roll'. With no live items the result is an empty string.
     */
    private String getAllCatLabelsForLiveCategories() {
        StringBuilder catLabels = new StringBuilder();
        List<DrawerItem> liveItems = getAllLiveItems(getOriginalItems());
        for (int index = 0; index < liveItems.size(); ++index) {
            catLabels.append("'");
            // single quotes are doubled to keep the SQL literal intact
            catLabels.append(String.valueOf(liveItems.get(index).getName()).replace("'", "''"));
            catLabels.append("'");
            if (index < liveItems.size() - 1) {
                catLabels.append(",");
            }
        }
        return catLabels.toString();
    }

    /**
     * Runs a raw query on feed.db and returns one string per row for the named column. Rows
     * without that column are skipped, and SQL NULLs become the text "null" through
     * String.valueOf. No rows or any exception gives an empty array, and the cursor and database
     * are always closed in finally.
     */
    private String[] getIdsByQuery(String query, String columnId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(SharedFunctions.getFilesDirPath(context) + "/feed.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            cursor = db.rawQuery(query, null);
            if (cursor != null &&
                    cursor.moveToFirst()) {
                List<String> idsList = new ArrayList<>();
                do {
                    if (cursor.getColumnIndex(columnId) > -1) {
                        idsList.add(String.valueOf(cursor.getString(cursor.getColumnIndex(columnId))));
                    }
                } while (cursor.moveToNext());
                String ids[] = idsList.toArray(new String[idsList.size()]);
                return ids;
            }
        } catch (Exception e) {
            Log.log(TAG, "ids query exception -> " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return new String[0];
    }

    public String getEpaperItemTitle() {
        return getItemTitleByAction(items, "openEpaper");
    }

    /**
     * Children are searched before the item itself, so a matching child wins over its matching
     * parent. An empty string means no item has that action.
     */
    private String getItemTitleByAction(List<DrawerItem> subItems, String actionType) {
        if (subItems != null) {
            for (DrawerItem item : subItems) {
                if (item.getChildren() != null && item.getChildren().size() > 0) {
                    String title = getItemTitleByAction(item.getChildren(), actionType);
                    if (!"".equals(title)) {
                        return title;
                    }
                }
                if (!StringUtils.isStringNullOrEmpty(item.getAction()) && item.getAction().equals(actionType)) {
                    return item.getName();
                }
            }
        }
        return "";
    }

    /**
     * Renames only the first top-level item with the given action; nested items are not searched.
     */
    public void updateIndexItemText(final String text, String action) {
        if (getOriginalItems() != null) {
            for (int index = 0; index < getOriginalItems().size(); index++) {
                if (action.equals(getOriginalItems().get(index).getAction())) {
                    getOriginalItems().get(index).setName(text);
                    break;
                }
            }
        }
    }

    public String[] getAllArticleIdsAboutLiveCategories() {
        // Feed ids of the playlist entries whose category label is one of the live drawer names.
        String query = "SELECT pl_feedId AS first FROM playlist JOIN category ON pl_catListId = ca_id WHERE ca_label IN (" + getAllCatLabelsForLiveCategories() + ");";
        return getIdsByQuery(query, "first");
    }

    public String[] getAllPlaylistIdsAboutLiveCategories() {
        // Same join as above, but it returns the playlist rows' own ids.
        String query = "SELECT pl_id AS first FROM playlist JOIN category ON pl_catListId = ca_id WHERE ca_label IN (" + getAllCatLabelsForLiveCategories() + ");";
        return getIdsByQuery(query, "first");
    }

    public String[] getAllCatIdsAboutLiveCategories() {
        // Category ids for the live drawer names, read straight from the category table.
        String query = "SELECT ca_id AS first FROM category WHERE ca_label IN (" + getAllCatLabelsForLiveCategories() + ");";
        return getIdsByQuery(query, "first");
    }

    /**
     * A MyHome item is looked up with the IN condition built by MyHomeUtils from the saved MyHome
     * values, and any other item with its own quoted name. A null item gives an empty array
     * without opening the database.
     */
    public String[] getCategoryIdsFromSelectedCategory(DrawerItem selectedItem) {
        if (selectedItem != null) {
            String categoryName;
            if (MyHomeUtils.isIndexItemMyHomeItem(selectedItem)) {
                categoryName = MyHomeUtils.getInConditionFromMyHomeValues(context);
            } else {
                categoryName = "'" + String.valueOf(selectedItem.getName()).replace("'", "''") + "'";
            }
            String query = "SELECT ca_id AS first FROM category WHERE ca_label IN (" + categoryName + ");";
            return getIdsByQuery(query, "first");
        }
        return new String[0];
    }

    /**
     * Set the last show articles item clicked.
     *
     * @param item item clicked.
     */
    public void setLastShowArticlesClickedItem(DrawerItem item) {
        lastShowArticlesClickedItem = item;
        if (adapter != null) {
            adapter.setSelected(lastShowArticlesClickedItem);
            adapter.notifyDataSetChanged();
        }
    }

    public DrawerItem getLastShowArticlesClickedItem() {
        return lastShowArticlesClickedItem;
    }

    /**
     * Get all item in drawer in a adapted in arrayList for database category table
     *
     * @param ordinaryItems drawer items
     * @param level         nesting level of the items
     * @return a List of MyHomeItem, have the same item in the list DrawerItem.
     * But, This object will have a less attribute into database
     */
    public List<MyHomeItem> getDrawerItemInDbCategoryTable(List<DrawerItem> ordinaryItems, int level) {
        // Section groups are flattened into the current level, so their children keep the parent's
        // level. Other items are kept only if a matching category row exists, and groups carry
        // their filtered children at level + 1. The index counts positions in the input list,
        // skipped items included, so kept items can have gaps in their indices. Each item checked
        // opens the database once.
        List<MyHomeItem> myHomeItemList = new ArrayList<>();
        int index = 0;
        for (DrawerItem ordinaryItem : ordinaryItems) {
            if (ordinaryItem.getType().equals("section") && ordinaryItem.isGroup()) {
                myHomeItemList.addAll(getDrawerItemInDbCategoryTable(ordinaryItem.getChildren(), level));
            } else {
                if (categoryInDb(ordinaryItem.getName())) {
                    if (ordinaryItem.isGroup()) {
                        myHomeItemList.add(new MyHomeItem(ordinaryItem.getName(), getDrawerItemInDbCategoryTable(ordinaryItem.getChildren(), level + 1), level, index));
                    } else {
                        myHomeItemList.add(new MyHomeItem(ordinaryItem.getName(), new ArrayList<MyHomeItem>(), level, index));
                    }
                }
            }
            index++;
        }
        return myHomeItemList;
    }

    /**
     * Check if a category is in db or not
     *
     * @param catName category name
     * @return true if is in db
     */
    private boolean categoryInDb(String catName) {
        boolean catInDb = false;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(SharedFunctions.getFilesDirPath(context) + "/feed.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // The name is bound as a parameter, so it needs no manual quoting, unlike the IN lists
            // above. Only rows with ca_id below 7777 are counted.
            String sql = "SELECT * FROM category c WHERE c.ca_id < 7777 AND c.ca_label = ? LIMIT 1";
            cursor = db.rawQuery(sql, new String[]{catName});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                catInDb = true;
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        // Any failure, such as a missing database file, is silently reported as not in the
        // database.
        return catInDb;
    }

}
