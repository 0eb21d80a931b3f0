/*
 * Shows the suspended players of one league in a ListView, or a message when there are none.
 * onCreateView builds the web-service URL from the "id_liga" argument and starts a LoadData task.
 * The task shows a progress dialog and parses the JSON into its own rows off the UI thread.
 * onPostExecute then hands those rows to suspendidos_list, sets asyncTask to null and calls
 * populateInformation. A null asyncTask marks a finished load: only then does onSaveInstanceState
 * store the rows, and onResume restarts any load that onPause cancelled.
 */
package com.zaldavio.dev;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LigaSuspendidosFragment extends Fragment {

    ListView list;
    private ProgressDialog pDialog;
    /**
     * Static, so every instance of this fragment shares one value; each onCreateView overwrites it
     * with the URL for its own league.
     */
    private static String url;

    /**
     * Each tag is used three ways: as a key read from every JSON object, as a key in the row maps,
     * and in the adapter's from array.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_SUSPENDIDOS = "suspendidos";
    private static final String TAG_NOMBRE_EQUIPO = "nombre_equipo";
    private static final String TAG_NOMBRE_JUGADOR = "nombre_jugador";
    private static final String TAG_JUEGOS = "numero_juegos";
    private static final String TAG_RESTANTES = "restantes";
    private static final String TAG_FOTO = "foto";
    private static final String TAG_TIPO_CASTIGO = "tipo_castigo";
    private static final String TAG_FECHA = "fecha";
    private static final String TAG_FECHA_FIN = "fecha_fin";
    private static final String TAG_LIGA = "nombre_liga";

    /**
     * Written on the background thread by doInBackground; read nowhere else.
     */
    JSONArray suspendidosJsonArray = null;
    ArrayList<HashMap<String, String>> suspendidos_list;
    TextView mensaje_tv;
    /**
     * Kept so onActivityCreated can tell whether onCreateView ran for a fresh creation or a
     * recreation from saved state.
     */
    Bundle globalSaveInstanceState;
    /**
     * Non-null while a load is running or after onPause cancelled it; null once onPostExecute has
     * handed the rows over.
     */
    LoadData asyncTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            // The unchecked cast relies on the "ArrayList" entry having been put there by
            // onSaveInstanceState.
            suspendidos_list = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.list_layout_liga_suspendidos, container, false);

        // Each new view starts with an empty list, which a finished LoadData replaces with its
        // rows.
        suspendidos_list = new ArrayList<HashMap<String, String>>();

        list = (ListView) view.findViewById(R.id.listView);
        mensaje_tv = (TextView) view.findViewById(R.id.mensaje);


        Bundle bundle = this.getArguments();
        // The fragment must be created with an arguments bundle; if it lacks "id_liga", getInt
        // gives 0.
        int idLiga = bundle.getInt("id_liga");

        // For id_liga 7 the URL is the webserviceurl string resource followed by "suspendidos/7".
        url = getResources().getString(R.string.webserviceurl) + "suspendidos/" + idLiga;

        globalSaveInstanceState = savedInstanceState;

        // Only a first creation, or one whose state was saved before a load finished, loads from
        // the network; a recreated fragment shows the saved rows instead.
        if(savedInstanceState == null || !savedInstanceState.containsKey("ArrayList")) {
            asyncTask = new LoadData(url);
            asyncTask.execute();
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(asyncTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the dialog is
            // dismissed here because the task will not dismiss it.
            asyncTask.cancel(true);
        }
        if(pDialog != null)
            pDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before it finished starts again.
        if (asyncTask != null && asyncTask.isCancelled()) {
            // Reuses the URL held by the cancelled task rather than the shared static field.
            asyncTask = new LoadData(asyncTask.url);
            asyncTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the rows under "ArrayList" once a load has handed them over; onCreate and
        // onActivityCreated read the same key.
        if(asyncTask == null)
            outState.putSerializable("ArrayList", suspendidos_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only when no task was ever created and the fragment was not recreated; otherwise
        // it restores the saved rows, if any.
        if(asyncTask == null && globalSaveInstanceState == null) {
            asyncTask = new LoadData(url);
            asyncTask.execute();
        } else{
            if(savedInstanceState != null && savedInstanceState.containsKey("ArrayList")) {
                suspendidos_list = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
                populateInformation();
            }
        }
    }

    public void populateInformation() {
        // The list is empty both when the league has no suspensions and when the request or
        // parsing failed, so either case shows the message.
        if(suspendidos_list.size() > 0) {
            // The from and to arrays pair by position, so TAG_NOMBRE_JUGADOR fills
            // R.id.nombre_jugador and TAG_FECHA_FIN fills R.id.fecha_fin; both arrays must keep
            // the same order and length.
            ListAdapterSuspendido adapter = new ListAdapterSuspendido(this.getActivity(), suspendidos_list, R.layout.liga_suspendidos_layout,
                    new String[]{TAG_NOMBRE_JUGADOR, TAG_NOMBRE_EQUIPO, TAG_LIGA, TAG_RESTANTES, TAG_JUEGOS, TAG_TIPO_CASTIGO, TAG_FECHA, TAG_FECHA_FIN},
                    new int[]{R.id.nombre_jugador, R.id.nombre_equipo, R.id.nombre_liga, R.id.restantes, R.id.numero_juegos, R.id.tipo_castigo, R.id.fecha, R.id.fecha_fin});
            list.setAdapter(adapter);
        } else{
            mensaje_tv.setText("No hay jugadores suspendidos");
            mensaje_tv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fetches the suspensions JSON on a background thread and appends one map per player to its
     * rows, which onPostExecute hands to suspendidos_list.
     */
    class LoadData extends AsyncTask<String, String, String> {

        String url;
        // Filled off the UI thread and handed to suspendidos_list in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        public LoadData(String urlwebservice) {
            url = urlwebservice;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is a fragment field, so each new task replaces the dialog that onPause
            // dismisses.
            pDialog = new ProgressDialog(LigaSuspendidosFragment.this.getActivity());
            pDialog.setMessage("Cargando datos...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the Back key cannot close the dialog while the load runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);
            // With no response the task returns early, rows stay empty and populateInformation
            // shows the no-suspensions message.
            if (jsonStr == null) {
                return null;
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // A missing "success" key throws JSONException, which the catch below logs.
                int success = jsonObj.getInt(TAG_SUCCESS);
                // Any other success value leaves rows empty.
                if(success == 1) {
                    suspendidosJsonArray = jsonObj.getJSONArray(TAG_SUSPENDIDOS);
                    for (int i = 0; i < suspendidosJsonArray.length(); i++) {
                        JSONObject c = suspendidosJsonArray.getJSONObject(i);
                        // getString throws if a key is missing, and the catch ends the loop. With
                        // three objects where the second lacks "foto", rows keeps only the first
                        // player.
                        String nombreEquipo = c.getString(TAG_NOMBRE_EQUIPO);
                        String nombreJugador = c.getString(TAG_NOMBRE_JUGADOR);
                        String numeroJuegos = c.getString(TAG_JUEGOS);
                        String restantes = c.getString(TAG_RESTANTES);
                        String foto = c.getString(TAG_FOTO);
                        String tipoCastigo = c.getString(TAG_TIPO_CASTIGO);
                        String fecha = c.getString(TAG_FECHA);
                        String fechaFin = c.getString(TAG_FECHA_FIN);
                        String nombreLiga = c.getString(TAG_LIGA);

                        HashMap<String, String> suspendido = new HashMap<String, String>();

                        suspendido.put(TAG_NOMBRE_EQUIPO, nombreEquipo);
                        suspendido.put(TAG_LIGA, nombreLiga);
                        suspendido.put(TAG_NOMBRE_JUGADOR, nombreJugador);
                        suspendido.put(TAG_JUEGOS, numeroJuegos);
                        suspendido.put(TAG_RESTANTES, restantes);
                        suspendido.put(TAG_FOTO, foto);
                        suspendido.put(TAG_TIPO_CASTIGO, tipoCastigo);
                        suspendido.put(TAG_FECHA, fecha);
                        suspendido.put(TAG_FECHA_FIN, fechaFin);
                        rows.add(suspendido);
                    }
                } // End if 1
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            // The result is always null; onPostExecute does not use it.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if (!isCancelled()) {
                // Once the fragment is detached, getActivity is null, and the task stops here
                // without dismissing the dialog or handing over rows.
                if(getActivity() == null)
                    return;
                pDialog.dismiss();
                suspendidos_list = rows;
                // Clearing the task lets onSaveInstanceState store the rows and keeps onResume
                // from starting another load.
                asyncTask = null;
                // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * Updating parsed data to ListView
                         * */
                        populateInformation();
                    }
                });
            }
        }
    }
}
