/*
 * Shows per-player figures for one team in one game, loaded from the web service for the id_juego
 * and id_equipo arguments. LoadData fetches the info_jugadores array off the UI thread and parses
 * it into its rows list. On the UI thread it then hands that list to jugadores, clears asyncTask
 * and calls populateInformation, which binds name, goals and own goals through a
 * ListAdapterGolesJugador. A non-null asyncTask means a load is running or was cancelled: onPause
 * cancels it, onResume restarts it, and the list is saved and restored only after a load has
 * finished.
 */
package com.zaldavio.dev;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuegosInfoFragment extends Fragment {

    /**
     * Created in onPreExecute and dismissed by onPostExecute or onPause; it is not cancelable, so
     * it covers the screen while a load runs.
     */
    private ProgressDialog pDialog;
    ListView list;
    ArrayList<HashMap<String, String>> jugadores;
    LoadData asyncTask;

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_INFO_JUGADORES = "info_jugadores";
    private static final String TAG_NOMBRE = "nombre";
    private static final String TAG_ID_EQUIPO = "id_equipo";
    private static final String TAG_ID_JUGADOR = "id_jugador";
    private static final String TAG_GOLES = "goles";
    private static final String TAG_AUTOGOLES = "autogoles";
    private static final String TAG_AMARILLAS = "amarillas";
    private static final String TAG_ROJAS = "rojas";
    private static final String TAG_FOTO = "foto";

    JSONArray infoJugadoresJsonArray = null;

    /**
     * Static, so every instance shares it and it holds the URL built most recently by
     * onCreateView.
     */
    private static String url_goles_jugador;
    /**
     * Written once per row from the background thread, so after a load these fields hold the last
     * player's values.
     */
    String nombre, id_equipo, id_jugador, goles, autogoles, amarillas, rojas, foto;

    Bundle globalSaveInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (savedInstanceState != null){
            jugadores =(ArrayList)savedInstanceState.getSerializable("jugadores");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.list_layout_no_header, container, false);
        list = (ListView)rootView.findViewById(R.id.listView);
        jugadores = new ArrayList<HashMap<String, String>>();

        String id_juego = getArguments().getString("id_juego");
        String id_equipo = getArguments().getString("id_equipo");

        // The arguments must hold id_juego and id_equipo strings; for example "15" and "4" give
        // the webserviceurl resource followed by "infojuego/15/4".
        url_goles_jugador = getResources().getString(R.string.webserviceurl) + "infojuego/" + id_juego + "/" + id_equipo;

        globalSaveInstanceState = savedInstanceState;

        // State saved before a load finished holds no rows, so it loads again.
        if (savedInstanceState == null || !savedInstanceState.containsKey("jugadores")) {
            asyncTask = new LoadData(url_goles_jugador);
            asyncTask.execute();
        }

        return rootView;

    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask skips onPostExecute, so asyncTask stays non-null and cancelled for
        // onResume to find.
        if (asyncTask != null)
            asyncTask.cancel(true);
        if (pDialog != null)
            pDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before it finished starts again.
        if (asyncTask != null && asyncTask.isCancelled()) {
            // An AsyncTask instance can execute only once, so a new one is built with the
            // cancelled task's URL.
            asyncTask = new LoadData(asyncTask.url);
            asyncTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only once a load has handed the rows over.
        if (asyncTask == null)
            outState.putSerializable("jugadores", jugadores);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts a load only when no task exists and onCreateView received no saved state.
        if ((asyncTask == null) && (globalSaveInstanceState == null)) {
            asyncTask = new LoadData(url_goles_jugador);
            asyncTask.execute();
        }
        else if (savedInstanceState != null && savedInstanceState.containsKey("jugadores")) {
            // The restored list is shown even when empty, because this screen has no no-data
            // message.
            jugadores =(ArrayList)savedInstanceState.getSerializable("jugadores");
            populateInformation();
        }
    }

    class LoadData extends AsyncTask<String, String, String> {

        String url;
        // Filled off the UI thread and handed to jugadores in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        public LoadData(String url) {
            this.url = url;
        }

        protected void onPreExecute(){
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args){
            HttpHandler sh = new HttpHandler();

            String jsonStr = sh.makeServiceCall(url);

            // A null response leaves rows empty, so an empty list is shown.
            if (jsonStr == null) {
                return null;
            }

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                int success = jsonObj.getInt(TAG_SUCCESS);

                // Any success value other than 1 also leaves rows empty.
                if (success == 1){
                    infoJugadoresJsonArray = jsonObj.getJSONArray(TAG_INFO_JUGADORES);

                    for (int i=0; i < infoJugadoresJsonArray.length(); i++){
                        JSONObject jugador = infoJugadoresJsonArray.getJSONObject(i);

                        nombre = jugador.getString(TAG_NOMBRE);
                        id_equipo = jugador.getString(TAG_ID_EQUIPO);
                        id_jugador = jugador.getString(TAG_ID_JUGADOR);
                        goles = jugador.getString(TAG_GOLES);
                        autogoles = jugador.getString(TAG_AUTOGOLES);
                        amarillas = jugador.getString(TAG_AMARILLAS);
                        rojas = jugador.getString(TAG_ROJAS);
                        foto = jugador.getString(TAG_FOTO);

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put(TAG_NOMBRE, nombre);
                        map.put(TAG_ID_EQUIPO, id_equipo);
                        map.put(TAG_ID_JUGADOR, id_jugador);
                        map.put(TAG_GOLES, goles);
                        map.put(TAG_AUTOGOLES, autogoles);
                        map.put(TAG_AMARILLAS, amarillas);
                        map.put(TAG_ROJAS, rojas);
                        map.put(TAG_FOTO, foto);

                        rows.add(map);
                    }
                }
            }
            catch (JSONException e) {
                // Catches only JSON errors, so the players added before the failure are still
                // shown.
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result){
            // Publishes only for a task that was not cancelled; clearing asyncTask marks the load
            // as finished for onResume and onSaveInstanceState.
            if (!isCancelled()) {
                pDialog.dismiss();

                jugadores = rows;
                asyncTask = null;
                // onPostExecute already runs on the UI thread, so runOnUiThread runs
                // populateInformation at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populateInformation();
                    }
                });
            }
        }
    }


    public void populateInformation(){
        ListAdapterGolesJugador adapter;

        // The int argument local, which Bundle reads as 0 when absent, picks the row layout: 1
        // uses juego_info_layout and any other value uses juego_info_visitante_layout. Both
        // layouts bind the same three keys.
        if (getArguments().getInt("local") == 1)
            adapter = new ListAdapterGolesJugador(getActivity(), jugadores, R.layout.juego_info_layout,
                    new String[] {TAG_NOMBRE, TAG_GOLES, TAG_AUTOGOLES},
                    new int[] {R.id.jugador, R.id.goles, R.id.autogoles});
        else
            adapter = new ListAdapterGolesJugador(getActivity(), jugadores, R.layout.juego_info_visitante_layout,
                    new String[] {TAG_NOMBRE, TAG_GOLES, TAG_AUTOGOLES},
                    new int[] {R.id.jugador, R.id.goles, R.id.autogoles});

        list.setAdapter(adapter);
    }
}
