// Stand-in for Amazon Device Messaging (a device library, not served by any registry): only the members this app calls.
package com.amazon.device.messaging;

import android.content.Context;

/**
 * Without Amazon's messaging service on the device ADM is not supported: no id exists and
 * startRegister does nothing.
 */
public class ADM {
    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        return false;
    }

    public String getRegistrationId() {
        return null;
    }

    public void startRegister() {
    }
}
