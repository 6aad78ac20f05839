/*
 * Tests the four league screens picked from the toolbar spinner: standings, ranking, stadiums and
 * scorers. Each is filled from replies that the overridden arrancar sets before starting the
 * activity. It checks the row contents, the ad and analytics registrations, and the stadium
 * detail. It also checks that switching league keeps the screen, that late replies are ignored,
 * and that an exception text as a reply changes neither the list nor the saved copy.
 */
package s42.proyectos.mundialfutbolfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import s42.proyectos.mundialfutbolfree.conexion.DataCallback;
import s42.proyectos.mundialfutbolfree.lib.AlmacenamientoLocal;

/** The league screens picked from the toolbar spinner: standings, ranking, stadiums, scorers. */
@RunWith(RobolectricTestRunner.class)
public class PantallasLigaTest extends ConApp {
    /**
     * HTML text longer than 100 characters, to test both the cut in the list and the tags rendered
     * in the detail.
     */
    static final String DESCRIPCION = "<b>Casa</b> de la final " + "x".repeat(100);

    /**
     * One standings row. pg, pp and pe are shown in that order as the record, and gf and gc give
     * the goal difference.
     */
    static String equipo(String nombre, String pg, String pp, String pe, String pts, String gf, String gc) {
        return "{\"imagen\":\"\",\"name\":\"" + nombre + "\",\"sname\":\"X\",\"pe\":\"" + pe + "\",\"pg\":\"" + pg
                + "\",\"pp\":\"" + pp + "\",\"pts\":\"" + pts + "\",\"gf\":\"" + gf + "\",\"gc\":\"" + gc + "\",\"position\":\"1\"}";
    }

    /**
     * Sets every screen's reply, and an empty scorer list for league 2, before the shared
     * start-up.
     */
    @Override
    void arrancar() {
        String liga = "liga.deportes.example/1/";
        servidor.responder(liga + "tables", "{\"grupos\":[{\"grupo\":\"Grupo A\",\"equipos\":["
                + equipo("Rojos", "2", "0", "1", "7", "5", "2") + "," + equipo("Azules", "0", "2", "1", "1", "2", "6") + "]}]}");
        servidor.responder("liga.deportes.example/api/ranking", "{\"data\":[{\"id_facebook\":\"55\",\"nombre_participante\":"
                + "\"Ana\",\"puntos_acumulados\":\"4\"},{\"id_facebook\":\"\",\"nombre_participante\":\"Beto\",\"puntos_acumulados\":\"2\"}]}");
        servidor.responder(liga + "estadios", "[{\"nombre\":\"Azteca\",\"ciudad\":\"México\",\"capacidad\":\"87000\","
                + "\"descripcion\":\"" + DESCRIPCION + "\",\"imgfull\":\"\"}"
                + ",{\"nombre\":\"Otro\",\"ciudad\":\"\",\"capacidad\":\"1\",\"descripcion\":\"\",\"imgfull\":\"\"}".repeat(8) + "]");
        servidor.responder(liga + "goleadores", "[{\"nombre\":\"Leo\",\"equipo\":\"Rojos\",\"goles\":\"5\",\"imagen\":\"\","
                + "\"posicion\":\"Delantero\",\"numero\":\"10\"}]");
        servidor.responder("liga.deportes.example/2/goleadores", "[]");
        super.arrancar();
    }

    @Test
    public void posicionesPorGrupoConDiferenciaRecordYJugados() {
        arrancar();
        FU_PosicionesFragment f = pantalla(1, FU_PosicionesFragment.class);
        ListAdapter a = f.lst.getAdapter();
        // One group header followed by its two teams.
        assertEquals(3, a.getCount());
        assertEquals("Grupo A", texto(a.getView(0, null, f.lst), R.id.lblheader));
        // Rojos: 5−2 gives a difference of 3, and 2+0+1 gives 3 played. Azules: 2−6 gives −4, also
        // 3 played.
        String[][] filas = {{"Rojos", "7", "3", "2-0-1", "3"}, {"Azules", "1", "-4", "0-2-1", "3"}};
        int[] ids = {R.id.equipo, R.id.pts, R.id.gd, R.id.wld, R.id.pj};
        for (int i = 0; i < 2; i++) {
            View fila = a.getView(i + 1, null, f.lst);
            for (int j = 0; j < ids.length; j++) {
                assertEquals(filas[i][j], texto(fila, ids[j]));
            }
        }
        assertTrue(registrado("Analytics", "FU_PosicionesFragment"));
        // These list screens register their ad view with "sin anuncio".
        assertTrue(registrado("AdView", "sin anuncio"));
    }

    @Test
    public void rankingConFotoDeFacebookSoloSiHayId() {
        arrancar();
        FU_RankingFragment f = pantalla(2, FU_RankingFragment.class);
        // The first ranking page for league 1: 20 rows, skip 0.
        assertEquals("id_liga=1&cantidad=20&skip=0", servidor.consultas("liga.deportes.example/api/ranking").get(0));
        View ana = f.lst.getAdapter().getView(0, null, f.lst);
        View beto = f.lst.getAdapter().getView(1, null, f.lst);
        assertEquals("Ana 4", texto(ana, R.id.equipo) + " " + texto(ana, R.id.pts));
        assertEquals("Beto 2", texto(beto, R.id.equipo) + " " + texto(beto, R.id.pts));
        // Only Ana has a Facebook id (55), so only her square photo is requested.
        Servidor.esperar(() -> servidor.consultas("graph.facebook.com/55/picture").contains("type=square"));
        assertEquals(View.VISIBLE, ana.findViewById(R.id.img).getVisibility());
        assertEquals(View.GONE, beto.findViewById(R.id.img).getVisibility());
        assertTrue(registrado("Analytics", "FU_RankingFragment"));
        assertTrue(registrado("AdView", "sin anuncio"));

        // a reply that arrives after the ranking is left is dropped
        pantalla(3, FU_EstadiosFragment.class);
        // This callback goes to the ranking fragment already replaced by stadiums; the test passes
        // only if it throws nothing.
        f.callback("{\"data\":[]}");
    }

    @Test
    public void estadiosConAnuncioYDetalleAlTocar() {
        arrancar();
        FU_EstadiosFragment f = pantalla(3, FU_EstadiosFragment.class);
        // nine stadiums: an ad row before the first and before the ninth, each its own view
        RecyclerView rv = disponer(f.lst);
        // Nine stadiums plus ads at index 0 and 9 make 11 views.
        assertEquals(11, rv.getChildCount());
        assertTrue(rv.getChildAt(0) instanceof AdView);
        assertTrue(rv.getChildAt(9) instanceof AdView);
        assertTrue(registrado("AdView", "banner_junecup"));
        View fila = rv.getChildAt(1);
        assertEquals("Azteca", texto(fila, R.id.nombre));
        assertEquals("México", texto(fila, R.id.ciudad));
        assertEquals("Capacidad: 87000 espectadores", texto(fila, R.id.capacidad));
        // The list shows the first 100 characters of the raw description, tags included, then
        // "...".
        assertEquals(DESCRIPCION.substring(0, 100) + "...", texto(fila, R.id.descripcion));

        fila.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        EstadiosDetalleActivity detalle = Robolectric.buildActivity(EstadiosDetalleActivity.class, intent).setup().get();
        View raiz = detalle.findViewById(android.R.id.content);
        assertEquals("Azteca", texto(raiz, R.id.nombre));
        assertEquals("México", texto(raiz, R.id.ciudad));
        assertEquals("Capacidad: 87000 espectadores", texto(raiz, R.id.capacidad));
        // The detail renders the HTML, so the bold tags are gone and the full text is shown.
        assertEquals("Casa de la final " + "x".repeat(100), texto(raiz, R.id.descripcion).trim());
        assertTrue(registrado("Analytics", "EstadiosDetalleActivity"));
    }

    @Test
    public void goleadoresYAvisoSiNoHay() {
        arrancar();
        FU_GoleadoresFragment f = pantalla(4, FU_GoleadoresFragment.class);
        View leo = f.lst.getAdapter().getView(0, null, f.lst);
        assertEquals("Leo #10", texto(leo, R.id.jugador));
        assertEquals("Delantero - Rojos", texto(leo, R.id.descripcion));
        assertEquals("5", texto(leo, R.id.goles));
        assertTrue(registrado("Analytics", "FU_GoleadoresFragment"));
        assertTrue(registrado("AdView", "sin anuncio"));

        // another league keeps the chosen screen; its empty list shows one message row
        FU_GoleadoresFragment otra = clic(6, FU_GoleadoresFragment.class);
        Servidor.esperar(() -> adaptador(otra) != null);
        assertEquals(1, otra.lst.getAdapter().getCount());
        // An empty list shows one message row instead of nothing.
        assertEquals("Aún no existen goleadores!", texto(otra.lst.getAdapter().getView(0, null, otra.lst), R.id.jugador));

        // coming back to the app keeps the league and the screen
        control.pause().resume();
        Servidor.esperar(() -> true);
        // The same fragment instance after resume means the screen was neither rebuilt nor reset
        // to the calendar.
        assertSame(otra, fragmento());
    }

    @Test
    public void unaRespuestaConExceptionDejaCadaListaComoEstaba() {
        arrancar();
        Class<?>[] clases = {FU_PosicionesFragment.class, FU_RankingFragment.class, FU_EstadiosFragment.class, FU_GoleadoresFragment.class};
        String[] guardados = {"fu_posiciones", "fu_ranking", "fu_estadios", "fu_goleadores"};
        AlmacenamientoLocal cache = new AlmacenamientoLocal(main);
        for (int i = 0; i < clases.length; i++) {
            // asSubclass gives the class the Fragment type the helper takes.
            Fragment f = pantalla(i + 1, clases[i].asSubclass(Fragment.class));
            Object antes = adaptador(f);
            String guardado = cache.getVariablePermanente(guardados[i]);
            ((DataCallback) f).callback("java.net.SocketTimeoutException: Read timed out");
            assertSame(antes, adaptador(f));
            assertEquals(guardado, cache.getVariablePermanente(guardados[i]));
        }
    }
}
