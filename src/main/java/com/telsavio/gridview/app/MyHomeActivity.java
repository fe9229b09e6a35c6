/*
 * Lets the user choose which categories feed a personal home screen, from a tree of items passed
 * in the launching intent. On creation it opens the feed database once and walks the tree
 * depth-first. For each item it fills in the article count, the first image and the enabled flag,
 * which it takes from a comma-joined preference string. Items found enabled go into
 * selectedCategories, and leaf items with no articles are dropped before the adapter gets the
 * tree. Clicks keep selectedCategories in step with each item's flag and refresh the info text.
 * Going back saves the enabled names in the same comma-joined form and sets a result code saying
 * whether the selection changed.
 */
package com.telsavio.gridview.app;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.adapters.MyHomeAdapter;
import com.telsavio.gridview.app.callbacks.OnExpandableItemClickClistener;
import com.telsavio.gridview.app.model.MyHomeItem;

import java.util.ArrayList;
import java.util.List;

public class MyHomeActivity extends BaseActivity {
    /**
     * Result codes set by onBackPressed, which tests them in the order not changed, empty,
     * changed.
     */
    public static final int RESULT_SELECT_CHANGED = -1;
    public static final int RESULT_SELECT_NOT_CHANGED = 0;
    public static final int RESULT_SELECT_EMPTY = 1;
    private static final String TAG = "MY_HOME_ACTIVITY";
    private SQLiteDatabase db;
    private MyHomeAdapter myHomeAdapter;
    private String title;
    /**
     * Holds enabled items gathered while populating plus items enabled by clicks; entries are
     * matched by category name, and the counters still filter on isEnable.
     */
    private List<MyHomeItem> selectedCategories = new ArrayList<>();
    private List<MyHomeItem> items = new ArrayList<>();
    /**
     * Preference value as read at creation; onBackPressed compares the newly built string against
     * it to decide the result code.
     */
    private String oldSelectedCategories;
    private TextView txvMyHomeInfo;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_home);
        setupBaseActionBar(false);

        txvMyHomeInfo = (TextView) findViewById(R.id.txv_my_home_info);

        if (getIntent() != null) {
            title = getIntent().getStringExtra("extraTitle");
            // Unchecked cast of the serialized list; a missing extra leaves items null, and the
            // activity then finishes.
            items = (List<MyHomeItem>) getIntent().getSerializableExtra("drawerItems");
        }

        if (items == null) {
            finish();
            return;
        }
        // Read before populating, because populateMyHomeItemInfo splits this string to set each
        // item's enabled flag.
        oldSelectedCategories = SPEnter2.getString(this, "myHomeValues");

        try {
            // The database is open only for the populate and clean pass and is closed in finally,
            // so populateMyHomeItemInfo works only inside this block.
            db = SQLiteDatabase.openDatabase(SharedFunctions.getFilesDirPath(
                    getApplicationContext()) + "/feed.db", null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // Populating must come first, because cleanEmptyItems removes leaves by the article
            // counts filled in here.
            populateMyHomeInfo(items);

            cleanEmptyItems(items);

        } catch (Exception ex) {
            ex.printStackTrace();
            displayToast(R.string.error_generic_message);
            finish();
        } finally {
            if (db != null)
                db.close();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcv_categories);
        recyclerView.setHasFixedSize(true);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);
        myHomeAdapter = new MyHomeAdapter(this, new OnExpandableItemClickClistener<MyHomeItem>() {
            @Override
            public void onItemClick(MyHomeItem item) {
                // Index of an entry with the same name, or -1; a disabled item is removed if
                // present and an enabled one is added only when absent, so clicks never add a
                // duplicate name.
                int position = selectedCategoriesContainsItem(item);
                if (!item.isEnable()) {
                    if (position != -1)
                        selectedCategories.remove(position);
                } else if (position == -1) {
                    selectedCategories.add(item);
                }
                manageInfoText();
            }

            @Override
            public void onExpandItemClick(int position) {
                // The adapter's group state is persisted after every toggle so that restoreGroups
                // on the next creation brings back the same expanded and collapsed groups.
                myHomeAdapter.toggleGroup(position);
                saveGroupState(myHomeAdapter.saveGroups());
            }
        });
        recyclerView.setAdapter(myHomeAdapter);

        myHomeAdapter.addAll(items);
        myHomeAdapter.restoreGroups(getGroupSavedState());

        manageInfoText();
    }

    /**
     * Linear scan by category name returning the first matching index, or -1 when none matches.
     */
    private int selectedCategoriesContainsItem(MyHomeItem item) {

        for (int i = 0; i < selectedCategories.size(); i++)
            if (selectedCategories.get(i).getCategoryName().equals(item.getCategoryName()))
                return i;

        return -1;
    }

    private void manageInfoText() {
        // For example, two enabled categories with 5 and 3 articles format the counted message
        // with 2 and 8; with none enabled, the prompt is formatted with the intent title instead.
        if (getCounterOfEnabledCategories() > 0) {
            txvMyHomeInfo.setText(String.format(getString(R.string.my_home_number_categories_selected),
                    getCounterOfEnabledCategories(), getCounterOfArticlesInEnabledCategories()));
        } else {
            txvMyHomeInfo.setText(String.format(getString(R.string.prompt_my_home_categories_selected),
                    title));
        }
    }

    /**
     * Children of a group are handled before the group itself, and groups are also queried and can
     * themselves land in selectedCategories.
     */
    private void populateMyHomeInfo(List<MyHomeItem> items) {

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isGroup())
                populateMyHomeInfo(items.get(i).getChildren());

            populateMyHomeItemInfo(items.get(i));

            if (items.get(i).isEnable())
                selectedCategories.add(items.get(i));

        }
    }

    /**
     * Moves enabled items ahead of disabled ones by adjacent swaps while keeping the order within
     * each kind; [off, on, off, on] becomes [on, off, on, off] after the first outer pass and [on,
     * on, off, off] after the second.
     */
    private void orderSelectedItems(List<MyHomeItem> items) {
        for (int i = 0; i < items.size() - 1; i++) {
            if (items.get(i).isGroup())
                orderSelectedItems(items.get(i).getChildren());

            for (int j = 0; j < items.size() - i - 1; j++) {
                if (!items.get(j).isEnable() && items.get(j + 1).isEnable()) {
                    MyHomeItem temp = items.get(j);
                    items.set(j, items.get(j + 1));
                    items.set(j + 1, temp);
                }
            }
        }
    }

    /**
     * The index is set before a possible removal and i advances only past kept items, so a removed
     * item's slot is re-indexed by its successor. For [A with 0 articles, B], B ends with index 0.
     * Groups are never removed, even when all their children are.
     */
    private void cleanEmptyItems(List<MyHomeItem> items) {
        for (int i = 0; i < items.size(); ) {
            if (items.get(i).isGroup()) {
                cleanEmptyItems(items.get(i).getChildren());
            }

            items.get(i).setIndex(i);

            if (items.get(i).getArticlesCounter() <= 0 && !items.get(i).isGroup()) {
                items.remove(i);
            } else {
                ++i;
            }
        }
    }

    /**
     * Counts articles whose category label matches the item name by LIKE, limited to category ids
     * below the fixed bound, and joins their image names with '#'; only the first result row is
     * read and errors are only printed.
     */
    private void populateMyHomeItemInfo(MyHomeItem item) {
        Cursor c = null;
        try {
            // Article count of the category and its images joined with '#'
            c = db.rawQuery("SELECT COUNT( a.ar_id ) as narticles, " +
                    "GROUP_CONCAT(a.ar_image, '#') as image " +
                    "FROM article a " +
                    "LEFT JOIN category c ON a.ar_catId = c.ca_id " +
                    "WHERE c.ca_id < 7777 " +
                    "AND c.ca_label LIKE ? GROUP BY c.ca_id", new String[]{item.getCategoryName()});

            c.moveToFirst();
            // With no rows, the item keeps whatever count, image and enabled flag it already had.
            if (c.getCount() > 0) {

                if (c.getColumnIndex("narticles") > -1)
                    item.setArticlesCounter(c.getInt(c.getColumnIndex("narticles")));
                if (c.getColumnIndex("image") > -1 && !c.isNull(c.getColumnIndex("image"))) {
                    // The first non-empty piece becomes the item image; for "#a.jpg#b.jpg" that is
                    // "a.jpg".
                    String images[] = c.getString(c.getColumnIndex("image")).split("#");
                    for (String image : images) {
                        if (!StringUtils.isStringNullOrEmpty(image)) {
                            item.setImage(image);
                            break;
                        }
                    }
                }

                // Exact name membership; "News,Sports," splits to News and Sports, since Java's
                // split drops trailing empty strings.
                String selectedCategoriesArray[] = oldSelectedCategories.split(",");
                item.setEnable(StringUtils.isItemInArray(selectedCategoriesArray, item.getCategoryName()));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
    }

    @Override
    public void onBackPressed() {
        StringBuilder sb = new StringBuilder();
        // Each enabled name is followed by a comma, e.g. "News,Sports,", the same form that is
        // read at creation, so an unchanged selection in the same order compares equal.
        for (MyHomeItem item : selectedCategories) {
            if (item.isEnable()) {
                sb.append(item.getCategoryName());
                sb.append(",");
            }
        }
        SPEnter2.setString(this, "myHomeValues", sb.toString());

        Intent i = new Intent();
        // The unchanged test comes first, so a selection that was empty before and is still empty
        // gives RESULT_SELECT_NOT_CHANGED rather than RESULT_SELECT_EMPTY.
        if (oldSelectedCategories.equals(sb.toString())) {
            setResultCode(RESULT_SELECT_NOT_CHANGED, i);
        } else if (getCounterOfEnabledCategories() == 0) {
            setResultCode(RESULT_SELECT_EMPTY, i);
        } else {
            setResultCode(RESULT_SELECT_CHANGED, i);
        }
        finish();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private void saveGroupState(String value) {
        SPEnter2.setString(this, "categoryMyHomeStartupCollapsed", value);
    }

    private String getGroupSavedState() {
        return SPEnter2.getString(this, "categoryMyHomeStartupCollapsed");
    }

    @Override
    public int getActionBarLayout() {
        if (SharedFunctions.is1_0(this))
            return R.layout.actionbar_custom_view_other;
        else
            return R.layout.actionbar_custom_view_other_new;
    }

    @Override
    public void configureBackButton(View rootView, ColorFilter filter) {
        super.configureBackButton(rootView, filter);
        // The button and its container both call onBackPressed, so either tap saves the selection
        // and sets the result just like the system back key.
        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        RelativeLayout backButtonContainer = (RelativeLayout) findViewById(R.id.back_button_container);
        if (backButton != null) {
            setAndColorActionBarButton(backButton, filter, R.drawable.backsmall_transp);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (backButtonContainer != null) {
            backButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }


    /**
     * Re-checks isEnable instead of trusting list membership; used both for the info text and for
     * the empty result.
     */
    public int getCounterOfEnabledCategories() {
        int res = 0;
        for (MyHomeItem item : selectedCategories) {
            if (item.isEnable()) {
                res++;
            }
        }
        return res;
    }

    /**
     * Sums article counts of enabled entries only, for the second value of the counted info
     * message.
     */
    public int getCounterOfArticlesInEnabledCategories() {

        int res = 0;
        for (MyHomeItem item : selectedCategories) {
            if (item.isEnable()) {
                res += item.getArticlesCounter();
            }
        }

        return res;
    }

}
