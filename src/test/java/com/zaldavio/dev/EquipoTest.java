/*
 * Checks the team screens: a team's general tab with its record and pie chart, its roster and
 * games tabs, and a player's statistics. openTeam reaches a team from the drawer through a
 * league's standings. page switches the current fragment's ViewPager and polls its child fragments
 * until one of the wanted type has a view. pageList then waits until that fragment's list has
 * rows. Some tests edit server.data() before startMain so that the screens load the edited rows.
 */
package com.zaldavio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidplot.pie.PieChart;
import com.androidplot.pie.Segment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** A team's general tab, roster and games, and a player's statistics. */
public class EquipoTest extends AppTest {

    /** "Todas las Ligas" → the league → its standings → the team. */
    private static void openTeam(MainActivity activity, String liga, String equipo) throws Exception {
        drawer(activity, R.id.todas);
        tap(loadedList(activity), R.id.menu_nombre_liga, liga);
        // The standings are tab 0 of the league's pager.
        tap(pageList(activity, 0, LigaTablaGeneralFragment.class), R.id.tgeneral_nombre_equipo, equipo);
        assertTrue(current(activity) instanceof TabEquipo);
    }

    /** Shows tab {@code index} of the pager on screen and returns its fragment of {@code type} once it has a view. */
    private static <T extends Fragment> T page(MainActivity activity, int index, Class<T> type) throws Exception {
        // Accepts any fragment of the type; the overload below also takes a predicate to choose
        // between pages of the same class.
        return page(activity, index, type, f -> true);
    }

    private static <T extends Fragment> T page(MainActivity activity, int index, Class<T> type, Predicate<Fragment> which)
            throws Exception {
        ViewPager pager = current(activity).getView().findViewById(R.id.viewpager);
        // After setCurrentItem, idle lets the pager create the page before the search starts.
        pager.setCurrentItem(index);
        idle();
        List<T> found = new ArrayList<>();
        // The lambda cannot assign a local, so the first match is stored in found, and returning
        // true ends the wait.
        waitUntil(() -> {
            for (Fragment f : current(activity).getChildFragmentManager().getFragments()) {
                // A fragment counts only once it has a view; before that its list or text views
                // cannot be looked up.
                if (type.isInstance(f) && f.getView() != null && which.test(f)) {
                    found.add(type.cast(f));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    private static ListView pageList(MainActivity activity, int index, Class<? extends Fragment> type) throws Exception {
        ListView list = page(activity, index, type).getView().findViewById(R.id.listView);
        // Waits for an adapter with at least one row; a list that stays empty would make the wait
        // fail.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View v, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(text(v, id));
        }
        return out;
    }

    /**
     * The general tab's fields, in the order the expected lists use: position, played, points,
     * won, drawn, lost, goals for, goals against, difference, penalties.
     */
    private static final int[] GENERAL = {R.id.posicion_value, R.id.jugados_value, R.id.puntos_value, R.id.ganados_value,
            R.id.empatados_value, R.id.perdidos_value, R.id.golesfavor_value, R.id.golescontra_value,
            R.id.diferencia_value, R.id.penales};

    private static View general(MainActivity activity) throws Exception {
        View v = page(activity, 0, EquipoGeneralFragment.class).getView();
        // The played count ends with " Juegos" only after the team's data has been bound, so this
        // marks the tab as loaded.
        waitUntil(() -> text(v, R.id.jugados_value).endsWith(" Juegos"));
        return v;
    }

    @Test
    public void generalTabShowsTheTeamsRecordAndPie() throws Exception {
        MainActivity activity = startMain();
        openTeam(activity, "Libre Varonil", "Halcones del Sur");

        View v = general(activity);
        // Halcones del Sur: 0 won + 1 drawn + 2 lost = 3 games, and 3 goals for - 6 against = -3.
        assertEquals(Arrays.asList("3", "3 Juegos", "1", "0", "1", "2", "3", "6", "-3", "0"), texts(v, GENERAL));
        List<String> pie = new ArrayList<>();
        // Each segment's title is its share of the 3 games: 1/3 = 33.3%, 0/3 = 0.0% and 2/3 =
        // 66.7%.
        for (Segment s : ((PieChart) v.findViewById(R.id.pie_chart)).getRegistry().getSeriesList()) {
            pie.add(s.getTitle() + "=" + s.getValue());
        }
        // draws, wins, losses
        assertEquals(Arrays.asList("33.3%=1", "0.0%=0", "66.7%=2"), pie);
    }

    @Test
    public void tabsLoadAfterRotationAndPauseDuringTheirLoads() throws Exception {
        MainActivity activity = startMain();
        drawer(activity, R.id.todas);
        tap(loadedList(activity), R.id.menu_nombre_liga, "Libre Varonil");
        ListView standings = pageList(activity, 0, LigaTablaGeneralFragment.class);

        // The team is opened while the helper rotates and pauses the activity, and its general tab
        // must still load.
        activity = rotateAndPauseWhileLoading(() -> tap(standings, R.id.tgeneral_nombre_equipo, "Toros de Vallecas"));
        assertEquals("3 Juegos", text(general(activity), R.id.jugados_value));
        // The roster's page, beside the general one, without showing it.
        ListView roster = pageOf(activity, EquipoPlantelFragment.class).getView().findViewById(R.id.listView);
        // The roster of Toros de Vallecas has six players.
        waitUntil(() -> roster.getAdapter() != null && roster.getAdapter().getCount() == 6);

        MainActivity team = activity;
        // Switching to the games tab is done through the team copy, because activity is
        // reassigned.
        activity = rotateAndPauseWhileLoading(() -> {
            ((ViewPager) current(team).getView().findViewById(R.id.viewpager)).setCurrentItem(2);
            idle();
        });
        assertEquals(6, pageList(activity, 2, EquipoJuegosFragment.class).getAdapter().getCount());
    }

    @Test
    public void teamWithoutPlayedGamesShowsZerosAndNoPie() throws Exception {
        // Adds a team to league 2 with no games, before the app starts.
        server.data().getJSONArray("equipos").put(new JSONObject()
                .put("id_equipo", 26).put("id_liga", 2).put("nombre", "Atlético Nuevo").put("grupo", "").put("foto", "null"));
        MainActivity activity = startMain();
        openTeam(activity, "Veteranos +35", "Atlético Nuevo");

        View v = general(activity);
        // A team that has not played shows position 5 and zeros everywhere.
        assertEquals(Arrays.asList("5", "0 Juegos", "0", "0", "0", "0", "0", "0", "0", "0"), texts(v, GENERAL));
        // With no games the pie chart gets no series at all.
        assertTrue(((PieChart) v.findViewById(R.id.pie_chart)).getRegistry().isEmpty());
    }

    @Test
    public void rosterListsPlayersAndOpensAPlayer() throws Exception {
        MainActivity activity = startMain();
        openTeam(activity, "Libre Varonil", "Toros de Vallecas");

        ListView roster = pageList(activity, 1, EquipoPlantelFragment.class);
        assertEquals(Arrays.asList("Sergio Martín Ortega", "Daniel Romero Vidal", "Pablo Castillo Ruiz",
                "Alejandro Moreno Díaz", "Iván Serrano León", "Francisco Javier Luna"), column(roster, R.id.nombre_jugador));
        assertEquals(Arrays.asList("Portero", "Defensa", "Medio", "Delantero", "Delantero", "Entrenador"),
                column(roster, R.id.posicion_jugador));
        assertEquals(Arrays.asList("0", "0", "1", "4", "0", "0"), column(roster, R.id.goles_jugador));
        View coach = roster.getAdapter().getView(5, null, roster);
        // The coach (row 5, "Entrenador") has his goals view hidden, while a field player's goals
        // view is visible.
        assertEquals(View.GONE, coach.findViewById(R.id.goles_jugador).getVisibility());
        assertEquals(View.VISIBLE, roster.getAdapter().getView(3, null, roster).findViewById(R.id.goles_jugador).getVisibility());

        Fragment team = current(activity);
        // Tapping the coach opens nothing; the same team fragment stays current.
        tap(roster, R.id.nombre_jugador, "Francisco Javier Luna");
        assertSame(team, current(activity));

        tap(roster, R.id.nombre_jugador, "Alejandro Moreno Díaz");
        assertTrue(current(activity) instanceof JugadorFragment);
        View v = current(activity).getView();
        waitUntil(() -> text(v, R.id.nombre_jugador).length() > 0);
        assertEquals(Arrays.asList("Alejandro Moreno Díaz", "Toros de Vallecas", "17/01/1997", "02/08/2023", "Activo"),
                texts(v, R.id.nombre_jugador, R.id.nombre_equipo, R.id.fecha_nac, R.id.fecha_reg, R.id.status));
    }

    @Test
    public void gamesTabListsTheTeamsGamesAndOpensAPlayedOne() throws Exception {
        MainActivity activity = startMain();
        openTeam(activity, "Libre Varonil", "Toros de Vallecas");

        ListView games = pageList(activity, 2, EquipoJuegosFragment.class);
        assertEquals(Arrays.asList("Jornada 1", "Jornada 2", "Jornada 3", "Jornada 4", "Amistoso", "Jornada 5"),
                column(games, R.id.jornada));
        assertEquals(Arrays.asList("3", "1", "-", "0", "-", "-"), column(games, R.id.marcador_local));
        assertEquals(Arrays.asList("Halcones del Sur", "Toros de Vallecas", "Descansa", "Toros de Vallecas",
                "Real Almendro", "Atlético Olivar"), column(games, R.id.evisitante));
        assertEquals("Arbitro: Ricardo Salas Mena", column(games, R.id.nombre_arbitro).get(0));

        Fragment team = current(activity);
        // Tapping the friendly, which has no score ("-"), opens nothing.
        tap(games, R.id.evisitante, "Real Almendro");
        assertSame(team, current(activity));

        // A played game opens its details, with both teams and the score.
        tap(games, R.id.jornada, "Jornada 2");
        assertTrue(current(activity) instanceof TabJuegoInfoFragment);
        View v = current(activity).getView();
        assertEquals(Arrays.asList("Libre Varonil", "Jornada 2", "Atlético Olivar", "1", "Toros de Vallecas", "2"),
                texts(v, R.id.nombre_liga, R.id.jornada, R.id.elocal, R.id.marcador_local, R.id.evisitante,
                        R.id.marcador_visitante));
        // Both sides of the game use JuegosInfoFragment, so the predicate picks the page whose
        // "local" argument is 1.
        ListView local = page(activity, 0, JuegosInfoFragment.class, f -> f.getArguments().getInt("local") == 1)
                .getView().findViewById(R.id.listView);
        waitUntil(() -> local.getAdapter() != null && local.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Jaime Santos Medina", "Víctor Lozano Cruz"), column(local, R.id.jugador));
        // The first local row is an own goal: the own-goal icon is shown and the goal icon is
        // hidden.
        View ownGoal = local.getAdapter().getView(0, null, local);
        assertEquals(View.VISIBLE, ownGoal.findViewById(R.id.autogoles_image).getVisibility());
        assertEquals(View.GONE, ownGoal.findViewById(R.id.goles_image).getVisibility());
    }

    @Test
    public void playerStatisticsFromTheScorers() throws Exception {
        // A yellow card in game 1, and no goal in game 5.
        for (JSONObject s : estadisticas(114)) {
            // These edits are made before startMain, so the player's screen loads the changed
            // values.
            if (s.getInt("id_juego") == 1) s.put("amarillas", 1);
            if (s.getInt("id_juego") == 5) s.put("goles", 0);
        }
        MainActivity activity = startMain();
        drawer(activity, R.id.todas);
        tap(loadedList(activity), R.id.menu_nombre_liga, "Libre Varonil");
        // The player is reached from the league's scorers tab (tab 2), not from a team's roster.
        tap(pageList(activity, 2, LigaGoleoFragment.class), R.id.goleo_nombre_jugador, "Alejandro Moreno Díaz");

        assertTrue(current(activity) instanceof JugadorFragment);
        ListView games = loadedList(activity);
        assertEquals("Alejandro Moreno Díaz", text(current(activity).getView(), R.id.nombre_jugador));
        assertEquals(Arrays.asList("1", "2", "4"), column(games, R.id.jornada));
        assertEquals(Arrays.asList("Halcones del Sur", "Atlético Olivar", "Halcones del Sur"), column(games, R.id.contra));
        assertEquals(Arrays.asList("2", "0", "1"), column(games, R.id.goles));
        assertEquals(Arrays.asList("0", "0", "0"), column(games, R.id.autogoles));
        assertEquals(Arrays.asList("1", "0", "0"), column(games, R.id.amarillas));

        // Row 0 has goals and one yellow card, so the goal count, goal icon and first yellow show;
        // row 1 has nothing, so every icon is hidden.
        int[] icons = {R.id.goles, R.id.goles_image, R.id.autogoles_image, R.id.first_yellow, R.id.second_yellow, R.id.red_card};
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE), visibility(games, 0, icons));
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE), visibility(games, 1, icons));
    }

    /**
     * Returns the server's own rows for the player, so a put on them changes the data that the app
     * will load.
     */
    private List<JSONObject> estadisticas(int jugador) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = server.data().getJSONArray("estadisticas");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (s.getInt("id_jugador") == jugador) rows.add(s);
        }
        return rows;
    }

    private static List<Integer> visibility(ListView list, int position, int... ids) {
        // Builds a fresh row with no convertView, so no state is left over from an earlier row.
        View row = list.getAdapter().getView(position, null, list);
        List<Integer> shown = new ArrayList<>();
        for (int id : ids) shown.add(row.findViewById(id).getVisibility());
        return shown;
    }
}
