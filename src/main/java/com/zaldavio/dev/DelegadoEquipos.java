/*
 * Shows one delegate's teams in a list. The delegate id from the fragment arguments is appended to
 * the web service URL, and an AsyncTask fetches it with the stored bearer token. The JSON result
 * becomes one map per team in equiposList. The background step only fills equiposList;
 * onPostExecute then runs on the UI thread and binds that list to the ListView, so the list must
 * exist before execute is called. Tapping a row opens TabEquipo for that team in the activity's
 * container and adds it to the back stack.
 */
package com.zaldavio.dev;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelegadoEquipos extends Fragment {
    ListView list;

    public static final String MyPREFERENCES = "MyPrefs";

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_INFORMATION = "result";

    private static final String TAG_ID_EQUIPO = "id_equipo";
    private static final String TAG_NOMBRE_EQUIPO = "nombre_equipo";
    private static final String TAG_NOMBRE_LIGA = "liga_equipo";
    private static final String TAG_FOTO_EQUIPO = "foto_equipo";

    ArrayList<HashMap<String, String>> equiposList;

    JSONArray resultJason = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.list_layout_no_header, container, false);

        list=(ListView)view.findViewById(R.id.listView);

        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle("Mis Equipos");

        Bundle bundle = this.getArguments();
        // The fragment must be created with arguments holding "id_delegado"; without arguments,
        // getArguments returns null and this line throws.
        String strId = bundle.getString("id_delegado");

        // The list is created before the task starts, since the background work fills it.
        equiposList = new ArrayList<HashMap<String, String>>();

        // The URL is the webserviceurl string resource followed by "equiposdelegadodetalle/" and
        // the delegate id, e.g. base + "equiposdelegadodetalle/12".
        new HTTPAsyncTask().execute(getResources().getString(R.string.webserviceurl) + "equiposdelegadodetalle/" +strId);

        return view;
    }

    private String HttpGet(String myUrl) throws IOException, JSONException {
        URL url = new URL(myUrl);

        // sharedpreferences guardo el auth_token del usuario loggeado
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        // When no token is saved, the default null is used and the header below is sent as "Bearer
        // null".
        String auth_token = sharedpreferences.getString("delegado_token",null);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Authorization", "Bearer " + auth_token);
        conn.connect();
        int responseCode = conn.getResponseCode();

        // Any status other than 200 skips parsing and still returns "", leaving equiposList empty,
        // so the list shows no rows.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream is = conn.getInputStream();

            BufferedReader reader = new BufferedReader(new
                    InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();

            JSONObject json = new JSONObject(buffer.toString());
            // getInt throws JSONException when "success" is missing or not numeric; doInBackground
            // catches it and returns "Error!".
            int success = json.getInt(TAG_SUCCESS);

            // Checking for SUCCESS TAG
            if (success == 1) {
                String TEST_TRACE = "TEST_TRACE: ";
                System.out.println(TEST_TRACE +"seccess");

                // Got Success confirmation
                // Parsing json array response
                // loop through each json object
                resultJason = json.getJSONArray(TAG_INFORMATION);
                // Each element of "result" needs all four keys; a missing key throws JSONException
                // and ends the loop, while the maps already added stay in equiposList.
                for (int i = 0; i < resultJason.length(); i++) {

                    JSONObject equipoJson = resultJason.getJSONObject(i);
                    String idEquipo = equipoJson.getString(TAG_ID_EQUIPO);
                    String nombreEquipo = equipoJson.getString(TAG_NOMBRE_EQUIPO);
                    String nombreLiga = equipoJson.getString(TAG_NOMBRE_LIGA);
                    String foto = equipoJson.getString(TAG_FOTO_EQUIPO);

                    HashMap<String, String> equipos = new HashMap<String, String>();

                    // adding each child node to HashMap key => value
                    equipos.put(TAG_ID_EQUIPO, idEquipo);
                    equipos.put(TAG_NOMBRE_EQUIPO, nombreEquipo);
                    equipos.put(TAG_NOMBRE_LIGA, nombreLiga);
                    equipos.put(TAG_FOTO_EQUIPO, foto);

                    // adding equipo to list
                    equiposList.add(equipos);
                }
            }

        }

        // onPostExecute never reads this return value and renders whatever equiposList holds, so
        // every outcome of HttpGet ends in the same rendering step.
        return "";
    }

    private class HTTPAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... data) {
            try {
                // Only data[0] is used, matching the single URL passed to execute.
                return HttpGet(data[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid." +
                        e.getMessage();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return "Error!";
        }
        //onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            // A fragment that has left its activity has no context for the adapter.
            if (getActivity() == null) {
                return;
            }
            // The from and to arrays pair by position: nombre_equipo goes to R.id.nombre_equipo,
            // liga_equipo to R.id.nombre_liga and id_equipo to R.id.id_equipo. The photo value is
            // stored in each map but is not part of this mapping.
            ListAdapter adapter = new ListAdapterDelegadoEquipos(
                    DelegadoEquipos.this.getActivity(), equiposList,
                    R.layout.delegado_equipos_list_layout,
                    new String[] { TAG_NOMBRE_EQUIPO, TAG_NOMBRE_LIGA, TAG_ID_EQUIPO}, new int[] {
                    R.id.nombre_equipo, R.id.nombre_liga, R.id.id_equipo
            });

            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                    TextView id_equipo = (TextView) view.findViewById(R.id.id_equipo);
                    TextView nombre_equipo = (TextView) view.findViewById(R.id.nombre_equipo);

                    Bundle bundle = new Bundle();
                    // The team id is read back from the row's id_equipo TextView and parsed as an
                    // int, so that view must show the numeric id from the JSON; non-numeric text
                    // throws NumberFormatException.
                    bundle.putInt("id", Integer.parseInt(id_equipo.getText().toString()));
                    bundle.putString("name", nombre_equipo.getText().toString());
                    bundle.putBoolean("bMenuEnable", false);

                    Fragment equipo = new TabEquipo();
                    equipo.setArguments(bundle); //add bundle to fragment
                    // replace swaps the fragment shown in R.id.containerView, and
                    // addToBackStack(null) lets the back button return to this list.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.containerView, equipo).addToBackStack(null).commit();
                }
            });
        }
    }
}
