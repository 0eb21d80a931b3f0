/*
 * Tests for a league's screens, each opened through "Todas las Ligas" so nothing is saved as a
 * favourite. tab waits for the TabLiga's five tabs, selects one, and returns the resumed child
 * fragment of the requested class. rows waits until that page's list has data. The checks cover
 * standings with group headers, rounds, scorers, the per-team statistics plots and suspensions,
 * plus loads interrupted by rotation. The last test edits server.data() before startMain to reach
 * the empty-state messages.
 */
package com.zaldavio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.google.android.material.tabs.TabLayout;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A league's tabs: standings, rounds, scorers, statistics, suspensions; all suspensions. */
public class LigaTest extends AppTest {

    /** Opens a league through "Todas las Ligas". */
    private MainActivity openLiga(String liga) throws Exception {
        // Starts a new activity on each call and returns it once the league is shown.
        MainActivity activity = startMain();
        drawer(activity, R.id.todas);
        tap(loadedList(activity), R.id.menu_nombre_liga, liga);
        return activity;
    }

    /** Taps tab {@code position} of the TabLiga on screen and returns its page. */
    private static <T extends Fragment> T tab(MainActivity activity, int position, Class<T> type) throws Exception {
        Fragment tabLiga = current(activity);
        TabLayout tabs = tabLiga.getView().findViewById(R.id.tabs);
        // The tests use positions 0 standings, 1 rounds, 2 scorers, 3 statistics and 4
        // suspensions.
        waitUntil(() -> tabs.getTabCount() == 5);
        tabs.getTabAt(position).select();
        idle();
        for (Fragment page : tabLiga.getChildFragmentManager().getFragments()) {
            // Only a resumed page of the requested class counts. If none is found, the method
            // fails with an AssertionError naming the class.
            if (type.isInstance(page) && page.isResumed()) {
                return type.cast(page);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** The page's list once it holds rows. */
    private static ListView rows(Fragment page) throws Exception {
        ListView list = page.getView().findViewById(R.id.listView);
        // The list view exists before its data arrives, so this waits for an adapter with at least
        // one row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static List<String> cells(View row, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static int color(int id) {
        // Resolves a colour resource to its ARGB int, so it can be compared with
        // ColorDrawable.getColor or a text colour.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    private static String subtitle(MainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    private static List<Integer> values(XYPlot plot) {
        // Reads only the first series. getY returns a Number, so intValue drops any fraction.
        XYSeries series = plot.getRegistry().getSeriesList().get(0);
        List<Integer> ys = new ArrayList<>();
        for (int i = 0; i < series.size(); i++) {
            ys.add(series.getY(i).intValue());
        }
        return ys;
    }

    @Test
    public void standingsShowGroupsRanksAndQualifiedTeams() throws Exception {
        MainActivity activity = openLiga("Libre Varonil");
        ListView list = rows(tab(activity, 0, LigaTablaGeneralFragment.class));

        // Group headers are rows of the list too: 8 rows make 2 headers plus 6 teams, and a header
        // row's name column shows the group.
        assertEquals(List.of("Grupo A", "Toros de Vallecas", "Atlético Olivar", "Halcones del Sur",
                "Grupo B", "Deportivo Ribera", "Unión Castaños", "Real Almendro"), column(list, R.id.tgeneral_nombre_equipo));
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.header_item).getVisibility());
        assertEquals("Grupo B", ((TextView) row(list, 4).findViewById(R.id.grupo)).getText().toString());
        assertEquals(View.GONE, row(list, 5).findViewById(R.id.header_item).getVisibility());
        // Header rows have no rank, and ranks restart at 1 in each group.
        assertEquals(List.of("", "1", "2", "3", "", "1", "2", "3"), column(list, R.id.tgeneral_count));
        int[] stats = {R.id.tgeneral_jugados, R.id.tgeneral_ganados, R.id.tgeneral_empatados, R.id.tgeneral_perdidos, R.id.tgeneral_golesfavor,
                R.id.tgeneral_golescontra, R.id.tgeneral_diferencia, R.id.tgeneral_penales, R.id.tgeneral_puntos};
        // Row 1 reads 3 played, 3 won, goals 6 for and 2 against, a difference of 4, and 9 points.
        // Row 6 has a difference of 1 - 4 = -3.
        assertEquals(List.of("3", "3", "0", "0", "6", "2", "4", "0", "9"), cells(row(list, 1), stats));
        assertEquals(List.of("2", "0", "1", "1", "1", "4", "-3", "1", "2"), cells(row(list, 6), stats));
        // Within group A, the second-placed team has the qualified colour and the third has white.
        assertEquals(color(R.color.equipo_calificado), ((ColorDrawable) row(list, 2).findViewById(R.id.tgeneral_clasificado).getBackground()).getColor());
        assertEquals(color(R.color.white), ((ColorDrawable) row(list, 3).findViewById(R.id.tgeneral_clasificado).getBackground()).getColor());

        tap(list, R.id.tgeneral_nombre_equipo, "Toros de Vallecas");

        assertTrue(current(activity) instanceof TabEquipo);
        assertEquals("Toros de Vallecas", subtitle(activity));
        // Tapping a team opens its screen with the team id (11) in the "id" argument.
        assertEquals(11, current(activity).getArguments().getInt("id"));
    }

    @Test
    public void tabsLoadAfterRotationAndPauseDuringTheirLoads() throws Exception {
        MainActivity activity = startMain();
        drawer(activity, R.id.todas);
        ListView ligas = loadedList(activity);

        activity = rotateAndPauseWhileLoading(() -> tap(ligas, R.id.menu_nombre_liga, "Libre Varonil"));
        // After the rotation, both the standings page (8 rows) and the rounds page (6 rows) must
        // finish loading.
        assertEquals(8, rows(pageOf(activity, LigaTablaGeneralFragment.class)).getAdapter().getCount());
        assertEquals(6, rows(pageOf(activity, LigaJornadasFragment.class)).getAdapter().getCount());

        // before holds the activity in an effectively final local, because the lambda cannot
        // capture the activity variable that is reassigned.
        MainActivity before = activity;
        activity = rotateAndPauseWhileLoading(() -> tab(before, 3, LigaEstadisticasFragment.class));
        assertEquals("Alejandro Moreno Díaz", column(rows(pageOf(activity, LigaGoleoFragment.class)), R.id.goleo_nombre_jugador).get(0));
        XYPlot puntos = pageOf(activity, LigaEstadisticasFragment.class).getView().findViewById(R.id.plotByPuntos);
        // The plot gets its series asynchronously, so this waits until one is registered.
        waitUntil(() -> !puntos.getRegistry().getSeriesList().isEmpty());
        assertEquals(List.of(9, 1, 1, 6, 2, 1), values(puntos));
        assertEquals(3, rows(pageOf(activity, LigaSuspendidosFragment.class)).getAdapter().getCount());
    }


    @Test
    public void roundsHighlightThoseReachedAndOpenTheirGames() throws Exception {
        MainActivity activity = openLiga("Libre Varonil");
        ListView list = rows(tab(activity, 1, LigaJornadasFragment.class));

        assertEquals(List.of("Jornada 1", "Jornada 2", "Jornada 3", "Jornada 4", "Jornada 5", "Liguilla"), column(list, R.id.tutilo_jornada_liga));
        // Jornada 4 (row 3) uses the secondary colour and Jornada 5 (row 4) the normal list
        // colour, marking which rounds have been reached.
        assertEquals(color(R.color.colorSecondary), ((TextView) row(list, 3).findViewById(R.id.tutilo_jornada_liga)).getCurrentTextColor());
        assertEquals(color(R.color.colorListText), ((TextView) row(list, 4).findViewById(R.id.tutilo_jornada_liga)).getCurrentTextColor());

        activity = rotateAndPauseWhileLoading(() -> tap(list, R.id.tutilo_jornada_liga, "Jornada 1"));
        ListView games = loadedList(activity);

        assertEquals("Jornada 1", subtitle(activity));
        assertEquals(List.of("Toros de Vallecas", "Atlético Olivar", "Real Almendro", "Unión Castaños"), column(games, R.id.elocal));
        // Unplayed games show "-" in place of a score.
        assertEquals(List.of("3", "-", "0", "-"), column(games, R.id.marcador_local));
        tap(games, R.id.elocal, "Toros de Vallecas");
        assertTrue(current(activity) instanceof TabJuegoInfoFragment);
    }

    @Test
    public void scorersAreRankedByGoalsAndOpenThePlayer() throws Exception {
        MainActivity activity = openLiga("Libre Varonil");
        ListView list = rows(tab(activity, 2, LigaGoleoFragment.class));

        assertEquals(List.of("Alejandro Moreno Díaz", "Héctor Aguilar Vera"), column(list, R.id.goleo_nombre_jugador).subList(0, 2));
        // Ranks 1 to 3 follow descending goal counts 4, 3 and 2.
        assertEquals(List.of("4", "3", "2"), column(list, R.id.goleo_numero_goles).subList(0, 3));
        assertEquals(List.of("1", "2", "3"), column(list, R.id.goleo_posicion).subList(0, 3));
        assertEquals("Toros de Vallecas", column(list, R.id.goleo_nombre_equipo).get(0));

        tap(list, R.id.goleo_nombre_jugador, "Alejandro Moreno Díaz");

        assertTrue(current(activity) instanceof JugadorFragment);
        // The player id travels as a String argument and the team id as an int.
        assertEquals("114", current(activity).getArguments().getString("id_jugador"));
        assertEquals(11, current(activity).getArguments().getInt("id_equipo"));
    }

    @Test
    public void statisticsPlotPointsAndGoalsPerTeam() throws Exception {
        MainActivity activity = openLiga("Libre Varonil");
        View page = tab(activity, 3, LigaEstadisticasFragment.class).getView();
        XYPlot puntos = page.findViewById(R.id.plotByPuntos);
        waitUntil(() -> !puntos.getRegistry().getSeriesList().isEmpty());

        // Each plot holds one value per team in x order. The bottom label format maps x index 0
        // and 5 to team names.
        assertEquals(List.of(9, 1, 1, 6, 2, 1), values(puntos));
        assertEquals(List.of(6, 3, 3, 5, 1, 1), values(page.findViewById(R.id.plotByGolesFavor)));
        assertEquals(List.of(2, 4, 6, 0, 4, 3), values(page.findViewById(R.id.plotByGolesContra)));
        assertEquals("Toros de Vallecas", puntos.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getFormat().format(0));
        assertEquals("Real Almendro", puntos.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).getFormat().format(5));
    }

    @Test
    public void suspensionsListTheLeaguesPlayersWithGamesLeft() throws Exception {
        MainActivity activity = openLiga("Libre Varonil");
        ListView list = rows(tab(activity, 4, LigaSuspendidosFragment.class));

        // Only this league's suspended players are listed, one row each.
        assertEquals(List.of("Raúl Guerrero Peña", "Andrés Vicente Pardo", "Gabriel Montero Gil"), column(list, R.id.nombre_jugador));
        assertEquals(List.of("Atlético Olivar", "Real Almendro", "Unión Castaños"), column(list, R.id.nombre_equipo));
        assertEquals(List.of("1", "2", "1"), column(list, R.id.numero_juegos));
        assertEquals(List.of("1", "1", "1"), column(list, R.id.restantes));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.restantes).getVisibility());
        // Suspensions counted in games show the remaining games and hide the end date. The drawer
        // test shows the reverse for a dated suspension.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.fecha_fin).getVisibility());
    }

    @Test
    public void drawerSuspendidosListsEveryLeague() throws Exception {
        MainActivity activity = startMain();
        drawer(activity, R.id.suspendidos);
        ListView list = loadedList(activity);
        // The drawer's list gathers suspensions from every league and sets the subtitle to
        // "Suspendidos".
        assertEquals("Suspendidos", activity.getSupportActionBar().getSubtitle());

        assertEquals(List.of("Libre Varonil", "Libre Varonil", "Libre Varonil", "Veteranos +35"), column(list, R.id.nombre_liga));
        assertEquals("Julián Pizarro Cano", column(list, R.id.nombre_jugador).get(3));
        View dated = row(list, 3);
        DateTimeFormatter dmy = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // These dates are relative to today, 4 days back and 21 days ahead, formatted
        // day/month/year.
        assertEquals(LocalDate.now().minusDays(4).format(dmy), ((TextView) dated.findViewById(R.id.fecha)).getText().toString());
        assertEquals(LocalDate.now().plusDays(21).format(dmy), ((TextView) dated.findViewById(R.id.fecha_fin)).getText().toString());
        assertEquals(View.GONE, dated.findViewById(R.id.restantes).getVisibility());
    }

    @Test
    public void anEmptyRoundAndNoSuspensionsShowTheirMessages() throws Exception {
        JSONArray juegos = server.data().getJSONArray("juegos");
        // The loop runs backwards so removing index i does not shift entries still to be visited.
        for (int i = juegos.length() - 1; i >= 0; i--) {
            if (juegos.getJSONObject(i).getInt("id_liga") == 1 && juegos.getJSONObject(i).getInt("jornada") == 3) {
                juegos.remove(i);
            }
        }
        // Swapping in an empty array before startMain makes every suspension list empty.
        server.data().put("suspensiones", new JSONArray());
        MainActivity activity = openLiga("Libre Varonil");

        View suspendidos = tab(activity, 4, LigaSuspendidosFragment.class).getView();
        waitUntil(() -> suspendidos.findViewById(R.id.mensaje).getVisibility() == View.VISIBLE);
        assertEquals("No hay jugadores suspendidos", ((TextView) suspendidos.findViewById(R.id.mensaje)).getText().toString());

        // Jornada 3 is still listed even after its games were removed, and opening it shows the
        // no-games message.
        tap(rows(tab(activity, 1, LigaJornadasFragment.class)), R.id.tutilo_jornada_liga, "Jornada 3");
        TextView mensaje = current(activity).getView().findViewById(R.id.mensaje);
        waitUntil(() -> mensaje.getVisibility() == View.VISIBLE);
        assertEquals("No hay juegos registrados para esta jornada", mensaje.getText().toString());
    }
}
