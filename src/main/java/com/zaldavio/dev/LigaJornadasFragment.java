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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the jornadas of one liga as a list built from the jornadas service; tapping a row opens
 * LigaJuegosJornadaFragment for that jornada.
 */
public class LigaJornadasFragment extends Fragment {

    FragmentManager mFragmentManager;
    ListView list ;
    private ProgressDialog pDialog;
    // URL of the jornadas service
    private static String url ;

    // JSON Node names
    private static final String TAG_SUCCESS = "success"; // Success/Fail for service
    private static final String TAG_JORNADAS = "jornadas"; // Name of array to be returned by service
    private static final String TAG_MAX_JORNADA = "max_jornada";
    private static final String TAG_MIN_JORNADA = "min_jornada";
    private static final String TAG_ACTUAL_JORNADA = "actual_jornada";
    private static final String TAG_ID_LIGA = "id_liga";
    private static final String TAG_NUMERO_JORNADA = "numero_jornada";
    private static final String TAG_TITULO_JORNADA = "jornada";

    // Json array to store FETCHED data from JSON
    JSONArray jornadasJsonArray = null;

    // Arraylist of HashMaps to keep the data to be implemented in listview
    ArrayList<HashMap<String, String>> listJornadas;

    int id_liga;

    LoadData asyncTask;
    Bundle globalSaveInstanceState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Si hay un estado previo almacenado, retornarlo.
        if (savedInstanceState != null) {
            // This restored list is replaced in onCreateView; the list actually shown after
            // recreation is read again from the bundle in onActivityCreated.
            listJornadas = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_layout_no_header, container, false);

        // Each new view starts from an empty list, which the load task then fills.
        listJornadas = new ArrayList<HashMap<String, String>>();
        list = (ListView) rootView.findViewById(R.id.listView);

        ((MainActivity) getActivity()).getSupportActionBar().show();

        mFragmentManager = getActivity().getSupportFragmentManager();

        // The "id_liga" argument is required; without arguments, getArguments() returns null and
        // this line throws.
        id_liga = getArguments().getInt("id_liga");
        // The url field is static, so it is shared by every instance of this fragment. The last
        // one created sets it.
        url = getResources().getString(R.string.webserviceurl) + "jornadas/"+id_liga;

        globalSaveInstanceState=savedInstanceState;

        // Fetch on a fresh start, or when the state was saved before a load finished. On
        // recreation, the rows come from the saved bundle in onActivityCreated.
        if(savedInstanceState==null || !savedInstanceState.containsKey("ArrayList")) {
            asyncTask = new LoadData(url, Integer.toString(id_liga));
            asyncTask.execute();
        }

        return rootView;
    }

    @Override
    public void onPause() {

        super.onPause();

        // A cancelled task skips onPostExecute, which is where the dialog would normally be
        // dismissed. That is why the dialog is dismissed here too.
        if(asyncTask!=null)
            asyncTask.cancel(true);

        if(pDialog!=null)
            pDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before it finished starts again.
        if (asyncTask != null && asyncTask.isCancelled()) {
            asyncTask = new LoadData(asyncTask.url, asyncTask.id_liga);
            asyncTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list is saved whole once a load has handed it over, so a recreated fragment can
        // rebuild its rows without another request.
        if (asyncTask == null)
            outState.putSerializable("ArrayList", listJornadas);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a fresh start onCreateView has already set asyncTask, so this branch does not send a
        // second request in that case.
        if (asyncTask == null && globalSaveInstanceState==null) {
            asyncTask = new LoadData(url, Integer.toString(id_liga));
            asyncTask.execute();
        } else if (savedInstanceState != null && savedInstanceState.containsKey("ArrayList")) {
            listJornadas = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
            // This rebuilds the adapter from the restored list, with no network call.
            populateInformation();
        }
    }

    /**
     * This binds listJornadas to the rows. The hidden id_liga and numero_jornada fields carry the
     * values the click handler needs.
     */
    public void populateInformation(){

        ListAdapterJornadas adapter = new ListAdapterJornadas(getActivity(),listJornadas,
                R.layout.liga_jornadas_list_layout,
                new String[] { "id_liga", "jornada","numero_jornada", "actual_jornada" },
                new int[] {R.id.jornadas_id_liga, R.id.tutilo_jornada_liga, R.id.numero_jornadas_liga, R.id.actual_jornadas_liga });
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView jornada_seleccionada = (TextView) view.findViewById(R.id.numero_jornadas_liga);
                TextView liga_seleccionada = (TextView) view.findViewById(R.id.jornadas_id_liga);
                TextView titulo_seleccionado = (TextView) view.findViewById(R.id.tutilo_jornada_liga);

                Bundle bundle = new Bundle();
                // These parses succeed because both fields were filled from integers in
                // doInBackground, for example "7" and "0" for the Liguilla row.
                bundle.putInt("id_liga", Integer.parseInt(liga_seleccionada.getText().toString()));
                bundle.putInt("numero_jornada", Integer.parseInt(jornada_seleccionada.getText().toString()));
                bundle.putString("titulo_jornada", titulo_seleccionado.getText().toString());
                // A numero_jornada of 0 asks the next screen for the Liguilla games.
                LigaJuegosJornadaFragment juegosJornadaFragment = new LigaJuegosJornadaFragment();
                juegosJornadaFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.containerView, juegosJornadaFragment)
                        .addToBackStack(null)
                        .commit();

            }
        });
    }

    /**
     * Background Async Task to load the jornadas of the liga by making HTTP Request
     * */
    class LoadData extends AsyncTask<String, String, String> {

        String url="";
        String id_liga="";
        // Filled off the UI thread and handed to listJornadas in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        public LoadData(String url, String id_liga) {
            this.url = url;
            this.id_liga = id_liga;
        }

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled by the user. It closes only in onPostExecute or
            // onPause.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando datos...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting the jornadas from url
         * */
        protected String doInBackground(String... args) {

            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting result
                    int success = jsonObj.getInt(TAG_SUCCESS);

                    // If success = 1, there's data to be processed
                    if (success == 1) {
                        // Getting JSON Array node
                        jornadasJsonArray = jsonObj.getJSONArray(TAG_JORNADAS);

                        // The defaults apply when the array is empty. Then max_jornada "0"
                        // produces no numbered rows, and min_jornada "0" still adds the Liguilla
                        // row.
                        String max_jornada = "0";
                        String min_jornada = "0";
                        String actual_jornada = "0";
                        // looping through the entries, the last one's values are kept
                        for (int i = 0; i < jornadasJsonArray.length(); i++) {
                            // Every entry overwrites the three values, so only the last entry
                            // counts.
                            JSONObject k = jornadasJsonArray.getJSONObject(i);

                            max_jornada = k.getString(TAG_MAX_JORNADA);
                            min_jornada = k.getString(TAG_MIN_JORNADA);
                            actual_jornada = k.getString(TAG_ACTUAL_JORNADA);
                        }

                        // For example, max_jornada "3" gives the rows "Jornada 1" to "Jornada 3",
                        // numbered "1" to "3". A non-numeric value throws NumberFormatException,
                        // which the JSONException handler does not catch.
                        for(int i = 1; i<=Integer.parseInt(max_jornada); i++){
                            // tmp hashmap for a single jornada
                            HashMap<String, String> jornada = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            jornada.put(TAG_TITULO_JORNADA, "Jornada " + i);
                            jornada.put(TAG_NUMERO_JORNADA, Integer.toString(i));
                            // id_liga here is the string passed to the constructor. Every row gets
                            // the same value.
                            jornada.put(TAG_ID_LIGA, id_liga);
                            // Every row carries the same actual_jornada, taken from the last array
                            // entry.
                            jornada.put(TAG_ACTUAL_JORNADA, actual_jornada);

                            // adding jornada to the list
                            rows.add(jornada);
                        }

                        // Extra entry for the liguilla, numbered 0
                        if(min_jornada.compareTo("0")==0){
                            // This row is added only when min_jornada is exactly the string "0".
                            // Its number 0 marks it as the Liguilla in the next fragment.
                            HashMap<String, String> jornada = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            jornada.put(TAG_TITULO_JORNADA, "Liguilla");
                            jornada.put(TAG_NUMERO_JORNADA, Integer.toString(0));
                            jornada.put(TAG_ID_LIGA, id_liga);
                            jornada.put(TAG_ACTUAL_JORNADA, actual_jornada);

                            rows.add(jornada);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The return value is unused. onPostExecute hands rows to listJornadas instead.
            return null;
        }
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String result) {

             // A task cancelled in onPause must not touch the views or the dialog.
             if (!isCancelled()) {

                // If the fragment is detached, there is no activity to build the adapter with, so
                // the result is dropped.
                if(getActivity() == null)
                    return;

                // Dismiss the progress dialog after the request completed
                pDialog.dismiss();

                listJornadas = rows;
                asyncTask = null;
                // Updating parsed JSON data into ListView
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // populateInformation runs even when the request failed. In that case it
                        // shows an empty list.
                        populateInformation();
                    }
                });
            }
        }
    }
}
