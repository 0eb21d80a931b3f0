/*
 * Shows a league's top-scorer ranking and opens a player's statistics screen when a row is tapped.
 * LoadData fetches the ranking behind a progress dialog. It builds one map per entry, taking the
 * rank from the entry's position in the reply, then hands the rows to goleo_List and clears
 * asyncTask. populateInformation binds goleo_List through ListAdapterLigaGoleo and sets a click
 * handler that reads ids, name and photo back from the tapped row's views into the Bundle for
 * JugadorFragment. Saved state keeps the rows only after a finished load; onPause cancels an
 * unfinished load and onResume restarts it.
 */
package com.zaldavio.dev;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LigaGoleoFragment extends Fragment {

    /**
     * Static and rebuilt in every onCreateView, so LoadData reads whichever league URL was set
     * last.
     */
    private static String url_goleo_liga;

    JSONArray goleoJsonArray = null;

    /**
     * One map per scorer, keyed by the TAG_ names below; the whole list is saved as one
     * Serializable value under "ArrayList".
     */
    ArrayList<HashMap<String, String>> goleo_List;

    ListView list;

    /**
     * Null once a load has delivered its rows; onSaveInstanceState and onResume use this to tell
     * delivered data apart from a running or cancelled load.
     */
    LoadData asyncTask;
    Bundle globalSaveInstanceState;

    // ProgressDialog
    private ProgressDialog pDialog;

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_GOLEO = "goleo_liga";
    private static final String TAG_NOMBRE_EQUIPO = "equipo";
    private static final String TAG_ID_EQUIPO = "id_equipo";
    private static final String TAG_NOMBRE_JUGADOR = "nombre";
    private static final String TAG_GOLES = "goles";
    private static final String TAG_POSICION = "posicion";
    private static final String TAG_ID_JUGADOR = "id_jugador";
    private static final String TAG_FOTO_JUGADOR = "foto_jugador";


    public LigaGoleoFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            goleo_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating Layout
        View view = inflater.inflate(R.layout.list_layout_liga_goleo, container, false);

        goleo_List = new ArrayList<>();
        list = (ListView) view.findViewById(R.id.listView);

        int id_liga = getArguments().getInt("id_liga");
        // Example: with id_liga 4, the path after the configured base URL is "tablagoleo/4".
        url_goleo_liga = getResources().getString(R.string.webserviceurl) + "tablagoleo" + "/" + id_liga;

        globalSaveInstanceState = savedInstanceState;

        // With no saved rows a load starts; otherwise the saved rows are shown at once, without a
        // request.
        if (savedInstanceState == null || !savedInstanceState.containsKey("ArrayList")) {

            asyncTask = new LoadData();
            asyncTask.execute();

        } else {

            goleo_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");

            populateInformation();

        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (asyncTask != null) {
            // Cancelling leaves asyncTask set, which is how onResume knows that the load must
            // start again.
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
            asyncTask = new LoadData();
            asyncTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once a load has handed the rows over; without them a recreated fragment
        // loads again.
        if (asyncTask == null) {
            outState.putSerializable("ArrayList", goleo_List);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Starts a load only when onCreateView started none and there is no saved state.
        if (asyncTask == null && globalSaveInstanceState == null) {

            asyncTask = new LoadData();
            asyncTask.execute();

        } else {

            // When restoring from saved rows, this binds the adapter again after onCreateView
            // already did; without saved rows, the load started in onCreateView fills the list.
            if (savedInstanceState != null && savedInstanceState.containsKey("ArrayList")) {

                goleo_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");

                populateInformation();

            }

        }

    }

    /**
     * Each run collects into its own rows list, so a cancelled run never changes goleo_List.
     */
    class LoadData extends AsyncTask<String, String, String> {

        // Filled off the UI thread and handed to goleo_List in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando datos...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_goleo_liga);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Obteniendo el status
                    int success = jsonObj.getInt(TAG_SUCCESS);

                    // Any success value other than 1 leaves rows empty, so the list is bound with
                    // no items.
                    if (success == 1) {

                        goleoJsonArray = jsonObj.getJSONArray(TAG_GOLEO);

                        // recorriendo todas las entradas
                        for (int i = 0; i < goleoJsonArray.length(); i++) {

                            JSONObject c = goleoJsonArray.getJSONObject(i);

                            String nombre_equipo = c.getString(TAG_NOMBRE_EQUIPO);
                            String id_equipo = c.getString(TAG_ID_EQUIPO);
                            String nombre_jugador = c.getString(TAG_NOMBRE_JUGADOR);
                            String goles = c.getString(TAG_GOLES);
                            String id_jugador = c.getString(TAG_ID_JUGADOR);
                            String foto = c.getString(TAG_FOTO_JUGADOR);
                            // Rank follows the reply order: the third entry, at i = 2, gets "3",
                            // and equal goal counts still get different ranks.
                            String posicion = String.valueOf(i+1);

                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put(TAG_NOMBRE_EQUIPO, nombre_equipo);
                            map.put(TAG_ID_EQUIPO, id_equipo);
                            map.put(TAG_NOMBRE_JUGADOR, nombre_jugador);
                            map.put(TAG_GOLES, goles);
                            map.put(TAG_POSICION, posicion);
                            map.put(TAG_ID_JUGADOR, id_jugador);
                            map.put(TAG_FOTO_JUGADOR, foto);

                            rows.add(map);

                        }

                    }

                } catch (JSONException e) {
                    // A missing field ends the loop; rows added before it are still delivered and
                    // shown.
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if(!isCancelled()){

                if(getActivity() == null){

                    return;

                }

                pDialog.dismiss();

                // goleo_List must be assigned before populateInformation runs, because the adapter
                // is built from it.
                goleo_List = rows;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populateInformation();
                    }
                });

                // Cleared only after a delivered load, so the rows become saveable and onResume
                // does not fetch again.
                asyncTask = null;

            }

        }

    }

    /**
     * Builds a new adapter on each call, so calling it again simply rebinds the current
     * goleo_List.
     */
    public void populateInformation(){

        // Parallel arrays: each key's value goes to the view id at the same index, which puts
        // id_equipo and id_jugador into row views that the click handler reads back.
        ListAdapterLigaGoleo adapter = new ListAdapterLigaGoleo(getActivity(), goleo_List,
                R.layout.liga_goleo_layout,
                new String[]{TAG_POSICION, TAG_NOMBRE_EQUIPO, TAG_NOMBRE_JUGADOR, TAG_GOLES,TAG_ID_EQUIPO, TAG_ID_JUGADOR, TAG_FOTO_JUGADOR},
                new int[]{R.id.goleo_posicion, R.id.goleo_nombre_equipo, R.id.goleo_nombre_jugador, R.id.goleo_numero_goles, R.id.id_equipo, R.id.id_jugador, R.id.foto_jugador});

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle bundle = new Bundle();
                // The tapped row's id_equipo text must parse as an integer; a non-numeric value
                // throws NumberFormatException here.
                bundle.putInt("id_equipo", Integer.parseInt(((TextView) view.findViewById(R.id.id_equipo)).getText().toString()));
                bundle.putString("id_jugador", ((TextView) view.findViewById(R.id.id_jugador)).getText().toString());
                bundle.putString("nombre_jugador", ((TextView) view.findViewById(R.id.goleo_nombre_jugador)).getText().toString());

                ImageView foto_jugador = (ImageView) view.findViewById(R.id.foto);

                try {

                    // A row with no such image view, or an image view with no drawable, raises a
                    // NullPointerException, which is caught below, and the photo bytes become
                    // null.
                    Bitmap bitmap = ((BitmapDrawable)foto_jugador.getDrawable()).getBitmap();

                    if (bitmap != null) {

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 is ignored;
                        // JugadorFragment.populateInformation decodes these bytes again.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        bundle.putByteArray("foto_jugador", byteArray);

                    }else{

                        bundle.putByteArray("foto_jugador", null);

                    }

                }catch ( NullPointerException e ){

                    // A null byte array makes JugadorFragment show its default player drawable.
                    bundle.putByteArray("foto_jugador", null);

                }

                // JugadorFragment also reads nombre_equipo, estado, fecha_nac, fecha_reg and foto,
                // which this Bundle does not contain, so it gets null for them.
                Fragment jugadorFragment = new JugadorFragment();
                jugadorFragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // addToBackStack lets the back button return to this ranking.
                fragmentManager.beginTransaction().replace(R.id.containerView, jugadorFragment).addToBackStack(null).commit();

            }

        });

    }


}
