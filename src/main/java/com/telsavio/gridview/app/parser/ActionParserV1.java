/*
 * Parses a comma-separated action string into a main action, icon actions and property flags,
 * filling the fields BaseActionParser exposes. Each piece is matched by substring against the
 * action names, and the text after "##" (gallery) or ":" (category, URL) becomes the icon,
 * category or URL. The main action takes the first piece naming any action, while the icon list
 * keeps every piece that carries the data its action needs.
 */
package com.telsavio.gridview.app.parser;

import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.model.ActionItem;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class ActionParserV1 extends BaseActionParser<String[]> {

    /**
     * Splitting happens here, so a null source throws NullPointerException before parse() runs;
     * "openGallery##a.png,premiumArticle" gives two pieces.
     */
    public ActionParserV1(String source) throws NullPointerException {
        super(source.split(","));
    }

    @Override
    void parseMainAction(String[] items) {
        mainAction = new ActionItem();

        // mainAction is always created, so it is non-null after parsing even when no piece names
        // an action.
        for (String item : items) {
            for (String action : ACTIONS) {
                if (item.contains(action)) {
                    mainAction.setAction(action);

                    Matcher matcher;
                    switch (action) {
                        case ACTION_OPEN_GALLERY:
                            // Group 3 is the text after the separator, so "openGallery##a.png"
                            // gives icon "a.png"; without a suffix the group is null.
                            matcher = StringUtils.matchRegEx(item, "(openGallery)(##(.*)){0,1}");
                            if (matcher != null) {
                                mainAction.setUrlIcon(matcher.group(3));
                            }
                            break;
                        case ACTION_LINK_TO_CATEGORY:
                            matcher = StringUtils.matchRegEx(item, "(link_to_category)(:(.*)){0,1}");
                            if (matcher != null) {
                                mainAction.setCategory(matcher.group(3));
                            }
                            break;
                        case ACTION_LOAD_EXTERNAL_URL:
                            matcher = StringUtils.matchRegEx(item, "(loadExternalURL)(:(.*)){0,1}");
                            if (matcher != null) {
                                mainAction.setUrl(matcher.group(3));
                            }
                            break;
                    }

                    // Stops at the first match, so later pieces are ignored; openEedition has no
                    // case and keeps only its action name.
                    return;
                }
            }
        }
    }

    @Override
    void parseActionItems(String[] items) {
        icons = new ArrayList<>();

        for (String item : items) {
            // There is no break after a match, so a piece containing two action names can add two
            // items.
            for (String action : ACTIONS) {
                if (item.contains(action)) {
                    ActionItem ac = new ActionItem();
                    ac.setAction(action);

                    boolean isValid = false;
                    Matcher matcher;
                    switch (action) {
                        case ACTION_OPEN_GALLERY: {
                            // a gallery item is kept even without an icon
                            matcher = StringUtils.matchRegEx(item, "(openGallery)(##(.*)){0,1}");
                            if (matcher != null && (matcher.group(3) != null && matcher.group(3).length() > 0)) {
                                ac.setUrlIcon(matcher.group(3));
                            }
                            isValid = true;
                            break;
                        }
                        // Needs a non-empty value, as in "link_to_category:sports";
                        // "link_to_category:" leaves isValid false and the item is dropped.
                        case ACTION_LINK_TO_CATEGORY:
                            matcher = StringUtils.matchRegEx(item, "(link_to_category)(:(.*)){0,1}");
                            if (matcher != null && (matcher.group(3) != null && matcher.group(3).length() > 0)) {
                                ac.setCategory(matcher.group(3));
                            } else {
                                break;
                            }
                            isValid = true;
                            break;
                        case ACTION_LOAD_EXTERNAL_URL: {
                            matcher = StringUtils.matchRegEx(item, "(loadExternalURL)(:(.*)){0,1}");
                            if (matcher != null && (matcher.group(3) != null && matcher.group(3).length() > 0)) {
                                ac.setUrl(matcher.group(3));
                            } else {
                                break;
                            }
                            isValid = true;
                            break;
                        }
                    }

                    // openEedition pieces arrive with isValid still false, so they never become
                    // icons even though they can be the main action.
                    if (isValid) {
                        icons.add(ac);
                    }
                }
            }
        }
    }

    @Override
    void parseProperties(String[] items) {
        properties = new ArrayList<>();

        // Properties come out in PROPERTIES order, not source order, and at most once each.
        for (String property : PROPERTIES) {
            if (StringUtils.isItemInArray(items, property)) {
                properties.add(property);
            }
        }
    }
}
