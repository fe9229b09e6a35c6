package com.brasavia.android.module.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.lorsavan.CustomWebViewClient;
import com.lorsavan.SharedFunctions;
import com.library.listener.HandleFinishListener;
import com.library.utilities.AppUtils;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;

public class PopupOverView {

	private View popup;
    private WebView webView;
    private String url;
    private boolean showAd = false;
    /**
     * Guards show and closePopup so the view is added or removed only once per show/close cycle.
     */
    private boolean isShow = false;
    private boolean adLoaded = false;
    private boolean waitAdLoad = false;
    private boolean error = false;
    private Context context = null;
    private ViewGroup parentView = null;
    private Intent intent;
    /**
     * Timer lengths in seconds parsed from the extras. The value 0, which is also used when an
     * extra is missing or not an int, disables that timer.
     */
    private int autoCloseTime = 0;
    private int showCloseTime = 0;
    private CountDownTimer autoCloseTimer = null;
    private CountDownTimer autoShowCloseButton = null;

    public PopupOverView( Context context, Intent intent, ViewGroup parentView ){

        this.context = context;
        this.intent = intent;
        this.parentView = parentView;
        this.create();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void create(){

        this.url = this.intent.getStringExtra("URLTOLOAD" );
        final String backgroundColor = this.intent.getStringExtra( "bgColor" );

        this.popup = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.activity_webview_generic, null );
        // The URL from the URLTOLOAD extra gets a default protocol from StringUtils before it is
        // loaded.
        this.url = StringUtils.addProtocolDefault( this.url );
        this.waitAdLoad = this.intent.getBooleanExtra( "waitAdLoad",false );
        this.webView = (WebView) popup.findViewById( R.id.webView );
        this.webView.getSettings().setJavaScriptEnabled( true );
        this.webView.setBackgroundColor( context.getResources().getColor( R.color.transparent ) );
        this.webView.getSettings().setBuiltInZoomControls( false );

        this.webView.setWebViewClient( new CustomWebViewClient( context ){

            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ){

                if( url.contains( "local://ad_loaded" ) ){

                    adLoaded = true;
                    error = false;
                    if( showAd ){
                        show();
                    }
                    return true;
                } else if ( url.contains( "local://closeInterstitial" ) ){
                    closePopup();
                    return true;
                }

                return super.shouldOverrideUrlLoading( view, url );
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // An error clears adLoaded, so the next scheduleShowAd reloads the page instead of
                // showing it.
                error = true;
                adLoaded = false;
            }

            @Override
            public void onPageFinished( WebView view, String url ){

                // The script sets the body background to bgColor when one is given and drops the
                // body top margin. It lets the first div overflow, and if that div's first child
                // HTML contains div-gpt-ad, it positions the child absolutely with top 50 and
                // centres it horizontally with auto margins.
                String fun =
                        "( function(){" +
                                "" + (!StringUtils.isStringNullOrEmpty(backgroundColor) ? "document.body.style.background = '" + backgroundColor + "';" : "") +
                                "document.body.style.marginTop = 0;" +
                                "document.getElementsByTagName('div')[0].style.overflow = 'initial';" +
                                "if( document.getElementsByTagName('div')[0].children.length > 0 && " +
                                "document.getElementsByTagName('div')[0].children[0].outerHTML.indexOf( 'div-gpt-ad' ) > -1 ){ " +
                                "document.getElementsByTagName('div')[0].children[0].style.position = 'absolute';" +
                                "document.getElementsByTagName('div')[0].children[0].style.top = 50;" +
                                "document.getElementsByTagName('div')[0].children[0].style.left = 0;" +
                                "document.getElementsByTagName('div')[0].children[0].style.right = 0;" +
                                "document.getElementsByTagName('div')[0].children[0].style.margin = 'auto';" +
                                "}" +
                                "})()";

                SharedFunctions.executeJS( view, fun );
            }
        });

        this.webView.loadUrl( this.url );

        popup.findViewById( R.id.btnClose ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closePopup();
            }
        } );

        String stringAutoCloseAfter = this.intent.getStringExtra( "autoCloseAfterXSeconds" );
        String stringShowCloseButtonAfter = this.intent.getStringExtra( "showCloseAfterXSeconds" );
        this.autoCloseTime = StringUtils.isInt( stringAutoCloseAfter )?Integer.parseInt( stringAutoCloseAfter ):0;
        this.showCloseTime = StringUtils.isInt( stringShowCloseButtonAfter )?Integer.parseInt( stringShowCloseButtonAfter ):0;
    }

    /**
     * Shows the popup now when the ad has loaded or no waiting was asked for, and reloads the page
     * when the last load failed. Otherwise it sets showAd so the ad_loaded signal shows the popup.
     * The reload path does not set showAd, so after a first failure the popup appears only if this
     * method is called again.
     */
    public void scheduleShowAd(){

        if( this.adLoaded || !this.waitAdLoad ){

            this.show();
        } else {

            if (this.error) {
                this.webView.reload();
            } else {
                this.showAd = true;
            }
        }
    }

    private void show(){

        // Does nothing without a parent view or while already showing, so repeated ad_loaded
        // signals add the popup only once.
        if( !this.isShow && this.parentView != null ){

            this.isShow = true;
            this.popup.startAnimation( this.getAnimation( android.R.anim.fade_in ) );
            this.parentView.addView( this.popup );
            // Converts seconds to milliseconds for AppUtils.handleFunction; for example, an
            // autoCloseAfterXSeconds of "5" closes the popup after 5000 ms.
            if( this.autoCloseTime > 0 ){

                this.autoCloseTimer = AppUtils.handleFunction( new HandleFinishListener() {
                    @Override
                    public void onFinish() {
                        closePopup();
                    }
                }, this.autoCloseTime * 1000 );
            }

            // close button
            if( this.showCloseTime > 0 ){

                // The close button starts hidden and the second timer makes it visible. With no
                // delay, the else branch sets it visible explicitly.
                this.popup.findViewById( R.id.btnClose ).setVisibility( View.GONE );
                this.autoShowCloseButton = AppUtils.handleFunction( new HandleFinishListener() {
                    @Override
                    public void onFinish() {
                        popup.findViewById( R.id.btnClose ).setVisibility( View.VISIBLE );
                    }
                }, this.showCloseTime * 1000 );
            } else {
                this.popup.findViewById( R.id.btnClose ).setVisibility( View.VISIBLE );
            }
        }
    }

    /**
     * Sets the duration to 300 ms whatever duration the animation resource itself specifies.
     */
    private Animation getAnimation( int resId ){

        Animation animation = AnimationUtils.loadAnimation( this.context, resId );
        animation.setDuration( 300 );
        return animation;
    }
    
    /**
     * Cancels the timers even if the popup was never shown, and resets isShow so a later show can
     * add the view again.
     */
    private void closePopup(){

        if( this.isShow && this.parentView != null ){

            this.isShow = false;
            this.popup.startAnimation( this.getAnimation( android.R.anim.fade_out ) );
            this.parentView.removeView( this.popup );
        }

        if( this.autoCloseTimer != null ){

            this.autoCloseTimer.cancel();
        }

        if( this.autoShowCloseButton != null ){

            this.autoShowCloseButton.cancel();
        }
    }
}
