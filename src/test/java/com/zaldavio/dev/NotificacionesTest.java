/*
 * Robolectric tests of push notifications, from token registration to the settings screen.
 * newToken hands a registration token to one of the app's messaging services and waits until the
 * token appears in shared preferences. push hands a data message to MyFirebaseMessagingService.
 * The tests then inspect the device and subscription records in server.data(), the rows in
 * DatabaseHelper, the posted system notification and its tap intent, the received list, and the
 * settings switches. They also cover a service that refuses a change, a refusal that arrives after
 * the screen is gone, and a device that has no token. The preferences keys "token", "arn" and
 * "arn_status" carry state between these steps.
 */
package com.zaldavio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push token, push messages, the received list and the notification settings. */
public class NotificacionesTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file named by MainActivity.MyPREFERENCES. The tests read it directly
     * to see what the app saved.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE);

    /** The push service hands the app a new token; returns the arn the app saved. */
    private String newToken(Class<? extends com.google.firebase.messaging.FirebaseMessagingService> service,
                            String token) throws Exception {
        // onNewToken is called straight on a created service instance. The messaging service base
        // class does nothing on its own here, so only the app's override runs.
        Robolectric.buildService(service).create().get().onNewToken(token);
        // The token is saved without blocking this call, so the helper waits until it is stored
        // before reading the arn. The arn may still be null if the app saved the token without
        // one.
        waitUntil(() -> token.equals(prefs.getString("token", null)));
        return prefs.getString("arn", null);
    }

    /** The push service delivers a data message to the app. */
    private void push(String message, String mensaje) {
        Map<String, String> data = new HashMap<>();
        // The assertions in the next test show that "message" becomes the stored title and the
        // notification text, and "mensaje" becomes the stored body.
        data.put("message", message);
        data.put("mensaje", mensaje);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void newTokenIsRegisteredAndARefreshKeepsTheArn() throws Exception {
        String arn = newToken(MyFirebaseMessagingService.class, "tok-1:APA91b_x");

        // This is the live array inside the service's data, so reads after the refresh below see
        // the service's later writes on the same object.
        JSONArray dispositivos = server.data().getJSONArray("dispositivos");
        assertEquals(1, dispositivos.length());
        assertEquals("tok-1:APA91b_x", dispositivos.getJSONObject(0).getString("token"));
        assertEquals(dispositivos.getJSONObject(0).getString("arn"), arn);
        // A successful registration is recorded as "1" in arn_status.
        assertEquals("1", prefs.getString("arn_status", null));

        // A refreshed token updates the same endpoint, so the subscriptions made with it still hold.
        assertEquals(arn, newToken(MyFirebaseInstanceIDService.class, "tok-2:APA91b_y"));
        // The length is still 1 on the same array, so the refresh from MyFirebaseInstanceIDService
        // updated the existing device record instead of adding a second one.
        assertEquals(1, dispositivos.length());
        assertEquals("tok-2:APA91b_y", dispositivos.getJSONObject(0).getString("token"));
    }

    @Test
    public void pushMessageIsStoredAndItsNotificationOpensTheList() throws Exception {
        push("Cambio de horario", "El juego de mañana se adelanta a las 09:00");

        List<Notification> stored = new DatabaseHelper(app).getAllNotifications();
        assertEquals(1, stored.size());
        assertEquals("Cambio de horario", stored.get(0).getTittle());
        assertEquals("El juego de mañana se adelanta a las 09:00", stored.get(0).getMessage());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 0.
        android.app.Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("Cambio de horario", posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent, which is
        // what a tap would start.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Building MainActivity from the tap intent imitates opening the app from the
        // notification, and it must open on NotificationFragment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        assertTrue(current(activity) instanceof NotificationFragment);
        ListView list = loadedList(activity);
        assertEquals(Arrays.asList("Cambio de horario"), column(list, R.id.anuncio_titulo));

        // The next message's notification carries that message.
        push("Cambio de cancha", "El juego se pasa a la cancha 2");
        // The second push reuses id 0, so getNotification(0) now returns the newer notification.
        // Its tap intent must carry the second message's text under "message", not the first
        // one's.
        assertEquals("Cambio de cancha",
                shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void notificationTappedWhileTheAppIsOpenShowsTheList() throws Exception {
        // Here the activity is already running, started with no intent, before the push arrives.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        push("Cambio de cancha", "El juego se pasa a la cancha 2");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // ActivityController.newIntent delivers the tap intent through onNewIntent, as happens
        // when a notification is tapped while the app is open.
        controller.newIntent(shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent());
        idle();

        assertTrue(current(controller.get()) instanceof NotificationFragment);
        assertEquals(Arrays.asList("Cambio de cancha"), column(loadedList(controller.get()), R.id.anuncio_titulo));
    }

    @Test
    public void receivedListsNewestFirstWithMonthDayAndTime() throws Exception {
        push("Junta de delegados", "El jueves a las 20:00");
        // The two messages are pushed in order, so "Suspensión" is the newer one and must come
        // first in the list.
        push("Suspensión", "Se suspende la jornada por lluvia");
        MainActivity activity = startMain();

        drawer(activity, R.id.nav_notification_received);
        ListView list = loadedList(activity);

        assertEquals(Arrays.asList("Suspensión", "Junta de delegados"), column(list, R.id.anuncio_titulo));
        assertEquals(Arrays.asList("Se suspende la jornada por lluvia", "El jueves a las 20:00"), column(list, R.id.anuncio_texto));
        Date now = new Date();
        // The expected month and day use the default locale and the current date. The app's list
        // must format them the same way for the row just received.
        assertEquals(new SimpleDateFormat("MMM").format(now), column(list, R.id.anuncio_mes).get(0));
        assertEquals(new SimpleDateFormat("dd").format(now), column(list, R.id.anuncio_dia).get(0));
        // The time is checked only for its two-digit, colon, two-digit shape.
        assertTrue(column(list, R.id.anuncio_hora).get(0).matches("\\d\\d:\\d\\d"));
    }

    private JSONObject suscripcion(String arn, int liga, int equipo) throws Exception {
        // Subscriptions are put straight into the service's data with activo 1. The returned
        // object is the live row, so a test can wait for the app to change its activo.
        JSONObject s = new JSONObject().put("arn", arn).put("id_liga", liga).put("id_equipo", equipo).put("activo", 1);
        // suscripcion(arn, 1, 0) is the league row (team 0), and suscripcion(arn, 1, 11) is the
        // team row. The service matches a league row by league with team 0 and a team row by team
        // alone. Switching the league off must therefore leave the team row at 1.
        server.data().getJSONArray("suscripciones").put(s);
        return s;
    }

    /** The favourite league 1 and team 11, stored for notifications when they were added. */
    private void favoritos() {
        // The favourites are stored locally before MainActivity starts, so the settings lists are
        // filled with them.
        DatabaseHelper db = new DatabaseHelper(app);
        db.createNotificationLiga(new NotificationEquipoLiga("0", "0", "0", "Libre Varonil", "1", "1"));
        db.createNotificationEquipo(new NotificationEquipoLiga("Toros de Vallecas", "11", "1", "0", "1", "0"));
        db.closeDB();
    }

    private static Switch rowSwitch(View root, int list) {
        ListView l = root.findViewById(list);
        // This builds a new row view for position 0 from the adapter, with no view to reuse, and
        // returns that row's switch. Clicks act on this new view.
        return l.getAdapter().getView(0, null, l).findViewById(R.id.switch1);
    }

    @Test
    public void settingsSwitchesReachTheServiceAndTheDatabase() throws Exception {
        // A token is registered first so that a device and an arn exist in the service's data.
        String arn = newToken(MyFirebaseMessagingService.class, "tok-27");
        JSONObject liga = suscripcion(arn, 1, 0);
        JSONObject equipo = suscripcion(arn, 1, 11);
        // This is the device record whose activo the global switch is expected to clear.
        JSONObject dispositivo = server.data().getJSONArray("dispositivos").getJSONObject(0);
        favoritos();
        MainActivity activity = startMain();

        assertTrue(new DatabaseHelper(app).isTeamEnabledForLigaNotifications("1"));
        drawer(activity, R.id.nav_notification_settings);
        View root = current(activity).getView();
        assertEquals(Arrays.asList("Libre Varonil"), column(root.findViewById(R.id.listLigas), R.id.nombre_liga));
        assertEquals(Arrays.asList("Toros de Vallecas"), column(root.findViewById(R.id.listEquipos), R.id.nombre_equipo));

        Switch global = root.findViewById(R.id.switch1);
        assertTrue(global.isChecked());
        global.performClick();
        // The change reaches the service without blocking the click, so the test waits for the
        // device's activo to become 0. It then checks that arn_status also became "0".
        waitUntil(() -> dispositivo.getInt("activo") == 0);
        assertEquals("0", prefs.getString("arn_status", null));

        rowSwitch(root, R.id.listLigas).performClick();
        waitUntil(() -> liga.getInt("activo") == 0);
        // The team subscription must stay active after the league is switched off.
        assertEquals(1, equipo.getInt("activo"));
        assertEquals("0", new DatabaseHelper(app).getAllLigasForNotifications().get(0).getLigaEnabled());

        rowSwitch(root, R.id.listEquipos).performClick();
        waitUntil(() -> equipo.getInt("activo") == 0);
        assertEquals("0", new DatabaseHelper(app).getAllEquiposForNotifications().get(0).getEquipoEnabled());
    }

    @Test
    public void aSwitchTheServiceRefusesGoesBackOnScreenAndInTheDatabase() throws Exception {
        newToken(MyFirebaseMessagingService.class, "tok-27");
        // Replacing the devices with an empty array leaves the app's arn without a device. Every
        // subscription call from the app is then answered with success 0.
        server.data().put("dispositivos", new JSONArray());
        DatabaseHelper db = new DatabaseHelper(app);
        // The league is stored so that its switch starts unchecked, as asserted below.
        db.createNotificationLiga(new NotificationEquipoLiga("0", "0", "0", "Libre Varonil", "1", "0"));
        db.closeDB();
        MainActivity activity = startMain();

        drawer(activity, R.id.nav_notification_settings);
        Switch liga = rowSwitch(current(activity).getView(), R.id.listLigas);
        assertFalse(liga.isChecked());
        liga.performClick();
        // Clicking turns the switch on. The refusal must turn it back off on screen, and the
        // database must again hold "0".
        waitUntil(() -> !liga.isChecked());
        assertEquals("0", new DatabaseHelper(app).getAllLigasForNotifications().get(0).getLigaEnabled());
    }

    @Test
    public void aRefusalAfterLeavingTheSettingsDoesNotCrash() throws Exception {
        newToken(MyFirebaseMessagingService.class, "tok-30");
        // With arn_status "0", the global switch starts off, so the click below asks the service
        // to enable the device. commit writes synchronously, so the value is stored before the
        // activity reads it.
        prefs.edit().putString("arn_status", "0").commit();
        server.data().put("dispositivos", new JSONArray());
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A crash on the thread that handles the refusal would reach the default handler. The
        // handler collects crashes in a list that is safe to append to from another thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            startMain();
            drawer(controller.get(), R.id.nav_notification_settings);
            // The service handles every request while holding its own lock. Holding the same lock
            // here keeps the refusal from being sent until recreate has already replaced the
            // settings screen.
            synchronized (server) {
                ((Switch) current(controller.get()).getView().findViewById(R.id.switch1)).performClick();
                // The pause gives the request time to reach the service and block there.
                Thread.sleep(200);
                controller.recreate();
            }
            // After the lock is released, this gives the refusal time to arrive and be handled by
            // a screen that no longer exists.
            Thread.sleep(500);
            idle();
        } finally {
            // The original handler is put back even if a step above throws, so later tests see the
            // normal crash handling.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void settingsWithoutATokenSaveOnlyLocally() throws Exception {
        favoritos();
        MainActivity activity = startMain();

        drawer(activity, R.id.nav_notification_settings);
        View root = current(activity).getView();
        Switch global = root.findViewById(R.id.switch1);
        global.performClick();
        rowSwitch(root, R.id.listLigas).performClick();
        // No token was registered, so there is nothing to wait for in the service's data. A fixed
        // pause followed by idle() gives the clicks time to finish.
        Thread.sleep(300);
        idle();

        // A call sent with no token would be refused, and the switch turned back off.
        assertTrue(global.isChecked());
        // arn_status stays "1", and the league click is saved only in the local database as
        // disabled.
        assertEquals("1", prefs.getString("arn_status", null));
        assertEquals("0", new DatabaseHelper(app).getAllLigasForNotifications().get(0).getLigaEnabled());
    }
}
