/*
 * Robolectric tests that drive MainActivity's navigation drawer to add favourite leagues and
 * teams, then check three stores: shared preferences, the local database read through
 * DatabaseHelper, and the "suscripciones" array in server.data(). addLiga and addEquipo open a
 * drawer entry, tap rows by name in the loaded list, and answer the alert dialog that follows.
 * Tests that check subscriptions call registerDevice first, so prefs hold an arn before anything
 * is added. Favourites are found again by drawer item id, which the assertions show equals the
 * league or team id. Removal tests start a second MainActivity so the drawer is rebuilt from
 * prefs, then check that the numbered prefs slots close up.
 */
package com.zaldavio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourite leagues and teams: add, all leagues, open from the drawer, remove. */
public class FavoritosTest extends AppTest {

    /**
     * Opens the same preferences file MainActivity uses, through the application context, so each
     * call sees what the app has written so far.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /** The push service hands in a token: prefs then hold token and arn. */
    private static void registerDevice() throws Exception {
        // Builds and creates the service through Robolectric, then hands it a token the way the
        // push service would.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok:abc-1");
        // Registration finishes asynchronously, so this waits for the "arn" key instead of
        // asserting at once.
        waitUntil(() -> prefs().getString("arn", null) != null);
    }

    /**
     * The button decides the answer to the dialog shown after the tap. For example,
     * BUTTON_NEGATIVE still leaves the league saved, as the duplicate test shows with a count of
     * 1.
     */
    private static void addLiga(MainActivity activity, String liga, int answer) throws Exception {
        drawer(activity, R.id.add_liga);
        tap(loadedList(activity), R.id.menu_nombre_liga, liga);
        answer(answer);
    }

    /**
     * The league tap loads that league's teams. loadedList is called a second time because the
     * team list takes the place of the league list.
     */
    private static void addEquipo(MainActivity activity, String liga, String equipo, int answer) throws Exception {
        drawer(activity, R.id.add_equipo);
        tap(loadedList(activity), R.id.menu_nombre_liga, liga);
        tap(loadedList(activity), R.id.menu_nombre_equipo, equipo);
        answer(answer);
    }

    /**
     * Clicks a button on the most recent alert dialog, then runs idle() so the work the click
     * starts can run before the next step.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Whether the notifications prompt was shown (progress dialogs are alert dialogs too). */
    private static boolean prompted() {
        // Scans every dialog shown since the last ShadowDialog.reset. String.valueOf turns a null
        // title into "null", which never matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "Notificaciones".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the drawer has no item with that id. The removal tests rely on this to see
     * that an entry is gone.
     */
    private static MenuItem drawerItem(MainActivity activity, int id) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** The toolbar's options menu item with that title, or null. */
    private static MenuItem option(MainActivity activity, String title) {
        // idle() runs first so a menu rebuilt after the latest navigation is in place before the
        // title scan.
        idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** Opens a favourite from the drawer and taps its "Eliminar de favoritos" menu item. */
    private static void removeFromDrawer(MainActivity activity, int id) {
        // option returns null when the item is absent, so this only works on a screen opened as a
        // favourite.
        drawer(activity, id);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(option(activity, "Eliminar de favoritos").getItemId(), 0);
    }

    /** The stand-in's subscriptions as "liga/equipo". */
    private List<String> subscriptions() throws Exception {
        // Each entry becomes "id_liga/id_equipo". A league subscription carries team id 0, which
        // is why the first test expects "1/0".
        List<String> subs = new ArrayList<>();
        JSONArray all = server.data().getJSONArray("suscripciones");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            subs.add(s.getInt("id_liga") + "/" + s.getInt("id_equipo"));
        }
        return subs;
    }

    private static List<String> dbLigas() {
        // A fresh helper is opened on each call and closed after the ids are read, so no
        // connection outlives the check.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        List<String> ids = new ArrayList<>();
        for (NotificationEquipoLiga n : db.getAllLigasForNotifications()) {
            ids.add(n.getIdLiga());
        }
        db.closeDB();
        return ids;
    }

    private static List<String> dbEquipos() {
        // Same pattern as dbLigas, but collects team ids from the team notifications table.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        List<String> ids = new ArrayList<>();
        for (NotificationEquipoLiga n : db.getAllEquiposForNotifications()) {
            ids.add(n.getIdEquipo());
        }
        db.closeDB();
        return ids;
    }

    private static String subtitle(MainActivity activity) {
        // String.valueOf turns a missing subtitle into "null", so the equality assert fails with a
        // message instead of a NullPointerException.
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void addLigaSavesItSubscribesAndOpensIt() throws Exception {
        registerDevice();
        MainActivity activity = startMain();

        drawer(activity, R.id.add_liga);
        tap(loadedList(activity), R.id.menu_nombre_liga, "Libre Varonil");

        // Slot 1 stores the name under "_0" and the id under "_1". These checks run before the
        // dialog is answered, so saving must not wait for the answer.
        assertEquals("Libre Varonil", prefs().getString("Liga1_0", null));
        assertEquals("1", prefs().getString("Liga1_1", null));
        // The new drawer item uses the league id (1) as its item id.
        assertEquals("Libre Varonil", drawerItem(activity, 1).getTitle().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Answering yes stores the league for notifications in the database.
        assertEquals(List.of("1"), dbLigas());
        // The server call runs in the background, so this waits for exactly one league
        // subscription with team 0.
        waitUntil(() -> subscriptions().equals(List.of("1/0")));
        assertTrue(current(activity) instanceof TabLiga);
        assertEquals("Libre Varonil", subtitle(activity));
        assertNotNull(option(activity, "Eliminar de favoritos"));
    }

    @Test
    public void addingAFavouriteLigaAgainOnlySaysSoAndOpensIt() throws Exception {
        MainActivity activity = startMain();
        addLiga(activity, "Veteranos +35", DialogInterface.BUTTON_NEGATIVE);
        // Clears the shown-dialog record so prompted() only sees dialogs from the second add.
        ShadowDialog.reset();

        drawer(activity, R.id.add_liga);
        tap(loadedList(activity), R.id.menu_nombre_liga, "Veteranos +35");

        assertEquals("Veteranos +35 ya es parte de las categorias favoritas", ShadowToast.getTextOfLatestToast());
        assertFalse(prompted());
        // The count stays at 1: a duplicate is neither stored nor prompted for again, and the
        // league still opens.
        assertEquals(1, prefs().getInt(MainActivity.NUMERO_LIGAS, 0));
        assertTrue(current(activity) instanceof TabLiga);
        assertEquals("Veteranos +35", subtitle(activity));
    }

    @Test
    public void addEquipoSavesItSubscribesAndOpensIt() throws Exception {
        registerDevice();
        MainActivity activity = startMain();

        drawer(activity, R.id.add_equipo);
        tap(loadedList(activity), R.id.menu_nombre_liga, "Libre Varonil");
        tap(loadedList(activity), R.id.menu_nombre_equipo, "Toros de Vallecas");

        // Teams use their own "Equipo" slots. Team id 11 becomes both the "_1" value and the
        // drawer item id.
        assertEquals("Toros de Vallecas", prefs().getString("Equipo1_0", null));
        assertEquals("11", prefs().getString("Equipo1_1", null));
        assertEquals("Toros de Vallecas", drawerItem(activity, 11).getTitle().toString());
        // A load still running (a slow network) holds the subscription task until the team list is gone.
        CountDownLatch loading = new CountDownLatch(1);
        // The latch task is queued on AsyncTask.SERIAL_EXECUTOR and released only after answer
        // returns, so answer must not block on the subscription.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        answer(DialogInterface.BUTTON_POSITIVE);
        loading.countDown();
        // The database row is written before the delayed subscription task can run.
        assertEquals(List.of("11"), dbEquipos());
        waitUntil(() -> subscriptions().equals(List.of("1/11")));
        assertTrue(current(activity) instanceof TabEquipo);
        assertEquals("Toros de Vallecas", subtitle(activity));
        assertNotNull(option(activity, "Eliminar de favoritos"));
    }

    @Test
    public void leaguesAndTeamsToPickLoadAfterRotationDuringTheirLoads() throws Exception {
        MainActivity activity = startMain();

        // The action reads controller.get() rather than the local activity, because rotation
        // replaces the activity. The returned activity is the one used afterwards.
        activity = rotateAndPauseWhileLoading(() -> drawer(controller.get(), R.id.add_equipo));
        ListView ligas = loadedList(activity);
        // Both leagues must be listed in the rebuilt activity even though the rotation came
        // mid-load.
        assertEquals(List.of("Libre Varonil", "Veteranos +35"), column(ligas, R.id.menu_nombre_liga));

        // Taps a row of the league list captured before the rotation. After it, the team list for
        // "Libre Varonil" must hold 6 rows.
        activity = rotateAndPauseWhileLoading(() -> tap(ligas, R.id.menu_nombre_liga, "Libre Varonil"));
        assertEquals(6, loadedList(activity).getAdapter().getCount());
    }

    @Test
    public void todasLasLigasOpensALigaWithoutSavingIt() throws Exception {
        MainActivity activity = startMain();

        // "Todas" opens a league only for viewing.
        drawer(activity, R.id.todas);
        tap(loadedList(activity), R.id.menu_nombre_liga, "Veteranos +35");
        idle();

        assertTrue(current(activity) instanceof TabLiga);
        assertEquals("Veteranos +35", subtitle(activity));
        // With no remove option, no prompt and a league count of 0, nothing was stored.
        assertNull(option(activity, "Eliminar de favoritos"));
        assertFalse(prompted());
        assertEquals(0, prefs().getInt(MainActivity.NUMERO_LIGAS, 0));
    }

    @Test
    public void favouritesOpenFromTheDrawerAlsoAfterARestart() throws Exception {
        MainActivity first = startMain();
        addLiga(first, "Veteranos +35", DialogInterface.BUTTON_NEGATIVE);
        addEquipo(first, "Libre Varonil", "Deportivo Ribera", DialogInterface.BUTTON_NEGATIVE);
        // Drawer item 2 is the "Veteranos +35" league id. Item 15, used below, is the "Deportivo
        // Ribera" team id.
        drawer(first, 2);
        assertTrue(current(first) instanceof TabLiga);
        assertEquals("Veteranos +35", subtitle(first));

        // A second startMain builds a new activity, so these drawer items can only come from
        // persisted prefs.
        MainActivity activity = startMain();
        drawer(activity, 15);
        assertTrue(current(activity) instanceof TabEquipo);
        assertEquals("Deportivo Ribera", subtitle(activity));
        drawer(activity, 2);
        assertTrue(current(activity) instanceof TabLiga);
        assertEquals("Veteranos +35", subtitle(activity));
        assertNotNull(option(activity, "Eliminar de favoritos"));
    }

    @Test
    public void removingTheLastOfTwoLigasInAFreshAppDropsIt() throws Exception {
        registerDevice();
        MainActivity first = startMain();
        addLiga(first, "Libre Varonil", DialogInterface.BUTTON_POSITIVE);
        addLiga(first, "Veteranos +35", DialogInterface.BUTTON_POSITIVE);
        // Waits for both subscriptions before restarting, so the removal acts on settled server
        // data.
        waitUntil(() -> subscriptions().size() == 2);

        MainActivity activity = startMain();
        // Removes league 2, which sits in the last of two slots. Slot 1 must keep "Libre Varonil"
        // and the "Liga2" keys must be gone.
        removeFromDrawer(activity, 2);

        // Waits for both the count and the drawer, since the removal finishes asynchronously.
        waitUntil(() -> prefs().getInt(MainActivity.NUMERO_LIGAS, 0) == 1 && drawerItem(activity, 2) == null);
        assertEquals("Libre Varonil", prefs().getString("Liga1_0", null));
        assertFalse(prefs().contains("Liga2_0"));
        // Only league 1's subscription remains on the server, and only its id remains in the
        // database.
        assertEquals(List.of("1/0"), subscriptions());
        assertEquals(List.of("1"), dbLigas());
        assertNotNull(drawerItem(activity, 1));
    }

    @Test
    public void removingEquiposInAFreshAppClosesUpTheirSlots() throws Exception {
        registerDevice();
        MainActivity first = startMain();
        addEquipo(first, "Libre Varonil", "Toros de Vallecas", DialogInterface.BUTTON_POSITIVE);
        addEquipo(first, "Veteranos +35", "C.D. Encinar", DialogInterface.BUTTON_POSITIVE);
        addEquipo(first, "Libre Varonil", "Real Almendro", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> subscriptions().size() == 3);

        MainActivity activity = startMain();
        // Removes team 14, held in slot 3. The next line waits for the count to reach 2 before the
        // second removal, so the two never overlap.
        removeFromDrawer(activity, 14);
        waitUntil(() -> prefs().getInt(MainActivity.NUMERO_EQUIPOS, 0) == 2 && drawerItem(activity, 14) == null);
        // Removing team 11 from slot 1 leaves team 22. It started in slot 2 and must move up to
        // slot 1, which the asserts below check.
        removeFromDrawer(activity, 11);
        waitUntil(() -> prefs().getInt(MainActivity.NUMERO_EQUIPOS, 0) == 1 && drawerItem(activity, 11) == null);

        assertEquals("C.D. Encinar", prefs().getString("Equipo1_0", null));
        assertEquals("22", prefs().getString("Equipo1_1", null));
        assertFalse(prefs().contains("Equipo2_0"));
        assertEquals(List.of("2/22"), subscriptions());
        assertEquals(List.of("22"), dbEquipos());
        assertNotNull(drawerItem(activity, 22));
    }
}
