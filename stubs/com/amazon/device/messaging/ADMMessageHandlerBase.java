// Stand-in for Amazon Device Messaging (a device library, not served by any registry): only the members this app calls.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

/**
 * Worker service for ADM intents: "registration_id" extra means registered, "error" a
 * registration error, "unregistered" an unregistration; anything else is a message.
 */
public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String name) {
        super(name);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        if (intent.hasExtra("registration_id")) onRegistered(intent.getStringExtra("registration_id"));
        else if (intent.hasExtra("error")) onRegistrationError(intent.getStringExtra("error"));
        else if (intent.hasExtra("unregistered")) onUnregistered(intent.getStringExtra("unregistered"));
        else onMessage(intent);
    }
}
