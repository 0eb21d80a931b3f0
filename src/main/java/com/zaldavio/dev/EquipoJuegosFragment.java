/*
 * Lists a team's games, fetched as JSON from the web service, and opens a detail screen for a game
 * that was played. onCreateView builds the request URL from the "id" argument and starts a
 * LoadData task. That task parses each game into a map of display strings off the UI thread and,
 * unless cancelled, hands the maps to equipo_juegos_fin_List and calls populateInformation. The
 * asyncTask field links the lifecycle callbacks: onPause, onResume and onActivityCreated use it to
 * cancel, restart or skip loads. The rows are saved into the instance state under "ArrayList" and
 * read back from it.
 */
package com.zaldavio.dev;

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
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipoJuegosFragment extends Fragment {

    /**
     * Null when no load is pending, which includes after onPostExecute has handed its rows over;
     * otherwise holds the running or cancelled task.
     */
    LoadData asyncTask;
    ListView list;
    private RecyclerView mRecyclerView;

    /**
     * The Bundle that onCreateView received, kept so onActivityCreated can tell a fresh start
     * (null) from a restore.
     */
    Bundle globalSaveInstanceState;
    /**
     * Rows shown by the list, one map per game keyed by the TAG_ constants; this is also the value
     * saved as "ArrayList".
     */
    ArrayList<HashMap<String, String>> equipo_juegos_fin_List;

    /**
     * Written by LoadData on its background thread and read only inside doInBackground.
     */
    JSONArray juegos_finalizadosJsonArray = null;
    private String url_juegos_finalizados;

    /**
     * TAG_SUCCESS and TAG_FINALIZADOS name the response envelope; the others name fields of each
     * game and are reused as the keys of each row map.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_FINALIZADOS = "juegos_finalizados";
    private static final String TAG_JUGADO = "jugado";
    private static final String TAG_LOCAL = "equipo_local";
    private static final String TAG_VISITANTE = "equipo_visitante";
    private static final String TAG_GOL_LOCAL = "goles_local";
    private static final String TAG_GOL_VISITANTE = "goles_visitante";
    private static final String TAG_FOTO_LOCAL = "foto_local";
    private static final String TAG_FOTO_VISITANTE = "foto_visitante";
    private static final String TAG_JUEGO_DESCANSO = "juego_descanso";
    private static final String TAG_TIPO_JUEGO = "tipo_juego";
    private static final String TAG_TIPO_FINAL = "tipo_final";
    private static final String TAG_TIPO_JUEGO_LOCAL = "tipo_juego_local";
    private static final String TAG_TIPO_JUEGO_VISITANTE = "tipo_juego_visitante";
    private static final String TAG_NOMBRE = "nombre";
    private static final String TAG_FECHA = "fecha";
    private static final String TAG_JORNADA = "jornada";
    private static final String TAG_ID_LOCAL = "id_local";
    private static final String TAG_ID_VISITANTE = "id_visitante";
    private static final String TAG_ID_JUEGO = "id_juego";
    private static final String TAG_COMENTARIO = "comentario";
    private static final String TAG_CANCHA = "cancha";
    private static final String TAG_ARBITRO = "nombre_arbitro";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the saved rows, though onCreateView replaces them with an empty list before
        // onActivityCreated reads the Bundle again.
        if (savedInstanceState != null)
            equipo_juegos_fin_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");

        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.list_layout_no_header, container, false);

        // The list starts empty on every view creation; a finished LoadData replaces it with its
        // rows.
        equipo_juegos_fin_List = new ArrayList<>();

        list = (ListView) view.findViewById(R.id.listView);


        // Requires an arguments Bundle holding an int "id"; getInt returns 0 if the key is absent.
        int id_equipo = getArguments().getInt("id");

        // Each instance keeps its own URL, which its LoadData reads.
        url_juegos_finalizados = getResources().getString(R.string.webserviceurl) + "juegosequipo/" + id_equipo;

        // A null Bundle means a fresh start, so the load begins here, and onActivityCreated, which
        // then finds asyncTask set, does not start another.
        globalSaveInstanceState = savedInstanceState;
        if (savedInstanceState == null) {
            asyncTask = new LoadData();
            asyncTask.execute();
        }
        return view;

    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling makes onPostExecute skip populateInformation; onResume starts a load cut off
        // by a pause again.
        if (asyncTask != null)
            asyncTask.cancel(true);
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
        // Saves the rows even when empty, as during a load; onActivityCreated treats an empty
        // saved list as a reason to load again.
        savedInstanceState.putSerializable("ArrayList", equipo_juegos_fin_List);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts a load only when none exists and nothing was restored.
        if (asyncTask == null && globalSaveInstanceState == null) {
            asyncTask = new LoadData();
            asyncTask.execute();
        } else {
            // On a restore, a non-empty saved list is shown directly, while an empty one, such as
            // one saved before a load finished, triggers a new load.
            if (savedInstanceState != null) {
                equipo_juegos_fin_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
                if (equipo_juegos_fin_List.size() > 0)
                    populateInformation();
                else {
                    asyncTask = new LoadData();
                    asyncTask.execute();
                }
            }

        }
    }

    /**
     * Fetches and parses the team's games. Its String result is always null and onPostExecute
     * ignores it; the rows field carries the output.
     */
    class LoadData extends AsyncTask<String, String, String> {

        // Filled off the UI thread and handed to equipo_juegos_fin_List in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... args) {

            // Making a request to url and getting response
            String jsonStr = new HttpHandler().makeServiceCall(url_juegos_finalizados);

            // With no response the task ends with rows empty, and onPostExecute still replaces the
            // list with that empty list.
            if (jsonStr == null) {
                return null;
            }

            try {
                JSONObject jsonObject = new JSONObject(jsonStr);

                // Getting JSON Array node
                if (jsonObject.getInt(TAG_SUCCESS) == 1) {
                    juegos_finalizadosJsonArray = jsonObject.getJSONArray(TAG_FINALIZADOS);

                    // looping through All juegos
                    for (int i = 0; i < juegos_finalizadosJsonArray.length(); i++) {

                        JSONObject juego = juegos_finalizadosJsonArray.getJSONObject(i);

                        // Storing each json item in variable
                        String name = juego.getString(TAG_NOMBRE);
                        String date = juego.getString(TAG_FECHA);
                        String local = juego.getString(TAG_LOCAL);
                        String local_goal = juego.getString(TAG_GOL_LOCAL);
                        String visitor = juego.getString(TAG_VISITANTE);
                        String visitor_goal = juego.getString(TAG_GOL_VISITANTE);
                        String pfoto_local = juego.getString(TAG_FOTO_LOCAL);
                        String pfoto_visitante = juego.getString(TAG_FOTO_VISITANTE);
                        String tipo_juego_local = juego.getString(TAG_TIPO_JUEGO_LOCAL);
                        String tipo_juego_visitante = juego.getString(TAG_TIPO_JUEGO_VISITANTE);
                        String jugado = juego.getString(TAG_JUGADO);
                        String id_local = juego.getString(TAG_ID_LOCAL);
                        String id_visitante = juego.getString(TAG_ID_VISITANTE);
                        String id_juego = juego.getString(TAG_ID_JUEGO);
                        String comentario = juego.getString(TAG_COMENTARIO);
                        String juego_descanso = juego.getString(TAG_JUEGO_DESCANSO);
                        String jornada = juego.getString(TAG_JORNADA);
                        String cancha = juego.getString(TAG_CANCHA);
                        String arbitro = juego.getString(TAG_ARBITRO);

                        System.out.println("Comment is " + comentario);

                        // Label for the round column. Round "0" with tipo_juego "1" gives
                        // "Amistoso"; round "0" otherwise takes the tipo_final text; round "5"
                        // becomes "Jornada 5".
                        String jornada_t;
                        if (jornada.compareTo("0") == 0) {
                            if (juego.getString(TAG_TIPO_JUEGO).compareTo("1") == 0)
                                jornada_t = "Amistoso";
                            else
                                jornada_t = juego.getString(TAG_TIPO_FINAL);
                        } else
                            jornada_t = "Jornada " + jornada;

                        // tmp hash map for single juego
                        HashMap<String, String> juegos = new HashMap<>();

                        // A score read back as the text "null" is shown as "-", so a game with
                        // neither score displays "-" on both sides.
                        if (local_goal.compareTo("null") == 0)
                            local_goal = "-";

                        if (visitor_goal.compareTo("null") == 0)
                            visitor_goal = "-";

                        // An empty referee name stays empty; any other name, say "X", becomes
                        // "Arbitro: X".
                        if (arbitro.compareTo("") != 0) {
                            arbitro = "Arbitro: " + arbitro;
                        }

                        // adding each child node to HashMap key => value
                        juegos.put(TAG_NOMBRE, name);
                        juegos.put(TAG_FECHA, date);
                        juegos.put(TAG_LOCAL, local);
                        juegos.put(TAG_GOL_LOCAL, local_goal);
                        juegos.put(TAG_VISITANTE, visitor);
                        juegos.put(TAG_GOL_VISITANTE, visitor_goal);
                        // The row stores the derived label, not the raw round number, under
                        // TAG_JORNADA.
                        juegos.put(TAG_JORNADA, jornada_t);
                        juegos.put(TAG_FOTO_LOCAL, pfoto_local);
                        juegos.put(TAG_FOTO_VISITANTE, pfoto_visitante);
                        juegos.put(TAG_TIPO_JUEGO_LOCAL, tipo_juego_local);
                        juegos.put(TAG_TIPO_JUEGO_VISITANTE, tipo_juego_visitante);
                        juegos.put(TAG_JUGADO, jugado);
                        juegos.put(TAG_ID_JUEGO, id_juego);
                        juegos.put(TAG_ID_LOCAL, id_local);
                        juegos.put(TAG_ID_VISITANTE, id_visitante);
                        juegos.put(TAG_COMENTARIO, comentario);
                        juegos.put(TAG_JUEGO_DESCANSO, juego_descanso);
                        juegos.put(TAG_CANCHA, cancha);
                        juegos.put(TAG_ARBITRO, arbitro);


                        // adding juegos to juegos list Finalizados
                        rows.add(juegos);
                    }
                }
            } catch (JSONException e) {
                // A malformed or missing field stops parsing at that game; games parsed before it
                // stay in rows and are still shown.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; a task cancelled in onPause, or a fragment no longer attached
            // to an activity, leaves the list untouched.
            if (!isCancelled()) {
                if (getActivity() == null)
                    return;
                else {
                    equipo_juegos_fin_List = rows;
                    // Clearing the field marks the load as finished, so onResume does not start it
                    // again.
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
     * Binds equipo_juegos_fin_List to the ListView through ListAdapterJuegos and installs the
     * click handler; it is called after a load or a restore and needs onCreateView to have set
     * list.
     */
    public void populateInformation() {
        // The key array and the view id array pair by position, so their lengths and order must
        // match; TAG_LOCAL appears twice, so the local team name fills both elocal and
        // elocal_descanso.
        ListAdapterJuegos adapter = new ListAdapterJuegos(getActivity(), equipo_juegos_fin_List,
                R.layout.juegos_layout, new String[] { TAG_NOMBRE, TAG_FECHA, TAG_LOCAL, TAG_LOCAL, TAG_GOL_LOCAL,
                TAG_VISITANTE, TAG_GOL_VISITANTE, TAG_JORNADA, TAG_TIPO_JUEGO_LOCAL, TAG_TIPO_JUEGO_VISITANTE, TAG_JUGADO, TAG_ID_LOCAL,
                TAG_ID_VISITANTE, TAG_ID_JUEGO, TAG_COMENTARIO, TAG_CANCHA, TAG_ARBITRO }, new int[] {
                R.id.nombre_liga, R.id.fecha, R.id.elocal, R.id.elocal_descanso, R.id.marcador_local, R.id.evisitante, R.id.marcador_visitante,
                R.id.jornada, R.id.tipo_juego_local, R.id.tipo_juego_visitante, R.id.jugado, R.id.id_equipo_local, R.id.id_equipo_visitante, R.id.id_juego, R.id.comentario, R.id.cancha, R.id.nombre_arbitro
        });

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The flag is parsed from the row's bound text, so text that is not an integer
                // throws NumberFormatException here.
                int jugado = Integer.parseInt(((TextView) view.findViewById(R.id.jugado)).getText().toString());


                ImageView mImageLocal = view.findViewById(R.id.p_equipo_local);
                ImageView mImageVisitante = view.findViewById(R.id.p_equipo_visitante);

                // Open the game details for played games only
                if (jugado == 1) {

                    // Every value the detail screen receives comes from the row's TextViews, so it
                    // carries the displayed text, such as the "Jornada 5" label or "-" scores,
                    // rather than the raw JSON values.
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

                    // The logos come from whatever bitmap each row's ImageView currently shows,
                    // which must be a BitmapDrawable, and are passed as PNG bytes; PNG is
                    // lossless, so quality 100 has no effect.
                    Bitmap bitmap = ((BitmapDrawable)mImageLocal.getDrawable()).getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    bundle.putByteArray("logo_local", stream.toByteArray());

                    bitmap = ((BitmapDrawable)mImageVisitante.getDrawable()).getBitmap();
                    ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream2);

                    bundle.putByteArray("logo_visitante", stream2.toByteArray());

                    // Replaces the content of containerView and adds the change to the back stack,
                    // so Back returns to this list.
                    Fragment fragment = new TabJuegoInfoFragment();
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
