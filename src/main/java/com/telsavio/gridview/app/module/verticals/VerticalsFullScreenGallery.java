/*
 * Shows a list of image strings from the launching intent in a full-screen swipeable pager,
 * starting at a chosen page, with a back button that closes the screen. The list comes from the
 * "images" extra and the start page comes from "position". When the list is missing or empty, the
 * activity finishes right away without building the pager.
 */
package com.telsavio.gridview.app.module.verticals;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lorsavan.activity.BaseActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.verticals.adapters.FullScreenGalleryAdapter;

import java.util.ArrayList;

public class VerticalsFullScreenGallery extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verticals_full_screen_gallery);

        Bundle extras = getIntent().getExtras();
        ArrayList<String> images = null;
        int position = -1;

        if (extras != null)
        {
            images = extras.getStringArrayList("images");
            position = extras.getInt("position", -1);
        }

        if (images != null && !images.isEmpty())
        {
            // A missing or out-of-range position falls back to the first page: with 4 images,
            // position 4 and the default -1 both become 0.
            position = (position < 0 || position >= images.size()) ? 0 : position;

            FullScreenGalleryAdapter mAdapter = new FullScreenGalleryAdapter(VerticalsFullScreenGallery.this, images);
            ViewPager mViewPager = (ViewPager) findViewById(R.id.image_pager);
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(position, true);

            ImageView backButton = (ImageView) findViewById(R.id.back_button);
            backButton.setColorFilter(getResources().getColor(R.color.white));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        else
        {
            // With nothing to show, the screen closes before any view is wired.
            finish();
        }
    }

    @Override
    public String getTag()
    {
        return "VERTICALS_FULL_GALLERY";
    }
}
