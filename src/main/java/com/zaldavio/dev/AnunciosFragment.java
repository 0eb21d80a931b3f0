package com.zaldavio.dev;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of announcements fetched from get_anuncios.php. The rows are kept across configuration
 * changes through the saved state bundle.
 */
public class AnunciosFragment extends Fragment {

    ListView lista;
    ArrayList<HashMap<String, String>> anunciosList;
    private static String url;
    // anuncios JSONArray
    JSONArray anunciosJsonArray = null;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_ANUNCIOS = "anuncios";
    private static final String TAG_ID = "id_anuncio";
    private static final String TAG_FECHA = "fecha";
    private static final String TAG_TEXTO = "texto";
    private static final String TAG_TITULO = "titulo";
    LoadData asyncTask;
    // Progress Dialog
    private ProgressDialog pDialog;
    Bundle globalSaveInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // The list restored here is replaced by a new empty list in onCreateView.
            // onActivityCreated restores it again from the bundle.
            anunciosList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
        }

        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_layout_no_header, container, false);

        // A new list is made on every view creation; a finished load replaces it with its rows.
        anunciosList = new ArrayList<HashMap<String, String>>();

        lista = (ListView) view.findViewById(R.id.listView);
        url = getResources().getString(R.string.webserviceurl) + "get_anuncios.php";

        globalSaveInstanceState = savedInstanceState;
        // The load runs on a fresh start, or when the state was saved before a load finished.
        // After a restore, onActivityCreated fills the list from the bundle instead.
        if (savedInstanceState == null || !savedInstanceState.containsKey("ArrayList")) {
            // Run AsyncTask to load DATA from server
            asyncTask = new LoadData(url);
            asyncTask.execute();
        }

        MainActivity activity = (MainActivity) getActivity();
        ActionBar bar = activity.getSupportActionBar();

        bar.setSubtitle("Anuncios");

        return view;
    }

    @Override
    public void onPause() {

        super.onPause();
        if (asyncTask != null) {
            // Cancelling when the fragment leaves the foreground stops onPostExecute from running
            // against a detached fragment. onResume restarts a cancelled load.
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
            asyncTask = new LoadData(asyncTask.url);
            asyncTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The list must stay serializable: an ArrayList of HashMaps of Strings. It is saved only
        // once a load has handed it over; without it a recreated fragment loads again.
        if (asyncTask == null) {
            outState.putSerializable("ArrayList", anunciosList);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // onCreateView has already started the task on a fresh start, so asyncTask is non-null
        // here and no second load begins.
        if (asyncTask == null && globalSaveInstanceState == null) {
            // Run AsyncTask to load DATA from server
            asyncTask = new LoadData(url);
            asyncTask.execute();
        } else {
            if (savedInstanceState != null && savedInstanceState.containsKey("ArrayList")) {
                anunciosList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
                populateInformation();
            }
        }
    }

    public void populateInformation() {
        // Each map key is bound to the view id at the same index in the two arrays, so both arrays
        // must keep the same order and length.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), anunciosList,
                R.layout.anuncios_layout, new String[]{TAG_ID, TAG_FECHA,
                TAG_TEXTO, TAG_TITULO}, new int[]{
                R.id.anuncio_id, R.id.anuncio_fecha,
                R.id.anuncio_texto, R.id.anuncio_titulo});

        lista.setAdapter(adapter);
    }

    class LoadData extends AsyncTask<String, String, String> {

        String url;
        // Filled off the UI thread and handed to anunciosList in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        public LoadData(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando juegos");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(this.url);

            if (jsonStr == null) {
                return null;
            }

            try {
                JSONObject jsObject = new JSONObject(jsonStr);
                int success = jsObject.getInt(TAG_SUCCESS);

                if (success == 1) {
                    // A success value other than 1, or a missing key, leaves the list empty. A
                    // malformed item stops the loop, and rows added before it are kept.
                    anunciosJsonArray = jsObject.getJSONArray(TAG_ANUNCIOS);

                    for (int i = 0; i < anunciosJsonArray.length(); i++) {
                        JSONObject r = anunciosJsonArray.getJSONObject(i);

                        // Storing each JSON item in variable
                        String id = r.getString(TAG_ID);
                        String fecha = r.getString(TAG_FECHA);
                        String texto = r.getString(TAG_TEXTO);
                        String titulo = r.getString(TAG_TITULO);

                        // Adding value HashMap key => value
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_ID, id);
                        map.put(TAG_FECHA, fecha);
                        map.put(TAG_TEXTO, texto);
                        map.put(TAG_TITULO, titulo);


                        rows.add(map);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String args) {

            // The dialog is left to onPause, which cancels the task and dismisses the dialog
            // together.
            if (isCancelled()) {
                return;
            }

            pDialog.dismiss();

            if (getActivity() == null) {
                return;
            }

            anunciosList = rows;
            asyncTask = null;
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    populateInformation();
                }
            });

        }
    }
}
