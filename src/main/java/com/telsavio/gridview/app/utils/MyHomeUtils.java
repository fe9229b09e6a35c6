/*
 * Reads the user's selected My Home categories, which SPEnter2 stores under the myHomeValues key
 * as one comma-separated string. It turns them into a flag, a count, a list or a quoted SQL IN
 * list. It also searches the nested DrawerItem tree depth-first, returning the first item matched
 * by name, by the openMyHome value in its feed URL, or by both.
 */
package com.telsavio.gridview.app.utils;

import android.content.Context;

import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.model.DrawerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyHomeUtils {
    public static final String VALUES_SEPARATOR = ",";
    public static final String ACTION_OPEN_MY_HOME = "openMyHome";

    public static boolean areMyHomeValuesPopulated(Context context) {
        String values = SPEnter2.getString(context, "myHomeValues");
        // Splitting drops trailing empty parts, so a value made only of commas, such as ",,",
        // yields no parts and counts as not populated.
        if (!"".equals(values) && values.split(VALUES_SEPARATOR).length > 0) {
            return true;
        }

        return false;
    }

    public static int getMyHomeSelectedCategoriesCounter(Context context) {
        String values = SPEnter2.getString(context, "myHomeValues");
        if (!StringUtils.isStringNullOrEmpty(values)) {
            // For a,b,c this returns 3.
            return values.split(VALUES_SEPARATOR).length;
        }

        return 0;
    }

    public static List<String> getMyHomeSelectedCategories(Context context) {
        List<String> myHomeCategories = new ArrayList<>();

        String values = SPEnter2.getString(context, "myHomeValues");
        if (!StringUtils.isStringNullOrEmpty(values)) {
            // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from a
            // populated result. The empty default, by contrast, is a resizable ArrayList.
            myHomeCategories = Arrays.asList(values.split(VALUES_SEPARATOR));
        }

        return myHomeCategories;
    }

    public static String getInConditionFromMyHomeValues(Context context) {
        // Each value is wrapped in single quotes and joined with commas, so news,it's becomes
        // 'news','it''s'. An empty stored value splits to one empty part and yields ''.
        String[] values = SPEnter2.getString(context, "myHomeValues").split(MyHomeUtils.VALUES_SEPARATOR);
        StringBuilder inCondition = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            inCondition.append("'");
            // escape quotes so the value stays a single SQL literal
            inCondition.append(values[i].replace("'", "''"));
            inCondition.append("'");

            if (i < values.length - 1) {
                inCondition.append(MyHomeUtils.VALUES_SEPARATOR);
            }
        }

        return inCondition.toString();
    }

    /**
     * Searches all drawer index items and returns one with "My Home" action
     * @param indexItems index items
     * @return DrawerItem if found, null otherwise
     */
    public static DrawerItem getIndexItemFromListByAction(List<DrawerItem> indexItems) {
        if (indexItems != null) {
            // Children are searched before the item itself, so a matching descendant wins over a
            // matching parent, and the first match in list order is returned.
            for (DrawerItem item : indexItems) {
                if (item.getChildren() != null && item.getChildren().size() > 0) {
                    DrawerItem childIndexItem = getIndexItemFromListByAction(item.getChildren());
                    if (childIndexItem != null) {
                        return childIndexItem;
                    }
                }
                if (isIndexItemMyHomeItem(item)) {
                    return item;
                }
            }
        }

        return null;
    }

    public static DrawerItem getIndexItemFromListByCategory(List<DrawerItem> indexItems, String category) {
        if (indexItems != null) {
            for (DrawerItem item : indexItems) {
                if (item.getChildren() != null && item.getChildren().size() > 0) {
                    DrawerItem myHomeChildItem = getIndexItemFromListByCategory(item.getChildren(), category);
                    if (myHomeChildItem != null) {
                        return myHomeChildItem;
                    }
                }
                // Matches on the exact item name, using the same child-first order as the action
                // search.
                if (item.getName().equals(category)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Searches all drawer index items and returns one with the given name and "My Home" action
     *
     * @param indexItems index items
     * @param name item name
     * @return DrawerItem if found, null otherwise
     */
    public static DrawerItem getIndexItemFromListByAction(List<DrawerItem> indexItems, String name) {
        if (indexItems != null) {
            for (DrawerItem item : indexItems) {
                if (item.getChildren() != null && item.getChildren().size() > 0) {
                    DrawerItem childIndexItem = getIndexItemFromListByAction(item.getChildren(), name);
                    if (childIndexItem != null) {
                        return childIndexItem;
                    }
                }
                // Both the name and the openMyHome action must match; an item with the right name
                // but another feed URL is passed over.
                if (item.getName().equals(name) && isIndexItemMyHomeItem(item)) {
                    return item;
                }
            }
        }

        return null;
    }

    public static boolean isIndexItemMyHomeItem(DrawerItem item) {
        // The constant comes first, so a null feed URL gives false.
        if (ACTION_OPEN_MY_HOME.equals(item.getFeedUrl())) {
            return true;
        }

        return false;
    }
}
