/*
 * Shows one advertisement for a few seconds and then moves to MainActivity. onCreate starts two
 * background tasks together. LoadData fetches the ad list from the web service and fills the url,
 * id and image views, while WaitTask sleeps four seconds and then opens MainActivity. Tapping the
 * close button skips the wait. Tapping the image, once a url has arrived, cancels the wait,
 * reports the visit on a separate thread and opens the ad's url in a viewer. The static urlRequest
 * is shared by the load and the visit report.
 */
package com.zaldavio.dev;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdActivity extends Activity {

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_ANUNCIO = "anuncio";
    private static final String TAG_IMAGEN = "imagen";
    private static final String TAG_URL = "url";
    private static final String TAG_ID_ANUNCIO = "id";
    TextView urlView, idAnuncioView;
    Button closeAd;
    ImageView adImage;
    JSONArray anunciosJsonArray = null;
    /**
     * Static, so every instance shares it; the visit thread overwrites it with the visit address,
     * after which it no longer holds the ad-list address.
     */
    private static String urlRequest;
    LoadData asyncTask;
    WaitTask waitTask;
    Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ad_layout);

        urlView = (TextView) findViewById(R.id.url);
        adImage = (ImageView) findViewById(R.id.ad_image);
        closeAd = (Button) findViewById(R.id.close_ad);
        idAnuncioView = (TextView) findViewById(R.id.idAnuncio);

        urlRequest = getResources().getString(R.string.webserviceurl) + "anunciantes/";

        System.out.println("SPLAH AD start load task");
        asyncTask = new LoadData();
        asyncTask.execute();

        System.out.println("SPLAH AD start wait task");
        waitTask = new WaitTask();
        // Both tasks run at once and neither waits for the other, so if the ad is still loading
        // when WaitTask ends after 4000 ms, MainActivity opens anyway.
        waitTask.execute();

        closeAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling interrupts the sleep so that the timed move to MainActivity does not
                // follow this one.
                waitTask.cancel(true);
                Intent intent = new Intent(AdActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        adImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // urlView stays empty until LoadData's onPostExecute fills it, so taps before the
                // ad arrives do nothing.
                if (urlView.getText().toString().compareTo("") != 0) {

                    try {
                        waitTask.cancel(true);

                        thread = new Thread() {
                            @Override
                            public void run() {
                                urlRequest = getResources().getString(R.string.webserviceurl) + "visitado/" + idAnuncioView.getText().toString();

                                HttpHandler sh = new HttpHandler();

                                // Making a request to url; the response is not read
                                sh.makeServiceCall(urlRequest);
                            }
                        };

                        // The report runs on its own thread so the viewer opens without waiting
                        // for the request.
                        thread.start();

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlView.getText().toString()));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        Intent intent = new Intent(AdActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        System.out.println("SPLAH AD wait task is interrumped");
        // Cancelling both tasks keeps them from acting after the activity is gone; a cancelled
        // WaitTask skips opening MainActivity.
        waitTask.cancel(true);
        System.out.println("SPLAH AD wait task is interrumped");
        asyncTask.cancel(true);
    }


    /**
     * Fixed delay: after 4000 ms on a background thread, onPostExecute opens MainActivity unless
     * the task was cancelled first.
     */
    class WaitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void param) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(AdActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            });
        }


    }


    /**
     * Parses the ad list and keeps a single ad's image, url and id in its fields for onPostExecute
     * to show.
     */
    class LoadData extends AsyncTask<String, String, String> {

        String imageData;
        String url;
        String idAnuncio;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... values) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlRequest);

            if (jsonStr == null) {
                return null;
            }

            try {
                JSONObject jsObject = new JSONObject(jsonStr);
                int success = jsObject.getInt(TAG_SUCCESS);

                if (success == 1) {
                    anunciosJsonArray = jsObject.getJSONArray(TAG_ANUNCIO);

                    // Each pass overwrites the three fields, so only the last entry is shown: with
                    // three ads, index 2 wins. With an empty array, a failed request or a success
                    // value other than 1, the fields stay null.
                    for (int i = 0; i < anunciosJsonArray.length(); i++) {
                        JSONObject r = anunciosJsonArray.getJSONObject(i);
                        imageData = r.getString(TAG_IMAGEN);
                        url = r.getString(TAG_URL);
                        idAnuncio = r.getString(TAG_ID_ANUNCIO);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    urlView.setText(url);
                    idAnuncioView.setText(idAnuncio);
                    Picasso.get().load(imageData).into(adImage);


                }
            });

        }
    }
}
