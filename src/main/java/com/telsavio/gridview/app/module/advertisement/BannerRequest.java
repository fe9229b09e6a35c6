/*
 * Collects the display settings for one banner through chainable setters that fill a Configurator,
 * and takes the target container through into(). load() then asks the shared CacheManager for a
 * matching Banner and attaches its view to that container. into() must be called before load(),
 * because load() adds the view to the stored parent; without a parent the exception is caught and
 * logged. load() always ends by notifying the listener with this request's id, which the
 * dispatcher uses to drop the request.
 */
package com.telsavio.gridview.app.module.advertisement;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.lorsavan.Log;
import com.google.android.gms.ads.AdSize;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.module.advertisement.view.Banner;

public class BannerRequest {
    private static final String TAG = "BANNER_REQUEST";

    private Configurator configurator;
    private CacheManager cacheManager;
    private ViewGroup    parent;

    private int id;
    private BannerRequestListener listener;

    /**
     * Package-private: requests are built by the dispatcher, which supplies the id, the shared
     * cache and itself as listener.
     */
    BannerRequest(int id, CacheManager cacheManager, BannerRequestListener listener){
        this.id = id;
        this.cacheManager = cacheManager;
        this.listener = listener;
        this.configurator = new Configurator();
    }

    public int getId(){
        return id;
    }

    /**
     * The tag is the prefix of the cache key, so requests with different tags never share a cached
     * banner.
     */
    public BannerRequest tag(String tag){
        configurator.setTag(tag);

        return this;
    }

    public BannerRequest color(String color){
        configurator.setColor(color);

        return this;
    }

    public BannerRequest screen(String screen){
        configurator.setScreen(screen);

        return this;
    }

    public BannerRequest position(String position){
        configurator.setPosition(position);

        return this;
    }

    public BannerRequest fallbackAdUnitId(String unitId){
        configurator.setDefaultAdUnitId(unitId);

        return this;
    }

    public BannerRequest fallbackAdSize(AdSize size){
        configurator.setDefaultAdSize(size);

        return this;
    }

    public BannerRequest fallbackPosition(boolean enable){
        configurator.setDefaultPositionIsEnable(enable);

        return this;
    }

    // Protected utilizzato dal Dispatcher per impostare il json di configurazione.
    protected BannerRequest load(String json){
        configurator.setJson(json);

        return this;
    }

    /**
     * Sets the container background from the color string, parsed by Color.parseColor (for example
     * "#FF0000"). A null container or an unparsable color is caught and only logged.
     */
    public BannerRequest into(ViewGroup container){
        parent = container;

        try{
            if (!StringUtils.isStringNullOrEmpty(configurator.getColor()))
                parent.setBackgroundColor(Color.parseColor(configurator.getColor()));

            // Runs when the color is absent or valid, so a banner left from an earlier request is
            // cleared before load().
            parent.removeAllViews();

        }catch (Exception e){
            Log.log(TAG, "Missing parent");
        }

        return this;
    }

    public void load(){

        try{
            // Null when no model can be derived from the configuration; then nothing is added.
            Banner banner = cacheManager.getBanner(getId(), configurator);

            if(banner != null){
                // BannerWebView e BannerPublisherAd sono riuniti
                // dietro l'astrazione View
                View view = banner.getView();

                // Three cases. If the view has no parent, it is added. If it belongs to another
                // container, for example a cached banner shown earlier on a different screen, it
                // is detached first, because an Android view can have only one parent. If it is
                // already in this container, only its focus is reset.
                if (view.getParent() == null){
                    parent.removeAllViews();

                    parent.addView(view);

                }else if(view.getParent() != parent){
                    ViewGroup grandpa = (ViewGroup)view.getParent();
                    grandpa.removeView(view);

                    parent.removeAllViews();

                    parent.addView(view);
                }else {
                    banner.resetFocus();

                    Log.log(TAG, "The add is already loaded");
                }
            }

        }catch(Exception e){
            Log.log(TAG, e.getMessage());
        }

        // Runs after a caught exception too, so the dispatcher hears about completion whether or
        // not the load succeeded.
        if(listener != null)
            listener.onRequestComplete(getId());
    }
}
