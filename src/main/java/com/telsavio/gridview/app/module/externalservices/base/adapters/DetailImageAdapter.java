/*
 * Pages through a list of image URLs, loading one URL per page with Picasso. Tapping a page opens
 * the full-screen gallery at that page, with the whole list.
 */
package com.telsavio.gridview.app.module.externalservices.base.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.VerticalsFullScreenGallery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DetailImageAdapter extends PagerAdapter {


    private List<String> imageUrls = new ArrayList<>();
    private Context context;

    public DetailImageAdapter(Context context, List<String> imageUrls){
        this.context = context;
        // Keeps a reference to the caller's list rather than a copy, so getCount follows any later
        // change to it.
        this.imageUrls = imageUrls;
    }


    @Override
    public int getCount() {
        return imageUrls.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.detail_image, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_view);
        // FIT_CENTER scales the whole image to fit inside the page.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.get().load(imageUrls.get(position)).into(imageView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VerticalsFullScreenGallery.class);
                Bundle bundle = new Bundle();
                // The gallery gets the tapped position and every URL, so it can open at that image
                // and still let the user page through the rest.
                bundle.putInt("position", position);
                // The cast requires the list passed to the constructor to be an ArrayList; any
                // other list type throws ClassCastException on the tap.
                bundle.putStringArrayList("images", (ArrayList<String>) imageUrls);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // The pager expects instantiateItem to add the page to the container itself, and the
        // returned view is the key that isViewFromObject compares.
        container.addView(itemView);
        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of the detail_image layout to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

}
