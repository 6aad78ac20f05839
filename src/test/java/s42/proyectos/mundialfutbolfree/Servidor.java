package s42.proyectos.mundialfutbolfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: an HTTP server on 127.0.0.1 that the JVM's proxy settings point at, so the app's own
 * host names reach it. Replies are set per host + path; every request is recorded.
 */
public class Servidor {
    private final HttpServer server;
    private final Map<String, String> respuestas = new ConcurrentHashMap<>();
    public final List<URI> pedidos = new CopyOnWriteArrayList<>();

    public Servidor() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::atender);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** hostYRuta is like "liga.deportes.example/api/json". */
    public void responder(String hostYRuta, String cuerpo) {
        respuestas.put(hostYRuta, cuerpo);
    }

    private void atender(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        pedidos.add(uri);
        String cuerpo = respuestas.get(uri.getHost() + uri.getPath());
        byte[] bytes = (cuerpo == null ? "" : cuerpo).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(cuerpo == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The raw queries of the requests made to host + path, in order. */
    public List<String> consultas(String hostYRuta) {
        List<String> r = new ArrayList<>();
        for (URI u : pedidos) {
            if ((u.getHost() + u.getPath()).equals(hostYRuta)) {
                r.add(u.getRawQuery());
            }
        }
        return r;
    }

    /** The Base64 "info" value of a query, decoded. */
    public static String info(String consulta) {
        String valor = consulta.substring(consulta.indexOf("info=") + 5);
        return new String(Base64.getDecoder().decode(valor), StandardCharsets.UTF_8);
    }

    public void detener() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Runs the main looper, frames included, until the condition holds (replies arrive from other
     * threads).
     */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("condición no cumplida a tiempo");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
