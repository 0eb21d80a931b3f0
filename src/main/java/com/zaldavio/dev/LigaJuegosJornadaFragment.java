/*
 * Fetches the games of one jornada of a liga from a web service and turns each JSON game into a
 * map of display strings. It shows them in a list, where tapping a played game opens a detail
 * screen. onCreateView builds the URL from the arguments and starts a LoadData task, which parses
 * off the UI thread into its own rows list. In onPostExecute the task hands that list to
 * juegosList and sets asyncTask to null, the signal the lifecycle methods read as "data loaded".
 * onPause cancels a running task and onResume restarts it; onSaveInstanceState stores the list
 * only once asyncTask is null, and onActivityCreated then rebuilds the screen from that bundle
 * instead of fetching again.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LigaJuegosJornadaFragment extends Fragment {

    FragmentManager mFragmentManager;
    ListView list ;
    private ProgressDialog pDialog;
    // URL of the games service
    private static String url ;

    // JSON Node names
    private static final String TAG_SUCCESS = "success"; // Success/Fail for service
    private static final String TAG_JUEGOS = "juegos"; // Name of array to be returned by service
    private static final String TAG_JORNADA = "jornada";
    private static final String TAG_ID_JUEGO = "id_juego";
    private static final String TAG_NOMBRE_LIGA = "nombre_liga";
    private static final String TAG_FECHA = "fecha";
    private static final String TAG_LOCAL = "equipo_local";
    private static final String TAG_VISITANTE = "equipo_visitante";
    private static final String TAG_GOL_LOCAL = "goles_local";
    private static final String TAG_GOL_VISITANTE = "goles_visitante";
    private static final String TAG_FOTO_LOCAL = "foto_local";
    private static final String TAG_FOTO_VISITANTE = "foto_visitante";
    private static final String TAG_TIPO_JUEGO_LOCAL = "tipo_juego_local";
    private static final String TAG_TIPO_JUEGO_VISITANTE = "tipo_juego_visitante";
    private static final String TAG_JUGADO = "jugado";
    private static final String TAG_ID_LOCAL = "id_local";
    private static final String TAG_ID_VISITANTE = "id_visitante";
    private static final String TAG_COMENTARIO = "comentario";
    private static final String TAG_JUEGO_DESCANSO = "juego_descanso";
    private static final String TAG_TIPO_JUEGO = "tipo_juego";
    private static final String TAG_TIPO_FINAL = "tipo_final";
    private static final String TAG_CANCHA = "cancha";
    private static final String TAG_ARBITRO = "nombre_arbitro";

    // Json array to store FETCHED data from JSON
    JSONArray juegosJsonArray = null;

    // Arraylist of HashMaps to keep the data to be implemented in listview
    ArrayList<HashMap<String, String>> juegosList;

    /**
     * Message view shown in place of the list when populateInformation is called with true.
     */
    TextView mensaje_tv;

    /**
     * Non-null while a load is running or after onPause cancelled it. onPostExecute sets it to
     * null once rows are handed over, and onResume, onSaveInstanceState and onActivityCreated all
     * branch on that.
     */
    LoadData asyncTask;
    /**
     * Keeps the bundle onCreateView received, so onActivityCreated can tell a fresh start (null)
     * from a recreation even when no task was started.
     */
    Bundle globalSaveInstanceState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Si hay un estado previo almacenado, retornarlo.
        if (savedInstanceState != null) {
            // onCreateView later replaces this with a new empty list, so on recreation the rows
            // that reach the adapter are the ones read again in onActivityCreated.
            juegosList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_layout_no_header, container, false);

        // Starts empty and is replaced either by the task's rows in onPostExecute or by the saved
        // list in onActivityCreated.
        juegosList = new ArrayList<HashMap<String, String>>();
        list = (ListView) rootView.findViewById(R.id.listView);
        mensaje_tv = (TextView) rootView.findViewById(R.id.mensaje);

        mFragmentManager = getActivity().getSupportFragmentManager();

        // Bundle.getInt returns 0 for a missing key, so absent arguments still build a URL, ending
        // in "/0".
        int id_liga = getArguments().getInt("id_liga");
        int numero_jornada = getArguments().getInt("numero_jornada");
        // With id_liga 3 and numero_jornada 5, the request goes to the service base plus
        // "juegosjornada/3/5"; the Liguilla entry of the jornadas list passes 0 and asks for
        // "juegosjornada/3/0".
        url = getResources().getString(R.string.webserviceurl) + "juegosjornada/"+id_liga+"/"+numero_jornada;

        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle(getArguments().getString("titulo_jornada"));

        // Stored before the fetch decision so onActivityCreated sees the same bundle.
        globalSaveInstanceState=savedInstanceState;

        // Fetch on a fresh start, or when the state was saved before a load finished. On
        // recreation, the games come from the saved bundle in onActivityCreated.
        if(savedInstanceState==null || !savedInstanceState.containsKey("ArrayList")) {
            asyncTask = new LoadData(url);
            asyncTask.execute();
        }

        return rootView;
    }

    @Override
    public void onPause() {

        super.onPause();

        // Cancelling leaves asyncTask non-null and marked cancelled, which is what onResume
        // checks. onPostExecute does nothing for a cancelled task, so juegosList is not replaced.
        if(asyncTask!=null)
            asyncTask.cancel(true);

        // onPreExecute makes the dialog non-cancelable, so it goes away only here or in
        // onPostExecute.
        if(pDialog!=null)
            pDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before it finished starts again.
        if (asyncTask != null && asyncTask.isCancelled()) {
            // An AsyncTask instance can be executed only once, so a new LoadData is built with the
            // URL the cancelled one held.
            asyncTask = new LoadData(asyncTask.url);
            asyncTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved once a load has handed the list over. An empty list is saved too, so after
        // recreation it shows the no-games message.
        if (asyncTask == null)
            outState.putSerializable("ArrayList", juegosList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null task together with a null saved bundle means nothing is loading and nothing can
        // be restored, so a new load starts.
        if (asyncTask == null && globalSaveInstanceState==null) {
            asyncTask = new LoadData(url);
            asyncTask.execute();
        } else if (savedInstanceState != null && savedInstanceState.containsKey("ArrayList")) {
            // An empty saved list means the last load handed over no games, so it selects the
            // message instead of an adapter.
            juegosList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
            if(juegosList.isEmpty())
                populateInformation(true);
            else
                populateInformation(false);
        }
    }

    /**
     * With true, only the message is shown. With false, the adapter is bound even when juegosList
     * is empty, which is the case after a null response or a JSON error on the first game.
     */
    public void populateInformation(boolean bNoData){

        if(!bNoData) {

            // Keys and view ids pair by position, and "equipo_local" appears twice, so the local
            // team name fills both elocal and elocal_descanso.
            ListAdapterJuegos adapter = new ListAdapterJuegos(getActivity(), juegosList,
                    R.layout.juegos_layout,
                    new String[]{"fecha", "equipo_local", "equipo_local", "goles_local", "equipo_visitante", "goles_visitante", "nombre_liga", "tipo_juego_local", "tipo_juego_visitante", "jugado", "id_local", "id_visitante", "id_juego", "jornada", "comentario", "cancha", "nombre_arbitro"},
                    new int[]{R.id.fecha, R.id.elocal, R.id.elocal_descanso, R.id.marcador_local, R.id.evisitante, R.id.marcador_visitante, R.id.nombre_liga, R.id.tipo_juego_local, R.id.tipo_juego_visitante, R.id.jugado, R.id.id_equipo_local, R.id.id_equipo_visitante, R.id.id_juego, R.id.jornada, R.id.comentario, R.id.cancha, R.id.nombre_arbitro});
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The hidden jugado view holds the service's flag as text; Integer.parseInt
                    // throws NumberFormatException if it is not numeric.
                    TextView TV_jugado = (TextView) view.findViewById(R.id.jugado);
                    int jugado = Integer.parseInt(TV_jugado.getText().toString());

                    ImageView logo_local = (ImageView) view.findViewById(R.id.p_equipo_local);
                    ImageView logo_visitante = (ImageView) view.findViewById(R.id.p_equipo_visitante);

                    // Only games whose flag is 1 open the detail screen; a tap on any other row
                    // does nothing.
                    if (jugado == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("liga", ((TextView) view.findViewById(R.id.nombre_liga)).getText().toString());
                        bundle.putString("jornada", ((TextView) view.findViewById(R.id.jornada)).getText().toString());
                        bundle.putString("local", ((TextView) view.findViewById(R.id.elocal)).getText().toString());
                        bundle.putString("marcador_local", ((TextView) view.findViewById(R.id.marcador_local)).getText().toString());
                        bundle.putString("imagen_local", ((TextView) view.findViewById(R.id.elocal)).getText().toString());
                        bundle.putString("visitante", ((TextView) view.findViewById(R.id.evisitante)).getText().toString());
                        bundle.putString("marcador_visitante", ((TextView) view.findViewById(R.id.marcador_visitante)).getText().toString());
                        bundle.putString("fecha", ((TextView) view.findViewById(R.id.fecha)).getText().toString());
                        bundle.putString("id_local", ((TextView) view.findViewById(R.id.id_equipo_local)).getText().toString());
                        bundle.putString("id_visitante", ((TextView) view.findViewById(R.id.id_equipo_visitante)).getText().toString());
                        bundle.putString("id_juego", ((TextView) view.findViewById(R.id.id_juego)).getText().toString());
                        bundle.putString("tipo_juego_local", ((TextView) view.findViewById(R.id.tipo_juego_local)).getText().toString());
                        bundle.putString("tipo_juego_visitante", ((TextView) view.findViewById(R.id.tipo_juego_visitante)).getText().toString());
                        bundle.putString("comentario", ((TextView) view.findViewById(R.id.comentario)).getText().toString());
                        bundle.putString("cancha", ((TextView) view.findViewById(R.id.cancha)).getText().toString());
                        bundle.putString("arbitro", ((TextView) view.findViewById(R.id.nombre_arbitro)).getText().toString());

                        // The logos are read back from the row's image views, so the detail screen
                        // gets the images already shown. The cast requires each drawable to be a
                        // BitmapDrawable, and PNG is lossless, so the quality value 100 is
                        // ignored.
                        Bitmap bitmap = ((BitmapDrawable) logo_local.getDrawable()).getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        bundle.putByteArray("logo_local", byteArray);

                        // A fresh stream is needed; reusing the first one would append the
                        // visitor's bytes after the local logo's.
                        bitmap = ((BitmapDrawable) logo_visitante.getDrawable()).getBitmap();
                        stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byteArray = stream.toByteArray();
                        bundle.putByteArray("logo_visitante", byteArray);

                        // replace plus addToBackStack lets the back button return to this list of
                        // games.
                        TabJuegoInfoFragment tabJuegoInfoFragment = new TabJuegoInfoFragment();
                        tabJuegoInfoFragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.containerView, tabJuegoInfoFragment)
                                .addToBackStack(null)
                                .commit();
                    }

                }
            });
        } else{
            // Reached when the service answered with a success value other than 1, or when a saved
            // empty list is restored.
            mensaje_tv.setText("No hay juegos registrados para esta jornada");
            mensaje_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Background Async Task to load the games of the jornada by making HTTP Request
     * */
    class LoadData extends AsyncTask<String, String, String> {

        String url="";
        /**
         * Set to true only when the service answers with success other than 1; a null response or
         * a JSON error leaves it false.
         */
        boolean bNoData=false;
        // Filled off the UI thread and handed to juegosList in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        public LoadData(String url) {

            this.url = url;
        }

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built from getActivity() at execute time, so each restarted task shows its own
            // dialog in pDialog.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando datos...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting the games from url
         * */
        protected String doInBackground(String... args) {

            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            // On a null response rows stays empty and bNoData stays false, so populateInformation
            // binds an empty adapter rather than the message.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting result
                    int success = jsonObj.getInt(TAG_SUCCESS);

                    // If success = 1, there's data to be processed
                    if (success == 1) {
                        // Getting JSON Array node
                        juegosJsonArray = jsonObj.getJSONArray(TAG_JUEGOS);

                        // looping through all games
                        for (int i = 0; i < juegosJsonArray.length(); i++) {
                            JSONObject k = juegosJsonArray.getJSONObject(i);

                            // Every field is required: getString throws JSONException for a
                            // missing key, which ends the loop at that game.
                            String fecha = k.getString(TAG_FECHA);
                            String local = k.getString(TAG_LOCAL);
                            String foto_local = k.getString(TAG_FOTO_LOCAL);
                            String gol_local = k.getString(TAG_GOL_LOCAL);
                            String visitante = k.getString(TAG_VISITANTE);
                            String foto_visitante = k.getString(TAG_FOTO_VISITANTE);
                            String gol_visitante = k.getString(TAG_GOL_VISITANTE);
                            String nombre_liga = k.getString(TAG_NOMBRE_LIGA);
                            String tipo_juego_local = k.getString(TAG_TIPO_JUEGO_LOCAL);
                            String tipo_juego_visitante = k.getString(TAG_TIPO_JUEGO_VISITANTE);
                            String jugado = k.getString(TAG_JUGADO);
                            String id_equipo_local = k.getString(TAG_ID_LOCAL);
                            String id_equipo_visitante = k.getString(TAG_ID_VISITANTE);
                            String id_juego = k.getString(TAG_ID_JUEGO);
                            String comentario = k.getString(TAG_COMENTARIO);
                            String juego_descanso = k.getString(TAG_JUEGO_DESCANSO);
                            String str_jornada = k.getString(TAG_JORNADA);
                            String cancha = k.getString(TAG_CANCHA);
                            String arbitro = k.getString(TAG_ARBITRO);

                            // "7" gives "Jornada 7". "0" with tipo_juego "1" gives "Amistoso", and
                            // "0" with any other tipo_juego uses the tipo_final text as the label.
                            String jornada = "Jornada " + str_jornada;
                            if(str_jornada.compareTo("0")==0) {
                                if (k.getString(TAG_TIPO_JUEGO).compareTo("1") == 0)
                                    jornada = "Amistoso";
                                else {
                                    jornada = k.getString(TAG_TIPO_FINAL);
                                }
                            }

                            // org.json's getString turns a JSON null into the text "null", so
                            // goals sent as null are shown as "-".
                            if (gol_local.compareTo("null") == 0) gol_local = "-";
                            if (gol_visitante.compareTo("null") == 0) gol_visitante = "-";

                            // An empty referee name stays empty, so no "Arbitro:" label appears
                            // for that game.
                            if (arbitro.compareTo("") != 0) arbitro = "Arbitro: " + arbitro;

                            // tmp hashmap for a single game
                            HashMap<String, String> juego = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            juego.put(TAG_FECHA, fecha);
                            juego.put(TAG_LOCAL, local);
                            juego.put(TAG_GOL_LOCAL, gol_local);
                            juego.put(TAG_VISITANTE, visitante);
                            juego.put(TAG_GOL_VISITANTE, gol_visitante);
                            juego.put(TAG_JORNADA, jornada);
                            juego.put(TAG_NOMBRE_LIGA, nombre_liga);
                            juego.put(TAG_FOTO_LOCAL, foto_local);
                            juego.put(TAG_FOTO_VISITANTE, foto_visitante);
                            juego.put(TAG_TIPO_JUEGO_LOCAL, tipo_juego_local);
                            juego.put(TAG_TIPO_JUEGO_VISITANTE, tipo_juego_visitante);
                            juego.put(TAG_JUGADO, jugado);
                            juego.put(TAG_ID_JUEGO, id_juego);
                            juego.put(TAG_ID_LOCAL, id_equipo_local);
                            juego.put(TAG_ID_VISITANTE, id_equipo_visitante);
                            juego.put(TAG_COMENTARIO, comentario);
                            juego.put(TAG_JUEGO_DESCANSO, juego_descanso);
                            juego.put(TAG_CANCHA, cancha);
                            juego.put(TAG_ARBITRO, arbitro);

                            // adding game to the list
                            rows.add(juego);
                        }
                    } else {
                        // No information in server
                        bNoData = true;
                    }

                } catch (JSONException e) {
                    // Games added before the error stay in rows and are still shown.
                    e.printStackTrace();
                }

            }

            return null;
        }
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String result) {

             // A cancelled task touches neither the dialog nor the list; onResume starts a
             // replacement.
             if (!isCancelled()) {

                // If the fragment is detached, this returns before dismissing, and asyncTask stays
                // non-null.
                if(getActivity() == null)
                    return;

                // Dismiss the progress dialog after the request completed
                pDialog.dismiss();

                // The list is assigned before asyncTask is cleared, so any later
                // onSaveInstanceState stores the loaded rows, including an empty list.
                juegosList = rows;
                asyncTask = null;
                // Updating parsed JSON data into ListView
                getActivity().runOnUiThread(new Runnable() {
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this
                    // Runnable at once, with the bNoData the task computed.
                    public void run() {
                        populateInformation(bNoData);
                    }
                });
            }
        }
    }
}
