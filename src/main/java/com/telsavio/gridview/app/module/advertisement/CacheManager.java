/*
 * Caches banners by tag and model so that the same ad view can be reused across requests.
 * getBanner asks the Configurator for a BannerModel and builds the key from the tag and the
 * model's toString. It returns the cached banner only when the banner's stored model equals the
 * current one and its class matches the model's web flag. Otherwise it creates a BannerWebView or
 * BannerPublisherAd, stores the model on it and caches it under the key, replacing any earlier
 * entry. A cached banner in error state is reloaded before it is returned.
 */
package com.telsavio.gridview.app.module.advertisement;

import android.content.Context;

import com.lorsavan.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.telsavio.gridview.app.module.advertisement.model.BannerModel;
import com.telsavio.gridview.app.module.advertisement.view.Banner;
import com.telsavio.gridview.app.module.advertisement.view.BannerPublisherAd;
import com.telsavio.gridview.app.module.advertisement.view.BannerWebView;

import java.util.HashMap;

/**
 * <p/>
 * Gestisce una cache degli annunci.
 */
class CacheManager {
    private final static String TAG = "ADS_CACHE_MANAGER";
    /**
     * Entries are added or replaced when a key is reused but never removed here, so each distinct
     * key keeps its banner for the life of the manager.
     */
    private HashMap<String, Banner> ads;

    /**
     * Application context from the dispatcher, used to build the banner views.
     */
    private Context context;

    CacheManager(Context context){
        this.context = context;
        ads = new HashMap<>();
    }

    Banner getBanner(final int id, Configurator configurator) {
        Banner banner = null;

        Log.log(TAG, id + " -> Try to get ad for this configuration -> " + configurator.toString());

        // Nel caso in cui non si riesca a recuperare l'annuncio per causa di un json malformato
        // il nostro sistema degrada usando i parametri di default (installabili).
        BannerModel model = configurator.getModelFromConfiguration();

        // Impossibile determinare quale banner utilizzare, causa json malformato o
        // valori di defaults nulli.
        if (model != null) {
            // With tag "home" the key is "home_" followed by the model's toString; a null tag
            // gives the prefix "null_".
            String key = configurator.getTag() + "_" + model.toString();

            // Recupero l'annuncio
            if(ads.containsKey(key)) {
                Banner b = ads.get(key);

                // A key match alone is not enough: the stored model must also be equal and the
                // instance type must agree with isWeb. Otherwise a new banner is built and
                // overwrites this entry.
                if(model.equals(b.getStoredConfiguration())) {

                    // Le istanze possono essere cambiate
                    if(model.isWeb() && b instanceof BannerWebView) {
                        banner = b;

                    }else if (!model.isWeb() && b instanceof BannerPublisherAd){

                        banner = b;
                    }
                }
            }

            // Ad non trovato, creo una nuova istanza.
            if(banner == null){
                Log.log(TAG, id + " -> New ad");
                
                if(model.isWeb()) {
                    // In this listener, -1 counts as no error and is never logged. Codes of 0 or
                    // more are logged with their value. Other negative codes build a message that
                    // is not logged.
                    banner = new BannerWebView(context, model.getUnitId(), model.getHeight(), new BannerLoadListener() {
                        @Override
                        public void onLoadFinish(int errorCode) {
                            String message = "error code -> ";

                            if (errorCode != -1)
                                message += errorCode;
                            else
                                message += "no error";

                            if (errorCode > -1)
                                Log.log(TAG, id + " -> " + message);
                        }
                    });
                    // In this method only the web banner is reloaded right after creation; the
                    // publisher banner is not.
                    banner.reload();

                }else {
                    // Width and height come from the model, for example 320 by 50 for a default
                    // model built by the Configurator without a fallback size.
                    AdSize adSize = new AdSize(model.getWidth(), model.getHeight());

                    banner = new BannerPublisherAd(context, model.getUnitId(), adSize, new BannerLoadListener() {
                                @Override
                                public void onLoadFinish(int errorCode) {

                                    String message = "error code -> ";

                                    // Maps the four AdRequest error constants to text; any other
                                    // code is logged as "no error".
                                    switch (errorCode) {
                                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                            message += errorCode + " = internal error";
                                            break;
                                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                            message += errorCode + " = invalid request";
                                            break;
                                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                            message += errorCode + " = network error";
                                            break;
                                        case AdRequest.ERROR_CODE_NO_FILL:
                                            message += errorCode + " = no fill";
                                            break;
                                        default:
                                            message += "no error";
                                            break;
                                    }
                                    Log.log(TAG, id + " -> " + message);
                                }
                            });
                }

                // Storing the model lets a later call compare it with the configuration of a new
                // request.
                banner.storeConfiguration(model);
                ads.put(key, banner);

            }else{
                Log.log(TAG, id + " -> Cached ad");

                // A cached banner that failed earlier gets another load attempt when it is reused.
                if(banner.isError()) {
                    banner.reload();
                }
            }
        }else{
            // With no model, null is returned and the request adds nothing.
            Log.log(TAG, id + " -> Failed to get ad");
        }

        return banner;
    }
}
