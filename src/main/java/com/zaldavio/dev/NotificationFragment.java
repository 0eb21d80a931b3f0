/*
 * Shows the notifications saved in the local database as a list. Each time the view is created,
 * readDataFromDatabase reads every stored notification and splits its date into month, day and
 * time. It puts those parts, with the id, title and text, into one map per row.
 * populateInformation then binds the maps to the ListView through a SimpleAdapter.
 */
package com.zaldavio.dev;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class NotificationFragment extends Fragment {

    private static final String TAG_ID = "id_anuncio";
    private static final String TAG_MES = "mes";
    private static final String TAG_TITULO = "titulo";
    private static final String TAG_TEXTO = "texto";
    private static final String TAG_DIA = "dia";
    private static final String TAG_HORA = "hora";

    ArrayList<HashMap<String, String>> notificacionesList;

    ListView lista;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            notificacionesList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ArrayList");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_layout_notifications, container, false);

        // A new list is made each time the view is built, replacing any list restored in onCreate,
        // so the rows always come from the database.
        notificacionesList = new ArrayList<HashMap<String, String>>();

        lista = (ListView) rootView.findViewById(R.id.listView);
        readDataFromDatabase();
        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle("Notificaciones");

        return rootView;

    }

    /**
     * Binds the loaded notifications to the list view.
     */
    public void populateInformation() {
        // Keys and view ids pair by position: id, day, month, time, text and title.
        SimpleAdapter adapter = new SimpleAdapter(
                getActivity(), notificacionesList,
                R.layout.notifications_layout,
                new String[]{TAG_ID, TAG_DIA, TAG_MES, TAG_HORA, TAG_TEXTO, TAG_TITULO},
                new int[]{R.id.anuncio_id, R.id.anuncio_dia, R.id.anuncio_mes, R.id.anuncio_hora, R.id.anuncio_texto, R.id.anuncio_titulo});

        lista.setAdapter(adapter);
    }



    public void readDataFromDatabase(){
        DatabaseHelper db = new DatabaseHelper(getActivity());

        List<Notification> notifications = db.getAllNotifications();
        for (Notification item: notifications) {

            String fecha = item.getDate();
            // Expects the "MMM dd hh:mm" form written by MyFirebaseMessagingService, so "Mar 05
            // 02:30" gives "Mar", "05" and "02:30". A date with fewer than three parts throws
            // ArrayIndexOutOfBoundsException.
            String[] subfecha = fecha.split(" ");
            String mes = subfecha[0];
            String dia = subfecha[1];
            String hora = subfecha[2];
            String texto = item.getMessage();
            String titulo = item.getTittle();
            long id = item.getId();

            // A raw HashMap lets the long id sit among the string values, and SimpleAdapter shows
            // it as text.
            HashMap hm = new HashMap<>();
            hm.put(TAG_ID, id);
            hm.put(TAG_MES,mes);
            hm.put(TAG_DIA, dia);
            hm.put(TAG_HORA, hora);
            hm.put(TAG_TEXTO, texto);
            hm.put(TAG_TITULO, titulo);

            notificacionesList.add(hm);
        }

        populateInformation();
    }

}
