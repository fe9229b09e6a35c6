/*
 * Displays a list of items handed in through a Bundle in a ListView. A tap on an item opens the
 * host activity's details screen, and scrolling near the bottom asks the host for the next page.
 * The host activity must be a BaseResultActivity. Subclasses supply the adapter through
 * initAdapter, which runs after items is guaranteed non-null.
 */
package com.telsavio.gridview.app.module.externalservices.base.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.activities.BaseResultActivity;
import com.telsavio.gridview.app.module.externalservices.base.adapters.BaseListAdapter;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;

import java.util.ArrayList;

public abstract class ListFragment<T1 extends BaseListAdapter, T2 extends BaseItem> extends Fragment {


    //Data
    protected ArrayList<T2> items;
    protected T1 adapter;
    protected ListView lstList;
    /**
     * The last-item count that already triggered a page load; it starts at 0.
     */
    private int preLast;

    public ListFragment() {
    }

    @Override
    public void setArguments(Bundle bundle) {
        // The items arrive under the key bundleItems. If the adapter already exists, its contents
        // are replaced at once, and items always receives its own copy of the list.
        if (bundle != null && bundle.containsKey("bundleItems") && bundle.getSerializable("bundleItems") != null) {
            ArrayList receivedItems = (ArrayList) bundle.getSerializable("bundleItems");

            if (receivedItems != null) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.addAll(receivedItems);
                    adapter.notifyDataSetChanged();
                }
                items = new ArrayList<>(receivedItems);
            }
        }
    }

    protected abstract void initAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        lstList = v.findViewById(R.id.lstItem);
        lstList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row object is cast to BaseItem, so adapters must hold BaseItem values.
                BaseItem baseItem = (BaseItem) adapterView.getItemAtPosition(i);

                BaseResultActivity activity = ((BaseResultActivity) getActivity());

                Intent intent = activity.openDetailsActivity();
                // Item extras are added only for a non-null item whose JSON is not ""; otherwise
                // the details screen opens with no item extras.
                if (baseItem != null && !"".equals(baseItem.getJson())) {
                    intent.putExtra("objectJSON", baseItem);
                    intent.putExtra("layoutType", activity.getLayoutType());
                    intent.putExtra("indexItemExtra", activity.getExtraInfoFromBbe());
                }
                activity.startActivity(intent);
            }
        });

        lstList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { /* don't care */ }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Adds 2 so loading starts two rows before the real end. For example, with first
                // 10 and visible 8 the sum is 20, which triggers when totalItemCount is 20, that
                // is, while rows 18 and 19 are still off screen.
                final int lastItem = firstVisibleItem + visibleItemCount + 2;

                if(lastItem == totalItemCount) {
                    // onScroll fires repeatedly at the same position, and this guard loads a page
                    // only once per total. Once a page arrives, the total grows and a new
                    // threshold applies.
                    if(preLast!=lastItem) { //to avoid multiple calls for last item

                        preLast = lastItem;

                        ((BaseResultActivity)getActivity()).loadPagedData();

                    }
                }
            }
        });

        // Makes sure items is non-null before initAdapter runs, even when no arguments were set.
        if (items == null) {
            items = new ArrayList<>();
        }

        initAdapter();
        lstList.setAdapter(adapter);

        return v;
    }
}
