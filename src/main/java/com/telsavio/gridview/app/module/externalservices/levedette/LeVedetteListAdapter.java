/*
 * Adapter for the event result rows; the base adapter does all the work except building the text
 * shared for an item.
 */
package com.telsavio.gridview.app.module.externalservices.levedette;

import android.content.Context;
import android.support.annotation.NonNull;

import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.module.externalservices.base.adapters.BaseListAdapter;

import java.util.List;

public class LeVedetteListAdapter extends BaseListAdapter<LeVedetteItem> {

    public LeVedetteListAdapter(String layoutType, @NonNull Context context, int resource, @NonNull List<LeVedetteItem> objects) {
        super(layoutType, context, resource, objects);
    }

    /** Title, date, place and summary, one per line, leaving out the empty ones. */
    @Override
    protected String getShareText(LeVedetteItem item) {
        StringBuilder text = new StringBuilder();
        for (String line : new String[]{item.getTitle(), item.getDate(), item.getInfo(), item.getSummary()}) {
            if (!StringUtils.isStringNullOrEmpty(line)) {
                // The separator goes before every kept line except the first, so no line is blank
                // and there is no trailing newline: title "Jazz", empty date, info "Park" and
                // summary "Live" give "Jazz\nPark\nLive".
                text.append(text.length() > 0 ? "\n" : "").append(line);
            }
        }
        return text.toString();
    }
}
