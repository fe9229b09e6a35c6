/*
 * Plays a linked video by handing its URL to an app that handles the video's MIME type. It decodes
 * the link and sends click-through and video-screen analytics. It then follows redirects by hand
 * until a response's content type contains "video", and launches ACTION_VIEW with the original URI
 * and that type. Any failure shows a short toast, and the finally block disconnects the current
 * connection.
 */
package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorsavan.MainApplication;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;

import java.net.HttpURLConnection;
import java.net.URL;

public class Video extends ExtraHandler {

    private String _date = "";
    private String _edition = "";
    private String _pageNumber = "";

    public Video(String pageNumber, String edition, String date) {
        _date = date;
        _edition = edition;
        _pageNumber = pageNumber;
    }

    @Override
    public void handle(String anUrl) {
        String decodedUrl = StringUtils.decode(anUrl);
        HttpURLConnection oc = null;
        try {
            Uri uri = Uri.parse(decodedUrl);

            buildAnalytics(uri);

            oc = (HttpURLConnection) new URL(decodedUrl).openConnection();
            // Automatic redirects are turned off so each hop's headers can be checked here.
            oc.setInstanceFollowRedirects(false);

            // follow redirects until the response is a video
            while (!oc.getHeaderField("content-type").contains("video")) {
                // Each hop opens a new connection from the Location header and disconnects the
                // previous one.
                URL next = new URL(oc.getHeaderField("Location"));
                oc.disconnect();
                oc = (HttpURLConnection) next.openConnection();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The data is the original decoded URI, not the last redirect target. Only the type
            // comes from the final response.
            intent.setDataAndType(uri, oc.getHeaderField("content-type"));
            BrasaVia.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(BrasaVia.getInstance(), "This video could not be loaded.", Toast.LENGTH_SHORT).show();
        } finally {
            if (oc != null) {
                oc.disconnect();
            }
        }
    }


    @Override
    String getScreenPath(String anUrl) {
        String path = "/" + MainApplication.gaBreakout + "/" + _date + "/" + _edition + "/" + _pageNumber + "/video/" + anUrl;
        return path;
    }

    private void buildAnalytics(Uri uri) {
        String extraURLPage = "/" + MainApplication.gaBreakout + "/clickThroughs/" + uri.toString().replaceAll("/", "|") + "/" + _date + "/" + _edition + "/" + _pageNumber + "/fullpage/browse";
        String extraURLScreen = getScreenPath(uri.getLastPathSegment());
        sendAnalytics(extraURLPage, extraURLScreen);
    }
}
