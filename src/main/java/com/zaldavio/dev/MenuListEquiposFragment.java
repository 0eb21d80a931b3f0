/*
 * Shows the teams of one league, fetched from the web service by the league id passed in the
 * fragment arguments. A tap on a row adds the team to the favourites kept in shared preferences
 * and opens a TabEquipo screen for it. onCreateView builds the address and starts LoadData unless
 * saved state already holds rows; LoadData parses the reply, hands the rows to equipo_List and
 * calls populateInformation, which binds the adapter and the click handler. When the tap saves a
 * new favourite, a dialog asks about notifications; "Si" writes a local database record and, if a
 * token and an arn are stored, starts RegisterDeviceTokenDB before replacing the screen.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuListEquiposFragment extends Fragment {

    /**
     * Static, so every instance shares it; each onCreateView overwrites it with its own league id,
     * and LoadData reads it on the background thread.
     */
    private static String url;

    private static final String TAG_NOMBRE = "nombre_equipo";
    private static final String TAG_ID = "id_equipo";
    private static final String TAG_TOKEN = "token";
    private static final String TAG_ARN = "arn";

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_EQUIPOS = "equipos";

    private ProgressDialog pDialog;
    ListView list;

    public static final String MyPREFERENCES = "MyPrefs";

    /**
     * Preference key for the count of saved favourite teams; the entries sit under "Equipo<i>_0"
     * (name) and "Equipo<i>_1" (id), with i running from 1 to that count.
     */
    public static final String NUMERO_EQUIPOS = "numEquipos";

    /**
     * Set to 1 only after a reply with success equal to 1 has been parsed.
     */
    private int isDataLoaded = 0;
    private int id_liga = 0;
    FragmentManager mFragmentManager;

    JSONArray equiposJsonArray = null;

    /**
     * Backs the list adapter; onPostExecute replaces it whole with the loaded rows, and it is
     * written to saved state only when it holds at least one row.
     */
    ArrayList<HashMap<String, String>> equipo_List;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // onCreateView runs after this and replaces the list with an empty one, so the rows
            // actually shown after recreation are the ones reread in onActivityCreated.
            equipo_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.list_layout_no_header, container, false);

        // Starts empty, so state saved before a load finishes holds no rows and the next
        // recreation fetches again.
        equipo_List = new ArrayList<>();

        list = view.findViewById(R.id.listView);
        mFragmentManager = getActivity().getSupportFragmentManager();
        // The league id comes from the "id_liga" argument; for id 7 the address becomes the
        // configured base plus "equipos/7".
        id_liga = getArguments().getInt("id_liga");
        url = getResources().getString(R.string.webserviceurl) + "equipos/" + id_liga;
        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle("Equipos");

        // After recreation the saved list is shown instead of fetching again, so the rows are not
        // loaded twice. State saved before a load handed its rows over holds none.
        if(savedInstanceState == null || !savedInstanceState.containsKey("ArrayList")) {
            new LoadData().execute();
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closed while its window is still there; a load that ends later finds it closed.
        if (pDialog != null)
            pDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // A league with no teams is never saved, so each recreation fetches it again.
        if (!equipo_List.isEmpty())
            state.putSerializable("ArrayList", equipo_List);

    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // This runs after onCreateView, so the saved rows restored here override the empty list
        // made there and are bound without a network call.
        if(state != null && state.containsKey("ArrayList")) {

            equipo_List = (ArrayList<HashMap<String, String>>) state.getSerializable("ArrayList");
            populateInformation();

        }
    }

    /**
     * Fetches the league's teams, appends each id and name pair to its rows, then hands them to
     * equipo_List and fills the list view.
     */
    class LoadData extends AsyncTask<String, String, String> {

        // Filled off the UI thread and handed to equipo_List in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the background work starts; it cannot be cancelled
            // by the user, so it stays up until onPostExecute or onPause closes it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando datos...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(url);

            // When the call gives null, rows stays empty and onPostExecute binds a list with no
            // items.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // A missing "success" key throws JSONException, which is caught below; any
                    // value other than 1 leaves rows empty.
                    int success = jsonObj.getInt(TAG_SUCCESS);

                    if (success == 1) {
                        equiposJsonArray = jsonObj.getJSONArray(TAG_EQUIPOS);
                        // For a reply such as
                        // {"success":1,"equipos":[{"id_equipo":"3","nombre_equipo":"X"}]}, one row
                        // {id_equipo: "3", nombre_equipo: "X"} is added; each map uses the same
                        // keys that populateInformation binds.
                        for (int i = 0; i < equiposJsonArray.length(); i++) {
                            JSONObject c = equiposJsonArray.getJSONObject(i);

                            String id = c.getString(TAG_ID);
                            String nombre = c.getString(TAG_NOMBRE);

                            HashMap<String, String> equipos = new HashMap<>();

                            equipos.put(TAG_ID, id);
                            equipos.put(TAG_NOMBRE, nombre);

                            rows.add(equipos);
                        }

                        isDataLoaded = 1;
                    }
                } catch (JSONException e) {
                    // A parse error part way through keeps the rows already added, so a partial
                    // list can still be shown.
                    e.printStackTrace();
                }

            }

            // The result is not used; onPostExecute takes the rows from the rows field.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the activity check so the dialog never stays on screen when the
            // fragment has detached; onPause has already closed it when the screen went away.
            pDialog.dismiss();

            // getActivity returns null once the fragment has detached; the loaded rows are then
            // dropped.
            if (getActivity() == null) {
                return;
            } else {
                equipo_List = rows;
                // onPostExecute already runs on the UI thread, and runOnUiThread runs the task at
                // once when called from that thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populateInformation();
                    }
                });
            }
        }
    }

    /**
     * Sends the device token, the arn, the league id and the team id to the server's
     * "registratokendb" path as path segments. The reply is only parsed; nothing is handed back,
     * and onPostExecute does nothing.
     */
    class RegisterDeviceTokenDB extends AsyncTask<Void, Void, Void> {

        String token;
        String id_liga;
        String id_equipo;
        String arn;
        /**
         * This field shadows the fragment's static url, so doInBackground here requests the
         * registration address, not the teams list.
         */
        String url;

        public RegisterDeviceTokenDB(String token, String arn, String id_liga, String id_equipo) {
            super();
            this.token = token;
            this.id_liga = id_liga;
            this.id_equipo = id_equipo;
            this.arn = arn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // building the registration URL here, on the UI thread: the caller replaces this
            // fragment right after execute(), and a detached fragment has no resources to read
            url = getResources().getString(R.string.webserviceurl) + "registratokendb/" + this.id_liga +
                    "/" + this.id_equipo + "/" + this.token + "/" + this.arn;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Only the league and team segments are logged, not the token or the arn.
            Log.d("test", "Saved url:  registratokendb/" + this.id_liga + "/" + this.id_equipo);

            HttpHandler requestHandler = new HttpHandler();
            String requestResult = requestHandler.makeServiceCall(url);

            if (requestResult != null) {
                try {
                    JSONObject result = new JSONObject(requestResult);
                    // The success value is read and discarded; a missing key only prints a stack
                    // trace.
                    result.getInt(TAG_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Scans the stored favourites from 1 to the count, reading each name and id. If any stored id
     * equals id_equipo, it shows a toast and returns false without writing. Otherwise it writes
     * the team at index count + 1 and bumps the count. Example: with a count of 2 and a new id 5,
     * it writes Equipo3_0 = name and Equipo3_1 = "5", sets the count to 3, and returns true.
     */
    private boolean saveEquipo(String nombre, int id_equipo) {

        int j;
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Reused on each pass of the scan, then overwritten with the new entry.
        String equipo[] = new String[2];

        int numEquipos = sharedPreferences.getInt(NUMERO_EQUIPOS, 0);

        for (int i = 1; i <= numEquipos; i++) {

            for (j = 0; j < 2; j++) {
                equipo[j] = sharedPreferences.getString("Equipo" + i + "_" + j, null);
            }
            // Each stored id entry must parse as an integer for this comparison.
            if (Integer.parseInt(equipo[1]) == id_equipo) {
                Toast.makeText(getActivity(), nombre + " ya es parte de los equipos favoritos", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        equipo[0] = nombre;
        equipo[1] = id_equipo + "";

        for (j = 0; j < 2; j++)
            editor.putString("Equipo" + (numEquipos + 1) + "_" + j, equipo[j]);

        editor.putInt(NUMERO_EQUIPOS, numEquipos + 1);
        // commit writes synchronously, so the entry is stored before the click handler refreshes
        // the navigation menu.
        editor.commit();

        return true;
    }

    /**
     * Binds equipo_List to the list with a plain SimpleAdapter that maps the id and the name to
     * two TextViews in each row, and installs the tap handler. It must run on the UI thread, after
     * onCreateView has set list.
     */
    public void populateInformation() {

        // Read here so the "Si" handler can look up the stored token and arn later.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Populating List with ids and names
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), equipo_List,
                R.layout.menu_equipos_list_layout, new String[]{TAG_ID, TAG_NOMBRE
        }, new int[]{R.id.menu_id_equipo, R.id.menu_nombre_equipo});

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The id and the name are read back from the row's TextViews, not from equipo_List
                // by position, so the id text must parse as an integer.
                final TextView nombreEquipo = (TextView) view.findViewById(R.id.menu_nombre_equipo);
                final TextView idEquipo = (TextView) view.findViewById(R.id.menu_id_equipo);

                // The team is saved before the dialog appears, so it stays a favourite whatever
                // the user answers.
                boolean res = saveEquipo(nombreEquipo.getText().toString(), Integer.parseInt(idEquipo.getText().toString()));
                ((MainActivity)getActivity()).populateNavigationMenu();

                Bundle args = new Bundle();

                // TabEquipo receives the team id, its name and the menu flag set to true.
                args.putInt("id", Integer.parseInt(idEquipo.getText().toString()));
                args.putString("name", nombreEquipo.getText().toString());
                args.putBoolean("bMenuEnable", true);

                final TabEquipo tabEquipos = new TabEquipo();

                tabEquipos.setArguments(args);

                AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
                builder.setCancelable(true);
                builder.setTitle("Notificaciones");
                builder.setMessage("¿Deseas recibir notificaciones para este equipo?");

                builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.d("test", "updateing Id liga es  " + id_liga);
                        // The record is built from the row's name and id, with this fragment's
                        // league id converted to text.
                        NotificationEquipoLiga not = new NotificationEquipoLiga(nombreEquipo.getText().toString(),
                                idEquipo.getText().toString(), "1","0", id_liga +"", "0");
                        // The database helper is opened and closed on each "Si" answer.
                        DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());


                        db.createNotificationEquipo(not);

                        db.closeDB();


                        // The text "null" is the default, meaning the key is absent; registration
                        // runs only when both values are stored.
                        String token = sharedPreferences.getString("token", "null");
                        String arn = sharedPreferences.getString("arn", "null");

                        if (token.compareTo("null") == 0 || arn.compareTo("null") ==0 ) {
                            // skipping cloud messaging registration since we don't have the two parameters
                        } else {
                            // executing cloud messaging registration
                            Log.d("test", "Saved Seind info to server arn load:  ");

                            new RegisterDeviceTokenDB(token, arn, id_liga + "", idEquipo.getText().toString()).execute();
                        }

                        // Neither button adds the replacement to the back stack.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, tabEquipos).commit();

                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, tabEquipos).commit();
                    }
                });

                // The dialog appears only when the team was newly saved; for a team that is
                // already a favourite, the toast has been shown and the screen opens at once.
                if (res) {
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, tabEquipos).commit();

            }
        });
    }
}
