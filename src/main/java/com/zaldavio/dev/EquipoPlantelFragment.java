/*
 * Lists a team's roster, fetched as JSON from the web service, and opens a player screen for rows
 * whose tipo_jugador is "0". onCreateView builds the URL from the "id" argument and starts
 * LoadData. LoadData shows a blocking progress dialog, parses each player into a map of strings
 * off the UI thread and, unless cancelled, hands the rows to equipo_plantel_List and calls
 * populateInformation. The asyncTask field links the lifecycle callbacks: it becomes null once a
 * load finishes, and only then is the roster saved under "ArrayList", so a restore either shows
 * the saved rows or loads again.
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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipoPlantelFragment extends Fragment {

    LoadData asyncTask;
    ListView list;
    /**
     * Rows shown by the list, one map per player keyed by the TAG_ constants; saved as "ArrayList"
     * once a load has finished.
     */
    ArrayList<HashMap<String, String>> equipo_plantel_List;
    /**
     * Team id taken from the "id" argument; used in the URL and passed on to the player screen.
     */
    int id_equipo;

    /**
     * The Bundle that onCreateView received, so onActivityCreated can tell a fresh start from a
     * restore.
     */
    Bundle globalSaveInstanceState;

    /**
     * Set to 1 by LoadData only when the response had success 1 and every player parsed.
     */
    private int isDataLoaded = 0;

    /**
     * Created anew by each LoadData in onPreExecute and dismissed in onPostExecute or in onPause.
     */
    private ProgressDialog pDialog;

    JSONArray plantelJsonArray = null;
    private String url_plantel_equipo;

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PLANTEL = "plantel_equipo";
    private static final String TAG_GOLES = "goles";
    private static final String TAG_NOMBRE = "nombre";
    private static final String TAG_POSICION = "posicion";
    private static final String TAG_FOTO = "foto";
    private static final String TAG_ID_JUGADOR = "id_jugador";
    private static final String TAG_TIPO_JUGADOR = "tipo_jugador";
    private static final String TAG_FECHA_NAC = "fecha_nacimiento";
    private static final String TAG_FECHA_REG = "fecha_registro";
    private static final String TAG_ESTADO = "estado";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the saved rows, which onCreateView then replaces with an empty list;
        // onActivityCreated reads the Bundle again.
        if (savedInstanceState != null)
            equipo_plantel_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");

        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.list_layout_no_header, container, false);

        equipo_plantel_List = new ArrayList<>();

        list = (ListView) view.findViewById(R.id.listView);

        // Requires an arguments Bundle holding an int "id"; getInt gives 0 if the key is missing.
        id_equipo = getArguments().getInt("id");

        url_plantel_equipo = getResources().getString(R.string.webserviceurl) + "plantel/" + id_equipo;

        globalSaveInstanceState = savedInstanceState;

        // State saved before a load finished holds no roster, so it loads again.
        if (savedInstanceState == null || !savedInstanceState.containsKey("ArrayList")) {
            asyncTask = new LoadData();
            asyncTask.execute();
        }


        return view;

    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling keeps the rows from being shown. The dialog is dismissed here because a
        // cancelled AsyncTask gets onCancelled instead of onPostExecute, so it never reaches the
        // dismiss there.
        if (asyncTask != null)
            asyncTask.cancel(true);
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved only once a load has handed the roster over.
        if (asyncTask == null)
            savedInstanceState.putSerializable("ArrayList", equipo_plantel_List);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts a load only when none exists and nothing was restored.
        if (asyncTask == null && globalSaveInstanceState == null) {
            asyncTask = new LoadData();
            asyncTask.execute();
        } else {
            // A Bundle holding the roster is shown directly; a Bundle without it needs nothing
            // here, because onCreateView has already started a load.
            if (savedInstanceState != null && savedInstanceState.containsKey("ArrayList")) {
                equipo_plantel_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
                populateInformation();
            }

        }
    }
    /**
     * Fetches and parses the roster. Its String result is always null and ignored; the rows field
     * carries the output.
     */
    class LoadData extends AsyncTask<String, String, String> {

        // Filled off the UI thread and handed to equipo_plantel_List in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog while cargando datos...
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando datos...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {

            // Making a request to url and getting response
            String jsonStr = new HttpHandler().makeServiceCall(url_plantel_equipo);
            // With no response rows stay empty, and onPostExecute then shows an empty list.
            if (jsonStr == null)
                return null;

            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                // Getting JSON Array node
                if (jsonObject.getInt(TAG_SUCCESS) == 1) {
                    plantelJsonArray = jsonObject.getJSONArray(TAG_PLANTEL);
                    // looping through all players
                    for (int i = 0; i < plantelJsonArray.length(); i++) {

                        JSONObject jugador = plantelJsonArray.getJSONObject(i);

                        // Storing each json item in variable
                        String name = jugador.getString(TAG_NOMBRE);
                        String position = jugador.getString(TAG_POSICION);
                        String foto = jugador.getString(TAG_FOTO);
                        String goles = jugador.getString(TAG_GOLES);
                        String id_jugador = jugador.getString(TAG_ID_JUGADOR);
                        String tipo_jugador = jugador.getString(TAG_TIPO_JUGADOR);
                        String fecha_nac = jugador.getString(TAG_FECHA_NAC);
                        String fecha_reg = jugador.getString(TAG_FECHA_REG);
                        String estado = jugador.getString(TAG_ESTADO);


                        // tmp hash map for single player
                        HashMap<String, String> plantel = new HashMap<>();

                        // adding each child node to HashMap key => value
                        plantel.put(TAG_NOMBRE, name);
                        plantel.put(TAG_POSICION, position);
                        plantel.put(TAG_FOTO, foto);
                        plantel.put(TAG_GOLES, goles);
                        plantel.put(TAG_ID_JUGADOR, id_jugador);
                        plantel.put(TAG_TIPO_JUGADOR, tipo_jugador);
                        plantel.put(TAG_FECHA_NAC, fecha_nac);
                        plantel.put(TAG_FECHA_REG, fecha_reg);
                        plantel.put(TAG_ESTADO, estado);

                        rows.add(plantel);
                    }
                    // Reached only if the whole array parsed; an earlier JSONException keeps the
                    // rows parsed so far but leaves isDataLoaded at 0.
                    isDataLoaded = 1;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog after getting all players
            pDialog.dismiss();
            // Updating parsed JSON data into ListView
            if (!isCancelled()) {
                if (getActivity() == null)
                    return;
                else {
                    equipo_plantel_List = rows;
                    // Marks the load as finished, which lets onSaveInstanceState save the roster
                    // and stops onResume from restarting the load.
                    asyncTask = null;
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            populateInformation();

                        }
                    });
                }

            }
        }
    }

    /**
     * Binds equipo_plantel_List to the ListView through ListAdapterJugador and sets the click
     * handler; the key array and the view id array pair by position.
     */
    public void populateInformation() {
        ListAdapterJugador adapter = new ListAdapterJugador(getActivity(), equipo_plantel_List,
                R.layout.equipo_plantel_layout, new String[] { TAG_NOMBRE, TAG_POSICION, TAG_GOLES, TAG_ID_JUGADOR,
                TAG_TIPO_JUGADOR, TAG_FECHA_NAC, TAG_FECHA_REG, TAG_ESTADO }, new int[] { R.id.nombre_jugador, R.id.posicion_jugador,
                R.id.goles_jugador, R.id.id_jugador, R.id.tipo_jugador, R.id.fecha_nac, R.id.fecha_reg, R.id.estado });

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Only rows whose bound tipo_jugador text is exactly "0" open the player screen; a
                // click on any other row does nothing.
                String tipo_jugador = ((TextView) view.findViewById(R.id.tipo_jugador)).getText().toString();

                if (tipo_jugador.compareTo("0") == 0) {
                    Bundle bundle = new Bundle();

                    bundle.putInt("id_equipo", id_equipo);

                    bundle.putString("id_jugador", ((TextView) view.findViewById(R.id.id_jugador)).getText().toString());
                    bundle.putString("nombre_jugador", ((TextView) view.findViewById(R.id.nombre_jugador)).getText().toString());
                    // The team name is read from the host's action bar subtitle, so this requires
                    // the host to be MainActivity with a subtitle set.
                    bundle.putString("nombre_equipo", ((MainActivity)getActivity()).getSupportActionBar().getSubtitle().toString());
                    bundle.putString("fecha_nac", ((TextView) view.findViewById(R.id.fecha_nac)).getText().toString());
                    bundle.putString("fecha_reg", ((TextView) view.findViewById(R.id.fecha_reg)).getText().toString());
                    bundle.putString("estado", ((TextView) view.findViewById(R.id.estado)).getText().toString());

                    ImageView mImageJugador = view.findViewById(R.id.foto_jugador);

                    // An image with no drawable makes the cast result null, and the
                    // NullPointerException on getBitmap is caught; that row is sent with a null
                    // photo, as is a row whose bitmap is null.
                    try {
                        Bitmap bitmap = ((BitmapDrawable) mImageJugador.getDrawable()).getBitmap();

                        if (bitmap != null) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                            bundle.putByteArray("foto_jugador", stream.toByteArray());
                        } else {
                            bundle.putByteArray("foto_jugador", null);
                        }
                    } catch (NullPointerException e) {
                        bundle.putByteArray("foto_jugador", null);
                    }

                    // Replaces the content of containerView and adds the change to the back stack,
                    // so Back returns to the roster.
                    Fragment fragment = new JugadorFragment();
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.containerView, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
    }
}
