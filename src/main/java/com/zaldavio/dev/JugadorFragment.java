/*
 * Shows one player's details and a list of that player's statistics per matchday. The header
 * values come from the fragment arguments, while the list rows are fetched by the inner LoadData
 * task from a URL built from the player and team ids. LoadData parses the JSON reply into dataList
 * on a background thread and then calls populateInformation. populateInformation fills the header
 * views, decodes the optional photo bytes and binds dataList to the ListView. dataList is saved in
 * the instance state, so a recreated fragment can rebuild the list without fetching it again, and
 * it fetches again when the saved list is empty.
 */
package com.zaldavio.dev;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class JugadorFragment extends Fragment {
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_RESULT = "result";
    /**
     * These six names are both the fields read from each JSON row and the keys of the row maps
     * that populateInformation hands to the adapter.
     */
    private static final String TAG_JORNADA = "jornada";
    private static final String TAG_CONTRA = "nombre_equipo";
    private static final String TAG_GOLES = "goles";
    private static final String TAG_AUTO_GOLES = "auto_goles";
    private static final String TAG_AMARILLAS = "amarillas";
    private static final String TAG_ROJAS = "rojas";

    TextView nombre_jugador_tv;
    TextView nombre_equipo_tv;
    ImageView foto_jugador;
    TextView fecha_nac_tv;
    TextView fecha_reg_tv;
    TextView estado_tv;
    int id_equipo;
    String id_jugador;
    String nombre_jugador;
    String nombre_equipo_actual;
    String fecha_nac;
    String fecha_reg;
    String estado;
    String nombre_equipo;
    String foto;
    String url;

    JSONArray estadisticas = null;
    /**
     * One map per statistics row; the whole list is the single Serializable value stored under
     * "ArrayList" in onSaveInstanceState.
     */
    ArrayList<HashMap<String, String>> dataList;
    ListView list;
    /**
     * Kept so that onActivityCreated can tell whether onCreateView received saved state.
     */
    Bundle globalSaveInstanceState;
    LoadData asyncTask;
    public static int int_items = 2;
    /**
     * Encoded image bytes from the arguments, or null, in which case populateInformation shows the
     * default player drawable.
     */
    byte[] byteArrayFoto;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.jugador_layout,null);
        list = (ListView) view.findViewById(R.id.listView);
        dataList = new ArrayList<>();

        nombre_jugador_tv = (TextView) view.findViewById(R.id.nombre_jugador);
        nombre_equipo_tv = (TextView) view.findViewById(R.id.nombre_equipo);
        foto_jugador = (ImageView) view.findViewById(R.id.foto_jugador);
        fecha_nac_tv = (TextView) view.findViewById(R.id.fecha_nac);
        fecha_reg_tv = (TextView) view.findViewById(R.id.fecha_reg);
        estado_tv = (TextView) view.findViewById(R.id.status);

        // getArguments() must be non-null; a missing key gives 0 from getInt and null from
        // getString and getByteArray.
        id_equipo = getArguments().getInt("id_equipo");
        id_jugador = getArguments().getString("id_jugador");
        nombre_jugador = getArguments().getString("nombre_jugador");
        nombre_equipo_actual = getArguments().getString("nombre_equipo");
        estado = getArguments().getString("estado");
        fecha_nac = getArguments().getString("fecha_nac");
        fecha_reg = getArguments().getString("fecha_reg");
        byteArrayFoto = getArguments().getByteArray("foto_jugador");
        foto = getArguments().getString("foto");
        // Example: with id_jugador "7" and id_equipo 3, the path after the configured base URL is
        // "estadisticajugador/7/3".
        url = getResources().getString(R.string.webserviceurl) + "estadisticajugador" + "/" + id_jugador + "/" + id_equipo;
        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle("Estadísticas Jugador");

        globalSaveInstanceState = savedInstanceState;
        // A fresh creation fetches at once; after recreation, onActivityCreated decides whether
        // the saved list is enough.
        if (savedInstanceState == null) {
            asyncTask = new LoadData();
            asyncTask.execute();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ArrayList and HashMap are Serializable, so all rows go into the Bundle as one value.
        outState.putSerializable("ArrayList", dataList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Starts a fetch only when onCreateView started none and there was no saved state.
        if (asyncTask == null && globalSaveInstanceState == null) {

            asyncTask = new LoadData();
            asyncTask.execute();

        } else {

            if (savedInstanceState != null) {

                nombre_equipo = ((MainActivity) getActivity()).getSupportActionBar().getSubtitle().toString();
                dataList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");

                // An empty saved list, for example because the earlier fetch returned no rows,
                // triggers a new fetch instead of showing an empty list.
                if (dataList.size() > 0) {

                    populateInformation();

                } else {

                    asyncTask = new LoadData();
                    asyncTask.execute();

                }

            }

        }

    }

    /**
     * Fetches the statistics on a background thread and appends one map per result entry straight
     * to the fragment's dataList; its parameters and its result are not used.
     */
    class LoadData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(url);
            System.out.println("URL" + url);

            // On a null reply no rows are added, and onPostExecute still shows the header with an
            // empty list.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    int success = jsonObj.getInt(TAG_SUCCESS);

                    // Any success value other than 1 leaves dataList unchanged.
                    if (success == 1) {

                        estadisticas = jsonObj.getJSONArray(TAG_RESULT);

                        // A missing field in an entry throws JSONException, which ends the loop;
                        // rows added before it stay in dataList.
                        for (int i = 0; i < estadisticas.length(); i++) {

                            JSONObject c = estadisticas.getJSONObject(i);

                            String jornada = c.getString(TAG_JORNADA);
                            String contra = c.getString(TAG_CONTRA);
                            String goles = c.getString(TAG_GOLES);
                            String auto_goles = c.getString(TAG_AUTO_GOLES);
                            String amarillas = c.getString(TAG_AMARILLAS);
                            String rojas = c.getString(TAG_ROJAS);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TAG_JORNADA, jornada);
                            map.put(TAG_CONTRA, contra);
                            map.put(TAG_GOLES, goles);
                            map.put(TAG_AUTO_GOLES, auto_goles);
                            map.put("autogoles", auto_goles); // the key ListAdapterGolesJugador reads
                            map.put(TAG_AMARILLAS, amarillas);
                            map.put(TAG_ROJAS, rojas);

                            dataList.add(map);

              }

           }

       }catch (final JSONException e) {
                     e.printStackTrace();
        }

      }

        return null;
    }

        @Override
        protected void onPostExecute(String result) {
            // Skips cancelled tasks and returns when the fragment is detached, because
            // populateInformation needs the activity to build the adapter.
            if(!isCancelled()) {

                if(getActivity() == null){

                    return;

                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Updating parsed JSON data into ListView
                        populateInformation();
                    }
                });

            }

        }

    }

    /**
     * Reads only fields, so it can run after either a fetch or a restore and simply rebinds
     * whatever dataList holds at that moment.
     */
    public void populateInformation(){

        nombre_jugador_tv.setText(nombre_jugador);
        nombre_equipo_tv.setText(nombre_equipo_actual);
        fecha_nac_tv.setText(fecha_nac);
        fecha_reg_tv.setText(fecha_reg);
        estado_tv.setText(estado);

        if(byteArrayFoto != null) {

            Bitmap bmp = BitmapFactory.decodeByteArray(byteArrayFoto, 0, byteArrayFoto.length);
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, blob);
            System.out.println("JUGADOR: byteArrayFoto  not null");

            foto_jugador.setImageBitmap(bmp);

        }else{

            System.out.println("JUGADOR: byteArrayFoto  null");
            foto_jugador.setImageResource(R.drawable.default_player);

        }


        // The key array and the view-id array are parallel: each key's value goes into the view at
        // the same index, for example TAG_GOLES into R.id.goles.
        ListAdapterGolesJugador adapter = new ListAdapterGolesJugador(
                getActivity(), dataList,
                R.layout.jugador_estadisticas_layout, new String[]{
                TAG_JORNADA, TAG_CONTRA, TAG_GOLES,
                TAG_AUTO_GOLES, TAG_AMARILLAS, TAG_ROJAS}, new int[]{
                R.id.jornada, R.id.contra,
                R.id.goles, R.id.autogoles, R.id.amarillas, R.id.rojas});

        list.setAdapter(adapter);

    }

}
