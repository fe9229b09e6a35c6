/*
 * Resolves the server address and the pSetup value from the build's string resources. When a
 * resource is empty, it falls back to values stored under SPMainValues keys.
 */
package com.telsavio.gridview.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.library.preferences.SPMainValues;
import com.library.utilities.StringUtils;
import com.telsavio.gridview.app.R;

public class MainUtils {
    public static String getServerNameWithDefaultProtocol(@NonNull Context context) {
        // getServerName strips any protocol, so StringUtils.addProtocolDefault is applied here for
        // callers that need a full address, such as the drawer icon loader.
        return StringUtils.addProtocolDefault(getServerName(context));
    }
    public static String getServerName(Context context) {
        String server = context.getString(R.string.serverName);

        if (StringUtils.isStringNullOrEmpty(server)) {
            server = SPMainValues.getString(context, "mainServer");
        }

        // remove protocol if exists
        server = StringUtils.removeProtocol(server);
        return server;
    }

    public static String getBuildPSetup(Context context) {
        String pSetup = context.getString(R.string.pSetup);

        if (StringUtils.isStringNullOrEmpty(pSetup)) {
            pSetup = SPMainValues.getString(context, "activePSetup");
        }

        return pSetup;
    }
}
