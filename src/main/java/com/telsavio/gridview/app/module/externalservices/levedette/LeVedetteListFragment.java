/*
 * Result list fragment for events. It builds the event adapter from the host result activity's
 * layout type and the fragment's items, then routes each row's location action back to that
 * activity so the map centres on the row's event.
 */
package com.telsavio.gridview.app.module.externalservices.levedette;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseResultActivity;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.GoToLocationCallback;
import com.telsavio.gridview.app.module.externalservices.base.fragments.ListFragment;

/**
 * Result list; a row's location button centres the map on that event.
 */
public class LeVedetteListFragment extends ListFragment<LeVedetteListAdapter, LeVedetteItem> {

    @Override
    protected void initAdapter() {
        // The host must be a BaseResultActivity, or the cast throws; the variable is final because
        // the anonymous callback captures it.
        final BaseResultActivity activity = (BaseResultActivity) getActivity();
        adapter = new LeVedetteListAdapter(activity.getLayoutType(), activity, R.layout.item_base_list, items);
        adapter.setGoToLocationCallback(new GoToLocationCallback<LeVedetteItem>() {
            @Override
            public void goToLocation(LeVedetteItem item) {
                activity.centerMapOnItem(item);
            }
        });
    }
}
