/*
 * Robolectric tests of how the app starts and how its navigation drawer behaves. The first test
 * opens AdActivity and clicks its close button. It then builds MainActivity from the intent
 * AdActivity started and checks the drawer menu, the seven day tabs and which tab is selected. The
 * second test stops the test web service before MainActivity starts. It then opens every drawer
 * entry in turn and checks that each one still produces a view.
 */
package com.zaldavio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: AdActivity leads to MainActivity, which opens on this week's games. */
public class MainActivityTest extends AppTest {

    @Test
    public void startsFromTheAdOnTodaysGames() throws Exception {
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        ad.findViewById(R.id.close_ad).performClick();
        // MainActivity is built from the exact intent AdActivity started, so any extras set by the
        // ad screen reach it as they would on a device.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(ad).getNextStartedActivity()).setup().get();
        idle();

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Ligas Favoritas", menu.findItem(R.id.nav_ligas).getTitle().toString());
        assertEquals("Delegado", menu.findItem(R.id.nav_delegados).getTitle().toString());
        // Together these pin the signed-out menu: login is shown, while logout and both delegate
        // entries are hidden.
        assertTrue(menu.findItem(R.id.login).isVisible());
        assertFalse(menu.findItem(R.id.logout).isVisible());
        assertFalse(menu.findItem(R.id.delegado_equipo).isVisible());
        assertFalse(menu.findItem(R.id.delegado_movimientos).isVisible());

        assertTrue(current(activity) instanceof TabJuegosSemanal);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Each of the seven tabs is one weekday page of the pager below.
        assertEquals(7, tabs.getTabCount());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives
        // Sunday page 0 and Saturday page 6. On a Wednesday (4), for example, the pager must sit
        // on item 3. The expected value depends on the day the test runs.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, pager.getCurrentItem());
    }

    @Test
    public void everyDrawerEntryOpensWithoutTheWebService() throws Exception {
        // With the service stopped, every request made by the entries below fails. The test only
        // requires that each screen still builds a view.
        server.stop();
        MainActivity activity = startMain();
        int[] entries = {R.id.nav_semana_actual, R.id.nav_semana_sig, R.id.add_liga, R.id.add_equipo, R.id.todas,
                R.id.arbitros, R.id.suspendidos, R.id.anuncios, R.id.nav_notification_received,
                R.id.nav_notification_settings, R.id.login};
        for (int entry : entries) {
            drawer(activity, entry);
            // The pause lets work started away from the main thread fail against the stopped
            // service before idle() runs what was queued.
            Thread.sleep(300);
            idle();
            assertNotNull(current(activity).getView());
        }
    }
}
