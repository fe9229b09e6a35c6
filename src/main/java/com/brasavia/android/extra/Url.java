/*
 * Opens a clicked web link after recording a click-through page view. A default protocol is added
 * to the link. It then opens in InAppBrowser when the "openLinksInAppBrowser" setting is "1", and
 * otherwise through an ACTION_VIEW intent. Launch failures are printed.
 */
package com.brasavia.android.extra;

import android.content.Intent;
import android.net.Uri;

import com.lorsavan.PSetup;
import com.library.utilities.StringUtils;
import com.brasavia.android.InAppBrowser;
import com.brasavia.android.BrasaVia;

public class Url extends ExtraHandler {

    private String _date = "";
    private String _edition = "";
    private String _pageNumber = "";

    public Url(String pageNumber, String edition, String date) {
        _date = date;
        _edition = edition;
        _pageNumber = pageNumber;
    }

    @Override
    public void handle(String anUrl) {
        // The analytics use the link as given, before a protocol is added.
        buildAnalytics(anUrl);
        anUrl = StringUtils.addProtocolDefault(anUrl);
        try {
            if ("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))) {
                Intent intent = new Intent(BrasaVia.getInstance().getApplicationContext(), InAppBrowser.class);
                // This branch passes the link undecoded. Only the ACTION_VIEW branch decodes it.
                intent.putExtra("URLTOLOAD", anUrl);
                BrasaVia.getInstance().startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(com.library.utilities.StringUtils.decode(anUrl)));
                BrasaVia.getInstance().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    String getScreenPath(String anUrl) {
        // For example, "site.com/a" on page 3 gives
        // "/<device>/clickThroughs/site.com|a/<date>/<edition>/3/fullpage/browse".
        String path = "/" + getDeviceType() + "/clickThroughs/" + anUrl.replaceAll("/", "|") + "/" + _date + "/" + _edition + "/" + _pageNumber + "/fullpage/browse";
        return path;
    }

    private void buildAnalytics(String anExtra) {
        sendAnalytics(getScreenPath(anExtra));
    }
}
