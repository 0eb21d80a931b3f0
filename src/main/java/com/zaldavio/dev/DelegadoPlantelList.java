/*
 * Shows the active roster of one team as a list and lets a delegate act on a tapped player
 * according to the tipo_operacion argument: confirm and post a removal or a deletion to the web
 * service, or open the player edit form. LoadData fetches the roster JSON off the UI thread,
 * copies each player into a map and hands the list to populateInformation, which binds it and
 * installs the click handler. The asyncTask field links the lifecycle methods: it is non-null
 * while a load is running or after a load was cancelled, and null once rows were handed over. That
 * decides whether onResume restarts a load and whether onSaveInstanceState stores the list. A
 * confirmed action runs HTTPAsyncTask, which builds the body from the last tapped row, sends it
 * with the stored token, shows the server message and pops the back stack.
 */
package com.zaldavio.dev;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelegadoPlantelList extends Fragment {

    /**
     * Static, so it is shared by every instance of this fragment. onCreateView sets it before any
     * load starts and LoadData reads it; for team 7 it is the service base followed by
     * plantelactivo/7.
     */
    private static String url_plantel_equipo;
    public static final String MyPREFERENCES = "MyPrefs";
    // ids
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PLANTEL = "plantel_equipo";
    private static final String TAG_NOMBRE = "nombre";
    private static final String TAG_POSICION = "posicion";
    private static final String TAG_FOTO = "foto";
    private static final String TAG_ID_JUGADOR = "id_jugador";
    private static final String TAG_TIPO_JUGADOR = "tipo_jugador";

    /**
     * Values the caller passes as the tipo_operacion argument; the click handler compares against
     * them to choose what a tap does.
     */
    private static final int MODIFICAR_JUGADOR = 0;
    private static final int BAJA_JUGADOR = 1;
    private static final int ELIMINAR_JUGADOR = 2;

    /**
     * Codes written into the POST body in place of the argument values: argument 1 is sent as 3
     * and argument 2 as 4, while edit mode posts nothing.
     */
    private static final int OPERACION_BAJA_JUGADOR = 3;
    private static final int OPERACION_ELIMINAR_JUGADOR = 4;

    private ProgressDialog pDialog;

    /**
     * Set from the tapped row on every click and read again by buidJsonObject when the request is
     * built, so they always refer to the most recently tapped row.
     */
    TextView nombre_jugador;
    TextView id_jugador;

    // arrayList para guardar el plantel generado.
    ArrayList<HashMap<String, String>> equipo_plantel_List;
    // json array globals to get info from JSON
    JSONArray plantelJsonArray = null;
    /**
     * Null before any load starts and again after a load delivers its rows. Non-null while a load
     * is running, or after onPause cancelled it.
     */
    LoadData asyncTask;
    /**
     * Holds the bundle onCreateView received; onActivityCreated starts a load only when both this
     * and asyncTask are null.
     */
    Bundle globalSaveInstanceState;

    ListView list;

    //Variables globales
    private String titulo_operacion;
    private int id_equipo;
    private int tipo_operacion;
    /**
     * Set to 1 after a successful parse but never read.
     */
    private int isDataLoaded = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if(savedInstanceState != null)
        {
            // onCreateView assigns a new empty list after this runs, so the list shown on
            // recreation is the one onActivityCreated reads back from the same key.
            equipo_plantel_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.list_layout_no_header, container, false);
        // equipo_plantel_List init
        equipo_plantel_List = new ArrayList<HashMap<String, String>>();
        list = (ListView) rootView.findViewById(R.id.listView);



        // The caller must supply the arguments; without them bundle is null and the next line
        // throws. An absent int key reads as 0, which for tipo_operacion selects edit mode.
        Bundle bundle = this.getArguments();
        //Obtenemos informacion del bundle
        this.id_equipo = bundle.getInt("id_equipo");
        this.tipo_operacion = bundle.getInt("tipo_operacion");
        this.titulo_operacion = bundle.getString("titulo_operacion");


        url_plantel_equipo = getResources().getString(R.string.webserviceurl)+"plantelactivo/"+id_equipo;

        globalSaveInstanceState = savedInstanceState;

        // A fresh start loads from the server; after recreation the saved list is reused instead,
        // unless the state was saved before a load finished.
        if(savedInstanceState == null || !savedInstanceState.containsKey("ArrayList"))
        {
            asyncTask = new LoadData();
            asyncTask.execute();
        }


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling keeps the rows from being handed over. The dialog is closed here because a
        // cancelled AsyncTask gets onCancelled instead of onPostExecute, so its own dismiss never
        // runs.
        if(asyncTask != null)
            asyncTask.cancel(true);
        if (pDialog != null)
            pDialog.dismiss();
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a fresh start onCreateView has already begun a load, so neither branch runs. On
        // recreation with a saved list, the list is read back and shown without a request. On
        // recreation without one, onCreateView started a new load and the bundle has no key.
        if (asyncTask == null && globalSaveInstanceState == null) {
            asyncTask = new LoadData();
            asyncTask.execute();
        }else if (savedInstanceState != null && savedInstanceState.containsKey("ArrayList")){
            equipo_plantel_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
            populateInformation();
        }
    }

    /**
     * Must run on the main thread, and only after equipo_plantel_List holds the finished rows,
     * because it builds a new adapter over that list on each call.
     */
    public void populateInformation()
    {
        // Keys and view ids pair up by position, so the player id goes to R.id.id_jugador, the
        // view the click handler reads the id back from. foto is kept in each map but not bound.
        ListAdapter adapter = new ListAdapterJugador(
                getActivity(), equipo_plantel_List,
                R.layout.delegado_equipo_plantel_layout, new String[]{TAG_NOMBRE,
                TAG_POSICION,TAG_ID_JUGADOR,TAG_TIPO_JUGADOR}, new int[]{R.id.nombre_jugador,
                R.id.posicion_jugador,R.id.id_jugador,R.id.tipo_jugador});
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // getting values from selected ListItem
                nombre_jugador = (TextView) view.findViewById(R.id.nombre_jugador);
                id_jugador = (TextView)view.findViewById(R.id.id_jugador);

                // Chosen by the argument given at creation. A value other than 0, 1 or 2 makes a
                // tap do nothing.
                if (tipo_operacion==ELIMINAR_JUGADOR){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setCancelable(true);

                    // Setting Dialog Title
                    alertDialog.setTitle("Notificaciones");

                    // Setting Dialog Message
                    alertDialog.setMessage("¿Deseas eliminar al jugador "+nombre_jugador.getText()+" ?");


                    // Only the positive button sends. The URL is the service base plus
                    // eliminarjugador, and the body comes from the row just tapped.
                    alertDialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Enviamos la operacion al servidor
                            new HTTPAsyncTask().execute(getResources().getString(R.string.webserviceurl)+
                                    "eliminarjugador");
                        }
                    });

                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // Showing Alert Message
                    alertDialog.create().show();
                }
                else if (tipo_operacion == BAJA_JUGADOR)
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setCancelable(true);

                    // Setting Dialog Title
                    alertDialog.setTitle("Notificaciones");

                    // Setting Dialog Message
                    alertDialog.setMessage("¿Deseas dar de baja al jugador "+nombre_jugador.getText()+" ?");


                    alertDialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            //Enviamos la operacion al servidor
                            new HTTPAsyncTask().execute(getResources().getString(R.string.webserviceurl)+"bajajugador");
                        }
                    });

                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    alertDialog.create().show();
                }
                else if (tipo_operacion == MODIFICAR_JUGADOR)
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_equipo",id_equipo);
                    // The id text must parse as a decimal integer, or parseInt throws
                    // NumberFormatException on the main thread.
                    bundle.putInt("id_jugador",Integer.parseInt(id_jugador.getText().toString()));
                    bundle.putString("titulo_operacion","Seleccionar Jugador a Modificar");
                    bundle.putInt("tipo_operacion", MODIFICAR_JUGADOR);
                    DelegadoModificarJugador fragmentModificar = new DelegadoModificarJugador();
                    fragmentModificar.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // On the back stack, so leaving the form returns to this roster.
                    fragmentTransaction.replace(R.id.containerView,fragmentModificar).addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
    }

    /**
     * Runs on the HTTPAsyncTask background thread and returns the message field of the JSON reply.
     * An I/O failure, or an error status with no body, throws IOException. A reply that is not
     * JSON, or that lacks message, throws JSONException.
     */
    private String HttpPost(String myUrl) throws IOException, JSONException {
        String result = "";

        URL url = new URL(myUrl);

        //obtenemos el token jwt mediente shared Preferences
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String token = sharedpreferences.getString("delegado_token",null);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Headers are set before setPostRequestContent because opening the body stream connects
        // the request, after which HttpURLConnection rejects changes to request properties.
        conn.setRequestMethod("POST");
        //add HTTP headers
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Authorization","Bearer "+token);

        //send the POST out
        setPostRequestContent(conn, buidJsonObject());
        conn.connect();

        //read the response
        InputStream responseStream = null;
        // Any status other than 200 reads the error stream, so a 4xx or 5xx reply that has a JSON
        // body still yields its message.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            responseStream = conn.getErrorStream();
        else
            responseStream = conn.getInputStream();
        // An error reply without a body has no stream to read.
        if (responseStream == null)
            throw new IOException("HTTP " + conn.getResponseCode());

        BufferedReader br = new BufferedReader( new InputStreamReader(responseStream));
        StringBuffer response = new StringBuffer();
        String line;
        // readLine drops the line breaks, so a reply spread over several lines is parsed as one
        // joined string, which JSON allows.
        while ((line = br.readLine()) != null)
            response.append(line);

        br.close();

        result = response.toString();

        //parse the json
        JSONObject jObj = new JSONObject(result);
        result = jObj.getString("message");

        return result;
    }

    /**
     * Takes the player id from the last tapped row's TextView and the delegate id from
     * preferences, using "0" when none is stored. Each key is added once to a new object, so
     * accumulate acts like put.
     */
    private JSONObject buidJsonObject() throws JSONException {

        SharedPreferences sharedpreferences = getContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        JSONObject jsonObject = new JSONObject();

        jsonObject.accumulate("id_jugador",this.id_jugador.getText());
        jsonObject.accumulate("id_delegado",sharedpreferences.getString("delegado_id","0"));
        jsonObject.accumulate("id_equipo",this.id_equipo);

        System.out.println("Tipo operacion:"+this.tipo_operacion);

        // Edit mode adds no tipo_operacion key. This method is reached only through the removal
        // and deletion confirmations.
        if (this.tipo_operacion == BAJA_JUGADOR)
        {
            jsonObject.accumulate("tipo_operacion", OPERACION_BAJA_JUGADOR);
        }
        else if (this.tipo_operacion == ELIMINAR_JUGADOR)
        {
            jsonObject.accumulate("tipo_operacion", OPERACION_ELIMINAR_JUGADOR);
        }

        return jsonObject;
    }

    private void setPostRequestContent(HttpURLConnection conn,
                                       JSONObject jsonObject) throws IOException {

        // setDoOutput must come before getOutputStream. The JSON body is also written to the log
        // at info level under the MainActivity class name.
        conn.setDoOutput(true);
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(jsonObject.toString());
        Log.i(MainActivity.class.toString(), jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();
    }

    /**
     * Whatever string doInBackground returns is shown as a toast. For an IOException a fixed text
     * replaces any server message.
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try{

                // Only the first URL is used, and each caller passes exactly one.
                return HttpPost(urls[0]);
            }catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }catch (JSONException e) {
                e.printStackTrace();
                return "Error al registrar la operación, favor de contactar a la liga!";
            }
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // Nothing to show or go back from once the fragment has left its activity.
            if (getActivity() == null)
                return;
            Toast.makeText(getActivity().getBaseContext(), result,
                    Toast.LENGTH_LONG).show();
            // Pops the top of the back stack right after the toast, whether the operation
            // succeeded or failed.
            getFragmentManager().popBackStackImmediate();
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * An AsyncTask can execute only once, so a cancelled load is replaced by a new instance in
     * onResume rather than run again.
     */
    class LoadData extends AsyncTask<String, String, String> {

        // Filled off the UI thread and handed to equipo_plantel_List in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        /**
         * Before starting background thread
         * Show Progress Dialog
         **/
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando datos...");
            pDialog.setIndeterminate(false);
            // The user cannot close it by tapping outside or going back; only onPause and
            // onPostExecute dismiss it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /** Getting the team roster from the web service **/
        protected String doInBackground(String... args) {
            // Getting JSON from URL
            HttpHandler httpHandler = new HttpHandler();
            String jsonString = httpHandler.makeServiceCall(url_plantel_equipo);

            // A null reply ends the task with no rows, and onPostExecute still hands over and
            // shows the empty list.
            if (jsonString == null)
                return null;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
                int success = jsonObject.getInt(TAG_SUCCESS);
                // Any success value other than 1 also leaves rows empty.
                if (success == 1) {
                    // Written from the background thread; only this loop reads it.
                    plantelJsonArray = jsonObject.getJSONArray(TAG_PLANTEL);

                    //recorremos el json array
                    for (int i = 0; i < plantelJsonArray.length(); i++) {
                        // If parsing fails part way, for instance when the third of five players
                        // lacks foto, rows keeps the first two, and those are still shown.
                        JSONObject c = plantelJsonArray.getJSONObject(i);
                        //obtenemos la información necesaria del jugador
                        String nombre = c.getString(TAG_NOMBRE);
                        String posicion = c.getString(TAG_POSICION);
                        String foto = c.getString(TAG_FOTO);
                        String id_jugador = c.getString(TAG_ID_JUGADOR);
                        String tipo_jugador = c.getString(TAG_TIPO_JUGADOR);

                        // creamos un hashmap para agregar los datos del jugador a la lista del plantel
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_NOMBRE, nombre);
                        map.put(TAG_POSICION, posicion);
                        map.put(TAG_FOTO,foto);
                        map.put(TAG_ID_JUGADOR,id_jugador);
                        map.put(TAG_TIPO_JUGADOR,tipo_jugador);
                        //Agregamos la informacion del jugador a la lista del plantel.
                        rows.add(map);
                    }
                    //Si llegamos hasta aqui la informacion se cargo
                    isDataLoaded = 1;
                }
            } catch (JSONException e) {
                // The error is only printed. The task finishes normally and hands over whatever
                // rows it collected.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String result) {
            // dismiss the dialog
            pDialog.dismiss();
            if (isCancelled()) {
                return;
            }
            // A task that finishes after the fragment has left its activity drops its rows and
            // leaves asyncTask set.
            if (getActivity() == null)
                return;
            // Assigned on the main thread, so populateInformation never sees a list that is still
            // being filled.
            equipo_plantel_List = rows;
            // Marks the load as delivered: from now on onSaveInstanceState stores the list and
            // onResume no longer restarts a load.
            asyncTask = null;
            // onPostExecute already runs on the main thread, so runOnUiThread runs this at once.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    populateInformation();
                }
            });
        }
    }
}
