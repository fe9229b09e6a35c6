package com.telsavio.gridview.app.module.externalservices.base.activities;

import android.widget.ImageView;

import com.lorsavan.activity.BaseActivity;

/**
 * Base for the service screens; each subclass loads its own logo into the toolbar.
 */
public abstract class BaseServiceActivity extends BaseActivity {

    protected ImageView imgLogo;

    /**
     * Load the correspondent logo of the service
     */
    protected abstract void loadLogo(ImageView imgLogo);

}
