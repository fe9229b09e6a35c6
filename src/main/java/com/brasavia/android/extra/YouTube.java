/*
 * Opens a video link with an ACTION_VIEW intent after sending click-through and video-screen
 * analytics. Links in the "/v/ID" form are rewritten to "/watch?v=ID" so the video id can be read
 * from the v query parameter.
 */
package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;

import com.lorsavan.MainApplication;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;

public class YouTube extends ExtraHandler {

    private String _date = "";
    private String _edition = "";
    private String _pageNumber = "";

    public YouTube(String pageNumber, String edition, String date) {
        _date = date;
        _edition = edition;
        _pageNumber = pageNumber;
    }

    @Override
    public void handle(String anUrl) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        String format = StringUtils.decode(anUrl);
        if (format.contains("/v/")) {
            format = format.replaceFirst("/v/", "/watch?v=");
        }
        Uri data = Uri.parse(format);

        buildAnalytics(data);

        i.setData(data);
        BrasaVia.getInstance().startActivity(i);
    }

    @Override
    String getScreenPath(String anUrl) {
        String path = "/" + getDeviceType() + "/" + _date + "/" + _edition + "/" + _pageNumber + "/video/" + anUrl;
        return path;
    }

    private void buildAnalytics(Uri uri) {
        String extraURLPage = "/" + MainApplication.gaBreakout + "/clickThroughs/" + uri.toString().replaceAll("/", "|") + "/" + _date + "/" + _edition + "/" + _pageNumber + "/fullpage/browse";
        // Without a v parameter this passes null, and string concatenation turns it into "null" in
        // the screen path.
        String extraURLScreen = getScreenPath(uri.getQueryParameter("v"));
        sendAnalytics(extraURLPage, extraURLScreen);
    }
}
