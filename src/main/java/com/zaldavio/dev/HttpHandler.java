package com.zaldavio.dev;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET against the web service: returns the body as text, or null on any failure, a status
 * other than 2xx included.
 */
public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();

    public HttpHandler() {
    }

    /**
     * The connection uses the default GET settings and sends no headers, so no token goes out.
     */
    public String makeServiceCall(String reqUrl) {
        String response = null;
        try {
            URL url = new URL(reqUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // getInputStream throws for a 4xx/5xx status, which ends here as a null response.
            InputStream in = conn.getInputStream();
            response = convertStreamToString(in);
        } catch (IOException e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return response;
    }

    private String convertStreamToString(InputStream is) throws IOException {
        // The body is decoded as UTF-8 whatever charset the response declares.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, gets a '\n', so a non-empty body always ends
                // with a newline.
                sb.append(line).append('\n');
            }
        } finally {
            // The stream is closed even when reading fails midway.
            is.close();
        }
        return sb.toString();
    }
}
