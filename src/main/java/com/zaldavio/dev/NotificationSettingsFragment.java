/*
 * Builds the notification settings screen: an on/off switch plus lists of teams and leagues. The
 * switch starts from "arn_status" in "MyPrefs", where the two Firebase services store the token,
 * arn and status. Each tap stores the new status at once and sends it from a background thread to
 * the web service's "updatearn" call. If turning notifications on fails there, the switch goes
 * back off and "0" is stored. Team and league rows come from DatabaseHelper and are bound with
 * ListAdapterNotifEquipoLiga. Each ListView is sized to the summed height of its rows.
 */
package com.zaldavio.dev;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsFragment extends Fragment {

    ListView listaEquipos;
    ListView listaLigas;

    /**
     * Holds one map per row, keyed by the TAG constants below.
     */
    ArrayList<HashMap<String, String>> arrayListEquipo;
    ArrayList<HashMap<String, String>> arrayListLigas;

    private static final String TAG_NOMBRE_EQUIPO = "nombre_equipo";
    private static final String TAG_ID_EQUIPO = "id_equipo";
    private static final String TAG_EQUIPO_NOTIF_ENABLED = "equipo_enabled";

    private static final String TAG_NOMBRE_LIGA = "nombre_liga";
    private static final String TAG_ID_LIGA = "id_liga";
    private static final String TAG_LIGA_NOTIF_ENABLED = "liga_enabled";

    private static final String TAG_TOKEN = "token";
    private static final String TAG_ARN = "arn";
    private static final String TAG_ARN_STATUS = "arn_status";

    /**
     * Every row also carries its database id and its kind, "equipo" or "liga".
     */
    private static final String TAG_ID_ROW = "id_row";
    private static final String TAG_TIPO_ROW = "tipo_row";

    public static final String MyPREFERENCES = "MyPrefs";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notifications_settings_layout, container, false);

        listaEquipos = (ListView) rootView.findViewById(R.id.listEquipos);
        listaLigas = (ListView) rootView.findViewById(R.id.listLigas);

        Switch switchObject = (Switch)rootView.findViewById(R.id.switch1);

        arrayListLigas = new ArrayList<HashMap<String, String>>();
        arrayListEquipo = new ArrayList<HashMap<String, String>>();

        SharedPreferences sharedpreferences = getContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // One editor is shared by the click listener and the posted runnable for the life of this
        // view.
        SharedPreferences.Editor editor = sharedpreferences.edit();

        //Get app data
        String arn_status = sharedpreferences.getString(TAG_ARN_STATUS, "null");
        String arn = sharedpreferences.getString(TAG_ARN, "null");
        // These values are read once when the view is built, so a token or arn stored later is not
        // seen until the view is created again.
        String token = sharedpreferences.getString(TAG_TOKEN, "null");

        //Set switch value
        if (arn_status.compareTo("null") != 0) {
            // Reached only when a status is stored; with none, the switch keeps its layout state.
            if (arn_status.compareTo("1") == 0) {
                switchObject.setChecked(true);
            } else {
                switchObject.setChecked(false);
            }
        }

        switchObject.setOnClickListener(new View.OnClickListener() {
            // The switch has already toggled by the time onClick runs, so isChecked gives the new
            // state.
            public void onClick(View v) {

                String arn_status;
                if (switchObject.isChecked()) {
                    Toast.makeText(getActivity(), "Notificaciones activadas!",
                            Toast.LENGTH_LONG).show();
                    arn_status = "1";
                } else {
                    Toast.makeText(getActivity(), "Notificaciones desactivadas!",
                            Toast.LENGTH_LONG).show();
                    arn_status = "0";
                }

                //Update ARN status on device preferences
                editor.putString(TAG_ARN_STATUS, arn_status);
                // Stored before the server answers, so the device keeps the user's choice even if
                // the request fails. The only exception is the reset below when enabling fails.
                editor.commit();

                //Update ARN status on the server
                new Thread() {
                    // The network call runs off the main thread, and UI changes come back through
                    // switchObject.post.
                    public void run() {

                        String arn_status;
                        if (switchObject.isChecked()) {
                            arn_status = "1";
                        } else {
                            arn_status = "0";
                        }

                        // Skips the server call while the arn or the token still reads as the
                        // "null" default.
                        if (arn.compareTo("null") != 0 && token.compareTo("null") != 0) {
                            HttpHandler sh = new HttpHandler();

                            // Making a request to url and getting response
                            String url = getResources().getString(R.string.webserviceurl) + "updatearn/" + arn + "/" + token + "/" + arn_status;
                            // For example, a checked switch requests the base URL plus
                            // "updatearn/", the arn, "/", the token and "/1". A null reply is
                            // ignored.
                            String jsonStr = sh.makeServiceCall(url);

                            if (jsonStr != null) {
                                try {
                                    JSONObject jsonObj = new JSONObject(jsonStr);

                                    int success = jsonObj.getInt("success");

                                    //Error occurred, but the user wanted to enable the notifications
                                    if (success != 1 && arn_status.compareTo("1") == 0) {
                                        // Posted through the switch, which still has its context
                                        // when the fragment was detached while the request ran.
                                        switchObject.post(new Runnable() {
                                            // Only a failed enable is undone here; the switch and
                                            // the stored status go back to off, while a failed
                                            // disable is left as it is.
                                            public void run() {
                                                switchObject.setChecked(false);
                                                editor.putString(TAG_ARN_STATUS, "0");
                                                editor.commit();
                                                Toast.makeText(switchObject.getContext(), "Error al desactivar notificaciones!",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }.start();

            }
        });

        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        //Get all the teams for notifications:
        List<NotificationEquipoLiga> equiposNotif = dbHelper.getAllEquiposForNotifications();

        // A raw HashMap lets the long id from getId sit beside the string values.
        for (int i = 0; i < equiposNotif.size(); i++) {
            HashMap hashmap = new HashMap<>();
            NotificationEquipoLiga equipo = equiposNotif.get(i);

            hashmap.put(TAG_NOMBRE_EQUIPO, equipo.getNombreEquipo());
            hashmap.put(TAG_ID_EQUIPO, equipo.getIdEquipo());
            hashmap.put(TAG_EQUIPO_NOTIF_ENABLED, equipo.getEquipoEnabled());

            hashmap.put(TAG_ID_ROW, equipo.getId());
            hashmap.put(TAG_TIPO_ROW, "equipo");

            arrayListEquipo.add(hashmap);
        }

        //Get all the leagues for notifications:
        List<NotificationEquipoLiga> ligasNotif = dbHelper.getAllLigasForNotifications();

        // League rows have the same shape as team rows, with the league fields and the kind
        // "liga".
        for (int i = 0; i < ligasNotif.size(); i++) {
            HashMap hashmap = new HashMap<>();
            NotificationEquipoLiga liga = ligasNotif.get(i);

            hashmap.put(TAG_NOMBRE_LIGA, liga.getNombreLiga());
            hashmap.put(TAG_ID_LIGA, liga.getIdLiga());
            hashmap.put(TAG_LIGA_NOTIF_ENABLED, liga.getLigaEnabled());

            hashmap.put(TAG_ID_ROW, liga.getId());
            hashmap.put(TAG_TIPO_ROW, "liga");

            arrayListLigas.add(hashmap);
        }

        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle("Configuración");

        // Both lists are fully built before their adapters are set.
        populateEquipoInformation();
        populateLigaInformation();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Keys and view ids pair by position. The enabled flag is in each map but not in this mapping.
     */
    public void populateEquipoInformation() {
        ListAdapter adapterEquipos = new ListAdapterNotifEquipoLiga(
                getActivity(), arrayListEquipo,
                R.layout.notifications_settings_equipos,
                new String[]{TAG_ID_EQUIPO, TAG_NOMBRE_EQUIPO, TAG_TIPO_ROW, TAG_ID_ROW},
                new int[]{R.id.id_equipo, R.id.nombre_equipo, R.id.tipo_row, R.id.id_row});
        listaEquipos.setAdapter(adapterEquipos);
        // Sizes the list to its rows; this must come after setAdapter, because the helper returns
        // false when there is no adapter.
        setListViewHeightBasedOnItems(listaEquipos);



    }

    public void populateLigaInformation() {
        ListAdapter adapterLigas = new ListAdapterNotifEquipoLiga(
                getActivity(), arrayListLigas,
                R.layout.notifications_settings_ligas,
                new String[]{TAG_ID_LIGA, TAG_NOMBRE_LIGA, TAG_TIPO_ROW, TAG_ID_ROW},
                new int[]{R.id.id_liga, R.id.nombre_liga, R.id.tipo_row, R.id.id_row});
        listaLigas.setAdapter(adapterLigas);
        setListViewHeightBasedOnItems(listaLigas);

    }


    /**
     * Sets the list's height to the sum of its rows' measured heights plus the dividers between
     * them. For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. An
     * empty list gets one divider's height, and a list with no adapter is left unchanged and
     * returns false.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            ViewGroup.LayoutParams params;

            // Get total height of all items.
            int totalItemsHeight = 0;
            if(numberOfItems > 0) {
                for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                    // A new view is made for every row, because no convertView is passed.
                    View item = listAdapter.getView(itemPos, null, listView);
                    // Both specs of 0 mean UNSPECIFIED, so each row is measured at its natural
                    // size rather than against the list's width.
                    item.measure(0, 0);
                    totalItemsHeight += item.getMeasuredHeight();
                }

                // Get total height of all item dividers.
                int totalDividersHeight = listView.getDividerHeight() *
                        (numberOfItems - 1);

                // Set list height.
                params = listView.getLayoutParams();
                params.height = totalItemsHeight + totalDividersHeight;

            } else {
                // Get total height of all item dividers.
                int totalDividersHeight = listView.getDividerHeight() *
                        1;

                params = listView.getLayoutParams();
                params.height = totalDividersHeight;

            }
            listView.setLayoutParams(params);
            // Asks for a new layout pass so the new height takes effect.
            listView.requestLayout();
            return true;

        } else {
            return false;
        }

    }

}
