/*
 * Shows one image page for each string in the supplied list, inflating a tutorial layout and
 * loading the string into its image view with Picasso. The page count is the list size, and each
 * page's key object is its view, which destroyItem removes from the container.
 */
package com.telsavio.gridview.app.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsavan.Log;
import com.telsavio.gridview.app.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TutorialPagerAdapter extends PagerAdapter {
    private static final String TAG = "TUTORIAL_PAGER_ADAPTER";
    private ArrayList<String> pageResources = null;
    private Context context;
    private LayoutInflater inflater;

    public TutorialPagerAdapter(Context context, LayoutInflater inflater, ArrayList<String> pageResources) {
        this.context = context;
        this.inflater = inflater;
        this.pageResources = pageResources;
    }


    @Override
    public int getCount() {
        // The list given to the constructor must be non-null, or this throws NullPointerException.
        return pageResources.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = null;
        // A position past the end returns null and adds nothing to the container.
        if (position < pageResources.size()) {
            itemView = inflater.inflate(R.layout.tutorial_content_fetch, container, false);
            ImageView tutImage = itemView.findViewById(R.id.tutorialContentWrapperImage);
            Log.log(TAG, "Tutorial " + position + " -> " + pageResources.get(position));
            // Picasso resolves the string as an image path or URL and fills the view
            // asynchronously.
            Picasso.get().load(pageResources.get(position)).into(tutImage);
            container.addView(itemView);
        }
        return itemView;
    }
}
