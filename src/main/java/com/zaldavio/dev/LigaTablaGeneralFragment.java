/*
 * Shows a league's general standings table, one row per team, and opens that team's screen when a
 * row is tapped. onCreateView builds the standings URL from the "id_liga" argument into a static
 * field and starts LoadData. The task keeps a reference to the fragment so it can reach the
 * activity for its progress dialog. It parses each team's object into a map and, in onPostExecute,
 * hands the rows to tablaGeneral_List, clears asyncTask and calls populateInformation. onPause,
 * onResume, onSaveInstanceState and onActivityCreated share one rule: a null asyncTask means a
 * load has finished and its rows may be saved or restored.
 */
package com.zaldavio.dev;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LigaTablaGeneralFragment extends Fragment {

    ListView list;
    TextView count;
    boolean refreshingView = false;
    private ProgressDialog pDialog;

    /**
     * Static and shared by every instance; LoadData reads it when it runs, so it uses whatever URL
     * the latest onCreateView set.
     */
    private static String url_tabla_general;

    /**
     * Each tag names a JSON field of a team entry and is also the key for that value in the row
     * map and the adapter's from array.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_TABLA_GENERAL = "tabla_general";
    private static final String TAG_ID_EQUIPO = "id_equipo";
    private static final String TAG_NOMBRE_EQUIPO = "equipo";
    private static final String TAG_GANADOS = "ganados";
    private static final String TAG_EMPATADOS = "empatados";
    private static final String TAG_PERDIDOS = "perdidos";
    private static final String TAG_GOLES_FAVOR = "golesfavor";
    private static final String TAG_GOLES_CONTRA = "golescontra";
    private static final String TAG_PENALES = "penales";
    private static final String TAG_JUGADOS = "jugados";
    private static final String TAG_DIFERENCIA = "diferencia";
    private static final String TAG_PUNTOS = "puntos";
    private static final String TAG_HEADER = "header";
    private static final String TAG_GRUPO = "grupo";
    private static final String TAG_CLASIFICADO = "clasificado";
    private static final String TAG_POSICION = "posicion";

    /**
     * Assigned on the background thread in doInBackground.
     */
    JSONArray generalJsonArray = null;
    /**
     * Replaced in onCreateView, by a finished LoadData, or by the rows restored in
     * onActivityCreated.
     */
    ArrayList<HashMap<String, String>> tablaGeneral_List;

    /**
     * Lets onActivityCreated tell a fresh creation from one restored with saved state.
     */
    Bundle globalSaveInstanceState;
    /**
     * Non-null from the start of a load until onPostExecute hands over its rows; a cancelled task
     * stays here so onResume can restart it.
     */
    LoadData asyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            // The unchecked cast assumes the entry was stored by onSaveInstanceState.
            tablaGeneral_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.list_layout_liga_tabla_general, container, false);

        list = (ListView) view.findViewById( R.id.listView );
        // Fresh list for this view; a finished LoadData replaces it with its rows.
        tablaGeneral_List = new ArrayList<HashMap<String, String>>();
        Bundle bundle = this.getArguments();
        // Needs an arguments bundle; a missing "id_liga" makes getInt return 0.
        int idLiga = bundle.getInt("id_liga");

        // For id_liga 3 this is the webserviceurl string resource followed by "tablageneral/3".
        url_tabla_general = getResources().getString(R.string.webserviceurl) + "tablageneral/" + idLiga;

        globalSaveInstanceState = savedInstanceState;

        // A recreated fragment does not reload; onActivityCreated rebuilds the table from the
        // saved rows. State saved before a load finished holds no rows and loads again.
        if(savedInstanceState == null || !savedInstanceState.containsKey("ArrayList")) {
            // Loading the standings in a background thread
            asyncTask = new LoadData(LigaTablaGeneralFragment.this);
            asyncTask.execute();
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) interrupts the background work, and AsyncTask then skips onPostExecute,
        // which would otherwise dismiss the dialog.
        if(asyncTask != null)
            asyncTask.cancel(true);
        if(pDialog != null)
            pDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before it finished starts again.
        if (asyncTask != null && asyncTask.isCancelled()) {
            // The new task reads the static URL when it runs, not a value kept by the cancelled
            // task.
            asyncTask = new LoadData(LigaTablaGeneralFragment.this);
            asyncTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The rows are saved under "ArrayList", the same key that onCreate and onActivityCreated
        // read back, once a load has handed them over.
        if(asyncTask == null)
            outState.putSerializable("ArrayList", tablaGeneral_List);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts a load only when none was created and the fragment was not recreated; otherwise
        // any saved rows are restored and shown.
        if(asyncTask == null && globalSaveInstanceState == null) {
            asyncTask = new LoadData(LigaTablaGeneralFragment.this);
            asyncTask.execute();
        } else{
            if(savedInstanceState != null && savedInstanceState.containsKey("ArrayList")) {
                tablaGeneral_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
                populateInformation();
            }
        }
    }

    /**
     * With no empty check, an empty or failed load shows an empty ListView.
     */
    public void populateInformation() {
        /**
         * Updating parsed data to ListView
         * */
        ListAdapterTablaGeneral adapter = new ListAdapterTablaGeneral(this.getActivity(), tablaGeneral_List, R.layout.liga_tabla_general_layout,
                new String[]{TAG_ID_EQUIPO, TAG_NOMBRE_EQUIPO, TAG_JUGADOS, TAG_GANADOS, TAG_EMPATADOS, TAG_PERDIDOS, TAG_GOLES_FAVOR, TAG_GOLES_CONTRA,
                        TAG_DIFERENCIA, TAG_PUNTOS, TAG_POSICION, TAG_PENALES},
                new int[]{R.id.tgeneral_id_equipo, R.id.tgeneral_nombre_equipo, R.id.tgeneral_jugados, R.id.tgeneral_ganados, R.id.tgeneral_empatados,
                        R.id.tgeneral_perdidos, R.id.tgeneral_golesfavor, R.id.tgeneral_golescontra, R.id.tgeneral_diferencia, R.id.tgeneral_puntos,
                        R.id.tgeneral_count, R.id.tgeneral_penales});
        list.setAdapter(adapter);
        // Opening the selected team's screen
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getting values from selected ListItem
                TextView tv_id = (TextView) view.findViewById(R.id.tgeneral_id_equipo);
                TextView tv_nombre = (TextView) view.findViewById(R.id.tgeneral_nombre_equipo);
                Bundle oBundle = new Bundle();
                // parseInt throws NumberFormatException if the bound id text is not a whole
                // number.
                oBundle.putInt("id", Integer.parseInt(tv_id.getText().toString()));
                oBundle.putString("name", tv_nombre.getText().toString());
                oBundle.putBoolean("bMenuEnable", false);

                TabEquipo tabEquipo = new TabEquipo();
                tabEquipo.setArguments(oBundle);

                // replace swaps TabEquipo into containerView, and addToBackStack lets Back return
                // to this table.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.containerView, tabEquipo).addToBackStack(null).commit();
            }
        });
    }

    class LoadData extends AsyncTask<String, String, String> {

        /**
         * Held so onPreExecute and onPostExecute can reach the fragment's activity.
         */
        LigaTablaGeneralFragment tablaGeneral;
        // Filled off the UI thread and handed to tablaGeneral_List in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        public LoadData(LigaTablaGeneralFragment tablaGeneral) {
            this.tablaGeneral = tablaGeneral;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the fragment's field so onPause can dismiss it.
            pDialog = new ProgressDialog(tablaGeneral.getActivity());
            pDialog.setMessage("Cargando datos...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_tabla_general);
            if (jsonStr == null) {
                return null;
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // A missing "success" key throws JSONException and ends parsing through the catch.
                int success = jsonObj.getInt(TAG_SUCCESS);
                // Any value other than 1 yields no rows.
                if(success == 1){
                    generalJsonArray = jsonObj.getJSONArray(TAG_TABLA_GENERAL);
                    // looping through All Tabla General
                    for (int i = 0; i < generalJsonArray.length(); i++) {
                        JSONObject c = generalJsonArray.getJSONObject(i);
                        // Every listed field must be present; the first missing one throws, and
                        // only teams parsed before it are kept.
                        String id_equipo = c.getString(TAG_ID_EQUIPO);
                        String equipo = c.getString(TAG_NOMBRE_EQUIPO);
                        String jugados = c.getString(TAG_JUGADOS);
                        String ganados = c.getString(TAG_GANADOS);
                        String empatados = c.getString(TAG_EMPATADOS);
                        String perdidos = c.getString(TAG_PERDIDOS);
                        String golesfavor = c.getString(TAG_GOLES_FAVOR);
                        String golescontra = c.getString(TAG_GOLES_CONTRA);
                        String diferencia = c.getString(TAG_DIFERENCIA);
                        String puntos = c.getString(TAG_PUNTOS);
                        String penales = c.getString(TAG_PENALES);
                        String header = c.getString(TAG_HEADER);
                        String grupo = c.getString(TAG_GRUPO);
                        String clasificado = c.getString(TAG_CLASIFICADO);
                        String posicion = c.getString(TAG_POSICION);

                        // Adding value HashMap key => value
                        HashMap<String, String> position = new HashMap<String, String>();
                        position.put(TAG_ID_EQUIPO, id_equipo);
                        position.put(TAG_NOMBRE_EQUIPO, equipo);
                        position.put(TAG_JUGADOS, jugados);
                        position.put(TAG_GANADOS, ganados);
                        position.put(TAG_EMPATADOS, empatados);
                        position.put(TAG_PERDIDOS, perdidos);
                        position.put(TAG_GOLES_FAVOR, golesfavor);
                        position.put(TAG_GOLES_CONTRA, golescontra);
                        position.put(TAG_DIFERENCIA, diferencia);
                        position.put(TAG_PUNTOS, puntos);
                        position.put(TAG_POSICION, posicion);
                        position.put(TAG_PENALES, penales);
                        position.put(TAG_HEADER, header);
                        position.put(TAG_GRUPO, grupo);
                        position.put(TAG_CLASIFICADO, clasificado);
                        // adding HashList to ArrayList
                        rows.add(position);
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            // The result is always null and is not used.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if(!isCancelled()) {
                pDialog.dismiss();

                // The task's rows become the fragment's list only here, on the UI thread, so the
                // adapter never sees a list still being filled.
                tablaGeneral_List = rows;
                // Clearing the task marks the load finished for onSaveInstanceState and onResume.
                asyncTask = null;
                // onPostExecute already runs on the UI thread, so the Runnable runs at once.
                tablaGeneral.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populateInformation();
                    }
                });
            }
        }
    }
}
