/*
 * Turns incoming Firebase messages into notifications by passing each message's data map to the
 * shared poster, but only when the user has enabled push.
 */
package com.melvirex.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.library.preferences.SPEnter2;
import com.melvirex.BasePushNotification;

public class FCMMessagingService extends FirebaseMessagingService{
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {

    /*Don't do anything if we are not allowed for push messages
     * 
     */
    if(!isPushEnabledFromUser()){
      return;
    }


    BasePushNotification.postNotification(remoteMessage.getData(),getApplicationContext());
  }
  private boolean isPushEnabledFromUser(){
    // An unset preference reads as false, so messages are ignored until the user turns push on.
    return SPEnter2.getBoolean(getApplicationContext(), "gcmUserEnabled", false);
  }
}
