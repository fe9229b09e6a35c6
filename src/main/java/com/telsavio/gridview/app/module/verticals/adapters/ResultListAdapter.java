/*
 * Binds VerticalListing items to list rows, picking the row layout and fields from the static
 * VerticalsResults.mCurrentVertical string. "Home", "Auto" and "Job" share a text-and-image row,
 * with Job using its own layout, while every other value uses a fair-style row with striped
 * backgrounds. Each row shows a star coloured by whether the listing's id is a key in
 * MainApplication.favoriteProperties. Tapping a star calls FavoriteDBHandler to put or delete the
 * favourite and recolours the star at once. Images load through AQuery, with a placeholder
 * drawable when a listing has none.
 */
package com.telsavio.gridview.app.module.verticals.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.library.views.AutofitTextView;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.VerticalsResults;
import com.telsavio.gridview.app.module.verticals.objects.VerticalListing;
import com.telsavio.gridview.app.module.verticals.util.FavoriteDBHandler;

import java.util.ArrayList;

public class ResultListAdapter extends ArrayAdapter<VerticalListing> {
    /**
     * Holds the same list object handed to the ArrayAdapter superclass, so get(position) here
     * indexes the list that also supplies getCount. The empty list it starts with is replaced in
     * the constructor.
     */
    private ArrayList<VerticalListing> mVerticalListings = new ArrayList<>();
    private AQuery mAquery;
    private Context mContext;
    private LayoutInflater mInflater;

    public ResultListAdapter(Context context, int resource,
        ArrayList<VerticalListing> results) {
        // The results list goes to ArrayAdapter as is rather than as a copy, so changes made
        // through add() or on the list itself are seen by index in getView.
        super(context, resource, results);
        mContext = context;
        // One AQuery instance is kept for the adapter and reused for every row's image load.
        mAquery = new AQuery(mContext);
        mVerticalListings = results;

        // The inflater is cached so getView does not have to look it up for each new row.
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View itemView, @NonNull ViewGroup parent) {
        // Effectively final, so the click listeners created below capture this row's listing.
        final VerticalListing currentVerticalListing =
            mVerticalListings.get(position);

        // mCurrentVertical is read on every call, so switching vertical changes how rows bind
        // without rebuilding the adapter.
        if (VerticalsResults.mCurrentVertical.equals("Home")  ||
            VerticalsResults.mCurrentVertical.equals("Auto") ||
            VerticalsResults.mCurrentVertical.equals("Job")) {

            // The layout is chosen only when no view is recycled. A recycled itemView keeps the
            // layout it was first inflated with, and the lookups below rely on that layout
            // carrying the expected ids.
            if (itemView == null) {
                if (VerticalsResults.mCurrentVertical.equals("Job")) {
                    itemView = mInflater.inflate(R.layout.result_list_item_job, parent, false);
                } else {
                    itemView = mInflater.inflate(R.layout.result_list_item, parent, false);

                }
            }
            // findViewById returns null for ids the inflated layout lacks, which is why each text
            // view is checked before use.
            TextView textTopLeft =
                (TextView)itemView.findViewById(R.id.text_top_left);
            TextView textBottomLeft =
                (TextView)itemView.findViewById(R.id.text_bottom_left);
            TextView textTopRight =
                (TextView)itemView.findViewById(R.id.text_top_right);
            TextView textBottomRight =
                (TextView)itemView.findViewById(R.id.text_bottom_right);
            TextView textDescription =
                (TextView)itemView.findViewById(R.id.text_description);

            ImageView favoriteStar = (ImageView)itemView.findViewById(R.id.list_item_favorite_star);

            if (textTopLeft != null) {
                textTopLeft.setText(
                    currentVerticalListing.getmTextTopLeft());
            }
            if (textBottomLeft != null) {
                textBottomLeft.setText(
                    currentVerticalListing.getmTextBottomLeft());
            }
            if (textTopRight != null) {
                textTopRight.setText(
                    currentVerticalListing.getmTextTopRight());
            }
            if (textBottomRight != null) {
                textBottomRight.setText(
                    currentVerticalListing.getmTextBottomRight());
            }
            if (textDescription != null) {
                textDescription.setText(
                    currentVerticalListing.getmDescription());
            }

            final ImageView listItemImage =
                (ImageView)itemView.findViewById(R.id.list_item_image);

            // Job rows skip image binding. For the others only the first image URL is shown.
            // AQuery is called with memory caching off, file caching on, no target width and the
            // placeholder as fallback, so a failed download still shows the placeholder.
            if (!VerticalsResults.mCurrentVertical.equals("Job")) {
                if (currentVerticalListing.getmImage().size() > 0) {
                    mAquery.id(listItemImage).image(
                        currentVerticalListing.getmImage().get(0), false, true, 0, R.drawable.placeholder);
                } else {
                    // With an empty image list the placeholder is set directly, which also
                    // replaces any image left on a recycled row.
                    listItemImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext, R.drawable.placeholder));
                }
            }
            // Only Job and Auto rows get the price view, the second star and the click handlers.
            // Home rows get a coloured star but no listener in this method.
            if (VerticalsResults.mCurrentVertical.equals("Job") || VerticalsResults.mCurrentVertical.equals("Auto")) {

                // priceView is only written for Job. In Auto rows it is looked up and left
                // unchanged.
                final TextView priceView = (TextView) itemView.findViewById(R.id.text_price);
                ImageView item_favorite_star = (ImageView) itemView.findViewById(R.id.item_favorite_star);

                // Star colour encodes favourite state: yellow when the listing id is a key in
                // favoriteProperties, grey otherwise. Exceptions while setting the drawable are
                // logged, so the row is still returned.
                if (MainApplication.favoriteProperties.containsKey(currentVerticalListing.getmId())) {
                    try {
                        item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                        item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                    } catch (Exception e) {
                        Log.log("D", "FavoritesDebug remove favorite e = " + e);
                    }
                } else {
                    try {
                        item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                        item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                    } catch (Exception e) {
                        Log.log("D", "FavoritesDebug add favorite e = " + e);
                    }
                }


                // The handler checks favoriteProperties at click time, not the state seen when the
                // row was bound. Repeated taps therefore alternate between delete and put,
                // provided FavoriteDBHandler keeps that map current.
                item_favorite_star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainApplication.favoriteProperties.containsKey(currentVerticalListing.getmId())) {
                            Toast.makeText(mContext, "Removed from Favorites " + currentVerticalListing.getmTitle(), Toast.LENGTH_SHORT).show();
                            FavoriteDBHandler.deleteFavorite(currentVerticalListing, VerticalsResults.mCurrentVertical);

                            try {
                                item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                                item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                            } catch (Exception e) {
                                Log.log("D", "FavoritesDebug remove favorite e = " + e);
                            }
                        } else {
                            Toast.makeText(mContext, "Added to Favorites " + currentVerticalListing.getmTitle(), Toast.LENGTH_SHORT).show();
                            FavoriteDBHandler.putFavorite(currentVerticalListing, mContext, VerticalsResults.mCurrentVertical);
                            try {
                                item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                                item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                            } catch (Exception e) {
                                Log.log("D", "FavoritesDebug add favorite e = " + e);
                            }
                        }
                    }
                });



                // This star runs the same toggle as the item star but recolours both stars, so the
                // two end up in the same colour.
                favoriteStar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainApplication.favoriteProperties.containsKey(currentVerticalListing.getmId())) {
                            Toast.makeText(mContext, "Removed from Favorites " + currentVerticalListing.getmTitle(), Toast.LENGTH_SHORT).show();
                            FavoriteDBHandler.deleteFavorite(currentVerticalListing, VerticalsResults.mCurrentVertical);

                            try {
                                favoriteStar.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                                item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                                item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                            } catch (Exception e) {
                                Log.log("D", "FavoritesDebug remove favorite e = " + e);
                            }
                        } else {
                            Toast.makeText(mContext, "Added to Favorites " + currentVerticalListing.getmTitle(), Toast.LENGTH_SHORT).show();
                            FavoriteDBHandler.putFavorite(currentVerticalListing, mContext, VerticalsResults.mCurrentVertical);
                            try {
                                favoriteStar.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                                item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                                item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                            } catch (Exception e) {
                                Log.log("D", "FavoritesDebug add favorite e = " + e);
                            }
                        }
                    }
                });
                // For Job rows the price comes from the top-right text. An empty string shows the
                // msg_unknown_price resource instead: "" gives the unknown-price message, while
                // "45,000" is shown as is.
                if (VerticalsResults.mCurrentVertical.equals("Job")) {
                    Log.log("D", "Text price value = " + currentVerticalListing.getmTextTopRight());
                    String jobPrice = currentVerticalListing.getmTextTopRight();
                    if (jobPrice.equals("")) {
                        priceView.setText(R.string.msg_unknown_price);
                    } else {
                        priceView.setText(jobPrice);
                    }
                }
            }

            // Runs for all three verticals after any handlers are set. In both branches the star
            // ends VISIBLE, so only its colour tells favourites apart.
            if (MainApplication.favoriteProperties.containsKey(currentVerticalListing.getmId())) {
                Log.log("D", "Item Is favorited add star");
                favoriteStar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                favoriteStar.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                favoriteStar.setVisibility(View.VISIBLE);
            } else {
                Log.log("D", "Item Is favorited hide star");
                favoriteStar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                favoriteStar.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                favoriteStar.setVisibility(View.VISIBLE);
            }

            // On Auto rows shown on a device not flagged as a tablet, the padding of both middle
            // containers is set to zero.
            if (VerticalsResults.mCurrentVertical.equals("Auto") && !MainApplication.isTablet) {
                LinearLayout topMiddleContainer = (LinearLayout) itemView.findViewById(R.id.topMiddleContainer);
                LinearLayout bottomMiddleContainer = (LinearLayout) itemView.findViewById(R.id.bottomMiddleContainer);

                topMiddleContainer.setPaddingRelative(0, 0, 0, 0);
                bottomMiddleContainer.setPaddingRelative(0, 0, 0, 0);
            }

        } else {

            // All other verticals use the fair row layout, which is again inflated only when no
            // view is recycled.
            if (itemView == null) {
                itemView = mInflater.inflate(R.layout.result_list_item_fair, parent, false);
            }
            RelativeLayout fairItemContainer = (RelativeLayout) itemView.findViewById(R.id.fair_item_container);
            // Background alternates by position: even positions such as 0 and 2 get grey_300, and
            // odd ones such as 1 and 3 get grey_200.
            if (position % 2 == 0) {
                fairItemContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.md_grey_300));
            } else {
                fairItemContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.md_grey_200));
            }


            ((AutofitTextView) itemView.findViewById(R.id.description)).setText(currentVerticalListing.getmTitle());
            ((AutofitTextView) itemView.findViewById(R.id.categoryname)).setText(currentVerticalListing.getmTextTopRight());
            ((AutofitTextView) itemView.findViewById(R.id.subcategory)).setText(currentVerticalListing.getmTextBottomRight());

            ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
            // CENTER_INSIDE scales large images down to fit without cropping and leaves smaller
            // ones at their own size.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (currentVerticalListing.getmImage().size() > 0) {
                mAquery.id(imageView).image(
                    currentVerticalListing.getmImage().get(0), false, true, 0, R.drawable.placeholder);
            } else {
                // The placeholder is set through AQuery here as well, so the same loader handles
                // this view whether or not a URL exists.
                mAquery.id(imageView)
                    .image(R.drawable.placeholder);
            }
            final ImageView list_item_favorite_star = (ImageView) itemView.findViewById(R.id.list_item_favorite_star);
            ImageView list_item_favorite_star_border = (ImageView) itemView.findViewById(R.id.list_item_favorite_star_border);

            // The border image is always tinted black, which outlines the star whatever its fill
            // colour.
            list_item_favorite_star_border.setColorFilter(ContextCompat.getColor(mContext, R.color.md_black_1000));


            if (MainApplication.favoriteProperties.containsKey(currentVerticalListing.getmId())) {
                Log.log("D", "Item Is favorited add star");
                list_item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                list_item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                list_item_favorite_star.setVisibility(View.VISIBLE);
            } else {
                Log.log("D", "Item Is favorited hide star");
                list_item_favorite_star.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_toggle_star));
                list_item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                list_item_favorite_star.setVisibility(View.VISIBLE);
            }
            // Same toggle as in the Job and Auto rows, but only this one star is recoloured and
            // the toasts are worded for a saved search.
            list_item_favorite_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainApplication.favoriteProperties.containsKey(currentVerticalListing.getmId())) {
                        Toast.makeText(mContext, "Search Removed from Favorites " + currentVerticalListing.getmTitle(), Toast.LENGTH_SHORT).show();
                        FavoriteDBHandler.deleteFavorite(currentVerticalListing, VerticalsResults.mCurrentVertical);
                        list_item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_grey_400));
                    } else {
                        Toast.makeText(mContext, "Search Added to Favorites " + currentVerticalListing.getmTitle(), Toast.LENGTH_SHORT).show();
                        FavoriteDBHandler.putFavorite(currentVerticalListing, mContext, VerticalsResults.mCurrentVertical);
                        list_item_favorite_star.setColorFilter(ContextCompat.getColor(mContext, R.color.md_yellow_400));
                    }
                }
            });

        }
        // Returns the recycled or newly inflated view so the list can reuse it for later
        // positions.
        return itemView ;
    }
}
