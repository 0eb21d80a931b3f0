/*
 * Shows one game's result: onCreateView reads the league, matchday, team names, scores, date, logo
 * bytes, game types, comment, field and referee from the fragment arguments into fields, then
 * populateInformation copies them into the inflated views. Below that summary, a two-page pager
 * fed by MyAdapter opens a JuegosInfoFragment for the local team and one for the visiting team,
 * both for the same game id. The arguments must be set before the view is created. The host
 * activity must be a MainActivity, because its action bar subtitle is set here.
 */
package com.zaldavio.dev;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;

public class TabJuegoInfoFragment extends Fragment {
    /**
     * Static, so all instances of this fragment share one tab strip and one pager reference, each
     * replaced by the latest onCreateView; the Runnable posted there reads them when it runs.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count returned by MyAdapter.getCount; getItem and getPageTitle handle only positions 0
     * and 1, so a larger value would yield null pages and titles.
     */
    public static int int_items = 2 ;
    String liga;
    String jornada;
    String elocal;
    String evisitante;
    String id_juego;
    String marcador_local;
    String marcador_visitante;
    String fecha;
    /**
     * Encoded logo images for the two teams, decoded in populateInformation; their length is read
     * directly, so both arguments must be present.
     */
    byte[] byteArrayLocal;
    byte[] byteArrayVisitante;
    String id_equipo_visitante;
    String id_equipo_local;
    String tipo_juego_local;
    String tipo_juego_visitante;
    String comentarios;
    String cancha;
    String arbitro;
    String id_equipo;

    TextView liga_tv;
    TableLayout cancha_tl;
    TableLayout arbitro_tl;
    TextView jornada_tv;
    TextView elocal_tv;
    TextView evisitante_tv;
    TextView marcador_local_tv;
    TextView marcador_visitante_tv;
    TextView tipo_juego_local_tv;
    TextView tipo_juego_visitante_tv;
    TextView comentarios_tv;
    TextView cancha_tv;
    TextView arbitro_tv;
    TextView fecha_tv;
    ImageView image_view_local;
    ImageView image_view_visitante;


    /**
     * Default Public constructor
     */
    public TabJuegoInfoFragment() {

    }

    /**
     * Inflate tab_info_juego_layout and setup Views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout parameters from container are not applied; the
        // fragment system attaches the returned view.
        View view =  inflater.inflate(R.layout.tab_info_juego_layout,null);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        liga_tv = (TextView)view.findViewById(R.id.nombre_liga);
        jornada_tv = (TextView)view.findViewById(R.id.jornada);
        elocal_tv = (TextView)view.findViewById(R.id.elocal);
        evisitante_tv = (TextView)view.findViewById(R.id.evisitante);
        marcador_local_tv = (TextView)view.findViewById(R.id.marcador_local);
        marcador_visitante_tv = (TextView)view.findViewById(R.id.marcador_visitante);
        fecha_tv = (TextView)view.findViewById(R.id.fecha);
        image_view_local = (ImageView)view.findViewById(R.id.equipo_local);
        image_view_visitante = (ImageView)view.findViewById(R.id.equipo_visitante);
        tipo_juego_local_tv = (TextView)view.findViewById(R.id.tipo_juego_local);
        tipo_juego_visitante_tv = (TextView)view.findViewById(R.id.tipo_juego_visitante);
        comentarios_tv = (TextView)view.findViewById(R.id.comentarios);
        cancha_tv = (TextView)view.findViewById(R.id.cancha);
        arbitro_tv = (TextView)view.findViewById(R.id.nombre_arbitro);
        arbitro_tl = (TableLayout)view.findViewById(R.id.table_arbitro);
        cancha_tl = (TableLayout)view.findViewById(R.id.table_cancha);


        // Each value is read by a fixed key from the arguments Bundle, and some keys differ from
        // the field names, e.g. "local" and "visitante" for the team names, "id_local" for the
        // local team id and "comentario" for the comment; a missing string key leaves its field
        // null.
        liga = getArguments().getString("liga");
        id_juego = getArguments().getString("id_juego");
        jornada = getArguments().getString("jornada");
        elocal = getArguments().getString("local");
        evisitante =getArguments().getString("visitante");
        marcador_local = getArguments().getString("marcador_local");
        marcador_visitante = getArguments().getString("marcador_visitante");
        fecha = getArguments().getString("fecha");
        byteArrayLocal = getArguments().getByteArray("logo_local");
        byteArrayVisitante = getArguments().getByteArray("logo_visitante");
        id_equipo_local = getArguments().getString("id_local");
        id_equipo_visitante = getArguments().getString("id_visitante");
        tipo_juego_local = getArguments().getString("tipo_juego_local");
        tipo_juego_visitante = getArguments().getString("tipo_juego_visitante");
        comentarios = getArguments().getString("comentario");
        cancha = getArguments().getString("cancha");
        arbitro = getArguments().getString("arbitro");

        // Runs only after the view lookups and argument reads above, since it just copies these
        // fields into those widgets.
        populateInformation();
        /**
         *Set an Apater for the View Pager
         */
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // Bind the tabs to the pager once the layout has been posted.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle("Resultado del Juego");
        return view;


    }

    /**
     * Sets every text first and then decides visibility from the text each view now shows, so the
     * field and referee tables and the comment view are hidden when that text is empty or the
     * literal word "null"; a comment of "null" gives GONE, while any other non-empty comment gives
     * VISIBLE. Both logos are then decoded from their byte arrays and shown.
     */
    public void populateInformation(){
        liga_tv.setText(liga);
        jornada_tv.setText(jornada);
        elocal_tv.setText(elocal);
        evisitante_tv.setText(evisitante);
        marcador_local_tv.setText(marcador_local);
        marcador_visitante_tv.setText(marcador_visitante);
        fecha_tv.setText(fecha);
        tipo_juego_local_tv.setText(tipo_juego_local);
        tipo_juego_visitante_tv.setText(tipo_juego_visitante);
        comentarios_tv.setText(comentarios);
        cancha_tv.setText(cancha);
        arbitro_tv.setText(arbitro);
        // Hides the whole table, label row included, not just the value view; the referee and
        // comment checks below use the same two-case test.
        if(cancha_tv.getText().toString().compareTo("null") == 0 || cancha_tv.getText().toString().compareTo("") == 0 ){
            cancha_tl.setVisibility(View.GONE);
        }else{
            cancha_tl.setVisibility(View.VISIBLE);
        }
        if(arbitro_tv.getText().toString().compareTo("null") == 0 || arbitro_tv.getText().toString().compareTo("") == 0 ){
            arbitro_tl.setVisibility(View.GONE);
        }else{
            arbitro_tl.setVisibility(View.VISIBLE);
        }
        if(comentarios_tv.getText().toString().compareTo("null") == 0 || comentarios_tv.getText().toString().compareTo("") == 0){
            comentarios_tv.setVisibility(View.GONE);
        }else{
            comentarios_tv.setVisibility(View.VISIBLE);
        }

        // Decodes the full local array, from offset 0 through its length, into the bitmap set on
        // the local image view; the visiting logo below goes through the same steps.
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArrayLocal,0, byteArrayLocal.length);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
        image_view_local.setImageBitmap(bitmap);

        Bitmap bitmap1 = BitmapFactory.decodeByteArray(byteArrayVisitante,0, byteArrayVisitante.length);
        ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
        bitmap1.compress(Bitmap.CompressFormat.PNG, 60, stream1);
        image_view_visitante.setImageBitmap(bitmap1);

    }

    /**
     * Creates pages on demand for the child fragment manager; a FragmentStatePagerAdapter may drop
     * and later recreate pages, so each getItem call builds a new fragment with its own arguments
     * Bundle.
     */
    class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        // Return the Fragment associated with a specified position.
        @Override
        public Fragment getItem(int position) {
            // Position 0 is the local team and 1 the visiting one; the two pages differ only in
            // team id and in the "local" flag, 1 or 0, and both carry the same game id.
            switch(position){
                case 0:
                    Fragment fragmentLocal = new JuegosInfoFragment();
                    Bundle bundleLocal = new Bundle();
                    bundleLocal.putString("id_juego", id_juego);
                    bundleLocal.putString("id_equipo", id_equipo_local);
                    bundleLocal.putInt("local",1); //Local
                    fragmentLocal.setArguments(bundleLocal);
                    return fragmentLocal;

                case 1:
                    Fragment fragmentVisitante = new JuegosInfoFragment();
                    Bundle bundleVisitante = new Bundle();
                    bundleVisitante.putString("id_juego",id_juego);
                    bundleVisitante.putString("id_equipo",id_equipo_visitante);
                    bundleVisitante.putInt("local",0); //Visitante
                    fragmentVisitante.setArguments(bundleVisitante);
                    return fragmentVisitante;
            }

            // Reached only for positions outside 0 and 1, which getCount rules out while int_items
            // is 2.
            return null;
        }


        /**
         * Return the number of Views available
         */
        @Override
        public int getCount() {
            return int_items;
        }

        /**
         * This Method Generates the Page Title that is shown on Tab Layout .
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Same order as getItem, so the tab for the local page reads "Local" and the one for
            // the visiting page "Visitante".
            switch(position){
                case 0:
                    return "Local";
                case 1:
                    return "Visitante";
            }
            return null;
        }
    }
}
