/*
 * Handles incoming Firebase messages and token refreshes. Each data message is stored in the local
 * database with a timestamp, then shown as a system notification that opens MainActivity with the
 * message text in its extras. Token refreshes take the same path as in
 * MyFirebaseInstanceIDService. The stored "arn" in "MyPrefs" picks the flag, RegisterDeviceToken
 * calls the web service off the main thread, and saveTokenInternally stores the token, the arn and
 * an "arn_status" of "1".
 */
package com.zaldavio.dev;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Channel id used on Android 8.0 and later; the channel is created once and found by this id
     * afterwards.
     */
    private String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";
    /**
     * Set on the first sendNotification call and kept for later messages handled by this service
     * instance.
     */
    private NotificationManager notifManager;

    private static final String TAG = "MyFirebaseMsgService";

    private static final String TAG_APN = "apn";
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        Log.d(TAG, "Refreshed token: " + refreshedToken);
        System.out.println("TOKEN_DEBUG: Refreshed");
        // Send the new token to the app server.
        sendRegistrationToServer(refreshedToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both values come from the data payload, and a missing key gives null. message becomes
        // the stored title and the notification text, and mensaje becomes the stored text.
        String message = remoteMessage.getData().get("message");
        String mensaje = remoteMessage.getData().get("mensaje");
        System.out.println("NOTIFICATION: Message received: " + message );

        saveNotificationToInternalDatabase(message, mensaje);

        sendNotification(message);
    }

    private void saveNotificationToInternalDatabase(String titulo, String texto){
        Calendar mCalendar = GregorianCalendar.getInstance();

        //Transform date into a pretty string:
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd hh:mm");
        // For example "Mar 05 02:30": three space-separated parts that NotificationFragment splits
        // into month, day and time. The hh field is 12-hour with no AM/PM marker, so 02:30 and
        // 14:30 both read "02:30".
        String fecha = dateFormat.format(mCalendar.getTime());

        //Create new notification element
        Notification newNotification = new Notification(titulo, texto, fecha);

        //Save new notification to database
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.createNotification(newNotification);

        // The helper is closed right after its single insert, and a new one is opened for every
        // message.
        db.closeDB();
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {

        NotificationCompat.Builder mBuilder;


        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

        if(notifManager == null){
            notifManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        //If Android version is Oreo or higher:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Only the first call creates the channel. The system keeps a channel's vibration
            // settings once it exists, so changing this pattern later does not affect devices that
            // already have the channel.
            if(notifManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null){
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "notification_tittle", importance);
                notificationChannel.enableVibration(true);
                // Alternating off and on times in milliseconds: wait 100, vibrate 200, wait 300,
                // vibrate 400, and so on.
                long [] vibrationPatter = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                notificationChannel.setVibrationPattern(vibrationPatter);
                notifManager.createNotificationChannel(notificationChannel);
            }
            mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

            Intent intent = new Intent(this, MainActivity.class);
            // With both flags, an existing MainActivity gets this intent through onNewIntent
            // instead of a new instance being started, and activities above it are cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("notification", "1");
            intent.putExtra("message", messageBody);

            // Request code 0 reuses the same PendingIntent; FLAG_UPDATE_CURRENT gives it this
            // messageBody, and Android 12 and later require the mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // setContentText is called twice, and the later call with messageBody replaces the app
            // name. On these Android versions the builder's setVibrate has no effect, because the
            // channel's pattern applies.
            mBuilder.setContentTitle(getResources().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_stat_communication_message) // required
                    .setContentText(this.getString(R.string.app_name))  // required
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentText(messageBody)
                    .setTicker(getResources().getString(R.string.app_name))
                    .setLargeIcon(largeIcon)
                    .setVibrate(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("notification", "1");
            intent.putExtra("message", messageBody);

            // FLAG_ONE_SHOT lets this intent fire only once; FLAG_UPDATE_CURRENT gives a reused
            // one this messageBody.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // A sound is set only in this branch; on Android 8.0 and later the channel's default
            // sound applies.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_communication_message)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new message replace the previous notification, so only the
        // latest one is visible.
        notificationManager.notify(0 /* ID of notification */, mBuilder.build());
        System.out.println("NOTIFICATION: Notification sent for : " + messageBody);
    }

    /**
     * Commits on the main thread and resets "arn_status" to "1" on every registration.
     */
    private void saveTokenInternally(String token, String arn){
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        System.out.println("TOKEN_DEBUG: Saving token");

        editor.putString("token", token);
        editor.putString("arn", arn);
        editor.putString("arn_status", "1");

        editor.commit();

        Log.d(TAG, "Saved token: " + token);
        Log.d(TAG, "Saved arn: " + arn);

    }

    private void sendRegistrationToServer(String refreshedToken) {

        //Check what are the saved preferences
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        String arn = sharedpreferences.getString("arn", "null");

        System.out.println("TOKEN_DEBUG: Send to server token");
        // With no stored arn the value reads "null", and flag "0" requests a first registration;
        // otherwise flag "1" is sent with the stored arn.
        if (arn.compareTo("null") == 0) {
            new RegisterDeviceToken(refreshedToken, "0", arn).execute();
        } else {
            new RegisterDeviceToken(refreshedToken, "1", arn).execute();
        }
    }

    class RegisterDeviceToken extends AsyncTask<Void, Void, Void> {

        String token;
        String updateFlag;
        String internalArn;
        /**
         * Null unless the reply has success 1. Saving a null removes the "arn" key, so the next
         * refresh registers again with flag "0".
         */
        String arn;

        public RegisterDeviceToken(String token, String updateFlag, String internalArn) {
            this.token = token;
            this.updateFlag = updateFlag;
            this.internalArn = internalArn;
            System.out.println("TOKEN_DEBUG: Token: " + this.token);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String url = getResources().getString(R.string.webserviceurl) + "registratoken/" + token + "/" + updateFlag + "/" + internalArn;
            // Parsing is skipped on a null reply, and a missing "success" throws JSONException,
            // which is caught. In either case arn stays null.
            String jsonStr = sh.makeServiceCall(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    int success = jsonObj.getInt("success");
                    if (success == 1){
                        arn = jsonObj.getString("arn");
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the request and saves the token whether or not the
            // call succeeded.
            saveTokenInternally(token, arn);
        }
    }

}
