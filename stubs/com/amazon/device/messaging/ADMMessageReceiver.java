// Stand-in for Amazon Device Messaging (a device library, not served by any registry): only the members this app calls.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards each received ADM broadcast to the handler service given in the constructor.
 */
public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<? extends ADMMessageHandlerBase> handler;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, handler);
        if (intent.getExtras() != null) service.putExtras(intent.getExtras());
        context.startService(service);
    }
}
