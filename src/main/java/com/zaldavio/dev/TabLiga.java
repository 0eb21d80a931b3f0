/*
 * Shows one league as a scrollable pager of five tabs: standings, rounds, scorers, statistics and
 * suspensions. onCreateView reads the league id, the name and the favourite flag from the
 * arguments, and the flag alone turns the options menu on. Its single item asks MainActivity to
 * remove the league from the favourites. MyAdapter builds each page and gives it the league id.
 */
package com.zaldavio.dev;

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
 * A league's page: tabs for its standings, rounds, scorers, statistics and suspensions. Opened as a
 * favourite ("bMenuEnable" true), its options menu removes the league from the favourites.
 */
public class TabLiga extends Fragment {
    /**
     * Static, so the newest league page overwrites these references.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Number of pages; getItem and getPageTitle handle positions 0 to 4.
     */
    public static int int_items = 5 ;

    private static final int MENU_ELIMINAR = Menu.FIRST;

    int id_liga;
    String name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        id_liga = getArguments().getInt("id_liga");
        name = getArguments().getString("name");
        // The menu is built only when this flag is true, so onCreateOptionsMenu can add its item
        // without checking.
        setHasOptionsMenu(getArguments().getBoolean("bMenuEnable"));

        View view =  inflater.inflate(R.layout.tab_layout,null);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // Scrollable mode lets the five titles stay readable when they do not fit the screen
        // width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Posted so that the tabs are linked once the view is attached, on the main thread.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle(name);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_ELIMINAR, Menu.NONE, "Eliminar de favoritos");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The league id is passed as text, together with the name.
        if (item.getItemId() == MENU_ELIMINAR) {
            ((MainActivity) getActivity()).deleteLiga(String.valueOf(id_liga), name);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every page gets the league through the "id_liga" argument.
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
                    fragment = new LigaTablaGeneralFragment();
                    break;
                case 1:
                    fragment = new LigaJornadasFragment();
                    break;
                case 2:
                    fragment = new LigaGoleoFragment();
                    break;
                case 3:
                    fragment = new LigaEstadisticasFragment();
                    break;
                default:
                    fragment = new LigaSuspendidosFragment();
            }
            // Each page reads the league from its own arguments under "id_liga".
            Bundle bundle = new Bundle();
            bundle.putInt("id_liga", id_liga);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past 4 have no title.
            switch (position){
                case 0 :
                    return "Tabla General";
                case 1 :
                    return "Jornadas";
                case 2 :
                    return "Goleo";
                case 3 :
                    return "Estadísticas";
                case 4 :
                    return "Suspendidos";
            }
            return null;
        }
    }
}
