/*
 * Shows stored searches as rows of display text, each with a star that saves or removes the
 * underlying search in DBHandler under layoutType. The display list given to ArrayAdapter and
 * srcListFromDb are read by the same position, so the two must match in length and order.
 */
package com.telsavio.gridview.app.module.externalservices.base.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.utils.DBHandler;

import java.util.List;

public class SearchesAdapter extends ArrayAdapter<String> {

    private String layoutType;

    /**
     * Holds the raw search strings as stored; every database call uses these, while each row's
     * text comes from the formatted list.
     */
    private List<String> srcListFromDb;

    public SearchesAdapter(@NonNull Context context, @NonNull List<String> objects, List<String> srcListFromDb, String layoutType) {
        super(context, 0, objects);
        this.srcListFromDb = srcListFromDb;
        this.layoutType = layoutType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so the star listener is set again on every bind to point at the
            // current position.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_searches_list, null);
        }

        TextView txvSearch = convertView.findViewById(R.id.txv_search);
        txvSearch.setText(getItem(position));

        ImageView imgStar = convertView.findViewById(R.id.img_star);
        changeFavoriteIcon(imgStar, itemIsFavorite(srcListFromDb.get(position)));

        imgStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored search is removed and any other is stored again; the icon is then
                // redrawn from a fresh query so it matches the database. The row stays in the list
                // after removal.
                if(itemIsFavorite(srcListFromDb.get(position))){
                    deleteFavorite(srcListFromDb.get(position));
                }else{
                    saveFavorite(srcListFromDb.get(position));
                }
                changeFavoriteIcon(v, itemIsFavorite(srcListFromDb.get(position)));
            }
        });


        return convertView;
    }

    /**
     * @param btnStoreFavorite Cambia el icono
     *
     */
    private void changeFavoriteIcon(View btnStoreFavorite, boolean isFavorite) {

        if (btnStoreFavorite != null) {
            if (btnStoreFavorite instanceof ImageView) {
                if (isFavorite) {
                    ((ImageView) btnStoreFavorite).setImageResource(R.drawable.ic_star_black_48dp);
                } else {
                    ((ImageView) btnStoreFavorite).setImageResource(R.drawable.ic_star_border_black_48dp);
                }
            }
        }

    }

    /**
     * Save the search in the database
     */
    private void saveFavorite(String search) {

        if(DBHandler.getInstance() != null){
            DBHandler.getInstance().putSearch(layoutType, search);
        }

    }

    /**
     * Delete the search from the database
     */
    private void deleteFavorite(String search) {

        if (DBHandler.getInstance() != null) {
            DBHandler.getInstance().deleteSearch(layoutType, search);
        }
    }

    /**
     * @return Return true if the search is stored
     */
    private boolean itemIsFavorite(String search) {
        // Returns false without a DBHandler instance, so the star then always shows unfilled.
        return DBHandler.getInstance() != null && DBHandler.getInstance().searched(layoutType, search);
    }


}
