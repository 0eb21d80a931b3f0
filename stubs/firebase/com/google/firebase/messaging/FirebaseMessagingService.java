// Stand-in for the push service's client class (firebase-messaging is not served here): only what
// the app's two services override. The push service itself is not rebuilt; a test hands a token
// or a message in by calling these methods on the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with a new registration token for this device. */
    public void onNewToken(String token) {
    }

    /** Called with each message the push service delivers. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
