/*
 * Shows one team as a pager of three tabs: general statistics, roster and games. onCreateView
 * reads the team id, the name and the favourite flag from the arguments, and checks the
 * preferences for a logged-in delegate of this team. Those two flags decide whether there is an
 * options menu and which items it holds. Removing a favourite is handed to MainActivity; choosing
 * a roster operation opens DelegadoPlantelList with the team id, the operation number and its
 * title. MyAdapter builds each page and gives it the team id.
 */
package com.zaldavio.dev;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * A team's page: tabs for its general statistics, roster and games. The subtitle holds the team
 * name, which the roster reads back. Opened as a favourite ("bMenuEnable" true), its options menu
 * removes the team from the favourites; while a delegate who manages this team is logged in, it
 * also offers the roster operations.
 */
public class TabEquipo extends Fragment {
    /**
     * Static, so a newer team page overwrites these references of an older one.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Number of pages; getItem and getPageTitle handle positions 0 to 2.
     */
    public static int int_items = 3 ;

    public static final String MyPREFERENCES = "MyPrefs";

    /**
     * Favourite removal has Menu.FIRST, and the operations take the next three ids, so the two
     * sets never overlap.
     */
    private static final int MENU_ELIMINAR = Menu.FIRST;
    /**
     * Item ids of the delegate operations; the offset from MENU_OPERACION is the "tipo_operacion"
     * that DelegadoPlantelList reads (0 modify, 1 drop, 2 delete).
     */
    private static final int MENU_OPERACION = Menu.FIRST + 1;
    /**
     * The order matters: an entry's index is the "tipo_operacion" sent to DelegadoPlantelList.
     */
    private static final String[] OPERACIONES = {"Modificar Jugador", "Baja Jugador", "Eliminar Jugador"};

    int id;
    String name;
    boolean bMenuEnable;
    boolean bDelegado;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        id = getArguments().getInt("id");
        name = getArguments().getString("name");
        bMenuEnable = getArguments().getBoolean("bMenuEnable");
        // Worked out before setHasOptionsMenu, since either flag is enough to show a menu.
        bDelegado = isEquipoDelegado();
        setHasOptionsMenu(bMenuEnable || bDelegado);

        View view =  inflater.inflate(R.layout.tab_layout,null);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // The tabs are linked to the pager in a posted task, which runs on the main thread once
        // the view is attached.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle(name);

        return view;
    }

    /**
     * True while a delegate is logged in and this team is among the "delegado_equipo_<i>" ids
     * stored at login.
     */
    private boolean isEquipoDelegado() {
        SharedPreferences pref = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Without a saved token no delegate is logged in, whatever teams were stored.
        if (pref.getString("delegado_token", null) == null) {
            return false;
        }
        // With a count of 2, only "delegado_equipo_0" and "delegado_equipo_1" are checked; a
        // missing entry reads as -1.
        int delegado_numero_equipos = pref.getInt("delegado_numero_equipos", 0);
        for (int i = 0; i < delegado_numero_equipos; i++) {
            if (pref.getInt("delegado_equipo_" + Integer.toString(i), -1) == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (bMenuEnable) {
            menu.add(Menu.NONE, MENU_ELIMINAR, Menu.NONE, "Eliminar de favoritos");
        }
        if (bDelegado) {
            // Adds the items Menu.FIRST + 1 to Menu.FIRST + 3, one per entry of OPERACIONES.
            for (int i = 0; i < OPERACIONES.length; i++) {
                menu.add(Menu.NONE, MENU_OPERACION + i, Menu.NONE, OPERACIONES[i]);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == MENU_ELIMINAR) {
            ((MainActivity) getActivity()).deleteEquipo(String.valueOf(id), name);
            return true;
        }
        // For example, the item MENU_OPERACION + 1 gives 1, "Baja Jugador"; ids outside 0 to 2 go
        // on to the superclass.
        int tipo_operacion = itemId - MENU_OPERACION;
        if (tipo_operacion >= 0 && tipo_operacion < OPERACIONES.length) {
            Bundle bundle = new Bundle();
            bundle.putInt("id_equipo", id);
            bundle.putInt("tipo_operacion", tipo_operacion);
            bundle.putString("titulo_operacion", OPERACIONES[tipo_operacion]);

            DelegadoPlantelList fragment = new DelegadoPlantelList();
            fragment.setArguments(bundle);
            // Adding to the back stack lets the back button return to this team page.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containerView, fragment).addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every page gets the team through the "id" argument.
     */
    class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position){
                case 0:
                    fragment = new EquipoGeneralFragment();
                    break;
                case 1:
                    fragment = new EquipoPlantelFragment();
                    break;
                default:
                    fragment = new EquipoJuegosFragment();
            }
            // Each page reads the team from its own arguments under "id".
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past 2 have no title.
            switch (position){
                case 0 :
                    return "General";
                case 1 :
                    return "Plantel";
                case 2 :
                    return "Juegos";
            }
            return null;
        }
    }
}
