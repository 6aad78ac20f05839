/*
 * Stand-in for the app's servers: the league API (menu, matches, live match feed,
 * standings, stadiums, scorers, predictions, ranking, participant sign-up), the
 * news blogs, the newsletter sign-up and the push sign-up. The real services
 * cannot be had here, so this small HTTP server answers in their place. The app
 * keeps its host names and reaches it as an HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>).
 *
 * Replies are built from the tab-separated files in the data directory (see the
 * header line of each file) and from what the app stored; stored data (predictions,
 * participants, e-mails, push ids) lives in memory only.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Instances come only from start, which loads every data file, binds the socket and then serves;
 * each request goes through handle, which asks route for a Reply and writes it.
 */
public final class StubServer {
    private static final String LIGA = "http://liga.deportes.example";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String JS = "text/javascript; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    /**
     * A route result of null stands for "no such resource" and becomes a 404 in handle.
     */
    private record Reply(int status, String type, String body) {}

    private final HttpServer http;
    /**
     * Read-only tables loaded once by the constructor; each row maps a header column name to its
     * trimmed text. The where helper returns a fresh list, so the sorts in matches, scorers and
     * news never reorder these tables.
     */
    private final List<Map<String, String>> ligas, equipos, partidos, jugadas, estadisticas,
            estadios, goleadores, noticias;

    // In-memory store (guarded by "this").
    private final Map<String, Map<String, Object>> predictions = new LinkedHashMap<>(); // "p|liga|juego"
    /**
     * A participant row holds its id plus the six sign-up fields; ranking looks rows up here by
     * participant id.
     */
    private final Map<String, Map<String, String>> participants = new LinkedHashMap<>(); // id -> row
    private final Set<String> emails = new LinkedHashSet<>();
    private final Map<String, String> pushIds = new LinkedHashMap<>(); // device id -> favourites
    /**
     * Both counters start at 1 and grow only when a new prediction or participant is created, so
     * ids are never reused while the server runs.
     */
    private int nextPrediction = 1, nextParticipant = 1;

    private StubServer(int port, Path dir) throws IOException {
        ligas = load(dir, "ligas.tsv");
        equipos = load(dir, "equipos.tsv");
        partidos = load(dir, "partidos.tsv");
        jugadas = load(dir, "jugadas.tsv");
        estadisticas = load(dir, "estadisticas.tsv");
        estadios = load(dir, "estadios.tsv");
        goleadores = load(dir, "goleadores.tsv");
        noticias = load(dir, "noticias.tsv");
        // Loading comes first, so a missing file or header throws before the socket is bound. Port
        // 0 lets the system pick a free port, which port() then reports.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static StubServer start(int port, Path dataDir) throws IOException {
        StubServer s = new StubServer(port, dataDir);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws Exception {
        // The port comes from the same property the app uses as its proxy port, defaulting to
        // 8089. The data directory comes from stub.data, defaulting to stubs/data.
        int port = Integer.getInteger("http.proxyPort", 8089);
        StubServer s = start(port, Path.of(System.getProperty("stub.data", "stubs/data")));
        System.out.println("StubServer en 127.0.0.1:" + s.port());
        // Joining the current thread never returns, so main blocks here while the server's own
        // threads answer requests until the process is killed.
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            URI u = ex.getRequestURI();
            String host = u.getHost();
            // Through a proxy the request line carries the full URL, so getHost gives the host. A
            // direct request has only a path, so the Host header is used with its port cut off. A
            // missing header gives the text "null", which matches no route.
            if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            r = route(host.toLowerCase(Locale.ROOT), u.getPath(), query(u.getRawQuery()));
        } catch (RuntimeException e) {
            r = new Reply(500, TEXT, "error: " + e);
        }
        if (r == null) r = new Reply(404, TEXT, "no encontrado");
        byte[] b = r.body().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type());
        // HttpServer reads -1 as "no body" and 0 as "chunked", so an empty reply must pass -1.
        ex.sendResponseHeaders(r.status(), b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /**
     * Synchronized because the in-memory store is guarded by this instance; the data tables need
     * no lock since they never change.
     */
    private synchronized Reply route(String host, String path, Map<String, String> q) {
        // Characters 9 and 10 of "noticias-en.example" are the language code, here "en". The reply
        // is JavaScript that assigns the JSON to a variable rather than plain JSON.
        if (host.matches("noticias-(es|en|pt)\\.example") && path.equals("/api/read/json"))
            return new Reply(200, JS, "var tumblr_api_read = " + js(news(host.substring(9, 11))) + ";\n");
        switch (host + path) {
            case "liga.deportes.example/api/json":
                // Only tipo=ligas is answered; any other tipo gives 404. A missing idioma means
                // Spanish.
                return "ligas".equals(q.get("tipo")) ? ok(menu(q.getOrDefault("idioma", "es"))) : null;
            case "liga.deportes.example/api/matchs": return ok(matches(q.get("id_liga")));
            case "liga.deportes.example/api/minuto": {
                // An unknown match id makes liveFeed return null, which becomes a 404 instead of
                // an empty object.
                Object feed = liveFeed(q.get("id"));
                return feed == null ? null : ok(feed);
            }
            case "liga.deportes.example/api/tables": return ok(tables(q.get("id_liga")));
            case "liga.deportes.example/api/estadios": return ok(stadiums(q.get("id_liga")));
            case "liga.deportes.example/api/goleadores": return ok(scorers(q.get("id_liga")));
            case "liga.deportes.example/api/pronosticos/guardar": return ok(savePredictions(q.get("info")));
            case "liga.deportes.example/api/pronosticos": return ok(readPredictions(q.get("info")));
            case "liga.deportes.example/api/ranking":
                // A missing or non-numeric skip counts as 0, and a missing or non-numeric cantidad
                // means no limit.
                return ok(ranking(q.get("id_liga"), num(q.get("skip"), 0), num(q.get("cantidad"), Integer.MAX_VALUE)));
            case "liga.deportes.example/api/participantes": return ok(signUp(q.get("info")));
            case "empresa.example/registro/ws_registro.php": {
                // A blank or undecodable e answers "0"; otherwise the trimmed address is kept
                // once, as the set drops repeats, and "1" is answered.
                String mail = b64(q.get("e"));
                if (mail == null || mail.isBlank()) return new Reply(200, TEXT, "0");
                emails.add(mail.trim());
                return new Reply(200, TEXT, "1");
            }
            case "deportes.example/api/v1/registro.php": {
                // Requires q=RegistroPush, otherwise 404. Signing up the same device again
                // replaces its stored favourites, and a missing p2 stores "".
                if (!"RegistroPush".equals(q.get("q"))) return null;
                String device = b64(q.get("p1")), fav = b64(q.get("p2"));
                if (device == null || device.isBlank()) return new Reply(200, TEXT, "0");
                pushIds.put(device.trim(), fav == null ? "" : fav);
                return new Reply(200, TEXT, "1");
            }
            default: return null;
        }
    }

    private static Reply ok(Object o) { return new Reply(200, JSON, js(o)); }

    /** Splits the raw query; each pair on its first '=' only, values left as they came. */
    private static Map<String, String> query(String raw) {
        // A repeated key keeps its last value and a bare key maps to "", so "a=1&b=x=y&c" gives
        // a="1", b="x=y", c="".
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(p.substring(0, i), p.substring(i + 1));
            else if (!p.isEmpty()) m.put(p, "");
        }
        return m;
    }

    /** Base64 (possibly URL-encoded, as the push sign-up sends it) to UTF-8 text; null if undecodable. */
    private static String b64(String v) {
        if (v == null) return null;
        try {
            // URL-decoding happens only when a '%' is present. '+' is escaped first so that
            // Base64's '+' survives instead of turning into a space. Whitespace is then stripped,
            // so "YWI%3D" becomes "YWI=" and decodes to "ab".
            if (v.indexOf('%') >= 0) v = URLDecoder.decode(v.replace("+", "%2B"), UTF_8);
            return new String(Base64.getDecoder().decode(v.replaceAll("\\s", "")), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The objects of a Base64 "info" JSON array (or single object); null if undecodable. */
    private static List<Map<String, Object>> info(String v) {
        String text = b64(v);
        if (text == null) return null;
        try {
            // A single object is wrapped into a one-element array. A top-level value that is
            // neither an array nor an object fails the cast and gives null. Elements that are not
            // objects are skipped, and JSON nulls become "".
            Object o = new JSONTokener(text).nextValue();
            JSONArray l = o instanceof JSONObject ? new JSONArray().put(o) : (JSONArray) o;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = 0; i < l.length(); i++) {
                JSONObject e = l.optJSONObject(i);
                if (e == null) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                for (Iterator<String> k = e.keys(); k.hasNext(); ) {
                    String key = k.next();
                    row.put(key, e.isNull(key) ? "" : e.get(key));
                }
                rows.add(row);
            }
            return rows;
        } catch (JSONException | ClassCastException e) {
            return null;
        }
    }

    /**
     * A missing key gives "", and any value is turned into trimmed text, so a number 2 and a
     * string " 2" both give "2".
     */
    private static String str(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? "" : v.toString().trim();
    }

    /**
     * A null string throws a NullPointerException, which the catch also covers, so null and
     * non-numeric text both give def.
     */
    private static int num(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
    }

    // ---------------------------------------------------------------- data files

    /** Rows of a tab-separated file; column names from the first "# a<TAB>b..." line. */
    private static List<Map<String, String>> load(Path dir, String file) throws IOException {
        List<String> cols = null;
        List<Map<String, String>> rows = new ArrayList<>();
        // Blank lines are skipped, and lines starting with "#" are comments. The first "#" line
        // containing a tab is the header, and each header cell is cut to its first word, so "#
        // id<TAB>nombre (texto)" gives columns "id" and "nombre".
        for (String line : Files.readAllLines(dir.resolve(file), UTF_8)) {
            if (line.isBlank()) continue;
            if (line.startsWith("#")) {
                if (cols == null && line.contains("\t")) {
                    cols = new ArrayList<>();
                    for (String c : line.substring(1).split("\t")) cols.add(c.trim().split("\\s+")[0]);
                }
                continue;
            }
            if (cols == null) throw new IOException(file + ": falta la cabecera");
            // The -1 limit keeps trailing empty fields. Fields missing at the end of a line become
            // "", and fields beyond the header's columns are dropped.
            String[] f = line.split("\t", -1);
            Map<String, String> r = new LinkedHashMap<>();
            for (int i = 0; i < cols.size(); i++) r.put(cols.get(i), i < f.length ? f[i].trim() : "");
            rows.add(r);
        }
        return rows;
    }

    private static List<Map<String, String>> where(List<Map<String, String>> rows, String col, String val) {
        List<Map<String, String>> out = new ArrayList<>();
        // A null val matches nothing, so a request without id_liga gives empty lists. A column
        // absent from the header makes r.get return null and throw, which handle answers with a
        // 500.
        for (Map<String, String> r : rows) if (r.get(col).equals(val)) out.add(r);
        return out;
    }

    private static Map<String, String> one(List<Map<String, String>> rows, String col, String val) {
        List<Map<String, String>> l = where(rows, col, val);
        // The first matching row in file order, or null when none matches.
        return l.isEmpty() ? null : l.get(0);
    }

    // ---------------------------------------------------------------- football data

    private List<Object> menu(String idioma) {
        // Only "en" and "pt" pick their own name column; any other language falls back to
        // nombre_es. Each league entry carries absolute URLs of its other endpoints, built on
        // LIGA.
        String col = "nombre_" + (idioma.matches("en|pt") ? idioma : "es");
        List<Object> out = new ArrayList<>();
        for (Map<String, String> l : ligas) {
            String id = l.get("id");
            out.add(obj("id", id, "name", l.get(col),
                    "matchs", LIGA + "/api/matchs?id_liga=" + id, "tables", LIGA + "/api/tables?id_liga=" + id,
                    "estadios", LIGA + "/api/estadios?id_liga=" + id, "goleadores", LIGA + "/api/goleadores?id_liga=" + id));
        }
        return out;
    }

    /** Sort key "yyyyMMdd hh:mm" (24 h) from dd/MM/yyyy and "03:00 p.m.". */
    private static String when(Map<String, String> m) {
        String[] d = m.get("fecha").split("/");
        String h = m.get("hora");
        // 12-hour to 24-hour clock: "03:00 p.m." gives 3 % 12 + 12 = 15, "12:30 a.m." gives 0, and
        // "12:00 p.m." gives 12. With "05/06/2014" the key is "20140605 15:00".
        int hh = Integer.parseInt(h.substring(0, 2)) % 12 + (h.contains("p") ? 12 : 0);
        // Year, month and day come first, so comparing these keys as text puts matches in time
        // order.
        return d[2] + d[1] + d[0] + String.format(" %02d:%s", hh, h.substring(3, 5));
    }

    private static String statusText(String id) {
        // Only status ids 0, 1 and 4 have a label; any other id gives "".
        return switch (id) { case "0" -> "Por jugar"; case "1" -> "En vivo"; case "4" -> "Finalizado"; default -> ""; };
    }

    private Map<String, String> team(String id) {
        Map<String, String> t = one(equipos, "id", id);
        // An id missing from equipos still gives a team, with empty name, short name and image, so
        // a match referring to it can be listed.
        return t != null ? t : Map.of("id", id, "nombre", "", "sname", "", "imagen", "");
    }

    private List<Object> matches(String liga) {
        List<Map<String, String>> ms = where(partidos, "id_liga", liga);
        // Ties on date and time are broken by numeric match id, with a non-numeric id counting as
        // 0.
        ms.sort(Comparator.comparing(StubServer::when).thenComparing(m -> num(m.get("id"), 0)));
        List<Object> out = new ArrayList<>();
        for (Map<String, String> m : ms) {
            out.add(obj("id", m.get("id"), "date", m.get("fecha"), "hora", m.get("hora"), "stadium", m.get("estadio"),
                    "crono", m.get("crono"), "status", statusText(m.get("status_id")), "status_id", m.get("status_id"),
                    "fase", m.get("fase"), "json", LIGA + "/api/minuto?id=" + m.get("id"),
                    "homeTeam", teamJson(m.get("id_local"), m.get("goles_local")),
                    "visitorTeam", teamJson(m.get("id_visitante"), m.get("goles_visitante"))));
        }
        return out;
    }

    private Object teamJson(String id, String goles) {
        Map<String, String> t = team(id);
        return obj("id", id, "name", t.get("nombre"), "sname", t.get("sname"), "imagen", t.get("imagen"), "goles", goles);
    }

    private Object liveFeed(String id) {
        Map<String, String> m = one(partidos, "id", id);
        if (m == null) return null;
        // Only a match at status 0 counts as not started; it gets no plays, and stats reports
        // zeros for it.
        boolean started = !m.get("status_id").equals("0");
        List<Object> acts = new ArrayList<>();
        if (started) for (Map<String, String> j : where(jugadas, "id_partido", m.get("id"))) {
            String img = switch (j.get("tipo")) { case "gol" -> "ic_soccer.png"; case "tarjeta" -> "triangle_red.png"; default -> "aros.png"; };
            // Inserting at the front lists plays in reverse file order. A "gol" play gets the ball
            // icon, a "tarjeta" play the card icon and any other play the rings icon.
            acts.add(0, obj("comentario", j.get("comentario"), "imagen_jugada", img, "minuto", j.get("minuto") + "'"));
        }
        Map<String, String> home = team(m.get("id_local")), away = team(m.get("id_visitante"));
        return obj("nombre_home", home.get("nombre"), "nombre_visitante", away.get("nombre"),
                "gol_home", m.get("goles_local"), "gol_visitante", m.get("goles_visitante"),
                "image_home", home.get("imagen"), "image_visitante", away.get("imagen"), "estadio", m.get("estadio"),
                "hora", m.get("hora"), "tiempo", m.get("crono"), "status_id", m.get("status_id"), "acts", acts,
                "estadisticas", obj("home", stats(m, "local", started), "visitante", stats(m, "visitante", started)));
    }

    private Object stats(Map<String, String> m, String side, boolean started) {
        Map<String, String> s = null;
        if (started) for (Map<String, String> r : where(estadisticas, "id_partido", m.get("id")))
            if (r.get("lado").equals(side)) s = r;
        // A started match takes its goals from the match row even without a statistics row, while
        // the other counts fall back to "0".
        Map<String, Object> o = obj("goles", started ? m.get("goles_" + side) : "0");
        for (String k : List.of("remates", "tiro_esquina", "fuera_juego", "tarjetas_a", "tarjetas_r", "penales_fallados"))
            o.put(k, s == null ? "0" : s.get(k));
        return o;
    }

    private Object tables(String liga) {
        // A TreeMap, so groups come out sorted by name.
        Map<String, List<Map<String, String>>> groups = new TreeMap<>();
        for (Map<String, String> t : where(equipos, "id_liga", liga))
            groups.computeIfAbsent(t.get("grupo"), g -> new ArrayList<>()).add(t);
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, String>>> g : groups.entrySet()) {
            Map<String, int[]> st = new LinkedHashMap<>(); // team id -> {pg, pe, pp, gf, gc}
            for (Map<String, String> t : g.getValue()) st.put(t.get("id"), new int[5]);
            for (Map<String, String> m : where(partidos, "id_liga", liga)) {
                int[] h = st.get(m.get("id_local")), a = st.get(m.get("id_visitante"));
                // Only finished matches (status 4) between two teams of this group count. A 2-1
                // home win adds a win to the home team, a loss to the visitor, 2 scored and 1
                // conceded to the home team, and the reverse to the visitor.
                if (!m.get("status_id").equals("4") || h == null || a == null) continue;
                int gh = num(m.get("goles_local"), 0), ga = num(m.get("goles_visitante"), 0);
                h[3] += gh; h[4] += ga; a[3] += ga; a[4] += gh;
                if (gh > ga) { h[0]++; a[2]++; } else if (gh < ga) { a[0]++; h[2]++; } else { h[1]++; a[1]++; }
            }
            List<Map<String, String>> ts = new ArrayList<>(g.getValue());
            // Order: most points, then best goal difference (fewest conceded minus scored), then
            // most goals scored, then name. Two teams on 4 points with +2 and +1 put the +2 team
            // first.
            ts.sort(Comparator.<Map<String, String>>comparingInt(t -> -pts(st.get(t.get("id"))))
                    .thenComparingInt(t -> st.get(t.get("id"))[4] - st.get(t.get("id"))[3])
                    .thenComparingInt(t -> -st.get(t.get("id"))[3])
                    .thenComparing(t -> t.get("nombre")));
            List<Object> rows = new ArrayList<>();
            for (Map<String, String> t : ts) {
                int[] s = st.get(t.get("id"));
                rows.add(obj("imagen", t.get("imagen"), "name", t.get("nombre"), "sname", t.get("sname"),
                        "pe", "" + s[1], "pg", "" + s[0], "pp", "" + s[2], "pts", "" + pts(s),
                        "gf", "" + s[3], "gc", "" + s[4], "position", "" + (rows.size() + 1)));
            }
            out.add(obj("grupo", g.getKey(), "equipos", rows));
        }
        return obj("grupos", out);
    }

    /**
     * 3 points per win and 1 per draw: 2 wins and 1 draw give 7.
     */
    private static int pts(int[] s) { return 3 * s[0] + s[1]; }

    private List<Object> stadiums(String liga) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> e : where(estadios, "id_liga", liga))
            out.add(obj("nombre", e.get("nombre"), "ciudad", e.get("ciudad"), "capacidad", e.get("capacidad"),
                    "descripcion", e.get("descripcion"), "imgfull", e.get("imgfull")));
        return out;
    }

    private List<Object> scorers(String liga) {
        List<Map<String, String>> gs = where(goleadores, "id_liga", liga);
        // Most goals first, with a non-numeric count taken as 0; ties go by name.
        gs.sort(Comparator.<Map<String, String>>comparingInt(g -> -num(g.get("goles"), 0)).thenComparing(g -> g.get("nombre")));
        List<Object> out = new ArrayList<>();
        for (Map<String, String> g : gs)
            out.add(obj("nombre", g.get("nombre"), "equipo", g.get("equipo"), "goles", g.get("goles"),
                    "imagen", g.get("imagen"), "posicion", g.get("posicion"), "numero", g.get("numero")));
        return out;
    }

    private Object news(String lang) {
        List<Map<String, String>> ns = where(noticias, "idioma", lang);
        // Newest first. A timestamp that is not a number throws, and handle answers that with a
        // 500.
        ns.sort(Comparator.comparingLong(n -> -Long.parseLong(n.get("unix-timestamp"))));
        List<Object> posts = new ArrayList<>();
        for (Map<String, String> n : ns)
            posts.add(obj("regular-title", n.get("titulo"), "regular-body", n.get("cuerpo"),
                    "url", "http://noticias-" + lang + ".example/post/" + n.get("id"), "unix-timestamp", n.get("unix-timestamp")));
        return obj("posts", posts);
    }

    // ---------------------------------------------------------------- stored data

    private Object savePredictions(String infoValue) {
        List<Map<String, Object>> rows = info(infoValue);
        // Undecodable data still gets status 200, with the error only in the message text.
        if (rows == null) return obj("mensaje", "Error: datos inválidos");
        int n = 0;
        for (Map<String, Object> r : rows) {
            String p = str(r, "id_participante"), liga = str(r, "id_liga"), game = str(r, "id_calendario");
            // Rows lacking any of the three ids are skipped and not counted in the saved total.
            if (p.isEmpty() || liga.isEmpty() || game.isEmpty()) continue;
            Map<String, Object> old = predictions.get(p + "|" + liga + "|" + game);
            // Saving a game again keeps its earlier id and replaces both scores; only a new key
            // draws a fresh id.
            Object id = old != null ? old.get("id") : String.valueOf(nextPrediction++);
            predictions.put(p + "|" + liga + "|" + game, obj("id", id, "id_participante", p, "id_liga", liga,
                    "id_calendario", game, "pronostico_casa", str(r, "pronostico_casa"),
                    "pronostico_visitante", str(r, "pronostico_visitante")));
            n++;
        }
        return obj("mensaje", "Pronósticos guardados: " + n);
    }

    private Object readPredictions(String infoValue) {
        List<Object> data = new ArrayList<>();
        List<Map<String, Object>> rows = info(infoValue);
        if (rows != null) for (Map<String, Object> r : rows)
            for (String game : str(r, "id_calendario").split(",")) {
                Map<String, Object> p = predictions.get(str(r, "id_participante") + "|" + str(r, "id_liga") + "|" + game.trim());
                if (p != null) data.add(p);
            }
        return obj("data", data);
    }

    /** 3 points for the exact score, 1 for the right outcome, against finished matches only. */
    private Object ranking(String liga, int skip, int cantidad) {
        Map<String, Integer> points = new HashMap<>();
        for (Map<String, Object> p : predictions.values()) {
            if (!p.get("id_liga").equals(liga)) continue;
            String who = str(p, "id_participante");
            // Merging 0 first makes every participant with a prediction in this league appear,
            // even with no points.
            points.merge(who, 0, Integer::sum);
            Map<String, String> m = one(partidos, "id", str(p, "id_calendario"));
            // Predictions for unknown matches, matches of another league or matches not yet
            // finished add nothing.
            if (m == null || !m.get("id_liga").equals(liga) || !m.get("status_id").equals("4")) continue;
            int gh = num(m.get("goles_local"), 0), ga = num(m.get("goles_visitante"), 0);
            int ph = num(str(p, "pronostico_casa"), -1), pa = num(str(p, "pronostico_visitante"), -1);
            if (ph < 0 || pa < 0) continue;
            // Scoring example, final 2-1: predicting 2-1 gives 3, 3-1 gives 1 because both favour
            // the home side, and 1-1 gives 0. Scores that are missing or not numbers become -1 and
            // are skipped above.
            points.merge(who, ph == gh && pa == ga ? 3 : Integer.signum(ph - pa) == Integer.signum(gh - ga) ? 1 : 0, Integer::sum);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : points.entrySet()) {
            Map<String, String> who = participants.get(e.getKey());
            // A participant id with no sign-up row gets the name "Participante <id>" and an empty
            // id_facebook.
            rows.add(obj("id_facebook", who == null ? "" : who.get("id_facebook"),
                    "nombre_participante", who == null ? "Participante " + e.getKey() : who.get("nombre_participante"),
                    "puntos_acumulados", e.getValue()));
        }
        // Most points first; ties go by name.
        rows.sort(Comparator.<Map<String, Object>>comparingInt(r -> -(Integer) r.get("puntos_acumulados"))
                .thenComparing(r -> (String) r.get("nombre_participante")));
        List<Object> page = new ArrayList<>();
        // A negative skip counts as 0, and a negative cantidad gives an empty page; skip=10 with
        // cantidad=5 returns rows 10 to 14 when that many exist.
        for (int i = Math.max(skip, 0); i < rows.size() && page.size() < Math.max(cantidad, 0); i++) page.add(rows.get(i));
        return obj("data", page);
    }

    private Object signUp(String infoValue) {
        List<Map<String, Object>> rows = info(infoValue);
        // Only the first object of the data is used.
        if (rows == null || rows.isEmpty()) return obj("error", "datos inválidos");
        Map<String, Object> r = rows.get(0);
        String correo = str(r, "correo");
        Map<String, String> p = null;
        if (!correo.isEmpty()) for (Map<String, String> x : participants.values())
            if (x.get("correo").equalsIgnoreCase(correo)) p = x;
        if (p == null) {
            p = new HashMap<>();
            p.put("id_participante", String.valueOf(nextParticipant++));
            participants.put(p.get("id_participante"), p);
        }
        for (String k : List.of("nombre_participante", "correo", "clave", "id_facebook", "sexo", "ciudad"))
            if (!str(r, k).isEmpty() || !p.containsKey(k)) p.put(k, str(r, k));
        return obj("id_participante", p.get("id_participante"), "nombre_participante", p.get("nombre_participante"),
                "correo", p.get("correo"));
    }

    // ---------------------------------------------------------------- JSON

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments alternate key and value; each key must be a String, and an odd count throws.
        // The LinkedHashMap keeps keys in the order given.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Maps, lists and everything else as JSON (org.json keeps the maps' order). */
    static String js(Object o) {
        // wrap turns the nested maps and lists into JSONObject and JSONArray values, and toString
        // serializes them.
        return JSONObject.wrap(o).toString();
    }
}
