/*
 * Checks the drawer's Extras entries: referees, announcements and the privacy policy. Expected
 * values come from the server's JSON through data, or from edits made to that JSON before the app
 * starts. The privacy entry is checked through the Intent it starts, not through a screen.
 */
package com.zaldavio.dev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The Extras entries of the drawer: referees, announcements, privacy policy. */
public class ExtrasTest extends AppTest {

    /**
     * Collects one field of every row of a server table, as strings, in the server's order.
     */
    private List<String> data(String table, String key) throws Exception {
        List<String> values = new ArrayList<>();
        JSONArray rows = server.data().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            values.add(rows.getJSONObject(i).getString(key));
        }
        return values;
    }

    @Test
    public void refereesShowNameTypeAndPhotoOrDefault() throws Exception {
        JSONObject first = server.data().getJSONArray("arbitros").getJSONObject(0);
        // Gives only the first referee a photo, so rows 0 and 1 cover the case with a photo and
        // the case without one.
        first.put("foto", "http://127.0.0.1:8080/fotos/arbitro1.png");
        MainActivity activity = startMain();

        drawer(activity, R.id.arbitros);
        ListView list = loadedList(activity);

        assertEquals(data("arbitros", "nombre"), column(list, R.id.nombre_arbitro));
        assertEquals(data("arbitros", "tipo"), column(list, R.id.tipo));
        View withPhoto = list.getAdapter().getView(0, null, list);
        // With a photo, the small image is shown and the big default is hidden; the row without a
        // photo shows the reverse.
        assertEquals(View.VISIBLE, withPhoto.findViewById(R.id.foto_arbitro).getVisibility());
        assertEquals(View.GONE, withPhoto.findViewById(R.id.foto_arbitro_big).getVisibility());
        View withoutPhoto = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, withoutPhoto.findViewById(R.id.foto_arbitro).getVisibility());
        assertEquals(View.VISIBLE, withoutPhoto.findViewById(R.id.foto_arbitro_big).getVisibility());
    }

    @Test
    public void refereesAndAnnouncementsLoadAfterRotationAndPauseDuringTheLoad() throws Exception {
        MainActivity activity = startMain();

        // activity is reassigned, so each action opens the drawer through controller.get().
        activity = rotateAndPauseWhileLoading(() -> drawer(controller.get(), R.id.arbitros));
        assertEquals(data("arbitros", "nombre"), column(loadedList(activity), R.id.nombre_arbitro));

        activity = rotateAndPauseWhileLoading(() -> drawer(controller.get(), R.id.anuncios));
        assertEquals(3, loadedList(activity).getAdapter().getCount());
    }

    @Test
    public void noRefereesShowsTheMessage() throws Exception {
        // Replaces the referees with an empty array, which must show the message instead of a
        // list.
        server.data().put("arbitros", new JSONArray());
        MainActivity activity = startMain();

        drawer(activity, R.id.arbitros);
        waitUntil(() -> current(activity).getView().findViewById(R.id.mensaje).getVisibility() == View.VISIBLE);

        TextView mensaje = current(activity).getView().findViewById(R.id.mensaje);
        assertEquals("No hay árbitros registrados en este momento", mensaje.getText().toString());
    }

    @Test
    public void announcementsNewestFirst() throws Exception {
        MainActivity activity = startMain();

        drawer(activity, R.id.anuncios);
        ListView list = loadedList(activity);

        // The data lists them oldest first (dia -20, -6, -1).
        List<String> titulos = data("anuncios", "titulo");
        List<String> fechas = data("anuncios", "fecha");
        // Reversed because the screen lists the newest announcement first.
        java.util.Collections.reverse(titulos);
        java.util.Collections.reverse(fechas);
        assertEquals(titulos, column(list, R.id.anuncio_titulo));
        assertEquals(fechas, column(list, R.id.anuncio_fecha));
        // The last announcement in the data is the newest, so its text heads the list.
        assertEquals(server.data().getJSONArray("anuncios").getJSONObject(2).getString("texto"),
                column(list, R.id.anuncio_texto).get(0));
        assertEquals("Anuncios", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void privacyPolicyOpensInTheBrowser() {
        MainActivity activity = startMain();

        drawer(activity, R.id.politica);

        // The policy is not shown in the app; it starts an ACTION_VIEW intent carrying the
        // url_policy string.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.url_policy), intent.getDataString());
    }
}
