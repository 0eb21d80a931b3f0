// Stand-in for the league's web service; its login (authenticate) and ads (anunciantes, visitado) parts are plain stand-ins of the sign-in and ad services.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Loads the league data (one JSON file) into memory and answers the app's requests from it:
 * every list, table and count is computed from that data, and every write changes it.
 * Dates in the file are day offsets from today ("dia"), turned into real dates at load.
 */
public class LeagueServer {

    private static final String[] DIAS = {"Lunes", "Martes", "Mi\u00e9rcoles", "Jueves", "Viernes",
            "S\u00e1bado", "Domingo"};
    private static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DMY_HM = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final String SIN_SESION = "Sesi\u00f3n no v\u00e1lida, inicie sesi\u00f3n de nuevo";

    private final HttpServer http;
    private final JSONObject db;
    private final File imagenes;
    private final SecureRandom random = new SecureRandom();

    private LeagueServer(HttpServer http, JSONObject db, File imagenes) {
        this.http = http;
        this.db = db;
        this.imagenes = imagenes;
    }

    /** Loads {@code dataFile} and serves it, and the images of the folder "imagenes" beside it, on 127.0.0.1:{@code port}. */
    public static LeagueServer start(int port, File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        JSONObject db;
        try {
            db = new JSONObject(text);
            prepare(db, LocalDate.now());
        } catch (JSONException e) {
            throw new IOException("Datos no v\u00e1lidos en " + dataFile + ": " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        LeagueServer server = new LeagueServer(http, db, new File(dataFile.getAbsoluteFile().getParentFile(), "imagenes"));
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The live in-memory data; writes made through the service show up here. */
    public JSONObject data() {
        return db;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        File file = new File(args.length > 0 ? args[0] : "stubs/webservice/data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        start(port, file);
        System.out.println("Servicio de la liga en http://127.0.0.1:" + port + "/ (datos: " + file + ")");
    }

    // ------------------------------------------------------------------ load

    /** Turns the day offsets of the file into real dates and makes sure the write targets exist. */
    private static void prepare(JSONObject db, LocalDate today) throws JSONException {
        for (JSONObject g : list(db, "juegos")) {
            LocalDate d = today.plusDays(g.optInt("dia"));
            g.put("fecha_dia", d.toString());
            g.put("fecha", fechaJuego(d, g.optString("hora", "00:00")));
        }
        for (JSONObject s : list(db, "suspensiones")) {
            s.put("fecha", today.plusDays(s.optInt("dia")).toString());
            if (s.has("dia_fin")) s.put("fecha_fin", today.plusDays(s.optInt("dia_fin")).toString());
        }
        for (JSONObject m : list(db, "movimientos")) {
            if (m.has("dia")) {
                String[] hm = m.optString("hora", "00:00").split(":");
                LocalDateTime t = today.plusDays(m.optInt("dia")).atTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
                m.put("fecha_registro", t.format(DMY_HM));
            }
        }
        for (JSONObject a : list(db, "anuncios")) {
            LocalDate d = today.plusDays(a.optInt("dia"));
            a.put("fecha_dia", d.toString());
            a.put("fecha", d.format(DMY));
        }
        for (JSONObject j : list(db, "jugadores")) {
            if (j.has("dia_registro")) j.put("fecha_registro", today.plusDays(j.optInt("dia_registro")).format(DMY));
        }
        for (String k : new String[]{"dispositivos", "suscripciones", "movimientos", "estadisticas", "suspensiones",
                "anunciantes", "anuncios", "arbitros", "delegados"}) {
            if (db.optJSONArray(k) == null) db.put(k, new JSONArray());
        }
        if (db.optJSONObject("tokens") == null) db.put("tokens", new JSONObject());
    }

    static String fechaJuego(LocalDate d, String hora) {
        return DIAS[d.getDayOfWeek().getValue() - 1] + " " + String.format("%02d", d.getDayOfMonth()) + " "
                + MESES[d.getMonthValue() - 1] + " " + hora + " hrs";
    }

    // ------------------------------------------------------------------ HTTP

    private static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, String body) {
            this(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp r;
        String method = ex.getRequestMethod();
        try {
            String body = read(ex.getRequestBody());
            List<String> p = new ArrayList<>();
            for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) p.add(s);
            synchronized (this) {
                r = route(method, p.toArray(new String[0]), ex.getRequestHeaders().getFirst("Authorization"), body);
            }
        } catch (Exception e) {
            // Bad ids or missing path parts: a GET still answers 200 with "no data".
            r = "GET".equals(method)
                    ? new Resp(200, "application/json", "{\"success\":0}")
                    : new Resp(400, "application/json", "{\"success\":0,\"message\":\"Solicitud no v\\u00e1lida\"}");
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(r.status, r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
        ex.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private Resp route(String method, String[] p, String auth, String body) throws Exception {
        String e = p.length == 0 ? "" : p[0];
        switch (e) {
            case "ligas": return ligas();
            case "equipos": return equipos(num(p, 1));
            case "registratoken": return registraToken(p[1], p[2], p[3]);
            case "registratokendb": return registraTokenDb(num(p, 1), num(p, 2), p[3], p[4]);
            case "deletetokendb": return borraTokenDb(p[1], p[2], num(p, 3), num(p, 4));
            case "disabletokendb": return desactivaTokenDb(num(p, 1), p[2], p[3], num(p, 4), num(p, 5));
            case "updatearn": return actualizaArn(p[1], p[2], num(p, 3));
            case "anunciantes": return anunciantes();
            case "visitado": return visitado(num(p, 1));
            case "anunciante": return paginaAnunciante(num(p, 1));
            case "get_anuncios.php": return anuncios();
            case "arbitros": return arbitros();
            case "juegos": return juegosDia(LocalDate.parse(p[1]).toString());
            case "juegosequipo": return juegosEquipo(num(p, 1));
            case "jornadas": return jornadas(num(p, 1));
            case "juegosjornada": return juegosJornada(num(p, 1), num(p, 2));
            case "infojuego": return infoJuego(num(p, 1), num(p, 2));
            case "previo": return previo(num(p, 1), num(p, 2), num(p, 3));
            case "tablageneral": return tablaGeneral(num(p, 1));
            case "tablagoleo": return tablaGoleo(num(p, 1));
            case "estadisticas": return estadisticasLiga(num(p, 1));
            case "suspendidos": return suspendidos(num(p, 1));
            case "estadisticasequipo": return estadisticasEquipo(num(p, 1));
            case "plantel": return plantel(num(p, 1), false);
            case "plantelactivo": return plantel(num(p, 1), true);
            case "estadisticajugador": return estadisticaJugador(num(p, 1), num(p, 2));
            case "getclientidsecret": return clienteOauth();
            case "equiposdelegado": return equiposDelegado(p[1]);
            case "equiposdelegadodetalle": return equiposDelegadoDetalle(auth, num(p, 1));
            case "movimientosdelegado": return movimientosDelegado(auth, num(p, 1));
            case "politica": return politica();
            case "imagenes": return imagen(p[1]);
            default: break;
        }
        boolean post = "POST".equals(method);
        switch (e) {
            case "authenticate": return post ? autentica(body) : noPermitido();
            case "modificarpassword": return post ? modificaPassword(auth, body) : noPermitido();
            case "bajajugador": return post ? operacionJugador(auth, body, 3) : noPermitido();
            case "eliminarjugador": return post ? operacionJugador(auth, body, 4) : noPermitido();
            case "modificarjugador": return post ? operacionJugador(auth, body, 2) : noPermitido();
            default: return json(404, msg("Ruta no encontrada: /" + String.join("/", p)));
        }
    }

    // ------------------------------------------------------------------ answers

    private static Resp json(int status, JSONObject o) {
        return new Resp(status, "application/json", o.toString());
    }

    /** success 1 with the rows under {@code key}, or success 0 when there are none. */
    private static Resp lista(String key, List<JSONObject> rows) throws JSONException {
        if (rows.isEmpty()) return json(200, new JSONObject().put("success", 0));
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(r);
        return json(200, new JSONObject().put("success", 1).put(key, a));
    }

    private static Resp exito(int success) throws JSONException {
        return json(200, new JSONObject().put("success", success));
    }

    private static JSONObject msg(String message) {
        try {
            return new JSONObject().put("success", 0).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Resp noPermitido() {
        return json(405, msg("M\u00e9todo no permitido"));
    }

    /** A row whose values are all strings, from key/value pairs. */
    private static JSONObject row(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], String.valueOf(kv[i + 1]));
        return o;
    }

    private static int num(String[] p, int i) {
        return Integer.parseInt(p[i].trim());
    }

    // ------------------------------------------------------------------ data helpers

    private static List<JSONObject> list(JSONObject db, String name) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = db.optJSONArray(name);
        if (a != null) for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private List<JSONObject> all(String name) throws JSONException {
        return list(db, name);
    }

    private JSONObject find(String name, String key, int id) throws JSONException {
        for (JSONObject o : all(name)) if (o.optInt(key, Integer.MIN_VALUE) == id) return o;
        return null;
    }

    private JSONObject findText(String name, String key, String value) throws JSONException {
        for (JSONObject o : all(name)) if (o.optString(key, "").equalsIgnoreCase(value.trim())) return o;
        return null;
    }

    private static String text(JSONObject o, String key, String fallback) {
        if (o == null || !o.has(key) || o.isNull(key)) return fallback;
        String s = o.optString(key, fallback);
        return s.isEmpty() ? fallback : s;
    }

    private String nombreEquipo(int id) throws JSONException {
        return text(find("equipos", "id_equipo", id), "nombre", "");
    }

    private String nombreJugador(int id) throws JSONException {
        return text(find("jugadores", "id_jugador", id), "nombre", "");
    }

    private static boolean descanso(JSONObject g) {
        return g.optInt("id_visitante") == 0;
    }

    private static boolean jugado(JSONObject g) {
        return g.optInt("jugado") == 1 && !descanso(g);
    }

    private static boolean amistoso(JSONObject g) {
        return g.optInt("tipo_juego") == 1;
    }

    private static String orden(JSONObject g) {
        return g.optString("fecha_dia", "") + " " + g.optString("hora", "") + String.format(" %06d", g.optInt("id_juego"));
    }

    private static String etiquetaJornada(JSONObject g) {
        if (g.optInt("jornada") > 0) return String.valueOf(g.optInt("jornada"));
        return amistoso(g) ? "Amistoso" : g.optString("tipo_final", "Liguilla");
    }

    /** The team a per-game stat counts for: its own id_equipo, else the player's team. */
    private int equipoDe(JSONObject stat) throws JSONException {
        if (stat.has("id_equipo")) return stat.optInt("id_equipo");
        JSONObject j = find("jugadores", "id_jugador", stat.optInt("id_jugador"));
        return j == null ? 0 : j.optInt("id_equipo");
    }

    private List<JSONObject> statsDe(int idJuego) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : all("estadisticas")) if (s.optInt("id_juego") == idJuego) out.add(s);
        return out;
    }

    /** Goals of a played game: a team's goals plus the other side's own goals. */
    private int[] marcador(JSONObject g) throws JSONException {
        int local = g.optInt("id_local"), visit = g.optInt("id_visitante");
        int[] m = new int[2];
        for (JSONObject s : statsDe(g.optInt("id_juego"))) {
            int eq = equipoDe(s);
            if (eq == local) { m[0] += s.optInt("goles"); m[1] += s.optInt("autogoles"); }
            if (eq == visit) { m[1] += s.optInt("goles"); m[0] += s.optInt("autogoles"); }
        }
        return m;
    }

    /** One game in the union of keys the three game lists read. */
    private JSONObject filaJuego(JSONObject g) throws JSONException {
        JSONObject liga = find("ligas", "id_liga", g.optInt("id_liga"));
        JSONObject local = find("equipos", "id_equipo", g.optInt("id_local"));
        JSONObject visit = find("equipos", "id_equipo", g.optInt("id_visitante"));
        boolean bye = descanso(g), hecho = jugado(g);
        int[] m = hecho ? marcador(g) : null;
        int pen = g.optInt("penales");
        String ligaNombre = text(liga, "nombre", "");
        return row("id_juego", g.optInt("id_juego"), "nombre", ligaNombre, "nombre_liga", ligaNombre,
                "id_torneo", g.optInt("id_torneo", g.optInt("id_liga")), "fecha", g.optString("fecha", ""),
                "jornada", g.optInt("jornada"), "tipo_juego", g.optInt("tipo_juego"),
                "tipo_final", g.optString("tipo_final", ""),
                "id_local", g.optInt("id_local"), "equipo_local", text(local, "nombre", ""),
                "foto_local", text(local, "foto", "null"), "goles_local", hecho ? m[0] : "null",
                "tipo_juego_local", g.optString("tipo_juego_local", pen != 0 && pen == g.optInt("id_local") ? "(P)" : ""),
                "id_visitante", g.optInt("id_visitante"), "equipo_visitante", bye ? "Descansa" : text(visit, "nombre", ""),
                "foto_visitante", bye ? "null" : text(visit, "foto", "null"), "goles_visitante", hecho ? m[1] : "null",
                "tipo_juego_visitante", g.optString("tipo_juego_visitante", pen != 0 && pen == g.optInt("id_visitante") ? "(P)" : ""),
                "jugado", hecho ? 1 : 0, "juego_descanso", bye ? 1 : 0, "comentario", g.optString("comentario", ""),
                "cancha", g.optString("cancha", ""),
                "nombre_arbitro", text(find("arbitros", "id_arbitro", g.optInt("arbitro1")), "nombre", ""),
                "nombre_arbitro2", text(find("arbitros", "id_arbitro", g.optInt("arbitro2")), "nombre", ""));
    }

    private Resp juegos(String key, List<JSONObject> games) throws JSONException {
        games.sort(Comparator.comparing(LeagueServer::orden));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : games) rows.add(filaJuego(g));
        return lista(key, rows);
    }

    // ------------------------------------------------------------------ standings and scorers

    /** One team's line in its league table. */
    private static final class Fila {
        JSONObject equipo;
        int jugados, ganados, empatados, perdidos, gf, gc, penales, posicion;
        boolean clasificado;

        int id() { return equipo.optInt("id_equipo"); }
        String grupo() { return equipo.optString("grupo", ""); }
        int puntos() { return 3 * ganados + empatados + penales; }
        int diferencia() { return gf - gc; }

        void cuenta(int favor, int contra, boolean ganaPenales) {
            jugados++;
            gf += favor;
            gc += contra;
            if (favor > contra) ganados++;
            else if (favor < contra) perdidos++;
            else { empatados++; if (ganaPenales) penales++; }
        }
    }

    /** The league table: played regular-round games, ranked within each group. */
    private List<Fila> tabla(int idLiga) throws JSONException {
        Map<Integer, Fila> filas = new LinkedHashMap<>();
        for (JSONObject t : all("equipos")) {
            if (t.optInt("id_liga") != idLiga) continue;
            Fila f = new Fila();
            f.equipo = t;
            filas.put(f.id(), f);
        }
        for (JSONObject g : all("juegos")) {
            if (g.optInt("id_liga") != idLiga || !jugado(g) || g.optInt("jornada") <= 0) continue;
            Fila l = filas.get(g.optInt("id_local")), v = filas.get(g.optInt("id_visitante"));
            if (l == null || v == null) continue;
            int[] m = marcador(g);
            int pen = g.optInt("penales");
            l.cuenta(m[0], m[1], pen == l.id());
            v.cuenta(m[1], m[0], pen == v.id());
        }
        List<Fila> out = new ArrayList<>(filas.values());
        out.sort(Comparator.comparing(Fila::grupo)
                .thenComparing(Comparator.comparingInt(Fila::puntos).reversed())
                .thenComparing(Comparator.comparingInt(Fila::diferencia).reversed())
                .thenComparing(Comparator.comparingInt((Fila f) -> f.gf).reversed())
                .thenComparing(f -> f.equipo.optString("nombre", "")));
        JSONObject liga = find("ligas", "id_liga", idLiga);
        int clasificados = liga == null ? 0 : liga.optInt("clasificados");
        String grupo = null;
        int pos = 0;
        for (Fila f : out) {
            if (!f.grupo().equals(grupo)) { grupo = f.grupo(); pos = 0; }
            f.posicion = ++pos;
            f.clasificado = pos <= clasificados;
        }
        return out;
    }

    private Fila filaEquipo(int idEquipo) throws JSONException {
        JSONObject t = find("equipos", "id_equipo", idEquipo);
        if (t == null) return null;
        for (Fila f : tabla(t.optInt("id_liga"))) if (f.id() == idEquipo) return f;
        return null;
    }

    private JSONObject filaTabla(Fila f) throws JSONException {
        return row("id_equipo", f.id(), "equipo", f.equipo.optString("nombre", ""), "jugados", f.jugados,
                "ganados", f.ganados, "empatados", f.empatados, "perdidos", f.perdidos, "golesfavor", f.gf,
                "golescontra", f.gc, "diferencia", f.diferencia(), "puntos", f.puntos(), "penales", f.penales,
                "header", 0, "grupo", f.grupo(), "clasificado", f.clasificado ? 1 : 0, "posicion", f.posicion);
    }

    /** Scorers of a league (played games, friendlies left out), most goals first. */
    private List<JSONObject> goleo(int idLiga) throws JSONException {
        Map<String, int[]> goles = new LinkedHashMap<>();
        for (JSONObject g : all("juegos")) {
            if (g.optInt("id_liga") != idLiga || !jugado(g) || amistoso(g)) continue;
            for (JSONObject s : statsDe(g.optInt("id_juego"))) {
                if (s.optInt("goles") <= 0) continue;
                String k = s.optInt("id_jugador") + "/" + equipoDe(s);
                if (!goles.containsKey(k)) goles.put(k, new int[1]);
                goles.get(k)[0] += s.optInt("goles");
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<String, int[]> en : goles.entrySet()) {
            String[] k = en.getKey().split("/");
            JSONObject j = find("jugadores", "id_jugador", Integer.parseInt(k[0]));
            rows.add(row("id_jugador", k[0], "nombre", text(j, "nombre", ""), "id_equipo", k[1],
                    "equipo", nombreEquipo(Integer.parseInt(k[1])), "goles", en.getValue()[0],
                    "foto_jugador", text(j, "foto", "null")));
        }
        rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("goles")).reversed()
                .thenComparing(r -> r.optString("nombre", "")));
        return rows;
    }

    // ------------------------------------------------------------------ leagues, teams, games

    private Resp ligas() throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : all("ligas")) rows.add(row("id_liga", l.optInt("id_liga"), "nombre", l.optString("nombre", "")));
        return lista("ligas", rows);
    }

    private Resp equipos(int idLiga) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : all("equipos")) {
            if (t.optInt("id_liga") == idLiga) {
                rows.add(row("id_equipo", t.optInt("id_equipo"), "nombre_equipo", t.optString("nombre", ""),
                        "foto", text(t, "foto", "null")));
            }
        }
        rows.sort(Comparator.comparing(r -> r.optString("nombre_equipo", "")));
        return lista("equipos", rows);
    }

    private Resp juegosDia(String fecha) throws JSONException {
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject g : all("juegos")) if (fecha.equals(g.optString("fecha_dia", ""))) games.add(g);
        return juegos("juegos_finalizados", games);
    }

    private Resp juegosEquipo(int idEquipo) throws JSONException {
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject g : all("juegos")) {
            if (g.optInt("id_local") == idEquipo || (!descanso(g) && g.optInt("id_visitante") == idEquipo)) games.add(g);
        }
        return juegos("juegos_finalizados", games);
    }

    private Resp jornadas(int idLiga) throws JSONException {
        int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE, actual = 0;
        for (JSONObject g : all("juegos")) {
            if (g.optInt("id_liga") != idLiga) continue;
            int j = g.optInt("jornada");
            max = Math.max(max, j);
            min = Math.min(min, j);
            if (j > 0 && jugado(g)) actual = Math.max(actual, j);
        }
        if (max == Integer.MIN_VALUE) return exito(0);
        List<JSONObject> rows = new ArrayList<>();
        rows.add(row("max_jornada", max, "min_jornada", min, "actual_jornada", actual));
        return lista("jornadas", rows);
    }

    private Resp juegosJornada(int idLiga, int jornada) throws JSONException {
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject g : all("juegos")) {
            if (g.optInt("id_liga") == idLiga && g.optInt("jornada") == jornada) games.add(g);
        }
        return juegos("juegos", games);
    }

    private Resp infoJuego(int idJuego, int idEquipo) throws JSONException {
        JSONObject g = find("juegos", "id_juego", idJuego);
        List<JSONObject> rows = new ArrayList<>();
        if (g == null || !jugado(g)) return exito(0);
        for (JSONObject s : statsDe(idJuego)) {
            if (equipoDe(s) != idEquipo) continue;
            JSONObject j = find("jugadores", "id_jugador", s.optInt("id_jugador"));
            rows.add(row("id_jugador", s.optInt("id_jugador"), "id_equipo", idEquipo, "nombre", text(j, "nombre", ""),
                    "goles", s.optInt("goles"), "autogoles", s.optInt("autogoles"), "amarillas", s.optInt("amarillas"),
                    "rojas", s.optInt("rojas"), "foto", text(j, "foto", "null"), "numero", j == null ? 0 : j.optInt("numero")));
        }
        rows.sort(Comparator.comparingInt(r -> r.optInt("numero")));
        return lista("info_jugadores", rows);
    }

    /** Both teams' table lines and top scorers; a team is ranked in its own league (id_torneo = id_liga). */
    private Resp previo(int idTorneo, int idLocal, int idVisitante) throws JSONException {
        Fila l = filaEquipo(idLocal), v = filaEquipo(idVisitante);
        if (l == null || v == null) return exito(0);
        List<JSONObject> rows = new ArrayList<>();
        for (Fila f : new Fila[]{l, v}) {
            JSONObject top = null;
            for (JSONObject r : goleo(f.equipo.optInt("id_liga"))) {
                if (r.optInt("id_equipo") == f.id()) { top = r; break; }
            }
            rows.add(row("id_equipo", f.id(), "posicion_local", l.posicion, "posicion_visitante", v.posicion,
                    "jugados", f.jugados, "puntos", f.puntos(), "ganados", f.ganados, "empatados", f.empatados,
                    "perdidos", f.perdidos, "golesfavor", f.gf, "golescontra", f.gc, "penales", f.penales,
                    "goleador_nombre", top == null ? "null" : top.optString("nombre", "null"),
                    "goleador_goles", top == null ? "0" : top.optString("goles", "0"),
                    "goleador_foto", top == null ? "null" : top.optString("foto_jugador", "null")));
        }
        return lista("previo_info", rows);
    }

    private Resp tablaGeneral(int idLiga) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        String grupo = null;
        for (Fila f : tabla(idLiga)) {
            if (!f.grupo().isEmpty() && !f.grupo().equals(grupo)) {
                rows.add(row("id_equipo", 0, "equipo", "Grupo " + f.grupo(), "jugados", "", "ganados", "",
                        "empatados", "", "perdidos", "", "golesfavor", "", "golescontra", "", "diferencia", "",
                        "puntos", "", "penales", "", "header", 1, "grupo", f.grupo(), "clasificado", 0, "posicion", ""));
            }
            grupo = f.grupo();
            rows.add(filaTabla(f));
        }
        return lista("tabla_general", rows);
    }

    private Resp tablaGoleo(int idLiga) throws JSONException {
        return lista("goleo_liga", goleo(idLiga));
    }

    private Resp estadisticasLiga(int idLiga) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (Fila f : tabla(idLiga)) {
            rows.add(row("id_equipo", f.id(), "nombre", f.equipo.optString("nombre", ""), "puntos", f.puntos(),
                    "golesfavor", f.gf, "golescontra", f.gc));
        }
        return lista("estadisticas_liga", rows);
    }

    private Resp estadisticasEquipo(int idEquipo) throws JSONException {
        Fila f = filaEquipo(idEquipo);
        if (f == null) return exito(0);
        List<JSONObject> rows = new ArrayList<>();
        rows.add(row("id_equipo", f.id(), "posicion", f.posicion, "jugados", f.jugados, "puntos", f.puntos(),
                "ganados", f.ganados, "empatados", f.empatados, "perdidos", f.perdidos, "golesfavor", f.gf,
                "golescontra", f.gc, "diferencia", f.diferencia(), "penales", f.penales));
        return lista("estadisticas_equipo", rows);
    }

    /** Suspensions still running: by games until the team has played them, by dates until fecha_fin. */
    private Resp suspendidos(int idLiga) throws JSONException {
        LocalDate hoy = LocalDate.now();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : all("suspensiones")) {
            JSONObject j = find("jugadores", "id_jugador", s.optInt("id_jugador"));
            if (j == null) continue;
            int idEquipo = s.optInt("id_equipo", j.optInt("id_equipo"));
            JSONObject t = find("equipos", "id_equipo", idEquipo);
            if (t == null || (idLiga != 0 && t.optInt("id_liga") != idLiga)) continue;
            LocalDate desde = LocalDate.parse(s.optString("fecha"));
            int tipo = s.optInt("tipo_castigo"), restantes = 0;
            if (tipo == 1) {
                if (!s.has("fecha_fin") || hoy.isAfter(LocalDate.parse(s.optString("fecha_fin")))) continue;
            } else {
                int jugados = 0;
                for (JSONObject g : all("juegos")) {
                    boolean suyo = g.optInt("id_local") == idEquipo || g.optInt("id_visitante") == idEquipo;
                    if (suyo && jugado(g) && !amistoso(g) && g.optString("fecha_dia", "").compareTo(desde.toString()) > 0) jugados++;
                }
                restantes = Math.max(0, s.optInt("numero_juegos") - jugados);
                if (restantes == 0) continue;
            }
            rows.add(row("id_jugador", j.optInt("id_jugador"), "nombre_jugador", j.optString("nombre", ""),
                    "nombre_equipo", t.optString("nombre", ""),
                    "nombre_liga", text(find("ligas", "id_liga", t.optInt("id_liga")), "nombre", ""),
                    "id_liga", t.optInt("id_liga"), "foto", text(j, "foto", "null"), "tipo_castigo", tipo,
                    "numero_juegos", s.optInt("numero_juegos"), "restantes", restantes, "fecha", desde.format(DMY),
                    "fecha_fin", s.has("fecha_fin") ? LocalDate.parse(s.optString("fecha_fin")).format(DMY) : ""));
        }
        rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("id_liga"))
                .thenComparing(r -> r.optString("nombre_equipo", ""))
                .thenComparing(r -> r.optString("nombre_jugador", "")));
        return lista("suspendidos", rows);
    }

    /** The roster: every player not deleted, or (activos) only those neither dropped nor deleted. */
    private Resp plantel(int idEquipo, boolean activos) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject j : all("jugadores")) {
            if (j.optInt("id_equipo") != idEquipo || j.optInt("eliminado") == 1) continue;
            if (activos && j.optInt("activo", 1) == 0) continue;
            JSONObject r = row("id_jugador", j.optInt("id_jugador"), "nombre", j.optString("nombre", ""),
                    "posicion", j.optString("posicion", ""), "foto", text(j, "foto", "null"),
                    "tipo_jugador", j.optInt("tipo_jugador"), "numero", j.optInt("numero"));
            if (!activos) {
                int goles = 0;
                for (JSONObject s : all("estadisticas")) {
                    if (s.optInt("id_jugador") != j.optInt("id_jugador")) continue;
                    JSONObject g = find("juegos", "id_juego", s.optInt("id_juego"));
                    if (g != null && jugado(g) && !amistoso(g)) goles += s.optInt("goles");
                }
                r.put("goles", String.valueOf(goles));
                r.put("fecha_nacimiento", j.optString("fecha_nacimiento", ""));
                r.put("fecha_registro", j.optString("fecha_registro", ""));
                r.put("estado", j.optString("estado", j.optInt("activo", 1) == 1 ? "Activo" : "Baja"));
            }
            rows.add(r);
        }
        rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("tipo_jugador"))
                .thenComparingInt(r -> r.optInt("numero")));
        return lista("plantel_equipo", rows);
    }

    /** One row per played game in which the player has stats for that team. */
    private Resp estadisticaJugador(int idJugador, int idEquipo) throws JSONException {
        List<JSONObject[]> pares = new ArrayList<>();
        for (JSONObject s : all("estadisticas")) {
            if (s.optInt("id_jugador") != idJugador || equipoDe(s) != idEquipo) continue;
            JSONObject g = find("juegos", "id_juego", s.optInt("id_juego"));
            if (g != null && jugado(g)) pares.add(new JSONObject[]{g, s});
        }
        pares.sort(Comparator.comparing(par -> orden(par[0])));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject[] par : pares) {
            JSONObject g = par[0], s = par[1];
            int rival = g.optInt("id_local") == idEquipo ? g.optInt("id_visitante") : g.optInt("id_local");
            rows.add(row("id_juego", g.optInt("id_juego"), "jornada", etiquetaJornada(g), "nombre_equipo", nombreEquipo(rival),
                    "goles", s.optInt("goles"), "auto_goles", s.optInt("autogoles"), "amarillas", s.optInt("amarillas"),
                    "rojas", s.optInt("rojas")));
        }
        return lista("result", rows);
    }

    private Resp arbitros() throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : all("arbitros")) {
            rows.add(row("id_arbitro", a.optInt("id_arbitro"), "nombre", a.optString("nombre", ""),
                    "foto", text(a, "foto", "null"), "tipo", a.optString("tipo", "")));
        }
        return lista("result", rows);
    }

    // ------------------------------------------------------------------ ads and announcements

    /** The active ad shown the fewest times so far (ads take turns). */
    private Resp anunciantes() throws JSONException {
        JSONObject elegido = null;
        for (JSONObject a : all("anunciantes")) {
            if (a.optInt("activo", 1) == 1 && (elegido == null || a.optInt("impresiones") < elegido.optInt("impresiones"))) elegido = a;
        }
        if (elegido == null) return exito(0);
        elegido.put("impresiones", elegido.optInt("impresiones") + 1);
        List<JSONObject> rows = new ArrayList<>();
        rows.add(row("id", elegido.optInt("id"), "imagen", text(elegido, "imagen", "null"), "url", elegido.optString("url", "")));
        return lista("anuncio", rows);
    }

    private Resp visitado(int id) throws JSONException {
        JSONObject a = find("anunciantes", "id", id);
        if (a == null) return exito(0);
        a.put("visitas", a.optInt("visitas") + 1);
        return exito(1);
    }

    private Resp paginaAnunciante(int id) throws JSONException {
        JSONObject a = find("anunciantes", "id", id);
        if (a == null) return json(404, msg("Anunciante no encontrado"));
        return pagina(a.optString("nombre", ""), "<p>Gracias por visitar a " + a.optString("nombre", "")
                + ", patrocinador de la liga.</p>");
    }

    private Resp anuncios() throws JSONException {
        List<JSONObject> src = all("anuncios");
        src.sort(Comparator.comparing((JSONObject a) -> a.optString("fecha_dia", "")).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : src) {
            rows.add(row("id_anuncio", a.optInt("id_anuncio"), "fecha", a.optString("fecha", ""),
                    "titulo", a.optString("titulo", ""), "texto", a.optString("texto", "")));
        }
        return lista("anuncios", rows);
    }

    private Resp politica() throws JSONException {
        StringBuilder ligas = new StringBuilder();
        for (JSONObject l : all("ligas")) ligas.append(ligas.length() == 0 ? "" : ", ").append(esc(l.optString("nombre", "")));
        return pagina("Pol\u00edtica de Privacidad",
                "<p>La liga (" + ligas + ") solo guarda los datos necesarios para publicar partidos, tablas y "
                        + "sanciones, y para enviar avisos a los dispositivos que se suscriben.</p>"
                        + "<p>Los delegados acceden con su correo y contrase\u00f1a; los datos de jugadores se usan "
                        + "\u00fanicamente para la gesti\u00f3n deportiva. Para cualquier consulta, dir\u00edjase a la "
                        + "oficina de la liga.</p>");
    }

    /** An image file of the folder "imagenes" (the ads' pictures). */
    private Resp imagen(String nombre) throws IOException {
        File f = new File(imagenes, nombre);
        String type = URLConnection.guessContentTypeFromName(nombre);
        if (!f.isFile() || type == null || !type.startsWith("image/")) return json(404, msg("Imagen no encontrada: " + nombre));
        return new Resp(200, type, Files.readAllBytes(f.toPath()));
    }

    private static Resp pagina(String titulo, String cuerpo) {
        return new Resp(200, "text/html", "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><title>"
                + esc(titulo) + "</title></head><body><h1>" + esc(titulo) + "</h1>" + cuerpo + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ devices and subscriptions

    private Resp registraToken(String token, String actualiza, String arnInterno) throws JSONException {
        if (token.isEmpty() || "null".equals(token)) return exito(0);
        JSONObject d = "1".equals(actualiza) ? findText("dispositivos", "arn", arnInterno) : null;
        if (d == null) d = findText("dispositivos", "token", token);
        if (d == null) {
            d = new JSONObject().put("arn", "arn-" + UUID.randomUUID()).put("activo", 1);
            db.getJSONArray("dispositivos").put(d);
        }
        d.put("token", token);
        return json(200, new JSONObject().put("success", 1).put("arn", d.getString("arn")));
    }

    /** A team subscription is keyed by the team alone, a league one by the league with team 0. */
    private static boolean cubre(JSONObject s, String arn, int idLiga, int idEquipo) {
        if (!s.optString("arn", "").equals(arn)) return false;
        return idEquipo != 0 ? s.optInt("id_equipo") == idEquipo
                : s.optInt("id_equipo") == 0 && s.optInt("id_liga") == idLiga;
    }

    private Resp registraTokenDb(int idLiga, int idEquipo, String token, String arn) throws JSONException {
        JSONObject d = findText("dispositivos", "arn", arn);
        JSONObject t = find("equipos", "id_equipo", idEquipo);
        if (d == null || (idEquipo != 0 ? t == null : find("ligas", "id_liga", idLiga) == null)) return exito(0);
        d.put("token", token);
        suscribe(arn, idEquipo != 0 ? t.optInt("id_liga") : idLiga, idEquipo, 1);
        return exito(1);
    }

    private void suscribe(String arn, int idLiga, int idEquipo, int activo) throws JSONException {
        for (JSONObject s : all("suscripciones")) {
            if (cubre(s, arn, idLiga, idEquipo)) { s.put("activo", activo); return; }
        }
        db.getJSONArray("suscripciones").put(new JSONObject().put("arn", arn).put("id_liga", idLiga)
                .put("id_equipo", idEquipo).put("activo", activo));
    }

    private Resp borraTokenDb(String token, String arn, int idLiga, int idEquipo) throws JSONException {
        if (findText("dispositivos", "arn", arn) == null) return exito(0);
        JSONArray quedan = new JSONArray();
        for (JSONObject s : all("suscripciones")) if (!cubre(s, arn, idLiga, idEquipo)) quedan.put(s);
        db.put("suscripciones", quedan);
        return exito(1);
    }

    private Resp desactivaTokenDb(int estado, String token, String arn, int idLiga, int idEquipo) throws JSONException {
        JSONObject d = findText("dispositivos", "arn", arn);
        if (d == null) return exito(0);
        boolean hay = false;
        for (JSONObject s : all("suscripciones")) {
            if (cubre(s, arn, idLiga, idEquipo)) { s.put("activo", estado == 1 ? 1 : 0); hay = true; }
        }
        if (!hay && estado == 1) {
            JSONObject t = find("equipos", "id_equipo", idEquipo);
            if (idEquipo != 0 && t == null) return exito(0);
            suscribe(arn, idEquipo != 0 ? t.optInt("id_liga") : idLiga, idEquipo, 1);
        }
        return exito(1);
    }

    private Resp actualizaArn(String arn, String token, int estado) throws JSONException {
        JSONObject d = findText("dispositivos", "arn", arn);
        if (d == null) return exito(0);
        d.put("token", token).put("activo", estado == 1 ? 1 : 0);
        return exito(1);
    }

    // ------------------------------------------------------------------ delegates

    private Resp clienteOauth() throws JSONException {
        JSONObject c = db.optJSONObject("oauth_cliente");
        if (c == null) return exito(0);
        List<JSONObject> rows = new ArrayList<>();
        rows.add(row("id", c.optString("id", ""), "secret", c.optString("secret", "")));
        return lista("result", rows);
    }

    /** Login: an OAuth2 password grant, as JSON or as a form body. */
    private Resp autentica(String body) throws JSONException {
        JSONObject b = new JSONObject();
        if (body.trim().startsWith("{")) {
            b = new JSONObject(body);
        } else {
            for (String kv : body.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) b.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
        }
        if (!"password".equals(b.optString("grant_type", ""))) {
            return json(400, msg("Tipo de acceso no admitido").put("error", "unsupported_grant_type"));
        }
        JSONObject c = db.optJSONObject("oauth_cliente");
        if (c != null && (b.has("client_id") || b.has("client_secret"))
                && !(c.optString("id", "").equals(b.optString("client_id", ""))
                && c.optString("secret", "").equals(b.optString("client_secret", "")))) {
            return json(401, msg("Cliente no autorizado").put("error", "invalid_client"));
        }
        JSONObject d = findText("delegados", "correo", b.optString("username", ""));
        if (d == null || !d.optString("password", "").equals(b.optString("password", ""))) {
            return json(401, msg("Usuario o password incorrectos").put("error", "invalid_credentials"));
        }
        String token = aleatorio(40);
        db.getJSONObject("tokens").put(token, d.optInt("id_delegado"));
        return json(200, new JSONObject().put("token_type", "Bearer").put("expires_in", 31536000)
                .put("access_token", token).put("refresh_token", aleatorio(40)));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private String aleatorio(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    /** The delegate an "Authorization: Bearer" header belongs to, or null. */
    private JSONObject delegadoDe(String auth) throws JSONException {
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        JSONObject tokens = db.getJSONObject("tokens");
        String t = auth.substring(7).trim();
        return tokens.has(t) ? find("delegados", "id_delegado", tokens.optInt(t)) : null;
    }

    private static List<Integer> equiposDe(JSONObject d) {
        List<Integer> out = new ArrayList<>();
        JSONArray a = d.optJSONArray("equipos");
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optInt(i));
        return out;
    }

    private Resp equiposDelegado(String correo) throws JSONException {
        JSONObject d = findText("delegados", "correo", correo);
        if (d == null) return exito(0);
        JSONArray eqs = new JSONArray();
        for (int id : equiposDe(d)) eqs.put(new JSONObject().put("id_equipo", id));
        List<JSONObject> rows = new ArrayList<>();
        rows.add(row("id_delegado", d.optInt("id_delegado"), "nombre_delegado", d.optString("nombre_delegado", ""),
                "initial_password", d.optInt("initial_password"), "correo", d.optString("correo", "")).put("equipos", eqs));
        return lista("result", rows);
    }

    /** Checks the Bearer token for a GET keyed by id_delegado: null when it is the same delegate. */
    private Resp sinPermiso(JSONObject d, int idDelegado) {
        if (d == null) return json(401, msg(SIN_SESION));
        if (d.optInt("id_delegado") != idDelegado) return json(403, msg("No autorizado para este delegado"));
        return null;
    }

    private Resp equiposDelegadoDetalle(String auth, int idDelegado) throws JSONException {
        JSONObject d = delegadoDe(auth);
        Resp no = sinPermiso(d, idDelegado);
        if (no != null) return no;
        List<JSONObject> rows = new ArrayList<>();
        for (int id : equiposDe(d)) {
            JSONObject t = find("equipos", "id_equipo", id);
            if (t == null) continue;
            rows.add(row("id_equipo", id, "nombre_equipo", t.optString("nombre", ""),
                    "liga_equipo", text(find("ligas", "id_liga", t.optInt("id_liga")), "nombre", ""),
                    "foto_equipo", text(t, "foto", "null")));
        }
        return lista("result", rows);
    }

    private Resp movimientosDelegado(String auth, int idDelegado) throws JSONException {
        Resp no = sinPermiso(delegadoDe(auth), idDelegado);
        if (no != null) return no;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : all("movimientos")) {
            if (m.optInt("id_delegado") != idDelegado) continue;
            rows.add(0, row("tipo_operacion", m.optInt("tipo_operacion"), "fecha_registro", m.optString("fecha_registro", ""),
                    "id_equipo", m.optInt("id_equipo"), "nombre_equipo", nombreEquipo(m.optInt("id_equipo")),
                    "id_jugador", m.optInt("id_jugador"), "nombre_jugador", nombreJugador(m.optInt("id_jugador"))));
        }
        return lista("result", rows);
    }

    private Resp modificaPassword(String auth, String body) throws JSONException {
        JSONObject d = delegadoDe(auth);
        if (d == null) return json(401, msg(SIN_SESION));
        JSONObject b = new JSONObject(body);
        if (!d.optString("correo", "").equalsIgnoreCase(b.optString("user", "").trim())
                || (b.has("id_delegado") && b.optInt("id_delegado", -1) != d.optInt("id_delegado"))) {
            return json(403, msg("El usuario no corresponde a la sesi\u00f3n"));
        }
        String nueva = b.optString("newpassword", "");
        if (!d.optString("password", "").equals(b.optString("actualpassword", ""))) {
            return json(400, msg("La contrase\u00f1a actual no es correcta"));
        }
        if (nueva.length() < 6) return json(400, msg("La nueva contrase\u00f1a debe tener al menos 6 caracteres"));
        if (nueva.equals(d.optString("password", ""))) {
            return json(400, msg("La nueva contrase\u00f1a debe ser distinta de la actual"));
        }
        d.put("password", nueva).put("initial_password", 0);
        return json(200, msg("Contrase\u00f1a modificada correctamente").put("success", 1));
    }

    /** bajajugador (3), eliminarjugador (4) and modificarjugador (2); each records a movement. */
    private Resp operacionJugador(String auth, String body, int codigo) throws JSONException {
        JSONObject d = delegadoDe(auth);
        if (d == null) return json(401, msg(SIN_SESION));
        JSONObject b = new JSONObject(body);
        int idJugador = Integer.parseInt(b.get("id_jugador").toString().trim());
        int idEquipo = b.optInt("id_equipo");
        String idDelegado = b.optString("id_delegado", "0").trim();
        if (!idDelegado.equals("0") && !idDelegado.equals(String.valueOf(d.optInt("id_delegado")))) {
            return json(403, msg("El delegado no corresponde a la sesi\u00f3n"));
        }
        if (!equiposDe(d).contains(idEquipo)) return json(403, msg("El equipo no est\u00e1 a cargo del delegado"));
        JSONObject j = find("jugadores", "id_jugador", idJugador);
        if (j == null || j.optInt("id_equipo") != idEquipo || j.optInt("eliminado") == 1) {
            return json(404, msg("El jugador no pertenece al equipo"));
        }
        String mensaje;
        if (codigo == 3) {
            if (j.optInt("activo", 1) == 0) return json(409, msg("El jugador ya est\u00e1 dado de baja"));
            j.put("activo", 0).put("estado", "Baja");
            mensaje = "Jugador dado de baja correctamente";
        } else if (codigo == 4) {
            j.put("eliminado", 1).put("activo", 0).put("estado", "Eliminado");
            mensaje = "Jugador eliminado correctamente";
        } else {
            String nombre = b.optString("nombre", "").trim(), posicion = b.optString("posicion", "").trim();
            if (nombre.isEmpty() && posicion.isEmpty()) return json(400, msg("No hay datos que modificar"));
            if (!nombre.isEmpty()) j.put("nombre", nombre);
            if (!posicion.isEmpty()) j.put("posicion", posicion);
            mensaje = "Jugador modificado correctamente";
        }
        db.getJSONArray("movimientos").put(new JSONObject().put("id_delegado", d.optInt("id_delegado"))
                .put("tipo_operacion", codigo).put("id_equipo", idEquipo).put("id_jugador", idJugador)
                .put("fecha_registro", LocalDateTime.now().format(DMY_HM)));
        return json(200, msg(mensaje).put("success", 1));
    }
}
