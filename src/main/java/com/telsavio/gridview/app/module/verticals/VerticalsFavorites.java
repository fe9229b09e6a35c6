/*
 * Shows the favorites layout; onCreate only inflates it, and getTag reports the screen's log tag.
 */
package com.telsavio.gridview.app.module.verticals;

import android.os.Bundle;

import com.lorsavan.activity.BaseActivity;
import com.telsavio.gridview.app.R;

public class VerticalsFavorites extends BaseActivity {

    private static final String TAG = "VERTICALS_FAVORITES";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verticals_favorites);
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
