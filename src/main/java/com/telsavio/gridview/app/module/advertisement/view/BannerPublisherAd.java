/*
 * Shows a PublisherAdView banner. The constructor runs init, which sizes the view, keeps it
 * hidden, attaches an ad listener and starts the first request at once. The ad listener shows the
 * view on success and hides it on failure, mirrors the outcome in the inherited error state, and
 * passes the code to the BannerLoadListener, with -1 for success. reload clears the error and
 * sends a fresh request to the same view.
 */
package com.telsavio.gridview.app.module.advertisement.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.library.utilities.AppUtils;
import com.brasavia.android.module.advertisements.AdvertisementTestDevice;
import com.telsavio.gridview.app.module.advertisement.BannerLoadListener;

public class BannerPublisherAd extends Banner<PublisherAdView> {

    private PublisherAdView adView;

    public BannerPublisherAd(Context context, String adId, AdSize adSize, BannerLoadListener listener){

        super( listener );
        init(context, adId, adSize );
    }


    protected void init(Context context, String adId, AdSize adSize){

        adView = new PublisherAdView(context);
        // Width and height come from the AdSize converted to pixels for this context, so the slot
        // matches the ad's size.
        adView.setLayoutParams(new LinearLayout.LayoutParams(adSize.getWidthInPixels(context), adSize.getHeightInPixels(context)));
        adView.setAdSizes(adSize);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                setError(true);
                setErrorCode(errorCode);
                adView.setVisibility(View.GONE);

                if ( getListener() != null ) {
                    getListener().onLoadFinish( errorCode );
                }
            }

            @Override
            public void onAdLoaded() {
                setError(false);
                setErrorCode(-1);

                if (adView != null)
                    adView.setVisibility(View.VISIBLE);

                if ( getListener() != null ) {
                    getListener().onLoadFinish( -1 );
                }
            }
        });
        adView.setAdUnitId(adId);
        adView.loadAd(getNewPublisherAdRequest());
    }



    /**
     * Builds a new request for each load, passing AppUtils.isDebug() to AdvertisementTestDevice's
     * builder.
     */
    private PublisherAdRequest getNewPublisherAdRequest() {

        return AdvertisementTestDevice.getPublisherAdRequestBuildWithTestDevices(AppUtils.isDebug()).build();
    }


    @Override
    public PublisherAdView getView() {
        return adView;
    }

    /**
     * Left empty, unlike BannerWebView, whose resetFocus reloads the page.
     */
    @Override
    public void resetFocus() {

    }

    /**
     * The error is cleared before the request, so isError() reads false until the ad listener
     * reports again.
     */
    public void reload(){

        setError(false);
        setErrorCode(-1);

        if (adView != null)
            adView.loadAd(getNewPublisherAdRequest());
    }
}
