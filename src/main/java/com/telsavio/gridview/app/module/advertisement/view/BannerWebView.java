package com.telsavio.gridview.app.module.advertisement.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lorsavan.CustomWebViewClient;
import com.lorsavan.SharedFunctions;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.ReadingActivity;
import com.telsavio.gridview.app.model.TileItem;
import com.telsavio.gridview.app.module.advertisement.BannerLoadListener;
import com.telsavio.gridview.app.module.database.PresentationObjectHelper;

import java.util.HashMap;
import java.util.List;

public class BannerWebView extends Banner<WebView> {

    private WebView webView;
    private String url;

    public BannerWebView(Context context, String url, int height, BannerLoadListener listener){

        super( listener );
        init(context, url, height );
    }


    @SuppressLint( "SetJavaScriptEnabled" )
    protected void init(final Context context, String url, int height ){

        this.url = url;
        webView = new WebView(context);
        // Turns the height from dp into pixels for this screen, e.g. 50 at density 3.0 gives 150;
        // the width wraps the content.
        int heightDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());
        webView.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, heightDP ));
        webView.setVerticalScrollBarEnabled( false );
        webView.setHorizontalScrollBarEnabled( false );

        WebSettings webSettings = webView.getSettings();
        // Script is enabled for the page and for the body-size script sent after each load; zoom
        // is off so the banner keeps its scale.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowContentAccess( true );
        webSettings.setDomStorageEnabled( true );

        webView.setWebViewClient(new CustomWebViewClient( context ){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                setError(false);
                setErrorCode(-1);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                setError(true);
                setErrorCode( errorCode );

                if ( getListener() != null ) {
                    getListener().onLoadFinish( errorCode );
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // Sets the body height in CSS px from the view height in pixels divided by density,
                // e.g. 150 px / 3.0 gives 50px.
                SharedFunctions.executeJS(
                    view,
                    "( function(){document.body.style.height = '" + view.getHeight() / displayMetrics.density + "px';" +
                        "document.body.style.width = 'auto';" +
                    "})()"
                );

                // Reports getErrorCode(): -1 after a clean load, since onPageStarted cleared it,
                // or the code left by onReceivedError.
                if ( getListener() != null ) {
                    getListener().onLoadFinish( getErrorCode() );
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every branch returns true, so the WebView itself never navigates away from the
                // banner page.
                if ( url.startsWith( "local://setViewVisibility" ) ) {

                    // Parameters are read from the text after the first '?'; with no '?', indexOf
                    // gives -1 and the whole URL is passed. The view is shown only when visible is
                    // "1" and hidden for any other value or none.
                    HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?") + 1));
                    view.setVisibility( "1".equals( params.get( "visible" ) ) ? View.VISIBLE : View.GONE );

                } else  if ( url.startsWith( "local://openAlertNewsArticle" ) ) {

                    HashMap<String, String> params = StringUtils.getParams(url.substring(url.indexOf("?") + 1));

                    String position = params.get( "position" );
                    String data = params.get( "data" );
                    String categoryName = params.get( "category" );

                    openAlertNews( view.getContext(), position, data, categoryName );

                } else {

                    // Any other URL becomes a browsable VIEW intent; component and selector are
                    // cleared so only the data and category pick the target.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // The banner is built on the application context, so the activity needs a task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return true;
            }
        });
        webView.loadUrl(url);
    }




    private List<TileItem> getAlertNews( String jsonString ) {

        return PresentationObjectHelper.getListFromJsonArray( jsonString );
    }

    /**
     * Parses the JSON list and picks the item at position, or 0 when StringUtils.isInt rejects it.
     * It writes the whole list to alertNews under the files directory and starts ReadingActivity
     * with that path, the category name and the chosen item's feed id. Example: position "2" with
     * three items opens the third item's feed; with two items nothing starts.
     */
    private void openAlertNews( Context context, String position, String jsonString, String categoryName ) {

        List<TileItem> items = getAlertNews(jsonString);

        int pos = 0;
        if ( StringUtils.isInt( position ) ) {
            pos = Integer.parseInt( position );
        }

        if ( items.size() > pos ) {

            String path = SharedFunctions.getFilesDirPath(context) + "/alertNews";
            // Only the path goes in the intent; each call overwrites the same file.
            FileUtils.serializeObject( items, path );

            Intent intent = new Intent( context, ReadingActivity.class);
            intent.putExtra("itemsList", path);
            intent.putExtra("categoryName", categoryName);
            intent.putExtra("feedId", items.get(pos).getFeed_id() );
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }



    @Override
    public WebView getView() {
        return webView;
    }

    /**
     * A focus reset reloads the page and clears the error state through reload().
     */
    @Override
    public void resetFocus() {
        reload();
    }

    public void reload(){

        setError(false);
        setErrorCode(-1);

        if (webView != null)
            webView.reload();
    }

    public String getUrl() {
        return url;
    }
}
