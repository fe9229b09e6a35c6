/*
 * Saved-search list for events. Each stored query string is split by StringUtils.getParams and
 * rewritten as "key: value" pairs joined by ", ", and the logo comes from the result screen's
 * loader using the "indexItemExtra" map in the intent.
 */
package com.telsavio.gridview.app.module.externalservices.levedette;

import android.widget.ImageView;

import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseSearchesActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeVedetteSearchesActivity extends BaseSearchesActivity {

    /** "&q=jazz&category=2" is shown as "q: jazz, category: 2". */
    @Override
    protected List<String> getFormattedSearches(List<String> searches) {
        List<String> formatted = new ArrayList<>();
        for (String search : searches) {
            StringBuilder text = new StringBuilder();
            // The pairs come out in the iteration order of the map that getParams returns.
            for (Map.Entry<String, String> param : StringUtils.getParams(search).entrySet()) {
                text.append(text.length() > 0 ? ", " : "").append(param.getKey()).append(": ").append(param.getValue());
            }
            // Every search adds one entry, even an empty one for a search without parameters, so
            // positions stay aligned with the input list.
            formatted.add(text.toString());
        }
        return formatted;
    }

    @Override
    protected void loadLogo(ImageView imgLogo) {
        LeVedetteResultActivity.loadLogo(imgLogo, (HashMap<String, String>) getIntent().getSerializableExtra("indexItemExtra"));
    }

    @Override
    public String getTag() {
        return LeVedetteSearchesActivity.class.getSimpleName();
    }
}
