/*
 * Detail screen for one event. It hands the base detail activity the item's info text as its extra
 * information, and it draws the logo with the result screen's loader from the index-item map in
 * the "indexItemExtra" intent extra.
 */
package com.telsavio.gridview.app.module.externalservices.levedette;

import android.widget.ImageView;

import com.telsavio.gridview.app.module.externalservices.base.activities.BaseDetailActivity;

import java.util.HashMap;

public class LeVedetteDetailActivity extends BaseDetailActivity<LeVedetteItem> {

    @Override
    protected String setOtherInfo(LeVedetteItem item) {
        return item.getInfo();
    }

    @Override
    protected void loadLogo(ImageView imgLogo) {
        // When the extra is absent, the map is null and the loader shows the app banner.
        LeVedetteResultActivity.loadLogo(imgLogo, (HashMap<String, String>) getIntent().getSerializableExtra("indexItemExtra"));
    }

    @Override
    public String getTag() {
        return LeVedetteDetailActivity.class.getSimpleName();
    }
}
