/*
 * Reads the same three results from a JSON object: an object under "mainAction", an array of
 * action objects under "icons" and an array of strings under "properties". Each section is parsed
 * on its own, and a missing or mistyped key leaves only that result unset.
 */
package com.telsavio.gridview.app.parser;

import com.telsavio.gridview.app.model.ActionItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionParserV2 extends BaseActionParser<JSONObject> {
    public ActionParserV2(JSONObject source) {
        super(source);
    }

    @Override
    void parseMainAction(JSONObject json) {
        // When the key is missing the exception is swallowed and mainAction stays null, unlike
        // ActionParserV1, which always creates one.
        try {
            setAction(json.getJSONObject(JSON_ACTION_MAIN));
        } catch (Exception ignore) {
            // no action
        }
    }

    @Override
    void parseActionItems(JSONObject json) {
        try {
            setActions(json.getJSONArray(JSON_ACTION_ICONS));
        } catch (Exception ignore) {
            // no actions
        }
    }

    @Override
    void parseProperties(JSONObject json) {
        try {
            setProperties(json.getJSONArray(JSON_ACTION_PROPERTIES));
        } catch (Exception ignore) {
            // no properties
        }
    }

    /**
     * icons is assigned before the loop, so a non-object element stops parsing but keeps the items
     * read before it.
     */
    private void setActions(JSONArray actions) throws JSONException {
        icons = new ArrayList<>();
        for (int i = 0; i < actions.length(); i++) {
            final JSONObject actionObj = actions.getJSONObject(i);
            icons.add(parseAction(actionObj));
        }
    }

    private void setAction(JSONObject mainObj) throws JSONException {
        mainAction = parseAction(mainObj);
    }

    private void setProperties(JSONArray jsonProperties) throws JSONException {
        properties = new ArrayList<>();
        for (int i = 0; i < jsonProperties.length(); i++) {
            properties.add(jsonProperties.getString(i));
        }
    }

    /**
     * Copies only the keys present; the action name is not checked against ACTIONS.
     */
    private ActionItem parseAction(JSONObject jsonAction) throws JSONException {
        ActionItem result = new ActionItem();
        if (jsonAction.has(JSON_ACTION_MAIN_ACTION))
            result.setAction(jsonAction.getString(JSON_ACTION_MAIN_ACTION));
        if (jsonAction.has(JSON_ACTION_MAIN_ICON))
            result.setUrlIcon(jsonAction.getString(JSON_ACTION_MAIN_ICON));
        if (jsonAction.has(JSON_ACTION_MAIN_URL))
            result.setUrl(jsonAction.getString(JSON_ACTION_MAIN_URL));
        if (jsonAction.has(JSON_ACTION_MAIN_CATEGORY))
            result.setCategory(jsonAction.getString(JSON_ACTION_MAIN_CATEGORY));
        return result;
    }
}
