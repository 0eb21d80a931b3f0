/*
 * Shows the movements registered by one delegate. onCreateView sets the subtitle and starts
 * HTTPAsyncTask with the delegate id from the arguments. The background step HttpGet requests the
 * list with the bearer token from the preferences and appends one map per movement to
 * movimientosList. onPostExecute then builds the list adapter over that list, so the rows travel
 * through the shared field, not through the task's result.
 */
package com.zaldavio.dev;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the movements (team and player changes) registered by the delegate whose id comes in the
 * fragment arguments.
 */
public class DelegadoMovimientos extends Fragment {
    /**
     * Found in onCreateView and given its adapter only in onPostExecute.
     */
    ListView list;

    public static final String MyPREFERENCES = "MyPrefs";

    /**
     * Top-level keys of the reply: the success flag and the array of movements.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_INFORMATION = "result";

    /**
     * These keys name the fields both in each JSON movement and in each row map.
     */
    private static final String TAG_TIPO_OPERACION = "tipo_operacion";
    private static final String TAG_FECHA_REGISTRO = "fecha_registro";
    private static final String TAG_NOMBRE_EQUIPO = "nombre_equipo";
    private static final String TAG_NOMBRE_JUGADOR = "nombre_jugador";

    /**
     * Written by HttpGet on the background thread, then read by the adapter on the main thread.
     */
    ArrayList<HashMap<String, String>> movimientosList = new ArrayList<HashMap<String, String>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_layout_no_header, container, false);

        list = (ListView) view.findViewById(R.id.listView);

        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle("Movimientos");

        // Read with getString, so the caller must store the id as text.
        String strId = this.getArguments().getString("id_delegado");

        new HTTPAsyncTask().execute(getResources().getString(R.string.webserviceurl) + "movimientosdelegado/" + strId);

        return view;
    }

    /**
     * Returns "" on every path that does not throw; the movements reach the screen only through
     * movimientosList.
     */
    private String HttpGet(String myUrl) throws IOException, JSONException {
        URL url = new URL(myUrl);

        // The delegate's token, saved at login, authorizes the request.
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        String auth_token = sharedpreferences.getString("delegado_token", null);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Authorization", "Bearer " + auth_token);
        conn.connect();

        // With any other status nothing is added, and the adapter later shows an empty list.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();

            JSONObject json = new JSONObject(buffer.toString());

            // A "success" other than 1 likewise adds nothing.
            if (json.getInt(TAG_SUCCESS) == 1) {
                JSONArray resultJason = json.getJSONArray(TAG_INFORMATION);
                for (int i = 0; i < resultJason.length(); i++) {
                    JSONObject movimiento = resultJason.getJSONObject(i);

                    HashMap<String, String> map = new HashMap<String, String>();
                    // A movement without any of the four fields throws here, which ends the loop;
                    // rows added before it stay in the list.
                    map.put(TAG_TIPO_OPERACION, movimiento.getString(TAG_TIPO_OPERACION));
                    map.put(TAG_FECHA_REGISTRO, movimiento.getString(TAG_FECHA_REGISTRO));
                    map.put(TAG_NOMBRE_EQUIPO, movimiento.getString(TAG_NOMBRE_EQUIPO));
                    map.put(TAG_NOMBRE_JUGADOR, movimiento.getString(TAG_NOMBRE_JUGADOR));

                    movimientosList.add(map);
                }
            }
        }
        return "";
    }

    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... data) {
            try {
                return HttpGet(data[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid." +
                        e.getMessage();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException, which is logged above.
            return "Error!";
        }

        @Override
        protected void onPostExecute(String result) {
            // ListAdapterDelegadoMovimientos writes the type label and the name in getView.
            ListAdapter adapter = new ListAdapterDelegadoMovimientos(
                    DelegadoMovimientos.this.getActivity(), movimientosList,
                    R.layout.delegado_movimientos_layout,
                    new String[] { TAG_FECHA_REGISTRO }, new int[] { R.id.fecha_registro });

            list.setAdapter(adapter);
        }
    }
}
