/*
 * Receives Amazon Device Messaging callbacks. Incoming messages are posted as notifications only
 * when push is allowed. A new registration id is stored and sent to the backend, while
 * registration errors and unregistrations are only logged. The nested receiver routes ADM
 * broadcasts to this handler.
 */
package com.melvirex.adm;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.lorsavan.PSetup;
import com.library.preferences.SPEnter2;
import com.melvirex.BasePushNotification;

public class ADMMessageHandler extends ADMMessageHandlerBase {

  public static class MessageAlertReceiver extends ADMMessageReceiver {
      public MessageAlertReceiver() {
          super(ADMMessageHandler.class);
      }
  }

  public ADMMessageHandler() {
      super("AdmMessageHandler");
  }

  @Override
  protected void onMessage(Intent intent) {
      final Bundle extras = intent.getExtras();
      /*Don't do anything if we are not allowed for push messages
       * 
       */
      if ((PSetup.getInstance() != null && !"1".equals(PSetup.getInstance().get("ADMEnabled")))
      		|| !SPEnter2.getBoolean(getApplicationContext(), "gcmUserEnabled", false)) {
    	  // Messages are dropped when a PSetup instance exists and its ADMEnabled value is not
    	  // "1", or when the user flag is off or unset (it defaults to false); with no PSetup
    	  // instance, only the user flag counts.
    	  stopSelf();
          return;
      }
      /**
       * Handle notifications
       */
      BasePushNotification.postNotification(extras, this);
  }

  @Override
  protected void onRegistered(String newRegistrationId) {
      ADMPushNotification admPN = new ADMPushNotification();
      admPN.setContext(getApplicationContext());
      admPN.storeRegistrationId(newRegistrationId);
      admPN.sendRegistrationIdToBackend();      
  }

  @Override
  protected void onRegistrationError(String error) {
	  BasePushNotification.slog("registration error -> " + error);
  }

  @Override
  protected void onUnregistered(String registrationId) {
	  BasePushNotification.slog("unregisterd -> " + registrationId);
  }
}
