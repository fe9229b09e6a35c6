package com.melvirex.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.library.preferences.SPEnter2;
import com.melvirex.BasePushNotification;

public class FCMInstanceIDService extends FirebaseInstanceIdService {
  /**
   * Called when the InstanceID token is refreshed; stores the new token
   * and sends it to the backend.
   */
  @Override
  public void onTokenRefresh() {
    // Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    BasePushNotification.slog("Refreshed token: " + refreshedToken);

    // Writes the token under "registration_id", the key that FCMPushNotification.getRegId reads.
    // storeRegistrationId is then also called before the backend send.
    SPEnter2.setString(getApplicationContext(), "registration_id", refreshedToken);

    FCMPushNotification gcmPush = new FCMPushNotification();
    gcmPush.setContext(getApplicationContext());
    gcmPush.storeRegistrationId(refreshedToken);
    gcmPush.sendRegistrationIdToBackend();
  }
}
