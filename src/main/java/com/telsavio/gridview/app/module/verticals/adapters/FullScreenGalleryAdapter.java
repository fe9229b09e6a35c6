/*
 * Pages through a list of image URLs full screen, inflating fullscreen_image for each position and
 * handing its URL to AQuery to load. Unlike DetailImageAdapter, it sets no scale type and attaches
 * no click handler. Page views are added in instantiateItem, matched by identity in
 * isViewFromObject and removed in destroyItem.
 */
package com.telsavio.gridview.app.module.verticals.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.lorsavan.Log;
import com.telsavio.gridview.app.R;

import java.util.ArrayList;

public class FullScreenGalleryAdapter extends PagerAdapter {

    ArrayList<String> mImageArrayList = new ArrayList<>();

    LayoutInflater mInflater;

    Context mContext;

    AQuery mAQuery;

    public FullScreenGalleryAdapter(Context context, ArrayList<String> mImageArrayList) {
        this.mContext = context;
        this.mImageArrayList = mImageArrayList;
        this.mInflater = LayoutInflater.from(mContext);
        this.mAQuery = new AQuery(mContext);

    }

    @Override
    public int getCount() {
        // A null list passed to the constructor would make this throw, since the field initializer
        // is always replaced.
        return mImageArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = mInflater.inflate(R.layout.fullscreen_image, container, false);

        Log.log("D", "Simple Image Adapter Debug load image URL = " + mImageArrayList.get(position) + " count = " + getCount());

        ImageView imageView = (ImageView)itemView.findViewById(R.id.image_view);

        mAQuery.id(imageView).image(mImageArrayList.get(position));

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires fullscreen_image to have a LinearLayout root; any other root throws
        // ClassCastException.
        container.removeView((LinearLayout) object);
    }


}
