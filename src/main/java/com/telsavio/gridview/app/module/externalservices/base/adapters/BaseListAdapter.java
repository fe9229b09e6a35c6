/*
 * Builds list rows for items of type T with title, category, summary, date, first image and three
 * action buttons: favorite star, share and go to location. The star toggles the item in
 * DBHandler's favorites under this adapter's layoutType and the item's id, then re-reads the
 * stored state to draw the icon. Share sends the text from the subclass's getShareText. Go to
 * location passes the item to the callback set through setGoToLocationCallback. Long-pressing any
 * of the three buttons shows a toast naming it.
 */
package com.telsavio.gridview.app.module.externalservices.base.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.externalservices.base.callbacks.GoToLocationCallback;
import com.telsavio.gridview.app.module.externalservices.base.models.BaseItem;
import com.telsavio.gridview.app.module.externalservices.base.utils.DBHandler;
import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class BaseListAdapter<T extends BaseItem> extends ArrayAdapter<T> {

    /**
     * Optional; while it is null the go-to-location button is hidden. Set it before rows are
     * built, because rows already drawn keep their visibility until they are redrawn.
     */
    private GoToLocationCallback<T> goToLocationCallback;

    /**
     * Groups the favorites in DBHandler, so the same item id under two layout types is stored as
     * two separate entries.
     */
    private String layoutType = "";

    public BaseListAdapter(String layoutType, @NonNull Context context, int resource, @NonNull List<T> objects) {
        super(context, resource, objects);

        this.layoutType = layoutType;
    }

    public void setGoToLocationCallback(GoToLocationCallback<T> goToLocationCallback) {
        this.goToLocationCallback = goToLocationCallback;
    }

    @SuppressLint("ViewHolder")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call and convertView is ignored, so the listeners below
        // are bound only to this row's item.
        View rowView = inflater.inflate(R.layout.item_base_list, parent, false);
        final T item = getItem(position);

        TextView txvTitle =  rowView.findViewById(R.id.txv_title);
        TextView txvCategory =  rowView.findViewById(R.id.txv_category);
        TextView txvSummary =  rowView.findViewById(R.id.txv_summary);
        TextView txvDate =  rowView.findViewById(R.id.txv_date);

        ImageView imgItem =  rowView.findViewById(R.id.imv_item);

        ImageView btnStoreFavorite = rowView.findViewById(R.id.btn_store_favorite);
        ImageView btnShare = rowView.findViewById(R.id.btn_shared);
        ImageView btnGoToLocation = rowView.findViewById(R.id.btn_go_to_location);

        if(item != null){

            if(txvTitle != null){
                txvTitle.setText(item.getTitle());
            }

            if(txvCategory != null){
                txvCategory.setText(item.getCategory());
            }

            if(txvSummary != null){
                txvSummary.setText(item.getSummary());
            }

            if(txvDate != null){
                txvDate.setText(item.getDate());
            }

            if(imgItem != null && item.getImage() != null){
                if (item.getImage().size() > 0) {
                    Picasso.get().load(item.getImage().get(0)).into(imgItem);
                } else {
                    imgItem.setImageDrawable(getContext().getResources().getDrawable(R.drawable.image_not_available));
                    imgItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }

            if(btnStoreFavorite != null){

                btnStoreFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A stored favorite is deleted and any other item is saved; the icon then
                        // comes from a second database query, so it shows the stored state and
                        // stays unfilled when no DBHandler instance exists.
                        if(itemIsFavorite(item)){
                            deleteFavorite(item);
                        }else{
                            saveFavorite(item);
                        }
                        changeFavoriteIcon(view, itemIsFavorite(item));
                    }
                });

                btnStoreFavorite.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        displayToast(R.string.btn_store_favorite);
                        return true;
                    }
                });
                // Sets the starting icon from the database when the row is built.
                changeFavoriteIcon(btnStoreFavorite, itemIsFavorite(item));

            }

            if(btnShare != null){

                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share(item);
                    }
                });

                btnShare.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        displayToast(R.string.btn_share);
                        return true;
                    }
                });
            }

            if(btnGoToLocation != null){

                btnGoToLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback is checked again at click time, since it may be cleared
                        // after the row was drawn.
                        if(goToLocationCallback != null){
                            goToLocationCallback.goToLocation(item);
                        }
                    }
                });

                btnGoToLocation.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        displayToast(R.string.btn_go_to_location);
                        return true;
                    }
                });

                // The button shows when at least one coordinate is non-zero and a callback exists;
                // latitude 0 with longitude 2.35 still shows it, while 0 and 0 hides it.
                if((item.getLatitude() != 0 || item.getLongitude() != 0) && goToLocationCallback != null){
                    btnGoToLocation.setVisibility(View.VISIBLE);
                } else {
                    btnGoToLocation.setVisibility(View.GONE);
                }

            }

        }
        return rowView;


    }

    /**
     * @param btnStoreFavorite Cambia el icono
     *
     */
    private void changeFavoriteIcon(View btnStoreFavorite, boolean isFavorite) {

        // A view that is not an ImageView is left unchanged; the filled star marks a favorite and
        // the outline star a non-favorite.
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
     * Share the item to any external application
     */
    protected void share(T item) {
        // A plain-text send intent lets the system offer any app that accepts shared text.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBody = getShareText(item);

        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        getContext().startActivity(sharingIntent);
    }

    /**
     * Returns the text that share puts into the send intent.
     */
    protected abstract String getShareText(T item);

    /**
     * Save the item in the database
     */
    private void saveFavorite(BaseItem item) {

        if(DBHandler.getInstance() != null){
            // Stores the item's JSON together with its id, under this adapter's layoutType.
            DBHandler.getInstance().putFavorite(layoutType, item.getId(), item.getJson());
        }

    }

    /**
     * Delete the item from the database
     */
    private void deleteFavorite(BaseItem item) {

        if (DBHandler.getInstance() != null) {
            DBHandler.getInstance().deleteFavorite(layoutType, item.getId());
        }
    }

    /**
     * @return Return true if the item is favorite
     */
    private boolean itemIsFavorite(BaseItem item) {
        // Returns false when there is no DBHandler instance, so without a database every item
        // reads as not favorite and clicks never store anything.
        return DBHandler.getInstance() != null && DBHandler.getInstance().favorited(layoutType, item.getId());
    }

    /**
     * Display a toast from a resource text id
     */
    protected void displayToast(int resId){
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }


}
