/*
 * Lets a delegate edit the name and position of one player of a team. onCreateView reads the team
 * and player ids from the arguments and starts LoadData, which fetches the team's active roster,
 * finds the player's row and fills the two fields. The save button starts HTTPAsyncTask, whose
 * background step HttpPost posts the field values with the ids, the delegate id and the bearer
 * token kept in the preferences. The server's message is shown as a toast, and the fragment then
 * leaves the screen. The ids and the two fields set in onCreateView are shared by both tasks.
 */
package com.zaldavio.dev;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form that changes the name and position of one player of the delegate's team. The player comes
 * in the arguments ("id_equipo", "id_jugador", "titulo_operacion", "tipo_operacion").
 */
public class DelegadoModificarJugador extends Fragment {

    /**
     * Preferences file from which "delegado_token" and "delegado_id" are read.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    /**
     * Code sent to the server for a player modification, as in the movement list.
     */
    private static final int OPERACION_MODIFICAR_JUGADOR = 2;

    /**
     * Taken from the arguments, sent with the save and used to build the roster URL.
     */
    private int id_equipo;
    /**
     * Used both to pick the row in the roster and to name the player in the save.
     */
    private int id_jugador;

    /**
     * Filled by LoadData and read by HttpPost when the delegate saves.
     */
    private EditText edit_nombre, edit_posicion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delegado_modificar_jugador_layout, container, false);

        // A key missing from the arguments reads as 0, so the caller must set both ids.
        Bundle bundle = this.getArguments();
        this.id_equipo = bundle.getInt("id_equipo");
        this.id_jugador = bundle.getInt("id_jugador");

        ((TextView) view.findViewById(R.id.delegado_modificar_titulo)).setText(bundle.getString("titulo_operacion"));
        edit_nombre = (EditText) view.findViewById(R.id.delegado_modificar_nombre);
        edit_posicion = (EditText) view.findViewById(R.id.delegado_modificar_posicion);

        // The form starts with the player's current data from the team's active roster.
        new LoadData().execute(getResources().getString(R.string.webserviceurl) + "plantelactivo/" + id_equipo);

        Button guardar = (Button) view.findViewById(R.id.delegado_modificar_guardar);
        // Every tap starts a new POST, so two taps send two modifications.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HTTPAsyncTask().execute(getResources().getString(R.string.webserviceurl) + "modificarjugador");
            }
        });

        return view;
    }

    /**
     * Builds the JSON body from the ids and the current field text, posts it, and returns the
     * "message" field of the reply, whatever the status; a reply that is not JSON or lacks
     * "message" throws JSONException.
     */
    private String HttpPost(String myUrl) throws IOException, JSONException {
        URL url = new URL(myUrl);

        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String token = sharedpreferences.getString("delegado_token", null);

        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("id_jugador", this.id_jugador);
        // The delegate id is stored as text, and "0" is sent when it is absent.
        jsonObject.accumulate("id_delegado", sharedpreferences.getString("delegado_id", "0"));
        jsonObject.accumulate("id_equipo", this.id_equipo);
        jsonObject.accumulate("nombre", edit_nombre.getText().toString());
        jsonObject.accumulate("posicion", edit_posicion.getText().toString());
        jsonObject.accumulate("tipo_operacion", OPERACION_MODIFICAR_JUGADOR);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Authorization", "Bearer " + token);

        // Output has to be enabled before getOutputStream, or the body cannot be written.
        conn.setDoOutput(true);
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();

        // Any status other than 200 is read from the error stream, so the server's error message
        // still reaches the toast.
        InputStream responseStream;
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            responseStream = conn.getErrorStream();
        else
            responseStream = conn.getInputStream();

        // Lines are joined without separators, which leaves a JSON reply intact.
        BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
        StringBuffer response = new StringBuffer();
        String line;
        while ((line = br.readLine()) != null)
            response.append(line);
        br.close();

        return new JSONObject(response.toString()).getString("message");
    }

    /**
     * Runs HttpPost off the main thread and turns each failure into fixed text, so onPostExecute
     * always has something to show.
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return HttpPost(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            } catch (JSONException e) {
                e.printStackTrace();
                return "Error al registrar la operación, favor de contactar a la liga!";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Toast.makeText(getActivity().getBaseContext(), result,
                    Toast.LENGTH_LONG).show();
            // Runs after every outcome, failures included, so the form closes even when nothing
            // was saved.
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Returns the player's current name and position, or null when the roster cannot be read or
     * does not hold the player.
     */
    class LoadData extends AsyncTask<String, String, String[]> {
        protected String[] doInBackground(String... args) {
            // makeServiceCall gives null on failure; parsing that throws and is caught below, so
            // the result is null.
            String jsonStr = new HttpHandler().makeServiceCall(args[0]);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A "success" other than 1 leaves the result null.
                if (jsonObject.getInt("success") == 1) {
                    JSONArray plantel = jsonObject.getJSONArray("plantel_equipo");
                    for (int i = 0; i < plantel.length(); i++) {
                        JSONObject c = plantel.getJSONObject(i);
                        // Ids are compared as text, so a numeric id 7 from the server, read with
                        // getString as "7", matches id_jugador 7.
                        if (c.getString("id_jugador").equals(String.valueOf(id_jugador))) {
                            return new String[] { c.getString("nombre"), c.getString("posicion") };
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String[] jugador) {
            // On null the fields stay empty, and the delegate may still type and save.
            if (jugador != null) {
                edit_nombre.setText(jugador[0]);
                edit_posicion.setText(jugador[1]);
            }
        }
    }
}
