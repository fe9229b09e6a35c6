/*
 * Opens a photo gallery for a link. When online, it fetches the decoded URL with Volley, parses
 * the response into a gallery and starts GalleryActivity with the gallery and an analytics screen
 * path. Redirects reported as failures are followed through recursive handle calls, and
 * redirectCounter limits how many are followed. The offline message is shown when the device is
 * offline and on other failures. The page, edition and date passed to the constructor feed every
 * analytics path.
 */
package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.lorsavan.Log;
import com.lorsavan.MainApplication;
import com.lanbetec.GalleryActivity;
import com.lanbetec.factory.GalleryFactory;
import com.lanbetec.factory.GalleryParser;
import com.library.task.VolleyCallback;
import com.library.task.VolleyInstance;
import com.library.utilities.StringUtils;
import com.brasavia.android.BrasaVia;

import java.io.Serializable;
import java.util.HashMap;

public class GalleryIntentLauncher extends ExtraHandler {

    private String _currentIssuePath;
    /**
     * Counts the redirects followed for the current link. A successful response resets it to 0.
     */
    private int redirectCounter;
    private String _pageNumber;
    private String _date;
    private String _edition;

    public GalleryIntentLauncher(String currentIssuePath, String pageNumber, String edition, String date) {
        _currentIssuePath = currentIssuePath;
        _pageNumber = pageNumber;
        _edition = edition;
        _date = date;
        redirectCounter = 0;
    }

    @Override
    public void handle(final String anUrl) {
        if (BrasaVia.getInstance().online) {
            VolleyInstance.getInstance().stringRequest(StringUtils.decode(anUrl), new VolleyCallback() {
                @Override
                public void onStringResponse(String response) {
                    super.onStringResponse(response);
                    redirectCounter = 0;
                    Intent galleryIntent = new Intent(BrasaVia.getInstance(), GalleryActivity.class);
                    MainApplication.shouldSetTriggerFlag = false;

                    GalleryParser parser = GalleryFactory.brasaViaGallery().parse(response, "", "", "");
                    // This id is used only in the screen path passed to the activity.
                    String galleryId = getGalleryId(parser.getExtras(), anUrl);

                    galleryIntent.putExtra("gallery_item", (Serializable) parser.gallery());
                    galleryIntent.putExtra("analyticsScreenBasePath", getScreenPath(galleryId));
                    BrasaVia.getInstance().startActivity(galleryIntent);
                    buildAnalytics(anUrl);
                }

                @Override
                public void onFailed(VolleyError error) {
                    super.onFailed(error);
                    try {
                        // Without a network response (e.g. a timeout) the status is taken as 0,
                        // so the offline message is shown.
                        int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                        // A 301 or 302 is followed through its location header while the counter
                        // is below 3, so the counter passes through 0, 1 and 2 and three redirects
                        // are followed. Any other status, including 0, shows the offline message.
                        if ((301 == statusCode || 302 == statusCode) && redirectCounter < 3) {
                            String redirectUrl = error.networkResponse.headers.get("location");
                            handle(redirectUrl);
                            redirectCounter++;
                        } else {
                            BrasaVia.getInstance().showOfflineMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            BrasaVia.getInstance().showOfflineMessage();
        }
    }

    private String getGalleryId(HashMap<String, Object> extras, String anUrl) {
        String id = "";
        try {
            if (extras.containsKey("title")) {
                id = String.valueOf(extras.get("title"));
            } else if (extras.containsKey("id")) {
                id = String.valueOf(extras.get("id"));
            } else {
                id = Uri.parse(anUrl).getLastPathSegment();
            }
        } catch (Exception e) {
            Log.log("Extra", e.getMessage());
        }

        return id;
    }

    private void buildAnalytics(String anExtra) {
        // Slashes in the link become "|" so the link fills a single path segment, e.g. "a/b"
        // becomes "a|b".
        String path = "/" + MainApplication.gaBreakout + "/photoGallery/" + anExtra.replaceAll("/", "|") + "/" + _date + "/" + _edition + "/" + _pageNumber + "/fullpage/browse";
        sendAnalytics(path);
    }

    @Override
    String getScreenPath(String id) {
        // "{index}" is kept literally in the string, which is passed to GalleryActivity as the
        // base path.
        String path = "/" + getDeviceType() + "/" + _date + "/" + _edition + "/" + _pageNumber + "/gallery/" + id + "/{index}";
        return path;
    }
}
