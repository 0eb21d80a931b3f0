/*
 * Shows the games for one day, named by the current_day argument, as a list loaded from the web
 * service, and opens a detail or preview screen when a row is tapped. LoadData fetches and parses
 * the JSON off the UI thread into its own rows list. On the UI thread it then hands that list to
 * finalizadosList, clears asyncTask and calls populateInformation, which either binds the rows to
 * a ListAdapterJuegos or shows the mensaje view. asyncTask also serves as the load state: non-null
 * means a load is running or was cancelled, and null means the rows are in place. onPause cancels
 * a running load and onResume restarts it, onSaveInstanceState stores the list only after a load
 * finished, and onCreateView and onActivityCreated choose between starting a load and rebuilding
 * from the saved list.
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
import androidx.fragment.app.FragmentTransaction;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuegosFragment extends Fragment {

    /**
     * Created anew in each LoadData.onPreExecute and dismissed by onPostExecute or onPause; it is
     * not cancelable, so it covers the screen while a load runs.
     */
    private ProgressDialog pDialog;
    ListView list;
    ArrayList<HashMap<String, String>> finalizadosList;
    /**
     * Set when a load starts and cleared by onPostExecute; onResume, onSaveInstanceState and
     * onActivityCreated all read it to tell a pending load from a finished one.
     */
    LoadData asyncTask;
    TextView mensaje_tv;

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_FINALIZADOS = "juegos_finalizados";
    private static final String TAG_NOMBRE = "nombre";
    private static final String TAG_FECHA = "fecha";
    private static final String TAG_LOCAL = "equipo_local";
    private static final String TAG_VISITANTE = "equipo_visitante";
    private static final String TAG_GOL_LOCAL = "goles_local";
    private static final String TAG_GOL_VISITANTE = "goles_visitante";
    private static final String TAG_FOTO_LOCAL = "foto_local";
    private static final String TAG_FOTO_VISITANTE = "foto_visitante";
    private static final String TAG_JORNADA = "jornada";
    private static final String TAG_TIPO_JUEGO = "tipo_juego";
    private static final String TAG_TIPO_FINAL = "tipo_final";
    private static final String TAG_TIPO_JUEGO_LOCAL = "tipo_juego_local";
    private static final String TAG_TIPO_JUEGO_VISITANTE = "tipo_juego_visitante";
    private static final String TAG_JUGADO = "jugado";
    private static final String TAG_ID_LOCAL = "id_local";
    private static final String TAG_ID_VISITANTE = "id_visitante";
    private static final String TAG_ID_JUEGO = "id_juego";
    private static final String TAG_COMENTARIO = "comentario";
    private static final String TAG_JUEGO_DESCANSO = "juego_descanso";
    private static final String TAG_ID_TORNEO = "id_torneo";
    private static final String TAG_CANCHA = "cancha";
    private static final String TAG_ARBITRO = "nombre_arbitro";
    private static final String TAG_ARBITRO2 = "nombre_arbitro2";

    /**
     * Written from the background thread while parsing; it holds the array from the last
     * successful response.
     */
    JSONArray finalizadosJsonArray = null;

    /**
     * Static, so every instance shares it and it holds the URL built most recently by
     * onCreateView.
     */
    private static String url_juegos_finalizados;

    /**
     * The Bundle passed to onCreateView, kept so onActivityCreated can tell a fresh creation
     * (null) from a recreation.
     */
    Bundle globalSaveInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // onCreateView replaces finalizadosList with an empty list right after this, so after
        // recreation the rows come from onActivityCreated reading the bundle again.
        if (savedInstanceState != null){
            finalizadosList =(ArrayList)savedInstanceState.getSerializable("ArrayList");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.list_layout_no_header, container, false);
        finalizadosList = new ArrayList<HashMap<String, String>>();

        list = (ListView)rootView.findViewById(R.id.listView);

        mensaje_tv = (TextView)rootView.findViewById(R.id.mensaje);

        // The arguments must hold a current_day string; it becomes the last path segment, so
        // current_day "5" gives the webserviceurl resource followed by "juegos/5".
        String current_day = getArguments().getString("current_day");

        url_juegos_finalizados = getResources().getString(R.string.webserviceurl) + "juegos/" + current_day;

        globalSaveInstanceState = savedInstanceState;

        // A new load starts on a fresh creation, or when the state was saved before a load
        // finished. After recreation, onActivityCreated rebuilds the list from the saved bundle.
        if (savedInstanceState == null || !savedInstanceState.containsKey("ArrayList")) {
            asyncTask = new LoadData(url_juegos_finalizados);
            asyncTask.execute();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask skips onPostExecute, so asyncTask stays non-null and cancelled,
        // which is the state onResume looks for.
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
        // Saved only once a load has handed the list over.
        if (asyncTask == null)
            outState.putSerializable("ArrayList", finalizadosList);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts a load only when no task exists and onCreateView received no saved state.
        if ((asyncTask == null) && (globalSaveInstanceState == null)) {
            asyncTask = new LoadData(url_juegos_finalizados);
            asyncTask.execute();
        }
        else if (savedInstanceState != null && savedInstanceState.containsKey("ArrayList")) {
            // Rebuilds from the saved list without a request; an empty saved list counts as no
            // data and shows the message instead of an adapter.
            finalizadosList =(ArrayList)savedInstanceState.getSerializable("ArrayList");

            if (finalizadosList.isEmpty())
                populateInformation(true);
            else
                populateInformation(false);
        }
    }

    /**
     * Runs one request for one URL: onPreExecute shows the dialog, doInBackground fetches and
     * parses into rows and sets bNoData, and onPostExecute publishes the result unless the task
     * was cancelled.
     */
    class LoadData extends AsyncTask<String, String, String> {

        /**
         * Becomes true when the response is null, when success is not 1, or when parsing fails
         * before any row is added. An empty juegos_finalizados array leaves it false.
         */
        boolean bNoData = false;
        String url;
        // Filled off the UI thread and handed to finalizadosList in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        public LoadData(String url) {
            this.url = url;
        }

        protected void onPreExecute(){
            super.onPreExecute();
            // Needs the fragment to be attached, since the dialog is built on getActivity().
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando juegos");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args){
            HttpHandler sh = new HttpHandler();

            String jsonStr = sh.makeServiceCall(url);

            if (jsonStr == null) {
                // A null response counts as no data; the dialog stays up until onPostExecute.
                bNoData = true;
                return null;
            }

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // getInt throws JSONException if success is missing or not numeric, which reaches
                // the catch with rows still empty.
                int success = jsonObj.getInt(TAG_SUCCESS);

                if (success == 1){
                    // Rows are added to rows from the background thread. Only onPostExecute, on
                    // the UI thread, hands them to finalizadosList and an adapter.
                    finalizadosJsonArray = jsonObj.getJSONArray(TAG_FINALIZADOS);

                    // Each getString below throws JSONException if its key is missing, which ends
                    // the loop; rows keeps the games parsed before that one.
                    for (int i=0; i < finalizadosJsonArray.length(); i++){
                        JSONObject juego = finalizadosJsonArray.getJSONObject(i);

                        String nombre = juego.getString(TAG_NOMBRE);
                        String fecha = juego.getString(TAG_FECHA);
                        String equipo_local= juego.getString(TAG_LOCAL);
                        String foto_local = juego.getString(TAG_FOTO_LOCAL);
                        String goles_local = juego.getString(TAG_GOL_LOCAL);
                        String tipo_juego_local = juego.getString(TAG_TIPO_JUEGO_LOCAL);
                        String equipo_visitante = juego.getString(TAG_VISITANTE);
                        String goles_visitante = juego.getString(TAG_GOL_VISITANTE);
                        String foto_visitante = juego.getString(TAG_FOTO_VISITANTE);
                        String tipo_juego_visitante = juego.getString(TAG_TIPO_JUEGO_VISITANTE);
                        String jugado = juego.getString(TAG_JUGADO);
                        String id_local = juego.getString(TAG_ID_LOCAL);
                        String id_visitante = juego.getString(TAG_ID_VISITANTE);
                        String id_juego = juego.getString(TAG_ID_JUEGO);
                        String comentario = juego.getString(TAG_COMENTARIO);
                        String juego_descanso = juego.getString(TAG_JUEGO_DESCANSO);
                        String jornada = juego.getString(TAG_JORNADA);
                        String id_torneo = juego.getString(TAG_ID_TORNEO);
                        String cancha = juego.getString(TAG_CANCHA);
                        String arbitro = juego.getString(TAG_ARBITRO);
                        String arbitro2 = juego.getString(TAG_ARBITRO2);

                        // Jornada 0 marks a game outside the regular rounds: tipo_juego "1" gives
                        // "Amistoso", any other value takes the tipo_final text, and a non-zero
                        // value such as "3" becomes "Jornada 3".
                        if (jornada.compareTo("0") == 0){
                            if (juego.getString(TAG_TIPO_JUEGO).compareTo("1") == 0)
                                jornada = "Amistoso";
                            else
                                jornada = juego.getString(TAG_TIPO_FINAL);
                        }
                        else
                            jornada = "Jornada " + jornada;

                        // org.json returns the text "null" for a JSON null, so a game without a
                        // score shows "-" on that side.
                        if (goles_local.compareTo("null") == 0)
                            goles_local = "-";

                        if (goles_visitante.compareTo("null") == 0)
                            goles_visitante = "-";

                        // Only a non-empty referee name gets its label prefix; an empty one stays
                        // empty.
                        if (arbitro.compareTo("") != 0)
                            arbitro = "Árbitro: " + arbitro;

                        if (arbitro2.compareTo("") != 0)
                            arbitro2 = "Árbitro 2: " + arbitro2;

                        // Keeps the fourth and fifth space-separated words of fecha joined by one
                        // space, so fecha needs at least five words.
                        String fecha_hora = fecha.split(" ")[3] + " " + fecha.split(" ")[4];

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put(TAG_NOMBRE, nombre);
                        map.put(TAG_FECHA, fecha_hora);
                        map.put(TAG_LOCAL, equipo_local);
                        map.put(TAG_GOL_LOCAL, goles_local);
                        map.put(TAG_FOTO_LOCAL, foto_local);
                        map.put(TAG_TIPO_JUEGO_LOCAL, tipo_juego_local);
                        map.put(TAG_VISITANTE, equipo_visitante);
                        map.put(TAG_GOL_VISITANTE, goles_visitante);
                        map.put(TAG_JORNADA, jornada);
                        map.put(TAG_TIPO_JUEGO_VISITANTE, tipo_juego_visitante);
                        map.put(TAG_FOTO_VISITANTE, foto_visitante);
                        map.put(TAG_JUGADO, jugado);
                        map.put(TAG_ID_JUEGO, id_juego);
                        map.put(TAG_ID_LOCAL, id_local);
                        map.put(TAG_ID_VISITANTE, id_visitante);
                        map.put(TAG_COMENTARIO, comentario);
                        map.put(TAG_JUEGO_DESCANSO, juego_descanso);
                        map.put(TAG_ID_TORNEO, id_torneo);
                        map.put(TAG_CANCHA, cancha);
                        map.put(TAG_ARBITRO, arbitro);
                        map.put(TAG_ARBITRO2, arbitro2);

                        rows.add(map);
                    }
                }
                else
                    bNoData = true;

            } catch (JSONException e) {
                // Catches only JSON errors, so rows parsed before the failure are still shown.
                e.printStackTrace();
                // With no row parsed, the empty-data message is shown.
                bNoData = rows.isEmpty();
            }

            return null;
        }

        protected void onPostExecute(String result){
            // Publishes only for a task that was not cancelled; clearing asyncTask marks the load
            // as finished for onResume and onSaveInstanceState.
            if (!isCancelled()) {
                try {
                    // Errors from dismissing are ignored, and pDialog is cleared in every case so
                    // that onPause finds nothing to dismiss.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                } catch (final Exception e) {

                } finally {
                    pDialog = null;
                }

                finalizadosList = rows;
                asyncTask = null;
                // onPostExecute already runs on the UI thread, so runOnUiThread runs
                // populateInformation at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populateInformation(bNoData);
                    }
                });
            }
        }
    }

    /**
     * The adapter pairs each key with the view id at the same index. TAG_LOCAL appears twice, so
     * the home team name fills both elocal and elocal_descanso. With bNoData set, it only makes
     * mensaje_tv visible and leaves the list without a new adapter.
     */
    public void populateInformation(boolean bNoData){
        if (!bNoData) {
            ListAdapterJuegos adapter = new ListAdapterJuegos(getActivity(), finalizadosList,
                    R.layout.juegos_layout, new String[] {TAG_NOMBRE, TAG_FECHA, TAG_LOCAL, TAG_LOCAL, TAG_GOL_LOCAL,
                    TAG_VISITANTE, TAG_GOL_VISITANTE, TAG_JORNADA, TAG_TIPO_JUEGO_LOCAL, TAG_TIPO_JUEGO_VISITANTE,
                    TAG_JUGADO, TAG_ID_LOCAL, TAG_ID_VISITANTE, TAG_ID_JUEGO, TAG_COMENTARIO, TAG_ID_TORNEO,
                    TAG_CANCHA, TAG_ARBITRO, TAG_ARBITRO2},
                    new int[] {R.id.nombre_liga, R.id.fecha, R.id.elocal, R.id.elocal_descanso, R.id.marcador_local,
                    R.id.evisitante, R.id.marcador_visitante, R.id.jornada, R.id.tipo_juego_local,
                    R.id.tipo_juego_visitante, R.id.jugado, R.id.id_equipo_local, R.id.id_equipo_visitante,
                    R.id.id_juego, R.id.comentario, R.id.id_torneo, R.id.cancha, R.id.nombre_arbitro, R.id.nombre_arbitro2});

            list.setAdapter(adapter);

            // Builds the next screen's arguments from the tapped row's views rather than from
            // finalizadosList, so it relies on the adapter having filled those views.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView tv = (TextView)view.findViewById(R.id.jugado);
                    String jugado_str = tv.getText().toString();

                    tv = (TextView)view.findViewById(R.id.evisitante);
                    String visitante = tv.getText().toString();

                    // jugado must be integer text, or parseInt throws. A value of 1 opens
                    // TabJuegoInfoFragment, and 0 opens JuegoPrevioFragment unless the visitor
                    // reads "Descansa". Any other value does nothing.
                    int jugado = Integer.parseInt(jugado_str);

                    ImageView iv_local = (ImageView)view.findViewById(R.id.p_equipo_local);
                    ImageView iv_visitante = (ImageView)view.findViewById(R.id.p_equipo_visitante);

                    Bundle bundle = new Bundle();
                    bundle.putString("liga", ((TextView)view.findViewById(R.id.nombre_liga)).getText().toString());
                    bundle.putString("jornada", ((TextView)view.findViewById(R.id.jornada)).getText().toString());
                    bundle.putString("local", ((TextView)view.findViewById(R.id.elocal)).getText().toString());
                    bundle.putString("marcador_local", ((TextView)view.findViewById(R.id.marcador_local)).getText().toString());
                    bundle.putString("imagen_local", ((TextView)view.findViewById(R.id.elocal)).getText().toString());
                    bundle.putString("visitante", ((TextView)view.findViewById(R.id.evisitante)).getText().toString());
                    bundle.putString("marcador_visitante", ((TextView)view.findViewById(R.id.marcador_visitante)).getText().toString());
                    bundle.putString("fecha", ((TextView)view.findViewById(R.id.fecha)).getText().toString());
                    bundle.putString("id_local", ((TextView)view.findViewById(R.id.id_equipo_local)).getText().toString());
                    bundle.putString("id_visitante", ((TextView)view.findViewById(R.id.id_equipo_visitante)).getText().toString());
                    bundle.putString("id_juego", ((TextView)view.findViewById(R.id.id_juego)).getText().toString());
                    bundle.putString("tipo_juego_local", ((TextView)view.findViewById(R.id.tipo_juego_local)).getText().toString());
                    bundle.putString("tipo_juego_visitante", ((TextView)view.findViewById(R.id.tipo_juego_visitante)).getText().toString());
                    bundle.putString("comentario", ((TextView)view.findViewById(R.id.comentario)).getText().toString());
                    bundle.putString("id_torneo", ((TextView)view.findViewById(R.id.id_torneo)).getText().toString());
                    bundle.putString("cancha", ((TextView)view.findViewById(R.id.cancha)).getText().toString());
                    bundle.putString("arbitro", ((TextView)view.findViewById(R.id.nombre_arbitro)).getText().toString());
                    bundle.putString("arbitro2", ((TextView)view.findViewById(R.id.nombre_arbitro2)).getText().toString());

                    // Both logos must be BitmapDrawables. Each is encoded as PNG, where the
                    // quality argument has no effect, so it can travel in the Bundle as bytes.
                    Bitmap bmap = ((BitmapDrawable)iv_local.getDrawable()).getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte [] byteArray = stream.toByteArray();

                    bundle.putByteArray("logo_local", byteArray);

                    bmap = ((BitmapDrawable)iv_visitante.getDrawable()).getBitmap();
                    stream = new ByteArrayOutputStream();
                    bmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byteArray = stream.toByteArray();

                    bundle.putByteArray("logo_visitante", byteArray);

                    if (jugado == 1) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        TabJuegoInfoFragment fragment = new TabJuegoInfoFragment();
                        fragment.setArguments(bundle);
                        // Replacing the container and adding to the back stack lets Back return to
                        // this list; the new fragment gets bundle as its arguments.
                        fragmentTransaction.replace(R.id.containerView, fragment).addToBackStack(null).commit();
                    } else {
                        if ((visitante.compareTo("Descansa") != 0) && (jugado == 0)){
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            JuegoPrevioFragment fragment = new JuegoPrevioFragment();
                            fragment.setArguments(bundle);
                            fragmentTransaction.replace(R.id.containerView, fragment).addToBackStack(null).commit();
                        }
                    }

                }
            });
        }
        else
            mensaje_tv.setVisibility(View.VISIBLE);
    }
}
