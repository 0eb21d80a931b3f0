/*
 * Drives the delegate's screens of MainActivity and checks what each action leaves behind: toasts,
 * the shared preferences, the drawer menu, the fragment on screen, and the rows in server.data()
 * that the app changed. Most tests start from login, which fills the login form and waits until
 * the app has reacted. openTeam builds on login to reach one of Marta's teams, and operation picks
 * an entry from that team's toolbar menu through choose and menuTitles. Confirmation dialogs are
 * answered with answer, which clicks a button on the latest AlertDialog. The tests then inspect
 * the server's JSON through jugador or directly.
 */
package com.zaldavio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The delegate's screens: login, password change, logout, teams, roster operations, movements. */
public class DelegadoTest extends AppTest {
    /**
     * Marta's address; with "Balon2024" the login succeeds, and the tests expect her to be stored
     * as delegate "1" with teams 11 and 15.
     */
    private static final String MARTA = "marta.gil@ligaamateur.es";

    @Test
    public void loginStoresTheDelegateAndShowsItsEntries() throws Exception {
        MainActivity activity = login(MARTA, "Balon2024");

        assertEquals("Inicio de sesi\u00f3n exitoso", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = prefs(activity);
        // The saved token has to equal the key that the server data lists first under "tokens".
        assertEquals(server.data().getJSONObject("tokens").keys().next(), prefs.getString("delegado_token", null));
        assertEquals("1", prefs.getString("delegado_id", null));
        assertEquals("Marta Gil Sanz", prefs.getString("delegado_nombre", null));
        assertEquals(MARTA, prefs.getString("delegado_correo", null));
        // Teams are stored as a count plus one int entry per index (delegado_equipo_0,
        // delegado_equipo_1), so a reader can loop from 0 to count - 1.
        assertEquals(2, prefs.getInt("delegado_numero_equipos", 0));
        assertEquals(11, prefs.getInt("delegado_equipo_0", 0));
        assertEquals(15, prefs.getInt("delegado_equipo_1", 0));
        // After login the drawer title carries the delegate's name in parentheses, the login entry
        // is hidden, and logout and both delegate entries are shown.
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Delegado (Marta Gil Sanz)", menu.findItem(R.id.nav_delegados).getTitle().toString());
        assertFalse(menu.findItem(R.id.login).isVisible());
        assertTrue(menu.findItem(R.id.logout).isVisible() && menu.findItem(R.id.delegado_equipo).isVisible()
                && menu.findItem(R.id.delegado_movimientos).isVisible());
        assertFalse(current(activity) instanceof DelegadoLogin);
    }

    @Test
    public void wrongPasswordStoresNothing() throws Exception {
        // This is Marta's password with a lowercase first letter, so the test fails unless the
        // password check is case-sensitive.
        MainActivity activity = login(MARTA, "balon2024");

        assertEquals("Usuario o password incorrectos", ShadowToast.getTextOfLatestToast());
        assertNull(prefs(activity).getString("delegado_token", null));
        assertNull(prefs(activity).getString("delegado_id", null));
        // A failed login leaves DelegadoLogin on screen.
        assertTrue(current(activity) instanceof DelegadoLogin);
    }

    @Test
    public void initialPasswordMustBeChanged() throws Exception {
        MainActivity activity = login("jorge.ruiz@ligaamateur.es", "cambiame");
        // Logging in with this account swaps the login layout for the change-password layout
        // within the same screen, before any other screen is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.changepassword_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
        // The test holds on to the same JSONObject that the server keeps, so later reads show
        // whatever the app has written to it.
        JSONObject jorge = server.data().getJSONArray("delegados").getJSONObject(1);

        changePassword(activity, "NuevaClave1", "NuevaClave2");
        // Mismatched entries only produce a toast, and the stored password stays "cambiame".
        assertEquals("Las contrase\u00f1as no son identicas, intenta de nuevo", ShadowToast.getTextOfLatestToast());
        assertEquals("cambiame", jorge.getString("password"));

        changePassword(activity, "NuevaClave1", "NuevaClave1");
        // The successful change is confirmed asynchronously, so the test waits for its toast
        // instead of relying on idle().
        waitUntil(() -> "Cambio de contrase\u00f1a exitoso.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NuevaClave1", jorge.getString("password"));
        // A successful change also sets initial_password to 0 and moves the app off DelegadoLogin.
        assertEquals(0, jorge.getInt("initial_password"));
        assertFalse(current(activity) instanceof DelegadoLogin);
    }

    @Test
    public void errorRepliesWithoutABodyAreReported() throws Exception {
        MainActivity activity = startMain();
        drawer(activity, R.id.login);
        // The empty reply is arranged before the click, so it applies to the login request that
        // the click sends.
        answerWithoutBody(401);
        ((EditText) activity.findViewById(R.id.delegado_login_username)).setText(MARTA);
        ((EditText) activity.findViewById(R.id.delegado_login_password)).setText("Balon2024");
        activity.findViewById(R.id.login_button).performClick();
        waitUntil(() -> "Usuario o password incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        // The server is restarted and the toast cleared between stages, so the next waitUntil can
        // only match a toast raised by the next stage.
        stopServer();
        startServer();
        ShadowToast.reset();

        activity = login("jorge.ruiz@ligaamateur.es", "cambiame");
        answerWithoutBody(500);
        changePassword(activity, "NuevaClave1", "NuevaClave1");
        waitUntil(() -> "Error al cambiar la clave, favor de conectar a la liga".equals(ShadowToast.getTextOfLatestToast()));
        stopServer();
        startServer();
        // Clears the saved delegate so that openTeam logs Marta in from scratch.
        prefs(activity).edit().clear().commit();
        ShadowToast.reset();

        activity = openTeam("Deportivo Ribera");
        tap(operation(activity, "Baja Jugador"), R.id.nombre_jugador, "Luis Carmona S\u00e1ez");
        answerWithoutBody(500);
        answer(DialogInterface.BUTTON_POSITIVE);
        // A failing drop reports this generic page-retrieval message, not a drop-specific one.
        waitUntil(() -> "Unable to retrieve web page. URL may be invalid.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void delegateScreensLoadAfterRotationAndPauseAndAnAnswerAfterRotationIsDropped() throws Exception {
        MainActivity activity = login(MARTA, "Balon2024");
        // activity is reassigned below, so a lambda cannot capture it; the action reads
        // controller.get() instead.
        activity = rotateAndPauseWhileLoading(() -> drawer(controller.get(), R.id.delegado_equipo));
        tap(loadedList(activity), R.id.nombre_equipo, "Deportivo Ribera");

        // An effectively final copy that the next lambda can capture.
        MainActivity team = activity;
        activity = rotateAndPauseWhileLoading(() -> choose(team, "Baja Jugador"));
        ListView list = loadedList(activity);
        // The recreated activity must still load all five players of Deportivo Ribera.
        assertEquals(5, list.getAdapter().getCount());

        // The tap, the confirmation and the recreate all run while this thread holds server's
        // monitor, so any server code that synchronizes on the same object waits until the
        // activity has been recreated.
        synchronized (server) {
            tap(list, R.id.nombre_jugador, "Luis Carmona S\u00e1ez");
            answer(DialogInterface.BUTTON_POSITIVE);
            controller.recreate();
        }
        activity = controller.get();
        // A countDown queued on AsyncTask.SERIAL_EXECUTOR runs only after every task queued before
        // it, so awaiting it waits for a drop request that was sent through that executor.
        CountDownLatch answered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        answered.await();
        idle();
        // The server records the drop, yet the recreated activity stays on DelegadoPlantelList
        // instead of acting on the late reply.
        assertEquals(0, jugador(153).getInt("activo"));
        assertTrue(current(activity) instanceof DelegadoPlantelList);
    }

    @Test
    public void logoutClearsTheDelegate() throws Exception {
        MainActivity activity = login(MARTA, "Balon2024");

        drawer(activity, R.id.logout);

        assertEquals("Cierre de sesi\u00f3n exitoso", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = prefs(activity);
        assertNull(prefs.getString("delegado_token", null));
        assertNull(prefs.getString("delegado_id", null));
        // Logout removes the team entries as well as the token and id.
        assertFalse(prefs.contains("delegado_numero_equipos") || prefs.contains("delegado_equipo_0"));
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Delegado", menu.findItem(R.id.nav_delegados).getTitle().toString());
        assertTrue(menu.findItem(R.id.login).isVisible());
        assertFalse(menu.findItem(R.id.logout).isVisible() || menu.findItem(R.id.delegado_equipo).isVisible()
                || menu.findItem(R.id.delegado_movimientos).isVisible());
        // After logout the app shows TabJuegosSemanal.
        assertTrue(current(activity) instanceof TabJuegosSemanal);
    }

    @Test
    public void misEquiposOpensTheTeam() throws Exception {
        MainActivity activity = login(MARTA, "Balon2024");

        drawer(activity, R.id.delegado_equipo);
        ListView list = loadedList(activity);

        // Marta's two teams, in the order the list must show them.
        assertEquals(Arrays.asList("Toros de Vallecas", "Deportivo Ribera"), column(list, R.id.nombre_equipo));
        assertEquals(Arrays.asList("Libre Varonil", "Libre Varonil"), column(list, R.id.nombre_liga));
        assertFalse(showsThePhoto(rebindBeforeThePhotoComes(list, 0, "foto_equipo", 1, R.id.equipo_logo), R.id.equipo_logo));
        tap(list, R.id.nombre_equipo, "Deportivo Ribera");
        assertTrue(current(activity) instanceof TabEquipo);
        // Opening a team puts its name in the action bar subtitle.
        assertEquals("Deportivo Ribera", activity.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void dropAndDeletePlayers() throws Exception {
        MainActivity activity = openTeam("Deportivo Ribera");

        ListView list = operation(activity, "Baja Jugador");
        assertEquals(Arrays.asList("Enrique Pascual Mora", "H\u00e9ctor Aguilar Vera", "Luis Carmona S\u00e1ez",
                "Bruno Esteban Rubio", "Samuel Nieto Ib\u00e1\u00f1ez"), column(list, R.id.nombre_jugador));
        tap(list, R.id.nombre_jugador, "Luis Carmona S\u00e1ez");
        // Cancelling leaves player 153 active; optInt defaults to 1, so a missing "activo" field
        // also counts as active.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, jugador(153).optInt("activo", 1));
        tap(list, R.id.nombre_jugador, "Luis Carmona S\u00e1ez");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming returns the app to TabEquipo once the reply has been handled.
        waitUntil(() -> current(activity) instanceof TabEquipo);
        assertEquals("Jugador dado de baja correctamente", ShadowToast.getTextOfLatestToast());
        assertEquals(0, jugador(153).getInt("activo"));

        list = operation(activity, "Eliminar Jugador");
        // A dropped player is no longer offered for deletion.
        assertFalse(column(list, R.id.nombre_jugador).contains("Luis Carmona S\u00e1ez"));
        tap(list, R.id.nombre_jugador, "Bruno Esteban Rubio");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> current(activity) instanceof TabEquipo);
        assertEquals("Jugador eliminado correctamente", ShadowToast.getTextOfLatestToast());
        assertEquals(1, jugador(155).getInt("eliminado"));
        JSONArray movimientos = server.data().getJSONArray("movimientos");
        // Each operation appends one movement: the drop added type 3, and the delete, which came
        // last, added type 4.
        assertEquals(4, movimientos.getJSONObject(movimientos.length() - 1).getInt("tipo_operacion"));
        assertEquals(3, movimientos.getJSONObject(movimientos.length() - 2).getInt("tipo_operacion"));
    }

    @Test
    public void rosterOperationsOnlyOnTheDelegatesTeams() throws Exception {
        MainActivity activity = login(MARTA, "Balon2024");
        drawer(activity, R.id.todas);
        tap(loadedList(activity), R.id.menu_nombre_liga, "Libre Varonil");
        tap(loadedList(activity), R.id.tgeneral_nombre_equipo, "Real Almendro");
        // Real Almendro is not one of Marta's teams, so its toolbar menu offers no roster
        // operation.
        assertFalse(menuTitles(activity).contains("Baja Jugador"));

        // Returns to the standings through the back stack, without reopening the drawer.
        activity.getSupportFragmentManager().popBackStackImmediate();
        tap(loadedList(activity), R.id.tgeneral_nombre_equipo, "Deportivo Ribera");
        // On her own team the menu holds exactly these three operations, in this order.
        assertEquals(Arrays.asList("Modificar Jugador", "Baja Jugador", "Eliminar Jugador"), menuTitles(activity));
    }

    @Test
    public void modifyPlayer() throws Exception {
        MainActivity activity = openTeam("Deportivo Ribera");
        ListView list = operation(activity, "Modificar Jugador");
        tap(list, R.id.nombre_jugador, "H\u00e9ctor Aguilar Vera");
        EditText nombre = activity.findViewById(R.id.delegado_modificar_nombre);
        EditText posicion = activity.findViewById(R.id.delegado_modificar_posicion);
        // The form is filled only when the player's data arrives, so the test waits for the name
        // before reading the position.
        waitUntil(() -> nombre.getText().toString().equals("H\u00e9ctor Aguilar Vera"));
        assertEquals("Delantero", posicion.getText().toString());

        nombre.setText("H\u00e9ctor Aguilar Soto");
        posicion.setText("Medio");
        activity.findViewById(R.id.delegado_modificar_guardar).performClick();
        waitUntil(() -> "Jugador modificado correctamente".equals(ShadowToast.getTextOfLatestToast()));

        // After the save the app goes back to the roster, so the form's save button is no longer
        // found.
        assertTrue(current(activity) instanceof DelegadoPlantelList);
        assertNull(activity.findViewById(R.id.delegado_modificar_guardar));
        list = loadedList(activity);
        // The edited row is located by its new name, and the position column is read at the same
        // index.
        int i = column(list, R.id.nombre_jugador).indexOf("H\u00e9ctor Aguilar Soto");
        assertEquals("Medio", column(list, R.id.posicion_jugador).get(i));
    }

    @Test
    public void movementsListTheDelegatesOperations() throws Exception {
        MainActivity activity = login(MARTA, "Balon2024");

        drawer(activity, R.id.delegado_movimientos);
        ListView list = loadedList(activity);

        // Movements are shown newest first, the reverse of the server order, as the dates taken
        // from rows 2, 1 and 0 confirm.
        assertEquals(Arrays.asList("Modificar Jugador", "Crear Jugador", "Modificar Equipo"), column(list, R.id.tipo_movimiento));
        assertEquals(Arrays.asList("Luis Carmona S\u00e1ez", "Iv\u00e1n Serrano Le\u00f3n", "Toros de Vallecas"), column(list, R.id.nombre));
        JSONArray movimientos = server.data().getJSONArray("movimientos");
        assertEquals(Arrays.asList(movimientos.getJSONObject(2).getString("fecha_registro"),
                movimientos.getJSONObject(1).getString("fecha_registro"),
                movimientos.getJSONObject(0).getString("fecha_registro")), column(list, R.id.fecha_registro));
    }

    /**
     * Fills and submits the login form, waits for the first toast, and after a success message
     * ("Inicio…") also waits until delegado_correo is saved, because that toast can appear before
     * the preferences are written.
     */
    private MainActivity login(String correo, String password) throws Exception {
        MainActivity activity = startMain();
        drawer(activity, R.id.login);
        ((EditText) activity.findViewById(R.id.delegado_login_username)).setText(correo);
        ((EditText) activity.findViewById(R.id.delegado_login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        waitUntil(() -> !ShadowToast.getTextOfLatestToast().startsWith("Inicio")
                || prefs(activity).contains("delegado_correo"));
        idle();
        return activity;
    }

    /**
     * Fills both new-password fields and submits them; idle() only drains the main thread, so
     * callers still wait for any reply toast themselves.
     */
    private static void changePassword(MainActivity activity, String nueva, String confirmada) {
        ((EditText) activity.findViewById(R.id.delegado_login_newpassword)).setText(nueva);
        ((EditText) activity.findViewById(R.id.delegado_login_newpassword2)).setText(confirmada);
        activity.findViewById(R.id.login_cambiar_clave).performClick();
        idle();
    }

    /** Logs Marta in and opens one of her teams from "Mis Equipos". */
    private MainActivity openTeam(String equipo) throws Exception {
        MainActivity activity = login(MARTA, "Balon2024");
        drawer(activity, R.id.delegado_equipo);
        tap(loadedList(activity), R.id.nombre_equipo, equipo);
        return activity;
    }

    /** Picks a delegate operation from TabEquipo's options menu and returns the roster it lists. */
    private static ListView operation(MainActivity activity, String titulo) throws Exception {
        choose(activity, titulo);
        return loadedList(activity);
    }

    private static void choose(MainActivity activity, String titulo) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The item is found by its title's position in menuTitles and triggered by its id; a title
        // that isn't on the menu gives index -1, and the test fails at getItem.
        menu.performIdentifierAction(menu.getItem(menuTitles(activity).indexOf(titulo)).getItemId(), 0);
        idle();
    }

    private static List<String> menuTitles(MainActivity activity) {
        // Invalidating the menu and then idling rebuilds it, so the titles match the fragment now
        // on screen.
        activity.invalidateOptionsMenu();
        idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    private static void answer(int button) {
        // Clicks a button (BUTTON_POSITIVE or BUTTON_NEGATIVE) on the dialog that was shown most
        // recently.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Linear search by id_jugador that returns the server's own object, so assertions see the
     * app's later writes; returns null when no row matches.
     */
    private JSONObject jugador(int id) throws Exception {
        JSONArray jugadores = server.data().getJSONArray("jugadores");
        for (int i = 0; i < jugadores.length(); i++) {
            if (jugadores.getJSONObject(i).getInt("id_jugador") == id) {
                return jugadores.getJSONObject(i);
            }
        }
        return null;
    }

    private static SharedPreferences prefs(MainActivity activity) {
        // Opens the same preference file that MainActivity uses, named by
        // MainActivity.MyPREFERENCES.
        return activity.getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
    }
}
