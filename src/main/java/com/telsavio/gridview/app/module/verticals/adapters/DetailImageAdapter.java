/*
 * Feeds a ViewPager with one image page per URL in the list. Each page is inflated from
 * detail_image and its image is loaded through AQuery, with the crop mode choosing the scale type.
 * Tapping a page opens VerticalsFullScreenGallery with the tapped index and a copy of the whole
 * list. Pages are keyed by their own root view, which instantiateItem adds to the container and
 * destroyItem removes.
 */
package com.telsavio.gridview.app.module.verticals.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.lorsavan.Log;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.VerticalsFullScreenGallery;

import java.util.ArrayList;
import java.util.List;

public class DetailImageAdapter extends PagerAdapter {

    /**
     * The initializer is always replaced by the constructor argument; a null list would make
     * getCount throw.
     */
    List<String> mImageArrayList = new ArrayList<>();

    LayoutInflater mInflater;

    /**
     * 0 gives CENTER_CROP, 1 gives FIT_CENTER, and any other value falls back to CENTER_CROP.
     */
    int crop;

    Context mContext;

    AQuery mAQuery;

    public DetailImageAdapter(Context context, ArrayList<String> mImageArrayList) {
        this.mContext = context;
        this.mImageArrayList = mImageArrayList;
        this.mInflater = LayoutInflater.from(mContext);
        this.mAQuery = new AQuery(mContext);
        this.crop = 0;

    }

    /**
     * The click handler copies the list into an ArrayList, so a list of any type works on
     * tap.
     */
    public DetailImageAdapter(Context context, List<String> mImageArrayList, int crop) {
        this.mContext = context;
        this.mImageArrayList = mImageArrayList;
        this.mInflater = LayoutInflater.from(mContext);
        this.mAQuery = new AQuery(mContext);
        this.crop = crop;

    }

    @Override
    public int getCount() {
        return mImageArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The inflater is fetched again for every page, replacing the one set in the constructor.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without attaching, so the view can be added explicitly below and returned as
        // the page key.
        View itemView = mInflater.inflate(R.layout.detail_image, container, false);

        Log.log("D", "Simple Image Adapter Debug load image URL = " + mImageArrayList.get(position) + " count = " + getCount());

        ImageView imageView = (ImageView)itemView.findViewById(R.id.image_view);

        switch (crop) {

            case 0:

                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                break;

            case 1:

                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                break;

            default:

                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        }

        mAQuery.id(imageView).image(mImageArrayList.get(position));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent FullScreenGalleryIntent = new Intent(mContext, VerticalsFullScreenGallery.class);

                Bundle b = new Bundle();
                // position is final, so each listener keeps the index of its own page. The gallery
                // receives it under "position" and the URLs under "images".
                b.putInt("position", position);
                b.putStringArrayList("images", new ArrayList<String>(mImageArrayList));
                FullScreenGalleryIntent.putExtras(b);

                mContext.startActivity(FullScreenGalleryIntent);

            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of detail_image to be a LinearLayout; any other root type
        // throws ClassCastException here.
        container.removeView((LinearLayout) object);
    }


}
