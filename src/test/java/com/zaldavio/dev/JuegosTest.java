/*
 * Tests for the current and next week's game lists, the sheet of a played game, and the preview of
 * an unplayed one. showDay turns a date offset into a ViewPager page (Sunday is 0, Saturday is 6).
 * It then finds the JuegosFragment whose "current_day" argument matches that date, and waits until
 * the fragment shows rows or its empty message. Rows are bound through the adapter with a null
 * convertView, and their text and visibility are read. A bye row hides the match layout and shows
 * only the resting team. sheet uses the same lookup for the game sheet's Local and Visitante tabs,
 * keyed by the "local" argument.
 */
package com.zaldavio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The games of this and next week, a played game's sheet and an unplayed game's preview. */
public class JuegosTest extends AppTest {

    /**
     * Adds offset days to today and formats the result as yyyy-MM-dd, the form the pages carry in
     * "current_day". Calendar.add rolls over month and year ends.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Shows the tab of the day {@code offset} days from today and returns its JuegosFragment once loaded. */
    private static JuegosFragment showDay(MainActivity activity, int offset) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        ViewPager pager = current(activity).getView().findViewById(R.id.viewpager);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so a Tuesday (3) becomes page 2. The
        // offset must land in the week the pager shows.
        pager.setCurrentItem(c.get(Calendar.DAY_OF_WEEK) - 1);
        idle();
        String date = day(offset);
        // A one-element array lets the lambda pass out the fragment it finds, because lambdas can
        // only capture effectively final locals.
        JuegosFragment[] page = new JuegosFragment[1];
        waitUntil(() -> {
            for (Fragment f : current(activity).getChildFragmentManager().getFragments()) {
                // The match uses the date argument, not just the page index, because ViewPager
                // keeps neighbouring pages alive as well.
                if (f instanceof JuegosFragment && f.getView() != null && date.equals(f.getArguments().getString("current_day"))) {
                    page[0] = (JuegosFragment) f;
                    ListView list = f.getView().findViewById(R.id.listView);
                    // A day is ready once its list has rows or its "mensaje" view is visible (a
                    // day without games). Otherwise the check keeps returning false.
                    return (list.getAdapter() != null && list.getAdapter().getCount() > 0)
                            || f.getView().findViewById(R.id.mensaje).getVisibility() == View.VISIBLE;
                }
            }
            return false;
        });
        return page[0];
    }

    private static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.listView);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int visibility(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    /** Asserts a game row: league, time, teams, scores, round, field, referees. */
    private static void assertGame(View row, String... expected) {
        // The ids follow the order of the expected strings. Hidden referee lines are expected as
        // "".
        int[] ids = {R.id.nombre_liga, R.id.fecha, R.id.elocal, R.id.marcador_local, R.id.evisitante,
                R.id.marcador_visitante, R.id.jornada, R.id.cancha, R.id.nombre_arbitro, R.id.nombre_arbitro2};
        assertEquals(Arrays.asList(expected), texts(row, ids));
        assertEquals(View.VISIBLE, visibility(row, R.id.juego_logos));
        assertEquals(View.GONE, visibility(row, R.id.juego_descanso));
    }

    private static void assertBye(View row, String team) {
        assertEquals(View.VISIBLE, visibility(row, R.id.juego_descanso));
        assertEquals(View.GONE, visibility(row, R.id.juego_logos));
        assertEquals(View.GONE, visibility(row, R.id.fecha));
        for (int table : new int[] {R.id.table_cancha, R.id.table_arbitro, R.id.table_arbitro2, R.id.juego_comentario}) {
            assertEquals(View.GONE, visibility(row, table));
        }
        assertEquals(team, text(row, R.id.elocal_descanso));
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate a new row each time, so every check sees a
        // fresh binding.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void thisWeekListsTodaysGamesByesAndEmptyDays() throws Exception {
        MainActivity activity = startMain();
        drawer(activity, R.id.nav_semana_actual);
        assertTrue(current(activity) instanceof TabJuegosSemanal);

        ListView today = list(showDay(activity, 0));
        // Today holds 4 rows in this data: a played game, a bye, an unplayed game and another bye.
        assertEquals(4, today.getAdapter().getCount());
        assertGame(row(today, 0), "Veteranos +35", "09:00 hrs", "Sporting Cerro Verde", "2", "Juventud Robledal", "1",
                "Jornada 3", "Campo 2 Ciudad Deportiva", "Árbitro: Lucía Navarro Prieto", "Árbitro 2: Ana Belén Crespo Ruiz");
        assertBye(row(today, 1), "C.D. Encinar");
        assertGame(row(today, 2), "Libre Varonil", "18:00 hrs", "Deportivo Ribera", "-", "Real Almendro", "-",
                "Jornada 4", "Polideportivo Las Rosas", "Árbitro: Tomás Herrera Gil", "Árbitro 2: Ana Belén Crespo Ruiz");
        assertBye(row(today, 3), "Unión Castaños");
        // Rows reused as the list scrolls: a match's view for a bye, a bye with a photo's for one without.
        assertBye(today.getAdapter().getView(1, row(today, 0), today), "C.D. Encinar");
        // The rebound bye row must not keep showing an image in its local logo view.
        assertFalse(showsThePhoto(rebindBeforeThePhotoComes(today, 1, "foto_local", 3, R.id.p_equipo_local_descanso), R.id.p_equipo_local_descanso));

        // A day of this week without games (two days away, on the side that stays in the week).
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        Fragment empty = showDay(activity, weekday >= 2 ? -2 : 2);
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.mensaje).getVisibility());
        assertEquals("No hay juegos programados", text(empty.getView(), R.id.mensaje));
    }

    @Test
    public void weeksRunFromSundayAlsoWhereTheyStartOnMonday() throws Exception {
        // The default locale is saved and restored in finally, so the Spanish locale, whose weeks
        // start on Monday, does not leak into other tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            LocalDate today = LocalDate.now();
            // getValue gives 1 for Monday through 7 for Sunday, and % 7 makes Sunday 0.
            // Subtracting gives the latest Sunday, for example 4 days back on a Thursday, or today
            // when it is Sunday.
            LocalDate sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
            MainActivity activity = startMain();
            // On launch the pager opens on today's index in the Sunday-based week.
            assertEquals(today.getDayOfWeek().getValue() % 7,
                    ((ViewPager) current(activity).getView().findViewById(R.id.viewpager)).getCurrentItem());
            assertEquals(week(sunday), titles(activity));

            drawer(activity, R.id.nav_semana_sig);
            assertEquals(week(sunday.plusDays(7)), titles(activity));
        } finally {
            Locale.setDefault(before);
        }
    }

    private static List<String> week(LocalDate sunday) {
        // Builds the seven expected tab titles from Sunday on: a three-letter day, a newline, then
        // the day of the month padded to two digits.
        String[] dias = {"DOM", "LUN", "MAR", "MIE", "JUE", "VIE", "SAB"};
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            titles.add(dias[i] + "\n" + String.format("%02d", sunday.plusDays(i).getDayOfMonth()));
        }
        return titles;
    }

    private static List<String> titles(MainActivity activity) throws Exception {
        TabLayout tabs = current(activity).getView().findViewById(R.id.tabs);
        // Tabs are added once the pager is set up, so this waits for all seven before reading
        // them.
        waitUntil(() -> tabs.getTabCount() == 7);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    @Test
    public void gamesAndAGameSheetLoadAfterRotationAndPauseDuringTheirLoads() throws Exception {
        MainActivity activity = startMain();

        activity = rotateAndPauseWhileLoading(() -> drawer(controller.get(), R.id.nav_semana_actual));
        ListView today = list(showDay(activity, 0));
        assertEquals(4, today.getAdapter().getCount());

        // The tap acts on a list from before the rotation. The sheet must still load in the new
        // activity.
        activity = rotateAndPauseWhileLoading(() -> tap(today, R.id.elocal, "Sporting Cerro Verde"));
        assertEquals(Arrays.asList("Arturo Sierra Pons", "Esteban Vidal Cortés"), column(sheet(activity, 1), R.id.jugador));
        assertEquals(2, sheet(activity, 0).getAdapter().getCount());
    }

    @Test
    public void nextWeekListsItsGames() throws Exception {
        MainActivity activity = startMain();
        drawer(activity, R.id.nav_semana_sig);
        assertTrue(current(activity) instanceof TabJuegosSigSemana);

        // Offset 7 lands on the same weekday index in next week's pager.
        ListView list = list(showDay(activity, 7));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 7);
        TabLayout tabs = current(activity).getView().findViewById(R.id.tabs);
        // The expected title is built the same way as in week(), for the tab at that weekday's
        // index.
        assertEquals(new String[] {"DOM", "LUN", "MAR", "MIE", "JUE", "VIE", "SAB"}[c.get(Calendar.DAY_OF_WEEK) - 1]
                + "\n" + String.format("%02d", c.get(Calendar.DAY_OF_MONTH)),
                tabs.getTabAt(c.get(Calendar.DAY_OF_WEEK) - 1).getText().toString());
        assertEquals(5, list.getAdapter().getCount());
        assertGame(row(list, 0), "Veteranos +35", "17:00 hrs", "C.D. Encinar", "-", "Sporting Cerro Verde", "-",
                "Jornada 4", "Campo 2 Ciudad Deportiva", "Árbitro: Lucía Navarro Prieto", "");
        // With no second referee, the table is hidden and its text reads as "".
        assertEquals(View.GONE, visibility(row(list, 0), R.id.table_arbitro2));
        assertGame(row(list, 1), "Libre Varonil", "19:00 hrs", "Toros de Vallecas", "-", "Atlético Olivar", "-",
                "Jornada 5", "Campo Municipal La Elipa", "Árbitro: Ricardo Salas Mena", "");
        assertBye(row(list, 2), "Halcones del Sur");
    }

    /**
     * Games outside the regular rounds (3 days from today, in whichever week holds that day): the
     * friendly is "Amistoso"; a final added to the data that day shows its own label.
     */
    @Test
    public void gamesOutsideTheRoundsShowTheirLabel() throws Exception {
        // The copy is made in server.data() before startMain, so the app loads data that already
        // contains it.
        JSONArray juegos = server.data().getJSONArray("juegos");
        JSONObject amistoso = null;
        for (int i = 0; i < juegos.length(); i++) {
            if (juegos.getJSONObject(i).getInt("id_juego") == 21) {
                amistoso = juegos.getJSONObject(i);
            }
        }
        // The toString round trip copies game 21, so the puts leave the original untouched. At
        // 12:00 the copy lists after the 11:00 friendly, as row 1.
        juegos.put(new JSONObject(amistoso.toString()).put("id_juego", 38).put("hora", "12:00")
                .put("tipo_juego", 2).put("tipo_final", "Final").put("comentario", ""));
        MainActivity activity = startMain();
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // If weekday + 3 passes Saturday (6), the day falls in next week, for example Friday: 5 +
        // 3 = 8.
        drawer(activity, weekday + 3 > 6 ? R.id.nav_semana_sig : R.id.nav_semana_actual);

        ListView list = list(showDay(activity, 3));
        View game = row(list, 0);
        assertGame(game, "Libre Varonil", "11:00 hrs", "Toros de Vallecas", "-", "Real Almendro", "-",
                "Amistoso", "Campo 2 Ciudad Deportiva", "", "");
        assertEquals("Partido benéfico", text(game, R.id.comentario));
        assertEquals(View.VISIBLE, visibility(game, R.id.juego_comentario));
        // A game without a referee hides the referee table, which is why the expected referee
        // texts are empty.
        assertEquals(View.GONE, visibility(game, R.id.table_arbitro));
        assertEquals("Final", text(row(list, 1), R.id.jornada));
    }

    @Test
    public void playedGameShowsItsSheet() throws Exception {
        MainActivity activity = startMain();
        // No drawer step is needed: the app starts on the current week, as the launch test shows.
        tap(list(showDay(activity, 0)), R.id.elocal, "Sporting Cerro Verde");

        assertTrue(current(activity) instanceof TabJuegoInfoFragment);
        View header = current(activity).getView();
        assertEquals(Arrays.asList("Veteranos +35", "Jornada 3", "Sporting Cerro Verde", "2", "Juventud Robledal", "1",
                "Campo 2 Ciudad Deportiva"), texts(header, R.id.nombre_liga, R.id.jornada, R.id.elocal, R.id.marcador_local,
                R.id.evisitante, R.id.marcador_visitante, R.id.cancha));

        ListView local = sheet(activity, 1);
        assertEquals(Arrays.asList("Arturo Sierra Pons", "Esteban Vidal Cortés"), column(local, R.id.jugador));
        assertEquals(Arrays.asList("1", "1"), column(local, R.id.goles));
        assertEquals(View.VISIBLE, visibility(row(local, 0), R.id.goles_image));
        assertFalse(showsThePhoto(rebindBeforeThePhotoComes(local, 0, "foto", 1, R.id.foto_jugador), R.id.foto_jugador));

        ListView visitante = sheet(activity, 0);
        assertEquals(Arrays.asList("Germán Ibarra Solís", "Alfonso Rojo Bustos"), column(visitante, R.id.jugador));
        View booked = row(visitante, 0);
        assertEquals(View.VISIBLE, visibility(booked, R.id.first_yellow));
        assertEquals(View.GONE, visibility(booked, R.id.second_yellow));
        assertEquals(View.GONE, visibility(booked, R.id.red_card));
        assertEquals(View.GONE, visibility(booked, R.id.goles_image));
        assertEquals(View.VISIBLE, visibility(row(visitante, 1), R.id.goles_image));
    }

    /** The Local (1) or Visitante (0) tab's list of the game sheet on screen, once loaded. */
    private static ListView sheet(MainActivity activity, int local) throws Exception {
        ViewPager pager = current(activity).getView().findViewById(R.id.viewpager);
        // Local (1) is pager item 0 and Visitante (0) is item 1, so 1 - local picks the page.
        pager.setCurrentItem(1 - local);
        idle();
        ListView[] list = new ListView[1];
        waitUntil(() -> {
            for (Fragment f : current(activity).getChildFragmentManager().getFragments()) {
                // Among the child fragments, the one whose "local" argument matches the requested
                // side is chosen.
                if (f instanceof JuegosInfoFragment && f.getView() != null && f.getArguments().getInt("local") == local) {
                    list[0] = list(f);
                    return list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
                }
            }
            return false;
        });
        return list[0];
    }

    @Test
    public void unplayedGameShowsItsPreviewAndByeOpensNothing() throws Exception {
        MainActivity activity = startMain();
        Fragment week = current(activity);
        ListView today = list(showDay(activity, 0));

        // Tapping a bye must not navigate. assertSame checks that the very same fragment is still
        // shown.
        tap(today, R.id.elocal_descanso, "Unión Castaños");
        assertSame(week, current(activity));

        tap(today, R.id.elocal, "Deportivo Ribera");
        assertTrue(current(activity) instanceof JuegoPrevioFragment);
        View v = current(activity).getView();
        // The preview's standings load after the screen opens, so this waits until both sides'
        // points are filled in.
        waitUntil(() -> text(v, R.id.puntos_local).length() > 0 && text(v, R.id.puntos_visitante).length() > 0);
        int[] local = {R.id.posicion_local, R.id.puntos_local, R.id.ganados_local, R.id.empatados_local,
                R.id.perdidos_local, R.id.favor_local, R.id.contra_local, R.id.nombre_goleador_local, R.id.goles_goleador_local};
        int[] visitante = {R.id.posicion_visitante, R.id.puntos_visitante, R.id.ganados_visitante, R.id.empatados_visitante,
                R.id.perdidos_visitante, R.id.favor_visitante, R.id.contra_visitante, R.id.nombre_goleador_visitante,
                R.id.goles_goleador_visitante};
        assertEquals(Arrays.asList("1", "6", "2", "0", "0", "5", "0", "Héctor Aguilar Vera", "3"), texts(v, local));
        assertEquals(Arrays.asList("3", "1", "0", "1", "1", "1", "3", "Gonzalo Méndez Rojas", "1"), texts(v, visitante));
        assertEquals(View.VISIBLE, visibility(v, R.id.goleadores_layout));
        assertEquals(Arrays.asList("Libre Varonil", "Jornada 4", "Deportivo Ribera", "Real Almendro"),
                texts(v, R.id.nombre_liga, R.id.jornada, R.id.elocal, R.id.evisitante));
    }

    private static List<String> texts(View v, int... ids) {
        // Returns the texts in the same order as the ids, for direct comparison with a list.
        String[] out = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            out[i] = text(v, ids[i]);
        }
        return Arrays.asList(out);
    }
}
