/*
 * onCreateView inflates the shared tab layout, attaches a MyAdapter, sets the tab mode from
 * orientation and binds the tab strip once posted; the pager opens on its first tab, Sunday. Each
 * page and title derives its date from a new Locale.US calendar for now, moved seven days ahead
 * and then set to the weekday for that position. The seven pages therefore cover Sunday to
 * Saturday of the week after the current one. Pages are JuegosFragment instances that receive
 * their yyyy-MM-dd date under "current_day". The subtitle comes from the "name" argument, so the
 * host must be a MainActivity and the arguments must hold that key.
 */
package com.zaldavio.dev;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Same seven-tab layout as TabJuegosSemanal, but for the following week; there is no preselection
 * of today's tab. Its weeks also start on Sunday, from Locale.US.
 */
public class TabJuegosSigSemana extends Fragment {
    /**
     * Instance fields, read later by the Runnable posted in onCreateView when it binds the tab
     * strip to the pager.
     */
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Seven pages, one per weekday of next week; getItem and getPageTitle cover positions 0 to 6
     * only, so a larger count would give null pages and titles.
     */
    public static int int_items = 7 ;

    /**
     * Default Public constructor
     */
    public TabJuegosSigSemana() {

    }

    /**
     * Inflate tab_layout and setup Views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.tab_layout,null);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        /**
         *Set an Apater for the View Pager
         */
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // Landscape shows all seven tabs at fixed width, while portrait lets them scroll; any
        // other orientation value keeps the mode from the layout.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Bind the tabs to the pager once the layout has been posted.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setSubtitle(getArguments().getString("name"));
        return view;
    }

    /**
     * Each position builds its page the same way: a new calendar for now, pushed seven days ahead,
     * set to that position's weekday, formatted as yyyy-MM-dd and given to a new JuegosFragment.
     * Dates are recomputed on every call, not stored.
     */
    class MyAdapter extends FragmentStatePagerAdapter {




        public MyAdapter(FragmentManager fm) {

            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Position n sets weekday Calendar.SUNDAY + n, e.g. 5 sets FRIDAY, matching the order
            // of the tab titles.
            switch (position){
                case 0:

                    Bundle bundle = new Bundle();
                    Calendar calendar = GregorianCalendar.getInstance(Locale.US);
                    // Adding seven days on DAY_OF_WEEK moves the date a whole week, carrying into
                    // the next month or year when needed, so the set below picks a day inside next
                    // week; e.g. from a Thursday, +7 lands on next Thursday, and setting SUNDAY
                    // then goes back four days to next week's Sunday.
                    calendar.add(Calendar.DAY_OF_WEEK, 7);
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // Here set moves within that shifted US week, Sunday to Saturday, so the
                    // result never falls in the current week.
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    String dayForCompare = sdf.format(calendar.getTime());
                    Fragment fragment = new JuegosFragment();
                    // The date string is the only argument the page receives, under "current_day",
                    // as in TabJuegosSemanal.
                    bundle.putString("current_day",dayForCompare);
                    fragment.setArguments(bundle);

                    return fragment;

                case 1:

                    Bundle bundle1 = new Bundle();
                    Calendar calendar1 = GregorianCalendar.getInstance(Locale.US);
                    calendar1.add(Calendar.DAY_OF_WEEK, 7);
                    DateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    calendar1.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    String dayForCompare1 = sdf1.format(calendar1.getTime());
                    Fragment fragment1 = new JuegosFragment();
                    bundle1.putString("current_day",dayForCompare1);
                    fragment1.setArguments(bundle1);

                    return fragment1;

                case 2 :

                    Bundle bundle2 = new Bundle();
                    Calendar calendar2 = GregorianCalendar.getInstance(Locale.US);
                    calendar2.add(Calendar.DAY_OF_WEEK, 7);
                    DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    calendar2.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                    String dayForCompare2 = sdf2.format(calendar2.getTime());
                    Fragment fragment2 = new JuegosFragment();
                    bundle2.putString("current_day",dayForCompare2);
                    fragment2.setArguments(bundle2);

                    return fragment2;
                case 3:

                    Bundle bundle3 = new Bundle();
                    Calendar calendar3 = GregorianCalendar.getInstance(Locale.US);
                    calendar3.add(Calendar.DAY_OF_WEEK, 7);
                    DateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
                    calendar3.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                    String dayForCompare3 = sdf3.format(calendar3.getTime());
                    Fragment fragment3 = new JuegosFragment();
                    bundle3.putString("current_day",dayForCompare3);
                    fragment3.setArguments(bundle3);

                    return fragment3;

                case 4:

                    Bundle bundle4 = new Bundle();
                    Calendar calendar4 = GregorianCalendar.getInstance(Locale.US);
                    calendar4.add(Calendar.DAY_OF_WEEK, 7);
                    DateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd");
                    calendar4.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                    String dayForCompare4 = sdf4.format(calendar4.getTime());
                    Fragment fragment4 = new JuegosFragment();
                    bundle4.putString("current_day",dayForCompare4);
                    fragment4.setArguments(bundle4);

                    return fragment4;

                case 5 :
                    Bundle bundle5 = new Bundle();
                    Calendar calendar5 = GregorianCalendar.getInstance(Locale.US);
                    calendar5.add(Calendar.DAY_OF_WEEK, 7);
                    DateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd");
                    calendar5.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                    String dayForCompare5 = sdf5.format(calendar5.getTime());
                    Fragment fragment5 = new JuegosFragment();
                    bundle5.putString("current_day",dayForCompare5);
                    fragment5.setArguments(bundle5);

                    return fragment5;

                case 6 :
                    Bundle bundle6 = new Bundle();
                    Calendar calendar6 = GregorianCalendar.getInstance(Locale.US);
                    calendar6.add(Calendar.DAY_OF_WEEK, 7);
                    DateFormat sdf6 = new SimpleDateFormat("yyyy-MM-dd");
                    calendar6.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    String dayForCompare6 = sdf6.format(calendar6.getTime());
                    Fragment fragment6 = new JuegosFragment();
                    bundle6.putString("current_day",dayForCompare6);
                    fragment6.setArguments(bundle6);

                    return fragment6;


            }
            // Reached only for positions outside 0 to 6.
            return null;
        }

        // This method returns the number of tabs for the tabbed view.
        @Override
        public int getCount() {
            return int_items;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles repeat getItem's date steps, seven days ahead and then the position's
            // weekday, so each tab's two-digit day of month matches its page's date; position 0
            // gives "DOM", a newline and next Sunday's day, with no month shown.
            Calendar calendar = GregorianCalendar.getInstance(Locale.US);
            calendar.add(Calendar.DAY_OF_WEEK, 7);
            SimpleDateFormat sdf = new SimpleDateFormat("dd");

            switch (position){
                case 0 :
                    calendar.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
                    return "DOM" + "\n" + sdf.format(calendar.getTime());
                case 1 :
                    calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
                    return "LUN" + "\n" + sdf.format(calendar.getTime());
                case 2 :
                    calendar.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
                    return "MAR" + "\n" + sdf.format(calendar.getTime());
                case 3 :
                    calendar.set(Calendar.DAY_OF_WEEK,Calendar.WEDNESDAY);
                    return "MIE" + "\n" + sdf.format(calendar.getTime());
                case 4 :
                    calendar.set(Calendar.DAY_OF_WEEK,Calendar.THURSDAY);
                    return "JUE" + "\n" + sdf.format(calendar.getTime());
                case 5 :
                    calendar.set(Calendar.DAY_OF_WEEK,Calendar.FRIDAY);
                    return "VIE" + "\n" + sdf.format(calendar.getTime());
                case 6 :
                    calendar.set(Calendar.DAY_OF_WEEK,Calendar.SATURDAY);
                    return "SAB" + "\n" + sdf.format(calendar.getTime());
            }
            return null;
        }
    }

}
