/*
 * Lists the referees returned by the web service's arbitros/ endpoint, with name, photo and type,
 * and shows a message when none come back. A LoadData task fetches and parses the JSON behind a
 * progress dialog, then hands its rows to arbitro_List and calls populateInformation. The
 * asyncTask field doubles as state: non-null means a load is running or was cancelled, and null
 * means rows have arrived. onPause cancels a running load and onResume starts it again.
 * onSaveInstanceState saves the list under the key ArrayList, so a recreated fragment rebuilds it
 * in onActivityCreated without a new request.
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

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArbitroFragment extends Fragment {

    ListView list;
    ArrayList<HashMap<String, String>> arbitro_List;
    private static String url_arbitros;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_RESULT = "result";
    private static final String TAG_NOMBRE = "nombre";
    private static final String TAG_FOTO = "foto";
    private static final String TAG_TIPO = "tipo";

    JSONArray arbitrosJsonArray = null;

    /**
     * Null once a load has delivered its rows; onSaveInstanceState and onActivityCreated both test
     * it.
     */
    LoadData asyncTask;
    Bundle globalSaveInstanceState;
    TextView mensaje_tv;

    private int isDataLoaded = 0;

    // Progress Dialog
    private ProgressDialog pDialog;
    int id_equipo;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // This read is replaced by the new list made in onCreateView; the saved rows are
            // restored in onActivityCreated.
            arbitro_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast assumes the host is MainActivity with a support action bar.
        MainActivity activity = (MainActivity) getActivity();
        ActionBar bar = activity.getSupportActionBar();

        bar.setSubtitle("Cuerpo Arbitral");

        View view = inflater.inflate(R.layout.list_layout_no_header, container, false);

        // Recreated on each view creation; a finished load replaces it with its rows.
        arbitro_List = new ArrayList<HashMap<String, String>>();

        list = (ListView) view.findViewById(R.id.listView);
        mensaje_tv = (TextView) view.findViewById(R.id.mensaje);
        url_arbitros = getResources().getString(R.string.webserviceurl) + "arbitros/";

        globalSaveInstanceState = savedInstanceState;
        // The load is skipped only when the bundle holds a saved list, which onActivityCreated
        // then shows.
        if (savedInstanceState == null || !savedInstanceState.containsKey("ArrayList")) {
            // Run AsyncTask to load DATA from server
            asyncTask = new LoadData();
            asyncTask.execute();
        }

        return view;
    }

    @Override
    public void onPause() {

        super.onPause();

        if (asyncTask != null) {
            // A cancelled task keeps its non-null reference, which onResume uses as the signal to
            // start over.
            asyncTask.cancel(true);
        }

        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // A load that onPause cancelled before it finished starts again.
        if (asyncTask != null && asyncTask.isCancelled()) {
            // The new task starts with an empty rows list, so partial rows from the cancelled one
            // are dropped.
            asyncTask = new LoadData();
            asyncTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Saved only once a load has handed its rows over; without them a recreated fragment
        // loads again.
        if (asyncTask == null) {
            outState.putSerializable("ArrayList", arbitro_List);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // A fresh start reaches the else branch, since onCreateView has already assigned
        // asyncTask; the restore runs only when the bundle has the key.
        if (asyncTask == null && globalSaveInstanceState == null) {
            // Run AsyncTask to load DATA from server
            asyncTask = new LoadData();
            asyncTask.execute();
        } else {
            if (savedInstanceState != null && savedInstanceState.containsKey("ArrayList")) {
                arbitro_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
                populateInformation();
            }
        }
    }

    public void populateInformation() {

        // An empty list shows the message instead of the list. The list is empty after a failed
        // request, a success value other than 1 or an empty result array.
        if (arbitro_List.size() > 0) {


            // The keys must match the map keys LoadData stores, and each is bound to the view at
            // the same index, so nombre goes to nombre_arbitro.
            ListAdapterArbitro adapter = new ListAdapterArbitro(getActivity(), arbitro_List,
                    R.layout.arbitros_layout, new String[]{TAG_NOMBRE, TAG_FOTO, TAG_TIPO}, new int[]{
                    R.id.nombre_arbitro, R.id.foto_arbitro, R.id.tipo});

            list.setAdapter(adapter);

        } else {
            mensaje_tv.setText("No hay árbitros registrados en este momento");
            mensaje_tv.setVisibility(View.VISIBLE);
        }

    }

    /*AsyncTask para cargar datos*/
    class LoadData extends AsyncTask<String, String, String> {

        // Filled off the UI thread and handed to arbitro_List in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        /**
         * Each run replaces the shared pDialog; it cannot be cancelled by the user, so it stays
         * until onPostExecute or onPause dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando datos...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... values) {

            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_arbitros);

            // No response leaves rows empty, which populateInformation later reports as no
            // referees.
            if (jsonStr == null) {
                return null;
            }

            try {

                JSONObject jsObject = new JSONObject(jsonStr);
                int success = jsObject.getInt(TAG_SUCCESS);

                if (success == 1) {

                    arbitrosJsonArray = jsObject.getJSONArray(TAG_RESULT);

                    // A JSONException midway keeps the rows already added: if the third item lacks
                    // tipo, the first two are shown.
                    for (int i = 0; i < arbitrosJsonArray.length(); i++) {
                        JSONObject r = arbitrosJsonArray.getJSONObject(i);

                        // Storing each JSON item in variable
                        String nombre = r.getString(TAG_NOMBRE);
                        String foto = r.getString(TAG_FOTO);
                        String tipo = r.getString(TAG_TIPO);

                        // Adding value HashMap key => value
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_NOMBRE, nombre);
                        map.put(TAG_FOTO, foto);
                        map.put(TAG_TIPO, tipo);


                        rows.add(map);
                    }

                    isDataLoaded = 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed before the cancel check.
            pDialog.dismiss();

            // A cancelled task returns with asyncTask still set, so onResume restarts it.
            if (isCancelled()) {
                return;
            }

            if (getActivity() == null) {
                return;
            }
            arbitro_List = rows;
            // Clearing asyncTask marks the load as done, which lets onSaveInstanceState save
            // arbitro_List.
            asyncTask = null;
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    populateInformation();
                }
            });
        }
    }
}
