/*
 * Event result map; the only change from the base map is a popup title read from a string
 * resource.
 */
package com.telsavio.gridview.app.module.externalservices.levedette;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.fragments.MapFragment;

public class LeVedetteMapFragment extends MapFragment<LeVedetteItem> {

    @Override
    public String getPopupTitle() {
        return getString(R.string.levedette_popup_title);
    }
}
