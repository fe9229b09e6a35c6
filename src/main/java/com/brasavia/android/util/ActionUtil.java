/*
 * Builds one share request url from the server base address, the version directory and the active
 * pSetup, then appends the article's identifiers and the caller's credentials as query parameters.
 */
package com.brasavia.android.util;

import android.app.Activity;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;
import com.brasavia.android.module.object.Editorial;

/**
 * Builds server action urls for an article.
 */
public class ActionUtil {

    /**
     * The share request; the server answers JSON with shareid, publinkURL and publinkShortURL.
     */
    public static String getActionShare(Activity activity, String versionDir, String shareType, String tauid, String token, Editorial editorial) {
        // Text values go through String.valueOf before encoding, so a null is sent as the text
        // "null" instead of throwing. The pageid, xmlid and pSetup values are appended without
        // encoding.
        return SharedFunctions.getServerNameWithDefaultProtocol(activity) + "/eebrowser/ipad/" + versionDir
                + "/ajax-request.php?action=share&pSetup=" + PSetup.getInstance().active()
                + "&issue=" + StringUtils.encode(String.valueOf(editorial.getIssue()))
                + "&edition=" + StringUtils.encode(String.valueOf(editorial.getEdition()))
                + "&filename=" + StringUtils.encode(String.valueOf(editorial.getFilename()))
                + "&pageid=" + editorial.getPageId()
                + "&xmlid=" + editorial.getXmlId()
                + "&type=" + StringUtils.encode(String.valueOf(shareType))
                + "&TAUID=" + StringUtils.encode(String.valueOf(tauid))
                + "&TOKEN=" + StringUtils.encode(String.valueOf(token));
    }
}
