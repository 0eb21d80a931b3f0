/*
 * Lists the leagues fetched from the web service and acts on a tap according to the "calledFrom"
 * argument. With "Ligas", the tap saves the league as a favourite, may register the device with
 * the server, asks about notifications and opens TabLiga with its menu enabled. With "Todas", it
 * opens TabLiga with the menu disabled, and any other value opens MenuListEquiposFragment for the
 * tapped league. onCreateView starts LoadData unless saved state holds rows; LoadData fills
 * ligas_List and calls populateInformation, which binds MenuListAdapter with calledFrom so the row
 * icons match the mode.
 */
package com.zaldavio.dev;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuListLigasFragment extends Fragment {

    /**
     * Static and shared by every instance; onCreateView sets it and LoadData reads it on the
     * background thread.
     */
    private static String url_ligas;

    private static final String TAG_NOMBRE = "nombre";
    private static final String TAG_ID = "id_liga";
    private static final String TAG_TOKEN = "token";
    private static final String TAG_ARN = "arn";

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_LIGAS = "ligas";

    private ProgressDialog pDialog;
    ListView list;

    FragmentManager mFragmentManager;

    public static final String MyPREFERENCES = "MyPrefs";

    /**
     * Preference key for the count of saved favourite leagues; the entries sit under "Liga<i>_0"
     * (name) and "Liga<i>_1" (id), with i running from 1 to that count.
     */
    public static final String NUMERO_LIGAS = "numLigas";

    /**
     * Taken from the "calledFrom" argument; it picks both the row icon in MenuListAdapter and what
     * a tap does.
     */
    String calledFrom;

    /**
     * Set to 1 only after a reply with success equal to 1 has been parsed.
     */
    private int isDataLoaded = 0;

    JSONArray ligasJsonArray = null;

    /**
     * Backs the adapter; onPostExecute replaces it whole, and it is saved to state only when
     * non-empty.
     */
    ArrayList<HashMap<String, String>> ligas_List;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // onCreateView then replaces the list with an empty one; the saved rows that are shown
            // are the ones reread in onActivityCreated.
            ligas_List = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.list_layout_no_header, container, false);

        // Starts empty, so state saved before a load finishes holds no rows and a later recreation
        // fetches again.
        ligas_List = new ArrayList<>();

        list = view.findViewById(R.id.listView);
        // The "calledFrom" argument must be set by the caller; a missing value falls to the branch
        // that opens the teams list.
        calledFrom = getArguments().getString("calledFrom");

        mFragmentManager = getActivity().getSupportFragmentManager();


        url_ligas = getResources().getString(R.string.webserviceurl) + "ligas";


        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle("Seleccionar Categoría");

        // State saved before a load handed its rows over holds none, so it loads again.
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
        // An empty result is never saved, so recreation fetches again.
        if (!ligas_List.isEmpty())
            state.putSerializable("ArrayList", ligas_List);

    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // This runs after onCreateView, so the rows restored here replace the empty list made
        // there and are bound without a network call.
        if(state != null && state.containsKey("ArrayList")) {

            ligas_List = (ArrayList<HashMap<String, String>>) state.getSerializable("ArrayList");
            populateInformation();

        }
    }

    class LoadData extends AsyncTask<String, String, String> {

        // Filled off the UI thread and handed to ligas_List in onPostExecute.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the background work starts; it cannot be cancelled
            // by the user and stays up until onPostExecute or onPause closes it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando datos...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            HttpHandler sh = new HttpHandler();

            String jsonStr = sh.makeServiceCall(url_ligas);

            // A null reply leaves rows empty, and onPostExecute binds a list with no items.
            if (jsonStr == null) return null;

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // A missing "success" key throws JSONException, which is caught below; any value
                // other than 1 leaves rows empty.
                int success = jsonObj.getInt(TAG_SUCCESS);

                if (success == 1) {
                    ligasJsonArray = jsonObj.getJSONArray(TAG_LIGAS);
                    // For a reply such as {"success":1,"ligas":[{"id_liga":"4","nombre":"A"}]},
                    // one row {id_liga: "4", nombre: "A"} is added, keyed as populateInformation
                    // binds it.
                    for (int i = 0; i < ligasJsonArray.length(); i++) {
                        JSONObject c = ligasJsonArray.getJSONObject(i);

                        String id = c.getString(TAG_ID);
                        String nombre = c.getString(TAG_NOMBRE);

                        HashMap<String, String> ligas = new HashMap<>();

                        ligas.put(TAG_ID, id);
                        ligas.put(TAG_NOMBRE, nombre);

                        rows.add(ligas);
                    }

                    isDataLoaded = 1;
                }
            } catch (JSONException e) {
                // A parse error part way through keeps the rows already added.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first so the dialog is closed even when the fragment has detached; onPause
            // has already closed it when the screen went away.
            pDialog.dismiss();

            // getActivity returns null once the fragment has detached; the loaded rows are then
            // dropped.
            if (getActivity() == null) {
                return;
            } else {
                ligas_List = rows;
                // onPostExecute already runs on the UI thread, and runOnUiThread runs the task at
                // once in that case.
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
     * Sends the device token, the arn, the league id and the team id as path segments of the
     * server's "registratokendb" address. Here the address is built in doInBackground from the
     * fragment's resources. The reply is only parsed, and onPostExecute does nothing.
     */
    class RegisterDeviceTokenDB extends AsyncTask<Void, Void, Void> {

        String token;
        String id_liga;
        String id_equipo;
        String arn;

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
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // building the registration URL
            String url = getResources().getString(R.string.webserviceurl) + "registratokendb/" + this.id_liga +
                    "/" + this.id_equipo + "/" + this.token + "/" + this.arn;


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
     * Scans the stored favourite leagues from 1 to the count; a matching id shows a toast and
     * returns false with nothing written. Otherwise it appends the league at index count + 1 and
     * bumps the count; with a count of 0 and id 4, it writes Liga1_0 = name and Liga1_1 = "4" and
     * sets the count to 1. It then starts the server registration when a token and an arn are
     * stored.
     */
    private boolean saveLiga(String nombre, int id_liga) {

        int j;
        SharedPreferences sharedPrefrences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefrences.edit();

        // Reused for each stored entry during the scan, then overwritten with the new league.
        String liga[] = new String[2];

        int numLigas = sharedPrefrences.getInt(NUMERO_LIGAS, 0);

        for (int i = 1; i <= numLigas; i++) {

            for (j = 0; j < 2; j++) {
                liga[j] = sharedPrefrences.getString("Liga" + i + "_" + j, null);
            }
            // Each stored id entry must parse as an integer for this comparison.
            if (Integer.parseInt(liga[1]) == id_liga) {
                Toast.makeText(getActivity(), nombre + " ya es parte de las categorias favoritas", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        liga[0] = nombre;
        liga[1] = id_liga + "";

        for (j = 0; j < 2; j++)
            editor.putString("Liga" + (numLigas + 1) + "_" + j, liga[j]);

        editor.putInt(NUMERO_LIGAS, numLigas + 1);
        // commit writes synchronously, before the token lookup and before the caller refreshes the
        // navigation menu.
        editor.commit();

        // The text "null" is the default, meaning the key is absent; registration needs both
        // values.
        String token = sharedPrefrences.getString("token", "null");
        String arn = sharedPrefrences.getString("arn", "null");

        if (token.compareTo("null") == 0 || arn.compareTo("null") ==0 ) {
            // skipping cloud messaging registration since we don't have the two parameters
        } else {
            // executing cloud messaging registration
            new RegisterDeviceTokenDB(token, arn, liga[1], "0").execute();
        }


        return true;
    }

    /**
     * Binds ligas_List through MenuListAdapter, mapping the id and the name to two TextViews per
     * row, and installs the tap handler. It must run on the UI thread after onCreateView has set
     * list.
     */
    public void populateInformation() {

        // Populating List with ids and names
        MenuListAdapter adapter = new MenuListAdapter(calledFrom, getActivity(), ligas_List,
                R.layout.menu_ligas_list_layout, new String[]{TAG_ID, TAG_NOMBRE
        }, new int[]{R.id.menu_id_liga, R.id.menu_nombre_liga});

        list.setAdapter(adapter);

       list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The id and the name are read from the row's TextViews, so the id text must parse
                // as an integer.
                final TextView nombreLiga = (TextView) view.findViewById(R.id.menu_nombre_liga);
                final TextView idLiga = (TextView) view.findViewById(R.id.menu_id_liga);

                // Both "Ligas" and "Todas" open TabLiga; only "Ligas" saves a favourite and shows
                // the dialog.
                if ("Ligas".equals(calledFrom) || "Todas".equals(calledFrom)) {

                    // The tapped row is tinted before the screen is replaced.
                    view.setBackgroundColor(Color.rgb(76, 180, 219));


                    Bundle args = new Bundle();
                    args.putInt("id_liga", Integer.parseInt(idLiga.getText().toString()));
                    args.putString("name", nombreLiga.getText().toString());

                    // TabLiga gets its menu enabled only in "Ligas" mode.
                    if ("Ligas".equals(calledFrom)) {
                        args.putBoolean("bMenuEnable", true);
                    } else
                        args.putBoolean("bMenuEnable", false);

                    TabLiga tabLiga = new TabLiga();
                    tabLiga.setArguments(args);

                    if ("Ligas".equals(calledFrom)) {

                        // The league is saved, and possibly registered with the server, before the
                        // dialog appears, so it stays a favourite whatever the answer.
                        boolean res = saveLiga(nombreLiga.getText().toString(), Integer.parseInt(idLiga.getText().toString()));
                        ((MainActivity) getActivity()).populateNavigationMenu();


                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(true);
                        builder.setTitle("Notificaciones");
                        builder.setMessage("¿Deseas recibir notificaciones para esta liga?");

                        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                // The record is built from the row's league name and id, with "0"
                                // in the team fields.
                                NotificationEquipoLiga not = new NotificationEquipoLiga("0", "0", "0", nombreLiga.getText().toString(),
                                        idLiga.getText().toString(), "1");
                                // The database helper is opened and closed on each "Si" answer.
                                DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());


                                db.createNotificationLiga(not);

                                db.closeDB();

                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, tabLiga).commit();
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, tabLiga).commit();
                            }
                        });

                        // The dialog appears only for a newly saved league; an existing favourite
                        // has shown its toast and opens at once.
                        if (res) {
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, tabLiga).commit();

                    }

                    // "Todas" opens the league directly, with no saving, registration or dialog.
                    if ("Todas".equals(calledFrom))
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, tabLiga).commit();
                } else {

                    Bundle args = new Bundle();

                    // The teams fragment reads this "id_liga" argument in its onCreateView to
                    // build its address.
                    args.putInt("id_liga", Integer.parseInt(idLiga.getText().toString()));

                    MenuListEquiposFragment newFragment = new MenuListEquiposFragment();
                    newFragment.setArguments(args);
                    // The replacement is not added to the back stack.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerView, newFragment).commit();
                }
            }
        });
    }
}
