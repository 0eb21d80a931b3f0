/*
 * Registers this device's Firebase messaging token with the app's web service and keeps the result
 * in the "MyPrefs" preferences. onNewToken passes a new token to sendRegistrationToServer, which
 * reads any stored "arn" and starts a RegisterDeviceToken task. That task calls the service off
 * the main thread and takes the "arn" from a successful reply. Back on the main thread,
 * saveTokenInternally stores the token, that arn and an "arn_status" of "1".
 */
package com.zaldavio.dev;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseIIDService";

    private static final String TAG_APN = "apn";
    /**
     * MyFirebaseMessagingService and NotificationSettingsFragment open the same preferences file
     * and use the same keys.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    public MyFirebaseInstanceIDService() {
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        System.out.println("TOKEN_DEBUG: Refreshed");
        // Send the new token to the app server.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Runs from onPostExecute, so the synchronous commit happens on the main thread. Every
     * registration resets "arn_status" to "1", which the settings switch reads as on.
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

        // A missing "arn" entry reads back as the literal string "null", so a stored value of
        // "null" looks the same as no value.
        String arn = sharedpreferences.getString("arn", "null");

        // Flag "0" asks for a first registration and "1" for an update. For example, with nothing
        // stored the URL ends in "/0/null", and with a stored arn it ends in "/1/" plus that arn.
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
         * Stays null unless the reply has success 1. Saving a null removes the "arn" key, so the
         * next refresh reads "null" again and sends flag "0".
         */
        String arn;

        public RegisterDeviceToken(String token, String updateFlag, String internalArn) {
            this.token = token;
            this.updateFlag = updateFlag;
            this.internalArn = internalArn;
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
            String jsonStr = sh.makeServiceCall(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // A missing or non-numeric "success" throws JSONException, which is caught and
                    // leaves arn null.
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
            // Saves the token even when the call failed.
            saveTokenInternally(token, arn);
        }
    }

}
