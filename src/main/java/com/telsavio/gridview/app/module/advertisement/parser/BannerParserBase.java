/*
 * Shared base for both banner formats: it holds the raw JSON, the parsed model list and the key
 * names and regex checks both formats use. A subclass says through isParsable whether it accepts
 * the input, fills items in parse, and looks up one model for a screen configuration.
 */
package com.telsavio.gridview.app.module.advertisement.parser;

import com.telsavio.gridview.app.module.advertisement.Configurator;
import com.telsavio.gridview.app.module.advertisement.model.BannerModel;

import java.util.List;
import java.util.regex.Pattern;

public abstract class BannerParserBase<T extends BannerModel> {

    static final String J_A_VERSION = "version";
    static final String J_A_TYPE = "type";
    static final String J_A_WIDTH = "w";
    static final String J_A_HEIGHT = "h";

    /**
     * Allows two or three digits only, so an int size from 10 to 999 passes and 0 fails.
     */
    static final String REGEX_V_W_H = "^[0-9]{2,3}$";
    static final String REGEX_V_WEB = "(https?:\\/\\/)?[\\.a-z0-9A-Z]{2,}.*";
    static final String REGEX_V_AD_UNIT_ID = "^\\/.*$";

    String json;

    /**
     * Stays null until parse runs, so gallery returns null if it is called first.
     */
    List<T> items;

    BannerParserBase(String json) {
        this.json = json;
    }

    public List<T> gallery() {
        return items;
    }

    /**
     * Uses find rather than a full match, so a pattern without ^ and $ passes when any substring
     * matches; a new Pattern is compiled on every call.
     */
    boolean match(String input, String regex) {
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(input).find();
    }

    public abstract T getBannerByConfiguration(Configurator configurator) throws NullPointerException;

    public abstract void parse();
    public abstract boolean isParsable();
    public abstract String getVersion();
}
